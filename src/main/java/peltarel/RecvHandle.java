package peltarel;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.Arrays;

import org.apache.log4j.Logger;

import peltarel.data.DataServer;

import xdr.Xdr;
import xdr.XdrException;

/**
 * Client side of one connection to an NDMP server (wellano.Server): DataServer writes its
 * requests to writeChl, and a reader thread hands every reply to the DataServer waiting for it
 * (recPack) and every message the server sends on its own (notify, log, file history) to the
 * DataServer's observers. A connection lost without closeAndUnregister is reported through
 * DataServer.notifyConnBroken.
 */
public class RecvHandle {
	static Logger log = Logger.getLogger("ndmp_log");

	/** port of the NDMP server */
	public static final int NDMP_PORT = 59684;

	public WritableByteChannel writeChl;
	Socket sock;
	/**
	 * Volatile because the reader thread and closeAndUnregister write these fields while other
	 * threads read them.
	 */
	volatile boolean connected = false;
	volatile boolean closing = false;

	public RecvHandle() {
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Connects to the server of ds and starts reading for it.
	 * @param timeoutsec connect timeout in seconds
	 */
	public void connectAndRegister(final DataServer ds, int timeoutsec) throws XdrException {
		try {
			sock = new Socket();
			// timeoutsec is in seconds, so 5 gives a 5000 ms connect limit.
			sock.connect(new InetSocketAddress(ds.ip, NDMP_PORT), timeoutsec * 1000);
			writeChl = Channels.newChannel(sock.getOutputStream());
		} catch (IOException e) {
			log.debug("", e);
			try {
				sock.close();
			} catch (IOException e1) {
			}
			throw new XdrException("Connect to " + ds.ip + " failed: " + e.getMessage(), -1, -1, 1507328);
		}
		connected = true;

		Thread reader = new Thread("RecvHandle " + ds.ip) {
			public void run() {
				receive(ds);
			}
		};
		// Daemon, so a reader blocked on the socket does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	void receive(DataServer ds) {
		try {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			while (true) {
				ByteBuffer buf = readRecord(in);
				Object pack;
				try {
					pack = Xdr.toObj(buf);
				} catch (XdrException e) {
					// A message that fails to decode is logged with its message number and
					// skipped; the connection stays up.
					log.debug("message 0x" + Integer.toHexString(buf.getInt(Xdr.MESSAGE_POS)) + " not decoded");
					continue;
				}
				if (pack == null)
					continue;
				log.debug("Recv:" + pack.getClass().getName());

				// A non-zero message type marks a reply to a request. Type 0 is a message the
				// server sends on its own.
				if (buf.getInt(Xdr.MESSAGE_TYPE_POS) != 0) {
					// a reply: wake the request waiting for it
					synchronized (ds) {
						// Holds one reply only; the waiting request picks it up under the same
						// lock.
						ds.recPack = pack;
						ds.notifyAll();
					}
				} else {
					ds.notifyCall(pack);
				}
			}
		} catch (Exception e) {
			if (!closing)
				log.debug("connection lost: " + e);
		} finally {
			connected = false;
			try {
				sock.close();
			} catch (IOException e) {
			}
			// Only an unexpected loss is reported, because closeAndUnregister sets closing first.
			if (!closing) {
				ds.notifyConnBroken();
			}
			synchronized (ds) {
				// Wakes any request still waiting, so it does not wait for a reply that can no
				// longer come.
				ds.notifyAll();
			}
		}
	}

	/**
	 * Reads one record (all fragments) and returns it with its record mark in front.
	 */
	ByteBuffer readRecord(DataInputStream in) throws IOException {
		byte[] body = new byte[0];
		int mark;
		do {
			mark = in.readInt();
			// The low 31 bits of each mark give the fragment length. The loop ends at the fragment
			// whose mark has the RPC_HEAD bit set.
			int len = mark & 0x7fffffff;
			int off = body.length;
			body = Arrays.copyOf(body, off + len);
			in.readFully(body, off, len);
		} while ((mark & Xdr.RPC_HEAD) == 0);

		ByteBuffer buf = ByteBuffer.allocate(body.length + 4);
		// A single mark with the total length replaces the fragment marks. For example, fragments
		// of 100 and 20 bytes give a 124-byte buffer with mark length 120.
		buf.putInt(Xdr.RPC_HEAD | body.length);
		buf.put(body);
		buf.flip();
		return buf;
	}

	/**
	 * Closes the connection of ds; no broken-connection notice follows.
	 */
	public void closeAndUnregister(DataServer ds) {
		// Set before the socket is closed, so the reader thread failing on the closed socket
		// neither logs nor reports a broken connection.
		closing = true;
		connected = false;
		try {
			if (sock != null)
				sock.close();
		} catch (IOException e) {
		}
		synchronized (ds) {
			ds.notifyAll();
		}
	}
}
