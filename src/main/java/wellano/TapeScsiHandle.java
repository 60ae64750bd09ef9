/*
 * Serves the tape and SCSI requests of an NDMP session and wraps a native device library for them.
 * Each public NDMP_* handler reads its request from session.recPack and builds a reply whose
 * reply_sequence echoes the request. It then checks in turn that the session is authenticated,
 * that the needed descriptor is in the right open or closed state, and that Server.loadLib is set,
 * before calling a native method and writing the reply to session.writeChl. tapefd and scsifd
 * record the open devices, and at most one of them can be opened at a time. A single 4 MiB gbuf is
 * reused by every call to pass request and result structures to the natives, which use
 * little-endian layout. Each parser switches gbuf to little endian before reading and sets it back
 * to big endian afterwards.
 */
package wellano;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import ndmp.data.TapeHead;

import ntool.Tool;

import org.apache.log4j.Logger;

import xdr.Data;
import xdr.Ndmp;
import xdr.Xdr;
import xdr.XdrException;

public class TapeScsiHandle {
	static Logger log = Logger.getLogger("ndmp_log");
    public final static int TAPE_ABSOLUTE_POSITION = 0;
    public final static int TAPE_LOGICAL_POSITION = 1;
    public final static int TAPE_PSEUDO_LOGICAL_POSITION = 2;
	
	/**
	 * Upper-cased once when the class loads. FormatMessage and scanDevice test it for the
	 * substrings WIN, LINUX and UNIX to pick OS-specific behaviour.
	 */
	public static String sysos = System.getProperty("os.name").toUpperCase();
	SessionHandle session;
	/**
	 * A value of -1 means no tape device is open. The open handlers store the non-negative
	 * descriptor returned by deviceOpen here, and the close paths and release() reset it to -1.
	 */
	public int tapefd = -1;
	public int scsifd = -1;
	
	/**
	 * Variables for NDMP_TAPE_GET_STATE
	 */
	public int tape_invalid;
	public int tape_error;
	public int tape_flags;
	/**
	 * These fields are refilled by updateTapeInfo from the native state block and copied field by
	 * field into the GET_STATE reply.
	 */
	public int tape_file_num;
	public int tape_soft_errors;
	public int tape_block_size;
	public long tape_blockno;
	public long tape_total_space;
	public long tape_space_remain;
	public int tape_partition;
	public TapeHead tapeHead;

	/**
	 * Holds the mode the tape was opened with. NDMP_TAPE_WRITE refuses to run unless this equals
	 * 1. It stays -1 until the first successful tape open.
	 */
	public int mode = -1;
	/**
	 * global buffer
	 */
	public ByteBuffer gbuf = ByteBuffer.allocate(1024*1024*4); 
	
	/**
	 * Only keeps the session. No device is opened until an open request arrives.
	 */
	public TapeScsiHandle(SessionHandle session) {
		this.session = session;

	}

	/**
	 * NDMP_TAPE_OPEN
	 * @throws XdrException 
	 */
	public void NDMP_TAPE_OPEN() throws XdrException {
		// The caller must already have stored a request of this exact type in session.recPack, or
		// the cast throws ClassCastException.
		Data.NDMP_TAPE_OPEN_REQUEST req = (Data.NDMP_TAPE_OPEN_REQUEST)session.recPack;
		// session.seq++ hands the current sequence number to this reply and advances the counter
		// for the next reply.
		Data.NDMP_TAPE_OPEN_REPLY reply = (Data.NDMP_TAPE_OPEN_REPLY)Xdr.initData("NDMP_TAPE_OPEN_REPLY",session.seq++);
		reply.head.reply_sequence = req.head.sequence;

		if(!session.isAuth)	{
			reply.head.error = 0x40000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		// Either open descriptor blocks a new open, so a tape open after a SCSI open (and the
		// reverse) is refused with 0x30000 until the other device is closed.
		if(tapefd != -1 || scsifd != -1) {
			reply.head.error = 0x30000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}
		
        if(!Server.loadLib){
            reply.head.error = 0x10000;
            Xdr.sendData(session.writeChl, reply);
            return; 
        }
        
        // deviceOpen returns a negative value on failure and the descriptor otherwise. tapefd and
        // mode are only set after it succeeds.
        int rc = deviceOpen(req.device, req.mode);	
        if(rc < 0) {
			reply.head.error = 0x70000;
			Xdr.sendData(session.writeChl, reply);
			return;
        }
        
        tapefd = rc;
        mode = req.mode;
        
        // If the state query fails, the freshly opened device is closed again through tapeClose,
        // which also resets tapefd. The native return code goes back in reply.error.
        if((rc = updateTapeInfo()) != 0) {
        	tapeClose();
			reply.head.error = 0x70000;
			reply.error = rc;
			Xdr.sendData(session.writeChl, reply);
			return;
        }
                        
        // A block size of 0 in the state causes the drive's block sizes to be queried into a
        // three-slot array and the first one applied. The set result is only logged, and the state
        // is read again so that tape_block_size reflects whatever was applied.
        if (tape_block_size == 0) {
        	int[] blks = new int[3];
        	tapeGetDriveBlockSizes(blks);
        	
        	int rc1 = tapeSetMediaBlockSize(blks[0]);        	
            log.debug("set tape blk size:"+blks[0] + " rc:" + rc1);
        	updateTapeInfo();
        }
        
        Xdr.sendData(session.writeChl, reply);
	}
	

	/**
	 * NDMP_TAPE_CLOSE implementation
	 * @throws XdrException 
	 */
	public void NDMP_TAPE_CLOSE() throws XdrException {
		Data.NDMP_TAPE_CLOSE_REQUEST req = (Data.NDMP_TAPE_CLOSE_REQUEST)session.recPack;
		Data.NDMP_TAPE_CLOSE_REPLY reply = (Data.NDMP_TAPE_CLOSE_REPLY)Xdr.initData("NDMP_TAPE_CLOSE_REPLY",session.seq++);
		reply.head.reply_sequence = req.head.sequence;

		if(!session.isAuth)	{
			reply.head.error = 0x40000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}
		
		// Closing when no tape is open is answered without setting an error, so a repeated close
		// is harmless.
		if(tapefd < 0) {
			Xdr.sendData(session.writeChl, reply);
			return;
		}

        if(!Server.loadLib){
            reply.head.error = 0x10000;
            Xdr.sendData(session.writeChl, reply);
            return; 
        }

        // If the native close fails, tapefd is left unchanged and the client can retry the close.
        int rc = deviceClose(tapefd);
        if(rc < 0) {
			reply.head.error = 0x70000;
			Xdr.sendData(session.writeChl, reply);
			return;
        }
               
        tapefd = -1;
        tapeHead = null;
        
		Xdr.sendData(session.writeChl, reply);
	}
		
	/**
	 * NDMP_TAPE_GET_STATE
	 * @throws XdrException 
	 */
	public void NDMP_TAPE_GET_STATE() throws XdrException {
		Data.NDMP_TAPE_GET_STATE_REQUEST req = (Data.NDMP_TAPE_GET_STATE_REQUEST)session.recPack;
		Data.NDMP_TAPE_GET_STATE_REPLY reply = (Data.NDMP_TAPE_GET_STATE_REPLY)Xdr.initData("NDMP_TAPE_GET_STATE_REPLY",session.seq++);
		reply.head.reply_sequence = req.head.sequence;

		if(!session.isAuth)	{
			reply.head.error = 0x40000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}
		
		// 0x60000 is returned whenever a handler needs an open tape and tapefd is still -1.
		if(tapefd < 0) {
			reply.head.error = 0x60000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

        if(!Server.loadLib){
            reply.head.error = 0x10000;
            Xdr.sendData(session.writeChl, reply);
            return; 
        }
        
        // The state is refreshed on each request rather than served from the cached fields, so the
        // reply always matches the drive at this moment.
        int rc = updateTapeInfo();	
        if(rc != 0) {
			reply.head.error = 0x70000;
			reply.error = rc;
			Xdr.sendData(session.writeChl, reply);
			return;
        }

		reply.invalid = tape_invalid;
		reply.error = tape_error;
		reply.flags = tape_flags;
		reply.file_num = tape_file_num;
		reply.soft_errors = tape_soft_errors;
		reply.block_size = tape_block_size;
		reply.blockno = tape_blockno;
		reply.total_space = tape_total_space;
		reply.space_remain = tape_space_remain;
		reply.partition = tape_partition;
		Xdr.sendData(session.writeChl, reply);	
	}
	
	/**
	 * Fills the tape_* fields from the 52-byte little-endian block that tapeGetState writes. The
	 * block holds six ints at offsets 0 to 20, longs at 24 (blockno), 32 (total_space) and 40
	 * (space_remain), and an int at 48 (partition). On a nonzero native result it returns that
	 * code and leaves every field untouched.
	 */
	public int updateTapeInfo() {
		// clear() resets the position to 0, so the getInt/getLong reads below start at the
		// beginning of the array the native call filled.
		gbuf.clear();
        int rc = tapeGetState(tapefd, gbuf.array());
        if(rc != 0)
        	return rc;
        
        gbuf.order(ByteOrder.LITTLE_ENDIAN);
		tape_invalid = gbuf.getInt();
		tape_error = gbuf.getInt();
		tape_flags = gbuf.getInt();
		tape_file_num = gbuf.getInt();
		tape_soft_errors = gbuf.getInt();
		tape_block_size = gbuf.getInt();
		tape_blockno = gbuf.getLong();
		tape_total_space = gbuf.getLong();
		tape_space_remain = gbuf.getLong();
		tape_partition = gbuf.getInt();
		// Restores the buffer's default byte order, so that later users that assume big endian are
		// unaffected.
		gbuf.order(ByteOrder.BIG_ENDIAN);
        log.debug("tape info block_size:"+tape_block_size + " blockno:"+tape_blockno
        		+ " total_space:"+tape_total_space + " space_remain:"+tape_space_remain);
		return 0;
	}
	
	/**
	 * NDMP_TAPE_READ implementation
	 */
	public void NDMP_TAPE_READ() throws XdrException {
		Data.NDMP_TAPE_READ_REQUEST req = (Data.NDMP_TAPE_READ_REQUEST)session.recPack;
		Data.NDMP_TAPE_READ_REPLY reply = (Data.NDMP_TAPE_READ_REPLY)Xdr.initData("NDMP_TAPE_READ_REPLY",session.seq++);
		reply.head.reply_sequence = req.head.sequence;

		if(!session.isAuth)	{
			reply.head.error = 0x40000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}
		
		if(tapefd < 0) {
			reply.head.error = 0x60000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

        if(!Server.loadLib){
            reply.head.error = 0x10000;
            Xdr.sendData(session.writeChl, reply);
            return; 
        }
        
        // The count must fit in gbuf, so it is limited to 0 through 4,194,304 bytes. Anything else
        // is rejected with 0x90000 before the device is touched.
        if(req.count < 0 || req.count > gbuf.capacity()) {
            reply.head.error = 0x90000;
            Xdr.sendData(session.writeChl, reply);
            return;
        }
        
        gbuf.clear();
        // Reads straight into gbuf's backing array at offset 0. The result packs an error code in
        // its high 32 bits and the byte count in its low 32 bits.
        long rc = tapeRead(tapefd, gbuf.array(), 0, req.count);

        // Example: a result of (5L<<32)|512 gives err 5 and a count of 512.
        int err = (int)(rc>>32);
        // An error only fails the request when no bytes came back. When data was read, the data is
        // still returned and the error code goes into reply.status instead.
        if(err != 0 && (int)rc <= 0) {
        	log.debug("NDMP_TAPE_READ err:"+ FormatMessage(err));
        	
        	session.NDMP_LOG_MESSAGE(2, err, FormatMessage(err));
			reply.head.error = 0x70000;			
			reply.error = err;
			Xdr.sendData(session.writeChl, reply);
			return;
        }
        
        // On a short read, status carries err, which may be 0. A full read leaves status at its
        // initial value.
        if((int)rc != req.count) {
        	reply.status = err;
        }
        
		// Only the bytes actually read are copied out of gbuf into the reply payload.
		reply.data_in = new byte[(int) rc];
		gbuf.get(reply.data_in, 0, (int) rc);
		// The extra size argument is Tool.align4 applied to the byte count plus 40.
		Xdr.sendData(session.writeChl, reply, Tool.align4((int)rc+40));
	}
	
	
	/**
	 * NDMP_TAPE_WRITE implementation
	 */
	public void NDMP_TAPE_WRITE() throws XdrException {
		Data.NDMP_TAPE_WRITE_REQUEST req = (Data.NDMP_TAPE_WRITE_REQUEST)session.recPack;
		Data.NDMP_TAPE_WRITE_REPLY reply = (Data.NDMP_TAPE_WRITE_REPLY)Xdr.initData("NDMP_TAPE_WRITE_REPLY",session.seq++);
		reply.head.reply_sequence = req.head.sequence;

		if(!session.isAuth)	{
			reply.head.error = 0x40000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		if(tapefd < 0) {
			reply.head.error = 0x60000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}
		
		// Writing is allowed only when the tape was opened with mode 1. Any other open mode gets
		// 0xB0000.
		if(mode != 1) {
			reply.head.error = 0xB0000;
			Xdr.sendData(session.writeChl, reply);
			return;			
		}

        if(!Server.loadLib){
            reply.head.error = 0x10000;
            Xdr.sendData(session.writeChl, reply);
            return; 
        }

        
        // After clear() and put(), the buffer's position equals data_out's length, and that
        // position is passed as the write length.
        gbuf.clear();
        gbuf.put(req.data_out);
        
        long rc = tapeWrite(tapefd, gbuf.array(), 0, gbuf.position());

        int err = (int)(rc>>32);
        if(err != 0) {
        	log.debug("NDMP_TAPE_WRITE err:"+ FormatMessage(err));
        	// Error 1100 is answered with 0xD0000, and no log message is sent to the session for
        	// it, unlike every other write error.
        	if (err == 1100) { //media eom
				reply.head.error = 0xD0000;
				Xdr.sendData(session.writeChl, reply);
				return;        		
        	}
			session.NDMP_LOG_MESSAGE(2, err, FormatMessage(err));
			reply.head.error = 0x70000;
			reply.error = err;
			Xdr.sendData(session.writeChl, reply);
			return;
        }
        // On success the low 32 bits of the native result are the bytes written.
        reply.count = (int)rc;
		Xdr.sendData(session.writeChl, reply);		
	}


	/**
	 * NDMP_TAPE_MTIO implementation
	 */
	public void NDMP_TAPE_MTIO() throws XdrException {
		Data.NDMP_TAPE_MTIO_REQUEST req = (Data.NDMP_TAPE_MTIO_REQUEST)session.recPack;
		Data.NDMP_TAPE_MTIO_REPLY reply = (Data.NDMP_TAPE_MTIO_REPLY)Xdr.initData("NDMP_TAPE_MTIO_REPLY",session.seq++);
		reply.head.reply_sequence = req.head.sequence;

		if(!session.isAuth)	{
			reply.head.error = 0x40000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}
		
		if(tapefd < 0) {
			reply.head.error = 0x60000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

        if(!Server.loadLib){
            reply.head.error = 0x10000;
            Xdr.sendData(session.writeChl, reply);
            return; 
        }

       // Operation codes 0x00 through 0x09 are all passed to the tapeMtio wrapper unchanged. Any
       // other code is rejected with 0x90000.
       switch(req.tape_op) {
       case 0x00:
       case 0x01:
       case 0x02:
       case 0x03:
       case 0x04:
       case 0x05:
       case 0x06:
       case 0x07:
       case 0x08:
       case 0x09: {
    	   long cl = req.count;
           // This call goes to the two-argument instance wrapper, not the native overload, so
           // operations 0 and 1 are split into single steps there.
           long rc = tapeMtio(req.tape_op, cl);
           int err = (int)(rc>>32);
           if (err != 0) {
	       		log.debug("NDMP_TAPE_MTIO err:"+ FormatMessage(err));
				reply.head.error = 0x70000;			
				reply.error = err;
				// On failure, the low 32 bits of the result are returned as the residual count
				// next to the error from the high bits.
				reply.resid_count = (int)rc;
				Xdr.sendData(session.writeChl, reply);
				return;
	       }  
	       Xdr.sendData(session.writeChl, reply);
	       return;
       }
       default:
    	   reply.head.error = 0x90000;
   		   Xdr.sendData(session.writeChl, reply);
    	   break;
       }
	}
	
	
	/**
	 * NDMP_TAPE_EXECUTE_CDB implementation
	 */
	public void NDMP_TAPE_EXECUTE_CDB() throws XdrException {
		Data.NDMP_TAPE_EXECUTE_CDB_REQUEST req = (Data.NDMP_TAPE_EXECUTE_CDB_REQUEST)session.recPack;
		Data.NDMP_TAPE_EXECUTE_CDB_REPLY reply = (Data.NDMP_TAPE_EXECUTE_CDB_REPLY)Xdr.initData("NDMP_TAPE_EXECUTE_CDB_REPLY",session.seq++);
		reply.head.reply_sequence = req.head.sequence;

		if(!session.isAuth)	{
			reply.head.error = 0x40000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		if(tapefd < 0){
			reply.head.error = 0x60000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}
		
        if(!Server.loadLib){
            reply.head.error = 0x10000;
            Xdr.sendData(session.writeChl, reply);
            return; 
        }		
        
        // Packs the request for executeCdb as little-endian ints: flags, timeout, datain_len, then
        // the cdb length and bytes, then the dataout length and bytes. A missing cdb or dataout is
        // encoded as length 0 with no bytes.
        gbuf.order(ByteOrder.LITTLE_ENDIAN);
        gbuf.clear();
        gbuf.putInt(req.flags);
        gbuf.putInt(req.timeout);
        gbuf.putInt(req.datain_len);
        
        if(req.cdb != null) {
        	gbuf.putInt(req.cdb.length);
        	gbuf.put(req.cdb);
        } else {
        	gbuf.putInt(0);
        }
        
        if(req.dataout != null) {
        	gbuf.putInt(req.dataout.length);
        	gbuf.put(req.dataout);
        } else {
        	gbuf.putInt(0);
        }
        
        // The native result code is not checked. The reply is taken entirely from the structure
        // the code expects executeCdb to have written back into the same array.
        executeCdb(tapefd, gbuf.array());
        
        // Parses the result from offset 0: error, status, dataout_len, a datain length followed by
        // that many bytes, and a sense length followed by that many bytes. A length of 0 or less
        // leaves the matching reply array unset.
        gbuf.clear();
        reply.error = gbuf.getInt();
        reply.status = gbuf.getInt();
        reply.dataout_len = gbuf.getInt();
        int datainlen = gbuf.getInt();
        if(datainlen > 0) {
        	reply.datain = new byte[datainlen];
        	gbuf.get(reply.datain);
        }
        
        int senselen = gbuf.getInt();
        if(senselen > 0) {
        	reply.ext_sense = new byte[senselen];
        	gbuf.get(reply.ext_sense);
        }
        
        // The header error is the error field the native layer reported, so 0 means success.
        reply.head.error=reply.error;
        Xdr.sendData(session.writeChl, reply);
        // The byte order is restored only after the reply has been sent.
        gbuf.order(ByteOrder.BIG_ENDIAN);
	}
	

	/**
	 * NDMP_SCSI_OPEN implementation
	 */
	public void NDMP_SCSI_OPEN() throws XdrException {
		Data.NDMP_SCSI_OPEN_REQUEST req = (Data.NDMP_SCSI_OPEN_REQUEST)session.recPack;
		Data.NDMP_SCSI_OPEN_REPLY reply = (Data.NDMP_SCSI_OPEN_REPLY)Xdr.initData("NDMP_SCSI_OPEN_REPLY",session.seq++);
		reply.head.reply_sequence = req.head.sequence;

		if(!session.isAuth)	{
			reply.head.error = 0x40000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		// Uses the same exclusivity test as NDMP_TAPE_OPEN, so one handle never holds a tape and a
		// SCSI device together.
		if(tapefd != -1 || scsifd != -1) {
			reply.head.error = 0x30000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}		

        if(!Server.loadLib){
            reply.head.error = 0x10000;
            Xdr.sendData(session.writeChl, reply);
            return; 
        }

        int rc = deviceOpen(req.device, req.mode);	
        if(rc < 0) {
			reply.head.error = 0x70000;
			Xdr.sendData(session.writeChl, reply);
			return;
        }

        
        // Unlike the tape open, no state is read and mode is not recorded.
        scsifd = rc;
        Xdr.sendData(session.writeChl, reply);
	}
	
	
	/**
	 * NDMP_SCSI_CLOSE implementation
	 */
	public void NDMP_SCSI_CLOSE() throws XdrException {
		Data.NDMP_SCSI_CLOSE_REQUEST req = (Data.NDMP_SCSI_CLOSE_REQUEST)session.recPack;
		Data.NDMP_SCSI_CLOSE_REPLY reply = (Data.NDMP_SCSI_CLOSE_REPLY)Xdr.initData("NDMP_SCSI_CLOSE_REPLY",session.seq++);
		reply.head.reply_sequence = req.head.sequence;

		if(!session.isAuth)	{
			reply.head.error = 0x40000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}
		
		// Closing an unopened SCSI device is an error here (0x60000), while an unopened tape close
		// replies without an error.
		if(scsifd < 0) {
			reply.head.error = 0x60000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

        if(!Server.loadLib){
            reply.head.error = 0x10000;
            Xdr.sendData(session.writeChl, reply);
            return; 
        }

        int rc = deviceClose(scsifd);	
        if(rc < 0) {
			reply.head.error = 0x70000;
			Xdr.sendData(session.writeChl, reply);
			return;
        }
         
        // scsifd is cleared only after a successful native close.
        scsifd = -1;
        Xdr.sendData(session.writeChl, reply);
	}
	
	/**
	 * NDMP_SCSI_GET_STATE implementation
	 */
	public void NDMP_SCSI_GET_STATE() throws XdrException {
		Data.NDMP_SCSI_GET_STATE_REQUEST req = (Data.NDMP_SCSI_GET_STATE_REQUEST)session.recPack;
		Data.NDMP_SCSI_GET_STATE_REPLY reply = (Data.NDMP_SCSI_GET_STATE_REPLY)Xdr.initData("NDMP_SCSI_GET_STATE_REPLY",session.seq++);
		reply.head.reply_sequence = req.head.sequence;

		if(!session.isAuth)	{
			reply.head.error = 0x40000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		if(scsifd < 0) {
			reply.head.error = 0x60000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

        if(!Server.loadLib){
            reply.head.error = 0x10000;
            Xdr.sendData(session.writeChl, reply);
            return; 
        }		
		
        // The state is written into gbuf's array before clear(), and clear() then rewinds the
        // position so that the three little-endian ints are read from offsets 0, 4 and 8.
        int rc = scsiGetState(scsifd, gbuf.array());
        if(rc < 0) {
			reply.head.error = 0x70000;
			Xdr.sendData(session.writeChl, reply);
			return;
        }
        
        gbuf.clear();
        gbuf.order(ByteOrder.LITTLE_ENDIAN);
        reply.target_controller = gbuf.getInt();
        reply.target_id = gbuf.getInt();
        reply.target_lun = gbuf.getInt();
        gbuf.order(ByteOrder.BIG_ENDIAN);
        
        Xdr.sendData(session.writeChl, reply);
	}
	
	
	/**
	 * NDMP_SCSI_SET_TARGET implementation
	 */
	public void NDMP_SCSI_SET_TARGET() throws XdrException {
		Data.NDMP_SCSI_SET_TARGET_REQUEST req = (Data.NDMP_SCSI_SET_TARGET_REQUEST)session.recPack;
		Data.NDMP_SCSI_SET_TARGET_REPLY reply = (Data.NDMP_SCSI_SET_TARGET_REPLY)Xdr.initData("NDMP_SCSI_SET_TARGET_REPLY",session.seq++);
		reply.head.reply_sequence = req.head.sequence;
		// Replies 0x10000 to every request without checking authentication or the device state.
		reply.head.error = 0x10000;
		Xdr.sendData(session.writeChl, reply);
	}
	
	
	/**
	 * NDMP_SCSI_RESET_DEVICE implementation
	 */
	public void NDMP_SCSI_RESET_DEVICE() throws XdrException {
		Data.NDMP_SCSI_RESET_DEVICE_REQUEST req = (Data.NDMP_SCSI_RESET_DEVICE_REQUEST)session.recPack;
		Data.NDMP_SCSI_RESET_DEVICE_REPLY reply = (Data.NDMP_SCSI_RESET_DEVICE_REPLY)Xdr.initData("NDMP_SCSI_RESET_DEVICE_REPLY",session.seq++);
		reply.head.reply_sequence = req.head.sequence;

		if(!session.isAuth)	{
			reply.head.error = 0x40000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		if(scsifd < 0) {
			reply.head.error = 0x60000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}
		
        if(!Server.loadLib){
            reply.head.error = 0x10000;
            Xdr.sendData(session.writeChl, reply);
            return; 
        }		
        
        // Argument 0x01 selects a device reset, and NDMP_SCSI_RESET_BUS passes 0x02 for a bus
        // reset.
        int rc = scsiReset(scsifd, 0x01);
        // The native result maps as follows: -1 gives 0x10000, 16 gives 0x20000, any other nonzero
        // value gives 0x70000, and 0 leaves no error.
        if(rc == -1) {
        	reply.head.error = 0x10000;
        } else if(rc == 16) {
        	reply.head.error = 0x20000;
        } else if(rc != 0){
        	reply.head.error = 0x70000;
        }
        
		Xdr.sendData(session.writeChl, reply);
	}
	
	
	/**
	 * NDMP_SCSI_RESET_BUS implementation
	 */
	public void NDMP_SCSI_RESET_BUS() throws XdrException {
		Data.NDMP_SCSI_RESET_BUS_REQUEST req = (Data.NDMP_SCSI_RESET_BUS_REQUEST)session.recPack;
		Data.NDMP_SCSI_RESET_BUS_REPLY reply = (Data.NDMP_SCSI_RESET_BUS_REPLY)Xdr.initData("NDMP_SCSI_RESET_BUS_REPLY",session.seq++);
		reply.head.reply_sequence = req.head.sequence;

		if(!session.isAuth)	{
			reply.head.error = 0x40000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		if(scsifd < 0) {
			reply.head.error = 0x60000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

        if(!Server.loadLib){
            reply.head.error = 0x10000;
            Xdr.sendData(session.writeChl, reply);
            return; 
        }		
        
        // Uses the same result mapping as NDMP_SCSI_RESET_DEVICE, but sends reset type 0x02.
        int rc = scsiReset(scsifd, 0x02);
        if(rc == -1) {
        	reply.head.error = 0x10000;
        } else if(rc == 16) {
        	reply.head.error = 0x20000;
        } else if(rc != 0){
        	reply.head.error = 0x70000;
        }
        
		Xdr.sendData(session.writeChl, reply);
	}
	

	/**
	 * NDMP_SCSI_EXECUTE_CDB implementation
	 */
	public void NDMP_SCSI_EXECUTE_CDB() throws XdrException {
		Data.NDMP_SCSI_EXECUTE_CDB_REQUEST req = (Data.NDMP_SCSI_EXECUTE_CDB_REQUEST)session.recPack;
		Data.NDMP_SCSI_EXECUTE_CDB_REPLY reply = (Data.NDMP_SCSI_EXECUTE_CDB_REPLY)Xdr.initData("NDMP_SCSI_EXECUTE_CDB_REPLY",session.seq++);
		reply.head.reply_sequence = req.head.sequence;

		if(!session.isAuth)	{
			reply.head.error = 0x40000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

		if(scsifd < 0) {
			reply.head.error = 0x60000;
			Xdr.sendData(session.writeChl, reply);
			return;
		}

        if(!Server.loadLib){
            reply.head.error = 0x10000;
            Xdr.sendData(session.writeChl, reply);
            return; 
        }		
        
        // Uses the same request and result layout in gbuf as NDMP_TAPE_EXECUTE_CDB, but the
        // command goes to scsifd.
        gbuf.order(ByteOrder.LITTLE_ENDIAN);
        gbuf.clear();
        gbuf.putInt(req.flags);
        gbuf.putInt(req.timeout);
        gbuf.putInt(req.datain_len);
        
        if(req.cdb != null) {
        	gbuf.putInt(req.cdb.length);
        	gbuf.put(req.cdb);
        } else {
        	gbuf.putInt(0);
        }
        
        if(req.dataout != null) {
        	gbuf.putInt(req.dataout.length);
        	gbuf.put(req.dataout);
        } else {
        	gbuf.putInt(0);
        }       
        

        executeCdb(scsifd, gbuf.array());
        
        gbuf.clear();
        reply.error = gbuf.getInt();
        reply.status = gbuf.getInt();
        reply.dataout_len = gbuf.getInt();
        int datainlen = gbuf.getInt();
        if(datainlen > 0) {
        	reply.datain = new byte[datainlen];
        	gbuf.get(reply.datain);
        }
        int senselen = gbuf.getInt();
        if(senselen > 0) {
        	reply.ext_sense = new byte[senselen];
        	gbuf.get(reply.ext_sense);
        }
        
        reply.head.error=reply.error;
        Xdr.sendData(session.writeChl, reply);
        gbuf.order(ByteOrder.BIG_ENDIAN);
	}
		
	
	/**
	 * Closes whichever descriptors are open, ignores the native close results, and resets both to
	 * -1 and tapeHead to null, so the handle can be opened again afterwards.
	 */
	public void release() {
		if(tapefd != -1) {
			deviceClose(tapefd);
			tapefd = -1;
		}

		if(scsifd != -1) {
			deviceClose(scsifd);
			scsifd = -1;
		}

		tapeHead = null;
	}
	

	
	
	/********************************************************************
	 * SCSI Device
	 *******************************************************************/	

	/**
	 * write to the scsi device
	 * @param buf buffer holding the bytes to write
	 * @param target_offset offset
	 * @param len length to write
	 * @return low 32 bits hold the byte count, high 32 bits the error code
	 */	
	public long handleDeviceWrite(ByteBuffer buf, long target_offset, int len) {
		// Works on the open SCSI descriptor and starts at buf's backing array, whatever the
		// buffer's position is.
		long rc = deviceWrite(scsifd, buf.array(), target_offset, len);
        int written = (int)rc;
        if (written < 0) {
        	log.error("deviceWrite write byte is negtive: " + written);        
        }
        // The high 32 bits are the error code. The packed value is returned unchanged, so the
        // caller must split it the same way.
        int err = (int)(rc>>32);
        if(err != 0) {
        	log.debug("deviceWrite() error - rc:"+rc + " ," + FormatMessage(err));
        }
        
        return rc;
	}
	
	/**
	 * read from the scsi device
	 * @param buf buffer to read bytes into
	 * @param target_offset offset
	 * @param len length to read
	 * @return low 32 bits hold the byte count, high 32 bits the error code
	 */	
	public long handleDeviceRead(ByteBuffer buf, int target_offset, int len) {
		// Only logs errors, and the packed count and error go back to the caller as they came.
		long rc = deviceRead(scsifd, buf.array(), target_offset, len);
		int read = (int)rc;	
        int err = (int)(rc>>32);
        if(err != 0) {
        	log.debug("deviceRead() error - rc:"+rc + " ," + FormatMessage(err));
        }

        return rc;
	}
	
	/**
	 * 
	 * @return long represent totoal length of this device
	 * @throws IOException
	 */
	public long handleDeviceLength() throws IOException {
        // A length of 0 is treated as failure and turned into an IOException. Any other value is
        // returned as the device length.
        long rc = deviceLength(scsifd);
        if(rc == 0)
        	throw new java.io.IOException("Get deviceLength Error");        	
        return rc;
	}
	
	
	/********************************************************************
	 * Tape Drive 
	 ********************************************************************/

	/**
	 * write to tape device.  
	 * @param buf buffer holding the bytes to write
	 * @param offset offset
	 * @param len length to write
	 * @return low 32 bits hold the byte count, high 32 bits the error code
	 */	
	public long handleTapeWrite(ByteBuffer buf, int offset, int len) {
		// Writes len bytes from buf's backing array at offset to the open tape. A negative low
		// word is logged as an error but still returned.
		long rc = tapeWrite(tapefd, buf.array(), offset, len);
        int written = (int)rc;
        if (written < 0) {
        	log.error("tapeWrite write byte is negtive: " + written);        
        }
        
        int err = (int)(rc>>32);
        if(err != 0) {
        	log.debug("tapeWrite() error - rc:"+rc + " ," + FormatMessage(err));
        }
        
        return rc;
	}
	
	/**
	 * return the remaining free space on tape drive
	 * @return
	 */
	public long handleTapeRemaining() {
        // Passes the native result straight through without any checks.
        return tapeRemaining(tapefd);
	}
	
	/**
	 * read from tape device
	 * @param buf buffer to read bytes into
	 * @param offset offset
	 * @param len length to read
	 * @return low 32 bits hold the byte count, high 32 bits the error code
	 */	
	public long handleTapeRead(ByteBuffer buf, int offset, int len) {
		// Only the error half of the packed result is examined, and only for logging.
		long rc = tapeRead(tapefd, buf.array(), offset, len);
		int read = (int)rc;
        int err = (int)(rc>>32);
        if(err != 0) {
        	log.debug("tapeRead() error - rc:"+rc + " ," + FormatMessage(err));
        }

        return rc;
	}

	/**
	 * close the tape device
	 * @return error code 0 means successed
	 */	
	public int tapeClose() {
      // tapefd and tapeHead are reset even when the native close fails, so this handle always ends
      // up in the closed state.
      int rc = deviceClose(tapefd);
      tapefd = -1;
      tapeHead = null;
      return rc;
	}
	
	/**
	 * operate the tapedrive, such as seek, rewind, tell
	 * @return return value is u_int64_t,  operation error code is in high 4 bytes
	 */	
	public long tapeMtio(int op, long count) {
		long rc = 0;
		
		long cl = count;
		
    	//ops 0 and 1 are issued one count at a time; on failure the remaining count is added
		if(op == 0 || op == 1) {
    	   // Example: count 3 failing at i = 1 adds 2 to the native result, so a low word of 0
    	   // reports 2 steps not done. A count of 0 or less returns 0 without calling the device.
    	   for(int i = 0; i<cl; i++) {
              rc = tapeMtio(tapefd, op, 1);
              if(rc != 0) {
          	     rc += (cl-i);
          	     break;
              }
           }
           return rc;
       }
		
		// Every other operation is issued once with the full count.
		rc = tapeMtio(tapefd, op, cl);
		return rc;
	}

	/**
	 * set tape block size
	 * @return 0 means success
	 */	
	public int tapeSetMediaBlockSize(int blockSize) {
		// Parameter selector 0 sets the media block size, and tapeSetHwCompress uses selector
		// 0x01.
		int err = tapeSetParameters(tapefd, 0, blockSize);
		return err;
	}
	
	/**
	 * enable tape hardware compress
	 * @enable 0x01 enable, 0:disable
	 * @return 0 means success
	 */		
	public int tapeSetHwCompress(int enable) {
		int err = tapeSetParameters(tapefd, 0x01, enable);
		return err;
	}
	
	/**
	 * get tape device block size
	 * @param size an int array filled with the drive's block sizes; the first one is used as media block size
	 * @return 0 means success
	 */	
	public int tapeGetDriveBlockSizes(int[] size) {
		// Fills the caller's array. NDMP_TAPE_OPEN passes a three-element array and uses element
		// 0.
		int err = tapeGetBlockSize(tapefd, size);
		return err;		
	}
	

	
	/********************************************************************
	 * Common function
	 *******************************************************************/	
	
	/**
	 * format the error code as a error string 
	 * system error code and ndmp defined error code.
	 * @return error string
	 */
	public static String FormatMessage(int err) {
		// Codes of 0x10000 or more are looked up in the NDMP description table by their high 16
		// bits. Example: 0x70000 >> 16 = 7 selects NDMP_ERR_DESC[7].
		int xdrErr = err>>16;
		if(xdrErr != 0) {
			return Ndmp.NDMP_ERR_DESC[xdrErr];
		}
		
		// Smaller codes are treated as system codes and translated natively only when the OS name
		// contains WIN but neither LINUX nor UNIX. Every other platform gets the fixed text.
		if (sysos.indexOf("LINUX") == -1 && sysos.indexOf("UNIX") == -1){
			if(sysos.indexOf("WIN") != -1) {
				return formatMessage(err);
			}
			return "Not support yet !";
		}
		
		return "Not support yet !";
	}
	
	/**
	 * probe the tape, robot scsi device and return a map of device info
	 * keyed by "channel_scsiid".
	 * @param type device type
	 * @return
	 */
	public HashMap scanDevice(int type) {
		// Opens every candidate device name and keeps those whose reported device type matches
		// type. Matches are grouped by channel and SCSI id, with one capability entry per device
		// name.
		int num = 0;
		String[] tail = null;
		String[] head = null;
		HashMap devs = new HashMap();
		
		// On Windows the \\.\TAPE0 to TAPE127 names are probed whatever type is. On Linux or Unix
		// only type 1 and type 8 have name patterns.
		if (sysos.indexOf("LINUX") == -1 && sysos.indexOf("UNIX") == -1){
			if(sysos.indexOf("WIN") != -1) {
				head = new String[] {"\\\\.\\TAPE"};
				tail = new String[] {""};
				num = 128;
			}
		} else if(type == 1) {
			// This builds 2 prefixes × 4 suffixes × 32 numbers = 256 names, from /dev/st0 through
			// /dev/nst31a.
			head = new String[] {"/dev/st", "/dev/nst"};
			tail = new String[] {"", "l", "m", "a"};
			num = 32;
		}
		else if(type == 8) {
			head = new String[] {"/dev/sg"};
			tail = new String[] {""};
			num = 256;
		}
		
		// no device paths known for this system and type
		if(head == null) {
			return devs;
		}
		
		// Set once for the whole scan and restored to big endian after the last device.
		gbuf.order(ByteOrder.LITTLE_ENDIAN);
	    for(int i=0; i<head.length; i++) {
	        for(int j=0; j<tail.length; j++) {
	           for(int k=0; k<num; k++) {
	                // Example: i = 1, j = 1, k = 3 gives /dev/nst3l.
	                String devName = head[i]+k+tail[j];	              
	                // Each device is opened with mode 1, and a name that fails to open is skipped.
	                int fd = deviceOpen(devName, 1);
	                if (fd < 0) 
	                	continue;
	                
	                gbuf.clear();
	                // Sends the first prepared request block from cdbs through executeCdb and
	                // reads the result in the EXECUTE_CDB layout.
	                gbuf.put(cdbs[0]);
	                int rc = executeCdb(fd, gbuf.array());
	                if(rc != 0) {
	                   deviceClose(fd);
	                   continue;
	                }
	                
	                gbuf.clear();
	                // The first result int is the error field, and any nonzero value drops the
	                // device.
	                rc = gbuf.getInt(0);
	                if(rc != 0) {
	                	deviceClose(fd);
	                	continue;
	                }
	                
	                // Offset 16 is the first datain byte, after the error, status, dataout_len and
	                // datain_len ints. Its low five bits are compared with type.
	                byte deviceType = (byte)(gbuf.get(16) & 0x1f);
	                if(deviceType != type) {
	                	deviceClose(fd);
	                	continue;
	                }
	                
	                // The channel and SCSI id come from offsets 0 and 4 of the state block.
	                // Example: channel 2, id 5 gives the key "2_5".
	                scsiGetState(fd, gbuf.array());
	                int chl = gbuf.getInt(0);
	                int scsiid = gbuf.getInt(4);
	                String chl_id = ""+chl+"_"+scsiid;
	                
	                // Several device names with the same channel and id share one DeviceInfo, and
	                // the model is filled only when the entry is first created.
	                Data.DeviceInfo devInfo = (Data.DeviceInfo)devs.get(chl_id);
					if(devInfo == null) {
						devInfo = new Data.DeviceInfo();
						devs.put(chl_id, devInfo);
						
						// The model is built from gbuf bytes 24–31 and 32–47, decoded with the
						// platform charset, trimmed, and joined by a space.
						byte[] s1 = new byte[8];
						byte[] s2 = new byte[16];
						gbuf.position(24);
						gbuf.get(s1); gbuf.get(s2);						
						devInfo.model = new String(s1).trim() + " " + new String(s2).trim();						
	                }
					
					// Each matching name adds its own capability entry, even when its DeviceInfo
					// already existed.
					Data.ndmp_device_capability capa = new Data.ndmp_device_capability();
					capa.device = devName;
					devInfo.caplist.add(capa);
	                
					if (type == 1) {						
						gbuf.clear();
						// For tapes, a successful state read fills BLOCK_SIZE and TOTAL_SPACE. A
						// result of 1112 sets attribute bit 0x0002 instead, and any other result
						// leaves the capability list empty.
						rc = tapeGetState(fd, gbuf.array());
						
						if(rc == 0) {
			    			gbuf.order(ByteOrder.LITTLE_ENDIAN);
			    			gbuf.getInt();
			    			gbuf.getInt();
			    			gbuf.getInt();
			    			gbuf.getInt();
			    			gbuf.getInt();
			    			int block_size = gbuf.getInt();
			    			gbuf.getInt();
			    			long total_space = gbuf.getLong();
			    			gbuf.getLong();
			    			gbuf.getInt();
			    			gbuf.order(ByteOrder.LITTLE_ENDIAN);
							
							capa.capability = new Data.ndmp_pval[2];
							capa.capability[0] = new Data.ndmp_pval();
							capa.capability[0].name = "BLOCK_SIZE";
							capa.capability[0].value = ""+block_size;
							
							capa.capability[1] = new Data.ndmp_pval();
							capa.capability[1].name = "TOTAL_SPACE";
							capa.capability[1].value = ""+total_space;
						} else if(rc == 1112) {
							capa.attr |= 0x0002;
						} 
					} else if(type == 0) {
						// Type 0 entries record the channel and SCSI id as named values.
						capa.capability = new Data.ndmp_pval[2];
						capa.capability[0] = new Data.ndmp_pval();
						capa.capability[0].name = "CHANNEL_NO";
						capa.capability[0].value = ""+chl;
						
						capa.capability[1] = new Data.ndmp_pval();
						capa.capability[1].name = "SCSI_ID";
						capa.capability[1].value = ""+scsiid;
					}
					
	                // Every device that was opened is closed before the next name is tried,
	                // whichever branch was taken.
	                deviceClose(fd);	                
	           }
	        }
	     }
	     
	     gbuf.order(ByteOrder.BIG_ENDIAN);
	     return devs;
	}
		
    //request blocks for executeCdb, little endian: flags, timeout, datain_len,
    //cdb length, cdb bytes, dataout length
	byte[][] cdbs = {
			{0x01, 0x00, 0x00, 0x00, (byte)0xE0, (byte)0x93, 0x04, 0x00,
	         0x60, 0x00, 0x00, 0x00, 0x06, 0x00, 0x00, 0x00,
	         0x12, 0x00, 0x00, 0x00, 0x60, 0x00, 0x00, 0x00,
	         0x00, 0x00}
     };
	

	private static native String formatMessage(int err);
	
	/**
	 * The packed result carries the error in the high 32 bits and the byte count in the low 32
	 * bits, as the callers decode it.
	 */
	public static native long tapeWrite(int fd, byte[] buf, int offset, int len);

	public static native long tapeRead(int fd, byte[] buf, int offset, int len);

	/**
	 * Callers treat a negative result as failure and any other value as the descriptor.
	 */
	public static native int  deviceOpen(String devName, int mode);

	public static native int  deviceClose(int fd);

	public static native int  tapeSetParameters(int fd, int param, int value);

	public static native int  tapeGetBlockSize(int fd, int[] size);

	public static native long tapeMtio(int fd, int op, long count);

	public static native long getTapePosition(int fd, int type);

	public static native long tapeRemaining(int fd);
	
	/**
	 * Callers read a 0 result as success and then parse buf.
	 */
	public static native int tapeGetState(int fd, byte[] buf);

	/**
	 * The callers use buf both for the request structure they build and for the result structure
	 * they read back.
	 */
	public static native int executeCdb(int fd, byte[] buf);
	
	public static native int scsiGetState(int fd, byte[] buf);

	public static native int scsiReset(int fd, int type);
	
	public static native long deviceWrite(int fd, byte[] buf, long offset, int len);
	
	public static native long deviceRead(int fd, byte[] buf, long offset, int len);

	/**
	 * handleDeviceLength treats a result of 0 as failure.
	 */
	public static native long deviceLength(int fd);
}
