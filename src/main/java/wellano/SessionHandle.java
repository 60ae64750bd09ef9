/*
 * Serves one NDMP client connection on its own thread: run reads each XDR record from the socket,
 * decodes it, and dispatch routes requests by message number either to the tape, data, mover and
 * vendor handlers built in the constructor or to the connect and config methods here. All of them
 * share recPack (the current request), the outgoing sequence counter seq, the isAuth flag and
 * writeChl, over which replies and the server's notify and log messages go out. Authentication
 * must come before the config queries that check isAuth, and an MD5 login needs the challenge from
 * NDMP_CONFIG_GET_AUTH_ATTR first. Data connections are accepted on a background listen socket,
 * and sessionExit tears the session down once, however often it is called.
 */
package wellano;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.nio.channels.WritableByteChannel;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import ntool.Tool;

import org.apache.log4j.Logger;

import xdr.Cmd;
import xdr.Data;
import xdr.Xdr;
import xdr.XdrException;

/**
 * One client connection of the NDMP server: reads the messages, hands each request to its
 * service (tape and SCSI, data, mover, vendor IFT_ messages) and answers the connect and config
 * messages itself. The notify and log messages to the client are sent from here too.
 */
public class SessionHandle implements Runnable {
	/**
	 * Static, so every session writes to the same "ndmp_log" logger.
	 */
	static Logger log = Logger.getLogger("ndmp_log");

	/**
	 * A file backup is cut into data files (data0, data1, ...) of at most this many bytes; the
	 * file history offsets count across them.
	 */
	public static final long DATA_FILE_MAX_SIZE = 1024L * 1024 * 1024;

	/** the NDMP version this server speaks */
	public static final int NDMP_VERSION = 3;

	/** the account that the clients of this product log in with */
	static final String AUTH_ID = "root";
	/**
	 * Compared as plain text for auth type 1, hashed with the challenge for type 2, and returned
	 * by NDMP_CONNECT_SERVER_AUTH.
	 */
	static final String AUTH_PASSWORD = "<PASSWORD>";

	/** authentication types offered: none, text, MD5 */
	static final int[] AUTH_TYPES = {0, 1, 2};

	/**
	 * Gives access to the session list that sessionExit leaves.
	 */
	public Server server;
	/**
	 * The control connection; closing it in sessionExit makes the blocking read in run throw,
	 * which ends the loop.
	 */
	Socket sock;
	/**
	 * Wraps the control socket's output stream; replyError holds its lock while writing.
	 */
	public WritableByteChannel writeChl;
	/** the request being handled */
	public Object recPack;
	/** sequence number of the next message this side sends */
	public int seq = 1;
	/**
	 * Set or cleared only by NDMP_CONNECT_CLIENT_AUTH; the butype, fs, device and server-auth
	 * handlers refuse with an error while it is false.
	 */
	public boolean isAuth = false;

	/**
	 * The handlers all get this session, so they share its seq, recPack and writeChl.
	 */
	public TapeScsiHandle tape;
	public IFTHandle ift;
	public MoverHandle mover;
	public DataHandle data;
	public FhHandle fh;
	public SnapshotHandle snapshot;

	/** local data connection (data and mover in this session) */
	public Pipe pipe;
	/** TCP data connection */
	public Socket dataSock;
	/**
	 * The listener of the latest bindListenSocket call, or null; the accept thread compares itself
	 * to it to learn whether it was stopped on purpose.
	 */
	ServerSocket listenSock;

	/** MD5 challenge handed out by NDMP_CONFIG_GET_AUTH_ATTR */
	byte[] challenge;
	/**
	 * Set once, under the object's lock, by sessionExit; run, the accept thread and sessionExit
	 * itself read it.
	 */
	boolean closed = false;

	public SessionHandle(Server server, Socket sock) throws IOException {
		this.server = server;
		this.sock = sock;
		// Replies and notifications are written through this one channel for the life of the
		// session.
		writeChl = Channels.newChannel(sock.getOutputStream());

		tape = new TapeScsiHandle(this);
		ift = new IFTHandle(this);
		mover = new MoverHandle(this);
		data = new DataHandle(this);
		fh = new FhHandle(this);
		// The handlers exist before run starts, so dispatch can call them on the first message.
		log.debug("session open:" + sock.getRemoteSocketAddress());
	}

	public void run() {
		try {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			// The connected notification goes out before any request is read and takes sequence
			// number 1.
			NDMP_NOTIFY_CONNECTED(0, "NDMP server " + Server.VER_MAJOR + "." + Server.VER_MINOR + "." + Server.VER_ENG);
			while (!closed) {
				// Blocks until a whole record, every fragment of it, has arrived.
				ByteBuffer buf = readRecord(in);
				int type = buf.getInt(Xdr.MESSAGE_TYPE_POS);
				int message = buf.getInt(Xdr.MESSAGE_POS);
				// Offset 4 is just past the record mark, the header's sequence field, as the
				// layout written by replyError shows; it is kept so an error reply can name the
				// request.
				int reqSeq = buf.getInt(4);
				Object pack;
				try {
					pack = Xdr.toObj(buf);
				} catch (XdrException e) {
					log.debug("message 0x" + Integer.toHexString(message) + " not decoded:" + e.str);
					pack = null;
				}
				// Replies are dropped only after decoding; replyError itself writes a non-zero
				// type (1), and the loop treats any non-zero type as a reply.
				if (type != 0) {
					// the client sends no requests that need an answer from it
					log.debug("ignore reply message 0x" + Integer.toHexString(message));
					continue;
				}
				// A request that cannot be decoded gets the same error as one with no handler.
				if (pack == null) {
					replyError(message, reqSeq, 0x10000);
					continue;
				}
				// Must be set before dispatch, since each handler casts recPack to its own request
				// type.
				recPack = pack;
				log.debug("Recv:" + pack.getClass().getName());
				try {
					if (!dispatch(message)) {
						replyError(message, reqSeq, 0x10000);
					}
				} catch (XdrException e) {
					log.debug("", e);
				} catch (Exception e) {
					log.debug("", e);
					replyError(message, reqSeq, 0x140000);
				}
			}
		} catch (EOFException e) {
			log.debug("session closed by client");
		} catch (Exception e) {
			// Once sessionExit has run, closing the socket makes the read fail; that failure is
			// expected and not logged.
			if (!closed)
				log.debug("", e);
		} finally {
			// Runs on every exit from the loop; a second call returns at once because closed is
			// already set.
			sessionExit();
		}
	}

	/**
	 * Reads one record (all its fragments) and returns it with a record mark in front, the form
	 * Xdr.toObj reads.
	 */
	ByteBuffer readRecord(DataInputStream in) throws IOException {
		// Fragments are appended here; body.length is always the number of bytes read so far.
		byte[] body = new byte[0];
		int mark;
		do {
			// The low 31 bits are the fragment length; the loop ends after the fragment whose mark
			// has RPC_HEAD set.
			mark = in.readInt();
			int len = mark & 0x7fffffff;
			int off = body.length;
			// Keeps off + len + 4 within int range, because the result buffer adds a 4-byte mark;
			// e.g. a first fragment of 0x7ffffffc bytes is rejected, since the limit is
			// 0x7ffffffb.
			if (len > Integer.MAX_VALUE - 4 - off)
				throw new IOException("record too large");
			// the buffer grows with the bytes that arrive, not with the announced length
			while (len > 0) {
				// Each step reads at most as much as is already held (at least 65536), so memory
				// roughly doubles as data comes in: a 200000-byte fragment is read in steps of
				// 65536, 65536 and 68928.
				int n = Math.min(len, Math.max(off, 65536));
				body = Arrays.copyOf(body, off + n);
				// readFully blocks until n bytes are there, or throws EOFException if the stream
				// ends first.
				in.readFully(body, off, n);
				off += n;
				len -= n;
			}
		} while ((mark & Xdr.RPC_HEAD) == 0);

		// All fragments are joined under one mark with RPC_HEAD set, so Xdr.toObj sees a
		// single-fragment record.
		ByteBuffer buf = ByteBuffer.allocate(body.length + 4);
		buf.putInt(Xdr.RPC_HEAD | body.length);
		buf.put(body);
		// flip sets position 0 and the limit to the record's end, ready for getInt and toObj.
		buf.flip();
		return buf;
	}

	/**
	 * Hands the request in recPack to its handler.
	 * @return false if this server has no handler for the message
	 */
	boolean dispatch(int message) throws XdrException {
		// Only request types reach here; NDMP_CONFIG_GET_TAPE_INFO and NDMP_CONFIG_GET_SCSI_INFO
		// share one method told apart by a flag.
		switch (message) {
		// connect
		case Cmd.NDMP_CONNECT_OPEN: NDMP_CONNECT_OPEN(); break;
		case Cmd.NDMP_CONNECT_CLIENT_AUTH: NDMP_CONNECT_CLIENT_AUTH(); break;
		case Cmd.NDMP_CONNECT_CLOSE: NDMP_CONNECT_CLOSE(); break;
		case Cmd.NDMP_CONNECT_SERVER_AUTH: NDMP_CONNECT_SERVER_AUTH(); break;
		// config
		case Cmd.NDMP_CONFIG_GET_HOST_INFO: NDMP_CONFIG_GET_HOST_INFO(); break;
		case Cmd.NDMP_CONFIG_GET_CONNECTION_TYPE: NDMP_CONFIG_GET_CONNECTION_TYPE(); break;
		case Cmd.NDMP_CONFIG_GET_AUTH_ATTR: NDMP_CONFIG_GET_AUTH_ATTR(); break;
		case Cmd.NDMP_CONFIG_GET_BUTYPE_INFO: NDMP_CONFIG_GET_BUTYPE_INFO(); break;
		case Cmd.NDMP_CONFIG_GET_FS_INFO: NDMP_CONFIG_GET_FS_INFO(); break;
		case Cmd.NDMP_CONFIG_GET_TAPE_INFO: NDMP_CONFIG_GET_DEVICE_INFO(true); break;
		case Cmd.NDMP_CONFIG_GET_SCSI_INFO: NDMP_CONFIG_GET_DEVICE_INFO(false); break;
		case Cmd.NDMP_CONFIG_GET_SERVER_INFO: NDMP_CONFIG_GET_SERVER_INFO(); break;
		// scsi
		case Cmd.NDMP_SCSI_OPEN: tape.NDMP_SCSI_OPEN(); break;
		case Cmd.NDMP_SCSI_CLOSE: tape.NDMP_SCSI_CLOSE(); break;
		case Cmd.NDMP_SCSI_GET_STATE: tape.NDMP_SCSI_GET_STATE(); break;
		case Cmd.NDMP_SCSI_SET_TARGET: tape.NDMP_SCSI_SET_TARGET(); break;
		case Cmd.NDMP_SCSI_RESET_DEVICE: tape.NDMP_SCSI_RESET_DEVICE(); break;
		case Cmd.NDMP_SCSI_RESET_BUS: tape.NDMP_SCSI_RESET_BUS(); break;
		case Cmd.NDMP_SCSI_EXECUTE_CDB: tape.NDMP_SCSI_EXECUTE_CDB(); break;
		// tape
		case Cmd.NDMP_TAPE_OPEN: tape.NDMP_TAPE_OPEN(); break;
		case Cmd.NDMP_TAPE_CLOSE: tape.NDMP_TAPE_CLOSE(); break;
		case Cmd.NDMP_TAPE_GET_STATE: tape.NDMP_TAPE_GET_STATE(); break;
		case Cmd.NDMP_TAPE_MTIO: tape.NDMP_TAPE_MTIO(); break;
		case Cmd.NDMP_TAPE_WRITE: tape.NDMP_TAPE_WRITE(); break;
		case Cmd.NDMP_TAPE_READ: tape.NDMP_TAPE_READ(); break;
		case Cmd.NDMP_TAPE_EXECUTE_CDB: tape.NDMP_TAPE_EXECUTE_CDB(); break;
		// data
		case Cmd.NDMP_DATA_GET_STATE: data.NDMP_DATA_GET_STATE(); break;
		case Cmd.NDMP_DATA_START_BACKUP: data.NDMP_DATA_START_BACKUP(); break;
		case Cmd.NDMP_DATA_START_RECOVER: data.NDMP_DATA_START_RECOVER(); break;
		case Cmd.NDMP_DATA_ABORT: data.NDMP_DATA_ABORT(); break;
		case Cmd.NDMP_DATA_GET_ENV: data.NDMP_DATA_GET_ENV(); break;
		case Cmd.NDMP_DATA_STOP: data.NDMP_DATA_STOP(); break;
		case Cmd.NDMP_DATA_LISTEN: data.NDMP_DATA_LISTEN(); break;
		case Cmd.NDMP_DATA_CONNECT: data.NDMP_DATA_CONNECT(); break;
		// mover
		case Cmd.NDMP_MOVER_GET_STATE: mover.NDMP_MOVER_GET_STATE(); break;
		case Cmd.NDMP_MOVER_LISTEN: mover.NDMP_MOVER_LISTEN(); break;
		case Cmd.NDMP_MOVER_CONTINUE: mover.NDMP_MOVER_CONTINUE(); break;
		case Cmd.NDMP_MOVER_ABORT: mover.NDMP_MOVER_ABORT(); break;
		case Cmd.NDMP_MOVER_STOP: mover.NDMP_MOVER_STOP(); break;
		case Cmd.NDMP_MOVER_SET_WINDOW: mover.NDMP_MOVER_SET_WINDOW(); break;
		case Cmd.NDMP_MOVER_READ: mover.NDMP_MOVER_READ(); break;
		case Cmd.NDMP_MOVER_CLOSE: mover.NDMP_MOVER_CLOSE(); break;
		case Cmd.NDMP_MOVER_SET_RECORD_SIZE: mover.NDMP_MOVER_SET_RECORD_SIZE(); break;
		case Cmd.NDMP_MOVER_CONNECT: mover.NDMP_MOVER_CONNECT(); break;
		// vendor
		case Cmd.IFT_TAPE_START_SCANTASK: ift.IFT_TAPE_START_SCANTASK(); break;
		case Cmd.IFT_TAPE_STOP_SCANTASK: ift.IFT_TAPE_STOP_SCANTASK(); break;
		case Cmd.IFT_SERVER_DIR_VIEW: ift.IFT_SERVER_DIR_VIEW(); break;
		case Cmd.IFT_FILE_OPEN: ift.IFT_FILE_OPEN(); break;
		case Cmd.IFT_FILE_CLOSE: ift.IFT_FILE_CLOSE(); break;
		case Cmd.IFT_FILE_READ: ift.IFT_FILE_READ(); break;
		case Cmd.IFT_FILE_WRITE: ift.IFT_FILE_WRITE(); break;
		case Cmd.IFT_FILE_CREATE: ift.IFT_FILE_CREATE(); break;
		case Cmd.IFT_FILE_START_SCANTASK: ift.IFT_FILE_START_SCANTASK(); break;
		case Cmd.IFT_FILE_STOP_SCANTASK: ift.IFT_FILE_STOP_SCANTASK(); break;
		case Cmd.IFT_SCHEDULE_ADD: ift.IFT_SCHEDULE_ADD(); break;
		case Cmd.IFT_SCHEDULE_2ADD: ift.IFT_SCHEDULE_2ADD(); break;
		case Cmd.IFT_SCHEDULE_DEL: ift.IFT_SCHEDULE_DEL(); break;
		case Cmd.IFT_SCHEDULE_GETALL: ift.IFT_SCHEDULE_GETALL(); break;
		case Cmd.IFT_SCHEDULE_GETOLD: ift.IFT_SCHEDULE_GETOLD(); break;
		case Cmd.IFT_SCHEDULE_UPDATE_PWD: ift.IFT_SCHEDULE_UPDATE_PWD(); break;
		case Cmd.IFT_SCHEDULE_RESET: ift.IFT_SCHEDULE_RESET(); break;
		case Cmd.IFT_SCHEDULE_TIMEZONE: ift.IFT_SCHEDULE_TIMEZONE(); break;
		case Cmd.IFT_SNAPSHOT_CREATE: ift.IFT_SNAPSHOT_CREATE(); break;
		case Cmd.IFT_WRITE_TAPE_HEADER: ift.IFT_WRITE_TAPE_HEADER(); break;
		case Cmd.IFT_READ_TAPE_HEADER: ift.IFT_READ_TAPE_HEADER(); break;
		case Cmd.IFT_GET_EVENT: ift.IFT_GET_EVENT(); break;
		case Cmd.IFT_REMOVE_EVENT: ift.IFT_REMOVE_EVENT(); break;
		default:
			// run answers a false result with an error reply.
			return false;
		}
		return true;
	}

	/**
	 * Answers a request that has no handler (or could not be decoded) with a bare reply header
	 * carrying the error.
	 */
	void replyError(int message, int reqSeq, int error) {
		// HEAD_SIZE includes the 4-byte record mark plus the six header ints written below.
		ByteBuffer buf = ByteBuffer.allocate(Xdr.HEAD_SIZE);
		// The mark's length leaves out the mark itself; RPC_HEAD marks this as the only fragment.
		buf.putInt(Xdr.RPC_HEAD | (Xdr.HEAD_SIZE - 4));
		// Error replies use the same outgoing counter as every other message this side sends.
		buf.putInt(seq++);
		// Seconds since the epoch, cast to int.
		buf.putInt((int) (new Date().getTime() / 1000));
		// Message type 1, the non-zero kind that run treats as a reply.
		buf.putInt(1);
		buf.putInt(message);
		// Echoes the request's sequence so the client can match the error to its request.
		buf.putInt(reqSeq);
		buf.putInt(error);
		buf.flip();
		try {
			// The header is written in a loop under the channel's lock, so its bytes are not mixed
			// with other writers that take the same lock.
			synchronized (writeChl) {
				while (buf.hasRemaining())
					writeChl.write(buf);
			}
		} catch (IOException e) {
			log.debug("", e);
		}
	}

	/********************************************************************
	 * Connect
	 *******************************************************************/

	public void NDMP_CONNECT_OPEN() throws XdrException {
		Data.NDMP_CONNECT_OPEN_REQUEST req = (Data.NDMP_CONNECT_OPEN_REQUEST) recPack;
		Data.NDMP_CONNECT_OPEN_REPLY reply = (Data.NDMP_CONNECT_OPEN_REPLY) Xdr.initData("NDMP_CONNECT_OPEN_REPLY", seq++);
		// Each handler copies the request's sequence into reply_sequence so the client can pair
		// reply and request.
		reply.head.reply_sequence = req.head.sequence;

		// Any version other than 3 is refused with an error in both the header and the body, but
		// the reply is still sent.
		if (req.protocol_version != NDMP_VERSION) {
			reply.head.error = 0x90000;
			reply.error = 0x90000;
		}
		Xdr.sendData(writeChl, reply);
	}

	public void NDMP_CONNECT_CLIENT_AUTH() throws XdrException {
		Data.NDMP_CONNECT_CLIENT_AUTH_REQUEST req = (Data.NDMP_CONNECT_CLIENT_AUTH_REQUEST) recPack;
		Data.NDMP_CONNECT_CLIENT_AUTH_REPLY reply = (Data.NDMP_CONNECT_CLIENT_AUTH_REPLY) Xdr.initData("NDMP_CONNECT_CLIENT_AUTH_REPLY", seq++);
		reply.head.reply_sequence = req.head.sequence;

		// Stays 0 only when authentication succeeds.
		int error = 0;
		Data.ndmp_auth_data auth = req.auth_data;
		// For a missing auth_data or an unknown type isAuth is left as it was; for types 1 and 2
		// it is reassigned, so a failed attempt clears an earlier success.
		if (auth == null) {
			error = 0x90000;
		} else if (auth.auth_type == 0) {
			// Type 0 is accepted with no credentials at all.
			isAuth = true;
		} else if (auth.auth_type == 1) {
			Data.ndmp_auth_data_1 text = (Data.ndmp_auth_data_1) auth.ndmp_auth_data_d_auth_type;
			isAuth = text != null && AUTH_ID.equals(text.auth_id) && AUTH_PASSWORD.equals(text.auth_password);
			if (!isAuth)
				error = 0x40000;
		} else if (auth.auth_type == 2) {
			Data.ndmp_auth_data_2 md5 = (Data.ndmp_auth_data_2) auth.ndmp_auth_data_d_auth_type;
			// MD5 needs the challenge handed out by the latest NDMP_CONFIG_GET_AUTH_ATTR; without
			// one, challenge is null and the login fails.
			isAuth = md5 != null && challenge != null && AUTH_ID.equals(md5.auth_id)
					&& Arrays.equals(Xdr.md5Digest(challenge, AUTH_PASSWORD), md5.auth_digest_fix16);
			if (!isAuth)
				error = 0x40000;
		} else {
			error = 0x90000;
		}
		log.debug("client auth type:" + (auth == null ? -1 : auth.auth_type) + " result:" + isAuth);

		reply.head.error = error;
		reply.error = error;
		Xdr.sendData(writeChl, reply);
	}

	/**
	 * The client closes the connection; NDMP sends no reply to this message.
	 */
	public void NDMP_CONNECT_CLOSE() {
		log.debug("NDMP_CONNECT_CLOSE");
		// dispatch still returns true, and the run loop stops because closed is now set.
		sessionExit();
	}

	/**
	 * The client asks the server to prove itself: the answer is the server's account under the
	 * requested authentication type.
	 */
	public void NDMP_CONNECT_SERVER_AUTH() throws XdrException {
		Data.NDMP_CONNECT_SERVER_AUTH_REQUEST req = (Data.NDMP_CONNECT_SERVER_AUTH_REQUEST) recPack;
		Data.NDMP_CONNECT_SERVER_AUTH_REPLY reply = (Data.NDMP_CONNECT_SERVER_AUTH_REPLY) Xdr.initData("NDMP_CONNECT_SERVER_AUTH_REPLY", seq++);
		reply.head.reply_sequence = req.head.sequence;

		// Only an authenticated client gets the server's credentials.
		if (!isAuth) {
			reply.head.error = 0x40000;
			Xdr.sendData(writeChl, reply);
			return;
		}

		Data.ndmp_auth_data result = new Data.ndmp_auth_data();
		// A missing client_attr becomes type -1, which falls to the default branch's error.
		result.auth_type = req.client_attr == null ? -1 : req.client_attr.auth_type;
		switch (result.auth_type) {
		case 0:
			break;
		case 1:
			Data.ndmp_auth_data_1 text = new Data.ndmp_auth_data_1();
			text.auth_id = AUTH_ID;
			text.auth_password = AUTH_PASSWORD;
			result.ndmp_auth_data_d_auth_type = text;
			break;
		case 2:
			Data.ndmp_auth_data_2 md5 = new Data.ndmp_auth_data_2();
			md5.auth_id = AUTH_ID;
			// The digest is built from the challenge the client sent, not from the server's own
			// challenge.
			md5.auth_digest_fix16 = Xdr.md5Digest(req.client_attr.challenge_fix64, AUTH_PASSWORD);
			result.ndmp_auth_data_d_auth_type = md5;
			break;
		default:
			reply.head.error = 0x90000;
			Xdr.sendData(writeChl, reply);
			return;
		}
		reply.server_result = result;
		Xdr.sendData(writeChl, reply);
	}

	/********************************************************************
	 * Config
	 *******************************************************************/

	public void NDMP_CONFIG_GET_HOST_INFO() throws XdrException {
		Data.NDMP_CONFIG_GET_HOST_INFO_REQUEST req = (Data.NDMP_CONFIG_GET_HOST_INFO_REQUEST) recPack;
		Data.NDMP_CONFIG_GET_HOST_INFO_REPLY reply = (Data.NDMP_CONFIG_GET_HOST_INFO_REPLY) Xdr.initData("NDMP_CONFIG_GET_HOST_INFO_REPLY", seq++);
		reply.head.reply_sequence = req.head.sequence;

		try {
			// If the local host name cannot be resolved, the name of the socket's local address is
			// used.
			reply.hostname = InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			reply.hostname = sock.getLocalAddress().getHostName();
		}
		reply.os_type = System.getProperty("os.name");
		reply.os_vers = System.getProperty("os.version");
		// hostid is the host's IP as a hex string built by Tool.
		reply.hostid = Tool.getHexBytesString(Tool.getRealHostIp());
		Xdr.sendData(writeChl, reply);
	}

	public void NDMP_CONFIG_GET_CONNECTION_TYPE() throws XdrException {
		Data.NDMP_CONFIG_GET_CONNECTION_TYPE_REQUEST req = (Data.NDMP_CONFIG_GET_CONNECTION_TYPE_REQUEST) recPack;
		Data.NDMP_CONFIG_GET_CONNECTION_TYPE_REPLY reply = (Data.NDMP_CONFIG_GET_CONNECTION_TYPE_REPLY) Xdr.initData("NDMP_CONFIG_GET_CONNECTION_TYPE_REPLY", seq++);
		reply.head.reply_sequence = req.head.sequence;

		// local (pipe in one session) and TCP
		reply.addr_types = new int[] {0, 1};
		Xdr.sendData(writeChl, reply);
	}

	public void NDMP_CONFIG_GET_AUTH_ATTR() throws XdrException {
		Data.NDMP_CONFIG_GET_AUTH_ATTR_REQUEST req = (Data.NDMP_CONFIG_GET_AUTH_ATTR_REQUEST) recPack;
		Data.NDMP_CONFIG_GET_AUTH_ATTR_REPLY reply = (Data.NDMP_CONFIG_GET_AUTH_ATTR_REPLY) Xdr.initData("NDMP_CONFIG_GET_AUTH_ATTR_REPLY", seq++);
		reply.head.reply_sequence = req.head.sequence;

		// Only types 0 to 2, the indexes of AUTH_TYPES, are accepted; e.g. auth_type 3 is answered
		// with an error and no attributes.
		if (req.auth_type < 0 || req.auth_type >= AUTH_TYPES.length) {
			reply.head.error = 0x90000;
			reply.error = 0x90000;
			Xdr.sendData(writeChl, reply);
			return;
		}
		reply.server_attr = new Data.ndmp_auth_attr();
		reply.server_attr.auth_type = req.auth_type;
		if (req.auth_type == 2) {
			// Each call draws a fresh 64-byte challenge and overwrites the last, so
			// NDMP_CONNECT_CLIENT_AUTH must answer the most recent one.
			challenge = new byte[64];
			new SecureRandom().nextBytes(challenge);
			reply.server_attr.challenge_fix64 = challenge;
		}
		Xdr.sendData(writeChl, reply);
	}

	public void NDMP_CONFIG_GET_BUTYPE_INFO() throws XdrException {
		Data.NDMP_CONFIG_GET_BUTYPE_INFO_REQUEST req = (Data.NDMP_CONFIG_GET_BUTYPE_INFO_REQUEST) recPack;
		Data.NDMP_CONFIG_GET_BUTYPE_INFO_REPLY reply = (Data.NDMP_CONFIG_GET_BUTYPE_INFO_REPLY) Xdr.initData("NDMP_CONFIG_GET_BUTYPE_INFO_REPLY", seq++);
		reply.head.reply_sequence = req.head.sequence;

		if (!isAuth) {
			reply.head.error = 0x40000;
			Xdr.sendData(writeChl, reply);
			return;
		}
		reply.butype_info = DataHandle.initButypes();
		Xdr.sendData(writeChl, reply);
	}

	public void NDMP_CONFIG_GET_FS_INFO() throws XdrException {
		Data.NDMP_CONFIG_GET_FS_INFO_REQUEST req = (Data.NDMP_CONFIG_GET_FS_INFO_REQUEST) recPack;
		Data.NDMP_CONFIG_GET_FS_INFO_REPLY reply = (Data.NDMP_CONFIG_GET_FS_INFO_REPLY) Xdr.initData("NDMP_CONFIG_GET_FS_INFO_REPLY", seq++);
		reply.head.reply_sequence = req.head.sequence;

		if (!isAuth) {
			reply.head.error = 0x40000;
			Xdr.sendData(writeChl, reply);
			return;
		}
		File[] roots = File.listRoots();
		// One entry per filesystem root that the JVM reports; no roots gives an empty array.
		reply.fs_info = new Data.ndmp_fs_info[roots.length];
		for (int i = 0; i < roots.length; i++) {
			Data.ndmp_fs_info fs = new Data.ndmp_fs_info();
			// the inode counts are not known
			fs.invalid = 0x08 | 0x10;
			fs.fs_type = System.getProperty("os.name");
			fs.fs_logical_device = roots[i].getAbsolutePath();
			fs.fs_physical_device = roots[i].getAbsolutePath();
			fs.total_size = roots[i].getTotalSpace();
			fs.avail_size = roots[i].getUsableSpace();
			// used_size is total minus free space, while avail_size is the usable space, which may
			// be smaller than the free space.
			fs.used_size = fs.total_size - roots[i].getFreeSpace();
			// A root reporting a total size of 0 is listed as offline.
			fs.fs_status = fs.total_size > 0 ? "online" : "offline";
			reply.fs_info[i] = fs;
		}
		Xdr.sendData(writeChl, reply);
	}

	/**
	 * NDMP_CONFIG_GET_TAPE_INFO (tape drives) and NDMP_CONFIG_GET_SCSI_INFO (media changers).
	 * The devices are found through the native library; without it the answer is NOT_SUPPORTED.
	 */
	void NDMP_CONFIG_GET_DEVICE_INFO(boolean tapeInfo) throws XdrException {
		Object reply;
		Data.ndmp_header head;
		Object req = recPack;
		// The reply type is chosen first so that both error paths below can send it through the
		// shared head.
		if (tapeInfo) {
			Data.NDMP_CONFIG_GET_TAPE_INFO_REPLY r = (Data.NDMP_CONFIG_GET_TAPE_INFO_REPLY) Xdr.initData("NDMP_CONFIG_GET_TAPE_INFO_REPLY", seq++);
			r.head.reply_sequence = ((Data.NDMP_CONFIG_GET_TAPE_INFO_REQUEST) req).head.sequence;
			reply = r;
			head = r.head;
		} else {
			Data.NDMP_CONFIG_GET_SCSI_INFO_REPLY r = (Data.NDMP_CONFIG_GET_SCSI_INFO_REPLY) Xdr.initData("NDMP_CONFIG_GET_SCSI_INFO_REPLY", seq++);
			r.head.reply_sequence = ((Data.NDMP_CONFIG_GET_SCSI_INFO_REQUEST) req).head.sequence;
			reply = r;
			head = r.head;
		}

		// The authentication check comes before the library check, so an unauthenticated client
		// gets the auth error even without the library.
		if (!isAuth) {
			head.error = 0x40000;
			Xdr.sendData(writeChl, reply);
			return;
		}
		if (!Server.loadLib) {
			head.error = 0x10000;
			Xdr.sendData(writeChl, reply);
			return;
		}

		// 1: sequential access (tape), 8: medium changer
		HashMap devs = tape.scanDevice(tapeInfo ? 1 : 8);
		ArrayList list = new ArrayList();
		for (Iterator i = devs.values().iterator(); i.hasNext();) {
			Data.DeviceInfo dev = (Data.DeviceInfo) i.next();
			Data.ndmp_device_info info = new Data.ndmp_device_info();
			info.model = dev.model;
			// Each device's capability list is copied into an array sized to the list.
			info.caplist = new Data.ndmp_device_capability[dev.caplist.size()];
			dev.caplist.toArray(info.caplist);
			list.add(info);
		}
		Data.ndmp_device_info[] infos = new Data.ndmp_device_info[list.size()];
		list.toArray(infos);
		if (tapeInfo)
			((Data.NDMP_CONFIG_GET_TAPE_INFO_REPLY) reply).tape_info = infos;
		else
			((Data.NDMP_CONFIG_GET_SCSI_INFO_REPLY) reply).scsi_info = infos;
		Xdr.sendData(writeChl, reply);
	}

	public void NDMP_CONFIG_GET_SERVER_INFO() throws XdrException {
		Data.NDMP_CONFIG_GET_SERVER_INFO_REQUEST req = (Data.NDMP_CONFIG_GET_SERVER_INFO_REQUEST) recPack;
		Data.NDMP_CONFIG_GET_SERVER_INFO_REPLY reply = (Data.NDMP_CONFIG_GET_SERVER_INFO_REPLY) Xdr.initData("NDMP_CONFIG_GET_SERVER_INFO_REPLY", seq++);
		reply.head.reply_sequence = req.head.sequence;

		// Unlike the other config queries, this answer needs no authentication.
		reply.vendor_name = "";
		reply.product_name = "NDMP Server";
		reply.revision_number = Server.VER_MAJOR + "." + Server.VER_MINOR + "." + Server.VER_ENG;
		// The same array that bounds the auth types accepted by NDMP_CONFIG_GET_AUTH_ATTR.
		reply.auth_type = AUTH_TYPES;
		Xdr.sendData(writeChl, reply);
	}

	/********************************************************************
	 * Notify and log (server to client, no reply)
	 *******************************************************************/

	public void NDMP_NOTIFY_CONNECTED(int reason, String text_reason) throws XdrException {
		Data.NDMP_NOTIFY_CONNECTED_REQUEST req = (Data.NDMP_NOTIFY_CONNECTED_REQUEST) Xdr.initData("NDMP_NOTIFY_CONNECTED_REQUEST", seq++);
		// Sent from run before the first request, with reason 0.
		req.reason = reason;
		req.protocol_version = NDMP_VERSION;
		req.text_reason = text_reason;
		Xdr.sendData(writeChl, req);
	}

	/**
	 * The data service has halted: its state becomes HALTED and the client is told why.
	 */
	public void NDMP_NOTIFY_DATA_HALTED(int reason, String text_reason) throws XdrException {
		// The halt reason and state are stored before the message is sent, so a state query
		// answered afterwards already sees them.
		data.data_halt = reason;
		// 2 is the same value sessionExit writes to stop the data transfer.
		data.data_state = 2;
		Data.NDMP_NOTIFY_DATA_HALTED_REQUEST req = (Data.NDMP_NOTIFY_DATA_HALTED_REQUEST) Xdr.initData("NDMP_NOTIFY_DATA_HALTED_REQUEST", seq++);
		req.reason = reason;
		req.text_reason = text_reason;
		log.debug("notify data halted:" + reason);
		Xdr.sendData(writeChl, req);
	}

	/**
	 * The mover has halted: its state becomes HALTED (4) and the client is told why.
	 */
	public void NDMP_NOTIFY_MOVER_HALTED(int reason, String text_reason) throws XdrException {
		mover.mover_halt = reason;
		// The same state value that sessionExit writes to stop the mover.
		mover.mover_state = 4;
		Data.NDMP_NOTIFY_MOVER_HALTED_REQUEST req = (Data.NDMP_NOTIFY_MOVER_HALTED_REQUEST) Xdr.initData("NDMP_NOTIFY_MOVER_HALTED_REQUEST", seq++);
		req.reason = reason;
		req.text_reason = text_reason;
		log.debug("notify mover halted:" + reason);
		Xdr.sendData(writeChl, req);
	}

	/**
	 * The mover pauses: its state becomes PAUSED (3) before the client hears of it, so a
	 * NDMP_MOVER_CONTINUE sent at once finds the mover paused.
	 */
	public void NDMP_NOTIFY_MOVER_PAUSED(int reason, long seek_position) throws XdrException {
		mover.mover_pause = reason;
		mover.mover_state = 3;
		Data.NDMP_NOTIFY_MOVER_PAUSED_REQUEST req = (Data.NDMP_NOTIFY_MOVER_PAUSED_REQUEST) Xdr.initData("NDMP_NOTIFY_MOVER_PAUSED_REQUEST", seq++);
		req.reason = reason;
		req.seek_position = seek_position;
		log.debug("notify mover paused:" + reason);
		Xdr.sendData(writeChl, req);
	}

	/**
	 * Reports one file of a restore: error 0 restored, otherwise the NDMP error.
	 */
	public void NDMP_LOG_FILE(String name, int error) throws XdrException {
		Data.NDMP_LOG_FILE_REQUEST req = (Data.NDMP_LOG_FILE_REQUEST) Xdr.initData("NDMP_LOG_FILE_REQUEST", seq++);
		req.name = name;
		// The filesystem type comes from the file-history handler's current fs_type.
		req.fs_type = fh.fs_type;
		req.error = error;
		Xdr.sendData(writeChl, req);
	}

	/**
	 * @param log_type NDMP log type (0 normal, 1 debug, 2 error, 3 warning)
	 */
	public void NDMP_LOG_MESSAGE(int log_type, int message_id, String entry) throws XdrException {
		Data.NDMP_LOG_MESSAGE_REQUEST req = (Data.NDMP_LOG_MESSAGE_REQUEST) Xdr.initData("NDMP_LOG_MESSAGE_REQUEST", seq++);
		req.log_type = log_type;
		req.message_id = message_id;
		req.entry = entry;
		Xdr.sendData(writeChl, req);
	}

	/********************************************************************
	 * Data connection
	 *******************************************************************/

	/**
	 * Opens a listen socket for the data connection on a free port and accepts one connection in
	 * the background. "mover_listen": the mover becomes active and its transfer starts;
	 * "data_listen": the data service becomes CONNECTED.
	 * @return the port
	 */
	public int bindListenSocket(final String name) throws IOException {
		// Any earlier listener is closed first; its accept thread then fails but, no longer
		// matching listenSock, sends no halt notification.
		stopListenSocket();
		// Port 0 lets the system choose a free port, which is returned to the caller.
		final ServerSocket ss = new ServerSocket(0);
		listenSock = ss;
		Thread t = new Thread(name) {
			public void run() {
				try {
					Socket s = ss.accept();
					// The accepted socket is shared through dataSock, which sessionExit closes.
					dataSock = s;
					log.debug(name + " accept:" + s.getRemoteSocketAddress());
					if (name.startsWith("mover")) {
						// The state becomes 2 (active) before the MoverThread starts, so the
						// thread starts in that state.
						mover.mover_state = 2;
						new MoverThread(SessionHandle.this).start();
					} else {
						// 4 is CONNECTED, the data service's state for an accepted data
						// connection.
						data.data_state = 4;
					}
				} catch (IOException e) {
					log.debug(name + " stop:" + e.getMessage());
					// a failure other than stopListenSocket halts the service that listened
					if (listenSock == ss && !closed) {
						try {
							if (name.startsWith("mover"))
								NDMP_NOTIFY_MOVER_HALTED(4, e.getMessage());
							else
								NDMP_NOTIFY_DATA_HALTED(4, e.getMessage());
						} catch (XdrException e1) {
							log.debug("", e1);
						}
					}
				} finally {
					try {
						// Only one connection is accepted per listener; the socket is closed
						// whether accept succeeded or not.
						ss.close();
					} catch (IOException e) {
					}
					// Clears the field only if no newer listener has replaced it.
					if (listenSock == ss)
						listenSock = null;
				}
			}
		};
		// A daemon thread, so a listener still waiting does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return ss.getLocalPort();
	}

	public void stopListenSocket() {
		ServerSocket ss = listenSock;
		// The field is cleared before close so the accept thread, failing on the closed socket,
		// sees it was stopped on purpose.
		listenSock = null;
		if (ss != null) {
			try {
				ss.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Ends the session: stops the data and mover transfers, releases the tape and file, closes
	 * the connections and leaves the server's session list.
	 */
	public void sessionExit() {
		// The check and set are atomic, so the teardown below runs once even when run's finally
		// block and another call both reach it.
		synchronized (this) {
			if (closed)
				return;
			closed = true;
		}
		log.debug("session exit:" + sock.getRemoteSocketAddress());

		// transfers see a state other than active and stop
		data.data_state = 2;
		// mover.notifyHold is called only after both states have been changed.
		mover.mover_state = 4;
		mover.notifyHold();

		stopListenSocket();
		try {
			if (dataSock != null)
				dataSock.close();
		} catch (IOException e) {
		}
		try {
			if (pipe != null) {
				// Both ends of the local pipe are closed; an IOException on the sink skips closing
				// the source.
				pipe.sink().close();
				pipe.source().close();
			}
		} catch (IOException e) {
		}
		tape.release();
		ift.release_File();
		try {
			// Closing the control socket makes run's blocking read throw if it is still waiting.
			sock.close();
		} catch (IOException e) {
		}
		// Last step, after every resource of the session has been released.
		server.sessions.remove(this);
	}
}
