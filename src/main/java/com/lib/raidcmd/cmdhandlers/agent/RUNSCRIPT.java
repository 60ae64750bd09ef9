/*
 * Runs a script file of RAIDCmd commands line by line through raidcmd.executeCommand. Arguments
 * are split with RaidCmd.CmdPattern. A first token not starting with "-" names the file; otherwise
 * "script.sc" is used. Every later token must be an option group such as "-int". Each non-comment
 * line is echoed with an optional line number and timestamp, checked against the agents' IO_CANCEL
 * flags, then executed. A read error ends the run with result 0.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RUNSCRIPT implements ICommand {
	StdOutput stdOP;

	@Override
	public int execute(RaidCmd raidcmd, String strParams) {

		stdOP = raidcmd.stdOP;
		Pattern pat = Pattern.compile(RaidCmd.CmdPattern);

		Matcher mat = pat.matcher(strParams + " ");
		int len = 0, count = 0;

		// The first pass only counts matches so the array can be sized. The second pass below
		// fills it with trimmed tokens.
		while (mat.find()) {
			len++;
			count++;
		}

		String[] arrayParms = new String[len];

		int paramIdx = 0;

		mat.reset();
		mat = pat.matcher(strParams + " ");

		while (mat.find()) {
			arrayParms[paramIdx] = mat.group().trim();
			paramIdx++;
		}

		String file = "script.sc";
		String command = null;

		FileInputStream fin = null;
		BufferedReader br = null;

		boolean fileSpecified = false, stopOnErr = false;
		boolean lineNumEnabled = false, timeEnabled = false;

		if (arrayParms.length > 0 && !arrayParms[0].startsWith("-")) {
			file = arrayParms[0];

			// Strips one pair of matching outer quotes, so "'my script.sc'" opens my script.sc.
			// Mismatched quotes are kept as typed.
			if ((file.startsWith("\"") && file.endsWith("\""))
					|| (file.startsWith("'") && file.endsWith("'")))
				file = file.substring(1, file.length() - 1);
			fileSpecified = true;
		}

		for (int argIdx = (fileSpecified ? 1 : 0); argIdx < arrayParms.length; argIdx++) {
			if (!arrayParms[argIdx].startsWith("-"))
				return RaidToolLib.unknownParamter(raidcmd,
						"command_cmd_known_param",
						new String[] { arrayParms[argIdx] + "" });

			String argString = arrayParms[argIdx].substring(1);

			// Letters combine within one token, so "-nt" enables both line numbers and timestamps.
			// A bare "-" sets nothing, and any other letter rejects the whole token.
			for (int charIdx = 0; charIdx < argString.length(); charIdx++) {

				char arg = argString.charAt(charIdx);

				// -i makes a failing command end the script, while -n and -t only change the echo
				// line.
				if (arg == 'i' || arg == 'I') {
					stopOnErr = true;
				} else if (arg == 'n' || arg == 'N') {
					lineNumEnabled = true;
				} else if (arg == 't' || arg == 'T') {
					timeEnabled = true;
				} else {
					return RaidToolLib.unknownParamter(raidcmd,
							"command_cmd_known_param", new String[] { arrayParms[argIdx] + "" });
				}
			}
		}

		// open file
		try {
			fin = new FileInputStream(file);
		} catch (FileNotFoundException err) {
			return RaidToolLib.notExist(raidcmd,
					"command_runscript_cannot_find",
					new String[] { file + "" });
		}
		br = new BufferedReader(new InputStreamReader(fin));

		// read command and execute
		try {
			int lineNum = 0;
			while ((command = br.readLine()) != null) {
				// lineNum counts every line, comment lines included, so the echoed number matches
				// the line's position in the file.
				lineNum++;
				// Lines beginning with "//" or "**" are skipped without any echo.
				if (!command.startsWith("//") && !command.startsWith("**")) {

					String lineMsg = "\nRAIDCmd:> ";

					if (lineNumEnabled) {
						lineMsg += "[" + lineNum + "] ";
					}

					Calendar cal = Calendar.getInstance();
					if (timeEnabled) {
						// Calendar.MONTH is zero-based, hence the +1, and each field is
						// zero-padded to the width shown.
						lineMsg += String
								.format("[%04d/%02d/%02d-%02d:%02d:%02d] ",
										cal.get(Calendar.YEAR),
										cal.get(Calendar.MONTH) + 1,
										cal.get(Calendar.DAY_OF_MONTH),
										cal.get(Calendar.HOUR_OF_DAY),
										cal.get(Calendar.MINUTE),
										cal.get(Calendar.SECOND));
					}

					lineMsg += command + "\n";
					raidcmd.print(lineMsg);

					if (command != null) {

						// This is checked before each command, so a cancel raised on either the
						// session agent or the device's agent stops the script with a failure
						// result.
						if (((raidcmd.m_agent != null) && (raidcmd.m_agent.IO_CANCEL))
								|| ((raidcmd.m_device != null) && (raidcmd.m_device.getAgent().IO_CANCEL)))
							return RaidToolLib.Fail(raidcmd);

						// Without -i a nonzero result is ignored and the next line runs. With -i
						// the script stops but still returns 0.
						if ((raidcmd.executeCommand(command)) != 0) {
							// error
							if (stopOnErr)
								return 0;
						}
					}
				}
			}
		} catch (IOException err) {
		}

		return 0;
	}
}
