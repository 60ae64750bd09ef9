package jalterix.dbflush;

/**
 * One database of the DB flush settings (the children of an oracle element of the flush XML):
 * address, server name, listen port, user, password and status, all kept as text.
 */
public class DbInfo {
	/**
	 * Every field starts as "", so the getters give "" until a setter is called. The setters store
	 * whatever they get, null included.
	 */
	private String ip = "";
	private String servername = "";
	private String port = "";
	private String username = "";
	private String password = "";
	private String status = "";

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getServername() {
		return servername;
	}

	public void setServername(String servername) {
		this.servername = servername;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
