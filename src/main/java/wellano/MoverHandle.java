/*
 * Keeps the mover state of one session's data transfer and answers the mover requests that arrive
 * in session.recPack. Each handler builds a reply that echoes the request sequence. It sends a
 * reply carrying only an error when the session is not authenticated or when mover_state does not
 * allow the request; otherwise it updates the mover fields and replies on session.writeChl. LISTEN
 * moves state 0 to 1, CONNECT moves 0 to 2, CONTINUE moves 3 to 2, ABORT moves 1, 2 or 3 to 4, and
 * STOP resets 4 back to 0 through init. hold and notifyHold share the HOLD monitor, so a thread
 * waiting in hold is woken by CONTINUE, ABORT or CLOSE.
 */
package wellano;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.Pipe;

import ntool.Tool;

import org.apache.log4j.Logger;

import xdr.Data;
import xdr.Xdr;
import xdr.XdrException;

/**
 * 数据连接状态
 */
public class MoverHandle {

	static Logger log = Logger.getLogger("ndmp_log");

	SessionHandle session;
	/**
	 * Private monitor used only by hold and notifyHold, so waiting threads never contend with
	 * other locks on this object.
	 */
	private Object HOLD = new Object();

	/**
	 * Holds -1 after init until LISTEN or CONNECT copies request.mode; ABORT and CLOSE close the
	 * pipe source when it is 0 and the sink otherwise.
	 */
	public int mover_mode;
	public int mover_state;
	public int mover_pause;
	public int mover_halt;
	/**
	 * Only SET_RECORD_SIZE changes it, only in state 0, and only to a multiple of
	 * session.tape.tape_block_size.
	 */
	public int mover_rd_size;
	public int mover_rd_num;
	public long mover_data_wr; //已写数据量
	public long mover_seek; //当前位置
	public long mover_byte_left_read; //读数据长度
	public long mover_win_offset; //数据流偏移
	public long mover_win_len; //数据流长度
	/**
	 * addr_type 0 uses an in-process pipe with a null payload; addr_type 1 carries a
	 * Data.ndmp_addr_1 with ip_addr and port.
	 */
	public Data.ndmp_addr mover_connection_addr;
/**
 * 初始化数据服务端
 * @param session
 */
	public MoverHandle(SessionHandle session) {
		this.session = session;
		// init is shared with STOP, so a stopped mover looks exactly like a newly built one.
		init();
	}

	/**
	 * 初始化数据服务端
	 */
	void init() {
		mover_mode=-1;
		mover_state = 0;
		mover_pause = 0;
		mover_halt = 0;
		// 2 * 1024 * 1024 = 2097152 bytes, the same default SET_RECORD_SIZE applies when a request
		// passes length 0.
		mover_rd_size = 2 * 1024 * 1024;
		mover_rd_num = 0;
		mover_data_wr = 0;
		mover_seek = 0;
		mover_byte_left_read = 0;
		mover_win_offset = 0;
		// -1 marks that no window has been set; SET_WINDOW replaces it.
		mover_win_len = -1;
		Data.ndmp_addr addr = new Data.ndmp_addr();
		addr.addr_type = 0;
		addr.ndmp_addr_d_addr_type = null;
		mover_connection_addr = addr;
	}


	/**
	 * Reports every mover field without changing any, and the only check is authentication, so it
	 * answers in every state.
	 */
	public void NDMP_MOVER_GET_STATE() throws XdrException {

		Data.NDMP_MOVER_GET_STATE_REQUEST res = (Data.NDMP_MOVER_GET_STATE_REQUEST) session.recPack;
		Data.NDMP_MOVER_GET_STATE_REPLY reply = (Data.NDMP_MOVER_GET_STATE_REPLY) Xdr
				.initData("NDMP_MOVER_GET_STATE_REPLY", session.seq++);
		reply.head.reply_sequence = res.head.sequence;

		// An unauthenticated request gets only the header error; the body keeps whatever
		// Xdr.initData filled in.
		if (session.isAuth == false) {
			reply.head.error = 262144;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		reply.error = 0;
		reply.state = mover_state;
		reply.halt_reason = mover_halt;
		reply.pause_reason = mover_pause;
		reply.record_size = mover_rd_size;
		reply.record_num = mover_rd_num;
		reply.data_written = mover_data_wr;
		reply.seek_position = mover_seek;
		reply.bytes_left_to_read = mover_byte_left_read;
		reply.window_length = mover_win_len;
		reply.window_offset = mover_win_offset;
		reply.data_connection_addr = mover_connection_addr;

		log.debug("Mover"
				+ " mover_state:" + mover_state
				+ ",mover_halt:" + mover_halt
				+ ",mover_pause:" + mover_pause
				+ ",mover_rd_size:" + mover_rd_size
				+ ",mover_rd_num:" + mover_rd_num
				+ ",mover_data_wr:" + mover_data_wr
				+ ",mover_seek:" + mover_seek
				+ ",mover_byte_left_read:" + mover_byte_left_read
				+ ",mover_win_len:" + mover_win_len
				+ ",mover_win_offset:" + mover_win_offset
				+ ",mover_connection_addr:" + mover_connection_addr);

		Xdr.sendData(session.writeChl, reply);

	}

	
	public void NDMP_MOVER_CONNECT() throws XdrException {

		Data.NDMP_MOVER_CONNECT_REQUEST request = (Data.NDMP_MOVER_CONNECT_REQUEST) session.recPack;
		Data.NDMP_MOVER_CONNECT_REPLY reply = (Data.NDMP_MOVER_CONNECT_REPLY) Xdr
				.initData("NDMP_MOVER_CONNECT_REPLY", session.seq++);
		reply.head.reply_sequence = request.head.sequence;

		if (session.isAuth == false) {
			reply.head.error = 262144;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		//数据服务是否启动
		if (mover_state != 0) {
			reply.head.error = 1245184;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		//检查设备
		if (session.tape.tapefd == -1) {
			reply.head.error = 393216;
			Xdr.sendData(session.writeChl, reply);
			return;

		}
		//读模式需要磁带可写
		if (request.mode == 0 && session.tape.mode == 0) {
			reply.head.error = 720896;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		Data.ndmp_addr addr = new Data.ndmp_addr();
		addr.addr_type = request.addr.addr_type;
		switch (request.addr.addr_type) {
			case 0:
				// The pipe connection is accepted only when the session's data side is in state 3,
				// and it advances that side to 4 so both ends are marked as joined.
				if (session.data.data_state != 3) {
					reply.head.error = 1245184;
					Xdr.sendData(session.writeChl, reply);
					return;
				}
				session.data.data_state = 4;
				break;

			case 1:
				try {
					
					// A type-1 address whose payload is not a Data.ndmp_addr_1 throws here and
					// gets the same error reply as a failed connect.
					Data.ndmp_addr_1 dst = (Data.ndmp_addr_1) request.addr.ndmp_addr_d_addr_type;
					log.debug("connect:" + InetAddress.getByAddress(dst.ip_addr) + ":" + dst.port);

					//连接数据服务
					session.dataSock = new Socket();
					// Socket.connect takes its timeout in milliseconds, so this waits at most 30
					// seconds.
					session.dataSock.connect(new InetSocketAddress(InetAddress.getByAddress(dst.ip_addr), dst.port), 30 * 1000);
					// The address is recorded only after connect succeeds, so a failed attempt
					// leaves mover_connection_addr unchanged.
					addr.ndmp_addr_d_addr_type = dst;
				} catch (Exception e) {
					log.debug("", e);
					reply.head.error = 589824;
					Xdr.sendData(session.writeChl, reply);
					return;
				}

				break;

			default:
				reply.head.error = 589824;
				Xdr.sendData(session.writeChl, reply);
				return;
		}

		// State and address are set before the reply is sent and before the thread starts, so the
		// thread begins with mover_state 2.
		mover_state = 2;
		mover_connection_addr = addr;
		mover_mode = request.mode;

		Xdr.sendData(session.writeChl, reply);

		// Only a TCP connection starts a MoverThread here; the pipe case starts no thread in this
		// method.
		if (request.addr.addr_type == 1) {
			MoverThread read = new MoverThread(session);
			read.start();
		}
	}

	/**
	 * 创建数据监听对象，等待接收数据
	 * @throws XdrException
	 */
	public void NDMP_MOVER_LISTEN() throws XdrException {

		Data.NDMP_MOVER_LISTEN_REQUEST request = (Data.NDMP_MOVER_LISTEN_REQUEST) session.recPack;
		Data.NDMP_MOVER_LISTEN_REPLY reply = (Data.NDMP_MOVER_LISTEN_REPLY) Xdr
				.initData("NDMP_MOVER_LISTEN_REPLY", session.seq++);
		reply.head.reply_sequence = request.head.sequence;

		if (session.isAuth == false) {
			reply.head.error = 262144;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		//检查服务是否启动
		if (mover_state != 0) {
			reply.head.error = 1245184;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		// LISTEN accepts either an open tape or an open file in session.ift.
		if (session.tape.tapefd == -1 && session.ift.file == null) {
			reply.head.error = 393216;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		if (request.mode == 0 && session.tape.mode == 0) {
			reply.head.error = 720896;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		Data.ndmp_addr connect_addr = new Data.ndmp_addr();
		connect_addr.addr_type = request.addr_type;
		reply.connect_addr = connect_addr;

		switch (request.addr_type) { //根据传过来参数类型来执行对应的方法
			case 0:
				connect_addr.ndmp_addr_d_addr_type = null;
				
				try {
					// The pipe is stored on the session, and ABORT and CLOSE later close one end
					// of it depending on mover_mode.
					session.pipe = Pipe.open();
				} catch (Exception e) {
					log.debug("", e);
					reply.head.error = 458752;
					Xdr.sendData(session.writeChl, reply);
					return;
				}
				break;

			case 1:
				Data.ndmp_addr_1 nat = new Data.ndmp_addr_1();
				connect_addr.ndmp_addr_d_addr_type = nat;

				try {
					// The port comes from bindListenSocket and the advertised address from
					// Tool.getRealHostIp; a failure in either gives the same error.
					int mover_port = session.bindListenSocket("mover_listen");
					nat.port = mover_port;
					nat.ip_addr = Tool.getRealHostIp();
				} catch (Exception e) {
					log.debug("", e);
					reply.head.error = 589824;
					Xdr.sendData(session.writeChl, reply);
					return;
				}

				break;
			default:
				reply.head.error = 589824;
				Xdr.sendData(session.writeChl, reply);
				return;
		}

		//状态跟新为等待数据接收
		mover_state = 1;
		mover_mode = request.mode;
		mover_connection_addr = connect_addr;

		Xdr.sendData(session.writeChl, reply);
	}

	//设置数据块大小
	public void NDMP_MOVER_SET_RECORD_SIZE() throws XdrException {
		Data.NDMP_MOVER_SET_RECORD_SIZE_REQUEST request = (Data.NDMP_MOVER_SET_RECORD_SIZE_REQUEST) session.recPack;
		Data.NDMP_MOVER_SET_RECORD_SIZE_REPLY reply = (Data.NDMP_MOVER_SET_RECORD_SIZE_REPLY)
				Xdr.initData("NDMP_MOVER_SET_RECORD_SIZE_REPLY", session.seq++);
		reply.head.reply_sequence = request.head.sequence;

		if (session.isAuth == false) {
			reply.head.error = 262144;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		if (mover_state != 0) {
			reply.head.error = 1245184;
			Xdr.sendData(session.writeChl, reply);
			return;

		}

		// A zero length is replaced in the request itself before the block-size check, so 0 means
		// the 2 MiB default.
		if (request.len == 0) {
			request.len = 2 * 1024 * 1024;
		}

		// Example: with a tape_block_size of 512, a length of 1048576 leaves remainder 0 and is
		// accepted, while 1000 leaves 488 and is rejected.
		if ((request.len % session.tape.tape_block_size) > 0) {
			reply.head.error = 65536;
			Xdr.sendData(session.writeChl, reply);
			return;

		}

		mover_rd_size = request.len;
		Xdr.sendData(session.writeChl, reply);
	}

	/**
	 * 设置数据偏移和长度
	 * @throws XdrException
	 */
	public void NDMP_MOVER_SET_WINDOW() throws XdrException {

		Data.NDMP_MOVER_SET_WINDOW_REQUEST request = (Data.NDMP_MOVER_SET_WINDOW_REQUEST) session.recPack;
		Data.NDMP_MOVER_SET_WINDOW_REPLY reply = (Data.NDMP_MOVER_SET_WINDOW_REPLY) Xdr
				.initData("NDMP_MOVER_SET_WINDOW_REPLY", session.seq++);
		reply.head.reply_sequence = request.head.sequence;

		if (session.isAuth == false) {
			reply.head.error = 262144;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		// The window may be set only in states 1 and 3; offset and length are stored without any
		// range check.
		if (mover_state != 1 && mover_state != 3) {
			reply.head.error = 1245184;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		//数据偏移
		mover_win_offset = request.offset;
		mover_win_len = request.length;

		Xdr.sendData(session.writeChl, reply);
	}

	//恢复暂停的数据传输
	public void NDMP_MOVER_CONTINUE() throws XdrException {

		Data.NDMP_MOVER_CONTINUE_REQUEST request = (Data.NDMP_MOVER_CONTINUE_REQUEST) session.recPack;
		Data.NDMP_MOVER_CONTINUE_REPLY reply = (Data.NDMP_MOVER_CONTINUE_REPLY) Xdr
				.initData("NDMP_MOVER_CONTINUE_REPLY", session.seq++);
		reply.head.reply_sequence = request.head.sequence;

		if (session.isAuth == false) {
			reply.head.error = 262144;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		if (mover_state != 3) {
			reply.head.error = 1245184;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		// State and pause are updated before notifyHold, so a woken thread sees state 2 and pause
		// 0.
		mover_state = 2;
		mover_pause = 0;
		notifyHold();

		Xdr.sendData(session.writeChl, reply);

	}

	public void NDMP_MOVER_ABORT() throws XdrException {

		Data.NDMP_MOVER_ABORT_REQUEST request = (Data.NDMP_MOVER_ABORT_REQUEST) session.recPack;
		Data.NDMP_MOVER_ABORT_REPLY reply = (Data.NDMP_MOVER_ABORT_REPLY) Xdr
				.initData("NDMP_MOVER_ABORT_REPLY", session.seq++);
		reply.head.reply_sequence = request.head.sequence;

		if (session.isAuth == false) {
			reply.head.error = 262144;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		if (mover_state != 2
				&& mover_state != 1
				&& mover_state != 3) {
			reply.head.error = 1245184;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		// The listening socket is stopped only when the abort comes while still waiting for a TCP
		// peer; any error is ignored.
		if (mover_state == 1 && mover_connection_addr.addr_type == 1) {
			try {
				session.stopListenSocket();
			} catch (Exception e) {
			}
		}

		// Close errors are swallowed so the abort always reaches state 4 and sends its reply.
		try{
			if (mover_connection_addr.addr_type == 1) {
				session.dataSock.close();
			} else
				if (mover_connection_addr.addr_type == 0) {
					if (mover_mode == 0) {
							session.pipe.source().close();
					} else {
							session.pipe.sink().close();
					}
				}
		}catch (Exception e) {}

		mover_state = 4;
		// STOP accepts only state 4, so an aborted mover must be stopped before a new LISTEN or
		// CONNECT.
		mover_halt = 2;
		notifyHold();

		Xdr.sendData(session.writeChl, reply);
	}

	//停止数据读取方法
	public void NDMP_MOVER_STOP() throws XdrException {

		Data.NDMP_MOVER_STOP_REQUEST request = (Data.NDMP_MOVER_STOP_REQUEST) session.recPack;
		Data.NDMP_MOVER_STOP_REPLY reply = (Data.NDMP_MOVER_STOP_REPLY) Xdr
				.initData("NDMP_MOVER_STOP_REPLY", session.seq++);
		reply.head.reply_sequence = request.head.sequence;

		if (session.isAuth == false) {
			reply.head.error = 262144;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		if (mover_state != 4) {
			reply.head.error = 1245184;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		// Tape and file are released before init clears the fields, which returns the mover to
		// state 0.
		session.tape.release();
		session.ift.release_File(); //释放文件，和设备
		init();
		mover_state = 0;

		Xdr.sendData(session.writeChl, reply);
	}

	public void NDMP_MOVER_CLOSE() throws XdrException {

		Data.NDMP_MOVER_CLOSE_REQUEST request = (Data.NDMP_MOVER_CLOSE_REQUEST) session.recPack;
		Data.NDMP_MOVER_CLOSE_REPLY reply = (Data.NDMP_MOVER_CLOSE_REPLY) Xdr
				.initData("NDMP_MOVER_CLOSE_REPLY", session.seq++);
		reply.head.reply_sequence = request.head.sequence;

		if (session.isAuth == false) {
			reply.head.error = 262144;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		// CLOSE is accepted only in state 3; apart from closing the channel, this method changes
		// no mover field itself.
		if (mover_state != 3) {
			reply.head.error = 1245184;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		try {
			if (mover_connection_addr.addr_type == 1) {
				session.dataSock.close();
			} else
				if (mover_connection_addr.addr_type == 0) {
					if (mover_mode == 0) {
							session.pipe.source().close();
					} else {
							session.pipe.sink().close();
					}
				}
		}catch (Exception e) {}

		// The halted notification with reason 1 goes out before the CLOSE reply.
		session.NDMP_NOTIFY_MOVER_HALTED(1, null);
		notifyHold();

		Xdr.sendData(session.writeChl, reply);
	}

	public void NDMP_MOVER_READ() throws XdrException {

		Data.NDMP_MOVER_READ_REQUEST request = (Data.NDMP_MOVER_READ_REQUEST) session.recPack;
		Data.NDMP_MOVER_READ_REPLY reply = (Data.NDMP_MOVER_READ_REPLY) Xdr.initData("NDMP_MOVER_READ_REPLY",
				session.seq++);
		reply.head.reply_sequence = request.head.sequence;

		if (session.isAuth == false) {
			reply.head.error = 262144;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		// READ needs state 3 together with a pause value of 1, 2 or 3.
		if (mover_state != 3
				|| (mover_pause != 3 && mover_pause != 2 && mover_pause != 1)) {
			reply.head.error = 1245184;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		// The requested length and offset are stored before seeking, so GET_STATE reports them
		// even when the seek fails.
		mover_byte_left_read = request.length;
		mover_seek = request.offset;
		log.debug("NDMP_MOVER_READ offset:" + request.offset + ",len:" + request.length);
		// Both nonzero results of seek, -2 and -3, produce the same header error.
		int rc = seek(request.offset, request.length);
		if (rc != 0)
			reply.head.error = 589824;

		Xdr.sendData(session.writeChl, reply);
	}

	/**
	 * 设置数据流文件偏移量
	 * @param offset
	 * @param len
	 * @return
	 * @throws XdrException
	 */
	public int seek(long offset, long len) throws XdrException {

		// The tape branch runs only when tapefd is positive; otherwise an open file is used, and
		// with neither the method returns 0.
		if (session.tape.tapefd > 0) {
			// Example: offset 10240 with 512-byte blocks gives block 20; at block 15, off is 5 and
			// tapeMtio(2, 5) runs, while at block 25, off is -10 and tapeMtio(3, 10) runs.
			long tBlk = offset / session.tape.tape_block_size;
			session.tape.updateTapeInfo(); //更新信息
			// The position is re-read after each move, and the loop also stops once mover_state
			// leaves 3, so an abort from another thread ends the positioning.
			while (tBlk != session.tape.tape_blockno && mover_state == 3) {
				long rc;
				long off = tBlk - session.tape.tape_blockno;
				if (off > 0)
					rc = session.tape.tapeMtio(2, off);
				else
					rc = session.tape.tapeMtio(3, -off);
				// The upper 32 bits of the result carry an error code; any error stops positioning
				// with -2.
				int err = (int) (rc >> 32);
				if (err != 0) {
					return -2;
				}
				session.tape.updateTapeInfo();
			}
		} else if (session.ift.file != null) {
			// A length of -1 returns success without moving the file position.
			if (len == -1) {
				return 0;
			}
			try {
				session.ift.fileSeek(offset);
			} catch (Exception e) {
				log.debug("file seek err:", e);
				return -3;
			}
		}
		return 0;
	}


	/**
	 * Blocks until notifyHold is called; nothing is rechecked after waking, so any notifyAll
	 * releases the caller, and an interrupt ends the whole process with status 1.
	 */
	public void hold() {
		synchronized (HOLD) {
			try {
				HOLD.wait();
			} catch (Exception e) {
				log.debug("", e);
				System.exit(1);
			}
		}
	}

	/**
	 * Wakes every thread waiting in hold; a thread that calls hold afterwards still waits for the
	 * next call.
	 */
	public void notifyHold() {
		synchronized (HOLD) {
			try {
				HOLD.notifyAll();
			} catch (Exception e) {
				log.debug("", e);
				System.exit(1);
			}
		}
	}
}
