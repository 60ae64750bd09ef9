package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.PAGE62;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;

public class SET implements ICommand
{

    private int setControllerDiskCopy(RaidCmd raidcmd, String[] arrayParms)
    {
        int i;
        int retCode = 0;

        if (arrayParms.length < 4)
        {
            stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 3;
        }

        if (arrayParms.length > 5)
        {
            stdOP.setValues("", 1, 5, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }

        Device device = raidcmd.m_device;

        // refresh related info first
		try {
			device.initAllLogicalDrives();
			device.initAllLogicalVolumes();
			device.initAllDisks();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

        ArrayList aDisks = device.dataManager
                .getEIObjects(11);

        // -1 marks an index not yet parsed. A negative number typed by the user passes the ">=
        // size" checks below, so it is not rejected there.
        int srcIdx = -1;
        int desIdx = -1;
        int priority;
        boolean bAbort = false;

        // Any "-a" from the third argument on switches the command to abort mode, whatever its
        // position. The first two arguments are never scanned.
        for (i = 2; i < arrayParms.length; i++)
        {
            if (arrayParms[i].equalsIgnoreCase("-a"))
            {
                bAbort = true;
                break;
            }
        }
        if (bAbort == false)
        {
	        try
	        {
	            srcIdx = Integer.parseInt(arrayParms[2]);
                // Only the upper bound is checked. The parsed value is later used directly as an
                // index into aDisks.
                if (srcIdx >= aDisks.size())
                {
                    stdOP.setValues("", 1, 11, 
                                        "command_create_disk_not_found_specified", new String[] {srcIdx+""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 11;
                }
	        }
	        catch (NumberFormatException e)
	        {
	            stdOP.setValues("", 1, 5, 
	                    "command_result_invalid_param", new String[] {arrayParms[2] + "" }, null, null);
	            raidcmd.println(stdOP.getOutput());
	            return 5;
	        }
	
	        try
	        {
	            desIdx = Integer.parseInt(arrayParms[3]);
                if (desIdx >= aDisks.size())
                {
                    stdOP.setValues("", 1, 11, 
                                        "command_create_disk_not_found_specified", new String[] {desIdx + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 11;
                }
	        }
	        catch (NumberFormatException e)
	        {
	            stdOP.setValues("", 1, 5, 
	                    "command_result_invalid_param", new String[] {arrayParms[3]+""}, null, null);
	            raidcmd.println(stdOP.getOutput());
	            return 5;
	        }
	
	        // Priority is parsed and validated but never passed to setCopyAndReplace, so it
	        // affects only the error a bad value produces. A fifth argument that does not start
	        // with "priority=" is silently ignored.
	        priority = 0;
	        if (arrayParms.length >= 5)
	        {
	            if (arrayParms[4].startsWith("priority="))
	            {
	                // 9 is the length of "priority=". Matching uses startsWith, so
	                // "priority=highest" is accepted as high.
	                String param = arrayParms[4].substring(9);
	                if (param.startsWith("default"))
	                    priority = 0;
	                else if (param.startsWith("low"))
	                    priority = 1;
	                else if (param.startsWith("normal"))
	                    priority = 2;
	                else if (param.startsWith("improved"))
	                    priority = 3;
	                else if (param.startsWith("high"))
	                    priority = 4;
	                else
	                {
	                    stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param + "" }, null, null);
	                    raidcmd.println(stdOP.getOutput());
	                    return 5;
	                }
	            }
	        }
	
	        // Only the index checks can fire here: the parse steps above either set srcIdx and
	        // desIdx or return, and priority is never set to -1 on any shown path.
	        if ((srcIdx == -1) || (desIdx == -1) || (priority == -1))
	        {
	            stdOP.setValues("", 1, 5, "", null, null, null);
	            raidcmd.println(stdOP.getOutput());
	            return 5;
	        }
	
	        // 1. Check if it's already copying
	        Disk sDisk = (Disk) aDisks.get(srcIdx);
	        Disk dDisk;
	        // Status 19 marks a disk that is the target of a copy. Its cloned channel, SCSI ID and
	        // LUN name the source, so a match means sDisk is already being copied to disk i.
	        for (i = 0; i < aDisks.size(); i++)
	        {
	            dDisk = (Disk) aDisks.get(i);
	            if (dDisk.getDriveStatus() == 19
	                    && dDisk.getLdChannelNumOfCloned() == sDisk
	                            .getLogicalChannelNumber()
	                    && dDisk.getScsiIDOfCloned() == sDisk.getScsiID()
	                    && dDisk.getScsiLunOfCloned() == sDisk.getScsiLun())
	            {
	                stdOP.setValues("", 1, 16, 
	                        "command_operation_in_progress_from_to", 
	                        new String[] {srcIdx + "", i + ""}, null, null);
	                raidcmd.println(stdOP.getOutput());
	                return 16;
	            }
	        }
	
	        dDisk = (Disk) aDisks.get(desIdx);
	        // A target with status 0 or 2 may receive the copy. Any other status other than 19 is
	        // rejected outright.
	        if (dDisk.getDriveStatus() != 0
	                && dDisk.getDriveStatus() != 2)
	        {
	            if (dDisk.getDriveStatus() != 19)
	            {
	            	stdOP.setValues("", 1, 15,
	                        "command_disk_drive_status", new String[] {dDisk
	                                .getDriveStatusString()
	                                + "", desIdx + "" }, null, null);
	                raidcmd.println(stdOP.getOutput());
	                return 15;
	            }
	
	            // The target is itself already receiving a copy. This searches for the source of
	            // that copy to report which pair is busy, and falls back to a generic in-progress
	            // message.
	            for (i = 0; i < aDisks.size(); i++)
	            {
	                sDisk = (Disk) aDisks.get(i);
	                if (dDisk.getDriveStatus() == 19
	                        && dDisk.getLdChannelNumOfCloned() == sDisk
	                                .getLogicalChannelNumber()
	                        && dDisk.getScsiIDOfCloned() == sDisk.getScsiID()
	                        && dDisk.getScsiLunOfCloned() == sDisk.getScsiLun())
	                {
	                    stdOP.setValues("", 1, 16, 
	                            "command_operation_in_progress_from_to", 
	                            new String[] {i + "", desIdx + ""}, null, null);
	                    raidcmd.println(stdOP.getOutput());
	                    return 16;
	                }
	            }
	            stdOP.setValues("", 1, 16, 
	                    "general_output_op_in_progress", null, null, null);
	            raidcmd.println(stdOP.getOutput());
	            return 16;
	        }
	
	        // A target that belongs to a logical drive cannot be overwritten by the copy.
	        if (dDisk.getLogicalDriveID() != 0)
	        {
	        	stdOP.setValues("", 1, 15,
	                    "command_set_dest_ld_member", new String[] {desIdx + "" }, null, null);
	            raidcmd.println(stdOP.getOutput());
	            return 15;
	        }
	
	        if (sDisk.getLogicalDriveID() == 0)
	        {
	            // Builds the slot label shown to the user, e.g. slot 3 in JBOD 1 prints "jbar1:3",
	            // and a disk with no JBOD (id -1) prints just "3".
	            int slot = sDisk.getSlotNumberNoCumu();
	            String jbar = device.getJBODIdByDisk(sDisk)==-1?"":"jbar"+device.getJBODIdByDisk(sDisk)+":";
	            stdOP.setValues("", 1, 15,
	                    "command_set_source_not_ld_member", new String[] { jbar
	                            + slot + "" }, null, null);
	            raidcmd.println(stdOP.getOutput());
	            return 15;
	        }
	
	        // The source must be in status 1 and belong to a logical drive. The drive's RAID level
	        // and running tasks are then checked before anything is written.
	        if (sDisk.getDriveStatus() != 1)
	        {
	        	stdOP.setValues("", 1, 15,
	                    "command_source_disk_status", new String[] { sDisk
	                            .getDriveStatusString()
	                            + "" }, null, null);
	            raidcmd.println(stdOP.getOutput());
	            return 15;
	        }
	
	        LogicalDrive ld = device.getLogicalDriveObject(sDisk.getLogicalDriveID());
			if (ld == null)
	        {
	            stdOP.setValues("", 1, 11, 
	                    "command_remove_ld_specified_not_find", null, null, null);
	            raidcmd.println(stdOP.getOutput());
	            return 11;
	        }
	        // RAID levels below 2 are rejected for copy and replace.
	        if(ld.getRaidLevel()<2){
	        	stdOP.setValues("", 1,
                        19,
                        "command_cannot_copy_and_replace", new String[] { RaidToolLib.getRaidLevelString(ld.getRaidLevel()) }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 19;
	        }
	        // Both the drive's SED setting and the source disk's own encryption require the target
	        // to support encryption. They are checked separately and give different messages.
	        if (ld.isSEDEnabled() && !dDisk.isEncryptionSupported()){
	        	return RaidToolLib.invalidStatus(raidcmd, "command_set_disk_copy_target_disk_not_support_sed", null);
	        }
	        // check ld status
	        int[] taskCode = RaidToolLib.getLdStatusAndProgressTaskCode(device, ld);
	
	        // An offline expansion or offline initialization on the drive blocks copy and replace.
	        // Other task codes do not.
	        for (i = 0; i < taskCode.length; i++)
	        {
	            if (taskCode[i] == RaidToolLib.TASK_OFF_EXPAND)
	            {
	            	stdOP.setValues("", 1, 15,
	                        "command_set_can_not_copy_replace", null, null, null);
	                raidcmd.println(stdOP.getOutput());
	                return 15;
	            }
	            else if (taskCode[i] == RaidToolLib.TASK_OFF_INIT)
	            {
	            	stdOP.setValues("", 1, 15,
	                        "command_set_can_not_copy_replace_offline_init", null, null, null);
	                raidcmd.println(stdOP.getOutput());
	                return 15;
	            }
	        }
	        if (sDisk.isEncryptionEnabled() && !dDisk.isEncryptionSupported()){
	        	return RaidToolLib.InvalidTarget(raidcmd, "message_custom_ld_diskShouldSupportSED", null);
	        }

	        // Finally, apply copy and replace.
	        try
	        {
	            // The command is sent to the target disk and names the source by channel, SCSI ID
	            // and LUN. Refreshing afterwards picks up its new status.
	            dDisk.setCopyAndReplace(sDisk.getLogicalChannelNumber(), sDisk
	                    .getScsiID(), sDisk.getScsiLun());
	            dDisk.refreshData();
	            // In init mode the owning logical drive object is refreshed as well. Any failure
	            // there is ignored, because the copy has already been issued.
	            if (raidcmd.getCLIMode().isInit())
	            {
	                try
	                {
	                    device.refreshEIObjectData(dDisk.getLogicalDriveObj());
	                }
	                catch (Exception e)
	                {
	                }
	            }
	        }
	        catch (AgentException e)
	        {
	        	stdOP.setValues("", 1, 1, 
	                    "command_set_failed_to_perform_disk_copy_and_replace", null, null, null);
	            raidcmd.println(stdOP.getOutput());
	            return 1;
	        }
	        catch (EIException ee)
	        {
	        	stdOP.setValues("", 1, 21, "", null, null, null);
                raidcmd.println(stdOP.getOutput());
	            return 21;
	        }

        }
        else
        {
        	// abort copy and replace
            try
            {
                // In abort mode the third argument is the disk currently receiving the copy, not
                // the source disk.
                srcIdx = Integer.parseInt(arrayParms[2]);
                if (srcIdx >= aDisks.size())
                {
                    stdOP.setValues("", 1, 11, 
                                        "command_create_disk_not_found_specified", new String[] {srcIdx + ""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 11;
                }

                Disk dDisk = (Disk) aDisks.get(srcIdx);
                if (dDisk.getDriveStatus() != 19)
                {
                	stdOP.setValues("", 1, 15,
                            "command_set_disk_copy_not_in_copy", new String[] {srcIdx+""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 15;
                }

                // Finally, apply copy and replace abort.
                dDisk.setCopyAndReplaceAbort(dDisk.getLdChannelNumOfCloned(), dDisk.getScsiID(), dDisk.getScsiLun());
                // wait up to 20 seconds for the copy to stop
                long startTime = System.currentTimeMillis();
                long endTime;
                do {
                    try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					dDisk.refreshData();
					endTime = System.currentTimeMillis();
                } while(dDisk.getDriveStatus() == 19 && (endTime-startTime<=20*1000));
                if (raidcmd.getCLIMode().isInit())
                {
                    try
                    {
                        device.refreshEIObjectData(dDisk.getLogicalDriveObj());
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            catch (NumberFormatException e)
            {
                stdOP.setValues("", 1, 5, 
                        "command_result_invalid_param", new String[] {arrayParms[2] + ""}, null, null);
                raidcmd.println(stdOP.getOutput());
                return 5;
            }
            catch (AgentException e)
            {
            	stdOP.setValues("", 1, 1, 
                        "command_set_failed_to_perform_disk_copy_and_replace", null, null, null);
                raidcmd.println(stdOP.getOutput());
                return 1;
            }
            catch (EIException ee)
            {
            	stdOP.setValues("", 1, 21, "", null, null, null);
                raidcmd.println(stdOP.getOutput());
                return 21;
            }
        }

        stdOP.setValues("", 1, 0, 
                "", null, null, null);
        raidcmd.println(stdOP.getOutput());
        return retCode;
    }

    private int setControllerDiskScrub(RaidCmd raidcmd, String[] arrayParms)
    {
        Device device = raidcmd.m_device;
        int i, j;
        int retCode = 0;
        boolean failed = false;

        // Scrub is available only when the device reports support347FW.
        if (!device.support347FW)
        {
            stdOP.setValues("", 1, 14, 
                    "command_set_disk_scrub_not_support", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 14;
        }
        if (arrayParms.length < 3)
        {
        	stdOP.setValues("", 1, 3, 
                    "command_use_help_or_man_for_more_information", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 3;
        }

        if (arrayParms.length > 4)
        {
        	stdOP.setValues("", 1, 5, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }

        ArrayList aDisks = device.dataManager
                .getEIObjects(11);

        String[] ids = null;
        int[] diskIds = null;
        boolean bAbort = false;

        for (i = 2; i < arrayParms.length; i++)
        {
            if (arrayParms[i].equalsIgnoreCase("-a"))
            {
                bAbort = true;
            }
            else
            {
                // Each non "-a" argument replaces the list parsed so far, so only the last
                // comma-separated list is used. For example "1,2 3" scrubs only disk 3.
                ids = (arrayParms[i]).split(",");

                diskIds = new int[ids.length];
                for (j = 0; j < ids.length; j++)
                {
                    try
                    {
                        diskIds[j] = Integer.parseInt(ids[j]);
                        if (diskIds[j] >= aDisks.size())
                        {
                            stdOP.setValues("", 1, 
                                    11, 
                                    "command_create_disk_not_found_specified", new String[] {diskIds[j]+""}, null, null);
                            raidcmd.println(stdOP.getOutput());
                            return 11;
                        }
                    }
                    catch (NumberFormatException e)
                    {
                    	stdOP.setValues("", 1, 5, 
                                "command_result_invalid_param", new String[] {ids[j] + "" }, null, null);
                        raidcmd.println(stdOP.getOutput());
                        return 5;
                    }
                }
            }
        }

        // Reached when only "-a" was given, so there is no disk to act on.
        if ((diskIds == null) || (diskIds.length <= 0))
        {
            stdOP.setValues("", 1, 11, 
                    "command_create_disk_not_found_specified", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 11;
        }

        Disk disk = null;
        int[] status= null;
        // All disks are validated before any operation starts, so a bad disk later in the list
        // stops the command before earlier disks are touched. Disks whose status query throws are
        // skipped here and still acted on in the loop below.
        for (i = 0; i < diskIds.length; i++)
        {
            disk = (Disk) aDisks.get(diskIds[i]);

            try {
                status = device.getFormatReadWriteStatus(disk
                        .getLogicalChannelNumber(), disk.getScsiID(), disk
                        .getScsiLun(), 9, 0);

                if (bAbort == true)
                {
                    // Abort is allowed only on a disk in status 25 whose read/write status shows a
                    // running operation with code 23 or 20. Any other disk stops the whole
                    // command.
                    if (disk.getDriveStatus() == 25
                            && status[0] == 1
                            && (status[1] == 23 || status[1] == 20))
                        continue;

                    stdOP.setValues("", 1, 15,
                            "command_disk_drive_rwtest_not_in_progress", new String[] { "" + diskIds[i] + "" }, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 15;
                }
                // A scrub needs a disk in status 0 with no reserved space.
                if ((disk.getDriveStatus() != 0)
                        || (disk.getReservedSpaceSize() > 0))
                {
                    stdOP.setValues("", 1, 15,
                            "command_disk_drive_status", new String[] { "" + diskIds[i] + "",
                                    disk.getDriveStatusStringAndProgress() + "" }, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 15;
                }

            }
            catch (AgentException e)
            {
                continue;
            }
            catch (EIException e)
            {
                continue;
            }
        }

        for (i = 0; i < diskIds.length; i++)
        {
            disk = (Disk) aDisks.get(diskIds[i]);

            try
            {
                if (bAbort == false)
                {
                    // Starts the scrub as a read/write test. Abort is done by issuing a low-level
                    // format call with a different code, not a separate abort command.
                    device.readWriteTestDrive(disk
                            .getLogicalChannelNumber(),
                            disk.getScsiID(), disk.getScsiLun(),
                            9,
                            23, 80);
                }
                else
                {
                    device.lowLevelFormatDrive(disk
                            .getLogicalChannelNumber(),
                            disk.getScsiID(), disk.getScsiLun(),
                            9,
                            16);
                }
                disk.refreshData();
            }
            catch (AgentException e)
            {
                // A failure is recorded and the loop goes on with the remaining disks. If several
                // disks fail, the return code comes from the last one.
                retCode = 1;
                failed = true;
            }
            catch (EIException ee)
            {
            	retCode = 21;
                failed = true;
            }
        }

        if (failed)
        {
            stdOP.setValues("", 1, 1, 
                    "command_set_failed_to_perform_disk_scrub", null, null, null);
            raidcmd.println(stdOP.getOutput());
        }
        else
        {
            stdOP.setValues("", 1, 0, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
        }
        return retCode;
    }

    private int setControllerDiskClear(RaidCmd raidcmd, String[] arrayParms)
    {
    	Device device = raidcmd.m_device;
        int i, j;

        if (arrayParms.length < 2)
        {
        	stdOP.setValues("", 1, 3, 
                    "command_use_help_or_man_for_more_information", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 3;
        }

        if (arrayParms.length > 3)
        {
        	stdOP.setValues("", 1, 5, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 5;
        }

        // refresh related info first
        try
        {
            // Disk and page 62 data are refreshed before validation. Failures are ignored, so the
            // checks may run on older data.
            device.initAllDisks();
        }
        catch (Exception e)
        {
        }

        PAGE62 page62 = device.getPage62();
        try
        {
            page62.refreshData();
        }
        catch (AgentException e)
        {
        }
        catch (EIException e)
        {
        }

        ArrayList aDisks = device.dataManager
                .getEIObjects(11);

        String[] ids = null;
        int[] diskIds = null;

        // As with scrub, only the last disk list argument counts.
        for (i = 2; i < arrayParms.length; i++)
        {
            ids = (arrayParms[i]).split(",");

            diskIds = new int[ids.length];
            for (j = 0; j < ids.length; j++)
            {
                try
                {
                    diskIds[j] = Integer.parseInt(ids[j]);
                    if (diskIds[j] >= aDisks.size())
                    {
                        stdOP.setValues("", 1, 
                                11, 
                                "command_create_disk_not_found_specified", new String[] {diskIds[j] + ""}, null, null);
                        raidcmd.println(stdOP.getOutput());
                        return 11;
                    }
                }
                catch (NumberFormatException e)
                {
                	stdOP.setValues("", 1, 5, 
                            "command_result_invalid_param", new String[] {ids[j] + "" }, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 5;
                }
            }
        }

        if ((diskIds == null) || (diskIds.length <= 0))
        {
            stdOP.setValues("", 1, 11, 
                    "command_create_disk_not_found_specified", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 11;
        }

        Disk disk = null;
        for (i = 0; i < diskIds.length; i++)
        {
        	disk = (Disk) aDisks.get(diskIds[i]);
        	int slot = disk.getSlotNumberNoCumu();
            String jbar = device.getJBODIdByDisk(disk)==-1?"":"jbar"+device.getJBODIdByDisk(disk)+":";
            // Status 3 or 9 disks are refused as spares. Logical drive members are refused unless
            // their status string is "Exiled Drive".
            if ((disk.getDriveStatus() == 3)
                    || (disk.getDriveStatus() == 9))
            {
            	stdOP.setValues("", 1, 19,
                        "command_set_disk_clear_is_spare", new String[] {jbar+slot + "" }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 19;
                
            }
            else if((disk.getLogicalDriveID() != 0) && !disk.getDriveStatusString().equalsIgnoreCase("Exiled Drive"))       	
            {            	
            	stdOP.setValues("", 1, 15,
                        "command_set_disk_clear_belong_Ld", new String[] { jbar+slot + "" }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 15;
            }
            else if (disk.getDriveStatus() == 25)
            {
            	stdOP.setValues("", 1, 19,
                        "command_set_disk_clear_formating_rwtesting", new String[] { jbar+slot + "" }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 19;
            }
            else if (!disk.isGood())
            {
        		stdOP.setValues("", 1, 19,
                        "command_drive_missing_with_name", new String[] { jbar+slot + "" }, null, null);
                raidcmd.println(stdOP.getOutput());
                return 19;
            }
        }

        for (i = 0; i < diskIds.length; i++)
        {
        	disk = (Disk) aDisks.get(diskIds[i]);

            try
            {
                // Clearing only removes reserved space. Disks that have none are only refreshed,
                // and still count as success.
                if (disk.getReservedSpaceSize() > 0)
                {
                    disk.setReservedSpace(true);
                }
                disk.refreshData();
            }
            catch (AgentException e)
            {
            	stdOP.setValues("", 1, 1, 
                        "command_set_failed_to_remove_disks_reserved_space", null, null, null);
                raidcmd.println(stdOP.getOutput());
                return 1;
            }
            catch (EIException e)
            {
                // An EIException on one disk is skipped silently, while an AgentException stops
                // the command with an error.
                continue;
            }
        }
        stdOP.setValues("", 1, 0, "", null, null, null);
        raidcmd.println(stdOP.getOutput());
        // Returns the code stored by the success output just set, rather than a fixed 0.
        return stdOP.getRetCode();
    }

    StdOutput stdOP;
}
