/*
 * Selects files for a backup from a list of path patterns and a base time. The constructor splits
 * the pattern list into a map from directory path to a set of extensions, where "*" means every
 * file. getPathFilter looks a directory up in that map and, in recursive mode, falls back to the
 * nearest ancestor that has an entry, caching the answer. accept() uses that lookup for the file's
 * directory, then keeps the file only if its creation time from the session's stat call or its
 * last-modified time is later than baseTime.
 */
package wellano;

import java.io.File;
import java.io.FileFilter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;

class MyFileFilter implements FileFilter{
	HashMap path2filters = new HashMap();
	long baseTime; 
	boolean recursive; 
	SessionHandle session;
	ByteBuffer data = ByteBuffer.allocate(64);
	
	public MyFileFilter(SessionHandle session, String FileSystem, String Files, long baseTime, boolean recursive){
		this.baseTime = baseTime;
		this.recursive = recursive;
		this.session = session;
		data.order(ByteOrder.LITTLE_ENDIAN);
		
		StringTokenizer tokens = new StringTokenizer(Files, ";");
		String to;
		String path = null, filter = null;
		while(tokens.hasMoreTokens()){
			to = tokens.nextToken();
			
			if(to.indexOf("*")==-1){
				path = to;
				filter = "*";
			}else{
				int sep=0;
				sep=to.lastIndexOf(File.separator);
				
				if(sep<=0) continue;
				
				// a leading '.' is dropped from the path
				if(to.charAt(0)=='.')
					path = to.substring(1, sep+1);
				else
					path = to.substring(0, sep+1);
				
				filter = to.substring(sep+1, to.length());
				if((sep = filter.lastIndexOf("."))!=-1){
					filter = filter.substring(sep+1, filter.length());
				}
			}
			
			if(FileSystem!=null && FileSystem.length()>0)
				path = FileSystem + path;
			
			HashSet filters = (HashSet)path2filters.get(path);
			
			if(filters == null){
				filters = new HashSet();
				path2filters.put(path, filters);
			}
			
			filters.add(filter);
		}
	}
	
	public HashSet getPathFilter(String path){
		HashSet rc = (HashSet)path2filters.get(path);
		if(rc==null && recursive){
			StringBuffer buf = new StringBuffer(path);
			int sep, len = buf.length();
			// walk up the parent directories until one has filters
			do{
				// For "/a/b/c/" the loop tries "/a/b/", "/a/" and "/", then stops once the buffer
				// is empty and has no separator.
				buf.deleteCharAt(--len);
				sep=buf.lastIndexOf(File.separator);
				if(sep==-1) break;
				buf.delete(sep+1, len);
				len=sep+1;
				
				rc = (HashSet)path2filters.get(buf.toString());
			}while(rc==null);
			
			if(rc!=null) path2filters.put(path, rc);
		}
		
		return rc;
	}
	
	public boolean accept(File f) {
		// Directories are accepted without checks in recursive mode.
		if(f.isDirectory() && recursive) return true;
		
		String fn = f.getAbsolutePath();
		int sep;
		sep=fn.lastIndexOf(File.separator);
		
		String path = fn.substring(0, sep+1);
		String name = fn.substring(sep+1,fn.length());
		
		if(name.equals(".") || name.equals("..")) return false;
		
		HashSet filters = getPathFilter(path);
		
		if(filters==null) return false;
		
		if(!filters.contains("*")){
			// A name without a dot yields the whole name as its extension.
			String ext = name.substring(name.lastIndexOf(".")+1, name.length());
			if(!filters.contains(ext)) return false;
		}
		
		int rc = session.fh.getFileStat(fn, data.array());
		if(rc == 0){
			// The stat data is read little-endian at byte 20 and scaled by 1000, since baseTime is
			// also compared below with lastModified() in milliseconds.
			long create_time = data.getInt(20);
			create_time*=1000;
			
			if(create_time>baseTime) return true;
		}
		
		if(f.lastModified()<=baseTime) return false;
		return true;
	}
}
