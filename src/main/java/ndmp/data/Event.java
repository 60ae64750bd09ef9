/*
 * Turns one of five NDMP notify request objects into a uniform event. The event holds an int type
 * code, the request's timestamp and a readable message built from the request's reason code, or
 * from its offset and length. The static helpers map reason codes and type codes to text, and each
 * returns an empty string for a code it does not list. toTableVector and toString present the
 * event as a table row or as a single line.
 */
package ndmp.data;

import java.util.Date;
import java.util.Vector;

import xdr.Data;

/**
 * Parses Backup / Restore service events from the notify requests.
 * There are 5 different Notify calls that call back to the client:
 * NOTIFY_DATA_HALTED,NOTIFY_CONNECTED,NOTIFY_MOVER_HALTED
 * NOTIFY_MOVER_PAUSED, NOTIFY_DATA_READ 
 */
public class Event {
	int type;  // the type of event, NOTIFY_DATA_HALTED or so on.
	long time; // event occurred time when notify.
	String msg; // message string
	
	/**
	 * Chooses the branch by the object's runtime class; any other object leaves type 0, time 0 and
	 * msg null, and getTypeStr(0) then yields "".
	 */
	public Event(Object notify){
		if (notify instanceof Data.NDMP_NOTIFY_DATA_HALTED_REQUEST){
			Data.NDMP_NOTIFY_DATA_HALTED_REQUEST ny=(Data.NDMP_NOTIFY_DATA_HALTED_REQUEST)notify;
			type=1281; // NOTIFY_DATA_HALTED
			time=ny.head.time_stamp;
			msg="Data Server Notify Halted On:"+getDataHaltStr(ny.reason);			
		}
		else if (notify instanceof Data.NDMP_NOTIFY_CONNECTED_REQUEST){
			Data.NDMP_NOTIFY_CONNECTED_REQUEST ny=(Data.NDMP_NOTIFY_CONNECTED_REQUEST)notify;
			type=1282; // NOTIFY_CONNECTED
			time=ny.head.time_stamp;
			msg="Server Notify Connected On:"+getConnectStr(ny.reason);			
		}
		else if (notify instanceof Data.NDMP_NOTIFY_MOVER_HALTED_REQUEST){
			Data.NDMP_NOTIFY_MOVER_HALTED_REQUEST ny=(Data.NDMP_NOTIFY_MOVER_HALTED_REQUEST)notify;
			type=1283; // NOTIFY_MOVER_HALTED
			time=ny.head.time_stamp;
			msg="Mover Server Notify Halted On:"+getMoverHaltStr(ny.reason);			
		}
		else if (notify instanceof Data.NDMP_NOTIFY_MOVER_PAUSED_REQUEST){
			Data.NDMP_NOTIFY_MOVER_PAUSED_REQUEST ny=(Data.NDMP_NOTIFY_MOVER_PAUSED_REQUEST)notify;
			type=1284; // NOTIFY_MOVER_PAUSE
			time=ny.head.time_stamp;
			msg="Mover Server Notify Paused On:"+getMoverPauseStr(ny.reason);			
		}
		else if (notify instanceof Data.NDMP_NOTIFY_DATA_READ_REQUEST){
			Data.NDMP_NOTIFY_DATA_READ_REQUEST ny=(Data.NDMP_NOTIFY_DATA_READ_REQUEST)notify;
			type=1285; // NOTIFY_DATA_READ
			time=ny.head.time_stamp;
			msg="Server Ask Read Offset"+ny.offset+" Length:"+ny.length;			
		}
	}
	/*************auxiliary static function*************/
	
	public static String getDataHaltStr(int reason) {
		// rc starts empty, so a reason outside 0 to 4 returns "" instead of null.
		String rc="";
		switch (reason) {
		case 0: rc="N/A";break;
		case 1: rc="SUCCESSFUL";break; 
		case 2:
			rc="ABORTED";			
			break;
		case 3: rc="INTERNAL ERROR";break;
		case 4: rc="CONNECT ERROR";break;
		}
		return rc;
	}
	
	public static String getMoverHaltStr(int reason) {
		String rc="";
		switch (reason) {
		case 0: rc="N/A";break;
		case 1: rc="CONNECT CLOSED";break; 
		case 2:
			rc="ABORTED";			
			break;
		case 3: rc="INTERNAL ERROR";break;
		case 4: rc="CONNECT ERROR";break;
		}
		return rc;
	}
	/**
	 * Has six reason codes, 0 to 5, while the two halt helpers stop at 4.
	 */
	public static String getMoverPauseStr(int reason) {
		String rc="";
		switch (reason) {
		case 0: rc="N/A";break;
		case 1: rc="END OF MEDIA";break; 
		case 2:
			rc="END OF FILE";			
			break;
		case 3: rc="SEEK";break;
		case 4: rc="MEDIA ERROR";break;
		case 5: rc="END OF MOVER WINDOW";break;
		}
		return rc;
	}

	
	/**
	 * The meanings differ from the halt helpers: here 0 means connected, not N/A.
	 */
	public static String getConnectStr(int reason) {
		String rc="";
		switch (reason) {
		case 0: rc="CONNECTED";break;
		case 1: rc="SHUTDOWN";break; 
		case 2:
			rc="REFUSED";			
			break;
		}
		return rc;
	}

	/**
	 * Maps back the type codes that the constructor assigns, so the two sets of numbers must stay
	 * in step.
	 */
	public static String getTypeStr(int type) {
		String rc="";
		switch (type) {
		case 1281: rc="NOTIFY_DATA_HALTED";break;
		case 1282: rc="NOTIFY_CONNECTED";break; 
		case 1283:
			rc="NOTIFY_MOVER_HALTED";			
			break;
		case 1284: rc="NOTIFY_MOVER_PAUSE";break;
		case 1285: rc="NOTIFY_DATA_READ";break;

		}
		return rc;
		}
	
	public Vector toTableVector() {
		Vector rc=new Vector();		
		// time is taken as seconds and multiplied by 1000L to give Date its milliseconds, so 60
		// becomes 60000 ms; the L keeps the product in long arithmetic.
		rc.add(Const.DATE_FMT.format(new Date(time*1000L)));
		rc.add(getTypeStr(type));
		rc.add(msg);
		return rc;
	}
	public String toString(){
		String rc=getTypeStr(type)+":"+msg;
		return rc;
	}
}
