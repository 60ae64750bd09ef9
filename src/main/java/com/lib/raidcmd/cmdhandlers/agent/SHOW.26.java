package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Device;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.BackupSchedule;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.SpinProgressThread;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

/*
 * Show-command handlers that print snapshot schedules, media extents and snapshot images.
 */
public class SHOW implements ICommand, ICommand2{
	SimpleDateFormat DATE_FMT;
	StdOutput stdOP;
	
	private int GetControllerBASSchedule(RaidCmd raidcmd, String[] arrayParms){
		Device device = raidcmd.m_device;
		
		int basCnt=0, scheCnt=0, totalScheCnt=0;
		int a=0, b=0, c=0;
		
		BAS bas;
		BackupSchedule backup;
		
		ArrayList aBASs;
		
		ArrayList[] basValueList;
		ArrayList[] purgeThresValueList;
		ArrayList[] repeatValueList;
		ArrayList[] baseTimeValueList;
		
		ArrayList basItemList;
		ArrayList purgeThresItemList;
		ArrayList repeatItemList;
		ArrayList baseTimeItemList;
		
		int[] purgePri;
		int[] purgeThres;
		int[] purgeType;
		
		int[] interval;
		int[][] baseTimes;
		
		basItemList = new ArrayList();
		purgeThresItemList = new ArrayList();
		repeatItemList = new ArrayList();
		baseTimeItemList = new ArrayList();
		
		//reject too many parameters
		if (arrayParms.length >= 6) {
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		// Firmware without snapshot scheduling gets the shared "not supported" reply.
		if (RaidToolLib.isSnapshotSchedulingSupported()==false) return RaidToolLib.notSupportFW(raidcmd);
		
		// Loading failures are ignored, so the lists read below may be empty or stale.
		try{device.initAllSASAndBASAndBAT();}
		catch(Exception e){}
		
		aBASs = device.dataManager.getEIObjects(22);
		
		basCnt = aBASs.size();
		
		// With no snapshot sets present, this reports that there are no snapshot sets and stops
		// before any schedule fetch.
		if(basCnt <= 0){
			stdOP.setValues("", 1, 11, "command_show_policy_no_SS", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return stdOP.getRetCode();
		}
		
		// The first pass only counts schedules across all sets, so the closing summary line can
		// report the total. A failed fetch leaves that set with no schedules and adds 0 to the
		// total.
		for(int i=0; i<basCnt; i++){
			
			bas = (BAS)aBASs.get(i);
			
			try {
				bas.backups.clear();
				bas.backups.addAll(device.getBackupSchedule(bas));
			} catch (Exception ex) {}
			
			scheCnt = bas.backups.size();
			totalScheCnt += scheCnt;
		}
		
		// Each set's schedules are fetched again here, so the rows printed can differ from the
		// total counted in the first pass if the device changed in between.
		for(int i=0; i<basCnt; i++){
			
			bas = (BAS)aBASs.get(i);
			
			try {
				bas.backups.clear();
				bas.backups.addAll(device.getBackupSchedule(bas));
			} catch (Exception ex) {}
			
			scheCnt = bas.backups.size();
			
			if(scheCnt > 0){
				
				basItemList.clear();
				
				basItemList.add(new String("SS UID") );
				basItemList.add(new String("Schedule UID") );
				basItemList.add(new String("Name") );
				basItemList.add(new String("Policy count") );
				basItemList.add(new String("Repeat Count") );
				
				purgeThresItemList.clear();
				
				purgeThresItemList.add(new String("Index") );
				purgeThresItemList.add(new String("Priority") );
				purgeThresItemList.add(new String("Type") );
				purgeThresItemList.add(new String("Value") );
				
				repeatItemList.clear();
				
				repeatItemList.add(new String("Index") );
				repeatItemList.add(new String("Interval") );
				repeatItemList.add(new String("Base Time Count") );
				
				baseTimeItemList.clear();
				
				baseTimeItemList.add(new String("Base Time") );
				
				for(a=0; a<scheCnt; a++){
					
					backup = (BackupSchedule)bas.backups.get(a);
					
					basValueList = new ArrayList[1];
					basValueList[0] = new ArrayList();
					
					basValueList[0].add(new String(bas.getBASIdString()) );
					basValueList[0].add(new String("0x"+Integer.toHexString(backup.uid).toUpperCase()) );
					// A null schedule name prints as an empty column.
					basValueList[0].add(new String((backup.name == null)?"":backup.name) );
					// Policy count and repeat count come from the array lengths, not from a stored
					// count field.
					basValueList[0].add(new String(Integer.toString(backup.purgePri.length)) );
					basValueList[0].add(new String(Integer.toString(backup.interval.length)) );
					
					stdOP.setValues("[Snapshot Set List]", 2, -1, "", null, basItemList, basValueList);
					raidcmd.println(stdOP.getOutput());
					
					purgePri = backup.purgePri;
					purgeThres = backup.purgeThres;
					purgeType = backup.purgeType;
					
					if(purgePri.length > 0){
						
						purgeThresValueList = new ArrayList[purgePri.length];
						
						for(b=0; b<purgePri.length; b++){
							
							purgeThresValueList[b] = new ArrayList();
							purgeThresValueList[b].add(new String(Integer.toString(b+1)) );
							// The purge arrays are indexed together, so purgeThres and purgeType
							// must be at least as long as purgePri.
							purgeThresValueList[b].add(new String(getPurgePriority(purgePri[b])) );
							purgeThresValueList[b].add(new String(getPurgeType(purgeType[b])) );
							// Type 0 means the threshold is in seconds and any other type is shown
							// as a snapshot image count. For example, a threshold of 3600 with
							// type 0 prints "3600(sec)".
							purgeThresValueList[b].add(new String(purgeThres[b]+((purgeType[b] == 0)?"(sec)":"SI") ) );
							
						}
						
						stdOP.setValues("Purge Policy:", 2, -1, "", null, purgeThresItemList, purgeThresValueList);
						raidcmd.println(stdOP.getOutput());
						
					}
					
					interval = backup.interval;
					baseTimes = backup.baseTimes;
					
					if(interval.length > 0){
						
						for(b=0; b<interval.length; b++){
							
							// Each repeat entry is printed as its own one-row table, followed
							// straight after by its base times.
							repeatValueList = new ArrayList[1];
							repeatValueList[0] = new ArrayList();
							repeatValueList[0].add(new String(Integer.toString(b+1)) );
							repeatValueList[0].add(new String(interval[b]+"(sec)") );
							// baseTimes is indexed by interval position, so it needs one row for
							// each interval.
							repeatValueList[0].add(new String(String.valueOf(baseTimes[b].length)) );
							
							stdOP.setValues("", 2, -1, "", null, repeatItemList, repeatValueList);
							raidcmd.println(stdOP.getOutput());
							
							if(baseTimes[b].length > 0){
								
								baseTimeValueList = new ArrayList[baseTimes[b].length];
								
								for(c=0; c<baseTimes[b].length; c++){
									
									baseTimeValueList[c] = new ArrayList();
									baseTimeValueList[c].add(new String(getBaseTime(baseTimes[b][c])) );
								}
								
								stdOP.setValues("", 2, -1, "", null, baseTimeItemList, baseTimeValueList);
								raidcmd.println(stdOP.getOutput());
							}
						}
					}	
				}
			}
		}
		
		stdOP.setValues("", 1, 0, "command_show_ss_policy_shown", new String[]{totalScheCnt+""}, null, null);
		raidcmd.println(stdOP.getOutput());
		
		return stdOP.getRetCode();
	}
	
	/**
	 * Values outside 0 to 3 return null.
	 */
	private String getPurgePriority(int pri){
		
		String ret = null;
		
		switch(pri){
			case 0: ret = "Low"; break;
			case 1: ret = "Normal"; break;
			case 2: ret = "Improved"; break;
			case 3: ret = "High"; break;
		}
		
		return ret;
	}
	
	/**
	 * Only types 0 and 1 are named; any other type returns null.
	 */
	private String getPurgeType(int type){
		
		String ret = null;
		
		switch(type){
			case 0: ret = "In time(sec)"; break;
			case 1: ret = "In SI count"; break;
		}
		
		return ret;
	}
	
	private String getBaseTime(int input){
		
		String ret = null;
		// The int is widened to long before adding the clock base and multiplying by 1000, so
		// seconds become milliseconds without int overflow; for example, an input of 60 with a
		// base of 0 gives a time of 60000 ms.
		long time = (Long.parseLong(Integer.toString(input)) + RaidToolLib.clockTimeBase) * 1000;
		Date d = new Date(time);
		ret = DATE_FMT.format(d);
		
		return ret;
	}
	
	private int GetControllerMediaExtent(RaidCmd raidcmd, String[] arrayParms){
		
		ArrayList itemList = null;
		ArrayList valueList[] = null;
		
		boolean showObject = false;
		
		long tmpUid = -1;
		String retstr = "";
		SASMediaExtent SASMe=null;
		boolean found = false;
		
		Device device = raidcmd.m_device;
		
		ArrayList aMEs;
		
		//reject too many parameters
		if(arrayParms.length >= 6){
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
		
		try{device.initAllSASAndBASAndBAT();}
		catch(Exception e){}
		
		aMEs = device.dataManager.getEIObjects(21);
		
		for(int i=0; i<arrayParms.length; i++){
			
			// Only the first argument starting with 0x (in any case) is taken as the extent uid. A
			// bad hex value here throws NumberFormatException, since it is not caught.
			if(arrayParms[i].toUpperCase().startsWith("0X")){
				
				tmpUid = Long.parseLong(arrayParms[i].substring(2), 16);
				break;
			}
		}
		
		// -1 stands for "no uid given". In that case the item and value lists stay null and only
		// the empty result is printed.
		if(tmpUid != -1) showObject = true;
		
		if(showObject){
			
			itemList = new ArrayList();
			
			valueList = new ArrayList[1];
			valueList[0] = new ArrayList();
			
			itemList.add(new String("Media Extent UID") );
			itemList.add(new String("Index") );
			itemList.add(new String("Status") );
			itemList.add(new String("Logical Offset from Head") );
			itemList.add(new String("Media Extent Size") );
			itemList.add(new String("Logical Media ID") );
			itemList.add(new String("Mount Status") );
			itemList.add(new String("Data Area Section Size") );
			itemList.add(new String("Inode Table Entry Size") );
			itemList.add(new String("Total Number of Inodes") );
			itemList.add(new String("Number of Inode Allocated") );
			itemList.add(new String("Total Number of Data Area Sections") );
			itemList.add(new String("Number of Data Area Section Allocated") );
			
			for(int j=0; j<aMEs.size(); j++){
				
				if(tmpUid == ((SASMediaExtent)aMEs.get(j)).getMediaExtentUid()){
					
					found = true;
					SASMe = (SASMediaExtent)aMEs.get(j);
					break;
				}
			}
			
			// An unknown uid returns 11 straight away, with no message printed.
			if(!found)return 11;
			
			valueList[0].add(new String(SASMe.getMediaExtendIdString()) );
			valueList[0].add(new String(String.valueOf(SASMe.getMediaExtentIndexInSAS())) );
			valueList[0].add(new String(SASMe.getStatusString()) );
			valueList[0].add(new String(String.valueOf(SASMe.getLogicalOffsetOfBaseOfMediaExtent())) );
			valueList[0].add(new String(String.valueOf(SASMe.getMediaExtentSize())) );
			valueList[0].add(new String(SASMe.getLogicalMediaIDString()) );
			valueList[0].add(new String(SASMe.getMountStateString()) );
			valueList[0].add(new String(String.valueOf(SASMe.getDASsize())) );
			valueList[0].add(new String(String.valueOf(SASMe.getInodeTableSize())) );
			valueList[0].add(new String(String.valueOf(SASMe.getTotalNumberofInodesinMediaExtent())) );
			valueList[0].add(new String(String.valueOf(SASMe.getNumberOfInodesAlreadyAllocated())) );
			valueList[0].add(new String(String.valueOf(SASMe.getTotalNumberOfDataAreaSectionsInMediaExtent())) );
			valueList[0].add(new String(String.valueOf(SASMe.getDataAreaSectionsAlreadyAllocatedCount())) );
			
			// Extra mount rows are added only when mount details exist. Headers and values are
			// added in matching pairs so the columns stay aligned.
			if(SASMe.mountExtraInfor != null){
							
				itemList.add(new String("Mount Completion Status") );
				itemList.add(new String("Media Extent mount failure encountered") );
				itemList.add(new String("SC consistency check result") );
				itemList.add(new String("Data is suspect due to potentially unreliable corrections") );
				itemList.add(new String("Consistency check extra information") );
				
				valueList[0].add(new String(String.valueOf(SASMe.mountExtraInfor.getMountCompStatusCode())) );
				valueList[0].add(new String(SASMe.mountExtraInfor.getFailureEncounteredString()) );
				valueList[0].add(new String(SASMe.mountExtraInfor.getConsCheckResultString()) );
				valueList[0].add(new String(SASMe.mountExtraInfor.getDataSuspectedString()) );
				valueList[0].add(new String(SASMe.mountExtraInfor.getDataSuspectedString()) );
				
				if(SASMe.mountExtraInfor.checkExtraInfor != null){
					
					itemList.add(new String("Consistency check extra information") );
					valueList[0].add(new String(SASMe.mountExtraInfor.checkExtraInfor.getSCEIString()) );
					
				}
			}
		}
		
		//Output result
		stdOP.setValues("", 1, 0, "", null, itemList, valueList);
		raidcmd.println(stdOP.getOutput());
		return stdOP.getRetCode();
	}
	private int showSI(RaidCmd raidcmd, String[] arrayParms, boolean isShowInitSI) {
		
		// At most three options after the first argument are accepted; the fifth argument is named
		// in the error.
		if (arrayParms.length > 4) return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[4]+""});
		
		boolean isInit = true;
		long siID = 0, vvID = 0, poolID = 0;
		boolean showList = false;
		String parm = "";
		HashMap<Long, Boolean> siIds = new HashMap<Long, Boolean>();
		HashMap<Long, Boolean> vvIds = new HashMap<Long, Boolean>();
		HashMap<Long, Boolean> poolIds = new HashMap<Long, Boolean>();
		
		// The loop starts at 1 because the first argument is skipped and never parsed as an
		// option.
		for (int i = 1; i < arrayParms.length; i++) {
			try {
				if (arrayParms[i].startsWith("si=")) {
					parm = arrayParms[i].substring(3, arrayParms[i].length());
					StringTokenizer st = new StringTokenizer(parm, ",");
					while (st.hasMoreTokens()) {
						// Ids are read as hex without a 0x prefix. A bad token lands in the catch
						// below and is reported as an invalid parameter.
						Long id = new Long(Long.parseLong(st.nextToken(),16));
						siIds.put(id, false);
					}
				} else if (arrayParms[i].startsWith("part=")) {
					parm = arrayParms[i].substring(5, arrayParms[i].length());
					StringTokenizer st = new StringTokenizer(parm, ",");
					while (st.hasMoreTokens()) {
						Long id = new Long(Long.parseLong(st.nextToken(),16));
						vvIds.put(id, false);
					}
				} else if (arrayParms[i].startsWith("lv=")) {
					parm = arrayParms[i].substring(3, arrayParms[i].length());
					StringTokenizer st = new StringTokenizer(parm, ",");
					while (st.hasMoreTokens()) {
						Long id = new Long(Long.parseLong(st.nextToken(),16));
						poolIds.put(id, false);
					}
				} else if (arrayParms[i].equalsIgnoreCase("-l")) {
					showList = true;
				} else if (arrayParms[i].equals("-noinit")) {
					isInit = false;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
				// Only one of si=, part= and lv= may be given; a second kind is rejected as soon
				// as it is parsed. Repeating the same kind adds to its set.
				if ((!siIds.isEmpty() && !vvIds.isEmpty()) || (!siIds.isEmpty() && !poolIds.isEmpty()) || (!vvIds.isEmpty() && !poolIds.isEmpty())) {
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
			} catch (Exception e) {
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
			}
		}
		ArrayList<BAT> sis = new ArrayList<BAT>();
		ArrayList<Device> devices = new ArrayList<Device>();
		Device dev = null;
		devices.add(raidcmd.m_device);
		for (Device d : devices) {
			dev =  d;
			// -noinit skips refreshing device data, so the objects already held are used as they
			// are.
			if (isInit) {
				SpinProgressThread spThread = null;
				try {
					spThread = new SpinProgressThread(raidcmd, true);
					dev.initAllSASAndBASAndBAT();
					dev.initRemoteMediaExtents();
					dev.initAllHostLuns();
					dev.initDateFmt();
				} catch (Exception ex) {
				} finally{
					spThread.setRun(false);
				}
			}
			ArrayList<SAS> pools = dev.dataManager.getEIObjects(33);
			ArrayList<BAT> vvs = dev.dataManager.getEIObjects(35);
			if (siIds.size() > 0) {
				for (BAT vv : vvs) {
					for (BAT si : (ArrayList<BAT>) vv.getBelongVirtualSnapshot()) {
						// An image is picked only if its uid was asked for. The map entry flips to
						// true, so ids left false are later reported as not found.
						if (si.isValidActive() && siIds.get(si.getBATUid())!= null && !si.isCloudSIbyFW()) {
							sis.add(si);
							siIds.put(si.getBATUid(), true);
						}
					}
				}
			} else if (vvIds.size() > 0) {
				for (BAT vv : vvs) {
					// Selecting a partition adds every valid active, non-cloud image under it, and
					// marks that partition id as found.
					if (vvIds.get(vv.getBATUid()) != null) {
						vvIds.put(vv.getBATUid(), true);
						for (BAT si : (ArrayList<BAT>) vv.getBelongVirtualSnapshot()) {
							if (si.isValidActive() && !si.isCloudSIbyFW()) {
								sis.add(si);
							}
						}
					}
				}
			} else if (poolIds.size() > 0) {
				for (SAS pool : pools) {
					// Selecting a pool walks each of its virtual volumes and then each volume's
					// images.
					if (poolIds.get(pool.getSASUid()) != null) {
						poolIds.put(pool.getSASUid(), true);
						for (BAT vv : (ArrayList<BAT>) pool.getBelongVirtualVol()) {
							for (BAT si : (ArrayList<BAT>) vv.getBelongVirtualSnapshot()) {
								if (si.isValidActive() && !si.isCloudSIbyFW()) {
									sis.add(si);
								}
							}
						}
					}
				}
			} else {
				// With no filter given, every valid active, non-cloud image on the device is
				// listed.
				for (BAT vv : vvs) {
					for (BAT si : (ArrayList<BAT>) vv.getBelongVirtualSnapshot()) {
						if (si.isValidActive() && !si.isCloudSIbyFW()) {
							sis.add(si);
						}
					}
				}
			}
		}
		// report the first requested id that was not found
		if (siIds.size() > 0) {
			for (Long id : siIds.keySet()) {
				if (!siIds.get(id)) return RaidToolLib.notExist(raidcmd, "command_remove_snapshot_image_specified_not_find", new String[]{Long.toHexString(id).toUpperCase()+""});
			}
		} else if (vvIds.size() > 0) {
			for (Long id : vvIds.keySet()) {
				if (!vvIds.get(id)) return RaidToolLib.notExist(raidcmd, "command_create_part_not_found", new String[]{Long.toHexString(id).toUpperCase()+""});
			}
		} else if (poolIds.size() > 0) {
			for (Long id : poolIds.keySet()) {
				if (!poolIds.get(id)) return RaidToolLib.notExist(raidcmd, "command_no_such_lv", new String[]{Long.toHexString(id).toUpperCase()+""});
			}
		}
		// isShowInitSI picks a summary output that includes the image count, while the other
		// choice prints the bare result.
		if (isShowInitSI) {
			raidcmd.println(SHOW.getSIOutput(raidcmd, devices, sis, showList, isInit).getOutput(0, "command_show_SI_si_shown", new String[]{sis.size()+""}));
		} else {
			raidcmd.println(SHOW.getSIOutput(raidcmd, devices, sis, showList, isInit).getResult());
		}
		
		return 0;
	}
}
