/*
 * Builds binary request packets for a host snapshot service, sends each one through the agent's
 * ndPassThrough call, and parses the reply at fixed offsets. Every command first calls initCmd,
 * which resets the shared in_bs buffer and writes an 8-byte header: the head code, two version
 * bytes and a 2-byte op code. The command then appends its own fields through IPB, passes the
 * bytes to the agent, and runs checkStatus (plus checkAddStatus for lock, unlock and refresh)
 * before reading payload from reply byte 12. Replies carry the echoed op code at byte 6, a status
 * at byte 8 and an additional status at byte 10. Higher-level lock, unlock and refresh helpers
 * first find a volume by ID and partition tag in the volume list, then address it by a Windows
 * physical-drive path.
 */
package jalterix.snapshot;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.data.SnapPart;
import jalterix.data.SnapVol;
import jalterix.data.SnapVss;
import jalterix.dataService.BAS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import tool.LittleEndianDataOutputStream;
import tool.Tool;

public class SnapshotCmd {

	/**
	 * Magic value written as the first 4 bytes of every request by initCmd; it is not final, so
	 * changing it affects all later requests of every instance.
	 */
	public static int HEAD_CODE = 0xfdfa0000;
	/**
	 * Size of the head code; reply offsets are written as HEAD_LEN plus a field offset, so
	 * HEAD_LEN + 8 is byte 12, where reply payloads begin.
	 */
	static final int HEAD_LEN = 4;
	/**
	 * Protocol version bytes sent in every header; static and mutable, so a change applies to all
	 * instances.
	 */
	public static byte PRO_MAJ = 0;
	public static byte PRO_MIN = 0;

	/**
	 * Carries every packet and is closed by close.
	 */
	Agent agent;

	/**
	 * Filled only by a successful login; before that the versions stay -1 and server_os stays
	 * null.
	 */
	public int server_ver_maj = -1;

	public int server_ver_min = -1;

	public String server_os;

	/**
	 * Single request buffer shared by all commands: initCmd resets it and IPB appends to it, so
	 * two commands on one instance must not interleave or their bytes would mix.
	 */
	ByteArrayOutputStream in_bs = new ByteArrayOutputStream();
	LittleEndianDataOutputStream IPB = new LittleEndianDataOutputStream(in_bs);

	public SnapshotCmd(Agent agent) {
		this.agent = agent;
	}

	/**
	 * Any exception from closing the agent is discarded, so callers get no signal if closing
	 * fails.
	 */
	public void close(){
		try {
			agent.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Must be the first write of every request because reset discards the previous packet; the
	 * header is always 8 bytes (4 head code, 1 major, 1 minor, 2 op code), so command fields start
	 * at byte 8.
	 */
	public void initCmd(short cmd) throws IOException {
		in_bs.reset();

		//IPB header: head code, protocol version, op code
		IPB.writeInt(HEAD_CODE);
		IPB.writeByte(PRO_MAJ);
		IPB.writeByte(PRO_MIN);
		IPB.writeShort(cmd); //op_code = CMD
	}

	/**
	 * Reads the echoed op code from reply bytes 6-7 and the status from bytes 8-9; any nonzero
	 * status becomes a SnapshotException carrying both.
	 */
	public void checkStatus(byte[] buf) throws SnapshotException {
		int op = Tool.getInt(buf, 6, 2);
		int sts = Tool.getInt(buf, 8, 2);
		if (sts != 0) {
			throw new SnapshotException(op, sts);
		}
	}
	/**
	 * Like checkStatus but tests the additional status in bytes 10-11 and throws DBFlushException;
	 * callers run it after checkStatus, so a main-status failure is reported first.
	 */
	public void checkAddStatus(byte[] buf) throws DBFlushException {
		int op = Tool.getInt(buf, 6, 2);
		int sts = Tool.getInt(buf, 10, 2);
		if (sts != 0) {
			throw new DBFlushException(op, sts);
		}
	}

	/**
	 * Checks that len bytes starting at offset fit in buf; comparing offset against buf.length -
	 * len avoids overflowing offset + len. For a 96-byte reply, offset 16 with len 80 passes,
	 * while len 84 fails since 16 > 12.
	 */
	private static void checkRange(byte[] buf, int offset, int len) throws IOException {
		if (offset < 0 || len < 0 || offset > buf.length - len) {
			throw new IOException("Invalid response length");
		}
	}

	/**
	 * Fields after the header are user length, user offset, password length and password offset,
	 * then the raw bytes. The offsets written are 4 less than the absolute positions: the user
	 * bytes land at byte 16 but are announced as 12, and the password is announced at 12 plus the
	 * user length.
	 */
	public void login(String user, String pwd) throws AgentException,
			SnapshotException, IOException {
		initCmd(SSP_LOGIN_REQ);

		IPB.writeShort(user.length());
		IPB.writeShort(HEAD_LEN + 8);
		IPB.writeShort(pwd.length());
		IPB.writeShort(HEAD_LEN + 8 + user.length());
		//IPB data
		IPB.write(user.getBytes());
		IPB.write(pwd.getBytes());

		in_bs.flush();

		byte[] out = new byte[512];

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		checkStatus(out);

		// Reply layout: major version at 12, minor at 14, OS text length at 16, OS text from 20;
		// the range check keeps 20 + len inside the 512-byte buffer, so len may be at most 492.
		server_ver_maj = Tool.getInt(out, HEAD_LEN + 8, 2);
		server_ver_min = Tool.getInt(out, HEAD_LEN + 10, 2);
		int len = Tool.getInt(out, HEAD_LEN + 12, 2);
		checkRange(out, HEAD_LEN + 16, len);
		server_os = new String(Tool.getByte(out, HEAD_LEN + 16, len));
	}

	/**
	 * Tries the newer list request first and falls back to getVols only when the low 16 bits of
	 * the status equal 0xfff4; any other failure is rethrown.
	 */
	public ArrayList<SnapVol> getVols12(boolean getCacheData) throws AgentException, SnapshotException, IOException {
	         try {
			return getVols2(getCacheData);
	         } catch (SnapshotException ex) {
	             if ((ex.status & 0xffff) == 0xfff4)
	                 return getVols();
	             throw ex;
	         }
	}

   	/**
   	 * Same fallback as the boolean form, using the request that sends a zero flag field.
   	 */
   	public ArrayList<SnapVol> getVols12() throws AgentException, SnapshotException, IOException {
	         try {
			return getVols2();
	         } catch (SnapshotException ex) {
	             if ((ex.status & 0xffff) == 0xfff4)
	                 return getVols();
	             throw ex;
	         }
	}

	/**
	 * Defaults the section unit count to 4.
	 */
	public void reclaim(String volName, long SASUid, long BASUid,long BATUid,int sectionSizeInSectorExp)
		throws AgentException, SnapshotException,
		IOException {
	    reclaim(volName, SASUid,BASUid,BATUid,sectionSizeInSectorExp,4);
	}    
        	
	/**
	 * The name is zero-padded into a fixed 50-byte field, and a null name sends 50 zero bytes. The
	 * payload is 92 bytes: name, a zero short, a byte 1, 3 reserved bytes, the exponent, the three
	 * 64-bit IDs, the unit count and a reserved int. Only the 12-byte status header is read back.
	 */
	public void reclaim(String volName, long SASUid,long BASUid,long BATUid,int sectionSizeInSectorExp,int sectionUnitCount)
		throws AgentException, SnapshotException,
		IOException {
		byte[] volbyte = new byte[50];
		if (volName != null) {
			System.arraycopy(volName.getBytes(), 0, volbyte, 0, volName.getBytes().length);
		}
		initCmd(SSP_RECLAIM_REQ);
		//IPB data
		IPB.write(volbyte);
		IPB.writeShort(0);
		IPB.writeByte(1);
		IPB.write(new byte[3]); //reserved
		IPB.writeInt(sectionSizeInSectorExp);
		IPB.writeLong(SASUid);
		IPB.writeLong(BASUid);
		IPB.writeLong(BATUid);
		IPB.writeInt(sectionUnitCount);
		IPB.writeInt(0); //reserved 
		in_bs.flush();

		byte[] out = new byte[12];
		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		checkStatus(out);
	}

	/**
	 * Sends name, 10 reserved bytes, the 64-bit ID, and the op value followed by 7 reserved bytes;
	 * success is judged only from the main status.
	 */
	public void reclaim_op(String volName, long BATUid,int op) throws AgentException, SnapshotException,
			IOException {
		byte[] volbyte = new byte[50];
		if (volName != null) {
			System.arraycopy(volName.getBytes(), 0, volbyte, 0, volName.getBytes().length);
		}
		initCmd(SSP_RECLAIM_CTRL_REQ);
		//IPB data
		IPB.write(volbyte);
		IPB.write(new byte[10]); //reserved 
		IPB.writeLong(BATUid);
		IPB.writeInt(op);
		IPB.write(new byte[7]); //reserved
		in_bs.flush();

		byte[] out = new byte[12];
		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		checkStatus(out);
	}

	/**
	 * Returns a Vector of four Longs: the three 64-bit values at reply bytes 12, 20 and 28, then
	 * the additional status from bytes 10-11, which is handed to the caller here instead of being
	 * checked.
	 */
	public Vector reclaim_info(String volName, long BATUid) throws AgentException, SnapshotException,
			IOException {

		Vector rc=new Vector();
		byte[] volbyte = new byte[50];
		if (volName != null) {
			System.arraycopy(volName.getBytes(), 0, volbyte, 0, volName.getBytes().length);
		}
		initCmd(SSP_RECLAIM_GETASAUNUMINFO_REQ);
		//IPB data
		IPB.write(volbyte);
		IPB.write(new byte[10]); //reserved 
		IPB.writeLong(BATUid);
		in_bs.flush();

		byte[] out = new byte[44];
		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		checkStatus(out);

		rc.add(new Long(Tool.getLong(out, HEAD_LEN + 8, 8)));
		rc.add(new Long(Tool.getLong(out, HEAD_LEN + 16, 8)));
		rc.add(new Long(Tool.getLong(out, HEAD_LEN + 24, 8)));
		int addiSts = Tool.getInt(out, HEAD_LEN + 6, 2);
		rc.add(new Long(addiSts));
		return rc;
	}

	/**
	 * Record size is 96 bytes unless reply byte 4 (the slot that carries the major version in
	 * requests) is 0, in which case records are 32 bytes. Records start at byte 16, after the
	 * 2-byte count at byte 12.
	 */
	public ArrayList<SnapVol> getVols() throws AgentException, SnapshotException,
	IOException {
		ArrayList rc=new ArrayList();
		initCmd(SSP_GETVOLS_REQ);
		in_bs.flush();

		byte[] out = new byte[10240];

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, 1024,
				0);

		checkStatus(out);
		int volsize=96;
		if(Tool.getInt(out, 4, 1) == 0){
			volsize=32;
		}
		int count=Tool.getInt(out,HEAD_LEN+8, 2);
		// Stops at count or when the next record would run past the array: with 96-byte records at
		// most 106 fit (16 + 96*105 = 10096 is the last start not above 10144), and with 32-byte
		// records 319 fit.
		for (int i=0; i<count && 16+volsize*i <= (out.length - volsize); i++){
			rc.add(new SnapVol(Tool.getByte(out, 16+volsize*i,volsize),agent));
		}
		return rc;
	}

	/**
	 * Sends a 4-byte flag field whose first 2-byte value is 1 when getCacheData is set; otherwise
	 * the whole field is 0. The reply is parsed exactly as in getVols.
	 */
	public ArrayList<SnapVol> getVols2(boolean getCacheData) throws AgentException, SnapshotException,
	IOException {
		ArrayList rc=new ArrayList();
		initCmd(SSP_GETVOLS_REQ2);
		//IPB data
		if(getCacheData){
			IPB.writeShort(1);
			IPB.writeShort(0);
		} else{
			IPB.writeInt(0);
		}
		in_bs.flush();
		byte[] out = new byte[10240];

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, 1024,
				0);

		checkStatus(out);
		int volsize=96;
		if(Tool.getInt(out, 4, 1) == 0){
			volsize=32;
		}
		int count=Tool.getInt(out,HEAD_LEN+8, 2);
		for (int i=0; i<count && 16+volsize*i <= (out.length - volsize); i++){
			rc.add(new SnapVol(Tool.getByte(out, 16+volsize*i,volsize),agent));
		}
		return rc;
	}
    
	/**
	 * Same request as getVols2(false), with the flag field written as one zero int.
	 */
	public ArrayList<SnapVol> getVols2() throws AgentException, SnapshotException,
	IOException {
		ArrayList rc=new ArrayList();
		initCmd(SSP_GETVOLS_REQ2);
		//IPB data
		IPB.writeInt(0);
		in_bs.flush();
		byte[] out = new byte[10240];

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, 1024,
				0);

		checkStatus(out);
		int volsize=96;
		if(Tool.getInt(out, 4, 1) == 0){
			volsize=32;
		}
		int count=Tool.getInt(out,HEAD_LEN+8, 2);
		for (int i=0; i<count && 16+volsize*i <= (out.length - volsize); i++){
			rc.add(new SnapVol(Tool.getByte(out, 16+volsize*i,volsize),agent));
		}
		return rc;
	}

	/**
	 * Identifies the volume by physical disk number, type, padding and 64-bit UID. Each 60-byte
	 * partition record from byte 16 is range-checked, so unlike getVols an overlong count throws
	 * IOException. The 1024-byte buffer holds 16 records (the 16th ends at 976), and a 17th raises
	 * the error and discards the list.
	 */
	public ArrayList getParts(SnapVol vol) throws AgentException, SnapshotException,
	IOException {
		ArrayList rc=new ArrayList();
		initCmd(SSP_GETPARTITIONS_REQ);
		//IPB data
		IPB.writeInt(vol.getPhysicalDiskNum());
		IPB.write(vol.getVolType());
		IPB.writeShort(0);
		IPB.write(0);
		IPB.writeLong(vol.getUId());
		in_bs.flush();
		byte[] out = new byte[1024];

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		checkStatus(out);
		int count=Tool.getInt(out,HEAD_LEN+8, 2);
		for (int i=0; i<count; i++){
			checkRange(out, 16+60*i, 60);
			rc.add(new SnapPart(Tool.getByte(out, 16+60*i,60), agent));
		}
		return rc;
	}

	/**
	 * Sends the ability value as one byte followed by three zero bytes.
	 */
	public void rescanbus(int ability) throws AgentException, SnapshotException,
			IOException {
		initCmd(SSP_RESCANBUS_REQ);

		//IPB data
		IPB.writeByte(ability);
		IPB.writeByte(0);
		IPB.writeByte(0);
		IPB.writeByte(0);

		in_bs.flush();

		byte[] out = new byte[12];

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		checkStatus(out);
	}

	/**
	 * Sends the list size as a 2-byte count, then each element's serialized bytes. Every element
	 * must be a DBSetting or the cast fails before anything is sent, and an empty list sends a
	 * count of 0.
	 */
	public void addDBSet(List dbs) throws AgentException, SnapshotException,
			IOException {
		initCmd(SSP_DBADD_REQ);

		IPB.writeShort(dbs.size());

		for (Iterator i = dbs.iterator(); i.hasNext();) {
			DBSetting db = (DBSetting) i.next();
			IPB.write(db.toByte());
		}

		in_bs.flush();

		byte[] out = new byte[12];

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		checkStatus(out);
	}

	/**
	 * Single-item form: a count of 1 and one serialized setting.
	 */
	public void addDBSet(DBSetting db) throws AgentException,
			SnapshotException, IOException {
		initCmd(SSP_DBADD_REQ);

		IPB.writeShort(1);
		IPB.write(db.toByte());

		in_bs.flush();

		byte[] out = new byte[12];

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		checkStatus(out);
	}

	/**
	 * Same layout as addDBSet, sent with the delete op code.
	 */
	public void removeDBSet(List dbs) throws AgentException,
			SnapshotException, IOException {
		initCmd(SSP_DBDEL_REQ);

		IPB.writeShort(dbs.size());

		for (Iterator i = dbs.iterator(); i.hasNext();) {
			DBSetting db = (DBSetting) i.next();
			IPB.write(db.toByte());
		}

		in_bs.flush();

		byte[] out = new byte[12];

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		checkStatus(out);
	}

	public void removeDBSet(DBSetting db) throws AgentException,
			SnapshotException, IOException {
		initCmd(SSP_DBDEL_REQ);

		IPB.writeShort(1);
		IPB.write(db.toByte());

		in_bs.flush();

		byte[] out = new byte[12];

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		checkStatus(out);
	}

	/**
	 * Pages through the list: each request carries the number of entries already received as its
	 * start. The reply gives the total at byte 12, the entries in this page at byte 14, and the
	 * entries from byte 16. For a total of 25 sent as pages of 10, 10 and 5, the starts are 0, 10
	 * and 20, and the loop ends when count reaches 25.
	 */
	public ArrayList getAllDBSet() throws AgentException, SnapshotException,
			IOException {
		int tol = 0, count = 0;
		ArrayList rc = new ArrayList();

		do {
			initCmd(SSP_DBLISTALL_REQ);

			IPB.writeShort(count);
			IPB.writeShort(0);

			in_bs.flush();

			byte[] out = new byte[1024];

			agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out,
					out.length, 0);
			checkStatus(out);

			tol = Tool.getInt(out, HEAD_LEN+8, 2);
			int r_count = Tool.getInt(out, HEAD_LEN + 10, 2);
			count += r_count;

			if (r_count > 0) {
				rc.addAll(DBSetting.read2Objs(out, HEAD_LEN+12));
			}
		} while (tol > count);

		return rc;
	}

	/**
	 * A zero drvLetter sets the first flag byte to 1 and still sends the zero letter; otherwise
	 * the flag is 0 and the letter's low byte is sent. The letter actually assigned is read back
	 * from reply byte 12.
	 */
	public char assignDrv(char drvLetter, String volName)
			throws AgentException, SnapshotException, IOException {
		byte[] volbyte = new byte[50];
		byte[] volbyteName=volName.getBytes();
		System.arraycopy(volbyteName, 0, volbyte, 0, volbyteName.length);
		initCmd(SSP_ASSIGNDRV_REQ);
		//IPB data
		IPB.write(volbyte);
		if (drvLetter == 0) {
			IPB.writeByte(1);
		} else {
			IPB.writeByte(0);
		}
		IPB.writeByte(drvLetter);
		in_bs.flush();

		byte[] out = new byte[16];

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		checkStatus(out);

		return (char) Tool.getInt(out, HEAD_LEN + 8, 1);
	}

	/**
	 * A null path is sent as a zero length with no bytes; otherwise it is sent as a 2-byte length
	 * followed by the path bytes in the platform charset.
	 */
	public void removePath(String volName, String path) throws AgentException,
			SnapshotException, IOException {
		byte[] volbyte = new byte[50];
		byte[] volbyteName=volName.getBytes();
		System.arraycopy(volbyteName, 0, volbyte, 0, volbyteName.length);
		initCmd(SSP_REMOVEPATH_REQ);
		//IPB data
		IPB.write(volbyte);
		if (path == null) {
			IPB.writeShort(0);
		} else {
			byte[] dd = path.getBytes();
			IPB.writeShort(dd.length);
			IPB.write(dd);
		}
		in_bs.flush();

		byte[] out = new byte[12];

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		checkStatus(out);
	}

	/**
	 * Sends the 50-byte name and the caller's 32-bit handle.
	 */
	public void dismount(String volName, int handle) throws AgentException,
			SnapshotException, IOException {
		byte[] volbyte = new byte[50];
		byte[] volbyteName=volName.getBytes();
		System.arraycopy(volbyteName, 0, volbyte, 0, volbyteName.length);

		initCmd(SSP_DISMOUNTVOL_REQ);
		//IPB data
		IPB.write(volbyte);
		IPB.writeInt(handle);
		in_bs.flush();

		byte[] out = new byte[12];

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		checkStatus(out);
	}

	/**
	 * Sends only the disk number; success is judged from the main status.
	 */
	public void checkCluster(int diskNo) throws AgentException, SnapshotException,
			IOException {
		initCmd(SSP_CHECKCLUSTER_REQ);
		//IPB data
		IPB.writeInt(diskNo);
		in_bs.flush();

		byte[] out = new byte[12];

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		checkStatus(out);
	}

	public void triggerDbg(int diskNo) throws AgentException, SnapshotException,
			IOException {
		initCmd(SSP_TRIGGER_DEBUG_REQ);
		//IPB data
		IPB.writeInt(diskNo);
		in_bs.flush();

		byte[] out = new byte[12];

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		checkStatus(out);
	}

    /**
     * After a 4-byte entry count, each entry is 62 bytes: the 50-byte name, flush flag, ID and
     * tag. A status of -1, or one with all low 16 bits set, returns null instead of throwing;
     * testing both forms covers a 2-byte status read with or without sign extension. Otherwise the
     * count at byte 12 selects hc 4-byte handles from byte 16, so 3 handles yield 12 bytes. In the
     * 96-byte buffer hc may be at most 20.
     */
    public  byte[] lockMultiVols(ArrayList<SnapshotVolInfo> volinfos) throws AgentException, DBFlushException, SnapshotException,
		IOException {

		initCmd(SSP_LOCK_MUTI_VOL_REQ);
		IPB.writeInt(volinfos.size());
		for(SnapshotVolInfo info:volinfos){
			byte[] volbyte = new byte[50];
			byte[] volbyteName=info.getVolName().getBytes();
			System.arraycopy(volbyteName, 0, volbyte, 0, volbyteName.length);
			IPB.write(volbyte);
			IPB.writeInt(info.getFlushflag());
			IPB.writeInt(info.getLdid());
			IPB.writeInt(info.getPartTag());
		}
		in_bs.flush();

		byte[] out = new byte[96];
                Tool.printHexBytes(in_bs.toByteArray()," lockMultiVols ");

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		Tool.printHexBytes(out,"lockMultiVols out:");
		try {
			checkStatus(out);
		} catch (SnapshotException ex) {
			if (ex.status == -1 || (ex.status & 0xffff) == 0xffff) {
				return null;
			} else {
				throw ex;
			}
		}

		checkAddStatus(out);

		int hc = Tool.getInt(out, HEAD_LEN + 8, 4);
		checkRange(out, HEAD_LEN + 12, hc * 4);
		byte[] rc = Tool.getByte(out, HEAD_LEN + 12, hc * 4);

		return rc;
	}
    
    
	/**
	 * Single-volume form of lockMultiVols with the same reply handling; the returned handle bytes
	 * are what unlockVol takes.
	 */
	public  byte[] lockVol(String volName, int ldid, int partTag, int flushflag)throws AgentException, DBFlushException, SnapshotException,
		IOException {
		byte[] volbyte = new byte[50];
		byte[] volbyteName=volName.getBytes();
		System.arraycopy(volbyteName, 0, volbyte, 0, volbyteName.length);
		initCmd(SSP_LOCKVOL_REQ);
		IPB.write(volbyte);
		IPB.writeInt(flushflag);
		IPB.writeInt(ldid);
		IPB.writeInt(partTag);

		in_bs.flush();

		byte[] out = new byte[96];
        Tool.printHexBytes(in_bs.toByteArray()," lockVol ");

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		Tool.printHexBytes(out,"lockvol out:");
		try {
			checkStatus(out);
		} catch (SnapshotException ex) {
			if (ex.status == -1 || (ex.status & 0xffff) == 0xffff) {
				return null;
			} else {
				throw ex;
			}
		}

		checkAddStatus(out);

		int hc = Tool.getInt(out, HEAD_LEN + 8, 4);
		checkRange(out, HEAD_LEN + 12, hc * 4);
		byte[] rc = Tool.getByte(out, HEAD_LEN + 12, hc * 4);

		return rc;
	}

	/**
	 * Sends the name, a zero short, a handle count of handles.length / 4, the handle bytes, then
	 * ID and tag. A null handles array is replaced by 4 zero bytes, so the count sent is 1.
	 */
	public void unlockVol(String volName,int ldid,int partTag, byte[] handles) throws AgentException, DBFlushException, SnapshotException,
			IOException {
		byte[] volbyte = new byte[50];
		byte[] volbyteName2=volName.getBytes();
		System.arraycopy(volbyteName2, 0, volbyte, 0, volbyteName2.length);

		initCmd(SSP_UNLOCKVOL_REQ);
		//IPB data
		IPB.write(volbyte);
		IPB.writeShort(0);
		if (handles == null)
			handles = new byte[4];

		IPB.writeInt(handles.length / 4);
		IPB.write(handles);
		IPB.writeInt(ldid);
		IPB.writeInt(partTag);

		in_bs.flush();
		Tool.printDebugMsg("unlockvol in: "+in_bs.toByteArray());
		Tool.printHexBytes(in_bs.toByteArray(),"unlockvol in:");

		byte[] out = new byte[12];

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		Tool.printHexBytes(out,"unlockvol out:");
		checkStatus(out);

		checkAddStatus(out);
	}

	/**
	 * A zero ID returns false without any request. Otherwise the cached list is searched for a
	 * matching UID, then the uncached list, so up to two list calls are made, each of which may
	 * itself fall back to a second request.
	 */
	public boolean isBATMapOnHost(long BATUid) throws AgentException, SnapshotException,
	IOException {
		if (BATUid == 0){
			return false;
		}
		ArrayList<SnapVol> vols = getVols12(true);
		for (Iterator i = vols.iterator(); i.hasNext();) {
			SnapVol disk = (SnapVol) i.next();
			if(disk.getUId() == BATUid){
				return true;
			}
		}

		vols = getVols12();
		for (Iterator i = vols.iterator(); i.hasNext();) {
			SnapVol disk = (SnapVol) i.next();
			if(disk.getUId() == BATUid){
				return true;
			}
		}
		return false;
	}
	/**
	 * Finds the volume whose ID and partition tag match the BAS, first in the cached list and then
	 * in the uncached one. It then locks that volume through the Windows physical-drive path built
	 * from its disk number, so disk 2 becomes \\.\PhysicalDrive2. No match raises IOException.
	 */
	public  byte[] lockHostLunByBAS(BAS bas,int flushflag) throws AgentException, DBFlushException, SnapshotException,
		IOException {
		SnapVol disk_bas=null;
		disk_bas = getAndCheckVols(true, bas.getLdLvId(),  bas.getPartitionTag()); 
		if(disk_bas == null){
			disk_bas = getAndCheckVols(false, bas.getLdLvId(),  bas.getPartitionTag()); 
		}
		if(disk_bas == null){
			throw new IOException("Can't find BAS disk on host");
		}
		String bas_disk_name = "\\\\.\\PhysicalDrive" + disk_bas.getPhysicalDiskNum();
		return lockVol(bas_disk_name, bas.getLdLvId(), bas.getPartitionTag(),flushflag);
	}


	/**
	 * Entries with ID 0, or with no matching volume, are skipped rather than failing. Matched
	 * entries get their name overwritten in place on the caller's objects. If every entry is
	 * skipped, a request with a count of 0 is still sent.
	 */
	public  byte[] lockMultiHostLunByBAS(ArrayList<SnapshotVolInfo> volinfos) throws AgentException, DBFlushException, SnapshotException,
		IOException {
		ArrayList<SnapshotVolInfo> newVolinfos=new ArrayList<SnapshotVolInfo>();
		SnapVol disk_bas = null;
		for(int i=0;i<volinfos.size();i++){
			SnapshotVolInfo ssinfo=volinfos.get(i);
		    disk_bas = null;
		     System.err.println("lock disk0:"+ssinfo.getLdid()+","+ssinfo.getPartTag());
		    if(ssinfo.getLdid() == 0){
		        continue;
		    }
			disk_bas = getAndCheckVols(true, ssinfo.getLdid(),  ssinfo.getPartTag()); 
			if(disk_bas == null){
				disk_bas = getAndCheckVols(false, ssinfo.getLdid(),  ssinfo.getPartTag()); 
			}
			if(disk_bas == null){
			    continue;
			}
			ssinfo.setVolName("\\\\.\\PhysicalDrive" + disk_bas.getPhysicalDiskNum());
			newVolinfos.add(ssinfo);
		}
		return lockMultiVols(newVolinfos);
	}
	
	/**
	 * Same as the BAS-object form, except that an ID of 0 fails at once, before any list request.
	 */
	public  byte[] lockHostLunByBAS(long basId,int ldlvId,int ldTag,int flushflag) throws AgentException, DBFlushException, SnapshotException,
		IOException {
		SnapVol disk_bas=null;
		System.err.println("lock disk0:"+ldlvId+","+ldTag);
		if(ldlvId == 0){
			throw new IOException("Can't find BAS disk on host");
		}
		
		disk_bas = getAndCheckVols(true, ldlvId,  ldTag); 
		if(disk_bas == null){
			disk_bas = getAndCheckVols(false, ldlvId,  ldTag); 
		}
		if(disk_bas == null){
			throw new IOException("Can't find BAS disk on host");
		}
		String bas_disk_name = "\\\\.\\PhysicalDrive" + disk_bas.getPhysicalDiskNum();
		return lockVol(bas_disk_name, ldlvId, ldTag,flushflag);
	}

	/**
	 * Locks the given disk number directly, without looking it up in the volume list.
	 */
	public  byte[] lockHostLunByDisk(int ldId,int partTag,int diskNo,int flushflag) throws AgentException, DBFlushException, SnapshotException,
		IOException {
		SnapVol disk_bas = null;
		String bas_disk_name = "\\\\.\\PhysicalDrive" + diskNo;
		return lockVol(bas_disk_name, ldId, partTag, flushflag);
	}
	

	/**
	 * Overwrites each entry's name with the path for its disk number, changing the caller's
	 * objects, then locks all entries in one request.
	 */
	public  byte[] lockMultiHostLunByDisk(ArrayList<SnapshotVolInfo> volinfos) throws AgentException, DBFlushException, SnapshotException,
		IOException {
		SnapVol disk_bas = null;
		for(SnapshotVolInfo info:volinfos){
			String bas_disk_name = "\\\\.\\PhysicalDrive" + info.getDiskNo();
			info.setVolName(bas_disk_name);
		}
		return lockMultiVols(volinfos);
	}

	/**
	 * Resolves the disk exactly as lockHostLunByBAS does, then passes the caller's handles to
	 * unlockVol.
	 */
	public void unLockHostLunByBAS(BAS bas, byte[] handles) throws AgentException, DBFlushException, SnapshotException,
			IOException {
		SnapVol disk_bas=null;
		disk_bas = getAndCheckVols(true, bas.getLdLvId(),  bas.getPartitionTag()); 
		if(disk_bas == null){
			disk_bas = getAndCheckVols(false, bas.getLdLvId(),  bas.getPartitionTag()); 
		}
		if(disk_bas == null){
			throw new IOException("Can't find BAS disk on host");
		}
		
		String bas_disk_name = "\\\\.\\PhysicalDrive" + disk_bas.getPhysicalDiskNum();
		unlockVol(bas_disk_name, bas.getLdLvId(), bas.getPartitionTag(), handles);
	}

	/**
	 * An ID of 0 fails immediately; otherwise the disk is resolved and unlocked as in the
	 * BAS-object form.
	 */
	public void unLockHostLunByBAS(long bas_id,int ldlvId,int ld_tag,byte[] handles) throws AgentException, DBFlushException, SnapshotException,
			IOException {
		SnapVol disk_bas=null;
		if(ldlvId == 0){
			throw new IOException("Can't find BAS disk on host");
		}
		disk_bas = getAndCheckVols(true, ldlvId,  ld_tag); 
		if(disk_bas == null){
			disk_bas = getAndCheckVols(false, ldlvId,  ld_tag); 
		}
		if(disk_bas == null){
			throw new IOException("Can't find BAS disk on host");
		}
		
		String bas_disk_name = "\\\\.\\PhysicalDrive" + disk_bas.getPhysicalDiskNum();
		unlockVol(bas_disk_name, ldlvId, ld_tag, handles);
	}

	/**
	 * Unlocks by disk number directly, mirroring lockHostLunByDisk.
	 */
	public void unLockHostLunByDisk(int ldlvId, int ld_tag,int diskNo,byte[] handles) throws AgentException, DBFlushException, SnapshotException,
			IOException {
		String bas_disk_name = "\\\\.\\PhysicalDrive" + diskNo;
		unlockVol(bas_disk_name, ldlvId, ld_tag,handles);
	}
	
	/**
	 * Same request layout and reply handling as lockVol under its own op code; a status of -1 or
	 * 0xffff again yields null.
	 */
	public  byte[] refreshLBCache(String volName, int ldid, int partTag, int flushflag)throws AgentException, DBFlushException, SnapshotException,
		IOException {
		byte[] volbyte = new byte[50];
		byte[] volbyteName=volName.getBytes();
		System.arraycopy(volbyteName, 0, volbyte, 0, volbyteName.length);
		initCmd(SSP_REFRESH_LB_CACHE);
		IPB.write(volbyte);
		IPB.writeInt(flushflag);
		IPB.writeInt(ldid);
		IPB.writeInt(partTag);

		in_bs.flush();

		byte[] out = new byte[96];
        Tool.printHexBytes(in_bs.toByteArray()," refreshLBCache ");

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		Tool.printHexBytes(out,"refreshLBCache out:");
		try {
			checkStatus(out);
		} catch (SnapshotException ex) {
			if (ex.status == -1 || (ex.status & 0xffff) == 0xffff) {
				return null;
			} else {
				throw ex;
			}
		}

		checkAddStatus(out);

		int hc = Tool.getInt(out, HEAD_LEN + 8, 4);
		checkRange(out, HEAD_LEN + 12, hc * 4);
		byte[] rc = Tool.getByte(out, HEAD_LEN + 12, hc * 4);

		return rc;
	}
	
	/**
	 * Resolves the disk as lockHostLunByBAS does before refreshing.
	 */
	public  byte[] refreshLBCacheByBAS(BAS bas,int flushflag) throws AgentException, DBFlushException, SnapshotException,
		IOException {
		SnapVol disk_bas=null;
		disk_bas = getAndCheckVols(true, bas.getLdLvId(),  bas.getPartitionTag()); 
		if(disk_bas == null){
			disk_bas = getAndCheckVols(false, bas.getLdLvId(),  bas.getPartitionTag()); 
		}
		if(disk_bas == null){
			throw new IOException("Can't find BAS disk on host");
		}
		
		String bas_disk_name = "\\\\.\\PhysicalDrive" + disk_bas.getPhysicalDiskNum();
		return refreshLBCache(bas_disk_name, bas.getLdLvId(), bas.getPartitionTag(),flushflag);
	}
	
	/**
	 * Returns the first volume whose ID and partition tag both equal the arguments, or null when
	 * none matches; each call issues a fresh list request.
	 */
	private SnapVol getAndCheckVols(boolean getCacheData, int rdLvId,  int rd_tag)throws AgentException, SnapshotException,IOException { 
		ArrayList<SnapVol> vols = getVols12(getCacheData); 
		SnapVol disk_bas = null; 
		Tool.printDebugMsg("getAndCheckVols: find ldlvId="+rdLvId+" ld_tag="+rd_tag);
		if (vols == null) 
			return disk_bas; 
		for (Iterator i = vols.iterator(); i.hasNext();) { 
			SnapVol disk = (SnapVol) i.next(); 
			Tool.printDebugMsg("disk: getLdLvId="+disk.getLdLvId()+" getPartTag="+disk.getPartTag());
			if ((disk.getLdLvId() == rdLvId) && (disk.getPartTag() == rd_tag)) {
				disk_bas = disk; 
				break; 
			} 
		} 
		return disk_bas;
	}

	/**
	 * Matches on the 64-bit UID instead of ID and tag.
	 */
	private SnapVol getAndCheckVols(boolean getCacheData, long mediaId)throws AgentException, SnapshotException,IOException { 
		ArrayList<SnapVol> vols = getVols12(getCacheData); 
		SnapVol disk_bas = null; 
		if (vols == null) 
			return disk_bas; 
		for (Iterator i = vols.iterator(); i.hasNext();) { 
			SnapVol disk = (SnapVol) i.next(); 
			long uid =disk.getUId();
			if(uid == mediaId) {
				disk_bas = disk; 
				break; 
			} 
		} 
		return disk_bas;
	}

	/**
	 * The expose name is sent as a 2-byte length plus bytes, or as a zero length when it is null
	 * or empty. The reply record starts at byte 12 and holds 48 bytes, then 8 bytes whose first 2
	 * (byte 60) give the trailing length, then that many bytes. In the 124-byte buffer len may be
	 * at most 56.
	 */
	public SnapVss vssCreateSnap(String volName, String exposeName)
		throws AgentException, SnapshotException,IOException {
		byte[] volbyte = new byte[50];
		byte[] volbyteName=volName.getBytes();
		System.arraycopy(volbyteName, 0, volbyte, 0, volbyteName.length);

		initCmd(SSP_VSS_CREATE_SNAP_REQ);
		//IPB data
		IPB.write(volbyte);
		if(exposeName !=null && exposeName.length()>0){
			byte[] data=exposeName.getBytes();
			IPB.writeShort(data.length);
			IPB.write(data);
		} else{
			IPB.writeShort(0);
		}
		in_bs.flush();

		byte[] out = new byte[124];

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,0);

		checkStatus(out);
		int len = Tool.getInt(out, HEAD_LEN + 56, 2);
		checkRange(out, HEAD_LEN+8, 48+8+len);
		return new SnapVss(Tool.getByte(out, HEAD_LEN+8, 48+8+len),agent);
	}

	/**
	 * Identifies the snapshot only by the ID bytes taken from the SnapVss object.
	 */
	public void vssDelSnap(SnapVss vsssnap) throws AgentException, SnapshotException,IOException {

		initCmd(SSP_VSS_DELETE_SNAP_REQ);
		//IPB data
		IPB.write(vsssnap.getSnapshotID());
		in_bs.flush();

		byte[] out = new byte[12];

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		checkStatus(out);
	}

	/**
	 * Sends only the 50-byte volume name.
	 */
	public void vssDelAllSnap(String volName) throws AgentException, SnapshotException,IOException {
		byte[] volbyte = new byte[50];
		byte[] volbyteName=volName.getBytes();
		System.arraycopy(volbyteName, 0, volbyte, 0, volbyteName.length);
		initCmd(SSP_VSS_DELETE_ALL_SNAPS_REQ);
		//IPB data
		IPB.write(volbyte);
		in_bs.flush();

		byte[] out = new byte[12];

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		checkStatus(out);
	}

	/**
	 * Reads a 4-byte count at byte 12 and walks variable-size records from byte 16. Each record's
	 * length field sits at its byte 48, and the record spans 56 plus that length. A first record
	 * with length 10 occupies 66 bytes, so the next starts at 82. Both the length field and the
	 * whole record are range-checked before reading.
	 */
	public ArrayList vssGetAllSnap(String volName) throws AgentException, SnapshotException,IOException {
		ArrayList rc=new ArrayList();
		byte[] volbyte = new byte[50];
		byte[] volbyteName=volName.getBytes();
		System.arraycopy(volbyteName, 0, volbyte, 0, volbyteName.length);
		initCmd(SSP_VSS_GET_ALL_SNAPS_REQ);
		//IPB data
		IPB.write(volbyte);
		in_bs.flush();
		byte[] out = new byte[2048];

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		checkStatus(out);
		int count=Tool.getInt(out,HEAD_LEN+8, 4);
		int offset=HEAD_LEN+12;
		for (int i=0; i<count; i++){
			checkRange(out, offset + 48, 2);
			int len = Tool.getInt(out, offset + 48, 2);
			checkRange(out, offset, 48+8+len);
			SnapVss snap = new SnapVss(Tool.getByte(out, offset, 48+8+len), agent);
			rc.add(snap);
			offset += (48+8+len);
		}
		return rc;
	}

	/**
	 * Sends 50 zero bytes in the name field; returns true only when the 4-byte value at reply byte
	 * 12 equals 1, and any other value gives false.
	 */
	public boolean isVSSExist() throws AgentException, SnapshotException,IOException {

		byte[] volbyte = new byte[50];
		initCmd(SSP_VSS_API_EXIST_REQ);
		//IPB data
		IPB.write(volbyte);
		in_bs.flush();
		byte[] out = new byte[16];

		agent.ndPassThrough(in_bs.toByteArray(), in_bs.size(), out, out.length,
				0);
		checkStatus(out);

		int ret = Tool.getInt(out, HEAD_LEN + 8, 4);
		if (ret == 1){
			return true;
		} else {
			return false;
		}
	}

	// op codes
	protected static final short SSP_LOGIN_REQ = 0x0001;
	protected static final short SSP_GETVOLS_REQ = 0x0002;
	protected static final short SSP_GETPARTITIONS_REQ = 0x0003;
	protected static final short SSP_RESCANBUS_REQ = 0x0006;
	protected static final short SSP_ASSIGNDRV_REQ = 0x0007;
	protected static final short SSP_REMOVEPATH_REQ = 0x0008;
	protected static final short SSP_DISMOUNTVOL_REQ = 0x0009;
	protected static final short SSP_CHECKCLUSTER_REQ = 0x0012;
	protected static final short SSP_TRIGGER_DEBUG_REQ = 0x0013;
	protected static final short SSP_LOCKVOL_REQ = 0x0010;
	protected static final short SSP_UNLOCKVOL_REQ = 0x0011;
	protected static final short SSP_REFRESH_LB_CACHE = 0x0110;

	
	protected static final short SSP_VSS_API_EXIST_REQ = 0x0054;
	protected static final short SSP_VSS_CREATE_SNAP_REQ = 0x0050;
	protected static final short SSP_VSS_DELETE_SNAP_REQ = 0x0051;
	protected static final short SSP_VSS_GET_ALL_SNAPS_REQ = 0x0053;
	protected static final short SSP_VSS_DELETE_ALL_SNAPS_REQ = 0x0052;

	protected static final short SSP_RECLAIM_REQ = 0x0030;
	protected static final short SSP_DBADD_REQ = 0x0100;
	protected static final short SSP_DBDEL_REQ = 0x0101;
	protected static final short SSP_DBLISTALL_REQ = 0x0102;
	/**
	 * Newer list request tried first by getVols12; SSP_GETVOLS_REQ is the fallback.
	 */
	protected static final short SSP_GETVOLS_REQ2 = 0x0015;
	protected static final short SSP_LOCK_MUTI_VOL_REQ = 0x0016;

	protected static final short SSP_RECLAIM_CTRL_REQ = 0x0031;
	protected static final short SSP_RECLAIM_GETASAUNUMINFO_REQ  = 0x0032;
}
