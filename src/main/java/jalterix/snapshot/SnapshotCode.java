/*
 * Defines the numeric command codes for snapshot and volume operations as short constants;
 * interface fields are implicitly public, static and final.
 */
package jalterix.snapshot;

public interface SnapshotCode {

    final short CMD_LOGIN = 1;
    final short CMD_GETALLVOLS = 2;
    final short CMD_GETPARTS = 3;
    final short CMD_SETPARTS = 4;
    final short CMD_FORMATPART = 5;
    final short CMD_RESCANBUS = 6;
    final short CMD_ASSIGNDRV = 7;
    final short CMD_REMOVEPATH = 8;
    final short CMD_DISMOUNT = 9;
    final short CMD_LOCKVOL = 16;
    final short CMD_UNLOCKVOL = 17;
    final short CMD_CHKCLUSTER = 18;
    final short CMD_TRIGDBG = 19;
    final short CMD_GETALLVOLS2 = 21;
    final short CMD_LOCKMULTIVOLS = 22;
    /**
     * Hex and decimal codes mix: 0x30 to 0x32 are 48 to 50, 0x50 to 0x54 are 80 to 84, and 0x110
     * is 272, so no two codes are equal.
     */
    final short CMD_RECLAIM = 0x30;
    final short CMD_RECLAIM_OP = 0x31;
    final short CMD_RECLAIM_INFO = 0x32;
    final short CMD_ADDDBSET = 256;
    final short CMD_REMOVEDBSET = 257;
    final short CMD_GETDBSET = 258;
    final short CMD_VSSCREATESNAP = 0x50;
    final short CMD_VSSDELSNAP = 0x51;
    final short CMD_VSSDELALLSNAP = 0x52;
    final short CMD_VSSGETALLSNAP = 0x53;
    final short CMD_VSSCHECKEXIST = 0x54;
	
	final short CMD_REFRESHLBCACHE = 0x110;

}
