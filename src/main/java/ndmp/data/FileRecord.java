/*
 * Represents one file or directory entry from a backup's file history: a directory path and a file
 * name, stat fields, and the file's offset and size within the backup. Entries are built from a
 * raw stat buffer, from an ndmp_file, or from an ndmp_dir. toBytes and toByte write each record as
 * a marker int followed by its fields in one fixed order, and toObj and toObjs read that order
 * back, stopping when the marker does not match. Equality and hashing use only path and fn, so
 * records with the same full name collapse in sets and maps.
 */
package ndmp.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import xdr.Data;

/**
 * File Record defines a file in the restore process.
 */
public class FileRecord{
	/**
	 * Starts each serialized record; readers stop, or return null, when the next int is not this
	 * value.
	 */
	public static int FILERECORD_HEAD=-55660804;
	public int head=FILERECORD_HEAD;
	public String path;
	public String fn;
	public int invalid=0;
	public int fs_type=0;
	public int ftype=0;	
	public int mtime=0;
	public int atime=0;
	public int ctime=0;
	public int owner=0;
	public int group=0;
	public int fattr=0; 
	public long size=0;
	public int links; // link count
	////fh_Info-----------------------
	public long fh_info=0; //file offset in backup file
	public long fh_size=0; // file size in backup file
	////////////////////////////////////
	////set to 1 when the record is marked deleted
	public int mark=0;

	/**
	 * Reads the stat fields from the buffer's current position and advances it by 48 bytes: nine
	 * ints, the size as a long, then the link count.
	 */
	public FileRecord(String fullName,long offset,ByteBuffer stat_buffer){
		this.invalid=stat_buffer.getInt();//(ref NDMP_FILE_ATTR_INVALID)
		this.fs_type=stat_buffer.getInt();          //(ref NDMP_FILE_ATTR_FS_TYPE)
		this.ftype=stat_buffer.getInt();            //(ref NDMP_FILE_ATTR_TYPE)
		this.mtime=stat_buffer.getInt();         // m_time;
		this.atime=stat_buffer.getInt();         // a_time;
		this.ctime=stat_buffer.getInt();         // c_time;
		this.owner=stat_buffer.getInt();         // owner;
		this.group=stat_buffer.getInt();         // group;
		this.fattr=stat_buffer.getInt();         // fattr;
		this.size=stat_buffer.getLong();  // uint64 size;
		this.links=stat_buffer.getInt();
		// A name ending in '/' is a directory, so path drops the slash and fn is empty. Otherwise
		// the name is split after the last platform separator: "/a/b/c.txt" gives path "/a/b/" and
		// fn "c.txt", and with no separator pos is -1, so path is "" and fn is the whole name.
		if (fullName.charAt(fullName.length()-1)=='/'){
			this.path=fullName.substring(0,fullName.length()-1);
			this.fn="";
		}else{
			int pos=fullName.lastIndexOf(File.separator);
			this.fn=fullName.substring(pos+1,fullName.length());
			this.path=fullName.substring(0,pos+1);
		}
		this.fh_info=offset;
	}
	/**
	 * Uses only the first name and the first stat of the file, taking the name from the variant
	 * that matches fs_type 0, 1 (its nt_path) or 2.
	 */
	public FileRecord(Data.ndmp_file file){
		Data.ndmp_file_stat stat=file.stats[0];
		String name=null;
		switch (file.names[0].fs_type){
		case 0:
			name=((Data.ndmp_file_name_0)file.names[0].ndmp_file_name_d_fs_type).name;
			break;
		case 1:
			name=((Data.ndmp_file_name_1)file.names[0].ndmp_file_name_d_fs_type).name.nt_path;
			break;
		case 2:
			name=((Data.ndmp_file_name_2)file.names[0].ndmp_file_name_d_fs_type).name;
			break;
		}
		this.invalid=stat.invalid;//(ref NDMP_FILE_ATTR_INVALID)
		this.fs_type=stat.fs_type;          //(ref NDMP_FILE_ATTR_FS_TYPE)
		this.ftype=stat.ftype;            //(ref NDMP_FILE_ATTR_TYPE)
		this.mtime=stat.mtime;         // m_time;
		this.atime=stat.atime;         // a_time;
		this.ctime=stat.ctime;         // c_time;
		this.owner=stat.owner;         // owner;
		this.group=stat.group;         // group;
		this.fattr=stat.fattr;         // fattr;
		this.size=stat.size;
		this.links=stat.links;	
		this.fh_info=file.fh_info;
		this.fh_size=file.fh_size;
		// The name is split after the server's last separator ('\' for NT names, else '/'), so
		// path keeps its trailing separator and path+fn rebuilds the full name.
		int pos=name.lastIndexOf(file.names[0].fs_type==1 ? "\\" : "/");
		// With no separator pos is -1, so fn is the whole name and path is empty.
		this.fn=name.substring(pos+1,name.length());
		this.path=name.substring(0,pos+1);
		
	}
	/**
	 * Takes only the name; every stat field plus fh_info and fh_size stay 0, and the full name is
	 * kept as path with an empty fn.
	 */
	public FileRecord(Data.ndmp_dir dir){
		String name=null;
		switch (dir.names[0].fs_type){
		case 0:
			name=((Data.ndmp_file_name_0)dir.names[0].ndmp_file_name_d_fs_type).name;
			break;
		case 1:
			name=((Data.ndmp_file_name_1)dir.names[0].ndmp_file_name_d_fs_type).name.nt_path;
			break;
		case 2:
			name=((Data.ndmp_file_name_2)dir.names[0].ndmp_file_name_d_fs_type).name;
			break;
		}
		this.fn="";
		this.path=name;
		
	}
	/**
	 * write records to a byte array stream.
	 * @param records
	 * @throws IOException
	 */
    public static ByteArrayOutputStream  toBytes(List records) throws IOException{
    	// Every element of the list must be a FileRecord, or the cast fails; the closed stream is
    	// returned, and its bytes come out through toByteArray.
    	ByteArrayOutputStream out=new ByteArrayOutputStream();
    	DataOutputStream dataOut=new DataOutputStream(out);
    	Iterator i=records.iterator();
    	while (i.hasNext()){
    		FileRecord rd=(FileRecord)i.next();
    		// This field order must match toByte, toObj and toObjs; mark is not written, so it
    		// reads back as 0.
    		dataOut.writeInt(rd.head);
    		dataOut.writeUTF(rd.path);
    		dataOut.writeUTF(rd.fn);
    		dataOut.writeInt(rd.invalid);
    		dataOut.writeInt(rd.fs_type);
    		dataOut.writeInt(rd.ftype);
    		dataOut.writeInt(rd.mtime);
    		dataOut.writeInt(rd.atime);
    		dataOut.writeInt(rd.ctime);
    		dataOut.writeInt(rd.owner);
    		dataOut.writeInt(rd.group);
    		dataOut.writeInt(rd.fattr);
    		dataOut.writeLong(rd.size);
    		dataOut.writeInt(rd.links);
    		dataOut.writeLong(rd.fh_info);
    		dataOut.writeLong(rd.fh_size);
    	}
        dataOut.close();
        return out;
    }
    public byte[] toByte() throws IOException{
    	ByteArrayOutputStream out=new ByteArrayOutputStream();
    	DataOutputStream dataOut=new DataOutputStream(out);
		dataOut.writeInt(head);
		dataOut.writeUTF(path);
		dataOut.writeUTF(fn);
		dataOut.writeInt(invalid);
		dataOut.writeInt(fs_type);
		dataOut.writeInt(ftype);
		dataOut.writeInt(mtime);
		dataOut.writeInt(atime);
		dataOut.writeInt(ctime);
		dataOut.writeInt(owner);
		dataOut.writeInt(group);
		dataOut.writeInt(fattr);
		dataOut.writeLong(size);
		dataOut.writeInt(links);
		dataOut.writeLong(fh_info);
		dataOut.writeLong(fh_size);		
    	dataOut.close();
        return out.toByteArray();
    }

    /**
     * Reads one record from the stream's current position and returns null, without reading
     * further, when the marker differs; a record cut off partway throws IOException.
     */
    public static FileRecord toObj(DataInputStream din) throws IOException{
    	FileRecord rd=new FileRecord();
    	rd.head=din.readInt();
    	if (rd.head!=FILERECORD_HEAD) return null;
    	rd.path=din.readUTF();
    	rd.fn=din.readUTF();
    	rd.invalid=din.readInt();
    	rd.fs_type=din.readInt();
    	rd.ftype=din.readInt();
    	rd.mtime=din.readInt();
    	rd.atime=din.readInt();
    	rd.ctime=din.readInt();
    	rd.owner=din.readInt();
    	rd.group=din.readInt();
    	rd.fattr=din.readInt();
    	rd.size=din.readLong();
    	rd.links=din.readInt();
    	rd.fh_info=din.readLong();	
    	rd.fh_size=din.readLong();
    	return rd;
    }
    /**
     * read file record list from stream
     * @param in
     * @return
     */
    public static List toObjs(ByteArrayInputStream in) {
    	List ls=new ArrayList();
    	DataInputStream dataIn=new DataInputStream(in);
    	try{
    		while (true){
    	    	// A fresh record is made for each pass; a record cut off partway is dropped,
    	    	// because ls.add runs only after all of its fields are read.
    	    	FileRecord rd=new FileRecord();
    	    	rd.head=dataIn.readInt();
    	    	if (rd.head!=FILERECORD_HEAD) break;
    	    	rd.path=dataIn.readUTF();
    	    	rd.fn=dataIn.readUTF();
    	    	rd.invalid=dataIn.readInt();
    	    	rd.fs_type=dataIn.readInt();
    	    	rd.ftype=dataIn.readInt();
    	    	rd.mtime=dataIn.readInt();
    	    	rd.atime=dataIn.readInt();
    	    	rd.ctime=dataIn.readInt();
    	    	rd.owner=dataIn.readInt();
    	    	rd.group=dataIn.readInt();
    	    	rd.fattr=dataIn.readInt();
    	    	rd.size=dataIn.readLong();
    	    	rd.links=dataIn.readInt();
    	    	rd.fh_info=dataIn.readLong();	
    	    	rd.fh_size=dataIn.readLong();
    	    	ls.add(rd);
    		}
    	}catch (IOException e) {
    		// end of stream ends the list
		}    	
    	return ls;
    }    

	/**
	 * Columns in order are path, name, size, mtime and ctime.
	 */
	public Vector toTableVector() {
		Vector v=new Vector();
		v.add(path);
		v.add(fn);
		v.add(new Long(size));
		v.add(new Integer(mtime));
		v.add(new Integer(ctime));
		return v;
	}
	/**
	 * Agrees with equals, since equal path and fn give equal concatenations.
	 */
	public int hashCode(){		
		return (path+fn).hashCode();
	}
	public boolean equals(Object o){
		if (o instanceof FileRecord){
			FileRecord o2=(FileRecord)o;
			if (o2.fn.equals(this.fn) && o2.path.equals(this.path))
				return true;
		}
		return false;
	}
	
	private FileRecord(){};

	public String toString(){
		return "FileRecord file:"+path+fn+",fh_info:"+fh_info+",fh_size:"+fh_size;
		
	}

}
