package com.lib.raidcmd;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * set controller / cache / ld / disk / channel / host / password, each read back with show (the
 * password by the controller's own check of the old one), and the handlers' own errors for a bad
 * index or a missing parameter.
 */
class SetTest extends StandInJobs {

	/** What each command of the session printed: [0] is connect, [i] the i-th line given. */
	private String[] run(String lines) throws Exception {
		// Line ends become \n first so the contains checks with \n hold on any platform. The text
		// before the first prompt is dropped, so element 0 is connect's output and the last
		// element is exit's.
		String[] parts = session(lines).replace("\r\n", "\n").split("RAIDCmd:> ");
		return Arrays.copyOfRange(parts, 1, parts.length);
	}

	@Test
	void controllerNameReadsBack() throws Exception {
		// Commands 1 to 5 are a valid name, its read-back, the name= form, no name at all and a
		// name of two words.
		String[] out = run("set controller name Box1\nshow controller\nset controller name=X\nset controller name\n"
				+ "set controller name a b");
		assertTrue(out[1].contains("CLI: Successful"), out[1]);
		assertTrue(out[2].contains(" Name: Box1\n"), out[2]);
		// the name is a word of its own, not name=
		assertTrue(out[3].contains("Invalid parameter: name=X\nReturn: 0x0005"), out[3]);
		assertTrue(out[4].contains("Missing required parameter: Use help or man for more information\nReturn: 0x0003"), out[4]);
		assertTrue(out[5].contains("Invalid parameter: b\nReturn: 0x0005"), out[5]);
	}

	@Test
	void cacheWritePolicyReadsBack() throws Exception {
		String[] out = run("set cache write=write-back\nshow cache\nset cache write=bogus\nset cache");
		assertTrue(out[1].contains("Return: 0x0000"), out[1]);
		assertTrue(out[2].contains(" Write-back: Enable\n"), out[2]);
		assertTrue(out[3].contains("Invalid parameter: bogus\nReturn: 0x0005"), out[3]);
		assertTrue(out[4].contains("Return: 0x0003"), out[4]);
	}

	@Test
	void logicalDriveNameReadsBack() throws Exception {
		String[] out = run("create ld r5 0,1,2 -y\nset ld 0 name=ldA write=write-back\nshow ld\nset ld 9 name=x\nset ld\n"
				+ "delete ld 0 -y");
		assertTrue(out[2].contains("CLI: Successful"), out[2]);
		assertTrue(out[3].matches("(?s).*RAID5 .* Good +ldA .*"), out[3]);
		assertTrue(out[4].contains("Does not exist: No such logical drive or logical volume: 9\nReturn: 0x000b"), out[4]);
		assertTrue(out[5].contains("Return: 0x0003"), out[5]);
	}

	@Test
	void diskBecomesGlobalSpareAndBackToNew() throws Exception {
		// The -d form takes disk 3 back from Global to New, as the class found it. 99 is refused
		// as an invalid parameter, while a missing index and a missing subcommand both give
		// 0x0003.
		String[] out = run("set disk spare 3\nshow disk\nset disk spare 3 -d\nshow disk\nset disk spare 99\nset disk spare\n"
				+ "set disk");
		assertTrue(out[1].contains("CLI: Successful"), out[1]);
		assertTrue(out[2].matches("(?s).* 3 +\\S+ +4 +2-3 .* Global .*"), out[2]);
		assertTrue(out[4].matches("(?s).* 3 +\\S+ +4 +2-3 .* New .*"), out[4]);
		assertTrue(out[5].contains("Invalid parameter: 99\nReturn: 0x0005"), out[5]);
		assertTrue(out[6].contains("Return: 0x0003"), out[6]);
		assertTrue(out[7].contains("Return: 0x0003"), out[7]);
	}

	@Test
	void channelHostIdReadsBack() throws Exception {
		// aid=5 must show in channel 0's row. Channel 9 does not exist, and a channel with no id
		// option is a missing parameter.
		String[] out = run("set channel 0 aid=5\nshow channel\nset channel 0 aid=1 bid=2\nset channel 9 aid=1\nset channel 0\n"
				+ "set channel 0 aid=0");
		assertTrue(out[1].contains("Return: 0x0000"), out[1]);
		assertTrue(out[2].matches("(?s).*\n 0 +Host +Fibre .* 2 +5 +N/A .*"), out[2]);
		// a single controller has no secondary ids
		assertTrue(out[3].contains("Invalid target: The bid option needs redundant controllers\nReturn: 0x0013"), out[3]);
		assertTrue(out[4].contains("Does not exist: Channel 9 does not exist\nReturn: 0x000b"), out[4]);
		assertTrue(out[5].contains("Return: 0x0003"), out[5]);
	}

	@Test
	void hostLunsPerIdReadsBackAsACount() throws Exception {
		// 8 is accepted and read back as a plain count; 7 is refused with 0x0005.
		String[] out = run("set host max-lun=8 -y\nshow host\nset host max-lun=7 -y\nset host");
		assertTrue(out[1].contains("CLI: Successful"), out[1]);
		assertTrue(out[2].contains(" Max LUN per ID: 8\n"), out[2]);
		// only powers of two between the page's minimum and maximum count
		assertTrue(out[3].contains("The number of LUNs per host ID is not valid: 7"), out[3]);
		assertTrue(out[3].contains("Return: 0x0005"), out[3]);
		assertTrue(out[4].contains("Return: 0x0003"), out[4]);
	}

	@Test
	void networkAddressesAndInitiatorEntriesReadBack() throws Exception {
		// Channel 4 takes one address, while channel 1 is refused with one and accepted with two,
		// a primary and a secondary. The later renames try to give host8 the alias that host1's
		// entry already carries after it became host9.
		String[] out = run("set net 4 ip=10.10.0.20 mask=255.255.0.0\nset net 1 ip=10.10.1.9\n"
				+ "set net 1 ip=10.10.1.5,10.10.1.6 mask=255.255.255.0,255.255.255.0\nshow net\ncreate iqn iqn.2000-01.com.a:h1 host1\ncreate iqn iqn.2000-01.com.a:h2 host2\n"
				+ "set iqn host1 name=host9 user=bob\nset iqn host2 name=host8 ip=10.1.1.1\nset iqn host8 name=host9\nshow iqn");
		assertTrue(out[1].contains("CLI: Successful") && out[3].contains("CLI: Successful"), out[1] + out[3]);
		// the redundant controller's address is part of every static address of a host channel
		assertTrue(out[2].contains("Give IPv4 addresses for both the primary and the secondary controller"), out[2]);
		assertTrue(out[4].matches("(?s).*\n 1 +\\S+ +Static +10\\.10\\.1\\.5 .*\n 4 +\\S+ +Static +10\\.10\\.0\\.20 .*"), out[4]);
		assertTrue(out[7].contains("CLI: Successful") && out[8].contains("CLI: Successful"), out[7] + out[8]);
		assertTrue(out[9].contains("The alias name is already in use: host9"), out[9]);
		// host9 still carries h1's IQN and user bob, so the refused rename left both entries as
		// they were.
		assertTrue(out[10].matches("(?s).* Name: host9\n Group: ---\n IQN: iqn.2000-01.com.a:h1\n User: bob\n.*"), out[10]);
		assertTrue(out[10].matches("(?s).* Name: host8\n .* IP: 10\\.1\\.1\\.1\n.*"), out[10]);
	}

	@Test
	void newPasswordIsTheOneTheControllerChecks() throws Exception {
		// Each value is old,new: empty to abc, then a wrong old one, then abc back to empty, then
		// a value with no comma.
		String[] out = run("set password password=,abc\nset password password=xyz,def\nset password password=abc,\n"
				+ "set password password=abc");
		assertTrue(out[1].contains("CLI: Successful"), out[1]);
		assertTrue(out[2].contains("Authentication failed: The old password is incorrect\nReturn: 0x000a"), out[2]);
		assertTrue(out[3].contains("CLI: Successful"), out[3]);
		assertTrue(out[4].contains("Invalid parameter: password=abc\nReturn: 0x0005"), out[4]);
	}
}
