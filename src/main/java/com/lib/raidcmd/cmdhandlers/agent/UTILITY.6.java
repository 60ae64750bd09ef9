package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.EIException;
import jalterix.data.Channel;
import jalterix.data.IscsiIQN;
import jalterix.data.LunPackage;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class UTILITY implements ICommand
{
	StdOutput stdOP;

	/*
	 * Removes a host LUN mapping: parses channel, id and lun, optionally a
	 * fibre port name (wwn=) or iSCSI host (iqn= / host=), prompts unless
	 * "-y" is given, then deletes the whole mapping or unmaps only the
	 * matching host entry.
	 */
	private int deleteHostLunMap(RaidCmd raidcmd, String[] arrayParms)
	{
		final int UNMAP_LUN = -1;

		final int iChIndex = 1;
		final int iIDIndex = 2;
		final int iLunIndex = 3;
		final int iHostIndex = 4;

		// Needs at least the subcommand slot plus channel, id and lun; later tokens are optional
		// filters or "-y".
		if(arrayParms.length < 4)
			return RaidToolLib.noRequiredParamter(raidcmd);

		int chId = -1, scsiId = -1, lunId = -1;
		try
		{
			chId = Integer.parseInt(arrayParms[iChIndex]);
		}
		catch(NumberFormatException nfe)
		{
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + arrayParms[iChIndex]},null,null);
			raidcmd.println(stdOP.getOutput());
			return 5; // for invalid number.
		}
		try
		{
			scsiId = Integer.parseInt(arrayParms[iIDIndex]);
		}
		catch(NumberFormatException nfe)
		{
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + arrayParms[iIDIndex]},null,null);
			raidcmd.println(stdOP.getOutput());
			return 5; // for invalid number.
		}
		try
		{
			lunId = Integer.parseInt(arrayParms[iLunIndex]);
		}
		catch(NumberFormatException nfe)
		{
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + arrayParms[iLunIndex]},null,null);
			raidcmd.println(stdOP.getOutput());
			return 5; // for invalid number.
		}

		String wwn = null, iqnOrAliasname = null, iqnHexId = null;
		boolean bPrompt = true; // check for "-y"
		// If several wwn=, iqn= or host= tokens are given, the last one of each kind wins; "-y"
		// may appear in any position.
		for(int i=iHostIndex;i<arrayParms.length;i++)
		{
			if(arrayParms[i].startsWith("wwn="))
			{
				wwn = arrayParms[i].substring(4);
				// left-pad the port name with zeros to 16 hex digits
				if(wwn.length()<16)
				{
					wwn = "0000000000000000".concat(wwn);
					// Keeps the last 16 characters, so "1A2B" becomes twelve zeros followed by
					// "1A2B"; a name already 16 or longer is left as it is and is checked below.
					wwn = wwn.substring(wwn.length()-16, wwn.length());
				}
				if(wwn.length() != 16 || !RaidToolLib.checkIsValidFilterHexID(wwn))
				{
					raidcmd.println("Invalid fibre port name: "+wwn+" !\n");
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + wwn},null,null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if(arrayParms[i].startsWith("iqn="))
			{
				if(!raidcmd.m_device.supportIscsiIQN())
				{
					stdOP.setValues("", 1, 14, "", null,null,null);
					raidcmd.println(stdOP.getOutput());
					return 14;
				}
				iqnOrAliasname = arrayParms[i].substring(4);
			}
			else if(arrayParms[i].startsWith("host="))
			{
				if(!raidcmd.m_device.supportIscsiIQN())
				{
					stdOP.setValues("", 1, 11, "command_remove_no_iscsi", null,null,null);
					raidcmd.println(stdOP.getOutput());
					return 11;
				}
				iqnOrAliasname = arrayParms[i].substring(5);
			}
			else if(!arrayParms[i].equalsIgnoreCase("-y"))
			{
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{"" + arrayParms[i]},null,null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
			else
			{
				bPrompt = false; // set as don't prompt.
			}
		}
		
		Channel ch = null;
		
		// Finds the host channel whose physical number equals chId by walking the logical numbers
		// 0 to chCnt-1.
		int chCnt = raidcmd.m_device.getPage00().getHostChannelCount();
		for(int i=0;i<chCnt;i++)
		{
    		// The channel list is fetched again for every logical number i, and only a channel
    		// whose mode has bit 0 set is taken as a host channel.
    		ArrayList chls = raidcmd.m_device.dataManager.getEIObjects(10);
    		Iterator chIter = chls.iterator();
    		while(chIter.hasNext())
    		{
    			Channel tmpChl = (Channel) chIter.next();
    			if(tmpChl.getLogicalChannelNumber() == i && (tmpChl.getChannelMode() & 1)==1)
    			{
    				ch = tmpChl;
    				break;
    			}
    		}
       		// ch can still be null here if no mode-1 channel has logical number i, and the call
       		// then throws a NullPointerException.
       		if(ch.getPhysicalChannelNumber() == chId)
       			break;
       		else
       			ch = null;
		}
		
		if(ch==null)
		{
			stdOP.setValues("", 1, 11, "command_show_map_no_such_ch", new String[]{""+chId},null,null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
		
		if(!RaidToolLib.IsLunExist(raidcmd.m_device, chId, scsiId, lunId))
		{
			stdOP.setValues("", 1, 11, "command_remove_lun_specified_not_find", null,null,null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
			
		IscsiIQN iqn = null;
		
		// A host name given without iSCSI support has already returned 14 or 11, so here it is
		// always looked up when it is present.
		if(raidcmd.m_device.supportIscsiIQN() && iqnOrAliasname!=null)
		{
			// Refreshes the iSCSI host list before it is read; a failure is ignored and the list
			// already held is searched.
			try{ raidcmd.m_device.getAllISCSIHostAttribute(); } catch(Exception e){}
			ArrayList aIQNs = raidcmd.m_device.dataManager.getEIObjects(30);
			boolean bFound = false;
			// The alias is matched first, and the full IQN only if no alias matches, so an alias
			// that equals another host's IQN takes precedence.
			for(int i=0;i<aIQNs.size();i++)
			{
				iqn = (IscsiIQN) aIQNs.get(i);
				if(iqnOrAliasname.equals(iqn.getAliasName()))
				{
					bFound = true;
					break;
				}
			}
			if(!bFound)
			{
				for(int i=0;i<aIQNs.size();i++)
				{
					iqn = (IscsiIQN) aIQNs.get(i);
					if(iqnOrAliasname.equals(iqn.getHostIQN()))
					{
						bFound = true;
						break;
					}
				}
			}
			if(!bFound)
			{
				stdOP.setValues("", 1, 11, "command_remove_iscsi_iqn_not_find", new String[]{""+iqnOrAliasname},null,null);
				raidcmd.println(stdOP.getOutput());
				return 11;				
			}
		}		
		
		try 
		{			
			int startIdx = -1;
			LunPackage fLun = null;
			
			// iqn is only non-null when a host was given and found, because the lookup returns 11
			// when it fails.
			if(iqn!=null)
			{
				iqnHexId = iqn.getHexIdString();
				if (iqn.getHexIdString().length()<16)
				{
					iqnHexId = "0000000000000000".concat(iqn.getHexIdString());
					// The pad is prepended, so the last 16 characters hold the hex id
					// right-aligned; "ABC" becomes thirteen zeros followed by "ABC".
					iqnHexId = iqnHexId.substring(iqn.getHexIdString().length(), 16+ iqn.getHexIdString().length());
				}
				iqnHexId = iqnHexId.toUpperCase();
			}
			
			if(wwn!=null)
			{
				// startIdx is the position of the matching package in the list the device returns,
				// and setHostLun is given that position.
				Vector v = raidcmd.m_device.getHostLun(chId, scsiId, lunId);
				for(int i=0;i<v.size();i++)
				{
					LunPackage lun = (LunPackage) v.get(i);
					// Only packages of type 2 carry a host id to compare against.
					if(lun.getPackageType() == 2)
					{
						if(lun.getHostId().equalsIgnoreCase(wwn))
						{
							startIdx = i;
							fLun = lun; 
							break;
						}
					}
				}
				if(startIdx == -1)
				{
					stdOP.setValues("", 1, 11, "command_remove_fibre_port_name_not_find", null,null,null);
					raidcmd.println(stdOP.getOutput());
					return 11;				
				}
			}
			else if(iqn!=null)
			{			
				Vector v = raidcmd.m_device.getHostLun(chId, scsiId, lunId);
				for(int i=0;i<v.size();i++)
				{
					LunPackage lun = (LunPackage) v.get(i);
					if(lun.getPackageType() == 2)
					{
						if(lun.getHostId().equalsIgnoreCase(iqnHexId))
						{
							startIdx = i;
							fLun = lun; 
							break;
						}
					}
				}
				// wwn is always null in this branch, so a missing iSCSI entry is reported by the
				// next check.
				if(startIdx == -1 && wwn!=null)
				{
					stdOP.setValues("", 1, 11, "command_remove_fibre_port_name_not_find", null,null,null);
					raidcmd.println(stdOP.getOutput());
					return 11;				
				}
				else if (startIdx == -1 && iqnOrAliasname!=null)
				{
					stdOP.setValues("", 1, 11, "command_remove_iscsi_iqn_not_find", new String[]{""+iqnOrAliasname},null,null);
					raidcmd.println(stdOP.getOutput());
					return 11;	
				}
			}
			
			if(bPrompt)
			{
				int tmpretCode = 0;
				try
				{
					// The lock is released so the nested show-map command can run, then it is
					// taken again with the stored password.
					raidcmd.m_device.unLock();
					tmpretCode = raidcmd.executeCommand("utility show map " + chId + " id=" + scsiId + " lun=" + lunId + " -status");
					// Returns without locking again when the nested command reports 1.
					if(tmpretCode == 1)
						return tmpretCode;
					raidcmd.m_device.forceLock(raidcmd.m_strPasswd, 0);
				}
				catch(Exception e)
				{
				}
		
				
				PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to Un-Map lun ? (y or n)");
				if (prompt.DoAsk("y", "n") == false)
					return RaidToolLib.userAbort(raidcmd);
			}
			
			// With no host filter the whole mapping is deleted; otherwise only the matched host
			// entry is unmapped and the others stay.
			if(wwn==null && iqnOrAliasname==null)
				raidcmd.m_device.deleteHostLun(getChannelLogicalFromPhysicalNumber(raidcmd,chId), scsiId, lunId);
			else
				raidcmd.m_device.setHostLun(getChannelLogicalFromPhysicalNumber(raidcmd,chId), scsiId, lunId, startIdx, UNMAP_LUN, fLun.getLogicalVolumeId(), fLun.getPartitionNo());

		} 
		catch (AgentException ae) 
		{			
			stdOP.setValues("", 1, 1, "command_delete_host_lun_map_fail", null,null,null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		} 
		catch (EIException ee) 
		{
			stdOP.setValues("", 1, 21, "", null,null,null);
			raidcmd.println(stdOP.getOutput());
			return 21;
		}
		
		stdOP.setValues("", 1, 0, "", null,null,null);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}
}
