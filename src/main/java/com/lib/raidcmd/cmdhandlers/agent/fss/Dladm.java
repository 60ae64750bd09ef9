/*
 * Dispatches the dladm command to a show or set handler based on its second token. Each handler
 * forwards the whole command string to CommandHandler.executeFSSCommand, parses the reply into a
 * JSONObject and hands it to CommandHandler.generalOutputSetting, whose result is the return code.
 * Show tags the request "Get" and parses with the "datalink" key; set tags it "Set" and parses
 * under the "dladmSet" name. Agent, CLI and EI failures all map to RaidToolLib.EIException, while
 * JSON failures map to RaidToolLib.Fail with a fixed message.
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

public class Dladm implements ICommand {
    /**
     * Output handle copied from the caller's RaidCmd at the start of every execute call.
     */
    StdOutput stdOP;

    /*
     * (non-Javadoc)
     * 
     * @see com.lib.raidcmd.ICommand#execute(com.lib.raidcmd.RaidCmd, java.lang.String) Execution of command: raidtool dladm [show | set]
     */
    @Override
    public int execute(RaidCmd raidcmd, String strParams) {

        stdOP = raidcmd.stdOP;
        int retCode = 0;
        String[] arrayParms = CommandHandler.cmdSplit(strParams);
        // With fewer than two tokens there is no subcommand, so index 1 is read only after this
        // check; a lone dladm token falls through to unknownParamter.
        if (arrayParms.length < 2) {
            retCode = RaidToolLib.unknownParamter(raidcmd);
        } else if ("show".equalsIgnoreCase(arrayParms[1])) {
            retCode = Show(raidcmd, arrayParms, strParams);
        } else if ("set".equalsIgnoreCase(arrayParms[1])) {
            retCode = dladmSet(raidcmd, arrayParms, strParams);
        } else {
            retCode = RaidToolLib.unknownParamter(raidcmd);
        }

        return retCode;
    }

    /**
     * raidtool dladm show
     * 
     * @param arrayParms input parameter
     * @param cmdStr input command string
     * @return RAID Tool return code.
     */
    private int Show(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
        String oriResp;

        try {
            /* Execute raidtool via agent */
            oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "dladmShow", "Get");
            // The raw reply is turned into a JSONObject by the parser that takes the "datalink"
            // key, rather than by the generic set parser that dladmSet uses.
            JSONObject obj = CommandHandler.getCmdParserByInsertingControllerId(oriResp, "datalink");

            /* output setting */
            return CommandHandler.generalOutputSetting(raidcmd, obj, false);
        } catch (AgentException e) {
            /* Agent execute error */
            Tool.printErrorMsg("Failed to execute agent command", e);
            return RaidToolLib.EIException(raidcmd);
        } catch (NASCLIException e) {
            /* CLI execute error */
            Tool.printErrorMsg("Failed to execute cli command", e);
            return RaidToolLib.EIException(raidcmd);
        } catch (JSONException e) {
            /* JSON parsing error */
            Tool.printErrorMsg("Failed to parse parameter", e);
            return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
        } catch (EIException e) {
            /* EI command execute error */
            Tool.printErrorMsg("Failed to execute ei command", e);
            return RaidToolLib.EIException(raidcmd);
        }
    }

    /**
     * raidtool dladm set
     */
    private int dladmSet(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
        String oriResp;

        try {

            // The same operation name, dladmSet, is given both to the executor and to
            // generalSetCmdParser on the next line.
            oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "dladmSet", "Set");
            JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "dladmSet");

            return CommandHandler.generalOutputSetting(raidcmd, obj, false);

        } catch (AgentException e) {
            Tool.printErrorMsg("Failed to execute agent command", e);
            return RaidToolLib.EIException(raidcmd);
        } catch (NASCLIException e) {
            Tool.printErrorMsg("Failed to execute cli command", e);
            return RaidToolLib.EIException(raidcmd);
        } catch (JSONException e) {
            // A malformed reply yields a Fail result with a fixed message and null as the last
            // argument, unlike the three execution failures, which all return the EIException
            // code.
            Tool.printErrorMsg("Failed to parse parameter", e);
            return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
        } catch (EIException e) {
            Tool.printErrorMsg("Failed to execute ei command", e);
            return RaidToolLib.EIException(raidcmd);
        }
    }
}
