package tool;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * The state XlsUtil keeps between runs: for each device UID, the index of the last event already
 * written to a workbook. It is stored with Java serialization.
 */
public class XlsInfoObj implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Stored as part of this object, so changing its types makes files written before unreadable.
	 */
	public HashMap<Long, Integer> devUnhandledIdx = new HashMap<Long, Integer>();

	public void writeObj2File(String filename) throws Exception {
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(filename));
		try {
			oos.writeObject(this);
		} finally {
			// Closed even when writeObject fails; the file may then be left partly written.
			oos.close();
		}
	}
}
