package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.EIException;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ArgString;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import tool.Tool;

public class SET implements ICommand 
{
	StdOutput stdOP;
	
	private int setLogicalDriveRebuild(RaidCmd raidcmd, String[] arrayParms){
		// this is for [rebuild]
		// X5F_SET -ld {LD_id | LD_index} -rebuild [-y] [-a]
		if (arrayParms.length < 3){
			return RaidToolLib.noRequiredParamter(raidcmd);
		}else if (arrayParms.length > 5){
			return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param", new String[]{""+arrayParms[5]});
		}
		else{
			boolean bPrompt = true;
			boolean bAbort = false;
			// Load failures are ignored; a missing LD is reported later as "not found" rather than
			// as a load error.
			try {
				raidcmd.m_device.initAllLogicalVolumes();
				raidcmd.m_device.initAllLogicalDrives();
				raidcmd.m_device.initAllDisks();
			}catch(Exception e1){
			}
			int ldIdx=-1;
			ArrayList aLDs = raidcmd.m_device.dataManager.getEIObjects(12);
			String configMode="index";
			int radix = 10;
			try{
				ldIdx = Integer.parseInt(arrayParms[2],radix);
				// An argument equal to aLDs.size() still passes as an index here; the lookup below
				// then falls back to getLogicalDriveObject because the index path requires ldIdx <
				// size.
				if(ldIdx > aLDs.size())
				{
					throw new NumberFormatException();
				}
			}catch(NumberFormatException nfe2){
				// not a valid index, try it as a hexadecimal LD id
				radix = 16;
				try{
					// A decimal string like "10" can reach here only if it exceeded the LD count,
					// so it is reparsed as hex (0x10 = 16) and treated as an LD id.
					ldIdx = Integer.parseInt(arrayParms[2],radix);
					configMode = "id";
				}catch(NumberFormatException nfe3){
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{""+arrayParms[2]}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			// Options start at position 3 because positions 1 and 2 hold "-ld" and the LD
			// selector.
			for (int i=3; i<arrayParms.length; i++){
				if (arrayParms[i].equalsIgnoreCase("-y")){
					bPrompt = false;
				}else if (arrayParms[i].equalsIgnoreCase("-a")){
					bAbort = true;
				}else{
					// The return value is ignored, so an unknown option prints an error but the
					// command still continues.
					RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{""+arrayParms[i]});
				}
			}
			LogicalDrive ld=null;
			// The index path is taken only when the value parsed in base 10 and is strictly below
			// the list size; every other value is resolved as an LD id.
			if(configMode.equals("index")&&ldIdx<aLDs.size())
			{
				ld=(LogicalDrive)aLDs.get(ldIdx);
			}
			else
			{
				ld = raidcmd.m_device.getLogicalDriveObject(ldIdx);
			}
			if (ld==null)
			{
				stdOP.setValues("", 1, 11, "command_show_ld_not_found", new String[]{arrayParms[2]}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			}
			// The prompt is asked before the rebuild state is checked, so the user may confirm an
			// action that is then rejected.
			if (bPrompt == true){
				if (bAbort){
					PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to abort rebuilding of specified logical drive ? (y or n)");
					if (prompt.DoAsk("y", "n")==false){
						return RaidToolLib.userAbort(raidcmd);
					}
				}else{
					PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to rebuild specified logical drive ? (y or n)");
					if (prompt.DoAsk("y", "n")==false){
						return RaidToolLib.userAbort(raidcmd);
					}
				}
			}
			if (bAbort){
				try {
					// Aborting is allowed only while a rebuild is running; starting is allowed
					// only while one is not.
					if (ld.isRebuild() != true)
					{
						return RaidToolLib.invalidStatus(raidcmd, "command_set_ld_rebuild_in_status_rebuilding", null);
					}
					raidcmd.m_device.setLogicalDriveRebuildAbort(ld);
					
					// Cached LD and member disk data is refreshed only in init mode, so later
					// commands in the same session see the new rebuild state.
					if (raidcmd.getCLIMode().isInit() == true)
					{
						ld.refreshData();
						ArrayList disks = ld.getDiskList();
						Disk disk = null;
						for(int i=0;i<disks.size();i++){
							disk=(Disk)disks.get(i);
							disk.refreshData();
						}
					}
				} catch (AgentException ae) {
					return RaidToolLib.Fail(raidcmd, "command_rebuild_ld_failed", new String[] {""});
				} catch (EIException ee) {
					return RaidToolLib.Fail(raidcmd, "command_rebuild_ld_failed", new String[] {""});
				}
			}else{
				try {
					if (ld.isRebuild() == true)
					{
						return RaidToolLib.invalidStatus(raidcmd, "command_set_cannot_scan_rebuilding", null);
					}
					raidcmd.m_device.setLogicalDriveRebuild(ld);
					
					if (raidcmd.getCLIMode().isInit() == true)
					{
						ld.refreshData();
						ArrayList disks = ld.getDiskList();
						Disk disk = null;
						for(int i=0;i<disks.size();i++){
							disk=(Disk)disks.get(i);
							disk.refreshData();
						}
					}
				} catch (AgentException ae) {
					return RaidToolLib.Fail(raidcmd, "command_rebuild_ld_failed", new String[] {""});
				} catch (EIException ee) {
					// Status 65535 from the device is reported as having no spare or replacement
					// drive; any other status is a generic rebuild failure.
					if (ee.status == 65535)
						return RaidToolLib.Fail(raidcmd, "command_no_spareORreplacement_drvie_failed", new String[] {""});
					else
						return RaidToolLib.Fail(raidcmd, "command_rebuild_ld_failed", new String[] {""});
				}
			}
		}
		return RaidToolLib.Successful(raidcmd);
	}

	private int setLogicalDriveParms(RaidCmd raidcmd, String[] arrayParms)
	{
		boolean failed = false;
		String status = null;
		int ldIdx=-1;
		int primary = -1;
		String name= null;
		int writePolicy = -1;
		String parm = new String();
		try {
			raidcmd.m_device.initAllLogicalDrives();
		} catch (AgentException e2) {
			Tool.printErrorMsg(e2.getMessage(), e2);
		} catch (EIException e2) {
			Tool.printErrorMsg(e2.getMessage(), e2);
		}
		ArrayList aLDs = raidcmd.m_device.dataManager.getEIObjects(12);
		String configMode="index";
		int radix = 10;
		for (int i=1; i<arrayParms.length; i++){
			if (arrayParms[i].startsWith("assign=")){
				// Without 347 firmware in active mode, "assign=" is accepted but ignored, so
				// primary stays -1 and no assignment change is made.
				if(raidcmd.m_device.support347FW == true && raidcmd.m_device.isActiveMode() == true)	//assign is only handled for 347FW in active mode
				{
					parm = arrayParms[i].substring(7);
					if(parm.equalsIgnoreCase(ArgString.slotA())){
						primary = 0;
					}else if(parm.equalsIgnoreCase(ArgString.slotB())){
						// This inner check is always true, because this branch is entered only
						// when support347FW is true, so slot B maps to 3 here.
						if (raidcmd.m_device.support347FW == true)
							primary = 3;
						else
							primary = 1;
					}else if(parm.equalsIgnoreCase(ArgString.auto())){
						primary = 2;
						
					}else{
						return RaidToolLib.invalidParamter(raidcmd, parm);
					}
					// The low three bits of the controller config select a mode in which
					// assignment is refused; with support347FW always true here, slot A and auto
					// reach the last branch and return 5.
					if((raidcmd.m_device.getPage51().getRControllerConfig()&0x07)==0x00 || (raidcmd.m_device.getPage51().getRControllerConfig()&0x07)==0x07)
					{
						if (raidcmd.m_device.support347FW == false && primary == 1){
							stdOP.setValues("", 1, 14, "Not to use the option of 'assign'", null, null, null);
							raidcmd.println(stdOP.getOutput());
							return 14;
						}
						else if (raidcmd.m_device.support347FW == true && primary == 3)
						{
							stdOP.setValues("", 1, 1, raidcmd.getProperty("command_create_can_not_assign_secondary"), null, null, null);
							raidcmd.println(stdOP.getOutput());
							return 1;
						}
						else
						{
							stdOP.setValues("", 1, 5, " '"+parm+"'", null, null, null);
							raidcmd.println(stdOP.getOutput());
							return 5;
						}
					}
				}

			}else if(arrayParms[i].startsWith("name=")){
				name = arrayParms[i].substring(5);
				// Surrounding quotes are stripped here; stripping is repeated after the LD lookup,
				// so a name quoted twice such as "'x'" loses both layers.
				if((name.startsWith("\"") && name.endsWith("\"")) || (name.startsWith("'") && name.endsWith("'")))
				{
					name = name.substring(1,name.length() - 1);
					name = name.trim();
				}
			}else if(arrayParms[i].startsWith("write=")){
				parm = arrayParms[i].substring(6);
				// Matching uses startsWith, so values such as "write-backX" are also accepted; the
				// volume handler below requires an exact match instead.
				if(parm.startsWith("default")){
					writePolicy = 0;
				}else if(parm.startsWith("write-back")){
					writePolicy = 3;
				}else if(parm.startsWith("write-through")){
					writePolicy = 2;
				}else{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{""+parm}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}				
			}else{
				String[] ids = arrayParms[i].split(",");
				if (ids.length > 1){
					stdOP.setValues("", 1, 5, "command_set_ld_reassign_one_ld", null, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}else{
					try{
						// radix is never reset, so after one selector falls back to hex, any later
						// selector in the same command is parsed as hex too.
						ldIdx = Integer.parseInt(ids[0],radix);
						if(ldIdx > aLDs.size())
						{
							throw new NumberFormatException();
						}
					}catch(NumberFormatException nfe2){
						// not a valid index, try it as a hexadecimal LD id
						radix = 16;
						try{
							ldIdx = Integer.parseInt(ids[0],radix);
							configMode = "id";
						}catch(NumberFormatException nfe3){
							return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] {""+arrayParms[i]});
						}
					}
				}
			}
		}
		
		//first fetch LogicalDrive
		if (ldIdx != -1){
			LogicalDrive ld=null;
			// The error below reports arrayParms[1], which is the LD selector only when it comes
			// first among the options.
			if(configMode.equals("index")&&ldIdx<aLDs.size())
			{
				ld=(LogicalDrive)aLDs.get(ldIdx);
			}
			else
			{
				ld = raidcmd.m_device.getLogicalDriveObject(ldIdx);
			}
			if (ld==null)
			{
				stdOP.setValues("", 1, 11, "command_show_ld_not_found", new String[]{arrayParms[1]}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			}
			//second resetConfiguration
			if ((name!=null) &&(!name.equals(ld.getLogicalDriveName())))
			{
				//need to check the length of name;
				if(name.equals("\"\""))
					name = "";
				 
				if((name.startsWith("\"") && name.endsWith("\"")) || (name.startsWith("'") && name.endsWith("'")))
				{
					name = name.substring(1,name.length() - 1);
					name = name.trim();
				}
				// Names are limited to 32 characters, measured after quotes are stripped and
				// whitespace is trimmed.
				if (name.length() > 32)
				{
					stdOP.setValues("", 1, 5, "command_set_ctlr_name_length_exceed", new String[] {name}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
				else
				{
					try{
						ld.setLogicalDriveName(name);
					}catch(Exception e){
						failed = true;
						status = "command_set_ld_name_failed";
					}
				}
			}
			// This check runs after a name change may already have been applied, so a rename can
			// succeed even when the command returns 15.
			if (ld.isInitOffline() == true)
			{
				status = "LD is off-line initializing";
				stdOP.setValues("", 1, 15, "command_status_is_invalid", new String[]{status}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 15;
			}
			if ((writePolicy != ld.getWritePolicy())&&(writePolicy != -1))
			{
				//need to set the writePolicy
				try{
					ld.setWritePolicy(writePolicy);
				}catch (Exception e){
					failed = true;
					status = "command_set_ld_write_policy_failed";
				}
			}
			
			// The stored assignment codes 0, 1 and 2 correspond to requested values 0, 3 and 2, so
			// a set is issued only when the request differs from what is stored.
			if ((primary != -1) 
				&& ((ld.getAssignController()==0 && primary != 0)
					|| (ld.getAssignController()==1 && primary != 3)
					|| (ld.getAssignController()==2 && primary != 2)))
			{
				try{
					ld.setAssignController(primary);
				}catch (EIException eiex){
					// Status 65531 means the assignment cannot change while the controller is
					// running, and the command returns at once instead of gathering the error.
					if(eiex.status == 65531){
						return RaidToolLib.Fail(raidcmd, "Controller assignment modification is not allowed now!"
								+"Please shutdown controller first to change the assignment,"
								+"and reset the device to take effect.", null);
					}else{
						return RaidToolLib.Fail(raidcmd, "Set Logical Drive assignment failed", null);
					}
				}catch (Exception e){
					failed = true;
					status = "Set logical drive assignment failed";
				}
			}
			
			if (raidcmd.getCLIMode().isInit() == true){
				try {
					raidcmd.m_device.refreshEIObjectData(ld);
				} catch (AgentException e) {
					e.printStackTrace();
				} catch (EIException e) {
					e.printStackTrace();
				}
			}
			
			// Failures from the name, write and assignment steps are only recorded, so later steps
			// still run and only the last status is reported.
			if (failed == true){
				stdOP.setValues("", 1, 1, (status.equals("") && status == null)?"command_set_failed_to_configure_ld":status, null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 1;
			}
			stdOP.setValues("", 1, 0, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 0;
		}else{
			stdOP.setValues("", 1, 11, "command_remove_ld_specified_not_find", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
	}
	
	private int setLogicalVolumeParms(RaidCmd raidcmd, String[] arrayParms) {
		boolean failed = false;
		String status = null;

		int lvIdx=-1;
		// primary starts at 0, not -1, so an assignment check always takes place; with no
		// "assign=" the request is slot A.
		int primary = 0;
		int writePolicy = -1;
		// With only a volume index and no options, the command prints usage help if the index
		// exists, or "not found" if it does not.
		if (arrayParms.length < 3){
			try{
				lvIdx = Integer.parseInt(arrayParms[1]);
				raidcmd.m_device.initAllLogicalDrives();
				ArrayList aLVs = raidcmd.m_device.dataManager.getEIObjects(13);
				if(aLVs.size() <= lvIdx)
				{
					stdOP.setValues("", 1, 11, "command_create_lv_not_found", new String[]{""+lvIdx}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
				else
				{//prompt error for more detail,if LV index exists
					stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
					raidcmd.println(stdOP.getOutput());
					return 3;
				}
			}catch(Exception nfe)
			{
				stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 3;
			}
		}else{
			String parm=null;
			for (int i=1; i<arrayParms.length; i++){
				if (arrayParms[i].startsWith("assign=")){
					parm = arrayParms[i].substring(7);
					// Unrecognised assign values keep the previous value of primary, unlike the LD
					// handler, which rejects them.
					if(parm.equalsIgnoreCase(ArgString.slotA())){
						primary = 0;
					}
					if(parm.equalsIgnoreCase(ArgString.slotB())){
						if (raidcmd.m_device.support347FW == true)
							primary = 3;
						else
							primary = 1;
					}
					if((raidcmd.m_device.getPage51().getRControllerConfig()&0x07)==0x00 || (raidcmd.m_device.getPage51().getRControllerConfig()&0x07)==0x07)
					{
						if (raidcmd.m_device.support347FW == false && primary == 1){
							stdOP.setValues("", 1, 14, "command_create_can_not_assign_secondary", null, null, null);
							raidcmd.println(stdOP.getOutput());
							return 14;
						}
						else if (raidcmd.m_device.support347FW == true && primary == 3)
						{
							stdOP.setValues("", 1, 14,"command_create_can_not_assign_secondary", null, null, null);
							raidcmd.println(stdOP.getOutput());
							return 14;
						}
						else
						{
							stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{""+parm}, null, null);
							raidcmd.println(stdOP.getOutput());
							return 5;
						}
					}
				}else if(arrayParms[i].startsWith("write=")){
					parm = arrayParms[i].substring(6);
					if(parm.equalsIgnoreCase("default")){
						writePolicy = 0;
					}else if(parm.equalsIgnoreCase("write-back")){
						writePolicy = 3;
					}else if(parm.equalsIgnoreCase("write-through")){
						writePolicy = 2;
					}else{
						stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{""+parm}, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}else{
					String[] ids = arrayParms[i].split(",");
					if (ids.length > 1){
						stdOP.setValues("", 1, 5, "command_set_ld_reassign_one_lv", null, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}else{
						try{
							// Volume selectors are decimal indexes only; there is no fallback to
							// hex ids.
							lvIdx = Integer.parseInt(arrayParms[i]);
						}catch(NumberFormatException nfe){
							stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{""+arrayParms[i]}, null, null);
							raidcmd.println(stdOP.getOutput());
							return 5;
						}
					}
				}
			}
			if (lvIdx != -1){
				//first fetch LogicalVolume
				try {
					raidcmd.m_device.initAllLogicalVolumes();
				}catch(Exception e1){
				}
				ArrayList aLVs = raidcmd.m_device.dataManager.getEIObjects(13);
				if(aLVs.size() <= lvIdx)
				{
					stdOP.setValues("", 1, 11, "command_show_lv_not_found", new String[]{String.valueOf(lvIdx)}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
				LogicalVolume lv = (LogicalVolume) aLVs.get(lvIdx);
				if (lv.isInitOffline() == true)
				{
					status = "LV is off-line initializing";
					stdOP.setValues("", 1, 15, "command_status_is_invalid", new String[]{status}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 15;
				}
				if ((writePolicy != -1) && (writePolicy != lv.getWritePolicy())){
					try{
						lv.setWritePolicy(writePolicy);
					}catch (Exception e){
						failed = true;
						status = "command_set_lv_write_policy_failed";
					}
				}
				
				if ((primary!=-1) 
						&& ((lv.getAssignController()==0 && primary!=0)
						 || (lv.getAssignController()!=0 && primary==0))){
					try{
						lv.setAssignController(primary);
					}catch (Exception e){
						failed = true;
						status = "command_set_lv_assignment_failed";
					}
				}
				if (failed == true){
					stdOP.setValues("", 1, 1, (status.equals("") && status == null)?"":status, null, null, null);
					raidcmd.println(stdOP.getOutput());
					return 1;
				}
				stdOP.setValues("", 1, 0, "", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 0;
			}else{
				stdOP.setValues("", 1, 11, "command_show_lv_not_found", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 11;
			}
		}
	}
}
