package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Disk;
import jalterix.jobs.JobException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ArgString;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Iterator;

public class SET implements ICommand
{
	StdOutput stdOP;


	/**
	 * 判断磁盘读写测试状态
	 * Check disk read/write test status
	 * @param raidcmd
	 * @param disk
	 * @param ArrayIdx disk object arrayIdx
	 * @param action
	 * @throws JobException 
	 */
	private void checkRWTestStatus(RaidCmd raidcmd, Disk disk, int ArrayIdx, int action ) throws JobException
	{
		try
		{
			if (disk == null) {
                throw new JobException(11, "command_show_disk_not_found", new String[] { Integer.toString(ArrayIdx) });
            }
			// Refresh failures are swallowed on purpose, so the status checks below run on the
			// last cached disk data rather than aborting the command.
			try {
				raidcmd.m_device.refreshEIObjectData(disk);
			} catch (AgentException | EIException ex){}
			
			int status = disk.getDriveStatus();
			// The device operation result is read once here, and every later check in this method
			// goes by this snapshot; OutParameter[0] and [1] are compared as a pair.
			int[] OutParameter = raidcmd.setScsiDeviceOperation(disk, 9, 0, -1);
			// A disk that belongs to a logical drive is refused unless its status is 0 or 9; this
			// check runs before any test-state check, so such a disk never reports "testing".
			if ((disk.getLogicalDriveID() != 0) && (status != 0) && (status != 9)) {
                int SlotIdx = disk.getSlotNumberNoCumu();
                String JBOD = raidcmd.m_device.getJBODIdByDisk(disk) == -1 ? "" : "jbar" + raidcmd.m_device.getJBODIdByDisk(disk) + ":";
                throw new JobException(15, "command_set_disk_clear_belong_Ld", new String[] { JBOD + SlotIdx });
            }
			if (status == 25) {
                if ((OutParameter[0] == 1) && (OutParameter[1] == 0x11)) {
                    throw new JobException(16, "command_set_disk_format_formating", new String[] { Integer.toString(ArrayIdx) });
                }
                // While a test of kind 0x14 is running, only action 0x10 may go on, and the caller
                // later uses it to act on the running test; any other action is reported as
                // "testing".
                if ((OutParameter[0] == 1) && (OutParameter[1] == 0x14)) {
                    if (action != 0x10) {
                        int SlotIdx = disk.getSlotNumberNoCumu();
                        String JBOD = raidcmd.m_device.getJBODIdByDisk(disk) == -1 ? "" : "jbar" + raidcmd.m_device.getJBODIdByDisk(disk) + ":";
                        throw new JobException(16, "command_set_disk_rwtest_Testing", new String[] { JBOD + SlotIdx });
                    }
                }
                else if ((OutParameter[0] == 1) && (OutParameter[1] == 0x17) && (action != 16)) {
                    int SlotIdx = disk.getSlotNumberNoCumu();
                    String JBOD = raidcmd.m_device.getJBODIdByDisk(disk) == -1 ? "" : "jbar" + raidcmd.m_device.getJBODIdByDisk(disk) + ":";
                    throw new JobException(16, "command_set_disk_rwtest_Testing", new String[] { JBOD + SlotIdx });
                }
            }
            else
            {
                if (action == 0x10) {
                    throw new JobException(15, "command_set_disk_rwtest_Not_Testing", new String[] { Integer.toString(ArrayIdx) });
                }
                if (((action == 20) || (action == 23)) && (OutParameter[0] == 65535)) {
                    int SlotIdx = disk.getSlotNumberNoCumu();
                    String JBOD = raidcmd.m_device.getJBODIdByDisk(disk) == -1 ? "" : "jbar" + raidcmd.m_device.getJBODIdByDisk(disk) + ":";
                    throw new JobException(15, "command_set_disk_rwtest_Op_Complete_with_error", new String[] { JBOD + SlotIdx });
                }
            }
            // Actions 20, 23 and 24 need a disk with status 0 and no reserved space, and this
            // check runs even after the status-25 branch has passed.
            if (((action == 20) || (action == 23) || (action == 24)) && ((status != 0) || (disk.getReservedSpaceSize() != 0))) {
                throw new JobException(15, "command_set_disk_rwtest_disk_not_new", new String[] { Integer.toString(ArrayIdx), disk.getDriveStatusString() + "" });
            }
		} catch (AgentException ex) {
            throw new JobException(21, "general_output_firmware_exception", new String[] { Integer.toString(ArrayIdx) });
        }
        catch (EIException ex) {
            throw new JobException(21, "general_output_firmware_exception", new String[] { Integer.toString(ArrayIdx) });
        }
	}
	
	
	/**
	 *  set disk read/write test 
	 * @param raidcmd
	 * @param diskIdx
	 * @param action operation code passed to setScsiDeviceOperation
	 * @param modeFlag
	 * @param isBlock wait until no disk is still testing
	 * @return
	 */
	private ArrayList<JobException> DiskRWTestBlockUI(RaidCmd raidcmd, int[] diskIdx, int action , int modeFlag,boolean isBlock){
		Device device = raidcmd.m_device;
		ArrayList aDisks = device.dataManager.getEIObjects( 11 );
		int diskcnt = aDisks.size();
		ArrayList<JobException> FailReason =new ArrayList<JobException>();
		ArrayList<Integer> runRWTestList = new ArrayList<Integer>();
		ArrayList<Integer> waitRWTestList = new ArrayList<Integer>();
		for (int i=0;i < diskIdx.length;i++ ){
			int ArrayIdx = diskIdx[i];
			if(ArrayIdx>=diskcnt)  {						
				FailReason.add(new JobException(11, "command_set_disk_rwtest_No_Such_Disk", new String[] { ArrayIdx + "" }));
				
			} else {
				Disk disk = (Disk) aDisks.get(ArrayIdx);
				try {
					checkRWTestStatus(raidcmd ,disk, ArrayIdx, action);
					runRWTestList.add(ArrayIdx);
				} catch (JobException e) {
					// In blocking mode a disk that is already testing is not a failure; it joins
					// the wait list, so the call returns only after that test ends too.
					if(isBlock&&e.getMsgKey().equals("command_set_disk_rwtest_Testing")){
						waitRWTestList.add(ArrayIdx);
					}else{
						FailReason.add(e);
					}
				}
			}
			// In non-blocking mode the first failure stops the loop, so no disk gets an operation
			// when any listed disk fails its check.
			if (FailReason.size() != 0&&!isBlock) {
				return FailReason;
			}
		}
		// start the requested operation on each checked disk
		for(int ArrayIdx:runRWTestList){
			Disk disk = (Disk) aDisks.get(ArrayIdx);
			// Action 0x10 is sent with mode 0, and the disk is not added to the wait list, so
			// blocking mode does not wait on it.
			if (action == 0x10) { 
                try {
					raidcmd.setScsiDeviceOperation(disk, 9, action, 0);
				} catch (Exception ex) {
					FailReason.add(new JobException(21, "general_output_firmware_exception", new String[] { ArrayIdx + "" }));
				}
            }
			if (action == 20) { 
                try {
					raidcmd.setScsiDeviceOperation(disk, 9, action, modeFlag);
					waitRWTestList.add(ArrayIdx);
				} catch (Exception ex) {
					FailReason.add(new JobException(21, "general_output_firmware_exception", new String[] { ArrayIdx + "" }));
				}
            } else if ( action == 23) { 
                try {
					raidcmd.setScsiDeviceOperation(disk, 9, action, modeFlag);
					waitRWTestList.add(ArrayIdx);
				} catch (Exception ex) {
					FailReason.add(new JobException(21, "general_output_firmware_exception", new String[] { ArrayIdx + "" }));
				}
            } else if (action == 1) { 
                try {
					raidcmd.setScsiDeviceOperation(disk, 9, action, modeFlag);
					waitRWTestList.add(ArrayIdx);
				} catch (Exception ex) {}
            } else if ( action == 24) { 
                try {
					raidcmd.setScsiDeviceOperation(disk, 9, 1, modeFlag);
					waitRWTestList.add(ArrayIdx);
				} catch (Exception ex) {}
                try {
					raidcmd.setScsiDeviceOperation(disk, 9, 23, modeFlag);
				} catch (Exception ex) {
					FailReason.add(new JobException(21, "general_output_firmware_exception", new String[] { ArrayIdx + "" }));
				}
            }
			if (FailReason.size() != 0&&!isBlock) {
				return FailReason;
			}
		}
		// The list is polled every 2 seconds until no disk reports "testing". Any other check
		// result, including a new error, ends the wait for that disk. There is no timeout, so a
		// disk stuck in testing keeps this loop running.
		while (isBlock&&waitRWTestList.size()!=0) {
			for (Iterator<Integer> iterator = waitRWTestList.iterator(); iterator.hasNext(); ) {
				int ArrayIdx = iterator.next();
				Disk disk = (Disk) aDisks.get(ArrayIdx);
				boolean isInProgress = false;
				try {
					checkRWTestStatus(raidcmd ,disk, ArrayIdx, action);
				} catch (JobException e) {
					if (e.getMsgKey().equals("command_set_disk_rwtest_Testing")) {
						isInProgress = true;
					}
				}
				if(!isInProgress){
					iterator.remove();
				}
			}
			try {
				// An interrupt is ignored and polling goes on.
				Thread.currentThread().sleep(2000);
			} catch (InterruptedException e) {}
		}
		// In non-blocking init mode, the started disks and their logical drives are refreshed
		// once, and errors are ignored.
		if(!isBlock&&raidcmd.getCLIMode().isInit()){
			for (Iterator<Integer> iterator = waitRWTestList.iterator(); iterator.hasNext(); ) {
				int ArrayIdx = iterator.next();
				Disk disk = (Disk) aDisks.get(ArrayIdx);
				try {
					disk.refreshData();
					device.refreshEIObjectData(disk.getLogicalDriveObj());
				} catch (AgentException | EIException e1) {
				} catch (Exception ex) {}
			}
		}
		return FailReason;
	}
	
	
	/**
	 * 
	 * @param raidcmd
	 * @param diskIdx
	 * @param opType
	 * @param priority
	 * @return 
	 */
	private int DiskMediaScan(RaidCmd raidcmd, int[] diskIdx, int opType, int priority)
	{
		Device device = raidcmd.m_device;

		// Cached drive, volume and disk objects are reloaded first, so the index lookups below
		// match the current list.
		try
		{
			device.initAllLogicalDrives();
			device.initAllLogicalVolumes();
			device.initAllDisks();
		}
		catch( Exception e )
		{
			stdOP.setValues("",1, 21, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 21;
		}

		int retCode=0;

		ArrayList aDisks = device.dataManager.getEIObjects( 11 );
		int diskcnt = aDisks.size();

		// Every index is range-checked before any disk is touched, so an out-of-range index causes
		// no partial scan.
		for (int i=0;i < diskIdx.length;i++ ){
			if(diskIdx[i]  >= diskcnt) {
				stdOP.setValues("", 1, 11, "command_sys_not_exist", new String[]{diskIdx[i] + ""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			}
		}
		// Checks run disk by disk, so when a later disk fails, scans already started on earlier
		// disks stay started.
		for (int i=0;i < diskIdx.length;i++ )
		{
			Disk disk = (Disk) aDisks.get( diskIdx[i] );
			if (disk!=null)	{
				int status = disk.getDriveStatus();
				int state = disk.getDriveState();
				int id = disk.getLogicalDriveID();

				if( status != 9) {
					stdOP.setValues("",1,15,"command_set_scan_failed_not_global_spare",new String[]{diskIdx[i] + ""},null,null);
					raidcmd.println(stdOP.getOutput());
					return 15;
				}
				// Bit 0 of the drive state marks a scan in progress; only abort (opType 145) is
				// allowed then.
				if(((state & 1) == 1) && opType!=145){
					stdOP.setValues("",1,16,"command_set_scan_in_scanning",new String[]{diskIdx[i] + ""},null,null);
					raidcmd.println(stdOP.getOutput());
					return 16;
				}

				if (id != 0){
					if( (state & 0x80) > 0) {
						stdOP.setValues("",1,15,"command_disk_status",new String[]{"off-line" + ""},null,null);
						raidcmd.println(stdOP.getOutput());
						return 15;
					}
					if( status == 4) {
						stdOP.setValues("",1,15,"commnad_set_scan_disk_failed_init",null,null,null);
						raidcmd.println(stdOP.getOutput());
						return 15;
					}
					if( status == 5) {
						stdOP.setValues("",1,15,"command_set_scan_disk_failed_rebuilding",null,null,null);
						raidcmd.println(stdOP.getOutput());
						return 15;
					}
					if( status == 6) {
						stdOP.setValues("",1,15,"command_set_scan_disk_failed_adding",null,null,null);
						raidcmd.println(stdOP.getOutput());
						return 15;
					}
					// Status 63 or 252 to 255 counts as a bad disk.
					if (status == 63 || (status <= 255 && status >= 252)) {
						stdOP.setValues("",1,15,"command_disk_status",new String[]{"Bad"},null,null);
						raidcmd.println(stdOP.getOutput());
						return 15;
					}
					if(((state & 1) == 1) && opType!=145){
						stdOP.setValues("",1,15,"command_set_scan_disk_failed_scanning",null,null,null);
						raidcmd.println(stdOP.getOutput());
						return 15;
					}
				}
				if(((state & 1) != 1) && opType==145){
					stdOP.setValues("",1,15,"command_set_abort_scan_disk_failed_not_scanning",new String[]{diskIdx[i] + ""},null,null);
					raidcmd.println(stdOP.getOutput());
					return 15;
				}
				try {
					if(opType == 145){
						device.setDiskMediaScanAbort(disk);
					}else{
						device.setDiskMediaScan(disk,opType, priority);
					}
					device.refreshEIObjectData(disk);
				}
				catch (AgentException ae) {
					stdOP.setValues("",1, 1, "command_set_fail_to_perform_disk_scan", null, null, null);
					raidcmd.println(stdOP.getOutput());
					return 1;
				}
				catch (EIException ee) {
					stdOP.setValues("",1,21,"",null,null,null);;
					raidcmd.println(stdOP.getOutput());
					return 21;
				}
			}
		}
		// A success line is printed only after every disk was handled; retCode is never changed
		// from 0.
		stdOP.setValues("",1, 0, "", null, null, null);
		raidcmd.println(stdOP.getOutput());
		return retCode;
	}


	private int setControllerNetworkChannel(RaidCmd raidcmd, String[] arrayParms)
	{
		Device device = raidcmd.m_device;

		// The expected form is a channel id followed by at least one setting, such as "1 ip=dhcp".
		if (arrayParms.length < 3)
		{
			stdOP.setValues("",1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return stdOP.getRetCode();
		}

		int chlID=0;
		try
		{
			chlID = Integer.parseInt( arrayParms[1] );
		}
		catch( NumberFormatException ne)
		{
			stdOP.setValues("",1,5,"command_set_net_param_must_be_numberic",new String[]{ arrayParms[1] + "" },null,null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		String ip="";
		String mask="";
		String gw="";
		String assign=ArgString.slotA();
		boolean isDHCP=false;
		boolean bReset=false;
		boolean bPrompt=false;

		// Only the exact token "ip=dhcp" (any case) in the third position selects DHCP; after it
		// only -r and -y are accepted.
		if( arrayParms[2].equalsIgnoreCase("ip=dhcp") ) {
			isDHCP=true;
		}

		if( isDHCP )
		{
			for( int i=3; i<arrayParms.length; i++ )
			{
				if( arrayParms[i].equalsIgnoreCase("-r" )) {
					bReset=true;
				}
				else if( arrayParms[i].equalsIgnoreCase("-y" ))
				{
					bPrompt=true;
				}
				else {
					return RaidToolLib.invalidParamter( raidcmd,"command_result_invalid_param",new String[]{ arrayParms[i] + "" } );
				}
			}
		}
		else
		{
			// Static mode needs at least three settings after the channel id, but it does not
			// check that ip, mask and gw were each given. A missing one stays as "".
			if (arrayParms.length < 5) {
				return RaidToolLib.noRequiredParamter(raidcmd);
			}
			for( int i=2; i<arrayParms.length; i++ ) {

				if( arrayParms[i].startsWith("ip=") ) {
					ip = arrayParms[i].substring(3);
				} else if( arrayParms[i].startsWith("mask=") ) {
					mask = arrayParms[i].substring(5);
				} else if( arrayParms[i].startsWith("gw=") ) {
					gw = arrayParms[i].substring(3);
				} else if( arrayParms[i].startsWith("assign=") ) {
					assign = arrayParms[i].substring(7);
					// Slot B may be assigned only when redundancy is enabled; any value other than
					// slot A or slot B is rejected.
					if (!assign.equalsIgnoreCase(ArgString.slotA())) {
						if (!assign.equalsIgnoreCase(ArgString.slotB())) {
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
						}
						if (!device.isRedundantEnabled()) {
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i] + ""});
						}
					}
				} else if (arrayParms[i].equalsIgnoreCase("-r")) {
					bReset = true;
				} else if( arrayParms[i].equalsIgnoreCase("-y" )) {
					bPrompt = true;
				} else {
					return RaidToolLib.invalidParamter( raidcmd,"command_result_invalid_param",new String[]{ arrayParms[i] + "" } );
				}
			}
		}
		return setNetwork( raidcmd, assign, chlID, (isDHCP) ? "dhcp" : "", ip, mask, gw, bPrompt, bReset );
	}

/**
 * 将input以delim分割，并剔除""的项
 * @param input
 * @param delim
 * @return String[]
 */
	private String[] splitString(String  input,String delim){
		ArrayList<String> ret = new ArrayList<String>();
		// delim is placed inside a regex character class, so each of its characters is its own
		// separator. For example, delim ",;" splits "a,,b;c" into a, b and c once empty items are
		// removed. A character such as ']' or '^' in delim would change the pattern.
		String[] tmp = input.split("[" + delim + "]");
		for(int i = 0; i < tmp.length;i++ ){
			if(!tmp[i].equalsIgnoreCase("")){
				ret.add(tmp[i]);
			}
		}
		return ret.toArray(new String[ret.size()]);
	}
	
}
