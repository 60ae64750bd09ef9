/*
 * Runs the bwlist subcommands against the file service. execute splits the parameters, picks a
 * handler from the second word (and from the third word for add), and returns that handler's code.
 * Each handler forwards the whole, unsplit command string through CommandHandler.executeFSSCommand
 * with its own operation name and a Get or Set mode. It then parses the reply into a JSONObject
 * and hands it to an output routine whose return value becomes the command's result. Agent, CLI
 * and EI exceptions all collapse to the RaidToolLib.EIException code, while a JSONException
 * returns a Fail carrying "Failed to parse parameter".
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

public class BWList implements ICommand {

	StdOutput stdOP;

	/**
	 * Subcommand words are matched without regard to case, and index 0 is never inspected. For
	 * example, if cmdSplit yields ["bwlist", "ADD", "Country", ...], the add branch matches and
	 * the country test then sends the call to bwListAddCountry.
	 */
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {

		this.stdOP = raidcmd.stdOP;
		int retCode = 0;

		// Index 1 is the subcommand and index 2 the add target, so the input needs at least two
		// words, or three for "add". Shorter input returns the unknown-parameter error code.
		String[] arrayParms = CommandHandler.cmdSplit(strParams);
		if (arrayParms.length < 2) {
			return RaidToolLib.unknownParamter(raidcmd);
		}

		if ("status".equalsIgnoreCase(arrayParms[1])) {
			retCode = bwListStatus(raidcmd, arrayParms, strParams);
		} else if ("add".equalsIgnoreCase(arrayParms[1])) {
			// An add with no third word is rejected here, before arrayParms[2] is read, so the
			// lookup cannot index past the end of the array.
			if (arrayParms.length < 3) {
				retCode = RaidToolLib.unknownParamter(raidcmd);
			} else if ("host".equalsIgnoreCase(arrayParms[2])) {
				retCode = bwListAddHost(raidcmd, arrayParms, strParams);
			} else if ("subnet".equalsIgnoreCase(arrayParms[2])) {
				retCode = bwListAddSubnet(raidcmd, arrayParms, strParams);
			} else if ("iprange".equalsIgnoreCase(arrayParms[2])) {
				retCode = bwListAddIPRange(raidcmd, arrayParms, strParams);
			} else if ("country".equalsIgnoreCase(arrayParms[2])) {
				retCode = bwListAddCountry(raidcmd, arrayParms, strParams);
			} else {
				// An unknown add target gets the same unknown-parameter code as an unknown
				// subcommand or input that is too short.
				retCode = RaidToolLib.unknownParamter(raidcmd);
			}
		} else if ("list".equalsIgnoreCase(arrayParms[1])) {
			retCode = bwListList(raidcmd, arrayParms, strParams);
		} else if ("delete".equalsIgnoreCase(arrayParms[1])) {
			retCode = bwListDelete(raidcmd, arrayParms, strParams);
		} else if ("options".equalsIgnoreCase(arrayParms[1])) {
			retCode = bwListOptions(raidcmd, arrayParms, strParams);
		} else {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		}
		return retCode;
	}

	/**
	 * Sends a bwlistStatus Get, parses the reply with the key "list" and prints it with false as
	 * the last flag. bwListList also prints with false, while the Set handlers below pass true.
	 */
	private int bwListStatus(RaidCmd raidcmd, String[] arrayParms,
			String cmdStr) {

		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr,
					"bwlistStatus", "Get");
			JSONObject obj = CommandHandler.generalGetCmdParser(oriResp,
					"list");
			return CommandHandler.generalOutputSetting(raidcmd, obj, false);
		} catch (AgentException e) {
			// The four catches are the same in every handler of this class: each exception is
			// printed with its message. Only a JSONException yields a distinct Fail result, so a
			// caller cannot tell agent, CLI and EI failures apart by return code.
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
	 * Sends a bwlistAddHost Set and passes raidcmd and that same operation name to
	 * generalSetCmdParser, then prints the parsed object with the true flag.
	 */
	private int bwListAddHost(RaidCmd raidcmd, String[] arrayParms,
			String cmdStr) {

		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr,
					"bwlistAddHost", "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd,
					oriResp, "bwlistAddHost");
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
	 * Follows the same Set flow as bwListAddHost, with bwlistAddSubnet as the operation name for
	 * both the request and the parser.
	 */
	private int bwListAddSubnet(RaidCmd raidcmd, String[] arrayParms,
			String cmdStr) {

		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr,
					"bwlistAddSubnet", "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd,
					oriResp, "bwlistAddSubnet");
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
	 * Follows the same Set flow with bwlistAddIPRange as the operation name. The range travels
	 * only inside cmdStr, since no word of arrayParms is read here.
	 */
	private int bwListAddIPRange(RaidCmd raidcmd, String[] arrayParms,
			String cmdStr) {

		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr,
					"bwlistAddIPRange", "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd,
					oriResp, "bwlistAddIPRange");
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
	 * Follows the same Set flow with bwlistAddCountry as the operation name. Like the other add
	 * handlers, it takes the target words only from the forwarded cmdStr.
	 */
	private int bwListAddCountry(RaidCmd raidcmd, String[] arrayParms,
			String cmdStr) {

		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr,
					"bwlistAddCountry", "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd,
					oriResp, "bwlistAddCountry");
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
	 * The only handler in this class that parses with the key "UID" and prints through
	 * dynamicKeyOutputSetting instead of generalOutputSetting.
	 */
	private int bwListList(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {

		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr,
					"bwlistList", "Get");
			JSONObject obj = CommandHandler.generalGetCmdParser(oriResp, "UID");
			return CommandHandler.dynamicKeyOutputSetting(raidcmd, obj, false);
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
	 * Sends a bwlistDelete Set. What to delete is carried in cmdStr, and the parsed reply is
	 * printed with the true flag, as in the add handlers.
	 */
	private int bwListDelete(RaidCmd raidcmd, String[] arrayParms, String cmdStr) {

		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr,
					"bwlistDelete", "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd,
					oriResp, "bwlistDelete");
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
	 * Sends bwlistOptions in Set mode rather than Get, and follows the same parse-and-print steps
	 * as the add and delete handlers.
	 */
	private int bwListOptions(RaidCmd raidcmd, String[] arrayParms,
			String cmdStr) {

		try {
			String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr,
					"bwlistOptions", "Set");
			JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd,
					oriResp, "bwlistOptions");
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
}
