/*
 * Runs one backup or restore on its own thread, chosen by data.data_op. Backup walks the filter's
 * root paths and writes each entry as a FileRecord, followed by the file's bytes, into a raw
 * deflate stream. The deflate stream is finished after every entry, so each entry is a separate
 * compressed segment whose size moves the running offset used for file history. A helper thread
 * copies the compressed bytes from an in-memory pipe to the NDMP pipe or data socket; restore
 * mirrors this with a feeding thread and an inflater that restarts at each entry. Both paths
 * report their result through NDMP_NOTIFY_DATA_HALTED.
 */
package wellano;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import ndmp.data.FileRecord;
import ndmp.data.Schedule;

import ntool.Tool;

import org.apache.log4j.Logger;

import xdr.Data;
import xdr.XdrException;

/**
 * use raw deflate as compress algorithm.
 * 
 */
public class DataThreadCompress extends Thread {
    static Logger log = Logger.getLogger("ndmp_log");

    SessionHandle session;
    DataHandle data;
    Data.ndmp_butype_info buInfo;
    MyFileFilter filter;
    /**
     * Set by initAttr when the RECURSIVE env value contains 'T' or 't'; listAndWrite descends into
     * subdirectories only when it is true.
     */
    boolean recur = false;
    /**
     * Set from the HIST env value the same way; when true, writeEntry adds a file history entry
     * for each file and directory.
     */
    boolean hist = false;
    /**
     * Used instead of the data socket when data_connection_addr.addr_type is 0.
     */
    Pipe pipe;
    /**
     * Running sum of the compressed sizes of entries already written. Each entry's record and
     * history offset are taken before its own size is added, so entries of 120 and 80 compressed
     * bytes get offsets 0 and 120.
     */
    long dataoff = 0;
    Data.ndmp_name[] restoreAttr;
    /**
     * Filled by the native getFileStat through its backing array. Little-endian order is set only
     * by the backup constructor.
     */
    java.nio.ByteBuffer file_stat = ByteBuffer.allocate(64);

    /**
     * Parsed from a "{off,len,str}" suffix of FILES. When off is at least 0, writeEntry replaces
     * len characters at off in each stored path: off 0, len 5 and "/mnt" turn "/data/a.txt" into
     * "/mnt/a.txt".
     */
    int replace_off = -1;
    int replace_len = -1;
    String replaced_str;

    long MAX_WRITECHL_LENGTH = 0x400000; // 4MB
    
    /**
     * Closed in run's finally block, which ends the stream seen by the peer.
     */
    OutputStream out = null;
    InputStream in = null;
    /**
     * Helper threads, set to null after join; abort swallows the exception when they are already
     * gone.
     */
    StreamingCompressOut compressOut = null;
    StreamingDeCompressIn deCompressIn = null;
    int compress_lev;

    /**
     * Backup constructor: initAttr derives the compression level, filter and options from the
     * selected butype's default env.
     */
    public DataThreadCompress(SessionHandle session) {
        this.session = session;
        this.data = session.data;
        this.pipe = session.pipe;
        file_stat.order( ByteOrder.LITTLE_ENDIAN);
        initAttr();
    }

    /**
     * Restore constructor; it does not call initAttr, so restore relies only on restoreAttr and
     * the settings from chkRestorePath.
     */
    public DataThreadCompress(SessionHandle session, Data.ndmp_name[] restoreAttr) {
        this.session = session;
        this.data = session.data;
        this.restoreAttr = restoreAttr;
        this.pipe = session.pipe;
        chkRestorePath();
    }
    
    /**
     * Interrupts whichever helper thread exists; a null helper throws, and that exception is
     * ignored.
     */
    public void abort()
    {
        try {
            compressOut.interrupt();
        }
        catch (Exception e) {}
        try {
            deCompressIn.interrupt();
        }
        catch (Exception e) {}
    }

    public void run() {
        int rc;
        if (data.data_op == 1) {
            // backup
            try {

                rc = forBackup();
                // Flushes file history before the halt notification, so history is sent ahead of
                // the halt; finally flushes again on the error path.
                session.fh.flush();
                session.NDMP_NOTIFY_DATA_HALTED(rc, null);

            } catch (Exception e) {
                log.debug("", e);
                try {
                    // Any exception is reported as halt code 4 instead of the code computed by the
                    // operation.
                    session.NDMP_NOTIFY_DATA_HALTED(4, null);
                } catch (Exception e1) {
                }
            } finally {
                session.fh.flush();
                try {
                    out.close();
                }
                catch (Exception e) {
                }
            }
        } else if (data.data_op == 2) {
            // restore
            try {
                rc = forRestore();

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
                }
                catch (Exception e) {
                }
            }
        }
        log.debug("DataThread stop");
        file_stat = null;
    }
    
    public int forBackup() throws Exception
    {
        // listAndWrite returns 1 to continue, 2 when data_state leaves 1, and 3 when a root path
        // matched nothing. The loop stops at the first result other than 1 and returns it as the
        // halt code.
        int rc = 1;
        if (data.data_connection_addr.addr_type == 0) {
            // set up piped stream
            out = Channels.newOutputStream(pipe.sink());
        } else {
            out = session.dataSock.getOutputStream();
        }
        
        compressOut = new StreamingCompressOut(out, compress_lev);
        compressOut.start();
        
        ArrayList<String> paths = new ArrayList(filter.path2filters.keySet());
        Iterator<String> pi = paths.iterator();
        String path;
        while (pi.hasNext())
        {
            path = pi.next().toString();
            if ((rc = listAndWrite(path)) != 1)
                break;
        }
        // close finishes the deflater and closes the pipe, so the helper reads -1 and flushes;
        // join waits until every compressed byte has reached out.
        compressOut.close();
        compressOut.join();
        compressOut = null;
        return rc;
    }
    
    public int forRestore() throws Exception
    {
        int rc;
        if (data.data_connection_addr.addr_type == 0) {
            // set up piped stream
            in = Channels.newInputStream(pipe.source());
        } else {
            in = session.dataSock.getInputStream();
        }

        deCompressIn = new StreamingDeCompressIn(in);
        deCompressIn.start();

        // Returns 2 when data_state leaves 1, or 1 when reading a record fails (including at end
        // of stream).
        rc = readAndSave(deCompressIn);

        // Closing before join also closes the raw input the helper thread is reading.
        deCompressIn.close();
        deCompressIn.join();
        deCompressIn = null;
        return rc;
    }

    private int readAndSave(StreamingDeCompressIn in) throws Exception {
        while (data.data_state == 1) {
            String fname;
            FileRecord record;
            try {
                record = in.readFileRecord();
                log.debug("DataThreadCompress read record:" + record);
            } catch (IOException e) {
                log.debug("", e);
                deCompressIn.interrupt();
                return 1;
            }

            // A null record carries no payload, so the loop moves on to the next read.
            if (record == null)
                continue;

            // Directory records have an empty fn, so their entry name is just the stored path.
            String entryName = new StringBuilder().append(record.path).append(record.fn).toString();
            // Null means no restore entry selects this path; its payload is skipped to keep the
            // stream aligned on the next record.
            String path = getRestoreDesPath(entryName);
            if (path == null) {
                deCompressIn.skip(record.size);
                continue;
            }

            // With a destination, everything up to and including the first separator is dropped:
            // entry "/home/u/a.txt" with destination "/r/" becomes "/r/home/u/a.txt".
            if (path.length() > 0) {
                fname = new StringBuilder().append(path)
                        .append(entryName.substring(entryName.indexOf(File.separator) + 1, entryName.length())).toString();
            } else {
                fname = entryName;
            }

            // Rejected entries are skipped and reported to the session with the error value
            // 983040.
            if (!isRestoreTargetValid(path, entryName, fname)) {
                log.debug("Data: rejected file entry:" + entryName);
                deCompressIn.skip(record.size);
                session.NDMP_LOG_FILE(fname, 983040);
                continue;
            }

            if (record.fn == null || record.fn.length() == 0) {
                // directory
                File dir = new File(fname);
                dir.mkdirs();
                // Record mtime is in seconds and setLastModified takes milliseconds, hence the
                // factor of 1000.
                dir.setLastModified((long) record.mtime * 1000);

                log.debug("Data: restore finished dir:" + path);
                continue;
            }
            log.debug("Data: file entry:" + entryName + " size:" + record.size + " mtime:"
                    + new java.util.Date((long) record.mtime * 1000) + " restore to:" + fname);
            // mkdir
            new File(fname.substring(0, fname.lastIndexOf(File.separator) + 1)).mkdirs();
            // collect data
            java.io.File f = new File(fname);
            try {
                // Reads exactly record.size decompressed bytes, leaving the stream at the next
                // record.
                in.transferFrom(f, record.size);
                f.setLastModified((long) record.mtime * 1000);
                log.debug("Data: restore finished file:" + fname);
                session.NDMP_LOG_FILE(fname, 0);
            } catch (IOException e) {
                log.debug("", e);
                session.NDMP_LOG_FILE(fname, 983040);
            }

        }

        return 2;

    }

    /**
     * Rejects any ".." component, splitting on both slash kinds. An empty destination accepts the
     * entry; otherwise the canonical target must lie under the canonical destination, e.g. base
     * "/r/" and target "/r/a/b" pass.
     */
    private static boolean isRestoreTargetValid(String dest, String entryName, String fname) throws IOException {
        for (String part : entryName.split("[/\\\\]")) {
            if (part.equals(".."))
                return false;
        }
        if (dest.length() == 0)
            return true;
        String base = new File(dest).getCanonicalPath();
        String target = new File(fname).getCanonicalPath();
        if (!base.endsWith(File.separator))
            base += File.separator;
        return target.startsWith(base) || (target + File.separator).equals(base);
    }

    /**
     * Writes the entries under absoPath depth-first, with each directory's own record written
     * before its children.
     */
    private int listAndWrite(String absoPath) throws Exception {
        int rc = 1;

        if (data.data_state != 1) {
            rc = 2;
            return rc;
        }

        File fr = new File(absoPath);
        File[] fs = fr.listFiles(filter);
        // listFiles returns null for a non-directory and an empty array when nothing passes the
        // filter; both cases are then treated as a single file.
        if (fs == null || fs.length == 0) {
            // this could be a file, check if it matchs
            HashSet filters = null;
            // The path is written only when its own filter set contains "*"; otherwise 3 reports
            // no match.
            if ((filters = filter.getPathFilter(absoPath)) != null && filters.contains("*")) {
                //file matched
                writeEntry(fr, compressOut);
            } else
                rc = 3;
            return rc;
        }

        for (int i = 0; i < fs.length; i++) {
            if (data.data_state != 1) {
                rc = 2;
                break;
            }
            writeEntry(fs[i], compressOut);

            if (fs[i].isDirectory() && recur) {
                rc = listAndWrite(fs[i].getCanonicalPath());
                // A subdirectory with no matches returns 3, which is turned back into 1 so its
                // siblings continue; a 2 still propagates.
                if (rc == 3)
                    rc = 1;
            }

        }
        return rc;
    }

    private long writeEntry(File f, StreamingCompressOut out) throws IOException, XdrException {
        long csize = 0;
        file_stat.clear();
        // Native stat of the canonical path into file_stat; a nonzero result aborts the whole
        // backup through the exception.
        int rc = this.session.fh.getFileStat(f.getCanonicalPath(), file_stat.array());
        if (rc != 0)
            throw new IOException("Data: Native Lib API(getFileStat) error.");
        
        String fp = f.getCanonicalPath();
        
        if (replace_off >= 0) {
            fp = fp.substring(0, replace_off) + this.replaced_str
                    + fp.substring(replace_off + this.replace_len);
        }
        
        // A trailing "/" marks the stored path as a directory.
        if (f.isDirectory())
            fp += "/";

        FileRecord fr = new FileRecord(fp, dataoff, file_stat);
        out.writeFileRecord(fr);
        if (f.isFile()) {
            // copy data
            out.transferTo(f);
            // Finishing the segment makes csize cover the compressed record plus contents, the
            // span later restored as one unit.
            csize = out.nextEntry();
            if (hist)
                this.session.fh.NDMP_FH_ADD_FILE(fp, 0, dataoff, csize);
            log.debug("Data: backup file:" + fp + ",size:" + f.length() + ",time:"
                    + new java.util.Date(f.lastModified())
                    + ",offset:" + fr.fh_info + ",csize:" + csize);

        } else if (f.isDirectory()) {
            csize = out.nextEntry();
            if (hist)
                this.session.fh.NDMP_FH_ADD_DIR(fp, 0, 0);
            log.debug("Data: backup dir:" + fp + ",size:" + f.length() + ",time:"
                    + new java.util.Date(f.lastModified()) + ",csize:" + csize);
        }

        // Advances the offset so the next entry's record and history entry start after this
        // segment.
        dataoff += csize;
        return csize;
    }


    /**
     * Counts bytes written through the pipe. The deflater is its only writer, so the count equals
     * the compressed bytes since the last reset.
     */
    class MyPipedOutputStream extends PipedOutputStream
    {
        long wr_size = 0;
        public long getSize()
        {
            return wr_size;
        }
        public void resetSize()
        {
            wr_size = 0;
        }
        public void write(byte b[], int off, int len) throws IOException 
        {
            this.wr_size += len;
            super.write(b, off, len);
        }
        public void write(int b) throws IOException 
        {
            this.wr_size++;
            super.write(b);
        }
    }
    
    /**
     * The caller thread writes into zipout, which feeds pout; this thread drains pin into the
     * destination. Piped streams need a separate reader thread, or the writer blocks once the pipe
     * buffer is full.
     */
    class StreamingCompressOut extends Thread
    {
        byte[] buf = new byte[0x200000];
        byte[] obuf = new byte[0x1000];
        Deflater compressor;
        DeflaterOutputStream zipout;
        MyPipedOutputStream pout;
        PipedInputStream pin;
        BufferedOutputStream wrout;
        
        public StreamingCompressOut(OutputStream out, int compressLevel) throws IOException
        {
            pout = new MyPipedOutputStream();
            pin = new PipedInputStream();
            wrout = new BufferedOutputStream(out);
            // nowrap selects raw deflate, with no zlib header or checksum.
            compressor = new Deflater(compressLevel, true);
            zipout = new DeflaterOutputStream(pout, compressor, 0x800);
            
            pout.connect(pin);
        }
        
        /**
         * finish emits the final block of the current segment before the count is read; reset lets
         * the same stream compress the next entry as a new segment.
         */
        public long  nextEntry() throws IOException
        {
            zipout.finish();
            compressor.reset();
            long csize = pout.getSize();
            pout.resetSize();
            log.debug("Entry Size(compressed):" + csize);
            return csize;
        }

        public void writeFileRecord(FileRecord fr) throws IOException {
            byte[] b = fr.toByte();
            log.debug("File Record:" + fr.fn + ", size(original):" + b.length);
            zipout.write(b, 0, b.length);
        }
        
        /**
         * Reads the file in blocks the size of buf, up to 2 MB each, and compresses them into the
         * current segment.
         */
        public void transferTo(File f) throws IOException {
            log.debug("File:" + f.getCanonicalPath() + ", size(original):" + f.length());
            BufferedInputStream fin = new BufferedInputStream(new FileInputStream(f));
            int r = 0;
            while ((r = fin.read(buf,0,buf.length)) != -1)
                zipout.write(buf, 0, r);
            
            fin.close();
        }
        
        public void close()
        {
            try {
                zipout.finish();
                zipout.close();
                pout.close();
                compressor.end();
            }
            catch (IOException e) {
                log.debug("", e);
            }
        }
        
        public void run()
        {
            try {
                int r;
                while ((r = pin.read(obuf,0, obuf.length)) != -1)
                    wrout.write(obuf, 0, r);
            }
            catch (IOException e) {
                log.debug("", e);
            }
            
            try {
                pin.close();
                // Flushes without closing; run's finally block closes the underlying stream.
                wrout.flush();
            }
            catch (Exception e) {
                log.debug("", e);
            }
            
            log.debug("StreamingCompressOut stop");

        }
    }
    
    /**
     * This thread copies raw input into pout and counts the bytes in data_byte_processed; the
     * caller decompresses from zipin, which reads the connected pipe.
     */
    class StreamingDeCompressIn extends Thread {
        byte[] buf = new byte[0x200000];
        byte[] inbuf = new byte[0x200000];
        MyInflater decompressor;
        InflaterInputStream zipin;
        PipedOutputStream pout = new PipedOutputStream();
        BufferedInputStream rin;

        public StreamingDeCompressIn(InputStream in) throws IOException
        {
            rin = new BufferedInputStream(in);
            decompressor = new MyInflater(true);
            PipedInputStream pin = new PipedInputStream();
            zipin = new InflaterInputStream(pin, decompressor, 0x100000);
            pout.connect(pin);
        }
        
        public FileRecord readFileRecord() throws IOException {
            // If the previous segment's end marker has not been consumed yet, one read drives the
            // inflater to finish; EOF here is ignored.
            if (decompressor.inputData != null && !decompressor.finished()) 
            {
                try {
                    zipin.read();
                }
                catch (EOFException e) {
                    log.debug("trigger zipin read" , e);
                }
            }
            // Restarts the inflater at the next segment while keeping the input bytes it had
            // buffered but not used.
            decompressor.myReset();

            FileRecord fr = FileRecord.toObj(new DataInputStream(zipin));
            return fr;
        }

        /**
         * If the file cannot be opened, the payload is skipped before rethrowing, so the stream
         * stays aligned. Otherwise it copies length bytes in blocks of at most buf.length,
         * stopping early at end of stream.
         */
        public void transferFrom(File f, long length) throws IOException {
            BufferedOutputStream fout;
            try {
                fout = new BufferedOutputStream(new java.io.FileOutputStream(f));
            } catch (IOException e) {
                skip(length);
                throw e;
            }
            int read = 0;
            while (length > 0
                    && (read = zipin.read(buf, 0, length > buf.length ? buf.length : (int) length)) != -1) {
                fout.write(buf, 0, read);
                length -= read;
            }
            fout.close();

        }

        /**
         * Reads and discards up to length bytes, stopping early at end of stream.
         */
        public void skip(long length) throws IOException {
            int read = 0;
            while (length > 0
                    && (read = zipin.read(buf, 0, length > buf.length ? buf.length
                            : (int) length)) != -1) {
                length -= read;
            }
        }

        public void run()
        {
            try {
                int r;
                while ((r = rin.read(inbuf, 0, inbuf.length)) != -1)            
                    {
                        pout.write(inbuf, 0, r);
                        // Flushing wakes the reader waiting on the pipe.
                        pout.flush();
                        data.data_byte_processed += r;
                    }
            }
            catch (IOException e) {
                log.debug("", e);
            }
            
            try {
                // Closing the pipe lets zipin see end of stream after the last bytes.
                pout.close();
            }
            catch (Exception e) {}
            
            log.debug("StreamingDeCompressIn stop");
        }
        
        public void close()
        {
            try {
                rin.close();
                zipin.close() ;
            }
            catch (Exception e) {
                log.debug("", e);
            }
            // Frees the inflater's native resources; it cannot be used afterwards.
            decompressor.end();
        }
        
        /**
         * Keeps the array and length last passed to setInput, so myReset can feed the unused tail
         * back after reset.
         */
        class MyInflater extends java.util.zip.Inflater
        {
            byte[] inputData = null;
            int inputLen = 0;
            public MyInflater(boolean nowrap)
            {
                super(nowrap);
            }
            public void setInput(byte[] b, int off, int len)
            {
                super.setInput(b, off, len);
                inputData = b;
                inputLen = len;
                if (off != 0)
                {
                    log.debug("offset !=0");
                    System.exit(0);
                }
            }
            
            public void setInput(byte[] b)
            {
                super.setInput(b);
                inputData = b;
            }
            
            // keep the unconsumed input of the previous entry after resetting the inflater
            synchronized public void myReset()
            {
                int remain = this.getRemaining();
                if (inputData == null || remain == 0)
                {
                    log.debug("Reset remain:" + remain + ",inputLen:" + inputLen);
                    super.reset();
                    return;
                }
                
                // The unused bytes are the tail of the last input: inputLen 1000 with 300
                // remaining gives off 700 and re-feeds 300 bytes.
                int off = inputLen - remain;
                super.reset();
                super.setInput(inputData, off, remain);
                log.debug("myReset off:" + off + ",remain:" + remain + ",inputLen:" + inputLen);
            }
        }

    }

    /**
     * Restore scope set by chkRestorePath; when true, every entry goes to def_restore_path, and an
     * empty path means the stored location.
     */
    boolean restore_whole = true;
    String def_restore_path = "";

    /**
     * Scans for the first element with a null original_path and takes its destination_dir as the
     * default. Selective restore applies when any other element exists: a single {null, "/r"}
     * restores everything to "/r", while a single {"/a/x", "/r"} restores selectively.
     */
    private void chkRestorePath() {
        if (restoreAttr == null)
            return;
        boolean setDefRestore = false;
        for (int i = 0; i < restoreAttr.length; i++) {
            if (restoreAttr[i].original_path != null)
                continue;
            if (restoreAttr[i].destination_dir != null) {
                this.def_restore_path = restoreAttr[i].destination_dir;
                setDefRestore = true;
            }
            break;
        }
        if ((setDefRestore && restoreAttr.length >= 2) || (!setDefRestore && restoreAttr.length >= 1))
            restore_whole = false;
    }

    private String getRestoreDesPath(String fname) {
        if (restore_whole)
            return def_restore_path;
        String rc = null;
        for (int i = 0; i < restoreAttr.length; i++) {
            if (restoreAttr[i].original_path == null)
                continue;
            if (restoreAttr[i].original_path.equals(fname)) {
                rc = restoreAttr[i].destination_dir == null ? def_restore_path
                        : restoreAttr[i].destination_dir;
                break;
            } else {
                if (restoreAttr[i].original_path.indexOf("*") == -1)
                    continue;
                String pattern = restoreAttr[i].original_path.substring(0,
                        restoreAttr[i].original_path.lastIndexOf(File.separator) + 1);
                if (fname.indexOf(pattern) != -1) {
                    rc = restoreAttr[i].destination_dir == null ? def_restore_path
                            : restoreAttr[i].destination_dir;
                    break;
                }
            }
        }
        return rc;
    }

    private void initAttr() {
        buInfo = data.DEF_BUTYPES[data.selBuType];

        // Any butype name containing "dump" is stored without compression.
        if (buInfo.butype_name.indexOf("dump") >= 0)
            compress_lev = Deflater.NO_COMPRESSION;
        else {
            int idx = 0;
            try {
                // The character at index 3 of the name picks the level: 1 is best speed, 2 is best
                // compression, and anything else, including a parse failure, is the default.
                idx = Integer.parseInt(new StringBuilder().append(
                        buInfo.butype_name.charAt(3)).toString());
            } catch (Exception e) {
            }

            if (idx == 1)
                compress_lev = Deflater.BEST_SPEED;
            else if (idx == 2)
                compress_lev = Deflater.BEST_COMPRESSION;
            else
                compress_lev = Deflater.DEFAULT_COMPRESSION;
        }

        String files = Tool.getPval(buInfo.default_env, "FILES").value;
        int o1, o2;
        // A "{off,len,str}" block sets the path replacement and is removed from the FILES value
        // before it reaches the filter.
        if ((o1 = files.indexOf("{")) >= 0 && (o2 = files.indexOf("}")) >= 0) {
            String[] replace = files.substring(o1 + 1, o2).split(",");
            replace_off = Integer.parseInt(replace[0]);
            replace_len = Integer.parseInt(replace[1]);
            replaced_str = replace[2].trim();

            files = files.substring(0, o1);
        }

        String vv = Tool.getPval(buInfo.default_env, "RECURSIVE").value;
        if (vv.indexOf("T") != -1 || vv.indexOf("t") != -1)
            recur = true;
        vv = Tool.getPval(buInfo.default_env, "HIST").value;
        if (vv.indexOf("T") != -1 || vv.indexOf("t") != -1)
            hist = true;
        
        long backup_basetime = 0;
        String taskName;
        String backupMode = Tool.getPval(buInfo.default_env, "MODE").value.toUpperCase();
        if (backupMode.indexOf("DIFF") >= 0 || backupMode.indexOf("INC") >= 0)
        {
            // The text after the first "_" is a hex schedule uid, so "INC_1a" gives uid 26.
            long schedule_uid = Long.parseLong(backupMode.substring(backupMode.indexOf("_") + 1), 16);
            Schedule sche = this.session.server.scheduleThread.getScheduleByUid(schedule_uid);
            ArrayList tasks = sche.tasks;
            if (tasks.size() > 0)
            {
                // DIFF takes its base time from the first task and INC from the last; the hex
                // after "_" in the task name becomes the base time.
                if (backupMode.indexOf("DIFF") >= 0)
                    taskName = tasks.get(0).toString();
                else
                    taskName = tasks.get(tasks.size() - 1).toString();
                    
                backup_basetime = (long)Long.parseLong(taskName.substring(taskName.indexOf("_") + 1), 16);
            }
        }
        
        // Holds the root paths and their patterns; forBackup iterates its path2filters keys, and
        // listAndWrite passes it to listFiles.
        filter = new MyFileFilter(this.session,
                Tool.getPval(buInfo.default_env, "FILESYSTEM").value,
                files,
                backup_basetime,
                recur);

    }
}
