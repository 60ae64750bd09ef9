/*
 * Stand-in for a RAID controller and its management agent (test use only; listens on 127.0.0.1
 * only). This file: the controller's I/O statistics (EI 0x89 get, 0x8A start / stop / reset,
 * 0x92 sampling interval). The controller carries a steady host load on each host channel,
 * spread over the drives; while collection runs, every counter grows with the clock ticks of the
 * collection window (tick period: page 0/0 EventStatisticsClockTickPeriod, 1/8 s).
 */
package raidagent;

import java.util.List;

public class Statistics {

	/** Seconds per tick, as page 0/0 EventStatisticsClockTickPeriod encodes it (2^-3). */
	public static final int TICK_PERIOD_CODE = -3 << 26;
	static final double TICK_SECONDS = 0.125;

	/** Host load per host channel and tick: read / write requests, sectors per request. */
	static final int READS_PER_TICK = 40, WRITES_PER_TICK = 20, SECTORS_PER_REQUEST = 128;
	/** Cache: share of reads and writes that hit (percent); cache blocks, dirty blocks. */
	static final int READ_HIT_PERCENT = 75, WRITE_HIT_PERCENT = 100;
	static final int CACHE_BLOCKS = 65536, DIRTY_BLOCKS = 4096;
	/** CPU busy units (16 microseconds each) per tick: 20 % of 1/8 s. */
	static final int BUSY_UNITS_PER_TICK = 1562;
	/** Drive latency per request (the accumulated latency unit: microseconds). */
	static final int DRIVE_LATENCY = 4000;

	private boolean running = false;
	/** Ticks collected before the current run (window length), and the start of the run (ms). */
	private long ticksBefore = 0;
	private long runStart = 0;
	private int intervalSeconds = 0;

	private long now() {
		return System.currentTimeMillis();
	}

	/** Length of the collection window in ticks. */
	synchronized long ticks() {
		long t = ticksBefore;
		if (running)
			t += (long) ((now() - runStart) / 1000.0 / TICK_SECONDS);
		return t;
	}

	/**
	 * 0x8A: 4 page, 5 mode: 0x81 start, 0x80 stop, 0xC2 (and any other mode) clears the counters.
	 */
	public synchronized void control(int page, int mode) {
		if (mode == 0x81) {
			if (!running) {
				running = true;
				runStart = now();
			}
		} else if (mode == 0x80) {
			ticksBefore = ticks();
			running = false;
		} else {
			ticksBefore = 0;
			runStart = now();
		}
	}

	/** 0x92: sampling interval in seconds at 4. */
	public synchronized void interval(int seconds) {
		intervalSeconds = seconds;
	}

	/**
	 * 0x89: 4 page, 5 mode, 7 page qualifier, the target qualifier from 8 (8 bytes, 4 with the
	 * old frame of a channel or a drive, 12 with version 0.1), then 8 bytes of data qualifier.
	 * Reply data: 0 page, 1 mode, 2-3 interval, 4-11 0 (4-15 with version 0.1), then (reply
	 * byte 20 / 24) the target qualifier (8), the data qualifier (8: all blocks present) and the
	 * page's counters.
	 * hostChannels: logical numbers of the host channels; drives: {channel, id} of each drive.
	 * Returns null for a page or target the controller does not have.
	 */
	public byte[] get(byte[] ipb, List<Integer> hostChannels, List<int[]> drives) {
		int page = ipb[4] & 0xFF, mode = ipb[5] & 0xFF;
		boolean v01 = ipb[0] == 0 && ipb[1] == 1;
		int targetLen = v01 ? ipb.length - 16 : 8;
		byte[] target = Bytes.copy(ipb, 8, targetLen);
		long ticks = ticks();
		long[] c;
		switch (page) {
			case 1: // controller: window (8), CPU busy units
				c = new long[] {ticks, 0, ticks * BUSY_UNITS_PER_TICK};
				break;
			case 2: { // host block IO: the whole controller or one channel
				int n = hostChannels.size();
				if (mode == 0x17) {
					if (!hostChannels.contains(target[0] & 0xFF))
						return null;
					n = 1;
				}
				long r = ticks * READS_PER_TICK * n, w = ticks * WRITES_PER_TICK * n;
				c = new long[] {ticks, r, w, r * SECTORS_PER_REQUEST, w * SECTORS_PER_REQUEST};
				break;
			}
			case 3: { // drives: the host load spread over the drives
				int n = drives.size();
				if (mode == 0x10 || (mode == 8 && Bytes.getLE(target, 4, 4) != 0xFFFFFFFFL)) {
					int ch, id;
					if (mode == 0x10) {
						ch = target[0] & 0xFF;
						id = Bytes.getInt(target, 1, 2);
					} else {
						ch = target[4] & 0xFF;
						id = v01 ? Bytes.getInt(target, 6, 2) : target[5] & 0xFF;
					}
					boolean found = false;
					for (int[] d : drives)
						found |= d[0] == ch && d[1] == id;
					if (!found)
						return null;
					n = 1;
				}
				int all = Math.max(1, drives.size());
				long r = ticks * READS_PER_TICK * hostChannels.size() * n / all;
				long w = ticks * WRITES_PER_TICK * hostChannels.size() * n / all;
				long rl = r * DRIVE_LATENCY, wl = w * DRIVE_LATENCY;
				c = new long[] {ticks, r, w, r * SECTORS_PER_REQUEST, w * SECTORS_PER_REQUEST,
					rl & 0xFFFFFFFFL, rl >>> 32, wl & 0xFFFFFFFFL, wl >>> 32};
				break;
			}
			case 4:
			case 0x12: { // caching
				long r = ticks * READS_PER_TICK * hostChannels.size(), w = ticks * WRITES_PER_TICK * hostChannels.size();
				c = new long[] {r, w, r * READ_HIT_PERCENT / 100, w * WRITE_HIT_PERCENT / 100,
					r * SECTORS_PER_REQUEST, r * SECTORS_PER_REQUEST * READ_HIT_PERCENT / 100, DIRTY_BLOCKS, CACHE_BLOCKS};
				break;
			}
			default:
				return null;
		}
		// the page layout starts at reply byte 20 (24 with the version 0.1 frame)
		int head = v01 ? 16 : 12;
		byte[] data = new byte[head + 16 + c.length * 4];
		data[0] = (byte) page;
		data[1] = (byte) mode;
		Bytes.putLE(data, 2, 2, intervalSeconds);
		System.arraycopy(target, target.length > 8 ? 4 : 0, data, head, Math.min(8, target.length));
		java.util.Arrays.fill(data, head + 8, head + 16, (byte) 0xFF);
		for (int i = 0; i < c.length; i++)
			Bytes.putLE(data, head + 16 + i * 4, 4, c[i]);
		return data;
	}
}
