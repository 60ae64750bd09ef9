package jalterix;

/**
 * Runs one firmware download of FirmwareDown in its own thread: to the controller, to one disk, or
 * to one SBOD enclosure. The download methods of FirmwareDown write the progress into status
 * (1 = file is sending, 2 = firmware is downloading, 0 = downloaded) and statusstring.
 */
public class DownloadFirmwareThread extends Thread {
	public static final int CONTROLLER = 0;
	public static final int DISK = 1;
	public static final int SBOD = 2;

	FirmwareDown firmwareDown;
	public int type;
	public int logChlNo;
	public int phyChlNo;
	public int deviceId;
	public int lun;
	String filename;

	/**
	 * Starts at 1 so a poll made before run reaches the download already reads "file is sending";
	 * only a failed download sets -1.
	 */
	public int status = 1;
	public String statusstring = "";

	public DownloadFirmwareThread(FirmwareDown firmwareDown, int type, int logChlNo, int phyChlNo, int deviceId, int lun, String filename) {
		this.firmwareDown = firmwareDown;
		this.type = type;
		this.logChlNo = logChlNo;
		this.phyChlNo = phyChlNo;
		this.deviceId = deviceId;
		this.lun = lun;
		this.filename = filename;
	}

	public void run() {
		boolean ok;
		switch (type) {
		case CONTROLLER:
			// The controller download uses only the file; the channel, ID and LUN fields are not
			// passed.
			ok = firmwareDown.downloadtoController(this, filename);
			break;
		case DISK:
			ok = firmwareDown.downloadtoDisk(this, logChlNo, deviceId, lun, filename);
			break;
		case SBOD:
			ok = firmwareDown.downloadtoSBod(this, logChlNo, deviceId, lun, filename);
			break;
		// An unknown type downloads nothing and is reported as failed.
		default:
			ok = false;
			break;
		}
		// a download that stops on an error leaves its last progress in place; mark it failed
		if (!ok) {
			status = -1;
			statusstring = "firmware download failed";
		}
	}
}
