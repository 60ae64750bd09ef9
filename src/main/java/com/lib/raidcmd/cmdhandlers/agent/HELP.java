/*
 * Prints help text. With no argument it lists every line of HelpArrayV1. With one argument it
 * prints the name, summary and details of each HelpArrayV2 entry whose name starts with that
 * argument. More arguments give an unknown-parameter result. Tokens come from matching
 * RaidCmd.CmdPattern against the parameters with a space appended.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This command displays the help for the raidsh
 * 
 *
 */
public class HELP implements ICommand
{
	StdOutput stdOP;
	RaidCmd raidcmd = null;

	// HELP [command] : display all commands and description or display help of command
	// Return :
	// 		SUCCESSFUL (0)
	//		Unknown parameter : (Unknown Parameter)
	public int execute(RaidCmd raidcmd, String strParams)
	{
		stdOP = raidcmd.stdOP;
		String password = raidcmd.m_strPasswd;
		this.raidcmd = raidcmd;

		StringTokenizer st = new StringTokenizer(strParams, " ");

		int retCode = 0;
		
		Pattern pat = Pattern.compile(RaidCmd.CmdPattern);
		// The first pass only counts matches to size the array; the second pass fills it.
		Matcher mat = pat.matcher(strParams + " ");

		int len = 0, i = 0;
		while (mat.find())
		{
			len++;
			i++;
		}
		String[] arrayParms = new String[len];
	
		mat.reset();
		mat = pat.matcher(strParams + " ");
		i = 0;
		while (mat.find())
		{
			arrayParms[i] = mat.group().trim();
			i++;
		}

		if (arrayParms.length == 0)
		{
			retCode = searchHelp("");
		}
		else if (arrayParms.length == 1)
		{
			retCode = searchHelp(arrayParms[0]);
		}
		else
			return RaidToolLib.unknownParamter(raidcmd);
		
		return retCode;

	}

	// display information of command given by parameter
	private int searchHelp(String cmd)
	{
		if(cmd.equalsIgnoreCase(""))
		{
			for (int i = 0; i < RaidCmd.HelpArrayV1.size(); i++)
			{
				raidcmd.print(RaidCmd.HelpArrayV1.get(i) + "\n");
			}
		}
		else
		{
			StringBuffer outBuf = new StringBuffer();
			boolean found = false;
			for(int i=0; i<RaidCmd.HelpArrayV2.size(); i++)
			{
				// Case-sensitive prefix match, so "con" prints every entry whose name starts with
				// "con".
				if ( RaidCmd.HelpArrayV2.get(i).get(0).startsWith(cmd))
				{
					found = true;

					outBuf.append(RaidCmd.HelpArrayV2.get(i).get(0) + " - ");
					outBuf.append(RaidCmd.HelpArrayV2.get(i).get(1) + "\n");
					outBuf.append(RaidCmd.HelpArrayV2.get(i).get(2)); // details
					outBuf.append("\n");
				}
			}
			// With no match, the unknown-parameter result is returned and the buffer is never
			// printed.
			if( !found)
				return RaidToolLib.unknownParamter(raidcmd);
			else
			raidcmd.print(outBuf.toString());
		}
		// The status line with code 0 follows the help text in both branches.
		stdOP.setValues("", 1, 0, "", null, null, null);
		raidcmd.println(stdOP.getOutput());
		
		return 0;
	}
}
