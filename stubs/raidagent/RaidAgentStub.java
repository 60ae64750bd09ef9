/*
 * Stand-in for a RAID controller and its management agent (test use only). A device is not
 * rebuilt here: this plain stand-in lets the product's code run on this machine. It listens on
 * 127.0.0.1 only: the agent protocol on port 58632 (one thread per connection) and the NAS
 * command protocol of the controller's file service on port 6100 (NasStub).
 *
 * Agent frames (little-endian): 0-1 magic FA AE, 2-3 the value 40, 4-5 opcode, 12-15 request id
 * (echoed), 16-17 reply status (350 = OK), 20-23 payload length, payload from 40, the last 4
 * bytes CRC32 of everything before them, low byte first. Frame length = 44 + payload.
 *
 * Start: java -cp target/test-classes:target/classes:target/dependency/* raidagent.RaidAgentStub
 *        [-port 58632] [-nasport 6100] [-model "GS 3016"] [-uid 5A3C1]
 */
package raidagent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class RaidAgentStub {

	public static final int DEFAULT_PORT = 58632;
	public static final int DEFAULT_NAS_PORT = 6100;

	/** Reply status of the agent protocol. */
	static final int OK = 350;
	static final int LOCK_FAIL = 344;
	static final int PASSWORD_NEEDED = 345;
	/** Answer to an opcode this stand-in does not serve (or a request it refuses). */
	static final int NOT_SUPPORTED = 351;
	/** The agent file that keeps the alias groups of the host ids (WWN / IQN). */
	static final String GROUP_SET_FILE = "/cfg/aliasgroup.cfg";
	/** Agent file requests: no such file, file cannot be opened. */
	static final int FILE_NOT_FOUND = 358, FILE_OPEN_FAILED = 359;

	/** Agent protocol version this stand-in speaks (4.0) and the agent version it reports. */
	static final int PROTO_MAJ = 4, PROTO_MIN = 0;
	static final int VER_MAJ = 2, VER_MIN = 1, VER_ENG = 0;

	public final Controller controller;
	final NasStub nas;
	private final int port;
	private ServerSocket server;
	private Thread acceptThread;
	private final List<Socket> open = new ArrayList<Socket>();
	/** -Draidagent.trace=true prints every request received. */
	static final boolean TRACE = Boolean.getBoolean("raidagent.trace");
	/** The connection that holds the controller lock, or null. */
	private Conn lockHolder;

	public RaidAgentStub(int port, int nasPort, String model) {
		this.port = port;
		this.controller = new Controller(model);
		this.nas = new NasStub(nasPort);
		this.nas.disks = controller::nasDisks;
	}

	public RaidAgentStub(int port, int nasPort) {
		this(port, nasPort, Controller.DEFAULT_MODEL);
	}

	public RaidAgentStub() {
		this(DEFAULT_PORT, DEFAULT_NAS_PORT);
	}

	public NasStub getNas() {
		return nas;
	}

	/** Opens both listeners on 127.0.0.1 and returns. */
	public synchronized void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		nas.start();
		startDiscovery();
		acceptThread = new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		}, "raidagent-accept-" + port);
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	/** Closes the listeners and every open connection. */
	public synchronized void stop() {
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
		}
		synchronized (open) {
			for (Socket s : open) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
			open.clear();
		}
		nas.stop();
		if (discovery != null)
			discovery.close();
	}

	/** UDP port of the discovery requests ("scan array"); replies go to the sender's address, port 58641. */
	static final int DISCOVERY_PORT = 58640, DISCOVERY_REPLY_PORT = 58641;
	private DatagramSocket discovery;
	/** Files kept by the agent ("import file" / "export file"), by name. */
	final java.util.Map<String, byte[]> files = new java.util.HashMap<String, byte[]>();

	/** Text at off of at most len bytes, up to the first NUL. */
	static String cString(byte[] b, int off, int len) {
		int e = off;
		while (e < Math.min(b.length, off + len) && b[e] != 0)
			e++;
		return new String(b, off, e - off, StandardCharsets.UTF_8);
	}

	/**
	 * Answers discovery requests (FA AE 00 02 and the IPv4 address asked for) on 127.0.0.1 with
	 * this agent's entry in the compact form: 0-1 FA AE, 2-5 the address, 10-11 agent port,
	 * 12-15 device id, 16-19 unique id, 20 name length, the name, model length, the model. A
	 * port already taken leaves the stand-in without discovery.
	 */
	private void startDiscovery() {
		try {
			discovery = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), DISCOVERY_PORT));
		} catch (IOException e) {
			System.err.println("raidagent: no discovery: " + e);
			return;
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[512];
				while (!discovery.isClosed()) {
					try {
						DatagramPacket in = new DatagramPacket(buf, buf.length);
						discovery.receive(in);
						if (in.getLength() < 8 || (buf[0] & 0xFF) != 0xFA || (buf[1] & 0xFF) != 0xAE)
							continue;
						byte[] name = controller.getName().getBytes(StandardCharsets.US_ASCII);
						byte[] model = controller.model.getBytes(StandardCharsets.US_ASCII);
						byte[] r = new byte[22 + name.length + model.length];
						r[0] = (byte) 0xFA;
						r[1] = (byte) 0xAE;
						System.arraycopy(buf, 4, r, 2, 4);
						Bytes.putLE(r, 10, 2, getPort());
						Bytes.putLE(r, 12, 4, controller.uid);
						Bytes.putLE(r, 16, 4, controller.uid);
						r[20] = (byte) name.length;
						System.arraycopy(name, 0, r, 21, name.length);
						r[21 + name.length] = (byte) model.length;
						System.arraycopy(model, 0, r, 22 + name.length, model.length);
						discovery.send(new DatagramPacket(r, r.length, in.getAddress(), DISCOVERY_REPLY_PORT));
					} catch (IOException e) {
						// closed, or a reply that could not be sent
					}
				}
			}
		}, "raidagent-discovery");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server == null ? port : server.getLocalPort();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				synchronized (open) {
					open.add(s);
				}
				Thread t = new Thread(new Runnable() {
					public void run() {
						new Conn(s).serve();
					}
				}, "raidagent-conn-" + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!server.isClosed())
					System.err.println("raidagent: accept failed: " + e);
			}
		}
	}

	/** Reads one whole agent frame, or null at the end of the stream. */
	static byte[] readFrame(InputStream in) throws IOException {
		byte[] head = new byte[24];
		int first = in.read();
		if (first < 0)
			return null;
		head[0] = (byte) first;
		readFully(in, head, 1, 23);
		if ((head[0] & 0xFF) != 0xFA || (head[1] & 0xFF) != 0xAE)
			throw new IOException("bad magic");
		int payload = Bytes.getInt(head, 20, 4);
		if (payload < 0 || payload > 64 * 1024 * 1024)
			throw new IOException("bad payload length " + payload);
		byte[] frame = new byte[44 + payload];
		System.arraycopy(head, 0, frame, 0, 24);
		readFully(in, frame, 24, frame.length - 24);
		return frame;
	}

	static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			int n = in.read(b, off, len);
			if (n < 0)
				throw new EOFException();
			off += n;
			len -= n;
		}
	}

	/** A reply frame to request req: same opcode and id, the status, the payload, the CRC. */
	static byte[] reply(byte[] req, int status, byte[] payload) {
		byte[] rc = new byte[44 + payload.length];
		rc[0] = (byte) 0xFA;
		rc[1] = (byte) 0xAE;
		Bytes.putLE(rc, 2, 2, 40);
		System.arraycopy(req, 4, rc, 4, 2);
		System.arraycopy(req, 12, rc, 12, 4);
		Bytes.putLE(rc, 16, 2, status);
		Bytes.putLE(rc, 20, 4, payload.length);
		System.arraycopy(req, 32, rc, 32, 8);
		System.arraycopy(payload, 0, rc, 40, payload.length);
		CRC32 crc = new CRC32();
		crc.update(rc, 0, rc.length - 4);
		Bytes.putLE(rc, rc.length - 4, 4, crc.getValue());
		return rc;
	}

	/** One agent connection. */
	class Conn {
		final Socket so;
		boolean registered = false;
		/** Text of the last NAS command answered over the agent (opcode 0x100), for follow-up pieces. */
		byte[] nasText = new byte[0];

		Conn(Socket so) {
			this.so = so;
		}

		void serve() {
			try {
				InputStream in = new BufferedInputStream(so.getInputStream());
				OutputStream out = new BufferedOutputStream(so.getOutputStream());
				byte[] req;
				while ((req = readFrame(in)) != null) {
					byte[] rep = handle(req);
					if (rep != null) {
						out.write(rep);
						out.flush();
					}
				}
			} catch (EOFException | SocketException e) {
				// client went away
			} catch (IOException e) {
				System.err.println("raidagent: connection error: " + e);
			} finally {
				releaseLock(this);
				try {
					so.close();
				} catch (IOException e) {
				}
				synchronized (open) {
					open.remove(so);
				}
			}
		}

		byte[] handle(byte[] req) {
			int op = Bytes.getInt(req, 4, 2);
			if (TRACE) {
				String ei = (op == 3 || op == 4) ? " EI 0x" + Integer.toHexString(Bytes.getInt(req, 50, 2)) + " minor " + (req[49] & 0xFF) : "";
				System.err.println("raidagent: opcode " + op + ei);
			}
			try {
				switch (op) {
					case 50:
						return login(req);
					case 51: // logout
					case 53: // alive
					case 77: // scan SCSI bus
						return reply(req, OK, new byte[0]);
					case 5:
						return allComm(req);
					case 8:
					case 78:
						registered = true;
						return reply(req, OK, eventIndexPayload());
					case 11:
						registered = false;
						return reply(req, OK, new byte[0]);
					case 54:
						return lock(req, false);
					case 58:
						return lock(req, true);
					case 75:
						return lockAnyway(req);
					case 55:
						releaseLock(this);
						return reply(req, OK, new byte[0]);
					case 72: // authenticate
						return authenticate(req);
					case 71:
						return reply(req, OK, eventIndexPayload());
					case 82:
						return reply(req, OK, actionIndexPayload());
					case 9:
					case 25:
						return reply(req, OK, controller.events.read(Bytes.getLE(req, 44, 4), Bytes.getInt(req, 16, 4)));
					case 27:
						return reply(req, OK, controller.actions.read(Bytes.getLE(req, 48, 4), Bytes.getInt(req, 16, 4), 12));
					case 73:
						controller.events.clear(Bytes.getLE(req, 44, 4));
						return reply(req, OK, new byte[0]);
					case 83:
						controller.actions.clear(Bytes.getLE(req, 48, 4));
						return reply(req, OK, new byte[0]);
					case 26:
						return generateEvent(req);
					case 12:
						return version(req);
					case 2004:
						return miscInfo(req);
					case 79:
						return token(req);
					case 259:
						return coreDump(req);
					case 2009:
						return fileList(req);
					case 0x7D8:
						return reply(req, OK, controller.internal.read(Bytes.getLE(req, 44, 4), Bytes.getInt(req, 16, 4)));
					case 258:
						return reply(req, OK, new byte[16]);
					case 87: {
						// firmware feature map (bits from byte 48): bit 26, the reserved space on
						// the drives (where the agent keeps /cfg files) is there, and bit 23, a
						// volume's set keeps its reserved data section count (a virtual volume
						// firmware: the CLI reads a new volume set's size from that attribute), and
						// bit 8, the data services answer several attribute keys in one request, and
						// bit 18, target snapshots (the NDMP server's snapshot run then reads the
						// pools and pairs of the set before it takes the image), and the features of
						// this model whose use its licences decide: bit 10 tiering, bit 19 SSD
						// cache, bit 20 self-encrypting drives; bit 9, the data services keep I/O
						// statistics of their volumes
						byte[] map = new byte[64];
						Bytes.putLE(map, 8, 4, 1L << 26 | 1L << 23 | 1L << 8 | 1L << 18 | 1L << 10 | 1L << 19 | 1L << 20 | 1L << 9);
						return reply(req, OK, map);
					}
					case 0x202:
						return reply(req, OK, new byte[8]);
					case 0x201:
						return ldRescue(req);
					case 261:
						return ntpState(req);
					case 302:
						return writeFileExt(req);
					case 74:
						// reload a service of the agent (40: 8 = the SNMP agent): it reads its
						// files (/cfg/snmp*.cfg) anew when it next sends a trap
						return reply(req, OK, new byte[0]);
					case 0x51:
						return quickJob(req);
					case 57:
						return writeFile(req);
					case 301:
						return readFile(req);
					case 262:
						return exportNasFile(req);
					case 263:
						return importNasFile(req);
					case 0x200:
						return reply(req, OK, new byte[0]);
					case 3:
					case 4:
						return passThrough(req, op == 3);
					case 0x100:
						return nasOverAgent(req);
					case 2011:
						return remoteLinkCheck(req);
					case 2012:
						return dummyAssign(req);
					default:
						return reply(req, NOT_SUPPORTED, new byte[0]);
				}
			} catch (RuntimeException e) {
				System.err.println("raidagent: opcode " + op + " failed: " + e);
				e.printStackTrace();
				return reply(req, NOT_SUPPORTED, new byte[0]);
			}
		}

		/**
		 * Writes a piece of a file of the agent (57): 40 the name (NUL-ended, the fields from 52
		 * cover what is longer), 52 position, 56 length, data from 64; position 0 starts the file
		 * anew. An empty name cannot be opened (359).
		 */
		byte[] writeFile(byte[] req) {
			String name = cString(req, 40, 12);
			int pos = Bytes.getInt(req, 52, 4), len = Bytes.getInt(req, 56, 4);
			if (name.isEmpty() || 64 + len > req.length - 4)
				return reply(req, FILE_OPEN_FAILED, new byte[0]);
			synchronized (files) {
				byte[] f = pos == 0 ? new byte[0] : files.getOrDefault(name, new byte[0]);
				if (pos > f.length)
					return reply(req, FILE_OPEN_FAILED, new byte[0]);
				byte[] n = new byte[Math.max(f.length, pos + len)];
				System.arraycopy(f, 0, n, 0, f.length);
				System.arraycopy(req, 64, n, pos, len);
				files.put(name, n);
			}
			return reply(req, OK, new byte[0]);
		}

		/**
		 * Writes a piece of a file of the agent (302): 40-41 name length, 42-43 its offset, 44
		 * position, 48 length, 52-53 offset of the data, 54 mode (1 = the file starts anew with
		 * this piece, 0 = the piece goes to the position in what is there).
		 */
		byte[] writeFileExt(byte[] req) {
			int nl = Bytes.getInt(req, 40, 2), no = Bytes.getInt(req, 42, 2);
			int pos = Bytes.getInt(req, 44, 4), len = Bytes.getInt(req, 48, 4), dataOff = Bytes.getInt(req, 52, 2);
			if (nl == 0 || no + nl > req.length - 4 || dataOff + len > req.length - 4)
				return reply(req, FILE_OPEN_FAILED, new byte[0]);
			String name = new String(req, no, nl, StandardCharsets.UTF_8);
			synchronized (files) {
				byte[] f = req[54] == 1 ? new byte[0] : files.getOrDefault(name, new byte[0]);
				if (pos > f.length)
					return reply(req, FILE_OPEN_FAILED, new byte[0]);
				byte[] n = new byte[Math.max(f.length, pos + len)];
				System.arraycopy(f, 0, n, 0, f.length);
				System.arraycopy(req, dataOff, n, pos, len);
				files.put(name, n);
			}
			return reply(req, OK, new byte[0]);
		}

		/**
		 * Reads a piece of a file of the agent (301): 40-41 name length, 42-43 its offset, 44
		 * position, 48 length. Reply: 40 file size, 44 piece length, data from 52; 358 when there
		 * is no such file. NAS_SLOG is the file service's system log.
		 */
		byte[] readFile(byte[] req) {
			int nl = Bytes.getInt(req, 40, 2), no = Bytes.getInt(req, 42, 2);
			String name = no + nl <= req.length - 4 ? new String(req, no, nl, StandardCharsets.UTF_8) : "";
			int pos = Bytes.getInt(req, 44, 4), len = Bytes.getInt(req, 48, 4);
			byte[] f;
			synchronized (files) {
				f = files.get(name);
			}
			if (f == null && name.equals("NAS_SLOG")) {
				try {
					f = nas.systemLog();
				} catch (IOException e) {
					return reply(req, FILE_OPEN_FAILED, new byte[0]);
				}
			}
			if (f == null)
				return reply(req, FILE_NOT_FOUND, new byte[0]);
			int n = Math.max(0, Math.min(len, f.length - pos));
			byte[] p = new byte[12 + n];
			Bytes.putLE(p, 0, 4, f.length);
			Bytes.putLE(p, 4, 4, n);
			if (n > 0)
				System.arraycopy(f, pos, p, 12, n);
			return reply(req, OK, p);
		}

		/**
		 * Reads a piece of a file of the file service (262): 46 controller slot, 48-49 path length,
		 * 50-51 its offset, 56 position, 60 length. Reply: 48 file size, 52 position, 56 piece
		 * length, data from 60. A path that holds nothing, or slot B (the subsystem has no partner
		 * controller), cannot be opened (359).
		 */
		byte[] exportNasFile(byte[] req) {
			int pl = Bytes.getInt(req, 48, 2), po = Bytes.getInt(req, 50, 2);
			int pos = Bytes.getInt(req, 56, 4), len = Bytes.getInt(req, 60, 4);
			byte[] f = req[46] != 0 ? null : nas.fileServer.file(new String(req, po, pl, StandardCharsets.UTF_8));
			if (f == null)
				return reply(req, FILE_OPEN_FAILED, new byte[0]);
			int n = Math.max(0, Math.min(len, f.length - pos));
			byte[] p = new byte[20 + n];
			Bytes.putLE(p, 8, 4, f.length);
			Bytes.putLE(p, 12, 4, pos);
			Bytes.putLE(p, 16, 4, n);
			if (n > 0)
				System.arraycopy(f, pos, p, 20, n);
			return reply(req, OK, p);
		}

		/**
		 * Writes a piece of a file of the file service (263): 46 controller slot, 48-49 path
		 * length, 50-51 its offset, 52 piece length, 56 its offset, 60 file size, 64 position
		 * (0 starts the file anew). Slot B, or a position past the end, cannot be opened (359).
		 */
		byte[] importNasFile(byte[] req) {
			int pl = Bytes.getInt(req, 48, 2), po = Bytes.getInt(req, 50, 2);
			int len = Bytes.getInt(req, 52, 4), dataOff = Bytes.getInt(req, 56, 4), pos = Bytes.getInt(req, 64, 4);
			if (req[46] != 0 || !nas.fileServer.write(new String(req, po, pl, StandardCharsets.UTF_8), pos, Bytes.copy(req, dataOff, len)))
				return reply(req, FILE_OPEN_FAILED, new byte[0]);
			return reply(req, OK, new byte[0]);
		}

		/**
		 * Jobs that return at once (0x51): 44 operation, 1 starts the quick command carried from
		 * 56 (length at 48; the quick clear of every SED disk), reply 44 status, 45 command index;
		 * 0 polls the job whose index is at 45, reply 48 status (1 running, 3 done, 4 failed), 54-55
		 * offset of the response, whose 6-7 hold the step. The quick command itself (0x200:
		 * 44 = 1 shuts the array down after the erase) needs no state here.
		 */
		byte[] quickJob(byte[] req) {
			int op = req[44] & 0xFF;
			if (op == 1) {
				byte[] p = new byte[8];
				p[5] = (byte) controller.startQuickClear();
				return reply(req, OK, p);
			}
			int[] st = controller.pollQuickClear(req[45] & 0xFF);
			byte[] p = new byte[24];
			p[8] = (byte) st[1];
			Bytes.putLE(p, 14, 2, 16);
			Bytes.putLE(p, 22, 2, st[0]);
			return reply(req, OK, p);
		}

		/**
		 * Login reply: 40 supported protocol major, 41 minor, 44-46 agent version, 48 in-band
		 * flag (0: this agent is reached over the network, out-of-band).
		 */
		byte[] login(byte[] req) {
			byte[] p = new byte[12];
			p[0] = PROTO_MAJ;
			p[1] = PROTO_MIN;
			p[4] = VER_MAJ;
			p[5] = VER_MIN;
			p[6] = VER_ENG;
			p[8] = 0;
			return reply(req, OK, p);
		}

		/**
		 * The agent's controller list: one 64-byte record (protocol 4.0 form): +0 path, +1 type,
		 * +4 device id, +8 IPv4 address, +52 controller unique id.
		 */
		byte[] allComm(byte[] req) {
			byte[] p = new byte[64];
			p[0] = 0;
			p[1] = 0;
			Bytes.putLE(p, 4, 4, controller.uid);
			byte[] ip = so.getLocalAddress().getAddress();
			System.arraycopy(ip, 0, p, 8, Math.min(ip.length, 16));
			Bytes.putLE(p, 52, 4, controller.uid);
			return reply(req, OK, p);
		}

		/** Password at 52 (length byte at 48). force: take the lock even when another client holds it. */
		byte[] lock(byte[] req, boolean force) {
			int len = req[48] & 0xFF;
			String pwd = new String(req, 52, Math.min(len, req.length - 56), StandardCharsets.UTF_8);
			if (!controller.checkPassword(pwd))
				return reply(req, PASSWORD_NEEDED, new byte[0]);
			synchronized (RaidAgentStub.this) {
				if (!force && lockHolder != null && lockHolder != this)
					return reply(req, LOCK_FAIL, new byte[0]);
				lockHolder = this;
			}
			return reply(req, OK, new byte[0]);
		}

		byte[] lockAnyway(byte[] req) {
			synchronized (RaidAgentStub.this) {
				lockHolder = this;
			}
			return reply(req, OK, new byte[0]);
		}

		/** Authenticate (72): password length at 48, password from 52 (as the lock commands). */
		byte[] authenticate(byte[] req) {
			int len = req[48] & 0xFF;
			String pwd = new String(req, 52, Math.max(0, Math.min(len, req.length - 56)), StandardCharsets.UTF_8);
			return reply(req, controller.checkPassword(pwd) ? OK : PASSWORD_NEEDED, new byte[0]);
		}

		/** Event index reply: 44 next, 48 last, 52 sync, 56 earliest index. */
		byte[] eventIndexPayload() {
			byte[] p = new byte[20];
			long[] ix = controller.events.indexes();
			Bytes.putLE(p, 4, 4, ix[0]);
			Bytes.putLE(p, 8, 4, ix[1]);
			Bytes.putLE(p, 12, 4, ix[1]);
			Bytes.putLE(p, 16, 4, ix[2]);
			return p;
		}

		/** Action log index reply: 48 next, 52 last, 56 earliest index. */
		byte[] actionIndexPayload() {
			byte[] p = new byte[20];
			long[] ix = controller.actions.indexes();
			Bytes.putLE(p, 8, 4, ix[0]);
			Bytes.putLE(p, 12, 4, ix[1]);
			Bytes.putLE(p, 16, 4, ix[2]);
			return p;
		}

		/**
		 * An event or action log entry the client writes (26): the 532-byte body from 44 (state,
		 * severity, source, flags at +23: 0x20 = action log, 0x40 internal event, event id at +24,
		 * data from +32) is kept as a 528-byte record; the reply gives its index at 44. An error or
		 * critical event sounds the controller's buzzer.
		 */
		byte[] generateEvent(byte[] req) {
			byte[] rec = Bytes.copy(req, 44, EventLog.RECORD_SIZE);
			boolean action = (req[44 + 23] & 0x20) != 0;
			// the controller stamps the record with its time: 16-17 year, 18 month, 19 day,
			// 20 hour, 21 minute, 22 second
			java.time.LocalDateTime t = java.time.LocalDateTime.ofEpochSecond(controller.localTime(), 0, java.time.ZoneOffset.UTC);
			Bytes.putLE(rec, 16, 2, t.getYear());
			rec[18] = (byte) t.getMonthValue();
			rec[19] = (byte) t.getDayOfMonth();
			rec[20] = (byte) t.getHour();
			rec[21] = (byte) t.getMinute();
			rec[22] = (byte) t.getSecond();
			// flag 0x40: an internal event, kept in the controller's internal event log
			boolean internal = !action && (req[44 + 23] & 0x40) != 0;
			EventLog log = action ? controller.actions : internal ? controller.internal : controller.events;
			log.add(rec);
			if (!action)
				controller.alarm(rec[1] & 0xFF);
			byte[] p = new byte[8];
			Bytes.putLE(p, 4, 4, log.indexes()[1]);
			return reply(req, OK, p);
		}

		/**
		 * NTP check through a network interface (261): 48-49 10, 52-53 offset and 54-55 length of
		 * the interface name. Reply 48-49: 0 success, 1 ping unreachable, 2 fail. The servers are
		 * those of /cfg/sntp.cfg ({"servers":[...]}); none answers from this machine, so a
		 * configured server is unreachable and no server at all is a failure.
		 */
		byte[] ntpState(byte[] req) {
			int nameOff = Bytes.getInt(req, 52, 2), nameLen = Bytes.getInt(req, 54, 2);
			if (nameLen == 0 || nameOff + nameLen > req.length - 4)
				return reply(req, NOT_SUPPORTED, new byte[0]);
			byte[] cfg;
			synchronized (files) {
				cfg = files.get("/cfg/sntp.cfg");
			}
			int servers = 0;
			if (cfg != null) {
				try {
					servers = new org.json.JSONObject(new String(cfg, StandardCharsets.UTF_8).trim()).optJSONArray("servers").length();
				} catch (Exception e) {
					servers = 0;
				}
			}
			byte[] p = new byte[12];
			Bytes.putLE(p, 8, 2, servers > 0 ? 1 : 2);
			return reply(req, OK, p);
		}

		/** Firmware interface version: 44-45 product, 46 major, 47 minor. */
		byte[] version(byte[] req) {
			byte[] p = new byte[8];
			Bytes.putLE(p, 4, 2, 209);
			p[6] = VER_MAJ;
			p[7] = VER_MIN;
			return reply(req, OK, p);
		}

		/**
		 * Misc information (2004): info type at 48; the answer from reply byte 52. Type 3 = the
		 * real model name (length byte, then the text), type 7 the name of the file that keeps the
		 * host alias groups (length (4), then the name from 56), type 8 the buzzer (bit 0:
		 * sounding); other types read as zero.
		 */
		byte[] miscInfo(byte[] req) {
			int type = req[48] & 0xFF;
			byte[] p = new byte[64];
			if (type == 3) {
				byte[] m = controller.model.getBytes(StandardCharsets.UTF_8);
				p[12] = (byte) m.length;
				System.arraycopy(m, 0, p, 13, Math.min(m.length, 50));
			} else if (type == 8) {
				p[12] = (byte) (controller.buzzerOn() ? 1 : 0);
			} else if (type == 7) {
				byte[] m = GROUP_SET_FILE.getBytes(StandardCharsets.UTF_8);
				Bytes.putLE(p, 12, 4, m.length);
				System.arraycopy(m, 0, p, 16, m.length);
			}
			return reply(req, OK, p);
		}

		/**
		 * Event token (79): 44 the log (1 the event log, 2 the internal event log), 48 the last
		 * index the client holds. Reply 44 token status, 48 the index to read from: 0 and the next
		 * index when the log still holds every event after the one given; 1 and the earliest index
		 * when events after it were dropped (cleared) or the index is past the newest event.
		 */
		byte[] token(byte[] req) {
			int type = req[44] & 0xFF;
			if (type != 1 && type != 2)
				return reply(req, NOT_SUPPORTED, new byte[0]);
			long[] ix = (type == 1 ? controller.events : controller.internal).indexes();
			long last = (int) Bytes.getLE(req, 48, 4);
			boolean whole = last + 1 >= ix[2] && last + 1 <= ix[0];
			byte[] p = new byte[12];
			p[4] = (byte) (whole ? 0 : 1);
			Bytes.putLE(p, 8, 4, whole ? last + 1 : ix[2]);
			return reply(req, OK, p);
		}

		/**
		 * Logical drive rescue (0x201): 40 device id, 44-45 operation, 52 logical drive id, 60
		 * member index, 84 state. Reply 44-45 the operation, 46-47 the value read.
		 */
		byte[] ldRescue(byte[] req) {
			int op = Bytes.getInt(req, 44, 2);
			int[] rc = controller.ldRescue(op, Bytes.getInt(req, 52, 4), Bytes.getInt(req, 60, 4), Bytes.getInt(req, 84, 4));
			if (rc[0] < 0)
				return reply(req, NOT_SUPPORTED, new byte[0]);
			byte[] p = new byte[16];
			Bytes.putLE(p, 4, 2, op);
			Bytes.putLE(p, 6, 2, rc[1]);
			return reply(req, OK, p);
		}

		/**
		 * Core dumps of the controller (259): 40-41 mode, 44-45 name length, 46-47 its offset from
		 * 40, 48 read position, 56 data length. Mode 0 lists the dumps (reply 44 count, then a
		 * 2-byte name length and the name each), 1 reads a piece of one (reply 44 file size, 48
		 * piece length, data from 56; 358 when there is no such dump), 3 deletes every dump. Forced
		 * dumps (mode 2) are not in the feature map.
		 */
		byte[] coreDump(byte[] req) {
			int mode = Bytes.getInt(req, 40, 2);
			int nl = Bytes.getInt(req, 44, 2), no = 40 + Bytes.getInt(req, 46, 2);
			String name = no + nl <= req.length - 4 ? new String(req, no, nl, StandardCharsets.UTF_8) : "";
			Map<String, byte[]> dumps = controller.coreDumps;
			synchronized (dumps) {
				if (mode == 0) {
					java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
					byte[] head = new byte[8];
					Bytes.putLE(head, 4, 4, dumps.size());
					o.write(head, 0, 8);
					for (String n : dumps.keySet()) {
						byte[] t = n.getBytes(StandardCharsets.UTF_8);
						o.write(t.length & 0xFF);
						o.write(t.length >> 8);
						o.write(t, 0, t.length);
					}
					return reply(req, OK, o.toByteArray());
				}
				if (mode == 1) {
					byte[] f = dumps.get(name);
					if (f == null)
						return reply(req, FILE_NOT_FOUND, new byte[0]);
					int pos = Bytes.getInt(req, 48, 4);
					int n = Math.max(0, Math.min(Bytes.getInt(req, 56, 4), f.length - pos));
					byte[] p = new byte[16 + n];
					Bytes.putLE(p, 4, 4, f.length);
					Bytes.putLE(p, 8, 4, n);
					if (n > 0)
						System.arraycopy(f, pos, p, 16, n);
					return reply(req, OK, p);
				}
				if (mode == 3) {
					dumps.clear();
					return reply(req, OK, new byte[0]);
				}
			}
			return reply(req, NOT_SUPPORTED, new byte[0]);
		}

		/**
		 * Directory list of the agent's files (2009): 44 path length, the path from 48. Reply 46
		 * entry count, entries from 48: total length (2), name length (2), flags (2, bit 0 a
		 * directory), the name. The files named below the path are listed, a folder once.
		 */
		byte[] fileList(byte[] req) {
			int pl = Bytes.getInt(req, 44, 4);
			String dir = 48 + pl <= req.length - 4 ? new String(req, 48, pl, StandardCharsets.UTF_8) : "";
			String prefix = dir.endsWith("/") ? dir : dir + "/";
			Map<String, Boolean> entries = new java.util.TreeMap<String, Boolean>();
			synchronized (files) {
				for (String f : files.keySet()) {
					if (!f.startsWith(prefix) || f.length() == prefix.length())
						continue;
					String rest = f.substring(prefix.length());
					int slash = rest.indexOf('/');
					entries.merge(slash < 0 ? rest : rest.substring(0, slash), slash >= 0, Boolean::logicalOr);
				}
			}
			java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
			byte[] head = new byte[8];
			Bytes.putLE(head, 6, 2, entries.size());
			o.write(head, 0, 8);
			for (Map.Entry<String, Boolean> e : entries.entrySet()) {
				byte[] t = e.getKey().getBytes(StandardCharsets.UTF_8);
				byte[] h = new byte[6];
				Bytes.putLE(h, 0, 2, 6 + t.length);
				Bytes.putLE(h, 2, 2, t.length);
				Bytes.putLE(h, 4, 2, e.getValue() ? 1 : 0);
				o.write(h, 0, 6);
				o.write(t, 0, t.length);
			}
			return reply(req, OK, o.toByteArray());
		}

		/**
		 * Pass-through (3 with the lock, 4 without): device id at 40, IPB length at 44, the EI
		 * command from 48. The EI reply is the payload.
		 */
		byte[] passThrough(byte[] req, boolean withLock) {
			int len = Bytes.getInt(req, 44, 2);
			if (len <= 0 || 48 + len > req.length - 4)
				len = req.length - 4 - 48;
			byte[] ipb = Bytes.copy(req, 48, len);
			boolean secondary = (req[46] & 0xFF) == 2;
			byte[] ei = controller.ei(ipb, secondary);
			return reply(req, OK, ei);
		}

		/**
		 * Remote link check (2011): 44 serial, 48 mode, 52 packet count, 56 packets outstanding, 60
		 * remote controller uid, 64-65 timeout (s). Mode bit 0 ends the check of the serial (every
		 * check with serial 0); otherwise serial 0 starts a check (bit 1 to the remote's primary
		 * controller, bit 2 go on after a failed link) and any other serial asks its report. Reply
		 * 44 serial, 50-51 status, 54 entry count, 55 entry size, the entries from 56.
		 */
		byte[] remoteLinkCheck(byte[] req) {
			int sn = Bytes.getInt(req, 44, 4), mode = req[48] & 0xFF;
			if ((mode & 1) != 0)
				return reply(req, controller.endLinkCheck(sn) ? OK : NOT_SUPPORTED, new byte[16]);
			if (sn != 0)
				return reply(req, OK, controller.linkCheckReport(sn));
			sn = controller.startLinkCheck(Bytes.getInt(req, 60, 4), (mode & 2) != 0, (mode & 4) != 0, Bytes.getInt(req, 64, 2),
					Bytes.getInt(req, 52, 4), Bytes.getInt(req, 56, 4));
			if (sn == 0)
				return reply(req, NOT_SUPPORTED, new byte[0]);
			byte[] p = new byte[16];
			Bytes.putLE(p, 4, 4, sn);
			return reply(req, OK, p);
		}

		/**
		 * Dummy assign of the remote's host addresses (2012): 44 address count, the entries from 48:
		 * 2 address type (1 IPv4, 3 IPv6), the address from 4.
		 */
		byte[] dummyAssign(byte[] req) {
			List<byte[]> addresses = new ArrayList<byte[]>();
			int pos = 48;
			for (int i = 0; i < (req[44] & 0xFF); i++) {
				int type = pos + 4 <= req.length - 4 ? req[pos + 2] : 0;
				int len = type == 1 ? 4 : type == 3 ? 16 : 0;
				if (len == 0 || pos + 4 + len > req.length - 4)
					return reply(req, NOT_SUPPORTED, new byte[0]);
				addresses.add(Bytes.copy(req, pos + 4, len));
				pos += 4 + len;
			}
			controller.dummyAssign(addresses);
			return reply(req, OK, new byte[0]);
		}

		/**
		 * NAS command over the agent (0x100): request type at 45 (0 get, 1 set, 2 next piece),
		 * offset at 54, command length at 58, command from 60. Reply: 44-47 NAS status,
		 * 56 total length, 60 offset, 64 piece length, text from 68.
		 */
		byte[] nasOverAgent(byte[] req) {
			int reqType = req[45] & 0xFF;
			int offset = Bytes.getInt(req, 54, 4);
			int cmdLen = Bytes.getInt(req, 58, 2);
			String cmd = new String(req, 60, Math.max(0, Math.min(cmdLen, req.length - 64)), StandardCharsets.UTF_8);
			if (reqType != 2 || offset == 0)
				nasText = nas.answer(cmd).getBytes(StandardCharsets.UTF_8);
			int piece = Math.max(0, Math.min(8 * 1024, nasText.length - offset));
			byte[] p = new byte[28 + piece];
			Bytes.putLE(p, 16, 4, nasText.length);
			Bytes.putLE(p, 20, 4, offset);
			Bytes.putLE(p, 24, 4, piece);
			if (piece > 0)
				System.arraycopy(nasText, offset, p, 28, piece);
			return reply(req, OK, p);
		}
	}

	void releaseLock(Conn c) {
		synchronized (this) {
			if (lockHolder == c)
				lockHolder = null;
		}
	}

	public static void main(String[] args) throws Exception {
		int port = DEFAULT_PORT, nasPort = DEFAULT_NAS_PORT;
		String model = Controller.DEFAULT_MODEL;
		String uid = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-port") && i + 1 < args.length)
				port = Integer.parseInt(args[++i]);
			else if (args[i].equals("-nasport") && i + 1 < args.length)
				nasPort = Integer.parseInt(args[++i]);
			else if (args[i].equals("-model") && i + 1 < args.length)
				model = args[++i];
			else if (args[i].equals("-uid") && i + 1 < args.length)
				uid = args[++i];
		}
		RaidAgentStub stub = new RaidAgentStub(port, nasPort, model);
		if (uid != null)
			stub.controller.setUid((int) Long.parseLong(uid, 16));
		stub.start();
		System.out.println("RAID agent stand-in (" + model + ", uid " + Integer.toHexString(stub.controller.uid).toUpperCase() + ") on 127.0.0.1:" + port + ", NAS on 127.0.0.1:" + nasPort);
		Thread.currentThread().join();
	}
}
