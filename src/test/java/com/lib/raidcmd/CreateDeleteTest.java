/*
 * Covers creating and deleting logical drives, initiator IQNs, host WWN names, partitions and
 * maps, reading each result back with show. Each test feeds several commands to one session and
 * splits the output at the prompts, so every command's answer can be checked by its position. The
 * error cases pair the message with the return code printed for it, such as a missing parameter,
 * an invalid parameter or an object that does not exist. Tests that create a logical drive mostly
 * delete it again before they end.
 */
package com.lib.raidcmd;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * create / delete of logical drives, iSCSI initiator IQNs and host WWN names, each read back with
 * show, and the handlers' own errors for a bad index or a missing parameter.
 */
class CreateDeleteTest extends StandInJobs {

	/** What each command of the session printed: [0] is connect, [i] the i-th line given. */
	private String[] run(String lines) throws Exception {
		// Splitting at the prompt leaves the text before the first prompt in parts[0]; dropping it
		// shifts the indexes so that the connect is at [0] and the n-th line given is at [n].
		String[] parts = session(lines).replace("\r\n", "\n").split("RAIDCmd:> ");
		return Arrays.copyOfRange(parts, 1, parts.length);
	}

	@Test
	void createdLogicalDriveIsListedWithItsStripeAndGoneAfterDelete() throws Exception {
		// Indexes: [1] show ld, [2] create, [3] show ld, [4] show disk, [5] delete, [6] show ld,
		// [7] show disk.
		String[] out = run("show ld\ncreate ld r5 0,1,2 -y\nshow ld\nshow disk\ndelete ld 0 -y\nshow ld\nshow disk");
		assertTrue(out[1].contains("0 logical drive(s) shown"), out[1]);
		assertTrue(out[2].contains("CLI: Successful"), out[2]);
		// RAID5 of three 4 TB disks, the level's default stripe of 128 KB
		assertTrue(out[3].matches("(?s).* 0 +\\w{8} +--- +RAID5 +8388096 +128KB +3 +0 +Good .*"), out[3]);
		assertTrue(out[3].contains("1 logical drive(s) shown"), out[3]);
		// Disk 0 must now be On-Line as a member of the new drive.
		assertTrue(out[4].matches("(?s).* 0 +\\S+ +1 +2-0 .*On-Line .*"), out[4]);
		assertTrue(out[5].contains("CLI: Successful"), out[5]);
		assertTrue(out[6].contains("0 logical drive(s) shown"), out[6]);
		// After the delete, no disk is left On-Line.
		assertFalse(out[7].contains("On-Line"), out[7]);
	}

	@Test
	void raid1LogicalDriveTakesItsOwnDefaultStripe() throws Exception {
		// A RAID1 over disks 4 and 5 yields 4194048, one disk's capacity, and keeps the explicit
		// 256 KB stripe.
		String[] out = run("create ld r1 4,5 stripe=256 -y\nshow ld\ndelete ld 0 -y");
		assertTrue(out[2].matches("(?s).*RAID1 +4194048 +256KB +2 .*"), out[2]);
		assertTrue(out[3].contains("CLI: Successful"), out[3]);
	}

	@Test
	void createLogicalDriveRefusesBadDisksLevelsAndMissingParameters() throws Exception {
		// In order: no disk list, an unknown level r9, a disk 9 that does not exist, a non-numeric
		// disk, a stripe of 3, and a size with no disks; none of them may leave a drive behind.
		String[] out = run("create ld r5\ncreate ld r9 0,1\ncreate ld r5 0,1,9 -y\ncreate ld r5 0,x -y\n"
				+ "create ld r5 0,1,2 stripe=3 -y\ncreate ld r5 size=1gb -y\nshow ld");
		assertTrue(out[1].contains("Missing required parameter: Use help or man for more information\nReturn: 0x0003"), out[1]);
		assertTrue(out[2].contains("Invalid parameter\nReturn: 0x0005"), out[2]);
		assertTrue(out[3].contains("Return: 0x000b"), out[3]);
		assertTrue(out[4].contains("Invalid Disk index: x !"), out[4]);
		assertTrue(out[4].contains("Return: 0x0005"), out[4]);
		assertTrue(out[5].contains("Return: 0x0005"), out[5]);
		assertTrue(out[6].contains("Return: 0x0003"), out[6]);
		assertTrue(out[7].contains("0 logical drive(s) shown"), out[7]);
	}

	@Test
	void deleteLogicalDriveNeedsAnExistingIndex() throws Exception {
		// [1] deletes with no drive present, [2] creates drive 0, [3] asks for index 5, [4] gives
		// no index, and [5] deletes drive 0.
		String[] out = run("delete ld 0 -y\ncreate ld r5 0,1,2 -y\ndelete ld 5 -y\ndelete ld\ndelete ld 0 -y");
		// with no logical drive, and past the end of the list
		assertTrue(out[1].contains("Return: 0x000b"), out[1]);
		assertTrue(out[3].contains("Does not exist: No such logical drive or logical volume: 5\nReturn: 0x000b"), out[3]);
		assertTrue(out[4].contains("Missing required parameter: Use help or man for more information\nReturn: 0x0003"), out[4]);
		assertTrue(out[5].contains("CLI: Successful"), out[5]);
	}

	@Test
	void iqnIsListedAfterCreateAndGoneAfterDelete() throws Exception {
		// [5] deletes an alias that is already gone, and [6] is create iqn with no arguments at
		// all.
		String[] out = run("create iqn iqn.1991-05.com.example:host1 host1 user=u1\nshow iqn\ndelete iqn host1\nshow iqn\n"
				+ "delete iqn host1\ncreate iqn");
		assertTrue(out[1].contains("CLI: Successful"), out[1]);
		assertTrue(out[2].contains(" Name: host1\n"), out[2]);
		assertTrue(out[2].contains(" IQN: iqn.1991-05.com.example:host1\n"), out[2]);
		assertTrue(out[2].contains(" User: u1\n"), out[2]);
		assertTrue(out[3].contains("CLI: Successful"), out[3]);
		assertTrue(out[4].contains("0 initiator IQN(s) shown"), out[4]);
		assertTrue(out[5].contains("No IQN with alias host1\nReturn: 0x000b"), out[5]);
		assertTrue(out[6].contains("Missing required parameter"), out[6]);
		assertTrue(out[6].contains("Return: 0x0003"), out[6]);
	}

	@Test
	void wwnNameIsListedAfterCreate() throws Exception {
		// [3] has an X in the WWN, [4] has no name, [5] has an extra word, [6] repeats the first
		// create, and [7] and [8] delete the same name twice.
		String[] out = run("create wwn 210000E08B123456 hba1\nshow host-wwn\n"
				+ "create wwn 21000XE08B123456 hba3\ncreate wwn 210000E08B123457\ncreate wwn 1 a b\n"
				+ "create wwn 210000E08B123456 hba1\ndelete wwn hba1\ndelete wwn hba1");
		assertTrue(out[1].contains("CLI: Successful"), out[1]);
		assertTrue(out[2].matches("(?s).*210000E08B123456 +hba1 .*"), out[2]);
		assertTrue(out[2].contains("1 host WWN(s) shown"), out[2]);
		// a WWN that is not hex, a missing name, one word too many
		assertTrue(out[3].contains("Invalid parameter: 21000XE08B123456\nReturn: 0x0005"), out[3]);
		assertTrue(out[4].contains("Return: 0x0003"), out[4]);
		// The extra third word b is the one reported as invalid, not the WWN 1.
		assertTrue(out[5].contains("Invalid parameter: b\nReturn: 0x0005"), out[5]);
		// the name labels read back by channel/LUN 0xFF: a second create is refused, delete finds it
		assertTrue(out[6].contains("The alias name is already in use: hba1\nReturn: 0x0014"), out[6]);
		assertTrue(out[7].contains("CLI: Successful"), out[7]);
		assertTrue(out[8].contains("WWN does not exist\nReturn: 0x000b"), out[8]);
	}

	@Test
	void partitionAndMapNeedAnExistingVolume() throws Exception {
		// With no logical volume there is nothing to partition, and partition 1 does not exist to
		// map; each command with no arguments gets the missing-parameter code.
		String[] out = run("create part 0 vol1 size=1000\ncreate part 0\ncreate map part 1 0 0 0\ncreate map part");
		assertTrue(out[1].contains("Does not exist: No such LV: 0\nReturn: 0x000b"), out[1]);
		assertTrue(out[2].contains("Return: 0x0003"), out[2]);
		assertTrue(out[3].contains("Does not exist: Partition 1 does not exist\nReturn: 0x000b"), out[3]);
		assertTrue(out[4].contains("Return: 0x0003"), out[4]);
	}
}
