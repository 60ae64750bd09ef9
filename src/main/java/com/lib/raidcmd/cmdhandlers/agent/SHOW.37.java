package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.SAFTE.Battery;
import jalterix.SAFTE.HostBoard;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.SAFTE.UPS;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.DataManager;
import jalterix.xmlconfig.InfoTreeNodeList;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ObjectKeys;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import tool.Tool;

/**
 * Command handler for SHOW. The shown methods build row data for system-information and enclosure
 * views, which is then emitted through the command's StdOutput.
 */
public class SHOW implements ICommand, ICommand2 {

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

}
