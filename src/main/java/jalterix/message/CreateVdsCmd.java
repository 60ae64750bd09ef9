/*
 * Turns VDS operations into request byte arrays and checks the status of the replies. Each public
 * builder starts a fresh Req with its command code and chains the encoders for its parameters. The
 * order of the calls in a chain is the order on the wire, so swapping two calls changes the
 * request the receiver decodes. The class holds no fields, so nothing carries over from one call
 * to the next. List parameters go through idOf to find each object's ID.
 */
package jalterix.message;

import jalterix.data.EIObject;
import jalterix.data.SubSystem;
import jalterix.data.VdsController;
import jalterix.data.VdsDisk;
import jalterix.data.VdsDiskExtent;
import jalterix.data.VdsDrive;
import jalterix.data.VdsHint;
import jalterix.data.VdsLun;
import jalterix.data.VdsLunPlex;
import jalterix.data.VdsPack;
import jalterix.data.VdsPartition;
import jalterix.data.VdsProvider;
import jalterix.data.VdsVolume;
import jalterix.data.VdsVolumePlex;
import jalterix.vds.VdsException;
import jalterix.vds.VdsSystem;

import java.io.ByteArrayOutputStream;
import java.util.List;

import tool.Tool;

/**
 * Builds the VDS requests that VdsSystem (hardware provider side) and VdsHostSystem (software
 * provider side) send through Agent.ndPassThrough. All values are little-endian.
 * Request: 2 reserved bytes, 2-byte command code (0x0nn hardware side, 0x1nn host side), then the
 * parameters. Object IDs are the 16-byte VDS IDs; a list is a 2-byte count followed by the IDs; a
 * text is a 2-byte length followed by the characters.
 * Reply: the request header echoed in bytes 0-3, the 4-byte status at 4 (0 = done), 4 reserved
 * bytes, then the data (a listing puts a 2-byte record count at 12 and the records from 14).
 */
public class CreateVdsCmd {

	/**
	 * Every ID written by Req.id takes exactly this many bytes, so a list of n IDs takes 2 + 16n
	 * bytes; for example, three drives take 50 bytes.
	 */
	public static final int VDS_ID_LEN = 16;

	/* hardware provider side */
	public static final int VDS_GET_DRIVE = 0x001;
	public static final int VDS_GET_LUN = 0x002;
	public static final int VDS_GET_CONTROLLER = 0x003;
	public static final int VDS_GET_LUN_PLEX_EXTENT = 0x004;
	public static final int VDS_GET_ASSOCIATED_LUN = 0x005;
	public static final int VDS_QUERY_ACTIVE_CONTROLLER = 0x006;
	public static final int VDS_CREATE_LUN = 0x007;
	public static final int VDS_DELETE_LUN = 0x008;
	public static final int VDS_SET_LUN_NAME = 0x009;
	public static final int VDS_GET_DRIVE_EXTENT = 0x00A;
	public static final int VDS_GET_LUN_PLEX = 0x00B;
	public static final int VDS_ADD_LUN_PLEX = 0x00C;
	public static final int VDS_REMOVE_LUN_PLEX = 0x00D;
	public static final int VDS_EXTEND_LUN = 0x00E;
	public static final int VDS_SHRINK_LUN = 0x00F;
	public static final int VDS_RECOVER_LUN = 0x010;
	public static final int VDS_QUERY_MAX_LUN_EXTEND_SIZE = 0x011;
	public static final int VDS_QUERY_LUN_HINTS = 0x012;
	public static final int VDS_APPLY_LUN_HINTS = 0x013;
	public static final int VDS_SET_SYSTEM_STATUS = 0x014;
	public static final int VDS_SET_LUN_STATUS = 0x015;
	public static final int VDS_SET_LUN_MASK = 0x016;
	public static final int VDS_SET_DRIVE_STATUS = 0x017;
	public static final int VDS_SET_CONTROLLER_STATUS = 0x018;
	public static final int VDS_SET_DRIVE_FLAG = 0x019;
	public static final int VDS_CLEAR_DRIVE_FLAG = 0x01A;
	public static final int VDS_ASSOCIATE_CONTROLLER = 0x01B;
	public static final int VDS_REPLACE_DRIVE = 0x01C;
	public static final int VDS_RESET_CONTROLLER = 0x01D;
	public static final int VDS_MAINTENANCE = 0x01E;
	public static final int VDS_REFRESH_PROVIDER = 0x01F;
	/**
	 * The highest hardware-side code; the host-side codes start at 0x101, so the two ranges never
	 * overlap even though both are written as the same 2-byte field.
	 */
	public static final int VDS_ENUMERATE_PROVIDER = 0x020;

	/* software provider (host) side */
	public static final int VDS_GET_PACK = 0x101;
	public static final int VDS_GET_DISK = 0x102;
	public static final int VDS_GET_HBA_PORT = 0x103;
	public static final int VDS_GET_UNALLOCATED_DISK = 0x104;
	public static final int VDS_GET_VOLUME = 0x105;
	public static final int VDS_GET_VOLUME_PLEX_DISK_EXTENT = 0x106;
	public static final int VDS_GET_PARTITION = 0x107;
	public static final int VDS_GET_VOLUME_PLEX = 0x108;
	public static final int VDS_GET_DISK_EXTENT = 0x109;
	public static final int VDS_CREATE_PARTITION = 0x10A;
	public static final int VDS_DELETE_PARTITION = 0x10B;
	public static final int VDS_FORMAT_PARTITION = 0x10C;
	public static final int VDS_CONVERT_DISK_STYLE = 0x10D;
	public static final int VDS_CLEAN_DISK = 0x10E;
	public static final int VDS_GET_VOLUME_FREE_SPACE = 0x10F;
	public static final int VDS_SET_DISK_FLAG = 0x110;
	public static final int VDS_CLEAR_DISK_FLAG = 0x111;
	public static final int VDS_EXTEND_VOLUME = 0x112;
	public static final int VDS_ADD_VOLUME = 0x113;
	public static final int VDS_BREAK_VOLUME = 0x114;
	public static final int VDS_CREATE_VOLUME = 0x115;
	public static final int VDS_DELETE_VOLUME = 0x116;
	public static final int VDS_REPAIR_VOLUME_PLEX = 0x117;
	public static final int VDS_SET_VOLUME_FLAG = 0x118;
	public static final int VDS_CLEAR_VOLUME_FLAG = 0x119;
	public static final int VDS_SHRINK_VOLUME = 0x11A;
	public static final int VDS_MIGRATE_DISK = 0x11B;
	public static final int VDS_CREATE_PACK = 0x11C;
	public static final int VDS_ADD_DISK_TO_PACK = 0x11D;
	public static final int VDS_GET_DRIVE_LETTER = 0x11E;
	public static final int VDS_ASSIGN_DRIVE_LETTER = 0x11F;
	public static final int VDS_DELETE_DRIVE_LETTER = 0x120;
	public static final int VDS_ADD_ACCESS_PATH = 0x121;
	public static final int VDS_QUERY_ACCESS_PATH = 0x122;
	public static final int VDS_DELETE_ACCESS_PATH = 0x123;
	public static final int VDS_MOUNT_VOLUME = 0x124;
	public static final int VDS_DISMOUNT_VOLUME = 0x125;

	/**
	 * Throws the status of a VDS reply when it is not 0.
	 */
	public static void checkVDSStatus(byte[] out) throws VdsException {
		// Bytes 4-7 of the reply hold the status, so the caller must pass the whole reply, at
		// least 8 bytes long. A reply whose status bytes read 5 throws VdsException with status 5.
		int sts = Tool.getInt(out, 4, 4);
		// The message takes the code echoed in bytes 2-3 and formats it with Integer.toHexString,
		// which does not pad, so a failed VDS_CREATE_LUN reads "0x7" and not "0x007".
		if (sts != 0)
			throw new VdsException(sts, "VDS command code:0x" + Integer.toHexString(Tool.getInt(out, 2, 2)) + " failed");
	}

	/**
	 * One request under construction.
	 */
	static class Req {
		/**
		 * Grows as each encoder appends its bytes. ByteArrayOutputStream.write(byte[], int, int)
		 * declares no IOException, so none of the encoders needs a try block.
		 */
		ByteArrayOutputStream bs = new ByteArrayOutputStream();

		/**
		 * Every request opens with these 4 header bytes: two reserved zero bytes, then the command
		 * code. A request with no parameters, such as getUnallocatedDisk, is exactly these 4
		 * bytes.
		 */
		Req(int code) {
			u16(0);
			u16(code);
		}

		/**
		 * The common writer behind u8 to u64. It lets Tool.setValue lay v into a len-byte array,
		 * then appends that array. Each of u8, u16 and u32 masks its value to its own width first,
		 * so u16(-1) passes 0xFFFF here.
		 */
		Req num(long v, int len) {
			byte[] b = new byte[len];
			Tool.setValue(b, v, 0, len);
			bs.write(b, 0, len);
			return this;
		}

		Req u8(int v) {
			// Keeps only the low 8 bits. assignDriveLetter passes a char, so 'E' goes out as 0x45,
			// and a character above 0xFF loses its high byte.
			return num(v & 0xFFL, 1);
		}

		Req u16(int v) {
			return num(v & 0xFFFFL, 2);
		}

		Req u32(long v) {
			return num(v & 0xFFFFFFFFL, 4);
		}

		/**
		 * No mask here: all 64 bits of v are written, so sizes and offsets above 4 GiB keep their
		 * full value.
		 */
		Req u64(long v) {
			return num(v, 8);
		}

		/** a VDS ID, cut or zero-filled to 16 bytes */
		Req id(byte[] id) {
			// A null ID writes 16 zero bytes instead of failing, and a longer ID keeps only its
			// first 16 bytes. This is also what an object that idOf does not recognise turns into.
			byte[] b = new byte[VDS_ID_LEN];
			if (id != null)
				System.arraycopy(id, 0, b, 0, Math.min(id.length, VDS_ID_LEN));
			bs.write(b, 0, b.length);
			return this;
		}

		Req text(String s) {
			// String.getBytes() uses the platform's default charset, so the length prefix counts
			// bytes, not characters, and can differ from s.length() for non-ASCII text. Null and
			// "" both encode as a length of 0 with no data.
			byte[] b = (s == null) ? new byte[0] : s.getBytes();
			u16(b.length);
			bs.write(b, 0, b.length);
			return this;
		}

		Req raw(byte[] b) {
			// Uses the same 2-byte length prefix as text. A null array writes count 0 and no data,
			// so a missing record and an empty one look the same on the wire.
			u16(b == null ? 0 : b.length);
			if (b != null)
				bs.write(b, 0, b.length);
			return this;
		}

		/** 2-byte count, then the ID of every object of the list */
		Req ids(List objs) {
			// Each element is cast to EIObject, so a list holding any other kind of object throws
			// ClassCastException part way through the request. A null list writes count 0 and
			// nothing else. Two drives add 2 + 32 = 34 bytes.
			u16(objs == null ? 0 : objs.size());
			if (objs != null) {
				for (int i = 0; i < objs.size(); i++)
					id(idOf((EIObject) objs.get(i)));
			}
			return this;
		}

		/** 2-byte count, then each record as raw data */
		Req records(byte[][] recs) {
			// Each record gets its own 2-byte length through raw, so the receiver can split
			// records of different sizes. For example, two 24-byte records take 2 + 2 × (2 + 24) =
			// 54 bytes.
			u16(recs == null ? 0 : recs.length);
			if (recs != null) {
				for (int i = 0; i < recs.length; i++)
					raw(recs[i]);
			}
			return this;
		}

		byte[] done() {
			// Returns a new array holding everything written so far. The builders drop the Req
			// after this call.
			return bs.toByteArray();
		}
	}

	/**
	 * The VDS ID of a VDS object.
	 */
	static byte[] idOf(EIObject obj) {
		// The first instanceof test that matches decides which getID is called.
		if (obj instanceof VdsDrive) return ((VdsDrive) obj).getID();
		if (obj instanceof VdsLun) return ((VdsLun) obj).getID();
		if (obj instanceof VdsController) return ((VdsController) obj).getID();
		if (obj instanceof VdsLunPlex) return ((VdsLunPlex) obj).getID();
		if (obj instanceof VdsProvider) return ((VdsProvider) obj).getID();
		if (obj instanceof SubSystem) return ((SubSystem) obj).getID();
		if (obj instanceof VdsPack) return ((VdsPack) obj).getID();
		if (obj instanceof VdsDisk) return ((VdsDisk) obj).getID();
		if (obj instanceof VdsVolume) return ((VdsVolume) obj).getID();
		if (obj instanceof VdsVolumePlex) return ((VdsVolumePlex) obj).getID();
		// Null for any other type. Req.id turns that null into a zero ID, so an unrecognised
		// object still yields a request of the normal length.
		return null;
	}

	/* ================= hardware provider side ================= */

	public byte[] getDrive(VdsProvider provider, SubSystem subs) {
		// Provider ID, then subsystem ID: 4 + 16 + 16 = 36 bytes. getLun and getController use the
		// same layout and differ only in the code.
		return new Req(VDS_GET_DRIVE).id(provider.getID()).id(subs.getID()).done();
	}

	public byte[] getLun(VdsProvider provider, SubSystem subs) {
		return new Req(VDS_GET_LUN).id(provider.getID()).id(subs.getID()).done();
	}

	public byte[] getController(VdsProvider provider, SubSystem subs) {
		return new Req(VDS_GET_CONTROLLER).id(provider.getID()).id(subs.getID()).done();
	}

	public byte[] getLunPlexExtent(VdsLunPlex plex) {
		return new Req(VDS_GET_LUN_PLEX_EXTENT).id(plex.getID()).done();
	}

	public byte[] getAssocaiteLun(VdsController con) {
		return new Req(VDS_GET_ASSOCIATED_LUN).id(con.getID()).done();
	}

	public byte[] queryActiveController(VdsLun lun) {
		return new Req(VDS_QUERY_ACTIVE_CONTROLLER).id(lun.getID()).done();
	}

	/**
	 * drives: the VdsDrive objects to build the LUN on; unmask: the hosts to unmask it to; hint:
	 * the raw hint record.
	 */
	public byte[] createLun(VdsProvider provider, SubSystem subs, List drives, long size, int lunType, String unmask, byte[] hint) {
		// Wire order: provider, subsystem, 8-byte size, 4-byte type, unmask text, hint record, and
		// the drive list last. For example, with unmask "h1", a 10-byte hint and two drives: 4 +
		// 32 + 8 + 4 + 4 + 12 + 34 = 98 bytes.
		return new Req(VDS_CREATE_LUN).id(provider.getID()).id(subs.getID()).u64(size).u32(lunType)
				.text(unmask).raw(hint).ids(drives).done();
	}

	public byte[] delLun(VdsLun lun) {
		return new Req(VDS_DELETE_LUN).id(lun.getID()).done();
	}

	public byte[] setLunName(VdsLun lun, String name) {
		return new Req(VDS_SET_LUN_NAME).id(lun.getID()).text(name).done();
	}

	public byte[] getDriveExtent(VdsDrive drive) {
		return new Req(VDS_GET_DRIVE_EXTENT).id(drive.getID()).done();
	}

	public byte[] getLunPlex(VdsLun lun) {
		return new Req(VDS_GET_LUN_PLEX).id(lun.getID()).done();
	}

	public byte[] addLunPlex(VdsLun lun, VdsLun addLun) {
		return new Req(VDS_ADD_LUN_PLEX).id(lun.getID()).id(addLun.getID()).done();
	}

	public byte[] removeLunPlex(VdsLun lun, VdsLunPlex plex) {
		return new Req(VDS_REMOVE_LUN_PLEX).id(lun.getID()).id(plex.getID()).done();
	}

	public byte[] lunExtend(VdsLun lun, long size, List drives) {
		// The new size comes before the drive list. The list is optional: null writes a count of
		// 0.
		return new Req(VDS_EXTEND_LUN).id(lun.getID()).u64(size).ids(drives).done();
	}

	public byte[] lunShrink(VdsLun lun, long size) {
		return new Req(VDS_SHRINK_LUN).id(lun.getID()).u64(size).done();
	}

	public byte[] lunRecover(VdsLun lun) {
		return new Req(VDS_RECOVER_LUN).id(lun.getID()).done();
	}

	public byte[] queryMaxLunExtendSize(VdsLun lun, List drives) {
		return new Req(VDS_QUERY_MAX_LUN_EXTEND_SIZE).id(lun.getID()).ids(drives).done();
	}

	public byte[] queryLunHints(VdsLun lun) {
		return new Req(VDS_QUERY_LUN_HINTS).id(lun.getID()).done();
	}

	public byte[] applyLunHints(VdsLun lun, VdsHint hint) {
		// Sends the hint's stored record, hint.source, with a length prefix. A hint with a null
		// source sends length 0.
		return new Req(VDS_APPLY_LUN_HINTS).id(lun.getID()).raw(hint.source).done();
	}

	public byte[] setSystemStatus(VdsSystem vds, int sts) {
		// Takes the same provider and subsystem pair that getDrive sends, here from the VdsSystem
		// fields hwProvider and subs, followed by the 4-byte status.
		return new Req(VDS_SET_SYSTEM_STATUS).id(vds.hwProvider.getID()).id(vds.subs.getID()).u32(sts).done();
	}

	public byte[] setLunStatus(VdsLun lun, int sts) {
		return new Req(VDS_SET_LUN_STATUS).id(lun.getID()).u32(sts).done();
	}

	public byte[] setLunMask(VdsLun lun, String unmasking) {
		return new Req(VDS_SET_LUN_MASK).id(lun.getID()).text(unmasking).done();
	}

	public byte[] setDriveStatus(VdsDrive drive, int sts) {
		return new Req(VDS_SET_DRIVE_STATUS).id(drive.getID()).u32(sts).done();
	}

	public byte[] setControllerStatus(VdsController con, int sts) {
		return new Req(VDS_SET_CONTROLLER_STATUS).id(con.getID()).u32(sts).done();
	}

	public byte[] setDriveFlag(VdsDrive drive, int flag) {
		return new Req(VDS_SET_DRIVE_FLAG).id(drive.getID()).u32(flag).done();
	}

	public byte[] clearDriveFlag(VdsDrive drive, int flag) {
		return new Req(VDS_CLEAR_DRIVE_FLAG).id(drive.getID()).u32(flag).done();
	}

	public byte[] associateController(VdsLun lun, List activeController, List inactiveController) {
		// The two lists go back to back, each with its own count, which is how the receiver finds
		// where the active list ends. An empty active list is just the 2-byte count 0.
		return new Req(VDS_ASSOCIATE_CONTROLLER).id(lun.getID()).ids(activeController).ids(inactiveController).done();
	}

	public byte[] replaceDrive(VdsDrive original, VdsDrive replacement) {
		return new Req(VDS_REPLACE_DRIVE).id(original.getID()).id(replacement.getID()).done();
	}

	public byte[] resetController(VdsController con) {
		return new Req(VDS_RESET_CONTROLLER).id(con.getID()).done();
	}

	/**
	 * A maintenance operation on a drive, LUN, controller ...: object kind (its data index), its
	 * ID, the operation, its type and how many times.
	 */
	public byte[] maintenance(EIObject target, int opCode, int opType, int times) {
		// The 2-byte dataIndex placed before the ID tells the receiver what kind of object the ID
		// names, because the ID alone does not show whether it is a drive, a LUN or a controller.
		return new Req(VDS_MAINTENANCE).u16(target.dataIndex).id(idOf(target)).u32(opCode).u32(opType).u32(times).done();
	}

	public byte[] refreshProvider(VdsProvider provider) {
		return new Req(VDS_REFRESH_PROVIDER).id(provider.getID()).done();
	}

	public byte[] enumerateProvider(VdsProvider provider) {
		return new Req(VDS_ENUMERATE_PROVIDER).id(provider.getID()).done();
	}

	/* ================= software provider (host) side ================= */

	public byte[] getPack(VdsProvider provider) {
		return new Req(VDS_GET_PACK).id(provider.getID()).done();
	}

	public byte[] getDisk(VdsPack pack) {
		return new Req(VDS_GET_DISK).id(pack.getID()).done();
	}

	public byte[] getUnallocatedDisk() {
		// Takes no parameters, so the request is only the 4-byte header.
		return new Req(VDS_GET_UNALLOCATED_DISK).done();
	}

	public byte[] getVolume(VdsPack pack) {
		return new Req(VDS_GET_VOLUME).id(pack.getID()).done();
	}

	public byte[] getVolumePlexDiskExtent(VdsVolumePlex plex) {
		return new Req(VDS_GET_VOLUME_PLEX_DISK_EXTENT).id(plex.getID()).done();
	}

	public byte[] getPartition(VdsDisk disk) {
		return new Req(VDS_GET_PARTITION).id(disk.getID()).done();
	}

	public byte[] getVolumePlex(VdsVolume vol) {
		return new Req(VDS_GET_VOLUME_PLEX).id(vol.getID()).done();
	}

	public byte[] getDiskExtent(VdsDisk disk) {
		return new Req(VDS_GET_DISK_EXTENT).id(disk.getID()).done();
	}

	public byte[] createPartition(VdsDisk disk, long offset, long size, int partStyle) {
		return new Req(VDS_CREATE_PARTITION).id(disk.getID()).u64(offset).u64(size).u32(partStyle).done();
	}

	/**
	 * A partition is named by its disk and its offset (the first 8 bytes of its record).
	 */
	public byte[] delPartition(VdsPartition part, int force, int forceP) {
		// The offset is read straight from bytes 0-7 of the partition's record, so part.source
		// must hold at least 8 bytes. The request is 4 + 16 + 8 + 4 + 4 = 36 bytes.
		return new Req(VDS_DELETE_PARTITION).id(part.disk.getID()).u64(Tool.getLong(part.source, 0, 8))
				.u32(force).u32(forceP).done();
	}

	public byte[] delPartition(VdsDiskExtent part, int force, int forceP) {
		// Same layout as the VdsPartition overload; here the offset comes from getOffset() instead
		// of the record.
		return new Req(VDS_DELETE_PARTITION).id(part.disk.getID()).u64(part.getOffset()).u32(force).u32(forceP).done();
	}

	public byte[] formatPartition(VdsDisk disk, long offset, long size, int type, int force, int quick, int enableCompress, String label) {
		// Wire order: disk, offset, size, type, then the force, quick and compress words, each 4
		// bytes, and the label text last. A null label sends length 0.
		return new Req(VDS_FORMAT_PARTITION).id(disk.getID()).u64(offset).u64(size).u32(type).u32(force)
				.u32(quick).u32(enableCompress).text(label).done();
	}

	public byte[] convertDiskStyle(VdsDisk disk, int style) {
		return new Req(VDS_CONVERT_DISK_STYLE).id(disk.getID()).u32(style).done();
	}

	public byte[] cleanDisk(VdsDisk disk, int force, int forceOEM, int full) {
		return new Req(VDS_CLEAN_DISK).id(disk.getID()).u32(force).u32(forceOEM).u32(full).done();
	}

	public byte[] getVolumeFreeSpace(String rootPath) {
		// Names no VDS object: just the header and the root path text.
		return new Req(VDS_GET_VOLUME_FREE_SPACE).text(rootPath).done();
	}

	public byte[] setDiskFlag(VdsDisk disk, int flag) {
		return new Req(VDS_SET_DISK_FLAG).id(disk.getID()).u32(flag).done();
	}

	public byte[] clearDiskFlag(VdsDisk disk, int flag) {
		return new Req(VDS_CLEAR_DISK_FLAG).id(disk.getID()).u32(flag).done();
	}

	/**
	 * inputDiskData: one record per disk taking part (disk ID, offset, size ... as the caller
	 * built it).
	 */
	public byte[] extendVolume(VdsVolume vol, byte[][] inputDiskData) {
		// Each record goes through records, so it gets its own length prefix.
		return new Req(VDS_EXTEND_VOLUME).id(vol.getID()).records(inputDiskData).done();
	}

	public byte[] addVolume(VdsVolume vol, VdsVolume addvol) {
		return new Req(VDS_ADD_VOLUME).id(vol.getID()).id(addvol.getID()).done();
	}

	public byte[] breakVolume(VdsVolume vol, VdsVolumePlex plex) {
		return new Req(VDS_BREAK_VOLUME).id(vol.getID()).id(plex.getID()).done();
	}

	public byte[] createVolume(VdsPack pack, int type, byte[][] inputDiskData) {
		// The volume type comes before the disk records, unlike extendVolume, which has no type
		// field.
		return new Req(VDS_CREATE_VOLUME).id(pack.getID()).u32(type).records(inputDiskData).done();
	}

	public byte[] delVolume(VdsVolume vol, int force) {
		return new Req(VDS_DELETE_VOLUME).id(vol.getID()).u32(force).done();
	}

	public byte[] repairVolumePlex(VdsVolumePlex plex, byte[][] inputDiskData) {
		return new Req(VDS_REPAIR_VOLUME_PLEX).id(plex.getID()).records(inputDiskData).done();
	}

	public byte[] setVolumeFlag(VdsVolume vol, int flag, int revertOn) {
		return new Req(VDS_SET_VOLUME_FLAG).id(vol.getID()).u32(flag).u32(revertOn).done();
	}

	public byte[] clearVolumeFlag(VdsVolume vol, int flag) {
		return new Req(VDS_CLEAR_VOLUME_FLAG).id(vol.getID()).u32(flag).done();
	}

	public byte[] shrinkVolume(VdsVolume vol, long size) {
		return new Req(VDS_SHRINK_VOLUME).id(vol.getID()).u64(size).done();
	}

	public byte[] migrateDisk(List disks, byte[] targetpackid, int force, int query) {
		// The target pack ID is passed as raw bytes through id, so it is cut or zero-filled to 16
		// bytes. The disk list goes last, after the force and query words.
		return new Req(VDS_MIGRATE_DISK).id(targetpackid).u32(force).u32(query).ids(disks).done();
	}

	public byte[] createPack(VdsProvider swprovider) {
		return new Req(VDS_CREATE_PACK).id(swprovider.getID()).done();
	}

	public byte[] addDiskToPack(byte[] targetpackid, byte[] diskid, int partitionStyle, boolean asHotSpare) {
		// The hot-spare choice takes 1 byte, 1 or 0, which makes the request 4 + 16 + 16 + 4 + 1 =
		// 41 bytes.
		return new Req(VDS_ADD_DISK_TO_PACK).id(targetpackid).id(diskid).u32(partitionStyle).u8(asHotSpare ? 1 : 0).done();
	}

	public byte[] getDriveLetter(VdsDisk disk, long offset) {
		return new Req(VDS_GET_DRIVE_LETTER).id(disk.getID()).u64(offset).done();
	}

	public byte[] assignDriveLetter(VdsDisk disk, long offset, char letter) {
		// The letter goes out through u8, so only its low byte is sent.
		return new Req(VDS_ASSIGN_DRIVE_LETTER).id(disk.getID()).u64(offset).u8(letter).done();
	}

	public byte[] delDriveLetter(VdsDisk disk, long offset, char letter) {
		return new Req(VDS_DELETE_DRIVE_LETTER).id(disk.getID()).u64(offset).u8(letter).done();
	}

	public byte[] addAccessPath(VdsVolume vol, String path) {
		return new Req(VDS_ADD_ACCESS_PATH).id(vol.getID()).text(path).done();
	}

	public byte[] queryAccessPath(VdsVolume vol) {
		return new Req(VDS_QUERY_ACCESS_PATH).id(vol.getID()).done();
	}

	public byte[] delAccessPath(VdsVolume vol, String path, int force) {
		// The path text comes before the 4-byte force word, so the receiver must read the path's
		// length first to find force.
		return new Req(VDS_DELETE_ACCESS_PATH).id(vol.getID()).text(path).u32(force).done();
	}

	public byte[] mountVolume(VdsVolume vol) {
		return new Req(VDS_MOUNT_VOLUME).id(vol.getID()).done();
	}

	public byte[] disMountVolume(VdsVolume vol, int force, int permanent) {
		// Ends with two 4-byte words after the volume ID: force, then permanent.
		return new Req(VDS_DISMOUNT_VOLUME).id(vol.getID()).u32(force).u32(permanent).done();
	}
}
