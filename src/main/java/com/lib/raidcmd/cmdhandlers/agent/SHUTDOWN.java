/*
 * Handles two controller power actions for the selected device: a controller reset through
 * shutdown (ctlr or controller) and a power-off request (poweroff). The controller lock is taken
 * first with the session password. Each action asks for y/n confirmation unless the second token
 * is -y, and a refusal returns 17. Results are printed through stdOP, and the lock is released at
 * the end.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.util.StringTokenizer;

public class SHUTDOWN implements ICommand
{
	StdOutput stdOP;
	public SHUTDOWN()
	{
	}

	public int execute(RaidCmd raidcmd,String strParams) 
	{
		stdOP=raidcmd.stdOP;
		Device device=raidcmd.m_device;
		String password=raidcmd.m_strPasswd;
		// Tokens are split on spaces only; the first picks the action, and the second may be -y.
		StringTokenizer st=new StringTokenizer(strParams," ");
		String [] arrayParms= new String[st.countTokens()];
		int i=0;
		while(st.hasMoreTokens())
		{
			arrayParms[i]=st.nextToken();
			i++;
		}
		if(arrayParms.length<1)
		{
			return RaidToolLib.IncompleteCmd(raidcmd);
		}
		if(device==null)
		{
			return RaidToolLib.DeviceNotConnected(raidcmd);
		}
		try
		{
			// Any lock failure prints status 13 and returns 13.
			device.forceLock(password,0);
		}
		catch (Exception ae)
		{
			stdOP.setValues("", 1, 13, "", null,
					null, null);
			raidcmd.println(stdOP.getOutput());
			return 13;
		}
		// A first token that matches neither branch does nothing; the method just unlocks and
		// returns 0.
		if(arrayParms[0].equalsIgnoreCase("ctlr") || arrayParms[0].equalsIgnoreCase("controller"))
		{
			try
			{
				if (arrayParms.length<2 || !arrayParms[1].equalsIgnoreCase("-y"))
				{	


					PromptMessage  prompt = new PromptMessage(raidcmd,raidcmd.getProperty("command_shutdown_q")+" ? (y or n)");
					if(!prompt.DoAsk("y", "n"))
					{
						stdOP.setValues("", 1, 17, "", null,
								null, null);
						raidcmd.println(stdOP.getOutput());
						device.unLock();
						return 17;
					}				

				}
				try 
				{
					// Failures of the reset are printed, but the method still unlocks and returns
					// 0.
					device.miscResetShutdownController(3);//reset shutdown controller
					stdOP.setValues("", 1, 0,
							"command_shutdown_reset_ctlr", null, null, null);
					raidcmd.println(stdOP.getOutput());
				} 
				catch(AgentException ae)
				{
					stdOP.setValues("", 1, 1,
							"command_shutdown_controller_failed", null, null, null);
					raidcmd.println(stdOP.getOutput());
					
				} 
				catch(EIException ee)
				{
					// EI status 1 or 2 is reported as another shutdown already running; any other
					// status prints status 21 with no message.
					if (ee.status == 1 || ee.status == 2)
					{
						stdOP.setValues("", 1, 21,
								"command_shutdown_another_shutdown_in_progress", null, null, null);
						raidcmd.println(stdOP.getOutput());
					}
					else
					{
						stdOP.setValues("", 1, 21,
								"", null, null, null);
						raidcmd.println(stdOP.getOutput());						
					}
				} 					
			}
			catch (Exception e)
			{}
		}
		else if(arrayParms[0].equalsIgnoreCase("poweroff"))
		{
			try
			{
				if (arrayParms.length<2 || !arrayParms[1].equalsIgnoreCase("-y"))
				{	


					PromptMessage  prompt = new PromptMessage(raidcmd,raidcmd.getProperty("command_shutdown_power_off")+" ? (y or n)");
					if(!prompt.DoAsk("y", "n"))
					{
						stdOP.setValues("", 1, 17, "", null,
								null, null);
						raidcmd.println(stdOP.getOutput());
						device.unLock();
						// Like the controller branch, this early return releases the lock first.
						return 17;
					}				

				}
				// Firmware without power-schedule support is rejected before any power-off request
				// is sent.
				if (!device.getAgent().isSupportPowerSchedule(raidcmd.m_device.deviceID))
				{
					device.unLock();
					return RaidToolLib.notSupportFW(raidcmd);
				}				
				// A result of -1 prints a failure. A result of 0 is treated as unsupported
				// firmware and returns early after unlocking. Any other value falls through to
				// return 0.
				int ret = device.miscRequestPowerOff();
				if (ret == -1)
				{
					stdOP.setValues("", 1, 1,
							"command_power_off_controller_failed", null, null, null);
					raidcmd.println(stdOP.getOutput());
				}
				else if (ret == 0)
				{
					device.unLock();
					return RaidToolLib.notSupportFW(raidcmd);
				}
			}
			catch (AgentException ae1)
			{
				
				// Agent statuses 900, 901 and 902 only print a stack trace; other agent errors
				// print the power-off failure message.
				if (ae1.status == 900 || ae1.status == 901 || ae1.status == 902)
				{
					ae1.printStackTrace();
				}
				else
				{
					stdOP.setValues("", 1, 1,
							"command_power_off_controller_failed", null, null, null);
					raidcmd.println(stdOP.getOutput());					
				}
			}
			catch (EIException ee1)
			{
				stdOP.setValues("", 1, 21,
						"", null, null, null);
				raidcmd.println(stdOP.getOutput());
				RaidToolLib.printDbg("EI Exception:" + ee1.toString(),ee1);	

			}
			catch (Exception e1)
			{
				RaidToolLib.printDbg("Exception:" + e1.toString(),e1);
				
			}	
		}
		// Every path that didn't return early reaches this unlock; unlock errors are ignored.
		try
			{
				device.unLock();
			}
			catch (Exception e)
			{
			}
		return 0;
	}
}
