/*
 * Routes pool sub-commands (create, destroy, status, export, import) to FSS CLI calls. execute
 * splits the raw parameter string, matches the second token without regard to case and calls one
 * private handler. Each handler passes the full, unsplit command string to
 * CommandHandler.executeFSSCommand, parses the reply and prints it through generalOutputSetting.
 * The four Set handlers also pass the third token and a numeric argument. status is a Get call
 * parsed by generalGetCmdParser on "name". Apart from stdOP, which execute overwrites on each
 * call, nothing is kept between calls.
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

public class Pool implements ICommand {

	/**
	 * Set again from raidcmd at the start of every execute call.
	 */
	StdOutput stdOP;
	
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		
        int retCode = 0;
        // The command needs at least two tokens. With fewer, the unknown-parameter code is
        // returned before arrayParms[1] is read.
        String[] arrayParms = CommandHandler.cmdSplit(strParams); // NOTE: convert input string to array form
        if( arrayParms.length < 2 ){
            retCode = RaidToolLib.unknownParamter(raidcmd);
        }
        else if( "create".equalsIgnoreCase( arrayParms[1] ) ){
            retCode = poolCreate( raidcmd, arrayParms, strParams );
        }
        else if( "destroy".equalsIgnoreCase( arrayParms[1] ) ){
            retCode = poolDestroy( raidcmd, arrayParms, strParams );
        }
        else if( "status".equalsIgnoreCase( arrayParms[1] ) ){
            retCode = poolStatus( raidcmd, arrayParms, strParams );
        }
        else if( "export".equalsIgnoreCase( arrayParms[1] ) ){
            retCode = poolExport( raidcmd, arrayParms, strParams );
        }
        else if( "import".equalsIgnoreCase( arrayParms[1] ) ){
            retCode = poolImport( raidcmd, arrayParms, strParams );
        }
        else{
            // Any other second token gets the same unknown-parameter code as a command with too
            // few tokens.
            retCode = RaidToolLib.unknownParamter(raidcmd);
        }
		
		return retCode;
	}

    /**
     * Forwards the whole command string, not the split tokens, with arrayParms[2] and 300 as extra
     * arguments. The destroy, export and import handlers pass 180 in that position. The
     * "poolCreate" key is used for both the command and the parser, so the two must be changed
     * together.
     */
    private int poolCreate( RaidCmd raidcmd, String[] arrayParms , String cmdStr )
    {
    	try {
    		// NOTE: get cli fss command rtn
    		String oriResp = CommandHandler.executeFSSCommand( raidcmd, cmdStr, "poolCreate", arrayParms[2], 300, "Set" );
    		// NOTE: parse cli fss command rtn
    		JSONObject obj = CommandHandler.generalSetCmdParser( raidcmd, oriResp, "poolCreate" );
    		
    		return CommandHandler.generalOutputSetting( raidcmd, obj, true );
    		
    	} catch (AgentException e) {
			// Agent, CLI and EI failures are logged and all return RaidToolLib.EIException's code.
			// Only a JSONException produces a Fail result with a message, passing null as its last
			// argument.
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

    /**
     * Follows the same flow as poolCreate, with 180 as the numeric argument and "poolDestroy" as
     * the key. arrayParms[2] is the token that follows "destroy" in the split input.
     */
    private int poolDestroy( RaidCmd raidcmd, String[] arrayParms , String cmdStr )
    {
    	try {
    		// NOTE: get cli fss command rtn
    		String oriResp = CommandHandler.executeFSSCommand( raidcmd, cmdStr, "poolDestroy", arrayParms[2], 180, "Set" );
    		// NOTE: parse cli fss command rtn
    		JSONObject obj = CommandHandler.generalSetCmdParser( raidcmd, oriResp, "poolDestroy" );
    		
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

    /**
     * Unlike the other pool handlers, this issues a Get call without the third token or a numeric
     * argument. It parses with generalGetCmdParser, which gets the response and the field name
     * "name" rather than raidcmd and the command key.
     */
    private int poolStatus( RaidCmd raidcmd, String[] arrayParms , String cmdStr )
    {
    	try {
    		// NOTE: get cli fss command rtn
    		String oriResp = CommandHandler.executeFSSCommand( raidcmd, cmdStr, "poolStatus", "Get" );
    		// NOTE: parse cli fss command rtn
    		JSONObject obj = CommandHandler.generalGetCmdParser( oriResp, "name" );
    		
    		// The reply of the Get parser goes to the same output routine with the same true flag
    		// as the Set handlers, so all five sub-commands print the same way.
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

    /**
     * Has the same shape as poolDestroy and differs only in the "poolExport" key. The token after
     * "export" is forwarded as arrayParms[2].
     */
    private int poolExport( RaidCmd raidcmd, String[] arrayParms , String cmdStr )
    {
    	try {
    		// NOTE: get cli fss command rtn
    		String oriResp = CommandHandler.executeFSSCommand( raidcmd, cmdStr, "poolExport", arrayParms[2], 180, "Set" );
    		// NOTE: parse cli fss command rtn
    		JSONObject obj = CommandHandler.generalSetCmdParser( raidcmd, oriResp, "poolExport" );
    		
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

    /**
     * Has the same shape as poolExport and uses the "poolImport" key. The token after "import" is
     * forwarded along with 180.
     */
    private int poolImport( RaidCmd raidcmd, String[] arrayParms , String cmdStr )
    {
    	try {
    		// NOTE: get cli fss command rtn
    		String oriResp = CommandHandler.executeFSSCommand( raidcmd, cmdStr, "poolImport", arrayParms[2], 180, "Set" );
    		// NOTE: parse cli fss command rtn
    		JSONObject obj = CommandHandler.generalSetCmdParser( raidcmd, oriResp, "poolImport" );
    		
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
