package xdr;

/**
 * NDMP error texts. An error travels as its NDMP error number shifted left 16 bits
 * (NDMP_ILLEGAL_STATE_ERR 19 is sent as 1245184), so NDMP_ERR_DESC[error >> 16] is its text.
 * Numbers 24 and 25 are the vendor errors of this server (snapshot and tape header).
 */
public class Ndmp {
	/**
	 * Position is the error number, so an entry must never be inserted or removed in the middle.
	 * An index outside 0..25 is not checked here and throws.
	 */
	public static final String[] NDMP_ERR_DESC = {
		"No error",							// 0  NDMP_NO_ERR
		"Not supported",					// 1  NDMP_NOT_SUPPORTED_ERR
		"Device busy",						// 2  NDMP_DEVICE_BUSY_ERR
		"Device opened",					// 3  NDMP_DEVICE_OPENED_ERR
		"Not authorized",					// 4  NDMP_NOT_AUTHORIZED_ERR
		"Permission denied",				// 5  NDMP_PERMISSION_ERR
		"Device not open",					// 6  NDMP_DEV_NOT_OPEN_ERR
		"I/O error",						// 7  NDMP_IO_ERR
		"Timeout",							// 8  NDMP_TIMEOUT_ERR
		"Illegal arguments",				// 9  NDMP_ILLEGAL_ARGS_ERR
		"No tape loaded",					// 10 NDMP_NO_TAPE_LOADED_ERR
		"Write protected",					// 11 NDMP_WRITE_PROTECT_ERR
		"End of file",						// 12 NDMP_EOF_ERR
		"End of media",						// 13 NDMP_EOM_ERR
		"File not found",					// 14 NDMP_FILE_NOT_FOUND_ERR
		"Bad file",							// 15 NDMP_BAD_FILE_ERR
		"No device",						// 16 NDMP_NO_DEVICE_ERR
		"No bus",							// 17 NDMP_NO_BUS_ERR
		"XDR decode error",					// 18 NDMP_XDR_DECODE_ERR
		"Illegal state",					// 19 NDMP_ILLEGAL_STATE_ERR
		"Undefined error",					// 20 NDMP_UNDEFINED_ERR
		"XDR encode error",					// 21 NDMP_XDR_ENCODE_ERR
		"No memory",						// 22 NDMP_NO_MEM_ERR
		"Connect error",					// 23 NDMP_CONNECT_ERR
		"Snapshot error",					// 24 snapshot could not be made
		"Tape header error"					// 25 no valid tape header on the medium
	};

	/** texts of the notify reasons, by notify type (the message code 0x501..0x504) */
	public static class NdmpErrReport {
		/**
		 * @param type notify message code: 1281 data halted, 1282 connected, 1283 mover halted,
		 * 1284 mover paused
		 * @param reason the reason carried by that notify
		 */
		public static String NdmpErrString(int type, int reason) {
			// Each table is indexed by the reason value, so the position of a text is its reason
			// number.
			String[] texts;
			switch (type) {
			case Cmd.NDMP_NOTIFY_DATA_HALTED:
				texts = new String[] {"N/A", "Data successful", "Data aborted", "Data internal error", "Data connect error"};
				break;
			case Cmd.NDMP_NOTIFY_CONNECTED:
				// Connected reasons start at 0 with a real text; the other tables use "N/A" for 0.
				texts = new String[] {"Connected", "Shutdown", "Refused"};
				break;
			case Cmd.NDMP_NOTIFY_MOVER_HALTED:
				texts = new String[] {"N/A", "Mover connect closed", "Mover aborted", "Mover internal error", "Mover connect error"};
				break;
			case Cmd.NDMP_NOTIFY_MOVER_PAUSED:
				texts = new String[] {"N/A", "Mover paused on end of media", "Mover paused on end of file", "Mover paused on seek", "Mover paused on media error", "Mover paused on end of window"};
				break;
			default:
				// An unknown type returns a text with both numbers instead of throwing.
				return "Unknown notify " + type + " reason " + reason;
			}
			// Covers negative and too-large reasons, e.g. mover paused with reason 6 gives
			// "Unknown reason 6".
			if (reason < 0 || reason >= texts.length)
				return "Unknown reason " + reason;
			return texts[reason];
		}
	}
}
