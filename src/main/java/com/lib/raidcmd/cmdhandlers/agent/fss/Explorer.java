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

/**
 * Handles "raidtool explorer app", with the action at index 2. Start and stop send "Set" requests
 * and parse the reply as a set result. Status sends "Get" and uses the service-status parser.
 */
public class Explorer implements ICommand {
    StdOutput stdOP;

    /*
     * (non-Javadoc)
     * 
     * @see com.lib.raidcmd.ICommand#execute(com.lib.raidcmd.RaidCmd, java.lang.String) Execution of command: raidtool explorer app [start | stop | status]
     */
    @Override
    public int execute(RaidCmd raidcmd, String strParams) {

        stdOP = raidcmd.stdOP;
        int retCode = 0;
        // Index 1 must be "app" and index 2 the action, so the split must yield at least three
        // tokens. Both tokens are matched ignoring case.
        String[] arrayParms = CommandHandler.cmdSplit(strParams);
        if (arrayParms.length > 2 && "app".equalsIgnoreCase(arrayParms[1])) {
            if ("start".equalsIgnoreCase(arrayParms[2])) {
                retCode = appStart(raidcmd, arrayParms, strParams);
            } else if ("stop".equalsIgnoreCase(arrayParms[2])) {
                retCode = appStop(raidcmd, arrayParms, strParams);
            } else if ("status".equalsIgnoreCase(arrayParms[2])) {
                retCode = appStatus(raidcmd, arrayParms, strParams);
            } else {
                // An unknown action and an unknown second token give the same unknown-parameter
                // code, so the caller cannot tell which level failed.
                retCode = RaidToolLib.unknownParamter(raidcmd);
            }
        } else {
            retCode = RaidToolLib.unknownParamter(raidcmd);
        }

        return retCode;
    }

    /**
     * raidtool explorer app start
     * 
     * @param arrayParms input parameter
     * @param cmdStr input command string
     * @return RAID Tool return code.
     */
    private int appStart(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
        String oriResp;

        try {
            /* Execute raidtool via agent */
            oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "fileExplorerStart", arrayParms[2], 180, "Set");
            JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "fileExplorerStart");

            /* output setting */
            return CommandHandler.generalOutputSetting(raidcmd, obj, false);
        } catch (AgentException e) {
            /* Agent execute error */
            Tool.printErrorMsg("Failed to execute agent command", e);
            // Agent, CLI and EI failures all map to the EIException return code. Only JSON parse
            // failures produce a Fail with a message.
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
     * raidtool explorer app stop
     * 
     * @param arrayParms input parameter
     * @param cmdStr input command string
     * @return RAID Tool return code.
     */
    private int appStop(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
        String oriResp;

        try {
            /* Execute raidtool via agent */
            oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "fileExplorerStop", arrayParms[2], 180, "Set");
            JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "fileExplorerStop");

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
     * raidtool explorer app status
     * 
     * @param arrayParms input parameter
     * @param cmdStr input command string
     * @return RAID Tool return code.
     */
    private int appStatus(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
        String oriResp;

        try {
            /* Execute raidtool via agent */
            oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "fileExplorerStatus", arrayParms[2], 180, "Get");
            JSONObject obj = CommandHandler.serviceStatusGetCmdParser(oriResp);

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

}
