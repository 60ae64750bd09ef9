package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.PAGE21;
import jalterix.data.ValidValueList;
import jalterix.message.SetPageData;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.Calendar;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public class SET implements ICommand
{
	// workspace variables
	StdOutput stdOP;
	private int setControllerDiskRaidParams(RaidCmd raidcmd, String[] arrayParms)
	{

	    boolean failed = false;
		Device device = raidcmd.m_device;
		SetPageData pageData = new SetPageData();
		long value = 0;
		long mask = 0;
		long priority = -1;
		long avValue=0;
		long avMask=0;
		long timeout = -1;
		boolean post = false;//for setcontroller
		
		if (arrayParms.length<3)
		{	
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		
		// #Format:set controller diskraidparams <normal-verify=enable|disable>
		// #                                     <init-verify=enable|disable>
		// #                                     <rebuild-verify=enable|disable>
		// #                                     <priority=high|normal|low>
		// #                                     <max-response=disable|default|ms>
		// #                                     <av-optimization=multiple|fewer|disable|default> 
		// #                                     Note : If enable or disable multiple or fewer just input one of them.
		for (int i=2; i<arrayParms.length; i++)
		{
			String param = "";
			if (arrayParms[i].startsWith("normal-verify="))
			{
				mask |= 1L;
				param = arrayParms[i].substring(14);
				if (param.startsWith("enable"))
					value |= 1L;
				else if (param.startsWith("disable"))
					value |= 0L;
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if (arrayParms[i].startsWith("init-verify="))
			{
				mask |= 2L;
				param = arrayParms[i].substring(12);
				if (param.startsWith("enable"))
					value |= 2L;
				else if (param.startsWith("disable"))
					value |= 0L;
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if (arrayParms[i].startsWith("rebuild-verify="))
			{
				mask |= 4L;
				param = arrayParms[i].substring(15);
				if (param.startsWith("enable"))
					value |= 4L;
				else if (param.startsWith("disable"))
					value |= 0L;
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if (arrayParms[i].startsWith("priority="))
			{
				param = arrayParms[i].substring(9);
				if (param.startsWith("low"))
					priority = 0L;
				else if (param.startsWith("normal"))
					priority = 1L;
				else if (param.startsWith("high"))
					priority = 3L;
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if(arrayParms[i].startsWith("av-optimization="))
			{
			    // need FW Flag for AV optimization, if FW not support, return fail immediately.
				if (!raidcmd.m_device.isFwSupport("AV_Optimization_Setting", raidcmd.m_device.getFWVersion() ) )
			      {
			        stdOP.setValues("", 1, 14, "command_av_optimization", null, null, null);
			        raidcmd.println(stdOP.getOutput());
			        return 14;
			      }
				param = arrayParms[i].substring(16);
				if (param.startsWith("disable") || param.startsWith("default"))
				{
					avValue=0;
					// avMask only records that av-optimization was given. It is needed because
					// "disable" writes a value of 0, which could not be told apart from "not
					// given" by looking at avValue alone.
					avMask=1;//mask control zero assignment and non-zero assignment
				}
				else if (param.startsWith("fewer"))
				{
					avValue=1;
					avMask=1;
				}
				else if (param.startsWith("multiple"))
				{
					avValue=2;
					avMask=1;
				}
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if (arrayParms[i].startsWith("max-response="))
			{
				try
				{
					// If this lookup throws, the empty catch blocks leave timeout at -1. That
					// silently skips the max-response setting while the command still reports
					// success.
					ValidValueList vl = device.getPageDataValueList(4, 1, 4);
				    param = arrayParms[i].substring(13);
					// A trailing "ms" unit is dropped, so "500ms" and "500" are the same.
					if (param.endsWith("ms"))
						param = param.substring(0, param.length()-2);
					int[] v = vl.getValueList();
					if (param.startsWith("default") || param.startsWith("disable") || param.equalsIgnoreCase("0"))
					{
						timeout = 0;
						continue;
					}
					int iV = Integer.parseInt(param);
					// check if value is valid
			    	boolean fnd = false;
			    	for (int j=0;j<v.length;j++)
			    	{
			    		// 65535 is refused even when it appears in the valid list. The check sits
			    		// inside the loop, so it only runs when the list is not empty.
			    		if (iV == 65535)
			    		{
			    			stdOP.setValues("", 1, 5, "command_set_max_drv_response_timeout", new String[] { "'65535'"}, null, null);
							raidcmd.println(stdOP.getOutput());
							return 5;
			    		}
			    		if (iV == v[j])
			    		{
			    			fnd = true;
			    			// The timeout is stored as the position of the value in the firmware's
			    			// list of valid values, not as milliseconds. If the value appears more
			    			// than once, the last match wins.
			    			timeout = j;
				    	}
			    	}
			    	if (!fnd)
			    	{
			    		stdOP.setValues("", 1, 5, "command_set_max_drv_response_timeout", new String[] { iV+""}, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
			    	}
				}
				catch (AgentException ae)
				{
				}
				catch (EIException ee)
				{
				}
				catch (NumberFormatException nfe)
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			
			//for setcontroller
			else if(arrayParms[i].startsWith("post="))
			{
				// The current POST state is read first so the page is only written when the
				// setting actually changes. Errors from the write are ignored.
				post = device.getPage00().getPOST();
				param = arrayParms[i].substring(5);
				pageData.clearPageData();
	    		pageData.setPageNumber(0, 0);
				if (param.equalsIgnoreCase("enable"))
				{
					if (!post)
					{
						pageData.addDataBlock(4, 0x40, 0xff);
						try {
							device.setPageData(pageData);
	    				} catch (Exception e) {}
					}	
				}
				else if (param.equalsIgnoreCase("disable"))
				{
					if (post)
					{
						pageData.addDataBlock(4, 0x40, 0x0);
						try {
							device.setPageData(pageData);
	    				} catch (Exception e) {}
					}	
				}
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if (arrayParms[i].startsWith("snmp="))
			{
				JSONObject jsonSnmpParams;
				byte[] snmpComText;
		
				// The value is expected to be wrapped in one character on each side, so "snmp="
				// plus one leading character is skipped and the last character is cut off before
				// JSON parsing.
				param = arrayParms[i].substring(6, arrayParms[i].length() - 1);
				try 
				{
					jsonSnmpParams = new JSONObject(param);
					if(!jsonSnmpParams.getString("community").equalsIgnoreCase(device.agentConfig.getSNMPCommunity()))
					{
						snmpComText = jsonSnmpParams.getString("community").getBytes();
						// The community string must be at most 31 bytes and plain 7-bit, since any
						// byte with the high bit set reads as negative. These checks only run when
						// the community differs from the current one.
						if(snmpComText.length > 31)
						{
							stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
							raidcmd.println(stdOP.getOutput());
							return 5;
						}
						for (int k = 0; k < snmpComText.length; k++)
						{
							if (snmpComText[k] < 0)
							{
								String msg = "fail";
								stdOP.setValues("", 1, 1, msg, null, null, null);
								raidcmd.println(stdOP.getOutput());
								return 1;
							}
						}
					}	

					try
					{
						if(device.setSNMPCfg(jsonSnmpParams) == true)
						{
							device.initSNMPConfig();
						}
						else
						{
							String msg = "systemSetting_FailSNMPCommunity";
							stdOP.setValues("", 1, 1, msg, null, null, null);
							raidcmd.println(stdOP.getOutput());
							return 1;
						}
					} 
					catch (Exception e)
					{
						String msg = "systemSetting_FailSNMPCommunity";
						stdOP.setValues("", 1, 1, msg, null, null, null);
						raidcmd.println(stdOP.getOutput());
						return 1;
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			//for setcontroller
			else if (arrayParms[i].startsWith("sntp="))
			{
				// The SNTP config is refreshed so the current poll time is kept while only the
				// server list is replaced.
				raidcmd.m_device.initSNTPConfig();
				int pollTime = raidcmd.m_device.agentConfig.getSNTPPollTime();
				param = arrayParms[i].substring(5);
				String[] ips;
				// A literal pair of double quotes clears the server list.
				if( !param.equals("\"\"") )
				{
					ips = param.split(",");
					//check if fields are valid ips
					for(String ip : ips)
					{
						if(RaidCmd.isValidSntpIp(ip) == false)
						{
							stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
							raidcmd.println(stdOP.getOutput());
							return 5;
						}

					}
				}				
				else
				{
					ips = new String[0];
				}
				int status = raidcmd.m_device.setSNTPCfg(ips, pollTime);
				if(status != 0)
				{
					String msg;
					// A status of 2 means there is no reserved space to store the setting. Every
					// other non-zero status is reported as a general failure.
					if( status == 2 ) 
					{
						msg = "command_no_reservedSpace_set_NTP";
					}
					else
					{
						msg = "command_set_fail_to_configure_controller_params";
					}
					stdOP.setValues("", 1, 1, msg, null, null, null);
					raidcmd.println(stdOP.getOutput());
					return 1;
				}
			}
			//for setcontroller
			else if (arrayParms[i].startsWith("sntp-poll="))
			{
				// This keeps the existing server list and changes only the poll time. Values of
				// zero or below are passed on as -1.
				raidcmd.m_device.initSNTPConfig();
				String [] ips = raidcmd.m_device.agentConfig.getSNTPIP();
				param = arrayParms[i].substring(10);
				int pollTime = -1;
				try
				{
					pollTime = Integer.parseInt(param);
				} catch(Exception e) {
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());	
					return 5;
				}
				
				if(pollTime <= 0)
				{
					pollTime = -1;
				}
				int status = raidcmd.m_device.setSNTPCfg(ips, pollTime);
				if(status != 0)
				{
					String msg;
					if( status == 2 ) 
					{
						msg = "command_no_reservedSpace_set_NTP";
					}
					else
					{
						msg = "command_set_fail_to_configure_controller_params";
					}
					stdOP.setValues("", 1, 1, msg, null, null, null);
					raidcmd.println(stdOP.getOutput());
					return 1;
				}
			}
			else if (arrayParms[i].startsWith("read-ahead="))
			{
				param = arrayParms[i].substring(11);
				int readAhead = -1;
				// Read-ahead choices map to indexes 0 to 3. The parameter must match one of the
				// listed strings exactly.
				if (param.equalsIgnoreCase("0"))
				{
					readAhead = 0;
				}
				else if (param.equalsIgnoreCase("50"))
				{
					readAhead = 1;
				}	
				else if (param.equalsIgnoreCase("100"))
				{
					readAhead = 2;
				}
				else if (param.equalsIgnoreCase("100+"))
				{
					readAhead = 3;
				}
				else
				{
					return RaidToolLib.invalidParamter(raidcmd, param);
				}
				
				//Set SetControllerReadHead
				pageData.clearPageData();
				pageData.setPageNumber(3, 1);
				pageData.addDataBlock(2,0xf,readAhead);
				try
				{
		            device.setPageData(pageData);
				}
				catch ( AgentException ae )
				{
			    	return RaidToolLib.EIException(raidcmd);
				}
				catch ( EIException ee )
				{
			        return RaidToolLib.EIException(raidcmd);
				}
			}
			else
			{
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {arrayParms[i]+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		// Bitmask settings (verify), priority, AV optimization and timeout are gathered across all
		// parameters and written to page 4/1 in one call. The write is skipped when none of them
		// was given. Post, SNMP, SNTP and read-ahead are applied right away as they are parsed, so
		// a later invalid parameter does not undo them.
		pageData.clearPageData();
    	pageData.setPageNumber(4, 1);
    	boolean changed = false;
    	// mask marks which verify bits to change and value holds their new states, so bits for
    	// flags that were not given keep their current setting.
    	if (mask > 0 ) { pageData.addDataBlock(3, mask, value); changed = true; }
    	if (priority >= 0) { pageData.addDataBlock(2, 0, priority); changed = true; }
    	if (avMask	>0 ) { pageData.addDataBlock(5, 0, avValue);changed=true;}
    	if (timeout >=0) { pageData.addDataBlock(4, 0, timeout); changed = true; }
		try
		{
		      if (changed) device.setPageData(pageData);
	    } catch (EIException eiEx) {
	      failed = true;
	    } catch (AgentException agEx) {
	      failed = true;
	    }
	    if (failed)
	    {	//error
	    	stdOP.setValues("", 1, 1, "command_set_fail_to_configure_controller_params", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
	    }
	    
		//success
		stdOP.setValues("", 1, 0, "", null, null, null);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}
	
	/**
	 * Sets the event-trigger flags and the temperature delay on page 5/1. The page is written even
	 * when nothing was parsed into it.
	 */
	private int setControllerTrigger(RaidCmd raidcmd, String[] arrayParms)
	{

	    boolean failed = false;
		Device device = raidcmd.m_device;
		SetPageData pageData = new SetPageData();
		long value = 0;
		long mask = 0;
		// 0xFF means no temperature delay index was selected
		char curIdx = (char)0xFF;
		pageData.clearPageData();
		pageData.setPageNumber(5, 1);
		
		
		if (arrayParms.length<=2)
		{
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}
		
//		#Format:set controller trigger <controller-fail=enable|disable>
//		#                              <battery-fail=enable|disable>
//		#                              <power-loss=enable|disable>
//		#                              <power-fail=enable|disable>
//		#                              <fan-fail=enable|disable>
//		#                              <temp-exceed-delay=disable|enable|mins>
		for (int i=2; i<arrayParms.length; i++)
		{
			String param = null;
			if (arrayParms[i].startsWith("controller-fail="))
			{
				// controller-fail can only be set when redundancy is enabled.
				if (!RaidToolLib.isRedundantEnabled(raidcmd.m_device))
				{
					stdOP.setValues("", 1, 15, 	"command_set_no_redundant", new String[] {"controller-fail"}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 15;					
				}
				mask |= 1;
				param = arrayParms[i].substring(16);
				if (param.equalsIgnoreCase("enable"))
					value |= 1;
				else if (param.equalsIgnoreCase("disable"))
					value |= 0;
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if (arrayParms[i].startsWith("battery-fail="))
			{
				mask |= 2;
				param = arrayParms[i].substring(13);
				if (param.equalsIgnoreCase("enable"))
					value |= 2;
				else if (param.equalsIgnoreCase("disable"))
					value |= 0;
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if (arrayParms[i].startsWith("power-loss="))
			{
				PAGE21 page21 = raidcmd.m_device.getPage21();
				int rs232Cnt = page21.getRs232Count();
				// With exactly one serial port, power-loss is reported as unsupported.
				if (rs232Cnt == 1)	// Serial Port Count == 1 --> no such item
					return RaidToolLib.notSupportFW(raidcmd, "command_power_loss", null);
				else
				{
					mask |= 4;
					param = arrayParms[i].substring(11);
					if (param.equalsIgnoreCase("enable"))
						value |= 4;
					else if (param.equalsIgnoreCase("disable"))
						value |= 0;
					else
					{
						stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					}
				}
			}
			else if (arrayParms[i].startsWith("power-fail="))
			{
				mask |= 8;
				param = arrayParms[i].substring(11);
				if (param.equalsIgnoreCase("enable"))
					value |= 8;
				else if (param.equalsIgnoreCase("disable"))
					value |= 0;
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if (arrayParms[i].startsWith("fan-fail="))
			{
				mask |= 16;
				param = arrayParms[i].substring(9);
				if (param.equalsIgnoreCase("enable"))
					value |= 16;
				else if (param.equalsIgnoreCase("disable"))
					value |= 0;
				else
				{
					stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
					raidcmd.println(stdOP.getOutput());
					return 5;
				}
			}
			else if (arrayParms[i].startsWith("temp-exceed-delay="))
			{
				mask |= 32;
				param = arrayParms[i].substring(18);
				if (param.equalsIgnoreCase("disable") || param.equalsIgnoreCase("0"))
				{
					value |= 0;
				}
			       
				else if (param.equalsIgnoreCase("enable"))
				{
					value |= 32;
				}
				else
				{
					try
					{
						int secs = 0;
						// Minutes are turned into seconds to compare with the firmware's list. For
						// example, 5 becomes 300. If fetching the list throws, the value is
						// dropped silently.
						secs = Integer.parseInt(param) * 60 ;
						ValidValueList valid = device.getPageDataValueList(5,1,12);
						int[] v = valid.getValueList();
						if (v.length==0) {
							return RaidToolLib.invalidParamter(raidcmd, "command_valid_values_enable_disable", new String[] { param+"" });
						}
				    	for (int j=0;j<v.length;j++)
				    	{
				    		if (v[j] == secs)
				    		{
				    			curIdx = (char)(j + 1);
				    		}
				    	}
				    	if (curIdx == 0xFF)
				    	{
				    		stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
							raidcmd.println(stdOP.getOutput());
							return 5;
				    	}
				    	// A numeric delay also turns the trigger on, in the same way as "enable".
				    	value |= 32;
					}
					catch (NumberFormatException nfe)
					{
						stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {param+""}, null, null);
						raidcmd.println(stdOP.getOutput());
						return 5;
					} 
					catch (AgentException ae) 
					{
						
					}  
					catch (EIException ee) 
					{
						
					}  					
				}
			}
			else
			{
				//error
				stdOP.setValues("", 1, 5, "command_result_invalid_param", new String[] {arrayParms[i]+""}, null, null);
				raidcmd.println(stdOP.getOutput());
				return 5;
			}
		}
		if (mask > 0 ) { pageData.addDataBlock(8, mask, value); }
		if (curIdx!=(char)0xFF) { pageData.addDataBlock(0XC, 0XF, curIdx); }
		try
		{
	        device.setPageData(pageData);
	    } catch (EIException eiEx) {
	      failed = true;
	    } catch (AgentException agEx) {
	      failed = true;
	    }
	    if (failed)
	    {	//error
	    	stdOP.setValues("", 1, 1, "command_set_fail_to_configure_event_trigger", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
	    }
	    
		//success
		stdOP.setValues("", 1, 0, "", null, null, null);
		raidcmd.println(stdOP.getOutput());
		return 0;
	}

	/**
	 * Parses "[+|-]H[H][:M[M]]" into a signed count of quarter-hours. It returns -268435456 on any
	 * format or range error, so callers must compare against that value and not against a negative
	 * result.
	 */
	private int setControllerDateParseTimeZone(String timeZone)
	{
		int tz = 0;
		int sign = 1;
		
		// Strings longer than six characters are rejected before any splitting. "-06:20" is
		// exactly six characters.
		if( timeZone.length() > 6)
		{	//timezone length fail
	    	return -268435456;
		}

		if( timeZone.startsWith("+") )
		{	
			sign = 1;
			timeZone = timeZone.substring(1, timeZone.length());
		}
		else if ( timeZone.startsWith("-") )
		{	//GMT -06:20
			sign = -1;
			timeZone = timeZone.substring(1, timeZone.length());
		}

		String Hour = "";
		String Min = "00";
		// With no colon, the whole string is the hour and the minutes stay "00".
		String[] tmpTimeZone = timeZone.split(":");
		if( tmpTimeZone.length > 2 )
		{
			return -268435456;
		}
		else if( tmpTimeZone.length == 0 )
		{
			return -268435456;
		}
		try
		{
			if( tmpTimeZone.length == 2 )
			{	//hour and minute case
				if ( tmpTimeZone[1].length () == 1 ) Min = "0" + tmpTimeZone[1];
				else if ( tmpTimeZone[1].length () == 2 ) Min = tmpTimeZone[1];
				else 
				{
			    	return -268435456;
				}
			}
			if ( tmpTimeZone[0].length () == 1 ) Hour = "0" + tmpTimeZone[0];
			else if ( tmpTimeZone[0].length () == 2 ) Hour = tmpTimeZone[0];
			else
			{
		    	return -268435456;
			}
		} 
		catch (Exception e)
		{
	    	return -268435456;
		}

		try
		{
			// The offset is counted in 15-minute steps: four per hour plus whole quarters of the
			// minutes. For example, "-06:20" gives -(6*4 + 20/15) = -25, so the 5 minutes left
			// over are dropped.
			tz = sign * (Integer.parseInt(Hour)*4+ (Integer.parseInt(Min)/15)) ;
		}
		catch (NumberFormatException nfe)
		{
	    	return -268435456;
		}
		// Only offsets from -51 to 55 quarter-hours pass, which is -12:45 to +13:45. Anything
		// outside this range returns the same error sentinel as a malformed string.
		if ((tz < -51) || (tz > 55))
		{	//value out of range fail
	     	return -268435456;
		}
		else
		{	//valid value pass
			return tz;
		}
	}
	
	/**
	 * Turns a yyyymmdd date and an hhmm time into seconds since the epoch, read in the
	 * controller's own time zone. Seconds are always 0.
	 */
	public static long setControllerDateYYYYMMDDHHMM(RaidCmd raidcmd, String yyyymmdd, String hhmmss)
	{
		int yy = 0;
		int mm = 0;
		int dd = 0;
		int hh = 0;
		int min = 0;
		int ss = 0;  
		int zone=0;
		yy = Integer.parseInt(yyyymmdd.substring(0,4));
		// Calendar months are zero-based, so "03" becomes 2 (March).
		mm = Integer.parseInt(yyyymmdd.substring(4,6)) -1;	// Calendar months are zero-based: 1 --> 0(Jan.)
		dd = Integer.parseInt(yyyymmdd.substring(6,8));

		hh = Integer.parseInt(hhmmss.substring(0,2));
		min = Integer.parseInt(hhmmss.substring(2,4));
		ss = 0;

		try {
			// Element 1 of the list from getTime() is read as the controller's time-zone index. If
			// the agent call throws, zone stays 0 and that index is used.
			zone = (Integer) raidcmd.m_device.getTime().get(1);
		}  catch (AgentException e) {
		} catch (EIException e) {
		}
		
		// The controller zone index is turned into a "+hh:mm"-style suffix for the "GMT" time-zone
		// ID.
		String tz =SHOW.getTimeZoneString(zone);
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"+tz));
		cal.set(yy, mm, dd, hh, min, ss);
		// seconds since the epoch
		return cal.getTimeInMillis()/1000;
	}
}
