/*
 * Implements the "alldisks" secure-erase command for SED drives. execute splits parameters on
 * spaces, requires at least one token and a connected device, force-locks the device with the
 * session password, dispatches, and unlocks afterwards. SEDerasealldisks checks an optional
 * "-noconfirm" and asks the user to type yes unless it was given. It then starts a quick clear,
 * polls its status until the array reports completion or failure, and requests shutdown once the
 * erase finishes.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.util.StringTokenizer;

public class SEDERASE implements ICommand {
	StdOutput stdOP;

	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		int retCode = 0;
		Device device = raidcmd.m_device;
		String password = raidcmd.m_strPasswd;
		StringTokenizer st = new StringTokenizer(strParams, " ");
		String[] arrayParms = new String[st.countTokens()];

		int i = 0;
		while (st.hasMoreTokens()) {
			arrayParms[i] = st.nextToken();
			i++;
		}

		// check paramter
		if (arrayParms.length <= 0) {
			return RaidToolLib.IncompleteCmd(raidcmd);
		}
		// check device
		if (device == null) {
			return RaidToolLib.DeviceNotConnected(raidcmd);
		}
		// locked
		try {
			// A lock failure returns 13 before any unLock.
			device.forceLock(password, 0);
		} catch (AgentException ae) {
			stdOP.setValues("", 1, 13, "",
					null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 13;
		}
		// execute command
		if (arrayParms[0].equalsIgnoreCase("alldisks")) {
			retCode = SEDerasealldisks(raidcmd, arrayParms);
		} else {
			retCode = RaidToolLib.unknownParamter(raidcmd);
		}

		try {
			// This runs whatever SEDerasealldisks returned, including after the shutdown request.
			device.unLock();
		} catch (AgentException ae) {
		}

		return retCode;
	}

	/**
	 * Returns a RaidToolLib result. A third token, or a second token other than "-noconfirm",
	 * gives invalid parameter. A refused prompt gives user abort. A failure status or
	 * AgentException gives Fail, and Successful comes once shutdown has been requested.
	 */
	private int SEDerasealldisks(RaidCmd raidcmd, String[] arrayParms) {
		boolean isPrompt = true;

		if (arrayParms.length > 2) {
			return RaidToolLib.invalidParamter(raidcmd,
					"general_output_invalid_param",
					new String[] { "" + arrayParms[2] });
		} else if (arrayParms.length > 1) {
			if (!arrayParms[1].equalsIgnoreCase("-noconfirm")) {
				return RaidToolLib.invalidParamter(raidcmd,
						"command_result_invalid_param",
						new String[] { "" + arrayParms[1] });
			} else {
				isPrompt = false;
			}
		}

		Device device = raidcmd.m_device;

		if (isPrompt == false) {
			try {
				raidcmd.println("Stopped all the controller activities.");
				raidcmd.println("Begin to erase all WB cache data...");
				// cmdIndex identifies this clear operation in every status poll below.
				int cmdIndex = device.getAgent().setDeviceQuickClearLD(
						device.deviceID);
				int[] progress;
				Boolean first = true;
				// The loop has no delay or count limit. It ends only on status [3,3], a
				// progress[1] of 4, or an AgentException.
				while (true) {
					progress = null;
					progress = device.getAgent().getDeviceQuickClearLDStatus(
							device.deviceID, cmdIndex);
					// first makes the phase message print once. Repeated [2,x] polls print it only
					// on the first sighting, and a direct jump to [3,3] prints it just before the
					// final message.
					if (progress[0] == 2 && first) {
						first = false;
						raidcmd.println("Completed!");
						raidcmd.println("Begin to Secure Erase all disks.");
					} else if (progress[0] == 3 && progress[1] == 3) {
						if (first) {
							raidcmd.println("Completed!");
							raidcmd.println("Begin to Secure Erase all disks.");
						}
						raidcmd.println("All SED disk data has been destroyed.\nArray is shutting down...");
						device.getAgent().setDeviceQuickClearLDshutdown(
								device.deviceID);
						break;
					} else if (progress[1] == 4) {
						return RaidToolLib.Fail(raidcmd);
					}
				}
			} catch (AgentException e) {
				return RaidToolLib.Fail(raidcmd);
			}
		} else {

			PromptMessage prompt = new PromptMessage(
					raidcmd,
					"!!!WARNING:You will destroy all data on all SED drives in the array.\n!!!To erase all data on all SED drives now , type 'YES'? \nElse anything else to ABORT");

			// Only an answer accepted by DoAskonlyYes("yes") continues. Anything else aborts
			// before any device call.
			if (!prompt.DoAskonlyYes("yes")) {
				return RaidToolLib.userAbort(raidcmd);
			}

			try {
				raidcmd.println("Stopped all the controller activities.");
				raidcmd.println("Begin to erase all WB cache data...");
				int cmdIndex = device.getAgent().setDeviceQuickClearLD(
						device.deviceID);
				int[] progress;
				Boolean first = true;
				while (true) {
					progress = null;
					progress = device.getAgent().getDeviceQuickClearLDStatus(
							device.deviceID, cmdIndex);
					if (progress[0] == 2 && first) {
						first = false;
						raidcmd.println("Completed!");
						raidcmd.println("Begin to Secure Erase all disks.");
					} else if (progress[0] == 3 && progress[1] == 3) {
						if (first) {
							raidcmd.println("Completed!");
							raidcmd.println("Begin to Secure Erase all disks.");
						}
						raidcmd.println("All SED disk data has been destroyed.\nArray is shutting down...");
						device.getAgent().setDeviceQuickClearLDshutdown(
								device.deviceID);
						break;
					} else if (progress[1] == 4) {
						return RaidToolLib.Fail(raidcmd);
					}
				}
			} catch (AgentException e) {
				// On this confirmed path an AgentException still requests shutdown before failing,
				// and errors from that request are ignored.
				try {
					device.getAgent().setDeviceQuickClearLDshutdown(
							device.deviceID);
				} catch (AgentException e1) {
				}
				return RaidToolLib.Fail(raidcmd);
			}
		}

		return RaidToolLib.Successful(raidcmd);
	}
}
