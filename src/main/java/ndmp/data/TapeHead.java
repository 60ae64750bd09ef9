/*
 * Builds and parses the small label that ties a tape to one backup run: a fixed marker int, a
 * version string and a long UID. toByte and toObj are inverses over the same byte layout. The UID
 * comes either from the caller or from the current time.
 */
package ndmp.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 磁带头标签，备份时写入磁带。
 * 一个备份执行中，可能需要更换多个磁带，那么每次写入新磁带都需要知道它属于哪次备份
 */

public class TapeHead {
    /** 由系统分配UID */
    public static final String ASSIGN_BY_SYSTEM = "AUTO_ASSIGN";
    public static final String GET_TAPEHEAD_UID = "AUTO_GET";
    
    /** 标签 */
    public static final int TAPEHEAD_HEAD = 0xFAAEAEFA;
    
    /** 版本号 */
    public String version = "1.0";
    
    /** 备份对象ID */
    public long UID;
    
    public TapeHead() { }
    
    /** uid为0时使用当前时间作为UID */
    public TapeHead(long uid) {
        // A uid of 0 means none was given, so the current time in milliseconds is used instead;
        // generateTapeHeadUID yields the same kind of value.
        if (uid == 0) this.UID = Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis();
        else          this.UID = uid;
    }

    public static long generateTapeHeadUID() {
        return Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis();
    }
    
    /**
     * With version "1.0" the label is 17 bytes, all big-endian: 4 for the marker, 2 for the
     * writeUTF length plus 3 for the text, and 8 for the UID.
     */
    public byte[] toByte() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(out);
        // 标签头
        dataOut.writeInt(TAPEHEAD_HEAD);
        // TapeHead当前版本
        dataOut.writeUTF(version);
        // TapeHead的UID
        dataOut.writeLong(this.UID);
        
        dataOut.close();
        
        return out.toByteArray();
    }
    
    /**
     * A wrong marker fails before anything else is read. An array shorter than the layout ends in
     * EOFException, which is also an IOException.
     */
    public static TapeHead toObj(byte[] bb) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bb));
        TapeHead th = new TapeHead();
        // 先校验标志位
        if (in.readInt() != TAPEHEAD_HEAD) throw new IOException("NOT TapeHeaderFormat Object");
        th.version = in.readUTF();
        th.UID = in.readLong();
        return th;
    }

    @Override
    public String toString() {
        return "TapeHead v:"+version+", uid:"+UID;
    }
}
