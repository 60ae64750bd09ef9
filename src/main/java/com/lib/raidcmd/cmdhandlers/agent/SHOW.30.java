package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.EIException;
import jalterix.data.EIObject;
import jalterix.data.HostBlockIoReqSecCountStatistics;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SHOW implements ICommand, ICommand2 {
	StdOutput stdOP;

	private int showControllerStat(RaidCmd raidcmd, String[] arrayParms) { //arrayParms: show controller-statistics [target=] [type=] [poll=] [count=] [output=] [-noinit]
		//check input format and parameters
		int target = 2; // "0-1" stands for slot A-B, 2 for all(default)
		int type = 2; // 0 for IO, 1 for Data, 2 for all(default)
		int poll = 1; // 1, 5, 10, 20, 30, or 60 seconds, default 1 second
		int count = 1; // number of statistics, default 1 time
		boolean isOutputFile = false;
		String fileName = "";
		boolean isInit = true; // keep statistics counters and not initialize for the first query

		// Parsing starts at index 2, after the two command words. The first unrecognised token
		// ends the command with an error.
		for(int i = 2; i < arrayParms.length; i++){
			String parm = arrayParms[i];
			if(parm.startsWith("target=")){
				String targetStr = parm.substring("target=".length());
				if(!targetStr.equalsIgnoreCase("all")){
					boolean isSlotA = false;
					boolean isSlotB = false;
					String[] targetArr = targetStr.split(","); // split each target
					for(String tgt : targetArr){
						if(tgt == null || tgt.length() == 0){ // target list has wrong format
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
									new String[]{ parm + ""});
						}else{
							if(tgt.trim().equalsIgnoreCase("slotA")){
								isSlotA = true;
							}else if(tgt.trim().equalsIgnoreCase("slotB")){
								isSlotB = true;
							}else{
								return RaidToolLib.InvalidTarget(raidcmd,"command_sys_invalid_target", new String[]{tgt + ""});
							}
						}
					}
					// If both slots are listed, or neither is, target keeps its default of 2,
					// which means all.
					if(isSlotA && !isSlotB){
						target = 0;
					}else if(!isSlotA && isSlotB){
						target = 1;
					}
				}
			}else if(parm.startsWith("type=")){
				String typeStr = parm.substring("type=".length());
				if(typeStr.equalsIgnoreCase("io")){
					type = 0;
				}else if(typeStr.equalsIgnoreCase("data")){
					type = 1;
				}else if(typeStr.equalsIgnoreCase("all")){
					type = 2;
				}else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{ typeStr + ""});
				}
			}else if(parm.startsWith("poll=")){
				try{
					poll = Integer.parseInt(parm.substring("poll=".length()));
				}catch(NumberFormatException nfe){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{parm.substring("poll=".length()) + ""});
				}

				// Only these poll intervals are accepted. Any other integer is rejected as a
				// configuration error rather than a parse error.
				if(poll!=1 && poll!=5 && poll!=10 && poll!=20 && poll!=30 && poll!=60){
					return RaidToolLib.invalidConfig(raidcmd, "command_sys_invalid_config", new String[]{parm + ""});
				}
			}else if(parm.startsWith("count=")){
				try{
					count = Integer.parseInt(parm.substring("count=".length()));
				}catch(NumberFormatException nfe){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{parm.substring("count=".length()) + ""});
				}

				// Only zero is rejected here, and negative counts are let through.
				if(count == 0){ //update configuration parameter value out of range
					return RaidToolLib.invalidConfig(raidcmd, "command_sys_invalid_config", new String[]{parm + ""});
				}
			}else if(parm.startsWith("output=")){ // save execution result to the specified file
				fileName = parm.substring("output=".length());
				if(fileName.length() == 0){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{ parm + ""});
				}
				isOutputFile = true;
			}else if(parm.equalsIgnoreCase("-noinit")){
				isInit = false;
			}else{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{parm + ""});
			}
		}

		//check if redundant controller exists and target controller exist
		int rStatus = raidcmd.m_device.getPeripheralDeviceStatus().getRedundantStatus();
		boolean isRedundantExist = true;
		// Status values other than 17 and 18 are treated as meaning no peer controller. In that
		// case only the local slot can be shown.
		if(rStatus != 17 && rStatus != 18){ //Redundant controller exists only for status 17 or 18
			isRedundantExist = false;
		}
		int ctlrSlot = raidcmd.m_device.getControllerSlot();
		// Naming only the local slot is allowed without a peer. Naming the other slot requires the
		// redundant controller.
		if(target!=2 && target!=ctlrSlot && !isRedundantExist){
			return RaidToolLib.invalidConfig(raidcmd, "command_redundant_controller_not_exist", null);
		}
		
		boolean showSlotA = false; // target is slot A
		boolean showSlotB = false; // target is slot B
		if(target==0){
			showSlotA = true;
		}else if(target==1){
			showSlotB = true;
		}else{
			// With target=all, the local slot is always shown, and the peer's slot is shown only
			// when a redundant controller exists.
			if(ctlrSlot==0){
				showSlotA = true;
				if(isRedundantExist){
					showSlotB = true;
				}
			}else{
				showSlotB = true;
				if(isRedundantExist){
					showSlotA = true;
				}
			}
		}
		SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
		long startTimeSec = 0;
		try{
			startTimeSec = (Long)raidcmd.m_device.getTime().get(0);
			// The local controller is addressed as 0 and the peer as 2, whichever physical slot
			// each one is. A slot is switched on only if it was selected for display.
			if((showSlotA && ctlrSlot==0) || (showSlotB && ctlrSlot==1)){
				raidcmd.m_device.setStatistics(true, (byte)0); // <master:c0>turn on statistics
			}
			if((showSlotA && ctlrSlot==1) || (showSlotB && ctlrSlot==0)){
				raidcmd.m_device.setStatistics(true, (byte)2); // <Slave:c0>turn on statistics
			}
		}catch(AgentException agex){
			return RaidToolLib.Fail(raidcmd);
		}catch(EIException eiex){
			return RaidToolLib.EIException(raidcmd);
		}

		ArrayList<HostBlockIoReqSecCountStatistics> Objs_slotA = null;
		ArrayList<HostBlockIoReqSecCountStatistics> Objs_slotB = null;
		
		if(showSlotA){
			Objs_slotA = new ArrayList<HostBlockIoReqSecCountStatistics>();
			// The baseline snapshot is taken right after statistics are turned on. The boolean
			// argument is true when this slot is the local controller's slot.
			HostBlockIoReqSecCountStatistics guideObjA = raidcmd.m_device.getControllerStatistics(ctlrSlot==0);
			if(guideObjA == null){
				return RaidToolLib.Fail(raidcmd);
			}
			Objs_slotA.add(guideObjA); // add guideline reference object
		}
		if(showSlotB){
			Objs_slotB = new ArrayList<HostBlockIoReqSecCountStatistics>();
			HostBlockIoReqSecCountStatistics guideObjB = raidcmd.m_device.getControllerStatistics(ctlrSlot==1);
			if(guideObjB == null){
				return RaidToolLib.Fail(raidcmd);
			}
			Objs_slotB.add(guideObjB); // add guideline reference object
		}
		
		HostBlockIoReqSecCountStatistics tmpObjA = null;
		HostBlockIoReqSecCountStatistics tmpObjB = null;
		// One sample is taken per poll interval, so the total wait is poll * count seconds. A
		// negative count passes the earlier check but makes this loop run zero times, which leaves
		// only the baseline.
		for (int i = 0; i < count; i++) {
			try {
				Thread.sleep(poll * 1000);
			} catch (InterruptedException e) {
				return RaidToolLib.Fail(raidcmd);
			}
			if(showSlotA){
				tmpObjA = raidcmd.m_device.getControllerStatistics(ctlrSlot==0);
				if(tmpObjA == null){
					return RaidToolLib.Fail(raidcmd);
				}
				Objs_slotA.add(tmpObjA);
			
			}
			if(showSlotB){
				tmpObjB = raidcmd.m_device.getControllerStatistics(ctlrSlot==1);
				if(tmpObjB == null){
					return RaidToolLib.Fail(raidcmd);
				}
				Objs_slotB.add(tmpObjB);
			}
		}
		try{
			
			// Statistics are turned off only after every sample is collected. Any early return
			// above skips this, and the statistics stay on.
			if((showSlotA && ctlrSlot==0) || (showSlotB && ctlrSlot==1)){
				raidcmd.m_device.setStatistics(false, (byte)0); // <master:c0>turn off statistics
			}
			if((showSlotA && ctlrSlot==1) || (showSlotB && ctlrSlot==0)){
				raidcmd.m_device.setStatistics(false, (byte)2); // <Slave:c0>turn off statistics
			}
		}catch(AgentException agex){
			return RaidToolLib.Fail(raidcmd);
		}catch(EIException eiex){
			return RaidToolLib.EIException(raidcmd);
		}

		//organize output message content
		ArrayList<String> itemList = new ArrayList<String>();
		@SuppressWarnings("unchecked")
		ArrayList<Object>[] valueList = null; // one row per sample interval and slot

		int valueListCnt = 0;
		itemList.add("Controller");
		if(type==0 || type==2){
			itemList.add("IOPS(R/W)");
		}
		if(type==1 || type==2){
			itemList.add("Data(R/W MBPS)");
		}
		// The arrays are sized to the snapshot count minus the baseline, which matches the number
		// of rows the loop below fills. With target=all, the size covers each shown slot.
		if(target==0){
			valueList = new ArrayList[Objs_slotA.size()-1];
		}else if(target==1){
			valueList = new ArrayList[Objs_slotB.size()-1];
		}else{
			int size = 0;
			if(showSlotA){
				size += Objs_slotA.size()-1;
			}
			if(showSlotB){
				size += Objs_slotB.size()-1;
			}
			valueList = new ArrayList[size];
		}
		float tickPeriod = raidcmd.m_device.getTickPeriod();
		// The loop length comes from slot A's list whenever A is shown. Both lists get the same
		// number of adds, because every failed fetch returns early.
		int dataSize = showSlotA? Objs_slotA.size():Objs_slotB.size();
		for(int i=0; i<dataSize; i++){
			if(i != 0){
				if(showSlotA){
					valueList[valueListCnt] = new ArrayList<Object>();
					valueList[valueListCnt].add("SlotA");
	
					// Each row is the difference between sample i and sample i-1, so n+1 snapshots
					// yield n rows. Element 0 serves only as the baseline.
					int tick = Objs_slotA.get(i).getIntValue("HostStatsTimeWindowLengthInTicks") - Objs_slotA.get(i-1).getIntValue("HostStatsTimeWindowLengthInTicks");
					int reqR_slotA = Objs_slotA.get(i).getIntValue("TotalNumberOfReadRequests") - Objs_slotA.get(i-1).getIntValue("TotalNumberOfReadRequests"); 
					int reqW_slotA = Objs_slotA.get(i).getIntValue("TotalNumberOfWriteRequests") - Objs_slotA.get(i-1).getIntValue("TotalNumberOfWriteRequests"); 
					// Counter deltas become rates per second: requests / tickPeriod / ticks. For
					// example, 600 reads over 100 ticks of 0.01 s is 600 / 1.0 = 600 IOPS. A tick
					// delta of 0 gives Infinity or NaN from float division, not an exception.
					float iopsR_slotA = reqR_slotA/tickPeriod/tick;
					float iopsW_slotA = reqW_slotA/tickPeriod/tick;
					if(type==0 || type==2){
						valueList[valueListCnt].add(((int)Math.ceil(iopsR_slotA))+"/"+(int)Math.ceil(iopsW_slotA));
					}
					if(type==1 || type==2){
						int secR_slotA = Objs_slotA.get(i).getIntValue("TotalNumberOfSectorsRead") - Objs_slotA.get(i-1).getIntValue("TotalNumberOfSectorsRead"); 
						int secW_slotA = Objs_slotA.get(i).getIntValue("TotalNumberOfSectorsWritten") - Objs_slotA.get(i-1).getIntValue("TotalNumberOfSectorsWritten"); 
						// A sector count divided by 2048 gives MB, since 2048 sectors of 512 bytes
						// is 1 MB. For example, 20480 sectors over 1 s is 10 MBPS. Math.ceil
						// rounds any nonzero fraction up, so light traffic shows as 1, not 0.
						float mbpsRead_slotA = (secR_slotA/2048f)/tickPeriod/tick;
						float mbpsWrite_slotA = (secW_slotA/2048f)/tickPeriod/tick;
						valueList[valueListCnt].add(((int)Math.ceil(mbpsRead_slotA))+"/"+(int)Math.ceil(mbpsWrite_slotA));
					}
					valueListCnt++;
				}
				if(showSlotB){
					valueList[valueListCnt] = new ArrayList<Object>();
					valueList[valueListCnt].add("SlotB");
	
					int tick = Objs_slotB.get(i).getIntValue("HostStatsTimeWindowLengthInTicks") - Objs_slotB.get(i-1).getIntValue("HostStatsTimeWindowLengthInTicks");
					int reqR_slotB = Objs_slotB.get(i).getIntValue("TotalNumberOfReadRequests") - Objs_slotB.get(i-1).getIntValue("TotalNumberOfReadRequests"); 
					int reqW_slotB = Objs_slotB.get(i).getIntValue("TotalNumberOfWriteRequests") - Objs_slotB.get(i-1).getIntValue("TotalNumberOfWriteRequests"); 
					float iopsR_slotB = reqR_slotB/tickPeriod/tick;
					float iopsW_slotB = reqW_slotB/tickPeriod/tick;
					
					if(type==0 || type==2){
						valueList[valueListCnt].add(((int)Math.ceil(iopsR_slotB))+"/"+(int)Math.ceil(iopsW_slotB));
					}
					if(type==1 || type==2){
						int secR_slotB = Objs_slotB.get(i).getIntValue("TotalNumberOfSectorsRead") - Objs_slotB.get(i-1).getIntValue("TotalNumberOfSectorsRead"); 
						int secW_slotB = Objs_slotB.get(i).getIntValue("TotalNumberOfSectorsWritten") - Objs_slotB.get(i-1).getIntValue("TotalNumberOfSectorsWritten"); 
						float mbRead_slotB = (secR_slotB/2048f)/tickPeriod/tick;
						float mbWrite_slotB = (secW_slotB/2048f)/tickPeriod/tick;
						valueList[valueListCnt].add(((int)Math.ceil(mbRead_slotB))+"/"+(int)Math.ceil(mbWrite_slotB));
					}
					valueListCnt++;
				}
			}
		}
        int firstTick = 0;
        int lastTick = 0;
        if(showSlotA){
            firstTick = Objs_slotA.get(0).getIntValue("HostStatsTimeWindowLengthInTicks");
            lastTick = Objs_slotA.get(Objs_slotA.size()-1).getIntValue("HostStatsTimeWindowLengthInTicks");
        }else{
            firstTick = Objs_slotB.get(0).getIntValue("HostStatsTimeWindowLengthInTicks");
            lastTick = Objs_slotB.get(Objs_slotB.size()-1).getIntValue("HostStatsTimeWindowLengthInTicks");
        }
		// Each sample's tick counter is converted to seconds with tickPeriod and added to the
		// device time read before sampling. For example, a start of 1000 s, a firstTick of 50 and
		// a tickPeriod of 0.1 give 1005 s, which becomes 1005000 ms for Date.
		Date startDate = new Date((startTimeSec + (long)(firstTick*tickPeriod))*1000);
		Date endDate = new Date((startTimeSec + (long)(lastTick*tickPeriod))*1000);
		// The reported duration is the total tick span converted to seconds, truncated toward
		// zero.
		int timePeriod = (int)((lastTick - firstTick)*tickPeriod);

		stdOP.setValues("", 2, 0, "command_stat_from_to_total_second",
				new String[]{df.format(startDate) + "", df.format(endDate) + "", timePeriod + ""},
					itemList, valueList);
		// The same formatted output goes to the file and then to the console. A write failure
		// returns before anything is printed.
		if(isOutputFile){
			File outputFile = new File(fileName);
			FileWriter fw;
			try {
				fw = new FileWriter(outputFile);
	        	fw.write(stdOP.getOutput());
	    		fw.close();
			} catch (IOException e) {
				return RaidToolLib.Fail(raidcmd);
			}
		}
		raidcmd.println(stdOP.getOutput());

		return 0;
	}

	private int showMemUsageStat(RaidCmd raidcmd, String[] arrayParms){//arrayParms: show memory-usage-statistics [target=] [type=] [poll=] [count=] [output=] [-noinit]		
		//check input format and parameters
		boolean isOutputFile = false;
		String fileName = "";
		int poll = 1; // 1, 5, 10, 20, 30, or 60 seconds, default 1 second
		int count = 1; // number of statistics, default 1 time
		boolean isInit = true; // keep statistics counters and not initialize for the first query
		for(int i = 2; i < arrayParms.length; i++){
			String parm = arrayParms[i];
			if(parm.startsWith("target=")){
				String targetStr = parm.substring("target=".length());
				// Memory statistics accept only target=all and type=all. The options are still
				// parsed so that the command line matches the controller-statistics form.
				if(!targetStr.equalsIgnoreCase("all")){
					return RaidToolLib.InvalidTarget(raidcmd, "command_sys_invalid_target", new String[]{targetStr + ""});
				}
			}else if(parm.startsWith("type=")){
				String typeStr = parm.substring("type=".length());
				if(!typeStr.equalsIgnoreCase("all")){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{ typeStr + ""});
				}
			}else if(parm.startsWith("poll=")){
				try{
					poll = Integer.parseInt(parm.substring("poll=".length()));
				}catch(NumberFormatException nfe){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{parm.substring("poll=".length()) + ""});
				}

				if(poll!=1 && poll!=5 && poll!=10 && poll!=20 && poll!=30 && poll!=60){
					return RaidToolLib.invalidConfig(raidcmd, "command_sys_invalid_config", new String[]{parm + ""});
				}
			}else if(parm.startsWith("count=")){
				try{
					count = Integer.parseInt(parm.substring("count=".length()));
				}catch(NumberFormatException nfe){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{parm.substring("count=".length()) + ""});
				}

				if(count == 0){ //update configuration parameter value out of range
					return RaidToolLib.invalidConfig(raidcmd, "command_sys_invalid_config", new String[]{parm + ""});
				}
			}else if(parm.startsWith("output=")){ // save execution result to the specified file
				fileName = parm.substring("output=".length());
				if(fileName.length() == 0){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[]{ parm + ""});
				}
				isOutputFile = true;
			}else if(parm.equalsIgnoreCase("-noinit")){
				isInit = false;
			}else{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{parm + ""});
			}
		}
		SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
		Date startDate = null;
		try{
			raidcmd.m_device.setStatistics(true, (byte)0); // <master:c0>turn on statistics
			// There is a one-second pause after statistics are turned on, before the start time is
			// read.
			Thread.sleep(1000);
			startDate=new Date(((Long)raidcmd.m_device.getTime().get(0)).longValue()*1000);
		}catch(AgentException agex){
			return RaidToolLib.Fail(raidcmd);
		}catch(EIException eiex){
			return RaidToolLib.EIException(raidcmd);
		} catch (InterruptedException e) {
			return RaidToolLib.Fail(raidcmd);
		}

		ArrayList<EIObject> Objs = new ArrayList<EIObject>();
		EIObject tmpObj = null;
		for (int i = 0; i < count; i++) {
			try {
				Thread.sleep(poll * 1000);
			} catch (InterruptedException e) {
				return RaidToolLib.Fail(raidcmd);
			}
			// Each sample is a full caching snapshot, and no difference is taken. Every row shows
			// the dirty share at that moment.
			tmpObj = raidcmd.m_device.getCachingStatistics();
			if(tmpObj == null){
				return RaidToolLib.Fail(raidcmd);
			}
			Objs.add(tmpObj);
		}

		Date endDate = null;
		try{
			// The end time is read before statistics are turned off. The reported span includes
			// the initial one-second pause, which is added to poll * count.
			endDate=new Date(((Long)raidcmd.m_device.getTime().get(0)).longValue()*1000);
			raidcmd.m_device.setStatistics(false, (byte)0); // <master:c0>turn off statistics
		}catch(AgentException agex){
			return RaidToolLib.Fail(raidcmd);
		}catch(EIException eiex){
			return RaidToolLib.EIException(raidcmd);
		}

		//organize output message content
		ArrayList<String> itemList = new ArrayList<String>();
		@SuppressWarnings("unchecked")
		ArrayList<Object> valueList[] = new ArrayList[Objs.size()]; // one row per sample

		int valueListCnt = 0;
		itemList.add("Memory");
		itemList.add("Usage(%)");
		for(int i=0; i<Objs.size(); i++){
			valueList[valueListCnt] = new ArrayList<Object>();
			valueList[valueListCnt].add("Dirty");
			int dirtyBlocks = Objs.get(i).getIntValue("NumberofDirtyCacheBlocks");
			int totalBlocks = Objs.get(i).getIntValue("TotalNumberofCacheBlocks");
			// The dirty percentage is rounded up. For example, 3 dirty out of 1000 blocks gives
			// 0.3%, which is shown as 1. A total of 0 gives NaN or Infinity rather than throwing.
			valueList[valueListCnt].add((int)Math.ceil(dirtyBlocks/(float)totalBlocks*100));
			valueListCnt++;
		}

		// The span is the difference between the two device times, truncated to whole seconds.
		int timePeriod = (int)((endDate.getTime() - startDate.getTime())/1000);
		stdOP.setValues("", 2, 0, "command_stat_from_to_total_second",
				new String[]{df.format(startDate) + "", df.format(endDate) + "", timePeriod + ""},
					itemList, valueList);

		if(isOutputFile){
			File outputFile = new File(fileName);
			FileWriter fw;
			try {
				fw = new FileWriter(outputFile);
	        	fw.write(stdOP.getOutput());
	    		fw.close();
			} catch (IOException e) {
				return RaidToolLib.Fail(raidcmd);
			}
		}
		raidcmd.println(stdOP.getOutput());
		return 0;
	}
}
