/*
 * Serves one session's IFT requests. Most handlers cast session.recPack to their request type,
 * build a reply with Xdr.initData and the next session.seq, copy the request sequence into
 * reply_sequence, and send the reply on session.writeChl; failures are reported as codes in
 * reply.head.error. The handlers cover one open server-side file (open, read, write, close and
 * channel helpers), directory listing, schedule management delegated to
 * session.server.scheduleThread, event log paging, snapshots and the tape header. Two scans run on
 * their own threads and push records back as notify requests. Shared state is the
 * `file`/`file_mode` pair, which IFT_FILE_OPEN must set before reads and writes, and the two busy
 * flags that the request thread and the scan threads both touch.
 */
package wellano;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

import ndmp.data.BackupHead;
import ndmp.data.Schedule;
import ndmp.data.TapeHead;
import ndmp.data.nEvent;

import ntool.SchedulerLib;
import ntool.Tool;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

import xdr.Data;
import xdr.Xdr;
import xdr.XdrException;

/**
 * Per-session handler: every handler reads the SessionHandle given to the constructor for the
 * request packet, sequence counter, output channel, tape state and server.
 */
public class IFTHandle {

    /**
     * Handlers and scan threads log failures here at debug level, with the exception attached,
     * before replying with an error code.
     */
    static Logger log = Logger.getLogger("ndmp_log"); //$NON-NLS-1$
    SessionHandle session;
    /**
     * The single file this handle has open; null means none is open. IFT_FILE_OPEN sets it, and
     * IFT_FILE_CLOSE and release_File clear it. IFT_FILE_READ, IFT_FILE_WRITE and the channel
     * helpers all use it, so a handle has at most one open file at a time.
     */
    RandomAccessFile file = null;
    /**
     * Mode taken from the open request. Only mode 1 lets IFT_FILE_WRITE proceed, although the file
     * itself is always opened read-write.
     */
    int file_mode;

    public IFTHandle(SessionHandle session) {
        this.session = session;
    }

    /**
     * Busy flags for the tape scan and the directory scan. A start request sets a flag on the
     * request thread, the scan thread reads it on each loop step, and either the stop request or
     * the thread on exit clears it. A stop therefore only takes effect between records.
     */
    boolean NOW_SCAN = false;
    boolean NOW_SCAN_FILE = false;

    /**
     * Starts a tape scan. Checks run in this order: authentication, an open tape (tapefd >= 0),
     * the native library loaded, then the busy flag. The first check that fails picks the error
     * code sent.
     */
    public void IFT_TAPE_START_SCANTASK() throws XdrException {
        Data.IFT_TAPE_START_SCANTASK_REQUEST req =
                (Data.IFT_TAPE_START_SCANTASK_REQUEST) session.recPack;

        Data.IFT_TAPE_START_SCANTASK_REPLY reply =
                (Data.IFT_TAPE_START_SCANTASK_REPLY) Xdr.initData("IFT_TAPE_START_SCANTASK_REPLY", session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;

        if (!session.isAuth) {
            reply.head.error = 262144;
            Xdr.sendData(session.writeChl, reply);
            return;
        }
        if (session.tape.tapefd < 0) {
            reply.head.error = 393216;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        if (!Server.loadLib) { // load no lib
            reply.head.error = 65536;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        // The flag is set before the reply is sent and the thread is started, so a second start
        // request that arrives meanwhile is refused with the busy code.
        if (NOW_SCAN) {
            reply.head.error = 131072;
            Xdr.sendData(session.writeChl, reply);
            return;
        } else
            NOW_SCAN = true;

        // The acknowledgement is sent before the thread starts, so it reaches the client ahead of
        // any record notification the thread sends.
        Xdr.sendData(session.writeChl, reply);
        new ScanThread().start();
    }

    /**
     * Only clears the busy flag. The running ScanThread sees it after its current tape file and
     * then sends its own final notification.
     */
    public void IFT_TAPE_STOP_SCANTASK() throws XdrException {
        Data.IFT_TAPE_STOP_SCANTASK_REQUEST req =
                (Data.IFT_TAPE_STOP_SCANTASK_REQUEST) session.recPack;

        Data.IFT_TAPE_STOP_SCANTASK_REPLY reply =
                (Data.IFT_TAPE_STOP_SCANTASK_REPLY) Xdr.initData("IFT_TAPE_STOP_SCANTASK_REPLY", session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;

        if (!session.isAuth) {
            reply.head.error = 262144;
            Xdr.sendData(session.writeChl, reply);
            return;
        }
        NOW_SCAN = false;
        Xdr.sendData(session.writeChl, reply);
    }

    public void IFT_SERVER_DIR_VIEW() throws XdrException {
        Data.IFT_SERVER_DIR_VIEW_REQUEST req =
                (Data.IFT_SERVER_DIR_VIEW_REQUEST) session.recPack;

        Data.IFT_SERVER_DIR_VIEW_REPLY reply =
                (Data.IFT_SERVER_DIR_VIEW_REPLY) Xdr.initData("IFT_SERVER_DIR_VIEW_REPLY", session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;

        if (!session.isAuth) {
            reply.head.error = 262144;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        // createServerDirMsg fills reply.file_name_data with the encoded entries matching the
        // mask.
        createServerDirMsg((Data.IFT_SERVER_DIR_VIEW_REPLY) reply,
                req.dir_name, req.file_type_mask);
        // The sent length is the listing bytes plus 40 for the fixed reply fields.
        Xdr.sendData(session.writeChl, reply, reply.file_name_data.length + 40);
    }

    public void IFT_FILE_OPEN() throws XdrException {
        Data.IFT_FILE_OPEN_REQUEST req =
                (Data.IFT_FILE_OPEN_REQUEST) session.recPack;

        Data.IFT_FILE_OPEN_REPLY reply =
                (Data.IFT_FILE_OPEN_REPLY) Xdr.initData("IFT_FILE_OPEN_REPLY", session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;

        log.debug("IFT_FILE_OPEN file:" + req.device); //$NON-NLS-1$

        if (!session.isAuth) {
            reply.head.error = 262144;
            Xdr.sendData(session.writeChl, reply);
            return;
        }
        // A missing path is refused only in mode 0. For any other mode the "rw" open below creates
        // an empty file at that path.
        if (!new File(req.device).exists() && req.mode == 0) {
            reply.head.error = 917504;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        try {
            // Opened read-write whatever the mode. If the constructor throws, file and file_mode
            // keep their earlier values.
            file = new RandomAccessFile(req.device, "rw"); //$NON-NLS-1$
            file_mode = req.mode;
        } catch (Exception e) {
            reply.head.error = 458752;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        Xdr.sendData(session.writeChl, reply);
    }

    public void IFT_FILE_CLOSE() throws XdrException {
        Data.IFT_FILE_CLOSE_REQUEST req =
                (Data.IFT_FILE_CLOSE_REQUEST) session.recPack;

        Data.IFT_FILE_CLOSE_REPLY reply =
                (Data.IFT_FILE_CLOSE_REPLY) Xdr.initData("IFT_FILE_CLOSE_REPLY", session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;
        log.debug("IFT_FILE_CLOSE file"); //$NON-NLS-1$

        if (!session.isAuth) {
            reply.head.error = 262144;
            Xdr.sendData(session.writeChl, reply);
            return;
        }
        // Closing when nothing is open counts as success and sends a reply with no error.
        if (file == null) {
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        try {
            file.close();
        } catch (Exception ex) {
            reply.head.error = 458752;
            Xdr.sendData(session.writeChl, reply);
            return;
        }
        // Cleared only after a successful close. If close throws, the field keeps the old
        // reference.
        file = null;
        Xdr.sendData(session.writeChl, reply);
    }

    public void IFT_FILE_READ() throws XdrException {
        Data.IFT_FILE_READ_REQUEST req =
                (Data.IFT_FILE_READ_REQUEST) session.recPack;

        Data.IFT_FILE_READ_REPLY reply =
                (Data.IFT_FILE_READ_REPLY) Xdr.initData("IFT_FILE_READ_REPLY", session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;

        int rc;
        if (!session.isAuth) {
            reply.head.error = 262144;
            Xdr.sendData(session.writeChl, reply);
            return;
        }
        if (file == null) {
            reply.head.error = 393216;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        // The buffer is sized to the requested count, but read may return fewer bytes. Example:
        // count 4096 with 100 bytes left gives rc 100, so data_in gets exactly 100 bytes.
        byte[] buf = new byte[req.count];

        try {
            rc = file.read(buf, 0, req.count);
        } catch (Exception e) {
            log.debug("", e); //$NON-NLS-1$
            reply.head.error = 458752;
            Xdr.sendData(session.writeChl, reply);
            return;
        }
        // RandomAccessFile.read returns -1 at end of file; that case and a zero count both become
        // this error.
        if (rc <= 0) {
            reply.head.error = 786432;
            Xdr.sendData(session.writeChl, reply);
            return;
        }
        reply.data_in = new byte[rc];
        System.arraycopy(buf, 0, reply.data_in, 0, rc);
        // The sent length is the data plus 36 bytes of fixed fields, passed through Tool.align4;
        // for rc = 10 the argument is 46.
        Xdr.sendData(session.writeChl, reply, Tool.align4(rc + 36));
    }

    public void IFT_FILE_WRITE() throws XdrException {
        Data.IFT_FILE_WRITE_REQUEST req =
                (Data.IFT_FILE_WRITE_REQUEST) session.recPack;

        Data.IFT_FILE_WRITE_REPLY reply =
                (Data.IFT_FILE_WRITE_REPLY) Xdr.initData("IFT_FILE_WRITE_REPLY", session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;

        if (!session.isAuth) {
            reply.head.error = 262144;
            Xdr.sendData(session.writeChl, reply);
            return;
        }
        if (file == null) {
            reply.head.error = 393216;
            Xdr.sendData(session.writeChl, reply);
            return;
        }
        // Writing requires mode 1 from IFT_FILE_OPEN; any other mode is refused even though the
        // file is open read-write.
        if (file_mode != 1) {
            reply.head.error = 720896;
            Xdr.sendData(session.writeChl, reply);
            return;
        }
        try {
            // Writes all of data_out at the current file position. reply.count echoes the input
            // length; it is not a count reported by the file.
            file.write(req.data_out, 0, req.data_out.length);
        } catch (Exception e) {
            log.debug("", e); //$NON-NLS-1$
            reply.head.error = 458752;
            Xdr.sendData(session.writeChl, reply);
            return;
        }
        reply.count = req.data_out.length;
        Xdr.sendData(session.writeChl, reply);
    }

    public void IFT_FILE_CREATE() throws XdrException {
        Data.IFT_FILE_CREATE_REQUEST req =
                (Data.IFT_FILE_CREATE_REQUEST) session.recPack;

        Data.IFT_FILE_CREATE_REPLY reply =
                (Data.IFT_FILE_CREATE_REPLY) Xdr.initData("IFT_FILE_CREATE_REPLY", session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;

        if (!session.isAuth) {
            reply.head.error = 262144;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        // File.mkdir creates a single directory level. It returns false, and the error is sent,
        // when the path already exists or its parent is missing.
        if (!new File(req.device).mkdir()) {
            reply.head.error = 458752;
            Xdr.sendData(session.writeChl, reply);
            return;
        }
        Xdr.sendData(session.writeChl, reply);
    }

    public void IFT_FILE_START_SCANTASK() throws XdrException {
        Data.IFT_FILE_START_SCANTASK_REQUEST req =
                (Data.IFT_FILE_START_SCANTASK_REQUEST) session.recPack;

        Data.IFT_FILE_START_SCANTASK_REPLY reply =
                (Data.IFT_FILE_START_SCANTASK_REPLY) Xdr.initData("IFT_FILE_START_SCANTASK_REPLY", session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;

        if (!session.isAuth) {
            reply.head.error = 262144;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        // Same busy-flag handshake as the tape scan, but on NOW_SCAN_FILE. Because the flags are
        // separate, a tape scan and a directory scan can run at once.
        if (NOW_SCAN_FILE) {
            reply.head.error = 131072;
            Xdr.sendData(session.writeChl, reply);
            return;
        } else
            NOW_SCAN_FILE = true;

        Xdr.sendData(session.writeChl, reply);
        // A null or empty path is turned into "." by the ScanThread_File constructor.
        new ScanThread_File(req.path).start();
    }

    public void IFT_FILE_STOP_SCANTASK() throws XdrException {
        Data.IFT_FILE_STOP_SCANTASK_REQUEST req =
                (Data.IFT_FILE_STOP_SCANTASK_REQUEST) session.recPack;

        Data.IFT_FILE_STOP_SCANTASK_REPLY reply =
                (Data.IFT_FILE_STOP_SCANTASK_REPLY) Xdr.initData("IFT_FILE_STOP_SCANTASK_REPLY", session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;

        if (!session.isAuth) {
            reply.head.error = 262144;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        NOW_SCAN_FILE = false;
        Xdr.sendData(session.writeChl, reply);
    }

    public void IFT_SCHEDULE_RESET() throws XdrException {
        Data.IFT_SCHEDULE_RESET_REQUEST req =
                (Data.IFT_SCHEDULE_RESET_REQUEST) session.recPack;

        Data.IFT_SCHEDULE_RESET_REPLY reply =
                (Data.IFT_SCHEDULE_RESET_REPLY) Xdr.initData("IFT_SCHEDULE_RESET_REPLY", session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;

        if (!session.isAuth) {
            reply.head.error = 262144;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        try {
            // Failures from the schedule thread are logged and turned into a generic error, but
            // the reply is still sent.
            session.server.scheduleThread.resetSchedules();
        } catch (Exception e) {
            log.debug("", e); //$NON-NLS-1$
            reply.head.error = 458752;
        }

        Xdr.sendData(session.writeChl, reply);
    }

    public void IFT_SCHEDULE_TIMEZONE() throws XdrException {
        Data.IFT_SCHEDULE_TIMEZONE_REQUEST req =
                (Data.IFT_SCHEDULE_TIMEZONE_REQUEST) session.recPack;

        Data.IFT_SCHEDULE_TIMEZONE_REPLY reply =
                (Data.IFT_SCHEDULE_TIMEZONE_REPLY) Xdr.initData("IFT_SCHEDULE_TIMEZONE_REPLY", session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;

        if (!session.isAuth) {
            reply.head.error = 262144;
            Xdr.sendData(session.writeChl, reply);
            return;
        }
        try {
            session.server.scheduleThread.resetTimeZone(req.timezone);
        } catch (Exception e) {
            log.debug("", e); //$NON-NLS-1$
            reply.head.error = 458752;
        }

        Xdr.sendData(session.writeChl, reply);
    }

    public void IFT_SCHEDULE_UPDATE_PWD() throws XdrException {
        Data.IFT_SCHEDULE_UPDATE_PWD_REQUEST req =
                (Data.IFT_SCHEDULE_UPDATE_PWD_REQUEST) session.recPack;

        Data.IFT_SCHEDULE_UPDATE_PWD_REPLY reply =
                (Data.IFT_SCHEDULE_UPDATE_PWD_REPLY) Xdr.initData("IFT_SCHEDULE_UPDATE_PWD_REPLY", session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;

        if (!session.isAuth) {
            reply.head.error = 262144;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        try {
            // obj_data is decoded with the platform default charset and must be a JSON array of
            // objects, each with string fields DevID and DevPWD.
            String ListString = new String(req.obj_data);
            JSONArray listArray = new JSONArray(ListString);
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject listJson = new JSONObject(listArray.get(i).toString());
                String deviceId = listJson.getString("DevID");
                String devicePWD = listJson.getString("DevPWD");
                // A password of "NaN" leaves any stored password for that device as it is; any
                // other value overwrites it. If a later element fails to parse, the entries before
                // it have already been stored.
                if (!devicePWD.equals("NaN")) {
                    session.server.scheduleThread.schedules_DevicePWD.put(deviceId, devicePWD);
                }
            }

        } catch (Exception e) {
            log.debug("", e); //$NON-NLS-1$
            reply.head.error = 458752;
        }
        Xdr.sendData(session.writeChl, reply);

    }

    public void IFT_SCHEDULE_2ADD() throws XdrException {
        Data.IFT_SCHEDULE_2ADD_REQUEST req =
                (Data.IFT_SCHEDULE_2ADD_REQUEST) session.recPack;

        Data.IFT_SCHEDULE_ADD_REPLY reply =
                (Data.IFT_SCHEDULE_ADD_REPLY) Xdr.initData("IFT_SCHEDULE_ADD_REPLY", session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;

        if (!session.isAuth) {
            reply.head.error = 262144;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        try {
			ObjectInputStream in = new ObjectInputStream(
			    new ByteArrayInputStream(req.obj_data));
			// Deserialization runs under Schedule.SERIAL_FILTER. Exactly req.count objects are
			// read in turn, and each one is normalized by
			// SchedulerLib.getCorrectSerializedSchedule.
			in.setObjectInputFilter(Schedule.SERIAL_FILTER);
			for(int i = 0;i < req.count;i++){
			    Schedule sche = SchedulerLib.getCorrectSerializedSchedule(in.readObject());
                // When bit 0 of flag is set, nothing is stored and each schedule only has its next
                // run time computed from the current time. Example: flag 3 takes this branch,
                // while flag 2 adds the schedules.
                if ((req.flag & 1) > 0) {  // only compute the next run time
                    // grouped schedules of these types are not timed
                    if (sche.group != -1
                            && (sche.bu_type.equalsIgnoreCase(ScheduleThread.TYPE_DELBAT)
                            || sche.bu_type.equalsIgnoreCase(ScheduleThread.TYPE_THENSYNC)
                            || sche.bu_type.equalsIgnoreCase(ScheduleThread.TYPE_THENSPLIT)
                            || sche.bu_type.charAt(sche.bu_type.length() - 1) == 'S')) {
                        continue;
                    }

                    session.server.scheduleThread.do_schedule_time(sche, Calendar.getInstance(), false);

                    // A schedule left with status 0 or next_time 0 sets the body field
                    // reply.error, not head.error. Later schedules never clear it, so one such
                    // schedule marks the whole batch.
                    if (sche.status == 0 || sche.next_time == 0) {
                        reply.error = 1245184;
                    }
                } else {
                    // Without bit 0 set, each schedule is handed to addSchedule.
                    session.server.scheduleThread.addSchedule(sche);
                }
			}
        } catch (Exception e) {
            log.debug("", e); //$NON-NLS-1$
            // The first failure also ends the loop, so schedules before it have already been
            // handled.
            reply.head.error = 458752;
        }

        Xdr.sendData(session.writeChl, reply);
    }

    public void IFT_SCHEDULE_ADD() throws XdrException {
        Data.IFT_SCHEDULE_ADD_REQUEST req =
                (Data.IFT_SCHEDULE_ADD_REQUEST) session.recPack;

        Data.IFT_SCHEDULE_ADD_REPLY reply =
                (Data.IFT_SCHEDULE_ADD_REPLY) Xdr.initData("IFT_SCHEDULE_ADD_REPLY", session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;

        if (!session.isAuth) {
            reply.head.error = 262144;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        // Collects, without duplicates, the device ids named by JSON schedules, so that each can
        // be given a password slot after the loop.
        ArrayList DeviceList = new ArrayList();

        try {

            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(req.obj_data));
            // The payload is first read as Java-serialized Schedule objects. Any exception,
            // including one midway, switches to the JSON branch below, and schedules already added
            // by this loop stay added.
            in.setObjectInputFilter(Schedule.SERIAL_FILTER);
            for (int i = 0; i < req.count; i++) {
                Schedule sche = SchedulerLib.getCorrectSerializedSchedule(in.readObject());
                session.server.scheduleThread.addSchedule(sche);
            }
        } catch (Exception e) {
            // not serialized objects: treat the payload as JSON
            try {
                for (int i = 0; i < req.count; i++) {
                    // The fallback passes the raw payload bytes to addSchedule once per count and
                    // parses the same payload again each time.
                    session.server.scheduleThread.addSchedule(req.obj_data);

                    String JSONString = new String(req.obj_data);
                    JSONObject schObj = new JSONObject(JSONString);

                    for(int j = 0;j <schObj.getJSONArray("DeviceList").length();j++){
                        // Each device id is an int written as upper-case hex, for example 255
                        // becomes "FF" and 4096 becomes "1000". This string is the key used in
                        // schedules_DevicePWD.
                        String deviceUid = Integer.toHexString(schObj.getJSONArray("DeviceList").getInt(j)).toUpperCase();
                        if(!DeviceList.contains(deviceUid)){
                            DeviceList.add(deviceUid);
                        }
                    }
                }

                for(int k = 0;k < DeviceList.size();k++){
                    // Devices with no stored password get an empty one; passwords already stored
                    // are kept.
                    if(!session.server.scheduleThread.schedules_DevicePWD.containsKey(DeviceList.get(k))){
                        session.server.scheduleThread.schedules_DevicePWD.put(DeviceList.get(k), "");
                    }
                }

            } catch (Exception ne) {
                log.debug("Set ndmp schedule failed ", ne);
                reply.head.error = 458752;
            }
        }

        Xdr.sendData(session.writeChl, reply);

    }

    public void IFT_SCHEDULE_DEL() throws XdrException {
        Data.IFT_SCHEDULE_DEL_REQUEST req =
                (Data.IFT_SCHEDULE_DEL_REQUEST) session.recPack;

        Data.IFT_SCHEDULE_DEL_REPLY reply =
                (Data.IFT_SCHEDULE_DEL_REPLY) Xdr.initData("IFT_SCHEDULE_DEL_REPLY", session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;

        if (!session.isAuth) {
            reply.head.error = 262144;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(req.obj_data));
            in.setObjectInputFilter(Schedule.SERIAL_FILTER);
            for(int i = 0;i < req.count;i++){
                    Object obj = in.readObject();
                    // Each object is either a Schedule removed by value or a JSON string removed
                    // by its fields. Objects of any other type are skipped without error.
                    if (obj instanceof Schedule) {
                        Schedule sche = SchedulerLib.getCorrectSerializedSchedule(obj);
                        session.server.scheduleThread.removeSchedule(sche);
                    }else if(obj instanceof String){
                        JSONObject json = new JSONObject((String)obj);
                        session.server.scheduleThread.removeSchedule(json);
                    }
            }
        } catch (Exception e) {
            try{
                // Used when the payload is not a serialized stream: the whole payload is parsed as
                // one JSON object and removed req.count times.
                for(int i = 0;i < req.count;i++){
                    JSONObject SchObj = new JSONObject(new String(req.obj_data));
                    session.server.scheduleThread.removeSchedule(SchObj);
                }
            }catch(Exception ne){
                log.debug("", ne); //$NON-NLS-1$
                reply.head.error = 458752;
            }
        }

        Xdr.sendData(session.writeChl, reply);
    }

    public void IFT_SCHEDULE_GETALL() throws XdrException {
        Data.IFT_SCHEDULE_GETALL_REQUEST req =
                (Data.IFT_SCHEDULE_GETALL_REQUEST) session.recPack;

        Data.IFT_SCHEDULE_GETALL_REPLY reply =
                (Data.IFT_SCHEDULE_GETALL_REPLY) Xdr.initData("IFT_SCHEDULE_GETALL_REPLY", session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;

        // Elements of this list are JSONObjects (see the cast below). This handler does not check
        // the authentication flag first.
        List list = session.server.scheduleThread.getSchedules();
        // A start_index past the end is refused only when the list has entries. An empty list
        // yields a zero-count page for any start_index.
        if (list.size() != 0 && req.start_index >= list.size()) {
            reply.head.error = 589824;
            Xdr.sendData(session.writeChl, reply);
            return;
        }
        try {
            ByteArrayOutputStream ob = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(ob);

            int count = 0;
            int tol_size = list.size();
            for (int i = req.start_index; i < tol_size;
                    i++) {
                JSONObject sche = (JSONObject) list.get(i);
                // Each schedule is sent as its JSON text, written as a String object into the Java
                // serialization stream.
                out.writeObject(sche.toString());
                out.flush();
                count++;
                // A page grows until the stream holds at least 2048 bytes, so it holds at least
                // one entry and may pass the limit by up to one entry. Example: entries of about
                // 800 bytes stop after the third at about 2400 bytes. total_count shows whether
                // entries remain past start_index + return_count.
                if (ob.size() >= 2048)
                    break;
            }
            reply.return_count = count;
            reply.total_count = tol_size;
            reply.obj_data = ob.toByteArray();
        } catch (Exception e) {
            log.debug("", e); //$NON-NLS-1$
            reply.head.error = 458752;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        // The sent length is the serialized bytes plus 48 for the fixed reply fields.
        Xdr.sendData(session.writeChl, reply, reply.obj_data.length + 48);
    }

    public void IFT_SCHEDULE_GETOLD() throws XdrException {
        Data.IFT_SCHEDULE_GETOLD_REQUEST req =
                (Data.IFT_SCHEDULE_GETOLD_REQUEST) session.recPack;

        Data.IFT_SCHEDULE_GETOLD_REPLY reply = (Data.IFT_SCHEDULE_GETOLD_REPLY) Xdr.
                                               initData("IFT_SCHEDULE_GETOLD_REPLY",
                session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;

        if (!session.isAuth) {
            reply.head.error = 262144;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        // Pages exactly like IFT_SCHEDULE_GETALL, except that an authentication check runs first
        // and entries are written as Schedule objects.
        List list = session.server.scheduleThread.getOldSchedules();
        if (list.size() != 0 && req.start_index >= list.size()) {
            reply.head.error = 589824;
            Xdr.sendData(session.writeChl, reply);
            return;
        }
        try {
            ByteArrayOutputStream ob = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(ob);

            int count = 0;
            int tol_size = list.size();
            for (int i = req.start_index; i < tol_size;
                    i++) {
                // Each stored entry is normalized into a Schedule before it is written.
                Schedule sche = SchedulerLib.getCorrectSerializedSchedule(list.get(i));
                out.writeObject(sche);
                out.flush();
                count++;
                if (ob.size() >= 2048)
                    break;
            }
            reply.return_count = count;
            reply.total_count = tol_size;
            reply.obj_data = ob.toByteArray();
        } catch (Exception e) {
            log.debug("", e); //$NON-NLS-1$
            reply.head.error = 458752;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        Xdr.sendData(session.writeChl, reply, reply.obj_data.length + 48);
    }

    public void IFT_SNAPSHOT_CREATE() throws XdrException {
        Data.IFT_SNAPSHOT_CREATE_REQUEST req =
                (Data.IFT_SNAPSHOT_CREATE_REQUEST) session.recPack;

        Data.IFT_SNAPSHOT_CREATE_REPLY reply =
                (Data.IFT_SNAPSHOT_CREATE_REPLY) Xdr.initData("IFT_SNAPSHOT_CREATE_REPLY", session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;

        if (!session.isAuth) {
            reply.head.error = 262144;
            Xdr.sendData(session.writeChl, reply);
            return;
        }
        String snapshot_str = req.snapshot_str;
        String backup_path = req.backup_path;

        // Each request replaces session.snapshot with a new SnapshotHandle, so the snapshot_time
        // read below comes from this call.
        session.snapshot = new SnapshotHandle(session.server);

        try {
            reply.new_backup_path = session.snapshot.makeSnapshot(snapshot_str,
                    backup_path);
            reply.snapshot_time = session.snapshot.snapshot_time;
        } catch (Exception e) {
            log.debug("", e); //$NON-NLS-1$
            // Snapshot failures use their own error code, separate from the generic one used
            // elsewhere.
            reply.head.error = 1572864;
        }

        Xdr.sendData(session.writeChl, reply);
    }

    /**
     * Server-initiated message: sends a notify request carrying the device id list, using the next
     * sequence number. No reply is read here.
     */
    public void IFT_NOTIFY_SCHEDULE(String DeviceIDList) throws XdrException {
        Data.IFT_NOTIFY_SCHEDULE_REQUEST req =
                (Data.IFT_NOTIFY_SCHEDULE_REQUEST) Xdr.initData("IFT_NOTIFY_SCHEDULE_REQUEST",
                session.seq++); //$NON-NLS-1$
        req.DeviceIDList = DeviceIDList;
        Xdr.sendData(session.writeChl, req);
    }

    /**
     * Server-initiated message: sends the event index in a notify request. No reply is read here.
     */
    public void IFT_NOTIFY_EVENT(long index) throws XdrException {
        Data.IFT_NOTIFY_EVENT_REQUEST req =
                (Data.IFT_NOTIFY_EVENT_REQUEST) Xdr.initData("IFT_NOTIFY_EVENT_REQUEST",
                session.seq++); //$NON-NLS-1$
        req.index = index;
        Xdr.sendData(session.writeChl, req);
    }

    public void IFT_GET_EVENT() throws XdrException {
        Data.IFT_GET_EVENT_REQUEST req =
                (Data.IFT_GET_EVENT_REQUEST) session.recPack;

        Data.IFT_GET_EVENT_REPLY reply =
                (Data.IFT_GET_EVENT_REPLY) Xdr.initData("IFT_GET_EVENT_REPLY", session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;

        if (!session.isAuth) {
            reply.head.error = 262144;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        try {
            // loadByte returns the raw bytes of the requested records, or null when there are
            // none.
            byte[] data = session.server.evtMgr.loadByte(req.st_index,
                    req.count);
            if (data == null)
                reply.return_count = 0;
            else
                reply.return_count = data.length / nEvent.EVT_SIZE;
            reply.data = data;
        } catch (Exception e) {
            log.debug("", e); //$NON-NLS-1$
            reply.head.error = 458752;
            Xdr.sendData(session.writeChl, reply);
            return;
        }
        // The longer send length (data plus 44) is used only when records are present; an empty
        // result uses the default size.
        if (reply.return_count > 0) {
            Xdr.sendData(session.writeChl, reply, reply.data.length + 44);

        } else {
            Xdr.sendData(session.writeChl, reply);
        }

    }

    public void IFT_REMOVE_EVENT() throws XdrException {
        Data.IFT_REMOVE_EVENT_REQUEST req =
                (Data.IFT_REMOVE_EVENT_REQUEST) session.recPack;

        Data.IFT_REMOVE_EVENT_REPLY reply =
                (Data.IFT_REMOVE_EVENT_REPLY) Xdr.initData("IFT_REMOVE_EVENT_REPLY", session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;

        if (!session.isAuth) {
            reply.head.error = 262144;
            Xdr.sendData(session.writeChl, reply);
            return;
        }
        try {
            // Records are cut starting at st_index in the server's event manager.
            session.server.evtMgr.cut(req.st_index);
        } catch (Exception e) {
            log.debug("", e); //$NON-NLS-1$
            reply.head.error = 458752;
        }
        Xdr.sendData(session.writeChl, reply);
        // Runs after the reply is sent, and runs whether or not the cut succeeded.
        session.server.issueNewEvent(-1L);
    }

    public void IFT_WRITE_TAPE_HEADER() throws XdrException {
        Data.IFT_WRITE_TAPE_HEADER_REQUEST req =
                (Data.IFT_WRITE_TAPE_HEADER_REQUEST) session.recPack;

        Data.IFT_WRITE_TAPE_HEADER_REPLY reply =
                (Data.IFT_WRITE_TAPE_HEADER_REPLY)
                Xdr.initData("IFT_WRITE_TAPE_HEADER_REPLY", session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;

        if (!session.isAuth) {
            reply.head.error = 262144;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        if (session.tape.tapefd < 0) {
            reply.head.error = 393216;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        if (!Server.loadLib) { // load no lib
            reply.head.error = 65536;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        // ByteBuffer.allocate zero-fills the buffer, so a header shorter than tape_block_size goes
        // out padded with zeros to one full block. A header longer than the block makes put throw
        // BufferOverflowException, which is reported as an error.
        ByteBuffer buf = java.nio.ByteBuffer.allocate(session.tape.
                tape_block_size);

        // The new header is cached on the session before the write, and it stays cached whatever
        // the write returns.
        session.tape.tapeHead = new TapeHead(req.UID);
        try {
            buf.put(session.tape.tapeHead.toByte());
        } catch (Exception ex) {
            reply.head.error = 458752;
            Xdr.sendData(session.writeChl, reply);
            return;
        }
        // rewind before writing the header
        session.tape.tapeMtio(4, 0L);
        // Writes the whole block from offset 0. The error is in the upper 32 bits of rc; for
        // example, rc = (5L << 32) | 512 gives err 5.
        long rc = session.tape.handleTapeWrite(buf, 0, buf.capacity());
        int err = (int)(rc >> 32);
        if (err != 0) {
            reply.head.error = 458752;
            // The native error code goes in reply.error, next to the generic code in head.error.
            reply.error = err;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        reply.version = session.tape.tapeHead.version;
        reply.UID = session.tape.tapeHead.UID;

        Xdr.sendData(session.writeChl, reply);
    }

    public void IFT_READ_TAPE_HEADER() throws XdrException {
        Data.IFT_READ_TAPE_HEADER_REQUEST req =
                (Data.IFT_READ_TAPE_HEADER_REQUEST) session.recPack;

        Data.IFT_READ_TAPE_HEADER_REPLY reply =
                (Data.IFT_READ_TAPE_HEADER_REPLY)
                Xdr.initData("IFT_READ_TAPE_HEADER_REPLY", session.seq++); //$NON-NLS-1$
        reply.head.reply_sequence = req.head.sequence;

        if (!session.isAuth) {
            reply.head.error = 262144;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        if (session.tape.tapefd < 0) {
            reply.head.error = 393216;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        if (!Server.loadLib) { // load no lib
            reply.head.error = 65536;
            Xdr.sendData(session.writeChl, reply);
            return;
        }

        // The cached header is reused unless none is cached or force is 1. The cache is cleared
        // first, so a failed read or parse leaves no header cached.
        if (session.tape.tapeHead == null || req.force == 1) {
            session.tape.tapeHead = null;
            ByteBuffer buf = java.nio.ByteBuffer.allocate(session.tape.
                    tape_block_size);
            // rewind before reading the header
            session.tape.tapeMtio(4, 0L);
            long rc = session.tape.handleTapeRead(buf, 0, buf.capacity());
            int err = (int)(rc >> 32);
            if (err != 0) {
                reply.head.error = 458752;
                reply.error = err;
                Xdr.sendData(session.writeChl, reply);
                return;
            }

            try {
                // The header is parsed from the whole block's backing array.
                session.tape.tapeHead = TapeHead.toObj(buf.array());
            } catch (Exception ex) {
                log.debug("", ex); //$NON-NLS-1$
                // A block that is not a valid tape header sets the same code in both error fields.
                reply.head.error = 1638400;
                reply.error = 1638400;
                Xdr.sendData(session.writeChl, reply);
                return;
            }
        }
        log.debug("IFT_READ_TAPE_HEADER :" + session.tape.tapeHead); //$NON-NLS-1$

        // On the cached path these values come straight from memory without any tape I/O.
        reply.version = session.tape.tapeHead.version;
        reply.UID = session.tape.tapeHead.UID;

        Xdr.sendData(session.writeChl, reply);
    }

    public int fileWrite(ByteBuffer buf) throws IOException {
        // Needs an open file. The channel of a RandomAccessFile shares its file position, so
        // channel I/O interleaves with fileSeek and the read and write handlers on one position.
        return file.getChannel().write(buf);
    }

    public int fileRead(ByteBuffer buf) throws IOException {
        // Returns the byte count from the channel, or -1 at end of file, and advances the shared
        // position.
        return file.getChannel().read(buf);
    }

    public long fileSeek(long pos) throws IOException {
        // Returns the file pointer after the seek, which equals pos.
        file.seek(pos);
        return file.getFilePointer();
    }

    /**
     * Closes any open file and ignores close errors; the field is set to null in every case.
     */
    public void release_File() {
        try {
            if (file != null)
                file.close();
        } catch (Exception e) {
        }
        file = null;
    }

    /**
     * Rewinds the tape, then for each tape file positions to it, reads one block and sends it as a
     * record notification with the file's index. When the loop ends, for any reason, it sends one
     * final notification with stop_reason 458752.
     */
    class ScanThread extends Thread {
        Data.IFT_NOTIFY_TASK_RECORD_REQUEST notify;
        ByteBuffer gbuf;

        ScanThread() {
            // One tape block, reused for every read. Each notification's record points at this
            // same backing array.
            gbuf = java.nio.ByteBuffer.allocate(session.tape.tape_block_size);
        }

        public void run() {
            try {
                long j;
                int err;
                BackupHead head;
                int offset = 0;
                // rewind
                long rc=session.tape.tapeMtio(4, 0L); 
                // As with tape writes, the error sits in the upper 32 bits of the returned long.
                err=(int)(rc >> 32);
                if (err != 0 ) {
                    // If the rewind fails, a single stop notification is sent and the thread
                    // returns.
                    notify = (Data.IFT_NOTIFY_TASK_RECORD_REQUEST) Xdr.
                             initData("IFT_NOTIFY_TASK_RECORD_REQUEST", //$NON-NLS-1$
                                      session.seq++);
                    notify.stop_reason = 458752;
                    Xdr.sendData(session.writeChl, notify);
                    return;
                }


                // The body runs at least once. NOW_SCAN is checked only at the end of each pass,
                // so a stop request ends the scan after the current tape file.
                do {
                    // forward space one file mark
                    rc = session.tape.tapeMtio(0, 1L);                    
                    err=(int)(rc >> 32);
                    if (err == 1100){
                        log.debug("ScanThread->tapeMtio:NDMP_MTIO_FSF 0 "+TapeScsiHandle.FormatMessage(err)); //$NON-NLS-1$
                        break;
                    }    
                    if (err != 0) {
                        log.debug("ScanThread->tapeMtio:NDMP_MTIO_FSF 0 "+TapeScsiHandle.FormatMessage(err)); //$NON-NLS-1$
                        break;
                    }
                    
                    // Two further tapeMtio calls with count 1 run before the read, and their
                    // results are not checked.
                    session.tape.tapeMtio(1, 1L);
                    session.tape.tapeMtio(3, 1L);
                    
                    j = session.tape.handleTapeRead(gbuf, 0,
                                                    session.tape.
                                                    tape_block_size);
                    err=(int)(j >> 32);
                    int read=(int)j;                    
                    // The loop stops only on an error with no bytes read; a block read with an
                    // error set is still parsed.
                    if (err != 0 && read<=0) {
                        break;
                    } else {
                        try {                            
                            // BackupHead.toObj only validates the block here. If it throws, this
                            // file gets no notification, but offset still advances.
                            head = BackupHead.toObj(gbuf.array());
                            
                            notify = (Data.IFT_NOTIFY_TASK_RECORD_REQUEST) Xdr.
                                     initData("IFT_NOTIFY_TASK_RECORD_REQUEST", //$NON-NLS-1$
                                              session.seq++);
                            notify.stop_reason = 0;
                            
                            // The record is the whole block array, tape_block_size bytes long, and
                            // the sent length adds 40 bytes of fixed fields.
                            notify.record = gbuf.array();
                            
                            // offset counts passes from 0, so it is the scanned file's index; for
                            // example, the third file reports 2.
                            notify.file_offset = offset;
                            
                            Xdr.sendData(session.writeChl, notify,
                                         (int) (gbuf.array().length + 40));
                    log.debug("ScanThread->notify:"+head); //$NON-NLS-1$
                        } catch (Exception e) {
                            log.debug("ScanThread->Xfer to BackupHead err",e); //$NON-NLS-1$
                        }

                    }
                    offset++;
                    // A second forward space ends each pass, and any error from it ends the scan.
                    rc = session.tape.tapeMtio(0, 1L);
                    err=(int)(rc >> 32);
                    if (err != 0) {
                      log.debug("ScanThread->tapeMtio:NDMP_MTIO_FSF 1 err:"+TapeScsiHandle.FormatMessage(err)); //$NON-NLS-1$
                      break;
                    }
                } while (NOW_SCAN == true);
            } catch (Exception e1) {
                log.debug("", e1); //$NON-NLS-1$
            }
            try {
                notify = (Data.IFT_NOTIFY_TASK_RECORD_REQUEST) Xdr.
                         initData("IFT_NOTIFY_TASK_RECORD_REQUEST",
                                  session.seq++);
                // This end marker uses the same stop_reason as the rewind failure, so the client
                // receives one termination message whether the loop ended by stop, tape error or
                // exception.
                notify.stop_reason = 458752;
                Xdr.sendData(session.writeChl, notify);
            } catch (XdrException e3) {
                log.debug("", e3); //$NON-NLS-1$
            }

            log.debug("ScanThread: stop"); //$NON-NLS-1$
            // Clearing the flag lets a new scan start.
            NOW_SCAN = false;
        }
    }


    /**
     * Lists the subdirectories of path whose names contain "BackupTask", reads each one's "head"
     * file, and sends its bytes as a record notification when they parse as a BackupHead.
     */
    class ScanThread_File extends Thread {
        Data.IFT_NOTIFY_TASK_RECORD_REQUEST notify;
        /**
         * A single 1024-byte buffer shared by every record this thread sends.
         */
        byte[] bb = new byte[1024];
        String path;

        public ScanThread_File(String path) {
            if (path == null || path.length() == 0)
                this.path = "."; //$NON-NLS-1$
            else
                this.path = path;
        }


        public void run() {
            try {
                File path_file = new File(path);
                // For a missing path or a non-directory, the flag is cleared before the stop
                // notification, so a new scan can be started at once.
                if (!path_file.exists() || !path_file.isDirectory()) {
                    notify = (Data.IFT_NOTIFY_TASK_RECORD_REQUEST) Xdr.initData(
                            "IFT_NOTIFY_TASK_RECORD_REQUEST", session.seq++); //$NON-NLS-1$
                    notify.stop_reason = 458752;
                    NOW_SCAN_FILE = false;
                    Xdr.sendData(session.writeChl, notify);
                    return;
                }
                int offset = 0;
                int skip = 1;
                File[] dirs = path_file.listFiles();
                // The busy flag is checked before each entry, so a stop request ends the loop at
                // the next directory entry.
                for (int i = 0; NOW_SCAN_FILE && i < dirs.length; i++) {
                    if (dirs[i].getName().indexOf("BackupTask")!= -1 && dirs[i].isDirectory()) { //$NON-NLS-1$
                        try {
                            // Reads at most 1024 bytes of head in a single call.
                            BufferedInputStream in = new BufferedInputStream(new FileInputStream(dirs[i].getCanonicalPath()+"/head")); //$NON-NLS-1$
                            in.read(bb,0,bb.length);
                            in.close();
                            // Parsing only validates the data; if it throws, the catch below skips
                            // this entry.
                            BackupHead.toObj(bb);
                            notify = (Data.IFT_NOTIFY_TASK_RECORD_REQUEST) Xdr.
                                    initData("IFT_NOTIFY_TASK_RECORD_REQUEST", //$NON-NLS-1$
                                             session.seq++);
                            notify.stop_reason = 0;
                            // The record is the whole 1024-byte array, and unlike the tape scan,
                            // no file_offset is set.
                            notify.record = bb;
                            Xdr.sendData(session.writeChl, notify,
                                         (int) (bb.length + 40));
                        }
                        catch (Exception e2) {
                            log.debug("", e2); //$NON-NLS-1$
                        }
                    }
                }
                notify = (Data.IFT_NOTIFY_TASK_RECORD_REQUEST) Xdr.
                         initData("IFT_NOTIFY_TASK_RECORD_REQUEST", //$NON-NLS-1$
                                  session.seq++);
                // The end marker follows the records, with the same stop_reason the tape scan
                // uses.
                notify.stop_reason = 458752;
                Xdr.sendData(session.writeChl, notify);
            } catch (Exception e) {
                log.debug("", e); //$NON-NLS-1$
            }
            log.debug("ScanThread_File: stop"); //$NON-NLS-1$
            // Also runs after an exception, so the flag is always released once the thread
            // finishes.
            NOW_SCAN_FILE = false;
        }
    }

    /**
     * Encodes one listing entry as 20 big-endian header bytes followed by the name. Example: "abc"
     * as a 100-byte file gives length 3, type 2, a zero byte, size 100, the modification time,
     * then 6 bytes of name, 26 bytes in total.
     */
    private void writeFileInforEntry(DataOutputStream out, File f,
            String path) throws IOException {
        // The length is the char count, not the byte count. In UTF-16BE each char takes two bytes,
        // so a reader takes twice this value.
        out.writeShort(path.length());

        // 1 marks a directory; 2 marks anything else that gets here.
        int type=f.isDirectory()?1:2;
        out.writeByte(type);

        out.writeByte(0);

        // Directories report size 0; files report File.length().
        if (type == 2)
            out.writeLong(f.length());
        else
            out.writeLong(0);

        // Milliseconds since the epoch, as File.lastModified gives them (0 when unknown).
        out.writeLong(f.lastModified());

        out.write(path.getBytes("UTF-16BE")); //$NON-NLS-1$
    }

    /**
     *
     * @param pack
     * @param dir
     * dir == null or dir= "" --> list the file system roots
     * @param type bit 1 --> directories, bit 2 --> files
     */
    private void createServerDirMsg(Data.IFT_SERVER_DIR_VIEW_REPLY pack,
                                    String dir, int type) {
        // Entries are built in memory and stored on the reply only if the whole listing succeeds.
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bs);
        File[] files = null;
        boolean root = false;
        FileSystemView fsv = FileSystemView.getFileSystemView();
        String path;

        try {
            // With no directory given, the file system roots are listed by absolute path, such as
            // "/" on Unix.
            if (dir == null || dir.length() == 0) {
                files = File.listRoots();
                root = true;
            } else {
                File f = new File(dir);
                // A missing path or a non-directory returns without writing any entries, and pack
                // is left unchanged.
                if (!f.exists() || !f.isDirectory())
                    return;
                files = f.listFiles();
            }

            for (int i = 0; i < files.length; i++) {
                // FileSystemView is used to leave floppy drives out of the listing.
                if (!fsv.isFloppyDrive(files[i])){
                    if(root)
                        path=files[i].getAbsolutePath();
                    else
                        path=files[i].getName();

                    // Bit 1 of the mask selects directories and bit 2 selects files. Mask 3 lists
                    // both, and entries that are neither are always skipped.
                    if (files[i].isDirectory() && (type & 1) > 0) {
                        writeFileInforEntry(out, files[i], path);
                    } else if (files[i].isFile() && (type & 2) > 0) {
                        writeFileInforEntry(out, files[i], path);
                    }
                }
            }

            out.flush();
            out.close();
            // Set only after every entry is written. An exception along the way is logged, and
            // file_name_data is not assigned.
            pack.file_name_data = bs.toByteArray();

        } catch (Exception e) {
            log.debug("", e); //$NON-NLS-1$
        }
    }
}
