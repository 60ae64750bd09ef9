package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SMS;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UTILITY implements ICommand {
	StdOutput stdOP;
	
	/**
	 * Deletes every snapshot that belongs to each object from getEIObjects(35). It accepts two or
	 * three parameters, and the third may only be "-y". The return value is the RaidToolLib result
	 * code.
	 */
	private int deleteSnapShot(RaidCmd raidcmd, String[] arrayParms) {

		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
					new String[] {"" + arrayParms[3]});
		}

		Device device = (Device) raidcmd.m_device;
		try{
			device.initAllSASAndBASAndBAT();
		}catch (Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}

		long batid = -1;
		boolean noPrompt = true;

		if (arrayParms.length == 3) {
			if (arrayParms[2].equalsIgnoreCase("-y"))
				noPrompt = true;
			else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
						new String[] {"" + arrayParms[2]});
		}

		if (!noPrompt) {
			ArrayList<BAT> tmp = new ArrayList<BAT>();
			ArrayList<Device> devices = new ArrayList<Device>();
			devices.add(device);
			raidcmd.println(SHOW.getSIOutput(raidcmd, devices, tmp, false).getOutput());
			
			PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to delete this si? (y or n)");
			if (!prompt.DoAsk("y", "n")) {
				return RaidToolLib.userAbort(raidcmd);
			}
		}
		ArrayList<BAT> batList = new ArrayList<BAT>();
		for (BAT vvol : (ArrayList<BAT>) device.dataManager.getEIObjects(35)) {
			batList.addAll(vvol.getBelongVirtualSnapshot());
		}		
		// Every snapshot is checked before any is deleted, so one blocked snapshot aborts the
		// command with nothing removed.
		for (BAT VirtualSnapshot : batList) {
			int code = 1;
			String retMsg = null;
			code = VirtualSnapshot.getCodeOfCanDoOp(2);

			if (code != 1) {
				switch (code) {

				// Code 2 is reported as a mapped image and code 6 as a rollback in progress. Any
				// other code other than 1 is a plain failure.
				case 2:
					return RaidToolLib.Fail(raidcmd, "command_image_has_mapped", null);
				case 6:
					return RaidToolLib.invalidStatus(raidcmd, "command_rollback_is_in_progress", null);
				default:
					return RaidToolLib.Fail(raidcmd);
				}

			}
		}

		for (BAT VirtualSnapshot : batList) {
			System.out.println(VirtualSnapshot);
			try{
				boolean reTry = false;
				// Status 1 from delMe is retried every 1.5 s with no retry limit. Any other
				// EIException ends the whole command, and snapshots already deleted stay deleted.
				do{
					reTry = false;
					try{
						VirtualSnapshot.delMe();
					}catch(EIException ei){
						// status 1: the agent is busy, try again
						if(ei.status == 1){
							reTry = true;
							Thread.sleep(1500);
						}
						else{
							reTry = false;
							return RaidToolLib.EIException(raidcmd);
						}
					}
				}while(reTry);

				// Polls every 1.5 s until the snapshot reports the delete as complete. If a
				// refresh or the sleep throws, the wait ends early and the loop moves on to the
				// next snapshot.
				do {
					try {
						Thread.sleep(1500);
						VirtualSnapshot.device.refreshEIObjectData(VirtualSnapshot);
					} catch (Exception e) {
						break;
					}
				} while (!VirtualSnapshot.isDeleteComplete());

			} catch (Exception e) {
				return RaidToolLib.Fail(raidcmd);
			}
		}

		return RaidToolLib.Successful(raidcmd);
	}
	
	
	/**
	 * Takes no extra parameters. plainOutput selects getOutput(0) instead of getResult for the
	 * same license data.
	 */
	private int showLicense(RaidCmd raidcmd, String[] arrayParms, boolean plainOutput) {			
		
		if (arrayParms.length > 1) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
					new String[] {"" + arrayParms[1]});
		}
		
		Device dev = (Device) raidcmd.m_device;
		// A failure while loading license info is ignored, and whatever info the device already
		// holds is shown.
		try {
    		dev.initAllLicenseInfo(); 
    	}catch(Exception e){
    	}
		
    	if(plainOutput)    	
    		raidcmd.println(SHOW.getLicenseOutput(raidcmd, raidcmd.m_device, true).getOutput(0));
    	else
    		raidcmd.println(SHOW.getLicenseOutput(raidcmd, raidcmd.m_device, true).getResult());
		
		return 0;

	}
	
	
	/**
	 * Runs the same blocking check as the delete commands, but only prints the snapshots and
	 * deletes nothing.
	 */
	private int showSnapshotAll(RaidCmd raidcmd, String[] arrayParms) {

		Device device = (Device) raidcmd.m_device;
		try{
			device.initAllSASAndBASAndBAT();
		}catch (Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}
		
		ArrayList<BAT> batList = new ArrayList<BAT>();
		for (BAT vvol : (ArrayList<BAT>) device.dataManager.getEIObjects(35)) {
			batList.addAll(vvol.getBelongVirtualSnapshot());
		}		
		
		for (BAT VirtualSnapshot : batList) {
			int code = 1;
			code = VirtualSnapshot.getCodeOfCanDoOp(2);
			if (code != 1) {
				switch (code) {
				case 2:
					return RaidToolLib.Fail(raidcmd, "command_image_has_mapped", null);
				case 6:
					return RaidToolLib.invalidStatus(raidcmd, "command_rollback_is_in_progress", null);
				default:
					return RaidToolLib.Fail(raidcmd);
				}
			}
		}
		
		for( BAT VirtualSnapshot : batList ) {
			System.out.println( VirtualSnapshot );
		} 		
		return RaidToolLib.Successful(raidcmd);

	}
	
	
	/**
	 * Same checks as deleteSnapShot, but only snapshots that were never activated are deleted.
	 * Active or once-activated snapshots still go through the blocking check above.
	 */
	private int deleteSnapShotNonActivate(RaidCmd raidcmd, String[] arrayParms) {


		if (arrayParms.length < 2) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
					new String[] {"" + arrayParms[3]});
		}

		Device device = (Device) raidcmd.m_device;
		try{
			device.initAllSASAndBASAndBAT();
		}catch (Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}

		long batid = -1;
		boolean noPrompt = true;
		if (arrayParms.length == 3) {
			if (arrayParms[2].equalsIgnoreCase("-y"))
				noPrompt = true;
			else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
						new String[] {"" + arrayParms[2]});
		}

		if (!noPrompt) {
			ArrayList<BAT> tmp = new ArrayList<BAT>();
			ArrayList<Device> devices = new ArrayList<Device>();
			devices.add(device);
			raidcmd.println(SHOW.getSIOutput(raidcmd, devices, tmp, false).getOutput());
			
			PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to delete this si? (y or n)");
			if (!prompt.DoAsk("y", "n")) {
				return RaidToolLib.userAbort(raidcmd);
			}
		}
		
			
		ArrayList<BAT> batList = new ArrayList<BAT>();
		for (BAT vvol : (ArrayList<BAT>) device.dataManager.getEIObjects(35)) {
			batList.addAll(vvol.getBelongVirtualSnapshot());
		}		
		for (BAT VirtualSnapshot : batList) {
			int code = 1;
			String retMsg = null;
			code = VirtualSnapshot.getCodeOfCanDoOp(2);

			if (code != 1) {
				switch (code) {

				case 2:
					return RaidToolLib.Fail(raidcmd, "command_image_has_mapped", null);
				case 6:
					return RaidToolLib.invalidStatus(raidcmd, "command_rollback_is_in_progress", null);
				default:
					return RaidToolLib.Fail(raidcmd);
				}

			}
		}
		
		for (BAT VirtualSnapshot : batList) {
			// only snapshots that were never activated
			if(!VirtualSnapshot.isActive() && VirtualSnapshot.getActActualTime()<=0){
			System.out.println(VirtualSnapshot);
			try{
				boolean reTry = false;
				do{
					reTry = false;
					try{
						VirtualSnapshot.delMe();
					}catch(EIException ei){
						if(ei.status == 1){
							reTry = true;
							Thread.sleep(1500);
						}
						else{
							reTry = false;
							return RaidToolLib.EIException(raidcmd);
						}
					}
				}while(reTry);
				
				do {
					try {
						Thread.sleep(1500);
						VirtualSnapshot.device.refreshEIObjectData(VirtualSnapshot);
					} catch (Exception e) {
						break;
					}
				} while (!VirtualSnapshot.isDeleteComplete());
			  }catch (Exception e) {
				return RaidToolLib.Fail(raidcmd);
			  }
			}
		}
		
		return RaidToolLib.Successful(raidcmd);
	}
	
	
	/**
	 * Parameters: arrayParms[2] is the id in hex and the optional arrayParms[3] is how many
	 * snapshots to keep, 30 by default. The oldest valid active snapshots beyond that count are
	 * deleted.
	 */
	private int deleteSnapShotInPartition(RaidCmd raidcmd, String[] arrayParms, String password) {

		if (arrayParms.length < 3) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if (arrayParms.length > 4) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
					new String[] {"" + arrayParms[3]});
		}

		Device device = (Device) raidcmd.m_device;
		try{
			device.initAllSASAndBASAndBAT();
			device.initAllHostLuns();
		}catch (Exception e) {
			return RaidToolLib.Fail(raidcmd);
		}

		long batid = -1;
		try {
			// The id is read as hexadecimal, so "1A" selects id 26.
			batid = Long.parseLong(arrayParms[2], 16);
		} catch (Exception e) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
					new String[] {"" + arrayParms[2]});
		}

		boolean isPrompt = false;

		BAT bat = (BAT) device.getBATObject(batid);

		if(bat!=null && bat.isVirtualVolume()){

			int reserveSI = 30;

			if (arrayParms.length == 4) {
				try {
					reserveSI = Integer.parseInt(arrayParms[3]);
				} catch (NumberFormatException nfe) {
					return RaidToolLib.invalidParamter(raidcmd, "command_reserved_number_is_not_valid",
							new String[]{"" + arrayParms[3]});
				}
			}

			ArrayList<BAT> batList = new ArrayList<BAT>();
			ArrayList<BAT> siList = bat.getBelongVirtualSnapshot();
			for (BAT tmpBAT : siList) {
				// Only valid active snapshots are counted, kept or deleted. Others under the same
				// object are left alone.
				if (tmpBAT.isValidActive()) {
					batList.add(tmpBAT);
				}
			}

			// oldest activation first
			Collections.sort(batList, new Comparator<BAT>() {
				@Override
				public int compare(BAT o1, BAT o2) {
					return Long.compare(o1.getActActualTime(), o2.getActActualTime());
				}
			});



			// The keep count must be strictly smaller than the number of valid active snapshots.
			// With 30 snapshots and a keep count of 30, the command is rejected.
			if (batList.size() <= reserveSI)
				return RaidToolLib.invalidStatus(raidcmd, "command_reserve_number_must_smaller_than_current_number_of_si",
						new String[]{String.valueOf(reserveSI),arrayParms[2]});

			// For example, 35 valid active snapshots with 30 kept gives 5 deletions: the 5 oldest.
			int deleteSI = (batList.size()- reserveSI);

			// All valid active snapshots are checked, including the ones that will be kept.
			for (BAT si : batList) {
				int code = 1;
				code = si.getCodeOfCanDoOp(2);
				if (code != 1) {
					switch (code) {
					case 2:
						return RaidToolLib.invalidStatus(raidcmd, "command_snapshot_image_has_mapped_to_host", new String[] {"" + arrayParms[2]});
					case 6:
						return RaidToolLib.invalidStatus(raidcmd, "command_rollback_is_in_progress", null);
					default:
						return RaidToolLib.Fail(raidcmd);
					}
				}
			}

			if (isPrompt) {
				ArrayList<BAT> tmp = new ArrayList<BAT>();
				tmp.add(bat);
				ArrayList<Device> devices = new ArrayList<Device>();
				devices.add(device);
				raidcmd.println(SHOW.getSIOutput(raidcmd, devices, tmp, false).getOutput());

				PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to delete this SI? (y or n)");
				if (!prompt.DoAsk("y", "n")) {
					return RaidToolLib.userAbort(raidcmd);
				}
			}



			// j counts the snapshots handled so far, and the loop stops once j exceeds deleteSI.
			int j=0;
			for (BAT VirtualSnapshot : batList) {
				j++;
				if(j>deleteSI)
					break;

				try{
					boolean reTry = false;
					do{
						reTry = false;
						try{
							VirtualSnapshot.delMe();
						}catch(EIException ei){
							if(ei.status == 1){
								reTry = true;
								Thread.sleep(1500);
							}
							else{
								reTry = false;
								return RaidToolLib.EIException(raidcmd);
							}
						} catch (AgentException ae) {
							// status 360: take the lock by force and try again
							if(ae.status == 360){

								try {
									device.forceLock(password, 0);
								} catch (AgentException e1) {
									// If the forced lock fails, result code 13 is printed and
									// returned directly.
									stdOP.setValues("", 1, 13, "", null, null, null);
									raidcmd.println(stdOP.getOutput());
									return 13;
								}

								reTry = true;
								Thread.sleep(500);
							}
							else{
								reTry = false;
								return RaidToolLib.Fail(raidcmd, "command_agent_exception", new String[] {""+ ae.status});
							}
						}

					}while(reTry);


					do {
						try {
							Thread.sleep(1500);
							VirtualSnapshot.device.refreshEIObjectData(VirtualSnapshot);
						} catch (Exception e) {
							break;
						}
					} while (!VirtualSnapshot.isDeleteComplete());

				} catch (Exception e) {
					return RaidToolLib.Fail(raidcmd);
				}

			}

		}else{
			return RaidToolLib.notExist(raidcmd, "command_no_such_partition_id",
					new String[] { arrayParms[2] });		
		}

		return RaidToolLib.Successful(raidcmd);
	}
	
	
	private int showBAT(RaidCmd raidcmd, String[] arrayParms){
		
		Device dev = (Device) raidcmd.m_device;
	    // Load errors are printed as stack traces and the table is still shown from the data
	    // already present.
	    try {
	      dev.initAllSASAndBASAndBAT();    
	    } catch (AgentException e) {
	      e.printStackTrace();
	    } catch (EIException e) {
	      e.printStackTrace();
	    }
	    ArrayList<BAS> bats = dev.dataManager.getEIObjects(23);
	    boolean showList = false;
	    raidcmd.println(SHOW.getVVOutput(raidcmd, bats, showList).getOutput(0,
	        "command_show_BAT_shown", new String[] { "" + bats.size() }));
	    
	    return 0;
				
	}
			
	private int showBAS(RaidCmd raidcmd, String[] arrayParms){
		
		Device dev = (Device) raidcmd.m_device;
	    try {
	      dev.initAllSASAndBASAndBAT();      
	    } catch (AgentException e) {
	      e.printStackTrace();
	    } catch (EIException e) {
	      e.printStackTrace();
	    }
	    
	    ArrayList<BAS> bass = dev.dataManager.getEIObjects(22);
	    boolean showList = false;
	    raidcmd.println(getBASOutput(raidcmd, bass, showList).getOutput(0,
	        "command_show_BAS_shown", new String[] { "" + bass.size() }));
		
		return 0;
					
	}

	private int showSAS(RaidCmd raidcmd, String[] arrayParms) {

		Device device = (Device) raidcmd.m_device;
		// Load failures are ignored, and the table shows the SAS objects already present.
		try {
			device.initAllSASAndBASAndBAT();
		} catch (Exception e) {
		}
		ArrayList<SAS> sass = device.dataManager.getEIObjects(20);
		ArrayList<String> itemList = new ArrayList<String>();
		ArrayList valueList[] = null;

		int count = sass.size();
		itemList.add("SAS UID");
		itemList.add("VV");

		// With no SAS objects, valueList stays null and only the headers are passed on.
		if (count > 0) {
			valueList = new ArrayList[count];
			for (int i = 0; i < count; i++) {
				BAT vv = null;
				SAS sas = sass.get(i);
				valueList[i] = new ArrayList<String>();
				valueList[i].add(sas.getSASIdString());
				
				vv = sas.getOwnVVOfSASCreatedByVV();
				// A SAS without an owning VV gets an empty VV cell.
				valueList[i].add(vv == null ? "" : vv.getBATIdString());
			}
		}
		stdOP.setValues("", 1, 0, "", null, itemList, valueList);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}
		
	private int showSMS(RaidCmd raidcmd, String[] arrayParms){
		
		Device dev = (Device) raidcmd.m_device;
	    try {
	      dev.initAllSMSAndSMP();
	    } catch (AgentException e) {
	      e.printStackTrace();
	    } catch (EIException e) {
	      e.printStackTrace();
	    }
	    ArrayList<SMS> smss = dev.dataManager.getEIObjects(31);
	    boolean showList = false;
	    raidcmd.println(getSMSOutput(raidcmd, smss, showList).getOutput(0,
	        "command_show_SMS_shown", new String[] { "" + smss.size() }));
		
		return 0;
		
	}
	
	private int showHLun(RaidCmd raidcmd, String[] arrayParms){
		
		Device dev = (Device) raidcmd.m_device;
		// Each inner list is printed as one line of ids, each padded to width 3.
		for (ArrayList<Integer> lunIds : dev.hLunList ) {			
			for (Integer lunId : lunIds) {				
				System.out.print(String.format("%3d ", lunId));
			}
			System.out.println();
		}
		return 0;
	}
		
	/**
	 * Builds the SMS table into the shared stdOP and returns that same instance. With showList
	 * set, only a placeholder column is produced.
	 */
	private StdOutput getSMSOutput(RaidCmd raidcmd, ArrayList<SMS> smss, boolean showList) {
	    ArrayList<String> itemList = new ArrayList<String>();
	    ArrayList valueList[];
	    int cnt = 0, itemLength;
	    valueList = new ArrayList[smss.size()];
	    SMS sms = null;
		itemLength = 0;
	    if (showList) {
	      itemList.add("Not avalable");
	    } else {
	      itemList.add("SMS-ID");
	      itemList.add("Aff-Logi-Media-ID");
	      itemList.add("SAS-UID");
	      itemList.add("LD-LV-ID");
	      itemList.add("Part-Index");
	      itemList.add("Part-Tag");
	      itemList.add("Size");
	      itemLength= 5;
	    }
	    for (int i = 0; i < smss.size(); i++) {

	      sms = (SMS) smss.get(i);
	      try {
	        valueList[i] = new ArrayList<String>();
	        if (showList) {
	          valueList[i].add(":)");
	        } else {
	          // Ids, the partition index and the tag are shown as upper-case hex, and the size is
	          // shown in decimal.
	          valueList[i].add(Long.toHexString(sms.getSMSUid()).toUpperCase());
	          valueList[i].add(sms.getAffLogicalMediaIdString());
	          valueList[i].add(Long.toHexString(sms.getSASUid()).toUpperCase());
	          valueList[i].add(Integer.toHexString(sms.getLdLvId()).toUpperCase());
	          valueList[i].add(Integer.toHexString(sms.getPartitionIndex()).toUpperCase());
	          valueList[i].add(Integer.toHexString(sms.getPartitionTag()).toUpperCase());
	          valueList[i].add(Long.toString(sms.getSize()));
	        }
	      } catch (Exception e) {
	        // If a getter throws, the values already added stay in the row and the row is padded
	        // with empty strings up to itemLength.
	        for (int j = 0; j < (itemLength - valueList[i].size()); j++) {
	          valueList[i].add("");
	        }
	      }
	    }

	    if (showList) {
	      stdOP.setValues("", 1, -1, "", null, itemList,
	          valueList);
	    } else {
	      stdOP.setValues("", 2, -1, "", null, itemList,
	          valueList);
	    }
	    return stdOP;
	  }
	
		
}
