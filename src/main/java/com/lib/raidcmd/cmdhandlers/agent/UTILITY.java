/*
 * Handles the utility command family of a RAID command-line tool. execute splits the parameter
 * string into tokens with the shared command pattern and answers a few CLI-mode requests that need
 * no device. For everything else it takes the device lock, picks a private handler from the first
 * token (and often the second), and releases the lock before returning that handler's code. Most
 * handlers load device objects with initAll* calls, read them back from dataManager.getEIObjects
 * by numeric type, check their arguments, call the device or agent, and report through the shared
 * StdOutput and the RaidToolLib result helpers. Disk-level handlers build command blocks and
 * parameter bytes and send them through the static read and write helpers or PASSTHROUGH. Some
 * handlers feed new command strings back into RaidCmd.executeCommand, and a listener thread can
 * run commands that arrive on a loopback socket.
 */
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
import jalterix.QuickFunc;
import jalterix.ReplicationAdapter;
import jalterix.data.LogicalDrive;
import jalterix.dataService.BAT;
import jalterix.dataService.SMP;
import jalterix.jobs.JobException;
import jalterix.jobs.threads.PairJobs;
import jalterix.jobs.threads.SEDJobs;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import jalterix.dataService.BAS;
import jalterix.dataService.SAS;
import jalterix.dataService.SMS;
import java.util.Collections;
import java.util.Comparator;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.dataService.MediaExtentId;
import jalterix.dataService.BackupSchedule;
import jalterix.dataService.dataServiceCode;
import java.util.Calendar;
import jalterix.data.Channel;
import jalterix.data.IscsiIQN;
import jalterix.data.LunPackage;
import java.util.Iterator;
import jalterix.data.DataManager;
import jalterix.data.LogicalVolume;
import jalterix.data.filterObject;
import jalterix.event.Event;
import jalterix.xmlconfig.InfoTreeNodeList;
import jalterix.xmlconfig.XmlToolLib;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.LinkedList;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ArgString;
import java.io.FileInputStream;
import jalterix.data.Disk;
import java.io.InputStream;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SpaceThresholdDes;
import jalterix.event.EventGenerater;
import jalterix.event.GenEventDataArr;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;



/**
 * One instance serves one utility command at a time. execute stores the RaidCmd and its StdOutput
 * in the fields below, and the handlers read them back, so the handlers are meant to run only
 * after execute has set them.
 */
public class UTILITY implements ICommand {
	/**
	 * Shared output builder. Handlers fill it with setValues and print getOutput or getResult, so
	 * each result replaces the one held before it.
	 */
	StdOutput stdOP;
	/**
	 * Kept so that the threads started by rollingUpgrate and downloadFirmware get the same RaidCmd
	 * that execute received.
	 */
	RaidCmd m_raidcmd = null;
	static final int BUFFER = 2048;
    
    // Routes the parsed command to the appropriate handler based on the first parameter
    public int execute(RaidCmd raidcmd, String strParams) {
        // Splits strParams into tokens and answers set iftsuperuser, set cli and show climode
        // directly. Every other command locks the device, runs the matching handler and unlocks.
        // Handlers whose result is stored in retCode decide the return value; handlers called only
        // for their printed output leave it at 0. An unknown first or second token returns the
        // unknown-parameter code. An exception that escapes a handler becomes the EIException or
        // Fail result after the lock is released.
        stdOP = raidcmd.stdOP;
        Device device = raidcmd.m_device;
		String password = raidcmd.m_strPasswd;
		
		m_raidcmd = raidcmd;
		
        RaidToolLib.setRaidCmd(raidcmd);
        int retCode = 0;
        // The input is scanned twice. The first pass only counts matches so the array can be sized
        // exactly, and the second pass fills it. The trailing space is added in both passes so
        // they see the same text and find the same number of matches.
        Pattern pat = Pattern.compile(RaidCmd.CmdPattern);
        Matcher mat = pat.matcher(strParams + " ");
        int len = 0;
        int i=0;
        
        while( mat.find() ) {
            len++; i++;
        }
    
        String[] arrayParms = new String[len];
        // A fresh matcher starts the filling pass from the beginning of the text.
        mat.reset();
        mat =  pat.matcher(strParams + " ");
        int i1 = 0;
        while ( mat.find() ) {
            // Each token is trimmed. If the pattern returns a token wrapped in double quotes, the
            // outer pair is removed, so a quoted empty token becomes an empty string. sendEvent
            // relies on that empty string to select its defaults.
            arrayParms[i1] = mat.group().trim();
            
            // Handle quotes around parameters
            if(arrayParms[i1].startsWith("\"") && arrayParms[i1].endsWith("\"")){			
            arrayParms[i1] = arrayParms[i1].substring(1, arrayParms[i1].length() - 1);
    	    }
            
            i1++;
        }
            
        // An empty or all-blank parameter string gives no tokens and is reported as an incomplete
        // command before any device work.
        if( arrayParms.length < 1 )
            return RaidToolLib.IncompleteCmd(raidcmd);
            
        // These requests only change or print the CLI mode, so they are answered before the device
        // check and without taking the device lock. Other set subcommands fall through to the
        // second set branch inside the locked dispatch.
        if( arrayParms[0].equalsIgnoreCase("set") && arrayParms.length > 1 ) {

            //select sub cmd
            String[] tmp = new String[arrayParms.length-1];
            for ( int j=0; j<tmp.length; j++ )
                tmp[j] = (String)arrayParms[j+1];
            
            //setting
            if( arrayParms[1].equalsIgnoreCase("iftsuperuser") ) {
                // The value returned by setRootUser is turned into text and shown in the success
                // message.
                return RaidToolLib.Successful(raidcmd, 
                                "command_sys_successful", 
                                new String[] {raidcmd.getCLIMode().setRootUser() + ""} );
            } else if( arrayParms[1].equalsIgnoreCase("cli") )
                return setCLIMode(raidcmd, arrayParms);
        }
        else if ( arrayParms[0].equalsIgnoreCase("show") && arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("climode") )
            return RaidToolLib.Successful(raidcmd, 
                        "command_sys_successful", 
			new String[] {raidcmd.getCLIMode().print() + ""} );
        
		// Every remaining command needs a connected device.
		if( device==null )
	    	return RaidToolLib.DeviceNotConnected(raidcmd);
		// The lock is taken with the stored password before any handler runs. If it cannot be
		// taken, code 13 is printed and returned and no handler is called.
		try{ device.forceLock(password, 0); }
		catch (AgentException ae )  {
			stdOP.setValues("", 1, 13, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 13;
		}
        // Every handler runs inside this try, so any exception becomes an EIException or Fail
        // result. Those catches release the lock taken above before returning.
        try {
			// test SNMPTrap sends a test notification. Any other second token prints the three
			// values returned by getSESChlIDLun. A bare test with no second token throws an index
			// exception, which the catch below turns into the Fail result.
			if (arrayParms[0].equalsIgnoreCase("test") ) {
            	if ( arrayParms[1].equalsIgnoreCase("SNMPTrap") )
            		retCode = testSNMPTrap(raidcmd, arrayParms);
            	else {
            		ArrayList ar = RaidToolLib.getSESChlIDLun(raidcmd.m_device);
            		raidcmd.println(String.valueOf(ar.get(0)));
            		raidcmd.println(String.valueOf(ar.get(1)));
            		raidcmd.println(String.valueOf(ar.get(2)));
            	}
            }
            else if ( arrayParms[0].equalsIgnoreCase("checkPartition") ) {
                // Handlers such as this one are called only for their printed output. Their return
                // values are not stored, so execute returns 0 for them unless they throw.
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
                // The license subcommands receive the full token array. Each handler therefore
                // sees license at index 0, the subcommand at index 1, and reads its own arguments
                // from index 2 on.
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
                	// cHDDAll sets m_isLog and opens m_pwLogFile for appending, under a name built
                	// from clearLicense, the current milliseconds and .log. It prints the date,
                	// then runs the clear, so the per-disk output of clearHDDLicense4All is
                	// recorded. Afterwards m_isLog is cleared and the file is flushed and closed.
                	Date dt = new Date();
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
		            // The firmware download starts only when verifyControllerID accepts this
		            // controller. A NumberFormatException from that check is reported with the
		            // SN-file message instead of the generic Fail result.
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
                // tmp drops the leading show, so handlers given tmp find the subcommand at index 0
                // and its arguments from index 1. The sas, bas and bat handlers get the full array
                // instead.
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
					try
					{
						int nLast = 0;
						// An optional third token limits the events; without it nLast stays 0. A
						// count that is not a number is printed to standard output and retCode
						// stays 0.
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
                // create subcommands get the shifted array. For example, create map vv 1A 0 112 0
                // reaches CreateHostLunMapNewFilter as [map, vv, 1A, 0, 112, 0].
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
                // Only remote, tier-layer, sra and io-timeout reach this branch. iftsuperuser and
                // cli were answered above, before the lock, because that branch returns for them.
                for ( int j=0; j<tmp.length; j++ )
                    tmp[j] = (String)arrayParms[j+1];
            
                //setting
                if( arrayParms[1].equalsIgnoreCase("remote") )  {
                    retCode =  setRemote(raidcmd, tmp);
                } else if( arrayParms[1].equalsIgnoreCase("tier-layer") ) {
                    // tier-layer parses the third token as a decimal layer count and echoes it in
                    // the success message.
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
                    // The delete forms are told apart by the third token. For snapshot images it
                    // is all, nonact or part; for maps it is all or a channel number.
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
                // getinternalevent and clearcoredump are recognised only as the sole token. With
                // extra tokens they fall through to the unknown-parameter result.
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
				// The command list is cut from the raw parameter string after the length of the
				// first token and split on ';'. Each part is tokenised again later, so quoting is
				// handled per command. For multi-cmd show ld;show disk the list is [" show ld",
				// "show disk"].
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
            // Both catches release the lock before turning the exception into a result, so a
            // handler that throws does not leave the device locked.
            try{device.unLock();}catch(AgentException ae){}
            return RaidToolLib.EIException(raidcmd);
        } catch(Exception e){
            try{device.unLock();}catch(AgentException ae){}
            return RaidToolLib.Fail(raidcmd);
        }
        // On normal completion the lock is released, any unlock failure is ignored, and the
        // handler's code is returned.
        try{device.unLock();}catch(AgentException ae){}
        return retCode;
    }

    
    
    /**
     * Starts a rolling firmware upgrade on a redundant controller pair. Only rolling-upgrate and
     * an optional -y are accepted; more tokens return code 3. The upgrade runs only when the
     * device has the Rolling_FW_Upgrade customization active, redundancy enabled, and redundant
     * status equal to Failback complete, ignoring case. Otherwise code 14 is returned with the
     * not-supported message. Declining the prompt returns 17.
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
        // After the length check only index 1 can exist, so this loop just tests whether the
        // second token is -y.
        for(int i = 1 ; i < arrayParms.length ; i++)
        {
            if(arrayParms[i].equalsIgnoreCase("-y"))
                bPrompt = false;
        }
        if(raidcmd.m_device.isCustomizedActive("Rolling_FW_Upgrade")
           && raidcmd.m_device.isRedundantEnabled()
           && raidcmd.m_device.getRedundantStatusString().equalsIgnoreCase("Failback complete"))
        {
            if(bPrompt)
            {
                PromptMessage prompt = new PromptMessage(raidcmd , "Do you want rolling firmware upgrade with redundant controller? (y or n)");
                if(!prompt.DoAsk("y", "n"))
                {
                    stdOP.setValues("", 1, 17, "", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 17;
                }
            }
            try {
                // The upgrade runs on an EngageThread built from the RaidCmd kept by execute. This
                // method starts it, pauses one second and prints code 0 without waiting for the
                // thread to finish. If starting fails, the rolling-upgrade-failed message is
                // printed with code 1.
                EngageThread m_eT = new EngageThread(m_raidcmd);
                
                m_eT.Tstart();
                Thread.currentThread();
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
     * Dispatches check subcommands. sed-key is the only one; any other second token returns code 5
     * naming that token.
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



    /**
     * Reports whether a SED key is accepted. The tokens are check sed-key <password or file>
     * [ld=<index or hex id>] [-f], at most five in all. The result is always code 0 with one
     * column, correct, holding true or false. Any exception from checkSEDKeyByPwd counts as a
     * wrong key.
     */
    private int checkSEDKey(RaidCmd raidcmd, String[] arrayParms){
        Device dev = raidcmd.m_device;
        StdOutput stdOP = raidcmd.stdOP;

		/*
		 * Parameter check
		 */
        if(arrayParms.length <= 2){
            return RaidToolLib.noRequiredParamter(raidcmd);
        }else if(arrayParms.length > 5){
            return RaidToolLib.invalidParamter(raidcmd, arrayParms[5]);
        }

        // The third token is the password itself, or a file name when -f appears among the later
        // tokens.
        String pwOrFileName = arrayParms[2];
        boolean isPasswordByFile = false;

        LogicalDrive ld = null;
        // Logical drives are reloaded first. A load failure is ignored, and whatever type-12 list
        // the data manager already holds is used.
        try {
            dev.initAllLogicalDrives();
        }catch(Exception e){
        }
        ArrayList<LogicalDrive> lds = (ArrayList<LogicalDrive>) dev.dataManager.getEIObjects(12);
        {
            String configMode = "index";
            int ld_index;
            int radix = 10;

            // ld= is read as a decimal index first. A value that is not decimal, or is larger than
            // the drive count, is read again in base 16 as a logical drive id; id mode and base 16
            // then stay in force for any later ld= token. With four drives, ld=2 selects the third
            // listed drive, ld=1F selects id 0x1F, and ld=12 selects id 0x12.
            for (int i = 3; i < arrayParms.length; i++) {
                if(arrayParms[i].contains("ld=")){
                    try{
                        ld_index = Integer.parseInt(arrayParms[i].substring(3), radix);
                        if (ld_index > lds.size()) {
                            throw new NumberFormatException();
                        }
                    }catch (NumberFormatException e){
                        radix = 16;
                        try{
                            ld_index = Integer.parseInt(arrayParms[i].substring(3), radix);
                            configMode = "id";
                        }catch (NumberFormatException e1){
                            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]});
                        }
                    }
                    //try to parser option value
                    String id = "";
                    // An index equal to the drive count passes the check above but fails this one,
                    // so it is looked up as an id using its decimal value. For example, ld=4 with
                    // four drives looks up id 4.
                    if(configMode.equals("index") && ld_index < lds.size()){
                        ld = lds.get(ld_index);
                    }else{
                        ld = raidcmd.m_device.getLogicalDriveObject(ld_index);
                    }
                    // A missing drive returns code 11, naming the text after ld=.
                    if(ld == null)
                    {
                        stdOP.setValues("", 1, 11, "command_show_ld_not_found", new String[]{arrayParms[i].substring(3)}, null, null);
                        raidcmd.println(stdOP.getOutput());
                        return 11;
                    }
                }else if(arrayParms[i].equals("-f")){
                    isPasswordByFile = true;
                }
            }
        }

        // Without an ld= token, ld is still null here and is passed to the check as it is.
        SEDJobs job = new SEDJobs();
        boolean isCorrectPassword = true;
        try {
            job.checkSEDKeyByPwd(dev, ld, pwOrFileName, isPasswordByFile);
        } catch (Exception e) {
            isCorrectPassword = false;
			RaidToolLib.printDbg("wrong password", e);
        }

        // The result row is built for a wrong key as well, so callers read the outcome from the
        // correct value, not from the return code.
        ArrayList itemList = new ArrayList();
        ArrayList[] valueList = new ArrayList[1];
        itemList.add("correct");
        valueList[0] = new ArrayList();
        valueList[0].add(isCorrectPassword);

        stdOP.setValues("", 1, 0, "", new String[]{""}, itemList, valueList);
        raidcmd.println(stdOP.getOutput());
        return 0;

    }

    /**
     * Tokenises one command string exactly as execute does: count the matches, size the array,
     * then fill it with trimmed tokens and remove one pair of surrounding double quotes.
     */
    private String[] getCmdParams(String cmd) {
        Pattern pat = Pattern.compile(RaidCmd.CmdPattern);
        Matcher mat = pat.matcher(cmd+" ");
        int len = 0;
        for (int i = 0; mat.find(); i++) {
            len++;
        }

        String[] cmdParams = new String[len];
        mat.reset();
        mat = pat.matcher(cmd+" ");
        for (int i = 0; mat.find(); i++) {
            cmdParams[i] = mat.group().trim();
            if (cmdParams[i].startsWith("\"") && cmdParams[i].endsWith("\""))
                cmdParams[i] = cmdParams[i].substring(1, cmdParams[i].length() - 1);
        }
        return cmdParams;
    }

    /**
     * Runs each ';'-separated command in order through RaidCmd.executeCommand, echoing it first as
     * CmdN: text. The commands' return codes are not checked, so a failing command does not stop
     * the rest, and the method returns 0. Only a JobException raised while rewriting a create map
     * command stops the sequence, with the Fail result for it; the earlier commands have already
     * run by then.
     */
    private int executeMultiCmd(RaidCmd raidcmd, String[] cmdList){
        String cmd;
        boolean bFirst = true;
        // execute each command
        for (int i = 0; i < cmdList.length; i++) {
            cmd = cmdList[i];
            try {
                String[] cmdParams = getCmdParams(cmd);
                boolean bResetCmd = false;
                // In a create map command the fourth token may be a partition name;
                // resetCreateMapCmd replaces it in cmdParams with the BAT id string and reports
                // whether it did. bFirst is true only for the list's first command, so the host
                // LUN reload and the already-mapped check run only when that first command is a
                // create map.
                if (cmd.trim().toLowerCase().startsWith("create map")) {
                    bResetCmd = resetCreateMapCmd(raidcmd, cmdParams, bFirst);
                }

                // When a name was replaced, the command is rebuilt from the tokens joined by
                // single spaces, with a trailing space, so the executed text carries the id
                // instead of the name.
                if (bResetCmd) {
                    cmd = "";
                    for (String cmdParam : cmdParams){
                        cmd += cmdParam+" ";
                    }
                }

            }catch(JobException jobEx){
                return RaidToolLib.Fail(raidcmd, jobEx);
            }

            raidcmd.print("Cmd" + (i + 1) + ": " + cmd + "\r\n");
            raidcmd.executeCommand(cmd);
            bFirst = false;
        }
        return 0;
    }

    /**
     * Handles set cli before the device lock. Options start at index 2 because index 0 is set and
     * index 1 is cli. With just those two tokens nothing changes and success is returned; at most
     * three options are allowed. Options are applied one at a time, so any placed before an
     * invalid one stay applied. Example: set cli format=json hiddenitem=enable turns on JSON mode
     * and id printing.
     */
    private int setCLIMode(RaidCmd raidcmd, String[] arrayParms){
        int minParam = 2; //cmd +1.
        int maxParam = 5; //cmd +4.
        String param = "";
        if (arrayParms.length < minParam)
            return RaidToolLib.noRequiredParamter(raidcmd);

        if (arrayParms.length > maxParam)
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[maxParam] + ""});

        RaidCmd.CLIMode cliMode = raidcmd.getCLIMode();
        for (int i=minParam;i<arrayParms.length;i++) {
            param = "";
            // Keys are matched ignoring case and the value is taken after the fixed key length,
            // for example 7 characters for format=. Values are compared ignoring case too.
            if (arrayParms[i].toLowerCase().startsWith("format=")) {
                param = arrayParms[i].substring(7);
                if ("json".equalsIgnoreCase(param)) {
                    cliMode.setJSONMode(true);
                }else if ("normal".equalsIgnoreCase(param)) {
                    cliMode.setJSONMode(false);
                }else
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[i] + ""});
            }else if (arrayParms[i].toLowerCase().startsWith("hiddenitem=")) {
                param = arrayParms[i].substring(11);
                if ("enable".equalsIgnoreCase(param)) {
                    cliMode.setPrintId(true);
                }else if ("disable".equalsIgnoreCase(param)) {
                    cliMode.setPrintId(false);
                }else
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[i] + ""});
            }else if (arrayParms[i].toLowerCase().startsWith("translate=")) {
                param = arrayParms[i].substring(10);
                if ("enable".equalsIgnoreCase(param)) {
                    cliMode.setTranslate(true);
                }else if ("disable".equalsIgnoreCase(param)) {
                    cliMode.setTranslate(false);
                }else
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[i] + ""});
            }else
                return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[] { arrayParms[i] + ""});
        }

        return RaidToolLib.Successful(raidcmd);
    }

    /**
     * Replaces a partition name in a tokenised create map <type> <name> ... command with the BAT
     * id string, changing arrayParms in place so the caller can rebuild the command. The name is
     * matched exactly against type-23 objects and the first match wins. Returns false, leaving the
     * tokens unchanged, when there are three or fewer tokens or no name matches. With bCheck, host
     * LUNs are reloaded first, and a BAT that is already mapped raises JobException 15 with the
     * snapshot or partition message chosen by isVirtualSnapshot.
     */
    private boolean resetCreateMapCmd(RaidCmd raidcmd, String[] arrayParms, boolean bCheck) throws JobException{
        boolean isGet = false;

        if (arrayParms.length > 3){
            if (bCheck) {
                try {
                    raidcmd.m_device.initAllHostLuns();
                }catch(Exception e){
                }
            }
            String batName = arrayParms[3];

            ArrayList<BAT> bats =  (ArrayList<BAT>) raidcmd.m_device.dataManager.getEIObjects(23);
            for (BAT bat : bats) {
                if (bat.getName().equals(batName)) {
                    if (bCheck && bat.isMapped()) {
                        throw new JobException(15, bat.isVirtualSnapshot() ? "command_snapshot_has_mapped" : "command_partition_has_mapped");
                    }

                    arrayParms[3] = bat.getBATIdString();
                    isGet = true;
                    break;
                }
            }
        }
        return isGet;
    }

    /**
     * Test entry for a replication adapter. The tokens are [sra, <SMP id in hex>, <operation
     * number>] because execute passes the array without set. SMS/SMP, host LUN and SAS/BAS/BAT
     * data are loaded, with load errors ignored. The SMP's target device is resolved through
     * PairJobs over the device pool, and the chosen ReplicationAdapter call prints its result to
     * standard output. An operation number not in the switch does nothing and still reports
     * success.
     */
    private int testSRA(RaidCmd raidcmd, String[] arrayParms){
        Device dev = raidcmd.m_device;
        try{
            dev.initAllSMSAndSMP();
            dev.initAllHostLuns();
            dev.initAllSASAndBASAndBAT();
        }catch(Exception e){}

        long smpID;
        try{
            // The SMP id is hex, so 1F means SMP 31. A bad or unknown id gives the
            // invalid-parameter result naming that token.
            smpID = Long.parseLong(arrayParms[1], 16);

        }
        catch (NumberFormatException nfe)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[1] + ""});
        }
        SMP smp = null;
        smp = dev.getSMPObject(smpID);
        if (smp == null) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[1] + ""});
        }
        PairJobs pairJobs = new PairJobs(RaidToolLib.getDevicePool());
        Device target = null;
        if (smp != null) {
            target = pairJobs.tryGetSMPTarDev(smp);
        }

        JSONArray wwns = new JSONArray();
        wwns.put("10000000C9F9584C") ;
        wwns.put("900000") ;

        JSONArray wwnns = new JSONArray();

        ReplicationAdapter ra = null;
        ra = new ReplicationAdapter(dev,target,smp,smp.getSMPIdString());
        // A missing or non-numeric operation token is not a JobException, so it leaves this method
        // and execute turns it into the Fail result.
        int op = 100;
        try {
            op = Integer.parseInt(arrayParms[2]);
            switch (op)
            {
                case 0:
                    System.out.println(ra.syncOnce());
                    break;
                case 1:
                    ra.testFailoverStop();
                    break;
                case 2:
                    ra.prepareFailover();
                    break;
                case 5:
                    ra.prepareRestoreReplication();
                    break;
                case 10:
                    System.out.println(ra.querySyncStatus());
                    break;
                case 11:
                    System.out.println(ra.getMapInfoForSourceVolume());
                    break;
                case 12:
                    System.out.println(ReplicationAdapter.getWWNNAndWWPNByPhyChlNo(dev,1));
                    break;
                case 14:
                    System.out.println(ReplicationAdapter.getChannelInfoByPhyNo(dev,0));
                    break;
                case 15:
                    System.out.println(ra.getLastSnapshotCreatedByTestFailOver());
                    break;
            }
        }
        catch (JobException e)
        {
            return RaidToolLib.Fail(raidcmd, e);
        }

       return RaidToolLib.Successful(raidcmd);
    }

    /**
     * Reports unhealthy partitions found by QuickFunc.getUnhealtyVVs. getCheckVVOutput prints them
     * and writes chk.log, and the same data is posted as JSON with RaidToolLib.sendPost. The
     * result message carries the count and the post's response code; two unhealthy VVs and
     * response 200 give 2 unhealthy partition(s) were detected (code: 200). followed by the
     * handling instructions. If the post throws, the Fail result carries the same message with
     * code -1. Data load errors are ignored.
     */
    private int checkPartition(RaidCmd raidcmd, String[] arrayParms){
        Device dev = raidcmd.m_device;

		try{
                dev.initAllSASAndBASAndBAT();
		    dev.initRemoteMediaExtents();
		    dev.initAllHostLuns();
		}catch(Exception e){
		}

        ArrayList<BAT> vvsOut=  QuickFunc.getUnhealtyVVs(dev);
        JSONObject postJson = new JSONObject();
        getCheckVVOutput(raidcmd,vvsOut,postJson);
        int responeCode = -1;
        // #CODE# is a placeholder, replaced once the post's response code is known.
        String warningMsg = vvsOut.size() + " unhealthy partition(s) were detected (code: #CODE#).";
        if ((vvsOut.size()) != 0) {
            warningMsg += "\r\n" + "Please contact SI immediately and keep the current situation:\r\n"
            + " 1) Do not reset controller,\r\n"
            + " 2) Do not unplug controller,\r\n"
            + " 3) Do not update firmware.";
        }
        try {
            responeCode = RaidToolLib.sendPost(postJson);
            return RaidToolLib.Successful(raidcmd, "command_sys_successful", new String[] {warningMsg.replace("#CODE#", responeCode + "")});
        }
        catch (Exception e) {
            return RaidToolLib.Fail(raidcmd, "command_sys_failed",
                    new String[] { warningMsg.replace("#CODE#", responeCode + "")});
        }
    }

    /**
     * Prints two tables and mirrors them into post: a device row, and one row per unhealthy VV.
     * post receives Series, Model, ServiceID and Version as top-level keys and the VV rows, as the
     * text of a JSON array, under Status. Both printed tables are also written one per line to
     * chk.log. Being static, this method uses raidcmd.stdOP rather than the instance field. It
     * always returns 0.
     */
    public static int getCheckVVOutput(RaidCmd raidcmd, ArrayList<BAT> vvs, JSONObject post){
        Device dev = raidcmd.m_device;
        ArrayList<String> outputList = new ArrayList<String>();

        //output device data
        ArrayList devItemList = new ArrayList();
        devItemList.add(new String("Series"));
        devItemList.add(new String("Model"));
        devItemList.add(new String("ServiceID"));
        devItemList.add(new String("Version"));

        ArrayList devValueList[] = new ArrayList[1];
        devValueList[0] = new ArrayList();
        // Series is the device uid in upper-case hex. ServiceID is backplaneSN read as hex and
        // shown in decimal, so a backplaneSN of 1A2B gives 6699. A backplaneSN that is not hex
        // throws NumberFormatException out of this method.
        devValueList[0].add(Long.toHexString(dev.uid).toUpperCase());
        devValueList[0].add(dev.getModelName());
        devValueList[0].add(Long.parseLong(dev.backplaneSN, 16) + "");
        devValueList[0].add(dev.getFWVersion());

        try {
            for (int i = 0; i < devItemList.size(); i++) {
                post.put(devItemList.get(i).toString(), devValueList[0].get(i));
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        // The item and value lists are used both for the printed table and for the JSON keys
        // above, paired by index. A new column must therefore be added to both lists in the same
        // position.
        raidcmd.stdOP.setValues("", 1, -1, "", null, devItemList, devValueList);
        raidcmd.println(raidcmd.stdOP.getOutput());
        outputList.add(raidcmd.stdOP.getOutput());

        //output unhealthy partitions
        ArrayList vvItemList = new ArrayList();
        vvItemList.add(new String("LV-ID"));
        vvItemList.add(new String("Partition-ID"));
        vvItemList.add(new String("Size"));
        vvItemList.add(new String("Min-reserve"));
        vvItemList.add(new String("Total/Allocated"));


        // Each VV row holds the owning SAS id, the VV's own id, its size, the owning BAS minimum
        // size, and the filled and total data block counts joined as filled/total, for example
        // 120/4096.
        ArrayList vvValueList[] = new ArrayList[vvs.size()];
        for (int i=0;i<vvs.size();i++)
        {
            BAT vv = vvs.get(i);
            vvValueList[i] = new ArrayList();
            vvValueList[i].add(vv.getOwnSAS().getSASIdString());
            vvValueList[i].add(vv.getBATIdString());
            vvValueList[i].add(vv.getSize());
            vvValueList[i].add(vv.getOwnBAS().getMinVirtualVolSize());
            vvValueList[i].add(vv.getNumOfDataBlockFilled()+"/"+vv.getTotalDataBlockEntrySize());
        }

        try {
            JSONArray vvList = new JSONArray();
            for (int i = 0; i < vvValueList.length; i++) {
                JSONObject status = new JSONObject();
                for (int j = 0; j < vvItemList.size(); j++) {
                    status.put(vvItemList.get(j).toString(), vvValueList[i].get(j));
                }
                vvList.put(status);
            }
            // Status is stored as the text of the array, not as a nested JSON array.
            post.put("Status", vvList.toString());
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        // With no unhealthy VVs, a null item list is passed together with an empty value array.
        raidcmd.stdOP.setValues("", 2, -1, "", null, vvs.size()==0?null:vvItemList, vvValueList);
        raidcmd.println(raidcmd.stdOP.getOutput());
        outputList.add(raidcmd.stdOP.getOutput());

        // The path is relative, so chk.log lands in the process working directory and replaces any
        // earlier copy. Write errors are ignored.
        File outputFile = new File("chk.log");
        try{
            FileWriter fw = new FileWriter(outputFile);
            for (String ouputStr: outputList){
                fw.write(ouputStr+"\r\n");
            }
            fw.close();
        }catch(IOException ie){

        }

        return 0;
    }

    /**
     * Dumps event data to tmp/internalLog, relative to the working directory, in chunks. Each
     * request asks for the index one past the value found in the previous response at bytes 12 to
     * 15, starting with index 1, and a value of 0 ends the loop. For example, if the first
     * response holds 5 there, the next request uses 6. Agent, EI and I/O errors all return the
     * Fail result; a missing tmp directory shows up as an I/O error when the file is opened.
     */
    private int getInternalLog(RaidCmd raidcmd, String[] arrayParms){
        Device dev = raidcmd.m_device;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int verProMin = -2;
        int idx = 0;
        File file = new File("tmp"+File.separator+"internalLog");
        BufferedOutputStream outStream;
        try
        {
            outStream = new BufferedOutputStream(new FileOutputStream(file));
            // read event chunks until the device reports no next index
            do {
                idx += 1;
                // The version and type arguments stay the same on every request; only the index
                // changes.
                byte[] outputData = dev.readEventWithVerProMin(verProMin, 63, 0, idx);
                outStream.write(outputData);
                // Each chunk is written to the file in full, including the field read here to find
                // the next index.
                idx = Tool.getInt(outputData, 12, 4);
            } while (idx != 0);

            outStream.close();
        }catch (AgentException e)
        {
            return RaidToolLib.Fail(raidcmd);
        }catch (EIException e)
        {
            return RaidToolLib.Fail(raidcmd);
        }catch (IOException ex)
        {
            return RaidToolLib.Fail(raidcmd);
        }


        return RaidToolLib.Successful(raidcmd);
    }

    /**
     * simulate <FAN|POWER|CONTROLLER|SMART> [mode=online|offline] asks the device to simulate a
     * failure of the named item. The item name selects the code below, and mode defaults to 0
     * (online) when omitted. Item names and mode values are case-insensitive; at most three tokens
     * are allowed.
     */
    private int setSimulateDevice(RaidCmd raidcmd, String[] arrayParms){
        if (arrayParms.length < 2) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        if (arrayParms.length > 3) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[3] + ""});
        }
        Device device = raidcmd.m_device;

        // simulated failure item codes
        int dest=0, mode=0;
        if (arrayParms[1].equalsIgnoreCase("FAN")) {
            dest = 65;
        }else if (arrayParms[1].equalsIgnoreCase("POWER")) {
            dest = 66;
        }else if (arrayParms[1].equalsIgnoreCase("CONTROLLER")) {
            dest = 67;
        }else if (arrayParms[1].equalsIgnoreCase("SMART")) {
            dest = 68;
        }else{
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[1] + ""});
        }

        if (arrayParms.length == 3) {
            if (arrayParms[2].equalsIgnoreCase("mode=online")) {
                mode = 0;
            }else if (arrayParms[2].equalsIgnoreCase("mode=offline")) {
                mode = 1;
            }else{
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2] + ""});
            }
        }

        try {
            device.setSimulateDeviceFailure(dest, mode);
        }
        catch (AgentException e) {
            return RaidToolLib.Fail(raidcmd);
        }
        catch (EIException e) {
            return RaidToolLib.Fail(raidcmd);
        }

        return RaidToolLib.Successful(raidcmd);
    }

    /**
     * setPart <logical drive id in hex> <size,size,...> replaces the drive's partition layout with
     * consecutive partitions of the listed sizes, each starting where the previous one ends. For
     * example, setPart 1A 100,200,50 sets [offset 0, size 100], [100, 200] and [300, 50] on drive
     * 0x1A. Any parse or device error prints a stack trace to standard output and returns the Fail
     * result.
     */
    private int setCustomPartition(RaidCmd raidcmd, String[] arrayParms){
        if (arrayParms.length < 3) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        Device device = raidcmd.m_device;

        //initial data structure
        try{
            device.initAllDisks();
            device.initAllLogicalDrives();
            device.initAllLogicalVolumes();
        }catch(Exception e){
        }

        try {
            // The id is parsed as a hex int and widened to long, so values beyond the int range
            // fail to parse and give the Fail result.
            long ldId = Integer.parseInt(arrayParms[1],16);
            ArrayList<Vector<Long>> parts = new ArrayList<Vector<Long>>();
            long offset = 0;
            String[] sizes = arrayParms[2].split(",");
            for (String s : sizes) {
                long size = Long.parseLong(s);
                Vector<Long> vecL = new Vector<Long>();
                vecL.add(offset);
                vecL.add(size);
                parts.add(vecL);
                offset += size;
            }
            device.setPartition(ldId, parts);
        }
        catch (Exception e) {
            e.printStackTrace(System.out);
            return RaidToolLib.Fail(raidcmd);
        }

        return RaidToolLib.Successful(raidcmd);
    }
	
	/**
	 * delete si all [-y] deletes every snapshot image of every VV on the device. All images are
	 * checked first with getCodeOfCanDoOp(2), so nothing is deleted when any image is mapped (code
	 * 2), is rolling back (code 6) or is refused for another reason. Deletion then proceeds one
	 * image at a time; a failure returns at once and leaves the earlier images deleted.
	 */
	private int deleteSnapShot(RaidCmd raidcmd, String[] arrayParms) {

		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
					new String[] {"" + arrayParms[3]});
		}

		Device device = (Device) raidcmd.m_device;
		try{
			device.initAllSASAndBASAndBAT();
		}catch (Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}

		long batid = -1;
		boolean noPrompt = true;

		if (arrayParms.length == 3) {
			if (arrayParms[2].equalsIgnoreCase("-y"))
				noPrompt = true;
			else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
						new String[] {"" + arrayParms[2]});
		}

		if (!noPrompt) {
			ArrayList<BAT> tmp = new ArrayList<BAT>();
			ArrayList<Device> devices = new ArrayList<Device>();
			devices.add(device);
			raidcmd.println(SHOW.getSIOutput(raidcmd, devices, tmp, false).getOutput());
			
			PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to delete this si? (y or n)");
			if (!prompt.DoAsk("y", "n")) {
				return RaidToolLib.userAbort(raidcmd);
			}
		}
		ArrayList<BAT> batList = new ArrayList<BAT>();
		// Type-35 objects are walked as VVs, and the images belonging to each are gathered into
		// one list for both the check and the deletion.
		for (BAT vvol : (ArrayList<BAT>) device.dataManager.getEIObjects(35)) {
			batList.addAll(vvol.getBelongVirtualSnapshot());
		}		
		for (BAT VirtualSnapshot : batList) {
			int code = 1;
			String retMsg = null;
			code = VirtualSnapshot.getCodeOfCanDoOp(2);

			if (code != 1) {
				switch (code) {

				case 2:
					return RaidToolLib.Fail(raidcmd, "command_image_has_mapped", null);
				case 6:
					return RaidToolLib.invalidStatus(raidcmd, "command_rollback_is_in_progress", null);
				default:
					return RaidToolLib.Fail(raidcmd);
				}

			}
		}

		for (BAT VirtualSnapshot : batList) {
			// Each image is printed to standard output before it is deleted.
			System.out.println(VirtualSnapshot);
			try{
				boolean reTry = false;
				// delMe is retried every 1.5 seconds for as long as the EI status is 1, with no
				// retry limit. Any other EI status ends the command with the EIException result.
				do{
					reTry = false;
					try{
						VirtualSnapshot.delMe();
					}catch(EIException ei){
						// status 1: the agent is busy, try again
						if(ei.status == 1){
							reTry = true;
							Thread.sleep(1500);
						}
						else{
							reTry = false;
							return RaidToolLib.EIException(raidcmd);
						}
					}
				}while(reTry);

				// After the delete request, the image is refreshed every 1.5 seconds until
				// isDeleteComplete is true. A refresh that throws also ends the wait, and the next
				// image is processed.
				do {
					try {
						Thread.sleep(1500);
						VirtualSnapshot.device.refreshEIObjectData(VirtualSnapshot);
					} catch (Exception e) {
						break;
					}
				} while (!VirtualSnapshot.isDeleteComplete());

			} catch (Exception e) {
				return RaidToolLib.Fail(raidcmd);
			}
		}

		return RaidToolLib.Successful(raidcmd);
	}
	
	
	/**
	 * show license reloads the licence information, ignoring errors, and prints the licence table.
	 * Any token after license is rejected. plainOutput chooses between getOutput(0) and getResult
	 * of the same table.
	 */
	private int showLicense(RaidCmd raidcmd, String[] arrayParms, boolean plainOutput) {			
		
		if (arrayParms.length > 1) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
					new String[] {"" + arrayParms[1]});
		}
		
		Device dev = (Device) raidcmd.m_device;
		try {
    		dev.initAllLicenseInfo(); 
    	}catch(Exception e){
    	}
		
    	if(plainOutput)    	
    		raidcmd.println(SHOW.getLicenseOutput(raidcmd, raidcmd.m_device, true).getOutput(0));
    	else
    		raidcmd.println(SHOW.getLicenseOutput(raidcmd, raidcmd.m_device, true).getResult());
		
		return 0;

	}
	
	
	/**
	 * show si lists every snapshot image of every VV on standard output. It uses the same
	 * getCodeOfCanDoOp(2) gate as the delete commands, so one mapped image or a rollback in
	 * progress makes the whole listing return an error result instead.
	 */
	private int showSnapshotAll(RaidCmd raidcmd, String[] arrayParms) {

		Device device = (Device) raidcmd.m_device;
		try{
			device.initAllSASAndBASAndBAT();
		}catch (Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}
		
		ArrayList<BAT> batList = new ArrayList<BAT>();
		for (BAT vvol : (ArrayList<BAT>) device.dataManager.getEIObjects(35)) {
			batList.addAll(vvol.getBelongVirtualSnapshot());
		}		
		
		for (BAT VirtualSnapshot : batList) {
			int code = 1;
			code = VirtualSnapshot.getCodeOfCanDoOp(2);
			if (code != 1) {
				switch (code) {
				case 2:
					return RaidToolLib.Fail(raidcmd, "command_image_has_mapped", null);
				case 6:
					return RaidToolLib.invalidStatus(raidcmd, "command_rollback_is_in_progress", null);
				default:
					return RaidToolLib.Fail(raidcmd);
				}
			}
		}
		
		for( BAT VirtualSnapshot : batList ) {
			System.out.println( VirtualSnapshot );
		} 		
		return RaidToolLib.Successful(raidcmd);

	}
	
	
	/**
	 * delete si nonact [-y] works like delete si all and has the same pre-check over all images.
	 * It deletes only images that are not active and whose getActActualTime is zero or less.
	 */
	private int deleteSnapShotNonActivate(RaidCmd raidcmd, String[] arrayParms) {


		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
					new String[] {"" + arrayParms[3]});
		}

		Device device = (Device) raidcmd.m_device;
		try{
			device.initAllSASAndBASAndBAT();
		}catch (Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}

		long batid = -1;
		boolean noPrompt = true;
		if (arrayParms.length == 3) {
			if (arrayParms[2].equalsIgnoreCase("-y"))
				noPrompt = true;
			else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
						new String[] {"" + arrayParms[2]});
		}

		if (!noPrompt) {
			ArrayList<BAT> tmp = new ArrayList<BAT>();
			ArrayList<Device> devices = new ArrayList<Device>();
			devices.add(device);
			raidcmd.println(SHOW.getSIOutput(raidcmd, devices, tmp, false).getOutput());
			
			PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to delete this si? (y or n)");
			if (!prompt.DoAsk("y", "n")) {
				return RaidToolLib.userAbort(raidcmd);
			}
		}
		
			
		ArrayList<BAT> batList = new ArrayList<BAT>();
		for (BAT vvol : (ArrayList<BAT>) device.dataManager.getEIObjects(35)) {
			batList.addAll(vvol.getBelongVirtualSnapshot());
		}		
		for (BAT VirtualSnapshot : batList) {
			int code = 1;
			String retMsg = null;
			code = VirtualSnapshot.getCodeOfCanDoOp(2);

			if (code != 1) {
				switch (code) {

				case 2:
					return RaidToolLib.Fail(raidcmd, "command_image_has_mapped", null);
				case 6:
					return RaidToolLib.invalidStatus(raidcmd, "command_rollback_is_in_progress", null);
				default:
					return RaidToolLib.Fail(raidcmd);
				}

			}
		}
		
		for (BAT VirtualSnapshot : batList) {
			// only snapshots that were never activated
			if(!VirtualSnapshot.isActive() && VirtualSnapshot.getActActualTime()<=0){
			System.out.println(VirtualSnapshot);
			try{
				boolean reTry = false;
				do{
					reTry = false;
					try{
						VirtualSnapshot.delMe();
					}catch(EIException ei){
						if(ei.status == 1){
							reTry = true;
							Thread.sleep(1500);
						}
						else{
							reTry = false;
							return RaidToolLib.EIException(raidcmd);
						}
					}
				}while(reTry);
				
				do {
					try {
						Thread.sleep(1500);
						VirtualSnapshot.device.refreshEIObjectData(VirtualSnapshot);
					} catch (Exception e) {
						break;
					}
				} while (!VirtualSnapshot.isDeleteComplete());
			  }catch (Exception e) {
				return RaidToolLib.Fail(raidcmd);
			  }
			}
		}
		
		return RaidToolLib.Successful(raidcmd);
	}
	
	
	/**
	 * delete si part <VV id in hex> [reserve] keeps the newest reserve valid active images of one
	 * VV (default 30) and deletes the older ones. For example, with 35 valid active images and the
	 * default reserve, the images are sorted by activation time and the first 5 are deleted. If
	 * the VV has no more images than the reserve, an invalid-status result is returned. An id that
	 * is not a VV gives the no-such-partition result.
	 */
	private int deleteSnapShotInPartition(RaidCmd raidcmd, String[] arrayParms, String password) {

		if (arrayParms.length < 3) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if (arrayParms.length > 4) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
					new String[] {"" + arrayParms[3]});
		}

		Device device = (Device) raidcmd.m_device;
		try{
			device.initAllSASAndBASAndBAT();
			device.initAllHostLuns();
		}catch (Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}

		long batid = -1;
		try {
			batid = Long.parseLong(arrayParms[2], 16);
		} catch (Exception e) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
					new String[] {"" + arrayParms[2]});
		}

		boolean isPrompt = false;

		BAT bat = (BAT) device.getBATObject(batid);

		if(bat!=null && bat.isVirtualVolume()){

			int reserveSI = 30;

			if (arrayParms.length == 4) {
				try {
					reserveSI = Integer.parseInt(arrayParms[3]);
				} catch (NumberFormatException nfe) {
					return RaidToolLib.invalidParamter(raidcmd, "command_reserved_number_is_not_valid",
							new String[]{"" + arrayParms[3]});
				}
			}

			ArrayList<BAT> batList = new ArrayList<BAT>();
			ArrayList<BAT> siList = bat.getBelongVirtualSnapshot();
			for (BAT tmpBAT : siList) {
				// Only images whose isValidActive is true take part in the counting, sorting and
				// deleting.
				if (tmpBAT.isValidActive()) {
					batList.add(tmpBAT);
				}
			}

			// oldest activation first
			Collections.sort(batList, new Comparator<BAT>() {
				@Override
				public int compare(BAT o1, BAT o2) {
					// Long.compare orders the activation times without the overflow that
					// subtracting them could cause.
					return Long.compare(o1.getActActualTime(), o2.getActActualTime());
				}
			});



			if (batList.size() <= reserveSI)
				return RaidToolLib.invalidStatus(raidcmd, "command_reserve_number_must_smaller_than_current_number_of_si",
						new String[]{String.valueOf(reserveSI),arrayParms[2]});

			// deleteSI is the number of oldest images to remove; for example 35 - 30 = 5.
			int deleteSI = (batList.size()- reserveSI);

			// The mapped and rollback checks cover every collected image, including those that
			// would be kept, so a mapped newer image also blocks the deletion.
			for (BAT si : batList) {
				int code = 1;
				code = si.getCodeOfCanDoOp(2);
				if (code != 1) {
					switch (code) {
					case 2:
						return RaidToolLib.invalidStatus(raidcmd, "command_snapshot_image_has_mapped_to_host", new String[] {"" + arrayParms[2]});
					case 6:
						return RaidToolLib.invalidStatus(raidcmd, "command_rollback_is_in_progress", null);
					default:
						return RaidToolLib.Fail(raidcmd);
					}
				}
			}

			if (isPrompt) {
				ArrayList<BAT> tmp = new ArrayList<BAT>();
				tmp.add(bat);
				ArrayList<Device> devices = new ArrayList<Device>();
				devices.add(device);
				raidcmd.println(SHOW.getSIOutput(raidcmd, devices, tmp, false).getOutput());

				PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to delete this SI? (y or n)");
				if (!prompt.DoAsk("y", "n")) {
					return RaidToolLib.userAbort(raidcmd);
				}
			}



			// j counts images from the oldest, and the loop stops once deleteSI of them have been
			// handled.
			int j=0;
			for (BAT VirtualSnapshot : batList) {
				j++;
				if(j>deleteSI)
					break;

				try{
					boolean reTry = false;
					do{
						reTry = false;
						try{
							VirtualSnapshot.delMe();
						}catch(EIException ei){
							if(ei.status == 1){
								reTry = true;
								Thread.sleep(1500);
							}
							else{
								reTry = false;
								return RaidToolLib.EIException(raidcmd);
							}
						} catch (AgentException ae) {
							// status 360: take the lock by force and try again
							if(ae.status == 360){

								// The password handed in by execute is reused, so the relock uses
								// the same credentials as the original lock. A relock failure
								// prints and returns code 13, as execute does.
								try {
									device.forceLock(password, 0);
								} catch (AgentException e1) {
									stdOP.setValues("", 1, 13, "", null, null, null);
									raidcmd.println(stdOP.getOutput());
									return 13;
								}

								reTry = true;
								Thread.sleep(500);
							}
							else{
								reTry = false;
								return RaidToolLib.Fail(raidcmd, "command_agent_exception", new String[] {""+ ae.status});
							}
						}

					}while(reTry);


					do {
						try {
							Thread.sleep(1500);
							VirtualSnapshot.device.refreshEIObjectData(VirtualSnapshot);
						} catch (Exception e) {
							break;
						}
					} while (!VirtualSnapshot.isDeleteComplete());

				} catch (Exception e) {
					return RaidToolLib.Fail(raidcmd);
				}

			}

		}else{
			return RaidToolLib.notExist(raidcmd, "command_no_such_partition_id",
					new String[] { arrayParms[2] });		
		}

		return RaidToolLib.Successful(raidcmd);
	}
	
	
	/**
	 * show bat loads SAS/BAS/BAT data, printing any load exception, and prints the type-23 objects
	 * through SHOW.getVVOutput with their count in the header message.
	 */
	private int showBAT(RaidCmd raidcmd, String[] arrayParms){
		
		Device dev = (Device) raidcmd.m_device;
	    try {
	      dev.initAllSASAndBASAndBAT();    
	    } catch (AgentException e) {
	      e.printStackTrace();
	    } catch (EIException e) {
	      e.printStackTrace();
	    }
	    ArrayList<BAS> bats = dev.dataManager.getEIObjects(23);
	    boolean showList = false;
	    raidcmd.println(SHOW.getVVOutput(raidcmd, bats, showList).getOutput(0,
	        "command_show_BAT_shown", new String[] { "" + bats.size() }));
	    
	    return 0;
				
	}
			
	/**
	 * show bas loads data the same way as show bat, then prints the type-22 objects through
	 * getBASOutput with their count.
	 */
	private int showBAS(RaidCmd raidcmd, String[] arrayParms){
		
		Device dev = (Device) raidcmd.m_device;
	    try {
	      dev.initAllSASAndBASAndBAT();      
	    } catch (AgentException e) {
	      e.printStackTrace();
	    } catch (EIException e) {
	      e.printStackTrace();
	    }
	    
	    ArrayList<BAS> bass = dev.dataManager.getEIObjects(22);
	    boolean showList = false;
	    raidcmd.println(getBASOutput(raidcmd, bass, showList).getOutput(0,
	        "command_show_BAS_shown", new String[] { "" + bass.size() }));
		
		return 0;
					
	}

	/**
	 * show sas prints one row per type-20 object: its SAS id and the id of the VV it was created
	 * by, or an empty cell when getOwnVVOfSASCreatedByVV returns null. With no objects, valueList
	 * stays null and only the headers are passed.
	 */
	private int showSAS(RaidCmd raidcmd, String[] arrayParms) {

		Device device = (Device) raidcmd.m_device;
		try {
			device.initAllSASAndBASAndBAT();
		} catch (Exception e) {
		}
		ArrayList<SAS> sass = device.dataManager.getEIObjects(20);
		ArrayList<String> itemList = new ArrayList<String>();
		ArrayList valueList[] = null;

		int count = sass.size();
		itemList.add("SAS UID");
		itemList.add("VV");

		if (count > 0) {
			valueList = new ArrayList[count];
			for (int i = 0; i < count; i++) {
				BAT vv = null;
				SAS sas = sass.get(i);
				valueList[i] = new ArrayList<String>();
				valueList[i].add(sas.getSASIdString());
				
				vv = sas.getOwnVVOfSASCreatedByVV();
				valueList[i].add(vv == null ? "" : vv.getBATIdString());
			}
		}
		stdOP.setValues("", 1, 0, "", null, itemList, valueList);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}
		
	/**
	 * show sms loads SMS/SMP data, printing load exceptions, and prints the type-31 objects
	 * through getSMSOutput.
	 */
	private int showSMS(RaidCmd raidcmd, String[] arrayParms){
		
		Device dev = (Device) raidcmd.m_device;
	    try {
	      dev.initAllSMSAndSMP();
	    } catch (AgentException e) {
	      e.printStackTrace();
	    } catch (EIException e) {
	      e.printStackTrace();
	    }
	    ArrayList<SMS> smss = dev.dataManager.getEIObjects(31);
	    boolean showList = false;
	    raidcmd.println(getSMSOutput(raidcmd, smss, showList).getOutput(0,
	        "command_show_SMS_shown", new String[] { "" + smss.size() }));
		
		return 0;
		
	}
	
	/**
	 * show hlun prints dev.hLunList to standard output, one line per inner list, each value
	 * right-aligned in three characters and followed by a space. Nothing is reloaded first, so it
	 * shows whatever the device object already holds.
	 */
	private int showHLun(RaidCmd raidcmd, String[] arrayParms){
		
		Device dev = (Device) raidcmd.m_device;
		for (ArrayList<Integer> lunIds : dev.hLunList ) {			
			for (Integer lunId : lunIds) {				
				System.out.print(String.format("%3d ", lunId));
			}
			System.out.println();
		}
		return 0;
	}
		
	/**
	 * Builds the SMS table into the shared stdOP and returns it. With showList, each row has a
	 * single placeholder column and cell. Otherwise there are seven columns, ids in upper-case hex
	 * and the size in decimal. If reading a row throws, the row keeps the cells added so far and
	 * empty strings are appended.
	 */
	private StdOutput getSMSOutput(RaidCmd raidcmd, ArrayList<SMS> smss, boolean showList) {
	    ArrayList<String> itemList = new ArrayList<String>();
	    ArrayList valueList[];
	    int cnt = 0, itemLength;
	    valueList = new ArrayList[smss.size()];
	    SMS sms = null;
		itemLength = 0;
	    if (showList) {
	      itemList.add("Not avalable");
	    } else {
	      itemList.add("SMS-ID");
	      itemList.add("Aff-Logi-Media-ID");
	      itemList.add("SAS-UID");
	      itemList.add("LD-LV-ID");
	      itemList.add("Part-Index");
	      itemList.add("Part-Tag");
	      itemList.add("Size");
	      itemLength= 5;
	    }
	    for (int i = 0; i < smss.size(); i++) {

	      sms = (SMS) smss.get(i);
	      try {
	        valueList[i] = new ArrayList<String>();
	        if (showList) {
	          valueList[i].add(":)");
	        } else {
	          valueList[i].add(Long.toHexString(sms.getSMSUid()).toUpperCase());
	          valueList[i].add(sms.getAffLogicalMediaIdString());
	          valueList[i].add(Long.toHexString(sms.getSASUid()).toUpperCase());
	          valueList[i].add(Integer.toHexString(sms.getLdLvId()).toUpperCase());
	          valueList[i].add(Integer.toHexString(sms.getPartitionIndex()).toUpperCase());
	          valueList[i].add(Integer.toHexString(sms.getPartitionTag()).toUpperCase());
	          valueList[i].add(Long.toString(sms.getSize()));
	        }
	      } catch (Exception e) {
	        for (int j = 0; j < (itemLength - valueList[i].size()); j++) {
	          valueList[i].add("");
	        }
	      }
	    }

	    // Present type 1 is used for the placeholder list and 2 for the detailed table. The caller
	    // prints the result with a count message.
	    if (showList) {
	      stdOP.setValues("", 1, -1, "", null, itemList,
	          valueList);
	    } else {
	      stdOP.setValues("", 2, -1, "", null, itemList,
	          valueList);
	    }
	    return stdOP;
	  }

	/**
	 * Get the information of BAS for execute result  
	 *
	 * @param cmd
	 * 			The handler of command line
	 * @param bass
	 * 			ArrayList<BAS>, the list of basInfo
	 * @param showList
	 * 			true for the placeholder list layout, false for the detailed BAS columns
	 * @return the StdOutput of BAS list
	 */
	private StdOutput getBASOutput(RaidCmd cmd, ArrayList<BAS> bass, boolean showList)
	{
		// Rows are built the same way as in getSMSOutput: hex BAS uid, affected media id, SAS id,
		// the create-SAS attribute, the active BAT count and the size. A row that throws part way
		// through is padded with empty strings.
		ArrayList<String> itemList = new ArrayList<String>();
		ArrayList<String>[] valueList = null;
		int cnt = 0;
		valueList = new ArrayList[bass.size()];
		BAS bas = null;

		int itemLength = 0; 
		if(showList)
			itemList.add("Not avalable");
		else
		{
			itemList.add("BAS-UID");
			itemList.add("AffMedId");
			itemList.add("SAS-UID");
			itemList.add("CreateSASAttr");
			itemList.add("ActBatCount");
			itemList.add("Size");
			itemLength = 6;
		}	
		
		for(int i=0; i<bass.size(); i++)
		{
			bas = bass.get(i);
			try
			{
				valueList[i] = new ArrayList<String>();
				if(showList)
					valueList[i].add(":)");
				else
				{
					valueList[i].add(Long.toHexString(bas.getBASUid()).toUpperCase());
					valueList[i].add(bas.getAffLogicalMediaIdString());
					valueList[i].add(bas.getSASIdString());
					valueList[i].add(bas.getVVForCreateSASAttribute());
					valueList[i].add(Integer.toString(bas.getActivedBATCount()));
					valueList[i].add(Long.toString(bas.getSize()));
				}
			}
			catch(Exception e)
			{
				for(int j=0; j<itemLength-valueList[i].size(); j++)
				{
					valueList[i].add("");
				}
			}
		}

		if(showList)
			stdOP.setValues("", 1, -1, "", null, itemList, valueList);
		else
			stdOP.setValues("", 2, -1, "", null, itemList, valueList);

		return stdOP;
	}

	/**
	 * Set or clear (-d) the remote assignment of a logical drive or partition
	 *
	 * @param cmd
	 * 			The handler of command line
	 * @param arrayParms
	 * 			The command parameters
	 * @return the result code of the command
	 */
	private int setRemote(RaidCmd cmd, String[] arrayParms)
	{	
		// Since execute drops set, the tokens are [remote, ld|part, <index or hex id>, -d |
		// <controller id in hex>, [ip=...]]. A -y anywhere turns off the confirmation prompts.
		// Four or five tokens are required.
		if(arrayParms.length > 5)
		{
			return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param", new String[]{""+arrayParms[5]});
		}
		if(arrayParms.length<4)
		{
			return RaidToolLib.noRequiredParamter(cmd);
		}

		Device dev = cmd.m_device;
		// Media extent ids are loaded, ignoring errors. The lists below come from dataManager by
		// type: 12 for logical drives, 43 for extended host infos and 42 for media extent ids.
		try{dev.initAllMediaExtentId();}catch(Exception e){}
		ArrayList<Object> lds = dev.dataManager.getEIObjects(12);
		dev.dataManager.getEIObjects(23);
		dev.dataManager.getEIObjects(22);
		ArrayList<Object> hostInfos = dev.dataManager.getEIObjects(43);
		LogicalDrive ld = null;
		BAT vv = null;
		boolean isPrompt = true;
		boolean isLD = true;
		for(String s : arrayParms) if(s.equalsIgnoreCase("-y")) isPrompt = false;

		if(arrayParms[1].equalsIgnoreCase("ld") || arrayParms[1].equalsIgnoreCase("logical-drive"))
			isLD = true;
		else if(arrayParms[1].equalsIgnoreCase("part") || arrayParms[1].equalsIgnoreCase("partition"))
			isLD = false;
		else
			return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param", new String[]{""+arrayParms[1]});

		int ldIdx = 0;
		long vvID = 0;
		try
		{
			// A logical drive is chosen by its decimal list index and a partition by its hex VV
			// id. For example, set remote part 3F2A 1 targets VV 0x3F2A.
			if(isLD) ldIdx = Integer.parseInt(arrayParms[2]);
			else vvID = Long.parseLong(arrayParms[2], 16);
		}
		catch(NumberFormatException nfe)
		{
			return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param", new String[]{""+arrayParms[2]});
		}

		
		if(isLD)
		{
			if(ldIdx<0 || lds.size() <= ldIdx)
				return RaidToolLib.notExist(cmd, "command_ld_index_not_exist", new String[]{""+ldIdx});
			else
				ld = (LogicalDrive)lds.get(ldIdx);
		}
		else
		{
			vv = dev.getVirtualVolObject(vvID);
			if(vv==null)
			{
				// A partition that is no longer present locally but is still assigned remotely has
				// its host info cleared through the first media extent id whose volume id matches,
				// ignoring errors. The not-found result is still returned.
				if(dev.isVVAssignedRemote(vvID))
				{
					ArrayList<Object> meIds = dev.dataManager.getEIObjects(42);
					MediaExtentId mediaID = null;
					for(int i=0; i<meIds.size(); i++)
					{
						MediaExtentId meId = (MediaExtentId)meIds.get(i);
						if(meId.getMediaExtentVolumeId() == vvID)
						{
							mediaID = meId;
							break;
						}
					}
					try
					{dev.unSetMediaExtendedHostInfo(mediaID.source);}
					catch(Exception e){}
				}
				return RaidToolLib.notExist(cmd, "command_create_part_not_found", new String[]{""+Long.toHexString(vvID).toUpperCase()});
			}

		}
		int ldid = -1;
		// ldid is the drive id for a logical drive, or the LD/LV id that the VV lives on.
		ldid = (isLD)?ld.getLogicalDriveID():vv.getLdLvId();

		MediaExtentId mediaID = null;
		// On devices with media-extent access, the extent for the VV id is looked up. A partition
		// without one returns the Fail result before anything changes.
		if(dev.supportMediaExtentAccess)
		{
			ArrayList<Object> meIds = dev.dataManager.getEIObjects(42);
			for(MediaExtentId meId:(ArrayList<MediaExtentId>)(Object)meIds)
			{
				if(meId.getMediaExtentVolumeId() == vvID)
				{
					mediaID = meId;
					break;
				}
			}
		}
		if(!isLD && mediaID == null)
		{
			return RaidToolLib.Fail(cmd);
		}

		// set remote assignment
		boolean exist = false;
		// -d clears an existing assignment. For a logical drive, a host info with the same LD/LV
		// id must exist, and the command is refused if any device in the pool has a SAS media
		// extent on that drive. It then asks for confirmation unless -y was given, and unassigns
		// the drive.
		if(arrayParms.length >= 4 && arrayParms[3].equalsIgnoreCase("-d"))
		{
			try
			{


				if(isLD)
				{
					for(ExtendedHostInfo extHostInfo : (ArrayList<ExtendedHostInfo>)(Object)hostInfos)
					{
						if(extHostInfo.getLdLvId() == ldid)
						{
							exist = true;
							break;
						}
					}
					if(!exist)
						return RaidToolLib.notExist(cmd, "command_no_remote_assignment_for_ld", new String[]{""+Integer.toHexString(ldid).toUpperCase()});
					for(int i=0; i<RaidToolLib.getDevicePool().size(); i++)
					{
						Device dev2 = RaidToolLib.getDeviceByIdx(i);
						if(dev2.getSASMeObjectByLDID(ldid) != null)
							return RaidToolLib.invalidStatus(cmd, "command_remote_disk_used_by_lv", null);
					}
					if(isPrompt)
					{
						PromptMessage prompt = new PromptMessage(cmd, "Are you sure to clear the remote disk assignment? (y or n)");
						if(!prompt.DoAsk("y", "n"))
							return RaidToolLib.userAbort(cmd);
					}
					dev.setUnassignLDFromController(ldid);
				}
				else
				{
					// For a partition, a host info for the VV id must exist. When the VV's
					// create-SAS BAT has its own media extent, the source subsystem named by the
					// host info is asked about its SMS and SMP objects, so the user can be warned
					// about volume copies or replication pairs before unassigning. Every warning
					// is a y/n prompt and is skipped with -y.
					for(ExtendedHostInfo extHostInfo : (ArrayList<ExtendedHostInfo>)(Object)hostInfos)
					{
						if(extHostInfo.getMediaExtentVolumeId() == vvID)
						{
							exist = true;
							break;
						}
					}

					if(!exist)
						return RaidToolLib.notExist(cmd, "command_no_remote_assignment_for_partition", new String[]{""+Long.toHexString(vvID).toUpperCase()});
					long vvIDforCreateSAS = 0;
					MediaExtentId mediaIDforCreateSAS = null;
					if(vv.getBelongBATForCreateSAS()!=null)
						vvIDforCreateSAS = vv.getBelongBATForCreateSAS().getBATUid();
					ArrayList<Object> meIds = dev.dataManager.getEIObjects(42);
					for(MediaExtentId meId:(ArrayList<MediaExtentId>)(Object)meIds)
					{
						if(meId.getMediaExtentVolumeId() == vvIDforCreateSAS)
						{
							mediaIDforCreateSAS = meId;
							break;
						}
					}

					if(mediaIDforCreateSAS != null)
					{
						for(ExtendedHostInfo extHostInfo : (ArrayList<ExtendedHostInfo>)(Object)hostInfos)
						{
							if(extHostInfo.getMediaExtentVolumeId() == vvID)
							{
								Device srcSMPDevice = RaidToolLib.getDeviceByUID(extHostInfo.getHI_subsystemUid());
								if(srcSMPDevice != null)
								{
									try{
										srcSMPDevice.initAllSMSAndSMP();
										
										SMS sms = srcSMPDevice.getSMSByBATUid(vvID);
										if(sms == null)
										{
											if(isPrompt)
											{
												PromptMessage prompt = new PromptMessage(cmd, "Might be a target of replication job, still want to un-assign? (y or n)");
												if(!prompt.DoAsk("y", "n"))
													return RaidToolLib.userAbort(cmd);
											}
										}
										else
										{
											// SMPs whose destination is this VV are checked one by
											// one. Volume-copy pairs trigger a warning until
											// syncComplete, and other pairs until isVolSplit.
											ArrayList<SMP> smps = srcSMPDevice.getSMPsByDstBATUid(vvID);
											if(smps.size()>0)
											{
												int y= smps.size();
												for(int x=0; x<y; x++)
												{
													SMP smp = smps.get(x);
													if(smp.isVolumeCopy() || smp.getVirtualPairAttribute().startsWith("VolCopy"))
													{
														if(!smp.syncComplete())
														if(isPrompt)
														{
															PromptMessage prompt = new PromptMessage(cmd, "Related Volume-Copy not completed yet, still want to un-assign? (y or n)");
															if(!prompt.DoAsk("y", "n"))
																return RaidToolLib.userAbort(cmd);
														}
													}
													else
													{
														if(!smp.isVolSplit())
														if(isPrompt)
														{
															PromptMessage prompt = new PromptMessage(cmd, "Related replication-job not split yet, still want to un-assign? (y or n)");
															if(!prompt.DoAsk("y", "n"))
																return RaidToolLib.userAbort(cmd);
														}
													}
												}
											}
											else
											if(isPrompt)
											{
												PromptMessage prompt = new PromptMessage(cmd, "Might be a target of replication job, still want to un-assign? (y or n)");
												if(!prompt.DoAsk("y", "n"))
													return RaidToolLib.userAbort(cmd);
											}
										}
									}catch(Exception e)
									{
										if(isPrompt)
										{
											PromptMessage prompt = new PromptMessage(cmd, "Might be a target of replication job, still want to un-assign? (y or n)");
											if(!prompt.DoAsk("y", "n"))
												return RaidToolLib.userAbort(cmd);
										}
									}
									
								}
								else
								{
									if(isPrompt)
									{
										PromptMessage prompt = new PromptMessage(cmd, "Remote device unreachable, might be a target of replication job, still want to un-assign? (y or n)");
										if(!prompt.DoAsk("y", "n"))
											return RaidToolLib.userAbort(cmd);
									}
								}
								break;
							}
						}
					}
					else
					{
						if(isPrompt)
						{
							PromptMessage prompt = new PromptMessage(cmd, "Are you sure to clear the remote disk assignment? (y or n)");
							if(!prompt.DoAsk("y", "n"))
								return RaidToolLib.userAbort(cmd);
						}
					}
	
					// Both the VV and its create-SAS BAT have their host info cleared, each only
					// if it is still assigned remotely.
					if(dev.isVVAssignedRemote(vvID))
						dev.unSetMediaExtendedHostInfo(mediaID.source);
					if(mediaIDforCreateSAS != null && dev.isVVAssignedRemote(vvIDforCreateSAS))
						dev.unSetMediaExtendedHostInfo(mediaIDforCreateSAS.source);
					
					// The command then waits two minutes before reporting success; an interrupt
					// ends the wait early.
					try{Thread.sleep(120000);}catch(InterruptedException e){}
				}
			}
			catch(Exception e)
			{
				return RaidToolLib.Fail(cmd);
			}
		}
		else
		{
			// Without -d a new assignment is made. It is refused if an assignment already exists
			// for the drive or partition.
			if(isLD)
			{
				for(ExtendedHostInfo extHostInfo : (ArrayList<ExtendedHostInfo>)(Object)hostInfos)
				{
					if(extHostInfo.getLdLvId() == ldid)
					{
						exist = true;
						break;
					}
				}
				if(exist)
					return RaidToolLib.invalidStatus(cmd, "command_remote_assignment_already_exist_for_ld", new String[]{""+Integer.toHexString(ldid).toUpperCase()});
			}
			else
			{
				for(ExtendedHostInfo extHostInfo : (ArrayList<ExtendedHostInfo>)(Object)hostInfos)
				{
					if(extHostInfo.getMediaExtentVolumeId() == vvID)
					{
						exist = true;
						break;
					}
				}
				if(exist)
					return RaidToolLib.invalidStatus(cmd, "command_remote_assignment_already_exist_for_partition", new String[]{""+Long.toHexString(vvID).toUpperCase()});
			}

			int controllerID = 0;
			try
			{
				// The fourth token is the controller id in hex, so 1A becomes 26.
				controllerID = (int)Long.parseLong(arrayParms[3], 16);
			}
			catch(NumberFormatException nfe)
			{
				return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param", new String[]{""+arrayParms[3]});
			}
	
			try
			{
				// iSCSI models need a fifth ip= token, and other models refuse one.
				if(!dev.isISCSI() && arrayParms.length == 5)
					return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param", new String[]{""+arrayParms[4]});

				if(dev.isISCSI() && arrayParms.length == 4)
					return RaidToolLib.invalidConfig(cmd, "command_require_ip_address_of_target_device_for_iscsi_model", null);
	
				ArrayList<Long> vvIDs = new ArrayList<Long>();
				vvIDs.add(vvID);
	
				// The VV's create-SAS BAT is assigned together with it when it exists. Any
				// exception here, such as a missing VV, just leaves the list holding the VV id
				// alone.
				try{vvIDs.add(dev.getVirtualVolObject(vvID).getBelongBATForCreateSAS().getBATUid());}catch(Exception e){};
	
				if(arrayParms.length == 5)
				{
					if(arrayParms[4].startsWith("ip="))
					{
						// ip= holds a comma-separated list. Each entry is checked with isIPValid
						// before the assignment, and one bad entry rejects the whole token.
						String []ips = arrayParms[4].substring(3).split(",");
						for(int i=0; i<ips.length; i++)
						{
							if(!RaidToolLib.isIPValid(ips[i], false))
								return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param", new String[]{""+arrayParms[4]});
						}
						if(isLD)
							dev.setAssignLDToController(ldid, ips, controllerID, true);
						else
							dev.setAssignVVToController(vvIDs, ips, controllerID);
					}
					else
						return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param", new String[]{""+arrayParms[4]});;
				}
				else
				{
					if(isLD)
						dev.setAssignLDToController(ldid, "", controllerID, false);
					else
						dev.setAssignVVToController(vvIDs, "", controllerID);
				}
			}
			catch(Exception e)
			{
				return RaidToolLib.Fail(cmd);
			}
		}
		return RaidToolLib.Successful(cmd);
	}



	/**
	 * create vvtest <pool id in hex | #index> <name> [size=] [min=] [desc=] [init=] [count=]
	 * builds count VVs step by step, printing how long each stage took. Each turn creates a BAS on
	 * the pool, waits for it, and creates and activates a VV BAT. It then creates a second BAS for
	 * that VV's snapshots, with a prune-only schedule when scheduling is supported, a snapshot
	 * BAT, the minimum reserve, the name and the comment. Any exception ends the run with the Fail
	 * or EIException result; VVs finished in earlier turns remain.
	 */
	private int createVirtualVolume_TEST_ONLY(RaidCmd raidcmd, String[] arrayParms){
		if(arrayParms.length < 3){
			return RaidToolLib.noRequiredParamter(raidcmd);
		}

		//check pool id
		long poolID = 0;
		int poolIdx = -1;
		String name = "";
		String strid = arrayParms[1];
		//check pooid format
		try{
			// A leading # means a zero-based index into the type-33 list instead of a hex id; #0
			// picks the first entry.
			if(strid.startsWith("#")){
				poolIdx = Integer.parseInt(strid.substring(1));
				//this is index , no need to check ID later.
			}
			else{
				poolID = Long.parseLong(strid, 16);
			}
		}
		catch(NumberFormatException nfe){
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]+""});
		}
		name = arrayParms[2];


		//set parms
		int count = 1;
		Device dev = raidcmd.m_device;
		long size = 100;
		long min = 0;
		boolean initilize = false;
		String description = "";


		//check parameter
		for(int i=3;i<arrayParms.length;i++){
			String cmd = arrayParms[i];
			//check size
			if(cmd.startsWith("size=")){
				//check format
				try{
					// Sizes are in MB. An m or mb suffix is taken as it is, and g or gb is
					// multiplied by 1024, so size=2g gives 2048 and size=500mb gives 500; a bare
					// number is MB too. The mb and gb tests come before m and g so the two-letter
					// suffix is removed whole. min= follows the same rules.
					if( cmd.toLowerCase().endsWith("mb") )
						size = Long.parseLong( cmd.substring("size=".length(), cmd.length()-2) );
					else if( cmd.toLowerCase().endsWith("m") )
						size = Long.parseLong( cmd.substring("size=".length(), cmd.length()-1) );
					else if( cmd.toLowerCase().endsWith("gb") )
						size = Long.parseLong( cmd.substring("size=".length(), cmd.length()-2) ) *1024;
					else if( cmd.toLowerCase().endsWith("g") )
						size = Long.parseLong( cmd.substring("size=".length(), cmd.length()-1) ) *1024;
					else
						size = Long.parseLong(cmd.substring("size=".length()));
				}
				catch(Exception e){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
				//we don't need to check the poss value.
			}
			else if(cmd.startsWith("min=")){
				//check format
				try{
					if( cmd.toLowerCase().endsWith("mb") )
						min = Long.parseLong( cmd.substring("min=".length(), cmd.length()-2) );
					else if( cmd.toLowerCase().endsWith("m") )
						min = Long.parseLong( cmd.substring("min=".length(), cmd.length()-1) );
					else if( cmd.toLowerCase().endsWith("gb") )
						min = Long.parseLong( cmd.substring("min=".length(), cmd.length()-2) )*1024;
					else if( cmd.toLowerCase().endsWith("g") )
						min = Long.parseLong( cmd.substring("min=".length(), cmd.length()-1) ) *1024;
					else
						min = Long.parseLong(cmd.substring("min=".length()));
				}
				catch(Exception e){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
				//we don't need to check the poss value.
			}
			else if ( cmd.startsWith("desc=") ){
				description = cmd.substring( "desc=".length() );
			}
			else if(cmd.toLowerCase().startsWith( "init=")){
				//check format
				if( cmd.equalsIgnoreCase("init=enable" ) )
					initilize = true;
				else if (cmd.equalsIgnoreCase("init=disable"))
					initilize = false;
				else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
			}
			else if(cmd.startsWith("count=")){
				//check format
				try{
					count = Integer.parseInt(cmd.substring("count=".length()));
				}
				catch(Exception e){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
			}
			else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
		}

		try {
			dev.initAllLogicalDrives();
			dev.initAllSASs();
		} catch (Exception e) {
		}

		try {
			for(int turn = 0;turn < count;turn ++){

				if(count > 1){
					Calendar rightNow = java.util.Calendar.getInstance();
					String msg = "==================== VV "+(turn+1)+"/"+count+" ====================";
					System.out.println(String.format("[%02d:%02d:%02d] ",rightNow.get(Calendar.HOUR_OF_DAY),rightNow.get(Calendar.MINUTE), rightNow.get(java.util.Calendar.SECOND)) + msg);
					RaidToolLib.printDbg(msg);
				}

				BAS bas = null;
				BAT vv = null;
				long sasID = 0;
				if(poolIdx >= 0){
					// With an index, the SAS uid of that type-33 entry is used. An index past the
					// end of the list throws and ends the run with the Fail result.
					SAS sas = (SAS) dev.dataManager.getEIObjects(33).get(poolIdx);
					if(sas == null)
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]+""});
					sasID = sas.getSASUid();
				}
				else{
					sasID = poolID;
				}



				long setActBATID = -1;
				int purgeId = 0;

				Calendar rightNow  = null;
				long cost = 0;

				//create BAS
				cost = Calendar.getInstance().getTimeInMillis();
				RaidToolLib.printDbg("Create BAS of VV");
				// The BAS state is polled every 250 ms until getCreateDeletState is no longer 0,
				// with no time limit. The VV, snapshot BAS and snapshot BAT below are polled the
				// same way.
				bas = dev.createAndGetBAS(sasID, 0, 0, 9, dev.getMaxBATPerBAS());

				RaidToolLib.printDbg("Polling BAS of VV");
				//polling
				while(bas.getCreateDeletState() == 0){
					Thread.sleep(250);
					dev.refreshEIObjectData(bas);
				}

				//set attribute
				try{
					RaidToolLib.printDbg("Set BAS attribute");
					bas.setAttribute( dataServiceCode.virtualObjAttribute[4],bas.getOwnSAS().getSASIdString() );
				}
				catch(Exception e){
				}

				cost = Calendar.getInstance().getTimeInMillis() - cost;
				System.out.println("bas: "+cost+" ms");
				RaidToolLib.printDbg(bas);

				//create VV
				RaidToolLib.printDbg("Create VV bat");
				cost = Calendar.getInstance().getTimeInMillis();
				vv = dev.createAndGetBAT(bas.getBASUid(), 0, size);
				RaidToolLib.printDbg("Polling VV bat");
				//polling
				while(vv.isCreateComplete() == false){
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					dev.refreshEIObjectData(vv);
				}

				try{
					dev.refreshEIObjectData(vv);
				}
				catch(Exception e){
					//ignore this exception
				}

				RaidToolLib.printDbg("Set BAS active");
				// setBASActive is called once the VV BAT reports complete; the id it returns is
				// kept in setActBATID.
				setActBATID = dev.setBASActive(bas.getSASUid(), bas.getBASUid(), 0, purgeId);


				RaidToolLib.printDbg("Set VV bat attribute");
				{
					String key1 = dataServiceCode.virtualObjAttribute[6];

					// The VV stores poolID in hex under attribute key 6 of virtualObjAttribute.
					vv.setAttribute(key1, Long.toHexString(poolID));
				}

				cost = Calendar.getInstance().getTimeInMillis() - cost;
				System.out.println("bat: "+cost+" ms");

				try{
					dev.refreshEIObjectData(vv);
				}
				catch(Exception e){}

				RaidToolLib.printDbg(vv);

				//create virtual snapshot
				cost = Calendar.getInstance().getTimeInMillis();

				//create BAS for snapshot
				BAS basForVSnapshot = null;
				long VVUid = vv.getBATUid();

					RaidToolLib.printDbg("Create BAS for snapshot");
				// The snapshot BAS is tied to the VV by passing the VV uid split into its low and
				// high 32-bit halves; for uid 0x0000000500000A01 these are 0xA01 and 0x5.
				basForVSnapshot = dev.createAndGetBAS( vv.getSASUid(),
															(int)(VVUid&0xFFFFFFFF),
															(int)((long)(VVUid>>32)),
															9,
															dev.getMaxBATPerBAS()
													);

					RaidToolLib.printDbg("Polling BAS for snapshot");
				//wait for complete
				while(basForVSnapshot.getCreateDeletState() == 0){
					Thread.sleep(250);
					dev.refreshEIObjectData(basForVSnapshot);
				}

				//set bas attribute
					RaidToolLib.printDbg("Set BAS attribute");
				basForVSnapshot.setAttribute( dataServiceCode.virtualObjAttribute[5],
											   vv.getBATIdString()
												);
				RaidToolLib.printDbg(basForVSnapshot);

				cost = Calendar.getInstance().getTimeInMillis() - cost;
				System.out.println("bas: "+cost+" ms");

				int purgeValue = 4233600;
				Boolean supportSnapshotScheduling;
					RaidToolLib.printDbg("Set purge policy");

					supportSnapshotScheduling = basForVSnapshot.device.isSnapshotSchedulingSupported();

					// When snapshot scheduling is supported, the schedule list is replaced by a
					// single prune-only entry built from purgeValue and written with
					// setBackupSchedule.
					if (supportSnapshotScheduling){
						BackupSchedule purgeOnly = null;

						purgeOnly = BackupSchedule.createEmpty();

						purgeOnly.setPruneOnly(purgeValue, 0);
						ArrayList<BackupSchedule> tmpList = new ArrayList<BackupSchedule>();
						tmpList.add(purgeOnly);
						basForVSnapshot.backups.clear();
						basForVSnapshot.backups.addAll(tmpList);
						basForVSnapshot.device.setBackupSchedule(basForVSnapshot);
				}

				//create virtual snapshot
					RaidToolLib.printDbg("Create snapshot bat");
				cost = Calendar.getInstance().getTimeInMillis();
				BAT virtualSnapshot = null;
				// Failures while creating the snapshot BAT are only logged; the VV still goes on
				// to its reserve, name and comment.
				try{
					virtualSnapshot = dev.createAndGetBAT( basForVSnapshot.getBASUid(), 0, 0);
						RaidToolLib.printDbg("Polling snapshot bat");
					while(virtualSnapshot.isCreateComplete() == false){
						try {
							Thread.sleep(250);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						dev.refreshEIObjectData(virtualSnapshot);
					}

					//set attribute for snapshot BAT
					RaidToolLib.printDbg("Set snapshot BAT attribute");
					virtualSnapshot.setAttribute(dataServiceCode.virtualObjAttribute[7],
												 virtualSnapshot.getBATIdString());

					cost = Calendar.getInstance().getTimeInMillis() - cost;
					System.out.println("bat: "+cost+" ms");
					RaidToolLib.printDbg(virtualSnapshot);

				}
				catch(Exception ex){
					RaidToolLib.printDbg("Virtual snapshot", ex);
				}

				cost = Calendar.getInstance().getTimeInMillis();

					RaidToolLib.printDbg("Set VV minimal reserve = "+min);
				//set minimal reserve
				bas.setMinVirtualVolumeSize(min, vv);

				//set vv name.
				String name_Time = "";
				//set vv name for multiple creating
				if( count > 1 ){
					// With several VVs, each name gets the turn number and the current time. For
					// example, name vv at turn 1 and 14:05:09 gives vv_1_14:05:09 with a trailing
					// space from the format; a single VV keeps the name unchanged.
					rightNow  = Calendar.getInstance();
					name_Time =  name+"_"+turn+
									   String.format("_%02d:%02d:%02d ",rightNow.get(Calendar.HOUR_OF_DAY),
											   	   rightNow.get(Calendar.MINUTE),
											   	   rightNow.get(java.util.Calendar.SECOND));

				}
				else{
					name_Time = name;
				}

					RaidToolLib.printDbg("Set VV Name = "+name_Time);
				vv.setName(name_Time);

				//set description
					RaidToolLib.printDbg("Set VV description = "+description);
				vv.setComment(description);

				cost = Calendar.getInstance().getTimeInMillis() - cost;
				System.out.println("set: "+cost+" ms");
			}
		} catch (EIException e) {
				RaidToolLib.printDbg("create vv", e);
			return RaidToolLib.EIException(raidcmd);
		} catch (Exception e) {
				RaidToolLib.printDbg("create vv", e);
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}

	/**
	 * create sms vv <VV id in hex> creates an SMS for a VV. The VV's create-SAS BAT must exist. If
	 * the VV has no SAS yet, one is created over that BAT with QuickFunc.createSCByVV, using the
	 * BAT's size. Each failure maps to its own Fail message: data load, missing VV, missing BAT,
	 * missing SAS, or SMS creation.
	 */
	private int createSMS(RaidCmd raidcmd, String[] arrayParms){
		/***************** check parameter number *******************/
		if(arrayParms.length < 3){
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		Device device = raidcmd.m_device;
		int type = -1;
		long id = 0;

		if(arrayParms[1].equalsIgnoreCase("vv")){
			type = 0;
			try{
				id = Long.parseLong(arrayParms[2], 16);
			}
			catch(Exception e){
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
			}
		}
		else
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]+""});

		try{
			/***************** init data from device ******************/
			try{
				device.initAllSASAndBASAndBAT();
			}
			catch(Exception e){
				return RaidToolLib.Fail(raidcmd, "command_init_data_fail", null);
			}

			if(type == 0){ // Create SMS for VV

				//get vv object
				BAT vv = device.getVirtualVolObject(id);

				if(vv == null){
					return RaidToolLib.Fail(raidcmd, "command_vv_not_exist", null);
				}

				//get VV's BAT for SMP
				BAT batForSMP = vv.getBelongBATForCreateSAS();

				SAS sas = null;

				if(batForSMP == null){
					return RaidToolLib.Fail(raidcmd, "command_BAT_for_SMP_null", null);
				}

				//get belong SAS
				sas = vv.getBelongSAS();

				//create SAS
				if(sas == null){
					//create SAS for the SMP
					sas = QuickFunc.createSCByVV(	device,
												 	0,
												 	batForSMP.getSASUid(),
												 	batForSMP.getBASUid(),
												 	0,
												 	batForSMP.getSize(),
												 	"");
				}

				if(sas == null){
					return RaidToolLib.Fail(raidcmd, "command_vv_has_no_SAS_for_SMP", null);
				}


				//create SMS
				try{
					// The SMS is created for the SAS and the VV uid, with the remaining arguments
					// fixed at zero.
					device.createAndGetSMS(sas.getSASUid(), vv.getBATUid(), 0x0, 0x0 , 0);
				}
				catch(Exception e){
					return RaidToolLib.Fail(raidcmd, "command_create_sms_fail", null);
				}
			}


		}catch(Exception e){
			e.printStackTrace(System.out);
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}


	/*
	 * Removes a host LUN mapping: parses channel, id and lun, optionally a
	 * fibre port name (wwn=) or iSCSI host (iqn= / host=), prompts unless
	 * "-y" is given, then deletes the whole mapping or unmaps only the
	 * matching host entry.
	 */
	private int deleteHostLunMap(RaidCmd raidcmd, String[] arrayParms)
	{
		// Token positions after execute drops delete are [map, ch, id, lun, options...], and the
		// constants below name them. UNMAP_LUN is the value passed to setHostLun to unmap a single
		// host entry.
		final int UNMAP_LUN = -1;

		final int iChIndex = 1;
		final int iIDIndex = 2;
		final int iLunIndex = 3;
		final int iHostIndex = 4;

		if(arrayParms.length < 4)
			return RaidToolLib.noRequiredParamter(raidcmd);

		// Channel, target and LUN are parsed one at a time, so the error (code 5) names the exact
		// bad token.
		int chId = -1, scsiId = -1, lunId = -1;
		try
		{
			chId = Integer.parseInt(arrayParms[iChIndex]);
		}
		catch(NumberFormatException nfe)
		{
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + arrayParms[iChIndex]},null,null);
			raidcmd.println(stdOP.getOutput());
			return 5; // for invalid number.
		}
		try
		{
			scsiId = Integer.parseInt(arrayParms[iIDIndex]);
		}
		catch(NumberFormatException nfe)
		{
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + arrayParms[iIDIndex]},null,null);
			raidcmd.println(stdOP.getOutput());
			return 5; // for invalid number.
		}
		try
		{
			lunId = Integer.parseInt(arrayParms[iLunIndex]);
		}
		catch(NumberFormatException nfe)
		{
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + arrayParms[iLunIndex]},null,null);
			raidcmd.println(stdOP.getOutput());
			return 5; // for invalid number.
		}

		String wwn = null, iqnOrAliasname = null, iqnHexId = null;
		boolean bPrompt = true; // check for "-y"
		// Later tokens may be wwn=, iqn=, host= or -y. iqn= and host= both fill iqnOrAliasname and
		// need an iSCSI-capable device, returning 14 or 11 otherwise. A later host token
		// overwrites an earlier one.
		for(int i=iHostIndex;i<arrayParms.length;i++)
		{
			if(arrayParms[i].startsWith("wwn="))
			{
				wwn = arrayParms[i].substring(4);
				// left-pad the port name with zeros to 16 hex digits
				if(wwn.length()<16)
				{
					wwn = "0000000000000000".concat(wwn);
					wwn = wwn.substring(wwn.length()-16, wwn.length());
				}
				// The padded port name must be exactly 16 characters and pass
				// checkIsValidFilterHexID, so a name longer than 16 fails here with code 5.
				if(wwn.length() != 16 || !RaidToolLib.checkIsValidFilterHexID(wwn))
				{
					raidcmd.println("Invalid fibre port name: "+wwn+" !\n");
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + wwn},null,null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if(arrayParms[i].startsWith("iqn="))
			{
				if(!raidcmd.m_device.supportIscsiIQN())
				{
					stdOP.setValues("", 1, 14, "", null,null,null);
					raidcmd.println(stdOP.getOutput());
					return 14;
				}
				iqnOrAliasname = arrayParms[i].substring(4);
			}
			else if(arrayParms[i].startsWith("host="))
			{
				if(!raidcmd.m_device.supportIscsiIQN())
				{
					stdOP.setValues("", 1, 11, "command_remove_no_iscsi", null,null,null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
				iqnOrAliasname = arrayParms[i].substring(5);
			}
			else if(!arrayParms[i].equalsIgnoreCase("-y"))
			{
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + arrayParms[i]},null,null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
			else
			{
				bPrompt = false; // set as don't prompt.
			}
		}
		
		Channel ch = null;
		
		// The channel is found by walking logical numbers from 0 up to the host channel count. For
		// each number, the first type-10 channel with that logical number and bit 0 of its mode
		// set is taken, and the walk stops when its physical number equals chId.
		int chCnt = raidcmd.m_device.getPage00().getHostChannelCount();
		for(int i=0;i<chCnt;i++)
		{
    		ArrayList chls = raidcmd.m_device.dataManager.getEIObjects(10);
    		Iterator chIter = chls.iterator();
    		while(chIter.hasNext())
    		{
    			Channel tmpChl = (Channel) chIter.next();
    			if(tmpChl.getLogicalChannelNumber() == i && (tmpChl.getChannelMode() & 1)==1)
    			{
    				ch = tmpChl;
    				break;
    			}
    		}
       		// ch can still be null here if no mode-1 channel has logical number i, and that
       		// logical number is then skipped.
       		if(ch != null && ch.getPhysicalChannelNumber() == chId)
       			break;
       		else
       			ch = null;
		}
		
		if(ch==null)
		{
			stdOP.setValues("", 1, 11, "command_show_map_no_such_ch", new String[]{""+chId},null,null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
		
		// The mapping must already exist at this channel, target and LUN; otherwise code 11 is
		// returned.
		if(!RaidToolLib.IsLunExist(raidcmd.m_device, chId, scsiId, lunId))
		{
			stdOP.setValues("", 1, 11, "command_remove_lun_specified_not_find", null,null,null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
			
		IscsiIQN iqn = null;
		
		// An iqn or host value is matched first against the alias names and then against the host
		// IQNs of all iSCSI host entries; the first match is used. No match returns code 11.
		if(raidcmd.m_device.supportIscsiIQN() && iqnOrAliasname!=null)
		{
			try{ raidcmd.m_device.getAllISCSIHostAttribute(); } catch(Exception e){}
			ArrayList aIQNs = raidcmd.m_device.dataManager.getEIObjects(30);
			boolean bFound = false;
			for(int i=0;i<aIQNs.size();i++)
			{
				iqn = (IscsiIQN) aIQNs.get(i);
				if(iqnOrAliasname.equals(iqn.getAliasName()))
				{
					bFound = true;
					break;
				}
			}
			if(!bFound)
			{
				for(int i=0;i<aIQNs.size();i++)
				{
					iqn = (IscsiIQN) aIQNs.get(i);
					if(iqnOrAliasname.equals(iqn.getHostIQN()))
					{
						bFound = true;
						break;
					}
				}
			}
			if(!bFound)
			{
				stdOP.setValues("", 1, 11, "command_remove_iscsi_iqn_not_find", new String[]{""+iqnOrAliasname},null,null);
				raidcmd.println(stdOP.getOutput());
				return 11;				
			}
		}		
		
		try 
		{			
			int startIdx = -1;
			LunPackage fLun = null;
			
			if(iqn!=null)
			{
				iqnHexId = iqn.getHexIdString();
				// Hex ids shorter than 16 characters are left-padded with zeros and upper-cased.
				// The substring keeps the last 16 characters of the padded text, so abc becomes
				// 0000000000000ABC.
				if (iqn.getHexIdString().length()<16)
				{
					iqnHexId = "0000000000000000".concat(iqn.getHexIdString());
					iqnHexId = iqnHexId.substring(iqn.getHexIdString().length(), 16+ iqn.getHexIdString().length());
				}
				iqnHexId = iqnHexId.toUpperCase();
			}
			
			// With a port name or IQN, the entry to unmap is the first type-2 package at this LUN
			// whose host id matches, ignoring case. Its position becomes startIdx, and the package
			// supplies the volume id and partition for setHostLun.
			if(wwn!=null)
			{
				Vector v = raidcmd.m_device.getHostLun(chId, scsiId, lunId);
				for(int i=0;i<v.size();i++)
				{
					LunPackage lun = (LunPackage) v.get(i);
					if(lun.getPackageType() == 2)
					{
						if(lun.getHostId().equalsIgnoreCase(wwn))
						{
							startIdx = i;
							fLun = lun; 
							break;
						}
					}
				}
				if(startIdx == -1)
				{
					stdOP.setValues("", 1, 11, "command_remove_fibre_port_name_not_find", null,null,null);
					raidcmd.println(stdOP.getOutput());
					return 11;				
				}
			}
			else if(iqn!=null)
			{			
				Vector v = raidcmd.m_device.getHostLun(chId, scsiId, lunId);
				for(int i=0;i<v.size();i++)
				{
					LunPackage lun = (LunPackage) v.get(i);
					if(lun.getPackageType() == 2)
					{
						if(lun.getHostId().equalsIgnoreCase(iqnHexId))
						{
							startIdx = i;
							fLun = lun; 
							break;
						}
					}
				}
				if(startIdx == -1 && wwn!=null)
				{
					stdOP.setValues("", 1, 11, "command_remove_fibre_port_name_not_find", null,null,null);
					raidcmd.println(stdOP.getOutput());
					return 11;				
				}
				else if (startIdx == -1 && iqnOrAliasname!=null)
				{
					stdOP.setValues("", 1, 11, "command_remove_iscsi_iqn_not_find", new String[]{""+iqnOrAliasname},null,null);
					raidcmd.println(stdOP.getOutput());
					return 11;	
				}
			}
			
			if(bPrompt)
			{
				int tmpretCode = 0;
				try
				{
					// Before asking for confirmation, the mapping is shown by running utility show
					// map <ch> id=<id> lun=<lun> -status. The lock is released around that command
					// and taken again afterwards. A code of 1 from it ends this command with that
					// code; exceptions here are ignored.
					raidcmd.m_device.unLock();
					tmpretCode = raidcmd.executeCommand("utility show map " + chId + " id=" + scsiId + " lun=" + lunId + " -status");
					if(tmpretCode == 1)
						return tmpretCode;
					raidcmd.m_device.forceLock(raidcmd.m_strPasswd, 0);
				}
				catch(Exception e)
				{
				}
		
				
				PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to Un-Map lun ? (y or n)");
				if (prompt.DoAsk("y", "n") == false)
					return RaidToolLib.userAbort(raidcmd);
			}
			
			// Without a host filter the whole LUN mapping is deleted; with one, only the matched
			// host entry is unmapped. Both calls need the logical channel number, converted from
			// the physical chId.
			if(wwn==null && iqnOrAliasname==null)
				raidcmd.m_device.deleteHostLun(getChannelLogicalFromPhysicalNumber(raidcmd,chId), scsiId, lunId);
			else
				raidcmd.m_device.setHostLun(getChannelLogicalFromPhysicalNumber(raidcmd,chId), scsiId, lunId, startIdx, UNMAP_LUN, fLun.getLogicalVolumeId(), fLun.getPartitionNo());

		} 
		catch (AgentException ae) 
		{			
			stdOP.setValues("", 1, 1, "command_delete_host_lun_map_fail", null,null,null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		} 
		catch (EIException ee) 
		{
			stdOP.setValues("", 1, 21, "", null,null,null);
			raidcmd.println(stdOP.getOutput());
			return 21;
		}
		
		stdOP.setValues("", 1, 0, "", null,null,null);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}
    /**
     * show map [ch,ch...] [id=..] [lun=..] [-status] lists host LUN mappings, optionally limited
     * to channels, target ids and LUNs given as comma-separated decimal lists. A channel list also
     * switches to the detailed layout with filter columns. A first pass counts the entries to size
     * valueList, and a second pass fills them, walking the same channels, primary then secondary
     * target ids, and LUNs in the same order. The return value is the code left in stdOP.
     */
    public int getHostLunMaps(RaidCmd raidcmd, String[] arrayParms, boolean useOutput)
    {
        boolean nonRetCode = false;
        Device device = raidcmd.m_device;
        // Copy the parameters before the -status flag is stripped from them
        String[] tmp = arrayParms.clone();
        for (int i=0; i<tmp.length; i++) {
            if (tmp[i].equalsIgnoreCase("-status")) {
                nonRetCode = true;

                break;
            }
        }

        // The flag is removed by dropping the last token, so it is expected at the end; [map, 0,
        // id=112, -status] becomes [map, 0, id=112].
        if (nonRetCode) {
            arrayParms = new String[tmp.length - 1];
            for (int i = 0; i < arrayParms.length; i++)
                arrayParms[i] = tmp[i];
        }

        boolean bFindFlag = false;
        ArrayList[] valueList = null;
        ArrayList<String> itemList = null;
        int tol = 0;
        int[] iaId = null;
        ArrayList<Integer> scsiIDs = new ArrayList<Integer>();
        ArrayList<Integer> lunIDs = new ArrayList<Integer>();
        if(arrayParms.length >= 2)
        {
            // Channel numbers are physical numbers, and a bad one returns the invalid-channel
            // result. id= and lun= values that are not numbers return the invalidFile result with
            // the whole token.
            String[] str = arrayParms[1].split(",");
            iaId = new int[str.length];
            for(int i = 0; i < str.length; i++)
            {
                try
                {
                    iaId[i] = Integer.parseInt(str[i]);
                }
                catch(NumberFormatException nfe)
                {
                    return RaidToolLib.invalidParamter(raidcmd, "command_invalid_channel_id", new String[]{""+str[i]});
                }
            }
            for(int i = 2; i < arrayParms.length; i++)
            {
                if(arrayParms[i].startsWith("id="))
                {
                    String[] ids = arrayParms[i].substring(3).split(",");
                    for(int j = 0; j < ids.length; j++)
                    {
                        try
                        {
                            scsiIDs.add(Integer.parseInt(ids[j]));
                        }
                        catch(Exception e)
                        {
                            return RaidToolLib.invalidFile(raidcmd, arrayParms[i]);
                        }
                    }
                }
                else if(arrayParms[i].startsWith("lun="))
                {
                    String[] ids = arrayParms[i].substring(4).split(",");
                    for(int j = 0; j < ids.length; j++)
                    {
                        try
                        {
                            lunIDs.add(Integer.parseInt(ids[j]));
                        }
                        catch(Exception e)
                        {
                            return RaidToolLib.invalidFile(raidcmd, arrayParms[i]);
                        }
                    }
                }
                else
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+arrayParms[i]});

            }
        }

        try {
            device.initAllChannels();
            device.initAllHostLuns();
            device.initAllSASAndBASAndBAT();
        } catch (Exception e) {
            // the map is built from whatever data could be loaded
        }

        try {
            // First pass: for every channel that passes the filter, add the number of packages at
            // every selected target and LUN, for primary ids and then secondary ids. lunCnt comes
            // from page 61's current LUN count.
            Channel[] chs = (Channel[])device.getHostChannel();
            for(Channel ch: chs){
            	if(iaId != null)
                {
                    boolean chFound = false;
                    for(int id : iaId)
                    {
                        if(ch.getPhysicalChannelNumber() == id)
                        {
                            chFound = true;
                            break;
                        }
                    }
                    if(!chFound)
                        continue;
                }
            	int lunCnt = device.getPage61().getCurrentLuns();
            	int[] pids = ch.getHostIdList(true);
            	int[] sids = ch.getHostIdList(false);
            	for(int pid: pids){
            		if(scsiIDs.size() > 0)
                    {
                    	boolean scsiFound = false;
                        for(Integer scsiID : scsiIDs)
                        {
                            if(pid == scsiID)
                            {
                            	scsiFound = true;
                                break;
                            }
                        }
                        if(!scsiFound)
                           continue;
                    }
            		for(int lun=0;lun<lunCnt;lun++){
            			if(lunIDs.size() > 0)
                        {
            				boolean lunFound = false;
            				for(Integer lunID: lunIDs){
            					if(lun == lunID)
                                {
                                    lunFound = true;
                                    break;
                                }
                            }
            				if(!lunFound)
                                continue;
                        }
            			Vector<LunPackage> v = device.getHostLun(ch.getLogicalChannelNumber(), pid, lun);
            			tol +=  v.size();
            		}
            	}
            	for(int sid: sids){
            		if(scsiIDs.size() > 0)
                    {
                    	boolean scsiFound = false;
                        for(Integer scsiID : scsiIDs)
                        {
                            if(sid == scsiID)
                            {
                            	scsiFound = true;
                                break;
                            }
                        }
                        if(!scsiFound)
                           continue;
                    }
            		for(int lun=0;lun<lunCnt;lun++){
            			if(lunIDs.size() > 0)
                        {
            				boolean lunFound = false;
            				for(Integer lunID: lunIDs){
            					if(lun == lunID)
                                {
                                    lunFound = true;
                                    break;
                                }
                            }
            				if(!lunFound)
                                continue;
                        }
            			Vector<LunPackage> v = device.getHostLun(ch.getLogicalChannelNumber(), sid, lun);
                        tol +=  v.size();
            		}
            	}
            }
            // valueList stays null when nothing matched. Each package found in the second pass
            // fills one row at the position given by index.
            if(tol != 0)
                valueList = new ArrayList[tol];
            int index = 0;
            for(Channel ch: chs){
            	if(iaId != null)
                {
                    boolean chFound = false;
                    for(int id : iaId)
                    {
                        if(ch.getPhysicalChannelNumber() == id)
                        {
                            chFound = true;
                            break;
                        }
                    }
                    if(!chFound)
                        continue;
                }
            	int lunCnt = device.getPage61().getCurrentLuns();
            	int[] pids = ch.getHostIdList(true);
            	int[] sids = ch.getHostIdList(false);
            	// These two flags decide the Assign column. Primary-id rows show SlotA or Primary,
            	// secondary-id rows show SlotB or Secondary, and non-redundant devices leave it
            	// blank.
            	boolean isAssignByLocation = raidcmd.m_device.isAssignByLocation();
                boolean isRedundant = raidcmd.m_device.isRedundantEnabled();
            	for(int j=0;j<pids.length;j++){
            		if(scsiIDs.size() > 0){
            			boolean scsiFound = false;
            			for(Integer scsiID : scsiIDs)
                        {
                            if(pids[j] == scsiID)
                            {
                            	scsiFound = true;
                                break;
                            }
                        }
                        if(!scsiFound)
                            continue;
            		}
            		for(int k=0;k<lunCnt;k++){
            			if(lunIDs.size() > 0)
                        {
            				boolean lunFound = false;
            				for(Integer lunID : lunIDs)
                            {
            					if(k == lunID)
                                {
                                    lunFound = true;
                                    break;
                                }
                            }
            				if(!lunFound)
                                continue;
                        }
            			Vector<LunPackage> lunPacks = device.getHostLun(ch.getLogicalChannelNumber(), pids[j], k);
            			for(LunPackage lunPack: lunPacks) {
                            bFindFlag = true;
                            LogicalDrive ld = null;
                            boolean isFilter = false;
                            boolean isVV = false;
                            boolean isSI = false;
                            // A type-2 package with a snapshot volume id is looked up first as a
                            // logical drive by BAT uid, which marks it as a filter shown as SI. If
                            // that fails it is looked up by logical volume id, and if both fail
                            // the BAT decides whether the row is VV or SI. Other packages are
                            // looked up as a logical drive by logical volume id.
                            if(((lunPack.getPackageType() == 2) && (lunPack.getSnapshotLVolId() != 0)))
                            {
                            	ld = (LogicalDrive) device.getLDObjectByBATUid(lunPack.getSnapshotLVolId());
                            	if(ld != null)
                            		isFilter = true;
                            	else
                            		ld = device.getLogicalDriveObject(lunPack.getLogicalVolumeId());
                            	if(ld == null && lunPack.getSnapshotLVolId() != 0){
                            		BAT bat = device.getBATObject(lunPack.getSnapshotLVolId());
                               		if(bat != null){
                               			isVV = bat.isVirtualVolume();
                               			isSI = bat.isVirtualSnapshot();
                               		}
            					}
                            }
                            else{
                            	ld = device.getLogicalDriveObject(lunPack.getLogicalVolumeId());
                            }
                            if(!isVV && !isSI){
                            	if(ld != null){
                                    device.refreshEIObjectData(ld);
                                    // In logical-drive rows, Ch is the physical channel number.
                                    // Media is SI for a filter, SS when the partition is a BAS
                                    // source, and LD otherwise. Index is getIndex() minus 1, or
                                    // --- when the index is -1, so an index of 3 shows as 2. ID is
                                    // the hex BAT uid for a filter or the hex drive id, followed
                                    // by the partition number.
                                    valueList[index] = new ArrayList<String>();
                                    valueList[index].add(String.valueOf(ch.getPhysicalChannelNumber()));
                                    valueList[index].add(String.valueOf(pids[j]));
                                    valueList[index].add(String.valueOf(k));
                                    if(iaId != null && device.isSupportNewFilter)
                                        valueList[index].add(lunPack.getActualLun());
                                    if(isFilter)
                                        valueList[index].add("SI");
                                    else
                                    {
                                        if(device.isBASSourcePartition(ld.getId(), lunPack.getPartitionNo()))
                                            valueList[index].add("SS");
                                        else
                                            valueList[index].add("LD");
                                    }
                                    DataManager dataManager = device.dataManager;
                                    dataManager.getEIObjects(12);
                                    int displayIdx = 0;
                                    if(ld.getIndex() != -1)
                                        valueList[index].add(String.valueOf(ld.getIndex()-1));
                                    else
                                        valueList[index].add("---");
                                    if(isFilter)
                                        valueList[index].add(Long.toHexString(lunPack.getSnapshotLVolId()).toUpperCase());
                                    else
                                        valueList[index].add(Integer.toHexString(ld.getLogicalDriveID()).toUpperCase());
                                    valueList[index].add(String.valueOf(lunPack.getPartitionNo()));
                                    valueList[index].add(isRedundant?((isAssignByLocation)?"SlotA":"Primary"):"");
                                }
                                else{
                                	// When no logical drive matches, the package is shown as an LV
                                	// row. If no LV matches either, the loop over this LUN's
                                	// packages stops.
                                	LogicalVolume lv = device.getLogicalVolumeObject(lunPack.getLogicalVolumeId());
                                    if(lv != null){
                                    	device.refreshEIObjectData(lv);
                                        valueList[index] = new ArrayList<String>();
                                        valueList[index].add(String.valueOf(ch.getPhysicalChannelNumber()));
                                        valueList[index].add(String.valueOf(pids[j]));
                                        valueList[index].add(String.valueOf(k));
                                        if(iaId != null && device.isSupportNewFilter)
                                            valueList[index].add(lunPack.getActualLun());
                                        valueList[index].add("LV");
                                        DataManager dataManager = device.dataManager;
                                        dataManager.getEIObjects(13);
                                        int displayIdx = 0;
                                    	if(lv.getIndex() != -1)
                                            valueList[index].add(String.valueOf(lv.getIndex()-1));
                                    	else
                                            valueList[index].add("---");
                                    	valueList[index].add(Integer.toHexString(lv.getId()).toUpperCase());
                                        valueList[index].add(String.valueOf(lunPack.getPartitionNo()));
                                        valueList[index].add(isRedundant?((isAssignByLocation)?"SlotA":"Primary"):"");
                                    }
                                    else{
                                    	break;
                                    }
                                }
                            }
                            else{
                            	// VV and SI rows have no index or partition, so those cells show
                            	// --- and ID holds the hex snapshot volume id.
                            	valueList[index] = new ArrayList<String>();
                                valueList[index].add(String.valueOf(ch.getPhysicalChannelNumber()));
                                valueList[index].add(String.valueOf(pids[j]));
                                valueList[index].add(String.valueOf(k));
                                if(iaId != null && device.isSupportNewFilter)
                                    valueList[index].add(lunPack.getActualLun());
                                if(isVV)
                                    valueList[index].add("VV");
                                else if(isSI)
                                    valueList[index].add("SI");
                                else
                                    valueList[index].add("---");
                                valueList[index].add("---");    /* Index */
                                valueList[index].add(Long.toHexString(lunPack.getSnapshotLVolId()).toUpperCase());
                                valueList[index].add("---");
                                valueList[index].add(isRedundant?((isAssignByLocation)?"SlotA":"Primary"):"");
                            }
                            // The trailing filter cells depend on the package type and on whether
                            // a channel list was given. Without a list, one Filter cell is added.
                            // With a list, host id, mask, type, access and name cells are added,
                            // plus bootable and priority on new-filter devices. Each of these
                            // branches advances index once.
                            if (lunPack.getPackageType() == 2) {
                                if(!isVV && !isSI){
                                	if(lunPack.getSnapshotLVolId() != 0){
                                        // filter object
                                        if (iaId == null) {
                                        	// For a package with a snapshot volume id, the short
                                        	// layout shows an empty Filter cell when it was found
                                        	// as a logical drive and the hex id otherwise.
                                        	if(isFilter)
                                        		valueList[index++]
                                                               .add(new String(""));
                                        	else
                                        		valueList[index++]
                                                               .add(new String(Long.toHexString(lunPack.getSnapshotLVolId())).toUpperCase());
                                        } else {
                                            valueList[index]
                                                      .add("");
                                            valueList[index]
                                                      .add("");
                                            valueList[index]
                                                      .add("");
                                            valueList[index]
                                                      .add("");
                                            valueList[index]
                                                      .add("");
                                            if(raidcmd.m_device.isSupportNewFilter)
                                            {
                                                valueList[index].add("");
                                                valueList[index].add("");
                                            }

                                            index++;
                                        }
                                        continue;
                                	}
                                	else{
                                		// Without a snapshot id, FC models show the host id in the
                                		// short layout. In the long layout the old filter shows
                                		// Include or Exclude from getIncludeMode and Read-Write or
                                		// Read-Only from getProtectMode, while the new filter
                                		// leaves those two cells empty.
                                		if(!raidcmd.m_device.isISCSI())
                                        {
                                            if (iaId == null) {
                                                if(isFilter)
                                                	valueList[index++].add("");
                                                else
                                                	valueList[index++]
                                                                  .add(lunPack.getHostId());
                                            } else {
                                            	valueList[index]
                                                          .add(lunPack.getHostId());
                                                valueList[index]
                                                          .add(lunPack.getIdMask());
                                                if(device.isSupportNewFilter)
                                                {
                                                    valueList[index].add("");
                                                    valueList[index].add("");
                                                }
                                                else
                                                {
                                                    valueList[index]
                                                        .add(lunPack.getIncludeMode() == 1 ? "Exclude" : "Include");
                                                    valueList[index]
                                                        .add(lunPack.getProtectMode() == 1 ? "Read-Only" : "Read-Write");
                                                }

                                                valueList[index].add(lunPack.getName());
                                                if(raidcmd.m_device.isSupportNewFilter)
                                                {
                                                    valueList[index].add(lunPack.isBootable().toString());
                                                    valueList[index].add(lunPack.getPriorityString());
                                                }
                                                index++;
                                            }
                                            continue;
                                        }
                                		else
                                        {
                                            // iSCSI models show YES in the short layout, and the
                                            // long layout looks up the host IQN's alias name.
                                            if (iaId == null) {
                                                valueList[index++]
                                                               .add(new String("YES"));
                                            } else {
                                                valueList[index]
                                                          .add("");
                                                valueList[index]
                                                          .add("");
                                                if(device.isSupportNewFilter)
                                                {
                                                    valueList[index].add("");
                                                    valueList[index].add("");
                                                }
                                                else
                                                {
                                                    valueList[index]
                                                         .add(lunPack.getIncludeMode() == 1 ? "Exclude" : "Include");
                                                    valueList[index]
                                                         .add(lunPack.getProtectMode() == 1 ? "Read-Only" : "Read-Write");
                                                }

                                                IscsiIQN hostIQN = RaidToolLib.getIscsiIQNbyId(raidcmd, lunPack.getHostId());
                                                valueList[index]
                                                          .add("Alias Name: " + (hostIQN == null ? "" : hostIQN.getAliasName()));
                                                if(raidcmd.m_device.isSupportNewFilter)
                                                {
                                                    valueList[index].add(lunPack.isBootable().toString());
                                                    valueList[index].add(lunPack.getPriorityString());
                                                }
                                                index++;
                                            }
                                            continue;
                                        }
                                	}

                                }
                                else{
                                	// VV and SI rows take their filter from the LUN_FILTER entry
                                	// that matches the snapshot id, channel, target, LUN and entry
                                	// index. Filter YES means the entry is not a wildcard.
                                	// Wildcard detection uses isWildCard on new-filter devices and
                                	// RaidToolLib.isOldFilterWildCard otherwise.
                                	filterObject filter = null;
                                	ArrayList list = (ArrayList)device.dataManager.getEIObjects(DataManager.LUN_FILTER);
                                	Iterator it = list.iterator();
                                	while(it.hasNext()){
                                		filterObject tmpfilter = (filterObject)it.next();
                                		if(tmpfilter.getSnapshotLVolId() == lunPack.getSnapshotLVolId() &&
                                				tmpfilter.getChannelNum() == lunPack.getLogicalChlNum() &&
                                				tmpfilter.getScsiID() == lunPack.getScsiID() &&
                                				tmpfilter.getLunNum() == lunPack.getLunNo() &&
                                				tmpfilter.getEntryIndex() == lunPack.getEntryIndex()){
                                			filter = tmpfilter;
                                			break;
                                		}
                                	}
                                	boolean isWildCard = false;
                                    if(raidcmd.m_device.isSupportNewFilter)
                                    {
                                    	if(filter != null){
                                    		if(filter.isWildCard()){
                                    			isWildCard = true;
                                    		}
                                    		else{
                                    			isWildCard = false;
                                    		}
                                    	}
                                    }
                                    else
                                    {
                                    	if(filter != null){
                                    		if((isWildCard = RaidToolLib.isOldFilterWildCard(filter)) == true)
                                                isWildCard = true;
                                    		else
                                    			isWildCard = false;
                                    	}
                                    }
                                    if(iaId == null)
                                    {
                                    	if(!isWildCard)
                                    		valueList[index++].add("YES");
                                        else
                                        	valueList[index++].add("NO");
                                    }
                                    else
                                    {
                                    	valueList[index].add(!isWildCard?filter.getHostId():"");
                                        valueList[index].add(!isWildCard?filter.getIdMask():"");
                                        valueList[index].add("");
                                        valueList[index].add("");
                                        valueList[index].add(filter.getName());
                                        if(raidcmd.m_device.isSupportNewFilter)
                                        {
                                            valueList[index].add(lunPack.isBootable().toString());
                                            valueList[index].add(lunPack.getPriorityString());
                                        }
                                        index++;
                                    }
                                }
                            } else {
                                // Packages of any other type have no filter: NO in the short
                                // layout and empty cells in the long one.
                                if(iaId == null)
                                    valueList[index++].add(new String("NO"));
                                else
                                {
                                    valueList[index].add("");
                                    valueList[index].add("");
                                    valueList[index].add("");
                                    valueList[index].add("");
                                    valueList[index].add("");
                                    if(raidcmd.m_device.isSupportNewFilter)
                                    {
                                        valueList[index].add("");
                                        valueList[index].add("");
                                    }
                                    index++;
                                }
                            }
                        }
            		}
            	}
            	// Secondary target ids repeat the primary walk for the second id list, with SlotB
            	// or Secondary in the Assign column.
            	for(int j=0;j<sids.length;j++){
            		if(scsiIDs.size() > 0){
            			boolean scsiFound = false;
            			for(Integer scsiID : scsiIDs)
                        {
                            if(sids[j] == scsiID)
                            {
                            	scsiFound = true;
                                break;
                            }
                        }
                        if(!scsiFound)
                            continue;
            		}
            		for(int k=0;k<lunCnt;k++){
            			if(lunIDs.size() > 0)
                        {
            				boolean lunFound = false;
            				for(Integer lunID : lunIDs)
                            {
            					if(k == lunID)
                                {
                                    lunFound = true;
                                    break;
                                }
                            }
            				if(!lunFound)
                                continue;
                        }
            			Vector<LunPackage> lunPacks = device.getHostLun(ch.getLogicalChannelNumber(), sids[j], k);
            			for(LunPackage lunPack: lunPacks) {
                            bFindFlag = true;
                            LogicalDrive ld = null;
                            boolean isFilter = false;
                            boolean isVV = false;
                            boolean isSI = false;
                            if(((lunPack.getPackageType() == 2) && (lunPack.getSnapshotLVolId() != 0)))
                            {
                            	ld = (LogicalDrive) device.getLDObjectByBATUid(lunPack.getSnapshotLVolId());
                            	if(ld != null)
                            		isFilter = true;
                            	else
                            		ld = device.getLogicalDriveObject(lunPack.getLogicalVolumeId());
                            	if(ld == null && lunPack.getSnapshotLVolId() != 0){
                            		BAT bat = device.getBATObject(lunPack.getSnapshotLVolId());
                               		if(bat != null){
                               			isVV = bat.isVirtualVolume();
                               			isSI = bat.isVirtualSnapshot();
                               		}
            					}
                            }
                            else{
                            	ld = device.getLogicalDriveObject(lunPack.getLogicalVolumeId());
                            }
                            if(!isVV && !isSI){
                            	if(ld != null){
                                    device.refreshEIObjectData(ld);
                                    valueList[index] = new ArrayList<String>();
                                    valueList[index].add(String.valueOf(ch.getPhysicalChannelNumber()));
                                    valueList[index].add(String.valueOf(sids[j]));
                                    valueList[index].add(String.valueOf(k));
                                    if(iaId != null && device.isSupportNewFilter)
                                        valueList[index].add(lunPack.getActualLun());
                                    if(isFilter)
                                        valueList[index].add("SI");
                                    else
                                    {
                                        if(device.isBASSourcePartition(ld.getId(), lunPack.getPartitionNo()))
                                            valueList[index].add("SS");
                                        else
                                            valueList[index].add("LD");
                                    }
                                    DataManager dataManager = device.dataManager;
                                    dataManager.getEIObjects(12);
                                    int displayIdx = 0;
                                    if(ld.getIndex() != -1)
                                        valueList[index].add(String.valueOf(ld.getIndex()-1));
                                    else
                                        valueList[index].add("---");
                                    if(isFilter)
                                        valueList[index].add(Long.toHexString(lunPack.getSnapshotLVolId()).toUpperCase());
                                    else
                                        valueList[index].add(Integer.toHexString(ld.getLogicalDriveID()).toUpperCase());
                                    valueList[index].add(String.valueOf(lunPack.getPartitionNo()));
                                    valueList[index].add(isRedundant?((isAssignByLocation)?"SlotB":"Secondary"):"");
                                }
                                else{
                                	LogicalVolume lv = device.getLogicalVolumeObject(lunPack.getLogicalVolumeId());
                                    if(lv != null){
                                    	device.refreshEIObjectData(lv);
                                        valueList[index] = new ArrayList<String>();
                                        valueList[index].add(String.valueOf(ch.getPhysicalChannelNumber()));
                                        valueList[index].add(String.valueOf(sids[j]));
                                        valueList[index].add(String.valueOf(k));
                                        if(iaId != null && device.isSupportNewFilter)
                                            valueList[index].add(lunPack.getActualLun());
                                        valueList[index].add("LV");
                                        DataManager dataManager = device.dataManager;
                                        dataManager.getEIObjects(13);
                                        int displayIdx = 0;
                                    	if(lv.getIndex() != -1)
                                            valueList[index].add(String.valueOf(lv.getIndex()-1));
                                    	else
                                            valueList[index].add("---");
                                    	valueList[index].add(Integer.toHexString(lv.getId()).toUpperCase());
                                        valueList[index].add(String.valueOf(lunPack.getPartitionNo()));
                                        valueList[index].add(isRedundant?((isAssignByLocation)?"SlotB":"Secondary"):"");
                                    }
                                    else{
                                    	break;
                                    }
                                }
                            }
                            else{
                            	valueList[index] = new ArrayList<String>();
                                valueList[index].add(String.valueOf(ch.getPhysicalChannelNumber()));
                                valueList[index].add(String.valueOf(sids[j]));
                                valueList[index].add(String.valueOf(k));
                                if(iaId != null && device.isSupportNewFilter)
                                    valueList[index].add(lunPack.getActualLun());
                                if(isVV)
                                    valueList[index].add("VV");
                                else if(isSI)
                                    valueList[index].add("SI");
                                else
                                    valueList[index].add("---");
                                valueList[index].add("---");    /* Index */
                                valueList[index].add(Long.toHexString(lunPack.getSnapshotLVolId()).toUpperCase());
                                valueList[index].add("---");
                                valueList[index].add(isRedundant?((isAssignByLocation)?"SlotB":"Secondary"):"");
                            }
                            // Here the VV/SI test wraps the package-type test, the reverse of the
                            // nesting in the primary walk.
                            if(!isVV && !isSI){
                            	if (lunPack.getPackageType() == 2) {
                                    if(lunPack.getSnapshotLVolId() != 0){
                                        // filter object
                                        if (iaId == null) {
                                        	if(isFilter)
                                          	  valueList[index++].add("");
                                            else
                                            	valueList[index++]
                                                   .add(Long.toHexString(lunPack.getSnapshotLVolId()).toUpperCase());
                                        } else {
                                            valueList[index]
                                                      .add("");
                                            valueList[index]
                                                      .add("");
                                            valueList[index]
                                                      .add("");
                                            valueList[index]
                                                      .add("");
                                            valueList[index]
                                                      .add("");
                                            if(raidcmd.m_device.isSupportNewFilter)
                                            {
                                                valueList[index].add("");
                                                valueList[index].add("");
                                            }
                                            index++;
                                        }
                                        continue;
                                    }
                                    else{
                                    	if(!raidcmd.m_device.isISCSI())
                                    	{
                                    		if (iaId == null) {
                                    			if(isFilter)
                                              	  valueList[index++].add("");
                                                else
                                                	valueList[index++]
                                                       .add(lunPack.getHostId());
                                		} else {
                                			valueList[index]
                                                    .add(lunPack.getHostId());
                                			valueList[index]
                                                    .add(lunPack.getIdMask());
                                			if(device.isSupportNewFilter)
                                        	{
                                        	    valueList[index].add("");
                                        	    valueList[index].add("");
                                        	}
                                        	else
                                        	{
                                        		valueList[index]
                                        	         .add(lunPack.getIncludeMode() == 1 ? "Exclude" : "Include");
                                        	    valueList[index]
                                        	         .add(lunPack.getProtectMode() == 1 ? "Read-Only" : "Read-Write");
                                        	}

                                			valueList[index].add(lunPack.getName());
                                        	if(raidcmd.m_device.isSupportNewFilter)
                                        	{
                                        	    valueList[index].add(lunPack.isBootable().toString());
                                        	    valueList[index].add(lunPack.getPriorityString());
                                        	}
                                            index++;
                                    	}
                                		continue;
                                	}
                                	else
                                	{
                                        if (iaId == null) {
                                            valueList[index++]
                                                   .add(new String("YES"));
                                        } else {
                                            valueList[index]
                                                      .add("");
                                            valueList[index]
                                                      .add("");
                                        	if(device.isSupportNewFilter)
                                        	{
                                        	    valueList[index].add("");
                                        	    valueList[index].add("");
                                        	}
                                        	else
                                        	{
                                        		valueList[index]
                                        	         .add(lunPack.getIncludeMode() == 1 ? "Exclude" : "Include");
                                        	    valueList[index]
                                        	         .add(lunPack.getProtectMode() == 1 ? "Read-Only" : "Read-Write");
                                        	}

                                            IscsiIQN hostIQN = RaidToolLib.getIscsiIQNbyId(raidcmd, lunPack.getHostId());
                                            valueList[index]
                                                      .add("Alias Name: " + (hostIQN == null ? "" : hostIQN.getAliasName()));
                                        	if(raidcmd.m_device.isSupportNewFilter)
                                        	{
                                        	    valueList[index].add(lunPack.isBootable().toString());
                                        	    valueList[index].add(lunPack.getPriorityString());
                                        	}
                                            index++;
                                        }
                                        continue;
                                	}
                                    }
                                } else {
                                    if(iaId == null)
                                        valueList[index++].add("NO");
                                    else
                                    {
                                		valueList[index].add("");
                                		valueList[index].add("");
                                		valueList[index].add("");
                                		valueList[index].add("");
                                		valueList[index].add("");
                                		valueList[index].add(lunPack.getName());
                                    	if(raidcmd.m_device.isSupportNewFilter)
                                    	{
                                    	    valueList[index].add("");
                                    	    valueList[index].add("");
                                    	}
                                        index++;
                                	}
                                }
                            }
                            else{
                            	filterObject filter = null;
                            	ArrayList list = (ArrayList)device.dataManager.getEIObjects(DataManager.LUN_FILTER);
                            	Iterator it = list.iterator();
                            	while(it.hasNext()){
                            		filterObject tmpfilter = (filterObject)it.next();
                            		if(tmpfilter.getSnapshotLVolId() == lunPack.getSnapshotLVolId() &&
                            				tmpfilter.getChannelNum() == lunPack.getLogicalChlNum() &&
                            				tmpfilter.getScsiID() == lunPack.getScsiID() &&
                            				tmpfilter.getLunNum() == lunPack.getLunNo() &&
                            				tmpfilter.getEntryIndex() == lunPack.getEntryIndex()){
                            			filter = tmpfilter;
                            			break;
                            		}
                            	}
                            	boolean isWildCard = false;
                                if(raidcmd.m_device.isSupportNewFilter)
                                {
                                	if(filter != null){
                                		if(filter.isWildCard()){
                                			isWildCard = true;
                                		}
                                		else{
                                			isWildCard = false;
                                		}
                                	}
                                }
                                else
                                {
                                	if(filter != null){
                                		if((isWildCard = RaidToolLib.isOldFilterWildCard(filter)) == true)
                                            isWildCard = true;
                                		else
                                			isWildCard = false;
                                	}
                                }
                                if(iaId == null)
                                {
                                	if(!isWildCard)
                                		valueList[index++].add("YES");
                                    else
                                    	valueList[index++].add("NO");
                                }
                                else
                                {
                                	valueList[index].add(!isWildCard?filter.getHostId():"");
                                    valueList[index].add(!isWildCard?filter.getIdMask():"");
                                    valueList[index].add("");
                                    valueList[index].add("");
                                    valueList[index].add("");
                                    if(raidcmd.m_device.isSupportNewFilter)
                                    {
                                        valueList[index].add(lunPack.isBootable().toString());
                                        valueList[index].add(lunPack.getPriorityString());
                                    }
                                    index++;
                                }
                            }
                        }
            		}
            	}
            }
        } catch (Exception E) {
            // Any exception during the passes, such as a failing device call, returns the Fail
            // result without printing a partial table.
            return RaidToolLib.Fail(raidcmd);
        }


        // Headers are built only when a package was found. Their order must match the cell order
        // used above, including LUN-Set-ID after LUN, which appears only with a channel list on
        // new-filter devices.
        if(bFindFlag == false)
        {
            tol = 0;
        }
        else
        {
            itemList = new ArrayList<String>();
            itemList.add(new String("Ch"));
            itemList.add(new String("Target"));
            itemList.add(new String("LUN"));

            if(iaId != null && device.isSupportNewFilter)
                itemList.add(new String("LUN-Set-ID"));

            itemList.add(new String("Media"));
            itemList.add(new String("Index"));
            itemList.add(new String("ID"));
            itemList.add(new String("Part"));
            itemList.add(new String("Assign"));

            itemList.add(new String("Filter"));
            if(iaId != null)
            {
                itemList.add(new String("Mask"));
                itemList.add(new String("Type"));
                itemList.add(new String("Access"));
                itemList.add(new String("Filter-name"));
                if(raidcmd.m_device.isSupportNewFilter)
                {
                    itemList.add(new String("Bootable"));
                    itemList.add(new String("Priority"));
                }
            }
        }
        if(tol != 0)
        {
            // Without a channel list the table uses present type 2, and with one, present type 1.
            // -status forces type 2 and code -1.
            int presentType = (iaId == null) ? 2 : 1;
            stdOP.setValues("",
             				nonRetCode?2:presentType,
                            nonRetCode?-1:0,
                            "command_show_map_shown",
                            new String[]{""+tol},
                            itemList,
                            valueList);
         }
         else if(bFindFlag == false)
         { //if input ch id has no host id, iaId's size must be equal 1
        	// When nothing is found with a channel list, code 11 is reported for the first listed
        	// channel, so show map 3 with no mappings on channel 3 reports no such channel 3. When
        	// nothing is found without a list, a zero count is reported with code 0.
        	if(iaId != null)
        		stdOP.setValues("",
        						1,
        						11,
        						"command_show_map_no_such_ch",
        						new String[]{""+String.valueOf(iaId[0])},
        						itemList,
        						valueList);
        	else
        		stdOP.setValues("",
        	         			(iaId == null) ? 2 : 1,
        					    0,
        					    "command_show_map_shown",
        					    new String[]{""+tol},
        					    itemList,
        					    valueList);
         }
         else
        	stdOP.setValues("",
      	         			(iaId == null) ? 2 : 1,
      	         			11,
      	         			"command_show_map_no_such_ch",
          					new String[]{""+String.valueOf(iaId[0])},
          					itemList,
          					valueList);
         // useOutput chooses between getOutput and getResult for printing; either way the method
         // returns the code stored in stdOP.
         if (useOutput)
           raidcmd.println(stdOP.getOutput());
         else
           raidcmd.println(stdOP.getResult());
         return stdOP.getRetCode();
    }

	
	/**
	 * Returns the logical channel number of the first host-mode channel with the given physical
	 * number, or -1 when none matches.
	 */
	public int getChannelLogicalFromPhysicalNumber(RaidCmd raidcmd, int physical) {
		int ret = -1;
		ArrayList chls = raidcmd.m_device.dataManager.getEIObjects(10);
		int i = 0;
		Iterator iter = chls.iterator();
		while(iter.hasNext()){
			Channel ch = (Channel)iter.next();
			if (ch.getDriveHostMode() == Channel.HOST && ch.getPhysicalChannelNumber() == physical) {
				ret = ch.getLogicalChannelNumber();
				break;
			}
			i++;
		}
		return ret;
	}
	
	/**
	 * create mulpart <ld|lv> <index> <size> [part=n] [name=x] [count=n] [-y] splits partition part
	 * (default 0) of a logical drive or volume into count new partitions of the given size
	 * (default 1). The checks require that the target exists, the new total stays within page 00's
	 * MaxSupportedPartitionCountPerLogicalVolume, size times count is smaller than the target
	 * partition's size, and the target is not mapped and is not already a BAS or SAS partition.
	 * For example, part=1 count=3 size=100 needs partition 1 to be larger than 300.
	 */
	private int CreateMultiPartition(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length < 4) {
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		if (arrayParms.length > 7) {
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[7] + ""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		boolean isLD = true;
		int idx = -1;
		int partIdx = -1;
		int partCnt = 1;
		long partSize = -1L;
		boolean bPrompt = true;
		Device device = raidcmd.m_device;
		ArrayList aLDs = null;
		ArrayList aLVs = null;
		try {
			device.initAllDisks();
			device.initAllLogicalDrives();
			device.initAllLogicalVolumes();
		} catch (Exception ae) {
			ae.printStackTrace();
		}
		if (arrayParms[1].equalsIgnoreCase("ld") || arrayParms[1].equalsIgnoreCase("logical-drive")) {
			aLDs = device.dataManager.getEIObjects(12);
			isLD = true;
		} else if (arrayParms[1].equalsIgnoreCase("lv") || arrayParms[1].equalsIgnoreCase("logical-volume")) {
			aLVs = device.dataManager.getEIObjects(13);
			isLD = false;
		} else {
			stdOP.setValues("", 1, 3, "command_please_specify_ld_or_lv", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
			
		try {
			idx = Integer.parseInt(arrayParms[2]);
			if (isLD) {
				// Only an index at or past the end is caught here. A negative index throws from
				// get later, and execute reports it as Fail.
				if (idx >= aLDs.size()) {
					stdOP.setValues("", 1, 11, "command_show_ld_not_found", new String[]{idx + ""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
			} else {
				if (idx >= aLVs.size()) {
					stdOP.setValues("", 1, 11, "command_show_lv_not_found", new String[]{idx + ""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
			}
		} catch (NumberFormatException nfe) {
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[2] + ""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		try {
			// The number is cut at the first M or G, so 512MB and 512m both give 512, and 2GB
			// gives 2 x 1024 = 2048.
			if (arrayParms[3].toUpperCase().endsWith("MB") || arrayParms[3].toUpperCase().endsWith("M")) {
				partSize = Integer.parseInt(arrayParms[3].substring(0, arrayParms[3].toUpperCase().indexOf("M")));
			} else if (arrayParms[3].toUpperCase().endsWith("GB") || arrayParms[3].toUpperCase().endsWith("G")) {
				partSize = Integer.parseInt(arrayParms[3].substring(0, arrayParms[3].toUpperCase().indexOf("G")));
				partSize = partSize * 1024;
			} else {
				partSize = Integer.parseInt(arrayParms[3]);
			}
		} catch (NumberFormatException nfe) {
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[3] + ""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		String partName = "";
		for (int j=4; j<arrayParms.length; j++) {
			if (arrayParms[j].startsWith("part=")) {
				String parm = arrayParms[j].substring(5);
				try {
					partIdx = Integer.parseInt(parm);
				} catch (NumberFormatException nfe) {
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{parm + ""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			} else if (arrayParms[j].equalsIgnoreCase("-y"))
				bPrompt = false;
			else if (arrayParms[j].startsWith("name=")) {
				partName = arrayParms[j].substring(5);
			} else if (arrayParms[j].startsWith("count=")) {
				String parm = arrayParms[j].substring(6);
				try {
					partCnt = Integer.parseInt(parm);
				} catch (NumberFormatException nfe) {
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{parm + ""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			} else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[j] + ""});
		}
		if (partIdx == -1)
			partIdx = 0;
		// A count of zero or less becomes 0. No split then happens, but the unchanged list is
		// still written back.
		if (partCnt <= 0)
			partCnt = 0;
		
		if (isLD) {
			if (((LogicalDrive)aLDs.get(idx)).getPartitionCount() < (partIdx + 1) || partIdx < 0) {
				stdOP.setValues("", 1, 11, "command_create_part_not_found", new String[]{partIdx+ ""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			} else if ((((LogicalDrive)aLDs.get(idx)).getPartitionCount() + partCnt) > device.getPage00().getIntValue("MaxSupportedPartitionCountPerLogicalVolume")) {
				stdOP.setValues("", 1, 20, "command_create_partition_exceed", new String[]{
						device.getPage00().getIntValue("MaxSupportedPartitionCountPerLogicalVolume") + ""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 20;
			} else if ((partSize * partCnt) >= ((LogicalDrive)aLDs.get(idx)).partitionData[partIdx][1]) {
				stdOP.setValues("", 1, 20, "command_create_size_to_large", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 20;
			} else if (partSize <= 0) {
				stdOP.setValues("", 1, 20, "command_create_size_to_small", new String[]{arrayParms[3] + ""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 20;
			}
		} else {
			if (((LogicalVolume)aLVs.get(idx)).getPartitionCount() < (partIdx + 1) || partIdx < 0) {
				stdOP.setValues("", 1, 11, "command_create_part_not_found", new String[]{partIdx+ ""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			} else if ((((LogicalVolume)aLVs.get(idx)).getPartitionCount() + partCnt) > device.getPage00().getIntValue("MaxSupportedPartitionCountPerLogicalVolume")) {
				stdOP.setValues("", 1, 20, "command_create_partition_exceed", new String[]{
						device.getPage00().getIntValue("MaxSupportedPartitionCountPerLogicalVolume") + ""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 20;
			} else if ((partSize * partCnt) >= ((LogicalVolume)aLVs.get(idx)).partitionData[partIdx][1]) {
				stdOP.setValues("", 1, 20, "command_create_size_to_large", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 20;
			} else if (partSize <= 0) {
				stdOP.setValues("", 1, 20, "command_create_size_to_small", new String[]{arrayParms[3] + ""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 20;
			}
		}
		int ldlvID = -1;
		try {
			if (isLD) {
				ldlvID = ((LogicalDrive)aLDs.get(idx)).getLogicalDriveID();
			} else {
				ldlvID = ((LogicalVolume)aLVs.get(idx)).getId();
			}
			ArrayList parts = device.getPartitionAllList(ldlvID);
			if (RaidToolLib.IsLdLvMapped(raidcmd.m_device, ldlvID, partIdx)) {
				stdOP.setValues("", 1, 15, "command_create_snapshot_set_fail_partitionMapped", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 15;
			} else if (RaidToolLib.isPartitionBAS(raidcmd.m_device, ldlvID, partIdx)) {
				stdOP.setValues("", 1, 19, "command_create_snapshot_set_fail_alreadySS", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 19;
			} else if (RaidToolLib.isPartitionSAS(raidcmd.m_device, ldlvID, partIdx)) {
				stdOP.setValues("", 1, 19, "command_create_snapshot_set_fail_alreadySC", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 19;
			}
			// spilitPart is applied once per new partition with indexes partIdx, partIdx+1 and so
			// on, each time on the list returned by the previous call. The whole list is then sent
			// with a single setPartition.
			for (int k=0; k<partCnt; k++) {
				parts = RaidToolLib.spilitPart(parts, partIdx+k, partSize);
			}
			raidcmd.m_device.setPartition(ldlvID, parts);
			// Names go on the new partitions in order. With a count above 1, each gets its
			// position appended, so name=data count=3 gives data0, data1 and data2, while count 1
			// gives data.
			if (partName.length() > 0) {
				for (int k=0; k<partCnt; k++)
					raidcmd.m_device.setPartition(ldlvID, partIdx+k, partName + (partCnt <= 1 ? "" : k + ""));
			}
			raidcmd.stdOP.setValues("", 1, 0, "", null, null, null);
			raidcmd.println(raidcmd.stdOP.getOutput());
			return 0;
		} catch (AgentException ae) {
			stdOP.setValues("", 1, 1, "command_create_mulpart_fail", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		} catch (EIException ee) {
			stdOP.setValues("", 1, 21, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 21;
		}
	}
	
	/**
	 * One free LUN slot collected by autoMap: the logical channel number, target id, LUN, the
	 * actual LUN returned by getAvailableHLunNum, and the host id to filter on.
	 */
	class Map {
		public int chNum;
		public int scsiID;
		public int lun;
		public int actLun;
		public String iqnID = "";
		
		Map(int chNum, int scsiID, int lun, int actLun, String iqnID) {
			this.chNum = chNum;
			this.scsiID = scsiID;
			this.lun = lun;
			this.actLun = actLun;
			this.iqnID = iqnID;
		}
		
		/**
		 * Text form printed to the debug log and standard output before each mapping is added.
		 */
		public String toString() {
			return "ChNum: " + chNum + ", scsiID: " + scsiID + ", lun: " + lun + 
					", actLun: " + actLun + ", iqnID: " + iqnID;
		}
	}
	
	
	/**
	 * create automap vv [count=n] [host=id] maps VVs to free LUNs. It takes the first count VVs in
	 * type-35 order (by default all of them) and pairs them with free slots in order. Slots come
	 * from primary target ids on every host channel first and then from secondary ids, taking each
	 * LUN for which isFilterMapped returns 0, until count slots are held. If fewer slots than
	 * count are found, not-enough-mapping is returned before anything is mapped.
	 */
	private int autoMap(RaidCmd raidcmd, String[] arrayParms) {
		Device device = raidcmd.m_device;
		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 3)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3] + ""});
		try {
			device.getAllISCSIHostAttribute();
			device.initAllHostLuns();
		} catch (Exception e) {}
		String name = "";
		ArrayList<BAT> vvs = device.dataManager.getEIObjects(35);
		Channel[] chls = device.getHostChannel();
		int maxLun = device.getPage61().getCurrentLuns();
		ArrayList<Map> maps = new ArrayList<Map>();
		String zerox16 = "0000000000000000";
		if (arrayParms[1].equalsIgnoreCase("vv")) {
			int count = vvs.size();
			String hostID = zerox16;
			for (int i=2; i<arrayParms.length; i++) {
				if (arrayParms[i].startsWith("count=")) {
					try {
						count = Integer.parseInt(arrayParms[2].substring(6));
						if (count > vvs.size())
							return RaidToolLib.Fail(raidcmd, "command_not_enough_vv", null);
					} catch (Exception e) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2] + ""});
					}
				} else if (arrayParms[i].startsWith("host=")) {
					hostID = arrayParms[i].substring(5);
				} 
			}
			
			firstPass:
			for (int k=0; k<chls.length; k++) {
				Channel ch = chls[k];
				int[] scsiIDs = ch.getHostIdList(true);
				for (int i=0; i<scsiIDs.length; i++) {
					for (int j=0; j<maxLun; j++) {
						if (maps.size() >= count)
							break firstPass;
						if (device.isFilterMapped(ch.getLogicalChannelNumber(), scsiIDs[i], j) == 0) {
							int actualLun = device.getAvailableHLunNum(ch.getLogicalChannelNumber(), scsiIDs[i], j, 0, hostID);
							Map map = new Map(ch.getLogicalChannelNumber(), scsiIDs[i], j, actualLun, hostID);
							maps.add(map);
						}
					}
				}
			}
			secondPass:
			for (int k=0; k<chls.length; k++) {
				Channel ch = chls[k];
				int[] scsiIDs = ch.getHostIdList(false);
				for (int i=0; i<scsiIDs.length; i++) {
					for (int j=0; j<maxLun; j++) {
						if (maps.size() >= count)
							break secondPass;
						if (device.isFilterMapped(ch.getLogicalChannelNumber(), scsiIDs[i], j) == 0) {
							int actualLun = device.getAvailableHLunNum(ch.getLogicalChannelNumber(), scsiIDs[i], j, 0, hostID);
							Map map = new Map(ch.getLogicalChannelNumber(), scsiIDs[i], j, actualLun, hostID);
							maps.add(map);
						}
					}
				}
			}
			
			if (maps.size() < count)
				return RaidToolLib.Fail(raidcmd, "command_not_enough_mapping", null);
		} else
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1] + ""});
		
		// Map each virtual volume to one of the collected free LUNs
		try {
			int j = maps.size();
			for (int i = 0; i < j; i++) {
				BAT vv = vvs.get(i);
				if (vv != null) {
					Map map = maps.get(i);
					
					RaidToolLib.printDbgAndStd(map);
					// The default host id of sixteen zeros is passed as both the mask and the host
					// id. A given host id is paired with an all-F mask. The filter name is empty.
					if (map.iqnID.equalsIgnoreCase(zerox16))
						device.addSnapshotLunFilterNew(map.chNum, map.scsiID, map.lun, map.actLun, 0, 0, vv.getBATUid(), zerox16, zerox16, name, 0);
					else
						device.addSnapshotLunFilterNew(map.chNum, map.scsiID, map.lun, map.actLun, 0, 0, vv.getBATUid(), "FFFFFFFFFFFFFFFF", map.iqnID, name, 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	
	/**
	 * delete map all loads iSCSI host attributes and host LUNs, ignoring errors, and calls
	 * unMapAll. A failure is logged and returns the Fail result.
	 */
	private int deleteAllMap(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length > 2)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2] + ""});
		Device device = raidcmd.m_device;
		try {
			device.getAllISCSIHostAttribute();
			device.initAllHostLuns();
		} catch (Exception e) {}
		try {
			device.unMapAll();
		} catch (Exception e) {
			RaidToolLib.printDbg("delete all maps failed!", e);
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	
	private int clearCoreDump(RaidCmd raidcmd, String[] arrayParms) {
		try {
			raidcmd.m_device.clearCoreDump();
		} catch (Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	
	/**
	 * remote fetches the extended host info of the first type-42 media extent id; the value is not
	 * shown, and only success or failure is reported. With no media extent ids, get(0) throws, and
	 * the Fail result is returned with the stack trace on standard output.
	 */
	private int remote(RaidCmd raidcmd, String[] arrayParms) {
		try {
			ArrayList meIds = raidcmd.m_device.dataManager.getEIObjects(42);
			raidcmd.m_device.getMediaExtendedHostInfo((MediaExtentId)meIds.get(0));
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	
	/**
	 * The listener started by remotecmd. Nothing here sets it back to null, so a second remotecmd
	 * on the same instance is refused with the already-started result.
	 */
	Thread remoteCmdThread = null;
	/**
	 * remotecmd <x> [port=n] [abort=text] reads options from index 2 on, so the second token is
	 * not examined. The listener binds to the loopback address on port 51222 unless port= is
	 * given, runs on its own thread, and success is returned once it has started. A bind failure
	 * or a bad port number returns the Fail result.
	 */
	private int remoteCommand(RaidCmd raidcmd, String[] arrayParms) {
		String abortStr = "";
		int port = 51222;
		try {
			for (int i=2; i<arrayParms.length; i++) {
				if (arrayParms[i].startsWith("port=")) {
					port = Integer.parseInt(arrayParms[i].substring(5));
				} else if (arrayParms[i].startsWith("abort=")) {
					String abortValue = arrayParms[i].substring(6);
					abortStr = abortValue;
				} else
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
			} 
			if (remoteCmdThread != null)
				return RaidToolLib.Fail(raidcmd, "command_thread_already_started", null);
			else {
				remoteCmdThread = new RemoteCommandListener(raidcmd, port, abortStr);
				remoteCmdThread.start();
			}
		} catch (Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	
	/**
	 * getinternalevent writes the internal event file under its default name, mapping agent and
	 * I/O failures to their own messages.
	 */
	private int getInternalEvent(RaidCmd raidcmd, String[] arrayParms) {
		Device device = raidcmd.m_device;
		try {
			getInternalEvent(device, "");
		} catch (AgentException e) {
			return RaidToolLib.Fail(raidcmd, "command_agentException", null);
		}
		catch (IOException e) {
			return RaidToolLib.Fail(raidcmd, "command_io_exception", null);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	
	
	 /**************************************************************************
	 * <pre>
	 * Save internal events to a file.
	 *
	 * @param device the device
	 * @param newFilename the new filename
	 ***************************************************************************/
	private void getInternalEvent(Device device,String newFilename)
			throws AgentException, IOException {
		// The default name is the device UID followed by _InternalEvent.txt in the working
		// directory; a non-empty newFilename replaces it.
		String filename = device.getUID() + "_InternalEvent.txt";
		if( newFilename != null && (newFilename.length() > 0)) filename = newFilename;
		File file = new File(filename);
		LinkedList eventList = new LinkedList();
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		StringBuffer sBuf = new StringBuffer();
		
		// All events are read into eventList before any text is built. The header holds the time,
		// model, hex serial number and controller name, or Not Set when the name is empty.
		device.getAgent().getAllEvent(device.deviceID, eventList, true);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sBuf.append("Time: " + sdf.format(new Date()) + "\r\n");
		sBuf.append("Model Name: " + device.getModelName() + "\r\n");
		sBuf.append("Serial Number: " + Long.toHexString(device.getPage00().getSerialNum()) + "\r\n");
		sBuf.append("Controller Name: " + (device.getControllerName().equalsIgnoreCase("") ? "Not Set" : device.getControllerName()) + "\r\n\r\n");
		String format = "%-10s %-15s %-25s %s\r\n";
		sBuf.append(String.format(format, "Index", "Severity", 
					"Time", "Description"));
		// One line per event in fixed-width columns; an event index of 0 prints as an empty cell.
		for (Iterator<Event> j = eventList.iterator(); j.hasNext();) {
			Event evt = j.next();
			sBuf.append(String.format(format, evt.index == 0 ? "" : evt.index,
					evt.getSeverity(), evt.getDate() + " " + evt.getTime(),
					evt.evtString));
		}
			
		/** Invert every byte before writing. */
		byte[] encBytes = sBuf.toString().getBytes();
		// XOR with 0xFFFFFFFF changes the low eight bits of each byte, so 0x41 becomes 0xBE, and
		// applying the same step again restores the text. The bytes come from the platform default
		// charset.
		for( int i = 0;  i < encBytes.length ; ++ i ){
			encBytes[i] ^= 0xFFFFFFFF;
		}
		out.write(encBytes);
		out.flush();
		out.close();
	}
	
	
	/**************************************************************************
	 * <pre>
	 * Export support data to a zip file.
	 *
	 * @param raidcmd the CLI object
	 * @param arrayParms the command parms from command line
	 * 
	 * @return the return value number
	 ***************************************************************************/
	private int getSupportFile(RaidCmd raidcmd, String[] arrayParms){
	    // getsupportfile [name] exports the device configuration to a zip file, config.zip by
	    // default. .zip is appended unless the name already ends with it in any case, so support
	    // becomes support.zip and A.ZIP is kept as it is.
	    Device tempDevice = raidcmd.m_device;
	    String zipFile = "config.zip";
	    if(arrayParms.length > 1)
		zipFile = arrayParms[1];
	    if(!zipFile.toLowerCase().endsWith(".zip"))
		zipFile = zipFile + ".zip";
	    
	    XmlToolLib xmlToolLib = new XmlToolLib();
	    xmlToolLib.exportToZip(zipFile, tempDevice, InfoTreeNodeList.SWType.CLI_DS, false);
	    return RaidToolLib.Successful(raidcmd, "command_save_to", new String[]{zipFile + ""});
	}
	
	
	/**************************************************************************
	 * <pre>
	 * get event log
	 *
	 * @param raidcmd the CLI object
	 ***************************************************************************/
	private String getEventLog(RaidCmd raidcmd){
		
		/** Store result string */
		String retstr = "";
		
		// Builds an event table into stdOP and returns its result text. Only events for which
		// isValid is true count: the first pass sizes valueList and the second fills rows of
		// index, date and time, and event text. Outside JSON mode the device is registered before
		// reading and unregistered afterwards. An AgentException leaves the count at 0 and
		// valueList null, and the table is still returned.
		ArrayList itemList = new ArrayList();		
		itemList.add(new String("#"));
		itemList.add(new String("Time"));
		itemList.add(new String("Event"));
		
		ArrayList [] valueList = null;
		
		LinkedList eventList;
		
		/** Value of the total number. */
		int tol = 0;
		try{
			if(!raidcmd.getCLIMode().isJSONMode())
				raidcmd.m_device.register();	
			eventList = (LinkedList)raidcmd.m_device.getAllEvents();
			
			/** The o index. */
			int Oindex = 0;
			
			for( int i = Oindex  ;  i < eventList.size(); ++ i ){
				Event evt = (Event) eventList.get(i);
				if(evt.isValid())
					tol++;
			}
			valueList = new ArrayList[tol];
			
			/** The index. */
			int index = 0;
			for( int i = Oindex  ;  i < eventList.size(); ++ i ){
				Event evt = (Event) eventList.get(i);
				if(evt.isValid()){
					valueList[index] = new ArrayList();
					String str = evt.getDate() + " " + evt.getTime(); 
					
					valueList[index].add(new String(String.valueOf(evt.index)));
					valueList[index].add(new String(str));
					valueList[index++].add(new String(evt.evtString));
					
					String element = "<" + evt.index + ", " + str + ">: " + evt.evtString + "\n";
					retstr = retstr + element;
				}	
			}
				
			if(!raidcmd.getCLIMode().isJSONMode())
				raidcmd.m_device.unRegister();	
		}
		catch (AgentException exp)
		{
		}
		
		/** Set values. */
		stdOP.setValues("", 1, 0, "command_show_events_shown", new String[]{tol+""}, itemList, valueList);

		return stdOP.getResult();
	}
	
	
	/**************************************************************************
	 * <pre>
	 * Create the host mapping, for 'create map' cli.
	 *
	 * @param raidcmd the CLI object
	 * @param basbatUid the basbat uid
	 * @param chPhyID the ch phy id
	 * @param chScsiId the ch scsi id
	 * @param lunId the lun id
	 * @param isVV the is vv
	 * @param isSI the is si
	 * @param bIsGroup the b is group
	 * @param primary the primary : 1 - only primary path. 2 - only alternative path. 0 - auto.
	 * @param filter the filter
	 * @param iqn the iqn
	 * @param AliasOrGroupname the alias
	 * @param bootable the bootable
	 * @param priority the priority
	 * 
	 * @return the int
	 ***************************************************************************/
	private int setMapNewFilterGroup(RaidCmd raidcmd, long basbatUid, 
			int chPhyID, int chScsiId, int lunId, boolean isVV,
			boolean isSI, boolean bIsGroup, int primary, String filter, String iqn,
			String AliasOrGroupname, int bootable, int priority) {
		/** Whether the target ID was found on the channel. */
		boolean bFlag = false;
		/** Store execute status: is mapping failure or successful. */
		boolean bIsMapping = false;
		// Host ids are resolved first. On non-iSCSI devices, an alias or group name is matched
		// against the LUN list from getHostLun(0xFF, 0, 0xff): an alias takes the host id of the
		// first matching entry, and a group collects the host ids of all matching entries. On
		// iSCSI devices the name is matched against the IQN list in the same way, collecting hex
		// IQN ids. An explicit iqn uses the hex id of the matching host IQN, and a wwn filter is
		// used as given.
		Device device = raidcmd.m_device;
		Channel[] chs = device.getHostChannel();
		Channel ch = null;
		String iqnId = null;
		IscsiIQN selIQN = null;
		/** Load all iSCSI host attributes. */
		try {
			device.getAllISCSIHostAttribute();
		}catch (Exception e){
			;
		}

		ArrayList<IscsiIQN> aIQNs = null;
		if (device.supportIscsiIQN()) {
			/** iSCSI target, get all ID/IQN sets. */
			aIQNs = (ArrayList<IscsiIQN>) device.dataManager
					.getEIObjects(30);
		}

		HashSet<String> filters = new HashSet<String>();
		/** IQN Id list.Not in iSCSI, it's empty. */
		HashSet<String> iqnIds = new HashSet<String>();

		boolean found = false;
		if (AliasOrGroupname != null) {

			if (!device.supportIscsiIQN()) {
				Vector v = new Vector();
				try {
					v = device.getHostLun(0xFF, 0, 0xff);
				} catch (Exception ex) {
					;
				}
				/** Get lun List to search. */
				Iterator i = v.iterator();
				while (i.hasNext()) {
					LunPackage entry = (LunPackage) i.next();
					if (!AliasOrGroupname.equals(bIsGroup ? entry.getGroup()
							: entry.getAliasName())) {
						continue;
					}

					found = true;
					filters.add(entry.getHostId().toString());
					if (!bIsGroup)
						break;
					// for group we require to loop all
			
				}

				if (!found) {
					return RaidToolLib.notExist(raidcmd, bIsGroup ? "command_create_map_no_such_group_name" : "command_create_map_no_such_alias_name", new String[] { AliasOrGroupname + "" });
				}
			} else {
				/** iSCSI. */
				for (int i = 0; i < aIQNs.size(); i++) {
					selIQN = aIQNs.get(i);
					if (AliasOrGroupname
							.equals(bIsGroup ? selIQN.getGroup() : selIQN
									.getAliasName())) {
						iqnId = selIQN.getHexIdString();
						if (iqnId.length() == 0 || iqnId.equals("")) {
							return RaidToolLib.invalidParamter(raidcmd,"command_name_invalid", new String[]{(bIsGroup ? "group" : "alias") + ""});
						}

						found = true;
						iqnIds.add(iqnId);
						if (!bIsGroup)
							break;
					}
				}

				if (!found) {
					return RaidToolLib.notExist(raidcmd, bIsGroup ? "command_create_map_no_such_group_name" : "command_create_map_no_such_alias_name", new String[] { AliasOrGroupname + "" });
				}
			}

		} else if (iqn != null) {
			for (int i = 0; i < aIQNs.size(); i++) {
				selIQN = aIQNs.get(i);
				if (!iqn.equals(selIQN.getHostIQN()))
					continue;

				found = true;
				break;
			}

			if (!found) {
				return RaidToolLib.notExist(raidcmd, "command_specified_IQN_does_not_exist", new String[] { iqn + "" });
			}

			iqnId = selIQN.getHexIdString();
			if (iqnId.length() == 0 || iqnId.equals("")) {
				return RaidToolLib.invalidParamter(raidcmd, "command_IQN_value_invalid", null);
			}
			iqnIds.add(iqnId);
		} else if (filter != null) {
			filters.add(filter);
		}

		// The channel is chosen by physical number and must be in host mode.
		for (int i = 0; i < chs.length; i++) {
			if (chs[i].getPhysicalChannelNumber() == chPhyID) {
				ch = chs[i];
				break;
			}
		}
		if (ch == null)
			return RaidToolLib.notExist(raidcmd,"command_show_map_no_such_ch", new String[] { chPhyID + "" });
		
		if (ch.getDriveHostMode() != Channel.HOST)
			return RaidToolLib.InvalidTarget(raidcmd,"command_create_not_host_ch",null);
		int[] idList = null;
		/** Check the target's priority. */
		if (primary == 0 || primary == 1) {
			// primary 0 means automatic: the target id is looked for among the primary ids first
			// and then the secondary ids, and primary becomes 1 or 2 depending on where it was
			// found. A value of 1 or 2 restricts the search to that list. idList ends up as the
			// list that held the target.
			idList = (int[]) ch.getHostIdList(true);
			for (int i = 0; i < idList.length; i++) {
				if (idList[i] == chScsiId) {
					if (primary == 0)
						primary = 1;
					bFlag = true;
					break;
				}
			}
		}
		if (bFlag == false) {
			if (primary == 0 || primary == 2) {
				idList = (int[]) ch.getHostIdList(false);
				for (int i = 0; i < idList.length; i++) {
					if (idList[i] == chScsiId) {
						if (primary == 0)
							primary = 2;
						bFlag = true;
						break;
					}
				}
			}
		}
		
		if (bFlag == false)
			return RaidToolLib.notExist(raidcmd, "command_show_map_no_such_target_id", new String[] { chScsiId + "" });
		boolean isWildCard = true;
		/** Default value of MASK/FC/Ch. */
		String zerox16 = "0000000000000000";
		// The id set comes from iqnIds on iSCSI models and from filters otherwise. isWildCard
		// stays true only when every id equals the sixteen-zero string or the set is empty; an
		// empty set gets one empty id so the mapping loop still runs once.
		HashSet<String> ids = new HashSet<String>();
		if (device.supportIscsiIQN()) {
			if (!iqnIds.isEmpty())
				ids = iqnIds;
		} else {
			if (!filters.isEmpty())
				ids = filters;
		}

		if (!ids.isEmpty()) {
			for (String id : ids) {
				if (!id.equalsIgnoreCase(zerox16)) {
					isWildCard = false;
					break;
				}
			}
		} else {
			ids.add("");
		}
		
		int mapCount = 0;
		// The current I/O timeout type is saved so it can be restored after each mapping attempt.
		int oriTimeoutType = device.getAgent().getIOTimeoutType();

		int maxLun = device.getPage61().getCurrentLuns();
		// lunId must be below page 61's current LUN count; with 128 LUNs the highest allowed is
		// 127. Otherwise code 20 is returned.
		if( lunId >= maxLun ){
			stdOP.setValues("",1,20,"command_lun_number_not_available",new String[]{ lunId + ""},null,null);
			raidcmd.println(stdOP.getOutput());
			return stdOP.getRetCode();
		}
		
	
		if (idList != null && idList.length > 0) {
			for (int i = 0; i < idList.length; i++) {
				if (idList[i] != chScsiId)
					continue;
				
				try {
					// For each id, host LUNs are reloaded and LUNs 0 up to lunId are scanned. A
					// non-wildcard mapping is refused if any of those LUNs already holds a package
					// that is not type 2 and has LUN number lunId. At lunId, an actual host LUN is
					// requested for this id (or for the zero id when wildcard) and the filter is
					// added. The I/O timeout is set to 4 during the call and restored in finally.
					for (String id : ids) {
						/** Init for host LUN */
						device.initAllHostLuns();
						
						for( int j = 0; j < maxLun; ++ j ){
							
							Vector<LunPackage> v = null;
							v = device.getHostLun(ch.getLogicalChannelNumber(), chScsiId, j);
						
							if ( v != null && v.size() > 0 ){

								if(isWildCard){
									continue;
								}
								

								if (v.size() == 1){
									LunPackage Lun = v.get(0);
									if(Lun.getPackageType() == 0)
										continue;									
								}
																
								for (LunPackage Lun : v) {
									if(Lun.getPackageType() == 2)
										continue;								
									if(Lun.getLunNo() != lunId)
										continue;
									
									return RaidToolLib.InvalidTarget(raidcmd, "command_create_can_not_mapped_again", null);
								}
							}
							if(j == lunId){
								
								int actualLun = -1;
								if (isWildCard) {
									actualLun = device.getAvailableHLunNum(ch.getLogicalChannelNumber(), chScsiId, j,bootable, zerox16);
								} else {
									actualLun = device.getAvailableHLunNum(ch.getLogicalChannelNumber(), chScsiId, j,bootable, id);
								}
								
								if (actualLun < 0){
									return RaidToolLib.Fail(raidcmd, "command_no_available_actual_lun", null);
								}

								System.out.println("[hLun]: " + actualLun);
								
								device.getAgent().setIOTimeout(4);
								
								if (isWildCard)
									device.addSnapshotLunFilterNew(ch.getLogicalChannelNumber(), chScsiId, j,actualLun, 0, 0, basbatUid, zerox16, zerox16,null, 0);
								else
									device.addSnapshotLunFilter_maskNew(ch.getLogicalChannelNumber(), chScsiId, j,actualLun, 0, 0, basbatUid,"FFFFFFFFFFFFFFFF", id, null,priority);
									
								bIsMapping = true;
								++mapCount;
								break;
							}
						}
					}
				} catch (AgentException ae) {
					return RaidToolLib.Fail(raidcmd);
				} catch (EIException ee) {
					return RaidToolLib.EIException(raidcmd);
				} finally {
					device.getAgent().setIOTimeout(oriTimeoutType);
				}
				break;
			}
		}

		/// The last result
		if (bIsMapping && mapCount >= ids.size()) {
			// Success needs at least one mapping and one mapping per id, so a group of three hosts
			// must produce three filter entries. Otherwise the LUN is reported as occupied with
			// code 20.
			return RaidToolLib.Successful(raidcmd);
		} else {
			stdOP.setValues("",1,20,"command_create_map_lun_num_is_occupied",new String[]{ lunId + ""},null,null);			
			raidcmd.println(stdOP.getOutput());
			return stdOP.getRetCode();
		}
	}
	
	

	/**
	 * create map <vv|si> <hex id> [<ch> <target> <lun> [options]]. With only the id, the default
	 * mapping is made by RaidToolLib.createDefaultMap. Otherwise channel, target and LUN are
	 * required, and the options select one host (wwn=, iqn=, host= or group=) plus bootable=,
	 * priority= and assign=slotA|slotB. All of these are passed to setMapNewFilterGroup. At most
	 * ten tokens are allowed.
	 */
	private int CreateHostLunMapNewFilter(RaidCmd raidcmd, String[] arrayParms)
	{
		Device device = raidcmd.m_device;
		//
		// check required parameters
		//
		if(arrayParms.length < 3)
			return RaidToolLib.noRequiredParamter(raidcmd);

		if(arrayParms.length > 10)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[10] + "" });

		//
		// init host luns
		//
		try
		{
			device.initAllHostLuns();
		}
		catch (Exception e)
		{
		}


		device.dataManager.getEIObjects(35);
		device.dataManager.getEIObjects(23);

		//
		// check vv/si
		//
		boolean isVV = false;
		boolean isSI = false;
		boolean isLD = false;

		if(arrayParms[1].equalsIgnoreCase("vv"))
			isVV = true;
		else if(arrayParms[1].equalsIgnoreCase("si") || arrayParms[1].equalsIgnoreCase("snapshot-image"))
			isSI = true;
		else
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[1] + "" });
		}

		int ldlvIdx = -1;
		int ldlvID = -1;
		int partIdx = 0;

		long batid = 0;
		BAT bat = null;
		LogicalDrive ld = null;

		if(isVV || isSI)
		{
			try
			{
				// The id is read as hex with Long.valueOf, so 1A is 26.
				batid = Long.valueOf(arrayParms[2], 16).longValue();
			}
			catch (NumberFormatException nfe)
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[2] + "" });
			}
		}

		//
		// if only vv / si in command
		//
		if(arrayParms.length == 3)
		{
			// Three tokens mean no channel was given: the default mapping for the id is created,
			// and its boolean result becomes success or Fail. Four or five tokens are reported as
			// missing arguments.
			if(RaidToolLib.createDefaultMap(device, batid, null))
				return RaidToolLib.Successful(raidcmd);
			else
				return RaidToolLib.Fail(raidcmd);				

		}
		else if(arrayParms.length < 6)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}

		// These option prefixes are used to explain misplaced tokens. assign= must stay last,
		// because the loops below treat the last entry separately from the others.
		String[] params = new String[]{"wwn=", "iqn=", "host=", "group=", "bootable=", "priority=", "assign="};

		//
		// chid, scsiid, lunID
		//
		int chId = -1;
		int scsiId = -1;
		int lunId = -1;

		try
		{
			chId = Integer.parseInt(arrayParms[3]);
			if(chId < 0)
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3] + ""});
		}
		catch (NumberFormatException nfe)
		{
			// A channel token that is not a number but starts with one of the host or filter
			// options gets the used-for-extended-LUN message. One starting with assign= gets the
			// cannot-be-used-for-default-mapping message.
			for(int j=0;j<params.length - 1;j++){
				if(arrayParms[3].startsWith(params[j]))
					return RaidToolLib.invalidConfig(raidcmd,"command_parameter_is_used_for_extended_lun_functionality", new String[]{arrayParms[3] + ""});
			}
			if( arrayParms[3].startsWith( params[params.length - 1] ) )
				return RaidToolLib.invalidConfig(raidcmd,"command_parameter_cannot_be_used_for_default_mapping", new String[]{arrayParms[3] + ""});
			
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3] + ""});
		}

		try
		{
			scsiId = Integer.parseInt(arrayParms[4]);
			if(scsiId < 0)
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4] + ""});
		}
		catch (NumberFormatException nfe)
		{
			for(int j=0;j<params.length - 1;j++){
				if(arrayParms[4].startsWith(params[j]))
					return RaidToolLib.invalidConfig(raidcmd,"command_parameter_is_used_for_extended_lun_functionality", new String[]{arrayParms[4] + ""});
			}
			if(arrayParms[4].startsWith(params[params.length - 1]))
				return RaidToolLib.invalidConfig(raidcmd,"command_parameter_cannot_be_used_for_default_mapping", new String[]{arrayParms[4] + ""});

			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4] + ""});
		}

		try
		{
			lunId = Integer.parseInt(arrayParms[5]);
			if(lunId < 0)
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5] + ""});
		}
		catch (NumberFormatException nfe)
		{
			// For example, create map vv 1A 0 112 wwn=ABC puts wwn=ABC where the LUN belongs, so
			// it is reported as used for extended LUN functionality.
			for(int j=0;j<params.length - 1;j++){
				if(arrayParms[5].startsWith(params[j]))
					return RaidToolLib.invalidConfig(raidcmd,"command_parameter_is_used_for_extended_lun_functionality", new String[]{arrayParms[5] + ""});
			}
			if(arrayParms[5].startsWith(params[params.length - 1]))
				return RaidToolLib.invalidConfig(raidcmd,"command_parameter_cannot_be_used_for_default_mapping", new String[]{arrayParms[5] + ""});

			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5] + ""});
		}

		int primary = 0;
		String wwn = null;
		String mask = "FFFFFFFFFFFFFFFF";
		String name = null;
		String AliasOrGroupname = null;
		String iqn = null;
		int bootable = 0;
		int priority = 3;	// 1:high  2:low  3:normal
		int type = 0;

		int mode = 0;
		boolean bWwn = false;
		boolean bIqn = false;
		boolean bHost = false;
		boolean bGroup = false;
		int iBootable = -1;
		int iPriority = -1;
		
		String parm = null;
		for(int i=6;i<arrayParms.length;i++)
		{
			if(arrayParms[i].startsWith("wwn="))
			{
				if(!RaidToolLib.isFilterEnabled(raidcmd))
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });

				// Only one host selector is allowed; a second wwn=, iqn=, host= or group= is
				// rejected as an invalid parameter.
				if(bWwn || bIqn || bHost || bGroup)
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				bWwn = true;

				if(device.supportIscsiIQN())
					return RaidToolLib.InvalidTarget(raidcmd, "command_parameter_is_only_used_for_fc_model", new String[]{"wwn"});

				wwn = arrayParms[i].substring(4);

				// left-pad the wwn with zeros to 16 hex digits
				if(wwn.length() < 16)
					wwn = ("0000000000000000" + wwn).substring(wwn.length(), 16 + wwn.length());
				
				// For example, wwn=abc becomes 0000000000000ABC before validation.
				wwn = wwn.toUpperCase();
				
				if(!RaidToolLib.checkIsValidFilterHexID(wwn))
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i].substring(4) + "" });

			}
			else if(arrayParms[i].startsWith("iqn="))
			{
				if(!RaidToolLib.isFilterEnabled(raidcmd))
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });

				if(bWwn || bIqn || bHost || bGroup)
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
				
				if(!device.supportIscsiIQN())
					return RaidToolLib.InvalidTarget(raidcmd, "command_parameter_is_only_used_for_iscsi_model", new String[]{"iqn"});
				
				bIqn = true;

				iqn = arrayParms[i].substring(4);
			}
			else if(arrayParms[i].startsWith("host="))
			{
				if(!RaidToolLib.isFilterEnabled(raidcmd))
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });

				if(bWwn || bIqn || bHost || bGroup)
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });

				bHost = true;

				AliasOrGroupname = arrayParms[i].substring(5);
			}
			else if(arrayParms[i].startsWith("group="))
			{
				if(!RaidToolLib.isFilterEnabled(raidcmd))
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });

				if(bWwn || bIqn || bHost || bGroup)
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });

				bGroup = true;

				AliasOrGroupname = arrayParms[i].substring(6);
			}
			else if(arrayParms[i].startsWith("assign="))
			{
				// assign= is compared, ignoring case, with ArgString.slotA() and slotB(), and
				// forces the primary (1) or secondary (2) target list.
				if(arrayParms[i].substring(7).equalsIgnoreCase(ArgString.slotA()))
				{
					primary = 1;
				}
				else if(arrayParms[i].substring(7).equalsIgnoreCase(ArgString.slotB()))
				{
					primary = 2;
				}
				else
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
			}
			else if(arrayParms[i].startsWith("bootable="))
			{
				if(!RaidToolLib.isFilterEnabled(raidcmd))
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });

				String strBootable = arrayParms[i].substring(arrayParms[i].indexOf("=")+1);
				iBootable = i;
				if(strBootable.equalsIgnoreCase("disable"))
					bootable = 0;
				else if(strBootable.equalsIgnoreCase("enable"))
					bootable = 1;
				else
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
			}
			else if(arrayParms[i].startsWith("priority="))
			{
				if(!RaidToolLib.isFilterEnabled(raidcmd))
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });

				String strPriority = arrayParms[i].substring(arrayParms[i].indexOf("=")+1);
				iPriority = i;
				if(strPriority.equalsIgnoreCase("high"))
					priority = 1;
				else if(strPriority.equalsIgnoreCase("low"))
					priority = 2;				
				else if(strPriority.equalsIgnoreCase("normal"))
					priority = 3;
				else
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
			}
			else
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + "" });
			}
		}
		
		// bootable= and priority= apply only together with a host selector. Without one they are
		// rejected with the extended-LUN message naming the token.
		if( (bWwn || bIqn || bHost || bGroup) == false )
		{
			if(iPriority > 0)
				return RaidToolLib.invalidConfig(raidcmd,"command_parameter_is_used_for_extended_lun_functionality", new String[]{arrayParms[iPriority] + ""});
			if(iBootable > 0)
				return RaidToolLib.invalidConfig(raidcmd,"command_parameter_is_used_for_extended_lun_functionality", new String[]{arrayParms[iBootable] + ""});
		}
		
		return setMapNewFilterGroup(raidcmd, batid, chId, scsiId, lunId, isVV, isSI, bGroup,
						primary, wwn, iqn, AliasOrGroupname, bootable, priority);
	}

	/**
	 * Sends a disk firmware file through PASSTHROUGH.passthroughATACmd in three phases: a start
	 * command carrying a 27-byte parameter list and the total length, data commands of up to 2048
	 * bytes with their offsets, and an end command. The tokens are [cmd, file name, disk index].
	 * Unlike downloadSATADiskFirmware, it neither saves nor restores a log page.
	 */
	private void downloadSATADiskFirmwareJOBD(RaidCmd raidcmd, String[] arrayParms) throws Exception {

		System.out.println( "filename=" + arrayParms[ 1 ] + " index=" + arrayParms[ 2 ] );

		String filename = arrayParms[ 1 ];
		String diskIndex = arrayParms[ 2 ];

		File f = new File( filename );
		FileInputStream fin = new FileInputStream( f );
		int rc = 0;
		long dataLength = ( long )f.length();
		long offset = 0;
		byte[] cdb = null;
		String tmpParm[] = null;
		byte[] data = null;

		tmpParm = new String[ 6 ];
		tmpParm[ 0 ] = diskIndex;
		tmpParm[ 1 ] = "start";

		data = new byte[ 27 ];
		data[ 0 ] = 0;
		data[ 1 ] = 0;
		data[ 2 ] = 2;
		data[ 3 ] = 0;
		data[ 4 ] = 7;
		data[ 5 ] = 7;
		data[ 6 ] = 1;
		data[ 7 ] = 7;
		data[ 8 ] = 2;
		// Bytes 9 and 11 carry the file length in 512-byte blocks, low byte first. For a
		// 1,049,088-byte file that is 2049 blocks, giving 1 and 8. The divisions are integer, so
		// the ceil calls receive whole numbers and a partial last block is not counted.
		data[ 9 ] = ( byte )( Math.ceil( dataLength / 512 ) % 256 );
		data[ 10 ] = 3;
		data[ 11 ] = ( byte )( Math.ceil( dataLength / 512 / 256 ) % 256 );
		data[ 12 ] = 4;
		data[ 13 ] = 0;
		data[ 14 ] = 5;
		data[ 15 ] = 0;
		data[ 16 ] = 6;
		data[ 17 ] = 0;
		data[ 18 ] = 7;
		data[ 19 ] = ( byte )0x92;
		for( int i = 1; i <= 7; i++ )
			data[ 19 + i ] = ( byte )i;

		tmpParm[ 2 ] = Tool.getHexBytesString( data );
		tmpParm[ 3 ] = String.valueOf( dataLength );
		tmpParm[ 4 ] = "write";
		tmpParm[ 5 ] = "SATA";

		PASSTHROUGH.passthroughATACmd( raidcmd, tmpParm );

		raidcmd.println("Transfering data ...");
		boolean debug = false;
		if( debug )
			return;
		long tmpDataLen = dataLength;
		// send the file in chunks of up to 2048 bytes
		while(true){
			int bufLen = 2048;
			if( tmpDataLen < 2048 )
				bufLen = ( int )tmpDataLen;
			if( bufLen <= 0 )
				break;

			byte dataContent[] = new byte[ bufLen ];
			rc = fin.read( dataContent );
			tmpParm = new String[ 4 ];
			tmpParm[ 0 ] = diskIndex;
			tmpParm[ 1 ] = "data";
			tmpParm[ 2 ] = String.valueOf( offset );
			tmpParm[ 3 ] = Tool.getHexBytesString( dataContent );

			PASSTHROUGH.passthroughATACmd( raidcmd, tmpParm );
			// offset grows by the bytes actually read while the remaining count drops by the chunk
			// size. A 5000-byte file goes out as 2048 bytes at offset 0, 2048 at 2048 and 904 at
			// 4096.
			offset += rc;
			tmpDataLen -= bufLen;
		}
		raidcmd.println("Transfering data finished.");
		raidcmd.println("Send last command.");
		tmpParm = new String[ 2 ];
		tmpParm[ 0 ] = diskIndex;
		tmpParm[ 1 ] = "end";

		PASSTHROUGH.passthroughATACmd( raidcmd, tmpParm );
	}

	/**
	 * Updates SATA disk firmware while keeping one log page intact. The 516-byte page is read
	 * first, the firmware is sent through PASSTHROUGH.passATACmdDirect as start, data and end
	 * commands, and the two 252-byte blocks saved from the page are then written back with LOG
	 * SELECT. The tokens are [cmd, file name, disk index]. If the page read returns fewer than 512
	 * bytes, nothing is sent.
	 */
	private void downloadSATADiskFirmware(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{
		System.out.println("filename="+arrayParms[1]+" index="+arrayParms[2]);

		String filename = arrayParms[1];
		String diskIndex = arrayParms[2];

		File f = new File(filename);
		FileInputStream fin = new FileInputStream(f);

		int rc = 0;
		long dataLength = f.length();	// all data length
		long offset = 0;
		byte[] cdb = null;
		String[] tmpParm = null;

		byte[] data = null;
		byte[] reservedData1 = new byte[252];
		byte[] reservedData2 = new byte[252];

		//----- LOG SENSE -------------------------------------------
		cdb = new byte[10];
		cdb[0] = (byte)0x4D;
		cdb[1] = (byte)0x00;
		cdb[2] = (byte)0x4F;
		cdb[3] = (byte)0x00;
		cdb[4] = (byte)0x00;
		cdb[5] = (byte)0x00;
		cdb[6] = (byte)0x00;
		cdb[7] = (byte)0x02;	//allocation length
		cdb[8] = (byte)0x04;	//allocation length
		cdb[9] = (byte)0x00;

		tmpParm = new String[5];
		tmpParm[0] = "read";
		tmpParm[1] = arrayParms[2];
		tmpParm[2] = Tool.getHexBytesString(cdb);
		tmpParm[3] = "516";
		tmpParm[4] = "SATA";
		byte[] tmpData = readWithReturn(raidcmd, tmpParm, false);

		// Bytes 8 to 259 of the response form the first block. The second block starts at 264 and
		// is cut short if the response is shorter than 516 bytes.
		if (tmpData != null && tmpData.length >= 512)
		{
			for (int i=0; i<252; i++)
				reservedData1[i] = tmpData[i+8];
			for (int i=264, j=0; i<tmpData.length && j<252; i++, j++)
				reservedData2[j] = tmpData[i];
		}
		else
		{
			//reading the current log page failed
			RaidToolLib.Fail(raidcmd);
			// The Fail result is printed, but the method is void, so execute still returns 0 for
			// this command.
			return;
		}
		//-----------------------------------------------

		File TmpL = new File("TmpL");
		BufferedOutputStream out = null;

		//----- ATA_PASS_THROUGH -------------------------------------------
		tmpParm = new String[6];
		tmpParm[0] = diskIndex;
		tmpParm[1] = "start";		//option "start"

		//prepare Parameter list
		data = new byte[0x1B];   //set byte length is '1B'

		data[0] = (byte)0x00;
		data[1] = (byte)0x00;

		//Timeout Value, byte 2~3
		data[2] = (byte)0x02;
		data[3] = (byte)0x00;

		//ATA FEATURE, bytes 4~5
		 //for master and slave device
		data[4] = (byte)0x07;	//Master
		data[5] = (byte)0x07;	//Slave

		//for master and slave device
		data[6] = (byte)0x01;	//Master
		data[7] = (byte)0x07;	//Slave

		//LBA mid, bytes 8~9
		 //for master and slave device
		data[8] = (byte)0x02;	//Master
		// tmpI is the length in 512-byte blocks from integer division, and data[9] takes its low
		// byte; 10,240 bytes give 20.
		int tmpI = (int)Math.ceil(dataLength/512);
		data[9] = (byte)(tmpI%256);	//Slave

		//LBA high, bytes 10~11
		 //for master and slave device
		data[10] = (byte)0x03;	//Master
		data[11] = (byte)((Math.ceil(dataLength/512/256))%256);	//Slave

		//ATA DEVICE, bytes 12~13
		 //for master and slave device
		data[12] = (byte)0x04;	//Master
		data[13] = (byte)0x00;	//Slave

		//ATA Command, bytes 14~15
		 //for master and slave device
		data[14] = (byte)0x05;	//Master
		data[15] = (byte)0x00;	//Slave

		//ATA BSL, bytes 16~17
		 //for master and slave device
		data[16] = (byte)0x06;	//Master
		data[17] = (byte)0x00;	//Slave

		//ATA Mode, bytes 18~19
		 //for master and slave device
		data[18] = (byte)0x07;	//Master
		data[19] = (byte)0x92;	//Slave

			//Ending CDB, bytes 20~26
		data[20] = (byte)0x01;
		data[21] = (byte)0x02;
		data[22] = (byte)0x03;
		data[23] = (byte)0x04;
		data[24] = (byte)0x05;
		data[25] = (byte)0x06;
		data[26] = (byte)0x07;

		tmpParm[2] = Tool.getHexBytesString(data);
		tmpParm[3] = String.valueOf(dataLength);
		tmpParm[4] = "write";
		tmpParm[5] = "SATA";
		PASSTHROUGH.passATACmdDirect(raidcmd, tmpParm);		//send out first command
		//-----------------------------------------------

		//data content
		long tmpDataLen = dataLength;
		int bufLen = 2048;
		byte[] dataContent = null;

		raidcmd.println("Transfering data ...");

		while (true)
		{
			// The chunk loop works as in downloadSATADiskFirmwareJOBD: 2048 bytes per data
			// command, a shorter last one, and offset advanced by the bytes read.
			bufLen = 2048;
			if (tmpDataLen < 2048)
				bufLen = (int)tmpDataLen;
			if (bufLen <= 0)
				break;

			dataContent = new byte[bufLen];
			rc = fin.read(dataContent);

			//----- ATA_PASS_THROUGH -------------------------------------------
			tmpParm = new String[4];
			tmpParm[0] = diskIndex;
			tmpParm[1] = "data";		//option "data"
			tmpParm[2] = String.valueOf(offset);
			tmpParm[3] = Tool.getHexBytesString(dataContent);
			PASSTHROUGH.passATACmdDirect(raidcmd, tmpParm);		//send out data block
			//-----------------------------------------------

			offset += rc;
			tmpDataLen -= bufLen;
		}
		raidcmd.println("Transfering data finished.");
		raidcmd.println("Send last command.");

		//----- ATA_PASS_THROUGH -------------------------------------------
		tmpParm = new String[2];
		tmpParm[0] = diskIndex;
		tmpParm[1] = "end";		//option "end"
		PASSTHROUGH.passATACmdDirect(raidcmd, tmpParm);		//send out last command
		//-----------------------------------------------

		//----- LOG SELECT -------------------------------------------
		cdb = new byte[10];
		cdb[0] = (byte)0x4C;
		cdb[1] = (byte)0x01;
		cdb[2] = (byte)0x40;
		cdb[3] = (byte)0x00;
		cdb[4] = (byte)0x00;
		cdb[5] = (byte)0x00;
		cdb[6] = (byte)0x00;
		cdb[7] = (byte)0x02;	//parameter length
		cdb[8] = (byte)0x04;	//parameter length 0204h = 516
		cdb[9] = (byte)0x00;

		//---------------------------------------------

		data = new byte[516];

		data[0] = (byte)0x0F;
		data[1] = (byte)0x00;
		data[2] = (byte)0x02;
		data[3] = (byte)0x00;
		data[4] = 0x00;
		data[5] = 0x00;
		data[6] = (byte)0x83;
		data[7] = (byte)0xFC;

		for (int i=8; i<=259; i++)
			data[i] = reservedData1[i-8];  //taken from the log page read above

		data[260] = (byte)0x00;
		data[261] = (byte)0x01;
		data[262] = (byte)0x83;
		data[263] = (byte)0xFC;

		for (int i=264; i<=515; i++)
			data[i] = reservedData2[i-264]; //taken from the log page read above

		tmpParm = new String[6];
		tmpParm[0] = "write";
		tmpParm[1] = arrayParms[2];
		tmpParm[2] = Tool.getHexBytesString(cdb);
		tmpParm[3] = "516";
		tmpParm[4] = Tool.getHexBytesString(data);
		tmpParm[5] = "SATA";
		// write receives six tokens here, which it treats as a SATA write.
		write(raidcmd, tmpParm);		//send out LOG SELECT
	}


	private void downloadDiskFirmware(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{
		int diskIdx = 0;

		try {
			diskIdx = Integer.parseInt(arrayParms[2]);
		}
		catch (Exception e)
		{
			RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[1]+""});
			return ;
		}

		System.out.println("filename="+arrayParms[1]+" index="+arrayParms[2]);

		String filename = arrayParms[1];
		String diskIndex = arrayParms[2];

		File f = new File(filename);
		FileInputStream fin = new FileInputStream(f);

		int rc = 0;
		int chl=0, id=0, lun=0;

		try {
			raidcmd.m_device.initAllDisks();
			ArrayList disks = raidcmd.m_device.dataManager.getEIObjects(11);
			if (diskIdx >= disks.size())
			{
				RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[0]+""});
				return ;
			}

			Disk disk = (Disk)disks.get(diskIdx);
			if (disk.getDriveStatus() == 63
				|| disk.getDriveStatus() == 255
				|| disk.getDriveStatus() == 254)
			{
				RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_disk", new String[]{diskIdx+""});
				return ;
			}

			chl = disk.getLogicalChannelNumber();
			id = disk.getScsiID();
		}
		catch (Exception e) {}

		lun = 0;
		String[] tmpParm = new String[5];

		long dataLength = f.length();
		int transLen = 512;
		long offset = 0;
		byte[] data = null;

		do {
			//----- WRITE BUFFER -------------------------------------------
			byte[] cdb = new byte[10];

			cdb[0] = (byte)0x3B;
			cdb[1] = (byte)0x06;
			cdb[2] = (byte)0x00;
			// The offset goes into bytes 3 to 5 as a 24-bit big-endian number, so offset 1536
			// (0x000600) gives 00, 06, 00. Each byte is printed as a signed decimal.
			cdb[3] = (byte)((offset & 0x00FF0000) >>> 16);
			cdb[4] = (byte)((offset & 0x0000FF00) >>> 8);
			cdb[5] = (byte)(offset & 0x000000FF);
			raidcmd.println("offset[0]="+cdb[3]);
			raidcmd.println("offset[1]="+cdb[4]);
			raidcmd.println("offset[2]="+cdb[5]);
			cdb[6] = (byte)(0x00);
			cdb[7] = (byte)(0x00);
			cdb[8] = (byte)(0x00);
			cdb[9] = (byte)(0x00);

			if (dataLength >= 512)
				transLen = 512;
			else
				transLen = (int)dataLength;
			data = new byte[transLen];
			fin.read(data);

			tmpParm[0] = "write";
			tmpParm[1] = arrayParms[2];
			tmpParm[2] = Tool.getHexBytesString(cdb);
			tmpParm[3] = String.valueOf(transLen);
			tmpParm[4] = Tool.getHexBytesString(data);
			// Five tokens are passed, so write treats this as a non-SATA write.
			write(raidcmd, tmpParm);
			//-----------------------------------------------

			dataLength -= transLen;
			offset += transLen;

		} while (dataLength > 0);

	}


	/**
	 * A variant of checkPowerMode that asks for 512 bytes with a different parameter list. It
	 * returns the code of the final end command and does not read the sense data. The tokens are
	 * [cmd, disk index].
	 */
	private int checkPowerModePre(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{
		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);

		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);

		String diskIndex = arrayParms[1];

		//----- ATA_PASS_THROUGH -------------------------------------------
		String[] tmpParm = new String[6];
		tmpParm[0] = diskIndex;
		tmpParm[1] = "start";		//option "start"

		//prepare Parameter list

		byte[] data = new byte[0x1B];   //Length in bytes

		data[0] = (byte)0x00;
		data[1] = (byte)0x00;

		data[2] = (byte)0x02;	//Timeout
		data[3] = (byte)0x00;

		data[4] = (byte)0x07;
		data[5] = (byte)0x07;

		data[6] = (byte)0x01;
		data[7] = (byte)0x00;

		data[8] = (byte)0x02;
		data[9] = (byte)0x01;

		data[10] = (byte)0x03;
		data[11] = (byte)0x00;

		data[12] = (byte)0x04;
		data[13] = (byte)0x00;

		data[14] = (byte)0x05;
		data[15] = (byte)0x00;

		data[16] = (byte)0x06;
		data[17] = (byte)0x40;

		data[18] = (byte)0x07;
		data[19] = (byte)0x20;

			//Ending CDB
		data[20] = (byte)0x01;
		data[21] = (byte)0x02;
		data[22] = (byte)0x03;
		data[23] = (byte)0x04;
		data[24] = (byte)0x05;
		data[25] = (byte)0x06;
		data[26] = (byte)0x07;

		tmpParm[2] = Tool.getHexBytesString(data);
		tmpParm[3] = String.valueOf(512);
		tmpParm[4] = "read";
		tmpParm[5] = "SATA";
		PASSTHROUGH.passATACmdDirect(raidcmd, tmpParm);		//send out command
		//-----------------------------------------------

		tmpParm = new String[2];
		tmpParm[0] = diskIndex;
		tmpParm[1] = "get";		//option "get"
		PASSTHROUGH.passATACmdDirect(raidcmd, tmpParm);		//send out command

		raidcmd.println("Transfering data finished.");
		raidcmd.println("Send last command.");

		//----- ATA_PASS_THROUGH -------------------------------------------
		tmpParm = new String[2];
		tmpParm[0] = diskIndex;
		tmpParm[1] = "end";		//option "end"
		return PASSTHROUGH.passATACmdDirect(raidcmd, tmpParm);		//send out command
	}


	/**
	 * checkPowerMode <disk index> sends a start, get and end sequence through
	 * PASSTHROUGH.passATACmdDirect and reports the power mode from byte 24 (index 23) of
	 * PASSTHROUGH.senseData, which those calls leave behind. The values are Java signed bytes, so
	 * (byte)0xFF compares as -1. Success is returned after the messages.
	 */
	private int checkPowerMode(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{
		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);

		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);

		String diskIndex = arrayParms[1];

		//----- ATA_PASS_THROUGH -------------------------------------------
		String[] tmpParm = new String[6];
		tmpParm[0] = diskIndex;
		tmpParm[1] = "start";		//option "start"

		//prepare Parameter list
		byte[] data = new byte[0x1B];   //Length in bytes

		data[0] = (byte)0x00;
		data[1] = (byte)0x00;

		//Timeout Value, byte 2~3
		data[2] = (byte)0x01;
		data[3] = (byte)0x00;

		//ATA FEATURE, bytes 4~5
			//for master and slave device
		data[4] = (byte)0x07;	//Master
		data[5] = (byte)0x07;	//Slave

		//for master and slave device
		data[6] = (byte)0x01;	//Master
		data[7] = (byte)0x00;	//Slave

		//LBA mid, bytes 8~9
			//for master and slave device
		data[8] = (byte)0x02;	//Master
		data[9] = (byte)0x00;	//Slave

		//LBA high, bytes 10~11
			//for master and slave device
		data[10] = (byte)0x03;	//Master
		data[11] = (byte)0x00;	//Slave

		//ATA DEVICE, bytes 12~13
			//for master and slave device
		data[12] = (byte)0x04;	//Master
		data[13] = (byte)0x00;	//Slave

		//ATA Command, bytes 14~15
			//for master and slave device
		data[14] = (byte)0x05;	//Master
		data[15] = (byte)0x00;	//Slave

		//ATA BSL, bytes 16~17
			//for master and slave device
		data[16] = (byte)0x06;	//Master
		data[17] = (byte)0x00;	//Slave

		//ATA Mode, bytes 18~19
			//for master and slave device
		data[18] = (byte)0x07;	//Master
		data[19] = (byte)0xE5;	//Slave

			//Ending CDB, bytes 20~26
		data[20] = (byte)0x01;
		data[21] = (byte)0x02;
		data[22] = (byte)0x03;
		data[23] = (byte)0x04;
		data[24] = (byte)0x05;
		data[25] = (byte)0x06;
		data[26] = (byte)0x07;

		tmpParm[2] = Tool.getHexBytesString(data);
		tmpParm[3] = String.valueOf(0);
		tmpParm[4] = "read";
		tmpParm[5] = "SATA";
		PASSTHROUGH.passATACmdDirect(raidcmd, tmpParm);		//send out command
		//-----------------------------------------------

		tmpParm = new String[2];
		tmpParm[0] = diskIndex;
		tmpParm[1] = "get";		//option "get"
		PASSTHROUGH.passATACmdDirect(raidcmd, tmpParm);		//send out command

		//-----------------------------------------------
		tmpParm = new String[2];
		tmpParm[0] = diskIndex;
		tmpParm[1] = "end";		//option "end"
		PASSTHROUGH.passATACmdDirect(raidcmd, tmpParm);		//send out command
		//-----------------------------------------------

		if (PASSTHROUGH.senseData == null)
		{
			RaidToolLib.Fail(raidcmd, "command_get_error", null);
		}
		else
		{
			if (PASSTHROUGH.senseData[23] >= 0 && PASSTHROUGH.senseData[23] < 128)
				raidcmd.println("Disk is in stand-by mode");

			if ((PASSTHROUGH.senseData[23] >= 128 && PASSTHROUGH.senseData[23] < 254))
				raidcmd.println("Disk is in idle mode");
			else if (PASSTHROUGH.senseData[23] == (byte)0xFF)
				raidcmd.println("Disk is in Active/Idle mode");
			else
			{
				raidcmd.println("Value of Byte 24 is "+PASSTHROUGH.senseData[23]);
				raidcmd.println("Please contact Kim or Lee");
			}
		}

		return RaidToolLib.Successful(raidcmd);
	}


	/**
	 * Builds a 27-byte parameter list for a SMART request and runs a single exchange.
	 * issueSimpleCmd returns a tag with a length of 512, issueSCSIRecvCmd collects the data for
	 * that tag, and issueSCSIResponseCmd completes it, in that order. isSATA is forced to true
	 * whatever the caller passes. Returns the received bytes, which may be null.
	 */
	private byte[] getDiskSMART(Device device, int logChlNo, int deviceId, int deviceLun, boolean isSATA)
	{
		long cmdtag = 0L;
		byte[] output = null;

		byte[] data = new byte[0x1B];

		data[0] = 0;
			data[1] = 0;

			//Timeout Value, byte 2~3
			data[2] = (byte)0x02;
			data[3] = (byte)0;

			//ATA FEATURE, bytes 4~5

				//for master and slave device
			data[4] = (byte)0x07;	//Master
			data[5] = (byte)0x07;	//Slave

			//for master and slave device
			data[6] = (byte)0x01;	//Master
			data[7] = (byte)0xD0;	//Slave

			//LBA mid, bytes 8~9
				//for master and slave device
			data[8] = (byte)0x02;
			data[9] = (byte)0x00;

			//LBA high, bytes 10~11
				//for master and slave device
			data[10] = (byte)0x03;
			data[11] = (byte)0x00;

			//ATA DEVICE, bytes 12~13
				//for master and slave device
			data[12] = (byte)0x04;
			data[13] = (byte)0x4F;

			//ATA Command, bytes 14~15
				//for master and slave device
			data[14] = (byte)0x05;
			data[15] = (byte)0xC2;

			//ATA BSL, bytes 16~17
				//for master and slave device
			data[16] = (byte)0x06;
			data[17] = (byte)0x00;

			//ATA Mode, bytes 18~19
				//for master and slave device
			data[18] = (byte)0x07;
			data[19] = (byte)0xB0;	//SMART command

			//Ending CDB, bytes 20~26
			data[20] = (byte)0x01;
			data[21] = (byte)0x02;
			data[22] = (byte)0x03;
			data[23] = (byte)0x04;
			data[24] = (byte)0x05;
			data[25] = (byte)0x06;
			data[26] = (byte)0x07;
		isSATA = true;

		cmdtag = RaidToolLib.issueSimpleCmd(device, logChlNo, deviceId, deviceLun, 512, data, isSATA, false);
		output = RaidToolLib.issueSCSIRecvCmd(device, cmdtag, 0);
		RaidToolLib.issueSCSIResponseCmd(device, cmdtag);

		return output;
	}


	/**
	 * <pre>
	 * Parameters: &lt;disk index&gt; &lt;CDB:Hex&gt; &lt;data length&gt; [ATA|SATA]
	 * This function issued read CDB command to data block of disk. It can issue both SCSI and SATA disk.
	 * </pre>
	 * @param raidcmd
	 * @param arrayParms
	 * @return result code
	 * @throws Exception
	 */
	private static int read(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{
		// The disk list must already be loaded, since type-11 objects are read here without an
		// init call. The CDB hex is read two characters per byte, so 4D004F gives 4D 00 4F and an
		// odd last character is ignored. Disk status 63, 254 or 255 is refused, and a lookup
		// exception leaves channel and id at 0. SATA disks get SMART enabled first. The bytes read
		// are printed with formatOutput, and success is returned even when readDisk gives null.
		if (arrayParms.length < 4)
			return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 5)
			return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[4]+""});

		int diskIdx=0, length=0;
		try {
			diskIdx = Integer.parseInt(arrayParms[1]);
		}
		catch (Exception e)
		{
			return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[0]+""});
		}

		try {
			length = Integer.parseInt(arrayParms[3]);
		}
		catch (Exception e)
		{
			return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[3]+""});
		}

		boolean isSATA = true;
		if (arrayParms.length == 5 && !arrayParms[4].equalsIgnoreCase("SATA"))
			isSATA = false;

		int chl=0, id=0, lun=0;
		try {
			ArrayList disks = raidcmd.m_device.dataManager.getEIObjects(11);
			if (diskIdx >= disks.size())
				return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[0]+""});

			Disk disk = (Disk)disks.get(diskIdx);
			if (disk.getDriveStatus() == 63
				|| disk.getDriveStatus() == 255
				|| disk.getDriveStatus() == 254)
			{
				return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_disk", new String[]{diskIdx+""});
			}

			chl = disk.getLogicalChannelNumber();
			id = disk.getScsiID();
		}
		catch (Exception e) {}

		lun = 0;

		if (isSATA == true)
			RaidToolLib.setSMARTEnable(raidcmd.m_device, chl, id, true);

		byte[] cdb;
		cdb = new byte[arrayParms[2].length()/2];

		try {
			for (int i=0; i<cdb.length; i++)
				cdb[i] = (byte)Integer.parseInt(arrayParms[2].substring(i*2, i*2+2), 16);
		}
		catch (Exception ex)
		{
			return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[2]+""});
		}

		byte[] re = RaidToolLib.readDisk(raidcmd.m_device, chl, id, lun, cdb, length);
		if (re == null)
		{
			raidcmd.println("return null while reading data");
		}
		else
		{
			RaidToolLib.formatOutput(raidcmd, re);
		}

		return RaidToolLib.Successful(raidcmd);
	}


	/**
	 * <pre>
	 * Parameters: &lt;disk index&gt; &lt;CDB:Hex&gt; &lt;data length&gt; [ATA|SATA]
	 * This function issued read CDB command to data block of disk. It can issue both SCSI and SATA disk.
	 * </pre>
	 * @param raidcmd
	 * @param arrayParms
	 * @param show
	 * @return byte[] result, or null on invalid parameters
	 * @throws Exception
	 */
	private static byte[] readWithReturn(RaidCmd raidcmd, String[] arrayParms, boolean show) throws Exception
	{
		// Follows the same steps as read, but every validation failure silently returns null and
		// the bytes are returned for the caller to parse. show decides whether they are printed as
		// well.
		byte[] re = null;

		if (arrayParms.length < 4)
			return re;
		if (arrayParms.length > 5)
			return re;

		int diskIdx=0, length=0;
		try {
			diskIdx = Integer.parseInt(arrayParms[1]);
		}
		catch (Exception e)
		{
			return re;
		}

		try {
			length = Integer.parseInt(arrayParms[3]);
		}
		catch (Exception e)
		{
			return re;
		}

		boolean isSATA = true;
		if (arrayParms.length == 5 && !arrayParms[4].equalsIgnoreCase("SATA"))
			isSATA = false;

		int chl=0, id=0, lun=0;
		try {
			ArrayList disks = raidcmd.m_device.dataManager.getEIObjects(11);
			if (diskIdx >= disks.size())
				return re;

			Disk disk = (Disk)disks.get(diskIdx);
			if (disk.getDriveStatus() == 63
				|| disk.getDriveStatus() == 255
				|| disk.getDriveStatus() == 254)
			{
				return re;
			}

			chl = disk.getLogicalChannelNumber();
			id = disk.getScsiID();
		}
		catch (Exception e) {}

		lun = 0;

		if (isSATA == true)
			RaidToolLib.setSMARTEnable(raidcmd.m_device, chl, id, true);

		byte[] cdb;
		cdb = new byte[arrayParms[2].length()/2];

		try {
			for (int i=0; i<cdb.length; i++)
				cdb[i] = (byte)Integer.parseInt(arrayParms[2].substring(i*2, i*2+2), 16);
		}
		catch (Exception ex)
		{
			return re;
		}

		re = RaidToolLib.readDisk(raidcmd.m_device, chl, id, lun, cdb, length);

		if (show == true)
		{
			if (re == null)
			{
				raidcmd.println("return null while reading data");
			}
			else
			{
				RaidToolLib.formatOutput(raidcmd, re);
			}
		}


		return re;
	}

	/**
	 * identifyDrive <disk index> prints whether the disk supports SMART and, if it does, whether
	 * SMART is enabled. The disk is found by list position. Status 63, or an index past the end,
	 * leaves channel and id at 0, so the query then goes to channel 0, id 0. A non-numeric index
	 * throws, and execute reports Fail.
	 */
	private int identifyDrive(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{
		if (arrayParms.length>2)
			return  RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[1]+""});
		if (arrayParms.length<2)
			return  RaidToolLib.noRequiredParamter(raidcmd);

		Device dev = raidcmd.m_device;

		int diskIdx=0, chl=0, devid=0, lun=0;
		ArrayList disks = dev.dataManager.getEIObjects(11);
		diskIdx = Integer.parseInt(arrayParms[1]);

		for (int i = 0; i < disks.size(); i++)
		{
			if (i != diskIdx)
				continue;
			Disk disk = (Disk)disks.get(i);
			if (disk.getDriveStatus() == 63)
			{
				break;
			}

			chl = disk.getLogicalChannelNumber();
			devid = disk.getScsiID();
		}

		if (RaidToolLib.isSupportSMART(dev, chl, devid, lun, true) == true)
		{
			raidcmd.println("SMART: SMART SUPPORT");
			if (RaidToolLib.isSMARTEnabled(dev, chl, devid, lun, true) == true)
				raidcmd.println("       SMART ENABLED");
			else
				raidcmd.println("       SMART DISABLED");
		}
		else
		{
			raidcmd.println("SMART: SMART NOT SUPPORT");
		}

		return 0;
	}



    /**
     * getDriveModelName <disk index> prints the model name reported for the disk at that list
     * position. The disk lookup rules are the same as in identifyDrive, including falling back to
     * channel 0, id 0.
     */
    private int getIdentifyDriveModelName(RaidCmd raidcmd, String[] arrayParms) throws Exception
    {
        if (arrayParms.length > 2)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
            {
                    arrayParms[1] + ""
            });
        }

        if (arrayParms.length < 2)
        {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }

        Device dev = raidcmd.m_device;
        int chl = 0;
        int devid = 0;
        int lun = 0;

        ArrayList disks = dev.dataManager.getEIObjects(11);
        int diskIdx = 0;
        diskIdx = Integer.parseInt(arrayParms[1]);        
        for (int i = 0; i < disks.size(); i++)
        {
            if (i != diskIdx)
            {
                continue;
            }
            
            Disk disk = (Disk)disks.get(i);
            if (disk.getDriveStatus() == 63)
            {
                break;
            }
            chl = disk.getLogicalChannelNumber();
            devid = disk.getScsiID();
        }

        String name = RaidToolLib.getDriveModelName(dev, chl, devid, lun, true);
        raidcmd.println("Model Name = " + name);
        
        return 0;
    }
    
    /**
     * Reads from disk 0 through read with a fixed six-byte command block and a length of 252,
     * using read's default SATA handling.
     */
    private int readTest(RaidCmd raidcmd, String[] arrayParms) throws Exception
    {
        byte[] cdb = new byte[6];
        cdb[0] = 0x08;
        cdb[1] = 0x01;
        cdb[2] = 0x00;
        cdb[3] = 0x00;
        cdb[4] = 0x01;
        cdb[5] = 0x00;
        
        String[] tmpParm = new String[4];
        tmpParm[0] = "read";
        tmpParm[1] = "0";
        tmpParm[2] = Tool.getHexBytesString(cdb);
        tmpParm[3] = "252";

        return read(raidcmd, tmpParm);

    }
    
    /**
     * Writes 512 bytes to disk 0 with a fixed six-byte command block: bytes 0 to 99 hold the
     * values 0 to 99 and the rest are 0. Five tokens go to write, so it runs as a non-SATA write.
     */
    private int writeTest(RaidCmd raidcmd, String[] arrayParms) throws Exception
    {
        byte[] cdb = new byte[6];
        cdb[0] = 0xA;
        cdb[1] = 0x1;
        cdb[2] = 0x0;
        cdb[3] = 0x0;
        cdb[4] = 0x1;
        cdb[5] = 0x0;

        byte[] data = null;
        data = new byte[512];
        
        for( int i = 0 ; i < 100 ; i ++ ){
            data[i] = (byte)(i);
        }

        
        String[] tmpParm = new String[5];
        tmpParm[0] = "write";
        tmpParm[1] = "0";
        tmpParm[2] = Tool.getHexBytesString(cdb);
        tmpParm[3] = "512";
        tmpParm[4] = Tool.getHexBytesString(data);

        return write(raidcmd, tmpParm);

    }
    
    /**
     * write <disk> <cdb hex> <length> <data hex> [flag] sends one command block with a data buffer
     * of exactly length bytes. In practice the token count selects SATA handling. With five
     * tokens, index 4 is the data, which is not SATA, so isSATA becomes false. With six tokens the
     * check is skipped and isSATA stays true whatever the sixth token says. Callers in this class
     * rely on this when they pass SATA as a sixth token.
     */
    private static int write(RaidCmd raidcmd, String[] arrayParms) throws Exception
    {
        int WritefirmwareParamterCount = 5;

        if (arrayParms.length < WritefirmwareParamterCount)
        {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        if (arrayParms.length > WritefirmwareParamterCount + 1)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[5] + ""
                    });
        }

        Device dev = raidcmd.m_device;

        int diskIdx = 0; // 0-base
        int length = 0;

        try
        {
            diskIdx = Integer.parseInt(arrayParms[1]);
        }
        catch (Exception e)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[1] + ""
                    });
        }

        try
        {
            length = Integer.parseInt(arrayParms[3]);
        }
        catch (Exception e)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[3] + ""
                    });
        }

        boolean isSATA = true;

        if (arrayParms.length == 5)
        {
            String tmpStr = arrayParms[4];
            if (!tmpStr.equalsIgnoreCase("SATA"))
            {
                isSATA = false;
            }
        }

        int chl = 0;
        int id = 0;
        int lun = 0;

        // Get Disk location based on diskIdx
        try
        {
            ArrayList disks = dev.dataManager.getEIObjects(11);
            if (diskIdx >= disks.size())
            {
                // target disk index out of range
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                        new String[]
                        {
                            arrayParms[0] + ""
                        });
            }

            Disk disk = (Disk) disks.get(diskIdx);

            // Check disk status
            if (disk.getDriveStatus() == 63)
            {
                return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_disk",
                        new String[]
                        {
                            diskIdx + ""
                        });
            }
            else if (disk.getDriveStatus() == 255)
            {
                return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_disk",
                        new String[]
                        {
                            diskIdx + ""
                        });
            }
            else if (disk.getDriveStatus() == 254)
            {
                return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_disk",
                        new String[]
                        {
                            diskIdx + ""
                        });
            }

            chl = disk.getLogicalChannelNumber();
            id = disk.getScsiID();
        }
        catch (Exception e)
        {
            // exception, non-existed disks
        }

        lun = 0;

        // SATA Disk
        if (isSATA)
        {
            RaidToolLib.setSMARTEnable(dev, chl, id, true);
        }
        
        int len2;
        len2 = arrayParms[2].length() / 2;
        byte[] cdb = new byte[len2];
        try
        {
            for (int i = 0; i < len2; i++)
            {
                cdb[i] = (byte) Integer.parseInt(arrayParms[2].substring(i * 2, (i * 2) + 2),
                        0x10);
            }
        }
        catch (Exception ex)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[2] + ""
                    });
        }

        byte[] data = null;
        int len4 = 0;
        // Data hex shorter than length is padded with zeros; length 516 with 10 hex characters
        // gives 5 data bytes and 511 zeros. Hex longer than length overruns the buffer and is
        // reported as an invalid data token.
        len4 = arrayParms[4].length() / 2;
        data = new byte[length];
        try
        {
            for (int i = 0; i < len4; i++)
            {
                data[i] = (byte) Integer.parseInt(arrayParms[4].substring(i * 2, (i * 2) + 2),
                        0x10);
            }
        }
        catch (Exception ex)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[4] + ""
                    });
        }

        if (len4 < length)
        {
            for (int i = len4; i < length; i++)
            {
                data[i] = 0x0;
            }
        }
        
        try
        {
            // A false result from writeDisk gives Fail, and an exception gives the write-disk-fail
            // message.
            boolean ret = RaidToolLib.writeDisk(dev, chl, id, lun, cdb, data);
            if (ret)
            {
                return RaidToolLib.Successful(raidcmd);
            }
            return RaidToolLib.Fail(raidcmd);
        }
        catch (Exception ex)
        {
            return RaidToolLib.Fail(raidcmd, "command_write_disk_fail", null);
        }
    }

    /**
     * Accepts exactly three tokens with a numeric type index from 0 to 4 and returns Successful;
     * nothing is sent to the device. A non-numeric index is reported naming the first token, and
     * an out-of-range one naming the third.
     */
    public static int downloadESVAnEonpathLicense(RaidCmd raidcmd, String arrayParms[]) throws Exception
    {
        String type[] = {"Dummy", "Standard", "Enterprise", "Enterprise+replica"};
        int ReadfirmwareParamterCount = 3;

        if (arrayParms.length < ReadfirmwareParamterCount)
        {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        if (arrayParms.length > ReadfirmwareParamterCount)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[3] + ""
                    });
        }

        int typeIdx = 0; // 0-base
        try
        {
            typeIdx = Integer.parseInt(arrayParms[1]);
        }
        catch (Exception e)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[0] + ""
                    });
        }

        if (typeIdx > 4)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[2] + ""
                    });

        }
        else if (typeIdx < 0)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[2] + ""
                    });

        }

        return RaidToolLib.Successful(raidcmd);
    }
    
    /**
     * license HDDAll <oem id> <code id> writes a generated licence to every usable disk, after
     * verifyCPUID passes. SES devices are skipped, and only disks with status 0 to 9 or 15 are
     * handled. For each, the serial number is read and a licence file TmpL<millis> is generated
     * from OEM id, serial, model and code id. Its first 504 bytes are read as two 252-byte blocks,
     * the file is deleted, and the blocks are written with LOG SELECT in the 516-byte layout used
     * by downloadSATADiskFirmware. A disk that fails prints a result, and the loop continues.
     */
    public static void downloadHDDLicense4All(RaidCmd raidcmd, String arrayParms[]) throws Exception
    {
        if( !RaidToolLib.verifyCPUID() ){
            // hardware id not matched
            RaidToolLib.Fail(raidcmd,"command_cpuid_not_matched",null);
            return;
        }
        Device dev = raidcmd.m_device;
        try{
            dev.initAllDisks();
            
        }catch( Exception ex ){
            
        }
        ArrayList disks = dev.dataManager.getEIObjects( 11 );
        for( int di = 0 ; di < disks.size() ; di ++ ){
            Disk disk = (Disk) disks.get(di);
            if( disk.isSESDevice() ){
                // enclosure device, skip
                continue;
            }
            raidcmd.println("Disk slot:" + String.valueOf(disk.getSlotNumberNoCumu()));
            if( ( disk.getDriveStatus() >= 0 && 
                    disk.getDriveStatus() <= 9 ) || 
                    disk.getDriveStatus() == 15
                    )
            {
                // serial number
                byte[] re = RaidToolLib.getDiskSN(dev, di ,false);
                if( re!=null ){
                    String oemid = "";
                    String codeid = "";
                    
                    // The token count is checked inside the loop, so a wrong count returns at the
                    // first usable disk, after its slot line has been printed.
                    if (arrayParms.length != 4)
                    {
                        RaidToolLib.Fail(raidcmd,"command_argument_missmatch",null);
                        return;
                    }else{
                        oemid  = arrayParms[2];
                        codeid = arrayParms[3];
                    }
                    boolean isSATA = true;
                    // Four tokens are guaranteed here, so isSATA remains true and write receives
                    // six tokens.
                    if (arrayParms.length == 3)
                    {
                        String tmpStr = arrayParms[2];
                        if (!tmpStr.equalsIgnoreCase("SATA"))
                        {
                            isSATA = false;
                        }
                    }
                    
                    String modelName = disk.getDiskModel();
                    String SN = Tool.getBytesString(re);
                    
                    StringBuffer s = new StringBuffer();
                    // The serial bytes are shown as characters, while the hex text from
                    // getBytesString is what is fed to the generator.
                    for( int st = 0 ; st < re.length ; st ++ ){
                        s.append( (char)(re[st]));
                    }
                    
                    raidcmd.println( "disk model:" + disk.getVendor() + "\ndisk sn:" + s.toString() );
                    raidcmd.println("OEM ID:"+oemid+"\nCode ID:"+codeid);
                    
                    // The millisecond suffix gives each disk its own temporary file name in the
                    // working directory.
                    Date dt = new Date();
                    String append = String.valueOf( dt.getTime() );
                    RaidToolLib.generateLicenseKey4Disk(oemid, SN, modelName, "TmpL"+append, codeid);
                    // disk license ready
                    // initiate download utility command
                    
                    // read license file
                    byte[] data1 = new byte[252];
                    byte[] data2 = new byte[252];
                    // The first read fills data1 and the second fills data2; any positions a read
                    // does not fill stay 0.
                    InputStream is = new FileInputStream( "TmpL"+append );
                    is.read( data1 );
                    is.read( data2 );
                    is.close();
                    File tmpF = new File( "TmpL"+append );
                    tmpF.delete();
                    
                    
                    byte[] cdb = new byte[10];
                    cdb[0] = (byte)0x4c;
                    cdb[1] = (byte)0x1;
                    cdb[2] = (byte)0x40;
                    cdb[3] = (byte) 0;
                    cdb[4] = (byte) 0;
                    cdb[5] = (byte) 0;
                    cdb[6] = (byte) 0;
                    cdb[7] = (byte) 0x2;
                    cdb[8] = (byte) 0x4;
                    cdb[9] = (byte) 0;
                    
                    byte[] data = null;
                    data = new byte[516];
                    data[0] = (byte)0xF;
                    data[1] = (byte)0x0;
                    data[2] = (byte)0x2;
                    data[3] = (byte)0x0;
                    data[4] = (byte)0x0;
                    data[5] = (byte)0x0;
                    data[6] = (byte)0x83;
                    data[7] = (byte)0xFC;
                    for( int i = 8 ; i <= 259 ; i ++ ){
                        data[i] = data1[i - 8];
                    }
                    data[260] = (byte)0x0;
                    data[261] = (byte)0x1;
                    data[262] = (byte)0x83;
                    data[263] = (byte)0xFC;
                    for( int i = 264 ; i <= 515 ; i ++ ){
                        data[i] = data2[i - 264];
                    }
                    
                    String[] tmpParm = null;
                    if( isSATA )
                        tmpParm = new String[6];
                    else
                        tmpParm = new String[5];
                    tmpParm[0] = "write";
                    tmpParm[1] = String.valueOf( di );
                    tmpParm[2] = Tool.getHexBytesString(cdb);
                    tmpParm[3] = "516";
                    tmpParm[4] = Tool.getHexBytesString(data);
                    if( isSATA )
                        tmpParm[5] = "SATA";

                    write( raidcmd , tmpParm );
                }else{
                    RaidToolLib.Fail(raidcmd,"command_return_null_while_getting_disk_firmware_command",null);
                }
                
            }else{
                RaidToolLib.invalidStatus(raidcmd,"command_sys_invalid_status",new String[]{
                        disk.getDriveStatusString()+""
                });
            }
        }
    }
        
    /**
     * license cHDDAll writes the same 516-byte LOG SELECT layout, with both 252-byte blocks
     * zeroed, to every usable disk (status 0 to 9 or 15, SES devices skipped), after verifyCPUID
     * passes. execute logs its output to a clearLicense file. Five tokens go to write, so each is
     * sent as a non-SATA write.
     */
    public static void clearHDDLicense4All(RaidCmd raidcmd, String arrayParms[]) throws Exception
    {
        if( !RaidToolLib.verifyCPUID() ){
            // hardware id not matched
            RaidToolLib.Fail(raidcmd,"command_cpuid_not_matched",null);
            return;
        }
        Device dev = raidcmd.m_device;
        try{
            dev.initAllDisks();
            
        }catch( Exception ex ){
            
        }
        ArrayList disks = dev.dataManager.getEIObjects( 11 );
        for( int di = 0 ; di < disks.size() ; di ++ ){
            Disk disk = (Disk) disks.get(di);
            if( disk.isSESDevice() ){
                // enclosure device, skip
                continue;
            }
            raidcmd.println("Disk slot:" + String.valueOf(disk.getSlotNumberNoCumu()));
            if( ( disk.getDriveStatus() >= 0 && 
                    disk.getDriveStatus() <= 9 ) || 
                    disk.getDriveStatus() == 15
                    )
            {
                // serial number
                byte[] re = RaidToolLib.getDiskSN(dev, di ,false);
                if( re!=null ){
                    
                    Tool.getBytesString(re);
                    
                    StringBuffer s = new StringBuffer();
                    for( int st = 0 ; st < re.length ; st ++ ){
                        s.append( (char)(re[st]));
                    }
                    
                    raidcmd.println( "disk model:" + disk.getVendor() + "\ndisk sn:" + s.toString() );
                    
                    byte[] cdb = new byte[10];
                    cdb[0] = (byte)0x4c;
                    cdb[1] = (byte)0x1;
                    cdb[2] = (byte)0x40;
                    cdb[3] = (byte) 0;
                    cdb[4] = (byte) 0;
                    cdb[5] = (byte) 0;
                    cdb[6] = (byte) 0;
                    cdb[7] = (byte) 0x2;
                    cdb[8] = (byte) 0x4;
                    cdb[9] = (byte) 0;
                    
                    byte[] data = null;
                    data = new byte[516];
                    data[0] = (byte)0xF;
                    data[1] = (byte)0x0;
                    data[2] = (byte)0x2;
                    data[3] = (byte)0x0;
                    data[4] = (byte)0x0;
                    data[5] = (byte)0x0;
                    data[6] = (byte)0x83;
                    data[7] = (byte)0xFC;
                    for( int i = 8 ; i <= 259 ; i ++ ){
                        data[i] = 0;
                    }
                    data[260] = (byte)0x0;
                    data[261] = (byte)0x1;
                    data[262] = (byte)0x83;
                    data[263] = (byte)0xFC;
                    for( int i = 264 ; i <= 515 ; i ++ ){
                        data[i] = 0;
                    }
                    
                    String[] tmpParm = new String[5];
                    tmpParm[0] = "write";
                    tmpParm[1] = String.valueOf( di );
                    tmpParm[2] = Tool.getHexBytesString(cdb);
                    tmpParm[3] = "516";
                    tmpParm[4] = Tool.getHexBytesString(data);

                    write( raidcmd , tmpParm );
                }else{
                    RaidToolLib.Fail(raidcmd,"command_return_null_while_getting_disk_firmware_command",null);
                }
                
            }else{
                RaidToolLib.invalidStatus(raidcmd,"",null);
            }
        }
    }
    
    /**
     * license vHDDAll [SATA|other] reads the same 516-byte page from every non-SES disk through
     * read, which prints it. Disk status is not checked here, but read itself refuses status 63,
     * 254 and 255.
     */
    public static void getHDDLicense4All(RaidCmd raidcmd, String arrayParms[]) throws Exception
    {
        Device dev = raidcmd.m_device;
        
        try{
            raidcmd.m_device.initAllDisks();
            
        }catch( Exception ex ){
            
        }
        ArrayList disks = dev.dataManager.getEIObjects( 11 );
        for( int di = 0 ; di < disks.size() ; di ++ ){
            Disk disk = (Disk) disks.get(di);
            
            if( disk.isSESDevice() ){
                continue;
            }
            
            raidcmd.println("Disk slot:" + String.valueOf(disk.getSlotNumberNoCumu()));
            
            byte[] cdb = new byte[10];
            cdb[0] = (byte)0x4d;
            cdb[1] = (byte)0x0;
            cdb[2] = (byte)0x4f;
            cdb[3] = (byte) 0;
            cdb[4] = (byte) 0;
            cdb[5] = (byte) 0;
            cdb[6] = (byte) 0;
            cdb[7] = (byte) 0x2;
            cdb[8] = (byte) 0x4;
            cdb[9] = (byte) 0;
            
            String[] tmpParm = null;
            boolean isSATA = true;
            // A third token other than SATA, in any case, drops the flag and gives read four
            // tokens.
            if (arrayParms.length == 3)
            {
                String tmpStr = arrayParms[2];
                if (!tmpStr.equalsIgnoreCase("SATA"))
                {
                    isSATA = false;
                }
            }
            if( isSATA )
                tmpParm = new String[5];
            else
                tmpParm = new String[4];
            tmpParm[0] = "read";
            tmpParm[1] = String.valueOf( di );
            tmpParm[2] = Tool.getHexBytesString(cdb);
            tmpParm[3] = "516";
            if( isSATA )
                tmpParm[4] = "SATA";
            
            read( raidcmd, tmpParm );
        }
    }
    
    /**
     * license HDD <disk> <oem id> <code id> [SATA|other] is the single-disk form of
     * downloadHDDLicense4All. It needs verifyCPUID, and the disk must have status 0 to 9 or 15.
     * Returns write's result.
     */
    public static int downloadHDDLicense(RaidCmd raidcmd, String arrayParms[]) throws Exception
    {
        if( !RaidToolLib.verifyCPUID() )
            return RaidToolLib.Fail(raidcmd,"command_cpuid_not_matched",null);

        int ReadfirmwareParamterCount = 5;

        if (arrayParms.length < ReadfirmwareParamterCount)
        {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        if (arrayParms.length > ReadfirmwareParamterCount + 1)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[5] + ""
                    });
        }

        Device dev = raidcmd.m_device;
        try{
            dev.initAllDisks();
            
        }catch( Exception ex ){
            
        }
        
        int diskIdx = 0;
        try
        {
            diskIdx = Integer.parseInt(arrayParms[2]);
        }
        catch (Exception e)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[2] + ""
                    });
        }

        ArrayList disks = dev.dataManager.getEIObjects( 11 );
        
        if (diskIdx >= disks.size())
        {
            // target disk index out of range
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[]
                    {
                        arrayParms[2] + ""
                    });
        }

        Disk disk = (Disk) disks.get(diskIdx);
        if( ( disk.getDriveStatus() >= 0 && 
                disk.getDriveStatus() <= 9 ) || 
                disk.getDriveStatus() == 15
                )
        {
            // serial number
            byte[] re = RaidToolLib.getDiskSN(dev, diskIdx ,false);
            if( re!=null ){
                    String oemid = "";
                    String codeid = "";
                    
                    oemid  = arrayParms[3];
                    codeid = arrayParms[4];
                    
                    boolean isSATA = true;
                    // A sixth token other than SATA gives write five tokens, which makes it a
                    // non-SATA write.
                    if (arrayParms.length == 6)
                    {
                        String tmpStr = arrayParms[5];
                        if (!tmpStr.equalsIgnoreCase("SATA"))
                        {
                            isSATA = false;
                        }
                    }
                    
                    String modelName = disk.getDiskModel();
                    String SN = Tool.getBytesString(re);
                    
                    StringBuffer s = new StringBuffer();
                    for( int st = 0 ; st < re.length ; st ++ ){
                        s.append( (char)(re[st]));
                    }
                    
                    raidcmd.println( "disk model:" + modelName + "\ndisk sn:" + s.toString() );
                    raidcmd.println("OEM ID:"+oemid+"\nCode ID:"+codeid);
                    
                    Date dt = new Date();
                    String append = String.valueOf( dt.getTime() );
                    RaidToolLib.generateLicenseKey4Disk(oemid, SN, modelName, "TmpL"+append, codeid);
                    // disk license ready
                    // initiate download utility command
                    
                    // read license file
                    byte[] data1 = new byte[252];
                    byte[] data2 = new byte[252];
                    InputStream is = new FileInputStream( "TmpL"+append );
                    is.read( data1 );
                    is.read( data2 );
                    is.close();
                    File tmpF = new File( "TmpL"+append );
                    tmpF.delete();
                    
                    byte[] cdb = new byte[10];
                    cdb[0] = (byte)0x4c;
                    cdb[1] = (byte)0x1;
                    cdb[2] = (byte)0x40;
                    cdb[3] = (byte) 0;
                    cdb[4] = (byte) 0;
                    cdb[5] = (byte) 0;
                    cdb[6] = (byte) 0;
                    cdb[7] = (byte) 0x2;
                    cdb[8] = (byte) 0x4;
                    cdb[9] = (byte) 0;
                    
                    byte[] data = null;
                    data = new byte[516];
                    data[0] = (byte)0xF;
                    data[1] = (byte)0x0;
                    data[2] = (byte)0x2;
                    data[3] = (byte)0x0;
                    data[4] = (byte)0x0;
                    data[5] = (byte)0x0;
                    data[6] = (byte)0x83;
                    data[7] = (byte)0xFC;
                    for( int i = 8 ; i <= 259 ; i ++ ){
                        data[i] = data1[i - 8];
                    }
                    data[260] = (byte)0x0;
                    data[261] = (byte)0x1;
                    data[262] = (byte)0x83;
                    data[263] = (byte)0xFC;
                    for( int i = 264 ; i <= 515 ; i ++ ){
                        data[i] = data2[i - 264];
                    }
                    
                    String[] tmpParm = null;
                    if( isSATA )
                        tmpParm = new String[6];
                    else
                        tmpParm = new String[5];
                    tmpParm[0] = "write";
                    tmpParm[1] = arrayParms[2];
                    tmpParm[2] = Tool.getHexBytesString(cdb);
                    tmpParm[3] = "516";
                    tmpParm[4] = Tool.getHexBytesString(data);
                    if( isSATA )
                        tmpParm[5] = "SATA";

                    return write( raidcmd , tmpParm );
            }else{
                return RaidToolLib.Fail(raidcmd,"command_return_null_while_getting_disk_firmware_command",null);
            }
            
        }else{
            return RaidToolLib.invalidStatus(raidcmd,"command_sys_invalid_status",new String[]{
                    disk.getDriveStatusString()+""
            });
        }        
    }


  // download disk license for the given sn
  public static int downloadHDDLicenseWithSN(RaidCmd raidcmd, String[] arrayParms) throws Exception {
    // license HDDsn <disk> <serial> <oem id> <code id> works like downloadHDDLicense, but takes
    // the serial from the command line instead of reading it from the disk. Exactly six tokens are
    // needed, and disks with status 63, 254 or 255 are refused. Five tokens go to write, so it is
    // always a non-SATA write.
    if(!RaidToolLib.verifyCPUID()) {
          return RaidToolLib.Fail(raidcmd, "command_cpuid_not_matched", null);
    }

    if(arrayParms.length < 6)
      return RaidToolLib.noRequiredParamter(raidcmd);
    else if(arrayParms.length > 6)
      return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[6]+""});

    Device dev = raidcmd.m_device;
    try { dev.initAllDisks(); } catch(Exception e) {}

    int diskIdx = 0;

    try {
      diskIdx = Integer.parseInt(arrayParms[2]);
    } catch(Exception e) {
      return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
    }
    ArrayList disks = dev.dataManager.getEIObjects(11);
    if(diskIdx >= disks.size())
      return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});

    Disk disk = (Disk)disks.get(diskIdx);
    if(disk.getDriveStatus() == 63 || disk.getDriveStatus() == 255 ||
        disk.getDriveStatus() == 254) {
      return RaidToolLib.invalidStatus(raidcmd, "", null);
    }

    String sn = "", oemid = "";
		String codeid = "";
		if(arrayParms.length == 6){
      sn = arrayParms[3];
      oemid = arrayParms[4];
			codeid = arrayParms[5];
    } else {
      return RaidToolLib.Fail(raidcmd, "command_argument_missmatch", null);
    }
    String modelName = disk.getDiskModel();
    raidcmd.println("disk model:"+modelName+"\ndisk sn:"+sn);
    //change SN string into HEX
    sn = Tool.getBytesString(sn.getBytes());

    Date dt = new Date();
    String append = String.valueOf(dt.getTime());

    //generate license file
		RaidToolLib.generateLicenseKey4Disk(oemid, sn, modelName, "TmpL" + append, codeid);

    //read file
    byte[] data1 = new byte[0xfc];
		byte[] data2 = new byte[0xfc];
    InputStream is = new FileInputStream("TmpL" + append);
    is.read(data1);
    is.read(data2);
    is.close();
    //delete file
    File tmpF = new File("TmpL" + append);
    tmpF.delete();

    byte[] cdb = new byte[10];
    cdb[0] = (byte)0x4c;
    cdb[1] = (byte)1;
    cdb[2] = (byte)0x40;
    cdb[3] = (byte)0;
    cdb[4] = (byte)0;
    cdb[5] = (byte)0;
    cdb[6] = (byte)0;
    cdb[7] = (byte)0x02;
    cdb[8] = (byte)0x04;
    cdb[9] = (byte)0;

    // The same layout is written with hex constants: 0xfc is 252, 0x204 is 516, 0x103 is 259 and
    // 0x108 is 264.
    byte[] data = new byte[0x204];
    data[0] = (byte)0xf;
    data[1] = (byte)0;
    data[2] = (byte)2;
    data[3] = (byte)0;
    data[4] = (byte)0;
    data[5] = (byte)0;
    data[6] = (byte)0x83;
    data[7] = (byte)0xfc;
    for(int i = 8; i <= 0x103; i++) {
      data[i] = data1[i-8];
    }
    data[0x104] = (byte)0;
    data[0x105] = (byte)0x01;
    data[0x106] = (byte)0x83;
    data[0x107] = (byte)0xfc;
    for(int i = 0x108; i <= 0x203; i++) {
      data[i] = data2[i-0x108];
    }

    String[] tmpParm = new String[5];
    tmpParm[0] = "write";
    tmpParm[1] = arrayParms[2];
    tmpParm[2] = Tool.getHexBytesString(cdb);
    tmpParm[3] = "516";
    tmpParm[4] = Tool.getHexBytesString(data);

    return write(raidcmd, tmpParm);
  }

  /**
   * license cHDD <disk> [SATA|other] zeroes both blocks on one disk. It needs verifyCPUID and a
   * disk status of 0 to 9 or 15.
   */
  public static int clearHDDLicense(RaidCmd raidcmd, String[] arrayParms) throws Exception {
    if(!RaidToolLib.verifyCPUID()) {
          return RaidToolLib.Fail(raidcmd, "command_cpuid_not_matched", null);
    }

    if(arrayParms.length < 3)
      return RaidToolLib.noRequiredParamter(raidcmd);
    else if(arrayParms.length > 4)
      return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]+""});

    Device dev = raidcmd.m_device;
    try { dev.initAllDisks(); } catch(Exception e) {}

    int diskIdx = 0;

    try {
      diskIdx = Integer.parseInt(arrayParms[2]);
    } catch(Exception e) {
      return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
    }
    ArrayList disks = dev.dataManager.getEIObjects(11);
    if(diskIdx >= disks.size())
      return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});

    Disk disk = (Disk)disks.get(diskIdx);
    if(! (disk.getDriveStatus() >= 0 && disk.getDriveStatus() <= 9) && disk.getDriveStatus() != 15) {
      return RaidToolLib.invalidStatus(raidcmd, "", null);
    }

    boolean isSATA = true;
    if(arrayParms.length == 4 && !arrayParms[3].equalsIgnoreCase("SATA")) {
      isSATA = false;
    }

    byte[] cdb = new byte[10];
    cdb[0] = (byte)0x4c;
    cdb[1] = (byte)1;
    cdb[2] = (byte)0x40;
    cdb[3] = (byte)0;
    cdb[4] = (byte)0;
    cdb[5] = (byte)0;
    cdb[6] = (byte)0;
    cdb[7] = (byte)0x02;
    cdb[8] = (byte)0x04;
    cdb[9] = (byte)0;

    byte[] data = new byte[0x204];
    data[0] = (byte)0xf;
    data[1] = (byte)0;
    data[2] = (byte)2;
    data[3] = (byte)0;
    data[4] = (byte)0;
    data[5] = (byte)0;
    data[6] = (byte)0x83;
    data[7] = (byte)0xfc;
    for(int i = 8; i <= 0x103; i++) {
      data[i] = (byte)0;
    }
    data[0x104] = (byte)0;
    data[0x105] = (byte)0x01;
    data[0x106] = (byte)0x83;
    data[0x107] = (byte)0xfc;
    for(int i = 0x108; i <= 0x203; i++) {
      data[i] = (byte)0;
    }

    String[] tmpParm = null;
    if(isSATA) {
      tmpParm = new String[6];
    } else {
      tmpParm = new String[5];
    }
    tmpParm[0] = "write";
    tmpParm[1] = arrayParms[2];
    tmpParm[2] = Tool.getHexBytesString(cdb);
    tmpParm[3] = "516";
    tmpParm[4] = Tool.getHexBytesString(data);
    if(isSATA){
      tmpParm[5] = "SATA";
    }

    return write(raidcmd, tmpParm);
  }

  //read disk license
  public static int getHDDLicense(RaidCmd raidcmd, String[] arrayParms) throws Exception {
    // license vHDD <disk> [SATA|other] prints the model and serial, then reads the 516-byte page
    // through read. Index and status errors return early, but other exceptions in the lookup are
    // ignored and the read still runs.
    if(arrayParms.length < 3)
      return RaidToolLib.noRequiredParamter(raidcmd);
    else if(arrayParms.length > 4)
      return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]+""});

    try { raidcmd.m_device.initAllDisks(); } catch(Exception e) {}

    try {
      int diskIdx = 0;

      try {
        diskIdx = Integer.parseInt(arrayParms[2]);
      } catch(Exception e) {
        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
      }
      ArrayList disks = raidcmd.m_device.dataManager.getEIObjects(11);
      if(diskIdx >= disks.size())
        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
      Disk disk = (Disk)disks.get(diskIdx);

      if(disk.getDriveStatus() < 0 || disk.getDriveStatus() > 9) {
        return RaidToolLib.invalidStatus(raidcmd, "", null);
      }
      raidcmd.println("disk model:"+disk.getDiskModel()+"\ndisk sn:"+disk.getSerialNumber());
    } catch(Exception e) {}

    boolean isSATA = true;
    if(arrayParms.length == 4 && !arrayParms[3].equalsIgnoreCase("SATA")) {
        isSATA = false;
    }

    byte[] cdb = new byte[10];
    cdb[0] = (byte)0x4d;
    cdb[1] = (byte)0;
    cdb[2] = (byte)0x4f;
    cdb[3] = (byte)0;
    cdb[4] = (byte)0;
    cdb[5] = (byte)0;
    cdb[6] = (byte)0;
    cdb[7] = (byte)0x02;
    cdb[8] = (byte)0x04;
    cdb[9] = (byte)0;

    String[] tmpParm = null;
    if(isSATA) {
      tmpParm = new String[5];
    } else {
      tmpParm = new String[4];
    }
    tmpParm[0] = "read";
    tmpParm[1] = arrayParms[2];
    tmpParm[2] = Tool.getHexBytesString(cdb);
    tmpParm[3] = "516";
    if(isSATA) {
        tmpParm[4] = "SATA";
    }

    return read(raidcmd, tmpParm);
  }

  /**
   * license chkHDDAll handles every non-SES disk with status 0 to 9. It reads the 516-byte page
   * silently, extracts the two 252-byte blocks, reads the serial number, and prints what
   * getLicenseKeyInfo4Disk reports for the serial and the hex of both blocks. A failed page read
   * stops the whole loop with Fail, while a missing serial skips only that disk.
   */
  public static void checkHDDLicense4All(RaidCmd raidcmd, String[] arrayParms) throws Exception {
    Device dev = raidcmd.m_device;
    try { raidcmd.m_device.initAllDisks(); } catch(Exception e) {}

    ArrayList disks = dev.dataManager.getEIObjects(11);
    for(int di = 0; di < disks.size(); di++) {
      Disk disk = (Disk)disks.get(di);
      if(disk.isSESDevice()) {
        continue;
      }

      //confirm disk status
      if(! (disk.getDriveStatus() >= 0 && disk.getDriveStatus() <= 9)) {
        RaidToolLib.invalidStatus(raidcmd, "command_sys_invalid_status", new String[]{disk.getDriveStatusString()+""});
        continue;
      }

      raidcmd.println("Disk slot:"+disk.getSlotNumberNoCumu());

      byte[] reservedData1 = new byte[0xfc], reservedData2 = new byte[0xfc];
      byte[] cdb = new byte[10];
      cdb[0] = (byte)0x4d;
      cdb[1] = (byte)0;
      cdb[2] = (byte)0x4f;
      cdb[3] = (byte)0;
      cdb[4] = (byte)0;
      cdb[5] = (byte)0;
      cdb[6] = (byte)0;
      cdb[7] = (byte)0x02;
      cdb[8] = (byte)0x04;
      cdb[9] = (byte)0;

      //read reserved data
      String[] tmpParm = new String[5];
      tmpParm[0] = "read";
      tmpParm[1] = di+"";
      tmpParm[2] = Tool.getHexBytesString(cdb);
      tmpParm[3] = "516";
      tmpParm[4] = "SATA";

      byte[] tmpData = readWithReturn(raidcmd, tmpParm, false);
      if(tmpData == null || tmpData.length < 512) {
        RaidToolLib.Fail(raidcmd);
        return;
      }

      for(int i = 0; i < 0xfc; i++) {
        reservedData1[i] = tmpData[i+8];
      }
      int len = 0x108;
      // The second block starts at 0x108 (264) and is cut short at the end of the response.
      for(int i = 0; len < tmpData.length && i < 0xfc; i++, len++) {
        reservedData2[i] = tmpData[len];
      }

      byte[] re = null;
      String SN = disk.getSerialNumber();
      re = RaidToolLib.getDiskSN(dev, di, false);
      if(re == null) {
        RaidToolLib.Fail(raidcmd, "command_return_null_while_getting_disk_firmware_command", null);
        continue;
      }
      SN = Tool.getBytesString(re);

      String msg = "";
	    msg = RaidToolLib.getLicenseKeyInfo4Disk(SN, Tool.getHexBytesString(reservedData1) + Tool.getHexBytesString(reservedData2));
      raidcmd.println(msg);
    }
  }

  //fetch a file by URL
  private int getfile(RaidCmd raidcmd, String[] arrayParms) throws Exception {
    // getfile <a> <b> passes the two tokens to RaidToolLib.getFileByURL and reports success.
    // Missing tokens throw, and execute reports Fail.
    RaidToolLib.getFileByURL(arrayParms[1], arrayParms[2]);
    return RaidToolLib.Successful(raidcmd);
  }

  private int execFile(RaidCmd raidcmd, String[] arrayParms) throws Exception {
    try {
      if(arrayParms.length > 2) {
        raidcmd.println(RaidToolLib.execFile(arrayParms[1], arrayParms[2]));
      } else if(arrayParms.length > 1) {
        raidcmd.println(RaidToolLib.execFile(arrayParms[1], ""));
      } else {
        return RaidToolLib.noRequiredParamter(raidcmd);
      }
    }
    catch(Exception e) { return RaidToolLib.Fail(raidcmd, "command_executing_file_error", null); }

    return RaidToolLib.Successful(raidcmd);
  }

  private int generateLicenseKey4Disk(RaidCmd raidcmd, String[] arrayParms) throws Exception {
    try {
      String oemid = arrayParms[1];
      String sn = arrayParms[2];
      String model = arrayParms[3];
      String filename = arrayParms[4];
      String codeid = arrayParms[5];

			RaidToolLib.generateLicenseKey4Disk(oemid, sn, model, filename, "");
    }
    catch(Exception e) { return RaidToolLib.Fail(raidcmd, "command_executing_file_error", null); }

    return RaidToolLib.Successful(raidcmd);
  }

/**
 * getPhyErrorLog [s] reads per-phy error values from the enclosure found by getSESChlIDLun. It
 * first reads the connection handle list, then for each handle and phy asks for that phy's log and
 * prints one line. s sends the commands to the secondary controller; the primary is selected again
 * at the end.
 */
private int getDriveLog(RaidCmd raidcmd, String[] arrayParms) throws Exception {
	if(arrayParms.length < 1)
		return RaidToolLib.noRequiredParamter(raidcmd);
	else if(arrayParms.length > 2)
		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
	int chl = 0,id = 0,lun = 0;
	
	//get SES channel and id.
	ArrayList ar = RaidToolLib.getSESChlIDLun(raidcmd.m_device);
	chl = (Integer)ar.get(0);
	id = (Integer)ar.get(1);
	
	//check if there is parm "s" and decide the sent cmd is to primary or secondary.
	if(arrayParms.length==2 && arrayParms[1].equalsIgnoreCase("s")){
	  RaidToolLib.setSendCmdToPrimary(false);
	}else{
	  RaidToolLib.setSendCmdToPrimary(true);
	}
	
	//step1. get all existing connection handles.
	byte[] cdb = new byte[3];
	cdb[0] = (byte)0x3c;//command
	cdb[1] = (byte)0x01;//service action
	cdb[2] = (byte)0x03;//DtD Code

	byte[] rHandle = RaidToolLib.readDisk(raidcmd.m_device, chl, id, lun, cdb, 0x80);
	if(rHandle == null)
	{
		return RaidToolLib.Fail(raidcmd, "command_get_handle_failed", null);
	}
	//up to 16 entries of 8 bytes, each with a connection handle and the number of phys mapped to it
	ArrayList handles=new ArrayList();
	ArrayList phyCntOfhandle=new ArrayList();
	for(int i = 0; i < 0x80; i+=8)
	{
		// An all-ones handle value (-1) ends the list. The phy count is the byte at offset 6 of
		// the entry, so the entry 00 00 00 01 00 00 0A 00 gives handle 1 with 10 phys.
		if(Tool.getIntInBig(rHandle, i, 4) == -1)//end of handle
		{
			break;
		}
		handles.add(Tool.getIntInBig(rHandle, i, 4));
		phyCntOfhandle.add(Tool.getIntInBig(rHandle, (i+4+2), 1));
	}

    //step2. get the log data for every phy of every existing connection handle.
	
	cdb = new byte[8];
	cdb[0] = (byte)0x3c;//command
	cdb[1] = (byte)0x01;//service action
	cdb[2] = (byte)0x01;//DtD Code

	int cdbTmp = 0;
	int phyCnt = 0;
	byte [] logData = null;
	for(int i = 0; i<handles.size(); i++)
	{
	  cdbTmp = (int)(Integer)handles.get(i);
	  // The handle goes into bytes 3 to 6 big-endian and the phy number into byte 7, so handle
	  // 0x00010203 gives 00 01 02 03.
	  cdb[3] = (byte)((cdbTmp& 0xff000000L)>>>24);
	  cdb[4] = (byte)((cdbTmp& 0xff0000L)>>>16);
	  cdb[5] = (byte)((cdbTmp& 0xff00)>>>8);
	  cdb[6] = (byte)(cdbTmp& 0xff);
	  
	  phyCnt = (int)(Integer)phyCntOfhandle.get(i);
	  // For a non-zero handle the count is reduced by 2 before the loop, so the example entry
	  // above asks for phys 0 to 7.
	  if(cdbTmp  != 0)
	    phyCnt = phyCnt -2;
	  
	  raidcmd.println("handle="+Tool.getHexBytesString(cdb, 3, 4));
	  raidcmd.println("phyCnt="+ phyCnt);
	  
	  for(int j = 0; j < phyCnt; j++)
	  {
	    cdb[7] = (byte)j;//a phy num
		logData = RaidToolLib.readDisk(raidcmd.m_device, chl, id, lun, cdb, 0x80);
	    if(logData == null)
	    {
		 return RaidToolLib.Fail(raidcmd, "command_read_log_file_failed", null);
	    }
		// Each log starts with the phy id at byte 0 and a mapping at bytes 2 to 3. The mapping is
		// shown as FFFF, as IN for 0xFFFE, as OUT for 0xFFFD, or otherwise as its low byte in
		// decimal, so 0x0105 prints 5. Four 4-byte values in hex follow from byte 4.
		int phyId = Tool.getIntInBig(logData, 0, 1);
		int systemMapping = Tool.getIntInBig(logData, 2, 2);
		String systemMappingStr = "FFFF";
		if(systemMapping != 0xffff)
		{
		  if(systemMapping == 0xfffe)
		  {
		    systemMappingStr = "IN";
		  }
		  else if(systemMapping == 0xfffd)
		  {
		    systemMappingStr = "OUT";
		  }
		  else
		  {
		    systemMappingStr = String.valueOf(systemMapping & 0xff);
		  }
		}
		
		String invalidDwordCountStr = Tool.getHexBytesString(logData, 4, 4);
		String runningDisparityErrorCountStr = Tool.getHexBytesString(logData, 8, 4);
		String lossOfDwordSyncCountStr = Tool.getHexBytesString(logData, 12, 4);
		String phyResetProblemCountStr = Tool.getHexBytesString(logData, 16, 4);
		raidcmd.println("PHY"+phyId+": "+"("+systemMappingStr+") "+invalidDwordCountStr+" "+runningDisparityErrorCountStr+" "+lossOfDwordSyncCountStr+" "+phyResetProblemCountStr);
	  }
	}
	  
	RaidToolLib.setSendCmdToPrimary(true);
	return RaidToolLib.Successful(raidcmd);
}

/**
 * getHandleInfo [s] reads up to 512 bytes of 8-byte handle entries until an all-ones handle. For
 * each it prints the handle, channel (byte 4), level (byte 5) and phy count (byte 6), with the
 * count reduced by 2 for a non-zero handle.
 */
private int getHandleInfo(RaidCmd raidcmd, String[] arrayParms) throws Exception
{
	int chl = 0,id = 0,lun = 0;
	ArrayList ar = RaidToolLib.getSESChlIDLun(raidcmd.m_device);
	chl = (int)(Integer)ar.get(0);
	id = (int)(Integer)ar.get(1);
	
	if(arrayParms.length==2 && arrayParms[1].equalsIgnoreCase("s")){
	  RaidToolLib.setSendCmdToPrimary(false);
	}else{
	  RaidToolLib.setSendCmdToPrimary(true);
	}
	
	byte[] cdb = new byte[3];
	cdb[0] = (byte)0x3c;//command
	cdb[1] = (byte)0x01;//service action
	cdb[2] = (byte)0x03;//DtD Code

	byte[] rHandleInfo = RaidToolLib.readDisk(raidcmd.m_device, chl, id, lun, cdb, 512);
	if(rHandleInfo == null)
	{
		return RaidToolLib.Fail(raidcmd, "command_get_handle_info_failed", null);
	}
	
	ArrayList handles=new ArrayList();  
	for(int i = 0; i < 512; i+=8)
	{
		if(Tool.getIntInBig(rHandleInfo, i, 4) == -1)//end of handle
		{
			break;
		}
		int logChl = Tool.getIntInBig(rHandleInfo, i+4, 1);
		int logLevel = Tool.getIntInBig(rHandleInfo, i+5, 1);
		int logPhyCnt = Tool.getIntInBig(rHandleInfo, i+6, 1);
		if(Tool.getInt(rHandleInfo, i, 4) != 0)
		{
		  logPhyCnt = logPhyCnt - 2;
		}
		raidcmd.println("Handle:"+Tool.getHexBytesString(rHandleInfo, i, 4)+" Chl:"+logChl+" Level:"+logLevel+" Phy Count:"+logPhyCnt);
	}
	RaidToolLib.setSendCmdToPrimary(true);
	return RaidToolLib.Successful(raidcmd);
}



	/**
	 * clearPhyErrorLog [s] reads the handle list as 4-byte entries up to an all-ones value, then
	 * sends a command for every phy of every handle: 8 phys for handle 0 and 36 for any other
	 * handle. The returned data is not examined, and success is reported unless the handle list
	 * cannot be read.
	 */
	private int clearDriveLog(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{
		ArrayList ar = RaidToolLib.getSESChlIDLun(raidcmd.m_device);
		int chl = 0;
		int id = 0;
		int lun = 0;
		chl = (Integer) ar.get(0);
		id = (Integer) ar.get(1);

		if (arrayParms.length == 2 && arrayParms[1].equalsIgnoreCase("s"))
			RaidToolLib.setSendCmdToPrimary(false);
		else
			RaidToolLib.setSendCmdToPrimary(true);
		byte cdb[] = new byte[3];
		cdb[0] = (byte) 0x3c;
		cdb[1] = (byte) 0x01;
		cdb[2] = (byte) 0x00;
		byte[] rHandle = RaidToolLib.readDisk(raidcmd.m_device, chl, id, lun, cdb, 128);
		if (rHandle == null)
		{
			return RaidToolLib.Fail(raidcmd, "command_get_handle_failed", null);
		}
		ArrayList handles = new ArrayList();
		for (int i = 0; i < 128; i = i + 4)
		{
			if (Tool.getInt(rHandle, i, 4) == -1)
				break;
			handles.add(Tool.getIntInBig(rHandle, i, 4));
		}

		cdb = new byte[8];
		cdb[0] = (byte) 0x3c;
		cdb[1] = (byte) 0x01;
		cdb[2] = (byte) 0x02;

		int cdbTmp = 0;
		int phyID = 0;
		byte[] logData = null;
		for (int i = 0; i < handles.size(); i++)
		{
			cdbTmp = (Integer) handles.get(i);

			// handle
			cdb[3] = (byte) ((cdbTmp & 0xff000000) >>> 24);
			cdb[4] = (byte) ((cdbTmp & 0x00ff0000) >>> 16);
			cdb[5] = (byte) ((cdbTmp & 0x0000ff00) >>> 8);
			cdb[6] = (byte) ((cdbTmp & 0x000000ff));
			raidcmd.println("handle=" + Tool.getHexBytesString(cdb, 3, 4));

			if (cdbTmp == 0)
				phyID = 8;
			else
				phyID = 36;
			for (int j = 0; j < phyID; j++)
			{
				cdb[7] = (byte) j;
				logData = RaidToolLib.readDisk(raidcmd.m_device, chl, id, lun, cdb, 128);
			}
		}
		RaidToolLib.setSendCmdToPrimary(true);
		return RaidToolLib.Successful(raidcmd);
	}

	/**
	 * getDriveLog <disk> [SATA|other] reads a 512-byte log page from a non-SATA disk and prints
	 * four 4-byte values from each log packet. SATA-channel disks, and SAS disks mixed with SATA,
	 * are refused. The page is parsed only when its length byte is 0x70 or 0xD8; otherwise the raw
	 * bytes are printed and Fail is returned.
	 */
	private int getDriveErrorLog(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{

		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 3)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
			{ "" + arrayParms[3] });
		
		try
		{
			raidcmd.m_device.initAllDisks();
		}
		catch (Exception e1)
		{
		}
		
		int chl = 0;
		int id = 0;
		int lun = 0;
		Disk disk = null;
		try
		{
			int diskIdx = 0;
			try
			{
				diskIdx = Integer.parseInt(arrayParms[1]);
			}
			catch (Exception e)
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
				{ "" + arrayParms[1] });
			}
			ArrayList disks = raidcmd.m_device.dataManager.getEIObjects(11);
			if (diskIdx >= disks.size())
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
				{ "" + arrayParms[1] });
			disk = (Disk) disks.get(diskIdx);
			if (disk.getDriveStatus() == 63 || disk.getDriveStatus() == 255 || disk.getDriveStatus() == 254)
			{
				return RaidToolLib.invalidStatus(raidcmd, "", null);
			}
			chl = disk.getLogicalChannelNumber();
			id = disk.getScsiID();
			lun = 0;
			if (disk.isSATAChannel() || (disk.isSASChannel() && disk.isSASMixedSATA2()))
			{
				return RaidToolLib.invalidStatus(raidcmd, "command_command_not_support_sata_drive", null);
			}
		}
		catch (Exception e)
		{
		}
		boolean isSATA = false;
		if (arrayParms.length == 3)
		{
			if (arrayParms[2].equalsIgnoreCase("SATA"))
			{
				isSATA = true;
			}
			else
			{
				isSATA = false;
			}
		}
		byte[] cdb = new byte[10];
		cdb[0] = (byte) 0x4d;
		cdb[1] = (byte) 0x00;
		cdb[2] = (byte) 0x58;
		cdb[3] = (byte) 0x00;
		cdb[4] = (byte) 0x00;
		cdb[5] = (byte) 0x00;
		cdb[6] = (byte) 0x00;
		cdb[7] = (byte) 0x02;
		cdb[8] = (byte) 0x00;
		cdb[9] = (byte) 0x00;
		byte[] rErrorLog = RaidToolLib.readDisk(raidcmd.m_device, chl, id, lun, cdb, 512);
		if (rErrorLog == null)
			return RaidToolLib.Fail(raidcmd, "command_get_error_log_fail", null);

		byte tmp[] = new byte[4];
		tmp = Tool.getByteReverse(rErrorLog, 0, 4);
		// The total length is the first of the four bytes that Tool.getByteReverse returns for
		// bytes 0 to 3, masked to 0-255.
		int TotalLogLen = tmp[0] & 0xff;
		if (TotalLogLen == 0x70 || TotalLogLen == 0xd8)
		{

			int LogPacketLen = 0;
			StringBuffer stb = new StringBuffer();
			int offset = 4;
			ArrayList<String> resultArray = new ArrayList<String>();

			// Packets start at offset 4. Each packet's length is taken the same way from its first
			// four bytes, its values sit at offsets 40, 44, 48 and 52, and the next packet starts
			// length + 4 bytes later; a packet at 4 with length 50 is followed by one at 58.
			while (offset < TotalLogLen)
			{
				tmp = Tool.getByteReverse(rErrorLog, offset, 4);
				LogPacketLen = tmp[0];

				stb.setLength(0);
				tmp = Tool.getByte(rErrorLog, offset + 40, 4);
				stb.append(Tool.getHexBytesString(tmp));
				stb.append(" ");

				tmp = Tool.getByte(rErrorLog, offset + 44, 4);
				stb.append(Tool.getHexBytesString(tmp));
				stb.append(" ");

				tmp = Tool.getByte(rErrorLog, offset + 48, 4);
				stb.append(Tool.getHexBytesString(tmp));
				stb.append(" ");

				tmp = Tool.getByte(rErrorLog, offset + 52, 4);
				stb.append(Tool.getHexBytesString(tmp));
				stb.append(" ");

				offset = offset + LogPacketLen + 4;
				resultArray.add(stb.toString());
			}
			raidcmd.println("Channel:" + chl + " SCSI ID:" + id);

			for (int i = 0; i < resultArray.size(); i++)
			{
				raidcmd.println(resultArray.get(i));
			}
		}
		else
		{
			RaidToolLib.formatOutput(raidcmd, rErrorLog);
			return RaidToolLib.Fail(raidcmd);
		}

		return RaidToolLib.Successful(raidcmd);
	}

	/**
	 * downloadFw flashes the encoded controller firmware bundled as the resource fw.bin_e next to
	 * RaidCmd. It takes the device lock again, reads the resource whole and decodes it. A first
	 * record announces the length, and 1024-byte records follow with their offsets. A reset thread
	 * is then started and waited for. A non-zero status from the first or last record ends the
	 * command with a Fail message.
	 */
	private void downloadFirmware(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{
		if (arrayParms.length > 2)
		{
			RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
			{ "" + arrayParms[2] });
			return;
		}

		String filename = "fw.bin_e";
		InputStream fin = null;
		int status[] = null;
		Device dev = raidcmd.m_device;

		try
		{
			dev.forceLock(raidcmd.m_strPasswd, 0);
		}
		catch (AgentException ae)
		{
			RaidToolLib.Fail(raidcmd, "command_device_lock_fail", null);
			return;
		}

		try
		{
			fin = RaidCmd.class.getResourceAsStream(filename);
		}
		catch (Exception e)
		{
			RaidToolLib.Fail(raidcmd, "command_read_file_error", null);
			return;
		}
		Vector<Byte> inputBytes = new Vector<Byte>();
		int b = -1;
		// The stream is read one byte at a time into a Vector and then converted to an array, so
		// the full length is known before anything is sent.
		while ((b = fin.read()) != -1)
		{
			inputBytes.add((byte) b);
		}

		try
		{
			int fileLen = inputBytes.size();
			byte[] data = new byte[fileLen];
			for (int i = 0; i < data.length; i++)
			{
				data[i] = inputBytes.get(i);
			}
			fin.close();
			byte[] decipheredData = RaidToolLib.decode(data);

			int download_code = 0;
			status = null;

			// The I/O timeout is set to 0 for the download and back to 1 in finally, on success
			// and failure alike.
			dev.getAgent().setIOTimeout(0);
			status = dev.systemFunction.DownloadFirmwareBootRecordFirstRecord(download_code, fileLen, 0);
			if (status[0] != 0)
			{
				RaidToolLib.Fail(raidcmd, "command_sys_failed", new String[]
				{ "fail" });
				return;
			}

			raidcmd.println("Downloading...");
			int len = 1024;
			byte[] tmpData = new byte[len];
			// Records are 1024 bytes with a shorter last one. A 2500-byte file gives 1024 at 0,
			// 1024 at 1024 and 452 at 2048, with progress 00%, 40% and 81% printed to standard
			// output. tmpData is reused, and len tells the device how many of its bytes belong to
			// the record. Only the status of the last record is checked.
			for (int offset = 0; offset < fileLen; offset += len)
			{
				if ((fileLen - offset) >= 0x400)
					len = 1024;
				else
					len = fileLen - offset;
				for (int i = 0; i < len; i++)
				{
					tmpData[i] = decipheredData[offset + i];
				}

				System.out.print("\r" + String.format("%02d", (int) (((float) (offset) / fileLen) * 100)) + "%");
				if ((offset + len) >= fileLen)
				{
					System.out.print("\r" + 100 + "%");
					System.out.print("\n\n");
					raidcmd.println("Flash Programming...");
				}
				status = dev.systemFunction.DownloadFirmwareBootRecordSubsequentRecord(tmpData, offset, len);
			}

			if (status[0] != 0)
			{
				RaidToolLib.Fail(raidcmd, "command_sys_failed", new String[]
				{ "fail" });
				return;
			}
		}
		catch (Exception e)
		{
			RaidToolLib.Fail(raidcmd);
			return;
		}
		finally
		{
			dev.getAgent().setIOTimeout(1);
		}

		// The reset runs on ResetThread. This method polls canBeReturn every 500 ms before
		// reporting success.
		raidcmd.println("Resetting Controller...");
		ResetThread m_resetThread = new ResetThread(m_raidcmd);
		m_resetThread.Tstart();
		try
		{
			while (m_resetThread.canBeReturn != true)
				Thread.sleep(500);
		}
		catch (Exception e)
		{
		}
		RaidToolLib.Successful(raidcmd);
	}

	private void encodeFirmware(RaidCmd raidcmd, String[] arrayParms) throws Exception
	{
		String filename = arrayParms[1];
		File fi = new File(filename);
		FileInputStream fin = new FileInputStream(fi);
		int fileLen = (int) fi.length();
		int gap = 0;
		if (0 != (fileLen % 8))
		{
			gap = 8 - (fileLen % 8);
			fileLen = fileLen + gap;
		}
		byte[] data = new byte[fileLen];
		for (int i = 0; i < fileLen; i++)
		{
			data[i] = 0x00;
		}
		fin.read(data, 0, fileLen - gap);
		fin.close();

		raidcmd.println("file size = " + String.valueOf(data.length));

		byte[] cipheredData = RaidToolLib.encode(data);

		File fo = new File(filename + "_e");
		FileOutputStream fout = new FileOutputStream(fo);
		fout.write(cipheredData);
		fout.flush();
		fout.close();

		RaidToolLib.Successful(raidcmd);
	}

	/**
	 * create Pool ld <index> <name> [desc=] [dist=enable|disable] [partcnt=n] [vvcnt=n] turns a
	 * good, unmapped logical drive into a SAS pool and can fill it with test VVs. partcnt must
	 * equal the drive's partition count. Partition 0 becomes the SAS, partitions 1 to partcnt-1
	 * are added as media extents, and vvcnt VVs of size 100 are created and activated one by one,
	 * each with its time printed. Any exception after the checks returns the EIException result.
	 */
	private int createPool(RaidCmd raidcmd, String[] arrayParms)
	{

		if (arrayParms.length < 4)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if (arrayParms.length > 8)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
			{ arrayParms[7] + "" });
		}

		Device dev = raidcmd.m_device;

		int ldIdx = 0;
		String name = "";
		// * arrayParms[2] ld index
		// * arrayParms[3] pool name
		// * arrayParms[4...] options: desc=, dist=, partcnt=, vvcnt=
		if (arrayParms[1].equalsIgnoreCase("ld") || arrayParms[1].equalsIgnoreCase("logical-drive"))
		{

		}
		else
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
			{ arrayParms[1] + "" });
		}
		try
		{
			ldIdx = Integer.parseInt(arrayParms[2]);
		}
		catch (NumberFormatException nfe)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
			{ arrayParms[2] + "" });
		}
		name = arrayParms[3];
		String des = "";
		int partCnt = 1;
		int vvCnt = 0;
		boolean dist = true;
		for (int i = 4; i < arrayParms.length; i++)
		{
			if (arrayParms[i].startsWith("desc="))
			{
				des = arrayParms[i].substring(5);
				continue;
			}
			if (arrayParms[i].equalsIgnoreCase("dist=enable"))
			{
				dist = true;
				continue;
			}
			if (arrayParms[i].equalsIgnoreCase("dist=disable"))
			{
				dist = false;
				continue;
			}
			if (arrayParms[i].toLowerCase().startsWith("partcnt="))
			{
				partCnt = Integer.valueOf(arrayParms[i].substring(8));
				continue;
			}
			if (arrayParms[i].toLowerCase().startsWith("vvcnt="))
			{
				vvCnt = Integer.valueOf(arrayParms[i].substring(6));
				continue;
			}
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
			{ arrayParms[i] + "" });

		}

		try
		{
			dev.initAllLogicalDrives();
			dev.initAllSASs();
			dev.initRemoteMediaExtents();
			dev.initAllMediaExtentId();
		}
		catch (Exception e)
		{
		}
		// check if dev has ld[ldIdx]
		ArrayList lds = dev.dataManager.getEIObjects(12);
		if (ldIdx >= lds.size())
		{
			return RaidToolLib.notExist(raidcmd, "command_ld_index", new String[]
			{ "" + ldIdx });
		}
		// check if ld is good status
		LogicalDrive ld = (LogicalDrive) lds.get(ldIdx);
		if (!RaidToolLib.getLDStatusString(dev, ld).equalsIgnoreCase("good"))
		{
			return RaidToolLib.invalidStatus(raidcmd, "command_invalis_status_ld_status", new String[]
			{ RaidToolLib.getLDStatusString(dev, ld) + "" });
		}
		// check partCnt
		int ldid = ld.getLogicalDriveID();
		if (ld.getPartitionCount() != partCnt)
		{
			return RaidToolLib.invalidStatus(raidcmd, "command_number_of_partition_count_mismatch", null);
		}
		// check if ld is mapped to host
		if (RaidToolLib.IsLdLvMapped(raidcmd.m_device, ldid, 0))
		{
			return RaidToolLib.invalidStatus(raidcmd, "command_source_partition_mapped_to_host", null);
		}

		ArrayList<MediaExtentId> meIds = dev.dataManager.getEIObjects(42);
		long mediaId = -1;
		int partTag = -1;
		try
		{
			mediaId = ld.getLogicalDriveID();
			partTag = dev.getPartitionTag(mediaId, 0);
		}
		catch (Exception e2)
		{
			return RaidToolLib.Fail(raidcmd);
		}
		// Media extents on this drive whose canDoOp(1) is non-zero are released first. If any of
		// their host infos belongs to another subsystem, the command is refused instead. The
		// extent carrying partition 0's tag is then assigned to this device, with its host channel
		// IP on iSCSI models.
		Iterator<MediaExtentId> iter = meIds.iterator();
		while (iter.hasNext())
		{
			MediaExtentId meId = iter.next();
			int status = meId.canDoOp(1);
			if (meId.getLdLvId() == mediaId && status != 0)
			{
				ArrayList hostInfo = meId.getMeHostInfo();
				Iterator i = hostInfo.iterator();
				// assigned to another subsystem: refuse
				while (i.hasNext())
				{
					ExtendedHostInfo extHostInfo = (ExtendedHostInfo) i.next();
					if (extHostInfo.getHI_subsystemUid() != dev.uid)
					{
						return RaidToolLib.Fail(raidcmd, "command_ld_mapped", null);
					}
				}
				try
				{
					dev.unSetMediaExtendedHostInfo(meId.source);
				}
				catch (Exception e)
				{
					return RaidToolLib.Fail(raidcmd, "command_unassign_ld_failed", null);
				}
			}
			if (mediaId == meId.getLdLvId() && partTag == meId.getPartitionTag())
			{
				try
				{
					if (dev.isISCSI())
					{
						dev.setMediaExtendedHostInfo(meId.source, dev.uid, dev.getHostChlIpAddress(), null);
					}
					else
					{
						dev.setMediaExtendedHostInfo(meId.source, dev.uid, null, null);
					}
				}
				catch (Exception e)
				{
					return RaidToolLib.Fail(raidcmd, "command_assign_ld_failed", null);
				}
				break;
			}
		}

		ArrayList<Vector> partData = ld.getPartitionList();
		if (partCnt != partData.size())
		{
			return RaidToolLib.invalidStatus(raidcmd, "command_number_of_partition_count_mismatch", null);
		}
		long partSize = ld.getSize();
		try
		{
			// create lv
			raidcmd.println("creating LV");
			SAS sc = null;
			if (RaidToolLib.isPartitionSAS(raidcmd.m_device, ldid, 0))
				return RaidToolLib.invalidStatus(raidcmd, "command_ld_is_container", null);
			partSize = (Long) partData.get(0).get(1);

			// The SAS is created over partition 0 with that partition's size and polled every 500
			// ms until its state leaves 0.
			sc = raidcmd.m_device.createAndGetSAS(0, ldid, 0, 0, 0, partSize);
			while (sc.getCreateDeleteState() == 0)
			{
				Thread.sleep(500);
				sc.device.refreshEIObjectData(sc);
			}
			// Twelve threshold entries are created with values 70, 70, 95, 95, 96, 96, 97, 97, 98,
			// 98, 99 and 99. The third argument is 1 for the first two entries and 2 after, and
			// the fourth alternates 0 and 1.
			sc.spaceThres = new SpaceThresholdDes(9);
			int i = 0;
			int val = 70;
			while (i < 12)
			{
				sc.spaceThres.createNew(val, 1, i < 2 ? 1 : 2, i % 2);
				if (i == 1)
					val = 95;
				else if (i > 1 && (i % 2) == 1)
					val++;
				i++;
			}
			// Threshold, name, comment and distribution settings are applied one at a time and
			// their failures are ignored, so the SAS exists even if some settings did not take
			// effect.
			try
			{
				dev.setSpaceThreadHold(sc);
			}
			catch (Exception e1)
			{
			}
			try
			{
				sc.setName(name);
			}
			catch (Exception e1)
			{
			}
			try
			{
				sc.setComment(des);
			}
			catch (Exception e1)
			{

			}
			;
			try
			{
				sc.setDistributeDataSection(dist ? 1 : 0);
			}
			catch (Exception e1)
			{

			}
			;
			try
			{
				dev.refreshEIObjectData(sc);
			}
			catch (Exception e2)
			{
			}
			// create me
			raidcmd.println("creating ME");
			SASMediaExtent me;
			// Each further partition is attached with setSASExtend, using its own size from the
			// partition list; polling errors are ignored.
			for (i = 1; i < partCnt; i++)
			{
				// calculate partition size
				partSize = (Long) partData.get(i).get(1);
				me = dev.setSASExtend(sc.getSASUid(), ldid, i, 0, partSize);
				try
				{
					while (me.getCreateDeleteState() == 0)
					{
						Thread.sleep(250);
						dev.refreshEIObjectData(me);
					}
				}
				catch (Exception e1)
				{

				}
			}
			// create vv
			if (vvCnt <= 0)
			{
				return RaidToolLib.Successful(raidcmd);
			}
			BAT vv;
			BAS bas;
			raidcmd.println("create vv. Total count=" + vvCnt);
			Calendar rightNow = Calendar.getInstance();
			long before = 0, after = 0;
			for (i = 0; i < vvCnt; i++)
			{
				rightNow = Calendar.getInstance();
				before = rightNow.getTimeInMillis();
				raidcmd.println("create BAS");
				bas = dev.createAndGetBAS(sc.getSASUid(), 0, 0, 9,
						dev.getMaxBATPerBAS());
				while (bas.getCreateDeletState() == 0)
				{
					Thread.sleep(250);
					dev.refreshEIObjectData(bas);
				}
				raidcmd.println("create VV");
				vv = dev.createAndGetBAT(bas.getBASUid(), 0, 100);
				while (vv.isCreateComplete() != true)
				{
					try
					{
						Thread.sleep(250);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					dev.refreshEIObjectData(vv);
				}
				raidcmd.println("set Active");
				dev.setBASActive(bas.getSASUid(), bas.getBASUid(), 0, 0);
				rightNow = Calendar.getInstance();
				after = rightNow.getTimeInMillis();
				raidcmd.println("vv created " + i + " cost=" + (after - before) + " ms");

			}

		}
		catch (Exception e)
		{
			return RaidToolLib.EIException(raidcmd);
		}

		return RaidToolLib.Successful(raidcmd);
	}


	
	/**
	 * RemoteCommandListener: Subthread, receives remote commands and calls
	 * raidcmd to execute them
	 */
	public class RemoteCommandListener extends Thread {
		/**
		 * RaidCmd that runs every received command on this listener thread.
		 */
		RaidCmd raidcmd = null;
		/**
		 * Listening socket bound in the constructor; it is closed when run ends.
		 */
		public ServerSocket intListener = null;
		String abortCmd = "";
		/**
		 * The connection currently being served; it is replaced on each accept.
		 */
		public Socket client = null;

		/**
		 * 
		 * @param raidcmd
		 *            RaidCmd that executes the commands
		 * @param port
		 *            Listener port, on the loopback address only
		 * @param abortCmd
		 *            Command on which the client connection is closed
		 *            without being executed
		 * @throws IOException
		 */
		public RemoteCommandListener(RaidCmd raidcmd, int port, String abortCmd)
				throws IOException {
			// Binding happens here, so a port already in use throws IOException back to
			// remoteCommand before any thread starts. A backlog of 0 lets ServerSocket use its
			// default queue length.
			this.raidcmd = raidcmd;
			intListener = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
			this.abortCmd = abortCmd;
		}

		/**
		 * Serves one connection at a time. It reads a single line and closes the connection if
		 * that line equals the abort text, ignoring case. Otherwise it runs the line as a command
		 * with System.out redirected to the client, so the command's printed output goes back over
		 * the socket. The connection is not closed after a command; the next accept replaces it.
		 * Any exception from accept or reading ends the loop and closes both sockets.
		 */
		public void run() {
			String inRequest = "";
			try {
				while (true) {
					client = intListener.accept();

					BufferedReader in = new BufferedReader(
							new InputStreamReader(client.getInputStream()));
					PrintStream out = new PrintStream(client.getOutputStream());
					inRequest = in.readLine();

					// Abort command: close the connection and wait for the next one
					if (abortCmd != null && abortCmd.length() > 0
							&& inRequest.equalsIgnoreCase(abortCmd)) {
						client.close();
						continue;
					}

					// System.out is process-wide, so anything another thread prints during the
					// command also goes to the client until it is restored.
					PrintStream sysout = System.out;
					try {
						// Captures stdout
						System.setOut(out);

						raidcmd.print(inRequest);
						// Performs the command
						raidcmd.executeCommand(inRequest);
					} catch (Exception e) {
					} finally {
						// Returns stdout to its normal status
						System.setOut(sysout);
					}
				}
			} catch (Exception e) {
				return;
			} finally {
				try {
					this.intListener.close();
				} catch (Exception e) {
				}
				try {
					this.client.close();
				} catch (Exception e) {
				}
			}
		}
	}



	/**
	 * If a reset is required, prompt the user whether or not to reset
	 * 
	 * @param raidcmd
	 *            RaidCmd to use for doing the actual reset.
	 * @param bReset
	 *            Determines if a reset needs to be done
	 * @param noPrompt
	 *            If true, doesn't prompt the user and executes blindly
	 * @return Returns the resulting message
	 */
	public static String doReset(RaidCmd raidcmd, boolean bReset,
			boolean noPrompt) {
		// Returns a message key: the take-effect-after-reset key when no reset is done, or the
		// reconnect key once a reset thread has been started and reports canBeReturn. The wait
		// polls every 500 ms with no time limit.
		String status = "command_downlaod_take_effect_after_reset";

		// Is a reset needed?
		if (bReset) {
			// No need to prompt, perform reset
			if (noPrompt) {
				status = "command_reset_re_connect_after_ready";

				// This is a reset thread
				ResetThread m_resetThread = new ResetThread(raidcmd);

				// Starts the thread, then waits until it allows returning
				m_resetThread.Tstart();
				try {
					while (m_resetThread.canBeReturn == false) {
						Thread.currentThread();
						Thread.sleep(500);
					}
					return status;
				} catch (Exception e) {
				}
			} else {
				PromptMessage prompt = new PromptMessage(raidcmd,
						raidcmd.getProperty("command_downlaod_ask_reset_ornot"));
				if (prompt.DoAsk("y", "n")) {
					status = "command_reset_re_connect_after_ready";

					// This is a reset thread
					ResetThread m_resetThread = new ResetThread(
							raidcmd);

					// Starts the thread, then waits until it allows returning
					m_resetThread.Tstart();
					try {
						while (m_resetThread.canBeReturn == false) {
							Thread.currentThread();
							Thread.sleep(500);
						}
						return status;
					} catch (Exception e) {

					}
				}
			}
		}
		return status;
	}

	/**
	 * getToken <external|internal> <last event index> asks the agent for an event token, type 1
	 * for external and 2 for internal, and prints token-status and start-index from the first two
	 * values returned. An unknown type or a non-numeric index prints an invalid-parameter result,
	 * but the request still goes out with -1 for that value. Returns 0 unless the agent throws.
	 */
	private int getToken(RaidCmd raidcmd, String[] arrayParms) {
		Device dev = raidcmd.m_device;

		int deviceID = dev.deviceID;
		int eventType = -1;
		int lastEventIdx = -1;

		if (arrayParms.length < 3) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}

		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[3]);
		}

		try {
			if (arrayParms[1].equalsIgnoreCase("external")) {
				eventType = 1;

			} else if (arrayParms[1].equalsIgnoreCase("internal")) {
				eventType = 2;
			} else {
				RaidToolLib.invalidParamter(raidcmd, arrayParms[1]);
			}
			lastEventIdx = Integer.parseInt(arrayParms[2]);
		} catch (Exception e) {
			RaidToolLib.invalidParamter(raidcmd, arrayParms[2]);
		}
		int[] token;

		try {
			token = dev.getAgent().getToken(deviceID, eventType, lastEventIdx);

		} catch (AgentException ag) {
			Tool.printDebugMsg(ag.toString());
			return RaidToolLib.Fail(raidcmd);
		}

		ArrayList itemList = new ArrayList();
		ArrayList valueList[] = new ArrayList[1];
		itemList.add("token-status");
		itemList.add("start-index");
		valueList[0] = new ArrayList();
		valueList[0].add(token[0]);
		valueList[0].add(token[1]);

		this.stdOP.setValues("", 1, 0, "", new String[] { "" }, itemList,
				valueList);

		raidcmd.println(this.stdOP.getOutput());

		return 0;
	}

	/**
	 * set io-timeout <seconds> sets the agent's I/O timeout, so 30 becomes 30000. Parse and agent
	 * errors print the message and return Fail.
	 */
	private int setIOTimeout(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length < 3)
			return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 3)
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[3]);

		Device device = raidcmd.m_device;
		try {
			int seconds = Integer.parseInt(arrayParms[2]);
			//change to second -> ms
			device.getAgent().setIOTimeout(seconds*1000);
		} catch (Exception e) {
			Tool.printErrorMsg(e.toString());
			return RaidToolLib.Fail(raidcmd);
		}

		return RaidToolLib.Successful(raidcmd);
	}
	
	private int autoDesk(RaidCmd raidcmd, String[] arrayParms){
		Device device = raidcmd.m_device;
		try{
			raidcmd.m_device.initAllLogicalDrives();
			raidcmd.m_device.initAllDisks();
		}catch (Exception e){
			
		}

		raidcmd.println("Estimated total time : 10 minutes");
		RaidCmd.CLIMode cliMode = raidcmd.getCLIMode();  
		cliMode.setPrintId(true);
		
		int totalConfig = 4;
		int diskCountPerLD = 12;
		String raidLv = "r6";
		boolean spareDrive = false;
		
		for (int i = 1; i < arrayParms.length; i++){
			if (arrayParms[i].startsWith("raid-level=")){
				raidLv = arrayParms[i].substring(11);
			}
		}
		
		raidcmd.println("Progress....0/"+(totalConfig+1));
		
		ArrayList LDs = raidcmd.m_device.dataManager.getEIObjects(12);
		if (LDs.size()!=0){
			return RaidToolLib.invalidStatus(raidcmd, "Configuration is already existed", new String[]{""});
		}
		
		ArrayList<Channel> chls = device.dataManager.getEIObjects(10);
		ArrayList<Channel> mappingChls = new ArrayList<Channel>();
		boolean isRedundant = device.isRedundantEnabled();
		
		for (Channel ch : chls){
			if (ch.getChannelType() == Channel.Network){
				if ((ch.getChannelMode()&1) == 0){
					continue;
				}
			}
				
			if (ch.isFibre16G()==true){
				mappingChls.add(ch);
			}
		}
		
		if (mappingChls.size() < 2 || !isRedundant){
			return RaidToolLib.invalidStatus(raidcmd, "Fibre 16G is not enough or it is not redundent model! \n Please check the device!", new String[]{""});
		}
		
		ArrayList<Disk> disks = (ArrayList<Disk>)device.dataManager.getEIObjects(11);
		
		ArrayList<Integer> diskIdxList = new ArrayList<Integer>();
		for (int i = 0; i < disks.size(); i++){
			Disk disk = disks.get(i);
			String status = disk.getDriveStatusStringAndProgress();
			if (status.equalsIgnoreCase("Frmt") || status.equalsIgnoreCase("New")){
				diskIdxList.add(i);
			}
		}
		
		PromptMessage prompt = new PromptMessage(raidcmd, "Do you want to use spare drive? (y/n)");
		
		if (prompt.DoAsk("y", "n")) {
			spareDrive = true;
		}
		
		if (spareDrive && diskIdxList.size() < 5*totalConfig){
			return RaidToolLib.invalidStatus(raidcmd, "No availible drvie to set up RAID6 LD and one spare drive! \n Please check the device!", new String[]{""});
		}
		
		if (!spareDrive && diskIdxList.size() < 4*totalConfig){
			return RaidToolLib.invalidStatus(raidcmd, "No availible drvie to set up RAID6 LD! \n Please check the device!", new String[]{""});
		}
		
		if (diskIdxList.size() < 48){
			prompt = new PromptMessage(raidcmd, "The total drives are less than 48. Do you want to continue? (y/n)");
			if (!prompt.DoAsk("y", "n")){
				return RaidToolLib.userAbort(raidcmd);
			}
			diskCountPerLD = diskIdxList.size()/totalConfig;
		}
		
		if (spareDrive){
			diskCountPerLD--;
		}
		
		for (int i = 0; i < totalConfig; i++ ){
			
			String diskList = ""; 
			String createLdCmd = "";
			
			String slot;
			if (i%2==0){
				slot = "slotA";
			}
			else {
				slot = "slotB";
			}
				
			int spareCount = 0;
			if (spareDrive){
				spareCount = 1;
			}
			int spareDrvIdx = -1;
			
			String ldID1 = "";
			String createPoolCmd = "";
			String lvID = "";
			String createVolumeCmd = "";
			String vvID = "";
			String createMapCmd = "";

			for (int j = i*(diskCountPerLD + spareCount)+spareCount; j < diskIdxList.size(); j++){
				if (j%(diskCountPerLD + spareCount) == (diskCountPerLD+spareCount-1)){
					diskList = diskList + diskIdxList.get(j);
					if (spareDrive){
						spareDrvIdx = diskIdxList.get(i*(diskCountPerLD + spareCount));
					}
					break;
				}
				else{
					diskList = diskList + diskIdxList.get(j) + ",";
				}
			}
			
			raidcmd.println("Progress...." + (i+1) +"/" + (totalConfig+1));
			
			raidcmd.println("Step1: create ld");
			raidcmd.println(diskList);
			createLdCmd = "create ld " + raidLv +" "+ diskList + " assign=" + slot + " stripe=256 -y";
			
			if (raidcmd.executeCommand(createLdCmd)!=0){
				return RaidToolLib.Fail(raidcmd, "command_create_ld_failed", new String[]{""});				
			}
			else{ 			
				//parse ldID from output
	            try {
					JSONObject resultCreateLD = new JSONObject(raidcmd.stdOP.getJSONOutput());
					JSONArray result = resultCreateLD.getJSONArray("data");					
					for (int j = 0; j < result.length(); j++){
						JSONObject retObj = result.getJSONObject(j);
						if (retObj.has("LD-ID")) {
							ldID1 = retObj.getString("LD-ID");
							break;
						}
					}
				} catch (JSONException e) {
				}			
			}
			
			//set spare drive if need
			if (spareDrive){
				
				String setSpareDrvCmd = "set disk spare " + spareDrvIdx +" type=local ld=" +ldID1;
				
				if (raidcmd.executeCommand(setSpareDrvCmd)!=0){
					return RaidToolLib.Fail(raidcmd, "command_create_ld_failed", new String[]{""});				
				}				
			}				
			
			createPoolCmd = "create lv " + ldID1 +" Pool-"+ (i+1) + " assign=" + slot;
			
			raidcmd.println("Step2: create pool");
			
			if (raidcmd.executeCommand(createPoolCmd)!=0){
				return RaidToolLib.Fail(raidcmd, "command_create_lv_failed", new String[]{""});				
			}
			else{
				//parse lvID from output
				try {
					JSONObject resultCreateLV = new JSONObject(raidcmd.stdOP.getJSONOutput());
					JSONArray result = resultCreateLV.getJSONArray("data");					
					for (int j = 0; j < result.length(); j++){
						JSONObject retObj = result.getJSONObject(j);
						if (retObj.has("LV-ID")) {
							lvID = retObj.getString("LV-ID");
							break;
						}
					}
				} catch (JSONException e) {
				}	
			}
			
			createVolumeCmd = "create part " + lvID + " Volume-"+(i+1);
			
			raidcmd.println("Step3: create volume");
			if (raidcmd.executeCommand(createVolumeCmd)!=0){
				return RaidToolLib.Fail(raidcmd, "command_create_partition_failed", new String[]{""});				
			}
			else{ 
				//parse vvid from output
	            try {
					JSONObject resultCreateVV = new JSONObject(raidcmd.stdOP.getJSONOutput());
					JSONArray result = resultCreateVV.getJSONArray("data");					
					for (int j = 0; j < result.length(); j++){
						JSONObject retObj = result.getJSONObject(j);
						if (retObj.has("Partition-ID")) {
							vvID = retObj.getString("Partition-ID");
							break;
						}
					}
				} catch (JSONException e) {
				}				
			}
			
			Channel chObj = mappingChls.get(i/2);
			int target = 0;
			if (slot.equalsIgnoreCase("slotA")){
				target = chObj.getHostIdList(true)[0];
			}
			else{
				target = chObj.getHostIdList(false)[0];
			}
			
			
			createMapCmd = "create map part " + vvID + " " + chObj.getPhysicalChannelNumber() + " " + target + " 0";
			
			raidcmd.println("Step4: create map");
			if (raidcmd.executeCommand(createMapCmd)!=0){
				return RaidToolLib.Fail(raidcmd, "Failed to map to the host!", new String[]{""});				
			}
		}		
		
		raidcmd.println("Progress...." + (totalConfig+1) +"/" + (totalConfig+1));
		
		return RaidToolLib.Successful(raidcmd);
	}
	
	private int testSNMPTrap(RaidCmd raidcmd, String[] arrayParms) {
		int retCode = 0;
		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 2)
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[2]);

		Device device = raidcmd.m_device;
		try {
			retCode = device.getAgent().sendDummyNotification(device.deviceID, 4);
			if (retCode !=0 ) {
				Tool.printDebugMsg("SNMP status: " + retCode);
				return RaidToolLib
						.Fail(raidcmd, "command_test_snmptrap_failed",
								new String[] { "" });
			}
		} catch (Exception e) {
			Tool.printErrorMsg(e.toString());
			return RaidToolLib.Fail(raidcmd);
		}

		return RaidToolLib.Successful(raidcmd);
	}
	
	private int sendEvent(RaidCmd raidcmd, String[] arrayParms) {
	   if (arrayParms.length < 5)
		   return RaidToolLib.noRequiredParamter(raidcmd);

	   
	   String note = null;
	   long id = Long.parseLong(arrayParms[1], 16);
	   int type = 0x3f;
	   int severity = 1;
	   
	   note = arrayParms[4];
	   
	   if (!arrayParms[2].isEmpty()) {
		   type = (int)Long.parseLong(arrayParms[2], 16);
	   }
	   
	   if (!arrayParms[3].isEmpty()) {
		   severity = Integer.parseInt(arrayParms[3]);
	   }
	   
	   Device device = raidcmd.m_device;
	   try {
	       EventGenerater evt = new EventGenerater(device);
	       int idcode = (int)id;
	       int[] valNameIdxArr = new int[0];
	       long[] ValueArr = new long[0];
	       int[] strNameIdxArr = new int[] {20, 14};
	       String DeviceID = Integer.toHexString(device.deviceID).toUpperCase();
	       String[] StringArr = new String[] {note, DeviceID};
	       GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
	       evt.genEvtData(idcode, gen, 1, severity, type);
	   } catch (Exception e) {
		   Tool.printErrorMsg(e.toString());
		   return RaidToolLib.Fail(raidcmd);
	   }
	   
	   return RaidToolLib.Successful(raidcmd);
   }
	
	private int getInternalCacheForEonOne(RaidCmd raidcmd, String[] arrayParms){
		Device device = raidcmd.m_device;
		ArrayList itemList = new ArrayList();
		ArrayList valueList[] = new ArrayList[1];
		itemList.add("ControllerNameMaxLength");
		itemList.add("ControllerPasswordMaxLength");
		valueList[0] = new ArrayList();
		valueList[0].add(device.getPage18().getControllerNameMaxLength());
		valueList[0].add(device.getPage18().getControllerPasswordMaxLength());

		stdOP.setValues("", 1, 0, "", new String[] { "" }, itemList, valueList);

		raidcmd.println(stdOP.getOutput());
		return 0;
	}
}
