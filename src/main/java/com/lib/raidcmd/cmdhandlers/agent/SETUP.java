/*
 * Creates numbered subfolders on a file-system virtual volume of the selected controller. execute
 * splits the parameters, takes the controller lock with the session password and sends the keyword
 * subfolders or volume to createFolders. It releases the lock afterwards, whatever the outcome.
 * createFolders checks the volume, then for each count issues a create command through
 * CommandHandler and, when a description was given and creation succeeded, a second command that
 * sets it.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.NASCLIException;
import jalterix.dataService.BAT;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SETUP implements ICommand
{
	StdOutput stdOP;
	public SETUP()
	{
	}
	
	public int execute(RaidCmd raidcmd,String strParams) 
	{
		stdOP=raidcmd.stdOP;
		Device device=raidcmd.m_device;
		int retCode=0;
		String password=raidcmd.m_strPasswd;
		Pattern pat=Pattern.compile(RaidCmd.CmdPattern);
		Matcher mat=pat.matcher(strParams+" ");
		int len=0;
		// Blank matches are skipped in both passes, so the array holds only real tokens.
		while(mat.find())
		{
			
			if("".equals(mat.group().trim()))
			{
				continue;
			}
			len++;
		}
		String [] arrayParms= new String[len];
		
		mat.reset();
		mat=pat.matcher(strParams+" ");
		int idx = 0;
		while(mat.find()){
			if("".equals(mat.group().trim()))
			{
				continue;
			}
			
			arrayParms[idx]=mat.group();
			arrayParms[idx]=arrayParms[idx].trim();
			idx++;
		}
		// Empty parameters are rejected before the device check, so no lock is taken.
		if(arrayParms.length<=0)
		{
			return RaidToolLib.IncompleteCmd(raidcmd);
		}
		if(device==null)
		{
			return RaidToolLib.DeviceNotConnected(raidcmd);
		}
		try
		{
			// A lock failure prints status 13 and returns 13 without running the subcommand.
			device.forceLock(password,0);
		}
		catch (AgentException ae)
		{
			stdOP.setValues("", 1, 13, "", null,
					null, null);
			raidcmd.println(stdOP.getOutput());
			RaidToolLib.printDbg(ae.toString(),ae);
			return 13;
		}
		try
		{
			// The keywords subfolders and volume both lead to createFolders.
			if(arrayParms[0].equalsIgnoreCase("subfolders"))
			{
				retCode=createFolders(raidcmd,arrayParms);
			}
			else if(arrayParms[0].equalsIgnoreCase("volume"))
			{
				retCode=createFolders(raidcmd,arrayParms);
			}
			else
			{
				retCode=RaidToolLib.unknownParamter(raidcmd);
			}
		}
		catch(Exception e)
		{
			retCode = RaidToolLib.Fail(raidcmd);
		}	
		try
		{
			device.unLock();
		}
		catch (Exception e)
		{
		}
		return retCode;
	}	
				
	/**
	 * Expects the keyword, a hex volume ID, the volume name, the subfolder name, then up to two of
	 * desc= and num=, which makes four to six tokens in all.
	 */
	private int createFolders(RaidCmd raidcmd,String[] arrayParms) 
	{
		if(arrayParms.length<4)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if(arrayParms.length>6)
		{
			return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[6]+""});
		}
		
		Device dev=raidcmd.m_device;
		String desc="";
		int count=1;
		long vvID=0;
		int retCode=-1;
		boolean descModified =false;
		// The volume ID is hex, so 1F reads as 31. A bad value throws out to execute, which
		// reports failure.
		vvID=Long.parseLong(arrayParms[1],16);
		String vvName=arrayParms[2];
		String subfolderName=arrayParms[3];
		String pattern="[a-zA-Z0-9-_.]*";
		// The name may use only characters the pattern allows and may not begin with a dash.
		if(!subfolderName.matches(pattern) || subfolderName.startsWith("-")){
			return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{subfolderName});
		}
	
		
		for(int i=4;i<arrayParms.length;i++)
		{
			if(arrayParms[i].startsWith("desc="))
			{
				descModified = true;
				desc=arrayParms[i].substring(5);
				
				if((desc.startsWith("\"") && desc.endsWith("\"")) || (desc.startsWith("'") && desc.endsWith("'")))// strip surrounding ' or "
				{
					desc=desc.substring(1,desc.length()-1);
				}
				
			}
			else if(arrayParms[i].startsWith("num="))
			{
				// num= sets how many folders are made; zero or less runs the loop no times, and
				// retCode stays -1.
				count=Integer.parseInt(arrayParms[i].substring(4));
			}
			else
			{
				return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[i]+""});
			}
		}
		
		// check virtual volume existence
		BAT vv=dev.getVirtualVolObject(vvID);
		if(vv==null)
		{
			return RaidToolLib.notExist(raidcmd,"command_create_part_not_found",new String[]{arrayParms[1]+""});
		}
		// The volume must exist, and its owning BAS must be a file-system volume.
		if(!vv.getOwnBAS().isFSVolume())
		{
			return RaidToolLib.notExist(raidcmd,"command_not_filesystem_volume",new String[]{arrayParms[1]+""});
		}
		//create subfolder
		try
		{
			
			// Folder names get a 1-based suffix, so the name data with num=3 creates data1, data2
			// and data3.
			for(int i = 0; i<count;i++){
				String folderCmd = "folder options "+vv.getBATIdString()+" "+vvName+" -c " + subfolderName +(i+1);
				String oriResp = CommandHandler.executeFSSCommand(raidcmd,folderCmd,"folderOptions",arrayParms[1], 180, "Set");
				JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "folderOptions");
				JSONObject codeObj =obj.getJSONArray("cliCode").getJSONObject(0);
				String code = codeObj.getString("Return");
				// Return drops its first two characters and is read as hex, so a Return of 0x10
				// gives 16; only 0 lets the description step run.
				int intCode = Integer.parseInt(code.substring(2),16);				
				if(descModified && intCode == 0){
					folderCmd = "folder options "+vv.getBATIdString()+" "+vvName+" -x " + subfolderName + (i+1) + " description=\""+desc+"\"";
					oriResp = CommandHandler.executeFSSCommand(raidcmd,folderCmd,"folderOptions",arrayParms[1], 180, "Set");
					obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "folderOptions");
					// retCode keeps only the last folder's result.
					retCode=CommandHandler.generalOutputSetting(raidcmd, obj, true);
				}else{
					retCode=CommandHandler.generalOutputSetting(raidcmd, obj, true);
				}
				
				
			}
		}
		catch(AgentException| NASCLIException |JSONException |  EIException ae)
		{
			retCode = RaidToolLib.Fail(raidcmd);
		}
		
		
		
		
		return retCode;
	}
}
