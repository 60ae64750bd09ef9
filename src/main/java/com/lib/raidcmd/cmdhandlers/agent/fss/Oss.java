/*
 * Dispatches on the second word, ignoring case: keygen and keydel are sent as Set requests, and
 * keylist and keynum as Get requests. Anything else, including a missing word, returns the
 * unknown-parameter code. Before a set is sent, its quotes are escaped one level, while gets send
 * the string as typed. Replies are parsed to JSON and printed by generalOutputSetting, and errors
 * are mapped to EIException or Fail codes.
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

public class Oss implements ICommand
{
  StdOutput stdOP;
  @Override
  public int execute(RaidCmd raidcmd, String strParams)
  {
    stdOP = raidcmd.stdOP;
    int retCode = 0;
    String [] arrayParms =  CommandHandler.cmdSplit(strParams);
    // arrayParms[1] is read only when present, so a command with no sub-verb gets the
    // unknown-parameter code.
    if(arrayParms.length < 2) {
      retCode = RaidToolLib.unknownParamter(raidcmd);
    }
    else if("keygen".equalsIgnoreCase(arrayParms[1])) {
      retCode = ossSetCmd(raidcmd, arrayParms, strParams);
    } 
    else if("keydel".equalsIgnoreCase(arrayParms[1])) {
      retCode = ossSetCmd(raidcmd, arrayParms, strParams);
    }        
    else if("keylist".equalsIgnoreCase(arrayParms[1])) {
      retCode = ossGetCmd(raidcmd, arrayParms, strParams);
    }    
    else if("keynum".equalsIgnoreCase(arrayParms[1])) {
      retCode = ossGetCmd(raidcmd, arrayParms, strParams);
    } 
    else {
      retCode = RaidToolLib.unknownParamter(raidcmd);
    }
    return retCode;
  }
  /**
   * Both keygen and keydel land here; the string sent is what tells them apart, since arrayParms
   * is not read.
   */
  private int ossSetCmd(RaidCmd raidcmd, String [] arrayParms, String cmdStr) {
    try {
      // The first replace doubles the backslash of each \" pair, and the second then puts a
      // backslash before every quote. For example, x "y" becomes x \"y\", and \" becomes \\" and
      // then \\\". In the other order, the backslashes added for bare quotes would be doubled
      // again.
      cmdStr = cmdStr.replace("\\\"", "\\\\\"");
      cmdStr = cmdStr.replace("\"", "\\\"");      
      String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "ossSet", "Set");
      JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, oriResp, "ossSet");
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
  
  private int ossGetCmd(RaidCmd raidcmd, String [] arrayParms, String cmdStr) {
    try {
      // Sent under the "ossSet" operation name with the Get kind, with no quote escaping; the
      // reply is parsed with "id" as the key.
      String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "ossSet", "Get");
      JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "id");
      return CommandHandler.generalOutputSetting(raidcmd, obj, false);    
    }
    catch (AgentException e) {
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
