/*
 * Runs a single read: the whole parameter string is sent unchanged as a "netNumberShow" Get
 * request. The reply is parsed by netNumberGetCmdParser with the key "total", and the resulting
 * object is printed through generalOutputSetting.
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

public class NetNumber implements ICommand
{
  StdOutput stdOP;
  @Override
  public int execute(RaidCmd raidcmd, String strParams)
  {
    stdOP = raidcmd.stdOP;
    int retCode = 0;
    String [] arrayParms =  CommandHandler.cmdSplit(strParams);
    // No sub-verb or word-count check is made, so every call goes straight to the agent, whatever
    // words follow the command name.
    retCode = showNetNumber(raidcmd, arrayParms, strParams);
    return retCode;
  }  
  private int showNetNumber(RaidCmd raidcmd, String [] arrayParms, String cmdStr) {
    try {
      String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "netNumberShow", "Get");
      JSONObject obj = CommandHandler.netNumberGetCmdParser(oriResp, "total");
      return CommandHandler.generalOutputSetting(raidcmd, obj, false);
    }
    catch (AgentException e) {
      // Agent, CLI and EI errors share the EIException return code; only a JSON parse failure
      // returns the Fail code with its own message.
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
