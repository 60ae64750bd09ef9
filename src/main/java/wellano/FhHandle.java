/*
 * Collects NDMP file-history records for files, directories and nodes in three lists. Each list is
 * sent as one XDR add request on the session's write channel once it reaches 20 entries, or
 * earlier when flush() is called. File and node records take their stat fields from the native
 * getFileStat(), which fills a 64-byte little-endian buffer. The name encoding (Unix, NT or other)
 * is fixed once from the os.name property.
 */
package wellano;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;

import xdr.Data.*;
import xdr.Xdr;
import xdr.XdrException;

public class FhHandle {
	/**
	 * Batch sizes: reaching this count sends the list straight away.
	 */
	static int MAX_FILES = 20;
	static int MAX_DIRS = 20;
	static int MAX_NODES = 20;
	
	SessionHandle session;
	/**
	 * A 10 KiB buffer, reused for encoding every request; each send clears it first.
	 */
	ByteBuffer buffer = ByteBuffer.allocate(10*1024);
	ByteBuffer data = ByteBuffer.allocate(64);
	
	int fs_type = -1;
	LinkedList files;
	LinkedList dirs;
	LinkedList nodes;
	
	public FhHandle(SessionHandle session) {
		this.session = session;
		data.order(ByteOrder.LITTLE_ENDIAN);
		
		String osname = System.getProperty("os.name").toUpperCase();
		if(osname.indexOf("LINUX") == -1 && osname.indexOf("UNIX") == -1){
			if(osname.indexOf("WIN") != -1){
				fs_type = 1;	//NT
			}else{
				fs_type = 2;	//other
			}	
		}else{
			fs_type = 0;	//UNIX
		}
	}
	/**
	 * Sends the pending batch of the first non-empty list, checked in the order files, dirs,
	 * nodes. Send errors are swallowed.
	 */
	public void flush(){
		if(files != null && files.size() > 0){
			try{fhFiles();}catch(Exception e){}
		}else if(dirs != null && dirs.size() > 0){
			try{fhDirs();}catch(Exception e){}
		}else if(nodes != null && nodes.size() > 0){
			try{fhNodes();}catch(Exception e){}
		}else{}
	}
	
	public void fhFiles() throws XdrException{
		// Each request takes the next session sequence number.
		NDMP_FH_ADD_FILE_REQUEST req = (NDMP_FH_ADD_FILE_REQUEST)(Xdr.initData("NDMP_FH_ADD_FILE_REQUEST",session.seq++));
		req.files = new ndmp_file[files.size()];
		files.toArray(req.files);
		buffer.clear();
		Xdr.sendData(session.writeChl,req, buffer);
		// The list is cleared only after a successful send, so a failed send keeps its records.
		files.clear();
	}

	public void fhDirs() throws XdrException{
		NDMP_FH_ADD_DIR_REQUEST req = (NDMP_FH_ADD_DIR_REQUEST)(Xdr.initData("NDMP_FH_ADD_DIR_REQUEST",session.seq++));
		req.dirs = new ndmp_dir[dirs.size()];
		dirs.toArray(req.dirs);
		buffer.clear();
		Xdr.sendData(session.writeChl,req, buffer);
		dirs.clear();
	}

	public void fhNodes() throws XdrException{
		NDMP_FH_ADD_NODE_REQUEST req = (NDMP_FH_ADD_NODE_REQUEST)(Xdr.initData("NDMP_FH_ADD_NODE_REQUEST",session.seq++));
		req.nodes = new ndmp_node[nodes.size()];
		nodes.toArray(req.nodes);
		buffer.clear();
		Xdr.sendData(session.writeChl,req, buffer);
		nodes.clear();
	}
	
	public ndmp_file NDMP_FH_ADD_FILE(String fileName,long node,long fh_info,long fh_size) throws XdrException{
		if(files == null){
			files = new LinkedList();
		}else{}
		
		// Unlike NDMP_FH_ADD_NODE, which returns quietly, this throws when the native library is
		// absent.
		if(!Server.loadLib){
			throw new XdrException("Not load native Lib.");
		}else{}
		
		//read file status through the native lib
		int rc = 0;
		// getFileStat writes straight into the backing array. clear() puts the position back to 0,
		// so the reads below start at the first field.
		data.clear();
		rc = getFileStat(fileName,data.array());
		if(rc != 0){
			throw new XdrException("Native Lib API(getFileStat) error:"+rc);
		}else{}
		
		ndmp_file file = new ndmp_file();
		file.node = node;
		file.fh_info = fh_info;
		file.fh_size = fh_size;
		file.names = new ndmp_file_name[1];
		file.names[0] = new ndmp_file_name();
		file.names[0].fs_type = fs_type;
		switch(file.names[0].fs_type){
		case 0:
			ndmp_file_name_0 fn0 = new ndmp_file_name_0();
			fn0.name = fileName;
			file.names[0].ndmp_file_name_d_fs_type = fn0;
			break;
		case 1:
			ndmp_file_name_1 fn1 = new ndmp_file_name_1();
			fn1.name = new ndmp_nt_path();
			fn1.name.nt_path = fileName;
			file.names[0].ndmp_file_name_d_fs_type = fn1;
			break;
		case 2:
			ndmp_file_name_2 fn2 = new ndmp_file_name_2();
			fn2.name = fileName;
			file.names[0].ndmp_file_name_d_fs_type = fn2;
			break;
		}
		file.stats = new ndmp_file_stat[1];
		file.stats[0] = new ndmp_file_stat();
		// The fields are read in a fixed order: nine 4-byte ints, an 8-byte size, then links. That
		// is 48 of the 64 bytes.
		file.stats[0].invalid = data.getInt();
		file.stats[0].fs_type = data.getInt();
		file.stats[0].ftype = data.getInt();
		file.stats[0].mtime = data.getInt();
		file.stats[0].atime = data.getInt();
		file.stats[0].ctime = data.getInt();
		file.stats[0].owner = data.getInt();
		file.stats[0].group = data.getInt();
		file.stats[0].fattr = data.getInt();
		file.stats[0].size = data.getLong();
		file.stats[0].links = data.getInt();
		
		files.add(file);
		
		// When this append reaches the 20th record, the batch is sent at once and the list is
		// emptied.
		if(files.size() >= MAX_FILES){
			fhFiles();
		}else{}
		return file;
	}

	public void NDMP_FH_ADD_DIR(String dirName,long node, long parent) throws XdrException{
		if(dirs == null){
			dirs = new LinkedList();
		}else{}
		
		ndmp_dir dir = new ndmp_dir();
		dir.node = node;
		dir.parent = parent;
		dir.names = new ndmp_file_name[1];
		dir.names[0] = new ndmp_file_name();
		dir.names[0].fs_type = fs_type;
		switch(dir.names[0].fs_type){
		case 0:
			ndmp_file_name_0 fn0 = new ndmp_file_name_0();
			fn0.name = dirName;
			dir.names[0].ndmp_file_name_d_fs_type = fn0;
			break;
		case 1:
			ndmp_file_name_1 fn1 = new ndmp_file_name_1();
			fn1.name = new ndmp_nt_path();
			fn1.name.nt_path = dirName;
			dir.names[0].ndmp_file_name_d_fs_type = fn1;
			break;
		case 2:
			ndmp_file_name_2 fn2 = new ndmp_file_name_2();
			fn2.name = dirName;
			dir.names[0].ndmp_file_name_d_fs_type = fn2;
			break;
		}
		
		dirs.add(dir);
		
		// Directory records carry no stat data, so no native call is needed here.
		if(dirs.size() >= MAX_DIRS){
			fhDirs();
		}else{}
	}
	
	public void NDMP_FH_ADD_NODE(String nodeName,long node_num,long fh_info) throws XdrException{
		if(nodes == null){
			nodes = new LinkedList();
		}else{}
		if(!Server.loadLib){return;}else{}
		
		//read file status through the native lib
		int rc = 0;
		data.clear();
		rc = getFileStat(nodeName,data.array());
		if(rc != 0){
			throw new XdrException("Native Lib API(getFileStat) error.");
		}else{}
		
		ndmp_node node = new ndmp_node();
		node.node = node_num;
		node.fh_info = fh_info;
		node.stats = new ndmp_file_stat[1];
		node.stats[0] = new ndmp_file_stat();
		node.stats[0].invalid = data.getInt();
		node.stats[0].fs_type = data.getInt();
		node.stats[0].ftype = data.getInt();
		node.stats[0].mtime = data.getInt();
		node.stats[0].atime = data.getInt();
		node.stats[0].ctime = data.getInt();
		node.stats[0].owner = data.getInt();
		node.stats[0].group = data.getInt();
		node.stats[0].fattr = data.getInt();
		node.stats[0].size = data.getLong();
		node.stats[0].links = data.getInt();
		
		nodes.add(node);
		
		if(nodes.size() >= MAX_NODES){
			fhNodes();
		}else{}
	}

	public native int getFileStat(String path,byte[] statBuf);
	
}
