package wellano;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.DataManager;
import jalterix.data.filterObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

import tool.Tool;

public class SnapshotHandle {
	
	static Logger   log = Logger.getLogger("ndmp_log");
	static int[][] cfg_pages = new int[][]{
		{0, 0, 96},
		{1, 8, 108},
		{6, 1, 24},
	};

	static int SMP_DATA_LEN = 96; 
	static int ME_DATA_STATUS = 20;
	static int ME_DATA_MSEIO = 22;
	static int BAS_DATA_SAS_UID = 0;
	static int BAS_DATA_BAS_UID = 20;
	static int BAS_DATA_AFFMEDIA_LOW = 28;
	static int BAS_DATA_AFFMEDIA_HIGH = 32;
	static int BAT_DATA_SAS_UID = 0;
	static int BAT_DATA_BAS_UID = 8;
	static int BAT_DATA_BAT_UID = 16;
	static int BAT_DATA_ACTTIME = 40;
	static int SMS_DATA_SAS_UID = 0;
	static int SMS_DATA_SMS_UID = 20;
	static int SMP_DATA_SAS_UID = 0;
	static int SMP_DATA_SRCSMS_UID = 8;
	static int SMP_DATA_DSTSMS_UID = 16;
	static int SMP_DATA_SMP_UID = 24;
	public Long[]           snap_bat_id;

	/**
	 * @param rawBas - raw BAS data
	 * @return true if the BAS is mounted and its tier migration reports the aborted progress state
	 */
	public boolean isBASTierMigrationAborted(byte[] rawBas){
		if(rawBas != null){
			int BASMSEIO = 0;
			// The 2-byte field at 0x12 is the offset of the mount extra info, where zero means
			// there is none. Inside that block, 0x0A gives the check-info offset, and the check
			// info starts 4 bytes past it.
			if((BASMSEIO = Tool.getInt(rawBas, 0x12, 2)) != 0){
				byte[] mountExtraInfor = Tool.getByte(rawBas, BASMSEIO, rawBas.length - BASMSEIO);
				int SCEIO = 0;
				if((SCEIO = Tool.getInt(mountExtraInfor, 0x0A, 2)) != 0){
					byte[] checkExtraInfor = Tool.getByte(mountExtraInfor, SCEIO + 4, mountExtraInfor.length - SCEIO - 4);
					// Bits 0-3 of byte 4 give the mount completion status, and 3 means mounted.
					// The progress state is read from bits 8-15 of the 4-byte word at 0x2.
					int mountCompletionStatus = Tool.getBitValue(Tool.getInt(mountExtraInfor, 0x4, 1), 0, 3);
					if(mountCompletionStatus == 0x03){
						int progress = Tool
								.getBitValue(Tool.getInt(checkExtraInfor, 0x2, 4), 8, 15);
						if(progress == 0x01){
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * @param rawBas - raw BAS data
	 * @return true if the BAS is mounted and its tier migration completed at 100 percent
	 */
	public boolean isBASTierMigrationComplete(byte[] rawBas){
		if(rawBas != null){
			int BASMSEIO = 0;
			if((BASMSEIO = Tool.getInt(rawBas, 0x12, 2)) != 0){
				byte[] mountExtraInfor = Tool.getByte(rawBas, BASMSEIO, rawBas.length - BASMSEIO);
				int SCEIO = 0;
				if((SCEIO = Tool.getInt(mountExtraInfor, 0x0A, 2)) != 0){
					byte[] checkExtraInfor = Tool.getByte(mountExtraInfor, SCEIO + 4, mountExtraInfor.length - SCEIO - 4);
					int mountCompletionStatus = Tool.getBitValue(Tool.getInt(mountExtraInfor, 0x4, 1), 0, 3);
					if(mountCompletionStatus == 0x03){ // mount
						int progress = Tool
								.getBitValue(Tool.getInt(checkExtraInfor, 0x2, 4), 8, 15);
						int opCode = Tool.getBitValue(Tool.getInt(checkExtraInfor, 0x0, 2), 5, 7);
						if(progress == 0 && opCode == 1){ //complete operation code=1
							// Bits 0-7 of the same word hold the percentage. Only progress state 0
							// with opcode 1 at exactly 100 percent counts as complete.
							int percentage = Tool.getBitValue(Tool.getInt(checkExtraInfor, 0x2, 4), 0, 7);
							if(percentage == 100){
								// snap_bat_id must be set with at least one element before this
								// line is reached.
								log.debug("BAT:" + Long.toHexString((snap_bat_id[0].longValue())).toUpperCase() + " tier migration aborted");
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	String DATPATH = "dat";
	public Vector readVSSCmdFile(String fileName) throws AgentException, EIException,
			IOException {
		log.debug("readVSSCmdFile name=" + fileName);
		Vector ret = new Vector();
		int maj, min, count;
		long              batID;
		long               basID;
		long              sasID;

		// The return file is read before both files are deleted, so a failed parse still consumes
		// them. Only the first 512 bytes are examined.
		byte[] retFile = readFile(fileName + "_ret", 512);
		// delete cmdFile & retFile
		deleteFile(fileName);
		deleteFile(fileName + "_ret");
		maj = Tool.getInt(retFile, 0, 1);
		// Word 0 of the return file holds the major code in byte 0, the minor code in byte 1 and
		// the command count in bytes 2-3. Three 8-byte IDs follow at offsets 4, 12 and 20.
		min = Tool.getInt(retFile, 1, 1);
		count = Tool.getInt(retFile, 2, 2);
		batID = Tool.getLong(retFile, 4, 8);
		basID = Tool.getLong(retFile, 12, 8);
		sasID = Tool.getLong(retFile, 20, 8);
		// VSS Start Return
		if (maj == 0 && min == 0 && batID > 0 && basID > 0 && sasID > 0) {
			// The index of count 4-byte entries starts at 28, with the 2-byte length at entry+2.
			// Outputs are packed after the index in command order, so with count 2 they begin at
			// 28 + 8 = 36.
			int off = 4 + 8 * 3; // offset
			int rstart = off + 4 * count; // output start

			for (int i = 0; i < count; i++) {
				int op, status, addstatus;

				op = Tool.getInt(retFile, off + 0, 2);
				int len = Tool.getInt(retFile, off + 2, 2);
				byte[] out = Tool.getByte(retFile, rstart, len);
				// Status fields are read from the shifted copy, so op, status and addstatus sit at
				// offsets 2, 4 and 6 after a 16-byte shift of the output block. The op read from
				// the index entry above is overwritten here.
				byte[] output = Tool.shiftByte(out, 16);
				op = Tool.getInt(output, 2, 2);
				status = Tool.getInt(output, 4, 2);
				addstatus = Tool.getInt(output, 6, 2);

				// The first command with a nonzero status aborts the whole parse, and no IDs are
				// returned.
				if (status != 0) {
					log.debug("EIException in VSS File cmd idx=" + i);
					throw new EIException(status, addstatus, op);
				}

				off += 4;
				rstart += len;
			}
			// The IDs are added in the order SAS, BAS, BAT. Callers index the vector by that
			// position.
			ret.add(Long.valueOf(sasID));
			ret.add(Long.valueOf(basID));
			ret.add(Long.valueOf(batID));
		} else {
			log.debug("Error In VSS Return File: maj=" + maj + " min=" + min
					+ " batID=" + batID);
			throw new IOException("Error In VSS Return File");
		}

		return ret;
	}

	/**
	 * @param batIDStr
	 * @param fileData
	 * @param isPostSIAct
	 * @return
	 * @throws AgentException
	 */
	public String writeVSSCmdFile(String batIDStr, Vector fileData, boolean isPostSIAct)
			throws AgentException {
		// generate VSS file data
		int outSize = 4;
		outSize += 4 * fileData.size();

		for (int i = 0; i < fileData.size(); i++) {
			outSize += ((byte[]) fileData.get(i)).length;
		}
		byte[] out = new byte[outSize];

		// header
		out[0] = 0x00;
		out[1] = 0x00;
		Tool.setValue(out, fileData.size(), 2, 2);

		// cmd
		int off = 4 + 4 * fileData.size();
		for (int i = 0; i < fileData.size(); i++) {
			byte[] data = (byte[]) fileData.get(i);

			// cmd len
			Tool.setValue(out, off, 4 + i * 4, 2);
			Tool.setValue(out, data.length, 4 + i * 4 + 2, 2);
			// cmd
			System.arraycopy(data, 0, out, off, data.length);
			off += data.length;
		}
		// The hex millisecond suffix keeps names distinct across repeated calls for the same BAT.
		// The pre/post tag marks the phase of the request.
		String ret = "vsscmd/" + batIDStr + "_"
				+ Long.toHexString(System.currentTimeMillis()) + "_"
				+ (isPostSIAct ? "post" : "pre");

		log.debug("writeVSSCmdFile name=" + ret);
		// Mode 1 removes any existing file of the same name before the new content is written.
		writeFile(ret, 0, out.length, out, 1);

		return ret;

	}
	
//==============================
	/**
	 * 
	 * <pre>
	 * read file
	 * </pre>
	 * 
	 * @param name -
	 *            file name
	 * @param dataLen -
	 *            read data length
	 * @return byte[] contain the file data, the size is dataLen rounded up to a
	 *         multiple of 4; null if the file doesn't exist or is empty
	 */
	public byte[] readFile(String name, int dataLen) {
		RandomAccessFile in = null;
		long fileSize;
		byte data[] = null; // file data
		byte buf[] = new byte[dataLen];
		// read up to dataLen bytes of the file into the buffer
		try {
			if (new File(DATPATH + File.separator + name).exists()) {
				in = new RandomAccessFile(DATPATH + File.separator + name, "r");
				fileSize = in.length(); 
				// Files that are missing or empty return null instead of a zero-filled buffer.
				if (0L < fileSize) {
					// move
					in.seek(0x00);
					in.read(buf);
					// memory align.dataLen is not multiple of 4.it isneccessary to adjust the memory
					int adjustbytes = dataLen % 4 > 0 ? dataLen + 4 - dataLen % 4
							: dataLen;
					data = new byte[adjustbytes];
					// copy data
					System.arraycopy(buf, 0, data, 0,
							dataLen > buf.length ? buf.length : dataLen);

				}
				in.close();
			}
		} catch (IOException e) {
			log.debug("", e);
		}
		
		return data;
	}
	
	/**
	 * 
	 * <pre>
	 * delete file from the "dat" directory
	 * </pre>
	 * 
	 * @param name -
	 *            delete file name
	 * @return - success of rc
	 */
	public int deleteFile(String name) {
		return writeFile(name, 0, 0, null, 1);
	}
	
	/**
	 * 
	 * <pre>
	 * write the data to the file at startpos
	 * </pre>
	 * 
	 * @param name -
	 *            file name in the directory "dat"
	 * @param startPos -
	 *            start position to be write to file
	 * @param dataLen -
	 *            data length
	 * @param data -
	 *            data buffer
	 * @param append_or_overwrite -
	 *            overwrite or append the data
	 * @return error code
	 */
	public synchronized int writeFile(String name, int startPos, int dataLen,
			byte[] data, int append_or_overwrite) {
		RandomAccessFile in = null;
		int offset = startPos;
		// 350 is returned when the call raises no exception, 359 when the file cannot be opened,
		// and 357 on another I/O error.
		int rc = 350;

		name = DATPATH + File.separator + name; // path
		
		// create the parent directory
		String dir = new File(name).getParent();
		// A brand-new parent directory cannot contain the file, so only an existing directory is
		// checked for a file to remove.
		if (!new File(dir).exists()) {
			new File(dir).mkdirs();
		} else if (append_or_overwrite == 1
				&& new File(name).exists()) {
			try {
				new File(name).delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// Mode 1 with zero length only deletes, which is how deleteFile works. Any other mode
			// writes data at startPos, and data must hold at least dataLen bytes.
			if (append_or_overwrite != 1
					|| dataLen != 0) {
				in = new RandomAccessFile(name, "rw");
				// move to the offset
				in.seek(offset);
				// wirte file
				in.write(data, 0, dataLen);

				in.close();
			}
		} catch (FileNotFoundException e) {
			log.debug("", e);
			rc = 359;
		} catch (IOException e) {
			log.debug("", e);
			rc = 357;
		}
		return rc;
	}
	
//==============================
	private void initAllLicense(Device dev) {
		try {
			dev.initControllerPagesData(cfg_pages);
			dev.initObjInterfaceIdentifierCode();
		} catch (Exception e) {
			log.debug("", e);
		}
	}
	
	private boolean hasVirtualLicense(Device dev) {
		return isSupportVirtualFunction(dev);
	}

	private boolean hasSnapshotLicense(Device dev) {
		return isSupportSnapshotFunction(dev);
	}

	/**
	 * @param srcDev
	 * @param targetDev
	 * @return
	 */
	private boolean hasCopyLicense(Device srcDev, Device targetDev) {
		// A null target, or one with the same deviceID, is a local copy and needs only the copy
		// license. A distinct target needs sync or async remote support on both devices.
		if(targetDev == null || srcDev.deviceID == targetDev.deviceID){
			if(!isSupportCopyFunction(srcDev))
				return false;
		}else if((isSupportRemoteSyncFunction(srcDev) || isSupportRemoteAsyncFunction(srcDev))
			&& (isSupportRemoteSyncFunction(targetDev) || isSupportRemoteAsyncFunction(targetDev))){
			return true;
		}else{
			return false;
		}
		return true;
	}

	/**
	 * @param srcDev
	 * @param targetDev
	 * @return
	 */
	private boolean hasSyncLicense(Device srcDev, Device targetDev) {
		// Local pairs check the mirror license. Remote pairs need synchronous remote support on
		// both ends.
		if(targetDev == null || srcDev.deviceID == targetDev.deviceID){
			if(!isSupportMirrorFunction(srcDev))
				return false;
		}else if((isSupportRemoteSyncFunction(srcDev))
			&& (isSupportRemoteSyncFunction(targetDev))){
			return true;
		}else{
			return false;
		}
		return true;
	}

	/**
	 * @param srcDev
	 * @param targetDev
	 * @return
	 */
	private boolean hasAsyncLicense(Device srcDev, Device targetDev) {
		// Local pairs check the mirror license. Remote pairs need asynchronous remote support on
		// both ends.
		if(targetDev == null || srcDev.deviceID == targetDev.deviceID){
			if(!isSupportMirrorFunction(srcDev))
				return false;
		}else if((isSupportRemoteAsyncFunction(srcDev))
			&& (isSupportRemoteAsyncFunction(targetDev))){
			return true;
		}else{
			return false;
		}
		return true;
	}

	private boolean hasStorageTieringLicense(Device dev) {
		if(dev.isStorageTieringLicenseSupport() && dev.isStorageTieringEISupport())
			return true;
		else
			return false;
	}
	
	/**
	 * check the device support the virtual volume license not
	 * 
	 * @param dev -
	 *            device
	 * @return boolean - the success of the support
	 */
	private boolean isSupportVirtualFunction(Device dev) {
		boolean result = false;
		int[] virtualStatus = dev.getVirtualVolumeInfo();

		// Element 0 must be positive, and the expire value in element 1 must not be 65535 or
		// 65534. Either of those values is treated as unlicensed.
		if (virtualStatus[0] > 0) {
			if (virtualStatus[1] != 65535
					&& virtualStatus[1] != 65534) {
				result = true;
			} else {
				log.debug("Device:" + dev.deviceID + ", support VirtualVolume "
						+ virtualStatus[0] + ", expire " + virtualStatus[1]);
				result = false;
			}
		} else {
			log.debug("Device:" + dev.deviceID + ", support VirtualVolume "
					+ virtualStatus[0] + ", expire " + virtualStatus[1]);
			result = false;
		}

		return result;
	}

	/**
	 * check the device support the snapshot license not
	 * 
	 * @param dev -
	 *            device
	 * @return boolean - the success of the support
	 */
	private boolean isSupportSnapshotFunction(Device dev) {
		boolean result = false;
		int[] siStatus = dev.getSnapshotInfo();

		if (siStatus[0] > 0) {
			if (siStatus[1] != 65535
					&& siStatus[1] != 65534) {
				result = true;
			} else {
				log.debug("Device:" + dev.deviceID + ", support Snapshot "
						+ siStatus[0] + ", expire " + siStatus[1]);
				result = false;
			}
		} else {
			log.debug("Device:" + dev.deviceID + ", support Snapshot "
					+ siStatus[0] + ", expire " + siStatus[1]);
			result = false;
		}

		return result;
	}

	/**
	 * check the device support the volume copy license not
	 * 
	 * @param dev -
	 *            device
	 * @return boolean - the success of the support
	 */
	private boolean isSupportCopyFunction(Device dev) {
		boolean result = false;
		int[] vcvmStatus = dev.getVolCopyInfo();

		if (dev.isVolCopySupport() && vcvmStatus[1] != 65535
				&& vcvmStatus[1] != 65534) {
			result = true;
		} else {
			log.debug("Device:" + dev.deviceID + ", support Copy "
					+ dev.isVolCopySupport() + ", expire " + vcvmStatus[1]);
			result = false;
		}
		return result;
	}

	/**
	 * check the device support the volume remote replication synchronous volume
	 * mirroring license not
	 * 
	 * @param dev -
	 *            device
	 * @return boolean - the success of the support
	 */
	private boolean isSupportRemoteSyncFunction(Device dev) {
		boolean result = false;
		int[] remoteReplicationStatus = dev.getRemoteReplicationInfo();

		// Any one of the three support sources is enough here, but 65534 still rejects the device.
		// The async check below needs all of its conditions together.
		if ((dev.isRemoteSyncSupport() || dev.supportMediaExtentAccess || remoteReplicationStatus[1] != 65535)  // check support
				&& remoteReplicationStatus[1] != 65534) { // check not valid
			result = true;
		} else {// no support
			log.debug("Device:" + dev.deviceID + ", support RemoteSync "
					+ dev.isRemoteSyncSupport() + ", expire "
					+ remoteReplicationStatus[1]);
			result = false;
		}
		return result;
	}

	/**
	 * check the device support the volume remote replication asynchronous volume
	 * mirroring license not
	 * 
	 * @param dev -
	 *            device
	 * @return boolean - the success of the support
	 */
	private boolean isSupportRemoteAsyncFunction(Device dev) {
		boolean result = false;
		int[] remoteReplicationStatus = dev.getRemoteReplicationInfo();

		if (dev.isRemoteAsyncSupport()
				&& dev.supportMediaExtentAccess // extent accessible
				&& remoteReplicationStatus[1] != 65535
				&& remoteReplicationStatus[1] != 65534) {
			result = true;
		} else {
			log.debug("Device:" + dev.deviceID + ", support RemoteAsync "
					+ dev.isRemoteAsyncSupport() + ", expire "
					+ remoteReplicationStatus[1]);
			result = false;
		}

		return result;
	}

	/**
	 * check the device support the volume volume mirroring license not
	 * 
	 * @param dev -
	 *            device
	 * @return boolean - the success of the support
	 */
	private boolean isSupportMirrorFunction(Device dev) {
		boolean result = false;
		int[] vcvmStatus = dev.getVolCopyInfo();

		if (dev.isVolMirrorSupport() && vcvmStatus[1] != 65535
				&& vcvmStatus[1] != 65534) {
			result = true;
		} else {
			log.debug("Device:" + dev.deviceID + ", support Mirror "
					+ dev.isVolMirrorSupport() + ", expire " + vcvmStatus[1]);
			result = false;
		}

		return result;
	}
	
	private boolean isVolumeMapped(Device dev, long batId){
		boolean result = false;
		filterObject lunFilter = null;
		ArrayList lunFilters = dev.dataManager.getEIObjects(DataManager.LUN_FILTER);
		for(Iterator iter=lunFilters.iterator(); iter.hasNext();){
			 lunFilter = (filterObject) iter.next();
		     // The result is true as soon as one LUN filter references the BAT ID. An empty filter
		     // list gives false.
		     if(lunFilter.getSnapshotLVolId() == batId){
		    	 result = true;
		    	 break;
		     }
		}
		return result;
	}
	
	/**
	 * @param event
	 * @return the event id code for the event text, 0 if unknown
	 */
	private int stringToEventId(String event) {
		int idcode = 0;

		// The match is exact and case-sensitive. event must be non-null.
		if (event.equals("Lock Failed")) {
			idcode = 320340113;
		} else if (event.equals("Flush Failed")) {
			idcode = 320340114;
		} else if (event.equals("Locked By Others")) {
			idcode = 320340115;
		} else if (event.equals("Flush Timeout")) {
			idcode = 320340116;
		} else if (event.equals("DB Flush Failed")) {
			idcode = 320340117;
		} else if (event.equals("Source Not Mount")) {
			idcode = 320340118;
		}

		return idcode;
	}
	
}
