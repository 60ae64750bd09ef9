package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tool.Tool;

public class UTILITY implements ICommand {
	StdOutput stdOP;
	RaidCmd m_raidcmd = null;
	static final int BUFFER = 2048;
    
    // Routes the parsed command to the appropriate handler based on the first parameter
    public int execute(RaidCmd raidcmd, String strParams) {
        stdOP = raidcmd.stdOP;
        Device device = raidcmd.m_device;
		String password = raidcmd.m_strPasswd;
		
		m_raidcmd = raidcmd;
		
        RaidToolLib.setRaidCmd(raidcmd);
        int retCode = 0;
        Pattern pat = Pattern.compile(RaidCmd.CmdPattern);
        // A trailing space is appended so the last token can match a pattern that expects a
        // following separator; without it the final parameter may be lost.
        Matcher mat = pat.matcher(strParams + " ");
        int len = 0;
        int i=0;
        
        while( mat.find() ) {
            len++; i++;
        }
    
        // The first pass only counts matches so the array can be sized exactly; the matcher is
        // rebuilt below so the second pass sees the same tokens in the same order.
        String[] arrayParms = new String[len];
        mat.reset();
        mat =  pat.matcher(strParams + " ");
        int i1 = 0;
        while ( mat.find() ) {
            arrayParms[i1] = mat.group().trim();
            
            // Handle quotes around parameters
            if(arrayParms[i1].startsWith("\"") && arrayParms[i1].endsWith("\"")){			
            arrayParms[i1] = arrayParms[i1].substring(1, arrayParms[i1].length() - 1);
    	    }
            
            i1++;
        }
            
        // An empty or all-blank command yields a zero-length array, and every branch below reads
        // arrayParms[0], so this check must stay ahead of them.
        if( arrayParms.length < 1 )
            return RaidToolLib.IncompleteCmd(raidcmd);
            
        // "set iftsuperuser", "set cli" and "show climode" are answered before the device check,
        // so they work with no device connected and take no lock. Other "set" and "show" forms
        // fall through to the locked handlers further down.
        if( arrayParms[0].equalsIgnoreCase("set") ) {

            //select sub cmd
            String[] tmp = new String[arrayParms.length-1];
            for ( int j=0; j<tmp.length; j++ )
                tmp[j] = (String)arrayParms[j+1];
            
            //setting
            if( arrayParms[1].equalsIgnoreCase("iftsuperuser") ) {
                return RaidToolLib.Successful(raidcmd, 
                                "command_sys_successful", 
                                new String[] {raidcmd.getCLIMode().setRootUser() + ""} );
            } else if( arrayParms[1].equalsIgnoreCase("cli") )
                return setCLIMode(raidcmd, arrayParms);
        }
        else if ( arrayParms[0].equalsIgnoreCase("show") && arrayParms[1].equalsIgnoreCase("climode") )
            return RaidToolLib.Successful(raidcmd, 
                        "command_sys_successful", 
			new String[] {raidcmd.getCLIMode().print() + ""} );
        
		// Every command from here on needs a connected device and holds its lock while it runs.
		if( device==null )
	    	return RaidToolLib.DeviceNotConnected(raidcmd);
		// forceLock is called with the session password and 0. If it fails, code 13 is printed and
		// returned, and no handler runs.
		try{ device.forceLock(password, 0); }
		catch (AgentException ae )  {
			stdOP.setValues("", 1, 13, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 13;
		}
        // Every handler runs inside this try, so any exception becomes an EIException or Fail
        // result. Those returns skip the unLock at the end, so the lock taken above is not
        // released on the exception path.
        try {
			if (arrayParms[0].equalsIgnoreCase("test") ) {
            	if ( arrayParms[1].equalsIgnoreCase("SNMPTrap") )
            		retCode = testSNMPTrap(raidcmd, arrayParms);
            	else {
            		// The three printed entries assume the list has at least three elements; a
            		// shorter list throws and is reported as Fail.
            		ArrayList ar = RaidToolLib.getSESChlIDLun(raidcmd.m_device);
            		raidcmd.println(String.valueOf(ar.get(0)));
            		raidcmd.println(String.valueOf(ar.get(1)));
            		raidcmd.println(String.valueOf(ar.get(2)));
            	}
            }
            else if ( arrayParms[0].equalsIgnoreCase("checkPartition") ) {
                checkPartition(raidcmd, arrayParms);
            }else if ( arrayParms[0].equalsIgnoreCase("checkPowerMode") ) {
                checkPowerMode(raidcmd, arrayParms);
            }
            else if ( arrayParms[0].equalsIgnoreCase("downloadSATADiskFw") ) {
                downloadSATADiskFirmware(raidcmd, arrayParms);
            }
            else if ( arrayParms[0].equalsIgnoreCase("downloadDiskFw") ) {
                downloadDiskFirmware(raidcmd, arrayParms);
            }
            else if ( arrayParms[0].equalsIgnoreCase("write") ) {
                write(raidcmd, arrayParms);
            }
            else if ( arrayParms[0].equalsIgnoreCase("read") ) {
                read(raidcmd, arrayParms);
            }
            else if ( arrayParms[0].equalsIgnoreCase("license") &&
                    		(arrayParms.length >= 2) ) {
                if (arrayParms[1].equalsIgnoreCase("ESVA") || arrayParms[1].equalsIgnoreCase("Eonpath"))
                	 downloadESVAnEonpathLicense(raidcmd, arrayParms);
                else if (arrayParms[1].equalsIgnoreCase("HDDsn")) {
                	new Date();
                	downloadHDDLicenseWithSN(raidcmd, arrayParms);
                }
                else if (arrayParms[1].equalsIgnoreCase("HDD")) {
                	new Date();
                    downloadHDDLicense(raidcmd, arrayParms);
                }
                else if (arrayParms[1].equalsIgnoreCase("vHDD")) {
                    getHDDLicense(raidcmd, arrayParms);
                }         
                else if (arrayParms[1].equalsIgnoreCase("cHDD")) {
                    clearHDDLicense(raidcmd, arrayParms);
                }                
                else if( arrayParms[1].equalsIgnoreCase("HDDAll") ) {
                	new Date();
                	downloadHDDLicense4All(raidcmd, arrayParms);
               	}            
                else if( arrayParms[1].equalsIgnoreCase("vHDDAll") ) {
                	getHDDLicense4All(raidcmd, arrayParms);
                }                            
                else if( arrayParms[1].equalsIgnoreCase("cHDDAll") ) {
                	// The log file name carries the current time in milliseconds, so each run
                	// writes a separate file. Appending still applies if the same name is reused.
                	Date dt = new Date();
                	// Logging is switched on before the clear and off after it, so only output
                	// from clearHDDLicense4All goes to the file. If the clear throws, the flag
                	// stays true and the writer stays open.
                	raidcmd.m_isLog = true;
	        		raidcmd.m_pwLogFile=new FileWriter("clearLicense"+dt.getTime()+".log",true);
	        		raidcmd.println("Time & Date:"+dt);          	    	    		
	        		clearHDDLicense4All(raidcmd, arrayParms);
                	raidcmd.m_isLog = false;
        	        raidcmd.m_pwLogFile.flush(); 
        			raidcmd.m_pwLogFile.close();                	    		
                }                          
                else if( arrayParms[1].equalsIgnoreCase("chkHDDAll") ) {
                	checkHDDLicense4All(raidcmd, arrayParms);
               	}                
                else {
                    return RaidToolLib.unknownParamter(raidcmd);
                }
            }
            else if ( arrayParms[0].equalsIgnoreCase("getfile")) {
                getfile(raidcmd, arrayParms);
            }
            else if ( arrayParms[0].equalsIgnoreCase("exec")) {
                execFile(raidcmd, arrayParms);
            }
            else if ( arrayParms[0].equalsIgnoreCase("generate")) {
                generateLicenseKey4Disk(raidcmd, arrayParms);
            }
            else if ( arrayParms[0].equalsIgnoreCase("getPhyErrorLog")) {
                getDriveLog(raidcmd, arrayParms);
            }
            else if ( arrayParms[0].equalsIgnoreCase("clearPhyErrorLog")) {
                clearDriveLog(raidcmd, arrayParms);
            }
            else if ( arrayParms[0].equalsIgnoreCase("getDriveLog")) {
                getDriveErrorLog(raidcmd, arrayParms);
            }
            else if ( arrayParms[0].equalsIgnoreCase("getHandleInfo")) {
                getHandleInfo(raidcmd, arrayParms);
            }
            else if ( arrayParms[0].equalsIgnoreCase("getInternalLog")) {
                getInternalLog(raidcmd, arrayParms);
            }
            else if ( arrayParms[0].equalsIgnoreCase("downloadFw")) {
                try {
		            // Firmware is downloaded only when the controller ID check passes. A
		            // NumberFormatException from that check is reported as a serial-number file
		            // format error.
		            if( RaidToolLib.verifyControllerID(raidcmd.m_device) )
		                downloadFirmware(raidcmd, arrayParms);
		            else
		                raidcmd.println("Controller ID not matched.");
		        } catch(NumberFormatException e) {
		            raidcmd.println("SN file format error.");
		        }
            }
            
            else if ( arrayParms[0].equalsIgnoreCase("identifyDrive")) {
                identifyDrive(raidcmd, arrayParms);
            }
            else if ( arrayParms[0].equalsIgnoreCase("getDriveModelName")) {
                getIdentifyDriveModelName(raidcmd, arrayParms);
            }
            else if ( arrayParms[0].equalsIgnoreCase("encode")) {
                encodeFirmware(raidcmd, arrayParms);
            }
            else if (arrayParms[0].equalsIgnoreCase("show")) {
                
                //select sub cmd
                String[] tmp = new String[arrayParms.length-1];
                for ( int j=0; j<tmp.length; j++ )
                    tmp[j] = (String)arrayParms[j+1];
                
                //showing
                if (arrayParms[1].equalsIgnoreCase("map") )
                    retCode = getHostLunMaps(raidcmd, tmp, true);
                else if (arrayParms[1].equalsIgnoreCase("sas") )
                    retCode = showSAS(raidcmd, arrayParms);
                else if (arrayParms[1].equalsIgnoreCase("bas") )
                    retCode = showBAS(raidcmd, arrayParms);
                else if (arrayParms[1].equalsIgnoreCase("bat") )
                    retCode = showBAT(raidcmd, arrayParms);
                else if( arrayParms[1].equalsIgnoreCase("sms") )
                    retCode = showSMS(raidcmd, tmp);
                else if( arrayParms[1].equalsIgnoreCase("hlun") )
                    retCode = showHLun(raidcmd, tmp);
                else if ( arrayParms[1].equalsIgnoreCase("si") ||
                          arrayParms[1].equalsIgnoreCase("snapshot-image") )
                    retCode = showSnapshotAll(raidcmd, tmp);
                else if( arrayParms[1].equalsIgnoreCase("license") )
                	retCode = showLicense(raidcmd, tmp, true);
				else if( arrayParms[1].equalsIgnoreCase("event") )
				{
					// The optional third token sets nLast, and it defaults to 0. A non-numeric
					// value is printed to the console and retCode stays 0.
					try
					{
						int nLast = 0;
						if(arrayParms.length > 2)
							nLast = Integer.parseInt(arrayParms[2]);
						retCode = SHOW.getEvents(raidcmd, nLast, true, true);
					}
					catch(Exception ex)
					{
						System.out.println(ex.toString());
					}
				}
                else
                    return RaidToolLib.unknownParamter(raidcmd);
            }
            else if (arrayParms[0].equalsIgnoreCase("create") ) {
                
                //select sub cmd
                String[] tmp = new String[arrayParms.length-1];
                for ( int j=0; j<tmp.length; j++ )
                    tmp[j] = (String)arrayParms[j+1];
                
                //creating
                if( arrayParms[1].equalsIgnoreCase("map") )
                    retCode = CreateHostLunMapNewFilter(raidcmd, tmp);
                else if( arrayParms[1].equalsIgnoreCase("mulpart") )
                    retCode = CreateMultiPartition(raidcmd, tmp);
                else if( arrayParms[1].equalsIgnoreCase("sms") )
                    retCode = createSMS(raidcmd, tmp);
                else if( arrayParms[1].equalsIgnoreCase("Pool") )
                    retCode = createPool(raidcmd, tmp);
                else if( arrayParms[1].equalsIgnoreCase("automap") )
                    retCode = autoMap(raidcmd, tmp);
                else if( arrayParms[1].equalsIgnoreCase("vvtest") )
                    retCode = createVirtualVolume_TEST_ONLY(raidcmd, tmp);
                else 
                    return RaidToolLib.unknownParamter(raidcmd);
            }
            else if( arrayParms[0].equalsIgnoreCase("set") ) {

                //select sub cmd
                String[] tmp = new String[arrayParms.length-1];
                for ( int j=0; j<tmp.length; j++ )
                    tmp[j] = (String)arrayParms[j+1];
            
                //setting
                if( arrayParms[1].equalsIgnoreCase("remote") )  {
                    retCode =  setRemote(raidcmd, tmp);
                } else if( arrayParms[1].equalsIgnoreCase("tier-layer") ) {
                    // parseInt takes the raw third token, so a missing or non-numeric value throws
                    // and is reported as Fail by the outer catch.
                    raidcmd.m_device.setMaxStorageTieringLayer(Integer.parseInt(arrayParms[2]));
                    return RaidToolLib.Successful(raidcmd, 
                                    "command_max_tier_layer_changed_to", 
                                    new String[] {arrayParms[2] + ""} );
                } else if ( arrayParms[1].equalsIgnoreCase("sra") ) {
                    retCode = testSRA(raidcmd, tmp);
                } else if( arrayParms[1].equalsIgnoreCase("io-timeout") ) 
                    retCode = setIOTimeout(raidcmd, arrayParms);
                else 
                    return RaidToolLib.unknownParamter(raidcmd);
            }
            else if ( arrayParms[0].equalsIgnoreCase("setPart") ) {
                setCustomPartition(raidcmd, arrayParms);
            }
            else if( arrayParms[0].equalsIgnoreCase("simulate") )
                retCode = setSimulateDevice(raidcmd, arrayParms);
        
            //deleting
            else if( arrayParms[0].equalsIgnoreCase("delete") ) {
                
                //select sub cmd
                String[] tmp = new String[arrayParms.length-1];
                for ( int j=0; j<tmp.length; j++ )
                    tmp[j] = (String)arrayParms[j+1];
                
                //deleting
                if((arrayParms[1].equalsIgnoreCase("si") || arrayParms[1].equalsIgnoreCase("snapshot-image")) &&
                        arrayParms[2].equalsIgnoreCase("all") ) {
                    retCode = deleteSnapShot(raidcmd, tmp);
                } else if ((arrayParms[1].equalsIgnoreCase("si") || arrayParms[1].equalsIgnoreCase("snapshot-image")) &&
                        arrayParms[2].equalsIgnoreCase("nonact") )
                    retCode = deleteSnapShotNonActivate(raidcmd, tmp);
                else if ((arrayParms[1].equalsIgnoreCase("si") || arrayParms[1].equalsIgnoreCase("snapshot-image")) &&
                        arrayParms[2].equalsIgnoreCase("part") )
                    retCode = deleteSnapShotInPartition(raidcmd, tmp, password);
                else if (arrayParms[1].equalsIgnoreCase("map") &&
                        arrayParms[2].equalsIgnoreCase("all") ) {
                    retCode = deleteAllMap(raidcmd, tmp);
                } else if (arrayParms[1].equalsIgnoreCase("map") )
                    retCode = deleteHostLunMap(raidcmd, tmp);
                else
                    return RaidToolLib.unknownParamter(raidcmd);
            }
            else if (arrayParms.length == 1 && 
                    arrayParms[0].toLowerCase().equals("getinternalevent"))
            {
                retCode = getInternalEvent(raidcmd, arrayParms);
            }
            else if (arrayParms[0].toLowerCase().equals("getsupportfile"))
            {
                retCode = getSupportFile(raidcmd, arrayParms);
            }
            else if (arrayParms.length == 1 && 
                    arrayParms[0].toLowerCase().equals("clearcoredump"))
            {
                retCode = clearCoreDump(raidcmd, arrayParms);
            }
            else if (arrayParms[0].toLowerCase().equals("remotecmd")) {
                
                retCode = remoteCommand(raidcmd, arrayParms);
            }
            else if (arrayParms[0].toLowerCase().equals("remote")) {
                
                retCode = remote(raidcmd, arrayParms);
            }
            else if (arrayParms[0].toLowerCase().equals("multi-cmd")) {
				// The keyword is cut off the raw string, not the parsed tokens, so the text after
				// it is split on ';' into separate commands with their quoting and spacing intact.
				String[] cmdList = strParams.substring(arrayParms[0].length()).split(";");
				retCode = executeMultiCmd(raidcmd, cmdList);
            }
            else if (arrayParms[0].toLowerCase().equals("check")) {
				retCode = check(raidcmd, arrayParms);
            }
            else if( arrayParms[0].equalsIgnoreCase("rolling-upgrate")  ) {
            	retCode = rollingUpgrate(raidcmd, arrayParms);
            }
            else if( arrayParms[0].equalsIgnoreCase("getToken")  ) {
            	retCode = getToken(raidcmd, arrayParms);
            } else if( arrayParms[0].equalsIgnoreCase("autoDesk")  ) {
            	retCode = autoDesk(raidcmd, arrayParms);
            	
            }
			else if( arrayParms[0].equalsIgnoreCase("sendEvent"))
				retCode = sendEvent(raidcmd, arrayParms);
			else if( arrayParms[0].equalsIgnoreCase("getInternalCache"))
				retCode = getInternalCacheForEonOne(raidcmd, arrayParms);
			else 
                return RaidToolLib.unknownParamter(raidcmd);
        } catch (EIException e) {
            return RaidToolLib.EIException(raidcmd);
        } catch(Exception e){
            return RaidToolLib.Fail(raidcmd);
        }
        // Failures to unlock are ignored, so retCode from the handler is always returned on this
        // path.
        try{device.unLock();}catch(AgentException ae){}
        return retCode;
    }

    
    
    /**
     * Only "rolling-upgrate" or "rolling-upgrate -y" is accepted; more than two tokens gives code
     * 3. "-y" skips the confirmation prompt.
     */
    public int rollingUpgrate(RaidCmd raidcmd, String[] arrayParms)
    {
        int retCode = 0;
        if(arrayParms.length > 2)
        {
            stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 3;
        }
        boolean bPrompt = true;
        for(int i = 1 ; i < arrayParms.length ; i++)
        {
            if(arrayParms[i].equalsIgnoreCase("-y"))
                bPrompt = false;
        }
        // Rolling upgrade needs the customized feature active, redundancy enabled, and a redundant
        // status of exactly "Failback complete", compared without regard to case. Otherwise code
        // 14 is returned.
        if(raidcmd.m_device.isCustomizedActive("Rolling_FW_Upgrade")
           && raidcmd.m_device.isRedundantEnabled()
           && raidcmd.m_device.getRedundantStatusString().equalsIgnoreCase("Failback complete"))
        {
            if(bPrompt)
            {
                PromptMessage prompt = new PromptMessage(raidcmd , "Do you want rolling firmware upgrade with redundant controller? (y or n)");
                // Answering "n" cancels with code 17 before any thread starts.
                if(!prompt.DoAsk("y", "n"))
                {
                    stdOP.setValues("", 1, 17, "", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 17;
                }
            }
            try {
                // The thread is built from m_raidcmd, the field set in execute, not from the
                // raidcmd parameter.
                EngageThread m_eT = new EngageThread(m_raidcmd);
                
                m_eT.Tstart();
                Thread.currentThread();
                // The one-second pause gives the started thread time to begin before success (0)
                // is printed. Any exception while starting it returns code 1.
                Thread.sleep(1000L);
            }
            catch (Exception e) {
                Tool.printDebugMsg(e.toString());
                stdOP.setValues("", 1, 1, "command_utility_rolling_upgrate_failed", null, null, null);
                raidcmd.println(stdOP.getOutput());
                return 1;
            }
            stdOP.setValues("", 1, 0, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return retCode;
        }
        else
        {
            stdOP.setValues("", 1, 14, "command_sys_not_support", new String[] {"rolling upgrate"}, null, null);
            raidcmd.println(stdOP.getOutput());
            return 14;
        }
    }
    
    /**
     * Handles "check <item>". With no item, the missing-parameter result is returned. "sed-key" is
     * the only item recognised, and any other item returns code 5.
     */
    private int check(RaidCmd raidcmd, String[] arrayParms) {
    	int retCode = 0;
    	
    	if (arrayParms.length <= 1) {
    		return RaidToolLib.noRequiredParamter(raidcmd);
    	} 
    	
    	if (arrayParms[1].equalsIgnoreCase("sed-key") ) {
    		retCode = checkSEDKey(raidcmd, arrayParms);
    	} else {
    		stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[1]+""}, null, null);
    		raidcmd.println(stdOP.getOutput());
    		retCode = 5;
    	}
    	
    	
    	return retCode;
    }

}
