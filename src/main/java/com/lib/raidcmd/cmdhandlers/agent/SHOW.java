package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.data.Channel;
import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONObject;
import tool.Tool;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import java.util.Vector;
import org.json.JSONException;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.SAFTE.TemperatureSensor;
import jalterix.SAFTE.VoltageSensor;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.LogicalDrive347;
import jalterix.data.PAGE62;
import jalterix.data.ValidValueList;
import jalterix.dataService.SAS;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import jalterix.Agent;
import jalterix.dataService.BAT;
import jalterix.dataService.ExtendedHostInfo;
import jalterix.event.Event;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ScheduleMgr;
import com.lib.raidcmd.cmdhandlers.misc.SpinProgressThread;
import java.util.Date;
import java.util.LinkedList;
import ndmp.data.nEvent;
import jalterix.data.LogicalVolume;
import jalterix.data.PAGE21;
import java.util.List;
import jalterix.SAFTE.Fan;
import jalterix.data.SafteFruId;
import jalterix.data.DataManager;
import jalterix.data.IscsiIQN;
import jalterix.data.filterObject;
import jalterix.data.wwnObject;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ArgString;
import java.util.Arrays;
import java.net.UnknownHostException;
import jalterix.data.AvOptimizationDescriptor;
import jalterix.data.LunPackage;
import jalterix.data.PAGE41;
import jalterix.SAFTE.HostBoard;
import jalterix.data.PAGE00;
import jalterix.data.PAGE18;
import jalterix.data.PAGE19;
import jalterix.data.PAGE51;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SpaceThresholdDes;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLibVirtual;
import java.util.StringTokenizer;
import java.text.NumberFormat;
import java.util.HashSet;
import jalterix.dataService.BAS;
import jalterix.dataService.dataServiceCode;
import jalterix.jobs.threads.VirtualVolumeJobs;
import jalterix.dataService.BackupSchedule;
import jalterix.data.PAGE31;
import jalterix.dbflush.DbInfo;
import java.io.IOException;
import java.io.StringReader;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import javax.xml.bind.DatatypeConverter;
import jalterix.data.PAGE61;
import jalterix.data.PAGE69;
import jalterix.dataService.SMP;
import com.lib.raidcmd.cmdhandlers.history.GLOBALCOMMANDHISTORY;
import com.lib.raidcmd.cmdhandlers.misc.VERSION;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jalterix.xmlconfig.InfoTreeNodeList;
import jalterix.xmlconfig.XmlToolLib;
import tool.UnicodeProperties;
import wellano.ScheduleThread;
import ntool.SchedulerLib;
import jalterix.data.MediaScanScheduleDescriptor;
import jalterix.data.ScheduleDescriptor;
import jalterix.concurrent.ConcurrentHashMap;
import jalterix.dataService.SMS;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ScheduleResource;
import jalterix.data.EIObject;
import jalterix.data.HostBlockIoReqSecCountStatistics;
import java.io.File;
import java.io.FileWriter;
import jalterix.data.DriveReqSecCountStatistics;
import com.lib.raidcmd.utils.DeviceStatPoller;
import com.lib.raidcmd.utils.StatisticTool;
import jalterix.jobs.object.DriveInfo;
import java.text.DecimalFormat;
import java.util.Map;
import jalterix.data.AgentChkRemoteLinkEntry;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import jalterix.SAFTE.Battery;
import jalterix.SAFTE.UPS;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ObjectKeys;
import jalterix.SAFTE.FlashCBM;
import jalterix.view.model.Led;
import jalterix.view.model.ParseDef;
import java.util.Enumeration;
import jalterix.SAFTE.Slot;
import jalterix.data.HostDriveStatisticsPage_RWCount;
import java.util.Set;
import jalterix.SAFTE.EnclosureDrawer;
import jalterix.data.NetworkProtocal;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidOptionLib;
import java.util.Collection;
import tool.MapEntry;



public class SHOW implements ICommand, ICommand2
{
	SimpleDateFormat DATE_FMT = new SimpleDateFormat("EEE, MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
	StdOutput stdOP;

	public boolean isSrvAct = false;
	public boolean isSysFaultPresent = false;
	public boolean isSysFaultOn = false;
	public boolean isPsuFail = false;
	public boolean isFanFail = false;
	public boolean isSystemFail = false;
	public boolean isTemperatureFail = false;

	boolean isRedundant = false;
	boolean isRedundantOK = false;

	int pCtlrFPStatus = 0;
	int sCtlrFPStatus = 0;

	public int i2cTotal = 0;
	public int sesTotal = 0;

	public boolean isHostBusy = false;
	public boolean isDriveBusy = false;
	public boolean isDirtyCache = false;
	public boolean isHostBusy_sec = false;
	public boolean isDriveBusy_sec = false;
	public boolean isDirtyCache_sec = false;

	public SHOW()
	{
		// Dates are formatted in GMT so output does not depend on the host's time zone.
		DATE_FMT.setTimeZone(TimeZone.getTimeZone("GMT+0"));
	}
	
	public int getAccessMode(RaidCmd raidcmd, boolean useOutput)
	{
		ArrayList<String> itemList= new ArrayList<String>();
		itemList.add(new String("Mode"));
		ArrayList<String>[] valueList = new ArrayList[1];
		valueList[0] = new ArrayList<String>();

		try
		{
			// Reaching the agent config means an in-band connection; an AgentException is read as
			// out-of-band over Ethernet.
			raidcmd.m_device.getAgent().getAgentConfig();
			valueList[0].add(new String("In-Band"));
		}
		catch(AgentException ae)
		{
			valueList[0].add(new String("Out-of-Band(Ethernet connection)"));
		}

		stdOP.setValues("", 1, 0,  "", null, itemList, valueList);
		
		if (useOutput==true){
			raidcmd.println(stdOP.getOutput());
		} else {
			raidcmd.println(stdOP.getResult());
		}
		
		return 0;
	}		
	
	public String getChannelModeString(Channel ch)
	{
		String ret = "";
		int MODE_DRIVE = 0;
		int MODE_HOST = 1;
		int MODE_RCC = 513;
		int MODE_DriveRCC = 512;

		// Channel type bit 0x40 forces the RCC modes; bit 0 of the mode then chooses between RCCOM
		// and DriveRcc.
		int fixRcc = (ch.getChannelType() & 0x40) > 0 ? 1 : 0;
		int mode = ch.getChannelMode();
		//get non-auto mode
		int modeOfHostOrDrive = (int) (mode & 0x201);
		
		//check mode
		if(fixRcc > 0)
		{
			//in case of auto detecting RCCOM mode
			if((modeOfHostOrDrive&1) == 0)
			{
				ret = "DriveRcc";
			}
			else
			{
				ret = "RCCOM";
			}
		}
		else if(modeOfHostOrDrive == MODE_DRIVE)
		{
			ret = "Drive";
		}
		else if(modeOfHostOrDrive == MODE_HOST)
		{
			ret = "Host";
		}		
		else if(modeOfHostOrDrive == MODE_DriveRCC)
		{
			ret = "DriveRcc";
		}		
		else if(modeOfHostOrDrive == MODE_RCC)
		{
			ret = "RCCOM";
		}
		return ret;
	}
	
	private int GetControllerAllChannels(RaidCmd raidcmd, String[] arrayParms, boolean useOutput) {
		Device device = raidcmd.m_device;
		boolean isInit = true;
		// Index 0 is skipped; "-noinit" anywhere after it suppresses channel re-initialisation.
		for (int i = 1; i < arrayParms.length; i++) {
			if (arrayParms[i].equals("-noinit")) {
				isInit = false;
			}
		}
		
		// Initialisation failures are ignored and the channels already held are listed.
		try {
			if (isInit == true) {
				device.initAllChannels();
			}
		} catch (Exception ignore) {
		}
		// Collects every channel object; the first pass below only checks whether any current
		// clock string is longer than 28 characters.
		ArrayList<Channel> chls = device.dataManager.getEIObjects(10);		
		int tol=0;
		boolean longStr=false;
		
		for(Channel ch: chls){
			try{

				// On GS devices, network channels in non-host mode are skipped before refresh, the
				// same rule applied when rows are built.
				if(raidcmd.m_device.isGS() && ch.getChannelType() == Channel.Network && (ch.getChannelMode() & 1)==0)
					continue;
				device.refreshEIObjectData(ch);
				String strSyncTransCk = ch.getSyncTransferClockString();
				if (strSyncTransCk.length() > 28 ) {
					longStr=true;
					break;
				}					
				
			}catch(Exception e){
			}
		}	
		
		int totalChannel = 0;
		
		HashMap<Integer, Boolean> fileChannel = new HashMap<Integer, Boolean>();
		for(Channel ch: chls){			

			// Marks channels served by the file-service card on GS devices; their speed and link
			// status are taken from the "dladm show" output instead of the channel data.
			if((ch.getChannelType() == Channel.Network && (ch.getChannelMode() & 1)==0 || (ch.isHost() == false)) && device.isGS() && (ch.getChannelMode() & 0x201) != 1 && ch.getChannelOwner()!=0 ){ // gs os fss card  
				fileChannel.put(ch.getPhysicalChannelNumber(), true); 
			}
			
			// Network channels in non-host mode (bit 0 clear) are left out of the row count,
			// matching the skip in the output loop.
			if(ch.getChannelType() == Channel.Network && (ch.getChannelMode() & 1)==0){
				continue;
			}
			else if(ch.getPhysicalChannelNumber()>tol){
				tol = ch.getPhysicalChannelNumber();
			}
		}			
		
		HashMap<String, JSONObject> fileChList = new HashMap<String, JSONObject>();
		if(fileChannel.size() > 0){
			 String dladmCommand = "dladm show";
			 try {
				String oriResp = CommandHandler.executeFSSCommand(raidcmd, dladmCommand, "dladmShow", "Get");
				// Return Arrary JSONObject
				JSONObject obj = CommandHandler.getCmdParserByInsertingControllerId(oriResp, "name");
				JSONArray data 	  = obj.getJSONArray("data");  
				JSONObject codeObj  = obj.getJSONArray("cliCode").getJSONObject(0);  
				String code = codeObj.getString("Return");
				// The return code is read as hex after dropping a two-character prefix; a nonzero
				// code is only logged and the data array is still used.
				int intCode = Integer.parseInt(code.substring(2),16);
								
				if (intCode != 0) {
					RaidToolLib.printDbg("Exception: fs cmd -dladm show failed!"+obj.toString());
				}
				if(data.length() > 0) {
					for (int i  = 0; i < data.length() ; i++ ) {
						JSONObject chObj = data.getJSONObject(i);
						if (chObj.getString("name").startsWith("CH")){
							// Entries are keyed as name_CONTROLLER, e.g. "CH3_SLOTA", the same
							// form looked up per channel below.
							fileChList.put (chObj.getString("name") + "_" + chObj.getString("controller").toUpperCase(), chObj);
						}					
					}
				}
				
			} catch (Exception e) {
				RaidToolLib.printDbg("Exception: fs cmd -dladm show failed!",e);
			}

			
		}
		
		// Rows are indexed by physical channel number, so the table has tol+1 slots; slots for
		// skipped or unseen channel numbers stay null, and a channel numbered above tol would
		// throw and be dropped by the catch below.
		ArrayList<String>[] valueList = new ArrayList[tol+1];
		ArrayList<String> itemList= null;
		String modestr = "";
		boolean isRedundant = raidcmd.m_device.isRedundantEnabled();
		boolean isAssignByLocation = raidcmd.m_device.isAssignByLocation();

		itemList= new ArrayList<String>();
		itemList.add(new String("Ch"));
		itemList.add(new String("Mode"));
		itemList.add(new String("Type"));
		itemList.add(new String("defClock"));
		itemList.add(new String("curClock"));
		itemList.add(new String("maxClock"));
		itemList.add(new String("Width"));
		itemList.add(new String("chTypeNum"));
		// Column order here must match the order values are added per channel below, including the
		// optional columns.
		if(isAssignByLocation){
			if(isRedundant)
			{
				itemList.add(new String("AID"));
				itemList.add(new String("BID"));
			}
			else
			{
				itemList.add(new String("ID"));
			}
		} else {
			if(isRedundant)
			{
				itemList.add(new String("PID"));
				itemList.add(new String("SID"));
			}
			else
			{
				itemList.add(new String("ID"));
			}
		}
		if(device.isISCSI()){
			itemList.add("MCS");
		}
		if(device.isSupportDualHostBoard()){
			itemList.add("HB");
		}
		if(device.isSupportFourInOneHostBoard()){
			itemList.add("(isFourInOneHB)");
			itemList.add("(FiberHostIDBase)");
		}
		itemList.add(new String("(status)"));
		itemList.add(new String("(canChangeDataRate)"));
		itemList.add(new String("(DefaultDataRateList)"));
		
		if(isRedundant)
			itemList.add("(rStatus)");
		
		itemList.add(new String("(conjbodno)"));
		itemList.add(new String("(conjbodlist)"));
		itemList.add(new String("(disjbodno)"));
		itemList.add(new String("(disjbodlist)"));
		int index=0;		
		for(Channel ch: chls){
			try{
				// Internal channels get no row and are not counted in the total shown.
				if((ch.getChannelType() == Channel.Network && (ch.getChannelMode() & 1)==0) || ch.isInternalChannel() == true){
					continue;
				}
				totalChannel++;
				modestr = this.getChannelModeString(ch);
				//get sync transfer clock
				String defSyncTransCk = ch.getDefSyncTransferClockString();
				String strSyncTransCk = ch.getSyncTransferClockString();
				String strMaxSpeed = "";
				String status = ch.statusWithHealthCheck();
				String rStatus = "";
				if(isRedundant)
					rStatus = ch.getRedundantStatus();
				String sync = ch.getTransferWidthString();
				String chTypeString = ch.getChannelTypeString();
				index = ch.getPhysicalChannelNumber();
				valueList[index] = new ArrayList<String>();
				// A non-host channel with an active alternate is shown as "phys(altPhys)", e.g.
				// "2(5)", when a matching alternate channel of the same type is found; otherwise
				// just its own number.
				if(ch.getAltChannelActive() && (ch.isHost() == false)){
					int logiChl= ch.getAltLogicalChannelNumber();
					boolean found = false;
					for(int j = 0; j < chls.size(); j++){
						Channel cht = chls.get(j);
						
						if(cht.getChannelType() == ch.getChannelType() && cht.getLogicalChannelNumber() == logiChl && cht.getAltChannelActive()){
							
							valueList[index].add(new String(ch.getPhysicalChannelNumber() + "("+cht.getPhysicalChannelNumber()+")"));
							found = true;
							break;
						}
					}				
					if(found == false){
						valueList[index].add(new String(String.valueOf(index)));
					}
				}
				else if(ch.isRCC()){
					// RCC channels show their RCC alternate in parentheses after the channel
					// number.
					valueList[index].add(new String(String.valueOf(index) + "(" + ch.getRccAlt() + ")"));
				}
				else{
					valueList[index].add(new String(String.valueOf(index)));
				}
				
				if(fileChannel.get(ch.getPhysicalChannelNumber()) != null){
						
					// Local controller slot 0 maps to SLOTA and any other slot to SLOTB; the
					// redundant lookup below uses the opposite slot for the partner's status.
					JSONObject fileChObj = fileChList.get("CH"+ch.getPhysicalChannelNumber() +"_"+
								(device.getControllerSlot()==0 ? "SLOTA" : "SLOTB"));

					// If no dladm entry matches, fileChObj is null and the exception drops this
					// channel's row through the catch below.
					String tempCurrentSpeed = fileChObj.getString("speed");
					String tempMaxSpeed =  fileChObj.getString("maxspeed");
					if(tempCurrentSpeed.isEmpty() == false && tempCurrentSpeed != "")
						strSyncTransCk = new String(String.valueOf((Tool.getUnitStringSpeed(tempCurrentSpeed.split(" ")[0]))));
					if(tempMaxSpeed.isEmpty() == false && tempMaxSpeed != "")
						strMaxSpeed = new String(String.valueOf((Tool.getUnitStringSpeed(tempMaxSpeed.split(" ")[0]))));
					
					
					status = fileChObj.getString("status").equals("UP")? "Link Up": "Link Down"; 
					
					if(isRedundant){
						JSONObject fileChObj_S = fileChList.get("CH"+ch.getPhysicalChannelNumber() +"_"+
								(device.getControllerSlot()==0 ? "SLOTB" : "SLOTA"));
						rStatus = fileChObj_S.getString("status").equals("UP")? "Link Up": "Link Down";
					}
					
				}
				
				valueList[index].add(new String(modestr));
				valueList[index].add(new String(chTypeString));								
				valueList[index].add(new String(defSyncTransCk));
				valueList[index].add(new String(strSyncTransCk));				
				valueList[index].add(new String(fileChannel.get(ch.getPhysicalChannelNumber()) != null ?  strMaxSpeed :  ch.getChannelMaxSpeed(device, ch)));
				valueList[index].add(new String(sync));
				// Only the low six bits of the channel type are reported; bit 0x40 is the RCC flag
				// tested above.
				valueList[index].add(new String(String.valueOf(((int)ch.getChannelType()) & 0x3f)));
				
				// Host channels fill the ID columns from the host ID lists; the second list is
				// added only when redundant, keeping the column count equal to the header.
				if((ch.getChannelMode() & 1)==Channel.HOST)
				{

					if(ch.getHostIdList(true).length != 0)
					{
						int[] ids = ch.getHostIdList(true);
						String tmp = "";
						
						for(int p = 0; p < ids.length; p++)
						{
							if (isRedundant){
								tmp += (p == 0 ? "":", ") + ids[p];
							} else {
								tmp += (p == 0 ? "":", ") + ids[p];
							}
						}

						valueList[index].add(new String(tmp));
					}
					else if(isRedundant)
					{
						valueList[index].add(new String("N/A"));
					}
					else
					{
						valueList[index].add(new String("N/A"));
					}
					if(ch.getHostIdList(false).length == 0 && isRedundant)
					{
						if(isRedundant)
							valueList[index].add(new String("N/A"));
					}
					else if(isRedundant)						
					{
						int[] ids = ch.getHostIdList(false);
						String tmp = "";
						for(int p = 0; p < ids.length; p++)
						{
							tmp += (p == 0 ? "":", ") + ids[p];
						}

						valueList[index].add(new String(tmp));
					}
					
					if(device.isISCSI())
					{
						if(ch.isNetHost()==true) {
							valueList[index].add(Integer.toString(ch.getIscsiGroupIdx()));
						}else {
							valueList[index].add("N/A");
						}
					}
				}
				else
				{
					if(ch.canChangeId())
					{
						// A drive ID of 255 is shown as "N/A".
						if(ch.getDriveId(true)==255)
						{
							if(isRedundant)
								valueList[index].add(new String("N/A"));
							else
								valueList[index].add(new String("N/A"));
						}
						else
						if(isRedundant)
						{
							valueList[index].add(new String(String.valueOf(ch.getDriveId(true))));
						}
						else
						{
							valueList[index].add(new String(String.valueOf(ch.getDriveId(true))));
						}

						if(ch.getDriveId(false) == 255)
						{
							if(isRedundant)
								valueList[index].add(new String("N/A"));
						}
						else if(isRedundant)
							valueList[index].add(new String(String.valueOf(ch.getDriveId(false))));
					}
					else
					{
						// Channels whose ID cannot change still add blank ID cells so later
						// columns stay aligned with the header.
						valueList[index].add(new String(""));
						if(isRedundant)
							valueList[index].add(new String(""));
					}

					if(device.isISCSI())
					{
						valueList[index].add("N/A");
					}
				}

				// Host board index is shown one-based, e.g. index 0 becomes "1"; a missing value
				// or -1 is shown as a blank.
				if(device.isSupportDualHostBoard()){
					int[] hbIdx = ch.getHostBoardIndex();
					if(hbIdx != null && hbIdx.length > 0 && hbIdx[0] != -1){
						valueList[index].add(String.valueOf(hbIdx[0]+1));
					}else{
						valueList[index].add(" ");
					}
				}
				if (device.isSupportFourInOneHostBoard()){
					boolean isOnFourInOneHB = false;
					try {
						// A channel counts as on a four-in-one host board when its chip
						// information has a non-empty "InterfaceModesSupported" value.
						if (ch.getHostBoardIndex()[0]>=0) {
							String[] hostboardkey = ch.getChipInformation(0);
							String[] hostboardvalue = ch.getChipInformation(1);
							for (int j=0;j<hostboardkey.length;j++){
								if (hostboardkey[j].equals("InterfaceModesSupported")){
									if (hostboardvalue[j].equals("")==false){
										isOnFourInOneHB = true;
										break;
									}
									
								}
							}
						}	
					}catch(Exception e) {
						e.printStackTrace();
					}

					valueList[index].add(isOnFourInOneHB ? "true" : "false");
					valueList[index].add(Integer.toString(ch.getFiberHostIDBase()));
				}

				valueList[index].add(status);
				valueList[index].add(ch.canChlChangeSyncClk()?"true":"false");
				valueList[index].add(ch.getTransferClockList().toString());
				// The rStatus column exists only when redundancy is enabled, matching the header
				// built above.
				if(isRedundant)
					valueList[index].add(rStatus);
				JSONObject jbodVector = jbodChannelStatus(ch, ch.device);
				JSONArray connectChannel = (JSONArray)jbodVector.get("connect");
				JSONArray disconnectChannel = (JSONArray)jbodVector.get("disconnect");

				valueList[index].add(String.valueOf(connectChannel.length()));
				valueList[index].add(connectChannel.toString());
				valueList[index].add(String.valueOf(disconnectChannel.length()));
				valueList[index].add(disconnectChannel.toString());

			}catch(Exception e){				
			}
		}
		
		// The summary message gets the count of channels shown, not the table size.
		stdOP.setValues("", 2, 0,  "command_show_channels_shown", new String[]{(totalChannel)+""}, itemList, valueList);
		if (useOutput==true){
			raidcmd.println(stdOP.getOutput());
		} else {
			raidcmd.println(stdOP.getResult());
		}
		return 0;
	}
	
	/**
	 * Maps a power saving time index to minutes: index 0 shows blank, 1 to 5 show 1, 5, 10, 30 and
	 * 60. An index outside 0..5 throws ArrayIndexOutOfBoundsException when the Level1 and Level2
	 * columns are filled.
	 */
	String[] IdxToMin ={"","1","5","10","30","60"};
	/**
	 * to display Disk information
	 */
	public int GetControllerDisks(RaidCmd raidcmd, String[] arrayParms, boolean bl)
	{
		Device device = raidcmd.m_device;
		String retstr = "";
		int index = 0, indexDisplay = 0;
		int[] diskList = null;
		int[] chList = null;
		boolean bSpareOnly = false;
		boolean showList = false;
		boolean isInit = true;
		String param = null;
		if (arrayParms.length > 1) {
			// Each argument is tried in turn: "channel=" or "ch=" take a comma list of channels,
			// "spare", "-l" and "-noinit" are flags, and anything else is read as a comma list of
			// disk indexes. A later list replaces an earlier one of the same kind.
			for (int i = 1; i < arrayParms.length; i++) {
				try{
					if (arrayParms[i].startsWith("channel=")) {
						param = arrayParms[i].substring(8);
						String[] sChList = param.split(",");
						chList = new int[sChList.length];
						for(int j = 0; j < sChList.length; j++){
							chList[j] = Integer.parseInt(sChList[j]);
						}
					} else 	if (arrayParms[i].startsWith("ch=")) {
						param = arrayParms[i].substring(3);
						String[] sChList = param.split(",");
						chList = new int[sChList.length];
						for(int j = 0; j < sChList.length; j++){
							chList[j] = Integer.parseInt(sChList[j]);
						}
					} else if (arrayParms[i].equalsIgnoreCase("spare")) {
						bSpareOnly = true;
					} else if (arrayParms[i].equalsIgnoreCase("-l")) {
						showList = true;
					} else if (arrayParms[i].equalsIgnoreCase("-noinit")) {
						isInit = false;
					}
					else{
						String[] sDiskList = arrayParms[i].split(",");
						diskList = new int[sDiskList.length];
						for(int j = 0; j < sDiskList.length; j++){
							diskList[j] = Integer.parseInt(sDiskList[j]);
						}
					}
					// Once both a channel list and a disk index list have been given, the current
					// argument is rejected, so the two filters cannot be combined.
					if(chList == null || chList.length==0 || diskList == null || diskList.length==0){
						continue;
					}
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+arrayParms[i]});
				} 
				catch(NumberFormatException nfe){
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[i]},null,null);
				  	raidcmd.println(stdOP.getOutput());
				  	return 5;
				}
			}
		}
		// Init failures are ignored so the listing still comes from whatever data is already
		// cached. "-noinit" skips the refresh altogether.
		if (isInit) {
			try{
				device.initAllSAFTEDevices();
				device.initAllDisks();
				device.initPowerSavingTaskParameter();
				device.initAllSSDCachePools();
			}
			catch(Exception e){
			}
		}

		// Disk objects come from the data manager under type code 11. The position in this list is
		// the disk index that users pass.
		ArrayList disks = device.dataManager.getEIObjects(11);

		ArrayList itemList = null;
		// The header is only built when there are disks. The column order here must match the
		// order values are added per row further down, including the showList-only and
		// SSD-cache-only columns.
		if(disks.size()>0){
			itemList = new ArrayList();
			itemList.add("Index");
			itemList.add("JBOD"); 
			itemList.add("Slot");
			if (showList) {
				itemList.add("Channel");
				itemList.add("ID");
			} else {
				itemList.add(new String("Ch-ID"));
			}
			itemList.add("Size");
			itemList.add("Speed");
			itemList.add("LD");
			itemList.add("Status");
			if (showList) {
				itemList.add("Rev");
				itemList.add("Blocks");
				itemList.add("Type");
			}
			itemList.add("Model");
			if (showList) {
				itemList.add("Revision"); //disk FW
				itemList.add("S/N");
				itemList.add("Blocks"); //unformat capacity
				itemList.add("Level1");  //power saving level1(idle)
				itemList.add("Level2"); //power saving level2(sleep)
				itemList.add("SSD Wear Life Remaining");
				itemList.add("SSD Wear Life Remaining Hours");
				itemList.add("(Logical-channel)");
				itemList.add("(Physical-channel)");
				itemList.add("(Status-code)");
				itemList.add("(isSEDDrive)");
				itemList.add("(isSEDEnabled)");
				itemList.add("(isSEDLock)");
				itemList.add("(isSEDUnlock)");
				if (device.supportSSDAsCacheEI()) {
					itemList.add("(SSD-info)");
				}
				itemList.add("(isEligible)");
				itemList.add("(canFormat)");
				itemList.add("(canUnformat)");
			}
		}
		
		int foundId = -1;
		boolean foundCh = true;
		if (diskList != null) {
			for (int j = 0; j < diskList.length; j++) {
				// Only the first out-of-range index is reported. For example, with 4 disks, the
				// list "2,7,9" reports 7.
				if (diskList[j] < 0 || diskList[j] >= disks.size()) {
					foundId = diskList[j];
					break;
				}
			}
		}
		
		int failChl = -1;
		foundCh = false;
		if (chList != null) {
			for (int j = 0; j < chList.length; j++) {
				// A disk matches a channel through any of its active alternate physical channels.
				// Only when it has none is its physical channel number compared. The same rule is
				// used in both passes below.
				for (int i = 0; i < disks.size(); i++) {
					Disk disk = (Disk) disks.get(i);
					int[] tmpChl = disk.getActiveAltPhysicalChl();
					if (tmpChl != null && tmpChl.length > 0) {
						for (int k = 0; k < tmpChl.length; k++) {
							if (tmpChl[k] == chList[j]) {
								foundCh = true;
								break;
							}
						}
					} else {
						if (chList[j] == disk.getPhysicalChannelNumber()) {
							foundCh = true;
							break;
						}
					}
				}
				// foundCh is not reset between requested channels, so after one channel matches,
				// later ones are never reported as missing.
				if (!foundCh) {
					failChl = chList[j];
					break;
				}
			}
		}

		if (foundId != -1) {// requested disk index not found
			stdOP.setValues("",1,11, "command_show_disk_not_found",new String[]{"" + foundId},null,null);
		  	raidcmd.println(stdOP.getOutput());
		  	return 11;
		}
		if (chList != null && !foundCh) {// no disk on requested channel
			stdOP.setValues("",1,11, "command_show_map_no_such_ch",new String[]{failChl + ""},null,null);
		  	raidcmd.println(stdOP.getOutput());
		  	return 11;
		}

		// First pass: counts the rows to size valueList. existingDiskCnt excludes statuses
		// 0x80..0x8F and 0x3F, and internal disks on GS. The status code 0x3F is the same value as
		// the 63 tested for isAbsent below.
		int tol = 0;
		int existingDiskCnt = 0;
		for(int i=0; i<disks.size(); i++){
			if (diskList != null) {
				boolean found = false;
				for (int j = 0; j < diskList.length; j++) {
					if (diskList[j] == i) {
						found = true;
						break;
					}
				}
				if (!found) {
					continue;
				}
			}
			Disk disk = (Disk)disks.get(i);
			int slot = -1;
			try{
				slot = disk.getSlotNumberNoCumu();
			}catch(Exception e){}
			if (chList != null) {
				boolean found = false;
				for (int j = 0; j < chList.length; j++) {
					
					int[] tmpChl = disk.getActiveAltPhysicalChl();
					if (tmpChl != null && tmpChl.length > 0) {
						for (int k = 0; k < tmpChl.length; k++) {
							if (tmpChl[k] == chList[j]) {
								found = true;
								break;
							}
						}
					} else {
						if (chList[j] == disk.getPhysicalChannelNumber()) {
							found = true;
							break;
						}
					}
				}
				if (!found) {
					continue;
				}
			}
			if (bSpareOnly
					&& disk.getDriveStatus() != 3
					&& disk.getDriveStatus() != 9) {
				continue;
			}
			// A disk whose slot lookup throws keeps slot -1 and is left out of both passes.
			if (slot != -1){
				int status = disk.getDriveStatus();
				
				if(!((status >= 0x80 && status <= 0x8F) || status == 0x3F)){
					// On GS, internal disks are skipped before tol is counted here, and skipped
					// again in the second pass, so tol and the number of filled rows stay equal.
					if (raidcmd.m_device.isGS() && disk.isInternalDisk()) {//skip internal disk
						continue;
					}
					existingDiskCnt++;
				}
				tol++;
			}
		}//disks ends
		
		ArrayList[] valueList = new ArrayList[tol];
		for(int i=0; i<disks.size(); i++){
			if (diskList != null) {
				boolean found = false;
				for (int j = 0; j < diskList.length; j++) {
					if (diskList[j] == i) {
						found = true;
						break;
					}
				}
				if (!found) {
					continue;
				}
			}
			Disk disk = (Disk)disks.get(i);
			int slot = -1;
			// Internal disks are skipped before the spare filter, so they do not advance
			// indexDisplay.
			if (raidcmd.m_device.isGS() && disk.isInternalDisk()) {//skip internal disk
				continue;
			}
			try{
				slot = disk.getSlotNumberNoCumu();
			}catch(Exception e){}
			if (chList != null) {
				boolean found = false;
				for (int j = 0; j < chList.length; j++) {
					
					int[] tmpChl = disk.getActiveAltPhysicalChl();
					if (tmpChl != null && tmpChl.length > 0) {
						for (int k = 0; k < tmpChl.length; k++) {
							if (tmpChl[k] == chList[j]) {
								found = true;
								break;
							}
						}
					} else {
						if (chList[j] == disk.getPhysicalChannelNumber()) {
							found = true;
							break;
						}
					}
					if (found) {
						break;
					}
				}
				if (!found) {
					continue;
				}
			}
			// Disks filtered out as non-spare still advance indexDisplay, so the Index column
			// keeps each disk's position instead of renumbering the rows shown. Statuses 3 and 9
			// count as spare here.
			if (bSpareOnly
					&& disk.getDriveStatus() != 3
					&& disk.getDriveStatus() != 9) {
				indexDisplay++;
				continue;
			}
			if (slot != -1) {

				String Ldid = null;
				String drvSize = null;
				try{
					device.refreshEIObjectData(disk);
				}catch(Exception e){}
				String strStatusProgress = disk.getDriveStatusStringAndProgress();

				boolean isBad = false;
				if (disk.getDriveStatus() == 255 && disk.getDriveState() == 0) {
					isBad = true;
				} else {
					isBad = false;
				}

				boolean isAbsent = false;
				if (disk.getDriveStatus() == 63) {
					isAbsent = true;
				} else {
					isAbsent = false;
				}

				// Logical drive IDs 0 and 1 show blank. Otherwise a disk in an SSD cache pool
				// shows CACHE, and any other disk shows its ID in upper-case hex.
				if (disk.getLogicalDriveID() == 0 || disk.getLogicalDriveID() == 1)
					Ldid = "";
				else if (disk.isBelongSSDCachePool())
					Ldid = "CACHE";
				else
					Ldid = Integer.toHexString(disk.getLogicalDriveID())
							.toUpperCase();

				if (disk.getDiskSize() == 0) {
					drvSize = "";
				} else {
					drvSize = new StringBuilder().append(disk.getDiskSize())
							.toString();
				}

				// Power saving levels come from the owning logical drive when the disk belongs to
				// one, from the global settings when it does not, and stay 0 (blank) for a
				// zero-size disk or one whose logical drive cannot be found.
				int idle = 0, sleep = 0;
				if (disk.getDiskSize() == 0) {

				} else {
					if (disk.getLogicalDriveID() != 0
							&& disk.getLogicalDriveID() != 1) {
						LogicalDrive ld = RaidToolLib.getDiskBelongLD(device, disk);
						if (ld != null) {
							try {
								device.updateLogicalDriveData(ld);
								device.initPowerSavingTaskParameter();
							} catch (AgentException e) {
							} catch (EIException e) {
							}
							idle = ld.getPowerSavingIdleTimeIndex();
							sleep = ld.getPowerSavingSleepTimeIndex();
						}
					} else {
						idle = device.getPowerSavingGlobalIdleTimeIdx();
						sleep = device.getPowerSavingGlobalSleepIdx();
					}
				}
				try{
					valueList[index] = new ArrayList();
				}catch(Exception e){
				}
				valueList[index].add(Integer.toString(indexDisplay));
				int tmp = -1;
				if((tmp = device.getJBODIdByDisk(disk)) == -1)
					valueList[index].add("");
				else
					valueList[index].add(Integer.toString(tmp));
				// A slot of 0 shows blank.
				if(slot == 0)
					valueList[index].add("");
				else
					valueList[index].add(Integer.toString(slot));
				 
				if (showList) {
					valueList[index].add(new String(disk.getAltPhysicalChlString()));
					valueList[index].add(new String(String.valueOf(disk.getScsiID())));
				} else {
					valueList[index].add(new String(new StringBuilder().append(disk.getAltPhysicalChlString()).append("-").append(String.valueOf(disk.getScsiID())).toString()));
				}
				// The size is in MB, for example 953869 becomes "953869MB". A zero size shows
				// blank.
				valueList[index].add(new String(drvSize == null || drvSize.equals("") || drvSize.length() == 0 ? "" : new StringBuilder(drvSize).append("MB").toString()));
				// Absent disks (status 63) and bad disks (status 255 with state 0) show no speed.
				valueList[index].add(new String(disk.getDriveStatus()!=63 ? (isBad ? "": disk.getSpeedString()) : ""));
				valueList[index].add(new String(Ldid));
				valueList[index].add(new String(strStatusProgress));
				if (showList) {
					valueList[index].add(new String(isAbsent ? "" : disk.getFWString()));
					valueList[index].add(isAbsent ? "" : disk.getUnformattedCap());
					
					valueList[index].add(disk.getTypeString());					
				}

				String vendorString = "";
				vendorString = disk.getVendor();

				valueList[index].add(new String(isAbsent ? "" : vendorString));
				if (showList) {
					valueList[index].add(new String(isAbsent ? "" : disk.getFWString()));
					valueList[index].add(new String(isAbsent ? "" : disk.getSerialNumber()));					
					valueList[index].add(isAbsent ? "" : disk.getUnformattedCap());	
					valueList[index].add(IdxToMin[idle]);
					valueList[index].add(IdxToMin[sleep]);
					valueList[index].add(disk.isSSD() && disk.getSSDinfo().get("SSD Wear Life Remaining") !=null?disk.getSSDinfo().get("SSD Wear Life Remaining"):"");
					valueList[index].add(disk.isSSD() && disk.getSSDinfo().get("SSD Wear Life Remaining Hours") !=null?disk.getSSDinfo().get("SSD Wear Life Remaining Hours"):"");
					valueList[index].add(disk.getLogicalChannelNumber());
					valueList[index].add(disk.getPhysicalChannelNumber());
					valueList[index].add(disk.getDriveStatus());
					valueList[index].add(disk.isEncryptionSupported());
					valueList[index].add(disk.isEncryptionEnabled());
					valueList[index].add(disk.isEncryptionLocked());
					valueList[index].add(disk.isEncryptionUnlocked());
					if (device.supportSSDAsCacheEI()) {
						JSONObject obj = new JSONObject();
						try {
							obj.put("ssdInfo", disk.getSSDinfo());
						} catch (JSONException e) {
						}
						// optJSONObject returns null when put failed or stored no object, and
						// calling toString on that null throws.
						valueList[index].add(obj.optJSONObject("ssdInfo").toString());
					}
					valueList[index].add(disk.isEligible());
					// canFormat: the disk is in no logical drive, is not testing, and has no
					// reserved space.
					valueList[index].add(disk.getLogicalDriveID()==0&&(!disk.isTesting())&&disk.getReservedSpaceSize()<=0);
					// canUnformat: the disk is not testing and is either exiled, or is in no
					// logical drive while being encryption-locked or holding reserved space.
					valueList[index].add((((disk.getLogicalDriveID()==0&&(disk.isEncryptionLocked()||disk.getReservedSpaceSize()>0))||disk.isExiled())&&!disk.isTesting()));
				}
				index++;
				indexDisplay++;
			}//if slot
		}//disks

		// Layout 1 is used for the "-l" list view and 2 for the table. The header is dropped when
		// no rows were counted.
		stdOP.setValues("",(showList?1:2), 0,"command_show_disk_count_shown", new String[]{existingDiskCnt+""}, tol == 0 ? null : itemList, valueList);
		if(bl)
			raidcmd.println(stdOP.getOutput());
		else
			raidcmd.println(stdOP.getResult());

		return 0;
	}

	private int showHostboard(RaidCmd raidcmd, String[] arrayParms, boolean bl) {
		if (arrayParms.length > 4) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{"" + arrayParms[4]});
		}
		Device dev = raidcmd.m_device;
		int userHBIdx = -1;
		int realHBIdx = -1;
		boolean showAvailChType = false;
		boolean isInit = true;
		for (int i = 1; i < arrayParms.length; i++) {
			String param = arrayParms[i];
			if (param.equalsIgnoreCase("-t")) {
				showAvailChType = true;
			} else if (param.equalsIgnoreCase("-noinit")) {
				isInit = false;
			} else {
				try {
					userHBIdx = Integer.parseInt(arrayParms[i]);
					realHBIdx = userHBIdx - 1;
				} catch (NumberFormatException nfe) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{"" + arrayParms[i]});
				}
				// A number of 0 or less is reported as a missing host board. -1 as realHBIdx means
				// no number was given.
				if (realHBIdx < 0) {
					return RaidToolLib.notExist(raidcmd, "command_no_such_hostboard", new String[]{userHBIdx + ""});
				}
			}
		}
		// --------------- QUERY
		if (isInit) {
			try {
				dev.initAllChannels();
				dev.initAllSAFTEDevices();
			} catch (Exception e) {
			}
		}

		// Each host board entry is a Vector: 0 index (0-based), 1 type, 2 on-board flag, 3 serial
		// number, 4 slot (0 is A, otherwise B), 5 channel list, and 6 isOnBoard when GS111i
		// firmware is supported.
		Vector hbList = dev.getHostBoardByIndex(realHBIdx);

		if (hbList.size() == 0) {
			return RaidToolLib.notExist(raidcmd, "command_no_such_hostboard", userHBIdx != -1 ? new String[] { userHBIdx + "" } : null);
		}
		// --------------- Display the results
		if (showAvailChType) {

			// Without a board number, no entry has index -1, so chList stays empty and the type
			// table is built with no rows.
			ArrayList<Integer> chList = new ArrayList<Integer>();
			for (int i = 0; i < hbList.size(); i++) {
				Vector hb = (Vector) hbList.get(i);
				int idx = (Integer) hb.get(0);
				ArrayList<Integer> chls = (ArrayList<Integer>) hb.get(5);
				if (idx == realHBIdx) {
					chList = chls;
					break;
				}
			}

			int useType = 0;
			int tol = 0;
			ArrayList<Integer> itemList = new ArrayList<Integer>();
			String chTypeString = null;
			try {
				// the first existing channel determines the available types
				for (int chIdx : chList) {
					Channel ch = dev.getChannelObject(chIdx);
					if (ch == null) {
						continue;
					}
					chTypeString = ch.getChipInformation(1)[3];
					String[] chType = QuickFunc.getChannelTypeInfo(chTypeString, ch.getPhysicalChannelNumber());
					tol = chType.length;
					for (int j = 0; j < chType.length; j++) {

						if (ch.isChannelTypeInUse(j)) {
							useType = j;
						}
					}
					break;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				return RaidToolLib.notSupportFW(raidcmd);
			}

			if (bl)
				raidcmd.println(getOneHostboardOutput(raidcmd, chList, chTypeString, useType, tol).getOutput(0, "command_show_types_shown", new String[] { tol + "" }));
			else
				raidcmd.println(getOneHostboardOutput(raidcmd, chList, chTypeString, useType, tol).getResult());
		} else {
			int tol = hbList.size();
			if (bl)
				raidcmd.println(getHostboardOutput(raidcmd, hbList, tol).getOutput(0, "command_show_hostboard_shown", new String[] { tol + "" }));
			else
				raidcmd.println(getHostboardOutput(raidcmd, hbList, tol).getResult());
		}
		return 0;
	}

	/**
	 * Builds a table with one row per channel type and one column per channel. valueList has tol
	 * rows, so any channel that reports more types than the first one would overflow it.
	 */
	public static StdOutput getOneHostboardOutput(RaidCmd raidcmd, ArrayList<Integer> chList, String chTypeString, int useType, int tol) {
		ArrayList<String> itemList = new ArrayList<String>();
		ArrayList[] valueList = new ArrayList[tol];
		itemList.add("Mode");

		Device dev = raidcmd.m_device;
		for (int chIdx : chList) {
			itemList.add(new StringBuilder("Channel ").append(chIdx).toString());

			String[] chType = QuickFunc.getChannelTypeInfo(chTypeString, chIdx);
			for (int j = 0; j < chType.length; j++) {
				if (valueList[j] == null) {
					valueList[j] = new ArrayList();
					valueList[j].add(new StringBuilder().append(j).append(useType == j ? "*" : "").toString());
				}
				valueList[j].add(chType[j]);
			}
		}

		raidcmd.stdOP.setValues("", 2, -1, "", null, itemList, valueList);
		return raidcmd.stdOP;
	}

	/**
	 * The Slot column shows the 1-based board index and the Controller column shows A or B. The
	 * serial number is shown in both decimal and hex, for example 255 becomes "255 (0xFF)".
	 */
	public static StdOutput getHostboardOutput(RaidCmd raidcmd, Vector hostboardList, int tol) {
		Device dev = raidcmd.m_device;
		ArrayList<String> itemList = new ArrayList<String>();
		itemList.add("Slot");
		itemList.add("Controller");
		itemList.add("Type");
		itemList.add("SN");
		itemList.add("(Channels)");
		if(dev.supportGS111iFW){
			itemList.add("isOnBoard");
		}
		ArrayList[] valueList = new ArrayList[tol];
		for (int i = 0; i < hostboardList.size(); i++) {
			Vector hb = (Vector) hostboardList.get(i);
			String idx = new StringBuilder().append(((Integer) hb.get(0)) + 1).toString();
			String type = (String) hb.get(1);
			boolean OnBoard = (Boolean) hb.get(2);
			int serialnumber = (Integer) hb.get(3);
			ArrayList<Integer> chls = (ArrayList<Integer>) hb.get(5);

			String slot = "";
			slot = ((Integer) hb.get(4)) == 0 ? "A" : "B";

			String channels = Tool.converArrayToString(chls, ",");
			
			boolean isOnBoard = false;
			
			if(dev.supportGS111iFW){
				isOnBoard = (Boolean) hb.get(6);
			}

			valueList[i] = new ArrayList();
			valueList[i].add(idx);
			valueList[i].add(slot);
			valueList[i].add(type);
			valueList[i].add(new StringBuilder().append(serialnumber).append(" (0x").append(Integer.toHexString(serialnumber).toUpperCase()).append(")").toString());
			valueList[i].add(channels);
			if(dev.supportGS111iFW){
				valueList[i].add(isOnBoard);
			}
		}

		raidcmd.stdOP.setValues("", 2, -1, "", null, itemList, valueList);
		return raidcmd.stdOP;
	}
	
	private int showSSDCacheDisk(RaidCmd raidcmd, String[] arrayParms, boolean directPrinting)
	{
		if(arrayParms.length>3){
			return RaidToolLib.invalidParamter(
					raidcmd, 
					"command_result_invalid_param", 
					new String[]{arrayParms[3]+""});
		}
		Device dev = raidcmd.m_device;
		
		ArrayList<Disk> elementArray = new ArrayList<Disk>();
		boolean isInit = true;
		for (int i = 1; i < arrayParms.length; i++) {	
			if(arrayParms[i].equals("-noinit")){
				isInit=false; 
			}
		}

		// Refresh failures are ignored on purpose so the command still prints whatever data is
		// already cached.
		try
		{
			if (isInit == true) {
				dev.initAllSAFTEDevices();
				dev.initAllDisks();
				dev.initAllSSDCachePools();
			}
		}
		catch (Exception e)
		{
			// do nothing
		}
		
		// Every logical drive of EI object type 50 is treated as an SSD cache pool; the disk table
		// lists the member disks of all of them.
		ArrayList<LogicalDrive> lds = new ArrayList<LogicalDrive>(dev.dataManager.getEIObjects(50));
		for(int idx=0;idx<lds.size();idx++){
			LogicalDrive ld = lds.get(idx);
			elementArray.addAll(ld.getMemberDisk());
		}
		int tol=elementArray.size();			
		
		//print the output
		if(directPrinting==true)
			raidcmd.println(getSSDCacheDiskOutput(raidcmd,elementArray,tol)
					.getOutput(0, "command_show_ssd_disk_shown", new String[]{tol+""}));
		else
			raidcmd.println(getSSDCacheDiskOutput(raidcmd, elementArray, tol).getResult());		
		
		return 0;
	}
	
	private int showSSDCache(RaidCmd raidcmd, String[] arrayParms, boolean directPrinting)
	{
		if(arrayParms.length>2){
			return RaidToolLib.invalidParamter(
					raidcmd, 
					"command_result_invalid_param", 
					new String[]{arrayParms[2]+""});
		}		
		
		Device dev = raidcmd.m_device;
		
		boolean isInit = true;
		for (int i = 1; i < arrayParms.length; i++) {	
			if(arrayParms[i].equals("-noinit")){
				isInit=false; 
			}
		}

		try
		{
			if (isInit == true) {
				dev.initAllSAFTEDevices();
				dev.initAllDisks();
				dev.initAllSSDCachePools();
			}
		}
		catch (Exception e)
		{
			// do nothing
		}
		
		LogicalDrive targetLD = null;
		ArrayList<LogicalDrive> lds = new ArrayList<LogicalDrive>(dev.dataManager.getEIObjects(50));
		int tol = lds.size();
		String msg="";
		// Zero pools print the "none shown" message, a single pool prints no summary, and two or
		// more print the count.
		if(tol==0){
			msg="command_show_no_ssd_cache_pool_shown";
			
		}else if(tol==1){
			msg="";
		}else{
			msg="command_show_ssd_cache_pool_shown";
		}			
        
		//print the output
		if(directPrinting==true)
			raidcmd.println(getSSDCacheOutput(raidcmd,lds,tol)
					.getOutput(
						0, 
						msg,
						tol>1 ?new String[]{tol+""} : null
							)
						);
		else
			raidcmd.println(getSSDCacheOutput(raidcmd, lds, tol).getResult());		
		
		return 0;
	}

	public static StdOutput getSSDCacheOutput(
			RaidCmd raidcmd, ArrayList<LogicalDrive> lds, int tol){
		
		ArrayList<String> sList = new ArrayList<String>();	
		sList.add("Size");
		sList.add("Member Disk");
		sList.add("Abnormal Disk");
		sList.add("Status");
		sList.add("SED Status");
		sList.add("LD_index");
		sList.add("LD_id");
        // The row array is sized by tol, so tol has to equal lds.size() or rows will be lost or
        // the array overrun.
        ArrayList[] value = new ArrayList[tol];
		
		for (int i=0; i<lds.size(); i++) {
			LogicalDrive targetLD = lds.get(i);
			String status = "";
			String sed = "";
			String size = "";
			int total = 0;
			int abnormal =0;
			String LD_index=Integer.toString(targetLD.getIndex());
			String LD_id=Integer.toString(targetLD.getId());
			
			size = Tool.getSizeUnitString(targetLD.getSize());
			ArrayList<Disk> darr = targetLD.getMemberDiskbyOrder();
			for(Disk d:darr){
				if(!d.isGood()) abnormal++;
				total++;
			}
			
			status = (targetLD.isShutdown()) ? raidcmd.getProperty("general_disable") : raidcmd.getProperty("general_enable");	
						
			boolean isSEDEnabled = false;
			boolean isAllSEDDrive = false;
			boolean isLocked = false;
						
			if (targetLD instanceof LogicalDrive347)
			{
				isSEDEnabled = ((LogicalDrive347)targetLD).isSEDEnabled();
				isAllSEDDrive = ((LogicalDrive347)targetLD).isALLSEDDrive();
				isLocked = ((LogicalDrive347)targetLD).isLocked();
			}
				
			// The SED column reads locked or enabled only when SED is on; drives that are not
			// LogicalDrive347 always show disabled.
			if (isSEDEnabled) sed = isLocked ? raidcmd.getProperty("general_locked") : raidcmd.getProperty("general_enable");
			else sed = raidcmd.getProperty("general_disable");			
			
			value[i] = new ArrayList<String>();
			
			value[i].add(size);
			value[i].add(total);
			value[i].add(abnormal);
			value[i].add(status);
			value[i].add(sed);
			value[i].add(LD_index);
			value[i].add(LD_id);
		}

		raidcmd.stdOP
			.setValues(
				"",
				1,
				-1, "", null, 
				sList, value);		

		return raidcmd.stdOP;
	}
	
	public static StdOutput getSSDCacheDiskOutput(
			RaidCmd raidcmd, ArrayList<Disk> elementArray, int tol){
		
		Device dev = raidcmd.m_device;
		  ArrayList[] value = new ArrayList[tol];
		  int index = 0;
		  int indexDisplay = 0;
		  for (int i = 0; i < elementArray.size(); i++)
		  {
		    Disk disk = elementArray.get(i);
		    int slot = -1;
		    
		    slot = disk.getSlotNumberNoCumu();
		    // Disks with slot -1 get no row, so value can keep null entries at the end when tol
		    // counts every member disk.
		    if (slot != -1)
		    {
		      String Ldid = null; 
		      String drvSize = null;
		      String strStatusProgress = "";

			  strStatusProgress = disk.getDriveStatusStringAndProgress();
		      boolean isBad = false;
		      // A status of 0xFF with state 0 marks the disk as bad, and its speed is then left
		      // blank.
		      if ((disk.getDriveStatus() == 0xFF) && (disk.getDriveState() == 0)) {
		        isBad = true;
		      }
		      
		      boolean isAbsent = false;
		      if (disk.getDriveStatus() == 0x3F)
		    	  isAbsent = true;		     
			  
			  if (disk.getDiskSize() == 0L) 
		      	drvSize = "";
		      else
		        drvSize = "" + disk.getDiskSize();
		      
		      value[index] = new ArrayList<String>();
		      // The Index column shows the disk's position in the full member list, not its row
		      // number, so a skipped disk leaves a gap.
		      value[index].add(Integer.toString(i));
		      int tmp=-1;
		      if((tmp=dev.getJBODIdByDisk(disk))==-1){
		    	  value[index].add("");
		      }else{
		    	  value[index].add(Integer.toString(tmp));
		      }
		      // Slot 0 is shown as a blank cell rather than "0".
		      if(slot==0){
		    	  value[index].add("");
		      }else{
		    	  value[index].add(Integer.toString(slot));
		      }
		      value[index].add(new String(
					dev.isDrvChlSATA() ? "" : 
						disk.getAltPhysicalChlString()+"-"+disk.getScsiID()));

		      value[index].add(new String((drvSize==null||drvSize.equals("")||drvSize.length()==0) ? "" : drvSize + "MB"));
		      value[index].add(new String((isAbsent ? "" : (isBad) ? "" : disk.getSpeedString())));
		      value[index].add(disk.isSSD() && (disk.getSSDinfo().get("SSD Wear Life Remaining")!=null)?disk.getSSDinfo().get("SSD Wear Life Remaining"):"");
		      value[index].add(disk.isSSD() && (disk.getSSDinfo().get("SSD Wear Life Remaining Hours")!=null)?disk.getSSDinfo().get("SSD Wear Life Remaining Hours"):"");
		      value[index].add(new String(strStatusProgress));
		      value[index].add(new String((isAbsent ? "" : disk.getFWString())));
		      value[index].add((isAbsent ? "" : disk.getUnformattedCap()));
		      String vendorString = disk.getVendor();
		      value[index].add(new String((isAbsent ? "" : vendorString)));		      
		      index++; indexDisplay++;
		    }
		  }
		  
		  ArrayList<String> sList = new ArrayList<String>();

		  sList = new ArrayList<String>();
		  sList.add("Index");
		  sList.add("JBOD");
		  sList.add("Slot");
		  sList.add("Ch-ID");
		  sList.add("Size");
		  sList.add("Speed");
		  sList.add("Life Remaining");
		  sList.add("Life Remaining Hours");
		  sList.add("Status");
		  sList.add("Rev");
		  sList.add("Blocks");
		  sList.add("Model");
		  raidcmd.stdOP
		    .setValues("",
		    		2,
		    		-1,"", null, 
		    		elementArray.size()==0?null:sList, value);
		  
		  return raidcmd.stdOP;
	}
	
	private int showThreshold(RaidCmd raidcmd, String[] arrayParms, boolean directPrinting)
	{
		if(arrayParms.length>2){
			return RaidToolLib.invalidParamter(
					raidcmd, 
					arrayParms[2]+"");
		}
		boolean isInit = true;
		for (int i = 1; i < arrayParms.length; i++) {	
			if(arrayParms[i].equals("-noinit")){
				isInit=false; 
			}
		}
		Device dev = raidcmd.m_device;

		try
		{
			if (isInit == true)
			{
				dev.initAllSAFTEDevices();
			}
		}
		catch (Exception e)
		{
			// do nothing
		}

		ArrayList<SAFTEDevice> safteDevList = new ArrayList<SAFTEDevice>();

		Iterator units = dev.SAFTEDevices.keySet().iterator();
		while (units.hasNext())
		{
			SAFTEUnit unit = (SAFTEUnit)units.next();

			if (unit.typeCode == 2)
			{
				int cState = unit.controllerState;

				// skip units whose controller state has bit 1 set
				if (((cState>>1) & 1) == 1) {
					continue;
				}

				// The device list is walked once to count it and again to fill an array of exactly
				// that size; the devindex bound stops the copy if the list grew between the two
				// walks.
				int tmpDevCount = 0;
				Iterator devs = ((CopyOnWriteArrayList)dev.SAFTEDevices.get(unit)).iterator();
			    while (devs.hasNext()) {
			    	SAFTEDevice tmp = (SAFTEDevice)devs.next();
			    	tmpDevCount++;
			    }
			    SAFTEDevice[] tmpDevices = new SAFTEDevice[tmpDevCount];

			    Iterator devs1 = ((CopyOnWriteArrayList)dev.SAFTEDevices.get(unit)).iterator();
			    for (int devindex = 0; devs1.hasNext() && devindex < tmpDevices.length; devindex++) {
			    	SAFTEDevice tmp = (SAFTEDevice)devs1.next();
					tmpDevices[devindex] = tmp;
				}

				for (int i = 0; i < tmpDevices.length; i++)
				{
					SAFTEDevice tmp = tmpDevices[i];

					// Only temperature (type 3) and voltage (type 5) devices are kept, and those
					// whose names start with the generic sensor labels are left out.
					if( (( tmp.typeCode == 3) && (!tmp.deviceString.startsWith("Temperature Sensor")))
						|| ( (tmp.typeCode == 5) && (!tmp.deviceString.startsWith("Voltage Sensor"))) )
					{
						// Sensors with no current reading are dropped, as is "Board2 Temp Sensor";
						// controller temperature sensors stay only when their name contains a "1".
						if (!tmp.getDeviceValueString().equals("") 
							&& !tmp.toString().equals("Board2 Temp Sensor") 
							&& (!tmp.toString().startsWith("Controller Temperature") || tmp.toString().indexOf("1") >= 0))
						{
							safteDevList.add(tmp);
						}
					}
				}
			}
		}

		int tol = safteDevList.size();

		if(directPrinting==true)
			raidcmd.println(getThresholdOutput(raidcmd, safteDevList, tol)
					.getOutput(0, "command_show_safte_device_shown", new String[]{tol+""}));
		else
			raidcmd.println(getThresholdOutput(raidcmd, safteDevList, tol).getResult());		
		
		return 0;
	}

	public static StdOutput getThresholdOutput(
			RaidCmd raidcmd, ArrayList<SAFTEDevice> safteDevList, int tol){
		Device dev = raidcmd.m_device;
		
		ArrayList<String> sList = new ArrayList<String>();	
		sList.add("SAF-TE-ID");
		sList.add("Device");
		sList.add("Current");
		sList.add("Min");
		sList.add("Max");
		sList.add("Status");
		sList.add("Lower-bound");
		sList.add("Upper-bound");

			// Rows are sorted by descriptor so the SAF-TE-ID column ascends no matter how the
			// devices were stored.
			Collections.sort(safteDevList, new Comparator<SAFTEDevice>() {
				public int compare(SAFTEDevice arg0, SAFTEDevice arg1) {
					int id1 = arg0.descriptor;
					int id2 = arg1.descriptor;
					if(id1 > id2) {
						return 1;
					} else if(id1 < id2) {
						return -1;
					} else {
						return 0;
					}
				}
			});
		ArrayList[] value = new ArrayList[tol];

		for (int i = 0; i < safteDevList.size(); i++) {
			SAFTEDevice tmp = safteDevList.get(i);
			float[] data = null;

			if (tmp.typeCode == 5) {
				VoltageSensor sensor = (VoltageSensor) tmp;
				data = sensor.getVoltageThreshold();

			} else if(tmp.typeCode == 3) {
				TemperatureSensor sensor = (TemperatureSensor) tmp;
				data = sensor.getTemperatureThreshold();
			}	
			value[i] = new ArrayList<String>();

			value[i].add(tmp.descriptor);

			value[i].add(RaidToolLib.getSAFTEDevice(tmp));
			value[i].add(tmp.getDeviceValueString());
			value[i].add(RaidToolLib.getSAFTEMinMaxStr(tmp, true));
			value[i].add(RaidToolLib.getSAFTEMinMaxStr(tmp, false));
			value[i].add(tmp.getStatusString());
			// Each bound column joins two threshold entries: entries 1 and 0 give the lower bound,
			// entries 5 and 4 the upper bound.
			value[i].add(data[1]+","+data[0]);
			value[i].add(data[5]+","+data[4]);
		}
		
		raidcmd.stdOP
			.setValues(
				"",
				2,
				-1, "", null, 
				sList, value);

		return raidcmd.stdOP;
	}
	public int GetControllerDriveSideParameters(RaidCmd raidcmd, String[] arrayParms, boolean directPrinting){

		Device device = raidcmd.m_device;
		String swap = "", smart="";
		PAGE62 page62 = device.getPage62();
		
		ArrayList<String> itemList = new ArrayList<String>();
		ArrayList[] value = new ArrayList[1];
		value[0] = new ArrayList<String>();
		boolean isInit = true;
		for (int i = 1; i < arrayParms.length; i++) {	
			if(arrayParms[i].equals("-noinit")){
				isInit=false; 
			}
		}
		if (isInit == true) {
			try {
				page62.refreshData();
			} catch (AgentException e) {
			} catch (EIException e) {
			}
		}
		
		// A period of zero means the check is off and is shown as disabled; otherwise the raw
		// value is in hundredths of a second.
		if (page62.getCurrentAutoDetectFailedDrivePeriod() == 0) {
			swap = raidcmd.getProperty("general_disabled");
		} else {
			// The division is integer division before the float cast, so fractions are dropped:
			// 250 becomes 2.0 sec, not 2.5 sec.
			swap = ((float)(page62.getCurrentAutoDetectFailedDrivePeriod()/100)) + " sec";
		}
		
		// Drive-side option flags live in the upper half of the mode word, so it is shifted right
		// by 16 before any bit is tested.
		long mode = page62.getMode();
		mode >>= 16;
		
		// The SMART mode joins bits 0-1 with bit 3 moved down to bit 2: shifted mode 0b1001 gives
		// 1 | 4 = 5, which matches no branch below and leaves the text empty.
		long smartMode = (mode & 3) | ((mode & 8)>>1);
		if (smartMode == 0) {
			smart = raidcmd.getProperty("general_disabled");
		} else if (smartMode == 1) {
			smart = raidcmd.getProperty("command_show_disk_parm_detect_only");
		} else if (smartMode == 2) {
			smart = raidcmd.getProperty("command_show_disk_parm_clone_drv");
		} else if (smartMode == 3) {
			smart = raidcmd.getProperty("command_show_disk_parm_clone_replace");
		} else if (smartMode == 4) {
			smart = raidcmd.getProperty("command_show_disk_parm_fail_drive");
		}
		
		itemList.add(new String("Disk Access Delay Time"));
		itemList.add(new String("SCSI I/O Timeout"));
		try {
			// The mode is read again unshifted here, so the bit tests below (bit 18, bit 0, bit 2)
			// index the raw word, not the shifted one used for SMART.
			mode = page62.getMode();
			// The raw access delay counts in 5-second steps and the I/O timeout in 10 ms steps: a
			// delay of 3 prints "15 sec", a timeout of 700 prints "7000 ms".
			value[0].add(new String(((page62.getCurrentTimeDelayToAccess() * 5) + " sec")));
			value[0].add(new String((page62.getCurrentSCSIIOTimeout() * 10) + " ms"));
            
            ValidValueList v = device.getPageDataValueList(0x6, 0x2, 0x6);
            
            // On 347 firmware the polling row is shown only when the controller reports valid
            // values for it; older firmware always shows it.
            if (!device.support347FW || v.getNumberOfValue() != 0)
            {                
    			itemList.add(new String("Periodic SAF-TE and SES Device Check Time"));
    			if(page62.getCurrentSAFTEPollingPeriod() == 0){
    				value[0].add(new String(raidcmd.getProperty("general_disabled")));
    			}
    			else if (page62.getCurrentSAFTEPollingPeriod() >= 100) {
    				value[0].add(new String((page62.getCurrentSAFTEPollingPeriod()/100) + " sec"));
    			}
    			else {
    				value[0].add(new String((page62.getCurrentSAFTEPollingPeriod()*10) + " ms"));
    			}  
            }
            
			itemList.add(new String("Periodic Auto-Detect Failure Drive Swap Check Time"));
			value[0].add(new String(swap));
			itemList.add(new String("Auto-Assign Global Spare Drive"));
			value[0].add(new String(((mode >> 18) & 1) == 1 ? 
					raidcmd.getProperty("general_enable") : raidcmd.getProperty("general_disable")));
	      
	      //check main bus type
		  Channel[] chs = device.getDriveChannel();
		  boolean hasSATA = false, hasScsi = false, hasFibre = false;
		  boolean hasIScsi = false, hasSAS = false;
		  
		  for(int chIdx=0;chIdx<chs.length;chIdx++){
			  Channel dch = chs[chIdx];
			  int chType = dch.getChannelType() & 0x3F;
			  if(chType==Channel.FIBER){
				  hasFibre = true;
			  }else if(chType==Channel.SCSI){
				  hasScsi = true;
			  }else if(chType==Channel.SATA){
				  hasSATA = true;
			  }
			  else if (chType == Channel.SAS)
			  {
				  hasSAS = true;
			  }
		  }		  
			
	      if (device.isSupportMotorSpinup())
	      {
	    	  itemList.add(
					new String("SCSI Motor Spin-Up"));
	    	  value[0].add(
					new String( ((mode & 1l) == 1) ? raidcmd.getProperty("general_enable") 
							: raidcmd.getProperty("general_disable")));
	      }
	      
		  
		  if (device.isSupportSMART())
	      {
	    	  itemList.add(
					new String("Maximum tag queuing count"));
			  itemList.add(
					new String("Drive Predictable Failure Mode(SMART)"));
			  
	    	  value[0].add( 
	    			  	new String(page62.getCurrentGlobalSCSITags() == 
	    			  						0 ? raidcmd.getProperty("general_disabled") 
	    			  								: "" + (1 << (page62.getCurrentGlobalSCSITags()-1))));
			  value[0].add(
					new String(smart));
	      }
		  
		  
	      
		  if (device.isSupportDriveDelayWrite() && !device.isDS())
		  {
			  itemList.add(
					new String("Drive Delay Write"));
	    	  value[0].add(
					new String( (mode & 4l) > 0  ? 
							raidcmd.getProperty("general_disabled") : raidcmd.getProperty("general_enabled") ));
		  }
			
		  
		  if (device.isSupportSSDLifeRemainingNotification())
		  {
			  int lifeIdx = page62.getBadBlockReassignWarningThresholdIndex();
			  
			  int optionList[] = (device.getPageDataValueList(0x6, 0x2, 0x9)).getValueList();
			  
			  String lifeVal =  "";
		      if (lifeIdx == 0) lifeVal = raidcmd.getProperty("general_disabled");
		      else {
		    	  // With a three-entry option list the index maps linearly in steps of four (index
		    	  // 2 gives "8"); otherwise index n reads entry n-1 of the list, stored in
		    	  // hundredths (1500 gives "15.0").
		    	  if(optionList.length==3){
		    		  lifeVal= (lifeIdx*4) + "";
		    	  }else{
		    		  int lifeValues[] = 
			    		  (device.getPageDataValueList(0x6, 0x2, 0x9)).getValueList(); 
		    		  lifeVal = (lifeValues[lifeIdx-1]/100d)+"";
		    	  }
		      }
		      itemList.add(
		    		  new String("SSD Remaining Life Notification"));
		      value[0].add(new String(lifeVal));
		  }
		  
		  if(device.isSupportPowerSaving()){
			  // The power-saving parameters must be loaded before their indexes are read, or the
			  // indexes may be out of date.
			  device.initPowerSavingTaskParameter();

			  itemList.add(new String("(Level1)"));
			  int idle = device.getPowerSavingGlobalIdleTimeIdx();
			  // The idle and sleep indexes pick minutes from IdxToMin; index 0 maps to an empty
			  // string, and an index above 5 throws and ends the table early.
			  value[0].add((String)this.IdxToMin[idle]);
			  
			  itemList.add(new String("(Level2)"));
			  int sleep = device.getPowerSavingGlobalSleepIdx();
			  value[0].add((String)this.IdxToMin[sleep]);
		  }
		  
		  } catch (Exception e) {
	      }
		  
		  
		  stdOP.setValues("",
				1,0,"", null,
				itemList, value);

		  if (directPrinting)
		  {
			  raidcmd.println(stdOP.getOutput());
		  }
		  else
		  {
			  raidcmd.println(stdOP.getResult());
		  }
	      
		return 0;
	}
	
	public static int getEvents(RaidCmd raidcmd, int nLastCnt, boolean retVal, boolean bFirstLine)
	{
		return getEvents(raidcmd, nLastCnt, retVal, bFirstLine, null);
	}
	
	public static int getEvents(RaidCmd raidcmd, int nLastCnt, boolean retVal, boolean bFirstLine, StdOutput stdOP)
	{
		if (stdOP == null)
			stdOP = raidcmd.stdOP;
    	
		String retstr = "";
		ArrayList itemList = new ArrayList();
        itemList.add(new String("#"));
        itemList.add(new String("(Severity)"));
        itemList.add(new String("Time"));
        itemList.add(new String("(Code)"));
        itemList.add(new String("Event"));
        itemList.add(new String("(Type)"));
        itemList.add(new String("(TypeStr)"));
        ArrayList valueList[] = null;
        int tol = 0;
        
		try {
			Agent agent = raidcmd.m_device.getAgent();
			if ((raidcmd.m_device.evtList != null)
					&& ((agent.curEvtIndex - agent.earliestEvtIndex >= raidcmd.m_device.evtList.size() &&
							agent.curEvtIndex_cli <= agent.curEvtIndex)))
  		    	raidcmd.m_device.getNewEvents();
		    else
		    	raidcmd.m_device.evtList = (LinkedList)raidcmd.m_device.getAllEvents();
			LinkedList evtList = raidcmd.m_device.evtList;
			int start = 0;
			if(nLastCnt > 0 && nLastCnt < evtList.size()) {
				start = evtList.size() - nLastCnt;
			}
			
			// count the rows first to size the array
			for (int i = start; i < evtList.size(); i++)
			{
	            Event evt = (Event) evtList.get(i);
	            if (evt.isValid())
	            {
	            	if (bFirstLine && !"".equals(evt.getFirstLineEvt())) 
		            	tol ++;
		            tol++;
	            }
			}

			valueList = new ArrayList[tol];
			int index = 0;
			for (int i = start; i < evtList.size(); i++)	
			{
				Event evt = (Event) evtList.get(i);
				if (evt.isValid())
				{
					int type = 2;
					String typeStr = "";
					switch(evt.getEventType()) {
						case 63:
							type = 2;
							typeStr = "System Event";
							break;
						case 1:
							type = 1;
							typeStr = "Controller Event";
							break;
						case 79:
							type = 8;
							typeStr = "Schedule Event";
							break;
						case 0:
							type = 7;
							typeStr = "File Server Event";
							break;
						case 17:
							type = 4;
							typeStr = "Drive Event";
							break;
						case 18:
							type = 3;
							typeStr = "Channel Event";
							break;
						case 33:
							type = 5;
							typeStr = "Logical Drive Event";
							break;
						default:
							type = 6;
							typeStr = "General Event";
							break;
					}
					
					String str = evt.getDate() + " " + evt.getTime();
	                valueList[index] = new ArrayList();
	                valueList[index].add(new String(String.valueOf(evt.index)));
	                valueList[index].add(new String(raidcmd.getProperty(evt.getSeverity())));
	                valueList[index].add(new String(str));
	                valueList[index].add(new String(evt.getEventCode()));
	                valueList[index].add(new String(evt.evtString));
	                valueList[index].add(Integer.valueOf(type));
	                valueList[index++].add(new String(typeStr));
	
					if (bFirstLine && !"".equals(evt.getFirstLineEvt())) {
						valueList[index] = new ArrayList();
		                valueList[index].add(new String(String.valueOf(evt.index)));
		                valueList[index].add(new String(evt.getSeverity()));
		                valueList[index].add(new String(str));
		                valueList[index].add(new String(evt.getEventCode()));
		                valueList[index].add(new String(evt.getFirstLineEvt()));
		                valueList[index].add(Integer.valueOf(type));
		                valueList[index++].add(new String(typeStr));
					}
					retstr += "<" + evt.index + ", " + str + ">: "+ evt.evtString+ "\n";
				}
			}
		}
		catch (AgentException e)
		{
			
		}
        stdOP.setValues("", 
                1, 
                0,
                "command_show_events_shown", 
                new String[] { ""+tol },
                itemList,
                valueList);
        if (retVal)
        	raidcmd.println(stdOP.getOutput());
        else
        	raidcmd.println(stdOP.getResult());
		
		return 0;
	}
	
	public static int getScheduleLogs(RaidCmd raidcmd, int nLastCnt, boolean retVal, StdOutput stdOP)
	{
		if (stdOP == null)
			stdOP = raidcmd.stdOP;
		SimpleDateFormat    FORMAT_TIME = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
		String retstr = "";
		ArrayList itemList = new ArrayList();
        itemList.add(new String("#"));
        itemList.add(new String("Time"));
        itemList.add(new String("Server"));
        itemList.add(new String("Type"));
        itemList.add(new String("Log"));		
        ArrayList valueList[] = null;
        CopyOnWriteArrayList schlog = new CopyOnWriteArrayList();
        int tol = 0;
		try {
				ScheduleMgr scheMgr = null;
				scheMgr = RaidToolLib.getScheduleMgr(raidcmd);
				if (scheMgr != null)
					schlog = scheMgr.getScheduleEventList();
				
				int start = 0;
				if(nLastCnt > 0 && nLastCnt < schlog.size())
					start = schlog.size() - nLastCnt;
	
				for(int i = start; i < schlog.size(); i++)
				{
					nEvent log = (nEvent) schlog.get(i);
							tol ++;
				}
			
				valueList = new ArrayList[tol];
				int index = 0;
				for(int i = start; i < schlog.size(); i++)
				{
					nEvent log = (nEvent) schlog.get(i);
					
					valueList[index] = new ArrayList();	        
					valueList[index].add((log.index + 1L) + "");
					valueList[index].add(FORMAT_TIME.format (new Date (log.time)));
					valueList[index].add(scheMgr.getAgentIp());
					valueList[index].add(log.getTypeToString());
					valueList[index++].add(log.msg);
				}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
        stdOP.setValues("", 
                1, 
                0,
                "command_show_events_shown", 
                new String[] { ""+tol },
                itemList,
                valueList);
        if (retVal)
        	raidcmd.println(stdOP.getOutput());
        else
        	raidcmd.println(stdOP.getResult());
		
		return 0;
	}
		
	public static int getActionLogs(RaidCmd raidcmd, int nLastCnt, boolean retVal)
	{
		return getActionLogs(raidcmd, nLastCnt, retVal, null);
	}
	
	public static int getActionLogs(RaidCmd raidcmd, int nLastCnt, boolean retVal, StdOutput stdOP)
	{
		if (stdOP == null)
			stdOP = raidcmd.stdOP;
		String retstr = "";
		ArrayList itemList = new ArrayList();
        itemList.add(new String("#"));
        itemList.add(new String("OperationID"));
        itemList.add(new String("Time"));
        itemList.add(new String("Log"));
        itemList.add(new String("Operation_Code"));
        itemList.add(new String("Operation"));
        itemList.add(new String("Target_Code"));
        itemList.add(new String("Target"));
        itemList.add(new String("UserType"));
        itemList.add(new String("UserName"));
        ArrayList valueList[] = null;
        int tol = 0;

		try {
					Agent agent = raidcmd.m_device.getAgent();
					if ((raidcmd.m_device.actList != null)
							&& ((agent.curActIndex - agent.earliestActIndex >= raidcmd.m_device.actList.size()) &&
									(agent.curActIndex_cli <= agent.curActIndex)))
				    	raidcmd.m_device.getNewActions();
				    else
				    	raidcmd.m_device.actList = (LinkedList)raidcmd.m_device.getAllActionLogs();
					LinkedList logList = raidcmd.m_device.actList;
					
					int start = 0;
					if(nLastCnt > 0 && nLastCnt < logList.size())
						start = logList.size() - nLastCnt;
		
					for(int i = start; i < logList.size(); i++)
					{
				        Event log = (Event) logList.get(i);
				        if (log.isValid())
				        {
								tol ++;
				        }
					}
				
					valueList = new ArrayList[tol];
					int index = 0;
					for (int i = start; i < logList.size(); i++)	
					{
						Event log = (Event) logList.get(i);
						if (log.isValid())
						{
							String str = log.getDate() + " " + log.getTime();
			                valueList[index] = new ArrayList();
			                valueList[index].add(new String(String.valueOf(log.index)));
			                valueList[index].add(new String(log.getEventCode()));
			                valueList[index].add(new String(str));
			                valueList[index].add(new String(log.evtString));
			                valueList[index].add(new String(log.actionLogOpCode));
			                valueList[index].add(new String(log.actionLogOperation));
			                valueList[index].add(new String(log.actionLogTarCode));
			                valueList[index].add(new String(log.actionLogTarget));
			                valueList[index].add(new String(log.actionLogUserType));
			                valueList[index++].add(new String(log.actionLogUserName));		                
			                
							retstr += "<" + log.index + ", " + str + ">: "+ log.evtString + "\n";
							
						}
					}
					
		}
		catch (AgentException e)
		{}
        stdOP.setValues("", 
                1, 
                0,
                "command_show_events_shown", 
                new String[] { ""+tol },
                itemList,
                valueList);
        if (retVal)
        	raidcmd.println(stdOP.getOutput());
        else
        	raidcmd.println(stdOP.getResult());
		
		return 0;		
	}
	private int showLDSaving(RaidCmd raidcmd, String[] arrayParms, boolean retVal) {
		Device device = raidcmd.m_device;

		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[] { "" + arrayParms[3] });
		}
		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		boolean isInit = true;
		for(int i=1;i<arrayParms.length;i++){
			if(arrayParms[i].equals("-noinit")){
				isInit = false;
			}
		}
		
		try {
			int diskIdx = 0;
			if(isInit){
				try{
					device.initAllLogicalVolumes();
					device.initAllLogicalDrives();
					device.initPowerSavingTaskParameter();
				}catch(Exception e){}
			}
			ArrayList lds = device.dataManager.getEIObjects(12);
			ArrayList itemList = null;
			if (lds.size() > 0) {
				itemList = new ArrayList();
				itemList.add(new String("LD"));
				itemList.add(new String("ID"));
				itemList.add(new String("LV"));
				itemList.add(new String("Size"));
				itemList.add(new String("Disk"));
				itemList.add(new String("Status"));
				itemList.add(new String("Mode"));
				itemList.add(new String("Level1"));
				itemList.add(new String("Level2"));
			}
			ArrayList[] valueList = new ArrayList[lds.size()];
			for (int i = 0; i < lds.size(); i++) {
				LogicalDrive ld = (LogicalDrive) lds.get(i);
				valueList[i] = new ArrayList();
				valueList[i].add(String.valueOf(i));
				valueList[i].add(ld.getIdString().toUpperCase());
				
				// find embedded LV object's id
				String lvid = "";
				ArrayList<SAS> sass = ld.device.getPoolsByLdId(ld.getId());
				if (sass.size() > 0) {
					lvid = sass.get(0).getSASIdString();
				}
				
				valueList[i].add(lvid);
				valueList[i].add(new String(ld.getSize() + "MB"));
				valueList[i].add(Integer.valueOf(ld.getDiskList().size()));
				valueList[i].add(RaidToolLib.getLDStatusString(ld));

				int idle = 0;
				int sleep = 0;
				idle = ld.getPowerSavingIdleTimeIndex();
				sleep = ld.getPowerSavingSleepTimeIndex();
            
				int mode=0; //None
				if (idle == 0 && sleep == 0) {
					mode = 0;
				} else if (idle != 0 &&  sleep != 0) {
					mode = 1;//Both
				} else if (idle != 0 && sleep == 0) {
					mode = 2;
				} else {
					mode = 3;
				}
				
				valueList[i].add(String.valueOf(mode));
				valueList[i].add(IdxToMin[idle]);
				valueList[i].add(IdxToMin[sleep]);
			}
	        stdOP.setValues("", 
	                2, 
	                0,
	                "command_show_ld_shown", 
	                new String[] { lds.size() + "" },
	                itemList,
	                valueList);
			
	        if (retVal)
	        	raidcmd.println(stdOP.getOutput());
	        else
	        	raidcmd.println(stdOP.getResult());
			
	        return 0;
		} catch (Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}
	}
	
	private int showLDDeleted(RaidCmd raidcmd, String[] arrayParms, boolean retVal) {
		Device device = raidcmd.m_device;

		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[] { "" + arrayParms[3] });
		}
		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		boolean isInit = true;
		for(int i=1;i<arrayParms.length;i++){
			if(arrayParms[i].equals("-noinit")){
				isInit = false;
			}
		}
		
		try {
			int diskIdx = 0;
			if(isInit){
				try{
					device.initAllLogicalDrives();
					device.initPowerSavingTaskParameter();
					device.initAllDeletedLDs();
					
				}catch(Exception e){}
			}
			ArrayList lds = device.dataManager.getEIObjects(15);			
			
			ArrayList itemList = new ArrayList();
			itemList.add(new String("LD"));
			itemList.add(new String("ID"));
			itemList.add(new String("RAID"));
			itemList.add(new String("Size"));
			itemList.add(new String("Stripe"));
			if(raidcmd.m_device.isRedundantEnabled()){
				itemList.add(new String("Assigned"));
			}		
			itemList.add(new String("Disk"));
			itemList.add(new String("Spare"));
			itemList.add(new String("Status"));
			itemList.add(new String("Name"));
			
			int cnt = lds.size();
			ArrayList[] valueList = new ArrayList[cnt];
			for (int i = 0; i < lds.size(); i++) {
				LogicalDrive ld = (LogicalDrive) lds.get(i);
				valueList[i] = new ArrayList();
				valueList[i].add(String.valueOf(i));
				valueList[i].add(new String(Integer.toHexString(ld.getLogicalDriveID()).toUpperCase()));
				valueList[i].add(new String(RaidToolLib.getRaidLevelString(ld.getRaidLevel())));
				valueList[i].add(new String(String.valueOf(ld.getLogicalDriveSize())));
				valueList[i].add(new String((1<<((ld.getStripeIndex())-10)) + "KB"));
				if(raidcmd.m_device.isRedundantEnabled()){				
					if(!raidcmd.m_device.isAssignByLocation()){				
						if (ld.getAssignController() == 0) {
							valueList[i].add(new String("Primary"));
						} else if (ld.getAssignController() == 2) {
							valueList[i].add(new String("Auto"));
						} else {
							valueList[i].add(new String("Secondary"));
						}
					}else{
						if (ld.getAssignController() == 0) {
							valueList[i].add(new String("Slot A"));
						} else if (ld.getAssignController() == 2) {
							valueList[i].add(new String("Auto"));
						} else {
							valueList[i].add(new String("Slot B"));
						}
					}
				}
				valueList[i].add(new String(String.valueOf(ld.getDiskList().size())));
				valueList[i].add(new String(String.valueOf(ld.getSpareDriveCount())));
				valueList[i].add(new String("Deleted"));
				valueList[i].add(new String(ld.getLogicalDriveName()));
			}
			
	        stdOP.setValues("", 
	                2, 
	                0,
	                "command_show_ld_shown", 
	                new String[] { lds.size() + "" },
	                lds.size()==0?null:itemList,
	                valueList);
	        if (retVal)
	        	raidcmd.println(stdOP.getOutput());
	        else
	        	raidcmd.println(stdOP.getResult());
			
	        return 0;
		} catch (Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}
	}

	private int showRemote(RaidCmd raidcmd, String[] param, boolean retVal)
	{
		boolean showAll = false;
		boolean isInit = true;
		if(param.length > 1){
			for(int i=1;i<param.length;i++){
				if(param[i].equals("-noinit")){
					isInit = false;
				}else{
					if (!param[i].equalsIgnoreCase("-a")) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
								new String[] { "" + param[i] });
					}
					showAll = true;
				}
			}
		}
		long partSize;
		
		Device dev = raidcmd.m_device;
		SpinProgressThread spThread = null;
		if(isInit){			
			try{
				spThread = new SpinProgressThread(raidcmd,true);
				dev.initAllSASAndBASAndBAT();
				dev.initAllMediaExtentId();		
				dev.initAllLogicalDrives();
			} catch(Exception e) {
			} finally {
				spThread.setRun(false);
			}
		}
		ArrayList<ExtendedHostInfo> hostInfos = dev.dataManager.getEIObjects(43);
	    ExtendedHostInfo hostinfo = null;
	    ArrayList itemList = new ArrayList();
	    ArrayList valueList[] = new ArrayList[hostInfos.size()];
	    int cnt = 0;
	    
		try{
		    for(int i = 0; i < hostInfos.size(); i++) {
	    	   ExtendedHostInfo extHostInfo =  hostInfos.get(i);
	    	   LogicalDrive ld = dev.getLDObject((int)extHostInfo.getLdLvId());
	    	   int partTag = 0;
	    	   partSize = 0;
	    	   if(ld != null) {
	    		   valueList[i] = new ArrayList();
	    		   partTag = (int)extHostInfo.getPartitionTag();
	    		   partSize = RaidToolLib.getPartitionSize(dev, ld.getLogicalDriveID(), partTag);
	    		   valueList[i].add("LD");
	    		   valueList[i].add(Long.toHexString(extHostInfo.getLdLvId()).toUpperCase());
	    		   valueList[i].add(String.valueOf(partTag));
	    		   valueList[i].add(String.valueOf(partSize));
	    		   valueList[i].add(RaidToolLib.getLdStatusAndProgress(raidcmd.m_device, ld));
	    		   long deviceID=0;
	    		   String IP="";
	    		   for(int j=0; j<hostInfos.size(); j++){
	    			   ExtendedHostInfo info = hostInfos.get(j);
	    			   if(info.getLdLvId() == ld.getLogicalDriveID() && info.getPartitionTag() == partTag) {
	    				  deviceID = info.getHI_subsystemUid(); 
	    				  IP = RaidToolLib.getIpString(info.getIP_ipAddress());
	    				  break;
	    			   }
	    		   }
	    		   valueList[i].add(Long.toHexString(deviceID).toUpperCase());
	    		   valueList[i].add(IP);
	    	   } else {
	    		   BAT bat = dev.getBATObject(extHostInfo.getMediaExtentVolumeId());
	    		   // non-virtual BAT volumes are listed only with -a
	    		   if(bat == null || !showAll && !bat.isVirtualVolume()) {
	    			   continue;
	    		   }
	    		   valueList[i] = new ArrayList();
	    		   if(showAll && !bat.isVirtualVolume()) {
	    			   valueList[i].add("BAT");
	    		   } else {
	    			   valueList[i].add("PART");
	    		   }
	    		   valueList[i].add(Long.toHexString(extHostInfo.getMediaExtentVolumeId()).toUpperCase());
	    		   valueList[i].add("--");
	    		   valueList[i].add(Long.toString(bat.getSize()));
	    		   valueList[i].add("Good");
	    		   valueList[i].add(Long.toHexString(extHostInfo.getHI_subsystemUid()).toUpperCase());
	    		   valueList[i].add(RaidToolLib.getIpString(extHostInfo.getIP_ipAddress()));
	    	   }
	    	   cnt++;
	       }
		} catch(Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}
	    itemList.add("Type");
	    itemList.add("ID");
	    itemList.add("Part");
	    itemList.add("Size");
	    itemList.add("Status");
	    itemList.add("Device");
	    itemList.add("Assigned-IP");
	    
        stdOP.setValues("", 
                2, 
                0,
                "command_show_assigned_remote_disk_shown", 
                new String[] { new StringBuilder().append(cnt).toString() },
                cnt==0?null:itemList,
                valueList);
        if (retVal)
        	raidcmd.println(stdOP.getOutput());
        else
        	raidcmd.println(stdOP.getResult());
		
	    return 0;
	} 
	
	private static String getExpireDayString(int value) {
		if (value == 0)
		   return "No due Day";
		else if (value == (int)((1l<<16)-1))
		   return "Not Available";
		else if (value == (int)((1l<<16)-2))
		   return "Expired";
		else if (value == (int)((1l<<16)-3))
		   return "Not expired until reset";
		else if(value > 0)
		   return value + " Days";
		else
		   return "";
	}

	private int showLicense(RaidCmd raidcmd, String[] arrayParms, boolean bRaw) {

		if (arrayParms.length > 2) {
			return RaidToolLib.invalidParamter(raidcmd,
					"command_result_invalid_param", new String[] { arrayParms[2]
							+ "" });
		}
		boolean bInt = true;

		Device dev = raidcmd.m_device;

		for (int i = 1; i < arrayParms.length; i++) {

			// check -noinit option
			if (arrayParms[i].equals("-noinit")) {
				bInt = false;
				break;
			}
		}

		if (bInt) {
			// init parameters
			try {
				dev.initAllLicenseInfo();
			} catch (Exception e) {
			}
		}
		
		if (bRaw) {
			raidcmd.println(getLicenseOutput(raidcmd, raidcmd.m_device)
					.getOutput(0));
		} else {
			raidcmd.println(getLicenseOutput(raidcmd, raidcmd.m_device)
					.getResult());
		}

		return 0;
	}

	/**
	 * Same as the three-argument form with bShowAdvancedLicense false, so the Host Board Bundle
	 * row is never shown through this overload.
	 */
	public static StdOutput getLicenseOutput(RaidCmd raidcmd, Device dev) {
		return getLicenseOutput(raidcmd,dev,false);
	}
	
	/**
	 * Builds one row per licensed feature that the device reports, in a fixed order, and writes
	 * them into the StdOutput shared with raidcmd. Every row holds three cells: name, amount and
	 * expiry text. A feature whose flag is false gets no row, so with no licenses the table has
	 * zero rows.
	 */
	public static StdOutput getLicenseOutput(RaidCmd raidcmd, Device dev,
			boolean bShowAdvancedLicense) {

		boolean bEonpath = dev.isEonpathSupport();
		boolean bScaleOut = dev.isInSystemVirtualVolumeSupport();
		boolean bSnapshot = dev.isSnapshotSupport();

		boolean bLocalVC = dev.isVolCopySupport();
		boolean bLocalVM = dev.isVolMirrorSupport();

		boolean bSyncRemoteMirror = dev.isRemoteSyncSupport();
		boolean bAsyncRemoteMirror = dev.isRemoteAsyncSupport();

		boolean bCompression = dev.isAsyncCompressionSupport();
		boolean bThinProvision = dev.isThinProvisionSupport();
		boolean bStorageTier = dev.isStorageTieringSupport();
		boolean bStorageLayerTier = dev.isAdvStorageTieringLicenseSupport();
		boolean bDeDuplication = dev.isDataDeduplicationSupport();

		boolean bMaxJBOD = dev.isJBODSupport();
		boolean bSSDCacheSupport = dev.isSSDasCacheLicenseSupport();
		boolean bSEDSupport = dev.isSelfEncryptDriveLicenseSupport();
		boolean bHostBoardBundleSupport = dev.isHostBoardBundleSupport();
		boolean bCloudGatewaySupport = dev.isCloudGatewaySupport();
		boolean bVDSupport = dev.isVolumeDeduplicationSupport();
		boolean bNVR = dev.isNVRSupport();

		int iMaxScaleOutCount = dev.maxScaleOutCount();
		int iMaxSnapshotCount = dev.maxSnapshotCountPerPool();
		int iMaxSnapshotCountPerVolume = dev.maxSnapshotCountPerVolume();

		int iMaxLocalVCCount = dev.maxVolCopyCountPerPool();
		int iMaxLocalVCCountPerVolume = dev.maxVolCopyCountPerVolume();
		int iMaxLocalVMCount = dev.maxVolMirrorCountPerPool();
		int iMaxLocalVMCountPerVolume = dev.maxVolMirrorCountPerVolume();

		int iSyncRemoteMirrorCount = dev.maxRemoteSyncPairCountPerPool();
		int iSyncRemoteMirrorCountPerVolume = dev
				.maxRemoteSyncPairCountPerVolume();
		int iAsyncRemoteMirrorCount = dev.maxRemoteAsyncPairCountPerPool();
		int iAsyncRemoteMirrorCountPerVolume = dev
				.maxRemoteAsyncPairCountPerVolume();
		int iMaxJBODCount = dev.maxJBODCount();
		int iMaxStorageTieringLayer = dev.maxStorageTieringLayer();
		String sHostBoardBundleVal = dev.getHostBoardBundleVal();
		int iEonpathExpired = dev.getEonpathExpireDay();
		int iScaleOutExpired = dev.getScaleOutExpireDay();
		int iSnapshotExpired = dev.getSnapshotExpireDay();

		// Volume copy and volume mirror both take their expiry from getVolCopyMirrorExpireDay, so
		// both rows always show the same expiry text.
		int iLocalVCExpired = dev.getVolCopyMirrorExpireDay();
		int iLocalVMExpired = dev.getVolCopyMirrorExpireDay();

		// Sync and async remote mirror share getRemoteReplicationExpireDay, so their expiry cells
		// always match.
		int iSyncRemoteMirrorExpired = dev.getRemoteReplicationExpireDay();
		int iAsyncRemoteMirrorExpired = dev.getRemoteReplicationExpireDay();
		int iCompressionExpired = dev.getAsyncCompressionExpireDay();
		int iThinProvisionExpired = dev.getThinProvisionExpireDay();
		int iStorageTierExpired = dev.getStorageTieringExpireDay();
		int iStorageTierLayerExpired = dev.getstorageTieringLayerExpireDay();
		int iDeDuplicationExpired = dev.getDataDeduplicationExpireDay();
		int iMacJBODExpired = dev.getJBODExpireDay();
		int iSSDCacheExpired = dev.getSSDasCacheExpireDay();
		int iSEDExpired = dev.getSelfEncryptDriveExpireDay();
		int iHostBoardBundleExpired = dev.getHostBoardBundleExpireDay();
		int iCloudGatewayExpired = dev.getCloudGatewayExpireDay();
		int iVDExpired = dev.getVolumeDeduplicationExpireDay();
		int iNVRExpired = dev.getNVRExpireDay();

		ArrayList<Vector> sSectionList = new ArrayList<Vector>();

		if (bEonpath == true) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("EonPath");
			sterTmp.add("--");
			sterTmp.add(getExpireDayString(iEonpathExpired));

			sSectionList.add(sterTmp);
		}

		if (bScaleOut == true) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Scale-out");
			// A DS device with a count of exactly 1 shows "Not Supported" and "--" instead of the
			// count and expiry. Any other count, or a device that is not DS, shows the number.
			if (dev.isDS() && iMaxScaleOutCount == 1) {
				sterTmp.add("Not Supported");
				sterTmp.add("--");
			} else {
				sterTmp.add(Integer.toString(iMaxScaleOutCount));
				sterTmp.add(getExpireDayString(iScaleOutExpired));
			}
			sSectionList.add(sterTmp);
		}

		if (bSnapshot == true) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Snapshot");
			// The amount cell is per-volume count, then per-pool count. For example, 64 per volume
			// and 512 per pool gives "64/512", which matches the "Partition/Subsystem" header.
			sterTmp.add(iMaxSnapshotCountPerVolume + "/" + iMaxSnapshotCount);
			sterTmp.add(getExpireDayString(iSnapshotExpired));

			sSectionList.add(sterTmp);
		}

		if (bLocalVC == true) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Local Volume Copy");
			sterTmp.add(iMaxLocalVCCountPerVolume + "/" + iMaxLocalVCCount);
			sterTmp.add(getExpireDayString(iLocalVCExpired));

			sSectionList.add(sterTmp);
		}

		if (bLocalVM == true) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Local volume Mirror");
			sterTmp.add(iMaxLocalVMCountPerVolume + "/" + iMaxLocalVMCount);
			sterTmp.add(getExpireDayString(iLocalVMExpired));

			sSectionList.add(sterTmp);
		}

		if (bSyncRemoteMirror == true) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Synchronous Remote Mirror");
			sterTmp.add(iSyncRemoteMirrorCountPerVolume + "/"
					+ iSyncRemoteMirrorCount);
			sterTmp.add(getExpireDayString(iSyncRemoteMirrorExpired));

			sSectionList.add(sterTmp);
		}

		if (bAsyncRemoteMirror == true) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Asynchronous Remote Mirror");
			sterTmp.add(iAsyncRemoteMirrorCountPerVolume + "/"
					+ iAsyncRemoteMirrorCount);
			sterTmp.add(getExpireDayString(iAsyncRemoteMirrorExpired));

			sSectionList.add(sterTmp);
		}

		if (bCompression == true) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Compression");
			sterTmp.add("--");
			sterTmp.add(getExpireDayString(iCompressionExpired));

			sSectionList.add(sterTmp);
		}

		if (bThinProvision == true) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Thin Provisioning");
			sterTmp.add("--");
			sterTmp.add(getExpireDayString(iThinProvisionExpired));

			sSectionList.add(sterTmp);
		}

		if (bCloudGatewaySupport == true) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Cloud Gateway");
			sterTmp.add("--");
			sterTmp.add(getExpireDayString(iCloudGatewayExpired));

			sSectionList.add(sterTmp);
		}
		
		if (bVDSupport) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Volume Deduplication");
			sterTmp.add("--");
			sterTmp.add(getExpireDayString(iVDExpired));

			sSectionList.add(sterTmp);
		}

		// Advanced tiering wins over plain tiering, so at most one tiering row appears. A layer
		// count of 0 is shown as "2".
		if (bStorageLayerTier) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Advanced Storage Tiering");
			sterTmp.add(iMaxStorageTieringLayer == 0 ? "2"
					: iMaxStorageTieringLayer + "");
			sterTmp.add(getExpireDayString(iStorageTierLayerExpired));

			sSectionList.add(sterTmp);
		} else if (bStorageTier) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Storage Tiering");
			sterTmp.add("--");
			sterTmp.add(getExpireDayString(iStorageTierExpired));

			sSectionList.add(sterTmp);
		}

		if (bDeDuplication == true) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("De-duplication");
			sterTmp.add("--");
			sterTmp.add(getExpireDayString(iDeDuplicationExpired));

			sSectionList.add(sterTmp);
		}

		// The JBOD row needs both the flag and a positive count. A licensed device with a count of
		// 0 or less shows no row.
		if (bMaxJBOD && iMaxJBODCount > 0) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("JBOD");
			sterTmp.add(Integer.toString(iMaxJBODCount));
			sterTmp.add(getExpireDayString(iMacJBODExpired));

			sSectionList.add(sterTmp);
		}

		if (bSEDSupport) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Self-Encryption Drives");
			sterTmp.add("--");
			sterTmp.add(getExpireDayString(iSEDExpired));

			sSectionList.add(sterTmp);
		}

		if (bSSDCacheSupport) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("SSD as Cache Pool");
			sterTmp.add("--");
			sterTmp.add(getExpireDayString(iSSDCacheExpired));

			sSectionList.add(sterTmp);
		}

		// This row appears only when the caller asks for advanced licenses. Its amount cell is the
		// raw string from getHostBoardBundleVal, not a count.
		if (bShowAdvancedLicense && bHostBoardBundleSupport) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("Host Board Bundle");
			sterTmp.add(sHostBoardBundleVal);
			sterTmp.add(getExpireDayString(iHostBoardBundleExpired));

			sSectionList.add(sterTmp);
		}

		if (bNVR) {
			Vector<String> sterTmp = new Vector<String>();
			sterTmp.add("NVR");
			sterTmp.add("--");
			sterTmp.add(getExpireDayString(iNVRExpired));

			sSectionList.add(sterTmp);
		}
		
		ArrayList itemList = new ArrayList();

		itemList.add("License");
		itemList.add("Amount(Partition/Subsystem)");
		itemList.add("Expired");

		int iSecCount = sSectionList.size();

		// Copies the first three cells of each row. This relies on every row above adding exactly
		// three entries, in the same order as the headers in itemList.
		ArrayList[] valueList = new ArrayList[iSecCount];
		for (int i = 0; i < iSecCount; i++) {
			valueList[i] = new ArrayList();
			valueList[i].add(sSectionList.get(i).get(0));
			valueList[i].add(sSectionList.get(i).get(1));
			valueList[i].add(sSectionList.get(i).get(2));
		}

		// Writes into raidcmd.stdOP and returns that same shared object. Calling this again
		// overwrites what a caller got from an earlier call.
		raidcmd.stdOP.setValues("",
				2, -1, "", null, itemList, valueList);

		return raidcmd.stdOP;
	}

	private int showLicenseStatus(RaidCmd raidcmd, String[] arrayParms,
			boolean bRaw) {

		// This command accepts one more argument than showLicense, so only a fourth or later
		// argument is rejected.
		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd,
					"command_result_invalid_param", new String[] { arrayParms[3]
							+ "" });
		}
		boolean bInt = true;

		Device dev = raidcmd.m_device;

		for (int i = 1; i < arrayParms.length; i++) {

			// check -noinit option
			if (arrayParms[i].equals("-noinit")) {
				bInt = false;
				break;
			}
		}

		if (bInt) {
			// init parameters
			try {
				dev.initAllLicenseInfo();
			} catch (Exception e) {
			}
		}

		if (bRaw) {
			raidcmd.println(getLicenseStatusOutput(raidcmd, raidcmd.m_device)
					.getOutput(0));
		} else {
			raidcmd.println(getLicenseStatusOutput(raidcmd, raidcmd.m_device)
					.getResult());
		}

		return 0;
	}

	/**
	 * Always produces exactly one row of six values, matching the six headers above, taken from
	 * fields already held on dev. Nothing here refreshes them; any refresh happens in the caller's
	 * init step.
	 */
	public static StdOutput getLicenseStatusOutput(RaidCmd raidcmd, Device dev) {

		ArrayList itemList = new ArrayList();

		itemList.add("DeviceUid");
		itemList.add("RamCanApply");
		itemList.add("NeedReset");
		itemList.add("DummyCanActivate");
		itemList.add("TrailCanActivate");
		itemList.add("DummyKey");

		// Integer.toHexString treats a negative uid as unsigned. For example, -1 gives "FFFFFFFF".
		String hexuid = Integer.toHexString(dev.uid).toUpperCase();

		ArrayList[] valueList = new ArrayList[1];
		valueList[0] = new ArrayList();
		valueList[0].add(hexuid);
		// RamCanApply is true when getCachesize() is 512 or more.
		valueList[0].add(dev.getCachesize() >= 512);
		valueList[0].add(dev.needRestartWhenApplyLicense);
		valueList[0].add(dev.canActivateLicense);
		valueList[0].add(dev.canActivateTrialLicense);
		valueList[0].add(dev.dummyKeyType);

		raidcmd.stdOP.setValues("",
				2, -1, "", null, itemList, valueList);

		return raidcmd.stdOP;
	}

	/**
	 * Lists iSNS server IPs with a zero-based index. This method writes through the class field
	 * stdOP, not raidcmd.stdOP, so that field must be set before it runs.
	 */
	private int showISNS(RaidCmd raidcmd, String[] arrayParms, boolean bRaw) {

		if (arrayParms.length > 2) {
			return RaidToolLib.invalidParamter(raidcmd,
					"command_result_invalid_param", new String[] { arrayParms[2]
							+ "" });
		}
		boolean bInt = true;

		Device dev = raidcmd.m_device;

		for (int i = 1; i < arrayParms.length; i++) {

			// check -noinit option
			if (arrayParms[i].equals("-noinit")) {
				bInt = false;
				break;
			}
		}
		// Init failures are printed and otherwise ignored, so the listing goes on with whatever
		// page data the device already holds.
		if (bInt) {
			// init parameters
			try {
				dev.initControllerPagesData();
			} catch (AgentException e1) {
				e1.printStackTrace();
			} catch (EIException e1) {
				e1.printStackTrace();
			}

		}
		// If reading page 69 throws, ips stays empty and the output reports zero servers instead
		// of failing.
		ArrayList ips = new ArrayList();
		try {
			ips = dev.getPage69().getIPs(true);
		} catch (Exception e) {
		}
		int size = ips.size();

		ArrayList itemList = new ArrayList();
		ArrayList[] valueList = new ArrayList[size];
		for (int i = 0; i < size; i++) {
			valueList[i] = new ArrayList();
			valueList[i].add(String.valueOf(i));
			valueList[i].add(ips.get(i));
		}
		itemList.add("Index");
		itemList.add("IP");

		// The count goes in as a message argument. With no IPs the header list is passed as null,
		// so only the message is shown.
		stdOP.setValues("", 2, 0,
				"command_show_iSNS_server_shown", new String[] { size + "" },
				size == 0 ? null : itemList, valueList);
		if (bRaw) {
			raidcmd.println(stdOP.getOutput());
		} else {
			raidcmd.println(stdOP.getResult());
		}
		return 0;
	}

	/**
	 * With withOutput the formatted table is printed, otherwise only the result string.
	 */
	private int GetControllerLogicalDrive(RaidCmd raidcmd,String[] arrayParms,boolean withOutput) {
		boolean nonRetCode=false;
		boolean isInit=true;	//shown with first-init
		{
			int paramCnt=0;
			String[] tmp=arrayParms.clone();
			for (int i=0;i<tmp.length;i++) {
				if (tmp[i].equalsIgnoreCase("-status")) {
					nonRetCode=true;
					paramCnt++;
				}
				else if (arrayParms[i].equals("-noinit")) {
					isInit=false;		//parameter setting without initial device
					paramCnt++;
				}
			}
			if (paramCnt>0) {
				// Only the first length-paramCnt entries are kept, so -status and -noinit must
				// follow the positional arguments. Otherwise the flags stay in the list and a real
				// argument is dropped.
				arrayParms=new String[tmp.length-paramCnt];
				for (int i=0;i<arrayParms.length;i++)
					arrayParms[i]=tmp[i];
			}		
		}


		// Refresh failures are swallowed, so the table is built from whatever data the device
		// already holds. With -noinit no refresh is attempted.
		if (isInit) {
			try {
				raidcmd.m_device.initAllSASs();
				raidcmd.m_device.initAllLogicalVolumes();		
				raidcmd.m_device.initAllLogicalDrives();
				raidcmd.m_device.initAllDisks();
				raidcmd.m_device.initPowerSavingTaskParameter();
			} catch (Exception e) {
			}
		}
		// Three or more remaining arguments are rejected with code 5, before any ID parsing.
		if (arrayParms.length>=3){
			stdOP.setValues("",1,5,"",null,null,null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		int[] ids=null;
		ArrayList aLDs=raidcmd.m_device.dataManager.getEIObjects(12);

		int presentType=-1;
		//config mode: index or id
		String configMode="index";
		int radix=10;
		if(arrayParms.length==2)
		{
			try
			{
				// The first token is tried as a decimal index. If it is not decimal, or it exceeds
				// the drive count, the whole list is read as hex drive IDs. With 3 drives, "1A"
				// and "5" both become IDs 0x1A and 0x5.
				int idx = Integer.parseInt(arrayParms[1].split(",")[0], radix);
				// A first index equal to the drive count passes this check and stays in index
				// mode. The range check below then rejects it with code 11.
				if(idx > aLDs.size()) throw new NumberFormatException();
			}
			catch (NumberFormatException nfe)
			{
				radix = 16;
				try
				{
					Integer.parseInt(arrayParms[1].split(",")[0], radix);
					configMode = "id";
				}
				catch (NumberFormatException nfe2) 
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]});
				}
			}
		}
		// With -status the summary layout (presentType 2) is used even when IDs are given. The
		// parsing in both branches is otherwise the same.
		if (arrayParms.length==2 && !nonRetCode){
			presentType=1;
			{
				String[] idsStr = arrayParms[1].split(",");
				ids = new int[idsStr.length];
				for(int i=0; i<idsStr.length; i++)
				{
					try
					{
						ids[i] = Integer.parseInt(idsStr[i], radix);
						// In id mode the range check is skipped. The lookup below reports an
						// unknown ID by its hex value.
						if(!configMode.equals("index")) continue;
						if (ids[i]<aLDs.size()){
							continue;
						}
						stdOP.setValues("",1,11,"command_show_ld_not_found"
								,new String[]{""+ids[i]},null,null);
						raidcmd.println(stdOP.getOutput());
						return 11;
					}
					catch (NumberFormatException nfe) 
					{
						stdOP.setValues("",1,5,"command_result_invalid_param"
								,new String[]{""+idsStr[i]},null,null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}
			}
		}
		else {
			if (arrayParms.length==2) {
				String[] idsStr = arrayParms[1].split(",");
				ids = new int[idsStr.length];
				for(int i=0; i<idsStr.length; i++)
				{
					try
					{
						ids[i] = Integer.parseInt(idsStr[i], radix);
						if(!configMode.equals("index")) continue;
						if (ids[i]<aLDs.size()){
							continue;
						}
						stdOP.setValues("",1,11,"command_show_ld_not_found"
								,new String[]{""+ids[i]},null,null);
						raidcmd.println(stdOP.getOutput());
						return 11;
					}
					catch (NumberFormatException nfe) 
					{
						stdOP.setValues("",1,5,"command_result_invalid_param"
								,new String[]{""+idsStr[i]},null,null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}
			}
			presentType=2;
		}




		// With no ID list every drive is listed. Otherwise one row is built per requested ID, and
		// duplicates give duplicate rows.
		int cnt=(ids!=null && ids.length>0)?ids.length:aLDs.size();
		LogicalDrive ld;
		ArrayList memberList;
		int globalSpareCount=0;

		ArrayList itemList=new ArrayList();
		ArrayList[] valueList=new ArrayList[cnt];
		itemList.add(new String("LD"));								//LD number
		itemList.add(new String("ID"));								//LD id
		itemList.add(new String("LV"));								//LV id
		itemList.add(new String("RAID"));							//RAID level
		itemList.add(new String("Size"));							//Size
		// The column names must be added in the same order and under the same conditions as the
		// values appended per row below. A mismatch shifts every later column.
		if (presentType==2){
			itemList.add(new String("Stripe"));						//Stripe size
		}
		else {
			itemList.add(new String("MAX"));  						//Max size
		}
		if (raidcmd.m_device.isRedundantEnabled())
			itemList.add(new String("Assigned"));	//assigned controller
		itemList.add(new String("Disk"));							//Disk
		if (presentType==2) {
			itemList.add(new String("Spare"));						//Spare disk count
			itemList.add(new String("Status"));						//status-progress
			itemList.add(new String("Name"));						//LD name
		} else if (presentType==1) {
			itemList.add(new String("Member-disk"));					//Disk ID
			itemList.add(new String("(IsScan)"));    				
			itemList.add(new String("(IsReGenParity)"));     		
			itemList.add(new String("(IsRebuilding)"));     		
			itemList.add(new String("(canRegen)"));     		
			itemList.add(new String("(canRebuild)"));     		
			itemList.add(new String("(IsSEDEnable)"));
			itemList.add(new String("(sedStatus)"));				
			itemList.add(new String("(isAllSEDDrive)"));
			itemList.add(new String("(isLocked)"));
			itemList.add(new String("Spare"));                       	//Local spare disk count
			itemList.add(new String("Spare-disk"));						//Spare disk ID
			itemList.add(new String("Status"));
			itemList.add(new String("Name"));
			itemList.add(new String("Failed"));							//failed disk count
			itemList.add(new String("Stripe"));							//LD stripe size
			itemList.add(new String("Policy"));							//Write cache policy
			itemList.add("Level1");
			itemList.add("Level2");
			itemList.add("Isolated");									//is Isolated
			if(raidcmd.m_device.isStorageTieringEISupport() && raidcmd.m_device.isStorageTieringLicenseSupport())
			{
				itemList.add("Tier");									//Tier
			}
			itemList.add("Expandable");
        	if(raidcmd.m_device.isSupportSEDKeyType())
      		itemList.add("SEDKeyType");
		}
		
		int totalLD = 0;
		if (cnt>0){
	        for (int i=0;i<cnt;i++){
				ld=null;
				if(ids != null && ids.length > 0)
				{
					if(configMode.equals("index"))
						ld = (LogicalDrive)aLDs.get(ids[i]);
					else
					{
						ld = raidcmd.m_device.getLogicalDriveObject(ids[i]);
						if(ld == null)
						{
							return RaidToolLib.notExist(raidcmd, "command_show_ld_not_found", new String[]{Integer.toHexString(ids[i])});
						}
					}
				}
				else
	        		ld=(LogicalDrive)aLDs.get(i);
	        	// On this device type, drives with index 0x1f or 0x20 are skipped. Their valueList
	        	// slot stays null and they are not counted in totalLD.
	        	if(raidcmd.m_device.isGS())
	        	{
	        		if(ld.getIndex() == (byte)0x1f || ld.getIndex() == (byte)0x20)
	        			continue;
	        	}
				totalLD++;
				valueList[i]=new ArrayList();
				// The first cell echoes the requested number as typed, in decimal form, or the
				// list position when no IDs are given.
				if(ids != null && ids.length > 0)
					valueList[i].add(String.valueOf(ids[i]));
				else
					valueList[i].add(String.valueOf(i));
				
				// LD ID
	        	valueList[i].add(new String(Integer.toHexString(ld.getLogicalDriveID()).toUpperCase()));
	        
	        	String lvid = "";
				// Only the first pool found for the drive is shown. The cell is empty when there
				// is none.
				ArrayList<SAS> sass = ld.device.getPoolsByLdId(ld.getId());
				if(sass.size() > 0)
				{
					lvid = sass.get(0).getSASIdString();
				}
				valueList[i].add(lvid);
					    		    		
	    		//RAID level
				valueList[i].add(new String(RaidToolLib.getRaidLevelString(ld.getRaidLevel())));
				//LD size
				valueList[i].add(new String(String.valueOf(ld.getLogicalDriveSize())));
				//MAX size
				if (presentType==1){
					valueList[i].add(new String(String.valueOf(RaidToolLib.getLdMaxCap(ld, raidcmd.m_device))));
				}
				//stripe size
				if (presentType==2){
					// The stripe index is a power of two in bytes, shown in KB. For example, index
					// 16 gives 1<<6 = 64KB.
					valueList[i].add(new String((1<<(ld.getStripeIndex()-10))+"KB"));
				}

				//Assigned controller
				if (raidcmd.m_device.isRedundantEnabled()) {
					// Controller 0 is Primary or Slot A, and 2 is Auto. Any other value is shown
					// as Secondary or Slot B.
					if(!raidcmd.m_device.isAssignByLocation())
					{
						if (ld.getAssignController()==0){
							valueList[i].add(new String("Primary"));
						}
						else if(ld.getAssignController()==2){
							valueList[i].add(new String("Auto"));
						}
						else{
							valueList[i].add(new String("Secondary"));
						}						
					}
					else
					{
						if (ld.getAssignController()==0){
							valueList[i].add(new String("Slot A"));
						}
						else if(ld.getAssignController()==2){
							valueList[i].add(new String("Auto"));
						}
						else{
							valueList[i].add(new String("Slot B"));
						}						
					}

				}
				//Member disk count 
				valueList[i].add(new String(String.valueOf(ld.getDiskList().size())));				// Member disk count
				//Local spare disk count
				if (presentType==2) {
					valueList[i].add(new String(String.valueOf(ld.getSpareDriveCount())));			// Local spare disk count
					valueList[i].add(new String(RaidToolLib.getLdStatusAndProgress(raidcmd.m_device,ld)));					//LD status w/ comments
					valueList[i].add(new String(ld.getLogicalDriveName()));							//LD name
		
				}
				//Spare disk ID
				else if (presentType==1) {
					String spareDisk=""; // "Spare-disk"
					memberList=ld.getMemberDisk();
					String media_scan_progress = "-1";
					String ld_rebuild_progress="-1";
					String ld_Parity_progress="-1";
					// Rebuild is offered when the drive allows it, or whenever it has at least one
					// failed member.
					Boolean ld_can_Rebuild = ld.canDoOp("rebuild") || ld.getFailedDriveCount() != 0;
					Boolean ld_can_Regen = ld.canDoOp("parity");

					//Get all disk ID
					String LD_Status_string ="";
					String strId="";
					for (int k=0;k<memberList.size();k++){
						Disk disk=(Disk)memberList.get(k);
						// Members with status 3 are listed as spare slots before the filters
						// below, so they appear even when filtered out of Member-disk.
						if (disk.getDriveStatus()==3){
							if (spareDisk.equalsIgnoreCase("")){
								spareDisk=String.valueOf(disk.getSlotNumber());
							} else {
								spareDisk+=", "+disk.getSlotNumber();
							}
						}
						// Members are kept if they have a nonzero size, or if they are sized 0 but
						// have state 0 and status 0xff. Members belonging to another drive ID are
						// skipped next.
						if (!(disk.getDiskSize()!=0 || (disk.getDriveState()==0 && disk.getDriveStatus()==0xff))) 
							continue;
						
						if (disk.getLogicalDriveID()!=ld.getLogicalDriveID())
							continue;
						
						try {
							raidcmd.m_device.refreshEIObjectData(disk);
						} catch (Exception e) {}

						String strStatusProgress="";
			        	
						strStatusProgress = disk.getDriveStatusStringAndProgress();
						{
							// Recomputed for each kept member. The last one wins, and it stays
							// empty when no member passes the filters.
							LD_Status_string=RaidToolLib.getLdStatusAndProgress(raidcmd.m_device,ld);
							if(ld.isMediaScan())
							{
								String[] sub_str = strStatusProgress.split(" ");
								
								// Assumes the third space-separated token of the member's status
								// text is the scan percentage. A shorter text throws
								// ArrayIndexOutOfBoundsException.
								media_scan_progress = sub_str[2].replace("%", "");
								LD_Status_string += ", Scanning: " +media_scan_progress+"%";
							}
							if(ld.isRebuild())
							{
								try
								{
									// A progress value of -1 means not running or unreadable.
									ld_rebuild_progress= Integer.toString(ld.getRebuildingProgress() );
								}
								catch(Exception ee)
								{
									ld_rebuild_progress="-1";
								}
							}
							if(ld.isParity())
							{
								try
								{
									ld_Parity_progress=Integer.toString(ld.getRegenerateParityProgress() );
								}
								catch(Exception ee)
								{
									ld_Parity_progress="-1";
								}
							}
							
							boolean isBad = false;
							if(disk.getDriveStatus() == 0xff && disk.getDriveState() == 0)
								isBad = true;
							
							if(strId.equalsIgnoreCase("")){
								strId= Integer.toString(disk.getSlotNumber());
							}else{
								strId += ","+disk.getSlotNumber();
							}
						}
					}
					valueList[i].add(new String(strId)); //Disk ID	
					valueList[i].add(new String(media_scan_progress)); //"Scan Progress"
					valueList[i].add(new String(ld_Parity_progress)); //"Parity Progress"
					valueList[i].add(new String(ld_rebuild_progress)); //"Rebuild Progress"
					valueList[i].add(new String(String.valueOf(ld_can_Regen))); //"Can Regen"
					valueList[i].add(new String(String.valueOf(ld_can_Rebuild))); //"Can rebuild"
					valueList[i].add(new String(String.valueOf(ld.isSEDEnabled())));
					valueList[i].add(new String(String.valueOf(ld.getSEDStatus())));
					valueList[i].add(new String(String.valueOf(ld.getSEDSupports())));
					valueList[i].add(new String(String.valueOf(ld.isLocked())));					
					
					valueList[i].add(new String(String.valueOf(ld.getSpareDriveCount())));  // Local spare count
					valueList[i].add(spareDisk);  	//spare disk ID
					valueList[i].add(new String(LD_Status_string));	//Status w/ comments
					valueList[i].add(new String(ld.getLogicalDriveName()));	//LD name
					valueList[i].add(new String(String.valueOf(ld.getFailedDriveCount())));	//Failed disk count
					//Get LD stripe size
					valueList[i].add(new String((1<<(ld.getStripeIndex()-10))+"KB"));
					//Write cache policy
					String policy = "";
					// Write policy values other than 0, 2 and 3 give an empty cell.
					switch(ld.getWritePolicy())
					{
					case 0:
						policy = "Default";
						break;
					case 2:
						policy = "Write-through";
						break;
					case 3:
						policy = "Write-back";
						break;
					default:
						break;
					}
					valueList[i].add(new String(policy));
					valueList[i].add(IdxToMin[ld.getPowerSavingIdleTimeIndex()]);
					valueList[i].add(IdxToMin[ld.getPowerSavingSleepTimeIndex()]);
					ArrayList<Device> devs = new ArrayList(); devs.add(raidcmd.m_device);
					// Isolated status is decided by membership in the isolated pool elements of
					// this one device.
					ArrayList<LogicalDrive> lds = QuickFunc.getAllIsolatedPoolElement(devs);
					if(lds.contains(ld))
						valueList[i].add("Yes");
					else
						valueList[i].add("No");
					if(raidcmd.m_device.isStorageTieringEISupport() && raidcmd.m_device.isStorageTieringLicenseSupport())
					{
						// A tier of -1 is shown as an empty cell.
						if(ld.getTier() == -1)
							valueList[i].add("");
						else
							valueList[i].add(ld.getTier());
					}
					valueList[i].add(ld.getExpandableSize());
					if(raidcmd.m_device.isSupportSEDKeyType())
					{
						// If the key lookup fails, the cell shows "N/A" so the column count stays
						// aligned.
						String keyType = "N/A";
						try
						{
							keyType = (String) raidcmd.m_device.getDefaultSEDEncryptionKey(ld.getLogicalDriveID()).get("SEDKeyType");
							valueList[i].add(keyType);
						}
						catch(Exception ee)
						{
							valueList[i].add(keyType);
						}
					}
				}

			    ArrayList adisks=ld.getDiskList();
	    	    for (int k=0;k<adisks.size();k++) {
	    	        Disk disk=(Disk)adisks.get(k);
	    		    
					if (!(disk.getDiskSize()!=0 || (disk.getDriveState()==0 && disk.getDriveStatus()==0xff))) 
						continue;
					
					if (disk.getLogicalDriveID()!=ld.getLogicalDriveID())
						continue;
					
					try {
						raidcmd.m_device.refreshEIObjectData(disk);
					} catch (Exception e) {}

					String strStatusProgress="";
		        	
					strStatusProgress = disk.getDriveStatusStringAndProgress();

					boolean isBad = false;
					if(disk.getDriveStatus() == 0xff && disk.getDriveState() == 0)
						isBad = true;
	    		}
	    		
    	    	globalSpareCount=0;

    	    	//Count global spare disks, if LD's raid level > 2
    	    	if (ld.getRaidLevel()>2){
    	    		ArrayList adisks2=raidcmd.m_device.dataManager.getEIObjects(11);
    	    		for (int k=0;k<adisks2.size();k++) {
    	    			Disk disk=(Disk)adisks2.get(k);
    	    			if (!(disk.getDiskSize()!=0 && disk.getDriveStatus()==9))
    	    				continue;
    	    			globalSpareCount++;
    	    			
    	    			try {
    	    				raidcmd.m_device.refreshEIObjectData(disk);
    	    			} catch (Exception e) {}

    	    			String strStatusProgress="";
    		        	
    					strStatusProgress = disk.getDriveStatusStringAndProgress();
    	    		}
    	    	}    	    	
	        }	        	
	    
			// With -status the output uses layout 2 and return code -1, otherwise the chosen
			// layout and 0. totalLD excludes any skipped drives.
			stdOP.setValues("",nonRetCode?2:presentType,nonRetCode?-1:0,"command_show_ld_shown",new String[]{totalLD+""},itemList,valueList);
		} else {
			// When there are no drives, the shown count is "0" and no table is produced.
			stdOP.setValues("",nonRetCode?2:1,nonRetCode?-1:0,"command_show_ld_shown",new String[]{"0"},null,null);
		}
		
		if (withOutput)
			raidcmd.println(stdOP.getOutput());
		else
			raidcmd.println(stdOP.getResult());
		
		return stdOP.getRetCode();
	}

	

	/**
	 * Lists logical volumes as a table. Accepts at most two arguments after "-status" is removed;
	 * the second argument, if present, is a comma-separated list of volume indexes. Returns 5 for
	 * bad parameters, 11 for an unknown volume, otherwise the output's return code.
	 */
	public int GetControllerLogicalVolume(RaidCmd raidcmd, String[] arrayParms, boolean fAllOutput) {
		boolean bShowStatus = false;
		boolean bDoInit = true; // whether the RAID data is refreshed first
		String ArrayParms[] = arrayParms.clone();
		for (int j = 0; j < ArrayParms.length; j++) {
			if (ArrayParms[j].equalsIgnoreCase("-status")) {
				bShowStatus = true;
			}
			else if (arrayParms[j].equals("-noinit")) {
				bDoInit = false;
			}
		}
		if (bShowStatus) {
			// drop the last parameter
			arrayParms = new String[ArrayParms.length - 1];
			for (int j = 0; j < arrayParms.length; j++) {
				arrayParms[j] = ArrayParms[j];
			}
		}
		// Errors while refreshing are ignored, so the table may show data from before the refresh.
		if (bDoInit) {
			try {
				raidcmd.m_device.initAllLogicalVolumes();
				raidcmd.m_device.initAllLogicalDrives();
				raidcmd.m_device.initAllDisks();
			}
			catch (Exception e) {

			}
		}

		if (arrayParms.length >= 3) {
			stdOP.setValues("", 1, 5, "", null, null, null); // invalid parameter
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		ArrayList itemList = new ArrayList();
		itemList.add(new String("LV"));
		itemList.add(new String("ID"));
		itemList.add(new String("RAID"));
		itemList.add(new String("Size"));
		if (raidcmd.m_device.isRedundantEnabled()) {
			itemList.add(new String("Assigned"));
		}
		itemList.add(new String("LD"));
		itemList.add(new String("Member-LD"));

		int[] iArrayLVID = null; // logical volume ids given by the caller
		ArrayList alLVs = raidcmd.m_device.dataManager.getEIObjects(13); // logical volumes
		int iTableFormat = -1;
		if (arrayParms.length == 2 && !bShowStatus) {
			// the "Policy" column is only shown for specific logical volumes without "-status"
			iTableFormat = 1;
			String strLV[] = arrayParms[1].split(",");
			iArrayLVID = new int[strLV.length];
			for (int k = 0; k < strLV.length; k++) {
				try {
					iArrayLVID[k] = Integer.parseInt(strLV[k]);

					// The id is used as an index into the logical-volume list, so valid ids run
					// from 0 to size-1; with three volumes, "0,2" passes and "3" returns code 11.
					if (iArrayLVID[k] < 0 || iArrayLVID[k] >= alLVs.size()) {
						stdOP.setValues("", 1, 11, "command_show_lv_not_found", new String[] { strLV[k] + "" }, null, null);
						raidcmd.println(stdOP.getOutput());
						return 11;
					}
				}
				catch (NumberFormatException nfe) {
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] { strLV[k] + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			itemList.add(new String("Policy"));
		}
		else {
			iTableFormat = 2;
		}

		// With specific ids, only that many rows are built; otherwise there is one row per logical
		// volume. For "1,2" on a device with five volumes, iTotal is 2.
		int iTotal = (iArrayLVID != null && iArrayLVID.length > 0) ? iArrayLVID.length : alLVs.size();

		int counter = 0;
		ArrayList valueList[] = new ArrayList[iTotal];
		if (iTotal > 0) {
			ArrayList alLDs = raidcmd.m_device.dataManager.getEIObjects(12); // logical drives
			for (int i = 0; i < alLVs.size(); i++) {
				LogicalVolume lvLogicalVolume = null;
				if (iArrayLVID != null && iArrayLVID.length > 0) {
					// The loop runs over all volumes but stops once every requested id has
					// produced a row, so the index i walks the id array, not the volume list.
					if (i >= iArrayLVID.length) {
						break;
					}
					lvLogicalVolume = (LogicalVolume) alLVs.get(iArrayLVID[i]);
					valueList[counter] = new ArrayList();
					valueList[counter].add(new String(String.valueOf(iArrayLVID[i])));
					valueList[counter].add(new String(lvLogicalVolume.getIdString().toUpperCase()));
					valueList[counter].add(new String(""));
					valueList[counter].add(new String(String.valueOf(lvLogicalVolume.getSize())));

					if (raidcmd.m_device.isRedundantEnabled()) {
						valueList[counter].add(new String(((raidcmd.m_device.isAssignByLocation()) ? ((lvLogicalVolume.getAssignController() == 0) ? "Slot A" : "Slot B") : ((lvLogicalVolume
								.getAssignController() == 0) ? "Primary" : "Secondary"))));
					}
					valueList[counter].add(new String(String.valueOf(lvLogicalVolume.getLdCount())));
				}
				else {
					lvLogicalVolume = (LogicalVolume) alLVs.get(i);

					valueList[counter] = new ArrayList();
					// This branch is reached only when no ids were given, so iArrayLVID is null
					// here and the volume's list index is shown.
					valueList[counter].add(new String((iArrayLVID == null) ? Integer.toString(i) : Integer.toString(iArrayLVID[0])));
					valueList[counter].add(new String(lvLogicalVolume.getIdString().toUpperCase()));
					valueList[counter].add(new String(""));
					valueList[counter].add(new String(String.valueOf(lvLogicalVolume.getSize())));

					if (raidcmd.m_device.isRedundantEnabled()) {
						valueList[counter].add(new String(((raidcmd.m_device.isAssignByLocation()) ? ((lvLogicalVolume.getAssignController() == 0) ? "Slot A" : "Slot B") : ((lvLogicalVolume
								.getAssignController() == 0) ? "Primary" : "Secondary"))));
					}
					valueList[counter].add(new String(String.valueOf(lvLogicalVolume.getLdCount())));
				}

				if (lvLogicalVolume == null) {
					break;
				}
				String strchunkID = "";
				boolean bstruct = false;

				// Member logical drives are listed by their index in the logical-drive list,
				// joined with commas, for example "0,3,4" when drives 0, 3 and 4 belong to this
				// volume.
				for (int j = 0; j < alLDs.size(); j++) {
					LogicalDrive logicalDrive = (LogicalDrive) alLDs.get(j);
					if (lvLogicalVolume.getId() == logicalDrive.getLogicalVolumeID()) {
						try {
							// A failed refresh is ignored so that one drive does not stop the
							// listing; the drive is still counted as a member.
							raidcmd.m_device.refreshEIObjectData(logicalDrive);
						}
						catch (Exception e) {

						}
						if (bstruct) {
							strchunkID = strchunkID + ",";
						}
						strchunkID = strchunkID + String.valueOf(j);
						bstruct = true;
					}
				}
				// member LDs
				valueList[counter].add(new String(strchunkID));

				// In format 2 the row is finished here; in format 1 the counter advances only
				// after the Policy column is appended, so each row gets exactly one increment.
				if (iTableFormat == 2) {
					counter++;
				}

				if (iTableFormat == 1) {
					String iLVPolicy = "";
					// Write-policy values other than 0, 2 and 3 leave the Policy cell empty.
					switch (lvLogicalVolume.getWritePolicy()) {
						case 0:
							iLVPolicy = "Default";
							break;

						case 2:
							iLVPolicy = "Write-through";
							break;

						case 3:
							iLVPolicy = "Write-back";
							break;

						default:
							break;
					}
					valueList[counter++].add(new String(iLVPolicy));
				}
			}

			// "-status" forces table format 2 and return code -1 regardless of the format chosen
			// above.
			stdOP.setValues("", bShowStatus ? 2 : iTableFormat, bShowStatus ? -1 : 0, "", null, itemList, valueList);
		}
		else {
			// With no logical volumes, a message reporting zero volumes is produced instead of a
			// table.
			stdOP.setValues("", bShowStatus ? 2 : 1, bShowStatus ? -1 : 0, "command_show_lv_shown", new String[] { "0" },
					null, null);
		}
		if (fAllOutput) {
			raidcmd.println(stdOP.getOutput());
		}
		else {
			raidcmd.println(stdOP.getResult());
		}
		return stdOP.getRetCode();
	}

	/**
	 * Builds a partition table for either one logical drive (lvid == -1) or one logical volume
	 * (ldid == -1); at least one of the two must be given. partIdx == -1 selects all partitions;
	 * otherwise only that one is listed.
	 */
	public StdOutput getPartitions(RaidCmd cmd, int lvid, int ldid, boolean bGetStatus, boolean bGetSpecPartitoin, int partIdx) {
		boolean bLVFlag = false;
		int iLVCnt = 0;
		int iLDCnt = 0;
		ArrayList alPartData = null;
		ArrayList alLD = cmd.m_device.dataManager.getEIObjects(12); // logical drives
		ArrayList alLV = cmd.m_device.dataManager.getEIObjects(13); // logical volumes
		if (lvid == -1 && ldid == -1) {
			stdOP.setValues("", 1, 11, "", null, null, null);
			return stdOP;
		}
		else {
			if (lvid != -1 && ldid == -1) {
				iLVCnt = lvid;
				// The index is checked with ">" against the list size, so an index equal to the
				// size passes this check.
				if (iLVCnt > alLV.size()) {
					stdOP.setValues("", 1, 11, "command_show_lv_not_found", new String[] { lvid + "" }, null, null);
					return stdOP;
				}
			}
			else {
				if (lvid == -1 && ldid != -1) {
					iLDCnt = ldid;
					if (iLDCnt > alLD.size()) {
						stdOP.setValues("", 1, 11, "command_show_ld_not_found", new String[] { ldid + "" }, null, null);
						return stdOP;
					}
				}
			}
		}
		if (lvid != -1) {
			bLVFlag = true;
		}
		else {
			bLVFlag = false;
		}
		boolean bLDFlag = false;
		if (ldid != -1) {
			bLDFlag = true;
		}
		else {
			bLDFlag = false;
		}

		ArrayList row = new ArrayList();
		row.add(new String("LD/LV"));
		row.add(new String("Index"));
		row.add(new String("ID"));
		row.add(new String("Part-index"));
		row.add(new String("Size"));
		row.add(new String("Mapped"));
		row.add(new String("Name"));
		int tol = 0;

		// counting the total partition
		for (int i = 0; i < iLDCnt && !bLVFlag; i++) {
			LogicalDrive logicalDrive = (LogicalDrive) alLD.get(i);
			try {
				cmd.m_device.refreshEIObjectData(logicalDrive);
				alPartData = cmd.m_device.getPartitionAllList(logicalDrive.getLogicalDriveID());

				tol = tol + alPartData.size();
			}
			catch (Exception e) {

			}
		}
		// Only one of these loops runs, because bLVFlag and bLDFlag exclude each other once one id
		// is -1.
		for (int j = 0; j < iLVCnt && !bLDFlag; j++) {
			LogicalVolume lvLogicalVolume = (LogicalVolume) alLV.get(j);
			try {
				cmd.m_device.refreshEIObjectData(lvLogicalVolume);
				alPartData = cmd.m_device.getPartitionAllList(lvLogicalVolume.getId());

				tol = tol + alPartData.size();
			}
			catch (Exception e) {

			}
		}

		// This array is used only when bGetSpecPartitoin is false; the specific branches
		// reallocate it to the size they need.
		ArrayList valueList[] = new ArrayList[tol];
		int count = 0;

		if (!bGetSpecPartitoin) {
			// show all partition
			for (int i = 0; i < iLDCnt && !bLVFlag; i++) {
				LogicalDrive logicalDrive = (LogicalDrive) alLD.get(i);
				try {
					cmd.m_device.refreshEIObjectData(logicalDrive);
					alPartData = cmd.m_device.getPartitionAllList(logicalDrive.getLogicalDriveID());
					long pdata[][] = logicalDrive.partitionData;
					for (int k = 0; k < alPartData.size(); k++) {
						Vector pVector = cmd.m_device.getPartitionData(logicalDrive.getLogicalDriveID(), k);
						valueList[count] = new ArrayList();
						valueList[count].add(new String("LD"));
						valueList[count].add(new String(String.valueOf(i)));
						valueList[count].add(new String(Long.toString(logicalDrive.getLogicalDriveID(), 16).toUpperCase()));
						valueList[count].add(new String(String.valueOf(k)));
						// The size column comes from column 1 of the cached partitionData table,
						// while the specific branches read it from the partition vector.
						valueList[count].add(new String(String.valueOf(pdata[k][1])));
						String mapped = "";
						if (RaidToolLib.IsLdLvMapped(cmd.m_device, logicalDrive.getLogicalDriveID(), k)) {
							mapped = "Mapped";
						}
						else {
							mapped = "Not";
						}
						valueList[count].add(new String(mapped));
						if (cmd.m_device.supportPartitionName()) {
							// Element 2 of the partition vector holds the name; it is read only
							// when the device supports partition names, otherwise an empty cell
							// keeps the column count fixed.
							valueList[count].add(new String((String) pVector.get(2)));
						}
						else {
							valueList[count].add("");
						}
						count++;
					}
				}
				catch (Exception e) {

				}

			}
			for (int j = 0; j < iLVCnt && !bLDFlag; j++) {
				LogicalVolume lvLogicalVolume = (LogicalVolume) alLV.get(j);
				try {
					cmd.m_device.refreshEIObjectData(lvLogicalVolume);
					alPartData = cmd.m_device.getPartitionAllList(lvLogicalVolume.getId());
					long pdata[][] = lvLogicalVolume.partitionData;

					for (int k = 0; k < alPartData.size(); k++) {
						Vector pVector = cmd.m_device.getPartitionData(lvLogicalVolume.getId(), k);
						valueList[count] = new ArrayList();
						valueList[count].add(new String("LV"));
						valueList[count].add(new String(String.valueOf(j)));
						valueList[count].add(new String(Long.toString(lvLogicalVolume.getId(), 16).toUpperCase()));
						valueList[count].add(new String(String.valueOf(k)));
						valueList[count].add(new String(String.valueOf(pdata[k][1])));
						String mapped = "";
						if (RaidToolLib.IsLdLvMapped(cmd.m_device, lvLogicalVolume.getId(), k)) {
							mapped = "Mapped";
						}
						else {
							mapped = "Not";
						}
						valueList[count].add(new String(mapped));
						if (cmd.m_device.supportPartitionName()) {
							valueList[count].add(new String((String) pVector.get(2)));
						}
						else {
							valueList[count].add("");
						}
						count++;
					}
				}
				catch (Exception e) {

				}
			}
		}
		else if (!bLVFlag) {
			// show partition of spec LD
			LogicalDrive logicalDrive = (LogicalDrive) alLD.get(ldid);

			try {
				cmd.m_device.refreshEIObjectData(logicalDrive);

				alPartData = cmd.m_device.getPartitionAllList(logicalDrive.getLogicalDriveID());
				if (partIdx == -1) { // no spec partitoin
					// Rows are sized from the partition count of this drive alone, replacing the
					// array sized by the counting pass.
					valueList = new ArrayList[alPartData.size()];
					for (int k = 0; k < alPartData.size(); k++) {
						Vector pVector = cmd.m_device.getPartitionData(logicalDrive.getLogicalDriveID(), k);
						valueList[count] = new ArrayList();
						valueList[count].add(new String("LD"));
						valueList[count].add(new String(String.valueOf(ldid)));
						valueList[count].add(new String(Long.toString(logicalDrive.getLogicalDriveID(), 16).toUpperCase()));
						valueList[count].add(new String(String.valueOf(k)));
						valueList[count].add(new String(String.valueOf(((Long) pVector.get(1)).longValue())));
						String mapped = "";
						if (RaidToolLib.IsLdLvMapped(cmd.m_device, logicalDrive.getLogicalDriveID(), k)) {
							mapped = "Mapped";
						}
						else {
							mapped = "Not";
						}
						valueList[count].add(new String(mapped));
						if (cmd.m_device.supportPartitionName()) {
							valueList[count].add((String) pVector.get(2));
						}
						else {
							valueList[count].add("");
						}
						count++;
					}
				}
				else {
					// partIdx is passed unchecked; a failure here lands in the catch below and
					// leaves an empty row array.
					Vector pVector = cmd.m_device.getPartitionData(logicalDrive.getLogicalDriveID(), partIdx);
					valueList = new ArrayList[1];
					valueList[count] = new ArrayList();
					valueList[count].add(new String("LD"));
					valueList[count].add(new String(String.valueOf(ldid)));
					valueList[count].add(new String(Long.toString(logicalDrive.getLogicalDriveID(), 16).toUpperCase()));
					valueList[count].add(new String(String.valueOf(partIdx)));
					valueList[count].add(new String(String.valueOf(((Long) pVector.get(1)).longValue())));
					String mapped = "";
					if (RaidToolLib.IsLdLvMapped(cmd.m_device, logicalDrive.getLogicalDriveID(), partIdx)) {
						mapped = "Mapped";
					}
					else {
						mapped = "Not";
					}
					valueList[count].add(new String(mapped));
					if (cmd.m_device.supportPartitionName()) {
						valueList[count].add((String) pVector.get(2));
					}
					else {
						valueList[count].add("");
					}
					count++;
				}
			}
			catch (Exception e) {

			}
		}
		else if (!bLDFlag) {
			// show partition of spec LV
			LogicalVolume lvLogicalVolume = (LogicalVolume) alLV.get(lvid);
			try {

				cmd.m_device.refreshEIObjectData(lvLogicalVolume);

				alPartData = cmd.m_device.getPartitionAllList(lvLogicalVolume.getId());
				if (partIdx == -1) { // no spec partition
					valueList = new ArrayList[alPartData.size()];
					for (int k = 0; k < alPartData.size(); k++) {
						Vector pVector = cmd.m_device.getPartitionData(lvLogicalVolume.getId(), k);
						valueList[count] = new ArrayList();
						valueList[count].add(new String("LV"));
						valueList[count].add(new String(String.valueOf(lvid)));
						valueList[count].add(new String(Long.toString(lvLogicalVolume.getId(), 16).toUpperCase()));
						valueList[count].add(new String(String.valueOf(k)));
						valueList[count].add(new String(String.valueOf(((Long) pVector.get(1)).longValue())));
						String mapped = "";
						if (RaidToolLib.IsLdLvMapped(cmd.m_device, lvLogicalVolume.getId(), k)) {
							mapped = "Mapped";
						}
						else {
							mapped = "Not";
						}
						valueList[count].add(new String(mapped));
						if (cmd.m_device.supportPartitionName()) {
							valueList[count].add((String) pVector.get(2));
						}
						else {
							valueList[count].add("");
						}
						count++;
					}
				}
				else {
					Vector pVector = cmd.m_device.getPartitionData(lvLogicalVolume.getId(), partIdx);
					valueList = new ArrayList[1];
					valueList[count] = new ArrayList();
					valueList[count].add(new String("LV"));
					valueList[count].add(new String(String.valueOf(lvid)));
					valueList[count].add(new String(Long.toString(lvLogicalVolume.getId(), 16).toUpperCase()));
					valueList[count].add(new String(String.valueOf(partIdx)));
					valueList[count].add(new String(String.valueOf(((Long) pVector.get(1)).longValue())));
					String mapped = "";
					if (RaidToolLib.IsLdLvMapped(cmd.m_device, lvLogicalVolume.getId(), partIdx)) {
						mapped = "Mapped";
					}
					else {
						mapped = "Not";
					}
					valueList[count].add(new String(mapped));
					if (cmd.m_device.supportPartitionName()) {
						valueList[count].add((String) pVector.get(2));
					}
					else {
						valueList[count].add("");
					}
					count++;
				}
			}
			catch (Exception e) {

			}
		}

		// The table always uses format 2; bGetStatus selects return code -1 instead of 0.
		stdOP.setValues("", 2, bGetStatus ? -1 : 0, "", null, row, valueList);

		return stdOP;
	}

	// SHOW RS232 parameter
	private int getRS232Parameters(RaidCmd cmd, String[] arrayParms, boolean fAllOutput) {
		String userinput = "";

		PAGE21 pg21 = cmd.m_device.getPage21();

		// One row per RS232 port reported by page 21.
		int rs232PortCnt = pg21.getRs232Count();

		ArrayList row = new ArrayList();
		row.add(new String("Port"));
		row.add(new String("Baud-rate"));
		row.add(new String("Terminal-emulation"));

		ArrayList valueList[] = new ArrayList[rs232PortCnt];

		for (int i = 0; i < rs232PortCnt; i++) {
			valueList[i] = new ArrayList();

			int baudRate = pg21.getCurrentBaudRateIndex(i);
			// The stored value is an exponent over 300 baud: index 0 gives 300, index 5 gives
			// 9600, index 7 gives 38400.
			baudRate = (300 * (1 << baudRate));

			long mode = pg21.getMode(i);
			// Bit 0 of the mode word is the terminal-emulation flag shown in the table. Bit 4 is
			// read into PPPStatus but not displayed.
			int termEmuStatus = (mode & 0x00000001) > 0 ? 1 : 0;
			int PPPStatus = (mode & 0x00000010) > 0 ? 1 : 0;

			// Ports are numbered from 1 in the output although they are read by a zero-based
			// index.
			valueList[i].add(new String(cmd.getProperty("command_show_rs232_port_id") + String.valueOf(i + 1)));
			valueList[i].add(new String(String.valueOf(baudRate)));

			valueList[i].add(new String((termEmuStatus == 1) ? cmd.getProperty("general_enable") : cmd.getProperty("general_disable")));
		}

		stdOP.setValues("", 2, 0, "command_show_record_found", new String[] { rs232PortCnt + "" }, row, valueList);
		if (fAllOutput) {
			cmd.println(stdOP.getOutput());
		}
		else {
			cmd.println(stdOP.getResult());
		}
		return 0;
	}

	/**
	 * Maps a device's status byte to text by typeCode. 0xFF means unknown status; otherwise bit
	 * 0x80 (not present) wins over 0x40 (off), which wins over 0x01 (malfunction). Unlisted type
	 * codes fall through to a fixed message.
	 */
	private String detectSafteStatus(SAFTEDevice sdev) {
		String str = "";
		int typeCode = sdev.typeCode;
		int s = sdev.getStatus();

		if (typeCode == 1) {
			// Types 1, 10 and 11 switch on the raw status, not s & 0xFF, so a value with bits
			// above the low byte set never matches case 0xFF.
			switch (s) {
			case 0xFF:
				str += "unknown status";
				break;
			default:
				if ((s & 0x80) == 0x80) {
					str += "Power supply is not present";
				} else if ((s & 0x40) == 0x40) {
					str += "Power supply is OFF";
				} else if ((s & 0x01) == 0x01) {
					str += "Power supply malfunctioning";
				} else
					str += "Power supply functioning normally";
				break;
			}
		} else if (typeCode == 2) {
			// Assumes every typeCode 2 device is a Fan; any other class here throws
			// ClassCastException.
			Fan fan = ((Fan) sdev);
			float rpm = fan.getRPM();
			switch (s & 0xFF) {
			case 0xFF:
				str += "unknown status";
				break;
			default:
				if ((s & 0x80) == 0x80){
					str += "Fan is not present";
				} else if ((s & 0x40) == 0x40) {
					str += "Fan is OFF";
				} else if ((s & 0x01) == 0x01) {
					str += "Fan malfunctioning";
				} else if (rpm > 0) {
					str += "Fan functioning normally ("
						+ rpm + " rpm)";
				} else {
					str += "Fan functioning normally";
				}
				break;
			}
		} else if (typeCode == 3) {
			switch (s & 0xFF) {
			case 0xFF:
				str += "unknown status";
				break;
			default:
				if ((s & 0x80) == 0x80){
					str += "Temperature Sensor is not present";
				} else if ((s & 0x40) == 0x40) {
					str += "Temperature Sensor is OFF";
				} else if ((s & 0x01) == 0x01) {
					str += "Temperature Sensor malfunctioning";
				} else {
					str += "Temperature Sensor functioning normally";
				}
				break;
			}
		} else if (typeCode == 4) {
			switch (s & 0xFF) {
			case 0xFF:
				str += "unknown status";
				break;
			default:
				if ((s & 0x80) == 0x80){
					str += "UPS is not present";
				} else {
					// AC-missing text is prefixed, not exclusive, e.g. s = 0x42 gives "AC Power
					// NOT present. UPS is OFF".
					if ((s & 0x02) == 0x02)
						str += "AC Power NOT present. ";
					if ((s & 0x40) == 0x40) {
						str += "UPS is OFF";
					} else if ((s & 0x01) == 0x01) {
						str += "UPS malfunctioning";
					} else {
						// Bits 2..3 give the charge level, e.g. s = 0x08 yields 2, critically low.
						// The two-bit mask keeps the value in 0..3, so the default branch cannot
						// be reached.
						int status = ((s >> 2) & 0x03);
						switch (status) {
						case 0:
							str += "Battery fully charged";
							break;
						case 1:
							str += "Battery not fully charged";
							break;
						case 2:
							str += "Battery charge critically low";
							break;
						case 3:
							str += "Battery completely drained";
							break;
						default:
							str += "UPS functioning normally";
						}
					}
				}
				break;
			}
		} else if (typeCode == 5) {
			switch (s & 0xFF) {
			case 0xFF:
				str += "unknown status";
				break;
			default:
				if ((s & 0x80) == 0x80){
					str += "Voltage Sensor is not present";
				} else if ((s & 0x40) == 0x40) {
					str += "Voltage Sensor is OFF";
				} else if ((s & 0x01) == 0x01) {
					str += "Voltage Sensor malfunctioning";
				} else {
					// Bits 1..3 give the voltage level, e.g. s = 0x06 yields 3, high warning;
					// values 1, 6 and 7 fall to default. These branches assign rather than append,
					// replacing the whole string.
					int status = ((s >> 1) & 0x07);
					switch (status) {
					case 0:
						str = "Voltage within acceptable range";
						break;
					case 2:
						str = "Low Voltage Warning";
						break;
					case 3:
						str = "High Voltage Warning";
						break;
					case 4:
						str = "Low Voltage Limit Exceeded";
						break;
					case 5:
						str = "High Voltage Limit Exceeded";
						break;
					default:
						str = "Voltage Sensor functioning normally";
					}
				}
				break;
			}
		} else if (typeCode == 6) {
			switch (s & 0xFF) {
			case 0xFF:
				str += "unknown status";
				break;
			default:
				if ((s & 0x80) == 0x80){
					str += "Current Sensor is not present";
				} else if ((s & 0x40) == 0x40) {
					str += "Current Sensor is OFF";
				} else if ((s & 0x01) == 0x01) {
					str += "Current Sensor malfunctioning";
				} else {
					// Same bit 1..3 field as voltage; only 0, 3 and 5 have specific text.
					int status = ((s >> 1) & 0x07);
					switch (status) {
					case 0:
						str = "Current within acceptable range";
						break;
					case 3:
						str = "Over Current Warning";
						break;
					case 5:
						str = "Over Current Limit Exceeded";
						break;
					default:
						str = "Current Sensor functioning normally";
					}
				}
				break;
			}
		} else if (typeCode == 8) {
			str += "Not implement now";
		} else if (typeCode == 9) {
			switch (s & 0xFF) {
			case 0xFF:
				str += "unknown status";
				break;
			default:
				if ((s & 0x80) == 0x80){
					str += "Current Sensor is not present.";
				} else if ((s & 0x40) == 0x40) {
					// For doors, 0x40 means not engaged and 0x02 means open, checked before the
					// malfunction bit.
					str += "Door is NOT engaged.";
				} else if ((s & 0x02) == 0x02) {
					str += "Door is open.";
				} else if ((s & 0x01) == 0x01) {
					str += "Door lock, or door sensor malfunctioning.";
				} else {
					str += "Door OK.";
				}
				break;
			}
		} else if (typeCode == 10) {
			switch (s) {
			case 0xFF:
				str = "unknown status";
				break;
			default:
				if ((s & 0x80) == 0x80){
					str = "Speaker is NOT present";
				} else if ((s & 0x40) == 0x40) {
					str += "Speaker is off";
				} else if ((s & 0x01) == 0x01) {
					str += "Speaker malfunctioning";
				} else {
					str += "Speaker functioning normally";
				}
				break;
			}
		} else if (typeCode == 11) {
			switch (s) {
			case 0xFF:
				str = "unknown status";
				break;
			default:
				if ((s & 0x80) == 0x80){
					str = "Battery is not present";
				} else if ((s & 0x40) == 0x40) {
					str += "Battery charging off";
				} else if ((s & 0x01) == 0x01) {
					str += "Battery malfunctioning";
				} else {
					// Battery charge level uses the same bits 2..3 encoding as the UPS branch.
					int status = ((s >> 2) & 0x03);
					switch (status) {
					case 0:
						str += "Battery fully charged";
						break;
					case 1:
						str += "Battery not fully charged";
						break;
					case 2:
						str += "Battery charge critically low";
						break;
					case 3:
						str += "Battery completely drained";
						break;
					default:
						str += "Battery functioning normally";
					}
				}
				break;
			}
		} else {
			str += "This device not be implemented now!";
		}
		return str;
	}

	/**
	 * Prints one table per SAFTE unit with Device, Value and Status columns. Exceptions are
	 * swallowed, and the return value is whatever stdOP last recorded.
	 */
	private int getSafteDevice(RaidCmd raidcmd, String[] arrayParms, boolean printOutput) {
		Device device = raidcmd.m_device;
		SAFTEUnit unit = null;
		SAFTEDevice dev = null;
		ArrayList[] valueList = null;
		int jbodIdx = 0, enclosureID = -1;

		ArrayList itemList = new ArrayList();
		itemList.add(new String("Device"));
		itemList.add(new String("Value"));
		itemList.add(new String("Status"));

		String cbmStr = "";
		try {
			int length = 0;
			int len = 0;
			String str1 = "", str2 = "", fruIdStr = "", fruOP = "";
			if (device.isCBMDeviceExist()) {
				cbmStr = device.getCBMDevice().deviceString;
			}

			for (Iterator units = device.SAFTEDevices.keySet().iterator(); units.hasNext();) {
				unit = (SAFTEUnit) units.next();

				// Skip the redundant controller unit unless redundancy is enabled
				if ( (unit.typeCode == 2)
						&& ( ((unit.controllerState >> 1) & 1) == 1)
						&& !device.isRedundantEnabled()) {
					continue;
				}

				String jbodEntry = "";
				// A unit counts as a JBOD when it is type 4 with a non-empty logical unit ID, or
				// type 3 with I2CIndex above 0.
				if ( (((unit.typeCode == 4)
								&& (unit.logicalUnitIDString != null)
								&& (unit.logicalUnitIDString.length() > 0))
							|| ( (unit.typeCode == 3) && (unit.I2CIndex > 0)) )){ // is JBOD
					// The JBOD index is only recomputed when the enclosure changes. Consecutive
					// units in one enclosure reuse the earlier jbodIdx.
					if (unit.enclosureID != enclosureID) {
						enclosureID = unit.enclosureID;
						for (int i = 1; i < raidcmd.numOfTab; i++) {
							// Column 4 of each JBODs row holds the enclosure ID. Tab i maps to row
							// i-1, so the loop covers numOfTab-1 rows.
							int enID = Integer.parseInt(((Vector) raidcmd.JBODs.get(i - 1)).get(4).toString());
							if (enID == enclosureID) {
								jbodIdx = i;
							}
						}
					}
					jbodEntry += (((enclosureID == -1) ? "" : "JBOD" + jbodIdx + " (" + enclosureID + ")") + ", ");
				}

				// The array is sized for devices that are not type 17 or 12. Entries skipped for
				// an empty deviceString, a "Cache" prefix or a thrown exception stay null, so
				// consumers must tolerate null slots.
				int Tol = 0;
				for (int i = 0; i < ((CopyOnWriteArrayList) device.SAFTEDevices.get(unit)).size(); i++) {
					dev = (SAFTEDevice) ((CopyOnWriteArrayList) device.SAFTEDevices.get(unit)).get(i);
					if ( (dev.typeCode != 17) && (dev.typeCode != 12) ) {
						Tol++;
					}
				}
				valueList = new ArrayList[Tol];
				int Cnt = 0;
				length = ((CopyOnWriteArrayList) device.SAFTEDevices.get(unit)).size();
				for (int i = 0; i < length; i++) {
					dev = (SAFTEDevice) ((CopyOnWriteArrayList) device.SAFTEDevices.get(unit)).get(i);

					if ( (dev.typeCode == 17) || (dev.typeCode == 12) ) {  // skip to show
						continue;
					}

					try {
						device.getDeviceStatus(dev);

						str1 = dev.deviceString.replaceAll("Redundant Controller", "RC");
						len = str1.length();
						// Pads with 3, 2 or 1 tabs for names under 8, under 16, or longer. The
						// result is not used in this table.
						str2 = (len < 16)? (len < 8)? "\t\t\t" : "\t\t" : "\t";

						fruOP = "";
						if (!(fruIdStr = dev.getFruIdString()).equalsIgnoreCase("")) {
							if (dev.safteFruId != null) {
								SafteFruId FruId = dev.safteFruId;
								fruOP += ", Vender Version: " + FruId.getVendorVersion()
									+ ", IFT Version: " + FruId.getIFTVersion()
									+ ", Capacity: " + FruId.getCapacity()
									+ ", Cell Source: " + FruId.getCellSource()
									+ ", Cell Qty: " + FruId.getCellQty()
									+ ", Cell Mfg Date: " + FruId.getCellMfgDate()
									+ ((FruId.getIFTDataOffset()==0)? ""
											: "****IFT Information****  "
											+ ", Serial Number: "
											+ FruId.getSNString() + " ("+FruId.getSN()+") "
											+ ", Part Number: "
											+ FruId.getPartNumberString() + "\n"
											+ ", Mfg Date: " + FruId.getMfgDate() + " ")
									;
							}
						}

						if (dev.deviceString.length() > 0 && !dev.deviceString.startsWith("Cache")) {
							valueList[Cnt] = new ArrayList();
							valueList[Cnt].add(new String(dev.deviceString));
							valueList[Cnt].add(new String(dev.getDeviceValueString()));
							valueList[Cnt++].add(new String(dev.getStatusString() ));
						}
					} catch (Exception ex) {
					}
				}

				String jbod = "";
				if (!jbodEntry.equalsIgnoreCase("")) {
					// Keeps only the text before the first comma, e.g. "JBOD1 (5), " becomes ":
					// JBOD1 (5)".
					jbod = ": " + jbodEntry.substring(0, jbodEntry.indexOf(","));
				} else {
					jbod = ":";
				}

				if (device.isCBMDeviceExist()) {
					// When a CBM exists, only the first row whose name starts with "Battery" is
					// relabelled with the CBM device string.
					for (ArrayList value: valueList) {
						if ((value != null ) && value.get(0).toString().startsWith("Battery")) {
							value.set(0, cbmStr);
							break;
						}
					}
				}

				// The third argument is -1 while more units follow and 0 for the last unit.
				stdOP.setValues(unit.toString() + jbod, 2, units.hasNext() ? -1 : 0, "", null, itemList, valueList);
				if(printOutput)
					raidcmd.println(stdOP.getOutput());
				else
					raidcmd.println(stdOP.getResult());
			}
		} catch (Exception ex) {
		}

		return stdOP.getRetCode();
	}

	/**
	 * Dumps FRU details for every device. Devices are initialised first unless "-noinit" appears
	 * after the first argument.
	 */
	private int getSafteDeviceFruId(RaidCmd raidcmd, String[] arrayParms, boolean printOutput) {
		String str = "";
		String result = "";
		SAFTEUnit unit = null;
		SAFTEDevice dev = null;
		Device device = raidcmd.m_device;
		ArrayList itemList = new ArrayList();
		ArrayList[] valueList = null;

		int cnt = 0;
		boolean isInit = true;

		for (int i = 1; i < arrayParms.length; i++) {
			if (arrayParms[i].equals("-noinit"))
				isInit = false;
		}

		try {
			String str1 = "", str2 = "";
			int len = 0;
			if (isInit) {
				device.initAllSAFTEDevices();
			}

			for (Iterator units = device.SAFTEDevices.keySet().iterator(); units.hasNext();) {
				unit = (SAFTEUnit) units.next();
				for (Iterator devs = ((CopyOnWriteArrayList) device.SAFTEDevices.get(unit)).iterator(); devs.hasNext();) {
					dev = (SAFTEDevice) devs.next();
					// FruId is dereferenced without a null check. A null FruId throws inside the
					// try, and that device is skipped.
					SafteFruId FruId = dev.safteFruId;

					try {
						device.getDeviceStatus(dev);

						str1 = dev.deviceString.replaceAll("Redundant Controller", "RC");
						if (unit.typeCode == 2) {
							if ( ((unit.controllerState >> 1) & 1) == 1) {
								// redundant controller unit
								if ( !device.isRedundantEnabled() ) {
									// Skips this device before cnt is incremented, so hidden
									// redundant devices do not count toward the FRU total.
									continue;
								} else {
									str1 += "(Redundant)";
								}
							}
						}

						len = str1.length();
						str2 = (len < 16)? (len < 8)? "\t\t\t" : "\t\t" : "\t";

						str += "ObjId: " + dev.descriptor + "\n"
							+ "Device: " + str1 + str2 + "\n"
							+ "Status: " + detectSafteStatus(dev) + "\n"
							+ "****Verder Information**** \n"
							+ "Vender Version: " + FruId.getVendorVersion() + "\n"
							+ "IFT Version: " + FruId.getIFTVersion() + "\n"
							+ "Capacity: " + FruId.getCapacity() + "\n"
							+ "Cell Source: " + FruId.getCellSource() + "\n"
							+ "Cell Qty: " + FruId.getCellQty() + "\n"
							+ "Cell Mfg Date: " + FruId.getCellMfgDate() + "\n"
							+ ((FruId.getIFTDataOffset()==0)? "\n"
									: "****IFT Information**** \n"
									+ "Serial Number: "
									+ FruId.getSNString() + " ("+FruId.getSN()+")\n"
									+ "Part Number: "
									+ FruId.getPartNumberString() + "\n"
									+ "Mfg Date: " + FruId.getMfgDate() + "\n\n")
							;

						cnt++;
					} catch (Exception e) {
						continue;
					}
				}

				// Text is accumulated per unit and only printed once all units succeed; an
				// exception outside the inner try discards everything and returns 1.
				result += str;
				str = "";
			}

			if (cnt > 0) {
				// FRU text goes straight to System.out rather than through raidcmd. Only the
				// status line uses raidcmd.println.
				System.out.print(result);
				stdOP.setValues("", 1, 0, "", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 0;
			} else {
				// If no device produced output, the call still returns 0 and prints the
				// "command_show_no_fru" message key.
				stdOP.setValues("", 1, 0, "command_show_no_fru", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 0;
			}
		} catch (Exception ex) {
			return 1; // error code 1, without a message
		}
	}

	
	public int getHostLunMaps(RaidCmd raidcmd, String[] arrayParms, boolean useOutput) {
		Device device = raidcmd.m_device;
		boolean bFindFlag = false;
		ArrayList< Object>[] valueList = null;
		ArrayList< String> itemList = null;
		int i, j, total = 0;
		HashMap< Long, Boolean> vvIDs = new HashMap< Long, Boolean>();
		HashMap< Integer, Boolean> chIDs = new HashMap< Integer, Boolean>();
		HashMap< Integer, Boolean> scsiIDs = new HashMap< Integer, Boolean>();
		HashMap< Integer, Boolean> lunIDs = new HashMap< Integer, Boolean>();
		boolean argVV, argCh, argScsi, argLun, showList = false, noRetCode = false, screenArgExist = false, isInit = true;
		
		// This pre-scan runs before device init so that -noinit can skip it. It stops at the first
		// -status, so a -noinit placed after -status is not seen here and the init still runs.
		for (i = 0; i < arrayParms.length; i++) {
			if (arrayParms[i].equalsIgnoreCase("-status")) {
				noRetCode = true;
				break;
			} else if (arrayParms[i].equalsIgnoreCase("-noinit")) {
				isInit = false;
			}
		}

		SpinProgressThread spThread = null;
		if (isInit) {
			try {
				spThread = new SpinProgressThread(raidcmd, true);
				device.initAllChannels();
				device.initAllHostLuns();
				device.initAllSASAndBASAndBAT();
			} catch (Exception e1) {
			} finally {
				spThread.setRun(false);
			}
		}

		// Index 0 is never parsed as an option. Every other argument must match one of the
		// branches below or the command fails.
		for (i = 1; i < arrayParms.length; i++) {
			if (arrayParms[i].toLowerCase().startsWith("part=")) {
				if (!noRetCode) {
					// Without -status, only one of part=, si= or ch=/channel= may be given, and
					// only once. With -status, repeats are accepted and their ids are merged.
					if (screenArgExist) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param"
								, new String[]{ "" + arrayParms[i] });
					}
					screenArgExist = true;
				}
				String[] ids = arrayParms[i].substring(5).split(",");
				for (j = 0; j < ids.length; j++) {
					try {
						// Volume and snapshot ids are parsed as hex, while ch, id and lun values
						// are parsed as decimal. For example, "part=1A" selects id 26.
						long id = Long.parseLong(ids[j], 16);
						if (device.getVirtualVolObject(id) != null) {
							// Partition and snapshot-image ids share one set, so part= and si=
							// filter the same volume-id column.
							vvIDs.put(id, false);
						} else {
							// An id that parses but names no existing volume fails the whole
							// command, not just that id.
							return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[]{ ids[j] });
						}
					} catch (Exception e) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param"
								, new String[]{ "" + arrayParms[i] });					
					}
				}
			} else if (arrayParms[i].toLowerCase().startsWith("si=")) {
				if (!noRetCode) {
					if (screenArgExist) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param"
								, new String[]{ "" + arrayParms[i] });
					}
					screenArgExist = true;
				}
				String[] ids = arrayParms[i].substring(3).split(",");
				for (j = 0; j < ids.length; j++) {
					try {
						long id = Long.parseLong(ids[j], 16);
						if (device.getVirtualSnapshotObject(id) != null) {
							vvIDs.put(id, false);
						} else {
							return RaidToolLib.notExist(raidcmd, "command_remove_snapshot_image_specified_not_find", new String[]{ ids[j] });
						}
					} catch (Exception e) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param"
								, new String[]{ "" + arrayParms[i] });					
					}
				}
			} else if (arrayParms[i].toLowerCase().startsWith("ch=")
					|| arrayParms[i].toLowerCase().startsWith("channel=")) {
				if (!noRetCode) {
					if (screenArgExist) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param"
								, new String[]{ "" + arrayParms[i] });
					}
					screenArgExist = true;
				}
				String[] ids = arrayParms[i].substring(arrayParms[i].indexOf("=") + 1).split(",");
				for (j = 0; j < ids.length; j++) {
					try {
						chIDs.put(Integer.parseInt(ids[j]), false);
					} catch (Exception e) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param"
								, new String[]{ "" + arrayParms[i] });					
					}
				}
			} else if (arrayParms[i].toLowerCase().startsWith("id=")) {
				String[] ids = arrayParms[i].substring(3).split(",");
				for (j = 0; j < ids.length; j++) {
					try {
						scsiIDs.put(Integer.parseInt(ids[j]), false);
					} catch (Exception e) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param"
								, new String[]{ "" + arrayParms[i] });					
					}
				}
			} else if (arrayParms[i].toLowerCase().startsWith("lun=")) {
				String[] ids = arrayParms[i].substring(4).split(",");
				for (j = 0; j < ids.length; j++) {
					try {
						lunIDs.put(Integer.parseInt(ids[j]), false);
					} catch (Exception e) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param"
								, new String[]{ "" + arrayParms[i] });					
					}
				}
			} else if (arrayParms[i].equalsIgnoreCase("-l")) {
				showList = true;
			} else if (arrayParms[i].equalsIgnoreCase("-status")) {
				noRetCode = true;
			} else if (arrayParms[i].equalsIgnoreCase("-noinit")) {
				isInit = false;
			} else {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param"
						, new String[]{ "" + arrayParms[i] });
			}
		}
		argVV = vvIDs.size() > 0;
		argCh = chIDs.size() > 0;
		argScsi = scsiIDs.size() > 0;
		argLun = lunIDs.size() > 0;

		// A volume filter combined with a channel filter is only rejected when -status is absent.
		if (!noRetCode && argVV && argCh) {
			return RaidToolLib.invalidParamter(raidcmd, "command_specify_only_one_of_part_or_channel", null);
		}
		
		int index = 0;
		try {
			if (isInit) {
				// The spinner from the init phase has already been stopped, so a new one is
				// started for the listing.
				spThread = new SpinProgressThread(raidcmd, true);
			}
			Channel[] chs = device.getHostChannel();
			// Channels are ordered by physical channel number, with ties left equal.
			Arrays.sort(chs, new Comparator<Channel>() {
				public int compare(Channel ch1, Channel ch2)
				{
					int chNum1 = ch1.getPhysicalChannelNumber();
					int chNum2 = ch2.getPhysicalChannelNumber();

					if(chNum1 > chNum2) 
						return 1;
					else if(chNum1 < chNum2) 
						return -1;
					else
						return 0;
				}
			});

			ArrayList<filterObject> lunFilters = device.dataManager.getEIObjects(DataManager.LUN_FILTER);

			// The array is sized for every LUN filter, but index counts only the matching ones.
			// Slots at and past index stay null. When there are no filters, valueList stays null
			// and no header is built.
			total = lunFilters.size();
			if (total != 0) {
				valueList = new ArrayList[total];
			}

			raidcmd.m_device.isAssignByLocation();
			// This local value shadows the field. It is read only for the Assigned column.
			boolean isRedundant = raidcmd.m_device.isRedundantEnabled();
			
			for (filterObject lunFilter : lunFilters) {
				Channel ch = device.getChannelObject(lunFilter.getChannelNum(), 1);
				// Only maps matching every given channel/target/LUN/volume filter are listed
				if ((!argCh || chIDs.get(ch.getPhysicalChannelNumber()) != null)
						&& (!argScsi || scsiIDs.get(lunFilter.getScsiID()) != null)
						&& (!argLun || lunIDs.get(lunFilter.getLunNum()) != null)
						&& (!argVV || vvIDs.get(lunFilter.getSnapshotLVolId()) != null)) {

					// The BAT is looked up by the volume id. A null result yields an empty Media
					// and Name but still produces a row.
					BAT bat = device.getBATObject(lunFilter.getSnapshotLVolId());
					valueList[index] = new ArrayList< Object>();
					valueList[index].add(ch.getPhysicalChannelNumber());
					valueList[index].add(lunFilter.getScsiID());
					valueList[index].add(lunFilter.getLunNum());
					// Each value added below must line up with the header built after the loop.
					// The same conditions must guard both the value and its header.
					if (showList && device.isSupportNewFilter) {
						valueList[index].add(lunFilter.getActualLun());
					}
					if (bat != null) {
						if (bat.isVirtualVolume()) {
							valueList[index].add("PART");
						} else if (bat.isVirtualSnapshot()) {
							valueList[index].add("SI");
						}
					} else {
						valueList[index].add("");
					}

					IscsiIQN iqn = null;
					wwnObject wwn = null;
					if (ch.isNetHost()) {
						iqn = RaidToolLib.getIQNByID(device, lunFilter.getHostId());
					} else if (ch.isFibreHost() || ch.isSASHost() || ch.isFCoEHost() || ch.isInfiniBandHost()) {
						ArrayList<wwnObject> wwnList = device.dataManager.getEIObjects(DataManager.WWN);
						for (wwnObject tmpwwn : wwnList) {
							if (tmpwwn.getHostId().equalsIgnoreCase(lunFilter.getHostId())) {
								wwn = tmpwwn;
								break;
							}
						}
					}

					valueList[index].add((bat == null ? "" : bat.getName()));
					// The volume id is shown as 16 zero-padded hex digits. For example, 26 becomes
					// 000000000000001A.
					valueList[index].add(String.format("%016X",lunFilter.getSnapshotLVolId()));

					if (raidcmd.m_device.isRedundantEnabled()) {
						// A target id that isAID accepts is shown as slot A, and any other id as
						// slot B.
						String assign = ch.isAID(lunFilter.getScsiID()) ? ArgString.slotA() : ArgString.slotB();
						valueList[index].add((!isRedundant ? "" : assign));
					}
					if (RaidToolLib.isFilterEnabled(raidcmd)) {
						if (showList) {
							// Wildcard filters have no single host, so the three host columns stay
							// blank.
							if (lunFilter.isWildCard()) {
								valueList[index].add("");
								valueList[index].add("");
								valueList[index].add("");
							} else if (ch.isNetHost()) {
								// If no IQN was found, the resulting exception falls through to
								// three blanks, which keeps the column count fixed.
								try {
									valueList[index].add(iqn.getHostIQN());
									valueList[index].add(iqn.getAliasName());
									// The group is shown only when the filter's name equals the
									// host's group.
									valueList[index].add((lunFilter.getName().equals(iqn.getGroup()) ? lunFilter.getName() : ""));
								} catch (Exception e) {
									valueList[index].add("");
									valueList[index].add("");
									valueList[index].add("");
								}
							} else {
								valueList[index].add(lunFilter.getHostId());
								if (wwn != null) {
									valueList[index].add(wwn.getAliasName());
									valueList[index].add((lunFilter.getName().equals(wwn.getGroup()) ? lunFilter.getName() : ""));
								} else {
									valueList[index].add("");
									valueList[index].add("");
								}
							}
							if (device.isSupportNewFilter) {
								if (lunFilter.isBootable()) {
									valueList[index].add(Boolean.TRUE.toString());
								} else {
									valueList[index].add(Boolean.FALSE.toString());
								}
							} else {
								// iSCSI hosts have no id mask, so that cell is left empty.
								valueList[index].add(ch.isNetHost() ? ""
										: "0x" + lunFilter.getIdMask());
								// Include mode 0 shows as Include and anything else as Exclude.
								// Protect mode 1 shows as Read-Only and anything else as
								// Read-Write.
								valueList[index].add((lunFilter.getIncludeMode() == 0 ? "Include" : "Exclude"));
								valueList[index].add((lunFilter.getProtectMode() == 1 ? "Read-Only" : "Read-Write"));
							}
							if (device.isESVA()) {
								valueList[index].add(lunFilter.getPriorityString());
							}
							valueList[index].add(lunFilter.getEntryIndex());
						} else {
							if (lunFilter.isWildCard()) {
								valueList[index].add("");
							} else {
								// The IQN is only used when one was found. Otherwise the raw host
								// id is shown.
								if (ch.isNetHost() && iqn != null) {
									try {
										valueList[index].add(iqn.getHostIQN());
									} catch (Exception e) {
										valueList[index].add("");
									}
								} else {
									valueList[index].add(lunFilter.getHostId());
								}
							}
						}
					}
					index++;
				}
			}
		} catch (Exception E) {
			// The finally block below stops the spinner again, so this call repeats that stop.
			if (isInit) {
				spThread.setRun(false);
			}
			return RaidToolLib.Fail(raidcmd);
		} finally {
			if (isInit) {
				spThread.setRun(false);
			}
		}

		// The column order here mirrors the value order above. Keep both in step when adding a
		// column.
		if (total > 0) {
			itemList = new ArrayList< String>();
			itemList.add("Ch");
			itemList.add("Target");
			itemList.add("LUN");
			if (showList && device.isSupportNewFilter) {
				itemList.add("LUN-number");
			}
			itemList.add("Media");
			itemList.add("Name");
			itemList.add("ID");
			if (raidcmd.m_device.isRedundantEnabled()) {
				itemList.add("Assigned");
			}
			if (RaidToolLib.isFilterEnabled(raidcmd)) {
				if (showList) {
					String itemHostId = "";
					itemList.add((itemHostId.length() > 0 ? itemHostId : "Host-ID"));
					itemList.add("Alias Name");
					itemList.add("Group");
					if (device.isSupportNewFilter) {
						itemList.add("Bootable");
					} else {
						itemList.add("Mask");
						itemList.add("Type");
						itemList.add("mode");
					}
					if (device.isESVA()) {
						itemList.add("Priority");
					}
					itemList.add("(Entry-Index)");
				} else {
					itemList.add("Host-ID");
				}
			}
		}

		// The -l option selects output type 1 and the default is type 2. With -status, output is
		// forced to type 2 and the return code becomes -1.
		int presentType = showList ? 1 : 2;
		stdOP.setValues("", noRetCode ? 2 : presentType, noRetCode ? -1 : 0
				, "command_show_map_shown", new String[]{ index + "" }, itemList, valueList);
		if (useOutput) {
			raidcmd.println(stdOP.getOutput());
		} else {
			raidcmd.println(stdOP.getResult());
		}
		return stdOP.getRetCode();
	}

	
	/**
	 * Prints the network channel table for the current device and returns 0, or the code returned
	 * by the RaidToolLib error helper on a bad or unknown argument. Accepted arguments after index
	 * 0 are "id=<n>[,<n>...]", "-l" (adds mask, gateway, prefix and route columns) and "-noinit"
	 * (skips re-reading channels first).
	 */
	public int getNetwork(RaidCmd raidcmd, String arrayParms[], boolean useOutput) throws EIException, UnknownHostException {
    	String retstr = "";
        // At most three entries are accepted, so index 0 plus two options; a fourth entry is
        // reported as the invalid one.
        if(arrayParms.length>3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+arrayParms[3]} );
		}
		else if(arrayParms.length < 1) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
        boolean showList = false;
        boolean isInit = true;
        // Maps each requested channel ID to whether a matching channel was found; all start false
        // and are flipped during filtering. Repeated IDs collapse into one key.
        HashMap<Integer, Boolean> chIdMap = new HashMap();
		for(int i=1;i<arrayParms.length;i++) {
			String idList[] = null;
			if(arrayParms[i].startsWith("id=")) {
				idList = arrayParms[i].substring(3).split("[,]");
				for(String id : idList) { 
					try { 
						// A non-numeric or empty piece, as in "id=1,,2" or "id=a", fails parseInt
						// and the whole command is rejected with that piece named.
						chIdMap.put(Integer.parseInt(id), false);
					} catch(Exception e) { 
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+id} );
					}
				}
			}
			else if(arrayParms[i].equalsIgnoreCase("-l")) {
				showList = true;
			}
			else if(arrayParms[i].equals("-noinit")) {
				isInit = false;
			}
			else {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+arrayParms[i]} );
			}
		}
		
		Device dev = raidcmd.m_device;
		
        // A failed channel init is ignored on purpose so the table still prints from whatever
        // channel data the device already holds.
        if(isInit){
        	try{
        		dev.initAllChannels();
        	}
        	catch(AgentException e){
        		
        	}
        }
		
        Channel tmpChs[] = raidcmd.m_device.getNetworkChannel();
        
        ArrayList<Channel> chs = new ArrayList<Channel>();
        boolean existFileCh=false;
	    for(Channel c : tmpChs){
	    	// The same dedicated-file-channel test is repeated per row below; when it holds for
	    	// any channel, interface data must come from the file-service ifconfig output rather
	    	// than the channel's own IP entries.
	    	if(dev.isGS() && dev.isDedicatedMode() && c.isChannelShare()==0 && c.getChannelOwner()>0){
	    		existFileCh=true;
	    	}
	    	chs.add(c);
	    }
	    
	    // Keyed "<datalink>_<CONTROLLER>", such as "CH2_SLOTA" or "mgmt0_SLOTB"; the controller
	    // part is upper-cased so lookups below must use upper-case slot names.
	    HashMap<String, JSONObject> inetList  = new HashMap<String, JSONObject>();
	    HashMap<String, JSONObject> inet6List = new HashMap<String, JSONObject>();
	    
	    if(existFileCh){
	    	String ifconfigCommand = "ifconfig inet show";
	    	try{
	    		String oriResp = CommandHandler.executeFSSCommand(raidcmd, ifconfigCommand, "ifconfigInetShow", "Get");
		    	JSONObject obj = CommandHandler.getCmdParserByInsertingControllerId(oriResp, "datalink");
		    	JSONArray data = obj.getJSONArray("data");
		    	JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
				String code = codeObj.getString("Return");
				// The return code is a "0x"-prefixed hex string, so the first two characters are
				// dropped; "0x0000001A" parses to 26. A non-zero code is only logged and any rows
				// returned are still used.
				int intCode = Integer.parseInt(code.substring(2), 16);
				
				if (intCode != 0) { // error
					RaidToolLib.printDbg("Exception: fs cmd -ifconfig inet failed!" + obj.toString());
				}
		    	
		    	if(data.length() > 0){
		    		for(int i=0 ; i<data.length() ; ++i){
		    			JSONObject chObj = data.getJSONObject(i); 
		    			// Every datalink is stored whichever branch matches, since a name starting
		    			// with "CH" cannot also start with "mgmt".
		    			if(!chObj.getString("datalink").startsWith("CH")){
		    				inetList.put(chObj.getString("datalink") + "_" + chObj.getString("controller").toUpperCase(), chObj);
		    			}else if(!chObj.getString("datalink").startsWith("mgmt")){
		    				inetList.put(chObj.getString("datalink") + "_" + chObj.getString("controller").toUpperCase(), chObj);
		    			}
		    			
		    		}
		    	}
		    	
	    	}catch(Exception e){
	    		RaidToolLib.printDbg("Exception: fs cmd -ifconfig inet failed!", e);
	    	}
	    	
	    	ifconfigCommand = "ifconfig inet6 show";
	    	try{
	    		String oriResp = CommandHandler.executeFSSCommand(raidcmd, ifconfigCommand, "ifconfigInet6Show", "Get");
		    	JSONObject obj = CommandHandler.getCmdParserByInsertingControllerId(oriResp, "datalink");
		    	JSONArray data = obj.getJSONArray("data");
		    	JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
				String code = codeObj.getString("Return");
				int intCode = Integer.parseInt(code.substring(2), 16);
				
				if (intCode != 0) { // error
					RaidToolLib.printDbg("Exception: fs cmd -ifconfig inet6 failed!" + obj.toString());
				}
		    	
		    	if(data.length() > 0){
		    		for(int i=0 ; i<data.length() ; ++i){
		    			JSONObject chObj = data.getJSONObject(i); 
		    			if(!chObj.getString("datalink").startsWith("CH")){
		    				inet6List.put(chObj.getString("datalink") + "_" + chObj.getString("controller").toUpperCase(), chObj);
		    			}else if(!chObj.getString("datalink").startsWith("mgmt")){
		    				inet6List.put(chObj.getString("datalink") + "_" + chObj.getString("controller").toUpperCase(), chObj);
		    			}
		    		}
		    	}
	    	}catch(Exception e){
	    		RaidToolLib.printDbg("Exception: fs cmd -ifconfig inet6 failed!", e);
	    	}
	    	
	    }
        
        // Removes unrequested channels from the display list, then fails on the first requested ID
        // that matched no channel. Filtering runs after the ifconfig queries, so those always
        // cover every channel.
        if(chIdMap.size() > 0){ // filter out the displayed items and check invalid ones
            for(Channel ch : tmpChs){
            	if(chIdMap.get(ch.getPhysicalChannelNumber())!= null){
            		chIdMap.put(ch.getPhysicalChannelNumber(), true);
            	}else{
            		chs.remove(ch);
            	}
            }
            for(Integer chId : chIdMap.keySet()){
            	if(!chIdMap.get(chId)){
            		return RaidToolLib.notExist(raidcmd, "command_no_such_channel_id", new String[]{""+chId});
            	}
            }
        }
		boolean bRedundantEnabled = raidcmd.m_device.isRedundantEnabled();
		int cltrSlot =  raidcmd.m_device.getControllerSlot();
		
        ArrayList<String> itemList = new ArrayList<String>();
        // With redundancy on, each enabled channel may produce a second row for the partner
        // controller, so room is reserved for two rows per channel. Unused slots stay null.
        ArrayList<String> valueList[] = null;
        if (bRedundantEnabled)
            valueList = new ArrayList[chs.size()*2];
        else
            valueList = new ArrayList[chs.size()];

		// Column order here must match the order in which each row's values are added below,
		// including the optional "-l" and Dedicated columns.
		itemList.add("ID");
		itemList.add("MAC");
		itemList.add(showList ? "IPv4-mode":"Mode");
		itemList.add(showList ? "IPv4-address":"IPv4");
		if(showList){
			itemList.add("Net-mask");
			itemList.add("Gateway");
		}
		itemList.add(showList ? "IPv6-mode":"Mode");
		itemList.add(showList ? "IPv6-address":"IPv6");
		if(showList){
			itemList.add(new String("Prefix-length"));
			itemList.add(new String("Route"));
		}
		itemList.add("Slot");
		if(dev.isGS()){
			itemList.add("Dedicated");
		}
		

		int count = -1;
		for(Channel ch : chs){
			++count;
			valueList[count] = new ArrayList<String>();

			ArrayList<Integer> mechList = new ArrayList<Integer>();
			byte[] IPEntry = null, dynamicIPEntry = null, staticIPEntry=null;
			String strType="Static", strV6Type="Disable";
			int iptype=0, v6iptype=0;
			if(dev.isGS() && dev.isDedicatedMode() && ch.isChannelShare()==0 && ch.getChannelOwner()>0){
				// Slot 0 is the local controller A; the first row shows the local slot and the
				// redundant row swaps to the other one.
				String slot = cltrSlot==0?"slotA":"slotB";
				JSONObject inetObj;
		    	JSONObject inet6Obj;
				if(ch.isManagementPort()){
					inetObj = inetList.get("mgmt0_"+slot.toUpperCase());
					inet6Obj = inet6List.get("mgmt0_"+slot.toUpperCase());
				}else{
					inetObj = inetList.get("CH"+ch.getPhysicalChannelNumber()+"_"+slot.toUpperCase());
					inet6Obj = inet6List.get("CH"+ch.getPhysicalChannelNumber()+"_"+slot.toUpperCase());
				}
				valueList[count].add(new String(String.valueOf(ch.getPhysicalChannelNumber())));
				try{
					valueList[count].add(inetObj.getString("MAC"));
					valueList[count].add(inetObj.getString("typeConfig"));
					valueList[count].add(inetObj.getString("IP"));
				}catch(Exception e){Tool.printErrorMsg("inet show data exception: ", e);valueList[count].add("");valueList[count].add("");valueList[count].add("");}
				if(showList){
					try{
						valueList[count].add(inetObj.getString("netmask"));
						valueList[count].add(inetObj.getString("gateway"));
					}catch(Exception e){Tool.printErrorMsg("inet show data exception: ", e);valueList[count].add("");valueList[count].add("");}
				}
				try{
					valueList[count].add(inet6Obj.getString("statusConfig"));
					valueList[count].add(inet6Obj.getString("IP"));
				}catch(Exception e){Tool.printErrorMsg("inet show data exception: ", e);valueList[count].add("");valueList[count].add("");}
				if(showList){
					try{
						valueList[count].add(inet6Obj.getString("prefix"));
						valueList[count].add(inet6Obj.getString("gateway"));
					}catch(Exception e){Tool.printErrorMsg("inet show data exception: ", e);valueList[count].add("");valueList[count].add("");}
				}
				// Logical channel number 255 marks a disabled channel; it gets blank slot and
				// Dedicated cells and no redundant row.
				if(ch.getLogicalChannelNumber() != 255) {
					valueList[count].add(slot);
					valueList[count].add(ch.getChannelOwner()==0?"block":"file");
				}else { ///looking for those disabled channels
					valueList[count].add("");
					valueList[count].add("");
				}
				
				if(bRedundantEnabled && ch.getLogicalChannelNumber() != 255){ // enabled channel
					++count;
					valueList[count] = new ArrayList<String>();
					slot=cltrSlot==0?"slotB":"slotA";
					inetObj = inetList.get("CH"+ch.getPhysicalChannelNumber()+"_"+slot.toUpperCase());
					inet6Obj = inet6List.get("CH"+ch.getPhysicalChannelNumber()+"_"+slot.toUpperCase());
					
					valueList[count].add(new String(String.valueOf(ch.getPhysicalChannelNumber())));
					try{
					valueList[count].add(inetObj.getString("MAC"));
					valueList[count].add(inetObj.getString("typeConfig"));
					valueList[count].add(inetObj.getString("IP"));}catch(Exception e){Tool.printErrorMsg("inet show data exception: ",e);valueList[count].add("");valueList[count].add("");valueList[count].add("");}
					if(showList){
						try{
						valueList[count].add(inetObj.getString("netmask"));
						valueList[count].add(inetObj.getString("gateway"));}catch(Exception e){Tool.printErrorMsg("inet show data exception: ",e);valueList[count].add("");valueList[count].add("");}
					}
					try{
					valueList[count].add(inet6Obj.getString("statusConfig"));
					valueList[count].add(inet6Obj.getString("IP"));}catch(Exception e){Tool.printErrorMsg("inet show data exception: ",e);valueList[count].add("");valueList[count].add("");}
					if(showList){
						try{
						valueList[count].add(inet6Obj.getString("prefix"));
						valueList[count].add(inet6Obj.getString("gateway"));}catch(Exception e){Tool.printErrorMsg("inet show data exception: ",e);valueList[count].add("");valueList[count].add("");}
					}
					valueList[count].add(slot);
					valueList[count].add(ch.getChannelOwner()==0?"block":"file");
				}
				// Rows for dedicated file channels are complete here; the block-channel path below
				// must not add to them again.
				continue;
			}
			if(dev.supportNewIPStruc()){
				// Index 0 of the type pair is the IPv4 mode and index 1 the IPv6 mode; IP entry
				// index 0 is dynamic and index 1 static.
				iptype = ch.getV6ChannelType()[0];
                v6iptype = ch.getV6ChannelType()[1];
                dynamicIPEntry = ch.getV6IPEntry(mechList)[0];
                staticIPEntry = ch.getV6IPEntry(mechList)[1];
				switch(iptype){
					case 0: strType = "Static"; break;
					case 1: strType = "DHCP"; break;
					case 2: strType = "BOOTP"; break;
					case 3: strType = "RARP"; break;
					default: strType = "DHCP"; break;
				}
				
				switch(v6iptype){
					// A static IPv6 setup counts as configured only when address, mask and gateway
					// at index 1 are all non-empty; otherwise it is shown as disabled.
					case 0: if(ch.getIPStringArray(staticIPEntry)[1].length()==0 
				    		|| ch.getIPMaskStringArray(staticIPEntry)[1].length()==0 || ch.getIPGateStringArray(staticIPEntry)[1].length()==0)
								strV6Type = "Disabled";
						else
								strV6Type = "Static"; break;		    	
					case 1: strV6Type = "Auto"; break;
					default: strV6Type = "Disabled"; break;
				}
			}else{
				IPEntry = ch.getIPEntry(mechList);
			    // More than one address mechanism reported falls back to Static; an unknown single
			    // value keeps the Static default.
			    if(mechList.size()>1)
			    {
			    	iptype = 0;
					strType = "Static";
			    }else if(mechList.size()==1){
			    	int type = (int)mechList.get(0);
			    	if(type==1){
			    		iptype = 1;
			    		strType = "DHCP";
			    	}else if(type==2){
			    		iptype = 2;
			    		strType = "BOOTP";
					}else if(type==3){
						iptype = 3;
						strType = "RARP";
					}
			    }
			}
			try{
				    if(raidcmd.m_device.supportNewIPStruc()){
				    	String[] IPs    = new String[dev.supportRedundantIP()?4:2];
				    	String[] Masks  = new String[dev.supportRedundantIP()?4:2];
				    	String[] Gates  = new String[dev.supportRedundantIP()?4:2];
				    	
				    	String[] V6IPs    = new String[dev.supportRedundantIP()?4:2];
				    	String[] V6Masks  = new String[dev.supportRedundantIP()?4:2];
				    	String[] V6Gates  = new String[dev.supportRedundantIP()?4:2];
				    	// A non-static mode reads the dynamic entry when one exists, otherwise the
				    	// static one. In each array, index 0 is local IPv4, 1 local IPv6, 2
				    	// partner IPv4 and 3 partner IPv6, so indexes 2 and 3 require
				    	// supportRedundantIP.
				    	IPs = ch.getIPStringArray(iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
				    	Masks = ch.getIPMaskStringArray(iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
				    	Gates = ch.getIPGateStringArray(iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
				    	V6IPs = ch.getIPStringArray(v6iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
				    	V6Masks = ch.getIPMaskStringArray(v6iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
				    	V6Gates = ch.getIPGateStringArray(v6iptype>0&&dynamicIPEntry!=null?dynamicIPEntry:staticIPEntry);
				    	
				    	valueList[count].add(new String(String.valueOf(ch.getPhysicalChannelNumber())));
				    	valueList[count].add(new String(ch.getMacHexString()));
				    	valueList[count].add(new String(strType));
						valueList[count].add(new String(IPs[0]));
						if(showList){
							valueList[count].add(new String(Masks[0]));
							valueList[count].add(new String(Gates[0]));
						}
						valueList[count].add(strV6Type);
						valueList[count].add(new String(V6IPs[1]));
						if(showList){
							valueList[count].add(new String(V6Masks[1]));
							valueList[count].add(new String(V6Gates[1]));
						}
						if(ch.getLogicalChannelNumber() != 255) {
							if (cltrSlot==0)
								valueList[count].add(ArgString.slotA());
							else
								valueList[count].add(ArgString.slotB());
							if(dev.isGS()){
								if(ch.isChannelShare()==0){
									valueList[count].add(ch.getChannelOwner()==0?"block":"file");
								}else{
									valueList[count].add("");
								}
							}
						}else { ///looking for those disabled channels
							valueList[count].add("");
							if(dev.isGS()){
								valueList[count].add("");
							}
						}
						
						
						if(bRedundantEnabled && ch.getLogicalChannelNumber() != 255){ // enabled channel
							++count;
							valueList[count] = new ArrayList<String>();
							valueList[count].add(new String(String.valueOf(ch.getPhysicalChannelNumber())));
							valueList[count].add(new String(ch.getMacHexString_redundant()));
							valueList[count].add(new String(strType));
							valueList[count].add(new String(IPs[2]));
							if(showList){
								valueList[count].add(new String(Masks[2]));
								valueList[count].add(new String(Gates[2]));
							}
							valueList[count].add(new String(strV6Type));
							valueList[count].add(new String(V6IPs[3]));
							if(showList){
								valueList[count].add(new String(V6Masks[3]));
								valueList[count].add(new String(V6Gates[3]));
							}
							if (cltrSlot==0) // reverse the slot
								valueList[count].add(ArgString.slotB());
							else
								valueList[count].add(ArgString.slotA());
							if(dev.isGS()){
								if(ch.isChannelShare()==0){
									valueList[count].add(ch.getChannelOwner()==0?"block":"file");
								}else{
									valueList[count].add("");
								}
							}
						}
			    	}else{
			    		valueList[count].add(new String(String.valueOf(ch.getPhysicalChannelNumber())));
			    		valueList[count].add(new String(ch.getMacHexString()));
			    		valueList[count].add(new String(strType));
			    		valueList[count].add(new String(ch.getIPString(IPEntry)));
						if(showList){
							valueList[count].add(new String(ch.getIPMaskString(IPEntry)));
							valueList[count].add(new String(ch.getIPGateString(IPEntry)));
						}
						
						// The legacy IP layout has no IPv6 data, so those columns stay blank to
						// keep the row aligned.
						valueList[count].add(new String(""));
						valueList[count].add(new String(""));
						if(showList){
							valueList[count].add(new String(""));
							valueList[count].add(new String(""));
						}
						
						if (cltrSlot==0)
							valueList[count].add(ArgString.slotA());
						else
							valueList[count].add(ArgString.slotB());
						if(dev.isGS()){
							if(ch.isChannelShare()==0){
								valueList[count].add(ch.getChannelOwner()==0?"block":"file");
							}else{
								valueList[count].add("");
							}
						}
					}
			}catch(Exception e) {

			}
		}

		if(showList){
			// The second argument selects the layout: 1 for the "-l" list view, 2 for the compact
			// table. The record count is the channel count, not the row count, which is larger
			// when redundant rows are added.
			stdOP.setValues("", 1, 0, "command_show_record_found", new String[] {""+chs.size()}, itemList, valueList);
			}
		else {
			stdOP.setValues("", 2, 0, "command_show_record_found", new String[] {""+chs.size()}, itemList, valueList);
		}

		if (useOutput)
			raidcmd.println(stdOP.getOutput());
		else 
			raidcmd.println(stdOP.getResult());

        return 0;
    }

	/**
	 * Shows disk array Parameters. 
	 * 
	 * @param raidcmd RaidCmd
	 * @param arrayParms array of parameters
	 * @param toOutput true --> print the formatted output, false --> print the raw result
	 * @return 0
	 */
	public int getDiskArrayParameter(RaidCmd raidcmd, String[] arrayParms, boolean toOutput) {
		// Labels and values are matched by position, so every label added must be followed by
		// exactly one value in the same order.
		ArrayList itemList = new ArrayList();
		itemList.add(new String("Rebuild-priority"));
		itemList.add(new String("Initialization-write-verify"));
		itemList.add(new String("Rebuild-write-verify"));
		itemList.add(new String("Normal-write-verify"));
		ArrayList[] valueList = new ArrayList[1];
		valueList[0] = new ArrayList();
		PAGE41 page41 = raidcmd.m_device.getPage41();
		boolean isInit = true;
		// Index 0 is skipped; any later "-noinit" argument suppresses the device refresh.
		for (int i=1; i < arrayParms.length; i++) {
			if (arrayParms[i].equals("-noinit")) {
				isInit = false;
			}
		}
		// With -noinit, or when the refresh fails (failures are swallowed), the values below come
		// from whatever page 41 already holds.
		if(isInit)
			try {
				page41.refreshData();
			} catch (AgentException e) {
			} catch (EIException e) {
			}
		String timeout = "";
		String rebuild = "";
		long mode = page41.getWriteVeriMode();
		// Indexes 1 and 2 both read as "Normal"; any other index leaves the value empty, but one
		// value is still added.
		switch (page41.getCurrentRebuildPriIndex()){
		case 0:
			rebuild = "Low";
			break;
		case 1:
			rebuild = "Normal";
			break;
		case 2:
			rebuild = "Normal";
			break;
		case 3:
			rebuild = "High";
			break;
		default:
			break;
		}
		valueList[0].add(new String(rebuild));
		// Write-verify bits: 2 is initialization, 4 is rebuild, 1 is normal. For example, mode 6
		// gives Enabled, Enabled, Disabled.
		valueList[0].add(new String(((mode & 2) > 0)? "Enabled":"Disabled"));
		valueList[0].add(new String(((mode & 4) > 0)? "Enabled":"Disabled"));
		valueList[0].add(new String(((mode & 1) > 0)? "Enabled":"Disabled"));

		try{
			itemList.add(new String("Max-drive-response-timeout"));

			ValidValueList vl = raidcmd.m_device.getPageDataValueList(4, 1, 4);
			int v[] = vl.getValueList();
			if (v.length > 0){
				// A timeout index of 0 means disabled. Any other index selects from the
				// valid-value list, so index 2 prints v[2] + " ms".
				if (page41.getMaximumDriveResponseTimeout() == 0){
					timeout = "Disabled";
				}else{
					timeout = v[page41.getMaximumDriveResponseTimeout()] + " ms";
				}
				valueList[0].add(new String(timeout));
			}
		}catch(Exception e){
		}

		int avIndex = raidcmd.m_device.getPage41().getAVOptimizationValidOptionDescList();
		AvOptimizationDescriptor lst = null;
		try {
			itemList.add(new String("AV-optimization"));
			lst = raidcmd.m_device.getAvOptDescriptor(4, 1, 5);
			HashMap avOptMap = lst.getAvOpMap();
			Iterator i = avOptMap.keySet().iterator();
			Integer key;
			while (i.hasNext()){
				key = (Integer)i.next();
				// Only the descriptor whose key equals the current AV-optimization index
				// contributes a value.
				if (key.intValue() == avIndex){
					valueList[0].add(new String((String)avOptMap.get(key)));
				}
			}
		}catch(Exception e){}

		int readAheadIndex = raidcmd.m_device.getPage31().getReadaheadOptionDescList();
		try{
			itemList.add(new String("Read-ahead"));
			// Read-ahead index 0 to 3 maps to a fixed label; any other index still adds an empty
			// value to keep rows aligned.
			if (readAheadIndex == 0){
				valueList[0].add("Disabled");
			}else if (readAheadIndex==1){
				valueList[0].add("50Mb/s");
			}else if (readAheadIndex==2){
				valueList[0].add("100Mb/s");
			}else if (readAheadIndex==3){
				valueList[0].add("100Mb/s+");
			}else{
				valueList[0].add("");
			}
		}catch (Exception e){
		}
		
		itemList.add(new String("POST"));
		// Without support371FW, an empty value keeps the POST row in place.
		if(raidcmd.m_device.support371FW){
			valueList[0].add(new String(raidcmd.m_device.getPOSTSupport()?raidcmd.getProperty("general_enabled"):raidcmd.getProperty("general_disabled")));	
		}else{
			valueList[0].add("");	
		}

		// The SNMP settings must be loaded before agentConfig is read.
		raidcmd.m_device.initSNMPConfig();
		itemList.add(new String("SNMP"));
		// An empty community string is shown as "--" in both the SNMP and SNMPCommunity rows.
		if (raidcmd.m_device.agentConfig.getSNMPCommunity().equals("")){
			valueList[0].add("--");
		}else{
			valueList[0].add(raidcmd.m_device.agentConfig.getSNMPCommunity());			
		}
		itemList.add(new String("SNMPCommunity"));
		if (raidcmd.m_device.agentConfig.getSNMPCommunity().equals("")){
			valueList[0].add("--");
		}else{
			valueList[0].add(raidcmd.m_device.agentConfig.getSNMPCommunity());			
		}
		itemList.add(new String("SNMPVer"));
		valueList[0].add(raidcmd.m_device.agentConfig.getSNMPCfgVer());
		itemList.add(new String("SNMPSecurityName"));
		valueList[0].add(raidcmd.m_device.agentConfig.getSNMPSecurityName());
		itemList.add(new String("SNMPv1"));
		valueList[0].add(raidcmd.m_device.agentConfig.getSNMPv1Mode());
		itemList.add(new String("SNMPv3"));
		valueList[0].add(raidcmd.m_device.agentConfig.getSNMPv3Mode());
		itemList.add(new String("SNMPAuth"));
		valueList[0].add(raidcmd.m_device.agentConfig.getSNMPAuth());
		itemList.add(new String("SNMPAuthPW"));
		valueList[0].add(raidcmd.m_device.agentConfig.getSNMPAuthPw());
		itemList.add(new String("SNMPPrivacy"));
		valueList[0].add(raidcmd.m_device.agentConfig.getSNMPPrivacy());
		itemList.add(new String("SNMPPrivacyPW"));
		valueList[0].add(raidcmd.m_device.agentConfig.getSNMPPrivacyPw());

		// The SNTP settings must be loaded before the server list and poll time are read.
		raidcmd.m_device.initSNTPConfig();
		itemList.add(new String("SNTP"));
		if (raidcmd.m_device.agentConfig.getSNTPIP().length != 0){
			String ips[] = raidcmd.m_device.agentConfig.getSNTPIP();
			String concate_ips = "";
			// Servers are joined with commas, so {"a","b"} becomes "a,b". An empty array, or one
			// that joins to "", is shown as "--".
			for (int i=0;i<ips.length;i++){
				concate_ips += ips[i];
				if (i < (ips.length-1))
					concate_ips += ",";
			}
			if (concate_ips.equals("")){
				valueList[0].add("--");
			}else{
				valueList[0].add(concate_ips);
			}
		}else{
			valueList[0].add("--");
		}
		itemList.add(new String("SNTP-Poll"));
		// A poll time of -1 is displayed as "0".
		if (raidcmd.m_device.agentConfig.getSNTPPollTime() == -1){
			valueList[0].add("0");
		}else{
			valueList[0].add(raidcmd.m_device.agentConfig.getSNTPPollTime());
		}

		// This produces a single column of values, one per label.
		stdOP.setValues("", 1, 0, "", null, itemList, valueList);
		if (toOutput){
			raidcmd.println(stdOP.getOutput());
		}else{
			raidcmd.println(stdOP.getResult());
		}
		return 0;
	}


	/**
	 * Displays the current status of the redundant controller configuration.
	 * @param raidcmd RaidCmd
	 * @param arrayParms array of parameters
	 * @param toOutput true --> print the formatted output, false --> print the raw result
	 * @return 0
	 */
	public int getRedundancyStatus(RaidCmd raidcmd, String[] arrayParms, boolean toOutput) {
		// Lists the redundancy state, communication channel and mode options read from page 52 and
		// the channel list.
		String ret = "";
		boolean isInit = true;
		for (int i=1; i < arrayParms.length; i++) {
			if (arrayParms[i].equals("-noinit")) {
				isInit = false;
			}
		}
		if(isInit){
			try {
				raidcmd.m_device.initPeripheralDevice();
			} catch (AgentException e) { 
			} catch (EIException e) {
			}
		}
		boolean hasRedundantWritePolicy = true;
		boolean hasRedundantWritePolicy3item = false;
		boolean hasAdaptivePolicy = true;
		boolean hasCtlrAssign = false;
		boolean hasLdAssign = false;
		boolean hasRemoteRedundant = false;
		
		ArrayList itemList = new ArrayList();
		itemList.add(new String("Redundancy"));
		

		Device device = raidcmd.m_device;
		String curFW = device.getFWVersion();
		int modeFlags = device.getPage52().getCurrentRedundantConMode();

		hasRedundantWritePolicy = device.isFwSupport("CacheSyn_Write_Policy", curFW);
		hasRedundantWritePolicy3item = RaidToolLib.isCustomizedActive(device, "support_3itemsCacheSyncOnWrite");
		hasAdaptivePolicy = RaidToolLib.isCustomizedActive(device, "Adaptive_Write_Policy");

		hasCtlrAssign = device.getPage52().getModeConfigurable(0x100);
		hasLdAssign = device.getPage52().getModeConfigurable(0x200);

		ArrayList[] valueList = new ArrayList[1];
		valueList[0] = new ArrayList();
		
		//Redundancy status 
		if (raidcmd.m_device.isRedundantEnabled()){
			// Statuses 17/18 and 0/1 use the device's own status text, and 63 is reported as
			// degraded. Any other status adds no value for this row.
			if (raidcmd.m_device.getRedundantStatus() == 17 || raidcmd.m_device.getRedundantStatus() == 18){
				valueList[0].add(new String(raidcmd.m_device.getRedundantStatusString()));
			}else if (raidcmd.m_device.getRedundantStatus() == 0 || raidcmd.m_device.getRedundantStatus() == 1){
				valueList[0].add(new String(raidcmd.m_device.getRedundantStatusString()));					
			}else if (raidcmd.m_device.getRedundantStatus() == 63){
				valueList[0].add(new String(raidcmd.getProperty("command_show_redundancy_degraded")));					
			}
		}else{
			valueList[0].add(new String(raidcmd.getProperty("general_disabled")));
		}
		
		//show each ctrl status
		if (raidcmd.m_device.getControllerSlot() == 0){
			itemList.add(new String("Controller-A-status"));
			itemList.add(new String("Controller-B-status"));
		}else{
			itemList.add(new String("Controller-B-status"));
			itemList.add(new String("Controller-A-status"));
		}
		// The local controller is always reported as present. The peer is reported present only
		// for status 17 or 18.
		valueList[0].add(new String("true"));
		if (raidcmd.m_device.getRedundantStatus() == 17 || raidcmd.m_device.getRedundantStatus() == 18){
			valueList[0].add(new String("true"));
		}else{
			valueList[0].add(new String("false"));
		}
		
		//Redundant controller communication channel
		itemList.add(new String("Redundant Controller Communication Channel"));
		int rccChanelType = device.getPage52().getCurrentRedundantConRccChannelType();
		//RCC mode
		int rccType = 0;
		int hcType = -1;
		ArrayList<Channel> channels = device.dataManager.getEIObjects(10);
		Iterator chs_itr = channels.iterator();
		while(chs_itr.hasNext()){
			Channel channel = (Channel)chs_itr.next();
			// Non-network channels are always considered; network channels only when mode bit 1 is
			// set.
			if( channel.getChannelType() != Channel.Network || (channel.getChannelMode()&1)>0 ) { 
				int mode = channel.getChannelMode();
				// Bit 0x40 marks a channel used for controller communication, and the low six bits
				// hold its type. For example, type 0x44 gives rccType 4, shown as SATA.
				if( (channel.getChannelType() &0x40) > 0 ){
					if( (mode&1) != 0 ) {
						rccType = channel.getChannelType() & 0x3F;				
					}
				}else if( (mode&1)==1 && (mode&0x200)==0 ) {
					hcType = channel.getChannelType();
				}
			}
		} 	
		// Type 0 is serial and type 1 is resolved from the scanned channels. Any other type, or an
		// unmatched type-1 case, adds no value.
		if( rccChanelType == 0 ) {
			valueList[0].add(new String("RS 232"));
		}else if( rccChanelType == 1 ){
			if(rccType==4){
				valueList[0].add(new String("SATA Channel"));
			}else if(rccType==Channel.PCIE){
				valueList[0].add(new String("PCI-E Channel"));
			}else if( hcType==0 ){
				valueList[0].add(new String("SCSI Channel"));
			}else if( hcType==2 ){
				valueList[0].add(new String("Fibre Channel"));
			}
		}
		
		// This row appears only when redundancy is enabled; bit 0x4000 selects Enable.
		if (device.isRedundantEnabled()) {
			itemList.add(new String("Controller Reduction"));
			if ( (modeFlags&0x4000)>0) {
				valueList[0].add(new String("Enable"));
			}else{
				valueList[0].add(new String("Disable"));
			}
		}
		
		// The three-way wording is used only when both the firmware feature and the customization
		// are active. Otherwise policy 0 or 1 maps to Disable or Enable.
		if( hasRedundantWritePolicy && hasRedundantWritePolicy3item ){
			itemList.add(new String("Cache Synchronization on Write-Through"));
			
			if( RaidToolLib.getRedundantWritePolicy(device) == 2 ){
				valueList[0].add(new String("RC backup for Write-back and Write-Through"));
			}else if( RaidToolLib.getRedundantWritePolicy(device) == 1 ){
				valueList[0].add(new String("RC backup for Write-back only"));
			}else{
				valueList[0].add(new String("No RC backup for either Write-back or Write-Through"));
			}
		}else{
			itemList.add(new String("Cache Synchronization on Write-Through"));

			if( RaidToolLib.getRedundantWritePolicy(device) == 0 ){
				valueList[0].add(new String("Disable"));
			}else if( RaidToolLib.getRedundantWritePolicy(device) == 1 ){
				valueList[0].add(new String("Enable"));
			}
		}
		if( hasCtlrAssign ){
			itemList.add(new String("Redundant Controller Resource Assignment Policy"));
			// Bit 0x100 set means assignment by location, clear means by role. The row appears
			// only when page 52 reports the mode as configurable.
			if( (modeFlags & 0x100)>0 ){
				valueList[0].add(new String("Resource Assignment by Controller Location"));
			}else{
				valueList[0].add(new String("Resource Assignment by Controller Role"));
			}
		}
			
		if( hasLdAssign ){
			itemList.add(new String("Redundant Controller Logical Drive Assignment Method"));
			// Bit 0x200 set means automatic drive assignment.
			if( (modeFlags&0x200)>0 ){
				valueList[0].add(new String("Logical Drive Assignment is Automatic"));
			}else{
				valueList[0].add(new String("Logical Drive Assignment is User-Configurable"));
			}
		}
		
		if( hasAdaptivePolicy ){
			itemList.add(new String("Adaptive Write Policy"));
			// Bit 0x10 drives the adaptive write policy row.
			if( (modeFlags & 0x10)>0 ){
				valueList[0].add(new String("Enable"));
			}else{
				valueList[0].add(new String("Disable"));
			}
		}
		
		if( hasRemoteRedundant ){
			itemList.add(new String("Remote Redundant Controller"));
			if( (modeFlags&4)>0 ){
				valueList[0].add(new String("Enable"));
			}else{
				valueList[0].add(new String("Disable"));
			}
		}
		stdOP.setValues("", 1, 0, "", null, itemList, valueList);
		if (toOutput){
			raidcmd.println(stdOP.getOutput());
		}else{
			raidcmd.println(stdOP.getResult());
		}
		return 0;
	}

	/**
	 * Returns a list of host wwn with alias, if existed
	 * @param device Device
	 * @return String
	 * @see Device
	 */
	public String getHostWWN(Device device){
		// Builds one line per fibre host-channel port WWN, followed by a symbolic name when a
		// matching host LUN package exists.
		String str="Fibre channel does not exist!";

		Channel[] chs= device.getHostChannel(); 
		str ="";
		Vector wwns = null;
		try {
			// If the lookup fails, wwns stays null and no symbolic names are appended.
			wwns = device.getHostLun(255, 255, 255);
		} catch (AgentException e) {
		} catch (EIException e) {
		}

		for (int i = 0; i < chs.length; i++) {
			Channel ch = chs[i];
			if (Channel.FIBER == ch.getChannelType() && ch.getDriveHostMode() == Channel.HOST) {

				String[][] ids = null;
				try {
					ids = device.getHostIdentifier(ch.getLogicalChannelNumber(), 1);
				} catch (AgentException e) {
				} catch (EIException e) {
				}

				for (int j=0; j<ids.length; j++){
					str = str + "[" + ch.getPhysicalChannelNumber() + "] Port_Name WWN: " + ids[j][2];
					if ( (wwns != null) && (wwns.size() > 0)) {
						LunPackage lun = null;
						for (int k = 0; k < wwns.size(); k++) {
							lun = (LunPackage) wwns.get(k);
							// Only type-1 packages are matched, and the WWN comparison ignores
							// case. The first match is used.
							if (lun.getPackageType() == 1 && lun.getHostId().equalsIgnoreCase(ids[j][2])) {
								str = str + " SymbolicName: " + lun.getName();
								break;
							}
						}
					}
					str = str +"\n";
				}
			} 
		}
		return str;
	}

	/**
	 * Displays the current WWNs on the SAN
	 * 
	 * @param raidcmd RaidCmd
	 * @param arrayParms array of parameters
	 * @param toOutput true --> print the formatted output, false --> print the raw result
	 * @param final_or_not true --> list layout, false --> alternate layout
	 * @return 0, or the result of the invalid parameter report
	 */
	private  int showHostWWN(RaidCmd raidcmd , String[] arrayParms , boolean toOutput, boolean final_or_not) throws AgentException, EIException{
		// At most one argument after the command is accepted; otherwise the third element is
		// reported as invalid.
		if (arrayParms.length > 2) {
			return RaidToolLib.invalidParamter(raidcmd,
					"command_result_invalid_param", new String[] { arrayParms[2]
					                                                          + "" });
		}
		Device device = raidcmd.m_device;
		StdOutput stdOP = raidcmd.stdOP;
		boolean isInit = true;
		for(int i = 1; i < arrayParms.length; i ++){
			if(arrayParms[i].equals("-noinit")){
				isInit = false;
			}
		}

		if(isInit){
			device.initWWNs();
		}

		ArrayList<wwnObject> wwns = device.dataManager.getEIObjects(DataManager.WWN);
		ArrayList<Channel> channels = device.dataManager.getEIObjects(10);
		int len = 0;
		ArrayList itemList = new ArrayList();
		ArrayList tempValList = new ArrayList();
		ArrayList[] valueList = null;

		itemList.add(new String("CH"));
		itemList.add(new String("Attached"));
		itemList.add(new String("WWN"));
		itemList.add(new String("Alias"));   
		itemList.add(new String("Group"));
	
		int wwnObjSize = wwns.size();
		// Maps are keyed by host ID, so a duplicate ID keeps the last object. wwnMap_Check ends up
		// holding the known WWNs not seen on any channel.
		HashMap<String, wwnObject> wwnMap = new HashMap<String, wwnObject>();
		HashMap<String, wwnObject> wwnMap_Check = new HashMap<String, wwnObject>();
		for(int i=0; i<wwnObjSize; i++){
			wwnObject wwn = wwns.get(i);
			wwnMap.put(wwn.getHostId(), wwn);
			wwnMap_Check.put(wwn.getHostId(), wwn); 
		}
		
		Iterator chs_itr = channels.iterator();
		while(chs_itr.hasNext()){
			Channel channel = (Channel)chs_itr.next();
			if( channel.getChannelType() != Channel.Network || (channel.getChannelMode()&1)>0 ){
				if( channel.isHost() ){
					int idslength=0;
					String[][] ids = null;
					try{
						ids = (String[][])channel.getHostIdentifier();
						idslength=ids.length;
					}catch (Exception e){
					}
				
					String[] wwnId = new String [idslength];
					int delNum = 0;
					for(int j=0; j<idslength; j++){
						// Empty identifiers, and those with "00D023" starting at index 4, are not
						// listed.
						if( !"".equals(ids[j][2]) && ids[j][2].indexOf("00D023") != 4){
							String chl = String.valueOf(channel.getPhysicalChannelNumber());
							String slot = "";
							wwnObject wwn = null;

							// Column 3 holds the slot letter; any other value leaves Attached
							// empty.
							if("A".equals(ids[j][3])){
								slot = "Slot A";
							}else if("B".equals(ids[j][3])){
								slot = "Slot B";
							}
							
							ArrayList value = new ArrayList();
							value.add(chl);
							value.add(slot);
							if((wwn = wwnMap.get(ids[j][2])) != null){
								value.add(wwn.getHostId());
								value.add(wwn.getAliasName());
								value.add(wwn.getGroup());
								// Matched IDs are collected here and removed from wwnMap_Check
								// after the channel's last identifier. Unused entries are null,
								// which HashMap.remove ignores.
								wwnId[delNum] = ids[j][2];
								delNum = delNum+1;
							}else{
								value.add(ids[j][2]);
								value.add(new String());
								value.add(new String());
							}
							tempValList.add(value);
							len++;
						}
						if(j == idslength-1){
							for(int y=0; y<wwnId.length; y++){
								wwnMap_Check.remove(wwnId[y]);
							}							
						}
					}	
				}
			}
		}
		
		wwnObject wwn;
		// Known WWNs with no channel entry are listed with empty CH and Attached columns.
		Iterator it = wwnMap_Check.values().iterator();
		while (it.hasNext()) {
			wwn = (wwnObject)it.next();
			ArrayList value = new ArrayList();
			value.add(new String());
			value.add(new String());
			value.add(wwn.getHostId());
			value.add(wwn.getAliasName());
			value.add(wwn.getGroup());
			
			tempValList.add(value);
			len++;					
		}
		
		// len equals the number of rows in tempValList, so the array is filled completely.
		valueList = new ArrayList[len];
		for(int i=0; i<tempValList.size(); i++){
			valueList[i] = (ArrayList)tempValList.get(i);
		}

		if(final_or_not == true){
			// Layout 1 or 2 is chosen by final_or_not. Headers are dropped when there are no rows.
			raidcmd.stdOP.setValues("", 1, -1, "", null, (len == 0) ? null : itemList, valueList);
		}else{
			raidcmd.stdOP.setValues("", 2, -1, "", null, (len == 0) ? null : itemList, valueList);
		}
		if(toOutput){
			raidcmd.println(stdOP.getOutput(0,
					"command_show_host-wwn_shown",
					new String[] { len + "" }));
		}else{
			raidcmd.println(stdOP.getResult());
		}

		return 0;
	}

	/**
	 * Returns if a LUN is mapped to an ID Chl
	 * @param dev Device
	 * @param logicalChlNum logical channel number
	 * @param scsiIdP scsi identifier
	 * @param iLun in LUN
	 * @return boolean
	 */
	private boolean isILunMapped(Device dev, int logicalChlNum, int scsiIdP, int iLun){
		// Simple and wildcard mappings are checked first. Filter mapping is consulted only for
		// non-iSCSI channels on devices without filter support.
		boolean enableFilter = dev.supportFilter();
		boolean enableWWn = false;
		boolean enableAdvIscsi = false;
		if (dev.isLogicalChannelNumISCSI(logicalChlNum)){
			enableAdvIscsi = true;
		}else{
			enableWWn = true;
		}
		if (dev.isSimpleMapped(logicalChlNum, scsiIdP, iLun) == 1){
			return true;
		}else if (dev.isWildCardMapped(logicalChlNum, scsiIdP, iLun) == 1){
			return true;
		}else if (enableAdvIscsi || (enableFilter && enableWWn) ){
			// filter mapping is not checked in this case
		}else if (dev.isFilterMapped(logicalChlNum, scsiIdP, iLun) == 1){
			return true;
		}

		return false;
	}

	/**
	 * Builds, for each host channel, the ILUNs and HLUNs still free per SCSI ID, along with the
	 * host IDs of LUN filter entries. Data comes out as a table, and retVal chooses between the
	 * summary message and the raw result.
	 */
	private int getAvailableLuns(RaidCmd raidcmd, String[] arrayParms, boolean retVal, boolean showList) throws AgentException, EIException, JSONException {
		Device m_device = raidcmd.m_device;
		StdOutput stdOP = raidcmd.stdOP;
		ArrayList itemList = new ArrayList();
		ArrayList[] valueList = null;
		Channel channelData = null;
		int[] t_hostScsiIdSec;
		JSONArray hostScsiIds;
		boolean isMapped = false;
		ArrayList<filterObject> lunFilterEntries;
		// 10: channel objects
		ArrayList<Channel> bufferData = m_device.dataManager.getEIObjects(10);
		JSONArray channelJsonArray = new JSONArray();
		
		//collect available LUNs per host channel
		for (Channel it : bufferData) {
			channelData = it;
			// Network channels count only when bit 0 of the mode is set. Non-host channels are
			// always skipped.
			if (channelData.getChannelType() == Channel.Network) {
				if ((channelData.getChannelMode() & 1) == 0) {
					continue;
				}
			}
			if (channelData.isHost() == false) {
				continue;
			}

			JSONObject channelJson = new JSONObject();
			int channelNum = channelData.getLogicalChannelNumber();
			t_hostScsiIdSec = channelData.getHostIdList(false);
			int[] t_hostScsiIdPri = channelData.getHostIdList(true);
			ArrayList<Integer> scsiIds = new ArrayList<Integer>();
			// Primary IDs are listed before secondary IDs, and the JSON output keeps that order.
			for (int scsiIdPri: t_hostScsiIdPri) {
				scsiIds.add(Integer.valueOf(scsiIdPri));
			}
			for (int scsiIdSec: t_hostScsiIdSec) {
				scsiIds.add(Integer.valueOf(scsiIdSec));
			}
			
			hostScsiIds = new JSONArray();
			for (Integer scsiId: scsiIds) {
				//calculate hlun and ilun for using
				JSONArray h = new JSONArray();
				JSONArray i = new JSONArray();
				
				JSONObject ilunHostIdMap = new JSONObject();
				JSONObject scsiIdObj = new JSONObject();
				
				int scsiIdInt = scsiId.intValue();
				// LUN filter entries are read once per SCSI ID and matched on channel, ID and ILUN
				// below.
				lunFilterEntries = m_device.dataManager.getEIObjects(DataManager.LUN_FILTER);
				for (int ilun = 0; ilun < m_device.getPage61().getCurrentLuns(); ++ilun) {
					//calculate map infomation for using
					JSONArray ilunHostIdMapArray = new JSONArray();
					// ILUNs already mapped on this channel/ID are left out of every list,
					// including the filter host ID map.
					if(isILunMapped(m_device, channelNum, scsiIdInt, ilun)) {
						continue;
					}
					
					for (filterObject fobjForCheck : lunFilterEntries) {
						if (fobjForCheck.getChannelNum() != channelNum) {
							continue;
						}
						if (fobjForCheck.getScsiID() != scsiIdInt) {
							continue;
						}
						if (fobjForCheck.getLunNum() != ilun) {
							continue;
						}
						String maphostId = fobjForCheck.getHostId();
						ilunHostIdMapArray.put(maphostId);
					}
					int ilunHostIdMapCount = ilunHostIdMapArray.length();
					if (ilunHostIdMapCount > 0) {
						ilunHostIdMap.put(String.valueOf(ilun), ilunHostIdMapArray);						
					}
					//calculate hlun and ilun for using
					if (m_device.isSupportNewFilter) {
						// With the new filter scheme, an ILUN counts as free only when none of its
						// HLUNs is mapped. Free HLUNs are still collected when some HLUN is
						// mapped.
						isMapped = false;
						for (int calIlun = 0; calIlun < m_device.hLunList[ilun].size(); ++calIlun) {
							int hlun = m_device.hLunList[ilun].get(calIlun);
							if (m_device.isHLunMapped(channelNum, scsiIdInt, ilun, hlun) != 0) {
								isMapped = true;
								continue;
							}
							h.put(hlun);
						}
						if (!isMapped) {
							i.put(ilun);						
						}
					} else {
						i.put(ilun);
					}										
				}
				scsiIdObj.put("scsiId", scsiIdInt);
				scsiIdObj.put("hlunList", h);
				scsiIdObj.put("ilunList", i);
				scsiIdObj.put("ilunHostIdMap", ilunHostIdMap);
				hostScsiIds.put(scsiIdObj);							
			}
			// The output is keyed by physical channel number, while the lookups above use the
			// logical number.
			channelJson.put("channelNum", channelData.getPhysicalChannelNumber());
			channelJson.put("listByScsiId", hostScsiIds);
			channelJsonArray.put(channelJson);
		}
		//fill data for using
		int arrLen = channelJsonArray.length();
		valueList = new ArrayList[arrLen];
		itemList.add(new String("channelNum"));
		itemList.add(new String("listByScsiId"));
		for (int i = 0; i < arrLen; i++) {
			valueList[i] = new ArrayList();
			valueList[i].add(channelJsonArray.getJSONObject(i).get("channelNum"));
			valueList[i].add(channelJsonArray.getJSONObject(i).get("listByScsiId"));
		}
		if (showList) {
			// Display modes 1 and 2 differ only through showList. An empty result passes null
			// headers so no table is drawn.
			raidcmd.stdOP.setValues("", 1, -1, "", null, arrLen == 0 ? null : itemList, valueList);

		} else {
			raidcmd.stdOP.setValues("", 2, -1, "", null, arrLen == 0 ? null : itemList, valueList);
		}

		if (retVal) {
			raidcmd.println(stdOP.getOutput(0, "command_show_availableLuns_shown", new String[]{arrLen + ""}));

		} else {
			raidcmd.println(stdOP.getResult());
		}
		return 0;
	}

	public int getHostHBAWWN(RaidCmd raidcmd, String[] arrayParms, boolean retVal) {
		// Only fibre, SAS or InfiniBand host channels carry WWNs. Any other configuration is
		// reported as unsupported before any device query is made.
		if (!raidcmd.m_device.isHCFibre() && !raidcmd.m_device.isHCSAS() && !raidcmd.m_device.isHCInfiniBand()) {
			return RaidToolLib.notSupportFW(raidcmd, "command_support_fibre_or_sas_host_channel_only", null);
		}

		// collect fibre host channel information
		ArrayList<Channel> chs = new ArrayList<Channel>();
		Channel[] hostChs = raidcmd.m_device.getHostChannel();

		for (Channel ch : hostChs) {
			if (ch.isFibreHost() || ch.isSASHost() || ch.isFCoEHost() || ch.isInfiniBandHost()) {
				chs.add(ch);
			}
		}

		boolean isRedundant = raidcmd.m_device.isRedundantEnabled();
		boolean isAssignByLocation = raidcmd.m_device.isAssignByLocation();

		{
			String strFibre = "";
			String strDetected = "";
			String strSymbolic = "";
			ArrayList itemList = new ArrayList();
			ArrayList[] valueList = null;
			String[][] ids;

			itemList.add(new String("CH"));
			itemList.add(new String("ID"));
			itemList.add("WWNN");
			itemList.add("WWPN");

			Vector wwns = null;

			try {
				// The host LUN list is fetched with wildcard (0xff) channel and ID. A failure
				// leaves wwns null, and the lookups below are then skipped.
				wwns = raidcmd.m_device.getHostLun(0xff, 0, 0xff);
			} catch (AgentException ae) {
			} catch (EIException ee) {
			}

			int hostIdCnt = 0;

			for (Channel ch : chs) {
				ids = null;
				try {
					ids = raidcmd.m_device.getHostIdentifier(ch.getLogicalChannelNumber(), 1);
				} catch (AgentException ae) {
				} catch (EIException ee) {
				}

				for (int j = 0; j < ids.length; j++) {
					if (wwns != null && wwns.size() > 0) {
						LunPackage lun = null;

						for (int k = 0; k < wwns.size(); k++) {
							lun = (LunPackage) wwns.get(k);
							if (lun.getPackageType() == 1) {
								if (lun.getHostId().equalsIgnoreCase(ids[j][2])) {
									break;
								}
							}
						}
					}
					// hostIdCnt must equal the number of rows the second pass writes, since
					// valueList is sized from it. The second pass advances wwnnC through the same
					// ids array for both primary and secondary IDs.
					hostIdCnt++;
				}
			}

			valueList = new ArrayList[hostIdCnt];

			int valueId = 0;

			for (Channel ch : chs) {
				ids = null;
				int wwnnC = 0;
				try {
					ids = raidcmd.m_device.getHostIdentifier(ch.getLogicalChannelNumber(), 1);
				} catch (AgentException ae) {
				} catch (EIException ee) {
				}
				String idStr = "";
				if (ch.getHostIdList(true).length != 0) {
					int[] ids1 = ch.getHostIdList(true);
					String tmp = "";

					for (int p = 0; p < ids1.length; p++) {
						if (isRedundant) {
							tmp = (isAssignByLocation ? "AID:" : "PID:") +
								ids1[p];
						} else {
							tmp = "ID:" + ids1[p];
						}
						idStr = tmp;
						valueList[valueId] = new ArrayList();
						valueList[valueId].add(String.valueOf(ch.getPhysicalChannelNumber()));
						valueList[valueId].add(idStr);
						// ids is indexed by a running counter shared by primary and secondary IDs,
						// so it must hold at least one entry per host ID on the channel, or this
						// throws.
						valueList[valueId].add(ids[wwnnC][1]);
						valueList[valueId].add(ids[wwnnC][2]);

						if (wwns != null && wwns.size() > 0) {
							LunPackage lun = null;

							for (int k = 0; k < wwns.size(); k++) {
								lun = (LunPackage) wwns.get(k);
								if (lun.getPackageType() == 1) {
									if (lun.getHostId().equalsIgnoreCase(ids[wwnnC][1])) {
										break;
									}
								}
							}
						}
						valueId++;
						wwnnC++;
					}
				} else {
					if (isRedundant) {
						idStr = (isAssignByLocation ? "AID:" : "PID:") +
							"N/A";
					} else {
						idStr = "ID:N/A";
					}
				}

				if (ch.getHostIdList(false).length == 0) {
					if (isRedundant) {
						idStr = (isAssignByLocation ? "BID:" : "SID:") +
							"N/A";
					} else {
						idStr = "ID:N/A";
					}
				} else {
					// Secondary IDs are listed only when redundancy is enabled. In
					// single-controller mode only primary IDs produce rows.
					if (isRedundant) {
						int[] ids1 = ch.getHostIdList(false);
						String tmp = "";

						for (int p = 0; p < ids1.length; p++) {
							if (isRedundant) {
								tmp = (isAssignByLocation ? "BID:" : "SID:") +
									ids1[p];
							} else {
								tmp = "ID:" + ids1[p];
							}
							idStr = tmp;
							valueList[valueId] = new ArrayList();
							valueList[valueId].add(String.valueOf(ch.getPhysicalChannelNumber()));
							valueList[valueId].add(idStr);
							valueList[valueId].add(ids[wwnnC][1]);
							valueList[valueId].add(ids[wwnnC][2]);

							if (wwns != null && wwns.size() > 0) {
								LunPackage lun = null;

								for (int k = 0; k < wwns.size(); k++) {
									lun = (LunPackage) wwns.get(k);
									if (lun.getPackageType() == 1) {
										if (lun.getHostId().equalsIgnoreCase(ids[wwnnC][1])) {
											break;
										}
									}
								}
							}
							valueId++;
							wwnnC++;
						}
					}
				}
			}

			// With no rows, headers and values are cleared so no empty table is printed. valueId
			// then stays 0 and the section string remains empty.
			if (hostIdCnt == 0) {
				itemList.clear();
				valueList = null;
			}

			if (valueId > 0) {
				stdOP.setValues(raidcmd.getProperty("command_show_wwn_fibre_host_channel") + ":",
						2, -1,
						"", null, itemList, valueList);
				if (retVal) {
					strFibre = stdOP.getOutput();

				} else {
					strFibre = stdOP.getResult();
				}
			}

			itemList.clear();
			itemList.add(new String("CH"));
			itemList.add("Attached");
			itemList.add(new String("WWN"));

			wwns = null;

			try {
				wwns = raidcmd.m_device.getHostLun(0xff, 0, 0xff);
			} catch (AgentException ae) {
				raidcmd.println(ae.toString());
			} catch (EIException ee) {
				raidcmd.println(ee.toString());
			}

			int valCnt = 0;

			for (Channel ch : chs) {
				if (ch.getDriveHostMode() != Channel.HOST) {
					continue;
				}
				ids = null;
				try {
					ids = raidcmd.m_device.getHostIdentifier(ch.getLogicalChannelNumber(), 0);
				} catch (AgentException ae) {
				} catch (EIException ee) {
				}

				// This counting pass must select the same channels as the fill pass, host mode
				// only. Otherwise valueList is too short or leaves null rows.
				if (ids.length != 0) {
					valCnt += ids.length;
				}
			}

			valueList = new ArrayList[valCnt];
			valueId = 0;

			for (Channel ch : chs) {
				if (ch.getDriveHostMode() != Channel.HOST) {
					continue;
				}
				ids = null;
				try {
					ids = raidcmd.m_device.getHostIdentifier(ch.getLogicalChannelNumber(), 0);
				} catch (AgentException ae) {
				} catch (EIException ee) {
				}

				for (int j = 0; j < ids.length; j++) {
					valueList[valueId] = new ArrayList();

					valueList[valueId].add(new String(String.valueOf(ch.getPhysicalChannelNumber())));

					if ("A".equals(ids[j][3])) {
						valueList[valueId].add("SlotA");
					} else
					if ("B".equals(ids[j][3])) {
						valueList[valueId].add("SlotB");
					}
					valueList[valueId].add(new String(ids[j][2]));

					if (wwns != null) {
						if (wwns.size() > 0) {
							LunPackage lun = null;

							for (int k = 0; k < wwns.size(); k++) {
								lun = (LunPackage) wwns.get(k);
								if (lun.getPackageType() == 1) {
									if (lun.getHostId().equalsIgnoreCase(ids[j][2])) {
										break;
									}
								}
							}
						}
					}

					// If the slot field matched neither "A" nor "B", the row has only the channel.
					// An empty cell is added so that column positions stay aligned with the
					// headers.
					if (valueList[valueId].size() == 1) {
						valueList[valueId].add(new String(""));
					}
					valueId++;
				}
			}

			Vector hostLuns = null;
			Iterator i;

			boolean first = true;

			try {
				hostLuns = raidcmd.m_device.getHostLun(0xFF, 0,
					0xFF);
			} catch (Exception e) {
			}

			if (valCnt == 0) {
				itemList.clear();
				valueList = null;
			}

			if (valueId > 0) {
				stdOP.setValues(raidcmd.getProperty("command_show_detected_host_hba_wwn") + ":",
						2, -1,
						"", null, itemList, valueList);

				if (retVal) {
					strDetected = stdOP.getOutput();

				} else {
					strDetected = stdOP.getResult();
				}
			}

			itemList.clear();
			itemList.add("Host-ID/WWN");
			itemList.add("Name");

			valueList = null;
			// hostLuns stays null if the lookup above throws. It is also used for the
			// symbolic-name table.
			valueList = new ArrayList[hostLuns.size()];

			int cnt = 0;

			for (i = hostLuns.iterator(); i.hasNext();) {
				LunPackage entry = (LunPackage) i.next();
				valueList[cnt] = new ArrayList();

				valueList[cnt].add(entry.getHostId());
				valueList[cnt].add(entry.getAliasName());
				++cnt;
				first = false;

			}

			if (cnt != 0) {
				stdOP.setValues("Symbolic names for host WWN:",
						2, 0,
						"", null, itemList, valueList);

				if (retVal) {
					strSymbolic = stdOP.getOutput();

				} else {
					strSymbolic = stdOP.getResult();
				}
			} else {
				itemList.clear();

				valueList = null;

				stdOP.setValues("", 2, 0,
						"", null, itemList, valueList);

				if (retVal) {
					strSymbolic = stdOP.getOutput();
				} else {
					strSymbolic = stdOP.getResult();
				}
			}

			raidcmd.println(strFibre + strDetected + strSymbolic);

			return stdOP.getRetCode();
		}

	}

	/**
	 * Prints the allowed stripe sizes for each RAID level, for every level or for a
	 * comma-separated list in arrayParms[1]. Any unknown name rejects the whole command.
	 */
	public int getLdStripesizeList(RaidCmd raidcmd, String[] arrayParms, boolean retVal) {
		int[] raidLevels = null;
		ArrayList itemList;
		ArrayList[] valueList;
		int cnt;
		int tol;
		ValidValueList[] stripeList;
		if (arrayParms.length == 2) {
			String[] ids = arrayParms[1].split(",");
			raidLevels = new int[ids.length];
			for (int i = 0; i < ids.length; i++) {
				String id = ids[i].toLowerCase();
				if (id.equalsIgnoreCase("nr")) {
					raidLevels[i] = -1;
					continue;
				}
				if (id.equalsIgnoreCase("r0")) {
					raidLevels[i] = 0;
					continue;
				}
				if (id.equalsIgnoreCase("r1")) {
					raidLevels[i] = 1;
					continue;
				}
				// User RAID names map to stripe table indices, not to level numbers: r3 is 2, r5
				// is 4, r6 is 5, and index 3 is never produced.
				if (id.equalsIgnoreCase("r3")) {
					raidLevels[i] = 2;
					continue;
				}
				if (id.equalsIgnoreCase("r5")) {
					raidLevels[i] = 4;
					continue;
				}
				if (id.equalsIgnoreCase("r6")) {
					raidLevels[i] = 5;
					continue;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, "command_invalid_raid_level", new String[]{ids[i] + ""});
				}
			}
		}
		valueList = null;
		itemList = null;
		tol = 0;
		try {
			stripeList = raidcmd.m_device.getLogicalDriveStripeValueList();
			// With no filter there is one slot per stripe table entry plus one. The extra index
			// lets the loop below emit an NRAID row ahead of RAID0, which takes the k slot but not
			// a j step.
			cnt = (raidLevels == null) ? stripeList.length + 1 : raidLevels.length;
			int id = 0;
			for (int k = 0; k < cnt; k++) {
				if (raidLevels == null) {
					id = k;
				} else {
					id = raidLevels[k];
				}
				// Level index 3 has no user-facing RAID level, so it is left out of the row count.
				// The fill loop skips it the same way, so the two loops must stay in step.
				if (id == 3) {
					continue;
				}
				tol++;
			}

			if (tol != 0) {
				valueList = new ArrayList[tol];
				itemList = new ArrayList();
				itemList.add(new String("RAID-level"));
				itemList.add(new String("Available-stripe-size-in-KB"));
			}

			int k = 0;
			for (int j = 0; j < tol; j++) {
				valueList[k] = new ArrayList();
				
				if (raidLevels == null) {
					id = j;
				} else {
					id = raidLevels[j];
				}

				// NRAID is printed either as the extra row in the unfiltered list (id 0) or when
				// "nr" maps to -1. For -1 there is no stripe table lookup; the code continues
				// before stripeList[id] would be indexed with -1.
				if ((raidLevels == null) && (id == 0) || id == -1) {
					valueList[k].add("NRAID");
					valueList[k++].add("128(default)");
					if (id == -1) {
						continue;
					}
					// After the NRAID row uses slot k, a fresh row is started so RAID0 still gets
					// its own entry for the same id 0.
					valueList[k] = new ArrayList();
				}

				if (id == 0) {
					valueList[k].add(new String("RAID0"));
				} else if (id == 1) {
					valueList[k].add(new String("RAID1"));
				} else if (id == 2) {
					valueList[k].add(new String("RAID3"));
				} else if (id == 3) {
					continue;
				} else if (id == 4) {
					valueList[k].add(new String("RAID5"));
				} else if (id == 5) {
					valueList[k].add(new String("RAID6"));
				}

				int[] value = stripeList[id].getValueList();
				String val = "";

				for (int i = 0; i < value.length; i++) {
					if (i != 0) {
						val = val + ", ";
					}
					// Stripe values are stored as exponents and shown as a power of two: a stored
					// value of 8 gives 1 << 7 = 128 KB. Because of precedence the shift amount is
					// value[i] - 1.
					val = val + (1 << value[i] - 1);
					if (value[i] == stripeList[id].getDefaultValue()) {
						val = val + "(default)";
					}
				}

				valueList[k].add(new String(val));
				k++;
			}
		} catch (AgentException ae) {
			return RaidToolLib.Fail(raidcmd);
		} catch (EIException ee) {
			return RaidToolLib.EIException(raidcmd);
		}
		stdOP.setValues("", 2, 0,
			"command_show_stripe_support_raid_level", new String[]{tol + ""}, itemList, valueList);
		if (retVal) {
			raidcmd.println(stdOP.getOutput());

		} else {
			raidcmd.println(stdOP.getResult());
		}
		return stdOP.getRetCode();
	}

	/**
	 * These overloads default retVal to true, the human-readable output form.
	 */
	private int GetControllerInformation(RaidCmd raidcmd, String[] arrayParms) {
		return GetControllerInformation(raidcmd, arrayParms, true);
	}

	private int GetControllerEventTrigger(RaidCmd raidcmd, String[] arrayParms) {
		return GetControllerEventTrigger(raidcmd, arrayParms, true);
	}

	private int GetControllerDiskRaidParams(RaidCmd raidcmd, String[] arrayParms) {
		return GetControllerDiskRaidParams(raidcmd, arrayParms, true);
	}

	private int GetControllerDateTime(RaidCmd raidcmd, String[] arrayParms) {
		return GetControllerDateTime(raidcmd, arrayParms, true);
	}

	private int GetControllerDaylightSaving(RaidCmd raidcmd, String[] arrayParms) {
		return GetControllerDaylightSaving(raidcmd, arrayParms, true);
	}

	private int GetControllerRedundancyStatus(RaidCmd raidcmd, String[] arrayParms) {
		return GetControllerRedundancyStatus(raidcmd, arrayParms, true);
	}

	private int GetControllerCacheParameter(RaidCmd raidcmd, String[] arrayParms) {
		return GetControllerCacheParameter(raidcmd, arrayParms, true);
	}

	private int GetControllerDbFlushParameter(RaidCmd raidcmd, String[] parms) {
		return GetControllerDbFlushParameter(raidcmd, parms, true);
	}

	private int GetControllerDbFlushTestInfo(RaidCmd raidcmd, String[] parms) {
		return GetControllerDbFlushTestInfo(raidcmd, parms, true);
	}

	private int getAccessMode(RaidCmd raidcmd) {
		return getAccessMode(raidcmd, true);
	}

	private int getRS232Parameters(RaidCmd raidcmd, String[] arrayParms) {
		return getRS232Parameters(raidcmd, arrayParms, true);
	}

	private int GetControllerHostSideParameters(RaidCmd raidcmd, String[] arrayParms) {
		return GetControllerHostSideParameters(raidcmd, arrayParms, true);
	}

	private int getHostHBAWWN(RaidCmd raidcmd, String[] arrayParms) {
		return getHostHBAWWN(raidcmd, arrayParms, true);
	}

	private int GetControllerIscsiIQN(RaidCmd raidcmd, String[] arrayParms) {
		return GetControllerIscsiIQN(raidcmd, arrayParms, true);
	}

	private int GetControllerAllChannels(RaidCmd raidcmd, String[] arrayParms){
		return GetControllerAllChannels(raidcmd, arrayParms, true);
	}
	
	private int GetControllerDriveSideParameters(RaidCmd raidcmd, String[] arrayParms) {
		return GetControllerDriveSideParameters(raidcmd, arrayParms, true);
	}

	private int GetControllerDisks(RaidCmd raidcmd, String[] parms) {
		return GetControllerDisks(raidcmd, parms, true);
	}

	private int GetControllerLogicalDrive(RaidCmd raidcmd, String[] parms) {
		return GetControllerLogicalDrive(raidcmd, parms, true);
	}

	private int GetControllerLogicalVolume(RaidCmd raidcmd, String[] parms) {
		return GetControllerLogicalVolume(raidcmd, parms, true);
	}

	private int GetPartition(RaidCmd raidcmd, String[] parms) {
		return GetPartition(raidcmd, parms, true);
	}

	private int getHostLunMaps(RaidCmd raidcmd, String[] parms) {
		return getHostLunMaps(raidcmd, parms, true);
	}
	private int getSafteDevice(RaidCmd raidcmd, String[] arrayParms){
		return getSafteDevice(raidcmd, arrayParms, true);
	}
	private int getSafteDeviceFruId(RaidCmd raidcmd, String[] arrayParms) {
		return getSafteDeviceFruId(raidcmd, arrayParms, true);
	}
	private int getDevicePlaneID(RaidCmd raidcmd, String[] arrayParms)
	{
		String blank = "";
		String result = "";
		Device device = raidcmd.m_device;
		// Units are scanned in key-set order, and a later unit that matches overrides the ID found
		// earlier.
		SAFTEUnit unit = null;
		boolean foundID = false;
		boolean isInit = true;
		for(int i=1; i<arrayParms.length; i++)
		{
			if (arrayParms[i].equals("-noinit"))
				isInit = false;
		}	
		
		try
		{
			if(isInit) device.initAllSAFTEDevices();
			String planeID = "";
			Iterator units = device.SAFTEDevices.keySet().iterator();
			while(units.hasNext())
			{
				unit = (SAFTEUnit)units.next();
				// Only plane units with type code 3 are searched, and within them only devices
				// with type code 15. If no unit has such a device, the result is return code 14.
				if (unit.typeCode == 3)
				{
					Iterator devs = ((CopyOnWriteArrayList)device.SAFTEDevices.get(unit)).iterator();
					while(devs.hasNext())
					{
						SAFTEDevice dev = (SAFTEDevice)devs.next();
						if (dev.typeCode == 15)
						{
							byte[] id = device.getDevicePlaneID(dev.descriptor);
							StringBuffer stringBuf = new StringBuffer();
							// Each byte is widened to a char one by one, with no charset decoding.
							for(int i=0; i<id.length; i++)stringBuf.append((char)id[i]);
							planeID = stringBuf.toString();
						    foundID = true;
						    // only the first plane device of each unit is read
						    break;
						}
					}
				}
			}
			if(foundID)
			{
			    ArrayList itemList = new ArrayList();
				ArrayList[] valueList = new ArrayList[1];
				valueList[0] = new ArrayList();
				itemList.add(new String("Optional Product ID"));
				// A single-space ID is shown as empty.
				if(planeID.equalsIgnoreCase(" ")) planeID = "";
				valueList[0].add(new String(planeID));
				stdOP.setValues("", 1, 0, "", null, itemList, valueList);
		    	raidcmd.println(stdOP.getOutput());
				return 0;
			}
			else
			{
				stdOP.setValues("", 1, 14, "", null, null, null);
		    	raidcmd.println(stdOP.getOutput());
				return 14;
			}
		}
		catch (Exception ex)
		{
			// On any exception nothing is printed and 1 is returned.
			return 1;
		}
	}
	
	
	private int GetControllerInformation(RaidCmd raidcmd, String[] arrayParms, boolean fullOutput)
	{
		Device device = raidcmd.m_device;
    	StdOutput stdOP = raidcmd.stdOP;
		int retCode = 0;
		
        PAGE00 page00 = device.getPage00();
        PAGE18 page18 = device.getPage18();
        PAGE19 page19 = device.getPage19();
	    
        boolean isInit = true;
		for(int i=1; i<arrayParms.length; i++)
		{
			if (arrayParms[i].equals("-noinit"))
				isInit = false;
		}	
        if(isInit)
        {
			// Refresh failures are ignored, so the values printed below may come from earlier
			// data.
			try
			{
		        page00.refreshData();
		        page18.refreshData();
		        if (device.isRedundantEnabled())
		        {
		        	device.initControllerPagesData();
					device.initRedundantContrllerSerialNumber();
		        }
			}catch(Exception e){}
		}
	    try
	    {    
		    ArrayList itemList = new ArrayList();
		    // Redundant mode gives a second column for the partner controller. The size is read
		    // here, so a change in isRedundantEnabled() between this line and the check below
		    // could leave valueList[1] null.
		    ArrayList[] valueList = new ArrayList[device.isRedundantEnabled() ? 2 : 1];
		    itemList.add(new String("Name"));                     //index:0
		    itemList.add(new String("Logo"));
		    itemList.add(new String("Vendor"));
		    itemList.add(new String("Unique-ID"));
		    itemList.add(new String("Model"));
		    itemList.add(new String("CPU-Type"));
		    itemList.add(new String("Cache"));
		    itemList.add(new String("FW-version"));
		    itemList.add(new String("BR-version"));
		    itemList.add(new String("SN"));
		    itemList.add(new String("NVRAM-ID"));
		    itemList.add(new String("Location"));
		    itemList.add(new String("Host Board"));
		    itemList.add(new String("(Assign-by-location)"));
		    itemList.add(new String("(isSupportRollingUpgrade)"));
		    itemList.add(new String("buzzerState"));
		    
		    Vector[][] vHBs = device.getHostBoardDetail();
		    String hostboard0 = "";
		    String hostboard1 = "";
		    for(int s=0; s<vHBs.length; s++)
		    {
		    	Vector[] hbs = vHBs[s];
		    	
		    	for (int h = 0; h < hbs.length; h++)
		    	{
		    		Vector oneHostBoardDetail = hbs[h];
		    		if (oneHostBoardDetail != null)
		    		{
		    			// Element layout of a host board detail: 0 is the board index, 1 the name,
		    			// 2 enabled, 3 the serial number and 4 the controller slot it belongs to.
		    			int sn		= (Integer)oneHostBoardDetail.get(3);
		    			boolean enabled = (Boolean)oneHostBoardDetail.get(2);

		    			String strSN		= "";
		    			if (device.isSupportDualHostBoard())
		    			{
		    				// Board numbers are shown 1-based when dual host boards are supported.
		    				strSN += (" #"+((Integer)oneHostBoardDetail.get(0)+1)+": ");
		    			}
			    		strSN += (enabled ? ((String)oneHostBoardDetail.get(1)+", SN:"+sn+" (0x"+Integer.toHexString(sn).toUpperCase()+")") : "--");
		    			
		    			if((Boolean)oneHostBoardDetail.get(2))
		    			{
			    			// Boards in this controller's slot go to hostboard0, the first column.
			    			// All other enabled boards go to hostboard1, the partner column.
			    			// Several boards are joined with "; ".
			    			if(device.getControllerSlot() == (Integer)oneHostBoardDetail.get(4))
			    			{	
			    				if(!"".equals(hostboard0)) hostboard0+="; ";
			    				hostboard0+=strSN;
			    			}
			    			else
			    			{
			    				if(!"".equals(hostboard1)) hostboard1+="; ";
			    				hostboard1+=strSN;
			    			}
		    			}
		    		}
		    		
		    	}
		    }
		    
		    valueList[0] = new ArrayList();
	        valueList[0].add(new String(page18.getControllerName() == null || page18.getControllerName().equalsIgnoreCase("") ? "" : page18.getControllerName()));
	        valueList[0].add(new String(page18.getLogoName()));
            valueList[0].add(new String(page18.getVendorName()));
            // A UID of 0 is shown as empty, not as "0".
            valueList[0].add(new String(page18.getUID() == 0 ? "" : new String(Long.toHexString(page18.getUID())).toUpperCase()));
            valueList[0].add(new String(page18.getModelName()));
            valueList[0].add(new String(page00.getCPUType()));
            valueList[0].add(new String(this.getCacheSize(page00.getCacheSize(), raidcmd.m_device.getMemoryType())));
            valueList[0].add(new String(page19.getExFwVersion()));
            valueList[0].add(new String(page00.getBRVersion()));
            valueList[0].add(new String(String.valueOf(page00.getSerialNum())+" (0x"+Integer.toHexString(page00.getSerialNum()).toUpperCase()+")"));
            valueList[0].add(new String(page18.getAppendFileId() == null || page18.getAppendFileId().equalsIgnoreCase("") ? "" : page18.getAppendFileId()));
        	// The value at this index is "Location" and its order must match itemList; slot 0 is A
        	// and any other slot is B.
        	valueList[0].add(device.getControllerSlot() == 0 ? "Slot A" : "Slot B");
		    valueList[0].add(hostboard0);
        	valueList[0].add(device.isAssignByLocation() ? "Yes" : "No");
        	valueList[0].add(device.isCustomizedActive("Rolling_FW_Upgrade") ? "Yes" : "No");
        	try
        	{
        		// If the buzzer state cannot be read, an empty value is added so the row keeps the
        		// same number of entries as itemList.
        		valueList[0].add(device.getAgent().getBuzzerState(device.deviceID));
        	}catch (Exception e){valueList[0].add("");}
        	
			if (device.isRedundantEnabled())
			{
				valueList[0].trimToSize();
				valueList[1] = new ArrayList();
				for(int j=0; j<valueList[0].size(); j++) valueList[1].add("");
			    // Collections.copy needs the destination size to be at least the source size,
			    // which is why valueList[1] is first filled with blanks. The second controller row
			    // starts as a copy of the first; only SN (9), Location (11) and Host Board (12)
			    // are then replaced, so those indexes must follow the itemList order above.
			    Collections.copy(valueList[1], valueList[0]);
				// Index 9 must stay in step with "SN" in itemList.
				valueList[1].set(9, device.redundantSerialNumber);
				valueList[1].set(11, device.getControllerSlot() == 1 ? "Slot A" : "Slot B");
				valueList[1].set(12, hostboard1);
			}
		    		    
            stdOP.setValues("", 1, 0, "", null, itemList, valueList);
            if(fullOutput) raidcmd.println(raidcmd.stdOP.getOutput() + "\n");
            else raidcmd.println(raidcmd.stdOP.getResult() + "\n");
        }
    	catch (Exception e)
    	{
    		return RaidToolLib.Fail(raidcmd);
    	}
		return retCode;
	}
	
	public String getHostBoardName(Device target)
	{
		SAFTEUnit unit = null;
		SAFTEDevice dev = null;
		Iterator units = target.SAFTEDevices.keySet().iterator();
	    while(units.hasNext())
	    {
			unit = (SAFTEUnit)units.next();
			if (unit.typeCode == 2)
			{
				Iterator devs = ((CopyOnWriteArrayList)target.SAFTEDevices.get(unit)).iterator();
				while(devs.hasNext())
				{
					dev = (SAFTEDevice)devs.next();
					if (dev.typeCode == 14) return ((HostBoard)dev).deviceString;
				}
			}
		}
		return "";
	}
	
	public static String getTimeZoneString(int tz)
	{
	    String timeZone;
	    if (tz < 0) {
	        timeZone = "-";
	        tz = tz * -1;
	    }
	    else {
	        timeZone = "+";
	    }
	    // Units are quarter hours: the whole part tz/4 is the hour, padded to two digits, and tz%4
	    // times 15 gives the minutes. Example: -22 becomes "-05:30" and 8 becomes "+02:00". The
	    // sign is taken off first so that / and % work on a non-negative value.
	    timeZone += ((tz / 4 < 10 ) ? "0" : "" ) + Integer.toString(tz / 4)
	                + ":" + (tz % 4 == 0 ? "00" : Integer.toString((tz % 4) * 15));
	    return timeZone;
	}
	
	public static int getCtlrTimeDiff(RaidCmd raidcmd)
	{
		try
		{
			// Index 1 of getTime() holds the zone in quarter hours. Any failure, including a null
			// or a wrong element type, makes the method return 0.
			String timeZone = "GMT" + getTimeZoneString(((Integer)raidcmd.m_device.getTime().get(1)).intValue());
		    TimeZone tzRemote = TimeZone.getTimeZone(timeZone);
		    TimeZone tzLocal = TimeZone.getDefault();
		    // The remote zone is a fixed GMT offset, so getOffset(0) is its raw offset. The local
		    // offset is read at the instant getDSTSavings() milliseconds after the epoch, not at
		    // the current time. The result is remote minus local, in milliseconds.
		    return tzRemote.getOffset(0) - tzLocal.getOffset(tzLocal.getDSTSavings());
		}
		catch (Exception e){}
		return 0;
	}
	
	public static int getCtlrTimeOffset(RaidCmd raidcmd)
	{
		try
		{
			String timeZone = "GMT" + getTimeZoneString(((Integer)raidcmd.m_device.getTime().get(1)).intValue());
		    TimeZone tzRemote = TimeZone.getTimeZone(timeZone);
		    return tzRemote.getOffset(0);
		}
		catch (Exception e){}
		return 0;
	}
	
	private int GetControllerDateTime(RaidCmd raidcmd, String[] arrayParms, boolean fullOutput)
	{
	    ArrayList itemList = new ArrayList();
	    ArrayList[] valueList = new ArrayList[1];
	    valueList[0] = new ArrayList();
		int retCode = 0;
		int cityIndex = -1;
        itemList.add("Time-zone");
        itemList.add("Current");
        itemList.add("Uptime");
        if (raidcmd.m_device.isGS()) itemList.add("(City-index)");
        try
        {
		    SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
		    Date date;
		    int zone;
		    if (raidcmd.m_device.isGS()) {
		        // GS devices give the time in epoch seconds, the zone in quarter hours, and the
		        // city index in a separate call.
		        date = new Date(((Long)raidcmd.m_device.getTimeNewVersion().get(0)).longValue() * 1000);
		        zone = ((Integer)raidcmd.m_device.getTimeNewVersion().get(1)).intValue();
			    cityIndex = ((Integer)raidcmd.m_device.getDayLightSavingsTimeNewVersion().get(0)).intValue();
			}
		    else {
			    date = new Date(((Long)raidcmd.m_device.getTime().get(0)).longValue() * 1000);
		    	zone = ((Integer)raidcmd.m_device.getTime().get(1)).intValue();
		    }
    
		    String tz = new String(getTimeZoneString(zone));
		    valueList[0].add(tz);
		    df.setTimeZone(TimeZone.getTimeZone("GMT" + tz));
		    valueList[0].add(df.format(date));
		    // Index 2 of getTime() is read in both branches; it is formatted with the same zone as
		    // the uptime.
		    date.setTime(((Long)raidcmd.m_device.getTime().get(2)).longValue() * 1000);
		    valueList[0].add(df.format(date));
		    if (raidcmd.m_device.isGS()) valueList[0].add(cityIndex);
		    stdOP.setValues("", 1, 0, "", null, itemList, valueList);
		    if(fullOutput) raidcmd.println(stdOP.getOutput());
		    else raidcmd.println(stdOP.getResult());
        }
	    catch (AgentException ae)
        {
            retCode = 1;
        }
        catch (EIException ee)
        {
            retCode = 21;
        }
		return retCode;
	}
	
	private int GetControllerEventTrigger(RaidCmd raidcmd, String[] arrayParms, boolean fullOutput)
	{
		PAGE51 page51 = raidcmd.m_device.getPage51();
		String str = "";
		int temp = 0;
        boolean isInit = true;
		for(int i=1; i<arrayParms.length; i++)
		{
			if (arrayParms[i].equals("-noinit"))
				isInit = false;
		}	
        try
        {
            if(isInit) page51.refreshData();
	
            // Only the low 4 bits select the shutdown delay. 0 means it is enabled with no delay;
            // n picks entry n-1 of the valid value list.
            temp = page51.getIntValue("ForceControllerShutdownConditions") & 0xF;
            if(page51.getEventTrigger(5))
            {
                ValidValueList tempValueList = raidcmd.m_device.getPageDataValueList(5, 1, 12);
    
                if (temp == 0)
                    str = raidcmd.getProperty("general_enabled");
                else
                {
                    temp = tempValueList.getValueList()[temp - 1];
                    // Seconds are shown in hours when they divide exactly by 3600, otherwise in
                    // minutes when they divide by 60. Any other value leaves str empty.
                    if (temp == 3600)
                        str = "1 Hour";
                    else if (temp % 3600 == 0)
                        str = String.valueOf(temp / 3600) + " Hours";
                    else if (temp == 60)
                        str = "1 Min";
                    else if (temp % 60 == 0)
                        str = String.valueOf(temp / 60) + " Mins";
                }
            }
            else
                str = raidcmd.getProperty("general_disabled");
        }
        catch(Exception e){}
        
        PAGE21 page21 = raidcmd.m_device.getPage21();
        int rs232Cnt = page21.getRs232Count();
        
    	ArrayList itemList = new ArrayList();
    	ArrayList[] valueList = new ArrayList[1];
    	valueList[0] = new ArrayList();
    	
		if(RaidToolLib.isRedundantEnabled(raidcmd.m_device))
		{
			itemList.add(new String("Controller-failed"));
			valueList[0].add(new String(page51.getEventTrigger(0)?raidcmd.getProperty("general_enabled"):raidcmd.getProperty("general_disabled")));
		}
        
        Iterator units = raidcmd.m_device.SAFTEDevices.keySet().iterator();
        boolean bbuEnable = false;
        boolean isCBM = false;
        int powCount = 0;
        while(units.hasNext())
        {
        	SAFTEUnit unit = (SAFTEUnit)units.next();
            // Only units with type code 2 and the type 3 unit at I2C index 0 are checked for
            // battery devices.
            if (!(unit.typeCode == 2) && !(unit.typeCode == 3 && unit.I2CIndex==0))
                continue;

            CopyOnWriteArrayList list = new CopyOnWriteArrayList();
            // The devices are copied into a new list before they are iterated.
            list.addAll((CopyOnWriteArrayList)raidcmd.m_device.SAFTEDevices.get(unit));
            Iterator devs = list.iterator();
            while(devs.hasNext())
            {
            	SAFTEDevice dev = (SAFTEDevice)devs.next();
            	// Status bit 0x40 set means the device is not counted as a present battery or
            	// module.
            	if (dev.typeCode == 13 && (dev.status & 0x40) != 0x40)
            	{
            		bbuEnable = true;
            		isCBM = true;
            	}
            	if (dev.typeCode == 11 && (dev.status & 0x40) != 0x40) 
            	{
            		bbuEnable = true;
            		if(dev.toString().indexOf("Cache Backup Module") != -1) isCBM = true;
            	}
            	// powCount is counted here but never read.
            	if(dev.typeCode == 1) powCount++;
            }
        }
        if(bbuEnable)
        {
        	itemList.add(new String(RaidToolLib.isCBM(raidcmd.m_device)?"CBM-low-or-failed":"BBU-low-or-failed"));
        	valueList[0].add(new String(page51.getEventTrigger(1) ? raidcmd.getProperty("general_enabled") : raidcmd.getProperty("general_disabled")));
        }
        
        // The UPS item is shown for any RS-232 count other than exactly 1.
        if(rs232Cnt != 1)
        {
			itemList.add(new String("UPS-AC-power-loss"));
			valueList[0].add(new String(page51.getEventTrigger(2)?raidcmd.getProperty("general_enabled"):raidcmd.getProperty("general_disabled")));
        }
        
        itemList.add(new String("Power-supply-failed"));
        itemList.add(new String("FAN-failed"));
        itemList.add(new String("Temperature-exceeds-threshold"));
        valueList[0].add(new String(page51.getEventTrigger(3)?raidcmd.getProperty("general_enabled"):raidcmd.getProperty("general_disabled")));
        valueList[0].add(new String(page51.getEventTrigger(4)?raidcmd.getProperty("general_enabled"):raidcmd.getProperty("general_disabled")));
        // The last value pairs with "Temperature-exceeds-threshold" and holds the shutdown
        // condition text built above.
        valueList[0].add(new String(str));
            
        stdOP.setValues("", 1, 0, "", null, itemList, valueList);
        if(fullOutput) raidcmd.println(stdOP.getOutput());
        else raidcmd.println(stdOP.getResult());
     	return 0;
	}
	
	private int GetControllerDiskRaidParams(RaidCmd raidcmd, String[] arrayParms, boolean fullOutput)
	{
		return this.getDiskArrayParameter(raidcmd, arrayParms, fullOutput);
	}
	
	private int GetControllerUniqueIdentifier(RaidCmd raidcmd, String[] arrayParms, boolean fullOutput)
	{
		ArrayList itemList = new ArrayList();
		ArrayList[] valueList = new ArrayList[1];
		valueList[0] = new ArrayList();
		itemList.add(new String("Unique-ID"));
        valueList[0].add(new String(Long.toHexString(raidcmd.m_device.getUID()).toUpperCase()));
        stdOP.setValues("", 1, 0, "", null, itemList, valueList);
        if(fullOutput) raidcmd.println(stdOP.getOutput());
        else raidcmd.println(stdOP.getResult());
        return 0;
	}
	
	private int GetControllerRedundancyStatus(RaidCmd raidcmd, String[] arrayParms, boolean fullOutput)
	{
		return this.getRedundancyStatus(raidcmd, arrayParms, fullOutput);
	}
	
	private int showRemoteDisks(RaidCmd raidcmd, String[] arrayParms, boolean fullOutput)
	{
		// At most three parameters are accepted; the fourth one is reported as an invalid file.
		if(arrayParms.length>3) return RaidToolLib.invalidFile(raidcmd, arrayParms[3]);
		Device dev = raidcmd.m_device;
		boolean isInit = true;
		
		for(int i=1; i<arrayParms.length; i++)
		{
			if (arrayParms[i].equals("-noinit"))isInit = false;
		}
		if(isInit)
		{
			try
			{
				dev.initAllExtendedHostInfo();
				dev.initRemoteMediaExtents();
				dev.initAllLogicalDrives();
			}catch(Exception e){}
		}
		// Object type 41 is read as RemoteMediaExtent in the loop below.
		ArrayList remoteParts = dev.dataManager.getEIObjects(41);
		ArrayList itemList = new ArrayList();
		ArrayList[] valueList = new ArrayList[remoteParts.size()];
		RemoteMediaExtent mediaID;
		
		int idx = 0;
		for(int j=0; j<remoteParts.size(); j++)
		{
			valueList[j] = new ArrayList();
			mediaID = ((RemoteMediaExtent)remoteParts.get(j));
			// idx always equals j, so the index column is 0-based and in list order.
			valueList[j].add(Integer.toString(idx));
			valueList[j].add(Long.toHexString(mediaID.getDataServiceVolumeID()).toUpperCase());
			valueList[j].add(Long.toHexString(mediaID.getDeviceUid()).toUpperCase());
			valueList[j].add(mediaID.isBAT() ? "PART" : "LD");
			valueList[j].add(Integer.toHexString((int)mediaID.getLogicalVolumeID()).toUpperCase());
			// BAT entries always show partition 0.
			valueList[j].add(String.valueOf(mediaID.isBAT() ? 0 : mediaID.getPartIdx()));
			valueList[j].add(mediaID.getCapacity()+"MB");
			idx++;
		}
		itemList.add("Index");
		itemList.add("ID");
		itemList.add("Device");
		itemList.add("LD/PART");
		itemList.add("LD ID");
		itemList.add("Partition");
		itemList.add("Size");		
		
		// With no remote parts, the item list is left out and only the count message is shown.
		stdOP.setValues("", 2, 0, "command_show_part_shown", new String[] {remoteParts.size()+""}, remoteParts.size() == 0 ? null : itemList, valueList);

    	if(fullOutput)raidcmd.println(stdOP.getOutput());
		else raidcmd.println(stdOP.getResult());
		
		return 0;
	}
	public static StdOutput getPoolOutput(RaidCmd raidcmd, ArrayList poolArray, boolean showList){
		Device dev = raidcmd.m_device;
		StdOutput stdOP = raidcmd.stdOP;
		ArrayList itemList = new ArrayList();
		ArrayList[] valueList = new ArrayList[poolArray.size()];
		boolean supportVolumeDedup = dev.supportVolumeDeduplication();
		for (int i = 0; i < poolArray.size(); i++) {
			SAS pool = (SAS) poolArray.get(i);
			valueList[i] = new ArrayList();
			valueList[i].add(pool.getSASIdString());
			valueList[i].add(pool.getName());
			valueList[i].add(pool.getBelongLds().size());
			valueList[i].add(pool.getPoolSize() + " MB");
			valueList[i].add(pool.getAllMEAvailableSize() + " MB");
			valueList[i].add(pool.getPoolAvailableSize() + " MB");
			if (showList) {
				valueList[i].add(RaidToolLib.getVirtualLVExpandableSize(pool)
								+ " MB");
				// Only the first LD in the pool supplies the assignment and write-policy columns,
				// so a pool with an empty LD list throws here when showList is set.
				LogicalDrive ld = (LogicalDrive) pool.getBelongLds().get(0);
				if (raidcmd.m_device.isRedundantEnabled()) {
					if (!raidcmd.m_device.isAssignByLocation()) {
						// Assign-controller code 0 shows as Primary, 2 as Auto, and any other
						// value as Secondary.
						if (ld.getAssignController() == 0)
							valueList[i].add("Primary");
						else if (ld.getAssignController() == 2)
							valueList[i].add("Auto");
						else
							valueList[i].add("Secondary");
					} else {
						// When assignment is by location the same codes map to slot names instead:
						// 0 is Slot A, 2 is Auto, anything else Slot B.
						if (ld.getAssignController() == 0)
							valueList[i].add("Slot A");
						else if (ld.getAssignController() == 2)
							valueList[i].add("Auto");
						else
							valueList[i].add("Slot B");
					}
				}
				// Write-policy codes other than 0x00, 0x02 and 0x03 leave an empty cell, so the
				// column count stays aligned with the headers.
				String policy = "";
				switch(ld.getWritePolicy())
				{
					case 0x00: policy = "Default"; break;
					case 0x02: policy = "Write-through"; break;
					case 0x03: policy = "Write-back"; break;
				}
				valueList[i].add(policy);
				valueList[i].add(pool.getDASsize());
				valueList[i].add(pool.getVirtualPartitionVV().size());
				valueList[i].add(pool.getDataServiceUsedSizeByMe() + " MB");
			}
			valueList[i]
							.add(pool.isPoolTierMigrateInProgress() ? pool
											.getMigrationProgress(RaidToolLib.getDevicePool())
											: "");
			valueList[i].add(pool.getStatusString()
							+ (pool.isLDLVFail() ? " (LD fatal fail)" : ""));

			if(supportVolumeDedup) {
				long dedupRatio = pool.getDeduplicationRatio();
				// A negative ratio is shown as "--" instead of a number.
				if(dedupRatio < 0){
					valueList[i].add("--");
				} else {
					valueList[i].add(dedupRatio + "%");
				}

				long afterDedupSize = pool.getAfterDeduplicationSize();
				// A negative size is likewise shown as "--".
				if(afterDedupSize < 0){
					valueList[i].add("--");
				} else {
					valueList[i].add(afterDedupSize + " MB");
				}
			}
		}

		itemList.add("ID");
		itemList.add("Name");
		itemList.add("LD-amount");
		itemList.add("Size");
		itemList.add("(FreeSize)");
		itemList.add("Available");
		if (showList) {
			itemList.add("Expandable-size");
			if (raidcmd.m_device.isRedundantEnabled())
				itemList.add("Assigned");
			itemList.add("Policy");
			itemList.add("(Section-size)");
			itemList.add("(CurrentTotalPartCount)");
			itemList.add("DataService");
		}
		itemList.add("Progress");
		itemList.add("Status");

		if(dev.supportVolumeDeduplication()) {
			itemList.add("Deduplication-Ratio");
			itemList.add("After-Deduplication-Size");
		}
		// With no pools the header list is passed as null, so nothing but the message is printed;
		// mode 1 is used for the long listing and 2 for the short one.
		if (showList)
			raidcmd.stdOP.setValues("",
							1,
							-1, "", null,
							poolArray.size() == 0 ? null : itemList,
											valueList);
		else
			raidcmd.stdOP.setValues("", 2, -1,
							"", null,
							poolArray.size() == 0 ? null : itemList,
											valueList);
		return raidcmd.stdOP;
	}

	private int showPool(RaidCmd raidcmd, String[] arrayParms, boolean withMessage) {
		// At most three arguments after the command word are accepted, and the first extra one is
		// reported as invalid.
		if (arrayParms.length > 4)
			return RaidToolLib.invalidParamter(raidcmd,
							"command_result_invalid_param",
							new String[] { arrayParms[3] + "" });
		boolean isInit = true;
		ArrayList poolArray = new ArrayList();
		boolean showList = false;
		String parm = "";
		HashMap<Long, Boolean> poolIds = new HashMap<Long, Boolean>();

		for (int num = 1; num < arrayParms.length; num++) {
			if (arrayParms[num].startsWith("lv=")) {
				try {
					parm = arrayParms[num].substring(3);
					// An empty "lv=" is skipped, which behaves the same as giving no filter.
					if (parm.equalsIgnoreCase("")) {
						continue;
					}
					StringTokenizer st = new StringTokenizer(parm, ",");
					String tmpSt = "";
					while (st.hasMoreTokens()) {
						tmpSt = st.nextToken();
						// Pool IDs on the command line are hexadecimal, for example "lv=1A,2B"
						// selects UIDs 26 and 43; each starts unmatched (false).
						Long poolid = Long.parseLong(tmpSt, 16);
						poolIds.put(poolid, false);
					}
				} catch (NumberFormatException e) {
					return RaidToolLib.invalidParamter(raidcmd,
									"command_result_invalid_param",
									new String[] { arrayParms[num] + "" });
				}
			} else if (arrayParms[num].equalsIgnoreCase("-l"))
				showList = true;
			else if (arrayParms[num].equals("-noinit"))
				isInit = false;
			else
				return RaidToolLib.invalidParamter(raidcmd,
								"command_result_invalid_param",
								new String[] { arrayParms[num] + "" });
		}
		ArrayList<Device> devices = new ArrayList<Device>();
		devices.add(raidcmd.m_device);
		for (Device dev : devices) {
			// Refresh failures are ignored, and the listing is built from whatever cached data the
			// device already holds.
			if (isInit) {
				try {
					dev.initAllSASs();
					dev.initAllSASAndBASAndBAT();
					dev.initAllLogicalDrives();
				} catch (Exception e) {
				}
			}
			ArrayList<SAS> pools = RaidToolLibVirtual.getSortedPoolLV(dev);
			try {
				if (poolIds.size() > 0) {
					for (SAS pool : pools) {
						// Only pools whose UID was requested are kept, and each hit marks its ID
						// as found so that missing IDs can be reported below.
						if (poolIds.get(pool.getSASUid()) != null) {
							poolArray.add(pool);
							poolIds.put(pool.getSASUid(), true);
						}
					}
				} else {
					for (SAS pool : pools) {
						poolArray.add(pool);
					}
				}
			} catch (Exception e) {
				return RaidToolLib.invalidParamter(raidcmd,
								"command_result_invalid_param",
								new String[] { arrayParms[1] + "" });
			}
		}

		// The first requested ID with no matching pool aborts the command and is reported in
		// uppercase hex, even if other IDs matched.
		for (Long id : poolIds.keySet()) {
			if (!poolIds.get(id))
				return RaidToolLib.notExist(raidcmd,
								"command_create_lv_not_found",
								new String[] { Long.toHexString(id)
									.toUpperCase()
								+ "" });
		}
		if (withMessage)
			raidcmd.println(getPoolOutput(raidcmd,poolArray, showList).getOutput(
							0, "command_show_lv_shown",
							new String[] { poolArray.size() + "" }));
		else
			raidcmd.println(getPoolOutput(raidcmd,poolArray,showList).getResult());
		return 0;
	}

	
	public static StdOutput getPoolElementOutput(RaidCmd raidcmd, ArrayList elementArray, boolean showList){
		Device dev = raidcmd.m_device;
		// Remote media extents are looked up so the Device column can show the remote device UID;
		// otherwise it falls back to the local device UID.
		ArrayList remoteParts = dev.dataManager.getEIObjects(41);
		int elementsize = elementArray.size();
		ArrayList[] valueList = new ArrayList[elementsize];
		for (int j = 0; j < elementsize; j++) {
			SASMediaExtent sasme = (SASMediaExtent) elementArray.get(j);
			valueList[j] = new ArrayList();
			valueList[j].add(sasme.getLdLvIdString());
			valueList[j].add(sasme.getSASIdString());
			valueList[j].add(String.valueOf(sasme.getPartitionTag()));
			valueList[j].add(String.valueOf(sasme.getMediaExtentSize()) + "MB");
			boolean found = false;
			for (int h = 0; h < remoteParts.size(); h++) {
				RemoteMediaExtent mediaID = (RemoteMediaExtent) remoteParts.get(h);
				if (mediaID.getLogicalVolumeID() == sasme.getLdLvId()) {
					valueList[j].add(Integer.toHexString(
									mediaID.getDeviceUid()).toUpperCase());
					found = true;
					break;
				}
			}
			if (!found)
				valueList[j].add(Long.toHexString(sasme.device.getUID())
								.toUpperCase());
			if (showList) {
				valueList[j].add(sasme.getStatusString());
				valueList[j]
								.add(sasme.getLogicalOffsetOfBaseOfMediaExtent());
				valueList[j].add(sasme.getMediaExtendBaseOffset());
			}
		}
		ArrayList itemList = new ArrayList();
		itemList.add("LD-ID");
		itemList.add("LV-ID");
		itemList.add("Part");
		itemList.add("Size");
		itemList.add("Device");
		if (showList) {
			itemList.add("Status");
			itemList.add("Logical-offset");
			itemList.add("Base-offset");
		}
		if (showList)
			raidcmd.stdOP.setValues("",	1,
							-1, "", null,
							elementArray.size() == 0 ? null : itemList,
											valueList);
		else
			raidcmd.stdOP.setValues("", 2,
							-1, "", null,
							elementArray.size() == 0 ? null : itemList,
											valueList);
		return raidcmd.stdOP;
	}
	
	private int showPoolElement(RaidCmd raidcmd, String[] arrayParms, boolean withMessage) {
		// At most four arguments are allowed, since option parsing starts at index 2.
		if (arrayParms.length > 5)
			return RaidToolLib.invalidParamter(raidcmd,
							"command_result_invalid_param",
							new String[] { arrayParms[4] + "" });
		boolean isInit = true;
		int elementsize = 0;
		String parm = "";
		boolean isElement = false;
		boolean isPool = false;
		boolean showList = false;
		ArrayList elementArray = new ArrayList();
		HashMap<Long, Boolean> parm_Idxs_Ids = new HashMap<Long, Boolean>();
		
		HashMap<Long, Boolean> poolIds = new HashMap<Long, Boolean>();
		HashMap<Long, Boolean> elementIds = new HashMap<Long, Boolean>();
		Long id;
		for (int i = 2; i < arrayParms.length; i++) {
			try {
				if(arrayParms[i].startsWith("lv=")) {
					isElement = false;
					parm = arrayParms[i].substring(3);
					StringTokenizer st = new StringTokenizer(parm, ",");
					String tmpSt = "";
					while (st.hasMoreTokens()) {
						tmpSt = st.nextToken();
						// lv= takes hexadecimal pool UIDs, while ld= below takes decimal LD
						// indexes, so "ld=10" means index ten, not hex 0x10.
						id = Long.parseLong(tmpSt, 16);
						// Both kinds of ID share one found-map, which is why lv= and ld= may not
						// be mixed.
						parm_Idxs_Ids.put(id, Boolean.FALSE);
						poolIds.put(id, false);
					}
				} else if(arrayParms[i].startsWith("ld=")) {
					isElement = true;
					parm = arrayParms[i].substring(3);
					StringTokenizer st = new StringTokenizer(parm, ",");
					String tmpSt = "";
					while (st.hasMoreTokens()) {
						tmpSt = st.nextToken();
						id = Long.parseLong(tmpSt);
						parm_Idxs_Ids.put(id, Boolean.FALSE);
						elementIds.put(id, false);
					}
				} else if (arrayParms[i].equalsIgnoreCase("-l"))
					showList = true;
				else if (arrayParms[i].equals("-noinit"))
					isInit = false;
				else
					return RaidToolLib.invalidParamter(raidcmd,
									"command_result_invalid_param",
									new String[] { arrayParms[i] + "" });
				// lv= and ld= cannot be combined
				if (!poolIds.isEmpty() && !elementIds.isEmpty())
					return RaidToolLib.invalidParamter(raidcmd,
									"command_result_invalid_param",
									new String[] { arrayParms[i] + "" });
				
			} catch (NumberFormatException e) {
				return RaidToolLib.invalidParamter(raidcmd,
								"command_result_invalid_param",
								new String[] { arrayParms[i] + "" });
			}
		}
		ArrayList<Device> devices = new ArrayList<Device>();
		devices.add(raidcmd.m_device);
		for (Device dev : devices) {
			if (isInit) {
				try {
					dev.initAllSASs();
					dev.initRemoteMediaExtents();
					dev.refreshAllMediaExtents();
					dev.initAllLogicalDrives();
				} catch (Exception e) {
				}
			}

			ArrayList<SAS> pools = dev.dataManager.getEIObjects(33);
			ArrayList<SASMediaExtent> sasMEs = dev.dataManager.getEIObjects(21);
			ArrayList<LogicalDrive> lds = dev.dataManager.getEIObjects(12);
			try {
				if (parm_Idxs_Ids.size() > 0) {
					if (isElement) {
						HashMap<Integer, Long> mapLdIds = new HashMap<Integer, Long>();
						for (Long idx : parm_Idxs_Ids.keySet()) {
							try {
								// An ld= value is a position in the device's LD list, not an LD
								// ID; it is converted to the real LD ID here, and an out-of-range
								// index is reported as a missing LD.
								LogicalDrive ld = (LogicalDrive) lds.get(idx.intValue());
								mapLdIds.put(ld.getLogicalDriveID(), idx);
							} catch (IndexOutOfBoundsException e) {
								return RaidToolLib.notExist(raidcmd,
										"command_no_such_ld_index",
										new String[]{ idx + "" });
							}
						}
						for (SASMediaExtent sasme : sasMEs) {
							// The map is keyed by LD ID and gives back the original index, so the
							// found flag is set under the key the user typed.
							if (mapLdIds.get(sasme.getLdLvId()) != null) {
								elementArray.add(sasme);
								parm_Idxs_Ids.put(mapLdIds.get(sasme.getLdLvId()),
										Boolean.TRUE);
							}
						}
					} else {
						for (SAS pool : pools) {
							if (parm_Idxs_Ids.get(pool.getSASUid()) != null) {
								elementArray.addAll(pool.getBelongMediaExtent());
								parm_Idxs_Ids.put(pool.getSASUid(),
										Boolean.TRUE);

							}
						}
					}
				}
			} catch (Exception e) {
				return RaidToolLib.invalidParamter(raidcmd,
								"command_result_invalid_param",
								new String[] { arrayParms[1] + "" });
			}
			// With no filter, meaning only the subcommand word, optionally with -l, every pool's
			// extents are listed; with -noinit alone the list stays empty.
			if (arrayParms.length == 2 || (arrayParms.length == 3 && showList)) {
				for (SAS pool : pools) {
					elementArray.addAll(pool.getBelongMediaExtent());
				}
			} 
		}

		for (Long id_1 : parm_Idxs_Ids.keySet()) {
			if (!parm_Idxs_Ids.get(id_1)) {
				if (isElement)
					return RaidToolLib.notExist(raidcmd,
									"command_lv_contains_no_ld_with_index",
									new String[] { id_1 + "" });
				else
					return RaidToolLib.notExist(raidcmd,
									"command_no_such_lv",
									new String[] { Long.toHexString(id_1)
										.toUpperCase()
									+ "" });
			}
		}

		elementsize = elementArray.size();
		if (withMessage)
			raidcmd.println(getPoolElementOutput(raidcmd,elementArray,showList).getOutput(
							0, "command_show_lv_element_shown",
							new String[] { elementsize + "" }));
		else
			raidcmd.println(getPoolElementOutput(raidcmd,elementArray,showList).getResult());
		return 0;
	}


	private int showPoolThreshold(RaidCmd raidcmd, String[] arrayParms, boolean withMessage) {
		// At most four arguments are accepted.
		if (arrayParms.length > 5) {
			return RaidToolLib.invalidParamter(raidcmd,
							"command_result_invalid_param",
							new String[] { arrayParms[5] + "" });
		}

		Device dev = raidcmd.m_device;
		boolean isInit = true;
		for (int i = 1; i < arrayParms.length; i++) {
			if (arrayParms[i].equals("-noinit")) {
				isInit = false;
			}
		}

		if (isInit) {
			try {
				dev.initAllSASs();
			} catch (Exception e) {
			}
		}

		ArrayList pools = dev.dataManager.getEIObjects(33);
		long poolid = 0L;
		ArrayList poolArray = new ArrayList();
		boolean showHidden = false;
		SAS pool;
		int poolsize;
		try {
			for (int argIdx = 2; argIdx < arrayParms.length; argIdx++) {
				// Only the first lv= argument is used; a later lv= fails the check and is rejected
				// as an invalid parameter.
				if (arrayParms[argIdx].startsWith("lv=")
								&& poolArray.size() == 0) {
					String parm = arrayParms[argIdx].substring(3);
					StringTokenizer st = new StringTokenizer(parm, ",");
					if (st.countTokens() == 0) {
						return RaidToolLib.invalidParamter(raidcmd, "command_no_specified_lv", null);
					}
					String tmpSt = "";
					while (st.hasMoreTokens()) {
						tmpSt = st.nextToken();
						poolid = Long.parseLong(tmpSt, 16);
						// UID 0 is rejected as an invalid parameter.
						if (poolid == 0) {
							return RaidToolLib.invalidParamter(
											raidcmd,
											"command_result_invalid_param",
											new String[] { tmpSt + "" });
						}

						boolean found = false;
						for (int j = 0; j < pools.size(); j++) {
							pool = (SAS) pools.get(j);
							if (poolid == pool.getSASUid()) {
								poolArray.add(pool);
								found = true;
								break;
							}
						}
						if (!found) {
							return RaidToolLib.notExist(
											raidcmd,
											"command_create_lv_not_found",
											new String[] { tmpSt + "" });
						}
					}
				} else if (arrayParms[argIdx].equalsIgnoreCase("-a")
								&& !showHidden) {
					showHidden = true;
				} else if (!arrayParms[argIdx].equalsIgnoreCase("-noinit")) {
					return RaidToolLib.invalidParamter(
									raidcmd,
									"command_result_invalid_param",
									new String[] { arrayParms[argIdx] + "" });
				}
			}
			// With no lv= filter, all pools are shown.
			if (poolArray.size() == 0) {
				poolArray.addAll(pools);
			}
		} catch (Exception e) {
			return RaidToolLib.invalidParamter(raidcmd,
							"command_result_invalid_param",
							new String[] { arrayParms[1] + "" });
		}

		poolsize = poolArray.size();
		int thresholdSize = 0;
		// The first pass counts the rows so the value array can be sized exactly; it must use the
		// same filter as the fill loop below, or rows are left null or the index overruns.
		for(int poolIdx = 0; poolIdx < poolsize; poolIdx++) {
			pool = (SAS) poolArray.get(poolIdx);
			int count = 0;
			for (int j = 0; j < pool.getThresholdCount(); j++) {
				// Thresholds with a nonzero type modifier are hidden unless -a is given.
				if (pool.getThreshold().getTypeMofifier(j) == 0 || showHidden) {
					count++;
				}
			}
			thresholdSize += count;
		}
		ArrayList[] valueList = new ArrayList[thresholdSize];
		ArrayList itemList = null;

		int k = 0;
		for(int poolIdx = 0; poolIdx < poolsize; poolIdx++) {
			pool = (SAS) poolArray.get(poolIdx);
			for(int j = 0; j < pool.getThresholdCount(); j++) {
				if (pool.getThreshold().getTypeMofifier(j) == 0 || showHidden) {
					valueList[k] = new ArrayList();
					valueList[k].add(pool.getSASIdString());
					// Each displayed index is j/2, so entries 0 and 1 both show as index 0.
					valueList[k].add(j/2);
					SpaceThresholdDes threshold = pool.getThreshold();
					int percent = threshold.getUsedSpacePercentage(j);
					valueList[k].add(percent + "%");
					valueList[k].add(percent);
					int policyCode = threshold.getPolicyCode(j);
					valueList[k].add("" + policyCode + " (" + threshold.getPolicyString(j) + ")");
					valueList[k].add(policyCode);
					valueList[k].add(getPolicyMultiLangStr(policyCode));
					k++;
				}
			}
		}

		itemList = new ArrayList();
		itemList.add("LV-ID");
		itemList.add("(Index-in-LV)");
		itemList.add("Threshold");
		itemList.add("(percent)");
		itemList.add("Policy-code");
		itemList.add("(policyCode)");
		itemList.add("(policyMultiLan)");

		// This uses the instance field stdOP, not raidcmd.stdOP as the other listings do.
		stdOP.setValues("",	2, 0,
						"command_show_lv_threshold_shown" ,
						new String[] { thresholdSize + "" },
						thresholdSize == 0 ? null : itemList, valueList);
		if (withMessage)
			raidcmd.println(stdOP.getOutput());
		else
			raidcmd.println(stdOP.getResult());
		return 0;
	}

	/**
	 * Codes 1 to 6 map to message keys; any other code gives an empty string.
	 */
	private String getPolicyMultiLangStr(int Code) {
		String ret = "";
		switch (Code) {
			case 1 : ret = "Message_spaceThreshold_NotifyEventOnly"; break;
			case 2 : ret = "Message_spaceThreshold_WarningEventOnly"; break;
			case 3 : ret = "Message_spaceThreshold_CriticalEventOnly"; break;
			case 4 : ret = "Message_spaceThreshold_CriticalEventAndExecBASPurge"; break;
			case 5 : ret = "Message_spaceThreshold_CriticalEventOnlyAndStopBackup"; break;
			case 6 : ret = "Message_spaceThreshold_CriticalEventOnlyFailIO"; break;
			default : break;
		}
		return ret;
	}
	


  public static StdOutput getPoolTierOutput(RaidCmd raidcmd, ArrayList elementArray, int nTier) {
    NumberFormat nf = NumberFormat.getInstance();
    //For percentage
    nf.setMaximumFractionDigits(1);
    nf.setMinimumFractionDigits(1);
    
    // nTier must equal the total of existing tiers over all pools, since each existing tier fills
    // one row in turn.
    ArrayList[] valueList = new ArrayList[nTier];
    int curTier = 0;
    for (int i = 0; i < elementArray.size(); i++) {
      SAS pool = (SAS)elementArray.get(i);
      //----- store the allocated size by data services for each tier in the statistic object
      pool.refreshStatistics();
      //----- update the used capacity by data service for both virtual volume and snapshots, and also associate with which volume
      HashSet<Long> basIDs = new HashSet<Long>();
      ArrayList BATs = pool.getBelongBAT();
      for (int k = 0; k < BATs.size(); k++) {
        BAT bat = (BAT)BATs.get(k);
        // Only virtual volumes and snapshots are counted, and each owning BAS is updated once,
        // even when several of its BATs sit in this pool.
        if ((bat.isVirtualSnapshot() || bat.isVirtualVolume()) && !basIDs.contains(bat.getOwnBAS().getBASUid())) {
          basIDs.add(bat.getOwnBAS().getBASUid());
          
          // A failed capacity update is logged and skipped, so one bad BAT does not stop the
          // listing; that pool's data service figures may be stale.
          try {
            bat.device.updateCatacityDistriOverMe(bat, pool.getBelongMediaExtent().size());
          } catch (Exception e) {
            Tool.printDebugMsg("pool " + pool.getSASIdString() + ", refreshStatistics ", e);
          }
        }
      }
      long[] dsAlloc = pool.getDSAllocByAllTier();
      long poolUsedSize = 0;
      long poolDSSize = 0;
      // The loop assumes exactly four tier levels (0 to 3), and every per-tier array below has
      // that size.
      for (int tierLev = 0; tierLev < 4; tierLev++) {
        poolUsedSize += pool.getAllocByTier(tierLev);
        poolDSSize += dsAlloc[tierLev];
      }
      float[] usedPerc = new float[4];
      float[] dsPerc = new float[4];
      
      //----- the value should be 100
      float totalUsedPerc = 0;
      float totalDSPerc = 0;
      for (int tierLev = 0; tierLev < 4; tierLev++) {
        //percentage
        usedPerc[tierLev] = Float.parseFloat(nf.format(poolUsedSize == 0 ? 0 : (double) pool.getAllocByTier(tierLev) / poolUsedSize * 100.00d));
        totalUsedPerc += usedPerc[tierLev];
        
        //percentage
        dsPerc[tierLev] = Float.parseFloat(nf.format(poolDSSize == 0 ? 0 : (double) dsAlloc[tierLev] / poolDSSize * 100.00d));
        totalDSPerc += dsPerc[tierLev];
      }
      //if the value are not 100, modify to be 100
      if (totalUsedPerc > 0 && totalUsedPerc != 100) {
        for (int tierLev = 0; tierLev < 4; tierLev++) {
          float tmp = usedPerc[tierLev] + (100 - totalUsedPerc);
          if (tmp > 0) {
            usedPerc[tierLev] = tmp;
            break;
          }
        }
      }
      if (totalDSPerc > 0 && totalDSPerc != 100) {
        for (int tierLev = 0; tierLev < 4; tierLev++) {
          float tmp = dsPerc[tierLev] + (100 - totalDSPerc);
          if (tmp > 0) {
            dsPerc[tierLev] = tmp;
            break;
          }
        }
      }
      
      for (int j = 0; j < pool.getExistTiers().size(); j++) {
        int tierLev = (Integer)pool.getExistTiers().get(j);
        long size = pool.getTierSize(tierLev);
        long usedSize = pool.getAllocByTierWithoutMetaData(tierLev);
        // The guard tests the pool-wide used size, not this tier's size, so a tier of size zero in
        // a pool with allocation divides by zero and prints a non-finite value.
        double usedPercentage = poolUsedSize == 0 ? 0 : (double) usedSize / size * 100.00d;
        //percentage
        double reserveRatio = pool.getReserveRatioByTier(tierLev);
        // Rounds the reserve percentage of the tier's size to whole units, e.g. a ratio of 12.5 on
        // a size of 800 gives 100.
        long reservedSize = Math.round((float) reserveRatio / 100.0F * size);
        valueList[curTier] = new ArrayList();
        valueList[curTier].add(pool.getName());
        valueList[curTier].add(pool.getSASIdString());
        valueList[curTier].add(Integer.toString(tierLev));
        valueList[curTier].add(Tool.getSizeUnitString(size));
        valueList[curTier].add(Tool.getSizeUnitString(usedSize) + "(" + nf.format(usedPercentage) + "%)");
        //the data service is for all tiers
        valueList[curTier].add(Tool.getSizeUnitString(dsAlloc[tierLev]) + "(" + nf.format(dsPerc[tierLev]) + "%)");
        valueList[curTier].add(nf.format(reserveRatio) + "%");
        curTier++;
      }
    }
    ArrayList itemList = new ArrayList();
    itemList.add("LV-Name");
    itemList.add("LV-ID");
    itemList.add("Tier");
    itemList.add("Size");
    itemList.add("Used");
    itemList.add("Data Service");
    itemList.add("Reserved Ratio");
    // With no pools, the header list is passed as null, so only empty output is produced.
    raidcmd.stdOP.setValues("", 2, -1, "", null, elementArray.size() == 0 ? null : itemList, valueList);
    return raidcmd.stdOP;
  }
    
  private int showPoolTier(RaidCmd raidcmd, String[] arrayParms, boolean bMute) {
    // Accepts at most two options after the command words, e.g. "lv=..." and "-noinit".
    if (arrayParms.length > 4 ) {
      return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4] + ""});
    }

    Device dev = raidcmd.m_device;
    //---- check if the LV ID exist or not
    ArrayList elementArray = new ArrayList();
    boolean isInit = true;
    // "-noinit" is found before any "lv=" lookups, so its position among the options does not
    // matter.
    for (int i = 2; i < arrayParms.length; i++) {
      if (arrayParms[i].equals("-noinit")) {//set as false
        isInit = false;
      }
    }
    if (isInit) {
      try {
        dev.initAllSASs();
      } catch (Exception e) {
      }
    }
    for (int i = 2; i < arrayParms.length; i++) {
      String parm = "";
      try {
        if (arrayParms[i].startsWith("lv=")) {
          parm = arrayParms[i].substring(3);
          StringTokenizer st = new StringTokenizer(parm, ",");
          String tmpSt = "";
          while (st.hasMoreTokens()) {
            tmpSt = st.nextToken();
            // IDs are hexadecimal and comma-separated; one unknown or untiered ID rejects the
            // whole command and lists nothing.
            Long id = Long.parseLong(tmpSt, 16);
            SAS pool = dev.getPoolObject(id);
            if (pool == null) {
              return RaidToolLib.notExist(raidcmd, "command_no_such_lv", new String[]{arrayParms[i] + ""});
            }
            if (pool.getExistTiers().size() == 0) {
              return RaidToolLib.invalidParamter(raidcmd, "command_lv_has_no_tiering_configuration", new String[]{arrayParms[i] + ""});
            }
            elementArray.add(pool);
          }
        }
      } catch (NumberFormatException e1) {
        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
      }
    }
    ArrayList pools = dev.dataManager.getEIObjects(33);
    // With no "lv=" option, every pool of type 33 is shown.
    if (elementArray.size() == 0) {
      elementArray.addAll(pools);
    }
    
    int nTier = 0;
    for (int i = 0; i < elementArray.size(); i++) {
      SAS pool = (SAS)elementArray.get(i);
      // Tier data is refreshed before counting, so nTier matches the tier lists the output later
      // reads.
      try {
        pool.device.refreshMediaExtents(pool.getSASUid());
        pool.updateAllTieringAttribute(null);
      } catch (Exception exx) {
        Tool.printDebugMsg("pool " + pool.getSASIdString() + ", refreshStatistics ", exx);
      }
      nTier += pool.getExistTiers().size();
    }
    if (bMute) {
      raidcmd.println(getPoolTierOutput(raidcmd, elementArray, nTier).getOutput(0, "command_show_lv_tiering_shown", new String[]{nTier + ""}));
    } else {
      raidcmd.println(getPoolTierOutput(raidcmd, elementArray, nTier).getResult());
    }
    return 0;
  }


	/**
	 * Builds the listing for the given virtual volumes: collects per-volume
	 * values, sorts the rows by name and hands the columns to the standard output.
	 */
	static public StdOutput getVVOutput(RaidCmd raidcmd, ArrayList vvs, boolean showList)
	{
		// An empty list yields an empty value array; the header list is then passed as null so no
		// table header is printed.
		int vvSize = vvs.size();

		Device dev = raidcmd.m_device;	 

		// Create an array to indicate the columns per row
		ArrayList itemList = new ArrayList();
		ArrayList valueList[] = new ArrayList[vvSize];

		// Locale.US keeps the decimal point a dot regardless of the host locale; one fixed
		// fraction digit, so 12 formats as "12.0".
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setMaximumFractionDigits(1);
		nf.setMinimumFractionDigits(1);


		ArrayList deduplicationVVs = new ArrayList();
		// Status and the disabling flag are declared outside the loop, so a volume that is not
		// deduplicated keeps the value left by an earlier row.
		int status = 0;
		boolean isDisablingDeduplication = false;

		long afterDedupSize = 0;
		boolean supportCompression = dev.supportCompression();
		JSONObject obj;
		JSONArray jsonArray = new JSONArray();
		// Per-volume file-system usage is fetched once for all rows. On any failure the array
		// stays empty and every file-service volume shows "--".
		if (dev.isGS()) {
			try {
				String oriResp = CommandHandler.executeFSSCommand(raidcmd, "pool status", "poolStatus", "Get");
				obj = CommandHandler.generalGetCmdParser(oriResp, "name");
				jsonArray = (JSONArray) obj.get("data");
			}catch (Exception e) {
			}
		}
	
		for (int i = 0; i < vvSize; i++){
			String CCA = "";
			String provider = "--";
			String backupProgress = "--";
			String bucket = "--";
			String status_str = "--";
			String Reserve = "";
			BAT vv = (BAT)vvs.get(i); 
			SAS pool = vv.getOwnSAS();
			BAS basForVV = vv.getOwnBAS();
			String siFlushTimeStr = "--";
			long siFlushTime = 0;
			valueList[i] = new ArrayList();
			valueList[i].add(vv.getBATIdString());
			valueList[i].add(vv.getName());
			valueList[i].add(vv.getOwnSAS().getSASIdString());
			valueList[i].add(vv.getSize());
			// Thin provisioning adds three columns: Used, Local-Size and Min-reserve.
			if (dev.isThinProvisionSupport() == true){
				if (basForVV.isDeduplicationVolume() || basForVV.isCloudVolume()){
					try {
						HashMap<String,String> datamap = null;
						// The reserve attribute is read as "cloud/local", each part a size string
						// in MB. A value without "/" falls back to 0MB for both.
						String key = dataServiceCode.cloudGateway_CloudVolume[4].replace("[VolumeID]", vv.getBATIdString());
						String[] keys = new String[]{key};
						datamap = (HashMap<String,String>)raidcmd.m_device.getDataServiceAttrNew(vv.getOwnSAS(),keys);
						String cloudCapacity = ""; // unit: MB
						String localCapacity = ""; // unit: MB
						Reserve = raidcmd.m_device.getHashMapValue(datamap, key, "");
						if (Reserve != null && !Reserve.equals("")){
							try {
								cloudCapacity = Reserve.split("/")[0];
								localCapacity = Reserve.split("/")[1];
							} catch (Exception e) {
								cloudCapacity = "0MB";
								localCapacity = "0MB";
							}
						}
						long miniReserve = (long)Tool.getUnitStringSize(cloudCapacity);
						long localReserve = (long)Tool.getUnitStringSize(localCapacity);
						// The used figure is the part of the reserve not held locally plus the
						// local used size, capped at the volume size. For example, reserve
						// 500MB/200MB with 100MB used gives 300+100=400; with a size of 350 it
						// shows 350.
						afterDedupSize = Math.max(miniReserve - localReserve,0) + vv.getVVUsedSize();
						if (afterDedupSize > vv.getSize()){
							afterDedupSize = vv.getSize();
						}
						valueList[i].add((long)afterDedupSize);
						valueList[i].add(vv.getVVUsedSize() + "MB");
					} catch (Exception e) {}
				}else{
					valueList[i].add(vv.getVVUsedSize());
					valueList[i].add("--");
				}
				valueList[i].add((long)basForVV.getMinVirtualVolSize());//minimal reserve
			}
			// The Cloud-cache column is filled only when the pool has a cloud gateway; otherwise
			// it is "--".
			if (pool.hasCloudGateway()){
				try {
					basForVV.initAttribute();
				} catch (Exception e) {}
				if (basForVV.isCloudVolume()){
					status_str = basForVV.getEnableCloudStatus(vv);
					// The return value is not used here; the deduplication call below stores the
					// status.
					pool.checkandsetFullRestoreCache(basForVV, vv, false, true);
				}
				else {
					status_str = "--";
				}
				valueList[i].add(status_str);
			} else {
				valueList[i].add("--");
			}
			if (basForVV.isDeduplicationVolume()){
				status = pool.checkandsetFullRestoreCache(basForVV, vv, false, true);
				// A status of 2 makes the Deduplication column read "Disabling" instead of "Yes".
				isDisablingDeduplication = (status == 2);
			}
			// Every column after Cloud-cache exists only in the detailed listing.
			if (showList == true){
				valueList[i].add(vv.getCreateTimeString());
				valueList[i].add(vv.getLastModifyTimeString());
				valueList[i].add(vv.getNumOfDataBlockFilled());
				valueList[i].add(vv.getNumOfBATFilled());
				String strProg = "";
				ArrayList<Device> devList = RaidToolLib.getDevicePool();
				// Tier migration progress is reported only when tiering is supported and the pool
				// has at least one tier group.
				boolean isTierEnabled = pool.isStorageTieringSupport(devList, true) && pool.getTierGroupCount() > 0;
				try {
					if(isTierEnabled)
					{
						if(vv.isDataTieredMigrationInProgressIncludeDS()){
							strProg = "Tier migrating ("+vv.getTieredMigrationPercentageWithDS()+" %)";
						}
					}
					if(vv.supportReclaim()){
						VirtualVolumeJobs job = new VirtualVolumeJobs(devList);
						vv.getReclaimVolStatus(devList, job.getAgentListForFlush());
						String reclaim = vv.getReclaimStatusString();
						// Progress parts are joined with ", " so several running jobs appear in
						// one cell.
						if(strProg.length()>0) strProg += ", ";
						strProg += reclaim;

					}
					if(vv.vvRollbackInProgress())
					{
						if(strProg.length()>0) strProg += ", ";
						strProg += "Rollbacking ("+vv.getSyncPercentage()+" %)";
					}
				} catch (Exception e) {}
				if(basForVV.isCloudVolume())
				{
					String[] FullRestore_status = pool.getFullRestoreProgress(vv);
					if (!FullRestore_status[0].equals("")){
						if(strProg.length()>0) strProg += ", ";
						strProg += FullRestore_status[0];
					}
				}
				valueList[i].add(strProg);
				boolean vvIsMapped = vv.isMapped();
				valueList[i].add(vvIsMapped);
				ArrayList filters = vv.getMapInfo();
				StringBuffer sb = new StringBuffer();
				// The channel type comes from the host channel matching a mapping filter. When
				// there are several filters, the last match wins; it stays 0 when the volume is
				// unmapped.
				int MappedChannelType = 0;
				for(int fi=0; fi < filters.size(); fi++)
				{				
					filterObject filter = (filterObject) filters.get(fi);
					sb.append("CH:");
					sb.append(filter.getChannelNum());
					sb.append("/ID:");
					sb.append(filter.getScsiID());
					sb.append("/LUN:");
					sb.append(filter.getLunNum());
					if(fi!=filters.size()-1) sb.append(", ");

					if (vvIsMapped == true)
					{
						Channel[] chs = dev.getHostChannel();
						for (Channel ch : chs)
						{
							if (filter.getChannelNum() == ch.getPhysicalChannelNumber())
							{
								MappedChannelType = ch.getChannelType();
								break;
							}
						}
					}

				}
				String lunmapStr = (sb.length() == 0)?"":sb.toString();
				valueList[i].add(lunmapStr);
				ArrayList<BAT> isolateVV = QuickFunc.getUnhealtyVVs(dev);
				if (isolateVV.contains(vv)){
					valueList[i].add("Yes");
				}else{
					valueList[i].add("No");
				}
				// This must test the same condition as the Tier header block, because that block
				// adds nine headers.
				if (raidcmd.m_device.isStorageTieringEISupport() && raidcmd.m_device.isStorageTieringLicenseSupport()){
					try{
						vv.device.updateCatacityDistriOverMe(vv,vv.getOwnSAS().getBelongMediaExtent().size());
						long tierSizeList[] = vv.getDistOverTierByKB();
						long dsTierSizeList[] = vv.getDSAllocByAllTier();

						long totalTierUsedSize = 0;
						long totalDsTierUsedSize = 0;
						int j;
						// Sizes are in KB; a negative entry means the tier is not available, and
						// it prints an empty cell.
						for(j = 0; j< tierSizeList.length; j++){
							totalTierUsedSize += tierSizeList[j];
						}
						for(j = 0; j< dsTierSizeList.length; j++){
							totalDsTierUsedSize += dsTierSizeList[j];
						}
						if (totalTierUsedSize != 0){
	
							double maxSize=0;
							int tierIndex=-1;
							double allSize=0;
							// Integer percentages are truncated to hundredths, and their total can
							// fall below 100. The shortfall goes to the largest tier so the shown
							// shares add up to 100%. For example, thirds give 33.33 each, so the
							// largest tier shows 33.34.
							for(int z=0;z< tierSizeList.length;z++){
								if(maxSize < tierSizeList[z]){
									maxSize = tierSizeList[z];
									tierIndex = z;
								}
								// This sums each tier's share in hundredths of a percent; the
								// division is integer division, so the value is truncated first.
								allSize+=100.0*(((10000L*tierSizeList[z])/totalTierUsedSize)/100.0);
							}
							double addSize = ((10000.0 - allSize)/100.0);//補這個位置
	
							for(j = 0; j< tierSizeList.length; j++){
								long tierUsed = tierSizeList[j];
								if(tierUsed < 0){ //N/A
									valueList[i].add("");
								}
								else if(totalTierUsedSize ==0){
									valueList[i].add("0% ("+Tool.getSizeUnitString(tierUsed/1024)+")");
								}
								else {
									if (j==tierIndex){
										valueList[i].add((100.0*addSize+Math.floor((1000000L*tierUsed)/totalTierUsedSize/100.0))/100.0+ "% ("+ Tool.getSizeUnitString(tierUsed/1024) + ")");
									}
									else{
										valueList[i].add((10000L*tierUsed)/totalTierUsedSize/100.0+ "% ("+ Tool.getSizeUnitString(tierUsed/1024) + ")");
									}
								}
							}


						}
						else{
							for(j = 0; j< tierSizeList.length; j++){
								long tierUsed = tierSizeList[j];
								if(tierUsed < 0){ //N/A
									valueList[i].add("");
								}
								else if(totalTierUsedSize ==0){
									valueList[i].add("0% ("+Tool.getSizeUnitString(tierUsed/1024)+")");
								}
								else
									valueList[i].add(nf.format(100L*((tierUsed)*10L)/totalTierUsedSize/10L)+ "% ("+ Tool.getSizeUnitString(tierUsed/1024) + ")");
							}
						}
						for(j = 0; j< dsTierSizeList.length; j++){
							long tierDataService = dsTierSizeList[j];
							// Availability is taken from the matching tier-usage entry, which
							// assumes both arrays have the same length.
							if(tierSizeList[j] < 0){ //N/A
								valueList[i].add("");
							}
							else if(totalDsTierUsedSize ==0){
								valueList[i].add("0% ("+Tool.getSizeUnitString(tierDataService)+")");
							}
							else {
								valueList[i].add(nf.format(tierDataService==0?0.0:((10000L*tierDataService)/totalDsTierUsedSize)/100.0) + "% ("+ Tool.getSizeUnitString(tierDataService) + ")");
							}
						}
						valueList[i].add(basForVV.getTierResidedString());
					}catch (AgentException e1)
					{
						e1.printStackTrace();
					}
					catch (EIException e1)
					{
						e1.printStackTrace();
					}
				}
				valueList[i].add(MappedChannelType);
				valueList[i].add(vv.getOwnBAS().getVVFS_SYSAttribute());
				if (pool.hasCloudGateway()){
					provider = pool.providerName;
					HashMap<String,String>attrValue = pool.getAttrKeyToValue();
					String key = dataServiceCode.cloudGateway_Pool[1].replace("[ProviderID]", SAS.providerID);
					// The server value is parsed from "x:y" but never placed in a column.
					String server = attrValue.get(key).split(":")[1];
					key = dataServiceCode.cloudGateway_Pool[9].replace("[BucketID]",SAS.bucketID);
					bucket = attrValue.get(key);
					valueList[i].add(provider);
					valueList[i].add(bucket);
					try {
						vv.getOwnBAS().initAttribute();
					} catch (Exception e) {
						e.printStackTrace();
					}
					String cloudMode = "Cache";
					boolean isFullCache = false;
					long period = -1;
					String bat_MiniReserve = "--";
					ArrayList<BAS> belongSI;
					boolean isSyncInProgress = false;
					boolean isSyncComplete = false;
					ArrayList<Long> syncCloudTimeList = new ArrayList<Long>();
					long MiniReserve = 0;
					// A volume that is not a cloud volume in a gateway pool keeps the defaults:
					// Cache, no full cache, period -1 and a "--" reserve.
					if (basForVV.isCloudVolume()){
						CCA = vv.getOwnBAS().cacheMode;
						if (CCA.equalsIgnoreCase("")) {
							cloudMode = "Cache"; 
							isFullCache = false;
						}
						else if (CCA.equalsIgnoreCase("cacheentirevolume")){
							cloudMode = "Cache";
							isFullCache = true;
						}
						else if (CCA.startsWith("MinimizeCloudCapacityUtilization")) {
							cloudMode = "Tier";
						}
						// The cache period is read only in cache mode, from the first snapshot
						// image, if one exists.
						if (cloudMode.equalsIgnoreCase("cache")) {
							belongSI = vv.getBelongBASForVirtualSnapshot();
							if (belongSI.size() > 0){
								BAS basForSI;
								basForSI = (BAS) belongSI.get(0);
								period = (long)basForSI.getCloudCachePeriodValue();
							}
						}
						HashMap<String,String> datamap = null;
						key = dataServiceCode.cloudGateway_CloudVolume[4].replace("[VolumeID]", vv.getBATIdString());
						String[] keys = new String[]{key};
						try {
							datamap = (HashMap<String,String>)raidcmd.m_device.getDataServiceAttrNew(vv.getOwnSAS(),keys);
						} catch (Exception e) {}
						String cloudCapacity = ""; // unit: MB
						Reserve = raidcmd.m_device.getHashMapValue(datamap, key, "");
						if (Reserve != null && !Reserve.equals("")){
							try {
								cloudCapacity = Reserve.split("/")[0];
							} catch (Exception e) {
								cloudCapacity = "0MB";
							}
						}
						MiniReserve = (long)Tool.getUnitStringSize(cloudCapacity);
						bat_MiniReserve = MiniReserve +"MB";
						isSyncInProgress = false;
						ArrayList<BAT> si_list = (ArrayList<BAT>)vv.getBelongVirtualSnapshot();
						// Firmware cloud snapshots that finished syncing contribute their time.
						// One that is still syncing supplies the progress text, and once a sync is
						// seen as in progress, "done" is not written back for it.
						for (BAT si:si_list)
						{
							isSyncComplete = false;
							key = dataServiceCode.cloudGateway_CloudVolume[9].replace("[VolumeID]", si.getBATIdString());
							String type = "";
							String[] keys2 = new String[]{key};
							try {
								datamap = (HashMap<String,String>)raidcmd.m_device.getDataServiceAttrNew(vv.getOwnSAS(),keys2, false);
								type = raidcmd.m_device.getHashMapValue(datamap, key, "");
								isSyncComplete = type.startsWith("SyncComplete");
							} catch (Exception e) {
								isSyncComplete = false;
							} 
							if (si.isCloudSIbyFW()&&isSyncComplete) syncCloudTimeList.add(si.getActActualTime());
							else if(si.isCloudSIbyFW()&&type.startsWith("SyncInProgress")) {
								backupProgress = type.split(":")[1];
								isSyncInProgress = true;
							}
							if (si.isCloudSIbyFW()&&(!isSyncInProgress)) backupProgress = "done";
						}

						for (int k = 0; k<syncCloudTimeList.size();k++) {
							if(syncCloudTimeList.get(k)>siFlushTime) siFlushTime = syncCloudTimeList.get(k);
						}
						// The stored time has the constant 946656000 seconds added, then the local
						// raw offset. It is formatted only when some snapshot completed.
						if (siFlushTime > 0){
							siFlushTime = siFlushTime + (long)946656000;
							try {
								TimeZone tz = TimeZone.getDefault();
								siFlushTime = siFlushTime + (long)(tz.getRawOffset()/1000);
								siFlushTimeStr = Device.chkOffsetDst(dev, siFlushTime);

							} catch (Exception e) {
								
							}
							
						}
						
						

					}
					valueList[i].add(cloudMode);
					valueList[i].add(isFullCache);
					valueList[i].add(period);
					valueList[i].add(bat_MiniReserve);
					valueList[i].add(siFlushTimeStr);
					valueList[i].add(basForVV.isDeduplicationIOfirst());
					valueList[i].add(basForVV.isCloudDeduplication(vv.getBATIdString()));
					valueList[i].add(backupProgress);
				}
				else{
					valueList[i].add("--");
					valueList[i].add("--");
					valueList[i].add("--");
					valueList[i].add("--");
					valueList[i].add("--");
					valueList[i].add("--");
					valueList[i].add("--");
					valueList[i].add("false");
					valueList[i].add("false");
					valueList[i].add(0);
				}
				valueList[i].add(basForVV.isDeduplicationVolume() ? (isDisablingDeduplication ? "Disabling" : "Yes") : "No");
				if (basForVV.isDeduplicationVolume()){
					HashMap<String,String> datamap = null;
					String key = dataServiceCode.cloudGateway_CloudVolume[4].replace("[VolumeID]", vv.getBATIdString());
					String[] keys = new String[]{key};
					try {
						datamap = (HashMap<String,String>)raidcmd.m_device.getDataServiceAttrNew(vv.getOwnSAS(),keys);
					} catch (Exception e) {}
					String cloudCapacity = ""; // unit: MB
					String localCapacity = ""; // unit: MB
					Reserve = raidcmd.m_device.getHashMapValue(datamap, key, "");
					if (Reserve != null && !Reserve.equals("")){
						try {
							cloudCapacity = Reserve.split("/")[0];
							localCapacity = Reserve.split("/")[1];
						} catch (Exception e) {
							cloudCapacity = "0MB";
							localCapacity = "0MB";
						}
					}
					long miniReserve = (long)Tool.getUnitStringSize(cloudCapacity);
					valueList[i].add(miniReserve +"MB");//miniReserve
					valueList[i].add(vv.getVVUsedSize());
					
					valueList[i].add(basForVV.getDeduplicationThreshold());
					valueList[i].add(basForVV.isDeduplicationIOfirst());
					// The Compression column exists only when the device supports it, both here
					// and in the header list.
					if(supportCompression){
						valueList[i].add(basForVV.isCompression());
					}
				}
				else{
					valueList[i].add("--");
					valueList[i].add("--");
					// When the volume is not deduplicated, the threshold placeholder shows "50".
					valueList[i].add("50");
					valueList[i].add("false");
					if(supportCompression){
						valueList[i].add(false);
					}
				}
				Boolean assignRemote = vv.device.isVVAssignedRemote(vv.getBATUid()) && vv.device.getMeHostInfo(vv.getBATUid()) != null;
				valueList[i].add(Boolean.toString(assignRemote));
				valueList[i].add(vv.isThinProvision() ? "Yes" : "No");
				String fileSystem = vv.getOwnBAS().getVVFS_SYSAttribute(); 
				// Only the DATA_A, DATA_B and AUTO file-system attributes mark a file-service
				// volume. Its used size is converted from bytes to MB, for example 2097152 becomes
				// 2.
				if (fileSystem != null && (fileSystem.equals("DATA_A") || fileSystem.equals("DATA_B") || fileSystem.equals("AUTO"))){
					valueList[i].add("Yes");
					boolean isVVExist = false;
					int index = 0;
					try {
						while (index < jsonArray.length()) {
							JSONObject vvId = (JSONObject) jsonArray.get(index);
							if (vvId.getString("name").equals(vv.getBATIdString())) {
								isVVExist = true;
								String VVused = ((JSONObject) jsonArray.get(index)).getString("used");
								valueList[i].add((long)Long.parseLong(VVused) / 1024L / 1024L);
								valueList[i].add(false);
								break;
							}
							index++;
						}
						if (!isVVExist) {
							valueList[i].add("--");
							// The duplicated-error column takes the mapped flag when the pool
							// status has no entry for this volume.
							valueList[i].add(vvIsMapped);
						}
					}catch (Exception e){
						
					}
				}else{
					valueList[i].add("No");
					valueList[i].add("--");
					valueList[i].add(false);
				}
			
			}
		}
		// Rows are sorted by name: letters first, then the digits parsed as a number. For example,
		// vol2 sorts before vol10. If either name has no digits, the two rows compare as equal.
		Arrays.sort(valueList, new java.util.Comparator<ArrayList>()  
		{

			String reA = "[^a-zA-Z]";
			String reN = "[^0-9]";
			public int compare(ArrayList arg0, ArrayList arg1) {
				String partAName = arg0.get(1).toString();
				String partBName = arg1.get(1).toString();

				// sort by string
				String aA = partAName.replaceAll(reA, "");
				String bA = partBName.replaceAll(reA, "");
				if(aA.equals(bA)) {
					double aN = 0;
					double bN = 0;
					try {
						aN = Double.parseDouble(partAName.replaceAll(reN, ""));
						bN = Double.parseDouble(partBName.replaceAll(reN, ""));
					}
					catch (Exception e)
					{
						return 0;
					}
					
					return (aN==bN)?0:(aN>bN)?1:-1;
				}
				else {
					return aA.compareTo(bA);
				}
			}

		});
		itemList.add("ID");
		itemList.add("Name");
		itemList.add("LV-ID");
		itemList.add("Size");
		if (dev.isThinProvisionSupport() == true){
			itemList.add("Used");
			itemList.add("Local-Size");
			itemList.add("Min-reserve");
		}
		itemList.add("Cloud-cache");
		if(showList == true)
		{
			itemList.add("Creation-time");
			itemList.add("Last-modification-time");
			itemList.add("Valid-filled-block");
			itemList.add("Total-filled-block");
			itemList.add("Progress");
			itemList.add("Mapped");
			itemList.add("Mapping");
			itemList.add("Isolated");
			if (raidcmd.m_device.isStorageTieringEISupport() && raidcmd.m_device.isStorageTieringLicenseSupport()){
				itemList.add("Tier 0");
				itemList.add("Tier 1");
				itemList.add("Tier 2");
				itemList.add("Tier 3");
				itemList.add("(Tier 0 dataservice)");
				itemList.add("(Tier 1 dataservice)");
				itemList.add("(Tier 2 dataservice)");
				itemList.add("(Tier 3 dataservice)");
				itemList.add("Reside");
			}
			itemList.add("(MappedChannelType)");
			itemList.add("(FS_SYS)");
			itemList.add("Provider");
			itemList.add("Container");				
			itemList.add("Cache-mode");
			itemList.add("(isFullCache)");
			itemList.add("Cache-period");
			itemList.add("Cache-size");
			itemList.add("Flush-Time");
			itemList.add("Cloud-IO-First");
			itemList.add("Cloud-dedup");
			itemList.add("Backup-progress");
			itemList.add("Deduplication");
			itemList.add("(Deduplication-Original-Size)");
			itemList.add("(Non-deduplication size)");
			itemList.add("Capacity-threshold");
			itemList.add("IO-First");
			if(supportCompression){
				itemList.add("Compression");
			}
			itemList.add("(AssignRemote)");
			itemList.add("(isThinProvision)");
			itemList.add("Volume-for-File-Service");
			itemList.add("File-System-Used-Size");
			itemList.add("File-System-Folder-Ptah-Duplicated-Error");
		}

		if (showList == true){
			// Display mode 1 is the detailed listing and 2 is the short one.
			raidcmd.stdOP.setValues("", 1, -1, "", null, (vvs.size() == 0)?null:itemList, valueList);
		}else{
			raidcmd.stdOP.setValues("", 2, -1, "", null, (vvs.size() == 0)?null:itemList, valueList);
		}

		return raidcmd.stdOP;

	}


	/**
	 * Builds one purge row per non-deleting BAS of each listed pool. basSize must be at least the
	 * total number of such BAS entries across sasList, or the array write below overflows; entries
	 * skipped as deleting leave trailing null slots.
	 */
	public static StdOutput getPoolVVPurgeOutput(RaidCmd raidcmd, ArrayList sasList, int basSize, boolean showList)
	{

		ArrayList itemList = new ArrayList();
		ArrayList[] valueList = new ArrayList[basSize];
		int retSize = 0;
		Iterator<SAS> it = sasList.iterator();
		while (it.hasNext())
		{
			SAS sas = it.next();
			// Each SAS yields the BAS entries that belong to it for virtual snapshots; a pool with
			// none adds no rows.
			ArrayList dummybass = sas.getBelongBASforVirtualSnapshot();
			int basLen = dummybass.size();
			for (int i = 0; i < basLen; i++)
			{
				BAS bas = (BAS) dummybass.get(i);
				BAT vv = bas.getOwnVV();
				// Deleting BAS entries are skipped and do not advance retSize, so valueList can
				// hold fewer rows than basSize.
				if (bas.deleting)
				{
					continue;
				}

				int period = -1;
				// Backup schedules are loaded lazily, only when the list is empty and no BAT
				// operation is running; a failed load is logged and the row is still built, which
				// then shows "--" for purge fields.
				if (bas.backups.size() == 0)
				{
					if (!bas.isBATOpInProgress())
					{
						try
						{
							bas.backups.addAll(bas.device.getBackupSchedule(bas));
						}
						catch (Exception ex)
						{
							Tool.printDebugMsg(ex);
						}
					}
				}

				valueList[retSize] = new ArrayList();
				valueList[retSize].add(vv.getBATIdString());
				valueList[retSize].add(vv.getName());
				valueList[retSize].add(sas.getSASIdString());
				// Shows active BAT count against the global limit from data-service map 24, for
				// example "3 / 32". A missing attribute makes toString throw and aborts the whole
				// listing.
				valueList[retSize].add(bas.getCurrentActivatedAndValidBATCnt() + " / " + Integer.parseInt(raidcmd.m_device.dataManager.getEIObjectsInMap(24).get(dataServiceCode.GlobalAttribute[1]).toString()));
				valueList[retSize].add(bas.isActive());
				BackupSchedule purgeOnly = bas.getBackupSchedule(0);
				if (purgeOnly != null)
				{
					int purgeValue = purgeOnly.purgeThres[0];
					String unit = "";

					// Type 0 stores seconds; the value is reduced to the largest whole unit. For
					// example 1209600 s becomes 336 h, then 14 d, then 2 weeks. 90000 s gives 25
					// h, which is not a whole day, so it stays hours; integer division drops any
					// leftover seconds.
					if (purgeOnly.purgeType[0] == 0)     //by time, threshold in seconds
					{
						purgeValue /= 3600;

						if (purgeValue % 24 == 0)   //day
						{
							purgeValue /= 24;

							if (purgeValue % 7 == 0)     //week
							{
								purgeValue /= 7;
								unit = "Week(s)";
								// Period code matches the unit: 0 hours, 1 days, 2 weeks; it stays
								// -1 for non-time purge types.
								period = 2;
							}
							else
							{
								unit = "Day(s)";
								period = 1;
							}
						}
						else
						{
							unit = "Hour(s)";
							period = 0;
						}

					}

					valueList[retSize].add(purgeOnly.purgeType[0]);
					// Count-based thresholds are shown one lower than stored, so a stored 5
					// displays as 4.
					valueList[retSize].add(new String(String.valueOf(purgeOnly.purgeType[0] == 0 ? purgeValue : (purgeValue - 1))));    
					valueList[retSize].add(new String(purgeOnly.purgeType[0] == 0 ? unit : "Count")); 
					valueList[retSize].add(period);
				}
				else
				{
					// Four placeholders keep this row the same width as the nine-column header.
					valueList[retSize].add(new String("--"));
					valueList[retSize].add(new String("--"));
					valueList[retSize].add(new String("--"));
					valueList[retSize].add(new String("--"));
				}

				retSize++;

			}
		}

		itemList.add("ID");
		itemList.add("Name");
		itemList.add("LV-ID");
		// Parenthesised headers mark columns carried in the row data for internal use rather than
		// as visible labels.
		itemList.add("(image)");
		itemList.add("(isActive)");
		itemList.add("(purgeCode)");
		itemList.add("Number");
		itemList.add("Purge-type");
		itemList.add("(purgePeriod)");

		if (showList)
		{
			// Mode 1 is used for list output and 2 otherwise; with no rows the header list is
			// passed as null.
			raidcmd.stdOP.setValues("", 1, -1, "", null, retSize == 0 ? null : itemList, valueList);
		}
		else
		{
			raidcmd.stdOP.setValues("", 2, -1, "", null, retSize == 0 ? null : itemList, valueList);
		}
		return raidcmd.stdOP;
	}

	/**
	 * One purge row per volume; only the first BAS the volume belongs to supplies the schedule.
	 */
	public static StdOutput getVVPurgeOutput(RaidCmd raidcmd, ArrayList vvs, boolean showList)
	{
		int vvsize = vvs.size();

		ArrayList itemList = new ArrayList();
		ArrayList[] valueList = new ArrayList[vvsize];
		for (int i = 0; i < vvsize; i++)
		{
			BAT vv = (BAT) vvs.get(i);
			valueList[i] = new ArrayList();
			valueList[i].add(vv.getBATIdString());
			valueList[i].add(vv.getName());
			valueList[i].add(vv.getOwnSAS().getSASIdString());

			BackupSchedule purgeOnly = null;
			if (vv.getBelongBASs().size() > 0)
			{
				BAS bas = (BAS) vv.getBelongBASs().get(0);
				purgeOnly = bas.getBackupSchedule(0);
			}

			if (purgeOnly != null)
			{
				int purgeValue = purgeOnly.purgeThres[0];
				String unit = "";

				if (purgeOnly.purgeType[0] == 0)     //by time, threshold in seconds
				{
					purgeValue /= 3600;

					if (purgeValue % 24 == 0)   //day
					{
						purgeValue /= 24;

						if (purgeValue % 7 == 0)     //week
						{
							purgeValue /= 7;
							unit = "Week(s)";
						}
						else
						{
							unit = "Day(s)";
						}
					}
					else
					{
						unit = "Hour(s)";
					}

				}

				// Same conversion as the pool listing: time thresholds reduced to hours, days or
				// weeks, counts shown one lower.
				valueList[i].add(new String(String.valueOf(purgeOnly.purgeType[0] == 0 ? purgeValue : (purgeValue - 1))));
				valueList[i].add(new String(purgeOnly.purgeType[0] == 0 ? unit : "Count"));
			}
			else
			{
				valueList[i].add(new String("--"));
				valueList[i].add(new String("--"));
			}
		}

		itemList.add("ID");
		itemList.add("Name");
		itemList.add("LV-ID");
		itemList.add("Number");
		itemList.add("Purge-type");

		if (showList)
		{
			raidcmd.stdOP.setValues("", 1, -1, "", null, vvs.size() == 0 ? null : itemList, valueList);
		}
		else
		{
			raidcmd.stdOP.setValues("", 2, -1, "", null, vvs.size() == 0 ? null : itemList, valueList);
		}
		return raidcmd.stdOP;
	}

	/**
	 * Accepts up to two options after the command words: lv=<hex ids, comma separated> and
	 * -noinit. An id that is not hex throws NumberFormatException out of this method.
	 */
	private int showVirtualVolumePurge(RaidCmd raidcmd, String[] arrayParms, boolean n_flag)
	{ //part1: lv=id, part2: -noinit
		if (arrayParms.length > 4)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
					{
						arrayParms[4] + ""
					});
		}

		// showList is never set here, so this output always uses mode 2.
		boolean showList = false;
		boolean isInit = true;

		ArrayList<Long> poolList = new ArrayList();
		if (arrayParms.length >= 3)
		{
			for (int i = 2; i < arrayParms.length; i++)
			{
				if (arrayParms[i].startsWith("lv="))
				{
					String[] ids = arrayParms[i].substring(arrayParms[i].indexOf("=") + 1).split("[,]");
					for (int j = 0; j < ids.length; j++)
					{
						poolList.add(Long.parseLong(ids[j], 16));
					}
				}

				else if (arrayParms[i].equals("-noinit"))
				{
					isInit = false;
				}
				else
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
								{
									arrayParms[i] + ""
								});
				}
			}
		}

		ArrayList<SAS> successSasList = new ArrayList();
		ArrayList<Device> devices = new ArrayList<Device>();
		devices.add(raidcmd.m_device);

		ArrayList<SAS> checkPoolList = new ArrayList<SAS>();
		for (Device dev : devices)
		{
			boolean poolExist = false;

			SpinProgressThread spThread = null;

			if (isInit)
			{
				try
				{
					spThread = new SpinProgressThread(raidcmd, true);
					// Refreshes SAS, BAS and BAT data before listing unless -noinit is given; init
					// failures are ignored and the cached objects are used.
					dev.initAllSASAndBASAndBAT();
				}
				catch (Exception ex)
				{
				}
				finally
				{
					// Stops the spinner even if the init throws.
					spThread.setRun(false);
				}
			}
		}

		int allCheckBASSize = 0;
		boolean poolExist = false;

		// Every requested id must exist; the first missing one ends the command with an error,
		// printed in hex.
		for (int j = 0; j < poolList.size(); j++)
		{
			SAS pool = raidcmd.m_device.getSASObject(poolList.get(j));

			if (pool == null)
			{
				return RaidToolLib.notExist(raidcmd, "command_no_such_lv", new String[]
						{
							Long.toHexString(poolList.get(j)) + ""
						});
			}
			// The row array is sized from the same per-pool BAS lists that getPoolVVPurgeOutput
			// walks, so counts must be taken after the init above.
			allCheckBASSize += pool.getBelongBASforVirtualSnapshot().size();
			checkPoolList.add(pool);
		}

		if (poolList.size() == 0)   //all pools
		{
			// With no lv= option, every object of type 33 is listed.
			ArrayList<SAS> pools = raidcmd.m_device.dataManager.getEIObjects(33);
			checkPoolList.addAll(pools);
			Iterator<SAS> it = pools.iterator();
			while (it.hasNext())
			{
				SAS pool = it.next();
				allCheckBASSize += pool.getBelongBASforVirtualSnapshot().size();
			}
		}

		if (n_flag)
		{
			raidcmd.println(getPoolVVPurgeOutput(raidcmd, checkPoolList, allCheckBASSize, showList).getOutput(0));
		}
		else
		{
			raidcmd.println(getPoolVVPurgeOutput(raidcmd, checkPoolList, allCheckBASSize, showList).getResult());
		}
		return 0;
	}

	/**
	 * Reports whether one volume, given as a hex id in the third argument, can be reclaimed. Every
	 * refusal is printed as a success result whose canReclaim field carries a message key.
	 */
	private int showVirtualVolumeReclaim(RaidCmd raidcmd, String[] arrayParms, boolean n_flag)
	{
		JSONObject out = new JSONObject();
		if (arrayParms.length < 3)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}

		if (arrayParms.length > 4)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
					{
						arrayParms[4] + ""
					});
		}
		long vvID = 0;

		boolean isInit = true;
		// -noinit may appear in any position after the first word; other extra words are not
		// rejected.
		for (int i = 1; i < arrayParms.length; i++)
		{
			if (arrayParms[i].equals("-noinit"))
			{
				isInit = false;
			}
		}

		try
		{
			vvID = Long.parseLong(arrayParms[2], 16);
		}
		catch (NumberFormatException nfe)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
					{
						arrayParms[2] + ""
					});
		}
		String retStr = "";
		Device dev = raidcmd.m_device;
		if (dev == null)
		{
			return RaidToolLib.Fail(raidcmd);
		}

		else
		{
			if (isInit)
			{
				try
				{
					dev.initAllSASAndBASAndBAT();
					dev.initAllHostLuns();
				}
				catch (Exception ex)
				{
				}
			}
			BAT vv = dev.getVirtualVolObject(vvID);
			ArrayList itemList = new ArrayList();
			ArrayList[] valueList = new ArrayList[1];
			valueList[0] = new ArrayList();
			itemList.add("partition-ID");
			valueList[0].add(arrayParms[2]);
			if (vv == null)
			{
				itemList.add("canReclaim");
				valueList[0].add("Message_CreateVolumeNotFound");
				stdOP.setValues("", 2, 0, "success", null, itemList, valueList);
				raidcmd.println(stdOP.getOutput());
				return 0;
			}

			if (vv.device.supportReclaim() == false)
			{
				itemList.add("canReclaim");
				valueList[0].add("Message_VolumeNotSupportReclaim");
				stdOP.setValues("", 2, 0, "success", null, itemList, valueList);
				raidcmd.println(stdOP.getOutput());
				return 0;
			}
			// Volumes with an owning BAS must be thin-provisioned; volumes without one skip this
			// check.
			if (vv.getOwnBAS() != null && vv.isThinProvision() == false)
			{
				itemList.add("canReclaim");
				valueList[0].add("Message_ReclaimOnlySupportThinProvisioningVolume");
				stdOP.setValues("", 2, 0, "success", null, itemList, valueList);
				raidcmd.println(stdOP.getOutput());
				return 0;
			}

			if (vv.isMapped() == false)
			{
				itemList.add("canReclaim");
				valueList[0].add("Message_VolumeIsNotMappedToHost");
				stdOP.setValues("", 2, 0, "success", null, itemList, valueList);
				raidcmd.println(stdOP.getOutput());
				return 0;
			}

			if (vv.device.getAgent().inband == false)
			{
				itemList.add("canReclaim");
				valueList[0].add("Message_ReclaimMustBeOperatedUnderInbandConnection");
				stdOP.setValues("", 2, 0, "success", null, itemList, valueList);
				raidcmd.println(stdOP.getOutput());
				return 0;
			}

			try
			{
				ArrayList<Device> devList = new ArrayList();
				devList.add(dev);

				VirtualVolumeJobs job = new VirtualVolumeJobs(devList);
				// Refreshes reclaim status before it is read; on failure the current cached state
				// is still reported.
				vv.getReclaimVolStatus(devList, job.getAgentListForFlush());
			}
			catch (Exception e)
			{

			}
			itemList.add("canReclaim");
			valueList[0].add("true");
			itemList.add("isRecliaming");
			valueList[0].add(vv.isReclaiming());
			itemList.add("RecliamingPercentage");
			valueList[0].add(vv.getReclaimPercentage());
			stdOP.setValues("", 2, 0, "success", null, itemList, valueList);
			raidcmd.println(stdOP.getOutput());
			return 0;
		}
	}

	/**
	 * Lists pools with a cloud gateway. lv=<hex ids> limits the pools; lv=0 together with -l asks
	 * for the provider list instead.
	 */
	private int showCloudGateway(RaidCmd raidcmd, String[] arrayParms, boolean n_flag)
	{ //part1: lv=id, part2: -l
		if (arrayParms.length > 3)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
					{
						arrayParms[3] + ""
					});
		}
		boolean showList = false;
		boolean showAll = true;
		boolean isGetProviderList = false;

		long providerListKey = 0;
		int lvitemIdx = -1;
		ArrayList poolArray = new ArrayList();
		HashMap<Long, Boolean> poolIds = new HashMap<Long, Boolean>();

		// The license check runs before arguments are parsed, so a bad argument is not reported
		// without the license.
		if (raidcmd.m_device.isCloudGatewayLicenseSupport() == false)
		{
			return RaidToolLib.LicenseExpired(raidcmd);
		}
		for (int i = 1; i < arrayParms.length; i++)
		{
			try
			{
			if (arrayParms[i].startsWith("lv="))
			{
				showAll = false;
				lvitemIdx = i;
				String[] ids = arrayParms[i].substring(arrayParms[i].indexOf("=") + 1).split("[,]");
				for (int j = 0; j < ids.length; j++)
				{
					// Each id starts as not found and is set true once a matching gateway pool is
					// seen.
					poolIds.put(Long.parseLong(ids[j], 16), false);
				}
				if (poolIds.isEmpty())
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
								{
									arrayParms[i] + ""
								});
				}
			}
			else if (arrayParms[i].equalsIgnoreCase("-l"))
			{
				showList = true;
			}
			else
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
							{
								arrayParms[i] + ""
							});
			}
			}
			catch (Exception ex)
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
							{
								arrayParms[i] + ""
							});
			}
		}


		ArrayList<Device> devices = new ArrayList<Device>();
		devices.add(raidcmd.m_device);

		for (Device dev : devices)
		{
			try
			{
				dev.initAllSASs();
			}
			catch (Exception ex)
			{

			}
			ArrayList<SAS> pools = RaidToolLibVirtual.getSortedPoolLV(dev);
			try
			{

				if (poolIds.size() <= 0)
				{

					for (SAS pool : pools)
					{
						pool.initAttribute();
						if (pool.hasCloudGateway())
						{
							poolArray.add(pool);
						}

					}
				}
				else if (poolIds.get(providerListKey) == null)
				{
					for (SAS pool : pools)
					{
						if (poolIds.get(pool.getSASUid()) != null)
						{
							pool.initAttribute();
							if (pool.hasCloudGateway())
							{
								poolArray.add(pool);
								poolIds.put(pool.getSASUid(), true);
							}
						}
					}
				}
				else if (showList)
				{
					poolArray.add(providerListKey); // 0 for providerList
					isGetProviderList = true;
				}
				else
				{
					// Asking for id 0 without -l is rejected.
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
							{
								arrayParms[lvitemIdx] + ""
							});
				}
			}
			catch (Exception ex)
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]
						{
							arrayParms[1] + ""
						});
			}

		}

		if (isGetProviderList == false)
		{
			for (Long id : poolIds.keySet())  //report ids that were not found
			{
				// An id that names an existing pool with no gateway is silently left out; only ids
				// with no pool at all are reported.
				if (poolIds.get(id) == false)
				{
					boolean poolExist = false;
					for (Device dev : devices)
					{
						if (dev.getPoolObject(id) != null)
						{
							poolExist = true;
							break;
						}
					}

					if (!poolExist)
					{
						return RaidToolLib.notExist(raidcmd, "command_no_such_lv", new String[]
								{
									Long.toHexString(id).toUpperCase() + ""
								});
					}
				}
			}
		}
		if (n_flag)
		{
			raidcmd.println(getCloudGatewayOutput(raidcmd, poolArray, isGetProviderList, showList).getOutput(0, "command_show_lv_shown", new String[]
					{
						poolArray.size() + ""
					}));
		}
		else
		{
			raidcmd.println(getCloudGatewayOutput(raidcmd, poolArray, isGetProviderList, showList).getResult());
		}
		return 0;
	}


	public static StdOutput getCloudGatewayOutput(RaidCmd raidcmd, ArrayList poolArray, boolean isGetProviderList, boolean showList) {
		Device dev = raidcmd.m_device;
		StdOutput stdOP = raidcmd.stdOP;
		ArrayList<String> itemList = new ArrayList<String>();
		ArrayList<String>[] valueList = new ArrayList[poolArray.size()];
		int i;
		if (!isGetProviderList) {
			for (i = 0; i < poolArray.size(); ++i) {
				String bucketName = "--";
				String accessKey = "--";
				String secretKey = "--";
				String server = "--";
				String encryption = "--";
				String encryptionKey = "--";
				String compression = "--";
				String useSSL = "--";
				String Server = "--";
				String projectid = "--";
				String authcode = "--";
				String region = "--";
				String blockSize = "--";
				String status = "--";
				String progress = "--";
				String capacityUsage = "--";

				SAS pool = (SAS) poolArray.get(i);
				HashMap<String, String> attrValue = pool.getAttrKeyToValue();
				for (int k = 0; k < 13; ++k) {
					String key = dataServiceCode.cloudGateway_Pool[k];
					key = key.replace("[ProviderID]", SAS.providerID).replace("[BucketID]", SAS.bucketID);

					switch(k) {
						case 1:
							String[] dataArr_PI = attrValue.get(key).split(":");
							for(int a=1; a<dataArr_PI.length; a++){
								if(a == 1){
									server = dataArr_PI[a];
								}else{
									server = server + ":" + dataArr_PI[a];
								}
							}
							break;
						case 2:
							String[] dataArr_ALI;
							if(attrValue.get(key).startsWith("\"")){
								dataArr_ALI = attrValue.get(key).split("\":\"");
							}else{
								String returnedALI = attrValue.get(key);
								String code = decryptKeys(returnedALI);
								dataArr_ALI = code.split("\":\"");
							}

							for(int a=0; a<dataArr_ALI.length; a++){
								if(a == 0){
									accessKey = dataArr_ALI[a].replace("\"", "");
								}else if(a == 1){
									secretKey = dataArr_ALI[a].replace("\"", "");
								}else if(a == 2){
									projectid = dataArr_ALI[a].replace("\"", "");
								}else if(a == 3){
									authcode = dataArr_ALI[a].replace("\"", "");
								}
							}
							break;
						case 3:
							useSSL = attrValue.get(key);
							break;
						case 4:
							blockSize = attrValue.get(key);
							break;
						case 5:
							encryptionKey = attrValue.get(key);
							
							if(encryptionKey == null){
								encryptionKey = "--";
							}
							break;
						case 6:
							encryption = attrValue.get(key);
							break;
						case 7:
							compression = attrValue.get(key);
							break;
						case 8:
							if(pool.providerName.equalsIgnoreCase("Amazon S3 Storage")){
								region = attrValue.get(key);
							}else if(pool.providerName.equalsIgnoreCase("Aliyun Object Storage Service")){
								region = attrValue.get(key);
							}else if(pool.providerName.equalsIgnoreCase("Google Cloud OAuth2.0")){
								region = attrValue.get(key);
							}
							break;
						case 9:
							bucketName = attrValue.get(key);
							
							if(bucketName.equals("!!NewBucket!!") || bucketName.equals("") || bucketName.startsWith("!!DR!!")){
								bucketName = "--";
							}
							break;
						case 10:
							status = attrValue.get(key);
							break;
						case 12:
							capacityUsage = attrValue.get(key);
							break;
					}
				}
				progress = pool.checkDeletingBucketStatus(dev);
				valueList[i] = new ArrayList<String>();
				valueList[i].add(pool.getSASIdString());
				valueList[i].add(pool.getName());
				valueList[i].add(pool.providerName.equals("") ? "--" : pool.providerName);
				valueList[i].add(bucketName);
				valueList[i].add(status);
				valueList[i].add(capacityUsage);
				valueList[i].add(progress);
				
				if(showList){
					valueList[i].add(server);
					valueList[i].add(accessKey);
					valueList[i].add(secretKey);
					valueList[i].add(projectid);
					valueList[i].add(authcode);
					valueList[i].add(encryption);
					valueList[i].add(encryptionKey);
					valueList[i].add(compression);
					valueList[i].add(useSSL);
					valueList[i].add(region);
				}
			}

			itemList.add("ID");
			itemList.add("Name");
			itemList.add("Provider");
			itemList.add("Container");
			itemList.add("Status");
			itemList.add("Capacity-Usage");
			itemList.add("Progress");
			
			if(showList){
				itemList.add("Server-ip");
				itemList.add("Access-Key");
				itemList.add("Secret-Key");
				itemList.add("Project-ID");
				itemList.add("Authorization-Code");
				itemList.add("Encryption");
				itemList.add("Encryption-Key");
				itemList.add("Compression");
				itemList.add("Use-SSL");
				itemList.add("Region");
			}
		} else {
			valueList[0] = new ArrayList<String>();
			valueList[0].add(dev.ProviderList.toString());
			itemList.add("Provider-List");
		}

		if(showList){
			raidcmd.stdOP.setValues("", 1, -1, "", null, (poolArray.size() == 0) ? null : itemList, valueList);
		}else{
			raidcmd.stdOP.setValues("", 2, -1, "", null, (poolArray.size() == 0) ? null : itemList, valueList);
		}

		return raidcmd.stdOP;
	}

	/**
	 * 解码存储的密钥<br>
	 * @param originalKeys 源密钥
	 * @return 解码后的密钥
	 */
	private static String decryptKeys(String originalKeys){
		String shiftedStringBeforeConvertToBase64 = decryption_shift(originalKeys);

		byte[] base64 = DatatypeConverter.parseBase64Binary(shiftedStringBeforeConvertToBase64);
		String shiftedStringAfterConvertToBase64 = decryption_shift(new String(base64, StandardCharsets.UTF_8));

		return shiftedStringAfterConvertToBase64;
	}

	private static String decryption_shift(String unshiftKeys){
		int times = unshiftKeys.length() / 4;

		byte[] bytes = unshiftKeys.getBytes(StandardCharsets.UTF_8);
		for(int i=0; i<times; i++){
		    int firstChar = i * 4;
		    int lastChar = (i+1) * 4 - 1;
		    if(i % 2 == 0){
		        swapTwoChar(bytes,firstChar,lastChar);
		        swapTwoChar(bytes,firstChar+1,lastChar-1);
            }else {
                swapTwoChar(bytes,firstChar,lastChar-1);
                swapTwoChar(bytes,firstChar+1,lastChar);
            }
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static void swapTwoChar(byte[] bytes, int i, int j){
		byte swapByte = bytes[i];
		bytes[i] = bytes[j];
		bytes[j] = swapByte;
	}

	private int showVirtualVolume(RaidCmd raidcmd, String[] arrayParms, boolean bl)
	{
		if (arrayParms.length > 5) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { new StringBuilder().append(arrayParms[5]).toString() });
		}
		boolean showList = false;

		boolean isInit = true;
		boolean showAll = true;
		HashMap<Long,Boolean> vvIds = new HashMap();
		HashMap<Long,Boolean> poolIds = new HashMap();

		for (int i = 1; i < arrayParms.length; ++i) {
			try
			{
				if (arrayParms[i].startsWith("part=")) {
					showAll = false;
					String[] ids = arrayParms[i].substring(arrayParms[i].indexOf("=") + 1).split("[,]");
					for (int j = 0; j < ids.length; ++j) {
						vvIds.put(Long.valueOf(Long.parseLong(ids[j], 16)), Boolean.valueOf(false));
					}
				}
				else if (arrayParms[i].startsWith("lv=")) {
					showAll = false;
					String[] ids = arrayParms[i].substring(arrayParms[i].indexOf("=") + 1).split("[,]");
					for (int j = 0; j < ids.length; ++j) {
						poolIds.put(Long.valueOf(Long.parseLong(ids[j], 16)), Boolean.valueOf(false));
					}
				}

				else if (arrayParms[i].equalsIgnoreCase("-l"))
					showList = true;
				else if (arrayParms[i].equals("-noinit"))
					isInit = false;
				else {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { new StringBuilder().append(arrayParms[i]).toString() });
				}if ((vvIds.isEmpty()) || (poolIds.isEmpty()))
					continue;
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { new StringBuilder().append(arrayParms[i]).toString() });
			} catch (Exception e) {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { new StringBuilder().append(arrayParms[i]).toString() }); }
		}
		ArrayList vvsOut = new ArrayList();

		ArrayList<Device> devices = new ArrayList<Device>();
		devices.add(raidcmd.m_device);
		for (Device dev : devices)
		{
			SpinProgressThread spThread = null;
			if (isInit) {
				try {
					spThread = new SpinProgressThread(raidcmd, true);
					dev.initAllSASAndBASAndBAT();
					dev.initRemoteMediaExtents();
					dev.initAllHostLuns();
				}
				catch (Exception e) {
				}
				finally {
					spThread.setRun(false);
				}
			}

			ArrayList<BAT> vvs = (ArrayList<BAT>)dev.dataManager.getEIObjects(35);
			if (showAll) {
				vvsOut.addAll(vvs);
			} else {
				for (BAT vv : vvs)
					if (vvIds.get(Long.valueOf(vv.getBATUid())) != null) {
						vvsOut.add(vv);
						vvIds.put(Long.valueOf(vv.getBATUid()), Boolean.valueOf(true));
					}
					else if (poolIds.get(Long.valueOf(vv.getOwnSAS().getSASUid())) != null) {
						vvsOut.add(vv);
						poolIds.put(Long.valueOf(vv.getOwnSAS().getSASUid()), Boolean.valueOf(true));
					}

			}

		}

		for (Long id : vvIds.keySet()) {
			if (!((Boolean)vvIds.get(id)).booleanValue()) {
				return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[] { new StringBuilder().append(Long.toHexString(id.longValue()).toUpperCase()).toString() });
			}
		}
		for (Long id : poolIds.keySet())
		{
			if (!((Boolean)poolIds.get(id)).booleanValue()) {
				boolean poolExist = false;
				for (Device dev : devices) {
					if (dev.getPoolObject(id.longValue()) == null) continue;
					poolExist = true;
					break;
				}

				if (!poolExist) {
					return RaidToolLib.notExist(raidcmd, "command_no_such_lv", new String[] { new StringBuilder().append(Long.toHexString(id.longValue()).toUpperCase()).toString() });
				}
			}
		}if (bl)
			raidcmd.println(getVVOutput(raidcmd, vvsOut, showList).getOutput(0, "command_show_part_shown", new String[] { new StringBuilder().append(vvsOut.size()).toString() }));
		else {
			raidcmd.println(getVVOutput(raidcmd, vvsOut, showList).getResult());
		}

		return 0;
	}

	private int GetControllerSetting(RaidCmd raidcmd, String[] arrayParms)
	{
		int retCode = 0;
		if ((arrayParms.length == 1) || ((arrayParms.length == 2) && (arrayParms[1].equalsIgnoreCase("-noinit"))))
			retCode = GetControllerInformation(raidcmd, arrayParms);
		else if (arrayParms[1].equalsIgnoreCase("date"))
			retCode = GetControllerDateTime(raidcmd, arrayParms);
		else if (arrayParms[1].equalsIgnoreCase("trigger"))
			retCode = GetControllerEventTrigger(raidcmd, arrayParms);
		else if (arrayParms[1].equalsIgnoreCase("parm"))
			retCode = GetControllerDiskRaidParams(raidcmd, arrayParms);
		else if (arrayParms[1].equalsIgnoreCase("uid"))
			retCode = GetControllerUniqueIdentifier(raidcmd, arrayParms, true);
		else if (arrayParms[1].equalsIgnoreCase("redundancy"))
			retCode = GetControllerRedundancyStatus(raidcmd, arrayParms);
		else if (arrayParms[1].equalsIgnoreCase("daylight-saving"))
			retCode = GetControllerDaylightSaving(raidcmd, arrayParms);
		else {
			this.stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] { new StringBuilder().append(arrayParms[1]).toString() }, null, null);
			raidcmd.println(this.stdOP.getOutput());
			return 5;
		}
		return retCode;
	}

	private int GetControllerCacheParameter(RaidCmd raidcmd, String[] arrayParms, boolean bl) {
		Device device = raidcmd.m_device;
		PAGE31 page31 = device.getPage31();
		int retCode = 0;
		ArrayList itemList = new ArrayList();
		itemList.add(new String("Write-back"));
		itemList.add(new String("Periodic-flush"));
		ArrayList[] valueList = new ArrayList[1];
		valueList[0] = new ArrayList();

		boolean isInit = true;
		for (int i = 1; i < arrayParms.length; ++i) {
			if (arrayParms[i].equals("-noinit")) {
				isInit = false;
			}
		}
		try
		{
			if (isInit) {
				page31.refreshData();
			}
			valueList[0].add(new String(((page31.getMode() & 1L) == 1L) ? "Enable" : "Disable"));
			String str = new StringBuilder().append("WriteBack cache: ").append(((page31.getMode() & 1L) == 1L) ? "Enable" : "Disable").append("\n").toString();
			str = new StringBuilder(String.valueOf(str)).append("Periodic Cache Flush Time: ").toString();
			int mode = (int)((page31.getMode() & 0x70000) >> 16);
			if (mode == 0) {
				str = new StringBuilder(String.valueOf(str)).append("Disabled (Default)").toString();
				valueList[0].add(new String(new StringBuilder(String.valueOf(raidcmd.getProperty("general_disabled"))).append(" (").append(raidcmd.getProperty("general_default")).append(")").toString()));
			} else if (mode == 1) {
				str = new StringBuilder(String.valueOf(str)).append("Continuous Sync").toString();
				valueList[0].add(new String(raidcmd.getProperty("command_show_continuous_sync")));
			} else {
				str = new StringBuilder(String.valueOf(str)).append(raidcmd.m_device.getPageDataValueList(3, 1, 268435457).getValueList()[(mode - 1)]).append(" seconds").toString();
				valueList[0].add(new String(new StringBuilder(String.valueOf(String.valueOf(raidcmd.m_device.getPageDataValueList(3, 1, 268435457).getValueList()[(mode - 1)]))).append(" seconds").toString()));
			}

			this.stdOP.setValues("", 1, 0, "", null, itemList, valueList);
			if (bl)
				raidcmd.println(this.stdOP.getOutput());
			else
				raidcmd.println(this.stdOP.getResult());
		}
		catch (Exception e)
		{
			retCode = 1;
		}
		return retCode;
	}

	private int GetControllerDbFlushParameter(RaidCmd raidcmd, String[] arrayParms, boolean bl) {
		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { new StringBuilder().append(arrayParms[3]).toString() });
		}
		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		int retCode = 0;
		Device device = raidcmd.m_device;
		Agent agent = device.getAgent();
		String agentip = arrayParms[1];
		ArrayList itemList = new ArrayList();
		ArrayList[] valueList = null;
		try
		{
			if ((agent != null) && (!agent.inband))
			{
				agent = device.getFlushAgentMap(agentip);
				agent = new Agent(agentip, 58632, (byte) 4, false, false, false);
				agent.login();
				agent.getAllComm();
				device.setFlushAgentMap(agentip, agent);
				agent.forceLock("", 0, 0);
			}
		}catch (AgentException e){
			e.printStackTrace();
			return RaidToolLib.invalidConfig(raidcmd, "command_no_exist_agent", null);
		}
		catch (ConnectException e) {
			e.printStackTrace();
			return RaidToolLib.invalidConfig(raidcmd, "command_no_exist_agent", null);
		} catch (IOException e) {
			e.printStackTrace();
			retCode = 1;
		}
		try
		{
			byte[] dbParamData = agent.readFileExt3("DbParam.txt", 0, false);
			byte[] dbListData = null;

			HashMap<String, List<DbInfo>> dblist = new HashMap<String, List<DbInfo>>();
			if (dbListData != null) {
				dblist = QuickFunc.readXmlFile(new StringReader(new String(dbListData)));
			}
			Vector list = QuickFunc.readformtxtfile(new String(dbParamData), dblist);
			agent.setTempDBFSettings(list);

			new JSONObject(QuickFunc.getDBFobj(list));

			HashMap flushData = QuickFunc.getDBFobj(list);
			int num;
			if (arrayParms.length <= 2)
			{
				valueList = new ArrayList[1];
				valueList[0] = new ArrayList();
				if (flushData.get("cluster").toString().equals("true")) {
					valueList[0].add(new String(flushData.get("clusterModel").toString()));
					valueList[0].add(new String(flushData.get("nodeip").toString()));
				} else {
					valueList[0].add(new String(""));
					valueList[0].add(new String(""));
				}
				valueList[0].add(new String(flushData.get("cluster").toString()));
				valueList[0].add(new String(flushData.get("flushlog").toString()));
				itemList.add(new String("clusterModel"));
				itemList.add(new String("nodeip"));
				itemList.add(new String("cluster"));
				itemList.add(new String("flushlog"));
			}
			else {
				if (!arrayParms[2].equals("-l")) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { new StringBuilder().append(arrayParms[2]).toString() });
				}
				ArrayList<HashMap<String, String>> dbSet = (ArrayList)flushData.get("dbset");
				valueList = new ArrayList[dbSet.size()];
				num = 0;

				if (dbSet == null) {
					retCode = 11;
				}

				for (HashMap db : dbSet) {
					valueList[num] = new ArrayList();
					String index = (String)db.get("index");
					valueList[num].add(new String(index));
					String type = (String)db.get("type");
					valueList[num].add(new String(type));
					String dbip = (String)db.get("ip");
					valueList[num].add(new String(dbip));
					String enable = (String)db.get("enable");
					valueList[num].add(new String(enable));
					String port = (String)db.get("port");
					valueList[num].add(new String(port));
					String user = (String)db.get("user");
					valueList[num].add(new String(user));
					String name = (String)db.get("name");
					valueList[num].add(new String(name));
					String pass = (String)db.get("pass");
					valueList[num].add(new String(pass));
					String flushlog = flushData.get("flushlog").toString();
					valueList[num].add(new String(flushlog));
					String cluster = flushData.get("cluster").toString();
					valueList[num].add(new String(cluster));

					num++;
				}
				itemList.add(new String("index"));
				itemList.add(new String("type"));
				itemList.add(new String("dbip"));
				itemList.add(new String("enable"));
				itemList.add(new String("port"));
				itemList.add(new String("user"));
				itemList.add(new String("name"));
				itemList.add(new String("password"));
				itemList.add(new String("flushlog"));
				itemList.add(new String("cluster"));
			}
		}catch (AgentException ae) {
			return RaidToolLib.invalidConfig(raidcmd, "command_no_exist_agent", null);
		} catch (IOException e) {
			retCode = 21;
		}

		this.stdOP.setValues("", 2, 0, "", null, itemList, valueList);
		if (bl)
			raidcmd.println(this.stdOP.getOutput());
		else
			raidcmd.println(this.stdOP.getResult());

		return retCode;
	}
    
    //--------------------------------------------------------------------------- 
    private int GetControllerDbFlushTestInfo(RaidCmd raidcmd, String[] arrayParms, boolean bOutput)
    {
        String user = "";
        String pass = "";
        String ip = "";
        String port = "";
        String dbname = "";
        String enable = "Disable";
        String clusterModel = "";
        boolean cluster = false;
        int state = 0;
        String type = "";
	
		if(arrayParms.length > 11)
		{
	        return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[11]+""});
		}
		else if( arrayParms.length < 3 )
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		int retCode = 0;
        Device device = raidcmd.m_device;
        Agent agent = device.getAgent();
        String agentip = arrayParms[1];
        
        ArrayList itemList = new ArrayList();
        ArrayList []valueList = null;
        
        // The msexchange type reports success right away, with no agent contact and no test job.
        if(agentip.equals("type=msexchange"))
        {
	        itemList.add(new String("status"));
	    	valueList = new ArrayList[1];
	    	valueList[0] = new ArrayList();
	    	valueList[0].add(new String("success"));
        
	    	stdOP.setValues("", 1, 0, "", null, itemList, valueList);
	    	if(bOutput) {
	    		raidcmd.println(stdOP.getOutput());
	    	}
			else {
				raidcmd.println(stdOP.getResult());
			}
	    	return retCode;
        }
        try
        {
            // For an out-of-band agent, one flush agent per host IP is cached on the device. It is
            // created and logged in only on first use and reused after that.
            if(agent != null && agent.inband == false)
            {
            	agent = device.getFlushAgentMap(agentip);
                if(agent == null)
                {
                    // New agents use port 58632.
                    agent = new Agent(agentip, 58632, (byte) 4, false, false, false);
                    agent.login();
                    agent.getAllComm();
                    device.setFlushAgentMap(agentip, agent);
                }
                
    			agent.forceLock("", 0, 0);
            }
        }
        catch (AgentException e)
        {
			e.printStackTrace();
            return RaidToolLib.invalidConfig(raidcmd, "command_no_exist_agent", null);
        }
		catch (ConnectException e)
		{
			e.printStackTrace();
            return RaidToolLib.invalidConfig(raidcmd, "command_no_exist_agent", null);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			retCode = 1;
            return RaidToolLib.invalidConfig(raidcmd, "command_no_exist_agent", null);
		}
        
        try
        {
        	// The host is always arrayParms[1]. Parsing of the key=value pairs starts at index 2,
        	// and unknown keys are ignored.
        	ip = arrayParms[1];
            for (int i = 2; i < arrayParms.length; i++) 
            {
				if (arrayParms[i].startsWith("type=")) 
				{
					type = arrayParms[i].substring("type=".length());
				}
				else if (arrayParms[i].startsWith("user=")) 
				{
					user = arrayParms[i].substring("user=".length());
				}
				else if (arrayParms[i].startsWith("pass=")) 
				{
					pass = arrayParms[i].substring("pass=".length());
				}
				else if (arrayParms[i].startsWith("port=")) 
				{
					port = arrayParms[i].substring("port=".length());
				} 
				else if (arrayParms[i].startsWith("dbname=")) 
				{
					dbname = arrayParms[i].substring("dbname=".length());
				}
				else if (arrayParms[i].startsWith("enable=")) 
				{
					enable = arrayParms[i].substring("enable=".length());
				}
				else if (arrayParms[i].startsWith("clustermodel=")) 
				{
					clusterModel = arrayParms[i].substring("clustermodel=".length());
				}
				else if (arrayParms[i].startsWith("cluster=")) 
				{
					// Any value other than "true" (in any case) leaves cluster false.
					cluster = arrayParms[i].substring("cluster=".length()).equalsIgnoreCase("true");
				}
				else if (arrayParms[i].startsWith("state=")) 
				{
					// A non-numeric state throws, which is caught below and gives code 21.
					state = Integer.parseInt(arrayParms[i].substring("state=".length()));
				}
            }
            
            DBFTestConnectJob job = new DBFTestConnectJob(agent, type);
            job.setValue(ip, port, dbname, user, pass, enable, clusterModel, cluster, state);
            String str = job.run();
			
    		// Any job result other than exactly "success" is reported as "error".
    		if(str.equals("success")) {
    			str = "success";
    		}
    		else {
    			str = "error";
    		}

    		itemList.add(new String("status"));
			valueList = new ArrayList[1];
			valueList[0] = new ArrayList();
			valueList[0].add(new String(str));
		}
        catch(Exception e)
        {
        	// On failure, itemList and valueList may still be empty or null when they are printed
        	// below.
        	retCode = 21;
        }
        
		stdOP.setValues("", 1, 0, "", null, itemList, valueList);
    	if(bOutput) {
    		raidcmd.println(stdOP.getOutput());
    	}
		else {
			raidcmd.println(stdOP.getResult());
		}
    	
    	return retCode;
	}	
	
    //--------------------------------------------------------------------------- 
    private int GetControllerShutdownStatus(RaidCmd raidcmd, boolean bOutput)
    {
        Device device = raidcmd.m_device;
        int retCode = 0;
		ArrayList itemList = new ArrayList();
		ArrayList []valueList = new ArrayList[1];
		valueList[0] = new ArrayList();
		int state;

        try
        {                
            state = device.miscResetShutdownController(4);
            itemList.add(new String("Status"));
            if(state == 0) {
				valueList[0].add(new String(raidcmd.getProperty("command_show_shutdown_no_pre_cmd")));
			}
			else if(state == 1) {
				valueList[0].add(new String(raidcmd.getProperty("command_show_shutdown_busy")));
			}
			else if(state == 2) {
				valueList[0].add(new String(raidcmd.getProperty("command_show_shutdown_in_progress")));
			}
			else if(state == 3) {
				valueList[0].add(new String(raidcmd.getProperty("command_show_shutdown_complete")));
			}
		}
        catch(AgentException ae)
        {
            retCode = 1;
        }
        catch(EIException ee)
        {
        	retCode = 21;
        }
        
		stdOP.setValues("", 1, 0, "", null, itemList, valueList);
    	if(bOutput) {
    		raidcmd.println(stdOP.getOutput());
    	}
		else {
			raidcmd.println(stdOP.getResult());
		}

   		return retCode;
	}
    
	//--------------------------------------------------------------------------- 
    private int GetControllerChannelSetting(RaidCmd raidcmd, String[] arrayParms)
    {
        int retCode = 0;
        // Accepts either no extra argument or exactly one "-noinit".
        if(arrayParms.length != 1 && (arrayParms.length != 2 || arrayParms[1].equalsIgnoreCase("-noinit") == false))
        {
        	// This runs only when an extra argument exists, because the check above lets a length
        	// of 1 through. So arrayParms[1] is always present here.
        	stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {arrayParms[1]+""}, null, null);
    		raidcmd.println(stdOP.getOutput());
			retCode = 5;
        }
        else
        {
	        retCode = GetControllerAllChannels(raidcmd, arrayParms);
        }
    
        return retCode;
    }
	
	//---------------------------------------------------------------------------	
	private String GetControllerPeripheralDeviceTypeTypeString(int pType)
	{
		if(pType==0) return "No Device Present (Type=0x7f)";
		else if(pType==1) return "Direct-access Device (Type=0)";
		else if(pType==2) return "Sequential-access Device (Type=1)";
		else if(pType==3) return "Processor Device (Type=3)";
		else if(pType==4) return "CD-ROM Device (Type=5)";
		else if(pType==5) return "Scanner Device (Type=6)";
		else if(pType==6) return "MO Device (Type=7)";
		else if(pType==7) return "Storage Array Controller Device (Type=0xc)";
		else if(pType==8) return "Enclosure Services Device (Type=0xd)";
		else if(pType==9) return "Unknown Device (Type=0x1f)";
		else return "Unknown Device (Type="+pType+")";
	}    
	
	//--------------------------------------------------------------------------- 
	private int GetControllerHostSideCHS(RaidCmd raidcmd, String[] arrayParms)
	{
    	Device device = raidcmd.m_device;
        HashMap valueCountMap = null;
        String []value = null;
		String str = "";
		
    	ArrayList itemList = new ArrayList();
		itemList.add(new String("Index"));
		itemList.add(new String("Cylinder"));
		itemList.add(new String("Head"));
		itemList.add(new String("Sector"));
		
		ArrayList []valueList=null;
		try
		{
			// The map is keyed by CHS index from 1 to its size. Row 0 is a fixed "Variable" entry.
			// A key outside 1..size would fall outside the array.
			valueCountMap = device.getHostSideValidValueList(6, 1, 8).getvalueCountMap();
				
			// This text table is built but never printed. Only valueList reaches the output.
			str += "Index\tCylinder Head\t  Sector\n";
			str += "---------------------------------------------\n";
			
			value = null;
			valueList = new ArrayList[valueCountMap.size()+1];
			
			valueList[0] = new ArrayList();
			valueList[0].add(new String("0"));	
			valueList[0].add(new String("Variable"));
			valueList[0].add(new String("Variable"));
			valueList[0].add(new String("Variable"));
			
			Iterator j = valueCountMap.keySet().iterator();
			while(j.hasNext()){
				Integer key = (Integer)j.next();
				value = (String[])valueCountMap.get(key);
				
				valueList[key.intValue()] = new ArrayList();
				valueList[key.intValue()].add(new String(key.toString()));
				// A null entry or a "0" limit is shown as "Variable". Otherwise the value is shown
				// as an upper bound, such as "<1024".
				valueList[key.intValue()].add(new String((value != null && value[0].compareTo("0") != 0)?"<"+value[0]:"Variable"));
				valueList[key.intValue()].add(new String((value != null && value[1].compareTo("0") != 0)?"<"+value[1]:"Variable"));
				valueList[key.intValue()].add(new String((value != null && value[2].compareTo("0") != 0)?"<"+value[2]:"Variable"));
				
				str += key.intValue() + "\t" + (value != null && value[0].compareTo("0") != 0 ? "< "+ value[0] + "\t" : "Variable") + " " ; 
				str += (value != null && value[1].compareTo("0") != 0 ? value[1]+  "\t" : "Variable") + "  ";
				str += (value != null && value[2].compareTo("0") != 0 ? value[2]  : "Variable") +"\n";
			}
		} 
		catch(AgentException ae){
		} 
		catch(EIException ee){
		}
		
		stdOP.setValues("", 2, 0, "", null, itemList, valueList);
		raidcmd.println(stdOP.getOutput());
		
		return 0;
	}
    
	//---------------------------------------------------------------------------
	private int GetControllerHostSideParameters(RaidCmd raidcmd, String[] arrayParms, boolean bOutput)
	{
    	Device device = raidcmd.m_device;
        PAGE61 page61 = device.getPage61();
        PAGE69 page69 = device.getPage69();
    	device.getHostChannel();
        long mode;
        int curLoginAuth=0, curJumboFrameEn=0, curWakeOnLan=0;
    	int pmode;
		boolean bHaveFibre = false, bHaveISCSI=false;
		boolean isInit = true;

        // "-noinit" anywhere after the subcommand skips the refresh of page 61. Cached values are
        // shown instead.
        for(int i = 1; i < arrayParms.length; i++)
        {
			if(arrayParms[i].equals("-noinit")){
				isInit = false;
				break ;
			}
		}
				
    	ArrayList itemList = new ArrayList();
		ArrayList []valueList = new ArrayList[1];
		valueList[0] = new ArrayList();
		
		if(isInit){
			try
			{
			   page61.refreshData();
			}
			catch(AgentException ae){
			}
			catch(EIException ee){
			}	
		}
			
		mode = page61.getMode();
		if(device.isFibre()) {
			itemList.add(new String("Fibre connection option"));

			// Bits 4-5 of the mode select the Fibre topology. The pattern 0x30 has no label and
			// adds an item with no value.
			if((mode&0x30L)==0x00L) {
				valueList[0].add(new String("Loop only"));
			}
			else if((mode&0x30L)==0x10L) {
				valueList[0].add(new String("Point to point only"));
			}
			else if((mode&0x30L)==0x20L) {
				valueList[0].add(new String("Loop preferred"));
			}
		}
		
		itemList.add(new String("Max queued count"));
		if(page61.getCurrentHostQueCount()==0x00) {
			valueList[0].add(new String("Auto"));
		}
		else {
			// A queue count code n is shown as 2^(n-1). For example, a code of 4 is shown as 8.
			// Code 0 means Auto.
			valueList[0].add(new String(String.valueOf((1<<(page61.getCurrentHostQueCount()-1)))));
		}

		itemList.add(new String("Max LUN per ID"));
		valueList[0].add(new String(String.valueOf(page61.getCurrentLuns())));
		
		if(device.getPage69()!=null)
		{
			int mode69 = page69.getMode();
			// Bit 0 is CHAP login authentication and bit 1 is jumbo frames. Bit 8 is wake-on-LAN,
			// read only on GS devices.
			curLoginAuth=mode69&1;
			curJumboFrameEn=(mode69&2)>>1;
			if(device.isGS()) {
				curWakeOnLan=(mode69&0x100)>>8;
			}
		}
	
		if(device.isISCSI()) {
			itemList.add(new String("CHAP"));
			valueList[0].add(new String((curLoginAuth==0x00)?raidcmd.getProperty("general_disabled"):raidcmd.getProperty("general_enabled")));
		}
		
		if((device.isISCSI()) && device.support349FW) {
			itemList.add(new String("Jumbo frame"));
			valueList[0].add(new String((curJumboFrameEn==0x00)?raidcmd.getProperty("general_disabled"):raidcmd.getProperty("general_enabled")));
		}
							
		if(device.isGS() && device.isISCSI()) {
			itemList.add(new String("Wake-on-Lan"));
			valueList[0].add(new String((curWakeOnLan==0x00)?raidcmd.getProperty("general_disabled"):raidcmd.getProperty("general_enabled")));
		}
		
		if(device.support347FW) {
			itemList.add(new String("Max concurrent LUN connection"));
			itemList.add(new String("LUN connection reserved tags"));
			valueList[0].add(new String(String.valueOf(page61.getMaximumConcurrentHostLUNConnections())));
			valueList[0].add(new String(String.valueOf(page61.getNumberOfReservedIOResourcesperHostLUNConnection())));
			pmode = page61.getPeripheralDeviceModesFlags();
			
			itemList.add(new String("Peripheral device type"));
			valueList[0].add(new String(GetControllerPeripheralDeviceTypeTypeString(page61.getPeripheralDeviceType())));
			
			itemList.add(new String("Peripheral device qualifier"));
			// Bit 0 selects the qualifier, bit 1 removable media, and bit 4 the LUN applicability.
			valueList[0].add(new String(((pmode&0x01)==0)?"Connected":"Supported"));
			
			itemList.add(new String("Removable media support"));
			valueList[0].add(new String(((pmode&0x02)==0)?raidcmd.getProperty("general_disabled"):raidcmd.getProperty("general_enabled")));	
			
			itemList.add(new String("LUN applicability"));
			valueList[0].add(new String(((pmode&0x10)==0)?"First Undefined LUN":"Undefined LUN-0's Only"));
			
			HashMap valueCountMap = null;
	        String []value = null;
	
			try {
					valueCountMap = device.getHostSideValidValueList(6, 1, 8).getvalueCountMap();
					device.getHostSideValidValueList(6, 1, 8).getcylinderValueList();
					
					// The current CHS mapping index is looked up in the same valid-value map used
					// by the CHS listing.
					value = (String [])valueCountMap.get(new Integer(page61.getCylinderHeadSectorMappingIndex()));
			
					itemList.add(new String("Supported CHS Cylinder"));
					itemList.add(new String("Supported CHS Head"));
					itemList.add(new String("Supported CHS Sector"));
					itemList.add(new String("(Cylinder Head Sector Index)"));
					valueList[0].add(new String((value != null && value[0].compareTo("0") != 0 ? "< "+ value[0]: "Variable")));
					valueList[0].add(new String((value != null && value[1].compareTo("0") != 0 ? value[1]: "Variable")));
					valueList[0].add(new String((value != null && value[2].compareTo("0") != 0 ? value[2]: "Variable")));
					valueList[0].add(new String(Integer.toString(page61.getCylinderHeadSectorMappingIndex())));
			}
			catch(AgentException ae){
			}
			catch(EIException ee){
			}
		}
			
		stdOP.setValues("", 1, 0, "", null, itemList, valueList);
		if(bOutput) {
			raidcmd.println(stdOP.getOutput());
		}
		else {
			raidcmd.println(stdOP.getResult());
		}
	
    	return 0;
	}
	
    //---------------------------------------------------------------------------
	private int GetControllerTaskList(RaidCmd raidcmd, String[] arrayParms, boolean bOutput)
	{
    	Device device = raidcmd.m_device;
    	int []taskCode = null;
    	int index = 0;
    	int taskCount = 0;
    	int smpCnt = 0;
    	boolean isInit = true;
    	
    	for(int i = 1; i < arrayParms.length; i++){
			
			if(arrayParms[i].equals("-noinit")){
				isInit = false;
				break ;
			}
		
		}
		
		// The SMP list is read only when volume copy/mirror is supported. Both the count and the
		// rows later depend on this same check.
		if(raidcmd.supportVolumeCM() ){
			if(isInit){
				try {
					device.initAllSASs();
					device.initAllSMSAndSMP();
				} 
				catch (Exception e) {}
			}

			ArrayList<SMP> tmpSMPs = device.dataManager.getEIObjects(32);
			smpCnt = tmpSMPs.size();
		}

		try 
		{
			// With -noinit, the cached disk and LD lists are used without a refresh. Refresh
			// failures are ignored, and the cached lists are used anyway.
			if(isInit){
				device.initAllDisks();
				device.initAllLogicalDrives();
			}
		}
		catch(AgentException ae){
		}
		catch(EIException ee){
		}
		
		ArrayList disks = device.dataManager.getEIObjects(11);
		ArrayList aLDs = device.dataManager.getEIObjects(12);
		
		for(int i=0; i<disks.size(); i++)
		{
			Disk disk = (Disk)disks.get(i);
			taskCode = RaidToolLib.getStatusAndProgressTaskCode(device, disk);
			int slot = -1;
			slot = raidcmd.getDriveSlotNum(disk);
			if(slot != -1 && slot != 0)
			{
				for(int j=0; j<taskCode.length; j++)
				{
					if(taskCode[j] > 0)
					{
						taskCount++;
					}
				}	
			} 
		}
			
		for(int i=0; i<aLDs.size(); i++)
		{
			LogicalDrive ld = (LogicalDrive)aLDs.get(i);
			taskCode = RaidToolLib.getLdStatusAndProgressTaskCode(device, ld);
				
			for(int j=0; j<taskCode.length; j++)
			{
				if(taskCode[j] > 0)
				{
					taskCount++;
				}
			}
		}

		ArrayList []valueList = null;
		// Every SMP is counted as one task, without checking for a task code. The later loop
		// writes one row per SMP, so this count keeps room for those rows.
		taskCount += smpCnt;
		// With no tasks, valueList stays null. The row loops then write nothing, and the "0 found"
		// branch passes that null along.
		if(taskCount != 0)
			valueList = new ArrayList[taskCount];
		
		for(int i=0; i<disks.size(); i++)
		{
			Disk disk = (Disk)disks.get(i);
			taskCode = RaidToolLib.getStatusAndProgressTaskCode(device, disk);
			int slot = -1;
			slot = raidcmd.getDriveSlotNum(disk);
			if(slot != -1 && slot != 0)
			{
				for(int j=0; j<taskCode.length; j++)
				{
					if(taskCode[j] > 0)
					{
						// ID: task code followed by two-digit hex channel, SCSI ID and LUN
						String id = "";
						String temp = Integer.toHexString(disk.getLogicalChannelNumber()).toUpperCase();
						id += Integer.toHexString(taskCode[j]) + (temp.length() == 1 ? "0" : "") + temp;
						
						temp = Integer.toHexString(disk.getScsiID()).toUpperCase();
						id += (temp.length() == 1 ? "0" : "") + temp;
						
						temp = Integer.toHexString(disk.getScsiLun()).toUpperCase();
						id += (temp.length() == 1 ? "0" : "") + temp;
							
						valueList[index] = new ArrayList();
						valueList[index].add(new String(id));	
						valueList[index].add(new String("Disk Slot: "+slot+", "+RaidToolLib.getDiskTaskStatusAndProgress(device, disk, taskCode[j])));	
						index++;	
					}
				}
			}	
		}
	
		for(int i=0; i<aLDs.size(); i++)
		{
			LogicalDrive ld = (LogicalDrive)aLDs.get(i);
			taskCode = RaidToolLib.getLdStatusAndProgressTaskCode(device, ld);
				
			for(int j=0; j<taskCode.length; j++)
			{
				if(taskCode[j] > 0)
				{
					// The LD ID is appended in hex with no padding, unlike the disk IDs.
					String temp = Integer.toHexString(ld.getLogicalDriveID()).toUpperCase();
						
					valueList[index] = new ArrayList();
					valueList[index].add(new String(Integer.toHexString(taskCode[j])+temp));	
					valueList[index].add(new String("LD: "+ld.getIdString()+", "+RaidToolLib.getLdTaskStatusAndProgress(device, ld, taskCode[j])));	
					index++;
				}
			}
		}

		if(raidcmd.supportVolumeCM() ) {		
			ArrayList<SMP> tmpSMPs = device.dataManager.getEIObjects(32);
			for(int i = 0; i < tmpSMPs.size(); i++)
			{
				SMP smp = tmpSMPs.get(i);
				String temp = smp.getSMPIdString();
					
				// The row is created before the progress call. If that call throws, index is not
				// advanced, so the next SMP overwrites this partly filled row.
				valueList[index] = new ArrayList();
				valueList[index].add(new String(Integer.toHexString(RaidToolLib.TASK_SMP_COPY)+temp));
				try
				{ 
					valueList[index].add(new String("Volume-copy/mirror: "+smp.getSMPIdString()+", "+RaidToolLib.getVolumeCMProgress(raidcmd.m_device, smp)+"%"));
					index++;
				}
				catch (Exception e) 
				{ 
				}
			}
		}
  		
		ArrayList itemList = new ArrayList();
		// A row count above zero uses layout mode 2, the table. Zero uses mode 1 with the same
		// found message and a count of "0".
		if(taskCount > 0){
			itemList.add(new String("ID"));
			itemList.add(new String("Status"));
			stdOP.setValues("", 2, 0, "command_show_task_found", new String[] {taskCount+""}, itemList, valueList);

		}
		else {
			stdOP.setValues("", 1, 0, "command_show_task_found", new String[] {"0"}, itemList, valueList);
		}
		
  		if(bOutput) {
  			raidcmd.println(stdOP.getOutput());
  		}
    	else {
    		raidcmd.println(stdOP.getResult());
		}
				
		return 0;
	}	
	
	//-----------------------------------------------	
	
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


	@Override
	public int execute(RaidCmd raidcmd, String strParams, StdOutput stdOP) {
		Device device = raidcmd.m_device;
		String password = raidcmd.m_strPasswd;
		String retstr = "";
		int retCode = 0;
		Pattern pat = Pattern.compile(RaidCmd.CmdPattern);
		// The trailing space lets the pattern match the last token the same way as the ones before
		// it.
		Matcher mat = pat.matcher(strParams + " ");
		int len = 0;

		int i = 0, i1 = 0;
		// The first pass only counts non-blank tokens, so the array below can be sized exactly
		// before the second pass fills it.
		while (mat.find()) {
			if (!"".equals(mat.group().trim())) {

				len++;
			}
			i++;
		}

		String[] arrayParms = new String[len];
		mat.reset();

		// A new matcher restarts the scan from the beginning for the second pass.
		mat = pat.matcher(strParams + " ");
		int idx = 0;
		while (mat.find()) {

			if (!"".equals(mat.group().trim())) {
				arrayParms[idx] = mat.group().trim();
				// A token wrapped in double quotes is stored without them, so "event" and event
				// are treated the same.
				if (arrayParms[idx].startsWith("\"") && arrayParms[idx].endsWith("\"")) {
					arrayParms[idx] = arrayParms[idx].substring(1, arrayParms[idx].length() - 1);
				}
				// support quotation marks in output path
				if (arrayParms[idx].toLowerCase().startsWith("output=")) {
					// The value is split on '=' and then joined back together, so a path that
					// itself contains '=' survives. For example, output="a=b" splits into output,
					// "a and b", is rejoined as "a=b", and becomes output=a=b.
					String[] path = arrayParms[idx].split("=");
					String p = "";
					for (int j = 1; j < path.length; j++) {
						{
							if (j > 1) {
								p += "=";
							}
							p += path[j];
						}
					}

					// Quotes are stripped only when they wrap the whole value and the value is
					// longer than one character.
					if (p.startsWith("\"") && p.endsWith("\"") && p.length() > 1) {
						arrayParms[idx] = "output=" + p.substring(1, p.length() - 1);
					}
				}
				idx++;
			}
			i1++;
		}

		// With no tokens there is no subcommand to dispatch, so the command is reported as
		// incomplete before the device is checked.
		if (arrayParms.length <= 0) {
			return RaidToolLib.IncompleteCmd(raidcmd, stdOP);
		}

		if (device == null) {
			return RaidToolLib.DeviceNotConnected(raidcmd, stdOP);
		}

		try {

			// Only arrayParms[0] selects the subcommand. Later tokens are arguments to it.
			if (arrayParms[0].equalsIgnoreCase("event")) {
				int nLast = 0;
				boolean isInit = true;
				// -noinit may appear in any position after the subcommand. It skips re-reading the
				// index and continues from the agent's current position.
				for (int i2 = 1; i2 < arrayParms.length; i2++) {
					if (arrayParms[i2].equals("-noinit")) {
						isInit = false;
					}
				}
				if (arrayParms.length > 1) {
					try {
						// The second token is read as the number of entries to show. A value that
						// is not a number reports an invalid parameter and sets nLast to -1, which
						// skips the fetch below.
						nLast = Integer.parseInt(arrayParms[1]);
					} catch (Exception e) {
						nLast = -1;
						retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
								new String[] { arrayParms[1] + "" }, stdOP);
					}
				}

				if (nLast != -1) {
					if (isInit) {
						Agent agent = raidcmd.m_device.getAgent();
						long[] evtIndex = null;
						// Only slot 0 (current) and slot 3 (earliest) of the returned array are
						// copied into the agent.
						evtIndex = agent.getPrimaryEventIndex(raidcmd.m_device.deviceID);
						agent.curEvtIndex = evtIndex[0];
						agent.earliestEvtIndex = evtIndex[3];
					}
					retCode = this.getEvents(raidcmd, nLast, true, false, stdOP);
				}

				// Returns 0 whatever retCode holds. Errors show up only in the printed output.
				return 0;

			} else if (arrayParms[0].equalsIgnoreCase("actionlog")) {
				int nLast = 0;
				boolean isInit = true;
				for (int i2 = 1; i2 < arrayParms.length; i2++) {
					if (arrayParms[i2].equals("-noinit")) {
						isInit = false;
					}
				}
				if (arrayParms.length > 1) {
					try {
						nLast = Integer.parseInt(arrayParms[1]);
					} catch (Exception e) {
						nLast = -1;
						retCode = RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
								new String[] { arrayParms[1] + "" }, stdOP);
					}
				}

				if (nLast != -1) {
					if (isInit) {
						Agent agent = raidcmd.m_device.getAgent();
						long[] actIndex = null;
						// Here the earliest index comes from slot 2, not slot 3 as in the event
						// index.
						actIndex = agent.getActionLogIndex(raidcmd.m_device.deviceID);
						agent.curActIndex = actIndex[0];
						agent.earliestActIndex = actIndex[2];
					}
					retCode = this.getActionLogs(raidcmd, nLast, true, stdOP);
				}

				return 0;
			} else if (arrayParms[0].equalsIgnoreCase("iostat")) {
				// The second token picks the statistic type. A missing or unrecognised type
				// reports a missing required parameter.
				if (arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("channel")) {
					retCode = this.showChannelStat(raidcmd, arrayParms, stdOP);
					return 0;
				} else if (arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("lv")) {
					retCode = this.showPoolStatistic(raidcmd, arrayParms, stdOP);
					return 0;
				} else if (arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("ctlr")) {
					retCode = this.showCtrlStatistic(raidcmd, arrayParms, stdOP);
					return 0;
				} else if (arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("part")) {
					retCode = this.showPartitionStatistic(raidcmd, arrayParms, stdOP);
					return 0;
				} else {
					retCode = RaidToolLib.noRequiredParamter(raidcmd, stdOP);
					return 0;
				}
			} else if (arrayParms[0].equalsIgnoreCase("device")) {
				// Only "device entity" produces output. Any other form returns 0 silently.
				if (arrayParms.length > 1 && arrayParms[1].equalsIgnoreCase("entity")) {
					return this.showDeviceFinderEntity(raidcmd, stdOP, true);
				}
				return 0;
			} else {

				retCode = RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param",
						new String[] { arrayParms[0] + "" }, stdOP);
			}
			return 0;
		} catch (Exception e) {
			// Any exception from a subcommand is reported as a generic failure, and the method
			// still returns 0.
			retCode = RaidToolLib.Fail(raidcmd, "", null, stdOP);
		}
		return 0;
	}

	/**
	 * Prints each configuration section under its own heading, in this fixed order. WWN, IQN and
	 * remote sections appear only when the device reports support for them.
	 */
	public int getConfigInfo(RaidCmd raidcmd, String[] arrayParms) throws EIException, UnknownHostException {
		System.out.println("Device:");
		this.showDeviceSession(raidcmd, false);
		System.out.println("Network:");
		this.getNetwork(raidcmd, new String[] { "net" }, false);
		System.out.println("RS232:");
		this.getRS232Parameters(raidcmd, arrayParms, false);
		System.out.println("Access Mode:");
		this.getAccessMode(raidcmd, false);

		System.out.println("Enclosure:");
		this.getSafteDevice(raidcmd, arrayParms, false);
		System.out.println("Controller:");

		this.GetControllerInformation(raidcmd, arrayParms, false);
		System.out.println("Controller Date:");
		this.GetControllerDateTime(raidcmd, arrayParms, false);
		System.out.println("Controller Parameter:");
		this.GetControllerDiskRaidParams(raidcmd, arrayParms, false);
		System.out.println("Controller Redundancy:");
		this.GetControllerRedundancyStatus(raidcmd, arrayParms, false);
		System.out.println("Controller Trigger:");
		this.GetControllerEventTrigger(raidcmd, arrayParms, false);
		System.out.println("Controller UID:");
		this.GetControllerUniqueIdentifier(raidcmd, arrayParms, false);
		System.out.println("Cache:");
		this.GetControllerCacheParameter(raidcmd, arrayParms, false);

		System.out.println("Shutdown Status:");
		this.GetControllerShutdownStatus(raidcmd, false);
		System.out.println("Task:");
		this.GetControllerTaskList(raidcmd, arrayParms, false);
		System.out.println("Schedule:");
		this.GetControllerTaskSchedule(raidcmd, false);
		System.out.println("Disk:");
		this.GetControllerDisks(raidcmd, new String[] { "disk" }, false);
		System.out.println("Disk Parameter:");
		this.GetControllerDriveSideParameters(raidcmd, arrayParms, false);
		System.out.println("Disk Saving:");
		this.showDiskSaving(raidcmd, new String[] { "disk", "saving" }, false);
		System.out.println("Spare Disk:");
		this.GetControllerDisks(raidcmd, new String[] { "disk", "spare" }, false);
		System.out.println("Channel:");
		this.GetControllerAllChannels(raidcmd, arrayParms, false);
		System.out.println("Host:");
		this.GetControllerHostSideParameters(raidcmd, arrayParms, false);
		if (raidcmd.m_device.isHCFibre() || raidcmd.m_device.isHCSAS()) {
			System.out.println("WWN:");
			this.getHostHBAWWN(raidcmd, arrayParms, false);
		}
		if (raidcmd.m_device.isISCSI()) {
			if (raidcmd.m_device.supportIscsiIQN()) {
				System.out.println("IQN:");
				this.GetControllerIscsiIQN(raidcmd, new String[] { "iqn" }, false);
			}
		}
		System.out.println("ISNS:");
		this.showISNS(raidcmd, new String[] { "isns" }, false);
		System.out.println("Trunk Group:");
		this.showTrunkGroups(raidcmd, new String[] { "trunk" }, false);
		System.out.println("Logical-Drive:");
		this.GetControllerLogicalDrive(raidcmd, new String[] { "ld" }, false);
		System.out.println("Logical-Drive Deleted:");
		this.showLDDeleted(raidcmd, new String[] { "ld", "deleted" }, false);
		System.out.println("Logical-Drive Saving:");
		this.showLDSaving(raidcmd, new String[] { "ld", "saving" }, false);
		System.out.println("Stripe:");
		this.getLdStripesizeList(raidcmd, new String[] { "stripe" }, false);
		System.out.println("License:");
		this.showLicense(raidcmd, new String[] { "license" }, false);
		System.out.println("Logical-Volume:");
		this.showPool(raidcmd, new String[] { "pool" }, false);
		System.out.println("Logical-Volume Element:");
		this.showPoolElement(raidcmd, new String[] { "pool", "element" }, false);
		System.out.println("Logical-Volume Threshold:");
		this.showPoolThreshold(raidcmd, new String[] { "pool", "threshold" }, false);
		System.out.println("Partition:");
		this.showVirtualVolume(raidcmd, new String[] { "vv" }, false);
		System.out.println("Partition Purge:");
		this.showVirtualVolumePurge(raidcmd, new String[] { "vv", "purge" }, false);
		System.out.println("Partition Reclaim:");
		this.showVirtualVolumeReclaim(raidcmd, new String[] { "vv", "reclaim" }, false);
		System.out.println("Mapping:");
		this.getHostLunMaps(raidcmd, new String[] { "map" }, false);
		if (raidcmd.m_device.isRemoteSyncSupport() || raidcmd.m_device.isRemoteAsyncSupport()) {
			System.out.println("Remote Disk:");
			this.showRemoteDisks(raidcmd, new String[] { "remote" }, false);
			System.out.println("Remote Assignment:");
			this.showRemote(raidcmd, new String[] { "remote" }, false);
		}

		System.out.println("Snapshot Images:");
		this.showSI(raidcmd, new String[] { "si" }, false);
		System.out.println("Volume Pair:");
		this.showReplica(raidcmd, new String[] { "replica" }, false);

		System.out.println("Event:");
		// The event section is printed last, passing 0 as the count.
		this.getEvents(raidcmd, 0, false, false);

		return RaidToolLib.Successful(raidcmd);
	}

	/**
	 * bl chooses between the formatted message and the raw result of the same output.
	 */
	public int getConfigInfoList(RaidCmd raidcmd, String[] arrayParms, boolean bl) throws EIException, UnknownHostException {
		if(bl) {
			raidcmd.println(getConfigInfoListOutput(raidcmd).getOutput(0, "command_show_lv_shown", new String[] {""}));
		} else {
			raidcmd.println(getConfigInfoListOutput(raidcmd).getResult());
		}
		
		return 0;
	}
	
	/**
	 * Builds a one-row result whose single item, ConfigInfoList, holds the device info rendered as
	 * HTML, or an empty string when no info list is returned. It fills and returns the shared
	 * raidcmd.stdOP, so the caller reads that object's latest state.
	 */
	public static StdOutput getConfigInfoListOutput(RaidCmd raidcmd) {
		Device device = raidcmd.m_device;
		StdOutput stdOP = raidcmd.stdOP;
		ArrayList itemList = new ArrayList();
		ArrayList[] valueList = new ArrayList[1];
		valueList[0] = new ArrayList();
		UnicodeProperties sets = new UnicodeProperties();
		UnicodeProperties m_lang = new UnicodeProperties();
		InfoTreeNodeList list = XmlToolLib.getInfoList(device, InfoTreeNodeList.SWType.JNPC_UI,
				m_lang, sets);
		if (list != null) 
		{			
			valueList[0].add(list.outputAsByteArrayForVirtual_HTML());
		}
		else
			valueList[0].add("");
		itemList.add("ConfigInfoList");
		raidcmd.stdOP.setValues("",2,-1,"",null, itemList, valueList);
		return raidcmd.stdOP;
	}
	
	/**
	 * Appends the memory type label for mtype 0 to 3. For example, (512, 2) gives "512MB (SDRAM)".
	 * Any other mtype gives only the size, as in "512MB".
	 */
	private String getCacheSize(long cacheSize, int mtype) {
		if (mtype == 0) {
			return (cacheSize + "MB (FPG)");
		} else if (mtype == 1) {
			return (cacheSize + "MB (" + "EDO)");
		} else if (mtype == 2) {
			return (cacheSize + "MB (" + "SDRAM)");
		} else if (mtype == 3) {
			return cacheSize + "MB (" + "ECC SDRAM)";
		}

		return cacheSize + "MB";
	}

	/**
	 * Shows partitions for all logical drives and volumes, for a comma-separated list of ids, or
	 * for one id with an optional part=N filter. Returns 5 for an unparsable number and 11 for an
	 * id at or beyond the object count.
	 */
	private int GetPartition(RaidCmd raidcmd, String[] arrayParms, boolean bl) {
		int[] lds = null;
		int[] lvs = null;
		Device device = raidcmd.m_device;
		boolean isInit = true;
		for (int i = 1; i < arrayParms.length; i++) {
			if (arrayParms[i].equals("-noinit")) {
				isInit = false;
			}
		}
		if (isInit) {
			try {
				// Failures while refreshing are ignored, and whatever the data manager already
				// holds is used.
				device.initAllDisks();
				device.initAllLogicalDrives();
				device.initAllLogicalVolumes();
			} catch (Exception e) {

			}
		}

		// 13: logical volumes, 12: logical drives
		ArrayList aLVs = device.dataManager.getEIObjects(13);
		ArrayList aLDs = device.dataManager.getEIObjects(12);

		boolean nonRetCode = false;
		// -status is matched in any position, ignoring case, and is passed to every getPartitions
		// call.
		for (int i = 0; i < arrayParms.length; i++) {
			if (arrayParms[i].equalsIgnoreCase("-status")) {
				nonRetCode = true;
			}
		}

		int partIdx = -1;
		if (arrayParms.length >= 2) {
			if (arrayParms[1].equalsIgnoreCase("ld") || arrayParms[1].equalsIgnoreCase("logical-drive")) {
				// Four or more tokens mean a single id followed by part=N. A fourth token without
				// the part= prefix is ignored, so partIdx stays -1.
				if (arrayParms.length >= 4) {
					try {
						lds = new int[1];
						lds[0] = Integer.parseInt(arrayParms[2]);
						if (arrayParms[3].startsWith("part=")) {
							String parm = arrayParms[3].substring("part=".length());
							try {
								partIdx = Integer.parseInt(parm);
							} catch (NumberFormatException nfe) {
								stdOP.setValues("", 1,
										5, "command_result_invalid_param",
										new String[] { parm + "" }, null, null);
								raidcmd.println(stdOP.getOutput());

								return 5;
							}
						}
					} catch (NumberFormatException nfe) {
						stdOP.setValues("", 1,
								5, "command_result_invalid_param",
								new String[] { arrayParms[2] + "" }, null, null);
						raidcmd.println(stdOP.getOutput());

						return 5;
					}
				} else if (arrayParms.length == 3) {
					// Three tokens mean a comma list. For example, "0,2" gives ids 0 and 2, and
					// each one is checked against the number of logical drives.
					String[] ids = arrayParms[2].split(",");
					lds = new int[ids.length];
					for (int i = 0; i < ids.length; i++) {
						try {
							lds[i] = Integer.parseInt(ids[i]);
							if (lds[i] >= aLDs.size()) {
								stdOP.setValues("", 1,
										11,
										"command_show_ld_not_found", new String[] { ids[i] + "" }, null,
										null);
								raidcmd.println(stdOP.getOutput());

								return 11;
							}
						} catch (NumberFormatException nfe) {
							stdOP.setValues("", 1,
									5, "command_result_invalid_param",
									new String[] { ids[i] + "" }, null, null);
							raidcmd.println(stdOP.getOutput());

							return 5;
						}
					}
				} else if (arrayParms.length <= 2) {
					// An empty array, as opposed to null, marks "ld given without ids" and falls
					// back to listing all logical drives below.
					lds = new int[0];
				}
			} else if (arrayParms[1].equalsIgnoreCase("lv") || arrayParms[1].equalsIgnoreCase("logical-volume")) {
				if (arrayParms.length >= 4) {
					try {
						lvs = new int[1];
						lvs[0] = Integer.parseInt(arrayParms[2]);
						if (arrayParms[3].startsWith("part=")) {
							String parm = arrayParms[3].substring("part=".length());
							try {
								partIdx = Integer.parseInt(parm);
							} catch (NumberFormatException nfe) {
								stdOP.setValues("", 1,
										5, "command_result_invalid_param",
										new String[] { parm + "" }, null, null);
								raidcmd.println(stdOP.getOutput());

								return 5;
							}
						}
					} catch (NumberFormatException nfe) {
						stdOP.setValues("", 1,
								5, "command_result_invalid_param",
								new String[] { arrayParms[2] + "" }, null, null);
						raidcmd.println(stdOP.getOutput());

						return 5;
					}
				} else if (arrayParms.length == 3) {
					String[] ids = arrayParms[2].split(",");
					lvs = new int[ids.length];
					for (int i = 0; i < ids.length; i++) {
						try {
							lvs[i] = Integer.parseInt(ids[i]);
							if (lvs[i] >= aLVs.size()) {
								stdOP.setValues("", 1,
										11,
										"command_show_lv_not_found", new String[] { ids[i] + "" }, null,
										null);
								raidcmd.println(stdOP.getOutput());

								return 11;
							}
						} catch (NumberFormatException nfe) {
							stdOP.setValues("", 1,
									5, "command_result_invalid_param",
									new String[] { ids[i] + "" }, null, null);
							raidcmd.println(stdOP.getOutput());

							return 5;
						}
					}
				} else if (arrayParms.length <= 2) {
					lvs = new int[0];
				}
			} else {
				if (arrayParms[1].indexOf("ld") == -1 || arrayParms[1].indexOf("lv") == -1) {
					stdOP.setValues("", 1,
							5, "command_result_invalid_param",
							new String[] { arrayParms[1] + "" }, null, null);
					raidcmd.println(stdOP.getOutput());

					return 5;
				}
			}
		}

		ArrayList outArrayList = new ArrayList();
		ArrayList itemList = null;
		// With no ld/lv selection, both kinds are listed: drives first, then volumes. The first
		// non-zero return code stops processing and is returned.
		if (lds == null && lvs == null) {
			if (aLDs.size() != 0) {
				StdOutput out = this.getPartitions(raidcmd, -1, aLDs.size(), nonRetCode, false, partIdx);
				if (out.getRetCode() != 0) {
					raidcmd.println(out.getOutput());
					return out.getRetCode();
				} else {
					// The value rows are cloned so that later getPartitions calls cannot change
					// rows already collected.
					outArrayList.add(out.getValueList().clone());
					// The item list of the last call is used as the column header for every row.
					itemList = out.getItemList();
				}
			}
			if (aLVs.size() != 0) {
				StdOutput out = this.getPartitions(raidcmd, aLVs.size(), -1, nonRetCode, false, partIdx);
				if (out.getRetCode() != 0) {
					raidcmd.println(out.getOutput());
					return out.getRetCode();
				} else {
					outArrayList.add(out.getValueList().clone());
					itemList = out.getItemList();
				}
			}
		} else if (lds != null && lvs == null) {
			if (lds.length != 0) {
				for (int i = 0; i < lds.length; i++) {
					StdOutput out = this.getPartitions(raidcmd, -1, lds[i], nonRetCode, true, partIdx);
					if (out.getRetCode() != 0) {
						raidcmd.println(out.getOutput());
						return out.getRetCode();
					} else {
						outArrayList.add(out.getValueList().clone());
						itemList = out.getItemList();
					}
				}

			} else if (aLDs.size() != 0) {
				StdOutput out = this.getPartitions(raidcmd, -1, aLDs.size(), nonRetCode, false, partIdx);
				if (out.getRetCode() != 0) {
					raidcmd.println(out.getOutput());
					return out.getRetCode();
				} else {
					outArrayList.add(out.getValueList().clone());
					itemList = out.getItemList();
				}
			}
		} else if (lds == null && lvs != null) {
			if (lvs.length != 0) {
				for (int i = 0; i < lvs.length; i++) {
					StdOutput out = this.getPartitions(raidcmd, lvs[i], -1, nonRetCode, true, partIdx);
					if (out.getRetCode() != 0) {
						raidcmd.println(out.getOutput());
						return out.getRetCode();
					} else {
						outArrayList.add(out.getValueList().clone());
						itemList = out.getItemList();
					}
				}
			} else if (aLVs.size() != 0) {
				StdOutput out = this.getPartitions(raidcmd, aLVs.size(), -1, nonRetCode, false, partIdx);
				if (out.getRetCode() != 0) {
					raidcmd.println(out.getOutput());
					return out.getRetCode();
				} else {
					outArrayList.add(out.getValueList().clone());
					itemList = out.getItemList();
				}
			}
		}
		// Each call may return several rows. The rows are flattened into one array, and cnt is the
		// total, which is reported in the message. For example, results with 2 and 3 rows give cnt
		// 5.
		int cnt = 0;
		for (int i = 0; i < outArrayList.size(); i++) {
			ArrayList[] tmp = (ArrayList[]) outArrayList.get(i);

			cnt += tmp.length;
		}

		ArrayList[] valueList = new ArrayList[cnt];
		int index = 0;
		for (int i = 0; i < outArrayList.size(); i++) {
			ArrayList[] tmp = (ArrayList[]) outArrayList.get(i);

			for (int j = 0; j < tmp.length; j++) {
				valueList[index] = new ArrayList();
				valueList[index] = tmp[j];
				index++;
			}

		}

		stdOP.setValues("", 2, 0,
				"command_show_part_shown", new String[] { cnt + "" }, itemList, valueList);
		// bl picks the formatted message or the raw result, in the same way as in
		// getConfigInfoList.
		if(bl)
			raidcmd.println(stdOP.getOutput());
		else
			raidcmd.println(stdOP.getResult());

		return 0;
	}


	private String GetTaskSchedulePeriodString( int period )
	{
		String ret = "";
	    // The period is shown in the largest unit that divides it evenly. For example, 172800
	    // gives "2 Days", 5400 gives "90 Mins" and 90 gives "90 Secs". A period of 0 means "Once".
	    if (period == 0)
	        ret = "Once";
	    else if (period % (60 * 60 * 24 * 7) == 0) {
	        if (period == 7 * 24 * 60 * 60) 
	            ret = "1 Week";
	        else if (period != 8 * 7 * 24 * 60 * 60)
	            ret = period / (7 * 24 * 60 * 60) + " Weeks";
	    }
	    else if (period % (60 * 60 * 24) == 0){
	        if (period == 60 * 60 * 24) 
	            ret = "1 Day";
	        else
	            ret = period / (60 * 60 * 24) + " Days";
	    }
	    else if (period % (60 * 60) == 0){
	        if (period == 60 * 60)
	            ret = "1 Hour";
	        else
	            ret = period / (60 * 60) + " Hours";
	    }
	    else if (period % 60 == 0){
	        if (period == 60)
	            ret = "1 Min";
	        else
	            ret = period / 60  + " Mins";
	    }
	    else if (period == 1)
	        ret = "1 Sec";
	    else
	    	ret= period + " Secs";
	    
	    return ret;
	}
	
	private int getHostScheduleTask(RaidCmd raidcmd,String[] arrayParms,boolean showCount)
	{
		// Arguments start at index 2, so at most three options are accepted. Anything at index 5
		// or beyond is rejected before parsing.
		if(arrayParms.length>5)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5]+""});	
		
		boolean showList = false;
		boolean showJson = false;
		boolean isInit = true;
		String param = null;
		String[] schIdList = null;
		
		for(int i=2;i<arrayParms.length;i++)
		{
			if(arrayParms[i].toLowerCase().startsWith("id="))
			{
				// Everything after "id=" is split on commas. If "id=" appears more than once, only
				// the last one counts.
				param = arrayParms[i].substring(3);
				schIdList = param.split(",");
			}
			else if(arrayParms[i].equalsIgnoreCase("-l"))
			{
				showList = true;
			}
			else if(arrayParms[i].equalsIgnoreCase("-j"))
			{
				showJson = true;
			}
			else if(arrayParms[i].equalsIgnoreCase("-noinit"))
			{
				isInit = false;
			}
			else
			{
				return RaidToolLib.unknownParamter(raidcmd, "command_cmd_known_param", new String[]{arrayParms[i]+""});	
			}
		}
		Device device = raidcmd.m_device;
		ArrayList schedules = new ArrayList<>();
		ArrayList schedulesOut = new ArrayList<>();

        	try
        	{	ScheduleMgr scheMgr=null;
        		scheMgr=RaidToolLib.getScheduleMgr(raidcmd);
        		if(scheMgr==null)
        			return RaidToolLib.Fail(raidcmd, "Schedule_Message_ConnectFailed", new String[]{""});
        		// Local schedule data is refreshed first, so getSchedules returns the device's
        		// current list.
        		scheMgr.updateLocalSchedules();//it will update local schedule data for device
        		schedules = new ArrayList(scheMgr.getSchedules());
        		for(Object scheduleEntry : schedules)
                {
                	JSONObject scheduleObj = new JSONObject(scheduleEntry.toString());
                	// The key is "Z" plus the uid in lowercase hex, but the comparison ignores
                	// case, so the uppercase IDs printed by the listing also match. For example,
                	// uid 255 gives "Zff" here and is shown as "ZFF".
                	String tmpKey = "Z"+Long.toHexString(scheduleObj.getLong("uid"));
                	JSONArray DeviceList = scheduleObj.getJSONArray("DeviceList");
            		if(schIdList == null)
            		{
            			for (int j = 0; j < DeviceList.length(); j++)
            			{
            				String devUid = DeviceList.get(j).toString();
            				// Each DeviceList entry is parsed as a long and compared to this
            				// device's UID. A schedule that lists the device twice is added twice.
            				if (device.getUID() == Long.parseLong(devUid))
            				{
            					schedulesOut.add(scheduleObj);
            					
            				}
            			}
            		}
            		else
            		{
            			// Each matching ID is checked against the device on its own, so a repeated
            			// ID in the list adds the same schedule more than once.
            			for (int i = 0; i < schIdList.length; i++)
            			{
            				if(schIdList[i].equalsIgnoreCase(tmpKey))
            				{
            					for (int j = 0; j < DeviceList.length(); j++)
        		    			{
        		    				String devUid = DeviceList.get(j).toString();
        		    				if (device.getUID() == Long.parseLong(devUid))
        		    				{
        		    					schedulesOut.add(scheduleObj);
        		    					
        		    				}
        		    			}
            				}
            			}
            		}           
                }	
        	}
        	catch(Exception e)
        	{
        		return RaidToolLib.Fail(raidcmd, "Schedule_Message_ConnectFailed", new String[]{""});
        	}
	
		// The count variant prints the same table wrapped in a "found" message that includes the
		// number of matched schedules.
		if(showCount) {
			raidcmd.println(getHostScheduleOutput(raidcmd,schedulesOut,showList,showJson).getOutput(0, "command_show_schedule_found", new String[]{schedulesOut.size()+""}));		
		}
		else {
			raidcmd.println(getHostScheduleOutput(raidcmd,schedulesOut,showList,showJson).getResult());
		}
		return 0;
	}
	public static StdOutput getHostScheduleOutput(RaidCmd raidcmd,ArrayList schedulesList,boolean showList, boolean showJson)
	{
		int schedulessize = schedulesList.size();
		Device dev = raidcmd.m_device;
		ArrayList itemList = new ArrayList();
		ArrayList[] valueList = new ArrayList[schedulessize];
		// Minutes: 10 to 30 in steps of 10, then whole hours from 60 to 1380. For example, 120
		// maps to "2h".
		int[] repeat_Key = {10,20,30,
				60,120,180,240,300,360,420,480,540,600,660,720,780,
				840,900,960,
				1020,1080,1140,1200,1260,
				1320,1380};
							
		String[] repeat_Value = {"10m","20m","30m",
								 "1h","2h","3h","4h","5h","6h","7h","8h","9h","10h","11h","12h","13h",
								 "14h","15h","16h",
								 "17h","18h","19h","20h","21h",
								 "22h","23h"};
		
		// The purge-rule column is all or nothing. If any schedule has raw type "si" or
		// "mirror-si", every row gets the column, so the rows stay in line with the header added
		// below.
		boolean isNeedPruneRule = false;
		try
		{ 
			for (int i = 0; i < schedulessize; i++)
			{
				JSONObject scheduleObj = (JSONObject) schedulesList.get(i);
				String scheduleType = scheduleObj.getString("bu_type");
				if(scheduleType.equalsIgnoreCase("si") || scheduleType.equalsIgnoreCase("mirror-si"))
				{
					isNeedPruneRule = true;
					break;
				}
			}
			for (int i = 0; i < schedulessize; i++)
			{
				ArrayList DeviceList = new ArrayList();
				ArrayList PoolList = new ArrayList();
				JSONObject scheduleObj = (JSONObject) schedulesList.get(i);
				// Values are added in the same order as the headers in itemList. A new column has
				// to be added in both places at the same position.
				valueList[i] = new ArrayList<String>();
				valueList[i].add("Z" + Long.toHexString(scheduleObj.getLong("uid")).toUpperCase());
				valueList[i].add(scheduleObj.getString("scheduleName"));

				String scheduleType = scheduleObj.getString("bu_type");
				// Raw bu_type values are mapped to short display names. Any type not listed shows
				// as "--".
				if(scheduleType.equals(ScheduleThread.TYPE_CREATEBAT))
					scheduleType = "si";	
				else if(scheduleType.equals(ScheduleThread.TYPE_CREATECLOUDBAT))
					scheduleType = "cloud-si";
				else if (scheduleType.equals(ScheduleThread.TYPE_STARTSYNCA))
					scheduleType = "async";
				else if (scheduleType.equals(ScheduleThread.TYPE_STARTSYNCASNAP))
					scheduleType = "async-si";
				else if (scheduleType.equals(ScheduleThread.TYPE_SASTIERMIGRATE))
					scheduleType = "tiermigra";
				else if (scheduleType.equals(ScheduleThread.TYPE_VOLCOPY))
					scheduleType = "vvcopy";
				else
					scheduleType = "--";
				
				valueList[i].add(scheduleType);

				SimpleDateFormat FORMAT_TIME2 = new SimpleDateFormat("MM/dd/yyyy HH:mm ", Locale.ENGLISH);

				String lastResult = "--";
				int lastResultValue = scheduleObj.getInt("last_result");
				if (lastResultValue == 1)
					lastResult = "Success";
				else if (lastResultValue == 2)
					lastResult = "Error";
				else if (lastResultValue == 3)
					lastResult = "Warning";
				// A time of zero or less means the schedule never ran or has no next run, and is
				// shown as "--".
				valueList[i].add((scheduleObj.getLong("last_time") <= 0l) ? "--" : FORMAT_TIME2.format(new Date(scheduleObj.getLong("last_time"))));
				valueList[i].add(lastResult);
				valueList[i].add((scheduleObj.getLong("next_time") <= 0l) ? "--" : FORMAT_TIME2.format(new Date(scheduleObj.getLong("next_time"))));
				
				if (showList)
				{
					String start = "";
					String end = "";
					String period = "";
					String repeat = "";
					String purge_rule = "";
					String startDate = "";
					String startTime = "";
					String endDate = "";
					String endTime = "";
					String pruneRuleType = "";
					int pruneRuleUnit = 0;
					int pruneRuleAmount = 0;

					boolean isDaily = false;
					boolean isWeekly = false;
					boolean isFortnightly = false;
					boolean isMonthly = false;
					boolean isOnce = false;
					boolean isRepeat = false;

					JSONObject weekDays = new JSONObject();
					JSONObject fortnightDays = new JSONObject();
					JSONObject monthDays = new JSONObject();
                    ArrayList schesList = SchedulerLib.parseScheduleRule(scheduleObj);
					for (int deviceIdx = 0; deviceIdx < scheduleObj.getJSONArray("DeviceList").length(); deviceIdx++)
						DeviceList.add(Integer.toHexString(scheduleObj.getJSONArray("DeviceList").getInt(deviceIdx)).toUpperCase());
					valueList[i].add(DeviceList);
					
					for (int poolIdx = 0; poolIdx < scheduleObj.getJSONArray("PoolList").length(); poolIdx++)
					{
						String SASIdString = Long.toHexString(scheduleObj.getJSONArray("PoolList").getLong(poolIdx)).toUpperCase();
						// Pool IDs are left-padded with zeros to 16 hex digits. For example,
						// 0x1A2B becomes "0000000000001A2B".
						PoolList.add("0000000000000000".substring(0, 16 - SASIdString.length()) + SASIdString);
					}
					valueList[i].add(PoolList);
                    // The casts rely on the element order returned by parseScheduleRule: 1 week, 2
                    // month, 3 interval, 4 backup window, 5 start/stop date, 6 fortnight.
                    int[] week = (int[])schesList.get(1);
                    int[] month = (int[])schesList.get(2);
                    long[] interval = (long[])schesList.get(3);
                    long[] backupWindow = (long[])schesList.get(4);
                    long[] startStopDate = (long[])schesList.get(5);
                    int[] fortnight = (int[])schesList.get(6);
					SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");

					startDate = df.format(new Date(startStopDate[0]));
					// A stop date of 0 means there is no end date, so the End-time column shows
					// "--".
					if (startStopDate[1] == 0)
					{
						endDate = startDate;
						isRepeat = true;
					}
					else
						endDate = df.format(new Date(startStopDate[1]));

					df = new SimpleDateFormat("HH:mm");
					startTime = df.format(new Date(interval[0]));
					// An interval end of 0 marks a single run per day, and repeat is then shown as
					// "once".
					if (interval[1] == 0)
					{
						isOnce = true;
						endTime = startTime;
					}
					else						
						endTime = df.format(new Date(interval[1]));

					start = startDate + " " + startTime;
					valueList[i].add(start);
					if (isRepeat)
						end = "--";
					else
						end = endDate + " " + endTime;
					valueList[i].add(end);

					JSONArray tmpArr = new JSONArray(); 
					// Element 0 of each day array is the enable flag. Week and fortnight days are
					// stored 0-based (j - 1), while month days keep their 1-based index. Weekly
					// takes precedence over fortnightly, then monthly, then daily.
					if (week[0] == 1)
					{
						isWeekly = true;
						for (int j = 1; j < week.length; j++)
							if (week[j] == 1)
								tmpArr.put(j - 1);
						weekDays.put("days", tmpArr);
						period = "weekly";
					}
					else if (fortnight[0] == 1)
					{
						isFortnightly = true;
						for (int j = 1; j < fortnight.length; j++)
							if (fortnight[j] == 1)
								tmpArr.put(j - 1);
						fortnightDays.put("days", tmpArr);
						period = "fortnightly";
					}
					else if (month[0] == 1)
					{
						isMonthly = true;
						for (int j = 1; j < month.length; j++)
							if (month[j] == 1)
								tmpArr.put(j);
						monthDays.put("days", tmpArr);
						period = "monthly";
					}
					else
					{
						isDaily = true;
						period = "daily";
					}
					valueList[i].add(period);

					if (!isOnce)
					{
						int backUpTimeInterval = scheduleObj.getInt("backUpTimeInterval");
						// backUpTimeInterval is given in minutes and looked up in repeat_Key. A
						// value not in the table leaves repeat empty. repeat_Key and repeat_Value
						// must stay parallel and the same length.
						for (int k = 0; k < repeat_Key.length; k++)
						{
							if (backUpTimeInterval == repeat_Key[k]) 
							{
								repeat = repeat_Value[k];
								break;
							}
						}
					}
					else
						repeat = "once";
					valueList[i].add(repeat);

					if (!scheduleType.equals(ScheduleThread.TYPE_CREATEBAT) && !scheduleType.equals(ScheduleThread.TYPE_CREATECLOUDBAT) && !scheduleType.equals(ScheduleThread.TYPE_STARTSYNCASNAP)){
						purge_rule = "--";
					}else{
						pruneRuleAmount = scheduleObj.optInt("pruneRuleAmount");
						// Any pruneRuleType other than "count" is shown as a retention period.
						// Unit 1 means hours, 2 means days, and anything else means weeks.
						pruneRuleType = scheduleObj.optString("pruneRuleType").equalsIgnoreCase("count") ? "Image Count" : "Retention Period";
						pruneRuleUnit = scheduleObj.optInt("pruneRuleUnit");
						
						purge_rule = pruneRuleType + " ";
						if (scheduleObj.getString("pruneRuleType").equalsIgnoreCase("count")) {
							purge_rule += pruneRuleAmount;
						}else{
							if (pruneRuleUnit == 1){
								purge_rule += pruneRuleAmount + " Hours";
							}else if (pruneRuleUnit == 2){
								purge_rule += pruneRuleAmount + " Days";
							}else{
								purge_rule += pruneRuleAmount + " Weeks";
							}	
						}						
					}

					if(isNeedPruneRule){
						valueList[i].add(purge_rule);
					}
					
					if(showJson)
						valueList[i].add(scheduleObj.toString());
				}
			}
		}
		catch (Exception e) { e.printStackTrace(); }
		itemList.add("ID");
		itemList.add("Name");
		itemList.add("Type");
		itemList.add("Last-run");
		itemList.add("Last-result");
		itemList.add("Next-run");
		if(showList)
		{
			itemList.add("Device-List");
			itemList.add("Pool-List");
			itemList.add("Start-time");
			itemList.add("End-time");
			itemList.add("period");
			itemList.add("repeat");
			if (isNeedPruneRule)
				itemList.add("purge-rule");
			if (showJson)
				itemList.add("json-data");
		}

		// When the list is empty, null headers are passed instead of itemList. The two modes
		// differ only in the second argument, 1 with -l and 2 without.
		if(showList)
			raidcmd.stdOP.setValues("", 1, -1, "", null, schedulesList.size() == 0 ? null : itemList, valueList);
		else	
			raidcmd.stdOP.setValues("", 2, -1,"", null, schedulesList.size() == 0 ? null : itemList, valueList);
		return raidcmd.stdOP;
	}


	private int GetControllerTaskSchedule(RaidCmd raidcmd, boolean retVal) {
		Device device = raidcmd.m_device;

		ArrayList itemList = new ArrayList();
		ArrayList valueList[] = null;

		Vector taskList = null;

		try {
			taskList = device.getScheduledTaskList();

			// (taskList.size()-1) means total number in the list.
			if (taskList.size() <= 1) {
				valueList = new ArrayList[1];
				valueList[0] = new ArrayList(); // each valueList[?] is a vector
												// stands for a result of
												// execution
				this.stdOP.setValues("", 1,
						0, "command_show_schedule_found",
						new String[] { "0" }, itemList, valueList); // full
																	// information
				if (retVal) {
					raidcmd.println(stdOP.getOutput());
					return 0;
				} else {
					raidcmd.println(stdOP.getResult());
					return 0;
				}
			}

			// count the number of media scan schedule
			int tol = 0;
			// This first pass sizes valueList to exactly the number of MediaScan entries. The loop
			// below must use the same filter, or index runs past the array.
			for (int i = 1; i < taskList.size(); i++) {
				ScheduleDescriptor schedule = (ScheduleDescriptor) taskList
						.get(i);
				if (schedule.getIdentifierString().equalsIgnoreCase(
						"MediaScan"))
					tol++;
			}

			valueList = new ArrayList[tol];

			int index = 0;

			for (int i = 1; i < taskList.size(); i++) {
				ScheduleDescriptor schedule = (ScheduleDescriptor) taskList
						.get(i);

				String job = "";
				String ldID = "";

				if (schedule.getIdentifierString().equalsIgnoreCase("MediaScan"))
				{
					valueList[index] = new ArrayList();
					// The ID column holds the position i in the task list, not the position among
					// media scans. IDs can therefore have gaps when other task types sit between
					// them.
					valueList[index].add(String.valueOf(i));

					job += "Media Scan";

					MediaScanScheduleDescriptor ms = (MediaScanScheduleDescriptor) schedule
							.getParameterObj();
					// Destination types 0 and 1 name a single disk. The slot is shown 1-based, so
					// drive id 0 prints "Slot: 1".
					if (ms.getDestinationIdentifierType() == 0
							|| ms.getDestinationIdentifierType() == 1) {
						job += ", Disk CHL: "
								+ ms.getLogicalChannelNumber();
						job += " Slot: "
								+ (ms.getDriveId() + 1)
								+ " LUN: " + ms.getLun();
					} else if (ms.getDestinationIdentifierType() == 17) {
						// Logical drive id 0 stands for all logical drives. A nonzero id is shown
						// in uppercase hex, e.g. 26 gives "1A", and the same text fills the LD-ID
						// column.
						if (ms.getLogicalDriveId() == 0)
							job += ", All logical drives";
						else {
							job += ", Logical drive "
									+ Integer.toHexString(
											ms.getLogicalDriveId())
											.toUpperCase();
							ldID = Integer.toHexString(
									ms.getLogicalDriveId()).toUpperCase();
						}
					} else if (ms.getDestinationIdentifierType() == 18) {
						job += ", All global spares";
					} else if (ms.getDestinationIdentifierType() == 25) {
						job += ", Assigned drives";
					} else if (ms.getDestinationIdentifierType() == 26) {
						job += ", Eligible drives";
					}

					String pri = "";
					String priority = "";
					// Priority bands are 0-9 Low, 10-39 Normal, 40-69 Improved and 70-99 High. Any
					// value above 99 matches no band, which leaves both the job suffix and the
					// Priority column empty.
					if (ms.getPriority() <= 9) {
						pri = " Priority: Low";
						priority = "Low";
					} else if (ms.getPriority() <= 39) {
						pri = " Priority: Normal";
						priority = "Normal";
					} else if (ms.getPriority() <= 69) {
						pri = " Priority: Improved";
						priority = "Improved";
					} else if (ms.getPriority() <= 99) {
						pri = " Priority: High";
						priority = "High";
					}
					job += pri;
					valueList[index].add(new String(job));

					valueList[index].add(new String(
							GetTaskSchedulePeriodString(schedule.getPeriod())));

					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
					// Element 1 of the device time vector is the zone used for formatting, and
					// element 0 is the time in seconds. Starting times are in seconds; the 1000L
					// multiply works in long so the millisecond value does not overflow int.
					int zone = (Integer) raidcmd.m_device.getTime().get(1);
					String tz = new String(getTimeZoneString(zone));
					dateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + tz));
					valueList[index].add(dateFormat.format(new Date(schedule
							.getStartingTime() * 1000L)));

					Vector timeData = device.getTime();
					long dateTime = (Long) timeData.get(0);
					long localTime = dateTime * 1000L;

					int controllerTimeOffset = device.getCtlrTimeOffset();
					long controllerTime = localTime;

					// The offset is divided by 1000 before being added to seconds, so it is taken
					// as milliseconds and any sub-second part is dropped. For example, an offset
					// of 3600500 adds 3600 s.
					long schedTime = (schedule.getStartingTime() + controllerTimeOffset / 1000) * 1000L;

					dateFormat.format(new Date(schedTime));

					// Both predictions get the same shifted start and current time, so last and
					// next are measured on the same clock.
					long lastTime = device.predictLastTime(schedTime, controllerTime+controllerTimeOffset,
							schedule.getPeriod());
					long nextTime = device.predictNextTime(schedTime, controllerTime+controllerTimeOffset,
							schedule.getPeriod());
					// A prediction of zero or less prints as an empty cell rather than a 1970
					// date.
					valueList[index].add(lastTime <= 0 ? "" : dateFormat
							.format(new Date(lastTime)));
					valueList[index].add(nextTime <= 0 ? "" : dateFormat
							.format(new Date(nextTime)));

					// Schedule mode 1 shows as "Yes" under Exec on Init, and every other mode as
					// "No".
					valueList[index].add(schedule.getMode() == 1 ? "Yes"
							: "No");

					MediaScanScheduleDescriptor msSchedule = (MediaScanScheduleDescriptor) schedule
							.getParameterObj();
					// Only bit 0 of the parameter mode is tested. A clear bit shows "Yes" for
					// concurrent execution.
					valueList[index].add(((byte) msSchedule.getMode() & 0x01) == 0 ? "Yes"
							: "No");

					valueList[index].add(priority);
					String destinationType = "";
					// This column mirrors the destination chosen for the job text. Types 0, 1 and
					// any unknown type leave it empty.
					switch (ms.getDestinationIdentifierType()) {
					case 17:
						if (ms.getLogicalDriveId() == 0)
							destinationType = "all";
						else
							destinationType = "member";
						break;
					case 18:
						destinationType = "spare";
						break;
					case 25:
						destinationType = "assigned";
						break;
					case 26:
						destinationType = "eligible";
						break;
					case 0:
					case 1:
						destinationType = "";
					default:
						break;
					}
					valueList[index].add(destinationType);

					valueList[index].add(ldID);

					index++;
				}
			}

		} catch (AgentException ae) {
			// An agent failure returns 1 with the failure message. An EIException returns 21 with
			// no message. Both print the full output whatever retVal is.
			this.stdOP.setValues("", 1,
					1, "command_show_schedule_failed", null,
					null, null); // only result
			raidcmd.println(this.stdOP.getOutput());
			return 1;
		} catch (EIException e1) {
			this.stdOP
					.setValues("", 1,
							21,
							"", null, null, null);
			raidcmd.println(this.stdOP.getOutput());
			return 21;
		}

		// On this path the list holds at least two entries, so the headers are always added. The
		// 11 headers must stay in the same order as the 11 values added to each row.
		int cnt = taskList.size();
		if (cnt > 0) {
			itemList.add(new String("ID"));
			itemList.add(new String("Job"));
			itemList.add(new String("Period"));
			itemList.add(new String("Start-time"));
			itemList.add(new String("Last-time"));
			itemList.add(new String("Next-time"));
			itemList.add(new String("Exec on Init"));
			itemList.add(new String("Exe Concurr"));
			itemList.add(new String("Priority"));
			itemList.add(new String("Destination Type"));
			itemList.add(new String("(LD-ID)"));
		}
		this.stdOP.setValues("", 1,
				0, "command_show_schedule_found",
				new String[] { valueList.length + "" }, itemList, valueList);

		// retVal selects the full table or the result line only. The return value is 0 either way.
		if (retVal)
			raidcmd.println(this.stdOP.getOutput());
		else
			raidcmd.println(this.stdOP.getResult());

		return 0;

	}

	/**
	 * Builds a one-row detail table for a single SAS. The 14 headers and 14 values are matched by
	 * position, so reordering one list needs the same change in the other.
	 */
	private StdOutput getSASDetialOutput(SAS sas) {
		ArrayList sasItemList = new ArrayList();
		ArrayList sasValueList[] = new ArrayList[1];
		sasValueList[0] = new ArrayList();

		sasItemList.add(new String("SC-ID"));
		sasItemList.add(new String("Status"));
		sasItemList.add(new String("Mount-status"));
		sasItemList.add(new String("Current/Max-media-extent"));
		sasItemList.add(new String("Inode-table-entry"));
		sasItemList.add(new String("All-extent-inode"));
		sasItemList.add(new String("Allocated-inode"));
		sasItemList.add(new String("Data-area-section"));
		sasItemList.add(new String("All-data-area-section"));
		sasItemList.add(new String("Allocated-data-area-section"));
		sasItemList.add(new String("Usage"));
		sasItemList.add(new String("Threshold"));
		sasItemList.add(new String("SS"));
		sasItemList.add(new String("SI"));

		sasValueList[0].add(new String(sas.getSASIdString()));
		sasValueList[0].add(new String(sas.getStatusString()));
		sasValueList[0].add(new String(sas.getMountStateString()));
		sasValueList[0].add(new String(sas.getActualMECount() + " / " + sas.getMaxMECount() ));
		sasValueList[0].add(new String(sas.getInodeTableSize() + "bytes"));
		sasValueList[0].add(new String(
				String.valueOf(sas.getInodesCountMECombined())));
		sasValueList[0].add(new String(
				String.valueOf(sas.getInodesCountAllocated())));
		sasValueList[0].add(new String(sas.getDASsize() + "K"));
		sasValueList[0].add(new String(
				String.valueOf(sas.getDataAreaSectionsCountMECombined())));
		sasValueList[0].add(new String(
				String.valueOf(sas.getDataAreaSectionsAllocatedCount())));

		int totalSI = 0;
		double basSize = 0;
		double totalBasSize = 0;

		// Sizes are a section count times 2 to the power of the section size index. For example,
		// 100 sections with index 3 give 800.
		double sasSize = sas.getDataAreaSectionsCountMECombined()
				* (1 << sas.getDataAreaSectionSize());
		double allocSize = sas.getDataAreaSectionsAllocatedCount()
				* (1 << sas.getDataAreaSectionSize());
		ArrayList tmpBASs = sas.getBelongBAS();
		BAS bas = null;
		// The SI column sums the activated BAT counts over every BAS belonging to this SAS.
		for (Iterator it = tmpBASs.iterator(); it.hasNext();) {
			bas = (BAS) it.next();
			totalSI += bas.getCurrentActivatedBATCnt();
			basSize = bas.getTotalNumOfDataBlocksAllocated()
					* (1 << (int) bas.getDataBlockSizeIndex());
			totalBasSize += basSize;
		}

		double ratio = basSize * 100 / sasSize;
		String ratioStr = String.valueOf(ratio);

		ratioStr.subSequence(0, ratioStr.indexOf('.') + 2);

		ArrayList belongMEs = sas.getBelongMediaExtent();
		belongMEs.size();
		int spaceListLength = 0;

		spaceListLength = sas.getThresholdCount();

		ArrayList belongBASs = sas.getBelongBAS();
		belongBASs.size();

		sasValueList[0].add(new String(ratioStr + "%"));
		sasValueList[0].add(new String(String.valueOf(spaceListLength)));
		sasValueList[0].add(new String(String.valueOf(sas.getBelongBAS()
				.size())));
		sasValueList[0].add(new String(String.valueOf(totalSI)));

		// Output goes into the instance's shared stdOP, so each call overwrites the previous
		// table.
		this.stdOP.setValues("", 1,
				-1, "", null, sasItemList, sasValueList);
		return this.stdOP;

	}

	/**
	 * Builds one row per SAS in list order; an empty list gives zero rows. The result is written
	 * into raidcmd.stdOP and that same object is returned, so a later call replaces its contents.
	 */
	public static StdOutput getSASOutput(RaidCmd raidcmd,
			ArrayList<SAS> aSASs) {
		int SASCnt = aSASs.size();
		ArrayList sasValueList[] = new ArrayList[SASCnt];
		ArrayList sasItemList = new ArrayList();

		sasItemList.add(new String("SC-ID"));
		sasItemList.add(new String("Status"));
		sasItemList.add(new String("Usage"));
		sasItemList.add(new String("Threshold"));
		sasItemList.add(new String("Extent"));
		sasItemList.add(new String("SS"));
		sasItemList.add(new String("SI"));

		for (int i = 0; i < SASCnt; i++) {
			sasValueList[i] = new ArrayList();
			SAS sas = aSASs.get(i);

			int totalSI = 0;
			double basSize = 0;
			double totalBasSize = 0;

			double sasSize = sas.getDataAreaSectionsCountMECombined()
					* (1 << sas.getDataAreaSectionSize());
			double allocSize = sas.getDataAreaSectionsAllocatedCount()
					* (1 << sas.getDataAreaSectionSize());
			ArrayList tmpBASs = sas.getBelongBAS();
			BAS bas = null;
			for (Iterator it = tmpBASs.iterator(); it.hasNext();) {
				bas = (BAS) it.next();
				totalSI += bas.getCurrentActivatedBATCnt();
				basSize = bas.getTotalNumOfDataBlocksAllocated()
						* (1 << (int) bas.getDataBlockSizeIndex());
				totalBasSize += basSize;
			}

			double ratio = basSize * 100 / sasSize;
			String ratioStr = String.valueOf(ratio);

			ratioStr.subSequence(0, ratioStr.indexOf('.') + 2);

			ArrayList belongMEs = sas.getBelongMediaExtent();
			// The Extent column counts the media extents belonging to this SAS.
			int SASMeCnt = belongMEs.size();
			int spaceListLength = 0;

			spaceListLength = sas.getThresholdCount();

			ArrayList belongBASs = sas.getBelongBAS();
			belongBASs.size();

			sasValueList[i] = new ArrayList();
			sasValueList[i].add(new String(sas.getSASIdString().toUpperCase()));
			sasValueList[i].add(new String(sas.getStatusString()));
			sasValueList[i].add(new String(ratioStr + "%"));
			sasValueList[i].add(new String(String.valueOf(spaceListLength)));
			sasValueList[i].add(new String(String.valueOf(SASMeCnt)));
			sasValueList[i].add(new String(String.valueOf(sas.getBelongBAS()
					.size())));
			sasValueList[i].add(new String(String.valueOf(totalSI)));
		}

		raidcmd.stdOP.setValues("", 2,
				-1, "", null, sasItemList, sasValueList);

		return raidcmd.stdOP;
	}

	/**
	 * Builds a one-row detail table for a single media extent. The 18 headers and 18 values are
	 * matched by position.
	 */
	private StdOutput getSASMEDetialOutput(SASMediaExtent sasMe) {
		ArrayList meItemList = new ArrayList();
		ArrayList meValueList[] = new ArrayList[1];
		meValueList[0] = new ArrayList();
		meItemList.add(new String("Extent-ID"));
		meItemList.add(new String("Index"));
		meItemList.add(new String("Status"));
		meItemList.add(new String("LD/LV"));
		meItemList.add(new String("ID"));
		meItemList.add(new String("Part"));
		meItemList.add(new String("Logical-offset"));
		meItemList.add(new String("Base-offset"));
		meItemList.add(new String("Size"));
		meItemList.add(new String("Logical-media-ID"));
		meItemList.add(new String("Mount-status"));
		meItemList.add(new String("Inode-table-entry"));
		meItemList.add(new String("All-extent-inode"));
		meItemList.add(new String("Allocated-inode"));
		meItemList.add(new String("Data-area-section"));
		meItemList.add(new String("Data-data-area-section"));
		meItemList.add(new String("Allocated-data-area-section"));
		meItemList.add(new String("SC-ID"));

		meValueList[0].add(new String(sasMe.getMediaExtendIdString()
				.toUpperCase()));
		meValueList[0]
				.add(new String(String.valueOf(sasMe
						.getMediaExtentIndexInSAS())));

		meValueList[0].add(new String(sasMe.getStatusString()));
		// Partition type 0 shows as LD, and every other type as LV.
		meValueList[0].add(new String((sasMe.getPartitionType() == 0) ? "LD"
				: "LV"));
		meValueList[0].add(
				String.valueOf(sasMe.getLdLvIdString()));
		meValueList[0].add(
				String.valueOf(sasMe.getPartitionTag()));
		meValueList[0].add(new String(String.valueOf(sasMe
				.getLogicalOffsetOfBaseOfMediaExtent())));
		meValueList[0].add(new String(String.valueOf(sasMe
				.getMediaExtendBaseOffset())));
		meValueList[0].add(new String(String.valueOf(sasMe
				.getMediaExtentSize())));
		meValueList[0].add(new String(String.valueOf(sasMe
				.getLogicalMediaID())));

		meValueList[0].add(new String(sasMe.getMountStateString()));
		meValueList[0].add(new String(sasMe.getInodeTableSize() + "bytes"));
		meValueList[0].add(new String(String.valueOf(sasMe
				.getTotalNumberofInodesinMediaExtent())));
		meValueList[0].add(new String(String.valueOf(sasMe
				.getNumberOfInodesAlreadyAllocated())));
		meValueList[0].add(new String(sasMe.getDASsize() + "K"));
		meValueList[0].add(new String(String.valueOf(sasMe
				.getTotalNumberOfDataAreaSectionsInMediaExtent())));
		meValueList[0].add(new String(String.valueOf(sasMe
				.getDataAreaSectionsAlreadyAllocatedCount())));
		meValueList[0].add(new String(sasMe.getSASIdString()));

		this.stdOP.setValues("", 1,
				-1, "", null, meItemList, meValueList);
		return this.stdOP;
	}

	/**
	 * Builds one row per media extent in list order, with the six columns in header order. An
	 * empty list gives zero rows, and the shared raidcmd.stdOP is overwritten.
	 */
	public static StdOutput getSASMEOutput(RaidCmd raidcmd,
			ArrayList belongMEs) {
		int SASMECnt = belongMEs.size();
		ArrayList meItemList = new ArrayList();
		ArrayList meValueList[] = new ArrayList[SASMECnt];
		meItemList.add(new String("Index"));
		meItemList.add(new String("Extent-ID"));
		meItemList.add(new String("SC-ID"));
		meItemList.add(new String("LD/LV"));
		meItemList.add(new String("ID"));
		meItemList.add(new String("Part"));

		for (int j = 0; j < SASMECnt; j++) {
			SASMediaExtent sasMe = (SASMediaExtent) belongMEs.get(j);
			meValueList[j] = new ArrayList();
			meValueList[j]
					.add(new String(String.valueOf(sasMe
							.getMediaExtentIndexInSAS())));
			meValueList[j].add(new String(sasMe.getMediaExtendIdString()
					.toUpperCase()));
			meValueList[j].add(new String(sasMe.getSASIdString()));
			meValueList[j].add(new String((sasMe.getPartitionType() == 0) ? "LD"
					: "LV"));
			meValueList[j].add(
					String.valueOf(sasMe.getLdLvIdString()));
			meValueList[j].add(
					String.valueOf(sasMe.getPartitionTag()));

		}

		raidcmd.stdOP.setValues("", 2,
				-1, "", null, meItemList, meValueList);

		return raidcmd.stdOP;
	}


    /**
     * Builds a single-row detail table for one snapshot set. Values are added in the same order as
     * the headers, so a new column needs a header and a value at the same position. The table is
     * written into the instance stdOP, which must already be set before this is called.
     */
    private StdOutput getBASDetailOutput(BAS bas) {
        ArrayList basItemList = new ArrayList();
        ArrayList[] basValueList = new ArrayList[1];
        basValueList[0] = new ArrayList();

        basItemList.add(new String("SS-ID"));
        basItemList.add(new String("Status"));
        basItemList.add(new String("LD/LV"));
        basItemList.add(new String("ID"));
        basItemList.add(new String("Part"));
        basItemList.add(new String("Current/Max-image"));
        basItemList.add(new String("Mount-status"));
        basItemList.add(new String("Activated"));
        basItemList.add(new String("Unrecovered-inconsistencies"));
        basItemList.add(new String("SC-unrecovered-inconsistencies"));
        basItemList.add(new String("Block-size"));
        basItemList.add(new String("Data-block"));
        basItemList.add(new String("SI-allocated-data-block"));
        basItemList.add(new String("Activated-Si-ID"));
        basItemList.add(new String("SC-ID"));
        basItemList.add(new String("Name"));
        basItemList.add(new String("Comment"));
        basItemList.add(new String("Purge-type"));
        basItemList.add(new String("Purge-value"));
        basItemList.add(new String("SI"));

        basValueList[0].add(new String(bas.getBASIdString()));
        basValueList[0].add(new String(bas.getStatusString()));
        basValueList[0].add(new String(bas.getPartitionType() == 0 ? "LD" :"LV"));
        basValueList[0].add(new String(bas.getLdLvIdString()));
        basValueList[0].add(new String(String.valueOf(bas.getPartitionTag())));
        basValueList[0].add(new String(String.valueOf(bas.getCurrentActivatedAndValidBATCnt()) + "/" +
                               bas.getMaximumNumOfBAT()));

        basValueList[0].add(new String(bas.getMountStateString()));
        basValueList[0].add(new String(bas.isActive() ? "Yes" : "No"));
        basValueList[0].add(new String(bas.isInconsistencies() ? "Found" : "Not-Found"));
        basValueList[0].add(new String(bas.isInconsistenciesOwnedSAS() ? "Found" : "Not-Found"));
        basValueList[0].add(new String(String.valueOf(bas.getBlockSizeString())));
        basValueList[0].add(new String(String.valueOf(bas.getDataBlockSize())));
        basValueList[0].add(new String(String.valueOf(bas.getTotalNumOfDataBlocksAllocated())));

        // Comma-separated list of active SI IDs, wrapped after the fifth entry
        StringBuffer siBuf = new StringBuffer();
        int j = 0;
        for (int i=0; i<bas.getBelongBAT().size(); i++) {
            BAT bat = (BAT)bas.getBelongBAT().get(i);
            if (bat.isValidActive()) {
                // The check runs before j is incremented, so the line break goes in just before
                // the sixth listed ID. j counts only valid active images, not every entry in the
                // list.
                if (j++ == 5) siBuf.append("\n ");
                siBuf.append(bat.getBATIdString() + ", ");
            }
        }

        // With no valid active image the cell shows "--" instead of being left empty.
        if (siBuf.length() == 0) {
            siBuf.append("--");
        } else {
            // This drops the trailing ", " left after the last ID. It runs only when at least one
            // ID was appended, so the buffer is never shorter than two characters here.
            siBuf.delete(siBuf.length()-2, siBuf.length());
        }

        basValueList[0].add(new String(siBuf));
        basValueList[0].add(new String(bas.getSASIdString()));
        basValueList[0].add(new String(bas.getName()));
        basValueList[0].add(new String(bas.getComment()));
        BackupSchedule purgeOnly = null;
        // The schedule is read only when scheduling is supported; otherwise purgeOnly stays null
        // and both purge columns show "--".
        if( RaidToolLib.isSnapshotSchedulingSupported()) {
            purgeOnly = bas.getBackupSchedule(0);
        }
        if( purgeOnly!= null ) {
            int purgeValue = purgeOnly.purgeThres[0];
            String tail = null;
            // Time-based purge thresholds are in seconds; show them in the largest whole unit
            if( purgeOnly.purgeType[0] == 0 ){
                // Each step down to a larger unit happens only when the value divides exactly, so
                // 36 h stays "36Hour(s)" and 48 h becomes "2Day(s)". A threshold under 3600 s
                // becomes 0, and since 0 divides by both 24 and 7 it prints "0Week(s)".
                purgeValue/=3600;
                if( purgeValue % 24==0 ){
                    purgeValue/=24;
                    if( purgeValue % 7 == 0 ){
                        purgeValue /=7;
                        tail = "Week(s)";
                    }else{
                        tail= "Day(s)";
                    }
                }else{
                    tail = "Hour(s)";
                }
            }
            basValueList[0].add( new String( purgeOnly.purgeType[0] == 0?"Time":"Count"));
            // The unit is appended straight after the number with no space. tail is only set on
            // the time branch, so it must not be appended for count thresholds, or "null" would be
            // printed.
            basValueList[0].add( new String(""+purgeValue) + (purgeOnly.purgeType[0] == 0?tail:""));
        }else {
            basValueList[0].add( new String("--"));
            basValueList[0].add( new String("--"));
        }

        basValueList[0].add(new String(String.valueOf(bas.getCurrentActivatedAndValidBATCnt())));

        stdOP.setValues("", 1, -1,
                        "", null, basItemList, basValueList);

        return stdOP;
    }

    /**
     * Builds one row per snapshot set in a fresh array sized to the list. The LD/LV ID is printed
     * in upper-case hex here, while the detail view uses getLdLvIdString.
     */
    public static StdOutput getBASOutput(RaidCmd raidcmd, ArrayList<BAS> belongBASs) {

        StdOutput stdOP = raidcmd.stdOP;
        int BelongBASCnt = belongBASs.size();

        ArrayList basItemList = new ArrayList();
        basItemList.add(new String("SS-ID"));
        basItemList.add(new String("Name"));
        basItemList.add(new String("SC-ID"));
        basItemList.add(new String("LD/LV"));
        basItemList.add(new String("ID"));
        basItemList.add(new String("Part"));
        basItemList.add(new String("SI"));


        int ldlvid, partTag;
        ArrayList[] basValueList = new ArrayList[BelongBASCnt];
        for (int j=0; j<BelongBASCnt; j++) {

            BAS bas = (BAS)belongBASs.get(j);
            ldlvid = bas.getLdLvId();
            partTag = bas.getPartitionTag();

            basValueList[j] = new ArrayList();

            basValueList[j].add(new String(bas.getBASIdString().toUpperCase()));
            basValueList[j].add(new String(bas.getName()));
            basValueList[j].add(new String(bas.getSASIdString()));
            basValueList[j].add(new String((bas.getPartitionType() == 0)?"LD" : "LV"));
            basValueList[j].add(new String(Integer.toHexString(ldlvid).toUpperCase()));
            basValueList[j].add(new String(String.valueOf(partTag)));
            basValueList[j].add(new String(String.valueOf(bas.getCurrentActivatedAndValidBATCnt())));
        }
        raidcmd.stdOP.setValues("", 2, -1,
                     "", null, basItemList, basValueList);
       return raidcmd.stdOP;
    }

    /**
     * Single-row detail table for one image, written into the instance stdOP. The order of values
     * must match batItemList.
     */
    private StdOutput getBATDetialOutput(BAT bat) {
        ArrayList[] batValueList = new ArrayList[1];
        ArrayList batItemList = new ArrayList();
        batItemList.add(new String("SI-ID"));
        batItemList.add(new String("Index"));
        batItemList.add(new String("Activated-sequence"));
        batItemList.add(new String("Created-time"));
        batItemList.add(new String("Activated-time"));
        batItemList.add(new String("Last-modification-time"));
        batItemList.add(new String("Activation-schedule-time"));
        batItemList.add(new String("Data-blcok"));
        batItemList.add(new String("Filled-block"));
        batItemList.add(new String("Valid-filled-block"));
        batItemList.add(new String("SC-ID"));
        batItemList.add(new String("SS-ID"));
        batItemList.add(new String("Name"));
        batItemList.add(new String("Comment"));

        batValueList[0] = new ArrayList();
        batValueList[0].add(new String(bat.getBATIdString()));
        batValueList[0].add(new String(String.valueOf(bat.getIndexOfBAT())));
        batValueList[0].add(new String(String.valueOf(bat.getActSeqNum())));
        batValueList[0].add(new String(bat.getCreateTimeString()));
        batValueList[0].add(new String(bat.getActActualTimeString()));
        batValueList[0].add(new String(bat.getLastModifyTimeString()));
        batValueList[0].add(new String(bat.getActScheduleTimeString()));
        batValueList[0].add(new String(String.valueOf(bat.getTotalDataBlockEntrySize())));
        batValueList[0].add(new String(String.valueOf(bat.getNumOfDataBlockFilled())));
        batValueList[0].add(new String(String.valueOf(bat.getNumOfBATFilled())));
        batValueList[0].add(new String(bat.getSASIdString()));
        batValueList[0].add(new String(bat.getBASIdString()));
        batValueList[0].add(new String(bat.getName()));
        batValueList[0].add(new String(bat.getComment()));

        stdOP.setValues("", 1, -1,
                        "", null, batItemList, batValueList);

        return stdOP;
    }

    public static StdOutput getSIOutput(RaidCmd raidcmd, ArrayList<Device> devices, ArrayList<BAT> belongBATs, boolean showList) {
        return getSIOutput(raidcmd, devices, belongBATs, showList, true);
    }
    /**
     * isInit controls whether host LUN data is reloaded on every device before rows are built. Any
     * failure during that reload is ignored, so rows may be built from data that was already
     * present.
     */
    public static StdOutput getSIOutput(RaidCmd raidcmd, ArrayList<Device> devices, ArrayList<BAT> belongBATs, boolean showList, boolean isInit) {
        // The two assignments give the same value. The array holds one row per image, with the
        // column set chosen by showList.
        int belongBATCnt = belongBATs.size();
        belongBATCnt = belongBATs.size();
        ArrayList[] batValueList = new ArrayList[belongBATCnt];
        ArrayList batItemList = new ArrayList();
        if(isInit){
	        try{
	        	for(Device device: devices){
	        		device.initAllHostLuns();
	        	}
	        } catch (Exception e) {
			}
        }

        if (showList) {
            batItemList.add("ID");
            batItemList.add("Index");
            batItemList.add("Name");
            batItemList.add("Partition-ID");
            batItemList.add("LV-ID");
            batItemList.add("Created-time");
            batItemList.add("Last-modification-time");
            batItemList.add("Activated-time");
            batItemList.add("Activation-schedule-time");
            batItemList.add("Used");
            batItemList.add("Valid-filled-block");
            batItemList.add("Total-filled-block");
            batItemList.add("Description");
            batItemList.add("Mapped");
            batItemList.add("Mapping");
            batItemList.add("(isFSSnapshot)");
            batItemList.add("Backup-to-Cloud");
            batItemList.add("Status");
            batItemList.add("Progress");
            batItemList.add("Backup-progress");


        } else {
            batItemList.add("Index");
            batItemList.add("SI-ID");
            batItemList.add("Name");
            batItemList.add("Partition-ID");
            batItemList.add("Map");
            batItemList.add("Activated-time");
            batItemList.add("Backup-to-Cloud");
        }

        for (int k=0; k<belongBATCnt; k++) {
            BAT bat = (BAT)belongBATs.get(k);
            batValueList[k] = new ArrayList();
            // The restore-cache refresh runs only for containers that have a cloud gateway. A
            // failure is printed and does not stop the row from being built.
            if (bat.getOwnSAS().hasCloudGateway()) {
            	try{
            		BAS vvBASObj = bat.getOwnBAS().getOwnVV().getOwnBAS();
            		vvBASObj.initAttribute();
            		bat.getOwnSAS().checkandsetFullRestoreCache(vvBASObj, bat , true, true);
	            } catch (Exception e) {
					e.printStackTrace();
				}
            }
            String dateStr = "Not Actived";
            try {
                long date = bat.getActActualTime();
                // A zero or negative activation time means the image was never activated. Only
                // positive values are shifted by Device.BASETIME and formatted.
                if(date>0){
                	date +=Device.BASETIME;
                	Device m_device = raidcmd.m_device;
                	dateStr = Device.chkOffsetDst(raidcmd.m_device,date);
                }else{
                    dateStr = "Not Actived" ;

                }


            } catch (Exception e) {
                dateStr = "Not Actived" ;
                e.printStackTrace();
            }

            if (showList) {
                batValueList[k].add(new String(bat.getBATIdString().toUpperCase()));
                batValueList[k].add(new String(String.valueOf(bat.getIndexOfBAT())));
                batValueList[k].add(new String(bat.getName()));
                batValueList[k].add(new String(bat.getOwnBAS().getOwnVV().getBATIdString()));
                batValueList[k].add(new String(bat.getOwnSAS().getSASIdString()));
                batValueList[k].add(new String(bat.getCreateTimeString()));
                batValueList[k].add(new String(bat.getLastModifyTimeString()));
                batValueList[k].add(new String(dateStr));
                batValueList[k].add(new String(bat.getActScheduleTimeString()));
                batValueList[k].add(String.valueOf(bat.getVVUsedSize()));
                batValueList[k].add( String.valueOf(bat.getNumOfDataBlockFilled()));
                batValueList[k].add( String.valueOf(bat.getNumOfBATFilled()));
                batValueList[k].add(new String(bat.getComment()));
                batValueList[k].add(new String(bat.isMapped() ? "Yes" : "No"));
                ArrayList filters = bat.getMapInfo();
                StringBuffer sb = new StringBuffer();
                for(int fi=0 ; fi<filters.size() ; fi++){
                	filterObject filter = (filterObject)filters.get(fi);
                	sb.append("CH:"+filter.getChannelNum() +"/ID:"+filter.getScsiID()+"/LUN:"+filter.getLunNum());
                	// A separator is added between entries but not after the last one, so a single
                	// mapping has no trailing comma.
                	if( fi != filters.size()-1 )
                		sb.append(", ");
                }
               String lunmapStr = sb.length()==0 ? "" : sb.toString();

                batValueList[k].add(lunmapStr);

                BAT vvBat = raidcmd.m_device.getVirtualVolObject(Long.valueOf(bat.getOwnBAS().getOwnVV().getBATIdString(),16));
				// This compares references with !=, not contents, and the resulting Boolean is
				// added to the row as is, not as text.
				batValueList[k].add( vvBat.getOwnBAS().getVVFS_SYSAttribute()!="" );
                batValueList[k].add( bat.isBackupToCloudSI() );

                String status = bat.showBADonGUI()? "Error" : "OK" ;
                String progress = bat.getOwnSAS().getFullRestoreProgress( bat )[0];
            	batValueList[k].add( status );
            	batValueList[k].add( progress );

            	String key = dataServiceCode.cloudGateway_CloudVolume[9].replace( "[VolumeID]", bat.getBATIdString() );
            	String[] keys2 = {key};
            	String type = "";
            	boolean isSyncComplete = false;
            	try{
	            	HashMap<String,String> datamap = raidcmd.m_device.getDataServiceAttrNew( bat.getOwnSAS() , keys2 , false );
	            	type = raidcmd.m_device.getHashMapValue(datamap, key, "");
	            	isSyncComplete = type.startsWith("SyncComplete");
            	} catch (Exception e) {
            		isSyncComplete = false;
				}

            	// Progress stays "0%" when the attribute lookup fails or returns neither state.
            	String backupProgress = "0%";
            	// For "SyncInProgress" the progress is the text after the first ':'. If that text
            	// is missing, split gives only one element and indexing [1] throws, and this is
            	// outside the try.
            	if( type.startsWith("SyncInProgress")){
            		backupProgress = type.split(":")[1];
            	}else if ( isSyncComplete ){
            		backupProgress = "Done";
            	}

            	batValueList[k].add( backupProgress );
            } else {
                batValueList[k].add( new String(String.valueOf(bat.getIndexOfBAT())) );
                batValueList[k].add( new String(bat.getBATIdString().toUpperCase()) );
                batValueList[k].add( new String(bat.getName()) );
                batValueList[k].add( bat.getOwnBAS().getOwnVV().getBATIdString() );
                batValueList[k].add( new String( bat.isMapped() ? "Yes" : "No") );
                batValueList[k].add( new String(dateStr) );
                batValueList[k].add( new String( bat.isBackupToCloudSI() ? "Yes" : "No") );
            }
        }
        if (showList) {
            // With no images the header list is passed as null, so the table is printed without
            // headers. The list view uses layout 1 and the short view uses layout 2.
            raidcmd.stdOP.setValues("", 1, -1,
                     "", null, belongBATCnt == 0 ? null : batItemList, batValueList);
        } else {
            raidcmd.stdOP.setValues("", 2, -1,
                    "", null, belongBATCnt == 0 ? null : batItemList, batValueList);
        }
        return raidcmd.stdOP;
    }

    /**
     * Output is filled in only when initSnapshotValues succeeds. Otherwise stdOP is returned with
     * whatever it held before.
     */
    public static StdOutput getGlobalAttribute(RaidCmd raidcmd, Device device ){
        StdOutput stdOP = raidcmd.stdOP;

        if( RaidToolLib.initSnapshotValues( device ) ){
            ArrayList globalAttriItemList = new ArrayList();
            ArrayList[] globalAttriValueList = new ArrayList[1];
            globalAttriValueList[0] = new ArrayList();

            globalAttriItemList.add(new String( "Data-service-level"));
            globalAttriItemList.add(new String( "Container-expansion-support"));
            globalAttriItemList.add(new String( "Max-container"));
            globalAttriItemList.add(new String( "Max-active-image-per-set"));
            globalAttriItemList.add(new String( "Max-active-image-per-system"));
            globalAttriItemList.add(new String( "Max-mapped-image"));
            globalAttriItemList.add(new String( "Max-source-volume-per-system"));
            globalAttriItemList.add(new String( "Snapshot-policy-support"));
            // Product level 0 fills all eight columns with "Not Support", so the row always has
            // the same width as the header list.
            if( RaidToolLib.getSnapshotProductLevel() == 0 ){
                globalAttriValueList[0].add(new String("Not Support"));
                globalAttriValueList[0].add(new String("Not Support"));
                globalAttriValueList[0].add(new String("Not Support"));
                globalAttriValueList[0].add(new String("Not Support"));
                globalAttriValueList[0].add(new String("Not Support"));
                globalAttriValueList[0].add(new String("Not Support"));
                globalAttriValueList[0].add(new String("Not Support"));
                globalAttriValueList[0].add(new String("Not Support"));
            }else{
                globalAttriValueList[0].add(RaidToolLib.getSnapshotProductLevelString());
                globalAttriValueList[0].add(RaidToolLib.isSnapshotSASExtendSupported()?"Yes":"No");
                globalAttriValueList[0].add("128"); // fixed maximum container count
                globalAttriValueList[0].add(Integer.toString(RaidToolLib.getSnapshotMaxBATPerBAS()));
                globalAttriValueList[0].add(Integer.toString(RaidToolLib.getSnapshotMaxBATPerSys()));
                globalAttriValueList[0].add(Integer.toString(RaidToolLib.getSnapshotMaxBATcanMap()));
                globalAttriValueList[0].add(Integer.toString(RaidToolLib.getSnapshotMaxBASPerSys()));
                globalAttriValueList[0].add(RaidToolLib.isSnapshotSchedulingSupported()?"Yes":"No");
            }
            stdOP.setValues("", 1, -1,
                    "", null, globalAttriItemList, globalAttriValueList);
        }
        return stdOP;
    }
    /**
     * Accepts at most two parameters; with more, it prints error code 5 and returns it before
     * reading any data.
     */
    private int GetControllerSnapshot(RaidCmd raidcmd, String[] arrayParms) {
        long tmpUid = -1;
        boolean showObject = false;
        boolean showAllObjects = false;
        Device device = raidcmd.m_device;
        int SASCnt = -1;
        int SASMeCnt = -1;
        int spaceListLength = -1;
        int BelongBASCnt = -1;
        int BelongBATCnt = -1;

        if (arrayParms.length > 2) {
            stdOP.setValues("", 1, 5,
                            "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }


        // A failed refresh is ignored, and the lists below then hold whatever the data manager
        // already has.
        try { device.initAllSASAndBASAndBAT(); } catch (Exception e) {}

        // Object types 20 to 23 are read as containers, extents, sets and images, matching the
        // casts and the section titles below.
        ArrayList SASs = device.dataManager.getEIObjects(20);
        ArrayList MEs = device.dataManager.getEIObjects(21);
        ArrayList BASs = device.dataManager.getEIObjects(22);
        ArrayList tmpBATs = device.dataManager.getEIObjects(23);
        ArrayList BATs = new ArrayList();

        // Keep only images that were created and are or have been activated
        for( int k=0; k<tmpBATs.size() ; k++ ){
        	BAT bat = (BAT) tmpBATs.get(k) ;
            // An image is listed only if it has a creation time and is either active now or has an
            // activation time. This filtered list also sets the SI count in the summary.
            if( (bat.isActive() || bat.getActActualTime()>0) && bat.getCreateTime()>0 ){
            	BATs.add(bat);
            }
        }

        raidcmd.println( getGlobalAttribute( raidcmd , device ).getOutput( "Glbal-attributes:"));
        raidcmd.println( getSASOutput(raidcmd, SASs).getOutput( "Snapshot-container:"));
        raidcmd.println( getSASMEOutput(raidcmd, MEs).getOutput( "Extent:"));
        raidcmd.println( getBASOutput(raidcmd, BASs).getOutput( "Snapshot-set:"));
        ArrayList<Device> devices = new ArrayList<Device>();
        devices.add(device);
        raidcmd.println( getSIOutput(raidcmd, devices, BATs,false).getOutput( "Snapshot-image:"));

        ArrayList summaryItem = new ArrayList();
        ArrayList[] summaryValue = new ArrayList[1];
        summaryValue[0] = new ArrayList();

        summaryItem.add(new String("SC"));
        summaryItem.add(new String("Extent"));
        summaryItem.add(new String("SS"));
        summaryItem.add(new String("SI"));
        summaryValue[0].add(new String(String.valueOf(SASs.size())));
        summaryValue[0].add(new String(String.valueOf(MEs.size())));
        summaryValue[0].add(new String(String.valueOf(BASs.size())));
        summaryValue[0].add(new String(String.valueOf(BATs.size())));

        // The summary counts come from the lists gathered above, so SI reflects only the filtered
        // images.
        stdOP.setValues("Snapshot-summary:", 1, 0,
                        "", null, summaryItem, summaryValue);
        raidcmd.println(stdOP.getOutput());
        // The return value is whatever code stdOP holds after the summary; the summary itself is
        // set with code 0.
        return stdOP.getRetCode();
    }


	private int GetControllerSectionAllocSystem(RaidCmd raidcmd, String[] arrayParms)
	{
		Device tmpDevice = raidcmd.m_device;

		// Accepts at most one argument besides the command word, either an id list or "-noinit";
		// more gives code 5.
		if(arrayParms.length > 2)
		{
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		boolean isInit = true;
		// "-noinit" anywhere after the command word skips the reload and shows the data already
		// cached in the device.
		for(int i=1;i<arrayParms.length;i++)
		{
			if(arrayParms[i].equals("-noinit"))
				isInit = false;
		}

		if(isInit)
		{
			try
			{
				// Failures while reloading are ignored, and the listing then uses whatever the
				// data manager still holds.
				tmpDevice.initAllSASAndBASAndBAT();
			}
			catch(Exception ex)
			{
			}
		}


		long tmpUid=0;
		// Object type 20 holds the SC entries and is matched by getSASUid.
		ArrayList tmpSASs = tmpDevice.dataManager.getEIObjects(20);
		boolean NotFound = true;
		
		// get specific SAS
		if(arrayParms.length==2)
		{
			ArrayList SASs = new ArrayList();
			StringTokenizer st = new StringTokenizer(arrayParms[1],",");
			int index = 0;
			while(st.hasMoreTokens())
			{
				try
				{
					// Ids are hexadecimal, so "1a,2b" looks up uids 26 and 43.
					tmpUid = new Long(Long.parseLong(st.nextToken(),16));
				}
				catch (NumberFormatException nfe)
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[1]}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}

				// Each comma-separated id must match at least one SC; the first id with no match
				// stops the command with code 11 and nothing is printed for earlier matches.
				NotFound = true;
				for(int j=0;j<tmpSASs.size();j++)
				{
					if(((SAS)tmpSASs.get(j)).getSASUid()==tmpUid)
					{
						SASs.add(tmpSASs.get(j));
						NotFound = false;
					}
				}

				if(NotFound)
				{
					stdOP.setValues("", 1, 11, "command_show_SC_sc_not_found", new String[]{Long.toHexString(tmpUid)}, null, null);
					raidcmd.println(stdOP.getOutput());
					return stdOP.getRetCode();
				}
			}


			for(int i=0;i<SASs.size();i++)
			{
				// Only the last entry is printed with println and the summary line "shown" with
				// the total count, so the count appears once after all details.
				if(i==SASs.size()-1)
					raidcmd.println(getSASDetialOutput((SAS)SASs.get(i)).getOutput(0,"command_show_SC_sc_shown",new String[]{SASs.size()+""}));
				else
					raidcmd.print(getSASDetialOutput((SAS)SASs.get(i)).getOutput());
			}
		}
		else
		{
			// Without an id list every SC is shown in one table with the total count.
			raidcmd.println(getSASOutput(raidcmd, tmpSASs).getOutput(0,"command_show_SC_sc_shown",new String[]{tmpSASs.size()+""}));
		}
				
		return stdOP.getRetCode();
	}

	private int GetControllerBlockAllocSetThreshold(RaidCmd raidcmd, String[] arrayParms)
	{
		// Accepts up to two arguments after the command word; the ss id list is read from
		// arrayParms[2].
		if(arrayParms.length > 3)
		{
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		Device tmpDevice = raidcmd.m_device;

		boolean isInit = true;
		for(int i=1;i<arrayParms.length;i++)
		{
			if(arrayParms[i].equals("-noinit"))
				isInit = false;
		}

		if(isInit)
		{
			try
			{
				tmpDevice.initAllSASAndBASAndBAT();
			}
			catch(Exception ex)
			{
			}
		}

		long tmpUid=0;
		// Object type 22 holds the SS entries and is matched by getBASUid.
		ArrayList tmpBASs = tmpDevice.dataManager.getEIObjects(22);
		
		boolean NotFound = true;
		ArrayList BASs = new ArrayList();

		// check if has given ss_id
		if(arrayParms.length == 3)
		{
			StringTokenizer st = new StringTokenizer(arrayParms[2],",");
			int index = 0;
			while(st.hasMoreTokens())
			{
				try
				{
					tmpUid = new Long(Long.parseLong(st.nextToken(),16));
				}
				catch (NumberFormatException nfe)
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[2]}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}

				// Each comma-separated id must match at least one SS; the first id with no match
				// stops the command with code 11.
				NotFound = true;
				for(int j=0;j<tmpBASs.size();j++)
				{
					if(((BAS)tmpBASs.get(j)).getBASUid()==tmpUid)
					{
						BASs.add(tmpBASs.get(j));
						NotFound = false;
					}
				}

				if(NotFound)
				{
					stdOP.setValues("", 1, 11, "command_show_SS_ss_not_found", new String[]{Long.toHexString(tmpUid)}, null, null);
					raidcmd.println(stdOP.getOutput());
					return stdOP.getRetCode();
				}

			}
		}	
		else
		{
			// not given ss_id , then show all ss
			BASs.addAll(tmpBASs);
		}

		ArrayList thresItem = new ArrayList();
		ArrayList thresValueTmp = new ArrayList();
		ArrayList thresValue = new ArrayList();
		thresItem.add(new String("SS-ID"));
		thresItem.add(new String("Name"));
		thresItem.add(new String("SC-ID"));
		thresItem.add(new String("Threshold"));
		thresItem.add(new String("Policy-code"));

		// One table row is produced per threshold, so an SS with three thresholds gives three rows
		// and the shown count is the number of rows, not of SS entries.
		for(int i=0;i<BASs.size();i++)
		{
			BAS bas = (BAS)BASs.get(i);
			for(int j=0; j<bas.getThresholdCount();j++)
			{
				thresValue = new ArrayList();
				thresValue.add(new String(bas.getBASIdString()));
				thresValue.add(new String(bas.getName()));
				thresValue.add(new String(bas.getSASIdString()));
				thresValue.add(new String(bas.getThreshold().getUsedSpacePercentage(j)+"%"));
				thresValue.add(new String(bas.getThreshold().getPolicyCode(j)+""));
				thresValueTmp.add(thresValue);
			}
			
		}

		// The row list is copied into an array because setValues takes the table rows as
		// ArrayList[].
		ArrayList[] values = new ArrayList[thresValueTmp.size()];

		for(int i=0;i<thresValueTmp.size();i++)values[i] = (ArrayList)thresValueTmp.get(i);

		// Type 2 with the column headers in thresItem prints a table; an empty selection prints
		// only headers and a count of 0.
		stdOP.setValues("",2, -1, "", null, thresItem, values);
		raidcmd.println(stdOP.getOutput(0,"command_show_space_threshold_shown",new String[]{values.length+""}));

		return stdOP.getRetCode();
	}

	private int GetControllerSectionAllocSystemThreshold(RaidCmd raidcmd, String[] arrayParms)
	{
		// Accepts up to two arguments after the command word; the sc id list is read from
		// arrayParms[2].
		if(arrayParms.length > 3)
		{
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		Device tmpDevice = raidcmd.m_device;

		boolean isInit = true;
		for(int i=1;i<arrayParms.length;i++)
		{
			if(arrayParms[i].equals("-noinit"))
				isInit = false;
		}

		if(isInit)
		{
			try
			{
				tmpDevice.initAllSASAndBASAndBAT();
			}
			catch(Exception ex)
			{
			}
		}

		long tmpUid=0;
		ArrayList tmpSASs = tmpDevice.dataManager.getEIObjects(20);
		
		boolean NotFound = true;
		ArrayList SASs = new ArrayList();

		// check if has given sc_id
		if(arrayParms.length == 3)
		{
			StringTokenizer st = new StringTokenizer(arrayParms[2],",");
			int index = 0;
			while(st.hasMoreTokens())
			{
				tmpUid = new Long(Long.parseLong(st.nextToken(),16));

				NotFound = true;
				for(int j=0;j<tmpSASs.size();j++)
				{
					if(((SAS)tmpSASs.get(j)).getSASUid()==tmpUid)
					{
						SASs.add(tmpSASs.get(j));
						NotFound = false;
					}
				}

				if(NotFound)
				{
					stdOP.setValues("", 1, 11, "command_show_SC_sc_not_found", new String[]{Long.toHexString(tmpUid)}, null, null);
					raidcmd.println(stdOP.getOutput());
					return stdOP.getRetCode();
				}

			}
		}	
		else
		{
			// not given sc_id , then show all sc
			SASs.addAll(tmpSASs);
		}

		ArrayList thresItem = new ArrayList();
		ArrayList thresValueTmp = new ArrayList();
		ArrayList thresValue = new ArrayList();
		thresItem.add(new String("SC-ID"));
		thresItem.add(new String("Threshold"));
		thresItem.add(new String("Policy-code"));

		// One table row is produced per threshold of each SC; the shown count is the number of
		// rows.
		for(int i=0;i<SASs.size();i++)
		{
			SAS sas = (SAS)SASs.get(i);
			for(int j=0; j<sas.getThresholdCount();j++)
			{
				thresValue = new ArrayList();
				thresValue.add(new String(sas.getSASIdString()));

				thresValue.add(new String(sas.getThreshold().getUsedSpacePercentage(j)+"%"));
				thresValue.add(new String(sas.getThreshold().getPolicyCode(j)+""));
				thresValueTmp.add(thresValue);
			}
		}

		ArrayList[] values = new ArrayList[thresValueTmp.size()];

		for(int i=0;i<thresValueTmp.size();i++)values[i] = (ArrayList)thresValueTmp.get(i);

		stdOP.setValues("",2, -1, "", null, thresItem, values);
		raidcmd.println(stdOP.getOutput(0,"command_show_space_threshold_shown",new String[]{values.length+""}));

		return stdOP.getRetCode();
	}


	private int GetControllerSectionAllocSystemExtent(RaidCmd raidcmd, String[] arrayParms)
	{
		Device tmpDevice = raidcmd.m_device;
		// Accepts up to three arguments after the command word: an extent id list, "scid=<hex>"
		// and "-noinit".
		if(arrayParms.length > 4)
		{
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		boolean isInit = true;
		for(int i=1;i<arrayParms.length;i++)
		{
			if(arrayParms[i].equals("-noinit"))
				isInit = false;
		}

		if(isInit)
		{
			try
			{
				tmpDevice.initAllSASAndBASAndBAT();
			}
			catch(Exception ex)
			{
			}
		}

		ArrayList tmpSASs = tmpDevice.dataManager.getEIObjects(20);
		// Object type 21 holds the media extents and is matched by getMediaExtentUid.
		ArrayList tmpMEs = tmpDevice.dataManager.getEIObjects(21);

		//find if has scid || extentid
		long scID=-1;
		long extentID=-1;

		// Scanning starts at index 2, so the extent list is expected in arrayParms[2] and
		// arrayParms[1] is never checked for scid=.
		for(int i=2;i<arrayParms.length;i++)
		{
			if(arrayParms[i].startsWith("scid="))
			{
				// The value after "scid=" is parsed as hex; a later scid= argument replaces an
				// earlier one.
				scID = Long.valueOf(arrayParms[i].substring(5,arrayParms[i].length()),16);
			}
			else
			{
				// extentID first records the position of the last argument that is not "scid="; it
				// only serves as a not -1 flag here and is replaced by a parsed uid below.
				extentID=i;
			}
		}

		if((scID != -1)||(extentID != -1))
		{
			ArrayList MEs = new ArrayList();
			boolean extentIDNotFound = true;
			if(extentID != -1)
			{
				StringTokenizer st = new StringTokenizer(arrayParms[2],",");
				while(st.hasMoreTokens())
				{
					try
					{
						extentID = new Long(Long.parseLong(st.nextToken(),16));
					}
					catch (NumberFormatException nfe)
					{
						stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[2]}, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}

					for(int j=0;j<tmpMEs.size();j++)
					{
						if(((SASMediaExtent)tmpMEs.get(j)).getMediaExtentUid()==extentID)
						{
							extentIDNotFound = false;
							MEs.add(tmpMEs.get(j));

						}
					}

					if(extentIDNotFound)
					{
						stdOP.setValues("", 1, 11, "command_show_ME_me_not_found", new String[]{Long.toHexString(extentID)}, null, null);
						raidcmd.println(stdOP.getOutput());
						return stdOP.getRetCode();
					}

				}
			}

			boolean scIDNotFound = true;
			if(scID!=-1)
			{
				for(int j=0;j<tmpSASs.size();j++)
				{
					if(((SAS)tmpSASs.get(j)).getSASUid()==scID)
					{
						// Extents of the matching SC are appended after any extents already found
						// by id, so one extent can appear twice and is counted twice in the total.
						MEs.addAll(((SAS)tmpSASs.get(j)).getBelongMediaExtent());
						scIDNotFound = false;
					}
				}

				if(scIDNotFound)
				{
					stdOP.setValues("", 1, 11, "command_show_SC_sc_not_found", new String[]{Long.toHexString(scID)}, null, null);
					raidcmd.println(stdOP.getOutput());
					return stdOP.getRetCode();
				}

				
			}

			//1. only give sc_id
			//2. give sc_id, extetnid
			if(extentIDNotFound==false)
			{
				for(int i=0;i<MEs.size();i++)
				{
					if(i==MEs.size()-1)
						raidcmd.println(getSASMEDetialOutput((SASMediaExtent)MEs.get(i)).getOutput(0,"command_show_ME_me_shown",new String[]{MEs.size()+""}));
					else
						raidcmd.print(getSASMEDetialOutput((SASMediaExtent)MEs.get(i)).getOutput());
				}
			}
			else
			{
				ArrayList showME = new ArrayList();
				for(int i=0;i<MEs.size();i++) showME.add(MEs.get(i));
					raidcmd.println(getSASMEOutput(raidcmd, showME).getOutput(0,"command_show_ME_me_shown",new String[]{MEs.size()+""}));
			}
		}
		else
		{
			// Without scid= or an extent list every extent is shown in one table with the total
			// count.
			raidcmd.println(getSASMEOutput(raidcmd,tmpMEs).getOutput(0,"command_show_ME_me_shown",new String[]{tmpMEs.size()+""}));
		}
				
		return stdOP.getRetCode();
	}

	private int GetControllerBlockAllocSet(RaidCmd raidcmd, String[] arrayParms)
	{
		Device tmpDevice = raidcmd.m_device;

		// Accepts up to two arguments after the command word: a block id list and "scid=<hex>" or
		// "-noinit".
		if(arrayParms.length > 3)
		{
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		boolean isInit = true;
		for(int i=1;i<arrayParms.length;i++)
		{
			if(arrayParms[i].equals("-noinit"))
				isInit = false;
		}

		if(isInit)
		{
			try
			{
				tmpDevice.initAllSASAndBASAndBAT();
			}
			catch(Exception ex)
			{
			}
		}

		ArrayList tmpSASs = tmpDevice.dataManager.getEIObjects(20);
		ArrayList tmpBASs = tmpDevice.dataManager.getEIObjects(22);
		
		//find if has scid || blockid
		long scID=-1;
		long extentID=-1;

		// Scanning starts at index 1, so the block id list is expected in arrayParms[1].
		for(int i=1;i<arrayParms.length;i++)
		{
			if(arrayParms[i].startsWith("scid="))
			{
				scID = Long.valueOf(arrayParms[i].substring(5,arrayParms[i].length()),16);
			}
			else
			{
				// extentID first records the position of the last argument that is not "scid="; it
				// only serves as a not -1 flag until the tokens below are parsed into it.
				extentID=i;
			}
		}

		if((scID != -1)||(extentID != -1))
		{
			ArrayList BASs = new ArrayList();
			boolean extentIDNotFound = true;
			if(extentID != -1)
			{
				StringTokenizer st = new StringTokenizer(arrayParms[1],",");
				while(st.hasMoreTokens())
				{
					try
					{
						extentID = new Long(Long.parseLong(st.nextToken(),16));
					}
					catch (NumberFormatException nfe)
					{
						stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[(int)extentID]}, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}

					for(int j=0;j<tmpBASs.size();j++)
					{
						if(((BAS)tmpBASs.get(j)).getBASUid()==extentID)
						{
							extentIDNotFound = false;
							BASs.add(tmpBASs.get(j));
						}
					}

					if(extentIDNotFound)
					{
						stdOP.setValues("", 1, 11, "command_show_SS_ss_not_found", new String[]{Long.toHexString(extentID)}, null, null);
						raidcmd.println(stdOP.getOutput());
						return stdOP.getRetCode();
					}

				}
			}

			boolean scIDNotFound = true;
			if(scID!=-1)
			{
				for(int j=0;j<tmpSASs.size();j++)
				{
					if(((SAS)tmpSASs.get(j)).getSASUid()==scID)
					{
						// Sets of the matching SC are appended after any sets already found by id,
						// so a set can appear twice and is counted twice in the total.
						BASs.addAll(((SAS)tmpSASs.get(j)).getBelongBAS());
						scIDNotFound = false;
					}
				}

				if(scIDNotFound)
				{
					stdOP.setValues("", 1, 11, "command_show_SC_sc_not_found", new String[]{Long.toHexString(scID)}, null, null);
					raidcmd.println(stdOP.getOutput());
					return stdOP.getRetCode();
				}

				
			}

			//1. only give sc_id
			//2. give sc_id, block_id
			if(extentIDNotFound==false)
			{
				for(int i=0;i<BASs.size();i++)
				{
					if(i==BASs.size()-1)
						raidcmd.println(getBASDetailOutput((BAS)BASs.get(i)).getOutput(0,"command_show_SS_ss_shown",new String[]{BASs.size()+""}));
					else
						raidcmd.print(getBASDetailOutput((BAS)BASs.get(i)).getOutput());
				}
			}
			else
			{
				ArrayList showBAS = new ArrayList();
				for(int i=0;i<BASs.size();i++) showBAS.add(BASs.get(i));
					raidcmd.println(getBASOutput(raidcmd, showBAS).getOutput(0,"command_show_SS_ss_shown",new String[]{BASs.size()+""}));
			}
		}
		else
		{
			// Without scid= or a block list every SS is shown in one table with the total count.
			raidcmd.println(getBASOutput(raidcmd,tmpBASs).getOutput(0,"command_show_SS_ss_shown",new String[]{tmpBASs.size()+""}));
		}
				
		return stdOP.getRetCode();
	}
	
	private int GetControllerBASSchedule(RaidCmd raidcmd, String[] arrayParms){
		Device device = raidcmd.m_device;
		
		int basCnt=0, scheCnt=0, totalScheCnt=0;
		int a=0, b=0, c=0;
		
		BAS bas;
		BackupSchedule backup;
		
		ArrayList aBASs;
		
		ArrayList[] basValueList;
		ArrayList[] purgeThresValueList;
		ArrayList[] repeatValueList;
		ArrayList[] baseTimeValueList;
		
		ArrayList basItemList;
		ArrayList purgeThresItemList;
		ArrayList repeatItemList;
		ArrayList baseTimeItemList;
		
		int[] purgePri;
		int[] purgeThres;
		int[] purgeType;
		
		int[] interval;
		int[][] baseTimes;
		
		basItemList = new ArrayList();
		purgeThresItemList = new ArrayList();
		repeatItemList = new ArrayList();
		baseTimeItemList = new ArrayList();
		
		//reject too many parameters
		if (arrayParms.length >= 6) {
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		// Firmware without snapshot scheduling gets the shared "not supported" reply.
		if (RaidToolLib.isSnapshotSchedulingSupported()==false) return RaidToolLib.notSupportFW(raidcmd);
		
		// Loading failures are ignored, so the lists read below may be empty or stale.
		try{device.initAllSASAndBASAndBAT();}
		catch(Exception e){}
		
		aBASs = device.dataManager.getEIObjects(22);
		
		basCnt = aBASs.size();
		
		// With no snapshot sets present, this reports that there are no snapshot sets and stops
		// before any schedule fetch.
		if(basCnt <= 0){
			stdOP.setValues("", 1, 11, "command_show_policy_no_SS", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return stdOP.getRetCode();
		}
		
		// The first pass only counts schedules across all sets, so the closing summary line can
		// report the total. A failed fetch leaves that set with no schedules and adds 0 to the
		// total.
		for(int i=0; i<basCnt; i++){
			
			bas = (BAS)aBASs.get(i);
			
			try {
				bas.backups.clear();
				bas.backups.addAll(device.getBackupSchedule(bas));
			} catch (Exception ex) {}
			
			scheCnt = bas.backups.size();
			totalScheCnt += scheCnt;
		}
		
		// Each set's schedules are fetched again here, so the rows printed can differ from the
		// total counted in the first pass if the device changed in between.
		for(int i=0; i<basCnt; i++){
			
			bas = (BAS)aBASs.get(i);
			
			try {
				bas.backups.clear();
				bas.backups.addAll(device.getBackupSchedule(bas));
			} catch (Exception ex) {}
			
			scheCnt = bas.backups.size();
			
			if(scheCnt > 0){
				
				basItemList.clear();
				
				basItemList.add(new String("SS UID") );
				basItemList.add(new String("Schedule UID") );
				basItemList.add(new String("Name") );
				basItemList.add(new String("Policy count") );
				basItemList.add(new String("Repeat Count") );
				
				purgeThresItemList.clear();
				
				purgeThresItemList.add(new String("Index") );
				purgeThresItemList.add(new String("Priority") );
				purgeThresItemList.add(new String("Type") );
				purgeThresItemList.add(new String("Value") );
				
				repeatItemList.clear();
				
				repeatItemList.add(new String("Index") );
				repeatItemList.add(new String("Interval") );
				repeatItemList.add(new String("Base Time Count") );
				
				baseTimeItemList.clear();
				
				baseTimeItemList.add(new String("Base Time") );
				
				for(a=0; a<scheCnt; a++){
					
					backup = (BackupSchedule)bas.backups.get(a);
					
					basValueList = new ArrayList[1];
					basValueList[0] = new ArrayList();
					
					basValueList[0].add(new String(bas.getBASIdString()) );
					basValueList[0].add(new String("0x"+Integer.toHexString(backup.uid).toUpperCase()) );
					// A null schedule name prints as an empty column.
					basValueList[0].add(new String((backup.name == null)?"":backup.name) );
					// Policy count and repeat count come from the array lengths, not from a stored
					// count field.
					basValueList[0].add(new String(Integer.toString(backup.purgePri.length)) );
					basValueList[0].add(new String(Integer.toString(backup.interval.length)) );
					
					stdOP.setValues("[Snapshot Set List]", 2, -1, "", null, basItemList, basValueList);
					raidcmd.println(stdOP.getOutput());
					
					purgePri = backup.purgePri;
					purgeThres = backup.purgeThres;
					purgeType = backup.purgeType;
					
					if(purgePri.length > 0){
						
						purgeThresValueList = new ArrayList[purgePri.length];
						
						for(b=0; b<purgePri.length; b++){
							
							purgeThresValueList[b] = new ArrayList();
							purgeThresValueList[b].add(new String(Integer.toString(b+1)) );
							// The purge arrays are indexed together, so purgeThres and purgeType
							// must be at least as long as purgePri.
							purgeThresValueList[b].add(new String(getPurgePriority(purgePri[b])) );
							purgeThresValueList[b].add(new String(getPurgeType(purgeType[b])) );
							// Type 0 means the threshold is in seconds and any other type is shown
							// as a snapshot image count. For example, a threshold of 3600 with
							// type 0 prints "3600(sec)".
							purgeThresValueList[b].add(new String(purgeThres[b]+((purgeType[b] == 0)?"(sec)":"SI") ) );
							
						}
						
						stdOP.setValues("Purge Policy:", 2, -1, "", null, purgeThresItemList, purgeThresValueList);
						raidcmd.println(stdOP.getOutput());
						
					}
					
					interval = backup.interval;
					baseTimes = backup.baseTimes;
					
					if(interval.length > 0){
						
						for(b=0; b<interval.length; b++){
							
							// Each repeat entry is printed as its own one-row table, followed
							// straight after by its base times.
							repeatValueList = new ArrayList[1];
							repeatValueList[0] = new ArrayList();
							repeatValueList[0].add(new String(Integer.toString(b+1)) );
							repeatValueList[0].add(new String(interval[b]+"(sec)") );
							// baseTimes is indexed by interval position, so it needs one row for
							// each interval.
							repeatValueList[0].add(new String(String.valueOf(baseTimes[b].length)) );
							
							stdOP.setValues("", 2, -1, "", null, repeatItemList, repeatValueList);
							raidcmd.println(stdOP.getOutput());
							
							if(baseTimes[b].length > 0){
								
								baseTimeValueList = new ArrayList[baseTimes[b].length];
								
								for(c=0; c<baseTimes[b].length; c++){
									
									baseTimeValueList[c] = new ArrayList();
									baseTimeValueList[c].add(new String(getBaseTime(baseTimes[b][c])) );
								}
								
								stdOP.setValues("", 2, -1, "", null, baseTimeItemList, baseTimeValueList);
								raidcmd.println(stdOP.getOutput());
							}
						}
					}	
				}
			}
		}
		
		stdOP.setValues("", 1, 0, "command_show_ss_policy_shown", new String[]{totalScheCnt+""}, null, null);
		raidcmd.println(stdOP.getOutput());
		
		return stdOP.getRetCode();
	}
	
	/**
	 * Values outside 0 to 3 return null.
	 */
	private String getPurgePriority(int pri){
		
		String ret = null;
		
		switch(pri){
			case 0: ret = "Low"; break;
			case 1: ret = "Normal"; break;
			case 2: ret = "Improved"; break;
			case 3: ret = "High"; break;
		}
		
		return ret;
	}
	
	/**
	 * Only types 0 and 1 are named; any other type returns null.
	 */
	private String getPurgeType(int type){
		
		String ret = null;
		
		switch(type){
			case 0: ret = "In time(sec)"; break;
			case 1: ret = "In SI count"; break;
		}
		
		return ret;
	}
	
	private String getBaseTime(int input){
		
		String ret = null;
		// The int is widened to long before adding the clock base and multiplying by 1000, so
		// seconds become milliseconds without int overflow; for example, an input of 60 with a
		// base of 0 gives a time of 60000 ms.
		long time = (Long.parseLong(Integer.toString(input)) + RaidToolLib.clockTimeBase) * 1000;
		Date d = new Date(time);
		ret = DATE_FMT.format(d);
		
		return ret;
	}
	
	private int GetControllerMediaExtent(RaidCmd raidcmd, String[] arrayParms){
		
		ArrayList itemList = null;
		ArrayList valueList[] = null;
		
		boolean showObject = false;
		
		long tmpUid = -1;
		String retstr = "";
		SASMediaExtent SASMe=null;
		boolean found = false;
		
		Device device = raidcmd.m_device;
		
		ArrayList aMEs;
		
		//reject too many parameters
		if(arrayParms.length >= 6){
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		try{device.initAllSASAndBASAndBAT();}
		catch(Exception e){}
		
		aMEs = device.dataManager.getEIObjects(21);
		
		for(int i=0; i<arrayParms.length; i++){
			
			// Only the first argument starting with 0x (in any case) is taken as the extent uid. A
			// bad hex value here throws NumberFormatException, since it is not caught.
			if(arrayParms[i].toUpperCase().startsWith("0X")){
				
				tmpUid = Long.parseLong(arrayParms[i].substring(2), 16);
				break;
			}
		}
		
		// -1 stands for "no uid given". In that case the item and value lists stay null and only
		// the empty result is printed.
		if(tmpUid != -1) showObject = true;
		
		if(showObject){
			
			itemList = new ArrayList();
			
			valueList = new ArrayList[1];
			valueList[0] = new ArrayList();
			
			itemList.add(new String("Media Extent UID") );
			itemList.add(new String("Index") );
			itemList.add(new String("Status") );
			itemList.add(new String("Logical Offset from Head") );
			itemList.add(new String("Media Extent Size") );
			itemList.add(new String("Logical Media ID") );
			itemList.add(new String("Mount Status") );
			itemList.add(new String("Data Area Section Size") );
			itemList.add(new String("Inode Table Entry Size") );
			itemList.add(new String("Total Number of Inodes") );
			itemList.add(new String("Number of Inode Allocated") );
			itemList.add(new String("Total Number of Data Area Sections") );
			itemList.add(new String("Number of Data Area Section Allocated") );
			
			for(int j=0; j<aMEs.size(); j++){
				
				if(tmpUid == ((SASMediaExtent)aMEs.get(j)).getMediaExtentUid()){
					
					found = true;
					SASMe = (SASMediaExtent)aMEs.get(j);
					break;
				}
			}
			
			// An unknown uid returns 11 straight away, with no message printed.
			if(!found)return 11;
			
			valueList[0].add(new String(SASMe.getMediaExtendIdString()) );
			valueList[0].add(new String(String.valueOf(SASMe.getMediaExtentIndexInSAS())) );
			valueList[0].add(new String(SASMe.getStatusString()) );
			valueList[0].add(new String(String.valueOf(SASMe.getLogicalOffsetOfBaseOfMediaExtent())) );
			valueList[0].add(new String(String.valueOf(SASMe.getMediaExtentSize())) );
			valueList[0].add(new String(SASMe.getLogicalMediaIDString()) );
			valueList[0].add(new String(SASMe.getMountStateString()) );
			valueList[0].add(new String(String.valueOf(SASMe.getDASsize())) );
			valueList[0].add(new String(String.valueOf(SASMe.getInodeTableSize())) );
			valueList[0].add(new String(String.valueOf(SASMe.getTotalNumberofInodesinMediaExtent())) );
			valueList[0].add(new String(String.valueOf(SASMe.getNumberOfInodesAlreadyAllocated())) );
			valueList[0].add(new String(String.valueOf(SASMe.getTotalNumberOfDataAreaSectionsInMediaExtent())) );
			valueList[0].add(new String(String.valueOf(SASMe.getDataAreaSectionsAlreadyAllocatedCount())) );
			
			// Extra mount rows are added only when mount details exist. Headers and values are
			// added in matching pairs so the columns stay aligned.
			if(SASMe.mountExtraInfor != null){
							
				itemList.add(new String("Mount Completion Status") );
				itemList.add(new String("Media Extent mount failure encountered") );
				itemList.add(new String("SC consistency check result") );
				itemList.add(new String("Data is suspect due to potentially unreliable corrections") );
				itemList.add(new String("Consistency check extra information") );
				
				valueList[0].add(new String(String.valueOf(SASMe.mountExtraInfor.getMountCompStatusCode())) );
				valueList[0].add(new String(SASMe.mountExtraInfor.getFailureEncounteredString()) );
				valueList[0].add(new String(SASMe.mountExtraInfor.getConsCheckResultString()) );
				valueList[0].add(new String(SASMe.mountExtraInfor.getDataSuspectedString()) );
				valueList[0].add(new String(SASMe.mountExtraInfor.getDataSuspectedString()) );
				
				if(SASMe.mountExtraInfor.checkExtraInfor != null){
					
					itemList.add(new String("Consistency check extra information") );
					valueList[0].add(new String(SASMe.mountExtraInfor.checkExtraInfor.getSCEIString()) );
					
				}
			}
		}
		
		//Output result
		stdOP.setValues("", 1, 0, "", null, itemList, valueList);
		raidcmd.println(stdOP.getOutput());
		return stdOP.getRetCode();
	}
	private int showSI(RaidCmd raidcmd, String[] arrayParms, boolean isShowInitSI) {
		
		// At most three options after the first argument are accepted; the fifth argument is named
		// in the error.
		if (arrayParms.length > 4) return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4]+""});
		
		boolean isInit = true;
		long siID = 0, vvID = 0, poolID = 0;
		boolean showList = false;
		String parm = "";
		HashMap<Long, Boolean> siIds = new HashMap<Long, Boolean>();
		HashMap<Long, Boolean> vvIds = new HashMap<Long, Boolean>();
		HashMap<Long, Boolean> poolIds = new HashMap<Long, Boolean>();
		
		// The loop starts at 1 because the first argument is skipped and never parsed as an
		// option.
		for (int i = 1; i < arrayParms.length; i++) {
			try {
				if (arrayParms[i].startsWith("si=")) {
					parm = arrayParms[i].substring(3, arrayParms[i].length());
					StringTokenizer st = new StringTokenizer(parm, ",");
					while (st.hasMoreTokens()) {
						// Ids are read as hex without a 0x prefix. A bad token lands in the catch
						// below and is reported as an invalid parameter.
						Long id = new Long(Long.parseLong(st.nextToken(),16));
						siIds.put(id, false);
					}
				} else if (arrayParms[i].startsWith("part=")) {
					parm = arrayParms[i].substring(5, arrayParms[i].length());
					StringTokenizer st = new StringTokenizer(parm, ",");
					while (st.hasMoreTokens()) {
						Long id = new Long(Long.parseLong(st.nextToken(),16));
						vvIds.put(id, false);
					}
				} else if (arrayParms[i].startsWith("lv=")) {
					parm = arrayParms[i].substring(3, arrayParms[i].length());
					StringTokenizer st = new StringTokenizer(parm, ",");
					while (st.hasMoreTokens()) {
						Long id = new Long(Long.parseLong(st.nextToken(),16));
						poolIds.put(id, false);
					}
				} else if (arrayParms[i].equalsIgnoreCase("-l")) {
					showList = true;
				} else if (arrayParms[i].equals("-noinit")) {
					isInit = false;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
				// Only one of si=, part= and lv= may be given; a second kind is rejected as soon
				// as it is parsed. Repeating the same kind adds to its set.
				if ((!siIds.isEmpty() && !vvIds.isEmpty()) || (!siIds.isEmpty() && !poolIds.isEmpty()) || (!vvIds.isEmpty() && !poolIds.isEmpty())) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
			} catch (Exception e) {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
			}
		}
		ArrayList<BAT> sis = new ArrayList<BAT>();
		ArrayList<Device> devices = new ArrayList<Device>();
		Device dev = null;
		devices.add(raidcmd.m_device);
		for (Device d : devices) {
			dev =  d;
			// -noinit skips refreshing device data, so the objects already held are used as they
			// are.
			if (isInit) {
				SpinProgressThread spThread = null;
				try {
					spThread = new SpinProgressThread(raidcmd, true);
					dev.initAllSASAndBASAndBAT();
					dev.initRemoteMediaExtents();
					dev.initAllHostLuns();
					dev.initDateFmt();
				} catch (Exception ex) {
				} finally{
					spThread.setRun(false);
				}
			}
			ArrayList<SAS> pools = dev.dataManager.getEIObjects(33);
			ArrayList<BAT> vvs = dev.dataManager.getEIObjects(35);
			if (siIds.size() > 0) {
				for (BAT vv : vvs) {
					for (BAT si : (ArrayList<BAT>) vv.getBelongVirtualSnapshot()) {
						// An image is picked only if its uid was asked for. The map entry flips to
						// true, so ids left false are later reported as not found.
						if (si.isValidActive() && siIds.get(si.getBATUid())!= null && !si.isCloudSIbyFW()) {
							sis.add(si);
							siIds.put(si.getBATUid(), true);
						}
					}
				}
			} else if (vvIds.size() > 0) {
				for (BAT vv : vvs) {
					// Selecting a partition adds every valid active, non-cloud image under it, and
					// marks that partition id as found.
					if (vvIds.get(vv.getBATUid()) != null) {
						vvIds.put(vv.getBATUid(), true);
						for (BAT si : (ArrayList<BAT>) vv.getBelongVirtualSnapshot()) {
							if (si.isValidActive() && !si.isCloudSIbyFW()) {
								sis.add(si);
							}
						}
					}
				}
			} else if (poolIds.size() > 0) {
				for (SAS pool : pools) {
					// Selecting a pool walks each of its virtual volumes and then each volume's
					// images.
					if (poolIds.get(pool.getSASUid()) != null) {
						poolIds.put(pool.getSASUid(), true);
						for (BAT vv : (ArrayList<BAT>) pool.getBelongVirtualVol()) {
							for (BAT si : (ArrayList<BAT>) vv.getBelongVirtualSnapshot()) {
								if (si.isValidActive() && !si.isCloudSIbyFW()) {
									sis.add(si);
								}
							}
						}
					}
				}
			} else {
				// With no filter given, every valid active, non-cloud image on the device is
				// listed.
				for (BAT vv : vvs) {
					for (BAT si : (ArrayList<BAT>) vv.getBelongVirtualSnapshot()) {
						if (si.isValidActive() && !si.isCloudSIbyFW()) {
							sis.add(si);
						}
					}
				}
			}
		}
		// report the first requested id that was not found
		if (siIds.size() > 0) {
			for (Long id : siIds.keySet()) {
				if (!siIds.get(id)) return RaidToolLib.notExist(raidcmd, "command_remove_snapshot_image_specified_not_find", new String[]{Long.toHexString(id).toUpperCase()+""});
			}
		} else if (vvIds.size() > 0) {
			for (Long id : vvIds.keySet()) {
				if (!vvIds.get(id)) return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[]{Long.toHexString(id).toUpperCase()+""});
			}
		} else if (poolIds.size() > 0) {
			for (Long id : poolIds.keySet()) {
				if (!poolIds.get(id)) return RaidToolLib.notExist(raidcmd, "command_no_such_lv", new String[]{Long.toHexString(id).toUpperCase()+""});
			}
		}
		// isShowInitSI picks a summary output that includes the image count, while the other
		// choice prints the bare result.
		if (isShowInitSI) {
			raidcmd.println(SHOW.getSIOutput(raidcmd, devices, sis, showList, isInit).getOutput(0, "command_show_SI_si_shown", new String[]{sis.size()+""}));
		} else {
			raidcmd.println(SHOW.getSIOutput(raidcmd, devices, sis, showList, isInit).getResult());
		}
		
		return 0;
	}
	private int GetControllerIscsiIQN(RaidCmd rc,String[] reqParm, boolean EnableOutput){
        // check ISCSI IQN
        Device raidDev = rc.m_device;
        boolean list = false;
        boolean InitMap = true;
        for (int i=1; i < reqParm.length; i++) {
            if (reqParm[i].equals("-noinit")) {   
                InitMap = false;
                break;
            }
        }
		try {
			// Without "-noinit" the host attributes are reloaded from the device first; a failed
			// reload is ignored and the cached IQN list is shown.
			if (InitMap) {
				raidDev.getAllISCSIHostAttribute();
			} 
		} catch (Exception e) {
		}
			for(int i=0;i<reqParm.length;i++)
			{
				if(reqParm[i].equalsIgnoreCase("-l"))
				{
					list = true;
				}
			}
			
			String discoveryOutput = "";
            String hostOutput = "";
            // More than two parameters is rejected with code 5 before anything is printed;
            // parameters are only read from index 1, so "-noinit" and "-l" can each be given alone
            // or together.
            if(reqParm!= null && reqParm.length >2)
            {
            	stdOP.setValues("", 1, 5, "" , null, null,null);
            	rc.println(stdOP.getOutput());
        		return 5;
            }
			
            ArrayList aIscsiIQNs = raidDev.dataManager.getEIObjects(30);
            boolean SupportLongPwd = false;
            int HostIQNs = aIscsiIQNs.size();
            // check whether any host IQN is longer than 30 characters
			for (int i=0; i<HostIQNs; i++)
			{
				IscsiIQN oInitiator = (IscsiIQN)aIscsiIQNs.get(i);
				String sPassword = oInitiator.getHostIQN();
				if (sPassword.length()>30)
				{
					SupportLongPwd = true;
					break;
				}
			}
            
            Vector vIscsiDiscovery = null;
            try {
                vIscsiDiscovery = raidDev.getCurrentDiscoveryList();
            }
            catch (Exception e) {
                vIscsiDiscovery = null;
            }  
            ArrayList itemList=null;
            ArrayList[] valueList=null;
            ArrayList<String> TemvalueList = new ArrayList<String>();
            if (vIscsiDiscovery != null) {
                int size = vIscsiDiscovery.size();
                int removeTargetIQN_count = 0;
                for (int i=0; i<size; i++)
                {
                	String sDiscovery = (String)vIscsiDiscovery.get(i);
                	// Only discovered IQNs without this substring are kept, so the listing shows
                	// hosts and leaves out entries matching the storage target name; the count
                	// sizes valueList so each row holds one IQN.
                	if(sDiscovery.indexOf("com.infortrend:raid") < 0)
                	{
                		removeTargetIQN_count++;
                		TemvalueList.add(sDiscovery);
                	}	
                }
                
                valueList=new ArrayList[removeTargetIQN_count];
                for(int j=0;j<removeTargetIQN_count;j++)
                {
                	valueList[j]=new ArrayList();
                	valueList[j].add(TemvalueList.get(j));
                }
                	
                itemList=new ArrayList();
                itemList.add("IQN");
            }
            
            
            // With "-l" only the discovery table is printed; otherwise it is printed together with
            // the configured initiator table below.
            if (vIscsiDiscovery != null) {
                stdOP.setValues("Detected host IQN:", 2, 0, "", null, itemList,valueList);
                if(EnableOutput)
                	discoveryOutput = stdOP.getOutput();
                else
                	discoveryOutput = stdOP.getResult();
                if (list) 
                    rc.println(discoveryOutput);
            }
            if (!list) {
            	ArrayList ihitemList=null;
            	ArrayList [] ihvalueList =null;
            	// With no configured initiators the item and value lists stay null, and the
            	// heading is still printed with a count of 0.
            	if( HostIQNs > 0 )
				{
					ihitemList=new ArrayList();
	        		ihvalueList=new ArrayList[HostIQNs];
	        		ihitemList.add(new String("Name"));
	        		ihitemList.add(new String("Group"));
	        		ihitemList.add(new String("(Host-ID)"));
	        		ihitemList.add(new String("IQN"));
	        		ihitemList.add(new String("User"));
	        		ihitemList.add(new String("Password"));
	        		ihitemList.add(new String("Target"));
	        		ihitemList.add(new String("Target-Password"));
	        		ihitemList.add(new String("IP"));
	        		ihitemList.add(new String("Mask"));
	        		
	        		int index = 0;
	        		for( int i = 0; i < HostIQNs; i++ )
					{
	        			ihvalueList[index] = new ArrayList();
						IscsiIQN oInitiator = (IscsiIQN)aIscsiIQNs.get(i);
						String sHostID = oInitiator.getHexIdString().toUpperCase();
						// Left-pads the hex host ID with zeros to 16 characters, e.g. "1A2B"
						// becomes "0000000000001A2B": the prefix plus the ID is 16 + n long, and
						// taking from n to n + 16 keeps the last 16.
						if (sHostID.length()<16) sHostID = ("0000000000000000"+sHostID).substring(sHostID.length(),sHostID.length()+16);
						ihvalueList[index].add(new String(oInitiator.getAliasName()));
						ihvalueList[index].add(new String(oInitiator.getGroup()));
						ihvalueList[index].add(new String(sHostID));
						ihvalueList[index].add(new String(oInitiator.getHostIQN()));
						ihvalueList[index].add(new String(oInitiator.getUserName()));
						ihvalueList[index].add(new String(passwordDisplay(oInitiator.getUserPassword())));
						ihvalueList[index].add(new String(oInitiator.getTargetName()));
						ihvalueList[index].add(new String(passwordDisplay(oInitiator.getTargetPassword())));
						ihvalueList[index].add(new String("0.0.0.0".equals(oInitiator.getIp()) ? "" : oInitiator.getIp()));
						ihvalueList[index].add(new String(oInitiator.getNetMask()!= null && !("0.0.0.0".equals(oInitiator.getNetMask())) ? oInitiator.getNetMask() : ""));
						index++;
	        		}
				}
				
                stdOP.setValues("List of initiator IQN(s):\n--------------------------", 1, 0, "command_show_iqn_show", new String[]{HostIQNs + ""}, ihitemList,ihvalueList);
                if(EnableOutput)
                	hostOutput = stdOP.getOutput();
                else
                	hostOutput =stdOP.getResult();
                rc.println(discoveryOutput+"\n"+hostOutput);
            }
        return 0;
	}
	/**
	 * Prints the serial number of the disk at the given index in the disk list; "-noinit" skips
	 * refreshing the disk list first.
	 */
	private int showDiskSN(RaidCmd rc,String[] reqParm){
        Device raidDev = rc.m_device;
        boolean InitDisk = true;
        for (int i=1; i<reqParm.length; i++){
            if (reqParm[i].equals("-noinit")) {   
                InitDisk = false;
                break;
            }
        }
        try{
            int diskChlId = 0;
            int diskId = 0;
            int diskIdx = 0;
            try{
                diskIdx = Integer.parseInt(reqParm[1]);
            }catch(Exception e){
                   return RaidToolLib.invalidParamter(rc,"command_result_invalid_param",new String[]{reqParm[0] + ""});

            }
            try{
                if(InitDisk){
                    rc.m_device.initAllDisks();
                }
                ArrayList disks = rc.m_device.dataManager.getEIObjects(11);
                // A negative index is not rejected here; disks.get then throws, the inner catch
                // swallows it, and channel 0, ID 0 is queried.
                if (diskIdx >= disks.size()) {   
                    return RaidToolLib.invalidParamter(rc,"command_result_invalid_param",new String[]{reqParm[0] + ""});
                }
                Disk curDisk = (Disk)disks.get(diskIdx);
                // Drives with these status values are refused as invalid status rather than
                // queried.
                if (curDisk.getDriveStatus() == 0x3F||curDisk.getDriveStatus() == 0xFF||curDisk.getDriveStatus() == 0xFE) {   
                    return RaidToolLib.invalidStatus(rc,"command_invalid_status_disk",new String[] {diskIdx + ""});
                }
                diskChlId = curDisk.getLogicalChannelNumber();
                diskId = curDisk.getScsiID();
            }catch(Exception e){
            }
            byte[] bResult = RaidToolLib.getDiskSN(raidDev, diskChlId, diskId, 0,false);
            if (bResult == null) {
                rc.println("return null of get disk firmware command");
                return 0;
            }
            String SN = tool.Tool.getBytesString(bResult);
            rc.println(SN);
            return 0;
        } catch(Exception e){
            rc.println(e.toString());
        }
		return 0;
	}
	/**
	 * Prints the error status of the current device as one comma-joined "Status" cell; a missing
	 * device or a device whose agent reports IO down is reported as not connected.
	 */
	private int showDeviceFinderEntity(RaidCmd rc,StdOutput stdOP,boolean EnableOutput){
		try {
			if ((rc.m_device == null) || rc.m_device.getAgent().IO_DOWN) {
                return RaidToolLib.DeviceNotConnected(rc, stdOP);
            }
			ConcurrentHashMap intErrorStatusMap = QuickFunc.refreshDeviceErrInfo(rc.m_device);
	    	final ArrayList<Integer> KeyIntegerList = new ArrayList<>(intErrorStatusMap.keySet());
	    	
	        ArrayList<String> strErrorList = QuickFunc.getSystemStatusByError(KeyIntegerList);
	        
	        ArrayList<String> itemList =new ArrayList();
	    	        		
    		itemList.add(new String("Status"));
    		ArrayList [] valueListST = new ArrayList[1];
    		valueListST[0]=new ArrayList();
    		valueListST[0].add(new String(rc.getProperty(strErrorList,",")));
			
	        stdOP.setValues("",2,0, "", null, itemList,valueListST);
			
		} catch (Exception e){
			RaidToolLib.printDbg("show device fail", e);
			return RaidToolLib.Fail(rc);
		}
		if(EnableOutput)
    		rc.println(stdOP.getOutput());
    	else
    		rc.println(stdOP.getResult());
		return 0;
	}
	/**
	 * Lists every device and the JBODs attached to it, one row each; the current device's index is
	 * marked with "*".
	 */
	private int showDeviceSession(RaidCmd rc,boolean EnableOutput){
		try {
			Device currentDev = rc.m_device;
	    	ArrayList itemList=null;
	    	ArrayList[]  valueList=null;
			
        	// With no devices, code 15 is returned after printing the no-agent message.
        	if(RaidToolLib.getDeviceCount() == 0)
        	{
        		itemList=new ArrayList();
            	valueList=null;
        		stdOP.setValues("",2,15,"command_no_exist_agent",null, itemList,valueList);
        		rc.println(stdOP.getOutput());
        		return 15;
        	}
        	try{
        		// Enclosure data is refreshed first so JBOD mapping and capacities are current; a
        		// failure leaves the older data in place.
        		currentDev.setJBODAndEnclosure();
        	}catch(Exception e){
        		
        	}
        	RaidToolLib.getDevicePool();
        	 
        	itemList=new ArrayList<String>();
        	itemList.add("Index");
        	itemList.add("ID");
        	itemList.add("Model");
        	itemList.add("Name");
        	itemList.add("Connected-IP");
        	itemList.add("JBOD-ID");
        	itemList.add("Capacity");
        	itemList.add("Service-ID");
        	
        	// Column order here fixes the order values are added per row below; both lists must
        	// change together.
        	itemList.add("(Status)");
        	if(currentDev.isGS()){
        		itemList.add("(Share)");
        		itemList.add("(Dedicated)");
        		itemList.add("(isAllDedicatedFile)");
        		itemList.add("(supportBigBuffer)");
        		itemList.add("(isSupportChangeStatisticFrequency)");
        		itemList.add("(isSupportWakeOnLan)");
        	}
        	itemList.add("(SupportPairSIEnhancement)");
        	itemList.add("(specMaxDriveCountPerLD)");
        	itemList.add("(Provider-List)");
        	itemList.add("(isSupportNewRegionFW)");
        	itemList.add("(hasSEDkey)");
        	itemList.add("(SEDkeyType)");
        	itemList.add("(Active-Actvie-Mode)");
        	itemList.add("(SupportActionLog)");
        	itemList.add("(isInband)");
        	itemList.add("(supportJbodBuzzerNotify)");
        	itemList.add("(supportTestSNMPTrap)");

        	valueList=new ArrayList[RaidToolLib.getDeviceCountIncludeJBOD()];
        	
        	// The bound j is read once, before the loop, because the body also moves i forward for
        	// JBOD rows; rows are filled device first, then that device's JBODs, in index order.
        	for (int i = 0, j = RaidToolLib.getDeviceCountIncludeJBOD(); i < j; i++) {
        		
	            	int deviceID=0;
	            	deviceID=i;
	            	Device device = RaidToolLib.getDeviceByIdxIncludeJBOD(i).getDevice();
	            	
	            	long totalDiskCap = 0;
                    ArrayList<Disk> aDisks = device.dataManager.getEIObjects(11);
                    for (Disk d : aDisks) {
                        // Only disks not mapped to a JBOD (ID -1) count toward the device
                        // capacity; JBOD disks are summed on their JBOD's row.
                        if (device.getJBODIdByDisk(d)==-1) //only internal disk
                        	totalDiskCap += d.getDiskSize();
                    }
                    
                    String devName = "";   
                    // A failed read of the controller name leaves the Name column empty instead of
                    // failing the whole listing.
                    try{
                    	PAGE18 p18 = device.getPage18();
                        p18.refreshData();
                        devName = p18.getControllerName();
                    }
                    catch(Exception e){
                    	devName = "";
                    }
                	valueList[i]=new ArrayList();
                	
                	valueList[i].add(String.valueOf(deviceID)+(device == currentDev ? "*" : ""));
                	valueList[i].add(Long.toHexString(device.uid).toUpperCase());
                	valueList[i].add(device.getModelName());
                	valueList[i].add(devName);
                	valueList[i].add(device.getAgent().getIP());
                	valueList[i].add("N/A");
                	valueList[i].add(tool.Tool.getSizeUnitString(totalDiskCap));
                	// The backplane serial is hex text shown in decimal as the Service-ID; an
                	// empty serial gives an empty cell.
                	valueList[i].add((device.backplaneSN.equalsIgnoreCase("")) ? "" : Long.parseLong(device.backplaneSN, 16)+"");
                	
                	ConcurrentHashMap intErrorStatusMap = QuickFunc.refreshDeviceErrInfo(device);
        	    	final ArrayList<Integer> KeyIntegerList = new ArrayList<>(intErrorStatusMap.keySet());
        	    	
        	        ArrayList<String> strErrorList = QuickFunc.getSystemStatusByError(KeyIntegerList);
        	        valueList[i].add(rc.getProperty(strErrorList,","));
        	        if(currentDev.isGS()){
        	        	valueList[i].add((device.isSharedMode()) ? "enable" : "disable");
        	        	valueList[i].add((device.isDedicatedMode()) ? "enable" : "disable");
        	        	// True only when every used host channel (logical number not 255) is a
        	        	// network or internal channel, and every used network channel is unshared
        	        	// with a nonzero owner.
        	        	if(device.isDedicatedMode()){
        	        		boolean isAllDedicatedFile = true;
        	        		// These channel checks read the current device's channels, not the
        	        		// device of this row.
        	        		for (Channel chl : rc.m_device.getHostChannel()) {
        	        			if (chl.getLogicalChannelNumber() != 255 
        	        					&& (chl.isNetHost()==false ) && chl.isInternalChannel()==false) {   
        	        				isAllDedicatedFile = false;
        	        				break;
        	        			}
        	        		}
        	        		if (isAllDedicatedFile == true) {
        	        			for (Channel chl : rc.m_device.getNetworkChannel()) {
        	        				if (chl.getLogicalChannelNumber() != 255 
        	        						&& (chl.isChannelShare()!=0 || chl.getChannelOwner() ==0)) {   
        	        					isAllDedicatedFile = false;
        	        					break;
        	        				}
        	        			}
        	        		}
        	        		if(isAllDedicatedFile)
        	        			valueList[i].add("true");
        	        		else
        	        			valueList[i].add("false");
        	        	}
        	        	else{
        	        		valueList[i].add("false");
        	        	}
        	        	valueList[i].add((device.isSupportBigBuffer())?"true":"false");
        	        	valueList[i].add((device.isSupportChangeStatisticFrequency())?"true":"false");
        	        	valueList[i].add((device.isSupportWakeOnLan())?"true":"false");
        	        }
        	        // This column reflects the current device for every row, not the row's device.
        	        if(currentDev.supportPairSIEnhancement() )
        	        	valueList[i].add("true");
        	        else
        	        	valueList[i].add("false");
        	        valueList[i].add(Integer.toString(device.getSpecMaxDrviePerLD()));
        	        valueList[i].add(device.ProviderList.toString());
        	        valueList[i].add((device.supportNewRegion())?"true":"false");
        	        if (device.isSupportSEDKeyType()) {
        				try {
        					HashMap<String, String> SEDkey = device.getDefaultSEDEncryptionKey(0);
        					// An empty stored key is reported as no SED key; if reading the key
        					// fails the row shows "false" and "N/A".
        					valueList[i].add(Boolean.toString(!SEDkey.get("SEDKey").equals("")));
        					valueList[i].add(SEDkey.get("SEDKeyType"));
    					} catch (Exception e) {
    						valueList[i].add("false");
    						valueList[i].add("N/A");
    					}
    				} else {
    					valueList[i].add((device.hasGlobalSEDEncryptionKey())?"true":"false");
    					valueList[i].add("N/A");
    				}
        	        valueList[i].add((device.isActiveMode())?"true":"false");
        	        valueList[i].add((device.isSupportActionLog ==1)?"true":"false");
        	        valueList[i].add((device.getAgent().inband)?"true":"false");
        	        valueList[i].add((device.fwFeatureSupporter.isSupportJbodBuzzerNotify()) ? "true" : "false");
        	        valueList[i].add((device.getAgent().isSupportTestSnmp(device.deviceID)) ? "true" : "false");
        	      
	                ArrayList<Vector> eiJbod = device.dataManager.getEIObjects(DataManager.JBOD);
	                
	                for (Vector oJBOD : eiJbod) {
	                	String strModel_JD = "";                    
	                    // The outer loop index is advanced here so each JBOD behind this device
	                    // gets its own row right after the device's row; valueList was sized by
	                    // getDeviceCountIncludeJBOD, so the count of JBOD rows must match what
	                    // that count includes or the array write below goes out of bounds.
	                    i++;
	                    long totalCapacity = 0;
	                    // Element 4 of a JBOD entry is its enclosure ID and element 1 its device
	                    // ID; both are matched against the SAF-TE units.
	                    Integer JBOD_ID = (Integer) oJBOD.get(4);
	                    for (Disk disk : aDisks) {
	                        if (device.getJBODIdByDisk(disk)== (int) JBOD_ID)
	                        	totalCapacity += disk.getDiskSize();
	                    }
	                 
	                    valueList[i]=new ArrayList();
	                    valueList[i].add(String.valueOf(i));
	                    valueList[i].add("");
	               
		                    Iterator oJBODVec = device.SAFTEDevices.keySet().iterator();
		                   
		                    while (oJBODVec.hasNext()) {
		                        SAFTEUnit entry = (SAFTEUnit)oJBODVec.next();
		                       
		                        if ((entry.deviceID) == (int) oJBOD.get(1) && (entry.enclosureID) == (int) oJBOD.get(4)) {
		                            strModel_JD = entry.HWSettingModelString;
		                            break;
		                        } 
		                    }
						
		                    valueList[i].add(strModel_JD);
		                    valueList[i].add("");
		                    valueList[i].add("");
		                    valueList[i].add(JBOD_ID.toString());
		                    valueList[i].add(tool.Tool.getSizeUnitString(totalCapacity));
		                    String strServiceID = "";
		                    Iterator oJBODVec1 = device.SAFTEDevices.keySet().iterator();
		                  
		                    while (oJBODVec1.hasNext()) {
		                        SAFTEUnit entry = (SAFTEUnit)oJBODVec1.next();
		                        // Units with an empty serial are skipped; a serial that is not
		                        // valid hex gives a Service-ID of 0.
		                        if (entry.SN == "") continue;
		                        if ((entry.deviceID) == (int) oJBOD.get(1)) {
		                        	int serviceID = 0;   
			            	        try{  
			            	        	serviceID = Integer.parseInt(entry.SN, 16);
			            	        }
			            	        catch(Exception e){ //parseInt fail.
			            	        }
		                            strServiceID += serviceID;
		                            break;
		                        }
		                    }
		                    valueList[i].add(strServiceID);
		                    valueList[i].add("");
		                    // JBOD rows need the same number of cells as device rows, so six
		                    // blanks stand in for the GS-only columns exactly when the header
		                    // added them.
		                    if(currentDev.isGS()){
	        	        		valueList[i].add("");
	        	        		valueList[i].add("");
	        	        		valueList[i].add("");
	        	        		valueList[i].add("");
	        	        		valueList[i].add("");
	        	        		valueList[i].add("");
	        	        	}
		                    // Eleven blanks match the eleven trailing columns from
		                    // SupportPairSIEnhancement to supportTestSNMPTrap; adding a header
		                    // column means adding a cell here and in the device row.
		                    valueList[i].add("");
		                    valueList[i].add("");
		                    valueList[i].add("");
		                    valueList[i].add("");
		                    valueList[i].add("");
		                    valueList[i].add("");
		                    valueList[i].add("");
		                    valueList[i].add("");
		                    valueList[i].add("");
		                    valueList[i].add("");
		                    valueList[i].add("");
	                }
	        }
        	stdOP.setValues("",2,0, "command_device_found", new String[]{RaidToolLib.getDeviceCountIncludeJBOD() + ""}, itemList,valueList);
        	
        	if(EnableOutput)
        		rc.println(stdOP.getOutput());
        	else
        		rc.println(stdOP.getResult());
            
		} catch (Exception e){
			RaidToolLib.printDbg("show device fail", e);
			return RaidToolLib.Fail(rc);
		}
		return 0;
	}

    private int showDiskSaving(RaidCmd raidcmd,String[] arrayParms,boolean retVal) {
		Device device=raidcmd.m_device;

		// The command takes at most four words and at least two.
		if (arrayParms.length > 4) {
			return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[4]+""});
		}
		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
        boolean isInit=true;
        for(int i=1;i<arrayParms.length;i++)
        {
            // The "-noinit" flag may appear in any position and skips the refresh of disk and
            // power-saving data.
            if(arrayParms[i].equals("-noinit")) isInit=false;
        }
		try {
			int diskIdx = 0;

            if(isInit)
            {
                try {
                    device.initAllDisks();
                    device.initPowerSavingTaskParameter();
                } catch (Exception e) {}
            }

			ArrayList disks = device.dataManager.getEIObjects(11);
			// enclosure (SES) devices are not listed
			for(Iterator<Disk> i=disks.iterator();i.hasNext();)
            {
				Disk d = i.next();
                if(d.isSESDevice())
                {
                    i.remove();
                }
            }

            // The header stays null when no disks remain, so an empty listing prints only the
            // count.
            ArrayList itemList=null;
            if(disks.size()>0) {
				itemList=new ArrayList();
				itemList.add(new String("Index"));
				itemList.add(new String("Slot"));
				itemList.add(new String("Ch-ID"));
				itemList.add(new String("Size"));
				itemList.add(new String("LD"));
				itemList.add(new String("Status"));
				itemList.add(new String("Mode"));
				itemList.add(new String("Level1"));
				itemList.add(new String("Level2"));
			}
			ArrayList valueList[]=new ArrayList[disks.size()];
			for (int i = 0; i < disks.size(); i++) {
				Disk disk = (Disk) disks.get(i);
				valueList[i]=new ArrayList();
				valueList[i].add(String.valueOf(i));

				valueList[i].add(String.valueOf(disk.getSlotNumber()));
				valueList[i].add(new String((raidcmd.m_device.isDrvChlSATA() ? (""):(disk.getAltPhysicalChlString() + "-" + String.valueOf(disk.getScsiID())))));

                String drvSize = "";
                if(disk.getDiskSize() != 0) 
                {
                    // The size is added before it becomes text, so 256 is added unless the
                    // reserved size is 1 or negative. For example, size 1000 with reserved 0 gives
                    // "1256", and size 1000 with reserved 1 gives "1000".
                    drvSize = disk.getDiskSize()+(disk.getReservedSpaceSize()<=1&&disk.getReservedSpaceSize()!=0?0:256)+"";
                }
						
				valueList[i].add(new String(drvSize == null || drvSize.equals("") || drvSize.length() == 0 ? "" : drvSize + "MB"));

				String LDID = "";
				// LD IDs 0 and 1 are shown blank, so such disks take the global power-saving
				// settings below.
				if (disk.getLogicalDriveID() != 0 && disk.getLogicalDriveID() != 1) 
					LDID = Integer.toHexString(disk.getLogicalDriveID()).toUpperCase();
				else 
					LDID = "";

				valueList[i].add(LDID);

				valueList[i].add(disk.getDriveStatusString());

				int mode = 0;
				int idle = 0;
				int sleep = 0;
	
				// disks outside a logical drive use the global power-saving settings
				if(LDID.equalsIgnoreCase("")) {
					idle = device.getPowerSavingGlobalIdleTimeIdx();
					sleep = device.getPowerSavingGlobalSleepIdx();
				} else {
					LogicalDrive ld = RaidToolLib.getDiskBelongLD(device,disk);
					if (ld != null) {	
						idle = ld.getPowerSavingIdleTimeIndex();
						sleep = ld.getPowerSavingSleepTimeIndex();
					} else {
						idle = device.getPowerSavingGlobalIdleTimeIdx();
						sleep = device.getPowerSavingGlobalSleepIdx();
					}
				} 

				// Mode 0 means both timers are off, 1 means both are on, 2 means idle only and 3
				// means sleep only.
				if (idle == 0 && sleep == 0)
					mode = 0;
				else if (idle != 0 && sleep != 0)
					mode = 1;
				else if (idle != 0 && sleep == 0)
					mode = 2;
				else
					mode = 3;

				valueList[i].add(String.valueOf(mode));
				// The indices must be in the range 0 to 5, and index 0 gives an empty cell. Any
				// other index throws, and the catch below reports Fail.
				valueList[i].add(IdxToMin[idle]);
				valueList[i].add(IdxToMin[sleep]);
			}

			// The count is taken after enclosure devices are removed.
			this.stdOP.setValues("", 2, 0,"command_show_disk_count_shown",
                new String[] {disks.size()+""}, itemList,valueList);
            if(retVal) {
                raidcmd.println(this.stdOP.getOutput());
                return 0;
            } else {
                raidcmd.println(this.stdOP.getResult());
                return 0;
            }
        } catch (Exception e) {
            return RaidToolLib.Fail(raidcmd);
        }
    }

	private int showDiskSMART(RaidCmd raidcmd,String[] arrayParms) {
		Device device=raidcmd.m_device;

		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[3]+""});
		}
		// The comma-separated disk index list in the third word is required.
		if (arrayParms.length <= 2) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		try {
			int diskIdx = 0;
			int chl = 0;
			int devid = 0;
			int lun = 0;

			ArrayList disks = device.dataManager.getEIObjects(11);
			
			// first pass: check that every requested disk exists
            StringTokenizer st = new StringTokenizer(arrayParms[2], ",");
			while (st.hasMoreTokens()) {
				try {
					diskIdx = Integer.parseInt(st.nextToken());
					boolean driveFound=false;
					for (int i = 0; i < disks.size(); i++) {
						if (i != diskIdx) continue;
						Disk disk = (Disk) disks.get(i);
						// A drive whose status is 63 counts as not found, and so does an index at
						// or past the end of the list.
						if(disk.getDriveStatus()!=63) { driveFound=true; }
						break;
					}
					if (!driveFound) {
						stdOP.setValues("", 1, 11,
                            "command_show_disk_not_found",new String[]{diskIdx+""},null,null);
						raidcmd.println(stdOP.getOutput());
						return 11;
					}		
				} catch (NumberFormatException nfe) {
					// The error text quotes the whole list, not the token that failed to parse.
					RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[2]+""});
					return 5;
				}
			}

            ArrayList<ArrayList> SMARTContainer = new ArrayList<ArrayList>();
            ArrayList<Integer> DiskContainer = new ArrayList<Integer>();
            st = new StringTokenizer(arrayParms[2], ",");
			while (st.hasMoreTokens()) {
                // Parsing cannot fail here because the first pass already parsed every token.
                diskIdx = Integer.parseInt(st.nextToken());
				for (int i = 0; i < disks.size(); i++) {
					if (i != diskIdx) continue;
					Disk disk = (Disk) disks.get(i);
					if(disk.getDriveStatus()==63) { break; }
					chl = disk.getLogicalChannelNumber();
					devid = disk.getScsiID();
					// SMART is switched on as a side effect when it is off, and it stays on after
					// the command ends.
					if(!RaidToolLib.isSMARTEnabled(device,chl,devid)) RaidToolLib.setSMARTEnable(device,chl,devid,true); 
					ArrayList<RaidToolLib.SMART> smart = RaidToolLib.getSMARTFromSeagateSASDrive(device,chl,devid);
					// One drive without SMART data ends the whole command, and nothing gathered
					// for earlier drives is printed.
					if(smart==null) {
						stdOP.setValues("", 1, 19, "command_show_disk_not_support",
                            new String[]{diskIdx+""}, null, null);
						raidcmd.println(stdOP.getOutput());
						return 19;
					}
                    SMARTContainer.add(smart);
                    DiskContainer.add(diskIdx);
					break;
				}		
			}
			ArrayList<String> itemList = new ArrayList<String>();
			itemList.add("ID");
			itemList.add("Name");
			itemList.add("Value");
			itemList.add("Worst");
			itemList.add("Threshold");
			itemList.add("Raw Value");

            for(int i=0;i<SMARTContainer.size();i++) {
                ArrayList<RaidToolLib.SMART> smart = SMARTContainer.get(i);
                ArrayList[] valueList = new ArrayList[smart.size()];
                raidcmd.println("Index "+DiskContainer.get(i)+":");
                for(int j=0;j<smart.size();j++) {
                    RaidToolLib.SMART s = smart.get(j);
				    valueList[j] = new ArrayList();
                    valueList[j].add(Integer.toHexString(s.getAttributIdx()).toUpperCase());
                    // Attributes with status 0 keep their ID and name, but their value columns are
                    // left blank.
                    if(s.getStatus() != 0) {
					    valueList[j].add(s.getAttributString());
					    valueList[j].add(s.getNominal());
					    valueList[j].add(s.getWorst());
						valueList[j].add(s.getThreshold());
						valueList[j].add(Tool.getLong(s.getRaw(),0,6));
                    } else {
					    valueList[j].add(s.getAttributString());
					    valueList[j].add("");
                        valueList[j].add("");
                        valueList[j].add("");
                        valueList[j].add("");
                    }
			    }
                stdOP.setValues("",2,-1,"",null,itemList,valueList);
                raidcmd.println(stdOP.getOutput());
            }
			stdOP.setValues("", 1, 0, "command_show_disk_count_shown",
                new String[] {SMARTContainer.size()+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 0;
		} catch (Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}
	}
	
	/**
	 * This fills and returns the StdOutput shared by raidcmd, so a later setValues on it
	 * overwrites this result.
	 */
	public static StdOutput getVolumeSetOutput(RaidCmd raidcmd, ArrayList<SMS> tmpSMSs) {
		Device device=raidcmd.m_device;
	
		ArrayList<String> itemList=new ArrayList<String>();
		ArrayList valueList[]=null;
		
		valueList=new ArrayList[tmpSMSs.size()];	
		
		int cnt = 0;			
		for (int i = 0; i < tmpSMSs.size(); i++) {
			SMS sms=(SMS)tmpSMSs.get(i);
			valueList[i]=new ArrayList();
			valueList[i].add(sms.getSMSIdString());
			valueList[i].add( (RaidToolLib.isLD(device, sms.getLdLvId()) ? "LD" : "LV"));
			valueList[i].add(sms.getLdLvIdString());
			valueList[i].add(Integer.toString(sms.getPartitionIndex()));
			valueList[i].add(sms.getSASIdString());
			StringBuffer ids=new StringBuffer(), idxs=new StringBuffer();
			for(int j=0 ; j<sms.getSASLDLVInfo().size() ; j++) {
				ids.append(((java.util.Vector)sms.getSASLDLVInfo().get(j)).get(0)+", ");
				idxs.append(((java.util.Vector)sms.getSASLDLVInfo().get(j)).get(1)+", ");
			}
			if(ids.length()>0) {
				// Only the comma of the trailing ", " is removed, so "3, 5, " becomes "3, 5 " with
				// one space left at the end.
				ids.delete(ids.length()-2, ids.length()-1);
				idxs.delete(idxs.length()-2, idxs.length()-1);
			}
			valueList[i].add(ids.toString());
			valueList[i].add(idxs.toString());
			cnt++;
		}
		// The header is added only when there is at least one row, so an empty input gives an
		// empty item list.
		if (cnt > 0) {
			itemList.add("VS-ID");
			itemList.add("LD/LV");
			itemList.add("ID");
			itemList.add("Part");
			itemList.add("Container-ID");
			itemList.add("Ld/LV-ID");
			itemList.add("Part");
		}	
		raidcmd.stdOP.setValues("", 2, -1,"",
            null,itemList,valueList);
			
		return raidcmd.stdOP;
	}
	
	/**
	 * Pairs that do not match the type leave their valueList slot null, so the array can have
	 * gaps.
	 */
	private int getVolumeCopyOrMirrorPairsDetialOutput(RaidCmd raidcmd, ArrayList<SMP> tmpSMPs, int type) {
		ArrayList<String> itemList;
		ArrayList valueList[]=null;
		itemList = new ArrayList<String>();
		
		// The pair priority indexes this array and must be between 0 and 6.
		String[] priority = {"Very-Low", "Low", "Normal-Low", "Normal", "Normal-High", "High", "Very-High"};
		// A new format object is made per call, because SimpleDateFormat is not thread-safe.
		SimpleDateFormat DATE_FMT = new SimpleDateFormat("MM/dd/yyyy HH:mm aa", Locale.ENGLISH);
	
		int cnt=0;
		valueList=new ArrayList[tmpSMPs.size()];
		SMP smp = null;	
		boolean isBAT = false;
		
		// type 0: volume copy pairs, type 1: volume mirror pairs
		for(int i=0 ; i<tmpSMPs.size() ; i++) {
			smp = (SMP)tmpSMPs.get(i);

			if(smp.isVolumeMirror() && type==1) {
				valueList[i]=new ArrayList();
				valueList[i].add(smp.getName());
				valueList[i].add(smp.getSMPIdString());
				valueList[i].add(smp.getSrcSMSLdLvUidString());
				// A part index of -1 means there is no index, and the part tag is shown instead.
				valueList[i].add(Integer.toString((smp.getSrcSMSLDLVPartIdx() != -1 ? smp.getSrcSMSLDLVPartIdx() : smp.getSrcSMSLDLVPartTag())));
				valueList[i].add(smp.getSrcSMSIdString());
				valueList[i].add(smp.getDestSMSLdLvUidString());
				valueList[i].add(Integer.toString(smp.getDestSMSLDLVPartIdx() != -1 ? smp.getDestSMSLDLVPartIdx() : smp.getDestSMSLDLVPartTag()));
				valueList[i].add(smp.getDestSMSLdLvUidString());
				valueList[i].add(priority[smp.getPriority()]);
				// Device times are seconds counted from Device.BASETIME and are turned into
				// milliseconds. A stored 0 therefore gives BASETIME itself.
				valueList[i].add(DATE_FMT.format(new Date((smp.getCreateTime()+Device.BASETIME)*1000L)));
				// A split time of 0 means the pair has never been split.
				if(smp.getSplitTime() == 0) valueList[i].add("Not split yet");
				else valueList[i].add(DATE_FMT.format(new Date((smp.getSplitTime()+Device.BASETIME)*1000L)));
				valueList[i].add(DATE_FMT.format(new Date((smp.getSyncCommenceTime()+Device.BASETIME)*1000L)));
				if(smp.getSyncCompleteTime() == 0) valueList[i].add("Not complete yet");
				else valueList[i].add(DATE_FMT.format(new Date((smp.getSyncCompleteTime()+Device.BASETIME)*1000L)));
				
				StringBuffer status = new StringBuffer();
				// When no state flag is set, the pair is shown as not initialized, and the
				// trailing comma is never stripped in that case.
				if(!smp.syncComplete() && !smp.syncIsInProgress() && !smp.syncIsPaused() && !smp.isVolSplit()) {
					status.append("Not initialized");
				} else {
					if(smp.syncComplete()) status.append("Mirror, ");
					if(smp.syncIsInProgress()) status.append("Syncing, ");
					if(smp.syncIsPaused()) status.append("Pause, ");
					if(smp.isVolSplit()) status.append("Split, ");
					// As with the volume set lists, only the last comma goes, so "Mirror, Split, "
					// becomes "Mirror, Split ".
					status.delete(status.length()-2, status.length()-1);
				}
				
				valueList[i].add(status.toString());
				cnt++;
			} else if( (smp.isVolumeCopy() || smp.getVirtualPairAttribute().startsWith("VolCopy")) && type==0) {
				valueList[i]=new ArrayList();
				valueList[i].add(smp.getName());
				valueList[i].add(smp.getSMPIdString());

				// the source may be a backup (BAT) media instead of an LD/LV
				isBAT = false;
				long id = smp.getSrcSMS().getAffLogicalMediaId();
                // The BAT list is refreshed for every copy pair, and a refresh failure falls back
                // to the data already held.
                try{raidcmd.m_device.initAllSASAndBASAndBAT();}catch(Exception e){}
                ArrayList tmpBATs = raidcmd.m_device.dataManager.getEIObjects(23);
    	    	for(int k=0;k<tmpBATs.size();k++) {
                    BAT bat = (BAT)tmpBATs.get(k);
                    // A BAT matches only if it is active or has run, has a creation time, and has
                    // the same UID as the source media.
                    if((bat.isActive()||(bat.getActActualTime()>0)) && bat.getCreateTime()>0 && bat.getBATUid()==id) {
                        isBAT = true;
			break;									
                    }
                }
                // For a BAT source the media ID is shown and the Part column is left blank.
                if(isBAT) {
				valueList[i].add(smp.getSrcSMS().getAffLogicalMediaIdString());
					valueList[i].add("");
                } else {
				valueList[i].add(smp.getSrcSMSLdLvUidString());
					valueList[i].add(Integer.toString(smp.getSrcSMSLDLVPartIdx()));
				}
				valueList[i].add(smp.getSrcSMSIdString());
				valueList[i].add(smp.getDestSMSLdLvUidString());
				valueList[i].add(Integer.toString((smp.getDestSMSLDLVPartIdx() != -1 ? smp.getDestSMSLDLVPartIdx() : smp.getDestSMSLDLVPartTag())));
				valueList[i].add(smp.getDestSMSLdLvUidString());
				valueList[i].add(priority[smp.getPriority()]);
				valueList[i].add(DATE_FMT.format(new Date((smp.getSyncCommenceTime()+Device.BASETIME)*1000L)));
				if(smp.getSyncCompleteTime()==0) valueList[i].add("Not complete yet");
				else valueList[i].add(DATE_FMT.format(new Date((smp.getSyncCompleteTime()+Device.BASETIME)*1000L)));
				
				String status = "Error";
				
				if(smp.syncComplete() || smp.syncIsInProgress() || smp.syncIsPaused() || smp.isVolSplit()) {
					// When several flags are set, Completed wins over Copying, and Copying wins
					// over Pause. A pair that is only split shows Error.
					status = smp.syncComplete() ? "Completed" : smp.syncIsInProgress() ? "Copying" :  smp.syncIsPaused() ? "Pause" : "Error";
				} else status = "Not initialized";
				valueList[i].add(status);
				cnt++;
			}
		}
		if (cnt > 0) {
			itemList.add("Name");
			itemList.add("Pair ID");
			// For copy pairs the source column holds either a media ID or an LD/LV ID, so its
			// header is more general.
			if(type==0) itemList.add("Source-Media-ID");
			else itemList.add("Source-LD/LV-ID");
			itemList.add("Part");
			itemList.add("Source-VS-ID");
			itemList.add("Target-LD/LV-ID");
			itemList.add("Part");
			itemList.add("Target-VS-ID");
			itemList.add("Priority");
			 if(type==0) {
				itemList.add("Start-time");
				itemList.add("Complete-time");
				itemList.add("Status");
			 } else if(type==1) {
				itemList.add("Creation-time");
				itemList.add("Split-time");
				itemList.add("Sync-commence-time");
				itemList.add("Sync-complete-time");
				itemList.add("Status");
			 }
		}
		if(type==0) stdOP.setValues("", 1, 0,"command_show_vc", 
            new String[]{cnt+""},itemList,valueList);
		else if(type==1) stdOP.setValues("", 1, 0,"command_show_vm", 
            new String[]{cnt+""},itemList,valueList);
			
		raidcmd.println(stdOP.getOutput());
		return 0;		
	}	


  /**
   * Builds the pair table for the given SMPs: one row per pair, columns as in itemList. With
   * showList the row has 41 columns, otherwise 5; every row is kept at that width, so a value
   * appended here must match a header added above it.
   */
  public static StdOutput getReplicaOutput(RaidCmd raidcmd, ArrayList<SMP> tmpSMPs, boolean showList)
  {

    ArrayList<String> itemList = new ArrayList<String>();
    ArrayList valueList[] = null;
    int cnt = 0;

    valueList = new ArrayList[tmpSMPs.size()];

    SMP smp = null;
    int itemLength = 0;
    if (showList) {
      itemList.add("Pair-ID");
      itemList.add("Name");
      itemList.add("Source-Device");
      itemList.add("Source");
      itemList.add("Source-Type");
      itemList.add("Source-Name");
      itemList.add("Source-LV");
      itemList.add("Source-VS");
      itemList.add("Source-Mapped");
      itemList.add("Target-Device");
      itemList.add("Target");
      itemList.add("Target-Type");
      itemList.add("Target-Name");
      itemList.add("Target-LV");
      itemList.add("Target-VS");
      itemList.add("Target-Mapped");
      itemList.add("Target-Snapshot");
      itemList.add("Type");
      itemList.add("Priority");
      itemList.add("Timeout");
      itemList.add("Incremental");
      itemList.add("Compression");
      itemList.add("Status");
      itemList.add("Progress");
      itemList.add("Created-time");
      itemList.add("Sync-commence-time");
      itemList.add("Split-time");
      itemList.add("Completed-time");
      itemList.add("Description");
      itemList.add("(DstSMSSubsytemUid)");
      itemList.add("(isSupportIR)");
      itemList.add("Auto-Map");
      itemList.add("(CanMapTargetVolume)");
      itemList.add("(isSupportAutoMap)");
      itemList.add("(Source-FS-SYS)");
      itemList.add("(canSync)");
      itemList.add("(canAsync)");
      itemList.add("(canSplit)");
      itemList.add("(canSwitch)");
      itemList.add("(canPause)");
      itemList.add("(canResume)");

      // Must equal the number of headers added above; the catch block pads short rows to this
      // count, so adding a column means changing both.
      itemLength = 41;
    }
    else {
      itemList.add("Pair-ID");
      itemList.add("Name");
      itemList.add("Source");
      itemList.add("Target");
      itemList.add("Status");

      // Must equal the five short-form headers above.
      itemLength = 5;
    }

    for (int i = 0; i < tmpSMPs.size(); i++) {
      smp = tmpSMPs.get(i);
      try {
        // The row is created before any lookup, so the catch block can always pad it even when the
        // first call throws.
        valueList[i] = new ArrayList();

        SMS srcSMS = smp.getSrcSMS();
        SMS dstSMS = smp.getDestSMS();
        BAT srcBAT = (srcSMS == null) ? null : srcSMS.getSrcBAT();
        Device targetDevice = null;

        // A pair whose target subsystem is not in the pool falls back to the current device, so
        // dstBAT is looked up there.
        targetDevice = RaidToolLib.getDeviceByUID(smp.getDstSMSSubsytemUid());

        String targetUID = Long.toHexString(smp.getDstSMSSubsytemUid()).toUpperCase();
        if(targetDevice == null )
          targetDevice = raidcmd.m_device;   // fall back to the current device

        BAT dstBAT = targetDevice != null && dstSMS!=null ? targetDevice.getVirtualVolObject( dstSMS.getAffLogicalMediaId() ) : null;

        if (showList) {
          valueList[i].add(smp.getSMPIdString());
          valueList[i].add(smp.getName());
          valueList[i].add(smp.device != null ? Long.toHexString(smp.device.getUID()).toUpperCase() : "");
          valueList[i].add((srcSMS != null) ? srcSMS.getAffLogicalMediaIdString() : "");
          valueList[i].add((srcBAT != null) ? (srcBAT.isVirtualVolume() ? "LV-Partition" : "SI") : "");
          valueList[i].add((srcBAT != null) ? srcBAT.getName() : "");
          valueList[i].add((srcBAT != null) ? srcBAT.getSASIdString() : "");
          valueList[i].add((srcSMS != null) ? srcSMS.getSMSIdString() : "");
          valueList[i].add((srcBAT != null) ? (srcBAT.isMapped() ? "Yes" : "No") : "");
          // A target subsystem UID of zero means the pair is local, so the source device's UID is
          // shown as the target device.
          valueList[i].add(targetUID.equalsIgnoreCase("0") ? 
              (smp.device != null ? Long.toHexString(smp.device.getUID()).toUpperCase() : "") : targetUID);

          // target volume id as 16 hex digits, used when there is no destination SMS
          Long targetVolID = new Long(0);
          String targetVVIDtoString = "";
          try {
            targetVolID = new Long(smp.getTarVolUidAttribute());
            // Left-padded to 16 hex digits, for example 0x1A2B becomes 0000000000001A2B.
            targetVVIDtoString   = Long.toHexString(targetVolID).toUpperCase();
            while(targetVVIDtoString.length() < 16) targetVVIDtoString = "0"+targetVVIDtoString;
          }
          catch(Exception e) {
            // If the attribute cannot be read, the Target column is left empty rather than showing
            // a stale id.
            targetVolID = new Long(0);
            targetVVIDtoString = "";
          }
          valueList[i].add((dstSMS != null) ? dstSMS.getAffLogicalMediaIdString() : (targetVolID == 0 ? "" : targetVVIDtoString));

          valueList[i].add((dstBAT != null) ? (dstBAT.isVirtualVolume() ? "LV-Partition" : "RD") : "");
          valueList[i].add((dstBAT != null) ? dstBAT.getName() : "");
          valueList[i].add((dstBAT != null) ? dstBAT.getSASIdString() : "");
          valueList[i].add((dstSMS != null) ? dstSMS.getSMSIdString() : "");
          valueList[i].add((dstBAT != null) ? (dstBAT.isMapped() ? "Yes" : "No") : "");
          valueList[i].add(smp.isAsyncVolPair() ? (smp.isTargetSnapshotEnabled() ? "Enabled" : "Disabled") : "");
          String type = "Copy";
          // Async wins over mirror; a mirror pair that has never synced, paused or split gets an
          // empty type instead of "Mirror".
          if (smp.isAsyncVolPair())
          {
            type = "Async";
          } else {
            if (smp.isVolumeMirror()) {
              if ((smp.syncComplete()) || (smp.syncIsInProgress()) || (smp.syncIsPaused()) || (smp.isVolSplit()))
              {
                type = "Mirror";
              }
              else {
                type = "";
              }
            }
          }
          valueList[i].add(type);
          valueList[i].add(smp.getPriorityString());

          // adaptive split timeout
          if( smp.isRemote() )
          {
            // Timeout code mapping: 0 is 10 s, 1 to 4 are steps of 30 s (3 gives 90 s), 5 is max;
            // any other value shows an empty string.
            int t = smp.getAdaptiveSplitTimeout();
            String s = "";
            if(t == 5) s = "max";
            else if (t == 0) s = "10 s";
            else if (t>=1 && t<=4) s = Integer.toString(t*30) + " s";
            valueList[i].add( s );
          }
          else
            valueList[i].add( "" );

          if (smp.isAsyncVolPair()) {
            if (smp.isIncrementalRecoveryPair()) {
              valueList[i].add( "Enable" );
            } else {
              valueList[i].add( "Disable" );
            }
            // Compression counts as enabled only for data compression type 1.
            if (smp.getDataCompType() == 1)
              valueList[i].add( "Enable" );
            else {
              valueList[i].add( "Disable" );
            }
          } else {
            valueList[i].add( "" );
            valueList[i].add( "" );
          }

          // A pair missing either SMS is still listed, with ", Broken" appended to its status
          // text.
          valueList[i].add( raidcmd.getProperty(smp.getSMPStatusStringKey()) + ((smp.sourceSMS != null) && (smp.destinationSMS != null) ? "" : ", Broken") );

          valueList[i].add( RaidToolLibVirtual.getSMPProgressString(smp) );

          valueList[i].add( smp.getCreateTimeString() );

          // The pair has a commence time only once it has synced, split or been paused; if both
          // SMS UIDs are set but none of those states hold, a note says it has not started.
          if (smp.getSyncCommenceTimeString().length() > 0) {
            if (smp.syncComplete()||smp.syncIsInProgress()||smp.syncIsPaused()||smp.isVolSplit()) 
              valueList[i].add( smp.getSyncCommenceTimeString() );
            else {
              valueList[i].add( "The copy or sync operation has not been initialized." );
            }
          } else if ((smp.getSrcSMSUid() != 0) && (smp.getDstSMSUid() != 0)) {
            valueList[i].add( "The copy or sync operation has not been initialized." );
          } else {
            valueList[i].add( "" );
          }

          // The split time is shown only while the pair is actually split, even when a time string
          // is present.
          if ((smp.getSplitTimeString().length() > 0) && (smp.isVolSplit()))
            valueList[i].add( smp.getSplitTimeString() );
          else {
            valueList[i].add( "The pair has not been split yet." );
          }

          if (smp.getSyncCompleteTimeString().length() > 0)
            valueList[i].add( smp.getSyncCompleteTimeString() );
          else if ((smp.syncIsInProgress()) || ((smp.getSrcSMSUid() == 0) || (smp.getDstSMSUid() == 0))) {
            valueList[i].add( "" );
          } else {
            valueList[i].add( "No copy or sync operation has been initialized." );
          }

          valueList[i].add( smp.getComment() );

          // Printed in decimal, unlike the hex Target-Device column.
          valueList[i].add( Integer.toString( smp.getDstSMSSubsytemUid() ) );

          boolean isSupportIR = false;
          if (smp.isVolumeMirror()) {
            isSupportIR = smp.isIncrementalRecoveryPair();
          }
          valueList[i].add( Boolean.toString( isSupportIR ) );
          valueList[i].add( getAutoMapString(smp) );

          ScheduleResource scheResource = new ScheduleResource();
          Device tarDev = null;
          ScheduleMgr scheMgr = null;
          scheMgr  = RaidToolLib.getScheduleMgr(raidcmd);
          ArrayList scheduleServerList;
          if( scheMgr != null )
            scheduleServerList = new ArrayList(scheMgr.getSchedules());// it includes schedule server list
          else
            scheduleServerList = new ArrayList();

          // A remote pair looks up its target device in the device pool; a local pair uses its own
          // device.
          if( smp.getDstSMSSubsytemUid() !=0 && smp.isSMPwithRemoteMe() ) 
          {
            tarDev = tryGetSMPTarDev( smp , RaidToolLib.getDevicePool() );
          }
          else
            tarDev = smp.device;

          // Fills the (CanMapTargetVolume) column.
          if(smp==null || hasScheduleNotInit(raidcmd, scheResource,smp))
            valueList[i].add( "false" );
          else
          {
            boolean isInvalid = false;
            SMS dstSms = smp.getDestSMS();
            BAS srcBasForAsync = smp.getSrcBASForAsync();
            if( (dstSms != null && dstSms.getBlocksContainingInvalidData() > 0) 
              || (srcBasForAsync != null && srcBasForAsync.getTotalNumOfDataBlocksAllocated() != srcBasForAsync.getTotalBATEntriesAllocatedCount()) )
              isInvalid = true;

            if(smp.getSrcSMSUid() != 0 && smp.getDstSMSUid() != 0 )
            {
              if( QuickFunc.getRemoteSubsystemUid(smp) !=0 )
              {
                valueList[i].add( Boolean.toString( smp.isVolSplit() && smp.syncComplete() ) );
              }
              else
                valueList[i].add( Boolean.toString( smp.isVolumeCopy() || 
                  (!smp.isVolumeCopy() && smp.isAsyncVolPair()) || smp.isVolSplit() ) );
            }
            else if( smp.getSrcSMSUid() != 0 && (tarDev==null || tarDev.getBATObject(smp.getTarVolUid())==null) )
            {
              // When the source exists but the target volume is not found and the destination SMS
              // UID is nonzero, nothing is appended here, so every later column in the row moves
              // left by one.
              if(smp.getDstSMSUid() ==0 )
                valueList[i].add( "false" );
            }
            else
              valueList[i].add( "true" );
          }

          valueList[i].add( Boolean.toString(smp.isSupportAutoMap()) );
          valueList[i].add( (srcBAT != null) ? srcBAT.getOwnBAS().getVVFS_SYSAttribute() : "" );
          JSONObject obj = new JSONObject();
          // Failover child pairs carry this type key; all six capability flags are then left
          // unset, so optString yields an empty string for each.
          if( !smp.getSMPTypeKey().equalsIgnoreCase("SMPType_NotAvailible") )  //for failover child pair , type=NotAva
          {
            Vector mapTo = new Vector();
            Device dstMgr = RaidToolLib.getDeviceByUID(scheResource.getRemoteSubsystemUid(smp));
            SMS dstSms = smp.getDestSMS();
            BAS srcBasForAsync = smp.getSrcBASForAsync();
            ArrayList filters = dstMgr == null? new ArrayList( smp.device.dataManager.getEIObjects(DataManager.LUN_FILTER)) : new ArrayList(dstMgr.dataManager.getEIObjects(DataManager.LUN_FILTER));
            ArrayList devList = RaidToolLib.getDevicePool();
            boolean isAsync = smp.isVolumeMirror() && smp.isAsyncVolPair();
            boolean isSync = smp.isVolumeMirror() && !smp.isAsyncVolPair();
            // Every flag starts false, so each flag is true only when a branch below sets it.
            obj.put("PAIR_CANASYNC", false);
            obj.put("PAIR_CANSYNC", false);
            obj.put("PAIR_CANSPLIT", false);
            obj.put("PAIR_CANSWITCH", false);
            obj.put("PAIR_CANPAUSE", false);
            obj.put("PAIR_CANRESUME", false);

            // LUN filters that map the target volume
            Iterator it = filters.iterator();
            // mapTo collects LUN filters mapped to the destination volume; a mapped target blocks
            // re-sync and resume.
            while(it.hasNext())
            {
              filterObject filter = (filterObject) it.next();
              if( (dstSms!=null) && (filter.getSnapshotLVolId() == dstSms.getAffLogicalMediaId()) )
                mapTo.add(filter);
            }
            if(smp.isVolumeMirror())
            {
              if(!smp.isAsyncVolPair())  //mirror case 1: SSYNC
              {
                // A split sync mirror can be resynced only when its target is unmapped or has no
                // destination SMS; the sync also needs incremental recovery.
                if (smp.isVolSplit() && (dstSms==null||((mapTo.size() == 0) && (dstSms != null)))) 
                {
                  obj.put("PAIR_CANSYNC", scheResource.canDoSyncFunction(smp.device,devList, scheduleServerList, smp ) && smp.isIncrementalRecoveryPair() );
                  obj.put("PAIR_CANASYNC", scheResource.canDoAsyncFunction(smp.device,devList, scheduleServerList,smp ));
                }
              }
              else       //mirror case 2: ASYNC
              {
                // An async pair can sync when it has no destination SMS yet, or when a previous
                // sync finished and none is running.
                if (smp.getDstSMSUid() == 0 || (smp.syncComplete() && (!smp.syncIsInProgress()))) 
                  obj.put("PAIR_CANSYNC", scheResource.canDoSyncFunction(smp.device,devList, scheduleServerList, smp ) && smp.isIncrementalRecoveryPair() );
                
                if (smp.isVolSplit() && (dstSms==null||((mapTo.size() == 0) && (dstSms != null)))) 
                  obj.put("PAIR_CANASYNC", scheResource.canDoAsyncFunction(smp.device,devList, scheduleServerList, smp ));
              }

              if (smp.canDoOp("splitOff")==0) 
                obj.put("PAIR_CANSPLIT", scheResource.canDoSyncFunction(smp.device,devList, scheduleServerList, smp ));

              // Switching needs a split pair: with both SMS present it also needs a finished sync
              // and incremental recovery; a broken pair only needs the remote side to be
              // reachable.
              if(smp.isVolSplit())
              {
                if( (smp.getSrcSMSUid()!=0 && smp.getDstSMSUid() !=0) )
                {
                  if( (smp.syncComplete()) && (!smp.syncIsInProgress()) )
                  {
                    if(isAsync && 
                       scheResource.canDoAsyncFunction(smp.device,devList, scheduleServerList,smp ) && 
                       smp.isIncrementalRecoveryPair() )
                    {
                      obj.put("PAIR_CANSWITCH", true );
                    }
                    else if(isSync && 
                       scheResource.canDoSyncFunction(smp.device,devList, scheduleServerList, smp ) && 
                       smp.isIncrementalRecoveryPair() )
                    {
                      obj.put("PAIR_CANSWITCH", true );
                    }
                  }
                }
                else // Broken
                {
                    if(!smp.isRemoteLost())
                    { 
                    if(isAsync && 
                       scheResource.canDoAsyncFunction(smp.device,devList, scheduleServerList, smp ) )
                    {
                      obj.put("PAIR_CANSWITCH", true );
                    }
                    else if(isSync && 
                       scheResource.canDoSyncFunction(smp.device,devList, scheduleServerList, smp ) )
                    {
                      obj.put("PAIR_CANSWITCH", true );
                    }
                  }
                }
              }
            }

            // Pause and resume apply only to an unfinished, initialized pair with an unmapped
            // destination SMS; otherwise both stay false.
            if( !smp.syncComplete() && (hasScheduleNotInit(raidcmd, scheResource,smp)==false) && mapTo.size() ==0 && (dstSms != null) ) {
              boolean isInvalid = false;
              if( (dstSms != null && dstSms.getBlocksContainingInvalidData() > 0) 
                || (srcBasForAsync != null && srcBasForAsync.getTotalNumOfDataBlocksAllocated() != srcBasForAsync.getTotalBATEntriesAllocatedCount()) )
                isInvalid = true;

              if( smp.isVolumeCopy() && 
                scheResource.canDoCopyFunction( smp.device,devList,smp ) )
              {
                // Resume is also refused while the destination holds invalid blocks or the async
                // source's allocation counts differ.
                obj.put("PAIR_CANPAUSE", !smp.syncIsPaused());
                obj.put("PAIR_CANRESUME", 
                  (smp.syncIsPaused() && (!isInvalid) ) );
              }
              else if(isAsync && 
                scheResource.canDoAsyncFunction(smp.device,devList, scheduleServerList, smp ) ||
                isSync && 
                scheResource.canDoSyncFunction(smp.device,devList, scheduleServerList, smp ) )
              {
                if( smp.syncIsPaused() == true )
                {
                  obj.put("PAIR_CANPAUSE", !smp.syncIsPaused());
                  obj.put("PAIR_CANRESUME", 
                          (smp.syncIsPaused() && (!isInvalid) ) );
                  // While a valid pair is paused, only resume is offered, and sync and async are
                  // turned off.
                  if( isInvalid == false )
                  {
                    obj.put("PAIR_CANASYNC", false );
                    obj.put("PAIR_CANSYNC", false );
                  }
                }
                else
                {
                  obj.put("PAIR_CANPAUSE", false );
                  obj.put("PAIR_CANRESUME", false );
                }
              }
            }
            else
            {
              obj.put("PAIR_CANPAUSE", false );
              obj.put("PAIR_CANRESUME", false );
            }
          }

          // Expired licences override every earlier decision: remote expiry for remote pairs, or
          // copy and mirror both expired for any pair.
          if( (smp.device.isRealRemoteExpired() && smp.getDstSMSSubsytemUid()!=0 && smp.isSMPwithRemoteMe())
           || (smp.device.isRealVolCopyExpired() && smp.device.isRealVolMirrorExpired()) )
          {
              obj.put("PAIR_CANSYNC", false );
              obj.put("PAIR_CANASYNC", false );
              obj.put("PAIR_CANSPLIT", false );
              obj.put("PAIR_CANPAUSE", false );
              obj.put("PAIR_CANRESUME", false );
              obj.put("PAIR_CANSWITCH", false );
          }

          // A remote pair without a source SMS loses sync, async and split but keeps switch, pause
          // and resume; a local pair missing either SMS loses every action.
          if( smp.getDstSMSSubsytemUid()!=0 && smp.isSMPwithRemoteMe() ) // remote pair
          {
            if( smp.sourceSMS == null )
            {
              obj.put("PAIR_CANSYNC", false );
              obj.put("PAIR_CANASYNC", false );
              obj.put("PAIR_CANSPLIT", false );
            }
          }
          else
          {
            if( (smp.sourceSMS == null || smp.destinationSMS == null) )
            {
              obj.put("PAIR_CANSYNC", false );
              obj.put("PAIR_CANASYNC", false );
              obj.put("PAIR_CANSPLIT", false );
              obj.put("PAIR_CANPAUSE", false );
              obj.put("PAIR_CANRESUME", false );
              obj.put("PAIR_CANSWITCH", false );
            }
          }

          // Appended in header order: sync, async, split, switch, pause, resume.
          valueList[i].add( obj.optString("PAIR_CANSYNC") );
          valueList[i].add( obj.optString("PAIR_CANASYNC") );
          valueList[i].add( obj.optString("PAIR_CANSPLIT") );
          valueList[i].add( obj.optString("PAIR_CANSWITCH") );
          valueList[i].add( obj.optString("PAIR_CANPAUSE") );
          valueList[i].add( obj.optString("PAIR_CANRESUME") );
        }
        else {
          valueList[i].add( smp.getSMPIdString() );
          valueList[i].add( smp.getName() );
          valueList[i].add( ((srcBAT != null) ? (srcBAT.isVirtualVolume() ? "(PART) " : "(SI) ") : "") + (srcSMS!= null ? srcSMS.getAffLogicalMediaIdString() : "") );
          valueList[i].add( ((dstBAT != null) ? (dstBAT.isVirtualVolume() ? "(PART) " : "(RD) ") : "") + (dstSMS!= null ? dstSMS.getAffLogicalMediaIdString() : "") );
          valueList[i].add( raidcmd.getProperty(smp.getSMPStatusStringKey()) + ((smp.sourceSMS != null) && (smp.destinationSMS != null) ? "" : ", Broken") );
        }
      }
      catch (Exception e) {
        // pad the row so it has a value for every column
        int k = itemLength - valueList[i].size();
        // A row that fails partway keeps the values it already had, and the rest of its columns
        // are filled with empty strings.
        for (int j = 0; j < k; j++)
          valueList[i].add( "" );
      }
    }

    if (showList) {
      // Layout mode 1 is used for the full listing and 2 for the short table.
      raidcmd.stdOP.setValues("", 1, -1, "", null, itemList, valueList);
    }
    else
      raidcmd.stdOP.setValues("", 2, -1, "", null, itemList, valueList);

    return raidcmd.stdOP;
  }


	private int showControllerStat(RaidCmd raidcmd, String[] arrayParms) { //arrayParms: show controller-statistics [target=] [type=] [poll=] [count=] [output=] [-noinit]
		//check input format and parameters
		int target = 2; // "0-1" stands for slot A-B, 2 for all(default)
		int type = 2; // 0 for IO, 1 for Data, 2 for all(default)
		int poll = 1; // 1, 5, 10, 20, 30, or 60 seconds, default 1 second
		int count = 1; // number of statistics, default 1 time
		boolean isOutputFile = false;
		String fileName = "";
		boolean isInit = true; // keep statistics counters and not initialize for the first query

		// Parsing starts at index 2, after the two command words. The first unrecognised token
		// ends the command with an error.
		for(int i = 2; i < arrayParms.length; i++){
			String parm = arrayParms[i];
			if(parm.startsWith("target=")){
				String targetStr = parm.substring("target=".length());
				if(!targetStr.equalsIgnoreCase("all")){
					boolean isSlotA = false;
					boolean isSlotB = false;
					String[] targetArr = targetStr.split(","); // split each target
					for(String tgt : targetArr){
						if(tgt == null || tgt.length() == 0){ // target list has wrong format
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
									new String[]{ parm + ""});
						}else{
							if(tgt.trim().equalsIgnoreCase("slotA")){
								isSlotA = true;
							}else if(tgt.trim().equalsIgnoreCase("slotB")){
								isSlotB = true;
							}else{
								return RaidToolLib.InvalidTarget(raidcmd,"command_sys_invalid_target", new String[]{tgt + ""});
							}
						}
					}
					// If both slots are listed, or neither is, target keeps its default of 2,
					// which means all.
					if(isSlotA && !isSlotB){
						target = 0;
					}else if(!isSlotA && isSlotB){
						target = 1;
					}
				}
			}else if(parm.startsWith("type=")){
				String typeStr = parm.substring("type=".length());
				if(typeStr.equalsIgnoreCase("io")){
					type = 0;
				}else if(typeStr.equalsIgnoreCase("data")){
					type = 1;
				}else if(typeStr.equalsIgnoreCase("all")){
					type = 2;
				}else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{ typeStr + ""});
				}
			}else if(parm.startsWith("poll=")){
				try{
					poll = Integer.parseInt(parm.substring("poll=".length()));
				}catch(NumberFormatException nfe){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{parm.substring("poll=".length()) + ""});
				}

				// Only these poll intervals are accepted. Any other integer is rejected as a
				// configuration error rather than a parse error.
				if(poll!=1 && poll!=5 && poll!=10 && poll!=20 && poll!=30 && poll!=60){
					return RaidToolLib.invalidConfig(raidcmd, "command_sys_invalid_config", new String[]{parm + ""});
				}
			}else if(parm.startsWith("count=")){
				try{
					count = Integer.parseInt(parm.substring("count=".length()));
				}catch(NumberFormatException nfe){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{parm.substring("count=".length()) + ""});
				}

				// Only zero is rejected here, and negative counts are let through.
				if(count == 0){ //update configuration parameter value out of range
					return RaidToolLib.invalidConfig(raidcmd, "command_sys_invalid_config", new String[]{parm + ""});
				}
			}else if(parm.startsWith("output=")){ // save execution result to the specified file
				fileName = parm.substring("output=".length());
				if(fileName.length() == 0){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{ parm + ""});
				}
				isOutputFile = true;
			}else if(parm.equalsIgnoreCase("-noinit")){
				isInit = false;
			}else{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{parm + ""});
			}
		}

		//check if redundant controller exists and target controller exist
		int rStatus = raidcmd.m_device.getPeripheralDeviceStatus().getRedundantStatus();
		boolean isRedundantExist = true;
		// Status values other than 17 and 18 are treated as meaning no peer controller. In that
		// case only the local slot can be shown.
		if(rStatus != 17 && rStatus != 18){ //Redundant controller exists only for status 17 or 18
			isRedundantExist = false;
		}
		int ctlrSlot = raidcmd.m_device.getControllerSlot();
		// Naming only the local slot is allowed without a peer. Naming the other slot requires the
		// redundant controller.
		if(target!=2 && target!=ctlrSlot && !isRedundantExist){
			return RaidToolLib.invalidConfig(raidcmd, "command_redundant_controller_not_exist", null);
		}
		
		boolean showSlotA = false; // target is slot A
		boolean showSlotB = false; // target is slot B
		if(target==0){
			showSlotA = true;
		}else if(target==1){
			showSlotB = true;
		}else{
			// With target=all, the local slot is always shown, and the peer's slot is shown only
			// when a redundant controller exists.
			if(ctlrSlot==0){
				showSlotA = true;
				if(isRedundantExist){
					showSlotB = true;
				}
			}else{
				showSlotB = true;
				if(isRedundantExist){
					showSlotA = true;
				}
			}
		}
		SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
		long startTimeSec = 0;
		try{
			startTimeSec = (Long)raidcmd.m_device.getTime().get(0);
			// The local controller is addressed as 0 and the peer as 2, whichever physical slot
			// each one is. A slot is switched on only if it was selected for display.
			if((showSlotA && ctlrSlot==0) || (showSlotB && ctlrSlot==1)){
				raidcmd.m_device.setStatistics(true, (byte)0); // <master:c0>turn on statistics
			}
			if((showSlotA && ctlrSlot==1) || (showSlotB && ctlrSlot==0)){
				raidcmd.m_device.setStatistics(true, (byte)2); // <Slave:c0>turn on statistics
			}
		}catch(AgentException agex){
			return RaidToolLib.Fail(raidcmd);
		}catch(EIException eiex){
			return RaidToolLib.EIException(raidcmd);
		}

		ArrayList<HostBlockIoReqSecCountStatistics> Objs_slotA = null;
		ArrayList<HostBlockIoReqSecCountStatistics> Objs_slotB = null;
		
		if(showSlotA){
			Objs_slotA = new ArrayList<HostBlockIoReqSecCountStatistics>();
			// The baseline snapshot is taken right after statistics are turned on. The boolean
			// argument is true when this slot is the local controller's slot.
			HostBlockIoReqSecCountStatistics guideObjA = raidcmd.m_device.getControllerStatistics(ctlrSlot==0);
			if(guideObjA == null){
				return RaidToolLib.Fail(raidcmd);
			}
			Objs_slotA.add(guideObjA); // add guideline reference object
		}
		if(showSlotB){
			Objs_slotB = new ArrayList<HostBlockIoReqSecCountStatistics>();
			HostBlockIoReqSecCountStatistics guideObjB = raidcmd.m_device.getControllerStatistics(ctlrSlot==1);
			if(guideObjB == null){
				return RaidToolLib.Fail(raidcmd);
			}
			Objs_slotB.add(guideObjB); // add guideline reference object
		}
		
		HostBlockIoReqSecCountStatistics tmpObjA = null;
		HostBlockIoReqSecCountStatistics tmpObjB = null;
		// One sample is taken per poll interval, so the total wait is poll * count seconds. A
		// negative count passes the earlier check but makes this loop run zero times, which leaves
		// only the baseline.
		for (int i = 0; i < count; i++) {
			try {
				Thread.sleep(poll * 1000);
			} catch (InterruptedException e) {
				return RaidToolLib.Fail(raidcmd);
			}
			if(showSlotA){
				tmpObjA = raidcmd.m_device.getControllerStatistics(ctlrSlot==0);
				if(tmpObjA == null){
					return RaidToolLib.Fail(raidcmd);
				}
				Objs_slotA.add(tmpObjA);
			
			}
			if(showSlotB){
				tmpObjB = raidcmd.m_device.getControllerStatistics(ctlrSlot==1);
				if(tmpObjB == null){
					return RaidToolLib.Fail(raidcmd);
				}
				Objs_slotB.add(tmpObjB);
			}
		}
		try{
			
			// Statistics are turned off only after every sample is collected. Any early return
			// above skips this, and the statistics stay on.
			if((showSlotA && ctlrSlot==0) || (showSlotB && ctlrSlot==1)){
				raidcmd.m_device.setStatistics(false, (byte)0); // <master:c0>turn off statistics
			}
			if((showSlotA && ctlrSlot==1) || (showSlotB && ctlrSlot==0)){
				raidcmd.m_device.setStatistics(false, (byte)2); // <Slave:c0>turn off statistics
			}
		}catch(AgentException agex){
			return RaidToolLib.Fail(raidcmd);
		}catch(EIException eiex){
			return RaidToolLib.EIException(raidcmd);
		}

		//organize output message content
		ArrayList<String> itemList = new ArrayList<String>();
		@SuppressWarnings("unchecked")
		ArrayList<Object>[] valueList = null; // one row per sample interval and slot

		int valueListCnt = 0;
		itemList.add("Controller");
		if(type==0 || type==2){
			itemList.add("IOPS(R/W)");
		}
		if(type==1 || type==2){
			itemList.add("Data(R/W MBPS)");
		}
		// The arrays are sized to the snapshot count minus the baseline, which matches the number
		// of rows the loop below fills. With target=all, the size covers each shown slot.
		if(target==0){
			valueList = new ArrayList[Objs_slotA.size()-1];
		}else if(target==1){
			valueList = new ArrayList[Objs_slotB.size()-1];
		}else{
			int size = 0;
			if(showSlotA){
				size += Objs_slotA.size()-1;
			}
			if(showSlotB){
				size += Objs_slotB.size()-1;
			}
			valueList = new ArrayList[size];
		}
		float tickPeriod = raidcmd.m_device.getTickPeriod();
		// The loop length comes from slot A's list whenever A is shown. Both lists get the same
		// number of adds, because every failed fetch returns early.
		int dataSize = showSlotA? Objs_slotA.size():Objs_slotB.size();
		for(int i=0; i<dataSize; i++){
			if(i != 0){
				if(showSlotA){
					valueList[valueListCnt] = new ArrayList<Object>();
					valueList[valueListCnt].add("SlotA");
	
					// Each row is the difference between sample i and sample i-1, so n+1 snapshots
					// yield n rows. Element 0 serves only as the baseline.
					int tick = Objs_slotA.get(i).getIntValue("HostStatsTimeWindowLengthInTicks") - Objs_slotA.get(i-1).getIntValue("HostStatsTimeWindowLengthInTicks");
					int reqR_slotA = Objs_slotA.get(i).getIntValue("TotalNumberOfReadRequests") - Objs_slotA.get(i-1).getIntValue("TotalNumberOfReadRequests"); 
					int reqW_slotA = Objs_slotA.get(i).getIntValue("TotalNumberOfWriteRequests") - Objs_slotA.get(i-1).getIntValue("TotalNumberOfWriteRequests"); 
					// Counter deltas become rates per second: requests / tickPeriod / ticks. For
					// example, 600 reads over 100 ticks of 0.01 s is 600 / 1.0 = 600 IOPS. A tick
					// delta of 0 gives Infinity or NaN from float division, not an exception.
					float iopsR_slotA = reqR_slotA/tickPeriod/tick;
					float iopsW_slotA = reqW_slotA/tickPeriod/tick;
					if(type==0 || type==2){
						valueList[valueListCnt].add(((int)Math.ceil(iopsR_slotA))+"/"+(int)Math.ceil(iopsW_slotA));
					}
					if(type==1 || type==2){
						int secR_slotA = Objs_slotA.get(i).getIntValue("TotalNumberOfSectorsRead") - Objs_slotA.get(i-1).getIntValue("TotalNumberOfSectorsRead"); 
						int secW_slotA = Objs_slotA.get(i).getIntValue("TotalNumberOfSectorsWritten") - Objs_slotA.get(i-1).getIntValue("TotalNumberOfSectorsWritten"); 
						// A sector count divided by 2048 gives MB, since 2048 sectors of 512 bytes
						// is 1 MB. For example, 20480 sectors over 1 s is 10 MBPS. Math.ceil
						// rounds any nonzero fraction up, so light traffic shows as 1, not 0.
						float mbpsRead_slotA = (secR_slotA/2048f)/tickPeriod/tick;
						float mbpsWrite_slotA = (secW_slotA/2048f)/tickPeriod/tick;
						valueList[valueListCnt].add(((int)Math.ceil(mbpsRead_slotA))+"/"+(int)Math.ceil(mbpsWrite_slotA));
					}
					valueListCnt++;
				}
				if(showSlotB){
					valueList[valueListCnt] = new ArrayList<Object>();
					valueList[valueListCnt].add("SlotB");
	
					int tick = Objs_slotB.get(i).getIntValue("HostStatsTimeWindowLengthInTicks") - Objs_slotB.get(i-1).getIntValue("HostStatsTimeWindowLengthInTicks");
					int reqR_slotB = Objs_slotB.get(i).getIntValue("TotalNumberOfReadRequests") - Objs_slotB.get(i-1).getIntValue("TotalNumberOfReadRequests"); 
					int reqW_slotB = Objs_slotB.get(i).getIntValue("TotalNumberOfWriteRequests") - Objs_slotB.get(i-1).getIntValue("TotalNumberOfWriteRequests"); 
					float iopsR_slotB = reqR_slotB/tickPeriod/tick;
					float iopsW_slotB = reqW_slotB/tickPeriod/tick;
					
					if(type==0 || type==2){
						valueList[valueListCnt].add(((int)Math.ceil(iopsR_slotB))+"/"+(int)Math.ceil(iopsW_slotB));
					}
					if(type==1 || type==2){
						int secR_slotB = Objs_slotB.get(i).getIntValue("TotalNumberOfSectorsRead") - Objs_slotB.get(i-1).getIntValue("TotalNumberOfSectorsRead"); 
						int secW_slotB = Objs_slotB.get(i).getIntValue("TotalNumberOfSectorsWritten") - Objs_slotB.get(i-1).getIntValue("TotalNumberOfSectorsWritten"); 
						float mbRead_slotB = (secR_slotB/2048f)/tickPeriod/tick;
						float mbWrite_slotB = (secW_slotB/2048f)/tickPeriod/tick;
						valueList[valueListCnt].add(((int)Math.ceil(mbRead_slotB))+"/"+(int)Math.ceil(mbWrite_slotB));
					}
					valueListCnt++;
				}
			}
		}
        int firstTick = 0;
        int lastTick = 0;
        if(showSlotA){
            firstTick = Objs_slotA.get(0).getIntValue("HostStatsTimeWindowLengthInTicks");
            lastTick = Objs_slotA.get(Objs_slotA.size()-1).getIntValue("HostStatsTimeWindowLengthInTicks");
        }else{
            firstTick = Objs_slotB.get(0).getIntValue("HostStatsTimeWindowLengthInTicks");
            lastTick = Objs_slotB.get(Objs_slotB.size()-1).getIntValue("HostStatsTimeWindowLengthInTicks");
        }
		// Each sample's tick counter is converted to seconds with tickPeriod and added to the
		// device time read before sampling. For example, a start of 1000 s, a firstTick of 50 and
		// a tickPeriod of 0.1 give 1005 s, which becomes 1005000 ms for Date.
		Date startDate = new Date((startTimeSec + (long)(firstTick*tickPeriod))*1000);
		Date endDate = new Date((startTimeSec + (long)(lastTick*tickPeriod))*1000);
		// The reported duration is the total tick span converted to seconds, truncated toward
		// zero.
		int timePeriod = (int)((lastTick - firstTick)*tickPeriod);

		stdOP.setValues("", 2, 0, "command_stat_from_to_total_second",
				new String[]{df.format(startDate) + "", df.format(endDate) + "", timePeriod + ""},
					itemList, valueList);
		// The same formatted output goes to the file and then to the console. A write failure
		// returns before anything is printed.
		if(isOutputFile){
			File outputFile = new File(fileName);
			FileWriter fw;
			try {
				fw = new FileWriter(outputFile);
	        	fw.write(stdOP.getOutput());
	    		fw.close();
			} catch (IOException e) {
				return RaidToolLib.Fail(raidcmd);
			}
		}
		raidcmd.println(stdOP.getOutput());

		return 0;
	}

	private int showMemUsageStat(RaidCmd raidcmd, String[] arrayParms){//arrayParms: show memory-usage-statistics [target=] [type=] [poll=] [count=] [output=] [-noinit]		
		//check input format and parameters
		boolean isOutputFile = false;
		String fileName = "";
		int poll = 1; // 1, 5, 10, 20, 30, or 60 seconds, default 1 second
		int count = 1; // number of statistics, default 1 time
		boolean isInit = true; // keep statistics counters and not initialize for the first query
		for(int i = 2; i < arrayParms.length; i++){
			String parm = arrayParms[i];
			if(parm.startsWith("target=")){
				String targetStr = parm.substring("target=".length());
				// Memory statistics accept only target=all and type=all. The options are still
				// parsed so that the command line matches the controller-statistics form.
				if(!targetStr.equalsIgnoreCase("all")){
					return RaidToolLib.InvalidTarget(raidcmd, "command_sys_invalid_target", new String[]{targetStr + ""});
				}
			}else if(parm.startsWith("type=")){
				String typeStr = parm.substring("type=".length());
				if(!typeStr.equalsIgnoreCase("all")){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{ typeStr + ""});
				}
			}else if(parm.startsWith("poll=")){
				try{
					poll = Integer.parseInt(parm.substring("poll=".length()));
				}catch(NumberFormatException nfe){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{parm.substring("poll=".length()) + ""});
				}

				if(poll!=1 && poll!=5 && poll!=10 && poll!=20 && poll!=30 && poll!=60){
					return RaidToolLib.invalidConfig(raidcmd, "command_sys_invalid_config", new String[]{parm + ""});
				}
			}else if(parm.startsWith("count=")){
				try{
					count = Integer.parseInt(parm.substring("count=".length()));
				}catch(NumberFormatException nfe){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{parm.substring("count=".length()) + ""});
				}

				if(count == 0){ //update configuration parameter value out of range
					return RaidToolLib.invalidConfig(raidcmd, "command_sys_invalid_config", new String[]{parm + ""});
				}
			}else if(parm.startsWith("output=")){ // save execution result to the specified file
				fileName = parm.substring("output=".length());
				if(fileName.length() == 0){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{ parm + ""});
				}
				isOutputFile = true;
			}else if(parm.equalsIgnoreCase("-noinit")){
				isInit = false;
			}else{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{parm + ""});
			}
		}
		SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
		Date startDate = null;
		try{
			raidcmd.m_device.setStatistics(true, (byte)0); // <master:c0>turn on statistics
			// There is a one-second pause after statistics are turned on, before the start time is
			// read.
			Thread.sleep(1000);
			startDate=new Date(((Long)raidcmd.m_device.getTime().get(0)).longValue()*1000);
		}catch(AgentException agex){
			return RaidToolLib.Fail(raidcmd);
		}catch(EIException eiex){
			return RaidToolLib.EIException(raidcmd);
		} catch (InterruptedException e) {
			return RaidToolLib.Fail(raidcmd);
		}

		ArrayList<EIObject> Objs = new ArrayList<EIObject>();
		EIObject tmpObj = null;
		for (int i = 0; i < count; i++) {
			try {
				Thread.sleep(poll * 1000);
			} catch (InterruptedException e) {
				return RaidToolLib.Fail(raidcmd);
			}
			// Each sample is a full caching snapshot, and no difference is taken. Every row shows
			// the dirty share at that moment.
			tmpObj = raidcmd.m_device.getCachingStatistics();
			if(tmpObj == null){
				return RaidToolLib.Fail(raidcmd);
			}
			Objs.add(tmpObj);
		}

		Date endDate = null;
		try{
			// The end time is read before statistics are turned off. The reported span includes
			// the initial one-second pause, which is added to poll * count.
			endDate=new Date(((Long)raidcmd.m_device.getTime().get(0)).longValue()*1000);
			raidcmd.m_device.setStatistics(false, (byte)0); // <master:c0>turn off statistics
		}catch(AgentException agex){
			return RaidToolLib.Fail(raidcmd);
		}catch(EIException eiex){
			return RaidToolLib.EIException(raidcmd);
		}

		//organize output message content
		ArrayList<String> itemList = new ArrayList<String>();
		@SuppressWarnings("unchecked")
		ArrayList<Object> valueList[] = new ArrayList[Objs.size()]; // one row per sample

		int valueListCnt = 0;
		itemList.add("Memory");
		itemList.add("Usage(%)");
		for(int i=0; i<Objs.size(); i++){
			valueList[valueListCnt] = new ArrayList<Object>();
			valueList[valueListCnt].add("Dirty");
			int dirtyBlocks = Objs.get(i).getIntValue("NumberofDirtyCacheBlocks");
			int totalBlocks = Objs.get(i).getIntValue("TotalNumberofCacheBlocks");
			// The dirty percentage is rounded up. For example, 3 dirty out of 1000 blocks gives
			// 0.3%, which is shown as 1. A total of 0 gives NaN or Infinity rather than throwing.
			valueList[valueListCnt].add((int)Math.ceil(dirtyBlocks/(float)totalBlocks*100));
			valueListCnt++;
		}

		// The span is the difference between the two device times, truncated to whole seconds.
		int timePeriod = (int)((endDate.getTime() - startDate.getTime())/1000);
		stdOP.setValues("", 2, 0, "command_stat_from_to_total_second",
				new String[]{df.format(startDate) + "", df.format(endDate) + "", timePeriod + ""},
					itemList, valueList);

		if(isOutputFile){
			File outputFile = new File(fileName);
			FileWriter fw;
			try {
				fw = new FileWriter(outputFile);
	        	fw.write(stdOP.getOutput());
	    		fw.close();
			} catch (IOException e) {
				return RaidToolLib.Fail(raidcmd);
			}
		}
		raidcmd.println(stdOP.getOutput());
		return 0;
	}
	
	private int showHostChannelStat(RaidCmd raidcmd, String[] arrayParms)
	{
		final int ID=-1, IO=0, DATA=1, ALL=2;
		int target=ID, type=ALL, poll=1, count=1, rtn;
		ArrayList<Integer> targetChlList = new ArrayList<Integer>();
		boolean isOutputFile=false;
		String fileName="";
		
		// Arguments start at index 2; each must be key=value with a known key, otherwise the
		// command is rejected. Repeating a key overrides the earlier value, but target lists
		// accumulate.
		for (int i=2; i<arrayParms.length; i++)
		{
			String parm=arrayParms[i];
			if ( parm.startsWith("target=") )
			{
				String targetStr=parm.substring("target=".length());
				if ( !targetStr.equalsIgnoreCase("all") )
				{
					// Any value other than "all" marks an explicit list; ID stays only when no
					// target or "all" is given, which then selects every host channel.
					target=-2;
					String[] targetArr = targetStr.split( "," );
					for ( String tgt : targetArr )
					{
						if ( tgt==null || tgt.length()==0 )
						{
							//Invalid param
							return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[] { parm + "" } );										
						}
						else
						{
							try {
								// Each entry must parse as an integer and name a host physical
								// channel; one bad entry rejects the whole command.
								if (! raidcmd.m_device.isPhysicalChannelNumHost(Integer.parseInt(tgt.trim())))
									return RaidToolLib.InvalidTarget(raidcmd, "command_sys_invalid_target", new String[] { tgt + "" });							
							} catch (NumberFormatException nfe) {
								//Invalid param
								return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[] { tgt + "" } );										
							}
							targetChlList.add(Integer.parseInt(tgt.trim()));
						}
					}					
				}
			}
			else if ( parm.startsWith("type=") )
			{
				String typeStr=parm.substring("type=".length());
				if ( typeStr.equalsIgnoreCase("io") )
					type=IO;
				else if ( typeStr.equalsIgnoreCase("data") )
					type=DATA;
				else if ( typeStr.equalsIgnoreCase("all") )
					type=ALL;
				else
				{
					//Invalid param
					return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[] { typeStr + "" } );												
				}
			}
			else if ( parm.startsWith("poll=") )
			{
				try {
					poll=Integer.parseInt(parm.substring("poll=".length()));
				} catch (NumberFormatException nfe) {
					//Invalid param
					return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[] { parm.substring("poll=".length()) + "" } );							
				}
				
				// Only these poll intervals in seconds are accepted.
				if ( poll!=1 && poll!=5 && poll!=10 && poll!=20 && poll!=30 && poll!=60)
				{
					//Invalid config
					return RaidToolLib.invalidConfig(raidcmd, "command_sys_invalid_config", new String[] { parm + "" });
				}
			}
			else if ( parm.startsWith("count=") )
			{
				try {
					count=Integer.parseInt(parm.substring("count=".length()));					
				} catch (NumberFormatException nfe) {
					//Invalid param
					return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[] { parm.substring("count=".length()) + "" } );							
				}					
				
				// At least one poll is required so there is one rate row per channel.
				if ( count<=0 )
				{
					//Invalid config
					return RaidToolLib.invalidConfig(raidcmd, "command_sys_invalid_config", new String[] { parm + "" });
				}
			}
			else if ( parm.startsWith("output=") )
			{
				fileName=parm.substring("output=".length());
				if ( fileName.length()==0 )
				{
					//Invalid param
					return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[] { parm + "" } );		
				}
				else
					isOutputFile=true;
			}
			else
			{
				//Invalid param
				return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[] { parm + "" } );							
			}
		}
		
		if ( target==ID )
		{
			// show all host
			ArrayList channels=raidcmd.m_device.dataManager.getEIObjects(10);
			for ( Object obj : channels )
			{
				Channel ch=(Channel)obj;
				if ( ch.isHost() )
					targetChlList.add(ch.getPhysicalChannelNumber());
			}
		}
		
		rtn = raidcmd.m_device.getPeripheralDeviceStatus().getRedundantStatus();
		boolean isRedundantExist=false;
		// Redundant status 17 or 18 is treated as a peer being present.
		if ( rtn==17 || rtn==18 )
			isRedundantExist=true;
		
		SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
		int duration;
		Date startDate=null, endDate=null;
		
		// [row=target][column=time]
		ArrayList<HostBlockIoReqSecCountStatistics>[] objArrs = new ArrayList[targetChlList.size()];
		
		try {
			// Statistics must be switched on before any read; the second call with 2 runs only
			// when a redundant peer is reported. They are switched off again after polling, but
			// the early failure returns skip that.
			raidcmd.m_device.setStatistics( true , (byte) 0 );
			if ( isRedundantExist )
				raidcmd.m_device.setStatistics( true , (byte) 2 );
		} catch (AgentException agex) {
			return RaidToolLib.Fail(raidcmd);
		} catch (EIException eiex) {
			return RaidToolLib.EIException(raidcmd);	
		}
		
		try {
			// Lets the newly enabled statistics settle before the baseline sample is read.
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			return RaidToolLib.Fail(raidcmd);
		}

		int cnt=0;
		HostBlockIoReqSecCountStatistics tmpObj;
		for ( int tgtChl : targetChlList )
		{
			// The baseline read fills each channel's list at index 0; the list index matches the
			// position in targetChlList, which later rows rely on.
			tmpObj=raidcmd.m_device.getHostChannelStatistics(tgtChl, 112, 0, (byte) 0 );
			if ( tmpObj==null )
				return RaidToolLib.Fail(raidcmd);
			else
			{
				if ( objArrs[cnt]==null )
					objArrs[cnt]=new ArrayList<HostBlockIoReqSecCountStatistics>();
				objArrs[cnt].add(tmpObj);
				cnt++;
			}
		}
		
		try {
			// Device time is in seconds; it is scaled to milliseconds for Date.
			startDate=new Date( ((Long)raidcmd.m_device.getTime().get(0)).longValue() * 1000 );
		} catch (AgentException e1) {
			return RaidToolLib.Fail(raidcmd);
		} catch (EIException e1) {
			return RaidToolLib.EIException(raidcmd);
		}

		for (int i=0; i<count; i++)
		{
			try {
				Thread.sleep(poll*1000);
			} catch (InterruptedException e1) {
				return RaidToolLib.Fail(raidcmd);
			}
			
			// Reset so each poll appends to the same per-channel lists in the same order as the
			// baseline.
			cnt=0;
			for ( int tgtChl : targetChlList )
			{
				tmpObj=raidcmd.m_device.getHostChannelStatistics(tgtChl, 112, 0, (byte) 0 );
				if ( tmpObj==null )
					return RaidToolLib.Fail(raidcmd);
				else
				{
					if ( objArrs[cnt]==null )
						objArrs[cnt]=new ArrayList<HostBlockIoReqSecCountStatistics>();
					objArrs[cnt].add(tmpObj);
					cnt++;
				}
			}
		}
		
		try {
			endDate=new Date( ((Long)raidcmd.m_device.getTime().get(0)).longValue() * 1000 );
			raidcmd.m_device.setStatistics( false , (byte) 0 );
			if ( isRedundantExist )
				raidcmd.m_device.setStatistics( false , (byte) 2 );
		} catch (AgentException e1) {
			return RaidToolLib.Fail(raidcmd);
		} catch (EIException e1) {
			return RaidToolLib.EIException(raidcmd);
		}
		
		ArrayList<String> itemList = new ArrayList<String>();
		// One row per channel per polled sample; the baseline sample adds no row, so rows total
		// count times channels.
		ArrayList<String>[] valueList = new ArrayList[count * targetChlList.size()];
		int valueListCnt=0;
		
		itemList.add("Channel");
		if ( type==IO || type==ALL )
			itemList.add("IOPS(R/W)");
		if ( type==DATA || type==ALL )
			itemList.add("Data(R/W MBPS)");
		
		float tickPeriod=raidcmd.m_device.getTickPeriod();
		for (int sample=0; sample<(count+1); sample++)
		{
			if (sample==0)	continue;
			for (int ch=0; ch<targetChlList.size(); ch++)
			{
				valueList[valueListCnt]=new ArrayList<String>();
				valueList[valueListCnt].add(targetChlList.get(ch).toString());
				// Samples hold cumulative counters, so each rate is the difference from the
				// previous sample; sample 0 is only the baseline taken before the first poll
				// sleep. The tick delta of the time window is the divisor, so a zero delta gives
				// infinite or NaN rates.
				int tick = (objArrs[ch].get(sample).getIntValue("HostStatsTimeWindowLengthInTicks") - objArrs[ch].get(sample-1).getIntValue("HostStatsTimeWindowLengthInTicks"));
				// IO report
				int reqR=objArrs[ch].get(sample).getIntValue("TotalNumberOfReadRequests") - objArrs[ch].get(sample-1).getIntValue("TotalNumberOfReadRequests");
				int reqW=objArrs[ch].get(sample).getIntValue("TotalNumberOfWriteRequests") - objArrs[ch].get(sample-1).getIntValue("TotalNumberOfWriteRequests");
				// Rates are per tick scaled by the tick period, then rounded up for display, so
				// any non-zero activity shows at least 1.
				float iopsR=(reqR/tickPeriod)/tick;
				float iopsW=(reqW/tickPeriod)/tick;
				if ( type==IO || type==ALL )
					valueList[valueListCnt].add(((int)Math.ceil(iopsR))+"/"+((int)Math.ceil(iopsW)));
				// Data report
				if ( type==DATA || type==ALL )
				{
					int secR=objArrs[ch].get(sample).getIntValue("TotalNumberOfSectorsRead") - objArrs[ch].get(sample-1).getIntValue("TotalNumberOfSectorsRead");
					int secW=objArrs[ch].get(sample).getIntValue("TotalNumberOfSectorsWritten") - objArrs[ch].get(sample-1).getIntValue("TotalNumberOfSectorsWritten");
					// 2048 sectors per MB assumes 512-byte sectors; for example, 20480 sectors
					// read over one second of ticks gives 10 MBPS.
					float mbpsRead=((secR/2048.0f)/tickPeriod)/tick;
					float mbpsWrite=((secW/2048.0f)/tickPeriod)/tick;
					valueList[valueListCnt].add(((int)Math.ceil(mbpsRead))+"/"+((int)Math.ceil(mbpsWrite)));
				}
				valueListCnt++;
			}
		}
		
		// Reported duration comes from device clock readings taken after the baseline and after
		// the last poll, not from poll times count.
		duration = (int) ((endDate.getTime() - startDate.getTime()) / 1000);
		stdOP.setValues ( "" , 2 , 0 , "command_stat_from_to_total_second" , new String[] { df.format(startDate)+"" , df.format(endDate)+"" , duration+"" } , itemList , valueList );
		
		// The same formatted output is written to the file and also printed.
		if ( isOutputFile )
		{
			File outputFile = new File( fileName );
			try {
				FileWriter fw = new FileWriter( outputFile );
				fw.write(stdOP.getOutput());
				fw.close();
			} catch (IOException e) {
				return RaidToolLib.Fail(raidcmd);
			}				
		}
		
		raidcmd.println(stdOP.getOutput());
		
		return 0;
	}	
	/**
	 * This samples per-disk drive interface counters count+1 times, poll seconds apart, and prints
	 * read/write IOPS and MBPS for each interval. It returns 0 on success or the RaidToolLib
	 * result code on the first failure.
	 */
	private int showDiskStat(RaidCmd raidcmd, String[] arrayParms) throws AgentException, EIException
	{
		final int TARGET_ALL = -1;
		final int TARGET_SPECIFY = -2;
		// type: 0 = io, 1 = data, 2 = all
		int target = TARGET_ALL, type = 2, poll = 1, count = 1;
		boolean isOutputFile = false;
		String fileName = "";
		ArrayList<Integer> targetDiskList = new ArrayList<Integer>();
		boolean isInit = true;
		// -noinit is accepted anywhere after the first argument. The option loop below starts at
		// index 2, so -noinit at index 1 is never rejected as unknown. At index 2 or later,
		// though, it falls into the final else and is reported as an invalid parameter.
		for (int i=1; i<arrayParms.length; i++) {
			if (arrayParms[i].equals("-noinit")) {
				isInit = false;				
			}			
		}
		
		// Disk indexes given in target= are positions in this list, so the same list must be used
		// both for validation and for the later lookups.
		ArrayList disksTotal = raidcmd.m_device.dataManager.getEIObjects(11);	
		if (isInit) {
			raidcmd.m_device.initPeripheralDevice();
		}
		
		for (int i=2; i<arrayParms.length; i++) {
			String parm = arrayParms[i];
			if (parm.startsWith("target=")) {
				String targetStr = parm.substring("target=".length());
				if (!targetStr.equalsIgnoreCase("all")) {
					target = TARGET_SPECIFY;
					String[] targetArr = targetStr.split(",");					
					for (String tgt : targetArr) {
						if (tgt == null || tgt.length() == 0) {
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {parm + ""});
						}
						int diskIdx = -1;
						try {
							diskIdx = Integer.parseInt(tgt.trim());
							// The upper check equals diskIdx >= size. A disk that is not good is
							// rejected, but an explicit target is not tested for isNotReady the
							// way "all" is.
							if (diskIdx < 0 || (diskIdx + 1) > disksTotal.size()) {
								return RaidToolLib.InvalidTarget(raidcmd, "command_sys_invalid_target", new String[] {tgt + ""});
							}
							Disk diskObj = (Disk) disksTotal.get(diskIdx);
							if (!diskObj.isGood()) {
								return RaidToolLib.InvalidTarget(raidcmd, "command_sys_invalid_target", new String[] {tgt + ""});
							}
						}
						catch (NumberFormatException nfe) {
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {tgt + ""});
						}
						// Repeated indexes are not removed, so "target=1,1" samples disk 1 twice
						// and prints two rows for it.
						targetDiskList.add(diskIdx);
					}
				}				
			}
			else if (parm.startsWith("type=")) {
				String typeStr = parm.substring("type=".length());
				if (typeStr.equalsIgnoreCase("io")) {
					type = 0;
				}
				else if (typeStr.equalsIgnoreCase("data")) {
					type = 1;
				}
				else if (typeStr.equalsIgnoreCase("all")) {
					type = 2;
				}
				else {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {typeStr + ""});
				}
			}
			else if (parm.startsWith("poll=")) {
				try {
					poll = Integer.parseInt(parm.substring("poll=".length()));
				}
				catch (NumberFormatException nfe) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {parm.substring("poll=".length()) + ""});
				}
				// Only these poll intervals, in seconds, are accepted.
				if (poll != 1 && poll != 5 && poll != 10 && poll != 20 && poll != 30 && poll != 60) {
					return RaidToolLib.invalidConfig(raidcmd, "command_sys_invalid_config", new String[] {parm + ""});
				}
			}
			else if (parm.startsWith("count=")) {
				try {
					count = Integer.parseInt(parm.substring("count=".length()));
				}
				catch (NumberFormatException nfe) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {parm.substring("count=".length()) + ""});
				}
				// Only zero is rejected here.
				if (count == 0)
				{
					return RaidToolLib.invalidConfig(raidcmd, "command_sys_invalid_config", new String[] {parm + ""});
				}
			}
			else if (parm.startsWith("output=")) {
				fileName = parm.substring("output=".length());
				if (fileName.length() == 0) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {parm + ""});
				}
				isOutputFile = true;
			}			
			else {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {parm + ""});
			}
		}

		// "all", or no target= at all, selects every disk that is good and ready. A list that ends
		// up empty still runs and prints only the header and times.
		if (target == TARGET_ALL) {					
			for (int i=0; i<disksTotal.size(); i++) {				
				if (((Disk) disksTotal.get(i)).isGood() && !((Disk) disksTotal.get(i)).isNotReady()) {
					targetDiskList.add(i);
				}
			}
		}
		
		int rStatus = raidcmd.m_device.getPeripheralDeviceStatus().getRedundantStatus();
		boolean isRedundantExist = true;
		// Only redundant status 17 or 18 turns on sampling of the secondary statistics (byte 2).
		// Every later isRedundantExist branch depends on this single decision.
		if (rStatus == 17 || 
			rStatus == 18) {
			isRedundantExist = true;
		}
		else {
			isRedundantExist = false;
		}
		SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);		
		Date startDate = null, endDate = null;
		
		ArrayList[] objArrs = new ArrayList[targetDiskList.size()];
		ArrayList[] secondaryObjArrs = new ArrayList[targetDiskList.size()];
		try {			
			// Statistics must be enabled before the baseline read, and the one-second sleep lets
			// the counters start before sample 0 is taken. They are disabled again after the last
			// sample. The early returns in between leave them enabled.
			raidcmd.m_device.setStatistics(true, (byte) 0);			
			if (isRedundantExist) {
				raidcmd.m_device.setStatistics(true, (byte) 2);
			}
			Thread.sleep(1*1000);
			int cnt = 0;
			Iterator<Integer> it = targetDiskList.iterator();
			DriveReqSecCountStatistics tmpObj = null;
			// This is the baseline pass. Index cnt follows targetDiskList order, so objArrs[j] and
			// secondaryObjArrs[j] always line up with targetDiskList.get(j) in the output loop.
			while (it.hasNext()) {
				int tgtDiskId = it.next();
				Disk diskObj = (Disk) disksTotal.get(tgtDiskId);

				tmpObj = raidcmd.m_device.getDriveInterfaceStatistics(diskObj.getPhysicalChannelNumber(), diskObj.getScsiID(), diskObj.getScsiLun());					

				if (tmpObj == null) {
					return RaidToolLib.Fail(raidcmd);
				}
				if (objArrs[cnt] == null)
				{
					objArrs[cnt] = new ArrayList<DriveReqSecCountStatistics>();
				}
				objArrs[cnt].add(tmpObj);			
				
				if (isRedundantExist) {
					DriveReqSecCountStatistics secondaryObj = raidcmd.m_device.getDriveInterfaceStatistics(diskObj.getPhysicalChannelNumber(), diskObj.getScsiID(), diskObj.getScsiLun(), (byte) 2);
					if (secondaryObj == null) {
						return RaidToolLib.Fail(raidcmd);
					}
					if (secondaryObjArrs[cnt] == null) {
						secondaryObjArrs[cnt] = new ArrayList<DriveReqSecCountStatistics>();
					}
					secondaryObjArrs[cnt].add(secondaryObj);
				}
				cnt++;
			}
			startDate = new Date(((Long) raidcmd.m_device.getTime().get(0)) * 1000);
		}
		catch (AgentException agex) {
			return RaidToolLib.Fail(raidcmd);
		}
		catch (EIException eiex) {
			return RaidToolLib.EIException(raidcmd);
		}
		catch (InterruptedException e) {
			return RaidToolLib.Fail(raidcmd);
		}
						
		// Each of the count rounds waits poll seconds and then appends one sample per disk. A
		// negative count passes validation but skips this loop, and then line 250 throws
		// NegativeArraySizeException.
		for (int i=0; i<count; i++) {
			try {
				Thread.sleep(poll*1000);
			}
			catch (InterruptedException e) {
				return RaidToolLib.Fail(raidcmd);
			}
			int cnt = 0;
			Iterator<Integer> it = targetDiskList.iterator();
			while (it.hasNext()) {
				int tgtDiskId = it.next();
				Disk diskObj = (Disk) disksTotal.get(tgtDiskId);
				DriveReqSecCountStatistics tmpObj = raidcmd.m_device.getDriveInterfaceStatistics(diskObj.getPhysicalChannelNumber(), diskObj.getScsiID(), diskObj.getScsiLun());
				if (tmpObj == null) {
					return RaidToolLib.Fail(raidcmd);
				}
				if (objArrs[cnt] == null)
				{
					objArrs[cnt] = new ArrayList<DriveReqSecCountStatistics>();
				}
				objArrs[cnt].add(tmpObj);
				if (isRedundantExist) {
					DriveReqSecCountStatistics secondaryObj = raidcmd.m_device.getDriveInterfaceStatistics(diskObj.getPhysicalChannelNumber(), diskObj.getScsiID(), diskObj.getScsiLun(), (byte) 2);
					if (secondaryObj == null) {
						return RaidToolLib.Fail(raidcmd);
					}
					if (secondaryObjArrs[cnt] == null) {
						secondaryObjArrs[cnt] = new ArrayList<DriveReqSecCountStatistics>();
					}
					secondaryObjArrs[cnt].add(secondaryObj);
				}
				cnt++;
			}				
		}
		try {
			endDate = new Date(((Long) raidcmd.m_device.getTime().get(0)) * 1000);
			raidcmd.m_device.setStatistics(false, (byte) 0);
			if (isRedundantExist) {
				raidcmd.m_device.setStatistics(false, (byte) 2);
			}
		}
		catch (AgentException e1) {
			return RaidToolLib.Fail(raidcmd);
		}
		catch (EIException e1) {
			return RaidToolLib.EIException(raidcmd);
		}
		
		
		ArrayList<String> itemList = new ArrayList<String>();
		// There is one row per disk per interval, laid out interval-major: all disks for interval
		// 1, then all disks for interval 2, and so on.
		ArrayList[] valueList = new ArrayList[count*targetDiskList.size()];
		int valueListCnt = 0;
		itemList.add("Disk");
		if(type == 0 
				|| type == 2){
			itemList.add("IOPS(R/W)");
		}
		if(type == 1 
				|| type == 2){
			//count MB
			itemList.add("Data(R/W MBPS)");
		}

		int tick;
		float iopsR, iopsW;
		float mbpsRead, mbpsWrite;
		int secR, secW;
		int reqR, reqW;
		float tickPeriod = raidcmd.m_device.getTickPeriod();
		for (int p=0; p<count+1; p++) {	
			if (p==0) {
				continue;
			}
			for (int j=0; j<targetDiskList.size(); j++) {					
				valueList[valueListCnt] = new ArrayList<String>();
				valueList[valueListCnt].add(targetDiskList.get(j).toString());
				// Each interval p compares sample p with sample p-1, and sample 0 is the baseline
				// taken before polling. So with count=3 there are 4 samples per disk and 3 output
				// rows per disk.
				tick = ((DriveReqSecCountStatistics) objArrs[j].get(p)).getIntValue("DriveAccessStatsTimeWindowLengthinTicks") - ((DriveReqSecCountStatistics) objArrs[j].get(p-1)).getIntValue("DriveAccessStatsTimeWindowLengthinTicks");
				reqR = ((DriveReqSecCountStatistics) objArrs[j].get(p)).getIntValue("NumberofReadReqforEachLDSCSIDrive") - ((DriveReqSecCountStatistics) objArrs[j].get(p-1)).getIntValue("NumberofReadReqforEachLDSCSIDrive");
				reqW = ((DriveReqSecCountStatistics) objArrs[j].get(p)).getIntValue("NumberofWriteReqforEachLDSCSIDrive") - ((DriveReqSecCountStatistics) objArrs[j].get(p-1)).getIntValue("NumberofWriteReqforEachLDSCSIDrive");
				// With a redundant controller, the secondary's counters are added to the
				// primary's, so the rate covers traffic through both paths.
				if (isRedundantExist) {
					reqR += ((DriveReqSecCountStatistics) secondaryObjArrs[j].get(p)).getIntValue("NumberofReadReqforEachLDSCSIDrive") 
							- ((DriveReqSecCountStatistics) secondaryObjArrs[j].get(p-1)).getIntValue("NumberofReadReqforEachLDSCSIDrive");
					reqW += ((DriveReqSecCountStatistics) secondaryObjArrs[j].get(p)).getIntValue("NumberofWriteReqforEachLDSCSIDrive") 
								- ((DriveReqSecCountStatistics) secondaryObjArrs[j].get(p-1)).getIntValue("NumberofWriteReqforEachLDSCSIDrive");
				}
				// Rates are counter deltas divided by elapsed ticks times tickPeriod. For example,
				// 500 requests over 100 ticks at tickPeriod 0.05 gives 500/0.05/100 = 100 IOPS. A
				// tick delta of 0 gives Infinity or NaN, and the int cast turns that into
				// MAX_VALUE or 0.
				iopsR = reqR/tickPeriod/(float)tick;
				iopsW = reqW/tickPeriod/(float)tick;
				
				if(type == 0 
						|| type == 2){
					// Rates are rounded up, so any non-zero activity shows as at least 1.
					valueList[valueListCnt].add(new StringBuilder().append((int)Math.ceil(iopsR)).append("/").append((int)Math.ceil(iopsW)).toString());
				}
				
				if(type == 1 
						|| type == 2){
					//count MB
					secR = ((DriveReqSecCountStatistics) objArrs[j].get(p)).getIntValue("NumberofSectorsReadforEachLDSCSIDrive") - ((DriveReqSecCountStatistics) objArrs[j].get(p-1)).getIntValue("NumberofSectorsReadforEachLDSCSIDrive");
					secW = ((DriveReqSecCountStatistics) objArrs[j].get(p)).getIntValue("NumberofSectorsWrittenforEachLDSCSIDrive") - ((DriveReqSecCountStatistics) objArrs[j].get(p-1)).getIntValue("NumberofSectorsWrittenforEachLDSCSIDrive");
					if (isRedundantExist) {
						secR += ((DriveReqSecCountStatistics) secondaryObjArrs[j].get(p)).getIntValue("NumberofSectorsReadforEachLDSCSIDrive") - ((DriveReqSecCountStatistics) secondaryObjArrs[j].get(p-1)).getIntValue("NumberofSectorsReadforEachLDSCSIDrive");
						secW += ((DriveReqSecCountStatistics) secondaryObjArrs[j].get(p)).getIntValue("NumberofSectorsWrittenforEachLDSCSIDrive") - ((DriveReqSecCountStatistics) secondaryObjArrs[j].get(p-1)).getIntValue("NumberofSectorsWrittenforEachLDSCSIDrive");
					}
					// Dividing by 2048 turns sectors into MB, which assumes 512-byte sectors (2048
					// * 512 = 1 MiB). For example, 20480 sectors over a 10-second window gives 10
					// MBPS.
					mbpsRead = secR/2048F/tickPeriod/tick;	// count by MB
					mbpsWrite = secW/2048F/tickPeriod/tick;
					valueList[valueListCnt].add(new StringBuilder().append((int)Math.ceil(mbpsRead)).append("/").append((int)Math.ceil(mbpsWrite)).toString());
				}							
				valueListCnt++;
			}
		}
		// The reported period comes from the device clock (seconds since the epoch, scaled to ms),
		// not the local clock, so it includes the initial one-second sleep and the request
		// latency.
		int timePeriod = (int) ((endDate.getTime()-startDate.getTime())/1000);
		stdOP.setValues("", 2, 0, "command_stat_from_to_total_second", new String[] {df.format(startDate)+"",df.format(endDate)+"",timePeriod+""}, itemList, valueList);
		if (isOutputFile) {
			File outputFile = new File(fileName);			
			try {
				FileWriter fw = new FileWriter(outputFile);
				fw.write(stdOP.getOutput());
				fw.close();
			}
			catch (IOException e) {
				return RaidToolLib.Fail(raidcmd);
			}
		}
		raidcmd.println(stdOP.getOutput());		
		return 0;		
	}
	
	/**
	 * This prints promotion, demotion and migration figures per tiered pool and per partition, as
	 * a snapshot rather than a polled sample. type=, poll= and count= are rejected as unsupported.
	 */
	private int showTierStat(RaidCmd raidcmd, String[] arrayParms)
	{
		final int TARGET_ALL = -1; 
		final int TARGET_SPECIFY = 1;
		int target = TARGET_ALL, poll = 1, count = 1;
		boolean isOutputFile = false;
		String fileName = "";
		Device dev = raidcmd.m_device;
		boolean isInit = true;
		for (int i=1; i<arrayParms.length; i++) {
			if (arrayParms[i].equals("-noinit")) {
				isInit = false;				
			}			
		}
		
		if (!dev.isStorageTieringEISupport())
        {
            return RaidToolLib.notSupportFW(raidcmd, "command_create_tier_not_support", null);
        }
        if (!dev.isStorageTieringLicenseSupport())
        {
            return RaidToolLib.LicenseInvalid(raidcmd, "command_create_tier_invalid_license", null);
        }
        // Refresh failures are ignored so the statistics can still be shown from whatever data is
        // cached.
        if(isInit) {
			try {
				dev.initAllSASs();
			}catch (Exception ex) {				
			} 
        }
		ArrayList targetPoolList = new ArrayList();
		
		for (int i=2; i<arrayParms.length; i++)
		{
			String parm = arrayParms[i];
			if (parm.startsWith("target="))
			{
				String targetStr = parm.substring("target=".length());
				if (!targetStr.equalsIgnoreCase("all"))
				{
					
					StringTokenizer st = null;
                    String tmpSt = "";
                    
                    parm = arrayParms[i].substring("target=".length());
					st = new StringTokenizer( parm ,",");
					
					while( st.hasMoreTokens() )
					{
					    tmpSt = st.nextToken();
					    // Pool ids are parsed as hex. A non-hex token throws NumberFormatException
					    // out of this method, because nothing here catches it.
					    Long id = Long.parseLong(tmpSt, 16);
	                    SAS pool = dev.getPoolObject(id);
	                    
	                    if (pool == null)
	                    {
	                    	return RaidToolLib.notExist(raidcmd, "command_no_such_lv", new String[] { arrayParms[i] + "" });
	                    }
	                    if (pool.getTierGroupCount() <=0)
	                    {
	                    	return RaidToolLib.invalidParamter(raidcmd, "command_lv_has_no_tiering_configuration", new String[] { arrayParms[i] + "" });
	                    }
	                    targetPoolList.add(pool);
					}
					target = TARGET_SPECIFY;
				}
			}
			else if (parm.startsWith("type="))
			{
				return RaidToolLib.notSupportFW(raidcmd);
			}
			else if (parm.startsWith("poll="))
			{
				return RaidToolLib.notSupportFW(raidcmd);
			}
			else if (parm.startsWith("count="))
			{
				return RaidToolLib.notSupportFW(raidcmd);
			}
			else if (parm.startsWith("output="))
			{
				fileName = parm.substring("output=".length());
				if (fileName.length() == 0)
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { parm + "" });
				}
				isOutputFile = true;
			}			
			else
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { parm + "" });
			}
		}
		if (target == TARGET_ALL)
		{
			ArrayList poolTotal = raidcmd.m_device.dataManager.getEIObjects(33);
			// "all" includes pools without tiering. Those are skipped silently at the
			// getTierGroupCount check below, rather than rejected as explicit targets are.
			targetPoolList.addAll(poolTotal);
		}
		SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);		
		Date startDate = null, endDate = null;
		NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
		nf.setMaximumFractionDigits(1);
		nf.setMinimumFractionDigits(1);
		ArrayList poolItemList = new ArrayList();
		poolItemList.add("LV-Name");
		poolItemList.add("Tier");
		poolItemList.add("Promoted");
		poolItemList.add("Demoted");
		poolItemList.add("Migrate-In");
		poolItemList.add("Reside Settings");
		
		ArrayList vvItemList = new ArrayList();
		vvItemList.add("Partition-Name");
		vvItemList.add("Tier");
		vvItemList.add("Promoted");
		vvItemList.add("Demoted");
		vvItemList.add("Migrate-In");
		vvItemList.add("Reside Settings");
		ArrayList<String> outputList = new ArrayList<String>();			
        try
        {			
			startDate = new Date(((Long) raidcmd.m_device.getTime().get(0)) * 1000);
			for(int i=0; i<targetPoolList.size(); i++) {					
				SAS pool = (SAS) targetPoolList.get(i);
				if (isInit) {
					try { // refresh stat data
						pool.device.refreshMediaExtents(pool.getSASUid());
						pool.updateAllTieringAttribute(null);
					}catch (Exception exx) {
		            	Tool.printDebugMsg("pool " + pool.getSASIdString() + ", refreshStatistics ", exx);
					}
				}
				
				if (pool.getTierGroupCount() > 0)
				{	
					int minUsedTier = pool.getFirstTier();
					int maxUsedTier = pool.getLastTier();
					// Four slots, one per tier. The partition pass fills them first and the pool
					// pass reads them, so getStatTierVVOutput must run before
					// getTierStatPoolOutput.
					long[] resideSizeByTier = new long[4];
					for(int j = 0; j < 4; j++)
					{
						resideSizeByTier[j] = 0;
					}

					ArrayList[] vvValueList = getStatTierVVOutput(raidcmd, resideSizeByTier, pool, nf, minUsedTier, maxUsedTier);
					ArrayList[] poolValueList = getTierStatPoolOutput(pool, resideSizeByTier, nf, minUsedTier, maxUsedTier);	
						
					// The same stdOP is reused, so each table's text is captured into outputList
					// before the next setValues overwrites it.
					stdOP.setValues("", 2, -1, "", null, poolItemList, poolValueList);
					raidcmd.println(stdOP.getOutput());
					outputList.add(stdOP.getOutput());

					stdOP.setValues("", 2, -1, "", null, vvItemList, vvValueList);
					raidcmd.println(stdOP.getOutput());
					outputList.add(stdOP.getOutput());
				}	
			}
			endDate = new Date(((Long) raidcmd.m_device.getTime().get(0)) * 1000);
		}
        catch (AgentException agex)
        {
        	return RaidToolLib.Fail(raidcmd);
		}
		catch (EIException eiex)
		{
			return RaidToolLib.EIException(raidcmd);
		}		
		int timePeriod = (int) ((endDate.getTime()-startDate.getTime())/1000);
		stdOP.setValues("", 2, 0, "command_stat_from_to_total_second", new String[] {df.format(startDate)+"",df.format(endDate)+"",timePeriod+""}, null, null);
		raidcmd.println(stdOP.getOutput());
		outputList.add(stdOP.getOutput());
		if (isOutputFile)
		{
			File outputFile = new File(fileName);			
			try
			{
				FileWriter fw = new FileWriter(outputFile);
				for (String ouputStr : outputList) {
					// Tables are written with CRLF separators in the same order they were printed.
					// The file is only written after the console output.
					fw.write(ouputStr + "\r\n");
				}				
				fw.close();
			}
			catch (IOException e)
			{
				return RaidToolLib.Fail(raidcmd);
			}
		}
		return 0;
	}


	private ArrayList[] getTierStatPoolOutput(SAS pool, long[] resideSizeByTier, NumberFormat nf, int minUsedTier, int maxUsedTier) {
		int curIdx = 0;		
		ArrayList[] valueList = new ArrayList[pool.getExistTiers().size()];
		try {
		    // A failure here is only logged; the statistics refresh and the table are still
		    // produced from whatever data the pool already holds.
		    pool.device.refreshMediaExtents(pool.getSASUid());
		} catch (Exception exx) {
	        Tool.printDebugMsg("pool " + pool.getSASIdString() + ", refreshStatistics ", exx);
		}
        pool.refreshStatistics();
        HashSet<Long> basIDs = new HashSet();
		ArrayList BATs = pool.getBelongBAT();        
        for (int k = 0; k < BATs.size(); k++) {
            BAT bat = (BAT) BATs.get(k);
            if (bat.isVirtualSnapshot() || bat.isVirtualVolume()) {
                // A BAS can own several BATs, so the set makes sure each BAS has its capacity
                // distribution refreshed only once per call.
                if (!basIDs.contains(((BAS)(bat.getOwnBAS())).getBASUid())) {
                    basIDs.add(((BAS)(bat.getOwnBAS())).getBASUid());
                    try {
                        bat.device.updateCatacityDistriOverMe(bat, pool.getBelongMediaExtent().size());
                    } catch (Exception e) {
                        Tool.printDebugMsg("pool " + pool.getSASIdString() + ", refreshStatistics ", e);
                    }
                }
            }
        }
		long poolPromotedSize = 0, poolDemotedSize = 0, poolMigrateInSize = 0, poolMigrateOutSize = 0, poolResideSize = 0;
		// Tiers 0 to 3 are always summed, whatever minUsedTier and maxUsedTier are, so the
		// percentages are shares of the whole pool.
		for (int tierLev = 0; tierLev < 4; tierLev++) {
			poolPromotedSize +=  pool.getPromotedSizeMBByTier(tierLev);
			poolDemotedSize += pool.getDemotedSizeMBByTier(tierLev);
			poolMigrateInSize += pool.getMigrationInSizeMBByTier(tierLev);
			poolMigrateOutSize += pool.getPromotedSizeMBByTier(tierLev) + pool.getDemotedSizeMBByTier(tierLev);
			poolResideSize += resideSizeByTier[tierLev];
		}
		float[] promotePerc = new float[4], demotePerc = new float[4],
				migInPerc = new float[4], migOutPerc = new float[4], residePerc = new float[4];
		float totalPromotePerc = 0, totalDemotePerc = 0, totalMigInPerc = 0, totalMigOutPerc = 0, totalResidePerc = 0;
		for (int tierLev = 0; tierLev < 4; tierLev++) {
			long promotedSize =  pool.getPromotedSizeMBByTier(tierLev);
			long demotedSize = pool.getDemotedSizeMBByTier(tierLev);
			// Each percentage is formatted with nf and parsed back, so the totals below add up the
			// values as they will be displayed, not the unrounded ones.
			promotePerc[tierLev] = Float.parseFloat(nf.format(poolPromotedSize == 0 ? 0.0 : ((double) promotedSize / poolPromotedSize) * 100.0));
			totalPromotePerc += promotePerc[tierLev];
			demotePerc[tierLev] = Float.parseFloat(nf.format(poolDemotedSize == 0 ? 0.0 : ((double) demotedSize / poolDemotedSize) * 100.0));
			totalDemotePerc += demotePerc[tierLev];
			migInPerc[tierLev] = Float.parseFloat(nf.format(poolMigrateInSize == 0 ? 0.0 : ((double) pool.getMigrationInSizeMBByTier(tierLev) / poolMigrateInSize) * 100.0));
			totalMigInPerc +=  migInPerc[tierLev];
			migOutPerc[tierLev] = Float.parseFloat(nf.format(poolMigrateOutSize == 0 ? 0.0 : ((double) (promotedSize + demotedSize) / poolMigrateOutSize) * 100.0));
			totalMigOutPerc += migOutPerc[tierLev];
			residePerc[tierLev] = Float.parseFloat(nf.format(poolResideSize == 0 ? 0.0 : (double) resideSizeByTier[tierLev] / poolResideSize  * 100.0));
			totalResidePerc += residePerc[tierLev];
		}
		// put the rounding remainder on the first tier that stays positive so the column sums to 100%
		if (totalPromotePerc > 0 && totalPromotePerc != 100.0f) {
			for (int tierLev = 0; tierLev < 4; tierLev++) {
				float tmp = promotePerc[tierLev] + (100.0f - totalPromotePerc);
				if (tmp > 0.0f) {
					promotePerc[tierLev] = tmp;
					break;
				}
			}
		}
		if (totalDemotePerc > 0 && totalDemotePerc != 100.0f) {
			for (int tierLev = 0; tierLev < 4; tierLev++) {
				float tmp = demotePerc[tierLev] + (100.0f - totalDemotePerc);
				if (tmp > 0.0f) {
					demotePerc[tierLev] = tmp;
					break;			
				}
			}
		}
		if (totalMigInPerc > 0 && totalMigInPerc != 100.0f) {
			for (int tierLev = 0; tierLev < 4; tierLev++) {
				float tmp = migInPerc[tierLev] + (100.0f - totalMigInPerc);
				if (tmp > 0.0f) {
					migInPerc[tierLev] = tmp;
					break;					
				}
			}
		}
		if (totalMigOutPerc > 0 && totalMigOutPerc != 100.0f) {
			for (int tierLev = 0; tierLev < 4; tierLev++) {
				float tmp = migOutPerc[tierLev] + (100.0f - totalMigOutPerc);			
				if (tmp > 0.0f) {
					migOutPerc[tierLev] = tmp;
					break;
				}
			}
		}
		if (totalResidePerc > 0 && totalResidePerc != 100.0f) {
			for (int tierLev = 0; tierLev < 4; tierLev++) {				
				float tmp = residePerc[tierLev] + (100.0f - totalResidePerc);
				if (tmp > 0.0f) {
					residePerc[tierLev] = tmp;
					break;
				}
			}
		}
		for (int tierLev = 0; tierLev < 4; tierLev++) {
            // Only tiers between minUsedTier and maxUsedTier, inclusive, get a row.
            if (tierLev < minUsedTier || tierLev > maxUsedTier) continue;
	        long size = pool.getTierSize(tierLev);
	        // A tier with no capacity in this pool gets no row, so entries at the end of valueList
	        // can stay null.
	        if (size <= 0) {continue;}
	        long promotedSize =  pool.getPromotedSizeMBByTier(tierLev);
	        long demotedSize = pool.getDemotedSizeMBByTier(tierLev);
	        long migrationInSize = pool.getMigrationInSizeMBByTier(tierLev);
	        long migrateOutSize = promotedSize + demotedSize;
	        valueList[curIdx] = new ArrayList();
	        // The pool name is printed only on the row for the lowest used tier; the other rows
	        // get a blank so they read as one group.
	        valueList[curIdx].add(tierLev == minUsedTier ? pool.getName() : " ");
	        valueList[curIdx].add("T" + Integer.toString(tierLev));
	        // The promoted column stays empty on the lowest used tier, and the demoted column
	        // stays empty on the highest one.
	        valueList[curIdx].add( tierLev == minUsedTier ? "" : Tool.getSizeUnitString(promotedSize) + "(" + nf.format(promotePerc[tierLev]) + "%)");
	        valueList[curIdx].add( tierLev == maxUsedTier ? "" : Tool.getSizeUnitString(demotedSize) + "(" + nf.format(demotePerc[tierLev]) + "%)");
	        valueList[curIdx].add(Tool.getSizeUnitString(migrationInSize) + "(" + nf.format(migInPerc[tierLev]) + "%)");
	        valueList[curIdx].add(Tool.getSizeUnitString(resideSizeByTier[tierLev]) + "(" + nf.format(residePerc[tierLev]) + "%)");
	        curIdx++;
		}
		return valueList;
	}

	/**
	 * Builds one group of rows per virtual volume in the pool. It also adds each volume's reside
	 * size to resideSizeByTier, which the caller owns, so getTierStatPoolOutput sees those totals
	 * only if it runs after this method.
	 */
	private ArrayList[] getStatTierVVOutput(RaidCmd raidcmd, long[] resideSizeByTier, SAS pool, NumberFormat nf, int minUsedTier, int maxUsedTier) {
		ArrayList VVs = pool.getBelongVirtualVol();
		ArrayList[] valueList = new ArrayList[pool.getExistTiers().size() * VVs.size()];
		int curIdx = 0;
		for (Object obj : VVs) {
			BAT vv = (BAT)obj;
			BAS bas = (BAS)vv.getOwnBAS();
			ArrayList<dataServiceCode.TierValueEntry> entryList = bas.getTierOptimalDistribution();
			vv.refreshStatistics();
            try {
                // The media extent count comes from the volume's own SAS. A failure is only
                // logged, and the volume's rows are still built.
                vv.device.updateCatacityDistriOverMe(vv, ((SAS)vv.getOwnSAS()).getBelongMediaExtent().size());
            } catch (Exception e) {
                Tool.printDebugMsg("vv " + vv.getBATIdString() + ", refreshStatistics ", e);
            }
			long vvPromotedSize = 0, vvDemotedSize = 0, vvMigrateInSize = 0, vvMigrateOutSize = 0;
			for (int tierLev = 0; tierLev < 4; tierLev++) {
				vvPromotedSize +=  vv.getPromotedSizeMBByTier(tierLev);
				vvDemotedSize += vv.getDemotedSizeMBByTier(tierLev);
				vvMigrateInSize += vv.getMigrationInSizeMBByTier(tierLev);
				vvMigrateOutSize += vv.getPromotedSizeMBByTier(tierLev) + vv.getDemotedSizeMBByTier(tierLev);
			}
			float[] promotePerc = new float[4], demotePerc = new float[4],
					migInPerc = new float[4], migOutPerc = new float[4];
			float totalPromotePerc = 0, totalDemotePerc = 0, totalMigInPerc = 0, totalMigOutPerc = 0;
			for (int tierLev = 0; tierLev < 4; tierLev++) {				
				long promotedSize =  vv.getPromotedSizeMBByTier(tierLev);
				long demotedSize = vv.getDemotedSizeMBByTier(tierLev);
				promotePerc[tierLev] = Float.parseFloat(nf.format(vvPromotedSize == 0 ? 0.0 : ((double) promotedSize / vvPromotedSize) * 100.0));
				totalPromotePerc += promotePerc[tierLev]; 
				demotePerc[tierLev] = Float.parseFloat(nf.format(vvDemotedSize == 0 ? 0.0 : ((double) demotedSize / vvDemotedSize) * 100.0));
				totalDemotePerc += demotePerc[tierLev];
				migInPerc[tierLev] = Float.parseFloat(nf.format(vvMigrateInSize == 0 ? 0.0f : ((float) vv.getMigrationInSizeMBByTier(tierLev) / vvMigrateInSize) * 100.0f));
				totalMigInPerc +=  migInPerc[tierLev];
				migOutPerc[tierLev] = Float.parseFloat(nf.format(vvMigrateOutSize == 0 ? 0.0 : ((double)(promotedSize + demotedSize) / vvMigrateOutSize) * 100.0));
				totalMigOutPerc += migOutPerc[tierLev];
			}
			// put the rounding remainder on the first tier that stays positive so the column sums to 100%
			if (totalPromotePerc > 0 && totalPromotePerc != 100.0f) {
				for (int tierLev = 0; tierLev < 4; tierLev++) {
					float tmp = promotePerc[tierLev] + (100.0f - totalPromotePerc);
					if (tmp > 0.0f) {
						promotePerc[tierLev] = tmp;
						break;
					}
				}
			}
			if (totalDemotePerc > 0 && totalDemotePerc != 100.0f) {
				for (int tierLev = 0; tierLev < 4; tierLev++) {
					float tmp = demotePerc[tierLev] + (100.0f - totalDemotePerc);
					if (tmp > 0.0f) {
						demotePerc[tierLev] = tmp;
						break;					
					}
				}
			}
			if (totalMigInPerc > 0 && totalMigInPerc != 100.0f) {
				for (int tierLev = 0; tierLev < 4; tierLev++) {
					float tmp = migInPerc[tierLev] + (100.0f - totalMigInPerc);
					if (tmp > 0.0f) {
						migInPerc[tierLev] = tmp;
						break;
					}
				}
			}
			if (totalMigOutPerc > 0 && totalMigOutPerc != 100.0f) {
				for (int tierLev = 0; tierLev < 4; tierLev++) {					
					float tmp = migOutPerc[tierLev] + (100.0f - totalMigOutPerc);
					if (tmp > 0.0f) {
						migOutPerc[tierLev] = tmp;
						break;
					}
				}
			}
			for (int tierLev = 0; tierLev < 4; tierLev++) {
                if (tierLev < minUsedTier || tierLev > maxUsedTier) continue;
		        // Rows are skipped by the pool's tier size, not the volume's, so every volume
		        // shows the same set of tiers as the pool.
		        if (pool.getTierSize(tierLev) <= 0) {continue;}
		        long promotedSize = vv.getPromotedSizeMBByTier(tierLev);
		        long demotedSize = vv.getDemotedSizeMBByTier(tierLev);
		        long migrationInSize = vv.getMigrationInSizeMBByTier(tierLev);
		        long migrateOutSize = promotedSize + demotedSize;
				dataServiceCode.TierValueEntry entry = getTierValueEntryByTier(entryList, tierLev);				
				// A tier with no entry counts as 0%. percentValue must hold an integer string,
				// because anything else makes Integer.parseInt throw.
				double residePercentage = entry == null ? 0 : Integer.parseInt(entry.percentValue());
				// Example: 25% of a 400 MB volume gives Math.round(0.25 * 400) = 100 MB.
				long resideSize = Math.round((residePercentage / 100) * vv.getVVSize());
				// This adds to the shared array, so a second call with the same array counts every
				// volume twice.
				resideSizeByTier[tierLev] += resideSize;
		        valueList[curIdx] = new ArrayList();
		        valueList[curIdx].add(tierLev == minUsedTier? vv.getName() : " ");
		        valueList[curIdx].add("T" + Integer.toString(tierLev));
		        valueList[curIdx].add( tierLev == minUsedTier ? "" : Tool.getSizeUnitString(promotedSize) + "(" + nf.format(promotePerc[tierLev]) + "%)");
		        valueList[curIdx].add( tierLev == maxUsedTier ? "" : Tool.getSizeUnitString(demotedSize) + "(" + nf.format(demotePerc[tierLev]) + "%)");
		        valueList[curIdx].add(Tool.getSizeUnitString(migrationInSize) + "(" + nf.format(migInPerc[tierLev]) + "%)");
		        // The reside percentage comes straight from the optimal distribution entry and is
		        // not rounded to sum to 100 like the other columns.
		        valueList[curIdx].add(Tool.getSizeUnitString(resideSize) + "(" + nf.format(residePercentage) + "%)");
		        curIdx++;
			}
		}
		return valueList;
	}

	/**
	 * Returns the first entry whose tier matches, or null when none does.
	 */
	public dataServiceCode.TierValueEntry getTierValueEntryByTier(ArrayList<dataServiceCode.TierValueEntry> entryList, int tier) {
		dataServiceCode.TierValueEntry ret = null;
		for (int i = 0; i < entryList.size(); i++) {
			dataServiceCode.TierValueEntry entry = entryList.get(i);
			if (entry.getTier() == tier) {
				ret = entry;
				break;
			}			
		}
		return ret;
	}

	/**
	 * Accepts 2 to 7 parameters, and arrayParms[1] picks the statistic. Any output= parameter is
	 * checked and has its surrounding quotes removed, in place, before the handler runs.
	 */
	private int showStat(RaidCmd raidcmd, String[] arrayParms) throws AgentException, EIException {
		if (arrayParms.length > 7)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[7] + "" });
		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);
		for (int i = 0; i < arrayParms.length; i++) {						
			if (arrayParms[i] != null && arrayParms[i].toLowerCase().startsWith("output=")) {
				// The split drops a trailing empty part, so a bare "output=" gives one element and
				// is rejected. A value that contains its own '=' gives more than two parts and is
				// rejected too.
				String[] spl = arrayParms[i].split("=");
				if (spl.length != 2)
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[i] + "" });
				if (spl[1].length() == 0)
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[i] + "" });
				spl[1] = spl[1].trim();
				// A lone quote character both starts and ends with '"', which is why the length
				// check is needed. A pair of quotes with nothing between them becomes an empty
				// output= value.
				if (spl[1].startsWith("\"") && spl[1].endsWith("\"")) {
					if (spl[1].length() == 1) return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[i] + "" });
					arrayParms[i] = "output=" + spl[1].substring(1, spl[1].length() - 1);
				}
			}
		}
		if (arrayParms[1].equalsIgnoreCase("ctlr") || arrayParms[1].equalsIgnoreCase("controller")) {
			return showControllerStat(raidcmd, arrayParms);
		} else if (arrayParms[1].equalsIgnoreCase("mem")) {
			return showMemUsageStat(raidcmd, arrayParms);
		} else if (arrayParms[1].equalsIgnoreCase("disk")) {
			return showDiskStat(raidcmd, arrayParms);
		} else if (arrayParms[1].equalsIgnoreCase("tier") && raidcmd.getCLIMode().supportFullTier()) {
			return showTierStat(raidcmd, arrayParms);
		} else {			
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[1] + "" });
		}
	}

	private int showChannelStat(RaidCmd raidcmd, String[] arrayParms) {
		return showChannelStat(raidcmd, arrayParms, stdOP);
	}

	/**
	 * Prints one row per host channel. Channels are counted first so that valueList can be given
	 * an exact size.
	 */
	private int showChannelStat(RaidCmd raidcmd, String[] arrayParms, StdOutput stdOP) {		
		boolean isRedundant = raidcmd.m_device.supportRedundantStatistics() && raidcmd.m_device.isRedundantEnabled();
		Device device = raidcmd.m_device;
		ArrayList<Channel> channels = (ArrayList<Channel>) device.dataManager.getEIObjects(10);
		Boolean isCtrlSelectedToView = device.getControllerSlot() == 0;
		DeviceStatPoller statPoller = raidcmd.m_statPoller;
		StatisticTool statisticTool = raidcmd.m_statTool;
		// The statistic tool is created on first use and stored on raidcmd, so later calls reuse
		// it.
		if (statisticTool == null) {
			statisticTool = new StatisticTool(raidcmd.m_device);
			raidcmd.m_statTool = statisticTool;
		}
		ArrayList<String> itemList = new ArrayList<String>();
		itemList.add("Ch-ID");
		itemList.add("Pri-Read");
		itemList.add("Pri-Write");
		itemList.add("Sec-Read");
		itemList.add("Sec-Write");
		itemList.add("Pri-IOPS-Read");
		itemList.add("Pri-IOPS-Write");
		itemList.add("Sec-IOPS-Read");
		itemList.add("Sec-IOPS-Write");
		ArrayList[] valueList = null;
		HashMap<Integer, Boolean> fileChannel = new HashMap<Integer, Boolean>();
		int len = 0, idx = 0;
		for (Channel channel : channels) {			
			// && binds tighter than ||. A channel is left out when it is a network channel with
			// mode bit 0 clear, or when it is not a host channel at all.
			if (channel.getChannelType() == Channel.Network && (channel.getChannelMode() & 0x1) == 0 || !channel.isHost()) {
				if (device.isGS() && (channel.getChannelMode() & 513) != 1 && channel.getChannelOwner() != 0 && !channel.isManagementPort()) {					
					fileChannel.put(channel.getPhysicalChannelNumber(), true);
				}
			} else {			
				// On GS devices, internal host channels are neither counted nor shown.
				if (device.isGS()) {
					if (channel.isInternalChannel()){
						continue;
					}// ignore internal channels on GS devices
				}
				++len;
			}
		}
		valueList = new ArrayList[len];
		for (int i = 0; i < channels.size(); i++) {
			Channel channel = channels.get(i);
			// This filter has to match the counting loop above. If more channels pass here than
			// were counted, valueList[idx] runs past the end of the array.
			if (channel.getChannelType() == Channel.Network && (channel.getChannelMode() & 0x1) == 0)
				continue;
			else if (channel.isHost()) {	
				if (device.isGS() && channel.isInternalChannel()) continue; // ignore internal channels on GS devices
			} else
				continue;
			String chanStrID = "channelr" + channel.getPhysicalChannelNumber();
			statPoller.chStatPoller.getLastDataByKey(chanStrID);
			chanStrID = "channelw" + channel.getPhysicalChannelNumber();
			statPoller.chStatPoller.getLastDataByKey(chanStrID);
			valueList[idx] = new ArrayList();
			valueList[idx].add(channel.getPhysicalChannelNumber() + "");
			// Each cell holds the last sample for its key. The suffixes P and S pick the primary
			// and secondary side, r and w pick read and write, and the "io" keys are the IOPS
			// columns.
			valueList[idx].add(getLast(statPoller.chStatPoller.getChannelStatArrayByKey("channelrP" + channel.getPhysicalChannelNumber())) + "");
			valueList[idx].add(getLast(statPoller.chStatPoller.getChannelStatArrayByKey("channelwP" + channel.getPhysicalChannelNumber())) + "");
			valueList[idx].add(getLast(statPoller.chStatPoller.getChannelStatArrayByKey("channelrS" + channel.getPhysicalChannelNumber())) + "");
			valueList[idx].add(getLast(statPoller.chStatPoller.getChannelStatArrayByKey("channelwS" + channel.getPhysicalChannelNumber())) + "");
			valueList[idx].add(getLast(statPoller.chStatPoller.getChannelStatArrayByKey("channeliorP" + channel.getPhysicalChannelNumber())) + "");
			valueList[idx].add(getLast(statPoller.chStatPoller.getChannelStatArrayByKey("channeliowP" + channel.getPhysicalChannelNumber())) + "");
			valueList[idx].add(getLast(statPoller.chStatPoller.getChannelStatArrayByKey("channeliorS" + channel.getPhysicalChannelNumber())) + "");
			valueList[idx].add(getLast(statPoller.chStatPoller.getChannelStatArrayByKey("channeliowS" + channel.getPhysicalChannelNumber())) + "");
			++idx;
		}
		// The header reports len, the number of host channels counted above.
		stdOP.setValues("", 2, 0, "command_show_channels_shown", new String[]{len + ""}, itemList, valueList);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}

	/**
	 * Returns the newest element of arr, or 0.0 when arr is null or empty, so callers never see
	 * null.
	 */
	private Double getLast(ArrayList<Double> arr){
		if(arr!=null && !arr.isEmpty()){
			int size = arr.size();
			return arr.get(size - 1);
		}
		return 0.00d;
	}

	/**
	 * Prints one row per drive in the statistic tool's disk map. It also stores each drive's
	 * latency and rate averages in the disk data map under keys like "readLatency3" for slot 3.
	 */
	private int showDiskStatistic(RaidCmd raidcmd, String[] arrayParms) {
		DriveInfo driveInfo = null;
		StatisticTool statisticTool = raidcmd.m_statTool;

		// The statistic tool is created lazily and cached on raidcmd so later commands reuse the
		// same instance.
		if(statisticTool == null){
			statisticTool = new StatisticTool(raidcmd.m_device);
			raidcmd.m_statTool = statisticTool;
		}

		// The drive list is rebuilt when the counter is -1 or above 180. It is then reset to 0, so
		// between rebuilds the existing map is reused.
		if(statisticTool.diskInfoMapUpdate == -1 || statisticTool.diskInfoMapUpdate > 180){
			statisticTool.createDriveList();

			for(Map.Entry<Integer, DriveInfo> entry : statisticTool.getDiskInfoMap().entrySet()){
				driveInfo = entry.getValue();
			}
			statisticTool.diskInfoMapUpdate = 0;
		}

		ArrayList<String> itemList = new ArrayList<String>();
		itemList.add("Slot");
		itemList.add("Read-Latency");
		itemList.add("Read-Rate");
		itemList.add("Write-Latency");
		itemList.add("Write-Rate");
		itemList.add("No-Disk");
		itemList.add("Read-IOPS");
		itemList.add("Write-IOPS");

		ArrayList<String> valueList[] = null;

		int len = 0,idx = 0;

		HashMap<String, Double> diskDataMap = statisticTool.getDiskDataMap();

		len = statisticTool.getDiskInfoMap().size();
		// The row array is sized from the map before iterating, so the loop below must add exactly
		// one row per map entry.
		valueList = new ArrayList[len];

		Iterator<Map.Entry<Integer, DriveInfo>> i = statisticTool.getDiskInfoMap().entrySet().iterator();

		while(i.hasNext()){
			driveInfo = i.next().getValue();

			// Statistics are refreshed per drive before its averages are read into the row.
			statisticTool.getStatisticsInfo(driveInfo);

			valueList[idx] = new ArrayList<String>();
			valueList[idx].add(driveInfo.getSlot() + "");
			valueList[idx].add(driveInfo.averageReadLatency + "");
			valueList[idx].add(driveInfo.averageReadRate + "");
			valueList[idx].add(driveInfo.averageWriteLatency + "");
			valueList[idx].add(driveInfo.averageWriteRate + "");
			valueList[idx].add((driveInfo.isNoDisk?"Yes":"No") + "");
			valueList[idx].add(driveInfo.averageReadIOPS + "");
			valueList[idx].add(driveInfo.averageWriteIOPS + "");

			diskDataMap.put("readLatency" + driveInfo.getSlot(), driveInfo.averageReadLatency);
			diskDataMap.put("writeLatency" + driveInfo.getSlot(), driveInfo.averageWriteLatency);
			diskDataMap.put("readRate" + driveInfo.getSlot(), driveInfo.averageReadRate);
			diskDataMap.put("writeRate" +driveInfo.getSlot(), driveInfo.averageWriteRate);

			idx++;
		}

		stdOP.setValues("", 2, 0, "command_show_disk_count_shown", new String[]{len+""}, itemList, valueList);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}

	private int showPoolStatistic(RaidCmd raidcmd, String[] arrayParms) {
		return showPoolStatistic(raidcmd, arrayParms, this.stdOP);
	}

	/**
	 * A null stdOP falls back to raidcmd.stdOP, so both overloads print through a valid output
	 * object.
	 */
	private int showPoolStatistic(RaidCmd raidcmd, String[] arrayParms, StdOutput stdOP) {
		if(stdOP == null)
			stdOP = raidcmd.stdOP;

		// Only up to three tokens are accepted. The first extra token, arrayParms[3], is the one
		// reported as invalid.
		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3] + ""}, stdOP);
		}

		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd, stdOP);
		}

		boolean isRefresh = true;

		// Every token from index 2 on must be "-p" (case-insensitive); any other token aborts with
		// an invalid-parameter result.
		for(int i=2; i<arrayParms.length; i++){
			String param = arrayParms[i];
			if ("-p".equalsIgnoreCase(param))
				isRefresh = false;
			else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param}, stdOP);
		}

		DeviceStatPoller statPoller = raidcmd.m_statPoller;

		ArrayList<SAS> sasList = new ArrayList<>(raidcmd.m_device.dataManager.getEIObjects(20));
		ArrayList<SAS> availableSasList = new ArrayList<>();

		StatisticTool statisticTool = raidcmd.m_statTool;
		if(statisticTool == null){
			statisticTool = new StatisticTool(raidcmd.m_device);
			raidcmd.m_statTool = statisticTool;
		}

		ArrayList<String> itemList = new ArrayList<String>();
		itemList.add("LV-ID");
		itemList.add("Read");
		itemList.add("Write");
		itemList.add("IOPS-Read");
		itemList.add("IOPS-Write");
		itemList.add("Latency-Read");
		itemList.add("Latency-Write");

		ArrayList<String> valueList[] = null;

		int len = 0;

		for(SAS sas : sasList){
			sas.getSASIdString();
			// A volume is listed if it is a pool, is offline, or is an online pool member in fatal
			// failure. Volumes created by BAT are always excluded.
			if((sas.isPool()
					|| (!sas.isOnline()
								|| (RaidToolLibVirtual.isPoolMemberFatalFail(sas) && sas.isOnline())
							)
			   )
			   && !sas.isSASCreatedByBAT()) {
				availableSasList.add(sas);
			}
		}

		for(SAS sas : availableSasList){
			len++;
		}

		// len equals availableSasList.size(), so every slot of valueList is filled by the loop
		// below.
		valueList = new ArrayList[len];

		int idx = 0;

		for(int i=0; i<availableSasList.size(); i++){
			SAS sas = availableSasList.get(i);

			String sasKey = sas.getSASIdString();

			valueList[idx] = new ArrayList<String>();
			valueList[idx].add(sasKey + "");
			// Statistics are looked up by the volume id plus a suffix. The suffixes _r/_w are
			// read/write, _ior/_iow are IOPS and _lr/_lw are latency, matching the column order of
			// itemList.
			valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(sasKey + "_r") + "");
			valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(sasKey + "_w") + "");
			valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(sasKey + "_ior") + "");
			valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(sasKey + "_iow") + "");
			valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(sasKey + "_lr") + "");
			valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(sasKey + "_lw") + "");

			idx++;
		}

		stdOP.setValues("", 2, 0, "command_show_lv_shown", new String[]{len+""}, itemList, valueList);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}

	private int showPartitionStatistic(RaidCmd raidcmd, String[]arrayParms) {
		return showPartitionStatistic(raidcmd, arrayParms, null);
	}

	private int showPartitionStatistic(RaidCmd raidcmd, String[]arrayParms, StdOutput stdOP) {

		if(stdOP == null)
			stdOP = raidcmd.stdOP;

		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3] + ""}, stdOP);
		}

		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd, stdOP);
		}

		boolean isRefresh = true;

		for(int i=2; i<arrayParms.length; i++){
			String param = arrayParms[i];
			if ("-p".equalsIgnoreCase(param))
				isRefresh = false;
			else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param}, stdOP);
		}

		DeviceStatPoller statPoller = raidcmd.m_statPoller;

		ArrayList<SAS> sasList = new ArrayList<>(raidcmd.m_device.dataManager.getEIObjects(20));
		ArrayList<SAS> availableSasList = new ArrayList<>();

		StatisticTool statisticTool = raidcmd.m_statTool;
		if(statisticTool == null){
			statisticTool = new StatisticTool(raidcmd.m_device);
			raidcmd.m_statTool = statisticTool;
		}

		// This filter must stay identical to the one in showPoolStatistic so both commands list
		// the same volumes.
		for(SAS sas : sasList){
			sas.getSASIdString();
			if((sas.isPool()
					|| (!sas.isOnline()
							|| (RaidToolLibVirtual.isPoolMemberFatalFail(sas) && sas.isOnline())
						)
				)
				&& !sas.isSASCreatedByBAT()
			  )
				availableSasList.add(sas);
		}

		ArrayList<String> itemList = new ArrayList<String>();
		itemList.add("LV-ID");
		itemList.add("Partition-ID");
		itemList.add("Read");
		itemList.add("Write");
		itemList.add("IOPS-Read");
		itemList.add("IOPS-Write");
		itemList.add("Latency-Read");
		itemList.add("Latency-Write");

		ArrayList<String> valueList[] = null;

		int len = 0;

		int idx = 0;

		// The first pass only counts the virtual volumes of every listed volume to size valueList.
		// The second pass must walk the same lists in the same order to fill it.
		for(SAS sas : availableSasList){
			ArrayList<BAT> vvs = sas.getBelongVirtualVol();
			Iterator<BAT> i = vvs.iterator();

			while(i.hasNext()){
				BAT vv = i.next();
				len++;
			}
		}
		valueList = new ArrayList[len];

		for(int i=0; i<availableSasList.size(); i++){
			SAS sas = availableSasList.get(i);

			String sasKey = sas.getSASIdString();

			ArrayList<BAT> vvs = sas.getBelongVirtualVol();
			Iterator<BAT> j = vvs.iterator();
			while(j.hasNext()){
				BAT vv = j.next();
				String vvId = vv.getBATIdString();

				valueList[idx] = new ArrayList<String>();
				valueList[idx].add(sasKey + "");
				valueList[idx].add(vvId + "");
				valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(vvId + "_r") + "");
				valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(vvId + "_w") + "");
				valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(vvId + "_ior") + "");
				valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(vvId + "_iow") + "");
				valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(vvId + "_lr") + "");
				valueList[idx].add(statPoller.vvAndPollStatPoller.getLastDataByKey(vvId + "_lw") + "");

				idx++;
			}
		}
		stdOP.setValues("", 2, 0, "command_show_part_shown", new String[]{len+""},itemList,valueList);

		raidcmd.println(stdOP.getOutput());
		return 0;
	}

	private int showCtrlStatistic(RaidCmd raidcmd, String[] arrayParms) {
		return showCtrlStatistic(raidcmd, arrayParms, null);
	}

	private int showCtrlStatistic(RaidCmd raidcmd, String[] arrayParms, StdOutput stdOP) {

		if(stdOP == null)
			stdOP = raidcmd.stdOP;

		try {
			// Non-primary statistic keys are shown only when the device both supports and has
			// enabled redundant statistics.
			boolean isRedundant = raidcmd.m_device.supportRedundantStatistics() && raidcmd.m_device.isRedundantEnabled();

			DeviceStatPoller statPoller = raidcmd.m_statPoller;

			String item;

			ArrayList<String> itemList = new ArrayList<String>();
			// Header and value loops walk STATKEYS in the same order with the same predicate, so
			// column i always matches value i.
			for (int i = 0; i < StatisticTool.STATKEYS.values().length; i++) {
				item = StatisticTool.STATKEYS.values()[i].item();
				if (StatisticTool.STATKEYS.values()[i].isPrimary() || isRedundant) {
					boolean hasRW = StatisticTool.STATKEYS.values()[i].hasRW();
					// A key with read/write parts produces three columns: total, read and write.
					if (hasRW == true) {
						itemList.add("(" + item + ")");
						itemList.add("(" + item + "-Read)");
						itemList.add("(" + item + "-Write)");
					} else {
						itemList.add(item);
					}
				}
			}
			ArrayList<String> valueList[] = null;
			valueList = new ArrayList[1];
			valueList[0] = new ArrayList<String>();

			for (int i = 0; i < StatisticTool.STATKEYS.values().length; i++) {
				String key = StatisticTool.STATKEYS.values()[i].key();
				if (StatisticTool.STATKEYS.values()[i].isPrimary() || isRedundant) {
					boolean hasRW = StatisticTool.STATKEYS.values()[i].hasRW();
					if (hasRW == true) {
						valueList[0].add(statPoller.ctlrStatPoller.getLastDataByKey(key) + "");
						valueList[0].add(statPoller.ctlrStatPoller.getLastDataByKey(key + "_r") + "");
						valueList[0].add(statPoller.ctlrStatPoller.getLastDataByKey(key + "_w") + "");
					} else {
						valueList[0].add(statPoller.ctlrStatPoller.getLastDataByKey(key) + "");
					}
				}
			}

			// A single row holds every controller value. No count message is passed, unlike the
			// table commands.
			stdOP.setValues("", 2, 0, "" , null,itemList,valueList);

			raidcmd.println(stdOP.getOutput());
			return 0;

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when an exception was caught above.
		return RaidToolLib.Fail(raidcmd);
	}

	private int showCloudGatewayStatistic(RaidCmd raidcmd, String[] arrayParms) {

		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[3] + ""});
		}

		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}

		boolean isRefresh = true;

		for(int i=2; i<arrayParms.length; i++){
			String param = arrayParms[i];
			if ("-p".equalsIgnoreCase(param))
				isRefresh = false;
			else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param});
		}

		ArrayList<SAS> sasList = new ArrayList<>(raidcmd.m_device.dataManager.getEIObjects(20));

		StatisticTool statisticTool = raidcmd.m_statTool;
		if(statisticTool == null){
			statisticTool = new StatisticTool(raidcmd.m_device);
			raidcmd.m_statTool = statisticTool;
		}

		ArrayList<String> itemList = new ArrayList<String>();
		itemList.add("LV-ID");
		itemList.add("Partition-ID");
		itemList.add("Read-HitRate");
		itemList.add("Used");
		itemList.add("Dirty");
		itemList.add("IOPS-Read");
		itemList.add("IOPS-Write");

		ArrayList<String> valueList[] = null;
		ArrayList<BAT> CloudVolList = new ArrayList<>();

		// Only virtual volumes that are cloud volumes and belong to a volume with a cloud gateway
		// get a row.
		for(SAS sas: sasList){
			if(!sas.hasCloudGateway())
				continue;
			ArrayList<BAT> vvs = sas.getBelongVirtualVol();
			Iterator<BAT> i = vvs.iterator();

			while(i.hasNext()){
				BAT vv = i.next();
				if(vv.getOwnBAS().isCloudVolume() && vv.isVirtualVolume())
					CloudVolList.add(vv);
			}
		}

		valueList = new ArrayList[CloudVolList.size()];

		int idx = 0;

		for(BAT vv : CloudVolList) {
			ArrayList<String> tmpKeys = new ArrayList<>();
			HashMap<String, String> map = null;
			SAS sas = vv.getOwnSAS();
			String vvId = vv.getBATIdString();
			String key = "";
			// Entries 2 to 4 of cloudGateway_CloudVolume are requested. The parse loop below
			// rebuilds the same keys so the map lookups match.
			for(int i = 2; i < 5; i++) {
				key = dataServiceCode.cloudGateway_CloudVolume[i].replace("[VolumeID]", vvId);
				tmpKeys.add(key);
			}

			tmpKeys.add(dataServiceCode.cloudGateway_Pool[12].replace("[BucketID]", SAS.bucketID));
			String keys[] = tmpKeys.toArray(new String[0]);

			// If this call throws, map stays null. Each parse below then fails inside its own try,
			// and that row keeps its defaults of 0 and empty strings.
			try {
				map = raidcmd.m_device.getDataServiceAttrNew(sas, keys);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String ccmios = "";
			String cios = "";
			String cvCU = "";
			String readByteC = "";
			String writeByteC = "";
			long readMissIOC = 0L;
			long readIOC = 0L;
			long capacityCacheLocal = 0L;
			long PoolSize = 0L;
			long vvUsedSize = 0L;
			float readHitRate = 0L;
			float used = 0L;
			float dirty = 0L;

			PoolSize = sas.getPoolSize();
			vvUsedSize = vv.getVVUsedSize();

			for(int i = 2; i < 5; i++){
				key = dataServiceCode.cloudGateway_CloudVolume[i].replace("[VolumeID]", vvId);
				try {
					if(i == 2) {
						ccmios = map.get(key);
						// Takes the text between the first ':' and the first '/' as the read-miss
						// count.
						readMissIOC = Long.parseLong(ccmios.split(":")[1].split("/")[0]);
					} else if(i == 3) {
						cios = map.get(key);
						// The value is parsed as "interval:f0/f1/f2/f3". Field 0 is the read
						// count, and fields 1 and 3 are divided by the interval. For example,
						// "5:200/10240/0/5120" gives readIOC 200, readByteC "2048" and writeByteC
						// "1024".
						String interval = cios.split(":")[0];
						String ciosData = cios.split(":")[1];
						readIOC = Long.parseLong(ciosData.split("/")[0]);
						readByteC = Long.parseLong(ciosData.split("/")[1]) / Integer.parseInt(interval) + "";
						writeByteC = Long.parseLong(ciosData.split("/")[3]) / Integer.parseInt(interval) + "";
					} else {
						String.valueOf((int) (Math.random()*150)+50);
						cvCU = map.get(key);
						capacityCacheLocal = Tool.getUnitStringSize(cvCU.split("/")[1]);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				// The zero check avoids division by zero. For example, 25 misses out of 200 reads
				// gives division 0.12, so the hit rate is 100 - 12 = 88.
				if(readIOC != 0)
					readHitRate = 100 - (division(readMissIOC, readIOC, 2)) * 100;
				// If PoolSize is 0, division throws ArithmeticException. The catch below then
				// leaves the remaining percentages at their current values.
				used = (division(vvUsedSize, PoolSize, 2)) * 100;
				// The dirty share is clamped at 0 when local cache capacity exceeds the used size,
				// which also keeps division away from negative numerators.
				if(vvUsedSize - capacityCacheLocal < 0)
					dirty = 0;
				else
					dirty = (division(vvUsedSize - capacityCacheLocal, PoolSize, 2)) * 100;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// "#.##" prints at most two decimals and drops trailing zeros, so 88.0 prints as "88".
			DecimalFormat df = new DecimalFormat("#.##");
			String readHitRatePercent = df.format(readHitRate);
			String usedPercent = df.format(used);
			String dirtyPercent = df.format(dirty);

			valueList[idx] = new ArrayList<String>();
			valueList[idx].add(sas.getSASIdString() + "");
			valueList[idx].add(vvId + "");
			valueList[idx].add(readHitRatePercent + "");
			valueList[idx].add(usedPercent + "");
			valueList[idx].add(dirtyPercent + "");
			valueList[idx].add(readByteC + "");
			valueList[idx].add(writeByteC + "");
			idx++;
		}

		stdOP.setValues("", 2, 0, "command_show_part_shown",new String[]{CloudVolList.size()+""}, itemList,valueList);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}

	// Divides g by d by long division and returns the quotient truncated to n decimal places.
	private float division(long g, long d, int n) {
		float rc = 0;
		long Q = g/d;
		long r = g%d;
		String decimals = "";
		for(int j=0;j<n;j++) {
			r=r*10;
			decimals+= r/d+"";
			r=r%d;
		}
		String combine=Q+"."+decimals;
		rc=Float.valueOf(combine);
		return rc;
	}

	
	/**
	 * Show diagnostic.
	 *
	 * @param raidcmd the raidcmd
	 * @param arrayParms the array parms
	 * @return the int
	 */
	@SuppressWarnings("unchecked")
	private int showDiagnostic(RaidCmd raidcmd, String[] arrayParms)
	{
		if (arrayParms.length > 5)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+arrayParms[4]});
		
		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);
			
		// check parameters: type
		boolean isDeviceID = false;
		for (int i = 2; i < arrayParms.length; i++)
		{
			if (arrayParms[i].startsWith("type="))
			{
				String sourceType = arrayParms[i].substring(5);
				if (sourceType.equalsIgnoreCase("id"))
					isDeviceID = true;
			}
		}		
				
		long targetDeviceUid = 0;
		int targetDeviceIndex = 0;
		try
		{
			if (isDeviceID)
			{
				// The type=id form takes the device UID as hexadecimal. The default form takes a
				// zero-based index checked against the device count, JBODs included.
				targetDeviceUid = Long.parseLong(arrayParms[1], 16); // hex
			}
			else
			{
				targetDeviceIndex = Integer.parseInt(arrayParms[1]);
				if (targetDeviceIndex < 0 || targetDeviceIndex >= RaidToolLib.getDeviceCountIncludeJBOD())
					return RaidToolLib.notExist(raidcmd, "command_no_such_session_for_device", new String[]{""+targetDeviceIndex});
			}
		}
		catch (NumberFormatException nfex)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+arrayParms[1]});
		}
		
		// parse parameter
		boolean polling = false;
		boolean abort = false;
		int packetAmount = 100;
		
		boolean isOutputFile = false;
		String outputFileName = null;
		for (int i = 2; i < arrayParms.length; i++)
		{
			if (arrayParms[i].startsWith("-p"))
			{
				if (isDeviceID)
				{
					// -p and -a only apply to the target remembered from the last diagnostic run.
					// Any other target is rejected, so polling and aborting cannot hit a test that
					// was never started.
					if (targetDeviceUid == QuickFunc.gChkRemoteTargetID)
						polling = true;
					else // not match
						return RaidToolLib.InvalidTarget(raidcmd, "command_diagnostic_dest_is_invalid", null);
				}
				else
				{
					if (targetDeviceIndex == QuickFunc.gChkRemoteTargetIndex)
						polling = true;
					else // not match
						return RaidToolLib.InvalidTarget(raidcmd, "command_diagnostic_dest_is_invalid", null);					
				}
			}
			else if (arrayParms[i].startsWith("-a"))
			{
				if (isDeviceID)
				{
					if (targetDeviceUid == QuickFunc.gChkRemoteTargetID)
						abort = true;					
					else // not match
						return RaidToolLib.InvalidTarget(raidcmd, "command_diagnostic_dest_is_invalid", null);
				}
				else
				{
					if (targetDeviceIndex == QuickFunc.gChkRemoteTargetIndex)
						abort = true;
					else // not match
						return RaidToolLib.InvalidTarget(raidcmd, "command_diagnostic_dest_is_invalid", null);						
				}					
			}
			else if (arrayParms[i].startsWith("count="))
			{
				try
				{
					packetAmount = Integer.parseInt(arrayParms[i].substring(6));
				}
				catch (NumberFormatException nfex)
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+arrayParms[i]});
				}
				// The packet count must be 1 to 10000, and 100 is used when count= is not given.
				if (packetAmount < 1 || packetAmount > 10000)
				{
					return RaidToolLib.invalidConfig(raidcmd, "command_packet_amount_must_between_specific_range", null);
				}
			}
			else if (arrayParms[i].startsWith("output="))
			{
				outputFileName = arrayParms[i].substring(7);
				if (outputFileName == null || outputFileName.length() == 0)
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+arrayParms[i]});
				}
				isOutputFile = true;
			}
			else if (arrayParms[i].startsWith("type="))
			{
				// already handled above
			}
			else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+arrayParms[i]});
		}

		Device sourceDev = raidcmd.m_device; // the src
		Device targetDev = null; // the trg
		if (isDeviceID)
			targetDev = RaidToolLib.getDeviceByUID(targetDeviceUid);
		else
			targetDev = RaidToolLib.getDeviceByIdxIncludeJBOD(targetDeviceIndex).getDevice();
		
		// Both handles are dereferenced here, so an unknown hex UID that makes getDeviceByUID
		// return nothing fails on this line and never reaches the range check used for indexes.
		if (sourceDev.deviceID == targetDev.deviceID) // can't ping self
			return RaidToolLib.InvalidTarget(raidcmd, "command_diagnostic_dest_cannot_be_same_as_current_operational_session", null);
		
		SpinProgressThread spThread = new SpinProgressThread(raidcmd, true);
		
		try
		{
			// Channels are refreshed only for a new test. Poll and abort reuse the state loaded
			// when the test started.
			if (polling || abort)
			{
				// do nothing.
			}
			else
			{
				sourceDev.initAllChannels();
				targetDev.initAllChannels();
			}
		}
		catch (Exception ex0)
		{
		}
		
		ArrayList<AgentChkRemoteLinkEntry> srcDiagMap = new ArrayList<AgentChkRemoteLinkEntry>();
		ArrayList<AgentChkRemoteLinkEntry> trgDiagMap = new ArrayList<AgentChkRemoteLinkEntry>();
		
		// remember the target for later polling/abort commands
		if (isDeviceID)
			QuickFunc.gChkRemoteTargetID = targetDeviceUid;
		else
			QuickFunc.gChkRemoteTargetIndex = targetDeviceIndex;
		
		try
		{
			if (polling)
			{
				srcDiagMap = QuickFunc.getRemoteChlPathDiagnosticPollOnly(sourceDev, targetDev, false);
				trgDiagMap = QuickFunc.getRemoteChlPathDiagnosticPollOnly(sourceDev, targetDev, true);
			}
			else if (abort)
			{
				QuickFunc.getRemoteChlPathDiagnosticAbortOnly(sourceDev, targetDev, false);
				QuickFunc.getRemoteChlPathDiagnosticAbortOnly(sourceDev, targetDev, true);
			}
			else //default
			{
				srcDiagMap = QuickFunc.getRemoteChlPathDiagnostic(sourceDev, targetDev, packetAmount, false);
				trgDiagMap = QuickFunc.getRemoteChlPathDiagnostic(sourceDev, targetDev, packetAmount, true);
			}			
		}
		catch (AgentException agex)
		{
			// The spinner is stopped on every exit path after it starts, so it never keeps running
			// after an error return.
			spThread.setRun(false);
			return RaidToolLib.Fail(raidcmd);
		}
		catch (EIException eiex)
		{
			spThread.setRun(false);
			return RaidToolLib.EIException(raidcmd);
		}
		spThread.setRun(false);

		ArrayList<Channel> sourceChls = (ArrayList<Channel>)sourceDev.dataManager.getEIObjects(10);
		targetDev.dataManager.getEIObjects(10);
		
		// push in item
		String srcCtlrPriSlot = "SlotA";
		String srcCtlrSecSlot = "SlotB";
		// Slot 0 means this controller is SlotA and its partner is SlotB. Otherwise the labels
		// swap, so rows name the physical slot.
		if (sourceDev.getControllerSlot() == 0)
		{
			srcCtlrPriSlot = "SlotA";
			srcCtlrSecSlot = "SlotB";
		}
		else
		{
			srcCtlrPriSlot = "SlotB";
			srcCtlrSecSlot = "SlotA";
		}
		
		String trgCtlrPriSlot = "SlotA";
		String trgCtlrSecSlot = "SlotB";
		if (targetDev.getControllerSlot() == 0)
		{
			trgCtlrPriSlot = "SlotA";
			trgCtlrSecSlot = "SlotB";
		}
		else
		{
			trgCtlrPriSlot = "SlotB";
			trgCtlrSecSlot = "SlotA";
		}
		
		ArrayList<String> itemList = new ArrayList<String>();
		ArrayList<String> itemListNon = new ArrayList<String>(); // blank headers for the summaries after the first one
		itemList.add("Source"); 
		itemList.add("Link"); 
		itemList.add("Target"); 
		itemList.add("Connected"); 
		itemList.add("Received"); 
		itemList.add("Time");
		itemList.add("Rate");		
		itemList.add("Xfer");
		itemList.add("Lost");		
		itemList.add("Latency");
		itemListNon.add("      "); 
		itemListNon.add("    "); 
		itemListNon.add("      "); 
		itemListNon.add("         "); 
		itemListNon.add("        "); 
		itemListNon.add("    ");
		itemListNon.add("    ");			
		itemListNon.add("    ");
		itemListNon.add("    ");		
		itemListNon.add("       "); 
		
		// rows of the current summary; transfer and latency totals only count fully successful entries
		ArrayList<ArrayList<String>> valueTotalArr = new ArrayList<ArrayList<String>>();
		
		int totalSend = 0;
		int totalReceived = 0;
		int totalSuccessEntries = 0;
		int totalTransferSize = 0;
		double totalLatency = 0.0;
		DecimalFormat df = new DecimalFormat("#.#");
		boolean isFirstSummary = true;
		
		int lastChlType = -1;
		String strOutputToFile = "";
			
		boolean isNotCompleteYet = false;
		for (Channel srcChl : sourceChls)
		{	
			boolean isFirstElementOfThisChl = true;
			boolean isFirstElementOfThisChlR = true;
			if (srcChl.isInternalChannel() && sourceDev.isGS())
				continue;

			if (!srcChl.isHost())
				continue;
			
			// In UID mode all channels go into one table. In index mode a summary is printed each
			// time the host channel type changes, and the totals then start over.
			if (!isDeviceID)
			{
				if (lastChlType == -1)
					lastChlType = srcChl.getChannelType();
				else if (srcChl.getChannelType() != lastChlType) // type changed, print the summary so far
				{
					lastChlType = srcChl.getChannelType();
					
					ArrayList<String>[] valueList = new ArrayList[valueTotalArr.size()];
					for (int i = 0; i < valueTotalArr.size(); i++)
					{
						valueList[i] = (ArrayList<String>)valueTotalArr.get(i);					
					}
					// Loss is 100 minus the received share of sent, e.g. 200 sent and 190 received
					// gives 100 - 95 = 5, and 0 when nothing was sent, so an empty group never
					// divides by zero.
					String desc = "Send/Received: " + totalSend + "/" + totalReceived + "(Loss:" + df.format((totalSend == 0 ? 0 : (100 - (100 * totalReceived/(double)totalSend))))  + 
							"%), Average Latency: " + (totalReceived == 0 ? 0 : (totalLatency/totalReceived > 1 ? df.format(totalLatency/totalReceived) : "<1")) + "ms" +
							", Transfer: " + (totalLatency == 0 ? "0KB" : Tool.getSizeUnitString((1000 * (totalTransferSize / totalLatency)), 1024)) + "/s";
					if (!abort)
					{
						// Only the first summary carries the column titles. Later ones use blank
						// headers of matching width so the tables line up as one listing.
						if (isFirstSummary)
						{
							isFirstSummary = false;
							stdOP.setValues("", 2, -2, desc, null, itemList, valueList);					
						}
						else
							stdOP.setValues("", 2, -2, desc, null, itemListNon, valueList);
							
						if (isOutputFile)
							strOutputToFile += stdOP.getOutput();
						
						raidcmd.println(stdOP.getOutput());
					}
					// The totals are reset so each summary covers only its own channel type.
					valueTotalArr.clear();
					totalSend = 0;
					totalReceived = 0;
					totalSuccessEntries = 0;
					totalTransferSize = 0;
					totalLatency = 0;
				}
			}
			// src direction
			for (AgentChkRemoteLinkEntry entry : srcDiagMap)
			{
				if (entry.getSourcePhysicalChlNumber() == srcChl.getPhysicalChannelNumber())
				{
					ArrayList<String> valueElementArr = new ArrayList<String>();
					if (isFirstElementOfThisChl)
					{
						isFirstElementOfThisChl = false;
						valueElementArr.add((entry.isSourcePrimary() ? srcCtlrPriSlot : srcCtlrSecSlot) + "/CH:" + entry.getSourcePhysicalChlNumber());						
						valueElementArr.add("Up");
					}
					else
					{
						valueElementArr.add(" ");						
						valueElementArr.add(" ");
					}
					
					valueElementArr.add((entry.isTargetPrimary() ? trgCtlrPriSlot : trgCtlrSecSlot) + "/CH:" + entry.getTargetPhysicalChlNumber(targetDev));					
					valueElementArr.add(entry.isCheckCompleted() ? "OK" : "Processing");
					if (!entry.isCheckCompleted()) isNotCompleteYet = true;
					
					// Until the check completes, the test count may not be final, so the row shows
					// finished/finished rather than a partial total.
					valueElementArr.add(entry.getFinishCount() + "/" + (entry.isCheckCompleted()? entry.getTestCount() : entry.getFinishCount()));
					
					// Trip time is in microseconds and is only trusted once the check is done. A
					// pending entry shows 0ms and no rate.
					double tripTimeInMs = (entry.isCheckCompleted()? entry.getTimeSpentOfUsec()/1000.0 : 0.0);
					
					if (tripTimeInMs == 0)
					{
						valueElementArr.add("0ms");
						valueElementArr.add("--"); 					
					}
					else if (tripTimeInMs < 1.0)
					{
						valueElementArr.add("<1ms");
						valueElementArr.add(Tool.getSizeUnitString((64 * (entry.getFinishCount()) * 1000 / tripTimeInMs), 1024) + "/s"); 					
					}
					else
					{
						valueElementArr.add(tripTimeInMs + "ms");
						valueElementArr.add(Tool.getSizeUnitString((64 * (entry.getFinishCount()) * 1000 / tripTimeInMs), 1024) + "/s"); 					
					}						
					
					// A latency of -1, or an entry still running, leaves transfer, loss and
					// latency as "--" to keep the row at ten columns.
					if (entry.getAverageLatencyOfMsec() == -1 || !entry.isCheckCompleted()) // invalid?
					{
						valueElementArr.add("--"); 					
						valueElementArr.add("--"); 						
						valueElementArr.add("--"); 						
					}
					else
					{
						valueElementArr.add(Tool.getSizeUnitString(entry.getXferByteCount(), 1)); 
						valueElementArr.add(Tool.getSizeUnitString(entry.getXferByteLostCount(), 1)); 						 
						if (entry.getAverageLatencyOfMsec() <= 1)
							valueElementArr.add("<1ms"); 
						else
							valueElementArr.add(entry.getAverageLatencyOfMsec() + "ms"); 
					}
														
					valueTotalArr.add(valueElementArr);
					
					totalSend += entry.getTestCount();
					totalReceived += entry.getFinishCount();
					
					// Only entries with every packet returned feed the transfer and latency
					// totals, so one lossy link does not skew the average. Send and receive counts
					// still include every entry.
					if (entry.getTestCount() > 0)
					{
						if (entry.getTestCount() == entry.getFinishCount())
						{
							totalSuccessEntries++;
							// Each finished packet counts as 64 KB, the same size used for the
							// per-row rate. With count=10000, one entry adds 640000 KB.
							totalTransferSize += 64 * (entry.getFinishCount());
							totalLatency += tripTimeInMs;
						}
					}					
				}
			}

			// trg direction	
			for (AgentChkRemoteLinkEntry entry : trgDiagMap)
			{					
				// For the reverse direction the source device's channel is the entry's target, so
				// the entry is matched on its target channel number as seen from sourceDev, and
				// its slots swap roles below.
				if (entry.getTargetPhysicalChlNumber(sourceDev) == srcChl.getPhysicalChannelNumber())
				{
					ArrayList<String> valueElementArr = new ArrayList<String>();	
					if (isFirstElementOfThisChlR)
					{
						isFirstElementOfThisChlR = false;
						valueElementArr.add((entry.isTargetPrimary() ? srcCtlrPriSlot : srcCtlrSecSlot) + "/CH:" + entry.getTargetPhysicalChlNumber(sourceDev));																		
						valueElementArr.add("Up"); 											
					}
					else
					{
						valueElementArr.add(" ");						
						valueElementArr.add(" ");
					}	
					
					valueElementArr.add((entry.isSourcePrimary() ? trgCtlrPriSlot : trgCtlrSecSlot) + "/CH:" + entry.getSourcePhysicalChlNumber());					
					valueElementArr.add(entry.isCheckCompleted() ? "OK" : "Processing");
					if (!entry.isCheckCompleted()) isNotCompleteYet = true;
					
					valueElementArr.add(entry.getFinishCount() + "/" + (entry.isCheckCompleted()? entry.getTestCount() : entry.getFinishCount()));
					
					double tripTimeInMs = (entry.isCheckCompleted()? entry.getTimeSpentOfUsec()/1000.0 : 0.0);
					
					if (tripTimeInMs == 0)
					{
						valueElementArr.add("0ms");
						valueElementArr.add("--"); 					
					}
					else if (tripTimeInMs < 1.0)
					{
						valueElementArr.add("<1ms");
						valueElementArr.add(Tool.getSizeUnitString((64 * (entry.getFinishCount()) * 1000 / tripTimeInMs), 1024) + "/s"); 					
					}
					else
					{
						valueElementArr.add(tripTimeInMs + "ms");
						valueElementArr.add(Tool.getSizeUnitString((64 * (entry.getFinishCount()) * 1000 / tripTimeInMs), 1024) + "/s"); 					
					}						
					
					if (entry.getAverageLatencyOfMsec() == -1 || !entry.isCheckCompleted()) // invalid?
					{
						valueElementArr.add("--"); 					
						valueElementArr.add("--"); 						
						valueElementArr.add("--"); 						
					}
					else
					{
						valueElementArr.add(Tool.getSizeUnitString(entry.getXferByteCount(), 1)); 
						valueElementArr.add(Tool.getSizeUnitString(entry.getXferByteLostCount(), 1)); 						 
						if (entry.getAverageLatencyOfMsec() <= 1)
							valueElementArr.add("<1ms"); 
						else
							valueElementArr.add(entry.getAverageLatencyOfMsec() + "ms"); 
					}
														
					valueTotalArr.add(valueElementArr);
					
					totalSend += entry.getTestCount();
					totalReceived += entry.getFinishCount();
					
					if (entry.getTestCount() > 0)
					{
						if (entry.getTestCount() == entry.getFinishCount())
						{
							totalSuccessEntries++;
							totalTransferSize += 64 * (entry.getFinishCount());
							totalLatency += tripTimeInMs;
						}
					}
				}
				
			}

			// no entry for this channel: the link is down
			if (isFirstElementOfThisChl)
			{
				ArrayList<String> valueElementArrP = new ArrayList<String>();
				valueElementArrP.add(srcCtlrPriSlot + "/CH:" + srcChl.getPhysicalChannelNumber());										
				valueElementArrP.add("Down"); 
				valueElementArrP.add("--"); 
				valueElementArrP.add("--"); 
				valueElementArrP.add("--"); 
				valueElementArrP.add("--");
				valueElementArrP.add("--");		
				valueElementArrP.add("--");		
				valueElementArrP.add("--");					
				valueElementArrP.add("--");					
				valueTotalArr.add(valueElementArrP);
			}
			
			// Without a reverse-direction entry, a Down row for the secondary slot is added only
			// when the source is redundant, since a single controller has no secondary slot.
			if (sourceDev.isRedundantEnabled() && isFirstElementOfThisChlR)
			{
				ArrayList<String> valueElementArrS = new ArrayList<String>();
				valueElementArrS.add(srcCtlrSecSlot + "/CH:" + srcChl.getPhysicalChannelNumber());															
				valueElementArrS.add("Down"); 
				valueElementArrS.add("--"); 
				valueElementArrS.add("--"); 
				valueElementArrS.add("--"); 
				valueElementArrS.add("--");
				valueElementArrS.add("--");		
				valueElementArrS.add("--");		
				valueElementArrS.add("--");					
				valueElementArrS.add("--");					
				valueTotalArr.add(valueElementArrS);
			}				
		}
		
		ArrayList<String>[] valueList = new ArrayList[valueTotalArr.size()];
		for (int i = 0; i < valueTotalArr.size(); i++)
		{		
			valueList[i] = (ArrayList<String>)valueTotalArr.get(i);					
		}
		
		// This repeats the per-type summary for the last group, which never meets a type change
		// inside the loop. It prints nothing of its own in UID mode, where the table is printed
		// without a description.
		String desc = "Send/Received: " + totalSend + "/" + totalReceived + "(Loss:" + df.format(totalSend == 0 ? 0.0 : (100 - (100 * totalReceived/(double)totalSend)))  + 
				"%), Average Latency: " + (totalReceived == 0 ? 0 : (totalLatency/totalReceived > 1 ? df.format(totalLatency/totalReceived) : "<1")) + "ms" +
				", Transfer: " + (totalLatency == 0 ? "0KB" : Tool.getSizeUnitString((1000 * (totalTransferSize / totalLatency)), 1024)) + "/s";

		if (!abort)
		{
			if (isDeviceID)
			{
				raidcmd.stdOP.setValues("", 2, 0, "", null, itemList, valueList);
				if (isOutputFile)
					strOutputToFile += raidcmd.stdOP.getOutput();
				
				// The whole report goes into the file, and only after all summaries are built. A
				// file that cannot be opened or written still reports success, but with a notice
				// that the output failed.
				raidcmd.println(raidcmd.stdOP.getOutput());
			}
			else
			{
				if (isFirstSummary)
				{
					isFirstSummary = false;
					this.stdOP.setValues("", 2, -2, desc, null, itemList, valueList);
				}					
				else
					this.stdOP.setValues("", 2, -2, desc, null, itemListNon, valueList);
					
				if (isOutputFile)
					strOutputToFile += stdOP.getOutput();
				
				raidcmd.println(stdOP.getOutput());
			}			
		}

		boolean outputFileSuccess = true;
		if (isOutputFile)
		{
			try
			{
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputFileName));
				out.write(strOutputToFile.getBytes());
				out.close();
			}
			catch (FileNotFoundException fnf)
			{
				outputFileSuccess = false;
			}
			catch (IOException e)
			{
				outputFileSuccess = false;
			}
		}
		
		if (isDeviceID)
		{
			if (!outputFileSuccess)
				raidcmd.stdOP.getOutput(0, "command_get_diagnostic_success_output_fail", new String[]{""});
			
			// Entries still processing lead to a hint to run again with the poll option. Abort
			// runs skip it, since they print no table.
			if (!abort && isNotCompleteYet)
			{
				raidcmd.stdOP.getOutput(0, "command_use_options_to_poll_results_again", new String[]{""});
			}
			
			return 0; 
		}
		else
		{
			if (!outputFileSuccess)
				return RaidToolLib.Successful(raidcmd, "command_get_diagnostic_success_output_fail", null);
			
			if (!abort && isNotCompleteYet)
				return RaidToolLib.Successful(raidcmd, "command_use_options_to_poll_results_again", null);
			
			return RaidToolLib.Successful(raidcmd); 
		}
	}

    private int showSnmptrap(RaidCmd raidcmd, String[] arrayParms) {
        
        // No arguments are accepted after the subcommand itself.
        if(arrayParms.length>1)	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]+""});
        
        // The configuration file lives in the reserved space, so without it there is nothing to
        // read.
        if(!raidcmd.m_device.isReservedSpaceAvailable())	return RaidToolLib.Fail(raidcmd, "command_cannot_access_reserved_space", null);
        
        byte[] snmpCfg =null;
        try{
        	snmpCfg= raidcmd.m_device.getAgent().readFileExt3("/cfg/snmp.cfg",raidcmd.m_device.deviceID);
        }catch(AgentException e){
    		return RaidToolLib.Fail(raidcmd,"command_SNMP_configure_not_exist", null);
    	}catch(IOException e){
    		return RaidToolLib.Fail(raidcmd);
    	}
        if(snmpCfg == null || snmpCfg.length==0)
        	return RaidToolLib.Fail(raidcmd,"command_SNMP_configure_not_exist", null);
        
        ArrayList<String> itemList=new ArrayList<String>();
        ArrayList[] valueList=null;
        
        itemList.add("Receiver");
        itemList.add("IP");
		itemList.add("Severity");
		final int CFG_HEADER_SIZE = 8;
		final int CFG_RECEIVER_DATA_SIZE = 64;//each receiver have 64 bytes
		int serviceEnabled=0, serviceSeverity=0, numOfReceivers=0;

        try {
        	if(snmpCfg != null && snmpCfg.length >0){
        		// Header layout: byte 2 is the enabled flag, bytes 4-5 are the receiver count, and
        		// byte 6 is the service severity.
        		serviceEnabled = Tool.getInt(snmpCfg, 2, 1);
        		numOfReceivers = Tool.getInt(snmpCfg, 4, 2);
        		serviceSeverity = Tool.getInt(snmpCfg, 6, 1);
        		System.out.println("service:  " + ((serviceEnabled==0)?"Disabled":"Enabled"));
        		System.out.println("severity: " + ((serviceSeverity==1)?"Notification":(serviceSeverity==2?"Warning":"Critical")));
        		// The receiver count comes from the file header. A buffer shorter than 8+count*64
        		// bytes makes Tool.getByte/getInt fail, and the catch below turns that into a
        		// generic failure.
        		valueList =new ArrayList[numOfReceivers];
        		for(int i=0;i<numOfReceivers;i++)
        		{
        			valueList[i] = new ArrayList();
        			// Each receiver record is 64 bytes after the 8-byte header. The first 63 bytes
        			// hold the IP text and are trimmed, and the last byte holds the severity. For
        			// example, receiver 2 starts at 8+2*64=136 and its severity byte is at 199.
        			String ip = (new String(Tool.getByte(snmpCfg, CFG_HEADER_SIZE+(i*CFG_RECEIVER_DATA_SIZE), CFG_RECEIVER_DATA_SIZE-1))).trim();
        			// Any severity other than 1 or 2 is shown as "Critical", the same mapping used
        			// for the service severity.
        			int severity = Tool.getInt(snmpCfg, CFG_HEADER_SIZE+(i*CFG_RECEIVER_DATA_SIZE)+(CFG_RECEIVER_DATA_SIZE-1), 1);
        			
            		valueList[i].add(i);
            		valueList[i].add(ip);
            		valueList[i].add(((severity==1?"Notification":(severity==2?"Warning":"Critical"))));
         		}
    		}
			else	return RaidToolLib.Fail(raidcmd,"command_SNMP_configure_not_exist", null);

			
      	} catch(Exception e) {
       		return RaidToolLib.Fail(raidcmd);
       	} 
        
        stdOP.setValues("", 2, 0, "command_show_receiver_shown", new String[]{numOfReceivers+""}, itemList, valueList);

        raidcmd.println(stdOP.getOutput());
        return 0;
	}
    

	
    private int showReplica(RaidCmd raidcmd, String[] arrayParms, boolean script){
		if (arrayParms.length > 5)	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[5]+""});

		boolean doInit=true;
		boolean showList = false, showAll = false;
		String parm="";
		
		HashMap<Long,Boolean> parmIDs = new HashMap<Long,Boolean>();
		
		for(int i=1;i<arrayParms.length;++i){
			try{
				if(arrayParms[i].equalsIgnoreCase("-l"))	showList = true;
				else if(arrayParms[i].startsWith("id=")){
					parm=arrayParms[i].substring("id=".length());
					StringTokenizer st=new StringTokenizer(parm,",");
					while(st.hasMoreTokens()){
						// IDs are hexadecimal and comma separated. A token that cannot be parsed
						// rejects the whole argument through the catch below.
						Long id=new Long(Long.parseLong(st.nextToken(), 16));
						// Each requested ID starts as not found. It is set to true when a matching
						// SMP is seen, so any ID still false afterwards is reported as
						// nonexistent.
						parmIDs.put(id, false);
					}
				}
				else if(arrayParms[i].startsWith("-a") && !showAll)	showAll = true;
                else if (arrayParms[i].equals("-noinit"))    doInit = false;
				else	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
			}
			catch(Exception e){
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
			}
		}

		ArrayList<SMP> smps=new ArrayList<SMP>();
		ArrayList<Device> devices = new ArrayList<Device>();
		devices.add(raidcmd.m_device);
		for (Device dev: devices) {
	        SpinProgressThread spThread=null;
	        if(doInit)	{
	            try	{
	                // The spinner is created before the init calls, so the finally block always
	                // has a thread to stop, even when initialisation fails.
	                spThread = new SpinProgressThread(raidcmd, true);
	                dev.initAllSASAndBASAndBAT();
	        		dev.initAllSMSAndSMP();
                    dev.initRemoteMediaExtents();
                    dev.initDateFmt();
				} catch(Exception e){
				} finally	{
				    spThread.setRun(false);
				}
	        }
			
			ArrayList<SMP> tmpSMPs = dev.dataManager.getEIObjects(32);
			// The return value is not used here. The call only fetches type-44 objects into the
			// data manager alongside the SMPs.
			dev.dataManager.getEIObjects(44);
			// An empty parm means no "id=" argument was given, so every job is listed. Rolled-back
			// jobs are kept only with -a.
			if(parm.equalsIgnoreCase("")){
				for(SMP smp: tmpSMPs){
					if(smp.isRollBack() && !showAll)	continue;
					smps.add(smp);
				}
			}
			else{
				for(SMP smp: tmpSMPs){
					if(parmIDs.get(smp.getSMPUid())!=null){
						// A requested job that is rolled back, without -a, stays marked as not
						// found and therefore produces the no-such-job error.
						if(smp.isRollBack() && !showAll)	continue;
						else{
							smps.add(smp);
							parmIDs.put(smp.getSMPUid(), true);
						}
					}
				}
			}
		}
		for(Long id: parmIDs.keySet()){
			if(parmIDs.get(id)==false)	return RaidToolLib.notExist(raidcmd,"command_no_such_replication_job", new String[]{Long.toHexString(id).toUpperCase()+""});
		}

		if(script){
			raidcmd.println(getReplicaOutput(raidcmd, smps, showList).getOutput(0, "command_show_replication_job_shown", new String[]{smps.size()+""}));
		}else{
			raidcmd.println(getReplicaOutput(raidcmd, smps, showList).getResult());
		}
		
		return 0;
	}
	
	private int showTrunkGroups(RaidCmd raidcmd, String[] arrayParms, boolean script){
		Device device = raidcmd.m_device;
		// At most one extra argument is accepted, which can only be -noinit.
		if(arrayParms.length>2)	return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[]{arrayParms[2]+""});
		boolean doInit = true;
		for(int i =1; i<arrayParms.length; ++i)	{
			if(arrayParms[i].equals("-noinit"))	doInit = false;
		}

		if(doInit){
			try{
				device.initAllChannels();
			}catch(Exception e){
				return RaidToolLib.Fail(raidcmd, "command_get_trunk_group_data_fail", null);
			}
		}

		// Support is checked after initialisation, because it may depend on the channel data just
		// loaded.
		if(!device.isSupportTrunkGroup())	return RaidToolLib.notSupportFW(raidcmd, "", null);

		ArrayList<ArrayList<Channel>> tgs = device.getAllTrunkGroups();

		
		JSONArray fsTrunkData = new JSONArray();
		int fsTrunkSize = 0;
		// On a GS device in dedicated mode, trunks reported by the file-service CLI are appended
		// after the controller trunk groups. Any failure leaves fsTrunkSize at 0, so only
		// controller rows are shown.
		if(device.isGS() && device.isDedicatedMode()){
			try {
				String trunkCmd = "trunk show -s";
				String oriResp = CommandHandler.executeFSSCommand(raidcmd, trunkCmd, "trunkShow", "Get");
				JSONObject obj = CommandHandler.generalGetCmdParser(oriResp);
				fsTrunkData = obj.getJSONArray("data");
				
				JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
				String code  = codeObj.getString("Return");
				// The return code is a "0x"-prefixed hex string. A nonzero code is only logged,
				// and the data is still used.
				int intCode = Integer.parseInt(code.substring(2), 16);
				if(intCode != 0){
					RaidToolLib.printDbg("Exception: fs cmd -trunk show failed!" + obj.toString());
				}
				// A single empty object in "data" means no trunks, so the size stays 0.
				if(obj.optJSONArray("data").getJSONObject(0).keys().hasNext()){
					fsTrunkSize = fsTrunkData.length(); //trunk number
				}
			} catch (Exception e) {
				RaidToolLib.printDbg("Exception: fs cmd -trunk show failed!", e);
			}
		}

		ArrayList<String> itemList=null;
		ArrayList[] valueList=null;
		
		int index=0;
		if(tgs!=null && tgs.size()>0){
			itemList=new ArrayList<String>();
			// The array is sized for both controller and FSS rows, and index keeps counting across
			// both loops.
			valueList=new ArrayList[tgs.size()+fsTrunkSize];
			
			itemList.add("Index");
			itemList.add("Channel-IDs");
			itemList.add("IPv4");
			itemList.add("IPv6");
			if(device.isGS() && device.isDedicatedMode()){
				itemList.add("Name");
			}
			
			for(ArrayList<Channel> tmp: tgs){
				valueList[index]=new ArrayList();
				String channels="";
				String ipv4="";
				String ipv6="";
				Vector<Integer> phhynum=new Vector<Integer>();
				for(Iterator<Channel> j=tmp.iterator();j.hasNext();){
					Channel c=j.next();
					channels+=Integer.toString(c.getPhysicalChannelNumber());
					if(j.hasNext())	channels+=", ";
				}
				
				// Addresses are read from the first channel, so every channel in a group is
				// treated as sharing one IP configuration.
				Channel cc = tmp.get(0);
				int ipv4Type=cc.getV6ChannelType()[0] ;
				int ipv6Type=cc.getV6ChannelType()[1] ;
				ArrayList<Object> listIndex =new ArrayList<Object>();
				byte[][] IPEntry =cc.getV6IPEntry(listIndex);
				// type 0: static, type 1: DHCP / auto
				if(ipv4Type==0){
					// IPEntry[1] holds the static entry and IPEntry[0] the dynamic one. Element 0
					// of each string array is IPv4 and element 1 is IPv6.
					byte[] stIPv6En=IPEntry[1];
					try {
						ipv4= cc.getIPStringArray(stIPv6En)[0];
					} catch (EIException e) {
					}
					
				}else{
					ipv4="DHCP";
					byte[] dyIPv6En=IPEntry[0];
					try {
						String ipDHCP= cc.getIPStringArray(dyIPv6En)[0];
						if(ipDHCP.length()!=0){
							ipDHCP=ipDHCP+" ";
							ipDHCP=ipDHCP+"(";
							ipDHCP=ipDHCP+ipv4+")";
							
							ipv4=ipDHCP;
						}
					} catch (EIException e) {
					}
				}
				
				if(ipv6Type==0){
					byte[] stIPv6En=IPEntry[1];
					try {
						// A static IPv6 setting counts as configured only when the address, mask
						// and gateway are all present.
						if(cc.getIPStringArray(stIPv6En)[1].length()==0 ||
								cc.getIPMaskStringArray(stIPv6En)[1].length()==0 ||
								cc.getIPGateStringArray(stIPv6En)[1].length()==0){
							ipv6="Disabled";									
						}else{									
							ipv6= cc.getIPStringArray(stIPv6En)[1];	
						}
					} catch (EIException e) {
					}
					
				}else if(ipv6Type==1) {
					ipv6="Auto";
					byte[] dyIPv6En=IPEntry[0];
					try {
						String ipDHCP= cc.getIPStringArray(dyIPv6En)[1];
						if(ipDHCP.length()!=0){
							ipDHCP=ipDHCP+" ";
							ipDHCP=ipDHCP+"(";
							ipDHCP=ipDHCP+ipv6+")";
							ipv6=ipDHCP;
						}
					} catch (EIException e) {								
					}
				
				}else{
					ipv6="Disabled";
				}
				
				valueList[index].add(Integer.toString(index));
				valueList[index].add(channels);
				valueList[index].add(ipv4);
				// Collapses runs of two or more ":0" groups into "::" (e.g. "fe80:0:0:0:1" becomes
				// "fe80::1"), but only when the same run does not appear again later in the
				// address.
				valueList[index].add(ipv6.replaceAll("((?::0\\b){2,}):?(?!\\S*\\b\\1:0\\b)(\\S*)", "::$2"));
				if(device.isGS() && device.isDedicatedMode()){
					valueList[index].add("");
				}
				index++;
			}
		}else if(fsTrunkSize > 0){
			itemList=new ArrayList<String>();
			valueList=new ArrayList[fsTrunkSize];
			
			itemList.add("Index");
			itemList.add("Channel-IDs");
			itemList.add("IPv4");
			itemList.add("IPv6");
			if(device.isGS() && device.isDedicatedMode()){
				itemList.add("Name");
			}
		}
		//fss trunk data
		if(fsTrunkSize > 0){
			for(int trunkIdx = 0; trunkIdx < fsTrunkData.length(); trunkIdx++){
				try{
					valueList[index] = new ArrayList();
					JSONObject trunkObj = fsTrunkData.getJSONObject(trunkIdx);
					String trunkName = "";
					Iterator<String> keys = trunkObj.keys();
					while(keys.hasNext()){
						String key = keys.next();
						// The trunk's name is the first key starting with "trunk", and it also
						// keys its channel list.
						if(key.matches("trunk.*")){
							trunkName = key;
							break;
						}
					}
					JSONArray chList = trunkObj.getJSONArray(trunkName);
					
					String chListStr = "";
					// masterCh is computed here but not used further in this method.
					int masterCh = 99;
					for(int j = 0; j< chList.length(); j++){
						String ch = chList.getString(j);
						// Each channel string carries a two-character prefix before its number,
						// and the prefix is dropped for display.
						String tempCh = ch.substring(2);
						if(Integer.parseInt(tempCh) < masterCh){ masterCh = Integer.parseInt(tempCh); }
						chListStr += tempCh;
						// isNull(j+1) is true past the end of the array, so no separator follows
						// the last channel.
						if( ! chList.isNull(j+1) ){
							chListStr += ", ";
						}
					}
				
					valueList[index].add(Integer.toString(index));
					valueList[index].add(chListStr);
					valueList[index].add(trunkObj.getString("ipv4"));
					valueList[index].add(trunkObj.getString("ipv6"));
					if(device.isGS() && device.isDedicatedMode()){
						valueList[index].add(trunkName);
					}
					index++;
				}catch(Exception e){
					
				}
			}
		}
		
		// When tgs is null, the count is the FSS trunks alone.
		stdOP.setValues("", 2, 0, "command_show_trunk_group_shown", new String[]{Integer.toString(tgs==null? fsTrunkSize:tgs.size()+fsTrunkSize)}, itemList, valueList);
		if(script){
			raidcmd.println(stdOP.getOutput());
		}else{
			raidcmd.println(stdOP.getResult());
		}
		return 0;
	}
	
	/**
	 * Returns one asterisk per character, so only the length of the password is revealed.
	 */
	private String passwordDisplay(String pwd){
		String ret="";
		int length=pwd.length();
		for(int i=0;i<length;i++){
			ret=ret.concat("*");
		}
		return ret;
	}
	
	private int showVVFlushSetting(RaidCmd raidcmd, String[] arrayParms, boolean script, boolean list) {
        Device dev = raidcmd.m_device;		
		StdOutput stdOP = raidcmd.stdOP;
		
        BAT vv=null;
        try{
        // The partition ID is given as hex in arrayParms[2]. The BAT lookup happens before -noinit
        // is parsed and before any re-initialisation.
        vv = dev.getBATObject(Long.parseLong(arrayParms[2], 16));
        }catch(NumberFormatException nfe){
        	return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
        }
        if(vv==null)	return RaidToolLib.notExist(raidcmd, "command_partition_not_exist", new String[]{arrayParms[2]+""});

        boolean doInit=true;
        for(int i=1;i<arrayParms.length;++i){
            if(arrayParms[i].equals("-noinit"))    doInit = false;
        }
        
        if(doInit)	{
        	try	{
        		dev.initAllSASAndBASAndBAT();
			} catch(Exception e){
			}
		}

        
        String[] flushSetArr = null;
         int len = 0;
         
        // An empty flush attribute means no entries, and len stays 0.
        if(!vv.getFlushInformationAttribute().equals("")){
        	flushSetArr=vv.getFlushInformation();
        	len=flushSetArr.length;
        }


        ArrayList itemList = new ArrayList();
		ArrayList[] valueList = new ArrayList[len];


        
		itemList.add("Index");
		itemList.add("Agent-IP");
		itemList.add("OS");
		itemList.add("Disk");

		String[] val;
		for(int i = 0 ; i<len;++i){	    
			// Each entry is "agent-ip,os[,disk]". A missing disk field is shown as blank.
			val = flushSetArr[i].split(",");
			valueList[i] = new ArrayList();
								
			valueList[i].add(String.valueOf(i));				
			valueList[i].add(val[0]);
			valueList[i].add(val[1]);				
			if(val.length>2){
				valueList[i].add(val[2]);
                            }
			else{
				valueList[i].add("");
			}
		}				
												
		// Mode 1 prints a list and mode 2 a table. With no rows, no header is passed.
		if(list)     raidcmd.stdOP.setValues("", 1, -1, "", null, len==0 ? null:itemList, valueList);
		else		 raidcmd.stdOP.setValues("", 2, -1, "", null, len==0 ? null:itemList, valueList);
		if(script)	raidcmd.println(stdOP.getOutput(0, "command_show_vvFlushSetting_shown", new String[]{""+len}));
		else		raidcmd.println(stdOP.getResult());
		return 0;
	}
    
    /**
	 * Shows the system information status table (only the "status" item is handled).
	 * @param raidcmd The object of RaidCmd.
	 * @param arrayParms The command parameters; arrayParms[1] is the item to query.
	 * @param script Print the script form of the output or the plain result.
	 * @param list Print the values as a list instead of a table.
	 */
    private int showSystemInfo(RaidCmd raidcmd, String[] arrayParms, boolean script, boolean list) throws JSONException {
    	// More than two arguments after the command is reported as a missing-parameter error.
    	if (arrayParms.length > 3) return RaidToolLib.noRequiredParamter(raidcmd);
    	Device target = raidcmd.m_device;
        StdOutput stdOP = raidcmd.stdOP;
        boolean doInit = true;

        for (int i = 1; i < arrayParms.length; i++) {
            String parm = arrayParms[i];
            if (parm.equals("-noinit"))     doInit = false;
        }
		
        // Only the "status" item produces output. Any other item returns 0 without printing
        // anything.
        if(arrayParms[1].equalsIgnoreCase("status")){
			if(doInit)	{
				try{
					target.initAllSAFTEDevices();
        		} catch(AgentException e){
        			e.printStackTrace();
        		} catch(EIException e){
        			e.printStackTrace();
        		}
			}
			// Each element is a five-entry array in the same order as the column headers below.
			JSONArray arr = getSystemInfoStatus(target);
			ArrayList itemList = new ArrayList();
			int len = arr.length();
			ArrayList[] valueList = new ArrayList[len];
			itemList.add("Type");
			itemList.add("Item");
			itemList.add("Value");
			itemList.add("Status");
			itemList.add("Replace");
			
			for(int i=0; i<len; ++i){
				JSONArray statusArr = arr.getJSONArray(i);
				valueList[i] = new ArrayList();
				
				valueList[i].add(statusArr.get(0));
				valueList[i].add(statusArr.get(1));
				valueList[i].add(statusArr.get(2));
				valueList[i].add(statusArr.get(3));
				valueList[i].add(statusArr.get(4));
			}
			
			if(list)     raidcmd.stdOP.setValues("", 1, -1, "", null, len==0 ? null:itemList, valueList);
			else		 raidcmd.stdOP.setValues("", 2, -1, "", null, len==0 ? null:itemList, valueList);
			if(script)	raidcmd.println(stdOP.getOutput(0, "command_show_systemInfoStatus _shown", new String[]{""+len}));
			else		raidcmd.println(stdOP.getResult());
		}
        return 0;
    }
    
    


	private JSONArray getSystemInfoStatus(Device target) {
		JSONObject vals = new JSONObject();
		JSONArray jArray = new JSONArray();
		JSONArray valarray = null;

		valarray = new JSONArray();
		valarray.put("SAFTEUnit_Controller");
		valarray.put("ControllerSetting_CacheSize");
		valarray.put(target.getCachesizeStr());
		// Both bits are taken from the low int of the page-31 mode. Bit 0 must be set and bit 12
		// must be clear for the forced write-through marker to be shown. For example, mode 0x1001
		// gives no marker and mode 0x0001 does.
		long mode = target.getPage31().getMode();
		boolean isMODE_AutoForcedWriteThrough = ((int) mode & 1) == 1;
		boolean isMODE_AutoForcedWriteThrough_IgnoreLC = (((int) mode & 0x1000) >> 12) == 0;

		if (isMODE_AutoForcedWriteThrough && isMODE_AutoForcedWriteThrough_IgnoreLC) {

			valarray.put("AppendForcedWT");
		} else {
			valarray.put("");
		}
		valarray.put("");
		jArray.put(valarray);

		valarray = new JSONArray();
		valarray.put("SAFTEUnit_Controller");
		valarray.put("ControllerSetting_FwVersion");
		valarray.put(target.getFWVersion());
		valarray.put("");
		valarray.put("");
		jArray.put(valarray);

		valarray = new JSONArray();
		valarray.put("SAFTEUnit_Controller");
		valarray.put("ControllerSetting_BrVersion");
		valarray.put(target.getBRVersion());
		valarray.put("");
		valarray.put("");
		jArray.put(valarray);

		valarray = new JSONArray();
		valarray.put("SAFTEUnit_Controller");
		if (target.isRedundantEnabled()) {
			if(target.getControllerSlot()==0){
				valarray.put("ControllerSetting_SerialNo__@@__ - __@@__SlotAController__@@__ (__@@__Primary__@@__)");
			}else{
				valarray.put("ControllerSetting_SerialNo__@@__ - __@@__SlotBController__@@__ (__@@__Primary__@@__)");
			}
		} else {
			valarray.put("ControllerSetting_SerialNo");
		}
		// The serial number is shown in decimal and in upper-case hex, for example 255 becomes
		// "255 (0xFF)".
		valarray.put(target.getSerialNum()+" (0x"+Integer.toHexString(target.getSerialNum()).toUpperCase()+")");
		valarray.put("");
		valarray.put("");
		jArray.put(valarray);

		// A secondary row is added only when redundancy is on and the peer serial string is not
		// empty. The slot labels are the reverse of those used for the primary row.
		if ((target.isRedundantEnabled()) && 
				(!target.getRedundantSerialNumberStr().equals(""))) {
			valarray = new JSONArray();
			valarray.put("SAFTEUnit_Controller");
			if(target.getControllerSlot()==0){
				valarray.put("ControllerSetting_SerialNo__@@__ - __@@__SlotBController__@@__ (__@@__Secondary__@@__)");
			}else{
				valarray.put("ControllerSetting_SerialNo__@@__ - __@@__SlotAController__@@__ (__@@__Secondary__@@__)");
			}
			valarray.put(target.getRedundantSerialNumberStr());
			valarray.put("");
			valarray.put("");
			jArray.put(valarray);
		}
		try
		{
			for (Iterator<SAFTEUnit> keyIt = target.SAFTEDevices.keySet().iterator();
					keyIt.hasNext();) {
				SAFTEUnit unit = keyIt.next();

				// The cast assumes each map value is the package's CopyOnWriteArrayList. Any other
				// list type throws a ClassCastException, which ends the whole scan in the catch
				// below.
				for (Iterator<SAFTEDevice> it = ((CopyOnWriteArrayList) target.SAFTEDevices
						.get(unit)).iterator(); it.hasNext();) {
					SAFTEDevice dev = (SAFTEDevice) it.next();

					// device types that are not listed in the system information
					if ((dev.typeCode == 13) || 
							(dev.typeCode == 17) || 
							(dev.typeCode == 12) ||
							(dev.typeCode == 4)) {
						continue;
					}

					// Devices with an empty or null description are skipped, so no row is built
					// for them.
					if ((dev.deviceString != null) && (dev.deviceString.length() > 0)) {
						valarray = new JSONArray();
						// If a unit type code is not 1 to 5, no unit label is added, and that row
						// has one entry fewer than the others.
						if(unit.typeCode==2) {
							valarray.put("SAFTEUnit_Controller");
						}
						else if(unit.typeCode==4) {

							valarray.put("SAFTEUnit_SES__@@__ - __@@__SAFTEUnit_SES_ChannelNo__@@__:__@@__"+unit.channelNum+"__@@__, __@@__SAFTEUnit_SES_DeviceId__@@__:__@@__"+unit.deviceID);
						}
						else if(unit.typeCode==3) {
							valarray.put("SAFTEUnit_I2C");
						}
						else if(unit.typeCode==1) {
							valarray.put("SAFTEUnit_SAFTE");
						}
						else if(unit.typeCode==5) {
							valarray.put("SAFTEUnit_UPS");
						}
						String str = "";
						str += langTransfer(dev.deviceString,false,null);

						if (unit.typeCode == 5) {
							String UPSip = ((UPS)dev).getUPSACIPstring();
							if (!UPSip.equals(""))
							{
								str += "__@@__(__@@__" + UPSip + "__@@__)__@@__";
							}
						}

						// Bit 1 of controllerState marks the peer controller's unit. Its devices
						// are left out when redundancy is off, and tagged as Redundant otherwise.
						if ((unit.typeCode == 2) && ((unit.controllerState >> 1 & 1) == 1))
						{
							if (!target.isRedundantEnabled()){
								continue;
							}
							str += "__@@__(__@@__systemSetting_Redundant__@@__)__@@__";

						}

						if (((unit.typeCode == 4) && (unit.logicalUnitIDString != null))
								&& (unit.logicalUnitIDString.length() > 0))
						{
							int enclosureID = -1;
							int jbodIdx = -1;

							// jbodIdx is the 1-based position of the last JBOD whose entry at
							// index 4 equals the unit's enclosure ID. It stays -1 when no entry
							// matches. The text ", " is appended even when enclosureID is -1.
							if (unit.enclosureID != -1) {
								enclosureID = unit.enclosureID;
								for (int i = 1; i < (target.getJBODCount() + 1); i++)
								{
									// A non-numeric entry at index 4 throws a
									// NumberFormatException, which aborts the remaining rows.
									int enID = Integer.parseInt(
											((Vector) target.dataManager.getEIObjects(
													DataManager.JBOD)
													.get(i-1)).get(4).toString());
									if (enID == enclosureID)
									{
										jbodIdx = i;
									}
								}
							}
							str = str + "__@@__, __@@__" + (enclosureID == -1 ? "" : new StringBuilder("__@@__ JBOD__@@__").append(jbodIdx).append("__@@__ (__@@__").append(enclosureID).append("__@@__)__@@__").toString());
						}
						else if ((unit.typeCode == 3) && (unit.I2CIndex > 0)) {
							int enclosureID = -1;
							int jbodIdx = -1;

							if (unit.enclosureID != -1) {
								enclosureID = unit.enclosureID;
								for (int i = 1; i < (target.getJBODCount() + 1); i++) {
									int enID = Integer.parseInt(
											((Vector<Object>) target.dataManager.getEIObjects(
													DataManager.JBOD)
													.get(i-1)).get(4).toString());
									if (enID == enclosureID) {
										jbodIdx = i;
									}
								}
							}
							str = str + "__@@__, __@@__" + (enclosureID == -1 ? "" : new StringBuilder("__@@__ JBOD__@@__").append(jbodIdx).append("__@@__ (__@@__").append(enclosureID).append("__@@__)__@@__").toString());
						}

						if (dev.typeCode == 11)
						{
							// For type 11 this replaces the whole label built so far with the
							// Battery text, including any enclosure suffix, and the redundant
							// check is then applied again.
							str = langTransfer(new Battery(dev).toString(),false,null);
							if ((unit.typeCode == 2) && (unit
									.controllerState >> 1 & 0x1) == 1)
							{
								if (!target.isRedundantEnabled())
								{
									continue;
								}
								str += "__@@__(__@@__systemSetting_Redundant__@@__)__@@__";
							}
						}

						if (dev.typeCode == 14) {
							// The host-board index is 0-based, so the shown number is index + 1.
							int HostBoardIndex = ((HostBoard)dev).getHostBoardIndex();
							int index = HostBoardIndex + 1;
							if (target.isSupportDualHostBoard()) {
								str += "__@@__ #__@@__" + index;
							}

							str += "__@@__(__@@__";

							HashMap<String,String> dicSlotToBoardNumber = InfoTreeNodeList.getHostBoardSerialNumber(target,HostBoardIndex);
							if(target.getControllerSlot()==0){
								// The branch chosen depends on whether "Redundant" is already in
								// str, which is only added above for the peer controller's unit.
								// This picks the board serial that belongs to the local slot or
								// the peer slot.
								if(dicSlotToBoardNumber.containsKey("slotA") && !str.contains("Redundant")){
									str += "systemSetting_SlotA__@@__: __@@__"+dicSlotToBoardNumber.get("slotA")+"__@@__";
								}
								if(dicSlotToBoardNumber.containsKey("slotB") && str.contains("Redundant")){
									str += "systemSetting_SlotB__@@__: __@@__"+dicSlotToBoardNumber.get("slotB")+"__@@__";
								}
							}else{
								if(dicSlotToBoardNumber.containsKey("slotA") && str.contains("Redundant")){
									str += "systemSetting_SlotA__@@__: __@@__"+dicSlotToBoardNumber.get("slotA")+"__@@__";
								}
								if(dicSlotToBoardNumber.containsKey("slotB") && !str.contains("Redundant")){
									str += "systemSetting_SlotB__@@__: __@@__"+dicSlotToBoardNumber.get("slotB")+"__@@__";
								}
							}

							str += "__@@__)__@@__";

							// Without redundancy the slot prefixes are stripped, but the serial
							// value and the surrounding parentheses are kept.
							if (!target.isRedundantEnabled()){

								String slotA = "systemSetting_SlotA__@@__: __@@__";
								String slotB = "systemSetting_SlotB__@@__: __@@__";
								str = str.replace(slotA,"").replace(slotB,"");
							}

						}
						valarray.put(str);

						valarray.put(dev.getDeviceValueString());

						if (unit.typeCode == 5) {
							// A UPS with no AC IP string is reported as "Disabled" and gets no
							// fifth entry. Its row therefore has one entry fewer than the non-UPS
							// rows.
							String UPSstatus = "Disabled";
							if (!((UPS)dev).getUPSACIPstring().equals("")) {
								UPSstatus = dev.getStatusString();
							}
							valarray.put(UPSstatus);
						}
						else {
							JSONObject replaceObj = new JSONObject();

							// replaceObj is filled only for battery or cache-backup status. It
							// carries the "{0}" substitution for the title.
							valarray.put(langTransfer(dev.getStatusString(),true,replaceObj));

							if (replaceObj.length() > 0) {
								valarray.put(replaceObj);
							} else {
								valarray.put("");
							}
						}

						jArray.put(valarray);
					}
				}
			}
		}
		catch (Exception ex) {
			Tool.printDebugMsg(ex);
			ex.printStackTrace();
		}

		return jArray;
	}

	/**
	 * When isStatus is true, known English status phrases are mapped to message keys. The first
	 * matching component group wins, and unmatched text is returned unchanged. When isStatus is
	 * false, component names inside the label are wrapped as keys instead. The arguments to
	 * replaceAll are regex patterns, but the plain words used here have no special characters.
	 */
	private static String langTransfer(String source, boolean isStatus, JSONObject replaceObj) throws JSONException {
		
		String result =source;
		if(isStatus){
			if(source.indexOf("PSU")>=0){
				if(source.indexOf("NOT Present")>=0){
					result = "systemSetting_info_status_PSUnotPresent";
				}else if(source.indexOf("OFF")>=0){
					result = "systemSetting_info_status_PSUOFF";
				}else if(source.indexOf("functioning normally")>=0){
					result = "systemSetting_info_status_PSUfuncNormal";
				}else if(source.indexOf("malfunctioning")>=0){
					result = "systemSetting_info_status_PSUmalfunction";
				}
			}else if(source.indexOf("Cooling fan")>=0){
				if(source.indexOf("NOT Present")>=0){
					result = "systemSetting_info_status_FANnotPresent";
				}else if(source.indexOf("OFF")>=0){
					result = "systemSetting_info_status_FANOFF";
				}else if(source.indexOf("malfunctioning")>=0){
					result = "systemSetting_info_status_FANmalfunction";
				}else if(source.indexOf("in lowest speed")>=0){
					result = "systemSetting_info_status_FANlowest";
				}else if(source.indexOf("in second lowest speed")>=0){
					result = "systemSetting_info_status_FANsecondlowest";
				}else if(source.indexOf("in the third lowest speed")>=0){
					result = "systemSetting_info_status_FANthirdlowest";
				}else if(source.indexOf("in intermediate speed")>=0){
					result = "systemSetting_info_status_FANintermediate";
				}else if(source.indexOf("in the third highest speed")>=0){
					result = "systemSetting_info_status_FANthirdhighest";
				}else if(source.indexOf("in the second highest speed")>=0){
					result = "systemSetting_info_status_FANsecondhighest";
				}else if(source.indexOf("in highest speed")>=0){
					result = "systemSetting_info_status_FANhighest";
				}
			}else if(source.indexOf("Temp.")>=0){
				if(source.indexOf("NOT Present")>=0){
					result = "systemSetting_info_status_TempnotPresent";
				}else if(source.indexOf("NOT Activated")>=0){
					result = "systemSetting_info_status_TempnotActivate";
				}else if(source.indexOf("Sensor malfunctioning")>=0){
					result = "systemSetting_info_status_Tempmalfunction";
				}else if(source.indexOf("within safe range")>=0){
					// "Temp." is matched before "Voltage", so text containing both is treated as a
					// temperature.
					result = "systemSetting_info_status_TempSafeRange";
				}else if(source.indexOf("Cold Temp. Warning")>=0){
					result = "systemSetting_info_status_TempColdWarning";
				}else if(source.indexOf("Hot Temp. Warning")>=0){
					result = "systemSetting_info_status_TempHotWarning";
				}else if(source.indexOf("Cold Temp. Limit Exceeded")>=0){
					result = "systemSetting_info_status_TempColdLimitExceeded";
				}else if(source.indexOf("Hot Temp. Limit Exceeded")>=0){
					result = "systemSetting_info_status_TempHotLimitExceeded";
				}
			}else if(source.indexOf("Voltage")>=0){
				if(source.indexOf("NOT Present")>=0){
					result = "systemSetting_info_status_VoltagenotPresent";
				}else if(source.indexOf("NOT Activated")>=0){
					result = "systemSetting_info_status_VoltagenotActivate";
				}else if(source.indexOf("Sensor malfunctioning")>=0){
					result = "systemSetting_info_status_Voltagemalfunction";
				}else if(source.indexOf("within acceptable range")>=0){
					result = "systemSetting_info_status_VoltageSafeRange";
				}else if(source.indexOf("Low Voltage Warning")>=0){
					result = "systemSetting_info_status_VoltageLowWarning";
				}else if(source.indexOf("High Voltage Warning")>=0){
					result = "systemSetting_info_status_VoltageHighWarning";
				}else if(source.indexOf("Low Voltage Limit Exceeded")>=0){
					result = "systemSetting_info_status_VoltageLowLimitExceeded";
				}else if(source.indexOf("High Voltage Limit Exceeded")>=0){
					result = "systemSetting_info_status_VoltageHighLimitExceeded";
				}
			}else if(source.indexOf("Battery Backup Unit")>=0 || source.indexOf("Cache Backup Module")>=0){
				if(source.indexOf("disabled")>=0){
					result = "systemSetting_info_status_Batterydisabled";
				}else if(source.indexOf("NOT Present")>=0){
					result = "systemSetting_info_status_BatterynotPresent";
				}else if(source.indexOf("malfunctioning")>=0){
					result = "systemSetting_info_status_Batterymalfunction";
				}else if(source.indexOf("charging ON")>=0){
					result = "systemSetting_info_status_BatterychargingON";
				}else if(source.indexOf("charging OFF")>=0){
					result = "systemSetting_info_status_BatterychargingOFF";
				}
				// A replacement is added only when the caller passes an object. Label calls pass
				// null.
				if(source.indexOf("Battery Backup Unit")>=0 && replaceObj != null){
					replaceObj.put("key", "{0}");
					replaceObj.put("value", "systemSetting_info_title_BatteryBackup");
				}else if(source.indexOf("Cache Backup Module")>=0 && replaceObj != null){
					replaceObj.put("key", "{0}");
					replaceObj.put("value", "systemSetting_info_title_CacheBackup");
				}
				// "not fully charged" contains "fully charged", so it is checked first
				if(source.indexOf("not fully charged")>=0){
					result += "__@@__(__@@__systemSetting_info_status_Batterynotfullycharged__@@__)__@@__";
				}else if(source.indexOf("fully charged")>=0){
					result += "__@@__(__@@__systemSetting_info_status_Batteryfullycharged__@@__)__@@__";
				}else if(source.indexOf("charge critically low")>=0){
					result += "__@@__(__@@__systemSetting_info_status_Batterycriticallylow__@@__)__@@__";
				}else if(source.indexOf("completely drained")>=0){
					result += "__@@__(__@@__systemSetting_info_status_Batterycompletelydrained__@@__)__@@__";
				}
			}else if(source.indexOf("Host Board")>=0){
				if(source.indexOf("NOT Present")>=0){
					result = "systemSetting_info_status_HostBoardnotPresent";
				}else if(source.indexOf("functioning normally")>=0){
					result="systemSetting_info_status_HostBoardfuncNormal";
				}
			}
		}else{
			if(source.indexOf("PSU")>=0){
				result = result.replaceAll("PSU", "__@@__systemSetting_info_title_PSU__@@__");
			}

			if(source.indexOf("Cooling fan")>=0){
				result = result.replaceAll("Cooling fan", "__@@__systemSetting_info_title_FAN__@@__");
			}

			if(source.indexOf("Backplane")>=0){
				result = result.replaceAll("Backplane", "__@@__systemSetting_info_title_Backplane__@@__");
			}

			if(source.indexOf("CPU")>=0){
				result = result.replaceAll("CPU", "__@@__oneDevice_status_cpu__@@__");
			}

			if(source.indexOf("Controller")>=0){
				// Only "Controller" followed by a space is replaced, so a "Controller" at the end
				// of the string is left as is.
				result = result.replaceAll("Controller ", "__@@__SAFTEUnit_Controller__@@__");
			}

			if(source.indexOf("Cache Backup Module")>=0){
				result = result.replaceAll("Cache Backup Module", "__@@__systemSetting_info_title_CacheBackup__@@__");
			}
			if(source.indexOf("Battery Backup Unit")>=0) {
				result = result.replaceAll("Battery Backup Unit", "__@@__systemSetting_info_title_BatteryBackup__@@__");
			}
			if(source.indexOf("Host Board")>=0) {
				result = result.replaceAll("Host Board", "__@@__channels_HostBoard_HostBoard__@@__");
			}

			if(source.indexOf("Temperature")>=0){
				result = result.replaceAll("Temperature", "__@@__systemSetting_info_title_Temperature__@@__");
			}			
		}		
		return result;
	}

	/**
	 * arrayParms[1] is parsed as the LED-update flag, and anything other than "true" counts as
	 * false. "-noinit" anywhere from index 1 onward skips the device re-scan. Failures during the
	 * re-scan are printed and otherwise ignored.
	 */
	private int showEnclosureView(RaidCmd raidcmd, String[] arrayParms, boolean bIsGUI, boolean bExpandable) throws JSONException {

		int MAX_EnclosureKeys = ObjectKeys.EnclosureKeys.values().length;
		final int REQUIRED_LEAST_PARAMS = 2;
		if(arrayParms.length < REQUIRED_LEAST_PARAMS)
			return RaidToolLib.noRequiredParamter(raidcmd);

		int returnCode = 0;

		boolean updateEnclosureLed = Boolean.parseBoolean(arrayParms[1]);

		Device device = raidcmd.m_device;
		StdOutput stdOP = raidcmd.stdOP;

		// The count is taken before the re-scan. If the re-scan finds more RAID or JBOD units than
		// this count, the writes into arrValue below go out of range.
		int len = getEnclosureCount(device);

		boolean isInit = true;
		for(int i=1; i<arrayParms.length; i++)
		{
			if(arrayParms[i].equals("-noinit"))
				isInit = false;
		}
		
		if(isInit==true){
			try {
				device.initAllSAFTEDevices();
				device.setJBODAndEnclosure();
				device.setUpSlotOfEnclosure();
				device.setUpViewByModelName();
			} catch (AgentException e) {
				e.printStackTrace();
			} catch (EIException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ArrayList itemList = new ArrayList(MAX_EnclosureKeys);
		ObjectKeys.EnclosureKeys[] arrKeys = ObjectKeys.EnclosureKeys.values();
		for(int i=0;i<MAX_EnclosureKeys;i++){
			// add(index, value) requires the key codes to form a run from 0 with no gaps.
			// Otherwise an IndexOutOfBoundsException is thrown.
			itemList.add(arrKeys[i].code(),arrKeys[i].key());
		}

		@SuppressWarnings("unchecked")
		ArrayList<String>[] arrValue =  new ArrayList[len];
		ArrayList<SAFTEUnit> linux_Keys = new ArrayList<SAFTEUnit>(device.SAFTEDevices.keySet());
		int index = 0;
		for (SAFTEUnit boxkey : linux_Keys){
			if(boxkey.isRAID() || boxkey.isJBOD()){
				// Each enclosure row is prefilled with "" for every key, so getEnclosureJson only
				// has to set the columns it knows about.
				ArrayList<String> jArray = new ArrayList<String>(Collections.nCopies(MAX_EnclosureKeys,""));
				arrValue[index] = jArray;
				getEnclosureJson(jArray, boxkey,updateEnclosureLed);
				index++;
			}
		}
		// Mode 1 is used for the expandable output and mode 2 otherwise. With no enclosures the
		// item list is passed as null.
		if(bExpandable== true)
			raidcmd.stdOP.setValues("", 1, -1, "",
					null,
					len == 0 ? null : itemList, arrValue);
		else
			raidcmd.stdOP.setValues("", 2, -1, "",
					null,
					len == 0 ? null : itemList, arrValue);

		if (bIsGUI) {
			raidcmd.println(stdOP.getOutput(0, "command_show_enclosureView_shown", 
					new String[] { len+""}));
		}
		else {
			raidcmd.println(stdOP.getResult());
		}
		return returnCode;
	}


	/**
	 * Builds the enclosure state that is sent to the client: identity, disk
	 * slot layout, drawer data, model type and the status of each LED.
	 */
	private int getEnclosureJson(ArrayList valList, SAFTEUnit target,
			boolean isUpdateEnclosureLed) throws JSONException {
		String uniKey = "";

		valList.set(ObjectKeys.EnclosureKeys.ENC_CONTROLLERSLOT.code(),
				(target.device.getControllerSlot() == 0 ? "slot A"
						: "slot B"));
		valList.set(ObjectKeys.EnclosureKeys.ENC_JBOD.code(),
				target.isJBOD());
		
		Vector v = null;
		String modelDefName = null;
		if (target.isRAID())
			v = target.device.enclosure;
		else if (target.isJBOD())
			v = target.device.getJBODVectorByEncID(target.SN);

		if (v != null) {
			if (!target.isJBOD()) {
				uniKey = "raid";
			} else {
				// The JBOD key combines the enclosure ID and the logical channel, e.g. enclosure 3
				// on channel 5 gives "jbod3_5". A RAID enclosure always gets "raid".
				uniKey = "jbod" + target.enclosureID + "_"+ v.get(0);
			}
			valList.set(ObjectKeys.EnclosureKeys.ENC_KEY.code(), uniKey);
			valList.set(ObjectKeys.EnclosureKeys.ENC_LOGCHNUM.code(), v.get(0));
			if (target.isJBOD()) {
				valList.set(ObjectKeys.EnclosureKeys.ENC_NAME.code(), v.get(2));
				// Spaces become underscores so the name matches the keys passed to Device.getSets,
				// e.g. "X 100" gives "JBOD-X_100".
				modelDefName = "JBOD-" + v.get(2).toString().replaceAll(" ", "_");
			} else {
				valList.set(ObjectKeys.EnclosureKeys.ENC_NAME.code(), target.device.getModelName());
				modelDefName = target.device.getModelName().replaceAll(" ", "_");
			}
			valList.set(ObjectKeys.EnclosureKeys.ENC_ID.code(), v.get(4));
		}

		Device.SlotInfor[][] smap = null;

		if(target.isRAID())
			smap = target.device.getIdMap()[0];
		else if(target.isJBOD())
			smap = target.device.idMapMap.get(target.SN);
		int slotcount = 0;
		if (smap != null) {
			JSONArray jarr = new JSONArray();
			for (int i = 0; i < smap.length; i++) {
				JSONArray jarr2 = new JSONArray();
				for (int k = 0; k < smap[i].length; k++) {
					Disk d = target.device.getDiskObjectByPhyChl(
							smap[i][k].chl, smap[i][k].id);
					// Every slot is counted, including empty ones, so ENC_SLOTCOUNT equals the
					// total size of the grid.
					slotcount++;
					if (d != null)
						jarr2.put(d.getLogicalChScsiIDStr());
					else
						jarr2.put("");
				}
				jarr.put(jarr2);
			}
			valList.set(ObjectKeys.EnclosureKeys.ENC_DISKS.code(), jarr);
			valList.set(ObjectKeys.EnclosureKeys.ENC_SLOTCOUNT.code(), slotcount);
			valList.set(ObjectKeys.EnclosureKeys.ENC_DEVICEID.code(),
					Integer.toHexString(target.device.deviceID).toUpperCase());
		}

		ParseDef def = null;
		if (target.isRAID())
			def = target.device.modelDef[0];
		else if(target.isJBOD())
			def = target.device.modelDefMap.get(target.SN);
		
		if (def != null) {
			valList.set(ObjectKeys.EnclosureKeys.ENC_DISKTYPESMALL.code(),
					def.isSmallDiskType());
			valList.set(ObjectKeys.EnclosureKeys.ENC_DISKDIR.code(),
					def.getDiskDirection());

			if (def.hasDrawer()) {
				int[][] dmap = def.getDrawerBorderMap();
				JSONArray jarrd = new JSONArray();
				for (int i = 0; i < dmap.length; i++) {
					JSONArray jarrd2 = new JSONArray();
					for (int k = 0; k < dmap[i].length; k++) {
						jarrd2.put(dmap[i][k]);
					}
					jarrd.put(jarrd2);
				}
				valList.set(ObjectKeys.EnclosureKeys.ENC_DRAWER.code(), jarrd);
			}
		}
		
		String tempModelName = modelDefName;

		String RealModelName = target.device.getRealDeviceModelName();
		if(target.isRAID()) {
			// For these vendors, the shown model name replaces the reported real model name, so
			// the lookup below uses the same name as ENC_NAME.
			if(target.device.getVendorName().toUpperCase().contains("FORTUNET") ||
			   target.device.getVendorName().toUpperCase().contains("WINSYS")) {
				RealModelName = target.device.getModelName();
			}
		}

		// Model resolution order: a custom-model ".def" name applies only when the plain name is
		// "not-defined" in Device.getSets. Next comes a custom set. Last, the real or logo-based
		// name is looked up, with a shortened-name retry.
		if( (QuickFunc.isSupportCustomModel(tempModelName)).contains(".def") &&
				Device.getSets(tempModelName.replaceAll(" ", "_"), false).equals("not-defined")) {
			tempModelName = QuickFunc.isSupportCustomModel(tempModelName);
		}
		else if( (Device.getCustomSets(tempModelName, false)).contains(".def") ) {
			tempModelName = Device.getCustomSets(tempModelName, false);
		}
		else {
			if (target.isRAID()) {
				// For a RAID model name ending in "B", the logo name plus "B" is used. A non-empty
				// real model name still overrides it on the next step.
				if (tempModelName.endsWith("B")) {
					tempModelName = target.device.getLogoName() + "B";
				}
				if(!RealModelName.equals(""))
					tempModelName = RealModelName;
			}
			// ENC_REALMODELNAME is set only on this branch, before the name is replaced by the
			// result of Device.getSets. A ".def" match above leaves it unset.
			valList.set(ObjectKeys.EnclosureKeys.ENC_REALMODELNAME.code(),tempModelName);
			tempModelName = Device.getSets(tempModelName.replaceAll(" ",
					"_"), false);
			if (tempModelName.equals("not-defined")) {
				String modelname = "";
				// Shortened-name retry keeps at most the first two "_" parts, e.g. "AB_12_X"
				// becomes "AB_12". A name with two parts or fewer keeps only its first part, e.g.
				// "AB_12" becomes "AB".
				String[] specialmodelDefName = modelDefName.split("_");

				if (specialmodelDefName.length > 2) {
					modelname = specialmodelDefName[0] + "_"
							+ specialmodelDefName[1];
				} else {
					modelname = specialmodelDefName[0];
				}

				// A failed shortened lookup falls back to "not-defined", which later leads to the
				// "1.2.0" model type.
				try {
					tempModelName = Device.getSets(modelname.replaceAll(
							" ", "_"), false);
				} catch (Exception e) {
					tempModelName = "not-defined";
				}
			}
		}

		String enclosure_model_type = Device.getModelSets(tempModelName);

		if (enclosure_model_type.equals("not-defined")) {
			enclosure_model_type = "1.2.0";
		}
		// The model type string has the form "enclosure.controller.lcd". The "1.2.0" fallback
		// gives enclosure 1, controller 2 and lcd 0, so an undefined model never reaches
		// refreshStatus, which needs lcd_type 1.
		String[] model_type = enclosure_model_type.split("\\.");
		int enclosure_type = Integer.parseInt(model_type[0]);
		int constroller_type = Integer.parseInt(model_type[1]);
		int lcd_type = Integer.parseInt(model_type[2]);
		
		valList.set(ObjectKeys.EnclosureKeys.ENC_ENCLOSURETYPE.code(), enclosure_type);
		valList.set(ObjectKeys.EnclosureKeys.ENC_CONTROLLERTYPE.code(), constroller_type);
		valList.set(ObjectKeys.EnclosureKeys.ENC_LCDTYPE.code(), lcd_type);

		// read drawer status
		ArrayList EncDrawerStatus = new ArrayList();
		ArrayList EncDrawerOpened = new ArrayList();
		getEncDrawerInfor(target,EncDrawerStatus,EncDrawerOpened);
		
		valList.set(ObjectKeys.EnclosureKeys.ENC_DRAWERSTATUS.code(), EncDrawerStatus);
		valList.set(ObjectKeys.EnclosureKeys.ENC_DRAWEROPENED.code(), EncDrawerOpened);

		// LED refresh failures are only printed. The LED entries below then use whatever flag
		// values the fields already hold.
		try {
			if(isUpdateEnclosureLed) {
				ArrayList<SAFTEUnit> safteUnits = new ArrayList<SAFTEUnit>();
				init(true, false, target, def, safteUnits);
				if(target.isRAID()) {
					refreshIOStatus(target);
				}
				// Only lcd type 1 runs the full front-panel status refresh.
				if(lcd_type == 1 ) {
					refreshStatus(target,def,safteUnits);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		JSONArray ledmap = new JSONArray();
		boolean redundantOn = false;
		ArrayList Units = new ArrayList();
		HashMap JBODs = setJBOD(target);

		if (JBODs.size() > 0 && target.isJBOD()) {
			Vector jbodData = (Vector) JBODs.get(v.elementAt(6));
			Iterator units = target.device.SAFTEDevices.keySet().iterator();
			while (units.hasNext()) {
				// If several SAFTE units match the JBOD's channel and ID, the last one iterated is
				// kept, because the list is cleared before each add.
				SAFTEUnit u = (SAFTEUnit) units.next();
				if (((Integer) jbodData.get(0)).intValue() == u.channelNum
						&& ((Integer) jbodData.get(1)).intValue() == u.deviceID) {
					Units.clear();
					Units.add(u);
				}
			}
			ArrayList realDisks = target.device.dataManager.getEIObjects(11);
			int[][] altChlNo = null;
			SAFTEUnit safte_Unit = null;
			int alt = -1;
			for (int k = 0; k < realDisks.size(); k++) {
				Disk drv = (Disk) realDisks.get(k);
				if (Units.size() > 0) {
					safte_Unit = (SAFTEUnit) Units.get(0);
					altChlNo = drv.getAltPathPhyChlNo();
					// alt is taken from the first drive whose second path has 0 in its first
					// field. After that it does not change for the rest of the loop.
					if ((altChlNo != null) && altChlNo.length != 1
							&& (altChlNo[1][0] == 0) && alt == -1) {
						alt = altChlNo[1][1];
					}
					if (drv.isSESDevice()) {
						// Redundancy holds only if the enclosure's SES drive matches the unit's
						// ID, is reached on its own or the alternate channel, and has a usable
						// second path. A later SES drive that does not match resets the result to
						// false.
						if ((drv.getPhysicalChannelNumber() == safte_Unit.channelNum || alt == safte_Unit.channelNum)
								&& drv.getScsiID() == safte_Unit.deviceID
								&& alt != -1 && altChlNo[1][0] == 0) {
							redundantOn = true;
							break;
						} else
							redundantOn = false;
					}
				}

			}

			// Redundant mode on the controller, together with a known JBOD present state, forces
			// redundancy on regardless of the drive scan.
			if (target.device.isRedundantEnabled()
					&& target.getJBODPresentState() != -1) {
				redundantOn = true;
			}
		}
		boolean isRedundant = false;
		// A RAID enclosure counts as redundant only when redundancy is enabled and its status
		// string is not "Inactive".
		if (target.isRAID() && target.device.isRedundantEnabled()
				&& !target.device.getRedundantStatusString().equals("Inactive")) {
			isRedundant = true;
		}
		
		valList.set(ObjectKeys.EnclosureKeys.ENC_ISREDUNDANT.code(),
				(target.isJBOD() ? redundantOn : isRedundant));
		
		if (!target.isRAID()) {
			Vector jbodData = (Vector) JBODs.get(v.elementAt(6));
			Iterator units = target.device.SAFTEDevices.keySet().iterator();
			while (units.hasNext()) {
				SAFTEUnit unit = (SAFTEUnit) units.next();
				// Units with an empty serial number never set the service ID or serial number.
				if(!"".equals(unit.SN) && (unit.deviceID == ((Integer)jbodData.get(1)).intValue()) && unit.SN.equals((String) jbodData.get(5))) {
					int numDecimal = 0;
					try{
						// The serial number is parsed as hex, e.g. "1A2B" gives 6699. A serial
						// that cannot be parsed leaves the service ID at 0.
						numDecimal = Integer.parseInt(unit.SN, 16);
					}catch(Exception e){}
					
					valList.set(ObjectKeys.EnclosureKeys.ENC_SERVICEID.code() ,numDecimal);
					valList.set(ObjectKeys.EnclosureKeys.ENC_SERVICESN.code() , unit.SN);
				}
				else {
					String s = unit.SN;
				}
			}
		}
		else {
			int numDecimal = 0;
			try{
				numDecimal = Integer.parseInt(target.device.backplaneSN, 16);
			}catch(Exception e){}
			valList.set(ObjectKeys.EnclosureKeys.ENC_SERVICEID.code(), numDecimal);
			valList.set(ObjectKeys.EnclosureKeys.ENC_SERVICESN.code(), target.device.backplaneSN);
		}

		Enumeration set = def.leds.elements();
		while (set.hasMoreElements()) {
			JSONArray ledmap2 = new JSONArray();
			ArrayList leds = (ArrayList) set.nextElement();
			for (int i = 0; i < leds.size(); i++) {				
				JSONObject LEDDatas = new JSONObject();
				Led led = (Led) leds.get(i);
				LEDDatas.put("name", led.name);
				// Every entry starts with status 0, so LEDs whose name matches no branch are sent
				// as off.
				LEDDatas.put("status", 0);
				// Type 104 LEDs are front-panel indicators driven by the flag fields. Type 0 LEDs
				// are controller LEDs matched by name. Any other type is drawn from its attached
				// SAFTE device.
				if (led.type == 104) {
					if (led.name.equals("SERVICE")) {
						if(isSrvAct) {
							LEDDatas.put("status", 1);
							LEDDatas.put("hint", "Service LED is On.");
						}
						else {
							LEDDatas.put("status", 0);
							LEDDatas.put("hint", "Service LED is Off.");
						}
					}
					else if(led.name.equals("PSU")){
						LEDDatas.put("status", 1);
						if(!isPsuFail){
							LEDDatas.put("color", 1);//Green
							LEDDatas.put("hint", "Status is normal.");
						}
						else{
							LEDDatas.put("color", 2);//Red
							LEDDatas.put("hint", "The power supply unit has failed.");
						}
					}
					else if(led.name.equals("FAN")){
						LEDDatas.put("status", 1);
						if(!isFanFail){
							LEDDatas.put("color", 1);//Green
							LEDDatas.put("hint", "Status is normal.");
						}
						else{
							LEDDatas.put("color", 2);//Red
							LEDDatas.put("hint", "The cooling fan has failed.");
						}
					}
					else if(led.name.equals("TEMP")){
						LEDDatas.put("status", 1);
						if(!isTemperatureFail){
							LEDDatas.put("color", 1);//Green
							LEDDatas.put("hint", "Status is normal.");
						}
						else{
							LEDDatas.put("color", 2);//Red
							LEDDatas.put("hint", "The temperature has exceeded the safe range.");
						}
					}
					else if(led.name.equals("SYSTEM")){
						// A secondary controller in sync state (1) overrides the fault display
						// with amber flashing.
						if(sCtlrFPStatus == 1){
							LEDDatas.put("status", 3);//Flashing (Amber)
							LEDDatas.put("hint", "Status is controller synchronize.");
						}
						else{
							if(!isSysFaultPresent) {
								LEDDatas.put("status", 0);//N/A
								LEDDatas.put("hint", "Status is not present.");
							}
							else {
								LEDDatas.put("status", 1);//On
								if(!isSysFaultOn){
									LEDDatas.put("color", 1);//Green
									LEDDatas.put("hint", "Status is normal.");
								}
								else{
									LEDDatas.put("color", 2);//Red
									LEDDatas.put("hint", "The subsystem has failed.");
								}
							}
						}
					}
				} else if (led.type == 0) {
					if (led.name != null) {
						if (led.name.equals("BBU")) {
							Battery bat = (Battery) led.device;
							if (bat != null) {
								if (!bat.isEnable()) {
									LEDDatas.put("status", 0);
									LEDDatas.put("hint", bat.getStatusString());
								} else if (bat.isFail()) {
									LEDDatas.put("status", 0);
									LEDDatas.put("hint", bat.getStatusString());
								} else if (bat.isCharging) {
									LEDDatas.put("status", 2);
									LEDDatas.put("hint", bat.getStatusString());
								} else {
									LEDDatas.put("status", 1);//On Solid
									LEDDatas.put("hint", bat.getStatusString());
								}
							}
						} else if (led.name.equals("BBULINK")) {
							Battery bat = (Battery) led.device;
							Battery bat_sec = (Battery) led.device_redundant;
							if (bat != null) {
								if (!bat.isEnable()) {
									LEDDatas.put("status", 0);
									LEDDatas.put("hint", "Battery Backup Unit is disabled");
								} else if (bat.isNotPresent()) {//not present
									LEDDatas.put("status", 0);
									LEDDatas.put("hint", "Battery Backup Unit is not present");
								} else if ((bat.status & 0x000001) == 0x000001) {
									LEDDatas.put("status", 0);
								} else {
									LEDDatas.put("status", 1);//On Solid
									LEDDatas.put("color", 1);
									LEDDatas.put("hint", "Battery Backup Unit is present");
								}
							}
							if (bat_sec != null && target.device.isRedundantEnabled()) {
								if (!bat_sec.isEnable()) {
									LEDDatas.put("redundant_status", 0);
									LEDDatas.put("redundant_hint", "Battery Backup Unit is disabled");
								} else if (bat_sec.isNotPresent()) {//not present
									LEDDatas.put("redundant_status", 0);
									LEDDatas.put("redundant_hint", "Battery Backup Unit is not present");
								} else if ((bat_sec.status & 0x000001) == 0x000001) {
									LEDDatas.put("redundant_status", 0);
								} else {
									LEDDatas.put("redundant_status", 1);//On Solid
									LEDDatas.put("redundant_color", 1);
									LEDDatas.put("redundant_hint", "Battery Backup Unit is present");
								}
							}
						} else if (led.name.equals("BBUSTATUS")) {
							Battery bat = (Battery) led.device;
							Battery bat_sec = (Battery) led.device_redundant;
							if (bat != null) {
								if (!bat.isEnable()) {
									LEDDatas.put("status", 0);
									LEDDatas.put("hint", "Battery Backup Unit is disabled");
								} else if (bat.isNotPresent()) {//not present
									LEDDatas.put("status", 0);
									LEDDatas.put("hint", "Battery Backup Unit is not present");
								} else if ((bat.status & 0x000002) == 0x000002) {//charging
									LEDDatas.put("status", 2);//Blinking
									LEDDatas.put("color", 1);
									LEDDatas.put("hint", "Battery Backup Unit is Charging");
								} else if ((bat.status & 0x000001) == 0x000001) {//fail; abnormal
									LEDDatas.put("status", 1);//On
									LEDDatas.put("color", 1);
									LEDDatas.put("hint", "Battery Backup Unit is malfunctioning");
								} else {//ok, normal
									LEDDatas.put("status", 0);//off
									LEDDatas.put("hint", "Battery Backup Unit is Normal");
								}
							}
							if (bat_sec != null && target.device.isRedundantEnabled()) {
								if (!bat_sec.isEnable()) {
									LEDDatas.put("redundant_status", 0);
									LEDDatas.put("redundant_hint", "Battery Backup Unit is disabled");
								} else if (bat_sec.isNotPresent()) {//not present
									LEDDatas.put("redundant_status", 0);
									LEDDatas.put("redundant_hint", "Battery Backup Unit is not present");
								} else if ((bat_sec.status & 0x000002) == 0x000002) {//charging
									LEDDatas.put("redundant_status", 2);//Blinking
									LEDDatas.put("redundant_color", 1);
									LEDDatas.put("redundant_hint", "Battery Backup Unit is Charging");
								} else if ((bat_sec.status & 0x000001) == 0x000001) {//fail; abnormal
									LEDDatas.put("redundant_status", 1);//On
									LEDDatas.put("redundant_color", 1);
									LEDDatas.put("redundant_hint", "Battery Backup Unit is malfunctioning");
								} else {//ok, normal
									LEDDatas.put("redundant_status", 0);//off
									LEDDatas.put("redundant_hint", "Battery Backup Unit is Normal");
								}
							}
						} else if (led.name.equals("CBMSTATUS")) {
							Battery bat = (Battery) led.device;
							Battery bat_sec = (Battery) led.device_redundant;
							if (bat != null) {
								FlashCBM cbm = null;
								// The CBM device is chosen by the battery's own redundant flag, so
								// each battery is paired with the CBM on its controller.
								SAFTEDevice cbmDev = target.device.getCBMDevice(bat.isOnRedundant());
								if(cbmDev != null) cbm = new FlashCBM(cbmDev);
								
								if (!bat.isEnable()) {
									LEDDatas.put("status", 0);
									// The first 20 characters of the status string are dropped,
									// and the rest is used as the hint.
									LEDDatas.put("hint", bat.getStatusString().substring(20));
								}
								else if(bat.isNotPresent() || bat.isMalFunctioning()) {
									LEDDatas.put("status", 1);
									LEDDatas.put("color", 2);
									LEDDatas.put("hint", bat.getStatusString().substring(20));
								}
								else {
									if (cbm != null) {
										// A missing or faulty CBM is reported only when the CBM is
										// enabled. Otherwise the battery state decides the LED.
										if (cbm.isEnable() && (cbm.isNotPresent() || cbm.isMalFunctioning())) {
											LEDDatas.put("status", 1);
											LEDDatas.put("color", 2);
											LEDDatas.put("hint", cbm.getStatusString().substring(20));
										} else {
											if (bat.isCharging()) {
												LEDDatas.put("color", 1);
												LEDDatas.put("status", 2);
												LEDDatas.put("hint", bat.getStatusString().substring(20));
											} else {
												LEDDatas.put("status", 1);//On Solid
												LEDDatas.put("color", 1);
												LEDDatas.put("hint", bat.getStatusString().substring(20));
											}
										}
									} else {
										if (bat.isCharging()) {
											LEDDatas.put("status", 2);
											LEDDatas.put("color", 1);
											LEDDatas.put("hint", bat.getStatusString().substring(20));
										} else {
											LEDDatas.put("status", 1);
											LEDDatas.put("color", 1);
											LEDDatas.put("hint", bat.getStatusString().substring(20));
										}
									}
								}
							}
							if (bat_sec != null && target.device.isRedundantEnabled()) {
								FlashCBM cbm_sec = null;
								SAFTEDevice cbmDev_sec = target.device.getCBMDevice(bat_sec.isOnRedundant());
								if(cbmDev_sec != null) cbm_sec = new FlashCBM(cbmDev_sec);
								
								if (!bat_sec.isEnable()) {
									LEDDatas.put("redundant_status", 0);
									LEDDatas.put("redundant_hint", bat_sec.getStatusString().substring(20));
								}
								else if(bat_sec.isNotPresent() || bat_sec.isMalFunctioning()) {
									LEDDatas.put("redundant_status", 1);
									LEDDatas.put("redundant_color", 2);
									LEDDatas.put("redundant_hint", bat_sec.getStatusString().substring(20));
								}
								else {
									if (cbm_sec != null) {
										if (cbm_sec.isEnable() && (cbm_sec.isNotPresent() || cbm_sec.isMalFunctioning())) {
											LEDDatas.put("redundant_status", 1);
											LEDDatas.put("redundant_color", 2);
											LEDDatas.put("redundant_hint", cbm_sec.getStatusString().substring(20));
										} else {
											if (bat_sec.isCharging()) {
												LEDDatas.put("redundant_color", 1);
												LEDDatas.put("redundant_status", 2);
												LEDDatas.put("redundant_hint", bat_sec.getStatusString().substring(20));
											} else {
												LEDDatas.put("redundant_status", 1);//On Solid
												LEDDatas.put("redundant_color", 1);
												LEDDatas.put("redundant_hint", bat_sec.getStatusString().substring(20));
											}
										}
									} else {
										if (bat_sec.isCharging()) {
											LEDDatas.put("redundant_status", 2);
											LEDDatas.put("redundant_color", 1);
											LEDDatas.put("redundant_hint", bat_sec.getStatusString().substring(20));
										} else {
											LEDDatas.put("redundant_status", 1);
											LEDDatas.put("redundant_color", 1);
											LEDDatas.put("redundant_hint", bat_sec.getStatusString().substring(20));
										}
									}
								}
							}
						} else if (led.name.equals("BUSY")) {
							// BUSY combines host and drive activity of the primary controller
							// only.
							if ((isHostBusy || isDriveBusy)) {
								LEDDatas.put("status", 2); // Blinking
								LEDDatas.put("hint", "Host / Drive is busy");
							} else {
								LEDDatas.put("status", 0); // Off
							}
						} else if (led.name.equals("HOST")) {
							if (isHostBusy) {
								LEDDatas.put("color", 1); // Green
								LEDDatas.put("status", 2); // Blinking
								LEDDatas.put("hint", "Host busy");
							} else {
								LEDDatas.put("status", 0); // Off
								LEDDatas.put("hint", "Host Free");
							}
							if (isHostBusy_sec && target.device.isRedundantEnabled()) {
								LEDDatas.put("redundant_status", 2); // Blinking
								LEDDatas.put("redundant_color", 1); // color green
								LEDDatas.put("redundant_hint", "Host busy");
							} else {
								LEDDatas.put("redundant_status", 0); // Off
								LEDDatas.put("redundant_hint", "Host Free");
							}
						} else if (led.name.equals("DRIVE")) {
							if (isDriveBusy) {
								LEDDatas.put("color", 1);
								LEDDatas.put("status", 2);
								LEDDatas.put("hint", "Drive is busy");
							} else {
								LEDDatas.put("status", 0);
							}
							if (isDriveBusy_sec && target.device.isRedundantEnabled()) {
								LEDDatas.put("redundant_status", 2);
								LEDDatas.put("redundant_color", 1);
								LEDDatas.put("redundant_hint", "Drive is busy");
							} else {
								LEDDatas.put("redundant_status", 0);
							}
						} else if (led.name.equals("CACHE")) {
							if (isDirtyCache) {
								LEDDatas.put("status", 1);//on
								LEDDatas.put("color", 2);
								LEDDatas.put("hint", "Cache Dirty");
							} else {
								// This also clears the status stored on the shared Led object, not
								// just the JSON value.
								led.status = 0x00; // Off
								LEDDatas.put("status", 0);
								LEDDatas.put("hint", "Cache Clean");
							}
							if (isDirtyCache_sec && target.device.isRedundantEnabled()) {
								LEDDatas.put("redundant_status", 1);
								LEDDatas.put("redundant_color", 2);
								LEDDatas.put("redundant_hint", "Cache Dirty");
							} else {
								LEDDatas.put("redundant_status", 0);
								LEDDatas.put("redundant_hint", "Cache Clean");
							}
						} else if (led.name.equals("PARTNER")) {
							// PARTNER is lit only when the enclosure is redundant but the partner
							// is not OK. Status codes not listed in the switch light the LED
							// without a hint.
							if (isRedundant && !isRedundantOK)
							{
								LEDDatas.put("status", 1);//on
								switch (target.device.getRedundantStatus()) {
								case 63:
									LEDDatas.put("hint", "Redundant Controller is Failed");
									break;
								case 0:
									LEDDatas.put("hint", "Redundant Controller is Inactive");
									break;
								case 1:
									LEDDatas.put("hint", "Redundant Controller is Scanning");
									break;
								case 17:
									LEDDatas.put("hint", "Redundant Controller has Detected");
									break;
								case 18:
									LEDDatas.put("hint", "Redundant Controller is Enabled");
									break;
								}
							} else {
								LEDDatas.put("status", 0);//off
							}
						} else if (led.name.equals("READY")) {
							if (target.isRAID()) {
								if (pCtlrFPStatus == 1) {
									LEDDatas.put("status", 3);//Flashing (Amber)
									LEDDatas.put("hint", "Status is controller synchronize.");
								} else {
									LEDDatas.put("status", 1);//On
									LEDDatas.put("color", 1);//Green
									LEDDatas.put("hint", "Status is normal.");
								}
								if (isRedundant) {
									LEDDatas.put("redundant_status", 1);
									// If the partner is not OK, the redundant LED stays on with
									// color 3 and a "NOT Present" hint.
									if (isRedundantOK) {
										if (sCtlrFPStatus == 1) {
											LEDDatas.put("redundant_status", 3);
											LEDDatas.put("redundant_hint", "Status is controller synchronize.");
										} else {
											LEDDatas.put("redundant_color", 1);
											LEDDatas.put("redundant_hint", "Status is normal.");
										}
									} else {
										LEDDatas.put("redundant_color", 3);
										LEDDatas.put("redundant_hint", "is NOT Present");
									}
								}
							} else {
								// A JBOD present state of -1 means the colors come from the drive
								// paths. Color 1 means that path's first field is 0; color 3 means
								// any other value.
								if (target.getJBODPresentState() == -1) {
									ArrayList realDisks = target.device.dataManager.getEIObjects(11);
									int[][] altChlNo = null;
									SAFTEUnit safte_Unit = null;
									for (int k = 0; k < realDisks.size(); k++) {
										Disk drv = (Disk) realDisks.get(k);
										if (Units.size() > 0) {
											safte_Unit = (SAFTEUnit) Units.get(0);
											altChlNo = drv.getAltPathPhyChlNo();
											if (drv.isSESDevice()
													&& (drv.getPhysicalChannelNumber() == safte_Unit.channelNum)
													&& (drv.getScsiID() == safte_Unit.deviceID)) {
												LEDDatas.put("status", 1);
												LEDDatas.put("color", (altChlNo[0][0] == 0 ? 1 : 3));
												// A drive reported with a single path leaves the
												// redundant fields unset.
												if (altChlNo.length > 1) {
													LEDDatas.put("redundant_status", 1);
													LEDDatas.put("redundant_color", (altChlNo[1][0] == 0 ? 1 : 3));
												}
												break;
											}
										}
									}
								} else {
									int JBODstatus = target.getJBODPresentState();
									// Present state 0 shows the primary path as color 3, state 1
									// shows it as color 1, and both mark the redundant path
									// absent. State 2 reverses the colors. Any other state shows
									// both paths as color 1.
									switch (JBODstatus) {
									case 0:
										LEDDatas.put("status", 1);//on
										LEDDatas.put("color", 3);
										LEDDatas.put("hint", "Status is normal.");
										LEDDatas.put("redundant_status", 1);
										LEDDatas.put("redundant_color", 3);
										LEDDatas.put("redundant_hint", "is NOT Present");
										break;
									case 1:
										LEDDatas.put("status", 1);
										LEDDatas.put("color", 1);
										LEDDatas.put("hint", "Status is normal.");
										LEDDatas.put("redundant_status", 1);
										LEDDatas.put("redundant_color", 3);
										LEDDatas.put("redundant_hint", "is NOT Present");
										break;
									case 2:
										LEDDatas.put("status", 1);
										LEDDatas.put("color", 3);
										LEDDatas.put("redundant_status", 1);
										LEDDatas.put("redundant_color", 1);
										break;
									default:
										LEDDatas.put("status", 1);
										LEDDatas.put("color", 1);
										LEDDatas.put("redundant_status", 1);
										LEDDatas.put("redundant_color", 1);
									}
								}
							}
						} else if (led.name.equals("TEMP")) {
							LEDDatas.put("status", 0); //off
							LEDDatas.put("redundant_status", 0);
							boolean notInRange = false;
							boolean notInRange_sec = false;
							try {
								Iterator units = target.device.SAFTEDevices.keySet().iterator();
								while (units.hasNext()) {
									SAFTEUnit unit = (SAFTEUnit) units.next();
									// each unit stops at its first out-of-range sensor or at a device of type 17
									if (unit.typeCode == 2) {
										if (((unit.controllerState >> 1) & 0x1) == 1) {
											Iterator devs = ((CopyOnWriteArrayList) target.device.SAFTEDevices
													.get(unit)).iterator();
											while (devs.hasNext()) {
												SAFTEDevice dev = (SAFTEDevice) devs.next();
												if (dev.typeCode == 17) {
													break;
												} else if (dev.typeCode == 3) {
													// A failed sensor is skipped. Only a working sensor
													// outside its safe range raises the warning.
													if (!((TemperatureSensor) dev).isFail() && !((TemperatureSensor) dev).isWithinSafeRange()) {
														notInRange_sec = true;
														break;
													}
												}
											}
										} else {
											Iterator devs = ((CopyOnWriteArrayList) target.device.SAFTEDevices.get(unit)).iterator();
											while (devs.hasNext()) {
												SAFTEDevice dev = (SAFTEDevice) devs.next();
												if (dev.typeCode == 17) {
													break;
												} else if (dev.typeCode == 3) {
													if (!((TemperatureSensor) dev).isFail() && !((TemperatureSensor) dev).isWithinSafeRange()) {
														notInRange = true;
														break;
													}
												}
											}
										}
									} else {
										Iterator devs = ((CopyOnWriteArrayList) target.device.SAFTEDevices.get(unit)).iterator();
										while (devs.hasNext()) {
											SAFTEDevice dev = (SAFTEDevice) devs.next();
											if (dev.typeCode == 17) {
												break;
											} else if (dev.typeCode == 3) {
												if (!((TemperatureSensor) dev).isFail() && !((TemperatureSensor) dev).isWithinSafeRange()) {
													notInRange = true;
													notInRange_sec = true;
													break;
												}
											}
										}
									}
								}
							} catch (Exception ex) {
								Tool.printDebugMsg(ex);
								ex.printStackTrace();
							}
							if (notInRange) {
								LEDDatas.put("status", 1);//on
								LEDDatas.put("color", 2);
								LEDDatas.put("hint", "The temp. is not within safe range!!!");
							}
							if (notInRange_sec && target.device.isRedundantEnabled()) {
								LEDDatas.put("redundant_status", 1);//on
								LEDDatas.put("redundant_color", 2);
								LEDDatas.put("redundant_hint", "The temp. is not within safe range!!!");
							}
						} else if (led.name.equals("OWN")) {
							LEDDatas.put("status", 1);//on
						}
					}
				} else {
					// An LED with no device is skipped entirely, so its inner array holds fewer
					// entries than def.leds.
					if(led.device == null) continue;
					switch (led.device.typeCode) {
					case 1:
						// The PSU number is the last character of the device name, e.g. "PSU 2"
						// gives "Power Supply 2". This assumes a single-digit index.
						String psuNameStr = "Power Supply " + led.device.toString().substring(led.device.toString().length()-1);
						LEDDatas.put("name", psuNameStr);
						LEDDatas.put("status", 0);
						if(led.device.isFail()) {
							LEDDatas.put("status", 1);//on
							LEDDatas.put("color", 3);
							if(led.device.getStatusString().startsWith("PSU")) {
								// The hint drops the "PSU" prefix plus the two characters after it
								// (5 in all), or "Power Supply" plus three more characters (15 in
								// all).
								LEDDatas.put("hint", led.device.getStatusString().substring(5));
							}
							else if(led.device.getStatusString().startsWith("Power Supply")) {
								LEDDatas.put("hint", led.device.getStatusString().substring(15));
							}
							else {
								LEDDatas.put("hint", led.device.getStatusString());
							}
						}
						else {
							// With status bit 0x80 set, the LED stays off. Bit 0x01 or 0x40 shows
							// color 3; otherwise it shows color 1.
							if ((led.device.getStatus() & 0x80) == 0x00) {
								LEDDatas.put("status", 1);//on
								if((led.device.getStatus() & 0x01) > 0 || (led.device.getStatus() & 0x40) > 0) {
									LEDDatas.put("color", 3);
									if(led.device.getStatusString().startsWith("PSU")) {
										LEDDatas.put("hint", led.device.getStatusString().substring(5));
									}
									else if(led.device.getStatusString().startsWith("Power Supply")) {
										LEDDatas.put("hint", led.device.getStatusString().substring(15));
									}
									else {
										LEDDatas.put("hint", led.device.getStatusString());
									}
								}
								else if((led.device.getStatus() & 0x01) == 0 && (led.device.getStatus() & 0x80) != 0x80) {
									LEDDatas.put("color", 1);
									if(led.device.getStatusString().startsWith("PSU")) {
										LEDDatas.put("hint", led.device.getStatusString().substring(5));
									}
									else if(led.device.getStatusString().startsWith("Power Supply")) {
										LEDDatas.put("hint", led.device.getStatusString().substring(15));
									}
									else {
										LEDDatas.put("hint", led.device.getStatusString());
									}
								}
							}
						}
						break;
					case 2:
						String fanNameStr = led.device.toString();
						// The fan hint is the status string with the device name and a following
						// space removed. With an empty name, the whole status string is used.
						String fanHintStr = led.device.getStatusString().replace((led.device.toString() + " "), "");
						if(fanNameStr.equals("")) {
							fanHintStr = led.device.getStatusString();
						}
						if(!fanNameStr.equals("")) {
							if (fanNameStr.startsWith("CPU")) {
								// The name is rebuilt from the text after the first 7 characters
								// (CPU fan) or the first 11 characters (other fans) of the device
								// name.
								fanNameStr = "CPU Fan " + fanNameStr.substring(7);
							} else {
								fanNameStr = "Cooling Fan " + fanNameStr.substring(11);
							}
						}
						LEDDatas.put("name", fanNameStr);
						LEDDatas.put("status", 0);
						if(led.device.isFail()) {
							LEDDatas.put("status", 1);//on
							LEDDatas.put("color", 3);
							LEDDatas.put("hint", fanHintStr);
						}
						else {
							if ((led.device.getStatus() & 0x80) == 0x00) {
								LEDDatas.put("status", 1);//on
								if((led.device.getStatus() & 0x01) > 0 || (led.device.getStatus() & 0x40) > 0) {
									LEDDatas.put("color", 3);
									LEDDatas.put("hint", fanHintStr);
								}
								else if((led.device.getStatus() & 0x01) == 0 && (led.device.getStatus() & 0x80) != 0x80) {
									LEDDatas.put("color", 1);
									LEDDatas.put("hint", fanHintStr);
								}
							}
						}
						break;
					default:
						break;
					}
				}
				ledmap2.put(LEDDatas);
			}
			ledmap.put(ledmap2);
		}
		valList.set(ObjectKeys.EnclosureKeys.ENC_LEDSTATUS.code(), ledmap);
		// Always returns 0. All results are returned through valList.
		return 0;
	}
	
	/**
	 * Counts SAFTE units that are either RAID or JBOD enclosures; units of any other kind add
	 * nothing.
	 */
	private int getEnclosureCount(Device d) {
		int ret = 0;
		ArrayList<SAFTEUnit> units = new ArrayList<SAFTEUnit>(d.SAFTEDevices.keySet());
		for (SAFTEUnit unit : units) {
			if (unit.isRAID()) {
				ret++;
				continue;
			} else if (unit.isJBOD()) {
				ret++;
				continue;
			}
		}
		return ret;
	}
	
	/**
	 * Binds the LEDs in def to the SAFTE devices of target, and fills safteUnits with the units it
	 * used. A RAID target takes the first branch and a JBOD target the second. A target that is
	 * neither also takes the RAID branch, because seqNum stays 0.
	 */
	public void init(boolean init, boolean setRedundant, SAFTEUnit target,
			ParseDef def, ArrayList<SAFTEUnit> safteUnits) {
		Vector v = null;

		int ctlrSlot = 0;
		int enclosureSlot = 0;
		
		int seqNum = 0;
		if(target.isRAID()) {
			seqNum = 0;
		} else if(target.isJBOD()) {
			seqNum = 1;
		}
		
		// When init is false, setRedundant replaces whatever the device reported.
		if(target.device.isRedundantEnabled()) {
			isRedundant = true;
		}
		if (!init)
			this.isRedundant = setRedundant;

		switch (seqNum) {
		case 0:
			int fanIdx = 0, powerIdx = 0;

			ArrayList fanLeds;
			ArrayList powerLeds;

			// LED groups come from def: index 2 holds the fan LEDs and index 1 the power LEDs.
			fanLeds = def.getLed(2);
			powerLeds = def.getLed(1);
			def.getLed(0);
			// Devices are bound only on the first call; later calls just update the redundancy
			// flag.
			if (init) {
				ctlrSlot = target.device.getControllerSlot();

				for (Iterator iterator = target.device.SAFTEDevices.keySet().iterator(); iterator.hasNext();) {
					SAFTEUnit unit = (SAFTEUnit) iterator.next();
					// Units of type 2 are always taken. Type 3 is taken only when I2CIndex matches
					// enclosureSlot, which is 0 here. Type 4 is taken only when no I2C units have
					// been counted yet and it has a logical unit ID with SESIndex 0.
					if(unit.typeCode == 2) {
						;
					} else if (unit.typeCode == 3 && unit.I2CIndex == enclosureSlot) {
						;
					} else if (i2cTotal == 0 && 
							unit.typeCode == 4 && 
							unit.logicalUnitIDString != null && 
							unit.logicalUnitIDString.length() > 0 &&
							unit.SESIndex == 0) {
						;
					} else {
						continue;
					}
						
					CopyOnWriteArrayList targetDevices = new CopyOnWriteArrayList();
					safteUnits.add(unit);
					try {
						// If the device list can't be read, all SAFTE devices are reloaded and
						// this unit binds nothing on this pass.
						targetDevices.addAll((CopyOnWriteArrayList) target.device.SAFTEDevices.get(unit));
					} catch(Exception ex) {
						Tool.printDebugMsg(ex);
						ex.printStackTrace();
						try {
							target.device.initAllSAFTEDevices();
						} catch(Exception exIn) {
							;
						}
					}

					for (Iterator iterator1 = targetDevices
							.iterator(); iterator1.hasNext();) {
						SAFTEDevice dev = (SAFTEDevice) iterator1.next();
						switch (dev.typeCode) {
						case 1:
							if (powerLeds != null) { 
								try {
									// Each power or fan device takes the next free LED in order.
									// Index errors from running past the LED list are caught, so
									// extra devices are left unbound.
									Led led = (Led) powerLeds.get(powerIdx++);
									led.setDevice(dev);
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
							break;
						case 2:
							if (fanLeds != null) {
								if (target.device.getRealDeviceModelName().contains("GSe") || dev.safteUnit.typeCode != 2) {
									try {	// fan LEDs of type 2 units are only set on GSe models
										Led led = (Led) fanLeds.get(fanIdx++);
										led.setDevice(dev);
									} catch(Exception ex) {
										ex.printStackTrace();
									}
								}
							}
							break;
						case 11:
							Led led = def.getCtlrLed("BBU");
							Led led_bbuLink = def.getCtlrLed("BBULINK");
							Led led_bbuStatus = def.getCtlrLed("BBUSTATUS");
							Led led_cbmStatus = def.getCtlrLed("CBMSTATUS");
							// Battery LEDs are shared: the primary controller's device is the main
							// source, and the other controller's device is attached as the
							// redundant one.
							if (dev.isPrimary) {
								if (led != null)						led.setDevice(dev);
								if (led_bbuLink != null)			led_bbuLink.setDevice(dev);
								if (led_bbuStatus != null)		led_bbuStatus.setDevice(dev);
								if (led_cbmStatus != null)		led_cbmStatus.setDevice(dev);
							} else {
								if (led != null)						led.setRedundantDevice(dev);
								if (led_bbuLink != null) 		led_bbuLink.setRedundantDevice(dev);
								if (led_bbuStatus != null) 	led_bbuStatus.setRedundantDevice(dev);
								if (led_cbmStatus != null) 	led_cbmStatus.setRedundantDevice(dev);
							}
							break;
						}
					}
				}
			}
			break;
		case 1:
			// setJBOD also increments i2cTotal and sesTotal, so it must run before any check on
			// those totals.
			HashMap JBODs = setJBOD(target);
			synchronized (JBODs) {
				v = target.device.getJBODVectorByEncID(target.SN);
				if (JBODs.size() > 0 && v != null) {
					// The lookup key is element 6 of the enclosure vector from the device, matched
					// against the serial-number keys built by setJBOD.
					Vector jbodData = (Vector) JBODs.get(v
							.elementAt(6));
					for (Iterator iterator = target.device.SAFTEDevices
							.keySet().iterator(); iterator.hasNext();) {
						SAFTEUnit unit = (SAFTEUnit) iterator.next();

						if (unit.typeCode != 3
								&& unit.typeCode != 4) {
							continue;
						}
						if (unit.typeCode == 3
								&& unit.I2CIndex <= 0) {
							continue;
						}

						
						// A unit matches when its channel and device ID equal entries 0 and 1 of
						// the JBOD data. If several units match, the last one seen is kept,
						// because the list is cleared before each add.
						if (((Integer) jbodData.get(0)).intValue() == unit.channelNum
								&& ((Integer) jbodData.get(1))
										.intValue() == unit.deviceID) {
							safteUnits.clear();
							safteUnits.add(unit);
						}
					}

					fanIdx = 0;
					fanLeds = def.getLed(2);
					powerIdx = 0;
					powerLeds = def.getLed(1);
					
					SAFTEUnit unit = null;

					CopyOnWriteArrayList targetDevices = new CopyOnWriteArrayList();
					try {
						if (safteUnits.size() > 0) {
							unit = (SAFTEUnit) safteUnits.get(0);
						}
						// If safteUnits stayed empty, unit is null and the lookup is done with a
						// null key.
						if (target.device.SAFTEDevices.size() > 0) {
							CopyOnWriteArrayList ll = (CopyOnWriteArrayList) target.device.SAFTEDevices
									.get(unit);
							if(ll != null) {
								targetDevices.addAll(ll);
							}
						}
					} catch (Exception eEx) {
						Tool.printDebugMsg(eEx);
						eEx.printStackTrace();
						try {
							target.device.initAllSAFTEDevices();
						} catch(Exception exIn) {
							;
						}
					}

					for (Iterator iterator1 = targetDevices
							.iterator(); iterator1.hasNext();) {
						SAFTEDevice dev = (SAFTEDevice) iterator1.next();

						switch (dev.typeCode) {
						case 2:
							try {
								Led led = (Led) fanLeds.get(fanIdx++);
								led.setDevice(dev);
							} catch(IndexOutOfBoundsException iEx) {
								;
							}
							break;
						case 1:
							try {
								Led led = (Led) powerLeds.get(powerIdx++);
								led.setDevice(dev);
							} catch (Exception ex) {
							}
							break;
						}
					}
				}
			}
		}
	}

    /**
     * Samples the statistics pages twice in a row. A counter that grew between the two reads marks
     * the host side (true) or drive side (false) as busy. For example, read requests going from
     * 100 to 103 sets isHostBusy.
     */
    public void refreshIOStatus(SAFTEUnit target) {
    	HostDriveStatisticsPage_RWCount[] count = new HostDriveStatisticsPage_RWCount[4];
    	HostDriveStatisticsPage_RWCount[] count_sec = new HostDriveStatisticsPage_RWCount[4];

    	try {
    		count[0] = target.device.getHostDriveStatisticPages_RWCount(true);
    		count[1] = target.device.getHostDriveStatisticPages_RWCount(false);
    		
    		count[2] = target.device.getHostDriveStatisticPages_RWCount(true);
    		count[3] = target.device.getHostDriveStatisticPages_RWCount(false);
    			
    		isHostBusy = count[2].diffOfReadRequest(count[0])>0 ||
    				count[2].diffOfWriteRequest(count[0])>0 ||
    				count[2].diffOfSectorRead(count[0])>0 ||
    				count[2].diffOfSectorWrite(count[0])>0;
    		isDriveBusy = count[3].diffOfReadRequest(count[1])>0 ||
    				count[3].diffOfWriteRequest(count[1])>0 ||
    				count[3].diffOfSectorRead(count[1])>0 ||
    				count[3].diffOfSectorWrite(count[1])>0;
    			
    		isDirtyCache = target.device.getDirtyCacheBlock()>0;
			
    		// The secondary controller is read in its own try block. A failure there leaves the
    		// primary flags already set above, and the *_sec flags keep their previous values.
    		try {
    			count_sec[0] = target.device.getHostDriveStatisticPages_RWCount(true, false);
    			count_sec[1] = target.device.getHostDriveStatisticPages_RWCount(false, false);

    			count_sec[2] = target.device.getHostDriveStatisticPages_RWCount(true, false);
    			count_sec[3] = target.device.getHostDriveStatisticPages_RWCount(false, false);
        			
    			isHostBusy_sec = count_sec[2].diffOfReadRequest(count_sec[0])>0 ||
        				count_sec[2].diffOfWriteRequest(count_sec[0])>0 ||
        				count_sec[2].diffOfSectorRead(count_sec[0])>0 ||
        				count_sec[2].diffOfSectorWrite(count_sec[0])>0;
    			isDriveBusy_sec = count_sec[3].diffOfReadRequest(count_sec[1])>0 ||
        				count_sec[3].diffOfWriteRequest(count_sec[1])>0 ||
        				count_sec[3].diffOfSectorRead(count_sec[1])>0 ||
        				count_sec[3].diffOfSectorWrite(count_sec[1])>0;
        			
    			isDirtyCache_sec = target.device.getDirtyCacheBlock(false)>0;
    		} catch(Exception e) {
    			e.printStackTrace();
    		}
    			
    		int rStatus = 0;
    		if(isRedundant) {
    			rStatus = target.device.getPeripheralDeviceStatus().getRedundantStatus();
    			int deviceStatusMask = target.device.getPeripheralDeviceStatus().getDeviceStatusMask();
				int deviceStatusFlags = target.device.getPeripheralDeviceStatus().getDeviceStatusFlags();
				// The front-panel status holds only the bits that are set in both the mask and the
				// flags.
				pCtlrFPStatus = Tool.getBitValue(deviceStatusMask, 12, 13) & Tool.getBitValue(deviceStatusFlags, 12, 13);
				sCtlrFPStatus = Tool.getBitValue(deviceStatusMask, 13, 14) & Tool.getBitValue(deviceStatusFlags, 13, 14);
				
    			// Statuses 17 and 18 count as redundancy OK. Disks are reloaded only on the change
    			// from not OK to OK, not on every poll.
    			if(rStatus == 17 || rStatus == 18) {
    				if(!isRedundantOK) 
    					target.device.initAllDisks();
    				isRedundantOK = true;
    			} else {
    				isRedundantOK = false;
    			}
    		} else {
    			int deviceStatusMask = target.device.getPeripheralDeviceStatus().getDeviceStatusMask();
				int deviceStatusFlags = target.device.getPeripheralDeviceStatus().getDeviceStatusFlags();
				pCtlrFPStatus = Tool.getBitValue(deviceStatusMask, 12, 13) & Tool.getBitValue(deviceStatusFlags, 12, 13);
    		}
    	} catch(Exception e) {
    		Tool.printDebugMsg(e);
    		e.printStackTrace();
    	}
    }
	
	/**
	 * Builds one entry per enclosure, keyed by serial number. Each entry is a Vector holding, in
	 * order: [channel, deviceID, trimmed logical unit ID, slot list, enclosureID, SN]. The element
	 * positions are read elsewhere, so the order must not change.
	 */
	public HashMap setJBOD(SAFTEUnit target) {
		HashMap<String, Vector> JBODs = new HashMap<String, Vector>();
		Set units = target.device.SAFTEDevices.keySet();
		
		// The totals are fields and are not reset here, so each call adds to the counts from
		// earlier calls.
		for (Iterator i = units.iterator(); i.hasNext();) {
			SAFTEUnit unit = (SAFTEUnit) i.next();
			if (unit.typeCode == 3) {
				i2cTotal++;
			} else if (unit.typeCode == 4) {
				if (unit.logicalUnitIDString != null && unit.logicalUnitIDString.length() > 0)
					sesTotal++;
			}
		}
		
		for (Iterator i = units.iterator(); i.hasNext();) {
			SAFTEUnit unit = (SAFTEUnit) i.next();
			// Qualifying units are SES units with a non-empty logical unit ID, and I2C units with
			// a positive index.
			if (((unit.typeCode == 4 && unit.logicalUnitIDString != null && unit.logicalUnitIDString.length() > 0)
					|| (unit.typeCode == 3 && unit.I2CIndex > 0))) {

				Vector v = new Vector();
				v.add(new Integer(unit.channelNum));
				v.add(new Integer(unit.deviceID));
				v.add(unit.logicalUnitIDString.trim());
				CopyOnWriteArrayList devices = new CopyOnWriteArrayList();
				devices.addAll((CopyOnWriteArrayList) target.device.SAFTEDevices
						.get(unit));
				ArrayList slots = new ArrayList();
				for (Iterator j = devices.iterator(); j.hasNext();) {
					SAFTEDevice dev = (SAFTEDevice) j.next();
					// Only Slot devices are kept in the slot list; fans, power supplies and other
					// devices are left out.
					if (dev instanceof Slot) {
						Slot s = (Slot) dev;
						slots.add(s);
					}
				}
				v.add(slots);
				v.add(new Integer(unit.enclosureID));
				v.add(new String(unit.SN));
				JBODs.put(unit.SN, v);
			}
		}
		return JBODs;
	}

	private void refreshStatus(SAFTEUnit target, ParseDef def, ArrayList<SAFTEUnit> safteUnits) {
		SAFTEUnit unit = null;
		SAFTEDevice tmp = null;

		Vector jbodVector=null;
		// 0:RAID, 1:JBOD
		int seqNum = 0;//default as RAID
		if (target.isRAID()){
			seqNum = 0;
		}else if(target.isJBOD()){
			seqNum = 1;
			jbodVector = target.device.getJBODVectorByEncID(target.SN);
		}
		
		HashMap JBODs = setJBOD(target);

		
		
		try {
			SAFTEDevice tmp1 = null;
			SAFTEUnit unit2;
			synchronized(JBODs) {
				Iterator units = target.device.SAFTEDevices.keySet().iterator();
				while (units.hasNext())
				{
					unit2 = (SAFTEUnit) units.next();
					Vector v2 = null;
					// Only a JBOD target with known JBOD entries gets the vector whose field 0 is
					// the channel and field 1 is the device ID of its own enclosure unit.
					if (target.isJBOD() && JBODs.size() != 0) {
						v2 =(Vector)JBODs.get(jbodVector.elementAt(6));
					}
					if(v2!=null && ((Integer)v2.get(0)).intValue()== unit2.channelNum 
							&& ((Integer) v2.get(1)).intValue() == unit2.deviceID){
						CopyOnWriteArrayList devs = (CopyOnWriteArrayList) (target.device.SAFTEDevices
								.get(unit2));
						Iterator devs1 = devs.iterator();
						while (devs1.hasNext()) {
							tmp = (SAFTEDevice) devs1.next();
							if (tmp.typeCode == 12 && tmp.toString().equalsIgnoreCase("service led")) {
									target.device.getDeviceStatus(tmp);
									// Bit 0x80 set means the LED is skipped; bit 0x40 clear means
									// it is on. For example, status 0x40 gives isSrvAct false,
									// status 0x00 gives true, and status 0xC0 leaves the flag
									// unchanged.
									if ((tmp.status & 0x80) != 128) {
										if ((tmp.status & 0x40) != 64)
											this.isSrvAct = true;
										else
											this.isSrvAct = false;
									}
							}
							if (tmp.typeCode == 12 && tmp.toString().equalsIgnoreCase("System Fault LED")) {
									target.device.getDeviceStatus(tmp);
									if ((tmp.status & 0x80) != 128) {
										this.isSysFaultPresent = true;
										if ((tmp.status & 0x40) != 64) {
											isSysFaultOn = true;
										}else{
											isSysFaultOn = false;
										}
									}else{
										this.isSysFaultPresent = false;
									}
							}
						}
						// The LED status for the matched JBOD unit is final; it skips the RAID
						// checks below for that unit.
						continue;
					}
					if ((unit2.typeCode == 4 && unit2.logicalUnitIDString != null
							&& unit2.logicalUnitIDString.length() > 0)
							|| (unit2.typeCode == 3 && unit2.I2CIndex == 0)) {
						if (target.isRAID()) {
							CopyOnWriteArrayList devs = (CopyOnWriteArrayList) (target.device.SAFTEDevices
									.get(unit2));
							Iterator devs1 = devs.iterator();
							while (devs1.hasNext()) {
								tmp = (SAFTEDevice) devs1.next();
								int ENC_ID = unit2.enclosureID;
								if (tmp.typeCode == 12 && tmp.toString().equalsIgnoreCase("service led")) {
									target.device.getDeviceStatus(tmp);
									// Only a unit with enclosure ID -1 drives the LED flags on a
									// RAID target.
									if (ENC_ID == -1 && (tmp.status & 0x80) != 128) {
										if ((tmp.status & 0x40) != 64)
											this.isSrvAct = true;
										else
											this.isSrvAct = false;
									}

								}
								if (tmp.typeCode == 12 && tmp.toString().equalsIgnoreCase("System Fault LED")) {
									target.device.getDeviceStatus(tmp);
									if (ENC_ID == -1) {
										if ((tmp.status & 0x80) != 128) {
											this.isSysFaultPresent = true;
											if ((tmp.status & 0x40) != 64) {
												isSysFaultOn = true;
											}else{
												isSysFaultOn = false;
											}
										}else{
											this.isSysFaultPresent = false;
										}
									}

								}
							}
						}
					}
				}
			}
		} catch (Exception e) {

		}
		ConcurrentHashMap saftes = target.device.SAFTEDevices;
		SAFTEUnit unit1 = null;
		SAFTEDevice dev = null;
		// The failure flags are cleared on each refresh, while the LED flags above are not and
		// carry over when no matching LED is found.
		this.isPsuFail = false;
		this.isFanFail = false;
		this.isTemperatureFail = false;
		this.isSystemFail = false;
		switch (seqNum) {
			case 0:
				{
				Iterator units1 = target.device.SAFTEDevices.keySet().iterator();
				while (units1.hasNext()) {
					unit1 = (SAFTEUnit) units1.next();
					// Type 4 units count only when i2cTotal is 0, the logical unit ID is non-empty
					// and SESIndex is 0, so each RAID enclosure is scanned once.
					if((unit1.typeCode == 2) ||(unit1.typeCode == 3 && unit1.I2CIndex == 0) ||
							(i2cTotal == 0 && unit1.typeCode == 4 && unit1.logicalUnitIDString != null &&
							unit1.logicalUnitIDString.length() > 0 && unit1.SESIndex == 0)){
						safteUnits.add(unit1);
						CopyOnWriteArrayList list = new CopyOnWriteArrayList();
						// A snapshot copy is iterated so concurrent changes to the device list do
						// not affect this pass.
						list.addAll((CopyOnWriteArrayList) target.device.SAFTEDevices.get(unit1));
						Iterator devs = list.iterator();
						while (devs.hasNext()) {
							dev = (SAFTEDevice) devs.next();
							switch (dev.typeCode) {
							case 1:
								if (!this.isPsuFail && dev.isFail())
									this.isPsuFail = true;
								break;
							case 2:
								if (!this.isFanFail && dev.typeCode == 2 && dev.isFail())
									this.isFanFail = true;
								break;
							case 8:
								if(!((TemperatureSensor)dev).isWithinSafeRange()){
									this.isTemperatureFail = true;
								}
								break;
							case 5:
								if(!((VoltageSensor)dev).isWithinSafeRange()){
									this.isSystemFail = true;
								}
								break;
							case 11:
							case 20:
							case 21:
								if ((dev.typeCode == 11 || dev.typeCode == 20
										|| dev.typeCode == 21) &&
										dev.isFail()) {
									this.isSystemFail = true;
								}
								break;
							case 3:
								if(!((TemperatureSensor)dev).isWithinSafeRange()){
									// A type 3 sensor out of range counts only when its status has
									// bit 0x80 clear.
									if ((dev.status & 0x80) != 128)
										this.isTemperatureFail = true;
								}
								break;
							default:
								break;
							}
						}
					}
				}
				ArrayList<Disk> disklist_raid = target.getDrives();
				for (Disk disk : disklist_raid) {
					if(!disk.isGood()){
						this.isSystemFail = true;
					}
				}
				
				if(target.device.isRedundantEnabled()){
					isRedundant = true;
				}
				int rStatus = 0;
				// isRedundant is never reset, so once enabled it stays true across refreshes.
				if(isRedundant){
					rStatus = target.device.getPeripheralDeviceStatus().getRedundantStatus();
					// Only redundant status 17 or 18 counts as OK; any other value sets
					// isSystemFail.
					if(rStatus == 17 || rStatus == 18){
						isRedundantOK = true;
					}else{
						isRedundantOK = false;
					}
					if(!isRedundantOK){
						this.isSystemFail = true;
					}
				}
				break;
			}
			default:{
				synchronized(JBODs) {
					if (JBODs.size() > 0) {
						// Field 6 of the JBOD vector is the key into JBODs; the lookup is only
						// done when JBODs is non-empty, so jbodVector must be non-null whenever
						// the target is a JBOD with entries.
						Vector jbodData = (Vector)JBODs.get(jbodVector.elementAt(6));
						Iterator units = target.device.SAFTEDevices.keySet().iterator();
						while (units.hasNext())
						{
							unit = (SAFTEUnit) units.next();
							if((unit.typeCode == 4 || (unit.typeCode == 3 && unit.I2CIndex > 0)) && 
									((Integer)jbodData.get(0)).intValue()== unit.channelNum && 
									((Integer) jbodData.get(1)).intValue() == unit.deviceID ) {
								// Clearing before adding keeps only the last matching unit, so
								// safteUnits ends up holding at most one entry on this path.
								safteUnits.clear();
								safteUnits.add(unit);
							}
						}
						if(safteUnits.size() > 0){
							try {
								unit = (SAFTEUnit) safteUnits.get(0);
							} catch (Exception e) {
								Tool.printDebugMsg(e);
								e.printStackTrace();
							}
						}
						
						ArrayList realDisks = target.device.dataManager.getEIObjects(11);
						int altChlNo[][]=null;
						Disk drv;
						for(int k=0;k<realDisks.size();k++){
							drv=(Disk)realDisks.get(k);
							// If no unit matched above, unit is still null and this dereference
							// throws.
							if(drv.getPhysicalChannelNumber() == unit.channelNum && drv.getScsiID() == unit.deviceID){
								altChlNo = drv.getAltPathPhyChlNo();
								if(altChlNo!=null){
									// A drive with more than one alternate path whose second path
									// has a non-zero physical channel sets isSystemFail.
									if(altChlNo.length != 1 && altChlNo[1][0] != 0){
										this.isSystemFail = true;
									}
								}
							}
						}
						// duplicate enclosure IDs mark a system failure
						int[] JBODIdConflict = new int[17];
						// The parsed value is discarded, so this line only makes a non-numeric
						// field 4 throw NumberFormatException before the conflict scan.
						Integer.parseInt(jbodData.get(4).toString());
						Set units1 = target.device.SAFTEDevices.keySet();
						for (Iterator i = units1.iterator(); i.hasNext();) {
							unit1 = (SAFTEUnit) i.next();
							if (unit1.typeCode == 4 && unit1.logicalUnitIDString != null
							        && unit1.logicalUnitIDString.length() > 0 || unit1.typeCode == 3
							        && unit1.I2CIndex > 0) {
								if (JBODIdConflict[(unit1).enclosureID] != 0) {
									this.isSystemFail = true;
								} else {
									JBODIdConflict[(unit1).enclosureID] = 1;
								}
							}
						}
						CopyOnWriteArrayList list = new CopyOnWriteArrayList();
						list.addAll((CopyOnWriteArrayList) target.device.SAFTEDevices.get(unit));
						Iterator devs = list.iterator();
						while (devs.hasNext()) {
							dev = (SAFTEDevice) devs.next();
							switch (dev.typeCode) {
							case 1:
								if (!this.isPsuFail && dev.isFail())
									this.isPsuFail = true;
								break;
							case 2:
								if (!this.isFanFail && dev.typeCode == 2 && dev.isFail())
									this.isFanFail = true;
								break;
							case 5:
								if(!((VoltageSensor)dev).isWithinSafeRange()){
									this.isSystemFail = true;
								}
								break;
							case 8:
								if(!((TemperatureSensor)dev).isWithinSafeRange()){
									this.isTemperatureFail = true;
								}
								break;
							case 11:
								// On a JBOD, a failed type 11 device raises isFanFail rather than
								// isSystemFail, and only while isSystemFail is still false.
								if (!this.isSystemFail && dev.typeCode == 11 && dev.isFail()) {
									this.isFanFail = true;
								}
								break;
							case 3:
								if(!((TemperatureSensor)dev).isWithinSafeRange()){
									this.isTemperatureFail = true;
								}
								break;
							default:
								break;
							}
						}
						
					}
				}
				ArrayList<Disk> disklist_jbod = target.getDrives();
				for (Disk disk : disklist_jbod) {
					if(!disk.isGood()){
						this.isSystemFail = true;
					}
				}
			}
		}
	}
	
	/**
	 * Appends one status and one opened value per drawer device (type 18): status 1 means normal
	 * and 2 not; opened 0 means open and 2 closed. The two lists line up by drawer index, and the
	 * method always returns an empty string.
	 */
	public static String getEncDrawerInfor(SAFTEUnit unit, ArrayList EncDrawerStatus, ArrayList EncDrawerOpened) {
		SAFTEDevice safteDev = null;
		int encDrawerStatus;
		Iterator devs = ((CopyOnWriteArrayList) unit.device.SAFTEDevices.get(unit))
				.iterator();
		while (devs.hasNext()) {
			safteDev = (SAFTEDevice) devs.next();
			if (safteDev.typeCode == 18) {
				encDrawerStatus = 1;
				boolean normal = (((EnclosureDrawer) safteDev).getEncDrawerNormally());
				if (!normal) {
					encDrawerStatus =2;
				}
				EncDrawerStatus.add(encDrawerStatus);
				// The value is reset so that "opened" defaults to 2 no matter what the status was.
				encDrawerStatus =2;
				boolean open = (((EnclosureDrawer) safteDev).getEncDrawerOpened());
				if (open) {
					encDrawerStatus = 0;
				}
				EncDrawerOpened.add(encDrawerStatus);
			}
		}
		
		return "";
	}
	
	/**
	 * Accepts at most two tokens; any third token is reported as the invalid parameter.
	 */
	private int showNetworkProtocol(RaidCmd raidcmd, String[] arrayParms, boolean useOutput){
		if(arrayParms.length > 2)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
		}
		Device device = raidcmd.m_device;
		
		ArrayList itemList = new ArrayList();
		itemList = new ArrayList();
		itemList.add("Protocol");
		itemList.add("Status");
		
		ArrayList<String[]> protocolList = new ArrayList<String[]>();
		protocolList.add(new String[]{"All", "AllProtocols"});
		protocolList.add(new String[]{"Telnet", "TELNET"});
		protocolList.add(new String[]{"HTTP", "HTTP"});
		protocolList.add(new String[]{"HTTPS", "HTTPS"});
		protocolList.add(new String[]{"FTP", "FTP"});
		protocolList.add(new String[]{"SSH", "SSH"});
		protocolList.add(new String[]{"Out-of-band Management agent", "PriAgent"});
		protocolList.add(new String[]{"Out-of-band Management agent (SSL)", "PriAgentSSL"});
		protocolList.add(new String[]{"SNMP", "SNMP"});
		protocolList.add(new String[]{"DHCP", "DHCP"});
		protocolList.add(new String[]{"PING", "Ping"});
		protocolList.add(new String[]{"Discovery", "PriAgentDiscovery"});
		
		// One row is built per known protocol. A protocol the device does not report leaves its
		// row null, but the count passed to the output is still the full list size.
		int tol = protocolList.size(); 
		ArrayList[] valueList = new ArrayList[tol];
		for(int i=0;i<tol;i++){
			// The device protocol collection is fetched again for each row; the first ID that
			// matches wins.
			Collection protocols = device.getPage24().getProtocals();
			Iterator j = protocols.iterator();
			while (j.hasNext()) {
				NetworkProtocal protocol = (NetworkProtocal) j.next();
				if(protocol.getId().equals(protocolList.get(i)[1])){
					valueList[i] = new ArrayList();
					valueList[i].add(protocolList.get(i)[0]);
					if (protocol.isSupport()) {
						if (protocol.isEnable()) {
							valueList[i].add(new String("Enabled"));
						}
						else{
							valueList[i].add(new String("Disabled"));
						}
					}else{
						valueList[i].add(new String("Not Support"));
					}
					break;
				}
			}
		}
		stdOP.setValues("", 2, 0, "command_show_network_protocol_shown", new String[]{tol+""}, itemList
				, valueList);
		if(useOutput){
			raidcmd.println(stdOP.getOutput());
		}else{
			raidcmd.println(stdOP.getResult());
		}
		return 0;
	}
	
	/**
	 * An optional second token picks a group of options. No token, or an empty one, shows all
	 * three groups.
	 */
	private int showOption(RaidCmd raidcmd, String[] arrayParms, boolean useOutput){
		if(arrayParms.length > 2)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
		}
		Device device = raidcmd.m_device;
		
		ArrayList itemList = new ArrayList();
		itemList = new ArrayList();
		itemList.add("Name");
		itemList.add("Option");
		
		String name = "";
		if(arrayParms.length == 2){
			name = arrayParms[1];
		}
		ArrayList<ArrayList> infoList = new ArrayList<ArrayList>();
		if("".equals(name) || "host-side".equalsIgnoreCase(name)){
			RaidOptionLib.getHostSideOption(raidcmd, infoList);
		}
		if("".equals(name) || "drive-side".equalsIgnoreCase(name)){
			RaidOptionLib.getDriveSideOption(raidcmd, infoList);
		}
		if("".equals(name) || "disk-array".equalsIgnoreCase(name)){
			RaidOptionLib.getDiskArrayOption(raidcmd, infoList);
		}
		
		// When the name matches no group, nothing is added and the name is reported as invalid.
		// This point is reached only when a name was given, so indexing the second token here is
		// in range.
		if(infoList.size() == 0){
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[1]);
	
		}else{
			ArrayList[] valueList = new ArrayList[infoList.size()];
			
			for(int i=0;i<infoList.size();i++){
				valueList[i] = infoList.get(i);
			}
			stdOP.setValues("", 1, 0, "", null, itemList
					, valueList);
			if(useOutput){
				raidcmd.println(stdOP.getOutput());
			}else{
				raidcmd.println(stdOP.getResult());
			}
		}
		return 0;
	}
	

	/**
	 * Prints one row per feature, each with five columns: Name, EI, License, Custom, Summary.
	 * arrayParms[2] may be "name=<feature>" to limit the table to one feature; the match ignores
	 * case. A fourth parameter is rejected.
	 */
	private int showDeviceSupport(RaidCmd raidcmd, String[] arrayParms, boolean useOutput) {
		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[3] + ""});
		}

		Device dev = raidcmd.m_device;

		ArrayList itemList = new ArrayList();
		itemList = new ArrayList();

		itemList.add("Name");
		itemList.add("EI");
		itemList.add("License");
		itemList.add("Custom");
		itemList.add("Summary");
		String name = "";
		if (arrayParms.length == 3) {
			if(! arrayParms[2].startsWith("name=")) {
				return RaidToolLib.invalidParamter(raidcmd, arrayParms[2]);
			}
			// Drops the 5-character "name=" prefix, so "name=smart" gives "smart". A bare "name="
			// leaves an empty name, which lists every feature.
			name = arrayParms[2].substring(5);
		}

		ArrayList<ArrayList> infoList = new ArrayList<ArrayList>();
		ArrayList info = null;

		// Each block below runs when no filter was given or the filter matches its key. The
		// Summary column always repeats whichever of EI or License holds the answer.
		if ("".equals(name) || "target-si".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("Target-snapshot");
			info.add(((Device)dev).supportTargetSnapshot() ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(((Device)dev).supportTargetSnapshot() ? "Yes" : "No");
			infoList.add(info);
		}	
		if ("".equals(name) || "ds-mode".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("DS-mode");
			info.add("");
			info.add((dev.dummyKeyType == 2) ? "Yes" : "No");
			info.add("");
			info.add((dev.dummyKeyType == 2) ? "Yes" : "No");
			infoList.add(info);
		}
		if ("".equals(name) || "esva-mode".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("ESVA-mode");
			info.add("");
			info.add(dev.isESVA() ? "Yes" : "No");
			info.add("");
			info.add(dev.isESVA() ? "Yes" : "No");
			
			infoList.add(info);
		}
		
		if ("".equals(name) || "fs-mode".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("FS-mode");
			info.add("");
			info.add(dev.isGS() ? "Yes" : "No");
			info.add("");
			info.add(dev.isGS() ? "Yes" : "No");
			
			infoList.add(info);
		}	
		
		if ("".equals(name) || "ev-mode".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("EV-mode");
			info.add("");
			info.add(dev.isEV() ? "Yes" : "No");
			info.add("");
			info.add(dev.isEV() ? "Yes" : "No");
			
			infoList.add(info);
		}
		if ("".equals(name) || "FourInOne-HostBoard".equalsIgnoreCase(name)) {
			info = new ArrayList();
			info.add("FourInOne-HostBoard");
			info.add(((Device)dev).isSupportFourInOneHostBoard() ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(((Device)dev).isSupportFourInOneHostBoard() ? "Yes" : "No");
			infoList.add(info);
		}
		
		if ("".equals(name) || "CacheSyn_Write_Policy".equalsIgnoreCase(name)) {
			info = new ArrayList();
			info.add("CacheSyn_Write_Policy");
			info.add(((Device)dev).isFwSupport("CacheSyn_Write_Policy", raidcmd.m_device.getFWVersion()) ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(((Device)dev).isFwSupport("CacheSyn_Write_Policy", raidcmd.m_device.getFWVersion()) ? "Yes" : "No");
			infoList.add(info);
		}
		
		if ("".equals(name) || "3items_CacheSync_On_Write".equalsIgnoreCase(name)) {
			info = new ArrayList();
			info.add("3items_CacheSync_On_Write");
			info.add(RaidToolLib.isCustomizedActive(raidcmd.m_device, "support_3itemsCacheSyncOnWrite") ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(RaidToolLib.isCustomizedActive(raidcmd.m_device, "support_3itemsCacheSyncOnWrite") ? "Yes" : "No");
			infoList.add(info);
		}		
		
		
		// Host channel types are gathered once here because several rows below depend on which
		// interfaces the device exposes.
		Channel[] chls = dev.getHostChannel();
		boolean hasSATA = false ;
		boolean hasSCSI = false ;
		boolean hasFibre = false ;
		boolean hasiSCSI = false ;
		boolean hasSAS = false;
		
		// The type checks form an if/else chain, so each channel sets at most one flag. Other
		// channel types set none.
		for (int i=0; i<chls.length; i++)
		{
			Channel dch = chls[i];
			// the low six bits hold the channel type
			int chType = dch.getChannelType() & 0x3F;
			if( chType == Channel.FIBER ){
				hasFibre = true;
			}
			else if (chType == Channel.SCSI)
				hasSCSI = true;
			else if (chType == Channel.SATA)
				hasSATA = true;
			else if (chType == Channel.SAS)
				hasSAS = true;
			else if (chType == Channel.Network)
				hasiSCSI = true;
			
		}
		
		if ("".equals(name) || "peripheral-type".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("Peripheral Device Type");
			info.add(dev.support347FW ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(dev.support347FW ? "Yes" : "No");
			infoList.add(info);
		}
		
		if ("".equals(name) || "fibre-connection".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("Fibre Channel Connection Option");
			info.add(hasFibre ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(hasFibre ? "Yes" : "No");
			infoList.add(info);
		}
		
		// CHAP support is reported only when at least one network (iSCSI) host channel is present.
		if ("".equals(name) || "login-with-chap".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("Login Authentication with CHAP");
			info.add(hasiSCSI ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(hasiSCSI ? "Yes" : "No");
			infoList.add(info);
		}
		
		if ("".equals(name) || "jumbo-frames".equalsIgnoreCase(name))
		{
			// Jumbo frames need both the 349 firmware flag and an iSCSI host channel.
			boolean supportEI = dev.support349FW && hasiSCSI;
			
			info = new ArrayList();
			info.add("Jumbo Frames");
			info.add(supportEI ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(supportEI ? "Yes" : "No");
			infoList.add(info);
		}
		
		if ("".equals(name) || "max-concurrent".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("Max Concurrent Host-LUN Connections");
			info.add(dev.support347FW ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(dev.support347FW ? "Yes" : "No");
			infoList.add(info);
		}
		
		if ("".equals(name) || "tags-reserved".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("Tags Reserved per Host-LUN Connection");
			
			info.add(dev.support347FW ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(dev.support347FW ? "Yes" : "No");
			infoList.add(info);
		}
		
		if ("".equals(name) || "peripheral-qualifier".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("Peripheral Device Qualifier");
			
			info.add(dev.support347FW ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(dev.support347FW ? "Yes" : "No");
			infoList.add(info);
		}
		
		if ("".equals(name) || "removable-media".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("Device Supports Removable Media");
			
			info.add(dev.support347FW ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(dev.support347FW ? "Yes" : "No");
			
			infoList.add(info);
		}
		
		if ("".equals(name) || "lun-applicability".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("LUN Applicability");
			
			info.add(dev.support347FW ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(dev.support347FW ? "Yes" : "No");
			
			infoList.add(info);
		}
		
		if ("".equals(name) || "chs".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("Cylinder Head Sector");
			
			info.add(dev.support347FW ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(dev.support347FW ? "Yes" : "No");
			
			infoList.add(info);
		}
		
		
		// This page-data query runs before any filter check, so a failure fails the whole command,
		// even when the requested feature does not use it.
		ValidValueList validValueList;
		try {
			validValueList = dev.getPageDataValueList(6, 2, 6);	
		}
		catch (AgentException e)
		{
			return RaidToolLib.Fail(raidcmd);
		}
		catch (EIException e)
		{
			return RaidToolLib.Fail(raidcmd);
		}
		
		
		if ("".equals(name) || "ses-period".equalsIgnoreCase(name))
		{
			boolean supportSAFTECheckPeriod = true;
			// The check period is reported unsupported only on 347 firmware with an empty value
			// list. On any other firmware it shows Yes regardless of the list.
			if (dev.support347FW && validValueList.getNumberOfValue() == 0)
			{
				supportSAFTECheckPeriod = false;
			}
			info = new ArrayList();
			info.add("SAF-TE/SES Device Check Period");
			
			info.add(supportSAFTECheckPeriod ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(supportSAFTECheckPeriod ? "Yes" : "No");
			infoList.add(info);
		}	
		
		if ("".equals(name) || "smart".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("SMART");
			
			info.add(dev.isSupportSMART() ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(dev.isSupportSMART() ? "Yes" : "No");
			infoList.add(info);
		}	
		
		if ("".equals(name) || "max-tags".equalsIgnoreCase(name))
		{
			info = new ArrayList();
			info.add("Maximum Number of Tags");
			
			info.add(dev.isSupportSMART() ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(dev.isSupportSMART() ? "Yes" : "No");
			infoList.add(info);
		}	
		if ("".equals(name) || "motor-spin-up".equalsIgnoreCase(name)){
			info = new ArrayList();
			info.add("Drive Motor Spin Up");
			
			info.add(dev.isSupportMotorSpinup() ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(dev.isSupportMotorSpinup() ? "Yes" : "No");
			infoList.add(info);
		}	
		
		if ("".equals(name) || "delay-write".equalsIgnoreCase(name)){
			
			// The non-short-circuit operators still follow normal precedence: & binds before |. So
			// this is support348FW OR (SATA drive channel AND support347FW).
			boolean supportDelay = dev.support348FW | dev.isDrvChlSATA() & dev.support347FW;
			info = new ArrayList();
			info.add("Drive Delayed Write");
			
			info.add(supportDelay ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(supportDelay ? "Yes" : "No");
			infoList.add(info);
		}	
		
		if ("".equals(name) || "ssd-remaining-life".equalsIgnoreCase(name)){
			
			info = new ArrayList();
			info.add("SSD Remaining Life Notification");
			
			info.add(dev.isSupportSSDLifeRemainingNotification() ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(dev.isSupportSSDLifeRemainingNotification() ? "Yes" : "No");
			infoList.add(info);
		}	
		
		if ("".equals(name) || "drive-check-period".equalsIgnoreCase(name)){
			// Reported as supported only when the 361 firmware flag is not set.
			boolean support = !dev.support361FW;
			
			info = new ArrayList();
			info.add("Drive Check Period");
			
			info.add(support ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(support ? "Yes" : "No");
			infoList.add(info);
		}
		
		if ("".equals(name) || "power-saving".equalsIgnoreCase(name)){
			
			boolean support = dev.isSupportPowerSaving();
			info = new ArrayList();
			info.add("Power Saving");			
			info.add(support ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(support ? "Yes" : "No");
			infoList.add(info);
		}

		if ("".equals(name) || "av-optimization-mode".equalsIgnoreCase(name)){
			boolean supportEI = dev.isFwSupport("AV_Optimization_Setting", raidcmd.m_device.getFWVersion());
			info = new ArrayList();
			info.add("av-optimization-mode");
			info.add(supportEI ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(supportEI ? "Yes" : "No");
			infoList.add(info);
		}

		if ("".equals(name) || "maximun-drive-response-timeout".equalsIgnoreCase(name)){
			boolean supportEI = dev.isFwSupport("Maximum_Drive_Response_Timeout", raidcmd.m_device.getFWVersion());
			info = new ArrayList();
			info.add("maximun-drive-response-timeout");
			info.add(supportEI ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(supportEI ? "Yes" : "No");
			infoList.add(info);
		}

		// This key is matched as written, so the user must type this exact spelling.
		if ("".equals(name) || "deuplication".equalsIgnoreCase(name)){
			boolean supportDeduplication = dev.isVolumeDeduplicationSupport();
			info = new ArrayList();
			info.add("Volume Deduplication");
			info.add(supportDeduplication ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(supportDeduplication ? "Yes" : "No");
			infoList.add(info);
		}

		if ("".equals(name) || "compression".equalsIgnoreCase(name)){
			boolean supportCompression = dev.supportCompression();
			info = new ArrayList();
			info.add("Compression");
			info.add(supportCompression ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(supportCompression ? "Yes" : "No");
			infoList.add(info);
		}

		if ("".equals(name) || "Cloud-IOfirst".equalsIgnoreCase(name)){
			boolean supportCloudIOfirst = dev.supportCloudIOfirst();
			info = new ArrayList();
			info.add("Cloud IOfirst");
			info.add(supportCloudIOfirst ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(supportCloudIOfirst ? "Yes" : "No");
			infoList.add(info);
		}

		if ("".equals(name) || "Cloud-Dedup".equalsIgnoreCase(name)){
			boolean supportCloudDedup = dev.supportCloudDedup();
			info = new ArrayList();
			info.add("Cloud Dedup");
			info.add(supportCloudDedup ? "Yes" : "No");
			info.add("");
			info.add("");
			info.add(supportCloudDedup ? "Yes" : "No");
			infoList.add(info);
		}

		// An empty table means the name= value matched no key. The error quotes arrayParms[1], not
		// the name given.
		if (infoList.size() == 0) {
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[1]);
		}


		// stdOP.setValues takes an array of rows, so the list is copied into one.
		ArrayList[] valueList = new ArrayList[infoList.size()];
		for (int i=0;i<infoList.size();i++)
		{
			valueList[i] = infoList.get(i); 
		}
		stdOP.setValues("", 2, 0, "", null, itemList, valueList);	
		// useOutput selects getOutput for printing. Otherwise getResult is printed.
		if (useOutput)
			raidcmd.println(stdOP.getOutput());
		else
			raidcmd.println(stdOP.getResult());
		return 0;
	}

	/**
	 * Takes exactly one argument after the command. Only "bas" is accepted, and it lists isolated
	 * BAS objects with their ID and LV-ID.
	 */
	private int showIsolate(RaidCmd raidcmd, String[] arrayParms) {
		Device dev = raidcmd.m_device;

		if (arrayParms.length > 2) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {arrayParms[2] + ""});
		}
		else if(arrayParms.length < 2){
			return RaidToolLib.noRequiredParamter(raidcmd);
		}

		ArrayList<String> itemList = new ArrayList<String>();
		ArrayList[] valueList = null;
		int len = 0;

		String showStr = "";

		if(arrayParms[1].equalsIgnoreCase("bas")){
			showStr = "command_show_isolated_BASs_shown";

			itemList = new ArrayList<String>();
			itemList.add("ID");	itemList.add("LV-ID");

			// The objects are copied into a new list before filtering, so the loop works on a
			// snapshot of the data manager's contents.
			ArrayList<BAS> BASs = new ArrayList<BAS>(dev.dataManager.getEIObjects(22));
			ArrayList<BAS> isolatedBASs = new ArrayList<BAS>();
			for (int i=0;i<BASs.size();i++)
			{
				BAS bas = BASs.get(i);
				if(bas.isIsolated()){
					isolatedBASs.add(bas);
				}
			}
			len = isolatedBASs.size();
			valueList = new ArrayList[len];
			for (int i=0;i<len;i++)
			{
				BAS bas = isolatedBASs.get(i);
				valueList[i] = new ArrayList<String>();
				valueList[i].add(bas.getBASIdString());
				valueList[i].add(bas.getSASIdString());
			}

			// len is passed as the message argument, so the output line reports the count of
			// isolated entries, which can be 0.
			stdOP.setValues("", 2, 0, showStr, new String[] {len + ""}, itemList, valueList);			
			raidcmd.println(stdOP.getOutput());
			return 0;
		}
		else{
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[1]);
		}	
	}

	/**
	 * Returns "enabled", "disabled" or "---" for the pair's auto-map state. The state comes from
	 * /recover/IFTHA<pairId> read through each in-band agent of the same device.
	 */
	private static String getAutoMapString(SMP smp) {
		ArrayList<Device> devs = RaidToolLib.getDevicePool();
		ArrayList<Agent> agentlist = SHOW.getAgentListByUid(devs, smp.device.deviceID);
		boolean enable = false;
		boolean exist = false;
		for (Agent agent: agentlist) {
			String pairId = "";
			byte[] filedata = null;
			try {
				pairId = smp.getSMPIdString().trim();
				// Each agent is tried in turn. The first file containing "enablemap" ends the
				// search with enabled.
				filedata = agent.readFileExt3("/recover/IFTHA" + pairId, 0);
				exist = true;
				String filestr = new String(filedata);
				if (filestr.contains("enablemap")) {
					enable = true;
					break;
				}
			}catch(AgentException agex) {
				// Status 358 ends the search at once with "---". Other agent errors and I/O errors
				// are printed and the next agent is tried.
				if (agex.status == 358) {
					return "---";
				}
				agex.printStackTrace();
			}catch(IOException ioe) {
				ioe.printStackTrace();
			}
		}

		// The local source SMS is preferred, with the remote one as fallback. An existing file
		// without "enablemap" reads as disabled only when some source SMS is known.
		SMS srcSMS = smp.sourceSMS == null ? smp.remoteSrcSMS : smp.sourceSMS;
		if (enable) {
			return "enabled";
		}
		else if (!exist) {
			return "---";
		}
		else if (srcSMS != null) {
			return "disabled";
		}
		else {
			return "---";
		}
	}
	
    /**
     * Collects the agents of devices in the pool whose uid equals deviceUid and whose agent is
     * in-band. The result is empty when none match.
     */
    public static ArrayList getAgentListByUid(ArrayList<Device> devList, int deviceUid) {
      ArrayList ret = new ArrayList();
     Iterator i = devList.iterator();
     while(i.hasNext()) {
      Device dev = (Device)i.next();
      if( dev.getAgent().inband && dev.uid == deviceUid )
       ret.add( dev.getAgent() );
     }
     return ret;
    }
	/**
	 * True only when the pair is not initialised and either an async schedule or a volume-copy
	 * schedule refers to it.
	 */
	private static boolean hasScheduleNotInit(RaidCmd raidcmd, ScheduleResource scheResource, SMP smp) {
		ScheduleMgr scheMgr = null;

		scheMgr = RaidToolLib.getScheduleMgr(raidcmd);

		ArrayList scheduleServerList;
		if (scheMgr != null) {
			// When no schedule manager is available, the volume-copy check gets an empty list
			// instead of null.
			scheduleServerList = new ArrayList<>(scheMgr.getSchedules());
		} else {
			scheduleServerList = new ArrayList();
		}
		
		if (smp.notInit() &&(scheResource.hasAsyncSchedule(raidcmd, smp) ||
			scheResource.hasVolCopySchedule(scheduleServerList, smp))) {
			return true;
		}

		return false;
	}
	
	
	/**
	 * Searches the other devices in the pool for the target side of the pair. If none matches, it
	 * falls back to looking up the pair's destination device uid. It returns null when that uid is
	 * 0.
	 */
	public static Device tryGetSMPTarDev(SMP smp, ArrayList<Device> devs) {
		for (Device d: devs) {
			// Skips the device that owns this pair.
			if (smp.device.deviceID == d.deviceID) {
				continue;
			}

			// this side has no destination SMS, but the other device's copy of the pair does
			SMP dsmp = null;
			// The assignment inside the condition runs only when the local destination uid is 0.
			// The && chain also keeps the null result of getSMPObject from being dereferenced.
			if (smp.getDstSMSUid() == 0
					&& (dsmp = d.getSMPObject(smp.getSMPUid())) != null
					&& dsmp.getDstSMSUid() != 0) {
				return d;
			} else if (smp.getSrcSMSUid() != 0 && smp.getDstSMSUid() != 0 ) {
				//both SMS enabled
				if(smp.destinationSMS != null) {
					// With both SMS set, a device is taken as the target when it holds the BAT for
					// the destination SMS's affiliated logical media id.
					long targetVolUid = smp.destinationSMS.getAffLogicalMediaId();
					BAT targetVV = d.getBATObject(targetVolUid);
					if (targetVV != null) {
						return d;
					}
				}
			}
		}

		int did = smp.getDstDevUid();
		if (did != 0) {
			return RaidToolLib.getDeviceByUID(did);
		} else {
			return null;
		}
	}
	
	
	
	//-------------------------------------------------------------//                                   
	//	show replica agent list <pair-id>                          //
	//-------------------------------------------------------------//
	private int showReplicaAgentList(RaidCmd raidcmd, String[] arrayParms ,boolean isJson){
		// Handles "show replica agent list <pair-id>": one row per agent of this device, with the
		// pair ID, the agent ip and whether automap is enabled.
		if(arrayParms.length>3)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[3]+"" });       
		int cnt = 0;
        Device dev = raidcmd.m_device;
        JSONArray jsonArray = new JSONArray();
        long pid=0; 
		try {
			// The pair ID is parsed as hexadecimal. A missing or non-hex argument is reported as a
			// nonexistent pair.
			pid = Long.parseLong(arrayParms[2], 16);
			
		} catch (Exception ee) {
			return RaidToolLib.notExist(raidcmd, "command_no_such_volume_pair", new String[]{arrayParms[1]+""} );
		}
		SMP smp = dev.getSMPObject(pid);
		if( smp==null ) {
			return RaidToolLib.notExist(raidcmd, "command_no_such_volume_pair", new String[]{arrayParms[1]+"" } );
		}
	    ArrayList<Device> devs = RaidToolLib.getDevicePool();
        ArrayList<Agent> agentlist =  getAgentListByUid(devs,dev.deviceID);
        ArrayList<String> itemList = new ArrayList<String>();
        ArrayList valueList[] = null;	
        
        valueList = new ArrayList[agentlist.size()];
        int itemLength = 0;
       
    	itemList.add("Pair-ID");
    	itemList.add("ip");
    	itemList.add("status");
    	Agent agent= null;
    	for (int i=0; i<agentlist.size();i++){
 			agent = (Agent) agentlist.get(i);
 			// Every row must end up with three values to match itemList. If reading the file
 			// fails, the status column is filled with "--" below.
 			valueList[i] = new ArrayList();
 			valueList[i].add(smp.getSMPIdString());
 			valueList[i].add(agent.ip.toString());
            String pairId = ""; 
 			byte[] filedata = null;
			try {
				pairId = smp.getSMPIdString().trim();
				filedata = agent.readFileExt3( ("/recover/IFTHA" + pairId), 0);
				String filestr = new String(filedata);
				// The status is decided only by whether the recover file contains the text
				// "enablemap".
				if ( filestr.contains("enablemap") ) { 
				valueList[i].add("Enabled");
				} else {
				valueList[i].add("Disabled");
				}
				raidcmd.println("/recover/IFTHA" + pairId);
				
			} catch (AgentException agex) {
				// status 358: the recover file does not exist
				if( agex.status!=358 ) {
					agex.printStackTrace();
				}else {
					raidcmd.println("Recover File Do Not Exist! " + pairId);
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			if (filedata==null){
				valueList[i].add("--");
			}				
 		}
    			
    	stdOP.setValues("", 2, 0, "command_show_replica_agent_shown", 
			new String[]{ agentlist.size()+"" }, agentlist.size()==0?null:itemList, valueList);
         // use getOutput() or getResult() by situation, getOutput() is for json 
        if (isJson)
                raidcmd.println( stdOP.getOutput() ); 
        else
                raidcmd.println( stdOP.getResult() );
              
        return 0;
	}
	//
	//-------------------------------------------------------------//                                   
	//	show replica automap <pair-id> <ip>                        //
	//-------------------------------------------------------------//
	private int showReplicaAutomap(RaidCmd raidcmd, String[] arrayParms ,boolean isJson){
		if(arrayParms.length>4)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[4]+"" });       
		int cnt = 0;
        Device dev = raidcmd.m_device;
        JSONArray jsonArray = new JSONArray();
        long pid=0; 
        String ip="";
		try {
			pid = Long.parseLong(arrayParms[2], 16);
			ip = arrayParms[3];
		} catch (Exception ee) {
			return RaidToolLib.notExist(raidcmd, "command_no_such_volume_pair", new String[]{arrayParms[1]+""} );
		}
		SMP smp = dev.getSMPObject(pid);
		if( smp==null ) {
			return RaidToolLib.notExist(raidcmd, "command_no_such_volume_pair", new String[]{arrayParms[1]+"" } );
		}
	 
	    ArrayList<Device> devs = RaidToolLib.getDevicePool();
	    SMS targetSMS = null;
	    int dstDeviceUid = QuickFunc.getRemoteSubsystemUid(smp);
	    Device targetDev = QuickFunc.getDeviceByUid(devs, dstDeviceUid);
	    ArrayList<Agent> agentlist =  getAgentListByUid(devs,dev.deviceID);
    	if (agentlist.size()==0) { 
			return RaidToolLib.invalidStatus(raidcmd, "command_set_automap_not_inband", new String[]{ip+""} );
    	}
    	ArrayList<String> itemList = new ArrayList<String>();
        ArrayList valueList[] = null;	
        
        valueList = new ArrayList[agentlist.size()];
        int itemLength = 0;
       
    	itemList.add("Pair-ID");
    	itemList.add("enableAutoMap");
    	itemList.add("time");
    	itemList.add("isTrigger");
    	itemList.add("fileName");
    	itemList.add("isDefaultMap");
    	itemList.add("defaultMapType");
    	itemList.add("mapto");
    	itemList.add("channel");
    	itemList.add("target");
    	itemList.add("lun");
    	itemList.add("hlun");
    	itemList.add("hostID");
    	itemList.add("hostName");
    	itemList.add("alias");
    	itemList.add("group");
    	itemList.add("priority");
    	itemList.add("accessMode");
    	
    	Agent agent= null;
    	// Finds the agent whose ip equals the given ip. A mismatch sets agent to null before
    	// continuing, so if no agent matches, agent is null after the loop.
    	for (int i=0; i<agentlist.size();i++){
 			agent = (Agent) agentlist.get(i);
 			if ( !agent.ip.equals(ip) ) {
 				agent = null;
 				continue;
 			}
 			break;	
 		}
    	
    			Boolean enableAutoMap = false;
    			String time = "";
    			Boolean isTrigger = false;
    		    String fileName = "";
    		    Boolean isDefaultMap = false;
    		    String defaultMapType = "";
    			String mapto = "";
    			int tempMapto = -1;
    			String channel = "";
    			String target = "";
    			String lun = "";
    			String hlun = "";
    			String hostID = "";
    			String hostName = "";
    			String alias = "";
    			String group = "";
    			String priority = "";
    			String accessMode = "";
    			String pair_Id = "";
    			byte[] filedata = null;
 	            try {
     				pair_Id = smp.getSMPIdString().trim();
     				filedata = agent.readFileExt3( ("/recover/IFTHA" + pair_Id), 0);
			    	System.out.println("/recover/IFTHA" + pair_Id);
			    	String filestr = new String(filedata);
				    if(filestr.contains("maptype=default"))
						isDefaultMap=true;
					if ( filestr.contains("enablemap") ) 
					enableAutoMap=true;
					else 
					enableAutoMap=false;	
					String[] row = filestr.split("\n");
					// The default map type is the 11th space-separated token of the first line. A
					// shorter line throws ArrayIndexOutOfBoundsException, which the generic catch
					// below turns into Fail.
					if(isDefaultMap)
						defaultMapType = row[0].split(" ")[10];
						
					// A recover file with fewer than two lines is treated as a failure even when
					// it was read successfully.
					if(row.length<2){
						return RaidToolLib.Fail(raidcmd);
					}
					
				} catch (AgentException agex) {
					// status 358: the recover file does not exist
					if( agex.status!=358 ) {
						agex.printStackTrace();
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return RaidToolLib.Fail(raidcmd);
				} catch (Exception ex){
                    return RaidToolLib.Fail(raidcmd);
                }

				if (filedata==null) {
			    	System.out.println("Recover File Do Not Exist! " + pair_Id);
				}	
	           
	     try {
 				String pairId = smp.getSMPIdString().trim();
 				filedata = agent.readFileExt3( ("/data/IFTHA" + pairId), 0);
		    	System.out.println("/data/IFTHA" + pairId);
			    	
 			} catch (AgentException agex) {
 				if( agex.status!=358 ) {
 					agex.printStackTrace();
 				}else {
 					System.out.println("Data File Do Not Exist! " + pair_Id);
 				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		String filestr = "";
		if ( filedata!=null )
			filestr = new String(filedata);
			
		// Each line of the file holds space-separated key=value tokens. Each token updates the
		// display strings and the MapEntry for that line.
		String[] row = filestr.split("\n");
		for (int i=0; i<row.length;i++){
	 		String[] item = row[i].split(" ");
	 		MapEntry entry = new MapEntry();
	 		for (int j=0; j<item.length; j++) {
		    	String[] value = item[j].split("="); 
		    	// The poll interval in seconds maps to an index: 15 gives 0, 30 gives 1, 60 gives
		    	// 2 and 300 gives 3. Any other value leaves time unchanged.
		    	if(value[0].equals("poll")) { 
					if(value[1].equals("15")){
					time = "0" ;
					}else if(value[1].equals("30")){
					time = "1";
					}else if(value[1].equals("60")){
					time = "2";
					}else if(value[1].equals("300")){
					time = "3";
					}
		    	}else if(value[0].equals("filename")){
				fileName = value[1];
		    	}else if(value[0].equals("enablescript")){
				isTrigger = true;
		    	}		
	    	
				// Values from all lines are appended with a trailing space. For example, lines
				// with channel=0 and channel=1 give "0 1 ".
				if(value[0].equals("channel")){
					channel = channel + value[1] + " " ;
						entry.channel = Integer.parseInt(value[1]);
					
				}else if(value[0].equals("target")){
					target = target + value[1] + " " ;
						entry.scsiID =  Integer.parseInt(value[1]);
					
				}else if(value[0].equals("hlun")){
					hlun = hlun + value[1] + " " ;
					entry.actualLun = Integer.parseInt(value[1]);
					
				}else if(value[0].equals("lun")){
					lun = lun + value[1] + " " ;
					entry.lun = Integer.parseInt(value[1]);
					
				}else if(value[0].equals("mapto")){
					entry.mapto = Integer.parseInt(value[1]);
						tempMapto = entry.mapto;
					mapto = mapto + entry.mapto + " " ;
					
				}else if(value[0].equals("iqn") ||  value[0].equals("wwn")){
					entry.hostID = value[1];
					// For iSCSI, hostName and alias come from the IQN lookup. When no IQN matches,
					// only hostID gets a value, so the columns can have different numbers of
					// entries.
					if (dev.isLogicalChannelNumISCSI(entry.channel)) {
						// mapto 2: mapped to a host group
						if(tempMapto ==  2 ){
							hostID = hostID +"(Group) ";
							hostName = hostName + "(Group) ";
						}else{
							hostID = hostID + entry.hostID + " ";
						IscsiIQN iqn = dev.getIQNByID(entry.hostID);
						if (iqn!=null){
							hostName = hostName + iqn.getHostIQN() + " ";
							alias = alias + iqn.getAliasName() + " ";
						}
	 					}
					}else if (dev.isLogicalChannelNumFibreSCSISAS(entry.channel)) {
						// For Fibre, SCSI or SAS, the WWN itself is used as the host name. Only
						// the alias comes from the lookup.
						if(tempMapto ==  2 ){
							hostID = hostID +"(Group) ";
							hostName = hostName + "(Group) ";
						}else{
							hostID = hostID + entry.hostID + " ";
							hostName = hostName + entry.hostID + " ";
						wwnObject wwn = dev.getWWNByID(entry.hostID);
						if (wwn!=null){
							alias = alias + wwn.getAliasName() + " ";
						}
						}
					}
					
				}else if(value[0].equals("group")){
					entry.strName = value[1];
					// Group names store spaces as "#SPACE#", because a real space would split the
					// token.
					group = group + entry.strName.replaceAll("#SPACE#", " ") + " ";
					
				}else if(value[0].equals("priority")){
					// Matching is case-insensitive. Anything other than default, high or low
					// becomes priority 3.
					if(value[1].toLowerCase().equals("default"))
						entry.priority = 0;
					else if(value[1].toLowerCase().equals("high"))
						entry.priority = 1;
					else if(value[1].toLowerCase().equals("low"))
						entry.priority = 2;
					else
						entry.priority = 3;
					priority = priority + entry.getPriorityString() + " ";
					
				}else if(value[0].equals("mode")){
					// Any mode other than read-write is shown as Read-Only.
					if(value[1].toLowerCase().equals("read-write"))
						entry.accessMode = 0;
					else
						entry.accessMode = 1;
					accessMode = accessMode + (entry.accessMode==0?"Read/Write ":"Read-Only ");
				}
    	
			}
		}
    	
    	// Automap output is always a single row, whatever the number of agents or file lines.
    	int total = 1;
    	valueList = new ArrayList[total];
 		for (int i=0; i<total;i++){
 			valueList[i] = new ArrayList();
 			valueList[i].add(pair_Id);
 			valueList[i].add(Boolean.toString(enableAutoMap));
 			valueList[i].add(time);
 			valueList[i].add(Boolean.toString(isTrigger));
 			valueList[i].add(fileName);
 			valueList[i].add(Boolean.toString(isDefaultMap));
 			valueList[i].add(defaultMapType);
 			valueList[i].add(mapto);
 			valueList[i].add(channel);
 			valueList[i].add(target);
 			valueList[i].add(lun);
 			valueList[i].add(hlun);
 			valueList[i].add(hostID);
 			valueList[i].add(hostName);
 			valueList[i].add(alias);
 			valueList[i].add(group);
 			valueList[i].add(priority);
 			valueList[i].add(accessMode);
 		}	
    	stdOP.setValues("", 2, 0, "command_show_replica_agent_shown", 
			new String[]{ agentlist.size()+"" }, agentlist.size()==0?null:itemList, valueList);
         // use getOutput() or getResult() by situation, getOutput() is for json 
        if (isJson)
                raidcmd.println( stdOP.getOutput() ); 
        else
                raidcmd.println( stdOP.getResult() );
              
        return 0;
	}
	//------------------------------------------------------------//
	//	show nas os state
	//------------------------------------------------------------//
	/**
	  * Show NAS OS Information
	  *
	  * @param arrayParms command parameters
	  * @return Return code to caller
	  */     
	private int showNasOSState( RaidCmd raidcmd, String[] arrayParms) {
			int retCode = 0;
			ArrayList valueList[] = null;
			ArrayList itemList = new ArrayList();
			itemList.add(new String("State"));
			valueList = new ArrayList[1];
    		valueList[0] = new ArrayList();
	
			// Accepts no extra argument. Any extra argument is answered with invalid-parameter
			// code 5.
			if (arrayParms.length==1) {
				 
				Device device = raidcmd.m_device;
				int deviceID = device.deviceID;
				boolean isRedundant = device.isRedundantEnabled();
				boolean isCtrlAPrimary = device.getControllerSlot()==0;
				int retSlotA = 0;
				int retSlotB = 0;
				int ret_connection = 0;
				try {
					// The last argument selects the controller slot: 0 is slot A and 1 is slot B.
					// Slot B is queried only when redundancy is enabled.
					retSlotA = device.getAgent().AgentGetNASMiscInfo(deviceID,0,0,0,0);
					if (isRedundant) {
						retSlotB = device.getAgent().AgentGetNASMiscInfo(deviceID,0,0,0,1);
					}
				} catch (AgentException e) {
					// On AgentException, the slot values stay 0, so the state prints as
					// NASOS_STATE_UNKNOWN and the return code is 1.
					retCode = 1;
				}
				
				if (isRedundant) {
					// State 12 (HA_Ready) from either slot wins. Otherwise the state of the
					// primary controller's slot is shown.
					if ((retSlotA==12) || (retSlotB==12)) { //HA_Ready
						valueList[0].add("NASOS_STATE_HA_READY");
					} else {
						if (isCtrlAPrimary) {
							valueList[0].add(getNASStateString(retSlotA));
						} else {
							valueList[0].add(getNASStateString(retSlotB));
						}
					}
				} else {
					valueList[0].add(getNASStateString(retSlotA));
				}
				/********************************************************************
				 * Check the NAS connection
				 ********************************************************************/
				if ( valueList[0].contains("NASOS_STATE_HA_READY") ) {
					try {
						// The connection is checked only in the HA-ready state. A result of -1
						// replaces the state with NASOS_AGENT_NOT_CONNECTED, and an exception
						// keeps HA ready.
						ret_connection = device.getAgent().AgentGetNASMiscInfo(deviceID,0,0,1,0);
						
						if ( (ret_connection!=0) && (ret_connection==-1) ) {
							valueList[0].clear();
							valueList[0].add("NASOS_AGENT_NOT_CONNECTED");
						}
					} catch (AgentException e) 
					{}
				}

				stdOP.setValues("", 2, 0, "", null, itemList, valueList);
				raidcmd.println( stdOP.getOutput() );
			} else {
				 stdOP.setValues("", 1, 5, 
				"command_result_invalid_param", new String[]{ arrayParms[1]+"" }, null, null);
				 raidcmd.println( stdOP.getOutput() ); 
				 retCode = 5;
			}
			return retCode;
	}
	
	
      
	/**
	 * Maps NAS OS state codes 0 to 25 to their names. Any other code maps to NASOS_STATE_UNKNOWN.
	 */
	private String getNASStateString(int state) {
		String ret = "" ;
			if(state==0)  ret = "NASOS_STATE_UNKNOWN" ;
		else if(state==1)  ret = "NASOS_STATE_INSTALL_INPROG" ;
		else if(state==2)  ret = "NASOS_STATE_INSTALL_COMPLETE" ;
		else if(state==3)  ret = "NASOS_STATE_INSTALL_FAILED" ;
		else if(state==4)  ret = "NASOS_STATE_READY_TO_BOOT" ;
		else if(state==5)  ret = "NASOS_STATE_START_TO_BOOT" ;
		else if(state==6)  ret = "NASOS_STATE_KERNEL_INIT" ;
		else if(state==7)  ret = "NASOS_STATE_CONFIG_INIT" ;
		else if(state==8)  ret = "NASOS_STATE_UPDATE_INFO" ;
		else if(state==9)  ret = "NASOS_STATE_NETWORK_RESTORE" ;
		else if(state==10) ret = "NASOS_STATE_POOL_RESTORE" ;
		else if(state==11) ret = "NASOS_STATE_SERVICE_RESTORE" ;
		else if(state==12) ret = "NASOS_STATE_HA_READY" ;
		else if(state==13) ret = "NASOS_STATE_SHUTDOWN_INPROG" ;
		else if(state==14) ret = "NASOS_STATE_SHUTDOWN_COMPLETE" ;
		else if(state==15) ret = "NASOS_STATE_RESET_IN_PROG" ;
		else if(state==16) ret = "NASOS_STATE_SUICIDE_START" ;
		else if(state==17) ret = "NASOS_STATE_SUICIDE_COMPLETE" ;
		else if(state==18) ret = "NASOS_STATE_SUICIDE_FAIL" ;
		else if(state==19) ret = "NASOS_STATE_HOLD_START" ;
		else if(state==20) ret = "NASOS_STATE_HOLD_COMPLETE" ;
		else if(state==21) ret = "NASOS_STATE_HOLD_FAIL" ;
		else if(state==22) ret = "NASOS_STATE_HELD_RESET" ;
		else if(state==23) ret = "NASOS_STATE_RAID_FAIL" ;
		else if(state==24) ret = "NASOS_STATE_ROLLUPGRADE_START" ;
		else if(state==25) ret = "NASOS_STATE_ROLLUPGRADE_COMPLETE" ;	
		else   ret = "NASOS_STATE_UNKNOWN" ;
		
		return ret;
	}
	
	//------------------------------------------------------------//
	//	show nas OS connection status
	//------------------------------------------------------------//
	
	 private String getNASConnectionStatusString(int state)
	 {
		// Maps 0 to success and -1 to fail. Any other code gives an empty string.
		String ret = "" ;
			 if(state==0) ret = "NAS_CONNECTION_STATUS_SUCCESS" ;
		else if(state==-1) ret = "NAS_CONNECTION_STATUS_FAIL" ;
		return ret;
	 }
      
	/**
	  * Show NAS OS Connection Status
	  *
	  * @param arrayParms command parameters
	  * @return Return code to caller
	  */ 
    private int showNasConnectionStatus( RaidCmd raidcmd, String[] arrayParms) {
	    int retCode = 0;
		ArrayList valueList[] = null;
		ArrayList itemList = new ArrayList();
		itemList.add(new String("State"));
 		valueList = new ArrayList[1];
 	    valueList[0] = new ArrayList();

		// Accepts no extra argument. Any extra argument returns invalid-parameter code 5.
		if (arrayParms.length==1) {
			 
			Device device = raidcmd.m_device;
			int deviceID = device.deviceID;
			int ret = 0;
			try {
				// The return code is 0 for result 0, 1 for result -1 and -1 for an AgentException.
				// After an exception, ret is still 0, so the printed text is the success string.
				ret = device.getAgent().AgentGetNASMiscInfo(deviceID,0,0,1,0);
				if ( ret==0  ){
					retCode = 0;
				}
				else if ( ret == -1 ){
					retCode = 1;
				}
			} catch (AgentException e1) {
					retCode = -1;
			}
			valueList[0].add(getNASConnectionStatusString(ret));
			stdOP.setValues("", 2, 0, "", null, itemList, valueList);
			raidcmd.println( stdOP.getOutput() );
		} else {
			 stdOP.setValues("", 1, 5, 
			"command_result_invalid_param", new String[]{ arrayParms[1]+"" }, null, null);
			 raidcmd.println( stdOP.getOutput() ); 
			 retCode = 5;
		}
		return retCode;
    }
   
	
	//---------------------------------------------------------------------------//
	//	show management port counter
	//---------------------------------------------------------------------------//
	/**
	  *  Get management port counter
	  *
	  * @param arrayParms command parameters
	  * @return Return code to caller
	  */
	private int getManagementPortCounter(RaidCmd raidcmd, String[] arrayParms ) {
		int retCode = 0;
		ArrayList valueList[] = null;
		ArrayList itemList = new ArrayList();
		itemList.add("mgmtCounter");           
		valueList = new ArrayList[1];
		valueList[0] = new ArrayList();
		
		// Accepts no extra argument. Any extra argument returns invalid-parameter code 5.
		if ( arrayParms.length==1 ) 
		{
			valueList[0].add("" + raidcmd.m_device.getAgent().getManagementPortCounter(raidcmd.m_device.deviceID));	
			stdOP.setValues("", 2, 0, "", null, itemList, valueList);
			raidcmd.println( stdOP.getOutput() );
		}  else{
			 stdOP.setValues("", 1, 5, 
			"command_result_invalid_param", new String[]{ arrayParms[1]+"" }, null, null);
			 raidcmd.println( stdOP.getOutput() ); 
			
			 retCode = 5;
		}
		
		return retCode;
	}
	
	//---------------------------------------------------------------------------//
	//	show isSupportPowerSchedule - Get if support power schedule or not
	//---------------------------------------------------------------------------//
	/**
	  *  Get if support power schedule or not
	  *
	  * @param arrayParms command parameters
	  * @return Return code to caller
	  */
	private int getIsSupportPowerSchedule(RaidCmd raidcmd, String[] arrayParms ) {
		int retCode = 0;
		ArrayList valueList[] = null;
		ArrayList itemList = new ArrayList();
		itemList.add("isSupportPowerSchedule");           
		valueList = new ArrayList[1];
		valueList[0] = new ArrayList();
		
		// Accepts no extra argument. Any extra argument returns invalid-parameter code 5. The
		// result is printed as the string form of the agent's answer.
		if ( arrayParms.length==1 ) 
		{
			valueList[0].add("" + raidcmd.m_device.getAgent().isSupportPowerSchedule(raidcmd.m_device.deviceID));	
			stdOP.setValues("", 2, 0, "", null, itemList, valueList);
			raidcmd.println( stdOP.getOutput() );
		}  else{
			 stdOP.setValues("", 1, 5, 
			"command_result_invalid_param", new String[]{ arrayParms[1]+"" }, null, null);
			 raidcmd.println( stdOP.getOutput() ); 
			
			 retCode = 5;
		}
		
		return retCode;
	}

	
	/**
	 * Lists one row per host ID on each fibre, SAS, FCoE or InfiniBand host channel, with its WWNN
	 * and WWPN; arrayParms is not read. Always returns 0 once the host channel type is supported.
	 */
	public int getHostHBAWWNEntry(RaidCmd raidcmd, String[] arrayParms, boolean printOutput)
	{
		// Only devices whose host channels include fibre, SAS or InfiniBand get past this point;
		// any other device gets the not-supported result.
		if((!raidcmd.m_device.isHCFibre())&&(!raidcmd.m_device.isHCSAS())&&(!raidcmd.m_device.isHCInfiniBand()))
		{
			return RaidToolLib.notSupportFW(raidcmd,"command_support_fibre_or_sas_host_channel_only",null);
		}
		
		ArrayList<Channel> chs=new ArrayList<Channel>();
		
		// FCoE channels are kept here even though the device-level check above does not test for
		// FCoE.
		for(Channel ch : raidcmd.m_device.getHostChannel( )) {
			
			if( ch.isFibreHost() || ch.isSASHost() || ch.isFCoEHost() || ch.isInfiniBandHost() ) {
				
				chs.add( ch );
			}

		}
		
		boolean isRedundant=raidcmd.m_device.isRedundantEnabled();
		boolean isAssignByLocation=raidcmd.m_device.isAssignByLocation();    	
		String strValue= "";
		
		ArrayList itemList=new ArrayList();
		
		itemList.add(new String("CH"));
		itemList.add(new String("ID"));		
		itemList.add("WWNN");						
		itemList.add("WWPN");
		
		Vector wwns=null;
		
		try {
			
			// 0xff is passed for two of the three arguments; if either exception is thrown, wwns
			// stays null and every later LUN lookup is skipped.
			wwns=raidcmd.m_device.getHostLun(0xff, 0, 0xff);
		}
		catch(AgentException e)
		{
		}
		catch(EIException e)
		{
		}

		// First pass only counts identifier rows so that valueList can be sized before it is
		// filled. The LUN search inside breaks without recording anything, so the count equals the
		// total length of every ids array.
		int hostIdCnt=0;
		
		for( Channel ch : chs )
		{
			String[][] ids = null;
			
			try 
			{
				ids=raidcmd.m_device.getHostIdentifier(ch.getLogicalChannelNumber(), 1);
			}
			catch(AgentException e)
			{
			}
			catch(EIException e)
			{
			}
			
			// ids is still null here when getHostIdentifier threw, so the loop then throws a
			// NullPointerException.
			for (int j=0; j<ids.length; j++)
			{
				if (wwns!=null && wwns.size()>0)
					{
						LunPackage lun=null;
						
						for (int k=0; k<wwns.size(); k++)
						{
							lun=(LunPackage)wwns.get(k);
						
							if(lun.getPackageType()==1)
							{
								if(lun.getHostId().equalsIgnoreCase(ids[j][2]))		
									{
										break;									
									}
							}
						}
					} 
				
				hostIdCnt++;
			}
		}
		
		ArrayList[] valueList=null;
		
		// valueList gets exactly hostIdCnt slots. The second pass writes one slot per primary ID
		// and, when redundant, one per secondary ID. If the ID lists hold more entries than the
		// identifier array, valueId runs past the end.
		valueList=new ArrayList[hostIdCnt];
		
		int valueId=0;
		
		for( Channel ch : chs )
		{
			String[][] wwnn = null;
			// wwnnC walks the identifier rows of this channel in order: primary IDs first, then
			// secondary IDs. Pairing therefore depends on the device returning the rows in that
			// same order.
			int wwnnC=0;
			
			try 
			{
				wwnn=raidcmd.m_device.getHostIdentifier(ch.getLogicalChannelNumber(), 1);
			}
			catch(AgentException e)
			{
			}
			catch(EIException e)
			{
			}	
				
			String idStr="";
				
			if( ch.getHostIdList(true).length != 0 ) {

				/* Get all primary host ID path from specific channel */	
				int ids[] = ch.getHostIdList(true);
				String tmp = "";

				// Example of a label: with redundancy on and assign-by-location set, primary ID
				// 112 becomes "AID:112". Without redundancy it is "ID:112".
				for( int p=0; p< ids.length; p++ ) {

					/*** initialize with primary/secondary channel vs . ID/Path ID flag ***/
					
					if(isRedundant) {

						tmp = ( isAssignByLocation ? "AID:" : "PID:" )+ ids[p]; 
					}
					else {

						tmp = "ID:" + ids[p]; 
					}

					idStr = tmp;

					valueList[valueId] = new ArrayList();
					valueList[valueId].add(String.valueOf(ch.getPhysicalChannelNumber()));
					valueList[valueId].add(idStr);
					// Columns 1 and 2 of the identifier row fill WWNN and WWPN. Here the LUN
					// search compares against column 1, while the counting pass compares against
					// column 2.
					valueList[valueId].add(wwnn[wwnnC][1]);
					valueList[valueId].add(wwnn[wwnnC][2]);

					if (wwns!=null && wwns.size()>0)
					{
						LunPackage lun=null;
							
						for (int k=0; k<wwns.size(); k++)
						{
							lun=(LunPackage)wwns.get(k);

							if(lun.getPackageType()==1)
							{
								if(lun.getHostId().equalsIgnoreCase(wwnn[wwnnC][1]))					
								{	
									break;
								}
							}
						}
					}

					valueId++;				
					wwnnC++;
				}

			}
			else {

				// These N/A labels are never added to a row, so a channel with no primary IDs
				// contributes no primary rows.
				if(isRedundant)
					idStr = ( isAssignByLocation ? "AID:" : "PID:") + "N/A" ;
				else
					idStr = "ID:N/A" ;
			}

			// Secondary IDs are listed only when redundancy is enabled. With it disabled, this
			// whole block is skipped.
			if(!((ch.getHostIdList(false).length==0) && (isRedundant==false)) ) {

				if(isRedundant) {

					if( ch.getHostIdList(false).length == 0 ) {

											
						if(isRedundant) {

							idStr = ( isAssignByLocation ? "BID:" : "SID:") + "N/A" ;
						}
						else {

							idStr = "ID:N/A" ;
						}	
						// A redundant channel with no secondary IDs skips to the next channel. The
						// N/A label built above is discarded.
						continue; 						
					}

					int ids[] = ch.getHostIdList(false);
					String tmp = "";

					for( int p=0; p< ids.length; p++ ) {

						/*** initialize with primary/secondary channel vs . ID/Path ID flag ***/
						
							if(isRedundant) {

								tmp = ( isAssignByLocation ? "BID:" : "SID:") + ids[p]; 
							}
							else {

								tmp = "ID:" + ids[p]; 
							}
					

						idStr = tmp;

						valueList[valueId] = new ArrayList();
						valueList[valueId].add(String.valueOf(ch.getPhysicalChannelNumber()));
						valueList[valueId].add(idStr);
						valueList[valueId].add(wwnn[wwnnC][1]);
						valueList[valueId].add(wwnn[wwnnC][2]);
	
						if (wwns!=null && wwns.size()>0)
						{
							LunPackage lun=null;
								
							for (int k=0; k<wwns.size(); k++)
							{
								lun=(LunPackage)wwns.get(k);
	
								if(lun.getPackageType()==1)
								{
									if(lun.getHostId().equalsIgnoreCase(wwnn[wwnnC][1]))					
									{
										break;									
									}
								}
							}
						}
	
						valueId++;				
						wwnnC++;
					}

				}
			}


		}

		// With no identifier rows, both headers and values are dropped. Nothing is printed anyway,
		// because valueId is also 0.
		if(hostIdCnt==0)
		{
			itemList.clear();			// clear all value lists
			valueList=null;
		}
		
		if(valueId > 0)
		{
			raidcmd.stdOP.setValues(raidcmd.getProperty("command_show_wwn_fibre_host_channel")+":",2,-1,"",null,itemList,valueList);
		
			if(printOutput)
			{
				raidcmd.println(raidcmd.stdOP.getOutput(0));
			}
			else
			{
				raidcmd.println(raidcmd.stdOP.getResult());
			}
		}
		
		return 0;
	}
	
	/**
	 * Prints a single-column, single-row table holding the device's schedule period from
	 * ScheduleResource.
	 */
	public int showSchedulePeriod(RaidCmd raidcmd, boolean printOutput)
	{
		Device dev = raidcmd.m_device ;
		ArrayList itemList=new ArrayList();
		
		itemList.add(new String("Schedule-Period"));
		ArrayList[] valueList=new ArrayList[1];
		valueList[0]=new ArrayList();
		ScheduleResource Sche = new ScheduleResource();
		valueList[0].add(Sche.getPeriod(dev));
		
		raidcmd.stdOP.setValues( "", 2, -1, "", null, itemList, valueList);
		if(printOutput) {
			
			raidcmd.println(raidcmd.stdOP.getOutput(0));
		}
		else {
			raidcmd.println(raidcmd.stdOP.getResult());
		}
		return 0;
	}
	
	/**
	 * Writes cloud provider credentials and connection settings into the device's data-service
	 * attributes, then lists the buckets that provider reports. With -l it also lists each
	 * bucket's attributes. Expected layout: [2] is the provider token, [3] is the access key, and
	 * [4..10] are optional key=value options.
	 */
	private int showCloudGatewayBucketList(RaidCmd raidcmd,String arrayParms[], boolean printOutput){						
		
		if(arrayParms.length<4){				
			return RaidToolLib.IncompleteCmd(raidcmd);
		}

		if (arrayParms.length>11){
			// At most 11 tokens are accepted, so the first extra one (index 11) is the one
			// reported.
			return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[] {""+arrayParms[11]});
		}

		Device dev = raidcmd.m_device ;	
	
		long poolId = -1 ;
		boolean showList = false ;
		String providerName = "";
		// This marker value is written as the bucket key (dr_id 5) before the bucket names are
		// fetched.
		String bucketName = "!!ListBucket!!";
		String accessKey = "";
		String secretKey = "";
		String authCode = "";
		String projectID = "";
		String server = "";
		String useSSL = "Disabled" ;
		String region = "";
		int secretKeyIdx = 0;
		int authCodeIdx = 0;
		int projectIDIdx = 0;
		String param ;
		String port = "0" ;	// port number
		boolean needRegion = false; 


		//tokenize infomation setting 
		if(arrayParms[2].equalsIgnoreCase("Aliyun_Object_Storage_Service")){

			providerName = "Aliyun Object Storage Service";
			needRegion = true; 

		}else if(arrayParms[2].equalsIgnoreCase("Amazon_S3_Storage")){

			providerName = "Amazon S3 Storage";
			needRegion = true; 


		}else if(arrayParms[2].equalsIgnoreCase("Google_Cloud_OAuth2.0")){

			providerName = "Google Cloud OAuth2.0";
			needRegion = true;											

		}else if(arrayParms[2].equalsIgnoreCase("Microsoft_Azure_Storage")){

			providerName = "Microsoft Azure Storage";

		}else if(arrayParms[2].equalsIgnoreCase("OpenStack_Swift_Storage")){

			providerName = "OpenStack Swift Storage";

		}else if(arrayParms[2].equalsIgnoreCase("KT_uCloud_Storage")){

			providerName = "KT uCloud Storage";						

		}else{

			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[2]});
		}

		accessKey = arrayParms[3];

		// The limit actually checked is 128 characters, although the message key names 32.
		if (accessKey.length() > 128){		
			return RaidToolLib.invalidParamter(raidcmd, "cloudgatewayKey_msg_lengthNotLargerThan32", new String[] {"access key"});
		}							

		//tokenize infomation setting
		for(int i=4; i<arrayParms.length ; i++)
		{								
			param = null ;
			if (arrayParms[i].toLowerCase().startsWith("secretkey="))
			{
				param = arrayParms[i].substring(10);

				// One pair of surrounding double quotes is stripped. For example, secretkey="abc"
				// yields abc.
				if (param.startsWith("\"")&&param.endsWith("\""))
				{
					param = param.substring(1,param.length()-1) ;
				}
				// A nonzero index marks the option as given. This works because options start at
				// index 4, so index 0 can never be a real option.
				secretKeyIdx = i;

				if (providerName.equalsIgnoreCase("Microsoft Azure Storage")){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
				}

				secretKey = param;

				if (secretKey.length() > 128){		
					return RaidToolLib.invalidParamter(raidcmd, "cloudgatewayKey_msg_lengthNotLargerThan32", new String[] {"secret key"});
				}

				if (secretKey.length()<1){		
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
				}

			}else if (arrayParms[i].toLowerCase().startsWith("authcode="))
			{
				param = arrayParms[i].substring(9);

				if (param.startsWith("\"")&&param.endsWith("\""))
				{
					param = param.substring(1,param.length()-1) ;
				}
				authCodeIdx = i;

				if (providerName.equalsIgnoreCase("Google Cloud OAuth2.0") || providerName.equalsIgnoreCase("KT uCloud Storage"))
				{
					authCode = param;
					if (authCode.length() > 128){		
						return RaidToolLib.invalidParamter(raidcmd, "cloudgatewayKey_msg_lengthNotLargerThan32", new String[] {"secret key"});
					}

					if (authCode.length()<1){		
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
					}
					continue; 
				}
				else {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
				}									
			}else if (arrayParms[i].toLowerCase().startsWith("projectid="))
			{
				param = arrayParms[i].substring(10);

				if (param.startsWith("\"")&&param.endsWith("\""))
				{
					param = param.substring(1,param.length()-1) ;
				}
				projectIDIdx = i;

				if (providerName.equalsIgnoreCase("Google Cloud OAuth2.0") || providerName.equalsIgnoreCase("KT uCloud Storage"))
				{
					projectID = param;
					if (projectID.length() > 128){		
						return RaidToolLib.invalidParamter(raidcmd, "cloudgatewayKey_msg_lengthNotLargerThan32", new String[] {"secret key"});
					}

					if (projectID.length()<1){		
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
					}
					continue; 
				}
				else {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
				}																				
			}
			else if (arrayParms[i].toLowerCase().startsWith("server="))
			{
				param = arrayParms[i].substring(7) ;				

				// Requires at least one "/" separating host and port. Google and KT expect
				// host1/port1:host2/port2, for example a.b/80:c.d/443.
				if(param.split("/").length < 2){

					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
				}
				//server_ip
				try{									

					String server1_ip = "";
					String server2_ip = "";

					if (providerName.equalsIgnoreCase("Google Cloud OAuth2.0") || providerName.equalsIgnoreCase("KT uCloud Storage"))					
					{		
						if (param.split(":").length!=2){
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
						}												
						server1_ip = param.split(":")[0].split("/")[0];

						port = param.split(":")[0].split("/")[1];

						server2_ip = param.split(":")[1].split("/")[0];

						String server2_port = param.split(":")[1].split("/")[1];		
						
						// For Google, the second endpoint's port must be 443.
						if(!server2_port.equals("443") && providerName.equalsIgnoreCase("Google Cloud OAuth2.0"))
						{
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
						}
						
					}
					else
					{	
						if (param.split("/").length!=2){
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
						}
						
						server1_ip = param.split("/")[0];

						port = param.split("/")[1];
					}
					
					if(providerName.equalsIgnoreCase("OpenStack Swift Storage"))
					{
						// Only OpenStack Swift requires a literal IP address. Other providers just
						// reject illegal characters, and for them server2_ip stays empty when it
						// is not given.
						if(Tool.isIllegalcharacter(server1_ip) || !RaidCmd.isValidIp(server1_ip))
						{
							return RaidToolLib.invalidParamter(raidcmd, "command_invalid_ip_address", null);
						}
					}
					else
					{
						if(Tool.isIllegalcharacter(server1_ip) || Tool.isIllegalcharacter(server2_ip))
						{
							return RaidToolLib.invalidParamter(raidcmd, "cloudgatewayKey_msg_Illegalcharacter", new String[] {""+arrayParms[i]});
						}
					}
					
					// port check
					if(!Tool.isNumberic(port)){										
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
					}

					// Stored as "Provider Name":host/port, with the provider name in quotes.
					server = "\""+providerName+"\""+":"+param;
				}catch(Exception e){

					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});							
				}			
			}
			else if (arrayParms[i].equalsIgnoreCase("-l"))
			{
				showList = true ; 
			}
			else if (arrayParms[i].toLowerCase().startsWith("ssl="))
			{
				param = arrayParms[i].substring(4) ;
				if(param.equalsIgnoreCase("enable")){
					useSSL = "Required";
				}else if(param.equalsIgnoreCase("disable")){
					useSSL = "Disabled";

				}else{

					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
				}
			}
			else if (arrayParms[i].toLowerCase().startsWith("region="))
			{
				param = arrayParms[i].substring(7) ;
				// A non-numeric region throws NumberFormatException, which nothing in this method
				// catches. For providers that do not need a region, the value is parsed and then
				// ignored.
				int index = Integer.valueOf(param);

				if(needRegion)
				{
					if (dev.supportNewRegion()) 
					{
						region = dev.getRegionStringbyProviderNew(providerName,index);
					}
					else
					{
						region = dev.getRegionStringbyProviderOld(providerName,index);
					}
				}				
			}
			else 
			{
				return RaidToolLib.unknownParamter(raidcmd,"command_cmd_known_param", new String[] {""+arrayParms[i]});

			}						
		}

		//Check Secret key if missing
		if (providerName.equalsIgnoreCase("Google Cloud OAuth2.0") || providerName.equalsIgnoreCase("KT uCloud Storage"))
		{
			// Google and KT need secretkey, authcode and projectid. Every other provider except
			// Azure needs secretkey.
			if(secretKeyIdx == 0 || authCodeIdx ==0 || projectIDIdx ==0){
				return RaidToolLib.IncompleteCmd(raidcmd);								
			}
		} 
		else 
		{		
			if (secretKeyIdx == 0 && !providerName.equalsIgnoreCase("Microsoft Azure Storage")){
				return RaidToolLib.IncompleteCmd(raidcmd);														
			}
		}

		try
		{																
			SAS pool = new SAS();	 

			String[] val = new String[1]; 

			String DR_key ;

			// Attribute keys 1 to 5 are written in order: server, credentials, SSL, region and
			// bucket marker. Region (4) is written only for providers that use one. A failed write
			// is logged, and the loop continues.
			for(int dr_id = 1 ; dr_id < 6 ; dr_id++) {	

				if(dr_id == 4 && !needRegion)
					continue;

				DR_key = dataServiceCode.cloudGateway_DR_Set[dr_id] ;
				DR_key = DR_key.replace("[ProviderID]", SAS.providerID);
				DR_key = DR_key.replace("[BucketID]", SAS.bucketID);							

				if (dr_id == 1) // Setting server IP and Port
				{
					val[0] = server; 
				}
				else if (dr_id == 2)
				{
					if (providerName.equalsIgnoreCase("Google Cloud OAuth2.0") || providerName.equalsIgnoreCase("KT uCloud Storage"))
					{
						// Credentials are joined as quoted fields separated by colons, for example
						// "ak":"sk":"proj":"auth".
						val[0] = "\""+accessKey + "\":\""+secretKey+"\":\""+projectID+"\":\""+authCode+"\"" ; 
					}
					else
					{
						val[0] = "\""+accessKey + "\":\""+secretKey+"\"" ; 
					}					
				}
				else if (dr_id == 3)  // Setting SSL option
				{
					val[0] = useSSL ; 
				}
				else if (dr_id == 4)  // Setting region
				{
					val[0] = region ; 
				}
				else if (dr_id == 5) // Setting Bucket list key
				{
					val[0] = bucketName ; 
				}	
				try {
					dev.setDataServiceAttrOneKeyMultiValue(pool, DR_key, val,0, new Integer[] {0});
				} catch (Exception e) {
					Tool.printDebugMsg("Exception happened in Setting Pool Attribute...", e);
					e.printStackTrace();
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// get the bucket list 			
		String status = dev.checkConnectionStatus(null);

		ArrayList<String> BucketNameList = new ArrayList<String>();

		// The connection status is checked only after all attributes are written, so it reflects
		// the new settings.
		if (status.equals("Connected")) 
		{															
			BucketNameList = dev.getBucketNameList();

			if(BucketNameList.size() == 0){ 			
				return RaidToolLib.notExist(raidcmd, "command_show_bucket_not_found", new String[] {""});
			}

			// get the bucket attribute list
			JSONArray BATsData = new JSONArray();	
			if(showList){	
				try
				{
					SAS pool = new SAS();	   
					for (int i=0; i<BucketNameList.size(); i++)
					{
						String BucketName = BucketNameList.get(i) ;	


						String key = null ;
						String[] val = new String[1];
						// Selecting a bucket means writing its name into the bucket key; the
						// attribute list fetched next belongs to that bucket.
						key = dataServiceCode.cloudGateway_Pool[9];
						key = key.replace("[BucketID]", SAS.bucketID);
						val[0] = BucketName; 

						try {
							dev.setDataServiceAttrOneKeyMultiValue(pool, key, val,0, new Integer[] {0});
						} catch (Exception e) {
							Tool.printDebugMsg("Exception happened in getting bucket Attribute...", e);
							e.printStackTrace();
						}	

						status = dev.checkConnectionStatus(null);
						// If the connection drops for one bucket, an empty array is stored for it
						// so that BATsData stays index-aligned with BucketNameList.
						if (!status.equals("Connected")) 
						{
							JSONArray emptyData = new JSONArray( ) ; 
							BATsData.put(emptyData);							
						}
						else
						{							
							BATsData.put(dev.getVVSIListbyBucket()) ;
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				boolean isGetBucketData = false ;
				for(int i = 0 ; i < BucketNameList.size();i++){

					try {
						if (!BATsData.get(i).toString().equals("[]")) {
							isGetBucketData = true ; 
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// With -l, the command fails as not found if every bucket returned an empty
				// attribute list.
				if(!isGetBucketData){ 			
					return RaidToolLib.notExist(raidcmd, "command_show_bucket_not_found", new String[] {""});
				}
			}


			if(printOutput) {			
				raidcmd.println(getCloudGatewayBucketListOutput(raidcmd, BucketNameList, BATsData, showList).getOutput(0, "command_show_lv_shown", new String[] {""+BucketNameList.size()}));								
			}else{						
				raidcmd.println(getCloudGatewayBucketListOutput(raidcmd, BucketNameList, BATsData, showList).getResult()) ;
			}			
			return 0;
		} 
		else 
		{			
			// Known status strings are mapped to message keys. An unrecognised status is passed to
			// Fail unchanged.
			if (status.equals("NotConnected")){ 
				status = "command_show_bucket_not_connected";								
			}else if (status.equals("LockConflict")){
				status = "command_show_bucket_lock_conflict";
			}else if (status.equals("LoginAuthenticationFailed")){
				status = "command_show_bucket_login_authentication_failed";
			}else if (status.equals("DecryptionKeyError")){
				status = "command_show_bucket_decryption_key_error";	
			}else if (status.equals("NoAvailableChannel")){
				status = "command_show_bucket_no_available_channel";
			}								
			return RaidToolLib.Fail(raidcmd, status, new String[] {""});
		}								
	}


    /**
     * Builds the bucket table and returns the shared output object without printing it. Row
     * indexes are 1-based, so the first bucket is shown as 1.
     */
    public static StdOutput getCloudGatewayBucketListOutput(RaidCmd thisObj, ArrayList<String> BucketNameList, JSONArray BATsData, boolean showList){
	Device dev = thisObj.m_device;
	StdOutput stdOP = thisObj.stdOP;
	
        ArrayList[] valueList = null;
        ArrayList itemList = new ArrayList();
        valueList = new ArrayList[BucketNameList.size()];
        
        for (int i=0; i<BucketNameList.size(); i++){
            valueList[i] = new ArrayList();
            valueList[i].add(i+1);
            valueList[i].add(BucketNameList.get(i));
            // The BAT column is filled from BATsData by the same position as the bucket name. If
            // that entry cannot be read, the row is left one value short rather than failing the
            // whole list.
            if(showList){
        	try{
                    valueList[i].add(BATsData.get(i));
        	}catch(Exception ex){
                    
        	}
            }
        }

        itemList.add("Index");
        itemList.add("Bucket-Name");

        if(showList){
            itemList.add("BAT-List");
        }

        // Mode 1 is used when the BAT column is shown and mode 2 otherwise. With no buckets, null
        // headers are passed, so no column titles are printed.
        if(showList){
            thisObj.stdOP.setValues("", 1, -1, "", null, (BucketNameList.size() == 0 ? null : itemList), valueList);
        }

        else{
            thisObj.stdOP.setValues("", 2, -1, "", null, (BucketNameList.size() == 0 ? null : itemList), valueList);
        }
        
	return thisObj.stdOP;
    }

    /**
     * Show the SED key; nothing is shown yet, always succeeds.
     */
    private int showSEDkey(RaidCmd thisObj, String[] arrayParms) {
    	int ret = 0;
        return ret;
	}

    /**
     * Check the Controller Daylight Saving Time
     */
    private int GetControllerDaylightSaving(RaidCmd thisObj, String[] arrayParms, boolean printFlag) {
	// Output is a single row of offset, start and end. The offset is printed in minutes.
	int ret = 0;
	
        ArrayList[] valueList = null;
        ArrayList itemList = new ArrayList();
        valueList = new ArrayList[1];
        valueList[0] = new ArrayList();
        itemList.add("offset");
        itemList.add("Start-time");
        itemList.add("End-time");
        try{                
        	// Start and end values of 0 mean no period is set. In that case both times are shown
        	// as midnight on January 1 of the current year.
        	if(thisObj.m_device.getDayLightSavingsTimeNewVersion().get(2).equals(0L) && thisObj.m_device.getDayLightSavingsTimeNewVersion().get(3).equals(0L)){
                SimpleDateFormat sdf_year = new SimpleDateFormat("yyyy", Locale.ENGLISH);
                // The year is formatted in GMT so that it matches how the stored start and end
                // times are formatted in the other branch.
                sdf_year.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
                
                int offset = (Integer)thisObj.m_device.getDayLightSavingsTimeNewVersion().get(1);
                
                Date startTime = new Date();
                Date endTime = new Date();
                
                // The offset is stored in 15-minute steps, so 4 is shown as 60.
                valueList[0].add(offset*15);
                valueList[0].add("Thu Jan 01 00:00:00" + " " + sdf_year.format(startTime));
                valueList[0].add("Thu Jan 01 00:00:00" + " " + sdf_year.format(endTime));
        	}else{
                SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
                
                int offset = (Integer)thisObj.m_device.getDayLightSavingsTimeNewVersion().get(1);
                // The stored times are in seconds, and Date takes milliseconds. For example, 1000
                // seconds becomes 1000000 ms.
                Date startTime = new Date((Long)thisObj.m_device.getDayLightSavingsTimeNewVersion().get(2)* 1000l);
                Date endTime = new Date((Long)thisObj.m_device.getDayLightSavingsTimeNewVersion().get(3)* 1000l);
                
                valueList[0].add(offset*15);
                valueList[0].add(sdf.format(startTime));
                valueList[0].add(sdf.format(endTime));
        	}
        	
            stdOP.setValues("", 1, 0, "", null, itemList, valueList);
            if(printFlag){
                thisObj.println(stdOP.getOutput());
            }else{
                thisObj.println(stdOP.getResult());
            }
		} catch (AgentException e) {
	        RaidToolLib.printDbg("Agent Exception:" + e.toString(), e);
	        return RaidToolLib.Fail(thisObj);
		} catch (EIException e) {
	        RaidToolLib.printDbg("EI Exception:" + e.toString(), e);
	        return RaidToolLib.Fail(thisObj);
		}
		
		return ret;
	}

    /**
     * Get VendorName
     */
    private int showDeviceVender(RaidCmd thisObj, boolean printFlag)
    {
        Device dev = thisObj.m_device;
        
        ArrayList[] valueList = null;
        ArrayList itemList = new ArrayList();
        valueList = new ArrayList[1];
        valueList[0] = new ArrayList();
        itemList.add("Vender");
        
        try
        {
            valueList[0].add(dev.getVendorName());
            stdOP.setValues("", 1, 0, "", null, itemList, valueList);
            if(printFlag){
                thisObj.println(stdOP.getOutput());
            }else{
                thisObj.println(stdOP.getResult());
            }
            
        }catch (Exception e){
            RaidToolLib.printDbg("Exception:" + e.toString(), e);
            return RaidToolLib.Fail(thisObj);
        }
        return 0;
    }
    
    /**
     * LD Member fail state
     */
    private int showLDMfailstate(RaidCmd thisObj, String[] arrayParms, boolean printFlag) {
        
        // The command takes exactly four parameters: index 2 is the LD ID in hex and index 3 is
        // the member index in decimal.
        if (arrayParms.length > 4)
            return RaidToolLib.invalidParamter(thisObj, "command_result_invalid_param", new String[]{arrayParms[4] + ""});
        
        if  (arrayParms.length < 4)
            return RaidToolLib.noRequiredParamter(thisObj);
            
        Device dev = thisObj.m_device;
        int devID = dev.deviceID;
        int ldID = Integer.parseInt(arrayParms[2], 16);
        int ldMId = Integer.parseInt(arrayParms[3]);
        
        //===get ld object
        LogicalDrive ld = dev.getLDObject(ldID);
        if (ld == null){
            return RaidToolLib.notExist(thisObj, "command_create_ld_not_found", new String[]{""});
        }
        else{
            int LDMNum = ld.getMemberDisk().size();
        	// The member index is 0-based and must be below the member count. With 3 member disks,
        	// only 0, 1 and 2 are accepted.
        	if (ldMId + 1 > LDMNum){
        		return RaidToolLib.invalidParamter(thisObj, String.valueOf(ldMId));
        	}
        }

        ArrayList[] valueList = null;
        ArrayList itemList = new ArrayList();
        valueList = new ArrayList[1];
        valueList[0] = new ArrayList();
        itemList.add("Ld-ID");
        itemList.add("Member-index");
        itemList.add("State");
        
        try
        {
            // The LD ID is echoed in upper-case hex, in the same form the user entered it.
            valueList[0].add(new String(Integer.toHexString(ld.getLogicalDriveID()).toUpperCase()));
            valueList[0].add(arrayParms[3]);
            valueList[0].add(dev.getAgent().getLDMemberfailState(devID, ld.getLogicalDriveID(), ldMId));
            stdOP.setValues("", 1, 0, "", null, itemList, valueList);
            if(printFlag){
                thisObj.println(stdOP.getOutput());
            }else{
                thisObj.println(stdOP.getResult());
            }
            
        }catch (Exception e){
            RaidToolLib.printDbg("Exception:" + e.toString(), e);
            return  RaidToolLib.Fail(thisObj);
        }
        return 0;
    }
    
    /**
     * Show UPS settings
     */
	private int showDeviceUPS(RaidCmd thisObj, String[] arrayParms, boolean b) throws JSONException
	{
		boolean do_init = true;
    	Device dev = thisObj.m_device;
    	StdOutput stdOP = thisObj.stdOP;
    	UPS myUPS = null;
    	int communityStringCount = 0;
    	// A "-noinit" anywhere after the first parameter skips re-reading the SAFTE devices, and
    	// the cached state is used instead.
    	for(int index=1; index<arrayParms.length;index++)
   		{
    		if(arrayParms[index].equals("-noinit"))
    			do_init = false;
   		}
		
		if (do_init)
		{
			try
			{
				dev.initAllSAFTEDevices();
			}
			catch (AgentException e)
			{
				RaidToolLib.printDbg("Agent Exception:" + e.toString(), e);
				return RaidToolLib.Fail(thisObj);
			}
			catch (EIException e)
			{
				RaidToolLib.printDbg("EI Exception:" + e.toString(), e);
				return RaidToolLib.Fail(thisObj);
			}
		}
		
		// the UPS is a type-4 device under a type-5 SAFTE unit; the last one found is used
		ArrayList<SAFTEUnit> SAFTEUList = new ArrayList<SAFTEUnit>(dev.SAFTEDevices.keySet());
		for(SAFTEUnit su:SAFTEUList)
		{
			if(su.typeCode == 5){
				Iterator itr_inner = ((CopyOnWriteArrayList) dev.SAFTEDevices.get(su)).iterator();
				while(itr_inner.hasNext()){
					SAFTEDevice sd = (SAFTEDevice) itr_inner.next();
					if(sd.typeCode == 4){
						myUPS = (UPS)sd;
					}
				}
			}
		}
		// The community string count is taken from the UPS only when one was found. Without a UPS
		// it stays 0.
		if(myUPS != null)
			communityStringCount = myUPS.getMaxCommunityStringCount();
		
		ArrayList[] valueList = null;
		ArrayList itemList = new ArrayList();
		itemList.add("IP");
        itemList.add("SNMP Version");
        itemList.add("Manufacturer");
        itemList.add("Model");
        itemList.add("Community String");
        itemList.add("Status");
        itemList.add("Battery Capacity");
        
        valueList = new ArrayList[1];
        
        // Without a UPS, the single row is never created, and only the headers are printed.
        if(myUPS != null)
        {
        	valueList[0] = new ArrayList();
        	valueList[0].add(myUPS.getUPSACIPstring());
        	// supported SNMP versions as bit flags: 1h = v1, 2h = v2, 4h = v3
        	if ((myUPS.getSNMPVersionsSupport() & 0x1) == 0x1 ) {
        		valueList[0].add(new String("SNMP v1"));
        	} else if ((myUPS.getSNMPVersionsSupport() & 0x2) == 0x2) {
        		 valueList[0].add(new String("SNMP v2"));
        	} else if ((myUPS.getSNMPVersionsSupport() & 0x4) == 0x4) {
        		valueList[0].add(new String("SNMP v3"));
        	} else {
        		valueList[0].add(new String("--"));
        	}
        	valueList[0].add(myUPS.getManufacturerString());
        	valueList[0].add(myUPS.getModelString());
        	// all community strings, comma separated
        	String strCommunityValue = new String("");
        	boolean bfirst = true;
        	// Only the first communityStringCount entries are joined, so two entries give "a,b".
        	for(int i=0;i<communityStringCount;i++){
        		if(bfirst){
        			strCommunityValue += myUPS.getCommunityStringList()[i];
        			bfirst = false;
        		}else{
        			strCommunityValue += ("," + myUPS.getCommunityStringList()[i]);
        		}	        		
        	}	        	
        	valueList[0].add(strCommunityValue);
        	valueList[0].add(myUPS.getStatusString());
    		valueList[0].add(myUPS.getDeviceValueString());
        }
        thisObj.stdOP.setValues("",2,-1,"",null,itemList, valueList);
        if(b)
        	thisObj.println(thisObj.stdOP.getOutput(0,	"command_show_types_shown", new String[]{""}));
        else
        	thisObj.println(thisObj.stdOP.getResult());
		return 0;
	}
	
	/**
	 * Splits the JBODs on this channel into "connect" and "disconnect" lists. Each entry is a
	 * String array of serial number, logical channel and enclosure ID. Host-mode channels return
	 * both lists empty.
	 */
	public JSONObject jbodChannelStatus(Channel thisChannel, Device dev){
		JSONObject ret = new JSONObject();
		ArrayList con = new ArrayList();
		ArrayList discon = new ArrayList();
		ArrayList allJbods = Channel.JBODMap.get((Object) thisChannel.device.deviceID);
		int matchLogicalChannelNum = -1;
		if(thisChannel.getDriveHostMode()==Channel.DRIVE)
		{
		  ArrayList<SAFTEUnit> SAFTEUList = new ArrayList<SAFTEUnit>(thisChannel.device.SAFTEDevices.keySet());
		     for(SAFTEUnit su:SAFTEUList)
		     {	      
		        if(!su.isJBOD())
					continue;
		       
		        // Type 11 objects are the disks. A disk matching the JBOD's SCSI ID and physical
		        // channel gives the JBOD's path list.
		        ArrayList EIList = thisChannel.device.dataManager.getEIObjects(11);//get disk list
				Disk singleTDisk;
				for(int ei=0; ei<EIList.size(); ei++)
				{
				  singleTDisk = (Disk)EIList.get(ei);
				  if((singleTDisk.getScsiID() == su.deviceID) && (singleTDisk.getPhysicalChannelNumber() == su.channelNum)){
					// Each path is a pair of state and logical channel, where a state of 0 means
					// the path is connected.
					int[][] thisJBODLogicalChl = singleTDisk.getAltPathLogicalChlNo();
				    // When redundancy is off or inactive, only connected paths are kept. The
				    // logical channel of any other path is recorded on the device as the unactive
				    // JBOD channel.
				    if(dev.isRedundantEnabled() == false || dev.getRedundantStatusString().equals("Inactive")){
				    	int[][] temp= new int[1][2];;
						for(int j=0; j<thisJBODLogicalChl.length; j++){
							if(thisJBODLogicalChl[j][0] == 0){
								temp[j][0] = thisJBODLogicalChl[j][0];
								temp[j][1] = thisJBODLogicalChl[j][1];
							}
							else{
								matchLogicalChannelNum = thisJBODLogicalChl[j][1];
								dev.setunActiveJBODCHNum(dev.uid, matchLogicalChannelNum);
							}
						}
						thisJBODLogicalChl = temp;
					}	
				    String ConJBODEnclosureID = String.valueOf(su.enclosureID);
				    String ConJBODSN = String.valueOf(su.SN);
				    for(int i=0; i<thisJBODLogicalChl.length; i++ ){
						if(thisChannel.getLogicalChannelNumber() == thisJBODLogicalChl[i][1]){
						  // serial number, channel, enclosure ID
						  String[] JBODInfor = new String[3];
						  String ConJBODChannel = String.valueOf(thisJBODLogicalChl[i][1]);
						  JBODInfor[0] = ConJBODSN; 
						  JBODInfor[1] = ConJBODChannel;
						  JBODInfor[2]= ConJBODEnclosureID;
						  if(thisJBODLogicalChl[i][0] == 0){
						    con.add(JBODInfor);
						  }
						  else{
						    discon.add(JBODInfor);
						  }  
						}
					}   
			     }
			  }
		    }
		    try{
		    	int j=0;
				// Second pass: JBODs known for this device on this channel that were not seen in
				// the first pass are added to "disconnect".
				for(;j < (allJbods == null ? 0 : allJbods.size());j ++){
					boolean exiting = false;
				  String allJbodSN = ((String[])allJbods.get(j))[0];
				  String allJbodChannel = ((String[])allJbods.get(j))[1];
				  String allJbodEnclosure = ((String[])allJbods.get(j))[2];
				  for(int i=0; i<con.size();i++){
				    String[] JBODInfor = (String[])con.get(i);
				    if(allJbodSN.equals(JBODInfor[0]) && allJbodChannel.equals(JBODInfor[1]) && allJbodEnclosure.equals(JBODInfor[2])){
							exiting = true;	
						}	
					}
					for(int i=0; i<discon.size();i++){
					  String[] JBODInfor = (String[])discon.get(i);
					  if(allJbodSN.equals(JBODInfor[0]) && allJbodChannel.equals(JBODInfor[1]) && allJbodEnclosure.equals(JBODInfor[2])){
					    exiting = true;
					    break;
					  }	
					}	
					if(!exiting && allJbodChannel.equals(String.valueOf(thisChannel.getLogicalChannelNumber()))){
					  if(dev.isRedundantEnabled() == false || dev.getRedundantStatusString().equals("Inactive") ){
						// When this channel is the inactive path found above, the JBOD is left out
						// of both lists.
						if(matchLogicalChannelNum == thisChannel.getLogicalChannelNumber()){
						// inactive secondary path: not listed
					  }else if(matchLogicalChannelNum == -1){ 
						  
					  		// When no inactive path was found in this call, a channel recorded
					  		// earlier as unactive also suppresses the entry.
					  		if(dev.getunActiveJBODCHNum(dev.uid) != null){
					  			if(!(dev.getunActiveJBODCHNum(dev.uid) == thisChannel.getLogicalChannelNumber())){
					  					discon.add(allJbods.get(j));
					  			}
					  		}else{
					  			discon.add(allJbods.get(j));
					  		}	
					}else
							discon.add(allJbods.get(j));
					}
					else
						discon.add(allJbods.get(j));
				}
			}
		    }catch(NullPointerException ne){
		    	 ne.printStackTrace();
			}
		}
			try {
				ret.put("connect", con);
				ret.put("disconnect", discon);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ret;
	}
	
	/**
	 * Entry 0 of the receiver list holds the global SNMP settings read by getSNMPStatus. Receivers
	 * start at entry 1, so row i-1 comes from entry i.
	 */
	private int getSNMPReceiver(RaidCmd thisObj, String[] arrayParms){
		Device dev = thisObj.m_device;
    	ArrayList[] valueList = null;
        ArrayList itemList = new ArrayList();
        itemList.add("ip");
        itemList.add("recvSeverity");
        itemList.add("version");
        itemList.add("name");
        itemList.add("auth");
        itemList.add("authPW");
        itemList.add("privacy");
        itemList.add("privacyPW");
		List snmpSettings = null;
		try {
			snmpSettings = dev.getSNMPReceivers();
			valueList = new ArrayList[snmpSettings.size()-1];
			for(int i = 1 ; i < snmpSettings.size() ; i++){
				valueList[i-1] = new ArrayList();
				HashMap ss = (HashMap)(snmpSettings.get(i));
				try {
					// Each field is read on its own, so a missing or bad value prints as an empty
					// cell without dropping the row.
					valueList[i-1].add(ss.get("ip").toString());
				} catch(Exception e) {
					valueList[i-1].add("");
				}
				try {
					int recvSeverity = Integer.parseInt(ss.get("recvSeverity").toString());
					valueList[i-1].add(getSeverity(recvSeverity));
				} catch(Exception e) {
					valueList[i-1].add("");
				}
				try {
					int version = Integer.parseInt(ss.get("version").toString());
					String ver = "";
					// Version codes other than 0 and 1 print as empty.
					switch(version){
					case 0:
						ver = "SNMPv1";
						break;
					case 1:
						ver = "SNMPv3";
						break;
					}
					valueList[i-1].add(ver);
				} catch (Exception e) {
					valueList[i-1].add("");
				}
				try {
					valueList[i-1].add(ss.get("name").toString());
				} catch(Exception e) {
					valueList[i-1].add("");
				}
				try {
					int auth = Integer.parseInt(ss.get("auth").toString());
					String authStr = "";
					switch(auth){
					case 0:
						authStr = "none";
						break;
					case 1:
						authStr = "MD5";
						break;
					case 2:
						authStr = "SHA-1";
						break;
					}
					valueList[i-1].add(authStr);
				} catch (Exception e) {
					valueList[i-1].add("");
				}
				try {
					valueList[i-1].add(ss.get("authPw").toString());
				} catch(Exception e) {
					valueList[i-1].add("");
				}
				try {
					int privacy = Integer.parseInt(ss.get("privacy").toString());
					String privacyStr = "";
					switch(privacy){
					case 0:
						privacyStr = "none";
						break;
					case 1:
						privacyStr = "AES";
						break;
					case 2:
						privacyStr = "DES";
						break;
					}
					valueList[i-1].add(privacyStr);
				} catch (Exception e) {
					valueList[i-1].add("");
				}
				try {
					valueList[i-1].add(ss.get("privacyPw").toString());
				} catch(Exception e) {
					valueList[i-1].add("");
				}
			}
		} catch (Exception e) {
			
		}
        stdOP.setValues("",2,0,"",null,itemList, valueList);
        thisObj.println(stdOP.getOutput());
		return 0;
	}
	
	
	private int getSNMPStatus(RaidCmd thisObj, String[] arrayParms){
		Device dev = thisObj.m_device;
    	ArrayList[] valueList = null;
        ArrayList itemList = new ArrayList();
        itemList.add("status");
        itemList.add("severity");
        valueList = new ArrayList[1];
        valueList[0] = new ArrayList();
		List snmpSettings = null;
		try {
			// Reads the global enable flag and severity from entry 0. With no entries, or if
			// reading fails, it shows "disable" with "Warning".
			snmpSettings = dev.getSNMPReceivers();
			if(snmpSettings.size() > 0){
				HashMap ss = (HashMap)(snmpSettings.get(0));
				try{
				int enable = Integer.parseInt(ss.get("enable").toString());
				
				String statusStr = "disable";
				switch(enable){
				case 0:
					statusStr="disable";
					break;
				case 1:
					// Enable value 1 shows as "enableV1" only when the device supports the SNMP
					// test; otherwise it shows as plain "enable".
					statusStr = dev.getAgent().isSupportTestSnmp(dev.deviceID)?"enableV1":"enable";
					break;
				case 2:
					statusStr = "enableV3";
					break;
				case 3:
					statusStr = "enable";
					break;
				}
				valueList[0].add(statusStr);
				}catch(Exception e){
					valueList[0].add("");
				}
				try {
					int severity = Integer.parseInt(ss.get("severity").toString());
					valueList[0].add(getSeverity(severity));
				} catch(Exception e) {
					valueList[0].add("");
				}	
			}else{
				valueList[0].add("disable");
				valueList[0].add("Warning");
			}
		} catch (Exception e) {
			valueList[0].add("disable");
			valueList[0].add("Warning");
			
		}
        stdOP.setValues("",2,0,"",null,itemList, valueList);
        thisObj.println(stdOP.getOutput());
		return 0;
	}
	
	/**
	 * Maps codes 1 to 4 to names. Any other code, including 0, shows as "Information".
	 */
	private String getSeverity(int s){
		String status = "";
		switch(s){
		case 1:
			status = "Information";
			break;
		case 2:
			status = "Warning";
			break;
		case 3:
			status = "Error";
			break;
		case 4:
			status = "Critical";
			break;
		default:
			status = "Information";
		}
		return status;
	}
	
    private int checkNTPNetworkService(RaidCmd thisObj, String[] arrayParms)
    {
    	try
        {
            Device dev = thisObj.m_device;
            StdOutput stdOP = thisObj.stdOP;
            Agent myAgent = dev.getAgent();
            int devID = dev.deviceID;

            // The NIC name is taken from parameter 1, so only one argument after the command is
            // accepted.
            if (arrayParms.length > 2)
                return RaidToolLib.noRequiredParamter(thisObj);
            String nicName = arrayParms[1];
            String status = myAgent.getNTPState(devID, nicName);
            ArrayList[] valueList = null;
            ArrayList itemList = new ArrayList();
            itemList.add(new String("Status"));
            valueList = new ArrayList[1];
            valueList[0] = new ArrayList();
            valueList[0].add(status);
            stdOP.setValues("",2,0,"",null, itemList, valueList);
            thisObj.println(stdOP.getOutput());
        }
        catch(Exception e)
        {
            // Any failure, including a missing parameter or an agent error, is reported as an
            // unknown issue with the exception message.
            return	RaidToolLib.Fail(thisObj, new String("Unknown issue: " + e.getMessage().toString()), null);
        }
        return 0;
    }

}
