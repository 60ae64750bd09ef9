package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.SAFTE.TemperatureSensor;
import jalterix.SAFTE.VoltageSensor;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.NetworkProtocal;
import jalterix.jobs.JobException;
import jalterix.jobs.params.LicenseParam;
import jalterix.jobs.params.SystemSettingParam;
import jalterix.jobs.threads.LicenseJobs;
import jalterix.jobs.threads.SystemSettingJobs;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import java.util.HashMap;
import java.util.Iterator;

public class SET implements ICommand {



	private int setIOStatistic(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length < 2){
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if (arrayParms.length > 2){
			return RaidToolLib.invalidParamter(raidcmd, 
					"command_result_invalid_param", 
					new String[]{arrayParms[2]+""});
		}
		
		String option = arrayParms[1];
		boolean isEnable = true;
		if ("enable".equalsIgnoreCase(option)){
			isEnable= true;
		} else if ("disable".equalsIgnoreCase(option)){
			isEnable = false;
		} else {
			return RaidToolLib.invalidParamter(raidcmd, 
					"command_result_invalid_param", new String[]{option});
		}
		
		boolean isRedundant = raidcmd.m_device.supportRedundantStatistics() 
				&& raidcmd.m_device.isRedundantEnabled();

		Device device = raidcmd.m_device;
		try{
			if (device.isSupportChangeStatisticFrequency()){
				// Enabling sets the frequency to 1 and disabling sets it to 8; this happens before
				// statistics are switched so both share the same interval.
				int interval = (isEnable ? 1:8);
				device.setStatisticFrequency(interval);
			}
			if (isEnable){
				// Statistics type 0 is always switched, and type 2 is switched as well only when
				// redundant statistics are both supported and enabled.
				device.setStatistics(true, (byte)0);
				if (isRedundant) {
					device.setStatistics(true, (byte)2);
				}
			} else {
				// The channel map is replaced with an empty one before statistics are turned off,
				// so that previously held channel objects are not reused later.
				raidcmd.m_statTool.oldFileChannelObjs = new HashMap<>();
				device.setStatistics(false, (byte)0);
				if (isRedundant) {
					device.setStatistics(false, (byte)2);
				}
			}
		} catch (AgentException e) {
		} catch (EIException e) {}
		
		return RaidToolLib.Successful(raidcmd);
	}
	
	private int setLicenseEnable(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length > 4 ) {
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[4]);
		}
		
		boolean skipPrompt = false;
		boolean bReset = false;
		Device dev = raidcmd.m_device;
		// The length is never checked against a lower bound; arrayParms[1] throws when fewer than
		// two arguments are given.
		String tmpParm = arrayParms[1];
		if (! "enable".equalsIgnoreCase(tmpParm)) {
			return RaidToolLib.invalidParamter(raidcmd, 
					"command_result_invalid_param", new String[]{tmpParm});
		}
		
		for (int i = 2; i < arrayParms.length; i++) {
			if (arrayParms[i].equalsIgnoreCase("-y")) {
				skipPrompt = true;
			} else if (arrayParms[i].equalsIgnoreCase("-r")) {
				bReset = true;
			} else {
				return RaidToolLib.invalidParamter(raidcmd, arrayParms[i]);
			}
		}

		// License info is loaded here only when the CLI mode is not initialised; a load failure is
		// ignored and the capability flags below decide the outcome.
		if (! raidcmd.getCLIMode().isInit()) {
			try {
				dev.initAllLicenseInfo();
			} catch(Exception e) {}
		}
		// Activation is attempted only when either a full or a trial license can be activated;
		// otherwise the command fails with an invalid status.
		if (dev.canActivateLicense || dev.canActivateTrialLicense) {
			// confirm the license activation with the user
			if (! skipPrompt) {
				PromptMessage prompt = new PromptMessage(raidcmd, 
						raidcmd.getProperty("command_active_license_ornot") );
				if (prompt.DoAsk("y", "n") == false) {
					return RaidToolLib.userAbort(raidcmd);
				}
				
			}
			try {
				LicenseJobs licenseJobs = new LicenseJobs
				(new LicenseParam(LicenseJobs.Keys.LICENSE_ACTIVATE.code()));
				licenseJobs.active(dev, false);
				
			} catch (JobException jobEx) {
				return RaidToolLib.Fail(raidcmd, jobEx);
			} catch (Exception e) {
				return RaidToolLib.EIException(raidcmd);
			}
		} else {
			return RaidToolLib.invalidStatus(raidcmd, "aboutFrameActivate_error", null);
		}
		
		// Reset runs only after a successful activation; "-r" requests it, and "-y" also
		// suppresses its prompt.
		String status = UTILITY.doReset(raidcmd, bReset, skipPrompt);
		return RaidToolLib.Successful(raidcmd, status, null);
	}

	private int setEnclosureLED(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length < 2){
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if (arrayParms.length > 4){
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[4]);
		}
		
		int enclosure_ID = -1;
		boolean switchServiceLED = false;
		boolean turnOnServiceLED = false;
		boolean switchAttLED = false;
		boolean turnOffAttLED = false;
		try{
			enclosure_ID = Integer.parseInt(arrayParms[1]);
			String param = null;
			for(int i = 2; i < arrayParms.length; ++i){
				if(arrayParms[i].startsWith("service=")){
					//service
					switchServiceLED = true;
					// 8 is the length of "service=", so param is the text after the equals sign.
					param = arrayParms[i].substring(8);
					if("enable".equalsIgnoreCase(param)){
						turnOnServiceLED = true;
					}else if("disable".equalsIgnoreCase(param)){
						turnOnServiceLED = false;
					}else{
						return RaidToolLib.invalidParamter(raidcmd, param);
					}
				}else if(arrayParms[i].startsWith("system=")){
					param = arrayParms[i].substring(7);
					switchAttLED = true;
					// "system=enable" is rejected as unsupported because the system fail LED can
					// only be cleared.
					if("enable".equalsIgnoreCase(param)){
						// the system LED can only be turned off
						turnOffAttLED = false;
						return RaidToolLib.notSupportFW(raidcmd);
					}else if("disable".equalsIgnoreCase(param)){
						turnOffAttLED = true;
					}else{
						return RaidToolLib.invalidParamter(raidcmd, param);
					}
				}else{
					return RaidToolLib.invalidParamter(raidcmd, arrayParms[i]);
				}
				
			}
		}catch(NumberFormatException e){
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[1]);
		}

		Device dev = raidcmd.m_device;
		
		if(switchServiceLED){
			try{
				SAFTEUnit SAFTE_dev = QuickFunc.getSafteUnit(dev, enclosure_ID);
				SAFTE_dev.switchServiceLed(turnOnServiceLED);
			}catch(Exception e){
				return RaidToolLib.EIException(raidcmd);
			} 
		}
		
		// The service LED is switched before the system LED, and each step fetches the SAFTE unit
		// again; a failure in the first step returns before the second one runs.
		if(switchAttLED && turnOffAttLED){
			try{
				SAFTEUnit SAFTE_dev = QuickFunc.getSafteUnit(dev, enclosure_ID);
				SAFTE_dev.closeSystemFailLed();
			}catch(Exception e){
				return RaidToolLib.EIException(raidcmd);
			} 
		}

		return RaidToolLib.Successful(raidcmd);
	}
	
	private int setNetworkProtocol(RaidCmd raidcmd, String[] arrayParms) {
		Device device = raidcmd.m_device;
		// The protocol fields are read before the argument count is checked, so the page-24 data
		// must already be available even when the command is rejected.
		NetworkProtocal protocols = device.getPage24().getProtocals();
		NetworkProtocal newProtocolInfo = null;
		
		
		if (arrayParms.length < 3 ) {
			return RaidToolLib.noRequiredParamter(raidcmd);
		}
		
		// Index 14 is the first surplus argument: two leading tokens plus at most twelve protocol
		// options.
		if (arrayParms.length > 14) {
			return RaidToolLib.invalidParamter(raidcmd, 
					"command_result_invalid_param",
					new String[]{arrayParms[14]+""});
		}
		
		// -1 marks a protocol the user did not mention, which is different from 1 (enable) and 0
		// (disable).
		int http =-1, https =-1, priAgentDiscovery=-1, dhcp=-1, allProtocols=-1,
			ping=-1, ssh=-1, ftp=-1, snmp=-1,  telnet= -1, 
			priAgentSSL =-1, priAgent=-1;
		
		for (int i=2; i < arrayParms.length; i++ ) {
			String tmpPara = arrayParms[i];
			String value=null;
			if (arrayParms[i].startsWith("all=")) {
				value = tmpPara.substring(4);
				if (value.equalsIgnoreCase("enable")) {
					allProtocols = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					allProtocols = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else if (arrayParms[i].startsWith("telnet=")) {
				value = tmpPara.substring(7);
				if (value.equalsIgnoreCase("enable")) {
					telnet = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					telnet = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else if (arrayParms[i].startsWith("http=")) {
				value = tmpPara.substring(5);
				if (value.equalsIgnoreCase("enable")) {
					http = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					http = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else if (arrayParms[i].startsWith("https=")) {
				value = tmpPara.substring(6);
				if (value.equalsIgnoreCase("enable")) {
					https = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					https = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else if (arrayParms[i].startsWith("ftp=")) {
				value = tmpPara.substring(4);
				if (value.equalsIgnoreCase("enable")) {
					ftp = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					ftp = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else if (arrayParms[i].startsWith("ssh=")) {
				value = tmpPara.substring(4);
				if (value.equalsIgnoreCase("enable")) {
					ssh = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					ssh = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else if (arrayParms[i].startsWith("oob=")) {
				value = tmpPara.substring(4);
				if (value.equalsIgnoreCase("enable")) {
					priAgent = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					priAgent = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else if (arrayParms[i].startsWith("ssl=")) {
				value = tmpPara.substring(4);
				if (value.equalsIgnoreCase("enable")) {
					priAgentSSL = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					priAgentSSL = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else if (arrayParms[i].startsWith("snmp=")) {
				value = tmpPara.substring(5);
				if (value.equalsIgnoreCase("enable")) {
					snmp = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					snmp = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else if (arrayParms[i].startsWith("dhcp=")) {
				value = tmpPara.substring(5);
				if (value.equalsIgnoreCase("enable")) {
					dhcp = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					dhcp = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else if (arrayParms[i].startsWith("ping=")) {
				value = tmpPara.substring(5);
				if (value.equalsIgnoreCase("enable")) {
					ping = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					ping = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else if (arrayParms[i].startsWith("discovery=")) {
				value = tmpPara.substring(10);
				if (value.equalsIgnoreCase("enable")) {
					priAgentDiscovery = 1;
				} else if (value.equalsIgnoreCase("disable")) {
					priAgentDiscovery = 0;
				} else {
					return RaidToolLib.invalidParamter(raidcmd, 
							"command_result_invalid_param", 
							new String[] {arrayParms[i]+""});
				}
			} else {
				// An unrecognised option is reported as a missing required parameter rather than
				// as an invalid one.
				return RaidToolLib.noRequiredParamter(raidcmd);
			} 
		} 
			
		SystemSettingJobs systemSettingJobs = new SystemSettingJobs(new SystemSettingParam(
				SystemSettingJobs.Keys.SYS_NETWORKPROTOCOL.code()) );
		
		if (systemSettingJobs.setNetworkProtocol(device, 
				http, https, priAgentDiscovery, dhcp, allProtocols, ping, 
				ssh, ftp, snmp, telnet, priAgentSSL, priAgent)) {
			try {
				// The page-24 data is reloaded and the identifier list rebuilt only after the
				// setting call succeeds; errors during the reload are ignored.
				device.getPage24().refreshData();
				device.getPage24().makeIdentifierList();
			} catch (AgentException e) {
			} catch (EIException e) {
			}
		} else {
			return RaidToolLib.Fail(raidcmd);
		}
		
		
		return RaidToolLib.Successful(raidcmd);
	}
	
	private int setThreshold(RaidCmd raidcmd, String[] arrayParms) {
		if (arrayParms.length < 3){
			return RaidToolLib.noRequiredParamter(raidcmd);
		} else if (arrayParms.length > 4){
			return RaidToolLib.invalidParamter(raidcmd, 
					"command_result_invalid_param", 
					new String[]{arrayParms[4]+""});
		}
		Device dev = raidcmd.m_device;
		int safteID = 0;
		
		Double min = null, max = null;
		try{
			// The SAFTE id is matched against each sensor's descriptor, not against a position in
			// the list.
			safteID = Integer.parseInt(arrayParms[1]);
			String tmpParam = null;
			for(int i = 2; i < arrayParms.length; ++i){
				if(arrayParms[i].toLowerCase().startsWith("min=")){
					//set min
					tmpParam = arrayParms[i].substring(4);
					if("disable".equalsIgnoreCase(tmpParam)){
						// "disable" is stored as -1.0, which is why any other negative value is
						// rejected below; a user value cannot be confused with the marker.
						min = -1.0;
					}else{
						try{
							min = Double.parseDouble(tmpParam);
						}catch(NumberFormatException e){
							return RaidToolLib.invalidParamter(raidcmd, tmpParam);
						}
						
						if(min < 0){
							return RaidToolLib.invalidParamter(raidcmd, arrayParms[i]);
						}
					}
				}else if(arrayParms[i].toLowerCase().startsWith("max=")){
					//set max
					tmpParam = arrayParms[i].substring(4);
					if("disable".equalsIgnoreCase(tmpParam)){
						max = -1.0;
					}else{
						try{
							max = Double.parseDouble(tmpParam);
						}catch(NumberFormatException e){
							return RaidToolLib.invalidParamter(raidcmd, tmpParam);
						}
						
						if(max < 0){
							return RaidToolLib.invalidParamter(raidcmd, tmpParam);
						}
					}
				}else{
					return RaidToolLib.unknownParamter(raidcmd, 
							"command_cmd_known_param",
							new String[]{arrayParms[i] + ""});
				}
			}
		}catch(NumberFormatException e){
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[1]);
		}
		SAFTEUnit unit = null;
		SAFTEDevice tmp = null;
		try{
			for(Iterator i = dev.SAFTEDevices.keySet().iterator(); i.hasNext();){
				unit = (SAFTEUnit)i.next();
				if(unit.typeCode != 2){
					continue;
				}
				// Units with bit 1 of controllerState set are skipped, so a sensor reachable only
				// through such a unit is reported as not existing.
				if(((unit.controllerState >> 1) & 1) == 1){
					continue;
				}
				int tmpDevCount = 0;
				for(Iterator j = ((CopyOnWriteArrayList)dev.SAFTEDevices.get(unit)).iterator();
						j.hasNext();){
					tmp = (SAFTEDevice)j.next();
					tmpDevCount++;
					// On a match the inner loop breaks with tmp still set; any other element is
					// cleared to null, so after the loop tmp is non-null only when the descriptor
					// matched.
					if(tmp.descriptor == safteID){
						break;
					}
					tmp = null;
				}
				// A non-null tmp means the sensor was found, so the search over the remaining
				// units stops here.
				if(tmp != null){
					break;
				}
			}
			if(tmp != null){
				// An option left off keeps the sensor's current value, so "min=5" alone changes
				// only the minimum and the maximum is re-sent unchanged.
				if(min == null){
					min = RaidToolLib.getSAFTEMinMax(tmp, true);
				}
				if(max == null){
					max = RaidToolLib.getSAFTEMinMax(tmp, false);
				}
			}else{
				return RaidToolLib.notExist(raidcmd, 
						"command_set_threshold_no_such_safte_id",
						new String[]{""+safteID});
			}
				
				float[] data = null;
				// Only typeCode 5 (voltage) and 3 (temperature) fill data; for any other type data
				// stays null and the range checks below throw, which the outer catch reports as
				// EIException.
				if(tmp.typeCode == 5){
					//voltage sensor
					VoltageSensor sensor = (VoltageSensor)tmp;
					data = sensor.getVoltageThreshold();
				}else  if(tmp.typeCode == 3){
					//temperature sensor
					TemperatureSensor sensor = (TemperatureSensor)tmp;
					data = sensor.getTemperatureThreshold();
				}
				// -1.0 is the "disable" marker set above; it skips the range check and is passed
				// on as is.
				if(min.doubleValue() != -1.0){
					// The allowed min range is data[1] to data[0]; e.g. with data[1]=10 and
					// data[0]=50, min=60 is rejected and the message shows "10" and "50".
					if(min.floatValue() < data[1] || min.floatValue() > data[0]){
						
						return RaidToolLib.invalidConfig(raidcmd, 
								"command_set_threshold_min_outofrange",
								new String[]{data[1] + "", data[0]+""});
					}
				}
				if(max.doubleValue() != -1.0){
					// The allowed max range is data[5] to data[4], checked in the same way as min.
					if(max.floatValue() < data[5] || max.floatValue() > data[4]){
						return RaidToolLib.invalidConfig(raidcmd, 
								"command_set_threshold_max_outofrange", 
								new String[]{data[5]+"", data[4]+""});
					}
				}
		} catch(Exception e){
			return RaidToolLib.EIException(raidcmd);
		}
		SystemSettingJobs systemSettingJobs = new SystemSettingJobs();
		if (! systemSettingJobs.setThreshold(dev, min, max, safteID)) {
			return RaidToolLib.Fail(raidcmd);
		} 
		
	    //refresh device info
		try {
			// A failed refresh is ignored, because the threshold has already been written by this
			// point and the command still reports success.
			dev.getPeripheralDeviceStatus().refreshData();
			if (raidcmd.getCLIMode().isInit()){
				try {
					dev.initAllSAFTEDevices();
				} catch (Exception e) {
				}
			}
		} catch (EIException e) {
		} catch (AgentException e) {
		}
								
		return RaidToolLib.Successful(raidcmd);
	}


}
