/*
 * Connects the command-line session to one controller reached through the already connected agent.
 * It parses flags and the index=, uid= or password= options. When no controller is named and there
 * are several (or -forceConnectOff is given), it prints a controller table instead; otherwise it
 * opens a fresh Device, loads its data, starts status pollers and stores the Device in
 * raidcmd.m_device. It then takes and releases the controller lock with the password, prompting
 * with masked input when the lock reports a password problem. On success the device, pollers,
 * password and, with -notiOn, a notification handler go into RaidToolLib pools; on failure they
 * are torn down.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.data.PAGE18;

import com.lib.raidcmd.DeviceHandler;
import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.IftLicense;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.EraserThread;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import com.lib.raidcmd.utils.DeviceStatPoller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SELECT implements ICommand
{
	/**
	 * Output formatter taken from raidcmd on each call; it builds both the controller table and
	 * the selected message.
	 */
	StdOutput stdOP;
	public SELECT(){
		
	}
	
	/**
	 * Returns 0 on success or when only the controller table is printed; any other value comes
	 * from a RaidToolLib helper or the lock step.
	 */
	public int  execute(RaidCmd raidcmd,String strParams)
	{
		stdOP=raidcmd.stdOP;
		int retCode=0;
		Agent agent=raidcmd.m_agent;
		if(agent==null)
		{
			return RaidToolLib.DeviceNotConnected(raidcmd);
		}
		// Tokens are counted in a first pass so the array can be sized, then collected and trimmed
		// in a second pass; both passes append the same trailing space so the counts agree.
		Pattern pat=Pattern.compile(RaidCmd.CmdPattern);
		Matcher mat=pat.matcher(strParams+" ");
		int len=0;
		int i=0;
		while(mat.find())
		{
			len++;
			i++;
		}
		String [] arrayParms= new String[len];
		mat.reset();
		mat=pat.matcher(strParams+" ");
		int pos=0;
		while(mat.find())
		{
			arrayParms[pos]=mat.group();
			arrayParms[pos]=arrayParms[pos].trim();
			pos++;
		}
		// Defaults are SES on, notifications off and forced connection on. Recognised flags are
		// removed, and every other token is kept as an option for the checks below.
		boolean isSESEnable=true;
		boolean isNotifyEnable=false;
		boolean isDSInitEnable=true;
		boolean isForceConnect=true;
		String rem=null;
		ArrayList<String> args=new ArrayList<String>();
		for(int idx=0;idx<arrayParms.length;idx++){
			rem=arrayParms[idx];
			if(rem.equalsIgnoreCase("-sesOff")){
				isSESEnable=false;
			}else if(rem.equalsIgnoreCase("-notiOff")){
				isNotifyEnable=false;
			}else if(rem.equalsIgnoreCase("-dsInitOff")){
				isDSInitEnable=false;
			}else if(rem.equalsIgnoreCase("-notiOn")){
				isNotifyEnable=true;
			}else if(rem.equalsIgnoreCase("-forceConnectOff")){
				isForceConnect=false;
			}else{
				args.add(rem);
			}
		}
		arrayParms=args.toArray(new String[0]);
		// At most three non-flag options are accepted; with more, the fourth one is named in the
		// error.
		if(arrayParms.length>3)
		{
			return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[3]+""});
		}
		String passwd="";
		boolean noPrompt=false;
		int devIdx=-1;
		long devUid=-1;
		if(arrayParms.length>0)
		{
			boolean indexExist=false;
			boolean uidExist=false;
			for(int idx=0;idx<arrayParms.length;idx++)
			{
				// Any parse failure, such as index=abc or a uid that is not hex, lands in the
				// catch below, which reports that option as invalid.
				try{
					if(arrayParms[idx].toLowerCase().startsWith("index="))
					{
						indexExist=true;
						// index is 1-based, so zero or a negative value such as index=0 is
						// rejected at once.
						devIdx=Integer.parseInt(arrayParms[idx].substring(6));
						if(devIdx<=0)
						{
							return RaidToolLib.notExist(raidcmd,"command_no_such_device",new String[]{devIdx+""});
						}
					}
					else if(arrayParms[idx].toLowerCase().startsWith("uid="))
					{
						uidExist=true;
						// uid is read as hexadecimal, so uid=1A gives 26.
						devUid=Long.parseLong(arrayParms[idx].substring(4),16);
					}
					else if(arrayParms[idx].toLowerCase().startsWith("password="))
					{
						passwd=arrayParms[idx].substring(9);
						if(passwd!=null && passwd.length()==0)// password option given without a value
						{
							return RaidToolLib.invalidParamter(raidcmd,"command_use_password_options_without_password",null);
						}
						noPrompt=true;
					}
					else
					{
						return RaidToolLib.unknownParamter(raidcmd,"command_cmd_known_param",new String[]{arrayParms[idx]+""});
					}
				}
				catch(Exception e)
				{
					return RaidToolLib.invalidParamter(raidcmd,"command_result_invalid_param",new String[]{arrayParms[idx]+""});
				}
			}
			// index and uid exclude each other; password may go with either.
			if(indexExist && uidExist)
			{
				return RaidToolLib.invalidConfig(raidcmd,"command_cannot_specify_both_uid_and_index",null);
			}
		}
		Device device=null;
		// With neither index nor uid, several controllers or -forceConnectOff print a table
		// instead of connecting; exactly one controller is picked as index 1.
		if(devIdx<0 && devUid<0)
		{
			if(agent.devices.size()>1 || !isForceConnect)
			{
				ArrayList<String> itemList=new ArrayList<String>();
				ArrayList[] valueList=new ArrayList[agent.devices.size()];
				itemList.add("Index");
				itemList.add("ID");
				itemList.add("Model");
				itemList.add("Name");
				for(int idx=0;idx<agent.devices.size();idx++)
				{
					device=(Device)agent.devices.get(idx);
					Device newDevice=null;
					try {
						// Each listed controller gets a short-lived connection only to read its
						// data and name. If that fails, the agent's own Device entry is shown
						// instead, and only connections made here are closed after the row is
						// built.
						newDevice = new Device(agent.ip,agent.useSSL?58630:58632,device.uid,device.deviceID, (byte) 4, agent.useSSL,false, false);
						newDevice.initControllerPagesData();
					} catch (Exception e1) {
						newDevice=device;
					}
					// The name stays empty when page 18 can't be read.
					String controllerName="";
					try{
						PAGE18 page18 = newDevice.getPage18();
						page18.refreshData();
						controllerName=page18.getControllerName();
					} catch (Exception e) {
						
					}
					valueList[idx]=new ArrayList<String>();
					// Row columns follow itemList: 1-based index, uppercase hex UID, model and
					// name.
					valueList[idx].add((idx+1)+"");
					valueList[idx].add(Long.toHexString(newDevice.uid).toUpperCase());
					valueList[idx].add(newDevice.getModelName());
					valueList[idx].add(controllerName);
					if(newDevice!=device)
						newDevice.getAgent().close();
					newDevice=null;
				}
				stdOP.setValues("", 2, 0,
						"command_recommend_specify_one", null,itemList, valueList);
				raidcmd.println(stdOP.getOutput());
				return 0;
			}			
			else if(agent.devices.size()==1)
			{
				devIdx=1;
			}
		}
		// Here devIdx below 1 means a uid was given; if several controllers match, the last match
		// wins.
		if(devIdx<1)
		{
			// match UID
			for(int idx=0;idx<agent.devices.size();idx++)
			{
				if(((Device)agent.devices.get(idx)).uid==devUid)
				{
					device=(Device)agent.devices.get(idx);
				}
			}
			if(device==null)
			{
				return RaidToolLib.notExist(raidcmd,"command_no_such_controller_uid",new String[]{Long.toHexString(devUid)+""});
			}
		}
		else
		{
			if(devIdx>agent.devices.size())
			{
				return RaidToolLib.notExist(raidcmd,"command_no_such_device",new String[]{devIdx+""});
			}
			else
			{
				// Converts the 1-based index to a list position, so index=2 reads element 1.
				device=(Device)agent.devices.get(devIdx-1);
				if(device==null)
				{
					return RaidToolLib.notExist(raidcmd,"command_no_such_device",new String[]{devIdx+""});
				}
			}
		}
		String strRet="";
		try {
			// With SSL the fixed port is used, otherwise the agent's own port; the new Device
			// carries the SES and notification flags parsed above.
			int port = agent.useSSL ? 58630 : agent.port;
			// Enclosure data from an earlier selection is cleared before the new device is loaded.
			raidcmd.enclosure.clear();
			final Device  newDevice = new Device(agent.ip, port, device.uid, device.deviceID, (byte) 4, agent.useSSL, isSESEnable, isNotifyEnable);
			DeviceStatPoller startedPoller=null;
			String sessionPasswd=passwd;
			// Only the session copy drops one pair of matching outer quotes, so 'abc' is sent as
			// abc; passwd keeps its quotes until the same strip further down.
			if((passwd.startsWith("\"") && passwd.endsWith("\"")) || (passwd.startsWith("'") && passwd.endsWith("'")))//passwd use ' or "
			{
				sessionPasswd=passwd.substring(1,passwd.length()-1);
			}
			newDevice.getAgent().setDevicePassword(sessionPasswd);
			// Loading data and starting pollers are best effort and their failures are swallowed.
			// startedPoller stays null when no poller was started, so the cleanup below knows
			// whether there is one to stop.
			try{
				newDevice.initPowerSavingListForIdleSleep();
				newDevice.initAllData();
				try {
					final DeviceStatPoller statPoller=new DeviceStatPoller(raidcmd,newDevice);
					statPoller.startAllPollerThread();
					raidcmd.m_statPoller=statPoller;
					startedPoller=statPoller;
				} catch (Exception e) {}
			}
			catch(Exception e){
			}
			try {
				if (IftLicense.isLicenseDisabled())
					System.out.println("[DummyKey]:" + newDevice.dummyKeyType);
				// Only DS or EV subsystems are kept as the session device. Any other, or an error
				// while checking, closes the connection, stops the poller started here and reports
				// unsupported firmware.
				if (IftLicense.isDS(newDevice) || IftLicense.isEV(newDevice))
					raidcmd.m_device = newDevice;
				else {
					newDevice.getAgent().close();
					stopStartedPoller(raidcmd,startedPoller);
					return RaidToolLib.notSupportFW(raidcmd,"command_cli_only_support_ds_subsystems",null);
				}
			} catch (Exception e) {
				newDevice.getAgent().close();
				stopStartedPoller(raidcmd,startedPoller);
				return RaidToolLib.notSupportFW(raidcmd,"command_cli_only_support_ds_subsystems",null);
			}

			// Snapshot and iSCSI support are probed; a failed probe leaves that flag at its
			// previous value.
			try {
				raidcmd.supportSnapshot = raidcmd.m_device.isSnapshotSupport();
			} catch (Exception e) {}
			
			try{
				
				raidcmd.m_device.getAllISCSIHostAttribute();
				raidcmd.supportIscsiIQN=true;
				
			}catch(Exception e){
				
			}
			
			// Registration, enclosure setup and view setup run before the success text is built;
			// if any of them throws, the catch below tears down the device and pollers.
			raidcmd.m_device.register();
			raidcmd.setJBODAndEnclosure();
			raidcmd.setUpViewByModelName();
			stdOP.setValues("", 1, 0, "command_selected", new String[]{raidcmd.m_device+""},
					null, null);
			strRet=stdOP.getOutput();
		} 
		catch(Exception e)
		{
			if(raidcmd.m_device!=null)
			{
				raidcmd.m_device.getAgent().close();
				raidcmd.m_device=null;
				if(raidcmd.m_statPoller!=null){
					raidcmd.m_statPoller.vvAndPollStatPoller.setStop();
					raidcmd.m_statPoller.ctlrStatPoller.setStop();
					raidcmd.m_statPoller.chStatPoller.setStop();
					raidcmd.m_statPoller=null;
				}
			}
			return RaidToolLib.Fail(raidcmd);
		}
		// A password given on the command line means no prompt is shown if the lock asks for one.
		if(passwd.length()>0)
		{
			noPrompt=true;
		}
		if((passwd.startsWith("\"") && passwd.endsWith("\"")) || (passwd.startsWith("'") && passwd.endsWith("'")))//passwd use ' or "
		{
			passwd=passwd.substring(1,passwd.length()-1);
		}
		raidcmd.m_strPasswd=passwd;
		try
		{
			// The lock goes through the original agent with this controller's deviceID. Status 344
			// on opcode 58 is a plain failure; status 345 on opcode 54, 55 or 58 is handled as a
			// password problem.
			agent.forceLock(passwd,0,device.deviceID);
		}
		catch (AgentException ae)
		{
			if(ae.opcode==58 && ae.status==344)
			{
				retCode=RaidToolLib.Fail(raidcmd);
			}
			else if((ae.opcode==54||ae.opcode==55||ae.opcode==58)&&ae.status==345)
			{
				if(!noPrompt)
				{
					EraserThread et = null;
					// EraserThread masks the typed input while a line is read from raidcmd.buf;
					// the typed password replaces the stored one.
					et = new EraserThread("\rPassword: ",raidcmd);
					Thread mask = new Thread(et);
					mask.start();
					try
					{
						passwd=raidcmd.buf.readLine();
						et.stopMasking();	
						raidcmd.m_strPasswd=passwd;//keep the passwd
					}
					catch (IOException ioe)
					{
						retCode=RaidToolLib.Fail(raidcmd ,"command_connect_read_pwd_error",null);
					}
					// The lock is retried once with the typed password; a second 345 is reported
					// as an incorrect password.
					try
					{
						agent.forceLock(passwd,0,device.deviceID);
					}
					catch (AgentException aae)
					{
						if(aae.opcode==58&&aae.status==344)
						{
							retCode=RaidToolLib.Fail(raidcmd);
						}
						else if((aae.opcode==54||aae.opcode==55||aae.opcode==58)
								&&aae.status==345)
						{
							retCode=RaidToolLib.authenticateFailed(raidcmd,"command_connect_pwd_incorrect",null);
						}	
						else
						{
							retCode=RaidToolLib.Fail(raidcmd);
						}
					}
				}
				else
				{
					retCode=RaidToolLib.authenticateFailed(raidcmd,"command_connect_pwd_incorrect",null);
				}
			}
			else
			{
				retCode=RaidToolLib.Fail(raidcmd);
			}
		}
		try
		{
			// The unlock uses the agent's original Device entry, and its failure is ignored.
			device.unLock();
		}
		catch (AgentException ae1)
		{
		}
		// A non-zero retCode drops the session device, password and pollers. Otherwise they are
		// shared through the RaidToolLib pools and the selected message is printed.
		if(retCode!=0)
		{
			if(raidcmd.m_device!=null)
			{
				raidcmd.m_device.getAgent().close();
				raidcmd.m_device=null;
				raidcmd.m_strPasswd=null;
				if(raidcmd.m_statPoller!=null){
					raidcmd.m_statPoller.vvAndPollStatPoller.setStop();
					raidcmd.m_statPoller.ctlrStatPoller.setStop();
					raidcmd.m_statPoller.chStatPoller.setStop();
					raidcmd.m_statPoller=null;
				}
			}
		}
		else
		{
			if(raidcmd.m_device!=null)
			{
				RaidToolLib.addDeviceToPool(raidcmd.m_device);
				if(isNotifyEnable)
				{
					// Only with -notiOn: one DeviceHandler receives the notify, event and action
					// callbacks and is pooled by UID.
					DeviceHandler devHand=new DeviceHandler(raidcmd,raidcmd.m_device);
					RaidToolLib.addDevHandlerPool(raidcmd.m_device.getUID(),devHand);
					raidcmd.m_device.setNotifyHandler(devHand);
					raidcmd.m_device.addEvtListener(devHand);
					raidcmd.m_device.addActListener(devHand);
				}
				if(raidcmd.m_strPasswd!=null)
				{
					RaidToolLib.addPwd(raidcmd.m_device.getUID(),raidcmd.m_strPasswd);
				}
			}
			if(raidcmd.m_statPoller!=null){
				RaidToolLib.addStatPollerToPool(raidcmd.m_statPoller);
				}
			raidcmd.println(strRet);
		}
		return retCode;
	}

	/**
	 * Stops the three poller threads only when the given poller is still the session's current
	 * one, then sets the session poller to whatever RaidToolLib has pooled for the current
	 * m_device.
	 */
	private static void stopStartedPoller(RaidCmd raidcmd,DeviceStatPoller poller)
	{
		if(poller!=null && raidcmd.m_statPoller==poller)
		{
			poller.vvAndPollStatPoller.setStop();
			poller.ctlrStatPoller.setStop();
			poller.chStatPoller.setStop();
			raidcmd.m_statPoller=RaidToolLib.getStatPoller(raidcmd.m_device);
		}
	}
}
