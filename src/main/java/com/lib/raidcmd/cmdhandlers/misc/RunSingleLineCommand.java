/*
 * Runs several commands from one argument. Double quotes become commas and the text is split on
 * commas. The first piece is prefixed with "connect " so the device connection is made first, and
 * each kept piece is then run through raidcmd.executeCommand in order.
 */
package com.lib.raidcmd.cmdhandlers.misc;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;

public class RunSingleLineCommand implements ICommand 
{
	public String getSingleLineHelpString(RaidCmd raidcmd)
	{
		return new String(raidcmd.getProperty("singleLineHelp_run_single_line_command"));
	}
	
    public String getManualString(RaidCmd raidcmd)
    {
    	String text = "";
    	text += raidcmd.getProperty("manuals_RUN_SINGLE_LINE_COMMAND");
		return text;
    }
    
    public String getFullHelpString(RaidCmd raidcmd)
    {
    	String text = "";
    	text += raidcmd.getProperty("fullHelp_RUN_SINGLE_LINE_COMMAND");
		return text;
    }
    
    public int execute(RaidCmd raidcmd, String strParams)
    {
    	StdOutput stdOP = raidcmd.stdOP;
    	int retCode = 0;
    	strParams = strParams.replace('"', ',');
    	String[] parms = strParams.split(",");
    	parms[0] = "connect " + parms[0];
    	try
        {
	    	for(int i = 0; i < parms.length; i++)
	    	{
		    	// A piece equal to "-y" and the piece right after it are skipped; pieces ["dev",
		    	// "-y", "x", "show"] run "connect dev" and "show" only, and untrimmed pieces such
		    	// as " -y" are not matched.
		    	if(!parms[i].equals("-y") && !(i>=1&&parms[i-1].equals("-y")))
		    	{
		    		// Only the last command's return code is returned; an exception stops the
		    		// remaining commands and is reported as code 21.
		    		retCode = raidcmd.executeCommand(parms[i]);
				}
	    	}
        }
		catch(Exception e)
        {
			retCode = RaidToolLib.EIException(raidcmd);
        }
		
		return retCode;

    }
}
