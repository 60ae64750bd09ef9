/*
 * Starts, extends or stops logging of the session to a file by changing RaidCmd's shared m_isLog,
 * m_isLogDateTime and m_pwLogFile. Parameters are split with RaidCmd.CmdPattern, and outer double
 * quotes are removed. ENABLE opens a fresh FileWriter, APPEND opens one in append mode, and both
 * refuse with 1 while logging is on. DISABLE clears both flags and closes the writer. Other
 * results are 3 for no arguments, 5 for an unknown subcommand and 18 when the file cannot be
 * opened.
 */
package com.lib.raidcmd.cmdhandlers.misc;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;

import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

////////////////////////////////////////////////////////////////////
//
// LOG - Datasheet
//
// Name:
//
//  LOG - Enables/Disables/Appends RaidCmd session to a file
//
// Synopsis:
//  LOG [ENABLE [-t] <LOGFILE_NAME>,APPEND [LOGFILE_NAME],DISABLE]
//	
// Descripton:
//
//  LOG is used to log all RaidCmd prompts and outputs
//  to a  file.  The default LOGFILE_NAME is output.log
//
// Example:
//
//  LOG ENABLE logfile.log
//      This command enables logging and outputs contents to logfile.log
//
//  LOG ENABLE -t logfile.log
//		This command enables logging and outputs contents with time-stamp to logfile.log
//
//  LOG APPEND logfile.log
//      This command appends output contents to logfile.log
//
//  LOG DISABLE
//  	Disables logging and closes the file
//
///////////////////////////////////////////////////////////////////
public class LOG implements ICommand {
	StdOutput stdOP;

	public String getSingleLineHelpString(RaidCmd raidcmd) {
		return raidcmd.getProperty("singleLineHelp_log");
	}

	public String getManualString(RaidCmd raidcmd) {
		String str = "";

		str += raidcmd.getProperty("manuals_LOG");

		return str;
	}

	public String getFullHelpString(RaidCmd raidcmd) {
		String str = "";

		str += raidcmd.getProperty("fullHelp_LOG");

		return str;
	}

	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		int retCode = 0;

		int len = 0;
		Pattern pat = Pattern.compile(RaidCmd.CmdPattern);
		Matcher mat = pat.matcher(new StringBuilder(String.valueOf(strParams)).append(" ").toString());
		int i = 0;
		// The first pass only counts matches to size the array. The second pass, on an identically
		// padded string, fills it in the same order.
		while (mat.find()) {
			len++;
			i++;
		}
		String[] arrayParms = new String[len];
		mat.reset();
		mat = pat.matcher(new StringBuilder(String.valueOf(strParams)).append(" ").toString());
		for (i = 0; mat.find(); i++) {
			arrayParms[i] = mat.group().trim();
			// Only tokens that both start and end with a double quote are unwrapped, e.g. "\"my
			// log.txt\"" becomes my log.txt.
			if (arrayParms[i].startsWith("\"") && arrayParms[i].endsWith("\"")) {
				arrayParms[i] = arrayParms[i].substring(1, arrayParms[i].length() - 1);
			}
		}

		String logFile = "output.log";
		if (arrayParms.length <= 0) {
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		if (arrayParms[0].equalsIgnoreCase("enable")) {
			if (arrayParms.length > 1) {
				// Every token after ENABLE is read. "-t" requests timestamps and any other token
				// replaces logFile, so the last name wins. For example, "ENABLE a.log -t b.log"
				// logs to b.log with timestamps.
				for (int i1 = 1; i1 < arrayParms.length; i1++) {
					if (arrayParms[i1].equals("-t")) {
						// When logging with timestamps is already on, "-t" returns 0 with a notice
						// before the already-enabled check is reached.
						if (raidcmd.m_isLog && raidcmd.m_isLogDateTime) {
							stdOP.setValues("", 1, 0, "command_set_log_timestamp_enabled", null, null, null);
							raidcmd.println(stdOP.getOutput());
							return 0;
						}
						// The flag is set before the m_isLog check, so "ENABLE -t" while logging
						// without timestamps turns timestamps on and then returns 1.
						raidcmd.m_isLogDateTime = true;
					} else {
						logFile = arrayParms[i1];
					}
				}
			}

			if (raidcmd.m_isLog) {
				stdOP.setValues("", 1, 1, "command_set_log_has_enabled", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 1;
			}

			try {
				// FileWriter without the append flag truncates an existing file. If opening fails,
				// m_isLog stays false and the file name appears in the message.
				raidcmd.m_pwLogFile = new FileWriter(logFile);
			} catch (Exception e) {
				stdOP.setValues("", 1, 18, "command_sys_file_open_failed", new String[] { "" + logFile }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 18;
			}
			raidcmd.m_isLog = true;

			stdOP.setValues("", 1, 0, raidcmd.m_isLogDateTime ? "command_set_log_enable_time_stamp" : "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 0;
		} else if (arrayParms[0].equalsIgnoreCase("append")) {
			if (arrayParms.length > 1) {
				// Only the second token is read here, and "-t" is not recognised, so it would be
				// taken as the file name.
				logFile = arrayParms[1];
			}
			if (raidcmd.m_isLog) {
				stdOP.setValues("", 1, 1, "command_set_log_has_enabled", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 1;
			}

			try {
				raidcmd.m_pwLogFile = new FileWriter(logFile, true);
			} catch (Exception e) {
				stdOP.setValues("", 1, 18, "command_sys_file_open_failed", new String[] { logFile + "" }, null, null);
				raidcmd.println(stdOP.getOutput());
				return 18;
			}
			raidcmd.m_isLog = true;

			// This runs only after m_isLog has been set to true.
			raidcmd.CmdPrintln("\n");

			stdOP.setValues("", 1, 0, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 0;
		} else if (arrayParms[0].equalsIgnoreCase("disable")) {
			if (!raidcmd.m_isLog) {
				stdOP.setValues("", 1, 1, "command_set_log_does_not_enable", null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 1;
			} else {
				// The success status is printed before the flags are cleared and the writer is
				// closed.
				stdOP.setValues("", 1, 0, "", null, null, null);
				raidcmd.println(stdOP.getOutput());
				raidcmd.m_isLog = false;
				raidcmd.m_isLogDateTime = false;

				try {
					raidcmd.m_pwLogFile.close();
				} catch (IOException e) {
					// A close failure only prints a stack trace, and the command still returns 0
					// with logging off.
					e.printStackTrace();
				}
				return retCode;
			}

		} else {
			// The unrecognised first word is echoed back in the invalid-parameter message.
			stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] { arrayParms[0] + "" }, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}
	}
}
