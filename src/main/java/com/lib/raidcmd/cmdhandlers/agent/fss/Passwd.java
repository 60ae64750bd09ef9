/*
 * Runs the password-edit command: editPassword escapes quotes in the raw command string, sends it
 * through CommandHandler.executeFSSCommand as a Set call under the "editPassword" key, parses the
 * reply with generalSetCmdParser and prints it with generalOutputSetting. Each of the four caught
 * exception types is logged and turned into a RaidToolLib return code instead of propagating.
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

public class Passwd implements ICommand {

	StdOutput stdOP;
	
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		
        int retCode = 0;
        String[] arrayParms = CommandHandler.cmdSplit(strParams); // NOTE: convert input string to array form
        retCode = editPassword( raidcmd, arrayParms, strParams );
		
		return retCode;
	}

    private int editPassword( RaidCmd raidcmd, String[] arrayParms , String cmdStr )
    {
    	try {
	        // The two replaces must run in this order. The first adds a backslash before each
	        // quote that is already escaped, and the second then escapes every quote. For x"y the
	        // result is x\"y; for a\"b it is a\\\"b. In reverse order, x"y would come out as
	        // x\\"y.
	        cmdStr = cmdStr.replace("\\\"", "\\\\\"");
	        cmdStr = cmdStr.replace("\"", "\\\"");
    		
    		// NOTE: get cli fss command rtn
    		String oriResp = CommandHandler.executeFSSCommand( raidcmd, cmdStr, "editPassword", "Set" );
    		// NOTE: parse cli fss command rtn
    		JSONObject obj = CommandHandler.generalSetCmdParser( raidcmd, oriResp, "editPassword" );
    		
    		return CommandHandler.generalOutputSetting( raidcmd, obj, true );
    		
    	} catch (AgentException e) {
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(raidcmd);
		} catch (NASCLIException e) {
    		Tool.printErrorMsg("Failed to execute cli command", e);
    		return RaidToolLib.EIException(raidcmd);
		} catch (JSONException e) {
    		Tool.printErrorMsg("Failed to parse parameter", e);
    		return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		} catch (EIException e) {
			Tool.printErrorMsg("Failed to execute ei command", e);
			return RaidToolLib.EIException(raidcmd);
		}
    }

}
