/*
 * Stand-in for a RAID controller and its management agent (test use only; listens on 127.0.0.1
 * only). This file: the field layouts of the product's def files
 * (jalterix/data/def/<name>.def on the class path, lines "[* setIndex] offset length name",
 * "//" comments), so the stand-in writes every record the way the product reads it.
 */
package raidagent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefLayout {

	/** One field: offset, length, set index. */
	public static class Field {
		public final String name;
		public final int offset;
		public final int length;
		public final int setIndex;

		Field(String name, int offset, int length, int setIndex) {
			this.name = name;
			this.offset = offset;
			this.length = length;
			this.setIndex = setIndex;
		}
	}

	private static final Map<String, DefLayout> cache = new HashMap<String, DefLayout>();

	public final String file;
	/** Fields by lower-case name, in file order. */
	private final LinkedHashMap<String, Field> fields = new LinkedHashMap<String, Field>();
	/** One past the last byte any field covers. */
	private int end = 0;

	private DefLayout(String file) {
		this.file = file;
	}

	/** The layout of def/<file> (cached); an empty layout when the file is not on the class path. */
	public static synchronized DefLayout get(String file) {
		DefLayout d = cache.get(file);
		if (d == null) {
			d = new DefLayout(file);
			d.load();
			cache.put(file, d);
		}
		return d;
	}

	private void load() {
		InputStream in = DefLayout.class.getResourceAsStream("/jalterix/data/def/" + file);
		if (in == null) {
			System.err.println("raidagent: def file not found: " + file);
			return;
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("//"))
					continue;
				int setIndex = 0;
				if (line.startsWith("*")) {
					String[] p = line.substring(1).trim().split("\\s+", 2);
					if (p.length < 2)
						continue;
					setIndex = Integer.parseInt(p[0]);
					line = p[1];
				}
				String[] p = line.split("\\s+");
				if (p.length < 3)
					continue;
				Field f = new Field(p[2], Integer.parseInt(p[0]), Integer.parseInt(p[1]), setIndex);
				String key = f.name.toLowerCase();
				if (!fields.containsKey(key))
					fields.put(key, f);
				end = Math.max(end, f.offset + f.length);
			}
		} catch (IOException | NumberFormatException e) {
			System.err.println("raidagent: bad def file " + file + ": " + e);
		}
	}

	public Field field(String name) {
		return fields.get(name.toLowerCase());
	}

	/** The field with this set index (the "* n" prefix), or null. */
	public Field fieldBySetIndex(int setIndex) {
		for (Field f : fields.values())
			if (f.setIndex == setIndex)
				return f;
		return null;
	}

	/** Length of the fixed part: one past the last byte of any field. */
	public int size() {
		return end;
	}

	public boolean has(String name) {
		return field(name) != null;
	}

	/** Writes value little-endian into the field (shift added to its offset); a missing field is skipped. */
	public void put(byte[] rec, String name, long value) {
		put(rec, name, value, 0);
	}

	public void put(byte[] rec, String name, long value, int shift) {
		Field f = field(name);
		if (f == null)
			return;
		Bytes.putLE(rec, f.offset + shift, Math.min(f.length, 8), value);
	}

	/** Writes raw bytes (text) into the field, zero-padded or cut to its length. */
	public void putBytes(byte[] rec, String name, byte[] value) {
		Field f = field(name);
		if (f == null)
			return;
		for (int i = 0; i < f.length && f.offset + i < rec.length; i++)
			rec[f.offset + i] = i < value.length ? value[i] : 0;
	}

	public long getLong(byte[] rec, String name) {
		Field f = field(name);
		if (f == null)
			return 0;
		return Bytes.getLE(rec, f.offset, Math.min(f.length, 8));
	}

	public int getInt(byte[] rec, String name) {
		return (int) getLong(rec, name);
	}

	/** Offset of a field, -1 when the def file lacks it. */
	public int offset(String name) {
		Field f = field(name);
		return f == null ? -1 : f.offset;
	}
}
