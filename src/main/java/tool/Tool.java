/*
 * Static helpers shared across the program: byte-array codecs for little- and big-endian integers
 * and hex text, IP address conversions, storage size and link speed formatting, capacity
 * arithmetic keyed by numeric level codes, a table-substitution text cipher and message digests,
 * and log4j plumbing. All logging goes through one logger named watch_log, configured by the
 * static initializer from watch_log.properties; enableLog later rewrites that file and polls until
 * the file watcher applies the new level. startTime and endTime share the public static g_*
 * counters, so each end call must follow a start of the same kind.
 */
package tool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.json.JSONArray;

public class Tool {

	/**
	 * Binary multiples: each unit is 1024 of the unit below it.
	 */
	static public final int BYTES_OF_KB = 1024;
	static public final int KB_OF_MB = 1024;
	static public final int MB_OF_GB = 1024;
	static public final int GB_OF_TB = 1024;
	static public final int TB_OF_PB = 1024;

	// system properties used by the log file name in watch_log.properties
	static Logger log = null;
	static {
		// Date's getYear counts from 1900 and getMonth from 0, hence the +1900 and +1; these
		// system properties are set before configuring so the ${log4j.*} placeholders in the log
		// file name written by enableLog resolve to this start time.
		try {
			final Date date = new Date();
			System.setProperty("log4j.year", String.valueOf(date.getYear() + 1900));
			System.setProperty("log4j.month", String.valueOf(date.getMonth() + 1));
			System.setProperty("log4j.date", String.valueOf(date.getDate()));
			System.setProperty("log4j.hours", String.valueOf(date.getHours()));
			System.setProperty("log4j.minutes", String.valueOf(date.getMinutes()));
			System.setProperty("log4j.seconds", String.valueOf(date.getSeconds()));
			// configureAndWatch keeps re-reading the file in a background watcher, which is what
			// lets enableLog change the level at runtime; any configuration failure is swallowed
			// and the logger is still obtained below.
			PropertyConfigurator.configureAndWatch("watch_log.properties");
		} catch (Exception e) {

		}
		log = Logger.getLogger("watch_log");
	}

	/**
	 * encryptStr and decryptBA both read characters 0 to 511 of this key, lowercased, to build the
	 * same substitution table, so changing it makes bytes encrypted earlier undecodable.
	 */
	public final static String keyForEnc = "KKJHGTVSOSRNYDETRSXAACDFNDLNLPPSPIRPRXTXQFFEEBVKKLZMEQRPHSSJKUZQXXWWFZVVFLHGMDEMMRNOWQPUTQNYBWTVDEIFILIMDEHEOQTRRNWXAWXEYFBHVLCDHPIEJGSKRVOTQPYQUDSSEDXCECCMGROHLOINRLATYCYBBUIYYLBBFMDKHROUUJYTUVZBQWDGWUCKAZOGINJKPUMUNRSVZDEQRTIGZGMJBPPEEIGROXOUPAQWYVTSIZDCBGKINMSOROJMRWLSOWAVVBFUJFKMOPHGHTRNHMMOTVBUPBEEYBGIZLFAGGGJMJVWQULUPXZTAYFZXBXLNFNDQOJLMWQRWWUWQZESGZELGBONMIMLTGTTYLMOAVPTATVEYDDNZCGEFPQGKTLYMNXSAUVUIIBKYKIAGCMGRJIWWZUQQRXAXFHVJECZJAEEHQIMIPVWLVUTZXFHUXYJEYFFJEPGSRJPRRXQRZPXWDXVZAHZNNIOSGPMHNWQVRQXWREU";

	/**
	 * Phase codes passed as the type argument to startTime and endTime; type 1, which has no
	 * constant, marks the whole operation.
	 */
	public final static int time_init = 2;
	public final static int time_cmd = 3;
	public final static int time_poll = 4;

	/**
	 * Millisecond totals per command group and phase, added to by endTime. The partOnce fields
	 * hold a single run before endTime folds them into the part totals; g_tmpAllTime and g_tmpTime
	 * hold the stamps taken by startTime.
	 */
	public static long g_ldTime = 0;
	public static long g_ldInitTime = 0;
	public static long g_ldCmdTime = 0;
	public static long g_ldPoolTime = 0;
	public static long g_lvTime = 0;
	public static long g_lvInitTime = 0;
	public static long g_lvCmdTime = 0;
	public static long g_lvPoolTime = 0;
	public static long g_partTime = 0;
	public static long g_partInitTime = 0;
	public static long g_partCmdTime = 0;
	public static long g_partPoolTime = 0;
	public static long g_partOnceTime = 0;
	public static long g_partOnceInitTime = 0;
	public static long g_partOnceCmdTime = 0;
	public static long g_partOncePoolTime = 0;
	public static long g_mapTime = 0;
	public static long g_mapInitTime = 0;
	public static long g_mapCmdTime = 0;
	public static long g_mapPoolTime = 0;
	public static long g_tmpAllTime = 0;
	public static long g_tmpTime = 0;

	/*
	 * 將兩個byte array進行compare, 長度不同回傳 -2, 若有不同, 則回傳不同的位置, 完全相同則回傳 -1
	 */
	public static int compareData(byte[] first, byte[] second) {
		// Lengths are checked first so the loop never indexes past either array; for example
		// {1,2,3} against {1,9,3} returns 1, the first index whose XOR is non-zero.
		if (first.length != second.length) {
			return -2;
		}
		for (int i = 0; i < first.length; i++) {
			if ((first[i] ^ second[i]) != 0) {
				return i;
			}
		}
		return -1;
	}

	// remove negative value of byte
	public static int getInt(byte b) {
		// Masking widens the signed byte to 0..255, for example (byte)0xF0 gives 240 instead of
		// -16.
		return b & 0xFF;
	}

	// convert buf from Little Endian to int
	public static int getInt(byte[] b, int offset, int len) {
		int v = 0;
		if (b == null) {
			v = 0;
		} else if ((b.length >= len) && (b.length >= offset + len)) {
			int i = 0;
			for (i = 0; (i < 4) && (i < len); i++) {
				v |= (b[offset + i] & 0xFF) << (8 * i);
			}
		} else {
			v = 0;
		}
		return v;
	}

	// reverse the bytes between offset and offset + length in place
	public static byte[] offsetbytereverse(byte[] input, int offset, int length) {
		// Out-of-range requests return null; otherwise the caller's array itself is changed and
		// returned.
		if ((offset + length) > input.length) {
			return null;
		}
		// Swaps input[i-1] with its mirror from the end of the range; with offset 0 and length 4,
		// i=1 swaps 0 and 3 and i=2 swaps 1 and 2, and a middle byte of an odd length stays put.
		for (int i = offset + 1; i <= (offset + length / 2); i++) {
			byte temp = input[(offset + length) - (i - offset)];
			input[(offset + length) - (i - offset)] = input[i - 1];
			input[i - 1] = temp;
		}
		return input;
	}

	/**
	 * Reads two bytes as an unsigned little-endian value: {0x34,0x12} gives 0x1234, which is 4660.
	 */
	public static int getShort(byte[] array, int offset) {
		int result = array[offset + 1] & 0xFF;
		result <<= 8;
		result |= array[offset] & 0xFF;
		return result;
	}

	public static int getIntInBig(byte[] b, int offset, int len) {
		int v = 0;
		if (b == null) {
			v = 0;
		} else if ((b.length >= len) && (b.length >= offset + len)) {
			int i = 0;
			for (i = 0; (i < 4) && (i < len); i++) {
				v = (v << 8) | (b[offset + i] & 0xFF);
			}
		} else {
			v = 0;
		}
		return v;
	}

	// convert buf from Little Endian to long
	public static long getLong(byte[] b, int offset, int len) {
		long v = 0;
		if (b == null) {
			v = 0;
		} else if ((b.length >= len) && (b.length >= offset + len)) {
			int i = 0;
			for (i = 0; (i < 8) && (i < len); i++) {
				// The cast to long comes before the shift so bytes 4 to 7 reach bits 32 to 63
				// instead of wrapping in an int shift.
				v |= ((long) (b[offset + i] & 0xFF)) << (8 * i);
			}
		} else {
			v = 0;
		}
		return v;
	}

	public static long getLongInBig(byte[] b, int offset, int len) {
		long v = 0;
		if (b == null) {
			v = 0;
		} else if ((b.length >= len) && (b.length >= offset + len)) {
			int i = 0;
			for (i = 0; (i < 8) && (i < len); i++) {
				// Big-endian counterpart of getLong, reading at most eight bytes, first byte most
				// significant.
				v = (v << 8) | (b[offset + i] & 0xFF);
			}
		} else {
			v = 0;
		}
		return v;
	}

	// get byte from buf
	public static byte[] getByte(byte[] b, int offset, int len) {
		// Returns a new copy; a range past the end makes System.arraycopy throw rather than
		// returning a short array.
		byte[] rc = new byte[len];
		System.arraycopy(b, offset, rc, 0, len);
		return rc;
	}

	// 返回byte數組offset間的內容, 順序反轉
	public static byte[] getByteReverse(byte[] b, int offset, int len) {
		byte[] rc = new byte[len];
		for (int i = 0; i < len; i++) {
			// The output's first byte is the range's last, so {1,2,3} with offset 0 and len 3
			// gives {3,2,1}.
			rc[i] = b[offset + len - i - 1];
		}
		return rc;
	}

	// set int value to buf (little endian)
	public static void setValue(byte[] buf, int value, final int offset, final int len) {
		// Writes least significant byte first: 0x1234 with len 2 fills {0x34,0x12}. The shift is
		// arithmetic, so with len past four, a negative value pads with 0xFF and a positive one
		// with 0.
		for (int i = 0; i < len; i++) {
			buf[offset + i] = (byte) (value & 0xFF);
			value >>= 8;
		}
	}

	public static void setValueInBig(byte[] buf, int value, final int offset, final int len) {
		// Fills from the last slot backward, so 0x1234 with len 2 stores {0x12,0x34}.
		for (int i = 1; i <= len; i++) {
			buf[offset + len - i] = (byte) (value & 0xFF);
			value >>= 8;
		}
	}

	public static void setValue(byte[] buf, long value, int offset, int len) {
		for (int i = 0; i < len; i++) {
			buf[offset + i] = (byte) (value & 0xFF);
			value >>= 8;
		}
	}

	// copy bytes to buf
	public static void setValue(byte[] buf, byte[] value, int offset, int len) {
		try {
			// A bad offset or length propagates as the array-index exception unchanged.
			System.arraycopy(value, 0, buf, offset, len);
		} catch (final ArrayIndexOutOfBoundsException e) {
			throw e;
		}
	}

	// printable ASCII characters are kept, all others become a space
	public static String getASCIIFromBytes(final byte[] data) {
		final long len = data.length;
		final StringBuffer ASCII = new StringBuffer();

		final byte[] tmpByte = new byte[1];
		int l = 0;
		for (int i = 0; i < len; i++) {
			tmpByte[0] = data[i];

			// Only bytes 0x21 to 0x7E are kept; bytes of 0x80 and up are negative as Java bytes
			// and fail the first test, so they become spaces too, and the result is always as long
			// as the input.
			if ((tmpByte[0] > 0x20) && (tmpByte[0] < 0x7F)) {
				ASCII.append(String.valueOf((char) tmpByte[0]));
			} else {
				ASCII.append(" ");
			}
		}
		return ASCII.toString();
	}

	public static String getBytesString(byte[] b) {
		StringBuffer sb = null;

		if (b == null) {
			return "null";
		}

		sb = new StringBuffer();

		// Bytes are walked last to first with the low nibble appended before the high one, so the
		// final reverse yields normal order: {0x1A,0x2B} gives "1A2B".
		for (int i = b.length - 1; i >= 0; i--) {
			sb.append(Integer.toHexString(b[i] & 0xF));
			sb.append(Integer.toHexString((b[i] & 0xF0) >> 4));
		}
		sb = sb.reverse();
		return sb.toString().toUpperCase();
	}

	// hex string of byte array
	public static String getHexBytesString(byte[] b) {
		StringBuffer sb = null;

		sb = new StringBuffer();

		// Same nibble-reversal trick as getBytesString, but a null array throws instead of
		// returning "null".
		for (int i = b.length - 1; i >= 0; i--) {
			sb.append(Integer.toHexString(b[i] & 0xF));
			sb.append(Integer.toHexString((b[i] & 0xF0) >> 4));
		}
		sb = sb.reverse();
		return sb.toString().toUpperCase();
	}

	// hex string of byte array
	public static String getHexBytesString(byte[] b, int offset, int len) {
		StringBuffer sb = null;

		sb = new StringBuffer();

		for (int i = 0; i < len; i++) {
			// Writes high nibble then low nibble in forward order, so no reversal is needed.
			sb.append(Integer.toHexString((b[offset + i] & 0xF0) >> 4));
			sb.append(Integer.toHexString(b[offset + i] & 0xF));
		}
		return sb.toString().toUpperCase();
	}

	// print byte array
	public static void printHexBytesStringForDebug(byte[] b, int offset, int len) {
		for (int i = 0; i < len; i++) {

			// A line break comes before every sixteenth byte, including before the first, and each
			// byte is printed with a leading space.
			if (i % 16 == 0) {
				System.out.println();
			}
			System.out.print(" " + Tool.getHexBytesString(b, ((offset + i)), 1));
		}
		System.out.println();
	}

	public static String getHexBytesStringInLittle(byte[] b, int offset, int len) {
		StringBuffer sb = null;

		// Reads the range from its last byte to its first, so {0x34,0x12} gives "1234", the number
		// a little-endian field holds.
		if (len == 0) {
			return "";
		}

		sb = new StringBuffer();

		for (int i = len-1; i >=0 ; i--) {
			sb.append(Integer.toHexString((b[offset + i] & 0xF0) >> 4));
			sb.append(Integer.toHexString(b[offset + i] & 0xF));
		}
		return sb.toString().toUpperCase();
	}

	// print byte array
	public static void printHexBytes(byte[] b) {
		printHexBytes(b, "");
	}

	// print byte array
	public static void printHexBytes(byte[] b, String description) {
		StringBuffer sb = null;

		sb = new StringBuffer();

		// Separators are appended after a byte's nibbles and then flipped by the reverse, so they
		// land before that byte: the output starts with "\r\n " before byte 0, has a space before
		// byte 16 and "\r\n " before byte 32.
		for (int i = b.length - 1; i >= 0; i--) {
			sb.append(Integer.toHexString(b[i] & 0xF));
			sb.append(Integer.toHexString((b[i] & 0xF0) >> 4));

			if (i % 16 == 0) {
				sb.append(' ');
			}
			if ((i % 32) == 0) {
				sb.append('\n');
				sb.append('\r');
			}
		}
		sb = sb.reverse();
		log.debug(description + " " + sb.toString().toUpperCase());
	}

	// print byte array
	public static void printHexBytes_trace(byte[] b, String description) {
		StringBuffer sb = null;

		sb = new StringBuffer();

		for (int i = b.length - 1; i >= 0; i--) {
			sb.append(Integer.toHexString(b[i] & 0xF));
			sb.append(Integer.toHexString((b[i] & 0xF0) >> 4));

			if (i % 16 == 0) {
				sb.append(' ');
			}
			if ((i % 32) == 0) {
				sb.append('\n');
				sb.append('\r');
			}
		}
		sb = sb.reverse();
		log.trace(description + " " + sb.toString().toUpperCase());
	}

	// interface to print debug message
	public static void printDebugMsg(Object msg) {
		// Each print*Msg wrapper forwards to the shared watch_log logger, so whether anything
		// appears depends on the level that enableLog writes.
		log.debug(msg);
	}

	// interface to print debug message
	public static void printDebugMsg(Object msg, Throwable e) {
		log.debug(msg, e);
	}

	// interface to print info message
	public static void printInfoMsg(Object msg) {
		log.info(msg);
	}

	// interface to print info message
	public static void printInfoMsg(Object msg, Throwable e) {
		log.info(msg, e);
	}

	// interface to print warning message
	public static void printWarnMsg(Object msg) {
		log.warn(msg);
	}

	// interface to print warning message
	public static void printWarnMsg(Object msg, Throwable e) {
		log.warn(msg, e);
	}

	// interface to print error message
	public static void printErrorMsg(Object msg) {
		log.error(msg);
	}

	// interface to print error message
	public static void printErrorMsg(Object msg, Throwable e) {
		log.error(msg, e);
	}

	// interface to print fatal message
	public static void printFatalMsg(Object msg) {
		log.fatal(msg);
	}

	// interface to print fatal message
	public static void printFatalMsg(Object msg, Throwable e) {
		log.fatal(msg, e);
	}

	public static void printHexBytes(byte[] b, int length) {
		StringBuffer sb = null;
		sb = new StringBuffer();

		for (int i = length - 1; i >= 0; i--) {
			sb.append(Integer.toHexString(b[i] & 0xF));
			sb.append(Integer.toHexString((b[i] & 0xF0) >> 4));
			sb.append(' ');

			if (i % 16 == 0) {
				sb.append('\n');
			}
		}
		sb = sb.reverse();
	}

	public static byte[] shiftByte(final byte[] source, int shift) {
		// Drops the first shift bytes into a new array: length 5 with shift 2 gives 3 bytes; a
		// shift larger than the length throws on the negative array size.
		final byte[] rc = new byte[source.length - shift];
		System.arraycopy(source, shift, rc, 0, rc.length);
		return rc;
	}

	public static byte[] getIpByte(String ip) {
		byte[] ipByte = new byte[4];
		int ipInt = 0;
		String[] ipStr = { "", "", "", "" };
		int count = 0;

		// Digits are collected into one of four slots, moving to the next slot at each dot;
		// exactly three dots are required or null is returned.
		for (int i = 0; i < ip.length(); i++) {
			if (ip.charAt(i) != '.') {
				ipStr[count] = ipStr[count] + ip.charAt(i);
			} else {
				count++;
			}
		}
		if (count != 3) {
			return null;
		}

		for (int i = 0; i < 4; i++) {
			// An empty part, as in "1..2.3", makes parseInt throw.
			ipInt = Integer.parseInt(ipStr[i]);

			// Both branches keep the same low eight bits, so 192 is stored as byte -64 and 10 as
			// 10.
			if (ipInt > 127) {
				ipByte[i] = (byte) ipInt;
			} else {
				ipByte[i] = (byte) (ipInt - 256);
			}
		}
		return ipByte;
	}

	public static String getIPStringV6Compatible(byte[] data) throws UnknownHostException {
		String r = InetAddress.getByAddress(data).toString();
		if (r.charAt(0) < '0' || r.charAt(0) > '9') {
			r = r.substring(1);
		}
		return r;
	}

	public static String getIPString(byte[] data, int offset) {
		String rc = null;
		StringBuffer buf = new StringBuffer();
		// Returns null when fewer than four bytes remain after offset; each byte is masked to
		// 0..255 so 0xC0 prints as 192.
		if (((data.length - offset) >= 4)) {
			for (int i = 0; i < 4; i++) {
				if (i != 3) {
					buf.append((((int) data[i + offset]) & 0xFF) + ".");
				} else {
					buf.append((((int) data[i + offset]) & 0xFF));
				}
			}
			rc = buf.toString();
		}
		return rc;
	}

	// dotted decimal format to hexadecimal format, last octet first
	public static String getIPInHex(String IP) {
		int s = 0;
		StringBuffer hex = new StringBuffer();

		hex.setLength(0);
		for (int i = 0; i < IP.length() - 1; i = s + 1) {
			s = IP.indexOf('.', i);
			String tmpHex = "";
			if (s == -1) {
				tmpHex = Integer.toHexString(Integer.valueOf(IP.substring(i, IP.length())));
			} else {
				tmpHex = Integer.toHexString(Integer.valueOf(IP.substring(i, s)));
			}
			hex.insert(0, tmpHex);
			if (tmpHex.length() == 1) {
				hex.insert(0, "0");
			}
			if (s == -1) {
				break;
			}
		}
		return hex.toString();
	}

	// 反轉byte 陣列
	public static byte[] reverse(final byte[] source) {
		// Returns a new reversed copy; the source is left as it was.
		final byte[] rc = new byte[source.length];
		for (int i = 0; i < rc.length; i++) {
			rc[i] = source[rc.length - i - 1];
		}
		return rc;
	}

	public static int getBitValue(int val, int startbit, int endbit) {
		// Keeps bits startbit through endbit inclusive: val 0xB4 with bits 2 to 4 shifts to 0x2D,
		// masks with 0b111 and returns 5. If endbit is below startbit the mask is one bit, and the
		// arithmetic shift keeps a negative val's sign bits.
		val = (val >> startbit);
		int mask = 0x0001;
		for (int i = 1; (i <= ((endbit - startbit))) && (i < 32); i++) {
			mask = mask | (0x0001 << i);
		}
		return val & mask;
	}

	public static String getTimeZoneString(int tz) {
		String timeZone = "";
		// tz counts quarter hours: -22 gives "-", 22/4 = 5 hours padded to "05", and 22%4 = 2
		// quarters = 30 minutes, so "GMT-05:30".
		if (tz < 0) {
			timeZone = "-";
			tz *= -1;
		} else {
			timeZone = "+";
		}
		timeZone = timeZone + ((tz / 4) < 10 ? "0" : "") + Integer.toString((tz / 4));
		timeZone += ":" + (((tz % 4) == 0) ? "00" : Integer.toString(((tz % 4) * 15)));
		return "GMT" + timeZone;
	}

	public static String stripInvalidCharacters(String in) {
		final StringBuffer out = new StringBuffer();
		if ((in != null) && (!("".equals(in)))) {
			for (int i = 0; i < in.length(); i++) {
				char current = in.charAt(i);
				// A char never exceeds 0xFFFF, so the last range cannot match and surrogate halves
				// fall outside the others; characters beyond the Basic Multilingual Plane are
				// therefore dropped. Null or empty input returns "".
				if ((current == 0x9) || (current == 0xA) || (current == 0xD) || ((current >= 0x20) && (current <= 0xD7FF)) || ((current >= 0xE000) && (current <= 0xFFFD)) || ((current >= 0x10000) && (current <= 0x10FFFF))) {
					out.append(current);
				}
			}
			return out.toString();
		} else {
			return "";
		}
	}

	public static long caculateLdSize(int raidLevel, int raidLvVar, int raidN, int driveCount, int spareCnt, long eachDriveSize) {
		long availableSize = -1;

		// Usable capacity in the units of eachDriveSize, by level code: codes 1 and 2 use every
		// non-spare drive, 3 half of them, 4 to 6 one fewer and 7 two fewer but only with
		// raidLvVar 1 and raidN 2. For example, code 5 with 6 drives, 1 spare and 1000 each gives
		// 1000*(6-1-1)=4000; other inputs return -1.
		if (raidLevel == 1) {
			availableSize = eachDriveSize * (driveCount - spareCnt);
		} else if (raidLevel == 2) {
			availableSize = eachDriveSize * (driveCount - spareCnt);
		} else if (raidLevel == 3) {
			availableSize = eachDriveSize * (driveCount - spareCnt) / 2;
		} else if (raidLevel == 4 || raidLevel == 5 || raidLevel == 6) {
			availableSize = eachDriveSize * (driveCount - spareCnt - 1);
		} else if (raidLevel == 7 && raidLvVar == 1 && raidN == 2) {
			availableSize = eachDriveSize * (driveCount - spareCnt - 2);
		}
		return availableSize;
	}

	public static String getSizeUnitString(long megabyte) {
		// Treats the value as megabytes and delegates to the single-argument double version.
		return getSizeUnitString((double) megabyte);
	}

	public static String getSizeUnitString(double size, int unit_size) {
		String[] unit = new String[] { "B", "KB", "MB", "GB", "TB", "PB" };
		// The starting unit index is unit_size/1024, so values below 1024 start at "B".
		int lv = unit_size / 1024;
		long bytes = (long) size;
		String unitString;

		// Steps up while above 1024: 1536 bytes becomes bytes 1 and size 1.5 at "KB", giving
		// "1.5KB"; exactly 1024 stays "1024B" because the test is strict.
		while (bytes > 1024 && lv < unit.length) {
			bytes >>= 10;
			size /= 1024.0;
			lv++;
		}

		// The shifted long truncates while the double divides exactly, so they are equal only when
		// no fraction was lost; 2048 gives "2KB" with no decimals.
		if (size == bytes) {
			unitString = String.valueOf(bytes) + unit[lv];
		} else {
			unitString = String.valueOf(roundDecimalAfter(2, size)) + unit[lv];
		}

		return unitString;
	}

	public static String[] getSizeUnitStringArray(double size) {
		String[] ret = new String[2];
		long megabyte = (long) size;
		int lv = 0;
		String[] unit = new String[] { "MB", "GB", "TB", "PB" };
		// Input is in megabytes and the unit stops at PB; 1536 yields {"1.5","GB"}, the number and
		// unit as separate elements.
		while (size > 1024 && lv < 3) {
			megabyte >>= 10;
			size /= 1024;
			lv++;
		}
		if (size == megabyte) {
			ret[0] = String.valueOf(megabyte);
			ret[1] = String.valueOf(unit[lv]);
		} else {
			ret[0] = String.valueOf(roundDecimalAfter(2, size));
			ret[1] = String.valueOf(unit[lv]);
		}

		return ret;
	}

	public static String getSizeUnitString(double size) {
		long megabyte = (long) size;
		int lv = 0;
		String[] unit = new String[] { " MB", " GB", " TB", " PB" };
		// Same scaling with a space before the unit: 3145728 MB divides twice to 3 and returns "3
		// TB".
		while (size > 1024 && lv < 3) {
			megabyte >>= 10;
			size /= 1024;
			lv++;
		}
		if (size == megabyte) {
			return megabyte + unit[lv];
		} else {
			return roundDecimalAfter(2, size) + unit[lv];
		}
	}

	public static String roundDecimalAfter(int decimal, double value) {
		long base = (long) Math.pow(10, decimal);
		// Truncates toward negative infinity instead of rounding: 1.4999 becomes floor(149.99)/100
		// = 1.49, and -1.234 becomes -1.24.
		value = (Math.floor(value * base)) / base;

		// The "#." pattern drops trailing zeros, so 2.0 prints "2"; Locale.US keeps '.' as the
		// separator whatever the default locale.
		String pattern = "#.";
		for (int i = 0; i < decimal; i++) {
			pattern += "#";
		}
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		DecimalFormat df = (DecimalFormat) nf;
		df.applyPattern(pattern);
		return df.format(value);
	}

	public static long getUnitStringSize(String unitString) {
		String trimString = unitString.trim();
		String[] unit = new String[] { "MB", "GB", "TB", "PB" };
		double[] unitMultiply = new double[] { 1, 1024, 1048576, 1073741824 };

		for (int i = 0; i < unit.length; i++) {
			// Result is in megabytes: "1.5 GB" matches GB, parseDouble trims the space from "1.5
			// ", and 1.5*1024 gives 1536. An unknown unit or an unparsable number returns -1.
			if (trimString.endsWith(unit[i])) {
				String numPart = trimString.substring(0, trimString.indexOf(unit[i]));
				double num = -1;
				try {
					num = Double.parseDouble(numPart);
				} catch (Exception e) {
					return -1;
				}
				return Math.round(num * unitMultiply[i]);
			}
		}
		return -1;
	}

	public static long getUnitStringSize_B(String unitString) {
		String trimString = unitString.trim();
		String[] unit = new String[] { "B", "KB", "MB", "GB", "TB", "PB" };
		double[] unitMultiply = new double[] { 1, 1024, 1048576, 1073741824, 1099511627776.0, 1125899906842624.0 };
		// Picks the second-to-last character so a plain "B" counts only after a digit: "512B"
		// gives 512 bytes, while "2KB" has 'K' there and falls through to the loop, giving 2048.
		// Input shorter than two characters throws.
		String lastSecondword = trimString.substring((trimString.length() - 2), (trimString.length() - 1));
		if ((trimString.endsWith(unit[0])) && isNumberic(lastSecondword)) {
			String numPart = trimString.substring(0, trimString.indexOf(unit[0]));
			double num = -1;
			try {
				num = Double.parseDouble(numPart);
			} catch (Exception e) {
				return -1;
			}
			return Math.round(num * unitMultiply[0]);
		}
		// Scanning starts at KB since plain bytes were handled above; results are in bytes.
		for (int i = 1; i < unit.length; i++) {
			if (trimString.endsWith(unit[i])) {
				String numPart = trimString.substring(0, trimString.indexOf(unit[i]));
				double num = -1;
				try {
					num = Double.parseDouble(numPart);
				} catch (Exception e) {
					return -1;
				}
				return Math.round(num * unitMultiply[i]);
			}
		}
		return -1;
	}

	public static String getUnitStringSpeed(String speed) {
		NumberFormat nf;
		double integerSpeed;
		String[] unit = new String[] { " Mbps", " Gbps" };
		String speedUnit = "";
		// Input is an integer count of Mbps; values under 1000 keep the original text, so "100"
		// becomes "100 Mbps".
		integerSpeed = Integer.parseInt(speed.trim());
		speedUnit = speed + unit[0];

		if (integerSpeed >= 1000) {
			nf = java.text.NumberFormat.getInstance();
			nf.setMaximumFractionDigits(1);
			// Formats to one decimal then parses back: "2500" gives 2.5 and "2.5 Gbps", while
			// "10000" prints "10.0 Gbps" because a double is shown.
			integerSpeed = Double.parseDouble(nf.format(integerSpeed / 1000));
			speedUnit = String.valueOf(integerSpeed) + unit[1];
		}
		return speedUnit;
	}

	public static boolean isIpFormat(String ip) {
		InetAddress addr = null;

		try {
			//IPV6 有機會會有數字的format
			//filter all the numberic value to avoid it 
			Integer.valueOf(ip);
			return false; //numberic
		} catch (Exception e) {
		}

		try {
			// check ex:"192.168.1.%lo"或"192.168.1.%1"或192.168.1.xx"
			if (ip == null || ip.length() == 0 || ip.indexOf('%') != -1 || ip.indexOf(' ') != -1) {
				return false;
			}

			// check IPV4
			if (ip.indexOf(':') == -1) {
				// Text without a colon goes to the IPv4 checker; anything with a colon is accepted
				// if InetAddress.getByName returns without throwing.
				return isValidIPV4(ip);
			} else {
				addr = InetAddress.getByName(ip);
				return true;
			}
		} catch (Exception e1) {
			return false;
		}
	}

	public static boolean isValidIPV4(String ip) {
		boolean correctFormat = ip.matches("^[\\d]{1,3}\\.[\\d]{1,3}\\.[\\d]{1,3}\\.[\\d]{1,3}$");
		if (correctFormat) {
			boolean validIp = true;
			String[] values = ip.split("[.]");
			for (int k = 0; k < values.length; k++) {
				short v = Short.valueOf(values[k]);
				if (v < 0 || v > 255) {
					validIp = false;
					break;
				}
			}
			return validIp;
		} else {
			return false;
		}
	}

	public static String getObjectIdString(long objId, int len) {
		StringBuffer rc = new StringBuffer();
		byte[] id = new byte[len];
		// Writes objId little-endian, then prints bytes 7 down to 0, so len must be at least 8;
		// 0x1234 with len 8 gives "0000000000001234".
		setValue(id, objId, 0, len);
		for (int i = 7; i >= 0; i--) {
			rc.append(Integer.toHexString((id[i] & 0xF0) >> 4));
			rc.append(Integer.toHexString(id[i] & 0xF));
		}
		return rc.toString().toUpperCase();
	}

	public static String toDecimalStr(String input) {
		String[] ver = input.split("[.]");
		String major = ver[0];
		String minor = ver[1];
		// Each dot-separated part is read as hex: "a.1F" gives "10.31". Input needs at least one
		// dot.
		return String.valueOf(Integer.parseInt(major, 16)) + "." + String.valueOf(Integer.parseInt(minor, 16));
	}

	public static int getPercentage(long molecular, long denominator) {
		if (denominator == 0) {
			return 0;
		}
		// Truncates toward zero: 1 of 3 gives 33; results above 100 are kept (5 of 4 gives 125),
		// negatives become 0 and a zero denominator returns 0.
		int p = (int) (((double) molecular / denominator) * 100);
		return p < 0 ? 0 : p;
	}

	public static long queryLdTotalSize(int raidLevel, int drvCnt, long drvSize) {
		switch (raidLevel) {
		case 2:
			// drvCnt is promoted to long before multiplying. Code 4 with 5 drives of 1000 gives
			// 4000, and queryLdPerDrvSize turns 4000 back into 1000 for the same code.
			return drvCnt * drvSize;
		case 3:
			return drvCnt * drvSize / 2;
		case 4:
		case 6:
			return (drvCnt - 1) * drvSize;
		case 7:
			return (drvCnt - 2) * drvSize;
		}
		return -1;
	}

	public static long queryLdPerDrvSize(int raidLevel, int drvCnt, long totalSize) {
		switch (raidLevel) {
		case 1:
		case 2:
			// Divides by the drive count less the drives the level code subtracts, so that count
			// must stay above zero or long division throws; unmatched codes return -1.
			return totalSize / drvCnt;
		case 3:
			return 2 * totalSize / drvCnt;
		case 4:
		case 6:
			return totalSize / (drvCnt - 1);
		case 7:
			return totalSize / (drvCnt - 2);
		}
		return -1;
	}

	public static long queryLvTotalSize(int raidLevel, int ldCnt, long ldSize) {
		switch (raidLevel) {
		case 2:
			// Same scheme as the LD helpers, one level up; only codes 2 and 3 are handled, others
			// give -1.
			return ldCnt * ldSize;
		case 3:
			return ldCnt * ldSize / 2;
		}
		return -1;
	}

	public static long queryLvPerLdSize(int raidLevel, int ldCnt, long totalSize) {
		switch (raidLevel) {
		case 2:
			return totalSize / ldCnt;
		case 3:
			return 2 * totalSize / ldCnt;
		}
		return -1;
	}

	public static byte[] encryptStr(String plainText, int outputLength) {
		// The output must hold a four-byte header plus the text.
		if (plainText.length() + 4 > outputLength || plainText.length() > 65536) {
			return null;
		}

		final int[] matt = new int[256];
		String tmp2 = keyForEnc.toLowerCase();
		int tt = 0, k3 = 0;

		// Builds a 256-entry substitution table, one entry from each pair of key characters;
		// decryptBA rebuilds it the same way.
		for (int i = 0; i < 512; i++) {
			k3 = (tmp2.charAt(i) - 72 - (i % 26)) % 26;
			if (i % 2 == 0) {
				tt = k3;
			} else {
				matt[i / 2] = Integer.parseInt(Integer.toHexString(tt) + Integer.toHexString(k3), 16);
			}
		}

		byte tmpB[] = plainText.getBytes();
		byte tmpB2[] = new byte[outputLength];

		// Header: byte 0 is version 1, byte 1 is zero, bytes 2 and 3 are the text length's low and
		// high parts passed through the table.
		tmpB2[0] = (byte) 0x0001; // version
		tmpB2[1] = (byte) 0x0000;
		tmpB2[2] = (byte) matt[plainText.length() % 256];
		tmpB2[3] = (byte) matt[plainText.length() / 256];

		// The payload repeats the text bytes cyclically until outputLength is filled.
		for (int i = 4; i < outputLength; i++) {
			tmpB2[i] = (byte) tmpB[(i - 4) % tmpB.length];
		}
		for (int i = 4; i < outputLength; i++) {
			// Copy k of the text is substituted k+1 times: for "ab" with outputLength 8, positions
			// 4 and 5 are substituted once and 6 and 7 twice.
			for (int k = 0; k <= (i - 4) / plainText.length(); k++) {
				int b = tmpB2[i];
				b = b >= 0 ? b : (b + 256);
				tmpB2[i] = (byte) matt[b];
			}
		}

		return tmpB2;
	}

	public static String decryptBA(byte[] encB) {
		int ver = encB[0];
		if (ver != 1) {
			return null;
		}

		final int[] matt = new int[256];
		String tmp2 = keyForEnc.toLowerCase();
		int tt = 0, k3 = 0;

		for (int i = 0; i < 512; i++) {
			k3 = (tmp2.charAt(i) - 72 - (i % 26)) % 26;

			if (i % 2 == 0) {
				tt = k3;
			} else {
				matt[i / 2] = Integer.parseInt(Integer.toHexString(tt) + Integer.toHexString(k3), 16);
			}
		}

		int[] invmat = new int[256];
		for (int i = 0; i < 256; i++) {
			invmat[matt[i]] = i;
		}

		// Bytes are widened to 0..255 before the inverse lookup, and the length is rebuilt as low
		// + high*256 from the two header bytes.
		int len1 = encB[2];
		int len2 = encB[3];
		len1 = len1 >= 0 ? len1 : len1 + 256;
		len2 = len2 >= 0 ? len2 : len2 + 256;

		int len = invmat[len1] + invmat[len2] * 256;

		byte tmpB3[] = new byte[encB.length + 4];

		// One inverse pass over every byte is enough because only the first copy of the text,
		// substituted once, is copied out below.
		for (int i = 0; i < encB.length; i++) {
			int b = encB[i];
			b = b >= 0 ? b : (b + 256);
			int o = invmat[b];
			tmpB3[i] = (byte) o;
		}

		byte[] eeb = new byte[len];
		for (int i = 0; i < eeb.length; i++) {
			eeb[i] = tmpB3[4 + i];
		}

		return new String(eeb);
	}

	public static String getParamDatabyType(String dataType, byte[] paramData) {
		String data = "";

		// For "%d" or "%u" the bytes are little-endian unsigned: {0x10,0x27} gives 10000. "%s"
		// decodes the bytes as text and trims; a type ending in x gives hex last byte first, so
		// {0x34,0x12} gives "1234". Anything else gives "".
		if (dataType.endsWith("d") || dataType.endsWith("u")) {
			long total = 0;
			for (int i = paramData.length - 1; i >= 0; i--) {
				total += ((long) (paramData[i] & 0xFF)) << (i * 8);
			}
			data = String.valueOf(total);
		} else if (dataType.equals("%s")) {
			data = new String(paramData).trim();
		} else if (dataType.endsWith("x")) {
			for (int i = paramData.length - 1; i >= 0; i--) {
				data += String.format("%02x", (paramData[i] & 0xFF)).toUpperCase();
			}
		} else {
			data = "";
		}
		return data;
	}

	public static String encryptMD5(String str) {
		return encryptDigest(str, "MD5");
	}

	public static String encryptDigest(String str, String encType) {
		String result = "";
		try {
			// Returns lowercase hex of the digest, or "" when the algorithm name is not available;
			// text is encoded with the platform default charset.
			MessageDigest md = MessageDigest.getInstance(encType);
			md.update(str.getBytes());
			result = toHexString(md.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// pmid format:0x0nnnnnn
	public static int getMCSGroupID(int value) {
		int rc = 0;
		int moveBits = 0;
		// Bits 3 and 4 stay in place and bits 5 to 7 move to 0 to 2: 0x28 keeps 0x08, adds 0x20>>5
		// = 1 and returns 0x09.
		moveBits = value & 0x18;
		value = value & (0xE0);
		rc = value>>5;
		rc = moveBits | rc;
		return rc;
	}
	
	// pmid format:0; 0x0nnnnnn
	public static int getMCSGroupID_GS(int value) {	
		int rc = 0;
		int moveBits43 = 0;
		// Like getMCSGroupID but bits 0 to 2 also move up to 5 to 7, swapping the low and high
		// three bits: 0x2B gives 0x08 | 0x60 | 1 = 0x69. Bits above 7 are discarded.
		moveBits43 = value & 0x18;
		int moveBits210 = 0;
		moveBits210 = value & 0x07;
		moveBits210 = moveBits210<<5;
		value = value & (0xE0);
		rc = value>>5;
		rc = moveBits210 | moveBits43 | rc;
		return rc;
	}

	private static String toHexString(byte[] in) {
		StringBuilder hexString = new StringBuilder();
		for (int i = 0; i < in.length; i++) {
			// Pads single-digit bytes with '0' so every byte takes two lowercase characters.
			String hex = Integer.toHexString(0xff & in[i]);
			if (hex.length() == 1)
				hexString.append('0');
			hexString.append(hex);
		}
		return hexString.toString();
	}

	public static String[] splitWithNullString(String val, String regex) {
		int countRegex = 0;
		// Counts single-character occurrences of the separator, so it must be one character; it is
		// also used inside a bracket class for split.
		for (int i = 0; i < val.length(); i++) {
			if (val.substring(i, i + 1).equals(regex)) {
				countRegex++;
			}
		}
		String[] vals = val.split("[" + regex + "]");
		// String.split drops trailing empty fields; when there are exactly as many pieces as
		// separators, one "" is appended, so "a,b," gives {"a","b",""}. An empty val gives {""}.
		if (vals.length == countRegex) {
			String[] vals1 = new String[countRegex + 1];
			for (int i = 0; i < vals.length; i++) {
				vals1[i] = vals[i];
			}
			vals1[vals1.length - 1] = "";
			return vals1;
		}
		return vals;
	}

	public static String converArrayToString(ArrayList list, String split) {
		String ret = "";
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				ret += split;
			}
			// String.valueOf prints null elements as "null"; an empty list gives "".
			ret += String.valueOf(list.get(i));
		}
		return ret;
	}

	public static String getHostboardChString(String hostboardString) {
		String rc = "";
		if (hostboardString.equals("iSCSI1")) {
			rc = "iSCSI 1G";
		} else if (hostboardString.equals("iSCSI10")) {
			rc = "iSCSI 10G";
		} else if (hostboardString.equals("Fibre8")) {
			rc = "Fibre 8G";
		} else if (hostboardString.equals("Fibre16")) {
			rc = "Fibre 16G";
		} else if (hostboardString.equals("FCoE1")) {
			rc = "FCoE 1G";
		} else {
			rc = "FCoE 10G";
		}
		return rc;
	}

	public static void startTime(int cmd, int type) {
		// cmd is ignored here; type 1 stamps the whole-operation start and every other type shares
		// one phase stamp, so a later phase start overwrites an earlier one.
		if (type == 1) {
			g_tmpAllTime = System.currentTimeMillis();
		} else {
			g_tmpTime = System.currentTimeMillis();
		}
	}

	public static void endTime(int cmd, int type) {
		// cmd picks the LD, LV, PART or MAP counters, and types 2 to 4 match time_init, time_cmd
		// and time_poll. For example, startTime(1,3) at 1000 ms and endTime(1,3) at 1250 ms add
		// 250 to g_ldCmdTime; type 1 adds to the total and prints all four.
		if (cmd == 1) {
			switch (type) {
			case 1:
				g_ldTime += (System.currentTimeMillis() - g_tmpAllTime);
				System.out.println("[LD-ALL ] " + g_ldTime + "ms");
				System.out.println("[LD-INIT] " + g_ldInitTime + "ms");
				System.out.println("[LD-CMD ] " + g_ldCmdTime + "ms");
				System.out.println("[LD-POLL] " + g_ldPoolTime + "ms");
				break;
			case 2:
				g_ldInitTime += (System.currentTimeMillis() - g_tmpTime);
				break;
			case 3:
				g_ldCmdTime += (System.currentTimeMillis() - g_tmpTime);
				break;
			case 4:
				g_ldPoolTime += (System.currentTimeMillis() - g_tmpTime);
				break;
			}
		} else if (cmd == 2) {
			switch (type) {
			case 1:
				g_lvTime += (System.currentTimeMillis() - g_tmpAllTime);
				System.out.println("[LV-ALL ] " + g_lvTime + "ms");
				System.out.println("[LV-INIT] " + g_lvInitTime + "ms");
				System.out.println("[LV-CMD ] " + g_lvCmdTime + "ms");
				System.out.println("[LV-POLL] " + g_lvPoolTime + "ms");
				break;
			case 2:
				g_lvInitTime += (System.currentTimeMillis() - g_tmpTime);
				break;
			case 3:
				g_lvCmdTime += (System.currentTimeMillis() - g_tmpTime);
				break;
			case 4:
				g_lvPoolTime += (System.currentTimeMillis() - g_tmpTime);
				break;
			}
		} else if (cmd == 3) {
			switch (type) {
			case 1:
				// PART collects one run in its once counters, prints them, adds them into the
				// running totals and then resets them for the next run.
				g_partOnceTime = (System.currentTimeMillis() - g_tmpAllTime);
				System.out.println("[PART-TEMP ALL ] " + g_partOnceTime + "ms");
				System.out.println("[PART-TEMP INIT] " + g_partOnceInitTime + "ms");
				System.out.println("[PART-TEMP CMD ] " + g_partOnceCmdTime + "ms");
				System.out.println("[PART-TEMP POLL] " + g_partOncePoolTime + "ms");

				g_partTime += g_partOnceTime;
				g_partInitTime += g_partOnceInitTime;
				g_partCmdTime += g_partOnceCmdTime;
				g_partPoolTime += g_partOncePoolTime;

				System.out.println("[PART-ALL ] " + g_partTime + "ms");
				System.out.println("[PART-INIT] " + g_partInitTime + "ms");
				System.out.println("[PART-CMD ] " + g_partCmdTime + "ms");
				System.out.println("[PART-POLL] " + g_partPoolTime + "ms");

				g_partOnceTime = 0;
				g_partOnceInitTime = 0;
				g_partOnceCmdTime = 0;
				g_partOncePoolTime = 0;
				break;
			case 2:
				g_partOnceInitTime += (System.currentTimeMillis() - g_tmpTime);
				break;
			case 3:
				g_partOnceCmdTime += (System.currentTimeMillis() - g_tmpTime);
				break;
			case 4:
				g_partOncePoolTime += (System.currentTimeMillis() - g_tmpTime);
				break;
			}
		} else if (cmd == 4) {
			switch (type) {
			case 1:
				g_mapTime += (System.currentTimeMillis() - g_tmpAllTime);
				System.out.println("[MAP-ALL ] " + g_mapTime + "ms");
				System.out.println("[MAP-INIT] " + g_mapInitTime + "ms");
				System.out.println("[MAP-CMD ] " + g_mapCmdTime + "ms");
				System.out.println("[MAP-POLL] " + g_mapPoolTime + "ms");
				break;
			case 2:
				g_mapInitTime += (System.currentTimeMillis() - g_tmpTime);
				break;
			case 3:
				g_mapCmdTime += (System.currentTimeMillis() - g_tmpTime);
				break;
			case 4:
				g_mapPoolTime += (System.currentTimeMillis() - g_tmpTime);
				break;
			}
		}
	}

	public static void enableLog(boolean isEnable) {
		// Returns when the logger already has the requested state; a null level or OFF counts as
		// disabled.
		if ((isEnable && log.getLevel() != null && log.getLevel() != Level.OFF) || (!isEnable && (log.getLevel() == null || log.getLevel() == Level.OFF))) {
			return;
		}
		try {
			// Each file turns the root logger off and sets its named logger to DEBUG on the
			// console and a file, or to OFF; the other line is written as a comment so the file
			// can be toggled by hand.
			FileOutputStream fos = new FileOutputStream(new File("watch_log.properties"));
			String watch_log = "";
			watch_log += "# Available levels are DEBUG, INFO, WARN, ERROR, FATAL\r\n";
			watch_log += "log4j.rootLogger=OFF\r\n";
			watch_log += "\r\n";
			if (isEnable) {
				watch_log += "#log4j.logger.watch_log=OFF\r\n";
				watch_log += "log4j.logger.watch_log=DEBUG, std, file_rw\r\n";
			} else {
				watch_log += "log4j.logger.watch_log=OFF\r\n";
				watch_log += "#log4j.logger.watch_log=DEBUG, std, file_rw\r\n";
			}
			watch_log += "\r\n";
			watch_log += "# std is a ConsoleAppender\r\n";
			watch_log += "log4j.appender.std=org.apache.log4j.ConsoleAppender\r\n";
			watch_log += "log4j.appender.std.layout=org.apache.log4j.PatternLayout\r\n";
			watch_log += "#log4j.appender.std.layout.ConversionPattern=%d{yy/MM/dd HH:mm:ss} %C [%t] %x - %m%n\r\n";
			watch_log += "log4j.appender.std.layout.ConversionPattern=%m%n\r\n";
			watch_log += "\r\n";
			watch_log += "#file_rw\r\n";
			watch_log += "log4j.appender.file_rw=org.apache.log4j.RollingFileAppender\r\n";
			watch_log += "log4j.appender.file_rw.MaxFileSize=10MB\r\n";
			watch_log += "log4j.appender.file_rw.MaxBackupIndex=300\r\n";
			watch_log += "log4j.appender.file_rw.datePattern='.'yyyy-MM-dd\r\n";
			watch_log += "log4j.appender.file_rw.append=false\r\n";
			// The ${log4j.year} and similar placeholders are filled from the system properties set
			// in the static initializer.
			watch_log += "log4j.appender.file_rw.file=bin/log/watch_log_${log4j.appName}_${log4j.year}Y${log4j.month}M${log4j.date}D${log4j.hours}h${log4j.minutes}m${log4j.seconds}s.log\r\n";
			watch_log += "log4j.appender.file_rw.layout=org.apache.log4j.PatternLayout\r\n";
			watch_log += "#log4j.appender.file_rw.layout.ConversionPattern=%-5p %d %C [%t] - %m%n\r\n";
			watch_log += "log4j.appender.file_rw.layout.ConversionPattern=%d{yy/MM/dd HH:mm:ss} %C [%t] - %m%n\r\n";

			fos.write((watch_log).getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			FileOutputStream fos = new FileOutputStream(new File("ndmp_log.properties"));
			String ndmp_log = "";
			ndmp_log += "# Available levels are DEBUG, INFO, WARN, ERROR, FATAL\r\n";
			ndmp_log += "log4j.rootLogger=OFF\r\n";
			ndmp_log += "\r\n";
			if (isEnable) {
				ndmp_log += "#log4j.logger.ndmp_log=OFF\r\n";
				ndmp_log += "log4j.logger.ndmp_log=DEBUG, std, file_ndmp\r\n";
			} else {
				ndmp_log += "log4j.logger.ndmp_log=OFF\r\n";
				ndmp_log += "#log4j.logger.ndmp_log=DEBUG, std, file_ndmp\r\n";
			}
			ndmp_log += "\r\n";
			ndmp_log += "# std is a ConsoleAppender\r\n";
			ndmp_log += "log4j.appender.std=org.apache.log4j.ConsoleAppender\r\n";
			ndmp_log += "log4j.appender.std.layout=org.apache.log4j.PatternLayout\r\n";
			ndmp_log += "#log4j.appender.std.layout.ConversionPattern=%d{yy/MM/dd HH:mm:ss} %C [%t] %x - %m%n\r\n";
			ndmp_log += "log4j.appender.std.layout.ConversionPattern=%m%n\r\n";
			ndmp_log += "\r\n";
			ndmp_log += "#file_ndmp\r\n";
			ndmp_log += "#log4j.appender.file_ndmp=org.apache.log4j.DailyRollingFileAppender\r\n";
			ndmp_log += "log4j.appender.file_ndmp=org.apache.log4j.RollingFileAppender\r\n";
			ndmp_log += "log4j.appender.file_ndmp.MaxFileSize=10MB\r\n";
			ndmp_log += "log4j.appender.file_ndmp.MaxBackupIndex=300\r\n";
			ndmp_log += "#log4j.appender.file_ndmp.datePattern='.'yyyy-MM-dd\r\n";
			ndmp_log += "#log4j.appender.file_ndmp.append=false\r\n";
			ndmp_log += "log4j.appender.file_ndmp.append=true\r\n";
			ndmp_log += "log4j.appender.file_ndmp.file=log/ndmp.log\r\n";
			ndmp_log += "log4j.appender.file_ndmp.layout=org.apache.log4j.PatternLayout\r\n";
			ndmp_log += "#log4j.appender.file_ndmp.layout.ConversionPattern=%-5p %d %C [%t] - %m%n\r\n";
			ndmp_log += "log4j.appender.file_ndmp.layout.ConversionPattern=%d{yy/MM/dd HH:mm:ss} %C [%t] - %m%n\r\n";

			fos.write((ndmp_log).getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			FileOutputStream fos = new FileOutputStream(new File("agent_log.properties"));
			String agent_log = "";
			agent_log += "# Available levels are DEBUG, INFO, WARN, ERROR, FATAL\r\n";
			agent_log += "log4j.rootLogger=OFF\r\n";
			agent_log += "\r\n";
			if (isEnable) {
				agent_log += "#log4j.logger.agent_log=OFF\r\n";
				agent_log += "log4j.logger.agent_log=DEBUG, std, file_agent\r\n";
			} else {
				agent_log += "log4j.logger.agent_log=OFF\r\n";
				agent_log += "#log4j.logger.agent_log=DEBUG, std, file_agent\r\n";
			}
			agent_log += "\r\n";
			agent_log += "# std is a ConsoleAppender\r\n";
			agent_log += "log4j.appender.std=org.apache.log4j.ConsoleAppender\r\n";
			agent_log += "log4j.appender.std.layout=org.apache.log4j.PatternLayout\r\n";
			agent_log += "#log4j.appender.std.layout.ConversionPattern=%d{yy/MM/dd HH:mm:ss} %C [%t] %x - %m%n\r\n";
			agent_log += "log4j.appender.std.layout.ConversionPattern=%m%n\r\n";
			agent_log += "\r\n";
			agent_log += "#file_agent\r\n";
			agent_log += "#log4j.appender.file_agent=org.apache.log4j.DailyRollingFileAppender\r\n";
			agent_log += "log4j.appender.file_agent=org.apache.log4j.RollingFileAppender\r\n";
			agent_log += "log4j.appender.file_agent.MaxFileSize=10MB\r\n";
			agent_log += "log4j.appender.file_agent.MaxBackupIndex=300\r\n";
			agent_log += "#log4j.appender.file_agent.datePattern='.'yyyy-MM-dd\r\n";
			agent_log += "#log4j.appender.file_agent.append=false\r\n";
			agent_log += "log4j.appender.file_agent.append=true\r\n";
			agent_log += "log4j.appender.file_agent.file=log/agent.log\r\n";
			agent_log += "log4j.appender.file_agent.layout=org.apache.log4j.PatternLayout\r\n";
			agent_log += "#log4j.appender.file_agent.layout.ConversionPattern=%-5p %d %C [%t] - %m%n\r\n";
			agent_log += "log4j.appender.file_agent.layout.ConversionPattern=%d{yy/MM/dd HH:mm:ss} %C [%t] - %m%n\r\n";

			fos.write((agent_log).getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			FileOutputStream fos = new FileOutputStream(new File("jnpc_log.properties"));
			String jnpc_log = "";
			jnpc_log += "# Available levels are DEBUG, INFO, WARN, ERROR, FATAL\r\n";
			jnpc_log += "log4j.rootLogger=OFF\r\n";
			jnpc_log += "\r\n";
			if (isEnable) {
				jnpc_log += "#log4j.logger.jnpc_log=OFF\r\n";
				jnpc_log += "log4j.logger.jnpc_log=DEBUG, std, file_jnpc\r\n";
			} else {
				jnpc_log += "log4j.logger.jnpc_log=OFF\r\n";
				jnpc_log += "#log4j.logger.jnpc_log=DEBUG, std, file_jnpc\r\n";
			}
			jnpc_log += "\r\n";
			jnpc_log += "# std is a ConsoleAppender\r\n";
			jnpc_log += "log4j.appender.std=org.apache.log4j.ConsoleAppender\r\n";
			jnpc_log += "log4j.appender.std.layout=org.apache.log4j.PatternLayout\r\n";
			jnpc_log += "#log4j.appender.std.layout.ConversionPattern=%d{yy/MM/dd HH:mm:ss} %C [%t] %x - %m%n\r\n";
			jnpc_log += "log4j.appender.std.layout.ConversionPattern=%m%n\r\n";
			jnpc_log += "\r\n";
			jnpc_log += "#file_jnpc\r\n";
			jnpc_log += "log4j.appender.file_jnpc=org.apache.log4j.DailyRollingFileAppender\r\n";
			jnpc_log += "log4j.appender.file_jnpc.datePattern='.'yyyy-MM-dd\r\n";
			jnpc_log += "log4j.appender.file_jnpc.append=false\r\n";
			jnpc_log += "log4j.appender.file_jnpc.file=log/jnpc.log\r\n";
			jnpc_log += "log4j.appender.file_jnpc.layout=org.apache.log4j.PatternLayout\r\n";
			jnpc_log += "#log4j.appender.file_jnpc.layout.ConversionPattern=%-5p %d %C [%t] - %m%n\r\n";
			jnpc_log += "log4j.appender.file_jnpc.layout.ConversionPattern=%d{yy/MM/dd HH:mm:ss} %C [%t] - %m%n\r\n";

			fos.write((jnpc_log).getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// wait up to 60 seconds for the watched config to take effect
		long startTime = System.currentTimeMillis();
		// Polls once a second until the watched level matches the request; disabling waits for an
		// explicit OFF. The 60-second cap matches log4j's default watch delay, so the call can
		// block that long.
		while ((isEnable && (log.getLevel() == null || log.getLevel() == Level.OFF)) || (!isEnable && log.getLevel() != Level.OFF)) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (((System.currentTimeMillis() - startTime) < 60000)) {
			} else {
				break;
			}
		}
	}

	public static boolean isNumberic(String str) {
		// Only ASCII digits pass; an empty string returns true since the loop never runs.
		byte[] chars = str.getBytes();

		for (int i = 0; i < chars.length; i++) {
			if ((chars[i] < 0x30) || (chars[i] > 0x39)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isIllegalcharacter(String str) {
		// True when the text holds any of '~', '|', '/' or ':'.
		if (str.indexOf('~') < 0 && str.indexOf('|') < 0 && str.indexOf('/') < 0 && str.indexOf(':') < 0) {

			return false;
		} else
			return true;
	}

	public static String[] getStringArrayByJSON(JSONArray jsonArray) {
		String[] stringArray = null;
		// A null array gives null; otherwise optString converts each element to text.
		if (jsonArray != null) {
			int length = jsonArray.length();
			stringArray = new String[length];
			for (int i = 0; i < length; i++) {
				stringArray[i] = jsonArray.optString(i);
			}
			return stringArray;
		}
		return stringArray;
	}

	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		// Input must have even length, read as pairs with the high nibble first: "1A2b" gives
		// {0x1A,0x2B}; an odd length throws when the last pair is read.
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}
}
