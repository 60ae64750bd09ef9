package com.lib.raidcmd.cmdhandlers.misc;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;

import java.util.ArrayList;

public class VERSION implements ICommand
{
	StdOutput stdOP;
	
	
	
	public String getSingleLineHelpString(RaidCmd raidcmd) {
		return raidcmd.getProperty("singleLineHelp_version");
	}

	
	
	public String getManualString(RaidCmd raidcmd) {
		return raidcmd.getProperty("manuals_VERSION");
	}

	
	
	public String getFullHelpString(RaidCmd raidcmd) {
		return raidcmd.getProperty("fullHelp_VERSION");
	}

	
	
	/**
	 * If a setting is null, new String throws, the exception is swallowed with nothing printed,
	 * and RESULT_SUCCESSFUL is still returned.
	 */
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		String productName = RaidCmd.getSets("ProductName");
		String copyRight = RaidCmd.getSets("Copyright");
		String version = RaidCmd.getSets("Version");
		String revision = RaidCmd.getSets("Revision");
		String build = RaidCmd.getSets("BuildNumber");
		try{			
			ArrayList itemList = new ArrayList();
			ArrayList[] valueList = new ArrayList[1];
			itemList.add(new String("Name"));
			itemList.add(new String("Copyright"));
			itemList.add(new String("Version"));
			itemList.add(new String("Build"));

			valueList[0] = new ArrayList();
			valueList[0].add(new String(productName));
			valueList[0].add(new String(copyRight));
			valueList[0].add(new String(version + "." + revision));
			valueList[0].add(new String(build));
			
			// The empty desc string yields one empty key, so JSON output reports the generic
			// successful message, and the null param becomes an empty params array.
			stdOP.setValues("", StdOutput.TYPE_LIST, StdOutput.RESULT_SUCCESSFUL, "", null, itemList, valueList);
			raidcmd.println(stdOP.getOutput());
		}
		catch(Exception ex){
			
		}
		return StdOutput.RESULT_SUCCESSFUL;
	}

}
