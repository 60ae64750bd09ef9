package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.Device;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ScheduleMgr;
import com.lib.raidcmd.cmdhandlers.history.GLOBALCOMMANDHISTORY;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import com.lib.raidcmd.cmdhandlers.misc.VERSION;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import tool.Tool;

/**
 * The "show" command. Parses the parameters of a "show" request and
 * dispatches it to the matching handler for controller, host, event, log,
 * disk and related settings.
 */
public class SHOW implements ICommand, ICommand2{
	StdOutput stdOP;
	
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		String retstr="";
		int retCode=0;

		Device device = raidcmd.m_device;
		String password = raidcmd.m_strPasswd;
		Pattern pat = Pattern.compile(RaidCmd.CmdPattern);
		// A trailing space is appended to the parameters so the token pattern can also match the
		// last parameter; this assumes RaidCmd.CmdPattern expects a separator after each token.
		Matcher mat = pat.matcher(new StringBuilder(String.valueOf(strParams)).append(" ").toString());
		int len=0, i=0, j=0;
		// This first pass only counts the non-blank tokens so the array can be sized exactly; the
		// second pass below must skip the same blank matches, or its index j will not line up with
		// len.
		while (mat.find()) {
			if (!"".equals(mat.group().trim())){
				len++;
			}
			i++;
		}
		String[] arrayParms = new String[len];
		mat.reset();
		// A new matcher is built over the same padded string, so the second pass sees exactly the
		// tokens the first pass counted.
		mat = pat.matcher(new StringBuilder(String.valueOf(strParams)).append(" ").toString());
		i = j = 0;
		while (mat.find()) {
			if (!"".equals(mat.group().trim())){
				arrayParms[j] = mat.group().trim();
				// A token wrapped in double quotes is stored without them, e.g. "\"my disk\""
				// becomes "my disk". A lone quote character also passes both checks and ends up as
				// an empty string.
				if(arrayParms[j].startsWith("\"")&& arrayParms[j].endsWith("\"")){
					arrayParms[j] = arrayParms[j].substring(1, arrayParms[j].length()-1);
				}
				// For an output= option, the value is rebuilt from every piece after the first
				// '=', so a value that itself holds '=' is kept whole. For example, output=a=b
				// splits into output, a, b and is joined back as a=b.
				if(arrayParms[j].toLowerCase().startsWith("output=")){
					String[] p = arrayParms[j].split("=");
					String s = "";
					for(int k=1; k<p.length; k++){
						if(k>1){
							s = new StringBuilder(String.valueOf(s)).append("=").toString();
						}
						s = new StringBuilder(String.valueOf(s)).append(p[k]).toString();
					}
					// The quotes around the output value are removed only when it has at least two
					// characters. Otherwise the token is left unchanged. For example,
					// output="x.txt" becomes output=x.txt.
					if(s.startsWith("\"")&& s.endsWith("\"") && s.length()>1){
						s = s.substring(1, s.length()-1);
						arrayParms[j] = new StringBuilder("output=").append(s).toString();
					}					
				}				
				j++;
			}
			i++;
		}
		// An empty or all-blank request produces no tokens and is reported as an incomplete
		// command.
		if(arrayParms.length<=0){
			return RaidToolLib.IncompleteCmd(raidcmd);
		} else if(arrayParms[0].equalsIgnoreCase("cli")){
			VERSION v = new VERSION();
			return v.execute(raidcmd, "");
		} else if(arrayParms[0].equalsIgnoreCase("array")){
			return raidcmd.executeCommand("scan show");
		} else if(arrayParms[0].equalsIgnoreCase("history")){
			GLOBALCOMMANDHISTORY cmd = new GLOBALCOMMANDHISTORY();
			// The history subcommand takes at most one argument. With three tokens, the third one
			// is passed into the error output; with more tokens, an empty string is passed
			// instead. Both cases return 5.
			if(arrayParms.length==1){
				retCode = cmd.execute(raidcmd, "");
			}else if(arrayParms.length==2){
				retCode = cmd.execute(raidcmd, arrayParms[1]);
			}else{
				stdOP.setValues("", 1, 5,
						arrayParms.length==3 ? arrayParms[2] : "", null, null, null);
				retstr = stdOP.getOutput();
				raidcmd.println(retstr);
				return 5;
			}
			return retCode;
		}
		// Every subcommand below needs a connected device. Without one, a not-connected result is
		// reported and nothing is sent.
		if (device == null){
			return RaidToolLib.DeviceNotConnected(raidcmd);
		}
		else{ 
			try{
				// Within this block, every handled branch returns 0 whatever its handler returned.
				// retCode is assigned but never used as the exit code, so failures show up only in
				// the handlers' own output.
				if(arrayParms[0].equalsIgnoreCase("controller") || arrayParms[0].equalsIgnoreCase("ctlr")){
					retCode = GetControllerSetting(raidcmd, arrayParms);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("cache")){
					retCode = GetControllerCacheParameter(raidcmd, arrayParms);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("dbflush")){
					retCode = GetControllerDbFlushParameter(raidcmd, arrayParms);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("dbflushtestinfo")){
					retCode = GetControllerDbFlushTestInfo(raidcmd, arrayParms);
					return 0;
				}else if(arrayParms[0].equalsIgnoreCase("shutdown-status")){
					retCode = GetControllerShutdownStatus(raidcmd, true);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("disk")){
					if((arrayParms.length>=2) && arrayParms[1].equalsIgnoreCase("parm")){
						retCode = GetControllerDriveSideParameters(raidcmd, arrayParms);
						return 0;
					}else if((arrayParms.length>=2) && arrayParms[1].equalsIgnoreCase("smart")){
						retCode = showDiskSMART(raidcmd, arrayParms);
						return 0;
					}else if((arrayParms.length>=2) && arrayParms[1].equalsIgnoreCase("saving")){
						retCode = showDiskSaving(raidcmd, arrayParms, true);
						return 0;
					}else{
						retCode = GetControllerDisks(raidcmd, arrayParms);
						return 0;
					}
				} else if(arrayParms[0].equalsIgnoreCase("channel") || arrayParms[0].equalsIgnoreCase("ch")){
					retCode = GetControllerChannelSetting(raidcmd, arrayParms);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("host")){
					// host accepts either no arguments or exactly "-noinit". Any other second
					// token except "chs" is reported as an invalid parameter.
					if(arrayParms.length == 1 || (arrayParms.length==2 && arrayParms[1].equalsIgnoreCase("-noinit"))){
						retCode = GetControllerHostSideParameters(raidcmd, arrayParms);
						return 0;
					}else if((arrayParms.length>=2) && arrayParms[1].equalsIgnoreCase("chs")){
						// The cylinder/head/sector view runs only when device.support347FW is set.
						// Otherwise the handler reports that the firmware does not support it.
						if(device.support347FW){
							GetControllerHostSideCHS(raidcmd, arrayParms);
							return 0;
						}else{
							retCode = RaidToolLib.notSupportFW(raidcmd, "command_show_not_support_cylinder_head_sector", null);
							return 0;
						}
					}else{
						retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]+""});
						return 0;
					}
				} else if(arrayParms[0].equalsIgnoreCase("task")){
					retCode = GetControllerTaskList(raidcmd, arrayParms, true);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("rs232")){
					retCode = getRS232Parameters(raidcmd, arrayParms);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("event")){
					int nLast = 0;
					boolean isInit = true;
					// "-noinit" is matched case-sensitively and may appear at any position after
					// the subcommand.
					for(int k=1; k<arrayParms.length; k++){
						if(arrayParms[k].equals("-noinit"))
							isInit = false;
					}
					// The count of entries to show is read from the second token. If that token is
					// not an integer (including "-noinit" itself), nLast becomes -1 and nothing is
					// listed. When there is no second token, nLast stays 0.
					if(arrayParms.length > 1){
						try{
							nLast = Integer.parseInt(arrayParms[1]);						
						}catch(Exception e){
							nLast = -1;
							retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]+""});
						}
					}
					if(nLast != -1){
						// Unless "-noinit" is given, the agent's event cursors are reloaded from
						// the device before listing. Element 0 is taken as the current index and
						// element 3 as the earliest index, so the returned array must hold at
						// least four entries.
						if(isInit){
							Agent agent = raidcmd.m_device.getAgent();
							long[] evtIndex = null;
							evtIndex = agent.getPrimaryEventIndex(raidcmd.m_device.deviceID);
							agent.curEvtIndex = evtIndex[0];
							agent.earliestEvtIndex = evtIndex[3];
						}
						retCode = getEvents(raidcmd, nLast, true, false);
					}
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("actionlog")){
					int nLast = 0;
					boolean isInit = true;
					for(int k=1; k<arrayParms.length; k++){
						if(arrayParms[k].equals("-noinit"))
							isInit = false;
					}
					// Parsing works the same way as for event: a non-numeric second token gives -1
					// and skips the listing.
					if(arrayParms.length > 1){
						try{
							nLast = Integer.parseInt(arrayParms[1]);
						}catch(Exception e){
							nLast = -1;
							retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]+""});
						}
					}
					if(nLast != -1){
						// This resets the action-log cursors from the device. Element 0 is taken
						// as current and element 2 as earliest, so the array must hold at least
						// three entries.
						if(isInit){
							Agent agent = raidcmd.m_device.getAgent(); 
							long[] actIndex = null;
							actIndex = agent.getActionLogIndex(raidcmd.m_device.deviceID);
							agent.curActIndex = actIndex[0];
							agent.earliestActIndex = actIndex[2];
						}
						retCode = getActionLogs(raidcmd, nLast, true);
					}
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("schedulelog")){
					int nLast = 0;
					boolean isInit = true;
					for(int k=1; k<arrayParms.length; k++){
						if(arrayParms[k].equals("-noinit"))
							isInit = false;
					}
					// Unlike event and actionlog, an unparsable count here does not stop the
					// listing: getScheduleLogs is still called, with nLast set to -1, after the
					// invalid-parameter message.
					if(arrayParms.length > 1){
						try{
							nLast = Integer.parseInt(arrayParms[1]);
						}catch(Exception e){
							nLast = -1;
							retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]+""});
						}
					}
					if(isInit){
						ScheduleMgr scheMgr = null; 
						scheMgr = RaidToolLib.getScheduleMgr(raidcmd);
						// If there is no schedule manager, the initialisation step is skipped and
						// the listing still runs.
						if(scheMgr!=null)
							scheMgr.initScheduleEvent();
					}
					retCode = getScheduleLogs(raidcmd, nLast, true, null);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("ld") || arrayParms[0].equalsIgnoreCase("logical-drive")){
					if((arrayParms.length>=2) && arrayParms[1].equalsIgnoreCase("saving")){
						retCode = showLDSaving(raidcmd, arrayParms, true);
						return 0;
					}else if((arrayParms.length>=2) && arrayParms[1].equalsIgnoreCase("deleted")){
						retCode = showLDDeleted(raidcmd, arrayParms, true);
						return 0;
					}else{
						retCode = GetControllerLogicalDrive(raidcmd, arrayParms);
						return 0;
					}
				} else if(arrayParms[0].equalsIgnoreCase("ldm")){
					if((arrayParms.length>=2) && arrayParms[1].equalsIgnoreCase("failstate")){
						retCode = showLDMfailstate(raidcmd, arrayParms, true);
					}
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("map")){
					retCode = getHostLunMaps(raidcmd, arrayParms);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("ldpart") || arrayParms[0].equalsIgnoreCase("ldpartition")){

					retCode = GetPartition(raidcmd, arrayParms);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("enclosure")){
					// With exactly three tokens, enclosure does not show anything. It sets the FRU
					// ID from tokens 1 and 2 instead. Any exception, such as a non-numeric token
					// 1, is swallowed, and 0 is still returned.
					if(arrayParms.length==3){
						try {
							device.setDeviceConfigurationFruId(Integer.parseInt(arrayParms[1]), arrayParms[2].getBytes());
						} catch (Exception e) {
						}
						return 0;
					}else{
						retCode = getSafteDevice(raidcmd, arrayParms);
						return 0;
					}
				} else if(arrayParms[0].equalsIgnoreCase("fru")){
					// fru takes no arguments; any extra token is rejected as an invalid parameter.
					if(arrayParms.length >= 2){
						retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]+""});
						return 0;
					}
					retCode = getSafteDeviceFruId(raidcmd, arrayParms);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("threshold")){
					retCode = showThreshold(raidcmd, arrayParms, true);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("wwn")){
					if((arrayParms.length>=2) && arrayParms[1].equalsIgnoreCase("entry")){
						retCode = getHostHBAWWNEntry(raidcmd, arrayParms, true);
						return 0;
					}else{
						retCode = getHostHBAWWN(raidcmd, arrayParms);
						return 0;
					}
				} else if(arrayParms[0].equalsIgnoreCase("stripe")){
					retCode = getLdStripesizeList(raidcmd, arrayParms, true);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("access-mode")){
					retCode = getAccessMode(raidcmd);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("schedule")){
					if((arrayParms.length>=2) && arrayParms[1].equalsIgnoreCase("host")){
						retCode = getHostScheduleTask(raidcmd, arrayParms, true);
						return 0;
					}else if((arrayParms.length>=2) && arrayParms[1].equalsIgnoreCase("period")){
						retCode = showSchedulePeriod(raidcmd, true);
						return 0;
					}else{
						retCode =  GetControllerTaskSchedule(raidcmd, true);
						return 0;
					}
				} else if(arrayParms[0].equalsIgnoreCase("cloudgateway")){
					if((arrayParms.length>1) && arrayParms[1].equalsIgnoreCase("bucket-list")){
						retCode = showCloudGatewayBucketList(raidcmd, arrayParms, true);
					}else{
						retCode = showCloudGateway(raidcmd, arrayParms, true);
					}
					return 0;
				} else if((arrayParms[0].equalsIgnoreCase("bartsc") || arrayParms[0].equalsIgnoreCase("bartsnapshot-container")) && raidcmd.supportSnapshot()){
					if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("extent")){
						retCode = GetControllerSectionAllocSystemExtent(raidcmd, arrayParms);
					}else if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("threshold")){
						retCode = GetControllerSectionAllocSystemThreshold(raidcmd, arrayParms);
					}else{
						retCode = GetControllerSectionAllocSystem(raidcmd, arrayParms);
					}
					return 0;
				} else if((arrayParms[0].equalsIgnoreCase("bartss") || arrayParms[0].equalsIgnoreCase("bartsnapshot-set")) && raidcmd.supportSnapshot()){
					if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("threshold")){
						retCode = GetControllerBlockAllocSetThreshold(raidcmd, arrayParms);
					}else{
						retCode = GetControllerBlockAllocSet(raidcmd, arrayParms);
					}
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("si") || arrayParms[0].equalsIgnoreCase("snapshot-image")){
					retCode = showSI(raidcmd, arrayParms, true);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("iqn")){
					// The iSCSI check comes first so that a non-iSCSI device gets a target error
					// rather than a firmware error.
					if(!raidcmd.m_device.isISCSI()){
						retCode = RaidToolLib.InvalidTarget(raidcmd,
								"command_show_iqn_not_support", null);
						return 0;
					}else if(!raidcmd.m_device.supportIscsiIQN()){
						retCode = RaidToolLib.notSupportFW(raidcmd);
						return 0;
					}else{
						retCode = GetControllerIscsiIQN(raidcmd, arrayParms);
						return 0;
					}
				} else if(arrayParms[0].equalsIgnoreCase("net")){
					if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("protocol")){
						retCode = showNetworkProtocol(raidcmd, arrayParms, true);
					}else{
						retCode = getNetwork(raidcmd, arrayParms, true);
					}
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("configuration") || arrayParms[0].equalsIgnoreCase("config")){	
					if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("list")){
						retCode = getConfigInfoList(raidcmd, arrayParms, true);
					}else{
						retCode = getConfigInfo(raidcmd, arrayParms);
					}
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("disksn")){
					retCode = showDiskSN(raidcmd, arrayParms);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("device")){
					if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("support")){
						retCode = showDeviceSupport(raidcmd, arrayParms, true);
					}else if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("vender")){
						retCode = showDeviceVender(raidcmd, true);
					}else if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("entity")){
						retCode = showDeviceFinderEntity(raidcmd, stdOP, true);
					}else if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("ups")){
						retCode = showDeviceUPS(raidcmd, arrayParms, true);
					}else{
						retCode = showDeviceSession(raidcmd, true);
					}
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("opid")){
					retCode = getDevicePlaneID(raidcmd, arrayParms);	
					return 0;
				} else if((arrayParms[0].equalsIgnoreCase("rd") || arrayParms[0].equalsIgnoreCase("remote-disk"))){
					retCode = showRemoteDisks(raidcmd, arrayParms, true);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("lv") || arrayParms[0].equalsIgnoreCase("logical-volume")){			
					if(arrayParms.length>1 && (arrayParms[1].equalsIgnoreCase("ld") || arrayParms[1].equalsIgnoreCase("logical-drive"))){
						retCode = showPoolElement(raidcmd, arrayParms, true);
					}else if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("threshold")){
						retCode = showPoolThreshold(raidcmd, arrayParms, true);
					}else if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("tier")){
						retCode = showPoolTier(raidcmd, arrayParms, true);
					}else{
						retCode = showPool(raidcmd, arrayParms, true);
					}
					return 0;	
				} else if(arrayParms[0].equalsIgnoreCase("part") || arrayParms[0].equalsIgnoreCase("partition")){
					if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("purge")){
						retCode = showVirtualVolumePurge(raidcmd, arrayParms, true);
						return 0;
					}else if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("reclaim")){
						retCode = showVirtualVolumeReclaim(raidcmd, arrayParms, true);
						return 0;
					}else{
						retCode = showVirtualVolume(raidcmd, arrayParms, true);
					}
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("remote")){			
					retCode = showRemote(raidcmd, arrayParms, true);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("license")){
					if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("status")){
						retCode = showLicenseStatus(raidcmd, arrayParms, true);
					}else{
						retCode = showLicense(raidcmd, arrayParms, true);
					}
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("isns")){
					retCode = showISNS(raidcmd, arrayParms, true);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("trunk")){
					retCode = showTrunkGroups(raidcmd, arrayParms, true);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("replica")){
					if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("agent")){
						retCode = showReplicaAgentList(raidcmd, arrayParms, true);
					}else if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("automap")){
						retCode = showReplicaAutomap(raidcmd, arrayParms, true);
					}else{
						retCode = showReplica(raidcmd, arrayParms, true);
					}
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("stat")){
					retCode = showStat(raidcmd, arrayParms);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("iostat")){
					if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("channel")){
						retCode = showChannelStat(raidcmd, arrayParms);
						return 0;
					}else if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("disk")){
						retCode = showDiskStatistic(raidcmd, arrayParms);
						return 0;
					}else if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("lv")){
						retCode = showPoolStatistic(raidcmd, arrayParms);
						return 0;
					}else if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("ctlr")){
						retCode = showCtrlStatistic(raidcmd, arrayParms);
						return 0;
					}else if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("part")){
						retCode = showPartitionStatistic(raidcmd, arrayParms);
						return 0;
					}else if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("cloudgateway")){
						retCode = showCloudGatewayStatistic(raidcmd, arrayParms);
						return 0;
					}else{
						retCode = RaidToolLib.noRequiredParamter(raidcmd);
						return 0;
					}
				} else if(arrayParms[0].equalsIgnoreCase("diagnostic")){
					retCode = showDiagnostic(raidcmd, arrayParms);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("snmptrap")){
					retCode = showSnmptrap(raidcmd, arrayParms);
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("ssd-cache")){
					if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("disk")){
						retCode = showSSDCacheDisk(raidcmd, arrayParms, true);
					}else{
						retCode = showSSDCache(raidcmd, arrayParms, true);
					}
					return 0;
				} else if(arrayParms[0].equalsIgnoreCase("flush")){
					if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("part")){
						retCode = showVVFlushSetting(raidcmd, arrayParms, true, false);
						return 0;
					}else{
						// This is the only branch inside the device block that returns the
						// handler's code directly instead of 0.
						return RaidToolLib.noRequiredParamter(raidcmd);
					}			
				}else if(arrayParms[0].equalsIgnoreCase("system-info")){
					retCode = showSystemInfo(raidcmd, arrayParms, true, false);
					return 0;
				}else if(arrayParms[0].equalsIgnoreCase("enclosure-view")){
					retCode = showEnclosureView(raidcmd, arrayParms, true, false);
					return 0;
				}else if(arrayParms[0].equalsIgnoreCase("host-wwn")){
					retCode = showHostWWN(raidcmd, arrayParms, true, false);
					return 0;
				}else if(arrayParms[0].equalsIgnoreCase("available-lun")){
					retCode = getAvailableLuns(raidcmd, arrayParms, true, false);
					return 0;
				}else if(arrayParms[0].equalsIgnoreCase("hostboard")){
					retCode = showHostboard(raidcmd, arrayParms, true);
					return 0;
				}else if(arrayParms[0].equalsIgnoreCase("option")){
					retCode = showOption(raidcmd, arrayParms, true);
					return 0;
				}else if(arrayParms[0].equalsIgnoreCase("isolate")){
					retCode = showIsolate(raidcmd, arrayParms);
					return 0;
				}else if(arrayParms[0].equalsIgnoreCase("nas-os-state")){
					retCode = showNasOSState(raidcmd, arrayParms);
					return 0;
				}else if(arrayParms[0].equalsIgnoreCase("nas-connection-status")){
					retCode = showNasConnectionStatus(raidcmd, arrayParms);
					return 0;
				}else if(arrayParms[0].equalsIgnoreCase("sed-key")){
					retCode = showSEDkey(raidcmd, arrayParms);
					return 0;
				}else if(arrayParms[0].equalsIgnoreCase("mgmt-counter")){
					retCode = getManagementPortCounter(raidcmd, arrayParms);
					return 0;
				}else if(arrayParms[0].equalsIgnoreCase("isSupportPowerSchedule")){
					retCode = getIsSupportPowerSchedule(raidcmd, arrayParms);
					return 0;
				}else if(arrayParms[0].equalsIgnoreCase("checkntp")){
					retCode = checkNTPNetworkService(raidcmd, arrayParms);
					return 0;
				}else if(arrayParms[0].equalsIgnoreCase("snmp")){
					if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("receiver")){
						// Reading SNMP receivers first takes the device lock with the stored
						// password. If that fails, result code 13 is printed and returned, and
						// getSNMPReceiver is not called.
						try {
							device.forceLock(password, 0);
						} catch (Exception e1) {
							stdOP.setValues("", 1, 13, "", null, null, null);
							retstr = stdOP.getOutput();
							raidcmd.println(retstr);
				    		RaidToolLib.printDbg(e1.toString(), e1);
							return 13;
						}
						retCode = getSNMPReceiver(raidcmd, arrayParms);
						return 0;
					}else if(arrayParms.length>1 && arrayParms[1].equalsIgnoreCase("status")){
						retCode = getSNMPStatus(raidcmd, arrayParms);
						return 0;
					}else{
						retCode = RaidToolLib.noRequiredParamter(raidcmd);
						return 0;
					}
				}else{
					retCode = RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[]{arrayParms[0]+""});
					return 0; 
				}
			}catch(Exception e){
				Tool.printErrorMsg("Exception", e);
				retCode = RaidToolLib.Fail(raidcmd);
				return 0;
			}
		}
	}

}
