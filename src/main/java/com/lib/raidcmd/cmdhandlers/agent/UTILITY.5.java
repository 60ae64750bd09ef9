package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.BackupSchedule;
import jalterix.dataService.SAS;
import jalterix.dataService.dataServiceCode;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import java.util.ArrayList;
import java.util.Calendar;

public class UTILITY implements ICommand {

	private int createVirtualVolume_TEST_ONLY(RaidCmd raidcmd, String[] arrayParms){
		if(arrayParms.length < 3){
			return RaidToolLib.noRequiredParamter(raidcmd);
		}

		//check pool id
		long poolID = 0;
		int poolIdx = -1;
		String name = "";
		String strid = arrayParms[1];
		//check pooid format
		try{
			// A leading "#" selects a pool by its position in the device's pool list; otherwise
			// the argument is a hexadecimal pool ID, so "1a" gives 26.
			if(strid.startsWith("#")){
				poolIdx = Integer.parseInt(strid.substring(1));
				//this is index , no need to check ID later.
			}
			else{
				poolID = Long.parseLong(strid, 16);
			}
		}
		catch(NumberFormatException nfe){
			// Both a bad index and a bad hex value end here, before any device call is made.
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]+""});
		}
		name = arrayParms[2];


		//set parms
		int count = 1;
		Device dev = raidcmd.m_device;
		long size = 100;
		long min = 0;
		boolean initilize = false;
		String description = "";


		//check parameter
		for(int i=3;i<arrayParms.length;i++){
			String cmd = arrayParms[i];
			//check size
			if(cmd.startsWith("size=")){
				//check format
				try{
					// Order matters: "mb" must be tested before "m", and "gb" before "g", or the
					// "b" would stay in the number and fail parsing.
					if( cmd.toLowerCase().endsWith("mb") )
						size = Long.parseLong( cmd.substring("size=".length(), cmd.length()-2) );
					else if( cmd.toLowerCase().endsWith("m") )
						size = Long.parseLong( cmd.substring("size=".length(), cmd.length()-1) );
					else if( cmd.toLowerCase().endsWith("gb") )
						size = Long.parseLong( cmd.substring("size=".length(), cmd.length()-2) ) *1024;
					else if( cmd.toLowerCase().endsWith("g") )
						size = Long.parseLong( cmd.substring("size=".length(), cmd.length()-1) ) *1024;
					else
						size = Long.parseLong(cmd.substring("size=".length()));
				}
				catch(Exception e){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
				//we don't need to check the poss value.
			}
			else if(cmd.startsWith("min=")){
				//check format
				try{
					if( cmd.toLowerCase().endsWith("mb") )
						min = Long.parseLong( cmd.substring("min=".length(), cmd.length()-2) );
					else if( cmd.toLowerCase().endsWith("m") )
						min = Long.parseLong( cmd.substring("min=".length(), cmd.length()-1) );
					else if( cmd.toLowerCase().endsWith("gb") )
						min = Long.parseLong( cmd.substring("min=".length(), cmd.length()-2) )*1024;
					else if( cmd.toLowerCase().endsWith("g") )
						min = Long.parseLong( cmd.substring("min=".length(), cmd.length()-1) ) *1024;
					else
						min = Long.parseLong(cmd.substring("min=".length()));
				}
				catch(Exception e){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
				//we don't need to check the poss value.
			}
			else if ( cmd.startsWith("desc=") ){
				description = cmd.substring( "desc=".length() );
			}
			else if(cmd.toLowerCase().startsWith( "init=")){
				//check format
				if( cmd.equalsIgnoreCase("init=enable" ) )
					initilize = true;
				else if (cmd.equalsIgnoreCase("init=disable"))
					initilize = false;
				else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
			}
			else if(cmd.startsWith("count=")){
				//check format
				try{
					count = Integer.parseInt(cmd.substring("count=".length()));
				}
				catch(Exception e){
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
				}
			}
			else
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[i]+""});
		}

		// Failures while loading drives and pools are ignored, so a stale or empty list can
		// surface later as a lookup failure inside the loop.
		try {
			dev.initAllLogicalDrives();
			dev.initAllSASs();
		} catch (Exception e) {
		}

		try {
			for(int turn = 0;turn < count;turn ++){

				if(count > 1){
					Calendar rightNow = java.util.Calendar.getInstance();
					String msg = "==================== VV "+(turn+1)+"/"+count+" ====================";
					System.out.println(String.format("[%02d:%02d:%02d] ",rightNow.get(Calendar.HOUR_OF_DAY),rightNow.get(Calendar.MINUTE), rightNow.get(java.util.Calendar.SECOND)) + msg);
					RaidToolLib.printDbg(msg);
				}

				BAS bas = null;
				BAT vv = null;
				long sasID = 0;
				if(poolIdx >= 0){
					// The pool is looked up again on every turn; an index past the end throws and
					// is reported as a general failure rather than an invalid parameter.
					SAS sas = (SAS) dev.dataManager.getEIObjects(33).get(poolIdx);
					if(sas == null)
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]+""});
					sasID = sas.getSASUid();
				}
				else{
					sasID = poolID;
				}



				long setActBATID = -1;
				int purgeId = 0;

				Calendar rightNow  = null;
				long cost = 0;

				//create BAS
				cost = Calendar.getInstance().getTimeInMillis();
				RaidToolLib.printDbg("Create BAS of VV");
				// Each turn builds, in order, a container, a volume in it, a second container
				// owned by that volume, and a snapshot in the second container; each step needs
				// the ID produced by the one before.
				bas = dev.createAndGetBAS(sasID, 0, 0, 9, dev.getMaxBATPerBAS());

				RaidToolLib.printDbg("Polling BAS of VV");
				//polling
				while(bas.getCreateDeletState() == 0){
					Thread.sleep(250);
					dev.refreshEIObjectData(bas);
				}

				//set attribute
				try{
					RaidToolLib.printDbg("Set BAS attribute");
					// Failure to tag the container with its pool ID is ignored so volume creation
					// still proceeds.
					bas.setAttribute( dataServiceCode.virtualObjAttribute[4],bas.getOwnSAS().getSASIdString() );
				}
				catch(Exception e){
				}

				cost = Calendar.getInstance().getTimeInMillis() - cost;
				System.out.println("bas: "+cost+" ms");
				RaidToolLib.printDbg(bas);

				//create VV
				RaidToolLib.printDbg("Create VV bat");
				cost = Calendar.getInstance().getTimeInMillis();
				vv = dev.createAndGetBAT(bas.getBASUid(), 0, size);
				RaidToolLib.printDbg("Polling VV bat");
				//polling
				while(vv.isCreateComplete() == false){
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					dev.refreshEIObjectData(vv);
				}

				try{
					dev.refreshEIObjectData(vv);
				}
				catch(Exception e){
					//ignore this exception
				}

				RaidToolLib.printDbg("Set BAS active");
				// The container is activated only after the volume inside it has finished
				// creating.
				setActBATID = dev.setBASActive(bas.getSASUid(), bas.getBASUid(), 0, purgeId);


				RaidToolLib.printDbg("Set VV bat attribute");
				{
					String key1 = dataServiceCode.virtualObjAttribute[6];

					// With a "#" index poolID stays 0, so this attribute is then written as "0"
					// rather than the resolved pool's ID.
					vv.setAttribute(key1, Long.toHexString(poolID));
				}

				cost = Calendar.getInstance().getTimeInMillis() - cost;
				System.out.println("bat: "+cost+" ms");

				try{
					dev.refreshEIObjectData(vv);
				}
				catch(Exception e){}

				RaidToolLib.printDbg(vv);

				//create virtual snapshot
				cost = Calendar.getInstance().getTimeInMillis();

				//create BAS for snapshot
				BAS basForVSnapshot = null;
				long VVUid = vv.getBATUid();

					RaidToolLib.printDbg("Create BAS for snapshot");
				// The 64-bit volume UID is split into its low and high 32-bit halves for the
				// container call; a UID of 0x0000000500000007 passes 7 and 5.
				basForVSnapshot = dev.createAndGetBAS( vv.getSASUid(),
															(int)(VVUid&0xFFFFFFFF),
															(int)((long)(VVUid>>32)),
															9,
															dev.getMaxBATPerBAS()
													);

					RaidToolLib.printDbg("Polling BAS for snapshot");
				//wait for complete
				while(basForVSnapshot.getCreateDeletState() == 0){
					Thread.sleep(250);
					dev.refreshEIObjectData(basForVSnapshot);
				}

				//set bas attribute
					RaidToolLib.printDbg("Set BAS attribute");
				basForVSnapshot.setAttribute( dataServiceCode.virtualObjAttribute[5],
											   vv.getBATIdString()
												);
				RaidToolLib.printDbg(basForVSnapshot);

				cost = Calendar.getInstance().getTimeInMillis() - cost;
				System.out.println("bas: "+cost+" ms");

				// Prune value sent to the schedule; it is applied only when the device reports
				// snapshot scheduling support.
				int purgeValue = 4233600;
				Boolean supportSnapshotScheduling;
					RaidToolLib.printDbg("Set purge policy");

					supportSnapshotScheduling = basForVSnapshot.device.isSnapshotSchedulingSupported();

					if (supportSnapshotScheduling){
						BackupSchedule purgeOnly = null;

						purgeOnly = BackupSchedule.createEmpty();

						purgeOnly.setPruneOnly(purgeValue, 0);
						ArrayList<BackupSchedule> tmpList = new ArrayList<BackupSchedule>();
						tmpList.add(purgeOnly);
						// Any existing schedules are replaced so the container holds exactly the
						// prune-only entry before it is written to the device.
						basForVSnapshot.backups.clear();
						basForVSnapshot.backups.addAll(tmpList);
						basForVSnapshot.device.setBackupSchedule(basForVSnapshot);
				}

				//create virtual snapshot
					RaidToolLib.printDbg("Create snapshot bat");
				cost = Calendar.getInstance().getTimeInMillis();
				BAT virtualSnapshot = null;
				// A failed snapshot is logged and skipped; the name, reserve and description below
				// are still applied to the volume.
				try{
					virtualSnapshot = dev.createAndGetBAT( basForVSnapshot.getBASUid(), 0, 0);
						RaidToolLib.printDbg("Polling snapshot bat");
					while(virtualSnapshot.isCreateComplete() == false){
						try {
							Thread.sleep(250);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						dev.refreshEIObjectData(virtualSnapshot);
					}

					//set attribute for snapshot BAT
					RaidToolLib.printDbg("Set snapshot BAT attribute");
					virtualSnapshot.setAttribute(dataServiceCode.virtualObjAttribute[7],
												 virtualSnapshot.getBATIdString());

					cost = Calendar.getInstance().getTimeInMillis() - cost;
					System.out.println("bat: "+cost+" ms");
					RaidToolLib.printDbg(virtualSnapshot);

				}
				catch(Exception ex){
					RaidToolLib.printDbg("Virtual snapshot", ex);
				}

				cost = Calendar.getInstance().getTimeInMillis();

					RaidToolLib.printDbg("Set VV minimal reserve = "+min);
				//set minimal reserve
				bas.setMinVirtualVolumeSize(min, vv);

				//set vv name.
				String name_Time = "";
				//set vv name for multiple creating
				if( count > 1 ){
					rightNow  = Calendar.getInstance();
					name_Time =  name+"_"+turn+
									   String.format("_%02d:%02d:%02d ",rightNow.get(Calendar.HOUR_OF_DAY),
											   	   rightNow.get(Calendar.MINUTE),
											   	   rightNow.get(java.util.Calendar.SECOND));

				}
				else{
					name_Time = name;
				}

					RaidToolLib.printDbg("Set VV Name = "+name_Time);
				vv.setName(name_Time);

				//set description
					RaidToolLib.printDbg("Set VV description = "+description);
				vv.setComment(description);

				cost = Calendar.getInstance().getTimeInMillis() - cost;
				System.out.println("set: "+cost+" ms");
			}
		} catch (EIException e) {
				RaidToolLib.printDbg("create vv", e);
			return RaidToolLib.EIException(raidcmd);
		} catch (Exception e) {
				RaidToolLib.printDbg("create vv", e);
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}

	private int createSMS(RaidCmd raidcmd, String[] arrayParms){
		/***************** check parameter number *******************/
		if(arrayParms.length < 3){
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		Device device = raidcmd.m_device;
		int type = -1;
		long id = 0;

		// Only "vv" is recognised as the target type; the ID that follows is parsed as
		// hexadecimal.
		if(arrayParms[1].equalsIgnoreCase("vv")){
			type = 0;
			try{
				id = Long.parseLong(arrayParms[2], 16);
			}
			catch(Exception e){
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[2]+""});
			}
		}
		else
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{arrayParms[1]+""});

		try{
			/***************** init data from device ******************/
			try{
				device.initAllSASAndBASAndBAT();
			}
			catch(Exception e){
				return RaidToolLib.Fail(raidcmd, "command_init_data_fail", null);
			}

			// The snapshot management set needs a pool: the volume's own pool is used, or one is
			// created from its backing block, sized to that block.
			if(type == 0){ // Create SMS for VV

				//get vv object
				BAT vv = device.getVirtualVolObject(id);

				if(vv == null){
					return RaidToolLib.Fail(raidcmd, "command_vv_not_exist", null);
				}

				//get VV's BAT for SMP
				BAT batForSMP = vv.getBelongBATForCreateSAS();

				SAS sas = null;

				if(batForSMP == null){
					return RaidToolLib.Fail(raidcmd, "command_BAT_for_SMP_null", null);
				}

				//get belong SAS
				sas = vv.getBelongSAS();

				//create SAS
				if(sas == null){
					//create SAS for the SMP
					sas = QuickFunc.createSCByVV(	device,
												 	0,
												 	batForSMP.getSASUid(),
												 	batForSMP.getBASUid(),
												 	0,
												 	batForSMP.getSize(),
												 	"");
				}

				if(sas == null){
					return RaidToolLib.Fail(raidcmd, "command_vv_has_no_SAS_for_SMP", null);
				}


				//create SMS
				try{
					// Any creation failure is reported with its own message instead of falling to
					// the generic outer handler.
					device.createAndGetSMS(sas.getSASUid(), vv.getBATUid(), 0x0, 0x0 , 0);
				}
				catch(Exception e){
					return RaidToolLib.Fail(raidcmd, "command_create_sms_fail", null);
				}
			}


		}catch(Exception e){
			e.printStackTrace(System.out);
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}

}
