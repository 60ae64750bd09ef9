/*
 * Declares the NDMP message bodies and the structures nested in them as plain public-field holders
 * with no behaviour of their own. Structures come first and are embedded as fields or
 * length-prefixed arrays inside the messages. Every message class begins with an ndmp_header, so
 * the first 28 bytes of any encoded message are the header. A union field is typed Object and must
 * hold the class that matches its tag before encoding. Its tag field is declared just before it,
 * and that tag must be set to match. DeviceInfo at the end is a server-side holder and is never
 * encoded itself.
 */
package xdr;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * NDMP (version 3) messages and structures, plus the vendor IFT_ messages.
 * Xdr encodes and decodes them by reflection over the public fields in declaration order, so the
 * field order here is the wire order: int 4 bytes, long 8, String length + bytes padded to 4,
 * arrays length-prefixed (a name holding "fix<N>" is a fixed array of N without prefix), and a
 * field "<struct>_d_<tag>" is a union whose class is "<struct>_<value of tag>".
 * A message class is named after its code in Cmd plus _REQUEST or _REPLY, starts with the header
 * and, for a reply, continues with the error (after "invalid" for the two GET_STATE replies).
 */
public class Data {
	// ---- common types
	public static class ndmp_header {
		/**
		 * Seven ints, so an encoded header always takes 7 × 4 = 28 bytes, and every message adds
		 * its own fields after that.
		 */
		public int record_mark;
		public int sequence;
		public int time_stamp;
		public int message_type;
		/**
		 * Holds the message code from Cmd. Together with message_type, it tells the receiver which
		 * _REQUEST or _REPLY class to decode the remaining bytes into.
		 */
		public int message;
		public int reply_sequence;
		/**
		 * This header error is separate from the error int that reply bodies declare right after
		 * head, so a reply carries two error slots.
		 */
		public int error;
	}

	/**
	 * The only class here that implements Serializable. It alone can also pass through Java object
	 * serialization.
	 */
	public static class ndmp_pval implements Serializable {
		/**
		 * A pair such as name "TYPE" and value "dump" encodes as 4+4 bytes plus 4+4 bytes, 16
		 * bytes in all.
		 */
		public String name;
		public String value;
	}

	public static class ndmp_addr {
		/**
		 * The tag is declared before the union so that it is read first. Its value picks the class
		 * of the next field, for example 1 selects ndmp_addr_1.
		 */
		public int addr_type;
		public Object ndmp_addr_d_addr_type;
	}

	public static class ndmp_addr_1 {
		/**
		 * A plain byte[] with no fix<N> in its name, so it is length-prefixed. Four address bytes
		 * take 4 + 4 = 8 bytes, followed by the 4-byte port.
		 */
		public byte[] ip_addr;
		public int port;
	}

	public static class ndmp_auth_attr {
		public int auth_type;
		/**
		 * A fixed 64 bytes with no length in front. The whole struct therefore always encodes as 4
		 * + 64 = 68 bytes.
		 */
		public byte[] challenge_fix64;
	}

	public static class ndmp_auth_data {
		public int auth_type;
		/**
		 * With auth_type 1 this holds ndmp_auth_data_1 (id and clear password). With 2 it holds
		 * ndmp_auth_data_2 (id and a fixed 16-byte digest).
		 */
		public Object ndmp_auth_data_d_auth_type;
	}

	public static class ndmp_auth_data_1 {
		public String auth_id;
		public String auth_password;
	}

	public static class ndmp_auth_data_2 {
		public String auth_id;
		/**
		 * Exactly 16 bytes with no prefix, unlike auth_password in ndmp_auth_data_1, which is a
		 * length-prefixed string.
		 */
		public byte[] auth_digest_fix16;
	}

	public static class ndmp_butype_info {
		public String butype_name;
		/**
		 * A nested array of pairs. Each element encodes as two strings, after one count for the
		 * whole array.
		 */
		public ndmp_pval[] default_env;
		public int attrs;
	}

	public static class ndmp_fs_info {
		/**
		 * Comes before the strings and sizes, so moving it would shift every later field on the
		 * wire.
		 */
		public int invalid;
		public String fs_type;
		public String fs_logical_device;
		public String fs_physical_device;
		/**
		 * The five sizes are 8-byte longs, 40 bytes together, between the device strings and
		 * fs_env.
		 */
		public long total_size;
		public long used_size;
		public long avail_size;
		public long total_inodes;
		public long used_inodes;
		public ndmp_pval[] fs_env;
		public String fs_status;
	}

	public static class ndmp_device_capability {
		public String device;
		public int attr;
		public ndmp_pval[] capability;
	}

	public static class ndmp_device_info {
		public String model;
		/**
		 * An array of structs that each hold their own pval array, so a device list nests two
		 * levels of length prefixes.
		 */
		public ndmp_device_capability[] caplist;
	}

	public static class ndmp_name {
		public String original_path;
		public String destination_dir;
		public String new_name;
		public String other_name;
		/**
		 * The two longs come after the four strings. Their offsets therefore depend on the string
		 * lengths and are only known once the strings have been read.
		 */
		public long node;
		public long fh_info;
	}

	public static class ndmp_nt_path {
		public String nt_path;
		public String dos_path;
	}

	public static class ndmp_file_name {
		public int fs_type;
		/**
		 * With fs_type 0 or 2 the union holds a single string. With 1 it holds ndmp_file_name_1,
		 * whose ndmp_nt_path carries two strings.
		 */
		public Object ndmp_file_name_d_fs_type;
	}

	public static class ndmp_file_name_0 {
		public String name;
	}

	public static class ndmp_file_name_1 {
		public ndmp_nt_path name;
	}

	public static class ndmp_file_name_2 {
		public String name;
	}

	public static class ndmp_file_stat {
		/**
		 * Nine ints, one long and one final int give a fixed 48 bytes per stat.
		 */
		public int invalid;
		public int fs_type;
		public int ftype;
		public int mtime;
		public int atime;
		public int ctime;
		public int owner;
		public int group;
		public int fattr;
		public long size;
		public int links;
	}

	public static class ndmp_file {
		/**
		 * Names and stats are separate length-prefixed arrays, so a file can carry a different
		 * count of each.
		 */
		public ndmp_file_name[] names;
		public ndmp_file_stat[] stats;
		public long node;
		public long fh_info;
		public long fh_size;
	}

	public static class ndmp_dir {
		public ndmp_file_name[] names;
		public long node;
		public long parent;
	}

	public static class ndmp_node {
		public ndmp_file_stat[] stats;
		public long node;
		public long fh_info;
	}

	// ---- connect
	public static class NDMP_CONNECT_OPEN_REQUEST {
		public ndmp_header head;
		/**
		 * A single int after the 28-byte header, so this request is 32 bytes on the wire.
		 */
		public int protocol_version;
	}

	public static class NDMP_CONNECT_OPEN_REPLY {
		public ndmp_header head;
		/**
		 * Reply layout used by most replies: header, then the body error, then any result fields.
		 */
		public int error;
	}

	public static class NDMP_CONNECT_CLIENT_AUTH_REQUEST {
		public ndmp_header head;
		public ndmp_auth_data auth_data;
	}

	public static class NDMP_CONNECT_CLIENT_AUTH_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class NDMP_CONNECT_CLOSE_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_CONNECT_SERVER_AUTH_REQUEST {
		public ndmp_header head;
		public ndmp_auth_attr client_attr;
	}

	public static class NDMP_CONNECT_SERVER_AUTH_REPLY {
		public ndmp_header head;
		public int error;
		/**
		 * Decoding this union needs the auth_type inside server_result, which is read from the
		 * bytes after error.
		 */
		public ndmp_auth_data server_result;
	}

	// ---- config
	public static class NDMP_CONFIG_GET_HOST_INFO_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_CONFIG_GET_HOST_INFO_REPLY {
		public ndmp_header head;
		public int error;
		public String hostname;
		public String os_type;
		public String os_vers;
		public String hostid;
	}

	public static class NDMP_CONFIG_GET_CONNECTION_TYPE_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_CONFIG_GET_CONNECTION_TYPE_REPLY {
		public ndmp_header head;
		public int error;
		/**
		 * An int array, so two address types encode as a count plus two ints, 12 bytes.
		 */
		public int[] addr_types;
	}

	public static class NDMP_CONFIG_GET_AUTH_ATTR_REQUEST {
		public ndmp_header head;
		public int auth_type;
	}

	public static class NDMP_CONFIG_GET_AUTH_ATTR_REPLY {
		public ndmp_header head;
		public int error;
		/**
		 * Uses the fixed 68-byte ndmp_auth_attr, so the body after error has a known size.
		 */
		public ndmp_auth_attr server_attr;
	}

	public static class NDMP_CONFIG_GET_BUTYPE_INFO_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_CONFIG_GET_BUTYPE_INFO_REPLY {
		public ndmp_header head;
		public int error;
		/**
		 * Each element carries a name, a pval array and an attrs int, in that order.
		 */
		public ndmp_butype_info[] butype_info;
	}

	public static class NDMP_CONFIG_GET_FS_INFO_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_CONFIG_GET_FS_INFO_REPLY {
		public ndmp_header head;
		public int error;
		public ndmp_fs_info[] fs_info;
	}

	public static class NDMP_CONFIG_GET_TAPE_INFO_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_CONFIG_GET_TAPE_INFO_REPLY {
		public ndmp_header head;
		public int error;
		public ndmp_device_info[] tape_info;
	}

	public static class NDMP_CONFIG_GET_SCSI_INFO_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_CONFIG_GET_SCSI_INFO_REPLY {
		public ndmp_header head;
		public int error;
		public ndmp_device_info[] scsi_info;
	}

	public static class NDMP_CONFIG_GET_SERVER_INFO_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_CONFIG_GET_SERVER_INFO_REPLY {
		public ndmp_header head;
		public int error;
		public String vendor_name;
		public String product_name;
		public String revision_number;
		/**
		 * Comes after three strings, so its offset depends on their lengths.
		 */
		public int[] auth_type;
	}

	// ---- scsi
	public static class NDMP_SCSI_OPEN_REQUEST {
		public ndmp_header head;
		public String device;
		public int mode;
	}

	public static class NDMP_SCSI_OPEN_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class NDMP_SCSI_CLOSE_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_SCSI_CLOSE_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class NDMP_SCSI_GET_STATE_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_SCSI_GET_STATE_REPLY {
		public ndmp_header head;
		public int error;
		/**
		 * Three ints after error give the SCSI target as controller, id and lun.
		 */
		public int target_controller;
		public int target_id;
		public int target_lun;
	}

	public static class NDMP_SCSI_SET_TARGET_REQUEST {
		public ndmp_header head;
		public String device;
		public int target_controller;
		public int target_id;
		public int target_lun;
	}

	public static class NDMP_SCSI_SET_TARGET_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class NDMP_SCSI_RESET_DEVICE_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_SCSI_RESET_DEVICE_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class NDMP_SCSI_RESET_BUS_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_SCSI_RESET_BUS_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class NDMP_SCSI_EXECUTE_CDB_REQUEST {
		public ndmp_header head;
		public int flags;
		public int timeout;
		/**
		 * datain_len is a plain int that sets how much data is asked for. cdb and dataout are
		 * length-prefixed byte arrays, so a 6-byte cdb takes 4 + 6 + 2 padding = 12 bytes.
		 */
		public int datain_len;
		public byte[] cdb;
		public byte[] dataout;
	}

	public static class NDMP_SCSI_EXECUTE_CDB_REPLY {
		public ndmp_header head;
		public int error;
		public int status;
		/**
		 * The reply puts the status and dataout_len ints first, then the two byte arrays,
		 * mirroring the request in reverse.
		 */
		public int dataout_len;
		public byte[] datain;
		public byte[] ext_sense;
	}

	// ---- tape
	public static class NDMP_TAPE_OPEN_REQUEST {
		public ndmp_header head;
		public String device;
		public int mode;
	}

	public static class NDMP_TAPE_OPEN_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class NDMP_TAPE_CLOSE_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_TAPE_CLOSE_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class NDMP_TAPE_GET_STATE_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_TAPE_GET_STATE_REPLY {
		public ndmp_header head;
		/**
		 * After the header, the body is six ints (24 bytes), three longs (24) and partition (4),
		 * 52 bytes, so the whole reply is 80 bytes.
		 */
		public int invalid;
		public int error;
		public int flags;
		public int file_num;
		public int soft_errors;
		public int block_size;
		public long blockno;
		public long total_space;
		public long space_remain;
		public int partition;
	}

	public static class NDMP_TAPE_MTIO_REQUEST {
		public ndmp_header head;
		public int tape_op;
		/**
		 * Two ints: the MTIO operation code and how many times to apply it. The reply reports the
		 * part not done in resid_count.
		 */
		public int count;
	}

	public static class NDMP_TAPE_MTIO_REPLY {
		public ndmp_header head;
		public int error;
		public int resid_count;
	}

	public static class NDMP_TAPE_WRITE_REQUEST {
		public ndmp_header head;
		/**
		 * The only body field, so the request is 28 bytes of header plus 4 bytes of length plus
		 * the padded data.
		 */
		public byte[] data_out;
	}

	public static class NDMP_TAPE_WRITE_REPLY {
		public ndmp_header head;
		public int error;
		public int count;
	}

	public static class NDMP_TAPE_READ_REQUEST {
		public ndmp_header head;
		public int count;
	}

	public static class NDMP_TAPE_READ_REPLY {
		public ndmp_header head;
		public int error;
		public int status;
		/**
		 * status sits between error and data_in, so the data bytes begin 40 bytes into the reply,
		 * not counting padding.
		 */
		public byte[] data_in;
	}

	public static class NDMP_TAPE_EXECUTE_CDB_REQUEST {
		public ndmp_header head;
		public int flags;
		public int timeout;
		public int datain_len;
		public byte[] cdb;
		public byte[] dataout;
	}

	public static class NDMP_TAPE_EXECUTE_CDB_REPLY {
		public ndmp_header head;
		public int error;
		public int status;
		public int dataout_len;
		/**
		 * The same layout as the SCSI EXECUTE_CDB reply, so the two can be filled the same way
		 * field by field.
		 */
		public byte[] datain;
		public byte[] ext_sense;
	}

	// ---- data
	public static class NDMP_DATA_GET_STATE_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_DATA_GET_STATE_REPLY {
		public ndmp_header head;
		/**
		 * As in the tape GET_STATE reply, invalid precedes error here. Code that reads error at a
		 * fixed offset must skip 4 extra bytes for these two replies.
		 */
		public int invalid;
		public int error;
		public int operation;
		public int state;
		public int halt_reason;
		public long bytes_processed;
		public long est_bytes_remain;
		public int est_time_remain;
		/**
		 * A union nested mid-message. Every field after it moves with the size of the addr_type's
		 * class.
		 */
		public ndmp_addr data_connection_addr;
		public long read_offset;
		public long read_length;
	}

	public static class NDMP_DATA_START_BACKUP_REQUEST {
		public ndmp_header head;
		public String bu_type;
		/**
		 * In START_BACKUP, bu_type comes before env.
		 */
		public ndmp_pval[] env;
	}

	public static class NDMP_DATA_START_BACKUP_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class NDMP_DATA_START_RECOVER_REQUEST {
		public ndmp_header head;
		public ndmp_pval[] env;
		/**
		 * Here env and nlist come before bu_type, the opposite order to START_BACKUP. The two
		 * classes cannot share field order.
		 */
		public ndmp_name[] nlist;
		public String bu_type;
	}

	public static class NDMP_DATA_START_RECOVER_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class NDMP_DATA_ABORT_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_DATA_ABORT_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class NDMP_DATA_GET_ENV_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_DATA_GET_ENV_REPLY {
		public ndmp_header head;
		public int error;
		public ndmp_pval[] env;
	}

	public static class NDMP_DATA_STOP_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_DATA_STOP_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class NDMP_DATA_LISTEN_REQUEST {
		public ndmp_header head;
		public int addr_type;
	}

	public static class NDMP_DATA_LISTEN_REPLY {
		public ndmp_header head;
		public int error;
		/**
		 * Filled by the server with the address the client then passes in an
		 * NDMP_DATA_CONNECT_REQUEST or NDMP_MOVER_CONNECT_REQUEST.
		 */
		public ndmp_addr data_connection_addr;
	}

	public static class NDMP_DATA_CONNECT_REQUEST {
		public ndmp_header head;
		public ndmp_addr addr;
	}

	public static class NDMP_DATA_CONNECT_REPLY {
		public ndmp_header head;
		public int error;
	}

	// ---- notify (server to client, no reply)
	public static class NDMP_NOTIFY_DATA_HALTED_REQUEST {
		public ndmp_header head;
		/**
		 * Ndmp.NdmpErrString maps this reason for code 1281. For example, 2 gives "Data aborted"
		 * and 5 gives "Unknown reason 5".
		 */
		public int reason;
		public String text_reason;
	}

	public static class NDMP_NOTIFY_CONNECTED_REQUEST {
		public ndmp_header head;
		/**
		 * For code 1282, 0 is "Connected", 1 "Shutdown" and 2 "Refused". protocol_version follows
		 * as a separate int.
		 */
		public int reason;
		public int protocol_version;
		public String text_reason;
	}

	public static class NDMP_NOTIFY_MOVER_HALTED_REQUEST {
		public ndmp_header head;
		/**
		 * For code 1283, reason 1 reads "Mover connect closed" through NdmpErrString.
		 */
		public int reason;
		public String text_reason;
	}

	public static class NDMP_NOTIFY_MOVER_PAUSED_REQUEST {
		public ndmp_header head;
		/**
		 * For code 1284, reason 1 reads "Mover paused on end of media" and 5 "Mover paused on end
		 * of window". The 8-byte seek_position follows.
		 */
		public int reason;
		public long seek_position;
	}

	public static class NDMP_NOTIFY_DATA_READ_REQUEST {
		public ndmp_header head;
		public long offset;
		/**
		 * Two longs, the same pair of fields that NDMP_MOVER_READ_REQUEST sends.
		 */
		public long length;
	}

	// ---- log (server to client, no reply)
	public static class NDMP_LOG_FILE_REQUEST {
		public ndmp_header head;
		public String name;
		public int fs_type;
		/**
		 * In this request, error is a body field that comes after name and fs_type, not right
		 * after the header as in replies.
		 */
		public int error;
	}

	public static class NDMP_LOG_MESSAGE_REQUEST {
		public ndmp_header head;
		public int log_type;
		public int message_id;
		public String entry;
	}

	// ---- file history (server to client, no reply)
	public static class NDMP_FH_ADD_FILE_REQUEST {
		public ndmp_header head;
		/**
		 * Each file nests a names array of unions and a stats array, so one message can carry many
		 * entries at variable length.
		 */
		public ndmp_file[] files;
	}

	public static class NDMP_FH_ADD_DIR_REQUEST {
		public ndmp_header head;
		public ndmp_dir[] dirs;
	}

	public static class NDMP_FH_ADD_NODE_REQUEST {
		public ndmp_header head;
		public ndmp_node[] nodes;
	}

	// ---- mover
	public static class NDMP_MOVER_GET_STATE_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_MOVER_GET_STATE_REPLY {
		public ndmp_header head;
		/**
		 * Unlike the tape and data GET_STATE replies, error comes directly after head, with no
		 * invalid field.
		 */
		public int error;
		public int state;
		public int pause_reason;
		public int halt_reason;
		public int record_size;
		public int record_num;
		public long data_written;
		public long seek_position;
		public long bytes_left_to_read;
		public long window_offset;
		public long window_length;
		/**
		 * Last field, so its variable size shifts nothing after it.
		 */
		public ndmp_addr data_connection_addr;
	}

	public static class NDMP_MOVER_LISTEN_REQUEST {
		public ndmp_header head;
		public int mode;
		/**
		 * mode precedes addr_type. The reply returns the resulting connect_addr union.
		 */
		public int addr_type;
	}

	public static class NDMP_MOVER_LISTEN_REPLY {
		public ndmp_header head;
		public int error;
		public ndmp_addr connect_addr;
	}

	public static class NDMP_MOVER_CONTINUE_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_MOVER_CONTINUE_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class NDMP_MOVER_ABORT_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_MOVER_ABORT_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class NDMP_MOVER_STOP_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_MOVER_STOP_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class NDMP_MOVER_SET_WINDOW_REQUEST {
		public ndmp_header head;
		public long offset;
		/**
		 * Two 8-byte longs, so the request is 28 + 16 = 44 bytes.
		 */
		public long length;
	}

	public static class NDMP_MOVER_SET_WINDOW_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class NDMP_MOVER_READ_REQUEST {
		public ndmp_header head;
		public long offset;
		public long length;
	}

	public static class NDMP_MOVER_READ_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class NDMP_MOVER_CLOSE_REQUEST {
		public ndmp_header head;
	}

	public static class NDMP_MOVER_CLOSE_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class NDMP_MOVER_SET_RECORD_SIZE_REQUEST {
		public ndmp_header head;
		/**
		 * A single int after the header.
		 */
		public int len;
	}

	public static class NDMP_MOVER_SET_RECORD_SIZE_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class NDMP_MOVER_CONNECT_REQUEST {
		public ndmp_header head;
		public int mode;
		/**
		 * mode comes before the address union, the opposite order to how the listen request puts
		 * mode before addr_type and gets the address back.
		 */
		public ndmp_addr addr;
	}

	public static class NDMP_MOVER_CONNECT_REPLY {
		public ndmp_header head;
		public int error;
	}

	// ---- vendor messages
	public static class IFT_TAPE_START_SCANTASK_REQUEST {
		public ndmp_header head;
	}

	public static class IFT_TAPE_START_SCANTASK_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class IFT_TAPE_STOP_SCANTASK_REQUEST {
		public ndmp_header head;
	}

	public static class IFT_TAPE_STOP_SCANTASK_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class IFT_NOTIFY_TASK_RECORD_REQUEST {
		public ndmp_header head;
		public int stop_reason;
		public int file_offset;
		/**
		 * Two ints, then the length-prefixed record bytes.
		 */
		public byte[] record;
	}

	public static class IFT_SERVER_DIR_VIEW_REQUEST {
		public ndmp_header head;
		public String dir_name;
		/**
		 * An int mask that comes after the variable-length dir_name.
		 */
		public int file_type_mask;
	}

	public static class IFT_SERVER_DIR_VIEW_REPLY {
		public ndmp_header head;
		public int error;
		/**
		 * The directory listing comes back as raw bytes, and their layout is not defined here.
		 */
		public byte[] file_name_data;
	}

	public static class IFT_FILE_OPEN_REQUEST {
		public ndmp_header head;
		public String device;
		public int mode;
	}

	public static class IFT_FILE_OPEN_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class IFT_FILE_CLOSE_REQUEST {
		public ndmp_header head;
	}

	public static class IFT_FILE_CLOSE_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class IFT_FILE_READ_REQUEST {
		public ndmp_header head;
		public int count;
	}

	public static class IFT_FILE_READ_REPLY {
		public ndmp_header head;
		public int error;
		/**
		 * Unlike NDMP_TAPE_READ_REPLY, no status int sits between error and data_in.
		 */
		public byte[] data_in;
	}

	public static class IFT_FILE_WRITE_REQUEST {
		public ndmp_header head;
		public byte[] data_out;
	}

	public static class IFT_FILE_WRITE_REPLY {
		public ndmp_header head;
		public int error;
		/**
		 * count reports the amount written, as in NDMP_TAPE_WRITE_REPLY.
		 */
		public int count;
	}

	public static class IFT_FILE_CREATE_REQUEST {
		public ndmp_header head;
		public String device;
	}

	public static class IFT_FILE_CREATE_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class IFT_FILE_START_SCANTASK_REQUEST {
		public ndmp_header head;
		public String path;
	}

	public static class IFT_FILE_START_SCANTASK_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class IFT_FILE_STOP_SCANTASK_REQUEST {
		public ndmp_header head;
	}

	public static class IFT_FILE_STOP_SCANTASK_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class IFT_SCHEDULE_ADD_REQUEST {
		public ndmp_header head;
		/**
		 * count travels as its own int, apart from the length prefix that obj_data carries.
		 */
		public int count;
		public byte[] obj_data;
	}

	public static class IFT_SCHEDULE_ADD_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class IFT_SCHEDULE_2ADD_REQUEST {
		public ndmp_header head;
		public int count;
		/**
		 * One extra int, flag, sits between count and obj_data compared with
		 * IFT_SCHEDULE_ADD_REQUEST.
		 */
		public int flag;
		public byte[] obj_data;
	}

	public static class IFT_SCHEDULE_DEL_REQUEST {
		public ndmp_header head;
		public int count;
		public byte[] obj_data;
	}

	public static class IFT_SCHEDULE_DEL_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class IFT_SCHEDULE_GETALL_REQUEST {
		public ndmp_header head;
		public int start_index;
	}

	public static class IFT_SCHEDULE_GETALL_REPLY {
		public ndmp_header head;
		public int error;
		/**
		 * Two ints come before obj_data, so the data starts at byte 44 of the reply.
		 */
		public int return_count;
		public int total_count;
		public byte[] obj_data;
	}

	public static class IFT_SCHEDULE_GETOLD_REQUEST {
		public ndmp_header head;
		/**
		 * A single int, as in IFT_SCHEDULE_GETALL_REQUEST.
		 */
		public int start_index;
	}

	public static class IFT_SCHEDULE_GETOLD_REPLY {
		public ndmp_header head;
		public int error;
		public int return_count;
		public int total_count;
		public byte[] obj_data;
	}

	public static class IFT_SCHEDULE_UPDATE_PWD_REQUEST {
		public ndmp_header head;
		/**
		 * The sole body field, length-prefixed raw bytes.
		 */
		public byte[] obj_data;
	}

	public static class IFT_SCHEDULE_UPDATE_PWD_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class IFT_SCHEDULE_RESET_REQUEST {
		public ndmp_header head;
	}

	public static class IFT_SCHEDULE_RESET_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class IFT_SCHEDULE_TIMEZONE_REQUEST {
		public ndmp_header head;
		/**
		 * A length-prefixed string, such as a 5-character value taking 4 + 5 + 3 padding = 12
		 * bytes.
		 */
		public String timezone;
	}

	public static class IFT_SCHEDULE_TIMEZONE_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class IFT_SNAPSHOT_CREATE_REQUEST {
		public ndmp_header head;
		public String backup_path;
		public String snapshot_str;
	}

	public static class IFT_SNAPSHOT_CREATE_REPLY {
		public ndmp_header head;
		public int error;
		/**
		 * A variable string followed by an 8-byte long, so snapshot_time's offset depends on the
		 * path length.
		 */
		public String new_backup_path;
		public long snapshot_time;
	}

	public static class IFT_WRITE_TAPE_HEADER_REQUEST {
		public ndmp_header head;
		/**
		 * An 8-byte long, so the request is 36 bytes.
		 */
		public long UID;
	}

	public static class IFT_WRITE_TAPE_HEADER_REPLY {
		public ndmp_header head;
		public int error;
		public String version;
		/**
		 * The read and write tape header replies share this layout: error, a version string, then
		 * the long UID.
		 */
		public long UID;
	}

	public static class IFT_READ_TAPE_HEADER_REQUEST {
		public ndmp_header head;
		/**
		 * A plain int flag, the only body field.
		 */
		public int force;
	}

	public static class IFT_READ_TAPE_HEADER_REPLY {
		public ndmp_header head;
		public int error;
		public String version;
		public long UID;
	}

	public static class IFT_NOTIFY_SCHEDULE_REQUEST {
		public ndmp_header head;
		/**
		 * The single body field is one string, not an array.
		 */
		public String DeviceIDList;
	}

	public static class IFT_NOTIFY_EVENT_REQUEST {
		public ndmp_header head;
		/**
		 * An 8-byte long, while the event requests below use 4-byte int indexes.
		 */
		public long index;
	}

	public static class IFT_GET_EVENT_REQUEST {
		public ndmp_header head;
		public int st_index;
		public int count;
	}

	public static class IFT_GET_EVENT_REPLY {
		public ndmp_header head;
		public int error;
		public int return_count;
		/**
		 * return_count is sent beside the byte data as its own int.
		 */
		public byte[] data;
	}

	public static class IFT_REMOVE_EVENT_REQUEST {
		public ndmp_header head;
		/**
		 * An int start index, the same width as st_index in IFT_GET_EVENT_REQUEST.
		 */
		public int st_index;
	}

	public static class IFT_REMOVE_EVENT_REPLY {
		public ndmp_header head;
		public int error;
	}

	public static class IFT_CONNECT_BROKEN_REQUEST {
		/**
		 * Header only, 28 bytes on the wire.
		 */
		public ndmp_header head;
	}


	// ---- server side only, not sent as such
	/** a device found by TapeScsiHandle.scanDevice: model and its device names */
	public static class DeviceInfo {
		/**
		 * The model string that pairs with the device names gathered in caplist.
		 */
		public String model;
		/**
		 * A raw ArrayList, so it takes elements of any type. It is created on construction, so
		 * callers can add to it without a null check.
		 */
		public ArrayList caplist = new ArrayList();
	}
}
