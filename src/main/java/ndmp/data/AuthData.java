package ndmp.data;

import java.io.Serializable;

/**
 * Log-in data a schedule keeps for its source and target: an id and a password (for RAID
 * schedules the id names the device and the password field carries the object ids).
 * Serialized with the schedule to disk and to the clients.
 */
@SuppressWarnings("serial")
public class AuthData implements Serializable {
	/**
	 * No serialVersionUID is declared, so changing the fields changes the stream format of stored
	 * schedules.
	 */
	public String id;
	public String pwd;

	public AuthData(String id, String pwd) {
		this.id = id;
		this.pwd = pwd;
	}
}
