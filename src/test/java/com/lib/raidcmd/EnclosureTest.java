package com.lib.raidcmd;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Enclosure and hardware of the GS 3016 stand-in: the controller board (sensors, two host boards)
 * and the subsystem's enclosure (power supplies, fans, sensors, LEDs, 8 drive slots).
 */
class EnclosureTest extends StandInJobs {

	/** The output of one command of a session, from its prompt to the next (line ends as \n). */

	@Test
	void enclosureDevicesThresholdsAndView() throws Exception {
		// The show enclosure with a device id and a string writes the FRU record that show fru
		// then reads back; set opid comes before show opid for the same reason.
		String out = session("show enclosure\nshow threshold\nshow enclosure 515 AB12BBU-CELL-SOURCE!\nshow fru\nshow enclosure-view false\nset opid P-16\nshow opid\n");
		String enc = part(out, "show enclosure");
		// Each row pattern begins with \n and a space so that it matches at the start of a table
		// row.
		assertTrue(enc.matches("(?s).*\n Power Supply 2 +--- +Power Supply 2 functioning normally .*"), enc);
		assertTrue(enc.matches("(?s).*\n Enclosure Temp Sensor 1 +31\\.0 C +Temp\\. within safe range .*"), enc);
		assertTrue(enc.matches("(?s).*\n iSCSI Host Board +--- +iSCSI Host Board functioning normally .*"), enc);
		String th = part(out, "show threshold");
		// The row shows the id, name, current reading, low limit, high limit and status.
		assertTrue(th.matches("(?s).*\n 257 +CPU Temp Sensor +55\\.0 C +5 C +90 C +Temp\\. within safe range .*"), th);
		assertTrue(th.matches("(?s).*\n 260 +\\+12V Value +12\\.0 V +10\\.8 V +13\\.2 V .*"), th);
		assertTrue(th.contains("4 SAF-TE device(s) shown"), th);
		// the FRU ID record written to fan 1: version bytes 'A' 'B', capacity "12", the cell source from byte 4
		String fru = part(out, "show fru");
		// The first bytes 'A' and 'B' read back as 65 and 66; "12" read as a little-endian 16-bit
		// value is 0x3231 = 12849.
		assertTrue(fru.contains("ObjId: 515\nDevice: Cooling Fan 1") && fru.contains("Vender Version: 65\nIFT Version: 66\nCapacity: 12849\n"), fru);
		assertTrue(fru.contains("Cell Source: BBU-CELL-SOURCE!\n"), fru);
		String view = part(out, "show enclosure-view false");
		// the model definition DS3016.def: 4 x 4 slots, the 8 drives of channel 2 in the first two rows
		assertTrue(view.contains("[[\"lch2sid0\",\"lch2sid1\",\"lch2sid2\",\"lch2sid3\"],[\"lch2sid4\",\"lch2sid5\",\"lch2sid6\",\"lch2sid7\"],[\"\",\"\",\"\",\"\"],[\"\",\"\",\"\",\"\"]]"), view);
		assertTrue(view.matches("(?s).*\n raid +false +slot A .* GS 3016 +0 .* 16 +5A3C1 .*"), view);
		assertTrue(view.contains("1 enclosure(s) shown"), view);
		assertTrue(part(out, "show opid").contains(" Optional Product ID: P-16\n"), out);
	}

	@Test
	void sensorThresholdsReadBack() throws Exception {
		String out = session("set threshold 258 min=10 max=85\nset threshold 259 min=3 max=3.5\nset threshold 258 min=50 max=85\n"
				+ "show threshold\n");
		// Both limits are in range here, so the set succeeds.
		assertTrue(part(out, "set threshold 258 min=10 max=85").contains("CLI: Successful"), out);
		// The second set on sensor 258 is refused, and the show below still reads 10 C and 85 C
		// from the first.
		assertTrue(part(out, "set threshold 258 min=50 max=85").contains("Return: 0x0014"), out);
		String th = part(out, "show threshold");
		assertTrue(th.matches("(?s).*\n 258 +Board Temperature Sensor +42\\.0 C +10 C +85 C +Temp\\. within safe range .*"), th);
		// A fractional limit such as 3.5 is accepted and printed with one decimal.
		assertTrue(th.matches("(?s).*\n 259 +\\+3\\.3V Value +3\\.3 V +3\\.0 V +3\\.5 V +Voltage within acceptable range .*"), th);
	}

	@Test
	void enclosureLeds() throws Exception {
		String out = session("set enclosure-led 0 service=enable\nset enclosure-led 0 system=disable\nset enclosure-led 0 system=enable\n"
				+ "set enclosure-led 0 service=maybe\nset enclosure-led 9 service=enable\nset enclosure-led\n");
		// In order: turn the service LED on, turn the system LED off, try to turn the system LED
		// on, give an unknown value, use LED 9, and give no arguments.
		assertTrue(part(out, "set enclosure-led 0 service=enable").contains("CLI: Successful\nReturn: 0x0000"), out);
		assertTrue(part(out, "set enclosure-led 0 system=disable").contains("CLI: Successful\nReturn: 0x0000"), out);
		// the system fault LED can only be turned off
		assertTrue(part(out, "set enclosure-led 0 system=enable").contains("Return: 0x000e"), out);
		assertTrue(part(out, "set enclosure-led 0 service=maybe").contains("Invalid parameter: maybe\nReturn: 0x0005"), out);
		assertTrue(part(out, "set enclosure-led 9 service=enable").contains("Return: 0x0015"), out);
		assertTrue(part(out, "set enclosure-led").contains("Return: 0x0003"), out);
	}

	@Test
	void hostBoardsAndTheirInterfaceMode() throws Exception {
		String out = session("show hostboard\nshow hostboard 1 -t\nset hostboard 1 1 -y\nshow hostboard 1 -t -noinit\n"
				+ "set hostboard 1 5 -y\nshow hostboard 3\nset hostboard 0 1 -y\n");
		String hb = part(out, "show hostboard");
		// Boards are numbered 1 and 2, both in slot A, so 0 and 3 below do not exist.
		assertTrue(hb.matches("(?s).*\n 1 +A +FC Host Board .*\n 2 +A +iSCSI Host Board .*"), hb);
		assertTrue(hb.contains("2 host board(s) shown"), hb);
		// The * marks the current mode: Fibre 16G (mode 0) before the set, iSCSI 10G (mode 1)
		// after it.
		assertTrue(part(out, "show hostboard 1 -t").matches("(?s).*\n 0\\* +Fibre 16G .*\n 1 +iSCSI 10G .*"), out);
		assertTrue(part(out, "set hostboard 1 1 -y").contains("Return: 0x0000"), out);
		assertTrue(part(out, "show hostboard 1 -t -noinit").matches("(?s).*\n 0 +Fibre 16G .*\n 1\\* +iSCSI 10G .*"), out);
		// Mode 5 is not among the board's modes and gets 0x0001.
		assertTrue(part(out, "set hostboard 1 5 -y").contains("Return: 0x0001"), out);
		assertTrue(part(out, "show hostboard 3").contains("No such hostboard: 3\nReturn: 0x000b"), out);
		assertTrue(part(out, "set hostboard 0 1 -y").contains("No such hostboard: 0\nReturn: 0x000b"), out);
	}

	@Test
	void deviceSessionVendorAndSupport() throws Exception {
		String out = session("show device\nshow device vender\nshow device support\n");
		// The * marks session 0 as the current device.
		assertTrue(part(out, "show device").matches("(?s).*\n 0\\* +5A3C1 +GS 3016 +RAIDSTUB +127\\.0\\.0\\.1 .*1 device\\(s\\) found.*"), out);
		assertTrue(part(out, "show device vender").contains(" Vender: RAIDSTUB\n"), out);
		String sup = part(out, "show device support");
		assertTrue(sup.matches("(?s).*\n FourInOne-HostBoard +Yes .*\n SAF-TE/SES Device Check Period +Yes .*"), sup);
	}

	@Test
	void serialPortSnmpTrapsAndNtp() throws Exception {
		String out = session("set rs232 com1 baud=9600 term=disable\nshow rs232\nset rs232 com3 baud=9600\n"
				+ "set snmp receiver enable Warning ip=127.0.0.5 recvseverity=Critical\nshow snmp receiver\nshow snmp status\n"
				+ "create snmptrap 127.0.0.7 severity=warning\nshow snmptrap\ndelete snmptrap 1\nshow snmptrap \n"
				+ "create snmptrap 300.1.1.1\ndelete snmptrap 4\n"
				+ "show checkntp eth0\nset controller parm sntp=127.0.0.1\nshow checkntp eth0 \nshow mgmt-counter\n");
		assertTrue(part(out, "show rs232").matches("(?s).*\n COM1 +9600 +Disable .*"), out);
		// Only com1 is used here; com3 is refused as an invalid parameter.
		assertTrue(part(out, "set rs232 com3 baud=9600").contains("Return: 0x0005"), out);
		assertTrue(part(out, "show snmp receiver").matches("(?s).*\n 127\\.0\\.0\\.5 +Critical +SNMPv1 .*"), out);
		assertTrue(part(out, "show snmp status").matches("(?s).*\n enable +Warning .*"), out);
		String traps = part(out, "show snmptrap");
		assertTrue(traps.matches("(?s).*\n 0 +127\\.0\\.0\\.5 +Critical .*\n 1 +127\\.0\\.0\\.7 +Warning .*"), traps);
		String left = part(out, "show snmptrap ");
		assertTrue(left.contains("1 SNMP receiver(s) shown") && !left.contains("127.0.0.7"), left);
		// 300 is not a valid octet, so the address is rejected.
		assertTrue(part(out, "create snmptrap 300.1.1.1").contains("The IP address is not valid\nReturn: 0x0005"), out);
		// Entry 4 does not exist, and the delete answers with an invalid parameter (0x0005), not a
		// not-found code.
		assertTrue(part(out, "delete snmptrap 4").contains("Invalid parameter: 4\nReturn: 0x0005"), out);
		// no NTP server at first; the one set is never reached from the controller
		assertTrue(part(out, "show checkntp eth0").matches("(?s).*\n Fail .*"), out);
		assertTrue(part(out, "show checkntp eth0 ").matches("(?s).*\n Ping unreachable .*"), out);
		assertTrue(part(out, "show mgmt-counter").matches("(?s).*\n [0-9]+ .*Return: 0x0000.*"), out);
	}
}
