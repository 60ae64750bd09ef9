/*
 * Runs one backup job between a source data server and a target mover. The job can write to tape,
 * write to files on the server, or register itself as a schedule, and doTask chooses which. The
 * task thread connects and authenticates, starts the backup with an environment built from the
 * public fields, then waits on WAIT. Meanwhile NotifyHandleThread drains the server notifications
 * that update() queues and sets the mover and data state fields. A pause notification makes the
 * task roll over to a new data file or ask for new tape media. Once both sides halt, the finally
 * blocks decide FINISH or ERROR, write a header and the collected file-history records, stop the
 * mover and close both connections; progress reaches a parent frame through updateGUI.
 */
package ndmp.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JOptionPane;

import peltarel.MainFrame;
import peltarel.data.DataServer;

import ntool.Tool;

import org.apache.log4j.Logger;

import xdr.Data;
import xdr.Ndmp;
import xdr.XdrException;

public class BackupTask implements Observer {
	static Logger log = Logger.getLogger("ndmp_log");
	MainFrame parent;

	/**
	 * Chunk size used whenever the header or record list is written as server files (the type 1
	 * path).
	 */
	static int FILE_RD_SIZE = 4096;

	public String name;
	public String alias;
	/**
	 * Holds one of the STS_ constants. abort may set it from another thread while a run is in
	 * progress, and doTask checks it at several points so that an abort makes it return early.
	 */
	public int status = STS_NONE_SET;

	public DataServer sourceServer;
	public DataServer targetServer;
	public AuthData sourceAuth;
	public AuthData targetAuth;
	public String targetTape;
	public boolean rewindTape=false;
	
	public long startTime = 0;
	public long spendTime = 0;

	/**
	 * getBackupTypeString reads the character at index 3 as a compression level unless the value
	 * contains "dump". A value containing "file" sends doTask to the server-file path instead of
	 * tape.
	 */
	public String TYPE = "zip0";

	/**
	 * The second constructor replaces this default with the MODE parameter plus "_" and the
	 * schedule uid in hex.
	 */
	public String MODE = "FULL";
	public String FILES;

	public String FILESYSTEM = "";
	public String HIST = "T";
	public String RECURSIVE = "T";
	public String SNAPSHOT;

	/**
	 * Connections for the current run, replaced on each run; mover is the very same object as data
	 * when the source and target IPs are equal.
	 */
	DataServer data;
	DataServer mover;
	/**
	 * These state fields are written by the notify thread under WAIT and read by the task thread's
	 * wait loops: a pause notification sets moverSt 3, a mover halt sets 4, and a data halt sets
	 * dataSt 2, with the reasons copied from the messages.
	 */
	int moverSt = 0;
	int moverStReason = 0;
	int dataSt = 0;
	int dataStReason = 0;

	/**
	 * A non-empty rule list makes doTask register a schedule instead of running a backup.
	 */
	public ArrayList schedule_rules = new ArrayList();

	/**
	 * Monitor shared by the task thread and the notify thread; every read or change of the state
	 * fields during a run happens while holding it.
	 */
	public Object WAIT = new Object();

	/**
	 * One Event is added for each data-halted, connected, mover-halted or mover-paused
	 * notification.
	 */
	public ArrayList evts = new ArrayList();
	/**
	 * FileRecords built from file-history notifications; they are written out as the "list" only
	 * when at least one arrived.
	 */
	public ArrayList files = new ArrayList();
	/**
	 * Queue from update() to NotifyHandleThread, guarded by its own monitor rather than WAIT.
	 */
	public ArrayList notifys = new ArrayList();
	/**
	 * Both constructors start this thread, so every task owns a running thread whose loop ends
	 * only on an exception.
	 */
	public NotifyHandleThread notifyThread = new NotifyHandleThread();

	public long schedule_uid=0;

	/**
	 * The header is built during a run and records the tape UIDs and block positions for the
	 * backup content and the file list.
	 */
	BackupHead bHead;
	/**
	 * The UID in this reply identifies the tape that is currently loaded, and it is refreshed each
	 * time a new header is written.
	 */
	Data.IFT_READ_TAPE_HEADER_REPLY tapeHead_rep = null;
	Data.NDMP_DATA_GET_STATE_REPLY dataSt_rep = null;
	Data.NDMP_MOVER_GET_STATE_REPLY moverSt_rep = null;
	Data.NDMP_TAPE_GET_STATE_REPLY tapeSt_rep = null;

	// ////////////////////////////////////////////////////////////////////////////
	public final static int STS_NONE_SET = -1;
	public final static int STS_ERROR = -2;
	public final static int STS_ABORTED = -3;
	public final static int STS_READY = 0;
	public final static int STS_ACTIVE = 1;
	public final static int STS_SCHEDULE = 2;
	public final static int STS_FINISH = 3;

	// ////////////////////////////////////////////////////////////////////////////
	public BackupTask(String alias, MainFrame parent) {
		// The name is derived from the current time in hex; for example, 1000 ms would give
		// "BackupTask_3e8". checkAndDoSnapshot may replace it later.
		this.parent = parent;
		this.alias = alias;
		name = "BackupTask_" + Long.toHexString((new Date()).getTime());
		notifyThread.start();
	}
	// ////////////////////////////////////////////////////////////////////////////

	public BackupTask(String alias, String TYPE, Data.ndmp_pval pvals[],
			String sourceIP, String targetIP, String targetTape,
			AuthData sourceAuth, AuthData targetAuth, long schedule_uid,boolean rewindTape) {
		// No parent frame is set here, so updateGUI does nothing and dialogs open without an
		// owner.
		this.alias = alias;
		name = "BackupTask_" + Long.toHexString((new Date()).getTime());
		notifyThread.start();

		this.TYPE = TYPE;

		// For example, a MODE parameter of "FULL" with schedule_uid 255 gives "FULL_ff".
		this.MODE = Tool.getPval(pvals, "MODE").value + "_"
				+ Long.toHexString(schedule_uid);
		this.FILES = Tool.getPval(pvals, "FILES").value;
		this.RECURSIVE = Tool.getPval(pvals, "RECURSIVE").value;
		this.HIST = Tool.getPval(pvals, "HIST").value;
		this.FILESYSTEM = Tool.getPval(pvals, "FILESYSTEM").value;
		this.SNAPSHOT = Tool.getPval(pvals, "SNAPSHOT").value;

		// Only the IP is stored; connections are opened per run in doTask, doTask_file or
		// doSchedule.
		this.sourceServer = new DataServer(sourceIP);
		this.targetServer = new DataServer(targetIP);
		this.targetTape = targetTape;
		this.sourceAuth = sourceAuth;
		this.targetAuth = targetAuth;
		this.rewindTape = rewindTape;
		this.schedule_uid = schedule_uid;
	}

	// ////////////////////////////////////////////////////////////////////////////
	public String getStatusStr(int sts) {
		// Any value that is not one of the STS_ constants yields "UNKNOWN".
		String rc = "UNKNOWN";
		switch (sts) {
		case STS_ABORTED:
			rc = "ABORTED";
			break;
		case STS_ERROR:
			rc = "ERROR";
			break;
		case STS_NONE_SET:
			rc = "NONE SET";
			break;
		case STS_READY:
			rc = "READY";
			break;
		case STS_ACTIVE:
			rc = "ACTIVE";
			break;
		case STS_SCHEDULE:
			rc = "SCHEDULING";
			break;
		case STS_FINISH:
			rc = "FINISH";
			break;
		}
		return rc;
	}

	// ////////////////////////////////////////////////////////////////////////////
	private void writeFileByRd_File(DataServer mover, ByteArrayOutputStream out,
			int rdsize) throws XdrException, IOException {
		// Sends the buffer in pieces of exactly rdsize bytes through IFT_FILE_WRITE, followed by
		// one shorter tail. For example, 10000 bytes with rdsize 4096 go out as 4096, 4096 and
		// 1808. rdsize must be positive, and no padding is added.
		int off = 0;
		byte[] data = out.toByteArray();
		byte[] rd = new byte[rdsize];
		int size = data.length;
		while (size >= rdsize) {
			System.arraycopy(data, off, rd, 0, rdsize);
			mover.IFT_FILE_WRITE(rd);
			size -= rdsize;
			off += rdsize;
		}
		if (size > 0) {
			// The tail gets its own array of exact size, so the reused rd buffer's leftover bytes
			// are not sent.
			rd = new byte[size];
			System.arraycopy(data, off, rd, 0, size);
			mover.IFT_FILE_WRITE(rd);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	private void writeFileByTapeRd(DataServer mover, ByteArrayOutputStream out,
			int rdsize, int blksize) throws XdrException, IOException {
		// Pads the caller's stream with zero bytes up to a multiple of blksize, then sends it with
		// NDMP_TAPE_WRITE in rdsize pieces. For example, 5000 bytes with blksize 1024 leave 904,
		// so 120 zeros make 5120, and with rdsize 2048 this goes out as 2048, 2048 and 1024.
		// blksize must be non-zero because of the modulo.
		int size = out.size();
		int off = 0;
		int left = size % blksize;
		if (left > 0) {
			byte[] nullByte = new byte[blksize - left];
			out.write(nullByte);
			out.flush();
		}
		byte[] data = out.toByteArray();
		byte[] rd = new byte[rdsize];

		size = data.length;
		while (size > 0) {
			// When the remaining bytes equal rdsize exactly, they take the else branch and are
			// copied into a fresh array of that size.
			if (size > rdsize) {
				System.arraycopy(data, off, rd, 0, rdsize);
				mover.NDMP_TAPE_WRITE(rd);
				size -= rdsize;
				off += rdsize;
			} else {
				byte[] ll = new byte[size];
				System.arraycopy(data, off, ll, 0, size);
				mover.NDMP_TAPE_WRITE(ll);
				size = 0;
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	public void writeFileRecords(DataServer mover, int type, int rdsize,
			int blksize) throws XdrException {
		// With no records collected, nothing is written at all, not even padding.
		if (files.size() == 0)
			return;
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			// The whole list is serialized in one go before it is split for writing.
			out.write(FileRecord.toBytes(files).toByteArray());
			log.debug("writeFileRecords count:" + files.size());
			// Type 0 goes to tape and needs a real block size; any other type goes to server
			// files, where blksize is ignored.
			if (type == 0) {
				writeFileByTapeRd(mover, out, rdsize, blksize);
			} else {
				writeFileByRd_File(mover, out, rdsize);
			}
		} catch (IOException e) {
			log.debug("", e);
			// IOExceptions from the in-memory stream are turned into XdrException, so callers only
			// handle one exception type.
			throw new XdrException(e.getMessage());
		}

	}

	// ////////////////////////////////////////////////////////////////////////////
	public void writeHead(DataServer mover, BackupHead head, int type,
			int rdsize, int blksize) throws XdrException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The header goes through the same tape/file routing as the records, so on tape it is
			// also zero-padded to a whole block.
			out.write(head.toByte());
			out.flush();
			if (type == 0) {
				writeFileByTapeRd(mover, out, rdsize, blksize);
			} else {
				writeFileByRd_File(mover, out, rdsize);
			}
		} catch (IOException e) {
			log.debug("", e);
			throw new XdrException(e.getMessage());
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	public void doTask_file() throws XdrException {
		// This path writes to server files and is reached from doTask, which sets startTime first.
		// Backup data goes to name/data0, name/data1 and so on, and the head and list files are
		// added at the end.
		int addr_type = 1;
		String file_path = null;
		int dataNum = 0;
		try {
			data = new DataServer(sourceServer.ip);
			data.addObserver(this);
			data.connect(7);
			data
					.NDMP_CONNECT_CLIENT_AUTH(
							1, sourceAuth.id, sourceAuth.pwd);

			// With the same IP, the mover reuses the data connection and addr_type 0 needs no
			// address. Otherwise the mover listens and the data server connects to the network
			// address returned in the listen reply.
			if (sourceServer.ip.equals(targetServer.ip)) {
				mover = data;
				addr_type = 0;
			} else {
				mover = new DataServer(targetServer.ip);
				mover.addObserver(this);
				mover.connect(7);
				mover.NDMP_CONNECT_CLIENT_AUTH(1,
						targetAuth.id, targetAuth.pwd);
			}

			// This must run before file_path is built, because taking a snapshot renames the task
			// and the directory follows the name.
			checkAndDoSnapshot();

			file_path = name + "/";
			mover.IFT_FILE_CREATE(name);
			mover.IFT_FILE_OPEN(file_path + "data" + (dataNum++),
					1);

			Data.NDMP_MOVER_LISTEN_REPLY listenRep = (Data.NDMP_MOVER_LISTEN_REPLY) mover
					.NDMP_MOVER_LISTEN(0, addr_type);

			if (addr_type == 1) {
				Data.ndmp_addr_1 addr = (Data.ndmp_addr_1) listenRep.connect_addr.ndmp_addr_d_addr_type;
				data.NDMP_DATA_CONNECT(addr_type, addr.ip_addr, addr.port);
			} else {
				data.NDMP_DATA_CONNECT(addr_type, null, 0);
			}

			// These six parameters are built in the same order in doSchedule and doTask.
			ArrayList envs = new ArrayList();
			Data.ndmp_pval val = new Data.ndmp_pval();
			val.name = "MODE";
			val.value = this.MODE;
			envs.add(val);

			val = new Data.ndmp_pval();
			val.name = "FILES";
			val.value = this.FILES;
			envs.add(val);

			val = new Data.ndmp_pval();
			val.name = "RECURSIVE";
			val.value = this.RECURSIVE;
			envs.add(val);

			val = new Data.ndmp_pval();
			val.name = "HIST";
			val.value = this.HIST;
			envs.add(val);

			val = new Data.ndmp_pval();
			val.name = "FILESYSTEM";
			val.value = this.FILESYSTEM;
			envs.add(val);

			val = new Data.ndmp_pval();
			val.name = "SNAPSHOT";
			val.value = this.SNAPSHOT;
			envs.add(val);

			Data.ndmp_pval[] vals = new Data.ndmp_pval[envs.size()];
			envs.toArray(vals);

			// The task thread waits under WAIT, while the notify thread updates the state fields
			// and wakes it. The states are seeded as running (mover 2, data 1) before the backup
			// starts, so that the loop does not end before the first notify arrives.
			synchronized (WAIT) {
				moverSt = 2;
				dataSt = 1;
			}
			data.NDMP_DATA_START_BACKUP(this.TYPE, vals);

			synchronized (WAIT) {
				log.debug("task doing...");
				// The thread waits only while something is still running and no file rollover is
				// pending. The loop ends once the mover is neither running nor paused for a new
				// file and data is no longer 1.
				while (true) {
					if (!(moverSt == 3 && moverStReason == 2)
							&& (moverSt == 2 || dataSt == 1)) {
						try {
							WAIT.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					// mover paused for a new file: continue into the next data file
					if (moverSt == 3
							&& moverStReason == 2) {
						mover.IFT_FILE_CLOSE();
						mover.IFT_FILE_OPEN(file_path + "data" + (dataNum++),
								1);
						mover.NDMP_MOVER_CONTINUE();
						// The state is re-read after continuing because notifications only report
						// changes; without this, moverSt would stay paused and the same rollover
						// branch would run again.
						Data.NDMP_MOVER_GET_STATE_REPLY rep = (Data.NDMP_MOVER_GET_STATE_REPLY) mover
								.NDMP_MOVER_GET_STATE();
						moverSt = rep.state;
						moverStReason = rep.pause_reason;
					}

					if (moverSt == 2
							|| dataSt == 1
							|| (moverSt == 3 && moverStReason == 2))
						continue;
					break;
				}
			}

		} catch (XdrException e) {
			// An abort already recorded is kept instead of being overwritten with ERROR.
			if (status != STS_ABORTED) {
				status = STS_ERROR;
			}
			throw e;
		} finally {
			log.debug("final task status:" + status);

			if (status != STS_ABORTED) {
				// FINISH needs both a data halt and a mover halt with reason 1; any other end
				// state, including a loop left early, becomes ERROR.
				if (dataStReason == 1
						&& moverSt == 4
						&& moverStReason == 1) {
					status = STS_FINISH;
				} else {
					status = STS_ERROR;
				}
			}

			// Each cleanup call has its own catch, so one failing does not stop the rest of the
			// teardown.
			try {
				data.NDMP_DATA_ABORT();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				data.NDMP_DATA_STOP();
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			try {
				mover.IFT_FILE_CLOSE();
			} catch (Exception e3) {
				e3.printStackTrace();
			}

			// Head and list files are written only when file history arrived during the run.
			if (files.size() > 0) {
				mover.IFT_FILE_OPEN(file_path + "head", 1);
				bHead = new BackupHead(sourceServer.ip, targetServer.ip,
						targetTape, this.FILESYSTEM, this.TYPE, this.MODE,
						this.FILES, this.HIST, this.RECURSIVE, startTime, name,
						alias);
				// Type 1 writes to a file, so the block size of 0 is never used.
				writeHead(mover, bHead, 1, FILE_RD_SIZE, 0);
				mover.IFT_FILE_CLOSE();

				mover.IFT_FILE_OPEN(file_path + "list", 1);
				writeFileRecords(mover, 1, FILE_RD_SIZE, 0);
				mover.IFT_FILE_CLOSE();
			}

			try {
				mover.NDMP_MOVER_STOP();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			// Elapsed time is measured from the startTime set in doTask.
			spendTime = (new Date()).getTime() - startTime;
			updateGUI(2);

			try {
				data.NDMP_CONNECT_CLOSE();
			} catch (Exception e) {
			}

			try {
				mover.NDMP_CONNECT_CLOSE();
			} catch (Exception e) {
			}
			// Deregistering stops later notifications from the servers from reaching this task.
			if (data != null)
				data.deleteObserver(this);
			if (mover != null)
				mover.deleteObserver(this);

		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Register this task as a schedule on the source server
	public void doSchedule() throws XdrException {
		// Only the source server is contacted. The rules, addresses, tape, type, environment, both
		// credentials and the rewind flag are packed into one Schedule and sent as a
		// single-element list, and no backup runs here.
		data = new DataServer(sourceServer.ip);
		data.addObserver(this);
		data.connect(7);
		data.NDMP_CONNECT_CLIENT_AUTH(1, sourceAuth.id,
				sourceAuth.pwd);
		
		
		ArrayList envs = new ArrayList();
		Data.ndmp_pval val = new Data.ndmp_pval();
		val.name = "MODE";
		val.value = this.MODE;
		envs.add(val);

		val = new Data.ndmp_pval();
		val.name = "FILES";
		val.value = this.FILES;
		envs.add(val);

		val = new Data.ndmp_pval();
		val.name = "RECURSIVE";
		val.value = this.RECURSIVE;
		envs.add(val);

		val = new Data.ndmp_pval();
		val.name = "HIST";
		val.value = this.HIST;
		envs.add(val);

		val = new Data.ndmp_pval();
		val.name = "FILESYSTEM";
		val.value = this.FILESYSTEM;
		envs.add(val);

		val = new Data.ndmp_pval();
		val.name = "SNAPSHOT";
		val.value = this.SNAPSHOT;
		envs.add(val);

		Data.ndmp_pval[] vals = new Data.ndmp_pval[envs.size()];
		envs.toArray(vals);
		
		Schedule sche = new Schedule(schedule_rules, sourceServer.ip, targetServer.ip, targetTape, this.TYPE, vals, sourceAuth, targetAuth, rewindTape);
		ArrayList list = new ArrayList();
		list.add(sche);
		data.IFT_SCHEDULE_ADD(list);

		data.NDMP_CONNECT_CLOSE();

		data.deleteObserver(this);

		status = STS_SCHEDULE;
		updateGUI(2);
	}

	public void doTask() throws XdrException {
		long tape_st_blk = 0;
		long tape_end_blk = 0;
		// Set before dispatch, so the schedule, file and tape paths all measure from this moment.
		startTime = (new Date()).getTime();

		// Scheduling takes precedence over the TYPE check, so a task with rules never runs
		// immediately.
		if (schedule_rules.size() > 0) {
			doSchedule();
			return;
		}

		if (TYPE.indexOf("file") != -1) {
			doTask_file();
			return;
		}

		int addr_type = 1;

		try {
			data = new DataServer(sourceServer.ip);
			data.addObserver(this);
			data.connect(7);
			data
					.NDMP_CONNECT_CLIENT_AUTH(
							1, sourceAuth.id, sourceAuth.pwd);

			if (sourceServer.ip.equals(targetServer.ip)) {
				mover = data;
				addr_type = 0;
			} else {
				mover = new DataServer(targetServer.ip);
				mover.addObserver(this);
				mover.connect(7);
				mover.NDMP_CONNECT_CLIENT_AUTH(1,
						targetAuth.id, targetAuth.pwd);
			}

			mover.NDMP_TAPE_OPEN(this.targetTape, 1);
			mover.NDMP_MOVER_SET_RECORD_SIZE(0);

			// Without rewind, the existing tape header is read and the new backup is appended
			// after the existing contents; with rewind, a fresh header is written at once.
			if (!rewindTape) {
				try {
					tapeHead_rep = (Data.IFT_READ_TAPE_HEADER_REPLY) mover
							.IFT_READ_TAPE_HEADER(1);
				} catch (XdrException e1) {
					// For this error code the user is offered a format: declining ends the run as
					// ABORTED before anything is written, and accepting writes and re-reads a new
					// header. Any other error is rethrown.
					if (e1.error == 1638400) {
						int select = JOptionPane.showConfirmDialog(parent,
								"Need FORMAT to continue backup?", "Warning",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE);
						if (select != JOptionPane.YES_OPTION) {
							status = STS_ABORTED;
							// Returning inside the try still runs the finally block, which tears
							// down both connections.
							return;
						}
						mover.IFT_WRITE_TAPE_HEADER(0);
						tapeHead_rep = (Data.IFT_READ_TAPE_HEADER_REPLY) mover
								.IFT_READ_TAPE_HEADER(0);
					}else{
						throw e1;
					}
				}

				// skip forward over the existing data before appending
				while(true){
					// Each pass re-checks status so that an abort can end the positioning. The
					// same MTIO call repeats until it fails with 1104, two more MTIO calls follow,
					// and then the loop exits. Any other error shows a dialog and ends the run as
					// ERROR.
					if(status == STS_ABORTED)
						return;
					try {
						mover.NDMP_TAPE_MTIO(0, 999);
					} catch (XdrException e) {
						if (e.errCode == 1104) {
							mover.NDMP_TAPE_MTIO(1, 1);
							mover.NDMP_TAPE_MTIO(0, 1);
							break;
						} else {
							JOptionPane.showMessageDialog(parent,
									"MTIO_FSF  err:" + e.errCode, "Error",
									JOptionPane.ERROR_MESSAGE);
							status = STS_ERROR;
							return;
						}
					}
								
				}
			}else{
				mover.IFT_WRITE_TAPE_HEADER(0);
				tapeHead_rep = (Data.IFT_READ_TAPE_HEADER_REPLY) mover
						.IFT_READ_TAPE_HEADER(0);
			}
			if (status == STS_ABORTED)
				return;

			Data.NDMP_MOVER_LISTEN_REPLY listenRep = (Data.NDMP_MOVER_LISTEN_REPLY) mover
					.NDMP_MOVER_LISTEN(0, addr_type);

			if (addr_type == 1) {
				Data.ndmp_addr_1 addr = (Data.ndmp_addr_1) listenRep.connect_addr.ndmp_addr_d_addr_type;
				data.NDMP_DATA_CONNECT(addr_type, addr.ip_addr, addr.port);
			} else {
				data.NDMP_DATA_CONNECT(addr_type, null, 0);
			}

			// The record size from this reply later sets the chunk size for the tape list and
			// header, and the tape block number marks where this tape's share starts.
			moverSt_rep = (Data.NDMP_MOVER_GET_STATE_REPLY) mover
					.NDMP_MOVER_GET_STATE();
			tapeSt_rep = (Data.NDMP_TAPE_GET_STATE_REPLY) mover
					.NDMP_TAPE_GET_STATE();
			tape_st_blk = tapeSt_rep.blockno;

			// The snapshot is taken before bHead is built, so the header carries the renamed task
			// name.
			checkAndDoSnapshot();

			bHead = new BackupHead(sourceServer.ip, targetServer.ip,
					targetTape, this.FILESYSTEM, this.TYPE, this.MODE,
					this.FILES, this.HIST, this.RECURSIVE, startTime, name,
					alias);

			// content_blk stores the tape UID and the block where backup data begins.
			bHead.content_blk[0] = tapeHead_rep.UID;
			bHead.content_blk[1] = tapeSt_rep.blockno;

			ArrayList envs = new ArrayList();
			Data.ndmp_pval val = new Data.ndmp_pval();
			val.name = "MODE";
			val.value = this.MODE;
			envs.add(val);

			val = new Data.ndmp_pval();
			val.name = "FILES";
			val.value = this.FILES;
			envs.add(val);

			val = new Data.ndmp_pval();
			val.name = "RECURSIVE";
			val.value = this.RECURSIVE;
			envs.add(val);

			val = new Data.ndmp_pval();
			val.name = "HIST";
			val.value = this.HIST;
			envs.add(val);

			val = new Data.ndmp_pval();
			val.name = "FILESYSTEM";
			val.value = this.FILESYSTEM;
			envs.add(val);

			val = new Data.ndmp_pval();
			val.name = "SNAPSHOT";
			val.value = this.SNAPSHOT;
			envs.add(val);

			Data.ndmp_pval[] vals = new Data.ndmp_pval[envs.size()];
			envs.toArray(vals);

			synchronized (WAIT) {
				moverSt = 2;
				dataSt = 1;
			}
			data.NDMP_DATA_START_BACKUP(this.TYPE, vals);

			synchronized (WAIT) {
				log.debug("task doing...");
				while (true) {
					if (!(moverSt == 3 && moverStReason == 1)
							&& (moverSt == 2 || dataSt == 1 || moverSt == 3)) {
						try {
							WAIT.wait();
						} catch (InterruptedException e) {
							return;
						}
					}

					if (status == STS_ABORTED)
						return;

					// mover paused: ask the user to load a new medium
					if (moverSt == 3
							&& moverStReason == 1) {
						// The block position when the pause happened becomes the end of the
						// current tape's share.
						tapeSt_rep = (Data.NDMP_TAPE_GET_STATE_REPLY) mover
								.NDMP_TAPE_GET_STATE();
						tape_end_blk = tapeSt_rep.blockno;
						
						String msg = Ndmp.NdmpErrReport.NdmpErrString(
								1284, this.moverStReason);
						
						mover.NDMP_TAPE_MTIO(6, 0);

						Data.IFT_READ_TAPE_HEADER_REPLY tapeHead_rep2 = null;

						int select;
						while (true) {
							select = JOptionPane.showConfirmDialog(parent, msg
									+ ", Please Load new media", " Warning ",
									JOptionPane.YES_NO_OPTION,
									JOptionPane.WARNING_MESSAGE);

							// In Swing, OK_OPTION and YES_OPTION share the same value, so this
							// accepts the YES button.
							if(select == JOptionPane.OK_OPTION){
								try {
									// If the header reads successfully, the medium already holds
									// data. Declining to erase it, or error 1112, asks for a
									// medium again, while other errors fall through to writing a
									// new header.
									tapeHead_rep2 = (Data.IFT_READ_TAPE_HEADER_REPLY) mover
									.IFT_READ_TAPE_HEADER(1);
									int select2 = JOptionPane.showConfirmDialog(
											parent,
											"There is data on this media, continue will erase all?",
											"Warning",
											JOptionPane.YES_NO_OPTION,
											JOptionPane.QUESTION_MESSAGE);
									if (select2 != JOptionPane.YES_OPTION)
										continue;
								} catch (XdrException e) {
									if (e.errCode == 1112)
										continue;
								}

								// The full tape is logged under its old UID with the blocks used;
								// for example, a start of 100 and an end of 5100 give 5000.
								bHead.addTape(tapeHead_rep.UID, tape_end_blk
										- tape_st_blk);

								mover.IFT_WRITE_TAPE_HEADER(0);
								tapeHead_rep = (Data.IFT_READ_TAPE_HEADER_REPLY) mover
										.IFT_READ_TAPE_HEADER(0);

								tapeSt_rep = (Data.NDMP_TAPE_GET_STATE_REPLY) mover
										.NDMP_TAPE_GET_STATE();
								tape_st_blk = tapeSt_rep.blockno;
								tape_end_blk = 0;

								mover.NDMP_MOVER_CONTINUE();
								// Marking the mover as running makes the loop wait for the next
								// notification instead of re-entering this branch.
								moverSt = 2;
								break;
							}else{
								// Answering NO aborts the mover, which should bring a halt
								// notification that ends the loop as ERROR.
								mover.NDMP_MOVER_ABORT();
								moverSt = 2;
								break;
							}
						}
					}

					if (moverSt == 2
							|| dataSt == 1
							|| moverSt == 3)
						continue;
					break;
				}
			}

		} catch (XdrException e) {
			if (status != STS_ABORTED) {
				status = STS_ERROR;
			}
			throw e;
		} finally {
			log.debug("final task status:" + status);

			if (status != STS_ABORTED) {
				if (dataStReason == 1
						&& moverSt == 4
						&& moverStReason == 1) {
					status = STS_FINISH;
				} else {
					status = STS_ERROR;
				}
			}

			try {
				data.NDMP_DATA_ABORT();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				data.NDMP_DATA_STOP();
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			// Failures while writing records are held here so that the remaining cleanup still
			// runs; they are rethrown at the very end.
			XdrException recErr = null;
			try {
			if (files.size() > 0) {
				tapeSt_rep = (Data.NDMP_TAPE_GET_STATE_REPLY) mover
						.NDMP_TAPE_GET_STATE();
				// record_blk marks where the file list starts on tape. The list is written before
				// the header so that the addTape call after it includes the list's blocks.
				bHead.record_blk[0] = tapeHead_rep.UID;
				bHead.record_blk[1] = tapeSt_rep.blockno;

				writeFileRecords(mover, 0, moverSt_rep.record_size,
						tapeSt_rep.block_size);

				tapeSt_rep = (Data.NDMP_TAPE_GET_STATE_REPLY) mover
						.NDMP_TAPE_GET_STATE();
				tape_end_blk = tapeSt_rep.blockno;

				bHead.addTape(tapeHead_rep.UID, tape_end_blk - tape_st_blk);

				writeHead(mover, bHead, 0, moverSt_rep.record_size,
						tapeSt_rep.block_size);

				mover.NDMP_TAPE_MTIO(5, 0);
				
				// The same header and list are also saved as server files under the task name,
				// separate from the tape copy.
				String file_path = name + "/";
				mover.IFT_FILE_CREATE(name);
				mover.IFT_FILE_OPEN(file_path + "head", 1);

				writeHead(mover, bHead, 1, FILE_RD_SIZE, 0);
				mover.IFT_FILE_CLOSE();

				mover.IFT_FILE_OPEN(file_path + "list", 1);
				writeFileRecords(mover, 1, FILE_RD_SIZE, 0);
				mover.IFT_FILE_CLOSE();
				
			}
			} catch (XdrException e3) {
				recErr = e3;
				if (status != STS_ABORTED)
					status = STS_ERROR;
			}

			try {
				mover.NDMP_MOVER_STOP();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			spendTime = (new Date()).getTime() - startTime;
			updateGUI(2);

			try {
				data.NDMP_CONNECT_CLOSE();
			} catch (Exception e) {
			}

			try {
				mover.NDMP_CONNECT_CLOSE();
			} catch (Exception e) {
			}
			if (data != null)
				data.deleteObserver(this);
			if (mover != null)
				mover.deleteObserver(this);
			if (recErr != null)
				throw recErr;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	public void abort() {
		// Status is set first so that the task thread's checks see the abort. If no run has
		// started, data is null and the resulting exception is only logged.
		status = STS_ABORTED;
		try {
			data.NDMP_DATA_ABORT();
		} catch (Exception e) {
			log.debug("abort", e);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	private void checkAndDoSnapshot() throws XdrException {
		// With SNAPSHOT null, no snapshot is taken and the name stays as it is; otherwise the name
		// becomes the snapshot time in hex.
		log.debug("before create snapshot taskname:" + this.name);
		// create snapshot before backup, use snapshot time as taskname
		if (SNAPSHOT != null) {
			Data.IFT_SNAPSHOT_CREATE_REPLY rep_snap = (Data.IFT_SNAPSHOT_CREATE_REPLY) data
					.IFT_SNAPSHOT_CREATE(FILES, SNAPSHOT);
			this.name = "BackupTask_"
					+ Long.toHexString(rep_snap.snapshot_time);
			log.debug("create snapshot new taskname:" + this.name);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	public void update(Observable observable, Object obj) {
		// The Observer callback only queues the message and wakes the handler thread; all
		// processing happens later in recvNotify.
		synchronized (notifys) {
			notifys.add(obj);
			notifys.notifyAll();
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	public void recvNotify(Object notify) {
		// Halt and pause messages update the state under WAIT and call notifyAll to wake the task
		// thread. The log-message dialog is modal, so it holds up the handler thread, and with it
		// later notifications, until it is dismissed.
		if (notify instanceof Data.NDMP_NOTIFY_DATA_HALTED_REQUEST) {
			Data.NDMP_NOTIFY_DATA_HALTED_REQUEST ny = (Data.NDMP_NOTIFY_DATA_HALTED_REQUEST) notify;
			log.debug("Notify:DATA_HALTED reason:" + ny.reason);
			evts.add(new Event(notify));
			updateGUI(0);
			synchronized (WAIT) {
				dataSt = 2;
				dataStReason = ny.reason;
				WAIT.notifyAll();
			}
		} else if (notify instanceof Data.NDMP_NOTIFY_CONNECTED_REQUEST) {
			Data.NDMP_NOTIFY_CONNECTED_REQUEST ny = (Data.NDMP_NOTIFY_CONNECTED_REQUEST) notify;
			log.debug("Notify:CONNECTED reason:" + ny.reason);
			evts.add(new Event(notify));
			updateGUI(0);
		} else if (notify instanceof Data.NDMP_NOTIFY_MOVER_HALTED_REQUEST) {
			Data.NDMP_NOTIFY_MOVER_HALTED_REQUEST ny = (Data.NDMP_NOTIFY_MOVER_HALTED_REQUEST) notify;
			log.debug("Notify:MOVER_HALTED reason:" + ny.reason);
			evts.add(new Event(notify));
			updateGUI(0);
			synchronized (WAIT) {
				moverSt = 4;
				moverStReason = ny.reason;
				WAIT.notifyAll();
			}
		} else if (notify instanceof Data.NDMP_NOTIFY_MOVER_PAUSED_REQUEST) {
			Data.NDMP_NOTIFY_MOVER_PAUSED_REQUEST ny = (Data.NDMP_NOTIFY_MOVER_PAUSED_REQUEST) notify;
			log.debug("Notify:MOVER_PAUSED reason:" + ny.reason);
			evts.add(new Event(notify));
			updateGUI(0);
			synchronized (WAIT) {
				moverSt = 3;
				moverStReason = ny.reason;
				WAIT.notifyAll();
			}
		} else if (notify instanceof Data.NDMP_FH_ADD_FILE_REQUEST) {

			Data.NDMP_FH_ADD_FILE_REQUEST ny = (Data.NDMP_FH_ADD_FILE_REQUEST) notify;
			log.debug("Notify:FH_ADD_FILE");
			addFileRecords(ny.files);
			updateGUI(1);
		} else if (notify instanceof Data.NDMP_FH_ADD_DIR_REQUEST) {
			Data.NDMP_FH_ADD_DIR_REQUEST ny = (Data.NDMP_FH_ADD_DIR_REQUEST) notify;
			log.debug("Notify:FH_ADD_DIR");
			addFileRecords(ny.dirs);
			updateGUI(1);
		} else if (notify instanceof Data.NDMP_FH_ADD_NODE_REQUEST) {
			// Node history is only logged and adds no records.
			Data.NDMP_FH_ADD_NODE_REQUEST ny = (Data.NDMP_FH_ADD_NODE_REQUEST) notify;
			log.debug("Notify:FH_ADD_NODE");
		} else if (notify instanceof Data.NDMP_LOG_MESSAGE_REQUEST) {
			Data.NDMP_LOG_MESSAGE_REQUEST ny = (Data.NDMP_LOG_MESSAGE_REQUEST) notify;
			log.debug("Notify:LOG_MESSAGE " + ny.entry);
			JOptionPane.showMessageDialog(parent, ny.entry, " Error ",
					JOptionPane.ERROR_MESSAGE);
		} else {
			log.debug("Notify:not handle:" + notify);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	public void addFileRecords(Data.ndmp_file[] fs) {
		// A null array adds nothing; each entry becomes one FileRecord appended in order.
		if (fs == null)
			return;
		for (int i = 0; i < fs.length; i++) {
			files.add(new FileRecord(fs[i]));
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	public void addFileRecords(Data.ndmp_dir[] dirs) {
		if (dirs == null)
			return;
		for (int i = 0; i < dirs.length; i++) {
			files.add(new FileRecord(dirs[i]));
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	public String toString() {
		return this.alias;
	}

	// ////////////////////////////////////////////////////////////////////////////
	public void updateGUI(int type) {
		// Type 0 refreshes events, 1 refreshes files and 2 refreshes status; other values do
		// nothing.
		if (parent == null)
			return;
		if (type == 0) {
			parent.taskUpdate_EvtTable(this);
		} else if (type == 1) {
			parent.taskUpdate_files(this);
		} else if (type == 2) {
			parent.taskUpdate_status(this);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	class NotifyHandleThread extends Thread {

		public void run() {
			try {
				// The notifys monitor is held while each message is handled, so update() blocks
				// during that time. wait releases the monitor so new messages can be queued.
				synchronized (notifys) {
					while (true) {
						if (notifys.size() <= 0) {
							notifys.wait();
							continue;
						}
						recvNotify(notifys.remove(0));
						// When more messages remain, the thread waits up to 500 ms, or until woken
						// by update(), before handling the next one.
						if (notifys.size() > 0) {
							notifys.wait(500);
						}
					}
				}
			} catch (Exception e) {
				log.debug("", e);
			}
			log.debug("NotifyHandleThread stop");
		}

	}

	// ////////////////////////////////////////////////////////////////////////////
	public static String getBackupTypeString(String TYPE) {
		// For example, "zip2file" gives "BEST_COMPRESSION(file)" and a value containing "dump"
		// gives "NO_COMPRESSION(tape)". A digit other than 0 to 2 at index 3 leaves "UNKNOWN", a
		// non-digit throws NumberFormatException, and a value shorter than four characters throws
		// StringIndexOutOfBoundsException.
		String rc = "UNKNOWN";
		
		if(TYPE.indexOf("dump")>=0){
			rc ="NO_COMPRESSION";
		}else{
			
			int lev = Integer.parseInt(""+TYPE.charAt(3));
			
			
			if(lev==0){
				rc = "DEFAULT_COMPRESSION";
			}else if(lev==1){
				rc = "BEST_SPEED";
			}else if(lev==2){
				rc = "BEST_COMPRESSION";
			}
		}

		if (TYPE.indexOf("file") >= 0) {
			rc = rc + "(file)";
		}else{
			rc = rc + "(tape)";
		}

		return rc;
	}
}
