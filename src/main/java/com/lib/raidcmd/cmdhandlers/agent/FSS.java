/*
 * Runs FSS sub-commands on the current device. execute takes the device lock, dispatches only when
 * isGS() holds, and releases the lock. Dispatch looks up a class name under "CMD_FSS_" plus the
 * first word, uppercased, creates it by reflection, and passes it the full parameter string.
 * runFSSCmd sends a command through the device, extracts the JSON block framed by CRLF in the
 * reply, and loads its return code, messages and data rows into the shared StdOutput before
 * printing it.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.NASCLIException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import com.lib.raidcmd.utils.Config;
import com.lib.raidcmd.utils.Helper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tool.Tool;

/**
 * This command handle the FSS command send to the server
 * 
 *
 */
public class FSS implements ICommand
{
	
	StdOutput stdOP;

	public int execute(RaidCmd raidcmd, String strParams)
	{
		// Keeps this handler's output field pointing at the RaidCmd's shared output.
		stdOP = raidcmd.stdOP;
		Device device = raidcmd.m_device; 
		String password = raidcmd.m_strPasswd;
		int retCode = 0;
		
		if( device == null )
			return RaidToolLib.DeviceNotConnected(raidcmd);
		
		try {
			// The lock is needed before any sub-command runs; if it cannot be taken, nothing is
			// dispatched.
			device.forceLock(password,0);
		} catch (AgentException ae) {
			return RaidToolLib.DeviceNotLocked(raidcmd);
		}

		if(device.isGS())
		{
			retCode = dispatchFSSCmd(raidcmd, strParams);
		}
		else{
			retCode = RaidToolLib.notSupportFW(raidcmd);
		}
		
		// Unlock errors are ignored, so the return code is that of the dispatch or the
		// not-supported result.
		try {device.unLock();} catch (AgentException e) {}

		
		return retCode;
	}

	//dispatch the FSS sub-command to the command class configured for it
	private int dispatchFSSCmd(RaidCmd raidcmd, String cmd)
	{
	    	int retCode = -1;
        
	    	String[] cmdParam = cmd.split(" ");
        	// Example: "LIST share" looks up the property "CMD_FSS_LIST".
        	String strCommand = "CMD_FSS_" + cmdParam[0];
        	String strCommandClass = Config.getProperty(strCommand.toUpperCase());

        	// If no property exists for the sub-command, -1 is returned and nothing is printed.
        	if( strCommandClass != null )
            	{
                	try
                	{
                		Class cls = Class.forName(strCommandClass);
                		if( cls == null )
                    		{
                        		String strMissing = Helper.getMissingDependantClass(strCommandClass);
                        		if( strMissing != null )
                        			System.err.println("Missing class (" + strMissing + ") required to load command.");
                            	
                            		return -1;
                    		}

                    		// The configured class needs a public no-argument constructor;
                    		// reflection errors are caught below, printed, and give -1.
                    		Constructor aConstructor = cls.getConstructor(null);
                    		ICommand command = (ICommand) aConstructor.newInstance(null);

                    		// The sub-command receives the full string, first word included.
                    		return command.execute(raidcmd, cmd);
                	}
                	catch( Exception e )
                	{
                    		Tool.printErrorMsg("Failed to execute agent class function", e);
                	}
            	}
        
		return retCode;
	}


	//send FSS command to the server and show server return value
	public int runFSSCmd(RaidCmd raidcmd, String cmd) {
		
		String ret = "";
		Device dev = raidcmd.m_device;

		//get the return string and convert it to AgentCode and Error message
		try{			
			ret =  dev.executeFSSCommand(cmd);
			
			int startIndex = ret.indexOf("\r\n" + "{");
			// The end marker is searched from the start marker on; the substring keeps the leading
			// CRLF, which JSONTokener skips as whitespace.
			int endIndex = ret.indexOf("}\r\n", startIndex);
			
			if(startIndex == -1 || endIndex == -1){
				Tool.printErrorMsg("Failed to parse NASCLI return string: " + ret);
				
				return RaidToolLib.Fail(raidcmd,"Failed to parse NASCLI return string", null);
			}
			
			
			String str = ret.substring(startIndex, endIndex + 1);
			
			//convert the return string to json object
			try{
				JSONObject msgObj = new JSONObject(new JSONTokener(str));

				JSONObject codeObj = msgObj.getJSONArray("cliCode").getJSONObject(0);

				String code = codeObj.getString("Return");
				// The first two characters are dropped and the rest is read as hex, e.g. "0x1A"
				// becomes 26.
				int intCode = Integer.parseInt(code.substring(2), 16);

				JSONArray returnCodeList = msgObj.getJSONArray("returnCode");
	
				ArrayList<String> msgkeys = new ArrayList<String>();
				ArrayList<String[]> msgParams = new ArrayList<String[]>();
				
				// With an empty returnCode list, one blank key with no parameters is added, so the
				// output always has one message entry.
				if(returnCodeList.length() > 0){
					for (int i = 0; i < returnCodeList.length(); i++) {
						
						JSONObject error = (JSONObject) returnCodeList.getJSONObject(i);
					      
						msgkeys.add(error.optString("code"));
						msgParams.add(Tool.getStringArrayByJSON(error.optJSONArray("Params")));
					}
				}
				else{
					msgkeys.add("");
					msgParams.add(new String[0]);
				}
	
				ArrayList<String> itemList = new ArrayList<String>();
				// len is the number of data rows, or 0 when "data" is absent.
				int len = msgObj.optJSONArray("data") == null ? 0 : msgObj.optJSONArray("data").length();
				ArrayList<String>[] valueList = new ArrayList[len];
				
				for(int i = 0; i < len; i++){valueList[i] = new ArrayList<String>();}
				
				//get the value of data
				if(len > 0){
					// Column names come from the first row's keys; a later row missing a key makes
					// getString throw, which gives "Failed to parse parameter".
					JSONObject obj = msgObj.optJSONArray("data").getJSONObject(0);
	
					//add value in itemList
					for (Iterator it = obj.keys(); it.hasNext();) {
						String key = (String) it.next();
						itemList.add(key);
	
						for(int i = 0; i < len; i++){
							JSONObject dataObj = msgObj.optJSONArray("data")
									.getJSONObject(i);
							// add value in valueList
							valueList[i].add(dataObj.getString(key));
						}
					}
				}
	
				raidcmd.stdOP.setValues("", 2, intCode, msgkeys, msgParams, itemList, valueList, msgObj.optJSONArray("data"));
			    
				//output the result
			   	raidcmd.println(raidcmd.stdOP.getOutput());
			    
			   	// The parsed device code, not a local status, is the command result.
			   	return intCode;
			
			}catch(JSONException e){
				return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
			}

		}catch(AgentException e)
		{
			// Agent and NASCLI failures both print the error and give the same EIException result.
			Tool.printErrorMsg("Failed to execute agent command", e);
			
			return RaidToolLib.EIException(raidcmd);
		} catch (NASCLIException e) {
			
			Tool.printErrorMsg("Failed to execute agent command", e);
			
			return RaidToolLib.EIException(raidcmd);
		}
	}
}
