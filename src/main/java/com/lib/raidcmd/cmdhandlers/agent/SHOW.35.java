package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.data.AgentChkRemoteLinkEntry;
import jalterix.data.Channel;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.SpinProgressThread;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import tool.Tool;

/**
 * The Class SHOW. 
 */
public class SHOW implements ICommand, ICommand2
{
	/** standard output. */
	StdOutput stdOP;
	
	/**
	 * Show diagnostic.
	 *
	 * @param raidcmd the raidcmd
	 * @param arrayParms the array parms
	 * @return the int
	 */
	@SuppressWarnings("unchecked")
	private int showDiagnostic(RaidCmd raidcmd, String[] arrayParms)
	{
		if (arrayParms.length > 5)
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+arrayParms[4]});
		
		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);
			
		// check parameters: type
		boolean isDeviceID = false;
		for (int i = 2; i < arrayParms.length; i++)
		{
			if (arrayParms[i].startsWith("type="))
			{
				String sourceType = arrayParms[i].substring(5);
				if (sourceType.equalsIgnoreCase("id"))
					isDeviceID = true;
			}
		}		
				
		long targetDeviceUid = 0;
		int targetDeviceIndex = 0;
		try
		{
			if (isDeviceID)
			{
				// The type=id form takes the device UID as hexadecimal. The default form takes a
				// zero-based index checked against the device count, JBODs included.
				targetDeviceUid = Long.parseLong(arrayParms[1], 16); // hex
			}
			else
			{
				targetDeviceIndex = Integer.parseInt(arrayParms[1]);
				if (targetDeviceIndex < 0 || targetDeviceIndex >= RaidToolLib.getDeviceCountIncludeJBOD())
					return RaidToolLib.notExist(raidcmd, "command_no_such_session_for_device", new String[]{""+targetDeviceIndex});
			}
		}
		catch (NumberFormatException nfex)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+arrayParms[1]});
		}
		
		// parse parameter
		boolean polling = false;
		boolean abort = false;
		int packetAmount = 100;
		
		boolean isOutputFile = false;
		String outputFileName = null;
		for (int i = 2; i < arrayParms.length; i++)
		{
			if (arrayParms[i].startsWith("-p"))
			{
				if (isDeviceID)
				{
					// -p and -a only apply to the target remembered from the last diagnostic run.
					// Any other target is rejected, so polling and aborting cannot hit a test that
					// was never started.
					if (targetDeviceUid == QuickFunc.gChkRemoteTargetID)
						polling = true;
					else // not match
						return RaidToolLib.InvalidTarget(raidcmd, "command_diagnostic_dest_is_invalid", null);
				}
				else
				{
					if (targetDeviceIndex == QuickFunc.gChkRemoteTargetIndex)
						polling = true;
					else // not match
						return RaidToolLib.InvalidTarget(raidcmd, "command_diagnostic_dest_is_invalid", null);					
				}
			}
			else if (arrayParms[i].startsWith("-a"))
			{
				if (isDeviceID)
				{
					if (targetDeviceUid == QuickFunc.gChkRemoteTargetID)
						abort = true;					
					else // not match
						return RaidToolLib.InvalidTarget(raidcmd, "command_diagnostic_dest_is_invalid", null);
				}
				else
				{
					if (targetDeviceIndex == QuickFunc.gChkRemoteTargetIndex)
						abort = true;
					else // not match
						return RaidToolLib.InvalidTarget(raidcmd, "command_diagnostic_dest_is_invalid", null);						
				}					
			}
			else if (arrayParms[i].startsWith("count="))
			{
				try
				{
					packetAmount = Integer.parseInt(arrayParms[i].substring(6));
				}
				catch (NumberFormatException nfex)
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+arrayParms[i]});
				}
				// The packet count must be 1 to 10000, and 100 is used when count= is not given.
				if (packetAmount < 1 || packetAmount > 10000)
				{
					return RaidToolLib.invalidConfig(raidcmd, "command_packet_amount_must_between_specific_range", null);
				}
			}
			else if (arrayParms[i].startsWith("output="))
			{
				outputFileName = arrayParms[i].substring(7);
				if (outputFileName == null || outputFileName.length() == 0)
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+arrayParms[i]});
				}
				isOutputFile = true;
			}
			else if (arrayParms[i].startsWith("type="))
			{
				// already handled above
			}
			else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+arrayParms[i]});
		}

		Device sourceDev = raidcmd.m_device; // the src
		Device targetDev = null; // the trg
		if (isDeviceID)
			targetDev = RaidToolLib.getDeviceByUID(targetDeviceUid);
		else
			targetDev = RaidToolLib.getDeviceByIdxIncludeJBOD(targetDeviceIndex).getDevice();
		
		// Both handles are dereferenced here, so an unknown hex UID that makes getDeviceByUID
		// return nothing fails on this line and never reaches the range check used for indexes.
		if (sourceDev.deviceID == targetDev.deviceID) // can't ping self
			return RaidToolLib.InvalidTarget(raidcmd, "command_diagnostic_dest_cannot_be_same_as_current_operational_session", null);
		
		SpinProgressThread spThread = new SpinProgressThread(raidcmd, true);
		
		try
		{
			// Channels are refreshed only for a new test. Poll and abort reuse the state loaded
			// when the test started.
			if (polling || abort)
			{
				// do nothing.
			}
			else
			{
				sourceDev.initAllChannels();
				targetDev.initAllChannels();
			}
		}
		catch (Exception ex0)
		{
		}
		
		ArrayList<AgentChkRemoteLinkEntry> srcDiagMap = new ArrayList<AgentChkRemoteLinkEntry>();
		ArrayList<AgentChkRemoteLinkEntry> trgDiagMap = new ArrayList<AgentChkRemoteLinkEntry>();
		
		// remember the target for later polling/abort commands
		if (isDeviceID)
			QuickFunc.gChkRemoteTargetID = targetDeviceUid;
		else
			QuickFunc.gChkRemoteTargetIndex = targetDeviceIndex;
		
		try
		{
			if (polling)
			{
				srcDiagMap = QuickFunc.getRemoteChlPathDiagnosticPollOnly(sourceDev, targetDev, false);
				trgDiagMap = QuickFunc.getRemoteChlPathDiagnosticPollOnly(sourceDev, targetDev, true);
			}
			else if (abort)
			{
				QuickFunc.getRemoteChlPathDiagnosticAbortOnly(sourceDev, targetDev, false);
				QuickFunc.getRemoteChlPathDiagnosticAbortOnly(sourceDev, targetDev, true);
			}
			else //default
			{
				srcDiagMap = QuickFunc.getRemoteChlPathDiagnostic(sourceDev, targetDev, packetAmount, false);
				trgDiagMap = QuickFunc.getRemoteChlPathDiagnostic(sourceDev, targetDev, packetAmount, true);
			}			
		}
		catch (AgentException agex)
		{
			// The spinner is stopped on every exit path after it starts, so it never keeps running
			// after an error return.
			spThread.setRun(false);
			return RaidToolLib.Fail(raidcmd);
		}
		catch (EIException eiex)
		{
			spThread.setRun(false);
			return RaidToolLib.EIException(raidcmd);
		}
		spThread.setRun(false);

		ArrayList<Channel> sourceChls = (ArrayList<Channel>)sourceDev.dataManager.getEIObjects(10);
		targetDev.dataManager.getEIObjects(10);
		
		// push in item
		String srcCtlrPriSlot = "SlotA";
		String srcCtlrSecSlot = "SlotB";
		// Slot 0 means this controller is SlotA and its partner is SlotB. Otherwise the labels
		// swap, so rows name the physical slot.
		if (sourceDev.getControllerSlot() == 0)
		{
			srcCtlrPriSlot = "SlotA";
			srcCtlrSecSlot = "SlotB";
		}
		else
		{
			srcCtlrPriSlot = "SlotB";
			srcCtlrSecSlot = "SlotA";
		}
		
		String trgCtlrPriSlot = "SlotA";
		String trgCtlrSecSlot = "SlotB";
		if (targetDev.getControllerSlot() == 0)
		{
			trgCtlrPriSlot = "SlotA";
			trgCtlrSecSlot = "SlotB";
		}
		else
		{
			trgCtlrPriSlot = "SlotB";
			trgCtlrSecSlot = "SlotA";
		}
		
		ArrayList<String> itemList = new ArrayList<String>();
		ArrayList<String> itemListNon = new ArrayList<String>(); // blank headers for the summaries after the first one
		itemList.add("Source"); 
		itemList.add("Link"); 
		itemList.add("Target"); 
		itemList.add("Connected"); 
		itemList.add("Received"); 
		itemList.add("Time");
		itemList.add("Rate");		
		itemList.add("Xfer");
		itemList.add("Lost");		
		itemList.add("Latency");
		itemListNon.add("      "); 
		itemListNon.add("    "); 
		itemListNon.add("      "); 
		itemListNon.add("         "); 
		itemListNon.add("        "); 
		itemListNon.add("    ");
		itemListNon.add("    ");			
		itemListNon.add("    ");
		itemListNon.add("    ");		
		itemListNon.add("       "); 
		
		// rows of the current summary; transfer and latency totals only count fully successful entries
		ArrayList<ArrayList<String>> valueTotalArr = new ArrayList<ArrayList<String>>();
		
		int totalSend = 0;
		int totalReceived = 0;
		int totalSuccessEntries = 0;
		int totalTransferSize = 0;
		double totalLatency = 0.0;
		DecimalFormat df = new DecimalFormat("#.#");
		boolean isFirstSummary = true;
		
		int lastChlType = -1;
		String strOutputToFile = "";
			
		boolean isNotCompleteYet = false;
		for (Channel srcChl : sourceChls)
		{	
			boolean isFirstElementOfThisChl = true;
			boolean isFirstElementOfThisChlR = true;
			if (srcChl.isInternalChannel() && sourceDev.isGS())
				continue;

			if (!srcChl.isHost())
				continue;
			
			// In UID mode all channels go into one table. In index mode a summary is printed each
			// time the host channel type changes, and the totals then start over.
			if (!isDeviceID)
			{
				if (lastChlType == -1)
					lastChlType = srcChl.getChannelType();
				else if (srcChl.getChannelType() != lastChlType) // type changed, print the summary so far
				{
					lastChlType = srcChl.getChannelType();
					
					ArrayList<String>[] valueList = new ArrayList[valueTotalArr.size()];
					for (int i = 0; i < valueTotalArr.size(); i++)
					{
						valueList[i] = (ArrayList<String>)valueTotalArr.get(i);					
					}
					// Loss is 100 minus the received share of sent, e.g. 200 sent and 190 received
					// gives 100 - 95 = 5, and 0 when nothing was sent, so an empty group never
					// divides by zero.
					String desc = "Send/Received: " + totalSend + "/" + totalReceived + "(Loss:" + df.format((totalSend == 0 ? 0 : (100 - (100 * totalReceived/(double)totalSend))))  + 
							"%), Average Latency: " + (totalReceived == 0 ? 0 : (totalLatency/totalReceived > 1 ? df.format(totalLatency/totalReceived) : "<1")) + "ms" +
							", Transfer: " + (totalLatency == 0 ? "0KB" : Tool.getSizeUnitString((1000 * (totalTransferSize / totalLatency)), 1024)) + "/s";
					if (!abort)
					{
						// Only the first summary carries the column titles. Later ones use blank
						// headers of matching width so the tables line up as one listing.
						if (isFirstSummary)
						{
							isFirstSummary = false;
							stdOP.setValues("", 2, -2, desc, null, itemList, valueList);					
						}
						else
							stdOP.setValues("", 2, -2, desc, null, itemListNon, valueList);
							
						if (isOutputFile)
							strOutputToFile += stdOP.getOutput();
						
						raidcmd.println(stdOP.getOutput());
					}
					// The totals are reset so each summary covers only its own channel type.
					valueTotalArr.clear();
					totalSend = 0;
					totalReceived = 0;
					totalSuccessEntries = 0;
					totalTransferSize = 0;
					totalLatency = 0;
				}
			}
			// src direction
			for (AgentChkRemoteLinkEntry entry : srcDiagMap)
			{
				if (entry.getSourcePhysicalChlNumber() == srcChl.getPhysicalChannelNumber())
				{
					ArrayList<String> valueElementArr = new ArrayList<String>();
					if (isFirstElementOfThisChl)
					{
						isFirstElementOfThisChl = false;
						valueElementArr.add((entry.isSourcePrimary() ? srcCtlrPriSlot : srcCtlrSecSlot) + "/CH:" + entry.getSourcePhysicalChlNumber());						
						valueElementArr.add("Up");
					}
					else
					{
						valueElementArr.add(" ");						
						valueElementArr.add(" ");
					}
					
					valueElementArr.add((entry.isTargetPrimary() ? trgCtlrPriSlot : trgCtlrSecSlot) + "/CH:" + entry.getTargetPhysicalChlNumber(targetDev));					
					valueElementArr.add(entry.isCheckCompleted() ? "OK" : "Processing");
					if (!entry.isCheckCompleted()) isNotCompleteYet = true;
					
					// Until the check completes, the test count may not be final, so the row shows
					// finished/finished rather than a partial total.
					valueElementArr.add(entry.getFinishCount() + "/" + (entry.isCheckCompleted()? entry.getTestCount() : entry.getFinishCount()));
					
					// Trip time is in microseconds and is only trusted once the check is done. A
					// pending entry shows 0ms and no rate.
					double tripTimeInMs = (entry.isCheckCompleted()? entry.getTimeSpentOfUsec()/1000.0 : 0.0);
					
					if (tripTimeInMs == 0)
					{
						valueElementArr.add("0ms");
						valueElementArr.add("--"); 					
					}
					else if (tripTimeInMs < 1.0)
					{
						valueElementArr.add("<1ms");
						valueElementArr.add(Tool.getSizeUnitString((64 * (entry.getFinishCount()) * 1000 / tripTimeInMs), 1024) + "/s"); 					
					}
					else
					{
						valueElementArr.add(tripTimeInMs + "ms");
						valueElementArr.add(Tool.getSizeUnitString((64 * (entry.getFinishCount()) * 1000 / tripTimeInMs), 1024) + "/s"); 					
					}						
					
					// A latency of -1, or an entry still running, leaves transfer, loss and
					// latency as "--" to keep the row at ten columns.
					if (entry.getAverageLatencyOfMsec() == -1 || !entry.isCheckCompleted()) // invalid?
					{
						valueElementArr.add("--"); 					
						valueElementArr.add("--"); 						
						valueElementArr.add("--"); 						
					}
					else
					{
						valueElementArr.add(Tool.getSizeUnitString(entry.getXferByteCount(), 1)); 
						valueElementArr.add(Tool.getSizeUnitString(entry.getXferByteLostCount(), 1)); 						 
						if (entry.getAverageLatencyOfMsec() <= 1)
							valueElementArr.add("<1ms"); 
						else
							valueElementArr.add(entry.getAverageLatencyOfMsec() + "ms"); 
					}
														
					valueTotalArr.add(valueElementArr);
					
					totalSend += entry.getTestCount();
					totalReceived += entry.getFinishCount();
					
					// Only entries with every packet returned feed the transfer and latency
					// totals, so one lossy link does not skew the average. Send and receive counts
					// still include every entry.
					if (entry.getTestCount() > 0)
					{
						if (entry.getTestCount() == entry.getFinishCount())
						{
							totalSuccessEntries++;
							// Each finished packet counts as 64 bytes, the same size used for the
							// per-row rate. With count=10000, one entry adds 640000 bytes.
							totalTransferSize += 64 * (entry.getFinishCount());
							totalLatency += tripTimeInMs;
						}
					}					
				}
			}

			// trg direction	
			for (AgentChkRemoteLinkEntry entry : trgDiagMap)
			{					
				// For the reverse direction the source device's channel is the entry's target, so
				// the entry is matched on its target channel number as seen from sourceDev, and
				// its slots swap roles below.
				if (entry.getTargetPhysicalChlNumber(sourceDev) == srcChl.getPhysicalChannelNumber())
				{
					ArrayList<String> valueElementArr = new ArrayList<String>();	
					if (isFirstElementOfThisChlR)
					{
						isFirstElementOfThisChlR = false;
						valueElementArr.add((entry.isTargetPrimary() ? srcCtlrPriSlot : srcCtlrSecSlot) + "/CH:" + entry.getTargetPhysicalChlNumber(sourceDev));																		
						valueElementArr.add("Up"); 											
					}
					else
					{
						valueElementArr.add(" ");						
						valueElementArr.add(" ");
					}	
					
					valueElementArr.add((entry.isSourcePrimary() ? trgCtlrPriSlot : trgCtlrSecSlot) + "/CH:" + entry.getSourcePhysicalChlNumber());					
					valueElementArr.add(entry.isCheckCompleted() ? "OK" : "Processing");
					if (!entry.isCheckCompleted()) isNotCompleteYet = true;
					
					valueElementArr.add(entry.getFinishCount() + "/" + (entry.isCheckCompleted()? entry.getTestCount() : entry.getFinishCount()));
					
					double tripTimeInMs = (entry.isCheckCompleted()? entry.getTimeSpentOfUsec()/1000.0 : 0.0);
					
					if (tripTimeInMs == 0)
					{
						valueElementArr.add("0ms");
						valueElementArr.add("--"); 					
					}
					else if (tripTimeInMs < 1.0)
					{
						valueElementArr.add("<1ms");
						valueElementArr.add(Tool.getSizeUnitString((64 * (entry.getFinishCount()) * 1000 / tripTimeInMs), 1024) + "/s"); 					
					}
					else
					{
						valueElementArr.add(tripTimeInMs + "ms");
						valueElementArr.add(Tool.getSizeUnitString((64 * (entry.getFinishCount()) * 1000 / tripTimeInMs), 1024) + "/s"); 					
					}						
					
					if (entry.getAverageLatencyOfMsec() == -1 || !entry.isCheckCompleted()) // invalid?
					{
						valueElementArr.add("--"); 					
						valueElementArr.add("--"); 						
						valueElementArr.add("--"); 						
					}
					else
					{
						valueElementArr.add(Tool.getSizeUnitString(entry.getXferByteCount(), 1)); 
						valueElementArr.add(Tool.getSizeUnitString(entry.getXferByteLostCount(), 1)); 						 
						if (entry.getAverageLatencyOfMsec() <= 1)
							valueElementArr.add("<1ms"); 
						else
							valueElementArr.add(entry.getAverageLatencyOfMsec() + "ms"); 
					}
														
					valueTotalArr.add(valueElementArr);
					
					totalSend += entry.getTestCount();
					totalReceived += entry.getFinishCount();
					
					if (entry.getTestCount() > 0)
					{
						if (entry.getTestCount() == entry.getFinishCount())
						{
							totalSuccessEntries++;
							totalTransferSize += 64 * (entry.getFinishCount());
							totalLatency += tripTimeInMs;
						}
					}
				}
				
			}

			// no entry for this channel: the link is down
			if (isFirstElementOfThisChl)
			{
				ArrayList<String> valueElementArrP = new ArrayList<String>();
				valueElementArrP.add(srcCtlrPriSlot + "/CH:" + srcChl.getPhysicalChannelNumber());										
				valueElementArrP.add("Down"); 
				valueElementArrP.add("--"); 
				valueElementArrP.add("--"); 
				valueElementArrP.add("--"); 
				valueElementArrP.add("--");
				valueElementArrP.add("--");		
				valueElementArrP.add("--");		
				valueElementArrP.add("--");					
				valueElementArrP.add("--");					
				valueTotalArr.add(valueElementArrP);
			}
			
			// Without a reverse-direction entry, a Down row for the secondary slot is added only
			// when the source is redundant, since a single controller has no secondary slot.
			if (sourceDev.isRedundantEnabled() && isFirstElementOfThisChlR)
			{
				ArrayList<String> valueElementArrS = new ArrayList<String>();
				valueElementArrS.add(srcCtlrSecSlot + "/CH:" + srcChl.getPhysicalChannelNumber());															
				valueElementArrS.add("Down"); 
				valueElementArrS.add("--"); 
				valueElementArrS.add("--"); 
				valueElementArrS.add("--"); 
				valueElementArrS.add("--");
				valueElementArrS.add("--");		
				valueElementArrS.add("--");		
				valueElementArrS.add("--");					
				valueElementArrS.add("--");					
				valueTotalArr.add(valueElementArrS);
			}				
		}
		
		ArrayList<String>[] valueList = new ArrayList[valueTotalArr.size()];
		for (int i = 0; i < valueTotalArr.size(); i++)
		{		
			valueList[i] = (ArrayList<String>)valueTotalArr.get(i);					
		}
		
		// This repeats the per-type summary for the last group, which never meets a type change
		// inside the loop. It prints nothing of its own in UID mode, where the table is printed
		// without a description.
		String desc = "Send/Received: " + totalSend + "/" + totalReceived + "(Loss:" + df.format(totalSend == 0 ? 0.0 : (100 - (100 * totalReceived/(double)totalSend)))  + 
				"%), Average Latency: " + (totalReceived == 0 ? 0 : (totalLatency/totalReceived > 1 ? df.format(totalLatency/totalReceived) : "<1")) + "ms" +
				", Transfer: " + (totalLatency == 0 ? "0KB" : Tool.getSizeUnitString((1000 * (totalTransferSize / totalLatency)), 1024)) + "/s";

		if (!abort)
		{
			if (isDeviceID)
			{
				raidcmd.stdOP.setValues("", 2, 0, "", null, itemList, valueList);
				if (isOutputFile)
					strOutputToFile += raidcmd.stdOP.getOutput();
				
				// The whole report goes into the file, and only after all summaries are built. A
				// file that cannot be opened or written still reports success, but with a notice
				// that the output failed.
				raidcmd.println(raidcmd.stdOP.getOutput());
			}
			else
			{
				if (isFirstSummary)
				{
					isFirstSummary = false;
					this.stdOP.setValues("", 2, -2, desc, null, itemList, valueList);
				}					
				else
					this.stdOP.setValues("", 2, -2, desc, null, itemListNon, valueList);
					
				if (isOutputFile)
					strOutputToFile += stdOP.getOutput();
				
				raidcmd.println(stdOP.getOutput());
			}			
		}

		boolean outputFileSuccess = true;
		if (isOutputFile)
		{
			try
			{
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputFileName));
				out.write(strOutputToFile.getBytes());
				out.close();
			}
			catch (FileNotFoundException fnf)
			{
				outputFileSuccess = false;
			}
			catch (IOException e)
			{
				outputFileSuccess = false;
			}
		}
		
		if (isDeviceID)
		{
			if (!outputFileSuccess)
				raidcmd.stdOP.getOutput(0, "command_get_diagnostic_success_output_fail", new String[]{""});
			
			// Entries still processing lead to a hint to run again with the poll option. Abort
			// runs skip it, since they print no table.
			if (!abort && isNotCompleteYet)
			{
				raidcmd.stdOP.getOutput(0, "command_use_options_to_poll_results_again", new String[]{""});
			}
			
			return 0; 
		}
		else
		{
			if (!outputFileSuccess)
				return RaidToolLib.Successful(raidcmd, "command_get_diagnostic_success_output_fail", null);
			
			if (!abort && isNotCompleteYet)
				return RaidToolLib.Successful(raidcmd, "command_use_options_to_poll_results_again", null);
			
			return RaidToolLib.Successful(raidcmd); 
		}
	}
}
