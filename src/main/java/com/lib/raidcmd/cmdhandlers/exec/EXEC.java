/*
 * Turns one hex-digit argument into bytes, sends them to the current device as a pass-through
 * instruction while holding a forced lock, and returns the two-byte status read back from an
 * 80-byte reply buffer. execute checks its input in a fixed order: argument present (3), even
 * length (5), valid hex (1), device present (9) and lock taken (13). Each failure prints a
 * StdOutput line and returns the code shown. Once the pass-through succeeds, the device is
 * unlocked and the status becomes the return value.
 */
package com.lib.raidcmd.cmdhandlers.exec;

import jalterix.AgentException;
import jalterix.Device;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.util.StringTokenizer;

import tool.Tool;

////////////////////////////////////////////////////////////////////
//
// EXEC - Executes EI-Instructions
//
// Synopsis:
//
// EXEC <instruction>
//
// Description:
//
//  The instruction is given as a string of hex digit pairs, each
//  pair forming one byte that is passed through to the device.
//  The status of the instruction is read from the returned buffer.
//
//////////////////////////////////////////////////////////////////////


public class EXEC implements ICommand {
	StdOutput stdOP;

	public String getSingleLineHelpString(RaidCmd raidcmd) {
		return raidcmd.getProperty("singleLineHelp_exec");
	}

	public String getManualString(RaidCmd raidcmd) {
		String str = "";

		str += raidcmd.getProperty("manuals_EXEC");

		return str;
	}

	public String getFullHelpString(RaidCmd raidcmd) {
		String str = "";

		str += raidcmd.getProperty("fullHelp_EXEC");

		return str;
	}

	public int execute(RaidCmd raidcmd, String strUID) {
		// Initialize aliases
		stdOP = raidcmd.stdOP;
		Device dev = raidcmd.m_device;
		int retCode = 0;
		String password = raidcmd.m_strPasswd;

		// Tokens are split on spaces only, and only the first token is used, so any later tokens
		// are ignored.
		StringTokenizer st = new StringTokenizer(strUID, " ");
		String[] arrayParms = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			arrayParms[i++] = st.nextToken();
		}

		if (arrayParms.length <= 0) {
			stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 3;
		}

		// Each byte needs exactly two digits, so an odd length such as "0A1" is rejected here,
		// before any parsing.
		if (arrayParms[0].length() % 2 != 0) {
			stdOP.setValues("", 1, 5, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 5;
		}

		final int OUTBUF_LEN = 80;
		// For example, "0A1B" gives len 2 and, after the loop, IPB = {0x0A, 0x1B}.
		int len = arrayParms[0].length() / 2;
		byte[] IPB = new byte[len];
		byte[] OPB = new byte[OUTBUF_LEN];

		try {
			for (int i1 = 0; i1 < len; i1++) {
				// A pair such as "FF" parses to 255 and the cast stores it as byte -1. A non-hex
				// pair such as "ZZ" throws NumberFormatException, which becomes return code 1
				// below.
				IPB[i1] = (byte) Integer.parseInt(arrayParms[0].substring((i1 * 2), (i1 * 2) + 2), 16);
			}
		} catch (Exception e) {
			stdOP.setValues("", 1, 1, "command_input_ei_instructions_fail", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 1;
		}

		if (dev == null) {
			stdOP.setValues("", 1, 9, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 9;
		}

		try {
			// The lock is taken with the session password before the pass-through, and any failure
			// returns 13 without touching the device further.
			dev.forceLock(password, 0);
		} catch (Exception e) {
			stdOP.setValues("", 1, 13, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 13;
		}

		try {
			dev.getAgent().ndPassThrough(IPB, OPB, dev.deviceID);
		} catch (AgentException ae) {
			stdOP.setValues("", 1, 1, "command_execute_ei_command_fail", null, null, null);
			raidcmd.println(stdOP.getOutput());
			// The unlock is attempted on this failure path too, so the lock taken above is
			// released, and unlock errors are swallowed.
			try {
				dev.unLock();
			} catch (Exception ex) {
			}
			return 1;
		}

		// The status is read from the reply before unlocking, and that raw value is what execute
		// returns. Any nonzero status prints code 1 but returns the device's own number.
		retCode = chkStatus(raidcmd, OPB);

		try {
			dev.unLock();
		} catch (Exception e) {
		}

		if (retCode == 0) {
			stdOP.setValues("", 1, 0, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
		} else {
			stdOP.setValues("", 1, 1, "", null, null, null);
			raidcmd.println(stdOP.getOutput());
		}

		return retCode;
	}

	public static void printHexBytes(byte[] b) {
		StringBuffer sb = new StringBuffer();
		// Walks the bytes from last to first, appending the low nibble and then the high nibble,
		// and the reverse restores normal order. For example, {0x0A, 0x1B} builds "b1a0", which
		// reverses to "0a1b" and prints "0A1B".
		for (int i = b.length - 1; i >= 0; i--) {
			sb.append(Integer.toHexString(b[i] & 0xF));
			sb.append(Integer.toHexString((b[i] & 0xF0) >> 4));
		}

		sb.reverse();
		System.out.println(sb.toString().toUpperCase());
	}

	// Status is the 2-byte value at offset 4 of the output buffer
	private int chkStatus(RaidCmd raidcmd, byte[] source) {
		return Tool.getInt(source, 4, 2);
	}
}
