package com.lib.raidcmd.cmdhandlers.RAIDlib;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import java.util.ArrayList;

public class RaidToolLib {
	public static int TASK_OFF_INIT=16;
	public static int TASK_ON_INIT=17;
	public static int TASK_REBUILD=18;
	public static int TASK_PARITY=19;
	public static int TASK_OFF_EXPAND=20;
	public static int TASK_ON_EXPAND=21;
	public static int TASK_ADDDRIVE=22;
	public static int TASK_MIGRATE=23;
	public static int TASK_ADD_MIGRATE_PAUSE=24;
	
	public static int TASK_CLONE=32;
	public static int TASK_COPY=33;
	public static int TASK_MEDIA_SCAN=34;
	public static int TASK_READ_WRITE_FORMAT=35;
	
	public static String getLdStatusAndProgress(Device dev,LogicalDrive thisLd){
		String strStatus="";		 			
		int nStatus=thisLd.getStatus();
		long state=thisLd.getState();
		int fullStatus=thisLd.getFullStatus();
		int stateCondition347=thisLd.getStateConditions();
		
		// A locked drive shows only "Locked", but still gets the expansion suffixes below if its
		// status is 0 or 3.
		if (thisLd.isLocked()){
			strStatus= "Locked";
		}else{
			switch(nStatus) {
	        	case 0:
	        		strStatus="Good";
	        		if ((state&1) == 1) {
	        			strStatus+=", checking/updating parity";
	        			// If a progress query fails, the exception is swallowed and the label is
	        			// returned without a percentage. Values above 100 are clamped so the
	        			// display never exceeds 100%.
	        			try {
	        				int percent=dev.getLogicalDriveRegenerateParityCompletedStatus(thisLd);
	        				if(percent>100){
	        					percent=100;
	        				}
							strStatus+=" "+percent+"%";
						} catch (EIException e) {
						} catch (AgentException e) {
						}
	        		}
	        		
	        		break;
	        	case 1:
	        		strStatus="Rebuilding";
	        		try {
		        		int percent=dev.getLogicalDriveRebuildingCompletedStatus(thisLd);
		        		if(percent>100){
        					percent=100;
        				}			        				
	        			strStatus+=" "+percent+"%";
	        		} catch (EIException e) {
					} catch (AgentException e) {
					}
	        		break;	
	        	case 2:
	        		strStatus="Off-line Initializing";
	        		try { 
	        			int percent=dev.getLogicalDriveInitializationCompletedStatus(thisLd);
	        			if(percent>100){
        					percent=100;
        				}	
	        			strStatus+=" "+percent+"%";
	        		} catch (EIException e) {
					} catch (AgentException e) {
					}				            			
	        		break;
	        	case 3:
	        		strStatus="Degraded";
	        		if ((state&1) == 1) {
	        			strStatus+=", rebuilding";
	        			try {
	        				int percent=dev.getLogicalDriveRebuildingCompletedStatus(thisLd);
	        				if(percent>100){
	        					percent=100;
	        				}			        				
	        				strStatus+=" "+percent+"%";
						} catch (EIException e) {
						} catch (AgentException e) {
						}
	        		}
					break;
	        	case 4:
	        		strStatus="Fatal Fail";
	        		break;
	        	case 5:
	        		strStatus="Invalid";
	        		break;
	        	case 6:
	        		strStatus="Incomplete";
	        		break;
	        	case 7:
	        		strStatus="Drive Missing";
	        		break;	            		
	        	default:
	        		strStatus="Unknown";
        	}
		}
		
		// The task and expansion lines below apply only to status 0 or 3. For status 0 they
		// replace the base text, and for status 3 they are appended after "Degraded".
		if(nStatus==0 || nStatus==3){
	        // With support347FW, bits 2-3 of state encode the expand/init mode (1 off-line expand,
	        // 2 on-line init, 3 on-line expand) and bits 4-5 encode add (1) or migrate (2). The
	        // checks are exclusive, so only the first match is shown.
	        if (dev.support347FW){
	        	if (( (state>>2) & 0x3) == 1) {
					if(nStatus==0){
						strStatus="Off-Line Expanding";
					}else{
						strStatus+=", Off-Line Expanding";
					}
					
					try {
						int percent=dev.getLogicalDriveExpandCompletedStatus(thisLd);
						if (percent>100){
							percent=100;
						}
						strStatus+=" "+percent+"%";
					} catch (EIException e) {
					} catch (AgentException e) {
					}
				}else if(( (state>>2) & 0x3) == 2) {
					if(nStatus ==0){
						strStatus="On-Line Initializing";
					}else{
						strStatus+=", On-Line Initializing";
					}
					try {
						int percent=dev.getLogicalDriveExpandCompletedStatus(thisLd);
						if (percent>100){
							percent=100;
						}
						strStatus+=" "+percent+"%";
					} catch (EIException e) {
					} catch (AgentException e) {
					}
				}else if(( (state>>2) & 0x3) == 3) {
					if(nStatus ==0){
						strStatus="On-Line Expanding";
					}else{
						strStatus+=", On-Line Expanding";
					}
					
					try {
						int percent=dev.getLogicalDriveExpandCompletedStatus(thisLd);
						if (percent>100){
							percent=100;
						}
						strStatus+=" "+percent+"%";
					} catch (EIException e) {
					} catch (AgentException e) {
					}
				}else if(( (state>>4) & 0x3) == 1) {
					if(nStatus==0){
						strStatus="Adding";
					}else{
						strStatus+=", Adding";
					}
										
					try {
						// Add and migrate progress is a float, so it prints with a decimal, for
						// example "Adding 42.5%".
						float percent=dev.getLogicalDriveAddDisksCompletedStatus(thisLd);
						if (percent>100){
							percent=(float)100.0;
						}
						strStatus+=" "+percent+"%";
					} catch (EIException e) {
					} catch (AgentException e) {
					}
				}else if(( (state>>4) & 0x3) == 2) {
					if(nStatus==0){
						strStatus="Migrating";
					}else{
						strStatus+=", Migrating";
					}
										
					try {
						float percent=dev.getLogicalDriveAddDisksCompletedStatus(thisLd);
						if (percent>100){
							percent=(float)100.0;
						}
										
						strStatus+=" "+percent+"%";
					} catch (EIException e) {
					} catch (AgentException e) {
					}
				}else if((state>>20) == 1) {
					strStatus+=", Add/Migrate Paused";
				}
	        }else{
	        	if ((state&2) == 2) {
					if(thisLd.getLogicalDriveSize() == thisLd.getSizeToBeSize()) {
						strStatus="On-line initializing"; 
					}else if(thisLd.getLogicalDriveSize()!=thisLd.getSizeToBeSize()) {
						strStatus="Off-line Expanding";
					}
										
					try {
						int percent=dev.getLogicalDriveExpandCompletedStatus(thisLd);
						if (percent>100){
							percent=100;
						}
										
						strStatus+=" "+percent+"%";
					} catch (EIException e) {
					} catch (AgentException e) {
					}
				}else if(( (state) & 0x4) == 4) {					
					if(nStatus==0){
						strStatus="Adding";
					}else{
						strStatus+=", Adding";
					}
										
					try {
						float percent=dev.getLogicalDriveAddDisksCompletedStatus(thisLd);
						if (percent>100){
							percent=(float)100.0;
						}
										
						strStatus+=" "+percent+"%";
					} catch (EIException e) {
					} catch (AgentException e) {
					}
				}else if(( (state) & 0x80) == 0x80) {
					strStatus+=", Adding Paused";
				}
	        }	
		}
				
		// Shutdown is checked last and overrides every status and progress string built above,
		// including Locked.
		if (!dev.support347FW && ( (fullStatus&0x80)
				==0x80)){
			strStatus = "Shutdown";
		}else if( dev.support347FW && ( (stateCondition347&2)
				==2)){
			strStatus = "Shutdown";
		}
		
		return strStatus;
	}
	
	/**
	 * Builds the label for one task code, as returned by getLdStatusAndProgressTaskCode. An
	 * unknown code gives an empty string.
	 */
	public static String getLdTaskStatusAndProgress(Device dev,LogicalDrive thisLd,int taskCode){
		String strStatus="";		 			
		// These results are discarded and have no effect on the label.
		thisLd.getStatus();
		thisLd.getState();
		
		if(taskCode==TASK_PARITY){
	        strStatus+="Checking/Updating parity";
			try {
				int percent=dev.getLogicalDriveRegenerateParityCompletedStatus(thisLd);
				if(percent>100){
					percent=100;
				}
				strStatus+=" "+percent+"%";
			} catch (EIException e) {
			} catch (AgentException e) {
			}
			
		}else if(taskCode==TASK_REBUILD){
			strStatus="Rebuilding";
			try {
				int percent=dev.getLogicalDriveRebuildingCompletedStatus(thisLd);
				if(percent>100){
					percent=100;
				}			        				
				strStatus+=" "+percent+"%";
			} catch (EIException e) {
			} catch (AgentException e) {
			}
		}else if(taskCode==TASK_OFF_INIT){
			strStatus="Initializing";
			try { 
				int percent=dev.getLogicalDriveInitializationCompletedStatus(thisLd);
				if(percent>100){
					percent=100;
				}	
				strStatus+=" "+percent+"%";
			} catch (EIException e) {
			} catch (AgentException e) {
			}
		}else if(taskCode==TASK_OFF_EXPAND){
			strStatus+="Off-Line Expanding";
			try {
				int percent=dev.getLogicalDriveExpandCompletedStatus(thisLd);
				if (percent>100){
					percent=100;
				}
				strStatus+=" "+percent+"%";
			} catch (EIException e) {
			} catch (AgentException e) {
			}
			
		}else if(taskCode==TASK_ON_INIT){
			strStatus+="On-Line Initializing";
			try {
				int percent=dev.getLogicalDriveExpandCompletedStatus(thisLd);
				if (percent>100){
					percent=100;
				}
				strStatus+=" "+percent+"%";
			} catch (EIException e) {
			} catch (AgentException e) {
			}
		}else if(taskCode==TASK_ON_EXPAND){
			strStatus+="On-Line Expanding";					
			try {
				int percent=dev.getLogicalDriveExpandCompletedStatus(thisLd);
				if (percent>100){
					percent=100;
				}
				strStatus+=" "+percent+"%";
			} catch (EIException e) {
			} catch (AgentException e) {
			}
		}else if(taskCode==TASK_ADDDRIVE){
			strStatus+="Adding";
			try {
				float percent=dev.getLogicalDriveAddDisksCompletedStatus(thisLd);
				if (percent>100){
					percent=(float)100.0;
				}
				strStatus+=" "+percent+"%";
			} catch (EIException e) {
			} catch (AgentException e) {
			}
		}else if(taskCode==TASK_MIGRATE){
			strStatus+="Migrating";
			try {
				float percent=dev.getLogicalDriveAddDisksCompletedStatus(thisLd);
				if (percent>100){
					percent=(float)100.0;
				}								
				strStatus+=" "+percent+"%";
			} catch (EIException e) {
			} catch (AgentException e) {
			}
		}else if(taskCode==TASK_ADD_MIGRATE_PAUSE){
			strStatus+="Add/Migrate Paused";
		}
				
		return strStatus;
	}
	
	/**
	 * Returns every task code active on the logical drive, in a fixed order. A drive can have
	 * several at once, and the same code can appear twice, for example TASK_REBUILD from status 3
	 * and isRebuild. The scratch array holds at most 20 entries.
	 */
	public static int[] getLdStatusAndProgressTaskCode(Device dev,LogicalDrive thisLd) {
		int tempCode[]=new int[20];
		int idx=0;
		
		int nStatus=thisLd.getStatus();
		long state=thisLd.getState();
		
		if (nStatus==0 && (state&1) == 1) {
			tempCode[idx++]=TASK_PARITY;
		}
		
		if(nStatus==1){
			tempCode[idx++]=TASK_REBUILD;
		}
		
		if(nStatus==2) {
        	tempCode[idx++]=TASK_OFF_INIT;
		}
		
		if(nStatus==3 ) {
			if ((state&1) == 1) {
				tempCode[idx++]=TASK_REBUILD;
			}
			
			if (thisLd.isAddingDrive()) {
				tempCode[idx++]=TASK_ADDDRIVE;
			}
			
			if (thisLd.isInitOnline()) {
				tempCode[idx++]=TASK_ON_INIT;
			}
			
			if (thisLd.isMigrateDrive()) {
				tempCode[idx++]=TASK_MIGRATE;
			}
		}
		
		if(nStatus==0){
			if(dev.support347FW){
				if (( (state>>2) & 0x3) == 1) {
			    	tempCode[idx++]=TASK_OFF_EXPAND;
				}
				if (( (state>>2) & 0x3) == 2) {
			    	tempCode[idx++]=TASK_ON_INIT;
				}
				if (( (state>>2) & 0x3) == 3) {
			    	tempCode[idx++]=TASK_ON_EXPAND;
				}
				if (thisLd.isRebuild()) {
			    	tempCode[idx++]=TASK_REBUILD;
				}
				if (( (state>>4) & 0x3) == 2) {
			    	tempCode[idx++]=TASK_MIGRATE;
				}
				// Bit 4 or bit 20 counts as adding, so a paused add/migrate also reports
				// TASK_ADDDRIVE.
				if ((state&16)>0 ||(state&1048576)>0) {
			    	tempCode[idx++]=TASK_ADDDRIVE;
				}
				if ((state>>20) == 1) {
			    	tempCode[idx++]=TASK_ADD_MIGRATE_PAUSE;
				}
			}else{
				if (thisLd.isExpandOffline()) {
			    	tempCode[idx++]=TASK_OFF_EXPAND;
				}
				if (thisLd.isInitOnline()) {
			    	tempCode[idx++]=TASK_ON_INIT;
				}
				if ((state&4)==4) {
			    	tempCode[idx++]=TASK_ADDDRIVE;
				}
				if ( (state&0x80) == 0x80) {
			    	tempCode[idx++]=TASK_ADD_MIGRATE_PAUSE;
				}
			}
		}
		
		// The result is trimmed to the codes found, so it is empty when no task runs.
		int [] retCode=new int[idx];
		System.arraycopy(tempCode, 0, retCode, 0, idx);
		return retCode;
	}
	
	/**
	 * Builds the label for one disk task code. An unknown code gives an empty string.
	 */
	public static String getDiskTaskStatusAndProgress(Device dev,Disk thisDisk,int taskCode) {
		String strStatus="";		 			
		thisDisk.getDriveStatus();
		thisDisk.getDriveState();
		
		if(taskCode==TASK_CLONE){
			strStatus="Cloning";
			try {
				int nPercent = dev.getLogicalDriveCloneCompletedStatus(thisDisk.getLogicalChannelNumber(),thisDisk.getScsiID(),thisDisk.getScsiLun());
				if (nPercent>100){
        			nPercent=100;
        		}
        		strStatus+=" "+nPercent+"%";
			} catch (AgentException e) {
			} catch (EIException e) {
			}  		
		}else if(taskCode==TASK_COPY){
			strStatus="Copying";
			try {
				int nPercent = dev.getLogicalDriveCloneCompletedStatus(thisDisk.getLogicalChannelNumber(),thisDisk.getScsiID(),thisDisk.getScsiLun());
				if (nPercent>100){
        			nPercent=100;
        		}
        		strStatus+=" "+nPercent+"%";
			} catch (AgentException e) {
			} catch (EIException e) {
			}  		
		}else if(taskCode==TASK_READ_WRITE_FORMAT){
			try {
				// The status is read from opt[0] and opt[1]. Any other pair, or a failed call,
				// leaves the label empty.
				int opt[] = dev.getFormatReadWriteStatus(thisDisk.getLogicalChannelNumber(),thisDisk.getScsiID(),thisDisk.getScsiLun(),
	        				  9, 0);
				if(opt[0]==1 && opt[1]==20){
					strStatus="Read-only In Progress";
				}else if(opt[0]==1 && opt[1]==23){
					strStatus="Read-Write In Progress";
				}else if(opt[0]==1 && opt[1]==17){
					strStatus="Format In Progress";
				}
			} catch (AgentException e) {
			} catch (EIException e) {
			}				
		}else if(taskCode==TASK_MEDIA_SCAN){
			strStatus="Media Scan";
			try {
				// The percentage is taken from the second array element.
				int opt[] = dev.getLogicalMediaScanCompletedStatus(thisDisk.getLogicalChannelNumber(),thisDisk.getScsiID(),thisDisk.getScsiLun());
        		int nPercent=opt[1];
				if (nPercent>100){
        			nPercent=100;
        		}
        		strStatus+=" "+nPercent+"%";
			} catch (AgentException e) {
			} catch (EIException e) {
			}				
		}				
		return strStatus;
	}
	
	/**
	 * Returns the first logical drive whose ID matches the disk's, or null if none matches.
	 */
	public static LogicalDrive getDiskBelongLD(Device dev,Disk thisDisk){
		LogicalDrive thisLD=null;
	    ArrayList ldList=dev.dataManager.getEIObjects(12);
	    
	    for(int iLDIndex=0;iLDIndex<ldList.size();iLDIndex++){
	    	LogicalDrive tempLD=(LogicalDrive)ldList.get(iLDIndex);
	    	if(thisDisk.getLogicalDriveID()==tempLD.getLogicalDriveID()){
	    		thisLD=tempLD;
	    		break;
	    	}
	    }
	    
	    return thisLD;
	}
	
	/**
	 * The drive status codes 17, 19 and 25 and state bit 0 map to disk task codes, in that order.
	 * Media scan can be listed alongside another task.
	 */
	public static int[] getStatusAndProgressTaskCode(Device dev,Disk thisDisk) {
		int tempCode[]=new int[10];
		int idx=0;
		
		int nStatus=thisDisk.getDriveStatus();
		int state=thisDisk.getDriveState();		
		
		if(nStatus==17) {
        	tempCode[idx++]=TASK_CLONE;
		}
		
		if(nStatus==19) {
        	tempCode[idx++]=TASK_COPY;
		}
		
		if(nStatus==25) {
        	tempCode[idx++]=TASK_READ_WRITE_FORMAT;
		}
		if ((state&1) == 1) {
			tempCode[idx++]=TASK_MEDIA_SCAN;
		}
		
		int [] retCode=new int[idx];
		System.arraycopy(tempCode, 0, retCode, 0, idx);
		return retCode;
	}
	
	/**
	 * Sums and minimum cover only disks whose logical drive ID matches. The disk count comes from
	 * the drive's own value, not from that loop. For example, with 4 disks of 100, 100, 120 and
	 * 120 and level 5, the result is 100 * (4 - 1) = 300.
	 */
	public static long getLdMaxCap(LogicalDrive thisLD,Device dev){
		long ret=0;
		
		int DiskCount=thisLD.getIntValue("On-LineSCSIDriveCount");
		int RaidLevel=thisLD.getRaidLevel();  			
		long maxCap=0;
		long minCap=0;
        
    	ArrayList diskTotalList=dev.dataManager.getEIObjects(11);
   		for (int i = 0; i < diskTotalList.size(); i++) {
   			Disk dev2=(Disk) diskTotalList.get(i);
   			if (dev2.getLogicalDriveID()==thisLD.getLogicalDriveID()){				
   				// A minCap of 0 means "not yet set", so a disk reporting size 0 never lowers the
   				// minimum, and the next disk replaces it.
   				if (minCap==0)
   					minCap=dev2.getDiskSize();
   				else
   					minCap=Math.min(minCap, dev2.getDiskSize());
   				maxCap+=dev2.getDiskSize();
   			}
   		}
   		
   		// RAID level codes are used as they stand. Level 1 returns the plain sum of member disk
   		// sizes, and any level not listed falls through to the same formula as level 7.
   		switch(RaidLevel){
   			case 1:
   				ret=maxCap;
   				break;
   			case 2:
   				ret=minCap*DiskCount;
   				break;
   			case 3:
   				ret=minCap*DiskCount/2;
   				break;
   			case 4:
   			case 5:
   			case 6:
   				ret=minCap*(DiskCount-1);
   				break;
   			case 7:
   				ret=minCap*(DiskCount-2);
   				break;
   			default:
   				ret=minCap*(DiskCount-2);
   				break;
   		}
   		
   		return ret;
	}
}
