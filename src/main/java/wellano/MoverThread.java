/*
 * Moves data for one session on its own thread, between the data connection and either a tape
 * device or a file behind session.ift. run() picks one of four loops from mover_mode and from
 * which target is open: mode 0 reads from the connection and writes to storage, and any other mode
 * reads from storage and writes to the connection. The connection is the session pipe when the
 * address type is 0 and the session data socket otherwise. Each loop updates the shared mover
 * counters, notifies the session when it pauses or halts, and blocks in mover.hold(); afterwards a
 * mover_state of 2 resumes the loop and any other value ends it.
 */
package wellano;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import org.apache.log4j.Logger;

public class MoverThread extends Thread{
	static Logger log = Logger.getLogger("ndmp_log");
	SessionHandle session; 
	MoverHandle mover;
	TapeScsiHandle tape;
	ByteBuffer block;
	Pipe pipe;
	IFTHandle ift;
	
	
	public MoverThread(SessionHandle session){
		this.session = session;
		this.mover = session.mover; 
		this.tape = session.tape;
		this.pipe = session.pipe;
		this.ift = session.ift;
		
		// The block size is fixed at mover_rd_size for the whole transfer, and every loop fills
		// and drains this one buffer.
		this.block = ByteBuffer.allocate(mover.mover_rd_size);  
	}
	
	public void run(){
		if(mover.mover_mode == 0){
			// A tape descriptor of -1 means no tape is open, so the file target is tried next; if
			// neither is open the thread ends without moving any data.
			if(tape.tapefd != -1){
				forBackup();
			}else if(ift.file != null){
				forBackup_file();
			}
			
		}else{
			if(tape.tapefd != -1){
				forRestore();
			}else if(ift.file != null){
				forRestore_file();
			}
		}
		
		block = null; System.gc();
		
		log.debug("MoverThread stop");
	}
	
	/**
	 * Fills the block from the connection and writes to tape only once the block is full, so every
	 * tape write except the padded last one is mover_rd_size bytes.
	 */
	private void forBackup(){
		int read=0,rread,err,written;
		long rc1;
		try{
			ReadableByteChannel chl;
			if(mover.mover_connection_addr.addr_type == 0)
				chl = pipe.source();
			else
				chl = Channels.newChannel (session.dataSock.getInputStream());
			
			readLoop:
			while(true){
				
				// A read may return less than a full block; the loop keeps reading into the same
				// buffer until no room is left, and a negative count means end of stream.
				read = chl.read(block);
				
				if(read<0) break;
				if(!block.hasRemaining()){
					rc1=0;
					// rread counts the bytes still to write, and the offset position - rread
					// starts at 0 and moves forward with each partial write; a 64 KiB block
					// written as 40 KiB and then 24 KiB is passed at offsets 0 and 40960.
					rread = block.position();
					
					do{
						rc1 = tape.handleTapeWrite(block, block.position()-rread, rread);
						// high 32 bits carry the error code, low 32 bits the bytes written
						err = (int)(rc1>>32);
						written = (int)rc1;
						// Code 1100 pauses with reason 1 and the byte count so far; if the state
						// is 2 after hold(), the remaining bytes are written again.
						if(err == 1100) {
							session.NDMP_NOTIFY_MOVER_PAUSED(1, mover.mover_data_wr);
							log.debug("mover Thread wait for EOM");
							mover.hold();
							if(mover.mover_state != 2){
								break readLoop;
							}
						}else if(err!=0){
							// Any other nonzero code halts with reason 3 and leaves both loops,
							// and the finally block still runs.
							session.NDMP_NOTIFY_MOVER_HALTED(3, null);
							break readLoop;
						}
						rread -= written;
					}while(rread>0);
					
					mover.mover_rd_num++;
					block.clear();
				}
				
				// Counted on every read, including reads that did not fill the block.
				mover.mover_data_wr += read;
			}
			
			// State 4 skips the final halt notice; any other state after the loop reports reason
			// 1.
			if(mover.mover_state != 4)
				session.NDMP_NOTIFY_MOVER_HALTED(1, null);
		}catch(java.io.IOException ex){
			try{
				session.NDMP_NOTIFY_MOVER_HALTED(1, null);
			}catch(Exception ex1){ 
			}
		}catch(Exception ex){
			log.debug("", ex); 
		}finally{
			// pad the remaining data up to a whole tape block before the last write
			if(block.position()>0 && block.hasRemaining()){
				// With a 512-byte tape block, 1000 buffered bytes give 1000 % 512 = 488, so 24
				// zero bytes are added and 1024 bytes are written; 1024 buffered bytes get one
				// more whole 512-byte block, 1536 bytes in all.
				int writeAlignSize = block.position()%tape.tape_block_size;
				if(writeAlignSize>0){
					byte[] padding = new byte[tape.tape_block_size - writeAlignSize];
					block.put(padding);
				}else {
					byte[] padding = new byte[tape.tape_block_size];
					block.put(padding);
				}
				tape.handleTapeWrite(block, 0, block.position());
				mover.mover_rd_num++;
			}
			// Both channels are closed however the loop ended, and close failures are ignored.
			try{session.dataSock.close();}catch(Exception ex){}
			try{pipe.source().close();}catch(Exception ex){}
		}
	}
	
	/**
	 * Reads tape blocks and sends no more than mover_byte_left_read bytes of them to the
	 * connection, pausing when that window is used up.
	 */
	private void forRestore(){
		boolean firstseek = false;
		
		try{
			WritableByteChannel chl;
			if(mover.mover_connection_addr.addr_type == 0)
				chl= pipe.sink();
			else
				chl= Channels.newChannel (session.dataSock.getOutputStream());
			
			while(true){
				if(mover.mover_byte_left_read>0){
					// Reads a whole block; the packed result splits into an error code and a byte
					// count, as in forBackup.
					long rc = tape.handleTapeRead(block, 0, block.limit());
					int err = (int)(rc>>32);
					int read = (int)rc;
					
					if(read>0){
						int shift = 0, send;
						// after a seek the first block starts at the seek offset within the tape block
						if(firstseek) shift = (int) (mover.mover_seek % tape.tape_block_size);
						block.position(shift);
						
						// With a 512-byte tape block after a seek to 1300, shift is 276, so at
						// most 236 bytes of a 512-byte read are sent, or fewer if the window has
						// less left.
						send = (read - shift < mover.mover_byte_left_read ? read - shift : (int)mover.mover_byte_left_read); 
						block.limit(send + shift);
						
						mover.mover_rd_num++;
						mover.mover_data_wr += send;
						chl.write(block);
						mover.mover_byte_left_read-=send;
						block.clear();
					}
					// Only the first block after a resume is shifted.
					firstseek=false;
					
					if(err == 1100){
						session.NDMP_NOTIFY_MOVER_PAUSED(1, (long)0);
						log.debug("mover Thread wait for EOM");
						mover.hold();
						if(mover.mover_state == 2){
							log.debug("mover Thread continue");
						}else{
							break;
						}
						
					}else if(read==0 || err == 1104){
						session.NDMP_NOTIFY_MOVER_PAUSED(2, (long)0);
						log.debug("mover Thread wait for EOF");
						mover.hold();
						if(mover.mover_state == 2){
							log.debug("mover Thread continue");
						}else{
							break;
						}
					}else{
						// Once data has been read, any other code just moves on to the next block.
						if(err!=0){
							if(read==0){
								session.NDMP_NOTIFY_MOVER_HALTED(3, null);
								break;
							}else{
								continue;
							}
						}else{
							continue;
						}		
					}		
				}else{
					// An empty window pauses with reason 3, and a resume sets firstseek so that
					// the next block is cut at mover_seek.
					session.NDMP_NOTIFY_MOVER_PAUSED(3, (long)0);
					log.debug("mover Thread wait for left byte:"+mover.mover_byte_left_read);
					mover.hold();
					if(mover.mover_state == 2){
						firstseek=true;
					}else{
						break;
					}
				}
			}
			
			if(mover.mover_state != 4)
				session.NDMP_NOTIFY_MOVER_HALTED(1, null);
		}catch(java.io.IOException ex){
			
			try{
				session.NDMP_NOTIFY_MOVER_HALTED(1, null);
			}catch(Exception ex1){ 
			}
		}catch(Exception ex){
			
			log.debug("", ex); 
		}finally{
			try{session.dataSock.close();}catch(Exception ex){}
			try{pipe.sink().close();}catch(Exception ex){}
		}
	}
	
	/**
	 * Works like forBackup but writes to the ift file with no padding, and pauses with reason 2
	 * each time DATA_FILE_MAX_SIZE bytes have arrived.
	 */
	private void forBackup_file(){
		int read = 0, rc = 0;
		long max_file_size = SessionHandle.DATA_FILE_MAX_SIZE;
		
		try{
			ReadableByteChannel chl;
			if(mover.mover_connection_addr.addr_type == 0)
				chl = pipe.source();
			else
				chl = Channels.newChannel (session.dataSock.getInputStream());
			
			while(true){
				read = chl.read(block);
				
				if(read<0) break;
				if(!block.hasRemaining()){
					rc=0;
					
					block.flip();
					
					try{
						// The flipped buffer is written until it is drained; a negative return
						// ends this loop early, and clear() then discards what is left.
						while((rc = ift.fileWrite(block))>=0 && block.hasRemaining()){
							log.debug("mover: mover write bytes:"+rc);
						}
					}catch(IOException ex){
						log.debug("", ex);
						
						session.NDMP_NOTIFY_MOVER_HALTED(3, null);
						break;
					}
					
					mover.mover_rd_num++;
					block.clear();
				}
				
				mover.mover_data_wr += read;
				max_file_size -= read;
				if(max_file_size>0) continue;
				
				session.NDMP_NOTIFY_MOVER_PAUSED(2, (long)0);
				log.debug("mover Thread wait for EOF");
				mover.hold();
				if(mover.mover_state == 2){
					// After a resume in state 2, the size budget starts over.
					max_file_size = SessionHandle.DATA_FILE_MAX_SIZE;
				}else{
					break;
				}
			}
			
			if(mover.mover_state != 4)
				session.NDMP_NOTIFY_MOVER_HALTED(1, null);
		}catch(java.io.IOException ex){
			try{
				log.debug("", ex);
				session.NDMP_NOTIFY_MOVER_HALTED(1, null);
			}catch(Exception ex1){ 
			}
		}catch(Exception ex){
			log.debug("", ex); 
		}finally{
			// The partial last block is written as it is, without padding.
			if(block.position()>0){
				block.flip();
				try{ift.fileWrite(block);}catch(IOException ex){log.debug("", ex);}
				mover.mover_rd_num++;
			}
			try{session.dataSock.close();}catch(Exception ex){}
			try{pipe.source().close();}catch(Exception ex){}
		}
	}
	
	/**
	 * Works like forRestore without the seek offset: each read is cut to the remaining window and
	 * sent from position 0.
	 */
	private void forRestore_file(){
		int read = 0,send;
		
		try{
			WritableByteChannel chl;
			if(mover.mover_connection_addr.addr_type == 0)
				chl= pipe.sink();
			else
				chl= Channels.newChannel (session.dataSock.getOutputStream());
			
			while(true){
				if(mover.mover_byte_left_read>0){
					try{
						read = ift.fileRead(block);
					}catch(IOException ex){
						log.debug("", ex);
						log.debug("mover Thread read error");
						// A read failure sets state 3, so the loop ends and the halt notice with
						// reason 1 below is sent.
						mover.mover_state = 3;
						break;
					}
					
					// A zero-byte read just tries again.
					if(read==0) continue;
					if(read<0){
						session.NDMP_NOTIFY_MOVER_PAUSED(2, (long)0);
						log.debug("mover Thread wait for EOF");
						mover.hold();
						if(mover.mover_state == 2){
							log.debug("mover Thread continue");
							continue;
						}else{
							break;
						}
					}else{
						send = (read < mover.mover_byte_left_read ? read : (int)mover.mover_byte_left_read); 
						block.position(0);
						block.limit(send);
						chl.write(block);
						
						mover.mover_byte_left_read-=send;
						mover.mover_rd_num++;
						mover.mover_data_wr+=send;
						block.clear();
						continue;
					}
				}else{
					session.NDMP_NOTIFY_MOVER_PAUSED(3, (long)0);
					log.debug("mover Thread wait for left byte");
					mover.hold();
					if(mover.mover_state != 2){
						break;
					}
				}
			}
			
			if(mover.mover_state != 4)
				session.NDMP_NOTIFY_MOVER_HALTED(1, null);
		}catch(java.io.IOException ex){
			try{
				session.NDMP_NOTIFY_MOVER_HALTED(1, null);
			}catch(Exception ex1){ 
			}
		}catch(Exception ex){
			log.debug("", ex); 
		}finally{
			try{session.dataSock.close();}catch(Exception ex){}
			try{pipe.sink().close();}catch(Exception ex){}
		}
	}
}
