package com.lib.raidcmd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * NAS (file service) jobs of a GS subsystem, run through "fss ..." as a user runs them. The
 * stand-in's state is shared by the tests of this class, so each test uses its own names.
 */
class NasTest extends StandInJobs {

	/** The output of the command typed at the prompt, up to the next prompt. */

	@Test
	void cliverAndHelpShowTheFileService() throws Exception {
		// cliver must report the 2.3.1 version, and help must list the share and recycle_bin
		// groups with their two-space indent.
		String out = session("fss cliver\nfss help\n");
		assertTrue(part(out, "fss cliver").contains(" 2.3.1"), out);
		String help = part(out, "fss help");
		assertTrue(help.contains("  share ...") && help.contains("  recycle_bin ..."), out);
	}

	@Test
	void shareIsCreatedChangedAndRemoved() throws Exception {
		// Pool SP1 is made first so the share has a pool under it. The share is then expected to
		// disappear from the listing once both cifs and nfs are off, and a share on a pool that
		// was never made is refused.
		String out = session("fss pool create SP1 -d 1\nfss share /SP1/docs cifs=on\nfss share status\n"
				+ "fss share /SP1/docs nfs=on\nfss share status /SP1/docs\nfss share /SP1/docs cifs=off nfs=off\n"
				+ "fss share status\nfss share /NOPOOL/docs cifs=on\n");
		String created = part(out, "fss share status");
		assertTrue(created.contains("directory: /SP1/docs") && created.contains("cifs: on"), out);
		String changed = part(out, "fss share status /SP1/docs");
		assertTrue(changed.contains("nfs: on") && changed.contains("cifs: on"), out);
		// The trailing newline in the search text skips the "fss share status /SP1/docs" line, so
		// the match is the last plain status listing.
		String removed = out.substring(out.lastIndexOf("RAIDCmd:> fss share status\n"));
		// The next prompt is searched from index 5, which is inside the 10-character "RAIDCmd:> "
		// at index 0, so the listing ends at the following prompt rather than at its own.
		assertFalse(removed.substring(0, removed.indexOf("RAIDCmd:> ", 5)).contains("/SP1/docs"), out);
		String noPool = part(out, "fss share /NOPOOL/docs cifs=on");
		// A missing pool gives the "Does not exist" text with code 0x000b, the code that the other
		// not-found cases in this class also expect.
		assertTrue(noPool.contains("Does not exist: NOPOOL does not exist") && noPool.contains("Return: 0x000b"), out);
	}

	@Test
	void dnsServersAreAddedListedAndDeleted() throws Exception {
		String out = session("fss dns add 10.20.0.2\nfss dns show\nfss dns delete 10.20.0.2\nfss dns show\n"
				+ "fss dns delete 10.20.0.9\nfss dns add 10.20.0\n");
		// The first show lists both servers, comma-separated, in the order they were added.
		assertTrue(part(out, "fss dns show").contains("dns: 10.10.0.1, 10.20.0.2"), out);
		// The last show is cut at its following prompt, in the same way as the share listing
		// above.
		String after = out.substring(out.lastIndexOf("RAIDCmd:> fss dns show"));
		assertFalse(after.substring(0, after.indexOf("RAIDCmd:> ", 5)).contains("10.20.0.2"), out);
		String missing = part(out, "fss dns delete 10.20.0.9");
		assertTrue(missing.contains("Does not exist: 10.20.0.9 does not exist") && missing.contains("Return: 0x000b"), out);
		String bad = part(out, "fss dns add 10.20.0");
		// A three-part address is rejected with code 0x0005.
		assertTrue(bad.contains("Invalid IP address: 10.20.0") && bad.contains("Return: 0x0005"), out);
	}

	@Test
	void hostnameIsSetAndReadBack() throws Exception {
		// The name is set, read back, set to a value that starts with a dash, and then checked
		// with hostchk.
		String out = session("fss hostname nas-two\nfss hostname\nfss hostname -bad\nfss hostchk name nas-two\n");
		assertTrue(part(out, "fss hostname nas-two").contains("Return: 0x0000"), out);
		String get = part(out, "fss hostname");
		assertTrue(get.contains("hostname: nas-two") && get.contains("controller: slotA"), out);
		String bad = part(out, "fss hostname -bad");
		assertTrue(bad.contains("Invalid parameter: Invalid name: -bad") && bad.contains("Return: 0x0005"), out);
		// nas-two was set earlier in this script, so hostchk reports it as not available.
		assertTrue(part(out, "fss hostchk name nas-two").contains("available: no"), out);
	}

	@Test
	void poolCreationRunsAsABackgroundJob() throws Exception {
		// Pool creation answers with a job number and code 0x0010 instead of plain success, and -i
		// 99 asks for a job that does not exist.
		String out = session("fss pool create BP1 -d 2\nfss bgjob status\nfss pool status\nfss bgjob status -i 99\n");
		String create = part(out, "fss pool create BP1 -d 2");
		// The job number is captured so that the status row of that same job can be matched.
		Matcher m = Pattern.compile("Background job (\\d+) started").matcher(create);
		assertTrue(m.find() && create.contains("Return: 0x0010"), out);
		// The expected row is a space, the job number, a numeric column, and then the command text
		// "pool create BP1".
		assertTrue(part(out, "fss bgjob status").matches("(?s).*\\n " + m.group(1) + " +\\d+ +pool create BP1 .*"), out);
		// The pool is already listed by status even though its creation was answered as a
		// background job.
		assertTrue(part(out, "fss pool status").contains("name: BP1"), out);
		String none = part(out, "fss bgjob status -i 99");
		assertTrue(none.contains("Background job 99 does not exist") && none.contains("Return: 0x000b"), out);
	}

	@Test
	void networkSettingsAreShown() throws Exception {
		// Read-only listings are interleaved with a route add and two whitelist host adds, so the
		// later show and list commands can be checked against what was added.
		String out = session("fss ifconfig inet show\nfss dladm show\nfss sysinfo network\nfss netnumber show\n"
				+ "fss route add 10.30.0.0 gateway=10.10.1.254\nfss route show\nfss trunk show\nfss ipblock status\n"
				+ "fss bwlist status\nfss bwlist add host ip=10.40.0.1\nfss bwlist add host ip=10.40.0.2\nfss bwlist list\n");
		// The interface listing must show slotA and, later on, the address 10.10.1.1.
		assertTrue(part(out, "fss ifconfig inet show").matches("(?s).*slotA .*10\\.10\\.1\\.1 .*"), out);
		assertTrue(part(out, "fss dladm show").contains("10G"), out);
		assertTrue(part(out, "fss sysinfo network").contains("CH0"), out);
		assertTrue(part(out, "fss netnumber show").contains("total"), out);
		assertTrue(part(out, "fss route show").contains("10.30.0.0"), out);
		// These three commands are checked only for a zero return code.
		for (String cmd : new String[] {"fss trunk show", "fss ipblock status", "fss bwlist status"})
			assertTrue(part(out, cmd).contains("Return: 0x0000"), out);
		String hosts = part(out, "fss bwlist list");
		// Both hosts added earlier in the script must appear in the list, each surrounded by
		// spaces.
		assertTrue(hosts.contains(" 10.40.0.1 ") && hosts.contains(" 10.40.0.2 "), out);
	}

	@Test
	void servicesAreStoppedAndShown() throws Exception {
		// The script stops ftp before reading its status, asks for a service that does not exist,
		// and starts two services with one command before their own status commands are run.
		String out = session("fss service status\nfss service stop ftp\nfss service status ftp\nfss servicesswitch\n"
				+ "fss service stop nosuch\nfss service start antivirus fileexplorer\nfss explorer app status slotA\n"
				+ "fss antivirus status\nfss ha status\n");
		assertTrue(part(out, "fss service status").contains("service: cifs"), out);
		String ftp = part(out, "fss service status ftp");
		// After the stop, slotA reports ftp as offline.
		assertTrue(ftp.contains("service: ftp") && ftp.contains("slotA: offline"), out);
		assertTrue(part(out, "fss servicesswitch").contains("cifs: online"), out);
		// An unknown service name is reported as not existing.
		assertTrue(part(out, "fss service stop nosuch").contains("nosuch does not exist"), out);
		assertTrue(part(out, "fss ha status").contains("HAStatus: disabled"), out);
		// fileexplorer was started earlier in the script, so the explorer status must list it as
		// online.
		String explorer = part(out, "fss explorer app status slotA");
		assertTrue(explorer.contains(" fileexplorer ") && explorer.contains(" online "), out);
		assertTrue(part(out, "fss antivirus status").contains(" online "), out);
	}

	@Test
	void systemSettingsAreSetAndReadBack() throws Exception {
		// rah is set to 512 and then read back, and pool IO1 is made so that iostat has a pool to
		// report.
		String out = session("fss sysconfig rah 512\nfss sysconfig rah\nfss nvr config\nfss syslog status\n"
				+ "fss pool create IO1 -d 3\nfss system iostat\nfss pwrsche list\n"
				+ "fss scheduleRR create -n rr1\nfss proxy status\nfss recycle_bin config\n"
				+ "fss synccloud status\nfss passwd admin old new\n");
		// The readback must hold the rah heading and then a row that starts with 512.
		assertTrue(part(out, "fss sysconfig rah").matches("(?s).*rah.*\\n 512 .*"), out);
		assertTrue(part(out, "fss nvr config").contains("disabled"), out);
		assertTrue(part(out, "fss syslog status").contains("status: off"), out);
		assertTrue(part(out, "fss system iostat").contains("IO1"), out);
		// The failure message starts with the command, so the failing one can be told apart among
		// the six.
		for (String cmd : new String[] {"fss pwrsche list", "fss scheduleRR create -n rr1", "fss proxy status",
				"fss recycle_bin config", "fss synccloud status", "fss passwd admin old new"})
			assertTrue(part(out, cmd).contains("Return: 0x0000"), cmd + ": " + out);
	}

	@Test
	void keysReplicationsSchedulesAndTheCloudUserAreKeptAndDropped() throws Exception {
		String out = session("fss oss keygen k1\nfss oss keylist\nfss replicate create -n rep1 -t 10.0.0.9\nfss replicate status\n"
				+ "fss schedule create -n sch1 -t daily\nfss schedule status\nfss synccloud usr -u bob\nfss synccloud usr\n");
		// Each name must appear as a table entry: the key and the cloud user at the start of a
		// row, the replication and the schedule between spaces.
		assertTrue(part(out, "fss oss keylist").contains("\n k1 "), out);
		assertTrue(part(out, "fss replicate status").contains(" rep1 "), out);
		assertTrue(part(out, "fss schedule status").contains(" sch1 "), out);
		assertTrue(part(out, "fss synccloud usr").contains("\n bob "), out);
		// out now holds only the second session, so each part below reads a listing taken after
		// the deletes.
		out = session("fss oss keydel k1\nfss oss keylist\nfss replicate delete -n rep1\nfss replicate status\n"
				+ "fss schedule delete -n sch1\nfss schedule status\n");
		for (String cmd : new String[] {"fss oss keydel k1", "fss replicate delete -n rep1", "fss schedule delete -n sch1"})
			assertTrue(part(out, cmd).contains("Return: 0x0000"), cmd + ": " + out);
		assertFalse(part(out, "fss oss keylist").contains("k1"), out);
		assertFalse(part(out, "fss replicate status").contains("rep1"), out);
		assertFalse(part(out, "fss schedule status").contains("sch1"), out);
	}

	@Test
	void settingsCountsAndTheCloudSyncStateAreKeptApartFromEntries() throws Exception {
		// A whitelist host is added and the list mode is set to white; a key is made and counted;
		// cloud sync is started; and a power schedule numbered 99, which was never made, is
		// edited.
		String out = session("fss bwlist add host ip=10.50.0.1\nfss bwlist options list=white\nfss bwlist status\nfss bwlist list\n"
				+ "fss oss keygen k7\nfss oss keynum\nfss synccloud start\nfss synccloud status\nfss pwrsche edit 99 time=02:00\n");
		// The mode shows in the status table but not in the list of entries.
		assertTrue(part(out, "fss bwlist status").contains("\n white "), out);
		assertFalse(part(out, "fss bwlist list").contains("white"), out);
		// The count row reads 1 after k7 is generated.
		assertTrue(part(out, "fss oss keynum").matches("(?s).*number.*\n 1 .*"), out);
		assertTrue(part(out, "fss synccloud status").contains(" running "), out);
		// Editing the missing schedule 99 is reported as not existing.
		assertTrue(part(out, "fss pwrsche edit 99 time=02:00").contains("99 does not exist"), out);
	}

	@Test
	void foldersQuotasAndAclsOfAPool() throws Exception {
		// Pool FP1 gives /FP1/data a pool to belong to before alice's rw entry is set and read
		// back.
		String out = session("fss pool create FP1 -d 4\nfss acl set /FP1/data user=alice:rw\nfss acl get /FP1/data\n"
				+ "fss fquota status\nfss pagelist share 0 10\nfss pagelist folder\nfss refreshdu /FP1/data\n"
				+ "fss disk show\n");
		String acl = part(out, "fss acl get /FP1/data");
		// The entry must show the user and the rights as separate columns.
		assertTrue(acl.contains(" alice ") && acl.contains(" rw "), out);
		for (String cmd : new String[] {"fss fquota status", "fss pagelist share 0 10", "fss pagelist folder",
				"fss refreshdu /FP1/data", "fss disk show"})
			assertTrue(part(out, cmd).contains("Return: 0x0000"), cmd + ": " + out);
	}

	@Test
	void aFileImportedToTheNasSideIsExportedBack() throws Exception {
		// The 5000 bytes follow i * 31 + i / 7, cast to byte; for example i = 8 gives 248 + 1 =
		// 249, stored as -7, so the data is not plain text.
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 31 + i / 7);
		Files.write(dir.resolve("ldap.in"), data);
		// The file goes from the local ldap.in to a path on slotA and back into ldap.out, and the
		// last command exports a path that was never imported.
		String out = session("import ldapdb slotA ldap.in /var/ldap/db.ldif\nexport ldapdb slotA /var/ldap/db.ldif ldap.out\n"
				+ "export ldapdb slotA /var/ldap/none.ldif none.out\n");
		assertTrue(part(out, "import ldapdb slotA ldap.in /var/ldap/db.ldif").contains("CLI: Successful"), out);
		// The exported copy must equal the original byte for byte.
		assertArrayEquals(data, Files.readAllBytes(dir.resolve("ldap.out")));
		// A missing source path is answered with "File open failed".
		assertTrue(part(out, "export ldapdb slotA /var/ldap/none.ldif none.out").contains("CLI: File open failed"), out);
	}

	@Test
	void aclsAndQuotasKeepAnEntryPerUserAndGroup() throws Exception {
		// Two ACL entries and two quotas are made, one of each is deleted, and the ACL delete of
		// zed names a user that was never added.
		String out = session("fss pool create QA -d 5\nfss acl set /QA/docs user=bob:r\nfss acl set /QA/docs user=carol:rw\n"
				+ "fss acl get /QA/docs\nfss acl delete /QA/docs user=bob\nfss acl delete /QA/docs user=zed\n"
				+ "fss fquota create QA -u dave size=1G\nfss fquota create QA -u fred size=2G\nfss fquota status\n"
				+ "fss fquota delete QA -u dave\nfss acl get /QA/docs\nfss fquota status\n");
		// part returns the first listing of each, taken before any delete.
		String both = part(out, "fss acl get /QA/docs"), quotas = part(out, "fss fquota status");
		assertTrue(both.contains(" bob ") && both.contains(" carol ") && quotas.contains(" dave ") && quotas.contains(" fred "), out);
		// Slicing from the quota delete leaves only the later ACL and quota listings, so part now
		// finds those.
		String after = out.substring(out.indexOf("RAIDCmd:> fss fquota delete"));
		String acl = part(after, "fss acl get /QA/docs"), left = part(after, "fss fquota status");
		// Only the deleted user's entry is gone, and carol and fred are kept.
		assertTrue(acl.contains(" carol ") && !acl.contains(" bob ") && left.contains(" fred ") && !left.contains(" dave "), out);
		String zed = part(out, "fss acl delete /QA/docs user=zed");
		// Deleting a user with no entry gives the "does not exist" text and code 0x000b.
		assertTrue(zed.contains("user zed does not exist") && zed.contains("Return: 0x000b"), out);
	}

	@Test
	void proxyEntriesTrunkMembersAndTheQuarantineAreListed() throws Exception {
		String out = session("fss proxy acladd -n pa1 src=10.60.0.0/16\nfss proxy acladd -n pa2 src=10.61.0.0/16\n"
				+ "fss proxy acldel -n pa1\nfss proxy acledit -n pa2 src=10.62.0.0/16\nfss proxy diskcache 2048\n"
				+ "fss proxy config\nfss trunk add -n trunk7 CH0,CH1\nfss trunk show\nfss antivirus quarantine slotA\n");
		String conf = part(out, "fss proxy config");
		// The configuration must show the disk cache and pa2's new source, and neither pa1 nor the
		// old 10.61 range.
		assertTrue(conf.contains("diskcache: 2048") && conf.contains("10.62.0.0/16") && !conf.contains("pa1") && !conf.contains("10.61."), out);
		// The trunk must list the members given to trunk add as one comma-separated value.
		assertTrue(part(out, "fss trunk show").contains("members: CH0,CH1"), out);
		assertTrue(part(out, "fss antivirus quarantine slotA").contains("Return: 0x0000"), out);
	}

	@Test
	void anExportedPoolIsImportedWithWhatItHeld() throws Exception {
		// A share, an ACL and a quota are made on EP1 before the pool is exported and imported, so
		// the test can check that they come back with it.
		String out = session("fss pool create EP1 -d 6\nfss share /EP1/docs cifs=on\nfss acl set /EP1/docs user=erin:rw\n"
				+ "fss fquota create EP1 -u erin size=3G\nfss pool export EP1\nfss pool status\nfss pool import EP1\n"
				+ "fss pool status\nfss share status /EP1/docs\nfss acl get /EP1/docs\nfss fquota status\n");
		// The first pool status follows the export, so EP1 must be absent.
		assertFalse(part(out, "fss pool status").contains("EP1"), out);
		// Slicing from the import makes part find the status listing taken after it.
		String back = part(out.substring(out.indexOf("RAIDCmd:> fss pool import")), "fss pool status");
		// "d: 6" is the disk number that was given with -d when the pool was made.
		assertTrue(back.contains("name: EP1") && back.contains("d: 6"), out);
		assertTrue(part(out, "fss share status /EP1/docs").contains("cifs: on"), out);
		// The share, the ACL and the quota read after the import are those made before the export.
		assertTrue(part(out, "fss acl get /EP1/docs").contains(" erin ") && part(out, "fss fquota status").contains(" erin "), out);
	}

	@Test
	void settingsKeepTheirValuesAndReadingsComeFromThisMachine() throws Exception {
		// The one-second sleep gives the pool job time to advance, and the second bgjob status is
		// the one whose progress is checked.
		String out = session("fss replicate create -n rt1 -t 10.0.0.9\nfss replicate timeout -n rt1 60\nfss replicate status\n"
				+ "fss sysinfo memory\nfss pool create JP1 -d 7\nsleep 1\nfss bgjob status\nfss bgjob status\n");
		String rep = part(out, "fss replicate status");
		// The replication row must show the 60 set by timeout and no state word.
		assertTrue(rep.contains(" 60 ") && !rep.contains("state"), out);
		// The JVM's total physical memory is in bytes, and the shift by 20 turns it into MB; for
		// example 17179869184 >> 20 = 16384, which is expected as " 16384MB ".
		long total = ((com.sun.management.OperatingSystemMXBean) java.lang.management.ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize() >> 20;
		assertTrue(part(out, "fss sysinfo memory").contains(" " + total + "MB "), out);
		// Only the last bgjob listing is searched, and the second numeric column of the JP1 row is
		// taken.
		Matcher m = Pattern.compile("\n \\d+ +(\\d+) +pool create JP1 ").matcher(out.substring(out.lastIndexOf("RAIDCmd:> fss bgjob status")));
		// The value must lie strictly between 0 and 100, so the job must be neither unstarted nor
		// finished.
		assertTrue(m.find() && Integer.parseInt(m.group(1)) > 0 && Integer.parseInt(m.group(1)) < 100, out);
	}

	@Test
	void actionWordsActOnWhatTheyNameAndTasksShowTheirStatus() throws Exception {
		// ra1 is only restored and ra2 is started, so their status rows can be told apart. options
		// on ra2 is given without any setting.
		String out = session("fss pool create AC -d 8\nfss replicate create -n ra1 -t 10.0.0.9\nfss replicate create -n ra2 -t 10.0.0.8\n"
				+ "fss recycle_bin enable /AC/docs\nfss recycle_bin clear /AC/docs\nfss recycle_bin recover /AC/docs file1\n"
				+ "fss recycle_bin priv_set /AC/docs user=bob\nfss recycle_bin config\nfss replicate restore -n ra1\n"
				+ "fss antivirus scanstart /AC/docs\nfss antivirus update slotA\nfss antivirus log slotA\nfss bgjob status\n"
				+ "fss replicate options -n ra2\nfss replicate start -n ra2\nfss replicate status\n");
		for (String cmd : new String[] {"fss recycle_bin clear /AC/docs", "fss recycle_bin recover /AC/docs file1",
				"fss recycle_bin priv_set /AC/docs user=bob", "fss replicate restore -n ra1", "fss antivirus scanstart /AC/docs",
				"fss antivirus update slotA", "fss antivirus log slotA"})
			assertTrue(part(out, cmd).contains("CLI: Successful"), cmd + ": " + out);
		// The recycle bin's configuration must hold the enabled folder but neither the recovered
		// file nor the user given to priv_set.
		String bin = part(out, "fss recycle_bin config");
		assertTrue(bin.contains("id: /AC/docs") && !bin.contains("file1") && !bin.contains("bob"), out);
		// The restore, the scan start and the update must each show up as a background job with
		// the command text they were given.
		String jobs = part(out, "fss bgjob status");
		assertTrue(jobs.contains(" replicate restore -n ra1 ") && jobs.contains(" antivirus scanstart /AC/docs ")
				&& jobs.contains(" antivirus update slotA "), out);
		// options with nothing after the name gives code 0x0003.
		assertTrue(part(out, "fss replicate options -n ra2").contains("Return: 0x0003"), out);
		String tasks = part(out, "fss replicate status");
		// Each pattern checks a single row: ra1 stopped after the restore, and ra2 running after
		// the start.
		assertTrue(tasks.matches("(?s).*\n[^\n]* ra1 [^\n]* stopped .*") && tasks.matches("(?s).*\n[^\n]* ra2 [^\n]* running .*"), out);
	}

	@Test
	void aDiskOfTheFileServiceIsExpandedWithItsVolume() throws Exception {
		// A drive and a pool xpool are made in one session, and the pool's 16-hex-digit id is read
		// from show lv.
		Matcher lv = Pattern.compile("\n ([0-9A-F]{16}) +xpool ").matcher(session("create ld r5 0,1,2\ncreate lv 0 xpool\nshow lv\n"));
		assertTrue(lv.find());
		// max-lun is raised before the 20480 MB volume is made with -E, which gives it a file
		// system.
		String out = session("set host max-lun=32 -y\ncreate part " + lv.group(1) + " xvol size=20480 -E\nshow part\nfss disk show -f\n");
		// The volume id is read from the show part row named xvol.
		Matcher vol = Pattern.compile("\n ([0-9A-F]{16}) +xvol ").matcher(out);
		assertTrue(vol.find(), out);
		// The file service's disk row carries the volume id followed by a name of the form cNtNdN,
		// and that name is captured.
		Matcher disk = Pattern.compile(" " + vol.group(1) + " +(c\\d+t\\d+d\\d+) ").matcher(part(out, "fss disk show -f"));
		assertTrue(disk.find(), out);
		String d = disk.group(1);
		// The partition grows by 10240 MB first, and fss disk expand then makes the file service
		// take up the new size.
		out = session("set part expand " + vol.group(1) + " size=10240\nfss disk expand " + d + "\nfss disk show " + d + "\nfss disk expand nosuch\n");
		assertTrue(part(out, "fss disk expand " + d).contains("CLI: Successful"), out);
		// 20480 + 10240 = 30720 MB.
		assertTrue(part(out, "fss disk show " + d).contains("size: 30720MB"), out);
		String none = part(out, "fss disk expand nosuch");
		// An unknown disk name gives the "does not exist" text and code 0x000b.
		assertTrue(none.contains("nosuch does not exist") && none.contains("Return: 0x000b"), out);
	}

	@Test
	void aCommandWithoutItsSubcommandGivesTheUnknownParameterCode() throws Exception {
		// Each entry names a command group, or a group and action, without the words that the
		// command needs next.
		String[] cmds = {"fss dns", "fss sysinfo", "fss sysconfig", "fss explorer app", "fss nvr", "fss pagelist", "fss bwlist", "fss bwlist add",
				"fss acl", "fss antivirus", "fss bgjob", "fss disk", "fss dladm", "fss ha", "fss hostchk", "fss ipblock", "fss oss", "fss pool",
				"fss proxy", "fss pwrsche", "fss recycle_bin", "fss replicate", "fss route", "fss schedule", "fss schedulerr", "fss service",
				"fss share", "fss syslog", "fss system", "fss trunk", "fss fquota"};
		// The commands are joined with newlines into one script, so a single session answers all
		// of them.
		String out = session(String.join("\n", cmds));
		for (String cmd : cmds)
			assertTrue(part(out, cmd).contains("Return: 0x0004"), cmd + ": " + out);
	}

	@Test
	void nvrEnableIsSentOnce() throws Exception {
		String out = session("fss nvr enable\nfss nvr config\nfss nvr disable\n");
		String enable = part(out, "fss nvr enable");
		// Equal first and last positions of "Return: " mean the enable reply holds exactly one
		// return line.
		assertTrue(enable.contains("Return: 0x0000") && enable.indexOf("Return: ") == enable.lastIndexOf("Return: "), out);
		assertTrue(part(out, "fss nvr config").contains("enabled"), out);
		// Splitting into exactly two pieces means the disable reply holds one "Return: " as well.
		assertTrue(part(out, "fss nvr disable").split("Return: ").length == 2, out);
	}

	@Test
	void subfoldersNeedAFileSystemVolume() throws Exception {
		// Partition 1 and logical volume 0 do not exist here, so both commands must fail with a
		// not-found message.
		String out = session("setup subfolders 1 vol1 sub num=2\ncreate part 0 fsv1 size=20480 -E\n");
		String setup = part(out, "setup subfolders 1 vol1 sub num=2");
		// The missing partition gives "No such partition" with code 0x000b.
		assertTrue(setup.contains("Does not exist: No such partition: 1") && setup.contains("Return: 0x000b"), out);
		String create = part(out, "create part 0 fsv1 size=20480 -E");
		// create part takes a pool id, so 0 is reported as a missing LV with code 0x000b.
		assertTrue(create.contains("No such LV: 0") && create.contains("Return: 0x000b"), out);
	}
}
