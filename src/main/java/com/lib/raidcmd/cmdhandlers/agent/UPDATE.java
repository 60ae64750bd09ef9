/*
 * Handles an update command that sends a firmware image, a boot record, or both to the connected
 * device. execute splits the parameter string into tokens with RaidCmd.CmdPattern and strips
 * surrounding quotes. It then takes the device lock, checks the subcommand, its files and options,
 * may ask for confirmation, and calls DownloadFirmwareBootRecord. That method picks a transfer
 * block size from the connection type and host OS, then sends a first record holding the lengths.
 * It streams the boot record bytes and then the firmware bytes in chunks, and reads the returned
 * status to report, start a rolling upgrade or reset. execute sets the stdOP and m_raidcmd fields,
 * and DownloadFirmwareBootRecord reads them, so execute must run first.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UPDATE implements ICommand{

	/**
	 * Output formatter taken from raidcmd at the start of execute; the helper methods fill and
	 * print it but never assign it.
	 */
	StdOutput stdOP;
	/**
	 * Set by execute; DownloadFirmwareBootRecord prints progress and builds prompts through it,
	 * and reads its password when relocking after status 900.
	 */
	RaidCmd m_raidcmd = null;

	/**
	 * Returns 0 on success, 3 for too few parameters, 5 for an unknown subcommand or -u combined
	 * with -r, 11 for a missing file, 13 when the lock fails, 14 when rolling upgrade is
	 * unsupported, 17 when the user declines, or codes from RaidToolLib and the download.
	 */
	@Override
	public int execute(RaidCmd raidcmd,String strParams){
		//[0] fw 
		//[0] [1] [2] [3]
		//		[1]fwfile
		//[0] fwbr 
		//[0] [1] [2] [3] [4]
		//		[1]fwfile [2]brfile
		//[0] br here only allow boot record file.
		//[0] [1] [2]
		//		[1]brfile
		stdOP = raidcmd.stdOP;
		Device device = raidcmd.m_device;
		String password = raidcmd.m_strPasswd;
		m_raidcmd = raidcmd;

		int retCode = 0;

		Pattern pat = Pattern.compile(RaidCmd.CmdPattern);		
		
		//For dividing the params.
		Matcher mat = pat.matcher(strParams+" ");
		int len = 0;
		int strIndex = 0;
		int strEnd = 0;
		while(mat.find()){
			if(!"".equals(mat.group().trim()))len++;
			strEnd++;
		}

		// Only non-blank tokens are stored, so the array length equals len; empty or
		// whitespace-only input gives a zero-length array.
		String[] arrayParms = new String[len];
		mat.reset();


		// A fresh matcher starts the second pass from the beginning of the input.
		mat = pat.matcher(strParams+" ");

		int i = 0;
		strIndex = 0;

		while(mat.find()){
			if(!"".equals(mat.group().trim())){
				arrayParms[i] = mat.group().trim();
				// A token written as "my fw.bin" with quotes becomes my fw.bin, so quoted paths
				// can contain spaces.
				if(arrayParms[i].startsWith("\"") && arrayParms[i].endsWith("\"")){
					arrayParms[i] = arrayParms[i].substring(1,arrayParms[i].length()-1);		
				}
				i++;
			}
			strIndex++;
		}

		// The device is checked before any lock is taken, so these early returns need no unlock.
		if (device == null){
			return RaidToolLib.DeviceNotConnected(raidcmd);
		}

		if(arrayParms.length < 1){
			return RaidToolLib.IncompleteCmd(raidcmd);
		}

		try {
			// If forceLock throws, code 13 is printed and returned without unlocking, since no
			// lock is held.
			device.forceLock(password, 0);
		} catch (AgentException ae) {
			stdOP.setValues("",1,13,"",null,null,null);
			raidcmd.println(stdOP.getOutput());
			return 13;
		}		
		try{
			if (arrayParms.length < 1){ //parameter minimun number is 1.
				stdOP.setValues("",1,3,"command_use_help_or_man_for_more_information",null,null,null);
				raidcmd.println(stdOP.getOutput());
				device.unLock();
				return 3;
			}
			// fw takes the firmware path at index 1; options start at index 2.
			if (arrayParms[0].equalsIgnoreCase("fw" ) ) {
				if (arrayParms.length < 2){ //parameter minimun number is 2.
					stdOP.setValues("",1,3,"command_use_help_or_man_for_more_information",null,null,null);
					raidcmd.println(stdOP.getOutput());
					device.unLock();
					return 3;
				}
				String filename = arrayParms[1];
				File fw = new File(filename);
				boolean bPrompt = true, bRoll = false, bReset = false, bIsUI = false;

				// Options are case-insensitive and may repeat: -y skips the prompt, -u requests
				// rolling upgrade, -r resets after download, -c sets bIsUI. Any other token
				// unlocks the device and is reported as invalid.
				for(int j=2;j<arrayParms.length;j++){
					if(arrayParms[j].equalsIgnoreCase("-y" ) ) {
						bPrompt = false;
					} else if(arrayParms[j].equalsIgnoreCase("-u" ) ) {
						bRoll = true;
					} else if(arrayParms[j].equalsIgnoreCase("-r" ) ) {
						bReset = true;
					} else if(arrayParms[j].equalsIgnoreCase("-c" ) ) {
						bIsUI = true;
					}else {
						device.unLock();
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { new StringBuilder().append(arrayParms[j]).toString() });
					}
				}

				// -u needs the "Rolling_FW_Upgrade" customization active, redundancy enabled, and
				// a redundant status of "Failback complete" (any case); otherwise 14 is returned.
				if(bRoll && (!raidcmd.m_device.isCustomizedActive("Rolling_FW_Upgrade") || !raidcmd.m_device.isRedundantEnabled() || !raidcmd.m_device.getRedundantStatusString().equalsIgnoreCase("Failback complete"))){
					stdOP.setValues("",1,14,"command_sys_not_support",new String[] { "-u" },null,null);
					raidcmd.println(stdOP.getOutput());
					device.unLock();
					return 14;
				}

				// This runs after the support check, so an unsupported -u reports 14 before the
				// -u/-r conflict gives 5.
				if(bRoll && bReset){
					stdOP.setValues("",1,5,"command_download_fwbr_parameter_same_time",new String[] { "'-u -r'" },null,null);
					raidcmd.println(stdOP.getOutput());
					device.unLock();
					return 5;
				}

				// The path must exist and be a regular file; a zero-length file fails through
				// RaidToolLib.Fail before any prompt.
				if (fw.exists() && fw.isFile()) {
					if(fw.length() == 0){ device.unLock(); return RaidToolLib.Fail(raidcmd, "command_firmware_file_empty", null); }
					if(bPrompt){
						PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to upgrade firmware? (y or n)");
						boolean pb = prompt.DoAsk("y" , "n");
						if(!pb) {
							stdOP.setValues("",1,17,"",null,null,null);
							raidcmd.println(stdOP.getOutput());
							device.unLock();
							return 17;
						}
					}
					// The file is checked again after the prompt, since it can be removed while
					// the user is answering.
					if (fw.exists() && fw.isFile()) {
						// needPrompt is true when -c is given, otherwise it equals bPrompt: "-y"
						// alone gives false, and "-y -c" gives true.
						retCode = DownloadFirmwareBootRecord(raidcmd, fw, null,null, bRoll, bReset, bIsUI?bIsUI:bPrompt);
						// Only a 1 from the download is passed on; any other result, such as 14 or
						// 20, ends in 0 here. With -r the device is left locked.
						if(retCode == 1){ device.unLock(); return 1 ; }
						if(!bReset) device.unLock();
						return 0;
					} else {
						stdOP.setValues("",1,11,"command_download_file_not_found",null,null,null);
						stdOP.setValues("",1,11,"",null,null,null);
						raidcmd.println(stdOP.getOutput());
						device.unLock();
						return 11;
					}
				} else {
					stdOP.setValues("",1,11,"command_download_fw_not_found",new String[] { new StringBuilder().append(arrayParms[1]).toString() }, null, null);
					raidcmd.println(stdOP.getOutput());
					device.unLock();
					return 11;
				}
			} 
			else if (arrayParms[0].equalsIgnoreCase("fwbr" ) ) {
				// fwbr needs both paths (indices 1 and 2); options start at index 3. -c is not
				// accepted here, and an unknown option returns 3 instead of the invalid-parameter
				// message.
				if (arrayParms.length < 3){ //parameter minimun number is 3.
					stdOP.setValues("",1,3,"command_use_help_or_man_for_more_information",null,null,null);
					raidcmd.println(stdOP.getOutput());
					device.unLock();
					return 3;
				}
				String fwname = arrayParms[1];
				String brname = arrayParms[2];
				File fw = new File(fwname);
				File br = new File(brname);
				boolean bPrompt = true, bRoll = false, bReset = false;

				for(int j=3;j<arrayParms.length;j++){
					if(arrayParms[j].equalsIgnoreCase("-y" ) ) {
						bPrompt = false;
					} else if(arrayParms[j].equalsIgnoreCase("-u" ) ) {
						bRoll = true;
					} else if(arrayParms[j].equalsIgnoreCase("-r" ) ) {
						bReset = true;
					} else {
						stdOP.setValues("",1,3,"command_use_help_or_man_for_more_information",null,null,null);
						raidcmd.println(stdOP.getOutput());
						device.unLock();
						return 3;
					}
				}
				
				if(bRoll && (!raidcmd.m_device.isCustomizedActive("Rolling_FW_Upgrade") || !raidcmd.m_device.isRedundantEnabled() || !raidcmd.m_device.getRedundantStatusString().equalsIgnoreCase("Failback complete"))){
					stdOP.setValues("",1,14,"command_sys_not_support",new String[] { "-u" },null,null);
					raidcmd.println(stdOP.getOutput());
					device.unLock();
					return 14;
				}

				if(bRoll && bReset){
					stdOP.setValues("",1,5,"command_download_fwbr_parameter_same_time",new String[] { "'-u -r'" },null,null);
					raidcmd.println(stdOP.getOutput());
					device.unLock();
					return 5;
				}

				// The firmware file is checked first, then the boot record, so each missing or
				// empty file is reported by its own message.
				if(fw.exists() && fw.isFile()){
					if(fw.length() == 0){ device.unLock(); return RaidToolLib.Fail(raidcmd, "command_firmware_file_empty", null); }
					if(br.exists() && br.isFile()){
						if(br.length() == 0){ device.unLock(); return RaidToolLib.Fail(raidcmd, "command_bootrecord_fie_empty", null); }
						if(bPrompt){
							PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to upgrade array firmware and boot record? (y or n)");
							boolean pb = prompt.DoAsk("y" , "n");
							if(!pb){
								stdOP.setValues("",1,17,"",null,null,null);
								raidcmd.println(stdOP.getOutput());
								device.unLock();
								return 17;
							}
						}
						if(fw.exists() && fw.isFile() && br.exists() && br.isFile()){ //check the files again before downloading
							// Unlike fw and br, bPrompt is passed straight through as needPrompt.
							retCode = DownloadFirmwareBootRecord(raidcmd, fw, br,null,bRoll, bReset, bPrompt);
							if(retCode == 1){ device.unLock(); return 1 ; }
							if(!bReset) device.unLock();
							return 0;
						}
						else{
							stdOP.setValues("",1,11,"command_download_fw_br_not_found",null,null,null);
							raidcmd.println(stdOP.getOutput());
							device.unLock();
							return 11;
						}
					}
					else{
						stdOP.setValues("",1,11,"command_download_br_not_found",new String[] { new StringBuilder().append(arrayParms[2]).toString() }, null, null);
						raidcmd.println(stdOP.getOutput());
						device.unLock();
						return 11;
					}
				}
				else{
					stdOP.setValues("",1,11,"command_download_fw_not_found",new String[] { new StringBuilder().append(arrayParms[1]).toString() }, null, null);
					raidcmd.println(stdOP.getOutput());
					device.unLock();
					return 11;
				}				
			}
			else if (arrayParms[0].equalsIgnoreCase("diskfw" ) ) {
				//nothing to do here; falls through to unlock.
			}
			else if (arrayParms[0].equalsIgnoreCase("br" ) ) {
				// br sends only a boot record; its options match fw, including -c.
				if (arrayParms.length < 2){ //parameter minimun number is 2.
					stdOP.setValues("",1,3,"command_use_help_or_man_for_more_information",null,null,null);
					raidcmd.println(stdOP.getOutput());
					device.unLock();
					return 3;
				}
				String filename = arrayParms[1];
				File br = new File(filename);
				boolean bPrompt = true, bRoll = false, bReset = false, bIsUI = false;

				for(int j=2;j<arrayParms.length;j++){
					if(arrayParms[j].equalsIgnoreCase("-y" ) ) {
						bPrompt = false;
					} else if(arrayParms[j].equalsIgnoreCase("-u" ) ) {
						bRoll = true;
					} else if(arrayParms[j].equalsIgnoreCase("-r" ) ) {
						bReset = true;
					} else if (arrayParms[j].equalsIgnoreCase("-c" ) ) {
						bIsUI = true;
					}	
					else {
						device.unLock();
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { new StringBuilder().append(arrayParms[j]).toString() });
					}
				}

				if(bRoll && (!raidcmd.m_device.isCustomizedActive("Rolling_FW_Upgrade") || !raidcmd.m_device.isRedundantEnabled() || !raidcmd.m_device.getRedundantStatusString().equalsIgnoreCase("Failback complete"))){
					stdOP.setValues("",1,14,"command_sys_not_support",new String[] { "-u" },null,null);
					raidcmd.println(stdOP.getOutput());
					device.unLock();
					return 14;
				}

				if(bRoll && bReset){
					stdOP.setValues("",1,5,"command_download_fwbr_parameter_same_time",new String[] { "'-u -r'" },null,null);
					raidcmd.println(stdOP.getOutput());
					device.unLock();
					return 5;
				}

				if (br.exists() && br.isFile()) {
					if(br.length() == 0){ device.unLock(); return RaidToolLib.Fail(raidcmd, "command_bootrecord_fie_empty", null); }

					if(bPrompt){
						PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to upgrade boot record? (y or n)");
						boolean pb = prompt.DoAsk("y" , "n");
						if(!pb) {
							stdOP.setValues("",1,17,"",null,null,null);
							raidcmd.println(stdOP.getOutput());
							device.unLock();
							return 17;
						}
					}
					if (br.exists() && br.isFile()) {
						// fw is null, so fwLen is 0; the download streams only the boot record and
						// returns 0 without examining status.
						retCode = this.DownloadFirmwareBootRecord(raidcmd, null, br,null, bRoll, bReset, bIsUI?bIsUI:bPrompt);
						if(retCode == 1){
							device.unLock();
							return 1;
						}
						if(!bReset) device.unLock();
						return 0;
					} else{
						stdOP.setValues("",1,11,"command_download_file_not_found",null,null,null);
						stdOP.setValues("",1,11,"",null,null,null);
						raidcmd.println(stdOP.getOutput());
						device.unLock();
						return 11;
					}
				} else{
					stdOP.setValues("",1,11,"command_download_br_not_found",new String[] { new StringBuilder().append(arrayParms[1]).toString() }, null, null);
					raidcmd.println(stdOP.getOutput());
					device.unLock();
					return 11;
				} 
			}
			else{
				// Any other subcommand is reported by name with code 5.
				stdOP.setValues("",1,5,"command_result_invalid_param",new String[] { new StringBuilder().append(arrayParms[0]).toString() }, null, null);
				raidcmd.println(stdOP.getOutput());
				device.unLock();
				return 5;
			}
		}
		catch(AgentException Ex) {
			// AgentException from unlock or device queries in the branches sets retCode and falls
			// through to the final unlock.
			retCode = RaidToolLib.Fail(raidcmd);
		}
		catch (Exception e)
		{
			return RaidToolLib.EIException(raidcmd);
		}
		try{
			// A failure to unlock here is ignored, so retCode is still returned.
			device.unLock();
		}catch(AgentException Ex){
		}

		return retCode;
	}

	long diskFWTag=0L;
	boolean getCmd = false;

	/**
	 * fw, br and bios may each be null. Lengths are cast to int for the device calls, so each file
	 * must fit in an int. Returns 0, 1, 14 or 20, or a RaidToolLib code.
	 */
	private int DownloadFirmwareBootRecord(RaidCmd raidcmd, File fw, File br,File bios, boolean bRoll, boolean bReset, boolean needPrompt)
	{
		// A null file gives length 0, and a zero length decides which of the streaming loops below
		// runs.
		long fwLen = fw == null ? 0L : fw.length();
		long brLen = br == null ? 0L : br.length();
		long biosLen = bios == null ? 0L : bios.length();
		
		int dlOffset = 0;
		long fileOffset = 0L;
		int len = -1;
		byte[] data = null;
		int[] status = null;
		try
		{
			// Block sizes for GS devices: inband without out-of-band I/O to the management IP uses
			// 64512 bytes when both agent host and local OS are Windows, 4000 when either is Mac
			// OS X, otherwise 31744. Out-of-band uses 983040. Other devices use 2048 inband-only
			// and 4096 otherwise.
			String obip = raidcmd.m_device.getManagementPortV4IP();
			Agent agent = raidcmd.m_device.getAgent();

			// transfer block size depends on the connection type and the host systems
			if (raidcmd.m_device.isGS()) {
				
				if (agent.inband && !agent.hasOutbandIo(obip)) {
					String osName = System.getProperty("os.name").toUpperCase();
					if ((agent.getAgentResidedHostInformation(0)[1].toUpperCase().startsWith("WIN") && osName
							.startsWith("WIN")) )
					data = new byte[1024*63];
					else if(agent.getAgentResidedHostInformation(0)[1].toUpperCase().startsWith("MAC OS X") 
							|| osName.startsWith("MAC OS X")){
						data = new byte[4000];
					}else{
						data = new byte[1024*31];
					}
				} else {
					data = new byte[1024*960];
				}
			} else {
				if (agent.inband && !agent.hasOutbandIo(obip)) {
					data = new byte[2048];
				} else {
					data = new byte[4096];
				}
			}
		}catch(AgentException ae){
			ae.printStackTrace();
		}catch(EIException ee){
			ee.printStackTrace();
		}


		try
		{
			Agent agent = raidcmd.m_device.getAgent();
			raidcmd.m_device.getAgent();
			// Timeout 0 is used for the transfer; it is set back to 1 after the firmware loop and
			// in the AgentException and generic handlers.
			agent.setIOTimeout(0);

			// The first record announces the three lengths. status is overwritten by every chunk,
			// so later checks see the reply to the last chunk sent.
			status = raidcmd.m_device.systemFunction.DownloadFirmwareBootRecordFirstRecord((int)brLen,(int)fwLen,(int)biosLen);

			if(biosLen > 0L){
				FileInputStream bisis = new FileInputStream(bios);
				
			}
			
			if(brLen > 0L){
				FileInputStream bris = new FileInputStream(br);
				// The boot record goes first, with progress over the combined length: br 1000 and
				// fw 3000 bytes with 4096-byte blocks give one read of 1000, printed as
				// 1000*100/4000 = 25%.
				while(fileOffset < brLen) {
					len = bris.read(data);
					m_raidcmd.print("\rDownloading....." + (fileOffset + len) * 100L / (brLen+fwLen)+"%");
					// dlOffset keeps counting across both files, while the last argument is brLen
					// for boot record chunks and fwLen for firmware chunks.
					status = raidcmd.m_device.systemFunction.DownloadFirmwareBootRecordSubsequentRecord(data, dlOffset, len, (int)brLen);
					fileOffset += len;
					dlOffset += len;
				}
			}

			String tmp = "";
			if(fwLen > 0L){
				FileInputStream fwis = new FileInputStream(fw);
				// fileOffset continues from the boot record, so the bound is fwLen+brLen. With br
				// 1000, fw 3000 and 2048-byte blocks: the first read ends at 3048 (76%), and the
				// second reads 952 to reach 4000 and prints "Flash Programming".
				while(fileOffset < fwLen+brLen ){
					len = fwis.read(data);
					// The chunk that reaches the total prints the flash message instead of a
					// percentage.
					if(fileOffset+len >= brLen+fwLen){
						m_raidcmd.print("\rFlash Programming.......");
					}else{
						long percent = (fileOffset + len) * 100L / (brLen+fwLen);
						m_raidcmd.print("\rDownloading....." + percent+"%"+"........"+fileOffset);
					}
					status = raidcmd.m_device.systemFunction.DownloadFirmwareBootRecordSubsequentRecord(data, dlOffset, len, (int)fwLen);
					fileOffset += len;
					dlOffset += len;
				}

				agent = raidcmd.m_device.getAgent();
				raidcmd.m_device.getAgent();
				agent.setIOTimeout(1);
				m_raidcmd.println("\n");

				fwis.close();
                 
				if(bRoll){//roll
					// With status[0] 0, status[1] decides the rolling path. A value of 1 either
					// prints the question and returns 0 when needPrompt is true, or starts the
					// engage thread. A value of 2 returns 14 with the should-reset message; any
					// other value returns 14 as unsupported.
					if(status[0] == 0 && status[1] == 1){
						PromptMessage prompt = new PromptMessage(m_raidcmd, "Do you want rolling firmware upgrade with redundant controller? (y or n)");
						if(needPrompt){
							stdOP.setValues("",1,0,"Do you want rolling firmware upgrade with redundant controller?",null,null,null);
							raidcmd.println(stdOP.getOutput());
							return 0;
						}
						// This is reached only when needPrompt is false, so the else branch always
						// runs.
						if (needPrompt && !prompt.DoAsk("y" , "n")) {
							stdOP.setValues("",1,0,"Do you want rolling firmware upgrade with redundant controller?",null,null,null);
							raidcmd.println(stdOP.getOutput());
							return 0;
						} else {
							EngageThread m_eT = new EngageThread(m_raidcmd );
							m_eT.Tstart();
							// The current thread waits one second after starting EngageThread
							// before printing the result.
							Thread.currentThread().sleep(1000);
							stdOP.setValues("",1,0,"",null,null,null);
							raidcmd.println(stdOP.getOutput());
							return 0;
						}
					}else if(status[0] == 0 && status[1] == 2){
						stdOP.setValues("",1,14,"command_firmware_updated_suuccess_should_reset",null,null,null);
						raidcmd.println(stdOP.getOutput());
						return 14;
					}else if(status[0] == 0 && status[1] != 1){
						stdOP.setValues("",1,14,"command_sys_not_support",new String[] { "-u" },null,null);
						raidcmd.println(stdOP.getOutput());
						return 14;
					}else if(status[0] != 0){
						// A nonzero status[0] is reported against the firmware file name with code
						// 1.
						stdOP.setValues("",1,1,"command_download_fwbr_file_format_incorrect",new String[] { new StringBuilder().append(fw.getName()).toString() }, null, null);
						raidcmd.println(stdOP.getOutput());
						return 1;
					}else{
						return 0;
					}
				}else{
					// Without -u, a nonzero status[0] returns 1. Otherwise -r runs ResetAction,
					// which prints "reset applied" only when it returns RESULT_RESET; every other
					// case prints the take-effect-after-reset message.
					if (status[0] != 0)
					{
						stdOP.setValues("",1,1,"command_download_fwbr_file_format_incorrect",new String[] { new StringBuilder().append(fw.getName()).toString() }, null, null);
						raidcmd.println(stdOP.getOutput());
						return 1;
					}
					if (status[0] == 0) // download OK; reset the controller if requested
					{
						if(bReset){
							ResetAction resetaction = new ResetAction(raidcmd , needPrompt);
							int reset_status = resetaction.startExecute();
							if(reset_status == ResetAction.RESULT_RESET){
								stdOP.setValues("",1,0,"command_download_fw_setting_reset_applied",null,null,null);
								raidcmd.println(stdOP.getOutput());
								return 0;
							}
							stdOP.setValues("",1,0,"command_download_fw_take_effect_after_reset",null,null,null);
							raidcmd.println(stdOP.getOutput());
							return 0;
						}
						stdOP.setValues("",1,0,"command_download_fw_take_effect_after_reset",null,null,null);
						raidcmd.println(stdOP.getOutput());
						return 0;
					}
					if(br != null){
						stdOP.setValues("",1,0,"command_downlaod_take_effect_after_reset",null,null,null);
						raidcmd.println(stdOP.getOutput());
						return 0;
					}
					stdOP.setValues("",1,0,"command_downlaod_take_effect_after_reset",null,null,null);
					raidcmd.println(stdOP.getOutput());
					return 0;
				}
			}else{//no firmware file, only a boot record was downloaded.
				// Only a boot record was sent, so 0 is returned here without examining status.
				return 0;
			}
		}catch (AgentException Ex) {
			Agent agent = raidcmd.m_device.getAgent();
			raidcmd.m_device.getAgent();
			agent.setIOTimeout(1);
			// Status 900 keeps retrying the lock with the stored password. Success returns 0 with
			// the take-effect message; a new AgentException status ends the loop, and other
			// exceptions leave 900 so it tries again.
			int estatus = Ex.status;
			System.out.println("status = "+estatus);
			while(estatus == 900){
				try{
					raidcmd.m_device.lock(m_raidcmd.m_strPasswd, 0);
					estatus = 0;
					stdOP.setValues("",1,0,"command_downlaod_take_effect_after_reset",null,null,null);
					raidcmd.println(stdOP.getOutput());
					return 0;
				}catch(AgentException Ex2){
					estatus = Ex2.status;
				}catch(Exception e){

				}
			}
			// Any AgentException status other than 900, or one ended with a different status,
			// returns 1.
			stdOP.setValues("",1,1,"command_update_downloadfirmwarebootrecord_failed",null,null,null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}catch(EIException eiex){
			// EIException statuses map to messages: 65531 returns 20, while 65532, 65529 and 65530
			// each return 1. Any other status fails with the file-format message.
			if(eiex.status == 65531){
				stdOP.setValues("",1,20,"command_shutdown_controller_to_avoid_data_corruption",null,null,null);
				raidcmd.println(stdOP.getOutput());
				return 20;
			}else if(eiex.status == 65532){//incompatible firmware
				stdOP.setValues("",1,1,"command_incompatibility_firmware_warning_message",null,null,null);
				raidcmd.println(stdOP.getOutput());
				return 1;
			}else if(eiex.status == 65529){
				//Downgrade Failed. FW does not support dedup VV
				stdOP.setValues("",1,1,"DowngradeFailedWithDedupVV",null,null,null);
				raidcmd.println(stdOP.getOutput());
				return 1;
			}else if(eiex.status == 65530){
				//Downgrade Failed.
				stdOP.setValues("",1,1,"DowngradeFailed",null,null,null);
				raidcmd.println(stdOP.getOutput());
				return 1;
			}
			return RaidToolLib.Fail(raidcmd, "command_file_format_incorrect", null);
		}catch (Exception e) {

			// Any other exception restores timeout 1 and returns 1.
			Agent agent = raidcmd.m_device.getAgent();
			raidcmd.m_device.getAgent();
			agent.setIOTimeout(1);

			stdOP.setValues("",1,1,"command_update_downloadfirmwarebootrecord_failed",null,null,null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		} 
	}

	/**
	 * data is a file path when isfile is true, otherwise the value itself. Missing paths and
	 * directories return 11, read errors and any device exception return 1, and success returns 0.
	 * type 1, 2 and 4 choose how the payload is passed; other types get only the length call.
	 */
	private int DownloadSnMcodeFruId(RaidCmd raidcmd, String data, boolean isfile, int type )
	{
		int ret = 0;
		byte[] buf = null;
		int len = 0;

		if (isfile)
		{
			File file = new File(data);
			if (!file.exists() || file.isDirectory())
			{
				stdOP.setValues("",1,11,"command_sys_not_exist",new String[] { new StringBuilder().append(data).toString() }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			}

			try {
				FileInputStream fis = new FileInputStream(file);
				buf = new byte[2048];
				// One read takes up to 2048 bytes, so longer files are cut off, and an empty file
				// gives len -1.
				len = fis.read(buf);
			} catch (FileNotFoundException e) {
				stdOP.setValues("",1,11,"command_sys_not_exist",new String[] { new StringBuilder().append(data).toString() }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			} catch (IOException e) {
				stdOP.setValues("",1,1,"",null,null,null);
				raidcmd.println(stdOP.getOutput());
				return 1;
			}
		}
		else
		{
			// getBytes uses the platform default charset, so len is that encoding's byte count.
			buf = data.getBytes();
			len = buf.length;
		}

		try{
			// The first call announces length and type, and the second, chosen by type, carries
			// the payload.
			raidcmd.m_device.miscDownloadSnOrMcOrFruId(len, type);

			if (type == 1){
				// type 1 sends Integer.parseInt(data), so data must be a decimal integer;
				// otherwise the exception returns 1.
				raidcmd.m_device.miscDownloadSnOrMcOrFruId(type, 0, len, Integer.parseInt(data), null, null );
			}else if(type == 2) {
				raidcmd.m_device.miscDownloadSnOrMcOrFruId(type, 0, len, 0, buf, null );
			}else if(type == 4) {
				raidcmd.m_device.miscDownloadSnOrMcOrFruId(type, 0, len, 0, null, buf );
			}
		}catch(Exception Ex){
			return 1;
		}

		return ret;
	}


}//End UPDATE
