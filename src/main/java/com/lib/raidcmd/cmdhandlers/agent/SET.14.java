package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Disk;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;

public class SET implements ICommand {
	StdOutput stdOP;
	
	// Validates the requested disks, then low-level formats each of them.
	private int setControllerDiskFormat(RaidCmd raidcmd, String[] arrayParms)
	{
		Device device = raidcmd.m_device;
	
		if(device.support347FW==false)
			return RaidToolLib.notSupportFW(raidcmd, "command_set_disk_format_not_support", null);
		
		if(device.support371FW)
			return RaidToolLib.notSupportFW(raidcmd, "command_set_disk_format_not_support", null);
		
		// Fewer than two arguments returns 3; more than three returns 5.
		if (arrayParms.length<2){
			stdOP.setValues("", 1,
					3,
					"command_use_help_or_man_for_more_information", null,
					null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		else if(arrayParms.length>3){
			stdOP.setValues("",1,5,"",null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		ArrayList aDisks = device.dataManager.getEIObjects(11);
		
		String [] spDisks = null;
		int [] disks = null;

		// Parse the comma-separated disk id list.
		for(int i=2;i<arrayParms.length;i++)
		{
			spDisks = arrayParms[i].split(",");
			disks = new int[spDisks.length];
			for(int j=0; j<spDisks.length; j++)
			{
				try
				{
					disks[j] = Integer.parseInt(spDisks[j]);
					// Ids index the list from getEIObjects(11), so the valid range is 0 to
					// size()-1; the first out-of-range id aborts with code 11 before anything is
					// formatted.
					if(disks[j]<0 || disks[j]>=aDisks.size()){
						stdOP.setValues("", 1,
								11,
								"command_create_disk_not_found_specified",
								new String[] { disks[j] + "" }, null, null);
						raidcmd.println(stdOP.getOutput());
						return 11;
					}
				}
				catch (NumberFormatException e1)
				{
					stdOP.setValues("", 1,
							5,
							"command_result_invalid_param",
							new String[] { spDisks[j] + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
		}
		
		if(disks != null && disks.length>0)
		{
			Disk disk= null;
			String strRW = "";
			// Every disk is checked before any is formatted, so a bad disk in the list leaves all
			// disks untouched.
			for(int i=0; i<disks.length; i++)
			{
				disk = (Disk) aDisks.get(disks[i]);
				if(!disk.isFIBERChannel() && !disk.isSCSIChannel() && !disk.isSASChannel())
				{
					stdOP.setValues("", 1,
							19,
							"command_disk_not_support_low_level_format",
							new String[] { RaidToolLib.getChannelTypeString((disk.getChannelType() & 0x3F)) }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 19;
				}
				else if(disk.isSASMixedSATA2())
				{
					stdOP.setValues("", 1,
							19,
							"command_disk_is_mixed_with_sata",
							new String[] { RaidToolLib.getChannelTypeString((disk.getChannelType() & 0x3F)) }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 19;
				}
				else if(disk.getDriveStatus() == 25)
				{
					// The disk is busy; ask the controller what it is doing.
					strRW = "";
					// Agent or EI errors are swallowed, leaving strRW empty; the busy message is
					// still printed with a blank state.
					try {
						int status[] = device.getFormatReadWriteStatus(disk.getLogicalChannelNumber(), disk.getScsiID(), disk.getScsiLun(), 9, 0);
						if(status[0] == 1 && status[1] == 0x14)
							strRW = "Read-only";
						else if(status[0] == 1 && status[1] == 0x17)
							strRW = "Read-Write";
						else if(status[0] == 1 && status[1] == 0x11)
							strRW = "Formating";
					} catch (AgentException e) {
					} catch (EIException e) {
					}
					
					if(strRW.compareTo("Formating") == 0)
						stdOP.setValues("", 1,
								16,
								"command_set_disk_format_formating",
								new String[] { disks[i] + "" }, null, null);
					else
						stdOP.setValues("", 1,
								16,
								"command_sys_in_progress_disk_is",
								new String[] { strRW + "", disks[i] + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 16;
				}
				else if((disk.getLogicalDriveID()!=0) && (disk.getDriveStatus()!=0) && (disk.getDriveStatus() != 0x9))
				{
					int slot = disk.getSlotNumberNoCumu();
					// The label gains a "jbarN:" prefix only when the disk sits in a JBOD, e.g.
					// "jbar2:5"; otherwise it is just the slot number.
					String jbar = (device.getJBODIdByDisk(disk) == -1)?"":("jbar"+device.getJBODIdByDisk(disk)+":");
					stdOP.setValues("", 1,
							15,
							"command_set_disk_clear_belong_Ld",
							new String[] { jbar+slot }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 15;
				}
				else if((disk.getDriveStatus() != 0) || (disk.getReservedSpaceSize()>0))
				{
					stdOP.setValues("", 1,
							15,
							"command_disk_drive_status",
							new String[] { disks[i] + "", disk.getDriveStatusStringAndProgress() + "" }, null, null);
					raidcmd.println(stdOP.getOutput());
					return 15;
				}
			}
			// Formatting runs in list order and returns at the first failure, so disks earlier in
			// the list stay formatted.
			for(int i=0; i<disks.length; i++)
			{
				disk = (Disk) aDisks.get(disks[i]);
				try {
					device.lowLevelFormatDrive(disk.getLogicalChannelNumber(), 
					disk.getScsiID(), disk.getScsiLun(),
					9, 0x11);
					disk.refreshData();
					if (raidcmd.getCLIMode().isInit())
					{
						try {
							// Refresh failures are ignored because the format has already been
							// issued.
							device.refreshEIObjectData(disk.getLogicalDriveObj());
						} catch (Exception e) {}
					}
				} catch (AgentException e1) {
					stdOP.setValues("", 1,
							1,
							"command_set_failed_to_format_disks", null, null,
							null);
					raidcmd.println(stdOP.getOutput());
					return 1;
				} catch (EIException ee) {
					stdOP.setValues("", 1,
							21,
							"", null, null,
							null);
					raidcmd.println(stdOP.getOutput());
					return 21;
				}
			}
		}
		else{
			stdOP.setValues("", 1,
					11,
					"command_create_disk_not_found_specified",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
		
		stdOP.setValues("", 1, 0, "", null, null, null);
		raidcmd.println(stdOP.getOutput());
		return stdOP.getRetCode();

	}
}
