/*
 * Stand-in for the file service (NAS side) of a RAID controller (test use only; listens on
 * 127.0.0.1 only). This file: its file transfer server, which "uniserver start" opens on a port
 * of its own and "uniserver kill" closes. Commands are text fields, each ended by "::":
 * CREATE::<type>:: has the file service write the file of that type (SLOG its system log to
 * /tmp/systemLog.bin, CODUMP its core dumps to /var/crash/codump.bin, CONF its settings to
 * /tmp/systemSetting.bin; no reply); UPLOAD::<path>::<offset>::<size>:: sends size bytes of the
 * file from offset, or, with offset and size 0, its length (4 bytes, little-endian; 0 for no such
 * file); CONNSLAVE::<port>:: (relay to the partner controller's server) answers '0', the modelled
 * subsystem has no partner. Any other command closes the connection. The agent's NAS file
 * transfers (export 262, import 263) read and write the same files.
 */
package raidagent;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class NasFileServer {

	/** The files each CREATE type writes. */
	static final Map<String, String> PATHS = new HashMap<String, String>();
	static {
		PATHS.put("SLOG", "/tmp/systemLog.bin");
		PATHS.put("CODUMP", "/var/crash/codump.bin");
		PATHS.put("CONF", "/tmp/systemSetting.bin");
	}

	/** The file service's state by topic (NasStub.snapshot), read when a file is written. */
	private final java.util.function.Supplier<JSONObject> state;
	/** Files the file service has written, by path. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private ServerSocket server;

	NasFileServer(java.util.function.Supplier<JSONObject> state) {
		this.state = state;
	}

	/** Opens the server (once); its port. */
	synchronized int start() throws IOException {
		if (server != null && !server.isClosed())
			return server.getLocalPort();
		server = new ServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 4);
		final ServerSocket s = server;
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!s.isClosed()) {
					try {
						final Socket c = s.accept();
						Thread h = new Thread(new Runnable() {
							public void run() {
								serve(c);
							}
						}, "nasfile-conn-" + c.getPort());
						h.setDaemon(true);
						h.start();
					} catch (IOException e) {
						// closed by "uniserver kill"
					}
				}
			}
		}, "nasfile-accept");
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	/** Closes the server; false when none was open. */
	synchronized boolean stop() {
		if (server == null || server.isClosed())
			return false;
		try {
			server.close();
		} catch (IOException e) {
		}
		return true;
	}

	/** The next command's fields (fields number of "::"-ended fields after the command word), or null at the end. */
	private static List<String> read(InputStream in, ByteArrayOutputStream pending) throws IOException {
		List<String> f = new ArrayList<String>();
		while (true) {
			String text = new String(pending.toByteArray(), StandardCharsets.UTF_8);
			f.clear();
			int from = 0, end;
			while ((end = text.indexOf("::", from)) >= 0) {
				f.add(text.substring(from, end));
				from = end + 2;
			}
			int need = f.isEmpty() ? 1 : f.get(0).equals("UPLOAD") ? 4 : 2;
			if (f.size() >= need) {
				int used = 0;
				for (int i = 0; i < need; i++)
					used += f.get(i).getBytes(StandardCharsets.UTF_8).length + 2;
				byte[] all = pending.toByteArray();
				pending.reset();
				pending.write(all, used, all.length - used);
				return new ArrayList<String>(f.subList(0, need));
			}
			int b = in.read();
			if (b < 0)
				return null;
			pending.write(b);
		}
	}

	private void serve(Socket c) {
		try {
			InputStream in = new BufferedInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			ByteArrayOutputStream pending = new ByteArrayOutputStream();
			List<String> cmd;
			while ((cmd = read(in, pending)) != null) {
				if (cmd.get(0).equals("CREATE")) {
					create(cmd.get(1));
				} else if (cmd.get(0).equals("UPLOAD")) {
					byte[] f;
					synchronized (files) {
						f = files.getOrDefault(cmd.get(1), new byte[0]);
					}
					long off = Long.parseLong(cmd.get(2)), size = Long.parseLong(cmd.get(3));
					if (off == 0 && size == 0) {
						byte[] len = new byte[4];
						Bytes.putLE(len, 0, 4, f.length);
						out.write(len);
					} else {
						out.write(Bytes.copy(f, (int) off, (int) size));
					}
				} else if (cmd.get(0).equals("CONNSLAVE")) {
					out.write('0');
				} else {
					break;
				}
				out.flush();
			}
		} catch (IOException | NumberFormatException e) {
			// client went away, or a request that is not one
		} finally {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/** A file the file service holds (null for none). */
	byte[] file(String path) {
		synchronized (files) {
			return files.get(path);
		}
	}

	/** Writes a piece of a file at pos (0 starts the file anew); false when pos lies past its end. */
	boolean write(String path, int pos, byte[] piece) {
		synchronized (files) {
			byte[] f = pos == 0 ? new byte[0] : files.getOrDefault(path, new byte[0]);
			if (pos > f.length)
				return false;
			byte[] n = java.util.Arrays.copyOf(f, Math.max(f.length, pos + piece.length));
			System.arraycopy(piece, 0, n, pos, piece.length);
			files.put(path, n);
		}
		return true;
	}

	/** Writes the file of a type (content) at its path. */
	private void create(String type) throws IOException {
		String path = PATHS.get(type);
		if (path == null)
			return;
		byte[] data = content(type, state.get());
		synchronized (files) {
			files.put(path, data);
		}
	}

	/**
	 * The file of a type from the file service's state st: the system log is a zip archive with
	 * the state of each topic (topic.json); the settings are the state as one JSON text; the core
	 * dump file holds the file service's core dumps, of which it has written none (empty).
	 */
	static byte[] content(String type, JSONObject st) throws IOException {
		byte[] data;
		if (type.equals("CONF")) {
			data = st.toString(1).getBytes(StandardCharsets.UTF_8);
		} else if (type.equals("SLOG")) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(b)) {
				for (String k : new java.util.TreeSet<String>(st.keySet())) {
					z.putNextEntry(new ZipEntry(k.replace(' ', '_') + ".json"));
					z.write(st.get(k).toString().getBytes(StandardCharsets.UTF_8));
					z.closeEntry();
				}
			}
			data = b.toByteArray();
		} else {
			data = new byte[0];
		}
		return data;
	}
}
