/*
 * Stand-in for a RAID controller and its management agent (test use only; listens on 127.0.0.1
 * only). This file: the controller's I/O statistics (EI 0x89 get, 0x8A start / stop / reset,
 * 0x92 sampling interval). The controller carries a steady host load on each host channel,
 * spread over the drives; while collection runs, every counter grows with the clock ticks of the
 * collection window (tick period: page 0/0 EventStatisticsClockTickPeriod, 1/8 s). A shut-down
 * controller carries no load and holds no dirty cache until it is reset.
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
			if (haltedAt >= 0)
				haltedAt = 0;
			volumeMarks.clear();
		}
	}

	/** Window tick at which host I/O stopped (the controller shut down), or -1 while it serves. */
	private long haltedAt = -1;

	/** The controller shut down: host I/O stops, the cache is flushed. */
	public synchronized void halt() {
		if (haltedAt < 0)
			haltedAt = ticks();
	}

	/** The controller restarted (reset): serving again, every counter from zero. */
	public synchronized void restart() {
		haltedAt = -1;
		ticksBefore = 0;
		runStart = now();
		volumeMarks.clear();
	}

	/** Ticks of the window in which the host load ran. */
	private long loadTicks(long ticks) {
		return haltedAt < 0 ? ticks : Math.min(ticks, haltedAt);
	}

	/** Per virtual volume: {window, load ticks} when its totals and its interval began. */
	private final java.util.Map<Long, long[]> volumeMarks = new java.util.HashMap<Long, long[]>();

	/** Index and length of each counter a volume's generic page (1) keeps; the migration page (2). */
	static final int[] GENERIC_KEPT = {0, 9, 10, 17, 18}, MIGRATION_KEPT = {0, 5, 6, 7, 8};
	/** Latency histograms of a volume's statistics: 22 buckets each, reads from byte 576, writes from 800. */
	static final int READ_HISTOGRAM = 576, WRITE_HISTOGRAM = 800, BUCKETS = 22;
	/** The bucket of the drive latency (4 ms): buckets of 1, 1.5, 3, 6 ... ms, the first at least that long. */
	static final int LATENCY_BUCKET = 3;

	/**
	 * Statistics of a virtual volume carrying share of the host load (data-service statistics:
	 * params 0-1 page, 2-17 the data qualifiers asked, 18-33 media extents). Get (sub bit 0 the
	 * totals, bit 1 the counts of the interval since the last read with bit 3, bit 2 the latency
	 * histograms): 0-1 page, 2-3 length of the values, 4-19 the qualifiers of the counters given
	 * (asked and kept), the counters (8 bytes each); with latency the histograms follow at their
	 * offsets. Page 1 keeps the window, read and write requests and sectors; page 2 the migrations
	 * between media extents, of which there are none. Set with sub bit 3 (or 4, 5) starts the
	 * totals anew. null for another page.
	 */
	public synchronized byte[] volume(long uid, double share, boolean set, int sub, byte[] params) {
		int page = Bytes.getInt(params, 0, 2);
		if (page != 1 && page != 2)
			return null;
		long window = ticks(), load = loadTicks(window);
		long[] mark = volumeMarks.get(uid);
		if (mark == null) {
			mark = new long[4];
			volumeMarks.put(uid, mark);
		}
		if (set) {
			if ((sub & 0x38) != 0) {
				mark[0] = mark[2] = window;
				mark[1] = mark[3] = load;
			}
			return new byte[0];
		}
		boolean total = (sub & 1) != 0 || (sub & 2) == 0;
		long w = window - (total ? mark[0] : mark[2]), t = Math.max(0, load - (total ? mark[1] : mark[3]));
		if ((sub & 8) != 0) {
			mark[2] = window;
			mark[3] = load;
		}
		long reads = (long) (t * READS_PER_TICK * share), writes = (long) (t * WRITES_PER_TICK * share);
		java.util.Map<Integer, Long> v = new java.util.TreeMap<Integer, Long>();
		v.put(0, w);
		if (page == 1) {
			v.put(9, reads);
			v.put(10, writes);
			v.put(17, reads * SECTORS_PER_REQUEST);
			v.put(18, writes * SECTORS_PER_REQUEST);
		} else {
			for (int i : new int[] {5, 6, 7, 8})
				v.put(i, 0L);
		}
		byte[] q = Bytes.copy(params, 2, 16);
		v.keySet().removeIf(i -> (q[i / 8] >> (i % 8) & 1) == 0);
		boolean latency = (sub & 4) != 0;
		byte[] r = new byte[latency ? WRITE_HISTOGRAM + BUCKETS * 8 : 20 + v.size() * 8];
		Bytes.putLE(r, 0, 2, page);
		Bytes.putLE(r, 2, 2, v.size() * 8);
		int off = 20;
		for (java.util.Map.Entry<Integer, Long> e : v.entrySet()) {
			r[4 + e.getKey() / 8] |= (byte) (1 << (e.getKey() % 8));
			Bytes.putLE(r, off, 8, e.getValue());
			off += 8;
		}
		if (latency) {
			Bytes.putLE(r, READ_HISTOGRAM + LATENCY_BUCKET * 8, 8, reads);
			Bytes.putLE(r, WRITE_HISTOGRAM + LATENCY_BUCKET * 8, 8, writes);
		}
		return r;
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
		long window = ticks(), ticks = loadTicks(window);
		long[] c;
		switch (page) {
			case 1: // controller: window (8), CPU busy units
				c = new long[] {window, 0, ticks * BUSY_UNITS_PER_TICK};
				break;
			case 2: { // host block IO: the whole controller or one channel
				int n = hostChannels.size();
				if (mode == 0x17) {
					if (!hostChannels.contains(target[0] & 0xFF))
						return null;
					n = 1;
				}
				long r = ticks * READS_PER_TICK * n, w = ticks * WRITES_PER_TICK * n;
				c = new long[] {window, r, w, r * SECTORS_PER_REQUEST, w * SECTORS_PER_REQUEST};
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
				c = new long[] {window, r, w, r * SECTORS_PER_REQUEST, w * SECTORS_PER_REQUEST,
					rl & 0xFFFFFFFFL, rl >>> 32, wl & 0xFFFFFFFFL, wl >>> 32};
				break;
			}
			case 4:
			case 0x12: { // caching
				long r = ticks * READS_PER_TICK * hostChannels.size(), w = ticks * WRITES_PER_TICK * hostChannels.size();
				c = new long[] {r, w, r * READ_HIT_PERCENT / 100, w * WRITE_HIT_PERCENT / 100,
					r * SECTORS_PER_REQUEST, r * SECTORS_PER_REQUEST * READ_HIT_PERCENT / 100, haltedAt < 0 ? DIRTY_BLOCKS : 0, CACHE_BLOCKS};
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
