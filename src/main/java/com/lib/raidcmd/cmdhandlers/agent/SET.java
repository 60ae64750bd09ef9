package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.data.Channel;
import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ArgString;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import com.lib.raidcmd.cmdhandlers.misc.LOG;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jalterix.EIException;
import jalterix.data.Disk;
import jalterix.data.PAGE62;
import jalterix.jobs.JobException;
import tool.Tool;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalDrive347;
import jalterix.AgentException;
import jalterix.data.ValidValueList;
import jalterix.dataService.SAS;
import jalterix.message.SetPageData;
import jalterix.data.RemoteMediaExtent;
import com.lib.raidcmd.cmdhandlers.misc.PASSWORD;
import jalterix.data.PAGE21;
import java.util.Calendar;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;
import jalterix.data.PAGE18;
import java.util.Iterator;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;
import jalterix.QuickFunc;
import jalterix.data.HostSideValidValueList;
import jalterix.data.PAGE61;
import java.util.HashMap;
import jalterix.data.LogicalVolume;
import jalterix.data.PAGE110;
import jalterix.data.DataManager;
import jalterix.data.IscsiIQN;
import jalterix.data.LunPackage;
import jalterix.data.wwnObject;
import java.util.LinkedHashMap;
import java.util.Vector;
import jalterix.dataService.BAS;
import jalterix.dataService.BackupSchedule;
import jalterix.dataService.SpaceThresholdDes;
import jalterix.dataService.BAT;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.dataService.dataServiceCode;
import jalterix.snapshot.DBFlushException;
import jalterix.snapshot.SnapshotException;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLibVirtual;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.concurrent.CopyOnWriteArrayList;
import com.lib.raidcmd.cmdhandlers.RAIDlib.DeviceSession;
import jalterix.dataService.MediaExtentId;
import jalterix.Agent;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.jobs.JobProgress;
import jalterix.jobs.params.PairParam;
import jalterix.jobs.threads.PairJobs;
import jalterix.snapshot.SnapshotCmd;
import java.util.Collections;
import java.util.Map;
import tool.MapEntry;
import jalterix.dataService.SASMediaExtent;
import java.io.IOException;
import com.lib.raidcmd.cmdhandlers.RAIDlib.IftLicense;
import jalterix.jobs.threads.VirtualVolumeJobs;
import jalterix.jobs.params.LogicalVolumeParam;
import jalterix.jobs.threads.LogicalVolumeJobs;
import jalterix.jobs.threads.PoolJobs;
import jalterix.jobs.params.LogicalDriveParam;
import jalterix.jobs.threads.LogicalDriveJobs;
import jalterix.jobs.threads.SEDJobs;
import jalterix.jobs.threads.SSDCacheJobs;
import jalterix.jobs.params.DeviceParam;
import jalterix.jobs.threads.DeviceJobs;
import jalterix.dbflush.DbInfo;
import java.io.BufferedWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.util.List;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.json.JSONArray;
import jalterix.SAFTE.TemperatureSensor;
import jalterix.SAFTE.VoltageSensor;
import jalterix.data.NetworkProtocal;
import jalterix.jobs.params.LicenseParam;
import jalterix.jobs.params.SystemSettingParam;
import jalterix.jobs.threads.LicenseJobs;
import jalterix.jobs.threads.SystemSettingJobs;
import java.nio.charset.StandardCharsets;
import javax.xml.bind.DatatypeConverter;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ScheduleMgr;
import wellano.ScheduleThread;
import ntool.SchedulerLib;
import xdr.XdrException;
import jalterix.data.filterObject;
import java.util.Comparator;
import jalterix.NASCLIException;
import jalterix.SAFTE.UPS;


public class SET implements ICommand {
  StdOutput stdOP;
  public static final int ldlvDizeLimit = 67108864;
  public static final long ldlvSizeLimit4PB = 4294967296L;

  // Configures the network channel (DHCP or static IP), then optionally resets the controller.
  private int setNetwork(RaidCmd raidcmd, String assign, int chId, String option, String ip, String mask, String gw, boolean bPrompt, boolean bReset) {
    // Returns 0 on success; 1 when the channel cannot be configured, 5 on an invalid IP, gateway
    // or mask, or the code set by stdOP for an unknown channel. Unexpected errors go through
    // RaidToolLib.Fail.
    Device device = raidcmd.m_device;
    String status = null;
    Channel[] chs = device.getNetworkChannel();
    Channel   net = null;
    for(int i=0; i < chs.length; i++) {
      net = chs[i];
      if(net.getPhysicalChannelNumber() == chId) {
        break;
      } else {
        net = null;
      }
    }
    if(net == null) {
      stdOP.setValues("", 1, 11, "command_set_net_no_such_channel",new String[]{chId+""}, null, null);
      raidcmd.println(stdOP.getOutput());
      return stdOP.getRetCode();
    }
    String aip = "";       
    String amask ="";
    String agw ="";
    String bip = "";
    String bmask = "";
    String bgw = "";

    String tmpip = "";
    String tmpmask = "";
    String tmpgw = "";
    ArrayList<String> tmp = RaidToolLib.getNetworkParamters(raidcmd, chId, assign.equalsIgnoreCase(ArgString.slotA())?ArgString.slotA():ArgString.slotB());

    // The list holds four entries in a fixed order: the management-port flag as "true" or "false",
    // then IP, mask and gateway for the other slot.
    boolean isManagePort = tmp.get(0).equalsIgnoreCase("true");
    tmpip = tmp.get(1);
    tmpmask = tmp.get(2);
    tmpgw = tmp.get(3);

    // Both slots are always sent together, so the slot not being set keeps its current values or
    // falls back to the defaults below.
    if(assign.equalsIgnoreCase(ArgString.slotB())) {
      // slot B only
      if(isManagePort) {
        // console display
        stdOP.setValues("", 1, 1, "command_set_fail_to_configure_specified_channel", null, null, null);
        raidcmd.println(stdOP.getOutput());
        return 1;
      }
      if(tmpip.length() != 0) {
        aip = tmpip;
        amask = tmpmask;
        agw = tmpgw;
      } else {
        aip   = "10.0.0.1";
        amask = "0.0.0.0";
        agw   = "0.0.0.0";
      }
      bip = ip;
      bmask = mask;
      bgw = gw;
    } else {
      // slot A only
      aip = ip;
      amask = mask;
      agw = gw;
      if(tmpip.length() != 0) {
        bip = tmpip;
        bmask = tmpmask;
        bgw = tmpgw;
      } else {
        // Without redundancy, slot B is sent as null instead of the default address.
        if(raidcmd.m_device.isRedundantEnabled()) {
          bip   = "10.0.0.1";
          bmask = "0.0.0.0";
          bgw   = "0.0.0.0";
        } else {
          bip   = null;
          bmask = null;
          bgw   = null;                  
        }
      }
      // A management port never carries slot B settings, even when existing values were read
      // above.
      if(isManagePort) {
        bip   = null;
        bmask = null;
        bgw   = null;                  
      }
    }

    
    // Saved before the longer timeout is applied, so the finally block can restore it.
    int oriTimeoutType = device.getAgent().getIOTimeoutType();
    boolean needReset = false;
    try {
      // use a longer io timeout while configuring
      device.getAgent().setIOTimeout(4);
      if(option.equalsIgnoreCase("dhcp")) {
        // set DHCP
        try {
          // needReset is true when the controller must be reset before the new settings take
          // effect. The mode argument 1 selects DHCP, and the typed IP, mask and gateway are
          // passed through without the validity checks that static mode applies.
          needReset |= device.setNetworkChannel(aip, amask, agw, null, null, null, 
                        bip, bmask, bgw, null, null, null, net.getPhysicalChannelNumber(), 1, 0);
          if( needReset == false ) {
            status = "general_output_successful";
          } else {
            // need reset
            if(bReset && ! bPrompt) {
              // ask user
              PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to reset controller ? (y or n)");
              if( prompt.DoAsk("y", "n")) {
                // reset 
                // create thread
                ResetThread m_resetThread = new ResetThread(raidcmd);
                // start thread
                m_resetThread.Tstart();
                // wait thread
                try {
                  // Blocks until the reset thread reports it may return, polling every half
                  // second. If the thread never sets canBeReturn, this never ends. An interrupt
                  // leaves status null, and an empty message is printed.
                  while( m_resetThread.canBeReturn == false ) {
                    Thread.sleep(500);
                  }
                  status = "command_reset_re_connect_after_ready";
                } catch(Exception e) {
                }
              } else {
                // please reset
                status = "command_downlaod_take_effect_after_reset";
              }
            } else if(bReset && bPrompt) {
              // don't ask user & reset
              // create thread
              ResetThread m_resetThread = new ResetThread(raidcmd);
              // start thread
              m_resetThread.Tstart();
              // wait thread
              try {
                while( m_resetThread.canBeReturn == false ) {
                  Thread.sleep(500);
                } 
                status = "command_reset_re_connect_after_ready";
              } catch(Exception e) {
              }
            } else if ( !bReset && bPrompt) {
              // please reset
              status = "command_downlaod_take_effect_after_reset";              
            } else {
              status = "command_downlaod_take_effect_after_reset";                            
            }
          }
          // display

          stdOP.setValues("", 1, 0, status==null?"":status, null, null, null);
          raidcmd.println(stdOP.getOutput());
          // Cached channel data is refreshed only in init CLI mode. Failures are ignored because
          // the settings have already been applied.
          if(raidcmd.getCLIMode().isInit() && net != null ) {
            try {
              device.refreshEIObjectData(net);
            } catch(Exception e) {
            }
          }
          return 0;
        } catch(Exception e) {
          stdOP.setValues("", 1, 1, "command_set_fail_to_configure_specified_channel", null, null, null);
          raidcmd.println(stdOP.getOutput());
          return 1;
        }
      } else {
        // ip mode
        // check validity
        if( RaidToolLib.getIpByte(ip) == null ) {
          // console display
          stdOP.setValues("", 1, 5, "command_set_net_invaild_ip", null, null, null);
          raidcmd.println(stdOP.getOutput());
          return 5;
        }
        if( RaidToolLib.getIpByte(gw) == null ) {
          // console display
          stdOP.setValues("", 1, 5, "command_set_net_invaild_gateway", null, null, null);
          raidcmd.println(stdOP.getOutput());
          return 5;
        }        
        if( RaidToolLib.getIpByte(mask) == null ) {
          // console display
          stdOP.setValues("", 1, 5, "command_set_net_invaild_net_mask", null, null, null);
          raidcmd.println(stdOP.getOutput());
          return 5;
        }   
        try {
          // ip mode set
          needReset |= device.setNetworkChannel(aip, amask, agw, null, null, null, 
                        bip, bmask, bgw, null, null, null, chId, 0, 0);
          if( needReset == false ) {
            status = "general_output_successful";
          } else {
            // need reset
            if(bReset && ! bPrompt) {
              // ask user
              PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to reset controller ? (y or n)");
              if( prompt.DoAsk("y", "n")) {
                // reset 
                // create thread
                ResetThread m_resetThread = new ResetThread(raidcmd);
                // start thread
                m_resetThread.Tstart();
                // wait thread
                try {
                  while( m_resetThread.canBeReturn == false ) {
                    Thread.sleep(500);
                  }
                  status = "command_reset_re_connect_after_ready";
                } catch(Exception e) {
                }
              } else {
                // please reset
                status = "command_downlaod_take_effect_after_reset";
              }
            } else if(bReset && bPrompt) {
              // don't ask user & reset
              // create thread
              ResetThread m_resetThread = new ResetThread(raidcmd);
              // start thread
              m_resetThread.Tstart();
              // wait thread
              try {
                while( m_resetThread.canBeReturn == false ) {
                  Thread.sleep(500);
                } 
                status = "command_reset_re_connect_after_ready";
              } catch(Exception e) {
              }
            }else if ( !bReset && bPrompt) {
              // please reset
              status = "command_downlaod_take_effect_after_reset";              
            } else {
              status = "command_downlaod_take_effect_after_reset";
            }
          }
          // display
          stdOP.setValues("", 1, 0, status==null?"":status, null, null, null);
          raidcmd.println(stdOP.getOutput());
          // net is never null here, because the method returned earlier when no channel matched.
          if(raidcmd.getCLIMode().isInit() && net != null ) {
            try {
              device.refreshEIObjectData(net);
            } catch(Exception e) {
            }
          }
        } catch(Exception e) {
          stdOP.setValues("", 1, 1, "command_set_fail_to_configure_specified_channel", null, null, null);
          raidcmd.println(stdOP.getOutput());
          return 1;
        }
      }
    } catch (Exception e) {
      return RaidToolLib.Fail(raidcmd);
    } finally {
      // recover the io timeout
      device.getAgent().setIOTimeout(oriTimeoutType);
    }
    return 0;
  }
    public int execute(RaidCmd raidcmd, String strParams) {
        stdOP = raidcmd.stdOP;
    	Device device = raidcmd.m_device;
    	String password = raidcmd.m_strPasswd;
        new StringTokenizer(strParams, " ");
        int retCode = 0;
        int idx = 0;
        Pattern pat = Pattern
                .compile(RaidCmd.CmdPattern);
		// A trailing space is appended before matching, and the same is done on every later
		// re-match, so the last token is matched the same way as the earlier ones. Keep this in
		// step with RaidCmd.CmdPattern.
		Matcher mat = pat.matcher(strParams + " ");
		String[] arrayParms = null;
		int len = 0;
		int groupCount = 0;
		// First pass counts only the non-blank matches so the array can be sized exactly; blank
		// matches are skipped here and in the second pass alike. Both loops must use the same
		// test, or arrayParms is either left with null slots or overflows.
		while (mat.find()) {		
			if ("".equals(mat.group().trim())) {				
			} else {
				len++;
			}
			groupCount++;
		}
		arrayParms = new String[len];
		mat.reset();
		
		// The matcher is rebuilt on the same text for the second pass, which fills arrayParms with
		// the trimmed tokens in input order.
		mat = pat.matcher(strParams + " ");
		groupCount = 0;
		while (mat.find()) {
			if ("".equals(mat.group().trim())) {
			} else {						
				arrayParms[idx] = mat.group().trim();
				idx++;
			}
			groupCount++;
		}
		
	    // An empty or all-blank parameter string gives a zero-length array; it is reported as an
	    // incomplete command before arrayParms[0] is read.
	    if(arrayParms.length <= 0){
	        return RaidToolLib.IncompleteCmd(raidcmd);
	    }
	    if(arrayParms[0].equalsIgnoreCase("interrupt")){
	        return setInterruptPort(raidcmd,arrayParms);    
	    }
	    else if(arrayParms[0].equalsIgnoreCase("history")){
	        if(arrayParms.length == 2){
	            try{
	                // History length is accepted only in the range 0 to 255 inclusive. For example
	                // "history 256" prints the boundary message and returns 5, and "history abc"
	                // falls into the NumberFormatException branch and also returns 5.
	                if((Integer.parseInt(arrayParms[1]) > 255)||(Integer.parseInt(arrayParms[1]) < 0)){
	                    stdOP.setValues("", 1, 5, "command_set_history_exceed_boundary", new String[]{""+arrayParms[1]}, null, null);
	                    raidcmd.println(stdOP.getOutput());
	                    return 5;
	                }
	                else{
	                raidcmd.m_AllCommands.SetMaxHistoryCmd(Integer.parseInt(arrayParms[1]));
	                    stdOP.setValues("", 1, 0, "", null, null, null);
	                    raidcmd.println(stdOP.getOutput());
	                return 0;
	                }
	            }
	            catch(NumberFormatException nfe){
	                stdOP.setValues("", 1, 5, "", null, null, null);
	                raidcmd.println(stdOP.getOutput());
	                return 5;
	                }
	            }
	        else{
	            stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
		        raidcmd.println(stdOP.getOutput());            
	            return 3;
	            
	        }
	        }
	    else if(arrayParms[0].equalsIgnoreCase("log")){
	        // Length 3 or less means nothing can follow "log". The rest of the text is passed to
	        // LOG from index 4, which skips the word "log" and the single separator after it. This
	        // relies on "log" being the very first characters of strParams, so input with leading
	        // spaces is shifted.
	        if(strParams.length() <= 3)
	        {
	            stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
		        raidcmd.println(stdOP.getOutput());            
	            return 3;
	        }
	        LOG log  = new LOG();
	        return log.execute(raidcmd, strParams.substring(4));
	    }
	    
	    // Every branch below this point needs the device lock; interrupt, history and log have
	    // already returned, so they run without a connected device. A lock failure prints code 13
	    // and returns before any setting is touched.
	    if(null != device)
        {
            try
            {
                device.forceLock(password, 0);
            }
            catch(Exception e)
            {
            	stdOP.setValues("", 1, 13, "", null, null, null);
		        raidcmd.println(stdOP.getOutput());
                RaidToolLib.printDbg(e.toString(), e);
                return 13;
            }
        }
        else
            return RaidToolLib.DeviceNotConnected(raidcmd);
	    
	    try
        {
            // isInit is never changed before it is passed on, so setSSDCacheService always
            // receives false from this dispatcher.
            boolean isInit = false;
	       
	        if(arrayParms[0].equalsIgnoreCase("controller") || arrayParms[0].equalsIgnoreCase("ctlr"))
	            retCode = setControllerSetting(raidcmd, arrayParms);
            else if(arrayParms[0].equalsIgnoreCase("threshold"))
                retCode = setThreshold(raidcmd, arrayParms);

	        else if(arrayParms[0].equalsIgnoreCase("password")){
	            if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("no-confirm")){
	                retCode = setControllerPasswordNoConfirm(raidcmd, arrayParms);
	            }
	            else{

			        if(arrayParms.length >= 2)
			        {
		                // For password commands the raw text is tokenized again after empty quote
		                // pairs are removed. Unlike the first pass, this loop keeps blank matches,
		                // so an empty token can still reach setControllerPassword as an element of
		                // the array.
		                strParams = strParams.replace("\"\"", "");
		                strParams = strParams.replace("''", "");
		                //加密码的例外处理
		                pat = Pattern.compile(RaidCmd.CmdPattern);
		        		mat = pat.matcher(strParams + " ");
		        		len = 0;
		        		groupCount = 0;
		        		// Here every match is counted and stored, blank or not, so len equals the
		        		// number of matches and no slot in the new array stays null.
		        		while (mat.find()) {		
		        			len++;
		        			groupCount++;
		        		}
		        		arrayParms = new String[len];
		        		mat.reset();
		        		mat = pat.matcher(strParams + " ");
		        		int i=0;
		        		while (mat.find()) {
		        			arrayParms[i] = mat.group().trim();	
		        			i++;
		        		}
			        }
	            
			        retCode = setControllerPassword(raidcmd, arrayParms);
	            }
	        }
	        else if(arrayParms[0].equalsIgnoreCase("cache"))
	            retCode = setControllerCache(raidcmd, arrayParms);
	        else if(arrayParms[0].equalsIgnoreCase("disk"))
            {
	            if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("smtest"))
	            {
	            	retCode = setDiskSMARTtest(raidcmd, arrayParms);
	            }
	            else if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("saving"))
	            {
	            	retCode = setDiskSaving(raidcmd, arrayParms);
	            }
	            else if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("flash"))
	            {
	            	retCode = setDiskFlash(raidcmd, arrayParms);
	            }
	            else if (arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("power")) {
					retCode = setDiskPower(raidcmd, arrayParms);
				} 
	            else
	            {
	            	retCode = setControllerDiskSetting(raidcmd, arrayParms);
	            }
            }
	        else if(arrayParms[0].equalsIgnoreCase("baddrive"))
                retCode = setBadDisk(raidcmd, arrayParms);
	        else if(arrayParms[0].equalsIgnoreCase("channel") || arrayParms[0].equalsIgnoreCase("ch"))
	        {
	        	// The length check does not guard index 1: a bare "channel" or "ch" throws
	        	// ArrayIndexOutOfBoundsException, which the generic catch below turns into a Fail
	        	// result.
	        	if(arrayParms.length >= 1 && arrayParms[1].equalsIgnoreCase("owner"))
	        	{
	        		retCode = setControllerChannelOwner(raidcmd,arrayParms);
	        	}
	        	else
	        	{
	        		retCode = setControllerChannelSetting(raidcmd, arrayParms);
	        	}
	        }
	        else if(arrayParms[0].equalsIgnoreCase("host"))
	            retCode = setControllerHostSideParameter(raidcmd, arrayParms);
	        else if (arrayParms[0].equalsIgnoreCase("rs232")) {
	        	retCode = setRs232Port(raidcmd, arrayParms);
	        }
	        else if (arrayParms[0].equalsIgnoreCase("nvram")) {
	        	retCode = setControllerNvram(raidcmd, arrayParms);
	        }
	        else if(arrayParms[0].equalsIgnoreCase("net")){
	        	// arrayParms[1] is read without a length check, so a bare "net" ends in the
	        	// generic Fail path. When the word after "net" is not "protocol", the device
	        	// decides between the newer and older network-channel handlers.
	        	if(arrayParms[1].equalsIgnoreCase("protocol"))
	        	{
	        		retCode = setNetworkProtocol(raidcmd,arrayParms);
	        	}
	        	else if(device.supportNewIPStruc())
	            	retCode = setControllerNetworkChannelNew(raidcmd, arrayParms);
	        	else
	            	retCode = setControllerNetworkChannel(raidcmd, arrayParms);
	        }
	        else if(arrayParms[0].equalsIgnoreCase("task"))
	            retCode = setControllerTask(raidcmd, arrayParms);
	        else if(arrayParms[0].equalsIgnoreCase("ld") || arrayParms[0].equalsIgnoreCase("logical-drive"))
	        {
	            if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("saving"))
	                retCode = setLDSaving(raidcmd, arrayParms);
	            else if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("shutdown"))
	                retCode = setLDShutdown(raidcmd, arrayParms);
	            else if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("undelete"))
	            	retCode = setLDUndelete(raidcmd, arrayParms);
	            else if(arrayParms.length >=2 && arrayParms[1].equalsIgnoreCase("sed"))
	            {
	            	if(arrayParms.length >= 3 && arrayParms[2].equalsIgnoreCase("enable"))
	            		retCode = setLDSED(raidcmd, arrayParms,true);
	            	else if(arrayParms.length >= 3 && arrayParms[2].equalsIgnoreCase("disable"))
	            		retCode = setLDSED(raidcmd, arrayParms,false);
	            	else if(arrayParms.length >= 3 && arrayParms[2].equalsIgnoreCase("unlock"))
	            		retCode = setLDSEDUnlock(raidcmd, arrayParms);
	            	else if(arrayParms.length >= 3 )
	            		retCode = RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{""+arrayParms[2]});
	            	else 
	            		retCode = RaidToolLib.noRequiredParamter(raidcmd);
	            }
	            else if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("status"))
	                retCode = setLDStatus(raidcmd, arrayParms);
	            else if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("restart"))
	                retCode = setLDrestart(raidcmd, arrayParms);
	            else if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("config"))
	                retCode = setLDconfig(raidcmd, arrayParms);
	            else
	            	retCode = setLogicalDriveSetting(raidcmd, arrayParms);
	        }
	        else if(arrayParms[0].equalsIgnoreCase("ldm")){
	            if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("status"))
	                retCode = setLDMstatus(raidcmd, arrayParms);
	            else if(arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("order"))
	                retCode = setLDMorder(raidcmd, arrayParms);
	            else
	                retCode = RaidToolLib.noRequiredParamter(raidcmd);
	        }
	        else if (arrayParms[0].equalsIgnoreCase("schedule")) {
	        	// "schedule" followed by anything other than "host" leaves retCode at 0, so it
	        	// reports success without doing anything.
	        	if (arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("host")) {
	        		retCode = setHostScheduleTask(raidcmd, arrayParms);
	        	}
	        }
	        else if (arrayParms[0].equalsIgnoreCase("cloudgateway")) {
	        	retCode = setCloudGatewayTask(raidcmd, arrayParms);
	        }
	        else if (arrayParms[0].equalsIgnoreCase("iqn")) {
	        	if (arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("group")) 
	        	{
		        	if (arrayParms.length >= 3 && arrayParms[2].equalsIgnoreCase("assign")) {
		        		retCode = setIqnGroupAssign(raidcmd, arrayParms);
		        	}
		        	else if (arrayParms.length >= 3 && arrayParms[2].equalsIgnoreCase("unassign")) 
		        	{
		        		retCode = setIqnGroupUnassign(raidcmd, arrayParms);
		        	}
		        	else {
		        		retCode = RaidToolLib.noRequiredParamter(raidcmd);
		        	}
	        	}
	        	else 
	        	{
	        		retCode = iqnSetting(raidcmd, arrayParms);
	        	}
	        	
	        }
	        else if (arrayParms[0].equalsIgnoreCase("si") || arrayParms[0].equalsIgnoreCase("snapshot-image")) {
	        	if (arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("mount")) {
	        		retCode = setVVorSIMount(raidcmd,arrayParms);
	        	}else if (arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("unmount"))
                {
                	retCode = setVVorSIUnmount(raidcmd,arrayParms);
                }
	        	else {
	        		retCode = setBATSetting(raidcmd, arrayParms);
	        	}
	        }
	        else if (arrayParms[0].equalsIgnoreCase("session")) {
	        	retCode = setSession(raidcmd, arrayParms);
	        }
	        else if (arrayParms[0].equalsIgnoreCase("opid")) {
	            retCode = setDevicePlaneID(raidcmd,arrayParms);
	        }
	         else if (arrayParms[0].equalsIgnoreCase("replica")) {
	         	retCode = setReplica(raidcmd, arrayParms);
	         }
	         else if (arrayParms[0].equalsIgnoreCase("remote")) {
		         retCode = setRemote(raidcmd,arrayParms);
	         }
	        else if(arrayParms[0].equalsIgnoreCase("part") || arrayParms[0].equalsIgnoreCase("partition")){
	            if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("expand"))
	                retCode = setVVExpand(raidcmd, arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("purge"))
	                retCode = setVVPurge(raidcmd, arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("reclaim"))
	                retCode = setVVReclaim(raidcmd, arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("reclaimForGS"))
	                retCode = setVVReclaimForGS(raidcmd, arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("tier-resided"))
                    retCode = setVVTierResided(raidcmd, arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("mount"))
	            	retCode = setVVorSIMount(raidcmd,arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("unmount"))
	            	retCode = setVVorSIUnmount(raidcmd,arrayParms);
	            else
	                retCode = setVV(raidcmd, arrayParms);
	        }
	        else if(arrayParms[0].equalsIgnoreCase("lv") || arrayParms[0].equalsIgnoreCase("logical-volume")){
	            if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("expand"))
	                retCode = setPoolLVExpand(raidcmd, arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("add"))
	                retCode = setPoolAdd(raidcmd, arrayParms,false);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("threshold"))
	            	retCode = setPoolThreshold(raidcmd,arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("tier-enable"))
                    retCode = setPoolTierEnable(raidcmd,arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("multi-tier"))
                    retCode = setPoolMultiTier(raidcmd,arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("tier-disable"))
                    retCode = setPoolTierDisable(raidcmd,arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("tier-reserved") && raidcmd.getCLIMode().supportFullTier())
                    retCode = setPoolTierReserved(raidcmd,arrayParms);
	            else if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("tier-migrate"))
                    retCode = setPoolTierMigrate(raidcmd,arrayParms);
	            else
	               retCode = setPool(raidcmd,arrayParms);
	        }
	        else if(arrayParms[0].equalsIgnoreCase("device")){
	            if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("flash"))
                {
                    retCode = setDeviceFlash(raidcmd, arrayParms);
                }
                else
                    retCode = RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{""+arrayParms[1]});
	        }
	        else if(arrayParms[0].equalsIgnoreCase("snmptrap"))
	            retCode = setSnmptrap(raidcmd, arrayParms);
	        else if (arrayParms[0].equalsIgnoreCase("ssd-cache")) {
	        	if (arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("service")) {
	        		retCode = setSSDCacheService(raidcmd, arrayParms, isInit);
	        	}
	            else if (arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("add")) {
	                retCode = setSSDCacheAdd(raidcmd, arrayParms);
	            }
	            else if (arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("remove")) {
	                retCode = setSSDCacheRemove(raidcmd, arrayParms);
	            }
	            else if (arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("sed")) {
	                if (arrayParms.length >= 3 && arrayParms[2].equalsIgnoreCase("enable")) {
	                    retCode = setSSDCacheSED(raidcmd, arrayParms,true);
	                }
	                else if (arrayParms.length >= 3 && arrayParms[2].equalsIgnoreCase("disable")) {
	                    retCode = setSSDCacheSED(raidcmd, arrayParms,false);
	                }
	                else if (arrayParms.length >= 3 && arrayParms[2].equalsIgnoreCase("unlock")) {
	                	retCode = setSSDCacheSEDUnlock(raidcmd, arrayParms);
	                } 
	                else if (arrayParms.length >= 3) {
	                	retCode = RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{""+arrayParms[2]});
	                }
	                else {
		        		retCode = RaidToolLib.noRequiredParamter(raidcmd);
		        	}
	            }
	            else if (arrayParms.length >= 2) {
	            	retCode = RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{""+arrayParms[1]});
	            }
	            else {
		        	retCode = RaidToolLib.noRequiredParamter(raidcmd);
		        }
	        }
	        else if (arrayParms[0].equalsIgnoreCase("sed")) {
                // Same re-tokenization as in the controller password branch: empty quote pairs are
                // stripped and blank matches are kept. The inner length check always holds,
                // because this branch is entered only when the length is above 1.
                if (arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("password")) {
                	if(arrayParms.length >= 2)
			        {
		                strParams = strParams.replace("\"\"", "");
		                strParams = strParams.replace("''", "");
		                //加密码的例外处理
		                pat = Pattern.compile(RaidCmd.CmdPattern);
		        		mat = pat.matcher(strParams + " ");
		        		len = 0;
		        		groupCount = 0;
		        		while (mat.find()) {		
		        			len++;
		        			groupCount++;
		        		}
		        		arrayParms = new String[len];
		        		mat.reset();
		        		mat = pat.matcher(strParams + " ");
		        		int i=0;
		        		while (mat.find()) {
		        			arrayParms[i] = mat.group().trim();	
		        			i++;
		        		}
			        }
                        retCode = setSEDPassword(raidcmd, arrayParms);

                } else if (arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("erase"))
	            {
	                retCode = setSEDErase(raidcmd, arrayParms);
	            }
                else if (arrayParms.length >= 2) {
                	 retCode = RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{""+arrayParms[1]});
                }
                else {
		        	retCode = RaidToolLib.noRequiredParamter(raidcmd);
		        }
            }
	        else if(arrayParms[0].equalsIgnoreCase("hostboard"))
	            retCode = setHostboard(raidcmd, arrayParms, false);
	        else if(arrayParms[0].equalsIgnoreCase("flush"))
	            retCode = setVVFlushSetting(raidcmd, arrayParms);
	        else if(arrayParms[0].equalsIgnoreCase("dbflush"))
	        	retCode = setDbFlushSetting(raidcmd, arrayParms);
	        else if(arrayParms[0].equalsIgnoreCase("iostat")){
	            if(arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("thread"))
	                retCode = setIOStatThread(raidcmd, arrayParms);
	            else
	                retCode = setIOStatistic(raidcmd, arrayParms);
	        }
	        else if (arrayParms[0].equalsIgnoreCase("license")) {
	        	retCode = setLicenseEnable(raidcmd, arrayParms);
	        }
	        else if(arrayParms[0].equalsIgnoreCase("enclosure-led"))
	            retCode = setEnclosureLED(raidcmd, arrayParms);
            else if (arrayParms[0].equalsIgnoreCase("wwn")) {
                // Exactly three tokens are taken as a WWN assignment before the "group" keyword is
                // checked. So "wwn group assign" with no further argument goes to setWWN, not to
                // the group handler.
                if (arrayParms.length == 3)
                    retCode = setWWN(raidcmd, arrayParms);
                else if (arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("group")) 
                {
                	if (arrayParms.length >= 3 && arrayParms[2].equalsIgnoreCase("assign")) {
            			retCode = setWwnGroupAssign(raidcmd, arrayParms);
            		}
            		else if (arrayParms.length >= 3 && arrayParms[2].equalsIgnoreCase("unassign")) 
            		{
            			retCode = setWwnGroupUnassign(raidcmd, arrayParms);
            		}
            		else {
		        		retCode = RaidToolLib.noRequiredParamter(raidcmd);
		        	}
                }
                else
	                retCode = RaidToolLib.noRequiredParamter(raidcmd);
            }
	        else if(arrayParms[0].equalsIgnoreCase("ups"))
	            retCode = setUPS(raidcmd, arrayParms);
	        else if (arrayParms[0].equalsIgnoreCase("snmp")) {
	        	// arrayParms[1] is read without a length check; a bare "snmp" ends in the generic
	        	// Fail path.
	        	if (arrayParms[1].equalsIgnoreCase("receiver")) {
	        		retCode = setSNMPReceiver(raidcmd, arrayParms);
	        	}
	        	else {
	        		retCode = RaidToolLib.noRequiredParamter(raidcmd);
	        	}
	        }
	        else if (arrayParms[0].equalsIgnoreCase("subfolder")) {
	        	retCode = setSubfolder(raidcmd,arrayParms);
	        }
	        else {
	        	retCode = RaidToolLib.unknownParamter(raidcmd);
	        }

        }
        catch(NumberFormatException e)
        {
            if(arrayParms[0].equalsIgnoreCase("controller") || arrayParms[0].equalsIgnoreCase("ctlr"))
                retCode = RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{""+arrayParms[2]});
            else
            	retCode = RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", null);
        }
        catch(Exception e)
        {
        	retCode = RaidToolLib.Fail(raidcmd);
        }

        // Runs after both the success path and both catch blocks, so the lock taken by forceLock
        // is released whatever the sub-handler did. Any error from unLock is swallowed so that it
        // cannot replace the result code of the command.
        try
        {
            device.unLock();
        }
        catch(Exception e)
        {
        }
        return retCode;
    }
	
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



	private int setControllerDiskRWTest(RaidCmd raidcmd, String[] arrayParms) {
		// Tokens 0 and 1 hold the command words; at least one argument and at most five are
		// allowed.
		if (arrayParms.length < 3) {
			stdOP.setValues("", 1, 3,
					"command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		} else if (arrayParms.length > 7) {
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		int[] diskIds = null;
		// Without a mode= token the test runs as read-write, and "-a" sets action 16, which a
		// later mode= token overrides.
		int action = 23;
		int modeFlag = 0;
		int err = 0;
		int recover = 0;
		boolean isBlock = false;
		for (int i = 2; i < arrayParms.length; i++) {
			String param = null;
			if (arrayParms[i].equalsIgnoreCase("-a")) {
				action = 16;
			} else if (arrayParms[i].equalsIgnoreCase("-k")) {
				isBlock = true;
			} else if (arrayParms[i].startsWith("mode=")) {
				param = arrayParms[i].substring(5);
				// Matching is by prefix, so a value such as "read-write-x" is accepted as
				// read-write.
				if (param.startsWith("read-write")) {
					action = 23;
				} else if (param.startsWith("read-only")) {
					action = 20;
				} else if (param.startsWith("reset")) {
					action = 1;
				} else if (param.startsWith("force")) {
					action = 24;

				} else {
					stdOP.setValues("", 1, 5,
							"command_result_invalid_param", new String[] { param + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			} else if (arrayParms[i].startsWith("error=")) {
				param = arrayParms[i].substring(6);
				if (param.startsWith("none")) {
					err = 0;
				} else if (param.startsWith("abort")) {
					err = 1;
				} else if (param.startsWith("critical")) {
					err = 2;
				} else {
					stdOP.setValues("", 1, 5,
							"command_result_invalid_param", new String[] { param + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			} else if (arrayParms[i].startsWith("recovery=")) {
				param = arrayParms[i].substring(9);
				if (param.startsWith("none")) {
					recover = 0;
				} else if (param.startsWith("mark")) {
					recover = 1;
				} else if (param.startsWith("auto")) {
					recover = 2;
				} else if (param.startsWith("attempt")) {
					recover = 5;
				} else {
					stdOP.setValues("", 1, 5,
							"command_result_invalid_param", new String[] { param + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			} else {
				// Any token that is not an option is read as a comma list of disk ids; a later
				// list replaces an earlier one instead of adding to it.
				String[] ids = arrayParms[i].split(",");
				if (ids.length > 30) {
					stdOP.setValues("", 1, 5,
							"command_max_input_disk_count_is_thirty", null, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
				diskIds = new int[ids.length];
				for (int j = 0; j < ids.length; j++) {
					try {
						diskIds[j] = Integer.parseInt(ids[j]);
					} catch (NumberFormatException nfe) {
						stdOP.setValues("", 1, 5,
								"command_result_invalid_param", new String[] { ids[j] + "" }, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}
			}
		}
		// error handling in the low bits, recovery from bit 4 on
		modeFlag = (err) + (recover << 4);

		// If no disk list was given, no test runs and code 11 is returned.
		if (null != diskIds && diskIds.length > 0) {
			ArrayList<JobException> exList = DiskRWTestBlockUI(raidcmd, diskIds, action, modeFlag, isBlock);
			// One failure is reported with its message; several are passed on as a list.
			if (exList.size() == 0) {
				return RaidToolLib.Successful(raidcmd);
			} else if (exList.size() == 1) {
				return RaidToolLib.Fail(raidcmd, "command_sys_failed", new String[] { exList.get(0) + "" });
			} else {
				return RaidToolLib.Fail(raidcmd, exList);
			}
		} else {
			stdOP.setValues("", 1, 11,
					"command_create_disk_not_found_specified", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
	}

	/**
	 * 
	 * set spare &lt;disk,...&gt; [type=&lt;local|global|enclosure&gt;] [ld=x]
	 * set spare &lt;disk,...&gt; -d
	 * 
	 * @param arrayParms
	 */
	private int setControllerSpare(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length < 3) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if (arrayParms.length > 5) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
					new String[] { arrayParms[5] + "" });
		}
		Device dev = raidcmd.m_device;
		// A failed refresh is ignored, and the lists below then hold whatever the data manager
		// already has.
		try {
			dev.initAllDisks();
			dev.initAllLogicalDrives();
		} catch (Exception ex) {

		}

		ArrayList<Disk> disks = dev.dataManager.getEIObjects(11);
		ArrayList<Disk> spareDisks = new ArrayList<Disk>();
		ArrayList<Integer> diskIdxList = new ArrayList<Integer>();

		String[] idx = arrayParms[2].split(",");
		int[] diskIdx = new int[idx.length];
		for (int j = 0; j < idx.length; j++) {
			try {
				diskIdx[j] = Integer.parseInt(idx[j]);
				// Ids index the disk list from the device, so each must lie in 0 to size-1; the
				// first bad id stops the command before any disk is changed.
				if (diskIdx[j] >= 0 && diskIdx[j] < disks.size()) {
					Disk disk = disks.get(diskIdx[j]);
					spareDisks.add(disk);
					diskIdxList.add(diskIdx[j]);
				} else {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[] { idx[j] + "" });
				}
			} catch (NumberFormatException nfe) {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
						new String[] { idx[j] + "" });
			}
		}

		// remove the spare setting from the given disks
		if (arrayParms.length == 4 && arrayParms[3].equalsIgnoreCase("-d")) {
			for (int i = 0; i < spareDisks.size(); i++) {
				Disk disk = spareDisks.get(i);
				if (!disk.isSpareDrive()) {
					return RaidToolLib.invalidStatus(raidcmd, "command_not_a_spare_disk",
							new String[] { diskIdxList.get(i) + "" });
				} else {
					try {
						// Mode 0 with id -1 clears the spare setting; the first disk that is not a
						// spare stops the loop, so earlier disks stay cleared.
						dev.addSpareDisk(0, -1, disk);
						dev.refreshEIObjectData(disk);
						if (raidcmd.getCLIMode().isInit()) {
							try {
								raidcmd.m_device.refreshEIObjectData(disk.getLogicalDriveObj());
							} catch (Exception ex) {
							}
						}
					} catch (Exception e) {
						return RaidToolLib.Fail(raidcmd);
					}
				}
			}
			return RaidToolLib.Successful(raidcmd);
		}

		int j = spareDisks.size();
		for (int i = 0; i < j; i++) {
			Disk disk = spareDisks.get(i);
			// A disk already bound to a logical drive (id not 0) cannot become a spare.
			if (disk.getLogicalDriveID() != 0) {
				return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_disk_is_in_status", new String[] {
						diskIdx[i] + "", RaidToolLib.getDiskStatusString(disk) + "" });
			}
		}

		/* ldid option */
		String type = "global";
		boolean ldidAssinged = false;
		long ldid = 0;
		String ldidString = "";
		for (int i = 3; i < arrayParms.length; i++) {
			if (arrayParms[i].startsWith("type=")) {
				type = arrayParms[i].substring(5);
			} else if (arrayParms[i].toLowerCase().startsWith("ld=")) {
				try {
					// The ld= value is read as hex, for example "ld=1a" selects drive id 26.
					ldid = Long.valueOf(arrayParms[i].substring(3), 16);
					ldidString = arrayParms[i].substring(3);
					ldidAssinged = true;
				} catch (Exception e) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[] { arrayParms[i] + "" });
				}
			} else {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
						new String[] { arrayParms[i] + "" });
			}
		}

		// type=local needs an ld=; an ld=0 counts as missing too.
		if (type.equalsIgnoreCase("local") && ldid == 0) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if ((type.equalsIgnoreCase("global") || type.equalsIgnoreCase("enclosure")) && ldidAssinged) {
			// should not carry ldid parameter with type=global or
			// type=enclosure
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
					new String[] { arrayParms[3] + "" });
		}

		/* check ldid */
		ArrayList<LogicalDrive> lds = raidcmd.m_device.dataManager.getEIObjects(12);
		int mode = 1;
		if (type.equalsIgnoreCase("global")) {
			mode = 1;
			// Global spares use id 0 and enclosure spares id 1; the refresh step after adding
			// relies on these two values to skip the drive refresh.
			ldid = 0;
		} else if (type.equalsIgnoreCase("enclosure")) {
			mode = 3;
			ldid = 1;
		} else {
			LogicalDrive ld = null;
			boolean found = false;
			for (int i = 0; i < lds.size(); i++) {
				if (lds.get(i).getLogicalDriveID() == ldid) {
					ld = lds.get(i);
					found = true;
					break;
				}
			}

			if (!found) {
				return RaidToolLib.notExist(raidcmd, "command_show_ld_not_found", new String[] { ldidString + "" });
			}

			// Spares are refused for RAID levels coded 1 and 2.
			if (ld.getRaidLevel() == 1 || ld.getRaidLevel() == 2) {
				return RaidToolLib.invalidStatus(raidcmd, "command_set_spare_with_raid_level",
						new String[] { RaidToolLib.getRaidLevelString(ld.getRaidLevel()) + "" });
			}
			// spare disks must support SED when the ld has SED enabled
			LogicalDrive347 ld347 = (LogicalDrive347) ld;
			if (ld347.isSEDEnabled()) {
				for (int i = 0; i < spareDisks.size(); i++) {
					Disk d = spareDisks.get(i);
					if (!d.isEncryptionSupported()) {
						return RaidToolLib.InvalidTarget(raidcmd, "message_custom_ld_diskShouldSupportSED",
								new String[] { diskIdxList.get(i) + "" });
					}
				}
			}

		}

		for (int i = 0; i < spareDisks.size(); i++) {
			Disk disk = spareDisks.get(i);

			try {
				// The id is narrowed to int; disks before a failing one keep their new spare
				// setting.
				dev.addSpareDisk(mode, (int) ldid, disk);
				dev.refreshEIObjectData(disk);
				if (raidcmd.getCLIMode().isInit() && ldid != 0 && ldid != 1) {
					try {
						dev.refreshEIObjectData(disk.getLogicalDriveObj());
					} catch (Exception ex) {

					}
				}
			} catch (Exception e) {
				return RaidToolLib.Fail(raidcmd);
			}
		}

		return RaidToolLib.Successful(raidcmd);
	}

    /**
     * Returns 0 on success, 3 when no parameter follows the first two arguments, 5 for an invalid
     * value, 14 or a notSupportFW result when firmware lacks a feature, and 1 or 21 when the
     * device call fails.
     */
    private int setControllerDriveSideParameter(RaidCmd raidcmd, String[] arrayParms) {
        Device device = raidcmd.m_device;
        boolean failed = false, changeOptimize = false;
        int retCode = 0;
        int mask = 0;
        int value = 0;
        if (arrayParms.length < 3) {
            stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
            raidcmd.println(stdOP.getOutput());
            retCode = 3;
            return retCode;
        }
        SetPageData pageData = new SetPageData();
        // The page starts empty so that only blocks added by this call are written.
        pageData.clearPageData();
        pageData.setPageNumber(0x06, 0x02);
        Channel dch;
        int i, j, k;
        int io = 0;
        int chType;
        boolean hasSATA = false;
        boolean hasScsi = false;
        boolean hasFibre = false;
        boolean hasSAS = false;

        Channel[] chs = device.getDriveChannel();
        for (i = 0; i < chs.length; i++) {
            dch = chs[i];
            // Only the low six bits select the channel type; the scan stops at the first SAS
            // channel, so flags for later channels are not set in that case.
            chType = dch.getChannelType() & 0x3f;
            if (chType == Channel.FIBER) {
                hasFibre = true;
                continue;
            } else if (chType == Channel.SCSI) {
                hasScsi = true;
                continue;
            } else if (chType == Channel.SATA) {
                hasSATA = true;
                continue;
            } else if (chType == Channel.SAS) {
                hasSAS = true;
                break;
            }
        }
        String param = null;
        int delay, tagCount;

        // Arguments are handled left to right, and any invalid one returns before anything is
        // written, so a bad last argument discards all the earlier ones.
        for (i = 2; i < arrayParms.length; i++) {
            param = null;
            if (arrayParms[i].startsWith("spin=")) {
                if (!device.isSupportMotorSpinup()) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_set_motor_spin_up_not_support", null);
                }
                // Bits 0x01, 0x02, 0x04 and the SMART and autospare bits all share one block 0x01
                // written after the loop; mask marks which bits are being set and value holds
                // their new state.
                mask |= 0x01;
                param = arrayParms[i].substring(5);
                if (param.startsWith("enable")) {
                    value |= 0x01;
                } else if (param.startsWith("disable")) {
                    value |= 0x00;
                } else {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
            } else if (arrayParms[i].startsWith("power=")) {
                mask |= 0x02;
                param = arrayParms[i].substring(6);
                if (param.startsWith("enable")) {
                    value |= 0x02;
                } else if (param.startsWith("disable")) {
                    value |= 0x00;
                } else {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
            } else if (arrayParms[i].startsWith("smart=")) {
                if (!device.isSupportSMART()) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_set_smart_not_support", null);
                }
                // The mask covers the SMART mode bits 0x30000 and the fail-drive bit 0x80000, so
                // any smart= setting clears the modes it does not select.
                mask |= 0xB0000;
                param = arrayParms[i].substring(6);
                if (param.startsWith("disable")) {
                    value |= 0x0000;
                } else if (param.startsWith("detect-only")) {
                    value |= 0x10000;
                } else if (param.startsWith("detect-perpetual-clone")) {
                    value |= 0x20000;
                } else if (param.startsWith("detect-clone-replace")) {
                    value |= 0x30000;
                } else if (param.startsWith("fail-drive") && device.isSupportSMARTSafeFail()) {
                    value |= 0x80000;
                } else {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
            } else if (arrayParms[i].startsWith("autospare=")) {
                mask |= 0x40000;
                param = arrayParms[i].substring(10);
                if (param.startsWith("enable")) {
                    value |= 0x40000;
                } else if (param.startsWith("disable")) {
                    value |= 0x00;
                } else {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
            } else if (arrayParms[i].startsWith("delay=")) {
                boolean supportDelay = device.support348FW | (device.isDrvChlSATA() & device.support347FW);
                if (!supportDelay) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_set_delay_not_support", null);
                }
                param = arrayParms[i].substring(6);
                delay = -1;
                try {
                    delay = Integer.parseInt(param);
                } catch (NumberFormatException nfe) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
                // The delay must be a multiple of 5 and is stored in 5-unit steps, e.g. delay=25
                // is written as 5; negative multiples of 5 pass this check.
                if (delay % 5 != 0) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{delay + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
                pageData.addDataBlock(0x2L, 0x0L, delay / 5);

            } else if (arrayParms[i].startsWith("tag=")) {
                // Set before the support check, but a failed check returns at once, so the flag
                // only matters if the tag is written.
                changeOptimize = true;
                if (!device.isSupportSMART()) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_set_max_tag_count_not_support", null);
                }
                param = arrayParms[i].substring(4);
                tagCount = -1;
                boolean bIsFound = false;
                try {
                    tagCount = Integer.parseInt(param);
                    // Map tag counts 1, 2, 4 ... 128 to indexes 1 ... 8
                    for (j = 1, k = 1; k <= 128; k <<= 1, j++) {
                        if (tagCount == k) {
                            tagCount = j;
                            bIsFound = true;
                            break;
                        }
                    }
                    if (!bIsFound && (tagCount != 0)) {
                        stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                        raidcmd.println(stdOP.getOutput());
                        retCode = 5;
                        return retCode;
                    }

                } catch (NumberFormatException nfe) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;

                }
                pageData.addDataBlock(0x3L, 0x0L, tagCount);
            } else if (arrayParms[i].startsWith("io=")) {
                changeOptimize = true;
                param = arrayParms[i].substring(3);
                io = -1;
                try {
                    // The value is scaled by 100 to match the device list, e.g. "0.5" becomes 50;
                    // a match is replaced by its 1-based index, and a value with no match stays
                    // scaled and is then rejected by the range check unless it is 0..10.
                    io = (int) (Float.parseFloat(param) * 100);
                    int[] v = device.getPageDataValueList(0x06, 0x02, 0x04).getValueList();
                    for (j = 0; j < v.length; j++) {
                        if (io == v[j]) {
                            io = j + 1;
                            break;
                        }
                    }
                } catch (NumberFormatException nfe) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                } catch (AgentException ee) {
                    stdOP.setValues("", 1, 1, "command_set_fail_to_configure_info_of_disk_params", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 1;
                    return retCode;
                } catch (EIException ee) {
                    stdOP.setValues("", 1, 21, "", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 21;
                    return retCode;
                }
                // 0 is accepted as is; the device list lookup gives indexes 1..10.
                if (io >= 0 && io <= 10) {
                    pageData.addDataBlock(0x4L, 0x0L, io);
                } else {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
            } else if (arrayParms[i].startsWith("check=")) {
                // This setting is refused when support361FW is set.
                boolean support = !device.support361FW;
                if (!support) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_set_drive_check_period_not_support", null);
                }
                param = arrayParms[i].substring(6);

                int check = -1;
                try {
                    check = (int) (Float.parseFloat(param) * 100);
                    int[] v = device.getPageDataValueList(0x06, 0x02, 0x05).getValueList();
                    for (j = 0; j < v.length; j++) {
                        if (check == v[j]) {
                            check = j + 1;
                            break;
                        }
                    }
                } catch (NumberFormatException nfe) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                } catch (AgentException ee) {
                    // On a device error the value keeps its scaled form and the loop goes on;
                    // failed makes the final report an error even if the write succeeds.
                    failed = true;
                    retCode = 1;
                } catch (EIException ee) {
                    failed = true;
                    retCode = 21;
                }
                if (check >= 0 && check <= 6) {
                    pageData.addDataBlock(0x5L, 0x0L, check);
                } else {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
            } else if (arrayParms[i].startsWith("poll=")) {
                param = arrayParms[i].substring(5);
                boolean hasVal = false;

                int poll = -1;
                try {
                    ValidValueList v = device.getPageDataValueList(0x06, 0x02, 0x06);
                    // An empty value list on firmware with support347FW means polling cannot be
                    // set.
                    if ((raidcmd.m_device.support347FW) && (v.getNumberOfValue() == 0)) {
                        return RaidToolLib.notSupportFW(raidcmd, "command_set_safte_polling_period_not_support", null);
                    }

                    // Whole numbers go through Integer.valueOf, whose parse failure is also a
                    // NumberFormatException, so both forms reject bad input alike.
                    if (param.indexOf(".") == -1) {
                        poll = Integer.valueOf(param) * 100;
                    } else {
                        poll = (int) (Float.parseFloat(param) * 100);
                    }
                    // A poll of 0 skips the lookup and is written as 0; any other value must
                    // appear in the device list or the command fails.
                    if (poll != 0) {
                        int[] iv = device.getPageDataValueList(0x06, 0x02, 0x06).getValueList();
                        for (j = 0; j < iv.length; j++) {
                            if (poll == iv[j]) {
                                poll = j + 1;
                                hasVal = true;
                                break;
                            }
                        }
                        if (!hasVal) {
                            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param + ""});
                        }
                    }
                } catch (NumberFormatException nfe) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                } catch (AgentException ee) {
                    failed = true;
                    retCode = 1;
                } catch (EIException ee) {
                    failed = true;
                    retCode = 21;
                }
                // Valid poll indexes are 0..11.
                if (poll >= 0 && poll <= 11) {
                    pageData.addDataBlock(0x6L, 0x0L, poll);
                } else {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
            } else if (arrayParms[i].startsWith("swap=")) {
                param = arrayParms[i].substring(5);

                int swap = -1;
                try {
                    swap = (int) (Float.parseFloat(param) * 100);
                    int[] v = device.getPageDataValueList(0x06, 0x02, 0x07).getValueList();
                    for (j = 0; j < v.length; j++) {
                        if (swap == v[j]) {
                            swap = j + 1;
                            break;
                        }
                    }
                } catch (NumberFormatException nfe) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                } catch (AgentException ee) {
                    failed = true;
                    retCode = 1;
                } catch (EIException ee) {
                    failed = true;
                    retCode = 21;
                }
                if (swap >= 0 && swap <= 5) {
                    pageData.addDataBlock(0x7L, 0x0L, swap);
                } else {
                    // Out-of-range swap values report with their own message key instead of the
                    // generic invalid-parameter key.
                    stdOP.setValues("", 1, 5, "command_swapped_check_period", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
            } else if (arrayParms[i].startsWith("autodown=")) {
                boolean support = device.isSupportDriveSpindown();
                changeOptimize = true;
                if (!support) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_set_drv_spindown_idle_delay_not_support", null);
                }

                try {
                    ValidValueList v1 = device.getPageDataValueList(0x06, 0x02, 0x08);
                    if (v1.getNumberOfValue() == 0) {
                        stdOP.setValues("", 1, 14, "command_set_drv_spindown_idle_delay_not_support", null, null, null);
                        raidcmd.println(stdOP.getOutput());
                        retCode = 14;
                        return retCode;
                    }
                } catch (Exception e) {
                }
                param = arrayParms[i].substring(9);
                int idle = -1;
                try {
                    // Spindown idle time is scaled by 4, not 100, e.g. "0.5" becomes 2 before the
                    // list lookup; only indexes 0..3 are accepted.
                    idle = (int) (Float.parseFloat(param) * 4);
                    int[] v = device.getPageDataValueList(0x06, 0x02, 0x08).getValueList();
                    for (j = 0; j < v.length; j++) {
                        if (idle == v[j]) {
                            idle = j + 1;
                            break;
                        }
                    }
                } catch (NumberFormatException nfe) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                } catch (AgentException ee) {
                    failed = true;
                    retCode = 1;
                } catch (EIException ee) {
                    failed = true;
                    retCode = 21;
                }
                if (idle < 0 || idle > 3) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
                pageData.addDataBlock(0x08L, 0x0L, idle);
            } else if (arrayParms[i].startsWith("cache=")) {
                changeOptimize = true;

                // This check uses hasSATA from the channel scan, while delay= uses isDrvChlSATA().
                boolean support = (device.support348FW | (hasSATA & device.support347FW));
                if (!support) {
                    stdOP.setValues("", 1, 14, "command_set_drv_cache_delay_write_not_support", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 14;
                    return retCode;
                }
                mask |= 0x04;
                param = arrayParms[i].substring(6);
                // The cache bit is inverted: enable leaves bit 0x04 clear and disable sets it.
                if (param.startsWith("enable")) {
                    value |= 0x00;
                } else if (param.startsWith("disable")) {
                    value |= 0x04;
                } else {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{param + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    retCode = 5;
                    return retCode;
                }
            } else if (arrayParms[i].startsWith("life=")) {
                if (!device.isSupportSSDLifeRemainingNotification()) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_set_ssd_remaining_life_not_support", null);
                }
                param = arrayParms[i].substring(5);
                boolean hasVal = false;

                int life = -1;
                int weeks = -1;
                // Try to parse out life value in week.
                try {
                    weeks = Integer.parseInt(param);
                } catch (Exception e) { }
                if (weeks > 1) {
                    weeks = weeks / 4;
                    pageData.addDataBlock(0x09L, 0x0L, weeks);
                }
                // Error exception if param can not mapping.
                else {
                    try {
                        life = (int) (Float.parseFloat(param) * 100);
                        // A life of 0 is written as 0 without a lookup; any other value must match
                        // the device list.
                        if (life != 0) {
                            int[] v = device.getPageDataValueList(0x06, 0x02, 0x09).getValueList();
                            for (j = 0; j < v.length; j++) {
                                if (life == v[j]) {
                                    life = j + 1;
                                    hasVal = true;
                                    break;
                                }
                            }
                            if (!hasVal) {
                                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param + ""});
                            }
                        }
                    } catch (NumberFormatException nfe) {
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param + ""});
                    } catch (AgentException ee) {
                        failed = true;
                        retCode = 1;
                    } catch (EIException ee) {
                        failed = true;
                        retCode = 21;
                    }
                    if (life >= 0 && life <= 10) {
                        pageData.addDataBlock(0x9L, 0x0L, life);
                    } else {
                        stdOP.setValues("", 1, 5, "command_swapped_check_period", new String[]{param + ""}, null, null);
                        raidcmd.println(stdOP.getOutput());
                        retCode = 5;
                        return retCode;
                    }
                }
            } else {
                stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[i] + ""}, null, null);
                raidcmd.println(stdOP.getOutput());
                retCode = 5;
                return retCode;
            }
        }
        // Block 0x01 is added only when at least one flag argument was given, so flags left out
        // keep their device setting.
        if (mask > 0) {
            pageData.addDataBlock(0x01L, mask, value);
        }


        try {
            // With no blocks to write, success is reported without a device call.
            if (pageData.getDataBlock().length > 0) {
                device.setPageData(pageData);
                // Tag, io, autodown and cache changes only take effect after a controller reset,
                // so a notice is printed instead of the plain result.
                if (changeOptimize) {
                    stdOP.setValues("", 1, 0, "command_downlaod_take_effect_after_reset", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                }
            } else {
                stdOP.setValues("", 1, 0, "", null, null, null);
                raidcmd.println(stdOP.getOutput());
            }
        } catch (EIException eiEx) {
            failed = true;
            retCode = 21;
        } catch (AgentException agEx) {
            failed = true;
            retCode = 1;
        }
        // failed may come from a lookup inside the loop as well as from the write, so the page may
        // have been written even when an error is reported.
        if (failed) {
            stdOP.setValues("", 1, 1, "command_set_fail_to_configure_info_of_disk_params", null, null, null);
            raidcmd.println(stdOP.getOutput());
        } else {
            if (!changeOptimize) {
                stdOP.setValues("", 1, 0, "", null, null, null);
                raidcmd.println(stdOP.getOutput());
            }
            // The cached page 62 is refreshed only in init CLI mode; refresh errors are ignored
            // because the write has already finished.
            if (raidcmd.getCLIMode().isInit()) {
                PAGE62 page62 = device.getPage62();
                try {
                    page62.refreshData();
                } catch (AgentException ex) {
                } catch (EIException ex) {
                }
            }
        }
        return retCode;
    }


	/**
	 * Applies cache options to page 3, block 1, optionally resetting the controller; -y skips the
	 * reset confirmation. Returns 0 on success, 3 for missing arguments, 5 for a bad option, 1 on
	 * a failed write.
	 */
	private int setControllerCache(RaidCmd raidcmd, String szCommand[])
	{
		Device device = raidcmd.m_device;
		boolean bReset = false;
		boolean bPrompt = false;
		String status = null;

		// Needs at least one option after the command word; every exit path releases the device
		// lock first.
		if (szCommand.length <= 1)
		{
			stdOP
					.setValues(
							"",
							1,
							3,
							"command_use_help_or_man_for_more_information",
							null, null, null);
			raidcmd.println(stdOP.getOutput());

			try
			{
				device.unLock();
			}
			catch (Exception e)
			{
			}
			return 3;
		}

		/* scrub cache */
		if (szCommand[1].equalsIgnoreCase("scrub"))
		{
			try
			{
				// A scrub request ends the command here and returns 14 whether or not the flush
				// succeeded.
				device.miscFlushCache(0);
			}
			catch (AgentException e)
			{
			}
			catch (EIException ee)
			{
				stdOP
						.setValues("", 1,
								14,
								"command_set_srub_not_support", null, null,
								null);
				raidcmd.println(stdOP.getOutput());
			}
			try
			{
				device.unLock();
			}
			catch (Exception e)
			{
			}
			return 14;
		}

		/* cache options */
		long dataMask = 0;
		long dataValue = 0;
		boolean changeOptimize = false;
		String param = null;
		// Options are parsed in any order and combined into one mask/value pair, so one page write
		// applies them all; the first bad option aborts before anything is written.
		for (int i = 1; i < szCommand.length; i++)
		{
			param = null;
			/* write policy */
			if (szCommand[i].startsWith("write="))
			{
				// Bit 0 selects the write policy: 1 is write-back, 0 is write-through, so only the
				// mask bit is needed to force write-through.
				dataMask |= 1;
				param = szCommand[i].substring(6);
				if (param.startsWith("write-back"))
				{
					dataValue |= 1;
				}
				else if (param.startsWith("write-through"))
				{
					dataValue |= 0;
				}
				else
				{
					stdOP.setValues("", 1,
							5,
							"command_result_invalid_param",
							new String[]
							{ param + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					try
					{
						device.unLock();
					}
					catch (Exception e)
					{
					}
					return 5;
				}
			}
			else if (szCommand[i].startsWith("access="))
			{
				// Bit 8 selects the access pattern; setting the mask with value 0 selects random.
				dataMask |= 0x100;
				param = szCommand[i].substring(7);
				changeOptimize = true;
				if (param.startsWith("random"))
				{
					dataValue |= 0;
				}
				else if (param.startsWith("sequential"))
				{
					dataValue |= 0x100;
				}
				else
				{
					stdOP.setValues("", 1,
							5,
							"command_result_invalid_param",
							new String[]
							{ param + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					try
					{
						device.unLock();
					}
					catch (Exception e)
					{
					}
					return 5;
				}
			}
			/* sync-period */
			else if (szCommand[i].startsWith("sync-period="))
			{
				// Claims the whole three-bit field 0x70000 so that "disable" (value 0) clears any
				// period already set, not just leaves it.
				dataMask |= 0x70000;
				param = szCommand[i].substring(12);

				if (!param.equalsIgnoreCase("disable"))
				{
					try
					{
						// A period of 0 is sent as field value 1, the same slot the first list
						// entry would get.
						if (Integer.parseInt(param) == 0)
						{
							dataValue |= 0x10000;
						}
						else
						{
							// Asks the controller for the sync periods it accepts; if this query
							// throws AgentException or EIException the option is silently left at
							// 0 while the mask still covers the field.
							int[] v = raidcmd.m_device.getPageDataValueList(
									3,
									1,
									268435457)
									.getValueList();

							// the period is stored as its 1-based index in the controller's list
							boolean found = false;
							for (int j = 0; j < v.length; j++)
							{
								if (Integer.parseInt(param) == v[j])
								{
									// The controller stores the period as its 1-based position in
									// the list at bits 16-18, so the value found at index 1 is
									// written as 2 * 0x10000 = 0x20000; zero is kept for
									// "disable".
									dataValue |= (j + 1) * 0x10000;
									found = true;
									break;
								}
							}
							if (!found)
							{
								stdOP
										.setValues(
												"",
												1,
												5,
												"command_result_invalid_param",
												new String[]
												{ param + "" }, null, null);
								raidcmd.println(stdOP.getOutput());
								try
								{
									device.unLock();
								}
								catch (Exception e)
								{
								}
								return 5;
							}
						}
					}
					catch (AgentException e)
					{
					}
					catch (EIException e)
					{
					}
					catch (NumberFormatException e)
					{
						stdOP.setValues("", 1,
								5,
								"command_result_invalid_param",
								new String[]
								{ param + "" }, null, null);
						raidcmd.println(stdOP.getOutput());
						try
						{
							device.unLock();
						}
						catch (Exception e2)
						{
						}
						return 5;
					}
				}
				else
				{
					dataValue |= 0;
				}
			}
			/* -r */
			else if (szCommand[i].equalsIgnoreCase("-r"))
			{
				bReset = true;
			}
			else if (szCommand[i].equalsIgnoreCase("-y"))
			{
				bPrompt = true;
			}
			else
			{
				stdOP.setValues("", 1,
						5, "command_result_invalid_param",
						new String[]
						{ szCommand[i] + "" }, null, null);
				raidcmd.println(stdOP.getOutput());
				try
				{
					device.unLock();
				}
				catch (Exception e)
				{
				}
				return 5;
			}
		}

		if (szCommand.length < 2)
		{
			stdOP
					.setValues(
							"",
							1,
							3,
							"command_use_help_or_man_for_more_information",
							null, null, null);
			raidcmd.println(stdOP.getOutput());

			try
			{
				device.unLock();
			}
			catch (Exception e)
			{
			}
			return 3;
		}

		// Only -r or -y without a cache option leaves the mask at 0, and nothing is written.
		if (dataMask > 0)
		{

			SetPageData pageData = new SetPageData();
			pageData.clearPageData();
			pageData.setPageNumber(3,
					1);
			pageData.addDataBlock(1L,
					dataMask, dataValue);
			try
			{
				device.setPageData(pageData);
				/* prompt message */
				if (bReset && !bPrompt)
				{
					PromptMessage prompt = new PromptMessage(raidcmd,
							"Are you sure to reset controller ? (y or n)");
					if (prompt.DoAsk("y", "n"))
					{
						ResetThread m_resetThread = new ResetThread(raidcmd);
						m_resetThread.Tstart();
						try
						{
							// Polls every 500 ms until the reset thread reports it may return; an
							// interrupt leaves status unset.
							while (!m_resetThread.canBeReturn)
							{
								Thread.currentThread().sleep(500);
							}
							status = "command_reset_re_connect_after_ready";
						}
						catch (Exception e)
						{
						}
					}
					else
					{
						status = "command_downlaod_take_effect_after_reset";
					}
				}
				else if (bReset && bPrompt)
				{
					ResetThread m_resetThread = new ResetThread(raidcmd);
					m_resetThread.Tstart();
					try
					{
						while (!m_resetThread.canBeReturn)
						{
							Thread.currentThread().sleep(500);
						}
						status = "command_reset_re_connect_after_ready";
					}
					catch (Exception e)
					{
					}
				}
				else if (!bReset && bPrompt)
				{
					status = "command_downlaod_take_effect_after_reset";
					try
					{
						device.unLock();
					}
					catch (Exception e)
					{
					}
				}
				else
				{
					// A mask of 0x70000 or more means sync-period was given, and that change needs
					// no reset note; a smaller mask means only write or access options changed.
					if (dataMask < 0x70000)
						status = "command_downlaod_take_effect_after_reset";
					try
					{
						device.unLock();
					}
					catch (Exception e)
					{
					}
				}
			}
			catch (EIException eiEx)
			{
				stdOP
						.setValues("", 1,
								21, "",
								null, null, null);
				raidcmd.println(stdOP.getOutput());
				try
				{
					device.unLock();
				}
				catch (Exception e2)
				{
				}
				return 1;
			}
			catch (AgentException agEx)
			{
				stdOP
						.setValues(
								"",
								1,
								1,
								"command_set_fail_to_set_write_operation_and_cache_sync_period",
								null, null, null);
				raidcmd.println(stdOP.getOutput());
				try
				{
					device.unLock();
				}
				catch (Exception e)
				{
				}
				return 1;
			}

			// An access-pattern change always reports that a reset is needed unless a reset was
			// just done, overriding any status chosen above.
			if (changeOptimize && !bReset)
			{
				status = "command_downlaod_take_effect_after_reset";
			}

		}

		try
		{
			device.unLock();
		}
		catch (Exception e)
		{
		}
		stdOP.setValues("", 1, 0,
				status == null ? "" : status, null, null, null);
		raidcmd.println(stdOP.getOutput());
		return stdOP.getRetCode();

	}

	/**
	 * Changes the password from "password=old,new"; a third argument "isEmbedded=true" skips
	 * comparing the old password with the stored one and keeps the stored one unchanged.
	 */
	private int setControllerPassword(RaidCmd raidcmd, String szCommand[])
	{
		int retCode = 0;

		if (szCommand.length < 1)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if (szCommand.length > 3)
		{
			return RaidToolLib
					.unknownParamter(
							raidcmd,
							"command_cmd_known_param",
							new String[]
							{ szCommand[2] + "" });
		}

		if (szCommand.length == 1)
		{
			PASSWORD pass = new PASSWORD();
			retCode = pass.getPasswordPrompt(raidcmd);
		}
		else if (szCommand.length > 1)
		{
			boolean isEmbedded = false;

			if (szCommand.length > 2
					&& szCommand[2].toLowerCase().startsWith("isembedded="))
			{
				String tmp = szCommand[2].substring(11).toString();
				if (tmp.toLowerCase().equals("true"))
				{
					isEmbedded = true;
				}
			}
			if (!szCommand[1].toLowerCase().startsWith("password="))
			{
				return RaidToolLib
						.unknownParamter(
								raidcmd,
								"command_cmd_known_param",
								new String[]
								{ szCommand[1] + "" });
			}
			else
			{
				// exactly one comma separates the old and the new password
				if (szCommand[1].length()
						- szCommand[1].replace(",", "").length() != 1)
				{
					return RaidToolLib
							.invalidParamter(
									raidcmd,
									"command_result_invalid_param",
									new String[]
									{ szCommand[1] + "" });
				}

				String oldPass = "";
				String newPass = "";
				String originalPass = "";
				// The 9 characters skipped are "password=". An empty new password
				// ("password=old,") yields one element, leaving newPass as "".
				String[] pwds = szCommand[1].substring(9).split("[,]");
				if (pwds.length >= 1)
				{
					oldPass = pwds[0];
				}
				if (pwds.length >= 2)
				{
					newPass = pwds[1];
				}
				// Only the old password has surrounding quotes removed; the new one is stored as
				// typed.
				if (oldPass.startsWith("\"") && oldPass.endsWith("\"")
						|| oldPass.startsWith("'") && oldPass.endsWith("'"))
				{
					oldPass = oldPass.substring(1, oldPass.length() - 1);
				}
				originalPass = raidcmd.m_strPasswd;
				if (!isEmbedded && !oldPass.equalsIgnoreCase(originalPass))
				{
					return RaidToolLib
							.authenticateFailed(raidcmd,
									"command_incorrect_old_password", null);
				}

				try
				{
					// Locking with the old password is what proves it to the controller; this
					// check runs even when the stored-password comparison is skipped.
					raidcmd.m_device.forceLock(oldPass,
							0);
				}
				catch (Exception ex)
				{
					return RaidToolLib
							.authenticateFailed(raidcmd,
									"command_incorrect_old_password", null);
				}
				try
				{
					raidcmd.m_device.setPassword(
							0, newPass);
					if (!isEmbedded)
						raidcmd.m_strPasswd = newPass;
					// Records the new password under the controller's UID, and also in the session
					// unless isEmbedded is set, so later commands can lock with it.
					RaidToolLib.addPwd(raidcmd.m_device.getUID(), newPass);
				}
				catch (Exception exx)
				{
					return RaidToolLib.Fail(raidcmd);
				}
			}
		}

		stdOP.setValues("", 1, 0, "", null,
				null, null);
		raidcmd.println(stdOP.getOutput());
		return retCode;

	}

	// set password=new change password

	private int setControllerPasswordNoConfirm(RaidCmd raidcmd,
			String szCommand[])
	{
		int retCode = 0;

		if (szCommand.length < 3)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if (szCommand.length > 3)
		{
			return RaidToolLib
					.unknownParamter(
							raidcmd,
							"command_cmd_known_param",
							new String[]
							{ szCommand[3] + "" });
		}

		if (szCommand.length == 3)
		{
			if (szCommand[2].toLowerCase().startsWith("password="))
			{
				String oldPass = raidcmd.m_strPasswd;
				String newPass = szCommand[2].substring(9);
				if (newPass.startsWith("\"") && newPass.endsWith("\"")
						|| newPass.startsWith("'") && newPass.endsWith("'"))
				{
					newPass = newPass.substring(1, newPass.length() - 1);
				}
				try
				{
					raidcmd.m_device.forceLock(oldPass,
							0);
				}
				catch (Exception ex)
				{
					return RaidToolLib
							.authenticateFailed(raidcmd,
									"command_incorrect_old_password", null);
				}
				try
				{
					raidcmd.m_device.setPassword(
							0, newPass);
					raidcmd.m_strPasswd = newPass;
					RaidToolLib.addPwd(raidcmd.m_device.getUID(), newPass);
				}
				catch (Exception exx)
				{
					return RaidToolLib
							.Fail(raidcmd, "command_set_password_failed",
									new String[]
									{ "" });
				}
			}
			else
			{
				return RaidToolLib
						.unknownParamter(
								raidcmd,
								"command_cmd_known_param",
								new String[]
								{ szCommand[1] + "" });
			}
		}
		else
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}

		stdOP.setValues("", 1, 0, "", null,
				null, null);
		raidcmd.println(stdOP.getOutput());
		return retCode;

	}

	/**
	 * Dispatches on the word after the command; unknown words return 5.
	 */
	private int setControllerSetting(RaidCmd raidcmd, String szCommand[])
	{
		int retCode = 0;

		if (szCommand.length <= 1)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if (szCommand[1].equalsIgnoreCase("name"))
		{
			retCode = setControllerName(raidcmd, szCommand);
		}
		else if (szCommand[1].equalsIgnoreCase("date"))
		{
			retCode = setControllerDate(raidcmd, szCommand);
		}
		else if (szCommand[1].equalsIgnoreCase("trigger"))
		{
			retCode = setControllerTrigger(raidcmd, szCommand);
		}
		else if (szCommand[1].equalsIgnoreCase("parm"))
		{
			retCode = setControllerDiskRaidParams(raidcmd, szCommand);
		}
		else if (szCommand[1].equalsIgnoreCase("uid"))
		{
			retCode = setControllerUID(raidcmd, szCommand);
		}
		else if (szCommand[1].equalsIgnoreCase("default"))
		{
			retCode = setControllerDefault(raidcmd, szCommand);
		}
		else if (szCommand[1].equalsIgnoreCase("redundancy"))
		{
			retCode = setControllerRedundancy(raidcmd, szCommand);
		}
		else if (szCommand[1].equalsIgnoreCase("timezone"))
		{
			retCode = setControllerTimeZone(raidcmd, szCommand);
		}
		else if (szCommand[1].equalsIgnoreCase("daylight-saving"))
		{
			retCode = setControllerDayLightSaving(raidcmd, szCommand);
		}
		else
		{
			stdOP.setValues("", 1,
					5, "command_result_invalid_param",
					new String[]
					{ szCommand[1] + "" }, null, null);
			raidcmd.println(stdOP.getOutput());
			retCode = 5;
		}
		return retCode;
	}

	/**
	 * Restores controller NVRAM to factory defaults after confirmation unless -y is given, then
	 * optionally resets with -r; -y also skips the reset confirmation.
	 */
	private int setControllerDefault(RaidCmd raidcmd, String szCommand[])
	{
		boolean skipPrompt = false;
		boolean bReset = false;
		int retCode = 0;
		String status = null;

		if (szCommand.length >= 3)
		{
			for (int i = 2; i < szCommand.length; i++)
			{
				if (szCommand[i].equalsIgnoreCase("-r"))
				{
					bReset = true;
				}
				if (szCommand[i].equalsIgnoreCase("-y"))
				{
					skipPrompt = true;
				}
			}
		}
		if (szCommand.length < 3 || !skipPrompt)
		{
			PromptMessage prompt = new PromptMessage(raidcmd,
					"Are you sure to restore NVRAM of controller to default ? (y or n)");
			if (!prompt.DoAsk("y", "n"))
			{
				stdOP.setValues("", 1,
						17, "", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 17;
			}
		}

		try
		{
			raidcmd.m_device
					.miscRestoreFactoryDefault(18);
			// prompt message

			if (bReset && !skipPrompt)
			{
				PromptMessage prompt = new PromptMessage(raidcmd,
						"Are you sure to reset controller ? (y or n)");
				if (prompt.DoAsk("y", "n"))
				{
					ResetThread m_resetThread = new ResetThread(raidcmd);
					m_resetThread.Tstart();
					try
					{
						while (!m_resetThread.canBeReturn)
						{
							Thread.currentThread().sleep(500);
						}
						status = "command_reset_re_connect_after_ready";
					}
					catch (Exception e)
					{
					}
				}
				else
				{
					status = "command_downlaod_take_effect_after_reset";
				}

			}
			else if (bReset && skipPrompt)
			{
				ResetThread m_resetThread = new ResetThread(raidcmd);
				m_resetThread.Tstart();
				try
				{
					while (!m_resetThread.canBeReturn)
					{
						Thread.currentThread().sleep(500);
					}
					status = "command_reset_re_connect_after_ready";
				}
				catch (Exception e)
				{
				}
			}
			else if (!bReset && skipPrompt)
			{
				status = "command_downlaod_take_effect_after_reset";
			}
			else
			{
				status = "command_downlaod_take_effect_after_reset";
			}
			stdOP.setValues("", 1, 0,
					status == null ? "" : status, null, null, null);
			raidcmd.println(stdOP.getOutput());

		}
		catch (Exception ex)
		{
			stdOP
					.setValues("", 1,
							1,
							"command_set_fail_to_restore_nvram_to_default",
							null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}

		return retCode;
	}

	/**
	 * Sets the controller unique ID from a hexadecimal argument; -y skips both confirmations and
	 * -r resets afterwards.
	 */
	private int setControllerUID(RaidCmd raidcmd, String szCommand[])
	{
		Device device = raidcmd.m_device;
		int retCode = 0;
		boolean bPrompt = false;
		boolean bReset = false;
		String status = null;

		if (szCommand.length < 3)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if (szCommand.length > 5)
		{
			return RaidToolLib
					.invalidParamter(
							raidcmd,
							"command_result_invalid_param",
							new String[]
							{ szCommand[5] + "" });
		}
		SetPageData pageData = new SetPageData();
		pageData.clearPageData();
		pageData.setPageNumber(1,
				8);
		for (int i = 3; i < szCommand.length; i++)
		{
			if (szCommand[i].equalsIgnoreCase("-y"))
			{
				bPrompt = true;
			}
			if (szCommand[i].equalsIgnoreCase("-r"))
			{
				bReset = true;
			}
		}

		int v = -1;

		try
		{
			// the unique ID is given in hexadecimal
			v = Integer.parseInt(szCommand[2], 16);
		}
		catch (NumberFormatException ex)
		{
			return RaidToolLib
					.invalidParamter(
							raidcmd,
							"command_result_invalid_param",
							new String[]
							{ szCommand[2] + "" });
		}

		// 1048575 is 0xFFFFF, so at most five hex digits are accepted; parseInt already rejects a
		// leading minus through the range check.
		if (v < 0 || v > 1048575)
		{
			stdOP
					.setValues("", 1,
							5,
							"command_set_uid_range_is_exceeded",
							new String[]
							{ szCommand[2] + "" }, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		if (!bPrompt)
		{
			PromptMessage prompt = new PromptMessage(raidcmd,
					"Are you sure to set controller unique ID to "
							+ szCommand[2] + " ? (y or n)");
			if (!prompt.DoAsk("y", "n"))
			{
				stdOP.setValues("", 1,
						17, "", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 17;
			}
		}

		// Writes the ID as a 4-byte block at offset 0 of block 9 in page 1, subpage 8.
		pageData.addDataBlock(9L, 0L,
				4L, v);

		try
		{
			device.setPageData(pageData);
			/* prompt message */
			if (bReset && bPrompt)
			{
				ResetThread m_resetThread = new ResetThread(raidcmd);
				m_resetThread.Tstart();
				try
				{
					while (!m_resetThread.canBeReturn)
					{
						Thread.currentThread().sleep(500);
					}
					status = "command_reset_re_connect_after_ready";
				}
				catch (Exception e)
				{
				}
			}
			else if (bReset && !bPrompt)
			{
				PromptMessage prompt = new PromptMessage(raidcmd,
						"Are you sure to reset controller ? (y or n)");
				if (prompt.DoAsk("y", "n"))
				{
					ResetThread m_resetThread = new ResetThread(raidcmd);
					m_resetThread.Tstart();
					try
					{
						while (!m_resetThread.canBeReturn)
						{
							Thread.currentThread().sleep(500);
						}
						status = "command_reset_re_connect_after_ready";
					}
					catch (Exception e)
					{
					}
				}
				else
				{
					status = "command_downlaod_take_effect_after_reset";
				}
			}
			else
			{
				status = "command_downlaod_take_effect_after_reset";
			}

			String remoteMsg = "";
			try
			{
				// Re-reads host and remote extent data so a warning can be shown when other
				// subsystems refer to this controller by its old ID; a failure here is ignored and
				// no warning is shown.
				device.initAllExtendedHostInfo();
				device.initRemoteMediaExtents();
			}
			catch (Exception ex)
			{
			}
			ArrayList remoteParts = device.dataManager
					.getEIObjects(41);

			if (remoteParts.size() > 0)
			{
				RemoteMediaExtent mediaID = (RemoteMediaExtent) remoteParts
						.get(0);
				if (mediaID.isBAT())
				{
					remoteMsg = "remote assignment was found in specific replication pair of subsystem, please re-assgin related partitions from remote subsystems!";
				}
				else
				{
					remoteMsg = "LD from another subsystem was found, please re-assgin related LD from remote subsystems!";
				}

			}
			stdOP.setValues("", 1, 0,
					status == null ? "" : status, new String[]
					{ remoteMsg }, null, null);
			raidcmd.println(stdOP.getOutput());
		}
		catch (EIException eiEx)
		{
			stdOP
					.setValues("", 1,
							21, "",
							null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 21;
		}
		catch (AgentException agEx)
		{
			stdOP
					.setValues("", 1,
							1,
							"command_set_fail_to_configure_controller_uid",
							null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}

		return retCode;
	}

	private int setControllerDiskRaidParams(RaidCmd raidcmd, String[] arrayParms)
	{

	    boolean failed = false;
		Device device = raidcmd.m_device;
		SetPageData pageData = new SetPageData();
		long value = 0;
		long mask = 0;
		long priority = -1;
		long avValue=0;
		long avMask=0;
		long timeout = -1;
		boolean post = false;//for setcontroller
		
		if (arrayParms.length<3)
		{	
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		
		// #Format:set controller diskraidparams <normal-verify=enable|disable>
		// #                                     <init-verify=enable|disable>
		// #                                     <rebuild-verify=enable|disable>
		// #                                     <priority=high|normal|low>
		// #                                     <max-response=disable|default|ms>
		// #                                     <av-optimization=multiple|fewer|disable|default> 
		// #                                     Note : If enable or disable multiple or fewer just input one of them.
		for (int i=2; i<arrayParms.length; i++)
		{
			String param = "";
			if (arrayParms[i].startsWith("normal-verify="))
			{
				mask |= 1L;
				param = arrayParms[i].substring(14);
				if (param.startsWith("enable"))
					value |= 1L;
				else if (param.startsWith("disable"))
					value |= 0L;
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if (arrayParms[i].startsWith("init-verify="))
			{
				mask |= 2L;
				param = arrayParms[i].substring(12);
				if (param.startsWith("enable"))
					value |= 2L;
				else if (param.startsWith("disable"))
					value |= 0L;
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if (arrayParms[i].startsWith("rebuild-verify="))
			{
				mask |= 4L;
				param = arrayParms[i].substring(15);
				if (param.startsWith("enable"))
					value |= 4L;
				else if (param.startsWith("disable"))
					value |= 0L;
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if (arrayParms[i].startsWith("priority="))
			{
				param = arrayParms[i].substring(9);
				if (param.startsWith("low"))
					priority = 0L;
				else if (param.startsWith("normal"))
					priority = 1L;
				else if (param.startsWith("high"))
					priority = 3L;
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if(arrayParms[i].startsWith("av-optimization="))
			{
			    // need FW Flag for AV optimization, if FW not support, return fail immediately.
				if (!raidcmd.m_device.isFwSupport("AV_Optimization_Setting", raidcmd.m_device.getFWVersion() ) )
			      {
			        stdOP.setValues("", 1, 14, "command_av_optimization", null, null, null);
			        raidcmd.println(stdOP.getOutput());
			        return 14;
			      }
				param = arrayParms[i].substring(16);
				if (param.startsWith("disable") || param.startsWith("default"))
				{
					avValue=0;
					// avMask only records that av-optimization was given. It is needed because
					// "disable" writes a value of 0, which could not be told apart from "not
					// given" by looking at avValue alone.
					avMask=1;//mask control zero assignment and non-zero assignment
				}
				else if (param.startsWith("fewer"))
				{
					avValue=1;
					avMask=1;
				}
				else if (param.startsWith("multiple"))
				{
					avValue=2;
					avMask=1;
				}
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if (arrayParms[i].startsWith("max-response="))
			{
				try
				{
					// If this lookup throws, the empty catch blocks leave timeout at -1. That
					// silently skips the max-response setting while the command still reports
					// success.
					ValidValueList vl = device.getPageDataValueList(4, 1, 4);
				    param = arrayParms[i].substring(13);
					// A trailing "ms" unit is dropped, so "500ms" and "500" are the same.
					if (param.endsWith("ms"))
						param = param.substring(0, param.length()-2);
					int[] v = vl.getValueList();
					if (param.startsWith("default") || param.startsWith("disable") || param.equalsIgnoreCase("0"))
					{
						timeout = 0;
						continue;
					}
					int iV = Integer.parseInt(param);
					// check if value is valid
			    	boolean fnd = false;
			    	for (int j=0;j<v.length;j++)
			    	{
			    		// 65535 is refused even when it appears in the valid list. The check sits
			    		// inside the loop, so it only runs when the list is not empty.
			    		if (iV == 65535)
			    		{
			    			stdOP.setValues("", 1, 5, "command_set_max_drv_response_timeout", new String[] { "'65535'"}, null, null);
							raidcmd.println(stdOP.getOutput());
							return 5;
			    		}
			    		if (iV == v[j])
			    		{
			    			fnd = true;
			    			// The timeout is stored as the position of the value in the firmware's
			    			// list of valid values, not as milliseconds. If the value appears more
			    			// than once, the last match wins.
			    			timeout = j;
				    	}
			    	}
			    	if (!fnd)
			    	{
			    		stdOP.setValues("", 1, 5, "command_set_max_drv_response_timeout", new String[] { iV+""}, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
			    	}
				}
				catch (AgentException ae)
				{
				}
				catch (EIException ee)
				{
				}
				catch (NumberFormatException nfe)
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			
			//for setcontroller
			else if(arrayParms[i].startsWith("post="))
			{
				// The current POST state is read first so the page is only written when the
				// setting actually changes. Errors from the write are ignored.
				post = device.getPage00().getPOST();
				param = arrayParms[i].substring(5);
				pageData.clearPageData();
	    		pageData.setPageNumber(0, 0);
				if (param.equalsIgnoreCase("enable"))
				{
					if (!post)
					{
						pageData.addDataBlock(4, 0x40, 0xff);
						try {
							device.setPageData(pageData);
	    				} catch (Exception e) {}
					}	
				}
				else if (param.equalsIgnoreCase("disable"))
				{
					if (post)
					{
						pageData.addDataBlock(4, 0x40, 0x0);
						try {
							device.setPageData(pageData);
	    				} catch (Exception e) {}
					}	
				}
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if (arrayParms[i].startsWith("snmp="))
			{
				JSONObject jsonSnmpParams;
				byte[] snmpComText;
		
				// The value is expected to be wrapped in one character on each side, so "snmp="
				// plus one leading character is skipped and the last character is cut off before
				// JSON parsing.
				param = arrayParms[i].substring(6, arrayParms[i].length() - 1);
				try 
				{
					jsonSnmpParams = new JSONObject(param);
					if(!jsonSnmpParams.getString("community").equalsIgnoreCase(device.agentConfig.getSNMPCommunity()))
					{
						snmpComText = jsonSnmpParams.getString("community").getBytes();
						// The community string must be at most 31 bytes and plain 7-bit, since any
						// byte with the high bit set reads as negative. These checks only run when
						// the community differs from the current one.
						if(snmpComText.length > 31)
						{
							stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
							raidcmd.println(stdOP.getOutput());
							return 5;
						}
						for (int k = 0; k < snmpComText.length; k++)
						{
							if (snmpComText[k] < 0)
							{
								String msg = "fail";
								stdOP.setValues("", 1, 1, msg, null, null, null);
								raidcmd.println(stdOP.getOutput());
								return 1;
							}
						}
					}	

					try
					{
						if(device.setSNMPCfg(jsonSnmpParams) == true)
						{
							device.initSNMPConfig();
						}
						else
						{
							String msg = "systemSetting_FailSNMPCommunity";
							stdOP.setValues("", 1, 1, msg, null, null, null);
							raidcmd.println(stdOP.getOutput());
							return 1;
						}
					} 
					catch (Exception e)
					{
						String msg = "systemSetting_FailSNMPCommunity";
						stdOP.setValues("", 1, 1, msg, null, null, null);
						raidcmd.println(stdOP.getOutput());
						return 1;
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			//for setcontroller
			else if (arrayParms[i].startsWith("sntp="))
			{
				// The SNTP config is refreshed so the current poll time is kept while only the
				// server list is replaced.
				raidcmd.m_device.initSNTPConfig();
				int pollTime = raidcmd.m_device.agentConfig.getSNTPPollTime();
				param = arrayParms[i].substring(5);
				String[] ips;
				// A literal pair of double quotes clears the server list.
				if( !param.equals("\"\"") )
				{
					ips = param.split(",");
					//check if fields are valid ips
					for(String ip : ips)
					{
						if(RaidCmd.isValidSntpIp(ip) == false)
						{
							stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
							raidcmd.println(stdOP.getOutput());
							return 5;
						}

					}
				}				
				else
				{
					ips = new String[0];
				}
				int status = raidcmd.m_device.setSNTPCfg(ips, pollTime);
				if(status != 0)
				{
					String msg;
					// A status of 2 means there is no reserved space to store the setting. Every
					// other non-zero status is reported as a general failure.
					if( status == 2 ) 
					{
						msg = "command_no_reservedSpace_set_NTP";
					}
					else
					{
						msg = "command_set_fail_to_configure_controller_params";
					}
					stdOP.setValues("", 1, 1, msg, null, null, null);
					raidcmd.println(stdOP.getOutput());
					return 1;
				}
			}
			//for setcontroller
			else if (arrayParms[i].startsWith("sntp-poll="))
			{
				// This keeps the existing server list and changes only the poll time. Values of
				// zero or below are passed on as -1.
				raidcmd.m_device.initSNTPConfig();
				String [] ips = raidcmd.m_device.agentConfig.getSNTPIP();
				param = arrayParms[i].substring(10);
				int pollTime = -1;
				try
				{
					pollTime = Integer.parseInt(param);
				} catch(Exception e) {
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());	
					return 5;
				}
				
				if(pollTime <= 0)
				{
					pollTime = -1;
				}
				int status = raidcmd.m_device.setSNTPCfg(ips, pollTime);
				if(status != 0)
				{
					String msg;
					if( status == 2 ) 
					{
						msg = "command_no_reservedSpace_set_NTP";
					}
					else
					{
						msg = "command_set_fail_to_configure_controller_params";
					}
					stdOP.setValues("", 1, 1, msg, null, null, null);
					raidcmd.println(stdOP.getOutput());
					return 1;
				}
			}
			else if (arrayParms[i].startsWith("read-ahead="))
			{
				param = arrayParms[i].substring(11);
				int readAhead = -1;
				// Read-ahead choices map to indexes 0 to 3. The parameter must match one of the
				// listed strings exactly.
				if (param.equalsIgnoreCase("0"))
				{
					readAhead = 0;
				}
				else if (param.equalsIgnoreCase("50"))
				{
					readAhead = 1;
				}	
				else if (param.equalsIgnoreCase("100"))
				{
					readAhead = 2;
				}
				else if (param.equalsIgnoreCase("100+"))
				{
					readAhead = 3;
				}
				else
				{
					return RaidToolLib.invalidParamter(raidcmd, param);
				}
				
				//Set SetControllerReadHead
				pageData.clearPageData();
				pageData.setPageNumber(3, 1);
				pageData.addDataBlock(2,0xf,readAhead);
				try
				{
		            device.setPageData(pageData);
				}
				catch ( AgentException ae )
				{
			    	return RaidToolLib.EIException(raidcmd);
				}
				catch ( EIException ee )
				{
			        return RaidToolLib.EIException(raidcmd);
				}
			}
			else
			{
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {arrayParms[i]+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		// Bitmask settings (verify), priority, AV optimization and timeout are gathered across all
		// parameters and written to page 4/1 in one call. The write is skipped when none of them
		// was given. Post, SNMP, SNTP and read-ahead are applied right away as they are parsed, so
		// a later invalid parameter does not undo them.
		pageData.clearPageData();
    	pageData.setPageNumber(4, 1);
    	boolean changed = false;
    	// mask marks which verify bits to change and value holds their new states, so bits for
    	// flags that were not given keep their current setting.
    	if (mask > 0 ) { pageData.addDataBlock(3, mask, value); changed = true; }
    	if (priority >= 0) { pageData.addDataBlock(2, 0, priority); changed = true; }
    	if (avMask	>0 ) { pageData.addDataBlock(5, 0, avValue);changed=true;}
    	if (timeout >=0) { pageData.addDataBlock(4, 0, timeout); changed = true; }
		try
		{
		      if (changed) device.setPageData(pageData);
	    } catch (EIException eiEx) {
	      failed = true;
	    } catch (AgentException agEx) {
	      failed = true;
	    }
	    if (failed)
	    {	//error
	    	stdOP.setValues("", 1, 1, "command_set_fail_to_configure_controller_params", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
	    }
	    
		//success
		stdOP.setValues("", 1, 0, "", null, null, null);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}
	
	/**
	 * Sets the event-trigger flags and the temperature delay on page 5/1. The page is written even
	 * when nothing was parsed into it.
	 */
	private int setControllerTrigger(RaidCmd raidcmd, String[] arrayParms)
	{

	    boolean failed = false;
		Device device = raidcmd.m_device;
		SetPageData pageData = new SetPageData();
		long value = 0;
		long mask = 0;
		// 0xFF means no temperature delay index was selected
		char curIdx = (char)0xFF;
		pageData.clearPageData();
		pageData.setPageNumber(5, 1);
		
		
		if (arrayParms.length<=2)
		{
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		
//		#Format:set controller trigger <controller-fail=enable|disable>
//		#                              <battery-fail=enable|disable>
//		#                              <power-loss=enable|disable>
//		#                              <power-fail=enable|disable>
//		#                              <fan-fail=enable|disable>
//		#                              <temp-exceed-delay=disable|enable|mins>
		for (int i=2; i<arrayParms.length; i++)
		{
			String param = null;
			if (arrayParms[i].startsWith("controller-fail="))
			{
				// controller-fail can only be set when redundancy is enabled.
				if (!RaidToolLib.isRedundantEnabled(raidcmd.m_device))
				{
					stdOP.setValues("", 1, 15, 	"command_set_no_redundant", new String[] {"controller-fail"}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 15;					
				}
				mask |= 1;
				param = arrayParms[i].substring(16);
				if (param.equalsIgnoreCase("enable"))
					value |= 1;
				else if (param.equalsIgnoreCase("disable"))
					value |= 0;
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if (arrayParms[i].startsWith("battery-fail="))
			{
				mask |= 2;
				param = arrayParms[i].substring(13);
				if (param.equalsIgnoreCase("enable"))
					value |= 2;
				else if (param.equalsIgnoreCase("disable"))
					value |= 0;
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if (arrayParms[i].startsWith("power-loss="))
			{
				PAGE21 page21 = raidcmd.m_device.getPage21();
				int rs232Cnt = page21.getRs232Count();
				// With exactly one serial port, power-loss is reported as unsupported.
				if (rs232Cnt == 1)	// Serial Port Count == 1 --> no such item
					return RaidToolLib.notSupportFW(raidcmd, "command_power_loss", null);
				else
				{
					mask |= 4;
					param = arrayParms[i].substring(11);
					if (param.equalsIgnoreCase("enable"))
						value |= 4;
					else if (param.equalsIgnoreCase("disable"))
						value |= 0;
					else
					{
						stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}
			}
			else if (arrayParms[i].startsWith("power-fail="))
			{
				mask |= 8;
				param = arrayParms[i].substring(11);
				if (param.equalsIgnoreCase("enable"))
					value |= 8;
				else if (param.equalsIgnoreCase("disable"))
					value |= 0;
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if (arrayParms[i].startsWith("fan-fail="))
			{
				mask |= 16;
				param = arrayParms[i].substring(9);
				if (param.equalsIgnoreCase("enable"))
					value |= 16;
				else if (param.equalsIgnoreCase("disable"))
					value |= 0;
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if (arrayParms[i].startsWith("temp-exceed-delay="))
			{
				mask |= 32;
				param = arrayParms[i].substring(18);
				if (param.equalsIgnoreCase("disable") || param.equalsIgnoreCase("0"))
				{
					value |= 0;
				}
			       
				else if (param.equalsIgnoreCase("enable"))
				{
					value |= 32;
				}
				else
				{
					try
					{
						int secs = 0;
						// Minutes are turned into seconds to compare with the firmware's list. For
						// example, 5 becomes 300. If fetching the list throws, the value is
						// dropped silently.
						secs = Integer.parseInt(param) * 60 ;
						ValidValueList valid = device.getPageDataValueList(5,1,12);
						int[] v = valid.getValueList();
						if (v.length==0) {
							return RaidToolLib.invalidParamter(raidcmd, "command_valid_values_enable_disable", new String[] { param+"" });
						}
				    	for (int j=0;j<v.length;j++)
				    	{
				    		if (v[j] == secs)
				    		{
				    			curIdx = (char)(j + 1);
				    		}
				    	}
				    	if (curIdx == 0xFF)
				    	{
				    		stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
							raidcmd.println(stdOP.getOutput());
							return 5;
				    	}
				    	// A numeric delay also turns the trigger on, in the same way as "enable".
				    	value |= 32;
					}
					catch (NumberFormatException nfe)
					{
						stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					} 
					catch (AgentException ae) 
					{
						
					}  
					catch (EIException ee) 
					{
						
					}  					
				}
			}
			else
			{
				//error
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {arrayParms[i]+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		if (mask > 0 ) { pageData.addDataBlock(8, mask, value); }
		if (curIdx!=(char)0xFF) { pageData.addDataBlock(0XC, 0XF, curIdx); }
		try
		{
	        device.setPageData(pageData);
	    } catch (EIException eiEx) {
	      failed = true;
	    } catch (AgentException agEx) {
	      failed = true;
	    }
	    if (failed)
	    {	//error
	    	stdOP.setValues("", 1, 1, "command_set_fail_to_configure_event_trigger", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
	    }
	    
		//success
		stdOP.setValues("", 1, 0, "", null, null, null);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}

	/**
	 * Parses "[+|-]H[H][:M[M]]" into a signed count of quarter-hours. It returns -268435456 on any
	 * format or range error, so callers must compare against that value and not against a negative
	 * result.
	 */
	private int setControllerDateParseTimeZone(String timeZone)
	{
		int tz = 0;
		int sign = 1;
		
		// Strings longer than six characters are rejected before any splitting. "-06:20" is
		// exactly six characters.
		if( timeZone.length() > 6)
		{	//timezone length fail
	    	return -268435456;
		}

		if( timeZone.startsWith("+") )
		{	
			sign = 1;
			timeZone = timeZone.substring(1, timeZone.length());
		}
		else if ( timeZone.startsWith("-") )
		{	//GMT -06:20
			sign = -1;
			timeZone = timeZone.substring(1, timeZone.length());
		}

		String Hour = "";
		String Min = "00";
		// With no colon, the whole string is the hour and the minutes stay "00".
		String[] tmpTimeZone = timeZone.split(":");
		if( tmpTimeZone.length > 2 )
		{
			return -268435456;
		}
		else if( tmpTimeZone.length == 0 )
		{
			return -268435456;
		}
		try
		{
			if( tmpTimeZone.length == 2 )
			{	//hour and minute case
				if ( tmpTimeZone[1].length () == 1 ) Min = "0" + tmpTimeZone[1];
				else if ( tmpTimeZone[1].length () == 2 ) Min = tmpTimeZone[1];
				else 
				{
			    	return -268435456;
				}
			}
			if ( tmpTimeZone[0].length () == 1 ) Hour = "0" + tmpTimeZone[0];
			else if ( tmpTimeZone[0].length () == 2 ) Hour = tmpTimeZone[0];
			else
			{
		    	return -268435456;
			}
		} 
		catch (Exception e)
		{
	    	return -268435456;
		}

		try
		{
			// The offset is counted in 15-minute steps: four per hour plus whole quarters of the
			// minutes. For example, "-06:20" gives -(6*4 + 20/15) = -25, so the 5 minutes left
			// over are dropped.
			tz = sign * (Integer.parseInt(Hour)*4+ (Integer.parseInt(Min)/15)) ;
		}
		catch (NumberFormatException nfe)
		{
	    	return -268435456;
		}
		// Only offsets from -51 to 55 quarter-hours pass, which is -12:45 to +13:45. Anything
		// outside this range returns the same error sentinel as a malformed string.
		if ((tz < -51) || (tz > 55))
		{	//value out of range fail
	     	return -268435456;
		}
		else
		{	//valid value pass
			return tz;
		}
	}
	
	/**
	 * Turns a yyyymmdd date and an hhmm time into seconds since the epoch, read in the
	 * controller's own time zone. Seconds are always 0.
	 */
	public static long setControllerDateYYYYMMDDHHMM(RaidCmd raidcmd, String yyyymmdd, String hhmmss)
	{
		int yy = 0;
		int mm = 0;
		int dd = 0;
		int hh = 0;
		int min = 0;
		int ss = 0;  
		int zone=0;
		yy = Integer.parseInt(yyyymmdd.substring(0,4));
		// Calendar months are zero-based, so "03" becomes 2 (March).
		mm = Integer.parseInt(yyyymmdd.substring(4,6)) -1;	// Calendar months are zero-based: 1 --> 0(Jan.)
		dd = Integer.parseInt(yyyymmdd.substring(6,8));

		hh = Integer.parseInt(hhmmss.substring(0,2));
		min = Integer.parseInt(hhmmss.substring(2,4));
		ss = 0;

		try {
			// Element 1 of the list from getTime() is read as the controller's time-zone index. If
			// the agent call throws, zone stays 0 and that index is used.
			zone = (Integer) raidcmd.m_device.getTime().get(1);
		}  catch (AgentException e) {
		} catch (EIException e) {
		}
		
		// The controller zone index is turned into a "+hh:mm"-style suffix for the "GMT" time-zone
		// ID.
		String tz =SHOW.getTimeZoneString(zone);
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"+tz));
		cal.set(yy, mm, dd, hh, min, ss);
		// seconds since the epoch
		return cal.getTimeInMillis()/1000;
	}

	/**
	 * utility: set controller date: YYYYMMDD
	 */
	public static long setControllerDateYYYYMMDD(RaidCmd raidcmd, String yyyymmdd) {

		int yy = 0;
		int mm = 0;
		int dd = 0;
		yy = Integer.parseInt(yyyymmdd.substring(0, 4));
		mm = Integer.parseInt(yyyymmdd.substring(4, 6)) - 1;
		dd = Integer.parseInt(yyyymmdd.substring(6, 8));

		Calendar cal = Calendar.getInstance();
		TimeZone tz = null;
		try {
			// getTimeZone does not throw for an unknown ID; it returns GMT instead.
			tz = TimeZone.getTimeZone("GMT00:00");
		} catch (Exception e) {
		}
		cal.setTimeZone(tz);
		cal.set(yy, mm, dd, 0, 0, 0);

		return (cal.getTimeInMillis() / 1000);
	}

	/**
	 * utility: set controller date: HHMMSS
	 */
	public static int setControllerDateHHMMSS(String hhmmss) {

		int hh = 0;
		int mm = 0;
		int ss = 0;

		hh = Integer.parseInt(hhmmss.substring(0, 2));
		mm = Integer.parseInt(hhmmss.substring(2, 4));
		ss = Integer.parseInt(hhmmss.substring(4, 6));

		int secs = (hh * 60 + mm) * 60 + ss;

		return (secs);
	}

	/**
	 * utility: check date format: YYYYMMDD
	 */
	public static boolean CheckDateYYYYMMDD(String yyyymmdd) {

		int yy = 0;
		int mm = 0;
		int dd = 0;
		yy = Integer.parseInt(yyyymmdd.substring(0, 4));
		if (yy < 1970)
			return false;

		mm = Integer.parseInt(yyyymmdd.substring(4, 6)) - 1;
		if ((mm < 0) || (mm > 11))
			return false;

		dd = Integer.parseInt(yyyymmdd.substring(6, 8));
		if (dd <= 0)
			return false;

		if (mm == 0 || mm == 2 || mm == 4 || mm == 6 || mm == 7 || mm == 9 || mm == 11) {
			if (dd > 31)
				return false;
		}

		if (mm == 3 || mm == 5 || mm == 8 || mm == 10) {
			if (dd > 30)
				return false;
		}

		return true;
	}

	/**
	 * utility: check date format: HHMMSS
	 */
	public static boolean CheckDateHHMMSS(String hhmmss) {

		int hh = 0;
		int mm = 0;
		int ss = 0;

		hh = Integer.parseInt(hhmmss.substring(0, 2));
		if ((hh < 0) || (hh > 23))
			return false;

		mm = Integer.parseInt(hhmmss.substring(2, 4));
		if ((mm < 0) || (mm > 59))
			return false;

		ss = Integer.parseInt(hhmmss.substring(4, 6));
		if ((ss < 0) || (ss > 59))
			return false;

		return true;
	}

	/**
	 * utility: check date format: HHMM
	 */
	public static boolean CheckDateHHMM(String hhmmss) {

		int hh = 0;
		int mm = 0;
		int ss = 0;

		hh = Integer.parseInt(hhmmss.substring(0, 2));
		if ((hh < 0) || (hh > 23))
			return false;

		mm = Integer.parseInt(hhmmss.substring(2, 4));
		if ((mm < 0) || (mm > 59))
			return false;

		return true;
	}

	/**
	 * cli command: set controller date - if only the date is given, the controller's current time of day is kept - if only the time is given, the controller's current date is kept - gmt= sets the controller time zone
	 */
	private int setControllerDate(RaidCmd raidcmd, String[] arrayParms) {

		Device device = raidcmd.m_device;
		boolean failed = false;
		int retCode = 0;

		if (arrayParms.length > 2) {
			// Marker meaning no gmt= was given; the parser returns the same value for a zone it
			// cannot read.
			long timeZone = -268435456;
			long secs1 = 0;
			long secs2 = 0;
			// Arguments can come in any order; a repeated date or time replaces the earlier one.
			// The first bad argument stops the command with code 5 before anything is written.
			for (int i = 2; i < arrayParms.length; i++) {
				if (arrayParms[i].indexOf("gmt=") == 0) {
					if( arrayParms[i].substring(4).length() == 0 ){
						stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"'gmt='"}, null,null);
						raidcmd.println(stdOP.getOutput());
						return 5; 	
					}
					timeZone = setControllerDateParseTimeZone(arrayParms[i].substring(4));
					if (timeZone == -268435456) {
						stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[i].substring(4)}, null,null);
						raidcmd.println(stdOP.getOutput());
						return 5; 						
					}
				} else if (arrayParms[i].length() == 8) {
					try {
						// Only checks that the text is numeric, so substring parsing in the checks
						// below cannot throw. A leading sign such as "+2024010" still gets through
						// this check.
						Integer.parseInt(arrayParms[i]);
					} catch (NumberFormatException nfe) {
			        	stdOP.setValues("", 1, 5, "command_create_invalid_date_format", new String[]{(new StringBuilder()).append(arrayParms[i]).toString()}, null,null);
			        	raidcmd.println(stdOP.getOutput());
			        	return 5;
					}

					if (!CheckDateYYYYMMDD(arrayParms[i])) {
			        	stdOP.setValues("", 1, 5, "command_create_invalid_date_format", new String[]{(new StringBuilder()).append(arrayParms[i]).toString()}, null,null);
			        	raidcmd.println(stdOP.getOutput());
			        	return 5;
					}
					secs1 = setControllerDateYYYYMMDD(raidcmd, arrayParms[i]);
					if (secs1 < 0) {
			        	stdOP.setValues("", 1, 5, "command_create_invalid_date_format", new String[]{(new StringBuilder()).append(arrayParms[i]).toString()}, null,null);
			        	raidcmd.println(stdOP.getOutput());
			        	return 5;
					}
				} else if (arrayParms[i].length() == 6) {
					try {
						Integer.parseInt(arrayParms[i]);
					} catch (NumberFormatException nfe) {
			        	stdOP.setValues("", 1, 5, "command_create_invalid_date_format_hhmmss", new String[]{(new StringBuilder()).append(arrayParms[i]).toString()}, null,null);
			        	raidcmd.println(stdOP.getOutput());
			        	return 5;
					}
					if (!CheckDateHHMMSS(arrayParms[i])) {
			        	stdOP.setValues("", 1, 5, "command_create_invalid_date_format_hhmmss", new String[]{(new StringBuilder()).append(arrayParms[i]).toString()}, null,null);
			        	raidcmd.println(stdOP.getOutput());
			        	return 5;
					}
					secs2 = setControllerDateHHMMSS(arrayParms[i]);
					if (secs2 < 0) {
			        	stdOP.setValues("", 1, 5, "command_create_invalid_date_format_hhmmss", new String[]{(new StringBuilder()).append(arrayParms[i]).toString()}, null,null);
			        	raidcmd.println(stdOP.getOutput());
			        	return 5;
					}
				} else {
		        	stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{(new StringBuilder()).append(arrayParms[i]).toString()}, null,null);
		        	raidcmd.println(stdOP.getOutput());
		        	return 5;
				}
			}

			// Written before the date and time so that a date given with gmt= is set after the new
			// zone is in place. Errors from this write are ignored and do not set failed.
			if (timeZone != -268435456) {
				byte b[] = new byte[12];
				Tool.setValue(b, 5, 0, 4);
				Tool.setValue(b, 0, 4, 4);
				Tool.setValue(b, timeZone, 8, 4);
				try {
					device.setDateTime(b);
				} catch (EIException eiEx) {
				} catch (AgentException agEx) {
				}
			}

			// Runs only if a date or a time was given; a lone gmt= stops after the zone write
			// above. The field that was left out is read back from the controller so the write
			// always carries both date and time.
			if ((secs1 + secs2) > 0) {
				try {
					// Controller time in epoch seconds, made into milliseconds and shifted by the
					// controller time difference so the Calendar below gives the fields the
					// controller shows.
					long timeInSecs = (Long) device.getTime().get(0) * 1000 + SHOW.getCtlrTimeDiff(raidcmd);
					if (secs1 == 0) {
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(timeInSecs);
						String YYYY = Integer.toString(cal.get(Calendar.YEAR));
						String MM = Integer.toString(cal.get(Calendar.MONTH) + 1);
						String DD = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
						// Left-pads with zeros to a fixed width so the date string keeps its
						// YYYYMMDD layout, e.g. year "999" becomes "0999" and month "3" becomes
						// "03".
						if (YYYY.length() < 4)
							YYYY = ("0000" + YYYY).substring(YYYY.length(), (YYYY.length() + 4));
						if (MM.length() < 2)
							MM = ("00" + MM).substring(MM.length(), MM.length() + 2);
						if (DD.length() < 2)
							DD = ("00" + DD).substring(DD.length(), DD.length() + 2);
						// Rebuilds the midnight value of the controller's current date; adding
						// secs2 then applies only the given time of day.
						secs1 = setControllerDateYYYYMMDD(raidcmd, YYYY + MM + DD);
					} else if (secs2 == 0) {
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(timeInSecs);
						String hh = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
						String mm = Integer.toString(cal.get(Calendar.MINUTE));
						String ss = Integer.toString(cal.get(Calendar.SECOND));
						if (hh.length() < 2)
							hh = ("00" + hh).substring(hh.length(), hh.length() + 2);
						if (mm.length() < 2)
							mm = ("00" + mm).substring(mm.length(), mm.length() + 2);
						if (ss.length() < 2)
							ss = ("00" + ss).substring(ss.length(), ss.length() + 2);
						// The controller's current time of day as seconds after midnight, e.g.
						// 09:05:30 gives 32730.
						secs2 = setControllerDateHHMMSS(hh + mm + ss);
					}

					// Date-time block of three 4-byte fields: a selector of 4 (5 is used for the
					// time zone write above), a zero, then the seconds since the epoch.
					byte b[] = new byte[12];
					Tool.setValue(b, 4, 0, 4);
					Tool.setValue(b, 0, 4, 4);
					// Sum of midnight epoch seconds and seconds into the day, e.g. 20240101 120000
					// gives 1704067200 + 43200 = 1704110400.
					Tool.setValue(b, (secs1 + secs2), 8, 4);
					device.setDateTime(b);
				} catch (EIException eiEx) {
					failed = true;
					retCode = 21;
				} catch (AgentException agEx) {
					failed = true;
					retCode = 1;
				}
			}
		} else {
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null,null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		if (failed) {
			stdOP.setValues("", 1, 1, "command_set_fail_to_configure_controller_date_time", null, null,null);
			raidcmd.println(stdOP.getOutput());
		} else {
			stdOP.setValues("", 1, 0, "", null, null,null);
			raidcmd.println(stdOP.getOutput());
		}
		// Runs after failure as well, so the displayed date format always matches the controller's
		// current settings.
		raidcmd.m_device.initDateFmt();
		return retCode;
	}

	/**
	 * cli command: set controller name
	 *     set controller name <name> | ""
	 */
	private int setControllerName(RaidCmd raidcmd, String[] arrayParms) {

		boolean failed = false;
		Device device = raidcmd.m_device;
		SetPageData pageData = new SetPageData();
		PAGE18 page18 = device.getPage18();
		pageData.clearPageData();
		pageData.setPageNumber(0x01, 0x08);
		if (arrayParms.length < 3) {
			// Missing some of the command line parms
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null,null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		} else if (arrayParms.length > 3) {
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{(new StringBuilder()).append(arrayParms[3]).toString()}, null,null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		} else if (!arrayParms[2].equals("\"\"") && !arrayParms[2].equals("''")) {
			String controllerName = arrayParms[2];
			if (arrayParms[2].startsWith("\"") && arrayParms[2].endsWith("\"")) {
				controllerName = arrayParms[2].substring(1, arrayParms[2].length() - 1);
			} else if (arrayParms[2].startsWith("'") && arrayParms[2].endsWith("'")) {
				controllerName = arrayParms[2].substring(1, arrayParms[2].length() - 1);
			}

			if (controllerName.length() > 31) {
		        stdOP.setValues("", 1, 5, "command_set_ctlr_name_length_exceed", new String[]{(new StringBuilder()).append(arrayParms[2]).toString()}, null,null);
		        raidcmd.println(stdOP.getOutput());
		        return 5;
			}

			if (!controllerName.equalsIgnoreCase(page18.getControllerName())) {
				pageData.addDataBlock(0x01L, 0x00L, controllerName);
			}
		} else {
			pageData.addDataBlock(0x01L, 0x00L, "");
		}
		try {
			device.setPageData(pageData);
		} catch (EIException eiEx) {
			failed = true;
		} catch (AgentException agEx) {
			failed = true;
		}
		if (failed) {
			stdOP.setValues("", 1, 1, "command_set_fail_to_set_controller_name", null, null,null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}
		stdOP.setValues("", 1, 0, "", null, null,null);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}

	/**
	 * cli command: set rs232 port {baud =} {term =}
	 */
	private int setRs232Port(RaidCmd raidcmd, String[] arrayParms) {

		Device device = raidcmd.m_device;
		boolean changed = false;
		int baudRate = -1;
		int terEmuStatus = -1;
		int retCode = 0;
		byte com1 = -1;
		int[][] page09Ary = new int[1][];
		page09Ary[0] = new int[3];
		page09Ary[0][0] = 0x02;	// pageSet
		page09Ary[0][1] = 0x01;	// pageId
		page09Ary[0][2] = 0x18;	// subPageId

		if( arrayParms.length < 3 ) {
	        stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null,null);
	        raidcmd.println(stdOP.getOutput());
	        return 3;
		}
		if( arrayParms[1].equalsIgnoreCase("com1") )
			com1 = 0;
		else if( arrayParms[1].equalsIgnoreCase("com2") )
			com1 = 1;
		else{
			stdOP.setValues("", 1, 5, "command_set_rs232_invalid_port", new String[]{(new StringBuilder()).append(arrayParms[1]).toString()}, null,null);
	        raidcmd.println(stdOP.getOutput());
	        return 5;
		}

		// Both arrays are matched by index: the baud rate the user gives is stored as its code,
		// e.g. 9600 becomes 5.
		int[] baudArray = new int[] { 2400, 4800, 9600, 19200, 38400 };
		int[] baudIndx = new int[] { 3, 4, 5, 6, 7 };
		for (int i = 2; i < arrayParms.length; i++) {
			if (arrayParms[i].indexOf("baud=") == 0) {
				// A non-numeric baud value throws NumberFormatException from here; nothing catches
				// it in this method.
				baudRate = Integer.parseInt(arrayParms[i].substring(5));
				boolean baudRateMatched = false;
				for (int j = 0; j < baudArray.length; j++) {
					if (baudRate == baudArray[j]) {
						baudRateMatched = true;
						baudRate = baudIndx[j];
						break;
					}
				}
				if (!baudRateMatched) {
					stdOP.setValues("", 1, 5, "command_set_rs232_invalid_baud_rate", new String[]{(new StringBuilder()).append(baudRate).toString()}, null,null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			} else if (arrayParms[i].indexOf("term=") == 0) {
				if (arrayParms[i].substring(5).equalsIgnoreCase("enable"))
					terEmuStatus = 1;
				else if (arrayParms[i].substring(5).equalsIgnoreCase("disable"))
					terEmuStatus = 0;
				else {
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{(new StringBuilder()).append(arrayParms[i]).toString()}, null,null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			} else {
				stdOP.setValues("", 1, 4, "command_cmd_known_param", new String[]{(new StringBuilder()).append(arrayParms[i]).toString()}, null,null);
				raidcmd.println(stdOP.getOutput());
				return 4;
			}
		}

		// set terminal emulation
		if (terEmuStatus == 0 || terEmuStatus == 1) {
			try {
				device.setRs232Termination(com1, terEmuStatus);
				changed = true;
			} catch (AgentException agEx) {
			} catch (EIException eiEx) {
			}
		}

		// set baudrate
		if (baudRate >= 0) {
			try {
				device.setRs232Baudrate(com1, baudRate);
				changed = true;
			} catch (AgentException agEx) {
			} catch (EIException eiEx) {
			}
		}

		if (changed) {
			try{
				// Reloads the cached page set 0x02/0x01/0x18 after a change, and page 21 as well
				// when the CLI mode is in its init state.
				device.initControllerPagesData(page09Ary);
				if( raidcmd.getCLIMode().isInit() ){
					PAGE21 p = raidcmd.m_device.getPage21();
	  				p.refreshData();
				}
			} catch (AgentException agEx) {
			} catch (EIException eiEx) {
			}
		}

		stdOP.setValues("", 1, 0, "", null, null,null);
		raidcmd.println(stdOP.getOutput());
		return retCode;		
	}

	/**
	 * checks the given disks first, then runs the requested read/write test operation on each of them
	 */
	private int DiskRWTest(RaidCmd raidcmd, int diskArray[], int Operation, int howRW) {

		Device device = raidcmd.m_device;
		int retCode = 0;
	
		ArrayList aDisks = device.dataManager.getEIObjects(11);
		int diskcnt = aDisks.size();

		for (int xxx = 0; xxx < diskArray.length; xxx++) {
			try {
				// Only the upper bound is checked; a negative index makes get throw, and that is
				// reported by the catch below.
				if (diskArray[xxx]>= diskcnt) {
					stdOP.setValues("", 1, 11, "command_show_disk_not_found", new String[]{(new StringBuilder()).append(diskArray[xxx]).toString()}, null,null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
				Disk dk = (Disk) aDisks.get(diskArray[xxx]);
				int driveStatus = dk.getDriveStatus();
				if (null == dk) {
					stdOP.setValues("", 1, 11, "command_show_disk_not_found", new String[]{(new StringBuilder()).append(diskArray[xxx]).toString()}, null,null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
				// Queries the disk's current operation state; pAry[0] and pAry[1] are compared
				// with operation codes below.
				int pAry[] = raidcmd.setScsiDeviceOperation(dk, 9, 0, -1);
				if(dk.getLogicalDriveID() != 0 && !(driveStatus == 0 || driveStatus == 9)) {
					String preLable = "";
					int diskslot = dk.getSlotNumberNoCumu();
					if(-1 != device.getJBODIdByDisk(dk))
						preLable = "jbar" + device.getJBODIdByDisk(dk) + ":";
					stdOP.setValues("", 1, 15, "command_set_disk_clear_belong_Ld", new String[]{(new StringBuilder()).append(preLable + diskslot).toString()}, null,null);
					raidcmd.println(stdOP.getOutput());
					return 15;
				}
				if (driveStatus == 25) {
					if (pAry[0] == 1 && pAry[1] == 17) {
						stdOP.setValues("", 1, 16, "command_set_disk_format_formating", new String[]{(new StringBuilder()).append(diskArray[xxx]).toString()}, null,null);
						raidcmd.println(stdOP.getOutput());
						return 16;
					} else if (pAry[0] == 1 && pAry[1] == 20) {
						if (Operation != 16) {
							String preLable = "";
							int diskslot = dk.getSlotNumberNoCumu();
							if(-1 != device.getJBODIdByDisk(dk))
								preLable = "jbar" + device.getJBODIdByDisk(dk) + ":";
							stdOP.setValues("", 1, 16, "command_set_disk_rwtest_Testing", new String[]{(new StringBuilder()).append(preLable + diskslot).toString()}, null,null);
							raidcmd.println(stdOP.getOutput());
							return 16;
						}
					} else if (pAry[0] == 1 && pAry[1] == 23) {
						if (Operation != 16) {
							String preLable = "";
							int diskslot = dk.getSlotNumberNoCumu();
							if(-1 != device.getJBODIdByDisk(dk))
								preLable = "jbar" + device.getJBODIdByDisk(dk) + ":";
							stdOP.setValues("", 1, 16, "command_set_disk_rwtest_Testing", new String[]{(new StringBuilder()).append(preLable + diskslot).toString()}, null,null);
							raidcmd.println(stdOP.getOutput());
							return 16;
						}
					}
				} else {
					if (Operation == 16) {
						stdOP.setValues("", 1, 15, "command_set_disk_rwtest_Not_Testing", new String[]{(new StringBuilder()).append(diskArray[xxx]).toString()}, null,null);
						raidcmd.println(stdOP.getOutput());
						return 15;
					} else if (Operation == 20 || Operation == 23) {
						if (pAry[0] == 65535) {
							stdOP.setValues("", 1, 15, "command_set_disk_rwtest_Op_Complete_with_error", null, null,null);
							raidcmd.println(stdOP.getOutput());
							return 15;
						}
					}
				}
				if ((Operation == 23 || Operation == 20 || Operation == 24)
						&& (!(driveStatus == 0) || (dk.getReservedSpaceSize() != 0))) {
					return RaidToolLib.invalidStatus(raidcmd, "command_sys_invalid_status", new String[]{(new StringBuilder()).append(dk.getDriveStatusString()).toString()});
				}
			} catch (Exception ex) {
				stdOP.setValues("", 1, 1, "command_set_fail_to_perform_rwtest", null, null,null);
				raidcmd.println(stdOP.getOutput());
				return 1;
			}
		}

		// Second pass, run only after every disk passed the checks. Errors from operation 1, and
		// from the first step of 24, are ignored. Operation 24 runs operation 1 and then 23 on
		// each disk.
		for (int xxx = 0; xxx < diskArray.length; xxx++) {
			Disk dk = (Disk) aDisks.get(diskArray[xxx]);
			if (Operation == 16) {
				try {
					raidcmd.setScsiDeviceOperation(dk, 9, Operation, 0);
				} catch (Exception ex) {
					stdOP.setValues("", 1, 1, "command_set_fail_to_perform_rwtest", null, null,null);
					raidcmd.println(stdOP.getOutput());
					return 1;
				}
			}
			if (Operation == 20) {
				try {
					raidcmd.setScsiDeviceOperation(dk, 9, Operation, howRW);
				} catch (Exception ex) {
					stdOP.setValues("", 1, 1, "command_set_fail_to_perform_rwtest", null, null,null);
					raidcmd.println(stdOP.getOutput());
					return 1;
				}
			} else if (Operation == 23) {
				try {
					raidcmd.setScsiDeviceOperation(dk, 9, Operation, howRW);
				} catch (Exception ex) {
					stdOP.setValues("", 1, 1, "command_set_fail_to_perform_rwtest", null, null,null);
					raidcmd.println(stdOP.getOutput());
					return 1;
				}
			} else if (Operation == 1) {
				try {
					raidcmd.setScsiDeviceOperation(dk, 9, Operation, howRW);
				} catch (Exception ex) {
				}
			} else if (Operation == 24) {
				try {
					raidcmd.setScsiDeviceOperation(dk, 9, 1, howRW);
				} catch (Exception ex) {
				}
				try {
					raidcmd.setScsiDeviceOperation(dk, 9, 23, howRW);
				} catch (Exception ex) {
					stdOP.setValues("", 1, 1, "command_set_fail_to_perform_rwtest", null, null,null);
					raidcmd.println(stdOP.getOutput());
					return 1;
				}
			}
		}
		stdOP.setValues("", 1, 0, "", null, null,null);
		raidcmd.println(stdOP.getOutput());
		return retCode;
	}



	/**
	 * 判断磁盘读写测试状态
	 * Check disk read/write test status
	 * @param raidcmd
	 * @param disk
	 * @param ArrayIdx disk object arrayIdx
	 * @param action
	 * @throws JobException 
	 */
	private void checkRWTestStatus(RaidCmd raidcmd, Disk disk, int ArrayIdx, int action ) throws JobException
	{
		try
		{
			if (disk == null) {
                throw new JobException(11, "command_show_disk_not_found", new String[] { Integer.toString(ArrayIdx) });
            }
			// Refresh failures are swallowed on purpose, so the status checks below run on the
			// last cached disk data rather than aborting the command.
			try {
				raidcmd.m_device.refreshEIObjectData(disk);
			} catch (AgentException | EIException ex){}
			
			int status = disk.getDriveStatus();
			// The device operation result is read once here, and every later check in this method
			// goes by this snapshot; OutParameter[0] and [1] are compared as a pair.
			int[] OutParameter = raidcmd.setScsiDeviceOperation(disk, 9, 0, -1);
			// A disk that belongs to a logical drive is refused unless its status is 0 or 9; this
			// check runs before any test-state check, so such a disk never reports "testing".
			if ((disk.getLogicalDriveID() != 0) && (status != 0) && (status != 9)) {
                int SlotIdx = disk.getSlotNumberNoCumu();
                String JBOD = raidcmd.m_device.getJBODIdByDisk(disk) == -1 ? "" : "jbar" + raidcmd.m_device.getJBODIdByDisk(disk) + ":";
                throw new JobException(15, "command_set_disk_clear_belong_Ld", new String[] { JBOD + SlotIdx });
            }
			if (status == 25) {
                if ((OutParameter[0] == 1) && (OutParameter[1] == 0x11)) {
                    throw new JobException(16, "command_set_disk_format_formating", new String[] { Integer.toString(ArrayIdx) });
                }
                // While a test of kind 0x14 is running, only action 0x10 may go on, and the caller
                // later uses it to act on the running test; any other action is reported as
                // "testing".
                if ((OutParameter[0] == 1) && (OutParameter[1] == 0x14)) {
                    if (action != 0x10) {
                        int SlotIdx = disk.getSlotNumberNoCumu();
                        String JBOD = raidcmd.m_device.getJBODIdByDisk(disk) == -1 ? "" : "jbar" + raidcmd.m_device.getJBODIdByDisk(disk) + ":";
                        throw new JobException(16, "command_set_disk_rwtest_Testing", new String[] { JBOD + SlotIdx });
                    }
                }
                else if ((OutParameter[0] == 1) && (OutParameter[1] == 0x17) && (action != 16)) {
                    int SlotIdx = disk.getSlotNumberNoCumu();
                    String JBOD = raidcmd.m_device.getJBODIdByDisk(disk) == -1 ? "" : "jbar" + raidcmd.m_device.getJBODIdByDisk(disk) + ":";
                    throw new JobException(16, "command_set_disk_rwtest_Testing", new String[] { JBOD + SlotIdx });
                }
            }
            else
            {
                if (action == 0x10) {
                    throw new JobException(15, "command_set_disk_rwtest_Not_Testing", new String[] { Integer.toString(ArrayIdx) });
                }
                if (((action == 20) || (action == 23)) && (OutParameter[0] == 65535)) {
                    int SlotIdx = disk.getSlotNumberNoCumu();
                    String JBOD = raidcmd.m_device.getJBODIdByDisk(disk) == -1 ? "" : "jbar" + raidcmd.m_device.getJBODIdByDisk(disk) + ":";
                    throw new JobException(15, "command_set_disk_rwtest_Op_Complete_with_error", new String[] { JBOD + SlotIdx });
                }
            }
            // Actions 20, 23 and 24 need a disk with status 0 and no reserved space, and this
            // check runs even after the status-25 branch has passed.
            if (((action == 20) || (action == 23) || (action == 24)) && ((status != 0) || (disk.getReservedSpaceSize() != 0))) {
                throw new JobException(15, "command_set_disk_rwtest_disk_not_new", new String[] { Integer.toString(ArrayIdx), disk.getDriveStatusString() + "" });
            }
		} catch (AgentException ex) {
            throw new JobException(21, "general_output_firmware_exception", new String[] { Integer.toString(ArrayIdx) });
        }
        catch (EIException ex) {
            throw new JobException(21, "general_output_firmware_exception", new String[] { Integer.toString(ArrayIdx) });
        }
	}
	
	
	/**
	 *  set disk read/write test 
	 * @param raidcmd
	 * @param diskIdx
	 * @param action operation code passed to setScsiDeviceOperation
	 * @param modeFlag
	 * @param isBlock wait until no disk is still testing
	 * @return
	 */
	private ArrayList<JobException> DiskRWTestBlockUI(RaidCmd raidcmd, int[] diskIdx, int action , int modeFlag,boolean isBlock){
		Device device = raidcmd.m_device;
		ArrayList aDisks = device.dataManager.getEIObjects( 11 );
		int diskcnt = aDisks.size();
		ArrayList<JobException> FailReason =new ArrayList<JobException>();
		ArrayList<Integer> runRWTestList = new ArrayList<Integer>();
		ArrayList<Integer> waitRWTestList = new ArrayList<Integer>();
		for (int i=0;i < diskIdx.length;i++ ){
			int ArrayIdx = diskIdx[i];
			if(ArrayIdx>=diskcnt)  {						
				FailReason.add(new JobException(11, "command_set_disk_rwtest_No_Such_Disk", new String[] { ArrayIdx + "" }));
				
			} else {
				Disk disk = (Disk) aDisks.get(ArrayIdx);
				try {
					checkRWTestStatus(raidcmd ,disk, ArrayIdx, action);
					runRWTestList.add(ArrayIdx);
				} catch (JobException e) {
					// In blocking mode a disk that is already testing is not a failure; it joins
					// the wait list, so the call returns only after that test ends too.
					if(isBlock&&e.getMsgKey().equals("command_set_disk_rwtest_Testing")){
						waitRWTestList.add(ArrayIdx);
					}else{
						FailReason.add(e);
					}
				}
			}
			// In non-blocking mode the first failure stops the loop, so no disk gets an operation
			// when any listed disk fails its check.
			if (FailReason.size() != 0&&!isBlock) {
				return FailReason;
			}
		}
		// start the requested operation on each checked disk
		for(int ArrayIdx:runRWTestList){
			Disk disk = (Disk) aDisks.get(ArrayIdx);
			// Action 0x10 is sent with mode 0, and the disk is not added to the wait list, so
			// blocking mode does not wait on it.
			if (action == 0x10) { 
                try {
					raidcmd.setScsiDeviceOperation(disk, 9, action, 0);
				} catch (Exception ex) {
					FailReason.add(new JobException(21, "general_output_firmware_exception", new String[] { ArrayIdx + "" }));
				}
            }
			if (action == 20) { 
                try {
					raidcmd.setScsiDeviceOperation(disk, 9, action, modeFlag);
					waitRWTestList.add(ArrayIdx);
				} catch (Exception ex) {
					FailReason.add(new JobException(21, "general_output_firmware_exception", new String[] { ArrayIdx + "" }));
				}
            } else if ( action == 23) { 
                try {
					raidcmd.setScsiDeviceOperation(disk, 9, action, modeFlag);
					waitRWTestList.add(ArrayIdx);
				} catch (Exception ex) {
					FailReason.add(new JobException(21, "general_output_firmware_exception", new String[] { ArrayIdx + "" }));
				}
            } else if (action == 1) { 
                try {
					raidcmd.setScsiDeviceOperation(disk, 9, action, modeFlag);
					waitRWTestList.add(ArrayIdx);
				} catch (Exception ex) {}
            } else if ( action == 24) { 
                try {
					raidcmd.setScsiDeviceOperation(disk, 9, 1, modeFlag);
					waitRWTestList.add(ArrayIdx);
				} catch (Exception ex) {}
                try {
					raidcmd.setScsiDeviceOperation(disk, 9, 23, modeFlag);
				} catch (Exception ex) {
					FailReason.add(new JobException(21, "general_output_firmware_exception", new String[] { ArrayIdx + "" }));
				}
            }
			if (FailReason.size() != 0&&!isBlock) {
				return FailReason;
			}
		}
		// The list is polled every 2 seconds until no disk reports "testing". Any other check
		// result, including a new error, ends the wait for that disk. There is no timeout, so a
		// disk stuck in testing keeps this loop running.
		while (isBlock&&waitRWTestList.size()!=0) {
			for (Iterator<Integer> iterator = waitRWTestList.iterator(); iterator.hasNext(); ) {
				int ArrayIdx = iterator.next();
				Disk disk = (Disk) aDisks.get(ArrayIdx);
				boolean isInProgress = false;
				try {
					checkRWTestStatus(raidcmd ,disk, ArrayIdx, action);
				} catch (JobException e) {
					if (e.getMsgKey().equals("command_set_disk_rwtest_Testing")) {
						isInProgress = true;
					}
				}
				if(!isInProgress){
					iterator.remove();
				}
			}
			try {
				// An interrupt is ignored and polling goes on.
				Thread.currentThread().sleep(2000);
			} catch (InterruptedException e) {}
		}
		// In non-blocking init mode, the started disks and their logical drives are refreshed
		// once, and errors are ignored.
		if(!isBlock&&raidcmd.getCLIMode().isInit()){
			for (Iterator<Integer> iterator = waitRWTestList.iterator(); iterator.hasNext(); ) {
				int ArrayIdx = iterator.next();
				Disk disk = (Disk) aDisks.get(ArrayIdx);
				try {
					disk.refreshData();
					device.refreshEIObjectData(disk.getLogicalDriveObj());
				} catch (AgentException | EIException e1) {
				} catch (Exception ex) {}
			}
		}
		return FailReason;
	}
	
	
	/**
	 * 
	 * @param raidcmd
	 * @param diskIdx
	 * @param opType
	 * @param priority
	 * @return 
	 */
	private int DiskMediaScan(RaidCmd raidcmd, int[] diskIdx, int opType, int priority)
	{
		Device device = raidcmd.m_device;

		// Cached drive, volume and disk objects are reloaded first, so the index lookups below
		// match the current list.
		try
		{
			device.initAllLogicalDrives();
			device.initAllLogicalVolumes();
			device.initAllDisks();
		}
		catch( Exception e )
		{
			stdOP.setValues("",1, 21, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 21;
		}

		int retCode=0;

		ArrayList aDisks = device.dataManager.getEIObjects( 11 );
		int diskcnt = aDisks.size();

		// Every index is range-checked before any disk is touched, so an out-of-range index causes
		// no partial scan.
		for (int i=0;i < diskIdx.length;i++ ){
			if(diskIdx[i]  >= diskcnt) {
				stdOP.setValues("", 1, 11, "command_sys_not_exist", new String[]{diskIdx[i] + ""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			}
		}
		// Checks run disk by disk, so when a later disk fails, scans already started on earlier
		// disks stay started.
		for (int i=0;i < diskIdx.length;i++ )
		{
			Disk disk = (Disk) aDisks.get( diskIdx[i] );
			if (disk!=null)	{
				int status = disk.getDriveStatus();
				int state = disk.getDriveState();
				int id = disk.getLogicalDriveID();

				if( status != 9) {
					stdOP.setValues("",1,15,"command_set_scan_failed_not_global_spare",new String[]{diskIdx[i] + ""},null,null);
					raidcmd.println(stdOP.getOutput());
					return 15;
				}
				// Bit 0 of the drive state marks a scan in progress; only abort (opType 145) is
				// allowed then.
				if(((state & 1) == 1) && opType!=145){
					stdOP.setValues("",1,16,"command_set_scan_in_scanning",new String[]{diskIdx[i] + ""},null,null);
					raidcmd.println(stdOP.getOutput());
					return 16;
				}

				if (id != 0){
					if( (state & 0x80) > 0) {
						stdOP.setValues("",1,15,"command_disk_status",new String[]{"off-line" + ""},null,null);
						raidcmd.println(stdOP.getOutput());
						return 15;
					}
					if( status == 4) {
						stdOP.setValues("",1,15,"commnad_set_scan_disk_failed_init",null,null,null);
						raidcmd.println(stdOP.getOutput());
						return 15;
					}
					if( status == 5) {
						stdOP.setValues("",1,15,"command_set_scan_disk_failed_rebuilding",null,null,null);
						raidcmd.println(stdOP.getOutput());
						return 15;
					}
					if( status == 6) {
						stdOP.setValues("",1,15,"command_set_scan_disk_failed_adding",null,null,null);
						raidcmd.println(stdOP.getOutput());
						return 15;
					}
					// Status 63 or 252 to 255 counts as a bad disk.
					if (status == 63 || (status <= 255 && status >= 252)) {
						stdOP.setValues("",1,15,"command_disk_status",new String[]{"Bad"},null,null);
						raidcmd.println(stdOP.getOutput());
						return 15;
					}
					if(((state & 1) == 1) && opType!=145){
						stdOP.setValues("",1,15,"command_set_scan_disk_failed_scanning",null,null,null);
						raidcmd.println(stdOP.getOutput());
						return 15;
					}
				}
				if(((state & 1) != 1) && opType==145){
					stdOP.setValues("",1,15,"command_set_abort_scan_disk_failed_not_scanning",new String[]{diskIdx[i] + ""},null,null);
					raidcmd.println(stdOP.getOutput());
					return 15;
				}
				try {
					if(opType == 145){
						device.setDiskMediaScanAbort(disk);
					}else{
						device.setDiskMediaScan(disk,opType, priority);
					}
					device.refreshEIObjectData(disk);
				}
				catch (AgentException ae) {
					stdOP.setValues("",1, 1, "command_set_fail_to_perform_disk_scan", null, null, null);
					raidcmd.println(stdOP.getOutput());
					return 1;
				}
				catch (EIException ee) {
					stdOP.setValues("",1,21,"",null,null,null);;
					raidcmd.println(stdOP.getOutput());
					return 21;
				}
			}
		}
		// A success line is printed only after every disk was handled; retCode is never changed
		// from 0.
		stdOP.setValues("",1, 0, "", null, null, null);
		raidcmd.println(stdOP.getOutput());
		return retCode;
	}


	private int setControllerNetworkChannel(RaidCmd raidcmd, String[] arrayParms)
	{
		Device device = raidcmd.m_device;

		// The expected form is a channel id followed by at least one setting, such as "1 ip=dhcp".
		if (arrayParms.length < 3)
		{
			stdOP.setValues("",1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return stdOP.getRetCode();
		}

		int chlID=0;
		try
		{
			chlID = Integer.parseInt( arrayParms[1] );
		}
		catch( NumberFormatException ne)
		{
			stdOP.setValues("",1,5,"command_set_net_param_must_be_numberic",new String[]{ arrayParms[1] + "" },null,null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		String ip="";
		String mask="";
		String gw="";
		String assign=ArgString.slotA();
		boolean isDHCP=false;
		boolean bReset=false;
		boolean bPrompt=false;

		// Only the exact token "ip=dhcp" (any case) in the third position selects DHCP; after it
		// only -r and -y are accepted.
		if( arrayParms[2].equalsIgnoreCase("ip=dhcp") ) {
			isDHCP=true;
		}

		if( isDHCP )
		{
			for( int i=3; i<arrayParms.length; i++ )
			{
				if( arrayParms[i].equalsIgnoreCase("-r" )) {
					bReset=true;
				}
				else if( arrayParms[i].equalsIgnoreCase("-y" ))
				{
					bPrompt=true;
				}
				else {
					return RaidToolLib.invalidParamter( raidcmd,"command_result_invalid_param",new String[]{ arrayParms[i] + "" } );
				}
			}
		}
		else
		{
			// Static mode needs at least three settings after the channel id, but it does not
			// check that ip, mask and gw were each given. A missing one stays as "".
			if (arrayParms.length < 5) {
				return RaidToolLib.noRequiredParamter(raidcmd);
			}
			for( int i=2; i<arrayParms.length; i++ ) {

				if( arrayParms[i].startsWith("ip=") ) {
					ip = arrayParms[i].substring(3);
				} else if( arrayParms[i].startsWith("mask=") ) {
					mask = arrayParms[i].substring(5);
				} else if( arrayParms[i].startsWith("gw=") ) {
					gw = arrayParms[i].substring(3);
				} else if( arrayParms[i].startsWith("assign=") ) {
					assign = arrayParms[i].substring(7);
					// Slot B may be assigned only when redundancy is enabled; any value other than
					// slot A or slot B is rejected.
					if (!assign.equalsIgnoreCase(ArgString.slotA())) {
						if (!assign.equalsIgnoreCase(ArgString.slotB())) {
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
						}
						if (!device.isRedundantEnabled()) {
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
						}
					}
				} else if (arrayParms[i].equalsIgnoreCase("-r")) {
					bReset = true;
				} else if( arrayParms[i].equalsIgnoreCase("-y" )) {
					bPrompt = true;
				} else {
					return RaidToolLib.invalidParamter( raidcmd,"command_result_invalid_param",new String[]{ arrayParms[i] + "" } );
				}
			}
		}
		return setNetwork( raidcmd, assign, chlID, (isDHCP) ? "dhcp" : "", ip, mask, gw, bPrompt, bReset );
	}

/**
 * 将input以delim分割，并剔除""的项
 * @param input
 * @param delim
 * @return String[]
 */
	private String[] splitString(String  input,String delim){
		ArrayList<String> ret = new ArrayList<String>();
		// delim is placed inside a regex character class, so each of its characters is its own
		// separator. For example, delim ",;" splits "a,,b;c" into a, b and c once empty items are
		// removed. A character such as ']' or '^' in delim would change the pattern.
		String[] tmp = input.split("[" + delim + "]");
		for(int i = 0; i < tmp.length;i++ ){
			if(!tmp[i].equalsIgnoreCase("")){
				ret.add(tmp[i]);
			}
		}
		return ret.toArray(new String[ret.size()]);
	}
	


	/**
	 * Validates and applies network channel settings for a controller, covering
	 * IPv4, IPv6, routes, prefixes and assignment, and then runs the resulting
	 * ifconfig commands (file channels) or updates the channel directly.
	 */
	private int setControllerNetworkChannelNew(RaidCmd raidcmd, String[] arrayParms) {
		Device device = raidcmd.m_device;
		// check parameters
		if( arrayParms.length < 3 ) {
			return RaidToolLib.noRequiredParamter( raidcmd );
		}
		// Index 11 is the first argument past the allowed maximum, so it is echoed back as the
		// offending one.
		if( arrayParms.length > 11 ) {
			return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[11]+""} );
		}
		// load channels when not initialised
		if( raidcmd.getCLIMode().isInit() == false ) {
			try {
				device.initAllChannels();
			} catch (Exception e) {
				return RaidToolLib.Fail(raidcmd);
		    	}
		}
		// parse channel number
      	int chlID = -1;
      	try {
			chlID = Integer.parseInt( arrayParms[1] );
		} catch (NumberFormatException e) {
			return RaidToolLib.invalidParamter( raidcmd, "command_set_net_param_must_be_numberic", new String[] { arrayParms[1]+""} );
		}
      	boolean isFileChannel = false;
      	Channel[] chls = device.getNetworkChannel();
		Channel ch = null;
		// The channel number entered is matched against the physical number, not the array index.
		for( int i=0; i < chls.length; i++ ) {
			if( chls[i].getPhysicalChannelNumber() == chlID ) {
				ch = chls[i];
				break;
			}
		}
		if( ch == null ) {
			return RaidToolLib.notExist( raidcmd , "command_invalid_channel", null );
		}
		// In dedicated mode an unshared channel with an owner is treated as a file channel and is
		// configured through ifconfig commands instead of setNetworkChannel.
		if( device.isDedicatedMode() && ch.isChannelShare() == 0 && ch.getChannelOwner() > 0 ) {
			isFileChannel = true;
		}
      	// check trunk group
      	ArrayList<Channel> tg = null;
      	// Only the lowest-numbered member of a trunk group may be set. Any member with a smaller
      	// number rejects the request, and the settings are later copied to the other members.
      	if( device.isSupportTrunkGroup() ) {
      		tg = device.getTrunkGroupByChNum(ch.getPhysicalChannelNumber() );
      		if( tg != null ) {
      			// can not apply to other member of trunk group
      			for( Channel c : tg ) {
      				if( c.getPhysicalChannelNumber() < chlID ) {
      					return RaidToolLib.InvalidTarget( raidcmd, "command_cannot_apply_to_slave_channel_in_trunk_groups", null );
      				}
      			}
      		}
      	}
      	boolean reset = false;
      	boolean prom = true;
      	// The original IO timeout type is saved so the finally block can restore it after the
      	// shortened timeout used for setNetworkChannel.
      	int oriTimeoutType = device.getAgent().getIOTimeoutType();
      	boolean needReset = false;
      	String remoteMsg = "";
      	try {
      		// parse options
      		String ipTxt = "ip=";
      		String maskTxt = "mask=";
      		String gwTxt = "gw=";
      		String v6ipTxt = "v6ip=";
      		String prefixTxt = "prefix=";
      		String routeTxt = "route=";
      		String assignTxt = "assign=";
      		// -1 in the type variables means "not given on the command line".
      		int inIpv4Type = -1; // 0: static, 1: dhcp, 2 : disable
      		int inIpv6Type = -1; // 0: static, 1: auto, 2 : disable
      		// The is*Input copies keep what the user typed, because inIpv4Type and inIpv6Type are
      		// later overwritten with the channel's current type or forced to static for trunk
      		// groups.
      		int isIpv4Input = -1; // 0: static, 1: dhcp, 2 : disable
      		int isIpv6Input = -1; // 0: static, 1: auto, 2 : disable
      		String assignA = ArgString.slotA();
      		String assignB = ArgString.slotB();
      		String emptyV4 = "0.0.0.0";
      		String defaultMask = "255.255.255.0";
      		String emptyV6 = "0:0:0:0:0:0:0:0";
      		String defaultPrefix = "64";
      		String inIpP = null;
      		String inMaskP = emptyV4;
      		String inGwP = emptyV4;
      		String inIpS = null;
      		String inMaskS = emptyV4;
      		String inGwS = emptyV4;
      		String inV6ipP = null;
      		String inPrefixP = null;
      		String inRouteP = null;
      		String inV6ipS = null;
      		String inPrefixS = null;
      		String inRouteS = null;
      		String inAssign = assignA;
      		// With redundant IP support each address option takes "primary,secondary". Without it,
      		// only a single primary value is accepted.
      		boolean supportRIP = device.supportRedundantIP();
			for( int i=2; i < arrayParms.length; i++ ) {
				if( arrayParms[i].startsWith(ipTxt) ) {
					String tmpIPs = arrayParms[i].substring(ipTxt.length() );
					if( tmpIPs.equalsIgnoreCase("dhcp") ) {
						inIpv4Type = 1;
					} else { 
						if( !supportRIP ) {
							if( RaidCmd.isValidIp( tmpIPs ) == false ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							}
							inIpP = tmpIPs;
						} else {
							String[] tmpIP = splitString( tmpIPs, "," );
							if (tmpIP.length == 1) {
								if( RaidCmd.isValidIp( tmpIP[0] ) == false ) {
									return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
								}		
								if (tmpIPs.indexOf(",") != 0) {
									inIpP = tmpIP[0];
								} else {
									inIpS = tmpIP[0];
								}
							} else if( tmpIP.length != 2 ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							} else {
								if( RaidCmd.isValidIp( tmpIP[0] ) == false || RaidCmd.isValidIp( tmpIP[1] ) == false ) {
									return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
								}
								inIpP = tmpIP[0];
								inIpS = tmpIP[1];
							}
						}
						// Any explicit IPv4 address switches IPv4 to static (type 0).
						inIpv4Type = 0;
					}
				} else if( arrayParms[i].startsWith(maskTxt) ) {
					String tmpMasks = arrayParms[i].substring(maskTxt.length() );
					if( !supportRIP ) {
						if( RaidCmd.isValidIp( tmpMasks ) == false ) {
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
						}
						inMaskP = tmpMasks;
					} else {
						String[] tmpMask = splitString( tmpMasks, "," );
						if (tmpMask.length == 1) {
							if( RaidCmd.isValidIp( tmpMask[0] ) == false ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							}			
							if (tmpMasks.indexOf(",") != 0) {
								inMaskP = tmpMask[0];
							} else {
								inMaskS = tmpMask[0];
							}
						} else if( tmpMask.length != 2 ) {
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
						} else {
							if( RaidCmd.isValidIp( tmpMask[0] ) == false || RaidCmd.isValidIp( tmpMask[1] ) == false ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							}		
							inMaskP = tmpMask[0];
							inMaskS = tmpMask[1];
						}
					}					
				} else if( arrayParms[i].startsWith(gwTxt) ) {
					String tmpGws = arrayParms[i].substring(gwTxt.length() );
					if (!supportRIP) {
						if( RaidCmd.isValidIp( tmpGws ) == false ) {
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
						}
						inGwP = tmpGws;
					} else {
						String[] tmpGw = splitString( tmpGws, "," );
						if (tmpGw.length == 1) {
							if( RaidCmd.isValidIp( tmpGw[0] ) == false ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							}		
							if (tmpGws.indexOf(",") != 0) {
								inGwP = tmpGw[0];
							} else {
								inGwS = tmpGw[0];
							}
						} else if( tmpGw.length != 2 ) {
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
						} else {
							if( RaidCmd.isValidIp( tmpGw[0] ) == false || RaidCmd.isValidIp( tmpGw[1] ) == false ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							}		
							inGwP = tmpGw[0];
							inGwS = tmpGw[1];
						}
					}
				} else if( arrayParms[i].startsWith(v6ipTxt) ) {
					String tmpv6IPs = arrayParms[i].substring(v6ipTxt.length() );
					if( tmpv6IPs.equalsIgnoreCase("dhcp") || tmpv6IPs.equalsIgnoreCase("auto")  ) {
						inIpv6Type = 1;
					} else if( tmpv6IPs.equalsIgnoreCase("disable") || tmpv6IPs.equalsIgnoreCase("") || tmpv6IPs.equalsIgnoreCase("\"\"") || tmpv6IPs.equalsIgnoreCase("''") ) {
						inIpv6Type = 2;
					} else { 
						if(!supportRIP) {
							if( RaidCmd.isValidIpGeneral( tmpv6IPs ) == false ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							}
							inV6ipP = tmpv6IPs;
						} else {
							String[] tmpv6IP = splitString( tmpv6IPs, "," );
							if (tmpv6IP.length == 1) {
								if( RaidCmd.isValidIpGeneral( tmpv6IP[0] ) == false ) {
									return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
								}		
								if (tmpv6IPs.indexOf(",") != 0) {
									inV6ipP = tmpv6IP[0];
								} else {
									inV6ipS = tmpv6IP[0];
								}
							} else if( tmpv6IP.length != 2 ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							} else {
								if( RaidCmd.isValidIpGeneral( tmpv6IP[0] ) == false || RaidCmd.isValidIpGeneral( tmpv6IP[1] ) == false ) {
									return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
								}		
								inV6ipP = tmpv6IP[0];
								inV6ipS = tmpv6IP[1];
							}
						}
						inIpv6Type = 0;
					}
				} else if( arrayParms[i].startsWith(prefixTxt) ) {
					String tmpPrefixes = arrayParms[i].substring(prefixTxt.length() );
					if (!supportRIP) {
						if( RaidCmd.isValidV6Prefix( tmpPrefixes ) == false ) {
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
						}
						inPrefixP = tmpPrefixes;
					} else {
						String[] tmpPrefix = splitString( tmpPrefixes, "," );
						if (tmpPrefix.length == 1) {
							if( RaidCmd.isValidV6Prefix( tmpPrefix[0] ) == false ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							}		
							if (tmpPrefixes.indexOf(",") != 0) {
								inPrefixP = tmpPrefix[0];
							} else {
								inPrefixS = tmpPrefix[0];
							}
						} else if( tmpPrefix.length != 2 ) {
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
						} else {
							if( RaidCmd.isValidV6Prefix( tmpPrefix[0] ) == false || RaidCmd.isValidV6Prefix( tmpPrefix[1] ) == false ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							}		
							inPrefixP = tmpPrefix[0];
							inPrefixS = tmpPrefix[1];
						}
					}				
				} else if( arrayParms[i].startsWith(routeTxt) ) {
					String tmpRoutes = arrayParms[i].substring(routeTxt.length() );
					if ( !supportRIP ) {
						if( RaidCmd.isValidIpGeneral( tmpRoutes ) == false ) {
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
						}		
						inRouteP = tmpRoutes;
					} else {
						String[] tmpRoute = splitString( tmpRoutes, "," );
						if (tmpRoute.length == 1) {
							if( RaidCmd.isValidIpGeneral( tmpRoute[0] ) == false ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							}
							if (tmpRoutes.indexOf(",") != 0) {
								inRouteP = tmpRoute[0];
							} else {
								inRouteS = tmpRoute[0];
							}
						} else if( tmpRoute.length != 2 ) {
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
						} else {
							if( RaidCmd.isValidIpGeneral( tmpRoute[0] ) == false || RaidCmd.isValidIpGeneral( tmpRoute[1] ) == false ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							}		
							inRouteP = tmpRoute[0];
							inRouteS = tmpRoute[1];
						}
					}				
				} else if( arrayParms[i].startsWith(assignTxt) ) {
					// When assign= is repeated, the last value wins. The slot B assignment needs
					// redundant IP support and is refused on the management port.
					inAssign = arrayParms[i].substring(assignTxt.length() );
					if(	!inAssign.equalsIgnoreCase(assignA) && !inAssign.equalsIgnoreCase(assignB) ) {
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
					}
					if( inAssign.equalsIgnoreCase(assignB) ) {
						if( !supportRIP ) {
							return RaidToolLib.invalidParamter( raidcmd, "command_not_supported", new String[] { arrayParms[i]+""} );
						}
						if( ch.isManagementPort() ) {
							return RaidToolLib.Fail( raidcmd, "command_mgmt_port_channel_not_allowed_to_assign_controller", null );
						}
					}				
				} else if( arrayParms[i].equalsIgnoreCase("-r") ) {
					reset = true;
				} else if( arrayParms[i].equalsIgnoreCase("-y") ) {
					prom = false;
				} else {
					return RaidToolLib.unknownParamter( raidcmd, "command_cmd_known_param", new String[] { arrayParms[i]+""} );
				}
			}
			// check parameters
			if( inIpv4Type == -1 && inIpv6Type == -1 ) {
				return RaidToolLib.noRequiredParamter( raidcmd );
			}
			isIpv4Input = inIpv4Type;
			isIpv6Input = inIpv6Type;
			if( isFileChannel ) {
				String ipP = null;
	    		String maskP = null;
	    		String gateP = null;
	    		String ipS = null;
	    		String maskS = null;
	    		String gateS = null;
	    		String v6IpP = null;
	    		String v6PrefixP = null;
	    		String v6RouteP = null;
	    		String v6IpS = null;
	    		String v6PrefixS = null;
	    		String v6RouteS = null;
	    		String inetCmdP = "";
	    		String inet6CmdP = "";
	    		String inetCmdS = "";
	    		String inet6CmdS = "";
				// static IPv4 needs at least one address
	    		if( isIpv4Input != -1 && isIpv4Input != 1 && inIpP == null && inIpS == null ) {
	    			return RaidToolLib.noRequiredParamter( raidcmd );
	    		}
	    		if( isIpv6Input != -1 ) {
					// For file channels a static IPv6 address needs both prefix and route on the
					// same side, because no current values are merged in on this path.
					if( inV6ipP != null && (inPrefixP == null || inRouteP == null) ) {
		    			return RaidToolLib.noRequiredParamter( raidcmd , "prefix or route", new String[] {""});
		    		}    
					if(supportRIP && inV6ipS != null && (inPrefixS == null || inRouteS == null) ) {
		    			return RaidToolLib.noRequiredParamter( raidcmd , "prefix or route", new String[] {""});
		    		}
	    		}
	    		if( inIpv4Type == 0 ) {
	    			if( inIpP != null ) {
						inetCmdP = "ifconfig inet " +  ((ch.isManagementPort()) ? "mgmt0" :  ("ch" + ch.getPhysicalChannelNumber()) ) + " static ";
		    			ipP = inIpP;
		    			inetCmdP += ipP;
		    		}
		    		if( !inMaskP.equals("0.0.0.0") ) {
		    			maskP = inMaskP;
		    			inetCmdP += " netmask " + maskP;
		    		}
		    		if( !inGwP.equals("0.0.0.0") ) {
		    			gateP = inGwP;
		    			inetCmdP += " gateway " + inGwP;
		    		}
		    		if( supportRIP && inIpS != null ) {
		    			//secondary ipv4
		    			if( ch.isManagementPort() || inIpS == null ) {
		    				return RaidToolLib.invalidConfig( raidcmd, "command_mgmt_port_has_no_redundant_ip", null );
		    			}
						inetCmdS = "ifconfig inet ch" + ch.getPhysicalChannelNumber() + " static ";
		    			ipS = inIpS;
		    			inetCmdS += ipS;
		    			if( !inMaskS.equals("0.0.0.0") ) {
							maskS = inMaskS;
							inetCmdS += " netmask " + maskS;
						}
						if( !inGwS.equals("0.0.0.0") ) {
							gateS = inGwS;
							inetCmdS += " gateway " + inGwS;
						}
		    		}
	    		} else if( inIpv4Type == 1 ){
	    			if( ch.isManagementPort() ) {
	    				inetCmdP = "ifconfig inet mgmt0 dhcp";
	    			} else {
	    				// In DHCP mode a non-management channel sends the same DHCP command to
	    				// both controllers.
	    				inetCmdP = "ifconfig inet ch" + ch.getPhysicalChannelNumber() + " dhcp";
	    				inetCmdS = "ifconfig inet ch" + ch.getPhysicalChannelNumber() + " dhcp";
	    			}
	    		}
	    		// ipv 6
	    		if( inIpv6Type == 0 ) {
		    		if( inV6ipP != null ) {
		    			inet6CmdP = "ifconfig inet6 " + ((ch.isManagementPort()) ? "mgmt0" :  ("ch" + ch.getPhysicalChannelNumber()) ) + " static ";
		    			v6IpP = inV6ipP;
		    			inet6CmdP += v6IpP;
		    		}
		    		if( inPrefixP != null ) {
		    			v6PrefixP = inPrefixP;
		    			inet6CmdP += " prefix " + v6PrefixP;
		    		}
		    		if( inRouteP != null ) {
		    			v6RouteP = inRouteP;
		    			inet6CmdP += " gateway " + v6RouteP;
		    		}
	    			if( supportRIP && inV6ipS != null ) {
		    			//secondary ipv6
		    			if( ch.isManagementPort() || inV6ipS == null ) {
		    				return RaidToolLib.invalidConfig( raidcmd, "command_mgmt_port_has_no_redundant_ip", null );
		    			}
		    			inet6CmdS = "ifconfig inet6 ch" + ch.getPhysicalChannelNumber() + " static ";
		    			v6IpS = inV6ipS;
		    			inet6CmdS += v6IpS;
		    			if( inPrefixS != null ) {
		    				v6PrefixS = inPrefixS;
							inet6CmdS += " prefix " + v6PrefixS;
		    			}
		    			if( inRouteS != null ) {
		    				v6RouteS = inRouteS;
							inet6CmdS += " gateway " + v6RouteS;
						}
		    		}
	    		} else if( inIpv6Type == 1 ){
	    			if( ch.isManagementPort() ) {
	    				inet6CmdP = "ifconfig inet6 mgmt0 dhcp";
	    			} else {
	    				inet6CmdP = "ifconfig inet6 ch" + ch.getPhysicalChannelNumber() + " dhcp";
	    				inet6CmdS = "ifconfig inet6 ch" + ch.getPhysicalChannelNumber() + " dhcp";
	    			}
	    		} 
	    		// Primary commands go to this controller's slot and secondary commands to the
	    		// other one. For example, controller slot 0 sends primary to slotA and secondary
	    		// to slotB.
	    		int cltrSlot = raidcmd.m_device.getControllerSlot();
	    		if( ch.isManagementPort() && prom ) {
	    			// Changing the management port address drops the current session, so
	    			// confirmation is asked unless -y was given.
	    			PromptMessage prompt = new PromptMessage(raidcmd, "The connection will be stopped when the new IP address is applied. \n" +
	    		        	 "Please reconnect the device via the new IP address later. Are you sure to set management port ? (y or n)");
	    	   		if( !prompt.DoAsk("y","n") ) {//exit command
	    	   			return RaidToolLib.userAbort(raidcmd);
	    	   		}
	    		}
				try {
	            	// Commands run in the order IPv4 primary, IPv4 secondary, IPv6 primary, IPv6
	            	// secondary. The first non-zero return code stops the sequence, and later
	            	// commands are not sent.
	            	if( inetCmdP != "" ) {
	            		String oriResp = CommandHandler.executeFSSCommand(raidcmd, 
	                    		inetCmdP, 
	                    		"ifconfiginetSetInterface", 
	                    		(cltrSlot==0)? "slotA" : "slotB", 
								180 ,"Set");
	            		JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, 
	            				oriResp, "ifconfiginetSetInterface");
	            		obj.getJSONArray("data");
	            		JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
						String code = codeObj.getString("Return");
						// The Return field is read as hex after its first two characters. For
						// example, "0x0000" gives 0, which means success.
						int intCode = Integer.parseInt(code.substring(2),16);
						if( intCode != 0 ) {
								return CommandHandler.generalOutputSetting(raidcmd, obj, false);
						}
	            	}
	            	if( inetCmdS != "" ) {
	            		String oriResp = CommandHandler.executeFSSCommand(raidcmd, 
	                    		inetCmdS, 
	                    		"ifconfiginetSetInterface", 
								(cltrSlot==0)? "slotB" : "slotA", 
								180 ,"Set");
	            		JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, 
	            				oriResp, "ifconfiginetSetInterface");
	            		obj.getJSONArray("data");
	            		JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
						String code = codeObj.getString("Return");
						int intCode = Integer.parseInt(code.substring(2),16);
						if( intCode != 0 ) {
								return CommandHandler.generalOutputSetting(raidcmd, obj, false);
						}
	            	}	
	            	if( inet6CmdP != "" ) {
	            		String oriResp = CommandHandler.executeFSSCommand(raidcmd, 
								inet6CmdP, 
								"ifconfiginet6SetInterface", 
								(cltrSlot==0)? "slotA" : "slotB", 
								180 ,"Set");            
	            		JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, 
	            				oriResp, "ifconfiginet6SetInterface");
	            		obj.getJSONArray("data");
						JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
						String code = codeObj.getString("Return");
						int intCode = Integer.parseInt(code.substring(2),16);
						if( intCode != 0 ) {
								return CommandHandler.generalOutputSetting(raidcmd, obj, false);
						}
	            	}
	            	if( inet6CmdS != "" ) {
	            		String oriResp = CommandHandler.executeFSSCommand(raidcmd, 
								inet6CmdS, 
								"ifconfiginet6SetInterface", 
								(cltrSlot==0)? "slotB" : "slotA", 
								180 ,"Set");            
	            		JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, 
	            				oriResp, "ifconfiginet6SetInterface");
	            		obj.getJSONArray("data");
						JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
						String code = codeObj.getString("Return");
						int intCode = Integer.parseInt(code.substring(2),16);
						if( intCode != 0 ) {
								return CommandHandler.generalOutputSetting(raidcmd, obj, false);
						}
	            	}		            	
				} catch (Exception ex) {
					Tool.printErrorMsg("ifconfig setting failed", ex);
					// On the management port an exception is reported as success, since the prompt
					// warns that the connection stops once the new address takes effect.
					if(ch.isManagementPort() ) {
						return RaidToolLib.Successful(raidcmd);
					} else {
						return RaidToolLib.Fail(raidcmd);
					}
				}
	    	} else {
	    		// regular network channel: start from the current settings
				ArrayList<Object> mech=new ArrayList<Object>();
				// Index 0 of the entry array holds the dynamic values and index 1 the static ones.
				// The current type selects which set seeds the merge.
				byte[][] IPv6En= ch.getV6IPEntry(mech);
				byte[] dyIPv6En = IPv6En[0];
				byte[] stIPv6En = IPv6En[1];
				// chType[0] is the current IPv4 type and chType[1] the current IPv6 type, where 0
				// means static.
				int[] chType = ch.getV6ChannelType();
				int ipv4Type = chType[0];
				int ipv6Type = chType[1];
				// Array slots are 0 = IPv4 primary, 1 = IPv6 primary, 2 = IPv4 secondary and 3 =
				// IPv6 secondary. For IPv6, the mask and gate arrays hold prefix and route.
				String[] ips = ch.getIPStringArray(stIPv6En);
				String[] masks = ch.getIPMaskStringArray(stIPv6En);
				String[] gates = ch.getIPGateStringArray(stIPv6En);
				String[] dyips = ch.getIPStringArray(dyIPv6En);
				String[] dymasks = ch.getIPMaskStringArray(dyIPv6En);
				String[] dygates = ch.getIPGateStringArray(dyIPv6En);
	    		String ipP = null;
	    		String maskP = null;
	    		String gateP = null;
	    		String ipS = null;
	    		String maskS = null;
	    		String gateS = null;
	    		String v6IpP = null;
	    		String v6PrefixP = null;
	    		String v6RouteP = null;
	    		String v6IpS = null;
	    		String v6PrefixS = null;
	    		String v6RouteS = null;
	    		if( ipv4Type == 0 ) {
	    			// An empty entry becomes null, so the defaults below can fill it.
	    			ipP = ips[0] == "" ? null : ips[0];
	    			maskP = masks[0] == "" ? null : masks[0];
	    			gateP = gates[0] == "" ? null : gates[0];
	    		} else {
	    			ipP = dyips[0] == "" ? null : dyips[0];
	    			maskP = dymasks[0] == "" ? null : dymasks[0];
	    			gateP = dygates[0] == "" ? null : dygates[0];
	    		}
	    		if( ipv6Type == 0 ) {
	    			v6IpP = ips[1] == "" ? null : ips[1];
	    			v6PrefixP = masks[1] == "" ? null : masks[1];
	    			v6RouteP = gates[1] == "" ? null : gates[1];
	    		} else {
	    			v6IpP = dyips[1] == "" ? null : dyips[1];
	    			v6PrefixP = dymasks[1] == "" ? null : dymasks[1];
	    			v6RouteP = dygates[1] == "" ? null : dygates[1];
	    		}
	    		// Secondary values are read only with redundant IP support, because slots 2 and 3
	    		// are used only then.
	    		if (supportRIP) {
		    		if( ipv4Type == 0 ) {
		    			ipS = ips[2] == "" ? null : ips[2];
		    			maskS = masks[2] == "" ? null : masks[2];
		    			gateS = gates[2] == "" ? null : gates[2];
		    		} else {
		    			ipS = dyips[2] == "" ? null : dyips[2];
		    			maskS = dymasks[2] == "" ? null : dymasks[2];
		    			gateS = dygates[2] == "" ? null : dygates[2];
		    		}
		    		if( ipv6Type == 0 ) {
		    			v6IpS = ips[3] == "" ? null : ips[3];
		    			v6PrefixS = masks[3] == "" ? null : masks[3];
		    			v6RouteS = gates[3] == "" ? null : gates[3];
		    		} else {
		    			v6IpS = dyips[3] == "" ? null : dyips[3];
		    			v6PrefixS = dymasks[3] == "" ? null : dymasks[3];
		    			v6RouteS = dygates[3] == "" ? null : dygates[3];
		    		}
	    		}
	    		// apply IPv4 input
	    		if( inIpv4Type == 0 ) {
	    			if (inIpP != null) {
	    				ipP = inIpP;
	    			}			    			
					if (inMaskP != null) {
						maskP = inMaskP;
					}			    			
					if (inGwP != null) {
						gateP = inGwP;
					}
					if (supportRIP) {
						if (inIpS != null) {
							ipS = inIpS;
						}			    			
						if (inMaskS != null) {
							maskS = inMaskS;
						}			    			
						if (inGwS != null) {
							gateS = inGwS;
						}
					}
	    		}
	    		// apply IPv6 input
	    		if( inIpv6Type == 0 ) {
	    			if (inV6ipP != null) {
	    				v6IpP = inV6ipP;
	    			}			    			
					if (inPrefixP != null) {
						v6PrefixP = inPrefixP;
					}			    			
					if (inRouteP != null) {
						v6RouteP = inRouteP;
					}
					if (supportRIP) {
						if (inV6ipS != null) {
							v6IpS = inV6ipS;
						}			    			
						if (inPrefixS != null) {
							v6PrefixS = inPrefixS;
						}			    			
						if (inRouteS != null) {
							v6RouteS = inRouteS;
						}
					}		    		
	    		}
				// An address family not given on the command line keeps the channel's current
				// type.
				if( inIpv4Type == -1 ) {
					inIpv4Type = ipv4Type;
				} 
				if( inIpv6Type == -1 ) {
					inIpv6Type = ipv6Type;
				} 
				if( tg != null && inIpv4Type > 0) {
					String id = device.getAvailableTrunkGroupId();
					if( id != null) {
						inIpv4Type = 0;
						ipP = id;
						maskP = emptyV4;
						gateP = emptyV4;
						if( supportRIP ) {
							ipS = id;
							maskS = emptyV4;
							gateS = emptyV4;
						}
					}
				}
				// check input
				if( ch.isManagementPort() ) {
					if( ipS != null || (inIpv4Type == 0 ? ((maskS != null && !maskS.equals(emptyV4)) || (gateS != null && !gateS.equals(emptyV4))) : (maskS != null || gateS != null)) || v6IpS != null || v6PrefixS != null || v6RouteS != null ) {
						return RaidToolLib.invalidConfig( raidcmd, "command_mgmt_port_has_no_redundant_ip", null );
					}
				}
				// set default value
				if( ipP != null ) {
					if( maskP == null ) {
						maskP = defaultMask;
					}
					if( gateP == null ) {
						gateP = emptyV4;
					}
				}
				if( ipS != null ) {
					if( maskS == null ) {
						maskS = defaultMask;
					}
					if( gateS == null ) {
						gateS = emptyV4;
					}
				}
				// An IPv6 address without a prefix gets 64, but the route has no default and must
				// be present.
				if( v6IpP != null ) {
					if( v6PrefixP == null ) {
						v6PrefixP = defaultPrefix;
					}
					if( v6RouteP == null ) {
						return RaidToolLib.invalidConfig( raidcmd, "command_input_a_ipv6_route_address", null );
					}
				}	
				if( v6IpS != null ) {
					if( v6PrefixS == null ) {
						v6PrefixS = defaultPrefix;
					}
					if( v6RouteS == null ) {
						return RaidToolLib.invalidConfig( raidcmd, "command_input_a_ipv6_route_address", null );
					}
				}
				// check supportRIP status
				if( supportRIP ) {
					if( !ch.isManagementPort() ) {
						// With redundant IP, a static IPv4 change on a data channel must end with
						// addresses for both controllers. This includes addresses kept from the
						// current settings.
						if( ( isIpv4Input != -1 && isIpv4Input != 1 ) && ( ipP == null || ipS == null ) ) {
							return RaidToolLib.invalidConfig( raidcmd, "command_input_ipv4_address_for_both_primary_and_secondary_controllers", null );
						}
						// The same rule applies to static IPv6, with address, prefix and route all
						// required on both sides.
						if( ( isIpv6Input != -1 && isIpv6Input != 1 && isIpv6Input != 2 ) && ( v6IpP == null || v6IpS == null || v6PrefixP == null || v6PrefixS == null || v6RouteP == null || v6RouteS == null ) ) {
							return RaidToolLib.invalidConfig( raidcmd, "command_input_ipv6_address_for_both_primary_and_secondary_controllers", null );
						}
					}
				}
				// On host channels, remote media extents are checked so the result can warn that
				// remote assignments must be redone. A load failure is ignored, and the warning is
				// then skipped.
				if( ch.isHost() && !ch.isManagementPort() ) {
					if( !raidcmd.getCLIMode().isInit() ) {
						try {
							device.initAllExtendedHostInfo();
							device.initRemoteMediaExtents();
						} catch (Exception e) {}
					} 
					ArrayList remoteParts = device.dataManager.getEIObjects(41);
					if(remoteParts.size() > 0 ){
						RemoteMediaExtent mediaID=(RemoteMediaExtent)remoteParts.get(0);
						if(mediaID.isBAT()){/*from remote sub_system repl pair*/
							remoteMsg = "remote assignment was found in specific replication pair of subsystem, please re-assgin related partitions from remote subsystems!";
						}else{/*from Remote subSystem*/
							remoteMsg = "LD from another subsystem was found, please re-assgin related LD from remote subsystems!";
						}
					}
				}
				// A short IO timeout is used while the channel is written. The finally block
				// always restores the saved type, even on early returns inside the try.
				device.getAgent().setIOTimeout(4);
				// needReset is OR-ed, so any single channel that needs a reset marks the whole
				// command.
				needReset |= device.setNetworkChannel(ipP, maskP, gateP, v6IpP, v6PrefixP, v6RouteP, ipS, maskS, gateS, v6IpS, v6PrefixS, v6RouteS, chlID, inIpv4Type, inIpv6Type);
				if( tg != null ) {
          			for( Channel c : tg ) {
          				// Trunk group members get the same settings as the lead channel. The lead
          				// was already written above.
          				if( c.getPhysicalChannelNumber() != chlID ) {
          					needReset |= device.setNetworkChannel(ipP, maskP, gateP, v6IpP, v6PrefixP, v6RouteP, ipS, maskS, gateS, v6IpS, v6PrefixS, v6RouteS, c.getPhysicalChannelNumber(), inIpv4Type, inIpv6Type);
          				}
          			}
      			}
	    	}
		} catch (Exception e) {
			return RaidToolLib.Fail( raidcmd );
		}finally{
        	if( device.getAgent() != null ) 
        		device.getAgent().setIOTimeout(oriTimeoutType);
		}
		String status = "";
      	if( needReset ) {
      		status = "command_downlaod_take_effect_after_reset";
      	}
      	// A declined reset prompt only cancels the reset. The settings stay applied and the
      	// command still succeeds.
      	if( reset && prom ) {
      		PromptMessage prompt = new PromptMessage(raidcmd,"Are you sure to reset controller ? (y or n)");
    	    if(!prompt.DoAsk("y","n")) {//exit command
    	    	reset = false;
    	    }
      	}
      	if( reset ) {
      		status = "command_reset_re_connect_after_ready";
      		ResetThread m_resetThread = new ResetThread(raidcmd);
      		m_resetThread.Tstart();
      		try {
      			// The handler polls every 500 ms until the reset thread signals it can return. An
      			// interruption ends the wait silently.
      			while( !m_resetThread.canBeReturn ) {
      				Thread.currentThread().sleep(500);
      			}
      		} catch (Exception e) {}
      	}
      	// In initialised mode the cached channel data is refreshed so later commands see the new
      	// settings. A refresh failure does not change the result.
      	if( raidcmd.getCLIMode().isInit() && ch != null ) {
      		try {
	      		device.refreshEIObjectData( ch );
	      	} catch (Exception e) { }	
      	}
      	// The remote-assignment warning is passed as the message argument, and it is empty when
      	// none applies.
      	return RaidToolLib.Successful( raidcmd, status, new String[] {remoteMsg+""} );
	}
	

	/**
	 * Expects exactly two arguments, the second being "save" or "restore"; any other word still
	 * reports success without touching the controller.
	 */
	private int setControllerNvram(RaidCmd raidcmd, String[] arrayParms) {
		Device device = raidcmd.m_device;
		int nRetCode = 0;

		if (arrayParms.length < 2) {
			stdOP.setValues("", 1, 3,
					"command_use_help_or_man_for_more_information", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 3;
		} else if (arrayParms.length > 2) {
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 5;
		}

		else {

			// element type 12: logical drives
			ArrayList aLDs = device.dataManager
					.getEIObjects(12);
			// Saving or restoring needs at least one logical drive, so an empty list returns 11
			// before any controller call.
			if (aLDs.size() <= 0) {
				stdOP.setValues("", 1, 11, "command_download_no_ld", null,
						null, null);
				raidcmd.println(stdOP.getOutput());
				nRetCode = 11;
			}

			else {
				try {

					if (arrayParms[1].equalsIgnoreCase("save"))
						device.miscSaveRestoreCfgData(17, false, 0);
					else if (arrayParms[1].equalsIgnoreCase("restore"))
						device.miscSaveRestoreCfgData(18, false, 0);

					stdOP.setValues("", 1, 0, "", null, null, null);
					raidcmd.println(stdOP.getOutput());
					nRetCode = 0;
				} catch (Exception ex) {
					stdOP.setValues("", 1, 1,
							"command_set_fail_to_perform_operation_of_nvram",
							null, null, null);
					raidcmd.println(stdOP.getOutput());
					nRetCode = 1;
				}
			}

		}

		return nRetCode;
	}

	/**
	 * Expects exactly three arguments: the task id in position 1 and the action flag in position
	 * 2; only "-a" (abort) is accepted.
	 */
	private int setControllerTask(RaidCmd raidcmd, String[] arrayParms) {
		int nRetCode = 0;

		if (arrayParms.length <= 2) {
			stdOP.setValues("", 1, 3,
					"command_use_help_or_man_for_more_information", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 3;
		}

		else if (arrayParms.length > 3) {
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 5;
		}

		else {
			if (arrayParms[2].equalsIgnoreCase("-a"))
				return (setControllerTaskAbort(raidcmd, arrayParms));
			else {
				stdOP.setValues("", 1, 5, "command_result_invalid_param",
						new String[] { "" + arrayParms[2] }, null, null);
				raidcmd.println(stdOP.getOutput());
				nRetCode = 5;
			}
		}

		return nRetCode;
	}

	private int setControllerTaskAbortRebuild(RaidCmd raidcmd, int ldid) {
		Device device = raidcmd.m_device;
		LogicalDrive ld = device.getLogicalDriveObject(ldid);
		int nRetCode = 0;
		int status = ld.getStatus();
		long state = ld.getState();

		// Rebuild counts as running when the status is 1, when the status is 3 with state bit 0
		// set, or, on devices flagged support347FW, when the status is 0 and state bits 4-5 equal
		// 01.
		if ((status == 1 || ((status == 3)
				&& ((state & 0x01) == 0x01)) || ((device.support347FW)
				&& ((status == 0) && (((state >> 4) & 0x03) == 0x01))))) {
			// Errors from the abort request are swallowed, so the success message prints even if
			// the controller refused.
			try {
				ld.setLogicalDriveRebuildAbort();
			} catch (AgentException ex) {
			} catch (EIException ex) {
			}
			stdOP.setValues("", 1, 0, "command_set_abort_rebuild_ld", null,
					null, null);
			raidcmd.println(stdOP.getOutput());
		} else {
			stdOP.setValues("", 1, 15, "command_set_rebuild_not_in_progress",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 15;

		}

		return nRetCode;
	}

	private int setControllerTaskAbortParity(RaidCmd raidcmd, int ldid) {
		Device device = raidcmd.m_device;
		LogicalDrive ld = device.getLogicalDriveObject(ldid);
		int nRetCode = 0;
		int status = ld.getStatus();
		long state = ld.getState();

		// Parity checking counts as running only when the status is 0 and state bit 0 is set.
		if (((status == 0) && ((state & 0x01) == 0x01))) {
			try {
				ld.abortRegenerateParity();
			} catch (AgentException ex) {
			} catch (EIException ex) {
			}
			stdOP.setValues("", 1, 0, "command_set_abort_parity_checking",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
		} else {
			stdOP.setValues("", 1, 15,
					"command_set_check_parity_not_in_progress", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 15;

		}

		return nRetCode;
	}

	private int setControllerTaskAbortOffExpand(RaidCmd raidcmd, int ldid) {
		int nRetCode = 0;
		Device device = raidcmd.m_device;
		LogicalDrive ld = device.getLogicalDriveObject(ldid);
		int status = ld.getStatus();
		long state = ld.getState();

		// && binds tighter than ||, so state bit 1 alone selects the abort branch, whatever the
		// status or support347FW; otherwise the status must be 0, support347FW set and state bits
		// 2-3 equal 01.
		if ((status == 0)
				&& (device.support347FW)
				&& (((state >> 2) & 0x03) == 0x01) || ((state & 0x02) == 0x02)) {
			try {
				ld.setLogicalDriveExpandAbort();
			} catch (AgentException ex) {
			} catch (EIException ex) {
			}
			stdOP.setValues("", 1, 0, "command_set_abort_offLine_expand",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
		} else {
			stdOP.setValues("", 1, 15, "command_set_expand_not_in_progress",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 15;

		}

		return nRetCode;
	}

	private int setControllerTaskAbortClone(RaidCmd raidcmd, int logChNo,
			int scsiId) {
		Device device = raidcmd.m_device;
		Disk disk = device.getDiskObject(logChNo, scsiId);
		int nRetCode = 0;
		int drvStatus = disk.getDriveStatus();

		// Clone and copy both abort through the same copy-and-replace call; only the drive status
		// they require differs (17 here, 19 for copy).
		if (drvStatus == 17) {
			try {
				disk.setCopyAndReplaceAbort(logChNo, scsiId,
						disk.getScsiLun());
			} catch (AgentException ex) {
			} catch (EIException ex) {
			}
			stdOP.setValues("", 1, 0, "command_set_abort_clone", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
		} else {
			stdOP.setValues("", 1, 15, "command_set_clone_not_in_progress",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 15;

		}

		return nRetCode;
	}

	private int setControllerTaskAbortCopy(RaidCmd raidcmd, int logChNo,
			int scsiId) {
		Device device = raidcmd.m_device;
		Disk disk = device.getDiskObject(logChNo, scsiId);
		int nRetCode = 0;
		int drvStatus = disk.getDriveStatus();

		if (drvStatus == 19) {
			try {
				disk.setCopyAndReplaceAbort(logChNo, scsiId,
						disk.getScsiLun());
			} catch (AgentException ex) {
			} catch (EIException ex) {
			}
			stdOP.setValues("", 1, 0, "command_set_abort_copy", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
		} else {
			stdOP.setValues("", 1, 15,
					"command_set_copy_replace_not_in_progress", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 15;

		}

		return nRetCode;
	}

	private int setControllerTaskAbortReadWriteFormat(RaidCmd raidcmd,
			int logChNo, int scsiId) {
		Device device = raidcmd.m_device;
		Disk disk = device.getDiskObject(logChNo, scsiId);
		int nRetCode = 0;
		int drvStatus = disk.getDriveStatus();

		// This abort is sent as another lowLevelFormatDrive call with fixed arguments 9 and 16,
		// and only while the drive status is 25.
		if (drvStatus == 25) {
			try {
				device.lowLevelFormatDrive(logChNo, scsiId, disk.getScsiLun(),
						9,
						16);
			} catch (AgentException ex) {
			} catch (EIException ex) {
			}
			stdOP.setValues("", 1, 0, "command_set_abort_rw_test", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
		} else {
			stdOP.setValues("", 1, 15, "command_set_rw_format_not_in_progress",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 15;

		}

		return nRetCode;
	}

	private int setControllerTaskAbortMediaScan(RaidCmd raidcmd, int logChNo,
			int scsiId) {
		Device device = raidcmd.m_device;
		Disk disk = device.getDiskObject(logChNo, scsiId);
		int nRetCode = 0;
		int drvState = disk.getDriveState();

		// Media scan is tested against bit 0 of the drive state, not the drive status used by the
		// other disk tasks.
		if ((drvState & 0x01) == 0x01) {
			try {
				disk.setMediaScanAbort();
			} catch (AgentException ex) {
			} catch (EIException ex) {
			}
			stdOP.setValues("", 1, 0, "command_set_abort_media_scan", null,
					null, null);
			raidcmd.println(stdOP.getOutput());
		} else {
			stdOP.setValues("", 1, 15, "command_set_media_scan_not_in_progress",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 15;

		}

		return nRetCode;
	}

	/**
	 * A task id shorter than two characters, or one whose first two characters are not hex,
	 * returns 11 before any lookup.
	 */
	private int setControllerTaskAbort(RaidCmd raidcmd, String[] arrayParms) {
		String taskId = arrayParms[1];
		int nRetCode = 0, taskCode = -1;

		// task id: two hex digits of task code, followed by either the
		// logical drive id or two hex digits each of channel and disk id
		try {
			// For example, "0305" gives task code 3 and logical drive id 5, and a disk-task id
			// "0A0102" gives channel 1 and disk id 2.
			taskCode = Integer.parseInt(taskId.substring(0, 2), 16);
		} catch (Exception ex) {
			stdOP.setValues("", 1, 11, "command_set_abort_no_such_task",
					new String[] { "" + taskId }, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}

		// The task-code ranges are tested by their order in RaidToolLib, so logical drive tasks
		// must keep their codes between TASK_OFF_INIT and TASK_ADD_MIGRATE_PAUSE.
		if ((taskCode >= RaidToolLib.TASK_OFF_INIT)
				&& (taskCode <= RaidToolLib.TASK_ADD_MIGRATE_PAUSE)) {
			// A missing or non-hex drive id after the code is not caught here, so
			// NumberFormatException reaches the caller.
			int ldid = Integer.parseInt(taskId.substring(2), 16);
			if (raidcmd.m_device.getLogicalDriveObject(ldid) == null) {
				stdOP.setValues("", 1, 11, "command_set_abort_no_such_task",
						new String[] { "" + taskId }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			}

			// Initialization, online expansion, add-drive and migration tasks cannot be aborted;
			// each returns 20 with a message naming the task.
			if (taskCode == RaidToolLib.TASK_OFF_INIT) {
				stdOP.setValues("", 1, 20, "command_set_abort_init_on_ld",
						null, null, null);
				raidcmd.println(stdOP.getOutput());
				nRetCode = 20;
			} else if (taskCode == RaidToolLib.TASK_ON_INIT) {
				stdOP.setValues("", 1, 20, "command_set_abort_init_on_ld",
						null, null, null);
				raidcmd.println(stdOP.getOutput());
				nRetCode = 20;
			} else if (taskCode == RaidToolLib.TASK_REBUILD) {
				nRetCode = setControllerTaskAbortRebuild(raidcmd, ldid);
			} else if (taskCode == RaidToolLib.TASK_PARITY) {
				nRetCode = setControllerTaskAbortParity(raidcmd, ldid);
			} else if (taskCode == RaidToolLib.TASK_OFF_EXPAND) {
				nRetCode = setControllerTaskAbortOffExpand(raidcmd, ldid);
			} else if (taskCode == RaidToolLib.TASK_ON_EXPAND) {
				stdOP.setValues("", 1, 20,
						"command_set_can_not_abort_on_ld", null, null, null);
				raidcmd.println(stdOP.getOutput());
				nRetCode = 20;
			} else if (taskCode == RaidToolLib.TASK_ADDDRIVE) {
				stdOP.setValues("", 1, 20, "command_set_abort_add_on_ld", null,
						null, null);
				raidcmd.println(stdOP.getOutput());
				nRetCode = 20;
			} else if (taskCode == RaidToolLib.TASK_MIGRATE) {
				stdOP.setValues("", 1, 20, "command_set_abort_add_on_ld", null,
						null, null);
				raidcmd.println(stdOP.getOutput());
				nRetCode = 20;
			} else if (taskCode == RaidToolLib.TASK_ADD_MIGRATE_PAUSE) {
				stdOP.setValues("", 1, 20,
						"command_set_abort_migrate_on_ld", null, null, null);
				raidcmd.println(stdOP.getOutput());
				nRetCode = 20;
			}
		} else if ((taskCode >= RaidToolLib.TASK_CLONE)
				&& (taskCode <= RaidToolLib.TASK_READ_WRITE_FORMAT)) {
			// Disk tasks need at least six characters; a shorter id throws
			// StringIndexOutOfBoundsException, and longer ids ignore everything after the sixth
			// character.
			int chno = Integer.parseInt(taskId.substring(2, 4), 16);
			int id = Integer.parseInt(taskId.substring(4, 6), 16);

			if (raidcmd.m_device.getDiskObject(chno, id) == null) {
				stdOP.setValues("", 1, 11, "command_set_abort_no_such_task",
						new String[] { "" + taskId }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			}

			// A code that falls inside the disk range but matches none of these four returns 0
			// without printing anything.
			if (taskCode == RaidToolLib.TASK_CLONE) {
				return setControllerTaskAbortClone(raidcmd, chno, id);
			} else if (taskCode == RaidToolLib.TASK_COPY) {
				return setControllerTaskAbortCopy(raidcmd, chno, id);
			} else if (taskCode == RaidToolLib.TASK_READ_WRITE_FORMAT) {
				return setControllerTaskAbortReadWriteFormat(raidcmd, chno, id);
			} else if (taskCode == RaidToolLib.TASK_MEDIA_SCAN) {
				return setControllerTaskAbortMediaScan(raidcmd, chno, id);
			}

		} else {
			stdOP.setValues("", 1, 5, "command_result_invalid_param",
					new String[] { "" + arrayParms[1] }, null, null);
			raidcmd.println(stdOP.getOutput());
			nRetCode = 5;
		}
		return nRetCode;
	}

	/**
     * set disk clone for controller.
     * 
     * @param raidcmd              CLI API
     * @param arrayParms        command arguments
     * @return                 command exit code
     */
    private int setControllerDiskClone(RaidCmd raidcmd, String[] arrayParms)
	{
    	// With three arguments the third is -l (list) or a disk index; with four it is a disk
    	// index followed by -s (replace) or -a (abort). A plain index with no option starts a new
    	// clone.
    	boolean bList = false ;
    	boolean bAbort = false ;
    	boolean bType = true;
    	boolean bReplace = false;
    	boolean bId = false;
    	int diskId = -1 ; 
    	int retCode = 0 ;
		
		
    	// Fewer than three arguments is reported as a missing parameter, more than four names the
    	// first extra argument as invalid.
    	if (arrayParms.length < 3) 
		{
			return RaidToolLib.noRequiredParamter(raidcmd) ;
		}
    	
    	if (arrayParms.length > 4) 
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[] {arrayParms[4] +""}) ;
		}
		
		if (arrayParms.length == 3) 
		{
			if (arrayParms[2].equalsIgnoreCase("-l"))
			{
				bList = true ;
			}
			else
			{
				try 
				{
					diskId = Integer.parseInt(arrayParms[2]) ; 
					bId = true ;
				} 
				catch(NumberFormatException nfe) 
				{
					// A bare -s or -a without a disk index is reported as a missing parameter
					// rather than an invalid one.
					if (arrayParms[2].equalsIgnoreCase("-s") || arrayParms[2].equalsIgnoreCase("-a"))
						return RaidToolLib.noRequiredParamter(raidcmd) ;
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
							new String[] {arrayParms[2] +""}) ;
				}	
			} 
		} 
		else 
		{
			
			try 
			{
				diskId = Integer.parseInt(arrayParms[2]) ; 
				bId = true ;
			} 
			catch(NumberFormatException nfe) 
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
							new String[] {arrayParms[2] +""}) ;
			}	
			
			if (arrayParms[3].equalsIgnoreCase("-s"))
			{
				bReplace = true;
			} 
			else if (arrayParms[3].equalsIgnoreCase("-a"))
			{
				bAbort = true ;
			}				
			else
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
							new String[] {arrayParms[3] +""}) ;
			}	
			
		} 
		
    	Device device = raidcmd.m_device ;
    	try {
			// Loads drives, volumes and disks so the disk list read below is current; a failure
			// here is only printed and the command goes on with whatever data is already loaded.
			device.initAllLogicalDrives();
			device.initAllLogicalVolumes();
			device.initAllDisks();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	ArrayList disks = device.dataManager.getEIObjects(11);
    	Disk drv = null;
    	boolean supportSparePool = ((RaidCmd)raidcmd).m_device.isEISupport("support_Enclosure_Spare", "");
    	boolean hasSpare = false, hasClonedDrv = false, hasCloningDrv = false, hasSEDSpare = false;
    	
    	for (int i=0;i<disks.size();i++){
    		drv = (Disk)disks.get(i);
    		// Statuses 18 and 17 are checked first, so a disk in a clone state never counts as a
    		// spare in this scan.
    		if (drv.getDriveStatus() == 18) {
                hasClonedDrv = true;
            } else if (drv.getDriveStatus() == 17) {
                hasCloningDrv = true;
            } else if (!supportSparePool && drv.getDriveStatus() == 3 && drv.getLogicalDriveID() != 0) {
                hasSpare = true;
            } else if (!supportSparePool && drv.getDriveStatus() == 9 && drv.getLogicalDriveID() == 0) {
                hasSpare = true;
            } else if (supportSparePool && drv.getDriveStatus() == 9 && drv.getLogicalDriveID() == 1) {
                hasSpare = true;
            } else if (supportSparePool && drv.getDriveStatus() == 3 && drv.getLogicalDriveID() != 0) {
                hasSpare = true;
            } else if (supportSparePool && drv.getDriveStatus() == 9 && drv.getLogicalDriveID() == 0) {
                hasSpare = true;
            }

            //CLI needs to check if spare drive support SED before clone.
            if (hasSpare && drv.isEncryptionSupported()) {
            	hasSEDSpare = true;
            }
			
    	}
    	
    	ArrayList aDisks = null ;
		// The same list type, 11, is read again; the index given by the user is a position in this
		// list.
		aDisks = device.dataManager.getEIObjects(11);
				
		// diskId stays -1 when -l was given, so the negative test only applies with bId set; any
		// id at or past the disk count is rejected for every form, and 11 is the exit code.
		if ((bId && diskId < 0) || diskId >= aDisks.size() ) 
		{
			stdOP.setValues("", 1, (byte)11, 
					"command_create_disk_not_found_specified", new String[] { "" + diskId }, null, null) ;
			raidcmd.println(stdOP.getOutput());
			return 11;
		}		
		
    	try
		{
	    	Disk sDisk = null ;
	    	Disk cDisk = null ;
	        if (bId)
	        {
	        	sDisk = (Disk) aDisks.get( diskId);
	        	for (int i=0 ; i < aDisks.size() ;i++)
	        	{
	        		cDisk = (Disk) aDisks.get(i);
					// Status 17 (cloning) and 18 (cloned) mark a clone target; a match here means
					// the target's recorded source channel, SCSI ID and LUN equal those of the
					// selected disk. On exit cDisk is that target, or null when no disk matched.
					if (cDisk.getDriveStatus() >= 17 && 
						cDisk.getDriveStatus() <= 18 &&
						cDisk.getLdChannelNumOfCloned() == sDisk.getLogicalChannelNumber() && 
						cDisk.getScsiIDOfCloned() == sDisk.getScsiID() &&
						cDisk.getScsiLunOfCloned() == sDisk.getScsiLun())
					{
						break;
					}
	        		cDisk = null ; 
	        	}
	        } 
	        if(bList)
			{
				if(raidcmd.getCLIMode().isInit())
				{
					try
					{
						
						device.initAllDisks();
						device.initAllLogicalDrives();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				
				int cnt = 0 ;
				for (int i=0; i < aDisks.size() ; i ++) 
				{
					Disk disk = (Disk) aDisks.get(i) ;
					if (disk.getDriveStatus() ==  18 ||
						disk.getDriveStatus() ==  17) 
					{
						cnt++ ;
					}
				}
				
				if (cnt == 0 ) 
				{
                    // With no clone task but a spare present, the command still succeeds and
                    // reports a count of zero.
                    if (hasSpare)
                    {
                    	stdOP.setValues("", 1, ( byte ) 0,"command_set_disk_clone_task_found", 
			    				new String[] {"" + cnt} ,null ,null); 
						raidcmd.println(stdOP.getOutput());
						return 0 ;
                    }
                    stdOP.setValues("", 1, (byte)11, 
							"command_set_no_clone", null, null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				} 
			    
				ArrayList itemList = new ArrayList();
			    itemList.add(new String("Source")) ;
			    itemList.add(new String("Target")) ;
			    itemList.add(new String("LD")) ;
			    itemList.add(new String("Progress")) ;
			    
				// The array is sized from the first count; rows are filled after refreshData, so a
				// disk whose status changes between the two passes can leave a row empty or push
				// idx past the end.
				ArrayList[] valueList = new ArrayList[cnt] ;
				int idx = 0 ;
				for (int i=0; i < aDisks.size() ; i ++) 
				{
					Disk disk = (Disk) aDisks.get(i) ;
					//refresh drive status
					disk.refreshData();
					
					if (disk.getDriveStatus() ==  18 ||
						disk.getDriveStatus() ==  17) {			
				        //get the source disk index
						for (int j =0 ;j < aDisks.size() ; j++) 
						{
							Disk tempDisk = (Disk) aDisks.get(j) ;
							// The source disk is found by matching channel, SCSI ID and LUN; the
							// source index j and target index i become the Source and Target
							// columns.
							if (disk.getLdChannelNumOfCloned() == tempDisk.getLogicalChannelNumber() &&
								disk.getScsiIDOfCloned() == tempDisk.getScsiID() &&
								disk.getScsiLunOfCloned() == tempDisk.getScsiLun())
							{
								//cloned
								if (disk.getDriveStatus() ==  18)
								{
									valueList[idx] = new ArrayList() ;
									valueList[idx].add(new String(String.valueOf(j))) ;
									valueList[idx].add(new String(String.valueOf(i))) ;
									valueList[idx].add(new String(tempDisk.getLogicalDriveIdString().toUpperCase())) ;
									valueList[idx++].add(new String("Cloned")) ;
								}
								//cloning
								else if (disk.getDriveStatus() ==  17)
								{
									String strStatusProgress = disk.getDriveStatusStringAndProgress() ;
									valueList[idx] = new ArrayList() ;
									valueList[idx].add(new String(String.valueOf(j))) ;
									valueList[idx].add(new String(String.valueOf(i))) ;
									valueList[idx].add(new String(tempDisk.getLogicalDriveIdString().toUpperCase())) ;
									valueList[idx++].add(
											new String(strStatusProgress.substring(strStatusProgress.indexOf(" "), strStatusProgress.length()))) ;
								}
							
							}
						}
					}
				}
				stdOP.setValues("", 2, ( byte ) 0,"command_set_disk_clone_task_found", 
						new String[] {"" + cnt} ,itemList ,valueList);
				raidcmd.println(stdOP.getOutput());
				return 0 ;
			}
			if(bAbort)
			{
				// Abort is only valid when the selected disk itself is in state 17 or 18;
				// otherwise exit code 15 is returned.
				if(sDisk.getDriveStatus() != 17 && 
						sDisk.getDriveStatus() != 18)
				{
					int slot = sDisk.getSlotNumberNoCumu();
					// The slot is shown with a "jbarN:" prefix only when the disk belongs to an
					// enclosure, that is when the lookup does not return -1.
					String jbar = device.getJBODIdByDisk(sDisk) == -1? "" : ("jbar" + device.getJBODIdByDisk(sDisk) + ":");
					stdOP.setValues("", 1, (byte)15
							, "command_set_clone_abort_not_cloning", new String[]{jbar + slot}, null, null) ;
					raidcmd.println(stdOP.getOutput());					
					return 15;
				}
				sDisk.deleteClone(); 
				
				if(raidcmd.getCLIMode().isInit())
				{
					try
					{
						sDisk.refreshData();
					} 
					catch (Exception e) {}
				}
				
				// Polls once a second for up to 20 seconds until the disk leaves the clone states;
				// the command returns success even if the wait runs out.
				int waitCount = 20 ;
				while((sDisk.getDriveStatus() == 17 || 
						sDisk.getDriveStatus() == 18)
						&& waitCount > 0)
				{
					Tool.printDebugMsg("Abort finished but still get clone status:"+waitCount);
					try
					{
						Thread.sleep(1000);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					sDisk.refreshData();
					waitCount --;
				}
				
				stdOP.setValues("", 1, ( byte ) 0,"", null ,null ,null); 
				raidcmd.println(stdOP.getOutput());
				return 0 ;
			}
			if(bReplace)
			{
				// A finished clone (18) can be swapped in at once; a running one (17) must finish
				// first and is rejected with code 16.
				if(sDisk.getDriveStatus() == 18)
				{
					sDisk.setReplaceClone(); 
					stdOP.setValues("", 1, ( byte ) 0,"", null ,null ,null); 
					raidcmd.println(stdOP.getOutput());

					return 0 ;
				}
                else if (sDisk.getDriveStatus() == 17)
				{
					int slot = sDisk.getSlotNumberNoCumu();
					String jbar = device.getJBODIdByDisk(sDisk) == -1? "" : ("jbar" + device.getJBODIdByDisk(sDisk) + ":");
					stdOP.setValues("", 1, (byte)16, 
							"command_output_op_in_progress_and_set_clone_in_cloning", new String[]{jbar + slot}, null, null) ;
					raidcmd.println(stdOP.getOutput());	
					return 16;
				}
				else
				{
                    // A selected disk that is already the source of another clone is rejected; the
                    // slot printed is the source's, while the enclosure prefix comes from the
                    // target.
                    if(cDisk != null)
					{
						int slot = sDisk.getSlotNumberNoCumu();
						String jbar = device.getJBODIdByDisk(cDisk) == -1? "" : ("jbar" + device.getJBODIdByDisk(cDisk) + ":");
						if(cDisk.getDriveStatus() == 17)
						{
							stdOP.setValues("", 1, (byte)16, 
									"command_set_clone_in_cloning", new String[]{jbar + slot}, null, null) ;
							raidcmd.println(stdOP.getOutput());	
							return 16;						
						}
						else
						{
							stdOP.setValues("", 1, (byte)16, 
									"command_set_clone_in_cloned", new String[]{jbar + slot}, null, null) ;
							raidcmd.println(stdOP.getOutput());	
							return 16;						
						}
					}  

					//check for spare
					if(hasSpare == false)
					{
						stdOP.setValues("", 1, (byte)11
								, "command_set_no_spare_for_clone", null, null, null);
						raidcmd.println(stdOP.getOutput());	
						return 11;
					}
                    						
					
					// Only a member of a logical drive in good state (1) at RAID level 2 or higher
					// can be cloned.
					if(sDisk.getLogicalDriveID() == 0)
					{
						int slot = sDisk.getSlotNumberNoCumu();
						String jbar = device.getJBODIdByDisk(sDisk) == -1? "" : ("jbar" + device.getJBODIdByDisk(sDisk) + ":");
						stdOP.setValues("", 1, (byte)15
								, "command_set_source_not_ld_member", new String[]{jbar + slot}, null, null) ;
						raidcmd.println(stdOP.getOutput());					
						return 15;
					}
					if(sDisk.getDriveStatus() != 1)
					{
						stdOP.setValues("", 1, (byte)15,
								"command_disk_status", new String[]{""+ sDisk.getDriveStatusString()}, null, null);
						raidcmd.println(stdOP.getOutput());	
						return 15;
					}					
					LogicalDrive ld = device.getLogicalDriveObject(sDisk.getLogicalDriveID());
					if(ld == null)
					{
						stdOP.setValues("", 1, (byte)11
								, "command_create_disk_not_found_specified", null, null, null);
						raidcmd.println(stdOP.getOutput());	
						return 11;				
					}
					if(ld.getRaidLevel() < 2)
					{
						stdOP.setValues("", 1, (byte)15,
								"command_set_spare_with_raid_level", new String[] {""+ RaidToolLib.getRaidLevelString(ld.getRaidLevel())},
								null,null );
						raidcmd.println(stdOP.getOutput());
						return 15;						
					} 
					//CLI needs to check if spare drive support SED before clone
                    if(ld.isSEDEnabled() && !hasSEDSpare)
                    {
	                     return RaidToolLib.invalidStatus(raidcmd, "command_set_disk_copy_target_disk_not_support_sed", null);
                    }
                    int taskCode[] =  RaidToolLib.getLdStatusAndProgressTaskCode(device, ld);
					// Any offline expansion or offline initialization on the logical drive blocks
					// the clone; the start path also blocks an online expansion.
					for (int i = 0 ; i < taskCode.length ; i++)
					{
						if(taskCode[i]  == RaidToolLib.TASK_OFF_EXPAND)
						{
							stdOP.setValues("", 1, (byte)15,
									"command_set_can_not_clone_expand_offline", null, null, null);
							raidcmd.println(stdOP.getOutput());
							return 15;
						}

                        else if(taskCode[i]  == RaidToolLib.TASK_OFF_INIT)
						{
							stdOP.setValues("", 1, (byte)15,
									"command_set_can_not_clone_init_offline", null, null, null);
							raidcmd.println(stdOP.getOutput());
							return 15;
						}
					}
                    
                    // Spare, membership, state and task checks must all pass first, because this
                    // call sends the clone request to the device.
                    device.setDiskClone(bType, sDisk.getLogicalChannelNumber(), sDisk.getScsiID(), 
							sDisk.getScsiLun(), 0, 0, 0);
					
					// In init mode the disks and the logical drive are reloaded so that later
					// output shows the new clone state; errors are ignored.
					if(raidcmd.getCLIMode().isInit())
					{
						try
						{
							device.initAllDisks();
							device.refreshEIObjectData(ld);
						} 
						catch (Exception e) {}
					}
					stdOP.setValues("", 1, ( byte ) 0,"", null ,null ,null); 
					raidcmd.println(stdOP.getOutput());
					retCode = 0;
				}
			}
			else
			{
			//start a clone of the source disk
			if(cDisk != null)
			{
				if(cDisk.getDriveStatus() == 17)
				{
					int slot = cDisk.getSlotNumberNoCumu();
					String jbar = device.getJBODIdByDisk(cDisk) == -1? "" : ("jbar" + device.getJBODIdByDisk(cDisk) + ":");
					stdOP.setValues("", 1, (byte)16, 
							"command_set_clone_in_cloning", new String[]{jbar + slot}, null, null) ;
					raidcmd.println(stdOP.getOutput());	
					return 16;					
				}
				else
				{
					int slot = cDisk.getSlotNumberNoCumu();
					String jbar = device.getJBODIdByDisk(cDisk) == -1? "" : ("jbar" + device.getJBODIdByDisk(cDisk) + ":");
					stdOP.setValues("", 1, (byte)16, 
							"command_set_clone_in_cloned", new String[]{jbar + slot}, null, null) ;
					raidcmd.println(stdOP.getOutput());	
					return 16;					
				}
			} 
			else
			{
				//check for spare
				if(hasSpare == false)
				{
					stdOP.setValues("", 1, (byte)11
							, "command_set_clone_no_spare_for_cloning", null, null, null);
					raidcmd.println(stdOP.getOutput());	
					return 11;
				}
				if(sDisk.getLogicalDriveID() == 0)
				{
					int slot = sDisk.getSlotNumberNoCumu();
					String jbar = device.getJBODIdByDisk(sDisk) == -1? "" : ("jbar" + device.getJBODIdByDisk(sDisk) + ":");
					stdOP.setValues("", 1, (byte)15
							, "command_set_source_not_ld_member", new String[]{jbar + slot}, null, null) ;
					raidcmd.println(stdOP.getOutput());					
					return 15;
				}
				if(sDisk.getDriveStatus() != 1)
				{
					stdOP.setValues("", 1, (byte)15,
							"command_source_disk_status", new String[]{""+ sDisk.getDriveStatusString()}, null, null);
					raidcmd.println(stdOP.getOutput());	
					return 15;
				}	
				
				LogicalDrive ld = device.getLogicalDriveObject(sDisk.getLogicalDriveID());
				if(ld == null)
				{
					//can't find Source disk's LD
					stdOP.setValues("", 1, (byte)11
							, "command_remove_ld_specified_not_find", null, null, null);
					raidcmd.println(stdOP.getOutput());	
					return 11;				
				}
				if(ld.getRaidLevel() < 2)
				{
					stdOP.setValues("", 1, (byte)15,
							"command_set_spare_with_raid_level", new String[] {""+ RaidToolLib.getRaidLevelString(ld.getRaidLevel())},
							null,null );
					raidcmd.println(stdOP.getOutput());
					return 15;						
				}
                //add check for spare
				if(hasSpare == false && bType == false)
				{
					stdOP.setValues("", 1, (byte)11
							, "command_set_no_spare_for_clone", null, null, null);
					raidcmd.println(stdOP.getOutput());	
					return 11;
				}

				//CLI needs to check if spare drive support SED before clone
                if(ld.isSEDEnabled() && !hasSEDSpare)
                {
                     return RaidToolLib.invalidStatus(raidcmd, "command_set_disk_copy_target_disk_not_support_sed", null);
                }
                int taskCode[] =  RaidToolLib.getLdStatusAndProgressTaskCode(device, ld);
				for (int i = 0 ; i < taskCode.length ; i++)
				{
					if(taskCode[i]  == RaidToolLib.TASK_OFF_EXPAND)
					{
						stdOP.setValues("", 1, (byte)15,
								"command_set_can_not_clone_expand_offline", null, null, null);
						raidcmd.println(stdOP.getOutput());
						return 15;
					} 
                    else if(taskCode[i]  == RaidToolLib.TASK_ON_EXPAND)
					{
						stdOP.setValues("", 1, (byte)15,
								"command_set_can_not_clone_expand_online", null, null, null);
						raidcmd.println(stdOP.getOutput());
						return 15;
					}
                    else if(taskCode[i]  == RaidToolLib.TASK_OFF_INIT)
					{
						stdOP.setValues("", 1, (byte)15,
								"command_set_can_not_clone_init_offline", null, null, null);
						raidcmd.println(stdOP.getOutput());
						return 15;
					}
				}                
                
                // The start path passes false as the first argument, where the replace path passes
                // bType.
                device.setDiskClone(false, 
						sDisk.getLogicalChannelNumber(), sDisk.getScsiID(), 
						sDisk.getScsiLun(), 0, 0, 0);
					
				if(raidcmd.getCLIMode().isInit())
				{
					try
					{
						device.initAllDisks();
						device.refreshEIObjectData(ld);
					} 
					catch (Exception e) {}
				}
				
				stdOP.setValues("", 1, ( byte ) 0,"", null ,null ,null); 
				raidcmd.println(stdOP.getOutput());
				retCode = 0;
			}
			}
			
			// Disk data is reloaded after every path that reaches here; failures are ignored and
			// do not change the exit code.
			try
			{
				device.initAllDisks();
			} 
			catch (Exception e) {}
			return retCode;
		}
		catch(AgentException ae)
		{
			stdOP.setValues("", 1, (byte)1
					, "command_set_failed_to_perform_disk_clone", null, null, null) ;
			raidcmd.println(stdOP.getOutput());
			return 1;
		}
		catch(EIException ee)
		{
			stdOP.setValues("", 1, (byte)21
					, "", null, null, null) ;
			raidcmd.println(stdOP.getOutput());
			return 21;
		}
	}



    private int setControllerDiskCopy(RaidCmd raidcmd, String[] arrayParms)
    {
        int i;
        int retCode = 0;

        if (arrayParms.length < 4)
        {
            stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 3;
        }

        if (arrayParms.length > 5)
        {
            stdOP.setValues("", 1, 5, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }

        Device device = raidcmd.m_device;

        // refresh related info first
		try {
			device.initAllLogicalDrives();
			device.initAllLogicalVolumes();
			device.initAllDisks();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

        ArrayList aDisks = device.dataManager
                .getEIObjects(11);

        // -1 marks an index not yet parsed. A negative number typed by the user passes the ">=
        // size" checks below, so it is not rejected there.
        int srcIdx = -1;
        int desIdx = -1;
        int priority;
        boolean bAbort = false;

        // Any "-a" from the third argument on switches the command to abort mode, whatever its
        // position. The first two arguments are never scanned.
        for (i = 2; i < arrayParms.length; i++)
        {
            if (arrayParms[i].equalsIgnoreCase("-a"))
            {
                bAbort = true;
                break;
            }
        }
        if (bAbort == false)
        {
	        try
	        {
	            srcIdx = Integer.parseInt(arrayParms[2]);
                // Only the upper bound is checked. The parsed value is later used directly as an
                // index into aDisks.
                if (srcIdx >= aDisks.size())
                {
                    stdOP.setValues("", 1, 11, 
                                        "command_create_disk_not_found_specified", new String[] {srcIdx+""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 11;
                }
	        }
	        catch (NumberFormatException e)
	        {
	            stdOP.setValues("", 1, 5, 
	                    "command_result_invalid_param", new String[] {arrayParms[2] + "" }, null, null);
	            raidcmd.println(stdOP.getOutput());
	            return 5;
	        }
	
	        try
	        {
	            desIdx = Integer.parseInt(arrayParms[3]);
                if (desIdx >= aDisks.size())
                {
                    stdOP.setValues("", 1, 11, 
                                        "command_create_disk_not_found_specified", new String[] {desIdx + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 11;
                }
	        }
	        catch (NumberFormatException e)
	        {
	            stdOP.setValues("", 1, 5, 
	                    "command_result_invalid_param", new String[] {arrayParms[3]+""}, null, null);
	            raidcmd.println(stdOP.getOutput());
	            return 5;
	        }
	
	        // Priority is parsed and validated but never passed to setCopyAndReplace, so it
	        // affects only the error a bad value produces. A fifth argument that does not start
	        // with "priority=" is silently ignored.
	        priority = 0;
	        if (arrayParms.length >= 5)
	        {
	            if (arrayParms[4].startsWith("priority="))
	            {
	                // 9 is the length of "priority=". Matching uses startsWith, so
	                // "priority=highest" is accepted as high.
	                String param = arrayParms[4].substring(9);
	                if (param.startsWith("default"))
	                    priority = 0;
	                else if (param.startsWith("low"))
	                    priority = 1;
	                else if (param.startsWith("normal"))
	                    priority = 2;
	                else if (param.startsWith("improved"))
	                    priority = 3;
	                else if (param.startsWith("high"))
	                    priority = 4;
	                else
	                {
	                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param + "" }, null, null);
	                    raidcmd.println(stdOP.getOutput());
	                    return 5;
	                }
	            }
	        }
	
	        // Only the index checks can fire here: the parse steps above either set srcIdx and
	        // desIdx or return, and priority is never set to -1 on any shown path.
	        if ((srcIdx == -1) || (desIdx == -1) || (priority == -1))
	        {
	            stdOP.setValues("", 1, 5, "", null, null, null);
	            raidcmd.println(stdOP.getOutput());
	            return 5;
	        }
	
	        // 1. Check if it's already copying
	        Disk sDisk = (Disk) aDisks.get(srcIdx);
	        Disk dDisk;
	        // Status 19 marks a disk that is the target of a copy. Its cloned channel, SCSI ID and
	        // LUN name the source, so a match means sDisk is already being copied to disk i.
	        for (i = 0; i < aDisks.size(); i++)
	        {
	            dDisk = (Disk) aDisks.get(i);
	            if (dDisk.getDriveStatus() == 19
	                    && dDisk.getLdChannelNumOfCloned() == sDisk
	                            .getLogicalChannelNumber()
	                    && dDisk.getScsiIDOfCloned() == sDisk.getScsiID()
	                    && dDisk.getScsiLunOfCloned() == sDisk.getScsiLun())
	            {
	                stdOP.setValues("", 1, 16, 
	                        "command_operation_in_progress_from_to", 
	                        new String[] {srcIdx + "", i + ""}, null, null);
	                raidcmd.println(stdOP.getOutput());
	                return 16;
	            }
	        }
	
	        dDisk = (Disk) aDisks.get(desIdx);
	        // A target with status 0 or 2 may receive the copy. Any other status other than 19 is
	        // rejected outright.
	        if (dDisk.getDriveStatus() != 0
	                && dDisk.getDriveStatus() != 2)
	        {
	            if (dDisk.getDriveStatus() != 19)
	            {
	            	stdOP.setValues("", 1, 15,
	                        "command_disk_drive_status", new String[] {dDisk
	                                .getDriveStatusString()
	                                + "", desIdx + "" }, null, null);
	                raidcmd.println(stdOP.getOutput());
	                return 15;
	            }
	
	            // The target is itself already receiving a copy. This searches for the source of
	            // that copy to report which pair is busy, and falls back to a generic in-progress
	            // message.
	            for (i = 0; i < aDisks.size(); i++)
	            {
	                sDisk = (Disk) aDisks.get(i);
	                if (dDisk.getDriveStatus() == 19
	                        && dDisk.getLdChannelNumOfCloned() == sDisk
	                                .getLogicalChannelNumber()
	                        && dDisk.getScsiIDOfCloned() == sDisk.getScsiID()
	                        && dDisk.getScsiLunOfCloned() == sDisk.getScsiLun())
	                {
	                    stdOP.setValues("", 1, 16, 
	                            "command_operation_in_progress_from_to", 
	                            new String[] {i + "", desIdx + ""}, null, null);
	                    raidcmd.println(stdOP.getOutput());
	                    return 16;
	                }
	            }
	            stdOP.setValues("", 1, 16, 
	                    "general_output_op_in_progress", null, null, null);
	            raidcmd.println(stdOP.getOutput());
	            return 16;
	        }
	
	        // A target that belongs to a logical drive cannot be overwritten by the copy.
	        if (dDisk.getLogicalDriveID() != 0)
	        {
	        	stdOP.setValues("", 1, 15,
	                    "command_set_dest_ld_member", new String[] {desIdx + "" }, null, null);
	            raidcmd.println(stdOP.getOutput());
	            return 15;
	        }
	
	        if (sDisk.getLogicalDriveID() == 0)
	        {
	            // Builds the slot label shown to the user, e.g. slot 3 in JBOD 1 prints "jbar1:3",
	            // and a disk with no JBOD (id -1) prints just "3".
	            int slot = sDisk.getSlotNumberNoCumu();
	            String jbar = device.getJBODIdByDisk(sDisk)==-1?"":"jbar"+device.getJBODIdByDisk(sDisk)+":";
	            stdOP.setValues("", 1, 15,
	                    "command_set_source_not_ld_member", new String[] { jbar
	                            + slot + "" }, null, null);
	            raidcmd.println(stdOP.getOutput());
	            return 15;
	        }
	
	        // The source must be in status 1 and belong to a logical drive. The drive's RAID level
	        // and running tasks are then checked before anything is written.
	        if (sDisk.getDriveStatus() != 1)
	        {
	        	stdOP.setValues("", 1, 15,
	                    "command_source_disk_status", new String[] { sDisk
	                            .getDriveStatusString()
	                            + "" }, null, null);
	            raidcmd.println(stdOP.getOutput());
	            return 15;
	        }
	
	        LogicalDrive ld = device.getLogicalDriveObject(sDisk.getLogicalDriveID());
			if (ld == null)
	        {
	            stdOP.setValues("", 1, 11, 
	                    "command_remove_ld_specified_not_find", null, null, null);
	            raidcmd.println(stdOP.getOutput());
	            return 11;
	        }
	        // RAID levels below 2 are rejected for copy and replace.
	        if(ld.getRaidLevel()<2){
	        	stdOP.setValues("", 1,
                        19,
                        "command_cannot_copy_and_replace", new String[] { RaidToolLib.getRaidLevelString(ld.getRaidLevel()) }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 19;
	        }
	        // Both the drive's SED setting and the source disk's own encryption require the target
	        // to support encryption. They are checked separately and give different messages.
	        if (ld.isSEDEnabled() && !dDisk.isEncryptionSupported()){
	        	return RaidToolLib.invalidStatus(raidcmd, "command_set_disk_copy_target_disk_not_support_sed", null);
	        }
	        // check ld status
	        int[] taskCode = RaidToolLib.getLdStatusAndProgressTaskCode(device, ld);
	
	        // An offline expansion or offline initialization on the drive blocks copy and replace.
	        // Other task codes do not.
	        for (i = 0; i < taskCode.length; i++)
	        {
	            if (taskCode[i] == RaidToolLib.TASK_OFF_EXPAND)
	            {
	            	stdOP.setValues("", 1, 15,
	                        "command_set_can_not_copy_replace", null, null, null);
	                raidcmd.println(stdOP.getOutput());
	                return 15;
	            }
	            else if (taskCode[i] == RaidToolLib.TASK_OFF_INIT)
	            {
	            	stdOP.setValues("", 1, 15,
	                        "command_set_can_not_copy_replace_offline_init", null, null, null);
	                raidcmd.println(stdOP.getOutput());
	                return 15;
	            }
	        }
	        if (sDisk.isEncryptionEnabled() && !dDisk.isEncryptionSupported()){
	        	return RaidToolLib.InvalidTarget(raidcmd, "message_custom_ld_diskShouldSupportSED", null);
	        }

	        // Finally, apply copy and replace.
	        try
	        {
	            // The command is sent to the target disk and names the source by channel, SCSI ID
	            // and LUN. Refreshing afterwards picks up its new status.
	            dDisk.setCopyAndReplace(sDisk.getLogicalChannelNumber(), sDisk
	                    .getScsiID(), sDisk.getScsiLun());
	            dDisk.refreshData();
	            // In init mode the owning logical drive object is refreshed as well. Any failure
	            // there is ignored, because the copy has already been issued.
	            if (raidcmd.getCLIMode().isInit())
	            {
	                try
	                {
	                    device.refreshEIObjectData(dDisk.getLogicalDriveObj());
	                }
	                catch (Exception e)
	                {
	                }
	            }
	        }
	        catch (AgentException e)
	        {
	        	stdOP.setValues("", 1, 1, 
	                    "command_set_failed_to_perform_disk_copy_and_replace", null, null, null);
	            raidcmd.println(stdOP.getOutput());
	            return 1;
	        }
	        catch (EIException ee)
	        {
	        	stdOP.setValues("", 1, 21, "", null, null, null);
                raidcmd.println(stdOP.getOutput());
	            return 21;
	        }

        }
        else
        {
        	// abort copy and replace
            try
            {
                // In abort mode the third argument is the disk currently receiving the copy, not
                // the source disk.
                srcIdx = Integer.parseInt(arrayParms[2]);
                if (srcIdx >= aDisks.size())
                {
                    stdOP.setValues("", 1, 11, 
                                        "command_create_disk_not_found_specified", new String[] {srcIdx + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 11;
                }

                Disk dDisk = (Disk) aDisks.get(srcIdx);
                if (dDisk.getDriveStatus() != 19)
                {
                	stdOP.setValues("", 1, 15,
                            "command_set_disk_copy_not_in_copy", new String[] {srcIdx+""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 15;
                }

                // Finally, apply copy and replace abort.
                dDisk.setCopyAndReplaceAbort(dDisk.getLdChannelNumOfCloned(), dDisk.getScsiID(), dDisk.getScsiLun());
                // wait up to 20 seconds for the copy to stop
                long startTime = System.currentTimeMillis();
                long endTime;
                do {
                    try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					dDisk.refreshData();
					endTime = System.currentTimeMillis();
                } while(dDisk.getDriveStatus() == 19 && (endTime-startTime<=20*1000));
                if (raidcmd.getCLIMode().isInit())
                {
                    try
                    {
                        device.refreshEIObjectData(dDisk.getLogicalDriveObj());
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            catch (NumberFormatException e)
            {
                stdOP.setValues("", 1, 5, 
                        "command_result_invalid_param", new String[] {arrayParms[2] + ""}, null, null);
                raidcmd.println(stdOP.getOutput());
                return 5;
            }
            catch (AgentException e)
            {
            	stdOP.setValues("", 1, 1, 
                        "command_set_failed_to_perform_disk_copy_and_replace", null, null, null);
                raidcmd.println(stdOP.getOutput());
                return 1;
            }
            catch (EIException ee)
            {
            	stdOP.setValues("", 1, 21, "", null, null, null);
                raidcmd.println(stdOP.getOutput());
                return 21;
            }
        }

        stdOP.setValues("", 1, 0, 
                "", null, null, null);
        raidcmd.println(stdOP.getOutput());
        return retCode;
    }

    private int setControllerDiskScrub(RaidCmd raidcmd, String[] arrayParms)
    {
        Device device = raidcmd.m_device;
        int i, j;
        int retCode = 0;
        boolean failed = false;

        // Scrub is available only when the device reports support347FW.
        if (!device.support347FW)
        {
            stdOP.setValues("", 1, 14, 
                    "command_set_disk_scrub_not_support", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 14;
        }
        if (arrayParms.length < 3)
        {
        	stdOP.setValues("", 1, 3, 
                    "command_use_help_or_man_for_more_information", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 3;
        }

        if (arrayParms.length > 4)
        {
        	stdOP.setValues("", 1, 5, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }

        ArrayList aDisks = device.dataManager
                .getEIObjects(11);

        String[] ids = null;
        int[] diskIds = null;
        boolean bAbort = false;

        for (i = 2; i < arrayParms.length; i++)
        {
            if (arrayParms[i].equalsIgnoreCase("-a"))
            {
                bAbort = true;
            }
            else
            {
                // Each non "-a" argument replaces the list parsed so far, so only the last
                // comma-separated list is used. For example "1,2 3" scrubs only disk 3.
                ids = (arrayParms[i]).split(",");

                diskIds = new int[ids.length];
                for (j = 0; j < ids.length; j++)
                {
                    try
                    {
                        diskIds[j] = Integer.parseInt(ids[j]);
                        if (diskIds[j] >= aDisks.size())
                        {
                            stdOP.setValues("", 1, 
                                    11, 
                                    "command_create_disk_not_found_specified", new String[] {diskIds[j]+""}, null, null);
                            raidcmd.println(stdOP.getOutput());
                            return 11;
                        }
                    }
                    catch (NumberFormatException e)
                    {
                    	stdOP.setValues("", 1, 5, 
                                "command_result_invalid_param", new String[] {ids[j] + "" }, null, null);
                        raidcmd.println(stdOP.getOutput());
                        return 5;
                    }
                }
            }
        }

        // Reached when only "-a" was given, so there is no disk to act on.
        if ((diskIds == null) || (diskIds.length <= 0))
        {
            stdOP.setValues("", 1, 11, 
                    "command_create_disk_not_found_specified", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 11;
        }

        Disk disk = null;
        int[] status= null;
        // All disks are validated before any operation starts, so a bad disk later in the list
        // stops the command before earlier disks are touched. Disks whose status query throws are
        // skipped here and still acted on in the loop below.
        for (i = 0; i < diskIds.length; i++)
        {
            disk = (Disk) aDisks.get(diskIds[i]);

            try {
                status = device.getFormatReadWriteStatus(disk
                        .getLogicalChannelNumber(), disk.getScsiID(), disk
                        .getScsiLun(), 9, 0);

                if (bAbort == true)
                {
                    // Abort is allowed only on a disk in status 25 whose read/write status shows a
                    // running operation with code 23 or 20. Any other disk stops the whole
                    // command.
                    if (disk.getDriveStatus() == 25
                            && status[0] == 1
                            && (status[1] == 23 || status[1] == 20))
                        continue;

                    stdOP.setValues("", 1, 15,
                            "command_disk_drive_rwtest_not_in_progress", new String[] { "" + diskIds[i] + "" }, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 15;
                }
                // A scrub needs a disk in status 0 with no reserved space.
                if ((disk.getDriveStatus() != 0)
                        || (disk.getReservedSpaceSize() > 0))
                {
                    stdOP.setValues("", 1, 15,
                            "command_disk_drive_status", new String[] { "" + diskIds[i] + "",
                                    disk.getDriveStatusStringAndProgress() + "" }, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 15;
                }

            }
            catch (AgentException e)
            {
                continue;
            }
            catch (EIException e)
            {
                continue;
            }
        }

        for (i = 0; i < diskIds.length; i++)
        {
            disk = (Disk) aDisks.get(diskIds[i]);

            try
            {
                if (bAbort == false)
                {
                    // Starts the scrub as a read/write test. Abort is done by issuing a low-level
                    // format call with a different code, not a separate abort command.
                    device.readWriteTestDrive(disk
                            .getLogicalChannelNumber(),
                            disk.getScsiID(), disk.getScsiLun(),
                            9,
                            23, 80);
                }
                else
                {
                    device.lowLevelFormatDrive(disk
                            .getLogicalChannelNumber(),
                            disk.getScsiID(), disk.getScsiLun(),
                            9,
                            16);
                }
                disk.refreshData();
            }
            catch (AgentException e)
            {
                // A failure is recorded and the loop goes on with the remaining disks. If several
                // disks fail, the return code comes from the last one.
                retCode = 1;
                failed = true;
            }
            catch (EIException ee)
            {
            	retCode = 21;
                failed = true;
            }
        }

        if (failed)
        {
            stdOP.setValues("", 1, 1, 
                    "command_set_failed_to_perform_disk_scrub", null, null, null);
            raidcmd.println(stdOP.getOutput());
        }
        else
        {
            stdOP.setValues("", 1, 0, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
        }
        return retCode;
    }

    private int setControllerDiskClear(RaidCmd raidcmd, String[] arrayParms)
    {
    	Device device = raidcmd.m_device;
        int i, j;

        if (arrayParms.length < 2)
        {
        	stdOP.setValues("", 1, 3, 
                    "command_use_help_or_man_for_more_information", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 3;
        }

        if (arrayParms.length > 3)
        {
        	stdOP.setValues("", 1, 5, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }

        // refresh related info first
        try
        {
            // Disk and page 62 data are refreshed before validation. Failures are ignored, so the
            // checks may run on older data.
            device.initAllDisks();
        }
        catch (Exception e)
        {
        }

        PAGE62 page62 = device.getPage62();
        try
        {
            page62.refreshData();
        }
        catch (AgentException e)
        {
        }
        catch (EIException e)
        {
        }

        ArrayList aDisks = device.dataManager
                .getEIObjects(11);

        String[] ids = null;
        int[] diskIds = null;

        // As with scrub, only the last disk list argument counts.
        for (i = 2; i < arrayParms.length; i++)
        {
            ids = (arrayParms[i]).split(",");

            diskIds = new int[ids.length];
            for (j = 0; j < ids.length; j++)
            {
                try
                {
                    diskIds[j] = Integer.parseInt(ids[j]);
                    if (diskIds[j] >= aDisks.size())
                    {
                        stdOP.setValues("", 1, 
                                11, 
                                "command_create_disk_not_found_specified", new String[] {diskIds[j] + ""}, null, null);
                        raidcmd.println(stdOP.getOutput());
                        return 11;
                    }
                }
                catch (NumberFormatException e)
                {
                	stdOP.setValues("", 1, 5, 
                            "command_result_invalid_param", new String[] {ids[j] + "" }, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 5;
                }
            }
        }

        if ((diskIds == null) || (diskIds.length <= 0))
        {
            stdOP.setValues("", 1, 11, 
                    "command_create_disk_not_found_specified", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 11;
        }

        Disk disk = null;
        for (i = 0; i < diskIds.length; i++)
        {
        	disk = (Disk) aDisks.get(diskIds[i]);
        	int slot = disk.getSlotNumberNoCumu();
            String jbar = device.getJBODIdByDisk(disk)==-1?"":"jbar"+device.getJBODIdByDisk(disk)+":";
            // Status 3 or 9 disks are refused as spares. Logical drive members are refused unless
            // their status string is "Exiled Drive".
            if ((disk.getDriveStatus() == 3)
                    || (disk.getDriveStatus() == 9))
            {
            	stdOP.setValues("", 1, 19,
                        "command_set_disk_clear_is_spare", new String[] {jbar+slot + "" }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 19;
                
            }
            else if((disk.getLogicalDriveID() != 0) && !disk.getDriveStatusString().equalsIgnoreCase("Exiled Drive"))       	
            {            	
            	stdOP.setValues("", 1, 15,
                        "command_set_disk_clear_belong_Ld", new String[] { jbar+slot + "" }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 15;
            }
            else if (disk.getDriveStatus() == 25)
            {
            	stdOP.setValues("", 1, 19,
                        "command_set_disk_clear_formating_rwtesting", new String[] { jbar+slot + "" }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 19;
            }
            else if (!disk.isGood())
            {
        		stdOP.setValues("", 1, 19,
                        "command_drive_missing_with_name", new String[] { jbar+slot + "" }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 19;
            }
        }

        for (i = 0; i < diskIds.length; i++)
        {
        	disk = (Disk) aDisks.get(diskIds[i]);

            try
            {
                // Clearing only removes reserved space. Disks that have none are only refreshed,
                // and still count as success.
                if (disk.getReservedSpaceSize() > 0)
                {
                    disk.setReservedSpace(true);
                }
                disk.refreshData();
            }
            catch (AgentException e)
            {
            	stdOP.setValues("", 1, 1, 
                        "command_set_failed_to_remove_disks_reserved_space", null, null, null);
                raidcmd.println(stdOP.getOutput());
                return 1;
            }
            catch (EIException e)
            {
                // An EIException on one disk is skipped silently, while an AgentException stops
                // the command with an error.
                continue;
            }
        }
        stdOP.setValues("", 1, 0, "", null, null, null);
        raidcmd.println(stdOP.getOutput());
        // Returns the code stored by the success output just set, rather than a fixed 0.
        return stdOP.getRetCode();
    }
	
	// Validates the requested disks, then low-level formats each of them.
	private int setControllerDiskFormat(RaidCmd raidcmd, String[] arrayParms)
	{
		Device device = raidcmd.m_device;
	
		if(device.support347FW==false)
			return RaidToolLib.notSupportFW(raidcmd, "command_set_disk_format_not_support", null);
		
		if(device.support371FW)
			return RaidToolLib.notSupportFW(raidcmd, "command_set_disk_format_not_support", null);
		
		// Fewer than two arguments returns 3; more than three returns 5.
		if (arrayParms.length<2){
			stdOP.setValues("", 1,
					3,
					"command_use_help_or_man_for_more_information", null,
					null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		else if(arrayParms.length>3){
			stdOP.setValues("",1,5,"",null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		ArrayList aDisks = device.dataManager.getEIObjects(11);
		
		String [] spDisks = null;
		int [] disks = null;

		// Parse the comma-separated disk id list.
		for(int i=2;i<arrayParms.length;i++)
		{
			spDisks = arrayParms[i].split(",");
			disks = new int[spDisks.length];
			for(int j=0; j<spDisks.length; j++)
			{
				try
				{
					disks[j] = Integer.parseInt(spDisks[j]);
					// Ids index the list from getEIObjects(11), so the valid range is 0 to
					// size()-1; the first out-of-range id aborts with code 11 before anything is
					// formatted.
					if(disks[j]<0 || disks[j]>=aDisks.size()){
						stdOP.setValues("", 1,
								11,
								"command_create_disk_not_found_specified",
								new String[] { disks[j] + "" }, null, null);
						raidcmd.println(stdOP.getOutput());
						return 11;
					}
				}
				catch (NumberFormatException e1)
				{
					stdOP.setValues("", 1,
							5,
							"command_result_invalid_param",
							new String[] { spDisks[j] + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
		}
		
		if(disks != null && disks.length>0)
		{
			Disk disk= null;
			String strRW = "";
			// Every disk is checked before any is formatted, so a bad disk in the list leaves all
			// disks untouched.
			for(int i=0; i<disks.length; i++)
			{
				disk = (Disk) aDisks.get(disks[i]);
				if(!disk.isFIBERChannel() && !disk.isSCSIChannel() && !disk.isSASChannel())
				{
					stdOP.setValues("", 1,
							19,
							"command_disk_not_support_low_level_format",
							new String[] { RaidToolLib.getChannelTypeString((disk.getChannelType() & 0x3F)) }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 19;
				}
				else if(disk.isSASMixedSATA2())
				{
					stdOP.setValues("", 1,
							19,
							"command_disk_is_mixed_with_sata",
							new String[] { RaidToolLib.getChannelTypeString((disk.getChannelType() & 0x3F)) }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 19;
				}
				else if(disk.getDriveStatus() == 25)
				{
					// The disk is busy; ask the controller what it is doing.
					strRW = "";
					// Agent or EI errors are swallowed, leaving strRW empty; the busy message is
					// still printed with a blank state.
					try {
						int status[] = device.getFormatReadWriteStatus(disk.getLogicalChannelNumber(), disk.getScsiID(), disk.getScsiLun(), 9, 0);
						if(status[0] == 1 && status[1] == 0x14)
							strRW = "Read-only";
						else if(status[0] == 1 && status[1] == 0x17)
							strRW = "Read-Write";
						else if(status[0] == 1 && status[1] == 0x11)
							strRW = "Formating";
					} catch (AgentException e) {
					} catch (EIException e) {
					}
					
					if(strRW.compareTo("Formating") == 0)
						stdOP.setValues("", 1,
								16,
								"command_set_disk_format_formating",
								new String[] { disks[i] + "" }, null, null);
					else
						stdOP.setValues("", 1,
								16,
								"command_sys_in_progress_disk_is",
								new String[] { strRW + "", disks[i] + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 16;
				}
				else if((disk.getLogicalDriveID()!=0) && (disk.getDriveStatus()!=0) && (disk.getDriveStatus() != 0x9))
				{
					int slot = disk.getSlotNumberNoCumu();
					// The label gains a "jbarN:" prefix only when the disk sits in a JBOD, e.g.
					// "jbar2:5"; otherwise it is just the slot number.
					String jbar = (device.getJBODIdByDisk(disk) == -1)?"":("jbar"+device.getJBODIdByDisk(disk)+":");
					stdOP.setValues("", 1,
							15,
							"command_set_disk_clear_belong_Ld",
							new String[] { jbar+slot }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 15;
				}
				else if((disk.getDriveStatus() != 0) || (disk.getReservedSpaceSize()>0))
				{
					stdOP.setValues("", 1,
							15,
							"command_disk_drive_status",
							new String[] { disks[i] + "", disk.getDriveStatusStringAndProgress() + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 15;
				}
			}
			// Formatting runs in list order and returns at the first failure, so disks earlier in
			// the list stay formatted.
			for(int i=0; i<disks.length; i++)
			{
				disk = (Disk) aDisks.get(disks[i]);
				try {
					device.lowLevelFormatDrive(disk.getLogicalChannelNumber(), 
					disk.getScsiID(), disk.getScsiLun(),
					9, 0x11);
					disk.refreshData();
					if (raidcmd.getCLIMode().isInit())
					{
						try {
							// Refresh failures are ignored because the format has already been
							// issued.
							device.refreshEIObjectData(disk.getLogicalDriveObj());
						} catch (Exception e) {}
					}
				} catch (AgentException e1) {
					stdOP.setValues("", 1,
							1,
							"command_set_failed_to_format_disks", null, null,
							null);
					raidcmd.println(stdOP.getOutput());
					return 1;
				} catch (EIException ee) {
					stdOP.setValues("", 1,
							21,
							"", null, null,
							null);
					raidcmd.println(stdOP.getOutput());
					return 21;
				}
			}
		}
		else{
			stdOP.setValues("", 1,
					11,
					"command_create_disk_not_found_specified",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
		
		stdOP.setValues("", 1, 0, "", null, null, null);
		raidcmd.println(stdOP.getOutput());
		return stdOP.getRetCode();

	}

	/***********************************************************************
	 * Set Controller Channel settings
	 * 
	 * SET 'channel-number' [mode=host|disk] [aid=ids|delete] [bid=ids|delete]
	 * [maxrate=n] [mcs=n] [-r] [-y]
	 * -r resets the controller after a change, -y skips the reset prompt.
	 ************************************************************************/
	private int setControllerChannelSetting(RaidCmd raidcmd, String[] arrayParms) {
        int mode;
        int[] pid;
        int defTxClock;
        int[] sid;
        int idbase;
        int mcsID;
        int rc = 0;
        String status = null;
        String dataRate = "";
        // Needs at least the command word, the channel number and one option, and at most 7 words
        // in all.
        if (arrayParms.length <= 2) {
	            this.stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
	            raidcmd.println(this.stdOP.getOutput());
	            return 3;
	        } else if (arrayParms.length >= 8) {
	            this.stdOP.setValues("", 1, 5, "", null, null, null);
	            raidcmd.println(this.stdOP.getOutput());
	            return 5;
	        }
	        if (!raidcmd.getCLIMode().isInit()) {
	    		try {
	    			raidcmd.m_device.initControllerPagesData();
	    			raidcmd.m_device.initAllChannels();
	    		} catch (Exception e) {
	    		}
	        }
	        int phyId = -1;
	        Channel ch = null;
	        Device device = raidcmd.m_device;
	        ArrayList chls = device.dataManager
			.getEIObjects(10);
	        try {
		        // A non-numeric channel number ends in the catch below with status 5; a number
		        // matching no channel returns 11.
		        phyId = Integer.parseInt(arrayParms[1]);
		        for (int i = 0; i < chls.size(); i ++) {
		        	// ch is reset to null on each mismatch, so it is non-null after the loop only
		        	// if a channel matched.
		        	ch = (Channel)chls.get(i);
		        	if (ch.getPhysicalChannelNumber() == phyId) {
		        		break;
		        	} else {
		        		ch = null;
		        	}
		        }
		        if (ch == null) {
	        		this.stdOP.setValues("", 1, 11, "command_show_map_no_such_ch",
							new String[] { new StringBuilder().append(arrayParms[1]).toString() }, null, null);
	        		raidcmd.println(this.stdOP.getOutput());
		        	return 11;
		        }
		        if (device.isDedicatedMode() && ch.getChannelType() == Channel.Network) {
		        	Channel networkChObj = device.getNetworkChannelObjectByPhy(ch.getPhysicalChannelNumber());
		        	// In dedicated mode, a network channel that is unshared and has an owner
		        	// cannot be changed here.
		        	if (networkChObj.isChannelShare() == 0 && networkChObj.getChannelOwner() > 0) {
		        		return RaidToolLib.invalidStatus(raidcmd, "", new String[] { new StringBuilder().append(arrayParms[1]).toString() });
		            }
		        }
	        } catch (NumberFormatException nfe) {
	    		this.stdOP.setValues("", 1, 5, "command_result_invalid_param",
						new String[] { new StringBuilder().append(arrayParms[1]).toString() }, null, null);
	    		raidcmd.println(this.stdOP.getOutput());
	        	return 5;
	        }

	    	int fibreIdBase = ch.getFiberHostIDBase();

	        ch.getFibreConnectionMode(false);

	        String[][] hostIdentifier = null;
	        String[][] ctlrIdentifier = null;

	        int[] pids=null;
	        int[] sids=null;
	        try {
	            if( ch.getChannelType() == Channel.FIBER ){
	                hostIdentifier =
	                        device.getHostIdentifier (ch.getLogicalChannelNumber(), 0);
	            }
	                
	            ctlrIdentifier =
	                    device.getHostIdentifier (ch.getLogicalChannelNumber(), 1);				
			} catch (Exception e) {
			}

	        if ( (ch.getChannelMode() & 1) == 1) { // HOST
	            pids = ch.getHostIdList(true);
	            sids = ch.getHostIdList(false);
	        }
	        else if(ch.isDrive()){
	            pids = new int[1];
	            pids[0] = ch.getDriveId(true);

	            if (raidcmd.m_device.isRedundantEnabled()) {
		            sids = new int[1];
		            sids[0] = ch.getDriveId(false);
	            }
	        }

	        // allowed ID range: fibreIdStart .. fibreIdStart + maxHostIDnum - 1
	        int fibreIdStart = 0;
	        int maxHostIDnum = 16;
	        if( ch.getChannelType() == Channel.FIBER ){
	            // pids is null when the channel is neither in host mode nor a drive channel, and
	            // then the pids.length checks here and pids[0] below throw NullPointerException.
	            if ( !ch.device.isSupportFourInOneHostBoard()
	                 && pids.length == 0
	                 && sids != null
	                 && sids.length == 0
	                 || ( ch.getChannelMode() * 1 == 0 )
	                 && pids.length > 0
	                 && pids[0] == 127) {
	                maxHostIDnum = 126;
	            }
	            else if ( (ch.getChannelMode() & 1) == 1 ) {
	                // host mode: range starts at the fibre host ID base
	                fibreIdStart = fibreIdBase;
	            }
	            else {
	            // otherwise the 16-ID block holding the current primary ID
	            fibreIdStart = 16 *
	                                ( (int)Math.ceil( pids[0]/16 ));
	            }
	        }

	        // the block starting at 112 only has 14 IDs without a four-in-one host board
	        if(ch.device.isSupportFourInOneHostBoard() == false && 
	            	    fibreIdStart == 112){
	        	maxHostIDnum = 14;
	        }

	        // A fibre drive channel always gets the full 0..125 range, overriding the host-side
	        // bounds chosen above, including the 14-ID limit.
	        if( ch.isDrive() && ch.getChannelType() == Channel.FIBER ){
	        	fibreIdStart = 0;
	        	maxHostIDnum = 126;
	        }

	        boolean bReset = false;
	        boolean skipPrompt = false;
	        boolean bNoPid = false;
	        boolean bNoSid = false;
	        boolean bInputPid = false;
	        boolean bInputSid = false;

	        mode = -1;
	        defTxClock = -1;
	        pid = null;
	        sid = null;
	        idbase = -1;
	        mcsID = -1;
	        // Options can come in any order, and a repeated option overwrites the earlier one;
	        // nothing is written to the controller until all of them have parsed.
	        for (int i = 2; i < arrayParms.length; i++) {
	        	String parm = null;
	            if (arrayParms[i].equalsIgnoreCase("-r")) {
	                bReset = true;
	            }
	            else if (arrayParms[i].equalsIgnoreCase("-y")) {
	                skipPrompt = true;
	            }
	            else if (arrayParms[i].startsWith("mode=")) {
	            	parm = arrayParms[i].substring(5);
	                if (parm.equalsIgnoreCase("host")) {
	                    mode = 1;
	                } else if (parm.equalsIgnoreCase("disk")) {
	                    mode = 0;
	                } else {
	                    this.stdOP.setValues("", 1, 5, "command_set_invalid_channel_mode",
								new String[] { new StringBuilder().append(parm).toString() }, null, null);
	                    raidcmd.println(this.stdOP.getOutput());
	                    return 5;
	                }
	            }
	            else if (arrayParms[i].startsWith("aid=")) {
	                if (!ch.canChangeId() ||
	                    (ch.getChannelType() == Channel.SAS &&
	                     RaidCmd.getSets("canSASHostChangeID").equals("false"))) {
	                    this.stdOP.setValues("", 1, 1, "command_set_can_change_channel_id", null, null, null);
	                    raidcmd.println(this.stdOP.getOutput());
	                    return 1;
	                }
		            // IDs that are mapped and not given again block the change.
	            	parm = arrayParms[i].substring(4);
	            	// Each given ID is struck off this list of mapped IDs; any left at the end are
	            	// mapped IDs the new list would drop, so the change is refused.
	            	ArrayList<Integer> mappedIDs = ch.getMapIDList(true);
	                if (!parm.equalsIgnoreCase("delete")) {
		            	String[] ids = parm.split(",");
		            	pid = new int[ids.length];
		            	for (int j = 0; j < ids.length; j ++) {
			            	try {
				                pid[j] = Integer.parseInt(ids[j]);
								// For example, with fibreIdStart 32 and maxHostIDnum 16, only IDs
								// 32 through 47 are accepted.
								if ((pid[j] < fibreIdStart) || (pid[j] > (fibreIdStart + maxHostIDnum - 1)) ) {
				                    this.stdOP.setValues("", 1, 5, "command_id_should_within_range",
											new String[] { new StringBuilder().append(fibreIdStart).toString(),
													new StringBuilder().append(fibreIdStart + maxHostIDnum - 1)
															.toString() }, null, null);
				                    raidcmd.println(this.stdOP.getOutput());
				                    return 5;
								}
				                if (ch.isHost()) {
					                if (idbase == -1) {
					                	// For a host channel, every aid and bid ID must fall in
					                	// the same 16-ID block; idbase is shared by both
					                	// parameters, so the first ID seen fixes the block for all
					                	// later ones.
					                	idbase = pid[j] / 16;
					                } else {
					                	if (idbase != (pid[j] / 16)) {
						                    this.stdOP.setValues("", 1, 5, "command_set_aid_bid_not_in_the_same_range",
													null, null, null);
						                    raidcmd.println(this.stdOP.getOutput());
						                    return 5;
					                	}
					                }
				                }
				                int idx = mappedIDs.indexOf(pid[j]);
				                if (idx != -1)
				                	mappedIDs.remove(idx);
			            	} catch (NumberFormatException nfe) {

			                    this.stdOP.setValues("", 1, 5, "command_result_invalid_param",
										new String[] { new StringBuilder().append(ids[j]).toString() }, null, null);
			                    raidcmd.println(this.stdOP.getOutput());
			                    return 5;
			            	}
		            	}
		            	// Refused before setScsiId is called, so the controller is left unchanged.
		            	if (mappedIDs.size() != 0) {
				    			return RaidToolLib.invalidConfig(raidcmd,
				    					"channel_ChannelisMappedError",
										new String[] { "ID: " + QuickFunc.getArrayListToStr(mappedIDs) });
				    		} else {
				    			bInputPid = true;
				    		}
		            } else {
		            	// delete is only allowed when no ID on that side is mapped.
		            	if (mappedIDs.size() > 0) {
			    			return RaidToolLib.invalidConfig(raidcmd,
			    					"channel_ChannelisMappedError", null);
		            	} else {
		            		bNoPid = true;
		            	}
		            }
	            }
	            else if (arrayParms[i].startsWith("bid=")) {
                    if (!ch.canChangeId() ||
                        (ch.getChannelType() == Channel.SAS &&
                         RaidCmd.getSets("canSASHostChangeID").equals("false"))) {
	                    this.stdOP.setValues("", 1, 1, "command_set_can_change_channel_id", null, null, null);
	                    raidcmd.println(this.stdOP.getOutput());
	                    return 1;
	                }
	                // The low three bits of the redundant controller config being 0 or 7 means bid
	                // is refused here with status 19.
	                if(
	                  (   ( (device.getPage51().getRControllerConfig() &
	                         7) == 0)
	                      || ( (device.getPage51().getRControllerConfig() &
	                    7) == 7))
	                 ) {
	                    this.stdOP.setValues("", 1, 19, "command_set_bid_in_single", null, null, null);
	                    raidcmd.println(this.stdOP.getOutput());
	                    return 19;
	                }
	            	parm = arrayParms[i].substring(4);
	            	// Same checks as aid, but against the secondary (false) ID list and mapped
	            	// list.
	            	ArrayList<Integer> mappedIDs = ch.getMapIDList(false);
	                if (!parm.equalsIgnoreCase("delete")) {
		            	String[] ids = parm.split(",");
		            	sid = new int[ids.length];
		            	for (int j = 0; j < ids.length; j ++) {
			            	try {
				                sid[j] = Integer.parseInt(ids[j]);
								if ((sid[j] < fibreIdStart) || (sid[j] > (fibreIdStart + maxHostIDnum - 1)) ) {
				                    this.stdOP.setValues("", 1, 5, "command_id_should_within_range",
											new String[] { new StringBuilder().append(fibreIdStart).toString(),
													new StringBuilder().append(fibreIdStart + maxHostIDnum - 1)
															.toString() }, null, null);
				                    raidcmd.println(this.stdOP.getOutput());
				                    return 5;
								}
				                if (ch.isHost()) {
					                if (idbase == -1) {
					                	idbase = sid[j] / 16;
					                } else {
					                	if (idbase != (sid[j] / 16)) {
						                    this.stdOP.setValues("", 1, 5, "command_set_aid_bid_not_in_the_same_range",
													null, null, null);
						                    raidcmd.println(this.stdOP.getOutput());
						                    return 5;
					                	}
					                }
				                }
				                int idx = mappedIDs.indexOf(sid[j]);
				                if (idx != -1)
				                	mappedIDs.remove(idx);
			            	} catch (NumberFormatException nfe) {
			                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
										new String[] { new StringBuilder().append(ids[j]).toString() });
			            	}
		            	}
		            	if (mappedIDs.size() != 0) {
				    			return RaidToolLib.invalidConfig(raidcmd,
				    					"channel_ChannelisMappedError",
										new String[] { "ID: " + QuickFunc.getArrayListToStr(mappedIDs) });
				    		} else {
				    			bInputSid = true;
				    		}
		            } else {
		            	if (mappedIDs.size() > 0) {
			    			return RaidToolLib.invalidConfig(raidcmd,
			    					"channel_ChannelisMappedError", null);
		            	} else {
		            		bNoSid = true;
		            	}
		            }
	            }
	            else if (arrayParms[i].startsWith("maxrate=")) {
	            	parm = arrayParms[i].substring(8);

                    dataRate = parm;
	            	
	            	if(ch.getChannelType() == Channel.Network && (ch.getChannelMode() & 1) == Channel.HOST) {
                        this.stdOP.setValues( "", 1, 14,
                        		"command_set_can_change_channel_rate", null, null, null);
                        raidcmd.println(this.stdOP.getOutput());
                        return 14;
	            	}
                    if ( !ch.canChlChangeSyncClk() ){
                        return RaidToolLib.invalidParamter(raidcmd, "command_maxrate_not_supported_on_this_channel", null);
                    }

					// -1 from the parser means an unparsable rate; 0 skips the min/max clock
					// check, and any other value must lie between the channel's min and max
					// transfer clock.
					defTxClock = RaidToolLib.getPeriodFromClockString(parm, ch);
					if (defTxClock == -1) {
					    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
								new String[] { new StringBuilder().append(dataRate).toString() });
					} else if (defTxClock != 0
							&& (defTxClock < ch.getMinXferClock() || defTxClock > ch.getMaxXferClock())) {
						return RaidToolLib.invalidConfig(raidcmd, "command_current_channel_doesnot_support",
								new String[] { new StringBuilder().append(dataRate).toString() });
					}	            	
	            } else if (arrayParms[i].startsWith("mcs=")) {
	                if (!device.isISCSI()) {
	                	return RaidToolLib.InvalidTarget(raidcmd, 
	                		    "command_parameter_only_support_for_iscsi_models", null);
	                } else if (!ch.isNetHost()){
	                	return RaidToolLib.InvalidTarget(raidcmd, 
	                		    "command_parmeter_could_be_applied_to_iscsi_host_channel_only", null);
	                } else {
 		            	try {
		            		// mcs must be an index into the host channel array, from 0 to length -
		            		// 1.
		            		mcsID = Integer.parseInt(arrayParms[i].substring(arrayParms[i].indexOf("=") + 1));
 		            		if (mcsID >= device.getHostChannel().length || mcsID < 0) {
 		            			return RaidToolLib.invalidParamter(raidcmd, 
 		    		                    "command_result_invalid_param", new String[] {
 		                                    new StringBuilder().append(arrayParms[i]).toString() });
 		            		}
 		            	} catch (Exception e) {
 		            		return RaidToolLib.invalidParamter(raidcmd, 
 		                                    "command_result_invalid_param", new String[] {
 		                                        new StringBuilder().append(arrayParms[i]).toString() });
 		            	}
	                } 
	            }
	            else {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[] { new StringBuilder().append(arrayParms[i]).toString() });
	            }

	        }
	        boolean changed = false;
	        // Configure channel
            if (mode != -1) {
                if (!ch.canChangeMode()) {
                			//Product does not support changing channel mode.
	                this.stdOP.setValues("", 1, 1, "command_set_can_change_channel_mode", null, null, null);
	                raidcmd.println(this.stdOP.getOutput());
	                return 1;
                }
                // The mode is only written when it differs from the current mode bit, so an
                // unchanged mode does not count as a change.
                if (mode != (ch.getChannelMode() & 1))
                {
                	try {
	                    ch.setChannelParameter(1, 1, mode);
			    		// The cached channel object is only refreshed when the CLI is initialised;
			    		// otherwise later reads may see older values.
			    		if (raidcmd.getCLIMode().isInit()) {
			    			device.refreshEIObjectData(ch);
			    		}
	                    changed = true;
                	} catch (Exception e) {
		                this.stdOP.setValues("", 1, 1, "command_set_fail_to_configure_specified_channel", null, null, null);
		                raidcmd.println(this.stdOP.getOutput());
		                return 1;
                	}
                }
            }
            // Both sides are null only when no new IDs were given; then IDs are written only for a
            // delete, and the side that was not deleted keeps its current list.
            if (pid == null && sid == null) {
	            if (bNoPid || bNoSid) {
	            	try {
		            	if (ch.isDrive()) {
		            		// Cannot delete ID of drive channel.
		                    return RaidToolLib.Fail(raidcmd, "command_cannot_delete_drive_channel_id", null);
		            	}
		            	if (bNoPid && !bNoSid) {
		            		sid = ch.getHostIdList(false);
		            	} else if (!bNoPid && bNoSid) {
		            		pid = ch.getHostIdList(true);
		            	}
		                ch.setScsiId(pid, sid);
			    		if (raidcmd.getCLIMode().isInit()) {
			    			device.refreshEIObjectData(ch);
			    		}
		                changed = true;
	            	} catch (Exception e) {
		                this.stdOP.setValues("", 1, 1, "command_set_fail_to_configure_specified_channel", null, null, null);
		                raidcmd.println(this.stdOP.getOutput());
		                return 1;
	            	}
	            }
            } else {
            	// A side with no new IDs is counted by its current list length, so the
            	// point-to-point limit checks the combined result.
            	int pl = pid == null ? 0 : pid.length;
            	int sl = sid == null ? 0 : sid.length;
            	try {
	                if (pl == 0)
	            		pl = ch.getHostIdList(true).length;
	                if (sl == 0)
	            		sl = ch.getHostIdList(false).length;
            	} catch (Exception e) {
            		
            	}
                if( (ch.isFibreHost() 
                      && ch.getFibreConnectionMode(true)
                           == 1) 
                  || ch.isFibre16G()) {
                    if (device.support371FW) {
				        // pl + sl is never negative, so on this branch only the per-controller
				        // limit of one ID applies; the other branch also limits the total to one.
				        if (pl > 1 || sl > 1 || (pl + sl) < 0) {
	                        return RaidToolLib.invalidStatus(raidcmd, 
	                        		"command_fibre_channel_can_only_have_one_id_while_point_to_point", null);
				        }
                    } else {
	    	            if (pl > 1 || sl > 1 || (pl + sl) > 1) {
	                        return RaidToolLib.invalidStatus(raidcmd, 
	                        		"command_each_host_channel_cannot_allow_multiple_id_for_each_controller", null);
	    	            }
                    }
                }
	            // The side not given takes the list read before parsing, unless that side was set
	            // to delete.
	            if (pid != null && sid == null && !bNoSid) {
	            	sid = sids;
	            } else if (pid == null && sid != null && !bNoPid) {
	            	pid = pids;
	            }
	            // The same ID on both controllers is refused; the message names the aid when a bid
	            // was given, and the bid otherwise.
	            if (pid != null && sid != null) {
	            	for (int pp : pid) {
	            		for (int ss : sid) {
	            			if (pp == ss) {
	            				if ((bInputPid && bInputSid) || (!bInputPid && bInputSid)) {
			                        return RaidToolLib.invalidStatus(raidcmd, 
			                        		"command_set_channel_assigned_aid", new String[] {
			                        				new StringBuilder().append(ss).toString() });
	            				} else {
			                        return RaidToolLib.invalidStatus(raidcmd, 
			                        		"command_set_channel_assigned_bid", new String[] {
			                        				new StringBuilder().append(ss).toString() });
	            				}
	            			}
	            		}
	            	}
	            }
                // a SAS host channel takes only one ID per controller
                if (ch.isSASHost() && pid != null && pid.length > 1) {
                	this.stdOP.setValues("", 1, 19, "command_set_sas_host_AID", null, null, null);
    	            raidcmd.println(this.stdOP.getOutput());
                	return 19;
                }
                if (ch.isSASHost() && sid != null && sid.length > 1) {
                	this.stdOP.setValues("", 1, 19, "command_set_sas_host_BID", null, null, null);
    	            raidcmd.println(this.stdOP.getOutput());
                	return 19;
                }
                try {
		            // For a drive channel, pids and sids hold the drive IDs read before parsing.
		            ch.setScsiId(pid, sid);
		    		if (raidcmd.getCLIMode().isInit()) {
		    			device.refreshEIObjectData(ch);
		    		}
	                changed = true;
                } catch (Exception e) {
	                this.stdOP.setValues("", 1, 1, "command_set_fail_to_configure_specified_channel", null, null, null);
	                raidcmd.println(this.stdOP.getOutput());
	                return 1;
                }
            }
            if (defTxClock != -1) {
            	try {
	              	ch.setChannelParameter(15, 0, defTxClock);
		    		if (raidcmd.getCLIMode().isInit()) {
		    			device.refreshEIObjectData(ch);
		    		}
		            changed = true;
            	} catch (Exception e) {
					this.stdOP.setValues("", 1, 5, "command_set_date_rate_is_invalid",
							new String[] { new StringBuilder().append(dataRate).toString() }, null, null);
		            raidcmd.println(this.stdOP.getOutput());
		            return 5;
            	}
            }
	        if (mcsID != -1) {
	        	// MCS cannot be changed on a trunked or mapped channel.
	            try {
	            	try {
		            	// A failure while reading the trunk group is ignored and the mapped check
		            	// still runs.
		            	ArrayList<Channel> trunkGroup = device
				        	.getTrunkGroupByChNum(ch.getPhysicalChannelNumber());				            	
		            	if (trunkGroup != null && trunkGroup.size() > 0) {
		            			return RaidToolLib.invalidConfig(raidcmd,
									"command_set_channel_can_not_modfigy_mcs", null);
		            	}
	            	} catch (Exception e) {
	            	}
		        	if (ch.isMapped()) {
						return RaidToolLib.invalidConfig(raidcmd,
								"command_set_channel_can_not_modfigy_mcs", null);
	        		}	            	
	        		// The EIException branch below treats status 0 with addStatus 1 as success,
	        		// and only that case sets changed.
	        		device.setChannelIscsiGroup(ch.getPhysicalChannelNumber(), 
	        				3, 248, mcsID);
	            } catch (EIException e) {
	            	if (e.status != 0 || e.addStatus != 1) { 
	            		return RaidToolLib.Fail(raidcmd, "command_set_channel_fail_to_edit_mcs", null);
	            	}
		            changed = true;
	            } catch (Exception e) {
            		return RaidToolLib.Fail(raidcmd, "command_set_channel_fail_to_edit_mcs", null);
	            }	    
			}
	       // A reset only happens when something was written; with -r alone the user is asked
	       // first, -r -y resets without asking, and without -r the message says the change
	       // applies after a reset.
	       if ( changed ) {
	           if (bReset  && !skipPrompt)
	           {
	               PromptMessage prompt = new PromptMessage(raidcmd,
	                       "Are you sure to reset controller ? (y or n)");
	               boolean response = prompt.DoAsk("y", "n");
	               if (response) {
	               	ResetThread m_resetThread = new ResetThread(raidcmd);
	               	// reset
	               	m_resetThread.Tstart();
	
	               	try {
	           			// Polls every 500 ms until the reset thread says the command may return;
	           			// an interrupt ends the wait and leaves status null.
	           			while (m_resetThread.canBeReturn == false) {
	           				Thread.currentThread();
	           				Thread.sleep(500);
	           			}
	           			status = "command_reset_re_connect_after_ready";
	           		} catch (Exception ex) {
	           		}
	               } else {
	                   status = "command_downlaod_take_effect_after_reset";
	               }
	           }
	           else if (bReset && skipPrompt)
	           {
	               ResetThread m_resetThread = new ResetThread(raidcmd);
	               // reset
	               m_resetThread.Tstart();
	
	               try {
	                   while (m_resetThread.canBeReturn == false) {
	                       Thread.currentThread();
	                       Thread.sleep(500);
	                   }
	                   status = "command_reset_re_connect_after_ready";
	               } catch (Exception ex) {
	               }
	           }
	           else if (!bReset && skipPrompt)
	           	   status = "command_downlaod_take_effect_after_reset";
	           
	           else
	               status = "command_downlaod_take_effect_after_reset";
	           
	       }
	       // When nothing changed, status 0 is printed with an empty message.
	       this.stdOP.setValues("", 1, 0, status == null ? "" : status, null, null, null);
	       raidcmd.println(this.stdOP.getOutput());
	        // rc is never reassigned, so every path that gets this far returns 0.
	        return rc;
	}



	/** Sets the controller host-side parameters given as command arguments.
	 * 
	 * @param rcmd raid command interface object
	 * @param arrayParms command arguments
	 * @return status */
	
	private int setControllerHostSideParameter(RaidCmd rcmd, String[] arrayParms)
	{
		String resonStrs = null;
		int needConfirm = 0;
		Device device = rcmd.m_device;
		try
        {
	        device.initAllChannels();
        }
        catch (Exception e)
        {
        }
		boolean cmdNeedReset = false;
		boolean paraJumbo=false;
		String JumboFrame = "disable"; 
		
		boolean canSetMax_Lun = true; //meanwhile, the max_lun can be adjusted only if none of the host LUn is mapped to host directly.
		SetPageData pageData = new SetPageData();
		SetPageData pageData69 = new SetPageData();

		boolean hasHostFibre4G = false;
		Channel[] chs = device.getHostChannel();
		for (int i = 0; i < chs.length; i++) 
		{
			Channel dch = chs[i];
			if (dch.isMapped() && !dch.isInternalChannel())
			{
				canSetMax_Lun = false;
			}
			// Only the low six bits of the channel type identify the interface. The same mask is
			// used in every channel check below.
			int chType = dch.getChannelType() & 0x3F;
			if (chType==Channel.FIBER && (dch.getMinXferClock() == 8)) {
				hasHostFibre4G = true;
			}
		}
		
		pageData.clearPageData();
		pageData.setPageNumber(6, 1);		// page 6	
		pageData69.clearPageData();
		pageData69.setPageNumber(6, 9);
		// At least one argument after the command word is required. Otherwise exit code 3 is
		// returned with a usage hint.
		if (arrayParms.length < 2) 
		{
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information",null, null, null);
			rcmd.println(stdOP.getOutput());
			return 3;
		}
		
		PAGE61 page61 = device.getPage61();
		try {
			page61.refreshData();
		}catch (Exception e) {}

		
		//check support interface
		Channel[] chls = device.getHostChannel();
		
		boolean bHaveFibre = false;
		boolean bHaveISCSI = false;
    	for (int i = 0; i < chls.length; i++) {
    		if ((chls[i].getChannelType() & 0x3F) == 2) {
    			bHaveFibre = true;
    			break;
    		}
    	}
		for (int i = 0; i < chls.length; i++) {
    		if ((chls[i].getChannelType() & 0x3F) == 17) {
    			bHaveISCSI = true;
    			break;
    		}
    	}
		int def = 0, max = 0, min = 0, value = 0;
		String parm = null;

		int mask = 0, dataValue = 0;
		int pMask = 0, pDataValue = 0;
		int mask69 = 0, dataValue69 = 0;
		boolean bReset = false;
		boolean bPrompt = false;
		// Arguments are handled left to right and only collected into page blocks. Any invalid or
		// unsupported argument returns before anything is written, so a command either writes all
		// of its settings or none of them.
		for (int j = 1; j < arrayParms.length; j++) {

			
			if (arrayParms[j].startsWith("queue-depth=")) {
				// get boundary
                def = page61.getDefaultHostQueCount();
				max = page61.getMaxHostQueCount();
				min = page61.getMinHostQueCount();
				// A minimum index of 0 is raised to 1, because index 0 has no power-of-two meaning
				// in the loop below.
				if (min == 0) 
				{
					min += 1;
				}
				
				parm = arrayParms[j].substring(12);
				if (parm.equalsIgnoreCase("auto")) 
				{
					// Both "auto" and "0" write index 0 without the range check.
					value = 0;
				} 
				else if (parm.equalsIgnoreCase("0")) 
				{
					value = 0;
				} 
				else if (!parm.equalsIgnoreCase("default")) 
				{
					try {
						value = Integer.parseInt(parm);
						boolean bIsFound = false;
						// Queue depth must be a power of two, 2^(i-1), with i in min..max. The
						// index i is what gets written, not the count. For example, 32 maps to
						// index 6 if 6 lies between min and max. Numbers that are not powers of
						// two are rejected.
						for (int i = min; i <= max; i++) 
						{
							if (i>0 && ((1<<(i-1))) == value) 
							{
								value = i;
								bIsFound = true;
								break;
							}
						}
						if (!bIsFound) 
						{
							stdOP.setValues("", 1,
						                    5,
						                    "command_set_host_invalid_queie_io_count",
						                    new String[]{ value + "", }, null, null);
						    rcmd.println(stdOP.getOutput());
						    return 5;
						}
					} 
					catch (NumberFormatException nfe) 
					{
						stdOP.setValues("", 1,
						                     5,
						                     "command_result_invalid_param",
						                     new String[] { parm + "", }, null, null);
			              rcmd.println(stdOP.getOutput());
			              return 5;
					}
				} 
				else 
				{
					value = def;
				}
                pageData.addDataBlock(2, 0, value); 
              }  
              else if (arrayParms[j].startsWith("max-lun=")) 
              {
            	// The LUN count cannot change while any non-internal host channel has a mapping.
            	// canSetMax_Lun was computed from the host channels above.
            	if (!canSetMax_Lun) {
            		return RaidToolLib.invalidStatus(rcmd, "command_Lun_be_mapped_to_host", new String[]{""});
            	}
            	// get boundary
            	def = page61.getDefaultLuns();
            	// The controller reports LUN counts as powers of two, but the page takes a 1-based
            	// index. The index is the smallest i with (n >> (i-1)) <= 1. For example, 8 gives
            	// 4, because 8, 4 and 2 are each greater than 1, so i grows to 4, and 1<<3 = 8.
            	int i=1;  
            	//Since the index uses 1,2,3,4...
            	//not 0, 1, 2, 3... calculate the index
            	while (((def >> (i-1))) > 1) 
            	    i++;
            	def = i;

            	max = page61.getMaxLuns();
            	for (i = 1; ((max >> (i-1))) > 1; i++);
            	max = i;
            	
            	min = page61.getMinLuns();
            	for (i = 1; ((min >> (i-1))) > 1; i++);
            	min = i;
            	

            	parm = arrayParms[j].substring(8);
            	if (!parm.equalsIgnoreCase("default")) 
				{
					try 
					{
						value = Integer.parseInt(parm);
						boolean bIsFound = false;
						for (i = min; i <= max; i++) 
						{
							if (i>0 && ((1<<(i-1))) == value) 
							{
								value = i;
								bIsFound = true;
								break;
							}
						}
						if (!bIsFound) 
						{
							stdOP.setValues("", 1,
						                    5,
						                    "command_set_host_invalid_luns_for_scsiId",
						                    new String[] { value + "", }, null, null);
						    rcmd.println(stdOP.getOutput());
						    return 5;
						}											
					} 
					catch (NumberFormatException nfe) 
					{
						stdOP.setValues("", 1,
							                    5,
							                    "command_result_invalid_param",
							                    new String[] { parm + "", }, null, null);
				        rcmd.println(stdOP.getOutput());
				        return 5;
					}
				} 
				else 
				{
					value = def;
				}

            	// This marks the setting that needs confirmation before it is written.
            	needConfirm |= 8;
                pageData.addDataBlock(3, 0, value); 
              }
              else if (arrayParms[j].startsWith("conn-mode=")) {
            	if (!bHaveFibre || device.isFibre16G()) {
            		stdOP.setValues("", 1,
									    14,
	                                    "command_set_not_support_set_host_cconn_mode",
										null, null, null);
					rcmd.println(stdOP.getOutput());
					return 14;
            	}
              	parm = arrayParms[j].substring(10);
              	mask |= 0x30;
              	if (parm.equalsIgnoreCase("loop")) 
              	{
              		dataValue |= 0x00;
              	} 
              	else if (parm.equalsIgnoreCase("point-to-point")) 
              	{
              		// Point-to-point is refused if any fibre host channel has too many IDs. With
              		// support371FW, the primary and secondary ID lists are limited to one each.
              		// Without it, the two lists may hold one ID between them.
              		boolean canNotDo = false;
              		for (int i = 0; i < chs.length; i++) 
              		{
              			Channel ch = chs[i];
              			int chType = ch.getChannelType() & 0x3F;
              			if ( chType == Channel.FIBER) 
              			{
              				int pl = ch.getHostIdList(true).length;
              				int sl = ch.getHostIdList(false).length;
              				if (device.support371FW) 
              				{
              					if (pl > 1 || sl > 1) 
              					{
              						canNotDo = true;
              						break;
              					}
              				} 
              				else 
              				{
              					if ((pl+sl) > 1) 
              					{
              						canNotDo = true;
              						break;
              					}
              				}
              			}
              		}

              		if (canNotDo) 
              		{
              			return RaidToolLib.invalidStatus(rcmd, "command_multiple_ids_not_allowed_in_point_to_point_only_mode", null);
              		}
              		else 
              		{
                        // The bit is set before the firmware check, but returning here discards
                        // it, because nothing has been written yet.
                        dataValue |= 0x10;
                        if (!device.support348FW) {
                        	stdOP.setValues("", 1,
      									    14,
      	                                    "command_set_not_support_p2p",
      										null, null, null);
      						rcmd.println(stdOP.getOutput());
      						return 14;
                        }
              		}
              	} 
              	else if (parm.equalsIgnoreCase("auto")) 
                {
              	  dataValue |= 0x20;
              		
              	  // Auto mode is refused when a fibre host channel reports a minimum transfer
              	  // clock of 8. hasHostFibre4G is set from that check in the first channel loop.
              	  if (hasHostFibre4G) 
              	  {
      				stdOP.setValues("", 1,
   									    14,
   	                                    "command_set_not_support_auto",
   										null, null, null);
   					rcmd.println(stdOP.getOutput());
   					return 14;
              	  }
              	} 
              	else 
              	{
              		stdOP.setValues("", 1,
       									    5,
       	                                    "command_result_invalid_param",
       	                                    new String[]{ parm, }, null, null);
       					rcmd.println(stdOP.getOutput());
       					return 5;
              	}
              } 
              else if (arrayParms[j].startsWith("concurrent=")) 
              {
            	  if (!device.support347FW) 
            	  {
            		  stdOP.setValues("", 1,
         									    14,
         	                                    "command_set_not_support_host_concurrent_conn",
         										null, null, null);
      					rcmd.println(stdOP.getOutput());
      					return 14;
            	  }
            	  try 
            	  {
            		ValidValueList vl = device.getPageDataValueList(6, 1, 4);
                  	parm = arrayParms[j].substring(11);
                  	if (parm.equalsIgnoreCase("default")) 
                  	{
                  		pageData.addDataBlock(4, 0, vl.getDefaultIndex());
                  	} 
                  	else 
                  	{
                  		try 
                  		{
                  			value = Integer.parseInt(parm);
                  		} 
                  		catch (NumberFormatException nfe) 
                  		{
                  			stdOP.setValues("", 1,
    									                 5,
    											         "command_result_invalid_param",
    										            new String[] { parm + "", }, null, null);
  					           rcmd.println(stdOP.getOutput());
  						       return 5;
                  		}
                  		// The number entered must match one of the listed values. The written
                  		// value is the list's base index plus the position of the match, not the
                  		// number itself.
                  		int[] v = vl.getValueList();
                  		boolean found = false;
                  		for (int i = 0; i < vl.getNumberOfValue(); i++) 
                  		{
                  			if (v[i] == value) 
                  			{
                  				found = true;
                  				pageData.addDataBlock(4, 0, vl.getBaseIndex() + i);
                  				break;
                  			}
                  		}
                  		if (!found) 
                  		{
                  			stdOP.setValues("", 1,
      									                5,
      											        "command_result_invalid_param",
      										           new String[] { parm + "", }, null, null);
  					          rcmd.println(stdOP.getOutput());
  						      return 5;
                  		}
                    }
            	  } 
            	  catch (Exception e) 
            	  {
            	  }
              } 
              else if (arrayParms[j].startsWith("num-tag=")) 
              {
            	  if (!device.support347FW) 
            	  {
            		  stdOP.setValues("", 1,
         									    14,
         	                                    "command_set_not_support_host_no_of_tag",
         										null, null, null);
      					rcmd.println(stdOP.getOutput());
      					return 14;
            	  }
            	  try 
            	  {
            		ValidValueList vl = device.getPageDataValueList(6, 1, 5);
                  	parm = arrayParms[j].substring(8);
                  	if (parm.equalsIgnoreCase("default")) 
                  	{
                  		pageData.addDataBlock(5, 0, vl.getDefaultIndex());
                  	} 
                  	else 
                  	{
                  		try 
                  		{
                  			value = Integer.parseInt(parm);
                  		} 
                  		catch (NumberFormatException nfe) 
                  		{
                  			stdOP.setValues("", 1,
    									                 5,
    											         "command_result_invalid_param",
    										            new String[] { parm + "", }, null, null);
  					           rcmd.println(stdOP.getOutput());
  						       return 5;
                  		}
                  		int[] v = vl.getValueList();
                  		boolean found = false;
                  		for (int i = 0; i < vl.getNumberOfValue(); i++) 
                  		{
                  			if (v[i] == value) 
                  			{
                  				found = true;
                  				pageData.addDataBlock(5, 0, vl.getBaseIndex() + i);
                  				break;
                  			}
                  		}
                  		if (!found) 
                  		{
                  			stdOP.setValues("", 1,
      									                5,
      											        "command_result_invalid_param",
      										           new String[] { parm + "", }, null, null);
  					          rcmd.println(stdOP.getOutput());
  						      return 5;
                  		}
                    }
            	  }
            	  catch (Exception e) 
            	  {
            	  }
              } 
              else if (arrayParms[j].startsWith("dev-type=")) 
              {
            	  if (!device.support347FW) 
            	  {
            		  stdOP.setValues("", 1,
         									    14,
         	                                    "command_set_not_support_peripheral_dev",
         										null, null, null);
      					rcmd.println(stdOP.getOutput());
      					return 14;
            	  }
            	  parm = arrayParms[j].substring(9);
            	  if (parm.equalsIgnoreCase("no-dev")) 
            	  {
            		  value = 0;
            	  } 
            	  else if (parm.equalsIgnoreCase("dir-acc")) 
            	  {
            		  value = 1;
            	  } 
            	  else if (parm.equalsIgnoreCase("seq-acc")) 
            	  {
            		  value = 2;
            	  } 
            	  else if (parm.equalsIgnoreCase("processor")) 
            	  {
            		  value = 3;
            	  } 
            	  else if (parm.equalsIgnoreCase("cdrom")) 
            	  {
            		  value = 4;
            	  } 
            	  else if (parm.equalsIgnoreCase("scanner")) 
            	  {
            		  value = 5;
            	  } 
            	  else if (parm.equalsIgnoreCase("mo")) 
            	  {
            		  value = 6;
            	  } 
            	  else if (parm.equalsIgnoreCase("storage")) 
            	  {
            		  value = 7;
            	  } 
            	  else if (parm.equalsIgnoreCase("enclosure")) 
            	  {
            		  value = 8;
            	  } 
            	  else if (parm.equalsIgnoreCase("unknown")) 
            	  {
            		  value = 9;
            	  } 
            	  else 
            	  {
            		  stdOP.setValues("", 1,
						                5,
								        "command_result_invalid_param",
							           new String[] { parm + "", }, null, null);
				       rcmd.println(stdOP.getOutput());
				       return 5;
                  }
            	  pageData.addDataBlock(7, 0, value);
              }
              else if (arrayParms[j].startsWith("dev-qual=")) {
					
					if (!device.support347FW) {
						stdOP.setValues("",
								1,
								14,
								"command_ld_reassignment_not_support_in_this_interface_use_terminal",
								null, null, null);
						rcmd.println(stdOP.getOutput());
						return 14;
					}
					parm = arrayParms[j].substring(9);
					pMask |= 0x01;
					// The match is done by prefix, so any text that starts with "connect" or
					// "support" is accepted.
					if (parm.startsWith("connect")) {
						pDataValue |= 0x00;
					} else if (parm.startsWith("support")) {
						pDataValue |= 0x01;
					} else {
						stdOP.setValues("",
								1,
								5,
								"command_result_invalid_param",
								new String[] { parm + "", }, null, null);
						rcmd.println(stdOP.getOutput());
						return 5;
					}
				} 
              else if (arrayParms[j].startsWith("remove-media=")) 
              {
            	  if (!device.support347FW) 
            	  {
            		  stdOP.setValues("", 1,
         									    14,
         	                                    "command_set_not_support_removeable_media_dev",
         										null, null, null);
      					rcmd.println(stdOP.getOutput());
      					return 14;
            	  }
            	  parm = arrayParms[j].substring(13);
            	  pMask |= 0x02;
            	  if (parm.startsWith("disable")) 
            	  {
            		  pDataValue |= 0x00;
            	  } 
            	  else if (parm.startsWith("enable")) 
            	  {
            		  pDataValue |= 0x02;
            	  } 
            	  else 
            	  {
            		  stdOP.setValues("", 1,
						                5,
								        "command_result_invalid_param",
							           new String[] { parm + "", }, null, null);
				       rcmd.println(stdOP.getOutput());
				       return 5;
                  }
              } 
              else if (arrayParms[j].startsWith("lun-app=")) 
              {
            	  if (!device.support347FW) 
            	  {
            		  stdOP.setValues("", 1,
         									    14,
         	                                    "command_set_lun_applicability",
         										null, null, null);
      					rcmd.println(stdOP.getOutput());
      					return 14;
            	  }
            	  parm = arrayParms[j].substring(8);
            	  pMask |= 0x10;
            	  if (parm.startsWith("all-lun")) 
            	  {
            		  pDataValue |= 0x00;
            	  } 
            	  else if (parm.startsWith("lun-0")) 
            	  {
            		  pDataValue |= 0x10;
            	  } 
            	  else 
            	  {
						stdOP.setValues("", 1,
							5,
							"command_result_invalid_param",
							new String[] { parm + "", }, null, null);
						rcmd.println(stdOP.getOutput());
						return 5;
                  }
              } 
              else if (arrayParms[j].startsWith("chs=")) 
              {
            	  if (!device.support347FW) 
            	  {
            		  stdOP.setValues("", 1,
         									    14,
         	                                    "command_set_not_support_CHS",
         										null, null, null);
      					rcmd.println(stdOP.getOutput());
      					return 14;
            	  }
            	  parm = arrayParms[j].substring(4);
            	  try 
            	  {
            		value = Integer.parseInt(parm);
            		HostSideValidValueList hvl = device.getHostSideValidValueList(6, 1, 8);
            		// The CHS value is written as given if it does not exceed the count reported
            		// by the host-side value list. No lower bound is checked here.
            		if (value <= hvl.getNumberfValue()) {
            	     pageData.addDataBlock(8, 0, value);
            		}
            		else
            		{
            			stdOP.setValues("", 1,
  									                5,
  											        "command_set_host_invalid_chs_value",
  										           new String[] { parm + "", }, null, null);
					          rcmd.println(stdOP.getOutput());
						      return 5;
            		}
            	  } 
            	  catch (NumberFormatException nfe) 
            	  {
            		  stdOP.setValues("", 1,
						                5,
								        "command_set_host_invalid_chs_value",
							           new String[] { parm + "", }, null, null);
				       rcmd.println(stdOP.getOutput());
				       return 5;
            	  }
            	  catch (Exception e) {
            	  }
              }
              else if (arrayParms[j].toLowerCase().startsWith("chap=")) 
              {
            	  
            	  if (!bHaveISCSI) {
            		  stdOP.setValues("", 1,
       									    14,
       	                                    "command_set_chap_not_support",
       										null, null, null);
     					rcmd.println(stdOP.getOutput());
     					return 14;
            	  }
            	  
            	  parm = arrayParms[j].substring(5);            	  
            	  mask69 |= 0x01;
            	  // Only "chap=" and "jumbo-frame=" and "wake-on-lan=" are matched without regard
            	  // to case. All the other keys must be lowercase.
            	  if (parm.trim().toLowerCase().equalsIgnoreCase("enable")) 
            	  {
            		  dataValue69 |= 0x01;
            	  } 
            	  else if (parm.trim().toLowerCase().equalsIgnoreCase("disable")) 
            	  {
            		  dataValue69 |= 0x00;
            	  } 
            	  else 
            	  {
            		  stdOP.setValues("", 1,
						                5,
								        "command_result_invalid_param",
							           new String[] { parm.toString(), }, null, null);
				       rcmd.println(stdOP.getOutput());
				       return 5;
                  }
              }
              else if (arrayParms[j].toLowerCase().startsWith("jumbo-frame=")) 
              {
            	  paraJumbo=true;
            	  // Jumbo frames need an iSCSI host channel and support349FW.
            	  if (!bHaveISCSI || !device.support349FW) 
            	  {
            		  stdOP.setValues("", 1,
       									    14,
       	                                    "command_chap_not_support",
       										null, null, null);
     					rcmd.println(stdOP.getOutput());
     					return 14;
            	  }
            	  
            	  parm = arrayParms[j].substring(12); 
            	  // JumboFrame keeps the raw argument only on GS devices, because only those
            	  // devices run the dladm MTU step after the page write.
            	  if (device.isGS())
            	  {
            		  JumboFrame=parm;
            	  }
            	  mask69 |= 0x02;
            	  if (parm.trim().toLowerCase().equalsIgnoreCase("enable")) 
            	  {
            		  dataValue69 |= 0x02;
            	  } 
            	  else if (parm.trim().toLowerCase().equalsIgnoreCase("disable")) 
            	  {
            		  dataValue69 |= 0x00;
            	  } 
            	  else 
            	  {
            		  stdOP.setValues("", 1,
						                5,
								        "command_result_invalid_param",
							           new String[] { parm.toString(), }, null, null);
				       rcmd.println(stdOP.getOutput());
				       return 5;
                  }
              }
              else if (arrayParms[j].toLowerCase().startsWith("wake-on-lan=")) 
              {
            	  if (!device.isGS()) 
            	  {
            		  return RaidToolLib.notSupportFW(rcmd);
            	  }
            	  parm = arrayParms[j].substring(12);            	  
				  mask69 |= 0x100;
				  if (parm.trim().toLowerCase().equalsIgnoreCase("enable"))
				  {
					  dataValue69 |= 0x100;
				  }
				  else if (parm.trim().toLowerCase().equalsIgnoreCase("disable"))
				  {
					  dataValue69 |= 0x00;
				  }
				  else 
				  {
					  stdOP.setValues("", 1,
							                5,
									        "command_result_invalid_param",
								           new String[] { parm.toString(), }, null, null);
					  rcmd.println(stdOP.getOutput());
					  return 5;
				  }
              }
              else if (arrayParms[j].equalsIgnoreCase("-r")) 
              {
            	  bReset = true;
              } 
              else if (arrayParms[j].equalsIgnoreCase("-y")) 
              {
            	  bPrompt = true;
              } 
              else 
              {
            	  stdOP.setValues("", 1,
						                5,
								        "command_result_invalid_param",
							           new String[] { arrayParms[j] + "", }, null, null);
				       rcmd.println(stdOP.getOutput());
				       return 5;
              }
		}

		// The mode bits from conn-mode are merged into a single block at offset 1 of page 6/1. A
		// mask of zero means conn-mode was not given and the block is left out.
		if (mask > 0) 
		{
			pageData.addDataBlock(0x01, mask, dataValue);
		}
		// The dev-qual, remove-media and lun-app bits share offset 6. Each one adds its own bit to
		// pMask, so any combination can go out in one block.
		if (pMask > 0) 
		{
			pageData.addDataBlock(0x06, pMask, pDataValue);
		}
        // The chap, jumbo-frame and wake-on-lan bits share offset 1 of page 6/9. Each argument
        // sets its own bit in mask69 and, when enabled, in dataValue69.
        if (mask69 > 0) 
        {
        	pageData69.addDataBlock(0x01, mask69, dataValue69); 
        }
		try {
			// The prompt, the page writes and the reset handling run only when at least one page
			// setting was given. A command with only -r or -y writes nothing and does not reset.
			if (pageData.getDataBlock().length > 0 ||
				pageData69.getDataBlock().length > 0 ) {
				// Only max-lun sets bit 0x08 of needConfirm, so only that setting triggers the I/O
				// interruption prompt. The -y option skips this prompt as well as the reset prompt
				// below.
				if (!bPrompt && (needConfirm & 0x08) > 0) {
					PromptMessage prompt = new PromptMessage(rcmd,
							"Modifying this setting might interrupt ongoing I/Os.\nAre you sure you want to continue ? (y or n)");
					if (!prompt.DoAsk("y", "n")) {
						return RaidToolLib.userAbort(rcmd);
					}
				}

				//Clear Should Reset Flag first.
				device.getAndClearShouldResetFlag();
				if (pageData.getDataBlock().length > 0) {
					device.setPageData(pageData);
					// Both pages are checked separately and the results are ORed. If only the
					// first write asks for a reset, the second read does not hide it.
					cmdNeedReset |= device.getAndClearShouldResetFlag();
				}
				if (pageData69.getDataBlock().length > 0) {
					device.setPageData(pageData69);
					cmdNeedReset |= device.getAndClearShouldResetFlag();
				}

				if (device.isGS() && paraJumbo) 
				{
					// NAS CLI versions before 2.3.1 are set one external channel at a time with
					// "dladm set". Newer versions set every channel at once with "dladm setall".
					// The MTU is 8192 when jumbo frames are enabled and 1500 otherwise.
					if(!CommandHandler.isSupportNASCLIVer("2.3.1", device.cliver_nas))
					{					
						for (int i = 0; i < chs.length; i++) 
						{
							Channel ch = chs[i];
							if (!ch.isInternalChannel()) 
							{
								String chString = "ch" + ch.getPhysicalChannelNumber();
								try
								{
									int mtu = 1500;
									if(JumboFrame.equalsIgnoreCase("enable"))
									{
										mtu = 8192;
									}
									
									String dladmCommand = "dladm set " + chString + " -p mtu=" + mtu;
									Tool.printDebugMsg("dladm set start --" + dladmCommand);
									String oriResp = CommandHandler.executeFSSCommand(rcmd, dladmCommand, "dladmSet","Set");
									Tool.printDebugMsg("dladm set end");
									JSONObject obj = CommandHandler.generalSetCmdParser(rcmd, oriResp, "dladmSet");
									
									JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
									String code = codeObj.getString("Return");
									// The first two characters of the return code are dropped, and
									// the rest is read as hex. Any nonzero result stops the
									// command and prints the NAS response. The page writes made
									// above stay in effect.
									int intCode = Integer.parseInt(code.substring(2), 16);
									if(intCode != 0)
									{
										return CommandHandler.generalOutputSetting(rcmd, obj, false);
									}
								}
								catch(Exception jobEx)
								{
									
									RaidToolLib.printDbg("jobException: fs cmd -dladm set failed!", jobEx);
									return RaidToolLib.EIException(rcmd);
								}
							}
						}
					}
					else
					{
						try
						{
							int mtu = 1500;
							if(JumboFrame.equalsIgnoreCase("enable"))
							{
								mtu = 8192;
							}
							
							String dladmCommand = "dladm setall -p mtu=" + mtu;
							Tool.printDebugMsg("dladm setall start --" + dladmCommand);
							String oriResp = CommandHandler.executeFSSCommand(rcmd, dladmCommand, "dladmSet","Set");
							Tool.printDebugMsg("dladm setall end");
							JSONObject obj = CommandHandler.generalSetCmdParser(rcmd, oriResp, "dladmSet");
							
							JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
							String code = codeObj.getString("Return");
							int intCode = Integer.parseInt(code.substring(2), 16);
							if(intCode != 0)
							{
								return CommandHandler.generalOutputSetting(rcmd, obj, false);
							}
						}
						catch(Exception jobEx)
						{
							
							RaidToolLib.printDbg("jobException: fs cmd -dladm set failed!", jobEx);
							return RaidToolLib.EIException(rcmd);
						}
					}
				}
				
				
				
				// With -r and no -y, the user is asked before the reset. Declining leaves the
				// settings waiting for a later reset.
				if (bReset && !bPrompt) 
				{
					PromptMessage prompt = new PromptMessage(rcmd,"Are you sure to reset controller ? (y or n)");
					if (prompt.DoAsk("y", "n")) 
	                {
						// start to reset controller
						ResetThread m_resetThread = new ResetThread(rcmd);
						m_resetThread.Tstart();
				        try {
							// This polls every 500 ms until the reset thread says the command may
							// return.
							while (!m_resetThread.canBeReturn) 
							{
								Thread.currentThread();
								Thread.sleep(500);
							}
							resonStrs = "command_reset_re_connect_after_ready";
						} catch (Exception e) 
						{
						}
	                } 
					else 
					{
						resonStrs = "command_downlaod_take_effect_after_reset";
					}
				} 
				else if (bReset && bPrompt) 
				{
					// start to reset controller
					ResetThread m_resetThread = new ResetThread(rcmd);
					m_resetThread.Tstart();
			        try 
			        {
						while (!m_resetThread.canBeReturn) 
						{
							Thread.currentThread();
							Thread.sleep(500);
						}
						resonStrs = "command_reset_re_connect_after_ready";
					} 
			        catch (Exception e) 
			        {
			        }
				}
				else if (!bReset && bPrompt) 
				{
					// Without -r, the result reports a pending reset only if a page write raised
					// the reset flag.
					resonStrs = cmdNeedReset?"command_downlaod_take_effect_after_reset":"";
				} 
				else 	// (!bReset && !bPrompt)
				{	
					resonStrs = cmdNeedReset?"command_downlaod_take_effect_after_reset":"";
				}
			}
		} catch (EIException eiEx) 
	   	{
			stdOP.setValues("", 1,
	                21, "", null, null, null);
			rcmd.println(stdOP.getOutput());
			return 21;	
	   	}
		catch (AgentException agEx) 
		{
			stdOP.setValues("", 1,
						                1,
								        "command_set_fail_to_set_hostside_param",
							           null, null, null);
				       rcmd.println(stdOP.getOutput());
				       return 1;
		}

		String appendStr="";
		if (paraJumbo)
		{
			appendStr ="For the Jumbo Frame option, please make sure the network equipments were already supported and properly configured";
		}
		//on re-initial mode, need to refresh page61
		if (rcmd.getCLIMode().isInit()) {
			try {
				page61.refreshData();
			}catch (AgentException | EIException e) {}
		}
		
		// The jumbo-frame note is added to the output whenever that option was given, even if the
		// device is not GS.
		stdOP.setValues("", 1, 0, resonStrs==null?"":resonStrs, new String[]{appendStr+""}, null,
				null);
		rcmd.println(stdOP.getOutput());
		return 0;
	}
	

    /**
     * expand LD to has more size
     */
    private int expandLd(RaidCmd raidcmd, LogicalDrive ld, int expandSize, 
                         boolean online)
    {
        int retCode = 0;

        try
        {
            raidcmd.m_device.refreshEIObjectData(ld);
        }
        catch (Exception e)
        {
            // refresh failure is ignored
        }        

        // Each busy state is rejected with code 15 before any size checks, so an LD that is
        // migrating, initializing, expanding or adding drives is never sent an expand request.
        if (ld.isMigrateDrive())
        {
            stdOP.setValues("", 1, 15, "command_set_can_not_expand_migrate_in_progress", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 15;
        }
        
        if (ld.isInitOnline())
        {
            stdOP.setValues("", 1, 15, "command_set_ld_expand_in_status_online_init", new String[]{ld.getIdString()}, null, null);
            raidcmd.println(stdOP.getOutput());
            return 15;
        }
        
        if (ld.isInitOffline())
        {
            stdOP.setValues("", 1, 15, "command_set_ld_expand_in_status_offline_init", new String[]{ld.getIdString()}, null, null);
            raidcmd.println(stdOP.getOutput());
            return 15;
        }
        
        if (ld.isExpand())
        {
            stdOP.setValues("", 1, 15, "command_set_ld_expand_in_status_expanding", new String[]{ld.getIdString()}, null, null);
            raidcmd.println(stdOP.getOutput());
            return 15;
        }
        
        if (ld.isAddingDrive())
        {
            stdOP.setValues("", 1, 15, "command_set_can_not_expand_adding", new String[]{ld.getIdString()}, null, null);
            raidcmd.println(stdOP.getOutput());
            return 15;
        }
        
        //check drives' status (17 and 19: drive is being copied)
        ArrayList disks = ld.getDiskList();
        Disk disk = null;
        // One copying member drive is enough to refuse the whole expand; the loop returns on the
        // first match.
        for (int i = 0; i < disks.size(); i++)
        {
            disk = (Disk)disks.get(i);
            if (disk.getDriveStatus() == 17 ||
                    disk.getDriveStatus() == 19)
            {
                stdOP.setValues("", 1, 15, "command_set_can_not_expand_copying", null, null, null);
                raidcmd.println(stdOP.getOutput());
                return 15;
            }            
        }
        // RAID level value 1 cannot be expanded at all and gets code 20 rather than the busy code
        // 15.
        if (ld.getRaidLevel() == 1)
        {
            stdOP.setValues("", 1, 20, "command_set_nr_not_support_expand", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 20;
        }

        // The expandable size is a long but expandSize is an int, so the -1 (maximum) case narrows
        // it with a cast; the size comparison happens before the zero check, so a request of 0
        // with no free capacity still reaches the no-free-capacity error.
        long maxExpandSize = ld.getExpandableSize();
        if (expandSize == -1)
        {
            expandSize = (int)maxExpandSize; // expand it to max size
        }
        else
        {
            if (expandSize > maxExpandSize)
            {
                stdOP.setValues("", 1, 20, "command_create_size_to_large", null, null, null);
                raidcmd.println(stdOP.getOutput());
                return 20;
            }
        }

        // Checked after the -1 substitution, so "expand to max" on a drive with no room reports no
        // free capacity instead of sending a zero-size expand.
        if (maxExpandSize == 0)
        {
            stdOP.setValues("", 1, 20, "command_set_ld_expand_no_free_capacity", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 20;
        }
        
        try
        {
            ld.setLogicalDriveExpand(expandSize, online);
            raidcmd.m_device.refreshEIObjectData(ld);
            // In init mode the member disks are refreshed too, since their state changes along
            // with the LD after the expand starts.
            if (raidcmd.getCLIMode().isInit())
            {
                Disk diskTemp = null;
                for (int i = 0; i < disks.size(); i++)
                {
                    diskTemp = (Disk)disks.get(i);
                    diskTemp.refreshData();
                }    
            }
        }
        catch (AgentException ae)
        {
            stdOP.setValues("", 1, 1, "command_set_fail_to_expand_ld", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 1;
        }
        catch (EIException ee)
        {
            // command failed because the LD would exceed its maximum size
            if(ee.status == 65534)
            {
                if(ee.addStatus == 1)
                {
                    return RaidToolLib.Fail(raidcmd, "command_create_ld_max_size_exceed", null);
                }
            }

            stdOP.setValues("", 1, 21, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 21;
        }
        return retCode;
    }
    
    /**
     * add disk(s) to LD
     */
    private int addDrive(RaidCmd raidcmd, LogicalDrive ld, int[] drvIdx, boolean needPrompt)
    {
        int retCode = 0;
        
        try
        {
            raidcmd.m_device.refreshEIObjectData(ld);
        }
        catch (Exception ee)
        {
            // refresh failure is ignored
        }
        
        // Parity and rebuild tasks still allow adding drives; any other running task stops the add
        // with code 15 and names the task and LD.
        int[] code = RaidToolLib.getLdStatusAndProgressTaskCode(raidcmd.m_device, ld);
        for (int i = 0; i < code.length; i++)
        {
            if (code[i] != RaidToolLib.TASK_PARITY && code[i] != RaidToolLib.TASK_REBUILD)
            {
                stdOP.setValues("", 1, 15, "command_ld_is",  
                        new String[]{RaidToolLib.getLdTaskStatusAndProgress(raidcmd.m_device, ld, code[i]) + "", "Ld id " + ld.getIdString()}, null, null);
                raidcmd.println(stdOP.getOutput());
                return 15;
            }
        }        
        
        int raidLevel = ld.getRaidLevel();
        if (raidLevel == 1)
        {
            return RaidToolLib.invalidConfig(raidcmd, "command_set_nr_does_not_support_add", null);
        }
        
        // RAID level value 3 only accepts drives in pairs, so an odd count such as 3 indices is
        // refused before any disk is looked at.
        if (raidLevel == 3 && drvIdx.length % 2 != 0)
        {
            return RaidToolLib.invalidConfig(raidcmd, "command_set_r1_need_even_disks_to_add", null);        
        }

        // drvIdx values are positions in this device-wide list of objects of type 11, not slot
        // numbers; an index past the end reports the disk as not found.
        ArrayList aDisks = raidcmd.m_device.dataManager.getEIObjects(11);
        ArrayList aAddedDisks = new ArrayList();
        Disk disk;
        for (int d = 0; d < drvIdx.length; d++)
        {
            if (drvIdx[d] >= aDisks.size())
            {
                stdOP.setValues("", 1, 11, "command_show_disk_not_found", new String[]{drvIdx[d] + ""}, null, null);
                raidcmd.println(stdOP.getOutput());
                return 11;
            }

            disk = (Disk) aDisks.get(drvIdx[d]);
            // Only drives in status 0 or 2 can be added; any other status is reported with its
            // status string and the index given.
            if (disk.getDriveStatus() != 0 &&
                    disk.getDriveStatus() != 2)
            {
                stdOP.setValues("", 1, 15, "command_disk_is", new String[]{disk.getDriveStatusString() + "", drvIdx[d] + ""}, null, null);
                raidcmd.println(stdOP.getOutput());
                return 15;
            }

            if (ld.isSEDEnabled() && !disk.isEncryptionSupported())
            {
                return RaidToolLib.InvalidTarget(raidcmd, 
                        "message_custom_ld_diskShouldSupportSED", 
                        new String[]{"Slot " + disk.getSlotNumberNoCumu()});
            }
            
            if (raidcmd.m_device.isSupportMixDrive() == false)
            {
	            // check if we can add this drive
	            HashMap diskTypes = ld.getDiskTypeList();
	            // Without mixed-drive support the LD must already hold exactly one disk type and
	            // the new disk must be of that type.
	            if (diskTypes.size() != 1 || diskTypes.get(new Integer(disk.getType())) == null)
	            {
	                return RaidToolLib.invalidConfig(raidcmd, "command_create_ld_cant_mix_disk", null);
	            }
            }
            // Each new disk must be at least as large as the space the LD uses on one existing
            // member.
            if (disk.getDiskSize() < ld.getUsedSizeForOneDrv())
            {
                return RaidToolLib.invalidConfig(raidcmd, "command_configLD_invalidDiskSize", null);
            }
            
            // Every index is validated before anything is sent, so a bad entry anywhere in drvIdx
            // leaves the LD unchanged.
            aAddedDisks.add(disk);
        }  
        // get LD per drive size
        long usedSizePerDrv = Tool.queryLdPerDrvSize(raidLevel, ld.getDiskList().size(), ld.getSize());
                                    
        long ttlLDSize = Tool.queryLdTotalSize(raidLevel, ld.getDiskList().size() + aAddedDisks.size(), usedSizePerDrv);
		// sizes in MB: 67108864 is 64TB
		if (raidcmd.m_device.supportLD64TBEI()) {
			// With 64TB support the hard limit is 4294967296 MB; between 67108864 MB (64TB) and
			// that limit the user is asked to confirm, unless needPrompt is false, in which case
			// the add goes ahead without asking.
			if (ttlLDSize > 4294967296L) {
				return RaidToolLib.Fail(raidcmd, "command_create_ld_max_size_exceed", null);
			} else if (needPrompt && ttlLDSize > 67108864L) {
				PromptMessage prompt = new PromptMessage(raidcmd,
						raidcmd.getProperty("command_create_ld_size_exceed_64TB"));
				if (!prompt.DoAsk("y", "n")) {
					return RaidToolLib.userAbort(raidcmd);
				}
			}
		} else {
			// Without 64TB support anything over 67108864 MB (64TB) is refused outright.
			if (ttlLDSize > 67108864L) {
				return RaidToolLib
						.Fail(raidcmd, "command_create_ld_max_size_exceed", null);
			}
		}
        
        try
        {
            // The added disks are refreshed before the LD so the LD refresh sees their new
            // membership.
            ld.AddDisks(aAddedDisks);
            for (int j = 0; j < aAddedDisks.size(); j++)
            {
                disk = (Disk) aAddedDisks.get(j);
                raidcmd.m_device.refreshEIObjectData(disk);
            }
            raidcmd.m_device.refreshEIObjectData(ld);
        }
        catch (AgentException ae)
        {
            stdOP.setValues("", 1, 1, "command_set_failed_to_add_disks_to_ld", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 1;
        }
        catch (EIException ee)
        {
            // command failed because the LD would exceed its maximum size
            if(ee.status == 65534)
            {
                if(ee.addStatus == 1) 
                {
                   return RaidToolLib.Fail(raidcmd, "command_create_ld_max_size_exceed", null); 
                }   
            }
            stdOP.setValues("", 1, 21, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 21;
        }
        stdOP.setValues("", 1, 0, "command_add_disk_to_logical_drive",  
                new String[] {drvIdx.length + "", ld.getIdString() + ""}, null, null);
        raidcmd.println(stdOP.getOutput());
        return stdOP.getRetCode();
    }

    /**
     * LD media scanning on all disks of the LD; opType 145 aborts the scan
     */
    private int LdMediaScan(RaidCmd raidcmd, LogicalDrive ld, int opType, int priority)
    {
        int ldstatus = ld.getStatus();
        long ldstate = ld.getState();
        String status = "";

        // The checks run in this order and only the first match is reported; opType 145 (abort)
        // skips the rebuild-state and bad-status checks so a scan can still be stopped on a
        // degraded LD.
        if (ldstatus == 1)
            status = raidcmd.getProperty("command_set_cannot_scan_rebuilding");
        else if (opType != 145 &&
                 ldstatus == 3 && (ldstate & 0x01l) == 1)
            status = raidcmd.getProperty("command_set_cannot_scan_rebuilding");
        else if (ldstatus == 0 && (ldstate & 0x01l) == 1)
            status = raidcmd.getProperty("command_set_cannot_scan_parity");
        else if (ld.isAddingDrive())
            status = raidcmd.getProperty("command_set_cannot_scan_adding");
        else if (ld.isMigrateDrive())
            status = raidcmd.getProperty("command_set_cannot_scan_migrating");
        else if (ld.isInitOnline())
            status = raidcmd.getProperty("command_set_cannot_scan_online_init");
        else if (ld.isExpand())
            status = raidcmd.getProperty("command_set_cannot_scan_expanding");
        else if (opType != 145 &&
                 ldstatus >= 3 && ldstatus <= 7)
            status = "LD status: Bad";

        // A non-empty status means one of the checks above matched.
        if (!status.equals(""))
        {
            stdOP.setValues("", 1, 15, "command_status_is_invalid", new String[]{status+""}, null, null);
            raidcmd.println(stdOP.getOutput());
            return 15;
        }

        //check drives' status
        ArrayList aDisks = ld.getDiskList();
        Disk disk;
        for (int i = 0; i < aDisks.size(); i++)
        {
            disk = (Disk) aDisks.get(i);
            disk.getSparePoolId();
            
            try
            {
                raidcmd.m_device.refreshEIObjectData(disk);
            }
            catch (Exception e)
            {
                // no need here
            }
 
            // Starting a scan fails if any member drive already has state bit 0 set; aborting
            // instead needs the LD itself to be scanning.
            if (opType != 145)
            {
            	if ((disk.getDriveState() & 1) == 1)
            	{
	                return RaidToolLib.opInProgress(raidcmd, 
	                        "command_set_cannot_scan_scanning", new String[]{ld.getIdString()+""});
            	}
            }
            else
            {
                if (!ld.isMediaScan())
                {
                    stdOP.setValues("", 1, 15, "command_set_cannot_abort_scan_scanning", new String[]{ld.getIdString()+""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 15;                    
                }
            }
        }

        // The command goes to each member disk in turn; an AgentException stops the loop, so the
        // disks before the failing one keep the new scan state, while EIExceptions are skipped and
        // the loop carries on.
        for (int i = 0; i < aDisks.size(); i++)
        {
            try
            {
                disk = (Disk) aDisks.get(i);
                if (opType == 145)
                {
                    raidcmd.m_device.setDiskMediaScanAbort(disk);
                }
                else
                {
                    raidcmd.m_device.setDiskMediaScan(disk, opType, priority);
                }
                disk.refreshData();
            }
            catch (AgentException ae)
            {
                if (opType == 145)
                {
                    stdOP.setValues("",1,1, "command_set_failed_to_perform_operation_of_scanning_ld", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 1;
                }
                else
                {
                    stdOP.setValues("",1,1, "command_set_failed_to_perform_operation_of_scanning_ld", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 1;             
                }
            }
            catch(EIException e)
            {
                // no need to handle here
            }
        }
        stdOP.setValues("",1,0, "", null, null, null);
        raidcmd.println(stdOP.getOutput());

        return stdOP.getRetCode();  
    }

    /**
     * regenerate parity for LD; mode -1 aborts it
     */
    private int LdRegenParity(RaidCmd raidcmd, LogicalDrive ld, int mode)
    {
        int ldstatus = ld.getStatus();
        long ldstate = ld.getState();

        // Refused only when the LD both reports parity as unsupported and has a RAID level value
        // below 3.
        if (!ld.canDoOp("parity") &&
            ld.getRaidLevel() < 3)
        {
            stdOP.setValues("",1,19, "command_set_cannot_parity_r1", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 19;
        }

        try
        {
            // Any mode other than -1 starts regeneration and is passed through to the device as
            // given.
            if (mode != -1)
            {
                if (ld.isParity())
                {
                    return RaidToolLib.opInProgress(raidcmd, 
                            "command_ld_is_checking_parity",
                            new String[]{ld.getIdString()});
                }
    
                if (ldstatus == 1)
                {
                    stdOP.setValues("",1,19, "command_set_cannot_parity_rebuilding", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 19;
                }
                else if (ldstatus == 3 && (ldstate & 0x01l) == 1)
                {
                    stdOP.setValues("",1,19, "command_set_cannot_parity_rebuilding", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 19;
                }
    
                raidcmd.m_device.setLogicalDriveRegenerateParity(ld, mode);
                ld.refreshData();
                if (raidcmd.getCLIMode().isInit())
                {
                    ArrayList disks = ld.getDiskList();
                    Disk diskTemp = null;
                    for (int i = 0; i < disks.size(); i++)
                    {
                        diskTemp = (Disk)disks.get(i);
                        diskTemp.refreshData();
                    }    
                }
            }
            else
            {        
                if (!ld.isParity())
                {
                    stdOP.setValues("",1,15, "command_set_ld_parity_cannot_abort", new String[]{ld.getIdString()}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 15;
                }
    
                // Aborting is refused when the LD is status 0 without state bit 0 set, even though
                // isParity reported true.
                if (ldstatus == 0 && (ldstate & 0x01l) != 1)
                {
                    stdOP.setValues("",1,1, "command_set_failed_to_perform_check_parity_of_ld", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 1;
                }
    
                raidcmd.m_device.setLogicalDriveRegenerateParityAbort(ld);
                ld.refreshData();
                if (raidcmd.getCLIMode().isInit())
                {
                    ArrayList disks = ld.getDiskList();
                    Disk diskTemp = null;
                    for (int i = 0; i < disks.size(); i++)
                    {
                        diskTemp = (Disk)disks.get(i);
                        diskTemp.refreshData();
                    }    
                }
            }
        }
        catch (AgentException ae)
        {
            stdOP.setValues("",1,1, "command_set_failed_to_perform_check_parity_of_ld", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 1;
        }
        catch(EIException ee)
        {
            stdOP.setValues("", 1, 21, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 21;
        }    
        return 0;
    }

	/**
	 * Expand logical drive
	 */
	private int setLogicalDriveExpand(RaidCmd raidcmd, String[] arrayParms) {
		int retCode = 0,size = -1;
		if (arrayParms.length <= 2) return RaidToolLib.noRequiredParamter( raidcmd );

		boolean needPrompt = true;
		boolean online = true;
		int [] lds = null;
	
		String parm = "";
	
		ArrayList LDs = raidcmd.m_device.dataManager.getEIObjects( 12);
		
		// A comma-separated list is accepted; the form of the first entry alone decides whether
		// the whole list is read as decimal indexes or hexadecimal ids.
		String ids[] = arrayParms[2].split(",");
		String configMode = "index";
		int radix = 10;
		// Values beyond the drive count are taken as hexadecimal ids
		try {
			int i = Integer.parseInt(ids[0], radix);
			// A value equal to the drive count still counts as an index here; it is rejected as
			// not found by the per-entry check below.
			if (i > LDs.size())
				throw new NumberFormatException();
		} catch (NumberFormatException e) {
			radix = 16;
			try {
				Integer.parseInt(ids[0], radix);
				configMode = "id";
			} catch (NumberFormatException ee) {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param" , new String[]{arrayParms[1] + ""});
			}
		}
		// Once radix is 16, every entry is parsed as hex, so "10" in id mode means drive id 16.
		lds = new int[ids.length];
		for (int j = 0; j < ids.length; j++) {
			try {
				lds[j] = Integer.parseInt(ids[j], radix);
				if (configMode.equals("index") && lds[j] >= LDs.size()) {
					stdOP.setValues("", 1, 11,"command_show_ld_not_found", new String[] { ids[j] + "" }, null, null);
					raidcmd.println(stdOP.getOutput());	
					return 11;
				}
			} catch (NumberFormatException nfe) {
				stdOP.setValues("", 1, 5,"command_result_invalid_param", new String[] { ids[j] + "" }, null, null);
				raidcmd.println(stdOP.getOutput());	
				return 5;
			}
		}
		
		for (int i = 3; i < arrayParms.length; i++) {
			if (arrayParms[i].startsWith("mode=")) {
				parm = arrayParms[i].substring(5);
				if (parm.equalsIgnoreCase("online")) {
					online = true;
				} else if (parm.equalsIgnoreCase("offline")) {
					online = false;
				} else {
					stdOP.setValues("", 1, 5,"command_result_invalid_param", new String[] { parm + "" }, null, null);
					raidcmd.println(stdOP.getOutput());	
					return 5;
				}
			} else if (arrayParms[i].toLowerCase().startsWith("size=")) {
				// Units are matched anywhere in the value, so "size=2gb" gives 2 * 1024 = 2048 MB;
				// a bare number is taken as MB.
				String strSize = arrayParms[i].substring(5).toLowerCase();
				if (strSize.indexOf("mb") >= 0) {
					parm = strSize.substring(0, strSize.indexOf("mb"));
					try {
						size = Integer.parseInt(parm);
						if (size <= 0) {
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param" , new String[]{parm + ""});
						}
					} catch (NumberFormatException nfe) {
						stdOP.setValues("", 1, 5,"command_result_invalid_param", new String[] { parm + "" }, null, null);
						raidcmd.println(stdOP.getOutput());	
						return 5;
					}
				} else if (strSize.indexOf("gb") >= 0) {
					parm = strSize.substring(0, strSize.indexOf("gb"));
					try {
						size = Integer.parseInt(parm);
						if (size <= 0) {
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param" , new String[]{parm + ""});
						}
						// Multiplying after the positive check can overflow int for very large GB
						// values.
						size *= 1024;
					} catch (NumberFormatException nfe) {
						stdOP.setValues("", 1, 5,"command_result_invalid_param", new String[] { parm + "" }, null, null);
						raidcmd.println(stdOP.getOutput());	
						return 5;
					}
				} else if (lds != null) {
					try {
						size = Integer.parseInt(strSize);
						if (size <= 0) {
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param" , new String[]{parm + ""});
						}
					} catch (NumberFormatException nfe) {
						stdOP.setValues("", 1, 5,"command_expand_size", new String[] { parm + "" }, null, null);
						raidcmd.println(stdOP.getOutput());	
						return 5;
					}
				}
			} else if (arrayParms[i].equalsIgnoreCase("-y")){
				needPrompt = false;
			} else {
				return RaidToolLib.unknownParamter(raidcmd , "command_cmd_known_param", new String[]{arrayParms[i]+""});
			}
		}
		// All target drives are validated first and expanded only afterwards, so a size limit hit
		// on a later drive stops the command before any drive is changed.
		if (lds != null && lds.length > 0) {

			ArrayList<LogicalDrive> ldList = new ArrayList<LogicalDrive>();
			for( int ldid: lds )
			{
				LogicalDrive tmpld =  null;
				if (configMode.contains("index")) {

					tmpld = (LogicalDrive) LDs.get(ldid);
				} else {

					tmpld = raidcmd.m_device.getLogicalDriveObject(ldid);
					if (tmpld == null) {
						return RaidToolLib.notExist(raidcmd, "command_show_ld_not_found", new String[]{Integer.toHexString(ldid)});
					}
				}

				// Check the total size after expansion against the supported maximum
				if (tmpld.getRaidLevel() != 1) {
					// Per-drive size plus the requested increase is converted back to a total
					// drive size, so the limit applies to the result of the expansion, not to the
					// increment.
					long tmpsize = Tool.queryLdPerDrvSize(tmpld.getRaidLevel(), tmpld.getDiskList().size(), tmpld.getSize());
					long ttlLDSize = Tool.queryLdTotalSize(tmpld.getRaidLevel(), tmpld.getDiskList().size(), (tmpsize+size));
					if (raidcmd.m_device.supportLD64TBEI())
					{
						// With 64 TB support the hard ceiling is 4L*1024^3; totals above
						// 64L*1024^2 only trigger a confirmation unless -y was given. Without that
						// support 64L*1024^2 is the hard ceiling.
						if(ttlLDSize > 4L*1024L*1024L*1024L)
						{
							return RaidToolLib.Fail(raidcmd, "command_create_ld_max_size_exceed" , null);
						}
						else if(needPrompt == true && ttlLDSize > 64L*1024L*1024L)
						{
							PromptMessage prompt = new PromptMessage(raidcmd,raidcmd.getProperty("command_create_ld_size_exceed_64TB"));
							if( prompt.DoAsk("y", "n") == false)
								return RaidToolLib.userAbort(raidcmd);
						}
					}
					else if(ttlLDSize > 64L*1024L*1024L)
					{
						return RaidToolLib.Fail(raidcmd, "command_create_ld_max_size_exceed" , null);
					}
				}
				ldList.add(tmpld);
			}

			// Expansion stops at the first failing drive; drives already expanded stay expanded
			// and no success line is printed.
			for( LogicalDrive ld:ldList )
			{

				retCode = expandLd(raidcmd , ld , size, online);
				if(retCode != 0)
					return retCode;
			}
			// In init mode the cached device data is reloaded so later commands see the new
			// layout; reload errors are ignored and do not change the result.
			if(raidcmd.getCLIMode().isInit()) {
				try {
					raidcmd.m_device.initAllSASAndBASAndBAT();
				} catch (AgentException e) {
				} catch (EIException e) {
				}
			}
			stdOP.setValues("", 1, 0,"", null, null, null);
			raidcmd.println(stdOP.getOutput());	
			return retCode;
		} else {
			stdOP.setValues("",1, 3, "command_no_specified_ld",null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
	}
	
	/**
	 * Add disk to logical drive
	 */
	private int setLogicalDriveAdd(RaidCmd raidcmd, String[] arrayParms) {
		int retCode = 0,index = -1;

		// Needs at least "set <ld> <disks>", and at most one trailing "-y" option; six or more
		// arguments are rejected with code 5.
		if (arrayParms.length <= 3) {
			stdOP.setValues("", 1, 3,"command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		if (arrayParms.length >= 6) {
			stdOP.setValues("", 1, 5,"", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		ArrayList aLDs = raidcmd.m_device.dataManager.getEIObjects(
				12);
		String configMode = "index";
		int radix = 10;
		try {
			index = Integer.parseInt(arrayParms[2], radix);
			// Same index/id rule as for expand: a value above the drive count is reparsed as a
			// hexadecimal id.
			if (index > aLDs.size())
				throw new NumberFormatException();
		} catch (NumberFormatException nfe) {
			radix = 16;
			try {
				index = Integer.parseInt(arrayParms[2], radix);
				configMode = "id";
			} catch (NumberFormatException nfe1) {
				stdOP.setValues("", 1,5,"command_result_invalid_param", new String[] { arrayParms[2] + "" },null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		int[] drvIdx = null;
		String ids[] = arrayParms[3].split(",");
		if (ids.length > 0) {
			drvIdx = new int[ids.length];
			for (int i = 0; i < ids.length; i++) {
				try {
					// Disk numbers are always parsed as decimal, whatever radix was chosen for the
					// logical drive.
					drvIdx[i] = Integer.parseInt(ids[i]);
				} catch (NumberFormatException nfe) {
					stdOP.setValues("", 1,5,"command_result_invalid_param", new String[] { ids[i] + "" },null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}

			boolean needPrompt = true;
			if(arrayParms.length==5)
			{
				if(arrayParms[4].equalsIgnoreCase("-y")){
					needPrompt = false;
				}
				else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param" , new String[]{arrayParms[4]+""});
				}

			}						

			LogicalDrive ld = null;
			// An index equal to the drive count is not in range, so it falls through to an id
			// lookup.
			if (configMode.equals("index") && index < aLDs.size()) {
				ld = (LogicalDrive) aLDs.get(index);
			} else {
				ld = raidcmd.m_device.getLogicalDriveObject(index);
			}

			if (ld == null) {
				stdOP.setValues("", 1,
						11,
						"command_show_ld_not_found",
						new String[] { arrayParms[2] + "" }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			}

			// The member count after adding all listed disks must not exceed the device's
			// per-drive maximum.
			if (ld.getMemberDisk().size() + ids.length > raidcmd.m_device
					.getSpecMaxDrviePerLD()) {
				return RaidToolLib.invalidConfig(raidcmd,
						"command_maxDisk_perLD",
						new String[] { raidcmd.m_device.getSpecMaxDrviePerLD()+"" });
			}

			if (drvIdx.length > 0)
			{
				retCode = addDrive(raidcmd, ld, drvIdx,needPrompt);
			}
			return retCode;
		} else {
			stdOP.setValues("", 1,5,"command_result_invalid_param", new String[] { arrayParms[3] + "" },null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
	}
	
	private int setLogicalDriveScan(RaidCmd raidcmd, String[] arrayParms){
		if (arrayParms.length < 3) {
			stdOP.setValues("", 1, 3,"command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		try {
			// Logical drive data is refreshed before lookup so indexes match the current set;
			// refresh failures are ignored.
			raidcmd.m_device.initAllLogicalDrives();
		} catch (Exception ex) {
		}
		ArrayList aLDs = raidcmd.m_device.dataManager.getEIObjects(12);
		String configMode = "index";
		int radix = 10;
		int[] lds = null;
		// One-pass is the default mode; "-a" replaces the mode with a separate value, and the last
		// mode option given wins.
		int mode = 18;
		int priority = 0;
		String parm = null;
		for (int i = 2; i < arrayParms.length; i++) {
			if (arrayParms[i].startsWith("mode=")) {
				parm = arrayParms[i].substring(5);
				if (parm.equalsIgnoreCase("one-pass")) {
					mode = 18;
				} else if (parm.equalsIgnoreCase("continues")) {
					mode = 17;
				} else {
					stdOP.setValues(
							"", 1, 5,
							"command_set_ld_scan_invalid_mode",
							new String[] { parm + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			} else if (arrayParms[i].startsWith("priority=")) {
				parm = arrayParms[i].substring(9);
				if (parm.startsWith("default")) {
					priority = 0;
				} else if (parm.startsWith("low")) {
					priority = 1;
				} else if (parm.startsWith("normal")) {
					priority = 2;
				} else if (parm.startsWith("improved")) {
					priority = 3;
				} else if (parm.startsWith("high")) {
					priority = 4;
				} else {
					stdOP.setValues(
							"", 1, 5,
							"command_result_invalid_param",
							new String[] { parm + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			} else if (arrayParms[i].equalsIgnoreCase("-a")) {
				mode = 145;
			} else {
				// Any argument that is not an option is taken as the drive list; if several are
				// given, only the last one is kept.
				String[] ids = arrayParms[i].split(",");
				lds = new int[ids.length];
				// Values beyond the drive count are taken as hexadecimal ids
				try {
					int idx = Integer.parseInt(ids[0], radix);
					if (idx > aLDs.size()) {
						throw new NumberFormatException();
					}
				} catch (NumberFormatException nfe) {
					radix = 16;
					try {
						Integer.parseInt(ids[0], radix);
						configMode = "id";
					} catch (NumberFormatException nfe1) {
						return RaidToolLib.invalidParamter(raidcmd,
								"command_result_invalid_param",
								new String[] { arrayParms[2] + "" });
					}
				}
				for (int j = 0; j < ids.length; j++) {
					try {
						lds[j] = Integer.parseInt(ids[j], radix);
					} catch (NumberFormatException nfe) {
						stdOP.setValues(
								"", 1,
								5,
								"command_result_invalid_param",
								new String[] { ids[j] + "" }, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}
			}
		}

		int retCode = 0;
		if (lds != null && lds.length > 0) {
			for (int i = 0; i < lds.length; i++) {
				LogicalDrive ld = null;
				String id = "";
				if (configMode.equals("index") && lds[i] < aLDs.size()) {
					ld = (LogicalDrive) aLDs.get(lds[i]);
					id = String.valueOf(lds[i]);
				} else {
					ld = raidcmd.m_device.getLogicalDriveObject(lds[i]);
					id = Integer.toHexString(lds[i]);
				}

				if (ld == null) {
					stdOP.setValues(
							"", 1,
							11,
							"command_show_ld_not_found",
							new String[] { id }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}

				// The priority level 0..4 is scaled by 3 before being passed on, so "high" sends
				// 12.
				retCode = LdMediaScan(raidcmd, ld, mode, priority * 3);
				// In init mode the scanned drive's cached data is refreshed even when the scan
				// failed, before the loop stops.
				if (raidcmd.getCLIMode().isInit()) {
					try {
						raidcmd.m_device.refreshEIObjectData(ld);
					} catch (AgentException e) {
					} catch (EIException e) {
					}
				}
				if (retCode != 0) {
					break;
				}
			}
			// Unlike expand and parity, no success line is printed here; only the scan result code
			// is returned.
			return retCode;
		} else {
			stdOP.setValues(
					"", 1,
					11,
					"command_set_ld_expand_no_specified_ld",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
	}
	
	/**
	 * LD regeneration parity
	 */
	private int setLogicalDriveParity(RaidCmd raidcmd, String[] arrayParms){
		
		int retCode = 0;
	
		if (arrayParms.length < 3) {
			stdOP.setValues(
					"", 1, 3,
					"command_use_help_or_man_for_more_information", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
			
		int[] lds = null;
		// Check is the default parity mode; "-a" sets -1 instead, and the last mode option given
		// wins.
		int mode = 9;
		String parm = null;
	
		ArrayList aLDs = raidcmd.m_device.dataManager.getEIObjects(12);
		String configMode = "index";
		int radix = 10;
	
		for (int i = 2; i < arrayParms.length; i++) {
			if (arrayParms[i].startsWith("mode=")) {
				parm = arrayParms[i].substring(5);
				if (parm.equalsIgnoreCase("check")) {
					mode = 9;
				} else if (parm.equalsIgnoreCase("regenerate")) {
					mode = 8;
				} else {
					stdOP.setValues(
							"", 1, 5,
							"command_result_invalid_param",
							new String[] { parm + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			} else if (arrayParms[i].equalsIgnoreCase("-a")) {
				mode = -1;
			} else {
				String[] ids = arrayParms[i].split(",");
				lds = new int[ids.length];
				try {
					int idx = Integer.parseInt(ids[0], radix);
					if (idx > aLDs.size()) {
						throw new NumberFormatException();
					}
				} catch (NumberFormatException nfe) {
					radix = 16;
					try {
						Integer.parseInt(ids[0], radix);
						configMode = "id";
					} catch (NumberFormatException nfe1) {
						return RaidToolLib.invalidParamter(raidcmd,
								"command_result_invalid_param",
								new String[] { arrayParms[2] + "" });
					}
				}
				for (int j = 0; j < ids.length; j++) {
					try {
						lds[j] = Integer.parseInt(ids[j], radix);
					} catch (NumberFormatException nfe) {
						stdOP.setValues(
								"", 1,
								5,
								"command_invalid_ld",
								new String[] { ids[j] + "" }, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}
			}
		}
	
		if (lds != null && lds.length > 0) {
			for (int i = 0; i < lds.length; i++) {
				LogicalDrive ld = null;
				String id = "";
				// Lookup falls back to an id when in id mode or when the index is not below the
				// drive count; the id is then shown in hex in the not-found message.
				if (!configMode.equals("index") || lds[i] >= aLDs.size()) {
					ld = raidcmd.m_device.getLogicalDriveObject(lds[i]);
					id = Integer.toHexString(lds[i]);
				} else {
				
					ld = (LogicalDrive) aLDs.get(lds[i]);
					id = String.valueOf(lds[i]);
				}
			
				if (ld == null) {
					stdOP.setValues(
							"", 1,
							11,
							"command_show_ld_not_found",
							new String[] { id }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
				
				// Drives are processed in the order given and the loop stops at the first non-zero
				// result, leaving earlier drives already handled.
				retCode = LdRegenParity(raidcmd, ld, mode);
				if (retCode != 0) {
					return retCode;
				}
			}
		} else {
			stdOP.setValues(
					"", 1,
					11,
					"command_remove_ld_specified_not_find",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
	
		stdOP.setValues("", 1,
				0, "", null, null, null);
		raidcmd.println(stdOP.getOutput());
		// Returns the code held by stdOP, which setValues just made 0.
		return stdOP.getRetCode();
	}
	
	
	private int setLogicalDriveRebuild(RaidCmd raidcmd, String[] arrayParms){
		// this is for [rebuild]
		// X5F_SET -ld {LD_id | LD_index} -rebuild [-y] [-a]
		if (arrayParms.length < 3){
			return RaidToolLib.noRequiredParamter(raidcmd);
		}else if (arrayParms.length > 5){
			return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[]{""+arrayParms[5]});
		}
		else{
			boolean bPrompt = true;
			boolean bAbort = false;
			// Load failures are ignored; a missing LD is reported later as "not found" rather than
			// as a load error.
			try {
				raidcmd.m_device.initAllLogicalVolumes();
				raidcmd.m_device.initAllLogicalDrives();
				raidcmd.m_device.initAllDisks();
			}catch(Exception e1){
			}
			int ldIdx=-1;
			ArrayList aLDs = raidcmd.m_device.dataManager.getEIObjects(12);
			String configMode="index";
			int radix = 10;
			try{
				ldIdx = Integer.parseInt(arrayParms[2],radix);
				// An argument equal to aLDs.size() still passes as an index here; the lookup below
				// then falls back to getLogicalDriveObject because the index path requires ldIdx <
				// size.
				if(ldIdx > aLDs.size())
				{
					throw new NumberFormatException();
				}
			}catch(NumberFormatException nfe2){
				// not a valid index, try it as a hexadecimal LD id
				radix = 16;
				try{
					// A decimal string like "10" can reach here only if it exceeded the LD count,
					// so it is reparsed as hex (0x10 = 16) and treated as an LD id.
					ldIdx = Integer.parseInt(arrayParms[2],radix);
					configMode = "id";
				}catch(NumberFormatException nfe3){
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{""+arrayParms[2]}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			// Options start at position 3 because positions 1 and 2 hold "-ld" and the LD
			// selector.
			for (int i=3; i<arrayParms.length; i++){
				if (arrayParms[i].equalsIgnoreCase("-y")){
					bPrompt = false;
				}else if (arrayParms[i].equalsIgnoreCase("-a")){
					bAbort = true;
				}else{
					// The return value is ignored, so an unknown option prints an error but the
					// command still continues.
					RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+arrayParms[i]});
				}
			}
			LogicalDrive ld=null;
			// The index path is taken only when the value parsed in base 10 and is strictly below
			// the list size; every other value is resolved as an LD id.
			if(configMode.equals("index")&&ldIdx<aLDs.size())
			{
				ld=(LogicalDrive)aLDs.get(ldIdx);
			}
			else
			{
				ld = raidcmd.m_device.getLogicalDriveObject(ldIdx);
			}
			if (ld==null)
			{
				stdOP.setValues("", 1, 11, "command_show_ld_not_found", new String[]{arrayParms[2]}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			}
			// The prompt is asked before the rebuild state is checked, so the user may confirm an
			// action that is then rejected.
			if (bPrompt == true){
				if (bAbort){
					PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to abort rebuilding of specified logical drive ? (y or n)");
					if (prompt.DoAsk("y", "n")==false){
						return RaidToolLib.userAbort(raidcmd);
					}
				}else{
					PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to rebuild specified logical drive ? (y or n)");
					if (prompt.DoAsk("y", "n")==false){
						return RaidToolLib.userAbort(raidcmd);
					}
				}
			}
			if (bAbort){
				try {
					// Aborting is allowed only while a rebuild is running; starting is allowed
					// only while one is not.
					if (ld.isRebuild() != true)
					{
						return RaidToolLib.invalidStatus(raidcmd, "command_set_ld_rebuild_in_status_rebuilding", null);
					}
					raidcmd.m_device.setLogicalDriveRebuildAbort(ld);
					
					// Cached LD and member disk data is refreshed only in init mode, so later
					// commands in the same session see the new rebuild state.
					if (raidcmd.getCLIMode().isInit() == true)
					{
						ld.refreshData();
						ArrayList disks = ld.getDiskList();
						Disk disk = null;
						for(int i=0;i<disks.size();i++){
							disk=(Disk)disks.get(i);
							disk.refreshData();
						}
					}
				} catch (AgentException ae) {
					return RaidToolLib.Fail(raidcmd, "command_rebuild_ld_failed", new String[] {""});
				} catch (EIException ee) {
					return RaidToolLib.Fail(raidcmd, "command_rebuild_ld_failed", new String[] {""});
				}
			}else{
				try {
					if (ld.isRebuild() == true)
					{
						return RaidToolLib.invalidStatus(raidcmd, "command_set_cannot_scan_rebuilding", null);
					}
					raidcmd.m_device.setLogicalDriveRebuild(ld);
					
					if (raidcmd.getCLIMode().isInit() == true)
					{
						ld.refreshData();
						ArrayList disks = ld.getDiskList();
						Disk disk = null;
						for(int i=0;i<disks.size();i++){
							disk=(Disk)disks.get(i);
							disk.refreshData();
						}
					}
				} catch (AgentException ae) {
					return RaidToolLib.Fail(raidcmd, "command_rebuild_ld_failed", new String[] {""});
				} catch (EIException ee) {
					// Status 65535 from the device is reported as having no spare or replacement
					// drive; any other status is a generic rebuild failure.
					if (ee.status == 65535)
						return RaidToolLib.Fail(raidcmd, "command_no_spareORreplacement_drvie_failed", new String[] {""});
					else
						return RaidToolLib.Fail(raidcmd, "command_rebuild_ld_failed", new String[] {""});
				}
			}
		}
		return RaidToolLib.Successful(raidcmd);
	}

	private int setLogicalDriveParms(RaidCmd raidcmd, String[] arrayParms)
	{
		boolean failed = false;
		String status = null;
		int ldIdx=-1;
		int primary = -1;
		String name= null;
		int writePolicy = -1;
		String parm = new String();
		try {
			raidcmd.m_device.initAllLogicalDrives();
		} catch (AgentException e2) {
			Tool.printErrorMsg(e2.getMessage(), e2);
		} catch (EIException e2) {
			Tool.printErrorMsg(e2.getMessage(), e2);
		}
		ArrayList aLDs = raidcmd.m_device.dataManager.getEIObjects(12);
		String configMode="index";
		int radix = 10;
		for (int i=1; i<arrayParms.length; i++){
			if (arrayParms[i].startsWith("assign=")){
				// Without 347 firmware in active mode, "assign=" is accepted but ignored, so
				// primary stays -1 and no assignment change is made.
				if(raidcmd.m_device.support347FW == true && raidcmd.m_device.isActiveMode() == true)	//assign is only handled for 347FW in active mode
				{
					parm = arrayParms[i].substring(7);
					if(parm.equalsIgnoreCase(ArgString.slotA())){
						primary = 0;
					}else if(parm.equalsIgnoreCase(ArgString.slotB())){
						// This inner check is always true, because this branch is entered only
						// when support347FW is true, so slot B maps to 3 here.
						if (raidcmd.m_device.support347FW == true)
							primary = 3;
						else
							primary = 1;
					}else if(parm.equalsIgnoreCase(ArgString.auto())){
						primary = 2;
						
					}else{
						return RaidToolLib.invalidParamter(raidcmd, parm);
					}
					// The low three bits of the controller config select a mode in which
					// assignment is refused; with support347FW always true here, slot A and auto
					// reach the last branch and return 5.
					if((raidcmd.m_device.getPage51().getRControllerConfig()&0x07)==0x00 || (raidcmd.m_device.getPage51().getRControllerConfig()&0x07)==0x07)
					{
						if (raidcmd.m_device.support347FW == false && primary == 1){
							stdOP.setValues("", 1, 14, "Not to use the option of 'assign'", null, null, null);
							raidcmd.println(stdOP.getOutput());
							return 14;
						}
						else if (raidcmd.m_device.support347FW == true && primary == 3)
						{
							stdOP.setValues("", 1, 1, raidcmd.getProperty("command_create_can_not_assign_secondary"), null, null, null);
							raidcmd.println(stdOP.getOutput());
							return 1;
						}
						else
						{
							stdOP.setValues("", 1, 5, " '"+parm+"'", null, null, null);
							raidcmd.println(stdOP.getOutput());
							return 5;
						}
					}
				}

			}else if(arrayParms[i].startsWith("name=")){
				name = arrayParms[i].substring(5);
				// Surrounding quotes are stripped here; stripping is repeated after the LD lookup,
				// so a name quoted twice such as "'x'" loses both layers.
				if((name.startsWith("\"") && name.endsWith("\"")) || (name.startsWith("'") && name.endsWith("'")))
				{
					name = name.substring(1,name.length() - 1);
					name = name.trim();
				}
			}else if(arrayParms[i].startsWith("write=")){
				parm = arrayParms[i].substring(6);
				// Matching uses startsWith, so values such as "write-backX" are also accepted; the
				// volume handler below requires an exact match instead.
				if(parm.startsWith("default")){
					writePolicy = 0;
				}else if(parm.startsWith("write-back")){
					writePolicy = 3;
				}else if(parm.startsWith("write-through")){
					writePolicy = 2;
				}else{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{""+parm}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}				
			}else{
				String[] ids = arrayParms[i].split(",");
				if (ids.length > 1){
					stdOP.setValues("", 1, 5, "command_set_ld_reassign_one_ld", null, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}else{
					try{
						// radix is never reset, so after one selector falls back to hex, any later
						// selector in the same command is parsed as hex too.
						ldIdx = Integer.parseInt(ids[0],radix);
						if(ldIdx > aLDs.size())
						{
							throw new NumberFormatException();
						}
					}catch(NumberFormatException nfe2){
						// not a valid index, try it as a hexadecimal LD id
						radix = 16;
						try{
							ldIdx = Integer.parseInt(ids[0],radix);
							configMode = "id";
						}catch(NumberFormatException nfe3){
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
						}
					}
				}
			}
		}
		
		//first fetch LogicalDrive
		if (ldIdx != -1){
			LogicalDrive ld=null;
			// The error below reports arrayParms[1], which is the LD selector only when it comes
			// first among the options.
			if(configMode.equals("index")&&ldIdx<aLDs.size())
			{
				ld=(LogicalDrive)aLDs.get(ldIdx);
			}
			else
			{
				ld = raidcmd.m_device.getLogicalDriveObject(ldIdx);
			}
			if (ld==null)
			{
				stdOP.setValues("", 1, 11, "command_show_ld_not_found", new String[]{arrayParms[1]}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			}
			//second resetConfiguration
			if ((name!=null) &&(!name.equals(ld.getLogicalDriveName())))
			{
				//need to check the length of name;
				if(name.equals("\"\""))
					name = "";
				 
				if((name.startsWith("\"") && name.endsWith("\"")) || (name.startsWith("'") && name.endsWith("'")))
				{
					name = name.substring(1,name.length() - 1);
					name = name.trim();
				}
				// Names are limited to 32 characters, measured after quotes are stripped and
				// whitespace is trimmed.
				if (name.length() > 32)
				{
					stdOP.setValues("", 1, 5, "command_set_ctlr_name_length_exceed", new String[] {name}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
				else
				{
					try{
						ld.setLogicalDriveName(name);
					}catch(Exception e){
						failed = true;
						status = "command_set_ld_name_failed";
					}
				}
			}
			// This check runs after a name change may already have been applied, so a rename can
			// succeed even when the command returns 15.
			if (ld.isInitOffline() == true)
			{
				status = "LD is off-line initializing";
				stdOP.setValues("", 1, 15, "command_status_is_invalid", new String[]{status}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 15;
			}
			if ((writePolicy != ld.getWritePolicy())&&(writePolicy != -1))
			{
				//need to set the writePolicy
				try{
					ld.setWritePolicy(writePolicy);
				}catch (Exception e){
					failed = true;
					status = "command_set_ld_write_policy_failed";
				}
			}
			
			// The stored assignment codes 0, 1 and 2 correspond to requested values 0, 3 and 2, so
			// a set is issued only when the request differs from what is stored.
			if ((primary != -1) 
				&& ((ld.getAssignController()==0 && primary != 0)
					|| (ld.getAssignController()==1 && primary != 3)
					|| (ld.getAssignController()==2 && primary != 2)))
			{
				try{
					ld.setAssignController(primary);
				}catch (EIException eiex){
					// Status 65531 means the assignment cannot change while the controller is
					// running, and the command returns at once instead of gathering the error.
					if(eiex.status == 65531){
						return RaidToolLib.Fail(raidcmd, "Controller assignment modification is not allowed now!"
								+"Please shutdown controller first to change the assignment,"
								+"and reset the device to take effect.", null);
					}else{
						return RaidToolLib.Fail(raidcmd, "Set Logical Drive assignment failed", null);
					}
				}catch (Exception e){
					failed = true;
					status = "Set logical drive assignment failed";
				}
			}
			
			if (raidcmd.getCLIMode().isInit() == true){
				try {
					raidcmd.m_device.refreshEIObjectData(ld);
				} catch (AgentException e) {
					e.printStackTrace();
				} catch (EIException e) {
					e.printStackTrace();
				}
			}
			
			// Failures from the name, write and assignment steps are only recorded, so later steps
			// still run and only the last status is reported.
			if (failed == true){
				stdOP.setValues("", 1, 1, (status.equals("") && status == null)?"command_set_failed_to_configure_ld":status, null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 1;
			}
			stdOP.setValues("", 1, 0, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 0;
		}else{
			stdOP.setValues("", 1, 11, "command_remove_ld_specified_not_find", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
	}
	
	private int setLogicalVolumeParms(RaidCmd raidcmd, String[] arrayParms) {
		boolean failed = false;
		String status = null;

		int lvIdx=-1;
		// primary starts at 0, not -1, so an assignment check always takes place; with no
		// "assign=" the request is slot A.
		int primary = 0;
		int writePolicy = -1;
		// With only a volume index and no options, the command prints usage help if the index
		// exists, or "not found" if it does not.
		if (arrayParms.length < 3){
			try{
				lvIdx = Integer.parseInt(arrayParms[1]);
				raidcmd.m_device.initAllLogicalDrives();
				ArrayList aLVs = raidcmd.m_device.dataManager.getEIObjects(13);
				if(aLVs.size() <= lvIdx)
				{
					stdOP.setValues("", 1, 11, "command_create_lv_not_found", new String[]{""+lvIdx}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
				else
				{//prompt error for more detail,if LV index exists
					stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
					raidcmd.println(stdOP.getOutput());
					return 3;
				}
			}catch(Exception nfe)
			{
				stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 3;
			}
		}else{
			String parm=null;
			for (int i=1; i<arrayParms.length; i++){
				if (arrayParms[i].startsWith("assign=")){
					parm = arrayParms[i].substring(7);
					// Unrecognised assign values keep the previous value of primary, unlike the LD
					// handler, which rejects them.
					if(parm.equalsIgnoreCase(ArgString.slotA())){
						primary = 0;
					}
					if(parm.equalsIgnoreCase(ArgString.slotB())){
						if (raidcmd.m_device.support347FW == true)
							primary = 3;
						else
							primary = 1;
					}
					if((raidcmd.m_device.getPage51().getRControllerConfig()&0x07)==0x00 || (raidcmd.m_device.getPage51().getRControllerConfig()&0x07)==0x07)
					{
						if (raidcmd.m_device.support347FW == false && primary == 1){
							stdOP.setValues("", 1, 14, "command_create_can_not_assign_secondary", null, null, null);
							raidcmd.println(stdOP.getOutput());
							return 14;
						}
						else if (raidcmd.m_device.support347FW == true && primary == 3)
						{
							stdOP.setValues("", 1, 14,"command_create_can_not_assign_secondary", null, null, null);
							raidcmd.println(stdOP.getOutput());
							return 14;
						}
						else
						{
							stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{""+parm}, null, null);
							raidcmd.println(stdOP.getOutput());
							return 5;
						}
					}
				}else if(arrayParms[i].startsWith("write=")){
					parm = arrayParms[i].substring(6);
					if(parm.equalsIgnoreCase("default")){
						writePolicy = 0;
					}else if(parm.equalsIgnoreCase("write-back")){
						writePolicy = 3;
					}else if(parm.equalsIgnoreCase("write-through")){
						writePolicy = 2;
					}else{
						stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{""+parm}, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}else{
					String[] ids = arrayParms[i].split(",");
					if (ids.length > 1){
						stdOP.setValues("", 1, 5, "command_set_ld_reassign_one_lv", null, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}else{
						try{
							// Volume selectors are decimal indexes only; there is no fallback to
							// hex ids.
							lvIdx = Integer.parseInt(arrayParms[i]);
						}catch(NumberFormatException nfe){
							stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{""+arrayParms[i]}, null, null);
							raidcmd.println(stdOP.getOutput());
							return 5;
						}
					}
				}
			}
			if (lvIdx != -1){
				//first fetch LogicalVolume
				try {
					raidcmd.m_device.initAllLogicalVolumes();
				}catch(Exception e1){
				}
				ArrayList aLVs = raidcmd.m_device.dataManager.getEIObjects(13);
				if(aLVs.size() <= lvIdx)
				{
					stdOP.setValues("", 1, 11, "command_show_lv_not_found", new String[]{String.valueOf(lvIdx)}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
				LogicalVolume lv = (LogicalVolume) aLVs.get(lvIdx);
				if (lv.isInitOffline() == true)
				{
					status = "LV is off-line initializing";
					stdOP.setValues("", 1, 15, "command_status_is_invalid", new String[]{status}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 15;
				}
				if ((writePolicy != -1) && (writePolicy != lv.getWritePolicy())){
					try{
						lv.setWritePolicy(writePolicy);
					}catch (Exception e){
						failed = true;
						status = "command_set_lv_write_policy_failed";
					}
				}
				
				if ((primary!=-1) 
						&& ((lv.getAssignController()==0 && primary!=0)
						 || (lv.getAssignController()!=0 && primary==0))){
					try{
						lv.setAssignController(primary);
					}catch (Exception e){
						failed = true;
						status = "command_set_lv_assignment_failed";
					}
				}
				if (failed == true){
					stdOP.setValues("", 1, 1, (status.equals("") && status == null)?"":status, null, null, null);
					raidcmd.println(stdOP.getOutput());
					return 1;
				}
				stdOP.setValues("", 1, 0, "", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 0;
			}else{
				stdOP.setValues("", 1, 11, "command_show_lv_not_found", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			}
		}
	}

	//---------------------------------------------------------------------------
	private int setNewLogicalDriveMigrate(RaidCmd raidcmd, String[] arrayParms)
	{
		Device device = raidcmd.m_device;

		int retCode = 0;

		if (device.support347FW == false)
		{
			stdOP.setValues("", 1,
					14,
					"command_set_migrate_not_support",
					null,
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 14;
		}

		// Only 3 to 5 parameters are accepted: the LD, then up to two of level and append. Fewer
		// gives a usage hint; more is rejected as invalid.
		if (arrayParms.length <= 2)
		{
			stdOP.setValues("", 1,
					3,
					"command_use_help_or_man_for_more_information",
					null,
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		else if (arrayParms.length >= 6)
		{
			stdOP.setValues("", 1,
					5,
					"",
					null,
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		//----------------------------------------------------------
		//parse the parameter
		String parm = null;

		// A failed refresh is ignored, so the LD and disk lists below may be empty or stale.
		// Lookups then fail with their own not-found messages.
		try
	    {
			device.initAllLogicalDrives();
			device.initAllDisks();
	    }
	    catch (Exception e)
	    {
	    	//ignore
	    }

		int iRaidLvl = -1;
		int ldIdx = -1;

		ArrayList aLDs = device.dataManager.getEIObjects(12);

		LogicalDrive ld = null;

		// The logical drive is given either as a decimal index or as a hex id
		String configMode = "index";

		int radix = 10;
		try
		{
			// The drive is first read as a decimal index. If that fails, or the number is above
			// the LD count, it is re-read as hex and treated as an id. With 3 LDs, "10" is read as
			// hex 0x10 = 16, and "1f" becomes 31.
			ldIdx = Integer.parseInt(arrayParms[2], radix);
			if (ldIdx > aLDs.size() )
			{
				throw new NumberFormatException();
			}
		}
		catch (NumberFormatException e)
		{
			radix = 16;
			try
			{
				ldIdx = Integer.parseInt(arrayParms[2], radix);
				configMode = "id";
			}
			catch (NumberFormatException ex)
			{
				stdOP.setValues("", 1,
						5,
						"command_result_invalid_param",
						new String[] { arrayParms[2].toString() },
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}

		String id = "";

		// A decimal value equal to the LD count passes the range check above but fails here. It is
		// then looked up as an id, and its text is reported in hex.
		if (configMode.equals("index") && ldIdx < aLDs.size())
		{
			ld = (LogicalDrive) aLDs.get(ldIdx);
			id = String.valueOf(ldIdx);
		}
		else
		{
			ld = raidcmd.m_device.getLogicalDriveObject(ldIdx);
			id = Integer.toHexString(ldIdx);
		}

		if (ld == null)
		{
			stdOP.setValues("", 1,
					11,
					"command_show_ld_not_found",
					new String[] { arrayParms[2] },
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 11;
		}

		int size = -1;
		int[] append = null;
		int validMixLevel = 0;
		int validMixDrv = 0;

		ArrayList disks = device.dataManager.getEIObjects(11);

		for (int i = 3; i < arrayParms.length; i++)
		{
			if (arrayParms[i].equalsIgnoreCase("r0"))
			{
				stdOP.setValues("", 1,
						19,
						"command_set_migrate_support_r5_to_r6",
						null,
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 19;
			}
			else if (arrayParms[i].equalsIgnoreCase("r1"))
			{
				stdOP.setValues("", 1,
						19,
						"command_set_migrate_support_r5_to_r6",
						null,
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 19;
			}
			else if (arrayParms[i].equalsIgnoreCase("r3"))
			{
				stdOP.setValues("", 1,
						19,
						"command_set_migrate_support_r5_to_r6",
						null,
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 19;
			}
			else if (arrayParms[i].equalsIgnoreCase("r4"))
			{
				stdOP.setValues("", 1,
						19,
						"command_set_migrate_support_r5_to_r6",
						null,
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 19;
			}
			else if (arrayParms[i].equalsIgnoreCase("r5"))
			{
				// Levels are kept as internal codes: r5 is code 6 and r6 is code 7, the same codes
				// that ld.getRaidLevel() returns.
				iRaidLvl = 6;
			}
			else if (arrayParms[i].equalsIgnoreCase("r6"))
			{
				iRaidLvl = 7;
			}
			else if (arrayParms[i].startsWith("append="))
			{
				parm = arrayParms[i].substring(7);
				String[] ids = parm.split(",");
				append = new int[ids.length];

				// Only a single appended disk is accepted. The loop therefore runs once, and any
				// list with commas is refused below.
				if (ids.length == 1)
				{
					for (int j = 0; j < ids.length; j++)
					{
						try
						{
							append[j] = Integer.parseInt(ids[j]);

							if (append[j] < 0 || append[j] >= disks.size())
							{
								stdOP.setValues("", 1,
										11,
										"command_show_disk_not_found",
										new String[] {
												append[j] + "" },
										null,
										null);

								raidcmd.println(stdOP.getOutput());
								return 11;
							}

							Disk d = (Disk) disks.get(append[j]);

							// Only disks with status 0 or 2 may be appended. Status 1 and 63 get
							// their own messages, and every other status is rejected.
							if (d.getDriveStatus() == 1)
							{
								stdOP.setValues("", 1,
										15,
										"command_set_ld_migrate_append_online_disk",
										new String[] {
												append[j] + "" },
										null,
										null);

								raidcmd.println(stdOP.getOutput());
								return 15;
							}
							else if (d.getDriveStatus() == 63)
							{
								return RaidToolLib.invalidStatus(raidcmd,
										"command_specified_disk_is",
										new String[] { "" + append[j], "" + d.getDriveStatusStringAndProgress() });
							}
							else if ((d.getDriveStatus() == 0) || (d
									.getDriveStatus() == 2))
							{
								//valid status
							}
							else
							{
								stdOP.setValues("", 1,
										15,
										"command_specified_disk_is",
										new String[] {
												append[j] + "", "" + d.getDriveStatusStringAndProgress() },
										null,
										null);

								raidcmd.println(stdOP.getOutput());
								return 15;
							}

							if (ld.isSEDEnabled() && (!d.isEncryptionSupported()))
							{
								return RaidToolLib.InvalidTarget(raidcmd,
										"message_custom_ld_diskShouldSupportSED",
										new String[] { "" + append[j] });
							}

							// the appended disk must not be smaller than every member disk
							if (!isDriveLargeMemberDrive(d, ld.getMemberDisk()))
							{
								return RaidToolLib.invalidStatus(raidcmd,
										"command_migrate_disk_larger_memberDisk",
										new String[] { "" });
							}

						}
						catch (NumberFormatException nfe)
						{
							stdOP.setValues("", 1,
									5,
									"command_result_invalid_param",
									new String[] { "" + ids[j] },
									null,
									null);

							raidcmd.println(stdOP.getOutput());
							return 5;
						}
					}// end of for (j =0; j < ids.length; j++)
				}// end of if (ids.length == 1)
				else
				{
					return RaidToolLib.invalidConfig(
									raidcmd,
									"command_set_migrate_support_1_disk_append",
									new String[] { "" + parm });
				}
			}
			else if (arrayParms[i].startsWith("remove="))
			{
				// migration only supports adding disk
				stdOP.setValues("", 1,
						5,
						"command_result_invalid_param",
						new String[] { "" + arrayParms[i] },
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 5;
			}
			else
			{
				return RaidToolLib.invalidParamter(raidcmd,
						"command_result_invalid_param",
						new String[] { "" + arrayParms[i] });
			}

		}

		// check RAID level
		if (ld.getRaidLevel() == 7)
		{
			// With no level given, the target defaults to the other level. A code 7 LD migrates to
			// 6, and a code 6 LD migrates to 7.
			if (iRaidLvl < 0)
			{
				iRaidLvl = 6;
			}

			if (iRaidLvl != 6)
			{
				stdOP.setValues("", 1,
						19,
						"command_set_migrate_support_r5_to_r6",
						null,
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 19;
			}
			else
			{
				// Going to code 6 removes a disk, so an append is refused here.
				if (append != null && append.length != 0)
				{
					stdOP.setValues("", 1,
							19,
							"command_set_migrate_r5_can_append",
							null,
							null,
							null);

					raidcmd.println(stdOP.getOutput());
					return 19;
				}
			}
		}
		else if (ld.getRaidLevel() == 6)
		{
			if (iRaidLvl < 0)
			{
				iRaidLvl = 7;
			}

			if (iRaidLvl != 7)
			{
				stdOP.setValues("", 1,
						19,
						"command_set_migrate_support_r5_to_r6",
						null,
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 19;
			}
		}

		if (ld.isAddingDrive())
		{
			stdOP.setValues("", 1,
					15,
					"command_set_migrate_failed_ld_adding",
					new String[] {
							id },
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 15;
		}

		if (ld.isInitOnline())
		{
			stdOP.setValues("", 1,
					15,
					"command_set_migrate_failed_ld_online_init",
					new String[] {
							id },
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 15;
		}

		if (ld.isExpand())
		{
			stdOP.setValues("", 1,
					15,
					"command_set_migrate_failed_ld_expanding",
					new String[] {
							id },
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 15;
		}

		PAGE110 page110 = device.getPage110();

		if (page110.isSupportLDMigration())
		{
			// With LD migration support, both source and target must be code 6 or above, and a
			// target still at -1 also fails. Without it, RAID6 support alone is required.
			if ((iRaidLvl < 6) || (ld.getRaidLevel() < 6))
			{
				stdOP.setValues("", 1,
						19,
						"command_set_migrate_support_r5_to_r6",
						null,
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 19;
			}
		}
		else
		{
			if (!page110.isSupportRAID6())
			{
				stdOP.setValues("", 1,
						14,
						"command_set_migrate_not_support",
						null,
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 14;
			}
		}

		// RAID levels 0 and 1 can not be migrated
		int rlvl = ld.getRaidLevel();
		if (rlvl <= 1)
		{
			stdOP.setValues("", 1,
					19,
					"command_target_with_name_is_invalid",
					new String[] {
							RaidToolLib.getRaidLevelString(ld.getRaidLevel()) + "" },
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 19;
		}

		// Only a move to code 7 sets the mix flags, to 1 and 2. Every other target passes 0 for
		// both.
		validMixLevel = iRaidLvl == 7 ? 1 : 0;
		validMixDrv = (iRaidLvl == 7) ? 2 : 0;

		ArrayList disk = new ArrayList();
		ArrayList tdisk = ld.getDiskList();

		// Member disks with status 3 are left out. The list passed to the migration holds only the
		// remaining members.
		for (int i = 0; i < tdisk.size(); i++)
		{
			Disk d = (Disk) tdisk.get(i);
			if (d.getDriveStatus() == 3)
			{
				continue;
			}
			disk.add(d);
		}

		// Moving to code 7 needs exactly one appended disk. Moving to code 6 must not have one.
		if (append == null && iRaidLvl == 7)
		{
			stdOP.setValues("", 1,
					20,
					"command_set_migrate_need_one_more_disk",
					null,
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 20;
		}
		else if (append != null && iRaidLvl == 6)
		{
			stdOP.setValues("", 1,
					5,
					"",
					null,
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		if (iRaidLvl == 7)
		{
			Disk d = null;

			if (append[0] > disks.size())
			{
				stdOP.setValues("", 1,
						11,
						"command_create_disk_not_found_specified",
						new String[] {
								append[0] + "" },
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 11;
			}
			else
			{
				d = (Disk) disks.get(append[0]);

				for (int i = 0; i < disk.size(); i++)
				{
					Disk tmpDrv = (Disk) disk.get(i);
					// Channel, SCSI id and LUN together identify one physical disk. A match means
					// the appended disk is already a member of this LD.
					if (d.getLogicalChannelNumber() == tmpDrv.getLogicalChannelNumber() &&
							d.getScsiID() == tmpDrv.getScsiID() &&
							d.getScsiLun() == tmpDrv.getScsiLun())
					{
						stdOP.setValues("", 1,
								19,
								"command_set_migrate_shoud_not_within_source_ld",
								null,
								null,
								null);

						raidcmd.println(stdOP.getOutput());
						return 19;
					}
				}

				if (d == null)
				{
					stdOP.setValues("", 1,
							11,
							"command_create_disk_not_found_specified",
							null,
							null,
							null);

					raidcmd.println(stdOP.getOutput());
					return 11;
				}
				else if ((d.getLogicalDriveID() != ld.getLogicalDriveID()) &&
						(d.getDriveStatus() != 0) &&
						(d.getDriveStatus() != 2))
				{
					stdOP.setValues("", 1,
							15,
							"command_specified_disk_is",
							new String[] { "" + append[0],
									"" + d.getDriveStatusStringAndProgress() },
							null,
							null);

					raidcmd.println(stdOP.getOutput());
					return 15;
				}

				// The appended disk is added after sorting, so it always ends up last in the list.
				disk = RaidToolLib.sortingDiskList(raidcmd.m_device, ld, disk);
				disk.add(d);
			}
		}
		else if (iRaidLvl == 6)
		{
			Disk d = null;

			// For code 6, the last disk in sorted order is the one dropped from the LD. It is
			// checked first, then removed from the list that is sent.
			ArrayList raid6List = RaidToolLib.sortingDiskList(raidcmd.m_device, ld, disk);

			d = (Disk) raid6List.get(raid6List.size() - 1);

			if (d.getLogicalDriveID() != ld.getLogicalDriveID() &&
					(d.getDriveStatus() != 0) &&
					(d.getDriveStatus() != 2))
			{
				stdOP.setValues("", 1,
						15,
						"command_slot_is",
						new String[] { "" + d.getSlotNumber(),
								"" + d.getDriveStatusStringAndProgress() },
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 15;
			}
			raid6List.remove(raid6List.size() - 1);
			disk = raid6List;
		}

		long totalSize = ld.getSize();

		// The per-disk size is the LD size divided by the old data-disk count. For example, an LD
		// of 300 on 4 disks gives 300 / 3 = 100 when going to code 7, and 300 / 2 = 150 when going
		// to code 6.
		if (iRaidLvl == 7)
		{
			size = (int) totalSize / (ld.getDiskList().size() - 1); // 1 more disk
		}
		else if (iRaidLvl == 6)
		{
			size = (int) totalSize / (ld.getDiskList().size() - 2); // 1 less disk
		}

		//--------------------------------------
		//Check the stripe size for the target level
		int stripeSize = ld.getStripeSize();
		int stripeIdx = -1;
		ValidValueList[] raidLvList = null;

		try
		{
			if (iRaidLvl >= 2)
			{
				raidLvList = device.getLogicalDriveStripeValueList();

				// The stripe value lists start at level code 2, so code 6 uses entry 4 and code 7
				// uses entry 5.
				ValidValueList v = raidLvList[iRaidLvl - 2];

				// A stripe size of 0 means none is set, so the list's default index is used
				// instead.
				if (stripeSize != 0)
				{
					int[] vList = v.getValueList();

					for (int i = 0; i < vList.length; i++)
					{
						// Each list entry is an exponent code. For example, code 5 gives 1 << 4 =
						// 16, which must equal the LD's current stripe size. If no entry matches,
						// stripeIdx stays -1 and the migration is refused.
						int vLen = 1 << (vList[i]-1);
						if (vLen == stripeSize)
						{
							stripeIdx = v.getBaseIndex() + i;
							break;
						}
					}
				}
				else
				{
					//Use default value for strip size
					stripeIdx = v.getDefaultIndex();
				}
			}
			else
			{
				// Targets below code 2 use index 0 whenever the stripe size is not negative.
				if (stripeSize >= 0)
				{
					stripeIdx = 0;
				}
			}

			if (stripeIdx < 0)
			{
				stdOP.setValues("", 1,
						5,
						"command_result_invalid_param",
						new String[] {
								"Stripe size" },
						null,
						null);

				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		catch (Exception e)
		{
			stdOP.setValues("", 1,
					1,
					"command_set_failed_to_perform_ld_migration",
					null,
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 1;
		}

		// Without mixed drive support, every disk must match the single disk type of the LD
		try
		{
			// Without mixed drive support, the LD must hold exactly one disk type, and every disk
			// sent must be of that type.
			if (!raidcmd.m_device.isSupportMixDrive()
					)
			{
				HashMap diskTypes = ld.getDiskTypeList();
				for (int i = 0; i < disk.size(); i++)
				{
					Disk d = (Disk) disk.get(i);
					if (diskTypes.size() == 1 && diskTypes.get(new Integer(d.getType())) != null)
					{
						continue;
					}

					return RaidToolLib.invalidConfig(raidcmd, "command_create_ld_cant_mix_disk", null);
				}
			}

			device.setLogicalDriveMigrate(ld, stripeIdx, iRaidLvl, validMixLevel, validMixDrv, size, disk);
		}
		catch (AgentException ae)
		{
			stdOP.setValues("", 1,
					1,
					"command_set_failed_to_perform_ld_migration",
					null,
					null,
					null);

			raidcmd.println(stdOP.getOutput());
			return 1;
		}
		catch (EIException ee)
		{
			// Status 0xFFFE with additional status 1 is reported as the maximum LD size being
			// exceeded. Any other agent status returns 21.
			if (ee.status == 0xFFFE && ee.addStatus == 1)
			{
				return RaidToolLib.Fail(raidcmd, "command_create_ld_max_size_exceed", null);
			}
			else
			{
				stdOP.setValues("", 1,
						21,
						"",
						null,
						null,
						null);
				raidcmd.println(stdOP.getOutput());
				return 21;
			}
		}

		// The migration has already been issued by this point. Refresh errors are ignored so that
		// the command still reports success.
		try
		{
			ld.refreshData();
			for (int i = 0; i < disk.size(); i++)
			{
				((Disk) disk.get(i)).refreshData();
			}

			// In init mode, the first pool built on this LD gets its media extents and tiering
			// attributes refreshed, so they reflect the new layout.
			if (raidcmd.getCLIMode().isInit())
			{
				ArrayList<SAS> sass = ld.device.getPoolsByLdId(ld.getId());
				if (sass.size() > 0)
				{
					SAS pool = sass.get(0);
					pool.device.refreshMediaExtents(pool.getSASUid());
					pool.updateAllTieringAttribute(null);
				}
			}

		}
		catch (Exception e)
		{
			// ignore
		}

		stdOP.setValues("", 1,
				0,
				"",
				null,
				null,
				null);

		raidcmd.println(stdOP.getOutput());
		return retCode;
	}

	/**
	 * Checks whether the disk is at least as large as some member disk.
	 */
	private boolean isDriveLargeMemberDrive(Disk disk, ArrayList<Disk> memberDrives)
	{
		// The result is true as soon as one member disk is the same size or smaller. An empty
		// member list gives false.
		boolean isLarge = false;

		for (int i = 0; i < memberDrives.size(); i++)
		{
			Disk membDisk = memberDrives.get(i);
			if (disk.getDiskSize() >= membDisk.getDiskSize())
			{
				isLarge = true;
				break;
			}
		}

		return isLarge;
	}


    private int setLDSaving(RaidCmd raidcmd, String[] arrayParms) {
        Device device = raidcmd.m_device;
        int retCode;
        if (arrayParms.length > 6) {
            retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[6] + ""});
            return retCode;
        }
        if (arrayParms.length < 4) {
            retCode = RaidToolLib.noRequiredParamter(raidcmd);
            return retCode;
        }
        try {
            device.initAllLogicalDrives();
            device.initPowerSavingTaskParameter();
        } catch (Exception ex) {
        }
        ArrayList lds = device.dataManager.getEIObjects(12);
        int ldID = 0;
        int ldIdx = 0;
        String configMode = "index"; //default mode use ld index to get ld id
        LogicalDrive ld = null;
        int LDIdleIdentifier = 0;
        int LDSleepIdentifier = 0;
        int mode = 1;
        int idleIdx = 2;
        int sleepIdx = 3;
        int radix = 10;
        try {
            ldIdx = Integer.parseInt(arrayParms[2], radix);
            // An index equal to lds.size() passes this check, so it is not reparsed as a hex id;
            // the index branch then finds no drive and returns 11 with "not found". Only values
            // strictly above the count fall through to id parsing.
            if (ldIdx > lds.size()) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException ex) {
            // A value that is not a decimal index, or exceeds the drive count, is tried as a hex
            // logical drive id instead. For example, "1A" becomes id 26, and "20" with three
            // drives becomes id 0x20 = 32.
            radix = 16;
            try {
                ldID = Integer.parseInt(arrayParms[2], radix);
                configMode = "id";
                ld = device.getLogicalDriveObject(ldID);
                if (ld == null) {
                    return RaidToolLib.notExist(raidcmd, "command_create_ld_not_found", new String[]{Integer.toHexString(ldID)});
                }
            } catch (NumberFormatException e) {
                // This error echoes arrayParms[1] as the bad token, not arrayParms[2], which is
                // the value that failed to parse.
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1] + ""});
            }
        }
        if (configMode.equals("index")) {
            if (ldIdx < lds.size()) {
                ld = (LogicalDrive) lds.get(ldIdx);
                ldID = ld.getId();
            }
        }
        if (ld == null) {
            stdOP.setValues("", 1, 11, "command_create_ld_not_found", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 11;
        }
        try {
            // The checks above keep the length at 4 to 6, so this branch always runs and
            // arrayParms[3] is always present.
            if (arrayParms.length != 3) {
                try {
                    mode = Integer.parseInt(arrayParms[3]);
                } catch (NumberFormatException e) {
                    retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3] + ""});
                    // The message is printed through invalidParamter, but its return value is
                    // dropped and a literal 5 is returned instead.
                    return 5;
                }
                if (mode < 0 || mode > 3) {
                    return RaidToolLib.invalidParamter(raidcmd, "command_invalid_power_saving_mode",
                            new String[]{mode + ""});
                }
                if (mode == 0) {
                    if (arrayParms.length > 4) {
                        if (arrayParms[4].toLowerCase().indexOf("level1") != -1) {
                            return RaidToolLib.invalidConfig(raidcmd, "command_parameter_level1_could_not_be_used_for_mode", new String[]{mode + ""});
                        } else if (arrayParms[4].toLowerCase().indexOf("level2") != -1) {
                            return RaidToolLib.invalidConfig(raidcmd, "command_parameter_level2_could_not_be_used_for_mode", new String[]{mode + ""});
                        } else {
                            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4] + ""});
                        }
                    }
                    // Mode 0 means neither level is set. Both indices become 0, and the mode 3 and
                    // mode 2 adjustments below do not apply.
                    idleIdx = 0;
                    sleepIdx = 0;
                } else {
                    // These are the level times used when no level1= or level2= option is given. 5
                    // maps to index 2 and 10 maps to index 3.
                    int time1 = 5;
                    int time2 = 10;
                    for (int i = 4; i < arrayParms.length; i++) {
                        if (arrayParms[i].startsWith("level1=")) {
                            if (mode == 0 || mode == 3) {
                                return RaidToolLib.invalidConfig(raidcmd, "command_parameter_level1_could_not_be_used_for_mode", new String[]{mode + ""});
                            }
                            // Integer.valueOf throws NumberFormatException on a bad number such as
                            // "level1=abc". The outer catch turns that into the generic power
                            // saving failure, not an invalid parameter message.
                            time1 = Integer.valueOf(arrayParms[i].substring(7));
                        } else if (arrayParms[i].startsWith("level2=")) {
                            if (mode == 0 || mode == 2) {
                                return RaidToolLib.invalidConfig(raidcmd, "command_parameter_level2_could_not_be_used_for_mode", new String[]{mode + ""});
                            }
                            time2 = Integer.valueOf(arrayParms[i].substring(7));
                        } else {
                            return RaidToolLib.invalidConfig(raidcmd, "command_sys_invalid_config", new String[]{
                                        arrayParms[i] + ""
                                    });
                        }
                    }
                    // Only 1, 5, 10, 30 and 60 are accepted. The switches below map them in order
                    // to indices 1 to 5; for example, level1=30 gives idleIdx 4.
                    if (time1 != 1 && time1 != 5 && time1 != 10 && time1 != 30 && time1 != 60) {
                        return RaidToolLib.invalidParamter(raidcmd, "command_invalid_time_for_level_one", new String[]{time1 + ""});
                    }
                    if (time2 != 1 && time2 != 5 && time2 != 10 && time2 != 30 && time2 != 60) {
                        return RaidToolLib.invalidParamter(raidcmd, "command_invalid_time_for_level_two", new String[]{time2 + ""});
                    }
                    switch (time1) {
                        case 1:
                            idleIdx = 1;
                            break;
                        case 5:
                            idleIdx = 2;
                            break;
                        case 10:
                            idleIdx = 3;
                            break;
                        case 30:
                            idleIdx = 4;
                            break;
                        case 60:
                            idleIdx = 5;
                            break;
                    }
                    switch (time2) {
                        case 1:
                            sleepIdx = 1;
                            break;
                        case 5:
                            sleepIdx = 2;
                            break;
                        case 10:
                            sleepIdx = 3;
                            break;
                        case 30:
                            sleepIdx = 4;
                            break;
                        case 60:
                            sleepIdx = 5;
                            break;
                    }
                }
            }
            int[] ldIds = new int[1];
            ldIds[0] = ldID;
            // Mode 3 clears the idle level and mode 2 clears the sleep level. With defaults, mode
            // 2 sends idle 2 and sleep 0, and mode 1 sends idle 2 and sleep 3.
            if (mode == 3) {
                idleIdx = 0;
            } else if (mode == 2) {
                sleepIdx = 0;
            }
            // The task parameters are reloaded before each identifier read, so the drive's current
            // scheduled task id and the sequence number reflect the device state.
            device.initPowerSavingTaskParameter();
            LDIdleIdentifier = ld.getPowerSavingIdleIdentifier();
            // A sequence number of (byte) 255 skips both clearing the old task and scheduling the
            // new one for this level. No error is reported, and the method still returns success.
            if (device.getScheduledTaskSeqNumber() != (byte) 255) {
                // An identifier of -1 means no existing task. Otherwise the old idle task is
                // cleared before the new one is scheduled.
                if (LDIdleIdentifier != -1) {
                    device.clearScheduledTask(LDIdleIdentifier);
                }
                device.setPowerSaving(0, 3, idleIdx,
                        17, ldIds);
            }
            // The reload here also picks up the change made by the idle step above.
            device.initPowerSavingTaskParameter();
            LDSleepIdentifier = ld.getPowerSavingSleepIdentifier();
            if (device.getScheduledTaskSeqNumber() != (byte) 255) {
                if (LDSleepIdentifier != -1) {
                    device.clearScheduledTask(LDSleepIdentifier);
                }
                device.setPowerSaving(0, 2, sleepIdx,
                        17, ldIds);
            }
            // In init mode, the drive data is refreshed. The 3 second wait comes before the task
            // parameters are read again.
            if (raidcmd.getCLIMode().isInit()) {
                device.refreshEIObjectData(ld);
                Thread.sleep(3 * 1000);
                device.initPowerSavingTaskParameter();
            }
            return RaidToolLib.Successful(raidcmd);
        } catch (Exception ex) {
            return RaidToolLib.Fail(raidcmd, "command_ld_power_saving_failed", new String[]{""});
        }
    }

    private int setLDExport(RaidCmd raidcmd, String[] arrayParms) {
        Device device = raidcmd.m_device;
        int retCode;
        if (arrayParms.length > 5) {
            retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5] + ""});
            return retCode;
        }
        if (arrayParms.length < 4) {
            retCode = RaidToolLib.noRequiredParamter(raidcmd);
            return retCode;
        }
        try {
            device.initAllLogicalDrives();
            device.initAllMediaExtentId();
        } catch (Exception ex) {
        }
        ArrayList lds = device.dataManager.getEIObjects(12);
        int ldID;
        try {
            // The id is parsed as a long and then cast, so a hex value up to FFFFFFFF becomes a
            // negative int instead of failing.
            ldID = (int) Long.parseLong(arrayParms[2], 16);
        } catch (NumberFormatException e) {
            retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2] + ""});
            return retCode;
        }
        boolean findLd = false;
        for (int i = 0; i < lds.size(); i++) {
            LogicalDrive ld = (LogicalDrive) lds.get(i);
            if (ld.getId() == ldID) {
                findLd = true;
                break;
            }
        }
        if (!findLd) {
            stdOP.setValues("", 1, 11, "command_create_ld_not_found", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 11;
        }
        // Exactly four parameters with "clear" unassigns the drive. Any other shape is treated as
        // an assignment, with arrayParms[3] as the hex controller id.
        if (arrayParms.length != 4 || !arrayParms[3].equalsIgnoreCase("clear")) {
            int controllerID;
            try {
                controllerID = (int) Long.parseLong(arrayParms[3], 16);
            } catch (NumberFormatException e) {
                retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3] + ""});
                return retCode;
            }
            try {
                // A non-iSCSI device takes no fifth parameter. An iSCSI device requires one, which
                // must be ip= followed by one or more comma-separated addresses.
                if ((device.isISCSI() == false) && arrayParms.length == 5) {
                    retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4] + ""});
                    return retCode;
                }
                if (device.isISCSI() == true && (arrayParms.length == 4)) {
                    retCode = RaidToolLib.noRequiredParamter(raidcmd);
                    return retCode;
                }
                if (arrayParms.length != 5) {
                    // This branch is only reached on a non-iSCSI device with four parameters, and
                    // it assigns with an empty address and the flag false.
                    device.setAssignLDToController(ldID, "", controllerID, false);
                } else if (arrayParms[4].startsWith("ip=")) {
                    // Each comma-separated address is checked. One invalid entry rejects the whole
                    // parameter before anything is sent to the device.
                    String[] ips = arrayParms[4].substring(3).split(",");
                    for (int i = 0; i < ips.length; i++) {
                        if (RaidToolLib.isIPValid(ips[i], false) == false) {
                            retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{
                                        arrayParms[4] + ""
                                    });
                            return retCode;
                        }
                    }
                    device.setAssignLDToController(ldID, ips, controllerID, true);
                } else {
                    retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4] + ""});
                    return retCode;
                }
            } catch (Exception ex) {
                retCode = RaidToolLib.Fail(raidcmd);
                return retCode;
            }
        } else {
            try {
                device.setUnassignLDFromController(ldID);
            } catch (Exception ex) {
                retCode = RaidToolLib.Fail(raidcmd);
                return retCode;
            }
        }
        return RaidToolLib.Successful(raidcmd);
    }

    private int setLDShutdown(RaidCmd raidcmd, String[] arrayParms) {
        Device device = raidcmd.m_device;
        Device dev;
        ArrayList lds;
        LogicalDrive ld;
        int LDID = 0;
        int retCode;
        if (arrayParms.length > 5) {
            // This error echoes arrayParms[4] even though the extra token is at index 5.
            retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4] + ""});
            return retCode;
        }
        if (arrayParms.length < 3) {
            retCode = RaidToolLib.noRequiredParamter(raidcmd);
            return retCode;
        }
        int index = 0;
        String key = "";
        boolean prompt = true;//default prompt to ask
        boolean isForceStartupOperation = false;
        try {
            // Options after the drive argument are "-y" and force=, in any order. For repeated
            // force= options, the last one wins, and any value other than "true" turns it off.
            for (int i = 3; i < arrayParms.length; i++) {
                if (arrayParms[i].equalsIgnoreCase("-y")) {
                    prompt = false;
                } else if (arrayParms[i].startsWith("force=")) {
                    String type = arrayParms[i].substring(6);
                    isForceStartupOperation = type.equalsIgnoreCase("true");
                } else {
                    // An unknown option is reported as arrayParms[3], even when the bad token is
                    // later.
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                            new String[]{arrayParms[3] + ""});
                }
            }
            dev = raidcmd.m_device;
            try {
                dev.initAllLogicalDrives();
            } catch (Exception ex) {
            }
            lds = device.dataManager.getEIObjects(12);
            ld = null;
            try {
                index = Integer.parseInt(arrayParms[2]);
                key = "index";
                // As in the power saving command, an index equal to the drive count stays an index
                // and reports "not found". Only a larger value is retried as a hex id.
                if (index > lds.size()) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException e) {
                try {
                    LDID = Integer.parseInt(arrayParms[2], 16);
                    key = "id";
                } catch (NumberFormatException ex) {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                            new String[]{arrayParms[2] + ""});
                }
            }
            if (key.equals("index")) {
                if (index < lds.size()) {
                    ld = (LogicalDrive) lds.get(index);
                } else {
                    return RaidToolLib.notExist(raidcmd, "command_create_ld_not_found", null);
                }
            } else if (key.equals("id")) {
                ld = device.getLDObject(LDID);
                if (ld == null) {
                    stdOP.setValues("", 1, 11, "command_create_ld_not_found", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 11;
                }
            }

            if (prompt) {
                String promptString = "";
                if (ld.isShutdown()) {
                    promptString = "Are you sure to restart LD ";
                } else {
                    promptString = "Are you sure to shutdown LD ";
                }
                // The prompt shows the parsed index. When the drive was chosen by hex id, index
                // keeps its default 0.
                PromptMessage pm = new PromptMessage(raidcmd, promptString + index + "? (y or n)");
                if (!pm.DoAsk("y", "n")) {
                    return RaidToolLib.userAbort(raidcmd);
                }
            }
            // A forced operation sends sequence 1 straight to the agent for this drive, whatever
            // its current shutdown state. Otherwise the call toggles the drive: a shut-down drive
            // is restarted and a running one is shut down.
            if (isForceStartupOperation) {
                int seq = 1;
                dev.getAgent().setLDShutdown(dev.deviceID, ld.getLogicalDriveID(), seq);
            } else if (ld.isShutdown()) {
                ld.restartMe();
            } else {
                ld.shutdownLogicalDrive();
            }
            if (raidcmd.getCLIMode().isInit()) {
                device.refreshEIObjectData(ld);
                dev.initAllSASAndBASAndBAT();
            }
        } catch (Exception ex) {
            return RaidToolLib.Fail(raidcmd);
        }
        return RaidToolLib.Successful(raidcmd);
    }

    private int setLDUndelete(RaidCmd raidcmd, String[] arrayParms) {
        Device device = raidcmd.m_device;
        Device dev;
        ArrayList lds;
        LogicalDrive ld;
        int retCode;
        if (arrayParms.length > 4) {
            retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4] + ""});
            return retCode;
        }
        if (arrayParms.length < 3) {
            retCode = RaidToolLib.noRequiredParamter(raidcmd);
            return retCode;
        }
        int index = 0;
        boolean prompt = true;//default prompt to ask
        try {
            try {
                // Undelete only accepts a decimal index into the list of deleted drives, type 15,
                // not a hex id.
                index = Integer.parseInt(arrayParms[2]);
            } catch (NumberFormatException ex) {
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                        new String[]{arrayParms[2] + ""});
            }

            // With four parameters, the last one may only be "-y", which skips the confirmation
            // prompt.
            if (arrayParms.length == 4) {
                if (!arrayParms[3].equalsIgnoreCase("-y")) {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                            new String[]{arrayParms[3] + ""});
                } else {
                    prompt = false;
                }
            }

            dev = raidcmd.m_device;
            try {
                dev.initAllLogicalDrives();
                dev.initAllDeletedLDs();
            } catch (Exception ex) {
            }
            lds = device.dataManager.getEIObjects(15);
            ld = null;

            if (index < lds.size()) {
                ld = (LogicalDrive) lds.get(index);
            } else {
                return RaidToolLib.notExist(raidcmd, "command_create_ld_not_found", null);
            }

            String promptString = "Are you sure to undelete spcified logical drive? (y or n)";
            if (prompt) {
                PromptMessage pm = new PromptMessage(raidcmd, promptString);
                if (!pm.DoAsk("y", "n")) {
                    return RaidToolLib.userAbort(raidcmd);
                }
            }
            dev.undeleteLogicalDrive(ld);
        } catch (Exception ex) {
            return RaidToolLib.Fail(raidcmd);
        }
        return RaidToolLib.Successful(raidcmd);
    }

    private int setLogicalDriveSetting(RaidCmd raidcmd, String[] arrayParms) {
        int retCode;
        if (arrayParms.length < 2) {
            stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
            raidcmd.println(stdOP.getOutput());
            retCode = 3;
        } else {
            if (arrayParms[1].equalsIgnoreCase("expand")) {
                retCode = setLogicalDriveExpand(raidcmd, arrayParms);
            } else if (arrayParms[1].equalsIgnoreCase("add")) {
                retCode = setLogicalDriveAdd(raidcmd, arrayParms);
            } else if (arrayParms[1].equalsIgnoreCase("scan")) {
                retCode = setLogicalDriveScan(raidcmd, arrayParms);
            } else if (arrayParms[1].equalsIgnoreCase("parity")) {
                retCode = setLogicalDriveParity(raidcmd, arrayParms);
            } else if (arrayParms[1].equalsIgnoreCase("rebuild")) {
                retCode = setLogicalDriveRebuild(raidcmd, arrayParms);
            } else if (arrayParms[1].equalsIgnoreCase("migrate")) {
                retCode = setNewLogicalDriveMigrate(raidcmd, arrayParms);
            } else {
                // Any keyword not in this list is passed to setLogicalDriveParms, so there is no
                // error here for an unknown keyword.
                retCode = setLogicalDriveParms(raidcmd, arrayParms);
            }
        }
        return retCode;
    }

    /**
     * Set the iqn
     */
    private int iqnSetting(RaidCmd raidcmd, String[] arrayParms) {
        int ret;
        if (arrayParms.length < 2) {
            ret = RaidToolLib.noRequiredParamter(raidcmd);
            return ret;
        }
        ret = nonInteractiveIqnSetting(raidcmd, arrayParms);
        return ret;
    }

    /**
     * Set the partition name
     *
     * @param raidcmd : RaidCmd
     * @param arrayParms : command details
     */
    private int setPartName(RaidCmd raidcmd, String[] arrayParms) {
        Device device = raidcmd.m_device;
        int ldlvID = 0;
        int partIdx = 0;
        int ldlvidx = 0;//logical drive or volume index
        String partName = "";
        if (arrayParms.length < 4) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        if (arrayParms.length > 5) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5] + ""});
        }
        //check to see if params correct
        if (!arrayParms[1].equalsIgnoreCase("ld") && !arrayParms[1].equalsIgnoreCase("logical-drive")
                && !arrayParms[1].equalsIgnoreCase("lv") && !arrayParms[1].equalsIgnoreCase("logical-volume")) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1] + ""});
        }
        try {
            ldlvidx = Integer.parseInt(arrayParms[2]);
        } catch (NumberFormatException e) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2] + ""});
        }
        //load ld and lv data for current controller
        try {
            device.initAllLogicalDrives();
            device.initAllLogicalVolumes();
        } catch (Exception ex) {
        }
        //get ld or lv objects for controller
        ArrayList lds = device.dataManager.getEIObjects(12);
        ArrayList lvs = device.dataManager.getEIObjects(13);
        if (arrayParms[1].equalsIgnoreCase("ld") || arrayParms[1].equalsIgnoreCase("logical-drive")) {
            // The index must be below the count of drives or volumes. The value is not checked for
            // negatives, so a negative index reaches ArrayList.get and throws out of this method.
            if (ldlvidx >= lds.size()) {
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ldlvidx + ""});
            }
            ldlvID = ((LogicalDrive) lds.get(ldlvidx)).getId();
        } else {
            if (ldlvidx >= lvs.size()) {
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ldlvidx + ""});
            }
            ldlvID = ((LogicalVolume) lvs.get(ldlvidx)).getId();
        }
        //get partition index
        try {
            partIdx = Integer.parseInt(arrayParms[3]);
            if (arrayParms[1].equalsIgnoreCase("ld") || arrayParms[1].equalsIgnoreCase("logical-drive")) {
                // The partition index must be below the selected object's partition count. For
                // example, with 3 partitions, indexes 0 to 2 are accepted.
                if (partIdx >= ((LogicalDrive) lds.get(ldlvidx)).getPartitionCount()) {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{partIdx + ""});
                }
            } else {
                if (partIdx >= ((LogicalVolume) lvs.get(ldlvidx)).getPartitionCount()) {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{partIdx + ""});
                }
            }
        } catch (NumberFormatException e) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3] + ""});
        }
        if (arrayParms.length == 5) {
            if (arrayParms[4].startsWith("name=")) {
                partName = arrayParms[4].substring(5);
                // One pair of matching outer quotes is stripped. For example, name="data" becomes
                // data, but a lone quote is kept.
                if ((partName.startsWith("\"") && partName.endsWith("\""))
                        || (partName.startsWith("'") && partName.endsWith("'"))) {
                    partName = partName.substring(1, partName.length() - 1);
                }
            } else {
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4] + ""});
            }
        }
        //run set partition
        try {
            // Without a name= parameter, partName stays empty and an empty name is sent.
            device.setPartition(ldlvID, partIdx, partName);
        } catch (Exception ex) {
            return RaidToolLib.Fail(raidcmd);
        }
        return RaidToolLib.Successful(raidcmd);
    }
    // Non-Interactively Setting for CHAP
    private int nonInteractiveIqnSetting(RaidCmd raidcmd, String[] arrayParms) {
        if (raidcmd.m_device.isISCSI() == false) {
            return RaidToolLib.InvalidTarget(raidcmd, "command_show_iqn_not_support", null);
        }
        if (raidcmd.m_device.supportIscsiIQN() == false) {
            return RaidToolLib.notSupportFW(raidcmd, "command_set_chap_not_support", null);
        }

        if (arrayParms.length < 3) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }

        if (arrayParms.length > 9) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {
                    arrayParms[9] + ""
            });
        }

        String hostIQN = "";
        String aliasName = "";
        String userName = "";
        String userPwd = "";
        String targetName = "";
        String targetPwd = "";
        String ip = "";
        String mask = "";

        String identifier = "";
        identifier = arrayParms[1];
        // Strips one pair of matching outer quotes, so "'iqn1'" becomes iqn1. Mixed quotes such as
        // "'iqn1\"" are left as typed.
        if ((identifier.startsWith("\"") && identifier.endsWith("\"")) || (identifier.startsWith("'") && identifier.endsWith("'"))) {
            identifier = identifier.substring(1, identifier.length() - 1);
        }

        boolean isUserChanged = false;
        boolean isUserpwdChanged = false;
        boolean isTargetChanged = false;
        boolean isTargetpwdChanged = false;
        boolean isNeedtoUpdateGroupSet = false;
        // Options are read from index 2 on, after the identifier in arrayParms[1]. Each option is
        // matched by its prefix, and any other token aborts the whole command.
        for (int i = 2; i < arrayParms.length; i++) {
            if (arrayParms[i].startsWith("name=")) {
                aliasName = arrayParms[i].substring(5);
                if ((aliasName.startsWith("\"") && aliasName.endsWith("\"")) || (aliasName.startsWith("'") && aliasName.endsWith("'"))) {
                    aliasName = aliasName.substring(1, aliasName.length() - 1);
                }

                if (aliasName.length() == 0) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {
                            arrayParms[i] + ""
                    }, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 5;
                }
            } else if (arrayParms[i].startsWith("user=")) {
                userName = arrayParms[i].substring(5);
                if ((userName.startsWith("\"") && userName.endsWith("\"")) || (userName.startsWith("'") && userName.endsWith("'"))) {
                    // A quoted value may be empty, so user="" clears the name, while an unquoted
                    // empty value is rejected below.
                    userName = userName.substring(1, userName.length() - 1);
                    isUserChanged = true;
                }

                if ((!isUserChanged) && (userName.length() == 0)) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {
                            arrayParms[i] + ""
                    }, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 5;
                }
                isUserChanged = true;
            } else if (arrayParms[i].startsWith("password=")) {
                userPwd = arrayParms[i].substring(9);
                if ((userPwd.startsWith("\"") && userPwd.endsWith("\"")) || (userPwd.startsWith("'") && userPwd.endsWith("'"))) {
                    // Same rule as the user name: a quoted value sets the flag, so an empty quoted
                    // password is accepted as a deliberate clear.
                    userPwd = userPwd.substring(1, userPwd.length() - 1);
                    isUserpwdChanged = true;
                }

                if ((!isUserpwdChanged) && (userPwd.length() == 0)) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {
                            arrayParms[i] + ""
                    }, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 5;
                }
                isUserpwdChanged = true;
            } else if (arrayParms[i].startsWith("target=")) {
                targetName = arrayParms[i].substring(7);
                if ((targetName.startsWith("\"") && targetName.endsWith("\"")) || (targetName.startsWith("'") && targetName.endsWith("'"))) {
                    // Same quoted-value rule as user and password. It marks the target name as
                    // supplied, including an empty one.
                    targetName = targetName.substring(1, targetName.length() - 1);
                    isTargetChanged = true;
                }

                if ((!isTargetChanged) && (targetName.length() == 0)) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {
                            arrayParms[i] + ""
                    }, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 5;
                }
                isTargetChanged = true;

            } else if (arrayParms[i].startsWith("target-password=")) {
                targetPwd = arrayParms[i].substring(16);
                if ((targetPwd.startsWith("\"") && targetPwd.endsWith("\"")) || (targetPwd.startsWith("'") && targetPwd.endsWith("'"))) {
                    // Same quoted-value rule for the target password. An unquoted empty value
                    // falls through to the rejection below.
                    targetPwd = targetPwd.substring(1, targetPwd.length() - 1);
                    isTargetpwdChanged = true;
                }

                if ((!isTargetpwdChanged) && (targetPwd.length() == 0)) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {
                            arrayParms[i] + ""
                    }, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 5;
                }
                isTargetpwdChanged = true;
            } else if (arrayParms[i].startsWith("ip=")) {
                ip = arrayParms[i].substring(3);
                if (ip.length() == 0) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {
                            arrayParms[i] + ""
                    }, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 5;
                }
            } else if (arrayParms[i].startsWith("mask=")) {
                mask = arrayParms[i].substring(5);
                if (mask.length() == 0) {
                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {
                            arrayParms[i] + ""
                    }, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 5;
                }
            } else {
                return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[] {
                        arrayParms[i] + ""
                });
            }
        }

        String retString = "";
        String AppendParm = "";
        // Length and format checks run in a fixed order and each overwrites retString. If several
        // fail, only the last one is reported: a bad mask hides a too-long alias.
        if ((!aliasName.equals("")) && (aliasName.length() != 0)) {
            if (aliasName.length() > 16) {
                retString = "command_set_iqn_alias_name_too_long"; // aliasName > 16
            }
        }

        if ((!hostIQN.equals("")) && (hostIQN.length() != 0)) {
            if (hostIQN.length() > 148) {
                retString = "command_set_iqn_host_iqn_too_long"; // host_iqn > 148
            }
        }

        if ((userName.length() != 0) && (!userName.equals(""))) {
            if (userName.length() > 32) {
                retString = "command_set_iqn_user_name_too_long"; //user.length > 32
            }
        }

        if ((userPwd.length() != 0) && (!userPwd.equals(""))) {
            if (userPwd.length() > 16) {
                retString = "command_set_iqn_user_pwd_too_long"; //userpwd.length > 16
                // The offending value is passed as the message argument only for the user password
                // and the IP. The other checks report with an empty argument.
                AppendParm = userPwd;
            }
        }

        if ((targetName.length() != 0) && (!targetName.equals(""))) {
            if (targetName.length() > 32) {
                retString = "command_set_iqn_target_name_too_long";; // target. length > 32
            }
        }

        if ((targetPwd.length() != 0) && (!targetPwd.equals(""))) {
            if (targetPwd.length() > 16) {
                retString = "command_set_iqn_target_pwd_too_long"; //  targetpwd.length  > 16
            }
        }

        if ((!ip.equals("")) && (ip.length() != 0)) {
            if (!RaidCmd.isValidIp(ip)) {
                retString = "command_set_iqn_ip_addr_invalid";
                AppendParm = ip;
            }
        }

        if ((!mask.equals("")) && (mask.length() != 0)) {
            if (!RaidCmd.isValidIp(mask)) {
                retString = "command_set_iqn_mask_invalid";
            }
        }

        // Any validation failure exits with code 5 before the device is touched.
        if ((!retString.equals("")) && ((retString != null))) {
            stdOP.setValues("", 1, 5, retString, new String[] {
                    AppendParm + ""
            }, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }

        Device device = raidcmd.m_device;

        try {
            // Refreshes the host attributes before reading the cached IQN list. A failure is
            // ignored, and the lookup then runs on whatever list is already cached.
            device.getAllISCSIHostAttribute();
        } catch (Exception ee) {
            //not error
        }
        ArrayList aIQNs = device.dataManager.getEIObjects(30);

        boolean found = false;
        IscsiIQN iqn = null;

        for (int i = 0; i < aIQNs.size(); i++) {
            iqn = (IscsiIQN) aIQNs.get(i);
            // The target entry is matched on its alias name, exactly and case-sensitively, after
            // outer quotes were stripped from the identifier.
            if (iqn.getAliasName().equals(identifier)) {
                found = true;
                break;
            }
        }

        if (!found) {
            stdOP.setValues("", 1, 11, "command_remove_iscsi_no_such_iqn", new String[] {
                    identifier + ""
            }, null, null);
            raidcmd.println(stdOP.getOutput());
            return 11;
        }

        //check alias duplicate
        if (device.isAliasNameDuplicate(aliasName, hostIQN, false)) {
            stdOP.setValues("", 1, 20, "Channel_SetAliasNameduplicated", new String[] {
                    aliasName + ""
            }, null, null);
            raidcmd.println(stdOP.getOutput());
            return 20;
        }

        // check duplicated iqn and alias.

        IscsiIQN tmpiqn;
        // Rejects an alias already used by any entry, including the one being edited. Renaming an
        // entry to its own current alias therefore fails with code 20.
        for (int i = 0; i < aIQNs.size(); i++) {
            tmpiqn = (IscsiIQN) aIQNs.get(i);
            if ((hostIQN.length() != 0) && (tmpiqn.getHostIQN().equals(hostIQN))) {
                stdOP.setValues("", 1, 20, "command_create_iqn_exist", new String[] {
                        hostIQN + ""
                }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 20;
            }
            if ((aliasName.length() != 0) && (tmpiqn.getAliasName().equals(aliasName))) {
                stdOP.setValues("", 1, 20, "command_create_iqn_alias_name_exist", new String[] {
                        aliasName + ""
                }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 20;
            }
        }

        // Only a new, non-empty alias requires the group to be detached and re-attached in setIQN.
        // Otherwise the stored alias is kept.
        if ((!aliasName.equals("")) && (aliasName.length() != 0)) {
            isNeedtoUpdateGroupSet = true;
        } else {
            aliasName = iqn.getAliasName();
        }

        if (hostIQN.equals("") || (hostIQN.length() == 0)) {
            hostIQN = iqn.getHostIQN();
        }

        // Fields not supplied are filled from the stored entry, so setIQN always sends a complete
        // record. For example, changing only ip keeps the alias, names, passwords and mask.
        if (!isUserChanged) {
            userName = iqn.getUserName();
        }

        if (!isUserpwdChanged) {
            userPwd = iqn.getUserPassword();
        }

        if (!isTargetChanged) {
            targetName = iqn.getTargetName();
        }

        if (!isTargetpwdChanged) {
            targetPwd = iqn.getTargetPassword();
        }

        if (ip.equals("") || (ip.length() == 0)) {
            ip = iqn.getIp();
        }

        if (mask.equals("") || (mask.length() == 0)) {
            mask = iqn.getNetMask();
        }

        // iqn is the entry found by the alias loop above. It is non-null here because the
        // not-found case has already returned.
        return setIQN(raidcmd, iqn, iqn.getId(), aliasName, hostIQN, userName, userPwd, targetName, targetPwd, ip, mask,
                isNeedtoUpdateGroupSet);
    }

    private int setIQN(RaidCmd raidcmd, IscsiIQN selIQN, int Id, String aliasName, String hostIQN, String userName,
            String userPassword, String targetName, String targetPassword, String ip, String mask, boolean isNeedtoUpdateGroupSet) {
        // LinkedHashMap keeps the attribute keys in insertion order, so they are passed to
        // setAttriData in the order listed. Id is sent as its decimal string.
        LinkedHashMap attriData = new LinkedHashMap();
        attriData.put(new Integer(1), new String(String.valueOf(Id)));
        attriData.put(new Integer(2), new String(hostIQN));
        attriData.put(new Integer(3), ip);
        attriData.put(new Integer(4), mask);
        attriData.put(new Integer(5), aliasName);
        attriData.put(new Integer(17), targetName);
        attriData.put(new Integer(18), targetPassword);
        attriData.put(new Integer(19), userName);
        attriData.put(new Integer(20), userPassword);

        try {
            if (isNeedtoUpdateGroupSet) {
                // The group name is read before it is cleared so that it can be restored after the
                // rename. Saving the empty group first detaches the entry while its alias changes.
                String iqngroup = selIQN.getGroup();
                selIQN.setAndSaveGroupSet("");
                selIQN.setAttriData(attriData, raidcmd.m_device);
                // The entry is re-attached only if it had a group. An entry without a group stays
                // ungrouped.
                if (!iqngroup.equals("")) {
                    selIQN.setAndSaveGroupSet(iqngroup);
                }
            } else {
                selIQN.setAttriData(attriData, raidcmd.m_device);
            }
            // get config in the cli(non-interactive) mode.
            if (raidcmd.getCLIMode().isInit()) {
                try {
                    /* Get the host iqn and alias name */
                    raidcmd.m_device.getAllISCSIHostAttribute();
                } catch (Exception be) {
                    //not need
                }
            }
            stdOP.setValues("", 1, 0, "", null, null, null);
            raidcmd.println(stdOP.getOutput());

            return 0;
        } catch (Exception ex) {
            stdOP.setValues("", 1, 1, "command_set_host_iqn_failed", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 1;
        }

    }

    // set wwn ALIAS NAME
    private int setWWN(RaidCmd raidcmd, String[] arrayParms) {
        Device device = raidcmd.m_device;
        int retCode = 0;
        // Both a host id and an alias are required, so at least three tokens are needed.
        if (arrayParms.length <= 2) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }

        // Works on a copy of the WWN list, so the device's later refreshes do not change the list
        // being searched.
        ArrayList wwns = new ArrayList(device.dataManager.getEIObjects(DataManager.WWN));

        String groupOld = "";
        wwnObject wwn = null;
        String host_id = arrayParms[1];
        String alias_name = arrayParms[2];

        if ((alias_name.startsWith("\"") && alias_name.endsWith("\"")) || (alias_name.startsWith("'") && alias_name.endsWith("'"))) {
            alias_name = alias_name.substring(1, alias_name.length() - 1);
        }

        // Group data is refreshed before the lookup so that groupOld reflects the current
        // grouping.
        device.updateAliasGroupSet();
        for (wwnObject tmpWwn : (ArrayList<wwnObject>) wwns) {
            // The host id is matched ignoring case and surrounding spaces. The first match wins.
            if (tmpWwn.getHostId().trim().equalsIgnoreCase(host_id.trim())) {
                wwn = tmpWwn;
                // The old group is captured now because the steps below re-create the WWN entries
                // and clear the group.
                groupOld = tmpWwn.getGroup();
                break;
            }

        }

        if (wwn == null) {
            return RaidToolLib.notExist(raidcmd, "command_sys_not_exist", new String[] {
                    host_id + ""
            });
        }

        try {
            //1 Check HBA WWN alias.
            checkHbaWWnAlias(device, host_id, alias_name);

            //2 Delete WWN lun mapping Entry.
            Vector<LunPackage> WWNS = null;
            WWNS = device.getHostLun(255, 255, 255);
            if (WWNS != null && WWNS.size() > 0) {
                for (Iterator iter = WWNS.iterator(); iter.hasNext();) {
                    LunPackage lun = (LunPackage) iter.next();
                    if (lun.getPackageType() == 1) { // LUN : ENTRY_TYPE_WWN
                        // The mapping entry is found by the alias still held in the old wwn
                        // object, so this must run before the new alias is added. Only the first
                        // matching WWN entry is deleted.
                        if (lun.getAliasName().equalsIgnoreCase(wwn.getAliasName())) {
                            device.deleteWwn(lun.getEntryIndex());
                            break;
                        }
                    }
                }
            }

            //3.1 Refresh WWNs
            device.initWWNs(); // update wwn

            //3.2 Add WWN New Alias.
            device.addWwn(host_id, alias_name);
            // Refreshes again so that the new alias appears before the groups are rebuilt.
            device.initWWNs(); // update wwn set

            //4. Reset Wwn group
            device.initAllChannels();
            device.updateAliasGroupSet();

            // wwn is the object found before the refresh. Its group is checked after
            // updateAliasGroupSet, and group restoration only happens if a group is still present.
            if (!(wwn.getGroup()).equals("")) {
                wwn.setAndSaveGroupSet(""); // remove group
                // update ALL
                wwns = new ArrayList(device.dataManager.getEIObjects(DataManager.WWN));
                // Reassigns the old group only if the host id is still present in the refreshed
                // list.
                for (Iterator iter = wwns.iterator(); iter.hasNext();) {
                    wwnObject tmpWwn = (wwnObject) iter.next();
                    if (tmpWwn.getHostId().trim().equalsIgnoreCase(host_id.trim())) {
                        assignWwnGroup(raidcmd, wwn.getHostId(), groupOld, false);
                        break;
                    }
                }
            }

        } catch (JobException jobEx) {
            // Job errors keep their own failure report. Every other exception is reported as a WWN
            // edit failure.
            return RaidToolLib.Fail(raidcmd, jobEx);
        } catch (Exception ex) {
            return RaidToolLib.invalidConfig(raidcmd, "command_edit_wwn_failed", null);
        }
        return RaidToolLib.Successful(raidcmd);
    }

    /**
     * Set SAS expand
     */
    private int setSASExpand(RaidCmd raidcmd, String[] arrayParms) {
        RaidToolLib.initSnapshotValues(raidcmd.m_device);

        /* check snapshot license */
        if (RaidToolLib.getSnapshotProductLevel() != 0x2) {
            stdOP.setValues("", 1, 32, "command_create_snapshot_no_valid_license", null, null,
                    null);
            raidcmd.println(stdOP.getOutput());

            return 32;
        }

        boolean bIsLD = false;
        int partIdx = 0;
        int idx = 0;
        int ldlvId = 0;
        long SASUid = 0;
        // Expansion always starts at offset 0. Only the size varies.
        int MEOffset = 0; // SC expand need not this. always 0
        long MESize = 0;

        /* check for params */
        boolean NoRequireParm = false;

        // At least four tokens are needed: the type at index 2 and the index at index 3, with
        // part= and scid= optional. Seven or more tokens are rejected, naming the seventh.
        if (arrayParms.length < 4) { // SCid is not necessary
            NoRequireParm = true;
        }
        else if (arrayParms.length >= 7) {
            stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {
                    arrayParms[6] + ""
            }, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }

        if (!NoRequireParm) {
            if (arrayParms[2].equalsIgnoreCase("ld") || arrayParms[2].equalsIgnoreCase("logical-drive")) {
                bIsLD = true;
            } else { // LV not support
                NoRequireParm = true;
            }
        }

        if (!NoRequireParm) {
            try {
                idx = Integer.parseInt(arrayParms[3]);
            }
            catch (NumberFormatException e) {
                NoRequireParm = true;
            }
        }

        if (!NoRequireParm) {
            for (int i = 4; i < arrayParms.length; i++) {
                if (arrayParms[i].startsWith("part=")) {
                    try {
                        partIdx = Integer.parseInt(arrayParms[i].substring(5));
                    }
                    catch (NumberFormatException e) {
                        NoRequireParm = true;
                        break;
                    }
                }
                else if (arrayParms[i].startsWith("scid=")) {
                    try {
                        // The scid value is parsed as hexadecimal, so scid=1A2B gives 6699. A
                        // value of 0 is treated the same as an omitted scid.
                        SASUid = Long.valueOf(arrayParms[i].substring(5), 16).longValue();
                    }
                    catch (NumberFormatException e) {
                        NoRequireParm = true;
                        break;
                    }
                }
                else {
                    NoRequireParm = true;
                    break;
                }
            }
        }

        /* check Snapshot controller */
        try {
            raidcmd.m_device.initAllSASAndBASAndBAT();
        }
        catch (Exception e) {
        }

        ArrayList<SAS> SASs = raidcmd.m_device.dataManager.getEIObjects(20);
        if (SASUid == 0) { // Setting scid=xxx is not necessary.
            // Without scid, exactly one controller must exist. Zero controllers or several
            // controllers both fail with code 20.
            if (SASs.size() != 1) {
                stdOP.setValues("", 1, 20, "command_set_snapshot_sc_fail_nosc", null,
                        null, null);
                raidcmd.println(stdOP.getOutput());
                return 20;
            }
            else {
                SASUid = SASs.get(0).getSASUid();
            }
        }

        boolean NotFound = true;
        for (int i = 0; i < SASs.size(); i++) {
            if (SASs.get(i).getSASUid() == SASUid) {
                NotFound = false;
                break;
            }
        }

        if (NotFound == true) {
            stdOP.setValues("", 1, 11, "command_show_SC_sc_not_found", new String[] {
                    Long.toHexString(SASUid).toUpperCase() + ""
            }, null, null);
            raidcmd.println(stdOP.getOutput());
            // Returns the code just set on stdOP, which is 11.
            return stdOP.getRetCode();
        }

        if (NoRequireParm) {
            stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null,
                    null, null);
            raidcmd.println(stdOP.getOutput());
            return 3;
        }

        ArrayList aPs;
        Vector pVec;
        LogicalDrive ld;
        LogicalVolume lv;

        Device device = raidcmd.m_device;

        if (bIsLD) {
            ArrayList aLDs = device.dataManager.getEIObjects(12);

            // The index is checked only against the upper bound of the list.
            if (idx >= aLDs.size()) {
                stdOP.setValues("", 1, 11, "command_create_ld_not_found", new String[] {
                        idx + ""
                }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 11;
            }

            ld = (LogicalDrive) aLDs.get(idx);

            // partIdx is zero-based, so part=2 needs at least three partitions.
            if (ld.getPartitionCount() < partIdx + 1) {
                stdOP.setValues("", 1, 11, "command_create_part_not_found", new String[] {
                        partIdx + ""
                }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 11;
            }

            if (ld.isShutdown()) {
                stdOP.setValues("", 1, 15, "command_cannot_create_with_ld", new String[] {
                        idx + ""
                }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 15;
            }

            ldlvId = ld.getLogicalDriveID();

        } // end bIsLD
        else {
            ArrayList aLVs = device.dataManager.getEIObjects(13);

            if (idx >= aLVs.size()) {
                stdOP.setValues("", 1, 11, "command_create_lv_not_found", new String[] {
                        idx + ""
                }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 11;
            }

            lv = (LogicalVolume) aLVs.get(idx);

            if (lv.getPartitionCount() < partIdx + 1) {
                stdOP.setValues("", 1, 11, "command_create_part_not_found", new String[] {
                        partIdx + ""
                }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 11;
            }

            if (lv.isShutdown()) {
                stdOP.setValues("", 1, 15, "command_cannot_create_with_lv", new String[] {
                        idx + ""
                }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 15;
            }

            ldlvId = lv.getId();

        } // end bIs LV

        /* Partition can not be mapped when it is Snapshot Control Resource. */

        if (RaidToolLib.IsLdLvMapped(raidcmd.m_device, ldlvId, partIdx)) {
            stdOP.setValues("", 1, 15, "command_create_snapshot_set_fail_partitionMapped", null,
                    null, null);
            raidcmd.println(stdOP.getOutput());
            return 15;
        }

        if (RaidToolLib.isPartitionBAS(raidcmd.m_device, ldlvId, partIdx)) {
            stdOP.setValues("", 1, 19, "command_create_snapshot_set_fail_alreadySS", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 19;
        }

        if (RaidToolLib.isPartitionSAS(raidcmd.m_device, ldlvId, partIdx)) {
            stdOP.setValues("", 1, 19, "command_create_snapshot_set_fail_alreadySC", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 19;
        }

        /* Get free Space*/

        try {
            aPs = device.getPartitionAllList(ldlvId);
            pVec = (Vector) aPs.get(partIdx);
            // The expansion size is element 1 of the chosen partition's entry, read as a decimal
            // long.
            MESize = Long.parseLong(pVec.elementAt(1).toString());
        }
        catch (AgentException ae) {
            stdOP.setValues("", 1, 1, "command_expand_pool_failed", null, null, null);
            raidcmd.println(stdOP.getOutput());

            return 1;
        }
        catch (EIException ee) {
            // An EIException is reported with code 21 and an empty message key.
            stdOP.setValues("", 1, 21, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 21;
        }

        return expandSAS(raidcmd, SASUid, ldlvId, partIdx, MEOffset, MESize);
    }
	
	
	/**
	 * Passes the extension request to the device as given. Any exception becomes status 2, and
	 * nothing else about the failure is printed.
	 */
	private int expandSAS(RaidCmd raidcmd, long SASUid, long ldlvId, int partIdx, long MEOffset, long MESize){
		try {
			raidcmd.m_device.setSASExtend(SASUid, ldlvId, partIdx, MEOffset, MESize);
			stdOP.setValues("", 1, 0, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 0;
		} catch (Exception e) {
			stdOP.setValues("", 1, 2, "", null, null, null);
			raidcmd.println(stdOP.getOutput());	
			return 2;
		}
	}
	
	/**
	 * Sets or clears the space threshold of one SAS. Forms: "clear [scid=hex]" or "N% code
	 * [scid=hex]". Words 0 and 1 are not read here.
	 */
	private int setSASThreshold(RaidCmd raidcmd, String[] arrayParms){
		ArrayList<SAS> SASs;
		boolean NoRequireParm = false;
		
		// Three or four words with "clear" third take the clear branch; any other shape falls
		// through to the percentage and policy-code path below.
		if((arrayParms.length >= 3 && arrayParms.length <= 4) && arrayParms[2].equalsIgnoreCase("clear")){
			SASs = raidcmd.m_device.dataManager.getEIObjects(20);
			long scid = 0;
			if(arrayParms.length == 3){
				if(SASs.size() != 1){
					stdOP.setValues("",1,20,"command_set_snapshot_sc_fail_nosc",null,null,null);
					raidcmd.println(stdOP.getOutput());
					return 20;
				}
				scid = SASs.get(0).getSASUid();
			}
			else{
				if(arrayParms[3].startsWith("scid=")){
					try {
						// The id after "scid=" is read as hexadecimal, so "scid=1A" looks up uid
						// 26. The not-found message prints it back in upper-case hex.
						scid = Long.valueOf(arrayParms[3].substring(5),16);
					} catch (NumberFormatException nfe) {
						stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[3]+""},null,null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}
				else{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[3]+""},null,null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			boolean NotFound = true;
			SAS sas = null;
			for(int i = 0; i < SASs.size(); i++){
				if(SASs.get(i).getSASUid() == scid){
					NotFound = false;
					sas = SASs.get(i);
					break;
				}
			}
			if(NotFound){
				stdOP.setValues("", 1, 11, "command_create_snapshot_set_specified_not_find", new String[]{Long.toHexString(scid).toUpperCase()+""},null,null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			}
			try {
				sas.spaceThres = sas.getThreshold();
				sas.spaceThres.clear();
				raidcmd.m_device.setSpaceThreadHold(sas);
				stdOP.setValues("", 1, 0, "", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			} catch (Exception ex) {
				stdOP.setValues("",1,1,"command_config_pool_threshold_failed",null,null,null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			}
		}
		else{
			if(arrayParms.length < 4 )
			{
				stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null,null,null);
				raidcmd.println(stdOP.getOutput());
				return 3;
			}
			if(arrayParms.length > 5){
				// Six or more words always fail, and the sixth word is the one named in the
				// message.
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[5]+""},null,null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
			
			
			int policyCode = 0;
			int policyValue = 0;
			// The threshold must end in "%", e.g. "80%" gives 80. Values over 100 are rejected,
			// but negative numbers are not checked here.
			if(arrayParms[2].endsWith("%")){
				try {
					policyValue = Integer.valueOf(arrayParms[2].substring(0,arrayParms[2].length()-1));
					if(policyValue > 100){
						stdOP.setValues("", 1, 5, "command_invalid_percentage", new String[]{policyValue+""},null,null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				} catch (NumberFormatException nfe) {
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[2]+""},null,null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else{
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[2]+""},null,null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
			if(!NoRequireParm){
				try {
					policyCode = Integer.valueOf(arrayParms[3]);
					// Policy codes 1 to 5 are accepted here; the BAS threshold path allows only 1
					// to 4.
					if(policyCode <= 0 || policyCode >= 6){
						stdOP.setValues("", 1, 5, "command_unknown_policy_code", new String[]{policyCode+""},null,null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				} catch (NumberFormatException nfe) {
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[3]+""},null,null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			
			long scid = 0;
			if(!NoRequireParm){
				if(arrayParms.length == 5){
					if(arrayParms[4].startsWith("scid=")){
						try {
							scid = Long.valueOf(arrayParms[4].substring(5),16);
						} catch (NumberFormatException nfe) {
							stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[4]+""},null,null);
							raidcmd.println(stdOP.getOutput());
							return 5;
						}
					}
					else{
						// A fifth word without the "scid=" prefix is a usage error, reported just
						// below with code 3 rather than as an invalid parameter.
						NoRequireParm = true;
					}
				}
			}
			if(NoRequireParm){
				stdOP.setValues("",1,3,"command_use_help_or_man_for_more_information",null,null,null);
				raidcmd.println(stdOP.getOutput());
				return 3;
			}
			SASs = raidcmd.m_device.dataManager.getEIObjects(20);
			// A zero id means none was given: the target is chosen only when exactly one object
			// exists, otherwise the command fails with code 20. An explicit "scid=0" is handled
			// the same way.
			if(scid == 0){
				if(SASs.size() != 1){
					stdOP.setValues("",1,20,"command_set_snapshot_sc_fail_nosc",null,null,null);
					raidcmd.println(stdOP.getOutput());
					return 20;
				}
				scid = SASs.get(0).getSASUid();
			}
			boolean NotFound = true;
			SAS sas = null;
			for(int i = 0; i < SASs.size(); i++){
				if(SASs.get(i).getSASUid() == scid){
					NotFound = false;
					sas = SASs.get(i);
					break;
				}
			}
			if(NotFound){
				stdOP.setValues("", 1, 11, "command_create_snapshot_set_specified_not_find", new String[]{Long.toHexString(scid).toUpperCase()+""},null,null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			}
			try {
				sas.spaceThres = sas.getThreshold();
				// With no existing threshold a new SpaceThresholdDes(9) is made so createNew has
				// an object to fill; the clear branch does no such check.
				if(sas.spaceThres==null){
					sas.spaceThres = new SpaceThresholdDes(9);
				}
				sas.spaceThres.createNew(policyValue, 1, policyCode);
				raidcmd.m_device.setSpaceThreadHold(sas);
				stdOP.setValues("", 1, 0, "", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			} catch (Exception ex) {
				stdOP.setValues("",1,1,"command_config_pool_threshold_failed",null,null,null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			}
		}
	}
	
	/**
	 * Replaces a BAS's backup list with one prune-only schedule. Form: "time|count value
	 * [ssid=hex]", with time given in hours.
	 */
	private int setBASPurgePolicy(RaidCmd raidcmd, String[] arrayParms){
		ArrayList<BAS> BASs;
		boolean NoRequireParm = false;
		
		
		
			if(arrayParms.length < 4 )
			{
				stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null,null,null);
				raidcmd.println(stdOP.getOutput());
				return 3;
			}
			if(arrayParms.length > 5){
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[5]+""},null,null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
			
			
			int purgeType = 0;
			int purgeValue = 0;
			if(arrayParms[2].equalsIgnoreCase("time")){
				purgeType = 0;
				
			}
			else if(arrayParms[2].equalsIgnoreCase("count")){
				purgeType = 1;
			}
			else{
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[2]+""},null,null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
			try {
				purgeValue = Integer.valueOf(arrayParms[3]);
				if(purgeType == 0){
					// An hour count above about 596523 overflows int during this multiply and can
					// wrap to a value under the limit, or negative, and still pass.
					purgeValue = purgeValue*60*60;
				}
				// Hours become seconds before the check, so the limit 4233600 s is 1176 h (4233600
				// / 3600), the figure shown in the message. Count values get no upper bound here.
				if(purgeValue > 4233600 && purgeType == 0){
					stdOP.setValues("", 1, 20, "command_invalid_config_max_value", new String[]{"1176"},null,null);
					raidcmd.println(stdOP.getOutput());
					return 20;
				}
			} catch (NumberFormatException nfe) {
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[3]+""},null,null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		
		
		long ssid = 0;
		if(arrayParms.length == 5){
				if(arrayParms[4].startsWith("ssid=")){
					try {
						// The id after "ssid=" is parsed as hex, in the same way scid is for SAS.
						ssid = Long.valueOf(arrayParms[4].substring(5),16);
					} catch (NumberFormatException nfe) {
						stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[4]+""},null,null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}
				else{
					NoRequireParm = true;
				}
		}
		if(NoRequireParm){
			stdOP.setValues("",1,3,"command_use_help_or_man_for_more_information",null,null,null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		
		BASs = raidcmd.m_device.dataManager.getEIObjects(22);
		// With no ssid given, a single existing BAS is used; with zero or several, the command
		// fails with code 20.
		if(ssid == 0){
			if(BASs.size() != 1){
				stdOP.setValues("",1,20,"command_set_snapshot_ss_fail_noss",null,null,null);
				raidcmd.println(stdOP.getOutput());
				return 20;
			}
			ssid = BASs.get(0).getBASUid();
		}
		boolean NotFound = true;
		BAS bas = null;
		for(int i = 0; i < BASs.size(); i++){
			if(BASs.get(i).getBASUid() == ssid){
				NotFound = false;
				bas = BASs.get(i);
				break;
			}
		}
		if(NotFound){
			stdOP.setValues("", 1, 11, "command_create_snapshot_set_specified_not_find", new String[]{Long.toHexString(ssid).toUpperCase()+""},null,null);
			raidcmd.println(stdOP.getOutput());
			return stdOP.getRetCode();
		}
		try {
			//purge interval in seconds; purge type 0 = purge by minimum period, 1 = purge by maximum count
			BackupSchedule purgeOnly = null;
			purgeOnly = BackupSchedule.createEmpty();
			
			if(purgeType == 0){
				purgeOnly.setPruneOnly(purgeValue, purgeType);
			}else{
				purgeOnly.setPruneOnly(purgeValue, purgeType);
			}
			
			ArrayList<BackupSchedule> tmpList = new ArrayList<BackupSchedule>();
			tmpList.add(purgeOnly);
			
			// Any schedules already in the list are dropped, so after this call the BAS holds only
			// the prune entry.
			bas.backups.clear();
			bas.backups.addAll(tmpList);
			
			raidcmd.m_device.setBackupSchedule(bas);
			return RaidToolLib.Successful(raidcmd);
		} catch (Exception ex) {
			// A failure is reported as a plain fail when snapshot scheduling is supported, and as
			// unsupported firmware otherwise.
			if(RaidToolLib.isSnapshotSchedulingSupported())
				return RaidToolLib.Fail(raidcmd);
			else
				return RaidToolLib.notSupportFW(raidcmd);
		}
	}
	
	
	/**
	 * Same flow as setSASThreshold but for BAS objects from getEIObjects(22), selected by ssid.
	 * Its failure output carries no message key.
	 */
	private int setBASThreshold(RaidCmd raidcmd, String[] arrayParms){
		ArrayList<BAS> BASs;
		boolean NoRequireParm = false;
		
		if((arrayParms.length >= 3 && arrayParms.length <= 4) && arrayParms[2].equalsIgnoreCase("clear")){
			BASs = raidcmd.m_device.dataManager.getEIObjects(22);
			long ssid = 0;
			if(arrayParms.length == 3){
				if(BASs.size() != 1){
					stdOP.setValues("",1,20,"command_set_snapshot_ss_fail_noss",null,null,null);
					raidcmd.println(stdOP.getOutput());
					return 20;
				}
				ssid = BASs.get(0).getBASUid();
			}
			else{
				if(arrayParms[3].startsWith("ssid=")){
					try {
						ssid = Long.valueOf(arrayParms[3].substring(5),16);
					} catch (NumberFormatException nfe) {
						stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[3]+""},null,null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}
				else{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[3]+""},null,null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			boolean NotFound = true;
			BAS bas = null;
			for(int i = 0; i < BASs.size(); i++){
				if(BASs.get(i).getBASUid() == ssid){
					NotFound = false;
					bas = BASs.get(i);
					break;
				}
			}
			if(NotFound){
				stdOP.setValues("", 1, 11, "command_create_snapshot_set_specified_not_find", new String[]{Long.toHexString(ssid).toUpperCase()+""},null,null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			}
			try {
				bas.spaceThres = bas.getThreshold();
				bas.spaceThres.clear();
				raidcmd.m_device.setSpaceThreadHold(bas);
				stdOP.setValues("", 1, 0, "", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			} catch (Exception ex) {
				// Unlike the SAS path, a failed clear here prints an empty message key.
				stdOP.setValues("",1,1,"",null,null,null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			}
		}
		else{
			if(arrayParms.length < 4 )
			{
				stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null,null,null);
				raidcmd.println(stdOP.getOutput());
				return 3;
			}
			if(arrayParms.length > 5){
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[5]+""},null,null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
			
			
			int policyCode = 0;
			int policyValue = 0;
			if(arrayParms[2].endsWith("%")){
				try {
					policyValue = Integer.valueOf(arrayParms[2].substring(0,arrayParms[2].length()-1));
					if(policyValue > 100){
						stdOP.setValues("", 1, 5, "command_invalid_percentage", new String[]{policyValue+""},null,null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				} catch (NumberFormatException nfe) {
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[2]+""},null,null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else{
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[2]+""},null,null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
			if(!NoRequireParm){
				try {
					policyCode = Integer.valueOf(arrayParms[3]);
					// Policy codes 1 to 4 are accepted here, one fewer than the SAS threshold path
					// allows.
					if(policyCode <= 0 || policyCode >= 5){
						stdOP.setValues("", 1, 5, "command_unknown_policy_code", new String[]{policyCode+""},null,null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				} catch (NumberFormatException nfe) {
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[3]+""},null,null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			
			long ssid = 0;
			if(!NoRequireParm){
				if(arrayParms.length == 5){
					if(arrayParms[4].startsWith("ssid=")){
						try {
							ssid = Long.valueOf(arrayParms[4].substring(5),16);
						} catch (NumberFormatException nfe) {
							stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[4]+""},null,null);
							raidcmd.println(stdOP.getOutput());
							return 5;
						}
					}
					else{
						NoRequireParm = true;
					}
				}
			}
			if(NoRequireParm){
				stdOP.setValues("",1,3,"command_use_help_or_man_for_more_information",null,null,null);
				raidcmd.println(stdOP.getOutput());
				return 3;
			}
			BASs = raidcmd.m_device.dataManager.getEIObjects(22);
			if(ssid == 0){
				if(BASs.size() != 1){
					stdOP.setValues("",1,20,"command_set_snapshot_ss_fail_noss",null,null,null);
					raidcmd.println(stdOP.getOutput());
					return 20;
				}
				ssid = BASs.get(0).getBASUid();
			}
			boolean NotFound = true;
			BAS bas = null;
			for(int i = 0; i < BASs.size(); i++){
				if(BASs.get(i).getBASUid() == ssid){
					NotFound = false;
					bas = BASs.get(i);
					break;
				}
			}
			if(NotFound){
				stdOP.setValues("", 1, 11, "command_create_snapshot_set_specified_not_find", new String[]{Long.toHexString(ssid).toUpperCase()+""},null,null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			}
			try {
				bas.spaceThres = bas.getThreshold();
				if(bas.spaceThres==null){
					bas.spaceThres = new SpaceThresholdDes(9);
				}
				bas.spaceThres.createNew(policyValue, 1, policyCode);
				raidcmd.m_device.setSpaceThreadHold(bas);
				stdOP.setValues("", 1, 0, "", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			} catch (Exception ex) {
				stdOP.setValues("",1,1,"",null,null,null);
				raidcmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			}
		}
	}
	
	/**
	 * Sets name and comment of a snapshot set: cmds[2] is the name, optionally wrapped in matching
	 * double or single quotes, followed by up to two tokens, "comment=..." and "ssid=<hex>".
	 */
	private int setBASNameComment(RaidCmd cmd, String[] cmds)
	{
		if(cmds.length < 3)
		{
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			cmd.println(stdOP.getOutput());
			return 3;
		}
		
		if(cmds.length > 5)
		{
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + cmds[5]}, null, null);
			cmd.println(stdOP.getOutput());
			return 5;
		}
		long ssid = 0;
		String name = "";
		String comment = "";
		// A name is required, so a first argument that is itself one of the option keys is
		// rejected with the usage message.
		if(!cmds[2].startsWith("comment=") && !cmds[2].startsWith("ssid="))
		{
			if(cmds[2].startsWith("\"") && cmds[2].endsWith("\""))
			{
				name = cmds[2].substring(1, cmds[2].length()-1);
			}
			else if(cmds[2].startsWith("'") && cmds[2].endsWith("'"))
			{
				name = cmds[2].substring(1, cmds[2].length()-1);
			}
			else
			{
				name = cmds[2];
			}
			
			for(int j = 3; j < cmds.length; j++)
			{
				if(cmds[j].startsWith("comment="))
				{
					comment = cmds[j].substring(8);
					if(comment.startsWith("\"") && comment.endsWith("\""))
					{
						comment = comment.substring(1, comment.length() - 1);
					}
					else if(comment.startsWith("'") && comment.endsWith("'"))
					{
						comment = comment.substring(1, comment.length() - 1);
					}
	            }
	            else if(cmds[j].startsWith("ssid="))
	            {
	            	try
	            	{
	            		// ssid is parsed as hexadecimal, so "ssid=1A" selects set 26.
	            		ssid = Long.valueOf(cmds[j].substring(5),16).longValue();
	            	}
	            	catch(NumberFormatException nfe)
	            	{
	            		stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + cmds[j]}, null, null);
	        			cmd.println(stdOP.getOutput());
	        			return 5;
	            	}
	            }
	            else
	            {
	            	stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + cmds[j]}, null, null);
	        		cmd.println(stdOP.getOutput());
	        		return 5;
	            }
	        }
			// Both limits are checked after quote stripping; a quoted 34-character token holds a
			// 32-character name and passes.
			if(name.length() > 32)
			{
				stdOP.setValues("", 1, 5, "command_set_snapshot_name_too_long", new String[]{"" + name}, null, null);
				cmd.println(stdOP.getOutput());
				return 5;
			}
			if(comment.length() > 32)
			{
				stdOP.setValues("", 1, 5, "command_set_snapshot_comment_too_long", new String[]{"" + comment}, null, null);
				cmd.println(stdOP.getOutput());
				return 5;
			}
			ArrayList<BAS> BASs = cmd.m_device.dataManager.getEIObjects(22);
			
			// Without an explicit ssid the target is implied only when exactly one set exists;
			// zero or several sets fail with code 20.
			if(ssid == 0)
			{
				if(BASs.size() != 1)
				{
					stdOP.setValues("", 1, 20, "command_set_snapshot_ss_fail_noss", null, null, null);
					cmd.println(stdOP.getOutput());
					return 20;
				}
				else
				{
					ssid = BASs.get(0).getBASUid();
				}
			}
			boolean NotFound = true;
			BAS bas = null;
			for(int i = 0; i < BASs.size(); i++)
			{
				if(BASs.get(i).getBASUid() == ssid)
				{
					NotFound = false;
					bas = BASs.get(i);
					break;
				}
			}
			if(NotFound)
			{
				// The id is echoed in upper-case hex, matching the form the user typed.
				stdOP.setValues("", 1, 11, "command_create_snapshot_set_specified_not_find", new String[]{"" + Long.toHexString(ssid).toUpperCase()}, null, null);
				cmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			}
			
			try
			{
				bas.setName(name);
				bas.setComment(comment);
				
				stdOP.setValues("", 1, 0, "", null, null, null);
				cmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			}
			catch(Exception ex)
			{
				stdOP.setValues("", 1, 1, "", null, null, null);
				cmd.println(stdOP.getOutput());
				return stdOP.getRetCode();
			}
		}
		else
		{
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			cmd.println(stdOP.getOutput());
			return 3;
		}
	}
	
	/**
	 * Rolls the virtual volume back to the snapshot image whose hex id is cmds[2]; an optional
	 * fourth token "-y" skips the confirmation prompt.
	 */
	private int setBATRollback(RaidCmd cmd, String[] cmds)
	{
		boolean debug = false;
		long siid = -1;
		if(cmds.length < 3)
		{
			return RaidToolLib.noRequiredParamter(cmd);
		}
		
		if(cmds.length > 4)
		{
			return RaidToolLib.invalidParamter(cmd ,"command_result_invalid_param",new String[]{"" + cmds[4]});
		}
		
		try
		{
			siid = Long.parseLong(cmds[2], 16);
		}
		catch(Exception e)
		{
			return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",new String[]{"" + cmds[2]});
		}
		
		boolean prompt = true;
		if(cmds.length == 4)
		{
			if(cmds[3].equalsIgnoreCase("-y"))
			{
				prompt = false;
			}
			else
			{
				return RaidToolLib.invalidParamter(cmd, "command_result_invalid_param",new String[]{"" + cmds[3]});
			}
		}
		
		Device device = cmd.m_device;
		
		try
		{
			// Failures while loading device objects are ignored, so the lookup below may simply
			// find nothing and report a missing image.
			device.initAllSASAndBASAndBAT();
			device.initAllSMSAndSMP();
			device.initAllHostLuns();
		}
		catch(Exception ex)
		{
		}
		
		BAT bat = device.getVirtualSnapshotObject(siid);
		
		if(bat == null)
		{
			return RaidToolLib.notExist(cmd, "command_remove_snapshot_image_specified_not_find",new String[]{"" + cmds[2]});
		}
		
		BAS basForSI = bat.getOwnBAS();
		ArrayList BATList = basForSI.getBelongSI();
		// Images after this one in the owning set, taken from index+1 onward; these are the ones
		// deleted before the rollback.
		ArrayList<BAT> delBATList = basForSI.getBelongSIFromIndex(bat.getIndexOfBAT() + 1);
		if(basForSI.getOwnVV().getOwnBAS().isCloudVolume())
		{
			return RaidToolLib.invalidStatus(cmd,"command_si_cannot_rollback_cloud",null);
		}
		if(basForSI.getOwnVV().getOwnBAS().isDeduplicationVolume())
		{
			return RaidToolLib.invalidStatus(cmd,"command_si_cannot_rollback_dedup",null);
		}
		// Operation 4 is checked here for the selected image; any code not listed falls through
		// and the rollback proceeds.
		int code = bat.getCodeOfCanDoOp(4);
		switch(code)
		{
		case 32:
			return RaidToolLib.invalidStatus(cmd,"command_volume_pair_count_has_reached_lv_limit",null);
		case 33:
			return RaidToolLib.invalidStatus(cmd,"command_target_volume_count_has_reached_source_volume_limit",null);
		case 6:
			return RaidToolLib.invalidStatus(cmd,"command_rollback_is_in_progress",null);
		case 7:
			return RaidToolLib.invalidStatus(cmd,"command_partition_has_mapped_to_host",null);
		case 16:
			return RaidToolLib.invalidStatus(cmd,"command_partition_has_allocated_for_target_volume_set",null);
		case 9:
			return RaidToolLib.invalidStatus(cmd,"command_partition_has_allocated_for_source_volume_set",null);
		case 25:
			return RaidToolLib.invalidStatus(cmd,"command_source_volume_count_has_reached_lv_limit",null);
		case 8:
			return RaidToolLib.invalidStatus(cmd,"command_images_have_mapped_and_activated_time_is_larger_than_selected_one",null);
		default:
		}
				
		// the images taken after the selected one are deleted by the rollback, so each must be deletable
		for(BAT tmpBat : delBATList)
		{
			if(tmpBat.isMapped())
			{
				return RaidToolLib.invalidStatus(cmd,"command_si_taken_after_target_are_mapped_to_host",null);
			}
			
			// The rollback pair on each later image is removed before its deletability is checked
			// with operation 2, where only code 1 allows continuing.
			tmpBat.deleteRollbackSMP();
			
			code = 1;
			code = tmpBat.getCodeOfCanDoOp(2);
			switch(code)
			{
			case 1:
				break;
			case 6:
				return RaidToolLib.invalidStatus(cmd,"command_rollback_is_in_progress",null);
			case 2:
				return RaidToolLib.invalidStatus(cmd,"command_snapshot_image_has_mapped_to_host",new String[]{"" + cmds[2]});
			case 34:
				return RaidToolLib.invalidStatus(cmd,"command_si_is_the_source_of_pair",new String[]{"" + cmds[2]});
			default:
				return RaidToolLib.Fail(cmd);
			}
		}
		
		
		if(prompt)
		{
			ArrayList<BAT> tmp = new ArrayList<BAT>();
			tmp.add(bat);
			ArrayList<Device> devices = new ArrayList<Device>();
			devices.add(device);
			cmd.println(SHOW.getSIOutput(cmd,devices, tmp, false).getOutput());
			PromptMessage prompt2 = new PromptMessage(cmd,"Are you sure to rollback to this SI? (y or n)");
			if(!prompt2.DoAsk("y","n"))
			{
				return RaidToolLib.userAbort(cmd);
			}
		}
		SMP smp = null;
		SMS destSMS = null;
		SMS srcSMS = null;
		
		try
		{
			// delete the images taken after the selected one and wait until the device reports completion
			try
			{
				if( delBATList.size() > 0)
				{
					device.setDelMultiplePercentComplete(0);
					// The full image list and the sub-list to delete are both passed; progress is
					// then polled every 1.5 seconds until it reads exactly 100, with no upper
					// bound on the wait.
					device.deleteMultipleObjects(bat.getSASUid(), bat.getBASUid(), 18, BATList, delBATList, false);
					int count = 0;
					while(count != 100)
					{
						try
						{
							Thread.sleep(1500);
						}
						catch(Exception e)
						{
						}
						count = device.getDelMultiplePercentComplete();
					}
				}
			}
			catch(AgentException e)
			{
				if(debug) e.printStackTrace(System.out);
			}
			catch(EIException e)
			{
				if(debug) e.printStackTrace(System.out);
			}
			
			BAT vv = bat.getOwnVirtualVol();
			
			vv.deleteRollbackSMP();
			
			// Source and destination sessions are reused when they already exist, otherwise
			// created and polled every 250 ms while their create state is still 0.
			destSMS = device.getSMSByBATUid(vv.getBATUid());
			if(destSMS == null)
			{
				try
				{
					destSMS = device.createAndGetSMS(vv.getSASUid(), vv.getBATUid(), 0,0,0);
					while(destSMS.getCreateDeletState() == 0)
					{
						Thread.sleep(250);
						device.refreshEIObjectData(destSMS);
					}
				}
				catch(Exception e)
				{
					if(debug) e.printStackTrace(System.out);
				}
			}
			srcSMS = device.getSMSByBATUid(bat.getBATUid());
			if(srcSMS == null)
			{
				try
				{
					srcSMS = device.createAndGetSMS(bat.getSASUid(), bat.getBATUid(), 0,0,0);
					while(srcSMS.getCreateDeletState() == 0)
					{
						Thread.sleep(250);
						device.refreshEIObjectData(srcSMS);
					}
				}
				catch(Exception e)
				{
					if(debug) e.printStackTrace(System.out);
				}
			}
			
			Thread.sleep(1000);
			
			// If session creation failed above, srcSMS or destSMS can still be null here, and the
			// resulting exception is reported as a generic rollback failure.
			smp = device.createAndGetSMP(srcSMS.getSMSUid(), destSMS.getSMSUid(), "Rollback from CLI");
			
			RaidToolLibVirtual.isSMPCreateComplete(smp);
			
			// The pair is created first and must finish creating before op 2 is set on it.
			smp.setOp(2);
		}
		catch(Exception ex)
		{
			if(ex instanceof SnapshotException)
			{	
				// These four statuses map to specific messages; a SnapshotException with any other
				// status matches none of the branches, so execution continues past the catch and
				// returns success.
				if(((SnapshotException)ex).status == 0xFFFE)
				{
					return RaidToolLib.Fail(cmd,"command_filter_driver_not_install_or_running_may_cause_data_inconsistence",null);
				}
				else if(((SnapshotException)ex).status == 0xFFFD)
				{
					return RaidToolLib.Fail(cmd,"command_flush_file_system_failed",null);
				}
				else if(((SnapshotException)ex).status == 0xFFFC)
				{
					return RaidToolLib.Fail(cmd,"command_fie_system_has_locked",null);
				}
				else if(((SnapshotException)ex).status == 0xFFFB)
				{
					return RaidToolLib.Fail(cmd,"command_flush_system_timeout",null);
				}
			}
			else if(ex instanceof DBFlushException)
			{
				return RaidToolLib.Fail(cmd,"command_db_flush_exception",new String[]{((DBFlushException)ex).getErrorStr() + ""});
			}
			else
			{
				if(debug) ex.printStackTrace(System.out);
				return RaidToolLib.Fail(cmd,"command_rollback_command_failed",null);
			}
		}
		finally
		{
			try
			{
				// Runs even on failure; when smp was never assigned the call throws and is
				// swallowed, so the label is set only on a created pair.
				smp.setAttribute(dataServiceCode.virtualObjAttribute[9], "Rollback:" + smp.getSMPIdString());
			}
			catch(Exception ex)
			{
				if(debug) ex.printStackTrace(System.out);
			}
		}
		
		// The set and its images are refreshed only in init mode so that later commands in the
		// same session see the post-rollback state.
		if(cmd.getCLIMode().isInit())
		{
			try
			{
				basForSI.refreshData();
				
				BATList = basForSI.getBelongSI();
				
				Iterator iBATs = BATList.iterator();
				BAT iBat;
				while(iBATs.hasNext())
				{
					iBat = (BAT)iBATs.next();
					iBat.refreshData();
				}
			}
			catch(AgentException ex)
			{
				
			}
			catch(EIException ex)
			{
				
			}
		}
		
		return RaidToolLib.Successful(cmd);
	}

	/**
	 * Expects arrayParms[1] to be a snapshot image ID in hex, followed by 1 to 4 options. With
	 * more than 6 parameters, the first extra one (index 6) is named in the error.
	 */
	private int setBATNameComment(RaidCmd raidcmd, String[] arrayParms) {

		if (arrayParms.length < 3) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if (arrayParms.length > 6) {
			return RaidToolLib.invalidParamter(raidcmd,
					"command_result_invalid_param",
					new String[] { "" + arrayParms[6] });
		}

		long siid = -1;

		try {
			siid = Long.parseLong(arrayParms[1], 16);
		} catch (Exception e) {
			return RaidToolLib.invalidParamter(raidcmd,
					"command_result_invalid_param",
					new String[] { "" + arrayParms[1] });
		}
		Device device = raidcmd.m_device;
		BAT bat = device.getVirtualSnapshotObject(siid);
		if (bat == null) {
			return RaidToolLib.invalidParamter(raidcmd,
					"command_result_invalid_param",
					new String[] { "Wrong snapshot image ID!" });
		}
		SAS pool = bat.getOwnSAS();
		BAS basForVV = bat.getOwnBAS().getOwnVV().getOwnBAS();

		String name = null;
		String comment = null;
		boolean toDoFullRestore = false;
		boolean abortFullRestore = false;
		boolean backupToCloud = false;
		// Parameters from index 2 on may come in any order. A repeated name= or comment= keeps the
		// last value. Any unknown token rejects the whole command before anything is written.
		for (int j = 2; j < arrayParms.length; ++j) {

			if (arrayParms[j].startsWith("name=")) {
				name = arrayParms[j].substring(arrayParms[j].indexOf("=") + 1);
				// Surrounding quotes are removed only when both ends match. A lone quote character
				// fails both tests and is kept as it is.
				if (name.startsWith("\"") && name.endsWith("\"")) {
					name = name.substring(1, name.length() - 1);
				} else if (name.startsWith("'") && name.endsWith("'")) {
					name = name.substring(1, name.length() - 1);
				}
			} else if (arrayParms[j].startsWith("comment=")
					|| arrayParms[j].startsWith("desc=")) {
				comment = arrayParms[j].substring(arrayParms[j].indexOf("=") + 1);
				if (comment.startsWith("\"") && comment.endsWith("\"")) {
					comment = comment.substring(1, comment.length() - 1);
				} else if (comment.startsWith("'") && comment.endsWith("'")) {
					comment = comment.substring(1, comment.length() - 1);
				}
			} else if (arrayParms[j].toLowerCase().startsWith("-f")) {

				// -f and -c need a cloud gateway on the owning pool. The check happens while
				// parsing, so no change is made when it fails.
				if (pool.hasCloudGateway() == false) {
					return RaidToolLib.invalidParamter(raidcmd,
							"command_sas_cloudgateway_not_set",
							new String[] { arrayParms[j] + "" });
				} else {
					String[] status = pool.getFullRestoreProgress(bat);
					// A restore that is running or already marked as full makes -f an abort
					// request instead of a start. This status is read again before acting, so the
					// decision made here is only a first guess.
					if (status[0].startsWith("RestoreInProgress")
							|| status[1].startsWith("FullRestore")) {
						abortFullRestore = true;
					} else {
						toDoFullRestore = true;
					}
				}
			} else if (arrayParms[j].toLowerCase().startsWith("-c")) {
				if (pool.hasCloudGateway() == false) {
					return RaidToolLib.invalidParamter(raidcmd,
							"command_sas_cloudgateway_not_set",
							new String[] { arrayParms[j] + "" });
				} else {
					backupToCloud = true;
				}
			} else {
				return RaidToolLib.invalidParamter(raidcmd,
						"command_result_invalid_param",
						new String[] { "" + arrayParms[j] });
			}
		}

		try {
			if (name != null) {
				bat.setName(name);
			}
			if (comment != null) {
				bat.setComment(comment);
			}

			if (backupToCloud) {
				{
					String backupToCloud_key = dataServiceCode.cloudGateway_Snapshot[0];
					try {
						String val[] = new String[1];
						val[0] = "True";
						// The cloud attribute is refreshed before writing so that the generation
						// number and key ID passed next match the current state.
						bat.updateCloudBTCattr();
						device.setDataServiceAttrOneKeyMultiValue(bat,
								backupToCloud_key, val,
								bat.getTierAttrGenNum(),
								new Integer[] { bat.attrKeyToID
										.get(backupToCloud_key) });
					} catch (Exception ex) {
						return RaidToolLib.Fail(raidcmd,
								"command_backup_cloudsi_failed",
								new String[] { "" });
					}
				}
			}

			if (toDoFullRestore) {
				// The status is checked again because name, comment and cloud settings have been
				// applied since the parse loop. If a restore started in the meantime, nothing is
				// done and the command still reports success.
				String[] status = pool.getFullRestoreProgress(bat);
				if (status[0].startsWith("RestoreInProgress")
						|| status[1].startsWith("FullRestore")) {
					// a full restore is already running
				} else {
					if (pool.checkandsetFullRestoreCache(basForVV, bat, true,
							false) == 1) {
						return RaidToolLib.Fail(raidcmd,
								"command_set_cloudfullrestore_failed",
								new String[] { "" });
					}
				}
			} else {
				if (abortFullRestore) {
					int reCode = pool.abortFullRestoreCache(bat);
					if (reCode == 1) {
						return RaidToolLib.Fail(raidcmd,
								"command_abort_cloudfullrestore_failed",
								new String[] { "" });
					}
				}
			}

		} catch (Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}

	private int setSASRecovery(RaidCmd raidcmd, String arrayParms[]) {
		RaidToolLib.initSnapshotValues(raidcmd.m_device);
		// Recovery is only allowed at snapshot product level 2. Every other level reports exit
		// code 32.
		if (RaidToolLib.getSnapshotProductLevel() != 2) {
			stdOP.setValues(
					"",
					1,
					32,
					"command_create_snapshot_no_valid_license", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			return 32;
		}
		int opType = -1;

		long SASUid = 0;
		boolean NoRequireParm = false;

		if (arrayParms.length < 3) {
			NoRequireParm = true;
		} else if (arrayParms.length > 4) {
			stdOP.setValues(
					"",
					1,
					5,
					"command_result_invalid_param",
					new String[] { "" + arrayParms[4] }, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		if (!NoRequireParm) {
			try {
				opType = Integer.parseInt(arrayParms[2]);
				// Only codes 0, 8 and 9 are accepted. A non-numeric code falls through to the
				// generic usage message, not to the unknown-code error.
				if (opType != 0 && opType != 8 && opType != 9) {
					stdOP.setValues(
							"",
							1,
							5,
							"command_unknown_operation_code",
							new String[] { "" + opType }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			} catch (NumberFormatException nfe) {
				NoRequireParm = true;
			}
		}

		if ((!NoRequireParm) && (arrayParms.length == 4)) {
			if (arrayParms[3].startsWith("scid=")) {
				try {
					SASUid = Long.valueOf(arrayParms[3].substring(5), 16);
				} catch (NumberFormatException nfe) {
					NoRequireParm = true;
				}
			} else {
				NoRequireParm = true;
			}
		}

		if (NoRequireParm) {
			stdOP.setValues(
					"",
					1,
					3,
					"command_use_help_or_man_for_more_information", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}

		SAS sas = null;
		ArrayList<SAS> SASs = raidcmd.m_device.dataManager.getEIObjects(20);

		// Without a scid=, the target is taken as the only existing pool. If there are zero or
		// several pools, the command fails with code 20.
		if (SASUid == 0) {
			if (SASs.size() != 1) {
				stdOP.setValues(
						"",
						1,
						20,
						"command_set_snapshot_sc_fail_nosc", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 20;
			} else
				SASUid = SASs.get(0).getSASUid();

		}
		boolean NotFound = true;
		for (int i = 0; i < SASs.size(); ++i) {
			if (SASs.get(i).getSASUid() == SASUid) {
				NotFound = false;
				sas = SASs.get(i);
				break;
			}
		}

		if (NotFound) {
			stdOP.setValues(
					"",
					1,
					11,
					"command_show_SC_sc_not_found",
					new String[] { ""
							+ Long.toHexString(SASUid).toUpperCase() }, null,
					null);
			raidcmd.println(stdOP.getOutput());
			return stdOP.getRetCode();
		}
		// now, sas pointer is good
		try {
			// Code 0 sends mask 0x01, code 8 sends 0x100 (bit 8) and code 9 sends 0x200 (bit 9),
			// all with the same selector value 8.
			if (opType == 0) {
				raidcmd.m_device.setSAS_Online_Recover_ClearSuspectData(sas, 8,
						0x01, 0);
			} else if (opType == 8) {
				// set bit 8
				raidcmd.m_device.setSAS_Online_Recover_ClearSuspectData(sas, 8,
						0x100, 0);
			} else if (opType == 9) {
				// set bit 9
				raidcmd.m_device.setSAS_Online_Recover_ClearSuspectData(sas, 8,
						0x200, 0);
			}

			stdOP.setValues("", 1,
					0, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return stdOP.getRetCode();

		} catch (Exception e) {
			stdOP.setValues("", 1,
					1, "", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			return stdOP.getRetCode();
		}
	}

	private int setBASCeset(RaidCmd raidcmd, String arrayParms[]) {
		Device device = raidcmd.m_device;
		// bPrompt starts out false, so the confirmation below is never shown, whether or not -y is
		// given.
		boolean bPrompt = false;
		boolean failed = false;
		int retCode = 0;
		long BASUid = -1;
		if (arrayParms.length < 3) {
			stdOP.setValues(
					"",
					1,
					3,
					"command_use_help_or_man_for_more_information", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		// Any error while loading the pool, volume and image lists is ignored, and the lookups
		// below work on whatever lists are present.
		try {
			device.initAllSASAndBASAndBAT();
		} catch (Exception ex) {

		}

		ArrayList aBASs = raidcmd.m_device.dataManager.getEIObjects(22);
		ArrayList aBATs = raidcmd.m_device.dataManager.getEIObjects(23);
		ArrayList selBATs = new ArrayList();
		BAS bas = null;

		for (int i = 2; i < arrayParms.length; ++i) {
			if (arrayParms[i].equalsIgnoreCase("-y")) {
				bPrompt = false;
			} else if (arrayParms[i].toUpperCase().startsWith("0X")) {
				// find the BAS with this ID
				boolean found = false;
				// A 0x value that is not valid hex throws NumberFormatException, which is not
				// caught here. If several IDs are given, a later ID is only looked up when no
				// earlier one matched.
				BASUid = Long.parseLong(arrayParms[i].substring(2), 16);
				for (int j = 0; j < aBASs.size(); ++j) {
					if (((BAS) aBASs.get(j)).getBASUid() == BASUid) {
						bas = (BAS) aBASs.get(j);
						break;
					}
				}
				if (bas == null) {
					stdOP.setValues(
							"",
							1,
							11,
							"command_specified_snapshot_set_not_exist",
							new String[] { "" + arrayParms[i] }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}

			}
		}

		// no BAS ID was given
		if (bas == null) {
			stdOP.setValues(
					"",
					1,
					3,
					"command_use_help_or_man_for_more_information", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}

		for (int i = 0; i < aBATs.size(); ++i) {
			BAT bat = (BAT) aBATs.get(i);
			if (bat.getBASUid() == bas.getBASUid()) {
				selBATs.add(bat);
			}
		}

		if (bPrompt == true) {
			PromptMessage prompt = new PromptMessage(
					raidcmd,
					"Are you sure to delete all snapshot images belong to specifoed snapshot vloume ? (y or n)");
			if (false == prompt.DoAsk("y", "n")) {
				stdOP.setValues("", 1,
						17, "",
						null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 17;
			}
		}
		BAT bat = null;
		// Deletion goes on after a failure, so one image that fails does not stop the rest. If
		// both kinds of failure happen, the later one decides retCode.
		for (int i = 0; i < selBATs.size(); ++i) {
			bat = (BAT) selBATs.get(i);
			try {
				device.deleteBAT(bat);
			} catch (AgentException ae) {
				failed = true;
				retCode = 1;
			} catch (EIException ee) {
				failed = true;
				retCode = 21;
			}
		}
		if (failed == true) {
			stdOP.setValues("", 1,
					1, "", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
		} else {
			stdOP.setValues("", 1,
					0, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
		}
		return retCode;
	}

	/**
	 * Returns the three purge arrays, each grown by one entry, as list elements 0 (priority), 1
	 * (threshold) and 2 (type). The caller's arrays are not changed, so it must read the results
	 * back from the list. Null arrays start a new one-entry set.
	 */
	private ArrayList insertPurge(BAS newvv, int iPurgePri[],
			int iPurgeThreshold[], int iPurgeType[], int purgePosition,
			String purgePM[]) {
		ArrayList rc = new ArrayList();

		// Each suffix check is independent, so one call appends at most one rule per matching
		// suffix. purgePM[purgePosition+1] is the threshold and purgePM[purgePosition+2] the
		// priority; a missing or non-numeric value throws out of this method.
		if (purgePM[purgePosition].endsWith("time")) {
			if (iPurgePri != null) {
				// create new array
				int newc = iPurgePri.length + 1;
				int tmpPurgePri[] = new int[newc];
				int tmpPurgeThres[] = new int[newc];
				int tmpPurgeType[] = new int[newc];
				// The old entries are copied in order and the new rule always goes in the last
				// slot, so rule order follows the order of the arguments.
				for (int i = 0; i < newc; ++i) {
					if (i != newc - 1) {
						tmpPurgePri[i] = iPurgePri[i];
						tmpPurgeThres[i] = iPurgeThreshold[i];
						tmpPurgeType[i] = iPurgeType[i];
					} else {
						tmpPurgePri[i] = Integer
								.valueOf(purgePM[purgePosition + 2]);
						tmpPurgeThres[i] = Integer
								.valueOf(purgePM[purgePosition + 1]);
						tmpPurgeType[i] = 0; // time
					}
				}
				iPurgePri = tmpPurgePri;
				iPurgeThreshold = tmpPurgeThres;
				iPurgeType = tmpPurgeType;

			} else {
				// create new time
				iPurgePri = new int[1];
				iPurgeThreshold = new int[1];
				iPurgeType = new int[1];
				iPurgePri[0] = Integer.valueOf(purgePM[purgePosition + 2]);
				iPurgeThreshold[0] = Integer
						.valueOf(purgePM[purgePosition + 1]);
				iPurgeType[0] = 0; // time
			}
		}
		if (purgePM[purgePosition].endsWith("day")) {
			if (iPurgePri != null) {
				// create new array
				int newc = iPurgePri.length + 1;
				int tmpPurgePri[] = new int[newc];
				int tmpPurgeThres[] = new int[newc];
				int tmpPurgeType[] = new int[newc];
				for (int i = 0; i < newc; ++i) {
					if (i != newc - 1) {
						tmpPurgePri[i] = iPurgePri[i];
						tmpPurgeThres[i] = iPurgeThreshold[i];
						tmpPurgeType[i] = iPurgeType[i];
					} else {
						tmpPurgePri[i] = Integer
								.valueOf(purgePM[purgePosition + 2]);
						// The day value is scaled to seconds and stored with type 0, so a day rule
						// becomes a time rule: "2" days gives 2*24*60*60 = 172800. Int
						// multiplication overflows for inputs above 24855 days.
						tmpPurgeThres[i] = Integer
								.valueOf(purgePM[purgePosition + 1])
								* 24
								* 60 * 60; // day
						tmpPurgeType[i] = 0; // time
					}
				}
				iPurgePri = tmpPurgePri;
				iPurgeThreshold = tmpPurgeThres;
				iPurgeType = tmpPurgeType;
			} else {
				// create new time
				iPurgePri = new int[1];
				iPurgeThreshold = new int[1];
				iPurgeType = new int[1];
				iPurgePri[0] = Integer.valueOf(purgePM[purgePosition + 2]);
				iPurgeThreshold[0] = Integer
						.valueOf(purgePM[purgePosition + 1])
						* 24
						* 60 * 60; // day
				iPurgeType[0] = 0; // time
			}
		}

		if (purgePM[purgePosition].endsWith("count")) {
			if (iPurgePri != null) {
				// create new array
				int newc = iPurgePri.length + 1;
				int tmpPurgePri[] = new int[newc];
				int tmpPurgeThres[] = new int[newc];
				int tmpPurgeType[] = new int[newc];
				for (int i = 0; i < newc; ++i) {
					if (i != newc - 1) {
						tmpPurgePri[i] = iPurgePri[i];
						tmpPurgeThres[i] = iPurgeThreshold[i];
						tmpPurgeType[i] = iPurgeType[i];
					} else {
						tmpPurgePri[i] = Integer
								.valueOf(purgePM[purgePosition + 2]);
						tmpPurgeThres[i] = Integer
								.valueOf(purgePM[purgePosition + 1]);
						tmpPurgeType[i] = 1; // count
					}
				}
				iPurgePri = tmpPurgePri;
				iPurgeThreshold = tmpPurgeThres;
				iPurgeType = tmpPurgeType;
			} else {
				// create new count
				iPurgePri = new int[1];
				iPurgeThreshold = new int[1];
				iPurgeType = new int[1];
				iPurgePri[0] = Integer.valueOf(purgePM[purgePosition + 2]);
				iPurgeThreshold[0] = Integer
						.valueOf(purgePM[purgePosition + 1]);
				iPurgeType[0] = 1; // count
			}

		}
		rc.add(0, iPurgePri);
		rc.add(1, iPurgeThreshold);
		rc.add(2, iPurgeType);
		return rc;
	}

	private int setSASSetting(RaidCmd raidcmd, String[] arrayParms) {
		int retCode = 0;
		if (arrayParms.length < 2) {
			stdOP.setValues(
					"",
					1,
					3,
					"command_use_help_or_man_for_more_information", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			retCode = 3;

		} else if (arrayParms[1].equalsIgnoreCase("expand")) {
			retCode = setSASExpand(raidcmd, arrayParms);
		} else if (arrayParms[1].equalsIgnoreCase("threshold")) {
			retCode = setSASThreshold(raidcmd, arrayParms);
		} else if (arrayParms[1].equalsIgnoreCase("recovery")) {
			retCode = setSASRecovery(raidcmd, arrayParms);
		} else {
			stdOP.setValues(
					"",
					1,
					5,
					"command_result_invalid_param",
					new String[] { "" + arrayParms[1] }, null, null);
			raidcmd.println(stdOP.getOutput());
			retCode = 5;
		}

		return retCode;
	}

	private int setBASSetting(RaidCmd raidcmd, String[] arrayParms) {
		int retCode = 0;
		if (arrayParms.length < 2) {
			stdOP.setValues(
					"",
					1,
					3,
					"command_use_help_or_man_for_more_information", null, null,
					null);
			raidcmd.println(stdOP.getOutput());
			retCode = 3;
		} else if (arrayParms[1].equalsIgnoreCase("threshold")) {
			retCode = setBASThreshold(raidcmd, arrayParms);
		} else if (arrayParms[1].equalsIgnoreCase("policy")) {
			retCode = setBASPurgePolicy(raidcmd, arrayParms);
		} else if (arrayParms[1].equalsIgnoreCase("name")) {
			retCode = setBASNameComment(raidcmd, arrayParms);
		} else {
			stdOP.setValues(
					"",
					1,
					5,
					"command_result_invalid_param",
					new String[] { "" + arrayParms[1] }, null, null);
			raidcmd.println(stdOP.getOutput());
			retCode = 5;
		}
		return retCode;
	}

	private int setBATSetting(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length >= 2 && arrayParms[1].equalsIgnoreCase("rollback")) {
			return setBATRollback(raidcmd, arrayParms);
		}
		return setBATNameComment(raidcmd, arrayParms);
		
	}

	private int setDevicePlaneID(RaidCmd raidcmd, String[] arrayParms) {
		String id;
		SAFTEUnit unit = null;
		boolean foundID = false;

		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if (arrayParms.length > 2) {
			return RaidToolLib.invalidParamter(raidcmd,
					"command_result_invalid_param",
					new String[] { "" + arrayParms[2] });
		}

		id = arrayParms[1];
		if (arrayParms[1].startsWith("\"") && arrayParms[1].endsWith("\"")) {
			id = arrayParms[1].substring(1, arrayParms[1].length() - 1);
		} else if (arrayParms[1].startsWith("'")
				&& arrayParms[1].endsWith("'")) {
			id = arrayParms[1].substring(1, arrayParms[1].length() - 1);
		}

		// An empty or quoted-empty ID is replaced by one space, so some bytes are always sent.
		if (id.equalsIgnoreCase("")) {
			id = " ";
		}

		Device device = raidcmd.m_device;

		try {
			device.initAllSAFTEDevices();

			// Only units of type 3 and devices of type 15 are updated. Every matching device gets
			// the same ID, and if none matches, code 14 is returned.
			for (Iterator units = device.SAFTEDevices.keySet().iterator(); units
					.hasNext();) {
				unit = (SAFTEUnit) units.next();

				if (unit.typeCode != 3)
					continue;

				CopyOnWriteArrayList devs = (CopyOnWriteArrayList) device.SAFTEDevices
						.get(unit);

				for (Iterator i = devs.iterator(); i.hasNext();) {
					SAFTEDevice dev = (SAFTEDevice) i.next();

					if (dev.typeCode != 15)
						continue;

					device.setDevicePlaneId(dev.descriptor, id.getBytes());
					foundID = true;
				}
			}

			if (foundID == true) {
				return RaidToolLib.Successful(raidcmd);
			} else {
				stdOP.setValues("", 1,
						14, "",
						null, null, null);
				raidcmd.println(stdOP.getOutput());

				return 14;
			}
		} catch (EIException e) {
			return RaidToolLib.EIException(raidcmd);
		} catch (Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}
	}

	private int setSession(RaidCmd raidcmd, String[] arrayParms) {
		int devIdx;
		long uid = 0;

		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if (arrayParms.length > 2) {
			return RaidToolLib.invalidParamter(raidcmd,
					"command_result_invalid_param",
					new String[] { "" + arrayParms[2] });
		}

		devIdx = -1;
		try {
			devIdx = Integer.parseInt(arrayParms[1]);
		} catch (NumberFormatException nfe) {
			return RaidToolLib.invalidParamter(raidcmd,
					"command_result_invalid_param",
					new String[] { "" + arrayParms[1] });
		}

		DeviceSession session = RaidToolLib.getDeviceByIdxIncludeJBOD(devIdx);

		if (session == null) {
			return RaidToolLib.notExist(raidcmd, "command_no_such_session_index",
					new String[] { "" + arrayParms[1] });
		}

		// The device, poller and password are switched together, so later commands run against the
		// selected session.
		raidcmd.m_device = session.getDevice();
		raidcmd.m_statPoller = session.getStatPoller();
		raidcmd.m_strPasswd = RaidToolLib.getPwd(session.getDevice().getUID());

		return RaidToolLib.Successful(raidcmd,
				"command_sys_successful",
				new String[] { "" + raidcmd.m_device.toString() });
	}
	
	/**
	 * set command, switch source and target of a virtual mirror 
	 */
	private int setSwitchSMP(RaidCmd raidcmd, String[] arrayParms)
	{
		long vmID = 0;
		if (arrayParms.length < 2) // Command should be at least 2 parameters
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		else if (arrayParms.length > 3) // Command Should NOT exceed 3 parameters
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[3]+"" });
		}
		/*----------- End of checking ----------*/
		try
		{
			// Failures while loading here are ignored; the load is repeated inside the main try,
			// where errors are reported.
			raidcmd.m_device.initAllSMSAndSMP();
		}
		catch (Exception e)	{}
		/*----------- End of init data ----------*/
		try //Get parameter
		{
			// The ID is read as hexadecimal, so "1a" is 26; a value beyond the signed long range
			// is rejected as invalid.
			vmID = Long.parseLong(arrayParms[1], 16);
		}
		catch (NumberFormatException nfe)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[1]+"" });
		}
		
		try
		{
			raidcmd.m_device.initAllSMSAndSMP();
			// Object type 32 is the SMP list this handler searches.
			ArrayList<SMP> tmpSMPs = raidcmd.m_device.dataManager.getEIObjects(32);
			/*---------- Get related objects --------*/
			int i = 0;
			boolean smpFound = false;
			for (;i<tmpSMPs.size();i++)
			{
				SMP smp = null;
				if (tmpSMPs.get(i).getSMPUid() == vmID)	{
					smp = tmpSMPs.get(i);
				}
				else
					continue;
				/*---------- Find specific SMP ---------*/
				smpFound = true;
				// A nonzero result from canDoOp means the switch is not allowed in the pair's
				// current state; nothing is changed.
				if (smp.canDoOp("switch") != 0)
				{
					return RaidToolLib.invalidStatus(raidcmd, "", null);
				}
				smp.switchSrcTarget();
				break;
			}
			if (!smpFound){ //Could not found specific virtual mirror, the specific virtual mirror is not existed.
				// The not-found report and its exit code of 5 are produced only if no SMP had the
				// given UID.
				stdOP.setValues("", 1, 5, "command_set_vm_not_found", new String[]{vmID+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		catch (Exception e)
		{
			raidcmd.println(e.toString());
		}
		return RaidToolLib.Successful(raidcmd);
	}
	/**
	 * set command, set virtual mirror 
	 */
	private int setVolumeMirrorPair(RaidCmd raidcmd, String[] arrayParms, boolean isRemote)
	{
		long vmID = 0;
		int op = -1;
		int priority = -1;
		String name = "";
		if (arrayParms.length < 3) // Command should be at least 3 parameters
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		else if (arrayParms.length > 5) // Command Should NOT exceed 5 parameters
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[5]+"" });
		}
		/*----------- End of checking ----------*/
		try
		{
			if (isRemote){
				// Remote media extents are loaded only for the remote form, before the SMS and SMP
				// data.
				raidcmd.m_device.initRemoteMediaExtents();
			}
			raidcmd.m_device.initAllSMSAndSMP();
		}
		catch (Exception e)	{}
		/*----------- End of init data ----------*/
		try //Get parameter
		{
			vmID = Long.parseLong(arrayParms[1], 16);
		}
		catch (NumberFormatException nfe)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[1]+"" });
		}
		// This flag starts true and is only ever set true, so the check below never fails; the
		// length check of at least 3 is what requires an option.
		boolean parameterExist = true;
		int iParameterOffset = 2;
		// Each option may repeat, and the last value wins; anything without a known prefix ends
		// the command as invalid.
		for (; iParameterOffset<arrayParms.length; iParameterOffset++)
		{
			if (arrayParms[iParameterOffset].startsWith("priority="))
			{
				// Priority words map to 1, 3 and 5, compared without regard to case; any other
				// word is rejected.
				if (arrayParms[iParameterOffset].substring("priority=".length()).equalsIgnoreCase("low"))
				{
					priority = 1;
				}
				else if (arrayParms[iParameterOffset].substring("priority=".length()).equalsIgnoreCase("normal"))
				{
					priority = 3;
				}
				else if (arrayParms[iParameterOffset].substring("priority=".length()).equalsIgnoreCase("high"))
				{
					priority = 5;
				}
				else
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[iParameterOffset]+"" });
				}
				parameterExist = true;
			}			
			else if (arrayParms[iParameterOffset].startsWith("name="))
			{
				name = arrayParms[iParameterOffset].substring("name=".length());
				// One layer of matching double or single quotes is removed before the length
				// check, so name="abc" stores abc.
				if ((name.startsWith("\"")&&name.endsWith("\"")) || (name.startsWith("'")&&name.endsWith("'")))
				{
					name = name.substring(1, name.length() - 1);
				}
				// The limit is 16 characters after unquoting; an empty name such as name="" is
				// rejected.
				if (name.length() > 16)
				{
					return RaidToolLib.lengthTooLong(raidcmd, name);
				}
				else if (name.length() < 1)
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[iParameterOffset]+"" });
				}
				parameterExist = true;
			}
			else if (arrayParms[iParameterOffset].startsWith("op=")){
				if (arrayParms[iParameterOffset].substring("op=".length()).equalsIgnoreCase("pause")){
					op = 0;
				}
				else if (arrayParms[iParameterOffset].substring("op=".length()).equalsIgnoreCase("resume")){
					op = 1;
				}
				else if (arrayParms[iParameterOffset].substring("op=".length()).equalsIgnoreCase("split")){
					op = 2;
				}
				else if (arrayParms[iParameterOffset].substring("op=".length()).equalsIgnoreCase("sync")){
					op = 3;
				}
				else if (arrayParms[iParameterOffset].substring("op=".length()).equalsIgnoreCase("syncsplit")){
					op = 4;
				}
				else if (arrayParms[iParameterOffset].substring("op=".length()).equalsIgnoreCase("switch")){
					op = 5;
				}				
				else if (arrayParms[iParameterOffset].substring("op=".length()).equalsIgnoreCase("switchsync")){
					op = 6;
				}
				else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[iParameterOffset]+"" });
				}
				parameterExist = true;
			}
			else
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[iParameterOffset]+"" });
			}
		}
		/*----------- End of get parameters ----------*/		
		if (!parameterExist)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		/*----------- End of check parameters ----------*/		
		try
		{
			raidcmd.m_device.initAllSMSAndSMP();
			ArrayList<SMP> tmpSMPs = raidcmd.m_device.dataManager.getEIObjects(32);
			
			/*---------- Get related objects --------*/
			int i = 0;
			boolean smpFound = false;
			for (;i<tmpSMPs.size();i++)
			{
				SMP smp = null;
				if (tmpSMPs.get(i).getSMPUid() == vmID)	{
					// The UID must match and the destination's remote flag must equal isRemote, so
					// a local pair is not found by the remote form of the command or the other way
					// round.
					if (tmpSMPs.get(i).getDestSMS().isRemote() == isRemote){
						smp = tmpSMPs.get(i);
					}
					else
						continue;
				}
				else
					continue;
				/*---------- Find specific SMP ---------*/
				smpFound = true;
				
				// Priority, name and op are applied independently in that order; a later failing
				// op does not undo an earlier priority or name change.
				if (priority != -1)
				{
					smp.setPriority(priority);
				}
			
				// An empty name means no name= was given, because an empty value is rejected
				// during parsing.
				if (!name.equalsIgnoreCase(""))
				{
					smp.setName(dataServiceCode.preDefinedObjAttribute[0], name);
				}
		
				if (op != -1){
					// Both IDs are read before the operation, since split or switch can change
					// which side the pair's destination refers to.
					long targetSMSMediaID = smp.getDestSMS().getAffLogicalMediaId();
					long targetDevUID = smp.getDstSMSSubsytemUid();
					switch(op){
						case 0:{
							smp.pauseSync();
							break;
						}
						case 1:{
							smp.continueSync();
							break;
						}
						case 2:{
							smp.splitOff();
							break;
						}
						case 3:{
							// sync is accepted only on a split pair; otherwise the pair is left
							// unchanged.
							if (smp.isVolSplit()){
								smp.reSync();
							}
							else{
								return RaidToolLib.invalidStatus(raidcmd, "command_volume_pair_is_not_split", null);
							}
							break;
						}
						// syncsplit resyncs and then splits again, and it is accepted only while
						// the pair is already split.
						case 4:{
							if (smp.isVolSplit()){
								smp.reSync();
								smp.splitOff();
							}
							else{
								return RaidToolLib.invalidStatus(raidcmd, "command_volume_pair_is_not_split", null);
							}	
							break;
						}
						case 5:{
							if (smp.canDoOp("switch") != 0)
							{
								return RaidToolLib.invalidStatus(raidcmd, "", null);
							}
							smp.switchSrcTarget();
							break;
						}
						// switchsync checks the same switch precondition as switch, then resyncs
						// with the roles swapped.
						case 6:{
							if (smp.canDoOp("switch") != 0)
							{
								return RaidToolLib.invalidStatus(raidcmd, "", null);
							}
							smp.switchSrcTarget();
							smp.reSync();
							break;
						}
						default:{
							break;
						}
					}
					// Operations that detach or swap the target also clear its extended host info
					switch(op){
						case 2:
						case 4:
						case 5:
						case 6:{
							Device targetDev = null;
							// If the target device cannot be found the operation has already been
							// applied locally, but the command still reports failure.
							if ((targetDev = RaidToolLib.getDeviceByUID(targetDevUID)) == null){
								return RaidToolLib.Fail(raidcmd, "command_target_device_unreachable", null);
							}
							// All four inits run on the target before lookup, because
							// getRemoteMeByAffId, getBATObject and the object 42 list read the
							// data they load.
							targetDev.initAllSMSAndSMP();
							targetDev.initAllMediaExtentId();
							targetDev.initRemoteMediaExtents();
							targetDev.initAllExtendedHostInfo();
							RemoteMediaExtent remoteMe = null;
							remoteMe = targetDev.getRemoteMeByAffId(targetSMSMediaID);
							// Host info is cleared only when the target holds a remote media
							// extent for the pair's affiliated media ID; otherwise nothing further
							// is done.
							if (remoteMe != null){
								BAT targetBat = targetDev.getBATObject(targetSMSMediaID);
								BAT batForCreateSAS = targetBat.getBelongBATForCreateSAS();
								ArrayList meIds = targetDev.dataManager.getEIObjects(42);
								Iterator meIter = meIds.iterator();
								while(meIter.hasNext()){
									MediaExtentId meId = (MediaExtentId)meIter.next();
									// Extents are matched both on the target BAT and on the BAT it
									// belongs to for SAS creation, so both volumes lose their
									// extended host info.
									if (meId.getMediaExtentVolumeId() == targetBat.getBATUid() || meId.getMediaExtentVolumeId() == batForCreateSAS.getBATUid()){
										targetDev.unSetMediaExtendedHostInfo(meId.source);
									}
								}
							}
							break;
						}
						default:{
							break;
						}
					}
				}
			}
			if (!smpFound)
			{ //Could not found specific virtual mirror, the specific virtual mirror is not existed.
				stdOP.setValues("", 1, 5, "command_set_vm_not_found", new String[]{vmID+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		catch (Exception e)
		{
			raidcmd.println(e.toString());
		}
		return RaidToolLib.Successful(raidcmd);
	}
	/**
	 * set command, set virtual copy 
	 */
	private int setVolumeCopyPair(RaidCmd raidcmd, String[] arrayParms, boolean isRemote)
	{
		long vcID = 0;
		int op = -1;
		int priority = -1;
		String name = "";
		if (arrayParms.length < 3) // Command should be at least 3 parameters
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		else if (arrayParms.length > 5) // Command Should NOT exceed 5 parameters
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[5]+"" });
		}
		/*----------- End of checking ----------*/
		try
		{
			if (isRemote){
				raidcmd.m_device.initRemoteMediaExtents();
			}
			raidcmd.m_device.initAllSMSAndSMP();
		}
		catch (Exception e)	{}
		/*----------- End of init data ----------*/
		try //Get parameter
		{
			vcID = Long.parseLong(arrayParms[1], 16);
		}
		catch (NumberFormatException nfe)
		{
			// Here the error text is printed but 5 is returned in place of the helper's result.
			RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[1]+"" });
			return 5;
		}
		boolean parameterExist = true;
		int iParameterOffset = 2;
		for (; iParameterOffset<arrayParms.length; iParameterOffset++)
		{
			if (arrayParms[iParameterOffset].startsWith("priority="))
			{
				if (arrayParms[iParameterOffset].substring("priority=".length()).equalsIgnoreCase("low"))
				{
					priority = 1;
				}
				else if (arrayParms[iParameterOffset].substring("priority=".length()).equalsIgnoreCase("normal"))
				{
					priority = 3;
				}
				else if (arrayParms[iParameterOffset].substring("priority=".length()).equalsIgnoreCase("high"))
				{
					priority = 5;
				}
				else
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[iParameterOffset]+"" });
				}
				parameterExist = true;
			}			
			else if (arrayParms[iParameterOffset].startsWith("name="))
			{
				name = arrayParms[iParameterOffset].substring("name=".length());
				if ((name.startsWith("\"")&&name.endsWith("\"")) || (name.startsWith("'")&&name.endsWith("'")))
				{
					name = name.substring(1, name.length() - 1);
				}
				if (name.length() > 16)
				{
					return RaidToolLib.lengthTooLong(raidcmd, name);
				}
				else if (name.length() < 1)
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[iParameterOffset]+"" });
				}
				parameterExist = true;
			}
			else if (arrayParms[iParameterOffset].startsWith("op=")){
				if (arrayParms[iParameterOffset].substring("op=".length()).equalsIgnoreCase("pause")){
					op = 0;
				}
				else if (arrayParms[iParameterOffset].substring("op=".length()).equalsIgnoreCase("resume")){
					op = 1;
				}
				else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[iParameterOffset]+"" });
				}
				parameterExist = true;
			}
			else
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[iParameterOffset]+"" });
			}
		}
		/*----------- End of get parameters ----------*/		
		if (!parameterExist)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		/*----------- End of check parameters ----------*/		
		try
		{
			raidcmd.m_device.initAllSMSAndSMP();
			ArrayList<SMP> tmpSMPs = raidcmd.m_device.dataManager.getEIObjects(32);

			/*---------- Get related objects --------*/
			int i = 0;
			boolean smpFound = false;
			for (;i<tmpSMPs.size();i++)
			{
				SMP smp = null;
				// As with mirrors, a copy pair is matched on both UID and whether its destination
				// is remote.
				if (tmpSMPs.get(i).getSMPUid() == vcID)	{
					if (tmpSMPs.get(i).getDestSMS().isRemote() == isRemote){
						smp = tmpSMPs.get(i);
					}
					else
						continue;
				}
				else
					continue;
				/*---------- Find specific SMP ---------*/
				smpFound = true;
				
				if (priority != -1)
				{
					smp.setPriority(priority);
				}
			
				if (!name.equalsIgnoreCase(""))
				{
					smp.setName(dataServiceCode.preDefinedObjAttribute[0], name);
				}
			
				if (op != -1){
					switch(op){
						case 0:{
							smp.pauseSync();
							break;
						}
						case 1:{
							smp.continueSync();
							break;
						}
						default:{
							break;
						}
					}
				}
			}
			if (!smpFound)
			{ //Could not found specific volume copy
				stdOP.setValues("", 1, 5, "command_set_vc_not_found", new String[]{vcID+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		catch (Exception e)
		{
			raidcmd.println(e.toString());
		}
		return RaidToolLib.Successful(raidcmd);
	}


	/**
	 * Handles the replica (pair) settings: edits the pair, runs a pair operation
	 * or writes the target-side auto map configuration to the inband agent.
	 */
	private int setReplica(RaidCmd raidcmd, String[] arrayParms) {

		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);

		if (arrayParms.length > 24)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" + arrayParms[24] });

		if ( !raidcmd.getCLIMode().isInit() ) {
			try {
				raidcmd.m_device.initAllSMSAndSMP();
			} catch (Exception e) {
			}
		}

		long smpID = 0;
		int smpIdx = -1;
		boolean isEdit = false;
		boolean isOp = false;
		boolean isEditTargetSI = false;

		// edit
		int op = -1;
		String name = null;
		String description = null;

		int syncTimeout = -1;
		int priority = -1;
		Boolean takeTargetSI = null;
		
		// set
		String ip = null;
		boolean enableAutoMap = false;
		int checktime = -1;
		JSONObject tempMapSet = new JSONObject();
		boolean runFile = false;
		String filename = null;
		
		// map LUN
		String[] maptoList = null;
		String[] channelList = null;
		String[] targetList = null;
		String[] lunList = null;
		String[] hlunList = null;
		String[] hostIDList = null;
		String[] hostNameList = null;
		String[] aliasList = null;
		String[] groupList = null;
		String[] priorityList = null;
		String[] accessModeList = null;		

		// get smpID
		try {
			// Parse pairID parameter
			if(arrayParms[1].startsWith("#"))
				smpIdx = Integer.parseInt(arrayParms[1].substring(1));
			else
				smpID = Long.parseLong(arrayParms[1], 16);	
		} catch (NumberFormatException nfe) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" + arrayParms[1] });
		}
		
		for (int i = 2; i < arrayParms.length; ++i) {

			if (arrayParms[i].startsWith("name=")) {
				name = arrayParms[i].substring(5);
				if( ( name.startsWith("\"") && name.endsWith("\"") ) || ( name.startsWith("'") && name.endsWith("'") ) )
					name = name.substring(1, name.length() -1); // Strip the quotation head or tail
				if( name.length() > 32 )
					return RaidToolLib.lengthTooLong(raidcmd, name);
				// empty string
				if ( name.length() < 1 ) 
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" + arrayParms[i] });
				isEdit = true;
			} else if (arrayParms[i].startsWith("desc=") || arrayParms[i].startsWith("comment=") ) {
				description = arrayParms[i].substring( arrayParms[i].indexOf('=')+1 );
				if( description.startsWith("\"") && description.endsWith("\"") )
					description = description.substring(1, description.length()-1);
				if( description.length() > 128 )
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" + arrayParms[i] });
				isEdit = true;
			} else if (arrayParms[i].startsWith("priority=")) {
				if (arrayParms[i].substring(9).equalsIgnoreCase("low"))
					priority = 1;
				else if (arrayParms[i].substring(9).equalsIgnoreCase("normal"))
					priority = 3;
				else if (arrayParms[i].substring(9).equalsIgnoreCase("high"))
					priority = 5;
				else
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" + arrayParms[i] });

				isEdit = true;
			} else if (arrayParms[i].startsWith("op=")) {
				if (arrayParms[i].substring(3).equalsIgnoreCase("pause"))
					op = 0;
				else if (arrayParms[i].substring(3).equalsIgnoreCase("resume"))
					op = 1;
				else if (arrayParms[i].substring(3).equalsIgnoreCase("split"))
					op = 2;
				else if (arrayParms[i].substring(3).equalsIgnoreCase("sync"))
					op = 3;
				else if (arrayParms[i].substring(3).equalsIgnoreCase("async"))
					op = 4;
				else if (arrayParms[i].substring(3).equalsIgnoreCase("switch"))
					op = 5;
				else if (arrayParms[i].substring(3).equalsIgnoreCase("targetautomap"))
					op = 6;
				else
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" + arrayParms[i] });

				isOp = true;
			} else if (arrayParms[i].toLowerCase().startsWith("timeout=")) {
				try {
					String s = arrayParms[i].substring(8);
					if( s.equalsIgnoreCase("max") )
						syncTimeout = 5;
					else {
						int t = Integer.parseInt(s);
						if( t == 10 || t == 30 || t == 60 || t == 90 || t == 120 )
							syncTimeout = t / 30;
						else
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" + arrayParms[i] });
					}
					isEdit = true;	
				} catch(NumberFormatException e) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" + arrayParms[i] });
				}
			} else if (arrayParms[i].startsWith("si=")) {
				if ( !raidcmd.m_device.supportTargetSnapshot() )
					return RaidToolLib.notSupportFW(raidcmd, "command_set_replica_take_snapshot_not_support", null);
				String str = arrayParms[i].substring(3);
				if( str.equalsIgnoreCase("enable") )
					takeTargetSI = true;
				else if( str.equalsIgnoreCase("disable") )
					takeTargetSI = false;
				else
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" + arrayParms[i] });
				isEdit = true;
				isEditTargetSI = true;
			} else if (arrayParms[i].startsWith("ip=")) {
				ip = arrayParms[i].substring(arrayParms[i].indexOf('=')+1);
			} else if (arrayParms[i].startsWith("automap=")) {
				String automap = arrayParms[i].substring(8);
				if (automap.equalsIgnoreCase("enable"))
					enableAutoMap = true;
				else if (automap.equalsIgnoreCase("disable"))
					enableAutoMap = false;
				else
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "automap=" + arrayParms[i] });
			}else if (arrayParms[i].startsWith("checktime=")) {
				String time = arrayParms[i].substring(10);
				checktime = Integer.parseInt(time);
			} else if (arrayParms[i].startsWith("mapset=")) {
				String tempList = arrayParms[i].substring(7);
				try {
					tempMapSet.put("mapSet", tempList);
				} catch (JSONException e) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" + arrayParms[i] });
				}
			} else if (arrayParms[i].startsWith("runfile=")) {
				String enableRun = arrayParms[i].substring(8);
				if (enableRun.equalsIgnoreCase("enable"))
					runFile = true;
				else if (enableRun.equalsIgnoreCase("disable"))
					runFile = false;
				else
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "runfile=" + arrayParms[i] });
			} else if (arrayParms[i].startsWith("filename=")) {
				filename = arrayParms[i].substring(9);
			}else if (arrayParms[i].startsWith("mapto=")) {
				String tempMaptoList = arrayParms[i].substring(6);
				maptoList = tempMaptoList.split(",");
			}else if (arrayParms[i].startsWith("ch=")) {
				String tempChList = arrayParms[i].substring(3);
				channelList = tempChList.split(",");
			}else if (arrayParms[i].startsWith("target=")) {
				String tempTargetList = arrayParms[i].substring(7);
				targetList = tempTargetList.split(",");
			}else if (arrayParms[i].startsWith("lun=")) {
				String tempLunList = arrayParms[i].substring(4);
				lunList = tempLunList.split(",");
			}else if (arrayParms[i].startsWith("hlun=")) {
				String tempHlunList = arrayParms[i].substring(5);
				hlunList = tempHlunList.split(",");
			}else if (arrayParms[i].startsWith("hostID=")) {
				String tempHostIDList = arrayParms[i].substring(7);
				hostIDList = tempHostIDList.split(",");
			}else if (arrayParms[i].startsWith("hostName=")) {
				String tempHostNameList = arrayParms[i].substring(9);
				hostIDList = tempHostNameList.split(",");
			}else if (arrayParms[i].startsWith("alias=")) {
				String tempAliasList = arrayParms[i].substring(6);
				aliasList = tempAliasList.split(",");
			}else if (arrayParms[i].startsWith("group=")) {
				String tempGroupList = arrayParms[i].substring(6);
				groupList = tempGroupList.split(",");
			}else if (arrayParms[i].startsWith("mapPriority=")) {
				String tempPriorityList = arrayParms[i].substring(12);
				priorityList = tempPriorityList.split(",");
			}else if (arrayParms[i].startsWith("accessMode=")) {
				String tempAccessList = arrayParms[i].substring(11);
				accessModeList = tempAccessList.split(",");
			}else {
				return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[] { "" + arrayParms[i] });
			}
		}

		if (!isEdit && !isOp)
			return RaidToolLib.noRequiredParamter(raidcmd);

		SMP smp = null;
		try {
			Device dev = raidcmd.m_device;
			if ( !raidcmd.getCLIMode().isInit() ) {
				try {
					dev.initAllHostLuns();
				} catch (Exception e) {
				}
			}

			if( smpIdx >= 0 && smpIdx < dev.getSMPCount() )
				smp = (SMP) dev.dataManager.getEIObjects(32).get(smpIdx);
			else
				smp = dev.getSMPObject(smpID);

			if (smp == null)
				return RaidToolLib.notExist(raidcmd, "command_no_such_volume_pair", new String[] { arrayParms[1] + "" });

			if( smpID == 0 )
				smpID = smp.getSMPUid();

			SMS srcSMS = smp.getSrcSMS();
			if( srcSMS == null )
				return RaidToolLib.Fail(raidcmd, "command_pair_broken", null);

			if( isOp ){
				if( (smp.isVolumeCopy() || smp.getVirtualPairAttribute().startsWith("VolCopy")) && op > 1 )
					return RaidToolLib.invalidConfig(raidcmd, "command_operation_cannot_apply_to_volume_copy_pairs", null);

				// Auto Map
				if( op == 6 ){
					if( !smp.isSupportAutoMap() )
						return RaidToolLib.notSupportFW(raidcmd, "command_set_replica_target_auto_map_not_support", null);				
					if( !dev.getAgent().inband )
						return RaidToolLib.invalidStatus(raidcmd, "command_set_automap_device_not_inband", null);
					if( !dev.getAgent().ip.equalsIgnoreCase(ip) )
						return RaidToolLib.invalidStatus(raidcmd, "command_set_automap_not_inband", new String[]{""+ip});
				}
			} else if( syncTimeout != -1 && !smp.isRemote() ) {
				return RaidToolLib.invalidConfig(raidcmd, "command_timeout_is_for_remote_pair_only", null);				
			}
			
			if( !isEditTargetSI ) {
				if( smp.isAsyncVolPair() ) {
					if( smp.device.supportTargetSnapshot() ) {
						if( takeTargetSI == null )
							takeTargetSI = smp.isTargetSnapshotEnabled();
					} else
						takeTargetSI = false;
				}
				else {
					if( takeTargetSI != null )
						return RaidToolLib.invalidParamter(raidcmd, "command_create_replica_si_not_for_mode", null);
					takeTargetSI = false;
				}
			}

			PairJobs pairJobs = new PairJobs( RaidToolLib.getDevicePool() );
			JobProgress prog = null;
			
			// edit name, description
			if ( isEdit ) {
				prog = new JobProgress( PairJobs.Keys.PAIR_EDIT.key(), 1);
				pairJobs.editPair(smp, name, description, smp.getDataCompType(), syncTimeout, priority, takeTargetSI, prog);
			}

			// make operation
			if ( isOp ) {
				ArrayList<SMP> smpList = new ArrayList<SMP>();
				smpList.add(smp);

				Map agentListForFlush = Collections.synchronizedMap(new HashMap());
				Map filteredDeviceMgrList = Collections.synchronizedMap(new HashMap());
				RaidToolLib.getInbandAgentListByDeviceUID(smp.device.getUID(), agentListForFlush, filteredDeviceMgrList);
				
				switch( op ) {
				case 2:
					prog = new JobProgress( PairJobs.Keys.PAIR_SPLIT.key(), 1);
					pairJobs.splitPairs(agentListForFlush, smpList, prog);
					break;
				case 3:
					prog = new JobProgress( PairJobs.Keys.PAIR_SYNC.key(), 1);
					pairJobs.syncPair(smp, prog);
					break;
				case 4:
					if ( !raidcmd.getCLIMode().isInit() ) {
						try {
							dev.initRemoteMediaExtents();
						} catch (Exception e) {
						}
					}
					prog = new JobProgress( PairJobs.Keys.PAIR_ASYNC.key(), 1);
					pairJobs.asyncPairs(agentListForFlush, filteredDeviceMgrList, smpList, new ArrayList<>(), new ArrayList<>(), prog );
					break;
				case 5:
					if ( !raidcmd.getCLIMode().isInit() ) {
						try {
							dev.initAllSASAndBASAndBAT();
							dev.initAllMediaExtentId();
							dev.initRemoteMediaExtents();
							dev.initAllExtendedHostInfo();
						} catch (Exception e) {
						}
					}

					Device targetDev = pairJobs.tryGetSMPTarDev(smp);

					if ( !raidcmd.getCLIMode().isInit() && targetDev != null && targetDev.uid != dev.uid ) {
						try {
							targetDev.initAllSASAndBASAndBAT();
							targetDev.initAllSMSAndSMP();
							targetDev.initAllMediaExtentId();
							targetDev.initRemoteMediaExtents();
							targetDev.initAllExtendedHostInfo();
						} catch (Exception e) {
						}
					}

					prog = new JobProgress( PairJobs.Keys.PAIR_SWITCH.key(), 1);
					pairJobs.switchPairs(smp, prog);
					break;
				case 0:
					pairJobs.pausePair(smp);
					break;
				case 1:
					PairParam pp = new PairParam(PairJobs.Keys.PAIR_PAUSE.code());
					pp.setDevice(dev);
					pp.setPair(smp);
					pp.setPairs(smpList);
					pp.agentListForFlush = agentListForFlush;
					pp.filteredDeviceMgrList = filteredDeviceMgrList;
					pairJobs.resumePair(smp, pp);
					break;
				// set auto map
				case 6:
					String target_Dev = new String("");
					BAT bat = smp.device.getBATObject( srcSMS.getAffLogicalMediaId() );
					String sourceVolId = bat.getBATIdString();
					String sourceDev = Integer.toHexString(dev.deviceID).toUpperCase();
					String targetVolId = new String("");
					SMS targetSMS = null;
					ArrayList<Device> devs = RaidToolLib.getDevicePool();
					SAS pool;
					
					if(smp.destinationSMS != null){
						targetSMS = smp.destinationSMS;
					}else{
						int dstDeviceUid = QuickFunc.getRemoteSubsystemUid(smp);
						Device remoteMgr = QuickFunc.getDeviceByUid( devs, dstDeviceUid);
						if(remoteMgr != null)
							targetSMS = remoteMgr.getSMSObject(smp.getDstSMSUid());
					}
					
					boolean targetBroken = false;
					if(targetSMS != null)
					{
						BAT vv = getOnlineBATByMediaExtent(devs, targetSMS.getAffLogicalMediaId());
						ExtendedHostInfo host = null;
						if(vv != null && vv.device.uid != smp.device.uid){
							host = vv.device.getMeHostInfo(targetSMS.getAffLogicalMediaId());
							if(host == null || host.getHI_subsystemUid() != smp.device.uid)
								targetBroken = true;
						}
					}
					
					if(targetSMS != null && targetBroken == false)
					{
						pool = targetSMS.getOwnPoolByVVUid();
						bat = smp.device.getBATObject( targetSMS.getAffLogicalMediaId() );
						if(bat!=null)
							targetVolId = bat.getBATIdString();
						else
						{
							BAT remoteVV = null;
							if((remoteVV = QuickFunc.getBAT(devs, targetSMS.getAffLogicalMediaId())) != null )
							{
								pool = remoteVV.getOwnSAS();
								targetVolId = remoteVV.getBATIdString();
							}
							else
							{
								smp.device.getRemoteMe(targetSMS.getLdLvId(), targetSMS.getPartitionTag());
								targetVolId = targetSMS.getLdLvIdString();
							}
						}
					}
					else
					{
						targetVolId = "target volume broken";
					}
					
					if(!smp.getDstSMSSubsystemUidAttribute().equalsIgnoreCase(""))
						target_Dev = Integer.toHexString(Integer.parseInt(smp.getDstSMSSubsystemUidAttribute())).toUpperCase();
					else
						target_Dev = sourceDev;
					String pairId = smp.getSMPIdString();
					String hostId = "";
					Device tempTargetDev = QuickFunc.getDeviceByUid(devs, Integer.parseInt(target_Dev,16));
					String targetDevInfo = null;
					String targetDevIP = null;
					// get target host
					if(tempTargetDev != null){
						targetDevInfo = QuickFunc.getDeviceByUid(devs, Integer.parseInt(target_Dev,16)).getDeviceInfo(true);
						String targetDevInfoArr[] = targetDevInfo.split(",");
						targetDevIP = targetDevInfoArr[1].trim();
					}else{
						return RaidToolLib.notExist(raidcmd, "command_target_device_not_connected", null);
					}
					String com = new String(sourceVolId+" "+targetVolId+" "+pairId+" "+sourceDev+" "+target_Dev+" "+targetDevIP);
					
					Device device = getOnlineBATByMediaExtent(devs, targetSMS.getAffLogicalMediaId()).device;
					
					// enable : check source volume of auto map is export to inband host
					ArrayList<Agent> enableAgentList = new ArrayList<Agent>();
					enableAgentList.add(dev.getAgent());
					ArrayList<Agent> disableAgentList = new ArrayList<Agent>();
					SnapshotCmd snap_cmd; 
					for (Agent agent : enableAgentList) {	
						// check source volume is export to host
						snap_cmd = new SnapshotCmd(agent);
						try {
							BAT srcVV;
							srcVV = smp.device.getBATObject( srcSMS.getAffLogicalMediaId() );
							if(srcVV!=null && !snap_cmd.isBATMapOnHost(srcVV.getBATUid()))
								return RaidToolLib.invalidStatus(raidcmd, "command_sourceVol_Cannot_Detect_InDataHost", null);
						} catch (Exception ex) {							
							Tool.printDebugMsg("check isBATMapOnHost ", ex);
							return RaidToolLib.Fail(raidcmd, ex.toString(), null);
						}
					}
					Tool.printDebugMsg("enableAgentList " + enableAgentList + ", disableAgentList " + disableAgentList);
					
					byte[] tmpdata1 = new byte[0];
					String tmpdata2 = "";
					for (Agent agent : enableAgentList) {
						
						String time = "";
						switch( checktime ){
							case 0:
								time = "15";
								break;
							case 1:
								time = "30";
								break;
							case 2:
								time = "60";
								break;
							case 3:
								time = "300";
								break;
							default:
								time = "30";
								break;
						}
						
						com += " poll=" + time+"";
						tmpdata2 += "poll=" + time;
						if(filename!=null)
							tmpdata2 += " filename="+filename;
						
						if ( enableAutoMap ) {
							com += " enablemap";
						} else {
							com += " disablemap";
						}
						if(runFile){
							com += " enablescript";
							tmpdata2 += " enablescript";
						}
						else{
							com += " disablescript";
						}
						
						tmpdata2 +="\n";
						
						ArrayList<MapEntry> mapSet = new ArrayList<MapEntry>();
						for (int i = 0; i < channelList.length; i++)
						{
							MapEntry entry = new MapEntry();
							
							entry.channel = Integer.parseInt( channelList[i] );
							entry.scsiID = Integer.parseInt( targetList[i] );
							entry.lun = Integer.parseInt( lunList[i] );
							entry.actualLun = Integer.parseInt( hlunList[i] );
							String Priority = null;
							if(priorityList != null)
								Priority = priorityList[i].toLowerCase();
							if(Priority == null || Priority.equals("default"))
								entry.priority = 0;
							else if(Priority.equals("high"))
								entry.priority = 1;
							else if(Priority.equals("low"))
								entry.priority = 2;
							else if(Priority.equals("normal"))
								entry.priority = 3;
							else
								entry.priority = 0;
							
							if(maptoList != null){
								entry.mapto = Integer.parseInt( maptoList[i] );
							}
							
							if(entry.mapto == -1){
								entry.isWildCard = true;
							}
							
							if(hostIDList != null){
								entry.hostID = hostIDList[i];
							}
							
							if(accessModeList != null)
								entry.accessMode = accessModeList[i].equals("Read/Write")?0:1;
							
							if(groupList!=null)
								entry.strName = groupList[i];
							mapSet.add(entry);
						}
						
						com += " maptype=not-default";
						com += " password=\""+RaidToolLib.getPwd(Long.valueOf(device.getUID()))+"\"";
						
						if(mapSet != null){
							for( MapEntry entry : mapSet ) {
								
								String str = "";
								String str2 = "";
								str += "channel=" + entry.channel +" ";
								str += "target=" + entry.scsiID + " ";
								str += "hlun=" + entry.actualLun + " ";
								str += "lun=" + entry.lun + " ";

								str2 += "channel=" + entry.channel + " ";
								str2 += "target=" + entry.scsiID + " ";
								str2 += "hlun=" + entry.actualLun + " ";
								str2 += "lun=" + entry.lun + " ";
								str2 += "mapto=" + entry.mapto + " ";
								
								if (!entry.isWildCard) {
									if (device.isLogicalChannelNumISCSI( dev.transferPhysicalChannelToLogical( entry.channel )) ) {
										str2 += "iqn=" + entry.hostID + " ";
										if(entry.mapto == 1){
											IscsiIQN iqn = device.getIQNByID(entry.hostID);
											if(iqn != null)
												str += "iqn=" + iqn.getHostIQN() + " ";
										}else if(entry.mapto == 2){
											str += "group=" + entry.strName.replaceAll("\\s", "#SPACE#") + " ";
											str2 += "group=" + entry.strName.replaceAll("\\s", "#SPACE#") + " ";
										}
									} else if( device.isLogicalChannelNumFibreSCSISAS( dev.transferPhysicalChannelToLogical( entry.channel ) ) ) {
										str2 += "wwn=" + entry.hostID + " ";
										if(entry.mapto == 1){
											str += "wwn=" + entry.hostID + " ";
										}else if(entry.mapto == 2){
											str += "group=" + entry.strName.replaceAll("\\s", "#SPACE#") + " ";
											str2 += "group=" + entry.strName.replaceAll("\\s", "#SPACE#") + " ";
										}
									}
								}
								
								if (!entry.isWildCard)
									str += "priority=" + entry.getPriorityString().toLowerCase() + " ";
								str2 += "priority=" + entry.getPriorityString().toLowerCase()+ " ";
								str2 += "mode="+ (entry.accessMode == 0? "read-write": "read-only");
								com += "\n" + str;
								tmpdata2 += str2 + "\n";
							}
						}
						try {
							agent.writeFileExt("/recover/IFTHA"+pairId, com, 0, 1, 0);
							agent.writeFileExt("/recoverenabled/"+sourceVolId.trim(), pairId, 0, 1, 0);
							agent.writeFileExt("/data/IFTHA"+pairId, tmpdata2, 0, 1, 0);
						} catch (AgentException agex2) {
							agex2.printStackTrace();
							if(agex2.status == 372 )
								return RaidToolLib.invalidStatus(raidcmd, "command__agent_No_ReadWrite_Authen", null);
							return RaidToolLib.Fail(raidcmd, agex2.toString(), null);
						}
					}

					break;
				default:
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "Invalid operation!" });
				}
			}
		} catch(JobException jobEx) {
			Tool.printDebugMsg("Job end " , jobEx);

			return RaidToolLib.Fail(raidcmd,jobEx);
		} catch(EIException eex) {
			Tool.printDebugMsg("CLI end " , eex);

			return RaidToolLib.EIException(raidcmd);
		} catch (Exception e) {
			Tool.printDebugMsg("CLI end " , e);

			return RaidToolLib.Fail(raidcmd);
		}

		if ( raidcmd.getCLIMode().isInit() && smp != null ) {
			try {
				smp.refreshData();
			} catch (Exception e) {
			}
		}

		return RaidToolLib.Successful(raidcmd);
	}


    private int setSnmptrap(RaidCmd raidcmd, String[] arrayParms)
    {
        // Index 0 is the command word, so at least one option is required. At most three options
        // fit, covering service, severity and testevent. A fifth element or more is rejected on
        // entry.
        if( arrayParms.length < 2 )//no optional paramter
            return RaidToolLib.noRequiredParamter(raidcmd);
        if( arrayParms.length > 4 ){
            return RaidToolLib.invalidParamter(
                    raidcmd, "command_result_invalid_param", new String[]{ arrayParms[4]+"" } );
        }

        // The SNMP config file lives in reserved space, so nothing is parsed or sent when that
        // space is unavailable.
        if( !raidcmd.m_device.isReservedSpaceAvailable() ){
            return RaidToolLib.Fail(raidcmd,"command_cannot_access_reserved_space",null );
        }

       // set switch
        boolean isEditService = false;
        boolean isEditSeverity = false;
        boolean isSendTestEvent = false;

        int severityIdx = -1;
        int serviceIdx = -1;
        for(int i=1 ; i<arrayParms.length ; i++) {
            if(arrayParms[i].startsWith("service=")) {
                if(arrayParms[i].substring("service=".length()).equalsIgnoreCase("enable")) {
                    // Stored values are 1 for enable and 0 for disable, written to byte offset 2
                    // of the config file.
                    serviceIdx = 1;
                }
                else if(arrayParms[i].substring("service=".length()).equalsIgnoreCase("disable")) {
                    serviceIdx = 0;
                }
                else {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i]+"" } );
                }
                // If the same option is repeated, the last one wins.
                isEditService = true;
            }
            else if(arrayParms[i].startsWith("severity=")) {
                if(arrayParms[i].substring("severity=".length()).equalsIgnoreCase("notification")) {
                    // Severity codes 1 to 3, for notification, warning and critical, are written
                    // to byte offset 6 of the config file.
                    severityIdx = 1;
                }
                else if(arrayParms[i].substring("severity=".length()).equalsIgnoreCase("warning")) {
                    severityIdx = 2;
                }
                else if(arrayParms[i].substring("severity=".length()).equalsIgnoreCase("critical")) {
                    severityIdx = 3;
                }
                else {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i]+"" } );
                }
                isEditSeverity = true;
            }
            else if(arrayParms[i].startsWith("testevent=")) {
                if( arrayParms[i].substring("testevent=".length()).equalsIgnoreCase("enable") )
                    isSendTestEvent = true;
                else if( arrayParms[i].substring("testevent=".length()).equalsIgnoreCase("disable") )
                    isSendTestEvent = false;
                else{
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i]+"" } );
                }
            }
            else{
                return RaidToolLib.unknownParamter(
                        raidcmd,"command_cmd_known_param", new String[]{arrayParms[i]+""} );
            }
        }
        
        // set configurations to be writen into reserved space
        if(isEditService || isEditSeverity) {

            // These size constants are not used by the offset logic below.
            final int CFG_HEADER_SIZE = 8;		//reserve 8 bytes at header
            final int CFG_RECEIVER_DATA_SIZE = 64;		//snmp receiver information cfg

            byte[] snmpTrapData = null;
            boolean isSnmpCfgExist = true;
            try {
                snmpTrapData = raidcmd.m_device.getAgent().readFileExt3("/cfg/snmp.cfg",raidcmd.m_device.deviceID);
            } catch (AgentException e) {
                // A missing file leaves snmpTrapData null, which is then reported as "SNMP
                // configure not exist". Any other I/O error fails at once.
                isSnmpCfgExist = false;
            }	 catch (IOException e) {
                return RaidToolLib.Fail(raidcmd );
            }

            if(snmpTrapData == null || snmpTrapData.length == 0)
                return RaidToolLib.Fail(raidcmd,"command_SNMP_configure_not_exist",null );

            boolean isChanged = false;

            if(isEditService) {		//modify service
                int serviceEnabled = Tool.getInt(snmpTrapData, 2, 1);
                // The file is only written, and the agent only notified, when a value actually
                // changes.
                if( serviceEnabled != serviceIdx) {
                    Tool.setValue(snmpTrapData, serviceIdx, 2, 1);
                    isChanged = true;
                }
            }

            if(isEditSeverity) {		//modify severity
                int serviceSeverity = Tool.getInt(snmpTrapData, 6, 1);
                if( serviceSeverity != severityIdx) {
                    Tool.setValue(snmpTrapData, severityIdx, 6, 1);
                    isChanged = true;
                }
            }

            if( isChanged ) {

                try {
                    raidcmd.m_device.getAgent().writeFileExt3("/cfg/snmp.cfg", snmpTrapData,raidcmd.m_device.deviceID);
                } catch (AgentException e) {
                    return RaidToolLib.Fail(raidcmd);
                }
                
                try {
                    // The agent is given 3 s after the write before it is told to reload. An
                    // interruption only shortens this wait.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    //do nothing
                }

                // send misc request 0x01 to the agent after the configuration is written
                try {
                    // Misc request 0x01 follows the config write. The test event below uses 0x04
                    // and can be sent without any config change.
                    raidcmd.m_device.getAgent().miscRequest(0x01,raidcmd.m_device.deviceID);
                } catch (AgentException e) {
                    return RaidToolLib.Fail(raidcmd);
                }

            }
            
        }

        if( isSendTestEvent ){
            try {
                raidcmd.m_device.getAgent().miscRequest(0x04,raidcmd.m_device.deviceID);
            } catch (AgentException e) {
                return RaidToolLib.Fail(raidcmd);
            }
        }

        return RaidToolLib.Successful(raidcmd );
    }


    private int setRemote( RaidCmd raidcmd, String[] arrayParms )
    {
        // Expected layout: command, ld|part, id, controller-or-"-d", optional "ip=". "-y" may
        // appear anywhere but counts toward the length.
        if( arrayParms.length > 5 )return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[5]+"" } );
        if( arrayParms.length < 4 )return RaidToolLib.noRequiredParamter(raidcmd);

        boolean isLD;
        int ldIdx = 0 ; long vvID = 0;
        Device dev = (Device) raidcmd.m_device;

        // Refresh failures are ignored, and the cached lists below are used as they stand.
        try{
            dev.initAllSASAndBASAndBAT();
            dev.initAllLogicalDrives();
            dev.initAllMediaExtentId();
        }catch(Exception e){}

        ArrayList logicalDrives = dev.dataManager.getEIObjects(12);
        // These two results are discarded; only the calls themselves are kept.
        dev.dataManager.getEIObjects(23);
        dev.dataManager.getEIObjects(22);
        ArrayList extendedHostInfo = dev.dataManager.getEIObjects(43);

        // "-y" turns off every confirmation prompt, including the replication warnings.
        boolean isAsk = true;
        for( String parm : arrayParms ){
            if( parm.equalsIgnoreCase("-y") ){
                isAsk=false;break;
            }
        }
        if( arrayParms[1].equalsIgnoreCase("ld") || arrayParms[1].equalsIgnoreCase("logical-drive") ){
            isLD = true;
        }else if( arrayParms[1].equalsIgnoreCase("part") || arrayParms[1].equalsIgnoreCase("partition") ){
            isLD = false;
        }else{
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[1]+"" } );
        }
        String configMode = "index";
        int radix=10;
        try{
            if( isLD ){
                try{
                    ldIdx = Integer.parseInt(arrayParms[2], radix);
                    // An index past the number of logical drives forces the hex retry below, so
                    // "12" with only 3 drives is read as ID 0x12. A value equal to the size still
                    // passes as decimal and is looked up by ID further down.
                    if( ldIdx > logicalDrives.size() ) throw new NumberFormatException();
                }catch(NumberFormatException nfe){
                    // After decimal parsing fails or the value is out of range, the argument is
                    // reread as hex and treated as a logical drive ID, not a list position.
                    radix=16;
                    try{
                        ldIdx = Integer.parseInt(arrayParms[2], radix);
                        configMode="id";
                    }catch(NumberFormatException nfe2){
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[2]+"" } );
                    }
                }

            }else{
                // Partitions are always identified by a hex UID, never by an index.
                vvID = Long.parseLong(arrayParms[2], 16);
            }
        }catch(NumberFormatException nfe){
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[2]+"" } );
        }

        boolean exist = false;

        LogicalDrive ld = null;
        BAT vv = null;
        if( isLD ){
            // Only an in-range decimal index reads from the list. Everything else, including an
            // index equal to the list size, goes to the ID lookup on the device.
            if( configMode.equals("index") && ldIdx < logicalDrives.size() ){
                ld =  (LogicalDrive) logicalDrives.get(ldIdx);
            }else{
                ld = (LogicalDrive) raidcmd.m_device.getLogicalDriveObject( ldIdx );
            }
        }else{
            vv = ((Device) raidcmd.m_device).getVirtualVolObject(vvID);
        }

        if(isLD&&ld==null){
            return RaidToolLib.notExist(raidcmd, "command_ld_index_not_exist" ,new String[]{ arrayParms[2] } );
        }
        if( !isLD&&vv==null ){

            // A partition with no local object may still carry a remote assignment. That stale
            // media extent host info is cleared on a best-effort basis before reporting "not
            // found". If no media extent matches, mediaID stays null and the resulting exception
            // is swallowed.
            if( dev.isVVAssignedRemote(vvID) ){
                ArrayList<MediaExtentId> meIds = dev.dataManager.getEIObjects(42);
                MediaExtentId mediaID = null;
                for(MediaExtentId meId:meIds)
                {
                    if(meId.getMediaExtentVolumeId() == vvID){
                        mediaID = meId;
                        break;
                    }
                }

                try{
                    dev.unSetMediaExtendedHostInfo( mediaID.source );
                }catch(Exception e){

                }
            }

            return RaidToolLib.notExist(raidcmd, "command_create_part_not_found" ,new String[]{Long.toHexString(vvID).toUpperCase()} );
        }

        // Partitions map to the ID of the logical drive or logical volume that holds them.
        int ldid = isLD?ld.getLogicalDriveID() : vv.getLdLvId();

        MediaExtentId mediaID = null;
        // The media extent is only searched when the device supports media extent access. For
        // partitions, a missing match ends the command with a failure below.
        if( dev.supportMediaExtentAccess ){
            ArrayList<MediaExtentId> meIds = dev.dataManager.getEIObjects(42);
            mediaID = null;
            for(MediaExtentId meId:meIds)
            {
                if(meId.getMediaExtentVolumeId() == vvID){
                    mediaID = meId;
                    break;
                }
            }
        }
        if( !isLD && mediaID==null ){
            return RaidToolLib.Fail(raidcmd );
        }

        // The length check is always true here, because arrays shorter than 4 were rejected on
        // entry. In practice, a fourth argument other than "-d" means assign to that controller,
        // and "-d" means clear.
        if(  (arrayParms.length < 4) || (!arrayParms[3].equalsIgnoreCase("-d")) ){
            if( isLD ){
                for( Object o: extendedHostInfo ){
                    ExtendedHostInfo exHostInfo = (ExtendedHostInfo) o;
                    if( exHostInfo.getLdLvId()==ldid ){
                        exist = true;break;
                    }
                }
                // A logical drive may carry only one remote assignment, and, depending on the CLI
                // mode, only while it is unmapped.
                if( exist ){
                    return RaidToolLib.invalidStatus(
                            raidcmd, "command_remote_assignment_already_exist_for_ld" ,new String[]{Integer.toHexString(ldid).toUpperCase()} );
                }
                if( ld.isMapped() && !raidcmd.getCLIMode().canAssignRemoteWhenVolumeMapped() ){
                    return RaidToolLib.invalidConfig(raidcmd, "command_invalid_config_ld_has_mapped_to_host", null );
                }
            }else{
                for( Object o: extendedHostInfo ){
                    ExtendedHostInfo exHostInfo = (ExtendedHostInfo) o;
                    if( exHostInfo.getMediaExtentVolumeId()==vvID ){
                        exist = true;break;
                    }
                }
                // The same single-assignment and mapping rules apply to partitions.
                if( exist ){
                    return RaidToolLib.invalidStatus(
                            raidcmd, "command_remote_assignment_already_exist_for_partition" ,new String[]{Long.toHexString(vvID).toUpperCase()} );
                }
                if( vv.isMapped() && !raidcmd.getCLIMode().canAssignRemoteWhenVolumeMapped() ){
                    return RaidToolLib.invalidConfig(raidcmd, "command_invalid_config_partition_has_mapped_to_host", null );
                }
            }
            int controllerID=0;
            try{
                // The controller ID is parsed as hex through long, so values up to 0xFFFFFFFF are
                // accepted and then narrowed to int.
                controllerID = (int) Long.parseLong(arrayParms[3], 16);
            }catch(NumberFormatException nfe){
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[3]+"" } );
            }

            try{
                // Fibre-only models reject the fifth "ip=" argument, and iSCSI-only models require
                // it.
                if( !dev.isISCSI()&&dev.isHCFibre() && arrayParms.length == 5 ){
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[4]+"" } );
                }else if( dev.isISCSI() && !dev.isHCFibre()&& arrayParms.length == 4 ){
                    return RaidToolLib.invalidConfig(raidcmd, "command_require_ip_address_of_target_device_for_iscsi_model", null );
                }
                // A partition or logical drive cannot be assigned remotely to this same
                // controller.
                if( controllerID == dev.deviceID ){
                    return RaidToolLib.invalidConfig(raidcmd, "command_cannot_assign_partition_to_local_controller", null );
                }

                ArrayList<Long> vvIDs = new ArrayList<Long>();
                vvIDs.add( vvID );		//add VV UID

                try{
                    // If the partition belongs to a BAT used for creating a SAS, that BAT's UID is
                    // sent along with the partition UID. Any failure here, such as no such BAT,
                    // just leaves the list with the partition UID alone.
                    vvIDs.add(dev.getVirtualVolObject(vvID).getBelongBATForCreateSAS().getBATUid());
                    //add UID of the BAT used for creating the SAS
                }catch(Exception e){
                    //ignored when there is no such BAT
                }

                if( arrayParms.length == 5 ){
                    if( arrayParms[4].startsWith("ip=") ){
                    }else{
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[4]+"" } );
                    }

                    // Several target addresses may be given comma-separated. Each one must pass
                    // validation before anything is assigned.
                    String []ips = arrayParms[4].substring("ip=".length()).split(",");
                    for( String ip: ips ){
                        if( !RaidToolLib.isIPValid(ip, false) ){
                            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[4]+"" } );
                        }

                    }
                
                    if( isLD ){
                        dev.setAssignLDToController(ldid, ips,controllerID, true);
                    }else{
                        dev.setAssignVVToController(vvIDs, ips,controllerID);
                    }
                }else{
                    if( isLD ){
                        dev.setAssignLDToController(ldid, "",controllerID, false);
                    }else{
                        // Without "ip=", assignments are made with an empty address.
                        dev.setAssignVVToController(vvIDs, "",controllerID, false);
                    }
                }
            }catch(Exception e){
                return RaidToolLib.Fail(raidcmd );
            }
        }else{

            try{
                if( isLD ){

                    for( Object o: extendedHostInfo ){
                        ExtendedHostInfo exHostInfo = (ExtendedHostInfo) o;
                        if( exHostInfo.getLdLvId()==ldid ){
                            exist = true;break;
                        }
                    }

                    if( !exist ){
                        return RaidToolLib.notExist(raidcmd, "command_no_remote_assignment_for_ld" ,new String[]{Integer.toHexString(ldid).toUpperCase()} );
                    }

                    // Clearing is refused while any known device still has a SAS media extent
                    // built on this logical drive.
                    for(int i = 0; i < RaidToolLib.getDevicePool().size(); i++)
                    {
                        Device otherDev = (Device)RaidToolLib.getDeviceByIdx(i);
                        if(otherDev.getSASMeObjectByLDID(ldid)!=null){
                            return RaidToolLib.invalidStatus(raidcmd, "command_remote_disk_is_used_by_lv", null );
                        }
                    }

                    if( isAsk ){
                        PromptMessage prompt = new PromptMessage( raidcmd,"Are you sure to clear the remote disk assignment? (y or n)" );
                        if(!prompt.DoAsk("y","n")){
                            return RaidToolLib.userAbort(raidcmd);
                        }
                    }

                    dev.setUnassignLDFromController(ldid);
                }else{		//clean VV

                    for( Object o: extendedHostInfo ){
                        ExtendedHostInfo exHostInfo = (ExtendedHostInfo) o;
                        if( exHostInfo.getMediaExtentVolumeId()==vvID ){
                            exist = true;break;
                        }
                    }

                    if( !exist ){
                        return RaidToolLib.notExist(raidcmd, "command_no_remote_assignment_for_partition" ,new String[]{Long.toHexString(vvID).toUpperCase()} );
                    }

                    long vvIDforCreateSAS = 0;
                    MediaExtentId mediaIDforCreateSAS = null;
                    // The BAT UID stays 0 when there is no creating BAT. The search below then
                    // looks for a media extent with volume ID 0.
                    if( vv.getBelongBATForCreateSAS()!=null ){
                        vvIDforCreateSAS = vv.getBelongBATForCreateSAS().getBATUid();
                    }

                    ArrayList<MediaExtentId> meIds = dev.dataManager.getEIObjects(42);
                    mediaIDforCreateSAS = null;
                    for(MediaExtentId meId:meIds)
                    {
                        if(meId.getMediaExtentVolumeId() == vvIDforCreateSAS){
                            mediaIDforCreateSAS = meId;
                            break;
                        }
                    }

                    if( mediaIDforCreateSAS!=null ){
                        ExtendedHostInfo exHostInfo = null;
                        for( Object o: extendedHostInfo ){
                            ExtendedHostInfo temp = (ExtendedHostInfo) o;
                            if( temp.getMediaExtentVolumeId()==vvID ){
                                exHostInfo = temp;break;
                            }
                        }

                        // This relies on exHostInfo being found, which the earlier "exist" check
                        // over the same list guarantees for this vvID.
                        Device srcSMPDevice = RaidToolLib.getDeviceByUID(exHostInfo.getHI_subsystemUid());
                        // An unreachable source device, or any error while querying it, only asks
                        // for confirmation; it never blocks the un-assign. With "-y" all prompts
                        // are skipped.
                        if( srcSMPDevice==null ){
                            if( isAsk ){
                                PromptMessage prompt = new PromptMessage( raidcmd,"Remote device unreachable, might be a target of replication job, still want to un-assign? (y or n)" );
                                if(!prompt.DoAsk("y","n")){
                                    return RaidToolLib.userAbort(raidcmd);
                                }
                            }
                        }else{

                            try{
                                srcSMPDevice.initAllSMSAndSMP();
                                SMS sms = srcSMPDevice.getSMSByBATUid(vvID);
                                if( sms==null ){
                                    if( isAsk ){
                                        PromptMessage prompt = new PromptMessage( raidcmd,"Might be a target of replication job, still want to un-assign? (y or n)" );
                                        if(!prompt.DoAsk("y","n")){
                                            return RaidToolLib.userAbort(raidcmd);
                                        }
                                    }
                                }else{
                                    ArrayList<SMP> smps = srcSMPDevice.getSMPsByDstBATUid(vvID);
                                    int smpCount = 0;
                                    if( smps.size()>0 ){
                                        smpCount = smps.size();
                                        for( int i=0;i<smpCount;i++ ){
                                            SMP smp = smps.get(i);
                                            // Volume-copy pairs only warn when their sync is
                                            // incomplete. Other replication pairs warn when they
                                            // are not yet split. One prompt is shown per offending
                                            // pair.
                                            if( smp.isVolumeCopy()||smp.getVirtualPairAttribute().startsWith("VolCopy") ){
                                                if( !smp.syncComplete() ){
                                                    if( isAsk ){
                                                        PromptMessage prompt = new PromptMessage( raidcmd,"Related Volume-Copy not completed yet, still want to un-assign? (y or n)" );
                                                        if(!prompt.DoAsk("y","n")){
                                                            return RaidToolLib.userAbort(raidcmd);
                                                        }
                                                    }
                                                }
                                            }else if( !smp.isVolSplit() ){
                                                if( isAsk ){
                                                    PromptMessage prompt = new PromptMessage( raidcmd,"Related replication-job not split yet, still want to un-assign? (y or n)" );
                                                    if(!prompt.DoAsk("y","n")){
                                                        return RaidToolLib.userAbort(raidcmd);
                                                    }
                                                }
                                            }

                                        }
                                    }else{
                                        if( isAsk ){
                                            PromptMessage prompt = new PromptMessage( raidcmd,"Might be a target of replication job, still want to un-assign? (y or n)" );
                                            if(!prompt.DoAsk("y","n")){
                                                return RaidToolLib.userAbort(raidcmd);
                                            }
                                        }
                                    }
                                }
                            }catch(Exception e){
                                if( isAsk ){
                                    PromptMessage prompt = new PromptMessage( raidcmd,"Might be a target of replication job, still want to un-assign? (y or n)" );
                                    if(!prompt.DoAsk("y","n")){
                                        return RaidToolLib.userAbort(raidcmd);
                                    }
                                }
                            }

                        }
                    }else if( isAsk ){
                        PromptMessage prompt = new PromptMessage( raidcmd,"Are you sure to clear the remote disk assignment? (y or n)" );
                        if(!prompt.DoAsk("y","n")){
                            return RaidToolLib.userAbort(raidcmd);
                        }
                    }

                    // The partition's own remote host info is cleared first, then the info of the
                    // BAT used for creating the SAS.
                    if( dev.isVVAssignedRemote(vvID) ){
                        dev.unSetMediaExtendedHostInfo( mediaID.source );
                    }

                    if( mediaIDforCreateSAS!=null && dev.isVVAssignedRemote(vvIDforCreateSAS) ){
                        dev.unSetMediaExtendedHostInfo( mediaIDforCreateSAS.source );

                        // wait until the SAS of the source BAT is online again
                        int timeout = 300000;
                        SAS sas = null;

                        // Polls every 5 s for up to about 300 s (300000 ms budget, minus 5000 per
                        // pass, 61 passes in all) until the SAS that holds the source BAT's media
                        // extent reports online. Any exception in a pass still uses up time
                        // through the finally block, so the loop always ends. Once the budget runs
                        // out it falls through without failing the command.
                        while( !(sas!=null&&sas.isOnline())&&timeout>=0 ){
                            try{
                                try{Thread.sleep(5000);}catch(Exception e){}

                                dev.initAllSASs();
                                ArrayList<SASMediaExtent> meList = new ArrayList<SASMediaExtent>((ArrayList<SASMediaExtent>)dev.dataManager.getEIObjects(21));
                                for(SASMediaExtent me : meList)
                                {
                                    if(me.getLogicalMediaID() == vvIDforCreateSAS)
                                    {
                                        sas = me.getOwnSAS();
                                        break;
                                    }
                                }

                            }catch(Exception e){
                            }finally{
                                timeout-=5000;
                            }

                        }
                    }else{
                        // Without a source BAT to watch, a fixed two-minute wait stands in for
                        // polling before the command reports success.
                        try{Thread.sleep(120000);}catch(InterruptedException e){}
                    }


                }
            }catch(Exception e){
                return RaidToolLib.Fail(raidcmd );
            }
        }

        return RaidToolLib.Successful(raidcmd );
    }


	private int setVV(RaidCmd raidcmd, String[] arrayParms)
    { 	
    	Device dev = raidcmd.m_device;
    	if(arrayParms.length < 3)
			return RaidToolLib.noRequiredParamter(raidcmd);
		
    	// check the parameter count against the features the device supports
    	if (dev.isThinProvisionSupport()) {
    		if (dev.isCloudGatewaySupport()) {
    			if (dev.isVolumeDeduplicationSupport()) {
    				if (dev.isVolumeDeduplicationSupport() && dev.supportCompression()) {
    					if (arrayParms.length > 14) {
    						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[14] + "" });
    					}
    				} else {
    					if (arrayParms.length > 13) {
    						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[13] + "" });
    					}
    				}
    			} else {
    				if (arrayParms.length > 10) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[10] + "" });
					}
    			}
    		} else {
    			if (dev.isVolumeDeduplicationSupport()) {
    				if (arrayParms.length > 6) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[6] + "" });
					}
    			} else {
    				if (arrayParms.length > 5) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[5] + "" });
					}
    			}
    		}
    	} else {
    		if (arrayParms.length > 4) {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[4] + "" });
			}
    	}
    	
    	
    	long vvID = 0;
    	boolean paraExist = true;
    	String name = "";
    	String description = "";
    	boolean isCCVChanged = false, isCloud = false;
    	String cloudcache = "";
    	boolean isFullCache = false;
    	boolean toDoFullRestore = false;
    	boolean abortFullRestore = false;
    	boolean clearRestoreStatus = false;
    	boolean isDeduplication = false;
    	boolean deduplication = false;
    	// cloud dedup 
    	boolean isClouddedup = false;
    	boolean isCompression = false;
    	boolean needToMounted = false;
    	
    	boolean supportCompression = dev.supportCompression();
    	int IOfirstIdx = -1;
    	int ThresholdIdx = -1;
    	// cloud dedup 
    	int clouddedupIdx = -1;
    	int compressionIdx = -1;
    	boolean IOfirst = false;
    	String threshold = "50";
    	String cloudMode = "cache";
    	long cachePeriod = -1;
    	
    	long min = -1;
    	BAT vv;
    	
    	try
    	{
    		vvID = Long.parseLong(arrayParms[1],16);
    		if(!raidcmd.getCLIMode().isInit())
    			try{
    				dev.initAllSASAndBASAndBAT();
    				dev.initRemoteMediaExtents();
    				dev.initAllHostLuns();
    				dev.initAllSMSAndSMP();
    			}catch(Exception inite){}
    	
    		vv = dev.getVirtualVolObject(vvID);    
			if((vv == null))
				return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[]{arrayParms[1] + ""});
    	}catch(NumberFormatException nfe)
    	{
    		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1] + ""});
    	}catch(Exception e)
    	{
    		return RaidToolLib.Fail(raidcmd);	
    	}    	
    	
    	SAS pool = vv.getOwnSAS();
    	BAS basForVV = vv.getOwnBAS();
    	boolean fileSystem =  vv.getOwnBAS().isFSVolume();
    	String poolname = vv.getBATIdString();
    	String vvname = vv.getName();
    	if(basForVV.isCloudVolume())
    	{
    		String CCA = basForVV.cacheMode;
    		if(CCA.equalsIgnoreCase(""))
    		{
    			cloudMode = "cache";
    			isFullCache = false;
    		}else
    		{
    			if(CCA.equalsIgnoreCase("cacheentirevolume")){
    				cloudMode = "cache";
        			isFullCache = true;
    			}else if(CCA.startsWith("MinimizeCloudCapacityUtilization")){
    				cloudMode = "tier";
    			}
    		}
    		
    		ArrayList belongBAS = vv.getBelongBASForVirtualSnapshot();
    		if (belongBAS.size() > 0) {
	    		BAS basForSI = (BAS) belongBAS.get(0);
	    		cachePeriod = basForSI.getCloudCachePeriodValue();
    		}
    	}
    	
    	for(int i=2; i < arrayParms.length; i++)
    	{
    		String param = "";
    		if(arrayParms[i].startsWith("min=") && dev.isThinProvisionSupport())
    		{
    			try{
	    				if(arrayParms[i].toLowerCase().endsWith("mb"))
	    				{
	    					min = Long.parseLong(arrayParms[i].substring(4, arrayParms[i].length()-2));
	    				}else if(arrayParms[i].toLowerCase().endsWith("m"))
	    				{
	    					min = Long.parseLong(arrayParms[i].substring(4, arrayParms[i].length()-1));
	    				}else if(arrayParms[i].toLowerCase().endsWith("gb"))
	    				{
	    					min = Long.parseLong(arrayParms[i].substring(4, arrayParms[i].length()-2)) * 1024;
	    				}else if(arrayParms[i].toLowerCase().endsWith("g"))
	    				{
	    					min = Long.parseLong(arrayParms[i].substring(4, arrayParms[i].length()-1)) * 1024;
	    				}else{
	    					min = Long.parseLong(arrayParms[i].substring(4));
	    				}
	    		}catch(Exception e)
    			{
	    			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
    			}
	    		
    			paraExist = true;
    		}	
    		else if(arrayParms[i].startsWith("name="))
    		{
    			name = arrayParms[i].substring(5);
    			if( (name.startsWith("\"") && name.endsWith("\"")) || (name.startsWith("'") && name.endsWith("'")) )
    				name = name.substring(1, name.length()-1);

    			//check name is to long
    			if(name.length() > 32)	
    				return RaidToolLib.lengthTooLong(raidcmd, name);
    			// check name length less than 1
    			if(name.length() < 1)
    				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
    			
    			paraExist = true;
    		}else if(arrayParms[i].toLowerCase().startsWith("cloudcache="))
			{
    			if(!dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(raidcmd);
    			
    			if(!pool.hasCloudGateway())
    				return RaidToolLib.invalidParamter(raidcmd, "command_sas_cloudgateway_not_set", new String[]{arrayParms[i] + ""});
    			
    			isCloud = true;
    			param = arrayParms[i].substring(11);
    			if(param.equalsIgnoreCase("enable"))
    			{
    				cloudcache = param;
    			}else if(param.equalsIgnoreCase("disable"))
    			{
    				cloudcache = param;
    			}else{
    				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
    			}
    			
    			if(!vv.isThinProvision())
    				return RaidToolLib.notSupportFW(raidcmd, "command_not_supported_full_provision_volume", new String[]{""});

    			if(basForVV.isCloudVolume() && cloudcache.equalsIgnoreCase("disable"))
					isCCVChanged = true;
				else if(!basForVV.isCloudVolume() && cloudcache.equalsIgnoreCase("enable"))
					isCCVChanged = true;
			}else if(arrayParms[i].toLowerCase().startsWith("cloudmode="))
			{
				if(!dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(raidcmd);

				param = arrayParms[i].substring(10);
				if(param.equalsIgnoreCase("tier"))
				{
					cloudMode = "tier";
				}else if(param.equalsIgnoreCase("cache"))
				{
					cloudMode = "cache";
				}else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
				}
				
			}else if(arrayParms[i].toLowerCase().startsWith("fullcache="))
			{
				if(!dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(raidcmd);

				param = arrayParms[i].substring(10);
				if(param.equalsIgnoreCase("enable"))
				{
					isFullCache = true;
				}else if(param.equalsIgnoreCase("disable"))
				{
					isFullCache = false;
				}else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
				}
				
			}else if(arrayParms[i].toLowerCase().startsWith("cloudperiod="))
			{
				if(!dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(raidcmd);

				param = arrayParms[i].substring(12);
				if(param.equals("")){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
				}else{
					try{
						cachePeriod = Long.parseLong(param);
					}catch(Exception nfe){
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
					}
					
					if (param.equals("-1")) {
						cachePeriod = -1;
					} else if (cachePeriod < 0) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
					}
				}
			}else if(arrayParms[i].toLowerCase().startsWith("-f"))
			{
				if(!pool.hasCloudGateway())
    				return RaidToolLib.invalidParamter(raidcmd, "command_sas_cloudgateway_not_set", new String[]{arrayParms[i] + ""});
				
				String[] status = pool.getFullRestoreProgress(vv);
				if(status[0].startsWith("RestoreInProgress") || status[1].startsWith("FullRestore") || status[0].startsWith("RestoreComplete"))
				{
					abortFullRestore = true;
					if(arrayParms.length == 3 && status[0].startsWith("RestoreComplete"))
						clearRestoreStatus = true;
				}else
					toDoFullRestore = true;
			}else if(arrayParms[i].toLowerCase().startsWith("dedup="))
			{
				if(!dev.isVolumeDeduplicationLicenseSupport())
					return RaidToolLib.LicenseExpired(raidcmd);
				
				if(!vv.isThinProvision())
					return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{"volume deduplication function is"});	
				    	
    			isDeduplication = true;
    			param = arrayParms[i].substring(6);
    			if(param.equalsIgnoreCase("enable"))
    			{
    				deduplication = true;
    			}else if(param.equalsIgnoreCase("disable"))
    			{
    				deduplication = false;
    			}else{
    				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
    			}
			}else if(arrayParms[i].toLowerCase().startsWith("threshold="))
			{
				if(!dev.isVolumeDeduplicationLicenseSupport())
					return RaidToolLib.LicenseExpired(raidcmd);
				
				ThresholdIdx = i;
				param = arrayParms[i].substring(10);
				threshold = param;
			}else if(arrayParms[i].toLowerCase().startsWith("iofirst="))
			{
				if(!dev.isVolumeDeduplicationLicenseSupport() && !dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(raidcmd);
				
				IOfirstIdx = i;
				param = arrayParms[i].substring(8);
				if(param.equalsIgnoreCase("enable"))
				{
					IOfirst = true;
    			}else if(param.equalsIgnoreCase("disable"))
				{
    				IOfirst = false;
				}else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
				}
			}else if(arrayParms[i].toLowerCase().startsWith("compression="))
			{
				if(!dev.isVolumeDeduplicationLicenseSupport())
					return RaidToolLib.LicenseExpired(raidcmd);

				if (!supportCompression)
    				return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{"compression function is"});	
				
				compressionIdx = i;
				param = arrayParms[i].substring(12);
				if(param.equalsIgnoreCase("enable"))
				{
					isCompression = true;
    			}else if(param.equalsIgnoreCase("disable"))
				{
    				isCompression = false;
				}else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
				}
			} else if(arrayParms[i].toLowerCase().startsWith("clouddedup="))
			{
				// cloud dedup 
				if(!dev.isCloudGatewayLicenseSupport())
					return RaidToolLib.LicenseExpired(raidcmd);
				
				clouddedupIdx = i;
				param = arrayParms[i].substring(11);
				if(param.equalsIgnoreCase("enable"))
				{
					isClouddedup = true;
    			}else if(param.equalsIgnoreCase("disable"))
				{
    				isClouddedup = false;
				}else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
				}
			} else if (arrayParms[i].toLowerCase().startsWith("-m")) {
    			needToMounted = true;
    		}else{
    			return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[]{arrayParms[i] + ""});
    		}
    	}
    	
    	if(isCloud && isDeduplication)
    		return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{"volume deduplication function is"});
    	

    	if(!deduplication && !basForVV.isDeduplicationVolume()) {
    		if(ThresholdIdx != -1)
    			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[ThresholdIdx] + ""});
    		if(IOfirstIdx != -1 && !isCloud)
    			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[IOfirstIdx] + ""});
    		if(compressionIdx != -1)
    			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[compressionIdx] + ""});
    	}
    	
    	if(!paraExist)
    		return RaidToolLib.noRequiredParamter(raidcmd);
    	
    	try
    	{		
    		if(min != -1 && min > vv.getSize())
    			return RaidToolLib.invalidConfig(raidcmd, "command_minimal_reserve_size_exceeds_partitions_size", null);
    		
    		if(min != -1)		
    		{
    			if(vv.isPreallocate())
    				return RaidToolLib.invalidStatus(raidcmd, "command_partition_is_full_provisioned", null); 
    			
    			if(!IftLicense.isSupportThinProvision(pool))
    				return RaidToolLib.LicenseInvalid(raidcmd, "command_thin_provisioning_not_support", null);
    		}
    		
    		if(min != -1 && min >= 0)		
    			basForVV.setMinVirtualVolumeSize(min, vv);
    		if(!name.equalsIgnoreCase(""))
    		{
    			if ( (!name.equalsIgnoreCase(vvname)) ) {
    				
	    			vv.setName(name);
	    			
	    			if(fileSystem)
	    			{
		    			if(vv.isMapped() && !needToMounted)
		    			{
		    				String folderOptionsCommand = "folder options " + poolname 
		    								+ " " + vvname + " -n " + name;
		    				try{
			    				String oriResp = CommandHandler.executeFSSCommand(raidcmd, folderOptionsCommand,
									"folderOptions", poolname, 180, "Set");
								JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "folderOptions");
								JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);	
								String code = codeObj.getString("Return");
								int intCode = Integer.parseInt(code.substring(2),(0x10));
								if (intCode == 0 || intCode == 16)
								{

								}
								else
								{
									vv.setName(vvname);
									Tool.printDebugMsg("SetVV : folder options rename failed");
									return CommandHandler.generalOutputSetting(raidcmd, obj, false);
								}
									
		    				}catch(Exception ex){
		    					vv.setName(vvname);
		    					return RaidToolLib.Fail(raidcmd);
		    				}
		    			}else {
		    				int tmpretCode = -1;
		    				int Lun = -1;
		    				String diskScanCommand = "";
		    				String batID = "";
		    				String oriResp = "";
		    				boolean keepMap = true;
		    				// for disk scan single
		    				if(!vv.isMapped())
		    				{
		    					try{
		    						keepMap = false;
		    						QuickFunc.createDefaultMap(raidcmd.m_device,vv.getBATUid(), null, false,"internal");
		    					}catch(Exception ce)
		    					{
		    						vv.setName(vvname);
		    						Tool.printDebugMsg("SetVV : createDefaultMap failed");
		    						return RaidToolLib.Fail(raidcmd);
		    					}
		    				}
		    				Lun = vv.getChannelLunNumber();
		    				
		    				
				    		diskScanCommand = "disk scan -l " + Lun
				    				+" -w -m on -v "+ name;

				    		vv.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS_MOUNT.getAttributeKey(),"true");
		    				try{
			    				oriResp = CommandHandler.executeFSSCommand(raidcmd, diskScanCommand,
										"diskScanSingle", poolname, 180, "Set");
			    				
		    					JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "diskScanSingle");
								JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);	
								String code = codeObj.getString("Return");
								int intCode = Integer.parseInt(code.substring(2),(0x10));
								
								diskScanCommand = "disk scan -l " + Lun+" -m off";
				    			oriResp = CommandHandler.executeFSSCommand(raidcmd, diskScanCommand,
										"diskScanSingle", poolname, 180, "Set");
				    			if(!keepMap)
				    				tmpretCode = RaidToolLib.deleteHostLunMap(raidcmd,poolname);
				    				
		    					vv.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS_MOUNT.getAttributeKey(),"false");
				    			if(tmpretCode == 1 )
				    				Tool.printDebugMsg("SetVV : delete deleteHostLunMap failed");
				    		
								if (intCode == 0 || intCode == 16)
								{
									
								}
								else
								{
									vv.setName(vvname);
									Tool.printDebugMsg("SetVV : disk scan lun mount and rename failed");
									return CommandHandler.generalOutputSetting(raidcmd, obj, false);
								}												
		    				}catch(Exception ex){
		    					
		    					diskScanCommand = "disk scan -l " + Lun+" -m off";
		    	    			oriResp = CommandHandler.executeFSSCommand(raidcmd, diskScanCommand,
		    									"diskScanSingle", poolname, 180, "Set");
		    					
		    					if(!keepMap)
			    					tmpretCode = RaidToolLib.deleteHostLunMap(raidcmd,poolname);
			    				
			    				vv.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS_MOUNT.getAttributeKey(),"false");
				    			
		    					vv.setName(vvname);
		    					return RaidToolLib.Fail(raidcmd);
		    				}
		    			}
	    			
	    			}// filesystem
    			}// if old vv name 
    		}    		
    		if(!description.equalsIgnoreCase(""))
    		{
    			vv.setComment(description);
    		}
    			
    		if(isCCVChanged)
    		{
    			if(!cloudcache.equalsIgnoreCase("enable")){
    				if( vv.getOwnSAS().checkandsetFullRestoreCache(vv.getOwnBAS(), vv, false, false, true) == 1 )
    					return RaidToolLib.Fail(raidcmd, "command_set_cloudcachemode_failed", new String[]{""});
    				
    				ArrayList<BAT> snapshots = dev.getVirtualSnapshotsByVVUid(vv.getBATUid());
    				for(BAT si: snapshots){
    					if(si.isBackupToCloudSI() && !si.isCloudSIbyFW()){
    						pool.checkandsetFullRestoreCache(si.getOwnBAS(), si, true, false, true);
    					}
    				}
    				
    				for(BAT si: snapshots){
    					if(si.isCloudSIbyFW() || (si.isBackupToCloudSI() && pool.getFullRestoreProgress(si)[0].startsWith("RestoreComplete") ))
    						si.clearCloudSI();
    				}
    				if( basForVV.checkAndDisableCloudVolume(vv, true) == 1 )
    					return RaidToolLib.Fail(raidcmd, "command_disable_cloudvolume_failed", new String[]{""});
    			}else{
    				// check dedup first
    				if(basForVV.isDeduplicationVolume())
    					return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{"cloud gateway function is"});

    				if(basForVV.setCloudVolumeMode(vv, cloudMode, isFullCache, cachePeriod, true) == 1)
    					return RaidToolLib.Fail(raidcmd, "command_set_cloudcachemode_failed", new String[]{""});

    				if(IOfirstIdx != -1 && dev.supportCloudIOfirst())
    					basForVV.setDeduplicationIOfirst(IOfirst);
    				// cloud dedup 
    				if(clouddedupIdx != -1 && dev.supportCloudDedup())
    					basForVV.setEnableCloudDeduplication(isClouddedup,vv.getBATIdString());
    				if( basForVV.createCloudVolume(vv) == 1 )
    					return RaidToolLib.Fail(raidcmd, "command_enable_cloudvolume_failed", new String[]{""});
    			}
    		}else{
    			if(!clearRestoreStatus && basForVV.isCloudVolume() && !toDoFullRestore)
        		{
    				if(basForVV.setCloudVolumeMode(vv, cloudMode, isFullCache, cachePeriod, true) == 1)
    					return RaidToolLib.Fail(raidcmd, "command_set_cloudcachemode_failed", new String[]{""});	
        		}
    			if(basForVV.isCloudVolume()){
    				if(IOfirstIdx != -1 && dev.supportCloudIOfirst())
    	    			basForVV.setDeduplicationIOfirst(IOfirst);
    	        		// cloud dedup 
    				if(clouddedupIdx != -1 && dev.supportCloudDedup())
    					basForVV.setEnableCloudDeduplication(isClouddedup,vv.getBATIdString());
    			}
    		}
    		
    		String[] status = pool.getFullRestoreProgress(vv);

    		
    		basForVV.initAttribute();
    		// full restore
        	if(toDoFullRestore)
        	{
        		if(!status[0].startsWith("RestoreInProgress") && !status[1].startsWith("FullRestore"))
        		{
        			if( pool.checkandsetFullRestoreCache(basForVV, vv, false, false) == 1 )
        				return RaidToolLib.Fail(raidcmd, "command_set_cloudfullrestore_failed", new String[]{""});
        		}
        	}else if(abortFullRestore)
        	{
        		if(!status[1].equals("FullRestoreThenDisable") && pool.abortFullRestoreCache(vv) == 1 )
        			return RaidToolLib.Fail(raidcmd, "command_abort_cloudfullrestore_failed", new String[]{""});
        	}
        	
        	if(isDeduplication){
        		if(deduplication){
        			if(basForVV.isCloudVolume())
            			return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{"volume deduplication function is"});
        			
        			if(basForVV.isDeduplicationVolume())
        				return RaidToolLib.invalidStatus(raidcmd, "is enable", new String[]{""});
        			
        			if(basForVV.enableDeduplicationVolume(pool, vv) == 1)
        				return RaidToolLib.Fail(raidcmd, "deduplication failed", new String[]{""});
        			
        			if(ThresholdIdx != -1)
        				basForVV.setDeduplicationThreshold(threshold);

    				if(IOfirstIdx != -1)    			
    	       			basForVV.setDeduplicationIOfirst(IOfirst);
    				
    				if(compressionIdx != -1 && supportCompression)    			
       	       			basForVV.setCompression(isCompression);
        		}else{
        			if(!basForVV.isDeduplicationVolume())
        				return RaidToolLib.invalidStatus(raidcmd, "is not deduplication", new String[]{""});
        			SAS poolObj = vv.getOwnSAS();
        			if( poolObj.checkandsetFullRestoreCache(basForVV, vv, false, false, true) == 1 )
        				return RaidToolLib.Fail(raidcmd, "command_disable_dedupvolume_failed", new String[]{""});
        		}	
        	}else{
        		if(basForVV.isDeduplicationVolume()){
        			if(ThresholdIdx != -1)
        				basForVV.setDeduplicationThreshold(threshold);

    				if(IOfirstIdx != -1)    			
    	       			basForVV.setDeduplicationIOfirst(IOfirst);
    				
    				if(compressionIdx != -1 && supportCompression)    			
       	       			basForVV.setCompression(isCompression);
        		}
        	}
    	}catch(Exception ex)
    	{
    		return RaidToolLib.Fail(raidcmd);
    	}
    	
		if (!raidcmd.getCLIMode().isInit())
			try {
				dev.updateBAT(vv);
			} catch (Exception ex) {
			}
    	return RaidToolLib.Successful(raidcmd);	
    	
    }

	
	private int setVVExpand(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length < 3) return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 4) return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4]+""});
		
		long vvID = 0;
		boolean parameterExist = true;
		String name = "";
		String description = "";
		long size = -1; //allocation space
		int i=3;
		
		try
		{
			vvID= Long.parseLong(arrayParms[2],16);
		}
		catch (NumberFormatException nfe)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
		}
		
		try
		{
			for (;i<arrayParms.length;i++)
			{
				if (!arrayParms[i].startsWith("size="))
					return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[]{arrayParms[i]+""});
					
				String sizeString = arrayParms[i].toLowerCase();
		
				//size in MB, a GB value is converted to MB
				if (sizeString.endsWith("mb"))
					size = Integer.parseInt(sizeString.substring(5, sizeString.length()-2)); 
				else if (sizeString.endsWith("m"))
					size = Integer.parseInt(sizeString.substring(5, sizeString.length()-1)); 
				else if (sizeString.endsWith("gb"))
					size = Integer.parseInt(sizeString.substring(5, sizeString.length()-2))*1024; 
				else if (sizeString.endsWith("g"))
					size = Integer.parseInt(sizeString.substring(5, sizeString.length()-1))*1024; 
				else
				{
					size = Integer.parseInt(sizeString.substring(5));
				}
				
				if (size <= 0) return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});

			}
		}
		catch (Exception e)
		{
			// Any parse failure inside the loop reports the first option, arrayParms[3], since at
			// most one option is accepted here.
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]+""});
		}
		
		try {
			Device dev = (Device)raidcmd.m_device;
			
			if(!raidcmd.getCLIMode().isInit()) {
				try	{
					dev.initAllSASAndBASAndBAT();
					dev.initRemoteMediaExtents();
					dev.initAllHostLuns();
					dev.initAllSMSAndSMP();
				}
				catch (Exception exe) {}
			}
			
			BAT vv = dev.getVirtualVolObject(vvID);
			if (vv==null) return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[]{arrayParms[2]+""});
			SAS sas = vv.getOwnSAS();
			// With no size= option, the expansion takes all the space still free in the owning
			// pool.
			if (size == -1 && sas != null)
				size = sas.getPoolAvailableSize();
		
			VirtualVolumeJobs job = new VirtualVolumeJobs(RaidToolLib.getDevicePool());
			// Tiering is used only when the device supports it and the owning pool has tier
			// groups. This reads getOwnSAS() again without the null check that guards sas above.
			job.expandVV(vv, size, dev.isStorageTieringEISupport()&&vv.getOwnSAS().getTierGroupCount()>0, false);
			
			// In init mode the pool is refreshed after expanding, so the cached free space matches
			// the device.
			if(raidcmd.getCLIMode().isInit()) {
				if(sas != null)
					dev.updateSAS(sas, false);
			}
			
		}
		catch (JobException exe) {
			return RaidToolLib.Fail(raidcmd, exe);
		}
		catch (Exception exe) {
			return RaidToolLib.Fail(raidcmd);
		}
			
		return RaidToolLib.Successful(raidcmd);
	}
	
	private int setVVPurge(RaidCmd raidcmd, String[] arrayParms)
	{
		if (arrayParms.length < 5) 
			return RaidToolLib.noRequiredParamter(raidcmd);
		
		if (arrayParms.length > 5) 
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5]+""});
		
		long vvID = 0;
		try
		{
			vvID = Long.parseLong(arrayParms[2],16);
		}
		catch (NumberFormatException nfe){
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
		}
		
		try
		{
			Device dev = (Device)raidcmd.m_device;
			if(!raidcmd.getCLIMode().isInit()) {
				try {
					dev.initAllSASAndBASAndBAT();
				}
				catch (Exception exe) {}
			}
			
			BAT vv = dev.getVirtualVolObject(vvID);
			
			if (vv==null) return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[]{arrayParms[2]+""});
			
			if (vv.getBelongBASs().size()<1)
				return RaidToolLib.invalidStatus(raidcmd, "command_no_snapshot_container", null);
				
			// The pool is taken from the snapshot container found by volume uid, not from the
			// volume's own pool.
			SAS sas = dev.getBASForSnapshotByVVUid(vvID).getOwnSAS();
			
			//check SAS space threshold policy
			boolean found = false;
			SpaceThresholdDes space = null;
			try {
				space = dev.getSpaceThreadHold(sas);
			} catch (Exception ex) {
				return RaidToolLib.Fail(raidcmd);
			}
			
			//look for the purge policy (code 4)
			if(space != null) {
				// Purging is only allowed when the pool's space-threshold settings already hold an
				// entry with policy code 4; otherwise the command stops with a configuration
				// error.
				for(int j=0;j<space.levType.length;j++) {
					if(space.policyCode[j] == 4) {
						found = true;
						break;
					}
				}
			}
			
			if(found == false)
				return RaidToolLib.invalidConfig(raidcmd, "command_no_purge_related_lv_space_threshold_policy", null);	
			
			int purgeType=0; //default 0-by time 1-by count
			int purgeValue=0;
			int unit=1;
			// The unit word decides the purge type: "count" selects count-based purge, and "hour",
			// "day" or "week" select time-based purge with that many seconds per unit.
			if (arrayParms[4].equalsIgnoreCase("count")) purgeType=1;
			else
			{
				purgeType=0;
				if (arrayParms[4].equalsIgnoreCase("day")) unit = 3600*24;
				else if (arrayParms[4].equalsIgnoreCase("week")) unit = 3600*24*7;
				else if (arrayParms[4].equalsIgnoreCase("hour")) unit = 3600;
				else return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4]+""});
			}
			
			try
			{
				purgeValue = Integer.valueOf(arrayParms[3]);
				int maxSI = dev.maxSnapshotCountPerVolume();
				// Zero is rejected before the unit multiply. A negative value is not caught here
				// and passes both upper-limit checks below.
				if (purgeValue == 0)
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]+""});
				
				// Multiplying converts the user value to seconds for time purges: "2 day" gives
				// 2*86400 = 172800. For count purges unit stays 1, so the value is kept as a
				// snapshot count.
				purgeValue = purgeValue * unit;
				
				// A zero per-volume snapshot maximum is reported as a license problem, even for
				// time-based purges that never use maxSI.
				if (maxSI==0)
					return RaidToolLib.LicenseInvalid(raidcmd);
				
				// Time-based values are in seconds after the unit multiply, so the cap is 7 weeks,
				// i.e. 60*60*24*7*7 = 4233600; 8 weeks (8*604800 = 4838400) is rejected.
				if(purgeType == 0 && purgeValue>60*60*24*7*7) //time limit
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{"value cannot exceed 7 weeks"});
				
				if (purgeType==1 && purgeValue > maxSI)
					return RaidToolLib.invalidParamter(raidcmd, "command_value_cannot_exceed", new String[]{maxSI+""});
			}
			catch (NumberFormatException nfe){
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]+""});
			}
			
			//replace the container's schedules with a purge-only one
			BAS bas = (BAS)vv.getBelongBASs().get(0);
			try
			{
				
				BackupSchedule p = null;
				p = BackupSchedule.createEmpty();
				
				if(purgeType ==0) {
					p.setPruneOnly(purgeValue, purgeType);
				}
				else {
					// Count-based purge passes one more than the requested count, so "3 count"
					// becomes 4; time-based purge passes the seconds value unchanged.
					p.setPruneOnly(purgeValue+1, purgeType);
				}
				
				ArrayList<BackupSchedule> tmpList = new ArrayList<BackupSchedule>();
				tmpList.add(p);
				// Every existing schedule on the container is discarded and replaced by the single
				// prune-only schedule before it is sent to the device.
				bas.backups.clear();
				bas.backups.addAll(tmpList);
				raidcmd.m_device.setBackupSchedule(bas);
				
			}
			catch (Exception exe)
			{
				if (RaidToolLib.isSnapshotSchedulingSupported())
					return RaidToolLib.Fail(raidcmd);
				else
					return RaidToolLib.notSupportFW(raidcmd);
			}
		}
		catch (Exception exe)
		{
			return RaidToolLib.Fail(raidcmd);
		}

		return RaidToolLib.Successful(raidcmd);
	}
	
	private int setVVReclaim(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length < 3) return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 3) return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3]+""});
		
		long vvID = 0;
		String retStr = "";
		
		try
		{
			vvID = Long.parseLong(arrayParms[2],16);
		}
		catch (NumberFormatException nfe)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
		}
		
		try
		{
			Device dev = (Device)raidcmd.m_device;	
			if(!raidcmd.getCLIMode().isInit()) {
				try
				{
					dev.initAllSASAndBASAndBAT();
					dev.initAllHostLuns();
				}
				catch (Exception e) {}
			}
			

			BAT vv = dev.getVirtualVolObject(vvID);
			// refresh the current reclaim status
			try {
				ArrayList<Device> devList = new ArrayList<Device>();
				devList.add(dev);
				VirtualVolumeJobs job = new VirtualVolumeJobs(devList);
				// Status is refreshed before the null check below, so a missing volume throws here
				// and that exception is swallowed.
				vv.getReclaimVolStatus(devList, job.getAgentListForFlush());
			}
			catch(Exception e) { }

			if (vv==null) return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[]{arrayParms[2]+""});
			
			if (!(((Device)vv.device).supportReclaim()))
				return RaidToolLib.notSupportFW(raidcmd);
			
			// A volume that has its own snapshot container must be thin-provisioned before it can
			// be reclaimed; a volume with none skips this check.
			if ((vv.getOwnBAS() != null && !vv.isThinProvision()))
				return RaidToolLib.InvalidTarget(raidcmd, "command_reclaim_only_support_thin_provisioning_partition", null);
	
			if (!vv.isMapped())
				return RaidToolLib.InvalidTarget(raidcmd, "command_partition_is_not_mapped_to_host",null);
			
			//in band only
			if (!vv.device.getAgent().inband)
				return RaidToolLib.invalidConfig(raidcmd, "command_reclaim_must_be_operated_under_inband_connection", null);
			
			if(vv.isReclaiming())
				return RaidToolLib.invalidStatus(raidcmd, "command_reclaiming_is_already_in_progress_space_reclaiming_persentage",
								new String[]{vv.getReclaimPercentage()+""});
			
			SAS pool = vv.getOwnSAS();
			int sectionSizeInSectorExp = pool.getDataAreaSectionSize();
			
			Agent agent = vv.device.getAgent();
			SnapshotCmd snap_cmd = new SnapshotCmd(agent);
			try
			{
				snap_cmd.reclaim(null, vv.getSASUid(), vv.getBASUid(), vv.getBATUid(), sectionSizeInSectorExp);
				// The volume is marked as reclaiming only after the firmware accepts the command,
				// so the in-progress check above will reject a repeat request.
				vv.setReclaiming(Boolean.TRUE);
			}
			catch (Exception ex)
			{
				// Firmware status codes 65535, 65534 and 65533 each map to a message key. Any
				// other SnapshotException status leaves retStr empty.
				if (ex instanceof SnapshotException)
				{
					if (((SnapshotException)ex).status == 65535)
					{
						retStr = "command_reclaim_error";
					}
					else if (((SnapshotException)ex).status == 65534)
					{
						retStr = "command_partition_not_found";
					}
					else if (((SnapshotException)ex).status == 65533)
					{
						retStr = "command_cluster_found";
					}
				}
				else
					retStr = "command_reclaim_error";
				return RaidToolLib.Fail(raidcmd, retStr, null);
			}
			
		}
		catch (Exception exe)
		{
			return RaidToolLib.Fail(raidcmd);
		}
			
		
		return RaidToolLib.Successful(raidcmd);
	}
	
	private int setVVReclaimForGS(RaidCmd raidcmd, String[] arrayParms) {
		
		JSONObject retObj = new JSONObject();

		if (arrayParms.length < 5) return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 5) return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5]+""});
		
		long vvID = 0;
		try
		{
			vvID = Long.parseLong(arrayParms[2],16);
		}
		catch (NumberFormatException nfe)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
		}
		
		String retStr = "";
		
		Device dev = (Device)raidcmd.m_device;
		if (dev==null)
			return RaidToolLib.Fail(raidcmd);
		
		if(!raidcmd.getCLIMode().isInit()) {
			try
			{
				dev.initAllSASAndBASAndBAT();		
				dev.initAllHostLuns();
			}
			catch (Exception e) {}
		}
		
	
		BAT vv = dev.getVirtualVolObject(vvID);
		
		String status = arrayParms[4];
		ArrayList<Object> reclaimStatus = new ArrayList<Object>();
		ArrayList<String>[] valueList = new ArrayList[2];
		valueList[0] = new ArrayList<String>();

		boolean isStop = false;
		boolean isStart = false;
		// A non-numeric priority throws out of this method, because the parse is not inside a try.
		// An unrecognised status word leaves both start and stop false.
		int priority = Integer.parseInt(arrayParms[3]);
		if (status.equalsIgnoreCase("start")) {
			isStart = true;
		} else if (status.equalsIgnoreCase("stop")) {
			isStop  = true;
		} else if (status.equalsIgnoreCase("restart")) {
			isStart = true;
			isStop  = true;
		}
		VirtualVolumeJobs job = new VirtualVolumeJobs(RaidToolLib.getDevicePool());
		try{
			job.reclaimVV(vv, isStop,isStart, priority);
		}
		catch(Exception e) {
			return RaidToolLib.Fail(raidcmd, "reclaim failed!", null);
		}

		return RaidToolLib.Successful(raidcmd);
	}
	
	private int setPool(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length < 3) return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 5) return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5]+""});
		
		long poolID = 0;
		boolean parameterExist = true;
		String name=null;
		int assign=-1, writePolicy = -1;
		
		try
		{
			// The pool id is the first argument after the command word, given in hexadecimal.
			poolID = Long.parseLong(arrayParms[1],16);
		}
		catch (NumberFormatException nfe)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]+""});
		}
		
		for (int i=2; i<arrayParms.length; i++)
		{
			if (arrayParms[i].toLowerCase().startsWith("name="))
			{
				name = arrayParms[i].substring(5);
				if ((name.startsWith("\"")&&name.endsWith("\"")) || (name.startsWith("'")&&name.endsWith("'")))
					name = name.substring(1, name.length()-1);
				
				// GS devices allow at most 24 characters in a name, and all other devices allow
				// 32. Matching outer quotes are removed before the length is counted.
				if(name.length()>24 && raidcmd.m_device.isGS())
					return RaidToolLib.lengthTooLong(raidcmd, name);
				
				if (name.length()>32)
					return RaidToolLib.lengthTooLong(raidcmd, name);
				
				//check if there are already pools having the same name
				ArrayList<SAS> pools = RaidToolLibVirtual.getSortedPoolLV(raidcmd.m_device);
				for (int j=0; j<pools.size(); j++)
				{
					// The pool being renamed is skipped, so keeping its current name is allowed.
					// Pool ids are compared as strings, so they must match the argument text
					// exactly.
					if (!pools.get(j).getSASIdString().equals(arrayParms[1]))
					{
						String currentPoolName = pools.get(j).getName();
						if (name.equals(currentPoolName))
						return RaidToolLib.Fail(raidcmd, "command_pool_name_already_exists", new String[]{""});
					}
				}
				
				parameterExist = true;
			}
			else if (arrayParms[i].toLowerCase().startsWith("assign="))
			{
				String parm = arrayParms[i].substring("assign=".length());
				// On 347 firmware, slot B is coded as 3 instead of 1, and this value is compared
				// with the drives' current assignment further down.
				if (parm.equalsIgnoreCase(ArgString.slotA())) assign = 0;
				else if (parm.equalsIgnoreCase(ArgString.slotB())) assign = raidcmd.m_device.support347FW? 3 : 1;
				else if (parm.equalsIgnoreCase(ArgString.auto())) assign = 2;
				else 
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{parm+""});
				
				//check the redundancy, controller cannot be assign w/o redundancy
				int redundantCfg = raidcmd.m_device.getPage51().getRControllerConfig();
				// A low three-bit value of 0 or 7 means the device is not set up with redundant
				// controllers. In that case every assign option is rejected, and the earlier
				// checks only choose which message is shown.
				if ((redundantCfg&0x7) ==0 || (redundantCfg&0x7)==7)
				{
					if(!raidcmd.m_device.support347FW && assign == 1)
						return RaidToolLib.notSupportFW(raidcmd, "command_not_to_use_option_of_assign", null);
					if(raidcmd.m_device.support347FW && assign == 3)
						return RaidToolLib.invalidConfig(raidcmd, "command_options_assign_only_support_redundant_models", null);
					if (raidcmd.m_device.support347FW && assign == 2)
						return RaidToolLib.invalidConfig(raidcmd, "command_options_assign_only_support_redundant_models", null);
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{parm+""});
				}
				
			}
			else if (arrayParms[i].toLowerCase().startsWith("write="))
			{
				String parm = arrayParms[i].substring("write=".length());
				if (parm.equalsIgnoreCase("default")) writePolicy=0;
				else if (parm.equalsIgnoreCase("write-back")) writePolicy=3;
				else if (parm.equalsIgnoreCase("write-through")) writePolicy=2;
				else
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{parm+""});
			}
			else
				return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[]{arrayParms[i]+""});
		}
		
		if (parameterExist==false)
			return RaidToolLib.noRequiredParamter(raidcmd);
		
		try
		{
			Device dev = (Device)raidcmd.m_device;
			try	{dev.initAllSASs();} catch (Exception exe) {}
			
			dev.dataManager.getEIObjects(33);
			
			SAS pool = dev.getPoolObject(poolID);
			if (pool==null)
				return RaidToolLib.notExist(raidcmd, "command_create_lv_not_found", new String[]{arrayParms[1]+""});
			
			if (name != null)
			{
				pool.setName(name);
				if(raidcmd.getCLIMode().isInit())
					pool.initAttribute();
			}
		
			if (assign != -1)
			{
				// This command cannot move drives to another controller. It only succeeds when
				// every drive in the pool already matches the requested assignment.
				for (LogicalDrive ld : (ArrayList<LogicalDrive>)pool.getBelongLds())
					if ((ld.getAssignController()==0) && assign != 0 ||
						(ld.getAssignController()==1) && assign != 3 ||
						(ld.getAssignController()==2) && assign != 2)
					{
						return RaidToolLib.notSupportFW(raidcmd, "command_lv_reassignment_not_support_in_this_interface_use_terminal", null);
					}

			}
			
			if(writePolicy != -1) {
				ArrayList<LogicalDrive> allList = pool.getBelongLds();
				for(LogicalDrive ld:allList) {
					try {
						// The write policy is only written to drives whose policy differs. The
						// first failure stops the loop, so drives handled earlier keep the new
						// policy.
						if(writePolicy != ld.getWritePolicy()) {
							ld.setWritePolicy(writePolicy);
							if(raidcmd.getCLIMode().isInit())
								ld.refreshData();
						}
					}
					catch(Exception ex) {
						return RaidToolLib.Fail(raidcmd, "command_set_ld_write_policy_failed", null);
					}
				}
			}
			
		}
		catch (Exception exe)
		{
			return RaidToolLib.Fail(raidcmd);
		}
			
		return RaidToolLib.Successful(raidcmd);
	}
	

	/**
	 * Turns a device flash mode on or off. Expects at least 3 arguments and at most 4:
	 * arrayParms[2] is a comma list of device indexes that count JBODs, and the optional
	 * arrayParms[3] is "mode=on" or "mode=off" (the default is on).
	 */
	private int setDeviceFlash(RaidCmd raidcmd, String[] arrayParms)
	{
		try
		{
			Device dev;
			
			if(arrayParms.length <3)
			{
				return RaidToolLib.noRequiredParamter(raidcmd);
			}
			else if(arrayParms.length > 4)
			{
				// With more than 4 arguments, only the first extra one, arrayParms[4], is reported
				// back.
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[4]});
			}
			
			dev = raidcmd.m_device;
			String [] ids = arrayParms[2].split(",");
			
			try
			{
				dev.setJBODAndEnclosure();
			}
			catch(Exception e){} 
			
			// Every index is parsed and range-checked before any device is touched, so one bad
			// entry such as "0,x" changes nothing.
			int [] idxs = new int[ids.length];
			for(int j=0; j <ids.length; j++)
			{
				try
				{
					idxs[j] = Integer.parseInt(ids[j]);
					// Only the upper bound is checked here; a negative index passes this test and
					// reaches getDeviceByIdxIncludeJBOD.
					if( idxs[j] >= RaidToolLib.getDeviceCountIncludeJBOD())
					{
						return RaidToolLib.notExist(raidcmd, "command_no_such_session_for_device", new String[] { ids[j]});
					}
				}
				catch(java.lang.NumberFormatException nfe)
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { ids[j]});
				}
			}
			boolean setON=true;
			int enclosure=0;
			String tmpStr;
			if(arrayParms.length==4)
			{
				if(arrayParms[3].equalsIgnoreCase("mode=on"))
				{
					setON=true;
				}
				else if(arrayParms[3].equalsIgnoreCase("mode=off"))
				{
					setON=false;
				}
				else
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[3]});	
				}
			}
			
			// Devices are written one by one; a failure on a later index returns at once and
			// leaves the earlier devices already changed.
			for(int i=0; i<idxs.length; i++)
			{
				DeviceSession session =  RaidToolLib.getDeviceByIdxIncludeJBOD(idxs[i]);
				Device tmpDev = session.getDevice();
				int jbodIdx = session.getJBODIndex();
				
				try
				{
					// Refreshes the enclosure and JBOD data so the enclosure number read below is
					// current; a failure is ignored, and a missing or stale entry then shows up as
					// the not-supported result.
					tmpDev.setJBODAndEnclosure();
				}
				catch(Exception e) {}

				// A JBOD index of -1 marks the controller itself, whose enclosure number sits at
				// element 5 of its own enclosure vector. A JBOD reads element 5 of its entry in
				// the JBOD list instead.
				if(jbodIdx == -1)
				{
					try
					{
						tmpStr = (String)tmpDev.enclosure.get(5);
						enclosure = Integer.parseInt(tmpStr);
						// Bit 0x40 is the mask. On writes 0 and off writes 0x40, so the bit is
						// clear while the mode is on.
						tmpDev.setDeviceConfigurationModeValue(1,enclosure, 1, 0x40, setON ? 0 : 0x40);															
					}
					catch(Exception e)
					{
						return RaidToolLib.InvalidTarget(raidcmd, "command_command_is_not_support_for_device_with_name", new String[] { String.valueOf(idxs[i])});
					}
				}
				else
				{
					Vector enclosure_info = (Vector)tmpDev.dataManager.getEIObjects(DataManager.JBOD).get(jbodIdx); 
					try
					{
						tmpStr = (String)enclosure_info.get(5);
						enclosure = Integer.parseInt(tmpStr);
						tmpDev.setDeviceConfigurationModeValue(1,enclosure, 1, 0x40, setON ? 0 : 0x40);															
					}
					catch(Exception e)
					{
						return RaidToolLib.InvalidTarget(raidcmd, "command_command_is_not_support_for_device_with_name", new String[] { String.valueOf(idxs[i])});
					}
				}
				tmpDev = null;
			}
		}
		catch(Exception e)
		{
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	
	/**
	 * Expands the pool whose hex UID is arrayParms[2]. The members are logical drives ("ld"),
	 * remote disks ("rd"), or devices ("dev") whose free disks are made into new logical drives or
	 * spares. arrayParms[4] is a comma list of indexes, and an optional sixth argument sets
	 * migrate-priority.
	 */
	private int setPoolExpand(RaidCmd raidcmd, String[] arrayParms)
	{
		if(arrayParms.length <5)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		else if(arrayParms.length > 6)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[6]});
		}
		
		long poolID = 0; 
		int memberType = -1;
		Integer migratePriority = null;
		ArrayList<Integer> idxs = new ArrayList<Integer>();
		
		try
		{
			// The pool ID is parsed as hexadecimal, so "1A" means 26.
			poolID = Long.parseLong(arrayParms[2], 16);
		}
		catch(java.lang.NumberFormatException nfe)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2]});
		}
		
		if(arrayParms[3].equalsIgnoreCase("ld") || arrayParms[3].equalsIgnoreCase("logical-drive"))
		{
			memberType = 0;
		}
		else if(arrayParms[3].equalsIgnoreCase("rd") || arrayParms[3].equalsIgnoreCase("remote-disk"))
		{
			memberType = 1;
		}
		else if(arrayParms[3].equalsIgnoreCase("dev"))
		{
			memberType = 2;
		}
		else 
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[3]});
		}
		
		try
		{
			String [] sss = arrayParms[4].split("[,]");
			for(String s : sss)
			{
				idxs.add(Integer.valueOf(s));
			}
		}
		catch(Exception e)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[4]});
		}
		
		// Only migrate-priority= is accepted after the index list. The names map to the values
		// low=0, normal=3, high=5.
		for(int i=5; i<arrayParms.length; i++)
		{
			if(arrayParms[i].toLowerCase().startsWith("migrate-priority=") == false)
			{
				return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[] { arrayParms[i]});
			}
			else
			{
				// value after "migrate-priority="
				String priority = arrayParms[i].substring(17);
				if(priority.equalsIgnoreCase("low"))
				{
					migratePriority = 0;
				}
				else if(priority.equalsIgnoreCase("normal"))
				{
					migratePriority = 3;
				}
				else if(priority.equalsIgnoreCase("high"))
				{
					migratePriority = 5;
				}
				else
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]});
				}
			}
		}
		
		try
		{
			Device dev = raidcmd.m_device;
			try
			{
				// Reloads pools, logical drives, LUNs and remote extents so the lookups below see
				// the current configuration. A failed reload is ignored.
				dev.initAllSASs();
				dev.initAllLogicalDrives();
				dev.initAllHostLuns();
				dev.initRemoteMediaExtents();
				dev.initAllMediaExtentId();
			}
			catch(Exception e) {}
			
			ArrayList<Object> members = new ArrayList<Object>();
			ArrayList<SAS> pools = dev.dataManager.getEIObjects(33);
			SAS pool = null;
			for(SAS p : pools)
			{
				if(p.getSASUid()==poolID)
				{
					pool = p;
					break;
				}
			}
			if(pool==null)
			{
				return RaidToolLib.notExist(raidcmd, "command_create_lv_not_found", new String[]{arrayParms[2]});
			}
			
			ArrayList<Device> tmpDevList = new ArrayList<Device>();
			// Expansion is refused unless every device already backing the pool is connected.
			// Those devices seed the list used for the license check.
			if(RaidToolLib.isAllDeviceUnderPoolConnected(pool) == false)
			{
				return RaidToolLib.invalidConfig(raidcmd, "command_connect_to_all_devices_contained_in_lv_before_expansion", null);
			}
			tmpDevList.addAll(RaidToolLib.getDeviceUnderPool(pool));
			
			switch(memberType)
			{
				case 0:
					ArrayList<LogicalDrive> lds = dev.dataManager.getEIObjects(12);
					LogicalDrive ld = null;
					for(int idx : idxs)
					{
						if(idx<0 || idx>=lds.size())
						{
							return RaidToolLib.notExist(raidcmd, "command_no_such_ld_with_index", new String[]{String.valueOf(idx)});
						}
						if((ld=lds.get(idx))==null)
						{
							return RaidToolLib.notExist(raidcmd, "command_no_such_ld_with_index", new String[]{String.valueOf(idx)});
						}
						else
						{
							members.add(ld);
						}
					}
					break;
					
				case 1:
					ArrayList<RemoteMediaExtent> rds = dev.dataManager.getEIObjects(41);
					RemoteMediaExtent rd = null;
					for(int idx : idxs)
					{
						if(idx<0 || idx>=rds.size())
						{
							return RaidToolLib.notExist(raidcmd, "command_remote_disk_not)exist", new String[]{String.valueOf(idx)});
						}
						if((rd=rds.get(idx))==null)
						{
							return RaidToolLib.notExist(raidcmd, "command_remote_disk_not)exist", new String[]{String.valueOf(idx)});
						}
						else
						{
							members.add(rd);
						}
						
						Device d = null;
						// The source device of each remote disk must be connected, and it joins
						// the set of devices whose license is checked.
						if((d=RaidToolLib.getDeviceByUID(rd.getDeviceUid()))==null)
						{
							return RaidToolLib.invalidConfig(raidcmd, "command_connect_to_the_source_device_of_remote_disk", new String[]{String.valueOf(idx)});
						}
						else
						{
							if(tmpDevList.contains(d) == false)
							{
								tmpDevList.add(d);
							}
						}
					}
					// A result of 32 means invalid, 33 expired, and 34 exceeded. Any other value
					// lets the expansion go on.
					int rv = IftLicense.canAddMediaExtent(tmpDevList);
					if (rv == 32)
					{
						return RaidToolLib.LicenseInvalid(raidcmd);
					}
					else if(rv == 33)
					{
						return RaidToolLib.LicenseExpired(raidcmd);
					}
					else if(rv == 34)
					{
						return RaidToolLib.LicenseExceeded(raidcmd);
					}
					break;
					
				case 2:
					// New logical drives use the RAID level of the pool's first logical drive. If
					// no such drive can be read, the command fails instead of falling back to the
					// initial 6.
					int raidLevel = 6;
					try
					{
						raidLevel = ((LogicalDrive)pool.getBelongLds().get(0)).getRaidLevel();
					}
					catch(Exception e)
					{
						return RaidToolLib.Fail(raidcmd, "command_fail_to_get_raid_level_of_lv_element", null);
					}
					ArrayList<ArrayList<ArrayList<Disk>>> classiDisksForPoolExp = new ArrayList<ArrayList<ArrayList<Disk>>>();
					for(int idx : idxs)
					{
						DeviceSession session = RaidToolLib.getDeviceByIdxIncludeJBOD(idx);
						if(session == null)
						{
							return RaidToolLib.notExist(raidcmd, "command_not_exist_device", new String[]{String.valueOf(idx)});
						}
						
						Device tmpDev = session.getDevice();
						int jbodIndex = session.getJBODIndex();
						
						try
						{
							tmpDev.setJBODAndEnclosure();
						}
						catch(Exception e) {}
						// The disks are grouped per device. An empty result means the device has
						// nothing usable, and the whole command stops before anything is created.
						ArrayList<ArrayList<Disk>> cDisks = RaidToolLibVirtual.getClassifiedDisksForPool(tmpDev, jbodIndex, 2, raidLevel, 1);
						if(cDisks.size()==0)
						{
							return RaidToolLib.InvalidTarget(raidcmd, "command_no_available_drives_on_device_with_name", new String[]{String.valueOf(idx)});
						}
						
						classiDisksForPoolExp.add(cDisks);
						if(tmpDevList.contains(tmpDev) == false)
						{
							tmpDevList.add(tmpDev);
						}
					}
					
					// The license is checked before any drive is created. From here on a failure
					// can leave earlier spares or logical drives already in place.
					rv = IftLicense.canAddMediaExtent(tmpDevList);
					if (rv == 32)
					{
						return RaidToolLib.LicenseInvalid(raidcmd);
					}
					else if(rv == 33)
					{
						return RaidToolLib.LicenseExpired(raidcmd);
					}
					else if(rv == 34)
					{
						return RaidToolLib.LicenseExceeded(raidcmd);
					}
					
					int size = -1;
					int on_line = 1;
					int stripe = 0;
					int writePolicy = 0;
					int primary = 0;
					
					
					for(ArrayList<ArrayList<Disk>> enc : classiDisksForPoolExp)
					{
						for(ArrayList<Disk> ddd : enc)
						{
							// A group of exactly one disk is added as a spare and does not become
							// a pool member. Larger groups become logical drives that are added as
							// members.
							if(ddd.size()==1)
							{
								try
								{
									Disk disk = ddd.get(0);
									disk.device.addSpareDisk(3, 1, disk);
									disk.device.refreshEIObjectData(disk);
								}
								catch(Exception e)
								{
									return RaidToolLib.Fail(raidcmd, "command_add_spare_failed", null);
								}
							}
							else
							{
								ld = null;
								try
								{
									// A size of -1, with the other zero or empty defaults, is
									// handed to createLD unchanged.
									if((ld=RaidToolLib.createLD(raidcmd, raidLevel, ddd, size, primary, writePolicy, on_line, stripe, "", 0))==null)
									{
										return RaidToolLib.Fail(raidcmd, "command_create_ld_failed", null);
									}
								}
								catch(Exception e)
								{
									return RaidToolLib.Fail(raidcmd, "command_create_ld_failed", null);
								}
								members.add(ld);
							}
						}
					}
					break;
					
				default:
					return RaidToolLib.Fail(raidcmd, "command_unknown_type_of_lv_member", null);
			}
			
			// Checks the size limit only when the device supports it and the pool has a positive
			// maximum. The sum covers logical drive sizes and remote disk capacities, so a pool of
			// 100 plus a member of 30 gives 130, which must not exceed the maximum.
			if (dev.supportDSMaxSize() && pool.getMaxSize() > 0)
			{
				long poolSizeAfterExpand = pool.getPoolSize();
					for (Object member : members)
					{
					if(member instanceof LogicalDrive)
					{
						LogicalDrive ld_ = (LogicalDrive) member;
						poolSizeAfterExpand += ld_.getSize();
					}
					else if(member instanceof RemoteMediaExtent)
					{
						RemoteMediaExtent rd_ = (RemoteMediaExtent) member;
						poolSizeAfterExpand += rd_.getCapacity();
					}
				}
				
				if (poolSizeAfterExpand > pool.getMaxSize())
				{
					return RaidToolLib.invalidConfig(raidcmd, "command_vv_size_after_expanding_exceeds_the_size_limit", null);
				}
			}
			
			// The priority is set before expandPool runs, so it stays applied even if the
			// expansion itself fails.
			if(migratePriority != null)
			{
				try
				{
					pool.setMigrationPriority(migratePriority);
				}
				catch(Exception e)
				{
					return RaidToolLib.EIException(raidcmd, "command_set_migration_priority_fail", null);
				}
			}
			
			return expandPool(raidcmd, pool, members);
		}
		catch(Exception e)
		{
			return RaidToolLib.Fail(raidcmd);
		}
	}

    /**
     * Adds LDs to a pool. When tiers are given, the count must equal the number of LDs. showAllMsg
     * forces a full reload of device objects before the LDs are checked.
     */
    private int setPoolAdd(RaidCmd raidcmd, String[] arrayParms, boolean showAllMsg)
    {
        // params: [2] pool id (hex), [3] comma-separated LD indexes or ids, [4] optional tier=level,...

    	if (arrayParms.length < 4) return RaidToolLib.noRequiredParamter(raidcmd); 
    	if (arrayParms.length > 5) return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[5] + ""});

		Device dev = raidcmd.m_device;
		// Failures here are ignored so that a partial refresh still lets the pool lookup below
		// run.
		try {dev.initAllSASs();} catch (Exception ex) {}

    	String[] keyArrayParms = null;
    	SAS pool = null;
    	
    	// Runs after the length check, so index 3 always exists and keyArrayParms is never null
    	// afterwards.
    	for(int i=2; i<arrayParms.length; i++)
    	{
    		switch (i)
    		{
    		case 2 :		
    			long lvId = 0;
				try { lvId = Long.parseLong(arrayParms[i],16);} 
				catch (NumberFormatException nfe)
				{
	        		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[i] + ""});				
				}
				// Index 2 is handled before index 3 in this loop, so pool is known before the tier
				// loop dereferences it.
				pool = dev.getPoolObject(lvId);
				if (pool == null) 
		        	return RaidToolLib.notExist(raidcmd, "command_show_lv_not_found", new String[] {arrayParms[i] + ""});	
				break;
    		case 3 :
        		keyArrayParms = arrayParms[i].split("[,]");
        		break;  
    		}
    	}    	
    	
    	
    	// optional tier levels, one per LD
		ArrayList<Integer> tierLevels = new ArrayList<Integer> ();
    	for (int i = 4; i < arrayParms.length; i++)
    	{
    		String param = null;
    		if (arrayParms[i].toLowerCase().startsWith("tier="))
    		{
    			// A tier argument is only accepted if the pool already has tier groups.
    			if ( pool.getTierGroupCount() == 0)
    			{
    				return RaidToolLib.invalidConfig(raidcmd, "command_lv_with_name_has_no_tiered_config", new String[] {pool.getName() + ""}); 
    			}
    			param = arrayParms[i].substring(5);
        		try
        		{
        			String[] levels = param.split("[,]");
        			for (String level : levels)
        			{
        				// Any non-integer level, including an empty one from "tier=1,,2", is
        				// caught below and reported as an invalid param.
        				int intLevel = Integer.parseInt(level);
        				if (!QuickFunc.isTierValid(dev, intLevel)) 
        				{
        					return RaidToolLib.LicenseInvalid(raidcmd, "command_license_only_allows_max_tiers_per_lv", new String[] {"" + (dev.getValidTierLevel().length), level + ""});
        				} 
        				tierLevels.add(intLevel);
        			}	        				
        		} 
	        	catch (Exception nfe)
	        	{
	        		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[i] + ""});				
	        	}
        		// The LD list is split on commas before duplicates are removed, so "1,1" needs two
        		// tier levels even though only one LD is added.
        		if (tierLevels.size() != keyArrayParms.length) //count of tier MUST same as LDs.
        			return RaidToolLib.invalidConfig(raidcmd, "command_tier_levels_must_specify_each_lds", null);
    		}
    		else
    		{
    			return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param" , new String[] {arrayParms[i] + ""});				
    		}        		
    	}
    	
    	
    	try
    	{
			// Refreshes the pool's extents and tiering before the LDs are checked; a failure here
			// is only logged.
			pool.device.refreshMediaExtents(pool.getSASUid());
        	pool.updateAllTieringAttribute(null); 
    	}
    	catch (Exception exx)
    	{
    		Tool.printDebugMsg("pool " + pool.getSASIdString() + ", refreshStatistics ", exx);
    	}
    	
    	
    	if (showAllMsg) 
    	{
    		try
    		{
    			dev.initAllSASs();
    			dev.initAllLogicalDrives();
    			dev.initAllHostLuns();
    			dev.initRemoteMediaExtents();
    			dev.initAllMediaExtentId();
			} 
    		catch (Exception e) {}
    	}

    	
    	
    	//
    	// verify disk
    	//
    	
    	ArrayList<LogicalDrive> addLDs = new ArrayList<LogicalDrive>();
		ArrayList<LogicalDrive> lds = dev.dataManager.getEIObjects(12);
        String configMode = "index";
        int radix = 10;		
		
        // decimal values within range are indexes, otherwise hex LD ids
        try 
        { 
        	// The first entry decides the mode for the whole list. For example, "3" with 5 LDs
        	// means index 3, but "1a", or "7" with 5 LDs, switches every entry to hex ids. An
        	// index equal to lds.size() still counts as decimal; the loop below then falls back to
        	// an id lookup for it.
        	int idx = Integer.parseInt(keyArrayParms[0], radix);  
        	if (idx > lds.size()) throw new NumberFormatException();
        }
        catch (NumberFormatException n)	  
        {
        	radix = 16;		        	
    		try 
    		{
    			Integer.parseInt(keyArrayParms[0], radix);
    			configMode = "id";
			} 
    		catch (NumberFormatException nx)	  
			{
    			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[3]});
			}	
        }    	
    	
    	// Later entries are not checked up front, so a malformed one throws NumberFormatException
    	// out of this method.
    	for(String idx : keyArrayParms)
    	{
    		LogicalDrive ld = null;
			int ldid = Integer.parseInt(idx, radix);
    	
			// In index mode an out-of-range value is treated as an LD id instead.
			if (configMode.equals("index")
					&& ldid < lds.size())
			{
				ld = lds.get(ldid);
			}
			else
			{
				ld = raidcmd.m_device.getLogicalDriveObject(ldid);
			}
			if (ld == null)
			{
				return RaidToolLib.notExist(raidcmd, "command_show_ld_not_found", new String[] {idx});				
			}
			else if (addLDs.contains(ld))
			{
				continue;
			}
			
			try {dev.updateLogicalDriveData(ld);} catch (Exception ex) {}

			if (!RaidToolLib.getLDStatusString(dev, ld).equalsIgnoreCase("good")) 
			{
				return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_ld_status", new String[] {ld.getIdString(), RaidToolLib.getLDStatusString(dev, ld)});
			} 
	    	
			if(ld.isMapped())
			{
				return RaidToolLib.invalidStatus(raidcmd, "command_ld_has_mapped_to_host_with_name", new String[] {idx + ""});
			} 
			
			if(ld.isPartitionSAS())
			{
				return RaidToolLib.invalidStatus(raidcmd, "command_ld_is_in_used_with_name", new String[] {idx + ""});
			} 
			
			// Remote assignment is removed at this point, before the later checks; an early return
			// afterwards leaves it removed.
			if (ld.isAssignedRemote())
			{
				RaidToolLibVirtual.unassignLd(ld);
			}
			
			addLDs.add(ld);			
		}

    	// This is only reached when at least one entry was given, because any missing LD returns
    	// notExist earlier.
    	if (addLDs.size() == 0)
    		return RaidToolLib.notExist(raidcmd, "please_specify_available_ld", null);	


    	//validate parameters
		int assign = -1; // no assignment
		int writePolicy = -1;
    	ArrayList<LogicalDrive> belongLDs = pool.getBelongLds();
		// The pool's first existing member sets the controller assignment and write policy that
		// new LDs must follow; -1 means the pool has no members yet, so any value is accepted.
		if (belongLDs.size() > 0) 
		{
			LogicalDrive ld = belongLDs.get(0);
			assign = ld.getAssignController();
			writePolicy = ld.getWritePolicy();
		}
		
	
		
		for (LogicalDrive ld : addLDs)
		{
			// assignment check
			if (assign != -1 && 
					assign != ld.getAssignController())
			{
				return RaidToolLib.Fail(raidcmd, "command_ld_assignment_of_all_members_should_be_the_same_with_lv", null);
			}
			
			if (writePolicy != -1 && 
					writePolicy != ld.getWritePolicy())
			{
				try
				{ 
					// A different write policy is changed to match the pool, whereas a different
					// assignment is refused.
					ld.setWritePolicy(writePolicy); 
				} 
				catch (Exception ex) 
				{
					return RaidToolLib.Fail(raidcmd, "command_set_ld_write_policy_failed", null);
				}
			}
			
        	// Free partitions are merged first; null means the merge failed. LDs handled earlier
        	// in this loop keep their changes.
        	ArrayList parts = RaidToolLib.mergeUnusedLDPartition(raidcmd, ld, true);
        	if (parts == null)
        	{
				return RaidToolLib.Fail(raidcmd, "command_merge_ld_partition_failed", null);
        	}
			
			try
			{
				dev.updateLogicalDriveData(ld);
			} 
			catch (EIException e) {} 
			catch (AgentException e) {}
		}

    	
    	try 
    	{
			JobProgress prog = new JobProgress(LogicalVolumeJobs.Keys.LV_EXPAND_WITH_NEW_LD.key(),1);
			LogicalVolumeJobs lvJobs = new LogicalVolumeJobs(new LogicalVolumeParam(LogicalVolumeJobs.Keys.LV_EXPAND_WITH_NEW_LD.code()));
			// The pool is expanded with the prepared LDs, passing the tier levels in the same
			// order as addLDs.
			lvJobs.createLVWithCreatedLDs(pool, addLDs, tierLevels, prog); 
			// The device cache is refreshed only in init CLI mode.
			if (raidcmd.getCLIMode().isInit())
			{
		   		// refresh media extents
				pool.device.refreshMediaExtents(pool.getSASUid());													
				
	        	// update Segment Tier Attribute
				pool.updateAllTieringAttribute(null);
				dev.initAllSASAndBASAndBAT();
			}			
			
		} 
    	catch (JobException jobEx) 
		{
			return RaidToolLib.Fail(raidcmd, jobEx);
		} 
    	catch (Exception jobEx) 
		{
			return RaidToolLib.Fail(raidcmd);
		}    	
		

		return RaidToolLib.Successful(raidcmd);
    }
    
    /**
     * Expands a pool's virtual volume. The size is in MB and defaults to the largest expandable
     * size.
     */
    private int setPoolLVExpand(RaidCmd raidcmd, String[] arrayParms)
    {
    	// params: [2] pool id (hex), [3] optional size=N[m|mb|g|gb]
    	
    	if (arrayParms.length < 3) return RaidToolLib.noRequiredParamter(raidcmd); 
    	if (arrayParms.length > 4) return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[4] + ""});

    	long poolID = 0;
    	long size = -1;
    	
		boolean isInputSize = false;
		try { poolID = Long.parseLong(arrayParms[2],16);} 
		catch (NumberFormatException nfe)
		{
    		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[2] + ""});				
		}	
    	for (int i = 3; i < arrayParms.length; i++)
    	{
			// Only the lowercase "size=" prefix is matched, so any other fourth argument is
			// silently ignored.
			if (arrayParms[i].startsWith("size="))
			{
				isInputSize = true;
				try
        		{
        			String strSize = arrayParms[i].toLowerCase();
        			// Suffixes are checked longest first so that "mb" is not cut as "m". For
        			// example, "size=2gb" gives 2 * 1024 = 2048 MB, and a bare number is taken as
        			// MB.
        			if (strSize.endsWith("mb"))
        				size = Long.parseLong(arrayParms[i].substring(5, arrayParms[i].length() - 2));
        			else if (strSize.endsWith("m"))
        				size = Long.parseLong(arrayParms[i].substring(5, arrayParms[i].length() - 1));
        			else if (strSize.endsWith("gb"))
        				size = Long.parseLong(arrayParms[i].substring(5, arrayParms[i].length() - 2)) * 1024L;
        			else if (strSize.endsWith("g"))
        				size = Long.parseLong(arrayParms[i].substring(5, arrayParms[i].length() - 1)) * 1024L;
        			else
        				size = Long.parseLong(arrayParms[i].substring(5));
        		} 
	        	catch (Exception nfe)
	        	{
	        		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[i] + ""});				
	        	}
			}
    	}
    	
    	
    	try
    	{
    		Device dev = raidcmd.m_device;
    		try 
        	{
    			dev.initAllSASs();
    			dev.initAllLogicalDrives();
    			dev.initAllHostLuns();
    			dev.initRemoteMediaExtents();
    			dev.initAllMediaExtentId();
			} 
    		catch (Exception e) {}
			
			//find pool
			ArrayList<SAS> pools = new ArrayList<SAS> ();
	    	pools = dev.dataManager.getEIObjects(33);
	    	SAS pool = null;
			for (SAS p : pools)
			{
				// The pool id is matched by SAS uid against all pools after a reload, not through
				// getPoolObject.
				if (p.getSASUid() == poolID) 
				{
					pool = p;
					break;
				}
			}					

			if (pool == null) 
				return RaidToolLib.notExist(raidcmd, "command_create_lv_not_found", new String[] {arrayParms[2] + ""});	
			
			
			
			//find selected devices
			
			boolean canFindDev = true;
			ArrayList<Device> tmpDevList = new ArrayList<Device>();
			//check that all devices under the pool are connected
			if (RaidToolLib.isAllDeviceUnderPoolConnected(pool))
			{
				tmpDevList.addAll(RaidToolLib.getDeviceUnderPool(pool));
			}
			else
			{
				canFindDev = false;
			}
			
			if (canFindDev)
			{
				int rv = IftLicense.canAddMediaExtent(tmpDevList);
				// 32, 33 and 34 are the license results for invalid, expired and exceeded; any
				// other value allows the expansion.
				if (rv==32) return RaidToolLib.LicenseInvalid(raidcmd);
				else if (rv==33) return RaidToolLib.LicenseExpired(raidcmd);
				else if (rv==34) return RaidToolLib.LicenseExceeded(raidcmd);
			}
			else
			{
				return RaidToolLib.invalidConfig(raidcmd, "command_connect_to_all_devices_contained_in_lv_before_expansion", null);
			}
			
			//validate parameters
			if (!isInputSize)
			{
				size = RaidToolLib.getVirtualLVExpandableSize(pool);
				// With no size given, 1024 MB is the lower limit and the default is the whole
				// expandable size.
				if (size < 1024L)
					return RaidToolLib.invalidConfig(raidcmd, "command_expandable_size_in_mb_expand_size_must_larger_than_in_mb", new String[] {size + "", "1024"});
			}
			
			if (size < 1024L)
				return RaidToolLib.invalidConfig(raidcmd, "command_expand_size_must_larger_than_in_mb", new String[] {"1024"});
			// The expandable size is computed again here, so a stated size is checked against the
			// current value.
			if (size > RaidToolLib.getVirtualLVExpandableSize(pool))
				return RaidToolLib.invalidConfig(raidcmd, "command_max_expandable_size_is_in_mb", new String[] {RaidToolLib.getVirtualLVExpandableSize(pool) + ""});

			return expandVLV(raidcmd, pool, size);
    	}
        catch (Exception err)
        {
        	return RaidToolLib.Fail(raidcmd);
        }		    	
    }
    
    /**
     * Expands the pool by the same size on each member LD, then adds each one's last usable
     * partition as a media extent.
     */
    private int expandVLV(RaidCmd raidcmd, SAS sas, long size)
    {    	
    	try
    	{
    		if (sas == null || size <=0) return RaidToolLib.Fail(raidcmd);
    		
    		Device device = sas.device;
    		ArrayList<Disk> disks = device.dataManager.getEIObjects(11);
			ArrayList<LogicalDrive> lds = sas.getBelongLds();
			// refuse when a member disk of any LD has status 17 or 19
			for (LogicalDrive ld : lds)
			{
		    	for (Disk disk : disks)
				{
					if (disk.getLogicalDriveID() == ld.getLogicalDriveID()
							&& ( 
									disk.getDriveStatus() == 17
									|| disk.getDriveStatus() == 19)
									)
	    			{
						return RaidToolLib.invalidStatus(raidcmd, "command_cannot_expand_member_ld", null);
	    			}
				}
			}
			
			// partIdxs holds one entry per LD, in the same order as lds, and the loop below relies
			// on that pairing.
			ArrayList<Integer> partIdxs = new ArrayList<Integer>();
	    	for (LogicalDrive ld : lds)
			{
	    		try
	    		{
	    			try { device.updatePartitionData(ld, ld.getId()); } catch (Exception ex) {}
					ArrayList parts = RaidToolLib.mergeUnusedLDPartition(raidcmd, ld, true);
					if (parts == null)
					{
	    				return RaidToolLib.Fail(raidcmd, "command_merge_partition_of_ld_failed", new String[] {Integer.toHexString(ld.getLogicalDriveID()) + ""});
					}

					try { device.updateLogicalDriveData(ld); } catch (Exception ex) {}
					
					
					// When the last partition is larger than size, it is split so that a partition
					// of the requested size becomes second-to-last; otherwise the whole last
					// partition is used.
					if (size < device.getSizeByLdLvId(ld.getLogicalDriveID(), ld.getPartitionCount()-1) )
					{
						try
						{
							device.setPartition(ld.getLogicalDriveID(), RaidToolLib.spilitPart(parts, ld.getPartitionCount() - 1, size));
							// Partition 0 is set to an empty string after the split.
							device.setPartition(ld.getLogicalDriveID(), 0, "");
							
						} 
						catch (Exception eiex) 
						{
							return RaidToolLib.Fail(raidcmd, "command_merge_ld_partition_failed", null);
						}
						
						try { device.updateLogicalDriveData(ld); } catch (Exception ex) {}						
						partIdxs.add(ld.getPartitionCount()-2);
					}
					else
					{
						partIdxs.add(ld.getPartitionCount()-1);
					}					
					
	    		}
	    		catch (Exception err)
	    		{
	    			return RaidToolLib.Fail(raidcmd);
	    		}
			}


	    	try
			{	    				
				int j = lds.size();
				for (int i=0; i<j; i++) 
				{
					LogicalDrive ld = lds.get(i);
					int partIdx = partIdxs.get(i); 
					
					// The LD is assigned to remote before it is added to the pool; a null extent
					// aborts, leaving earlier LDs already added.
					RaidToolLibVirtual.assignLdToRemote(raidcmd, device, ld.device, ld, partIdx);

					if (RaidToolLibVirtual.expandPoolByLdOrRemoteMediaExtent(sas, ld, partIdx, null) == null)
					{
						return RaidToolLib.Fail(raidcmd);
					}
				}
			} 
	    	catch (Exception e) 
	    	{
	    		return RaidToolLib.Fail(raidcmd);
			}
			
			
			
			
			LogicalVolumeJobs lvJobs = new LogicalVolumeJobs();
			// Tier settings for the new media extents are applied after all LDs have been added.
			lvJobs.setTierForMEAfterExpandLV(sas, null);
			
			if (raidcmd.getCLIMode().isInit())
	    	{
				sas.refreshData();	    			    		
		    }
			
			return RaidToolLib.Successful(raidcmd);			
			
    	}
        catch (Exception err)
        {
        	return RaidToolLib.Fail(raidcmd);
        }		
    	
    }
    
    
    /**
     * Adds LDs or remote media extents to a pool; an empty list fails. Any other object type is
     * skipped.
     */
    private int expandPool(RaidCmd raidcmd, SAS pool, ArrayList<Object> members)
    {
    	
    	try
    	{
    		if (members.size() == 0)
    			return RaidToolLib.Fail(raidcmd);

    		for (Object member : members)
			{				
				if (member instanceof LogicalDrive)
				{
    		        LogicalDrive ld = (LogicalDrive)member;
					//check ld
					if (!RaidToolLib.getLDStatusString(ld.device, ld).equalsIgnoreCase("good")) 
					{
						return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_ld_status", new String[] {ld.getIdString() + "", RaidToolLib.getLDStatusString(ld.device, ld) + ""});
					} 
					// A local LD must be good, have exactly one partition, be unmapped, not
					// assigned, and not already used by a SAS or BAS.
					if (ld.getPartitionCount() != 1)
					{
						return RaidToolLib.invalidStatus(raidcmd, "command_ld_with_name_has_more_than_one_partition", new String[] {ld.getIdString() + ""});
					}			    	
					if(ld.isMapped())
					{
						return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_ld_mapped_to_host", new String[] {ld.getIdString() + ""});
					}
					if(ld.isAssignedRemote())
					{
						return RaidToolLib.invalidStatus(raidcmd, "command_ld_with_name_has_assigned_to_remote", new String[] {ld.getIdString() + ""});
					}	
					if(ld.isPartitionSAS() || ld.isPartitionBAS())
					{
						return RaidToolLib.invalidStatus(raidcmd, "command_invalid_status_ld_already_in_use", new String[] {ld.getIdString() + ""});
					}
					
    	    	

        			// the member is replaced by what the assignment returns
        			member = RaidToolLibVirtual.assignLdToRemote(raidcmd, pool.device, ld.device, ld, 0);
        		}
        		
    			SAS sasME = null;
        		if (member instanceof LogicalDrive)       			
        		{
        			LogicalDrive ld = (LogicalDrive)member;
        			sasME = RaidToolLibVirtual.expandPoolByLdOrRemoteMediaExtent(pool, ld, 0, null);
        			if (sasME == null)
        			{
        				return RaidToolLib.Fail(raidcmd);
        			}       		
            			
        		}
        		else if (member instanceof RemoteMediaExtent)
        		{
        			RemoteMediaExtent rd = (RemoteMediaExtent)member;
        			// A remote extent that is already a BAT or is in an SMS job is refused.
        			if (rd.isBAT())
        			{
        				return RaidToolLib.invalidStatus(raidcmd, "command_remote_disk_is_already_a_partition", null);
        			}
        			if (rd.isSMS())
        			{
        				return RaidToolLib.invalidStatus(raidcmd, "command_remote_disk_is_in_a_replication_job", null);
        			}
        			sasME = RaidToolLibVirtual.expandPoolByLdOrRemoteMediaExtent(pool, null, 0, rd);
        			if (sasME == null)
	    			{
	    				return RaidToolLib.Fail(raidcmd);
	    			}
        		}        		

					
			}
			
			return RaidToolLib.Successful(raidcmd);			
			
    	}
        catch (Exception err)
        {
        	return RaidToolLib.Fail(raidcmd);
        }		
    	
    }
    



   /**
    * Shrinks a pool by deleting elements, chosen either by device index ("dev") or by element id
    * ("element"). Expected arguments: [2] pool id in hex, [3] dev|element, [4] a comma list of
    * ids, then up to two options from migrate-priority=low|normal|high and -y.
    */
   private int setPoolShrink(RaidCmd raidcmd, String[] arrayParms)
   {
      if (arrayParms.length < 5)  
         return RaidToolLib.noRequiredParamter(raidcmd);
      // Seven arguments is the most allowed: five fixed ones plus two options. With eight or more,
      // index 7 is the first extra one and is the value quoted back.
      if (arrayParms.length > 7) 
         return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[7] + "" });
      Device device = raidcmd.m_device;
      SAS pool = null;
      Integer type = null;
      Integer migratePriority = null;
      boolean isPrompt = true;
      try
      {
         // Load failures are ignored on purpose; if the data is missing, getPoolObject below
         // returns null and the command reports "not found".
         device.initAllSASAndBASAndBAT();
      }
      catch (Exception e1)
      {
      }
      try
      {
         long poolID = Long.parseLong(arrayParms[2], 16);
         pool = device.getPoolObject(poolID);	
         if (pool == null)
            return RaidToolLib.notExist(raidcmd, "command_create_lv_not_found", new String[] { arrayParms[2] + "" });
      }
      catch (NumberFormatException nfe)
      {
         return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2] + "" });
      }
      if (arrayParms[3].equalsIgnoreCase("dev"))
         type = 0;
      else if (arrayParms[3].equalsIgnoreCase("element"))
         type = 1;
      else
         return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[3] + "" });
      ArrayList<Long> ids = new ArrayList<Long>();
      try
      {
         // Device indexes are parsed as decimal and element ids as hex, so "10" means device 10
         // but element 0x10.
         String[] ii = arrayParms[4].split("[,]");
         if (type == 0)
         {
            for (String idx : ii)
               ids.add(Long.parseLong(idx));
         }
         else if (type == 1)
         {
            for (String idx : ii)
               ids.add(Long.parseLong(idx, 16));
         }
         // Duplicate ids are rejected; otherwise the same element would be queued twice and its
         // second delMe would act on an extent that is already gone. The pairwise check is
         // quadratic, which is fine for short hand-typed lists.
         for (int i = 0; i < ids.size(); i ++)
         {
            for (int j = i + 1; j < ids.size(); j ++)
            {
               if (ids.get(i).equals(ids.get(j)))
                  return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[4] + "" });
            }
         }
      }
      catch (Exception e)
      {
         return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[4] + "" });
      }
      for (int i = 5; i < arrayParms.length; i ++ )
      {
         if (arrayParms[i].toLowerCase().startsWith("migrate-priority="))
         {
            // 17 is the length of "migrate-priority=", so this keeps only the value. The levels
            // map to 0, 3 and 5.
            String priority = arrayParms[i].substring(17);
            if (priority.equalsIgnoreCase("low"))
               migratePriority = 0;
            else if (priority.equalsIgnoreCase("normal"))
               migratePriority = 3;
            else if (priority.equalsIgnoreCase("high"))
               migratePriority = 5;
            else
               return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[i] + "" });
         }
         else if (arrayParms[i].equalsIgnoreCase("-y"))
            isPrompt = false;
         else
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[i] + "" });
      }
      try
      {
         device.initAllExtendedHostInfo();
         device.initAllHostLuns();
      }
      catch (Exception e1)
      {
      }
      ArrayList<SASMediaExtent> sasMEToRemove = new ArrayList<SASMediaExtent>();
      ArrayList<LogicalDrive> ldToRemove = new ArrayList<LogicalDrive>();
      try
      {
         // Keyed by logical drive id, so drives on different devices that share an id overwrite
         // each other here.
         HashMap<Integer, LogicalDrive> ldMap = new HashMap<Integer, LogicalDrive>();
         if (type == 0)
         {
            for (Long idx : ids)
            {
               DeviceSession session = RaidToolLib.getDeviceByIdxIncludeJBOD((int)idx.longValue());
               Device tmpDev = session.getDevice();
               int jbodIndex = session.getJBODIndex();
               if (tmpDev == null)
                  return RaidToolLib.invalidParamter(raidcmd, "command_device_index", new String[] { idx + "" });
               // The pool's own device cannot be named as one to remove.
               if (device == tmpDev)
                  return RaidToolLib.invalidConfig(raidcmd, "command_cannot_remove_master_device", null);
               try
               {
                  tmpDev.initAllLogicalDrives();
               }
               catch (Exception e1)
               {
               }
               for (LogicalDrive ld : RaidToolLibVirtual.getLDBySession(tmpDev, jbodIndex))
                  ldMap.put(ld.getLogicalDriveID(), ld);
            }
            // In dev mode, every element of the pool that lives on a logical drive of a named
            // device is removed. Devices that hold no element of the pool contribute nothing.
            ArrayList<SASMediaExtent> elements = pool.getBelongMediaExtent();
            for (SASMediaExtent sasme : elements)
            {
               LogicalDrive ld = null;
               if ((ld = ldMap.get(sasme.getLdLvId())) != null)
               {
                  sasMEToRemove.add(sasme);
                  ldToRemove.add(ld);
               }
            }
         }
         else if (type == 1)
         {
            // Called only for its effect of loading the pool's element list. Note that in element
            // mode the ids are not checked against this pool: getSASMeObject searches the whole
            // device.
            pool.getBelongMediaExtent();
            for (long meID : ids)
            {
               SASMediaExtent sasme = null;
               if ((sasme = device.getSASMeObject(meID)) != null)
               {
                  LogicalDrive ld = null;
                  if ((ld = RaidToolLibVirtual.getLD(sasme.getLdLvId())) != null)
                  {
                     sasMEToRemove.add(sasme);
                     ldToRemove.add(ld);
                  }
                  else
                     return RaidToolLib.invalidConfig(raidcmd, "command_device_of_ld_is_not_connected", new String[] { Long.toHexString(sasme.getLdLvId()).toUpperCase() + "" });
               }
               else
                  return RaidToolLib.notExist(raidcmd, "command_no_such_element", new String[] { Long.toHexString(meID).toUpperCase() + "" });
            }
         }
         if (sasMEToRemove.size() == 0)
            return RaidToolLib.InvalidTarget(raidcmd, "command_lv_contains_no_specified_elements_or_devices", null);
         // Refuses to shrink a pool down to nothing. This only checks the single-element case, not
         // whether every element is being removed.
         if (pool.getActualMECount() == 1)
            return RaidToolLib.InvalidTarget(raidcmd, "command_lv_contains_only_one_element", null);
         for (int i = 0; i < sasMEToRemove.size(); i ++)
         {
            SASMediaExtent elementME = sasMEToRemove.get(i);
            if (elementME.isUnMountedOrOpIsInProgress())
            	return RaidToolLib.invalidStatus(raidcmd, "command_element_is_unmount_or_operation_in_progress", null);
            // Element i and drive i match by index, because both lists are filled together in the
            // same order.
            if (RaidToolLib.IsLdLvMapped(ldToRemove.get(i).device, elementME.getLdLvId(), elementME.getPartitionIndex()))
            	return RaidToolLib.invalidStatus(raidcmd, "command_element_is_mapped", null);
         }
         if (isPrompt)
         {
            raidcmd.println(SHOW.getPoolElementOutput(raidcmd, sasMEToRemove, false).getOutput());
            PromptMessage prpt = new PromptMessage(raidcmd, "Are you sure to delete specified logical volume element? (y or n)");
            if (!prpt.DoAsk("y","n")){
            	return RaidToolLib.userAbort(raidcmd);
            }
         }
         if (migratePriority != null)
         {
            try
            {
               pool.setMigrationPriority(migratePriority);
            }
            catch (Exception e)
            {
               return RaidToolLib.EIException(raidcmd, "command_set_migration_priority_fail", null);
            }
         }
         // Elements are deleted one at a time. Each delete must report 100% complete before the
         // next one starts, and any failure aborts the rest of the elements and all the cleanup
         // steps after the loop.
         for (SASMediaExtent sasME : sasMEToRemove)
         {
            int ret = 0;
            try
            {
            	boolean reTry = false;
            	do
              {
            		reTry = false;
              	try
              	{
              		sasME.delMe();
              	}
              	catch (EIException ei)
              	{
              		// Status 1 is treated as "busy, try later": the delete is retried every second
              		// with no limit. Any other status is rethrown and ends the command through the
              		// outer catch.
              		if(ei.status != 1)
              		{
              			reTry = false;
            				throw ei;
              		}
              		else
              		{
              			reTry = true;
              			try
              			{
              				Thread.sleep(1000);	
              			}
              			catch (InterruptedException e)
              			{
              			}
              		}
              	}
              }while(reTry);
               if (ret == 0)
               {
                  // A single 180 s budget, spent only while waiting for the pool to come back
                  // online. It is shared across all progress polls for this element and is not
                  // reset between them.
                  int timeout = 180 * 1000;
                  int p = 0;
                  do
                  {
                     try
                     {
                        Thread.sleep(1000);
                     }
                     catch (Exception e) {}
                     try
                     {
                        sasME.device.refreshEIObjectData(sasME);
                        p = sasME.getCompletePercentage();
                     }
                     catch (Exception e) {}
                     // The 30 s sleep runs only while the pool is offline. Once the budget is used
                     // up, the loop exits and the pool is checked once more.
                     do
                     {
                        pool.refreshData();
                        if (pool.isOnline())
                           break;
                        try
                        {
                           Thread.sleep(30 * 1000);
                           timeout -= 30 * 1000;
                        }
                        catch (Exception e) {}
                     }while (timeout > 0);
                     if(!pool.isOnline()) {
                        return RaidToolLib.Fail(raidcmd);
                     }
                     // An op status of 1 means the migration failed, so the command stops instead
                     // of polling forever.
                     if(sasME.getOpStatus() == 1) {
                        return RaidToolLib.Fail(raidcmd);
                     }
                  }while (p < 100);
               }
            }
            catch (Exception e)
            {
               return RaidToolLib.Fail(raidcmd);
            }
         }
         /* Delete Master LV Elements */
         HashMap<Device, Boolean> devs = new HashMap<Device, Boolean>();
         // After all elements are gone, the host info of each removed drive is unset. This covers
         // only the first matching media-extent id per drive, and each device's data is reloaded
         // just once.
         for (LogicalDrive ld : ldToRemove)
         {
            if (ld != null)
            {
               // remove host lun
               if (devs.get(ld.device) == null)
               {
                  devs.put(ld.device, true);
                  try
                  {
                     ld.device.initAllExtendedHostInfo();
                     ld.device.initAllLogicalDrives();
                  }
                  catch (Exception e)
                  {
                  }
               }
               // Object type 42 is the media-extent id list; each entry links a drive id to a
               // source for its host info.
               ArrayList meIds = ld.device.dataManager.getEIObjects(42);
               for (Iterator l = meIds.iterator(); l.hasNext();)
               {
                  MediaExtentId meId = (MediaExtentId) l.next();
                  if (meId.getLdLvId() == ld.getLogicalDriveID())
                  {
                     try
                     {
                        ld.device.unSetMediaExtendedHostInfo(meId.source);
                     }
                     catch (Exception e) {}
                     break;
                  }
               }
            }
         }
         // Fixed two-minute pause so the host LUN removal settles before the drives are deleted.
         try
         {
            /* wait host lun removal */
            Thread.sleep(2 * 60 * 1000);
         }
         catch (Exception e2)
         {
         }
         // A failed delete stops the loop, leaving any later drives in place.
         for (LogicalDrive ld : ldToRemove)
         {
            try
            {
               ld.device.deleteLogicalDrive(ld);
               while (!ld.device.clearInvalidPowerSavingScheduledTask()){};
            }
            catch (Exception e1)
            {
               return RaidToolLib.Fail(raidcmd, "command_delete_ld_failed", null);
            }
         }
      }
      catch (Exception e)
      {
         return RaidToolLib.Fail(raidcmd);
      }
      return RaidToolLib.Successful(raidcmd);
   }
   /**
    * Removes a single pool element given by its hex id. Expected arguments: [2] element id, then
    * an optional [3] -y.
    */
   private int setPoolRemove(RaidCmd raidcmd, String[] arrayParms)
   {
      if (arrayParms.length < 3)  
         return RaidToolLib.noRequiredParamter(raidcmd);
      if (arrayParms.length > 4)  
         return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[4] + "" });
      long elementID = 0;
      boolean parameterExist = true;
      String name = "", description = "";
      try
      {
         elementID = Long.parseLong(arrayParms[2], 16);
      }
      catch (NumberFormatException nfe)
      {
         return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2] + "" });
      }
      boolean isPrompt = true;
      if (arrayParms.length == 4)
      {
         if (!arrayParms[3].equalsIgnoreCase("-y"))
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[3] + "" });
         isPrompt = false;
      }
      try
      {
         Device dev = raidcmd.m_device;
         try
         {
            dev.initAllLogicalDrives();
            dev.initAllSASs();
            dev.initAllExtendedHostInfo();
            dev.initAllHostLuns();
         }
         catch (Exception e) {}
         // Object type 33 is the pool list. The search stops at the first pool with an element
         // whose uid matches.
         ArrayList<SAS> pools = dev.dataManager.getEIObjects(33);
         SAS pool = null;
         SASMediaExtent elementME = null;
         for (SAS tmpPool : pools)
         {
            ArrayList<SASMediaExtent> elements = tmpPool.getBelongMediaExtent();
            for (SASMediaExtent sasme : elements)
            {
               if (elementID == sasme.getMediaExtentUid())
               {
                  pool = tmpPool;
                  elementME = sasme;
                  break;
               }
            }
            if (elementME != null)
               break;
         }
         if (elementME == null)
            return RaidToolLib.notExist(raidcmd, "command_show_lv_not_found", new String[] { arrayParms[2] + "" });
         ArrayList<LogicalDrive> belongLDs = pool.getBelongLds();
         // With size() == 0 the get(0) call would throw, and the exception is caught below as a
         // plain Fail. When the list is non-empty, this test is never true.
         if (belongLDs.size() == 0 && belongLDs.get(0).getLogicalDriveID() == elementID)
            return RaidToolLib.invalidConfig(raidcmd, "command_cannot_remove_master_lv_element", null);
         if (elementME.isUnMountedOrOpIsInProgress())
        	 return RaidToolLib.invalidStatus(raidcmd, "command_element_is_unmount_or_operation_in_progress", null);
         if (RaidToolLib.IsLdLvMapped(dev, elementME.getLdLvId(), elementME.getPartitionIndex()))
        	 return RaidToolLib.invalidStatus(raidcmd, "command_element_is_mapped", null);
         ArrayList<SASMediaExtent> poolElementArray = new ArrayList<SASMediaExtent>();
         poolElementArray.add(elementME);
         if (isPrompt)
         {
           raidcmd.println(SHOW.getPoolElementOutput(raidcmd, poolElementArray, false).getOutput());
            PromptMessage prpt = new PromptMessage(raidcmd, "Are you sure to delete specified logical volume element? (y or n)");
            if (!prpt.DoAsk("y","n"))
            	return RaidToolLib.userAbort(raidcmd);
         }
         // The drive and partition tag are read before delMe, since the element's data may no
         // longer be usable after it is deleted.
         LogicalDrive ld = dev.getLDObject(elementME.getLdLvId());
         int partTag = elementME.getPartitionTag();
         try 
         {
        	boolean reTry = false;
         	// Same policy as in shrink: status 1 retries every second with no limit, and any other
         	// status is a failure.
         	do
           {
         		reTry = false;
           	try
           	{
           		elementME.delMe();
           	}
           	catch (EIException ei)
           	{
           		if(ei.status != 1)
           		{
           			reTry = false;
         				throw ei;
           		}
           		else
           		{
           			reTry = true;
           			try
           			{
           				Thread.sleep(1000);	
           			}
           			catch (InterruptedException e)
           			{
           			}
           		}
           	}
           }while(reTry);
            int p = 0;
            // Unlike shrink, this poll has no timeout and does not check that the pool is online.
            // It ends only on 100%, on op status 1, or on an exception.
            do{
               try
               {
                  Thread.sleep(1000);
               }
               catch(Exception e) {}
               try 
               {
                  elementME.device.refreshEIObjectData(elementME);
                  p = elementME.getCompletePercentage(); 
               }
               catch(Exception e) {}
               if(elementME.getOpStatus() == 1) {
                  return RaidToolLib.Fail(raidcmd);
               }
            } while (p < 100);
         }
         catch (Exception e) 
         {
            return RaidToolLib.Fail(raidcmd);
         }
         if (ld != null)
         {
            ArrayList meIds = ld.device.dataManager.getEIObjects(42);
            for (Iterator l = meIds.iterator(); l.hasNext();)
            {
               MediaExtentId meId = (MediaExtentId)l.next();
               // Matching on both drive id and partition tag picks out just this element's
               // partition, not every partition of the drive.
               if (meId.getLdLvId() == ld.getLogicalDriveID() && meId.getPartitionTag() == partTag)
               {
                  try
                  {
                     ld.device.unSetMediaExtendedHostInfo(meId.source);
                  }
                  catch (Exception e) {}
                  break;
               }
            }
            // Waits two minutes for the host LUN removal, but only when the drive was found. The
            // drive itself is not deleted here.
            try
            {
               Thread.sleep(2 * 60 * 1000);
            }
            catch (Exception e) {}
         }
      }
      catch (Exception e)
      {
         return RaidToolLib.Fail(raidcmd);
      }
      return RaidToolLib.Successful(raidcmd);
   }
   /**
    * Shuts down the logical drives behind one or more pools. Expected arguments: [2] a comma list
    * of hex pool ids, then an optional [3] -y.
    */
   private int setPoolShutdown(RaidCmd raidcmd, String[] arrayParms)
   {
      if (arrayParms.length < 3)  
         return RaidToolLib.noRequiredParamter(raidcmd);
      if (arrayParms.length > 4)  
         return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[4] + "" });
      ArrayList<SAS> pools = new ArrayList<SAS>();
      Device device = raidcmd.m_device;
      try
      {
         device.initAllLogicalDrives();
         device.initAllSASAndBASAndBAT();
         device.initAllSMSAndSMP();
         device.initAllExtendedHostInfo();
         device.initAllHostLuns();
      }
      catch (Exception e1)
      {
      }
      try
      {
         String[] pas = arrayParms[2].split("[,]");
         for (String pa : pas)
         {
            Long id = Long.parseLong(pa, 16);
            SAS pool = null;
            if ((pool = device.getPoolObject(id)) == null)
               return RaidToolLib.notExist(raidcmd, "command_create_lv_not_found", new String[] { pa + "" });
            // Relies on SAS equality; the same pool id given twice is rejected.
            if (pools.contains(pool))
               return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2] + "" });
            pools.add(pool);
         }
      }
      catch (NumberFormatException nfe)
      {
         return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2] + "" });
      }
      boolean isPrompt = true;
      if (arrayParms.length == 4)
      {
         if (!arrayParms[3].equalsIgnoreCase("-y"))
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[3] + "" });
         isPrompt = false;
      }
      // Reached only if the split gives no ids; an empty field fails in parseLong first.
      if (pools.size() == 0)
         return RaidToolLib.noRequiredParamter(raidcmd);
      try
      {
         for (SAS pool : pools)
         {
            // Code 1 means pair sync is running and 2 means migration is running; any other value
            // is allowed to proceed.
            switch (RaidToolLibVirtual.canShutdownPool(raidcmd, pool))
            {
            case 1:
               return RaidToolLib.invalidStatus(raidcmd, "command_volume_pair_syncing_in_progress", null);
            case 2:
               return RaidToolLib.invalidStatus(raidcmd, "command_lv_migration_in_progress", null);
            }
            if (RaidToolLibVirtual.isPoolBroken(raidcmd, pool))
               return RaidToolLib.invalidStatus(raidcmd, "", null);
         }
         // All pools are checked before the prompt, so no shutdown starts if any pool is blocked.
         if (isPrompt)
         {
            raidcmd.println(SHOW.getPoolOutput(raidcmd, pools, false).getOutput());
            PromptMessage prpt = new PromptMessage(raidcmd, "Are you sure to shutdown specified logical volume? (y or n)");
            if (!prpt.DoAsk("y","n"))
            	return RaidToolLib.userAbort(raidcmd);
         }
         for (SAS pool : pools)
         {
            ArrayList<SASMediaExtent> mes = pool.getBelongMediaExtent();
            ArrayList<Integer> ldIDs = new ArrayList<Integer>();
            for (SASMediaExtent sasme : mes)
               ldIDs.add(sasme.getLdLvId());
            ArrayList<LogicalDrive> ldsToShutdown = new ArrayList<LogicalDrive>();
            ArrayList<Device> devicesToLight = new ArrayList<Device>();
            // Object type 12 is the master device's logical drive list. Drives found there are
            // matched first, and each matched id is removed so it is not looked up again.
            ArrayList<LogicalDrive> masterLdList = pool.device.dataManager.getEIObjects(12);
            for (LogicalDrive ld : masterLdList)
            {
               for (Integer ldId : ldIDs)
               {
                  if (ld.getLogicalDriveID() == ldId)
                  {
                     // Removing from ldIDs while looping over it is only safe because of the break
                     // straight after.
                     ldIDs.remove(ldId);
                     if (!ldsToShutdown.contains(ld))
                        ldsToShutdown.add(ld);
                     if (!devicesToLight.contains(ld.device))
                        devicesToLight.add(ld.device);
                     break;
                  }
               }
            }
            // Handles leftover ids on other devices. Because of the break, only the first leftover
            // id is resolved in each pass through this loop.
            for (Integer ldId : ldIDs)
            {
               LogicalDrive ld = RaidToolLibVirtual.getLD(ldId);
               if (ld == null)
               {
                  return RaidToolLib.invalidConfig(raidcmd, "command_devices_of_lv_are_not_connected", null);
               }
               ldIDs.remove(ldId);				
               if (!ldsToShutdown.contains(ld))
                  ldsToShutdown.add(ld);
               if (!devicesToLight.contains(ld.device))
                  devicesToLight.add(ld.device);
               break;
            }
            for (LogicalDrive ld : ldsToShutdown)
            {
               ld.shutdownLogicalDrive();
               // Polls every 500 ms for up to 180 s per drive. A drive that is still not shut down
               // fails the command, and the drives after it are left untouched.
               long time = System.currentTimeMillis();
               do
               {
                  if (System.currentTimeMillis() - time > 180 * 1000)
                     break;
                  try
                  {
                     Thread.sleep(500);
                     ld.refreshData();
                     if (ld.isShutdown())
                        break;
                  }
                  catch (Exception e) {}
               }while(true);
               if (!ld.isShutdown())
                  return RaidToolLib.Fail(raidcmd, "command_ld_shutdown_failed", new String[] { ld.getId() + "" });
            }
         }
      }
      catch (Exception e)
      {
         return RaidToolLib.Fail(raidcmd);
      }
      return RaidToolLib.Successful(raidcmd);
   }

        
    /**
     * Accepts 4 or 5 args: "<pool> -d" clears thresholds, "<pool> -m <rules>" edits thresholds by
     * index, "<pool> <n>% <policy>" adds a threshold. The pool ID is hex, so "1A" is pool 26.
     */
    private int setPoolThreshold(RaidCmd raidcmd, String[] arrayParms){

        // With exactly 5 args the length check lets arrayParms[5] through only when there are 6 or
        // more, so the index below is always in range.
        if( arrayParms.length < 4 )
            return RaidToolLib.noRequiredParamter(raidcmd);
        else if( arrayParms.length > 5 )
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[5] + ""});

        //check pool ID
        long poolID = 0;
        
        try {
            poolID = Long.parseLong(arrayParms[2], 16);
        } catch (NumberFormatException nfe) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[2] + ""});
        }
        
        boolean isClear = false;
        boolean isModify = false;
        
        ArrayList<Integer> indexList = null;
	ArrayList<Integer> ratioList = null;
	ArrayList<Integer> policyList = null;
        
        String rule_1 = "";
        String rule_2 = "";
        
        // "-d" counts only with exactly 4 args and "-m" only with exactly 5; any other 4-arg form
        // falls to the final branch.
        if (arrayParms.length == 4 && arrayParms[3].equalsIgnoreCase("-d")) {
            isClear = true;
        } else if (arrayParms.length == 5 && arrayParms[3].equalsIgnoreCase("-m")) {
            isModify = true;
        } else if (arrayParms.length == 5) {
            rule_1 = arrayParms[3];
            rule_2 = arrayParms[4];
            isClear = false;
        } else {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        
	int percentage = 0;
	int policy = 0;
        if (isModify) {
            // rules are given as "index,ratio,policy;index,ratio,policy;..."
            String[] ruleArr = arrayParms[4].split(";");
            int ruleLen = ruleArr.length;
            
            // split(";") drops trailing empty strings, so an argument made only of ";" gives an
            // empty array and is rejected here. A plain empty argument still yields one empty rule
            // and fails the 3-field check.
            if (ruleLen == 0) {
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[4] + ""});
            }
            
            indexList = new ArrayList<Integer>();
            ratioList = new ArrayList<Integer>();
            policyList = new ArrayList<Integer>();
            // Every rule is checked before any is applied, so a bad rule anywhere leaves the pool
            // unchanged.
            for (int i = 0; i < ruleLen; i++) {
                String ruleStr = ruleArr[i];
                String[] rule = ruleStr.split(",");
                
                if (rule.length != 3) {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {ruleStr + ""});
                }
                
                try {
                    int index = Integer.parseInt(rule[0]);
                    int ratio = Integer.parseInt(rule[1]);
                    int pol = Integer.parseInt(rule[2]);
                    // Ratio must be 0..99 and policy 1..5. Range errors are thrown as
                    // NumberFormatException so they share the parse-error reply.
                    if(ratio<0 || ratio > 99)
                        throw new NumberFormatException("Out of range");
                    if(pol < 1 || pol > 5)
                        throw new NumberFormatException("Out of range");
                    indexList.add(index);
                    ratioList.add(ratio);
                    policyList.add(pol);
                } catch (NumberFormatException nfe) {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {ruleStr + ""});
                }
            }
        } else if (!isClear){
            // The percentage must end in "%": "80%" gives 80, while "80" or "%" is rejected.
            if (!rule_1.endsWith("%"))
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {rule_1 + ""});

            //check size
            try {
                    percentage = Integer.valueOf(rule_1.substring(0, rule_1.length()-1) );
                    // Percentage must be 1..100, unlike the 0..99 ratio in -m rules.
                    if (percentage <= 0 || percentage > 100)
                            throw new NumberFormatException();
            } catch (NumberFormatException nfe) {
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {rule_1 + ""});
            }
            //------------------------------------------------------------------
            try {
                    policy = Integer.valueOf(rule_2);
                    if (policy < 1 || policy > 5)
                        throw new NumberFormatException();
            } catch (NumberFormatException nfe) {
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {rule_2 + ""});
            }
        }

        try {
            Device dev = raidcmd.m_device;
            
            // A failed refresh is ignored; the pool lookup below decides whether the command goes
            // on.
            try {
                dev.initAllSASs();
            } catch (Exception e) {
            }
            dev.dataManager.getEIObjects(33);
            
            //check LV exist
            SAS pool = dev.getPoolObject(poolID);
            if (pool == null) {
                return RaidToolLib.notExist(raidcmd, "command_no_such_lv", new String[] {arrayParms[2] + ""});
            }
            if (isClear) {
                // Clearing is skipped when there are no thresholds, so no device write happens for
                // an empty set.
                if(pool.getThresholdCount() != 0) {
                    pool.spaceThres = pool.getThreshold();
                    pool.spaceThres.clear();
                    pool.device.setSpaceThreadHold(pool);
                }
            }else if (isModify) {
                // Rules are sent one at a time in the order given. A failure stops the loop, but
                // rules already sent stay applied.
                for (int i=0; i<ratioList.size(); i++) {
                    if (!QuickFunc.setSASThreshold(pool, 0, indexList.get(i), ratioList.get(i), policyList.get(i))) {
                        return RaidToolLib.Fail(raidcmd);
                    }
                }
            } else {
                // No new threshold is added once the pool holds 16 or more.
                if( pool.getThresholdCount() >= 16 ){
                    return RaidToolLib.Fail(raidcmd, "command_exceed_max_threshold_failed", null);
                }else{
                    SpaceThresholdDes thresh = pool.getThreshold();
                    // Without an existing descriptor a new one is built; otherwise the new entries
                    // are added to the current list.
                    if( thresh == null ){
                        pool.spaceThres = new SpaceThresholdDes(9);
                    }else{
                        pool.spaceThres = thresh;
                    }
                    // Each added threshold makes two entries with the same percentage and policy,
                    // differing only in the last argument (0 and 1), then writes them in one call.
                    pool.spaceThres.createNew(percentage, 1, policy, 0);
                    pool.spaceThres.createNew(percentage, 1, policy, 1);
                    pool.device.setSpaceThreadHold(pool);
                }               
            }
            
            // The pool is reloaded only in init CLI mode, so the shown data matches the device.
            if( raidcmd.getCLIMode().isInit() ){
                pool.refreshData();
            }            

        } catch (Exception e) {
            return RaidToolLib.Fail(raidcmd);
        }

        return RaidToolLib.Successful(raidcmd);
    }
        
    /**
     * Accepts "<pool> <level> [-r] [-y]". The pool ID is hex and the level is decimal. Tiering is
     * enabled on every LD backing the pool, with the given levels.
     */
    private int setPoolTierEnable(RaidCmd raidcmd, String[] arrayParms) {
        if (arrayParms.length < 4) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        } else if (arrayParms.length > 6) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[5] + ""});
        } 
        
        Device dev = raidcmd.m_device;
        PoolJobs poolJobs = new PoolJobs(RaidToolLib.getDevicePool());
        
        // Firmware support is checked before the license, so unsupported firmware reports that
        // first.
        if(!dev.isStorageTieringEISupport()){
            return RaidToolLib.notSupportFW(raidcmd, "command_create_tier_not_support", null);
        } else if(!dev.isStorageTieringLicenseSupport()) {
            return RaidToolLib.LicenseInvalid(raidcmd, "command_create_tier_invalid_license", null);
        } 
        
        try {
            dev.initAllSASs();
        } catch (Exception e) {
        }
        
        ArrayList<Integer> tierLevels = new ArrayList<Integer>();
        SAS pool = null;
        // Positions 2 and 3 are parsed here. With only 4 args tierLevels gets one entry, and with
        // 3 or fewer the length check has already returned.
        for (int i = 2; i < arrayParms.length; i++) {
            switch (i) {
                case 2: {
                    long poolId = 0;
                    try {
                        poolId = Long.parseLong(arrayParms[i], 16);
                    } catch (NumberFormatException nfe) {
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[i] + ""});
                    }
                    
                    pool = dev.getPoolObject(poolId);
                    if (pool == null) {
                        return RaidToolLib.notExist(raidcmd, "command_no_such_lv", new String[] {arrayParms[i] + ""});
                    }

                    break;
                }
                case 3: {
                    try {
                        int level = Integer.parseInt(arrayParms[i]);
                        if (QuickFunc.isTierValid(dev, level)) {
                            tierLevels.add(level);
                        } else {
                            // The reply includes how many tier levels the license allows and the
                            // level that was rejected.
                            return RaidToolLib.LicenseInvalid(raidcmd, "command_license_only_allows_max_tiers_per_lv", new String[] {dev.getValidTierLevel().length + "", level + ""});
                        }
                    } catch (NumberFormatException nfe) {
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[i] + ""});
                    }
                    break;
                }
                default: {

                    break;
                }
            }
        }
        
        boolean noPrompt = false;
        boolean bReset = false;
        // Flags may come in either order and may repeat. Any other word at index 4 or later is
        // rejected.
        for (int i = 4; i < arrayParms.length; i++) {
            String param = arrayParms[i];
            if (param.equalsIgnoreCase("-r")) {
                bReset = true;
            } else if (param.equalsIgnoreCase("-y")) {
                noPrompt = true;
            } else {
                return RaidToolLib.invalidParamter(raidcmd, param);
            }
        }

        try {
            ArrayList<SASMediaExtent> meList = pool.getBelongMediaExtent();
            ArrayList<Integer> ldList = new ArrayList<Integer>();
            
            // One LD can back several media extents, so its ID is stored only once; ldList keeps
            // first-seen order.
            for (SASMediaExtent me : meList) {
                int ldId = me.getLdLvId();
                if (!ldList.contains(ldId)) {
                    ldList.add(ldId);
                }
            }
            
            // A failed attribute refresh is ignored so that the enable job still runs.
            try {
                pool.updateAllTieringAttribute();
            } catch (Exception e) {
            }
            poolJobs.enableTier(pool, ldList, tierLevels, dev.isStorageTieringEISupport());
        } catch (JobException jobEx) {
            return RaidToolLib.Fail(raidcmd, jobEx);
        }

        String status = "";
        // When the firmware cannot change tiers online, a controller reset is handled by
        // UTILITY.doReset, which uses the -r and -y flags.
        boolean cmdNeedReset = !pool.device.supportTierOnlineChange();
        if (cmdNeedReset) {
            status = UTILITY.doReset(raidcmd, bReset, noPrompt);
        }
        
        return RaidToolLib.Successful(raidcmd, status, null);
    }
    
    /**
     * Needs exactly 5 args: "<pool> <lds> <levels>", two comma lists of equal length, e.g. "0,1
     * 2,3" gives the first LD level 2 and the second level 3. Only runs where tiers can change
     * online, so no reset step follows.
     */
    private int setPoolMultiTier(RaidCmd raidcmd, String[] arrayParms) {
        if (arrayParms.length < 5) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        } else if (arrayParms.length > 5) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[5] + ""});
        }
        
        Device dev = raidcmd.m_device;
        
        if(!dev.isStorageTieringEISupport()){
            return RaidToolLib.notSupportFW(raidcmd, "command_create_tier_not_support", null);
        } else if(!dev.isStorageTieringLicenseSupport()) {
            return RaidToolLib.LicenseInvalid(raidcmd, "command_create_tier_invalid_license", null);
        } else if(!dev.supportTierOnlineChange()) {
            return RaidToolLib.notSupportFW(raidcmd, "command_create_tier_not_support", null);
        }
        
        try {
            dev.initAllSASs();
        } catch (Exception e) {
        }
        
        ArrayList<Integer> tierLevels = new ArrayList<Integer>();
        String[] idxs = null;
        boolean noPrompt = false;
        boolean reset = true;
        SAS pool = null;
        for (int i = 2; i < arrayParms.length; i++) {
            switch (i) {
                case 2: {
                    long poolId = 0;
                    try {
                        poolId = Long.parseLong(arrayParms[i], 16);
                    } catch (NumberFormatException nfe) {
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[i] + ""});
                    }
                    
                    pool = dev.getPoolObject(poolId);
                    if (pool == null) {
                        return RaidToolLib.notExist(raidcmd, "command_no_such_lv", new String[] {arrayParms[i] + ""});
                    }

                    break;
                }
                case 3: {
                    idxs = arrayParms[i].split("[,]");
                    break;
                }
                case 4: {
                    try {
                        // Any parse error in the level list, including an empty entry, is reported
                        // as an invalid argument.
                        for (String lev : arrayParms[i].split("[,]")) {
                            int level = Integer.parseInt(lev);
                            if (QuickFunc.isTierValid(dev, level)) {
                                tierLevels.add(level);
                            } else {
                                return RaidToolLib.LicenseInvalid(raidcmd, "command_license_only_allows_max_tiers_per_lv", new String[] {dev.getValidTierLevel().length + "", level + ""});
                            }
                        }
                    } catch (Exception nfe) {
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[i] + ""});
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        
        try {
            // Each LD entry needs its own level. "0,1" with "2" is rejected before any LD is
            // looked up.
            if (idxs.length != tierLevels.size()) {
                return RaidToolLib.notExist(raidcmd, "command_must_assign_specific_tier_level_to_each_ld", null);
            }

            ArrayList<Integer> memberLds = new ArrayList<Integer>();
            ArrayList<LogicalDrive> lds = dev.dataManager.getEIObjects(12);
            
            // the first value decides whether the LDs are given as decimal list indexes or hex LD ids
            String configMode = "index";
            int radix = 10;
            try{
                int idx = Integer.parseInt(idxs[0], radix);
                // An index equal to lds.size() still passes here; the loop then sends it to the ID
                // lookup because it is past the list end.
                if(idx > lds.size()){
                    throw new NumberFormatException();
                }
            }catch(NumberFormatException e){
                radix = 16;
                try{
                    Integer.parseInt(idxs[0], radix);
                    configMode = "id";
                }catch(NumberFormatException ex){
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[3]+""});
                }
            }
            
            for (String idx : idxs) {
                    LogicalDrive ld = null;
                    // Later entries are parsed with the radix chosen from the first one; a later
                    // entry that does not parse throws NumberFormatException, which this block
                    // does not catch.
                    int ldid = Integer.parseInt(idx, radix);
                    if(configMode.equals("index") && ldid < lds.size()){
                        ld = lds.get(ldid);
                    }else{
                        ld = raidcmd.m_device.getLogicalDriveObject(ldid);
                    }
                    
                    if(ld==null){
                        return RaidToolLib.notExist(raidcmd, "command_show_ld_not_found", new String[]{idx});
                    }
                    // Repeated LDs are counted once, so a duplicate makes memberLds shorter and
                    // fails the size check against the pool's LDs.
                    if (!memberLds.contains(ld.getLogicalDriveID())) {
                        memberLds.add(ld.getLogicalDriveID());
                    }
            }
        
            ArrayList<SASMediaExtent> meList = pool.getBelongMediaExtent();
            ArrayList<Integer> ldList = new ArrayList<Integer>();
            
            for (SASMediaExtent me : meList) {
                int ldId = me.getLdLvId();
                if (!ldList.contains(ldId)) {
                    ldList.add(ldId);
                }
            }
        
            // The given LDs must be exactly the set backing the pool: equal counts plus membership
            // of each.
            if (ldList.size() != memberLds.size()) {
                return RaidToolLib.notExist(raidcmd, "command_must_assign_specific_tier_level_to_each_ld", null);
            }

            for (Integer ldId : memberLds) {
                if (!ldList.contains(ldId)) {
                    return RaidToolLib.notExist(raidcmd, "command_selected_ld_is_not_in_lv", null);
                }
            }
        
            try {
                pool.updateAllTieringAttribute();
            } catch (Exception e) {
            }
        
            PoolJobs poolJobs = new PoolJobs(RaidToolLib.getDevicePool());
            poolJobs.enableTier(pool, memberLds, tierLevels, dev.isStorageTieringEISupport());
            
            // In init mode the extents, tier attributes and SAS/BAS/BAT objects are reloaded after
            // the change. A failed reload is ignored because the job has already been submitted.
            if( raidcmd.getCLIMode().isInit() ){
                try{
                    pool.device.refreshMediaExtents(pool.getSASUid());
                    pool.updateAllTieringAttribute(null);
                    dev.initAllSASAndBASAndBAT();
                }catch(Exception e){}
            }
        } catch (JobException jobEx) {
            return RaidToolLib.Fail(raidcmd, jobEx);
        }

        return RaidToolLib.Successful(raidcmd);
    }
    
    /**
     * Accepts only "<pool>" (exactly 3 args). Fails if the pool has no tier groups; otherwise
     * disables its tiering.
     */
    private int setPoolTierDisable(RaidCmd raidcmd, String[] arrayParms) {
        if (arrayParms.length < 3) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        } else if (arrayParms.length > 3) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[3] + ""});
        }
        
        Device dev = raidcmd.m_device;
        
        if(!dev.isStorageTieringEISupport()){
            return RaidToolLib.notSupportFW(raidcmd, "command_create_tier_not_support", null);
        } else if(!dev.isStorageTieringLicenseSupport()) {
            return RaidToolLib.LicenseInvalid(raidcmd, "command_create_tier_invalid_license", null);
        }
        
        try {
            dev.initAllSASAndBASAndBAT();
        } catch (Exception e) {
        }
        
        ArrayList<Integer> tierLevels = new ArrayList<Integer>();
        boolean noPrompt = false;
        boolean reset = true;
        SAS pool = null;
        for (int i = 2; i < arrayParms.length; i++) {
            switch (i) {
                case 2: {
                    long poolId = 0;
                    try {
                        poolId = Long.parseLong(arrayParms[i], 16);
                    } catch (NumberFormatException nfe) {
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[i] + ""});
                    }
                    
                    pool = dev.getPoolObject(poolId);
                    if (pool == null) {
                        return RaidToolLib.notExist(raidcmd, "command_no_such_lv", new String[] {arrayParms[i] + ""});
                    }
                    try{
                        // The tier groups are refreshed first so the count below reflects the
                        // device; a failed refresh leaves the old count in use.
                        pool.updateTierMediaExtentGroup();
                    }catch(Exception e){
                    }
                    if(pool.getTierGroupCount() <= 0){
                        return RaidToolLib.invalidParamter(raidcmd, "command_lv_has_no_tiering_configuration", new String[] {arrayParms[i] + ""});
                    }
                    break;
                }
                default: {

                    break;
                }

            }

        }
        
        try {
            PoolJobs poolJobs = new PoolJobs(RaidToolLib.getDevicePool());
            poolJobs.disableTier(pool);
            
            if (raidcmd.getCLIMode().isInit()) {
                try {
                    pool.device.refreshMediaExtents(pool.getSASUid());
                    pool.updateAllTieringAttribute(null);
                } catch (Exception e) {
                }
            }
        } catch (JobException jobEx) {
            return RaidToolLib.Fail(raidcmd, jobEx);
        }
        return RaidToolLib.Successful(raidcmd);
    }


	private int setPoolTierMigrate( RaidCmd raidcmd, String[] arrayParms )
	{
		if( arrayParms.length < 3 )
		{
			return RaidToolLib.noRequiredParamter( raidcmd );
		}

		if( arrayParms.length > 6 )
		{
			// At most six arguments are accepted. The extra argument named in the error is always
			// arrayParms[5].
			return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ 5 ] + "" } );
		}

		Device dev = raidcmd.m_device;
		ArrayList< Device > devs = new ArrayList< Device >();
		devs.add( dev );
		new VirtualVolumeJobs( devs );
		PoolJobs poolJobs = new PoolJobs( devs );

		if( !dev.isStorageTieringEISupport()  )
		{
			return RaidToolLib.notSupportFW( raidcmd, "command_create_tier_not_support", null );
		}
		
		if( !dev.isStorageTieringLicenseSupport() )
		{
			return RaidToolLib.LicenseInvalid( raidcmd, "command_create_tier_invalid_license", null );
		}

		// Pool data must be loaded before getPoolObject can find the pool. A failure here is
		// ignored, and a missing pool is then reported as not existing.
		try{ dev.initAllSASs(); }catch( Exception e){}
		
		SAS pool = null;
		for( int i = 2 ; i < arrayParms.length ; i++ )
		{

			switch( i )
			{
				case 2:
					long poolId = 0;
					try
					{
						// IDs are given in hexadecimal, so "1A" resolves to pool 26.
						poolId = Long.parseLong( arrayParms[ i ], 16 );
					}
					catch( NumberFormatException nfe )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ i ] + "" } );
					}

					pool = dev.getPoolObject( poolId );
					if( pool == null )
					{
						return RaidToolLib.notExist( raidcmd, "command_no_such_lv", new String[] { arrayParms[ i ] + "" } );
					}
					if( pool.getTierGroupCount() <= 0 )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_lv_has_no_tiering_configuration", new String[] { arrayParms[ i ] + "" } );
					}

					break;
				default:
					break;
			}

		}
		ArrayList<BAS> basList = new ArrayList<BAS>();
		boolean isMigrateDataServ = true;
		String param = null;
		// migration priority: 6 = high, 3 = normal, 0 = low
		int priority = 3;
		for( int i = 3 ; i < arrayParms.length ; i++ )
		{
			param = null;
			// Option names are matched case-insensitively, and the prefix length is cut from the
			// original string. For example, "Part=1,2" yields the value "1,2".
			if( arrayParms[ i ].toLowerCase().startsWith( "part=" ) )
			{
				param = arrayParms[ i ].substring( 5 );
				String[] vvIds = param.split( "," );
				long vvId = 0;
				BAT vv = null;
				
				for( String item : vvIds )
				{
					try
					{
						// Each comma-separated ID is trimmed and parsed as hex. Any failure,
						// including a parse error, stops the whole command, so no partial list is
						// ever migrated.
						vvId = Long.parseLong( item.trim(), 16 );
						vv = null;
						
						vv = dev.getVirtualVolObject( vvId );
						if( vv == null )
						{
							return RaidToolLib.notExist( raidcmd, "command_create_part_not_found", new String[] { item + "" } );
						}
						// A fully provisioned part is allowed only when the device supports
						// full-provision tiering.
						if( !vv.isThinProvision() && !dev.supportFullProvTiering() )
						{
							return RaidToolLib.invalidParamter( raidcmd, "command_only_thin_provision_parts_can_do_tier_migration", new String[] { item + "" } );
						}
						basList.add( vv.getOwnBAS() );
					}
					catch( Exception e )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { item + "" } );
					}
					
				}
			}
			else if( arrayParms[ i ].toLowerCase().startsWith( "dataservice=" ) )
			{
				param = arrayParms[ i ].substring( 12 );
				if( param.equalsIgnoreCase( "enable" ) )
				{
					isMigrateDataServ = true;
				}
				else if( param.equalsIgnoreCase( "disable" ) )
				{
					isMigrateDataServ = false;
				}
				else
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { param + "" } );
				}
			}
			else if( arrayParms[ i ].toLowerCase().startsWith( "priority=" ) )
			{
				param = arrayParms[ i ].substring( 9 );
				if( param.equalsIgnoreCase( "high" ) )
				{
					priority = 6;
				}
				else if( param.equalsIgnoreCase( "normal" ) )
				{
					priority = 3;
				}
				else if( param.equalsIgnoreCase( "low" ) )
				{
					priority = 0;
				}
				else
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { param + "" } );
				}
			}
			else
			{
				return RaidToolLib.unknownParamter( raidcmd, "command_cmd_known_param", new String[] { arrayParms[ i ] + "" } );
			}
		}
		
		if( basList.size() == 0 )
		{
			ArrayList<BAT> vvs = pool.getBelongVirtualVol();
			for( BAT vv : vvs )
			{
				if( vv.isThinProvision() || dev.supportFullProvTiering() )
				{
					basList.add( vv.getOwnBAS() );
				}
			}
		}
		
		try
		{
			poolJobs.tierMigrate( pool, isMigrateDataServ, basList, dev, priority, null );
		}
		catch ( Exception e1 )
		{
			return RaidToolLib.Fail( raidcmd );
		}

		// In init mode the pool's cached data is refreshed so later commands see the migration.
		// Refresh errors are ignored because the job has already been submitted.
		if( raidcmd.getCLIMode().isInit() )
		{
			try
			{
				pool.refreshData();
			}
			catch( Exception e){}
		}
		return RaidToolLib.Successful( raidcmd );
	}

	private int setPoolTierReserved( RaidCmd raidcmd, String[] arrayParms )
	{
		if( arrayParms.length < 4 )
		{
			return RaidToolLib.noRequiredParamter( raidcmd );
		}

		if( arrayParms.length > 5 )
		{
			return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ 5 ] + "" } );
		}

		Device dev = raidcmd.m_device;

		if( !dev.isStorageTieringEISupport()  )
		{
			return RaidToolLib.notSupportFW( raidcmd, "command_create_tier_not_support", null );
		}
		
		if( !dev.isStorageTieringLicenseSupport() )
		{
			return RaidToolLib.LicenseInvalid( raidcmd, "command_create_tier_invalid_license", null );
		}

		try{ dev.initAllSASs(); }catch( Exception e){}
		
		SAS pool = null;
		// These defaults are used only if their argument is missing, but the length check needs at
		// least four arguments, so level is always parsed. A missing ratio argument keeps 10.
		int level = 0;
		int ratio = 10;
		
		for( int i = 2 ; i < arrayParms.length ; i++ )
		{

			switch( i )
			{
				case 2:
					long poolId = 0;
					try
					{
						poolId = Long.parseLong( arrayParms[ i ], 16 );
					}
					catch( NumberFormatException nfe )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ i ] + "" } );
					}

					pool = dev.getPoolObject( poolId );
					if( pool == null )
					{
						return RaidToolLib.notExist( raidcmd, "command_no_such_lv", new String[] { arrayParms[ i ] + "" } );
					}
					if( pool.getTierGroupCount() <= 0 )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_lv_has_no_tiering_configuration", new String[] { arrayParms[ i ] + "" } );
					}

					break;
				case 3:
					try
					{
						level = Integer.parseInt( arrayParms[ i ] );
						if( !QuickFunc.isTierValid( dev, level ))
						{
							return RaidToolLib.LicenseInvalid( raidcmd, "command_license_only_allows_max_tiers_per_lv", new String[] { dev.getValidTierLevel().length + "", level+""} );
						}
						
						int lastTier = pool.getLastTier();
						ArrayList<Integer> existTiers = pool.getExistTiers();
						// The pool's last tier cannot take a reserve ratio. When it is the only
						// tier, the error lists the existing tiers; otherwise it names the level
						// the user gave.
						if( level == lastTier )
						{
							if( existTiers.size() == 1 )
							{
								return RaidToolLib.invalidParamter( raidcmd, "command_lv_cannot_config_only_tiering", new String[] { pool.getSASIdString() + "", QuickFunc.getArrayListToStr( existTiers ) + "" } );
							}
							else
							{
								return RaidToolLib.invalidParamter( raidcmd, "command_lv_cannot_config_last_tiering", new String[] { pool.getSASIdString() + "", arrayParms[ i ] + "" } );
							}
						}						
						if( !QuickFunc.isTierExist( pool, level ))
						{
							return RaidToolLib.invalidParamter( raidcmd, "command_lv_tiering_configureation_is", new String[] { pool.getSASIdString() + "", QuickFunc.getArrayListToStr( existTiers ) + "" } );
						}
						
					}
					catch( NumberFormatException nfe )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ i ] + "" } );
					}
					break;
				case 4:
					try
					{
						if( !arrayParms[ i ].endsWith("%") )
						{
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ i ] + "" } );
						}
						else
						{
							// Strips the trailing '%' before parsing, so "25%" gives 25. Only
							// 1..99 is accepted; "0%", "100%" and "%" are rejected.
							ratio = Integer.parseInt( arrayParms[ i ].substring( 0,  arrayParms[ i ].length()-1 ) );
							if( ratio < 1 || ratio > 99 )
							{
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ i ] + "" } );
							}
						}
					}
					catch( NumberFormatException nfe )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ i ] + "" } );
					}
					break;
				default:
					break;
			}

		}
		ArrayList<dataServiceCode.TierValueEntry> tierEntrys = new ArrayList<dataServiceCode.TierValueEntry>();
		dataServiceCode.TierValueEntry entry = new dataServiceCode.TierValueEntry( level, ratio );
		tierEntrys.add( entry );
		try
		{
			if( !pool.setReserveRatio( tierEntrys ) )
			{
				return RaidToolLib.Fail( raidcmd );
			}
		}
		catch( Exception e )
		{
			return RaidToolLib.Fail( raidcmd );
		}
		
		return RaidToolLib.Successful( raidcmd );
	}
	
	private int setVVTierResided( RaidCmd raidcmd, String[] arrayParms )
	{
		if( arrayParms.length < 3 )
		{
			return RaidToolLib.noRequiredParamter( raidcmd );
		}

		if( arrayParms.length > 4 )
		{
			return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ 4 ] + "" } );
		}

		Device dev = raidcmd.m_device;
		ArrayList< Device > devs = new ArrayList< Device >();
		devs.add( dev );
		VirtualVolumeJobs vvJobs = new VirtualVolumeJobs( devs );

		if( !dev.isStorageTieringEISupport()  )
		{
			return RaidToolLib.notSupportFW( raidcmd, "command_create_tier_not_support", null );
		}
		
		if( !dev.isStorageTieringLicenseSupport() )
		{
			return RaidToolLib.LicenseInvalid( raidcmd, "command_create_tier_invalid_license", null );
		}

		// In init CLI mode the data is already loaded, so it is loaded again only outside init
		// mode.
		if( !raidcmd.getCLIMode().isInit() )
		{
			try{ dev.initAllSASs(); }catch( Exception e){}
		}
		BAT vv = null;
		SAS pool = null;
		for( int i = 2 ; i < arrayParms.length ; i++ )
		{

			switch( i )
			{
				case 2:
					long vvId = 0;
					try
					{
						vvId = Long.parseLong( arrayParms[ i ], 16 );
					}
					catch( NumberFormatException nfe )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ i ] + "" } );
					}
					vv = dev.getVirtualVolObject( vvId );
					if( vv == null )
					{
						return RaidToolLib.notExist( raidcmd, "command_create_part_not_found", new String[] { vvId + "" } );
					}
					pool = vv.getOwnSAS();
					if( pool == null )
					{
						return RaidToolLib.notExist( raidcmd, "command_no_such_lv", new String[] { arrayParms[ i ] + "" } );
					}
					if( pool.getTierGroupCount() <= 0 )
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_lv_has_no_tiering_configuration", new String[] { arrayParms[ i ] + "" } );
					}

					break;
				default:
					break;
			}

		}
		
		String param = null;
		ArrayList< Integer> tierLevels = new ArrayList< Integer >();
		ArrayList< Integer> tierRatios = new ArrayList< Integer >();
		boolean isAutoRatio = false;
		
		for( int i = 3 ; i < arrayParms.length ; i++ )
		{
			param = null;
			if( arrayParms[ i ].toLowerCase().startsWith( "tier=" ) )
			{
				param = arrayParms[ i ].substring( 5 );
				
				try
				{
					// A comma list such as "tier=0,2" adds tiers 0 and 2. Each tier must be
					// allowed by the license and exist in the pool. A repeated tier= appends
					// again, so duplicates are possible.
					String[] levels = param.split( "[,]" );
					int level = 0;
					for( String lev : levels )
					{
						level = Integer.parseInt( lev );
						if( !QuickFunc.isTierValid( dev, level ))
						{
							return RaidToolLib.LicenseInvalid( raidcmd, "command_license_only_allows_max_tiers_per_lv", new String[] { dev.getValidTierLevel().length + "", level+""} );
						}
						if( !QuickFunc.isTierExist( pool, level ))
						{
							return RaidToolLib.invalidParamter( raidcmd, "command_lv_tiering_configureation_is", new String[] { pool.getSASIdString() + "", QuickFunc.getArrayListToStr( pool.getExistTiers() ) + "" } );
						}
						tierLevels.add( level );
					}
				}
				catch( Exception nfe)
				{
					return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ i ] + "" } );
				}
			}
			else if ( arrayParms[ i ].toLowerCase().startsWith( "auto" ) )
			{
				isAutoRatio = true;
			}
			else
			{
				return RaidToolLib.unknownParamter( raidcmd, "command_cmd_known_param", new String[] { arrayParms[ i ] + "" } );
			}
		}
		
		// Extent and tiering data are refreshed before computing ratios so the optimal split uses
		// current statistics. A failure is only logged, and the calculation goes ahead on the
		// older data.
		if( !raidcmd.getCLIMode().isInit() )
		{
			try
			{
				pool.device.refreshMediaExtents( pool.getSASUid() );
				pool.updateAllTieringAttribute( null );
			}
			catch( Exception exx )
			{
				Tool.printDebugMsg( "pool " + pool.getSASIdString() + ", refreshStatistics ", exx );
			}
		}
		
		if( tierLevels.size() == 0 )
		{
			// With no tier= given, only a bare "auto" is accepted, and then every existing tier of
			// the pool becomes a target. tierRatios is never filled in this method, so the size
			// test here always passes and only isAutoRatio decides.
			if( !isAutoRatio || tierRatios.size() != 0 )
			{
				return RaidToolLib.invalidConfig( raidcmd, "command_specify_the_tier_for_reside_or_auto", null );
			}
			else
			{
				tierLevels.addAll( pool.getExistTiers() );
			}
		}
		// Nothing in this method ever adds to tierRatios, so this always forces auto ratios. The
		// explicit-ratio branch below cannot be reached from the shown parsing.
		if( tierRatios.size() == 0 )
		{
			isAutoRatio = true;
		}
		
		ArrayList<dataServiceCode.TierValueEntry> newratio = null;
		if( !isAutoRatio )
		{
			if( tierLevels.size() != tierRatios.size() )
			{
				return RaidToolLib.invalidConfig( raidcmd, "command_each_tier_level_should_specified_with_tier_ratio", null );
			}
			newratio = new ArrayList<dataServiceCode.TierValueEntry>();
			for( int i = 0 ; i < tierLevels.size() ; i++ )
			{
				dataServiceCode.TierValueEntry entry = new dataServiceCode.TierValueEntry( tierLevels.get( i ), tierRatios.get( i ) );
				newratio.add( entry );
			}
		}
		else
		{
			newratio = QuickFunc.calculateTierOptimalRatioForVV( vv, tierLevels, false );
		}
		
		try
		{
			if( !vv.isThinProvision() && !dev.supportFullProvTiering() )
			{
				return RaidToolLib.invalidConfig( raidcmd, "command_if_selected_full_provisioning_with_initialization_volume_can_reside_in_only_one_tier", null );
			}			
			// More than four tier entries are refused unless the volume is preallocated or its
			// size equals the minimum size of its own BAS.
			if( newratio.size() > 4  && 
					!vv.isPreallocate() &&
					vv.getSize() != vv.getOwnBAS().getMinVirtualVolSize() )
			{
				return RaidToolLib.invalidConfig( raidcmd, "command_max_numberof_tiers_for_volume_has_been_exceeded", null );
			}
			// Tiers the pool is removing cannot be named targets. For example, if tier 2 is being
			// removed and tierLevels is [0,2], the command fails on 2.
			ArrayList<Integer> tierIsRemoving = vv.getOwnSAS().getTiersToRemove();
			for( int tierToRem : tierIsRemoving )
			{
				if( tierLevels.contains( tierToRem ) )
				{
					return RaidToolLib.invalidConfig( raidcmd, "command_tier_with_name_has_removed", new String[] { tierToRem + ""} );
				}
			}
			vvJobs.configTierRatio( vv, newratio, isAutoRatio );
		}
		catch (Exception e )
		{
			return RaidToolLib.Fail( raidcmd );
		}
		return RaidToolLib.Successful( raidcmd );
	
	}
	private int setSSDCacheService( RaidCmd raidcmd, String[] arrayParms, boolean Init  )
	{
		int minParam = 3;
		int maxParam = 4;
		if( arrayParms.length < minParam )
		{
			return RaidToolLib.noRequiredParamter( raidcmd );
		}

		if( arrayParms.length > maxParam )
		{
			return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ maxParam ] + "" } );
		}

		Device dev = raidcmd.m_device;
		
		if( !dev.supportSSDAsCacheEI() )
		{
			return RaidToolLib.notSupportFW( raidcmd, "SSD_Cache_Pool_msg_FWNotSupport", null );
		}
		
		if( !dev.isSSDasCacheFunctionSupport() )
		{
			return RaidToolLib.LicenseInvalid( raidcmd, "SSD_Cache_Pool_msg_NoValidLicense", null );
		}
		
		boolean isEnable = false;		
		boolean isInit = false;
		for( int i = 2 ; i < arrayParms.length ; i++ )
		{

			switch( i )
			{
				case 2:
					String param = arrayParms[ i ];
					if( param.equalsIgnoreCase( "enable" ) )
					{
						isEnable = true;
					}
					else if( param.equalsIgnoreCase( "disable" ) )
					{
						isEnable = false;
					}
					else
					{
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[ i ] + "" } );
					}
					break;
									
				case 3:
					String str = arrayParms[ i ];
					if( str.equalsIgnoreCase( "-init" ) )
					{
						isInit = true;
					}
					break;
				default:
					break;
			}
    	}
		
		if( !raidcmd.getCLIMode().isInit() )
		{
			dev.refreshCtrlShutdownStatus();
		}
		// Read after the refresh, so in non-init mode the shutdown status is current. In init mode
		// the cached value is used.
		if( dev.isControllerShutdown )
		{
			return RaidToolLib.invalidStatus( raidcmd, "command_devce_has_been_shutdown", null );
		}		
		
		// Pool data is reloaded only when the caller asks and the CLI is not in init mode.
		// Failures are ignored, and the lookup below then works on whatever data is already
		// loaded.
		if( Init && !raidcmd.getCLIMode().isInit() )
		{
			try
			{
				dev.initAllSSDCachePools();
			}
			catch( Exception e){}
		}		

		// type 50: SSD cache pool logical drives
		ArrayList< LogicalDrive> lds = dev.dataManager.getEIObjects( 50 );
		LogicalDrive ld = null;

		// The CLI handles exactly one SSD cache pool. None gives "not exist", and more than one is
		// reported as unsupported.
		if( lds.size() < 1 )
		{
			return RaidToolLib.notExist( raidcmd, "command_ssd_cache_pool_not_exist", null );
		}
		else if( lds.size() > 1 )
		{
			return RaidToolLib.notSupportFW( raidcmd, "command_cli_not_support_multi_ssd_cache", null );
		}
		else
		{
			ld = lds.get( 0 );
		}
		
		try
		{
			LogicalDriveJobs ldJobs = new LogicalDriveJobs( 
					new LogicalDriveParam( (isEnable? LogicalDriveJobs.Keys.LD_RESTART.code():LogicalDriveJobs.Keys.LD_SHUTDOWN.code() ) ) );
			// Enabling restarts a logical drive that is shut down, and disabling shuts it down. A
			// request that matches the current state is refused instead of repeating the job.
			if( isEnable )
			{
				if( !ld.isShutdown() )
				{
					return RaidToolLib.invalidStatus( raidcmd, "command_ssd_cache_function_enable_already", null) ;
				}
				
				ldJobs.restartLD( ld );
			}
			else
			{
				if( ld.isShutdown() )
				{
					return RaidToolLib.invalidStatus( raidcmd, "command_ssd_cache_function_disable_already", null) ;
				}
				ldJobs.shutdownLD( ld );
			}
		}
		catch (JobException jobEx )
		{
			return RaidToolLib.Fail( raidcmd, jobEx );
		}      		
    		
		// The "-init" flag only takes effect in init CLI mode. It reloads enclosure, disk and
		// cache-pool data so later commands see the new state; any other word in this position is
		// ignored.
		if( isInit && raidcmd.getCLIMode().isInit() )
		{
			try
			{
				dev.initAllSAFTEDevices();
				dev.initAllDisks();
				dev.initAllSSDCachePools();
			}
			catch( Exception e){}
		}
		
		return RaidToolLib.Successful( raidcmd );
	}

	

	/**
	 * Adds one or more SSDs to the single SSD cache pool. Arguments from index 2 on are
	 * "disk=i,j,...", "-y" (no prompt) and "-r" (reset); at most three of them fit under maxParam.
	 */
	private int setSSDCacheAdd(RaidCmd raid, String[] arrayParms)
    {
        final int minParam = 2;
        final int maxParam = 5;

        if (arrayParms.length < minParam)
        {
            return RaidToolLib.noRequiredParamter(raid);
        }

        if (arrayParms.length > maxParam)
        {
            return RaidToolLib.invalidParamter(raid, "command_result_invalid_param", new String[] { arrayParms[maxParam] + "" });
        }

        String param = null;
        boolean noPrompt = false;
        boolean bReset = false;
        Device dev = raid.m_device;

        if (!dev.supportSSDAsCacheEI())
        {
            return RaidToolLib.notSupportFW(raid, "SSD_Cache_Pool_msg_FWNotSupport", null);
        }

        if (!dev.isSSDasCacheFunctionSupport())
        {
            return RaidToolLib.LicenseInvalid(raid, "SSD_Cache_Pool_msg_NoValidLicense", null);
        }

        ArrayList<Integer> addIdx = new ArrayList<Integer>();
        // Several "disk=" arguments accumulate into one list, so the same index may appear twice
        // and is then added twice.
        for (int i = 2; i < arrayParms.length; i++)
        {
            param = null;
            if (arrayParms[i].toLowerCase().startsWith("disk="))
            {
                param = arrayParms[i].substring("disk=".length());
                // "disk=" with nothing after it is rejected here; an empty part such as
                // "disk=1,,2" instead fails in parseInt.
                if (param.equalsIgnoreCase(""))
                {
                    return RaidToolLib.invalidParamter(raid, "command_result_invalid_param", new String[] { arrayParms[i] + "" });
                }
                for (String idx : param.split(","))
                {
                    try
                    {
                        addIdx.add(Integer.parseInt(idx));
                    }
                    catch (NumberFormatException e)
                    {
                        return RaidToolLib.invalidParamter(raid, "command_result_invalid_param", new String[] { idx + "" });
                    }
                }
            }
            else if (arrayParms[i].equalsIgnoreCase("-y"))
            {
                noPrompt = true;
                continue;
            }
            else if (arrayParms[i].equalsIgnoreCase("-r"))
            {
                bReset = true;
                continue;
            }
            else
            {
                return RaidToolLib.unknownParamter(raid, "command_cmd_known_param", new String[] { arrayParms[i] + "" });
            }
        }

        // The shutdown flag is refreshed only outside init mode; in init mode the value already
        // held on the device is trusted.
        if (!raid.getCLIMode().isInit())
        {
            dev.refreshCtrlShutdownStatus();
        }
        if (dev.isControllerShutdown)
        {
            return RaidToolLib.invalidStatus(raid, "command_devce_has_been_shutdown", null);
        }

        // Load failures are swallowed here, so a failed load shows up later as an empty list or a
        // bad index rather than as an exception.
        if (!raid.getCLIMode().isInit())
        {
            try
            {
                dev.initAllDisks();
            }
            catch (Exception e)
            {
            }
        }

        // Add indexes are positions in this physical disk list, so an index refers to the order
        // the list was loaded in, not to any ID stored on the disk.
        ArrayList<Disk> disks = (ArrayList<Disk>) dev.dataManager.getEIObjects(11 /* physical disk */);
        ArrayList<Disk> addList = new ArrayList<Disk>();
        for (int idx : addIdx)
        {
            if (idx < 0 || idx >= disks.size())
            {
                return RaidToolLib.notExist(raid, "command_disk_index", new String[] { idx + "" });
            }
            Disk disk = disks.get(idx);
            // A candidate must be good, belong to no logical drive (ID 0), not report drive status
            // 25, have a nonzero size and be an SSD; one failing disk rejects the whole request
            // before anything is added.
            if (disk.isGood() && 0 == disk.getLogicalDriveID() && !(25 == disk.getDriveStatus())
                    && disk.getDiskSize() > 0 && disk.isSSD())
            {
                addList.add(disk);
            }
            else
            {
                return RaidToolLib.InvalidTarget(raid, "command_selected_disk_is_not_valid_ssd_disk_for_ssd_cache_with_name", new String[] { idx + "" });
            }
        }
        // Unreachable with a non-empty addIdx, because every index either adds a disk or returns;
        // it catches a call with only flags and no "disk=".
        if (addList.size() <= 0)
        {
            return RaidToolLib.invalidParamter(raid, "command_please_select_at_least_one_disk", null);
        }

        // Pools are loaded after the disk checks, so an invalid disk is reported without querying
        // the pools.
        if (!raid.getCLIMode().isInit())
        {
            try
            {
                dev.initAllSSDCachePools();
            }
            catch (Exception e)
            {
            }
        }
        LogicalDrive ld = null;
        ArrayList<LogicalDrive> lds = (ArrayList<LogicalDrive>) dev.dataManager.getEIObjects(50 /* ssd cache pool */);
        // With no pool, ld stays null and the add job receives null; with more than one, the
        // command refuses because only a single pool is handled.
        if (lds.size() < 1)
        {
            ld = null;
        }
        else if (lds.size() > 1)
        {
            return RaidToolLib.notSupportFW(raid, "command_cli_not_support_multi_ssd_cache", null);
        }
        else
        {
            ld = lds.get(0);
        }
        try
        {
            SSDCacheJobs ssdCacheJobs = new SSDCacheJobs(new LogicalDriveParam(SSDCacheJobs.Keys.LD_SSDPOOL_ADDDISK.code()));
            ssdCacheJobs.addSSDDisk(dev, ld, addList);
        }
        catch (JobException jobEx)
        {
            return RaidToolLib.Fail(raid, jobEx);
        }

        String status = "";
        // A reset is offered only when the device reports one is needed; bReset and noPrompt
        // decide inside doReset whether it runs and whether the user is asked.
        if (dev.getNeedReset())
        {
            status = UTILITY.doReset(raid, bReset, noPrompt);
        }
        return RaidToolLib.Successful(raid, status, null);
    }

    /**
     * Removes member disks from the single SSD cache pool; only "disk=" arguments are accepted and
     * at most one fits under maxParam.
     */
    private int setSSDCacheRemove(RaidCmd raid, String[] arrayParms)
    {
        final int minParam = 2;
        final int maxParam = 3;

        if (arrayParms.length < minParam)
        {
            return RaidToolLib.noRequiredParamter(raid);
        }

        if (arrayParms.length > maxParam)
        {
            return RaidToolLib.invalidParamter(raid, "command_result_invalid_param", new String[] { arrayParms[maxParam] + "" });
        }

        String param = null;
        Device dev = raid.m_device;

        if (!dev.supportSSDAsCacheEI())
        {
            return RaidToolLib.notSupportFW(raid, "SSD_Cache_Pool_msg_FWNotSupport", null);
        }

        if (!dev.isSSDasCacheFunctionSupport())
        {
            return RaidToolLib.LicenseInvalid(raid, "SSD_Cache_Pool_msg_NoValidLicense", null);
        }

        ArrayList<Integer> removeIdx = new ArrayList<Integer>();
        for (int i = 2; i < arrayParms.length; i++)
        {
            param = null;
            if (arrayParms[i].toLowerCase().startsWith("disk="))
            {
                param = arrayParms[i].substring("disk=".length());
                if (param.equalsIgnoreCase(""))
                {
                    return RaidToolLib.invalidParamter(raid, "command_result_invalid_param", new String[] { arrayParms[i] + "" });
                }
                for (String idx : param.split(","))
                {
                    try
                    {
                        removeIdx.add(Integer.parseInt(idx));
                    }
                    catch (NumberFormatException e)
                    {
                        return RaidToolLib.invalidParamter(raid, "command_result_invalid_param", new String[] { idx + "" });
                    }
                }
            }
            else
            {
                return RaidToolLib.unknownParamter(raid, "command_cmd_known_param", new String[] { arrayParms[i] + "" });
            }
        }

        if (!raid.getCLIMode().isInit())
        {
            dev.refreshCtrlShutdownStatus();
        }
        if (dev.isControllerShutdown)
        {
            return RaidToolLib.invalidStatus(raid, "command_devce_has_been_shutdown", null);
        }

        if (!raid.getCLIMode().isInit())
        {
            try
            {
                dev.initAllDisks();
                dev.initAllSSDCachePools();
            }
            catch (Exception e)
            {
            }
        }
        ArrayList<LogicalDrive> lds = (ArrayList<LogicalDrive>) dev.dataManager.getEIObjects(50 /* ssd cache pool */);
        LogicalDrive ld = null;
        if (lds.size() == 1)
        {
            ld = (LogicalDrive) lds.get(0);
        }

        if (lds.size() < 1)
        {
            return RaidToolLib.notExist(raid, "command_ssd_cache_pool_not_exist", null);
        }
        else if (lds.size() > 1)
        {
            return RaidToolLib.notSupportFW(raid, "command_cli_not_support_multi_ssd_cache", null);
        }
        else if (((LogicalDrive347) ld).isLocked())
        {
            return RaidToolLib.invalidConfig(raid, "configSSDCacheDlg_msg_isLocked", null);
        }
        else
        {
            ld = (LogicalDrive) lds.get(0);
        }

        ArrayList<Disk> removeList = new ArrayList<Disk>();
        // Remove indexes are positions within the pool's member disk list, not the controller-wide
        // disk list that the add command indexes.
        ArrayList<Disk> disks = ld.getMemberDisk();
        for (int diskIdx : removeIdx)
        {
            if (diskIdx < 0 || diskIdx >= disks.size())
            {
                return RaidToolLib.notExist(raid, "command_disk_index", new String[] { diskIdx + "" });
            }

            Disk disk = disks.get(diskIdx);
            removeList.add(disk);
        }

        // Reached empty only when no "disk=" argument was given.
        if (removeList.size() <= 0)
        {
            return RaidToolLib.invalidParamter(raid, "command_please_select_at_least_one_disk", null);
        }

        SSDCacheJobs job = new SSDCacheJobs(new LogicalDriveParam(SSDCacheJobs.Keys.LD_SSDPOOL_REMOVEDISK.code()));
        try
        {
            job.removeSSDDisk(ld, removeList);
        }
        catch (JobException jobEx)
        {
            return RaidToolLib.Fail(raid, jobEx);
        }
        return RaidToolLib.Successful(raid);

    }
	
    /**
     * Changes the SED key. With no option the user is prompted; "password=old,new" or
     * "keyfile=old,new" sets it directly. Only one option fits under maxParam.
     */
    private int setSEDPassword(RaidCmd raid, String[] arrayParms)
    {
        final int minParam = 2;
        final int maxParam = 3;

        if (arrayParms.length < minParam)
        {
            return RaidToolLib.noRequiredParamter(raid);
        }

        if (arrayParms.length > maxParam)
        {
            return RaidToolLib.invalidParamter(raid, "command_result_invalid_param", new String[] { arrayParms[maxParam] + "" });
        }

        Device dev = raid.m_device;

        if (!dev.supportSelfEncryptDrive())
        {
            return RaidToolLib.notSupportFW(raid, "msg_SED_FWNotSupport", null);
        }

        if (!dev.isSelfEncryptDriveSupport())
        {
            return RaidToolLib.LicenseInvalid(raid, "msg_SED_NoValidLicense", null);
        }

        final int CHANGE_PW_PROMPT = -1;
        final int CHANGE_PW = 0;
        final int CHANGE_KEY_FILE = 1;
        int op = CHANGE_PW_PROMPT;
        String param = "";
        for (int i = minParam; i < arrayParms.length; i++)
        {
            // The first option moves op off CHANGE_PW_PROMPT, so a second option is refused here.
            if (op != CHANGE_PW_PROMPT)
            {
                return RaidToolLib.invalidParamter(raid, "command_cannot_do_multiple_operation", null);
            }

            if (arrayParms[i].toLowerCase().startsWith("password="))
            {
                op = CHANGE_PW;
                param = arrayParms[i].substring("password=".length());
                // Exactly one comma is required, splitting old from new; "password=old,new" has
                // one and passes, while "password=a,b,c" has two and is rejected.
                if ((param.length() - param.replace(",", "").length()) != 1)
                {
                    return RaidToolLib.invalidParamter(raid, "command_result_invalid_param", new String[] { arrayParms[i] + "" });
                }
            }
            else if (arrayParms[i].toLowerCase().startsWith("keyfile="))
            {
                op = CHANGE_KEY_FILE;
                param = arrayParms[i].substring("keyfile=".length());
                if ((param.startsWith("\"") && param.endsWith("\"")) || (param.startsWith("'") && param.endsWith("'")))
                {
                    param = param.substring(1, param.length() - 1);
                }
                // Outer quotes are stripped before the comma count, so "keyfile='old,new'" counts
                // one comma just as "keyfile=old,new" does.
                if ((param.length() - param.replace(",", "").length()) != 1)
                {
                    return RaidToolLib.invalidParamter(raid, "command_result_invalid_param", new String[] { arrayParms[i] + "" });
                }
            }
            else
            {
                return RaidToolLib.unknownParamter(raid, "command_cmd_known_param", new String[] { arrayParms[i] + "" });
            }
        }

        // The key and logical drives are loaded regardless of CLI mode; failures are ignored and
        // the checks below work with whatever was loaded.
        try
        {
            dev.preLoadSEDKey();
            dev.initAllLogicalDrives();
        }
        catch (Exception e)
        {
        }
        // A local key blocks the change when the controller does not support choosing a key type.
        if (!dev.isSupportSEDKeyType() && dev.hasLocalSEDEncryptionKey())
        {
            return RaidToolLib.invalidConfig(raid, "CheckSEDKey_msg_localKeyBeEnabled", null);
        }

        SEDJobs sedJobs = new SEDJobs();

        if (op == CHANGE_PW_PROMPT)
        {
            PASSWORD pass = new PASSWORD();
            return pass.getSEDPasswordPrompt(raid);
        }
        else if (op == CHANGE_PW || op == CHANGE_KEY_FILE)
        {
            // The pattern is the single character class of a comma, so "old,new" yields {"old",
            // "new"}. A trailing empty part is dropped by split, so "old," gives only oldPass and
            // newPass stays "".
            String[] pwds = param.split("[,]");
            String oldPass = "";
            String newPass = "";

            if (pwds.length >= 1)
            {
                oldPass = pwds[0];
            }

            if (pwds.length >= 2)
            {
                newPass = pwds[1];
            }

            // Each half may carry its own quotes, stripped only when the same quote opens and
            // closes it; a single lone quote is left as is.
            if ((newPass.startsWith("\"") && newPass.endsWith("\"")) || (newPass.startsWith("'") && newPass.endsWith("'")))
            {
                newPass = newPass.substring(1, newPass.length() - 1);
            }

            if ((oldPass.startsWith("\"") && oldPass.endsWith("\"")) || (oldPass.startsWith("'") && oldPass.endsWith("'")))
            {
                oldPass = oldPass.substring(1, oldPass.length() - 1);
            }

            try
            {
                // The final flag tells the job whether the two values are key file paths instead
                // of passwords.
                sedJobs.modifySEDKey(true, dev, null, oldPass, newPass, op == CHANGE_KEY_FILE);
            }
            catch (JobException e)
            {
                return RaidToolLib.Fail(raid, e);
            }
            catch (Exception e)
            {
                return RaidToolLib.Fail(raid);
            }
        }
        return RaidToolLib.Successful(raid);
    }

    /**
     * Enables or disables the SED key on the SSD cache pool; arguments start at index 3, and at
     * most one "password=" or "keyfile=" fits.
     */
    private int setSSDCacheSED(RaidCmd raid, String[] arrayParms, boolean isEnable)
    {
        final int minParam = 3;
        final int maxParam = 4;

        if (arrayParms.length < minParam)
        {
            return RaidToolLib.noRequiredParamter(raid);
        }

        if (arrayParms.length > maxParam)
        {
            return RaidToolLib.invalidParamter(raid, "command_result_invalid_param", new String[] { arrayParms[maxParam] + "" });
        }

        Device dev = raid.m_device;

        if (!dev.supportSelfEncryptDrive())
        {
            return RaidToolLib.notSupportFW(raid, "msg_SED_FWNotSupport", null);
        }

        if (!dev.isSelfEncryptDriveSupport())
        {
            return RaidToolLib.LicenseInvalid(raid, "msg_SED_NoValidLicense", null);
        }

        if (!dev.supportSSDAsCacheEI())
        {
            return RaidToolLib.notSupportFW(raid, "SSD_Cache_Pool_msg_FWNotSupport", null);
        }

        if (!dev.isSSDasCacheFunctionSupport())
        {
            return RaidToolLib.LicenseInvalid(raid, "SSD_Cache_Pool_msg_NoValidLicense", null);
        }

        // only the first SSD cache pool is handled
        ArrayList<Integer> ldList = new ArrayList<Integer>();
        ldList.add(0);

        boolean passwordByFile = false;
        String param = null;
        for (int i = minParam; i < arrayParms.length; i++)
        {
            // param is set by the first option, so a second option is refused.
            if (param != null)
            {
                return RaidToolLib.invalidParamter(raid, "command_cannot_do_multiple_operation", null);
            }

            if (arrayParms[i].toLowerCase().startsWith("password="))
            {
                passwordByFile = false;
                param = arrayParms[i].substring("password=".length());
                // An empty password is refused only here; an empty "keyfile=" is passed on to the
                // job.
                if ("".equals(param))
                {
                    return RaidToolLib.invalidParamter(raid, "CheckSEDKey_msg_passwordCannotEmpty", null);
                }
            }
            else if (arrayParms[i].toLowerCase().startsWith("keyfile="))
            {
                passwordByFile = true;
                param = arrayParms[i].substring("keyfile=".length());
            }
            else
            {
                return RaidToolLib.unknownParamter(raid, "command_cmd_known_param", new String[] { arrayParms[i] + "" });
            }
        }

        if (!raid.getCLIMode().isInit())
        {
            try
            {
                dev.preLoadSEDKey();
                dev.initAllSSDCachePools();
                dev.initAllDisks();
            }
            catch (Exception e)
            {
            }
        }

        ArrayList<LogicalDrive> enableLDList = new ArrayList<LogicalDrive>();
        // The list is copied so that later reloads of the pool data do not change what this loop
        // walks.
        ArrayList<LogicalDrive> lds = new ArrayList<LogicalDrive>((ArrayList<LogicalDrive>) dev.dataManager.getEIObjects(50 /* ssdcache */));
        for (int ldIdx : ldList)
        {
            // Pool count is checked inside the loop so each index in ldList meets the same
            // single-pool rule.
            if (lds.size() > 1)
            {
                return RaidToolLib.invalidStatus(raid, "command_invalid_status_cli_not_support_multi_ssd_cache", null);
            }
            if (lds.size() < 1)
            {
                return RaidToolLib.notExist(raid, "command_ssd_cache_pool_not_exist", null);
            }
            if (ldIdx < 0 || ldIdx >= lds.size())
            {
                return RaidToolLib.notExist(raid, "command_invalid_ssd_cache_pool_index", new String[] { ldIdx + "" });
            }
            enableLDList.add(lds.get(ldIdx));
        }

        SEDJobs sedJobs = new SEDJobs();
        for (LogicalDrive ld : enableLDList)
        {
            try
            {
                if (isEnable)
                {
                    // Whether a global key already exists is passed to the job, which decides how
                    // the key is applied.
                    sedJobs.enableSEDKey(dev.hasGlobalSEDEncryptionKey(), dev, ld, param, passwordByFile);
                }
                else
                {
                    sedJobs.disableSEDKey(dev.hasGlobalSEDEncryptionKey(), dev, ld, param, passwordByFile);
                }
            }
            catch (JobException e)
            {
                return RaidToolLib.Fail(raid, e);
            }
            catch (Exception e)
            {
                return RaidToolLib.Fail(raid);
            }
        }

        // In init mode the cached pool and key state is reloaded after the job so later commands
        // in the same session see the change; outside init mode each command loads fresh data
        // first.
        if (raid.getCLIMode().isInit())
        {
            try
            {
                dev.initAllSSDCachePools();
                dev.preLoadSEDKey();
            }
            catch (Exception e)
            {
            }
        }
        return RaidToolLib.Successful(raid);
    }

    /**
     * Unlocks the SSD cache pool's SED key from a password or key file; unlike enable, an empty
     * password is not refused here.
     */
    private int setSSDCacheSEDUnlock(RaidCmd raid, String[] arrayParms)
    {
        final int minParam = 3;
        final int maxParam = 4;

        if (arrayParms.length < minParam)
        {
            return RaidToolLib.noRequiredParamter(raid);
        }

        if (arrayParms.length > maxParam)
        {
            return RaidToolLib.invalidParamter(raid, "command_result_invalid_param", new String[] { arrayParms[maxParam] + "" });
        }

        Device dev = raid.m_device;

        if (!dev.supportSelfEncryptDrive())
        {
            return RaidToolLib.notSupportFW(raid, "msg_SED_FWNotSupport", null);
        }

        if (!dev.isSelfEncryptDriveSupport())
        {
            return RaidToolLib.LicenseInvalid(raid, "msg_SED_NoValidLicense", null);
        }

        if (!dev.supportSSDAsCacheEI())
        {
            return RaidToolLib.notSupportFW(raid, "SSD_Cache_Pool_msg_FWNotSupport", null);
        }

        if (!dev.isSSDasCacheFunctionSupport())
        {
            return RaidToolLib.LicenseInvalid(raid, "SSD_Cache_Pool_msg_NoValidLicense", null);
        }

        // only the first SSD cache pool is handled
        ArrayList<Integer> ldList = new ArrayList<Integer>();
        ldList.add(0);

        boolean passwordByFile = false;
        String param = null;
        // Only one of "password=" or "keyfile=" may be given.
        for (int i = minParam; i < arrayParms.length; i++)
        {
            if (param != null)
            {
                return RaidToolLib.invalidParamter(raid, "command_cannot_do_multiple_operation", null);
            }

            if (arrayParms[i].toLowerCase().startsWith("password="))
            {
                passwordByFile = false;
                param = arrayParms[i].substring("password=".length());
            }
            else if (arrayParms[i].toLowerCase().startsWith("keyfile="))
            {
                passwordByFile = true;
                param = arrayParms[i].substring("keyfile=".length());
            }
            else
            {
                return RaidToolLib.unknownParamter(raid, "command_cmd_known_param", new String[] { arrayParms[i] + "" });
            }
        }

        if (!raid.getCLIMode().isInit())
        {
            try
            {
                dev.preLoadSEDKey();
                dev.initAllSSDCachePools();
                dev.initAllDisks();
            }
            catch (Exception e)
            {
            }
        }

        ArrayList<LogicalDrive> unlockLDList = new ArrayList<LogicalDrive>();
        ArrayList<LogicalDrive> lds = new ArrayList<LogicalDrive>((ArrayList<LogicalDrive>) dev.dataManager.getEIObjects(50 /* ssdcache */));
        for (int ldIdx : ldList)
        {
            if (lds.size() > 1)
            {
                return RaidToolLib.invalidStatus(raid, "command_invalid_status_cli_not_support_multi_ssd_cache", null);
            }
            if (lds.size() < 1)
            {
                return RaidToolLib.notExist(raid, "command_ssd_cache_pool_not_exist", null);
            }
            if (ldIdx < 0 || ldIdx >= lds.size())
            {
                return RaidToolLib.notExist(raid, "command_invalid_ssd_cache_pool_index", new String[] { ldIdx + "" });
            }
            unlockLDList.add(lds.get(ldIdx));
        }

        SEDJobs sedJobs = new SEDJobs();
        for (LogicalDrive ld : unlockLDList)
        {
            try
            {
                sedJobs.unlockSEDKey(dev, ld, param, passwordByFile);
            }
            catch (JobException e)
            {
                return RaidToolLib.Fail(raid, e);
            }
            catch (Exception e)
            {
                return RaidToolLib.Fail(raid);
            }
        }

        // Same post-job reload as the enable path, done only in init mode.
        if (raid.getCLIMode().isInit())
        {
            try
            {
                dev.initAllSSDCachePools();
                dev.preLoadSEDKey();
            }
            catch (Exception e)
            {
            }
        }
        return RaidToolLib.Successful(raid);
    }	
	

	
	private int setLDSED(RaidCmd raidcmd, String[] arrayParms, boolean isEnable)
	{
		int minParam = 4;
		int maxParam = 5;

		if ( arrayParms.length <  minParam)
			return RaidToolLib.noRequiredParamter(raidcmd);
		
		if ( arrayParms.length >  maxParam)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[maxParam] +""});

		Device device = raidcmd.m_device;

		//check fw is supported
		if (device.supportSelfEncryptDrive() == false)
			return RaidToolLib.notSupportFW(raidcmd, "msg_SED_FWNotSupport", null);
		//check license is supported
		if(device.isSelfEncryptDriveSupport() == false)
			return RaidToolLib.LicenseInvalid(raidcmd, "msg_SED_NoValidLicense", null);

		boolean isKeyFile = false;
		ArrayList<LogicalDrive> selectedLDList = new ArrayList<LogicalDrive>();
		
		
		String sedPassword =null;
		// Only one password= or keyfile= argument is accepted. Once a value is set, any further
		// argument is rejected as a multiple operation.
		for (int i = minParam ; i < arrayParms.length ; i++)
		{
			if (sedPassword != null)
				return RaidToolLib.invalidParamter(raidcmd, "command_cannot_do_multiple_operation", null);
			
			if ( arrayParms[i].toLowerCase().startsWith("password=") )
			{
				isKeyFile = false;
				// Offset 9 is the length of "password=". The prefix is matched case-insensitively,
				// but the value keeps its case.
				sedPassword = arrayParms[i].substring(9);
			}
			else if ( arrayParms[i].toLowerCase().startsWith("keyfile=") )
			{
				isKeyFile = true;
				sedPassword = arrayParms[i].substring(8);							
				
				// A key file path wrapped in matching double or single quotes has the quotes
				// removed. For example, keyfile="a b.key" becomes a b.key.
				if ((sedPassword.startsWith("\"") && sedPassword.endsWith("\"") == true) || (sedPassword.startsWith("'") && sedPassword.endsWith("'") == true) )
					sedPassword = sedPassword.substring(1, sedPassword.length() - 1);
			}
			else 
				return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[]{ arrayParms[i] + ""});
		}
		
		
		// Load failures are ignored here. A drive missing after this shows up below as a not-found
		// or out-of-range index.
		try {		
			
				device.preLoadSEDKey();
				device.initAllLogicalDrives();
				device.initAllDisks();
			
						
        } catch (Exception e) { }
         
        

		DataManager dataManager = device.dataManager;
		ArrayList<LogicalDrive> realDeviceList = new ArrayList<LogicalDrive>(dataManager.getEIObjects(12));
		String paramValue = arrayParms[3];
		// An empty selection is rejected before the comma split, since "".split(",") would yield
		// one empty token.
		if ( paramValue.equalsIgnoreCase("") )
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[3] + ""});

		boolean isIDMode = false;
		String [] valueList = paramValue.split(",");
		// The first token decides how the whole list is read. A decimal value no larger than the
		// drive count means list indexes. Otherwise the list is read as hex drive IDs. For
		// example, with 3 drives, "2" is an index, while "5" and "1a" are IDs. A value equal to
		// the count still counts as an index and is rejected as out of range in the loop.
		try {;
			int newValue = Integer.parseInt(valueList[0], 10);

			if (newValue > realDeviceList.size())
				throw new NumberFormatException();
			
		}catch(NumberFormatException e2){
			try {
				
				//check valu is a valid hex
				int newValue = Integer.parseInt(valueList[0], 16);
				isIDMode = true;
				
			}catch(NumberFormatException e){
				// This reports arrayParms[1], not the bad token.
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[1] + ""});
			}			
		}		
		
		// Every token is parsed in the mode chosen by the first one. One bad token aborts the
		// command before any drive is changed.
		for (String value : valueList)
		{
			try
			{
				int newValue;
				if ( isIDMode == true )
				{
					newValue = Integer.parseInt(value, 16);
					LogicalDrive ld = null;
					if ( ( ld = device.getLogicalDriveObject(newValue) ) != null )
					{
						selectedLDList.add(ld);
					}
					else
					{
						return RaidToolLib.notExist(raidcmd, "command_show_ld_not_found", new String[]{ Integer.toHexString(newValue) });
					}
				}
				else
				{
					newValue = Integer.parseInt(value, 10);
					// Indexes are zero-based positions in the data manager's drive list.
					if ( newValue < 0 || newValue >= realDeviceList.size() )
						return RaidToolLib.notExist(raidcmd, "command_invalid_ld_index", new String[]{ newValue+""});
					else
						selectedLDList.add(realDeviceList.get(newValue));
				}
			}
			catch (NumberFormatException nfe)
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ value + ""});
			}
		}
		
		SEDJobs sedJob = new SEDJobs();

		for (LogicalDrive logicalDrive : selectedLDList)
		{
			try {
				// When key types are supported, an enable with no password uses the global key.
				// Otherwise the device's global-key state decides.
				if(isEnable == true)
					sedJob.enableSEDKey( device.isSupportSEDKeyType() ?(sedPassword == null ? true : false):device.hasGlobalSEDEncryptionKey(),device, logicalDrive, sedPassword, isKeyFile);
				else{
					// In key-type mode, disable needs sedPassword to be set, because it is
					// compared against the default key.
					if(device.isSupportSEDKeyType() ){
						String globalKey = device.getDefaultSEDEncryptionKey(false);
						// the key is global when the given password (or key file content) matches the default key
						boolean isGlobalKey = isKeyFile? sedJob.getSEDKeyByFile(sedPassword).equals(globalKey):sedPassword.equals(globalKey);
						sedJob.disableSEDKey(isGlobalKey, device, logicalDrive, sedPassword, isKeyFile);
					}
					else
						sedJob.disableSEDKey(device.hasGlobalSEDEncryptionKey(),device, logicalDrive, sedPassword, isKeyFile);
				}

				// In init mode, the drive and each of its member disks are refreshed, so the data
				// shown afterwards reflects the new state.
				if (raidcmd.getCLIMode().isInit())
				{
					device.refreshEIObjectData(logicalDrive);
					ArrayList disk = logicalDrive.getDiskList();
					for (int idx = 0 ; idx < disk.size() ; idx++)
					{
						Disk dk = (Disk)disk.get(idx);
						dk.refreshData();
					}
				}
		        
			} catch (JobException e) {
				return RaidToolLib.Fail(raidcmd, e);
			} catch (Exception e) {
				return RaidToolLib.Fail(raidcmd);
			}
			
		}

		return RaidToolLib.Successful(raidcmd);			
	}

	
	/**
	 * Same argument rules as setLDSED, except that key file paths are used as given, with no quote
	 * stripping.
	 */
	private int setLDSEDUnlock(RaidCmd raidcmd, String[] arrayParms)
	{
		int minParam = 4;
		int maxParam = 5;
		
		if ( arrayParms.length <  minParam)
			return RaidToolLib.noRequiredParamter(raidcmd);
		if ( arrayParms.length >  maxParam)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[maxParam] +""});

		Device device = raidcmd.m_device;

		//check fw is supported
		if (device.supportSelfEncryptDrive() == false)
			return RaidToolLib.notSupportFW(raidcmd, "msg_SED_FWNotSupport", null);
		//check license is supported
		if(device.isSelfEncryptDriveSupport() == false)
			return RaidToolLib.LicenseInvalid(raidcmd, "msg_SED_NoValidLicense", null);

		boolean isKeyFile = false;
		ArrayList<LogicalDrive> selectedLDList = new ArrayList<LogicalDrive>();

		
		String sedPassword =null;
		for (int i = minParam ; i < arrayParms.length ; i++)
		{
			if (sedPassword != null)
				return RaidToolLib.invalidParamter(raidcmd, "command_cannot_do_multiple_operation", null);
			
			if ( arrayParms[i].toLowerCase().startsWith("password=") )
			{
				isKeyFile = false;
				sedPassword = arrayParms[i].substring(9);
			}
			else if ( arrayParms[i].toLowerCase().startsWith("keyfile=") )
			{
				isKeyFile = true;
				sedPassword = arrayParms[i].substring(8);				
			}
			else 
				return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[]{ arrayParms[i] + ""});
		}
		try {		
			
				device.preLoadSEDKey();
				device.initAllLogicalDrives();
				device.initAllDisks();
			
							
        } catch (Exception e) { }
         
		DataManager dataManager = device.dataManager;
		ArrayList<LogicalDrive> realDeviceList = new ArrayList<LogicalDrive>(dataManager.getEIObjects(12));
		String paramValue = arrayParms[3];
		if ( paramValue.equalsIgnoreCase("") )
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[3] + ""});
		
		boolean isIDMode = false;
		String [] valueList = paramValue.split(",");
		
		// The same index-or-hex-ID rule as in setLDSED applies here.
		try {
			int newValue = Integer.parseInt(valueList[0], 10);
			if (newValue > realDeviceList.size())
				throw new NumberFormatException();
		}catch(NumberFormatException e2){
			try {
				
				//check valu is a valid hex
				int newValue = Integer.parseInt(valueList[0], 16);
				isIDMode = true;
				
			}catch(NumberFormatException e){
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[1] + ""});
			}			
		}	
		
		for (String value : valueList)
		{
			try
			{
				int newValue;
				if ( isIDMode == true )
				{
					newValue = Integer.parseInt(value, 16);
					LogicalDrive ld = null;
					if ( ( ld = device.getLogicalDriveObject(newValue) ) != null )
					{
						selectedLDList.add(ld);
					}
					else
					{
						return RaidToolLib.notExist(raidcmd, "command_show_ld_not_found", new String[]{ Integer.toHexString(newValue) });
					}
				}
				else
				{
					newValue = Integer.parseInt(value, 10);
					if ( newValue < 0 || newValue >= realDeviceList.size() )
						return RaidToolLib.notExist(raidcmd, "command_invalid_ld_index", new String[]{ newValue+""});
					else
						selectedLDList.add(realDeviceList.get(newValue));
				}
			}
			catch (NumberFormatException nfe)
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ value + ""});
			}
		}
		
		SEDJobs sedJob = new SEDJobs();

		// Drives are unlocked in selection order. A failure returns at once, and earlier unlocks
		// stay in effect.
		for (LogicalDrive logicalDrive : selectedLDList)
		{
			try {
				sedJob.unlockSEDKey( device, logicalDrive, sedPassword, isKeyFile);
			} catch (JobException e) {
				return RaidToolLib.Fail(raidcmd, e);
			} catch (Exception e) {
				return RaidToolLib.Fail(raidcmd);
			}
			
		}
		// After unlocking in init mode, the SAS, BAS and BAT objects are reloaded. A reload
		// failure does not change the successful result.
		if ( raidcmd.getCLIMode().isInit() )
	    {
	        try
	        {
	            device.initAllSASAndBASAndBAT();
	        }
	        catch (AgentException ae)
	        {

	        }
	        catch (EIException ee)
	        {

	        }		   
	     }
		
		return RaidToolLib.Successful(raidcmd);	
	}
	/**
	 * Takes exactly three arguments. arrayParms[2] is a comma-separated list of decimal disk
	 * indexes. Every disk is checked before any erase starts.
	 */
	private int setSEDErase(RaidCmd raidcmd, String[] arrayParms)
	{
			int minParam = 3;
			int maxParam = 3;

			/*simple check length first*/
			if ( arrayParms.length < minParam  )
				return RaidToolLib.noRequiredParamter(raidcmd);
			else if ( arrayParms.length > maxParam  )
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[maxParam] + ""});
			
			//prepare
			Device device = raidcmd.m_device;

			//Check
			if (device.supportSelfEncryptDrive() == false)
				return RaidToolLib.notSupportFW(raidcmd, "msg_SED_FWNotSupport", null);
			if(device.isSelfEncryptDriveSupport() == false)
				return RaidToolLib.LicenseInvalid(raidcmd, "msg_SED_NoValidLicense", null);
			/*get all items*/
			ArrayList<Integer> items = new ArrayList<Integer>();
			// Only position 2 holds data. Positions 0 and 1 are the command words.
			for (int i = 2; i < arrayParms.length; i++)
			{
				switch(i)
				{
					case 2:
						String valueList = arrayParms[i];
						if ( valueList.equalsIgnoreCase("") == true )
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + ""});
						
						String [] checkerList = valueList.split(",");
						for (String value : checkerList)
						{
							try
							{
								int newValue = Integer.parseInt(value);
								items.add(newValue);
							}
							catch (NumberFormatException nfe)
							{
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ value + ""});
							}
						}						
						break;
				}
			}
			
			/*check device 	exist*/
			try{
				device.initAllDisks();
			}catch(Exception e){
			}

			DataManager dataManager = device.dataManager;

			ArrayList<Disk> realDeviceList = new ArrayList<Disk>(dataManager.getEIObjects(11));

            
            // Any failing disk aborts the whole command, so either all listed disks are erased or
            // none are.
            for (int itemIndex:items) {
                if (itemIndex < 0 || itemIndex >= realDeviceList.size()) {
                    return RaidToolLib.notExist(raidcmd, "command_invalid_disk_index", new String[]{ itemIndex+""});
                }
                Disk disk = realDeviceList.get(itemIndex);
                int slotnum = disk.getSlotNumberNoCumu();
                String configure = "";
                // Disks in an expansion enclosure are reported as "jbar:<id>:<slot>". Other disks
                // are reported by slot number only.
                configure = device.getJBODIdByDisk(disk) == -1?"":"jbar:"+device.getJBODIdByDisk(disk)+":";
                
                if (!disk.isEncryptionSupported()) {
                    return RaidToolLib.invalidConfig(raidcmd, "command_disk_with_name_doesnot_support_sed", new String[]{configure+slotnum});
                }
                int ldid = disk.getLogicalDriveID(),ds = disk.getDriveStatus();
                // A disk belonging to a logical drive is refused unless its drive status is 0 or
                // 9.
                if (ldid != 0 && ds != 0
						&& ds != 9
                ) {
                    return RaidToolLib.invalidConfig(raidcmd, "command_disk_with_name_is_member_of_ld_or_ssd_cache_pool", new String[]{configure+slotnum});
                }
                if (!disk.isEncryptionEnabled()) {
                    return RaidToolLib.invalidConfig(raidcmd, "command_disk_with_name_doesnot_enable_sed_function", new String[]{configure+slotnum});
                }               
            }
			// The erase itself is delegated to the controller disk clear handler, which receives
			// the same arguments.
			return this.setControllerDiskClear(raidcmd, arrayParms);

	}

		
    /**
     * Arguments: [1] is the one-based hostboard number, [2] is the type index, and the rest are
     * the optional flags -r and -y, given in any order.
     */
    private int setHostboard(RaidCmd raidcmd, String[] arrayParms, boolean init)
    {
    	
    	//check parameter
    	if ( arrayParms.length < 3 )
    		return RaidToolLib.noRequiredParamter(raidcmd);
    	if ( arrayParms.length > 5 )
    		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[5] + ""});
    	
    	Device device = raidcmd.m_device;
    	
    	if ( device.isSupportFourInOneHostBoard() == false )
    	{
    		//If hostboard type is not supported, should not support set hostboard channel type.
    		return RaidToolLib.notSupportFW(raidcmd);
    	}
    	
    	//get hostboard index
    	int user_hbIndex = -1, hbIndex = -1, typeIndex = -1;
    	ArrayList<Integer> channelList = new ArrayList<Integer>();
    	SAS device_disk = null;
    	
    	
    	for (int i = 1 ; i < arrayParms.length ; i++)
    	{
    		switch (i)
    		{
    			case 1:
    				try
    				{
    					user_hbIndex = Integer.parseInt(arrayParms[i]);
    					// The user gives a one-based number, and the device API takes a zero-based
    					// index. For example, 1 becomes 0.
    					hbIndex = user_hbIndex -1;
    				}
    				catch (NumberFormatException nfe)
    				{
    					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + ""});
    				}
    				
    				if (hbIndex < 0)
    					return RaidToolLib.notExist(raidcmd, "command_no_such_hostboard", new String[]{user_hbIndex+""});
    				
    				break;
    						
    			case 2:
    				try{
    					typeIndex = Integer.parseInt(arrayParms[i]);
    				}
    				catch (NumberFormatException nfe)
    				{
    					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[i] + ""});
    				}
    				
    				if (typeIndex < 0)
    					return RaidToolLib.notExist(raidcmd, "command_no_such_type_index", new String[]{typeIndex+""});

    	    		break;

    		}
    	}	
    	
		boolean bReset = false;
		boolean bPrompt = false;
    	// Any argument from position 3 on that is not -r or -y is rejected.
    	for (int idx = 3; idx < arrayParms.length; idx++)
    	{
    		if (arrayParms[idx].equalsIgnoreCase("-r"))
    		{
    			bReset = true;
    		}
    		else
    		{
    			if (arrayParms[idx].equalsIgnoreCase("-y") == false)
    			{
			    	return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[]{arrayParms[idx]});
    			}

    			bPrompt = true;
    		}
    	}

		// Channels and host LUNs are loaded so the mapping check below can run. Load errors are
		// ignored.
		try
		{
			device.initAllChannels();
			device.initAllSAFTEDevices();
			device.initAllHostLuns();
		}
		catch (Exception e)
		{
			
		}
		
		//Get all Hostboard in the same index
		Vector	HBList = device.getHostBoardByIndex(hbIndex);
		
		//check exist??
		if (HBList.size() == 0)
		{
			return RaidToolLib.notExist(raidcmd, "command_no_such_hostboard", new String[]{user_hbIndex+""});
		}
		
		//Check
		for (int idx = 0 ; idx < HBList.size() ; idx++)
		{
			// Each entry is a Vector. Element 0 is an Integer and element 5 is the list of channel
			// numbers.
			Vector HB = (Vector)HBList.get(idx);
						
			int hotIdx = ((Integer)HB.get(0)).intValue();
			ArrayList<Integer> channels = (ArrayList<Integer>)HB.get(5);
			
			// The type cannot change while any channel on this hostboard has a LUN mapping.
			for (int chlIndex : channels)
			{
				Channel channel = device.getChannelObject(chlIndex);
				if (channel != null && channel.isMapped() == true)
					return RaidToolLib.invalidConfig(raidcmd, "command_channel_on_target_hostboard_has_lun_mapping_configure", null);
			}
		}
				
			
        
 		if ( bPrompt == false )
 		{

 			int nResult = -1;
 			PromptMessage PromptMsg = new PromptMessage(raidcmd, "Are you sure to change hostboard channel type ? (y or n)");
 
 			// The prompt is repeated until an answer arrives. A result of -1 aborts with no
 			// change.
 			do
 			{
 				nResult = PromptMsg.DoAsk("y", "n", "");
 			}while (nResult == PromptMessage.NO_INPUT);			
 			
 			if (nResult == -1)
 			{
 				return RaidToolLib.userAbort(raidcmd);
 			}
 			
         }
		
		
     
		try
		{
			JobProgress jobProgress = new JobProgress(DeviceJobs.Keys.DEVICE_SETHOSTBOARDTYPE.key(), 1);
			DeviceParam jobParam = new DeviceParam(DeviceJobs.Keys.DEVICE_SETHOSTBOARDTYPE.code());
	    	DeviceJobs deviceJobs = new DeviceJobs(jobParam);
	    	deviceJobs.setHostboardType(device, hbIndex, typeIndex, jobProgress);
	    	

			// In init mode, the SAFTE devices are reloaded after the change, and a reload error is
			// ignored.
			if ( raidcmd.getCLIMode().isInit() )
			{
		        try
		        {
		            device.initAllSAFTEDevices();
		    	}
		        catch (Exception ae)
		        {

		        }		
			}	
			
		}
		catch (JobException jex)
		{
			return RaidToolLib.Fail(raidcmd, jex);
		}
		catch (Exception ex)
		{
			return RaidToolLib.EIException(raidcmd);
		}
		
	

		// The reset happens only after a successful type change. Passing bPrompt decides whether
		// the reset is confirmed again.
		String statusMessage = UTILITY.doReset(raidcmd, bReset, bPrompt);
  		return RaidToolLib.Successful(raidcmd, statusMessage, null);


    }

    /**
     * Renders slot 2 and slot 3 of the Vector as an XML string with one "oracle" element per map
     * key. Any exception is printed and an empty string is returned instead of partial XML.
     */
    public String writeXmlFile(Vector allList)
    {
        try
        {
            Document document = DocumentHelper.createDocument();
            Element rootElement = document.addElement("xml");

            ArrayList<String> tablelist = new ArrayList<String>();
            tablelist = (ArrayList<String>) allList.get(2);

            HashMap<String, List<DbInfo>> DBlist = (HashMap<String, List<DbInfo>>) allList
                    .get(3);
            if (DBlist.size() != 0)
            {
                Iterator it = DBlist.keySet().iterator();
                while (it.hasNext())
                {

                    Element oracleElement = rootElement.addElement("oracle");
                    oracleElement.addAttribute("stype", "db");

                    String key = (String) it.next();

                    // The key is expected to hold at least two colon-separated parts. A key
                    // without a colon makes array[1] throw, which ends the whole render in the
                    // catch.
                    String[] array = key.split(":");

                    String dbname = "";

                    String ip = "";

                    String port = "";

                    String username = "";

                    String password = "";

                    String status = "";

                    // Takes the first entry line containing both key parts as substrings, so a
                    // part that also appears inside another entry can match the wrong line. If
                    // none matches, the host element keeps empty texts.
                    for (int k = 0; k < tablelist.size(); k++)
                    {
                        String str = tablelist.get(k);

                        if (!(str.contains(array[0]) && str.contains(array[1])))
                        {
                            continue;

                        }

                        // Entry layout is status;type;user;pass;ip;name;port, the same one
                        // getDBFFromJSON builds. Index 1 (type) is not written to the XML.
                        String[] result = str.split(";");

                        status = result[0];

                        username = result[2];

                        password = result[3];

                        ip = result[4];

                        dbname = result[5];

                        port = result[6];

                        break;
                    }

                    Element oracleChildElement = oracleElement.addElement("host");
                    oracleChildElement.addElement("name").setText(dbname);
                    oracleChildElement.addElement("ip").setText(ip);
                    oracleChildElement.addElement("port").setText(port);
                    oracleChildElement.addElement("user").setText(username);
                    oracleChildElement.addElement("pwd").setText(password);
                    oracleChildElement.addElement("status").setText(status);

                    List<DbInfo> rlist = new ArrayList<DbInfo>();
                    rlist = (List<DbInfo>) DBlist.get(key);

                    for (int c = 0; c < rlist.size(); c++)
                    {
                        DbInfo db = new DbInfo();
                        db = rlist.get(c);

                        Element oracleChildElement2 = oracleElement.addElement("node");
                        oracleChildElement2.addElement("name").setText(db.getServername());
                        oracleChildElement2.addElement("ip").setText(db.getIp());
                        oracleChildElement2.addElement("port").setText(db.getPort());
                        oracleChildElement2.addElement("user").setText(db.getUsername());
                        oracleChildElement2.addElement("pwd").setText(db.getPassword());
                        oracleChildElement2.addElement("status").setText(db.getStatus());
                    }
                }
            }

            XMLWriter writer = null;
            // Pretty-printed UTF-8 output; the string is returned directly, so the encoding only
            // affects the XML declaration.
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("utf-8");

            StringWriter sw = new StringWriter();
            writer = new XMLWriter(sw, format);
            writer.write(document);
            writer.close();

            return sw.getBuffer().toString();

        }
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
        }
        return "";
    }
    

    
    /**
     * Builds the text file body sent to an agent as DbParam.txt: one cluster line from slot 0
     * (host) or slot 1 (second node), then database lines. An IOException leaves whatever was
     * buffered before the failure, possibly nothing if the BufferedWriter was not flushed.
     */
    public String writetotxtfile(boolean isHost, Vector allList)
    {
        
        StringWriter sw = new StringWriter();
        BufferedWriter buff = new BufferedWriter(sw);
        try
        {

            List<String> list2 = new ArrayList<String>();
            String infoparameter = null;

            ArrayList<String> list1 = new ArrayList<String>();
            list1 = (ArrayList<String>) allList
                    .get((isHost ? 0 : 1));

            ArrayList<String> tablelist = new ArrayList<String>();
            tablelist = (ArrayList<String>) allList.get(2);

            HashMap<String, List<DbInfo>> DBlist = (HashMap<String, List<DbInfo>>) allList
                    .get(3);

            // Needs at least one cluster line. With isHost false, slot 1 is only filled when
            // cluster is enabled and a node IP is given, so an empty slot 1 throws
            // IndexOutOfBoundsException here, outside the IOException catch.
            infoparameter = (String) list1.get(0);

            for (int i = 0; i < infoparameter.length(); i++)
            {
                buff.write(infoparameter.charAt(i));
            }
            buff.newLine();

            // Cluster line layout is cluster;node2;recordlog;model, so index 3 is the "model:db"
            // or "model:no" field. Only "db" also emits the DbInfo entries from slot 3.
            String[] array = infoparameter.split(";");
            if (array[3].trim().contains("db"))
            {
                list2 = tablelist;
                for (Iterator it = list2.iterator(); it.hasNext();)
                {
                    infoparameter = (String) it.next();
                    // An empty entry line stops the output, so entries after it are dropped, not
                    // just skipped.
                    if (infoparameter.equals(""))
                    {
                        break;
                    }
                    // The split result is discarded; the line is written unchanged.
                    infoparameter.split(";");
                    for (int i = 0; i < infoparameter.length(); i++)
                    {
                        buff.write(infoparameter.charAt(i));
                    }
                    buff.newLine();
                }
                if (DBlist.size() != 0)
                {
                    for (Iterator dbIt = DBlist.keySet().iterator(); dbIt.hasNext();)
                    {
                        String key = (String) dbIt.next();

                        List<DbInfo> list = new ArrayList<DbInfo>();
                        list = (List<DbInfo>) DBlist.get(key);
                        for (int a = 0; a < list.size(); a++)
                        {
                            DbInfo info = new DbInfo();
                            info = list.get(a);

                            // DbInfo entries are always written with type "1", in the same
                            // status;type;user;pass;ip;name;port order as the entry lines.
                            String url = info.getStatus() + ";" + "1;"
                                    + info.getUsername() + ";" + info.getPassword() + ";"
                                    + info.getIp() + ";" + info.getServername() + ";"
                                    + info.getPort();
                            for (int i = 0; i < url.length(); i++)
                            {
                                buff.write(url.charAt(i));
                            }
                            buff.newLine();
                        }
                    }
                }
            }
            else
            {

                list2 = tablelist;
                for (Iterator it = list2.iterator(); it.hasNext();)
                {
                    infoparameter = (String) it.next();
                    if (infoparameter.equals(""))
                    {
                        break;
                    }
                    for (int i = 0; i < infoparameter.length(); i++)
                    {
                        buff.write(infoparameter.charAt(i));
                    }
                    buff.newLine();
                }
            }
            buff.close();
        }
        catch (IOException e)
        {

        }

        return sw.getBuffer().toString();
    }

    
    /**
     * Converts the parsed command JSON into the four-slot Vector consumed by the two writers. Slot
     * 3 is taken as-is from element 2 of the agent's temporary DBF settings, not from the JSON.
     */
    public Vector getDBFFromJSON(JSONObject obj, Agent agent) throws JSONException
    {
        Vector ret = new Vector();

        HashMap<String, List<DbInfo>> DBlist = (HashMap<String, List<DbInfo>>) agent
                .getTempDBFSettings().get(2);
        ArrayList<String> clusterlist = new ArrayList<String>();

        ArrayList<String> clusterlist2 = new ArrayList<String>();

        ArrayList<String> tablelist = new ArrayList<String>();

        // Throws JSONException if "nodeip" is missing; setDbFlushSetting always puts it, possibly
        // empty.
        String node2ip = obj.getString("nodeip").trim();

        String record = "";
        String node1 = "";
        String node2 = "";
        String ishost = "";

        // record
        if (obj.getBoolean("flushlog"))
        {
            record = "recordlog:Enable";
        }
        else
        {
            record = "recordlog:Disable";
        }

        // nodes
        if (node2ip.equals(""))
        {
            node1 = "node2: ";
            node2 = "node2: ";
        }
        else
        {
            node1 = "node2:" + agent.ip;
            node2 = "node2:" + node2ip;
        }

        // model
        if (obj.getString("clusterModel").equalsIgnoreCase("dbc"))
        {
            ishost = "model:db";
        }
        else
        {
            ishost = "model:no";
        }

        String clusterStr = "";
        if (obj.getBoolean("cluster"))
        {
            clusterStr = "cluster:Enable";
            // The second node's line is only produced for an enabled cluster with a non-empty node
            // IP. That leaves slot 1 empty in every other case.
            if (node2ip.length() > 0)
            {
                String str1 = clusterStr + ";" + node1 + ";"
                        + record + ";" + ishost;

                clusterlist2.add(str1);
            }
        }
        else
        {
            clusterStr = "cluster:Disable";
        }

        String str = clusterStr + ";" + node2 + ";" + record
                + ";" + ishost;

        clusterlist.add(str);

        // database
        JSONArray arr = obj.getJSONArray("dbset");

        for (int i = 0; i < arr.length(); i++)
        {
            JSONObject obj2 = arr.getJSONObject(i);

            String url = "";
            String status = "";
            if (obj2.getString("enable").equalsIgnoreCase("Enable"))
            {
                status = "Enable";
            }
            else
            {
                status = "Disable";
            }

            // Type codes: sqlserver 2, oracle 1, mysql 3, anything else 7. Code 7 entries carry
            // single-space placeholders for user, pass, ip, name and port, so "user" and the other
            // fields are not required for them.
            String type = "";
            if (obj2.getString("type").equals("sqlserver"))
            {
                type = "2";
            }
            else if (obj2.getString("type").equals("oracle"))
            {
                type = "1";
            }
            else if (obj2.getString("type").equals("mysql"))
            {
                type = "3";
            }
            else
            {
                type = "7";
            }

            if (type.equals("7"))
            {
                url = status + ";" + type + ";" + " "
                        + ";" + " " + ";" + " " + ";"
                        + " " + ";" + " ";
            }
            else
            {
                // Values are joined with ";" unescaped, so a ";" inside a password or name shifts
                // every later field for readers that split on ";".
                url = status + ";" + type + ";"
                        + obj2.getString("user") + ";" + obj2.getString("pass")
                        + ";" + obj2.getString("ip") + ";"
                        + obj2.getString("name") + ";" + obj2.getString("port");
            }

            tablelist.add(url);
        }

        ret.add(clusterlist);
        ret.add(clusterlist2);
        ret.add(tablelist);
        ret.add(DBlist);

        return ret;
    }
    
    /**
     * Edits one comma-separated flush entry (ip,os[,disk]) of a BAT object. Expected arguments:
     * [2] object id in hex, [3] entry index, [4..6] up to three of ip=, os=, disk=. Anything above
     * 7 arguments is rejected.
     */
    private int setVVFlushSetting(RaidCmd raidcmd, String[] arrayParms)
            throws AgentException, EIException
    {

        if (arrayParms.length < 5)
        {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        if (arrayParms.length > 7)
        {
            return RaidToolLib.invalidParamter(raidcmd,
                    "command_result_invalid_param", new String[] { "" + arrayParms[7] });
        }
        Device dev = raidcmd.m_device;
        // Long.parseLong with radix 16 throws NumberFormatException for a non-hex id instead of
        // returning the invalid-parameter result.
        BAT vv = dev.getBATObject(Long.parseLong(arrayParms[2], 16));
        if (vv == null)
        {
            return RaidToolLib.invalidParamter(raidcmd,
                    "command_result_invalid_param", new String[] { "" + arrayParms[2] });
        }
        if (!Tool.isNumberic(arrayParms[3]))
        {
            return RaidToolLib.invalidParamter(raidcmd,
                    "command_result_invalid_param", new String[] { "" + arrayParms[3] });
        }
        int index = Integer.parseInt(arrayParms[3]);
        String[] flushSetting = null;
        int len = 0;
        // An empty attribute means no entries exist, so len stays 0 and any index is rejected
        // below.
        if (!vv.getFlushInformationAttribute().equals(""))
        {
            flushSetting = vv.getFlushInformation();
            len = flushSetting.length;
        }
        String newIp = "";
        String newOS = "";
        String newDisk = "";
        String oldFlushStr;
        String[] oldFlushArr;
        int chkFlag = 0;
        if (len == 0 || index >= len)
        {
            return RaidToolLib.invalidParamter(raidcmd,
                    "command_result_invalid_param", new String[] { "" + arrayParms[3] });
        }
        oldFlushStr = flushSetting[index];
        oldFlushArr = oldFlushStr.split(",");
        // A repeated key overwrites the earlier value. A value containing "=" splits into more
        // than two parts and is rejected as an unknown argument.
        for (int i = 4; i < arrayParms.length; i++)
        {
            if (arrayParms[i].startsWith("ip=") && arrayParms[i].split("=").length == 2)
            {
                newIp = arrayParms[i].split("=")[1];
                if (!RaidToolLib.isIPValid(newIp, false))
                {
                    return RaidToolLib.invalidParamter(raidcmd,
                            "general_output_unknownIP", new String[] { ""
                                    + arrayParms[i] });
                }
            }
            else if (arrayParms[i].startsWith("os=")
                    && arrayParms[i].split("=").length == 2)
            {
                newOS = arrayParms[i].split("=")[1];
                if (!newOS.equalsIgnoreCase("windows")
                        && !newOS.equalsIgnoreCase("solaris")
                        && !newOS.equalsIgnoreCase("linux")
                        && !newOS.equalsIgnoreCase("mac")
                        && !newOS.equalsIgnoreCase("hp-ux")
                        && !newOS.equalsIgnoreCase("ibm-aix"))
                {
                    return RaidToolLib.invalidParamter(raidcmd,
                            "command_result_invalid_param", new String[] { ""
                                    + arrayParms[i] });
                }
            }
            else if (arrayParms[i].startsWith("disk=")
                    && arrayParms[i].split("=").length == 2)
            {
                newDisk = arrayParms[i].split("=")[1];
            }
            else
            {
                return RaidToolLib.invalidParamter(raidcmd,
                        "command_result_invalid_param", new String[] { ""
                                + arrayParms[i] });
            }
        }

        // If modified both os and disk.
        if (!newOS.isEmpty() && !newDisk.isEmpty())
        {
            if (newOS.equalsIgnoreCase("ibm-aix"))
            {
                return RaidToolLib.invalidParamter(raidcmd,
                        "command_result_invalid_param", new String[] { "" + "disk="
                                + newDisk });
            }
            else if (newOS.equalsIgnoreCase("windows") && !Tool.isNumberic(newDisk))
            {
                return RaidToolLib.invalidParamter(raidcmd,
                        "command_result_invalid_param", new String[] { "" + "disk="
                                + newDisk });
            }
        }
        else if (!newOS.isEmpty())
        {
            if (!newOS.equalsIgnoreCase("ibm-aix")
                    && oldFlushArr[1].equalsIgnoreCase("IBM AIX"))
            {
                return RaidToolLib.invalidParamter(raidcmd,
                        "command_result_invalid_param", new String[] { "" + "os="
                                + newOS });
            }
            else if (newOS.equalsIgnoreCase("windows") && !Tool.isNumberic(oldFlushArr[2]))
            {
                return RaidToolLib.invalidParamter(raidcmd,
                        "command_result_invalid_param", new String[] { "" + "os="
                                + newOS });
            }
        }
        else if (!newDisk.isEmpty())
        {
            if (oldFlushArr[1].equalsIgnoreCase("IBM AIX"))
            {
                return RaidToolLib.invalidParamter(raidcmd,
                        "command_result_invalid_param", new String[] { "" + "disk="
                                + newDisk });
            }
            else if (oldFlushArr[1].equalsIgnoreCase("Windows")
                    && !Tool.isNumberic(newDisk))
            {
                return RaidToolLib.invalidParamter(raidcmd,
                        "command_result_invalid_param", new String[] { "" + "disk="
                                + newDisk });
            }
        }

        // Normalises the OS to the stored spelling, for example "ibm-aix" to "IBM AIX", so the
        // unchanged checks and the AIX disk rule can compare against stored values.
        if (newOS.equalsIgnoreCase("windows"))
        {
            newOS = "Windows";
        }
        else if (newOS.equalsIgnoreCase("solaris"))
        {
            newOS = "Solaris";
        }
        else if (newOS.equalsIgnoreCase("linux"))
        {
            newOS = "Linux";
        }
        else if (newOS.equalsIgnoreCase("mac"))
        {
            newOS = "MacOS";
        }
        else if (newOS.equalsIgnoreCase("ibm-aix"))
        {
            newOS = "IBM AIX";
        }
        else if (newOS.equalsIgnoreCase("hp-ux"))
        {
            newOS = "HP-UX";
        }
        // chkFlag bits: 4 = ip unchanged, 2 = os unchanged, 1 = disk unchanged
        if (newIp.isEmpty() || newIp.equalsIgnoreCase(oldFlushArr[0]))
        {
            chkFlag |= 4;
        }
        if (newOS.isEmpty() || newOS.equalsIgnoreCase(oldFlushArr[1]))
        {
            chkFlag |= 2;
        }
        // Entries with only two fields have no disk. A new disk on such an entry always counts as
        // a change.
        if (newDisk.isEmpty()
                || (oldFlushArr.length > 2 && newDisk.equalsIgnoreCase(oldFlushArr[2])))
        {
            chkFlag |= 1;
        }
        // With all three bits set (4|2|1 = 7) nothing would change, so the call fails with an
        // "already exists" warning.
        if (chkFlag == 7)
        {
            return RaidToolLib.Fail(raidcmd, new JobException(
                    1, "vvFlushSetting_existedWaring"));
        }
        String flushSetStr = (newIp.isEmpty() ? oldFlushArr[0] : newIp) + ","
                + (newOS.isEmpty() ? oldFlushArr[1] : newOS);
        if (!newDisk.isEmpty())
        {
            flushSetStr += "," + newDisk;
        }
        else if (oldFlushArr.length > 2 && !newOS.equalsIgnoreCase("IBM AIX"))
        {
            flushSetStr += "," + oldFlushArr[2];
        }
        flushSetting[index] = flushSetStr;
        // The length check ignores separators between entries. Entries of 500, 400 and 124
        // characters give 1024 and are rejected, while 1023 passes.
        int flushStrLen = 0;
        for (int i = 0; i < flushSetting.length; i++)
        {
            flushStrLen += flushSetting[i].length();
        }

        // The limit is checked after flushSetting[index] is replaced, but the array is only
        // written back to vv on success.
        if (flushStrLen > 1023)

            return RaidToolLib.Fail(raidcmd, new JobException(
                    1, "vvFlushSetting_exceedLength",
                    new String[] { String.valueOf(1023) }));
        vv.setFlushInformation(flushSetting);

        return RaidToolLib.Successful(raidcmd);
    }
    
    
    /**
     * Parses "agentip clusterModel [nodeip=...] key=value..." into the JSON read by getDBFFromJSON
     * and writes DbParam.txt to the agent, and to the second node when clustering in host model.
     * Almost every failure is swallowed and the command still reports success.
     */
    private int setDbFlushSetting(RaidCmd raidcmd, String[] arrayParms)
            throws AgentException, EIException
    {
        String agentip = "";
        String nodeip = "";
        String clusterModel = "";

        String type[] = new String[0];
        String ip[] = new String[0];
        String port[] = new String[0];
        String name[] = new String[0];
        String user[] = new String[0];
        String pass[] = new String[0];
        String enable[] = new String[0];

        boolean cluster = false;
        boolean flushlog = false;
        boolean hasDBset = false;

        if (arrayParms.length < 3)
        {
            return RaidToolLib.noRequiredParamter(raidcmd);// invalid number of parameters.
        }

        Device device = raidcmd.m_device;
        Agent agent = device.getAgent();
        agentip = arrayParms[1];
        clusterModel = arrayParms[2];
        ArrayList[] valueList = null;
        try
        {
            // Only an out-of-band agent is replaced by a cached or newly logged-in flush agent for
            // agentip. A null or in-band agent is used as-is, and a null agent fails later inside
            // the generic catch.
            if (agent != null && !agent.inband)
            {
                agent = device.getFlushAgentMap(agentip);
                if (agent == null)
                {
                    agent = new Agent(agentip, 58632, (byte) 4, false,
                    		false, false);
                    agent.login();
                    agent.getAllComm();
                    device.setFlushAgentMap(agentip, agent);
                }
                // The lock is taken on every call, whether the agent is cached or new.
                agent.forceLock("", 0, 0);

            }

        }
        catch (AgentException e2)
        {
            e2.printStackTrace();
            return RaidToolLib.invalidConfig(raidcmd, "command_no_exist_agent", null);
        }
        catch (ConnectException e)
        {
            e.printStackTrace();
            return RaidToolLib.invalidConfig(raidcmd, "command_no_exist_agent", null);
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }

        // Set dbflush to agent.
        Agent agent2 = null;
        try
        {
            JSONObject jsonObject = new JSONObject();
            // substring(0, 7) throws when the fourth argument is shorter than 7 characters, or
            // arrayParms.length is 3. Both cases fall to the generic catch and still return
            // success.
            if (arrayParms[3].substring(0, 7).equalsIgnoreCase("nodeip="))
            {
                nodeip = arrayParms[3].substring(7, arrayParms[3].length());
            }
            jsonObject.put("nodeip", nodeip);
            jsonObject.put("clusterModel", clusterModel);

            JSONArray dbsetContentJSONArray = new JSONArray();

            // The loop starts at index 3, so the nodeip argument is revisited and matches no key.
            // Keys are tested with contains() in order, so a value containing "type=" is treated
            // as the type list.
            for (int i = 3; i < arrayParms.length; i++)
            {
                if (arrayParms[i].contains("type="))
                {
                    hasDBset = true;
                    type = arrayParms[i].substring(5, arrayParms[i].length()).split(",");
                    if (type[0].equals("msexchange"))
                    {

                    }
                }
                else if (arrayParms[i].contains("cluster="))
                {
                    // A cluster= or flushlog= value other than true or false leaves "cluster"
                    // unset, or writes the prior default for flushlog. An unset "cluster" makes
                    // getDBFFromJSON throw JSONException, which is silently ignored.
                    if (arrayParms[i].substring(8, arrayParms[i].length())
                            .equalsIgnoreCase("true"))
                    {
                        cluster = true;
                        jsonObject.put("cluster", cluster);
                    }
                    else if (arrayParms[i].substring(8, arrayParms[i].length())
                            .equalsIgnoreCase("false"))
                    {
                        cluster = false;
                        jsonObject.put("cluster", cluster);
                    }
                }
                else if (arrayParms[i].contains("flushlog="))
                {
                    if (arrayParms[i].substring(9, arrayParms[i].length())
                            .equalsIgnoreCase("true"))
                    {
                        flushlog = true;
                    }
                    else if (arrayParms[i].substring(9, arrayParms[i].length())
                            .equalsIgnoreCase("false"))
                    {
                        flushlog = false;
                    }

                    jsonObject.put("flushlog", flushlog);
                }
                else if (arrayParms[i].startsWith("ip="))
                {
                    ip = arrayParms[i].substring(3, arrayParms[i].length()).split(",");
                }
                else if (arrayParms[i].startsWith("port="))
                {
                    port = arrayParms[i].substring(5, arrayParms[i].length()).split(",");
                }
                else if (arrayParms[i].startsWith("name="))
                {
                    name = arrayParms[i].substring(5, arrayParms[i].length()).split(",");
                }
                else if (arrayParms[i].startsWith("user="))
                {
                    user = arrayParms[i].substring(5, arrayParms[i].length()).split(",");
                }
                else if (arrayParms[i].startsWith("pass="))
                {
                    pass = arrayParms[i].substring(5, arrayParms[i].length()).split(",");
                }
                else if (arrayParms[i].startsWith("enable="))
                {
                    enable = arrayParms[i].substring(7, arrayParms[i].length())
                            .split(",");
                }

            }

            if (hasDBset)
            {
                // Lists are matched by position against type. Every other list needs at least as
                // many values, except that msexchange entries skip ip, port, name, user and pass.
                // A shorter list throws ArrayIndexOutOfBoundsException, which lands in the generic
                // catch.
                for (int index = 0; index < type.length; index++)
                {
                    JSONObject dbsetInnerJsonObject = new JSONObject();
                    dbsetInnerJsonObject.put("type", type[index]);
                    dbsetInnerJsonObject.put("ip", type[index].equals("msexchange") ? ""
                            : ip[index]);
                    dbsetInnerJsonObject.put("port", type[index].equals("msexchange") ? ""
                            : port[index]);
                    dbsetInnerJsonObject.put("name", type[index].equals("msexchange") ? ""
                            : name[index]);
                    dbsetInnerJsonObject.put("user", type[index].equals("msexchange") ? ""
                            : user[index]);
                    dbsetInnerJsonObject.put("pass", type[index].equals("msexchange") ? ""
                            : pass[index]);
                    dbsetInnerJsonObject.put("enable", enable[index]);
                    dbsetContentJSONArray.put(dbsetInnerJsonObject);
                }
            }
            jsonObject.put("dbset", dbsetContentJSONArray);
            Vector vec = getDBFFromJSON(jsonObject, agent);
            // The peer gets its file first. If the peer step throws, the host agent's file is
            // never written.
            if (cluster && clusterModel.equalsIgnoreCase("host"))
            {
                String node2ip = nodeip;
                node2ip = node2ip.trim();
                agent2 = device.getFlushAgentMap(node2ip);
                if (agent2 == null)
                {
                    agent2 = new Agent(node2ip, 58632,
                            (byte) 4, false, false, false);
                    agent2.login();
                    agent2.getAllComm();
                    String[] ret = null;
                    try
                    {
                        // The result is not used; an AgentException here is ignored.
                        ret = agent2.getAgentResidedHostInformation(5);
                    }
                    catch (AgentException e)
                    {}

                    device.setFlushAgentMap(node2ip, agent2);
                }
                agent2.forceLock("", 0, 0);

                agent2.writeFileExt3("DbParam.txt",
                        writetotxtfile(false, vec).getBytes());
            }

            agent.writeFileExt3("DbParam.txt",
                    writetotxtfile(true, vec).getBytes());
        }
        catch (AgentException e)
        {}
        catch (ConnectException e)
        {
            e.printStackTrace();
            Tool.printDebugMsg("ConnectException: ", e);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        catch (JSONException e)
        {

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return RaidToolLib.Successful(raidcmd);
    }




	private int setIOStatistic(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length < 2){
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if (arrayParms.length > 2){
			return RaidToolLib.invalidParamter(raidcmd, 
					"command_result_invalid_param", 
					new String[]{arrayParms[2]+""});
		}
		
		String option = arrayParms[1];
		boolean isEnable = true;
		if ("enable".equalsIgnoreCase(option)){
			isEnable= true;
		} else if ("disable".equalsIgnoreCase(option)){
			isEnable = false;
		} else {
			return RaidToolLib.invalidParamter(raidcmd, 
					"command_result_invalid_param", new String[]{option});
		}
		
		boolean isRedundant = raidcmd.m_device.supportRedundantStatistics() 
				&& raidcmd.m_device.isRedundantEnabled();

		Device device = raidcmd.m_device;
		try{
			if (device.isSupportChangeStatisticFrequency()){
				// Enabling sets the frequency to 1 and disabling sets it to 8; this happens before
				// statistics are switched so both share the same interval.
				int interval = (isEnable ? 1:8);
				device.setStatisticFrequency(interval);
			}
			if (isEnable){
				// Statistics type 0 is always switched, and type 2 is switched as well only when
				// redundant statistics are both supported and enabled.
				device.setStatistics(true, (byte)0);
				if (isRedundant) {
					device.setStatistics(true, (byte)2);
				}
			} else {
				// The channel map is replaced with an empty one before statistics are turned off,
				// so that previously held channel objects are not reused later.
				raidcmd.m_statTool.oldFileChannelObjs = new HashMap<>();
				device.setStatistics(false, (byte)0);
				if (isRedundant) {
					device.setStatistics(false, (byte)2);
				}
			}
		} catch (AgentException e) {
		} catch (EIException e) {}
		
		return RaidToolLib.Successful(raidcmd);
	}
	
	private int setLicenseEnable(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length > 4 ) {
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[4]);
		}
		
		boolean skipPrompt = false;
		boolean bReset = false;
		Device dev = raidcmd.m_device;
		// The length is never checked against a lower bound; arrayParms[1] throws when fewer than
		// two arguments are given.
		String tmpParm = arrayParms[1];
		if (! "enable".equalsIgnoreCase(tmpParm)) {
			return RaidToolLib.invalidParamter(raidcmd, 
					"command_result_invalid_param", new String[]{tmpParm});
		}
		
		for (int i = 2; i < arrayParms.length; i++) {
			if (arrayParms[i].equalsIgnoreCase("-y")) {
				skipPrompt = true;
			} else if (arrayParms[i].equalsIgnoreCase("-r")) {
				bReset = true;
			} else {
				return RaidToolLib.invalidParamter(raidcmd, arrayParms[i]);
			}
		}

		// License info is loaded here only when the CLI mode is not initialised; a load failure is
		// ignored and the capability flags below decide the outcome.
		if (! raidcmd.getCLIMode().isInit()) {
			try {
				dev.initAllLicenseInfo();
			} catch(Exception e) {}
		}
		// Activation is attempted only when either a full or a trial license can be activated;
		// otherwise the command fails with an invalid status.
		if (dev.canActivateLicense || dev.canActivateTrialLicense) {
			// confirm the license activation with the user
			if (! skipPrompt) {
				PromptMessage prompt = new PromptMessage(raidcmd, 
						raidcmd.getProperty("command_active_license_ornot") );
				if (prompt.DoAsk("y", "n") == false) {
					return RaidToolLib.userAbort(raidcmd);
				}
				
			}
			try {
				LicenseJobs licenseJobs = new LicenseJobs
				(new LicenseParam(LicenseJobs.Keys.LICENSE_ACTIVATE.code()));
				licenseJobs.active(dev, false);
				
			} catch (JobException jobEx) {
				return RaidToolLib.Fail(raidcmd, jobEx);
			} catch (Exception e) {
				return RaidToolLib.EIException(raidcmd);
			}
		} else {
			return RaidToolLib.invalidStatus(raidcmd, "aboutFrameActivate_error", null);
		}
		
		// Reset runs only after a successful activation; "-r" requests it, and "-y" also
		// suppresses its prompt.
		String status = UTILITY.doReset(raidcmd, bReset, skipPrompt);
		return RaidToolLib.Successful(raidcmd, status, null);
	}

	private int setEnclosureLED(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length < 2){
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if (arrayParms.length > 4){
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[4]);
		}
		
		int enclosure_ID = -1;
		boolean switchServiceLED = false;
		boolean turnOnServiceLED = false;
		boolean switchAttLED = false;
		boolean turnOffAttLED = false;
		try{
			enclosure_ID = Integer.parseInt(arrayParms[1]);
			String param = null;
			for(int i = 2; i < arrayParms.length; ++i){
				if(arrayParms[i].startsWith("service=")){
					//service
					switchServiceLED = true;
					// 8 is the length of "service=", so param is the text after the equals sign.
					param = arrayParms[i].substring(8);
					if("enable".equalsIgnoreCase(param)){
						turnOnServiceLED = true;
					}else if("disable".equalsIgnoreCase(param)){
						turnOnServiceLED = false;
					}else{
						return RaidToolLib.invalidParamter(raidcmd, param);
					}
				}else if(arrayParms[i].startsWith("system=")){
					param = arrayParms[i].substring(7);
					switchAttLED = true;
					// "system=enable" is rejected as unsupported because the system fail LED can
					// only be cleared.
					if("enable".equalsIgnoreCase(param)){
						// the system LED can only be turned off
						turnOffAttLED = false;
						return RaidToolLib.notSupportFW(raidcmd);
					}else if("disable".equalsIgnoreCase(param)){
						turnOffAttLED = true;
					}else{
						return RaidToolLib.invalidParamter(raidcmd, param);
					}
				}else{
					return RaidToolLib.invalidParamter(raidcmd, arrayParms[i]);
				}
				
			}
		}catch(NumberFormatException e){
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[1]);
		}

		Device dev = raidcmd.m_device;
		
		if(switchServiceLED){
			try{
				SAFTEUnit SAFTE_dev = QuickFunc.getSafteUnit(dev, enclosure_ID);
				SAFTE_dev.switchServiceLed(turnOnServiceLED);
			}catch(Exception e){
				return RaidToolLib.EIException(raidcmd);
			} 
		}
		
		// The service LED is switched before the system LED, and each step fetches the SAFTE unit
		// again; a failure in the first step returns before the second one runs.
		if(switchAttLED && turnOffAttLED){
			try{
				SAFTEUnit SAFTE_dev = QuickFunc.getSafteUnit(dev, enclosure_ID);
				SAFTE_dev.closeSystemFailLed();
			}catch(Exception e){
				return RaidToolLib.EIException(raidcmd);
			} 
		}

		return RaidToolLib.Successful(raidcmd);
	}
	
	private int setNetworkProtocol(RaidCmd raidcmd, String[] arrayParms) {
		Device device = raidcmd.m_device;
		// The protocol fields are read before the argument count is checked, so the page-24 data
		// must already be available even when the command is rejected.
		NetworkProtocal protocols = device.getPage24().getProtocals();
		NetworkProtocal newProtocolInfo = null;
		
		
		if (arrayParms.length < 3 ) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		// Index 14 is the first surplus argument: two leading tokens plus at most twelve protocol
		// options.
		if (arrayParms.length > 14) {
			return RaidToolLib.invalidParamter(raidcmd, 
					"command_result_invalid_param",
					new String[]{arrayParms[14]+""});
		}
		
		// -1 marks a protocol the user did not mention, which is different from 1 (enable) and 0
		// (disable).
		int http =-1, https =-1, priAgentDiscovery=-1, dhcp=-1, allProtocols=-1,
			ping=-1, ssh=-1, ftp=-1, snmp=-1,  telnet= -1, 
			priAgentSSL =-1, priAgent=-1;
		
		for (int i=2; i < arrayParms.length; i++ ) {
			String tmpPara = arrayParms[i];
			String value=null;
			if (arrayParms[i].startsWith("all=")) {
				value = tmpPara.substring(4);
				if (value.equalsIgnoreCase("enable")) {
					allProtocols = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					allProtocols = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else if (arrayParms[i].startsWith("telnet=")) {
				value = tmpPara.substring(7);
				if (value.equalsIgnoreCase("enable")) {
					telnet = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					telnet = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else if (arrayParms[i].startsWith("http=")) {
				value = tmpPara.substring(5);
				if (value.equalsIgnoreCase("enable")) {
					http = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					http = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else if (arrayParms[i].startsWith("https=")) {
				value = tmpPara.substring(6);
				if (value.equalsIgnoreCase("enable")) {
					https = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					https = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else if (arrayParms[i].startsWith("ftp=")) {
				value = tmpPara.substring(4);
				if (value.equalsIgnoreCase("enable")) {
					ftp = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					ftp = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else if (arrayParms[i].startsWith("ssh=")) {
				value = tmpPara.substring(4);
				if (value.equalsIgnoreCase("enable")) {
					ssh = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					ssh = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else if (arrayParms[i].startsWith("oob=")) {
				value = tmpPara.substring(4);
				if (value.equalsIgnoreCase("enable")) {
					priAgent = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					priAgent = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else if (arrayParms[i].startsWith("ssl=")) {
				value = tmpPara.substring(4);
				if (value.equalsIgnoreCase("enable")) {
					priAgentSSL = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					priAgentSSL = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else if (arrayParms[i].startsWith("snmp=")) {
				value = tmpPara.substring(5);
				if (value.equalsIgnoreCase("enable")) {
					snmp = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					snmp = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else if (arrayParms[i].startsWith("dhcp=")) {
				value = tmpPara.substring(5);
				if (value.equalsIgnoreCase("enable")) {
					dhcp = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					dhcp = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else if (arrayParms[i].startsWith("ping=")) {
				value = tmpPara.substring(5);
				if (value.equalsIgnoreCase("enable")) {
					ping = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					ping = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else if (arrayParms[i].startsWith("discovery=")) {
				value = tmpPara.substring(10);
				if (value.equalsIgnoreCase("enable")) {
					priAgentDiscovery = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					priAgentDiscovery = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else {
				// An unrecognised option is reported as a missing required parameter rather than
				// as an invalid one.
				return RaidToolLib.noRequiredParamter(raidcmd);
			} 
		} 
			
		SystemSettingJobs systemSettingJobs = new SystemSettingJobs(new SystemSettingParam(
				SystemSettingJobs.Keys.SYS_NETWORKPROTOCOL.code()) );
		
		if (systemSettingJobs.setNetworkProtocol(device, 
				http, https, priAgentDiscovery, dhcp, allProtocols, ping, 
				ssh, ftp, snmp, telnet, priAgentSSL, priAgent)) {
			try {
				// The page-24 data is reloaded and the identifier list rebuilt only after the
				// setting call succeeds; errors during the reload are ignored.
				device.getPage24().refreshData();
				device.getPage24().makeIdentifierList();
			} catch (AgentException e) {
			} catch (EIException e) {
			}
		} else {
			return RaidToolLib.Fail(raidcmd);
		}
		
		
		return RaidToolLib.Successful(raidcmd);
	}
	
	private int setThreshold(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length < 3){
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if (arrayParms.length > 4){
			return RaidToolLib.invalidParamter(raidcmd, 
					"command_result_invalid_param", 
					new String[]{arrayParms[4]+""});
		}
		Device dev = raidcmd.m_device;
		int safteID = 0;
		
		Double min = null, max = null;
		try{
			// The SAFTE id is matched against each sensor's descriptor, not against a position in
			// the list.
			safteID = Integer.parseInt(arrayParms[1]);
			String tmpParam = null;
			for(int i = 2; i < arrayParms.length; ++i){
				if(arrayParms[i].toLowerCase().startsWith("min=")){
					//set min
					tmpParam = arrayParms[i].substring(4);
					if("disable".equalsIgnoreCase(tmpParam)){
						// "disable" is stored as -1.0, which is why any other negative value is
						// rejected below; a user value cannot be confused with the marker.
						min = -1.0;
					}else{
						try{
							min = Double.parseDouble(tmpParam);
						}catch(NumberFormatException e){
							return RaidToolLib.invalidParamter(raidcmd, tmpParam);
						}
						
						if(min < 0){
							return RaidToolLib.invalidParamter(raidcmd, arrayParms[i]);
						}
					}
				}else if(arrayParms[i].toLowerCase().startsWith("max=")){
					//set max
					tmpParam = arrayParms[i].substring(4);
					if("disable".equalsIgnoreCase(tmpParam)){
						max = -1.0;
					}else{
						try{
							max = Double.parseDouble(tmpParam);
						}catch(NumberFormatException e){
							return RaidToolLib.invalidParamter(raidcmd, tmpParam);
						}
						
						if(max < 0){
							return RaidToolLib.invalidParamter(raidcmd, tmpParam);
						}
					}
				}else{
					return RaidToolLib.unknownParamter(raidcmd, 
							"command_cmd_known_param",
							new String[]{arrayParms[i] + ""});
				}
			}
		}catch(NumberFormatException e){
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[1]);
		}
		SAFTEUnit unit = null;
		SAFTEDevice tmp = null;
		try{
			for(Iterator i = dev.SAFTEDevices.keySet().iterator(); i.hasNext();){
				unit = (SAFTEUnit)i.next();
				if(unit.typeCode != 2){
					continue;
				}
				// Units with bit 1 of controllerState set are skipped, so a sensor reachable only
				// through such a unit is reported as not existing.
				if(((unit.controllerState >> 1) & 1) == 1){
					continue;
				}
				int tmpDevCount = 0;
				for(Iterator j = ((CopyOnWriteArrayList)dev.SAFTEDevices.get(unit)).iterator();
						j.hasNext();){
					tmp = (SAFTEDevice)j.next();
					tmpDevCount++;
					// On a match the inner loop breaks with tmp still set; any other element is
					// cleared to null, so after the loop tmp is non-null only when the descriptor
					// matched.
					if(tmp.descriptor == safteID){
						break;
					}
					tmp = null;
				}
				// A non-null tmp means the sensor was found, so the search over the remaining
				// units stops here.
				if(tmp != null){
					break;
				}
			}
			if(tmp != null){
				// An option left off keeps the sensor's current value, so "min=5" alone changes
				// only the minimum and the maximum is re-sent unchanged.
				if(min == null){
					min = RaidToolLib.getSAFTEMinMax(tmp, true);
				}
				if(max == null){
					max = RaidToolLib.getSAFTEMinMax(tmp, false);
				}
			}else{
				return RaidToolLib.notExist(raidcmd, 
						"command_set_threshold_no_such_safte_id",
						new String[]{""+safteID});
			}
				
				float[] data = null;
				// Only typeCode 5 (voltage) and 3 (temperature) fill data; for any other type data
				// stays null and the range checks below throw, which the outer catch reports as
				// EIException.
				if(tmp.typeCode == 5){
					//voltage sensor
					VoltageSensor sensor = (VoltageSensor)tmp;
					data = sensor.getVoltageThreshold();
				}else  if(tmp.typeCode == 3){
					//temperature sensor
					TemperatureSensor sensor = (TemperatureSensor)tmp;
					data = sensor.getTemperatureThreshold();
				}
				// -1.0 is the "disable" marker set above; it skips the range check and is passed
				// on as is.
				if(min.doubleValue() != -1.0){
					// The allowed min range is data[1] to data[0]; e.g. with data[1]=10 and
					// data[0]=50, min=60 is rejected and the message shows "10" and "50".
					if(min.floatValue() < data[1] || min.floatValue() > data[0]){
						
						return RaidToolLib.invalidConfig(raidcmd, 
								"command_set_threshold_min_outofrange",
								new String[]{data[1] + "", data[0]+""});
					}
				}
				if(max.doubleValue() != -1.0){
					// The allowed max range is data[5] to data[4], checked in the same way as min.
					if(max.floatValue() < data[5] || max.floatValue() > data[4]){
						return RaidToolLib.invalidConfig(raidcmd, 
								"command_set_threshold_max_outofrange", 
								new String[]{data[5]+"", data[4]+""});
					}
				}
		} catch(Exception e){
			return RaidToolLib.EIException(raidcmd);
		}
		SystemSettingJobs systemSettingJobs = new SystemSettingJobs();
		if (! systemSettingJobs.setThreshold(dev, min, max, safteID)) {
			return RaidToolLib.Fail(raidcmd);
		} 
		
	    //refresh device info
		try {
			// A failed refresh is ignored, because the threshold has already been written by this
			// point and the command still reports success.
			dev.getPeripheralDeviceStatus().refreshData();
			if (raidcmd.getCLIMode().isInit()){
				try {
					dev.initAllSAFTEDevices();
				} catch (Exception e) {
				}
			}
		} catch (EIException e) {
		} catch (AgentException e) {
		}
								
		return RaidToolLib.Successful(raidcmd);
	}



    
    /*
     * Parses the controller redundancy options from the command arguments,
     * checks device support for each option, and applies the resulting
     * settings through a system setting job.
     */
    private int setControllerRedundancy(RaidCmd raidcmd, String[] arrayParms) {
        boolean status = false;
        Device device = raidcmd.m_device;
        // Fewer than 3 arguments means no option was given. More than 8 is rejected, and the first
        // extra argument is reported.
        if (arrayParms.length < 3) {
            return RaidToolLib.noRequiredParamter(raidcmd);
        } else if (arrayParms.length > 8) {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[8] + ""});
        }
        int  cache_write_back = -1;
        int  ctlr_assign = -1;
        int  ld_assign  = -1;
        int  adaptive = -1;
        int  remote_redundant = -1;
        int  ctlr_reduction = -1;
        boolean  support_3itemCache = false;
        if (RaidToolLib.isCustomizedActive(device, "support_3itemsCacheSyncOnWrite")) {
            support_3itemCache = true;
        }
        else {
            support_3itemCache = false;
        }
        String  curFW = device.getFWVersion();
        boolean supportRedundantWrtPolicy = true;
        // GS devices always allow the cache write policy. Other devices need firmware support for
        // it at their current version.
        if (!device.isGS()) {
            supportRedundantWrtPolicy =device.isFwSupport("CacheSyn_Write_Policy", curFW);
        }
        boolean  supportAdaptivePolicy = RaidToolLib.isCustomizedActive(device, "Adaptive_Write_Policy");
        boolean  support_Ctlr_Assign = device.getPage52().getModeConfigurable(256);
        boolean  support_LD_Assign = device.getPage52().getModeConfigurable(512);;
        boolean  supportRemoteRedundantSetting = false;
        // reduction is only offered while every non-SES drive is absent
        boolean  allDriveAbsent = true;
        // The disk list is copied into a new list before it is scanned. With no disks at all,
        // allDriveAbsent stays true.
        ArrayList<Disk> disks = new ArrayList<>(device.dataManager.getEIObjects(11));
        for (int i = 0; i < disks.size(); i++) {
            if (!disks.get(i).isSESDevice() && !disks.get(i).getDriveStatusKeyString().equals("DriveStatus_absent")) {
                allDriveAbsent = false;
            }
        }
        boolean  support_CtlrReduction = false;
        // Reduction is offered only on the controller in slot 0, with redundancy enabled, the
        // redundant status reading "Scanning", and no non-SES drive present.
        if (device.isRedundantEnabled() && device.getControllerSlot() == 0
                && device.getRedundantStatusString().equals("Scanning") && allDriveAbsent) {
            support_CtlrReduction = true;
        }
        else {
            support_CtlrReduction = false;
        }
        // Options start at index 2. Each one is checked for support before its value is parsed, so
        // an unsupported option fails even when its value is valid. The first bad argument returns
        // at once and nothing is applied. A repeated option keeps its last value.
        for (int i = 2; i < arrayParms.length; i++) {
            String  subParms = null;
            if (arrayParms[i].startsWith("remote=")) {
//                if no support remote redundant setting
                if (!supportRemoteRedundantSetting) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{arrayParms[i] + ""});
                }
                subParms = arrayParms[i].substring("remote=".length());
                if (subParms.equalsIgnoreCase("enable")) {
                    remote_redundant = 1;
                } else if (subParms.equalsIgnoreCase("disable")) {
                    remote_redundant = 0;
                } else {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
                }
            }
            else if (arrayParms[i].startsWith("cache=")) {
                if (supportRedundantWrtPolicy == false) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{arrayParms[i] + ""});
                }
                subParms = arrayParms[i].substring("cache=".length());
                // Without 3-item cache sync, "write-back" is refused before the value is parsed.
                // With it, "enable" and "write-back" give different codes.
                if (!support_3itemCache && subParms.equalsIgnoreCase("write-back")) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{arrayParms[i] + ""});
                }
                if (subParms.equalsIgnoreCase("enable")) {
                    if (support_3itemCache) {
                        // Example: cache=enable gives 2 when 3-item sync is active and 1
                        // otherwise. cache=write-back always gives 1, and cache=disable gives 0.
                        cache_write_back = 2;
                    }
                    else {
                        cache_write_back = 1;
                    }
                } else if (subParms.equalsIgnoreCase("write-back")) {
                    cache_write_back = 1;
                } else if (subParms.equalsIgnoreCase("disable")) {
                    cache_write_back = 0;
                } else {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
                }
            }
            else if (arrayParms[i].startsWith("adaptive=")) {
                if (!supportAdaptivePolicy) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{arrayParms[i] + ""});
                }
                subParms = arrayParms[i].substring("adaptive=".length());
                if (subParms.equalsIgnoreCase("enable")) {
                    adaptive = 1;
                } else if (subParms.equalsIgnoreCase("disable")) {
                    adaptive = 0;
                } else {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
                }
            }
            else if (arrayParms[i].startsWith("reduction=")) {
                if (!support_CtlrReduction) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{arrayParms[i] + ""});
                }
                subParms = arrayParms[i].substring("reduction=".length());
                if (subParms.equalsIgnoreCase("enable")) {
                    ctlr_reduction = 1;
                } else if (subParms.equalsIgnoreCase("disable")) {
                    ctlr_reduction = 0;
                } else {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
                }
            }
            else if (arrayParms[i].startsWith("ctlr-assign=")) {
                if (!support_Ctlr_Assign) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{arrayParms[i] + ""});
                }
                subParms = arrayParms[i].substring("ctlr-assign=".length());
                // "location" maps to 1 and "role" maps to 0.
                if (subParms.equalsIgnoreCase("location")) {
                    ctlr_assign = 0x01;
                } else if (subParms.equalsIgnoreCase("role")) {
                    ctlr_assign = 0x00;
                } else {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
                }
            }
            else if (arrayParms[i].startsWith("ld-assign=")) {
                if (!support_LD_Assign) {
                    return RaidToolLib.notSupportFW(raidcmd, "command_not_supported", new String[]{arrayParms[i] + ""});
                }
                subParms = arrayParms[i].substring("ld-assign=".length());
                // "auto" maps to 1 and "user" maps to 0.
                if (subParms.equalsIgnoreCase("auto")) {
                    ld_assign = 0x01;
                } else if (subParms.equalsIgnoreCase("user")) {
                    ld_assign = 0x00;
                } else {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
                }
            } else {
                return RaidToolLib.noRequiredParamter(raidcmd);
            }
        }
        boolean  need_reset = false;
        SystemSettingJobs systemSettingJobs = new SystemSettingJobs(new SystemSettingParam(SystemSettingJobs.Keys.SYS_REDUNDANT.code()));
        try {
            // Every option left at -1 was not named on the command line. The 3-item cache flag is
            // passed as 1 or 0 as well, so the job knows how to read cache_write_back. need_reset
            // is always false here.
            status = systemSettingJobs.setRedundant(device, cache_write_back, ctlr_assign, ld_assign, adaptive, remote_redundant, support_3itemCache ? 1 : 0, ctlr_reduction, need_reset);
            // Peripheral status is refreshed only after a successful job, so the cached view
            // matches the new settings.
            if (status) {
                device.getPeripheralDeviceStatus().refreshData();
            }
        } catch (AgentException re) {
            return RaidToolLib.Fail(raidcmd);
        } catch (EIException ee) {
            return RaidToolLib.EIException(raidcmd);
        }
        if (status) {
            // The new settings take effect only after a reset, and the success message says so.
            return RaidToolLib.Successful(raidcmd, "command_downlaod_take_effect_after_reset", new String[]{""});
        }
        else {
            return RaidToolLib.Fail(raidcmd);
        }
    }

	private int setCloudGatewayTask(RaidCmd raidcmd , final String[] arrayParms) {
		if (arrayParms.length < 3)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if (arrayParms.length > 11)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[11]) });
		}

		Device dev = raidcmd.m_device;

		ArrayList<Device> devs = new ArrayList();
		devs.add(dev);
		String PI = "";
	    String AKey = "";
	    String SecKey = "";
	    String AuCode = "";
	    String PID = "";
	    String GoogleFifthKey = "";
	    String CI = "";
	    String EI = "";
	    String DEK = "";
	    String CE = "";
	    String SSLC = "";
	    String AKey_old = "";
	    String SecKey_old = "";
	    String AuCode_old = "";
	    String PID_old = "";
	    String PI_old = "";
	    String EI_old = "";
	    String DEK_old = "";
	    String CE_old = "";
	    String SSLC_old = "";
	    boolean PI_Changed = false;
	    boolean ALI_Changed = false;
	    boolean DBS_Changed = false;
	    boolean SSLC_Changed = false;
	    boolean DEE_Changed = false;
	    boolean DEK_Changed = false;
	    boolean DCE_Changed = false;
	    SAS pool = null;
	    
		if (arrayParms[1].equals("")){
			return RaidToolLib.notExist(raidcmd, "command_remove_lv_specified_not_find", new String[] { String.format("%s",arrayParms[1]) });
		} else {
			long poolID = Long.parseLong(arrayParms[1], 16);
			//get pool object with pool id
			try{
				pool = dev.getSASObject(poolID);
			}catch (Exception e) {
				return RaidToolLib.notExist(raidcmd, "command_remove_lv_specified_not_find", new String[] { String.format("%s",arrayParms[1]) });
			}
			if (pool==null) {
				return RaidToolLib.notExist(raidcmd, "command_remove_lv_specified_not_find", new String[] { String.format("%s",arrayParms[1]) });
			}
		}
		HashMap<String,String> attrValue = pool.getAttrKeyToValue();
		for(int i=1;i<8;i++)
		{
			String key = dataServiceCode.cloudGateway_Pool[i];
			key = key.replace("[ProviderID]", SAS.providerID);
			key = key.replace("[BucketID]", SAS.bucketID);
			switch(i)
			{
				case 1:
					String[] ProviderInfo = attrValue.get(key).split(":");
					PI_old = ProviderInfo[1];
					break;
				case 2:
					String[] AccountLoginfo =attrValue.get(key).split(":");
					if (pool.providerName.equalsIgnoreCase("Google Cloud OAuth2.0")||pool.providerName.equalsIgnoreCase("KT uCloud Storage")) {
						AKey_old = AccountLoginfo[0];
						SecKey_old = AccountLoginfo[1];
						AuCode_old = AccountLoginfo[2];
						PID_old = AccountLoginfo[3];
						if (AccountLoginfo.length==5)
							GoogleFifthKey= AccountLoginfo[4];		
					}else {
						AKey_old = AccountLoginfo[0];
						if(AccountLoginfo.length>1)
						  SecKey_old = AccountLoginfo[1];
					}
					break;
				case 3:
					SSLC_old = attrValue.get(key);
					break;
				case 4:
					break;
				case 5:
					DEK_old = attrValue.get(key);
					break;
				case 6:
					EI_old = attrValue.get(key);
					break;
				case 7:
					CE_old = attrValue.get(key);
					break;
			}
		}
		for (int i = 2; i < arrayParms.length; i++)
		{
			String param = null;
			if (arrayParms[i].toLowerCase().startsWith("accesskey="))
			{
				param = arrayParms[i].substring("accesskey=".length());
				AKey = param;
				if (AKey.startsWith("\"")&& AKey.endsWith("\""))
					AKey = AKey.substring(1,AKey.length()-1);
				if (AKey.length()>128)
				{
					return RaidToolLib.invalidParamter(raidcmd,"cloudgatewayKey_msg_lengthNotLargerThan32", new String[] { "access key" });
				}else if (AKey.length()<1)
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[i]) });
				}
				if(!(AKey_old.equalsIgnoreCase(param)))
				{
					ALI_Changed = true;
				}
			} else if (arrayParms[i].toLowerCase().startsWith("secretkey="))
			{
				param = arrayParms[i].substring("secretkey=".length());
				SecKey = param;
				if (SecKey.startsWith("\"")&& SecKey.endsWith("\""))
					SecKey = SecKey.substring(1,SecKey.length()-1);
				if (SecKey.length()>128)
				{
					return RaidToolLib.invalidParamter(raidcmd,"cloudgatewayKey_msg_lengthNotLargerThan32", new String[] { "secret key" });
				}else if (SecKey.length()<1)
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[i]) });
				}
				if(!(SecKey_old.equalsIgnoreCase(param)))
				{
					ALI_Changed = true;				
				}			
			} else if (arrayParms[i].toLowerCase().startsWith("authcode="))
				{
					param = arrayParms[i].substring("authcode=".length());
					if (param.startsWith("\"")&& param.endsWith("\""))
						param = param.substring(1,param.length()-1);
					AuCode = param;
					if (AuCode.length()>128)
					{
						return RaidToolLib.invalidParamter(raidcmd,"cloudgatewayKey_msg_lengthNotLargerThan32", new String[] { "auth code" });
					}else if (AuCode.length()<1)
					{
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[i]) });
					}
					if(!(AuCode_old.equalsIgnoreCase(AuCode)))
					{
						ALI_Changed = true;
					}			
				}else if (arrayParms[i].toLowerCase().startsWith("projectid="))
					{
						param = arrayParms[i].substring("projectid=".length());
						if (param.startsWith("\"")&& param.endsWith("\""))
							param = param.substring(1,param.length()-1);
						PID = param;
						if (PID.length()>128)
						{
							return RaidToolLib.invalidParamter(raidcmd,"cloudgatewayKey_msg_lengthNotLargerThan32", new String[] { "project id" });
						}else if (PID.length()<1)
						{
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[i]) });
						}
						if(!(PID_old.equalsIgnoreCase(PID)))
						{
							ALI_Changed = true;
						}
					}
					else if (arrayParms[i].toLowerCase().startsWith("enc="))
					{
						param = arrayParms[i].substring("enc=".length());
						if (param.equalsIgnoreCase("enable"))
							{	
								EI = "True";
								
							}								
						else if (param.equalsIgnoreCase("disable"))
							EI = "False"; 
						else
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[i]) });
						
						if(!(EI_old.equalsIgnoreCase(EI)))
						{
							DEE_Changed = true;
						}
						
					} else if (arrayParms[i].toLowerCase().startsWith("enc-key="))
						{
							param = arrayParms[i].substring("enc-key=".length());
							if (!DEK_old.equals("")){
							HashMap<String, String> poolattrValue = pool.getAttrKeyToValue();
							String key = dataServiceCode.cloudGateway_Pool[10].replace("[ProviderID]", SAS.providerID);
							String status = poolattrValue.get(key);
							if(!(status.equals("DecryptionKeyError")))
							   continue;
							}
							if(EI.equalsIgnoreCase("false"))
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[i]) });
							if(param.equals(""))
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[i]) });
							DEK = param;
							if (DEK.length()>128)
							{
								return RaidToolLib.invalidParamter(raidcmd,"cloudgatewayKey_msg_lengthNotLargerThan32", new String[] { "encryption key" });
							}else if (DEK.length()<1)
							{
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[i]) });
							}
							if(!(DEK_old.equalsIgnoreCase(DEK)))
							{
								DEK_Changed = true;
							}
							
						} else if (arrayParms[i].toLowerCase().startsWith("comp="))
						{
							param = arrayParms[i].substring("comp=".length());
							if (param.equalsIgnoreCase("enable"))
								CE = "True";
							else if(param.equalsIgnoreCase("disable"))
								CE = "False";
							else
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[i]) });
							if(!(CE_old.equalsIgnoreCase(CE)))
							{
								DCE_Changed = true;
							}

						} else if (arrayParms[i].toLowerCase().startsWith("ssl="))
						{
							param = arrayParms[i].substring("ssl=".length());
							if (param.equalsIgnoreCase("enable"))
								SSLC = "Required";
							else if(param.equalsIgnoreCase("disable"))
								SSLC = "Disabled";
							else
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[i]) });
							if(!(SSLC_old.equalsIgnoreCase(SSLC)))
							{
								SSLC_Changed = true;
							}	
							
						} else if (arrayParms[i].toLowerCase().startsWith("server="))
						{
							param = arrayParms[i].substring("server=".length());
							if (param.split("/").length<2)
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s",arrayParms[i]) });
							try {
								if (pool.providerName.equalsIgnoreCase("Amazon_S3_Storage") || pool.providerName.equalsIgnoreCase("Microsoft_Azure_Storage")){
								}else if(pool.providerName.equalsIgnoreCase("OpenStack_Swift_Storage")) {
									if (param.split("/")[0].length()==0 || RaidCmd.isValidIp(param.split("/")[0])) {										
									}else {
										return RaidToolLib.invalidParamter(raidcmd, "command_invalid_ip_address", null);
									}
								}
								PI = new StringBuilder().append('"').append(pool.providerName).append('"').append(":").append(param).toString();
								if(!(PI_old.equalsIgnoreCase(param)))
								{
									PI_Changed = true;
								}
								
							} catch (Exception e) {
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { String.format("%s", arrayParms[i]) });
							}	
							
						} else if (arrayParms[i].toLowerCase().startsWith("blocksize="))
						{
							param = arrayParms[i].substring("blocksize=".length());
							CI= param;
							DBS_Changed = true;
						    continue;
						}
						else
						{
							return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[] { String.format("%s",arrayParms[i]) });
						}
		}
			if(EI.equalsIgnoreCase("true")&&DEK.equalsIgnoreCase("")&&DEK_old.equalsIgnoreCase(""))
				return RaidToolLib.noRequiredParamter(raidcmd,"command_require_parameter", new String[] {"enckey={key}"});
			if (EI.equalsIgnoreCase("false")&&!DEK.equalsIgnoreCase("")){
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "enckey={key}" });
			}
			//Combination of Account Logins 
			String ALIAttribute;
			if (pool.providerName.equalsIgnoreCase("Google Cloud OAuth2.0")||pool.providerName.equalsIgnoreCase("KT uCloud Storage"))
				ALIAttribute = new String ("\"" + AKey + "\"" + ":" + "\"" + SecKey + "\"" +":"+"\""+ PID+"\"" +":"+"\""+ AuCode+"\"");
			else if (pool.providerName.equalsIgnoreCase("Microsoft Azure Storage"))
				ALIAttribute = new String ("\"" + AKey + "\"" );
			else
				ALIAttribute = new String ("\"" + AKey + "\"" + ":" + "\"" + SecKey + "\"");
			
			String encrytedKey;
			boolean isSupportCloudProviderKeyEncryption = false;
			Agent agent = dev.getAgent();
			try {
				isSupportCloudProviderKeyEncryption = agent.isSupportCloudProviderKeyEncryption(raidcmd.m_device.uid);
			} catch (Exception e) {
				// ignore. default = false;
			}
			if (isSupportCloudProviderKeyEncryption) {
				encrytedKey = encryptKeys(ALIAttribute);
			} else {
				encrytedKey = ALIAttribute;
			}

			HashMap<String,Integer> attrID = pool.getAttrKeyToID();
			String[] val = new String[1];
			for(int i=1;i<8;i++)
			{
				if(i==5&&EI.equalsIgnoreCase("false"))
					continue;
				String key = dataServiceCode.cloudGateway_Pool[i];
				key = key.replace("[ProviderID]", SAS.providerID);
				key = key.replace("[BucketID]", SAS.bucketID);
				if(i==1)
				{
					val[0] = PI;
					if(!(PI_Changed))
						continue;
				}
				else if(i==2)
					{
						val[0] = encrytedKey;
						if(!(ALI_Changed))
							continue;
					}
					else if(i==3)
						{
							val[0] = SSLC;
							if(!(SSLC_Changed))
							   continue;
						}
						else if(i==4)
							{
								val[0] = CI;
								if(!(DBS_Changed))
									continue;
							}
							else if(i==5)
								{
									val[0] = DEK;
									if(!(DEK_Changed))
										continue;
								}
								else if (i==6)
								{
									val[0] = EI;
									if (!DEE_Changed)
										continue;
								}
								else if (i==7)
								{
									val[0] = CE;
									if (!DCE_Changed)
										continue;
								}
				
				// account logins and encryption key are not written to the log
				String logValue = (i==2||i==5) ? "******" : val[0];
				try{	
					pool.updateCloudGatewayAttrID(null,key);
					Tool.printInfoMsg("Create cloud provider in Setting Pool Attribute:" + key + "/" + logValue);
					dev.setDataServiceAttrOneKeyMultiValue(pool,key, val, pool.getTierAttrGenNum(),new Integer[]{attrID.get(key)});					
				}catch(Exception e){
					Tool.printDebugMsg("Exception happened in Setting Pool Attribute..." + key, e);
					e.printStackTrace();
					try{						
						pool.updateCloudGatewayAttrID(null,key);
						Tool.printInfoMsg("Retry to create cloud provider in Setting Pool Attribute:" + key + "/" + logValue);
						dev.setDataServiceAttrOneKeyMultiValue(pool,key, val, pool.getTierAttrGenNum(),new Integer[]{attrID.get(key)});
					}catch(Exception e2){
						Tool.printDebugMsg("Retry exception happened in Setting Pool Attribute..." + key, e2);
						e2.printStackTrace();
						return RaidToolLib.Fail(raidcmd, "command_set_cloudgateway_failed", new String[] { "" });
					}
				}
			}
			
			// Also refresh pool attributes properly.
			if (raidcmd.getCLIMode().isInit()) {
				try {
					pool.initAttribute();
				} catch (Exception e) {
					Tool.printDebugMsg("Exception happened in init Pool Attribute...", e);
				}
			}			
			return RaidToolLib.Successful(raidcmd);
		
	
	} 
	private String encryptKeys(final String input) {
		String encrypted = encryption_shift(input);
		encrypted = DatatypeConverter.printBase64Binary(encrypted.getBytes(StandardCharsets.UTF_8));
		encrypted = encryption_shift(encrypted);
		return encrypted;
	}
	private String encryption_shift(final String input) {
		final int length = input.length();
		final int numberOfLoop = length / 4;
		final byte[] encrypted = input.getBytes(StandardCharsets.UTF_8);
		// Use 'index' to shift elements from its origin index to another existing index.
		// The for loop will change the shift operations in every 2 times.
		int index = 0;
		int loopCount = 0;
		int indexFrom, indexTo;
		int nextIndexFrom, nextIndexTo;
		for (; loopCount < numberOfLoop; loopCount++) {
			indexFrom = index;
			indexTo = index + 3;
			nextIndexFrom = index + 1;
			nextIndexTo = index + 2;
			if (loopCount % 2 == 0) {
				// 01 02 03 04, 05 06 07 08, ... 
				// to 
				// a) 04 02 03 01, 08 06 07 05, ... 
				// b) 04 03 02 01, 08 07 06 05, ...
				swapTwoChar(encrypted, indexFrom, indexTo);
				swapTwoChar(encrypted, nextIndexFrom, nextIndexTo);
			} else {
				// 01 02 03 04, 05 06 07 08, ...
				// to 
				// a) 03 02 01 04, 07 06 05 08, ...
				// b) 03 04 01 02, 07 08 05 06, ...
				swapTwoChar(encrypted, indexFrom, nextIndexTo);
				swapTwoChar(encrypted, nextIndexFrom, indexTo);
			}
			index = index + 4;
		}
		return new String(encrypted, StandardCharsets.UTF_8);
	}
	
	private void swapTwoChar(byte[] input, final int indexFrom, final int indexTo) {
		byte temp = input[indexFrom];
		input[indexFrom] = input[indexTo];
		input[indexTo] = temp;
	}

	
	
	/**
	 * Applies the name=value options from arrayParms[3] onward to an existing schedule, then
	 * pushes the whole edited schedule back through the schedule manager. Returns the RaidToolLib
	 * result code.
	 */
	private int setHostScheduleTask(RaidCmd raidcmd, String[] arrayParms)
	{
		String param = null;
		int dayIdx = -1;
		int hasEndTimeIdx = -1;
		boolean isMoreThanWeek = false;
		boolean isMoreThanMonth = false;
		String uid = "";
		String bu_type = "";
		boolean needPruneRule = false;
		Device dev = raidcmd.m_device;		
		ArrayList<Device> devs = new ArrayList<>();
		devs.add(dev);
		
        if(arrayParms.length < 2)
        	return RaidToolLib.noRequiredParamter(raidcmd);
        else if(arrayParms.length > 14)
        	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[14] + ""});       
        
        try {
        	// arrayParms[2] is the schedule id with its first character dropped. The remainder is
        	// compared as hex text. If fewer than three parameters are given, the exception lands
        	// here and the command returns 5.
        	uid = arrayParms[2].substring(1);
        }catch(Exception nfe) {
        	stdOP.setValues("", 1, 5, "command_result_invalid_param",new String[]{arrayParms[2] + ""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;				
		}
        boolean isfound = false;
        //get original schedule settings
        JSONObject editSchObj = new JSONObject();
        ScheduleMgr scheMgr = null;
        
    	try {
    		scheMgr =  RaidToolLib.getScheduleMgr(raidcmd);
    		
    		if (scheMgr != null) {    			
    			// Iterates over a copy of the schedule list, so a refresh of the manager's list
    			// cannot change what is being scanned.
    			ArrayList<Object> schedules = new ArrayList<Object>(scheMgr.getSchedules());
				for(Object tempObj :schedules) {
					editSchObj = new JSONObject(tempObj.toString());
					// Long.toHexString has no leading zeros and the comparison ignores case. So
					// "0A1f" will not match uid 0xa1f, but "a1F" will.
					if(Long.toHexString(editSchObj.getLong("uid")).equalsIgnoreCase(uid)) {							
						isfound = true;
						break;
					};
				}
    		}
    		
    		// When nothing matches, editSchObj holds the last schedule scanned, so this return
    		// must stay before any use of editSchObj.
    		if(!isfound) {
    			stdOP.setValues("", 1, 11, "command_remove_schedule_job", new String[]{uid + ""}, null, null);
				raidcmd.println(stdOP.getOutput());
			    return stdOP.getRetCode();
    		}
    		
    	}catch(Exception e1) {		
    		// Both catch blocks map two XDR error codes to messages: 1245184 becomes invalid rule
    		// and 1507328 becomes connect failed. Anything else is a generic failure.
    		if (e1 instanceof XdrException && ((XdrException) e1).errCode == 1245184) {
    			return RaidToolLib.invalidParamter(raidcmd, "Schedule_Message_InvalidRule", new String[]{""});                	 
            }
    		else if (e1 instanceof XdrException && ((XdrException) e1).errCode == 1507328){
				return RaidToolLib.Fail(raidcmd, "Schedule_Message_ConnectFailed", new String[]{""});
    		}
			else {
				return RaidToolLib.Fail(raidcmd);
			}    		
    	}		
		
    	try {
    		
    		// Only these backup types accept purge and purge-number. For other types those options
    		// are rejected.
    		bu_type = editSchObj.getString("bu_type");
    		if(bu_type.equals(ScheduleThread.TYPE_CREATEBAT) || bu_type.equals(ScheduleThread.TYPE_CREATECLOUDBAT) || bu_type.equals(ScheduleThread.TYPE_STARTSYNCASNAP))
				needPruneRule = true;
    		
    		// Options are applied in command-line order. A later option overrides an earlier one
    		// with the same name.
    		for(int i = 3; i < arrayParms.length; i++) {
    			
    			param = null;
    			
//--------add Name-------//     
    			if(arrayParms[i].toLowerCase().startsWith("name=")) {
					
					param = arrayParms[i].substring(5);
					if ((param.startsWith("\"") && param.endsWith("\"")) || (param.startsWith("\'") && param.endsWith("\'")))
						param = param.substring(1, param.length() - 1);
					
					try {
						if (param.length() > 0) {
							editSchObj.put("scheduleName", param);
						}
						else {
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
						}
					}catch(Exception e) {
						//do nothing
					}
				}			
//---------Start Date---------//				
    			else if(arrayParms[i].toLowerCase().startsWith("start-date=")) {					
					
					int startYear = 0;
					int startMonth = 0;
					int startDate = 0;	
					param = arrayParms[i].substring(11);
					try {					
						if(!CheckDateYYYYMMDD(param) || param.length() > 8) {
							return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[]{arrayParms[i] + ""});
						}
						else {
							editSchObj.put("startYear", Integer.parseInt(param.substring(0, 4)));
							editSchObj.put("startMonth", Integer.parseInt(param.substring(4, 6)));
							editSchObj.put("startDate", Integer.parseInt(param.substring(6, 8)));									
							
						}
					}catch(NumberFormatException nfe) {
						return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[]{arrayParms[i] + ""});
					}catch(Exception e) {
						return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{arrayParms[i] + ""});	
					}				
				}

//---------Start Time---------//  				
    			else if(arrayParms[i].toLowerCase().startsWith("start-time=")) {	   	    	   	    	   	    	   
					
				    int startHour = 0;
				    int startMinute = 0;
				    param = arrayParms[i].substring(11);					
					try {
						
						if(!CheckDateHHMM(param) || param.length() > 4) {
							return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[]{arrayParms[i] + ""});
						}
						
						else {
							editSchObj.put("startHour", Integer.parseInt(param.substring(0, 2)));
							editSchObj.put("startMinute", Integer.parseInt(param.substring(2, 4)));
						}
					}catch(NumberFormatException nfe) {
						return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[]{arrayParms[i] + ""});
					}catch(Exception e) {
						return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{arrayParms[i] + ""});	
					}					
				}   				
                 
//--------end-date--------//				
    			else if(arrayParms[i].toLowerCase().startsWith("end-date=")) {
					
					int endYear = 0;
					int endMonth = 0;
					int endDate = 0;
					param = arrayParms[i].substring(9);	
					
					// end-date=0 makes the schedule repeat, and its end date copies the start
					// fields as they are at this moment. So start-date must come before end-date
					// on the command line for a new start date to be copied.
					if(Integer.parseInt(param) == 0) {
						editSchObj.put("isRepeat", true);
						editSchObj.put("endYear", editSchObj.getInt("startYear"));
						editSchObj.put("endMonth", editSchObj.getInt("startMonth"));
						editSchObj.put("endDate", editSchObj.getInt("startDate"));						
						
					}
					else {
						// Any non-zero end-date is a one-shot end date and must be a valid
						// YYYYMMDD, for example 20240131 → 2024/1/31.
						editSchObj.put("isRepeat", false);
						
						try {					
							if(!CheckDateYYYYMMDD(param) || param.length() > 8) {
								return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[]{param + ""});
							}
							else {
								
								editSchObj.put("endYear", Integer.parseInt(param.substring(0, 4)));
								editSchObj.put("endMonth", Integer.parseInt(param.substring(4, 6)));
								editSchObj.put("endDate", Integer.parseInt(param.substring(6, 8)));
								
							}
						}catch(NumberFormatException nfe) {
							return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[]{param + ""});
						}catch(Exception e) {
							return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{param + ""});	
						}
					}
				}			
    			
//-----------end-time-----------//	    	   
    			else if(arrayParms[i].toLowerCase().startsWith("end-time=")) {	    		    		    	   
					
					int endHour = 0;
					int endMinute = 0;
					param = arrayParms[i].substring(9);
					// Volume copy and SAS migration schedules take no end time. hasEndTimeIdx
					// records that one was given, because the check at the end needs it unless the
					// schedule is take-once.
					if((bu_type.equals(ScheduleThread.TYPE_VOLCOPY)) || (bu_type.equals(ScheduleThread.TYPE_SASTIERMIGRATE)) || (bu_type.equals(ScheduleThread.TYPE_SASMIGRATE))){
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
					}					
					else
						hasEndTimeIdx = i;
					
					try {					
						if(!CheckDateHHMM(param) || param.length() > 4) {
							return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[]{param + ""});
						}
						else {
							
							editSchObj.put("endHour", Integer.parseInt(param.substring(0, 2)));
							editSchObj.put("endMinute", Integer.parseInt(param.substring(2, 4)));
							
						}
					}catch(NumberFormatException nfe) {
						return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[]{param + ""});
					}catch(Exception e) {
						return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{param + ""});	
					}		    		    		    	   
	    	   }            			

//-----------period---------//
    			else if(arrayParms[i].toLowerCase().startsWith("period=")) {					
					
				    // Exactly one of the four period flags ends up true. "daily" clears the other
				    // three.
				    boolean isDaily = true;
				    boolean isRecurringWeekDay = false;
				    boolean isRecurringFortnightDay = false;
				    boolean isRecurringDaysOfMonth = false;
					param = arrayParms[i].substring(7);
					
					if(param.equalsIgnoreCase("daily")) {
						isDaily = true;
					}					
					else if(param.equalsIgnoreCase("weekly")) {
						isDaily = false;
						isRecurringWeekDay = true;
					}					
					else if(param.equalsIgnoreCase("fortnightly")) {
						isDaily = false;
						isRecurringFortnightDay = true;
					}					
					else if(param.equalsIgnoreCase("monthly")) {
						isDaily = false;
						isRecurringDaysOfMonth = true;
					}										
					else
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param + ""});
					
					
					editSchObj.put("isDaily", isDaily);
					editSchObj.put("isRecurringWeekDay", isRecurringWeekDay);
					editSchObj.put("isRecurringFortnightDay", isRecurringFortnightDay);
					editSchObj.put("isRecurringDaysOfMonth", isRecurringDaysOfMonth);					
				}   	

//--------day-------//	       			
     			
				else if(arrayParms[i].toLowerCase().startsWith("day=")) {				
				
					param = arrayParms[i].substring(4);
					
					// Only the index is kept here. Day values are range-checked later, because
					// whether the limit is 7 or 31 depends on the period, which may be given after
					// day=.
					if(bu_type.equals(ScheduleThread.TYPE_VOLCOPY)) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
					}
					else						
						dayIdx = i;
					
					String days[] = param.split(",");
					
					try {					
						for(int k=0;k < days.length;k++) {							
							// These flags record a value over 7 or over 31. Which one is applied
							// is decided after the loop, by the final period.
							if(Integer.parseInt(days[k]) > 7)
								isMoreThanWeek = true;
							
							if(Integer.parseInt(days[k]) > 31)
								isMoreThanMonth = true;							
						}						
					}catch(Exception e) {
						return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{param + ""});
					}				
				}

//--------repeat------//	    	   
    			else if(arrayParms[i].toLowerCase().startsWith("repeat=")) {	    		    		    	   
					
					param = arrayParms[i].substring(7);
					if((bu_type.equals(ScheduleThread.TYPE_VOLCOPY)) || (bu_type.equals(ScheduleThread.TYPE_SASTIERMIGRATE)) || (bu_type.equals(ScheduleThread.TYPE_SASMIGRATE))){
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
					}
					
					// repeat_Key and repeat_Value are parallel arrays, giving the interval in
					// minutes, for example "2h" → 120. The match is case-sensitive, so "2H" is
					// rejected.
					String repeat_Key[] = {"10m", "20m", "30m", "1h", "2h", "3h", "4h", "5h", "6h", "7h", "8h", "9h", "10h","11h", "12h", "13h", "14h", "15h",
							"16h", "17h", "18h", "19h", "20h", "21h", "22h","23h"};	
					
					int repeat_Value[] = {10,   20,   30,    60,   120,  180,  240,  300,  360,  420,  480, 540,  600, 660, 720,  780,  840,  900,
                            960, 1020, 1080, 1140, 1200, 1260,  1320, 1380};
					
					boolean isfind = false;					
					
					// "once" stores interval -1 and marks the schedule take-once. Any listed
					// interval clears take-once.
					if(!param.equalsIgnoreCase("once")) {
						editSchObj.put("isTakeOnce", false);
						for(int k=0;k < repeat_Key.length;k++) {						
							if (param.equals(repeat_Key[k])) {								
								editSchObj.put("backUpTimeInterval", repeat_Value[k]);
								isfind = true;
								break;
							}
						}
						
						if(!isfind){
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param + ""});
						}					
							
					}
					else {
						editSchObj.put("isTakeOnce", true);
						editSchObj.put("backUpTimeInterval", -1);
					
					}
					
				}		
				
//--------purge-------//	    	   
				else if(arrayParms[i].toLowerCase().startsWith("purge=")) {	    		 
					
					int pruneRuleUnit = 3;
					String pruneRuleType = "";
					
					param = arrayParms[i].substring(6);					
					
					if(!needPruneRule) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
					}
					else {			
						
					    //set parameter name as pruneRuleType						
						
						if(param.equalsIgnoreCase("count")) {
							// A count rule has no time unit, so the unit is -1. For time rules the
							// units are hour=1, day=2 and week=3.
							pruneRuleType ="count"; // Count							
							pruneRuleUnit = -1;
						}							
						else{
							pruneRuleType ="time";						
							
							if(param.equalsIgnoreCase("hour")) {
								pruneRuleUnit = 1;
							}							
							else if(param.equalsIgnoreCase("day")) {
								pruneRuleUnit = 2;
							}							
							else if(param.equalsIgnoreCase("week")) {
								pruneRuleUnit = 3;
							}								
							else
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param + ""});							
						}
						
						editSchObj.put("pruneRuleUnit", pruneRuleUnit);
						editSchObj.put("pruneRuleType", pruneRuleType);
					}		    		    		    	   
				}  
				
//--------purge-number-------//	    	   
				else if(arrayParms[i].toLowerCase().startsWith("purge-number=")) {	    		   
					
					int pruneRuleAmount = 0;
					param = arrayParms[i].substring(13);
					
					if(!needPruneRule) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
					}
					else {					
						
						try {
							pruneRuleAmount = Integer.parseInt(param);
							
							// Accepted range is 1 to 999999. For count rules, the device snapshot
							// limit is checked after the loop.
							if(pruneRuleAmount > 999999 || pruneRuleAmount < 1) {
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
							}
							
						}catch(Exception e) {
							return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{param + ""});
						}		
						
						editSchObj.put("pruneRuleAmount", pruneRuleAmount);						
					}		    		    		    	   
				} 				
//---------------------priority---------------------//
				else if(arrayParms[i].toLowerCase().startsWith("priority=")) {					
					
					int priority = 1;
					param = arrayParms[i].substring(9);
					// Priority only applies to SAS migration types, with high=0, normal=1 and
					// low=2.
					if((bu_type.equals(ScheduleThread.TYPE_SASTIERMIGRATE)) || (bu_type.equals(ScheduleThread.TYPE_SASMIGRATE))) {
						if(param.equalsIgnoreCase("high"))
							priority = 0;
						else if(param.equalsIgnoreCase("normal"))
							priority = 1;
						else if(param.equalsIgnoreCase("low"))
							priority = 2;
						else
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
						
					}
					else
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
					
					editSchObj.put("priority", priority);
					
				}
				
				else
					return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[]{arrayParms[i] + ""});
							
    		}
    		
    		JSONObject weekDaysObj = new JSONObject();
    		JSONObject fortnightDaysObj = new JSONObject();
    		JSONObject monthDaysObj = new JSONObject();
    		
         	// If period= was not given, the period flags stored in the existing schedule decide
         	// which day list is built.
         	if(!editSchObj.getBoolean("isDaily")) {    		
         		
        		if(editSchObj.getBoolean("isRecurringWeekDay") || editSchObj.getBoolean("isRecurringFortnightDay")) {
        			
        			// Weekly and fortnightly schedules need day=1..7. Each day d sets key d-1, so
        			// day=1,3 gives {"0":true,"1":false,"2":true,...,"6":false}. Values below 1
        			// match no key and are dropped.
        			if (dayIdx == -1)
        				return RaidToolLib.noRequiredParamter(raidcmd, "command_require_parameter", new String[]{"day={day-list}"});

            		if(isMoreThanWeek) {
            			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[dayIdx] + ""});
            		}            		
            		
            		String days[] = arrayParms[dayIdx].substring(4).split(",");
            		
            		try {                				
        				
        				for (int j=0; j<7; j++)
        		        {
        		        	boolean value = false;
        		        	for (int k = 0; k < days.length; k++)
        		        	{
        		        		if (j == (Integer.parseInt(days[k]) - 1))
        		        		{
        		        			value = true;
        		        		}
        		        	}
        		        	
        		        	if(editSchObj.getBoolean("isRecurringWeekDay")) {
        		        		weekDaysObj.put(String.valueOf(j), value);   
        		        	}
        		        	else {
        		        		fortnightDaysObj.put(String.valueOf(j), value);
        		        	}        		        	
        		        	
        		        }
                		
            		}catch(Exception e) {
            			return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{arrayParms[dayIdx] + ""});
            		}  
            				            		
        		}
        		else {

            		// Monthly schedules need day=1..31, mapped to keys "0".."30" in the same way.
            		if (dayIdx == -1)
            			return RaidToolLib.noRequiredParamter(raidcmd, "command_require_parameter", new String[]{"day={day-list}"});          		
            		
            		if(isMoreThanMonth) {
            			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[dayIdx] + ""});
            		}

            		String days[] = arrayParms[dayIdx].substring(4).split(",");

            		try{                				
        				
        				for (int j=0; j<31; j++)
        		        {		        			      		           
        		        	boolean value = false;

        		        	for (int k = 0; k < days.length; k++)
        		        	{        		        			
        		        		if (j == (Integer.parseInt(days[k]) - 1))
        		        		{
        		        			value = true;
        		        		}
        		        	}        		        	
        		        	
        		        	monthDaysObj.put(String.valueOf(j), value);        		        	
        		        }
            			
            		}catch(Exception e) {
            			return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{arrayParms[dayIdx] + ""});
            		}    

        		}        		
        		
        	}    		
        	else if(dayIdx != -1) {
        		return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[dayIdx] + ""});
        	}         	
         	
         	// All three day maps are always written. The ones that do not apply to the period are
         	// empty, which replaces any day lists stored before.
         	editSchObj.put("weekDays", weekDaysObj);
         	editSchObj.put("fortnightDays", fortnightDaysObj);
         	editSchObj.put("monthDays", monthDaysObj);         		         	
         	
         	
        	// A count-based purge cannot keep more snapshots than the device allows per volume.
        	if(needPruneRule && editSchObj.getString("pruneRuleType").equalsIgnoreCase("count")) {
				if (editSchObj.getInt("pruneRuleAmount") > dev.maxSnapshotCountPerVolume())
					return RaidToolLib.LicenseExceeded(raidcmd, "general_output_license_exceeded", new String[]{""});
			}  
        	
     		// A take-once schedule ends at 23:59 on its end date, so end-time is not required. Any
     		// other schedule must have end-time on this command line.
     		if(editSchObj.getBoolean("isTakeOnce")) {     			
     			editSchObj.put("endHour", 23);
     			editSchObj.put("endMinute", 59);     			
            }
     		else {
     			if (hasEndTimeIdx == -1)
     	    		{
     	    			return RaidToolLib.noRequiredParamter(raidcmd, "command_require_parameter", new String[]{"end-time={time}"});
     	    		} 
     		}
          
        	// A null rule list means the combined fields do not form a valid schedule.
        	ArrayList timeRules = SchedulerLib.getScheduleRule(editSchObj);
        	
    		if (timeRules == null) {
    			return RaidToolLib.invalidParamter(raidcmd, "Schedule_Message_InvalidRule", new String[]{""});
    		}

    		// A next run time of zero or less means the schedule would never fire again, so it is
    		// rejected.
    		if (ScheduleThread.next_schedule_time(timeRules) <= 0L) {
    			return RaidToolLib.invalidParamter(raidcmd, "Schedule_Message_InvalidRule", new String[]{""});
    		}        	
    		
    		long nexttime = ScheduleThread.next_schedule_time(timeRules);
    		editSchObj.put("next_time", nexttime);
    		try
    		{
    			// Sends the full edited object, original uid included. The local list is then
    			// reloaded so it matches the data server.
    			scheMgr.getDataServer().IFT_SCHEDULE_ADD_JSON(editSchObj.toString());
    			scheMgr.updateLocalSchedules();
    		}
    		catch (Exception e1)
    		{
    			if (e1 instanceof XdrException && ((XdrException) e1).errCode == 1245184)
    			{
    				return RaidToolLib.invalidParamter(raidcmd, "Schedule_Message_InvalidRule", new String[]{""});
    			}
    			else if (e1 instanceof XdrException && ((XdrException) e1).errCode == 1507328) {
    				return RaidToolLib.Fail(raidcmd, "Schedule_Message_ConnectFailed", new String[]{""});
    			}
    			else
    			{
    				return RaidToolLib.Fail(raidcmd, "Schedule_Message_ConnectFailed", new String[]{""});
    			}
    		}
    		
    		
    	}catch(Exception e) {
    		
    	}

	    return RaidToolLib.Successful(raidcmd);
	}	

	/* set 'controller time zone' */	
	private int setControllerTimeZone( RaidCmd raidcmd,String [] arrayParms ){
		int status = 0; 
		String daylightZoneStringIdx;
		long startinx;
		Device _device = raidcmd.m_device;

		boolean isTimeZoneSetted = false;
		boolean isDaylightSet = false;
		// This value means "no zone parsed". The parser returns it on bad input, and the checks
		// below compare against it.
		startinx = -268435456L; 
		int city = -1;
		
		// At least three tokens are needed because the zone string is read from arrayParms[2].
		if (	arrayParms.length <= 2	){			
			stdOP.setValues("",1,3,"command_use_help_or_man_for_more_information",null,null,null);
			status = 3;
			raidcmd.println(stdOP.getOutput());
			return status;
		}
		
		// parse input parameter
		// 2: time zone, e.g. +08
		// 3: city=<index> (optional)
		
		if (arrayParms.length == 4 && arrayParms[3].startsWith("city=")) {
			daylightZoneStringIdx = arrayParms[3].substring(5);
			city = Integer.parseInt(daylightZoneStringIdx);
			isDaylightSet = city > -1;
		}
		
		if ((arrayParms[2].indexOf("+") == 0) && (arrayParms[2].indexOf("-") == 0)) {			
			//do error message
			
			stdOP.setValues("", 1, 5,
					"command_result_invalid_param", new String[] { arrayParms[2] + "" },null,null); 
			
			status = 5;
			raidcmd.println(stdOP.getOutput());
			return status;
		}
		
		// A bare sign such as "+" has nothing after it to parse and is rejected here.
		if ((arrayParms[2].substring(1)).length() == 0){
			//do error message
			stdOP.setValues("", 1, 5,
					"command_result_invalid_param", new String[] { arrayParms[2] + ""},null,null); 

			status = 5;
			raidcmd.println(stdOP.getOutput());
			return status; 
		}
		else {
			startinx = setControllerDateParseTimeZone(arrayParms[ 2 ]); 
			if (startinx == -268435456){
				//do error message

				stdOP.setValues("", 1, 5,
						"command_result_invalid_param", new String[] { arrayParms[2] + ""},null,null); 
				
				status = 5;
				raidcmd.println(stdOP.getOutput());
				return status;
			}
		}
		
		if (startinx != -268435456){
			isTimeZoneSetted = true;
		}
		
		// The zone is written before the daylight setting. If the zone write fails, the method
		// returns and the city is never sent.
		if (isTimeZoneSetted) {
			try{
				// data block: field id, mask, value (4 bytes each)
				int field = 5;
				int mask = 0;
				
				// Twelve bytes: field id at offset 0, mask at 4 and value at 8, each four bytes
				// wide. Field 5 carries the zone offset.
				byte[] value = new byte[12];
				
				Tool.setValue(value, field, 0, 4);
				Tool.setValue(value, mask, 4, 4);
				Tool.setValue(value, startinx, 8, 4);
				
				_device.setDateTimeNewVersion(value);

			}catch( EIException eiex) {
				return RaidToolLib.Fail(raidcmd);
			}catch( AgentException Ex ){
				return RaidToolLib.Fail(raidcmd);
			}
		}
		if (isDaylightSet){
			try{
				// data block: field id, mask, value (4 bytes each)
				int field = 1;
				int mask = 0;
				
				byte[] value = new byte[12];
				
				Tool.setValue(value, field, 0, 4);
				Tool.setValue(value, mask, 4, 4);
				Tool.setValue(value, city, 8, 4);
				_device.setDayLightSavingsTimeNewVersion(value);

			}catch( EIException eiex) {
				return RaidToolLib.Fail(raidcmd);
			}catch( AgentException Ex ){
				return RaidToolLib.Fail(raidcmd);
			}
		}


		stdOP.setValues("",1,0,"",null,null,null);
		raidcmd.println(stdOP.getOutput());
		// The date format is rebuilt only after both writes succeed, so later output uses the new
		// zone.
		raidcmd.m_device.initDateFmt();
		
		return status;
	}
	
	private int setWwnGroupAssign(RaidCmd raidcmd,String [] arrayParms ){
		Device _device = raidcmd.m_device;	
		boolean doMap = false;

		// Operands sit at index 3 (host id) and 4 (group). An optional fifth, "-m", also maps the
		// group's LUNs; any other fifth token is rejected. Seven or more tokens pass without a
		// check.
		if (	arrayParms.length <= 4	){			
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		if (arrayParms.length == 6) {
			if (arrayParms[5].equalsIgnoreCase("-m")) {
				doMap = true;
			}
			else {
				return RaidToolLib.noRequiredParamter(raidcmd);
			}
		}
		
		String host_id = arrayParms[3];
		String group_name = arrayParms[4];
		try{
			assignWwnGroup(raidcmd, host_id, group_name, doMap);
			
		}catch(JobException JobEx) {
			return RaidToolLib.Fail(raidcmd, JobEx);	
		}
		
		return RaidToolLib.Successful(raidcmd);		
	}
	
	private int setWwnGroupUnassign(RaidCmd raidcmd,String [] arrayParms ){
		Device _device = raidcmd.m_device;		
		boolean delMap = false;

		if (	arrayParms.length <= 4	){			
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		if (arrayParms.length == 6) {
			if (arrayParms[5].equalsIgnoreCase("-m")) {
				delMap = true;
			}
			else {
				return RaidToolLib.noRequiredParamter(raidcmd);
			}
		}
		
		String host_id = arrayParms[3];
		String group_name = arrayParms[4];
		
		try{
			unassignWwnGroup(raidcmd, host_id, group_name, delMap);
			
		}catch(JobException JobEx) {
			return RaidToolLib.Fail(raidcmd, JobEx);	
		}
		
		return RaidToolLib.Successful(raidcmd);	
	}
	
	private int setIqnGroupAssign(RaidCmd raidcmd,String [] arrayParms ){
		Device _device = raidcmd.m_device;		
		boolean doMap = false;

		if (	arrayParms.length <= 4	){			
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		if (arrayParms.length == 6) {
			if (arrayParms[5].equalsIgnoreCase("-m")) {
				doMap = true;
			}
			else {
				return RaidToolLib.noRequiredParamter(raidcmd);
			}
		}
		
		String iqn = arrayParms[3];
		String group_name = arrayParms[4];
		
		try{
			assignIqnGroup(raidcmd, iqn, group_name, doMap);
			
		}catch(JobException JobEx) {
			return RaidToolLib.Fail(raidcmd, JobEx);	
		}
		
		return RaidToolLib.Successful(raidcmd);	
	}
	
	private int setIqnGroupUnassign(RaidCmd raidcmd,String [] arrayParms ){
		Device _device = raidcmd.m_device;		
		boolean delMap = false;

		if (	arrayParms.length <= 4	){			
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		if (arrayParms.length == 6) {
			if (arrayParms[5].equalsIgnoreCase("-m")) {
				delMap = true;
			}
			else {
				return RaidToolLib.noRequiredParamter(raidcmd);
			}
		}
		
		String iqn = arrayParms[3];
		String group_name = arrayParms[4];
		
		try{
			unassignIqnGroup(raidcmd, iqn, group_name, delMap);
			
		}catch(JobException JobEx) {
			return RaidToolLib.Fail(raidcmd, JobEx);	
		}
		
		return RaidToolLib.Successful(raidcmd);	
	}

	/**
	 * Adds group to the host's slash-separated group list and saves it. With doMap set, the LUN
	 * filters already defined for that group are then mapped to this host.
	 */
	public void assignWwnGroup(RaidCmd raidcmd, String hostId, String group, boolean doMap) throws JobException {
		Device dev = raidcmd.m_device;
		wwnObject wwn = null;
		int ret = -1;

		// The WWN is found by host id, trimmed on both sides and compared without regard to case.
		// Only the first match is used.
		ArrayList<wwnObject> wwnList = new ArrayList<wwnObject>(dev.dataManager.getEIObjects(DataManager.WWN));
		Iterator<wwnObject> it = wwnList.iterator();
		
		wwnObject tmpWwn;
		while(it.hasNext()) {
			tmpWwn = it.next();
			if (tmpWwn.getHostId().trim().equalsIgnoreCase(hostId.trim())) {
				wwn = tmpWwn;
				break;
			}
		}
				
		if (wwn == null) {
			//WwnNotFound
			throw new JobException(11, "command_sys_not_exist", new String[]{hostId + ""});	
		}
		
		int tempCount = 0;
		
		// ret is reset to 0 on entry, so the body runs once unless a throw ends it earlier.
		while (ret != 0 && tempCount < 5) {
			ret = 0;
			dev.updateAliasGroupSet();

	
			// This check is case-sensitive, unlike the removal in unassignWwnGroup, which ignores
			// case.
			for (String g : wwn.getGroups()) {
				if ( group.equals(g) ) {
					//group name is already exists.
					throw new JobException(5, "command_invalid_config_group_name_already_exist", new String[]{group + ""});	
				}
			}
			
			String allGrp = "";
			
			allGrp = wwn.getGroup();
			
			// The separator is added only when groups already exist. For example, "A" plus "B"
			// gives "A/B", and "" plus "B" gives "B".
			if (allGrp.length() != 0) {
				allGrp = allGrp + "/";
			}
	
			allGrp = allGrp + group;
	
			try {
				if (wwn.setAndSaveGroupSet(allGrp)) {
								dev.updateAliasGroupSet();
					} else {
						throw new JobException(1, "command_assign_group_failed");
					}
			} catch (AgentException e) {
				throw new JobException(1, "command_assign_group_failed");
			}
			tempCount++;
			try {
				Thread.sleep(500);
			} catch (InterruptedException Ex) {
				// do nothing
			}
		}	
		
		if (doMap) {
			doMapAfterAssignGroup(dev, wwn.getHostId(), wwn.getAliasName(), group);
		}
	}
	
	/**
	 * Removes every group equal to group, ignoring case, and keeps the others in their order. A
	 * group that is not present still causes the list to be saved again unchanged.
	 */
	public void unassignWwnGroup(RaidCmd raidcmd, String hostId, String group, boolean delMap) throws JobException {
		Device dev = raidcmd.m_device;
		wwnObject wwn = null;
		int ret = -1;
		
		ArrayList<wwnObject> wwnList = new ArrayList<wwnObject>(dev.dataManager.getEIObjects(DataManager.WWN));
		Iterator<wwnObject> it = wwnList.iterator();
		
		wwnObject tmpWwn;
		while(it.hasNext()) {
			tmpWwn = it.next();
			if (tmpWwn.getHostId().trim().equalsIgnoreCase(hostId.trim())) {
				wwn = tmpWwn;
				break;
			}
		}
				
		if (wwn == null) {
			//WwnNotFound
			throw new JobException(11, "command_sys_not_exist", new String[]{hostId + ""});	
		}
		
		int tempCount = 0;
		
		
		String ex = "";
		
		while (ret != 0 && tempCount < 5) {
			ret = 0;
			dev.updateAliasGroupSet();
	
			
			String tmpGrps[] = wwn.getGroups();
			String tmpAllGrp = "";
			for (int i = 0; i < tmpGrps.length; i++) {
				if (!tmpGrps[i].equalsIgnoreCase(group)) {
					if (tmpAllGrp.length() != 0) {
							tmpAllGrp = tmpAllGrp + "/";
					}
					tmpAllGrp = tmpAllGrp + tmpGrps[i];
				}
			}
			
			try {
				if (wwn.setAndSaveGroupSet(tmpAllGrp)) {
								dev.updateAliasGroupSet();
				} else {
						throw new JobException(1, "command_unassign_group_failed");
				}
			} catch (AgentException e) {
				throw new JobException(1, "command_unassign_group_failed");
			}
			tempCount++;
			try {
				Thread.sleep(500);
			} catch (InterruptedException Ex) {
				//do nothing	
			}
		}
		
		if (delMap) {
			delMapAfterUnassignGroup(dev, wwn.getHostId(), group);
		}
		
	}
	
	public void assignIqnGroup(RaidCmd raidcmd, String iqn, String group, boolean doMap) throws JobException {
		Device dev = raidcmd.m_device;
		IscsiIQN selectedIqn = null;
		
		// Type 30 selects the iSCSI initiator objects. The IQN is matched without regard to case
		// and is not trimmed.
		ArrayList<IscsiIQN> iqnList = new ArrayList<IscsiIQN>(dev.dataManager.getEIObjects(30));
		Iterator<IscsiIQN> it = iqnList.iterator();
		
		IscsiIQN tmpIqn;
		while(it.hasNext()) {
			tmpIqn = it.next();
			if (tmpIqn.getHostIQN().equalsIgnoreCase(iqn)) {
				selectedIqn = tmpIqn;
				break;
			}
		}
		
		if (selectedIqn == null) {
			throw new JobException(11, "command_sys_not_exist", new String[]{iqn + ""});	
		}
		
		dev.updateAliasGroupSet();
		for (String g : selectedIqn.getGroups()) {
			if ( group.equals(g) ) {
				//group name is already exists.
				throw new JobException(5, "command_invalid_config_group_name_already_exist", new String[]{group + ""});	
			}
		}
				
			String allGrp = "";
			
			allGrp = selectedIqn.getGroup();
			
			if (allGrp.length() != 0) {
				allGrp = allGrp + "/";
			}
	
			allGrp = allGrp + group;
			
			try {
				if (selectedIqn.setAndSaveGroupSet(allGrp)) {
								dev.updateAliasGroupSet();
					} else {
						throw new JobException(1, "command_assign_group_failed");		
					}
			} catch (AgentException agex) {
				throw new JobException(1, "editHostAlias_assignGroupFail");	
			}

		// The host id is left-padded with zeros to 16 hex digits so it matches the form used by
		// the LUN filters. For example, "1A2B" becomes "0000000000001A2B". Ids that are already 16
		// characters or longer are left as they are.
		String hostId = selectedIqn.getHexIdString().toUpperCase();
		
		if (hostId.length() < 16) {
			hostId = ("0000000000000000" + hostId).substring(hostId.length(), 16 + hostId.length());
		}

		if (doMap) {
			doMapAfterAssignGroup(dev, hostId, selectedIqn.getAliasName(), group);	
		}
		
	}
	
	public void unassignIqnGroup(RaidCmd raidcmd, String iqn, String group, boolean delMap) throws JobException {
		Device dev = raidcmd.m_device;
		
		IscsiIQN selectedIqn = null;
		
		ArrayList<IscsiIQN> iqnList = new ArrayList<IscsiIQN>(dev.dataManager.getEIObjects(30));
		Iterator<IscsiIQN> it = iqnList.iterator();
		
		IscsiIQN tmpIqn;
		while(it.hasNext()) {
			tmpIqn = it.next();
			if (tmpIqn.getHostIQN().equalsIgnoreCase(iqn)) {
				selectedIqn = tmpIqn;
				break;
			}
		}
		
		if (selectedIqn == null) {
			throw new JobException(11, "command_sys_not_exist", new String[]{iqn + ""});	
		}

			dev.updateAliasGroupSet();
			
			
			String tmpGrps[] = selectedIqn.getGroups();
			String tmpAllGrp = "";
			
			for (int i = 0; i < tmpGrps.length; i++) {
				// An empty group name keeps no entries, so the whole group list is cleared.
				if (! group.equals("") && ! tmpGrps[i].equalsIgnoreCase(group)) {
					if (tmpAllGrp.length() != 0) {
						tmpAllGrp = tmpAllGrp + "/";
					}
					tmpAllGrp = tmpAllGrp + tmpGrps[i];
				}
			}
			
			try {
				if (selectedIqn.setAndSaveGroupSet(tmpAllGrp)) {
						dev.updateAliasGroupSet();
				} else {	
					throw new JobException(1, "command_unassign_group_failed");	
				}
			} catch (AgentException agex) {
				throw new JobException(1, "msg_generalFail");
			}

		String hostId = selectedIqn.getHexIdString().toUpperCase();
		
		if (hostId.length() < 16) {
			hostId = ("0000000000000000" + hostId).substring(hostId.length(), 16 + hostId.length());
		}
	
		if (delMap) {
			delMapAfterUnassignGroup(dev, hostId, group);

			// In init mode the host LUN cache is reloaded so it reflects the removed mappings. A
			// failure during this reload does not fail the unassign.
			if (raidcmd.getCLIMode().isInit()) {
				try {
					dev.initAllHostLuns();
				} catch (AgentException | EIException ex) {
					// a failed reload of the host LUNs is ignored
				}
			}
		}
	}
	
	/**
	 * For each filter of this group that belongs to another host, the same mapping is repeated for
	 * hostId. Filters already on hostId are skipped. A failing mapping is printed and does not
	 * stop the remaining filters.
	 */
	public void doMapAfterAssignGroup(Device dev, String hostId, String aliasName, String groupName) {
		ArrayList<filterObject> filterList = new ArrayList<filterObject>(dev.dataManager.getEIObjects(DataManager.LUN_FILTER));
		Iterator<filterObject> it = filterList.iterator();
		
		filterObject lunFilter;
		
		int phyChlNum;
		
		while(it.hasNext()) {
			lunFilter = it.next();
			if (lunFilter.getName().equalsIgnoreCase(groupName) && ! lunFilter.getHostId().equals(hostId)) {
				phyChlNum = dev.transferLogicalChannelToPhysical(lunFilter.getChannelNum());
				
				try {
					if (! dev.isSupportNewFilter) {
						QuickFunc.setMap(dev, lunFilter.getLogicalVolumeId(), lunFilter.getSnapshotLVolId(), lunFilter.getPartitionNo(),
	                            phyChlNum, 
	                            lunFilter.getScsiID(), !dev.isSupportNewFilter ? lunFilter.getLunNum() : lunFilter.getActualLun(), dev.isDS() || dev.isESVA(), lunFilter
	                                    .isLd(), false, false, 
	                            lunFilter.isPrimary() ? 1 : 2, null,
	                            lunFilter.getIdMask(), lunFilter.getName(), lunFilter.getIncludeMode(), lunFilter.getProtectMode(), null,
	                            false, lunFilter.getPriority(), aliasName);
					}
					else {

						
						// With the new filter scheme, the first host LUN in the list that isn't
						// yet mapped on this channel, target and LUN is used. If all of them are
						// mapped, nothing is mapped.
						for (int page = 0; page < dev.hLunList[lunFilter.getLunNum()].size(); page++) {
							int hLun = dev.hLunList[lunFilter.getLunNum()].get(page);
							if (dev.isHLunMapped(lunFilter.getChannelNum(), lunFilter.getScsiID(), lunFilter.getLunNum(), hLun) == 0) {

									QuickFunc.setMapNewFilterGroup(dev, lunFilter.getLogicalVolumeId(), lunFilter.getSnapshotLVolId(), 
	                                phyChlNum, lunFilter.getScsiID(), lunFilter.getLunNum(), hLun,
	                                true, false, false, lunFilter.isPrimary() ? 1 : 2, null, null, lunFilter.getName(), aliasName, 0, lunFilter.getPriority(), lunFilter.getProtectMode(), false);
									break;
							}
						}
					}
					
				} catch (JobException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Deletes this host's filters for the group. The group name is compared without regard to
	 * case, and the host id must match exactly.
	 */
	public void delMapAfterUnassignGroup(Device dev, String hostId, String groupName) {
		ArrayList<filterObject> filterList = new ArrayList<filterObject>(dev.dataManager.getEIObjects(DataManager.LUN_FILTER));
		Iterator<filterObject> it = filterList.iterator();
		
		filterObject lunFilter;
	
		ArrayList<filterObject> delList = new ArrayList<filterObject>();
		
		while(it.hasNext()) {
			lunFilter = it.next();
			if (lunFilter.getName().equalsIgnoreCase(groupName) && lunFilter.getHostId().equals(hostId)) {
				delList.add(lunFilter);
			}
		}
		 
		// The filters are sorted by entry index, highest first, so they are deleted from the top
		// down.
		Collections.sort(delList, new Comparator<filterObject> (){
			@Override
			public int compare(filterObject o1, filterObject o2) {
				return o2.getEntryIndex() - o1.getEntryIndex();
			}
		});

		// Each delete is attempted separately, and a failure does not stop the rest.
		for (filterObject i : delList) {
			try {
				i.delMe();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void checkHbaWWnAlias(Device device, String wwn, String alias) throws JobException {

        // Only fibre or SAS host channels have WWN aliases.
        if (!device.isHCFibre() && !device.isHCSAS()) {
            throw new JobException(0x14, "channel_editWwnFailMsg");
        }

        String id = wwn;
        String name = alias;

        String group = "";

        Vector<LunPackage> v = null;
        LunPackage editLun = null;

        try {
            // Here 0xff is passed for the first and third arguments and 0 for the second, which
            // fetches host LUN entries across those selectors.
            v = device.getHostLun(0xff, 0, 0xff);
        } catch (Exception Ex) {
        }

        for (LunPackage entry : v) {
            // An empty alias is exempt from this duplicate check.
            if (alias.length() > 0 && alias.equals(entry.getAliasName())) {
                throw new JobException(0x5, "Channel_SetAliasNameduplicated");
            }

        }

        for (LunPackage entry : v) {
            // The comparison upper-cases only the entry's id, so id must already be in upper case
            // to match here.
            if (id.equals(entry.getHostId().toUpperCase())) {
                editLun = entry;
                break;
            }
        }

        if (device.isAliasNameDuplicate(name, editLun.getHostId(), true)) {
            throw new JobException(0x5, "Channel_SetAliasNameduplicated");
        }

        if (name.length() > 16) {
            throw new JobException(0x5, "Channel_SetAliasnameExceed16Chars");
        }

        // A short WWN is zero-padded on the left to 16 characters, and a longer one is rejected.
        // After padding, every character must be a hex digit 0-9 or A-F.
        if (id.length() < 16) {
            id = ("0000000000000000" + id).substring(id.length(), 16 + id.length());
        } else if (id.length() > 16) {
            throw new JobException(0x5, "Channel_SetWWNExceed16Chars");
        }

        id = id.toUpperCase();
        for (int i = 0; i < id.length(); i++) {
            if ((id.charAt(i)) >= '0' && id.charAt(i) <= '9') {
                // ok
            } else {
                if ((id.charAt(i)) >= 'A' && id.charAt(i) <= 'F') {
                    // ok
                } else {
                    throw new JobException(0x5, "Channel_SetInvalidWWNName");
                }
            }
        }
    }
	
	/**
	 * Returns the first BAT for mediaId whose owning SAS pool has no fatal failure, searching the
	 * devices in list order. It returns null when there is none.
	 */
	public BAT getOnlineBATByMediaExtent(ArrayList<Device> devList, long mediaId) {
		BAT bat;
		SAS sas = null;
		
		for (Device currentDev : devList) {
			if ((bat = currentDev.getBATObject(mediaId)) != null) {
				if ((sas = bat.getOwnSAS()) != null) {
					if (! sas.isPoolElementFatalFail(devList)) {
						return bat;
					}
				}
			}
		}
		return null;
	}
	
	private int setVVorSIMount(RaidCmd raidcmd, String[] arrayParms){
		Device dev = raidcmd.m_device;
		if(!dev.isEonServSupport() && !dev.isGS()){
			return RaidToolLib.notSupportFW(raidcmd ,"command_not_supported" ,new String[]{"file system is"});
		}
		if(arrayParms.length < 3){
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if(arrayParms.length > 3){
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{new StringBuilder().append(arrayParms[3]).toString()});
		} 
		if(!dev.isGS()){
			return RaidToolLib.notSupportFW(raidcmd ,"command_not_supported" ,new String[]{"file system is"});
		}
		boolean isVV = true;
		boolean isPrompt = true;
		if(arrayParms[0].equalsIgnoreCase("part")|| arrayParms[0].equalsIgnoreCase("partition")){
			isVV = true;
		} else if(arrayParms[0].equalsIgnoreCase("si")|| arrayParms[0].equalsIgnoreCase("snapshot-image")){
			isVV = false;
		} else {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{new StringBuilder().append(arrayParms[0]).toString()});
		}
	
		// In init mode the cached BAT, disk, LUN and channel objects are used without a refresh.
		// Refresh failures are swallowed, so lookups may run on stale data.
		if(!raidcmd.getCLIMode().isInit()) {			
			// update vv related objects
			
			try {	
				// update BASBAT first
				if(raidcmd.supportSnapshot())
					dev.initAllSASAndBASAndBAT();
				dev.initAllDisks();
				dev.initAllHostLuns();			
				dev.initAllChannels();
			}
			catch(Exception e) {}
		}
		
		// Type code 35 returns the BAT list searched for the partition id. When several entries
		// share an id, the last match wins.
		ArrayList<BAT> vvs = dev.dataManager.getEIObjects(35);
		long batid = 0;
		BAT vvBat= null;
		BAT siBat = null;
		LogicalDrive ld=null;
		
		try {
			// The id argument is hexadecimal, so "1A" gives 26.
			batid = Long.valueOf(arrayParms[2], 16);
			
		} catch(NumberFormatException nfe) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{new StringBuilder().append(arrayParms[2]).toString()});
		}
		
		if(isVV){
			for(int i=0;i<vvs.size();i++){
				if(batid==vvs.get(i).getBATUid()){
					vvBat =vvs.get(i);
				}
			}
	    }else{
	    	 siBat = dev.getVirtualSnapshotObject(batid);
	    	 // A snapshot image is mounted through its parent volume, so batid is replaced with
	    	 // the parent VV's id before the vvs search. If the snapshot id matches nothing, siBat
	    	 // is null and this line throws before the not-exist check below.
	    	 batid = Long.valueOf(siBat.getOwnBAS().getOwnVV().getBATIdString(),16);
	    	 for(int i=0;i<vvs.size();i++){
	    	 		if(batid==vvs.get(i).getBATUid()){
	    	 			vvBat =vvs.get(i);
	    	 		}
	    	 	}
	    }
		
		if((vvBat==null)){
			if(isVV)
				return RaidToolLib.notExist(raidcmd, "command_partition_not_exist", new String[]{new StringBuilder().append(arrayParms[2]).toString()});
			else
				return RaidToolLib.notExist(raidcmd, "command_snapshot_image_not_exist", new String[]{new StringBuilder().append(arrayParms[2]).toString()});
		}
		// This is a reference comparison against the "" literal, so it is true only when the
		// attribute is that same interned instance. A separately built empty string passes
		// through.
		if(vvBat.getOwnBAS().getVVFS_SYSAttribute() ==""){
			if(isVV)
				return RaidToolLib.noRequiredParamter(raidcmd, "command_not_filesystem_vv" ,new String[]{new StringBuilder().append(arrayParms[2]).toString()});
			else
				return RaidToolLib.noRequiredParamter(raidcmd, "command_not_filesystem_vv_for_SI" ,new String[]{new StringBuilder().append(arrayParms[2]).toString()});	
		}
			
		
		try{
			String oriResp = "";
			
			 
			String diskScanCommand ="";
			int tmpretCode = -1;
			int Lun = -1;
			String batID = "";
			boolean isMap =  true;
			if(isVV){
				Lun = vvBat.getChannelLunNumber();
				if(Lun==-1){
					isMap = false;
					// When the target has no LUN yet, a default internal map is created and the
					// LUN read again. isMap=false records that this call created the map, so a
					// failed scan removes only maps made here.
					QuickFunc.createDefaultMap(raidcmd.m_device, vvBat.getBATUid(),null,false,"internal");
					Lun = vvBat.getChannelLunNumber();
				}
				
				// diskscan lun command.
				diskScanCommand = new StringBuilder("disk scan -l ").append(Lun).append(" -w -m on").toString();
				
				// mark as mounted.
				vvBat.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS_MOUNT.getAttributeKey(), "true");
				batID = vvBat.getBATIdString();
				
			}else{
				Lun = siBat.getChannelLunNumber();
				if(Lun==-1){
					isMap= false;
					QuickFunc.createDefaultMap(raidcmd.m_device, siBat.getBATUid(),null,false,"internal");
					Lun = siBat.getChannelLunNumber();
				}
				
				// diskscan lun command.
				diskScanCommand = new StringBuilder("disk scan -l ").append(Lun).append(" -r -m on").toString();
				
				// mark as mounted.
				siBat.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS_MOUNT.getAttributeKey(), "true");
				batID = siBat.getBATIdString();
				
			}
			oriResp = CommandHandler.executeFSSCommand(raidcmd, diskScanCommand, "diskScanSingle", batID ,180 ,"Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "diskScanSingle");
			JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
			String code = codeObj.getString("Return");
			// The "Return" value carries a two-character prefix that is dropped before hex
			// parsing, so "0x10" gives 16. Only 0 and 16 count as a successful scan. Any other
			// code triggers the rollback below, and a non-hex remainder goes to the generic catch.
			int intCode = Integer.parseInt(code.substring(2) ,16);
			// On a failed mount the scan is switched off. The FS_SYS_MOUNT attribute set to "true"
			// above is left as is, and the original scan result is still what gets reported.
			if(intCode !=0 && intCode !=16){
				// Mount Fail , so do disk scan off.
				diskScanCommand = new StringBuilder("disk scan -l ").append(Lun).append(" -m off").toString();
			
				oriResp = CommandHandler.executeFSSCommand(raidcmd, diskScanCommand, "diskScanSingle", batID ,180 ,"Set");
				Tool.printErrorMsg("Mount failed and do disk scan off : "+oriResp);
				// delete map when disk scan fail , and host map is not exist at this time.
				if(!isMap){
					// Only a map created by this call is deleted. The removal is keyed by the raw
					// id argument, including when a snapshot image was mounted.
					tmpretCode = RaidToolLib.deleteHostLunMap(raidcmd, arrayParms[2]);
				}
			}
		
			return CommandHandler.generalOutputSetting(raidcmd, obj, false);
		} catch (JobException JobEx) {
			Tool.printErrorMsg("Failed to parse parameter", JobEx);
			return RaidToolLib.Fail(raidcmd,"Failed to parse parameter" ,null);
		} catch(AgentException e){
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(raidcmd);
		}catch(EIException e){
			Tool.printErrorMsg("Failed to execute ei command", e);
			return RaidToolLib.EIException(raidcmd);
		} catch(Exception e1){
			Tool.printErrorMsg("Failed to mount volume/snapshot", e1);
			return RaidToolLib.EIException(raidcmd);
		}
	}
	private int setVVorSIUnmount(RaidCmd raidcmd, String[] arrayParms){
		long basbatUid = -1;
		Device dev = raidcmd.m_device;
		if(!dev.isEonServSupport() && !dev.isGS()){
			return RaidToolLib.notSupportFW(raidcmd ,"command_not_supported" ,new String[]{"file system is"});
		}
		if(arrayParms.length < 3){
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if(arrayParms.length > 4){
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{new StringBuilder().append(arrayParms[4]).toString()});
		} 
		if(!dev.isGS()){
			return RaidToolLib.notSupportFW(raidcmd ,"command_not_supported" ,new String[]{"file system is"});
		}
		boolean isVV = true;
		boolean isPrompt = true;
		if(arrayParms[0].equalsIgnoreCase("part")|| arrayParms[0].equalsIgnoreCase("partition")){
			isVV = true;
		} else if(arrayParms[0].equalsIgnoreCase("si")|| arrayParms[0].equalsIgnoreCase("snapshot-image")){
			isVV = false;
		} else {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{new StringBuilder().append(arrayParms[0]).toString()});
		}
		
		// The fourth argument may only be "-y", which skips the confirmation. A number there is
		// reported as a missing parameter, and any other text as an invalid one.
		if(arrayParms.length ==4){
			if(arrayParms[3].equalsIgnoreCase("-y")){
				isPrompt = false;
			}else{
				try{
					Integer.parseInt(arrayParms[3]);
					return RaidToolLib.noRequiredParamter(raidcmd);
				}catch(NumberFormatException nfe) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{new StringBuilder().append(arrayParms[3]).toString()});
				}
				
			}
		}
		
	
		try {	
			// update BASBAT first
			if(raidcmd.supportSnapshot())
				dev.initAllSASAndBASAndBAT();
			dev.initAllDisks();
			dev.initAllHostLuns();			
			dev.initAllChannels();
		}
		catch(Exception e) {}
		
		
		
		ArrayList<BAT> vvs = dev.dataManager.getEIObjects(35);
		long batid = 0;
		BAT vvBat= null;
		BAT siBat = null;
		LogicalDrive ld=null;
		
		try {
			batid = Long.valueOf(arrayParms[2], 16);
			
		} catch(NumberFormatException nfe) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{new StringBuilder().append(arrayParms[2]).toString()});
		}
		
		if(isVV){
			for(int i=0;i<vvs.size();i++){
				if(batid==vvs.get(i).getBATUid()){
					vvBat =vvs.get(i);
				}
			}
	    }else{
	    	 siBat = dev.getVirtualSnapshotObject(batid);
	    	 batid = Long.valueOf(siBat.getOwnBAS().getOwnVV().getBATIdString(),16);
	    	 for(int i=0;i<vvs.size();i++){
	    	 		if(batid==vvs.get(i).getBATUid()){
	    	 			vvBat =vvs.get(i);
	    	 		}
	    	 	}
	    }
		
		if((vvBat==null)){
			if(isVV)
				return RaidToolLib.notExist(raidcmd, "command_partition_not_exist", new String[]{new StringBuilder().append(arrayParms[2]).toString()});
			else
				return RaidToolLib.notExist(raidcmd, "command_snapshot_image_not_exist", new String[]{new StringBuilder().append(arrayParms[2]).toString()});
		}
		basbatUid = vvBat.getBATUid();
		if(vvBat.getOwnBAS().getVVFS_SYSAttribute() ==""){
			if(isVV)
				return RaidToolLib.noRequiredParamter(raidcmd, "command_not_filesystem_vv" ,new String[]{new StringBuilder().append(arrayParms[2]).toString()});
			else
				return RaidToolLib.noRequiredParamter(raidcmd, "command_not_filesystem_vv_for_SI" ,new String[]{new StringBuilder().append(arrayParms[2]).toString()});	
		}
		
		if(isPrompt){
			 PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to Un-Map lun ? (y or n)");
			if (!prompt.DoAsk("y", "n"))
		    {
			    return RaidToolLib.userAbort(raidcmd);
		    }
		}
		try{
			String poolExportCommand="";
			String oriResp = "";
			// export fs. 
			poolExportCommand = new StringBuilder("pool export ").append(arrayParms[2]).toString();
			if(isVV){
				oriResp = CommandHandler.executeFSSCommand(raidcmd, poolExportCommand, "poolExport", arrayParms[2] ,60 ,"Set");
			}else{
				// For a snapshot image the export is addressed by the parent VV id, while the
				// command text still carries the id as typed.
				String vvId = siBat.getOwnBAS().getOwnVV().getBATIdString();
				oriResp = CommandHandler.executeFSSCommand(raidcmd, poolExportCommand, "poolExport", vvId ,60 ,"Set");
			}
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "poolExport");
			
			JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
			String code = codeObj.getString("Return");
			int intCode = Integer.parseInt(code.substring(2) ,16);
			if(intCode !=0){
				return RaidToolLib.Fail(raidcmd);
			}
			
			int Lun = -1;
			int tmpretCode = -1;
			if(isVV){
				Lun = vvBat.getChannelLunNumber();
			}else{
				Lun = siBat.getChannelLunNumber();
			}
			// disk scan off.
			String diskScanCommand = new StringBuilder("disk scan -l ").append(Lun).append(" -m off").toString();
			oriResp = CommandHandler.executeFSSCommand(raidcmd, diskScanCommand, "diskScan", "Set");
			obj = CommandHandler.generalSetOneCmdParser(raidcmd, oriResp, "diskScan");
			codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
			code = codeObj.getString("Return");
			 intCode = Integer.parseInt(code.substring(2) ,16);
			if(intCode !=0){
				return RaidToolLib.Fail(raidcmd);
			}
			
			// delete HostLunMap.
			if(isVV){
				tmpretCode = RaidToolLib.deleteHostLunMap(raidcmd, arrayParms[2]);
				// The mount flag is cleared only after the map is deleted. tmpretCode 1 means the
				// deletion failed, yet the flag is already "false" by then.
				vvBat.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS_MOUNT.getAttributeKey(), "false");
			}else{
				tmpretCode = RaidToolLib.deleteHostLunMap(raidcmd, arrayParms[2]);
				siBat.setAttribute(dataServiceCode.EonstorFSAttribute.FS_SYS_MOUNT.getAttributeKey(), "false");
			}
			if(tmpretCode ==1){
				return RaidToolLib.Fail(raidcmd);
			}
			
		}catch(Exception ex){
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	
	private int setControllerChannelOwner(RaidCmd raidcmd, String[] arrayParms) {
		Device dev = raidcmd.m_device;
		if(!dev.isGS())
			return RaidToolLib.notSupportFW(raidcmd);
		int phyId = -1;
		// 0 = block, 1 = file
		int chOwnerType =0;
		if(arrayParms.length < 3){
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if(arrayParms.length > 4){
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{new StringBuilder().append(arrayParms[4]).toString()});
		} 
		
		if(arrayParms.length == 4){
			if(arrayParms[3].equalsIgnoreCase("block"))
				chOwnerType = 0;
			else if(arrayParms[3].equalsIgnoreCase("file"))
				chOwnerType = 1;
			else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{new StringBuilder().append(arrayParms[3]).toString()});
		}
		
		try {
			raidcmd.m_device.initControllerPagesData();
			raidcmd.m_device.initAllChannels();			
		} catch(Exception e) {}
		
		Channel ch = null;
		Channel[] tmpChs;
		
		
		tmpChs = dev.getNetworkChannel();
		ArrayList<Channel> chls = new ArrayList<Channel>();
		String status = null;		
		for(Channel c :tmpChs){
			chls.add(c);
		}		
		
		try {
			phyId = Integer.parseInt(arrayParms[2]);
			// After the loop, ch is non-null only when a network channel with this physical number
			// exists.
			for( int i=0 ; i<chls.size(); i++ ){				
				    ch = chls.get(i);
					if( ch.getPhysicalChannelNumber() == phyId ){
						break;
					}
					else
						ch = null;		
			}
			
			if(ch== null){
				return RaidToolLib.notExist(raidcmd, "command_show_map_no_such_ch" ,new String[]{new StringBuilder().append(arrayParms[2]).toString()});
			}
			// The channel must be trunkable. The failure message names MCS trunk membership or
			// host mapping as the blocking conditions.
			if(!ch.isTrunkable()){
				return RaidToolLib.Fail(raidcmd, "command_channel_belongs_to_MCS_trunk_group_or_is_mapped_to_host",new String[]{new StringBuilder().append(phyId).toString()});
			}
			
			
		} catch(NumberFormatException nfe) {
			return RaidToolLib.notExist(raidcmd, "command_show_map_no_such_ch" ,new String[]{new StringBuilder().append(arrayParms[2]).toString()});     
		}
		
		try {
			// Only iSCSI devices with an unshared channel (isChannelShare 0) can be made
			// dedicated.
			if(!dev.isISCSI() || ch.isChannelShare()!=0){
				return RaidToolLib.Fail(raidcmd, "command_channel_can_not_set_dedicated",new String[]{new StringBuilder().append(phyId).toString()});
			}
			// The masked owner bit is written, then the cached channel is refreshed from the
			// device. The change takes effect only after a reset, as the status message says.
			ch.setChannelOwner(1,0x2000,(chOwnerType <<13));
			dev.refreshEIObjectData(ch);
			status = "command_downlaod_take_effect_after_reset";
		} catch (Exception e1){
			return  RaidToolLib.EIException(raidcmd);
		}
		
		// stdOP is never assigned in this class, so it must be set before this point.
		stdOP.setValues("",1 , 0,  status==null? "" :status , null , null, null);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}
	
	
	
	

	/**
	 * Usage: arguments 2 to 5 are start date, start time, end date and end time, then an optional
	 * offset=<minutes>. The return value is 0 on success, 3 or 5 on a bad argument, or the result
	 * of the RaidToolLib helper.
	 */
	private int setControllerDayLightSaving(RaidCmd raidcmd, String[] arrayParms)
	{
		Device device = raidcmd.m_device;

		int ret = 0;

		// Date and time arguments are read up to index 5, but only 4 are required, so a shorter
		// call throws ArrayIndexOutOfBoundsException from the first try block. The catch there
		// answers it as a non-numeric value.
		if (arrayParms.length < 4)
		{
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}

		int nStartMonth = 0, nStartWeek = 0, nStartDay = 0, nStartHour = 0, nStartMin = 0;
		// These start and end fields are never read; only the second counts below go to the
		// device.
		int nEndMonth = 0, nEndWeek = 0, nEndDay = 0, nEndHour = 23, nEndMin = 59;
		// -1 means no offset was given and selects the 24-byte record; an offset of 0 or more
		// selects the 36-byte one.
		int nDaylightOffset =-1;
		long startsecs1 = 0, startsecs2 = 0;
		long endsecs1 = 0, endsecs2 = 0;
                final long defaultTime;

                // Computed before any argument is checked; it is used only when no offset is
                // given, to turn the start into a relative value.
                defaultTime = setControllerDateYYYYMMDD(raidcmd,"19700101");
		try
		{
			// The format check runs before the length check, so it sees the raw argument first;
			// anything over 8 characters is refused.
			if (  !CheckDateYYYYMMDD(arrayParms[2]) || arrayParms[2].length() > 8  )
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[] { arrayParms[2] + "" });
			}
			startsecs1 = setControllerDateYYYYMMDD(raidcmd,arrayParms[2]);
			if( startsecs1 < 0 )
			{
				stdOP.setValues("", 1, 5, "command_create_invalid_date_format", new String[] { arrayParms[2] + "" }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		catch(NumberFormatException ex)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[]{arrayParms[2] + ""});
		}
		catch(Exception ex)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{arrayParms[2] + ""});
		}
		try
		{
			if (  !CheckDateHHMM(arrayParms[3]) || arrayParms[3].length() > 4 )
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[] { arrayParms[3] + "" });
			}
			// The HHMM argument gets "00" appended so the HHMMSS parser can read it as whole
			// minutes.
			startsecs2 = setControllerDateHHMMSS(arrayParms[3]+"00");
			if( startsecs2 < 0 )
			{
				stdOP.setValues("", 1, 5, "command_create_invalid_date_format_hhmmss", new String[] { arrayParms[3] + "" }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		catch(NumberFormatException ex)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[]{arrayParms[3] + ""});
		}
		catch(Exception ex)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{arrayParms[3] + ""});
		}
		try
		{
			if (  !CheckDateYYYYMMDD(arrayParms[4]) || arrayParms[4].length() > 8  )
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[] { arrayParms[4] + "" });
			}
			endsecs1 = setControllerDateYYYYMMDD(raidcmd,arrayParms[4] );
			if( endsecs1 < 0 )
			{
				stdOP.setValues("", 1, 5, "command_create_invalid_date_format", new String[] { arrayParms[4] + "" }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		catch(NumberFormatException ex)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format", new String[]{arrayParms[4] + ""});
		}
		catch(Exception ex)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{arrayParms[4] + ""});
		}
		try
		{
			if (  !CheckDateHHMM(arrayParms[5]) || arrayParms[5].length() > 4 )
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[] { arrayParms[5] + "" });
			}
			endsecs2 = setControllerDateHHMMSS(arrayParms[5] + "00");
			if( endsecs2 < 0 )
			{
				stdOP.setValues("", 1, 5, "command_create_invalid_date_format_hhmmss", new String[] { arrayParms[5] + "" }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		catch(NumberFormatException ex)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_create_invalid_date_format_hhmmss", new String[]{arrayParms[5] + ""});
		}
		catch(Exception ex)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_set_net_param_must_be_numberic", new String[]{arrayParms[5] + ""});
		}




		for (int iLoop = 6; iLoop < arrayParms.length; ++iLoop)
		{
			// A later offset= argument replaces an earlier one, and arguments without this prefix
			// are skipped. A value that is not a number throws NumberFormatException, since this
			// parse sits outside the try blocks.
			if (arrayParms[iLoop].startsWith("offset="))
			{
				String tmp = arrayParms[iLoop].substring(7);
				nDaylightOffset = Integer.parseInt(tmp);

				// offset is given in minutes and must be a multiple of 15
				if(nDaylightOffset%15 !=0 )
					return RaidToolLib.Fail(raidcmd);
				else
					nDaylightOffset = nDaylightOffset / 15;

			}
		}
		// Each bound is the date seconds plus the time-of-day seconds, so equal start and end
		// passes and only a strictly later start is refused.
		if((startsecs1+startsecs2) > (endsecs1+endsecs2) )
		{
			// end time is smaller than start time		
			return RaidToolLib.invalidParamter(raidcmd, "command_startTime_later_endTime", null);
		}

		// each entry is written as index, mask and value, 4 bytes apiece
		if (nDaylightOffset > -1)
		{
			// The offset record uses index 2, start index 3 and end index 4, giving 3 entries of
			// 12 bytes, 36 in all.
			int param_index = 2;	int param_start = 0;
			// This is the offset in 15-minute steps, for example 60 minutes is sent as 4.
			long param_value = nDaylightOffset;
			byte[] data = new byte[36];
			Tool.setValue(data, param_index, param_start+ 0, 4);
			Tool.setValue(data, param_start, param_start+ 4, 4);
			Tool.setValue(data, param_value, param_start+ 8, 4);
			param_index = 3;	param_start = 0;
			param_value = startsecs1 + startsecs2;
			Tool.setValue(data, param_index, param_start+ 12, 4);
			Tool.setValue(data, param_start, param_start+ 16, 4);
			Tool.setValue(data, param_value, param_start+ 20, 4);
			param_index = 4;	param_start = 0;
			param_value = endsecs1 + endsecs2;
			Tool.setValue(data, param_index, param_start+ 24, 4);
			Tool.setValue(data, param_start, param_start+ 28, 4);
			Tool.setValue(data, param_value, param_start+ 32, 4);

			try
			{
				device.setDayLightSavingsTimeNewVersion(data);
			}
			catch (EIException eiEx)
			{
				RaidToolLib.printDbg("EI Exception: " + eiEx.toString(), eiEx);
				ret = RaidToolLib.Fail(raidcmd);
				return ret;
			}
			catch (AgentException agEx)
			{
				RaidToolLib.printDbg("Agent Exception: " + agEx.toString(), agEx);
				ret = RaidToolLib.Fail(raidcmd);
				return ret;
			}
		}
		else
		{
			int param_index = 3;
			int param_start = 0;
			// When no offset is given, the start is sent relative to the value returned for
			// 19700101, while the end is sent as is.
			long param_value = ((startsecs1+startsecs2) - defaultTime);
			// Without an offset only indexes 3 and 4 are sent, so the buffer holds 2 entries of 12
			// bytes, 24 in all.
			byte[] data = new byte[24];
			Tool.setValue(data, param_index, param_start + 0, 4);
			Tool.setValue(data, param_start, param_start + 4, 4);
			Tool.setValue(data, param_value, param_start + 8, 4);
		
			param_index = 4;
			param_start = 0;
			param_value = (endsecs1+endsecs2);
			Tool.setValue(data, param_index,  param_start + 12, 4);
			Tool.setValue(data, param_start,  param_start + 16, 4);
			Tool.setValue(data, param_value,  param_start + 20, 4);


			try
			{
				device.setDayLightSavingsTimeNewVersion(data);
			}
			catch (EIException eiEx)
			{
				ret = RaidToolLib.Fail(raidcmd);
				return ret;
			}
			catch (AgentException agEx)
			{
				ret = RaidToolLib.Fail(raidcmd);
				return ret;
			}
		}

		stdOP.setValues("", 1, 0, "", null, null, null);
		raidcmd.println(stdOP.getOutput());
		// Done only after the device accepted the record, so a failed call leaves the date format
		// as it was.
		raidcmd.m_device.initDateFmt(); 
		return ret;
	}
	/**
	 * Arguments 3 and 4 are comma lists paired by position, so they must have the same length.
	 * Every index is checked against the member count before any status is sent, so one bad index
	 * sends nothing.
	 */
	private int setLDMstatus(RaidCmd raidcmd, String[] arrayParms)
	{
		Device dev = raidcmd.m_device;
		if(arrayParms.length>5)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[] { arrayParms[4]+"" });
		if(arrayParms.length<5)
			return RaidToolLib.noRequiredParamter(raidcmd);

		int devID = dev.deviceID;
		// The drive ID is read as hexadecimal; here a non-numeric value is not caught and throws.
		int ldID=Integer.parseInt(arrayParms[2],16);
		LogicalDrive ld=dev.getLDObject(ldID);
		String p = arrayParms[3];
		String memIndexStr[] = p.split(",");
		int[] memIndex=new int[memIndexStr.length];
		for(int i=0;i<memIndexStr.length;i++)
			try
			{
				memIndex[i] = Integer.parseInt(memIndexStr[i]);
			}
			catch(NumberFormatException nex)
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[] { memIndexStr[i]+"" });
			}
		p = arrayParms[4];
		String memStatusStr[] = p.split(",");
		int[] status=new int[memStatusStr.length];
		for(int i=0;i<memStatusStr.length;i++)
			try
			{
				status[i] = Integer.parseInt(memStatusStr[i]);
			}
			catch(NumberFormatException nex)
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[] { memStatusStr[i]+"" });
			}

		// The lookup is checked only after both lists are parsed, so a parse error is reported
		// before a missing drive.
		if(ld==null)
			return RaidToolLib.notExist(raidcmd, "command_create_ld_not_found", new String[]{""});
		if(memIndex.length!=status.length)
			return RaidToolLib.notExist(raidcmd, "command_result_invalid_param", new String[]{""});
		// Each index i needs size at least i+1, so the valid range is 0 to size-1.
		for(int i=0;i<memIndex.length;i++)
			if(ld.getMemberDisk().size()<memIndex[i]+1)
				return RaidToolLib.invalidParamter(raidcmd, "command_memberIndex_outofbound",new String[]{memIndex[i]+""});

		// Statuses are sent one by one and the loop stops at the first failure, leaving earlier
		// members already changed.
		for(int i=0;i<memIndex.length;i++)
			try
			{
				dev.getAgent().setLDMemberStatus(devID,ld.getLogicalDriveID(),memIndex[i],status[i]);
			}
			catch (Exception e)
			{
				RaidToolLib.printDbg("Exception:" + e.toString(),e);
				return RaidToolLib.Fail(raidcmd);
			}
		return RaidToolLib.Successful(raidcmd);
	}
	/**
	 * Arguments are the drive ID in hexadecimal, the member index, and the SCSI ID of a disk that
	 * is already a member of that drive.
	 */
	private int setLDMorder(RaidCmd raidcmd, String[] arrayParms)
	{
		int ldID;
		int memIndex;
		int diskSCI;
		if(arrayParms.length>5)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[] { arrayParms[4]+"" });
		if(arrayParms.length<5)
			return RaidToolLib.noRequiredParamter(raidcmd);

		Device dev = raidcmd.m_device;
		int devID = dev.deviceID;
		try
		{
			ldID=Integer.parseInt(arrayParms[2],16);
			memIndex=Integer.parseInt(arrayParms[3]);
			diskSCI=Integer.parseInt(arrayParms[4]);
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.invalidParamter(raidcmd, null);
		}

		LogicalDrive ld=dev.getLDObject(ldID);
		if(ld==null)
			return RaidToolLib.notExist(raidcmd, "command_create_ld_not_found", new String[]{""});
		ArrayList<Disk> MemDisks = ld.getMemberDisk();
		// This test refuses index size-1 as well, so only 0 to size-2 get through.
		if(MemDisks.size()<=memIndex+1)
			return RaidToolLib.invalidParamter(raidcmd, "command_memberIndex_outofbound",new String[]{memIndex+""});

		boolean checkDiskExist=false;
		for(Disk disk:MemDisks)
			if(disk.getScsiID()==diskSCI)
				checkDiskExist=true;
		if(!checkDiskExist)
			return RaidToolLib.invalidParamter(raidcmd, "command_member_diskIndex_notExist",new String[]{diskSCI +""});
		try
		{
			dev.getAgent().setLDMemberOrder(devID,ld.getLogicalDriveID(),diskSCI,memIndex);
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	private int setLDStatus(RaidCmd raidcmd, String[] arrayParms)
	{
		int ldID;
		int setValue;
		if(arrayParms.length>4)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[] { arrayParms[4]+"" });
		if(arrayParms.length<4)
			return RaidToolLib.noRequiredParamter(raidcmd);

		Device dev = raidcmd.m_device;
		int devID = dev.deviceID;
		try
		{
			ldID=Integer.parseInt(arrayParms[2],16);
			setValue=Integer.parseInt(arrayParms[3]);
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.invalidParamter(raidcmd, null);
		}
		LogicalDrive ld=dev.getLDObject(ldID);
		if(ld==null)
			return RaidToolLib.notExist(raidcmd, "command_create_ld_not_found", new String[]{""});

		try
		{
			dev.getAgent().setLDStatus(devID,ld.getLogicalDriveID(),setValue);
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	private int setLDrestart(RaidCmd raidcmd, String[] arrayParms)
	{
		int ldID;
		if(arrayParms.length>3)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[] { arrayParms[3]+"" });
		if(arrayParms.length<3)
			return RaidToolLib.noRequiredParamter(raidcmd);

		Device dev = raidcmd.m_device;
		int devID = dev.deviceID;
		try
		{
			ldID=Integer.parseInt(arrayParms[2],16);
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.invalidParamter(raidcmd, null);
		}
		LogicalDrive ld=dev.getLDObject(ldID);
		if(ld==null)
			return RaidToolLib.notExist(raidcmd, "command_create_ld_not_found", new String[]{""});

		try
		{
			dev.getAgent().setLDRestart(devID,ld.getLogicalDriveID());
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	private int setLDconfig(RaidCmd raidcmd, String[] arrayParms)
	{
		int ldID;
		if(arrayParms.length>3)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[] { arrayParms[3]+"" });
		if(arrayParms.length<3)
			return RaidToolLib.noRequiredParamter(raidcmd);

		Device dev = raidcmd.m_device;
		int devID = dev.deviceID;
		try
		{
			ldID=Integer.parseInt(arrayParms[2],16);
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.invalidParamter(raidcmd, null);
		}
		LogicalDrive ld=dev.getLDObject(ldID);
		if(ld==null)
			return RaidToolLib.notExist(raidcmd, "command_create_ld_not_found", new String[]{""});

		try
		{
			dev.getAgent().setLDWriteConfig(devID,ld.getLogicalDriveID());
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	private int setBadDisk(RaidCmd raidcmd, String[] arrayParms)
	{
		String ONOFF="";
		// The switch word is argument 1, unlike the other commands here, which start at argument
		// 2.
		if(arrayParms.length>2)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[] { arrayParms[2]+"" });
		if(arrayParms.length<2)
			return RaidToolLib.noRequiredParamter(raidcmd);

		Device dev = raidcmd.m_device;
		int devID = dev.deviceID;
		int onOff=-1;
		try
		{
			ONOFF=arrayParms[1];
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.invalidParamter(raidcmd, null);
		}

		// Only "off" is sent, as 1; "on" is refused just like any unknown word.
		if(ONOFF.equalsIgnoreCase("on"))
			return RaidToolLib.invalidParamter(raidcmd, ONOFF);
		else if(ONOFF.equalsIgnoreCase("off"))
			onOff=1;
		else
			return RaidToolLib.invalidParamter(raidcmd, ONOFF);

		try
		{
			dev.getAgent().setBadDisk(devID,onOff);
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
	private int setDiskPower(RaidCmd raidcmd, String[] arrayParms)
	{
		String ONOFF="";
		int diskIndex;
		if(arrayParms.length>4)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[] { arrayParms[4]+"" });
		if(arrayParms.length<4)
			return RaidToolLib.noRequiredParamter(raidcmd);

		Device dev = raidcmd.m_device;
		int devID = dev.deviceID;
		int onOff=-1;
		// Object list 11 is read here and cast to Disk below.
		ArrayList disks = dev.dataManager.getEIObjects(11);
		try
		{
			ONOFF=arrayParms[2];
			diskIndex=Integer.parseInt(arrayParms[3]);
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.invalidParamter(raidcmd, null);
		}

		boolean found=false;
		// The disk must appear in the device's disk list; only then is the word on/off checked.
		for(Object obj:disks)
		{
			Disk disk=(Disk)obj;
			if(disk.getScsiID()==diskIndex)
			{
				found=true;
				break;
			}
		}
		if(!found)
			return RaidToolLib.notExist(raidcmd, "command_sys_not_exist", new String[]{"disk "+diskIndex});

		// Power on is sent as 2 and off as 0.
		if(ONOFF.equalsIgnoreCase("on"))
			onOff=2;
		else if(ONOFF.equalsIgnoreCase("off"))
			onOff=0;
		else
			return RaidToolLib.invalidParamter(raidcmd, ONOFF);

		try
		{
			dev.getAgent().setDiskPower(devID,onOff,diskIndex);
		}
		catch (Exception e)
		{
			RaidToolLib.printDbg("Exception:" + e.toString(),e);
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}



    //Parse the ups CLI command, and setup UPS
    // RET: success: result of RaidToolLib.Successful
    //      failed: return error code
    private int setUPS(RaidCmd raidcmd, String[] arrayParms){
        boolean failed = false;
        Device device = raidcmd.m_device; 

        boolean isEnable = false;

        UPS ups = null;
        SystemSettingParam param = new SystemSettingParam(SystemSettingJobs.Keys.SYS_SETUPSAC.code());
        param.setDevice(device);

        int communityStringCount = 0;

        try{
            device.initAllSAFTEDevices();
        }catch(AgentException e){
            RaidToolLib.printDbg("Agent Exception:" + e.toString(), e);
        	return RaidToolLib.Fail(raidcmd); 
        }catch(EIException e){
            RaidToolLib.printDbg("EI Exception:" + e.toString(), e);
            return RaidToolLib.Fail(raidcmd); 
        }

        ArrayList<jalterix.SAFTE.SAFTEUnit> units = new ArrayList<SAFTEUnit>(
                device.SAFTEDevices.keySet());

        SAFTEDevice saftedDev = null;
        // find the UPS among the devices attached to the enclosure units
        for ( jalterix.SAFTE.SAFTEUnit unit : units )
        {
            if ( unit.typeCode == 5 )
            {
                Iterator iterAttachedDevs = device.SAFTEDevices.get(unit)
                    .iterator();
                while ( iterAttachedDevs.hasNext() )
                {
                    saftedDev = (SAFTEDevice) iterAttachedDevs.next();

                    if ( saftedDev.typeCode == 4 )
                    {
                        ups = (UPS) saftedDev;
                    }
                }
            }
        }

        if(ups == null){
            return RaidToolLib.notExist(raidcmd, "command_sys_not_exist",new String[]{"UPS"});
        }

        communityStringCount = ups.getMaxCommunityStringCount();
        
        if(arrayParms.length<2){
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        
        String option = arrayParms[1];
        if("enable".equalsIgnoreCase(option)||"disable".equalsIgnoreCase(option)){
            ;
        }else{
            return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{option});
        }
        
        if("enable".equalsIgnoreCase(option)){
            isEnable=true;
        }
        if(isEnable){
            if(arrayParms.length<4){
                return RaidToolLib.noRequiredParamter(raidcmd);
            }
            if(arrayParms.length != 4){
                return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{""+arrayParms[4]});
            }
        }else{ 
            if(arrayParms.length>2){
                return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{""+arrayParms[2]});
            }
        }
        
        if(isEnable){
            param.setUPSEnable(1); 
            for(int i=2;i<4;i++){
	           String ip = null;
	                if(arrayParms[i].startsWith("ip=")){
    	                ip = arrayParms[i].substring(3);
    	                if (ip.trim().isEmpty())
    	                {
    	                    return RaidToolLib.invalidParamter(raidcmd,"command_ip_empty",null);
    	                    
    	                }
    	                if(arrayParms[i].indexOf(":")!=-1){ 
    	                    if(!RaidToolLib.isIPValid(arrayParms[i],true)){ 
    	                        param.setIPType(2);
    	                    }else{ 
                                return RaidToolLib.invalidParamter(raidcmd,"general_output_unknownIP",new String[]{""+ip});
    	                    }
    	                }else{
    	                    if(!RaidToolLib.isIPValid(arrayParms[i], false)){
                                param.setIPType(1);
    	                    }else{
                                return RaidToolLib.invalidParamter(raidcmd,"general_output_unknownIP",new String[]{""+ip});
    	                    }
    	                }
    	                param.setUPSIP(ip);
                    }else if (arrayParms[i].startsWith("community="))
                    {
                        String communityString = arrayParms[i].substring(10);
                        if (communityString.trim().isEmpty())
                        {
                            return RaidToolLib.invalidParamter(raidcmd,"command_community_empty",null);
                        }
                        param.setUpsSnmpCommunity(communityString);
			        }else{
			            return RaidToolLib.noRequiredParamter(raidcmd);
			        }
            }
       }else{ 
            param.setUPSEnable(0);
            param.setUPSIP("");
            param.setUpsSnmpCommunity(new String("public"));
       }
       SystemSettingJobs systemSettingJobs = new SystemSettingJobs(param);
       try
       {
           if (systemSettingJobs.setUPS()) device.getPeripheralDeviceStatus().refreshData();
       }
       catch (AgentException ae){ return RaidToolLib.Fail(raidcmd); }
       catch (EIException ee){ return RaidToolLib.EIException(raidcmd); }
       
       if(failed){
            return RaidToolLib.Fail(raidcmd);
        }
       return RaidToolLib.Successful(raidcmd);
    }

    private int setIOStatThread(RaidCmd raidcmd, String[] arrayParms){
        if(arrayParms.length<4){
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        if(arrayParms.length>5){
            return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{""+arrayParms[2]});
        }
        String condition = "";
        String type = arrayParms[2];
        int frequency = 1;

        for(int i=3;i<arrayParms.length;i++){
            if(arrayParms[i].startsWith("switch=")){
                condition = arrayParms[i].substring(7);
            }else if(arrayParms[i].startsWith("frequency=")){
                try{
                frequency = Integer.parseInt(arrayParms[i].substring(10));
                }catch(Exception e){
                   return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{""+arrayParms[i]});
                }
            }else{
                return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[i]});
            }
        }
        Device device = raidcmd.m_device;

        try{
            switch(type){
                case "all":
                    if (condition.equals("enable")){
                        raidcmd.m_statPoller.startChPoller();
                        raidcmd.m_statPoller.startvvAndPoolPoller();
                    }else if(condition.equals("disable")){
                        raidcmd.m_statPoller.stopAllPoller();
                    }
                    raidcmd.m_statPoller.getChannelPoller().changeStatisticFrequency(frequency);
                    raidcmd.m_statPoller.getvvAndPoolPoller().changeStatisticFrequency(frequency);
                    break;
                 case "controller":
                    if (condition.equals("enable")){
                        raidcmd.m_statPoller.startCtrlPoller();
                    }else if(condition.equals("disable")){
                        raidcmd.m_statPoller.stopCtrlPoller();
                    }
                    raidcmd.m_statPoller.getCtrlPoller().changeStatisticFrequency(frequency);
                    break;
                case "channel":
                    if (condition.equals("enable")){
                        raidcmd.m_statPoller.startChPoller();
                    }else if(condition.equals("disable")){
                        raidcmd.m_statPoller.stopChPoller();
                    }
                    raidcmd.m_statPoller.getChannelPoller().changeStatisticFrequency(frequency);
                    break;
                case "volume":
                    if (condition.equals("enable")){
                        raidcmd.m_statPoller.startvvAndPoolPoller();
                    }else if(condition.equals("disable")){
                        raidcmd.m_statPoller.stopvvAndPoolPoller();
                    }
                    raidcmd.m_statPoller.getvvAndPoolPoller().changeStatisticFrequency(frequency);
                    break;
                default:
                    return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{type});
            }
        }catch(Exception e){
            Tool.printDebugMsg(e.toString());
        }
        return RaidToolLib.Successful(raidcmd);
        
    }

    private int setSNMPReceiver(RaidCmd raidcmd, String[] arrayParms) { 
        if (arrayParms.length > 12)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                new String[] { "" + arrayParms[4] });
        }
        if (arrayParms.length < 4)
        {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        Device dev = raidcmd.m_device;

        List<HashMap> snmpRecp = new ArrayList<HashMap>();
        String status;
        String severityStr;
        int severity = 1;
        String[] ips ={};
        String[] recvs = {};
        String[] vers = {};
        String[] names = {};
        String[] auths = {};
        String[] authPWs = {};
        String[] privs = {};
        String[] privPWs = {};

        status = arrayParms[2];
        severityStr = arrayParms[3];

        for (int i = 4; i < arrayParms.length; i++)
        {
            if (arrayParms[i].startsWith("ip="))
            {
                String tempList = arrayParms[i].substring(3);
                if(tempList.startsWith("\"")&&tempList.endsWith("\"")){
                    tempList = tempList.substring(1,tempList.length()-1);
                }
                ips =  splitString(tempList,",");
            }
            else if (arrayParms[i].startsWith("recvseverity="))
            {
                String tempList = arrayParms[i].substring(13);
                if(tempList.startsWith("\"")&&tempList.endsWith("\"")){
                    tempList = tempList.substring(1,tempList.length()-1);
                }
                recvs = tempList.split(",", -1);
            }
            else if (arrayParms[i].startsWith("version="))
            {
                String tempList = arrayParms[i].substring(8);
                if(tempList.startsWith("\"")&&tempList.endsWith("\"")){
                    tempList = tempList.substring(1,tempList.length()-1);
                }
                vers = tempList.split(",", -1);

            }
            else if (arrayParms[i].startsWith("name="))
            {
                String tempList = arrayParms[i].substring(5);
                if(tempList.startsWith("\"")&&tempList.endsWith("\"")){
                    tempList = tempList.substring(1,tempList.length()-1);
                }
                names = tempList.split(",", -1);
            }
            else if (arrayParms[i].startsWith("auth="))
            {
                String tempList = arrayParms[i].substring(5);
                if(tempList.startsWith("\"")&&tempList.endsWith("\"")){
                    tempList = tempList.substring(1,tempList.length()-1);
                }
                auths = tempList.split(",", -1);
            }
            else if (arrayParms[i].startsWith("authpw="))
            {
                String tempList = arrayParms[i].substring(7);
                if(tempList.startsWith("\"")&&tempList.endsWith("\"")){
                    tempList = tempList.substring(1,tempList.length()-1);
                }
                authPWs = tempList.split(",", -1);
            }
            else if (arrayParms[i].startsWith("privacy="))
            {
                String tempList = arrayParms[i].substring(8);
                if(tempList.startsWith("\"")&&tempList.endsWith("\"")){
                    tempList = tempList.substring(1,tempList.length()-1);
                }
                privs = tempList.split(",", -1);
            }
            else if (arrayParms[i].startsWith("privacypw="))
            {
                String tempList = arrayParms[i].substring(10);
                if(tempList.startsWith("\"")&&tempList.endsWith("\"")){
                    tempList = tempList.substring(1,tempList.length()-1);
                }
                privPWs = tempList.split(",", -1);
            }
            else
            {
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                    new String[] { "" + arrayParms[i] });
            }
        }

        try
        {
            HashMap<String,Integer> firstSetting = new HashMap<String,Integer>();
            int isEnable;
            boolean isSupportTestSnmp = false;
            try{
                isSupportTestSnmp = dev.getAgent().isSupportTestSnmp(dev.deviceID);
            }catch(Exception e){
                isSupportTestSnmp = false;
                Tool.printErrorMsg("is supported snmp", e);
            }
            if(isSupportTestSnmp){
	            if (status.equalsIgnoreCase("enable"))
	            { 
	                isEnable = 3;
	            }
	            else if (status.equalsIgnoreCase("enableV3"))
	            {	
	                isEnable = 2;
	            }
	            else if (status.equalsIgnoreCase("enableV1"))
	            { 
	                isEnable = 1;
	            }
	            else if (status.equalsIgnoreCase("disable"))
	            {
	                isEnable = 0;
	            }
	            else
	            {
	                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { status });
	            }
            } else {
                if (status.equalsIgnoreCase("enable"))
                {
                    isEnable = 1;
                }
                else if (status.equalsIgnoreCase("disable"))
                {
                    isEnable = 0;
                }
                else
                {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { status });
                }
            }

            firstSetting.put("enable",isEnable);
            switch(severityStr){ 
                case "Information":
                    severity = 1;
                    break;
                case "Warning":
                    severity = 2;
                    break;
                case "Error":
                    severity = 3;
                    break;
                case "Critical":
                    severity = 4;
                    break;
                default:
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { severityStr } );
            }
            firstSetting.put("severity",severity);
            snmpRecp.add(firstSetting);


            for(int i=0;i<ips.length;i++){
                HashMap<String,Object> recv = new HashMap<String,Object>();
                recv.put("ip",ips[i]);
                if(recvs.length!=0){
                    int receSeverity = -1;
                    switch(recvs[i]){ 
                        case "Information":
                            receSeverity = 1;
                            break;
                        case "Warning":
                            receSeverity = 2;
                            break;
                        case "Error":
                            receSeverity = 3;
                            break;
                        case "Critical":
                            receSeverity = 4;
                            break;
                        default:
                            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { recvs[i]});
                    }
                    recv.put("recvSeverity",receSeverity);
                }
                if(vers.length!=0){
                    int version=-1;
                    if(vers[i].equalsIgnoreCase("SNMPv1")){ 
                        // SNMPv1 receivers take no name or security settings
                        version = 0;
                        recv.put("version",version);
                        snmpRecp.add(recv);
                        continue;
                    }
                    else if(vers[i].equalsIgnoreCase("SNMPv3")){ 
                        version = 1;
                        recv.put("version",version);
                    }
                    else{
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { vers[i]});
                    }
                }
                if(names.length!=0){
                    recv.put("name",names[i]);
                }
                if(auths.length!=0){
                    int auth=-1;
                    if(auths[i].equalsIgnoreCase("none")){
                        auth = 0;
                    }
                    else if(auths[i].equalsIgnoreCase("MD5")){
                        auth = 1;
                    }
                    else if(auths[i].equalsIgnoreCase("SHA-1")){
                        auth = 2;
                    }
                    else {
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { auths[i]});
                    }
                    recv.put("auth",auth);
                }
                if(authPWs.length!=0){
                    recv.put("authPw",authPWs[i]);
                }
                if(privs.length!=0){
                    int privacy=-1;
                    if(privs[i].equalsIgnoreCase("none")){
                        privacy = 0;
                    }
                    else if(privs[i].equalsIgnoreCase("AES")){
                        privacy = 1;
                    }
                    else if(privs[i].equalsIgnoreCase("DES")){
                        privacy = 2;
                    }
                    else {
                        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { privs[i]});
                    }
                    recv.put("privacy",privacy);
                }
                if(privPWs.length!=0){
                    recv.put("privacyPw",privPWs[i]);
                }
                snmpRecp.add(recv);
                
            }

        }catch(Exception e){ 
           Tool.printDebugMsg("set snmp",e) ;
        }
        try
        {
        raidcmd.m_device.setSNMPReceivers(snmpRecp);
        }
        catch(AgentException e){
            if(e.status == 358){
                return RaidToolLib.Fail(raidcmd,"command_no_reservedSpace_set_SNMP",new String[]{""});
            }
            else{
                return RaidToolLib.Fail(raidcmd,"command_set_snmp_receiver_failed",new String[]{""});
            }
        }
        return RaidToolLib.Successful(raidcmd);
    }

    
    private int setSubfolder(RaidCmd raidcmd, String[] arrayParms) { 
        if (arrayParms.length < 5)
        {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        if (arrayParms.length > 7)
        {
            return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                new String[] { "" + arrayParms[4]});
        }
        Device dev = raidcmd.m_device;

        String desc = "";
        String newName = "";
        long vvID = 0 ;
        int retCode = -1;
        boolean descModified = false;
        boolean nameModified = false;
        boolean needPrompt = true;

        vvID = Long.parseLong(arrayParms[1],16);
        
        String vvName = arrayParms[2];
        String subfolderName = arrayParms[3];
        
        for(int i=4;i<arrayParms.length;i++){
            if(arrayParms[i].startsWith("name=")){
                String pattern = "[a-zA-Z0-9-_.]*";
                nameModified = true;
                newName = arrayParms[i].substring(5);
                if ((newName.startsWith("\"") && newName.endsWith("\"")) ||
                    (newName.startsWith("'") && newName.endsWith("'")))
                {
                    newName = newName.substring(1, newName.length() - 1);
                }
                else if (!newName.matches(pattern) || newName.startsWith("-"))
                {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
                        new String[] { "" + arrayParms[i] });
                }
            }
            else if(arrayParms[i].startsWith("desc=")){
                descModified = true;
                desc = arrayParms[i].substring(5);
                if ((desc.startsWith("\"") && desc.endsWith("\"")) ||
                    (desc.startsWith("'") && desc.endsWith("'")))
                {
                    desc = desc.substring(1,desc.length()-1);
                }
            }
            else if(arrayParms[i].equalsIgnoreCase("-y")){
                needPrompt = false;
            }
            else{
                return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" + arrayParms[i]});
            }
        }
        BAT vv = dev.getVirtualVolObject(vvID);
        if (vv == null)
        {
            return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[] {String.valueOf(arrayParms[1])});
        }

        if (!vv.ownBAS.isFSVolume())
        {                	
            return RaidToolLib.notExist(raidcmd, "command_not_filesystem_volume", new String[] {String.valueOf(arrayParms[1])});
        }
        if(nameModified && needPrompt){
            PromptMessage prompt = new PromptMessage(raidcmd,"The folder will be renamed and during the process, access to the folder will be interrupted. \nAre you sure you want to continue? (y or n)");
            if (!prompt.DoAsk("y","n")) {
                return RaidToolLib.userAbort(raidcmd);
            }
        }
        try{

            String optionsCmd = "folder options " + vv.getBATIdString() + " " + vvName +( nameModified ? " -e " + subfolderName + " " +newName : "") +(descModified? " -x " + subfolderName + " description=\"" + desc +"\"" : "");
            String oriResp = CommandHandler.executeFSSCommand(raidcmd, optionsCmd, "folderOptions", arrayParms[1], 180, "Set");

            JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "folderOptions");

            retCode = CommandHandler.generalOutputSetting(raidcmd, obj, true);
            return retCode;
            
        }catch(AgentException | NASCLIException | JSONException | EIException e){
            return RaidToolLib.Fail(raidcmd);
        }
    }
}
;
