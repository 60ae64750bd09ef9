/*
 * Routes the dns command to add, delete or show handlers by its second token and returns the int
 * return code from whichever one runs. Each handler sends the whole command string through
 * CommandHandler.executeFSSCommand with its own operation name, tagging add and delete as "Set"
 * and show as "Get". It then parses the reply and passes the resulting JSONObject to
 * generalOutputSetting with the flag set to true. Add and delete share generalSetCmdParser, while
 * show uses dnsGetCmdParser, which takes only the reply. Exceptions from the agent, CLI or EI
 * layers return the EIException code, and JSON errors return a Fail result.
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

public class Dns implements ICommand {
    /**
     * Output handle refreshed from raidcmd on every execute call.
     */
    StdOutput stdOP;

    /*
     * (non-Javadoc)
     * 
     * @see com.lib.raidcmd.ICommand#execute(com.lib.raidcmd.RaidCmd, java.lang.String) Execution of command: raidtool dns [add | delete | show]
     */
    @Override
    public int execute(RaidCmd raidcmd, String strParams) {
        stdOP = raidcmd.stdOP;
        int retCode = 0;
        String[] arrayParms = CommandHandler.cmdSplit(strParams);
        // This guard keeps the index 1 lookups below in range; a bare dns command with no
        // subcommand returns unknownParamter.
        if (arrayParms.length < 2) {
            retCode = RaidToolLib.unknownParamter(raidcmd);
        } else if ("add".equalsIgnoreCase(arrayParms[1])) {
            retCode = addDNS(raidcmd, arrayParms, strParams);
        } else if ("delete".equalsIgnoreCase(arrayParms[1])) {
            retCode = deleteDNS(raidcmd, arrayParms, strParams);
        }else if ("show".equalsIgnoreCase(arrayParms[1])) {
            retCode = showDNS(raidcmd, arrayParms, strParams);
        } else {
            retCode = RaidToolLib.unknownParamter(raidcmd);
        }

        return retCode;
    }

    /**
     * raidtool dns add
     */
    private int addDNS(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
        String oriResp;

        try {
            // Add and delete differ only in operation name: addDNS here versus deleteDNS, each
            // passed again to generalSetCmdParser.
            oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "addDNS", "Set");
            JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "addDNS");

            return CommandHandler.generalOutputSetting(raidcmd, obj, true);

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
     * raidtool dns delete
     */
    private int deleteDNS(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
        String oriResp;

        try {
            oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "deleteDNS", "Set");
            JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "deleteDNS");

            return CommandHandler.generalOutputSetting(raidcmd, obj, true);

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
     * raidtool dns show
     */
    private int showDNS(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
        String oriResp;

        try {
            oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "showDNS", "Get");
            // Unlike add and delete, the reply is parsed by dnsGetCmdParser, which receives
            // neither raidcmd nor an operation name.
            JSONObject obj = CommandHandler.dnsGetCmdParser(oriResp);

            return CommandHandler.generalOutputSetting(raidcmd, obj, true);

        } catch (AgentException e) {
            Tool.printErrorMsg("Failed to execute agent command", e);
            return RaidToolLib.EIException(raidcmd);
        } catch (NASCLIException e) {
            Tool.printErrorMsg("Failed to execute cli command", e);
            return RaidToolLib.EIException(raidcmd);
        } catch (JSONException e) {
            // JSON errors are the only case that returns a Fail result; the agent, CLI and EI
            // catches around it all return the EIException code.
            Tool.printErrorMsg("Failed to parse parameter", e);
            return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
        } catch (EIException e) {
            Tool.printErrorMsg("Failed to execute ei command", e);
            return RaidToolLib.EIException(raidcmd);
        }
    }
}
