package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.EIException;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.HashMap;
import tool.Tool;

public class SET implements ICommand
{
    StdOutput stdOP;

    /**
     * expand LD to has more size
     */
    private int expandLd(RaidCmd raidcmd, LogicalDrive ld, int expandSize, 
                         boolean online)
    {
        int retCode = 0;

        try
        {
            raidcmd.m_device.refreshEIObjectData(ld);
        }
        catch (Exception e)
        {
            // refresh failure is ignored
        }        

        // Each busy state is rejected with code 15 before any size checks, so an LD that is
        // migrating, initializing, expanding or adding drives is never sent an expand request.
        if (ld.isMigrateDrive())
        {
            stdOP.setValues("", 1, 15, "command_set_can_not_expand_migrate_in_progress", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 15;
        }
        
        if (ld.isInitOnline())
        {
            stdOP.setValues("", 1, 15, "command_set_ld_expand_in_status_online_init", new String[]{ld.getIdString()}, null, null);
            raidcmd.println(stdOP.getOutput());
            return 15;
        }
        
        if (ld.isInitOffline())
        {
            stdOP.setValues("", 1, 15, "command_set_ld_expand_in_status_offline_init", new String[]{ld.getIdString()}, null, null);
            raidcmd.println(stdOP.getOutput());
            return 15;
        }
        
        if (ld.isExpand())
        {
            stdOP.setValues("", 1, 15, "command_set_ld_expand_in_status_expanding", new String[]{ld.getIdString()}, null, null);
            raidcmd.println(stdOP.getOutput());
            return 15;
        }
        
        if (ld.isAddingDrive())
        {
            stdOP.setValues("", 1, 15, "command_set_can_not_expand_adding", new String[]{ld.getIdString()}, null, null);
            raidcmd.println(stdOP.getOutput());
            return 15;
        }
        
        //check drives' status (17 and 19: drive is being copied)
        ArrayList disks = ld.getDiskList();
        Disk disk = null;
        // One copying member drive is enough to refuse the whole expand; the loop returns on the
        // first match.
        for (int i = 0; i < disks.size(); i++)
        {
            disk = (Disk)disks.get(i);
            if (disk.getDriveStatus() == 17 ||
                    disk.getDriveStatus() == 19)
            {
                stdOP.setValues("", 1, 15, "command_set_can_not_expand_copying", null, null, null);
                raidcmd.println(stdOP.getOutput());
                return 15;
            }            
        }
        // RAID level value 1 cannot be expanded at all and gets code 20 rather than the busy code
        // 15.
        if (ld.getRaidLevel() == 1)
        {
            stdOP.setValues("", 1, 20, "command_set_nr_not_support_expand", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 20;
        }

        // The expandable size is a long but expandSize is an int, so the -1 (maximum) case narrows
        // it with a cast; the size comparison happens before the zero check, so a request of 0
        // with no free capacity still reaches the no-free-capacity error.
        long maxExpandSize = ld.getExpandableSize();
        if (expandSize == -1)
        {
            expandSize = (int)maxExpandSize; // expand it to max size
        }
        else
        {
            if (expandSize > maxExpandSize)
            {
                stdOP.setValues("", 1, 20, "command_create_size_to_large", null, null, null);
                raidcmd.println(stdOP.getOutput());
                return 20;
            }
        }

        // Checked after the -1 substitution, so "expand to max" on a drive with no room reports no
        // free capacity instead of sending a zero-size expand.
        if (maxExpandSize == 0)
        {
            stdOP.setValues("", 1, 20, "command_set_ld_expand_no_free_capacity", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 20;
        }
        
        try
        {
            ld.setLogicalDriveExpand(expandSize, online);
            raidcmd.m_device.refreshEIObjectData(ld);
            // In init mode the member disks are refreshed too, since their state changes along
            // with the LD after the expand starts.
            if (raidcmd.getCLIMode().isInit())
            {
                Disk diskTemp = null;
                for (int i = 0; i < disks.size(); i++)
                {
                    diskTemp = (Disk)disks.get(i);
                    diskTemp.refreshData();
                }    
            }
        }
        catch (AgentException ae)
        {
            stdOP.setValues("", 1, 1, "command_set_fail_to_expand_ld", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 1;
        }
        catch (EIException ee)
        {
            // command failed because the LD would exceed its maximum size
            if(ee.status == 65534)
            {
                if(ee.addStatus == 1)
                {
                    return RaidToolLib.Fail(raidcmd, "command_create_ld_max_size_exceed", null);
                }
            }

            stdOP.setValues("", 1, 21, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 21;
        }
        return retCode;
    }
    
    /**
     * add disk(s) to LD
     */
    private int addDrive(RaidCmd raidcmd, LogicalDrive ld, int[] drvIdx, boolean needPrompt)
    {
        int retCode = 0;
        
        try
        {
            raidcmd.m_device.refreshEIObjectData(ld);
        }
        catch (Exception ee)
        {
            // refresh failure is ignored
        }
        
        // Parity and rebuild tasks still allow adding drives; any other running task stops the add
        // with code 15 and names the task and LD.
        int[] code = RaidToolLib.getLdStatusAndProgressTaskCode(raidcmd.m_device, ld);
        for (int i = 0; i < code.length; i++)
        {
            if (code[i] != RaidToolLib.TASK_PARITY && code[i] != RaidToolLib.TASK_REBUILD)
            {
                stdOP.setValues("", 1, 15, "command_ld_is",  
                        new String[]{RaidToolLib.getLdTaskStatusAndProgress(raidcmd.m_device, ld, code[i]) + "", "Ld id " + ld.getIdString()}, null, null);
                raidcmd.println(stdOP.getOutput());
                return 15;
            }
        }        
        
        int raidLevel = ld.getRaidLevel();
        if (raidLevel == 1)
        {
            return RaidToolLib.invalidConfig(raidcmd, "command_set_nr_does_not_support_add", null);
        }
        
        // RAID level value 3 only accepts drives in pairs, so an odd count such as 3 indices is
        // refused before any disk is looked at.
        if (raidLevel == 3 && drvIdx.length % 2 != 0)
        {
            return RaidToolLib.invalidConfig(raidcmd, "command_set_r1_need_even_disks_to_add", null);        
        }

        // drvIdx values are positions in this device-wide list of objects of type 11, not slot
        // numbers; an index past the end reports the disk as not found.
        ArrayList aDisks = raidcmd.m_device.dataManager.getEIObjects(11);
        ArrayList aAddedDisks = new ArrayList();
        Disk disk;
        for (int d = 0; d < drvIdx.length; d++)
        {
            if (drvIdx[d] >= aDisks.size())
            {
                stdOP.setValues("", 1, 11, "command_show_disk_not_found", new String[]{drvIdx[d] + ""}, null, null);
                raidcmd.println(stdOP.getOutput());
                return 11;
            }

            disk = (Disk) aDisks.get(drvIdx[d]);
            // Only drives in status 0 or 2 can be added; any other status is reported with its
            // status string and the index given.
            if (disk.getDriveStatus() != 0 &&
                    disk.getDriveStatus() != 2)
            {
                stdOP.setValues("", 1, 15, "command_disk_is", new String[]{disk.getDriveStatusString() + "", drvIdx[d] + ""}, null, null);
                raidcmd.println(stdOP.getOutput());
                return 15;
            }

            if (ld.isSEDEnabled() && !disk.isEncryptionSupported())
            {
                return RaidToolLib.InvalidTarget(raidcmd, 
                        "message_custom_ld_diskShouldSupportSED", 
                        new String[]{"Slot " + disk.getSlotNumberNoCumu()});
            }
            
            if (raidcmd.m_device.isSupportMixDrive() == false)
            {
	            // check if we can add this drive
	            HashMap diskTypes = ld.getDiskTypeList();
	            // Without mixed-drive support the LD must already hold exactly one disk type and
	            // the new disk must be of that type.
	            if (diskTypes.size() != 1 || diskTypes.get(new Integer(disk.getType())) == null)
	            {
	                return RaidToolLib.invalidConfig(raidcmd, "command_create_ld_cant_mix_disk", null);
	            }
            }
            // Each new disk must be at least as large as the space the LD uses on one existing
            // member.
            if (disk.getDiskSize() < ld.getUsedSizeForOneDrv())
            {
                return RaidToolLib.invalidConfig(raidcmd, "command_configLD_invalidDiskSize", null);
            }
            
            // Every index is validated before anything is sent, so a bad entry anywhere in drvIdx
            // leaves the LD unchanged.
            aAddedDisks.add(disk);
        }  
        // get LD per drive size
        long usedSizePerDrv = Tool.queryLdPerDrvSize(raidLevel, ld.getDiskList().size(), ld.getSize());
                                    
        long ttlLDSize = Tool.queryLdTotalSize(raidLevel, ld.getDiskList().size() + aAddedDisks.size(), usedSizePerDrv);
		// sizes in MB: 67108864 is 64TB
		if (raidcmd.m_device.supportLD64TBEI()) {
			// With 64TB support the hard limit is 4294967296 MB; between 67108864 MB (64TB) and
			// that limit the user is asked to confirm, unless needPrompt is false, in which case
			// the add goes ahead without asking.
			if (ttlLDSize > 4294967296L) {
				return RaidToolLib.Fail(raidcmd, "command_create_ld_max_size_exceed", null);
			} else if (needPrompt && ttlLDSize > 67108864L) {
				PromptMessage prompt = new PromptMessage(raidcmd,
						raidcmd.getProperty("command_create_ld_size_exceed_64TB"));
				if (!prompt.DoAsk("y", "n")) {
					return RaidToolLib.userAbort(raidcmd);
				}
			}
		} else {
			// Without 64TB support anything over 67108864 MB (64TB) is refused outright.
			if (ttlLDSize > 67108864L) {
				return RaidToolLib
						.Fail(raidcmd, "command_create_ld_max_size_exceed", null);
			}
		}
        
        try
        {
            // The added disks are refreshed before the LD so the LD refresh sees their new
            // membership.
            ld.AddDisks(aAddedDisks);
            for (int j = 0; j < aAddedDisks.size(); j++)
            {
                disk = (Disk) aAddedDisks.get(j);
                raidcmd.m_device.refreshEIObjectData(disk);
            }
            raidcmd.m_device.refreshEIObjectData(ld);
        }
        catch (AgentException ae)
        {
            stdOP.setValues("", 1, 1, "command_set_failed_to_add_disks_to_ld", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 1;
        }
        catch (EIException ee)
        {
            // command failed because the LD would exceed its maximum size
            if(ee.status == 65534)
            {
                if(ee.addStatus == 1) 
                {
                   return RaidToolLib.Fail(raidcmd, "command_create_ld_max_size_exceed", null); 
                }   
            }
            stdOP.setValues("", 1, 21, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 21;
        }
        stdOP.setValues("", 1, 0, "command_add_disk_to_logical_drive",  
                new String[] {drvIdx.length + "", ld.getIdString() + ""}, null, null);
        raidcmd.println(stdOP.getOutput());
        return stdOP.getRetCode();
    }

    /**
     * LD media scanning on all disks of the LD; opType 145 aborts the scan
     */
    private int LdMediaScan(RaidCmd raidcmd, LogicalDrive ld, int opType, int priority)
    {
        int ldstatus = ld.getStatus();
        long ldstate = ld.getState();
        String status = "";

        // The checks run in this order and only the first match is reported; opType 145 (abort)
        // skips the rebuild-state and bad-status checks so a scan can still be stopped on a
        // degraded LD.
        if (ldstatus == 1)
            status = raidcmd.getProperty("command_set_cannot_scan_rebuilding");
        else if (opType != 145 &&
                 ldstatus == 3 && (ldstate & 0x01l) == 1)
            status = raidcmd.getProperty("command_set_cannot_scan_rebuilding");
        else if (ldstatus == 0 && (ldstate & 0x01l) == 1)
            status = raidcmd.getProperty("command_set_cannot_scan_parity");
        else if (ld.isAddingDrive())
            status = raidcmd.getProperty("command_set_cannot_scan_adding");
        else if (ld.isMigrateDrive())
            status = raidcmd.getProperty("command_set_cannot_scan_migrating");
        else if (ld.isInitOnline())
            status = raidcmd.getProperty("command_set_cannot_scan_online_init");
        else if (ld.isExpand())
            status = raidcmd.getProperty("command_set_cannot_scan_expanding");
        else if (opType != 145 &&
                 ldstatus >= 3 && ldstatus <= 7)
            status = "LD status: Bad";

        // A non-empty status means one of the checks above matched.
        if (!status.equals(""))
        {
            stdOP.setValues("", 1, 15, "command_status_is_invalid", new String[]{status+""}, null, null);
            raidcmd.println(stdOP.getOutput());
            return 15;
        }

        //check drives' status
        ArrayList aDisks = ld.getDiskList();
        Disk disk;
        for (int i = 0; i < aDisks.size(); i++)
        {
            disk = (Disk) aDisks.get(i);
            disk.getSparePoolId();
            
            try
            {
                raidcmd.m_device.refreshEIObjectData(disk);
            }
            catch (Exception e)
            {
                // no need here
            }
 
            // Starting a scan fails if any member drive already has state bit 0 set; aborting
            // instead needs the LD itself to be scanning.
            if (opType != 145)
            {
            	if ((disk.getDriveState() & 1) == 1)
            	{
	                return RaidToolLib.opInProgress(raidcmd, 
	                        "command_set_cannot_scan_scanning", new String[]{ld.getIdString()+""});
            	}
            }
            else
            {
                if (!ld.isMediaScan())
                {
                    stdOP.setValues("", 1, 15, "command_set_cannot_abort_scan_scanning", new String[]{ld.getIdString()+""}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 15;                    
                }
            }
        }

        // The command goes to each member disk in turn; an AgentException stops the loop, so the
        // disks before the failing one keep the new scan state, while EIExceptions are skipped and
        // the loop carries on.
        for (int i = 0; i < aDisks.size(); i++)
        {
            try
            {
                disk = (Disk) aDisks.get(i);
                if (opType == 145)
                {
                    raidcmd.m_device.setDiskMediaScanAbort(disk);
                }
                else
                {
                    raidcmd.m_device.setDiskMediaScan(disk, opType, priority);
                }
                disk.refreshData();
            }
            catch (AgentException ae)
            {
                if (opType == 145)
                {
                    stdOP.setValues("",1,1, "command_set_failed_to_perform_operation_of_scanning_ld", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 1;
                }
                else
                {
                    stdOP.setValues("",1,1, "command_set_failed_to_perform_operation_of_scanning_ld", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 1;             
                }
            }
            catch(EIException e)
            {
                // no need to handle here
            }
        }
        stdOP.setValues("",1,0, "", null, null, null);
        raidcmd.println(stdOP.getOutput());

        return stdOP.getRetCode();  
    }

    /**
     * regenerate parity for LD; mode -1 aborts it
     */
    private int LdRegenParity(RaidCmd raidcmd, LogicalDrive ld, int mode)
    {
        int ldstatus = ld.getStatus();
        long ldstate = ld.getState();

        // Refused only when the LD both reports parity as unsupported and has a RAID level value
        // below 3.
        if (!ld.canDoOp("parity") &&
            ld.getRaidLevel() < 3)
        {
            stdOP.setValues("",1,19, "command_set_cannot_parity_r1", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 19;
        }

        try
        {
            // Any mode other than -1 starts regeneration and is passed through to the device as
            // given.
            if (mode != -1)
            {
                if (ld.isParity())
                {
                    return RaidToolLib.opInProgress(raidcmd, 
                            "command_ld_is_checking_parity",
                            new String[]{ld.getIdString()});
                }
    
                if (ldstatus == 1)
                {
                    stdOP.setValues("",1,19, "command_set_cannot_parity_rebuilding", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 19;
                }
                else if (ldstatus == 3 && (ldstate & 0x01l) == 1)
                {
                    stdOP.setValues("",1,19, "command_set_cannot_parity_rebuilding", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 19;
                }
    
                raidcmd.m_device.setLogicalDriveRegenerateParity(ld, mode);
                ld.refreshData();
                if (raidcmd.getCLIMode().isInit())
                {
                    ArrayList disks = ld.getDiskList();
                    Disk diskTemp = null;
                    for (int i = 0; i < disks.size(); i++)
                    {
                        diskTemp = (Disk)disks.get(i);
                        diskTemp.refreshData();
                    }    
                }
            }
            else
            {        
                if (!ld.isParity())
                {
                    stdOP.setValues("",1,15, "command_set_ld_parity_cannot_abort", new String[]{ld.getIdString()}, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 15;
                }
    
                // Aborting is refused when the LD is status 0 without state bit 0 set, even though
                // isParity reported true.
                if (ldstatus == 0 && (ldstate & 0x01l) != 1)
                {
                    stdOP.setValues("",1,1, "command_set_failed_to_perform_check_parity_of_ld", null, null, null);
                    raidcmd.println(stdOP.getOutput());
                    return 1;
                }
    
                raidcmd.m_device.setLogicalDriveRegenerateParityAbort(ld);
                ld.refreshData();
                if (raidcmd.getCLIMode().isInit())
                {
                    ArrayList disks = ld.getDiskList();
                    Disk diskTemp = null;
                    for (int i = 0; i < disks.size(); i++)
                    {
                        diskTemp = (Disk)disks.get(i);
                        diskTemp.refreshData();
                    }    
                }
            }
        }
        catch (AgentException ae)
        {
            stdOP.setValues("",1,1, "command_set_failed_to_perform_check_parity_of_ld", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 1;
        }
        catch(EIException ee)
        {
            stdOP.setValues("", 1, 21, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            return 21;
        }    
        return 0;
    }

}
