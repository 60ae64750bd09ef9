/*
 * Runs one data-transfer job on its own thread: a backup writes each selected file as a record
 * header followed by its raw contents, and a restore reads that record stream back and recreates
 * files on disk. The one-argument constructor prepares a backup from the selected backup type's
 * environment (file filter, recursion, history and optional path rewrite), while the two-argument
 * constructor prepares a restore from name mappings. run picks the direction from data.data_op and
 * always ends by sending the session a halt notice with the result code. Both directions use the
 * session pipe when the connection address type is 0, else the session's data socket, and both
 * loops stop once data.data_state is no longer 1.
 */
package wellano;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.Pipe;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import ndmp.data.FileRecord;
import ndmp.data.Schedule;

import ntool.Tool;

import org.apache.log4j.Logger;

import xdr.Data;
import xdr.XdrException;

public class DataThreadPlain extends Thread {
	static Logger log = Logger.getLogger("ndmp_log");

	/**
	 * session this data thread works for
	 * */
	SessionHandle session;
	/**
	 * data context
	 * */
	DataHandle data;
	/**
	 * BU type meta data
	 * */
	Data.ndmp_butype_info buInfo;

	/**
	 * used to filtrate backup subjects
	 * */
	MyFileFilter filter;
	/**
	 * A flag indicate recursive backup or not, default value is off(false).
	 * */
	boolean recur = false;
	/**
	 * When true, each backed-up file or directory is also reported through session.fh file
	 * history; set when the HIST value contains a 'T' or 't'.
	 */
	boolean hist = false;
	/**
	 * Session pipe whose sink (backup) or source (restore) carries the stream when the data
	 * connection is local.
	 */
	Pipe pipe;

	/**
	 * offset of the next entry in the backup stream
	 * */
	long dataoff = 0;

	/**
	 * restore names: original paths and their destination directories
	 */
	Data.ndmp_name[] restoreAttr;
	/**
	 * file stat buffer filled by the native getFileStat call (little-endian)
	 */
	ByteBuffer file_stat = ByteBuffer.allocate(64);

	/**
	 * Both -1 means no path rewrite; otherwise writeEntry replaces replace_len characters at
	 * replace_off with replaced_str, e.g. "/data/a.txt" with {1,4,vol} gives "/" + "vol" +
	 * "/a.txt" = "/vol/a.txt".
	 */
	int replace_off = -1;
	int replace_len = -1;
	String replaced_str;

	/**
	 * used in transferTo
	 * */
	long MAX_WRITECHL_LENGTH = 4 * 1024 * 1024; //4m

	/**
	 * Kept as fields so run's finally block can close whichever channel forBackup or forRestore
	 * opened; a failed or null close is swallowed.
	 */
	WritableByteChannel out = null;
	ReadableByteChannel in = null;

	/**
	 * Backup constructor: the stat buffer is set little-endian before initAttr builds the filter.
	 */
	public DataThreadPlain(SessionHandle session) {
		this.session = session;
		data = session.data;
		pipe = session.pipe;
		file_stat.order(ByteOrder.LITTLE_ENDIAN);

		initAttr();
	}

	/**
	 * Restore constructor: chkRestorePath decides from the mappings whether every entry goes to
	 * one default directory.
	 */
	public DataThreadPlain(SessionHandle session,
			Data.ndmp_name[] restoreAttr) {
		this.session = session;
		data = session.data;
		this.restoreAttr = restoreAttr;
		pipe = session.pipe;

		chkRestorePath();
	}

	public void run() {
		if (data.data_op == 1) {// backup
			try {
				int rc = forBackup();

				// History is flushed before the halt notice so it reaches the session first; the
				// finally block flushes again on every path.
				session.fh.flush();
				session.NDMP_NOTIFY_DATA_HALTED(rc, null);
			} catch (Exception e) {
				log.debug("", e);
				try {
					// Code 4 is reported whenever an exception escapes the transfer.
					session.NDMP_NOTIFY_DATA_HALTED(4, null);
				} catch (Exception e1) {
				}
			} finally {
				session.fh.flush();
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		} else
			if (data.data_op == 2) {// restore
				try {
					int rc = forRestore();

					session.NDMP_NOTIFY_DATA_HALTED(rc, null);
				} catch (Exception e) {
					log.debug("", e);
					try {
						session.NDMP_NOTIFY_DATA_HALTED(4, null);
					} catch (Exception e1) {
					}
				} finally {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		log.debug("DataThread stop");
		file_stat = null;
	}

	public int forBackup() throws Exception {
		int rc = 1;

		/***** to client mover *************************/
		if (data.data_connection_addr.addr_type == 0) {
			// local
			out = pipe.sink();
		} else {
			// tcp
			out = Channels.newChannel(session.dataSock.getOutputStream());
		}

		/*** traverse and write out thru pipe********************/

		ArrayList paths = new ArrayList(filter.path2filters.keySet());
		// Paths are copied into a list first; the loop stops at the first path whose result is not
		// 1 (2 when stopped, 3 when the path produced nothing).
		for (Iterator pi = paths.iterator(); pi.hasNext() && rc == 1;) {
			String absPath = pi.next().toString();
			rc = listAndWrite(out, absPath);
		}

		return rc;
	}

	public int forRestore() throws Exception {
		/***** to client mover *************************/
		if (data.data_connection_addr.addr_type == 0) {
			// local
			in = pipe.source();
		} else {
			// tcp
			in = Channels.newChannel(session.dataSock.getInputStream());
		}

		return readAndSave(in);
	}

	/**
	 * Returns 1 when the stream fails or ends mid-file, and 2 once data_state leaves 1; each
	 * record's content follows its header, so skipping always uses record.size to stay aligned.
	 */
	private int readAndSave(ReadableByteChannel in) throws Exception {
		DataInputStream din = new DataInputStream(Channels.newInputStream(in));
		FileRecord record = null;
		int available = 0;
		while (data.data_state == 1) {
			try {
				record = FileRecord.toObj(din);
			} catch (IOException e) {
				data.data_byte_processed += 1;
				log.debug("Data: record IOException");
				return 1;
			}

			// A null record only raises the counter by 2 and reading continues.
			if (record == null) {
				data.data_byte_processed += 2;
			}

			if (record != null) {
				String entryName = record.path + record.fn;
				String path = getRestoreDesPath(entryName);

				// A null destination means no mapping matched, so the content is skipped to reach
				// the next header.
				if (path == null)// filtered
				{
					din.skip(record.size);
					data.data_byte_processed += record.size;
					continue;
				}

				String fname;
				// The destination replaces everything up to the first separator, e.g.
				// "/home/u/a.txt" with "/restore/" gives "/restore/home/u/a.txt".
				if (path.length() > 0) {
					fname = path
							+ entryName.substring(entryName.indexOf(File.separator) + 1,
									entryName.length());
				} else {
					fname = entryName;
				}

				// Names that resolve outside the destination directory are skipped along with
				// their content.
				if (path.length() > 0 && !isWithin(path, fname)) {
					din.skip(record.size);
					data.data_byte_processed += record.size;
					continue;
				}

				// An empty file name marks a directory entry; mtime is stored in seconds, hence
				// the multiply by 1000.
				if (record.fn == null || record.fn.length() == 0)// directory entry
				{
					File dir = new File(fname);
					dir.mkdirs();
					dir.setLastModified(record.mtime * 1000);
					log.debug("Data: restore dir:" + path);
				} else {
					log.debug("Data: plain entry:" + entryName + " size:" + record.size
							+ " mtime:" + new Date(record.mtime * 1000) + " restore to:" + fname);

					String parent = fname.substring(0, fname.lastIndexOf(File.separator) + 1);
					new File(parent).mkdirs();

					File f = new File(fname);
					FileChannel fchl;
					try {
						// An unopenable file is logged with code 917504 and its bytes are skipped.
						fchl = new FileOutputStream(f).getChannel();
					} catch (FileNotFoundException e) {
						session.NDMP_LOG_FILE(fname, 917504);
						din.skip(record.size);
						data.data_byte_processed += record.size;
						continue;
					}
					long c = 0, off = 0, size = record.size;
					// Content is read straight from the raw channel, not din, so this relies on
					// din having read nothing past the header.
					while (size > 0) {
						c = fchl.transferFrom(in, off, size);
						if (c <= 0) {
							fchl.close();
							log.debug("Data: stream ended, left size:" + size);
							return 1;
						}

						size -= c;
						off += c;
						data.data_byte_processed += c;
						log.debug("Data: left size:" + size);
					}
					fchl.close();
					// The modification time is set after closing, because writing the content
					// would have updated it.
					f.setLastModified(record.mtime * 1000);

					log.debug("Data: restore file:" + fname);
					session.NDMP_LOG_FILE(fname, 0);
				}
			}
		}

		return 2;
	}

	/**
	 * Compares canonical paths, so "/r/../etc/x" becomes "/etc/x" and is not within "/r"; the
	 * added separator stops "/r2/x" from counting as inside "/r".
	 */
	private static boolean isWithin(String base, String name) throws IOException {
		String b = new File(base).getCanonicalPath();
		String n = new File(name).getCanonicalPath();
		return n.equals(b) || n.startsWith(b.endsWith(File.separator) ? b : b + File.separator);
	}

	/**
	 * Returns 1 to continue, 2 when stopped, and 3 when a path lists nothing and is not written;
	 * each directory's own entry is written before its children.
	 */
	private int listAndWrite(WritableByteChannel out, String absoPath) throws Exception {
		int rc = 1;
		if (data.data_state != 1) {
			rc = 2;
			return rc;
		}

		File fr = new File(absoPath);
		File[] fs = fr.listFiles(filter);

		// nothing listed: write the path itself only if its filter set accepts everything
		if (fs == null || fs.length == 0) {
			HashSet set = null;
			// An empty or unlistable path is written only if its filter set contains "*";
			// getPathFilter may return null.
			if ((set = filter.getPathFilter(absoPath)) != null && set.contains("*")) {
				writeEntry(fr, out);
			} else {
				rc = 3;
			}
			return rc;
		}

		for (int i = 0; i < fs.length; i++) {
			if (data.data_state != 1) {
				rc = 2;
				break;
			}

			writeEntry(fs[i], out);

			if (fs[i].isDirectory() && recur) {
				rc = listAndWrite(out, fs[i].getCanonicalPath());
				// A 3 from an empty subdirectory is turned back into 1 so it does not end the
				// parent's walk.
				if (rc == 3) {
					rc = 1;
				}
			}
		}
		return rc;
	}

	/**
	 * Writes the header and then the file's content, and returns the byte total, which also
	 * advances dataoff to the next entry's offset.
	 */
	private long writeEntry(File f, WritableByteChannel out) throws IOException,
			XdrException {
		long bytes = 0;
		long offset = 0;

		// set param
		file_stat.clear();

		// write file stat
		int rc = session.fh.getFileStat(f.getCanonicalPath(), file_stat.array());
		if (rc != 0)
			throw new IOException("Data: Native Lib API(getFileStat) error.");

		String fp = f.getCanonicalPath();
		if (replace_off >= 0) {
			fp = fp.substring(0, replace_off) + replaced_str
					+ fp.substring(replace_off + replace_len);
		}

		if (f.isDirectory()) {// dir
			// A trailing "/" marks directory names in the stream.
			fp += "/";
		}

		FileRecord fr = new FileRecord(fp, dataoff, file_stat);
		byte[] record = fr.toByte();
		out.write(ByteBuffer.wrap(record));

		// write file contents
		if (f.isFile()) {
			long length = f.length();

			FileChannel fchl = new FileInputStream(f).getChannel();
			// Each transferTo call asks for at most MAX_WRITECHL_LENGTH bytes, and offset moves
			// forward by the count actually sent.
			while (length > offset) {
				bytes = fchl.transferTo(offset,
						(length > MAX_WRITECHL_LENGTH) ? MAX_WRITECHL_LENGTH
								: length, out);

				offset += bytes;
			}
			fchl.close();
			log.debug("File :" + f.getName() + "Data: writeEntry write file conten bytes:"
					+ (offset + record.length));

			if (hist) {
				// dataoff still holds the offset of this entry's header, since it is only advanced
				// at the end.
				session.fh.NDMP_FH_ADD_FILE(fp, 0, dataoff, 0);
			}
			log.debug("Data: backup file:" + fp + ",size:" + f.length()
					+ ",time:" + new Date(f.lastModified()));
		} else
			if (f.isDirectory()) {
				if (hist) {
					session.fh.NDMP_FH_ADD_DIR(fp, 0, 0);
				}
				log.debug("Data: backup dir:" + fp + ",size:" + f.length() + ",time:"
						+ new Date(f.lastModified()));
			}
		dataoff += offset + record.length;
		return offset + record.length;

	}

	/**
	 * Stays true unless chkRestorePath finds specific mappings; an empty def_restore_path keeps
	 * each entry's recorded path.
	 */
	boolean restore_whole = true;
	String def_restore_path = "";

	/**
	 * Scans to the first mapping with no original path and takes its destination as the default.
	 * Whole restore remains only for an empty list or a single default-only mapping: [{null,"/r"}]
	 * is whole, while [{"/a/b",null}] is partial.
	 */
	private void chkRestorePath() {
		boolean setDefRestore = false;
		if (restoreAttr == null) {
			return;
		}
		for (int i = 0; i < restoreAttr.length; i++) {
			if (restoreAttr[i].original_path != null) {
				continue;
			}
			if (restoreAttr[i].destination_dir != null) {
				def_restore_path = restoreAttr[i].destination_dir;
				setDefRestore = true;
			}
			break;

		}
		if (setDefRestore && restoreAttr.length >= 2 || !setDefRestore
				&& restoreAttr.length >= 1) {
			restore_whole = false;
		}
	}

	/**
	 * consider 2 situation: 1. recover whole;
	 *   2. recover part (exact path match or wildcard directory match)
	 */
	private String getRestoreDesPath(String fname) {
		// In whole mode every entry maps to the default path, so nothing is filtered.
		if (restore_whole) {
			return def_restore_path;
		}

		String rc = null;
		for (int i = 0; i < restoreAttr.length; i++) {
			if (restoreAttr[i].original_path != null) {
				if (restoreAttr[i].original_path.equals(fname)) { // particular
																	// dir or
																	// file
																	// recover
					rc = restoreAttr[i].destination_dir == null ? def_restore_path
							: restoreAttr[i].destination_dir;
					break;
				} else
					if (restoreAttr[i].original_path.indexOf("*") != -1) { // dir-traverse
																			// hack,
																			// user-defined
																			// dir
																			// recover
						String pattern = restoreAttr[i].original_path.substring(0,
								restoreAttr[i].original_path.lastIndexOf(File.separator) + 1);

						if (fname.indexOf(pattern) != -1) {// matched
							rc = restoreAttr[i].destination_dir == null ? def_restore_path
									: restoreAttr[i].destination_dir;
							break;
						}
					}
			}
		}
		return rc;
	}

	/**
	 * Reads the selected backup type's environment: RECURSIVE and HIST turn on with any 'T' or
	 * 't'. For a DIFF or INC MODE, the schedule uid is the hex after '_' (e.g. "INC_1A" gives 26);
	 * DIFF takes its base time from the first task's name and INC from the last one, again as hex
	 * after '_'.
	 */
	private void initAttr() {
		buInfo = data.DEF_BUTYPES[data.selBuType];

		// optional "{offset,length,replacement}" suffix rewrites backed-up path names
		String files = Tool.getPval(buInfo.default_env, "FILES").value;
		int o1, o2;
		if ((o1 = files.indexOf("{")) >= 0) {
			if ((o2 = files.indexOf("}")) >= 0) {
				String[] replace = files.substring(o1 + 1, o2).split(",");
				replace_off = Integer.parseInt(replace[0]);
				replace_len = Integer.parseInt(replace[1]);
				replaced_str = replace[2].trim();
				files = files.substring(0, o1);
			}
		}

		String vv = Tool.getPval(buInfo.default_env, "RECURSIVE").value;
		if (vv.indexOf("T") != -1 || vv.indexOf("t") != -1) {
			recur = true;
		}

		vv = Tool.getPval(buInfo.default_env, "HIST").value;
		if (vv.indexOf("T") != -1 || vv.indexOf("t") != -1) {
			hist = true;
		}

		long backup_basetime = 0;
		String backupMode = Tool.getPval(buInfo.default_env, "MODE").value.toUpperCase();
		if (backupMode.indexOf("DIFF") >= 0 || backupMode.indexOf("INC") >= 0) {
			long schedule_uid = Long.parseLong(backupMode.substring(backupMode.indexOf("_") + 1), 16);
			Schedule sche = session.server.scheduleThread.getScheduleByUid(schedule_uid);
			ArrayList tasks = sche.tasks;

			if (tasks.size() > 0) {
				String taskName;
				if (backupMode.indexOf("DIFF") >= 0) {
					taskName = tasks.get(0).toString();
				} else {
					taskName = tasks.get(tasks.size() - 1).toString();
				}
				backup_basetime = Long.parseLong(taskName.substring(taskName.indexOf("_") + 1),
						16);
			}
		}

		filter = new MyFileFilter(session, Tool.getPval(buInfo.default_env, "FILESYSTEM").value,
				files, backup_basetime, recur);
	}
}
