package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Device;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLibVirtual;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds and runs the console command list that copies one device's setup to another: NVRAM,
 * uid, name, address, then logical drives, then pools.
 */
public class DEPLOY implements ICommand {
	StdOutput stdOP;
	
	public DEPLOY() {
		
	}

	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		int retCode = 0;
		Device targetDev, srcDev;
		Pattern pat = Pattern.compile(RaidCmd.CmdPattern);
		Matcher mat = pat.matcher(strParams + " ");	
		int len = 0, i = 0;
		while (mat.find()) {
			len++;
			i++;
		}

		String arrParm[] = new String[len];
		ArrayList<String> commandArr=new ArrayList<String>();
		mat.reset();
		mat = pat.matcher(strParams + " ");
		i = 0;
		while (mat.find()) {
			arrParm[i] = mat.group().trim();
			i++;
		}
		String command = null;
		long tarUid = 0;
		String tarIp = "", newIp = "", tarName = "";
		srcDev = raidcmd.m_device;
		targetDev = null;
		// A first token starting with "-" is treated as an option, not a command name.
		if (arrParm.length > 0 && !arrParm[0].startsWith("-")) {
			command = arrParm[0];
		}

		// ip will be optional while deploy
		try {
			for (int index = 0; index < arrParm.length; index++) {
				if (arrParm[index].startsWith("uid=")) {
					// A uid that is not a number ends up in the catch below as an invalid
					// parameter. A uid with no matching device leaves targetDev null.
					tarUid = Long.parseLong(arrParm[index].substring(4));
					targetDev = RaidToolLib.getDeviceByUID(tarUid);
				} else if (arrParm[index].startsWith("tarIp=")) {
					tarIp = arrParm[index].substring(6);
					if (tarIp.length() == 0) {
						return RaidToolLib.invalidParamter(raidcmd, "command_invalid_ip_address", null);
					}
				}else if (arrParm[index].startsWith("newIp=")) {
					newIp = arrParm[index].substring(6);
					if (newIp.length() == 0 || !RaidCmd.isValidIpGeneral(newIp)) {
						return RaidToolLib.invalidParamter(raidcmd, "command_invalid_ip_address", null);
					}
				} else if (arrParm[index].startsWith("tarName=")) {
					tarName = arrParm[index].substring(8);
					if (tarName.length() == 0) {
						return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", null);
					}
				}
			}
		} catch (Exception ex) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" });
		}
		try{
			srcDev.initAllSASAndBASAndBAT();
			srcDev.initRemoteMediaExtents();
			srcDev.initAllMediaExtentId();
			srcDev.initAllHostLuns();
			srcDev.initAllSMSAndSMP();
			srcDev.initAllDisks();
			srcDev.initAllLogicalDrives();
		}catch(Exception e){
			// initialization failures are ignored
		}
		// If no "uid=" was given, or no device matched it, targetDev is null and the deploy is
		// refused as an invalid parameter.
		if (targetDev == null) {
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { "" });
		}
		try{
			targetDev.initAllSASAndBASAndBAT();
			targetDev.initRemoteMediaExtents();
			targetDev.initAllMediaExtentId();
			targetDev.initAllHostLuns();
			targetDev.initAllSMSAndSMP();
			targetDev.initAllDisks();
			targetDev.initAllLogicalDrives();
		}catch(Exception e){
			// initialization failures are ignored
		}
		commandArr.add("export nvram nvramDeploy.bin");
		commandArr.add("import nvram nvramDeploy.bin -y");
		// set controller uid takes the unique id in hexadecimal
		commandArr.add("set controller uid "+Long.toHexString(tarUid) + " -y");
		// The target's own name is set first. A supplied tarName follows and overrides it.
		commandArr.add("set controller name "+targetDev.getControllerName());
		if(tarName.length()!=0){
			commandArr.add("set controller name " + tarName);
		}
		if(tarIp.length()!=0){
			// Sets the address with the fixed "set net 32" form. newIp is checked but not added to
			// the list.
			commandArr.add("set net 32 " + tarIp);
		}
		deployStorageProvision(srcDev,targetDev,commandArr);
		// The export runs on the source, the rest on the target, in the list's order; the first
		// command that fails ends the deploy with its code. The source is selected again after.
		for (int index = 0; index < commandArr.size() && retCode == 0; index++) {
			selectDevice(raidcmd, index == 0 ? srcDev : targetDev);
			retCode = raidcmd.executeCommand(commandArr.get(index));
		}
		selectDevice(raidcmd, srcDev);
		return retCode;
	}

	/** Makes dev the current device, with its poller and password, as select and set session do. */
	private void selectDevice(RaidCmd raidcmd, Device dev) {
		raidcmd.m_device = dev;
		raidcmd.m_statPoller = RaidToolLib.getStatPoller(dev);
		raidcmd.m_strPasswd = RaidToolLib.getPwd(dev.getUID());
	}
	
	/**
	 * Logical drives must come first, because the pool commands below refer to them by their index
	 * in the drive list.
	 */
	public void deployStorageProvision(Device srcDev,Device targetDev,ArrayList<String>commandArr){
		getCommands_createAllLDs(srcDev,commandArr);
		//Second, create all pools(LV);
		getCommands_createAllPools(srcDev,commandArr);
		RaidToolLibVirtual.getSortedPoolLV(srcDev);
	}
	public void getCommands_createAllPools(Device dev,ArrayList<String> commandArr) {
		ArrayList<SAS> pools = RaidToolLibVirtual.getSortedPoolLV(dev);
		for (SAS pool : pools) {
			String command = "create lv ";
			ArrayList<LogicalDrive> lds = pool.getBelongLds();
			ArrayList<LogicalDrive> aLDs = dev.dataManager.getEIObjects(12);
			String ldList = "", policy = "",tier="";
			for (LogicalDrive ld : lds) {
				// Uses the drive's position in the full list, matching the order the "create ld"
				// commands were added. A drive not in the list gives -1.
				ldList += aLDs.indexOf(ld) + ",";				
				if (ld.getTier() != -1) {
					// Stores the tier offset by 44, so tier 1 is written as 45.
					tier=tier+(ld.getTier()+44)+",";
				}
			}
			// Drops the trailing comma. An empty pool throws here, and so does lds.get(0) below.
			command=command+ldList.substring(0, ldList.length()-1)+' '; 
			command = command + "\"" + pool.getName() + "\" ";
			// Controllers 0 and 2 both stand for slot A, create lv's default, which is left out
			// (create lv refuses any assign= on a subsystem without a redundant controller); every
			// other value maps to slotB.
			if(lds.get(0).getAssignController() !=0 && lds.get(0).getAssignController() !=2){
				command=command+"assign=slotB ";
			}
			// Only the first drive's settings decide the pool's assign and write policy.
			switch (lds.get(0).getWritePolicy()) {
			case 0:
				policy = "";
				break;
			case 2:
				policy = "write=write-through ";
				break;
			case 3:
				policy = "write=write-back ";
				break;
			default:
				break;
			}
			command = command + policy;
			if(!tier.equalsIgnoreCase("")){
				command=command+"tier="+tier.substring(0, tier.length()-1)+' ';
			}
			commandArr.add(command);
		}
	}
	
	public void getCommands_createAllLDs(Device dev,ArrayList<String> commandArr) {
		ArrayList<LogicalDrive> lds = dev.dataManager.getEIObjects(12);
		for (LogicalDrive ld : lds) {
			String command = "create ld ";
			command = command + getLD_RAID_LevelString(ld);
			command = command + getLDDiskList(ld);
			if (ld.getAssignController() == 0) {
				command=command+"assign=slotA";
			} else if (ld.getAssignController() == 2) {
				command=command+"assign=slotA";
			} else {
				command=command+"assign=slotB";
			}

			String policy = "";
			switch (ld.getWritePolicy()) {
			case 0:
				policy = "";
				break;
			case 2:
				policy = " write=write-through";
				break;
			case 3:
				policy = " write=write-back";
				break;
			default:
				break;
			}
			command = command + policy;
			commandArr.add(command);
		}
	}
	
	public String getLDDiskList(LogicalDrive ld) {
		String list=" ";
		ArrayList<Disk>diskArr=ld.getDiskListNoSpare();
		ArrayList<Disk> disks=ld.device.dataManager.getEIObjects(11);
		for(Disk disk:diskArr){
			// Lists the disks without spares by their index in the disk list, comma-separated, as
			// create ld takes them. Spaces separate the list from the level and assign parts.
			list=list+disks.indexOf(disk)+",";
		}
		return list.substring(0, list.length()-1)+" ";
	}
	
	public String getLD_RAID_LevelString(LogicalDrive ld) {
		String Lv = "";
		// Levels 0 and any value past 7 give an empty string, so no RAID keyword is written.
		switch (ld.getRaidLevel()) {
		case 0:
			Lv = "";
			break;
		case 1:
			Lv = "nr ";
			break;
		case 2:
			Lv = "r0 ";
			break;
		case 3:
			Lv = "r1 ";
			break;
		case 4:
			Lv = "r3 ";
			break;
		case 5:
			Lv = "r4 ";
			break;
		case 6:
			Lv = "r5 ";
			break;
		case 7:
			Lv = "r6 ";
			break;
		}
		return Lv;
	}
	public ArrayList<LogicalDrive> getAllLDInPool(Device dev,SAS sas){
		ArrayList<LogicalDrive> lds=new ArrayList<LogicalDrive>();
		ArrayList<SASMediaExtent> meList = sas.getBelongMediaExtent();
		ArrayList<RemoteMediaExtent> remoteMEs = dev.dataManager.getEIObjects(41);
		
		for (SASMediaExtent me : meList) {
			LogicalDrive ld = me.device.getLDObject(me.getLdLvId());			
			// A missing drive here is looked up on the device that owns the remote extent with the
			// same volume id.
			if (ld == null) { // distributed raid, the me belongs to other dev
				for (RemoteMediaExtent rME : remoteMEs) {
					if (rME.getLogicalVolumeID() == me.getLdLvId()) {
						Device tempDev = RaidToolLib.getDeviceByUID(rME.getDeviceUid());
						if (tempDev != null) {
							ld = tempDev.getLDObject(me.getLdLvId());
						}
					}
				}
			}
			if (ld != null){
				// Each drive is added once even when several extents point to it, and the order of
				// first appearance is kept.
				if(!lds.contains(ld)){
					lds.add(ld);
				}
			}
		}
		return lds;
	}
}
