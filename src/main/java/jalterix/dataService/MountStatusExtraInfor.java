package jalterix.dataService;

import jalterix.Device;
import tool.Tool;

/**
 * The mount status extra information block of a SAS, media extent, BAS or SMS (from its
 * MountStatusExtraInfor offset to the end of the object data):
 * bytes 0-1 length, byte 4 mount flags (bits 0-3 mount completion status, bit 4 mount failure
 * encountered, bits 5-6 SC consistency check result, bit 7 data suspect), bytes 10-11 offset of the
 * consistency check extra information, which starts 4 bytes past that offset.
 */
public class MountStatusExtraInfor {

	public byte[] source;
	Device device;
	public CheckExtraInfor checkExtraInfor;

	public MountStatusExtraInfor(byte[] source, Device device) {
		this.source = source;
		this.device = device;
		int sceio = getSCEIO();
		// checkExtraInfor stays null when the offset is 0 or lies past the end. When sceio + 4
		// equals the length, the slice is empty.
		if (sceio != 0 && sceio + 4 <= source.length) {
			// The slice runs to the end of source, not to getLength(). For example, 40 bytes with
			// offset 20 gives bytes 24-39.
			checkExtraInfor = new CheckExtraInfor(Tool.getByte(source, sceio + 4, source.length - sceio - 4));
		}
	}

	public int getLength() {
		return Tool.getInt(source, 0, 2);
	}

	/**
	 * The whole mount flag byte; callers take bits 0-3 for the completion status.
	 */
	public int getMountCompletionStatus() {
		return Tool.getInt(source, 4, 1);
	}

	public int getMountCompStatusCode() {
		return Tool.getBitValue(getMountCompletionStatus(), 0, 3);
	}

	public String getFailureEncounteredString() {
		return (Tool.getBitValue(getMountCompletionStatus(), 4, 4) == 1) ? "Yes" : "No";
	}

	public String getConsCheckResultString() {
		switch (Tool.getBitValue(getMountCompletionStatus(), 5, 6)) {
		case 0:
			return "Not Checked";
		case 1:
			return "Consistent";
		case 2:
			return "Inconsistencies Corrected";
		default:
			// Any value other than 0, 1 or 2 is reported as inconsistencies found.
			return "Inconsistencies Found";
		}
	}

	public String getDataSuspectedString() {
		return (Tool.getBitValue(getMountCompletionStatus(), 7, 7) == 1) ? "Yes" : "No";
	}

	/**
	 * Offset of the consistency check extra information; 0 when there is none.
	 */
	public int getSCEIO() {
		// A source shorter than 12 bytes cannot hold bytes 10-11, so it counts as having no extra
		// information.
		if (source == null || source.length < 12)
			return 0;
		return Tool.getInt(source, 10, 2);
	}

	/**
	 * The consistency check extra information: bits 5-7 of the 2 bytes at 0 are the operation
	 * code, the 4 bytes at 2 hold the percentage (bits 0-7) and the progress state (bits 8-15).
	 */
	public static class CheckExtraInfor {
		byte[] scei;

		public CheckExtraInfor(byte[] scei) {
			this.scei = scei;
		}

		public byte[] getSCEI() {
			return scei;
		}

		public String getSCEIString() {
			return Tool.getHexBytesString(scei);
		}
	}
}
