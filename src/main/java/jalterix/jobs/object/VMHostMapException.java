/*
 * Gathers one text line per failed virtual volume mapping. Each putException call appends a line,
 * and getMessage returns them all, or an empty string if none was added.
 */
package jalterix.jobs.object;

public class VMHostMapException extends Exception {
	String msg = "";
	public void putException(int index){
		msg+="Virtual Volume "+index+" mapping LUN cannot found\n";
	}
	
	public void putException(int index, int logChl){
		msg+="Virtual Volume "+index+" has no available LUN for mapping in channel "+logChl+"\n";
	}
	
	public void putException(int index, int logChl, int lun){
		msg+="Virtual Volume "+index+" channel "+logChl+" LUN "+lun+" mapping failed\n";
	}
	
	@Override
	public String getMessage(){
		return msg;
	}
}
