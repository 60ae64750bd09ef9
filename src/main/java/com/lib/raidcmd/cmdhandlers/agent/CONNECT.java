/*
 * Connects to an agent for a host given on the command line, installs it as raidcmd's current
 * agent, and selects a device on it. execute takes the flag tokens out of the parameters, reads an
 * optional first argument as a host in bracketed, host:port, IPv6 or plain form, and builds the
 * agent on the given port or on default ports with a non-SSL fallback. After login and getAllComm,
 * the remaining arguments and the flags are forwarded to a "select" command run through raidcmd.
 * For NAS-series devices it also runs cliver and stores the reported version on the device.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.Device;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONObject;

import tool.Tool;

public class CONNECT implements ICommand 
{
	StdOutput stdOP;
	/**
	 * Lists the agent's devices one per line, numbered from 1.
	 */
	public static String testGetAllComm(Agent agent)
	{
		String returnstr = "";
		for (int i = 0; i < agent.devices.size(); i++) 
		{
			Device device = (Device) agent.devices.get(i);
			returnstr += (i + 1) + ": " + device.toString() + "\n";
		}
		return returnstr;
	}
	
	@Override
	public int execute(RaidCmd raidcmd, String strParams) 
	{
		int retCode = 0;
		Agent agent = null;
		String myIp = "";
		String selCmd = "";
		String myPort = "";
		this.stdOP=raidcmd.stdOP;
		boolean isSESEnable=false;
		boolean isNotifyEnable=false;
		boolean isDSInitEnable=true;
		boolean isForceConnect=true;
		boolean isNotifyEnableForUniDevice=false;
		boolean isSSL=false;
		// Flag tokens are matched case-insensitively and removed; every other token is kept in
		// order in args.
		StringTokenizer st = new StringTokenizer(strParams, " ");
		ArrayList<String> args = new ArrayList<String>();
		int i = 0;
		while(st.hasMoreTokens())
		{
			String str = st.nextToken();
			if(str.equalsIgnoreCase("-sesOff"))
				isSESEnable = false;
			else if(str.equalsIgnoreCase("-notiOff"))
				isNotifyEnable=false;
			else if(str.equalsIgnoreCase("-dsInitOff"))
				isDSInitEnable=false;
			else if(str.equalsIgnoreCase("-notiOn"))
				isNotifyEnableForUniDevice=true;
			else if(str.equalsIgnoreCase("-forceConnectOff"))
				isForceConnect=false;
			else if(str.equalsIgnoreCase("-ssl"))
				isSSL=true;
			else args.add(str);
			i++;
		}
		String[] arrayParms = (String[]) args.toArray(new String[0]);
		
		try
		{
			
			try
			{
				myIp = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				myIp = "127.0.0.1";
			}

			boolean isIPOrHostnameInput = false;
			try {
				// The first argument is taken as a host unless it starts with index=, uid= or
				// password=, which are left for the select command.
				if (arrayParms.length > 0
						&& !(arrayParms[0].startsWith("index=")) && !(arrayParms[0].startsWith("uid=")) && !(arrayParms[0].startsWith("password="))) {
					isIPOrHostnameInput = true;
					int idxLeftBr = arrayParms[0].indexOf("[");
					int idxRightBr = arrayParms[0].indexOf("]");

					// Bracketed form, for example "[fe80::1]:3000", resolves the text inside the
					// brackets and takes what follows "]:" as the port.
					if (idxLeftBr != -1 && idxRightBr != -1) {

						myIp = InetAddress.getByName(
								arrayParms[0].substring(idxLeftBr + 1,
										idxRightBr)).getHostAddress();
						if (idxRightBr + 1 < arrayParms[0].length()) {
							if (arrayParms[0].charAt(idxRightBr + 1) == ':')
								myPort = arrayParms[0].substring(
										idxRightBr + 2,
										arrayParms[0].length());
						}

					} else {
						String[] IP = null;
						// With no colon, IP stays null and the whole argument is checked and
						// resolved as one address.
						if (arrayParms[0].indexOf(":") != -1) {
							IP = arrayParms[0].split(":");
						}

						// Fewer than 3 or more than 9 colon-separated parts: one with no colon,
						// two as host:port, and any other count is rejected as an invalid
						// parameter.
						if (IP == null || IP.length < 3 || IP.length > 9) {

							if (IP == null) {
								if (RaidToolLib.isIPValid(arrayParms[0], false))
									myIp = InetAddress.getByName(arrayParms[0])
											.getHostAddress();
								else {
									
									return RaidToolLib.invalidParamter(raidcmd, "general_output_unknownIP",new String[]{arrayParms[0]+""});

									
								}
							}

							// split the ip and port
							else if (IP.length == 2) {
								if (RaidToolLib.isIPValid(IP[0], false)) {
									myIp = InetAddress.getByName(IP[0])
											.getHostAddress();
									myPort = IP[1];
								} else
									return RaidToolLib.invalidParamter(raidcmd, "general_output_unknownIP",new String[]{IP[0]+""});
								
							} else
							{
								return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{arrayParms[0]+""});	
		
							}

						} else {
							// Nine parts are read as eight IPv6 groups plus a port, for example
							// "fe80:0:0:0:0:0:0:1:3000" gives port 3000; 3 to 8 parts resolve the
							// whole string with no port.
							if (IP.length == 9) {
								myIp = InetAddress.getByName(
										arrayParms[0].substring(0,
												arrayParms[0].lastIndexOf(":")))
										.getHostAddress();
								myPort = arrayParms[0].substring(
										arrayParms[0].lastIndexOf(":") + 1,
										arrayParms[0].length());
							}

							else
								myIp = InetAddress.getByName(arrayParms[0])
										.getHostAddress();

						}

					}

				}
			} catch (UnknownHostException e) {
				// Covers addresses that pass the format checks but cannot be resolved.
				return RaidToolLib.Fail(raidcmd,"command_connect_unable_to_connect",new String[]{arrayParms[0]+""});	

			}

			// The host argument, when present, is skipped so that only the selection arguments are
			// forwarded, each preceded by a space.
			if (arrayParms.length > 0) {
				int i1 = 0;
				if (myIp.length() > 0 && isIPOrHostnameInput)
					i1=1;
				 
				for (; i1< arrayParms.length ; i1++) {
					selCmd += " " + arrayParms[i1];
				}

			}

			// With no port given, the first attempt uses 58630 when -ssl was set and 58632
			// otherwise; if that throws, a second attempt uses plain 58632.
			if (myPort.equalsIgnoreCase(""))
				try
				{
					myPort="58630";
					
					agent = new Agent(myIp, isSSL?58630:58632, (byte)0x04, isSSL, isSESEnable, isNotifyEnable);
					
				}
				catch (IOException ie)
				{
					try
					{
						myPort="58632";
						isSSL=false;
						agent = new Agent(myIp, isSSL?58630:58632, (byte)0x04, isSSL, isSESEnable, isNotifyEnable);
					}
					catch (IOException ie2)
					{
						if (agent != null)
							agent.close();
						agent = null;
						throw ie2;
					}
				}
			else
				try
				{
					
					
					// An explicit port always connects without SSL, even when -ssl was given.
					agent = new Agent(myIp, Integer.parseInt(myPort), (byte)0x04, false, isSESEnable, isNotifyEnable);
					
					
				}
				catch (IOException ie)
				{
					if (agent != null)
						agent.close();
					agent = null;
					throw ie;
				}
				catch (NumberFormatException e)
				{
					
					// A port that is not a number is reported as an invalid parameter instead of a
					// connection failure.
					return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",new String[]{myPort+""});	
		
					
				}
		

			if (agent != null)
			{
				// Login and device discovery run before the agent is installed, so a failure here
				// leaves the previous agent in place.
				agent.login();
				agent.getAllComm();
			}
		}		
	
		catch (Exception e) 
		{	
			// Any failure from address lookup to discovery closes the new agent and ends in the
			// unable-to-connect result for myIp.
			if (agent != null)
				agent.close();
			agent = null;
			//catch exception and do nothing
		}
		if (agent == null)
			return RaidToolLib.Fail(raidcmd,"command_connect_unable_to_connect",new String[]{myIp+""});	

		else 
		{
			
			// The previous agent is closed before the new one replaces it.
			if (raidcmd.m_agent != null)
				raidcmd.m_agent.close();
			raidcmd.m_agent = agent;
			String desc = "";
			// With no devices and some arguments, it reports no device for the selection, naming
			// 'localhost' when the first argument is -p and the first argument otherwise.
			if(agent.devices.size() == 0)
			{
				if(arrayParms.length != 0)
				{
					for(int i1 = 0; i1 < arrayParms.length; i1++)
					{
						if(i1 == 0 && arrayParms[i1].equals("-p"))
						{
							desc += "'localhost'";
							return RaidToolLib.noDeviceForSelection(raidcmd, "command_dev_no_selection",new String[]{desc+""});
						}
					}
					desc += "'"+arrayParms[0]+"'";
					return RaidToolLib.noDeviceForSelection(raidcmd, "command_dev_no_selection",new String[]{desc+""});
				}
			}
		}
		try
		{
			// Forwards the selection with the flags restated: -sesOff unless SES is enabled,
			// always -notiOn or -notiOff, and -dsInitOff or -forceConnectOff when turned off.
			String cmd="select"+" "+selCmd+(isSESEnable?"":" -sesOff")+(isNotifyEnableForUniDevice?" -notiOn":" -notiOff")+(isDSInitEnable?"":" -dsInitOff")+(isForceConnect?"":" -forceConnectOff");
			// A failed select clears raidcmd.m_agent as well, so no half-connected agent is left
			// behind.
			if (raidcmd.executeCommand(cmd)!=0){
				if (agent != null)
					agent.close();
				agent = null;				
				raidcmd.m_agent = null;
				return RaidToolLib.Fail(raidcmd);
			}
			// Run the cliver command for NAS devices
			if(raidcmd.m_device.isGS())//NAS series
			{
				try
				{
					
					// The NAS socket is opened with the agent's SSL setting before the FSS cliver
					// command is sent.
					raidcmd.m_device.getAgent().createNASSocket(raidcmd.m_device.getAgent().useSSL);
					String cmdStr = "cliver";
					String oriResp = CommandHandler.executeFSSCommand(raidcmd, cmdStr, "cliver", "Get");
					JSONObject obj = CommandHandler.generalGetCmdParser(oriResp);
					// The first entry's version is stored, or null when the data array is empty.
					int len = obj.optJSONArray("data").length();
					if(len == 0){
						// No cliver information received
						raidcmd.m_device.cliver_nas = null;
					}
					else 
						raidcmd.m_device.cliver_nas = obj.optJSONArray("data").getJSONObject(0).getString("version");
		
				}
				catch(Exception e)
				{
					// A cliver failure is only logged; the connection still counts as a success.
					Tool.printErrorMsg("Failed to execute ei command", e);
				}
			}
		
		}
		catch(Exception e) 	
		{
			if (agent != null)
				agent.close();
			agent = null;
			return RaidToolLib.Fail(raidcmd);
		}
		
		return retCode;
	}
	
}
