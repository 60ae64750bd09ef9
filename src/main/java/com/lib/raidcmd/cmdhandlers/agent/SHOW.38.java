package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.SAFTE.Battery;
import jalterix.SAFTE.FlashCBM;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.SAFTE.TemperatureSensor;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.Disk;
import jalterix.view.model.Led;
import jalterix.view.model.ParseDef;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ObjectKeys;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import tool.Tool;

/**
 * Command handler whose fields hold front-panel state (fault, PSU, fan, temperature, busy and
 * dirty-cache flags for the primary and the "_sec" controller). getEnclosureJson reads these flags
 * when it builds the LED entries.
 */
public class SHOW implements ICommand, ICommand2 {
	public boolean isSrvAct = false;
	public boolean isSysFaultPresent = false;
	public boolean isSysFaultOn = false;
	public boolean isPsuFail = false;
	public boolean isFanFail = false;
	public boolean isTemperatureFail = false;
	boolean isRedundantOK = false;

	int pCtlrFPStatus = 0;
	int sCtlrFPStatus = 0;

	public boolean isHostBusy = false;
	public boolean isDriveBusy = false;
	public boolean isDirtyCache = false;

	public boolean isHostBusy_sec = false;
	public boolean isDriveBusy_sec = false;
	public boolean isDirtyCache_sec = false;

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
}
