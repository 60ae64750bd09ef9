/*
 * Handles the ipblock command family: execute matches the second token, ignoring case, against six
 * subcommands and returns RaidToolLib.unknownParamter's code for a missing or unmatched one.
 * status, num and list are sent as Get, each parsed by generalGetCmdParser under its own key and
 * printed with generalOutputSetting's flag false. delete, options and addfail are sent as Set,
 * parsed by generalSetCmdParser under their label and printed with the flag true. Every method
 * passes the whole original command line, not the tokens, to CommandHandler.executeFSSCommand, and
 * maps agent, CLI and EI exceptions to RaidToolLib.EIException's code and a JSONException to Fail.
 */
package com.lib.raidcmd.cmdhandlers.agent.fss;

import jalterix.AgentException;
import jalterix.EIException;
import jalterix.NASCLIException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import org.json.JSONException;
import org.json.JSONObject;

import tool.Tool;

public class IPBlock implements ICommand {

	/**
	 * Reassigned from raidcmd.stdOP each time execute runs, so it reflects the last RaidCmd
	 * handled.
	 */
	StdOutput stdOP; 
	
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		int retCode = 0;
		
		String[] arrayParms = CommandHandler.cmdSplit(strParams);
		
		// arrayParms[1] is read only when present, so a command with no subcommand is reported as
		// an unknown parameter.
		if (arrayParms.length < 2) {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		} else if ("status".equalsIgnoreCase(arrayParms[1])) {
			retCode = ipBlockStatus(raidcmd, arrayParms, strParams);
		} else if ("num".equalsIgnoreCase(arrayParms[1])) {
			retCode = ipBlockNum(raidcmd, arrayParms, strParams);
		} else if ("list".equalsIgnoreCase(arrayParms[1])) {
			retCode = ipBlockList(raidcmd, arrayParms, strParams);
		} else if ("delete".equalsIgnoreCase(arrayParms[1])) {
			retCode = ipBlockDelete(raidcmd, arrayParms, strParams);
		} else if ("options".equalsIgnoreCase(arrayParms[1])) {
			retCode = ipBlockOptions(raidcmd, arrayParms, strParams);
		} else if ("addfail".equalsIgnoreCase(arrayParms[1])) {
			retCode = ipBlockAddFail(raidcmd, arrayParms, strParams);
		} else {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		}
		
		return retCode;
	}
	/**
	 * Sends the line as a Get labelled ipblockStatus; the reply is parsed by generalGetCmdParser
	 * keyed on "period".
	 */
	private int ipBlockStatus(final RaidCmd raidcmd, String[] arrayParms, final String cmdStr) {
		int retCode = 0;
		
		try 
		{
			// send command and get JSONResult
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "ipblockStatus", "Get");
			
			//Parse Data Content
			JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "period");
			retCode = CommandHandler.generalOutputSetting(raidcmd, obj, false);
    		
		} catch (AgentException e) {
			// Each method catches its own failures, turning agent, CLI and EI exceptions into
			// RaidToolLib.EIException's code and a JSONException into Fail with the parse message,
			// so no exception leaves execute from these calls.
			Tool.printErrorMsg("Failed to execute agent command", e);
			retCode = RaidToolLib.EIException(raidcmd);
			
		} catch (NASCLIException e) {
			Tool.printErrorMsg("Failed to execute cli command", e);
			retCode = RaidToolLib.EIException(raidcmd);
			
		} catch (JSONException e) {
			Tool.printErrorMsg("Failed to parse parameter", e);
			retCode = RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		
		} catch (EIException e) {
			Tool.printErrorMsg("Failed to execute ei command", e);
			retCode = RaidToolLib.EIException(raidcmd);
		}
		
		return retCode;
	}
	/**
	 * Sends the line as a Get labelled ipblockNum and parses the reply keyed on "number".
	 */
	private int ipBlockNum(final RaidCmd raidcmd, String[] arrayParms, final String cmdStr) {
		int retCode = 0;
		
		try 
		{
			// send command and get JSONResult
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "ipblockNum", "Get");
			
			//Parse Data Content
			JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "number");
			retCode = CommandHandler.generalOutputSetting(raidcmd, obj, false);
    		
		} catch (AgentException e) {
			Tool.printErrorMsg("Failed to execute agent command", e);
			retCode = RaidToolLib.EIException(raidcmd);
			
		} catch (NASCLIException e) {
			Tool.printErrorMsg("Failed to execute cli command", e);
			retCode = RaidToolLib.EIException(raidcmd);
			
		} catch (JSONException e) {
			Tool.printErrorMsg("Failed to parse parameter", e);
			retCode = RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		
		} catch (EIException e) {
			Tool.printErrorMsg("Failed to execute ei command", e);
			retCode = RaidToolLib.EIException(raidcmd);
		}
		
		return retCode;
	}
	/**
	 * Sends the line as a Get labelled ipblockList and parses the reply keyed on "ip".
	 */
	private int ipBlockList(final RaidCmd raidcmd, String[] arrayParms, final String cmdStr) {
		int retCode = 0;
		
		try 
		{
			// send command and get JSONResult
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "ipblockList", "Get");
			
			//Parse Data Content
			JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "ip");
			retCode = CommandHandler.generalOutputSetting(raidcmd, obj, false);
    
		} catch (AgentException e) {
			Tool.printErrorMsg("Failed to execute agent command", e);
			retCode = RaidToolLib.EIException(raidcmd);
			
		} catch (NASCLIException e) {
			Tool.printErrorMsg("Failed to execute cli command", e);
			retCode = RaidToolLib.EIException(raidcmd);
			
		} catch (JSONException e) {
			Tool.printErrorMsg("Failed to parse parameter", e);
			retCode = RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		
		} catch (EIException e) {
			Tool.printErrorMsg("Failed to execute ei command", e);
			retCode = RaidToolLib.EIException(raidcmd);
		}
		
		return retCode;
	}
	/**
	 * Uses the four-argument executeFSSCommand, so no token after the subcommand is read here; the
	 * reply is parsed under the ipblockDelete label.
	 */
	private int ipBlockDelete(final RaidCmd raidcmd, String[] arrayParms, final String cmdStr) {
		int retCode = 0;
		
		try 
		{
			// send command and get JSONResult
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "ipblockDelete", "Set");
			
			//Parse Data Content
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "ipblockDelete");
			retCode = CommandHandler.generalOutputSetting(raidcmd, obj, true);
    		
		} catch (AgentException e) {
			Tool.printErrorMsg("Failed to execute agent command", e);
			retCode = RaidToolLib.EIException(raidcmd);
			
		} catch (NASCLIException e) {
			Tool.printErrorMsg("Failed to execute cli command", e);
			retCode = RaidToolLib.EIException(raidcmd);
			
		} catch (JSONException e) {
			Tool.printErrorMsg("Failed to parse parameter", e);
			retCode = RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		
		} catch (EIException e) {
			Tool.printErrorMsg("Failed to execute ei command", e);
			retCode = RaidToolLib.EIException(raidcmd);
		}
		
		return retCode;
	}
	/**
	 * Sends the line as a Set labelled ipblockOptions, with no extra argument, and parses the
	 * reply under that label.
	 */
	private int ipBlockOptions(final RaidCmd raidcmd, String[] arrayParms, final String cmdStr) {
		int retCode = 0;
		
		try 
		{
			// send command and get JSONResult
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "ipblockOptions", "Set");
			
			//Parse Data Content
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "ipblockOptions");
			retCode = CommandHandler.generalOutputSetting(raidcmd, obj, true);
    		
		} catch (AgentException e) {
			Tool.printErrorMsg("Failed to execute agent command", e);
			retCode = RaidToolLib.EIException(raidcmd);
			
		} catch (NASCLIException e) {
			Tool.printErrorMsg("Failed to execute cli command", e);
			retCode = RaidToolLib.EIException(raidcmd);
			
		} catch (JSONException e) {
			Tool.printErrorMsg("Failed to parse parameter", e);
			retCode = RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		
		} catch (EIException e) {
			Tool.printErrorMsg("Failed to execute ei command", e);
			retCode = RaidToolLib.EIException(raidcmd);
		}
		
		return retCode;
	}
	/**
	 * The only method in this class that escapes quotes before sending; cmdStr is reassigned, so
	 * the escaped text is what executeFSSCommand receives.
	 */
	private int ipBlockAddFail(final RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		int retCode = 0;
		
		try 
		{
			// Two-step escaping: x "y" becomes x \"y\", while an already escaped \" becomes \\\"
			// because the first replace doubles its backslash before the second escapes the quote.
			cmdStr = cmdStr.replace("\\\"", "\\\\\"");
			cmdStr = cmdStr.replace("\"", "\\\"");
			
			// send command and get JSONResult
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "ipblockAddFail", "Set");
			
			//Parse Data Content
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "ipblockAddFail");
			retCode = CommandHandler.generalOutputSetting(raidcmd, obj, true);
    		
		} catch (AgentException e) {
			Tool.printErrorMsg("Failed to execute agent command", e);
			retCode = RaidToolLib.EIException(raidcmd);
			
		} catch (NASCLIException e) {
			Tool.printErrorMsg("Failed to execute cli command", e);
			retCode = RaidToolLib.EIException(raidcmd);
			
		} catch (JSONException e) {
			Tool.printErrorMsg("Failed to parse parameter", e);
			retCode = RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		
		} catch (EIException e) {
			Tool.printErrorMsg("Failed to execute ei command", e);
			retCode = RaidToolLib.EIException(raidcmd);
		}
		
		return retCode;
	}
}
