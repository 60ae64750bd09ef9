/*
 * Keeps an append-only log of schedule events in one file, schedules/log/nevts, relative to the
 * working directory. Every event is a zero-padded record of EVT_SIZE bytes, so record n starts at
 * byte n × EVT_SIZE and the record count is the file length divided by EVT_SIZE. An nEvent object
 * is both one event and the handle for the file: issueEvent builds an event and passes it to
 * append, load and loadByte read ranges, and cut drops the oldest records. toByte and toObj
 * convert between an event and its record. The file methods are synchronized on the instance, so
 * they only exclude each other when called on the same instance.
 */
package ndmp.data;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;

import ntool.Tool;

/**
 * 排程事件，以定长EVT_SIZE的记录追加写入磁盘文件。 <br>
 * 此类某个字段有改动，需要删除disk上的文件，否则反序列化报错 <br>
 */
public class nEvent {
    public static final int TYPE_UNKNOWN      = 0;
    
    /** 管理完成的，源卷拍快照 */
    public static final int TYPE_TAKE_SNAPSHOT   = 1;
     /** 管理完成的，源卷删快照 */
    public static final int TYPE_DEL_SNAPSHOT    = 2;
    /** 管理失败的快照相关 */
    public static final int TYPE_ERROR_SNAPSHOT  = 3;
    /** 管理完成的同步 */
    public static final int TYPE_SYNC_MIRROR     = 4;
    /** 管理完成的拆分 */
    public static final int TYPE_SPLIT_MIRROR    = 5;
    /** 管理完成的同步+拆分 */
    public static final int TYPE_SYNCSPLIT_MIRROR= 6;
    /** 管理失败的镜像相关 */
    public static final int TYPE_ERROR_MIRROR    = 7;
    /** 管理完成的复制 */
    public static final int TYPE_COPY_VOL         = 8;
    /** 管理完成的异步镜像 */
    public static final int TYPE_ASYNC_MIRROR    = 9;
    /** 池池迁移 */
    public static final int TYPE_POOL_MIGRATE    = 10;
    /** 分层迁移 */
    public static final int TYPE_POOL_TIERED_MIGRATE    = 11;
    /** 分层迁移失败 */
    public static final int TYPE_ERROR_TIERED_MIGRATE    = 12;
    /** 介质扫描 */
    public static final int TYPE_MEDIA_SCAN    = 13;
    /** 介质扫描失败 */
    public static final int TYPE_ERROR_MEDIA_SCAN    = 14;
    /** 失败的异步镜像相关 */
    public static final int TYPE_ERROR_ASYNC_MIRROR    = 15;
    /** 复制卷失败 */
    public static final int TYPE_ERROR_COPY_VOL          = 16;
    
    //########################################
    /** 事件文件所在目录 */
    static String EVT_DIR  = "schedules/log/";
    /**
     * The path is built as EVT_DIR + EVT_FILE, so EVT_DIR must keep its trailing slash.
     */
    static String EVT_FILE = "nevts";
    /** 每条事件记录的固定字节数 */
    public static int EVT_SIZE = 512;
    static {
        // Creates the log directory when the class loads; append checks again in case the
        // directory is removed later.
        if (!new File(EVT_DIR).exists()) 
                new File(EVT_DIR).mkdirs();
    }
    //########################################

    /** 事件在文件中的记录序号 (0 based) */
    public long index;
    /**
     * Milliseconds since the epoch, set from new Date() by issueEvent.
     */
    public long time;
    /** 事件类型：TYPE_* */
    public int type;
    public String msg = "";
    /** uid */
    public String schID = "";
    
    public nEvent() { }
    
    private nEvent(String msg, String schID, int type, long time) {
        this.msg = msg;
        this.schID = schID;
        this.type = type;
        this.time = time;
    }
    
    /** 序列化为EVT_SIZE字节的定长记录 */
    public byte[] toByte() throws IOException {
        // Record is padded with zeros to EVT_SIZE. The fixed part is 8 + 8 + 4 = 20 bytes plus two
        // writeUTF strings (2-byte length each), so msg is shortened until msg and schID together
        // stay under 488 encoded bytes.
        byte[] bb = new byte[EVT_SIZE];
        // Cuts msg to 512 characters first. One character can encode to as many as 3 bytes, so the
        // record can still overflow; it is then trimmed further below.
        String m = msg.length() > EVT_SIZE ? msg.substring(0, EVT_SIZE) : msg;
        
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bs);
        out.writeLong(index);
        out.writeLong(time);
        out.writeInt(type);
        out.writeUTF(m);
        out.writeUTF(schID);
        
        out.close();
        
        byte data[] = bs.toByteArray();
        // Removes about one character for every 3 bytes of overflow, rounded up, then tries again.
        // A 530-byte encoding is 18 bytes over, so (18 + 2) / 3 = 6 characters go. This repeats
        // until the record fits or msg is empty. The shortened copy keeps index, so the result
        // still carries this event's position.
        if (data.length > EVT_SIZE && m.length() > 0) {
            nEvent t = new nEvent(m.substring(0, Math.max(0, m.length() - (data.length - EVT_SIZE + 2) / 3)), schID, type, time);
            t.index = index;
            return t.toByte();
        }
        // The tail of bb after the data stays zero; toObj never reads it because it stops after
        // schID.
        System.arraycopy(data, 0, bb, 0, data.length); // 如果数据太大，需要处理下
        
        return bb;
    }
    
    /**
     * Expects buf to start with a record written by toByte, and reads the fields in the same
     * order. The zero padding after schID is ignored.
     */
    public static nEvent toObj(byte[] buf) throws IOException {
        nEvent evt =  new nEvent();
        
        ByteArrayInputStream bs = new ByteArrayInputStream(buf);
        DataInputStream in = new DataInputStream(bs);
        evt.index = in.readLong();
        evt.time = in.readLong();
        evt.type = in.readInt();
        evt.msg= in.readUTF();
        evt.schID= in.readUTF();
        
        return evt;
    }
    
    // =============================
    // 永远追加模式
    public synchronized long append(nEvent evt) throws IOException {
        File f = new File(EVT_DIR+EVT_FILE);
        // The new record's index is the number of whole records already in the file. A 1536-byte
        // file holds 3, so the event gets index 3. Opening the file in append mode keeps the
        // earlier records.
        if (f.exists()) {
            // 获取最新Index
            
            evt.index = (f.length() / EVT_SIZE);
        } else {
            if (!new File(EVT_DIR).exists()) 
                new File(EVT_DIR).mkdirs();
            evt.index = 0;
        }
        
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f, true));
        out.write(evt.toByte());
        out.close();
        
        return evt.index;
    }
    
    // =============================
    /**
     * 删除指定索引及其之前的所有数据，剩余记录从0重新编号 (0 based)
     * @param index
     */
    public synchronized void cut(long index) throws IOException {
        int try_c = 5;
        
        File f = new File(EVT_DIR+EVT_FILE);
        if (!f.exists())  
            return ;
        
        long max = (f.length() / EVT_SIZE);
        // Out-of-range indexes, negatives included, leave the file untouched.
        if (index < 0 || index >= max) return ;
        
        // 删到最后一条，即全部删除
        if (index == max - 1)  { 
            f.delete();
            return;
        }
        
        // 改名为_old文件
        File of = new File(EVT_DIR+EVT_FILE+"_old");
        // A leftover _old file from an earlier cut is removed first. Both this delete and the
        // rename below are retried up to five times, 100 ms apart, before giving up with an
        // IOException.
        if (of.exists()) {
            while(!of.delete() && try_c-- > 0) try {
                Thread.currentThread().sleep(100);
            } catch (Exception e) {}
        }
        if (try_c <= 0) throw new IOException("Can't Delete file:"+EVT_DIR+EVT_FILE+"_old");
        
        try_c = 5;
        while(!f.renameTo(of) && try_c-- > 0) try {
            Thread.currentThread().sleep(100);
        } catch (Exception e) {}
        
        if (try_c <= 0) throw new IOException("Can't rename file to:"+EVT_DIR+EVT_FILE+"_old");
        
        of = new File(EVT_DIR+EVT_FILE+"_old");
        // Copies the records after index from _old into a fresh nevts. With 10 records, cut(3)
        // keeps old records 4 to 9 as new records 0 to 5. The _old file is left in place
        // afterwards.
        BufferedOutputStream nout = new BufferedOutputStream(new FileOutputStream(EVT_DIR+EVT_FILE));
        RandomAccessFile rf = new RandomAccessFile(of, "r");
        rf.seek((index+1) * EVT_SIZE);
        
        byte buf[] = new byte[EVT_SIZE];
        int c = 0;  
        long idx = 0;
        while ((c = rf.read(buf)) > 0) {
            // A short read means the old file's length was not a multiple of EVT_SIZE.
            if (c != EVT_SIZE) { // 每次读出 的数据量不正确，内容错乱了
                throw new IOException("events file corrupted!!!");
            }
            // The index is the record's first eight bytes, written big-endian by writeLong.
            // Overwriting them from offset 0 renumbers the copy without decoding the rest of the
            // record.
            Tool.setLongInBig(buf, idx++, 0); // 重新编号
            nout.write(buf);   
        }

        nout.close();
        rf.close();
    }
    
    // =============================
    /** 读取事件对象。线程安全。Client请求可能多个同时进来 
     * @param   ret_list    读出的事件追加到此列表
     * @param   st_index    起始下标
     * @param   count       读取条目多少
     */
    public synchronized void load(ArrayList ret_list, long st_index, int count) throws IOException {
        File f = new File(EVT_DIR+EVT_FILE);
        if (!f.exists())
            return;
        // Reads at most count records starting at st_index and stops after the last record in the
        // file. Nothing is added when the file is missing or st_index is past the end.
        long max = f.length() / EVT_SIZE;
        if (st_index >= max) return;  // 越界查询
        
        RandomAccessFile rf = new RandomAccessFile(f, "r");
        rf.seek(st_index  * EVT_SIZE);
        
        byte[] buf = new byte[EVT_SIZE];
        for (int i = 0; i < count; i++) {
            if (max <= st_index+i) break;
            rf.read(buf);
            // Decodes each record as it is read and appends it after whatever ret_list already
            // held, so events arrive oldest first.
            ret_list.add(toObj(buf));
        }
        
        rf.close();
    }
    
    //=============================
    /** 读取事件原始数据。线程安全。Client请求可能多个同时进来 
     * @param   st_index    起始下标 
     * @param   count       读取条目多少
     * @return              读出的记录字节，越界时返回null
     */
    public synchronized byte[] loadByte(long st_index, int count) throws IOException {
        File f = new File(EVT_DIR+EVT_FILE);
        if (!f.exists())
            return null;
        long max = f.length() / EVT_SIZE;
        if (st_index < 0 || st_index >= max) return null;  // 越界查询，直接返回
        
        RandomAccessFile rf = new RandomAccessFile(f, "r");
        // Returns the raw records back to back: count × EVT_SIZE bytes, or fewer when the end of
        // the file is reached. A count of 0 or less gives an empty array.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        rf.seek(st_index * EVT_SIZE);
        
        byte[] buf = new byte[EVT_SIZE];
        for (int i = 0; i < count; i++) {
            if (max <= st_index+i) break;
            rf.read(buf);
            out.write(buf);
        }
        
        rf.close();
        out.close();
        
        return out.toByteArray();
    }
    
    public synchronized long issueEvent(int type, String msg, String schID) throws IOException {
        // Stamps the event with the current time and appends it; the returned index is the event's
        // position in the file.
        nEvent evt = new nEvent(msg, schID, type, new Date().getTime());
        return append(evt);
    }
    
    public String getTypeString() {
        // Every failure type maps to the same ERROR text, so the text alone does not say which
        // operation failed. Unmatched values, TYPE_UNKNOWN among them, give UNKNOWN.
        switch (type) {
            case TYPE_TAKE_SNAPSHOT:
                return "TAKE_SNAPSHOT";
            case TYPE_DEL_SNAPSHOT:
                return "PRUNE_SNAPSHOT";
            case TYPE_ERROR_SNAPSHOT:
                return "ERROR";
            case TYPE_SYNC_MIRROR:
                return "SYNC_VOLUME";
            case TYPE_SPLIT_MIRROR:
                return "SPLIT_VOLUME";
            case TYPE_SYNCSPLIT_MIRROR:
                return "SYNC+SPLIT_VOLUME";
            case TYPE_ERROR_MIRROR:
                return "ERROR";
            case TYPE_COPY_VOL:
                return "COPY_VOLUME";
            case TYPE_ASYNC_MIRROR:
                return "ASYNC_VOLUME";
            case TYPE_POOL_MIGRATE:
                return "POOL_MIGRATION";
            case TYPE_POOL_TIERED_MIGRATE:
                return "DATA_TIERED_MIGRATION";
            case TYPE_ERROR_TIERED_MIGRATE:
                return "ERROR";
            case TYPE_MEDIA_SCAN:
                return "MEDIA_SCAN";
            case TYPE_ERROR_MEDIA_SCAN:
                return "ERROR";
            case TYPE_ERROR_ASYNC_MIRROR:
                return "ERROR";
            case TYPE_ERROR_COPY_VOL:
                return "ERROR";
        }
        
        return "UNKNOWN";
    }
    
    public String getTypeToString() {
        // Uses the same grouping as getTypeString but yields key strings, and an empty string for
        // unmatched types.
        switch (type) {
            case TYPE_TAKE_SNAPSHOT:
                return "EvtPaneScheduleType_TakeSnapshot";
            case TYPE_DEL_SNAPSHOT:
                return "EvtPaneScheduleType_PruneSnapshot";
            case TYPE_ERROR_SNAPSHOT:
            case TYPE_ERROR_MIRROR:
            case TYPE_ERROR_TIERED_MIGRATE:
            case TYPE_ERROR_MEDIA_SCAN:
            case TYPE_ERROR_ASYNC_MIRROR:
            case TYPE_ERROR_COPY_VOL:
                return "EvtPaneScheduleType_Error";
            case TYPE_SYNC_MIRROR:
                return "EvtPaneScheduleType_SyncVol";
            case TYPE_SPLIT_MIRROR:
                return "EvtPaneScheduleType_SplitVolume";
            case TYPE_SYNCSPLIT_MIRROR:
                return "EvtPaneScheduleType_SyncSplit";
            case TYPE_COPY_VOL:
                return "EvtPaneScheduleType_CopyVol";
            case TYPE_ASYNC_MIRROR:
                return "EvtPaneScheduleType_Async";
            case TYPE_POOL_MIGRATE:
                return "EvtPaneScheduleType_Migration";
            case TYPE_POOL_TIERED_MIGRATE:
                return "EvtPaneScheduleType_TieredMigration";
            case TYPE_MEDIA_SCAN: 
                return "EvtPaneScheduleType_MediaScan";
        }
        
        return "";
    }
    
    @Override
    public String toString() {
        return "nEvent idx:"+index+" type:"+type+" time:"+time+" msg:"+msg;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof nEvent) {
            nEvent objEvent = (nEvent)obj; 
            // schID is not compared, so events that differ only in schedule ID are equal.
            if (index == objEvent.index && 
            time == objEvent.time &&
            type == objEvent.type &&
            msg.equals(objEvent.msg)) 
                return true;
            else
                return false;
        } else {
            return false;
        }
    }
}
