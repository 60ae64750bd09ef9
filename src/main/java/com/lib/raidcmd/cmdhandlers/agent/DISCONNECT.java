/*
 * Disconnects devices from the device pool, chosen by a comma-separated list of pool indexes or,
 * with no argument, all pooled devices. Every index is checked and deduplicated before anything is
 * closed, so one bad index aborts the whole command. Each chosen device is removed from the pool
 * with its stat poller and handler, then closed, and its stored password is dropped. If the
 * RaidCmd's current device was among them, the session is cleared and the first remaining pooled
 * device becomes current.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Device;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.DeviceSession;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This command disconnect with agent
 * 
 *
 */
public class DISCONNECT implements ICommand
{
	StdOutput stdOP;
	
	// DISCONNECT remove one or list of device in device pool
	// Return :
	// 		SUCCESSFUL
	// 		Device not connected : (device not connected)
	//		Invalid parameter : (Invalid parameter)
	//		No such session : (no such session)
	public int execute(RaidCmd raidcmd, String strParams)
	{
		// With no current device nothing is disconnected, even if the pool still holds devices.
		if (raidcmd.m_device == null)
			return RaidToolLib.DeviceNotConnected(raidcmd);

		// Only zero or one space-separated token is accepted below.
		StringTokenizer st = new StringTokenizer(strParams, " ");
		String[] arrayParms = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens())
		{
			arrayParms[i] = st.nextToken();
			i++;
		}

		ArrayList<Device> deviceToRemove = new ArrayList<Device>();
		
		if (arrayParms.length == 1) {

			// Example: "0,2" gives {"0","2"}, and each must resolve to a pooled session.
			String[] idxs = arrayParms[0].split("[,]");
			
			for (int i1 = 0; i1 < idxs.length; i1++)
			{
				try {
					int index = Integer.parseInt(idxs[i1]);
					
					DeviceSession s = null;
					// Refuses an index with no session, a session without a device, or a session
					// with a non-negative JBOD index.
					if( (s = RaidToolLib.getDeviceByIdxIncludeJBOD(index)) == null
							|| s.getDevice() == null || s.getJBODIndex() >= 0){
						return RaidToolLib.notExist( raidcmd, "command_no_such_session_for_device", new String[] {idxs[i1]+""} );
					}
					
					// Two indexes that resolve to the same device add it only once.
					if( !deviceToRemove.contains(s.getDevice()) )
						deviceToRemove.add(s.getDevice());
					
				} catch(NumberFormatException e){
					// Reports the whole argument, so "1,x" is reported as "1,x".
					return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",
							new String[] { arrayParms[0]+"" } );
				}
			}
		}else if(arrayParms.length > 1){
			// With extra tokens, the second token is the one reported.
			return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",
					new String[] { arrayParms[1]+"" } );
		}
		

		// no index given: disconnect every device in the pool
		if( deviceToRemove.size() == 0 )
			deviceToRemove = (ArrayList<Device>) RaidToolLib.getDevicePool().clone();

		
		// sessionCount stays 0 for a single device, so the final message names that device's IP
		// instead.
		int sessionCount = 0;
		String ip = "";
		
		if( deviceToRemove.size() == 1)
		{
			ip = deviceToRemove.get(0).getAgent().getIP();
		}

		
		if( deviceToRemove.size() > 1 )
			sessionCount = deviceToRemove.size();

		
		for( jalterix.Device d : deviceToRemove )
		{
			
			// Clears the RaidCmd's session fields before the device is closed below.
			if( d == raidcmd.m_device )
			{
				raidcmd.m_device = null;
				if( raidcmd.m_agent != null )
					raidcmd.m_agent.close();
				if( raidcmd.m_statPoller != null){
					raidcmd.m_statPoller = null;
				}
				raidcmd.m_agent = null;
				raidcmd.m_strPasswd = "";
			}
			
			// Exceptions are swallowed, so a failing device skips its remaining steps but does not
			// stop the loop.
			try
			{
				// Prevent stat polling
				RaidToolLib.removeDeviceInPool(d);
				RaidToolLib.removeStatPoller(d);
				
				// remove device handler
				RaidToolLib.removeDevHandlerInPool(d.getUID());

				
				
				// close agent and device
				d.getAgent().close();
				d.close();
				
				// remove password
				if(RaidToolLib.getDeviceByUID(d.getUID()) == null){
					// The password is dropped only once no pooled device still has this UID.
					RaidToolLib.rmPwd(d.getUID());
				}
			}
			catch(Exception e){}
		}

		
		try{

			// set next device as current
			if( RaidToolLib.getDeviceCount() > 0  && raidcmd.m_device == null)
			{
				// Index 0 is now the first device left in the pool; the poller and password come
				// from the same position.
				raidcmd.m_device = RaidToolLib.getDeviceByIdx(0);
				raidcmd.m_statPoller = RaidToolLib.getStatPollerByIdx(0);
				raidcmd.m_strPasswd = RaidToolLib.getPwd(raidcmd.m_device.getUID());
			}
			
		}catch(Exception e ){
			// Any failure while picking the next device resets the whole session.
			raidcmd.m_device = null;
			raidcmd.m_statPoller = null;
			raidcmd.m_agent = null;
			raidcmd.m_strPasswd = "";
		}
		deviceToRemove.clear();
		try{System.gc();}catch(Exception ee){}

		// A device count is reported for several devices, an IP for one, and plain success
		// otherwise.
		if( sessionCount > 0 )
			return RaidToolLib.Successful(raidcmd,"command_disconnect_session", new String[] { sessionCount + "" });
		else if( ip.length() > 0)
			return RaidToolLib.Successful(raidcmd, "command_disconnect_from", new String[] { ip + "" });
		else
			return RaidToolLib.Successful(raidcmd);
	}
}
