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
	
}
