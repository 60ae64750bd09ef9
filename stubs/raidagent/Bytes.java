/*
 * Stand-in for a RAID controller and its management agent (test use only; listens on 127.0.0.1
 * only). This file: little-endian byte helpers shared by the stand-in.
 */
package raidagent;

import java.nio.charset.StandardCharsets;

public final class Bytes {

	private Bytes() {
	}

	public static void putLE(byte[] b, int off, int len, long v) {
		for (int i = 0; i < len && off + i < b.length; i++) {
			if (off + i >= 0)
				b[off + i] = (byte) (v >> (8 * i));
		}
	}

	public static long getLE(byte[] b, int off, int len) {
		long v = 0;
		for (int i = 0; i < len && i < 8; i++) {
			if (off + i < 0 || off + i >= b.length)
				break;
			v |= (long) (b[off + i] & 0xFF) << (8 * i);
		}
		return v;
	}

	public static int getInt(byte[] b, int off, int len) {
		return (int) getLE(b, off, len);
	}

	public static void putText(byte[] b, int off, int len, String s) {
		byte[] t = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < len && off + i < b.length; i++)
			b[off + i] = i < t.length ? t[i] : 0;
	}

	public static String text(byte[] b, int off, int len) {
		if (off < 0 || len <= 0 || off >= b.length)
			return "";
		len = Math.min(len, b.length - off);
		return new String(b, off, len, StandardCharsets.UTF_8).trim();
	}

	public static byte[] copy(byte[] b, int off, int len) {
		byte[] rc = new byte[Math.max(0, len)];
		for (int i = 0; i < rc.length && off + i < b.length; i++)
			rc[i] = b[off + i];
		return rc;
	}

	public static byte[] concat(byte[] a, byte[] b) {
		byte[] rc = new byte[a.length + b.length];
		System.arraycopy(a, 0, rc, 0, a.length);
		System.arraycopy(b, 0, rc, a.length, b.length);
		return rc;
	}
}
