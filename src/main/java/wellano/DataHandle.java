package wellano;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.Pipe;
import java.util.ArrayList;

import ntool.Tool;

import org.apache.log4j.Logger;

import xdr.Data;
import xdr.Xdr;
import xdr.XdrException;

/**
 * NDMP data service of one session: backs files up into the data connection and restores them
 * from it, through the DataThread* classes.
 * <pre>
 * data_state: 0 IDLE, 1 ACTIVE, 2 HALTED, 3 LISTEN, 4 CONNECTED
 * data_op:    0 none, 1 backup, 2 restore
 * </pre>
 */
public class DataHandle {
	static Logger log = Logger.getLogger("ndmp_log");

	/** butype attributes: file list recover, incremental backup, file and dir history */
	static final int BUTYPE_ATTRS = 0x0004 | 0x0020 | 0x0200 | 0x0400;

	/**
	 * Backup types: "dump" (no compression) and "zip0".."zip2" (deflate: default, best speed,
	 * best compression) are streams of file records (DataThreadCompress), "zip" is a zip archive
	 * (DataThreadZip) and "plain" file records without compression (DataThreadPlain). A client
	 * may add a suffix to a name (for example "zip0_file" for a backup into files).
	 */
	static final String[] BUTYPE_NAMES = {"dump", "zip0", "zip1", "zip2", "zip", "plain"};

	SessionHandle session;
	/** the backup types of this session; the selected one carries the environment of the job */
	public Data.ndmp_butype_info[] DEF_BUTYPES = initButypes();
	/**
	 * Index into DEF_BUTYPES, set by checkStart.
	 */
	public int selBuType = 0;

	public int data_op;
	public int data_state;
	public int data_halt;
	public long data_byte_processed;
	/**
	 * addr_type 0 is the local pipe shared with this session's mover; 1 is a TCP connection held
	 * in session.dataSock.
	 */
	public Data.ndmp_addr data_connection_addr;

	Thread dataThread;
	/** the mover transfer this data service started for a local connection */
	MoverThread localMover;

	public DataHandle(SessionHandle session) {
		this.session = session;
		init();
	}

	/**
	 * Back to IDLE with no operation and no connection address. The session's pipe and data socket
	 * are not closed here.
	 */
	void init() {
		data_op = 0;
		data_state = 0;
		data_halt = 0;
		data_byte_processed = 0;
		Data.ndmp_addr addr = new Data.ndmp_addr();
		addr.addr_type = 0;
		addr.ndmp_addr_d_addr_type = null;
		data_connection_addr = addr;
		dataThread = null;
		localMover = null;
	}

	/**
	 * The backup types with their default environment: FILESYSTEM (prefix of every path), FILES
	 * (";"-separated paths, "dir/*.ext" selects by extension), RECURSIVE and HIST (T/F), MODE
	 * (FULL, or DIFF_&lt;schedule uid&gt; / INC_&lt;schedule uid&gt;).
	 */
	public static Data.ndmp_butype_info[] initButypes() {
		Data.ndmp_butype_info[] infos = new Data.ndmp_butype_info[BUTYPE_NAMES.length];
		for (int i = 0; i < infos.length; i++) {
			infos[i] = new Data.ndmp_butype_info();
			infos[i].butype_name = BUTYPE_NAMES[i];
			// New objects on every call, so a job's merged environment never leaks into the
			// defaults used by later jobs.
			infos[i].default_env = new Data.ndmp_pval[] {
					pval("FILESYSTEM", ""),
					pval("FILES", ""),
					pval("RECURSIVE", "F"),
					pval("HIST", "F"),
					pval("MODE", "FULL")};
			infos[i].attrs = BUTYPE_ATTRS;
		}
		return infos;
	}

	static Data.ndmp_pval pval(String name, String value) {
		Data.ndmp_pval v = new Data.ndmp_pval();
		v.name = name;
		v.value = value;
		return v;
	}

	/**
	 * @return index of the backup type named by the client (exact name, else the longest name it
	 * starts with), -1 if none
	 */
	int findButype(String bu_type) {
		if (bu_type == null)
			return -1;
		int rc = -1;
		for (int i = 0; i < DEF_BUTYPES.length; i++) {
			String name = DEF_BUTYPES[i].butype_name;
			// An exact match, ignoring case, returns at once. Otherwise the longest prefix wins:
			// "zip0_file" starts with "zip" and "zip0" and picks "zip0". The names are lower case,
			// so the prefix test ignores case too.
			if (bu_type.equalsIgnoreCase(name))
				return i;
			if (bu_type.toLowerCase().startsWith(name)
					&& (rc == -1 || name.length() > DEF_BUTYPES[rc].butype_name.length()))
				rc = i;
		}
		return rc;
	}

	/**
	 * Environment of a job: the defaults of the backup type with the client's values over them.
	 */
	Data.ndmp_pval[] mergeEnv(Data.ndmp_pval[] defaults, Data.ndmp_pval[] env) {
		ArrayList list = new ArrayList();
		// Copies are made, so setting values below never changes the defaults.
		for (int i = 0; i < defaults.length; i++)
			list.add(pval(defaults[i].name, defaults[i].value));
		if (env != null) {
			for (int i = 0; i < env.length; i++) {
				if (env[i] == null || env[i].name == null)
					continue;
				Data.ndmp_pval old = null;
				// Keys match ignoring case and keep the default's spelling, so "mode"="DIFF_7"
				// replaces MODE. If env names a key twice, the later value wins.
				for (int j = 0; j < list.size(); j++) {
					if (((Data.ndmp_pval) list.get(j)).name.equalsIgnoreCase(env[i].name)) {
						old = (Data.ndmp_pval) list.get(j);
						break;
					}
				}
				// A null value becomes ""; a name not among the defaults is appended.
				String value = env[i].value == null ? "" : env[i].value;
				if (old != null)
					old.value = value;
				else
					list.add(pval(env[i].name, value));
			}
		}
		Data.ndmp_pval[] rc = new Data.ndmp_pval[list.size()];
		list.toArray(rc);
		return rc;
	}

	public void NDMP_DATA_GET_STATE() throws XdrException {
		Data.NDMP_DATA_GET_STATE_REQUEST req = (Data.NDMP_DATA_GET_STATE_REQUEST) session.recPack;
		// seq++ numbers this reply; reply_sequence ties it to the request.
		Data.NDMP_DATA_GET_STATE_REPLY reply = (Data.NDMP_DATA_GET_STATE_REPLY) Xdr.initData("NDMP_DATA_GET_STATE_REPLY", session.seq++);
		reply.head.reply_sequence = req.head.sequence;

		// An unauthenticated session gets only the error, no state.
		if (!session.isAuth) {
			reply.head.error = 0x40000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		// the remaining bytes and time are not estimated
		reply.invalid = 0x01 | 0x02;
		reply.operation = data_op;
		reply.state = data_state;
		reply.halt_reason = data_halt;
		reply.bytes_processed = data_byte_processed;
		reply.data_connection_addr = data_connection_addr;
		Xdr.sendData(session.writeChl, reply);
	}

	public void NDMP_DATA_START_BACKUP() throws XdrException {
		Data.NDMP_DATA_START_BACKUP_REQUEST req = (Data.NDMP_DATA_START_BACKUP_REQUEST) session.recPack;
		Data.NDMP_DATA_START_BACKUP_REPLY reply = (Data.NDMP_DATA_START_BACKUP_REPLY) Xdr.initData("NDMP_DATA_START_BACKUP_REPLY", session.seq++);
		reply.head.reply_sequence = req.head.sequence;

		int err = checkStart(req.bu_type);
		// Checked after checkStart, which has already set selBuType. Only backup needs the native
		// library; recover does not.
		if (err == 0 && !Server.loadLib) {
			// file stat and history come from the native library
			err = 0x10000;
		}
		if (err != 0) {
			reply.head.error = err;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		Data.ndmp_butype_info info = DEF_BUTYPES[selBuType];
		// Merged from fresh defaults each time, so values from an earlier job do not carry over.
		info.default_env = mergeEnv(initButypes()[selBuType].default_env, req.env);
		log.debug("start backup type:" + info.butype_name);

		data_op = 1;
		data_state = 1;
		data_halt = 0;
		data_byte_processed = 0;
		try {
			if (info.butype_name.equals("zip"))
				dataThread = new DataThreadZip(session);
			else if (info.butype_name.equals("plain"))
				dataThread = new DataThreadPlain(session);
			else
				dataThread = new DataThreadCompress(session);
		} catch (Exception e) {
			// the environment does not describe a backup (bad MODE, unknown schedule ...)
			log.debug("", e);
			data_op = 0;
			// Back to CONNECTED with no operation, so the client can try again on the same
			// connection.
			data_state = 4;
			reply.head.error = 0x90000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		// The reply goes out before the mover and data thread start, so the client receives it
		// before any message those threads send.
		Xdr.sendData(session.writeChl, reply);
		startLocalMover();
		dataThread.start();
	}

	public void NDMP_DATA_START_RECOVER() throws XdrException {
		Data.NDMP_DATA_START_RECOVER_REQUEST req = (Data.NDMP_DATA_START_RECOVER_REQUEST) session.recPack;
		Data.NDMP_DATA_START_RECOVER_REPLY reply = (Data.NDMP_DATA_START_RECOVER_REPLY) Xdr.initData("NDMP_DATA_START_RECOVER_REPLY", session.seq++);
		reply.head.reply_sequence = req.head.sequence;

		int err = checkStart(req.bu_type);
		if (err != 0) {
			reply.head.error = err;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		Data.ndmp_butype_info info = DEF_BUTYPES[selBuType];
		info.default_env = mergeEnv(initButypes()[selBuType].default_env, req.env);
		log.debug("start recover type:" + info.butype_name);

		data_op = 2;
		data_state = 1;
		data_halt = 0;
		data_byte_processed = 0;
		if (info.butype_name.equals("zip"))
			dataThread = new DataThreadZip(session, req.nlist);
		else if (info.butype_name.equals("plain"))
			dataThread = new DataThreadPlain(session, req.nlist);
		else
			dataThread = new DataThreadCompress(session, req.nlist);

		Xdr.sendData(session.writeChl, reply);
		startLocalMover();
		dataThread.start();
	}

	/**
	 * A backup or restore starts from CONNECTED with a known backup type.
	 * @return 0 or the NDMP error
	 */
	int checkStart(String bu_type) {
		if (!session.isAuth)
			return 0x40000;
		// Only from CONNECTED, so NDMP_DATA_LISTEN or NDMP_DATA_CONNECT must come first.
		if (data_state != 4)
			return 0x130000;
		int idx = findButype(bu_type);
		if (idx < 0)
			return 0x90000;
		selBuType = idx;
		return 0;
	}

	/**
	 * With a local connection the mover of this session moves the data; it is started here unless
	 * NDMP_DATA_CONNECT already started it.
	 */
	void startLocalMover() {
		// Starts only for a local connection, only if no transfer from this service is alive, and
		// only with the mover in state 2, the state NDMP_DATA_CONNECT sets.
		if (data_connection_addr.addr_type != 0)
			return;
		if (localMover != null && localMover.isAlive())
			return;
		if (session.mover.mover_state != 2)
			return;
		localMover = new MoverThread(session);
		localMover.start();
	}

	public void NDMP_DATA_ABORT() throws XdrException {
		Data.NDMP_DATA_ABORT_REQUEST req = (Data.NDMP_DATA_ABORT_REQUEST) session.recPack;
		Data.NDMP_DATA_ABORT_REPLY reply = (Data.NDMP_DATA_ABORT_REPLY) Xdr.initData("NDMP_DATA_ABORT_REPLY", session.seq++);
		reply.head.reply_sequence = req.head.sequence;

		if (!session.isAuth) {
			reply.head.error = 0x40000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}
		// Abort is accepted in ACTIVE, LISTEN and CONNECTED. IDLE and HALTED get the state error.
		if (data_state != 1 && data_state != 3 && data_state != 4) {
			reply.head.error = 0x130000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		// Read before the state change. Without a live thread nobody else sends the halt notice,
		// so it is sent below, after the reply.
		boolean running = dataThread != null && dataThread.isAlive();
		int old_state = data_state;
		// an active thread sees the state change and stops, then reports the halt itself
		data_state = 2;
		data_halt = 2;
		// A TCP listen still waiting for its peer has its listen socket stopped as well.
		if (old_state == 3 && data_connection_addr.addr_type == 1)
			session.stopListenSocket();
		closeConnection();

		Xdr.sendData(session.writeChl, reply);
		if (!running)
			session.NDMP_NOTIFY_DATA_HALTED(2, null);
	}

	/**
	 * Closes this side of the data connection, which also unblocks a thread waiting on it.
	 */
	void closeConnection() {
		try {
			if (data_connection_addr.addr_type == 1) {
				if (session.dataSock != null)
					session.dataSock.close();
			} else if (session.pipe != null) {
				// Recover reads the pipe and backup writes it, so each closes its own end: the
				// source for recover, the sink for backup. Close errors are ignored.
				if (data_op == 2)
					session.pipe.source().close();
				else
					session.pipe.sink().close();
			}
		} catch (Exception e) {
		}
	}

	public void NDMP_DATA_GET_ENV() throws XdrException {
		Data.NDMP_DATA_GET_ENV_REQUEST req = (Data.NDMP_DATA_GET_ENV_REQUEST) session.recPack;
		Data.NDMP_DATA_GET_ENV_REPLY reply = (Data.NDMP_DATA_GET_ENV_REPLY) Xdr.initData("NDMP_DATA_GET_ENV_REPLY", session.seq++);
		reply.head.reply_sequence = req.head.sequence;

		if (!session.isAuth) {
			reply.head.error = 0x40000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}
		// the environment of the backup running or last run
		if ((data_state != 1 && data_state != 2) || data_op != 1) {
			reply.head.error = 0x130000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}
		// The environment merged by NDMP_DATA_START_BACKUP.
		reply.env = DEF_BUTYPES[selBuType].default_env;
		Xdr.sendData(session.writeChl, reply);
	}

	public void NDMP_DATA_STOP() throws XdrException {
		Data.NDMP_DATA_STOP_REQUEST req = (Data.NDMP_DATA_STOP_REQUEST) session.recPack;
		Data.NDMP_DATA_STOP_REPLY reply = (Data.NDMP_DATA_STOP_REPLY) Xdr.initData("NDMP_DATA_STOP_REPLY", session.seq++);
		reply.head.reply_sequence = req.head.sequence;

		if (!session.isAuth) {
			reply.head.error = 0x40000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}
		// Stop is accepted only from HALTED.
		if (data_state != 2) {
			reply.head.error = 0x130000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		if (data_connection_addr.addr_type == 1) {
			try {
				if (session.dataSock != null)
					session.dataSock.close();
			} catch (Exception e) {
			}
		}
		// Fresh backup types drop the merged environment of the finished job. init returns to
		// IDLE, so a new LISTEN or CONNECT is accepted.
		DEF_BUTYPES = initButypes();
		init();
		Xdr.sendData(session.writeChl, reply);
	}

	public void NDMP_DATA_LISTEN() throws XdrException {
		Data.NDMP_DATA_LISTEN_REQUEST req = (Data.NDMP_DATA_LISTEN_REQUEST) session.recPack;
		Data.NDMP_DATA_LISTEN_REPLY reply = (Data.NDMP_DATA_LISTEN_REPLY) Xdr.initData("NDMP_DATA_LISTEN_REPLY", session.seq++);
		reply.head.reply_sequence = req.head.sequence;

		if (!session.isAuth) {
			reply.head.error = 0x40000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}
		// LISTEN and CONNECT are accepted only from IDLE.
		if (data_state != 0) {
			reply.head.error = 0x130000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		Data.ndmp_addr addr = new Data.ndmp_addr();
		addr.addr_type = req.addr_type;
		switch (req.addr_type) {
		case 0:
			try {
				// A local connection is a pipe in this session, shared with its mover.
				session.pipe = Pipe.open();
			} catch (Exception e) {
				log.debug("", e);
				reply.head.error = 0x70000;
				Xdr.sendData(session.writeChl, reply);
				return;
			}
			break;
		case 1:
			Data.ndmp_addr_1 tcp = new Data.ndmp_addr_1();
			addr.ndmp_addr_d_addr_type = tcp;
			try {
				tcp.port = session.bindListenSocket("data_listen");
				// The reply carries this host's address and the bound port for the peer to connect
				// to.
				tcp.ip_addr = Tool.getRealHostIp();
			} catch (Exception e) {
				log.debug("", e);
				reply.head.error = 0x170000;
				Xdr.sendData(session.writeChl, reply);
				return;
			}
			break;
		default:
			reply.head.error = 0x90000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		// Set only after setup succeeds, so any failure above leaves the state IDLE.
		data_state = 3;
		data_connection_addr = addr;
		reply.data_connection_addr = addr;
		Xdr.sendData(session.writeChl, reply);
	}

	public void NDMP_DATA_CONNECT() throws XdrException {
		Data.NDMP_DATA_CONNECT_REQUEST req = (Data.NDMP_DATA_CONNECT_REQUEST) session.recPack;
		Data.NDMP_DATA_CONNECT_REPLY reply = (Data.NDMP_DATA_CONNECT_REPLY) Xdr.initData("NDMP_DATA_CONNECT_REPLY", session.seq++);
		reply.head.reply_sequence = req.head.sequence;

		if (!session.isAuth) {
			reply.head.error = 0x40000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}
		if (data_state != 0 || req.addr == null) {
			// A missing address gets the argument error even when the state is also wrong.
			reply.head.error = req.addr == null ? 0x90000 : 0x130000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		Data.ndmp_addr addr = new Data.ndmp_addr();
		addr.addr_type = req.addr.addr_type;
		switch (req.addr.addr_type) {
		case 0:
			// the mover of this session must be listening locally
			MoverHandle mover = session.mover;
			// The mover must be in state 1 with a local address, and the session pipe must exist.
			if (mover.mover_state != 1 || mover.mover_connection_addr.addr_type != 0 || session.pipe == null) {
				reply.head.error = 0x130000;
				Xdr.sendData(session.writeChl, reply);
				return;
			}
			// Both sides become connected together, and the transfer starts right after the reply.
			// startLocalMover later finds it alive and does not start a second one.
			mover.mover_state = 2;
			data_state = 4;
			data_connection_addr = addr;
			Xdr.sendData(session.writeChl, reply);
			localMover = new MoverThread(session);
			localMover.start();
			return;
		case 1:
			Data.ndmp_addr_1 dst = (Data.ndmp_addr_1) req.addr.ndmp_addr_d_addr_type;
			try {
				log.debug("data connect:" + InetAddress.getByAddress(dst.ip_addr) + ":" + dst.port);
				Socket s = new Socket();
				// 30-second limit for the connection to the peer.
				s.connect(new InetSocketAddress(InetAddress.getByAddress(dst.ip_addr), dst.port), 30 * 1000);
				session.dataSock = s;
				addr.ndmp_addr_d_addr_type = dst;
			} catch (Exception e) {
				log.debug("", e);
				reply.head.error = 0x170000;
				Xdr.sendData(session.writeChl, reply);
				return;
			}
			break;
		default:
			reply.head.error = 0x90000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		data_state = 4;
		data_connection_addr = addr;
		Xdr.sendData(session.writeChl, reply);
	}
}
