package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.EIException;
import jalterix.data.Channel;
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
	
	private int showHostChannelStat(RaidCmd raidcmd, String[] arrayParms)
	{
		final int ID=-1, IO=0, DATA=1, ALL=2;
		int target=ID, type=ALL, poll=1, count=1, rtn;
		ArrayList<Integer> targetChlList = new ArrayList<Integer>();
		boolean isOutputFile=false;
		String fileName="";
		
		// Arguments start at index 2; each must be key=value with a known key, otherwise the
		// command is rejected. Repeating a key overrides the earlier value, but target lists
		// accumulate.
		for (int i=2; i<arrayParms.length; i++)
		{
			String parm=arrayParms[i];
			if ( parm.startsWith("target=") )
			{
				String targetStr=parm.substring("target=".length());
				if ( !targetStr.equalsIgnoreCase("all") )
				{
					// Any value other than "all" marks an explicit list; ID stays only when no
					// target or "all" is given, which then selects every host channel.
					target=-2;
					String[] targetArr = targetStr.split( "," );
					for ( String tgt : targetArr )
					{
						if ( tgt==null || tgt.length()==0 )
						{
							//Invalid param
							return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[] { parm + "" } );										
						}
						else
						{
							try {
								// Each entry must parse as an integer and name a host physical
								// channel; one bad entry rejects the whole command.
								if (! raidcmd.m_device.isPhysicalChannelNumHost(Integer.parseInt(tgt.trim())))
									return RaidToolLib.InvalidTarget(raidcmd, "command_sys_invalid_target", new String[] { tgt + "" });							
							} catch (NumberFormatException nfe) {
								//Invalid param
								return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[] { tgt + "" } );										
							}
							targetChlList.add(Integer.parseInt(tgt.trim()));
						}
					}					
				}
			}
			else if ( parm.startsWith("type=") )
			{
				String typeStr=parm.substring("type=".length());
				if ( typeStr.equalsIgnoreCase("io") )
					type=IO;
				else if ( typeStr.equalsIgnoreCase("data") )
					type=DATA;
				else if ( typeStr.equalsIgnoreCase("all") )
					type=ALL;
				else
				{
					//Invalid param
					return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[] { typeStr + "" } );												
				}
			}
			else if ( parm.startsWith("poll=") )
			{
				try {
					poll=Integer.parseInt(parm.substring("poll=".length()));
				} catch (NumberFormatException nfe) {
					//Invalid param
					return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[] { parm.substring("poll=".length()) + "" } );							
				}
				
				// Only these poll intervals in seconds are accepted.
				if ( poll!=1 && poll!=5 && poll!=10 && poll!=20 && poll!=30 && poll!=60)
				{
					//Invalid config
					return RaidToolLib.invalidConfig(raidcmd, "command_sys_invalid_config", new String[] { parm + "" });
				}
			}
			else if ( parm.startsWith("count=") )
			{
				try {
					count=Integer.parseInt(parm.substring("count=".length()));					
				} catch (NumberFormatException nfe) {
					//Invalid param
					return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[] { parm.substring("count=".length()) + "" } );							
				}					
				
				// At least one poll is required so there is one rate row per channel.
				if ( count<=0 )
				{
					//Invalid config
					return RaidToolLib.invalidConfig(raidcmd, "command_sys_invalid_config", new String[] { parm + "" });
				}
			}
			else if ( parm.startsWith("output=") )
			{
				fileName=parm.substring("output=".length());
				if ( fileName.length()==0 )
				{
					//Invalid param
					return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[] { parm + "" } );		
				}
				else
					isOutputFile=true;
			}
			else
			{
				//Invalid param
				return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[] { parm + "" } );							
			}
		}
		
		if ( target==ID )
		{
			// show all host
			ArrayList channels=raidcmd.m_device.dataManager.getEIObjects(10);
			for ( Object obj : channels )
			{
				Channel ch=(Channel)obj;
				if ( ch.isHost() )
					targetChlList.add(ch.getPhysicalChannelNumber());
			}
		}
		
		rtn = raidcmd.m_device.getPeripheralDeviceStatus().getRedundantStatus();
		boolean isRedundantExist=false;
		// Redundant status 17 or 18 is treated as a peer being present.
		if ( rtn==17 || rtn==18 )
			isRedundantExist=true;
		
		SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
		int duration;
		Date startDate=null, endDate=null;
		
		// [row=target][column=time]
		ArrayList<HostBlockIoReqSecCountStatistics>[] objArrs = new ArrayList[targetChlList.size()];
		
		try {
			// Statistics must be switched on before any read; the second call with 2 runs only
			// when a redundant peer is reported. They are switched off again after polling, but
			// the early failure returns skip that.
			raidcmd.m_device.setStatistics( true , (byte) 0 );
			if ( isRedundantExist )
				raidcmd.m_device.setStatistics( true , (byte) 2 );
		} catch (AgentException agex) {
			return RaidToolLib.Fail(raidcmd);
		} catch (EIException eiex) {
			return RaidToolLib.EIException(raidcmd);	
		}
		
		try {
			// Lets the newly enabled statistics settle before the baseline sample is read.
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			return RaidToolLib.Fail(raidcmd);
		}

		int cnt=0;
		HostBlockIoReqSecCountStatistics tmpObj;
		for ( int tgtChl : targetChlList )
		{
			// The baseline read fills each channel's list at index 0; the list index matches the
			// position in targetChlList, which later rows rely on.
			tmpObj=raidcmd.m_device.getHostChannelStatistics(tgtChl, 112, 0, (byte) 0 );
			if ( tmpObj==null )
				return RaidToolLib.Fail(raidcmd);
			else
			{
				if ( objArrs[cnt]==null )
					objArrs[cnt]=new ArrayList<HostBlockIoReqSecCountStatistics>();
				objArrs[cnt].add(tmpObj);
				cnt++;
			}
		}
		
		try {
			// Device time is in seconds; it is scaled to milliseconds for Date.
			startDate=new Date( ((Long)raidcmd.m_device.getTime().get(0)).longValue() * 1000 );
		} catch (AgentException e1) {
			return RaidToolLib.Fail(raidcmd);
		} catch (EIException e1) {
			return RaidToolLib.EIException(raidcmd);
		}

		for (int i=0; i<count; i++)
		{
			try {
				Thread.sleep(poll*1000);
			} catch (InterruptedException e1) {
				return RaidToolLib.Fail(raidcmd);
			}
			
			// Reset so each poll appends to the same per-channel lists in the same order as the
			// baseline.
			cnt=0;
			for ( int tgtChl : targetChlList )
			{
				tmpObj=raidcmd.m_device.getHostChannelStatistics(tgtChl, 112, 0, (byte) 0 );
				if ( tmpObj==null )
					return RaidToolLib.Fail(raidcmd);
				else
				{
					if ( objArrs[cnt]==null )
						objArrs[cnt]=new ArrayList<HostBlockIoReqSecCountStatistics>();
					objArrs[cnt].add(tmpObj);
					cnt++;
				}
			}
		}
		
		try {
			endDate=new Date( ((Long)raidcmd.m_device.getTime().get(0)).longValue() * 1000 );
			raidcmd.m_device.setStatistics( false , (byte) 0 );
			if ( isRedundantExist )
				raidcmd.m_device.setStatistics( false , (byte) 2 );
		} catch (AgentException e1) {
			return RaidToolLib.Fail(raidcmd);
		} catch (EIException e1) {
			return RaidToolLib.EIException(raidcmd);
		}
		
		ArrayList<String> itemList = new ArrayList<String>();
		// One row per channel per polled sample; the baseline sample adds no row, so rows total
		// count times channels.
		ArrayList<String>[] valueList = new ArrayList[count * targetChlList.size()];
		int valueListCnt=0;
		
		itemList.add("Channel");
		if ( type==IO || type==ALL )
			itemList.add("IOPS(R/W)");
		if ( type==DATA || type==ALL )
			itemList.add("Data(R/W MBPS)");
		
		float tickPeriod=raidcmd.m_device.getTickPeriod();
		for (int sample=0; sample<(count+1); sample++)
		{
			if (sample==0)	continue;
			for (int ch=0; ch<targetChlList.size(); ch++)
			{
				valueList[valueListCnt]=new ArrayList<String>();
				valueList[valueListCnt].add(targetChlList.get(ch).toString());
				// Samples hold cumulative counters, so each rate is the difference from the
				// previous sample; sample 0 is only the baseline taken before the first poll
				// sleep. The tick delta of the time window is the divisor, so a zero delta gives
				// infinite or NaN rates.
				int tick = (objArrs[ch].get(sample).getIntValue("HostStatsTimeWindowLengthInTicks") - objArrs[ch].get(sample-1).getIntValue("HostStatsTimeWindowLengthInTicks"));
				// IO report
				int reqR=objArrs[ch].get(sample).getIntValue("TotalNumberOfReadRequests") - objArrs[ch].get(sample-1).getIntValue("TotalNumberOfReadRequests");
				int reqW=objArrs[ch].get(sample).getIntValue("TotalNumberOfWriteRequests") - objArrs[ch].get(sample-1).getIntValue("TotalNumberOfWriteRequests");
				// Rates are per tick scaled by the tick period, then rounded up for display, so
				// any non-zero activity shows at least 1.
				float iopsR=(reqR/tickPeriod)/tick;
				float iopsW=(reqW/tickPeriod)/tick;
				if ( type==IO || type==ALL )
					valueList[valueListCnt].add(((int)Math.ceil(iopsR))+"/"+((int)Math.ceil(iopsW)));
				// Data report
				if ( type==DATA || type==ALL )
				{
					int secR=objArrs[ch].get(sample).getIntValue("TotalNumberOfSectorsRead") - objArrs[ch].get(sample-1).getIntValue("TotalNumberOfSectorsRead");
					int secW=objArrs[ch].get(sample).getIntValue("TotalNumberOfSectorsWritten") - objArrs[ch].get(sample-1).getIntValue("TotalNumberOfSectorsWritten");
					// 2048 sectors per MB assumes 512-byte sectors; for example, 20480 sectors
					// read over one second of ticks gives 10 MBPS.
					float mbpsRead=((secR/2048.0f)/tickPeriod)/tick;
					float mbpsWrite=((secW/2048.0f)/tickPeriod)/tick;
					valueList[valueListCnt].add(((int)Math.ceil(mbpsRead))+"/"+((int)Math.ceil(mbpsWrite)));
				}
				valueListCnt++;
			}
		}
		
		// Reported duration comes from device clock readings taken after the baseline and after
		// the last poll, not from poll times count.
		duration = (int) ((endDate.getTime() - startDate.getTime()) / 1000);
		stdOP.setValues ( "" , 2 , 0 , "command_stat_from_to_total_second" , new String[] { df.format(startDate)+"" , df.format(endDate)+"" , duration+"" } , itemList , valueList );
		
		// The same formatted output is written to the file and also printed.
		if ( isOutputFile )
		{
			File outputFile = new File( fileName );
			try {
				FileWriter fw = new FileWriter( outputFile );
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
