package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.SAFTE.Slot;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.HostDriveStatisticsPage_RWCount;
import jalterix.view.model.Led;
import jalterix.view.model.ParseDef;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import tool.Tool;

public class SHOW implements ICommand, ICommand2 {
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
				if (JBODs.size() > 0) {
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
}
