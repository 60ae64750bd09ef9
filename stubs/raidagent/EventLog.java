/*
 * Stand-in for a RAID controller and its management agent (test use only; listens on 127.0.0.1
 * only). This file: the controller's event log and action log (records, next index, earliest
 * index; clearing moves the earliest index).
 */
package raidagent;

import java.util.ArrayList;
import java.util.List;

public class EventLog {

	/** Size of one record in the new event structure the product reads (528 bytes). */
	public static final int RECORD_SIZE = 528;

	private final List<byte[]> records = new ArrayList<byte[]>();
	/** Index of records.get(0). */
	private long first = 0;

	/** {next index, last index, earliest index}. */
	public synchronized long[] indexes() {
		long next = first + records.size();
		return new long[] {next, next == 0 ? 0 : next - 1, first};
	}

	/** Adds a record; its bytes 4-7 get the record's index. */
	public synchronized void add(byte[] record) {
		byte[] r = new byte[RECORD_SIZE];
		System.arraycopy(record, 0, r, 0, Math.min(record.length, RECORD_SIZE));
		Bytes.putLE(r, 4, 4, first + records.size());
		records.add(r);
	}

	/**
	 * Reply payload of an event read from index: 0-3 0, 4-7 the index of the first record sent,
	 * then whole records as far as outputSize (8 + n * 528) allows.
	 */
	public synchronized byte[] read(long index, int outputSize) {
		return read(index, outputSize, 8);
	}

	/**
	 * The same with a header of head bytes whose last 4 hold the index of the first record (an
	 * action log read has a 12-byte header: the index at 8, records from 12).
	 */
	public synchronized byte[] read(long index, int outputSize, int head) {
		if (index < first)
			index = first;
		int max = outputSize <= head ? 5 : (outputSize - head) / RECORD_SIZE;
		int from = (int) (index - first);
		int n = Math.max(0, Math.min(max, records.size() - from));
		byte[] p = new byte[head + n * RECORD_SIZE];
		Bytes.putLE(p, head - 4, 4, index);
		for (int i = 0; i < n; i++)
			System.arraycopy(records.get(from + i), 0, p, head + i * RECORD_SIZE, RECORD_SIZE);
		return p;
	}

	/** Drops the records before index (0 = all). */
	public synchronized void clear(long index) {
		long next = first + records.size();
		if (index == 0 || index >= next) {
			records.clear();
			first = next;
			return;
		}
		while (first < index && !records.isEmpty()) {
			records.remove(0);
			first++;
		}
	}
}
