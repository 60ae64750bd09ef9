/*
 * Routes a listing command by its exact, case-sensitive second word to one of eight handlers:
 * folder, share, user, group, their member lists, and LDAP users, groups and group members. Each
 * handler checks its own minimum word count, then sends the command string to the agent under a
 * named Get operation. The JSON reply is parsed on a key field and printed through
 * generalOutputSetting or dynamicKeyOutputSetting. User and group listings also accept a slotA or
 * slotB word that sends a direct per-slot request. They also accept a "-n 0" pair, which switches
 * parsing to an "updating" field. Every handler maps agent, CLI and EI failures to the EIException
 * code and JSON failures to a Fail result.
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

public class Pagelist implements ICommand
{
  StdOutput stdOP;
  @Override
  public int execute(RaidCmd raidcmd, String strParams)
  {
    stdOP = raidcmd.stdOP;
    int retCode = 0;
    String [] arrayParms =  CommandHandler.cmdSplit(strParams);
    // Only the sub-verb is required here; each handler enforces its own longer minimum before
    // contacting the agent.
    if (arrayParms.length < 2)
      return RaidToolLib.unknownParamter(raidcmd);
    // A switch on a string matches exactly, so "Folder" or "USER" falls to the unknown-parameter
    // code.
    switch(arrayParms[1]){
      case "folder":
        retCode = pageListFolder(raidcmd, arrayParms, strParams);
        break;
      case "share":
        retCode = pageListShare(raidcmd, arrayParms, strParams);
        break;
      case "groupmember":
        retCode = pageListGroupMember(raidcmd, arrayParms, strParams);
        break;
      case "ldapuser":
        retCode = pageListLDAPUser(raidcmd, arrayParms, strParams);
        break;
      case "ldapgroup":
        retCode = pageListLDAPGroup(raidcmd, arrayParms, strParams);
        break;
      case "user":
        retCode = pageListUser(raidcmd, arrayParms, strParams);
        break;
      case "group":
        retCode = pageListGroup(raidcmd, arrayParms, strParams);
        break;
      case "ldapgroupmember":
        retCode = pageListLDAPGroupMember(raidcmd, arrayParms, strParams);
        break;        
      default: 
        retCode = RaidToolLib.unknownParamter(raidcmd);
      }
    return retCode;
  }  
  /**
   * Requires five or more words (length > 4), one more than the LDAP user and group listings. It
   * shares their "pagelistLDAPData" operation and parses the reply with "name" as the key.
   */
  private int pageListLDAPGroupMember(RaidCmd raidcmd, String [] arrayParms, String cmdStr) {
    try {
      if (arrayParms.length > 4) {  
        String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "pagelistLDAPData", "Get");
        JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "name");
        return CommandHandler.generalOutputSetting(raidcmd, obj, false);  
      } else { 
        return RaidToolLib.noRequiredParamter(raidcmd);
      } 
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
  /**
   * Requires four or more words; it uses the same "pagelistLDAPData" operation as the other LDAP
   * listings, keyed on "cn".
   */
  private int pageListLDAPGroup(RaidCmd raidcmd, String [] arrayParms, String cmdStr) {
    try {
      if (arrayParms.length > 3) {  
        String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "pagelistLDAPData", "Get");
        JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "cn");
        return CommandHandler.generalOutputSetting(raidcmd, obj, false);  
      } else { 
        return RaidToolLib.noRequiredParamter(raidcmd);
      } 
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
  /**
   * Same as the LDAP group listing, but entries are keyed on "uid".
   */
  private int pageListLDAPUser(RaidCmd raidcmd, String [] arrayParms, String cmdStr) {
    try {
      if (arrayParms.length > 3) {  
        String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "pagelistLDAPData", "Get");
        JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "uid");
        return CommandHandler.generalOutputSetting(raidcmd, obj, false);  
      } else { 
        return RaidToolLib.noRequiredParamter(raidcmd);
      } 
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
  /**
   * There are three cases. A third word of slotA or slotB, in any case, queries that slot
   * directly. Otherwise four or more words give a paged list, and fewer return the
   * missing-parameter code.
   */
  private int pageListGroup(RaidCmd raidcmd, String [] arrayParms, String cmdStr) {
    try {
      if (arrayParms.length > 2 && (arrayParms[2].equalsIgnoreCase("slotA") || arrayParms[2].equalsIgnoreCase("slotB"))) {
        // The slot word is removed from the string and passed as its own argument; String.replace
        // removes every occurrence of that exact text as typed and leaves the surrounding spaces.
        cmdStr = cmdStr.replace(arrayParms[2], "");
        // This overload also takes the slot word and the value 60; the folder listing passes 180
        // in the same position.
        String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "pagelistGroupSingle", arrayParms[2], 60, "Get");
        // The reply is split at CRLF breaks, with any whitespace around them, and only the first
        // piece is parsed. For example, "{a}\r\n{b}" yields {a}, and later pieces are ignored.
        String[] jsonObjStr = oriResp.split("\\s*\r\n\\s*");
        JSONObject obj = new JSONObject(new JSONTokener(jsonObjStr[0]));
        return CommandHandler.generalOutputSetting(raidcmd, obj, false);  
      } else if (arrayParms.length > 3) {
        boolean isUpdateStatus = false;
        // Scans every word for "-n" followed directly by "0". For example, "-n 0" sets the flag,
        // while "-n 10" or a trailing "-n" does not; the i + 1 test keeps a final "-n" from
        // reading past the array.
        for (int i=0; i<arrayParms.length; i++) { 
          if (arrayParms[i].equals("-n") && i + 1 < arrayParms.length && arrayParms[i+1].equals("0")) {
            isUpdateStatus = true;
            break;
          } 
        }          
        String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "pagelistGroup", "Get");
        // With -n 0, the reply is parsed on "updating" and printed with the true flag that set
        // paths use; otherwise entries are keyed on "gid" and printed as a normal get.
        if (isUpdateStatus) {
          JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "updating");
          return CommandHandler.generalOutputSetting(raidcmd, obj, true); 
        } else {
          JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "gid");
          return CommandHandler.generalOutputSetting(raidcmd, obj, false);  
        } 
      } else { 
        return RaidToolLib.noRequiredParamter(raidcmd);
      }  
    } catch (AgentException e) {
      Tool.printErrorMsg("Failed to execute agent command", e);
      return RaidToolLib.EIException(raidcmd);
    }
    catch (NASCLIException e) {
      Tool.printErrorMsg("Failed to execute cli command", e);
      return RaidToolLib.EIException(raidcmd);
    }
    catch (JSONException e) {
       // This also catches a failure of the direct JSONObject construction in the slot branch, not
       // only of generalGetCmdParser.
       Tool.printErrorMsg("Failed to parse parameter", e);
       return RaidToolLib.Fail(raidcmd, "Failed to parse parameter", null);
    }
    catch (EIException e) {
      Tool.printErrorMsg("Failed to execute ei command", e);
      return RaidToolLib.EIException(raidcmd);
    }    
  }
  /**
   * Same three-way split as pageListGroup, using the "pagelistUserSingle" and "pagelistUser"
   * operations and keying list entries on "uid".
   */
  private int pageListUser(RaidCmd raidcmd, String [] arrayParms, String cmdStr) {
    try {
      if (arrayParms.length > 2 && (arrayParms[2].equalsIgnoreCase("slotA") || arrayParms[2].equalsIgnoreCase("slotB"))) {
        cmdStr = cmdStr.replace(arrayParms[2], "");
        String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "pagelistUserSingle", arrayParms[2], 60, "Get");      
        String[] jsonObjStr = oriResp.split("\\s*\r\n\\s*");
        JSONObject obj = new JSONObject(new JSONTokener(jsonObjStr[0]));
        return CommandHandler.generalOutputSetting(raidcmd, obj, false);
      } else if (arrayParms.length > 3) {
        boolean isUpdateStatus = false;
        for (int i=0; i<arrayParms.length; i++) { 
          if (arrayParms[i].equals("-n") && i + 1 < arrayParms.length && arrayParms[i+1].equals("0")) {
            isUpdateStatus = true;
            break;
          } 
        }          
        // Only the paged user request has its quotes escaped, each \" first gaining a backslash
        // and then every quote; the slot branch above sends its string without this step.
        cmdStr = cmdStr.replace("\\\"", "\\\\\"");
        cmdStr = cmdStr.replace("\"", "\\\"");          
        String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "pagelistUser", "Get");
        if (isUpdateStatus) {
          JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "updating");
          return CommandHandler.generalOutputSetting(raidcmd, obj, true); 
        } else {
          JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "uid");
          return CommandHandler.generalOutputSetting(raidcmd, obj, false);  
        } 
      } else { 
        return RaidToolLib.noRequiredParamter(raidcmd);
      } 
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
  /**
   * Exactly two words list folders with no extra argument. Four or more go through
   * executeFSSPathCommand with the third word as the extra argument. Exactly three words return
   * the missing-parameter code. Both requests pass 180 where the slot requests pass 60.
   */
  private int pageListFolder(RaidCmd raidcmd, String [] arrayParms, String cmdStr) {
    try {
      if (arrayParms.length == 2) {
        String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "pagelistFolder", null, 180, "Get");
        JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "directory");
        return CommandHandler.generalOutputSetting(raidcmd, obj, false);
      } else if (arrayParms.length > 3) {  
        String oriResp = CommandHandler.executeFSSPathCommand(raidcmd, cmdStr, "pagelistFolderPathWithOption", arrayParms[2], 180, "Get");
        // Path listings are parsed on "path", while the plain folder listing above is parsed on
        // "directory".
        JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "path");
        return CommandHandler.generalOutputSetting(raidcmd, obj, false);  
      } else { 
        return RaidToolLib.noRequiredParamter(raidcmd);
      } 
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
  /**
   * Requires four or more words. The reply is parsed on "directory" like the folder listing but
   * printed with dynamicKeyOutputSetting instead of generalOutputSetting.
   */
  private int pageListShare(RaidCmd raidcmd, String [] arrayParms, String cmdStr) {
    try {
      if (arrayParms.length > 3) {  
        String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "pagelistShare", "Get"); 
        JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "directory");    
        return CommandHandler.dynamicKeyOutputSetting(raidcmd, obj, false);
      } else { 
        return RaidToolLib.noRequiredParamter(raidcmd);
      } 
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
  /**
   * Requires five or more words and reuses the "pagelistGroup" operation of the group listing, so
   * the request differs from a group listing only in the command string it carries.
   */
  private int pageListGroupMember(RaidCmd raidcmd, String [] arrayParms, String cmdStr) {
    try {
      if (arrayParms.length > 4) {  
        String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "pagelistGroup", "Get");
        JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "name");
        // Entries keyed on "name" are printed with dynamicKeyOutputSetting, like shares, rather
        // than generalOutputSetting.
        return CommandHandler.dynamicKeyOutputSetting(raidcmd, obj, false);  
      } else { 
        return RaidToolLib.noRequiredParamter(raidcmd);
      } 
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
