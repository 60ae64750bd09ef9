package com.lib.raidcmd.utils;

import jalterix.Device;

import com.lib.raidcmd.RaidCmd;

/**
 * The statistics pollers of one selected device: channels, virtual volumes and pools, and the
 * controller. startAllPollerThread starts their threads paused; each kind of statistics is
 * sampled from its start...Poller call ("set iostat ... switch=enable") until its
 * stop...Poller call.
 */
public class DeviceStatPoller
{
	public VolumeAndPoolStatPoller vvAndPollStatPoller = null;
	public ControllerStatPoller ctlrStatPoller = null;
	public ChannelStatPoller chStatPoller = null;

	private Device device = null;

	public DeviceStatPoller(RaidCmd raidcmd, Device device)
	{
		this.device = device;
		vvAndPollStatPoller = new VolumeAndPoolStatPoller(raidcmd, device, "VolumeAndPoolStatPoller " + device.getUID());
		ctlrStatPoller = new ControllerStatPoller(device, "ControllerStatPoller " + device.getUID());
		chStatPoller = new ChannelStatPoller(raidcmd, device, "ChannelStatPoller " + device.getUID());
		// The pollers must not keep the CLI alive when it ends.
		vvAndPollStatPoller.setDaemon(true);
		ctlrStatPoller.setDaemon(true);
		chStatPoller.setDaemon(true);
	}

	public Device getDevice()
	{
		return device;
	}

	/**
	 * Starts the three poller threads, each paused.
	 */
	public void startAllPollerThread()
	{
		vvAndPollStatPoller.start();
		ctlrStatPoller.start();
		chStatPoller.start();
	}

	/**
	 * Pauses all three pollers.
	 */
	public void stopAllPoller()
	{
		stopvvAndPoolPoller();
		stopCtrlPoller();
		stopChPoller();
	}

	public ChannelStatPoller getChannelPoller()
	{
		return chStatPoller;
	}

	public ControllerStatPoller getCtrlPoller()
	{
		return ctlrStatPoller;
	}

	public VolumeAndPoolStatPoller getvvAndPoolPoller()
	{
		return vvAndPollStatPoller;
	}

	public void startChPoller()
	{
		chStatPoller.setContinue();
	}

	public void stopChPoller()
	{
		chStatPoller.setPause();
	}

	public void startCtrlPoller()
	{
		ctlrStatPoller.setContinue();
	}

	public void stopCtrlPoller()
	{
		ctlrStatPoller.setPause();
	}

	public void startvvAndPoolPoller()
	{
		vvAndPollStatPoller.setContinue();
	}

	public void stopvvAndPoolPoller()
	{
		vvAndPollStatPoller.setPause();
	}
}
