/*
 * Holds the description of one backup job and converts it to and from a compact binary record:
 * addresses, tape, job name and alias, start time, a set of option strings, two block ranges and a
 * growing list of tape entries. toByte writes a marker int, then every field in a fixed order
 * through DataOutputStream. toObj checks that marker and reads the fields back in the same order,
 * so any new field must sit at the same position in both methods. addTape appends tape entries one
 * at a time, and tapeuidStr and toString render the whole state as text.
 */
package ndmp.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class defines a backup action, backing up files from a client to tape.
 */
public class BackupHead {
    /**
     * Written first by toByte; toObj rejects any buffer whose first int is not this value.
     */
    public static final int BACKUPHEAD_HEAD = -72438021;
    public String sourceIP;
    public String targetIP;
    public String targetTape;
    public String alias;
    public long startTime;
    public String name;
    public String TYPE;
    public String MODE;
    public String FILES;
    public String FILESYSTEM;
    public String HIST;
    public String RECURSIVE;
    
    ////BackupName, start_time, content_blk_start, content_blk_end, record_blk_start, record_blk_end, tapes[]
    public long[] content_blk=new long[2];
    public long[] record_blk=new long[2];
    /**
     * Each row holds a tape UID and the number of blocks used on it; it starts empty, so toByte
     * writes a tape count of 0.
     */
    public long[][] tape_UID =new long[0][2];

    /**
     * Used only by toObj, which fills every field from the stream.
     */
    private BackupHead(){
    	
    }
    public BackupHead(String sourceIP,String targetIP,String targetTape,String FILESYSTEM,
    	            String TYPE,String MODE,String FILES,String HIST,String RECURSIVE,
    	            long startTime,String name,String alias){
    	this.sourceIP=sourceIP;
    	this.targetIP=targetIP;
    	this.targetTape=targetTape;
    	this.FILESYSTEM=FILESYSTEM;
    	this.TYPE=TYPE;
    	this.MODE=MODE;
    	this.FILES=FILES;
    	this.HIST=HIST;
    	this.RECURSIVE=RECURSIVE;
    	this.startTime=startTime;
    	this.name=name;    	
    	this.alias=alias;
    	this.content_blk[0]=0;
    	this.content_blk[1]=0;
    	this.record_blk[0]=0;
    	this.record_blk[1]=0;
    }
    
    /**
     * Strings are written length-prefixed by writeUTF and longs as 8 bytes, followed by the tape
     * count and 16 bytes for each tape row.
     */
    public byte[] toByte() throws IOException{
    	ByteArrayOutputStream out=new ByteArrayOutputStream();
    	DataOutputStream dataOut=new DataOutputStream(out);
    	dataOut.writeInt(BACKUPHEAD_HEAD);
    	dataOut.writeUTF(sourceIP);
    	dataOut.writeUTF(targetIP);
    	dataOut.writeUTF(targetTape);
    	dataOut.writeUTF(name);
    	dataOut.writeUTF(alias);
    	dataOut.writeLong(startTime);    	
    	dataOut.writeUTF(TYPE);
    	dataOut.writeUTF(MODE);
    	dataOut.writeUTF(FILES);
    	dataOut.writeUTF(FILESYSTEM);
    	dataOut.writeUTF(HIST);
    	dataOut.writeUTF(RECURSIVE);
    	dataOut.writeLong(content_blk[0]);
    	dataOut.writeLong(content_blk[1]);
    	dataOut.writeLong(record_blk[0]);
    	dataOut.writeLong(record_blk[1]);
    	int t=tape_UID.length;
    	dataOut.writeInt(t);
    	if (t>0){
    		for (int i=0;i<t;i++){
    			dataOut.writeLong(tape_UID[i][0]);
    			dataOut.writeLong(tape_UID[i][1]);
    		}
    	}
        dataOut.close();
        return out.toByteArray();
    }
    
    /**
     * Grows the table by one row by copying into a new array, so each call copies every existing
     * row; after the loop i equals the old length, which is the index of the new row. For example,
     * with (5,100) stored, addTape(7,40) gives (5,100),(7,40).
     */
    public void addTape(long UID,long blks_used){
    	long [][]n=new long[tape_UID.length+1][2];
    	int i;
    	for (i=0;i<tape_UID.length;i++){ //copy existing entries
    		n[i][0]=tape_UID[i][0];
    		n[i][1]=tape_UID[i][1];
        }
    	n[i][0]=UID;
    	n[i][1]=blks_used;    	
    	tape_UID =n;
    }

    
    /**
     * Throws IOException on a wrong marker, on a bad tape count, or when the buffer ends early.
     */
    public static BackupHead toObj(byte[] bb) throws IOException{ 
    	DataInputStream in=new DataInputStream(new ByteArrayInputStream(bb));
    	BackupHead bh=new BackupHead();
    	if (in.readInt()!=BACKUPHEAD_HEAD)
    		throw new IOException("NOT BakupHead Object");
    	bh.sourceIP=in.readUTF();
    	bh.targetIP=in.readUTF();
    	bh.targetTape=in.readUTF();
    	bh.name=in.readUTF();
    	bh.alias=in.readUTF();
    	bh.startTime=in.readLong();
    	bh.TYPE=in.readUTF();
    	bh.MODE=in.readUTF();
    	bh.FILES=in.readUTF();
    	bh.FILESYSTEM=in.readUTF();
    	bh.HIST=in.readUTF();
    	bh.RECURSIVE=in.readUTF();
    	bh.content_blk[0]=in.readLong();
    	bh.content_blk[1]=in.readLong();
    	bh.record_blk[0]=in.readLong();
    	bh.record_blk[1]=in.readLong();
    	int t=in.readInt();
    	// Each tape row takes 16 bytes, so a count larger than the remaining bytes divided by 16
    	// cannot be real. For example, 40 bytes left allow at most 2 rows, and the check keeps a
    	// corrupt count from allocating a huge array.
    	if (t<0 || t>in.available()/16)
    		throw new IOException("Invalid tape count:"+t);
    	bh.tape_UID=new long[t][2];
    	if (bh.tape_UID.length>0){
    		for (int i=0;i<bh.tape_UID.length;i++){
    			bh.tape_UID[i][0]=in.readLong();
    			bh.tape_UID[i][1]=in.readLong();
    		}
    	}    	        
        return bh;
    }
    
    public String tapeuidStr(){
    	StringBuffer rc=new StringBuffer();
    	// An empty tape list renders as "0" instead of an empty string; otherwise each row appears
    	// as "(uid,blocks)".
    	if (tape_UID.length==0) return "0";
    	for (int i=0;i<tape_UID.length;i++){
    		rc.append("("+tape_UID[i][0]+","+tape_UID[i][1]+")");
    	}
    	return rc.toString();
    }
    public String toString(){
        return "BackupHead sourceIP:"+sourceIP
        +",targetIP:"+targetIP
        +",targetTape:"+targetTape
        +",name:"+name
        +",alias:"+alias
        +",startTime:"+startTime
        +",TYPE:"+TYPE
        +",MODE:"+MODE
        +",FILES:"+FILES
        +",FILESYSTEM:"+FILESYSTEM
        +",HIST:"+HIST
        +",RECURSIVE:"+RECURSIVE
        +",content_blk[0]:"+content_blk[0]
        +",content_blk[1]:"+content_blk[1]
        +",record_blk[0]:"+record_blk[0] 
        +",record_blk[1]:"+record_blk[1]
        +"tapeUID[][]:"+tapeuidStr();
    			 
    }

}
