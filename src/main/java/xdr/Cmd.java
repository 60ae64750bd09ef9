/*
 * Gathers the integer message codes for NDMP requests and notifications, plus a run of vendor
 * extension codes, into one namespace so that code which builds or dispatches messages can compare
 * a code against a name instead of a bare number. Each standard group shares its upper byte: for
 * example, every tape code is 0x3xx and every mover code is 0xaxx, so code >> 8 gives the group.
 * There are no methods and no state, and every value is a compile-time constant.
 */
package xdr;

/**
 * Fields declared in an interface are implicitly public, static and final, so the modifiers
 * written below change nothing. A class that implements Cmd can use these names unqualified, while
 * any other class writes Cmd.NAME.
 */
public interface Cmd 
{
    // Connection Class
    static final int NDMP_CONNECT_OPEN = 0x900;
    static final int NDMP_CONNECT_CLIENT_AUTH = 0x901;
    static final int NDMP_CONNECT_CLOSE = 0x902;
    static final int NDMP_CONNECT_SERVER_AUTH  = 0x903;
    
    // Configuration Class
    static final int NDMP_CONFIG_GET_HOST_INFO = 0x100;
    static final int NDMP_CONFIG_GET_CONNECTION_TYPE = 0x102;
    static final int NDMP_CONFIG_GET_AUTH_ATTR = 0x103;
    static final int NDMP_CONFIG_GET_BUTYPE_INFO = 0x104;
    static final int NDMP_CONFIG_GET_FS_INFO = 0x105;
    static final int NDMP_CONFIG_GET_TAPE_INFO = 0x106;
    static final int NDMP_CONFIG_GET_SCSI_INFO = 0x107;
    static final int NDMP_CONFIG_GET_SERVER_INFO = 0x108;

    // SCSI Class
    static final int NDMP_SCSI_OPEN = 0x200;
    static final int NDMP_SCSI_CLOSE = 0x201;
    static final int NDMP_SCSI_GET_STATE = 0x202;
    static final int NDMP_SCSI_SET_TARGET = 0x203;
    static final int NDMP_SCSI_RESET_DEVICE = 0x204;
    static final int NDMP_SCSI_RESET_BUS  = 0x205;
    static final int NDMP_SCSI_EXECUTE_CDB = 0x206;
    
    // Tape Class
    static final int NDMP_TAPE_OPEN = 0x300;
    static final int NDMP_TAPE_CLOSE = 0x301;
    static final int NDMP_TAPE_GET_STATE = 0x302;
    static final int NDMP_TAPE_MTIO = 0x303;
    static final int NDMP_TAPE_WRITE = 0x304;
    static final int NDMP_TAPE_READ = 0x305;
    static final int NDMP_TAPE_EXECUTE_CDB = 0x307;

    // Data Class
    static final int NDMP_DATA_GET_STATE = 0x400;
    static final int NDMP_DATA_START_BACKUP = 0x401;
    static final int NDMP_DATA_START_RECOVER = 0x402;
    static final int NDMP_DATA_ABORT = 0x403;
    static final int NDMP_DATA_GET_ENV = 0x404;
    static final int NDMP_DATA_STOP = 0x407;
    static final int NDMP_DATA_LISTEN = 0x409;
    static final int NDMP_DATA_CONNECT = 0x40a;

    // Notify Class
    static final int NDMP_NOTIFY_DATA_HALTED = 0x501;
    static final int NDMP_NOTIFY_CONNECTED = 0x502;
    static final int NDMP_NOTIFY_MOVER_HALTED = 0x503;
    static final int NDMP_NOTIFY_MOVER_PAUSED = 0x504;
    static final int NDMP_NOTIFY_DATA_READ = 0x505;
  
    // Log Class      
    static final int NDMP_LOG_FILE = 0x602;
    static final int NDMP_LOG_MESSAGE = 0x603;

    // FileHistory Class
    static final int NDMP_FH_ADD_FILE = 0x703;
    static final int NDMP_FH_ADD_DIR = 0x704;
    static final int NDMP_FH_ADD_NODE = 0x705;
	
    // Mover Class
    static final int NDMP_MOVER_GET_STATE = 0xa00;
    static final int NDMP_MOVER_LISTEN = 0xa01;
    static final int NDMP_MOVER_CONTINUE = 0xa02;
    static final int NDMP_MOVER_ABORT = 0xa03;
    static final int NDMP_MOVER_STOP = 0xa04;
    static final int NDMP_MOVER_SET_WINDOW = 0xa05;
    static final int NDMP_MOVER_READ = 0xa06;
    static final int NDMP_MOVER_CLOSE = 0xa07;
    static final int NDMP_MOVER_SET_RECORD_SIZE = 0xa08;
    static final int NDMP_MOVER_CONNECT = 0xa09;
	
    /**
     * Each vendor code below is this base plus a small offset. That keeps every vendor code above
     * all the standard codes, which stay below 0xb00.
     */
    static final int NDMP_VENDORS_BASE =  0xf000;
    /**
     * The reserved base 0xff00 lies above every vendor code here, since the highest is 0xf01c.
     */
    static final int NDMP_RESERVED_BASE = 0xff00;
    
    /**
     * Offsets start at 1, so no vendor code equals NDMP_VENDORS_BASE itself; this first one is
     * 0xf001, which is 61441 in decimal.
     */
    static final int IFT_TAPE_START_SCANTASK   = (NDMP_VENDORS_BASE + 1);
    static final int IFT_TAPE_STOP_SCANTASK    = (NDMP_VENDORS_BASE + 2);
    static final int IFT_NOTIFY_TASK_RECORD    = (NDMP_VENDORS_BASE + 3);
    static final int IFT_SERVER_DIR_VIEW       = (NDMP_VENDORS_BASE + 4);
    static final int IFT_FILE_OPEN             = (NDMP_VENDORS_BASE + 5);
    static final int IFT_FILE_CLOSE            = (NDMP_VENDORS_BASE + 6);
    static final int IFT_FILE_READ             = (NDMP_VENDORS_BASE + 7);
    static final int IFT_FILE_WRITE            = (NDMP_VENDORS_BASE + 8);
    static final int IFT_FILE_CREATE           = (NDMP_VENDORS_BASE + 9);
    static final int IFT_FILE_START_SCANTASK   = (NDMP_VENDORS_BASE + 10);
    static final int IFT_FILE_STOP_SCANTASK    = (NDMP_VENDORS_BASE + 11);
    static final int IFT_SCHEDULE_ADD          = (NDMP_VENDORS_BASE + 12);
    static final int IFT_SCHEDULE_DEL          = (NDMP_VENDORS_BASE + 13);
    static final int IFT_SCHEDULE_GETALL       = (NDMP_VENDORS_BASE + 14);
    static final int IFT_SNAPSHOT_CREATE       = (NDMP_VENDORS_BASE + 15);
    static final int IFT_SNAPSHOT_DEL          = (NDMP_VENDORS_BASE + 16);
    static final int IFT_WRITE_TAPE_HEADER     = (NDMP_VENDORS_BASE + 17);
    static final int IFT_NOTIFY_SCHEDULE       = (NDMP_VENDORS_BASE + 18);
    static final int IFT_NOTIFY_EVENT          = (NDMP_VENDORS_BASE + 19);
    static final int IFT_GET_EVENT             = (NDMP_VENDORS_BASE + 20);
    static final int IFT_REMOVE_EVENT          = (NDMP_VENDORS_BASE + 21);
    static final int IFT_READ_TAPE_HEADER      = (NDMP_VENDORS_BASE + 22);
    static final int IFT_CONNECT_BROKEN        = (NDMP_VENDORS_BASE + 23);
    static final int IFT_SCHEDULE_2ADD         = (NDMP_VENDORS_BASE + 24);
    static final int IFT_SCHEDULE_GETOLD       = (NDMP_VENDORS_BASE + 25);
    static final int IFT_SCHEDULE_UPDATE_PWD   = (NDMP_VENDORS_BASE + 26);
    static final int IFT_SCHEDULE_RESET        = (NDMP_VENDORS_BASE + 27);
    /**
     * The last offset, 28, gives 0xf01c (61468). A new code should take offset 29 to keep the
     * values unique, and it stays below NDMP_RESERVED_BASE only while its offset is under 0x100
     * (256).
     */
    static final int IFT_SCHEDULE_TIMEZONE     = (NDMP_VENDORS_BASE + 28);
    
}
