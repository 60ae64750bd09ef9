package com.lib.raidcmd;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * I/O statistics of the GS 3016 stand-in, which carries a steady host load while collection runs:
 * 40 reads and 20 writes of 128 sectors per 1/8 s tick on each of its 2 host channels, spread
 * over its 8 drives (4 ms each), CPU busy a fifth of the time, 4096 of 65536 cache blocks dirty.
 */
class StatisticsTest extends StandInJobs {

	@Test
	void pollersSampleChannelsDisksAndController() throws Exception {
		// a pool whose volume is mapped on channel 0 (a new session sees the new volume)
		String out = session("create ld r5 0,1,2 -y\ncreate lv 0 pool1\ncreate part 0005A3C100001001 vv1 size=10240\ndisconnect\n"
				+ "connect 127.0.0.1\ncreate map part 0005A3C100001004 0 0 0\n"
				+ "set iostat enable\nset iostat thread all switch=enable frequency=1\n"
				+ "set iostat thread controller switch=enable frequency=1\nsleep 4\n"
				+ "show iostat channel\nshow iostat disk\nshow iostat ctlr\nshow iostat lv\n"
				+ "set iostat thread all switch=disable\nset iostat disable\n");
		// 40 x 128 sectors per tick = 20 MB/s read, 320 IOPS
		String ch = part(out, "show iostat channel");
		// writes: 20 × 8 ticks = 160 IOPS and 160 × 128 × 512 B = 10 MB/s; channel 1 carries the
		// same load
		assertTrue(ch.matches("(?s).*\n 0 +20\\.0 +10\\.0 +0\\.0 +0\\.0 +320\\.0 +160\\.0 .*\n 1 +20\\.0 +10\\.0 .*"), ch);
		String disk = part(out, "show iostat disk");
		// Each of the 8 disks gets an eighth of both channels: 2 × 320 / 8 = 80 read and 40 write
		// IOPS, which at 64 KiB each is 5.0 and 2.5 MB/s; 4.0 is the 4 ms per drive. These rows
		// number the disks from 1.
		assertTrue(disk.matches("(?s).*\n 1 +4\\.0 +5\\.0 +4\\.0 +2\\.5 +No +80\\.0 +40\\.0 .*\n 8 +4\\.0 +5\\.0 .*"), disk);
		assertTrue(disk.contains("8 disk(s) shown"), disk);
		assertTrue(part(out, "show iostat ctlr").matches("(?s).*\n 19\\.0 .*"), out);
		// the volume, alone on channel 0, carries that channel's load; its one volume gives the pool's latency
		assertTrue(part(out, "show iostat lv").matches("(?s).*\n 0005A3C100001001 +20\\.0 +10\\.0 +320\\.0 +160\\.0 +0\\.006 +0\\.006 .*"), out);
	}

	@Test
	void sampledStatisticsOfControllerDisksAndCache() throws Exception {
		String out = session("set iostat enable\nsleep 1\nshow stat ctlr\nshow stat disk\nshow stat mem\nset iostat disable\n");
		// the controller's reads and writes over both channels: 2 × 320 / 2 × 160 IOPS and 2 × 20
		// / 2 × 10 MB/s
		assertTrue(part(out, "show stat ctlr").matches("(?s).*\n SlotA +640/320 +40/20 .*"), out);
		// here disks are numbered from 0, and the per-disk 2.5 MB/s of writes shows as 3
		assertTrue(part(out, "show stat disk").matches("(?s).*\n 0 +80/40 +5/3 .*\n 7 +80/40 +5/3 .*"), out);
		// 4096 of 65536 blocks is 6.25 %, which this view shows as 7
		assertTrue(part(out, "show stat mem").matches("(?s).*\n Dirty +7 .*"), out);
	}

	@Test
	void badStatisticsArguments() throws Exception {
		String out = session("show stat\nshow stat foo\nshow iostat\nset iostat maybe\nset iostat thread bogus switch=enable\n");
		assertTrue(part(out, "show stat").contains("Return: 0x0003"), out);
		assertTrue(part(out, "show stat foo").contains("Invalid parameter: foo\nReturn: 0x0005"), out);
		assertTrue(part(out, "show iostat").contains("Return: 0x0003"), out);
		assertTrue(part(out, "set iostat maybe").contains("Invalid parameter: maybe\nReturn: 0x0005"), out);
		assertTrue(part(out, "set iostat thread bogus switch=enable").contains("Invalid parameter: bogus\nReturn: 0x0005"), out);
	}
}
