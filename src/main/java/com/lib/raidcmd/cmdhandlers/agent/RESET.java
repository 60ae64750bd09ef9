/*
 * Resets either the controller or the NDMP schedule on the connected device. It splits parameters
 * on spaces, requires a connected device and one to three tokens, and force-locks the device with
 * the session password before acting. A controller reset reads optional "-y" and
 * "flush=enable|disable" tokens and may ask for confirmation. It then hands the work to a
 * ResetThread and waits until that thread sets canBeReturn. Every path that took the lock calls
 * unLock, except the controller-reset success path.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ScheduleMgr;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.util.StringTokenizer;

public class RESET implements ICommand {

	StdOutput stdOP;

	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		int retCode = 0;
		Device device = raidcmd.m_device;
		String password = raidcmd.m_strPasswd;
		StringTokenizer st = new StringTokenizer(strParams, " ");
		String[] arrayParms = new String[st.countTokens()];
		ResetThread m_resetThread = null;

		int i = 0;
		while (st.hasMoreTokens()) {
			arrayParms[i] = st.nextToken();
			i++;
		}

		// check device
		if (device == null)
			return RaidToolLib.DeviceNotConnected(raidcmd);

		// check paramter
		if (arrayParms.length < 1)
			return RaidToolLib.IncompleteCmd(raidcmd);
		else if (arrayParms.length > 3) {
			// Index 3 is the first token beyond the allowed three, so for "ctlr -y flush=enable
			// extra" the reported value is "extra".
			return RaidToolLib.invalidParamter(raidcmd,
					"command_result_invalid_param",
					new String[] { "" + arrayParms[3] });
		}

		// locked
		try {
			// A lock failure is reported with status 13 and returns 13 before any unLock.
			device.forceLock(password, 0);
		} catch (AgentException ae) {
			stdOP.setValues( "", 1, 13, "", null, null, null);
			raidcmd.println( stdOP.getOutput());
			return 13;
		}

		// execute command
		if (arrayParms[0].equalsIgnoreCase("ctlr")
				|| arrayParms[0].equalsIgnoreCase("controller")) {

			String Switch = "with";
			// ask starts false, and the length checks below decide it. For "ctlr" alone the final
			// else sets it true, so the user confirms a reset with flush. A lone "-y" resets with
			// flush and no prompt.
			boolean ask = false, flush = true, wrong = false;
			// parse the optional "-y" and "flush=..." arguments
			if (arrayParms.length == 2) {
				if (arrayParms[1].equalsIgnoreCase("-y")) {
					ask = false;
				} else if (arrayParms[1].equalsIgnoreCase("flush=enable")) {
					Switch = "with";
					ask = true;
				} else if (arrayParms[1].equalsIgnoreCase("flush=disable")) {
					// flush=disable alone still prompts, puts "without" in the question, and
					// passes flush=false to the thread.
					Switch = "without";
					ask = true;
					flush = false;
				} else
					wrong = true;
			} else if (arrayParms.length == 3) {
				// && binds tighter than ||, so this accepts "-y" and "flush=enable" in either
				// order. For example, "ctlr flush=enable -y" resets with flush and no prompt.
				if ((arrayParms[1].equalsIgnoreCase("-y") && arrayParms[2]
						.equalsIgnoreCase("flush=enable"))
						|| (arrayParms[1].equalsIgnoreCase("flush=enable")) && (arrayParms[2]
								.equalsIgnoreCase("-y"))) {
					ask = false;
				} else if ((arrayParms[1].equalsIgnoreCase("-y") && arrayParms[2]
						.equalsIgnoreCase("flush=disable"))
						|| (arrayParms[1].equalsIgnoreCase("flush=disable")) && (arrayParms[2]
								.equalsIgnoreCase("-y"))) {
					ask = false;
					flush = false;
				} else
					wrong = true;
			} else
				ask = true;
			// Wrong options return 3 even if unLock throws here.
			if (wrong) {
				try {
					stdOP.setValues("", 1, 3,
							"command_use_help_or_man_for_more_information",
							null, null, null);
					raidcmd.println(stdOP.getOutput());
					device.unLock();
				} catch (AgentException ae) {
				}
				return 3;
			}
			if (ask) {
				PromptMessage prompt = new PromptMessage(raidcmd,
						"Are you sure to reset controller " + Switch
								+ " flush cache? (y or n)");
				boolean yesOrNo = prompt.DoAsk("y", "n");
				if (!yesOrNo) {
					stdOP.setValues("", 1, 17, "", null, null, null);
					raidcmd.println(stdOP.getOutput());
					try {
						device.unLock();
					} catch (AgentException ae) {
					}
					return 17;
				}
			}

			// Tstart blocks this thread while it sleeps, starts the reset thread and watches it,
			// all before the poll loop below begins.
			m_resetThread = new ResetThread(raidcmd);
			m_resetThread.setFlush(flush);
			m_resetThread.Tstart();

			try {
				while (true) {
					// The thread's run sets canBeReturn only on success, on AgentException status
					// 900 to 902, or on EIException. This loop checks it every 500 ms.
					if (m_resetThread.canBeReturn)
						break;
					Thread.sleep(500);
				}
			} catch (Exception e) {
			}
			// No unLock follows on this path. The reset thread sets raidcmd.m_device to null on
			// each path that sets canBeReturn.
			stdOP.setValues("", 1, 0, "command_reset_re_connect_after_ready",null,null,null);
			raidcmd.println( stdOP.getOutput());
			return 0;
		} else if (arrayParms[0].equalsIgnoreCase("ndmp")) {
			ScheduleMgr scheduleMgr = null;
			try {
				scheduleMgr = RaidToolLib.getScheduleMgr(raidcmd);
			} catch (Exception err) {
				// retCode 1 skips the schedule reset below but still reaches the unLock.
				stdOP.setValues("" , 1, 1, "", null, null, null);
				retCode = 1;
			}

			if (retCode != 1) {
				try {
					// A failure of the schedule reset makes this branch return 1.
					scheduleMgr.getDataServer().IFT_SCHEDULE_RESET();
				} catch (Exception err) {
					stdOP.setValues("" , 1, 1, "", null, null, null);
					retCode = 1;
				}
			}
		} else {
			// An unknown first token prints status 5 naming that token, and execution then falls
			// through to the unLock below.
			stdOP.setValues("", 1, 5, "command_result_invalid_param",
					new String[] { "" + arrayParms[0] }, null, null);
			raidcmd.println(stdOP.getOutput());
		}

		try {
			device.unLock();
		} catch (AgentException ae) {
		}

		return retCode;
	}

}
