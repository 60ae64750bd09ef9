/*
 * Builds one pool with two 10240-sized volumes before any test runs and keeps their ids in static
 * fields, which every test then uses in its commands. The ids are read from the table rows printed
 * by show lv and show part. The tests cover pool thresholds and renaming, the purge, reclaim,
 * flush and utility views, and the licensed services, which end with a licence error and leave no
 * object behind. The id 0005A3C1FFFFFFFF stands for a pool or volume that no command created, and
 * it gets a not-found or invalid answer.
 */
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
 * Data services on a pool with two virtual volumes: pool thresholds and names, volume purge and
 * reclaim views, and the licensed services (snapshots, replication, cloud gateway, tiering, SSD
 * cache, SED keys), which the stand-in refuses because no feature licence is bought.
 */
class DataServiceTest extends StandInJobs {

	/**
	 * Written once by poolWithTwoVolumes and read by every test; they hold the 16-hex-digit ids,
	 * not the names.
	 */
	static String pool, vv1, vv2;

	/** The output of the command typed at the prompt, up to the next prompt. */

	/** The id (16 hex digits) on the table row that shows the name. */
	private static String idOf(String out, String name) {
		// Multiline mode anchors ^ at each row; a row starts with a space, the id, padding and the
		// name followed by a space, so vv1 cannot match a longer name such as vv10. The name is
		// put into the pattern unescaped.
		Matcher m = Pattern.compile("(?m)^ ([0-9A-F]{16}) +" + name + " ").matcher(out);
		// The test fails here when no row shows the name, rather than at a later lookup.
		assertTrue(m.find(), out);
		return m.group(1);
	}

	@BeforeAll
	static void poolWithTwoVolumes(@TempDir Path d) throws Exception {
		// The pool must exist and its id be known before partitions can be created in it, so two
		// scripts run in this order.
		String out = Cli.runScript(d, "connect 127.0.0.1\ncreate ld r5 0,1,2\ncreate lv 0 pool1\nshow lv\nexit\n");
		pool = idOf(out, "pool1");
		out = Cli.runScript(d, "connect 127.0.0.1\ncreate part " + pool + " vv1 size=10240\ncreate part " + pool
				+ " vv2 size=10240\nshow part\nexit\n");
		vv1 = idOf(out, "vv1");
		vv2 = idOf(out, "vv2");
	}

	@Test
	void poolThresholdsAreAddedAndThePoolRenamed() throws Exception {
		// Each threshold entry is percent,level, and entries are separated by ;. The bare 80 lacks
		// a level, and the unknown pool id must be refused.
		String out = session("create lv threshold " + pool + " 80,1;90,3\nshow lv threshold\ncreate lv threshold " + pool
				+ " 80\ncreate lv threshold 0005A3C1FFFFFFFF 80,1\nset lv " + pool + " name=renamed\nshow lv\n");
		assertTrue(part(out, "create lv threshold " + pool + " 80,1;90,3").contains("CLI: Successful"), out);
		String shown = part(out, "show lv threshold");
		// Level 1 is listed as Notify Event Only and level 3 as Critical Event Only.
		assertTrue(shown.matches("(?s).*" + pool + " +80% +1 \\(Notify Event Only\\).*")
				&& shown.matches("(?s).*" + pool + " +90% +3 \\(Critical Event Only\\).*"), out);
		assertTrue(part(out, "create lv threshold " + pool + " 80").contains("Invalid parameter: 80"), out);
		assertTrue(part(out, "create lv threshold 0005A3C1FFFFFFFF 80,1").contains("Return: 0x000b"), out);
		assertTrue(part(out, "show lv").matches("(?s).*" + pool + " +renamed .*"), out);
	}

	@Test
	void volumesShowPurgeAndReclaimAndTakeANewName() throws Exception {
		// The unknown pool id must make purge answer No such LV.
		String out = session("show part purge lv=" + pool + "\nshow part purge lv=0005A3C1FFFFFFFF\nshow part reclaim " + vv1
				+ "\nset part " + vv2 + " name=vvB\nshow part\n");
		String purge = part(out, "show part purge lv=" + pool);
		assertTrue(purge.contains(vv1 + "  vv1") && purge.contains(vv2 + "  vv2"), out);
		String noPool = part(out, "show part purge lv=0005A3C1FFFFFFFF");
		assertTrue(noPool.contains("No such LV") && noPool.contains("Return: 0x000b"), out);
		// a new volume (not mapped to a host) cannot be reclaimed: the row gives the reason's key
		assertTrue(part(out, "show part reclaim " + vv1).matches("(?s).* " + vv1 + " +Message_\\w+ .*"), out);
		assertTrue(part(out, "set part " + vv2 + " name=vvB").contains("CLI: Successful"), out);
		// The text searched for ends in a newline right after show part, so the purge and reclaim
		// commands, which also start with show part, are skipped and only the final listing is
		// checked.
		assertTrue(out.substring(out.lastIndexOf("RAIDCmd:> show part\n")).contains(vv2 + "  vvB"), out);
	}

	@Test
	void flushSettingsOfAVolumeAreKeptOncePerHostDisk() throws Exception {
		// The same add is sent twice; the second must be refused because the setting for this host
		// and disk already exists.
		String add = "create flush part " + vv1 + " 127.0.0.1 windows disk=1";
		String out = session(add + "\n" + add + "\nshow flush part " + vv1 + "\ncreate flush part 0005A3C1FFFFFFFF 127.0.0.1 windows\n");
		// The first answer is the text between the two occurrences of the command; the second is
		// taken from the output after its last occurrence, so part cannot return the first one.
		String first = out.substring(out.indexOf("RAIDCmd:> " + add), out.lastIndexOf("RAIDCmd:> " + add));
		assertTrue(first.contains("CLI: Successful"), out);
		String again = part(out.substring(out.lastIndexOf("RAIDCmd:> " + add)), add);
		assertTrue(again.contains("already exists") && again.contains("Return: 0x0001"), out);
		// The row shows index 0, the host, the OS as Windows and disk 1.
		assertTrue(part(out, "show flush part " + vv1).matches("(?s).* 0 +127\\.0\\.0\\.1 +Windows +1 .*"), out);
		// An unknown volume here gets 0x0005, not the not-found code.
		assertTrue(part(out, "create flush part 0005A3C1FFFFFFFF 127.0.0.1 windows").contains("Return: 0x0005"), out);
	}

	@Test
	void utilityShowsTheObjectsBehindPoolsAndVolumes() throws Exception {
		// sas shows the pool's id, bat shows vv1 with its name, pool and size 10240, and bas pairs
		// vv1 with its pool.
		String out = session("utility show sas\nutility show bat\nutility show bas\n");
		assertTrue(part(out, "utility show sas").contains("SAS UID: " + pool), out);
		assertTrue(part(out, "utility show bat").matches("(?s).* " + vv1 + " +vv1 +" + pool + " +10240 .*"), out);
		assertTrue(part(out, "utility show bas").contains(vv1 + "  " + pool), out);
	}

	@Test
	void snapshotsAreRefusedWithoutALicence() throws Exception {
		String out = session("create si part " + vv1 + "\ncreate multi-si part " + vv1 + "\nshow si\nshow bartsc\nshow bartss\n");
		// Both kinds of snapshot creation get the same licence refusal.
		for (String cmd : new String[] {"create si part " + vv1, "create multi-si part " + vv1}) {
			String refused = part(out, cmd);
			assertTrue(refused.contains("License invalid") && refused.contains("Return: 0x0020"), out);
		}
		assertTrue(part(out, "show si").contains("0 snapshot image(s) shown"), out);
		// the snapshot container and set views are offered only with snapshot support
		assertTrue(part(out, "show bartsc").contains("Unknown parameter: bartsc"), out);
		assertTrue(part(out, "show bartss").contains("Unknown parameter: bartss"), out);
	}

	@Test
	void replicationIsRefusedWithoutALicence() throws Exception {
		String out = session("create replica rp1 part " + vv1 + " part " + vv2 + " type=mirror\ncreate replica rp1 part " + vv1
				+ " part 0005A3C1FFFFFFFF\nshow replica\ndelete replica 0\nshow remote\n");
		// The valid pair is refused for the licence, while the pair with an unknown volume fails
		// first with 0x000b.
		String refused = part(out, "create replica rp1 part " + vv1 + " part " + vv2 + " type=mirror");
		assertTrue(refused.contains("License invalid") && refused.contains("Return: 0x0020"), out);
		assertTrue(part(out, "create replica rp1 part " + vv1 + " part 0005A3C1FFFFFFFF").contains("Return: 0x000b"), out);
		assertTrue(part(out, "show replica").contains("0 replication job(s) shown"), out);
		assertTrue(part(out, "delete replica 0").contains("No such pair: 0"), out);
		assertTrue(part(out, "show remote").contains("0 assigned remote disk(s) shown"), out);
	}

	@Test
	void otherServicesEndAtTheirLicenceOrFeatureAnswer() throws Exception {
		// The cloud gateway answers that the licence has expired (0x0021), while the other three
		// answer that it is invalid (0x0020).
		String out = session("show cloudgateway\ncreate lv 0 pool3 tier=0\nset ssd-cache service enable\ncreate sed keyfile k.bin\n");
		String cloud = part(out, "show cloudgateway");
		assertTrue(cloud.contains("License expired") && cloud.contains("Return: 0x0021"), out);
		// the model has tiering, SSD cache and SED: each ends at its licence
		for (String cmd : new String[] {"create lv 0 pool3 tier=0", "set ssd-cache service enable", "create sed keyfile k.bin"})
			assertTrue(part(out, cmd).contains("License invalid") && part(out, cmd).contains("Return: 0x0020"), out);
		// The refused tiered create must not have left a pool3 behind.
		assertFalse(session("show lv\n").contains("pool3"));
	}
}
