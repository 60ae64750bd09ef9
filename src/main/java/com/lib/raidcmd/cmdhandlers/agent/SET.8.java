package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Disk;
import jalterix.data.PAGE18;
import jalterix.data.PAGE21;
import jalterix.message.SetPageData;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import tool.Tool;

public class SET implements ICommand {
	StdOutput stdOP;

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

}
