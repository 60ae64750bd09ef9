package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.dataService.BAT;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import tool.Tool;

/**
 * Helpers of the SHOW command that build disk power-saving, disk SMART,
 * volume set and copy/mirror pair outputs.
 */
public class SHOW implements ICommand, ICommand2
{
    StdOutput stdOP;

    // power-saving level index -> minutes
    String[] IdxToMin = new String[] {"","1","5","10","30","60"};

    private int showDiskSaving(RaidCmd raidcmd,String[] arrayParms,boolean retVal) {
		Device device=raidcmd.m_device;

		// The command takes at most four words and at least two.
		if (arrayParms.length > 4) {
			return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[4]+""});
		}
		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
        boolean isInit=true;
        for(int i=1;i<arrayParms.length;i++)
        {
            // The "-noinit" flag may appear in any position and skips the refresh of disk and
            // power-saving data.
            if(arrayParms[i].equals("-noinit")) isInit=false;
        }
		try {
			int diskIdx = 0;

            if(isInit)
            {
                try {
                    device.initAllDisks();
                    device.initPowerSavingTaskParameter();
                } catch (Exception e) {}
            }

			ArrayList disks = device.dataManager.getEIObjects(11);
			// enclosure (SES) devices are not listed
			for(Iterator<Disk> i=disks.iterator();i.hasNext();)
            {
				Disk d = i.next();
                if(d.isSESDevice())
                {
                    i.remove();
                }
            }

            // The header stays null when no disks remain, so an empty listing prints only the
            // count.
            ArrayList itemList=null;
            if(disks.size()>0) {
				itemList=new ArrayList();
				itemList.add(new String("Index"));
				itemList.add(new String("Slot"));
				itemList.add(new String("Ch-ID"));
				itemList.add(new String("Size"));
				itemList.add(new String("LD"));
				itemList.add(new String("Status"));
				itemList.add(new String("Mode"));
				itemList.add(new String("Level1"));
				itemList.add(new String("Level2"));
			}
			ArrayList valueList[]=new ArrayList[disks.size()];
			for (int i = 0; i < disks.size(); i++) {
				Disk disk = (Disk) disks.get(i);
				valueList[i]=new ArrayList();
				valueList[i].add(String.valueOf(i));

				valueList[i].add(String.valueOf(disk.getSlotNumber()));
				valueList[i].add(new String((raidcmd.m_device.isDrvChlSATA() ? (""):(disk.getAltPhysicalChlString() + "-" + String.valueOf(disk.getScsiID())))));

                String drvSize = "";
                if(disk.getDiskSize() != 0) 
                {
                    // The size is added before it becomes text, so 256 is added unless the
                    // reserved size is 1 or negative. For example, size 1000 with reserved 0 gives
                    // "1256", and size 1000 with reserved 1 gives "1000".
                    drvSize = disk.getDiskSize()+(disk.getReservedSpaceSize()<=1&&disk.getReservedSpaceSize()!=0?0:256)+"";
                }
						
				valueList[i].add(new String(drvSize == null || drvSize.equals("") || drvSize.length() == 0 ? "" : drvSize + "MB"));

				String LDID = "";
				// LD IDs 0 and 1 are shown blank, so such disks take the global power-saving
				// settings below.
				if (disk.getLogicalDriveID() != 0 && disk.getLogicalDriveID() != 1) 
					LDID = Integer.toHexString(disk.getLogicalDriveID()).toUpperCase();
				else 
					LDID = "";

				valueList[i].add(LDID);

				valueList[i].add(disk.getDriveStatusString());

				int mode = 0;
				int idle = 0;
				int sleep = 0;
	
				// disks outside a logical drive use the global power-saving settings
				if(LDID.equalsIgnoreCase("")) {
					idle = device.getPowerSavingGlobalIdleTimeIdx();
					sleep = device.getPowerSavingGlobalSleepIdx();
				} else {
					LogicalDrive ld = RaidToolLib.getDiskBelongLD(device,disk);
					if (ld != null) {	
						idle = ld.getPowerSavingIdleTimeIndex();
						sleep = ld.getPowerSavingSleepTimeIndex();
					} else {
						idle = device.getPowerSavingGlobalIdleTimeIdx();
						sleep = device.getPowerSavingGlobalSleepIdx();
					}
				} 

				// Mode 0 means both timers are off, 1 means both are on, 2 means idle only and 3
				// means sleep only.
				if (idle == 0 && sleep == 0)
					mode = 0;
				else if (idle != 0 && sleep != 0)
					mode = 1;
				else if (idle != 0 && sleep == 0)
					mode = 2;
				else
					mode = 3;

				valueList[i].add(String.valueOf(mode));
				// The indices must be in the range 0 to 5, and index 0 gives an empty cell. Any
				// other index throws, and the catch below reports Fail.
				valueList[i].add(IdxToMin[idle]);
				valueList[i].add(IdxToMin[sleep]);
			}

			// The count is taken after enclosure devices are removed.
			this.stdOP.setValues("", 2, 0,"command_show_disk_count_shown",
                new String[] {disks.size()+""}, itemList,valueList);
            if(retVal) {
                raidcmd.println(this.stdOP.getOutput());
                return 0;
            } else {
                raidcmd.println(this.stdOP.getResult());
                return 0;
            }
        } catch (Exception e) {
            return RaidToolLib.Fail(raidcmd);
        }
    }

	private int showDiskSMART(RaidCmd raidcmd,String[] arrayParms) {
		Device device=raidcmd.m_device;

		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[3]+""});
		}
		// The comma-separated disk index list in the third word is required.
		if (arrayParms.length <= 2) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		try {
			int diskIdx = 0;
			int chl = 0;
			int devid = 0;
			int lun = 0;

			ArrayList disks = device.dataManager.getEIObjects(11);
			
			// first pass: check that every requested disk exists
            StringTokenizer st = new StringTokenizer(arrayParms[2], ",");
			while (st.hasMoreTokens()) {
				try {
					diskIdx = Integer.parseInt(st.nextToken());
					boolean driveFound=false;
					for (int i = 0; i < disks.size(); i++) {
						if (i != diskIdx) continue;
						Disk disk = (Disk) disks.get(i);
						// A drive whose status is 63 counts as not found, and so does an index at
						// or past the end of the list.
						if(disk.getDriveStatus()!=63) { driveFound=true; }
						break;
					}
					if (!driveFound) {
						stdOP.setValues("", 1, 11,
                            "command_show_disk_not_found",new String[]{diskIdx+""},null,null);
						raidcmd.println(stdOP.getOutput());
						return 11;
					}		
				} catch (NumberFormatException nfe) {
					// The error text quotes the whole list, not the token that failed to parse.
					RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[2]+""});
					return 5;
				}
			}

            ArrayList<ArrayList> SMARTContainer = new ArrayList<ArrayList>();
            ArrayList<Integer> DiskContainer = new ArrayList<Integer>();
            st = new StringTokenizer(arrayParms[2], ",");
			while (st.hasMoreTokens()) {
                // Parsing cannot fail here because the first pass already parsed every token.
                diskIdx = Integer.parseInt(st.nextToken());
				for (int i = 0; i < disks.size(); i++) {
					if (i != diskIdx) continue;
					Disk disk = (Disk) disks.get(i);
					if(disk.getDriveStatus()==63) { break; }
					chl = disk.getLogicalChannelNumber();
					devid = disk.getScsiID();
					// SMART is switched on as a side effect when it is off, and it stays on after
					// the command ends.
					if(!RaidToolLib.isSMARTEnabled(device,chl,devid)) RaidToolLib.setSMARTEnable(device,chl,devid,true); 
					ArrayList<RaidToolLib.SMART> smart = RaidToolLib.getSMARTFromSeagateSASDrive(device,chl,devid);
					// One drive without SMART data ends the whole command, and nothing gathered
					// for earlier drives is printed.
					if(smart==null) {
						stdOP.setValues("", 1, 19, "command_show_disk_not_support",
                            new String[]{diskIdx+""}, null, null);
						raidcmd.println(stdOP.getOutput());
						return 19;
					}
                    SMARTContainer.add(smart);
                    DiskContainer.add(diskIdx);
					break;
				}		
			}
			ArrayList<String> itemList = new ArrayList<String>();
			itemList.add("ID");
			itemList.add("Name");
			itemList.add("Value");
			itemList.add("Worst");
			itemList.add("Threshold");
			itemList.add("Raw Value");

            for(int i=0;i<SMARTContainer.size();i++) {
                ArrayList<RaidToolLib.SMART> smart = SMARTContainer.get(i);
                ArrayList[] valueList = new ArrayList[smart.size()];
                raidcmd.println("Index "+DiskContainer.get(i)+":");
                for(int j=0;j<smart.size();j++) {
                    RaidToolLib.SMART s = smart.get(j);
				    valueList[j] = new ArrayList();
                    valueList[j].add(Integer.toHexString(s.getAttributIdx()).toUpperCase());
                    // Attributes with status 0 keep their ID and name, but their value columns are
                    // left blank.
                    if(s.getStatus() != 0) {
					    valueList[j].add(s.getAttributString());
					    valueList[j].add(s.getNominal());
					    valueList[j].add(s.getWorst());
						valueList[j].add(s.getThreshold());
						valueList[j].add(Tool.getLong(s.getRaw(),0,6));
                    } else {
					    valueList[j].add(s.getAttributString());
					    valueList[j].add("");
                        valueList[j].add("");
                        valueList[j].add("");
                        valueList[j].add("");
                    }
			    }
                stdOP.setValues("",2,-1,"",null,itemList,valueList);
                raidcmd.println(stdOP.getOutput());
            }
			stdOP.setValues("", 1, 0, "command_show_disk_count_shown",
                new String[] {SMARTContainer.size()+""}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 0;
		} catch (Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}
	}
	
	/**
	 * This fills and returns the StdOutput shared by raidcmd, so a later setValues on it
	 * overwrites this result.
	 */
	public static StdOutput getVolumeSetOutput(RaidCmd raidcmd, ArrayList<SMS> tmpSMSs) {
		Device device=raidcmd.m_device;
	
		ArrayList<String> itemList=new ArrayList<String>();
		ArrayList valueList[]=null;
		
		valueList=new ArrayList[tmpSMSs.size()];	
		
		int cnt = 0;			
		for (int i = 0; i < tmpSMSs.size(); i++) {
			SMS sms=(SMS)tmpSMSs.get(i);
			valueList[i]=new ArrayList();
			valueList[i].add(sms.getSMSIdString());
			valueList[i].add( (RaidToolLib.isLD(device, sms.getLdLvId()) ? "LD" : "LV"));
			valueList[i].add(sms.getLdLvIdString());
			valueList[i].add(Integer.toString(sms.getPartitionIndex()));
			valueList[i].add(sms.getSASIdString());
			StringBuffer ids=new StringBuffer(), idxs=new StringBuffer();
			for(int j=0 ; j<sms.getSASLDLVInfo().size() ; j++) {
				ids.append(((java.util.Vector)sms.getSASLDLVInfo().get(j)).get(0)+", ");
				idxs.append(((java.util.Vector)sms.getSASLDLVInfo().get(j)).get(1)+", ");
			}
			if(ids.length()>0) {
				// Only the comma of the trailing ", " is removed, so "3, 5, " becomes "3, 5 " with
				// one space left at the end.
				ids.delete(ids.length()-2, ids.length()-1);
				idxs.delete(idxs.length()-2, idxs.length()-1);
			}
			valueList[i].add(ids.toString());
			valueList[i].add(idxs.toString());
			cnt++;
		}
		// The header is added only when there is at least one row, so an empty input gives an
		// empty item list.
		if (cnt > 0) {
			itemList.add("VS-ID");
			itemList.add("LD/LV");
			itemList.add("ID");
			itemList.add("Part");
			itemList.add("Container-ID");
			itemList.add("Ld/LV-ID");
			itemList.add("Part");
		}	
		raidcmd.stdOP.setValues("", 2, -1,"",
            null,itemList,valueList);
			
		return raidcmd.stdOP;
	}
	
	/**
	 * Pairs that do not match the type leave their valueList slot null, so the array can have
	 * gaps.
	 */
	private int getVolumeCopyOrMirrorPairsDetialOutput(RaidCmd raidcmd, ArrayList<SMP> tmpSMPs, int type) {
		ArrayList<String> itemList;
		ArrayList valueList[]=null;
		itemList = new ArrayList<String>();
		
		// The pair priority indexes this array and must be between 0 and 6.
		String[] priority = {"Very-Low", "Low", "Normal-Low", "Normal", "Normal-High", "High", "Very-High"};
		// A new format object is made per call, because SimpleDateFormat is not thread-safe.
		SimpleDateFormat DATE_FMT = new SimpleDateFormat("MM/dd/yyyy HH:mm aa", Locale.ENGLISH);
	
		int cnt=0;
		valueList=new ArrayList[tmpSMPs.size()];
		SMP smp = null;	
		boolean isBAT = false;
		
		// type 0: volume copy pairs, type 1: volume mirror pairs
		for(int i=0 ; i<tmpSMPs.size() ; i++) {
			smp = (SMP)tmpSMPs.get(i);

			if(smp.isVolumeMirror() && type==1) {
				valueList[i]=new ArrayList();
				valueList[i].add(smp.getName());
				valueList[i].add(smp.getSMPIdString());
				valueList[i].add(smp.getSrcSMSLdLvUidString());
				// A part index of -1 means there is no index, and the part tag is shown instead.
				valueList[i].add(Integer.toString((smp.getSrcSMSLDLVPartIdx() != -1 ? smp.getSrcSMSLDLVPartIdx() : smp.getSrcSMSLDLVPartTag())));
				valueList[i].add(smp.getSrcSMSIdString());
				valueList[i].add(smp.getDestSMSLdLvUidString());
				valueList[i].add(Integer.toString(smp.getDestSMSLDLVPartIdx() != -1 ? smp.getDestSMSLDLVPartIdx() : smp.getDestSMSLDLVPartTag()));
				valueList[i].add(smp.getDestSMSLdLvUidString());
				valueList[i].add(priority[smp.getPriority()]);
				// Device times are seconds counted from Device.BASETIME and are turned into
				// milliseconds. A stored 0 therefore gives BASETIME itself.
				valueList[i].add(DATE_FMT.format(new Date((smp.getCreateTime()+Device.BASETIME)*1000L)));
				// A split time of 0 means the pair has never been split.
				if(smp.getSplitTime() == 0) valueList[i].add("Not split yet");
				else valueList[i].add(DATE_FMT.format(new Date((smp.getSplitTime()+Device.BASETIME)*1000L)));
				valueList[i].add(DATE_FMT.format(new Date((smp.getSyncCommenceTime()+Device.BASETIME)*1000L)));
				if(smp.getSyncCompleteTime() == 0) valueList[i].add("Not complete yet");
				else valueList[i].add(DATE_FMT.format(new Date((smp.getSyncCompleteTime()+Device.BASETIME)*1000L)));
				
				StringBuffer status = new StringBuffer();
				// When no state flag is set, the pair is shown as not initialized, and the
				// trailing comma is never stripped in that case.
				if(!smp.syncComplete() && !smp.syncIsInProgress() && !smp.syncIsPaused() && !smp.isVolSplit()) {
					status.append("Not initialized");
				} else {
					if(smp.syncComplete()) status.append("Mirror, ");
					if(smp.syncIsInProgress()) status.append("Syncing, ");
					if(smp.syncIsPaused()) status.append("Pause, ");
					if(smp.isVolSplit()) status.append("Split, ");
					// As with the volume set lists, only the last comma goes, so "Mirror, Split, "
					// becomes "Mirror, Split ".
					status.delete(status.length()-2, status.length()-1);
				}
				
				valueList[i].add(status.toString());
				cnt++;
			} else if( (smp.isVolumeCopy() || smp.getVirtualPairAttribute().startsWith("VolCopy")) && type==0) {
				valueList[i]=new ArrayList();
				valueList[i].add(smp.getName());
				valueList[i].add(smp.getSMPIdString());

				// the source may be a backup (BAT) media instead of an LD/LV
				isBAT = false;
				long id = smp.getSrcSMS().getAffLogicalMediaId();
                // The BAT list is refreshed for every copy pair, and a refresh failure falls back
                // to the data already held.
                try{raidcmd.m_device.initAllSASAndBASAndBAT();}catch(Exception e){}
                ArrayList tmpBATs = raidcmd.m_device.dataManager.getEIObjects(23);
    	    	for(int k=0;k<tmpBATs.size();k++) {
                    BAT bat = (BAT)tmpBATs.get(k);
                    // A BAT matches only if it is active or has run, has a creation time, and has
                    // the same UID as the source media.
                    if((bat.isActive()||(bat.getActActualTime()>0)) && bat.getCreateTime()>0 && bat.getBATUid()==id) {
                        isBAT = true;
			break;									
                    }
                }
                // For a BAT source the media ID is shown and the Part column is left blank.
                if(isBAT) {
				valueList[i].add(smp.getSrcSMS().getAffLogicalMediaIdString());
					valueList[i].add("");
                } else {
				valueList[i].add(smp.getSrcSMSLdLvUidString());
					valueList[i].add(Integer.toString(smp.getSrcSMSLDLVPartIdx()));
				}
				valueList[i].add(smp.getSrcSMSIdString());
				valueList[i].add(smp.getDestSMSLdLvUidString());
				valueList[i].add(Integer.toString((smp.getDestSMSLDLVPartIdx() != -1 ? smp.getDestSMSLDLVPartIdx() : smp.getDestSMSLDLVPartTag())));
				valueList[i].add(smp.getDestSMSLdLvUidString());
				valueList[i].add(priority[smp.getPriority()]);
				valueList[i].add(DATE_FMT.format(new Date((smp.getSyncCommenceTime()+Device.BASETIME)*1000L)));
				if(smp.getSyncCompleteTime()==0) valueList[i].add("Not complete yet");
				else valueList[i].add(DATE_FMT.format(new Date((smp.getSyncCompleteTime()+Device.BASETIME)*1000L)));
				
				String status = "Error";
				
				if(smp.syncComplete() || smp.syncIsInProgress() || smp.syncIsPaused() || smp.isVolSplit()) {
					// When several flags are set, Completed wins over Copying, and Copying wins
					// over Pause. A pair that is only split shows Error.
					status = smp.syncComplete() ? "Completed" : smp.syncIsInProgress() ? "Copying" :  smp.syncIsPaused() ? "Pause" : "Error";
				} else status = "Not initialized";
				valueList[i].add(status);
				cnt++;
			}
		}
		if (cnt > 0) {
			itemList.add("Name");
			itemList.add("Pair ID");
			// For copy pairs the source column holds either a media ID or an LD/LV ID, so its
			// header is more general.
			if(type==0) itemList.add("Source-Media-ID");
			else itemList.add("Source-LD/LV-ID");
			itemList.add("Part");
			itemList.add("Source-VS-ID");
			itemList.add("Target-LD/LV-ID");
			itemList.add("Part");
			itemList.add("Target-VS-ID");
			itemList.add("Priority");
			 if(type==0) {
				itemList.add("Start-time");
				itemList.add("Complete-time");
				itemList.add("Status");
			 } else if(type==1) {
				itemList.add("Creation-time");
				itemList.add("Split-time");
				itemList.add("Sync-commence-time");
				itemList.add("Sync-complete-time");
				itemList.add("Status");
			 }
		}
		if(type==0) stdOP.setValues("", 1, 0,"command_show_vc", 
            new String[]{cnt+""},itemList,valueList);
		else if(type==1) stdOP.setValues("", 1, 0,"command_show_vm", 
            new String[]{cnt+""},itemList,valueList);
			
		raidcmd.println(stdOP.getOutput());
		return 0;		
	}	
}
