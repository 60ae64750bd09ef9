package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Channel;
import jalterix.data.HostSideValidValueList;
import jalterix.data.PAGE61;
import jalterix.data.ValidValueList;
import jalterix.message.SetPageData;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import org.json.JSONObject;
import tool.Tool;

public class SET implements ICommand
{
	/** Sets the controller host-side parameters given as command arguments.
	 * 
	 * @param rcmd raid command interface object
	 * @param arrayParms command arguments
	 * @return status */
	
	private int setControllerHostSideParameter(RaidCmd rcmd, String[] arrayParms)
	{
		String resonStrs = null;
		int needConfirm = 0;
		Device device = rcmd.m_device;
		try
        {
	        device.initAllChannels();
        }
        catch (Exception e)
        {
        }
		boolean cmdNeedReset = false;
		boolean paraJumbo=false;
		String JumboFrame = "disable"; 
		
		boolean canSetMax_Lun = true; //meanwhile, the max_lun can be adjusted only if none of the host LUn is mapped to host directly.
		SetPageData pageData = new SetPageData();
		SetPageData pageData69 = new SetPageData();

		boolean hasHostFibre4G = false;
		Channel[] chs = device.getHostChannel();
		for (int i = 0; i < chs.length; i++) 
		{
			Channel dch = chs[i];
			if (dch.isMapped() && !dch.isInternalChannel())
			{
				canSetMax_Lun = false;
			}
			// Only the low six bits of the channel type identify the interface. The same mask is
			// used in every channel check below.
			int chType = dch.getChannelType() & 0x3F;
			if (chType==Channel.FIBER && (dch.getMinXferClock() == 8)) {
				hasHostFibre4G = true;
			}
		}
		
		pageData.clearPageData();
		pageData.setPageNumber(6, 1);		// page 6	
		pageData69.clearPageData();
		pageData69.setPageNumber(6, 9);
		// At least one argument after the command word is required. Otherwise exit code 3 is
		// returned with a usage hint.
		if (arrayParms.length < 2) 
		{
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information",null, null, null);
			rcmd.println(stdOP.getOutput());
			return 3;
		}
		
		PAGE61 page61 = device.getPage61();
		try {
			page61.refreshData();
		}catch (Exception e) {}

		
		//check support interface
		Channel[] chls = device.getHostChannel();
		
		boolean bHaveFibre = false;
		boolean bHaveISCSI = false;
    	for (int i = 0; i < chls.length; i++) {
    		if ((chls[i].getChannelType() & 0x3F) == 2) {
    			bHaveFibre = true;
    			break;
    		}
    	}
		for (int i = 0; i < chls.length; i++) {
    		if ((chls[i].getChannelType() & 0x3F) == 17) {
    			bHaveISCSI = true;
    			break;
    		}
    	}
		int def = 0, max = 0, min = 0, value = 0;
		String parm = null;

		int mask = 0, dataValue = 0;
		int pMask = 0, pDataValue = 0;
		int mask69 = 0, dataValue69 = 0;
		boolean bReset = false;
		boolean bPrompt = false;
		// Arguments are handled left to right and only collected into page blocks. Any invalid or
		// unsupported argument returns before anything is written, so a command either writes all
		// of its settings or none of them.
		for (int j = 1; j < arrayParms.length; j++) {

			
			if (arrayParms[j].startsWith("queue-depth=")) {
				// get boundary
                def = page61.getDefaultHostQueCount();
				max = page61.getMaxHostQueCount();
				min = page61.getMinHostQueCount();
				// A minimum index of 0 is raised to 1, because index 0 has no power-of-two meaning
				// in the loop below.
				if (min == 0) 
				{
					min += 1;
				}
				
				parm = arrayParms[j].substring(12);
				if (parm.equalsIgnoreCase("auto")) 
				{
					// Both "auto" and "0" write index 0 without the range check.
					value = 0;
				} 
				else if (parm.equalsIgnoreCase("0")) 
				{
					value = 0;
				} 
				else if (!parm.equalsIgnoreCase("default")) 
				{
					try {
						value = Integer.parseInt(parm);
						boolean bIsFound = false;
						// Queue depth must be a power of two, 2^(i-1), with i in min..max. The
						// index i is what gets written, not the count. For example, 32 maps to
						// index 6 if 6 lies between min and max. Numbers that are not powers of
						// two are rejected.
						for (int i = min; i <= max; i++) 
						{
							if (i>0 && ((1<<(i-1))) == value) 
							{
								value = i;
								bIsFound = true;
								break;
							}
						}
						if (!bIsFound) 
						{
							stdOP.setValues("", 1,
						                    5,
						                    "command_set_host_invalid_queie_io_count",
						                    new String[]{ value + "", }, null, null);
						    rcmd.println(stdOP.getOutput());
						    return 5;
						}
					} 
					catch (NumberFormatException nfe) 
					{
						stdOP.setValues("", 1,
						                     5,
						                     "command_result_invalid_param",
						                     new String[] { parm + "", }, null, null);
			              rcmd.println(stdOP.getOutput());
			              return 5;
					}
				} 
				else 
				{
					value = def;
				}
                pageData.addDataBlock(2, 0, value); 
              }  
              else if (arrayParms[j].startsWith("max-lun=")) 
              {
            	// The LUN count cannot change while any non-internal host channel has a mapping.
            	// canSetMax_Lun was computed from the host channels above.
            	if (!canSetMax_Lun) {
            		return RaidToolLib.invalidStatus(rcmd, "command_Lun_be_mapped_to_host", new String[]{""});
            	}
            	// get boundary
            	def = page61.getDefaultLuns();
            	// The controller reports LUN counts as powers of two, but the page takes a 1-based
            	// index. The index is the smallest i with (n >> (i-1)) <= 1. For example, 8 gives
            	// 4, because 8, 4 and 2 are each greater than 1, so i grows to 4, and 1<<3 = 8.
            	int i=1;  
            	//Since the index uses 1,2,3,4...
            	//not 0, 1, 2, 3... calculate the index
            	while (((def >> (i-1))) > 1) 
            	    i++;
            	def = i;

            	max = page61.getMaxLuns();
            	for (i = 1; ((max >> (i-1))) > 1; i++);
            	max = i;
            	
            	min = page61.getMinLuns();
            	for (i = 1; ((min >> (i-1))) > 1; i++);
            	min = i;
            	

            	parm = arrayParms[j].substring(8);
            	if (!parm.equalsIgnoreCase("default")) 
				{
					try 
					{
						value = Integer.parseInt(parm);
						boolean bIsFound = false;
						for (i = min; i <= max; i++) 
						{
							if (i>0 && ((1<<(i-1))) == value) 
							{
								value = i;
								bIsFound = true;
								break;
							}
						}
						if (!bIsFound) 
						{
							stdOP.setValues("", 1,
						                    5,
						                    "command_set_host_invalid_luns_for_scsiId",
						                    new String[] { value + "", }, null, null);
						    rcmd.println(stdOP.getOutput());
						    return 5;
						}											
					} 
					catch (NumberFormatException nfe) 
					{
						stdOP.setValues("", 1,
							                    5,
							                    "command_result_invalid_param",
							                    new String[] { parm + "", }, null, null);
				        rcmd.println(stdOP.getOutput());
				        return 5;
					}
				} 
				else 
				{
					value = def;
				}

            	// This marks the setting that needs confirmation before it is written.
            	needConfirm |= 8;
                pageData.addDataBlock(3, 0, value); 
              }
              else if (arrayParms[j].startsWith("conn-mode=")) {
            	if (!bHaveFibre || device.isFibre16G()) {
            		stdOP.setValues("", 1,
									    14,
	                                    "command_set_not_support_set_host_cconn_mode",
										null, null, null);
					rcmd.println(stdOP.getOutput());
					return 14;
            	}
              	parm = arrayParms[j].substring(10);
              	mask |= 0x30;
              	if (parm.equalsIgnoreCase("loop")) 
              	{
              		dataValue |= 0x00;
              	} 
              	else if (parm.equalsIgnoreCase("point-to-point")) 
              	{
              		// Point-to-point is refused if any fibre host channel has too many IDs. With
              		// support371FW, the primary and secondary ID lists are limited to one each.
              		// Without it, the two lists may hold one ID between them.
              		boolean canNotDo = false;
              		for (int i = 0; i < chs.length; i++) 
              		{
              			Channel ch = chs[i];
              			int chType = ch.getChannelType() & 0x3F;
              			if ( chType == Channel.FIBER) 
              			{
              				int pl = ch.getHostIdList(true).length;
              				int sl = ch.getHostIdList(false).length;
              				if (device.support371FW) 
              				{
              					if (pl > 1 || sl > 1) 
              					{
              						canNotDo = true;
              						break;
              					}
              				} 
              				else 
              				{
              					if ((pl+sl) > 1) 
              					{
              						canNotDo = true;
              						break;
              					}
              				}
              			}
              		}

              		if (canNotDo) 
              		{
              			return RaidToolLib.invalidStatus(rcmd, "command_multiple_ids_not_allowed_in_point_to_point_only_mode", null);
              		}
              		else 
              		{
                        // The bit is set before the firmware check, but returning here discards
                        // it, because nothing has been written yet.
                        dataValue |= 0x10;
                        if (!device.support348FW) {
                        	stdOP.setValues("", 1,
      									    14,
      	                                    "command_set_not_support_p2p",
      										null, null, null);
      						rcmd.println(stdOP.getOutput());
      						return 14;
                        }
              		}
              	} 
              	else if (parm.equalsIgnoreCase("auto")) 
                {
              	  dataValue |= 0x20;
              		
              	  // Auto mode is refused when a fibre host channel reports a minimum transfer
              	  // clock of 8. hasHostFibre4G is set from that check in the first channel loop.
              	  if (hasHostFibre4G) 
              	  {
      				stdOP.setValues("", 1,
   									    14,
   	                                    "command_set_not_support_auto",
   										null, null, null);
   					rcmd.println(stdOP.getOutput());
   					return 14;
              	  }
              	} 
              	else 
              	{
              		stdOP.setValues("", 1,
       									    5,
       	                                    "command_result_invalid_param",
       	                                    new String[]{ parm, }, null, null);
       					rcmd.println(stdOP.getOutput());
       					return 5;
              	}
              } 
              else if (arrayParms[j].startsWith("concurrent=")) 
              {
            	  if (!device.support347FW) 
            	  {
            		  stdOP.setValues("", 1,
         									    14,
         	                                    "command_set_not_support_host_concurrent_conn",
         										null, null, null);
      					rcmd.println(stdOP.getOutput());
      					return 14;
            	  }
            	  try 
            	  {
            		ValidValueList vl = device.getPageDataValueList(6, 1, 4);
                  	parm = arrayParms[j].substring(11);
                  	if (parm.equalsIgnoreCase("default")) 
                  	{
                  		pageData.addDataBlock(4, 0, vl.getDefaultIndex());
                  	} 
                  	else 
                  	{
                  		try 
                  		{
                  			value = Integer.parseInt(parm);
                  		} 
                  		catch (NumberFormatException nfe) 
                  		{
                  			stdOP.setValues("", 1,
    									                 5,
    											         "command_result_invalid_param",
    										            new String[] { parm + "", }, null, null);
  					           rcmd.println(stdOP.getOutput());
  						       return 5;
                  		}
                  		// The number entered must match one of the listed values. The written
                  		// value is the list's base index plus the position of the match, not the
                  		// number itself.
                  		int[] v = vl.getValueList();
                  		boolean found = false;
                  		for (int i = 0; i < vl.getNumberOfValue(); i++) 
                  		{
                  			if (v[i] == value) 
                  			{
                  				found = true;
                  				pageData.addDataBlock(4, 0, vl.getBaseIndex() + i);
                  				break;
                  			}
                  		}
                  		if (!found) 
                  		{
                  			stdOP.setValues("", 1,
      									                5,
      											        "command_result_invalid_param",
      										           new String[] { parm + "", }, null, null);
  					          rcmd.println(stdOP.getOutput());
  						      return 5;
                  		}
                    }
            	  } 
            	  catch (Exception e) 
            	  {
            	  }
              } 
              else if (arrayParms[j].startsWith("num-tag=")) 
              {
            	  if (!device.support347FW) 
            	  {
            		  stdOP.setValues("", 1,
         									    14,
         	                                    "command_set_not_support_host_no_of_tag",
         										null, null, null);
      					rcmd.println(stdOP.getOutput());
      					return 14;
            	  }
            	  try 
            	  {
            		ValidValueList vl = device.getPageDataValueList(6, 1, 5);
                  	parm = arrayParms[j].substring(8);
                  	if (parm.equalsIgnoreCase("default")) 
                  	{
                  		pageData.addDataBlock(5, 0, vl.getDefaultIndex());
                  	} 
                  	else 
                  	{
                  		try 
                  		{
                  			value = Integer.parseInt(parm);
                  		} 
                  		catch (NumberFormatException nfe) 
                  		{
                  			stdOP.setValues("", 1,
    									                 5,
    											         "command_result_invalid_param",
    										            new String[] { parm + "", }, null, null);
  					           rcmd.println(stdOP.getOutput());
  						       return 5;
                  		}
                  		int[] v = vl.getValueList();
                  		boolean found = false;
                  		for (int i = 0; i < vl.getNumberOfValue(); i++) 
                  		{
                  			if (v[i] == value) 
                  			{
                  				found = true;
                  				pageData.addDataBlock(5, 0, vl.getBaseIndex() + i);
                  				break;
                  			}
                  		}
                  		if (!found) 
                  		{
                  			stdOP.setValues("", 1,
      									                5,
      											        "command_result_invalid_param",
      										           new String[] { parm + "", }, null, null);
  					          rcmd.println(stdOP.getOutput());
  						      return 5;
                  		}
                    }
            	  }
            	  catch (Exception e) 
            	  {
            	  }
              } 
              else if (arrayParms[j].startsWith("dev-type=")) 
              {
            	  if (!device.support347FW) 
            	  {
            		  stdOP.setValues("", 1,
         									    14,
         	                                    "command_set_not_support_peripheral_dev",
         										null, null, null);
      					rcmd.println(stdOP.getOutput());
      					return 14;
            	  }
            	  parm = arrayParms[j].substring(9);
            	  if (parm.equalsIgnoreCase("no-dev")) 
            	  {
            		  value = 0;
            	  } 
            	  else if (parm.equalsIgnoreCase("dir-acc")) 
            	  {
            		  value = 1;
            	  } 
            	  else if (parm.equalsIgnoreCase("seq-acc")) 
            	  {
            		  value = 2;
            	  } 
            	  else if (parm.equalsIgnoreCase("processor")) 
            	  {
            		  value = 3;
            	  } 
            	  else if (parm.equalsIgnoreCase("cdrom")) 
            	  {
            		  value = 4;
            	  } 
            	  else if (parm.equalsIgnoreCase("scanner")) 
            	  {
            		  value = 5;
            	  } 
            	  else if (parm.equalsIgnoreCase("mo")) 
            	  {
            		  value = 6;
            	  } 
            	  else if (parm.equalsIgnoreCase("storage")) 
            	  {
            		  value = 7;
            	  } 
            	  else if (parm.equalsIgnoreCase("enclosure")) 
            	  {
            		  value = 8;
            	  } 
            	  else if (parm.equalsIgnoreCase("unknown")) 
            	  {
            		  value = 9;
            	  } 
            	  else 
            	  {
            		  stdOP.setValues("", 1,
						                5,
								        "command_result_invalid_param",
							           new String[] { parm + "", }, null, null);
				       rcmd.println(stdOP.getOutput());
				       return 5;
                  }
            	  pageData.addDataBlock(7, 0, value);
              }
              else if (arrayParms[j].startsWith("dev-qual=")) {
					
					if (!device.support347FW) {
						stdOP.setValues("",
								1,
								14,
								"command_ld_reassignment_not_support_in_this_interface_use_terminal",
								null, null, null);
						rcmd.println(stdOP.getOutput());
						return 14;
					}
					parm = arrayParms[j].substring(9);
					pMask |= 0x01;
					// The match is done by prefix, so any text that starts with "connect" or
					// "support" is accepted.
					if (parm.startsWith("connect")) {
						pDataValue |= 0x00;
					} else if (parm.startsWith("support")) {
						pDataValue |= 0x01;
					} else {
						stdOP.setValues("",
								1,
								5,
								"command_result_invalid_param",
								new String[] { parm + "", }, null, null);
						rcmd.println(stdOP.getOutput());
						return 5;
					}
				} 
              else if (arrayParms[j].startsWith("remove-media=")) 
              {
            	  if (!device.support347FW) 
            	  {
            		  stdOP.setValues("", 1,
         									    14,
         	                                    "command_set_not_support_removeable_media_dev",
         										null, null, null);
      					rcmd.println(stdOP.getOutput());
      					return 14;
            	  }
            	  parm = arrayParms[j].substring(13);
            	  pMask |= 0x02;
            	  if (parm.startsWith("disable")) 
            	  {
            		  pDataValue |= 0x00;
            	  } 
            	  else if (parm.startsWith("enable")) 
            	  {
            		  pDataValue |= 0x02;
            	  } 
            	  else 
            	  {
            		  stdOP.setValues("", 1,
						                5,
								        "command_result_invalid_param",
							           new String[] { parm + "", }, null, null);
				       rcmd.println(stdOP.getOutput());
				       return 5;
                  }
              } 
              else if (arrayParms[j].startsWith("lun-app=")) 
              {
            	  if (!device.support347FW) 
            	  {
            		  stdOP.setValues("", 1,
         									    14,
         	                                    "command_set_lun_applicability",
         										null, null, null);
      					rcmd.println(stdOP.getOutput());
      					return 14;
            	  }
            	  parm = arrayParms[j].substring(8);
            	  pMask |= 0x10;
            	  if (parm.startsWith("all-lun")) 
            	  {
            		  pDataValue |= 0x00;
            	  } 
            	  else if (parm.startsWith("lun-0")) 
            	  {
            		  pDataValue |= 0x10;
            	  } 
            	  else 
            	  {
						stdOP.setValues("", 1,
							5,
							"command_result_invalid_param",
							new String[] { parm + "", }, null, null);
						rcmd.println(stdOP.getOutput());
						return 5;
                  }
              } 
              else if (arrayParms[j].startsWith("chs=")) 
              {
            	  if (!device.support347FW) 
            	  {
            		  stdOP.setValues("", 1,
         									    14,
         	                                    "command_set_not_support_CHS",
         										null, null, null);
      					rcmd.println(stdOP.getOutput());
      					return 14;
            	  }
            	  parm = arrayParms[j].substring(4);
            	  try 
            	  {
            		value = Integer.parseInt(parm);
            		HostSideValidValueList hvl = device.getHostSideValidValueList(6, 1, 8);
            		// The CHS value is written as given if it does not exceed the count reported
            		// by the host-side value list. No lower bound is checked here.
            		if (value <= hvl.getNumberfValue()) {
            	     pageData.addDataBlock(8, 0, value);
            		}
            		else
            		{
            			stdOP.setValues("", 1,
  									                5,
  											        "command_set_host_invalid_chs_value",
  										           new String[] { parm + "", }, null, null);
					          rcmd.println(stdOP.getOutput());
						      return 5;
            		}
            	  } 
            	  catch (NumberFormatException nfe) 
            	  {
            		  stdOP.setValues("", 1,
						                5,
								        "command_set_host_invalid_chs_value",
							           new String[] { parm + "", }, null, null);
				       rcmd.println(stdOP.getOutput());
				       return 5;
            	  }
            	  catch (Exception e) {
            	  }
              }
              else if (arrayParms[j].toLowerCase().startsWith("chap=")) 
              {
            	  
            	  if (!bHaveISCSI) {
            		  stdOP.setValues("", 1,
       									    14,
       	                                    "command_set_chap_not_support",
       										null, null, null);
     					rcmd.println(stdOP.getOutput());
     					return 14;
            	  }
            	  
            	  parm = arrayParms[j].substring(5);            	  
            	  mask69 |= 0x01;
            	  // Only "chap=" and "jumbo-frame=" and "wake-on-lan=" are matched without regard
            	  // to case. All the other keys must be lowercase.
            	  if (parm.trim().toLowerCase().equalsIgnoreCase("enable")) 
            	  {
            		  dataValue69 |= 0x01;
            	  } 
            	  else if (parm.trim().toLowerCase().equalsIgnoreCase("disable")) 
            	  {
            		  dataValue69 |= 0x00;
            	  } 
            	  else 
            	  {
            		  stdOP.setValues("", 1,
						                5,
								        "command_result_invalid_param",
							           new String[] { parm.toString(), }, null, null);
				       rcmd.println(stdOP.getOutput());
				       return 5;
                  }
              }
              else if (arrayParms[j].toLowerCase().startsWith("jumbo-frame=")) 
              {
            	  paraJumbo=true;
            	  // Jumbo frames need an iSCSI host channel and support349FW.
            	  if (!bHaveISCSI || !device.support349FW) 
            	  {
            		  stdOP.setValues("", 1,
       									    14,
       	                                    "command_chap_not_support",
       										null, null, null);
     					rcmd.println(stdOP.getOutput());
     					return 14;
            	  }
            	  
            	  parm = arrayParms[j].substring(12); 
            	  // JumboFrame keeps the raw argument only on GS devices, because only those
            	  // devices run the dladm MTU step after the page write.
            	  if (device.isGS())
            	  {
            		  JumboFrame=parm;
            	  }
            	  mask69 |= 0x02;
            	  if (parm.trim().toLowerCase().equalsIgnoreCase("enable")) 
            	  {
            		  dataValue69 |= 0x02;
            	  } 
            	  else if (parm.trim().toLowerCase().equalsIgnoreCase("disable")) 
            	  {
            		  dataValue69 |= 0x00;
            	  } 
            	  else 
            	  {
            		  stdOP.setValues("", 1,
						                5,
								        "command_result_invalid_param",
							           new String[] { parm.toString(), }, null, null);
				       rcmd.println(stdOP.getOutput());
				       return 5;
                  }
              }
              else if (arrayParms[j].toLowerCase().startsWith("wake-on-lan=")) 
              {
            	  if (!device.isGS()) 
            	  {
            		  return RaidToolLib.notSupportFW(rcmd);
            	  }
            	  parm = arrayParms[j].substring(12);            	  
				  mask69 |= 0x100;
				  if (parm.trim().toLowerCase().equalsIgnoreCase("enable"))
				  {
					  dataValue69 |= 0x100;
				  }
				  else if (parm.trim().toLowerCase().equalsIgnoreCase("disable"))
				  {
					  dataValue69 |= 0x00;
				  }
				  else 
				  {
					  stdOP.setValues("", 1,
							                5,
									        "command_result_invalid_param",
								           new String[] { parm.toString(), }, null, null);
					  rcmd.println(stdOP.getOutput());
					  return 5;
				  }
              }
              else if (arrayParms[j].equalsIgnoreCase("-r")) 
              {
            	  bReset = true;
              } 
              else if (arrayParms[j].equalsIgnoreCase("-y")) 
              {
            	  bPrompt = true;
              } 
              else 
              {
            	  stdOP.setValues("", 1,
						                5,
								        "command_result_invalid_param",
							           new String[] { arrayParms[j] + "", }, null, null);
				       rcmd.println(stdOP.getOutput());
				       return 5;
              }
		}

		// The mode bits from conn-mode are merged into a single block at offset 1 of page 6/1. A
		// mask of zero means conn-mode was not given and the block is left out.
		if (mask > 0) 
		{
			pageData.addDataBlock(0x01, mask, dataValue);
		}
		// The dev-qual, remove-media and lun-app bits share offset 6. Each one adds its own bit to
		// pMask, so any combination can go out in one block.
		if (pMask > 0) 
		{
			pageData.addDataBlock(0x06, pMask, pDataValue);
		}
        // The chap, jumbo-frame and wake-on-lan bits share offset 1 of page 6/9. Each argument
        // sets its own bit in mask69 and, when enabled, in dataValue69.
        if (mask69 > 0) 
        {
        	pageData69.addDataBlock(0x01, mask69, dataValue69); 
        }
		try {
			// The prompt, the page writes and the reset handling run only when at least one page
			// setting was given. A command with only -r or -y writes nothing and does not reset.
			if (pageData.getDataBlock().length > 0 ||
				pageData69.getDataBlock().length > 0 ) {
				// Only max-lun sets bit 0x08 of needConfirm, so only that setting triggers the I/O
				// interruption prompt. The -y option skips this prompt as well as the reset prompt
				// below.
				if (!bPrompt && (needConfirm & 0x08) > 0) {
					PromptMessage prompt = new PromptMessage(rcmd,
							"Modifying this setting might interrupt ongoing I/Os.\nAre you sure you want to continue ? (y or n)");
					if (!prompt.DoAsk("y", "n")) {
						return RaidToolLib.userAbort(rcmd);
					}
				}

				//Clear Should Reset Flag first.
				device.getAndClearShouldResetFlag();
				if (pageData.getDataBlock().length > 0) {
					device.setPageData(pageData);
					// Both pages are checked separately and the results are ORed. If only the
					// first write asks for a reset, the second read does not hide it.
					cmdNeedReset |= device.getAndClearShouldResetFlag();
				}
				if (pageData69.getDataBlock().length > 0) {
					device.setPageData(pageData69);
					cmdNeedReset |= device.getAndClearShouldResetFlag();
				}

				if (device.isGS() && paraJumbo) 
				{
					// NAS CLI versions before 2.3.1 are set one external channel at a time with
					// "dladm set". Newer versions set every channel at once with "dladm setall".
					// The MTU is 8192 when jumbo frames are enabled and 1500 otherwise.
					if(!CommandHandler.isSupportNASCLIVer("2.3.1", device.cliver_nas))
					{					
						for (int i = 0; i < chs.length; i++) 
						{
							Channel ch = chs[i];
							if (!ch.isInternalChannel()) 
							{
								String chString = "ch" + ch.getPhysicalChannelNumber();
								try
								{
									int mtu = 1500;
									if(JumboFrame.equalsIgnoreCase("enable"))
									{
										mtu = 8192;
									}
									
									String dladmCommand = "dladm set " + chString + " -p mtu=" + mtu;
									Tool.printDebugMsg("dladm set start --" + dladmCommand);
									String oriResp = CommandHandler.executeFSSCommand(rcmd, dladmCommand, "dladmSet","Set");
									Tool.printDebugMsg("dladm set end");
									JSONObject obj = CommandHandler.generalSetCmdParser(rcmd, oriResp, "dladmSet");
									
									JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
									String code = codeObj.getString("Return");
									// The first two characters of the return code are dropped, and
									// the rest is read as hex. Any nonzero result stops the
									// command and prints the NAS response. The page writes made
									// above stay in effect.
									int intCode = Integer.parseInt(code.substring(2), 16);
									if(intCode != 0)
									{
										return CommandHandler.generalOutputSetting(rcmd, obj, false);
									}
								}
								catch(Exception jobEx)
								{
									
									RaidToolLib.printDbg("jobException: fs cmd -dladm set failed!", jobEx);
									return RaidToolLib.EIException(rcmd);
								}
							}
						}
					}
					else
					{
						try
						{
							int mtu = 1500;
							if(JumboFrame.equalsIgnoreCase("enable"))
							{
								mtu = 8192;
							}
							
							String dladmCommand = "dladm setall -p mtu=" + mtu;
							Tool.printDebugMsg("dladm setall start --" + dladmCommand);
							String oriResp = CommandHandler.executeFSSCommand(rcmd, dladmCommand, "dladmSet","Set");
							Tool.printDebugMsg("dladm setall end");
							JSONObject obj = CommandHandler.generalSetCmdParser(rcmd, oriResp, "dladmSet");
							
							JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
							String code = codeObj.getString("Return");
							int intCode = Integer.parseInt(code.substring(2), 16);
							if(intCode != 0)
							{
								return CommandHandler.generalOutputSetting(rcmd, obj, false);
							}
						}
						catch(Exception jobEx)
						{
							
							RaidToolLib.printDbg("jobException: fs cmd -dladm set failed!", jobEx);
							return RaidToolLib.EIException(rcmd);
						}
					}
				}
				
				
				
				// With -r and no -y, the user is asked before the reset. Declining leaves the
				// settings waiting for a later reset.
				if (bReset && !bPrompt) 
				{
					PromptMessage prompt = new PromptMessage(rcmd,"Are you sure to reset controller ? (y or n)");
					if (prompt.DoAsk("y", "n")) 
	                {
						// start to reset controller
						ResetThread m_resetThread = new ResetThread(rcmd);
						m_resetThread.Tstart();
				        try {
							// This polls every 500 ms until the reset thread says the command may
							// return.
							while (!m_resetThread.canBeReturn) 
							{
								Thread.currentThread();
								Thread.sleep(500);
							}
							resonStrs = "command_reset_re_connect_after_ready";
						} catch (Exception e) 
						{
						}
	                } 
					else 
					{
						resonStrs = "command_downlaod_take_effect_after_reset";
					}
				} 
				else if (bReset && bPrompt) 
				{
					// start to reset controller
					ResetThread m_resetThread = new ResetThread(rcmd);
					m_resetThread.Tstart();
			        try 
			        {
						while (!m_resetThread.canBeReturn) 
						{
							Thread.currentThread();
							Thread.sleep(500);
						}
						resonStrs = "command_reset_re_connect_after_ready";
					} 
			        catch (Exception e) 
			        {
			        }
				}
				else if (!bReset && bPrompt) 
				{
					// Without -r, the result reports a pending reset only if a page write raised
					// the reset flag.
					resonStrs = cmdNeedReset?"command_downlaod_take_effect_after_reset":"";
				} 
				else 	// (!bReset && !bPrompt)
				{	
					resonStrs = cmdNeedReset?"command_downlaod_take_effect_after_reset":"";
				}
			}
		} catch (EIException eiEx) 
	   	{
			stdOP.setValues("", 1,
	                21, "", null, null, null);
			rcmd.println(stdOP.getOutput());
			return 21;	
	   	}
		catch (AgentException agEx) 
		{
			stdOP.setValues("", 1,
						                1,
								        "command_set_fail_to_set_hostside_param",
							           null, null, null);
				       rcmd.println(stdOP.getOutput());
				       return 1;
		}

		String appendStr="";
		if (paraJumbo)
		{
			appendStr ="For the Jumbo Frame option, please make sure the network equipments were already supported and properly configured";
		}
		//on re-initial mode, need to refresh page61
		if (rcmd.getCLIMode().isInit()) {
			try {
				page61.refreshData();
			}catch (AgentException | EIException e) {}
		}
		
		// The jumbo-frame note is added to the output whenever that option was given, even if the
		// device is not GS.
		stdOP.setValues("", 1, 0, resonStrs==null?"":resonStrs, new String[]{appendStr+""}, null,
				null);
		rcmd.println(stdOP.getOutput());
		return 0;
	}

	
	StdOutput stdOP;
	
}
