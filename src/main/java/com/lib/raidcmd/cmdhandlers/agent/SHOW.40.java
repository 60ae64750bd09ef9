package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.SAFTE.EnclosureDrawer;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.SAFTE.TemperatureSensor;
import jalterix.SAFTE.VoltageSensor;
import jalterix.concurrent.ConcurrentHashMap;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.Disk;
import jalterix.data.NetworkProtocal;
import jalterix.view.model.ParseDef;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidOptionLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import tool.Tool;

public class SHOW implements ICommand, ICommand2{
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
    public int i2cTotal = 0;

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
	
}
