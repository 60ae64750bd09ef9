package com.lib.raidcmd;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The show family against a GS 3016 stand-in: 8 new disks on channel 2, no logical drives yet. */
class ShowTest extends StandInJobs {

	/** The output of one command of a session, from its prompt to the next (line ends as \n). */

	@Test
	void controllerCacheAndSystemInformation() throws Exception {
		String out = session("show controller\nshow cache\nshow system-info status\n");
		String ctl = part(out, "show controller");
		assertTrue(ctl.contains(" Model: GS 3016\n") && ctl.contains(" Unique-ID: 5A3C1\n"), ctl);
		// The serial number is printed in decimal and hex: 0x7BF440 is 8123456.
		assertTrue(ctl.contains(" SN: 8123456 (0x7BF440)\n") && ctl.contains(" Location: Slot A\n"), ctl);
		assertTrue(ctl.contains("Return: 0x0000"), ctl);
		assertTrue(part(out, "show cache").contains(" Write-back: Enable\n"), out);
		String sys = part(out, "show system-info status");
		assertTrue(sys.matches("(?s).*ControllerSetting_SerialNo +8123456 \\(0x7BF440\\).*"), sys);
		// The (?s) flag in these patterns lets .* cross line ends.
		assertTrue(sys.contains("Cooling Fan 1") && sys.contains("19 system information item(s) shown"), sys);
	}

	@Test
	void disksTheirParametersAndSerialNumbers() throws Exception {
		String out = session("show disk\nshow disk parm\nshow disksn 3\nshow disk smart 0\n");
		String disks = part(out, "show disk");
		// Disks 0 to 6 are SAS and disk 7 is SATA. Row i carries i, then i+1, then 2-i, and a size
		// of 4194304MB, which is 4 x 1024 x 1024 MB for the 4TB drive.
		for (int i = 0; i < 8; i++)
			assertTrue(disks.matches("(?s).*\n " + i + " +--- +" + (i + 1) + " +2-" + i + " +4194304MB .*New +SA" + (i < 7 ? "S" : "TA") + " HDD 4TB.*"), disks);
		assertTrue(disks.contains("8 disk(s) shown"), disks);
		assertTrue(part(out, "show disk parm").contains(" Maximum tag queuing count: 32\n"), out);
		// the unit serial number STUB100003, as the code prints it: its bytes in hex
		assertTrue(part(out, "show disksn 3").contains("53545542313030303033"), out);
		// SMART is read by ATA pass-through, which a SAS drive refuses
		String smart = part(out, "show disk smart 0");
		assertTrue(smart.contains("Disk 0 does not support SMART\nReturn: 0x0013"), smart);
	}

	@Test
	void channelsHostSideNetworkAndPortNames() throws Exception {
		String out = session("show channel\nshow host\nshow net\nshow wwn\nshow iqn\n");
		String ch = part(out, "show channel");
		// The four channels are 0 and 1 on the host side (Fibre, LAN) and 2 and 3 on the drive
		// side (SAS).
		assertTrue(ch.matches("(?s).*\n 0 +Host +Fibre .*\n 1 +Host +LAN .*\n 2 +Drive +SAS .*\n 3 +Drive +SAS .*"), ch);
		assertTrue(ch.contains("4 channel(s) shown"), ch);
		assertTrue(part(out, "show host").contains(" Max LUN per ID: 4\n"), out);
		assertTrue(part(out, "show net").matches("(?s).*\n 1 +00D0235A3C11 +Static +10\\.10\\.1\\.1 .*\n 4 +00D0235A3C14 +Static +10\\.10\\.0\\.10 .*"), out);
		String wwn = part(out, "show wwn");
		assertTrue(wwn.matches("(?s).*\n 0 +ID:0 +2000D0230005A3C1 +2100D0230005A3C1 .*"), wwn);
		assertTrue(part(out, "show iqn").contains("0 initiator IQN(s) shown"), out);
	}

	@Test
	void emptyVolumeListsFreeLunsAndStripeSizes() throws Exception {
		// With no drive made yet, every volume listing is empty. available-lun still lists channel
		// 0's free LUNs, and stripe lists the RAID5 sizes with 128 as the default.
		String out = session("show ld\nshow lv\nshow part\nshow map\nshow available-lun\nshow stripe\n");
		assertTrue(part(out, "show ld").contains("0 logical drive(s) shown"), out);
		assertTrue(part(out, "show lv").contains("Items shown: 0"), out);
		assertTrue(part(out, "show part").contains("0 partition(s) shown"), out);
		assertTrue(part(out, "show map").contains("0 host LUN map(s) shown"), out);
		String luns = part(out, "show available-lun");
		// The brackets and braces of the JSON are escaped because they are regex metacharacters.
		assertTrue(luns.matches("(?s).*\n 0 +\\[\\{\"scsiId\":0,.*\"ilunList\":\\[0,1,2,3\\]\\}\\].*"), luns);
		assertTrue(luns.contains("3 available LUN(s) shown"), luns);
		String stripe = part(out, "show stripe");
		assertTrue(stripe.matches("(?s).*\n RAID5 +16, 32, 64, 128\\(default\\), 256, 512, 1024 .*"), stripe);
	}

	@Test
	void enclosureAndWholeConfiguration() throws Exception {
		String out = session("show enclosure\nshow config\n");
		String enc = part(out, "show enclosure");
		assertTrue(enc.contains("CPU Temp Sensor") && enc.matches("(?s).*Cooling Fan 4 +5200\\.0 RPM.*"), enc);
		String cfg = part(out, "show config");
		// Each section title must stand alone on its own line, so the same word inside a table
		// does not count.
		for (String section : new String[] {"Controller:", "Cache:", "Disk:", "Channel:", "Host:", "WWN:", "Stripe:", "Partition:", "Mapping:"})
			assertTrue(cfg.contains("\n" + section + "\n"), section + "\n" + cfg);
		assertTrue(cfg.contains(" Model: GS 3016\n") && cfg.contains("2100D0230005A3C1"), cfg);
	}

	@Test
	void missingOrBadDiskIndexGivesTheCodesOwnError() throws Exception {
		// Disk 9 lies past the 8 disks (0 to 7) and x is not a number. Both get the same
		// invalid-parameter error naming disksn.
		String out = session("show disk smart\nshow disksn 9\nshow disksn x\n");
		assertTrue(part(out, "show disk smart").contains("CLI: Missing required parameter: Use help or man for more information\nReturn: 0x0003"), out);
		assertTrue(part(out, "show disksn 9").contains("CLI: Invalid parameter: disksn\nReturn: 0x0005"), out);
		assertTrue(part(out, "show disksn x").contains("CLI: Invalid parameter: disksn\nReturn: 0x0005"), out);
	}
}
