/*
 * Runs an ifconfig-style command for the inet and inet6 families by splitting the parameter string
 * and choosing one of four handlers from the second and third tokens. Each handler passes the full
 * command string to CommandHandler.executeFSSCommand and parses the returned text into a
 * JSONObject. It then hands that object to generalOutputSetting, whose result becomes the return
 * code. Show requests use "Get" and insert controller IDs under "datalink", while set requests use
 * "Set" and generalSetCmdParser. Exceptions are logged through Tool.printErrorMsg and converted
 * into RaidToolLib status codes.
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

public class Ifconfig implements ICommand {

    /**
     * Reassigned from raidcmd at the start of every execute call, so it always holds the stream of
     * the most recent RaidCmd.
     */
    StdOutput stdOP;

    @Override
    public int execute(RaidCmd raidcmd, String strParams) {
        this.stdOP = raidcmd.stdOP;

        int retCode = 0;
        // Index 1 selects the address family, and index 2 is either "show" or the argument
        // forwarded to a set handler.
        String[] arrayParms = CommandHandler.cmdSplit(strParams);
        // A command with fewer than three tokens is reported as a failure. Any family other than
        // inet or inet6 falls through and returns 0 without doing anything.
        if (arrayParms.length < 3) {
            return RaidToolLib.Fail(raidcmd, "Invalid parameter", null);
        }
        // Matching ignores case, so tokens like [x, "INET6", "SHOW"] still reach inet6Show.
        if ("inet".equalsIgnoreCase(arrayParms[1])) {
            if ("show".equalsIgnoreCase(arrayParms[2])) {
                retCode = inetShow(raidcmd, arrayParms, strParams);
            } else {
                // Any third token other than show lands here, which makes arrayParms[2] the value
                // sent with the set request.
                retCode = inetSetInterface(raidcmd, arrayParms, strParams);
            }
        } else if ("inet6".equalsIgnoreCase(arrayParms[1])) {
            if ("show".equalsIgnoreCase(arrayParms[2])) {
                retCode = inet6Show(raidcmd, arrayParms, strParams);
            } else {
                retCode = inet6SetInterface(raidcmd, arrayParms, strParams);
            }
        }
        return retCode;
    }

    /*
     *   ifconfig inet show
     */
    private int inetShow(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
        try {
            // The untouched cmdStr is sent rather than the split tokens, so executeFSSCommand
            // receives the command exactly as typed.
            String oriResp = CommandHandler.executeFSSCommand(raidcmd,
                    cmdStr, "ifconfigInetShow", "Get");
            // Controller IDs are inserted into the "datalink" part of the response before output,
            // and the same false flag is passed to generalOutputSetting in all four handlers.
            JSONObject obj = CommandHandler.getCmdParserByInsertingControllerId(oriResp, "datalink");
            return CommandHandler.generalOutputSetting(raidcmd, obj, false);
        } catch (AgentException e) {
            Tool.printErrorMsg("Failed to execute agent command", e);
            // Agent, CLI and EI failures all produce the same EIException result, and only the
            // logged message tells them apart. A JSON failure instead returns Fail with "Failed to
            // parse parameter".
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

    /*
     *   ifconfig inet set interface
     */
    private int inetSetInterface(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
        try {
            // arrayParms[2] and 180 are passed along with "Set". The operation name must match the
            // one given to generalSetCmdParser on the next line so both refer to the same request.
            String oriResp = CommandHandler.executeFSSCommand(raidcmd,
                    cmdStr, "ifconfiginetSetInterface", arrayParms[2], 180, "Set");
            JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "ifconfiginetSetInterface");
            return CommandHandler.generalOutputSetting(raidcmd, obj, false);
        } catch (AgentException e) {
            // Only this handler treats an AgentException with status 900 as success, returning
            // Successful without logging. inet6SetInterface reports the same status as an EI
            // failure.
            if (e.status == 900) {
                return RaidToolLib.Successful(raidcmd);
            } else {
                Tool.printErrorMsg("Failed to execute agent command", e);
                return RaidToolLib.EIException(raidcmd);
            }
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

    /*
    ifconfig inet6 set interface
     */
    private int inet6SetInterface(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
        try {
            // Follows the same steps as inetSetInterface but uses the inet6 operation name in both
            // the request and the parser.
            String oriResp = CommandHandler.executeFSSCommand(raidcmd,
                    cmdStr, "ifconfiginet6SetInterface", arrayParms[2], 180, "Set");
            JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "ifconfiginet6SetInterface");
            return CommandHandler.generalOutputSetting(raidcmd, obj, false);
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


    /*
     *   ifconfig inet6 show
     */
    private int inet6Show(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {
        try {
            // Follows the same flow as inetShow but uses the "ifconfigInet6Show" operation, still
            // parsing under "datalink".
            String oriResp = CommandHandler.executeFSSCommand(raidcmd,
                    cmdStr, "ifconfigInet6Show", "Get");
            JSONObject obj = CommandHandler.getCmdParserByInsertingControllerId(oriResp, "datalink");
            return CommandHandler.generalOutputSetting(raidcmd, obj, false);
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
