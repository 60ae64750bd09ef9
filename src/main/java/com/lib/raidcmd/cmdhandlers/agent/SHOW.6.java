package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.QuickFunc;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.dataService.SAS;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;

/**
 * Handles the logical drive "show" command. The shown method returns 0 on success, 5 for bad
 * parameters and 11 for an unknown drive index. With -status it returns -1.
 */
public class SHOW implements ICommand, ICommand2 {
	StdOutput stdOP;

	// power saving time index to minutes
	String[] IdxToMin = {"", "1", "5", "10", "30", "60"};

	/**
	 * With withOutput the formatted table is printed, otherwise only the result string.
	 */
	private int GetControllerLogicalDrive(RaidCmd raidcmd,String[] arrayParms,boolean withOutput) {
		boolean nonRetCode=false;
		boolean isInit=true;	//shown with first-init
		{
			int paramCnt=0;
			String[] tmp=arrayParms.clone();
			for (int i=0;i<tmp.length;i++) {
				if (tmp[i].equalsIgnoreCase("-status")) {
					nonRetCode=true;
					paramCnt++;
				}
				else if (arrayParms[i].equals("-noinit")) {
					isInit=false;		//parameter setting without initial device
					paramCnt++;
				}
			}
			if (paramCnt>0) {
				// Only the first length-paramCnt entries are kept, so -status and -noinit must
				// follow the positional arguments. Otherwise the flags stay in the list and a real
				// argument is dropped.
				arrayParms=new String[tmp.length-paramCnt];
				for (int i=0;i<arrayParms.length;i++)
					arrayParms[i]=tmp[i];
			}		
		}


		// Refresh failures are swallowed, so the table is built from whatever data the device
		// already holds. With -noinit no refresh is attempted.
		if (isInit) {
			try {
				raidcmd.m_device.initAllSASs();
				raidcmd.m_device.initAllLogicalVolumes();		
				raidcmd.m_device.initAllLogicalDrives();
				raidcmd.m_device.initAllDisks();
				raidcmd.m_device.initPowerSavingTaskParameter();
			} catch (Exception e) {
			}
		}
		// Three or more remaining arguments are rejected with code 5, before any ID parsing.
		if (arrayParms.length>=3){
			stdOP.setValues("",1,5,"",null,null,null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		int[] ids=null;
		ArrayList aLDs=raidcmd.m_device.dataManager.getEIObjects(12);

		int presentType=-1;
		//config mode: index or id
		String configMode="index";
		int radix=10;
		if(arrayParms.length==2)
		{
			try
			{
				// The first token is tried as a decimal index. If it is not decimal, or it exceeds
				// the drive count, the whole list is read as hex drive IDs. With 3 drives, "1A"
				// and "5" both become IDs 0x1A and 0x5.
				int idx = Integer.parseInt(arrayParms[1].split(",")[0], radix);
				// A first index equal to the drive count passes this check and stays in index
				// mode. The range check below then rejects it with code 11.
				if(idx > aLDs.size()) throw new NumberFormatException();
			}
			catch (NumberFormatException nfe)
			{
				radix = 16;
				try
				{
					Integer.parseInt(arrayParms[1].split(",")[0], radix);
					configMode = "id";
				}
				catch (NumberFormatException nfe2) 
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]});
				}
			}
		}
		// With -status the summary layout (presentType 2) is used even when IDs are given. The
		// parsing in both branches is otherwise the same.
		if (arrayParms.length==2 && !nonRetCode){
			presentType=1;
			{
				String[] idsStr = arrayParms[1].split(",");
				ids = new int[idsStr.length];
				for(int i=0; i<idsStr.length; i++)
				{
					try
					{
						ids[i] = Integer.parseInt(idsStr[i], radix);
						// In id mode the range check is skipped. The lookup below reports an
						// unknown ID by its hex value.
						if(!configMode.equals("index")) continue;
						if (ids[i]<aLDs.size()){
							continue;
						}
						stdOP.setValues("",1,11,"command_show_ld_not_found"
								,new String[]{""+ids[i]},null,null);
						raidcmd.println(stdOP.getOutput());
						return 11;
					}
					catch (NumberFormatException nfe) 
					{
						stdOP.setValues("",1,5,"command_result_invalid_param"
								,new String[]{""+idsStr[i]},null,null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}
			}
		}
		else {
			if (arrayParms.length==2) {
				String[] idsStr = arrayParms[1].split(",");
				ids = new int[idsStr.length];
				for(int i=0; i<idsStr.length; i++)
				{
					try
					{
						ids[i] = Integer.parseInt(idsStr[i], radix);
						if(!configMode.equals("index")) continue;
						if (ids[i]<aLDs.size()){
							continue;
						}
						stdOP.setValues("",1,11,"command_show_ld_not_found"
								,new String[]{""+ids[i]},null,null);
						raidcmd.println(stdOP.getOutput());
						return 11;
					}
					catch (NumberFormatException nfe) 
					{
						stdOP.setValues("",1,5,"command_result_invalid_param"
								,new String[]{""+idsStr[i]},null,null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}
			}
			presentType=2;
		}




		// With no ID list every drive is listed. Otherwise one row is built per requested ID, and
		// duplicates give duplicate rows.
		int cnt=(ids!=null && ids.length>0)?ids.length:aLDs.size();
		LogicalDrive ld;
		ArrayList memberList;
		int globalSpareCount=0;

		ArrayList itemList=new ArrayList();
		ArrayList[] valueList=new ArrayList[cnt];
		itemList.add(new String("LD"));								//LD number
		itemList.add(new String("ID"));								//LD id
		itemList.add(new String("LV"));								//LV id
		itemList.add(new String("RAID"));							//RAID level
		itemList.add(new String("Size"));							//Size
		// The column names must be added in the same order and under the same conditions as the
		// values appended per row below. A mismatch shifts every later column.
		if (presentType==2){
			itemList.add(new String("Stripe"));						//Stripe size
		}
		else {
			itemList.add(new String("MAX"));  						//Max size
		}
		if (raidcmd.m_device.isRedundantEnabled())
			itemList.add(new String("Assigned"));	//assigned controller
		itemList.add(new String("Disk"));							//Disk
		if (presentType==2) {
			itemList.add(new String("Spare"));						//Spare disk count
			itemList.add(new String("Status"));						//status-progress
			itemList.add(new String("Name"));						//LD name
		} else if (presentType==1) {
			itemList.add(new String("Member-disk"));					//Disk ID
			itemList.add(new String("(IsScan)"));    				
			itemList.add(new String("(IsReGenParity)"));     		
			itemList.add(new String("(IsRebuilding)"));     		
			itemList.add(new String("(canRegen)"));     		
			itemList.add(new String("(canRebuild)"));     		
			itemList.add(new String("(IsSEDEnable)"));
			itemList.add(new String("(sedStatus)"));				
			itemList.add(new String("(isAllSEDDrive)"));
			itemList.add(new String("(isLocked)"));
			itemList.add(new String("Spare"));                       	//Local spare disk count
			itemList.add(new String("Spare-disk"));						//Spare disk ID
			itemList.add(new String("Status"));
			itemList.add(new String("Name"));
			itemList.add(new String("Failed"));							//failed disk count
			itemList.add(new String("Stripe"));							//LD stripe size
			itemList.add(new String("Policy"));							//Write cache policy
			itemList.add("Level1");
			itemList.add("Level2");
			itemList.add("Isolated");									//is Isolated
			if(raidcmd.m_device.isStorageTieringEISupport() && raidcmd.m_device.isStorageTieringLicenseSupport())
			{
				itemList.add("Tier");									//Tier
			}
			itemList.add("Expandable");
        	if(raidcmd.m_device.isSupportSEDKeyType())
      		itemList.add("SEDKeyType");
		}
		
		int totalLD = 0;
		if (cnt>0){
	        for (int i=0;i<cnt;i++){
				ld=null;
				if(ids != null && ids.length > 0)
				{
					if(configMode.equals("index"))
						ld = (LogicalDrive)aLDs.get(ids[i]);
					else
					{
						ld = raidcmd.m_device.getLogicalDriveObject(ids[i]);
						if(ld == null)
						{
							return RaidToolLib.notExist(raidcmd, "command_show_ld_not_found", new String[]{Integer.toHexString(ids[i])});
						}
					}
				}
				else
	        		ld=(LogicalDrive)aLDs.get(i);
	        	// On this device type, drives with index 0x1f or 0x20 are skipped. Their valueList
	        	// slot stays null and they are not counted in totalLD.
	        	if(raidcmd.m_device.isGS())
	        	{
	        		if(ld.getIndex() == (byte)0x1f || ld.getIndex() == (byte)0x20)
	        			continue;
	        	}
				totalLD++;
				valueList[i]=new ArrayList();
				// The first cell echoes the requested number as typed, in decimal form, or the
				// list position when no IDs are given.
				if(ids != null && ids.length > 0)
					valueList[i].add(String.valueOf(ids[i]));
				else
					valueList[i].add(String.valueOf(i));
				
				// LD ID
	        	valueList[i].add(new String(Integer.toHexString(ld.getLogicalDriveID()).toUpperCase()));
	        
	        	String lvid = "";
				// Only the first pool found for the drive is shown. The cell is empty when there
				// is none.
				ArrayList<SAS> sass = ld.device.getPoolsByLdId(ld.getId());
				if(sass.size() > 0)
				{
					lvid = sass.get(0).getSASIdString();
				}
				valueList[i].add(lvid);
					    		    		
	    		//RAID level
				valueList[i].add(new String(RaidToolLib.getRaidLevelString(ld.getRaidLevel())));
				//LD size
				valueList[i].add(new String(String.valueOf(ld.getLogicalDriveSize())));
				//MAX size
				if (presentType==1){
					valueList[i].add(new String(String.valueOf(RaidToolLib.getLdMaxCap(ld, raidcmd.m_device))));
				}
				//stripe size
				if (presentType==2){
					// The stripe index is a power of two in bytes, shown in KB. For example, index
					// 16 gives 1<<6 = 64KB.
					valueList[i].add(new String((1<<(ld.getStripeIndex()-10))+"KB"));
				}

				//Assigned controller
				if (raidcmd.m_device.isRedundantEnabled()) {
					// Controller 0 is Primary or Slot A, and 2 is Auto. Any other value is shown
					// as Secondary or Slot B.
					if(!raidcmd.m_device.isAssignByLocation())
					{
						if (ld.getAssignController()==0){
							valueList[i].add(new String("Primary"));
						}
						else if(ld.getAssignController()==2){
							valueList[i].add(new String("Auto"));
						}
						else{
							valueList[i].add(new String("Secondary"));
						}						
					}
					else
					{
						if (ld.getAssignController()==0){
							valueList[i].add(new String("Slot A"));
						}
						else if(ld.getAssignController()==2){
							valueList[i].add(new String("Auto"));
						}
						else{
							valueList[i].add(new String("Slot B"));
						}						
					}

				}
				//Member disk count 
				valueList[i].add(new String(String.valueOf(ld.getDiskList().size())));				// Member disk count
				//Local spare disk count
				if (presentType==2) {
					valueList[i].add(new String(String.valueOf(ld.getSpareDriveCount())));			// Local spare disk count
					valueList[i].add(new String(RaidToolLib.getLdStatusAndProgress(raidcmd.m_device,ld)));					//LD status w/ comments
					valueList[i].add(new String(ld.getLogicalDriveName()));							//LD name
		
				}
				//Spare disk ID
				else if (presentType==1) {
					String spareDisk=""; // "Spare-disk"
					memberList=ld.getMemberDisk();
					String media_scan_progress = "-1";
					String ld_rebuild_progress="-1";
					String ld_Parity_progress="-1";
					// Rebuild is offered when the drive allows it, or whenever it has at least one
					// failed member.
					Boolean ld_can_Rebuild = ld.canDoOp("rebuild") || ld.getFailedDriveCount() != 0;
					Boolean ld_can_Regen = ld.canDoOp("parity");

					//Get all disk ID
					String LD_Status_string ="";
					String strId="";
					for (int k=0;k<memberList.size();k++){
						Disk disk=(Disk)memberList.get(k);
						// Members with status 3 are listed as spare slots before the filters
						// below, so they appear even when filtered out of Member-disk.
						if (disk.getDriveStatus()==3){
							if (spareDisk.equalsIgnoreCase("")){
								spareDisk=String.valueOf(disk.getSlotNumber());
							} else {
								spareDisk+=", "+disk.getSlotNumber();
							}
						}
						// Members are kept if they have a nonzero size, or if they are sized 0 but
						// have state 0 and status 0xff. Members belonging to another drive ID are
						// skipped next.
						if (!(disk.getDiskSize()!=0 || (disk.getDriveState()==0 && disk.getDriveStatus()==0xff))) 
							continue;
						
						if (disk.getLogicalDriveID()!=ld.getLogicalDriveID())
							continue;
						
						try {
							raidcmd.m_device.refreshEIObjectData(disk);
						} catch (Exception e) {}

						String strStatusProgress="";
			        	
						strStatusProgress = disk.getDriveStatusStringAndProgress();
						{
							// Recomputed for each kept member. The last one wins, and it stays
							// empty when no member passes the filters.
							LD_Status_string=RaidToolLib.getLdStatusAndProgress(raidcmd.m_device,ld);
							if(ld.isMediaScan())
							{
								String[] sub_str = strStatusProgress.split(" ");
								
								// Assumes the third space-separated token of the member's status
								// text is the scan percentage. A shorter text throws
								// ArrayIndexOutOfBoundsException.
								media_scan_progress = sub_str[2].replace("%", "");
								LD_Status_string += ", Scanning: " +media_scan_progress+"%";
							}
							if(ld.isRebuild())
							{
								try
								{
									// A progress value of -1 means not running or unreadable.
									ld_rebuild_progress= Integer.toString(ld.getRebuildingProgress() );
								}
								catch(Exception ee)
								{
									ld_rebuild_progress="-1";
								}
							}
							if(ld.isParity())
							{
								try
								{
									ld_Parity_progress=Integer.toString(ld.getRegenerateParityProgress() );
								}
								catch(Exception ee)
								{
									ld_Parity_progress="-1";
								}
							}
							
							boolean isBad = false;
							if(disk.getDriveStatus() == 0xff && disk.getDriveState() == 0)
								isBad = true;
							
							if(strId.equalsIgnoreCase("")){
								strId= Integer.toString(disk.getSlotNumber());
							}else{
								strId += ","+disk.getSlotNumber();
							}
						}
					}
					valueList[i].add(new String(strId)); //Disk ID	
					valueList[i].add(new String(media_scan_progress)); //"Scan Progress"
					valueList[i].add(new String(ld_Parity_progress)); //"Parity Progress"
					valueList[i].add(new String(ld_rebuild_progress)); //"Rebuild Progress"
					valueList[i].add(new String(String.valueOf(ld_can_Regen))); //"Can Regen"
					valueList[i].add(new String(String.valueOf(ld_can_Rebuild))); //"Can rebuild"
					valueList[i].add(new String(String.valueOf(ld.isSEDEnabled())));
					valueList[i].add(new String(String.valueOf(ld.getSEDStatus())));
					valueList[i].add(new String(String.valueOf(ld.getSEDSupports())));
					valueList[i].add(new String(String.valueOf(ld.isLocked())));					
					
					valueList[i].add(new String(String.valueOf(ld.getSpareDriveCount())));  // Local spare count
					valueList[i].add(spareDisk);  	//spare disk ID
					valueList[i].add(new String(LD_Status_string));	//Status w/ comments
					valueList[i].add(new String(ld.getLogicalDriveName()));	//LD name
					valueList[i].add(new String(String.valueOf(ld.getFailedDriveCount())));	//Failed disk count
					//Get LD stripe size
					valueList[i].add(new String((1<<(ld.getStripeIndex()-10))+"KB"));
					//Write cache policy
					String policy = "";
					// Write policy values other than 0, 2 and 3 give an empty cell.
					switch(ld.getWritePolicy())
					{
					case 0:
						policy = "Default";
						break;
					case 2:
						policy = "Write-through";
						break;
					case 3:
						policy = "Write-back";
						break;
					default:
						break;
					}
					valueList[i].add(new String(policy));
					valueList[i].add(IdxToMin[ld.getPowerSavingIdleTimeIndex()]);
					valueList[i].add(IdxToMin[ld.getPowerSavingSleepTimeIndex()]);
					ArrayList<Device> devs = new ArrayList(); devs.add(raidcmd.m_device);
					// Isolated status is decided by membership in the isolated pool elements of
					// this one device.
					ArrayList<LogicalDrive> lds = QuickFunc.getAllIsolatedPoolElement(devs);
					if(lds.contains(ld))
						valueList[i].add("Yes");
					else
						valueList[i].add("No");
					if(raidcmd.m_device.isStorageTieringEISupport() && raidcmd.m_device.isStorageTieringLicenseSupport())
					{
						// A tier of -1 is shown as an empty cell.
						if(ld.getTier() == -1)
							valueList[i].add("");
						else
							valueList[i].add(ld.getTier());
					}
					valueList[i].add(ld.getExpandableSize());
					if(raidcmd.m_device.isSupportSEDKeyType())
					{
						// If the key lookup fails, the cell shows "N/A" so the column count stays
						// aligned.
						String keyType = "N/A";
						try
						{
							keyType = (String) raidcmd.m_device.getDefaultSEDEncryptionKey(ld.getLogicalDriveID()).get("SEDKeyType");
							valueList[i].add(keyType);
						}
						catch(Exception ee)
						{
							valueList[i].add(keyType);
						}
					}
				}

			    ArrayList adisks=ld.getDiskList();
	    	    for (int k=0;k<adisks.size();k++) {
	    	        Disk disk=(Disk)adisks.get(k);
	    		    
					if (!(disk.getDiskSize()!=0 || (disk.getDriveState()==0 && disk.getDriveStatus()==0xff))) 
						continue;
					
					if (disk.getLogicalDriveID()!=ld.getLogicalDriveID())
						continue;
					
					try {
						raidcmd.m_device.refreshEIObjectData(disk);
					} catch (Exception e) {}

					String strStatusProgress="";
		        	
					strStatusProgress = disk.getDriveStatusStringAndProgress();

					boolean isBad = false;
					if(disk.getDriveStatus() == 0xff && disk.getDriveState() == 0)
						isBad = true;
	    		}
	    		
    	    	globalSpareCount=0;

    	    	//Count global spare disks, if LD's raid level > 2
    	    	if (ld.getRaidLevel()>2){
    	    		ArrayList adisks2=raidcmd.m_device.dataManager.getEIObjects(11);
    	    		for (int k=0;k<adisks2.size();k++) {
    	    			Disk disk=(Disk)adisks2.get(k);
    	    			if (!(disk.getDiskSize()!=0 && disk.getDriveStatus()==9))
    	    				continue;
    	    			globalSpareCount++;
    	    			
    	    			try {
    	    				raidcmd.m_device.refreshEIObjectData(disk);
    	    			} catch (Exception e) {}

    	    			String strStatusProgress="";
    		        	
    					strStatusProgress = disk.getDriveStatusStringAndProgress();
    	    		}
    	    	}    	    	
	        }	        	
	    
			// With -status the output uses layout 2 and return code -1, otherwise the chosen
			// layout and 0. totalLD excludes any skipped drives.
			stdOP.setValues("",nonRetCode?2:presentType,nonRetCode?-1:0,"command_show_ld_shown",new String[]{totalLD+""},itemList,valueList);
		} else {
			// When there are no drives, the shown count is "0" and no table is produced.
			stdOP.setValues("",nonRetCode?2:1,nonRetCode?-1:0,"command_show_ld_shown",new String[]{"0"},null,null);
		}
		
		if (withOutput)
			raidcmd.println(stdOP.getOutput());
		else
			raidcmd.println(stdOP.getResult());
		
		return stdOP.getRetCode();
	}

	
}
