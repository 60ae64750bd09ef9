/*
 * Handles a command whose second word chooses between a set request and a get request: enable,
 * disable, or config followed by more words send a set, and config alone sends a get. Both paths
 * send the whole unsplit command string through CommandHandler.executeFSSCommand, with an
 * operation name and a Get or Set kind. The JSON reply is parsed and handed to
 * generalOutputSetting, whose int becomes the command's return code. Agent, CLI and EI failures
 * are printed and mapped to the EIException code, while JSON failures map to a Fail result.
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

public class NVR implements ICommand
{
  /**
   * Copied from raidcmd.stdOP at the start of each execute call.
   */
  StdOutput stdOP;
  @Override
  public int execute(RaidCmd raidcmd, String strParams)
  {
    stdOP = raidcmd.stdOP;
    int retCode = 0;
    // Index 0 is the command name and index 1 the sub-verb that the switch tests; the split array
    // is used only for these checks, while the unsplit strParams is what gets sent.
    String [] arrayParms =  CommandHandler.cmdSplit(strParams);
    // A command without a word after the command name gets the unknown-parameter code.
    if (arrayParms.length < 2)
      return RaidToolLib.unknownParamter(raidcmd);
    switch(arrayParms[1]){
      case "enable":
        // For "enable", the set request is sent once here and its result is returned directly.
        return nvrSetCmd(raidcmd, arrayParms, strParams);
      case "disable":
        return nvrSetCmd(raidcmd, arrayParms, strParams);
      // Config falls through to the word-count check below instead of returning.
      case "config":
        break;
      default:
        return retCode;
    }    
    // Exactly two words, e.g. "<cmd> config", read the current setting; three or more, e.g. "<cmd>
    // config x", are sent as a set request.
    if (arrayParms.length == 2) {
      retCode = nvrGetCmd(raidcmd, arrayParms, strParams);
    } else {
      retCode = nvrSetCmd(raidcmd, arrayParms, strParams);  
    }    
    return retCode;
  }  
  /**
   * Sends the unchanged command string as an "nvrSet" Set request; arrayParms is not read. The
   * true flag passed to generalOutputSetting is the one the set paths use, where get paths pass
   * false.
   */
  private int nvrSetCmd(RaidCmd raidcmd, String [] arrayParms, String cmdStr) {
    try {
      String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "nvrSet", "Set");
      JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "nvrSet");
      return CommandHandler.generalOutputSetting(raidcmd, obj, true);
    } catch (AgentException e) {
      Tool.printErrorMsg("Failed to execute agent command", e);
      return RaidToolLib.EIException(raidcmd);
    }
    catch (NASCLIException e) {
      Tool.printErrorMsg("Failed to execute cli command", e);
      return RaidToolLib.EIException(raidcmd);
    }
    catch (JSONException e) {
       Tool.printErrorMsg("Failed to parse parameter", e);
       return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
    }
    catch (EIException e) {
      Tool.printErrorMsg("Failed to execute ei command", e);
      return RaidToolLib.EIException(raidcmd);
    }
  }
  private int nvrGetCmd(RaidCmd raidcmd, String [] arrayParms, String cmdStr) {
    try {
      String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "nvrGet", "Get");
      // The reply is parsed with "container_id" as the key given to generalGetCmdParser.
      JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "container_id");
      return CommandHandler.generalOutputSetting(raidcmd, obj, false);
    } catch (AgentException e) {
      Tool.printErrorMsg("Failed to execute agent command", e);
      return RaidToolLib.EIException(raidcmd);
    }
    catch (NASCLIException e) {
      Tool.printErrorMsg("Failed to execute cli command", e);
      return RaidToolLib.EIException(raidcmd);
    }
    catch (JSONException e) {
       Tool.printErrorMsg("Failed to parse parameter", e);
       return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
    }
    catch (EIException e) {
      Tool.printErrorMsg("Failed to execute ei command", e);
      return RaidToolLib.EIException(raidcmd);
    }
  }
}
