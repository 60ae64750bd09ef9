package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Device;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.BAT;
import jalterix.dataService.MediaExtentId;
import jalterix.dataService.SMP;
import jalterix.dataService.dataServiceCode;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * SET command. Holds handlers that switch a single SMP, and that set the
 * priority, name and operation of volume mirror and volume copy pairs.
 */
public class SET implements ICommand
{
	StdOutput stdOP;
	
	/**
	 * set command, switch source and target of a virtual mirror 
	 */
	private int setSwitchSMP(RaidCmd raidcmd, String[] arrayParms)
	{
		long vmID = 0;
		if (arrayParms.length < 2) // Command should be at least 2 parameters
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		else if (arrayParms.length > 3) // Command Should NOT exceed 3 parameters
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[3]+"" });
		}
		/*----------- End of checking ----------*/
		try
		{
			// Failures while loading here are ignored; the load is repeated inside the main try,
			// where errors are reported.
			raidcmd.m_device.initAllSMSAndSMP();
		}
		catch (Exception e)	{}
		/*----------- End of init data ----------*/
		try //Get parameter
		{
			// The ID is read as hexadecimal, so "1a" is 26; a value beyond the signed long range
			// is rejected as invalid.
			vmID = Long.parseLong(arrayParms[1], 16);
		}
		catch (NumberFormatException nfe)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[1]+"" });
		}
		
		try
		{
			raidcmd.m_device.initAllSMSAndSMP();
			// Object type 32 is the SMP list this handler searches.
			ArrayList<SMP> tmpSMPs = raidcmd.m_device.dataManager.getEIObjects(32);
			/*---------- Get related objects --------*/
			int i = 0;
			boolean smpFound = false;
			for (;i<tmpSMPs.size();i++)
			{
				SMP smp = null;
				if (tmpSMPs.get(i).getSMPUid() == vmID)	{
					smp = tmpSMPs.get(i);
				}
				else
					continue;
				/*---------- Find specific SMP ---------*/
				smpFound = true;
				// A nonzero result from canDoOp means the switch is not allowed in the pair's
				// current state; nothing is changed.
				if (smp.canDoOp("switch") != 0)
				{
					return RaidToolLib.invalidStatus(raidcmd, "", null);
				}
				smp.switchSrcTarget();
				break;
			}
			if (!smpFound){ //Could not found specific virtual mirror, the specific virtual mirror is not existed.
				// The not-found report and its exit code of 5 are produced only if no SMP had the
				// given UID.
				stdOP.setValues("", 1, 5, "command_set_vm_not_found", new String[]{vmID+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		catch (Exception e)
		{
			raidcmd.println(e.toString());
		}
		return RaidToolLib.Successful(raidcmd);
	}
	/**
	 * set command, set virtual mirror 
	 */
	private int setVolumeMirrorPair(RaidCmd raidcmd, String[] arrayParms, boolean isRemote)
	{
		long vmID = 0;
		int op = -1;
		int priority = -1;
		String name = "";
		if (arrayParms.length < 3) // Command should be at least 3 parameters
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		else if (arrayParms.length > 5) // Command Should NOT exceed 5 parameters
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[5]+"" });
		}
		/*----------- End of checking ----------*/
		try
		{
			if (isRemote){
				// Remote media extents are loaded only for the remote form, before the SMS and SMP
				// data.
				raidcmd.m_device.initRemoteMediaExtents();
			}
			raidcmd.m_device.initAllSMSAndSMP();
		}
		catch (Exception e)	{}
		/*----------- End of init data ----------*/
		try //Get parameter
		{
			vmID = Long.parseLong(arrayParms[1], 16);
		}
		catch (NumberFormatException nfe)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[1]+"" });
		}
		// This flag starts true and is only ever set true, so the check below never fails; the
		// length check of at least 3 is what requires an option.
		boolean parameterExist = true;
		int iParameterOffset = 2;
		// Each option may repeat, and the last value wins; anything without a known prefix ends
		// the command as invalid.
		for (; iParameterOffset<arrayParms.length; iParameterOffset++)
		{
			if (arrayParms[iParameterOffset].startsWith("priority="))
			{
				// Priority words map to 1, 3 and 5, compared without regard to case; any other
				// word is rejected.
				if (arrayParms[iParameterOffset].substring("priority=".length()).equalsIgnoreCase("low"))
				{
					priority = 1;
				}
				else if (arrayParms[iParameterOffset].substring("priority=".length()).equalsIgnoreCase("normal"))
				{
					priority = 3;
				}
				else if (arrayParms[iParameterOffset].substring("priority=".length()).equalsIgnoreCase("high"))
				{
					priority = 5;
				}
				else
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[iParameterOffset]+"" });
				}
				parameterExist = true;
			}			
			else if (arrayParms[iParameterOffset].startsWith("name="))
			{
				name = arrayParms[iParameterOffset].substring("name=".length());
				// One layer of matching double or single quotes is removed before the length
				// check, so name="abc" stores abc.
				if ((name.startsWith("\"")&&name.endsWith("\"")) || (name.startsWith("'")&&name.endsWith("'")))
				{
					name = name.substring(1, name.length() - 1);
				}
				// The limit is 16 characters after unquoting; an empty name such as name="" is
				// rejected.
				if (name.length() > 16)
				{
					return RaidToolLib.lengthTooLong(raidcmd, name);
				}
				else if (name.length() < 1)
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[iParameterOffset]+"" });
				}
				parameterExist = true;
			}
			else if (arrayParms[iParameterOffset].startsWith("op=")){
				if (arrayParms[iParameterOffset].substring("op=".length()).equalsIgnoreCase("pause")){
					op = 0;
				}
				else if (arrayParms[iParameterOffset].substring("op=".length()).equalsIgnoreCase("resume")){
					op = 1;
				}
				else if (arrayParms[iParameterOffset].substring("op=".length()).equalsIgnoreCase("split")){
					op = 2;
				}
				else if (arrayParms[iParameterOffset].substring("op=".length()).equalsIgnoreCase("sync")){
					op = 3;
				}
				else if (arrayParms[iParameterOffset].substring("op=".length()).equalsIgnoreCase("syncsplit")){
					op = 4;
				}
				else if (arrayParms[iParameterOffset].substring("op=".length()).equalsIgnoreCase("switch")){
					op = 5;
				}				
				else if (arrayParms[iParameterOffset].substring("op=".length()).equalsIgnoreCase("switchsync")){
					op = 6;
				}
				else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[iParameterOffset]+"" });
				}
				parameterExist = true;
			}
			else
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[iParameterOffset]+"" });
			}
		}
		/*----------- End of get parameters ----------*/		
		if (!parameterExist)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		/*----------- End of check parameters ----------*/		
		try
		{
			raidcmd.m_device.initAllSMSAndSMP();
			ArrayList<SMP> tmpSMPs = raidcmd.m_device.dataManager.getEIObjects(32);
			
			/*---------- Get related objects --------*/
			int i = 0;
			boolean smpFound = false;
			for (;i<tmpSMPs.size();i++)
			{
				SMP smp = null;
				if (tmpSMPs.get(i).getSMPUid() == vmID)	{
					// The UID must match and the destination's remote flag must equal isRemote, so
					// a local pair is not found by the remote form of the command or the other way
					// round.
					if (tmpSMPs.get(i).getDestSMS().isRemote() == isRemote){
						smp = tmpSMPs.get(i);
					}
					else
						continue;
				}
				else
					continue;
				/*---------- Find specific SMP ---------*/
				smpFound = true;
				
				// Priority, name and op are applied independently in that order; a later failing
				// op does not undo an earlier priority or name change.
				if (priority != -1)
				{
					smp.setPriority(priority);
				}
			
				// An empty name means no name= was given, because an empty value is rejected
				// during parsing.
				if (!name.equalsIgnoreCase(""))
				{
					smp.setName(dataServiceCode.preDefinedObjAttribute[0], name);
				}
		
				if (op != -1){
					// Both IDs are read before the operation, since split or switch can change
					// which side the pair's destination refers to.
					long targetSMSMediaID = smp.getDestSMS().getAffLogicalMediaId();
					long targetDevUID = smp.getDstSMSSubsytemUid();
					switch(op){
						case 0:{
							smp.pauseSync();
							break;
						}
						case 1:{
							smp.continueSync();
							break;
						}
						case 2:{
							smp.splitOff();
							break;
						}
						case 3:{
							// sync is accepted only on a split pair; otherwise the pair is left
							// unchanged.
							if (smp.isVolSplit()){
								smp.reSync();
							}
							else{
								return RaidToolLib.invalidStatus(raidcmd, "command_volume_pair_is_not_split", null);
							}
							break;
						}
						// syncsplit resyncs and then splits again, and it is accepted only while
						// the pair is already split.
						case 4:{
							if (smp.isVolSplit()){
								smp.reSync();
								smp.splitOff();
							}
							else{
								return RaidToolLib.invalidStatus(raidcmd, "command_volume_pair_is_not_split", null);
							}	
							break;
						}
						case 5:{
							if (smp.canDoOp("switch") != 0)
							{
								return RaidToolLib.invalidStatus(raidcmd, "", null);
							}
							smp.switchSrcTarget();
							break;
						}
						// switchsync checks the same switch precondition as switch, then resyncs
						// with the roles swapped.
						case 6:{
							if (smp.canDoOp("switch") != 0)
							{
								return RaidToolLib.invalidStatus(raidcmd, "", null);
							}
							smp.switchSrcTarget();
							smp.reSync();
							break;
						}
						default:{
							break;
						}
					}
					// Operations that detach or swap the target also clear its extended host info
					switch(op){
						case 2:
						case 4:
						case 5:
						case 6:{
							Device targetDev = null;
							// If the target device cannot be found the operation has already been
							// applied locally, but the command still reports failure.
							if ((targetDev = RaidToolLib.getDeviceByUID(targetDevUID)) == null){
								return RaidToolLib.Fail(raidcmd, "command_target_device_unreachable", null);
							}
							// All four inits run on the target before lookup, because
							// getRemoteMeByAffId, getBATObject and the object 42 list read the
							// data they load.
							targetDev.initAllSMSAndSMP();
							targetDev.initAllMediaExtentId();
							targetDev.initRemoteMediaExtents();
							targetDev.initAllExtendedHostInfo();
							RemoteMediaExtent remoteMe = null;
							remoteMe = targetDev.getRemoteMeByAffId(targetSMSMediaID);
							// Host info is cleared only when the target holds a remote media
							// extent for the pair's affiliated media ID; otherwise nothing further
							// is done.
							if (remoteMe != null){
								BAT targetBat = targetDev.getBATObject(targetSMSMediaID);
								BAT batForCreateSAS = targetBat.getBelongBATForCreateSAS();
								ArrayList meIds = targetDev.dataManager.getEIObjects(42);
								Iterator meIter = meIds.iterator();
								while(meIter.hasNext()){
									MediaExtentId meId = (MediaExtentId)meIter.next();
									// Extents are matched both on the target BAT and on the BAT it
									// belongs to for SAS creation, so both volumes lose their
									// extended host info.
									if (meId.getMediaExtentVolumeId() == targetBat.getBATUid() || meId.getMediaExtentVolumeId() == batForCreateSAS.getBATUid()){
										targetDev.unSetMediaExtendedHostInfo(meId.source);
									}
								}
							}
							break;
						}
						default:{
							break;
						}
					}
				}
			}
			if (!smpFound)
			{ //Could not found specific virtual mirror, the specific virtual mirror is not existed.
				stdOP.setValues("", 1, 5, "command_set_vm_not_found", new String[]{vmID+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		catch (Exception e)
		{
			raidcmd.println(e.toString());
		}
		return RaidToolLib.Successful(raidcmd);
	}
	/**
	 * set command, set virtual copy 
	 */
	private int setVolumeCopyPair(RaidCmd raidcmd, String[] arrayParms, boolean isRemote)
	{
		long vcID = 0;
		int op = -1;
		int priority = -1;
		String name = "";
		if (arrayParms.length < 3) // Command should be at least 3 parameters
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		else if (arrayParms.length > 5) // Command Should NOT exceed 5 parameters
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[5]+"" });
		}
		/*----------- End of checking ----------*/
		try
		{
			if (isRemote){
				raidcmd.m_device.initRemoteMediaExtents();
			}
			raidcmd.m_device.initAllSMSAndSMP();
		}
		catch (Exception e)	{}
		/*----------- End of init data ----------*/
		try //Get parameter
		{
			vcID = Long.parseLong(arrayParms[1], 16);
		}
		catch (NumberFormatException nfe)
		{
			// Here the error text is printed but 5 is returned in place of the helper's result.
			RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[1]+"" });
			return 5;
		}
		boolean parameterExist = true;
		int iParameterOffset = 2;
		for (; iParameterOffset<arrayParms.length; iParameterOffset++)
		{
			if (arrayParms[iParameterOffset].startsWith("priority="))
			{
				if (arrayParms[iParameterOffset].substring("priority=".length()).equalsIgnoreCase("low"))
				{
					priority = 1;
				}
				else if (arrayParms[iParameterOffset].substring("priority=".length()).equalsIgnoreCase("normal"))
				{
					priority = 3;
				}
				else if (arrayParms[iParameterOffset].substring("priority=".length()).equalsIgnoreCase("high"))
				{
					priority = 5;
				}
				else
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[iParameterOffset]+"" });
				}
				parameterExist = true;
			}			
			else if (arrayParms[iParameterOffset].startsWith("name="))
			{
				name = arrayParms[iParameterOffset].substring("name=".length());
				if ((name.startsWith("\"")&&name.endsWith("\"")) || (name.startsWith("'")&&name.endsWith("'")))
				{
					name = name.substring(1, name.length() - 1);
				}
				if (name.length() > 16)
				{
					return RaidToolLib.lengthTooLong(raidcmd, name);
				}
				else if (name.length() < 1)
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[iParameterOffset]+"" });
				}
				parameterExist = true;
			}
			else if (arrayParms[iParameterOffset].startsWith("op=")){
				if (arrayParms[iParameterOffset].substring("op=".length()).equalsIgnoreCase("pause")){
					op = 0;
				}
				else if (arrayParms[iParameterOffset].substring("op=".length()).equalsIgnoreCase("resume")){
					op = 1;
				}
				else{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[iParameterOffset]+"" });
				}
				parameterExist = true;
			}
			else
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[]{ arrayParms[iParameterOffset]+"" });
			}
		}
		/*----------- End of get parameters ----------*/		
		if (!parameterExist)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		/*----------- End of check parameters ----------*/		
		try
		{
			raidcmd.m_device.initAllSMSAndSMP();
			ArrayList<SMP> tmpSMPs = raidcmd.m_device.dataManager.getEIObjects(32);

			/*---------- Get related objects --------*/
			int i = 0;
			boolean smpFound = false;
			for (;i<tmpSMPs.size();i++)
			{
				SMP smp = null;
				// As with mirrors, a copy pair is matched on both UID and whether its destination
				// is remote.
				if (tmpSMPs.get(i).getSMPUid() == vcID)	{
					if (tmpSMPs.get(i).getDestSMS().isRemote() == isRemote){
						smp = tmpSMPs.get(i);
					}
					else
						continue;
				}
				else
					continue;
				/*---------- Find specific SMP ---------*/
				smpFound = true;
				
				if (priority != -1)
				{
					smp.setPriority(priority);
				}
			
				if (!name.equalsIgnoreCase(""))
				{
					smp.setName(dataServiceCode.preDefinedObjAttribute[0], name);
				}
			
				if (op != -1){
					switch(op){
						case 0:{
							smp.pauseSync();
							break;
						}
						case 1:{
							smp.continueSync();
							break;
						}
						default:{
							break;
						}
					}
				}
			}
			if (!smpFound)
			{ //Could not found specific volume copy
				stdOP.setValues("", 1, 5, "command_set_vc_not_found", new String[]{vcID+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		catch (Exception e)
		{
			raidcmd.println(e.toString());
		}
		return RaidToolLib.Successful(raidcmd);
	}
}
