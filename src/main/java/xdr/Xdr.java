/*
 * Converts message objects to and from a big-endian XDR-style byte layout by reflecting over their
 * public fields, and writes them to channels. Encoding walks the fields with toByte or toByte2,
 * then stamps a record mark and a time into the header. Decoding reads the message type and opcode
 * from the header, picks a nested class of Data by the matching Cmd constant's name, and fills it
 * with fillObj. Field names carry layout rules: "fix" marks fixed-length arrays, "nafix" unpadded
 * byte arrays, and "_d_" a union chosen by another field. initData builds a message with its
 * header, and checkSeqAndError validates a reply.
 */
package xdr;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.security.MessageDigest;
import java.util.Date;

import ntool.Tool;

import org.apache.log4j.Logger;

public class Xdr {
	static Logger log = Logger.getLogger("ndmp_log");
	static final int DEF_CAPACITY = 1024;
	/**
	 * Set high bit of the 4-byte record mark at offset 0; the lower bits hold the message length
	 * excluding the mark itself.
	 */
	public static final int RPC_HEAD = 0x80000000;
	/**
	 * Bytes taken by the record mark and the header ints at offsets 4 to 27, so the first body
	 * field of a message starts at offset 28.
	 */
	public static final int HEAD_SIZE = 28;
	public static final int MESSAGE_TYPE_POS = 12;
	public static final int MESSAGE_POS = 16;
	public static final int REPLY_SEQ = 20;
	public static final int TIME_STAMP_POS = 8;
	public static final int ERROR_POS = 24;
	
	
	public static ByteBuffer toData(Object obj, int size) throws XdrException {
		ByteBuffer buf = ByteBuffer.allocate(size) ;
		return toData(obj, buf);
	}

	/**
	 * The buffer must be large enough for the whole message, or putInt throws
	 * BufferOverflowException and the header is not stamped; the returned buffer is flipped for
	 * writing.
	 */
	public static ByteBuffer toData(Object obj, ByteBuffer buf) throws XdrException {
		toByte(obj, buf);
		// Written last because the length is only known after encoding; e.g. encoding that ends at
		// position 60 gives mark 0x80000000 | 56.
		buf.putInt(0, RPC_HEAD | (buf.position() - 4) ); 
		// Seconds since the epoch, truncated to 32 bits.
		int stamp = (int)(new Date().getTime()/1000  & 0xffffffffL);
		buf.putInt(TIME_STAMP_POS, stamp);
		buf.flip();
		return  buf;
	}	
	
	/**
	 * Encodes into a growing in-memory stream, so no capacity has to be chosen up front; the
	 * result is positioned at 0 with the limit at the message end.
	 */
	public static ByteBuffer toData(Object obj) throws XdrException {
		try {
			ByteArrayOutputStream bs = new ByteArrayOutputStream() ;  
			DataOutputStream out = new DataOutputStream(bs) ;
			toByte2(obj, out);
			out.close();
			byte[] byts = bs.toByteArray();
			Tool.setIntInBig(byts, RPC_HEAD | (byts.length - 4), 0);
			Tool.setIntInBig(byts, RPC_HEAD | (byts.length - 4), TIME_STAMP_POS);
			int stamp = (int)(new Date().getTime()/1000  & 0xffffffffL);
			Tool.setIntInBig(byts, stamp, TIME_STAMP_POS);
			ByteBuffer buf = ByteBuffer.wrap(byts);
			buf.position(0);
			buf.limit(byts.length);				return  buf;
		} catch (IOException e) {
			throw new XdrException(e.getMessage());
		}
	}

	/**
	 * Header offsets are read relative to the buffer's current position. If no Cmd constant equals
	 * the opcode, rc stays null, fillObj ignores it and null is returned.
	 */
	public static Object toObj(ByteBuffer buf) throws XdrException {
		Object rc = null;
		Field[] fs = Cmd.class.getFields();
		String type = 
			(buf.getInt(buf.position() + MESSAGE_TYPE_POS)) == 0 ? "_REQUEST" : "_REPLY";
				
		int opcode = buf.getInt(buf.position() + MESSAGE_POS);
		try {
			for(int i = 0; i < fs.length; i ++) {				
				if(fs[i].getInt(null) == opcode) {
					
					// E.g. a constant named X with a reply header resolves to the nested class
					// Data$X_REPLY.
					String classname = "xdr.Data$" + fs[i].getName() + type;
					rc = Class.forName(classname).newInstance();
					break;
				}				
			}
			
			fillObj(rc, buf);
		} catch (ClassNotFoundException e) {
			log.debug("", e);
			throw new XdrException("ClassNotFoundException");
		} catch (IllegalAccessException e) {
			log.debug("", e);
			throw new XdrException("IllegalAccessException");
		} catch (InstantiationException e) {
			log.debug("", e);
			throw new XdrException("InstantiationException");
		} catch (Exception e) {
			log.debug("", e);
			throw new XdrException("XDR to byte Error");
		}
		return rc ;
	}
	
	/**
	 * Fields are read in getFields order, which must be the same order the encoders wrote them in.
	 * If the data runs out, filling stops silently and the remaining fields keep their defaults.
	 */
	private static void fillObj(Object obj, ByteBuffer buf) throws XdrException {
		if(obj == null) return;
		Field[] fs = obj.getClass().getFields();
		try {
			for(int i = 0; i < fs.length; i ++) {
				Class type = fs[i].getType();
				if(type.isArray()) {
					int size = 0;
					String name = fs[i].getName();
					// names containing "fix<N>" denote fixed-length arrays without a length prefix
					if(name.indexOf("fix") == -1) {
						size = buf.getInt();
						// Guards against a corrupt length prefix that would otherwise allocate a
						// huge array.
						if(size > buf.remaining()) {
							throw new BufferUnderflowException();
						}
					} else {							
						// E.g. "data_fix16" gives size 16, and "x_nafix8" gives 8, since the
						// number follows the first "fix".
						size = Integer.parseInt(name.substring(name.indexOf("fix") + 3, name.length()));
					}
					
					// A zero-length array leaves the field null, mirroring the encoders, which
					// write length 0 for a null array.
					if(size == 0) continue;
					Object array = Array.newInstance(type.getComponentType(), size);
					fs[i].set(obj, array);
					int c;
					Class ctype ;
					ctype = type.getComponentType();
					if(ctype.isPrimitive()) {
						if(ctype == byte.class) {
							for(c = 0; c < size; c ++) {
								Array.setByte(array, c, buf.get());
							}
							
							if(name.indexOf("nafix") == -1) { //align 4
								// Byte arrays are padded to a 4-byte boundary; e.g. 5 bytes are
								// followed by 3 skipped pad bytes.
								int rr = size % 4;
								if(rr != 0) {
									for(int ir = 0; ir < (4 - rr); ir ++) {
										buf.get();
									}
								}
							}						
						} else if(ctype == int.class){
							for(c = 0; c < size; c ++) {
								Array.setInt(array, c, buf.getInt());
							}
						} else {
							throw new XdrException("Primitive arrays transfer error");
						}
					} else {
						for(c = 0; c < size; c ++) {
							Object o = ctype.newInstance();
							fillObj(o, buf);
							Array.set(array, c, o);
						}
					}				
				} else if(type == short.class) {
					fs[i].setShort(obj, buf.getShort());					
				} else if(type == int.class) {
					fs[i].setInt(obj, buf.getInt());
				} else if(type == long.class) {
					fs[i].setLong(obj, buf.getLong());
				} else if(type == byte.class) {
					fs[i].setByte(obj, buf.get());
				} else if(type == String.class) {
					int len =	buf.getInt();
					if(len == 0) continue;
					if(len > buf.remaining()) {
						throw new BufferUnderflowException();
					}
					// The padded length is read in one go; e.g. a length of 5 reads 8 bytes, and
					// trim then drops the trailing zero pad bytes.
					int r = len % 4;
					len += r == 0 ? 0 : (4 - r);
					byte[] sb = new byte[len];
					buf.get(sb);
					fs[i].set(obj, new String(sb).trim());
				} else {
					Object o = null;
					String fsName = fs[i].getName();
					// "<prefix>_d_<field>": the concrete class is chosen by the value of <field>
					if(fsName.indexOf("_d_") != -1) {
						// E.g. field "body_d_type" with field type holding 3 resolves to
						// Data$body_3; the selector field must precede it so it is already filled.
						String depName = fsName.substring(fsName.indexOf("_d_") + 3, fsName.length());
						Field depP = obj.getClass().getField(depName);
						int depNum = depP.getInt(obj);
						
						String targObjName = "xdr.Data$"+ fsName.substring(0, fsName.indexOf("_d_")) + "_" + depNum;
						try {
							o = Class.forName(targObjName).newInstance();
						} catch (ClassNotFoundException e) {
						}						
						
					} else {
						o = type.newInstance();
					}
										
					fillObj(o, buf);
					fs[i].set(obj, o);
				}				
			}
		} catch (BufferUnderflowException e) {
			return;
		} catch (IllegalAccessException e) {
			log.debug("", e);
			throw new XdrException("IllegalAccessException");
		} catch (InstantiationException e) {
			log.debug("", e);
			throw new XdrException("InstantiationException");
		} catch (Exception e) {
			log.debug("", e);
			throw new XdrException("XDR to Object Error");
		}		
	}
	
	/**
	 * Stream twin of toByte, producing the same layout; a null nested object writes no bytes at
	 * all.
	 */
	private static void toByte2(Object obj, DataOutputStream buf) throws XdrException, IOException {
		Field[] fs = obj.getClass().getFields();
		
		try {
			for(int i = 0; i < fs.length; i ++) {
				Class type = fs[i].getType();
				if(type.isArray()) {
					Object array = fs[i].get(obj);
					
					if(array == null) {
						buf.writeInt(0);
						continue;
					}
					int size = Array.getLength(array);
					int c;
					byte v;
					// Fixed-length arrays carry no length prefix, so the reader must know the size
					// from the field name.
					if(fs[i].getName().indexOf("fix") == -1) buf.writeInt(size);					
					Class ctype = type.getComponentType();
					if(ctype.isPrimitive()) {
						if(ctype == byte.class) {
							for(c = 0; c < size; c ++) {
								v = Array.getByte(array, c);
								buf.write(v);
							}
							
							if(fs[i].getName().indexOf("nafix") == -1) { //align 4
								int rr = size % 4;
								if(rr != 0) {
									for(int ir = 0; ir < (4 - rr); ir ++) {
										buf.write(0);
									}
								}
							}
						} else if(ctype == int.class){
							for(c = 0; c < size; c ++) {
								int vi = Array.getInt(array, c);
								buf.writeInt(vi);
							}
						} else {
							throw new XdrException("Primitive arrays transfer error");
						}
					} else {
						for(c = 0; c < size; c ++) {
							Object o = Array.get(array, c);
							toByte2(o, buf);
						}
					}				
				} else if(type == short.class) {
					short v = fs[i].getShort(obj);
					buf.writeShort(v);
				} else if(type == int.class) {
					int v = fs[i].getInt(obj);
					buf.writeInt(v);
				} else if(type == long.class) {
					long v = fs[i].getLong(obj);
					buf.writeLong(v);
				} else if(type == byte.class) {
					byte v = fs[i].getByte(obj);
					buf.write(v);
				} else if(type == String.class) {
					String s = (String)fs[i].get(obj);
					byte[] sb = null ;
					if (s !=null ) sb = s.getBytes() ;
					// Length is the byte count of the platform-default encoding, followed by the
					// bytes zero-padded to a multiple of 4.
					buf.writeInt(sb == null ? 0 :sb.length);
					if(s != null)buf.write(alignByte(sb));
				} else {
					Object o = fs[i].get(obj);
					if(o != null) toByte2(o, buf);
				}				
			}
		} catch (IllegalAccessException e) {
			throw new XdrException("IllegalAccessException");
		}		
	}	
	
	/**
	 * ByteBuffer twin of toByte2; it throws BufferOverflowException if the buffer is too small,
	 * which checkSeqAndError relies on.
	 */
	private static void toByte(Object obj, ByteBuffer buf) throws XdrException {
		Field[] fs = obj.getClass().getFields();
		
		try {
			for(int i = 0; i < fs.length; i ++) {
				Class type = fs[i].getType();
				if(type.isArray()) {
					Object array = fs[i].get(obj);
					
					if(array == null) {
						buf.putInt(0);
						continue;
					}
					int size = Array.getLength(array);
					int c;
					byte v;
					if(fs[i].getName().indexOf("fix") == -1) buf.putInt(size);					
					Class ctype = type.getComponentType();
					if(ctype.isPrimitive()) {
						if(ctype == byte.class) {
							for(c = 0; c < size; c ++) {
								v = Array.getByte(array, c);
								buf.put(v);
							}
							
							if(fs[i].getName().indexOf("nafix") == -1) { //align 4
								int rr = size % 4;
								if(rr != 0) {
									for(int ir = 0; ir < (4 - rr); ir ++) {
										buf.put((byte)0);
									}
								}
							}
						} else if(ctype == int.class){
							for(c = 0; c < size; c ++) {
								int vi = Array.getInt(array, c);
								buf.putInt(vi);
							}
						} else {
							throw new XdrException("Primitive arrays transfer error");
						}
					} else {
						for(c = 0; c < size; c ++) {
							Object o = Array.get(array, c);
							toByte(o, buf);
						}
					}				
				} else if(type == short.class) {
					short v = fs[i].getShort(obj);
					buf.putShort(v);
				} else if(type == int.class) {
					int v = fs[i].getInt(obj);
					buf.putInt(v);
				} else if(type == long.class) {
					long v = fs[i].getLong(obj);
					buf.putLong(v);
				} else if(type == byte.class) {
					byte v = fs[i].getByte(obj);
					buf.put(v);
				} else if(type == String.class) {
					String s = (String)fs[i].get(obj);
					byte[] sb = null ;
					if (s !=null ) sb = s.getBytes() ;
					buf.putInt(sb == null ? 0 :sb.length);
					if(s != null)buf.put(alignByte(sb));
				} else {
					Object o = fs[i].get(obj);
					if(o != null) toByte(o, buf);
				}				
			}
		} catch (IllegalAccessException e) {
			throw new XdrException("IllegalAccessException");
		}		
	}
	
	/**
	 * Returns the same array when its length is already a multiple of 4; otherwise a zero-padded
	 * copy, e.g. 5 bytes become 8.
	 */
	public static byte[] alignByte(byte[] bb) {
		byte[] rc = bb ;
		int r = bb.length % 4 ;
		if (r != 0 ) {
			rc = new byte[bb.length+4-r] ;
			System.arraycopy(bb, 0, rc, 0, bb.length) ;
		}
		return rc ;
	}
	/**
	 * The named Data class must have a public "head" field. Message type is 0 when the name
	 * contains "REQUEST", else 1.
	 */
	public static Object initData(String dataName, int seq) throws XdrException {
		Object rc = null;
		try {		
			String classname = "xdr.Data$"  + dataName ;
			rc = Class.forName(classname).newInstance();
			Field f = rc.getClass().getField("head");			
			Data.ndmp_header head = (Data.ndmp_header)Class.forName("xdr.Data$ndmp_header").newInstance();
			head.message_type = dataName.indexOf("REQUEST") == -1 ? 1 : 0;
			head.sequence = seq;
			
			Field[] fs = Cmd.class.getFields();
			for(int i = 0 ; i < fs.length; i ++) {
				// The first Cmd constant whose name occurs inside dataName wins, so constant order
				// matters when one name contains another.
				if(dataName.indexOf(fs[i].getName()) != -1 ) {
					head.message = fs[i].getInt(null);
					break;
				}
			}
			f.set(rc, head);
			
		} catch (IllegalAccessException e) {
			log.debug("", e);
			throw new XdrException("IllegalAccessException");
		} catch (NoSuchFieldException e) {
			log.debug("", e);
			throw new XdrException("NoSuchFieldException");
		} catch (InstantiationException e) {
			log.debug("", e);
			throw new XdrException("InstantiationException");
		} catch (ClassNotFoundException e) {
			log.debug("", e);
			throw new XdrException("ClassNotFoundException");
		}
		return rc ;
	}
	
	/**
	 * Each overload encodes the message and loops on write, since a channel write may send only
	 * part of the buffer. Locking on the channel keeps messages from concurrent senders from
	 * interleaving.
	 */
	public static void sendData(WritableByteChannel sc, Object data)
		throws XdrException {
		ByteBuffer buf = toData(data);
		log.debug("Send:" + data);		
		try {
			synchronized (sc) {
				do {
					sc.write(buf);					
				} while(buf.hasRemaining());
			}
		} catch (IOException e) {
			throw new XdrException("IOException");
		}
	}

	public static void sendData(WritableByteChannel sc, Object data, ByteBuffer buffer)
	throws XdrException {
		ByteBuffer buf = toData(data, buffer);
		log.debug("Send:" + data);		
		try {
			synchronized (sc) {
				do {
					sc.write(buf);					
				} while(buf.hasRemaining());
			}
		} catch (IOException e) {
			throw new XdrException("IOException");
		}
	}
	
	public static void sendData(WritableByteChannel sc, Object data, int bufsize)
	throws XdrException {
			ByteBuffer buf = toData(data, bufsize);
		log.debug("Send:" + data);		
		try {
			synchronized (sc) {
				do {
					sc.write(buf);					
				} while(buf.hasRemaining());
			}
		} catch (IOException e) {
			throw new XdrException("IOException");
		}
	}	
	
	/**
	 * Returns 0 when the reply's sequence differs from reqSeq, reqSeq on a match, and throws an
	 * XdrException carrying the reply when either the header error or the first body error is
	 * nonzero.
	 */
	public static int checkSeqAndError(Object reply, int reqSeq) throws XdrException {
		int replySeq = -1;
		// 36 bytes cover the header plus two body ints, enough for any error position read below.
		ByteBuffer buf = ByteBuffer.allocate(36);
		try {
			// Absolute reads below still work if encoding overflowed, because the first 36 bytes
			// are already written by then.
			buf = toData(reply, buf);
		} catch (BufferOverflowException e) {
			// only the header and the first reply fields are needed
		}
		
		replySeq = buf.getInt(REPLY_SEQ);
		if(replySeq != reqSeq) return 0 ;
		
		int 
		opcode = buf.getInt(MESSAGE_POS);
		
		int errorPos = HEAD_SIZE;
		 // For these two replies the error code sits one int later, at offset 32 instead of 28.
		 if (reply instanceof Data.NDMP_TAPE_GET_STATE_REPLY
					|| reply instanceof Data.NDMP_DATA_GET_STATE_REPLY)
				 	errorPos += 4;
				
		int errorCode = buf.getInt(errorPos);		
				
		int 
		error = buf.getInt(ERROR_POS);
		
		if(error != 0) {
			XdrException exp = new XdrException("Reply Head_Error:" + error + ", error code " + errorCode, error, opcode, errorCode);
			exp.repack = reply;
			throw exp;
		} else {
			if(errorCode != 0 ) {
				XdrException exp = new XdrException("Reply Error:" + errorCode, errorCode, opcode, errorCode);
				exp.repack = reply;
				throw exp;
			}
		}		
		
		return replySeq;
	}		
	
	/**
	 * The 128-byte input holds the password, a gap of 64 - 2 * length bytes, the challenge, then
	 * the password again, with zeros after. E.g. an 8-character password puts the challenge at
	 * offset 56. A null challenge yields 16 zero bytes.
	 */
	public static byte[] md5Digest(byte[] challenge, String pw){
		  byte[] rc = null;
		  try {
			  if(challenge == null) return new byte[16];
		     byte[] data = new byte[128];
		    MessageDigest dig = MessageDigest.getInstance("MD5");
		    int padlen = 64 - 2*pw.length();
		    byte[] pwd = pw.getBytes();
		    System.arraycopy(pwd, 0, data, 0, pwd.length);
		    System.arraycopy(challenge, 0, data, pwd.length +padlen, challenge.length);
		    System.arraycopy(pwd, 0, data, pwd.length + padlen + challenge.length, pwd.length);
		    rc = dig.digest(data);
		  } catch (Exception e) {
			  log.debug("", e);
			  throw new RuntimeException("MD5 digest error", e);
		  }
		  return rc;
	}
}
