package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.dataService.BAT;
import jalterix.jobs.JobException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import tool.Tool;

public class CREATE implements ICommand
{
	/**
	 * Validates a request to add one VV flush entry per disk for a host, then appends them to the
	 * VV's stored flush list. Parameters from index 2 on: VVID in hex, IP address, OS, and for
	 * every OS but ibm-aix a "disk=..." item.
	 */
	private int CreateVVFlushSetting(RaidCmd raidcmd, String[] arrayParms) throws AgentException, EIException
	{
		/**
		 * 1. Check the required parameters.
		 *    a) VVID, IPAddress, OS and, except for IBM AIX, the disk list
		 * 2. Verify the input parameters:
		 *    a) VVID names an existing VV;
		 *    b) IPAddress is a correct IP address format;
		 *    c) OS is one of OS types;
		 *    d) the disk list is given as "disk=..." (not for IBM AIX).
		 * 3. Check if flush setting existing duplication.
		 * 4. Set VV's flush setting.
		 */
		/** 1. Check the required parameters. */
		if(arrayParms.length < 5)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}

		// ibm-aix takes exactly five parameters, so any sixth one is rejected here before the
		// general limit of six is checked.
		if(arrayParms[4].equalsIgnoreCase("ibm-aix") && arrayParms.length > 5)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[5] + "" });
		}
		if(arrayParms.length > 6)
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[6] + "" });
		}

		/** 2. Verify the input parameters.*/
		/*Get the specify VV.*/
		Device dev = raidcmd.m_device;
		// VVID is parsed as hexadecimal, e.g. "1A" gives 26; a non-hex value throws
		// NumberFormatException instead of returning an invalid-parameter result.
		BAT vv = dev.getBATObject(Long.parseLong(arrayParms[2], 16));
		/**a) VVID names an existing VV; */
		if(vv == null)
		{

			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[2] + "" });
		}

		/**b) IPAddress is a correct IP address format;*/
		if(!RaidToolLib.isIPValid(arrayParms[3], false))
		{
			return RaidToolLib.invalidParamter(raidcmd, "general_output_unknownIP", new String[] { arrayParms[3] + "" });
		}

		/**c) OS is one of OS types.*/
		String osType = arrayParms[4];
		if(!osType.equalsIgnoreCase("windows") && !osType.equalsIgnoreCase("solaris") && !osType.equalsIgnoreCase("linux") && !osType.equalsIgnoreCase("mac") && !osType.equalsIgnoreCase("hp-ux") && !osType.equalsIgnoreCase("ibm-aix"))
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[4] + "" });
		}
		/**d) the disk list is given as "disk=..." (not for IBM AIX).*/
		if(!osType.equalsIgnoreCase("ibm-aix") && arrayParms.length < 6)
		{
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		if(!osType.equalsIgnoreCase("ibm-aix") && !arrayParms[5].startsWith("disk="))
		{
			return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[5] + "" });
		}

		/* Split the disk list; IBM AIX takes none.*/
		String[] diskArr = null;
		if(!osType.equalsIgnoreCase("ibm-aix"))
		{
			// "disk=" with nothing after it splits to one element, so an empty disk list is
			// rejected here.
			if(arrayParms[5].split("=").length == 1)
			{
				return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[5] + "" });
			}
			diskArr = arrayParms[5].split("=")[1].split(",");
		}
		else
		{
			diskArr = new String[0];
		}
		
		if (osType.equalsIgnoreCase("windows"))
		{
			for (int i = 0; i < diskArr.length; i++)
			{
				// Only Windows disk entries must be numeric; other OS types accept any disk text.
				if (!Tool.isNumberic(diskArr[i]))
				{
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param", new String[] { arrayParms[5] + "" });
				}
			}
		}
		
		// The OS name is normalised to the stored spelling, because the duplicate check below
		// compares stored entries against this value.
		if(arrayParms[4].equalsIgnoreCase("windows"))
		{
			osType = "Windows";
		}
		else if(arrayParms[4].equalsIgnoreCase("solaris"))
		{
			osType = "Solaris";
		}
		else if(arrayParms[4].equalsIgnoreCase("linux"))
		{
			osType = "Linux";
		}
		else if(arrayParms[4].equalsIgnoreCase("mac"))
		{
			osType = "MacOS";
		}
		else if(arrayParms[4].equalsIgnoreCase("ibm-aix"))
		{
			osType = "IBM AIX";
		}
		else if(arrayParms[4].equalsIgnoreCase("hp-ux"))
		{
			osType = "HP-UX";
		}

		/**3. Check if flush setting existing duplication.*/
		/*1) check if specify device existed flush setting or not.  */
		/*2) check if specify disk existed flush setting or not.*/
		if(!vv.getFlushInformationAttribute().equals(""))
		{
			String[] flushSetting = vv.getFlushInformation();
			for(int i = 0; i < flushSetting.length; i++)
			{
				String[]  val = flushSetting[i].split("[,]");
				// Stored entries are "ip,os" or "ip,os,disk". An entry with no disk covers the
				// whole host, so it blocks any new setting for the same IP and OS.
				if(val[0].equalsIgnoreCase(arrayParms[3]) && val[1].equalsIgnoreCase(osType))
				{
					if(val.length > 2)
					{
						for(int j = 0; j < diskArr.length; j++)
						{
							if(diskArr[j].equalsIgnoreCase(val[2]))
							{
								return RaidToolLib.Fail(raidcmd, new JobException(1, "vvFlushSetting_existedWaring"));
							}
						}
					}
					else
					{
						return RaidToolLib.Fail(raidcmd, new JobException(1, "vvFlushSetting_existedWaring"));
					}
				}
			}
		}

		/**4. Set VV's flush setting.*/
		String flushSetStr = "";
		int len = diskArr.length;
		if(len > 0)
		{
			
			for(int i = 0; i < len; i++)
			{
				if (i != 0)
				{
					flushSetStr += ";";
				}
				// Each disk becomes its own entry, e.g. disk=1,2 for Windows gives
				// "ip,Windows,1;ip,Windows,2".
				flushSetStr += (arrayParms[3]+","+osType+","+diskArr[i]);
			}
		}
		else
		{
			flushSetStr += (arrayParms[3]+","+osType);
		}
		
		if(!vv.getFlushInformationAttribute().equals(""))
		{
			flushSetStr = vv.getFlushInformationAttribute() + ";" + flushSetStr;
		}
		// The limit applies to the whole joined list, existing entries included, so an append can
		// fail even when the new part is short.
		if(flushSetStr.length() > 1023)
		{
			return RaidToolLib.Fail(raidcmd, new JobException(1, "vvFlushSetting_exceedLength", new String[]{String.valueOf(1023)}));
		}

		vv.setFlushInformation(flushSetStr.split(";"));
		return RaidToolLib.Successful(raidcmd);
	}

} // end of class
