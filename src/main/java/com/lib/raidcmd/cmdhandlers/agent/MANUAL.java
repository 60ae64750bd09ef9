/*
 * Prints manual text like HELP, but a multi-word query is joined into one string. Entry names are
 * lowercased before the prefix match. Non-empty example and reference fields are printed after the
 * details. The listing with no argument shows "help [command]" as "man [command]". Tokens come
 * from matching RaidCmd.CmdPattern against the parameters with a space appended, counted once and
 * then collected.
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
 * This command displays the help of raidsh commands
 * 
 *
 */
public class MANUAL implements ICommand
{
	
	StdOutput stdOP;
	RaidCmd raidcmd = null;

	// MANUAL [command] : display all commands and description or display help of the command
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
		Matcher mat = pat.matcher(strParams + " ");


		int len = 0, i = 0;
		while (mat.find())
		{
			len++;
			i++;
		}
		String[] arrayParms = new String[len];
	
		mat.reset();
		// A fresh matcher is created and walked again to fill the array sized by the count above.
		mat = pat.matcher(strParams + " ");
		i = 0;
		while (mat.find())
		{
			arrayParms[i] = mat.group().trim();
			i++;
		}
		String[] singleCmds = new String[] { "!", "?",
				                             "connect", "select", "disconnect",
				                             "help", "man", "runscript", "exit"
		};

		
		// for top-level menu
		if (arrayParms.length == 0)
		{
			return searchHelp("");
		}
		else if (arrayParms.length == 1)
		{
			
			return searchHelp(arrayParms[0]);
		}
		else if (arrayParms.length >= 2){
			//concatenate entered words in the statement
			StringBuffer stbf = new StringBuffer();
			// Example: tokens "disk" and "add" become "disk add", so a multi-word entry name can
			// be matched.
			for( String s : arrayParms)
				stbf.append(s+" ");
				
			return searchHelp(stbf.toString().trim());
		}
		else
			return RaidToolLib.unknownParamter(raidcmd);

	}

	// display information of command given by parameter
	private int searchHelp(String cmd)
	{
		if(cmd.equalsIgnoreCase(""))
		{
			for (int i = 0; i < RaidCmd.HelpArrayV1.size(); i++) {
				String desc = RaidCmd.HelpArrayV1.get(i);
				
				// The help lines are shared with HELP, so the usage text is rewritten only when
				// printed here.
				if (desc.contains("help [command]"))
					desc = desc.replace("help [command]", "man [command]");
				
				raidcmd.print(desc + "\n");
			}
		}
		else
		{
			StringBuffer outBuf = new StringBuffer();
			boolean found = false;
			for(int i=0; i<RaidCmd.HelpArrayV2.size(); i++)
			{
				// Only the entry name is lowercased, so a query with an uppercase letter matches
				// nothing.
				if( (RaidCmd.HelpArrayV2.get(i).get(0)).toLowerCase().startsWith(cmd)  )
				{
					found = true;

					outBuf.append(RaidCmd.HelpArrayV2.get(i).get(0) + " - ");
					outBuf.append(RaidCmd.HelpArrayV2.get(i).get(1) + "\n");
					// details
					String str = RaidCmd.HelpArrayV2.get(i).get(2);
					// Empty fields are skipped, so an entry without an example or reference adds
					// no blank lines; each entry still needs five fields.
					if (!str.equalsIgnoreCase("")){
						outBuf.append(str + "\n");
					}
					str = RaidCmd.HelpArrayV2.get(i).get(3); // example/sample
					if (!str.equalsIgnoreCase("")){
						outBuf.append(str + "\n");
						
					}
					
					str = RaidCmd.HelpArrayV2.get(i).get(4); // reference
					if (!str.equalsIgnoreCase(""))
						outBuf.append(str + "\n");
					
				}
			}
			if( !found ){

				// With no match, the unknown-parameter result is returned and nothing from the
				// buffer is printed.
				return RaidToolLib.unknownParamter(raidcmd);
			}
			else
			raidcmd.print(outBuf.toString());
		}
		// The status line with code 0 is printed after either the listing or the matched entries.
		stdOP.setValues("", 1, 0, "", null, null, null);
		raidcmd.println(stdOP.getOutput());
		
		return 0;
	}
}
