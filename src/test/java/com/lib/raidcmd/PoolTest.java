package com.lib.raidcmd;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pools (logical volumes made of logical drives) and the virtual-volume partitions on them: create,
 * show and delete, with the checks those jobs rest on.
 */
class PoolTest extends StandInJobs {

	/** The pool every volume test uses (on the first logical drive). */
	static String pool;

	/** The output of the command typed at the prompt, up to the next prompt. */

	/** The id (16 hex digits) on the table row that shows the name. */
	private static String idOf(String out, String name) {
		// (?m) lets ^ match at every line start. The space after the name keeps "pool1" from
		// matching a longer name that begins with it. The name goes into the pattern as it stands,
		// so it must hold no regex metacharacters.
		Matcher m = Pattern.compile("(?m)^ ([0-9A-F]{16}) +" + name + " ").matcher(out);
		assertTrue(m.find(), out);
		return m.group(1);
	}

	@BeforeAll
	static void twoDrivesAndAPool(@TempDir Path d) throws Exception {
		// Drive 0 carries pool1, which every test shares. Drive 1 is left free so a test can build
		// a second pool on it.
		String out = Cli.runScript(d, "connect 127.0.0.1\ncreate ld r5 0,1,2\ncreate ld r5 3,4,5\ncreate lv 0 pool1\nshow lv\nexit\n");
		pool = idOf(out, "pool1");
	}

	@Test
	void aPoolIsCreatedOnADriveListedAndDeleted() throws Exception {
		String out = session("create lv 1 pool2\nshow lv\nshow ld\n");
		// Drive 1 is free only if this test is the sole user of it, so the pool is deleted before
		// the test ends.
		assertTrue(part(out, "create lv 1 pool2").contains("CLI: Successful"), out);
		String pool2 = idOf(part(out, "show lv"), "pool2");
		// the whole drive becomes the pool: size and available space are the drive's
		assertTrue(part(out, "show lv").matches("(?s).*" + pool2 + " +pool2 +1 +8388096 MB +8388096 MB +--- +On-line.*"), out);
		// Deleting pool2 must leave the shared pool1 and its id untouched.
		out = session("delete lv " + pool2 + " -y\nshow lv\n");
		assertTrue(part(out, "delete lv " + pool2 + " -y").contains("CLI: Successful"), out);
		assertFalse(part(out, "show lv").contains("pool2"), out);
		assertTrue(part(out, "show lv").contains(pool + "  pool1"), out);
	}

	@Test
	void fullPoolDeleteRefusesAnIdThatIsNotHex() throws Exception {
		String out = session("delete full-pool zz -y\nshow lv\n");
		String bad = part(out, "delete full-pool zz -y");
		// A malformed id is a parameter error (0x0005), not an unknown id (0x000b). It changes
		// nothing.
		assertTrue(bad.contains("Invalid parameter: zz") && bad.contains("Return: 0x0005"), out);
		assertTrue(part(out, "show lv").contains(pool + "  pool1"), out);
	}

	@Test
	void poolCreationChecksItsDriveAndName() throws Exception {
		// The order matters: the duplicate name is checked against pool1, and then drive 0, which
		// pool1 holds, is tried twice.
		String out = session("create lv 0 pool1\ncreate lv 0 other\ndelete ld 0 -y\nshow ld\ncreate lv 7 pool3\ncreate lv\ndelete lv 0005A3C1FFFFFFFF -y\n");
		String dup = part(out, "create lv 0 pool1");
		assertTrue(dup.contains("A logical volume with this name already exists") && dup.contains("Return: 0x0001"), out);
		// a drive that serves a pool neither starts another one nor goes while the pool is there
		String inUse = part(out, "create lv 0 other");
		assertTrue(inUse.contains("Logical drive 1A2B1111 is already in use") && inUse.contains("Return: 0x000f"), out);
		String kept = part(out, "delete ld 0 -y");
		assertTrue(kept.contains("Logical drive 1A2B1111 is used by a logical volume") && kept.contains("Return: 0x000f"), out);
		// After the refused delete, drive 0 is still listed with pool1's id.
		assertTrue(part(out, "show ld").matches("(?s).*\n 0 +1A2B1111 +" + pool + " +RAID5 .*"), out);
		// A drive index with no drive gives the same 0x000b as an unknown id.
		assertTrue(part(out, "create lv 7 pool3").contains("Return: 0x000b"), out);
		// A missing argument gives 0x0003.
		assertTrue(part(out, "create lv").contains("Return: 0x0003"), out);
		assertTrue(part(out, "delete lv 0005A3C1FFFFFFFF -y").contains("Return: 0x000b"), out);
	}

	@Test
	void aVolumeIsCreatedOnThePoolShownAndDeleted() throws Exception {
		String out = session("create part " + pool + " vol1 size=20480\nshow part\nshow lv\n");
		assertTrue(part(out, "create part " + pool + " vol1 size=20480").contains("CLI: Successful"), out);
		String vol = idOf(part(out, "show part"), "vol1");
		assertTrue(part(out, "show part").matches("(?s).*" + vol + " +vol1 +" + pool + " +20480 .*"), out);
		// the volume's space is taken from the pool
		assertTrue(part(out, "show lv").matches("(?s).*" + pool + " +pool1 +1 +8388096 MB +8367616 MB .*"), out);
		out = session("delete part " + vol + " -y\nshow part\nshow lv\n");
		assertTrue(part(out, "delete part " + vol + " -y").contains("CLI: Successful"), out);
		assertFalse(part(out, "show part").contains("vol1"), out);
		// Deleting the volume gives the 20480 MB back, so available space equals the pool size
		// again.
		assertTrue(part(out, "show lv").matches("(?s).*" + pool + " +pool1 +1 +8388096 MB +8388096 MB .*"), out);
	}

	@Test
	void aVolumeWithAFileSystemIsServedByTheNasSideAndDeletedWithIt() throws Exception {
		// the file service takes the volume as a LUN of its internal channel from LUN 6 on
		String out = session("set host max-lun=32 -y\ncreate part " + pool + " fsvol size=20480 -E\nshow part\nshow map\nfss disk show -f\n");
		// The one create runs the map, the NAS pool and the folder steps.
		String made = part(out, "create part " + pool + " fsvol size=20480 -E");
		assertTrue(made.contains("Step:create map") && made.contains("Step:pool create") && made.contains("Step:folder create"), out);
		assertFalse(made.contains("Return: 0x0015"), out);
		String vol = idOf(part(out, "show part"), "fsvol");
		assertTrue(part(out, "show map").matches("(?s).*\n 29 +0 +6 +PART +fsvol +" + vol + " .*"), out);
		// the NAS side sees the volume as a disk whose serial is the volume id, with a pool on it
		assertTrue(part(out, "fss disk show -f").matches("(?s).*20480MB +" + vol + " +" + vol + " +c29t0d6 +online.*"), out);
		out = session("fss acl set /" + vol + "/fsvol user=alice:rw\nfss fquota create /" + vol + "/fsvol size=1G\nfss pagelist folder\n"
				+ "fss acl get /" + vol + "/fsvol\nfss fquota status\n");
		assertTrue(part(out, "fss pagelist folder").contains("/" + vol + "/fsvol") && part(out, "fss fquota status").contains(vol)
				&& part(out, "fss acl get /" + vol + "/fsvol").contains(" alice "), out);

		// The plain delete comes first and must be refused. The full delete then removes the map,
		// the NAS pool and its folders together.
		out = session("delete part " + vol + " -y\ndelete full-part " + vol + " -y\nshow part\nshow map\nfss disk show -f\nfss pool status\n"
				+ "fss pagelist folder\nfss acl get /" + vol + "/fsvol\nfss fquota status\n");
		// a mapped volume is not deleted as a plain partition
		String refused = part(out, "delete part " + vol + " -y");
		assertTrue(refused.contains("The partition is mapped to a host") && refused.contains("Return: 0x000f"), out);
		assertTrue(part(out, "delete full-part " + vol + " -y").contains("CLI: Successful"), out);
		assertFalse(part(out, "show part").contains("fsvol"), out);
		assertTrue(part(out, "show map").contains("0 host LUN map(s) shown"), out);
		assertFalse(part(out, "fss disk show -f").contains(vol), out);
		assertFalse(part(out, "fss pool status").contains(vol), out);
		// the pool's folders, ACLs and quotas go with it
		for (String cmd : new String[] {"fss pagelist folder", "fss acl get /" + vol + "/fsvol", "fss fquota status"}) {
			String listed = part(out, cmd);
			// Everything before the first newline is skipped. That is the echoed command line,
			// which itself holds the volume id.
			assertFalse(listed.substring(listed.indexOf('\n')).contains(vol), cmd + ": " + out);
		}
	}

	@Test
	void subfoldersAreMadeOnlyInAFileSystemVolume() throws Exception {
		// the volumes are set up in the session that made them; a second session reads their ids
		Cli cli = Cli.start(dir);
		cli.waitForText("RAIDCmd:> ", 30);
		cli.type("connect 127.0.0.1").type("set host max-lun=32 -y").type("create part " + pool + " files size=20480 -E")
				.type("create part " + pool + " plain size=10240").type("version");
		// The version output ("Build: ") shows that the commands typed before it have finished, so
		// the listing finds both volumes.
		cli.waitForText("Build: ", 120);
		String shown = session("show part\n");
		String files = idOf(shown, "files");
		String plain = idOf(shown, "plain");
		cli.type("setup subfolders " + files + " files team num=2 desc=\"shared\"").type("setup subfolders " + plain + " plain team")
				.type("setup subfolders 0005A3C1FFFFFFFF files team").type("setup subfolders " + files + " files -bad")
				.type("setup subfolders " + files).type("exit");
		// Piece 0 is the text before the first prompt. Piece n holds the output of the n-th
		// command typed, so 6 to 10 are the five setup commands.
		String[] out = cli.waitFor(120).replace("\r\n", "\n").split("RAIDCmd:> ");
		// one folder after the other: team1 and team2, each given the description
		assertTrue(out[6].indexOf("CLI: Successful") != out[6].lastIndexOf("CLI: Successful"), out[6]);
		assertTrue(out[7].contains("Partition " + plain + " has no file system") && out[7].contains("Return: 0x000b"), out[7]);
		assertTrue(out[8].contains("Return: 0x000b"), out[8]);
		assertTrue(out[9].contains("Invalid parameter: -bad"), out[9]);
		assertTrue(out[10].contains("Return: 0x0003"), out[10]);
		// The files volume is mapped, so it needs the full delete. The plain one does not.
		session("delete full-part " + files + " -y\ndelete part " + plain + " -y\n");
	}

	@Test
	void volumesGrowAndThePoolShowsItsDrive() throws Exception {
		String out = session("create part " + pool + " g1 size=10240\ncreate part " + pool + " g2 size=20480\nshow part\n");
		String g1 = idOf(part(out, "show part"), "g1");
		String g2 = idOf(part(out, "show part"), "g2");
		// The pool's section size is 262144 KB = 256 MB. 10240 and 20480 are multiples of it (40
		// and 80 sections); 100 is not.
		out = session("set part expand " + g1 + " size=10240\nset part expand " + g2 + " size=20480\nset part expand " + g2
				+ " size=100\nshow part\nshow lv ld\ndelete part " + g1 + " -y\ndelete part " + g2 + " -y\n");
		assertTrue(part(out, "set part expand " + g1 + " size=10240").contains("CLI: Successful"), out);
		// the job's error in words, with the value it passes
		assertTrue(part(out, "set part expand " + g2 + " size=100").contains(
				"Invalid configuration: The size must be a multiple of the pool's section size (262144KB)\nReturn: 0x0014"), out);
		// 10240 + 10240 = 20480.
		assertTrue(part(out, "show part").matches("(?s).*" + g1 + " +g1 +" + pool + " +20480 .*"), out);
		// The refused expand leaves g2 at 20480 + 20480 = 40960.
		assertTrue(part(out, "show part").matches("(?s).*" + g2 + " +g2 +" + pool + " +40960 .*"), out);
		// the pool's drive with its partition and whole size
		assertTrue(part(out, "show lv ld").matches("(?s).*\n 1A2B1111 +" + pool + " +0 +8388096MB .*"), out);
	}

	@Test
	void aVolumeIsNotMappedToATakenLun() throws Exception {
		String out = session("create part " + pool + " m1 size=10240\ncreate part " + pool + " m2 size=10240\nshow part\n");
		String m1 = idOf(part(out, "show part"), "m1");
		String m2 = idOf(part(out, "show part"), "m2");
		out = session("create map part " + m1 + " 0 0 0\ncreate map part " + m2 + " 0 0 0\ndelete map part " + m1 + " -y\n"
				+ "delete part " + m1 + " -y\ndelete part " + m2 + " -y\n");
		assertTrue(part(out, "create map part " + m1 + " 0 0 0").contains("CLI: Successful"), out);
		// LUN 0 still holds m1's map, so m2 is refused.
		assertTrue(part(out, "create map part " + m2 + " 0 0 0").contains(
				"Invalid status: The LUN is not free for the map: 0\nReturn: 0x000f"), out);
		// m2 was never mapped, so a plain delete succeeds.
		assertTrue(part(out, "delete part " + m2 + " -y").contains("CLI: Successful"), out);
	}

	@Test
	void volumeCreationChecksPoolAndSpace() throws Exception {
		String out = session("create part 0005A3C1FFFFFFFF v\ncreate part " + pool + " big size=99999999\ncreate part " + pool
				+ "\ndelete part 0005A3C1FFFFFFFF -y\n");
		String noPool = part(out, "create part 0005A3C1FFFFFFFF v");
		assertTrue(noPool.contains("No such LV: 0005A3C1FFFFFFFF") && noPool.contains("Return: 0x000b"), out);
		String big = part(out, "create part " + pool + " big size=99999999");
		// 99999999 MB is over the pool's 8388096 MB.
		assertTrue(big.contains("exceeds the available space of 8388096 MB") && big.contains("Return: 0x0014"), out);
		assertTrue(part(out, "create part " + pool).contains("Return: 0x0003"), out);
		assertTrue(part(out, "delete part 0005A3C1FFFFFFFF -y").contains("Return: 0x000b"), out);
	}
}
