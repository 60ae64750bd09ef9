/*
 * Holds a device, its stat poller and a JBOD index, all set in the constructor. There are only
 * getters, so the values stay as constructed.
 */
package com.lib.raidcmd.cmdhandlers.RAIDlib;

import jalterix.Device;

import com.lib.raidcmd.utils.DeviceStatPoller;

public class DeviceSession {
	private Device device = null;
	private DeviceStatPoller statPoller = null;
	private int jBODIdx = -1;	
	public DeviceSession(Device device, DeviceStatPoller statPoller, int JBOD_ID){
		this.device = device;
		this.statPoller = statPoller;
		this.jBODIdx = JBOD_ID;
	}
	
	public int getJBODIndex(){
		return this.jBODIdx;
	}
	
	public Device getDevice(){
		return device;
	}

	public DeviceStatPoller getStatPoller() {
		return statPoller;
	}
}
