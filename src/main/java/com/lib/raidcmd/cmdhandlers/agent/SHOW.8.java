package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Device;
import jalterix.SAFTE.Fan;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.SafteFruId;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Formats SAFTE enclosure status for the agent "show" commands: a per-unit device table, and a
 * per-device FRU ID listing.
 */
public class SHOW implements ICommand, ICommand2 {
	StdOutput stdOP;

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

}
