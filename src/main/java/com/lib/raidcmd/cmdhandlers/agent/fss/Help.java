/*
 * Forwards the whole command line straight to raidcmd.m_device.executeFSSCommand, passing 60, and
 * prints the reply, without going through CommandHandler or any JSON parsing.
 */
package com.lib.raidcmd.cmdhandlers.agent.fss;

import jalterix.AgentException;
import jalterix.NASCLIException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import tool.Tool;

public class Help implements ICommand {

	StdOutput stdOP; 
	
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		int retCode = 0;
		
		String[] arrayParms = CommandHandler.cmdSplit(strParams);
		
		retCode = help(raidcmd, arrayParms, strParams);
		
		return retCode;
	}
	
	private int help(final RaidCmd raidcmd, String[] arrayParms, final String cmdStr) {
		int retCode = 0;
		
		try 
		{
			String oriResp = raidcmd.m_device.executeFSSCommand(cmdStr, 60);
			// The last four characters of the reply are dropped before printing, so the reply must
			// be at least four characters long or substring throws
			// StringIndexOutOfBoundsException.
			oriResp = oriResp.substring(0, oriResp.length() - 4);
			String tmp[] = oriResp.split("\\s*\r\n\\s*");
			raidcmd.println(oriResp.toString());

		} catch (AgentException e) {
			// Only AgentException and NASCLIException are caught here, and both map to
			// RaidToolLib.EIException's code.
			Tool.printErrorMsg("Failed to execute agent command", e);
			retCode = RaidToolLib.EIException(raidcmd);
			
		} catch (NASCLIException e) {
			Tool.printErrorMsg("Failed to execute cli command", e);
			retCode = RaidToolLib.EIException(raidcmd);
			
		}
		
		return retCode;
	}
}
