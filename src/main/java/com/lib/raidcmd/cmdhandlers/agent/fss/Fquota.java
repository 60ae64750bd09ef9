/*
 * Handles the fquota command: execute splits the parameters with CommandHandler.cmdSplit and
 * routes on the second token, ignoring case, to create, delete or status, and returns
 * RaidToolLib.unknownParamter's code for anything else. Each branch sends the whole original
 * command line, not the tokens, through CommandHandler.executeFSSCommand under its own label. It
 * then parses the reply into a JSONObject and returns generalOutputSetting's code. Agent, CLI and
 * EI exceptions become RaidToolLib.EIException's code, and a JSONException becomes Fail with a
 * parse message.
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

public class Fquota implements ICommand {

	/**
	 * Reassigned from raidcmd.stdOP on every execute call, so it holds the output object of the
	 * last RaidCmd this instance ran.
	 */
	StdOutput stdOP; 
	
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		
		stdOP = raidcmd.stdOP;
		int retCode = 0;
		
		String[] arrayParms = CommandHandler.cmdSplit(strParams);
		
		// arrayParms[1] is read only after the length check, so a bare command with no subcommand
		// gets the unknown-parameter code.
		if (arrayParms.length < 2) {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		} else if ("create".equalsIgnoreCase(arrayParms[1])) {
			retCode = fquotaCreate(raidcmd, arrayParms, strParams);
		} else if ("delete".equalsIgnoreCase(arrayParms[1])) {
			retCode = fquotaDelete(raidcmd, arrayParms, strParams);
		} else if ("status".equalsIgnoreCase(arrayParms[1])) {
			retCode = fquotaStatus(raidcmd, arrayParms, strParams);
		} else {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		}
		
		return retCode;
	}
	/**
	 * Reads arrayParms[2] with no length check, so it expects at least three tokens; that token
	 * and 180 go to executeFSSCommand as a Set labelled fquotaCreate.
	 */
	private int fquotaCreate(final RaidCmd raidcmd, String[] arrayParms, final String cmdStr) {
		int retCode = 0;
		
		try 
		{
			// send command and get JSONResult
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "fquotaCreate", arrayParms[2], 180, "Set");
			
			//Parse Data Content
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "fquotaCreate");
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
	 * Same steps as fquotaCreate under the fquotaDelete label, with the same need for three or
	 * more tokens.
	 */
	private int fquotaDelete(final RaidCmd raidcmd, String[] arrayParms, final String cmdStr) {
		int retCode = 0;
		
		try 
		{
			// send command and get JSONResult
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "fquotaDelete", arrayParms[2], 180, "Set");
			
			//Parse Data Content
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "fquotaDelete");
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
	 * cmdStr is reassigned to its escaped form, and that escaped text is what gets sent.
	 */
	private int fquotaStatus(final RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
		int retCode = 0;
		
		// The order matters so an already escaped quote stays distinct: a"b\"c becomes a"b\\"c
		// after the first replace and a\"b\\\"c after the second.
		cmdStr = cmdStr.replace("\\\"", "\\\\\"");
		cmdStr = cmdStr.replace("\"", "\\\"");
		
		String cmdType = "Get";
		
		// The match is exact and case-sensitive, unlike the subcommand test, and any token counts,
		// so -f anywhere on the line turns the request into a Set.
		for(String parm:arrayParms){
			if (parm.equals("-f")){
				cmdType = "Set";
				break;
			}
		}
		
		try 
		{
			// send command and get JSONResult
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "fquotaStatus", cmdType);
			
			//Parse Data Content
			JSONObject obj;
			
			// A Get reply is read by generalGetCmdParser keyed on "id", and a Set reply by
			// generalSetOneCmdParser under the fquotaStatus label.
			if (cmdType.equals("Get"))
				obj = CommandHandler.generalGetCmdParser(oriResp, "id");
			else
				obj = CommandHandler.generalSetOneCmdParser(raidcmd, oriResp, "fquotaStatus");
				
			// Passes false where create and delete pass true.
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
	
	
}
