/*
 * Handles the read command for a configuration file. The first parameter is the file name, and -r
 * (reset) and -y (skip prompts) may appear anywhere. It checks that the file exists and a device
 * is connected, then asks for confirmation unless -y is given. If a reset is wanted, it starts a
 * ResetThread and polls it until it reports it can return, then prints the resulting status. The
 * return codes are 11 for a missing file, 9 for no device, 17 when the user declines, and
 * otherwise the code held by stdOP.
 */
package com.lib.raidcmd.cmdhandlers.misc;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tool.UnicodeProperties;

public class READ implements ICommand 
{
	StdOutput stdOP;
	
	public String getSingleLineHelpString(RaidCmd raidcmd)
	{
		return raidcmd.getProperty("singleLineHelp_read");
	}
    
    public String getManualString(RaidCmd raidcmd)
    {
    	String text = "";
    	text += raidcmd.getProperty("manuals_READ");
		return text;
    }
    
    public String getFullHelpString(RaidCmd raidcmd)
    {
    	String text = "";
    	text += raidcmd.getProperty("fullHelp_READ");    	
		return text;
    }
    
    public int execute(RaidCmd raidcmd, String strParams)
    {	
    	stdOP = raidcmd.stdOP;
    	String status = null;
    	boolean bReset = false;
    	boolean skipPrompt = false;
    	String xmlFileName ="config.xml";
    	
    	//parse parameter
    	Pattern pat = Pattern.compile(RaidCmd.CmdPattern);
	    // The same trailing space is added in both passes, so the counting pass and the filling
	    // pass see the same tokens.
	    Matcher mat = pat.matcher(strParams + " ");
	    
    	int len = 0, i = 0;
		// The first pass only counts matches to size the array; the matcher is then rebuilt for
		// the second pass.
		while(mat.find())
		{
			len ++;
			i++;
		}
		
    	String arrayParms[] = new String[len];
    	
    	mat.reset();
    	mat = pat.matcher(strParams + " ");
    	int	paramIndex = 0;
		
    	while(mat.find())
		{
    		arrayParms[paramIndex] = mat.group().trim();
	    	// Strips one pair of enclosing quotes, so a token "my cfg.xml" in quotes becomes my
	    	// cfg.xml.
	    	if(arrayParms[paramIndex].startsWith("\"") && arrayParms[paramIndex].endsWith("\""))
	    	{
	    		arrayParms[paramIndex] = arrayParms[paramIndex].substring(1, arrayParms[paramIndex].length()-1);
	    	}
		    paramIndex++;
		}
    	// Index 0 always becomes the file name, even if it is a flag; for "cfg.xml -r -y" the file
    	// is cfg.xml, with reset and no prompts.
    	for(int paramIdx = 0; paramIdx < arrayParms.length; paramIdx++)
    	{
    		if(paramIdx == 0)
    		{
    			xmlFileName =  arrayParms[paramIdx]; 
    		}
    		if(arrayParms[paramIdx].equals("-r"))
    		{
    			bReset = true;
    		}
			if(arrayParms[paramIdx].equals("-y"))
    		{
    			skipPrompt = true;
    		}
    	}
		File  file = new File(xmlFileName);
		// verify the configuration file exists
		if(!(file.exists() && file.isFile()))
		{
			stdOP.setValues("", 1 , 11, "command_download_file_not_found",  new String[]{""+xmlFileName}, null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
		
		if (raidcmd.m_device == null)
		{
			stdOP.setValues("", 1 , 9, "",  null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 9;
		}
		
		if(!skipPrompt)
		{
			PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to import configuration from file: " + "'" + xmlFileName + "'? (y or n)");
			
			boolean ask = prompt.DoAsk("y", "n");	   
			if (!ask)
			{
				stdOP.setValues("", 1 , 17, "",  null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 17;
			}
		}
		new UnicodeProperties();
		new UnicodeProperties();
		
	    // Ask for Reset
		if(bReset && !skipPrompt)
		{
			PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to reset controller ? (y or n)");
			if(prompt.DoAsk("y","n"))
			{
				ResetThread m_resetThread = new ResetThread(raidcmd);
		    	m_resetThread.Tstart();
		    	try 
		    	{
		    		// Polls every 500 ms until the reset thread sets canBeReturn; if the wait
		    		// throws, status stays null and an empty message is printed.
		    		while(!m_resetThread.canBeReturn)
		    		{
		    				Thread.currentThread();
		    				Thread.sleep(500);
		    		}
		    		status = "command_reset_re_connect_after_ready";
		    	}
		    	catch(Exception e)	{	}
			}
			else
			{
				status = "command_downlaod_take_effect_after_reset";
			}
		}
	    else if(bReset && skipPrompt)
		{
			ResetThread m_resetThread = new ResetThread(raidcmd);
	    	m_resetThread.Tstart();
	    	try 
	    	{
	    		while(!m_resetThread.canBeReturn)
	    		{
	    				Thread.currentThread();
	    				Thread.sleep(500);
	    		}
	    		status = raidcmd.getProperty("command_reset_re_connect_after_ready");
	    	}
	    	catch(Exception e)	{	}
		}
	    else
	    {
	    	status = "command_downlaod_take_effect_after_reset";
	    }
		// Prints with return code 0, then returns the code stored in stdOP.
		stdOP.setValues("", 1 , 0, (status==null?"":status), null, null, null);
		raidcmd.println(stdOP.getOutput());
		
		return stdOP.getRetCode();
    }
}
