/*
 * Runs one NDMP data operation on its own thread: a backup streams the selected files into a zip
 * archive, and a restore unpacks an incoming zip archive onto disk. run() picks the direction from
 * data.data_op. The zip stream goes to the session pipe or to the data socket, depending on the
 * connection address type. Backup settings (name rewrite, recursion, file filter, base time) come
 * from the butype environment in initAttr(); restore targets come from the restore name list in
 * chkRestorePath(). Both directions poll data.data_state between entries, so a state change stops
 * the stream early.
 */
package wellano;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import ndmp.data.Const;
import ndmp.data.Schedule;

import ntool.Tool;

import org.apache.log4j.Logger;

import xdr.Data;
import xdr.XdrException;

public class DataThreadZip extends Thread{
	static Logger log = Logger.getLogger("ndmp_log");
	
	SessionHandle session;
	DataHandle data;
	Data.ndmp_butype_info buInfo;
	MyFileFilter filter;
	boolean recur = false;
	boolean hist = false;
	/**
	 * One 1 MiB buffer, used both to read source files during backup and to read entry bytes
	 * during restore.
	 */
	byte[] buf = new byte[1024*1024];
	Pipe pipe;
	long dataoff;				//sum of compressed entry sizes, for logging backup file information
	Data.ndmp_name[] restoreAttr;
	/**
	 * Offset, length and text used to rewrite archived names; replace_off stays -1 unless FILES
	 * carries a {offset,length,string} suffix.
	 */
	int replace_off = -1;
	int replace_len = -1;
	String replaced_str;
	
	ZipOutputStream zipout = null;
	ZipInputStream zipin = null;

	
	
	public DataThreadZip(SessionHandle session) {
		this.session = session;
		this.data = session.data;
		this.pipe = session.pipe;
		initAttr();
	}
	
	public DataThreadZip(SessionHandle session,Data.ndmp_name[] restoreAttr) {
		this.session = session;
		this.data = session.data;
		this.restoreAttr = restoreAttr;
		this.pipe = session.pipe;
		chkRestorePath();
	}

	public void run() {
		int rc;
		//backup
		if(data.data_op == 1){
			try{
				rc = forBackup();
				// File history is flushed before the halt notice, so queued records are sent ahead
				// of it.
				session.fh.flush();
				session.NDMP_NOTIFY_DATA_HALTED(rc,null);
			}catch(Exception e){
				log.debug("", e);
				try{
					// Any exception is reported as halt code 4, whatever the return code would
					// have been.
					session.NDMP_NOTIFY_DATA_HALTED(4,null);
				}catch(Exception e0){}
			}finally{
				session.fh.flush();
				try{
					zipout.close();
				}catch(Exception e){}
				try{
					pipe.sink().close();
				}catch(Exception e1){}
				try{
					session.dataSock.close();
				}catch(Exception e2){}
			}
		}
		//restore
		else if(data.data_op == 2){
			try{
	    		rc = forRestore();
    			session.NDMP_NOTIFY_DATA_HALTED(rc,null);
			}catch(Exception e){
				log.debug("", e);
				try{
					session.NDMP_NOTIFY_DATA_HALTED(4,null);
				}catch(Exception e0){}
			}finally{
				try{
					zipin.close();
				}catch(Exception e1){}
				try{
					pipe.source().close();
				}catch(Exception e2){}
				try{
					session.dataSock.close();
				}catch(Exception e2){}
			}
		}else{
			
		}
		log.debug("DataThread stop");
	}
	
	public int forBackup() throws Exception{
		int rc = 1;
		// Address type 0 routes the archive through the in-process pipe; every other type writes
		// it to the data socket.
		if(data.data_connection_addr.addr_type == 0){
			zipout = new ZipOutputStream(Channels.newOutputStream(pipe.sink()));
		}else{
			zipout = new ZipOutputStream(session.dataSock.getOutputStream());
		}
		ArrayList paths = new ArrayList(filter.path2filters.keySet());
		Iterator pi = paths.iterator();
		// Walks each filter root in turn and stops at the first one whose result is not 1, so a
		// halt (2) or an unmatched empty root (3) becomes the return code.
		while(pi.hasNext() && (rc = listAndWrite(zipout,pi.next().toString()))== 1){}
		// finish() writes the zip central directory without closing the underlying channel; run()
		// closes that afterwards.
		zipout.finish();
		return rc;
	}

	public int forRestore() throws Exception{
		if(data.data_connection_addr.addr_type == 0){
			zipin = new ZipInputStream(Channels.newInputStream(pipe.source()));
		}else{
			zipin = new ZipInputStream(session.dataSock.getInputStream());
		}
		int rc = readAndSave(zipin);
		zipin.close();
		return rc;
	}
	
	private int readAndSave(ZipInputStream zip) throws Exception{
		ZipEntry entry = null;
		while((entry = zip.getNextEntry()) != null){
			//check data thread state
			if(data.data_state != 1){
				// Returning 2 leaves the remaining entries unread.
				return 2;
			}else{}
			String zname = entry.getName();
			log.debug("Data: readAndSave entry:"+zname);
			String path = getRestoreDesPath(zname);
			// A null target means no restore rule matched this entry, so it is skipped.
			if(path == null){
				continue;
			}else{}
			//replace the first folder with the restore path
			String fname = zname;
			// Swaps the first path segment for the target path. For example, entry "data/x/y.txt"
			// with target "/tmp/r/" becomes "/tmp/r/x/y.txt"; a name with no separator is appended
			// whole.
			if(path.length() > 0){
				fname = path+zname.substring(zname.indexOf(File.separator)+1,zname.length());
			}
			log.debug("Data: zip entry:"+entry.getName()+" mtime:"+new Date(entry.getTime())+" restore to:"+fname);
			File f = new File(fname);
			// An entry is skipped if any segment is "..", or if its resolved file falls outside
			// the target folder.
			if(hasParentRef(zname) || (path.length() > 0 && !isUnder(new File(path),f))){
				log.debug("Data: skip entry outside restore path:"+zname);
				continue;
			}else{}
			//file is a folder
			if(entry.isDirectory()){
				f.mkdirs();
				f.setLastModified(entry.getTime());
				log.debug("Data: restore dir:"+fname);
			}else{
				//make parent folder
				if(f.getParent() != null){
					File fpath = new File(f.getParent());
					if(fpath.exists()){}
					else{
						fpath.mkdirs();
					}
				}
				try{
					BufferedOutputStream fout = new BufferedOutputStream(new FileOutputStream(f));
					int c = 0;
					while((c = zip.read(buf)) > 0){
						fout.write(buf,0,c);
						data.data_byte_processed += c;
					}
					fout.close();
					// The timestamp is set only after the stream is closed, so the write cannot
					// overwrite it.
					f.setLastModified(entry.getTime());
					log.debug("Data: restore file:"+fname);
					session.NDMP_LOG_FILE(fname,0);
				}catch(FileNotFoundException e){
					session.NDMP_LOG_FILE(fname,917504);
				}
			}
			zip.closeEntry();
    	}
		return 1;
	}
	
	/**
	 * Splits on both slash and backslash, so ".." is found whatever separator the archive used.
	 */
	private static boolean hasParentRef(String name){
		String[] parts = name.split("[/\\\\]");
		for(int i=0;i<parts.length;i++){
			if(parts[i].equals("..")){
				return true;
			}
		}
		return false;
	}

	private static boolean isUnder(File base,File f) throws IOException{
		String b = base.getCanonicalPath();
		String p = f.getCanonicalPath();
		if(p.equals(b)){
			return true;
		}
		// Adding the trailing separator keeps a sibling such as "/tmp/rx" from counting as under
		// "/tmp/r".
		if(!b.endsWith(File.separator)){
			b = b + File.separator;
		}
		return p.startsWith(b);
	}
	
	private int listAndWrite(ZipOutputStream zip,String absoPath) throws Exception{
		int rc = 1;

		if(data.data_state != 1){
			rc = 2;
			return rc;
		}else{}
		File fr = new File(absoPath);
		// A null result (not a folder, or unreadable) and an empty listing are handled alike.
		File[] fs = fr.listFiles(filter);
		ZipEntry entry = null;
		if(fs == null || fs.length == 0){
			HashSet set = null;
			// An empty or non-folder path is still archived as a single entry when its filter set
			// holds "*"; otherwise the path reports 3.
			if((set=filter.getPathFilter(absoPath)) != null && set.contains("*"))
			{
	    		try{
		    		entry = writeZipEntry(fr,zip);
		    	}catch(ZipException e){
		    	};
			}else{
				rc = 3;
			}
			return rc;
		}
		for(int i=0;i<fs.length;i++){
			if(data.data_state != 1){
				rc = 2;
				return rc;
			}
    		try{
	    		entry = writeZipEntry(fs[i],zip);
	    	}catch(ZipException e){
	    	}
			if(fs[i].isDirectory() && recur){
				// The rc of the last recursive call is what this level returns (an empty subfolder's 3
				// counts as 1), so a halt deep in the tree reaches the caller.
				rc = listAndWrite(zip,fs[i].getCanonicalPath());
				if(rc == 3){
					rc = 1;
				}
			}
		}
		return rc;
	}
	
	private ZipEntry writeZipEntry(File f,ZipOutputStream zip) throws IOException,XdrException{
		// With replacement {0,5,/bak}, canonical "/data/a.txt" is archived as "/bak" + "/a.txt" =
		// "/bak/a.txt".
		String fname = f.getCanonicalPath();
		//use replaced name to write file
		if(replace_off >= 0){
			fname = fname.substring(0, replace_off)+replaced_str+fname.substring(replace_off+replace_len);
		}
		if(f.isDirectory()){
			// The trailing "/" is what makes ZipEntry.isDirectory() true on restore.
			fname = fname + "/";
		}
		ZipEntry entry = new ZipEntry(fname);
		entry.setTime(f.lastModified());
		zip.putNextEntry(entry);
		if(f.isFile()){
			BufferedInputStream fin = new BufferedInputStream(new FileInputStream(f));
			int r = 0;
			while((r = fin.read(buf,0,buf.length)) != -1){
				zip.write(buf,0,r);
				data.data_byte_processed += r;
			}
			fin.close();

			//send file history
			session.fh.NDMP_FH_ADD_FILE(fname, 0, 0, 0);
			//update ndmp log information
			log.debug("Data: backup file:"+fname+",size:"+f.length()+",dataoff:"+dataoff+",time:"+Const.DATE_FMT.format(new Date(f.lastModified())));
		}else if(f.isDirectory()){
			session.fh.NDMP_FH_ADD_DIR(fname, 0, 0);
    		//update ndmp log information
    		log.debug("Data: backup dir:"+fname+",size:"+f.length()+",time:"+Const.DATE_FMT.format(new Date(f.lastModified())));
		}
		zip.closeEntry();
		// The compressed size is read after closeEntry(), which is when the deflater fills it in.
		dataoff = dataoff+entry.getCompressedSize();
		log.debug("Data: backup file:"+fname+",size:"+f.length()+",compsize:"+entry.getCompressedSize()+",dataoff:"+dataoff);
		return entry;
	}

	boolean restore_whole = true;
	String def_restore_path = "";
	/**
	 * Looks for the first rule with no original path. If that rule has a destination, it becomes
	 * the default, and the scan stops there.
	 */
	private void chkRestorePath(){
		if(restoreAttr == null){
			return;
		}else{}
		boolean setDefRestore = false;
		for(int i=0;i<restoreAttr.length;i++){
			if(restoreAttr[i].original_path != null){}
			else{
				if(restoreAttr[i].destination_dir != null){
					this.def_restore_path = restoreAttr[i].destination_dir;
					setDefRestore = true;
				}else{}
				break;
			}
		}
		// A whole restore happens only when the list holds just the default rule, or is empty. For
		// example, [{null, "/r"}] sends every entry to "/r".
		if((setDefRestore && restoreAttr.length >= 2) || (!setDefRestore && restoreAttr.length >=1)){
			restore_whole = false;
		}else{}
	}
	
	private String getRestoreDesPath(String fname){
		if(restore_whole){
			return def_restore_path;
		}else{}
		String rc = null;
		for(int i=0;i<restoreAttr.length;i++){
			if(restoreAttr[i].original_path == null){
				continue;
			}else{}
			if(restoreAttr[i].original_path.equals(fname)){
				rc = (restoreAttr[i].destination_dir == null)?def_restore_path:restoreAttr[i].destination_dir;
				break;
			}else{}
			if(restoreAttr[i].original_path.indexOf("*") == -1){
				continue;
			}else{}
			String pattern = restoreAttr[i].original_path.substring(0,restoreAttr[i].original_path.lastIndexOf(File.separator)+1);
			if(fname.indexOf(pattern) != -1){
				rc = (restoreAttr[i].destination_dir == null)?def_restore_path:restoreAttr[i].destination_dir;
				break;
			}else{}
		}
		return rc;
	}
	
	private void initAttr(){
		//backup environment variable
		this.buInfo = data.DEF_BUTYPES[data.selBuType];
		String files = Tool.getPval(buInfo.default_env,"FILES").value;
		//{offset,length,string} replacement of backup file names
		int o1,o2;
		// FILES may end in "{off,len,str}". For example, "/data{0,5,/bak}" sets off 0, len 5, text
		// "/bak", and leaves "/data" as the file spec.
		if((o1 = files.indexOf("{")) >= 0 && (o2 = files.indexOf("}")) >= 0){
			String[] ss = files.substring(o1+1,o2).split(",");
			replace_off = Integer.parseInt(ss[0]);
			replace_len = Integer.parseInt(ss[1]);
			replaced_str = ss[2].trim();
			files = files.substring(0,o1);
		}else{}

		String vv = Tool.getPval(buInfo.default_env,"RECURSIVE").value;
		// Any "T" or "t" in the value switches the option on.
		if(vv.indexOf("T") != -1 || vv.indexOf("t") != -1){
			recur = true;
		}else{}

		vv = Tool.getPval(buInfo.default_env,"HIST").value;
		if(vv.indexOf("T") != -1 || vv.indexOf("t") != -1){
			hist = true;
		}else{}
		//differential/incremental base time from the schedule's tasks
		String backupMode = Tool.getPval(buInfo.default_env,"MODE").value.toUpperCase();
		long backup_basetime = 0;
		if(backupMode.indexOf("DIFF") >= 0 || backupMode.indexOf("INC") >= 0){
			// In DIFF or INC mode, the text after the first "_" is the schedule uid in hex.
			long schedule_uid = Long.parseLong(
				backupMode.substring(backupMode.indexOf("_")+1),16
			);
			Schedule sche = session.server.scheduleThread.getScheduleByUid(schedule_uid);
			ArrayList tasks = sche.tasks;
			if(tasks.size() > 0){
				vv = null;
				// DIFF takes its base time from the schedule's first task, and INC from its last.
				// Each task string carries a hex time after its "_".
				if(backupMode.indexOf("DIFF") >= 0){
					vv = tasks.get(0).toString();
				}else{
					vv = tasks.get(tasks.size()-1).toString();
				}
				backup_basetime = Long.parseLong(
					vv.substring(vv.indexOf("_")+1),16
				);
			}else{}
		}else{}

		//filesystem attrs
		filter = new MyFileFilter(session,Tool.getPval(buInfo.default_env,"FILESYSTEM").value,files,backup_basetime,recur);
	}
}
