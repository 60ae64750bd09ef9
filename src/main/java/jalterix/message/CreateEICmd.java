/*
 * Builds request packets as byte arrays. Each public method allocates an array sized for one
 * request, fills it and returns it, and nothing is kept between calls. Most packets share a
 * header: bytes 0 and 1 hold a major/minor pair, bytes 2-3 a command code, and operands start at
 * byte 4. Multi-byte fields are written through Tool.setValue at a given offset and width. Disk
 * and LogicalDrive objects in caller lists are read only for their addresses and ids. Methods
 * ending in 1K store the SCSI id in two bytes, which shifts every later field compared with the
 * plain form.
 */
package jalterix.message;

import jalterix.EIException;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;

import java.util.ArrayList;

import tool.Tool;

/**
 * The class has no fields, so one instance can be shared and its methods called in any order. Java
 * zero-fills each new array, so any field a builder does not write stays 0. Every method returns a
 * fresh array except setIssueSCSICmd and setIssueSCSICmd1K, which write into the caller's array.
 */
public class CreateEICmd {
    /**
     * Puts the caller's block after an 8-byte header with command code 1, so the array is 8 plus
     * the block length and the block starts at byte 8. Page and subpage are cut to one byte each
     * at 6-7. Example: page 5, subpage 2 and a 4-byte block give 12 bytes, with rc[5] set to 1 and
     * the block at 8-11.
     */
    public byte[] getControllerConfig(int page, int subpage, byte[] block) {
        byte[] rc = new byte[8 + block.length];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 1, 2, 2);
        // The flag depends on the pair, not on either value alone: page 5 with subpage 0 leaves
        // byte 5 at 0, and so does page 0 with subpage 1.
        if ( (page == 0 && subpage == 0) ||
            (page == 5 && subpage == 2))
            rc[5] = 1;
        rc[6] = (byte) page;
        rc[7] = (byte) subpage;
        Tool.setValue(rc, block, 8, block.length);
        return rc;
    }

    /**
     * Same header as the block-carrying overload, but exactly 8 bytes with nothing after it.
     */
    public byte[] getControllerConfig(int page, int subpage) {
        byte[] rc = new byte[8];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 1, 2, 2);
        if ( (page == 0 && subpage == 0) ||
            (page == 5 && subpage == 2))
            rc[5] = 1;
        rc[6] = (byte) page;
        rc[7] = (byte) subpage;
        return rc;
    }

    /**
     * Set request with command code 2 and variable parts. Example: page 3, subpage 1, port 2, an
     * empty block and dataIndex 7 give 8+4+4+4 = 20 bytes. Byte 8 holds 2, bytes 9-11 and 14-15
     * are zero, bytes 12-13 hold the length 0 and bytes 16-19 hold the index 7. With a non-empty
     * block the index is not written and the block follows the length field.
     */
    public byte[] setControllerConfig(int page, int subpage, int portNumber, byte[] dataBlock, int dataIndex) {
        int inputLength = 8 + 4;
        // A port of 0 adds no port slot, so the length field sits at byte 8; a positive port adds
        // four bytes and moves that field to byte 12.
        if (portNumber > 0)
            inputLength += 4;
        // An empty block still reserves four bytes, which carry dataIndex instead of data.
        if (dataBlock.length == 0)
            inputLength += 4;
        else
            inputLength += dataBlock.length;
        byte[] rc = new byte[inputLength];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 2, 2, 2);
        if ( (page == 0 && subpage == 0) ||
            (page == 5 && subpage == 2))
            rc[5] = 1;
        rc[6] = (byte) page;
        rc[7] = (byte) subpage;
        int offset = 8;
        if (portNumber != 0) {
            rc[8] = (byte) portNumber;
            Tool.setValue(rc, 0, offset+1, 3);
            offset += 4;
        }
        // The length field holds the block's size, so it is 0 exactly when dataIndex is sent in
        // its place.
        Tool.setValue(rc, dataBlock.length, offset, 2);
        offset += 2;
        Tool.setValue(rc, 0, offset, 2);
        offset += 2;
        if (dataBlock.length == 0) {
            Tool.setValue(rc, dataIndex, offset, 4);
        } else {
            Tool.setValue(rc, dataBlock, offset, dataBlock.length);
        }
        return rc;
    }

    /**
     * Plain set with code 2 and no port slot. Bytes 8-9 hold the block length, 10-11 are zero and
     * the block starts at 12, so a 6-byte block gives 18 bytes. Byte 5 follows the same
     * page/subpage rule as the get builders.
     */
    public byte[] setControllerConfig(int page, int subpage, byte[] dataBlock) {
        int inputLength = 8 + 4 + dataBlock.length;
        byte[] rc = new byte[inputLength];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 2, 2, 2);
        if ( (page == 0 && subpage == 0) ||
            (page == 5 && subpage == 2))
            rc[5] = 1;
        rc[6] = (byte) page;
        rc[7] = (byte) subpage;
        Tool.setValue(rc, dataBlock.length, 8, 2);
        Tool.setValue(rc, 0, 10, 2);
        Tool.setValue(rc, dataBlock, 12, dataBlock.length);
        return rc;
    }
    
    /**
     * Header-only request: minor 1, command code 5 and no operands.
     */
    public byte[] getDateTime() {
        byte[] rc = new byte[4];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 5, 2, 2);
        return rc;
    }
    
    /**
     * Minor 2 form of the code-5 request. It adds one page byte at offset 4, so the array grows to
     * 5 bytes, and only the low byte of page_code is written.
     */
    public byte[] getDateTimeNewVersion(int page_code) {
        byte[] rc = new byte[5];
        rc[0] = 0;
        rc[1] = 2;
        Tool.setValue(rc, 5, 2, 2);
        Tool.setValue(rc, page_code, 4, 1);
        return rc;
    }

    /**
     * Code 6 with minor 1: block length at 4-5, zero at 6-7 and the block from byte 8, so a 7-byte
     * block yields 15 bytes.
     */
    public byte[] setDateTime(byte[] dataBlock) {
        byte[] rc = new byte[8 + dataBlock.length];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 6, 2, 2);
        Tool.setValue(rc, dataBlock.length, 4, 2);
        Tool.setValue(rc, 0, 6, 2);
        Tool.setValue(rc, dataBlock, 8, dataBlock.length);
        return rc;
    }
    
    /**
     * Minor 2 form with a 12-byte header. Page code 0 goes to byte 6, the length to 8-9 and the
     * block to 12. Bytes 4-5 and 10-11 keep the zeros of the new array.
     */
    public byte[] setDateTimeNewVersion(byte[] dataBlock) {
        byte[] rc = new byte[12 + dataBlock.length];
        rc[0] = 0;
        rc[1] = 2;
        int page_code = 0;
        Tool.setValue(rc, 6, 2, 2);
        Tool.setValue(rc, page_code, 6, 1);
        Tool.setValue(rc, dataBlock.length, 8, 2);
        Tool.setValue(rc, dataBlock, 12, dataBlock.length);
        return rc;
    }
    
    /**
     * Same as setDateTimeNewVersion except that page code 1 goes to byte 6; the explicit zero at
     * 10-11 matches what the array already holds.
     */
    public byte[] setDayLightSavingsTimeNewVersion(byte[] dataBlock) {
        byte[] rc = new byte[12 + dataBlock.length];
        rc[0] = 0;
        rc[1] = 2;
        int page_code = 1;
        Tool.setValue(rc, 6, 2, 2);
        Tool.setValue(rc, page_code, 6, 1);
        Tool.setValue(rc, dataBlock.length, 8, 2);
        Tool.setValue(rc, 0, 10, 2);
        Tool.setValue(rc, dataBlock, 12, dataBlock.length);
        return rc;
    }
    
    /**
     * Bytes 0 and 1 take the caller's major and minor values instead of constants. Then come code
     * 17, the channel in byte 4 and the type in byte 5, each cut to its low 8 bits by the cast.
     */
    public byte[] getChannelData(int logicalChannelNum, int type, int proMajVer, int proMinVer) {
        byte[] rc = new byte[6];
    	rc[0] = (byte)proMajVer;
    	rc[1] = (byte)proMinVer;
        Tool.setValue(rc, 17, 2, 2);
        rc[4] = (byte)logicalChannelNum;
        rc[5] = (byte)type;
        return rc;
    }

    /**
     * Set counterpart with code 18. The same four operand bytes are followed by the block length
     * at 6-7 and the block from 8, so a 10-byte block gives 18 bytes.
     */
    public byte[] setChannelData(int ChannelNum, int type, int proMajVer, int proMinVer, byte[] dataBlock) {
        byte[] rc = new byte[8 + dataBlock.length];
    	rc[0] = (byte)proMajVer;
    	rc[1] = (byte)proMinVer;
        Tool.setValue(rc, 18, 2, 2);
        rc[4] = (byte)ChannelNum;
        rc[5] = (byte)type;
        Tool.setValue(rc, dataBlock.length, 6, 2);
        Tool.setValue(rc, dataBlock, 8, dataBlock.length);
        return rc;
    }
    
    /**
     * Code 19 with a 7-byte body: channel, SCSI id and LUN in bytes 4-6, each cut to one byte by
     * the cast, so values above 255 wrap.
     */
    public byte[] getScsiTargetConfig(int proMajVer, int proMinVer, int logicalChannelNum, int scsiId, int scsiLun) {
        byte[] rc = new byte[7];
    	rc[0] = (byte)proMajVer;
    	rc[1] = (byte)proMinVer;
        Tool.setValue(rc, 19, 2, 2);
        rc[4] = (byte)logicalChannelNum;
        rc[5] = (byte)scsiId;
        rc[6] = (byte)scsiLun;
        return rc;
    }
    
    /**
     * Code 20: the three address bytes are followed by a zero byte 7, the length at 8-9, zero at
     * 10-11 and the block from 12.
     */
    public byte[] setScsiTargetConfig(int proMajVer, int proMinVer, int logicalChannelNum, int scsiId, int scsiLun, byte[] dataBlock) {
        byte[] rc = new byte[12 + dataBlock.length];
    	rc[0] = (byte)proMajVer;
    	rc[1] = (byte)proMinVer;
        Tool.setValue(rc, 20, 2, 2);
        rc[4] = (byte)logicalChannelNum;
        rc[5] = (byte)scsiId;
        rc[6] = (byte)scsiLun;
        rc[7] = 0;
        Tool.setValue(rc, dataBlock.length, 8, 2);
        Tool.setValue(rc, 0, 10, 2);
        Tool.setValue(rc, dataBlock, 12, dataBlock.length);
        return rc;
    }

    /**
     * 0x8a
     */
    public byte[] setResetStatistic(int pageNum, int mode) {
    	// Page 0 gives just the 8-byte header with page and mode. Any other page allocates 20
    	// bytes whose bytes 6-19 stay zero, since nothing else is written.
    	byte[] rc;
        if (pageNum==0) {
        	rc = new byte[8];
    	}
    	else {
    		rc = new byte[20];
    	}
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 0x8a, 2, 2);
        rc[4] = (byte) pageNum;
        rc[5] = (byte) mode;
        return rc;
    }
    
    /**
     * 0x89
     * @param mode  
     * 		0x0-> Logical Drive
     * 		0x04-> Logical Volume
     * 		0x07-> Controller
     * 		0x08-> Adapter
     * 		0x10-> SCSI device
     * 		0x17-> SCSI channel
     * 		0x18-> CPU
     * 		0x19-> Peripheral device environment monitor
     * 		0x1A-> Host
     * 		0x0E-> Disk array
     */
    public byte[] getStatistic(int pageNum, int mode, int pageQualifier, byte[] parameterTargetQualifier, byte[] dataQualifier) {
    	// Delegates with major and minor both 0, which selects the fixed 24-byte layout of the
    	// other overload.
    	return getStatistic((byte)0x0, (byte)0x0, pageNum, mode, pageQualifier, parameterTargetQualifier, dataQualifier);
    }
    
    /**
     * 0x89
     * @param mode  
     * 		0x0-> Logical Drive
     * 		0x04-> Logical Volume
     * 		0x07-> Controller
     * 		0x08-> Adapter
     * 		0x10-> SCSI device
     * 		0x17-> SCSI channel
     * 		0x18-> CPU
     * 		0x19-> Peripheral device environment monitor
     * 		0x1A-> Host
     * 		0x0E-> Disk array
     */
    public byte[] getStatistic(byte maj, byte min, int pageNum, int mode, int pageQualifier, byte[] parameterTargetQualifier, byte[] dataQualifier) {
    	// The size is 24 bytes unless the pair is exactly major 0, minor 1; then it is 16 plus the
    	// qualifier length. Byte 6 stays zero, the target qualifier is copied from byte 8 and
    	// eight bytes of dataQualifier follow it. Example: minor 1 with a 4-byte qualifier gives
    	// 20 bytes, with the data qualifier at 12-19. With minor 0 and the same qualifier the
    	// array is 24 bytes and bytes 20-23 stay zero.
    	int rcLength = 24;
    	if (maj==0x0 && min==0x1) {
    		rcLength = 16 + parameterTargetQualifier.length;
    	}
        byte[] rc = new byte[rcLength];
        rc[0] = maj;
        rc[1] = min;
        Tool.setValue(rc, 0x89, 2, 2);
        rc[4] = (byte) pageNum;
        rc[5] = (byte) mode;
        rc[7] = (byte) pageQualifier;
        Tool.setValue(rc, parameterTargetQualifier, 8, parameterTargetQualifier.length);
        Tool.setValue(rc, dataQualifier, 8+parameterTargetQualifier.length, 8);
        return rc;
    }
    
    /**
     * Header-only request with major and minor both 0 and code 0x29.
     */
    public byte[] getPeripheralDevice() {
        byte[] rc = new byte[4];
        rc[0] = 0;
        rc[1] = 0;
        Tool.setValue(rc, 0x29, 2, 2);
        return rc;
    }
    
    
    /**
     * The minor value comes from the caller. Channel and type are masked to one byte each, bytes
     * 6-7 stay zero and the logical drive id fills 8-11.
     */
    public byte[] getSCSIDriveDeviceList(int logicalChl, int type, 
            int logicalDriveID, int minVer) {
        byte[] rc = new byte[12];
        rc[0] = 0;
        rc[1] = (byte)minVer;
        Tool.setValue(rc, 0x21, 2, 2);
        rc[4] = (byte)(logicalChl & 0xFF);
        rc[5] = (byte)(type & 0xFF);
        Tool.setValue(rc, logicalDriveID, 8, 4);
        return rc;
    }
    
    /**
     * 1K form of the code-0x22 request, with minor 3. Byte 5 is zero and the SCSI id takes two
     * bytes at 6-7, so ids up to 65535 fit. The LUN moves to byte 8 and bytes 9-11 are zero, for
     * 12 bytes in all.
     */
    public byte[] getSCSIDriveDevice1K(int logicalChl, int scsiID, int lun) {
        byte[] rc = new byte[12];
        rc[0] = 0;
        rc[1] = 3;
        Tool.setValue(rc, 0x22, 2, 2);
        rc[4] = (byte)(logicalChl & 0xFF);
        rc[5] = 0;
        Tool.setValue(rc, scsiID, 6, 2);
        rc[8] = (byte)(lun& 0xFF);
        Tool.setValue(rc, 0, 9, 3);
        return rc;
    }

    /**
     * This minor 2 builder and getSCSIDriveDevice (minor 1) produce the same 8-byte layout with a
     * one-byte id and LUN; only byte 1 differs.
     */
    public byte[] getSCSIDriveDevice381(int logicalChl, int scsiID, int lun) {
        byte[] rc = new byte[8];
        rc[0] = 0;
        rc[1] = 2;
        Tool.setValue(rc, 0x22, 2, 2);
        rc[4] = (byte)(logicalChl & 0xFF);
        rc[5] = (byte)(scsiID & 0xFF);
        rc[6] = (byte)(lun& 0xFF);
        return rc;
    }
    
    public byte[] getSCSIDriveDevice(int logicalChl, int scsiID, int lun) {
        byte[] rc = new byte[8];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 0x22, 2, 2);
        rc[4] = (byte)(logicalChl & 0xFF);
        rc[5] = (byte)(scsiID & 0xFF);
        rc[6] = (byte)(lun& 0xFF);
        return rc;
    }
    
    
    
    /**
     * Code 49 with a four-byte volume id at 4-7.
     */
    public byte[] getLogicalDriveList(int logicalVolumeId) {
        byte[] rc = new byte[8];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 49, 2, 2);
        Tool.setValue(rc, logicalVolumeId, 4, 4);
        return rc;
    }
    
    /**
     * The code-50 lookups differ by minor value: 1 here, 2 in getLogicalDrive347 and 3 in
     * getLogicalDrive385, which also adds a page byte and grows to 12 bytes. The long id goes into
     * a four-byte field.
     */
    public byte[] getLogicalDrive342(long logicalDriveId) {
        byte[] rc = new byte[8];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 50, 2, 2);
        Tool.setValue(rc, logicalDriveId, 4, 4);
        return rc;
    }

    public byte[] getLogicalDrive347(long logicalDriveId) {
        byte[] rc = new byte[8];
        rc[0] = 0;
        rc[1] = 2;
        Tool.setValue(rc, 50, 2, 2);
        Tool.setValue(rc, logicalDriveId, 4, 4);
        return rc;
    }

    /**
     * The page goes to byte 8 and bytes 9-11 are zeroed. getSsdCacheIdList and
     * getLogicalDriveStripValueList also use code 50, with minor 3 and 1.
     */
    public byte[] getLogicalDrive385(long logicalDriveId, int page) {
        byte[] rc = new byte[12];
        rc[0] = 0;
        rc[1] = 3;
        Tool.setValue(rc, 50, 2, 2);
        Tool.setValue(rc, logicalDriveId, 4, 4);
        Tool.setValue(rc, page, 8, 1);
        Tool.setValue(rc, 0, 9, 3);
        return rc;
    }

    
    /**
     * Generic code-51 setter with a caller-chosen major/minor pair: drive id at 4-7, block length
     * at 8-9, zero at 10-11 and the block from 12. shutdownLogicalDrive builds the same bytes with
     * major 0 and minor 1.
     */
    public byte[] setLogicalDrive(int maj, int min, int logicalDriveId, byte[] dataBlock) {
        byte[] rc = new byte[12 + dataBlock.length];
        rc[0] = (byte)maj;
        rc[1] = (byte)min;
        Tool.setValue(rc, 51, 2, 2);
        Tool.setValue(rc, logicalDriveId, 4, 4);
        Tool.setValue(rc, dataBlock.length, 8, 2);
        Tool.setValue(rc, 0, 10, 2);
        Tool.setValue(rc, dataBlock, 12, dataBlock.length);
        return rc;
    }

    /**
     * Minor 3 layout with a 20-byte header: id at 4-7, zero at 8-11, page at 12, zero at 13-15 and
     * the combined length at 16-17. The data block starts at 20 and the optional type block
     * follows it; a null type block adds nothing. Example: 8 data bytes and a 4-byte type block
     * make 32 bytes, with length 12 and the type block at 28-31.
     */
    public byte[] setLogicalDriveMin3(int logicalDriveId, int page, byte[] dataBlock, byte[] dataBlock_type) {
        byte[] rc = new byte[20 + dataBlock.length + 
        					(dataBlock_type!=null?dataBlock_type.length:0)];
        rc[0] = 0;
        rc[1] = 3;
        Tool.setValue(rc, 51, 2, 2);
        Tool.setValue(rc, logicalDriveId, 4, 4);
        Tool.setValue(rc, 0, 8, 4);
        Tool.setValue(rc, page, 12, 1);
        Tool.setValue(rc, 0, 13, 3);
        Tool.setValue(rc, dataBlock.length + 
						(dataBlock_type!=null?dataBlock_type.length:0), 16, 2);
        Tool.setValue(rc, 0, 18, 2);
        Tool.setValue(rc, dataBlock, 20, dataBlock.length);
        if ( dataBlock_type != null ) {
        	Tool.setValue(rc, dataBlock_type, 20 + dataBlock.length, dataBlock_type.length);
        }
        // The finished packet is also passed to Tool.printHexBytes, with a label naming the page,
        // before it is returned.
        Tool.printHexBytes(rc, "setLogicalDrive page "+page+" i" );
        return rc;
    }
    
    
    /**
     * Code 52 with only the id at 4-7.
     */
    public byte[] deleteLogicalDrive(int logicalDriveId) {
        byte[] rc = new byte[8];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 52, 2, 2);
        Tool.setValue(rc, logicalDriveId, 4, 4);
        return rc;
    }

    /**
     * Code-55 requests put the id at 4-7 and an operation byte at 8, which the builders below vary
     * (0x90, 0x10, 0x11, 1, 0, 0x80, 0x12). This one returns the same bytes as
     * LogicalDriveExpandAbort, since bytes 9-11 are zero either way.
     */
    public byte[] abortLogicalDrive(int logicalDriveId) {

    	byte[] rc = new byte[12];
        rc[0] = 0;
        rc[1] = 2;
        Tool.setValue(rc, 55, 2, 2);
        Tool.setValue(rc, logicalDriveId, 4, 4);

        rc[8] = (byte)0x90;
        Tool.setValue(rc, 0, 9, 3);

        
        return rc;
    }
    
    /**
     * Produces exactly what setLogicalDrive(0, 1, id, block) produces, command code 51 included.
     */
    public byte[] shutdownLogicalDrive(int logicalDriveId, byte[] dataBlock) {
        byte[] rc = new byte[12 + dataBlock.length];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 51, 2, 2);
        Tool.setValue(rc, logicalDriveId, 4, 4);
        Tool.setValue(rc, dataBlock.length, 8, 2);
        Tool.setValue(rc, 0, 10, 2);
        Tool.setValue(rc, dataBlock, 12, dataBlock.length);
        return rc;
    }
    
    /**
     * Minor 1 when isLD is true and 2 otherwise. Operation 0x10 goes to byte 8, the online flag to
     * byte 10 and the expand amount to the four-byte field at 12-15.
     */
    public byte[] expandLogicalDrive(boolean isLD, int logicalDriveId, long expand, boolean online) {
        byte[] rc = new byte[16];
        rc[0] = 0;
        rc[1] = (byte)(isLD?1:2);
        Tool.setValue(rc, 55, 2, 2);
        Tool.setValue(rc, logicalDriveId, 4, 4);
        rc[8] = 0x10;
        rc[9] = 0;
        rc[10] = online ? (byte)1:(byte)0;
        rc[11] = 0;
        Tool.setValue(rc, expand, 12, 4);
        return rc;
    }

    /**
     * Code 57 with minor 2 and only the id.
     */
    public byte[] completedLogicalDrive(int logicalDriveId) {
        byte[] rc = new byte[8];
        rc[0] = 0;
        rc[1] = 2;
        Tool.setValue(rc, 57, 2, 2);
        Tool.setValue(rc, logicalDriveId, 4, 4);
        return rc;
    }

    
    
    /**
     * Operation 0x11: the disk count goes to 10-11 and each Disk adds a four-byte entry from byte
     * 12. An entry holds channel, SCSI id, LUN and a zero pad, each written as one byte. Each list
     * element is cast to Disk, so any other type raises ClassCastException. An empty list yields
     * 12 bytes with count 0.
     */
    public byte[] LogicalDriveAddDisks(int logicalDriveId, ArrayList disks) {
        byte[] rc = new byte[12 + disks.size()*4];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 55, 2, 2);
        Tool.setValue(rc, logicalDriveId, 4, 4);
        rc[8] = 0x11;
        rc[9] = 0;
        Tool.setValue(rc, disks.size(), 10, 2);
        int offset = 12;
        for (int i = 0; i<disks.size(); i++) {
            Disk dsk = (Disk)disks.get(i);
            Tool.setValue(rc, dsk.getLogicalChannelNumber(), offset++, 1);
            Tool.setValue(rc, dsk.getScsiID(), offset++, 1);
            Tool.setValue(rc, dsk.getScsiLun(), offset++, 1);
            Tool.setValue(rc, 0, offset++, 1);
        }
        return rc;
    }

    /**
     * Same as LogicalDriveAddDisks but with minor 3, and with two SCSI id bits folded into the
     * channel byte.
     */
    public byte[] LogicalDriveAddDisks1K(int logicalDriveId, ArrayList disks) {
        byte[] rc = new byte[12 + disks.size()*4];
        rc[0] = 0;
        rc[1] = 3;
        Tool.setValue(rc, 55, 2, 2);
        Tool.setValue(rc, logicalDriveId, 4, 4);
        rc[8] = 0x11;
        rc[9] = 0;
        Tool.setValue(rc, disks.size(), 10, 2);
        int offset = 12;
        for (int i = 0; i<disks.size(); i++) {
            Disk dsk = (Disk)disks.get(i);
            int logChlNum = dsk.getLogicalChannelNumber();
            int scsiId = dsk.getScsiID();
            // Example: channel 2 and SCSI id 709 (0x2C5) give a first byte of 0x42, because id bit
            // 9 is set and bit 8 is clear, and a second byte of 0xC5. The channel must stay below
            // 64, or its own bits overlap the two id bits.
            int firstByte = logChlNum | //channel number in the low bits
            				(scsiId>>1 & 0x80) | //scsiId bit 8 -> bit 7
            				(scsiId>>3 & 0x40); //scsiId bit 9 -> bit 6
            int secondByte = scsiId & 0xFF;//low byte of scsiId
            Tool.setValue(rc, firstByte, offset++, 1);//1st byte
            Tool.setValue(rc, secondByte, offset++, 1);//2nd byte
            Tool.setValue(rc, dsk.getScsiLun(), offset++, 1);
            Tool.setValue(rc, 0, offset++, 1);
        }
        return rc;
    }

    /**
     * Operation 0x11 with minor 2 and no disk entries; bytes 9-11 stay zero, so the count field is
     * 0.
     */
    public byte[] LogicalDriveRebuildAddConti(int logicalDriveId) {
    	byte[] rc = new byte[12];
    	rc[0] = 0;
    	rc[1] = 2;
    	Tool.setValue(rc, 55, 2, 2);
    	Tool.setValue(rc, logicalDriveId, 4, 4);
    	rc[8] = 0x11;
    	return rc;
    }

    
    /**
     * Operation 1. isLd picks minor 1 or 2, and only the low byte of flag is written, at byte 10.
     */
    public byte[] LogicalDriveRegenerateParity(boolean isLd, int logicalDriveId, int flag) {
        byte[] rc = new byte[12];
        rc[0] = 0;
        rc[1] = (byte)(isLd?1:2);
        Tool.setValue(rc, 55, 2, 2);
        Tool.setValue(rc, logicalDriveId, 4, 4);
        rc[8] = 1;
        rc[9] = 0;
        Tool.setValue(rc, flag, 10, 1);
        rc[11] = 0;
        return rc;
    }
    
    /**
     * Operation byte 0 with minor 2; every operand byte after the id is zero.
     */
    public byte[] LogicalDriveRebuild(int logicalDriveId) {
        byte[] rc = new byte[12];
        rc[0] = 0;
        rc[1] = 2;
        Tool.setValue(rc, 55, 2, 2);
        Tool.setValue(rc, logicalDriveId, 4, 4);
        rc[8] = 0;
        rc[9] = 0;
        rc[10] = 0;
        rc[11] = 0;
        return rc;

    }
    
    
    /**
     * Gives the same bytes as LogicalDriveRebuildAbort: minor 2, operation 0x80.
     */
    public byte[] LogicalDriveRegenerateParityAbort(int logicalDriveId) {
        byte[] rc = new byte[12];
        rc[0] = 0;
        rc[1] = 2;
        Tool.setValue(rc, 55, 2, 2);
        Tool.setValue(rc, logicalDriveId, 4, 4);
        rc[8] = (byte)0x80;
        return rc;
    }
    
    /**
     * Same bytes as abortLogicalDrive: minor 2, operation 0x90.
     */
    public byte[] LogicalDriveExpandAbort(int logicalDriveId) {
        byte[] rc = new byte[12];
        rc[0] = 0;
        rc[1] = 2;
        Tool.setValue(rc, 55, 2, 2);
        Tool.setValue(rc, logicalDriveId, 4, 4);
        rc[8] = (byte)0x90;
        return rc;
    }
    
    
    public byte[] LogicalDriveRebuildAbort(int logicalDriveId) {
        byte[] rc = new byte[12];
        rc[0] = 0;
        rc[1] = 2;
        Tool.setValue(rc, 55, 2, 2);
        Tool.setValue(rc, logicalDriveId, 4, 4);
        rc[8] = (byte)0x80;
        return rc;
    }

    
    
    /**
     * Operation 0x12 with minor 2 and no further fields; LogicalDriveMigrate uses the same
     * operation with a full migration body.
     */
    public byte[] LogicalDriveRebuildMigrateConti(int logicalDriveId) {
        byte[] rc = new byte[12];
        rc[0] = 0;
        rc[1] = 2;
        Tool.setValue(rc, 55, 2, 2);
        Tool.setValue(rc, logicalDriveId, 4, 4);
        rc[8] = (byte)0x12;
        return rc;
    }
    
    
    /**
     * Operation 0x12 body: disk count at 10-11, stripIdx at 12, zero at 13-15, RAID level at 16,
     * variation at 17 and raidNLevel at 18-19. The drive size takes eight bytes at 20-27 and
     * four-byte disk entries start at 28, so three disks give 40 bytes. stripIdx is cast to byte
     * before writing, so only its low 8 bits count.
     */
    public byte[] LogicalDriveMigrate(int logicalDriveId, int stripIdx,
            				int raidLev, int variation, int raidNLevel, 
            				long drvSize, ArrayList disks) {
        byte[] rc = new byte[28 + disks.size()*4];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 55, 2, 2);
        Tool.setValue(rc, logicalDriveId, 4, 4);
        rc[8] = 0x12;
        rc[9] = 0;
        Tool.setValue(rc, disks.size(), 10, 2);
        Tool.setValue(rc, (byte)stripIdx, 12, 1);
        Tool.setValue(rc, 0, 13, 3);
        Tool.setValue(rc, raidLev, 16, 1);
        Tool.setValue(rc, variation, 17, 1);
        Tool.setValue(rc, raidNLevel, 18, 2);
        Tool.setValue(rc, drvSize, 20, 8);
        int offset = 28;
        for (int i = 0; i < disks.size(); i++) {
            Disk dsk = (Disk)disks.get(i);
            Tool.setValue(rc, dsk.getLogicalChannelNumber(), offset++, 1);
            Tool.setValue(rc, dsk.getScsiID(), offset++, 1);
            Tool.setValue(rc, dsk.getScsiLun(), offset++, 1);
            Tool.setValue(rc, 0, offset++, 1);
        }
        return rc;
    }

    /**
     * Minor 3 form of LogicalDriveMigrate. The header is identical; only the disk entries change,
     * packing id bits 8 and 9 into the channel byte as LogicalDriveAddDisks1K does.
     */
    public byte[] LogicalDriveMigrate1K(int logicalDriveId, int stripIdx,
												int raidLev, int variation, int raidNLevel, 
												long drvSize, ArrayList disks) {
		byte[] rc = new byte[28 + disks.size()*4];
		rc[0] = 0;
		rc[1] = 3;
		Tool.setValue(rc, 55, 2, 2);
		Tool.setValue(rc, logicalDriveId, 4, 4);
		rc[8] = 0x12;
		rc[9] = 0;
		Tool.setValue(rc, disks.size(), 10, 2);
		Tool.setValue(rc, (byte)stripIdx, 12, 1);
		Tool.setValue(rc, 0, 13, 3);
		Tool.setValue(rc, raidLev, 16, 1);
		Tool.setValue(rc, variation, 17, 1);
		Tool.setValue(rc, raidNLevel, 18, 2);
		Tool.setValue(rc, drvSize, 20, 8);
		int offset = 28;
		for (int i = 0; i < disks.size(); i++) {
			Disk dsk = (Disk)disks.get(i);
			int logChlNum = dsk.getLogicalChannelNumber();
			int scsiId = dsk.getScsiID();
			int firstByte = logChlNum | //channel number in the low bits
							(scsiId>>1 & 0x80) | //scsiId bit 8 -> bit 7
							(scsiId>>3 & 0x40); //scsiId bit 9 -> bit 6
			int secondByte = scsiId & 0xFF;//low byte of scsiId
			Tool.setValue(rc, firstByte, offset++, 1);//1st byte
			Tool.setValue(rc, secondByte, offset++, 1);//2nd byte
			Tool.setValue(rc, dsk.getScsiLun(), offset++, 1);
			Tool.setValue(rc, 0, offset++, 1);
		}
		
		return rc;
		}
    
    /**
     * Volume form with minor 2: the entries are four-byte logical drive ids, not disk addresses.
     * The size is shifted left by 20 minus stripIdx before it goes into the eight-byte field at
     * 20. Example: drvSize 100 with stripIdx 9 writes 100 << 11 = 204800. Each list element is
     * cast to LogicalDrive.
     */
    public byte[] LogicalVolumeMigrate(int logicalVolumeId, int stripIdx,
            				int raidLev, int variation, int raidNLevel, 
            				long drvSize, ArrayList LDs) {
        byte[] rc = new byte[28 + LDs.size()*4];
        rc[0] = 0;
        rc[1] = 2;
        Tool.setValue(rc, 55, 2, 2);
        Tool.setValue(rc, logicalVolumeId, 4, 4);
        rc[8] = 0x12;
        rc[9] = 0;
        Tool.setValue(rc, LDs.size(), 10, 2);
        Tool.setValue(rc, (byte)stripIdx, 12, 1);
        Tool.setValue(rc, 0, 13, 3);
        Tool.setValue(rc, raidLev, 16, 1);
        Tool.setValue(rc, variation, 17, 1);
        Tool.setValue(rc, raidNLevel, 18, 2);
        
        Tool.setValue(rc, drvSize << (20-stripIdx), 20, 8);
        int offset = 28;
        for (int i = 0; i < LDs.size(); i++) {
            LogicalDrive ld = (LogicalDrive)LDs.get(i);
            Tool.setValue(rc, ld.getLogicalDriveID(), offset, 4);
            offset += 4;
        }
        return rc;
    }

    
    
    /**
     * Code 53 puts the disk address in bytes 4-6 ahead of the drive id at 8-11, the reverse of the
     * code-55 order.
     */
    public byte[] AddSpareDisk(	boolean support347FW,
    							int	logicalDriveId, 
    							int logicalDriveChannelNumber,
    							int scsiId, int siscLun, int modeflag) {
    	byte[] rc = new byte[12];
    	rc[0] = 0;
    	rc[1] = 1;
    	Tool.setValue(rc, 53, 2, 2);
    	Tool.setValue(rc, logicalDriveChannelNumber, 4, 1);
    	Tool.setValue(rc, scsiId, 5, 1);
    	Tool.setValue(rc, siscLun, 6, 1);
    	if (!support347FW) {
    		rc[7] = 0;
    	} else {			//mode flag is only sent to 347 firmware
    		Tool.setValue(rc, modeflag, 7, 1);
    	}
    	Tool.setValue(rc, logicalDriveId, 8, 4);
    	return rc;
    }

    /**
     * 1K form with minor 2 and 20 bytes: channel at 4, zero at 5, two-byte SCSI id at 6-7 and LUN
     * at 8. The mode flag at 12 is always written here, unlike in the plain form, and the drive id
     * moves to 16-19.
     */
    public byte[] AddSpareDisk1K(int	logicalDriveId, 
									int logicalDriveChannelNumber,
									int scsiId, int siscLun, int modeflag) {
		byte[] rc = new byte[20];
		rc[0] = 0;
		rc[1] = 2;
		Tool.setValue(rc, 53, 2, 2);
		Tool.setValue(rc, logicalDriveChannelNumber, 4, 1);
		rc[5] = 0;
		Tool.setValue(rc, scsiId, 6, 2);
		Tool.setValue(rc, siscLun, 8, 1);
		Tool.setValue(rc, 0, 9, 3);
		Tool.setValue(rc, modeflag, 12, 1);
		Tool.setValue(rc, 0, 13, 3);
		Tool.setValue(rc, logicalDriveId, 16, 4);
		return rc;
  }
    
    /**
     * Code 55 with a zero id at 4-7, since the target is a disk: mode at 8, priority at 10,
     * channel, SCSI id and LUN at 12-14 and zero at 15.
     */
    public byte[] DiskMediaScan(int mode, int priority, int logicalChannelNumber, int scsiId, int siscLun) {
    	byte[] rc = new byte[16];
    	rc[0] = 0;
    	rc[1] = 1;
    	Tool.setValue(rc, 55, 2, 2);
    	Tool.setValue(rc, 0, 4, 4);
    	Tool.setValue(rc, mode, 8, 1);
    	rc[9] = 0;
    	Tool.setValue(rc, priority, 10, 1);
    	rc[11] = 0;
    	Tool.setValue(rc, logicalChannelNumber, 12, 1);
    	Tool.setValue(rc, scsiId, 13, 1);
    	Tool.setValue(rc, siscLun, 14, 1);
    	rc[15] = 0;
    	return rc;
    }

    /**
     * 1K form with minor 3 and 20 bytes. The disk address is channel at 12, zero at 13, a two-byte
     * id at 14-15 and LUN at 16, with zeros at 17-19.
     */
    public byte[] DiskMediaScan1K(int mode, int priority, int logicalChannelNumber, int scsiId, int siscLun) {

    	byte[] rc = new byte[20];
    	rc[0] = 0;
    	rc[1] = 3;
    	Tool.setValue(rc, 55, 2, 2);
    	Tool.setValue(rc, 0, 4, 4);
    	Tool.setValue(rc, mode, 8, 1);
    	rc[9] = 0;
    	Tool.setValue(rc, priority, 10, 1);
    	rc[11] = 0;
    	Tool.setValue(rc, logicalChannelNumber, 12, 1);
    	rc[13] = 0;
    	Tool.setValue(rc, scsiId, 14, 2);
    	Tool.setValue(rc, siscLun, 16, 1);
    	Tool.setValue(rc, 0, 17, 3);
    	return rc;
    }

    /**
     * Same layout as DiskMediaScan, with the mode byte replaced by 0x91 and the priority byte left
     * at 0.
     */
    public byte[] DiskMediaScanAbort(int logicalChannelNumber, int scsiId, int siscLun) {
        byte[] rc = new byte[16];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 55, 2, 2);
        Tool.setValue(rc, 0, 4, 4);
        Tool.setValue(rc, 0x91, 8, 1);//0x91, abort
        rc[9] = 0;
        rc[10] = 0;
        rc[11] = 0;
        Tool.setValue(rc, logicalChannelNumber, 12, 1);
        Tool.setValue(rc, scsiId, 13, 1);
        Tool.setValue(rc, siscLun, 14, 1);
        rc[15] = 0;
        return rc;
    }

    /**
     * 1K form of the abort, with the address laid out as in DiskMediaScan1K.
     */
    public byte[] DiskMediaScanAbort1K(int logicalChannelNumber, int scsiId, int siscLun) {
			byte[] rc = new byte[20];
			rc[0] = 0;
			rc[1] = 3;
			Tool.setValue(rc, 55, 2, 2);
			Tool.setValue(rc, 0, 4, 4);
			Tool.setValue(rc, 0x91, 8, 1);//0x91, abort
			rc[9] = 0;
			rc[10] = 0;
			rc[11] = 0;
			Tool.setValue(rc, logicalChannelNumber, 12, 1);
			rc[13] = 0;
			Tool.setValue(rc, scsiId, 14, 2);
			Tool.setValue(rc, siscLun, 16, 1);
			Tool.setValue(rc, 0, 17, 3);
			return rc;
}
    
    /**
     * Code 57 for a disk: zero id at 4-7 and the disk address in bytes 8-10, earlier than in the
     * code-55 disk requests.
     */
    public byte[] completedDiskMediaScan(int LogicalChannelId,
            int scsiId, int scsiLun) {
        
        byte[] rc = new byte[12];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 57, 2, 2);
        Tool.setValue(rc, 0, 4, 4);
        Tool.setValue(rc, LogicalChannelId, 8, 1);
        Tool.setValue(rc, scsiId, 9, 1);
        Tool.setValue(rc, scsiLun, 10, 1);
        rc[11] = 0;
        return rc;
    }
    
    
    /**
     * 1K form with minor 2 and 16 bytes: two-byte id at 10-11, LUN at 12 and zeros at 13-15.
     */
    public byte[] completedDiskMediaScan1K(int LogicalChannelId,
            int scsiId, int scsiLun) {
        
			byte[] rc = new byte[16];
			rc[0] = 0;
			rc[1] = 2;
			Tool.setValue(rc, 57, 2, 2);
			Tool.setValue(rc, 0, 4, 4);
			Tool.setValue(rc, LogicalChannelId, 8, 1);
			rc[9] = 0;
			Tool.setValue(rc, scsiId, 10, 2);
			Tool.setValue(rc, scsiLun, 12, 1);
			Tool.setValue(rc, 0, 13, 3);
			return rc;
    }
    
   
    /**
     * Code-50 request with zero ids, the fixed values 3 and 15 in the four-byte fields at 12 and
     * 16, and the RAID level at 20-23.
     */
    public byte[] getLogicalDriveStripValueList(int raidLevel) {
        byte[] rc = new byte[24];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 50, 2, 2);
        Tool.setValue(rc, 0, 4, 4);
        Tool.setValue(rc, 0, 8, 4);
        Tool.setValue(rc, 3, 12, 4);
        Tool.setValue(rc, 15, 16, 4);
        Tool.setValue(rc, raidLevel, 20, 4);
        return rc;
    }
    
    /**
     * Code 50 with minor 3; every field is zero except the value 2 at 12-15.
     */
    public byte[] getSsdCacheIdList() {
        byte[] rc = new byte[32];
        rc[0] = 0;
        rc[1] = 3;
        Tool.setValue(rc, 50, 2, 2);
        Tool.setValue(rc, 0, 4, 4);
        Tool.setValue(rc, 0, 8, 4);
        Tool.setValue(rc, 2, 12, 4);
        Tool.setValue(rc, 0, 16, 16);
        return rc;
    }
    
    /**
     * The code-51 creation packets differ only in header length: 4 bytes here, 8 with a zero word
     * in setNewLogicalDrive347, and 16 in setNewLogicalDrive385. The block always follows the
     * header, with no length field.
     */
    public byte[] setNewLogicalDrive(byte[] dataBlock) {
        byte[] rc = new byte[4 + dataBlock.length];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 51, 2, 2);
        Tool.setValue(rc, dataBlock, 4, dataBlock.length);
        return rc;
    }
    
    public byte[] setNewLogicalDrive347(byte[] dataBlock) {
        byte[] rc = new byte[8 + dataBlock.length];
        rc[0] = 0;
        rc[1] = 2;
        Tool.setValue(rc, 51, 2, 2);
        Tool.setValue(rc, 0, 4, 4);
        Tool.setValue(rc, dataBlock, 8, dataBlock.length);
        return rc;
    }

    public byte[] setNewLogicalDrive385(byte[] dataBlock) {
        byte[] rc = new byte[16 + dataBlock.length];
        rc[0] = 0;
        rc[1] = 3;
        Tool.setValue(rc, 51, 2, 2);
        Tool.setValue(rc, 0, 4, 4);
        Tool.setValue(rc, 0, 12, 1);
        Tool.setValue(rc, dataBlock, 16, dataBlock.length);
        return rc;
    }

    
    /**
     * Code 55 with the caller's minor and the drive id at 4-7. The block is copied directly from
     * byte 8, with no operation byte or length field of its own.
     */
    public byte[] setLogicalDiskRebuild(int logicalDriveId, byte[] dataBlock, int minVer) {
        byte[] rc = new byte[8 + dataBlock.length];
        rc[0] = (byte)0;
        rc[1] = (byte)minVer;
        Tool.setValue(rc, 55, 2, 2);
        Tool.setValue(rc, logicalDriveId, 4, 4);
        Tool.setValue(rc, dataBlock, 8, dataBlock.length);
        return rc;
    }

    
    /**
     * Code 0x41 with minor 1 and the index byte at 8 set to 0. getPartitionData writes partId + 1
     * there, so index 0 is sent only by the two getPartitionAllData overloads.
     */
    public byte[] getPartitionAllData(long logicalVolumeId) {
        byte[] rc = new byte[12];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 0x41, 2, 2);
        Tool.setValue(rc, logicalVolumeId, 4, 4);
        Tool.setValue(rc, 0, 8, 1);
        Tool.setValue(rc, 0, 9, 3);
        return rc;
    }

    public byte[] getPartitionAllData(int maj, int min, long logicalVolumeId) {
        byte[] rc = new byte[12];
        rc[0] = (byte)maj;
        rc[1] = (byte)min;
        Tool.setValue(rc, 0x41, 2, 2);
        Tool.setValue(rc, logicalVolumeId, 4, 4);
        Tool.setValue(rc, 0, 8, 1);
        Tool.setValue(rc, 0, 9, 3);
        return rc;
    }

    /**
     * The index goes out plus one: idx 0 is sent as 1 and idx 4 as 5, and only the low byte is
     * written.
     */
    public byte[] getDataServicePartitionIdx(long logicalVolumeId, int idx) {
    	byte[] rc = new byte[12];
    	rc[0] = 0;
    	rc[1] = 1;
    	Tool.setValue(rc, 0x41, 2, 2);
    	Tool.setValue(rc, logicalVolumeId, 4, 4);
    	Tool.setValue(rc, idx+1, 8, 1);
    	Tool.setValue(rc, 0, 9, 3);
    	return rc;
    }
    
    public byte[] getPartitionData(int maj, int min, long logicalVolumeId, int partId) {
        byte[] rc = new byte[12];
        rc[0] = (byte)maj;
        rc[1] = (byte)min;
        Tool.setValue(rc, 0x41, 2, 2);
        Tool.setValue(rc, logicalVolumeId, 4, 4);
        Tool.setValue(rc, partId+1, 8, 1);
        Tool.setValue(rc, 0, 9, 3);
        return rc;
    }
    
    /**
     * The count in byte 8 is the block length divided by 16, with the remainder dropped: 48 bytes
     * give 3, 40 give 2.
     */
    public byte[] setPartitionData(long logicalVolumeId, byte[] dataBlock) {
        byte[] rc = new byte[12 + dataBlock.length];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 0x42, 2, 2);
        Tool.setValue(rc, logicalVolumeId, 4, 4);
        Tool.setValue(rc, dataBlock.length/16, 8, 1);
        Tool.setValue(rc, 0, 9, 3);
        Tool.setValue(rc, dataBlock, 12, dataBlock.length);
        return rc;
    }
    
    /**
     * partId + 1 goes to byte 10 and the name's byte length to 20-21. The value 24 at 22-23 is the
     * offset where the name bytes start. "abc" gives 27 bytes. name.getBytes() uses the platform
     * default charset, so the length counts bytes, not characters.
     */
    public byte[] setPartitionData(long logicalVolumeId, int partId, String name) {
        byte[] rc = new byte[24 + name.getBytes().length];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 0x42, 2, 2);
        Tool.setValue(rc, logicalVolumeId, 4, 4);
        Tool.setValue(rc, 0, 8, 1);
        Tool.setValue(rc, 0, 9, 1);
        Tool.setValue(rc, partId+1, 10, 1);
        Tool.setValue(rc, 0, 11, 1);
        Tool.setValue(rc, 0, 12, 8);
        Tool.setValue(rc, name.getBytes().length, 20, 2);
        Tool.setValue(rc, 24, 22, 2);
        Tool.setValue(rc, name.getBytes(), 24, name.getBytes().length);

        return rc;
    }
    
    /**
     * Code 81, with minor 2 when isNewFilter is true. Byte 5 holds the SCSI id modulo 16, plus
     * 0x80 unless a WWN query is asked: id 18 without a WWN query becomes 2 | 0x80 = 0x82.
     * startIdx and maxDesCount fill 8-9 and 10-11.
     */
    public byte[] getScsiLunDefs(int logicalChannelNum, int scsiId, int scsiLun, 
            		int startIdx, int maxDesCount, boolean isNewFilter, boolean isQueryWWN) {
        byte[] rc = new byte[12];
        rc[0] = 0;
        rc[1] = isNewFilter?(byte)2:(byte)1;
        Tool.setValue(rc, 81, 2, 2);
        rc[4] = (byte)logicalChannelNum;
        rc[5] = (byte)(scsiId%16);
        if(!isQueryWWN){
        	rc[5] |= (byte)(0x80);
        }
        rc[6] = (byte)scsiLun;
        rc[7] = 0;
        Tool.setValue(rc, startIdx, 8, 2);
        Tool.setValue(rc, maxDesCount, 10, 2);
        return rc;
    }
    
    /**
     * Code 82 with the caller's minor; byte 5 always carries the 0x80 flag here. A null block
     * gives just the 12-byte header.
     */
    public byte[] setScsiLunDef(int logicalChannelNum, int scsiId, int scsiLun, 
            		int startIdx, int desCount, int minor, byte[] dataBlock) {
        byte[] rc = new byte[12+(dataBlock==null?0:dataBlock.length)];
        rc[0] = 0;
        rc[1] = (byte)minor;
        Tool.setValue(rc, 82, 2, 2);
        rc[4] = (byte)logicalChannelNum;
        rc[5] = (byte)(scsiId%16 | 0x80);
        rc[6] = (byte)scsiLun;
        rc[7] = 0;
        Tool.setValue(rc, startIdx, 8, 2);
        Tool.setValue(rc, desCount, 10, 2);
        if (dataBlock!=null) {
            Tool.setValue(rc, dataBlock, 12, dataBlock.length);
        }
        return rc;
    }
    
    /**
     * Code 83 with the same address encoding. This version adds a zero byte 7 and is 8 bytes long;
     * deleteScsiLun stops at 7 bytes.
     */
    public byte[] deleteScsiLunMinor2(int logicalChannelNum, int scsiId, int scsiLun) {
        byte[] rc = new byte[8];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 83, 2, 2);
        rc[4] = (byte)logicalChannelNum;
        rc[5] = (byte)(scsiId%16 | 0x80);
        rc[6] = (byte)scsiLun;
        rc[7] = 0;
        return rc;
    }
    
    public byte[] deleteScsiLun(int logicalChannelNum, int scsiId, int scsiLun) {
        byte[] rc = new byte[7];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 83, 2, 2);
        rc[4] = (byte)logicalChannelNum;
        rc[5] = (byte)(scsiId%16 | 0x80);
        rc[6] = (byte)scsiLun;
        return rc;
    }
    
    /**
     * Also code 82, but with 0xFF in the channel and LUN bytes, 0 in byte 5 and 0xFFFF in the
     * start-index slot at 8-9, where setScsiLunDef puts a real index. The descriptor goes to
     * 10-11.
     */
    public byte[] addWwn(int descriptor, int minor, byte[] dataBlock) {
        byte[] rc = new byte[12+dataBlock.length];
        rc[0] = 0;
        rc[1] = (byte)minor;
        Tool.setValue(rc, 82, 2, 2);
        rc[4] = (byte)0xFF;
        rc[5] = (byte)0;
        rc[6] = (byte)0xFF;
        rc[7] = 0;
        Tool.setValue(rc, 0xFFFF, 8, 2);
        Tool.setValue(rc, descriptor, 10, 2);
        Tool.setValue(rc, dataBlock, 12, dataBlock.length);
        return rc;
    }
    
    /**
     * Mirror of addWwn: the entry index takes bytes 8-9, 0xFFFF moves to 10-11, and no data
     * follows the header.
     */
    public byte[] deleteWwn(int entryIndex, int minor) {
        byte[] rc = new byte[12];
        rc[0] = 0;
        rc[1] = (byte)minor;
        Tool.setValue(rc, 82, 2, 2);
        rc[4] = (byte)0xFF;
        rc[5] = (byte)0;
        rc[6] = (byte)0xFF;
        rc[7] = 0;
        Tool.setValue(rc, entryIndex, 8, 2);
        Tool.setValue(rc, 0xFFFF, 10, 2);
        return rc;
    }
    /*
     *  nodeType is used in fc fw to query device of fc host or fc target, 
     *  and it is used in sas/sata fw to query device of dev phy or expander
     * */
    public byte[] getHostIdList(int logicalChannelNum, int nodeType, int idSequenceNum, 
    									int maxIdCount, int startIdx) {
    	// Byte 4 combines the channel with nodeType shifted into bit 7, so channel 3 with nodeType
    	// 1 gives 0x83. Bytes 8-11, 12-15 and 16-19 carry the sequence number, the maximum count
    	// and the start index.
    	byte[] rc = new byte[20];
    	rc[0] = 0;
    	rc[1] = 0;
    	Tool.setValue(rc, 0x59, 2, 2);
    	rc[4] = (byte)(logicalChannelNum&0xFF | nodeType<<7);
    	Tool.setValue(rc, 0, 5, 3);
    	Tool.setValue(rc, idSequenceNum, 8, 4);
    	Tool.setValue(rc, maxIdCount, 12, 4);
    	Tool.setValue(rc, startIdx, 16, 4);
    	return rc;
    }

    /**
     * Minor 1 with sub-code 2 in byte 4 and nothing else.
     */
    public byte[] getHostIdList_OverallAttributeCnt() {
    	byte[] rc = new byte[8];
    	rc[0] = 0;
    	rc[1] = 1;
    	Tool.setValue(rc, 0x59, 2, 2);
    	Tool.setValue(rc, 2, 4, 1);
    	Tool.setValue(rc, 0, 5, 1);
    	Tool.setValue(rc, 0, 6, 1);
    	Tool.setValue(rc, 0, 7, 1);
    	return rc;
    }

    /**
     * Minor 1 with sub-code 1 in byte 4. The channel/nodeType byte moves to 8 and the three
     * four-byte fields to 12-23.
     */
    public byte[] getHostIdList_NodeAttribute(int logicalChannelNum, int nodeType, 
			int idSequenceNum, int maxIdCount, int startIdx) {
    	byte[] rc = new byte[24];
    	rc[0] = 0;
    	rc[1] = 1;
    	Tool.setValue(rc, 0x59, 2, 2);
    	Tool.setValue(rc, 1, 4, 1);
    	Tool.setValue(rc, 0, 5, 3);
    	rc[8] = (byte)(logicalChannelNum&0xFF | nodeType<<7);
    	Tool.setValue(rc, 0, 9, 3);
    	
    	Tool.setValue(rc, idSequenceNum, 12, 4);
    	Tool.setValue(rc, maxIdCount, 16, 4);
    	Tool.setValue(rc, startIdx, 20, 4);
    	return rc;
    }
    
    /**
     * The size depends on opCode: 8 bytes for 0, 20 for 1, and 20 plus the data block for 2 and
     * 0x81. Bytes 12-13 combine the low byte of attriIdCode with getMultiAttri in bit 15, so code
     * 0x25 with getMultiAttri 1 gives 0x8025. amountOfRetData keeps only its low 24 bits.
     */
    public byte[] getHostIdList_iscsiHostAttribute(int opCode, int attriIdNo, 
        int attriIdCode, int getMultiAttri, int offsetOfAttri, 
        int amountOfRetData, byte[] attriDataBlock) {
        
        byte[] rc = null;
        switch(opCode){
            case 0: //retrieve the total amount of iSCSI Host attributes of NAS PDM subcommands
                rc = new byte[8];
                break;
            case 1: //set overall attribute count of iSCSI Host attributes of NAS PDM subcommands
                rc = new byte[20];
                break;
            case 2: //set specified iSCSI Host attribute of NAS PDM subcommands
            case 0x81: //clear specified iSCSI Host attribute of NAS PDM subcommands
                rc = new byte[20+attriDataBlock.length];
                break;
        }
        
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 0x59, 2, 2);
        Tool.setValue(rc, 2, 4, 1);
        //reserved 5
        Tool.setValue(rc, 0/*nodeType*/, 5, 1);
        
        // The 0x87 mask leaves 0, 1, 2 and 0x81 unchanged.
        rc[6] = (byte)(opCode&0x87);
        Tool.setValue(rc, 0, 7, 1);
        // Set and clear share one layout. OpCode 1 writes the same fields without the data block,
        // and opCode 0 adds nothing past byte 7.
        switch(opCode){
            //set specified iSCSI Host attribute of NAS PDM subcommands
            case 2: //set
            case 0x81: //clear
                Tool.setValue(rc, attriIdNo, 8, 4);
                Tool.setValue(rc, (attriIdCode&0xFF)|(getMultiAttri<<15), 12, 2);
                Tool.setValue(rc, offsetOfAttri, 14, 2);
                Tool.setValue(rc, amountOfRetData&0xFFFFFF, 16, 4);
                Tool.setValue(rc, attriDataBlock, 20, attriDataBlock.length);
                break;
            case 1: //set overall attribute count of NAS PDM subcommands
                Tool.setValue(rc, attriIdNo, 8, 4);
                Tool.setValue(rc, (attriIdCode&0xFF)|(getMultiAttri<<15), 12, 2);
                Tool.setValue(rc, offsetOfAttri, 14, 2);
                Tool.setValue(rc, amountOfRetData&0xFFFFFF, 16, 4);
                break;
            case 0: //retrieve the total amount of attributes of NAS PDM subcommands
            //not more fields
                break;
        }
        
        return rc;
    }
    
    /**
     * Code 8 with sub-code 0x14 in byte 4, opCode at 8 and the caller's block from 12.
     */
    public byte[] getScheduledTask(int opCode, byte[] dataBlock) {
    	byte[] rc = new byte[12+dataBlock.length];
    	rc[0] = 0;
    	rc[1] = 1;
    	Tool.setValue(rc, 8, 2, 2);
    	rc[4] = 0x14;
    	Tool.setValue(rc, 0, 5, 3);
    	rc[8] = (byte)opCode;
    	Tool.setValue(rc, 0, 9, 3);
    	Tool.setValue(rc, dataBlock, 12, dataBlock.length);
    	return rc;
    }
    
    /**
     * Writes one task descriptor after a 16-byte header holding sub-code 0x14, operation 1 and
     * seqNum at 12. The descriptor starts at byte 16, and its name and data offsets count from
     * that start. The name "MediaScan" sits at descriptor offset 30 (byte 46) and the data block
     * at 39 (byte 55). Minor is 1 for 1K drives and 0 otherwise.
     */
    public byte[] setScheduledTask(int seqNum, int id, boolean isExeOnCtlrInit, long startDate, 
                                int period, byte[] dataBlock, boolean isSupport1KDrive) {
        byte[] rc = new byte[16+30+"MediaScan".length()+dataBlock.length];
    	rc[0] = 0;
    	rc[1] = (byte)(isSupport1KDrive?1:0);//isSupport1KDrive
    	
    	Tool.setValue(rc, 8, 2, 2);
    	rc[4] = 0x14;
    	Tool.setValue(rc, 0, 5, 3);
    	rc[8] = 1;
    	Tool.setValue(rc, 0, 9, 3);
    	Tool.setValue(rc, seqNum, 12, 4);
    	
    	rc[16] = 0;
    	rc[17] = 0;

    	//a scheduled task descriptor
    	int descriptorLen = 30+"MediaScan".length()+dataBlock.length;
    	// Rounded up to a multiple of 4. For example, 41 and 42 both round to 44 (11 words).
    	// The allocated array is not padded either way.
    	if(descriptorLen%4!=0) descriptorLen += 4 - descriptorLen%4;
    	rc[18] = (byte)(descriptorLen/4);
    	rc[19] = 0;
    	Tool.setValue(rc, id, 20, 4);
    	
    	// The execute-on-init choice is widened to a four-byte 0 or 1.
    	int exeOnCtlrInit = isExeOnCtlrInit?1:0;
    	Tool.setValue(rc, exeOnCtlrInit, 24, 4);
		// startDate is divided by 1000 with truncation before it is written: 5999 becomes 5.
		Tool.setValue(rc, startDate/1000, 28, 4);
		Tool.setValue(rc, period, 32, 4);
		Tool.setValue(rc, 0, 36, 2);
		
		int TISL = "MediaScan".length();
		Tool.setValue(rc, TISL, 38, 2);
		int TISO = 30;
		Tool.setValue(rc, TISO, 40, 2);
		int TPDL = dataBlock.length;
		Tool.setValue(rc, TPDL, 42, 2);
		// The data offset falls right after the name, so TPDO is 30 + 9 = 39 here.
		int TPDO = TISO+TISL;
		Tool.setValue(rc, TPDO, 44, 2);
		Tool.setValue(rc, "MediaScan".getBytes(), 16+TISO, TISL);
		Tool.setValue(rc, dataBlock, 16+TPDO, TPDL);
    	
    	return rc;
    }
    
    /**
     * Fills a 16-byte parameter block whose code bytes 2-3 are zero. Byte 4 is 0 when
     * isExeConcurrent is true and 1 when it is false. Bytes from 8 on depend on idType, and an
     * idType not listed leaves them zero. For idType 0 the 1K form puts a two-byte SCSI id at
     * 10-11 and the LUN at 12; the plain form uses single bytes at 9 and 10.
     */
    public byte[] setMediaScanSchedule(int priority, int idType, boolean isExeConcurrent, int argv[], boolean isSupport1KDrive) throws EIException {
    	byte[] rc = new byte[16];
    	rc[0] = 0;
    	rc[1] = 0;
    	
    	Tool.setValue(rc, 0, 2, 2);
    	int exeConcurrent = isExeConcurrent?0:1;
    	Tool.setValue(rc, exeConcurrent, 4, 1);
    	Tool.setValue(rc, priority, 5, 1);
    	rc[6] = 0;
    	
        rc[7] = (byte)idType;
        // Any exception while reading argv, such as a null or too-short array, becomes EIException
        // code 8 with a fixed message.
        try {
          switch(idType){
                case 0://idType,0->MediaScan
                    if (isSupport1KDrive) {//for 1k drive
                        rc[8] = (byte)argv[0];//chlNum
                        rc[9] = 0;//reserved
                        Tool.setValue(rc, (int)argv[1], 10, 2);//scsiId
                        rc[12] = (byte)argv[2];//siscLun
                    } else {
                        rc[8] = (byte)argv[0];//argv[0] is chlNum
                        rc[9] = (byte)argv[1];//argv[1] is scsiId
                        rc[10] = (byte)argv[2];//argv[2] is siscLun
                    }
                    break;
                case 1://idType,1->SetConfigurationSync
                    Tool.setValue(rc, (int)argv[0], 8, 1);//argv[0] is the dataSize
                    Tool.setValue(rc, 0, 9, 3);
                    break;
                case 0x11://idType,0x11->OPID_LD_REBUILD
                    Tool.setValue(rc, (int)argv[0], 8, 4);
                    break;
                case 0x19://idType, 0x19->CleanUnusedDiskLogs
                case 0x12://idType, 0x12
                case 0x1a://idType, 0x1a->DefragmentLogicalDrive
                    Tool.setValue(rc, 0, 8, 4);
                    break;
          }
          return rc;
        } catch (Exception ex) {
            throw new EIException(8,
                    "Set Media Scan Schedule, parameters are invalid.");
        }
    }
    
    /**
     * Same 16-byte block shape as setMediaScanSchedule, with byte 4 fixed at 0, the mode index at
     * 5 and the time at 6. idType 0x11 copies argv[0] into 8-11, 0x12 writes zero there, and other
     * types leave the tail zero. Failures reading argv become EIException code 8.
     */
    public byte[] setPowerSaving(int powerSavingModeIndex, int time, int idType, int argv[]) throws EIException {
    	byte[] rc = new byte[16];
    	rc[0] = 0;
    	rc[1] = 0;
    	
    	Tool.setValue(rc, 0, 2, 2);
    	Tool.setValue(rc, 0, 4, 1);
    	Tool.setValue(rc, powerSavingModeIndex, 5, 1);
    	rc[6] = (byte)time;	
    	rc[7] = (byte)idType;	
        try {
          switch(idType) {
                case 0x11://idType,0x11->OPID_LD_REBUILD
                    Tool.setValue(rc, (int)argv[0], 8, 4);
                    break;
                case 0x12://idType,0x12->LDPowerSaveMode
                    Tool.setValue(rc, 0, 8, 4);
                    break;
          }
          
          return rc;
        } catch (Exception ex) {
            throw new EIException(8,
                    "Set Media Scan Schedule, parameters are invalid.");
        }
    }
    
    /**
     * Same descriptor layout as setScheduledTask, using the 14-byte name "DrivePowerSave" and
     * minor fixed at 1. The id, init flag, start date and period are all zero. With an empty block
     * the descriptor is 44 bytes (11 words), the name sits at bytes 46-59 and data would start at
     * 60.
     */
    public byte[] setPowerSavingTask(int seqNum, int id, byte[] dataBlock) {
        byte[] rc = new byte[16+30+"DrivePowerSave".length()+dataBlock.length];
    	rc[0] = 0;
    	rc[1] = 1;
    	
    	Tool.setValue(rc, 8, 2, 2);
    	rc[4] = 0x14;
    	Tool.setValue(rc, 0, 5, 3);
    	rc[8] = 1;
    	Tool.setValue(rc, 0, 9, 3);
    	Tool.setValue(rc, seqNum, 12, 4);
    	
    	rc[16] = 0;
    	rc[17] = 0;

    	int descriptorLen = 30+"DrivePowerSave".length()+dataBlock.length;
    	// Same rounding up as in setScheduledTask.
    	if(descriptorLen%4!=0) descriptorLen += 4 - descriptorLen%4;
    	rc[18] = (byte)(descriptorLen/4);
    	rc[19] = 0;
    	Tool.setValue(rc, 0, 20, 4);
    	Tool.setValue(rc, 0, 24, 4);
		Tool.setValue(rc, 0, 28, 4);
		Tool.setValue(rc, 0, 32, 4);
		Tool.setValue(rc, 0, 36, 2);
		int TISL = "DrivePowerSave".length();
		Tool.setValue(rc, TISL, 38, 2);
		int TISO = 30;
		Tool.setValue(rc, TISO, 40, 2);
		int TPDL = dataBlock.length;
		Tool.setValue(rc, TPDL, 42, 2);
		int TPDO = TISO+TISL;
		Tool.setValue(rc, TPDO, 44, 2);
		Tool.setValue(rc, "DrivePowerSave".getBytes(), 16+TISO, TISL);
		Tool.setValue(rc, dataBlock, 16+TPDO, TPDL);
    	
    	return rc;
    }
    
    /*logical volume commands*/
    public byte[] getLogicalVolumeList() {
        // The volume builders use codes 97 to 102 with minor 1; this list request carries no
        // operands.
        byte[] rc = new byte[4];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 97, 2, 2);
        return rc;
    }
    
    /**
     * The long id goes into the four-byte field at 4-7.
     */
    public byte[] getLogicalVolume(long id) {
        byte[] rc = new byte[8];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 98, 2, 2);
        Tool.setValue(rc, id, 4, 4);
        return rc;
    }
    
    /**
     * The block follows the 4-byte header directly, with no id or length field.
     */
    public byte[] setLogicalVolume(byte[] dataBlock) {
        byte[] rc = new byte[4 + dataBlock.length];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 99, 2, 2);
        Tool.setValue(rc, dataBlock, 4, dataBlock.length);
        return rc;
    }

    /**
     * Id at 4-7, 0xFF at byte 8, 0 at byte 9, block length at 10-11 and the block from 12.
     */
    public byte[] setLogicalVolume(int logicalVolumeId, byte[] dataBlock) {
        byte[] rc = new byte[12 + dataBlock.length];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 99, 2, 2);
        Tool.setValue(rc, logicalVolumeId, 4, 4);
        
        Tool.setValue(rc, 0xFF, 8, 1);//reserved1
        Tool.setValue(rc, 0, 9, 1);//reserved2
        Tool.setValue(rc, dataBlock.length, 10, 2);
        Tool.setValue(rc, dataBlock, 12, dataBlock.length);
        return rc;
    }

    /**
     * Id at 4-7, a zero word at 8-11 and the size in the four-byte field at 12-15.
     */
    public byte[] setLogicalVolume(int logicalVolumeId, long expandSize) {
        byte[] rc = new byte[16];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 99, 2, 2);
        Tool.setValue(rc, logicalVolumeId, 4, 4);
        Tool.setValue(rc, 0, 8, 4);
        Tool.setValue(rc, expandSize, 12, 4);
        return rc;
    }
    
    
    public byte[] deleteLogicalVolume(int logicalVolumeId) {
        byte[] rc = new byte[8];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 100, 2, 2);
        Tool.setValue(rc, logicalVolumeId, 4, 4);
        return rc;
    }
    
    /**
     * Online and offline requests differ only in the code, 101 versus 102.
     */
    public byte[] setLogicalVolumeOnline(int logicalVolumeId) {
        byte[] rc = new byte[8];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 101, 2, 2);
        Tool.setValue(rc, logicalVolumeId, 4, 4);
        return rc;
    }

    public byte[] setLogicalVolumeOffline(int logicalVolumeId) {
        byte[] rc = new byte[8];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 102, 2, 2);
        Tool.setValue(rc, logicalVolumeId, 4, 4);
        return rc;
    }
    
    
    
    /*Disk Commands*/
    public byte[] setDisk(int logicalChannelNumber, int scsiId, int scisLun, byte[] dataBlock) {
        // Code 35 with a one-byte disk address. The length at 8-9 is 0 when the block is exactly
        // four bytes and the block length otherwise. So a 4-byte block gives 16 bytes with length
        // 0, and an 8-byte block gives 20 bytes with length 8.
        byte[] rc = new byte[12 + dataBlock.length];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 35, 2, 2);
        Tool.setValue(rc, logicalChannelNumber, 4, 1);
        Tool.setValue(rc, scsiId, 5, 1);
        Tool.setValue(rc, scisLun, 6, 1);
        Tool.setValue(rc, 0, 7, 1);
        if(dataBlock.length==4){
            Tool.setValue(rc, 0, 8, 2);
        } else {
            Tool.setValue(rc, dataBlock.length, 8, 2);
        }
        Tool.setValue(rc, 0, 10, 2);
        Tool.setValue(rc, dataBlock, 12, dataBlock.length);
        return rc;
    }
    
    public byte[] setDisk1K(int logicalChannelNumber, int scsiId, int scisLun, byte[] dataBlock) {


			// 1K form with minor 2: two-byte SCSI id at 6-7 and LUN at 8. The length field moves
			// to 12-13 and keeps the same four-byte rule, and the block starts at 16.
			byte[] rc = new byte[16 + dataBlock.length];
		rc[0] = 0;
		rc[1] = 2;
		Tool.setValue(rc, 35, 2, 2);
		Tool.setValue(rc, logicalChannelNumber, 4, 1);
		Tool.setValue(rc, 0, 5, 1);
		Tool.setValue(rc, scsiId, 6, 2);
		Tool.setValue(rc, scisLun, 8, 1);
		Tool.setValue(rc, 0, 9, 3);
		if(dataBlock.length==4){
		    Tool.setValue(rc, 0, 12, 2);
		} else {
		    Tool.setValue(rc, dataBlock.length, 12, 2);
		}
		Tool.setValue(rc, 0, 14, 2);
		Tool.setValue(rc, dataBlock, 16, dataBlock.length);
		return rc;
    }
    
    public byte[] scanScsiDevice(int logicalChannelNumber, int scsiId, int scisLun, 
            int operation) {
        // The code-36 builders share one layout. The disk address is in bytes 4-6, or in the 1K
        // forms channel at 4, id at 6-7 and LUN at 8. The operation is at byte 8 (12 in 1K) and
        // the action at 10 (14 in 1K). Here bytes 9-15 are zero.
        byte[] rc = new byte[16];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 36, 2, 2);
        Tool.setValue(rc, logicalChannelNumber, 4, 1);
        Tool.setValue(rc, scsiId, 5, 1);
        Tool.setValue(rc, scisLun, 6, 1);
        Tool.setValue(rc, 0, 7, 1);
        Tool.setValue(rc, operation, 8, 1);
        Tool.setValue(rc, 0, 9, 1);
        Tool.setValue(rc, 0, 10, 1);
        Tool.setValue(rc, 0, 11, 1);
        Tool.setValue(rc, 0, 12, 4);
        return rc;
    }
    
    public byte[] scanScsiDevice1K(int logicalChannelNumber, int scsiId, int scisLun, int operation) {


			// 1K form, 20 bytes, with bytes 13-19 zero after the operation.
			byte[] rc = new byte[20];
		rc[0] = 0;
		rc[1] = 2;
		Tool.setValue(rc, 36, 2, 2);
		Tool.setValue(rc, logicalChannelNumber, 4, 1);
		rc[5] = 0;
		Tool.setValue(rc, scsiId, 6, 2);
		Tool.setValue(rc, scisLun, 8, 1);
		Tool.setValue(rc, 0, 9, 3);
		Tool.setValue(rc, operation, 12, 1);
		Tool.setValue(rc, 0, 13, 7);
		return rc;
    }

    
    public byte[] identifyScsiDevice(int logicalChannelNumber, int scsiId, int scisLun, 
            int operation, int act) {
        // act goes to byte 10; byte 7 is never written and stays zero from allocation.
        byte[] rc = new byte[16];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 36, 2, 2);
        Tool.setValue(rc, logicalChannelNumber, 4, 1);
        Tool.setValue(rc, scsiId, 5, 1);
        Tool.setValue(rc, scisLun, 6, 1);
        Tool.setValue(rc, operation, 8, 1);
        Tool.setValue(rc, 0, 9, 1);
        Tool.setValue(rc, act, 10, 1);//act:nact 0-stop, 1-start
        Tool.setValue(rc, 0, 11, 5);
        return rc;
    }

    public byte[] identifyScsiDevice1K(int logicalChannelNumber, int scsiId, int scisLun, int operation,
			int act) {
		byte[] rc = new byte[20];
		rc[0] = 0;
		rc[1] = 2;
		Tool.setValue(rc, 36, 2, 2);
		Tool.setValue(rc, logicalChannelNumber, 4, 1);
		Tool.setValue(rc, 0, 5, 1);
		Tool.setValue(rc, scsiId, 6, 2);
		Tool.setValue(rc, scisLun, 8, 1);
		Tool.setValue(rc, 0, 9, 3);
		Tool.setValue(rc, operation, 12, 1);
		Tool.setValue(rc, 0, 13, 1);
		Tool.setValue(rc, act, 14, 1);
		Tool.setValue(rc, 0, 15, 5);
		return rc;
	}
    /**
     * Gives the same bytes as identifyScsiDevice for the same arguments; the two builders differ
     * only in name.
     */
    public byte[] addClearScsiDevice(int logicalChannelNumber, int scsiId, int scisLun, 
	            int operation, int action) {
	        byte[] rc = new byte[16];
	        rc[0] = 0;
	        rc[1] = 1;
	        Tool.setValue(rc, 36, 2, 2);
	        Tool.setValue(rc, logicalChannelNumber, 4, 1);
	        Tool.setValue(rc, scsiId, 5, 1);
	        Tool.setValue(rc, scisLun, 6, 1);
	        Tool.setValue(rc, operation, 8, 1);
	        Tool.setValue(rc, 0, 9, 1);
	        Tool.setValue(rc, action, 10, 1);//act:nact 0-stop, 1-start
	        Tool.setValue(rc, 0, 11, 5);
	        return rc;
	    }

    public byte[] addClearScsiDevice1K(int logicalChannelNumber, int scsiId, int scisLun, int operation,
			int action) {
		byte[] rc = new byte[20];
		rc[0] = 0;
		rc[1] = 2;
		Tool.setValue(rc, 36, 2, 2);
		Tool.setValue(rc, logicalChannelNumber, 4, 1);
		Tool.setValue(rc, 0, 5, 1);
		Tool.setValue(rc, scsiId, 6, 2);
		Tool.setValue(rc, scisLun, 8, 1);
		Tool.setValue(rc, 0, 9, 3);
		Tool.setValue(rc, operation, 12, 1);
		Tool.setValue(rc, 0, 13, 1);
		Tool.setValue(rc, action, 14, 1);
		Tool.setValue(rc, 0, 15, 5);
		return rc;
	}


    /**
     * Same bytes as identifyScsiDevice and addClearScsiDevice; the explicit zero at byte 7 matches
     * what the array already holds.
     */
    public byte[] lowLevelFormatDrive(int logicalChannelNumber, int scsiId, int scisLun, 
            int operation, int action) {
        byte[] rc = new byte[16];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 36, 2, 2);
        Tool.setValue(rc, logicalChannelNumber, 4, 1);
        Tool.setValue(rc, scsiId, 5, 1);
        Tool.setValue(rc, scisLun, 6, 1);
        Tool.setValue(rc, 0, 7, 1);
        Tool.setValue(rc, operation, 8, 1);
        Tool.setValue(rc, 0, 9, 1);
        Tool.setValue(rc, action, 10, 1);//act:nact 0-stop, 1-start
        Tool.setValue(rc, 0, 11, 5);
        return rc;
    }

    public byte[] lowLevelFormatDrive1K(int logicalChannelNumber, int scsiId, int scisLun, int operation,
			int action) {
		byte[] rc = new byte[20];
		rc[0] = 0;
		rc[1] = 2;
		Tool.setValue(rc, 36, 2, 2);
		Tool.setValue(rc, logicalChannelNumber, 4, 1);
		Tool.setValue(rc, 0, 5, 1);
		Tool.setValue(rc, scsiId, 6, 2);
		Tool.setValue(rc, scisLun, 8, 1);
		Tool.setValue(rc, 0, 9, 3);
		Tool.setValue(rc, operation, 12, 1);
		Tool.setValue(rc, 0, 13, 1);
		Tool.setValue(rc, action, 14, 1);
		Tool.setValue(rc, 0, 15, 5);
		return rc;
	}
    
    /**
     * Same bytes as lowLevelFormatDrive for the same arguments.
     */
    public byte[] abortSCSIDrvOp(int logicalChannelNumber, int scsiId, int scisLun, 
            int operation, int action) {
        byte[] rc = new byte[16];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 36, 2, 2);
        Tool.setValue(rc, logicalChannelNumber, 4, 1);
        Tool.setValue(rc, scsiId, 5, 1);
        Tool.setValue(rc, scisLun, 6, 1);
        Tool.setValue(rc, 0, 7, 1);
        Tool.setValue(rc, operation, 8, 1);
        Tool.setValue(rc, 0, 9, 1);
        Tool.setValue(rc, action, 10, 1);//act:nact 0-stop, 1-start
        Tool.setValue(rc, 0, 11, 5);
        return rc;
    }

    public byte[] abortSCSIDrvOp1K(int logicalChannelNumber, int scsiId, int scisLun, int operation,
			int action) {

			byte[] rc = new byte[20];
		rc[0] = 0;
		rc[1] = 2;
		Tool.setValue(rc, 36, 2, 2);
		Tool.setValue(rc, logicalChannelNumber, 4, 1);
		rc[5] = 0;
		Tool.setValue(rc, scsiId, 6, 2);
		Tool.setValue(rc, scisLun, 8, 1);
		Tool.setValue(rc, 0, 9, 3);
		Tool.setValue(rc, operation, 12, 1);
		Tool.setValue(rc, 0, 13, 1);
		Tool.setValue(rc, action, 14, 1);
		Tool.setValue(rc, 0, 15, 5);
		return rc;
	}
    
    /**
     * Like the other code-36 builders, but modeFlag takes bytes 12-13 and bytes 14-15 are zero.
     */
    public byte[] readWriteTestDrive(int logicalChannelNumber, int scsiId, int scisLun, 
            int operation, int action, int modeFlag) {
        byte[] rc = new byte[16];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 36, 2, 2);
        Tool.setValue(rc, logicalChannelNumber, 4, 1);
        Tool.setValue(rc, scsiId, 5, 1);
        Tool.setValue(rc, scisLun, 6, 1);
        Tool.setValue(rc, 0, 7, 1);
        Tool.setValue(rc, operation, 8, 1);
        Tool.setValue(rc, 0, 9, 1);
        Tool.setValue(rc, action, 10, 1);//act:nact 0-stop, 1-start
        Tool.setValue(rc, 0, 11, 5);
        // This write must follow the zero fill of bytes 11-15 above; in the other order that fill
        // would erase the flag.
        Tool.setValue(rc, modeFlag, 12, 2);
        Tool.setValue(rc, 0, 14, 2);
        return rc;
    }

    /**
     * 1K form with modeFlag at 16-17. Only byte 15 is zeroed before it, so the order of those
     * writes does not matter here.
     */
    public byte[] readWriteTestDrive1K (int logicalChannelNumber, int scsiId, int scisLun, int operation,
			int action, int modeFlag) {

			byte[] rc = new byte[20];
		rc[0] = 0;
		rc[1] = 2;
		Tool.setValue(rc, 36, 2, 2);
		Tool.setValue(rc, logicalChannelNumber, 4, 1);
		rc[5] = 0;
		Tool.setValue(rc, scsiId, 6, 2);
		Tool.setValue(rc, scisLun, 8, 1);
		Tool.setValue(rc, 0, 9, 3);
		Tool.setValue(rc, operation, 12, 1);
		Tool.setValue(rc, 0, 13, 1);
		Tool.setValue(rc, action, 14, 1);
		Tool.setValue(rc, 0, 15, 1);
		Tool.setValue(rc, modeFlag, 16, 2);
		Tool.setValue(rc, 0, 18, 2);
		return rc;
	}
    
    public byte[] getFormatReadWriteTestStatus(int logicalChannelNumber, int scsiId, 
            int scisLun, int operation, int action) {
        byte[] rc = new byte[16];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 36, 2, 2);
        Tool.setValue(rc, logicalChannelNumber, 4, 1);
        Tool.setValue(rc, scsiId, 5, 1);
        Tool.setValue(rc, scisLun, 6, 1);
        Tool.setValue(rc, 0, 7, 1);
        Tool.setValue(rc, operation, 8, 1);
        Tool.setValue(rc, 0, 9, 1);
        Tool.setValue(rc, action, 10, 1);//act:nact 0-stop, 1-start
        Tool.setValue(rc, 0, 11, 5);
        return rc;
    }

    /**
     * Writes only up to byte 15; bytes 16-19 stay zero from allocation.
     */
    public byte[] getFormatReadWriteTestStatus1K(int logicalChannelNumber, int scsiId, int scisLun,
			int operation, int action) {

			byte[] rc = new byte[20];
		rc[0] = 0;
		rc[1] = 2;
		Tool.setValue(rc, 36, 2, 2);
		Tool.setValue(rc, logicalChannelNumber, 4, 1);
		Tool.setValue(rc, 0, 5, 1);
		Tool.setValue(rc, scsiId, 6, 2);
		Tool.setValue(rc, scisLun, 8, 1);
		Tool.setValue(rc, 0, 9, 3);
		Tool.setValue(rc, operation, 12, 1);
		Tool.setValue(rc, 0, 13, 1);
		Tool.setValue(rc, action, 14, 1);
		Tool.setValue(rc, 0, 15, 1);
		return rc;
	}

    
    
    /*miscellaneous*/
    public byte[] miscControllerDiagnostics(int operation, int maxResult) {
        // The misc builders use code 8 with a sub-code in byte 4 and zeros in 5-7. Here the
        // sub-code is 3. Operation 0 makes a 12-byte packet with maxResult at 10-11; any other
        // operation makes 10 bytes ending after byte 9.
        byte[] rc = null;
        if (operation==0) {
            rc = new byte[12];
        }
        else {
            rc = new byte[10];
        }
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 3, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        
        rc[8] = (byte)operation;
        rc[9] = 0;
        
        if (operation==0) {
            Tool.setValue(rc, maxResult, 10, 2);
        }
        return rc;
                
    }
    
    /**
     * Sub-code 2 with the operation in byte 8, for 9 bytes in all.
     */
    public byte[] miscFlushCache(int operation) {
        byte[] rc = new byte[9];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 2, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        rc[8] = (byte)operation;
       
        return rc;
        
    }
    
    /**
     * Sub-code 1, operation at 8, and three zero bytes that bring the size to 12.
     */
    public byte[] miscResetCtlrOrEngageFirmware(int operation) {
        byte[] rc = new byte[12];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 1, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        rc[8] = (byte)operation;
       
        Tool.setValue(rc, 0, 9, 3);
        
        return rc;
        
    }
    
    /**
     * Sub-code 0x21 with no operands.
     */
    public byte[] miscMuteBeeper() {
        byte[] rc = new byte[8];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x21, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
       
        return rc;
        
    }
    
    /**
     * Sub-code 0x11. The password area is padded up to a multiple of 4, while byte 11 keeps the
     * unpadded length. A 5-character password gives an 8-byte area, a 20-byte packet and 5 in byte
     * 11, with bytes 17-19 zero. An empty password gives 12 bytes.
     */
    public byte[] miscCheckOrSetPassword(int operation, String password) {
        int dataLength = password.length();
        if (dataLength%4 != 0)
            dataLength = dataLength + 4 - (dataLength%4);
        
        byte[] rc = new byte[12 + dataLength];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x11, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        rc[8] = (byte)operation;
        Tool.setValue(rc, 0, 9, 2);
        rc[11] = (byte)password.length();
        Tool.setValue(rc, password.getBytes(), 12, password.length());
       
        return rc;
        
    }
    
    /**
     * Sub-code 0x81 with the mode in byte 8.
     */
    public byte[] miscRestoreFactoryDefault(int mode) {
        byte[] rc = new byte[9];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x81, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        rc[8] = (byte)mode;
        return rc;
        
    }
    
    
    /**
     * Sub-code 0x8e with 1 at byte 8 and len at 12-15. miscUploadSimpleCoreDumpData uses the same
     * sub-code with an object type in byte 8 and an offset at 16-19.
     */
    public byte[] miscGetControllerRawData(int len) {
        byte[] rc = new byte[20];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x8e, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        Tool.setValue(rc, 1, 8, 1);
        Tool.setValue(rc, 0, 9, 3);
        Tool.setValue(rc, len, 12, 4);
        Tool.setValue(rc, 0, 16, 4);
        return rc;
        
    }
    
    /**
     * Sub-code 0x12. The operands run dataPath in byte 8, then operation in byte 9, then mode in
     * byte 10.
     */
    public byte[] miscRerouteCfgData(int operation, int dataPath, int mode) {
        byte[] rc = new byte[12];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);
        Tool.setValue(rc, 0x12, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        rc[8] = (byte)dataPath;
        rc[9] = (byte)operation;
        rc[10] = (byte)mode;
        rc[11] = 0;
        return rc;
        
    }

    /**
     * Byte 8 selects the kind of transfer under sub-code 0x84. It is 2 here and in
     * miscDownloadCfgDataRecord, 1 for upload, 0x21 and 0x22 for the key builders, 0x13 for
     * polling, and the caller's value in miscSaveRestoreCfgData. This opening request carries the
     * total length at 12-15.
     */
    public byte[] miscInitDownloadCfgData(int dataLength) {
        byte[] rc = new byte[16];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x84, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        rc[8] = 0x02;
        Tool.setValue(rc, 0, 9, 3);
        Tool.setValue(rc, dataLength, 12, 4);
        return rc;
        
    }
    
    /**
     * length sets both the array size and the number of bytes copied from dataBlock, and is also
     * written to 10-11. offset is only written to 12-15; it does not select bytes from dataBlock
     * here.
     */
    public byte[] miscDownloadCfgDataRecord(byte[] dataBlock, int offset, int length) {
        byte[] rc = new byte[16 + length];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x84, 4, 1);
        Tool.setValue(rc, 0, 5, 3);

        rc[8] = 2;
        rc[9] = 0;
        Tool.setValue(rc, length, 10, 2);
        Tool.setValue(rc, offset, 12, 4);
        Tool.setValue(rc, dataBlock, 16, length);
        return rc;
        
    }
    
    /**
     * Operation 1 with no operands; the packet is also passed to Tool.printHexBytes before it is
     * returned.
     */
    public byte[] miscInitUploadCfgData() {
        byte[] rc = new byte[12];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x84, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        rc[8] = 1;
        Tool.setValue(rc, 0, 9, 3);
        
        Tool.printHexBytes(rc, "out");
        return rc;
        
    }
    
    /**
     * Operation 1 again, now with maxRecordLength at 10-11 and the offset at 12-15, and no data
     * attached.
     */
    public byte[] miscGetUploadCfgDataRecord(int maxRecordLength, int offset) {
        byte[] rc = new byte[16];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x84, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        rc[8] = 1;
        rc[9] = 0;
        Tool.setValue(rc, maxRecordLength, 10, 2);
        Tool.setValue(rc, offset, 12, 4);
        return rc;
        
    }
    
    
    /**
     * Operation 0x21 with 1 in byte 9 and the feature type at 10-11.
     */
    public byte[] miscGetLicenseKeyInfo(int featureType) {
        byte[] rc = new byte[16];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x84, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        rc[8] = 0x21;
        rc[9] = 1;
        Tool.setValue(rc, featureType, 10, 2);
        Tool.setValue(rc, 0, 12, 4);
        return rc;
        
    }
    
    /**
     * Get/Activate over one page license key infos at the same time is not 
     * supported currently
     * @param totalLen   in bytes
     */
    public byte[] miscDownloadLicenseKey(int totalLen) {
        // Operation 0x22 with a zero length at 10-11 and the total at 12-15.
        byte[] rc = new byte[16];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x84, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        rc[8] = 0x22;
        rc[9] = 0;
        Tool.setValue(rc, 0, 10, 2);
        Tool.setValue(rc, totalLen, 12, 4);
        return rc;
        
    }
    
    
    /**
     * Get/Activate over one page license key infos at the same time is not 
     * supported currently
     */
    public byte[] miscDownloadLicenseKeyRecord(byte[] dataBlock, int offset) {
        // Same operation, with the record's own length at 10-11, its offset at 12-15 and the
        // record from 16.
        byte[] rc = new byte[16+dataBlock.length];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x84, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        rc[8] = 0x22;
        rc[9] = 0;
        Tool.setValue(rc, dataBlock.length, 10, 2);
        Tool.setValue(rc, offset, 12, 4);
        Tool.setValue(rc, dataBlock, 16, dataBlock.length);
        return rc;
        
    }
    
    /**
     * Get/Activate over one page license key infos at the same time is not 
     * supported currently
     */
    public byte[] miscActivateLicenseKey() {
        // Sends a 32-byte record whose only non-zero field is 1 at record bytes 12-15, giving a
        // 48-byte packet with length 32 and offset 0. miscActivateTrialKey and miscRemoveTrialKey
        // differ only in that value, 2 and 3.
        byte[] data = new byte[32];
        Tool.setValue(data, 0, 0, data.length);
        Tool.setValue(data, 1, 12, 4);
        byte[] rc = new byte[16+data.length];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x84, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        rc[8] = 0x22;
        rc[9] = 0;
        Tool.setValue(rc, data.length, 10, 2);
        Tool.setValue(rc, 0, 12, 4);
        Tool.setValue(rc, data, 16, data.length);
        return rc;
        
    }
    
    /**
     * Get/Activate over one page license key infos at the same time is not 
     * supported currently
     */
    public byte[] miscActivateTrialKey() {
        // Same packet as miscActivateLicenseKey with 2 in record bytes 12-15.
        byte[] data = new byte[32];
        Tool.setValue(data, 0, 0, data.length);
        Tool.setValue(data, 2, 12, 4);
        byte[] rc = new byte[16+data.length];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x84, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        rc[8] = 0x22;
        rc[9] = 0;
        Tool.setValue(rc, data.length, 10, 2);
        Tool.setValue(rc, 0, 12, 4);
        Tool.setValue(rc, data, 16, data.length);
        return rc;
        
    }
    
    /**
     * Get/Activate over one page license key infos at the same time is not 
     * supported currently
     */
    public byte[] miscRemoveTrialKey() {
        // Same packet with 3 in record bytes 12-15; the extra zero write over bytes 16-31 leaves
        // them as allocated.
        byte[] data = new byte[32];
        Tool.setValue(data, 0, 0, data.length);
        Tool.setValue(data, 3, 12, 4);
        Tool.setValue(data, 0, 16, 16);
        byte[] rc = new byte[16+data.length];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x84, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        rc[8] = 0x22;
        rc[9] = 0;
        Tool.setValue(rc, data.length, 10, 2);
        Tool.setValue(rc, 0, 12, 4);
        Tool.setValue(rc, data, 16, data.length);
        return rc;
        
    }
    
    
    /**
     * The operation goes to byte 8, and byte 9 is the only other field that can be non-zero. It is
     * 1 only when supportRestorePSWD is true and opModifier is 1; every other combination leaves
     * bytes 9-15 zero.
     */
    public byte[] miscSaveRestoreCfgData(int operation, boolean  supportRestorePSWD, int opModifier) {
        byte[] rc = new byte[16];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x84, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        rc[8] = (byte)operation;
        
        //not supported currently
        if(!supportRestorePSWD) {
            Tool.setValue(rc, 0, 9, 7);
        }
        else {
        	switch(opModifier) {
        	//if supported, set [0,0]- "just load folder"
        	case 0:
                Tool.setValue(rc, 0, 9, 1);
                Tool.setValue(rc, 0, 10, 6);
        		break;
        	//if supported, set [0,1]- " no reset"
            case 1:
            	 Tool.setValue(rc, 1, 9, 1);
                 Tool.setValue(rc, 0, 10, 6);
        		break;
        	//[1,1] - not support, treat as [0,0]
        	//[1,0]
        	default:
        		Tool.setValue(rc, 0, 9, 7);
        		break;
        	}
        }
        return rc;
        
    }
    
    /**
     * Operation 0x13 with bytes 9-15 zero.
     */
    public byte[] miscSaveRestoreCfgDataPollStatus() {
        byte[] rc = new byte[16];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x84, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        rc[8] = 0x13;
        
        Tool.setValue(rc, 0, 9, 7);
        return rc;
        
    }
    
    
    /**
     * 
     * @param bootLength -- in bytes
     */
    public byte[] miscDownloadFirmware(int bootLength, int firmwareLength, 
            int biosLength, byte[] dataBlock) {
        // Sub-code 0x82 with minor 0: the three lengths in four-byte fields at 8, 12 and 16, and
        // the data from 20.
        byte[] rc = new byte[20+dataBlock.length];
        rc[0] = 0;
        rc[1] = 0;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x82, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        Tool.setValue(rc, bootLength, 8, 4);
        Tool.setValue(rc, firmwareLength, 12, 4);
        Tool.setValue(rc, biosLength, 16, 4);
        Tool.setValue(rc, dataBlock, 20, dataBlock.length);
        return rc;
        
    }
    
    /**
     * Minor 1 form: a zero word at 8-11, the three lengths moved to 12, 16 and 20, and no data.
     */
    public byte[] miscDownloadFirmwareFirstRecord(int bootLength, int firmwareLength, 
            int biosLength) {
        byte[] rc = new byte[24];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x82, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        Tool.setValue(rc, 0, 8, 4);
        Tool.setValue(rc, bootLength, 12, 4);
        Tool.setValue(rc, firmwareLength, 16, 4);
        Tool.setValue(rc, biosLength, 20, 4);
        return rc;
        
    }
    
    /**
     * Minor 2 form that widens the firmware length to eight bytes at 16-23, which moves the BIOS
     * length to 24-27.
     */
    public byte[] miscDownloadFirmwareFirstRecord_NASFW(int bootLength, int firmwareLength, 
    		int biosLength) {
    	byte[] rc = new byte[28];
    	rc[0] = 0;
    	rc[1] = 2;
    	Tool.setValue(rc, 8, 2, 2);
    	
    	Tool.setValue(rc, 0x82, 4, 1);
    	Tool.setValue(rc, 0, 5, 3);
    	Tool.setValue(rc, 0, 8, 4);
    	Tool.setValue(rc, bootLength, 12, 4);
    	Tool.setValue(rc, firmwareLength, 16, 8);
    	Tool.setValue(rc, biosLength, 24, 4);
    	return rc;
    	
    }
    
    /**
     * Each record carries its length at 8-11 and its offset at 12-15 ahead of the data. length
     * sets both the array size and the copy count.
     */
    public byte[] miscDownloadFirmwareSubsequentRecord(byte[] dataBlock, int offset, int length) {
        byte[] rc = new byte[16 + length];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x82, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        Tool.setValue(rc, length, 8, 4);
        Tool.setValue(rc, offset, 12, 4);
        Tool.setValue(rc, dataBlock, 16, length);
        return rc;
        
    }

    /**
     * Minor 2 form with an eight-byte offset at 12-19, so the data starts at 20.
     */
    public byte[] miscDownloadFirmwareSubsequentRecord_NASFW(byte[] dataBlock, int offset, int length) {
    	byte[] rc = new byte[20 + length];
    	rc[0] = 0;
    	rc[1] = 2;
    	Tool.setValue(rc, 8, 2, 2);
    	
    	Tool.setValue(rc, 0x82, 4, 1);
    	Tool.setValue(rc, 0, 5, 3);
    	Tool.setValue(rc, length, 8, 4);
    	Tool.setValue(rc, offset, 12, 8);
    	Tool.setValue(rc, dataBlock, 20, length);
    	return rc;
    	
    }
    
    /**
     * Sub-code 0x87, operation 4, the record type in byte 9 and the total length at 12-15. The
     * overload below sends the content.
     */
    public byte[] miscDownloadSnOrMcOrFruId(int totalDataLength, int recordType) {
        byte[] rc = new byte[16];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x87, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        
        Tool.setValue(rc, 0x04, 8, 1);
        rc[9] = (byte)recordType;
        Tool.setValue(rc, 0, 10, 2);
        Tool.setValue(rc, totalDataLength, 12, 4);
        return rc;
        
    }
    
    /**
     * recordType is a bit set: 1 adds the four-byte controller number, 2 the manufacturing code
     * with a one-byte length prefix, and 4 the FRU id with its prefix, in that order. Example:
     * type 7 with a 10-byte code and a 6-byte id gives 16 + 4 + 11 + 7 = 38 bytes. The number sits
     * at 16-19, the code length at 20, the code at 21-30, the id length at 31 and the id at 32-37.
     */
    public byte[] miscDownloadSnOrMcOrFruId(int recordType, 
            int recordOffset, int recordLength, int controllerSn, 
            byte[] ManufacturingCode, byte[] FruId) {
        byte[] rc = new byte[16 + snOrMcOrFruIdLength(recordType, ManufacturingCode, FruId)];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x87, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        
        Tool.setValue(rc, 0x04, 8, 1);
        rc[9] = (byte)recordType;
        Tool.setValue(rc, recordLength, 10, 2);
        Tool.setValue(rc, recordOffset, 12, 4);
        
        // These offsets must match snOrMcOrFruIdLength. A type outside 1-7 gets no payload and a
        // 16-byte packet, and an array whose bit is not set is never read, so it may be null.
        switch(recordType){
            case 1: //ctlrSn
                Tool.setValue(rc, controllerSn, 16, 4);
                break;
            
            case 2: //MainBoardManufactureCode                
                Tool.setValue(rc, ManufacturingCode.length, 16, 1);
                Tool.setValue(rc, ManufacturingCode, 17, ManufacturingCode.length);
                break;

            case 3: //ctlrSn + mainBoardManufCode
                Tool.setValue(rc, controllerSn, 16, 4);
                Tool.setValue(rc, ManufacturingCode.length, 20, 1);
                Tool.setValue(rc, ManufacturingCode, 21, ManufacturingCode.length);
                break;

            case 4: //MainBoardFruId                
                Tool.setValue(rc, FruId.length, 16, 1);
                Tool.setValue(rc, FruId, 17, FruId.length);
                break;

            case 5: //MainBoardFruId + controllerSn
                Tool.setValue(rc, controllerSn, 16, 4);
                Tool.setValue(rc, FruId.length, 20, 1);
                Tool.setValue(rc, FruId, 21, FruId.length);
                break;

            case 6: //MainBoardFruId + mainBoardManufCode                
                Tool.setValue(rc, ManufacturingCode.length, 16, 1);
                Tool.setValue(rc, ManufacturingCode, 17, ManufacturingCode.length);
                Tool.setValue(rc, FruId.length, 17+ManufacturingCode.length, 1);
                Tool.setValue(rc, FruId, 18+ManufacturingCode.length, FruId.length);
                break;

            case 7: //controllerSn + mainBoardManufCode + MainBoardFruId
                Tool.setValue(rc, controllerSn, 16, 4);
                Tool.setValue(rc, ManufacturingCode.length, 20, 1);
                Tool.setValue(rc, ManufacturingCode, 21, ManufacturingCode.length);
                Tool.setValue(rc, FruId.length, 21+ManufacturingCode.length, 1);
                Tool.setValue(rc, FruId, 22+ManufacturingCode.length, FruId.length);
                break;
        }
        return rc;
        
    }

    /**
     * Sums the payload size from the type bits: 4 for bit 1, 1 plus the code length for bit 2, and
     * 1 plus the id length for bit 4. Type 6 with a 10-byte code and a 6-byte id gives 11 + 7 =
     * 18. Out-of-range types give 0, and an array is read only when its bit is set.
     */
    private static int snOrMcOrFruIdLength(int recordType, byte[] ManufacturingCode, byte[] FruId) {
        if (recordType < 1 || recordType > 7)
            return 0;
        int len = 0;
        if ((recordType & 1) != 0) len += 4;
        if ((recordType & 2) != 0) len += 1 + ManufacturingCode.length;
        if ((recordType & 4) != 0) len += 1 + FruId.length;
        return len;
    }
    
    /**
     * Operation and record type go in bytes 8-9; bytes 10-15 stay zero.
     */
    public byte[] miscGetSnOrMcOrFruId(int recordType, int operation) {
        byte[] rc = new byte[16];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x87, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        
        rc[8] = (byte)operation;
        rc[9] = (byte)recordType;
        return rc;
        
    }

    /**
     * Adds maxRecordLength at 10-11 and the offset at 12-15 to the same header.
     */
    public byte[] miscUploadSnOrMcOrFruId(int recordType, int operation, int maxRecordLength, int offset) {
        byte[] rc = new byte[16];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x87, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        
        rc[8] = (byte)operation;
        rc[9] = (byte)recordType;

        Tool.setValue(rc, maxRecordLength, 10, 2);
        Tool.setValue(rc, offset, 12, 4);
        
        return rc;
        
    }

    /**
     * Same sub-code 0x8e as miscGetControllerRawData, with objTypeCode in byte 8 instead of 1.
     */
    public byte[] miscUploadSimpleCoreDumpData(int objTypeCode, int maxRecordLength, int offset) {
        byte[] rc = new byte[20];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x8e, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        
        rc[8] = (byte)objTypeCode;
        Tool.setValue(rc, 0, 9, 3);
        
        Tool.setValue(rc, maxRecordLength, 12, 4);
        Tool.setValue(rc, offset, 16, 4);
        
        return rc;
        
    }
    
    
    /**
     * Sub-code 0x31 with the operation at 8 and zeros to 11.
     */
    public byte[] miscGetService(int operation) {
        byte[] rc = new byte[12];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 8, 2, 2);

        Tool.setValue(rc, 0x31, 4, 1);
        Tool.setValue(rc, 0, 5, 3);
        
        rc[8] = (byte)operation;
        Tool.setValue(rc, 0, 9, 3);
        
        return rc;
        
    }
    
    /**
     * Writes the 8-byte header into the caller's array and returns that same array, so the caller
     * must supply at least 8 bytes and leave them free. The header holds minor 0, code 24 and
     * OpCode at byte 4.
     */
    public byte[] setIssueSCSICmd(int OpCode, byte[] dataBlock) {
		dataBlock[0] = 0;
		dataBlock[1] = 0;
		Tool.setValue(dataBlock, 24, 2, 2);
		dataBlock[4] = (byte)OpCode;
		Tool.setValue(dataBlock, 0, 5, 3);
		return dataBlock;
    }
    
    /**
     * Same in-place header with minor 1.
     */
    public byte[] setIssueSCSICmd1K(int OpCode, byte[] dataBlock){
		dataBlock[0] = 0;
		dataBlock[1] = 1;
		Tool.setValue(dataBlock, 24, 2, 2);
		dataBlock[4] = (byte)OpCode;
		Tool.setValue(dataBlock, 0, 5, 3);
		return dataBlock;
    }

    /*Miscellaneous END*/
    
    public byte[] getPageValidValueList(int page, int subpage, int dataIndex) {
        // Code 2 with page and subpage at 6-7, a zero byte 8 and dataIndex at 12-15.
        byte[] rc = new byte[16];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 2, 2, 2);
        rc[6] = (byte)page;
        rc[7] = (byte)subpage;
        rc[8] = 0;
        Tool.setValue(rc, dataIndex, 12, 4);
        return rc;
    }

    /**
     * Code 1 with an optional spec block from byte 8. dataIndex takes three bytes at 12 plus the
     * spec length, and bit takes the byte after. A 4-byte spec gives 20 bytes, dataIndex at 16-18
     * and bit at 19. A null spec gives 16 bytes, with zero at 8-9, dataIndex at 12-14 and bit at
     * 15.
     */
    public byte[] getPageValidValueList(int page, int subpage, byte[] spec, int dataIndex, int bit) {
        int specSize = 0;
        if(spec!=null) {
            specSize = spec.length;
        }
        byte[] rc = new byte[16+specSize];
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 1, 2, 2);
        rc[6] = (byte)page;
        rc[7] = (byte)subpage;
        if(spec!=null){
            Tool.setValue(rc, spec, 8, specSize);
        } else {
            Tool.setValue(rc, 0, 8, 2);
        }
        Tool.setValue(rc, dataIndex, 12+specSize, 3);
        Tool.setValue(rc, bit, 15+specSize, 1);
        return rc;
    }
    
    /**
     * Code-2 set for page 2, subpage 1, with the port at byte 8. The 12 at 12-13 equals the number
     * of bytes from 16 to 27 that follow. The value 2 goes to 16-19, 20-23 stay zero and the baud
     * rate index fills 24-27.
     */
    public byte[] setRs232Baudrate(int portIndex, int baudrateIndex) {
        byte[] rc = new byte[28];
        Tool.setValue(rc, 0, 0, rc.length);
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 2, 2, 2);
        rc[6] = 0x02;
        rc[7] = 0x01;
        rc[8] = (byte)portIndex;
        Tool.setValue(rc, 12, 12, 2);
        Tool.setValue(rc, 2, 16, 4);
        Tool.setValue(rc, baudrateIndex, 24, 4);
        return rc;
    }

    /**
     * Same frame as setRs232Baudrate, with 1 at 16-19, 1 at 20-23 and the enable value at 24-27.
     */
    public byte[] setRs232Termination(int portIndex, int enable) {
        byte[] rc = new byte[28];
        Tool.setValue(rc, 0, 0, rc.length);
        rc[0] = 0;
        rc[1] = 1;
        Tool.setValue(rc, 2, 2, 2);
        rc[6] = 0x02;
        rc[7] = 0x01;
        rc[8] = (byte)portIndex;
        Tool.setValue(rc, 12, 12, 2);
        Tool.setValue(rc, 1, 16, 4);
        Tool.setValue(rc, 1, 20, 4);
        Tool.setValue(rc, enable, 24, 4);
        return rc;
    }
    
    /**
     * Builds in a 136-byte scratch array and copies out the used prefix. The header holds code 18,
     * the caller's major/minor pair and the physical channel at byte 4. One 12-byte record (0x15,
     * 0xFFFFFFFF, 0) starts at byte 8, its length 12 goes into bytes 6-7, and the packet is 20
     * bytes.
     */
    public byte[] clearIP(int maj, int min, int phyChNo) {
        byte[] dataBlock = new byte[136];
        Tool.setValue(dataBlock, 0, 0, dataBlock.length);
        
        int valueLength = 0;

        dataBlock[0] = (byte)maj;
        dataBlock[1] = (byte)min;
        Tool.setValue(dataBlock, 18, 2, 2);
        dataBlock[4] = (byte)phyChNo;
        dataBlock[5] = 0;
        
        //Get IP/FW SUBNET data
        Tool.setValue(dataBlock, 0x15, 0+8+valueLength, 4);
        Tool.setValue(dataBlock, 0xFFFFFFFF, 4+8+valueLength, 4);
        Tool.setValue(dataBlock, 0x00000000, 8+8+valueLength, 4);
        
        valueLength += 12;
        
        //ip/fw value length
        Tool.setValue(dataBlock, valueLength, 6, 2);
        
        //dataBlock length
        valueLength += 8;
        byte[] rc = new byte[valueLength];
        Tool.setValue(rc, dataBlock, 0, rc.length);
        return rc;
        
    }
    
    
    /**
     * Writes two 12-byte records after the header: 1, 2, 2 at 8-19, then 0x14 at 20 followed by a
     * count and a value. V6IpType 1 with ipType 0 writes 1 and 4, and V6IpType 1 with ipType 2
     * writes 2 and 0x0402. Any other V6IpType writes 1 and ipType. Length 24 goes into 6-7 and the
     * packet is 32 bytes.
     */
    public byte[] setNetChannelMode(int maj, int min, int phyChNo, int ipType, 
    				int curIpType, int V6IpType, int curV6IpType) {
        byte[] dataBlock = new byte[136];
        Tool.setValue(dataBlock, 0, 0, dataBlock.length);
        
        int valueLength = 0;

        dataBlock[0] = (byte)maj;
        dataBlock[1] = (byte)min;
        Tool.setValue(dataBlock, 18, 2, 2);
        dataBlock[4] = (byte)phyChNo;
        dataBlock[5] = 0;
        
    	Tool.setValue(dataBlock, 1, 8, 4);
    	Tool.setValue(dataBlock, 2, 12, 4);
    	Tool.setValue(dataBlock, 2, 16, 4);
        valueLength += 12;

        //Get IP/FW SUBNET data
        Tool.setValue(dataBlock, 0x14, 0+8+valueLength, 4);
        if(V6IpType == 1){
        	if ( ipType == 0 ) {
        		Tool.setValue(dataBlock, 1, 4+8+valueLength, 4);
        		Tool.setValue(dataBlock, 4, 8+8+valueLength, 4);
        	} else {
        		Tool.setValue(dataBlock, 2, 4+8+valueLength, 4);
                Tool.setValue(dataBlock, 0x0400 | ipType, 8+8+valueLength, 4);
        	}
        } else {
	        Tool.setValue(dataBlock, 1, 4+8+valueLength, 4);
	        Tool.setValue(dataBlock, ipType, 8+8+valueLength, 4);
        }
                
        valueLength += 12;
        
        //ip/fw value length
        Tool.setValue(dataBlock, valueLength, 6, 2);
        
        //dataBlock length
        valueLength += 8;
        byte[] rc = new byte[valueLength];
        Tool.setValue(rc, dataBlock, 0, rc.length);
        return rc;
        
        
    }
    
    /**
     * Record 0x15 holds a block count and one or two address entries. Each entry has format bytes
     * 0 and 1, a two-byte tag and three four-byte values. The second entry is used only when all
     * three _R arrays are non-null: it is tagged 0x8003, sits at 32-47 and makes the packet 48
     * bytes. Otherwise the packet is 32 bytes, with the single 0x03 entry at 16-31.
     */
    public byte[] setIPV4(int maj, int min, byte[] ip, byte[] mask, byte[] gateway, 
    		byte[] ip_R, byte[] mask_R, byte[] gateway_R, int phyChNo) {
        boolean supportR = ip_R!=null && mask_R!=null && gateway_R!=null;
        int dataBlockLen = 0;
        int block = 2;
        if ( supportR ) {
        	dataBlockLen = 48;
        } else {
        	block = 1;
        	dataBlockLen = 32;
        }
    	byte[] dataBlock = new byte[dataBlockLen];
    	Tool.setValue(dataBlock, 0, 0, dataBlock.length);
    	
    	int v4len = 4;
    	int valueLength = 0;
    	
    	dataBlock[0] = (byte)maj;
    	dataBlock[1] = (byte)min;
    	Tool.setValue(dataBlock, 18, 2, 2);
    	dataBlock[4] = (byte)phyChNo;
    	dataBlock[5] = 0;
    	
    	int formatMaj = 0;
    	int formatMin = 1;

    	Tool.setValue(dataBlock, 0x15, 0+8+valueLength, 4);
    	Tool.setValue(dataBlock, block, 4+8+valueLength, 4);
    	Tool.setValue(dataBlock, formatMaj, 8+8+valueLength, 1);
    	Tool.setValue(dataBlock, formatMin, 9+8+valueLength, 1);
    	Tool.setValue(dataBlock, 0x03, 10+8+valueLength, 2);
    	Tool.setValue(dataBlock, ip, 12+8+valueLength, v4len);
    	Tool.setValue(dataBlock, mask, 12+8+v4len+valueLength, v4len);
    	Tool.setValue(dataBlock, gateway, 12+8+v4len*2+valueLength, v4len);
    	valueLength += 24;

    	if (supportR) {
	    	Tool.setValue(dataBlock, formatMaj, 0+8+valueLength, 1);
	    	Tool.setValue(dataBlock, formatMin, 1+8+valueLength, 1);
	    	Tool.setValue(dataBlock, 0x8003, 2+8+valueLength, 2);
	    	Tool.setValue(dataBlock, ip_R, 4+8+valueLength, v4len);
	    	Tool.setValue(dataBlock, mask_R, 4+8+v4len+valueLength, v4len);
	    	Tool.setValue(dataBlock, gateway_R, 4+8+v4len*2+valueLength, v4len);
	    	valueLength += 16;
    	}
    	
        //ip/fw value length
        Tool.setValue(dataBlock, valueLength, 6, 2);
        
        //dataBlock length
        valueLength += 8;
        byte[] rc = new byte[valueLength];
        Tool.setValue(rc, dataBlock, 0, dataBlock.length);
        return rc;
        
    }
    
    /**
     * IPv6 form of setIPV4. The entry is tagged 0x070C, with sixteen-byte address, mask and
     * gateway at 20-67, in a 68-byte packet. When all _R arrays are present, a second entry tagged
     * 0x870C fills 68-119 and the packet is 120 bytes.
     */
    public byte[] setIPV6(int maj, int min, byte[] V6ip, byte[] V6mask, byte[] V6gateway, 
    		byte[] V6ip_R, byte[] V6mask_R, byte[] V6gateway_R, int phyChNo) {
        boolean supportR = V6ip_R!=null && V6mask_R!=null && V6gateway_R!=null;
        int dataBlockLen = 0;
        int block = 2;
        if ( supportR ) {
        	dataBlockLen = 120;
        } else {
        	block = 1;
        	dataBlockLen = 68;
        }
    	byte[] dataBlock = new byte[dataBlockLen];
    	Tool.setValue(dataBlock, 0, 0, dataBlock.length);
    	
    	int v6len = 16;
    	int valueLength = 0;
    	
    	dataBlock[0] = (byte)maj;
    	dataBlock[1] = (byte)min;
    	Tool.setValue(dataBlock, 18, 2, 2);
    	dataBlock[4] = (byte)phyChNo;
    	dataBlock[5] = 0;
    	
    	int formatMaj = 0;
    	int formatMin = 1;

    	Tool.setValue(dataBlock, 0x15, 0+8+valueLength, 4);
    	Tool.setValue(dataBlock, block, 4+8+valueLength, 4);
    	Tool.setValue(dataBlock, formatMaj, 8+8+valueLength, 1);
    	Tool.setValue(dataBlock, formatMin, 9+8+valueLength, 1);
    	Tool.setValue(dataBlock, 0x070C, 10+8+valueLength, 2);
    	Tool.setValue(dataBlock, V6ip, 12+8+valueLength, v6len);
    	Tool.setValue(dataBlock, V6mask, 12+8+v6len+valueLength, v6len);
    	Tool.setValue(dataBlock, V6gateway, 12+8+v6len*2+valueLength, v6len);
    	valueLength += 60;

    	if (supportR) {
	    	Tool.setValue(dataBlock, formatMaj, 0+8+valueLength, 1);
	    	Tool.setValue(dataBlock, formatMin, 1+8+valueLength, 1);
	    	Tool.setValue(dataBlock, 0x870C, 2+8+valueLength, 2);
	    	Tool.setValue(dataBlock, V6ip_R, 4+8+valueLength, v6len);
	    	Tool.setValue(dataBlock, V6mask_R, 4+8+v6len+valueLength, v6len);
	    	Tool.setValue(dataBlock, V6gateway_R, 4+8+v6len*2+valueLength, v6len);
	    	valueLength += 52;
    	}
    	
        //ip/fw value length
        Tool.setValue(dataBlock, valueLength, 6, 2);
        
        //dataBlock length
        valueLength += 8;
        byte[] rc = new byte[valueLength];
        Tool.setValue(rc, dataBlock, 0, dataBlock.length);
        return rc;
        
    }
    
    /**
     * setIPV4V6; the _R parameters are the peer addresses.
     */
    public byte[] setIPV4V6(int maj, int min, 
    		byte[] ip, byte[] mask, byte[] gateway, 
    		byte[] ip_R, byte[] mask_R, byte[] gateway_R,
    		byte[] V6ip, byte[] V6mask, byte[] V6gateway, 
    		byte[] V6ip_R, byte[] V6mask_R, byte[] V6gateway_R, 
    		int phyChNo) {
    	
    	// Counts complete triples per family; a triple counts only if all three of its arrays are
    	// non-null. The packet is 16 bytes plus 16 per IPv4 entry and 52 per IPv6 entry. Entries
    	// follow the 16-byte head in fixed order (IPv4, IPv4 _R, IPv6, IPv6 _R), with the counts
    	// deciding how many are written. Example: one IPv4 and one IPv6 triple give block 2, 84
    	// bytes and length 76 in bytes 6-7.
    	int v6len = 16;
    	int v4Count = 0;
    	int v6Count = 0;
    	if (ip!=null && mask!=null && gateway!=null)
    		v4Count++;
    	if (ip_R!=null && mask_R!=null && gateway_R!=null)
    		v4Count++;

    	if (V6ip!=null && V6mask!=null && V6gateway!=null)
    		v6Count++;
    	if (V6ip_R!=null && V6mask_R!=null && V6gateway_R!=null)
    		v6Count++;
    	
        int dataBlockLen = 0;
        int block = v4Count + v6Count;
        dataBlockLen = 16 + v4Count*16 + v6Count*52;
    	byte[] dataBlock = new byte[dataBlockLen];
    	Tool.setValue(dataBlock, 0, 0, dataBlock.length);
    	
    	
    	int v4len = 4;
    	int valueLength = 0;
    	
    	dataBlock[0] = (byte)maj;
    	dataBlock[1] = (byte)min;
    	Tool.setValue(dataBlock, 18, 2, 2);
    	dataBlock[4] = (byte)phyChNo;
    	dataBlock[5] = 0;
    	
    	int formatMaj = 0;
    	int formatMin = 1;

    	Tool.setValue(dataBlock, 0x15, 0+8+valueLength, 4);
    	Tool.setValue(dataBlock, block, 4+8+valueLength, 4);

    	// Unlike setIPV4, valueLength here starts past both the header and the record head, so the
    	// entry offsets below carry no +8.
    	valueLength += 16;
    	
    	if ( v4Count >= 1 ) {
	    	Tool.setValue(dataBlock, formatMaj, 0+valueLength, 1);
	    	Tool.setValue(dataBlock, formatMin, 1+valueLength, 1);
	    	Tool.setValue(dataBlock, 0x03, 2+valueLength, 2);
	    	Tool.setValue(dataBlock, ip, 4+valueLength, v4len);
	    	Tool.setValue(dataBlock, mask, 4+v4len+valueLength, v4len);
	    	Tool.setValue(dataBlock, gateway, 4+v4len*2+valueLength, v4len);
	    	valueLength += 16;
    	}
    	if ( v4Count >= 2 ) {
	    	Tool.setValue(dataBlock, formatMaj, 0+valueLength, 1);
	    	Tool.setValue(dataBlock, formatMin, 1+valueLength, 1);
	    	Tool.setValue(dataBlock, 0x8003, 2+valueLength, 2);
	    	Tool.setValue(dataBlock, ip_R, 4+valueLength, v4len);
	    	Tool.setValue(dataBlock, mask_R, 4+v4len+valueLength, v4len);
	    	Tool.setValue(dataBlock, gateway_R, 4+v4len*2+valueLength, v4len);
	    	valueLength += 16;
    	}
    	
    	if ( v6Count >= 1 ) {
	    	Tool.setValue(dataBlock, formatMaj, 0+valueLength, 1);
	    	Tool.setValue(dataBlock, formatMin, 1+valueLength, 1);
	    	Tool.setValue(dataBlock, 0x070C, 2+valueLength, 2);
	    	Tool.setValue(dataBlock, V6ip, 4+valueLength, v6len);
	    	Tool.setValue(dataBlock, V6mask, 4+v6len+valueLength, v6len);
	    	Tool.setValue(dataBlock, V6gateway, 4+v6len*2+valueLength, v6len);
	    	valueLength += 52;
    	}

    	if ( v6Count >= 2 ) {
	    	Tool.setValue(dataBlock, formatMaj, 0+valueLength, 1);
	    	Tool.setValue(dataBlock, formatMin, 1+valueLength, 1);
	    	Tool.setValue(dataBlock, 0x870C, 2+valueLength, 2);
	    	Tool.setValue(dataBlock, V6ip_R, 4+valueLength, v6len);
	    	Tool.setValue(dataBlock, V6mask_R, 4+v6len+valueLength, v6len);
	    	Tool.setValue(dataBlock, V6gateway_R, 4+v6len*2+valueLength, v6len);
	    	valueLength += 52;
    	}
    	
        // Subtracts the 8-byte header so that bytes 6-7 count only the value part, as the other
        // builders do.
        Tool.setValue(dataBlock, valueLength - 8, 6, 2);
        
        //dataBlock length
        // Since valueLength already counted the header, rc is the same length as dataBlock.
        byte[] rc = new byte[valueLength];
        Tool.setValue(rc, dataBlock, 0, dataBlock.length);
        return rc;
    }
    
    
    /**
     * Builds one to three records in a 100-byte scratch array, with minor 1, and copies out the
     * used prefix. For ipType 0, a lead record (1, 2, 0 if curIpType is positive, else 0x15,
     * 0xFFFFFFFF, 0) is followed by a 20-byte 0x15 record holding count 1, address, mask and
     * gateway, for 40 bytes. ipType 1 to 3 writes 1, 2, 2 and then 0x14, 1, ipType, for 32 bytes.
     * Any other ipType writes 1, 2, 0 only when curIpType is positive, then the 0x15 clear record,
     * for 20 or 32 bytes.
     */
    public byte[] setNetChannel(byte[] ip, byte[] mask, byte[] gateway, int phyChNo,
                            int ipType, int curIpType) {
        byte[] dataBlock = new byte[100];
        Tool.setValue(dataBlock, 0, 0, dataBlock.length);
        
        int valueLength = 0;

        dataBlock[0] = 0;
        dataBlock[1] = 1;
        Tool.setValue(dataBlock, 18, 2, 2);
        dataBlock[4] = (byte)phyChNo;
        dataBlock[5] = 0;
        
        if(ipType==0){
            if(curIpType>0) {
                Tool.setValue(dataBlock, 1, 0+8+valueLength, 4);
                Tool.setValue(dataBlock, 2, 4+8+valueLength, 4);
                Tool.setValue(dataBlock, 0, 8+8+valueLength, 4);
                valueLength += 12;
            }
            else {
                //Get IP/FW SUBNET data
                Tool.setValue(dataBlock, 0x15, 0+8+valueLength, 4);
                Tool.setValue(dataBlock, 0xFFFFFFFF, 4+8+valueLength, 4);
                Tool.setValue(dataBlock, 0x00000000, 8+8+valueLength, 4);
                valueLength += 12;
            }
            
            Tool.setValue(dataBlock, 0x15, 0+8+valueLength, 4);
        	Tool.setValue(dataBlock, 1, 4+8+valueLength, 4);
            Tool.setValue(dataBlock, ip, 8+8+valueLength, 4);
            Tool.setValue(dataBlock, mask, 8+8+4+valueLength, 4);
            Tool.setValue(dataBlock, gateway, 8+8+4*2+valueLength, 4);
            valueLength += 20;
        }
        else if(ipType>0&&ipType<=3) {
        	Tool.setValue(dataBlock, 1, 0+8+valueLength, 4);
        	Tool.setValue(dataBlock, 2, 4+8+valueLength, 4);
	        Tool.setValue(dataBlock, 2, 8+8+valueLength, 4);
        	valueLength += 12;
        	
            Tool.setValue(dataBlock, 0x14, 0+8+valueLength, 4);
        	Tool.setValue(dataBlock, 1, 4+8+valueLength, 4);
	        Tool.setValue(dataBlock, ipType, 8+8+valueLength, 4);
	        valueLength += 12;
        }
        else {
            if(curIpType>0) {
                Tool.setValue(dataBlock, 1, 0+8+valueLength, 4);
                Tool.setValue(dataBlock, 2, 4+8+valueLength, 4);
                Tool.setValue(dataBlock, 0, 8+8+valueLength, 4);
                valueLength += 12;
            }
            //Get IP/FW SUBNET data
            Tool.setValue(dataBlock, 0x15, 0+8+valueLength, 4);
            Tool.setValue(dataBlock, 0xFFFFFFFF, 4+8+valueLength, 4);
            Tool.setValue(dataBlock, 0x00000000, 8+8+valueLength, 4);
            valueLength += 12;
        }
        
        //ip/fw value length
        Tool.setValue(dataBlock, valueLength, 6, 2);
        
        //dataBlock length
        valueLength += 8;
        byte[] rc = new byte[valueLength];
        Tool.setValue(rc, dataBlock, 0, rc.length);
        return rc;
        
    }
    
    
    /**
     * Delegates with minor 0.
     */
    public byte[] readEvent(int source, int severity, int index) {
        return readEventWithAboveFormat(0, source, severity, index);
    }
    
    /**
     * currently, if minor is larger than 1, it will use above format; 
     * or else, use below format
     */
    public byte[] readEventWithAboveFormat(int verProMin, int source, int severity, int index) {
        // Code 129 with the caller's minor, source and severity in bytes 4-5 and the index at
        // 8-11.
        byte[] rc = new byte[12];
        rc[0] = 0;
        rc[1] = (byte)verProMin;
        Tool.setValue(rc, 129, 2, 2);
        rc[4] = (byte)source;
        rc[5] = (byte)severity;
        Tool.setValue(rc, index, 8, 4);
        return rc;
    }
    
    /**
     * Code 146 with the fixed byte pair 0xd1, 0xa5 where other packets carry major/minor, then
     * item and type in bytes 4-5.
     */
    public byte[] simulateDeviceFailure(int item, int type) {
        byte[] rc = new byte[8];
        rc[0] = (byte)0xd1;
        rc[1] = (byte)0xa5;
        Tool.setValue(rc, 146, 2, 2);
        rc[4] = (byte)item;
        rc[5] = (byte)type;
        return rc;
    }
    
    /**
     * Shares code 146 but puts 0x03, 0x52 in bytes 0-1 and the seconds in a four-byte field at
     * 4-7.
     */
    public byte[] setStatisticFrequency(int second) {
		byte[] rc = new byte[8];
		rc[0] = 0x3;
		rc[1] = 0x52;
		Tool.setValue(rc, 146, 2, 2);
		Tool.setValue(rc, second, 4, 4);
		return rc;
	}
}
