package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.data.Channel;
import jalterix.data.Disk;
import jalterix.event.EventGenerater;
import jalterix.event.GenEventDataArr;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.Tool;

public class UTILITY implements ICommand {
	StdOutput stdOP;

	
	/**
	 * RemoteCommandListener: Subthread, receives remote commands and calls
	 * raidcmd to execute them
	 */
	public class RemoteCommandListener extends Thread {
		RaidCmd raidcmd = null;
		public ServerSocket intListener = null;
		String abortCmd = "";
		public Socket client = null;

		/**
		 * 
		 * @param raidcmd
		 *            RaidCmd that executes the commands
		 * @param port
		 *            Listener port
		 * @param abortCmd
		 *            Command on which the client connection is closed
		 *            without being executed
		 * @throws IOException
		 */
		public RemoteCommandListener(RaidCmd raidcmd, int port, String abortCmd)
				throws IOException {
			this.raidcmd = raidcmd;
			intListener = new ServerSocket(port);
			this.abortCmd = abortCmd;
		}

		public void run() {
			String inRequest = "";
			try {
				while (true) {
					client = intListener.accept();

					BufferedReader in = new BufferedReader(
							new InputStreamReader(client.getInputStream()));
					PrintStream out = new PrintStream(client.getOutputStream());
					inRequest = in.readLine();

					// Abort command: close the connection and wait for the next one
					if (abortCmd != null && abortCmd.length() > 0
							&& inRequest.equalsIgnoreCase(abortCmd)) {
						client.close();
						continue;
					}

					PrintStream sysout = System.out;
					try {
						// Captures stdout
						System.setOut(out);

						raidcmd.print(inRequest);
						// Performs the command
						raidcmd.executeCommand(inRequest);
					} catch (Exception e) {
					} finally {
						// Returns stdout to its normal status
						System.setOut(sysout);
					}
				}
			} catch (Exception e) {
				return;
			} finally {
				try {
					this.intListener.close();
				} catch (Exception e) {
				}
				try {
					this.client.close();
				} catch (Exception e) {
				}
			}
		}
	}



	/**
	 * If a reset is required, prompt the user whether or not to reset
	 * 
	 * @param raidcmd
	 *            RaidCmd to use for doing the actual reset.
	 * @param bReset
	 *            Determines if a reset needs to be done
	 * @param noPrompt
	 *            If true, doesn't prompt the user and executes blindly
	 * @return Returns the resulting message
	 */
	public static String doReset(RaidCmd raidcmd, boolean bReset,
			boolean noPrompt) {
		String status = "command_downlaod_take_effect_after_reset";

		// Is a reset needed?
		if (bReset) {
			// No need to prompt, perform reset
			if (noPrompt) {
				status = "command_reset_re_connect_after_ready";

				// This is a reset thread
				ResetThread m_resetThread = new UTILITY.ResetThread(raidcmd);

				// Starts the thread, then waits until it allows returning
				m_resetThread.Tstart();
				try {
					while (m_resetThread.canBeReturn == false) {
						Thread.currentThread();
						Thread.sleep(500);
					}
					return status;
				} catch (Exception e) {
				}
			} else {
				PromptMessage prompt = new PromptMessage(raidcmd,
						raidcmd.getProperty("command_downlaod_ask_reset_ornot"));
				if (prompt.DoAsk("y", "n")) {
					status = "command_reset_re_connect_after_ready";

					// This is a reset thread
					ResetThread m_resetThread = new UTILITY.ResetThread(
							raidcmd);

					// Starts the thread, then waits until it allows returning
					m_resetThread.Tstart();
					try {
						while (m_resetThread.canBeReturn == false) {
							Thread.currentThread();
							Thread.sleep(500);
						}
						return status;
					} catch (Exception e) {

					}
				}
			}
		}
		return status;
	}

	private int getToken(RaidCmd raidcmd, String[] arrayParms) {
		Device dev = raidcmd.m_device;

		int deviceID = dev.deviceID;
		int eventType = -1;
		int lastEventIdx = -1;

		if (arrayParms.length < 3) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}

		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[3]);
		}

		try {
			if (arrayParms[1].equalsIgnoreCase("external")) {
				eventType = 1;

			} else if (arrayParms[1].equalsIgnoreCase("internal")) {
				eventType = 2;
			} else {
				RaidToolLib.invalidParamter(raidcmd, arrayParms[1]);
			}
			lastEventIdx = Integer.parseInt(arrayParms[2]);
		} catch (Exception e) {
			RaidToolLib.invalidParamter(raidcmd, arrayParms[2]);
		}
		int[] token;

		try {
			token = dev.getAgent().getToken(deviceID, eventType, lastEventIdx);

		} catch (AgentException ag) {
			Tool.printDebugMsg(ag.toString());
			return RaidToolLib.Fail(raidcmd);
		}

		ArrayList itemList = new ArrayList();
		ArrayList valueList[] = new ArrayList[1];
		itemList.add("token-status");
		itemList.add("start-index");
		valueList[0] = new ArrayList();
		valueList[0].add(token[0]);
		valueList[0].add(token[1]);

		this.stdOP.setValues("", 1, 0, "", new String[] { "" }, itemList,
				valueList);

		raidcmd.println(this.stdOP.getOutput());

		return 0;
	}

	private int setIOTimeout(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length < 3)
			return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 3)
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[3]);

		Device device = raidcmd.m_device;
		try {
			int seconds = Integer.parseInt(arrayParms[2]);
			//change to second -> ms
			device.getAgent().setIOTimeout(seconds*1000);
		} catch (Exception e) {
			Tool.printErrorMsg(e.toString());
			return RaidToolLib.Fail(raidcmd);
		}

		return RaidToolLib.Successful(raidcmd);
	}
	
	private int autoDesk(RaidCmd raidcmd, String[] arrayParms){
		Device device = raidcmd.m_device;
		try{
			raidcmd.m_device.initAllLogicalDrives();
			raidcmd.m_device.initAllDisks();
		}catch (Exception e){
			
		}

		raidcmd.println("Estimated total time : 10 minutes");
		RaidCmd.CLIMode cliMode = raidcmd.getCLIMode();  
		cliMode.setPrintId(true);
		
		int totalConfig = 4;
		int diskCountPerLD = 12;
		String raidLv = "r6";
		boolean spareDrive = false;
		
		for (int i = 1; i < arrayParms.length; i++){
			if (arrayParms[i].startsWith("raid-level=")){
				raidLv = arrayParms[i].substring(11);
			}
		}
		
		raidcmd.println("Progress....0/"+(totalConfig+1));
		
		ArrayList LDs = raidcmd.m_device.dataManager.getEIObjects(12);
		if (LDs.size()!=0){
			return RaidToolLib.invalidStatus(raidcmd, "Configuration is already existed", new String[]{""});
		}
		
		ArrayList<Channel> chls = device.dataManager.getEIObjects(10);
		ArrayList<Channel> mappingChls = new ArrayList<Channel>();
		boolean isRedundant = device.isRedundantEnabled();
		
		for (Channel ch : chls){
			if (ch.getChannelType() == Channel.Network){
				if ((ch.getChannelMode()&1) == 0){
					continue;
				}
			}
				
			if (ch.isFibre16G()==true){
				mappingChls.add(ch);
			}
		}
		
		if (mappingChls.size() < 2 || !isRedundant){
			return RaidToolLib.invalidStatus(raidcmd, "Fibre 16G is not enough or it is not redundent model! \n Please check the device!", new String[]{""});
		}
		
		ArrayList<Disk> disks = (ArrayList<Disk>)device.dataManager.getEIObjects(11);
		
		ArrayList<Integer> diskIdxList = new ArrayList<Integer>();
		for (int i = 0; i < disks.size(); i++){
			Disk disk = disks.get(i);
			String status = disk.getDriveStatusStringAndProgress();
			if (status.equalsIgnoreCase("Frmt") || status.equalsIgnoreCase("New")){
				diskIdxList.add(i);
			}
		}
		
		PromptMessage prompt = new PromptMessage(raidcmd, "Do you want to use spare drive? (y/n)");
		
		if (prompt.DoAsk("y", "n")) {
			spareDrive = true;
		}
		
		if (spareDrive && diskIdxList.size() < 5*totalConfig){
			return RaidToolLib.invalidStatus(raidcmd, "No availible drvie to set up RAID6 LD and one spare drive! \n Please check the device!", new String[]{""});
		}
		
		if (!spareDrive && diskIdxList.size() < 4*totalConfig){
			return RaidToolLib.invalidStatus(raidcmd, "No availible drvie to set up RAID6 LD! \n Please check the device!", new String[]{""});
		}
		
		if (diskIdxList.size() < 48){
			prompt = new PromptMessage(raidcmd, "The total drives are less than 48. Do you want to continue? (y/n)");
			if (!prompt.DoAsk("y", "n")){
				return RaidToolLib.userAbort(raidcmd);
			}
			diskCountPerLD = diskIdxList.size()/totalConfig;
		}
		
		if (spareDrive){
			diskCountPerLD--;
		}
		
		for (int i = 0; i < totalConfig; i++ ){
			
			String diskList = ""; 
			String createLdCmd = "";
			
			String slot;
			if (i%2==0){
				slot = "slotA";
			}
			else {
				slot = "slotB";
			}
				
			int spareCount = 0;
			if (spareDrive){
				spareCount = 1;
			}
			int spareDrvIdx = -1;
			
			String ldID1 = "";
			String createPoolCmd = "";
			String lvID = "";
			String createVolumeCmd = "";
			String vvID = "";
			String createMapCmd = "";

			for (int j = i*(diskCountPerLD + spareCount)+spareCount; j < diskIdxList.size(); j++){
				if (j%(diskCountPerLD + spareCount) == (diskCountPerLD+spareCount-1)){
					diskList = diskList + diskIdxList.get(j);
					if (spareDrive){
						spareDrvIdx = diskIdxList.get(i*(diskCountPerLD + spareCount));
					}
					break;
				}
				else{
					diskList = diskList + diskIdxList.get(j) + ",";
				}
			}
			
			raidcmd.println("Progress...." + (i+1) +"/" + (totalConfig+1));
			
			raidcmd.println("Step1: create ld");
			raidcmd.println(diskList);
			createLdCmd = "create ld " + raidLv +" "+ diskList + " assign=" + slot + " stripe=256 -y";
			
			if (raidcmd.executeCommand(createLdCmd)!=0){
				return RaidToolLib.Fail(raidcmd, "command_create_ld_failed", new String[]{""});				
			}
			else{ 			
				//parse ldID from output
	            try {
					JSONObject resultCreateLD = new JSONObject(raidcmd.stdOP.getJSONOutput());
					JSONArray result = resultCreateLD.getJSONArray("data");					
					for (int j = 0; j < result.length(); j++){
						JSONObject retObj = result.getJSONObject(j);
						if (retObj.has("LD-ID")) {
							ldID1 = retObj.getString("LD-ID");
							break;
						}
					}
				} catch (JSONException e) {
				}			
			}
			
			//set spare drive if need
			if (spareDrive){
				
				String setSpareDrvCmd = "set disk spare " + spareDrvIdx +" type=local ld=" +ldID1;
				
				if (raidcmd.executeCommand(setSpareDrvCmd)!=0){
					return RaidToolLib.Fail(raidcmd, "command_create_ld_failed", new String[]{""});				
				}				
			}				
			
			createPoolCmd = "create lv " + ldID1 +" Pool-"+ (i+1) + " assign=" + slot;
			
			raidcmd.println("Step2: create pool");
			
			if (raidcmd.executeCommand(createPoolCmd)!=0){
				return RaidToolLib.Fail(raidcmd, "command_create_lv_failed", new String[]{""});				
			}
			else{
				//parse lvID from output
				try {
					JSONObject resultCreateLV = new JSONObject(raidcmd.stdOP.getJSONOutput());
					JSONArray result = resultCreateLV.getJSONArray("data");					
					for (int j = 0; j < result.length(); j++){
						JSONObject retObj = result.getJSONObject(j);
						if (retObj.has("LV-ID")) {
							lvID = retObj.getString("LV-ID");
							break;
						}
					}
				} catch (JSONException e) {
				}	
			}
			
			createVolumeCmd = "create part " + lvID + " Volume-"+(i+1);
			
			raidcmd.println("Step3: create volume");
			if (raidcmd.executeCommand(createVolumeCmd)!=0){
				return RaidToolLib.Fail(raidcmd, "command_create_partition_failed", new String[]{""});				
			}
			else{ 
				//parse vvid from output
	            try {
					JSONObject resultCreateVV = new JSONObject(raidcmd.stdOP.getJSONOutput());
					JSONArray result = resultCreateVV.getJSONArray("data");					
					for (int j = 0; j < result.length(); j++){
						JSONObject retObj = result.getJSONObject(j);
						if (retObj.has("Partition-ID")) {
							vvID = retObj.getString("Partition-ID");
							break;
						}
					}
				} catch (JSONException e) {
				}				
			}
			
			Channel chObj = mappingChls.get(i/2);
			int target = 0;
			if (slot.equalsIgnoreCase("slotA")){
				target = chObj.getHostIdList(true)[0];
			}
			else{
				target = chObj.getHostIdList(false)[0];
			}
			
			
			createMapCmd = "create map part " + vvID + " " + chObj.getPhysicalChannelNumber() + " " + target + " 0";
			
			raidcmd.println("Step4: create map");
			if (raidcmd.executeCommand(createMapCmd)!=0){
				return RaidToolLib.Fail(raidcmd, "Failed to map to the host!", new String[]{""});				
			}
		}		
		
		raidcmd.println("Progress...." + (totalConfig+1) +"/" + (totalConfig+1));
		
		return RaidToolLib.Successful(raidcmd);
	}
	
	private int testSNMPTrap(RaidCmd raidcmd, String[] arrayParms) {
		int retCode = 0;
		if (arrayParms.length < 2)
			return RaidToolLib.noRequiredParamter(raidcmd);
		if (arrayParms.length > 2)
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[2]);

		Device device = raidcmd.m_device;
		try {
			retCode = device.getAgent().sendDummyNotification(device.deviceID, 4);
			if (retCode !=0 ) {
				Tool.printDebugMsg("SNMP status: " + retCode);
				return RaidToolLib
						.Fail(raidcmd, "command_test_snmptrap_failed",
								new String[] { "" });
			}
		} catch (Exception e) {
			Tool.printErrorMsg(e.toString());
			return RaidToolLib.Fail(raidcmd);
		}

		return RaidToolLib.Successful(raidcmd);
	}
	
	private int sendEvent(RaidCmd raidcmd, String[] arrayParms) {
	   if (arrayParms.length < 5)
		   return RaidToolLib.noRequiredParamter(raidcmd);

	   
	   String note = null;
	   long id = Long.parseLong(arrayParms[1], 16);
	   int type = 0x3f;
	   int severity = 1;
	   
	   note = arrayParms[4];
	   
	   if (!arrayParms[2].isEmpty()) {
		   type = (int)Long.parseLong(arrayParms[2], 16);
	   }
	   
	   if (!arrayParms[3].isEmpty()) {
		   severity = Integer.parseInt(arrayParms[3]);
	   }
	   
	   Device device = raidcmd.m_device;
	   try {
	       EventGenerater evt = new EventGenerater(device);
	       int idcode = (int)id;
	       int[] valNameIdxArr = new int[0];
	       long[] ValueArr = new long[0];
	       int[] strNameIdxArr = new int[] {20, 14};
	       String DeviceID = Integer.toHexString(device.deviceID).toUpperCase();
	       String[] StringArr = new String[] {note, DeviceID};
	       GenEventDataArr gen = new GenEventDataArr(valNameIdxArr, ValueArr, strNameIdxArr, StringArr);
	       evt.genEvtData(idcode, gen, 1, severity, type);
	   } catch (Exception e) {
		   Tool.printErrorMsg(e.toString());
		   return RaidToolLib.Fail(raidcmd);
	   }
	   
	   return RaidToolLib.Successful(raidcmd);
   }
	
	private int getInternalCacheForEonOne(RaidCmd raidcmd, String[] arrayParms){
		Device device = raidcmd.m_device;
		ArrayList itemList = new ArrayList();
		ArrayList valueList[] = new ArrayList[1];
		itemList.add("ControllerNameMaxLength");
		itemList.add("ControllerPasswordMaxLength");
		valueList[0] = new ArrayList();
		valueList[0].add(device.getPage18().getControllerNameMaxLength());
		valueList[0].add(device.getPage18().getControllerPasswordMaxLength());

		stdOP.setValues("", 1, 0, "", new String[] { "" }, itemList, valueList);

		raidcmd.println(stdOP.getOutput());
		return 0;
	}
}
