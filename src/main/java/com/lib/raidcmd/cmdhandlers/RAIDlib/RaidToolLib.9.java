package com.lib.raidcmd.cmdhandlers.RAIDlib;
import jalterix.Device;
import jalterix.EIException;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.SAFTE.TemperatureSensor;
import jalterix.SAFTE.VoltageSensor;
import jalterix.data.Channel;
import jalterix.data.LogicalDrive;
import jalterix.data.LunPackage;
import jalterix.data.PAGE110;
import jalterix.dataService.SAS;
import com.lib.raidcmd.RaidCmd;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tool.Tool;

public class RaidToolLib {
	
	public static long getVirtualLVExpandableSize(SAS vLV){
		if(vLV == null) return 0;
		Device device = vLV.device;
		long min = -1;
		ArrayList<LogicalDrive> lds = vLV.getBelongLds();
		for (LogicalDrive ld : lds) {
			if (ld.isOffLine()) return 0;
			if(ld.getRaidLevel() == 1) return 0;
			// A logical drive whose last partition already belongs to a SAS volume has no trailing
			// space left to grow into, so the whole volume reports zero.
			if (device.isSASPartition(ld.getLogicalDriveID(), (ld.getPartitionCount() - 1))) return 0;
			// Stays at MAX_VALUE when no partition is a SAS partition, which leaves the summing
			// loop empty and this drive's size at zero.
			int firstPartIndex = Integer.MAX_VALUE;
			for (int i =0; i< ld.getPartitionCount(); i++) {
				if (device.isSASPartition(ld.getLogicalDriveID(), i))
					firstPartIndex = i+1;
            }
			long size = 0;
			for (int i = firstPartIndex; i< ld.getPartitionCount(); i++) {
				size += device.getSizeByLdLvId(ld.getLogicalDriveID(), i);
            }
			// The volume can grow only by the smallest free space among its drives; with no drives
			// min stays -1 and is clamped to 0 below.
			if (min == -1) {
				min = size;
			}
			else if (size < min) {
				min = size;
			}
	     }
		if (min < 0) min = 0;
		return min;
	}
	/**
	 * Posts the JSON body and returns only the HTTP status code; the response body is never read.
	 * Content-Length is the byte count of the platform-default encoding, which matches what
	 * writeBytes sends only while the text is single-byte.
	 */
	public static int sendPost(JSONObject postJSON) throws Exception{
		String postStr = postJSON.toString();
		String url = "http://feedback.example/patchfeedback/";

		URLConnection con = new URL(url).openConnection();
		HttpURLConnection http = (HttpURLConnection)con;
		con.setDoOutput(true);
		con.setRequestProperty("Content-Length", new StringBuilder().append(Integer.toString(postStr.getBytes().length)).toString());
		con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
		con.setRequestProperty("Content-Type", "application/json");
		con.setRequestProperty("Accept", "application/json");

		DataOutputStream wr = new DataOutputStream(con.getOutputStream());
		wr.writeBytes(postStr);
		wr.flush();
		wr.close();

		int responseCode = http.getResponseCode();
		return responseCode;
	}
	public static JSONObject getJSONDataObj(String str){
		JSONObject obj = null;
		// Any non-zero or missing return code gives null rather than an empty object.
		if(parseCLIReturnCode(str) != 0){
			return obj;
		}
		String jsonStr = RaidToolLib.parseCLIReturnJsonInfo(str);
		try{
			obj = new JSONObject(new JSONTokener(jsonStr));
		} catch(JSONException e){
			Tool.printErrorMsg("CLIDataObject JSONException:", e);
		}
		return obj;
	}
	public static JSONArray parseCLITableObject(JSONObject cliObj) throws JSONException{
		// Null or empty input gives an empty array; an object lacking "header" or "table" throws a
		// NullPointerException instead.
		if(cliObj == null) return new JSONArray();
		if(cliObj.toString().equals("{}")) return new JSONArray();
		JSONArray header = cliObj.optJSONArray("header");
		JSONArray table = cliObj.optJSONArray("table");
		JSONArray ret = new JSONArray();
		int colLength = header.length();
		for(int i = 0; i < table.length(); i++){
			JSONArray row = table.getJSONArray(i);
			JSONObject rowObj = new JSONObject();
			for(int j = 0; j < colLength; j++){
				// Each row becomes an object keyed by the header names; missing cells become empty
				// strings and extra cells are dropped.
				rowObj.put(header.getString(j), row.optString(j));
			}
			ret.put(rowObj);
		}
		return ret;
	}
	public static JSONObject parseCLIListObject(JSONObject cliObj) throws JSONException{
		if(cliObj == null) return new JSONObject();
		if(cliObj.toString().equals("{}")) return new JSONObject();
		JSONArray header = cliObj.optJSONArray("header");
		JSONArray table = cliObj.optJSONArray("table");
		JSONObject ret = new JSONObject();
		// each row holds a key in column 0 and its value in column 1
		for(int i = 0; i < table.length(); i++){
			JSONArray row = table.getJSONArray(i);
			ret.put(row.optString(0), row.optString(1));
		}
		return ret;
	}
	public static String parseCLIReturnJsonInfo(String retMsg){
		String retJson = "";
		// Lines are split on "\n\r" in that order; the first line outside the return-code line
		// that holds braces is taken, from its first "{" to its last "}".
		String[] textStr = retMsg.split("\n\r");
		for(String s: textStr){
			if(!s.contains("ReturnCode:")){
				int start = s.indexOf("{");
				int end = s.lastIndexOf("}");
				if(start > -1 && end > -1){
					retJson = s.substring(start, end + 1);
					break;
				}
			}
		}
		return retJson;
	}
	/**
	 * Reads the four hex digits after "Return: 0x", e.g. "Return: 0x0012" gives 18; -1 when the
	 * marker is absent. Fewer than four characters after it throw.
	 */
	public static long parseCLIReturnCode(String retMsg){
		long retVal = -1;
		String searchStr = "Return: 0x";
		int startIdx = retMsg.indexOf(searchStr);
		if(startIdx != -1){			
			startIdx += searchStr.length();
			retVal = Long.parseLong(retMsg.substring(startIdx, startIdx + 4), 16);
		}
		return retVal;
	}
	public static String getSAFTEUnit(SAFTEUnit unit){
		String ret = "";
		if(unit.typeCode == 2){
			ret = "Controller";
		}
		else if(unit.typeCode == 4){
			ret = "SES Device";
		}
		else if(unit.typeCode == 3){
			ret = "I2C Device";
		}
		else if(unit.typeCode == 1){
			ret = "SAFTE Device";
		}
		return ret;
	}
	public static String getSAFTEDevice(SAFTEDevice dev)
	{
		String ret = "";
		if ( dev.deviceString.equals("Board1 Temp Sensor") )
			ret = "Board Temperature Sensor";
		else
			ret = dev.deviceString;	
		
		// Runs after the first check, so any "Controller Temperature..." name collapses to the
		// bare label.
		if ( dev.deviceString.startsWith("Controller Temperature") )
			ret = "Controller Temperature";	

		return ret;
	}
	public static String getSAFTEMinMaxStr(SAFTEDevice safteDevice, boolean isMin)
	{
		String ret = "";
		float Value = (float) 0;
		// type code 5 is a voltage sensor, anything else is read as a temperature sensor
		if(safteDevice.typeCode == 5){
			if(isMin)
				Value = ((VoltageSensor)safteDevice).getCurLowVoltageThreshold();
			else if(!isMin) Value = ((VoltageSensor)safteDevice).getCurHighVoltageThreshold();

			// -1 marks a disabled threshold. Voltages are truncated to one decimal, e.g. 12.37
			// gives "12.3 V"; temperatures are truncated to whole degrees.
			if ( Value == (float)-1 )
				ret = "Disabled";
			else
				ret = new StringBuilder(String.valueOf(Math.floor(Value*10.0F)/10.0)).append(" V").toString();
		}else{
			if(isMin)
				Value = ((TemperatureSensor)safteDevice).getCurLowTemperatureThreshold();
			else if(!isMin) Value = ((TemperatureSensor)safteDevice).getCurHighTemperatureThreshold();
		
		if( Value == (float)-1 )
			ret = "Disabled";
		else
			ret = new StringBuilder(String.valueOf((int) Value)).append(" C").toString();
		}
		return ret;
	}
	
	/**
	 * Numeric form of getSAFTEMinMaxStr: -1 when disabled, voltages truncated to one decimal,
	 * temperatures returned unrounded.
	 */
	public static double getSAFTEMinMax(SAFTEDevice safteDevice, boolean isMin)
	{
		String ret = "";
		float Value = (float) 0;
		if(safteDevice.typeCode == 5){
			if(isMin)
				Value = ((VoltageSensor)safteDevice).getCurLowVoltageThreshold();
			else if(!isMin) Value = ((VoltageSensor)safteDevice).getCurHighVoltageThreshold();

			if ( Value == (float)-1 )
				return -1;
			else
				return Math.floor(Value*10.0F)/10.0;
		}else{
			if(isMin)
				Value = ((TemperatureSensor)safteDevice).getCurLowTemperatureThreshold();
			else if(!isMin) Value = ((TemperatureSensor)safteDevice).getCurHighTemperatureThreshold();
		
		if( Value == (float)-1 )
			return -1;
		else
			return Value;
		}

	}
	public static boolean isCustomizedActive(Device device, String prop){
		boolean rc = false;
		String curFW = device.getFWVersion();
		boolean customizeActive = device.getPage110() != null;
		// with a page 110 present, some properties come from it instead of the firmware check
		if(customizeActive){
			PAGE110 page = device.getPage110();
			if(prop.equalsIgnoreCase("Adaptive_Write_Policy")){
				rc = page.isSupportAdaptiveWritePolicy();
			}
			else if(prop.equalsIgnoreCase("support_3itemsCacheSyncOnWrite")){
				rc = page.isAllowDisableDrvSideCache();
			}
			else{
				rc = device.isFwSupport(prop, curFW);
			}
		}
		else{
			rc = device.isFwSupport(prop, curFW);
		}
		return rc;
	}
	/**
	 * With the customized cache-sync support, bits 1 and 8 together give 1 and bit 1 alone gives
	 * 2; otherwise bit 8 wins and forces 0 before bit 1 is checked.
	 */
	public static int getRedundantWritePolicy(Device device){
		int modeFlags = device.getPage52().getCurrentRedundantConMode();
		String curFW = device.getFWVersion();
		if(RaidToolLib.isCustomizedActive(device, "support_3itemsCacheSyncOnWrite")){
			if((modeFlags & 1) == 0 && (modeFlags & 8) == 0){
				return 0;
			}
			else if((modeFlags & 1) > 0 && (modeFlags & 8) > 0){
				return 1;
			}
			else if((modeFlags & 1) > 0 && (modeFlags & 8) == 0){
				return 2;
			}
			else return 0;
		}
		else{
			if((modeFlags & 8) > 0){
				return 0;
			}
			else if((modeFlags & 1) > 0){
				return 1;
			}
			else return 0;
		}
	}
	/**
	 * Accepts only auto/async or an M/G suffix with unit; the caller upper-cases first, so the
	 * suffixes are matched in capitals.
	 */
	public static boolean checkPeriodFromClockStringFormat(String strClock){
		if(strClock.equalsIgnoreCase("auto") || strClock.equalsIgnoreCase("async")){
			return true;
		}
		if(strClock.endsWith("M") || strClock.endsWith("MB") || strClock.endsWith("MBPS") || strClock.endsWith("MHZ")
		|| strClock.endsWith("G") || strClock.endsWith("GB") || strClock.endsWith("GBPS") || strClock.endsWith("GHZ")){
			return true;
		}
		else{
			return false;
		}
	}
	// converts a clock string into the period code for the channel's type, -1 if the format is unknown
	public static int getPeriodFromClockString(String strClock, Channel chl){
		int ret = -1;
		// Only the low six bits carry the channel type.
		int channelType = chl.getChannelType() & 0x3f;
		strClock = strClock.toUpperCase();
		
		if(!checkPeriodFromClockStringFormat(strClock)){
			return -1;
		}
		
		if(channelType == Channel.SATA || channelType == Channel.SAS){
			if(strClock.equalsIgnoreCase("auto")) ret = 0;
			else if(strClock.startsWith("330M")) ret = 0x60;
			else if(strClock.startsWith("440M")) ret = 0x48;
			else if(strClock.startsWith("660M")) ret = 0x30;
			else if(strClock.startsWith("1G")) ret = 0x20;
			else if(strClock.startsWith("1.33G")) ret = 0x18;
			else if(strClock.startsWith("1.5G")) ret = 0x15;
			else if(strClock.startsWith("3G") || strClock.startsWith("3.0G")) ret = 0x0a;
			else if(strClock.startsWith("6G") || strClock.startsWith("6.0G")) ret = 0x05;
			else if(strClock.toLowerCase().indexOf("m")>=0){
				// A plain megahertz value is turned into a period, e.g. "800M" gives 32000 / 800 =
				// 40. Text such as "800MHZ" keeps letters and throws NumberFormatException.
				int clk = Integer.parseInt(strClock.toLowerCase().replaceAll("m", ""));
				ret = 32000 / clk;
			}
		}
		else if(channelType == Channel.FIBER){
			if(strClock.equalsIgnoreCase("auto")) ret = 0;
			else if(strClock.startsWith("1G")) ret = 0x20;
			else if(strClock.startsWith("2G") || strClock.startsWith("2.0G")) ret = 0x10;
			else if(strClock.startsWith("4G") || strClock.startsWith("4.0G")) ret = 0x08;
			else if(strClock.startsWith("8G") || strClock.startsWith("8.0G")) ret = 0x04;
			else if(strClock.startsWith("16G") || strClock.startsWith("16.0G")) ret = 0x02;
			else if(strClock.toLowerCase().indexOf("m")>=0){
				int clk = Integer.parseInt(strClock.toLowerCase().replaceAll("m", ""));
				ret = 32000 / clk;
			}
		}
		else if(channelType == Channel.PATA){
			if(strClock.equalsIgnoreCase("auto")) ret = 0;
			else if(strClock.startsWith("33M")) ret = 0x60;
			else if(strClock.startsWith("44M")) ret = 0x48;
			else if(strClock.startsWith("66M")) ret = 0x30;
			else if(strClock.startsWith("100M")) ret = 0x20;
			else if(strClock.startsWith("133M")) ret = 0x18;
			else if(strClock.startsWith("150M")) ret = 0x15;
			else{
				int clk = Integer.parseInt(strClock.toLowerCase().replaceAll("m", "").trim());
				// PATA divides into 3200, so "50M" gives 64; "0M" would divide by zero.
				ret = 3200 / clk;
			}
		}
		else{
			if(strClock.equalsIgnoreCase("async")) ret = 0;
			else if(strClock.startsWith("2.5M")) ret = 0x64;
			else if(strClock.startsWith("2.8M")) ret = 0x57;
			else if(strClock.startsWith("3.3M")) ret = 0x4b;
			else if(strClock.startsWith("4M") || strClock.startsWith("4.0M")) ret = 0x3d;
			else if(strClock.startsWith("5M") || strClock.startsWith("5.0M")) ret = 0x32;
			else if(strClock.startsWith("5.8M")) ret = 0x2b;
			else if(strClock.startsWith("6.7M")) ret = 0x25;
			else if(strClock.startsWith("8M") || strClock.startsWith("8.0M")) ret = 0x1f;
			else if(strClock.startsWith("10M") || strClock.startsWith("10.0M")) ret = 0x19;
			else if(strClock.startsWith("13.8M")) ret = 0x12;
			else if(strClock.startsWith("16.6M")) ret = 0x0f;
			else if(strClock.startsWith("20M")) ret = 0x0c;
			else if(strClock.startsWith("33M")) ret = 0x0b;
			else if(strClock.startsWith("40M")) ret = 0x0a;
			else if(strClock.startsWith("80M")) ret = 0x09;
			else if(strClock.startsWith("160M")) ret = 0x08;
			else if(strClock.startsWith("320M")) ret = 0x07;
			else{
				int clk = Integer.parseInt(strClock.toLowerCase().replaceAll("m", ""));
				// A zero clock gives 0 instead of dividing by zero; "25M" gives 250 / 25 = 10.
				ret = (clk == 0) ? 0 : 250 / clk;
			}
		}
		return ret;
	}
	/**
	 * Returns 0 when the ID is not hex or the mappings are removed, and 1 on a device error.
	 */
	public static int deleteHostLunMap(RaidCmd raidcmd, String batVVorSiID){
		boolean isPrompt = true;
		HashMap<Long, Boolean> vvIDs = new HashMap<Long, Boolean>();
		HashMap<Integer, Boolean> chIDs = new HashMap<Integer, Boolean>();
		HashMap<Integer, Boolean> hostCmdIDs = new HashMap<Integer, Boolean>();
		HashMap<Integer, Boolean> hostIDs = new HashMap<Integer, Boolean>();
		boolean isVV = true;
		Device device = raidcmd.m_device;

		try{
			// The argument is read as a hexadecimal snapshot volume ID.
			long id = Long.parseLong(batVVorSiID, 16);
			vvIDs.put(id, false);
		}catch(NumberFormatException e){
			return 0;
		}
	
		// Outside init mode the device caches are loaded here first; load failures are ignored and
		// the scan uses whatever is already cached.
		if(!raidcmd.getCLIMode().isInit()){
			try{
				device.initAllChannels();
				device.initAllHostLuns();
				device.initAllSASAndBASAndBAT();
			}catch(Exception e){
			}
		}
	
		try{
			Channel[] chs = device.getHostChannel();
			final ArrayList<LunPackage> mapToDel = new ArrayList<LunPackage>();
			for(Channel ch: chs){
				int lunCnt = device.getPage61().getCurrentLuns();
				
				int[] pids = ch.getHostIdList(true);
				int[] sids = ch.getHostIdList(false);
				for(Integer pid: pids){
					for(Integer lun = 0; lun < lunCnt; lun++){
						Vector<LunPackage> lunPacks = device.getHostLun(ch.getLogicalChannelNumber(), pid, lun);
						if(vvIDs.size() > 0){
							for(LunPackage lunPack: lunPacks){
								// Only package type 2 mappings whose snapshot volume ID matches
								// are removed, across both ID lists of every host channel.
								if(lunPack.getPackageType() == 2 && vvIDs.get(lunPack.getSnapshotLVolId()) != null){
									mapToDel.add(lunPack);
									} 
							}
						}
					}
				}
				for(Integer sid: sids){
					for(Integer lun = 0; lun < lunCnt; lun++){
						Vector<LunPackage> lunPacks = device.getHostLun(ch.getLogicalChannelNumber(), sid, lun);
						if(vvIDs.size() > 0){
							for(LunPackage lunPack: lunPacks){
								if(lunPack.getPackageType() == 2 && vvIDs.get(lunPack.getSnapshotLVolId()) != null){
									mapToDel.add(lunPack);
									} 
							}
						}
					}
				}
			}
			if(mapToDel.size() == 0 && chIDs.size() > 0){
					return 1;
			}
			
			// delete mappings from the highest entry index down
			Collections.sort(mapToDel, new Comparator<LunPackage>(){
				@Override
				public int compare(LunPackage arg0, LunPackage arg1) {
				try{
					if(arg0.getEntryIndex() > arg1.getEntryIndex()) return -1;
					else if(arg0.getEntryIndex() < arg1.getEntryIndex()) return 1;
					else return 0;
				}catch(Exception e){
					return 1;
				}
				}
			});

			for(LunPackage lunPack: mapToDel){
				// Passing -1 as the target clears this mapping entry; a failed refresh afterwards
				// is ignored so the remaining entries are still cleared.
				device.setHostLun(lunPack.getLogicalChlNum(), lunPack.getScsiID(), lunPack.getLunNo(), lunPack.getEntryIndex(), -1, lunPack.getLogicalVolumeId(), lunPack.getPartitionNo());
				try{
				device.refreshHostLuns(lunPack.getLogicalChlNum(), lunPack.getScsiID(), lunPack.getLunNo());
				}catch(Exception e){
				}
			}
			
			if(raidcmd.getCLIMode().isInit()){
				device.initAllHostLuns();
			}
		} catch(EIException ee){
			return 1;
		} catch(Exception ae){
			return 1;
		}
		return 0;
	}
	/**
	 * One manager per address is kept in scheMgrList; only the local address is used. An existing
	 * manager whose data connection has dropped is flagged for refresh rather than replaced.
	 */
	public static ScheduleMgr getScheduleMgr(RaidCmd raidcmd) {
		String m_localIp = "127.0.0.1";
		ScheduleMgr ret = null;
		// Lookup runs on a copy of the shared map, but the new manager is put into the original.
		HashMap cloneDeviceMgrMap = new HashMap(raidcmd.scheMgrList);
		ret = (ScheduleMgr)cloneDeviceMgrMap.get(m_localIp);

		if (ret == null) {
			ret = new ScheduleMgr(raidcmd,m_localIp);
			raidcmd.scheMgrList.put(m_localIp, ret);
		}else{
			if(!((ScheduleMgr)ret).getDataServer().getRecvHandle().isConnected()){
				((ScheduleMgr)ret).setRefresh(true);
			}		
		}

		if (raidcmd.m_device != null) {
			((ScheduleMgr)ret).addDeviceList(raidcmd.m_device);
			((ScheduleMgr)ret).setDevice(raidcmd.m_device);
		}
		return (ret);
	}
}
