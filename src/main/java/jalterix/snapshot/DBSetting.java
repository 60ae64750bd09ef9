package jalterix.snapshot;

import java.util.ArrayList;

import tool.Tool;

/**
 * One database flush setting held by the snapshot agent (SSP_DBADD_REQ, SSP_DBDEL_REQ,
 * SSP_DBLISTALL_REQ). On the wire, little-endian:
 * 2-byte record length, 1-byte type (1 Oracle, 2 SQL Server, 3 MySQL, other MS Exchange),
 * 1-byte enable flag, 2-byte port, then ip, name, user and password, each a 1-byte length
 * followed by the bytes. A record length of 0 ends a list.
 */
public class DBSetting {
	public int type;
	public boolean enable;
	public int port;
	public String ip = "";
	public String name = "";
	public String user = "";
	public String password = "";

	public DBSetting() {
	}

	public DBSetting(int type, boolean enable, String ip, int port, String name, String user, String password) {
		this.type = type;
		this.enable = enable;
		this.ip = ip;
		this.port = port;
		this.name = name;
		this.user = user;
		this.password = password;
	}

	public byte[] toByte() {
		byte[][] strs = { ip.getBytes(), name.getBytes(), user.getBytes(), password.getBytes() };
		int len = 6;
		for (int i = 0; i < strs.length; i++)
			len += 1 + strs[i].length;
		byte[] rc = new byte[len];
		Tool.setValue(rc, len, 0, 2);
		rc[2] = (byte) type;
		rc[3] = (byte) (enable ? 1 : 0);
		Tool.setValue(rc, port, 4, 2);
		int pos = 6;
		for (int i = 0; i < strs.length; i++) {
			// Each string must stay within 255 bytes, since its length is kept in one byte. The
			// strings are encoded with the platform default charset, and null fields are not
			// handled.
			rc[pos] = (byte) strs[i].length;
			System.arraycopy(strs[i], 0, rc, pos + 1, strs[i].length);
			pos += 1 + strs[i].length;
		}
		return rc;
	}

	/**
	 * Reads the records from offset until a record length of 0 or the end of the buffer.
	 */
	public static ArrayList read2Objs(byte[] buf, int offset) {
		ArrayList rc = new ArrayList();
		// A record needs at least its 6-byte head. Fewer remaining bytes end the list.
		while (offset + 6 <= buf.length) {
			int len = Tool.getInt(buf, offset, 2);
			// A length under 6 covers the 0 end mark. A length that runs past the buffer also
			// stops the read, and records read so far are kept.
			if (len < 6 || offset + len > buf.length)
				break;
			DBSetting db = new DBSetting();
			db.type = Tool.getInt(buf, offset + 2, 1);
			db.enable = buf[offset + 3] != 0;
			db.port = Tool.getInt(buf, offset + 4, 2);
			int pos = offset + 6;
			String[] strs = new String[4];
			for (int i = 0; i < strs.length; i++) {
				int slen = Tool.getInt(buf, pos, 1);
				strs[i] = new String(Tool.getByte(buf, pos + 1, slen));
				pos += 1 + slen;
			}
			db.ip = strs[0];
			db.name = strs[1];
			db.user = strs[2];
			db.password = strs[3];
			rc.add(db);
			// The next record is found by the stated length, not by where the strings ended.
			offset += len;
		}
		return rc;
	}
}
