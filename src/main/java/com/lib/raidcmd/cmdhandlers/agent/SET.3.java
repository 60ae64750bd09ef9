package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Disk;
import jalterix.data.PAGE62;
import jalterix.jobs.JobException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import tool.Tool;

@SuppressWarnings({"finally","deprecation"})
public class SET implements ICommand {

	StdOutput stdOP;
	
	private int setEnclosureViewLight(RaidCmd raidcmd , String[] arrayParms ){
		if(arrayParms.length < 1){
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if(arrayParms.length == 1){
			Integer.parseInt(arrayParms[1]);
		}
		
		return RaidToolLib.Successful(raidcmd);
	}
	private int setInterruptPort(RaidCmd raidcmd , String[] arrayParms ){
		int tmpPort = -1 ;
		String raidcmdString="";
		if(arrayParms.length < 2){
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		try {
			tmpPort = Integer.parseInt(arrayParms[1]);
		} catch (Exception e) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[1]+"" });
		}

		// The first else pairs with the null check on the listener and the second with tmpPort==0,
		// so any nonzero port starts a listener.
		if(tmpPort==0)  // turn off the port
			if(raidcmd.abortListenerThread==null){
				return RaidToolLib.notExist(raidcmd, "command_no_thread_to_turn_off", null);
			}else{
				try{
					// Both sockets are closed separately and their errors ignored, so the listener
					// reference is always cleared and success is reported.
					raidcmd.abortListenerThread.intListener.close();	
				}catch(Exception e){
					// not to care here
				}
				try{
					raidcmd.abortListenerThread.client.close();
				}catch(Exception ex){
					// not to care here.
				}
				try{
					raidcmd.abortListenerThread=null; 	
				}catch(Exception ex){
					// not to care here
				}
				return RaidToolLib.Successful(raidcmd);
			}
		else{
			// A listener reference that is present but no longer alive does not block starting a
			// new one.
			if(raidcmd.abortListenerThread != null)
				if(raidcmd.abortListenerThread.isAlive())
					return RaidToolLib.invalidStatus(raidcmd, "command_interrupt_listener_thread_is_already_running", null);
			
			try {
				// Everything from the third argument on is joined with spaces into the command run
				// on interrupt. If there is no third argument, the index exception is caught below
				// and reported as a failure.
				raidcmdString=arrayParms[2];
				for (int i = 3; i < arrayParms.length; i++) {
					raidcmdString = raidcmdString + " " + arrayParms[i];
				}
				
				raidcmd.startInterruptHandler(tmpPort , raidcmdString);
			} catch (Exception e) {
				return RaidToolLib.Fail(raidcmd);
			}
			
			return RaidToolLib.Successful(raidcmd);	
		}

	}
	private int setDiskSMARTtest(RaidCmd raidcmd , String[] arrayParms ){
		Device device=raidcmd.m_device;
		String mode="" ,infoString;
		int diskIdx=0 ,pollTime , channel=0 ,scsiID=0;
		byte[] diskInfo;

		if(arrayParms.length > 4){
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[4]+"" });
		}else if(arrayParms.length < 3){
			return RaidToolLib.noRequiredParamter(raidcmd);
		}else{
			if(arrayParms.length == 4){
				// The optional fourth argument must start with "mode="; the text after those five
				// characters picks the self-test type. Without it an offline short test is used.
				if(!arrayParms[3].startsWith(("mode="))){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[3]+"" });
				}
				if(arrayParms[3].substring(5).equals("offline-short")){
					mode = "OfflineShortSelfTest";
				}else if(arrayParms[3].substring(5).equals("offline-extended")){
					mode = "OfflineExtendSelfTest";
				}else if(arrayParms[3].substring(5).equals("captive-short")){
					mode = "CaptiveShortSelftTest";
				}else if(arrayParms[3].substring(5).equals("captive-extended")){
					mode = "CaptiveExtendSelftTest";
				}else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[3]+"" });
				}
			}else{
				mode = "OfflineShortSelfTest";
			}
			
			try {
				ArrayList disks = device.dataManager.getEIObjects(11);

				boolean status=false;
				try{
					// A non-numeric disk index prints the invalid parameter message and returns 5.
					diskIdx = Integer.parseInt(arrayParms[2]);
				}catch(NumberFormatException me){
					RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2]+"" });
					return 5;
				}
					
				// The loop only looks at the entry whose position equals diskIdx. A negative or
				// too-large index never matches, leaves status false and gives the not-found
				// result 11.
				for(int i=0 ; i<disks.size(); i++){
					if(i==diskIdx){
						Disk disk = (Disk)disks.get(i);
						if(disk.getDriveStatus() != 63){
							status=true;
							channel  = disk.getLogicalChannelNumber();
							scsiID = disk.getScsiID();
							
							// SMART is turned on if needed and checked again. A disk that still
							// reports it off is reported as not supporting the test, with code 19.
							if(!RaidToolLib.isSMARTEnabled(device, channel, scsiID))
								RaidToolLib.setSMARTEnable(device, channel, scsiID, true);	// enable it
							if(!RaidToolLib.isSMARTEnabled(device, channel, scsiID)){
								stdOP.setValues("", 1, 19, "command_show_disk_not_support",
										new String[]{diskIdx+""}, null , null );
								raidcmd.println(stdOP.getOutput());
								return 19 ;
							}else{
								infoString="SMART self-test: ";
								// get time
								if(mode.equalsIgnoreCase("OfflineShortSelfTest")){
									infoString += ("Offline Short ");
								}else if(mode.equalsIgnoreCase("OfflineExtendSelfTest")){
									infoString += ("Offline Extended ");
								}else if(mode.equalsIgnoreCase("CaptiveShortSelftTest")){
									infoString += ("Captive Short ");
								}else if(mode.equalsIgnoreCase("CaptiveExtendSelftTest")){
									infoString += ("Captive Extended ");
								}
								
								diskInfo = RaidToolLib.getDiskSMART(device, channel, scsiID, 0, false);
								pollTime=0;
								// Short modes take their polling time from byte 372; both extended
								// modes fall through to the 373/375 lookup below.
								if(mode.equalsIgnoreCase("OfflineShortSelfTest") || 
										mode.equalsIgnoreCase("CaptiveShortSelftTest"))
									pollTime = diskInfo[372];
								else{
									// When byte 373 of the SMART data is 0xFF, the extended
									// polling time is read as a two-byte value starting at offset
									// 375; otherwise byte 373 itself is the time in minutes.
									if( diskInfo[373] == (byte)0xFF )
										pollTime = Tool.getInt(diskInfo, 375,2);
									else
										pollTime = diskInfo[373];
								}
								infoString += "mode, recommended polling time: "+pollTime+ " min(s)";
								
								raidcmd.println(infoString);
								
								// A nonzero result from starting the self-test is turned into an
								// exception so the outer handler reports a failure.
								if(RaidToolLib.setSMARTSelfTest(device, channel, scsiID,mode)!=0)
									throw new Exception();
							}
						}
						break;
					}
				}
				if(!status){
					stdOP.setValues("", 1, 11, "command_show_disk_not_found", 
							new String [] { diskIdx+"" } ,null ,null );
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
						
				// setSMARTTest finished
				stdOP.setValues("", 1, 0, "command_self_test_finish_time",
								new String[] {RaidToolLib.getRunningTime()+""}, null, null) ;
				raidcmd.println(stdOP.getOutput());	// send time
				return 0;
			}catch(Exception e){
				return RaidToolLib.Fail(raidcmd);
			}
		}
	}
	private int setDiskSaving(RaidCmd raidcmd , String[] arrayParms ){
		Device device=raidcmd.m_device;
		int  mode=1;
		int level1=5 , level2=10 , time1=2 , time2=3 ;
		
		if(arrayParms.length > 5){
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[5]+"" });
		}else if(arrayParms.length < 3){
			return RaidToolLib.noRequiredParamter(raidcmd);
		}else{
			try{
				device.initPowerSavingTaskParameter();
				device.initAllDisks();
			}catch(Exception e){}
			try{

				if(arrayParms.length == 2){
					time1 = 2 ;
					time2 = 3 ;
				}else{
					try{
						// The third argument must be a mode from 0 to 3; with mode 0 any further
						// argument is rejected and both timers become 0.
						mode = Integer.parseInt(arrayParms[2]); // set mode
					}catch(NumberFormatException ne){
						RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2]+"" });
						return 5;
					}
					
					if(mode<0 || mode>3){
						return RaidToolLib.invalidParamter(raidcmd, "command_invalid_power_saving_mode", new String[] { mode+"" });
					}
					if(mode!=0){
						for(int i=3;i<arrayParms.length;i++){
							if(arrayParms[i].startsWith("level1=")){
								if(mode==0 || mode==3)
									return RaidToolLib.invalidConfig(raidcmd, "command_parameter_level1_could_not_be_used_for_mode", new String[]{mode+""});
								// Only the text after the seven-character prefix "level1=" is
								// parsed; a non-number throws and ends in the generic failure
								// below.
								level1=Integer.valueOf(arrayParms[i].substring(7));
							}else if(arrayParms[i].startsWith("level2=")){
								if(mode==0 || mode==2)
									return RaidToolLib.invalidConfig(raidcmd, "command_parameter_level2_could_not_be_used_for_mode", new String[]{mode+""});
								level2=Integer.valueOf(arrayParms[i].substring(7));
							}else{
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {  arrayParms[i]+"" });
							}
						}
						if(level1!=1 && level1!=5 && level1!=10 && level1!=30 && level1!=60)
							return RaidToolLib.invalidParamter(raidcmd, "command_invalid_time_for_level_one", new String[]{level1+""});
						if(level2!=1 && level2!=5 && level2!=10 && level2!=30 && level2!=60)
							return RaidToolLib.invalidParamter(raidcmd, "command_invalid_time_for_level_two", new String[]{level2+""});
						// Maps the allowed level values 1, 5, 10, 30, 60 onto codes 1 to 5, so
						// level1=30 gives time1=4. Values outside that set were already rejected
						// above, so the switch always assigns.
						switch (level1) {
						case 1:
							time1 = 1; break; 
						case 5:
							time1 = 2; break;	
						case 10:
							time1 = 3; break;
						case 30:
							time1 = 4; break;
						case 60:
							time1 = 5; break;
						}
						switch (level2) {
						case 1:
							time2 = 1; break; 
						case 5:
							time2 = 2; break;	
						case 10:
							time2 = 3; break;
						case 30:
							time2 = 4; break;
						case 60:
							time2 = 5; break;
						}
					}else{
						// if mode is 0
						if(arrayParms.length>3)
							if(arrayParms[3].toLowerCase().indexOf("level1")!=-1)
								return RaidToolLib.invalidConfig(raidcmd, "command_parameter_level1_could_not_be_used_for_mode", new String[]{mode+""});
							else if(arrayParms[3].toLowerCase().indexOf("level2")!=-1)
								return RaidToolLib.invalidConfig(raidcmd, "command_parameter_level2_could_not_be_used_for_mode", new String[]{mode+""});
							else
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {  arrayParms[3]+"" });
						time1=0;
						time2=0;
					}
				}
			
				// Mode 3 drops the first timer and mode 2 drops the second, whatever levels were
				// given, so each mode programs at most the timer it uses.
				if(mode==3)
					time1=0;
				else if(mode==2)
					time2=0;
				
				// The old idle task is cleared before the new one is set, so only one global idle
				// schedule exists at a time.
				if(device.getScheduledTaskSeqNumber() != -1){
					if(device.powerSavingGlobalIdleIdentifier != -1) // reset it
						device.clearScheduledTask(device.powerSavingGlobalIdleIdentifier);
					device.setPowerSaving(0, 3, time1, 0x12, new int[0]);
				}
	
				// Parameters are reloaded between the two settings so the sleep identifier checked
				// below reflects the task just written.
				try{	// refresh data again
					device.initPowerSavingTaskParameter();
					if(raidcmd.getCLIMode().isInit()){
						PAGE62 page62 = device.getPage62();
						page62.refreshData();
					}
				}catch(Exception e){}
							
				if(device.getScheduledTaskSeqNumber() != -1){
					if(device.powerSavingGlobalSleepIdentifier != -1){
						device.clearScheduledTask(device.powerSavingGlobalSleepIdentifier);
					}
					// The sleep timer is written second, with time2, after the idle timer with
					// time1.
					device.setPowerSaving(0, 2, time2, 0x12, new int[0]);
				}

				
			}catch(Exception e){
				return RaidToolLib.Fail(raidcmd);
			}
		}
		
		return RaidToolLib.Successful(raidcmd);
	}
	private int setDiskFlash(RaidCmd raidcmd , String[] arrayParms ){
		Device dev = raidcmd.m_device;
		int diskIdx=-1;
		boolean except=false;
		
		if(arrayParms.length > 4){
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[4]+"" });
		}
		
		try{
			dev.initAllDisks();
		}catch(Exception e){
			
		}
		try {
			if(arrayParms.length >= 3){
				diskIdx = Integer.parseInt(arrayParms[2]); // disk index
				ArrayList disks = raidcmd.m_device.dataManager.getEIObjects(11);
				
				// Index 0 up to size minus 1 is accepted; anything else, or a missing disk list,
				// is reported as an invalid parameter.
				if(disks==null || disks.size()<=diskIdx || diskIdx < 0){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2]+"" });
				}
				
				Disk disk = (Disk)disks.get(diskIdx);
				if(disk!=null)
					if(disk.getDriveStatus() >= 128 && disk.getDriveStatus() <= 143)
						return RaidToolLib.InvalidTarget(	
										raidcmd, "command_invalid_target_index", new String[]{diskIdx+""});
				
				// The -e flag is looked for from the third argument on; that argument is the disk
				// index and has already parsed as a number.
				for(int i=2 ; i<arrayParms.length ; i++){
					if( arrayParms[i].equals("-e")){
						except=true;
					}
				}
			}
				
			// With fewer than three arguments diskIdx stays -1 and is passed on as it is.
			RaidToolLib.setIdentifyDisk(dev,diskIdx,except);
			
		}catch (NumberFormatException e) {
			// disk index is not a number
			return RaidToolLib.notExist(raidcmd, 
					"command_invalid_disk_index", new String[] { arrayParms[2]+"" });	
		}catch(EIException eiex){
			// An EIException with status 1 is reported as the controller being busy; any other
			// status gets the generic EI error.
			if( eiex.status == 1 ){
				return (RaidToolLib.Fail(raidcmd , "command_controller_busy" , null ));				
			}else{
				return RaidToolLib.EIException(raidcmd);
			}
		}catch(JobException jobEx){
			return RaidToolLib.Fail(raidcmd, jobEx);
		}catch(Exception ex){
			return RaidToolLib.Fail(raidcmd);
		}
		
		return RaidToolLib.Successful(raidcmd);
	}

	/****
	 * Management Command's Set
	 */

	private int setControllerDiskSetting(RaidCmd raidcmd , String[] arrayParms){
		int returnCode = 0;
		// With no subcommand the user is pointed to help and 3 is returned.
		if(arrayParms.length <= 1) {
			stdOP.setValues("", 1, 3,
					"command_use_help_or_man_for_more_information",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}

		// Subcommand names are matched case-insensitively, and an unknown name is reported as an
		// invalid parameter.
		if(arrayParms[1].equalsIgnoreCase("parm")) {
			returnCode = setControllerDriveSideParameter(raidcmd , arrayParms);
		} else if(arrayParms[1].equalsIgnoreCase("spare")) {
			returnCode = setControllerSpare(raidcmd , arrayParms);
		} else if(arrayParms[1].equalsIgnoreCase("clone")) {
			returnCode = setControllerDiskClone(raidcmd , arrayParms);
		} else if(arrayParms[1].equalsIgnoreCase("copy")) {
			returnCode = setControllerDiskCopy(raidcmd , arrayParms);
		} else if(arrayParms[1].equalsIgnoreCase("scan")) {
			returnCode = setControllerDiskMediaScan(raidcmd , arrayParms);	// scan
		} else if(arrayParms[1].equalsIgnoreCase("scrub")) {
			returnCode = setControllerDiskScrub(raidcmd , arrayParms);
		} else if(arrayParms[1].equalsIgnoreCase("clear")) {
			returnCode = setControllerDiskClear(raidcmd , arrayParms);
		} else if(arrayParms[1].equalsIgnoreCase("format")) {
			returnCode = setControllerDiskFormat(raidcmd , arrayParms);
		} else if(arrayParms[1].equalsIgnoreCase("rwtest")) {
			returnCode = setControllerDiskRWTest(raidcmd , arrayParms);
		} else {
			return RaidToolLib.invalidParamter(
					raidcmd, "command_result_invalid_param", new String[] { arrayParms[1]+"" });
		}

		return returnCode;
	}

	private int setControllerDiskMediaScan(RaidCmd raidcmd , String[] arrayParms) {
		/*
set disk scan [mode=<continues|one-pass>] [-a] <disk index[,disk index ...]> [priority=<low|normal|improved|high>]
		*/

		if(arrayParms.length < 3){
			stdOP.setValues("", 1, 3,
					"command_use_help_or_man_for_more_information",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		// At most three options may follow the subcommand.
		if(arrayParms.length >=6){
			stdOP.setValues("", 1, 5,
					"",
					null, null, null);	
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		int opType = 0x12; // default is one-pass scan
		int priority = 0;
		
		int[] diskIdx = null;
		String param = null;
		
		for(int i=2 ; i<arrayParms.length ; i++){
			param=null;
			if(arrayParms[i].startsWith("mode=")){
				param = arrayParms[i].substring(5);
				// Matching uses startsWith, so any value beginning with "continues" or "one-pass"
				// is accepted.
				if(param.startsWith("continues")){
					opType = 0x11;
				}else if(param.startsWith("one-pass")){
					opType = 0x12;
				}else {
					stdOP.setValues("", 1, 5,
							"command_result_invalid_param",
							new String[] { param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;					
				}
			}else if(arrayParms[i].startsWith("priority=")){
				param = arrayParms[i].substring(9);
				if(param.startsWith("low"))
					priority = 1;
				else if(param.startsWith("normal"))
					priority = 2;
				else if(param.startsWith("improved"))
					priority = 3;
				else if(param.startsWith("high"))
					priority = 4;
				else{
					stdOP.setValues("", 1, 5,
							"command_result_invalid_param",
							new String[] { param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;				
				}
			}else if(arrayParms[i].equalsIgnoreCase("-a")){
				// The -a flag replaces whatever mode= set, and a later mode= replaces -a, so the
				// last of these on the line wins.
				opType = 0x91;
			}else{
				param = arrayParms[i];
				String[] idx = param.split(",");
				// Each plain argument is a comma list of disk indexes; if more than one appears,
				// only the last list is kept.
				diskIdx = new int[idx.length];
				for(int j=0 ; j<idx.length ; j++){
					try{
						diskIdx[j]=Integer.parseInt(idx[j]);
					}catch(NumberFormatException ne){
						stdOP.setValues("", 1, 5,
								"command_result_invalid_param",
								new String[] { idx[j]+""}, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}
			}
		}
		
		if(diskIdx!= null && diskIdx.length>0){	
			// Priority is scaled by 3, so low gives 3 and high gives 12; with no priority=
			// argument 0 is passed.
			return DiskMediaScan( raidcmd , diskIdx , opType , priority*3 );
		}else{
			stdOP.setValues("", 1, 11,
						"command_create_disk_not_found_specified",
						null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}

	}


}
