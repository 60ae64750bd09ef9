package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.dataService.BAS;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.ICommand2;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class SHOW implements ICommand, ICommand2 
{
	StdOutput stdOP;

	private int GetControllerSectionAllocSystem(RaidCmd raidcmd, String[] arrayParms)
	{
		Device tmpDevice = raidcmd.m_device;

		// Accepts at most one argument besides the command word, either an id list or "-noinit";
		// more gives code 5.
		if(arrayParms.length > 2)
		{
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		boolean isInit = true;
		// "-noinit" anywhere after the command word skips the reload and shows the data already
		// cached in the device.
		for(int i=1;i<arrayParms.length;i++)
		{
			if(arrayParms[i].equals("-noinit"))
				isInit = false;
		}

		if(isInit)
		{
			try
			{
				// Failures while reloading are ignored, and the listing then uses whatever the
				// data manager still holds.
				tmpDevice.initAllSASAndBASAndBAT();
			}
			catch(Exception ex)
			{
			}
		}


		long tmpUid=0;
		// Object type 20 holds the SC entries and is matched by getSASUid.
		ArrayList tmpSASs = tmpDevice.dataManager.getEIObjects(20);
		boolean NotFound = true;
		
		// get specific SAS
		if(arrayParms.length==2)
		{
			ArrayList SASs = new ArrayList();
			StringTokenizer st = new StringTokenizer(arrayParms[1],",");
			int index = 0;
			while(st.hasMoreTokens())
			{
				try
				{
					// Ids are hexadecimal, so "1a,2b" looks up uids 26 and 43.
					tmpUid = new Long(Long.parseLong(st.nextToken(),16));
				}
				catch (NumberFormatException nfe)
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[1]}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}

				// Each comma-separated id must match at least one SC; the first id with no match
				// stops the command with code 11 and nothing is printed for earlier matches.
				NotFound = true;
				for(int j=0;j<tmpSASs.size();j++)
				{
					if(((SAS)tmpSASs.get(j)).getSASUid()==tmpUid)
					{
						SASs.add(tmpSASs.get(j));
						NotFound = false;
					}
				}

				if(NotFound)
				{
					stdOP.setValues("", 1, 11, "command_show_SC_sc_not_found", new String[]{Long.toHexString(tmpUid)}, null, null);
					raidcmd.println(stdOP.getOutput());
					return stdOP.getRetCode();
				}
			}


			for(int i=0;i<SASs.size();i++)
			{
				// Only the last entry is printed with println and the summary line "shown" with
				// the total count, so the count appears once after all details.
				if(i==SASs.size()-1)
					raidcmd.println(getSASDetialOutput((SAS)SASs.get(i)).getOutput(0,"command_show_SC_sc_shown",new String[]{SASs.size()+""}));
				else
					raidcmd.print(getSASDetialOutput((SAS)SASs.get(i)).getOutput());
			}
		}
		else
		{
			// Without an id list every SC is shown in one table with the total count.
			raidcmd.println(getSASOutput(raidcmd, tmpSASs).getOutput(0,"command_show_SC_sc_shown",new String[]{tmpSASs.size()+""}));
		}
				
		return stdOP.getRetCode();
	}

	private int GetControllerBlockAllocSetThreshold(RaidCmd raidcmd, String[] arrayParms)
	{
		// Accepts up to two arguments after the command word; the ss id list is read from
		// arrayParms[2].
		if(arrayParms.length > 3)
		{
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		Device tmpDevice = raidcmd.m_device;

		boolean isInit = true;
		for(int i=1;i<arrayParms.length;i++)
		{
			if(arrayParms[i].equals("-noinit"))
				isInit = false;
		}

		if(isInit)
		{
			try
			{
				tmpDevice.initAllSASAndBASAndBAT();
			}
			catch(Exception ex)
			{
			}
		}

		long tmpUid=0;
		// Object type 22 holds the SS entries and is matched by getBASUid.
		ArrayList tmpBASs = tmpDevice.dataManager.getEIObjects(22);
		
		boolean NotFound = true;
		ArrayList BASs = new ArrayList();

		// check if has given ss_id
		if(arrayParms.length == 3)
		{
			StringTokenizer st = new StringTokenizer(arrayParms[2],",");
			int index = 0;
			while(st.hasMoreTokens())
			{
				try
				{
					tmpUid = new Long(Long.parseLong(st.nextToken(),16));
				}
				catch (NumberFormatException nfe)
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[2]}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}

				// Each comma-separated id must match at least one SS; the first id with no match
				// stops the command with code 11.
				NotFound = true;
				for(int j=0;j<tmpBASs.size();j++)
				{
					if(((BAS)tmpBASs.get(j)).getBASUid()==tmpUid)
					{
						BASs.add(tmpBASs.get(j));
						NotFound = false;
					}
				}

				if(NotFound)
				{
					stdOP.setValues("", 1, 11, "command_show_SS_ss_not_found", new String[]{Long.toHexString(tmpUid)}, null, null);
					raidcmd.println(stdOP.getOutput());
					return stdOP.getRetCode();
				}

			}
		}	
		else
		{
			// not given ss_id , then show all ss
			BASs.addAll(tmpBASs);
		}

		ArrayList thresItem = new ArrayList();
		ArrayList thresValueTmp = new ArrayList();
		ArrayList thresValue = new ArrayList();
		thresItem.add(new String("SS-ID"));
		thresItem.add(new String("Name"));
		thresItem.add(new String("SC-ID"));
		thresItem.add(new String("Threshold"));
		thresItem.add(new String("Policy-code"));

		// One table row is produced per threshold, so an SS with three thresholds gives three rows
		// and the shown count is the number of rows, not of SS entries.
		for(int i=0;i<BASs.size();i++)
		{
			BAS bas = (BAS)BASs.get(i);
			for(int j=0; j<bas.getThresholdCount();j++)
			{
				thresValue = new ArrayList();
				thresValue.add(new String(bas.getBASIdString()));
				thresValue.add(new String(bas.getName()));
				thresValue.add(new String(bas.getSASIdString()));
				thresValue.add(new String(bas.getThreshold().getUsedSpacePercentage(j)+"%"));
				thresValue.add(new String(bas.getThreshold().getPolicyCode(j)+""));
				thresValueTmp.add(thresValue);
			}
			
		}

		// The row list is copied into an array because setValues takes the table rows as
		// ArrayList[].
		ArrayList[] values = new ArrayList[thresValueTmp.size()];

		for(int i=0;i<thresValueTmp.size();i++)values[i] = (ArrayList)thresValueTmp.get(i);

		// Type 2 with the column headers in thresItem prints a table; an empty selection prints
		// only headers and a count of 0.
		stdOP.setValues("",2, -1, "", null, thresItem, values);
		raidcmd.println(stdOP.getOutput(0,"command_show_space_threshold_shown",new String[]{values.length+""}));

		return stdOP.getRetCode();
	}

	private int GetControllerSectionAllocSystemThreshold(RaidCmd raidcmd, String[] arrayParms)
	{
		// Accepts up to two arguments after the command word; the sc id list is read from
		// arrayParms[2].
		if(arrayParms.length > 3)
		{
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		Device tmpDevice = raidcmd.m_device;

		boolean isInit = true;
		for(int i=1;i<arrayParms.length;i++)
		{
			if(arrayParms[i].equals("-noinit"))
				isInit = false;
		}

		if(isInit)
		{
			try
			{
				tmpDevice.initAllSASAndBASAndBAT();
			}
			catch(Exception ex)
			{
			}
		}

		long tmpUid=0;
		ArrayList tmpSASs = tmpDevice.dataManager.getEIObjects(20);
		
		boolean NotFound = true;
		ArrayList SASs = new ArrayList();

		// check if has given sc_id
		if(arrayParms.length == 3)
		{
			StringTokenizer st = new StringTokenizer(arrayParms[2],",");
			int index = 0;
			while(st.hasMoreTokens())
			{
				tmpUid = new Long(Long.parseLong(st.nextToken(),16));

				NotFound = true;
				for(int j=0;j<tmpSASs.size();j++)
				{
					if(((SAS)tmpSASs.get(j)).getSASUid()==tmpUid)
					{
						SASs.add(tmpSASs.get(j));
						NotFound = false;
					}
				}

				if(NotFound)
				{
					stdOP.setValues("", 1, 11, "command_show_SC_sc_not_found", new String[]{Long.toHexString(tmpUid)}, null, null);
					raidcmd.println(stdOP.getOutput());
					return stdOP.getRetCode();
				}

			}
		}	
		else
		{
			// not given sc_id , then show all sc
			SASs.addAll(tmpSASs);
		}

		ArrayList thresItem = new ArrayList();
		ArrayList thresValueTmp = new ArrayList();
		ArrayList thresValue = new ArrayList();
		thresItem.add(new String("SC-ID"));
		thresItem.add(new String("Threshold"));
		thresItem.add(new String("Policy-code"));

		// One table row is produced per threshold of each SC; the shown count is the number of
		// rows.
		for(int i=0;i<SASs.size();i++)
		{
			SAS sas = (SAS)SASs.get(i);
			for(int j=0; j<sas.getThresholdCount();j++)
			{
				thresValue = new ArrayList();
				thresValue.add(new String(sas.getSASIdString()));

				thresValue.add(new String(sas.getThreshold().getUsedSpacePercentage(j)+"%"));
				thresValue.add(new String(sas.getThreshold().getPolicyCode(j)+""));
				thresValueTmp.add(thresValue);
			}
		}

		ArrayList[] values = new ArrayList[thresValueTmp.size()];

		for(int i=0;i<thresValueTmp.size();i++)values[i] = (ArrayList)thresValueTmp.get(i);

		stdOP.setValues("",2, -1, "", null, thresItem, values);
		raidcmd.println(stdOP.getOutput(0,"command_show_space_threshold_shown",new String[]{values.length+""}));

		return stdOP.getRetCode();
	}


	private int GetControllerSectionAllocSystemExtent(RaidCmd raidcmd, String[] arrayParms)
	{
		Device tmpDevice = raidcmd.m_device;
		// Accepts up to three arguments after the command word: an extent id list, "scid=<hex>"
		// and "-noinit".
		if(arrayParms.length > 4)
		{
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		boolean isInit = true;
		for(int i=1;i<arrayParms.length;i++)
		{
			if(arrayParms[i].equals("-noinit"))
				isInit = false;
		}

		if(isInit)
		{
			try
			{
				tmpDevice.initAllSASAndBASAndBAT();
			}
			catch(Exception ex)
			{
			}
		}

		ArrayList tmpSASs = tmpDevice.dataManager.getEIObjects(20);
		// Object type 21 holds the media extents and is matched by getMediaExtentUid.
		ArrayList tmpMEs = tmpDevice.dataManager.getEIObjects(21);

		//find if has scid || extentid
		long scID=-1;
		long extentID=-1;

		// Scanning starts at index 2, so the extent list is expected in arrayParms[2] and
		// arrayParms[1] is never checked for scid=.
		for(int i=2;i<arrayParms.length;i++)
		{
			if(arrayParms[i].startsWith("scid="))
			{
				// The value after "scid=" is parsed as hex; a later scid= argument replaces an
				// earlier one.
				scID = Long.valueOf(arrayParms[i].substring(5,arrayParms[i].length()),16);
			}
			else
			{
				// extentID first records the position of the last argument that is not "scid="; it
				// only serves as a not -1 flag here and is replaced by a parsed uid below.
				extentID=i;
			}
		}

		if((scID != -1)||(extentID != -1))
		{
			ArrayList MEs = new ArrayList();
			boolean extentIDNotFound = true;
			if(extentID != -1)
			{
				StringTokenizer st = new StringTokenizer(arrayParms[2],",");
				while(st.hasMoreTokens())
				{
					try
					{
						extentID = new Long(Long.parseLong(st.nextToken(),16));
					}
					catch (NumberFormatException nfe)
					{
						stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[2]}, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}

					for(int j=0;j<tmpMEs.size();j++)
					{
						if(((SASMediaExtent)tmpMEs.get(j)).getMediaExtentUid()==extentID)
						{
							extentIDNotFound = false;
							MEs.add(tmpMEs.get(j));

						}
					}

					if(extentIDNotFound)
					{
						stdOP.setValues("", 1, 11, "command_show_ME_me_not_found", new String[]{Long.toHexString(extentID)}, null, null);
						raidcmd.println(stdOP.getOutput());
						return stdOP.getRetCode();
					}

				}
			}

			boolean scIDNotFound = true;
			if(scID!=-1)
			{
				for(int j=0;j<tmpSASs.size();j++)
				{
					if(((SAS)tmpSASs.get(j)).getSASUid()==scID)
					{
						// Extents of the matching SC are appended after any extents already found
						// by id, so one extent can appear twice and is counted twice in the total.
						MEs.addAll(((SAS)tmpSASs.get(j)).getBelongMediaExtent());
						scIDNotFound = false;
					}
				}

				if(scIDNotFound)
				{
					stdOP.setValues("", 1, 11, "command_show_SC_sc_not_found", new String[]{Long.toHexString(scID)}, null, null);
					raidcmd.println(stdOP.getOutput());
					return stdOP.getRetCode();
				}

				
			}

			//1. only give sc_id
			//2. give sc_id, extetnid
			if(extentIDNotFound==false)
			{
				for(int i=0;i<MEs.size();i++)
				{
					if(i==MEs.size()-1)
						raidcmd.println(getSASMEDetialOutput((SASMediaExtent)MEs.get(i)).getOutput(0,"command_show_ME_me_shown",new String[]{MEs.size()+""}));
					else
						raidcmd.print(getSASMEDetialOutput((SASMediaExtent)MEs.get(i)).getOutput());
				}
			}
			else
			{
				ArrayList showME = new ArrayList();
				for(int i=0;i<MEs.size();i++) showME.add(MEs.get(i));
					raidcmd.println(getSASMEOutput(raidcmd, showME).getOutput(0,"command_show_ME_me_shown",new String[]{MEs.size()+""}));
			}
		}
		else
		{
			// Without scid= or an extent list every extent is shown in one table with the total
			// count.
			raidcmd.println(getSASMEOutput(raidcmd,tmpMEs).getOutput(0,"command_show_ME_me_shown",new String[]{tmpMEs.size()+""}));
		}
				
		return stdOP.getRetCode();
	}

	private int GetControllerBlockAllocSet(RaidCmd raidcmd, String[] arrayParms)
	{
		Device tmpDevice = raidcmd.m_device;

		// Accepts up to two arguments after the command word: a block id list and "scid=<hex>" or
		// "-noinit".
		if(arrayParms.length > 3)
		{
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		boolean isInit = true;
		for(int i=1;i<arrayParms.length;i++)
		{
			if(arrayParms[i].equals("-noinit"))
				isInit = false;
		}

		if(isInit)
		{
			try
			{
				tmpDevice.initAllSASAndBASAndBAT();
			}
			catch(Exception ex)
			{
			}
		}

		ArrayList tmpSASs = tmpDevice.dataManager.getEIObjects(20);
		ArrayList tmpBASs = tmpDevice.dataManager.getEIObjects(22);
		
		//find if has scid || blockid
		long scID=-1;
		long extentID=-1;

		// Scanning starts at index 1, so the block id list is expected in arrayParms[1].
		for(int i=1;i<arrayParms.length;i++)
		{
			if(arrayParms[i].startsWith("scid="))
			{
				scID = Long.valueOf(arrayParms[i].substring(5,arrayParms[i].length()),16);
			}
			else
			{
				// extentID first records the position of the last argument that is not "scid="; it
				// only serves as a not -1 flag until the tokens below are parsed into it.
				extentID=i;
			}
		}

		if((scID != -1)||(extentID != -1))
		{
			ArrayList BASs = new ArrayList();
			boolean extentIDNotFound = true;
			if(extentID != -1)
			{
				StringTokenizer st = new StringTokenizer(arrayParms[1],",");
				while(st.hasMoreTokens())
				{
					try
					{
						extentID = new Long(Long.parseLong(st.nextToken(),16));
					}
					catch (NumberFormatException nfe)
					{
						stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[]{arrayParms[(int)extentID]}, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}

					for(int j=0;j<tmpBASs.size();j++)
					{
						if(((BAS)tmpBASs.get(j)).getBASUid()==extentID)
						{
							extentIDNotFound = false;
							BASs.add(tmpBASs.get(j));
						}
					}

					if(extentIDNotFound)
					{
						stdOP.setValues("", 1, 11, "command_show_SS_ss_not_found", new String[]{Long.toHexString(extentID)}, null, null);
						raidcmd.println(stdOP.getOutput());
						return stdOP.getRetCode();
					}

				}
			}

			boolean scIDNotFound = true;
			if(scID!=-1)
			{
				for(int j=0;j<tmpSASs.size();j++)
				{
					if(((SAS)tmpSASs.get(j)).getSASUid()==scID)
					{
						// Sets of the matching SC are appended after any sets already found by id,
						// so a set can appear twice and is counted twice in the total.
						BASs.addAll(((SAS)tmpSASs.get(j)).getBelongBAS());
						scIDNotFound = false;
					}
				}

				if(scIDNotFound)
				{
					stdOP.setValues("", 1, 11, "command_show_SC_sc_not_found", new String[]{Long.toHexString(scID)}, null, null);
					raidcmd.println(stdOP.getOutput());
					return stdOP.getRetCode();
				}

				
			}

			//1. only give sc_id
			//2. give sc_id, block_id
			if(extentIDNotFound==false)
			{
				for(int i=0;i<BASs.size();i++)
				{
					if(i==BASs.size()-1)
						raidcmd.println(getBASDetailOutput((BAS)BASs.get(i)).getOutput(0,"command_show_SS_ss_shown",new String[]{BASs.size()+""}));
					else
						raidcmd.print(getBASDetailOutput((BAS)BASs.get(i)).getOutput());
				}
			}
			else
			{
				ArrayList showBAS = new ArrayList();
				for(int i=0;i<BASs.size();i++) showBAS.add(BASs.get(i));
					raidcmd.println(getBASOutput(raidcmd, showBAS).getOutput(0,"command_show_SS_ss_shown",new String[]{BASs.size()+""}));
			}
		}
		else
		{
			// Without scid= or a block list every SS is shown in one table with the total count.
			raidcmd.println(getBASOutput(raidcmd,tmpBASs).getOutput(0,"command_show_SS_ss_shown",new String[]{tmpBASs.size()+""}));
		}
				
		return stdOP.getRetCode();
	}

}
