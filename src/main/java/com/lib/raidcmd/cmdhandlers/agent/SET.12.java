package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import tool.Tool;

public class SET implements ICommand 
{
	StdOutput stdOP ;

	/**
     * set disk clone for controller.
     * 
     * @param raidcmd              CLI API
     * @param arrayParms        command arguments
     * @return                 command exit code
     */
    private int setControllerDiskClone(RaidCmd raidcmd, String[] arrayParms)
	{
    	// With three arguments the third is -l (list) or a disk index; with four it is a disk
    	// index followed by -s (replace) or -a (abort). A plain index with no option starts a new
    	// clone.
    	boolean bList = false ;
    	boolean bAbort = false ;
    	boolean bType = true;
    	boolean bReplace = false;
    	boolean bId = false;
    	int diskId = -1 ; 
    	int retCode = 0 ;
		
		
    	// Fewer than three arguments is reported as a missing parameter, more than four names the
    	// first extra argument as invalid.
    	if (arrayParms.length < 3) 
		{
			return RaidToolLib.noRequiredParamter(raidcmd) ;
		}
    	
    	if (arrayParms.length > 4) 
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
					new String[] {arrayParms[4] +""}) ;
		}
		
		if (arrayParms.length == 3) 
		{
			if (arrayParms[2].equalsIgnoreCase("-l"))
			{
				bList = true ;
			}
			else
			{
				try 
				{
					diskId = Integer.parseInt(arrayParms[2]) ; 
					bId = true ;
				} 
				catch(NumberFormatException nfe) 
				{
					// A bare -s or -a without a disk index is reported as a missing parameter
					// rather than an invalid one.
					if (arrayParms[2].equalsIgnoreCase("-s") || arrayParms[2].equalsIgnoreCase("-a"))
						return RaidToolLib.noRequiredParamter(raidcmd) ;
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
							new String[] {arrayParms[2] +""}) ;
				}	
			} 
		} 
		else 
		{
			
			try 
			{
				diskId = Integer.parseInt(arrayParms[2]) ; 
				bId = true ;
			} 
			catch(NumberFormatException nfe) 
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
							new String[] {arrayParms[2] +""}) ;
			}	
			
			if (arrayParms[3].equalsIgnoreCase("-s"))
			{
				bReplace = true;
			} 
			else if (arrayParms[3].equalsIgnoreCase("-a"))
			{
				bAbort = true ;
			}				
			else
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", 
							new String[] {arrayParms[3] +""}) ;
			}	
			
		} 
		
    	Device device = raidcmd.m_device ;
    	try {
			// Loads drives, volumes and disks so the disk list read below is current; a failure
			// here is only printed and the command goes on with whatever data is already loaded.
			device.initAllLogicalDrives();
			device.initAllLogicalVolumes();
			device.initAllDisks();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	ArrayList disks = device.dataManager.getEIObjects(11);
    	Disk drv = null;
    	boolean supportSparePool = ((RaidCmd)raidcmd).m_device.isEISupport("support_Enclosure_Spare", "");
    	boolean hasSpare = false, hasClonedDrv = false, hasCloningDrv = false, hasSEDSpare = false;
    	
    	for (int i=0;i<disks.size();i++){
    		drv = (Disk)disks.get(i);
    		// Statuses 18 and 17 are checked first, so a disk in a clone state never counts as a
    		// spare in this scan.
    		if (drv.getDriveStatus() == 18) {
                hasClonedDrv = true;
            } else if (drv.getDriveStatus() == 17) {
                hasCloningDrv = true;
            } else if (!supportSparePool && drv.getDriveStatus() == 3 && drv.getLogicalDriveID() != 0) {
                hasSpare = true;
            } else if (!supportSparePool && drv.getDriveStatus() == 9 && drv.getLogicalDriveID() == 0) {
                hasSpare = true;
            } else if (supportSparePool && drv.getDriveStatus() == 9 && drv.getLogicalDriveID() == 1) {
                hasSpare = true;
            } else if (supportSparePool && drv.getDriveStatus() == 3 && drv.getLogicalDriveID() != 0) {
                hasSpare = true;
            } else if (supportSparePool && drv.getDriveStatus() == 9 && drv.getLogicalDriveID() == 0) {
                hasSpare = true;
            }

            //CLI needs to check if spare drive support SED before clone.
            if (hasSpare && drv.isEncryptionSupported()) {
            	hasSEDSpare = true;
            }
			
    	}
    	
    	ArrayList aDisks = null ;
		// The same list type, 11, is read again; the index given by the user is a position in this
		// list.
		aDisks = device.dataManager.getEIObjects(11);
				
		// diskId stays -1 when -l was given, so the negative test only applies with bId set; any
		// id at or past the disk count is rejected for every form, and 11 is the exit code.
		if ((bId && diskId < 0) || diskId >= aDisks.size() ) 
		{
			stdOP.setValues("", 1, (byte)11, 
					"command_create_disk_not_found_specified", new String[] { "" + diskId }, null, null) ;
			raidcmd.println(stdOP.getOutput());
			return 11;
		}		
		
    	try
		{
	    	Disk sDisk = null ;
	    	Disk cDisk = null ;
	        if (bId)
	        {
	        	sDisk = (Disk) aDisks.get( diskId);
	        	for (int i=0 ; i < aDisks.size() ;i++)
	        	{
	        		cDisk = (Disk) aDisks.get(i);
					// Status 17 (cloning) and 18 (cloned) mark a clone target; a match here means
					// the target's recorded source channel, SCSI ID and LUN equal those of the
					// selected disk. On exit cDisk is that target, or null when no disk matched.
					if (cDisk.getDriveStatus() >= 17 && 
						cDisk.getDriveStatus() <= 18 &&
						cDisk.getLdChannelNumOfCloned() == sDisk.getLogicalChannelNumber() && 
						cDisk.getScsiIDOfCloned() == sDisk.getScsiID() &&
						cDisk.getScsiLunOfCloned() == sDisk.getScsiLun())
					{
						break;
					}
	        		cDisk = null ; 
	        	}
	        } 
	        if(bList)
			{
				if(raidcmd.getCLIMode().isInit())
				{
					try
					{
						
						device.initAllDisks();
						device.initAllLogicalDrives();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				
				int cnt = 0 ;
				for (int i=0; i < aDisks.size() ; i ++) 
				{
					Disk disk = (Disk) aDisks.get(i) ;
					if (disk.getDriveStatus() ==  18 ||
						disk.getDriveStatus() ==  17) 
					{
						cnt++ ;
					}
				}
				
				if (cnt == 0 ) 
				{
                    // With no clone task but a spare present, the command still succeeds and
                    // reports a count of zero.
                    if (hasSpare)
                    {
                    	stdOP.setValues("", 1, ( byte ) 0,"command_set_disk_clone_task_found", 
			    				new String[] {"" + cnt} ,null ,null); 
						raidcmd.println(stdOP.getOutput());
						return 0 ;
                    }
                    stdOP.setValues("", 1, (byte)11, 
							"command_set_no_clone", null, null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				} 
			    
				ArrayList itemList = new ArrayList();
			    itemList.add(new String("Source")) ;
			    itemList.add(new String("Target")) ;
			    itemList.add(new String("LD")) ;
			    itemList.add(new String("Progress")) ;
			    
				// The array is sized from the first count; rows are filled after refreshData, so a
				// disk whose status changes between the two passes can leave a row empty or push
				// idx past the end.
				ArrayList[] valueList = new ArrayList[cnt] ;
				int idx = 0 ;
				for (int i=0; i < aDisks.size() ; i ++) 
				{
					Disk disk = (Disk) aDisks.get(i) ;
					//refresh drive status
					disk.refreshData();
					
					if (disk.getDriveStatus() ==  18 ||
						disk.getDriveStatus() ==  17) {			
				        //get the source disk index
						for (int j =0 ;j < aDisks.size() ; j++) 
						{
							Disk tempDisk = (Disk) aDisks.get(j) ;
							// The source disk is found by matching channel, SCSI ID and LUN; the
							// source index j and target index i become the Source and Target
							// columns.
							if (disk.getLdChannelNumOfCloned() == tempDisk.getLogicalChannelNumber() &&
								disk.getScsiIDOfCloned() == tempDisk.getScsiID() &&
								disk.getScsiLunOfCloned() == tempDisk.getScsiLun())
							{
								//cloned
								if (disk.getDriveStatus() ==  18)
								{
									valueList[idx] = new ArrayList() ;
									valueList[idx].add(new String(String.valueOf(j))) ;
									valueList[idx].add(new String(String.valueOf(i))) ;
									valueList[idx].add(new String(tempDisk.getLogicalDriveIdString().toUpperCase())) ;
									valueList[idx++].add(new String("Cloned")) ;
								}
								//cloning
								else if (disk.getDriveStatus() ==  17)
								{
									String strStatusProgress = disk.getDriveStatusStringAndProgress() ;
									valueList[idx] = new ArrayList() ;
									valueList[idx].add(new String(String.valueOf(j))) ;
									valueList[idx].add(new String(String.valueOf(i))) ;
									valueList[idx].add(new String(tempDisk.getLogicalDriveIdString().toUpperCase())) ;
									valueList[idx++].add(
											new String(strStatusProgress.substring(strStatusProgress.indexOf(" "), strStatusProgress.length()))) ;
								}
							
							}
						}
					}
				}
				stdOP.setValues("", 2, ( byte ) 0,"command_set_disk_clone_task_found", 
						new String[] {"" + cnt} ,itemList ,valueList);
				raidcmd.println(stdOP.getOutput());
				return 0 ;
			}
			if(bAbort)
			{
				// Abort is only valid when the selected disk itself is in state 17 or 18;
				// otherwise exit code 15 is returned.
				if(sDisk.getDriveStatus() != 17 && 
						sDisk.getDriveStatus() != 18)
				{
					int slot = sDisk.getSlotNumberNoCumu();
					// The slot is shown with a "jbarN:" prefix only when the disk belongs to an
					// enclosure, that is when the lookup does not return -1.
					String jbar = device.getJBODIdByDisk(sDisk) == -1? "" : ("jbar" + device.getJBODIdByDisk(sDisk) + ":");
					stdOP.setValues("", 1, (byte)15
							, "command_set_clone_abort_not_cloning", new String[]{jbar + slot}, null, null) ;
					raidcmd.println(stdOP.getOutput());					
					return 15;
				}
				sDisk.deleteClone(); 
				
				if(raidcmd.getCLIMode().isInit())
				{
					try
					{
						sDisk.refreshData();
					} 
					catch (Exception e) {}
				}
				
				// Polls once a second for up to 20 seconds until the disk leaves the clone states;
				// the command returns success even if the wait runs out.
				int waitCount = 20 ;
				while((sDisk.getDriveStatus() == 17 || 
						sDisk.getDriveStatus() == 18)
						&& waitCount > 0)
				{
					Tool.printDebugMsg("Abort finished but still get clone status:"+waitCount);
					try
					{
						Thread.sleep(1000);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					sDisk.refreshData();
					waitCount --;
				}
				
				stdOP.setValues("", 1, ( byte ) 0,"", null ,null ,null); 
				raidcmd.println(stdOP.getOutput());
				return 0 ;
			}
			if(bReplace)
			{
				// A finished clone (18) can be swapped in at once; a running one (17) must finish
				// first and is rejected with code 16.
				if(sDisk.getDriveStatus() == 18)
				{
					sDisk.setReplaceClone(); 
					stdOP.setValues("", 1, ( byte ) 0,"", null ,null ,null); 
					raidcmd.println(stdOP.getOutput());

					return 0 ;
				}
                else if (sDisk.getDriveStatus() == 17)
				{
					int slot = sDisk.getSlotNumberNoCumu();
					String jbar = device.getJBODIdByDisk(sDisk) == -1? "" : ("jbar" + device.getJBODIdByDisk(sDisk) + ":");
					stdOP.setValues("", 1, (byte)16, 
							"command_output_op_in_progress_and_set_clone_in_cloning", new String[]{jbar + slot}, null, null) ;
					raidcmd.println(stdOP.getOutput());	
					return 16;
				}
				else
				{
                    // A selected disk that is already the source of another clone is rejected; the
                    // slot printed is the source's, while the enclosure prefix comes from the
                    // target.
                    if(cDisk != null)
					{
						int slot = sDisk.getSlotNumberNoCumu();
						String jbar = device.getJBODIdByDisk(cDisk) == -1? "" : ("jbar" + device.getJBODIdByDisk(cDisk) + ":");
						if(cDisk.getDriveStatus() == 17)
						{
							stdOP.setValues("", 1, (byte)16, 
									"command_set_clone_in_cloning", new String[]{jbar + slot}, null, null) ;
							raidcmd.println(stdOP.getOutput());	
							return 16;						
						}
						else
						{
							stdOP.setValues("", 1, (byte)16, 
									"command_set_clone_in_cloned", new String[]{jbar + slot}, null, null) ;
							raidcmd.println(stdOP.getOutput());	
							return 16;						
						}
					}  

					//check for spare
					if(hasSpare == false)
					{
						stdOP.setValues("", 1, (byte)11
								, "command_set_no_spare_for_clone", null, null, null);
						raidcmd.println(stdOP.getOutput());	
						return 11;
					}
                    						
					
					// Only a member of a logical drive in good state (1) at RAID level 2 or higher
					// can be cloned.
					if(sDisk.getLogicalDriveID() == 0)
					{
						int slot = sDisk.getSlotNumberNoCumu();
						String jbar = device.getJBODIdByDisk(sDisk) == -1? "" : ("jbar" + device.getJBODIdByDisk(sDisk) + ":");
						stdOP.setValues("", 1, (byte)15
								, "command_set_source_not_ld_member", new String[]{jbar + slot}, null, null) ;
						raidcmd.println(stdOP.getOutput());					
						return 15;
					}
					if(sDisk.getDriveStatus() != 1)
					{
						stdOP.setValues("", 1, (byte)15,
								"command_disk_status", new String[]{""+ sDisk.getDriveStatusString()}, null, null);
						raidcmd.println(stdOP.getOutput());	
						return 15;
					}					
					LogicalDrive ld = device.getLogicalDriveObject(sDisk.getLogicalDriveID());
					if(ld == null)
					{
						stdOP.setValues("", 1, (byte)11
								, "command_create_disk_not_found_specified", null, null, null);
						raidcmd.println(stdOP.getOutput());	
						return 11;				
					}
					if(ld.getRaidLevel() < 2)
					{
						stdOP.setValues("", 1, (byte)15,
								"command_set_spare_with_raid_level", new String[] {""+ RaidToolLib.getRaidLevelString(ld.getRaidLevel())},
								null,null );
						raidcmd.println(stdOP.getOutput());
						return 15;						
					} 
					//CLI needs to check if spare drive support SED before clone
                    if(ld.isSEDEnabled() && !hasSEDSpare)
                    {
	                     return RaidToolLib.invalidStatus(raidcmd, "command_set_disk_copy_target_disk_not_support_sed", null);
                    }
                    int taskCode[] =  RaidToolLib.getLdStatusAndProgressTaskCode(device, ld);
					// Any offline expansion or offline initialization on the logical drive blocks
					// the clone; the start path also blocks an online expansion.
					for (int i = 0 ; i < taskCode.length ; i++)
					{
						if(taskCode[i]  == RaidToolLib.TASK_OFF_EXPAND)
						{
							stdOP.setValues("", 1, (byte)15,
									"command_set_can_not_clone_expand_offline", null, null, null);
							raidcmd.println(stdOP.getOutput());
							return 15;
						}

                        else if(taskCode[i]  == RaidToolLib.TASK_OFF_INIT)
						{
							stdOP.setValues("", 1, (byte)15,
									"command_set_can_not_clone_init_offline", null, null, null);
							raidcmd.println(stdOP.getOutput());
							return 15;
						}
					}
                    
                    // Spare, membership, state and task checks must all pass first, because this
                    // call sends the clone request to the device.
                    device.setDiskClone(bType, sDisk.getLogicalChannelNumber(), sDisk.getScsiID(), 
							sDisk.getScsiLun(), 0, 0, 0);
					
					// In init mode the disks and the logical drive are reloaded so that later
					// output shows the new clone state; errors are ignored.
					if(raidcmd.getCLIMode().isInit())
					{
						try
						{
							device.initAllDisks();
							device.refreshEIObjectData(ld);
						} 
						catch (Exception e) {}
					}
					stdOP.setValues("", 1, ( byte ) 0,"", null ,null ,null); 
					raidcmd.println(stdOP.getOutput());
					retCode = 0;
				}
			}
			else
			{
			//start a clone of the source disk
			if(cDisk != null)
			{
				if(cDisk.getDriveStatus() == 17)
				{
					int slot = cDisk.getSlotNumberNoCumu();
					String jbar = device.getJBODIdByDisk(cDisk) == -1? "" : ("jbar" + device.getJBODIdByDisk(cDisk) + ":");
					stdOP.setValues("", 1, (byte)16, 
							"command_set_clone_in_cloning", new String[]{jbar + slot}, null, null) ;
					raidcmd.println(stdOP.getOutput());	
					return 16;					
				}
				else
				{
					int slot = cDisk.getSlotNumberNoCumu();
					String jbar = device.getJBODIdByDisk(cDisk) == -1? "" : ("jbar" + device.getJBODIdByDisk(cDisk) + ":");
					stdOP.setValues("", 1, (byte)16, 
							"command_set_clone_in_cloned", new String[]{jbar + slot}, null, null) ;
					raidcmd.println(stdOP.getOutput());	
					return 16;					
				}
			} 
			else
			{
				//check for spare
				if(hasSpare == false)
				{
					stdOP.setValues("", 1, (byte)11
							, "command_set_clone_no_spare_for_cloning", null, null, null);
					raidcmd.println(stdOP.getOutput());	
					return 11;
				}
				if(sDisk.getLogicalDriveID() == 0)
				{
					int slot = sDisk.getSlotNumberNoCumu();
					String jbar = device.getJBODIdByDisk(sDisk) == -1? "" : ("jbar" + device.getJBODIdByDisk(sDisk) + ":");
					stdOP.setValues("", 1, (byte)15
							, "command_set_source_not_ld_member", new String[]{jbar + slot}, null, null) ;
					raidcmd.println(stdOP.getOutput());					
					return 15;
				}
				if(sDisk.getDriveStatus() != 1)
				{
					stdOP.setValues("", 1, (byte)15,
							"command_source_disk_status", new String[]{""+ sDisk.getDriveStatusString()}, null, null);
					raidcmd.println(stdOP.getOutput());	
					return 15;
				}	
				
				LogicalDrive ld = device.getLogicalDriveObject(sDisk.getLogicalDriveID());
				if(ld == null)
				{
					//can't find Source disk's LD
					stdOP.setValues("", 1, (byte)11
							, "command_remove_ld_specified_not_find", null, null, null);
					raidcmd.println(stdOP.getOutput());	
					return 11;				
				}
				if(ld.getRaidLevel() < 2)
				{
					stdOP.setValues("", 1, (byte)15,
							"command_set_spare_with_raid_level", new String[] {""+ RaidToolLib.getRaidLevelString(ld.getRaidLevel())},
							null,null );
					raidcmd.println(stdOP.getOutput());
					return 15;						
				}
                //add check for spare
				if(hasSpare == false && bType == false)
				{
					stdOP.setValues("", 1, (byte)11
							, "command_set_no_spare_for_clone", null, null, null);
					raidcmd.println(stdOP.getOutput());	
					return 11;
				}

				//CLI needs to check if spare drive support SED before clone
                if(ld.isSEDEnabled() && !hasSEDSpare)
                {
                     return RaidToolLib.invalidStatus(raidcmd, "command_set_disk_copy_target_disk_not_support_sed", null);
                }
                int taskCode[] =  RaidToolLib.getLdStatusAndProgressTaskCode(device, ld);
				for (int i = 0 ; i < taskCode.length ; i++)
				{
					if(taskCode[i]  == RaidToolLib.TASK_OFF_EXPAND)
					{
						stdOP.setValues("", 1, (byte)15,
								"command_set_can_not_clone_expand_offline", null, null, null);
						raidcmd.println(stdOP.getOutput());
						return 15;
					} 
                    else if(taskCode[i]  == RaidToolLib.TASK_ON_EXPAND)
					{
						stdOP.setValues("", 1, (byte)15,
								"command_set_can_not_clone_expand_online", null, null, null);
						raidcmd.println(stdOP.getOutput());
						return 15;
					}
                    else if(taskCode[i]  == RaidToolLib.TASK_OFF_INIT)
					{
						stdOP.setValues("", 1, (byte)15,
								"command_set_can_not_clone_init_offline", null, null, null);
						raidcmd.println(stdOP.getOutput());
						return 15;
					}
				}                
                
                // The start path passes false as the first argument, where the replace path passes
                // bType.
                device.setDiskClone(false, 
						sDisk.getLogicalChannelNumber(), sDisk.getScsiID(), 
						sDisk.getScsiLun(), 0, 0, 0);
					
				if(raidcmd.getCLIMode().isInit())
				{
					try
					{
						device.initAllDisks();
						device.refreshEIObjectData(ld);
					} 
					catch (Exception e) {}
				}
				
				stdOP.setValues("", 1, ( byte ) 0,"", null ,null ,null); 
				raidcmd.println(stdOP.getOutput());
				retCode = 0;
			}
			}
			
			// Disk data is reloaded after every path that reaches here; failures are ignored and
			// do not change the exit code.
			try
			{
				device.initAllDisks();
			} 
			catch (Exception e) {}
			return retCode;
		}
		catch(AgentException ae)
		{
			stdOP.setValues("", 1, (byte)1
					, "command_set_failed_to_perform_disk_clone", null, null, null) ;
			raidcmd.println(stdOP.getOutput());
			return 1;
		}
		catch(EIException ee)
		{
			stdOP.setValues("", 1, (byte)21
					, "", null, null, null) ;
			raidcmd.println(stdOP.getOutput());
			return 21;
		}
	}

}
