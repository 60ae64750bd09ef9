/*
 * Pauses the command session for the number of seconds given as the first space-separated
 * parameter; it returns 0 after the pause and 1 if the pause could not be made.
 */
package com.lib.raidcmd.cmdhandlers.misc;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;

import java.util.StringTokenizer;

public class SLEEP implements ICommand 
{	
	public String getSingleLineHelpString(RaidCmd raidcmd)
	{
		return new String(raidcmd.getProperty("singleLineHelp_sleep"));
	}
	
    public String getManualString(RaidCmd raidcmd)
    {
    	String text = "";
    	text += raidcmd.getProperty("manuals_SLEEP");
		return text;
    }
    
    public String getFullHelpString(RaidCmd raidcmd)
    {
    	String text = "";
    	text += raidcmd.getProperty("fullHelp_SLEEP");
		return text;
    }
    
    public int execute(RaidCmd raidcmd, String time)
    {
    	//parse parameter
	    StringTokenizer st = new StringTokenizer(time, " ");
	    String arrayParms[] = new String[st.countTokens()];
	    int i = 0;
	    while ( st.hasMoreTokens() )
    	{
    		arrayParms[i] = st.nextToken();
    		i++;
    	}	    
		try
		{
			// "5" sleeps 5000 ms; no token, a non-number, a negative value or an interrupt all end
			// in the catch and return 1, and 3000000 overflows to -1294967296 ms, which also
			// returns 1.
			Thread.sleep(Integer.parseInt(arrayParms[0]) * 1000);
		}
		catch(Exception ex)
		{
			StdOutput stdOP = raidcmd.stdOP;
			return 1;
		}
		StdOutput stdOP = raidcmd.stdOP;
		return 0;
    }
}
