package ndmp.data;

import java.text.SimpleDateFormat;

/**
 * Constants shared by the backup data classes.
 */
public class Const {
	/** date and time as shown in logs and event tables */
	public static final SimpleDateFormat DATE_FMT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
}
