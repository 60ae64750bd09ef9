/*
 * Covers the logs and tasks a controller keeps: action logs, events sent through the utility
 * command and exported to a file, schedules, drive and expander diagnostics, and the diagnostic
 * that tests the links to a second subsystem. Most tests use one session and read each command's
 * answer with part. The last test starts a second RaidAgentStub on other ports with a different
 * UID, connects to it as a second session, switches back to session 0 and diagnoses session 1. The
 * stub is stopped in a finally block whether or not the asserts pass.
 */
package com.lib.raidcmd;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import raidagent.RaidAgentStub;

/** Events, action logs, diagnostics and controller tasks against the GS 3016 stand-in. */
class EventLogTest extends StandInJobs {

	/** The output of one command of a session, from its prompt to the next (line ends as \n). */

	@Test
	void actionLogsAreWrittenListedAndCleared() throws Exception {
		// The operation id is shown as eight hex digits, so 1030001 reads back as 0x01030001; the
		// valuelist text is appended to the log message.
		String out = session("create actionlog 1030001 valuelist=\"LD-1\"\n"
				+ "create actionlog 2040001 valuelist=\"vol7\" usertype=1\n"
				+ "show actionlog\ndelete actionlog\nshow actionlog \n");
		assertTrue(part(out, "create actionlog 1030001 valuelist=\"LD-1\"").contains("Return: 0x0000"), out);
		String logs = part(out, "show actionlog");
		assertTrue(logs.contains(" OperationID: 0x01030001\n") && logs.contains(" Log: Logical drive created LD-1\n"), logs);
		assertTrue(logs.contains(" Operation: Create\n") && logs.contains(" Target: Logical Drive\n"), logs);
		assertTrue(logs.contains(" Log: Volume deleted vol7\n") && logs.contains(" UserType: 1\n"), logs);
		assertTrue(logs.contains("2 log record(s) shown"), logs);
		// The trailing space makes this the show after the delete, which must list no records.
		assertTrue(part(out, "show actionlog ").contains("0 log record(s) shown"), out);
	}

	@Test
	void badActionLogAndEventArguments() throws Exception {
		String out = session("create actionlog\ncreate actionlog 1030001 usertype=5\ncreate actionlog 1030001 color=red\n"
				+ "delete event x\nshow event abc\n");
		// The 0x0003 check looks at the whole output, not only this command's part.
		assertTrue(part(out, "create actionlog").contains("Missing required parameter") && out.contains("Return: 0x0003"), out);
		assertTrue(part(out, "create actionlog 1030001 usertype=5").contains("Invalid parameter: usertype=5\nReturn: 0x0005"), out);
		assertTrue(part(out, "create actionlog 1030001 color=red").contains("Invalid parameter: color=red\nReturn: 0x0005"), out);
		assertTrue(part(out, "delete event x").contains("Invalid parameter\nReturn: 0x0005"), out);
		assertTrue(part(out, "show event abc").contains("Invalid parameter: abc"), out);
	}

	@Test
	void eventsSentListedExportedAndCleared() throws Exception {
		// Two events are sent, then listed, listed in the utility form, exported to ev.txt and
		// cleared; the show with a trailing space checks that nothing is left.
		String out = session("utility sendEvent 1318008D 4f 2 nightly\nutility sendEvent 131800AC 3f 3 weekly\nshow event\n"
				+ "utility show event\nexport event ev.txt\ndelete event\nshow event \nshow task\n");
		String ev = part(out, "show event");
		assertTrue(ev.matches("(?s).*\n Time: \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\n Event: Schedule nightly: pruning its snapshot images failed\n.*"), ev);
		assertTrue(ev.contains(" Event: Schedule weekly: volume copy failed\n") && ev.contains("2 log record(s) shown"), ev);
		// the first line of each event as well
		assertTrue(part(out, "utility show event").contains(" Event: Schedule NOTICE - Schedule:weekly Device:5A3C1 Copy Fail.\n"), out);
		// The export is written into the test's directory and read as UTF-8.
		String file = new String(Files.readAllBytes(dir.resolve("ev.txt")), StandardCharsets.UTF_8);
		// Lines end in \r\n and fields are tab-separated; the 4f given to sendEvent comes back as
		// 79, its decimal value, and the event code is printed in hex with a 0x prefix.
		assertTrue(file.matches("(?s).*\r\n\\d+\tWarning\t79\t[-0-9]+ [:0-9]+\tSchedule nightly: pruning its snapshot images failed\t0x1318008D\r\n.*"), file);
		assertTrue(part(out, "delete event").contains("CLI: Successful\nReturn: 0x0000"), out);
		assertTrue(part(out, "show event ").contains("0 log record(s) shown"), out);
		assertTrue(part(out, "show task").contains("0 task(s) found"), out);
	}

	@Test
	void controllerScheduleAddedListedAndRemoved() throws Exception {
		// A RAID1 drive is created so the schedule has a drive to scan, and it is deleted at the
		// end; schedule 7 does not exist.
		String out = session("create ld r1 0,1 -y\ncreate schedule once 20270101 0300 x ld scan 0\nshow schedule\n"
				+ "delete schedule 1\nshow schedule \ndelete schedule 7\ndelete ld 0 -y\n");
		assertTrue(part(out, "create schedule once 20270101 0300 x ld scan 0").contains("Return: 0x0000"), out);
		String list = part(out, "show schedule");
		assertTrue(list.contains(" ID: 1\n") && list.contains(" Job: Media Scan, Logical drive ") && list.contains(" Period: Once\n"), list);
		// The year 2027 from the start date must appear at the end of a line.
		assertTrue(list.contains(" Start-time: ") && list.contains("2027\n") && list.contains("1 schedule(s) found"), list);
		assertTrue(part(out, "delete schedule 1").contains("CLI: Successful\nReturn: 0x0000"), out);
		assertTrue(part(out, "show schedule ").contains("0 schedule(s) found"), out);
		assertTrue(part(out, "delete schedule 7").contains("Schedule 7 was not found\nReturn: 0x000b"), out);
	}

	@Test
	void diagnosticsOfLogsCoreDumpsDrivesAndExpander() throws Exception {
		// A 300-byte all-zero image is written to the test directory for the firmware download.
		Files.write(dir.resolve("fw.bin"), new byte[300]);
		String out = session("utility downloadDiskFw fw.bin 0\n" + "utility sendEvent 1 3f 1 note\nutility getToken external 0\nutility getInternalEvent\n"
				+ "utility clearcoredump\nutility getDriveLog 0\nutility identifyDrive 7\nutility getDriveModelName 7\n"
				+ "utility checkPowerMode 7\nutility getPhyErrorLog\ndelete event\n");
		assertTrue(part(out, "utility getToken external 0").contains(" token-status: 0\n start-index: 1\n"), out);
		assertTrue(part(out, "utility getInternalEvent").contains("CLI: Successful"), out);
		assertTrue(part(out, "utility clearcoredump").contains("CLI: Successful"), out);
		assertTrue(part(out, "utility getDriveLog 0").contains("Channel:2 SCSI ID:0"), out);
		// the drive in slot 8 is a SATA drive: ATA commands reach it
		assertTrue(part(out, "utility identifyDrive 7").matches("(?s)[^\n]*\nSMART: SMART SUPPORT\n+ +SMART ENABLED.*"), out);
		assertTrue(part(out, "utility getDriveModelName 7").contains("Model Name = SATA HDD 4TB"), out);
		assertTrue(part(out, "utility checkPowerMode 7").contains("Disk is in Active/Idle mode"), out);
		// The PHY index is 7 and the number in brackets is 8 for the same drive.
		assertTrue(part(out, "utility getPhyErrorLog").contains("PHY7: (8) 00000000 00000000 00000000 00000000"), out);
		// the image goes to disk 0 by WRITE BUFFER; the stand-in's drive knows no firmware format and refuses it
		String fw = part(out, "utility downloadDiskFw fw.bin 0");
		// The command first echoes the file, the index and offset 0, then ends in CLI: Failed
		// because the drive refuses the image.
		assertTrue(fw.startsWith("RAIDCmd:> utility downloadDiskFw fw.bin 0\nfilename=fw.bin index=0\noffset[0]=0\n") && fw.contains("CLI: Failed"), fw);
	}

	@Test
	void diagnosticNeedsAnotherSession() throws Exception {
		String out = session("show diagnostic\nshow diagnostic 0\nshow diagnostic 5\n");
		// Without a destination, 0x0003 is returned; index 0 is the current session itself, and
		// index 5 has no session.
		assertTrue(part(out, "show diagnostic").contains("Return: 0x0003"), out);
		assertTrue(part(out, "show diagnostic 0").contains("The destination cannot be the device of the current session\nReturn: 0x0013"), out);
		assertTrue(part(out, "show diagnostic 5").contains("No device session with index 5\nReturn: 0x000b"), out);
	}

	@Test
	void diagnosticChecksTheLinksToASecondSubsystem() throws Exception {
		// A second stub on its own ports gets a different UID, so the client treats it as a
		// separate subsystem; it must be started before the session connects to it.
		RaidAgentStub second = new RaidAgentStub(58633, 6102);
		second.controller.setUid(0x5A3C2);
		second.start();
		try {
			// Connecting to the second stub makes it session 1, and set session 0 makes the first
			// subsystem current again, so diagnostic 1 targets the second one.
			String out = session("connect 127.0.0.1:58633\nset session 0\nshow diagnostic 1 count=5\nshow diagnostic 1 -p\nshow diagnostic 1 -a\n");
			// one link a host channel; each of the 5 packets asked for comes back
			String links = "(?s).*\n SlotA/CH:0 +Up +SlotA/CH:0 +OK +5/5 .*\n SlotA/CH:1 +Up +SlotA/CH:1 +OK +5/5 .*Send/Received: 5/5\\(Loss:0%\\).*";
			assertTrue(part(out, "show diagnostic 1 count=5").matches(links), out);
			// With -p the same link rows and totals are expected as with count=5.
			assertTrue(part(out, "show diagnostic 1 -p").matches(links), out);
			assertTrue(part(out, "show diagnostic 1 -a").contains("CLI: Successful"), out);
		} finally {
			second.stop();
		}
	}
}
