/*
 * Routes proxy sub-commands to FSS CLI calls: execute splits the parameters, matches the second
 * token against nine names without regard to case and calls one private handler. switch is a Set
 * call that also forwards the third token and 180. The cache and ACL handlers are Set calls parsed
 * by generalSetOneCmdParser. config and status are Get calls. config's reply is parsed here by
 * proxyConfigGetCmdParser, which chooses between two responses, and status's by
 * getCmdParserByInsertingControllerId. Every handler ends in generalOutputSetting and maps the
 * four caught exception types to RaidToolLib codes.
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
import org.json.JSONTokener;

import tool.Tool;

public class Proxy implements ICommand {

	/**
	 * Set from raidcmd each time execute runs.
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
        else if( "switch".equalsIgnoreCase( arrayParms[1] ) ){
            // switch is the only sub-command whose handler reads arrayParms[2]. The others rely on
            // the full command string alone, so they run with just two tokens.
            retCode = proxySwitch( raidcmd, arrayParms, strParams );
        }
        else if( "diskcache".equalsIgnoreCase( arrayParms[1] ) ){
            retCode = proxyDiskcache( raidcmd, arrayParms, strParams );
        }
        else if( "memcache".equalsIgnoreCase( arrayParms[1] ) ){
            retCode = proxyMemcache( raidcmd, arrayParms, strParams );
        }
        else if( "acladd".equalsIgnoreCase( arrayParms[1] ) ){
            retCode = proxyAcladd( raidcmd, arrayParms, strParams );
        }
        else if( "acledit".equalsIgnoreCase( arrayParms[1] ) ){
            retCode = proxyAcledit( raidcmd, arrayParms, strParams );
        }
        else if( "acldel".equalsIgnoreCase( arrayParms[1] ) ){
            retCode = proxyAcldel( raidcmd, arrayParms, strParams );
        }
        else if( "aclmov".equalsIgnoreCase( arrayParms[1] ) ){
            retCode = proxyAclmov( raidcmd, arrayParms, strParams );
        }
        else if( "config".equalsIgnoreCase( arrayParms[1] ) ){
            retCode = proxyConfig( raidcmd, arrayParms, strParams );
        }
        else if( "status".equalsIgnoreCase( arrayParms[1] ) ){
            retCode = proxyStatus( raidcmd, arrayParms, strParams );
        }
        else{
			// Any second token not matched above, including an empty one, ends here.
			retCode = RaidToolLib.unknownParamter(raidcmd);
		}
		
		return retCode;
	}

    /**
     * Passes the token after "switch" and the numeric argument 180 along with the whole command
     * string. It parses with generalSetCmdParser, as the pool Set commands do, rather than with
     * the generalSetOneCmdParser used by the other proxy Set handlers.
     */
    private int proxySwitch( RaidCmd raidcmd, String[] arrayParms , String cmdStr )
    {
    	try {
    		// NOTE: get cli fss command rtn
    		String oriResp = CommandHandler.executeFSSCommand( raidcmd, cmdStr, "proxySwitch", arrayParms[2], 180, "Set" );
    		// NOTE: parse cli fss command rtn
    		JSONObject obj = CommandHandler.generalSetCmdParser( raidcmd, oriResp, "proxySwitch" );
    		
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
     * Uses the four-argument form of executeFSSCommand, with no extra token or numeric value, and
     * parses the reply with generalSetOneCmdParser. memcache and the four ACL handlers below
     * follow exactly this shape and differ only in the key string.
     */
    private int proxyDiskcache( RaidCmd raidcmd, String[] arrayParms , String cmdStr )
    {
    	try {
    		// NOTE: get cli fss command rtn
    		String oriResp = CommandHandler.executeFSSCommand( raidcmd, cmdStr, "proxyDiskcache", "Set" );
    		// NOTE: parse cli fss command rtn
    		JSONObject obj = CommandHandler.generalSetOneCmdParser( raidcmd, oriResp, "proxyDiskcache" );
    		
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
     * Same shape as proxyDiskcache. The "proxyMemcache" key names both the command and the parser
     * entry, so a change to one must be matched in the other.
     */
    private int proxyMemcache( RaidCmd raidcmd, String[] arrayParms , String cmdStr )
    {
    	try {
    		// NOTE: get cli fss command rtn
    		String oriResp = CommandHandler.executeFSSCommand( raidcmd, cmdStr, "proxyMemcache", "Set" );
    		// NOTE: parse cli fss command rtn
    		JSONObject obj = CommandHandler.generalSetOneCmdParser( raidcmd, oriResp, "proxyMemcache" );
    		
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
     * Same shape as proxyDiskcache, keyed "proxyAcladd". Unlike switch, it takes no third token,
     * so whatever entry is being added travels only inside cmdStr.
     */
    private int proxyAcladd( RaidCmd raidcmd, String[] arrayParms , String cmdStr )
    {
    	try {
    		// NOTE: get cli fss command rtn
    		String oriResp = CommandHandler.executeFSSCommand( raidcmd, cmdStr, "proxyAcladd", "Set" );
    		// NOTE: parse cli fss command rtn
    		JSONObject obj = CommandHandler.generalSetOneCmdParser( raidcmd, oriResp, "proxyAcladd" );
    		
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
     * Same shape as proxyAcladd, keyed "proxyAcledit" for both the call and the parse.
     */
    private int proxyAcledit( RaidCmd raidcmd, String[] arrayParms , String cmdStr )
    {
    	try {
    		// NOTE: get cli fss command rtn
    		String oriResp = CommandHandler.executeFSSCommand( raidcmd, cmdStr, "proxyAcledit", "Set" );
    		// NOTE: parse cli fss command rtn
    		JSONObject obj = CommandHandler.generalSetOneCmdParser( raidcmd, oriResp, "proxyAcledit" );
    		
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
     * Same shape as proxyAcladd, keyed "proxyAcldel".
     */
    private int proxyAcldel( RaidCmd raidcmd, String[] arrayParms , String cmdStr )
    {
    	try {
    		// NOTE: get cli fss command rtn
    		String oriResp = CommandHandler.executeFSSCommand( raidcmd, cmdStr, "proxyAcldel", "Set" );
    		// NOTE: parse cli fss command rtn
    		JSONObject obj = CommandHandler.generalSetOneCmdParser( raidcmd, oriResp, "proxyAcldel" );
    		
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
     * Same shape as proxyAcladd, keyed "proxyAclmov". Any position or index arguments stay inside
     * cmdStr, because arrayParms is not read here.
     */
    private int proxyAclmov( RaidCmd raidcmd, String[] arrayParms , String cmdStr )
    {
    	try {
    		// NOTE: get cli fss command rtn
    		String oriResp = CommandHandler.executeFSSCommand( raidcmd, cmdStr, "proxyAclmov", "Set" );
    		// NOTE: parse cli fss command rtn
    		JSONObject obj = CommandHandler.generalSetOneCmdParser( raidcmd, oriResp, "proxyAclmov" );
    		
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
     * The only handler that parses with this class's own proxyConfigGetCmdParser. The
     * "proxyConfig" key it passes is also the property name that parser looks up in
     * RaidCmd.cliFSSCmdExecutType to decide whether two responses are expected.
     */
    private int proxyConfig( RaidCmd raidcmd, String[] arrayParms , String cmdStr )
    {
    	try {
    		// NOTE: get cli fss command rtn
    		String oriResp = CommandHandler.executeFSSCommand( raidcmd, cmdStr, "proxyConfig", "Get" );
    		// NOTE: parse cli fss command rtn
    		JSONObject obj = proxyConfigGetCmdParser( raidcmd, oriResp, "proxyConfig" );
    		
    		return CommandHandler.generalOutputSetting( raidcmd, obj, true );
    		
    	} catch (AgentException e) {
			Tool.printErrorMsg("Failed to execute agent command", e);
			return RaidToolLib.EIException(raidcmd);
		} catch (NASCLIException e) {
    		Tool.printErrorMsg("Failed to execute cli command", e);
    		return RaidToolLib.EIException(raidcmd);
		} catch (JSONException e) {
    		// This also covers a reply whose cliCode array or Return field is missing, because
    		// proxyConfigGetCmdParser reads them with the throwing getJSONArray, getJSONObject and
    		// getString and lets JSONException escape.
    		Tool.printErrorMsg("Failed to parse parameter", e);
    		return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
		} catch (EIException e) {
			Tool.printErrorMsg("Failed to execute ei command", e);
			return RaidToolLib.EIException(raidcmd);
		}
    }

    /**
     * Parses with getCmdParserByInsertingControllerId, which takes only the response and the key,
     * not raidcmd. Its result is printed the same way as the other handlers' results.
     */
    private int proxyStatus( RaidCmd raidcmd, String[] arrayParms , String cmdStr )
    {
    	try {
    		// NOTE: get cli fss command rtn
    		String oriResp = CommandHandler.executeFSSCommand( raidcmd, cmdStr, "proxyStatus", "Get" );
    		// NOTE: parse cli fss command rtn
    		JSONObject obj = CommandHandler.getCmdParserByInsertingControllerId( oriResp, "proxyStatus" );
    		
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
     * Public and static, so it needs no instance. It throws JSONException rather than catching it,
     * which leaves the mapping to an error code to the caller, as proxyConfig does.
     */
    public static JSONObject proxyConfigGetCmdParser( RaidCmd raidcmd, String cmdResp, String propertyKey ) throws JSONException
	{
    	// NOTE: {...}<CRLF>{...}<CRLF>
		JSONObject obj = null;
		// The pattern also removes whitespace around each CRLF, and String.split drops trailing
		// empty strings. So "{...}\r\n{...}\r\n" yields exactly two elements.
		String[] jsonObjStr = cmdResp.split("\\s*\r\n\\s*"); // NOTE: jsonObjStr[0]: agentA rtn, jsonObjStr[1]: agentB rtn
		
		// A missing property defaults to "false". Boolean.parseBoolean is true only for "true" in
		// any letter case, so every other value selects the single-response branch below.
		String propertyVal = RaidCmd.cliFSSCmdExecutType.getProperty(propertyKey, "false");		
		if ( Boolean.parseBoolean( propertyVal ) )
		{
			JSONObject aResp = null;
			JSONObject bResp = null;
			aResp = new JSONObject( new JSONTokener( jsonObjStr[0] ) );
			bResp = new JSONObject( new JSONTokener( jsonObjStr[1] ) );
			// Each status is read from the first element of the cliCode array. The comparisons
			// below ignore case, so "0X0000" also counts as success.
			String aReturn = aResp.getJSONArray( "cliCode" ).getJSONObject(0).getString("Return");
			String bReturn = bResp.getJSONArray( "cliCode" ).getJSONObject(0).getString("Return");
			// If both replies are 0x0000, A's reply is used. If A failed, B's reply is returned
			// whether or not B succeeded; for example A=0x0001 and B=0x0002 gives B. The last
			// branch is reached only when A is 0x0000 and B is not, so this block always assigns
			// obj.
			if ( "0x0000".equalsIgnoreCase(aReturn) && "0x0000".equalsIgnoreCase(bReturn) ){
				obj = aResp;
			}
			else if ( !"0x0000".equalsIgnoreCase(aReturn) ){
				obj = bResp;
			}
			else if ( !"0x0000".equalsIgnoreCase(bReturn) ){
				obj = aResp;
			}
		}
		else
		{	
			// Only the first segment is parsed, and any later segment is ignored.
			obj = new JSONObject( new JSONTokener( jsonObjStr[0] ) );
		}
		
		return obj;
	}
}
