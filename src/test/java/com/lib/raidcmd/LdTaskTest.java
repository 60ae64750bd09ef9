package com.lib.raidcmd;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Work the controller does on its logical drives: expand, add drives, migrate, parity check,
 * media scan and rebuild run as tasks that show task lists and set task -a aborts, and end with
 * the drive changed; shut down / restart, delete / undelete; member fail states. The rebuild
 * leaves a failed drive behind, so it runs last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LdTaskTest extends StandInJobs {

	/**
	 * Carriage-return/line-feed pairs become plain line feeds so that the patterns in the
	 * assertions, which use \n, match.
	 */
	private String run(String lines) throws Exception {
		return session(lines).replace("\r\n", "\n");
	}

	/** Creates the logical drives and returns their ids, in index order. */
	private String[] create(String lines) throws Exception {
		// show ld is appended to the same script so that the listing holds the drives just made,
		// and only the text that part returns for that command is searched.
		String out = part(session(lines + "show ld\n"), "show ld");
		// Matches table rows whose index is 0 or 1, after a newline and one space, and captures
		// the eight-hex-digit id that follows.
		Matcher m = Pattern.compile("\n [01] +([0-9A-F]{8}) ").matcher(out);
		assertTrue(m.find(), out);
		String first = m.group(1);
		// With a single drive the second slot is the empty string; without a first row the
		// assertion above fails with the listing as its message.
		return new String[] {first, m.find() ? m.group(1) : ""};
	}

	@Test
	@Order(1)
	void expandAndAddRunAsTasksAndChangeTheDrives() throws Exception {
		// Sizes are per member: the RAID5 holds 2 × 1000000 = 2000000 MB of data and the RAID1
		// holds 500000 MB.
		String[] id = create("create ld r5 0,1,2 size=1000000 -y\ncreate ld r1 3,4 size=500000 -y\n");
		// Order matters: the offline expansion of 0 and the add to 1 are both running at show
		// task. After the expansion is aborted, drive 1 is asked to expand while its add is still
		// underway, and drive 0 is expanded again without mode=offline before the six-second sleep
		// lets the remaining tasks end.
		String out = run("set ld expand 0 size=2048 mode=offline -y\nset ld add 1 5,6 -y\nshow task\nset task 14" + id[0]
				+ " -a\nset ld expand 1 size=2048 -y\nset ld expand 0 size=2048 -y\nsleep 6\nshow ld\nshow task\n"
				+ "delete ld 1 -y\ndelete ld 0 -y\n");
		String tasks = part(out, "show task");
		assertTrue(tasks.contains("\n 14" + id[0] + "  LD: " + id[0] + ", Off-Line Expanding "), out);
		assertTrue(tasks.contains("\n 16" + id[1] + "  LD: " + id[1] + ", Adding ") && tasks.contains("2 task(s) found"), out);
		assertTrue(part(out, "set task 14" + id[0] + " -a").contains("The offline expansion was aborted"), out);
		// This request comes while drive 1's add task is still listed, and the test expects code
		// 0x000f from it, not success.
		assertTrue(part(out, "set ld expand 1 size=2048 -y").contains("Return: 0x000f"), out);
		// the aborted expansion left nothing, the on-line one 2 x 2048 MB; RAID1 on 4 drives doubles
		String ld = part(out, "show ld");
		// RAID5 on three members keeps two for data: 2 × (1000000 + 2048) = 2004096 MB.
		assertTrue(ld.matches("(?s).*\n 0 +" + id[0] + " +--- +RAID5 +2004096 .* 3 +0 +Good .*"), out);
		// RAID1 on four members: 2 × 500000 = 1000000 MB, with nothing added by its expansion
		// request.
		assertTrue(ld.matches("(?s).*\n 1 +" + id[1] + " +--- +RAID1 +1000000 .* 4 +0 +Good .*"), out);
		// Only the last listing, taken after the sleep, is checked for an empty task list.
		assertTrue(out.substring(out.lastIndexOf("show task")).contains("0 task(s) found"), out);
	}

	@Test
	@Order(2)
	void migrationParityAndScan() throws Exception {
		// Both drives start at 2000000 MB: the RAID5 with two data members of 1000000 MB and the
		// RAID6 with four members, two of which hold data.
		String[] id = create("create ld r5 0,1,2 size=1000000 -y\ncreate ld r6 3,4,5,6 size=1000000 -y\n");
		// The second migration of drive 0 appends drive 6 and comes only after drive 1's migration
		// has had six seconds to end. The parity check of 0 and the scan of 1 are then both
		// running at the second show task, and each is aborted before the last listing.
		String out = run("set ld migrate 0 r6 append=7\nset ld migrate 1 r5\nset ld parity 1\nshow task\nset task 17" + id[1]
				+ " -a\nsleep 6\nset ld migrate 0 r6 append=6\nsleep 6\nshow ld\nset ld parity 0\nset ld scan 1\nshow task\nset task 13" + id[0]
				+ " -a\nset ld scan 1 -a\nshow task\ndelete ld 1 -y\ndelete ld 0 -y\n");
		// the SATA drive 7 does not mix with the SAS members
		assertTrue(part(out, "set ld migrate 0 r6 append=7").contains("Return: 0x0014"), out);
		assertTrue(part(out, "show task").contains("\n 17" + id[1] + "  LD: " + id[1] + ", Migrating "), out);
		// a drive that migrates checks no parity, and its migration goes on to its end
		assertTrue(part(out, "set ld parity 1").contains("Return: 0x0015"), out);
		// The abort of the migration task gets code 0x0014 rather than the message that the other
		// aborts print.
		assertTrue(part(out, "set task 17" + id[1] + " -a").contains("Return: 0x0014"), out);
		String ld = part(out, "show ld");
		// RAID6 on four members keeps two for data, so drive 0 stays at 2000000 MB; drive 1 as
		// RAID5 on three members also keeps 2000000 MB.
		assertTrue(ld.matches("(?s).*\n 0 +" + id[0] + " +--- +RAID6 +2000000 .* 4 +0 +Good .*"), out);
		assertTrue(ld.matches("(?s).*\n 1 +" + id[1] + " +--- +RAID5 +2000000 .* 3 +0 +Good .*"), out);
		// The script has three show task commands, and the one after the scan starts is found by
		// searching from that command's text.
		String tasks = out.substring(out.indexOf("show task", out.indexOf("set ld scan 1\n")));
		assertTrue(tasks.contains("\n 13" + id[0] + "  LD: " + id[0] + ", Checking/Updating parity "), out);
		// Slot 4, a member of drive 1, appears among the media-scan entries counted in the four
		// tasks.
		assertTrue(tasks.contains("Disk Slot: 4, Media Scan") && tasks.contains("4 task(s) found"), out);
		assertTrue(part(out, "set task 13" + id[0] + " -a").contains("The parity check was aborted"), out);
		// After both aborts the final listing must be empty.
		assertTrue(out.substring(out.lastIndexOf("show task")).contains("0 task(s) found"), out);
	}

	@Test
	@Order(3)
	void aContinuousScanShowsThePassItRuns() throws Exception {
		// The scan is started with mode=continues, spelled as here, and aborted before the drive
		// is deleted, so the disk listing sees it while it runs.
		String out = run("create ld r5 0,1,2 -y\nset ld scan 0 mode=continues\nshow disk\nset ld scan 0 -a\ndelete ld 0 -y\n");
		// The row of disk 0 must carry a percentage and the pass number 1.
		assertTrue(part(out, "show disk").matches("(?s).*\n 0 .* Media Scan \\d+%  pass 1 .*"), out);
	}

	@Test
	@Order(4)
	void shutdownRestartDeleteAndUndelete() throws Exception {
		// undelete takes the index shown in show ld deleted, so 3 names nothing there while 0 is
		// the deleted RAID1.
		String out = run("create ld r5 0,1,2 -y\ncreate ld r1 3,4 -y\nset ld shutdown 0 -y\nset ld shutdown 1 -y\n"
				+ "show ld\nset ld shutdown 1 -y\nshow ld -status\ndelete ld 1 -y\nshow ld deleted\nset ld undelete 3 -y\nset ld undelete 0 -y\n"
				+ "show ld\nset ld shutdown 0 -y\ndelete ld 1 -y\ndelete ld 0 -y\n");
		assertTrue(part(out, "show ld").matches("(?s).*\n 0 .* Shutdown .*\n 1 .* Shutdown .*"), out);
		// 4194048 MB is the RAID1's size when it is created without a size= option.
		assertTrue(part(out, "show ld deleted").matches("(?s).*\n 0 +\\S+ +RAID1 +4194048 .* Deleted .*"), out);
		assertTrue(part(out, "set ld undelete 3 -y").contains("Return: 0x000b"), out);
		assertTrue(part(out, "set ld undelete 0 -y").contains("CLI: Successful"), out);
		// The newline in the search text skips show ld -status and show ld deleted, so the match
		// is the last plain show ld.
		String ld = out.substring(out.lastIndexOf("RAIDCmd:> show ld\n"));
		assertTrue(ld.matches("(?s).*\n 0 .* Shutdown .*\n 1 +\\S+ +--- +RAID1 +4194048 .* 2 +0 +Good .*"), out);
	}

	@Test
	@Order(5)
	void aFailedMemberIsRebuiltOntoASpare() throws Exception {
		// Only the RAID5's id is kept; the RAID1 is index 1, the drive whose rebuild has nothing
		// to do.
		String id = create("create ld r5 0,1,2 -y\ncreate ld r1 3,4 -y\n")[0];
		// Member 1 of drive 0 gets state 255, which is then read back. Rebuild is tried before and
		// after drive 5 becomes a spare, and the first rebuild that starts is aborted so the drive
		// shows Degraded. A second rebuild is then given six seconds to finish.
		String out = run("set ldm status " + id + " 1 255\nshow ldm failstate " + id + " 1\nshow ldm failstate " + id
				+ " 0\nset ld rebuild 0 -y\nset disk spare 5\nset ld rebuild 1 -y\nset ld rebuild 0 -y\nshow task\nset task 12"
				+ id + " -a\nshow ld\nset ld rebuild 0 -y\nsleep 6\nshow ld\nshow ldm failstate " + id + " 1\n");
		assertTrue(part(out, "show ldm failstate " + id + " 1").contains(" State: 255\n"), out);
		assertTrue(part(out, "show ldm failstate " + id + " 0").contains(" State: 0\n"), out);
		// no spare yet; the good drive has nothing to rebuild
		assertTrue(part(out, "set ld rebuild 0 -y").contains("No spare"), out);
		assertTrue(part(out, "set ld rebuild 1 -y").contains("Return: 0x0001"), out);
		assertTrue(part(out, "show task").contains("\n 12" + id + "  LD: " + id + ", Rebuilding "), out);
		assertTrue(part(out, "set task 12" + id + " -a").contains("The rebuild of the logical drive was aborted"), out);
		assertTrue(part(out, "show ld").matches("(?s).*\n 0 +" + id + " .* Degraded .*"), out);
		// The last plain show ld, taken after the sleep, shows the rebuilt drive.
		String ld = out.substring(out.lastIndexOf("RAIDCmd:> show ld\n"));
		// 8388096 MB is the full-size RAID5, two data members of 4194048 MB each.
		assertTrue(ld.matches("(?s).*\n 0 +" + id + " +--- +RAID5 +8388096 .* 3 +0 +Good .*"), out);
		// The fail state of member 1 reads 0 again once the rebuild has ended.
		assertTrue(out.substring(out.lastIndexOf("show ldm failstate")).contains(" State: 0\n"), out);
	}
}
