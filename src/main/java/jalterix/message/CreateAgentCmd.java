/*
 * Builds the byte arrays of request messages, one public method per request kind, each returning a
 * new array for the caller to send. Most builders allocate BASESIZE plus the input length and fill
 * a 40-byte header through setHeader or setPrimaryHeader. They then place input fields from byte
 * 40 onward through Tool.setValue and call setCRC last, so that the final four bytes hold a CRC-32
 * of everything before them unless the instance was built for SSL. Every header stamps the next
 * value of the shared id counter, and AgentNasCliCmd also draws on the respIdentitfier counter.
 * The snapshot builders use a separate 8-byte header and leave the id counter alone, but end with
 * the same CRC step.
 */
package jalterix.message;

import jalterix.AgentConfigInfor;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.CRC32;

import tool.Tool;

/**
 * Instances carry state between calls, the two counters and the SSL choice, so messages built by
 * one object are numbered in the order its methods are called.
 */
public class CreateAgentCmd{
    
    /**
     * Sequence number that both header helpers write at bytes 12..15 and then increment; it starts
     * at 1 and only the value 0 is replaced by 1, so after int overflow it runs through negative
     * values before wrapping back.
     */
    int id=1;
    /**
     * Counter for the 4-byte response identifier in AgentNasCliCmd; a long, of which only a 4-byte
     * field goes into the message.
     */
    long respIdentitfier = 1;
    /**
     * Fixed by the constructor; when true, setCRC leaves the last four bytes of every message at
     * zero.
     */
    boolean useSSL=false;

	/**
	 * 40 header bytes plus the 4-byte CRC trailer: a message with n input bytes is BASESIZE+n
	 * long, input runs from 40 to 39+n and the CRC sits at 40+n..43+n. An offset written as
	 * BASESIZE+k is therefore input byte 4+k, just past bytes 40..43 that most builders fill with
	 * the device ID.
	 */
	final int BASESIZE = 44;
	/**
	 * Header length of the snapshot messages: bytes 0..7 hold the opcode, two constant bytes,
	 * protocol major and minor and the command type, and their fields start at byte 8.
	 */
	final int SNAPSHOT_BASESIZE = 8;
    
    
    /**
     * The ssl flag decides, for the life of this object, whether setCRC writes a checksum.
     */
    public CreateAgentCmd(boolean ssl){
        useSSL=ssl;
    }
    
    /**
     * Login
     */
    public byte[] login(byte clientID,byte proMaj,byte proMin,byte[] ip){
		// 44+24 = 68 bytes: input occupies 40..63 and the CRC 64..67; clientID goes to 40 and the
		// protocol version to 42..43, leaving 41 zero.
		byte rc[]=new byte[BASESIZE+8+4+12];
		
		setHeader(rc,50,0,8+4+12);

        rc[40]=clientID;
        rc[42]=(byte)proMaj;
        rc[43]=(byte)proMin;
        
        // From protocol major 4 the address is stored with a 2-byte length at 44 and its bytes
        // from 48, leaving 16 bytes (48..63), enough for an IPv6 address; older versions get
        // exactly four address bytes at 44.
        if( proMaj >= 4){      
                Tool.setValue(rc,ip.length,BASESIZE,2);
                Tool.setValue(rc,ip,BASESIZE+4,ip.length);
        }else
                Tool.setValue(rc,ip,BASESIZE,4);
		
		setCRC(rc);
        return rc;
	}
	
	
    /** 
     * Lock
     */
	public byte[] lock(String pwd,int pwIndex,int deviceID){
		int len=pwd.length();
		// Example: a 6-character password gives 44+12+6 = 62 bytes, with the device ID at 40,
		// pwIndex at 44, the length byte at 48, the password at 52..57 and the CRC at 58..61; the
		// (byte) cast keeps only the low 8 bits of the length.
		byte rc[]=new byte[BASESIZE+4+4+4+len];
		
		setHeader(rc, 54, 0, 4+4+4+len);
        Tool.setValue(rc,deviceID,40,4);
		Tool.setValue(rc,pwIndex,BASESIZE,4);
        rc[BASESIZE+4]=(byte) len;
        Tool.setValue(rc,pwd.getBytes(),BASESIZE+8,len);
		setCRC(rc);
        return rc;
	}
	
    /** 
     * Lock (cmd 58).
     */
	public byte[] forceLock(String pwd,int pwIndex,int deviceID){
		int len=pwd.length();
		byte rc[]=new byte[BASESIZE+4+4+4+len];
        
		// Same layout as lock; only the command number 58 in the header differs.
		setHeader(rc, 58, 0, 4+4+4+len);
        Tool.setValue(rc,deviceID,40,4);
		Tool.setValue(rc,pwIndex,BASESIZE,4);
        rc[BASESIZE+4]=(byte) len;
        Tool.setValue(rc,pwd.getBytes(),BASESIZE+8,len);
		setCRC(rc);
        return rc;
	}
	
    /** 
     * Lock on remote target. 
     */
	public byte[] forceLockOnPrimaryAgent(String pwd,int pwIndex,int deviceID){
		int len=pwd.length();
		byte rc[]=new byte[BASESIZE+4+4+4+len];
		
		setHeader(rc, 58, 0, 4+4+4+len);
		// Unlike forceLock, a positive deviceID is also copied into header bytes 32..35 and byte
		// 39 gets 0x80; a zero or negative ID leaves the header as setHeader wrote it.
		// setPrimaryHeader does the same but tests deviceID != 0.
		if(deviceID > 0){
			Tool.setValue(rc,deviceID,32,4);
			//set  mustForward to 1.
			Tool.setValue(rc,0x80,39,1);
		}
        Tool.setValue(rc,deviceID,40,4);
		Tool.setValue(rc,pwIndex,BASESIZE,4);
        rc[BASESIZE+4]=(byte) len;
        Tool.setValue(rc,pwd.getBytes(),BASESIZE+8,len);
		setCRC(rc);
        return rc;
	}
	
	
	/** 
	 * Lock anyway.
	 */
	public byte[] lockAnyway(int deviceID){
		int len = 4;  //fixed length of payload
		// 48 bytes: the device ID fills the whole 4-byte input at 40..43 and the CRC follows at
		// 44..47.
		byte rc[]=new byte[BASESIZE+len];
	
		setHeader(rc, 75, 0, len);
		Tool.setValue(rc,deviceID,40,4);
		setCRC(rc);
		return rc;
	}

    /** 
     * Scan scsi bus.
     * 
     */
	public byte[] scanScsiBus(){
		int len = 4;  //fixed length of payload
		// The 4 input bytes at 40..43 stay zero, so the command number 77 alone distinguishes this
		// message.
		byte rc[]=new byte[BASESIZE+len];
	
		setHeader(rc, 77, 0, len);
		setCRC(rc);
		return rc;
	}
	
	/** 
     * UnLock
     *
     */
	public byte[] unLock(int deviceID){
		int len = 4;  //fixed length of payload
		byte rc[]=new byte[BASESIZE+len];

		setHeader(rc, 55, 0, len);
		Tool.setValue(rc,deviceID,40,4);
		setCRC(rc);
		return rc;
	}
	
	public byte[] register(int deviceID) {
		int len = 4;
		byte rc[]=new byte[BASESIZE+len];

		// register goes through setPrimaryHeader, so a nonzero deviceID also lands in header bytes
		// 32..35 with 0x80 at 39; register_primary below uses the plain header with command 78 and
		// never sets those bytes, and unRegister does the same with command 11.
		setPrimaryHeader(rc, 8, 0, 4, deviceID);
		Tool.setValue(rc,deviceID,40,4);
		setCRC(rc);
		return rc;
	}
	
    /** 
     * Register to RC. 
	 *    
     */
	public byte[] register_primary(int deviceID){
		int len = 4;
		byte rc[]=new byte[BASESIZE+len];

		setHeader(rc, 78, 0, 4);
		Tool.setValue(rc,deviceID,40,4);
		setCRC(rc);
		return rc;
	}
	
	public byte[] unRegister(int deviceID) {
		int len = 4;
		byte rc[]=new byte[BASESIZE+len];

		setHeader(rc, 11, 0, 4);
		Tool.setValue(rc,deviceID,40,4);
		setCRC(rc);
		return rc;
	}
	
	public byte[] getAllComm() {
		int len = 0;
		byte rc[]=new byte[BASESIZE+len];

		// No input at all: the array is just header plus CRC, 44 bytes, and the header declares an
		// input size of 0.
		setHeader(rc, 5, 0, 0);
		setCRC(rc);
		return rc;
	}
	
	/**
	 * Check agent alive
	 */
	public byte[] alive() {
		int len = 0;
		byte rc[]=new byte[BASESIZE+len];

		// Same empty-input shape as getAllComm, with command 53; logout below differs only by
		// command 51.
		setHeader(rc, 53, 0, 0);
		setCRC(rc);
		return rc;
	}
	
	
	public byte[] logout(){
		int len =0;
		byte rc[]=new byte[BASESIZE+len];

		setHeader(rc, 51, 0, len);
		setCRC(rc);
		return rc;
	}
    
	
    
    
    /**
     * Non-destructive Pass through command 
     */
	public byte[] ndPassThrough(byte[] IPB,int outputSize,int deviceID,boolean lock,byte primaryOrSecondary) {
        // IPB is copied to 40+IPBOffset = 48, i.e. BASESIZE+4, after an 8-byte prefix of device ID
        // (40..43), IPB length (44..45) and selector byte (46). Example: a 10-byte IPB gives
        // 44+8+10 = 62 bytes, IPB at 48..57 and CRC at 58..61.
        int IPBOffset=8;
		byte rc[]=new byte[BASESIZE+IPBOffset+IPB.length];
        int cmd;
        
        // lock chooses only the command number, 3 when true and 4 when false; the layout is the
        // same for both.
        if(lock)
            cmd=3;
        else
            cmd=4;
        
        // outputSize goes unchanged into header bytes 16..19; the input size 8+IPB.length covers
        // exactly the bytes between 40 and the CRC.
        setHeader(rc,cmd,outputSize,IPBOffset+IPB.length);        
        Tool.setValue(rc,deviceID,40,4);
        Tool.setValue(rc,IPB.length,BASESIZE,2);
        //1:primary agent,2:secondary agent.
        Tool.setValue(rc,primaryOrSecondary,BASESIZE+2,1);
        Tool.setValue(rc,IPB,40+IPBOffset,IPB.length);
        setCRC(rc);
        return rc;
	}
	
    /**
     * Non-destructive Pass through command  
	 * Forward pass through command to secondary agent.	 
     */
	public byte[] ndPassThroughToSecondary(byte[] IPB,int outputSize,int deviceID,boolean lock) {
        // Same as the five-argument ndPassThrough with primaryOrSecondary fixed at 2.
        int IPBOffset=8;
		byte rc[]=new byte[BASESIZE+IPBOffset+IPB.length];
        int cmd;
        
        if(lock)
            cmd=3;
        else
            cmd=4;
        
        setHeader(rc,cmd,outputSize,IPBOffset+IPB.length);        
        Tool.setValue(rc,deviceID,40,4);
        Tool.setValue(rc,IPB.length,BASESIZE,2);
        //2: secondary agent.
        Tool.setValue(rc,2,BASESIZE+2,1);
        Tool.setValue(rc,IPB,40+IPBOffset,IPB.length);
        setCRC(rc);
        return rc;
	}
	
	
	
	
	/**
     * Non-destructive Pass through command 
     */
	public byte[] ndPassThrough(byte[] IPB,int outputSize,int deviceID,boolean lock) {
        int IPBOffset=8;
		byte rc[]=new byte[BASESIZE+IPBOffset+IPB.length];
        int cmd;
        
        if(lock)
            cmd=3;
        else
            cmd=4;
        
        setHeader(rc,cmd,outputSize,IPBOffset+IPB.length);        
        Tool.setValue(rc,deviceID,40,4);
        // This variant writes IPB.length as a 3-byte field over 44..46, so the length field also
        // covers byte 46, where the other variants put the selector.
        Tool.setValue(rc,IPB.length,BASESIZE,3);
        Tool.setValue(rc,IPB,40+IPBOffset,IPB.length);
        setCRC(rc);
        return rc;
	}
	
	/**
     * 2005(07D5h) BatchEICmd command
     */
	public byte[] BatchEICmd(byte[] IPB,int outputSize,int deviceID,boolean lock) {
        int IPBOffset=8;
		byte rc[]=new byte[BASESIZE+IPBOffset+IPB.length];
        
        
        // Command number 2005 is fixed, with the same 8-byte prefix as ndPassThrough: device ID,
        // 2-byte IPB length at 44 and a zero byte at 46, then IPB from 48.
        setHeader(rc, 2005, outputSize, IPBOffset+IPB.length);        
        Tool.setValue(rc,deviceID,40,4);
        Tool.setValue(rc,IPB.length,BASESIZE,2);
        Tool.setValue(rc,0x0,BASESIZE+2,1);
        
        Tool.setValue(rc,IPB,40+IPBOffset,IPB.length);
        setCRC(rc);
        return rc;
	}
	
	/**
     * 2006(07D6h) BatchEICmd Object command
     */
	public byte[] BatchEIObj(int ObjectType,int subObjectType,byte[] IPB,int outputSize,int deviceID,boolean lock) {
        int IPBOffset=8;
		byte rc[]=new byte[BASESIZE+IPBOffset+IPB.length];
        
        
        setHeader(rc, 2006, outputSize, IPBOffset+IPB.length);        
        Tool.setValue(rc,deviceID,40,4);
        // No length field here: bytes 44 and 45 are zero, the object type and sub-type take 46 and
        // 47, and IPB follows at 48 as in the other pass-through builders.
        Tool.setValue(rc,0x0,BASESIZE,1);
        Tool.setValue(rc,0x0,BASESIZE+1,1);
        
        Tool.setValue(rc,ObjectType,BASESIZE+2,1);
        Tool.setValue(rc,subObjectType,BASESIZE+3,1);
        Tool.setValue(rc,IPB,40+IPBOffset,IPB.length);
        setCRC(rc);
        return rc;
	}
	
	/**
     * 2010(07 DAh) Check Link Status  command
     */
	public byte[] CheckLinkStatus(int deviceID,int serialNum,short modes,short timeOut,short srcIPCnt, short trgIPCnt,Vector<String> srcVec,Vector<String> trgVec,boolean primary) {
        // The first pass only resolves each name with InetAddress.getByName to total the address
        // bytes (4 per IPv4, 16 per IPv6 address) so that the array can be sized; a name that
        // fails to resolve is printed and adds nothing.
        int totalLeng = 0;
		Iterator iter1 = srcVec != null ? srcVec.iterator() : null;
		Iterator iter2 = trgVec != null ? trgVec.iterator() : null;
		
		while(iter1 != null && iter1.hasNext()) {
			try{
				byte[] tmp = InetAddress.getByName(iter1.next().toString()).getAddress();
				totalLeng += tmp.length;
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		while(iter2 != null && iter2.hasNext()) {
			try{
				byte[] tmp = InetAddress.getByName(iter2.next().toString()).getAddress();
				totalLeng += tmp.length;
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		// Size is the header, 16 fixed input bytes, a 4-byte prefix per counted address and the
		// address bytes. Example: srcIPCnt=1 with one IPv4 name and trgIPCnt=1 with one IPv6 name
		// give totalLeng 20 and 44+16+8+20 = 88 bytes; the counts must equal the number of names
		// that resolve for the entries to end exactly at the CRC.
		byte rc[]=new byte[BASESIZE+16+4*(srcIPCnt+trgIPCnt)+totalLeng];
		
		setHeader(rc, 2010, 16, 16+4*(srcIPCnt+trgIPCnt)+totalLeng);		
		
		// Byte 39 gets 0x80 when primary is true and 0x40 otherwise; the plain header never writes
		// it, so this is the only write to it here.
		if (!primary) {
			Tool.setValue(rc, 0x40, 39, 1); 
		} else {
			Tool.setValue(rc, 0x80, 39, 1);
		}
		
		Tool.setValue(rc,deviceID,40,4);
		// Fixed fields: serial number 44..47, modes 48, three zero bytes 49..51, timeout 52..53
		// and the two counts at 54 and 55. Entries start at 56, which is input byte 16.
		Tool.setValue(rc,serialNum,BASESIZE,4);
		Tool.setValue(rc,modes,BASESIZE+4,1);
		Tool.setValue(rc,0x0,BASESIZE+5,3);
		Tool.setValue(rc,timeOut,BASESIZE+8,2);
		Tool.setValue(rc,srcIPCnt,BASESIZE+10,1);
		Tool.setValue(rc,trgIPCnt,BASESIZE+11,1);		
		
		
		// Second pass resolves the names again and writes them; a name that failed to resolve
		// is skipped, as in the first pass.
		iter1 = srcVec != null ? srcVec.iterator() : null;
		iter2 = trgVec != null ? trgVec.iterator() : null;
		
		
		// pos is the next free byte, and each entry advances it by 4 plus the address length. In
		// the example the IPv4 entry takes 56..63 and the IPv6 entry 64..83, leaving 84..87 for
		// the CRC.
		int pos =BASESIZE+12;
		while(iter1 != null && iter1.hasNext()) {
			byte[] tmp =null;
			try{
				tmp = InetAddress.getByName(iter1.next().toString()).getAddress();
			}catch (Exception ex) {
				ex.printStackTrace();
				continue;
			}
			Tool.setValue(rc,0x0,pos,1);
			Tool.setValue(rc,0x0,pos+1,1);
			// Each entry prefix is two zero bytes, then 0x3 and 0x1 for an address longer than 4
			// bytes or 0x1 and 0x0 for a 4-byte one; the address bytes follow the prefix.
			if (tmp.length > 4) {
				Tool.setValue(rc,0x3,pos+2,1);
				Tool.setValue(rc,0x1,pos+3,1);
			} else   {
				Tool.setValue(rc,0x1,pos+2,1);
				Tool.setValue(rc,0x0,pos+3,1);
			}
			Tool.setValue(rc,tmp,pos+4,tmp.length);
			pos = pos+4+tmp.length;
		}
		
		// Target entries continue at the current pos right after the source entries; the two
		// counts at 54 and 55 are the only boundary between the lists.
		while(iter2 != null && iter2.hasNext()) {
			byte[] tmp =null;
			try{
				tmp = InetAddress.getByName(iter2.next().toString()).getAddress();
			}catch (Exception ex) {
				ex.printStackTrace();
				continue;
			}
			Tool.setValue(rc,0x0,pos,1);
			Tool.setValue(rc,0x0,pos+1,1);
			if (tmp.length > 4) {
				Tool.setValue(rc,0x3,pos+2,1);
				Tool.setValue(rc,0x1,pos+3,1);
			} else   {
				Tool.setValue(rc,0x1,pos+2,1);
				Tool.setValue(rc,0x0,pos+3,1);
			}
			Tool.setValue(rc,tmp,pos+4,tmp.length);
			pos = pos+4+tmp.length;
		}
        
        // setCRC runs last so that the checksum covers every entry written above.
        setCRC(rc);
        return rc;
	}
	
	/**
	2011(07DBh) Check Remote Link Status
	*/
	public byte[] CheckRemoteLinkStatus(int op, int deviceID,int remoteCtlrUID,int sn,int timeoutSec,
								int testCount,int outstandCount,boolean isRemotePrimary,
								boolean continueIfFail, boolean sendFromPrimary) {
		/*
			op:
				0 - Start
				2 - Clean
				others - no mode flags
		*/
		byte rc[]=new byte[BASESIZE+28];
		
		// setPrimaryHeader already sets byte 39 to 0x80 for a nonzero deviceID; the lines that
		// follow overwrite it according to sendFromPrimary, so the sender flag decides its final
		// value. The output size is fixed at 2320.
		setPrimaryHeader(rc,2011,2320,28,deviceID);
		if (!sendFromPrimary) {
			Tool.setValue(rc, 0x40, 39, 1); 
		} else {
			Tool.setValue(rc, 0x80, 39, 1);
        }	
		Tool.setValue(rc,deviceID,40,4);	
		Tool.setValue(rc,sn,BASESIZE,4);
		
		// Mode example: op 0 with isRemotePrimary and continueIfFail both true gives 0x02|0x04 =
		// 0x06; op 2 gives 0x01 whatever the booleans; any other op leaves 0.
		int mode=0;
		if (op==0) {
			// Start
			mode |= isRemotePrimary ? 0x02 : 0;
			mode |= continueIfFail ? 0x04 : 0;	
		}
		else if (op==2) {
			// Clean
			mode |= 0x01;
		}
		
		Tool.setValue(rc,mode,BASESIZE+4,1);	
		Tool.setValue(rc,0,BASESIZE+5,1);	
		
		// After the mode byte at 48 and the zero at 49, bytes 50..51 stay zero, then come
		// testCount 52..55, outstandCount 56..59, remoteCtlrUID 60..63 and timeout 64..65; the CRC
		// takes 68..71 of the 72-byte array.
		Tool.setValue(rc,testCount,BASESIZE+8,4);
		Tool.setValue(rc,outstandCount,BASESIZE+12,4);
		Tool.setValue(rc,remoteCtlrUID,BASESIZE+16,4);
		Tool.setValue(rc,timeoutSec,BASESIZE+20,2);	
		
		setCRC(rc);
        return rc;
	}
	
	/**
	2012(07DCh) Assign WDW(WWn) to Invalid Session 
	*/
	public byte[] SetDummyAssignToRemoteByIPs(int deviceID,boolean sendToPrimaryCtlr,int srcIPCnt, Vector<String> srcVec ,boolean sendFromPrimary){
		// As in CheckLinkStatus, a first pass resolves every name only to total the address bytes.
		// srcVec must be non-null, since its size() is read for the header and the count byte.
		int totalLeng = 0;
		int pos =BASESIZE+4;
		Iterator iter1 = srcVec != null ? srcVec.iterator() : null;
		
		while(iter1 != null && iter1.hasNext()) {
			try{
				byte[] tmp = InetAddress.getByName(iter1.next().toString()).getAddress();
				totalLeng += tmp.length;
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		// For the header's input size to match the array, srcIPCnt must equal srcVec.size() and
		// every name must resolve. Example: one IPv4 name gives 44+8+4+4 = 60 bytes, with the
		// count at 44, zero bytes at 45..47, the entry prefix at 48..51, the address at 52..55 and
		// the CRC at 56..59.
		byte rc[]=new byte[BASESIZE+8+4*srcIPCnt+totalLeng];
		setPrimaryHeader(rc, 2012, 8, 8+4*srcVec.size()+totalLeng,deviceID);
		
		// This overwrites any 0x80 that setPrimaryHeader put at byte 39, so sendFromPrimary
		// decides the final value.
		if (!sendFromPrimary) {
			Tool.setValue(rc, 0x40, 39, 1); 
		} else {
			Tool.setValue(rc, 0x80, 39, 1);
        }
		Tool.setValue(rc,deviceID,40,4);	
		Tool.setValue(rc,srcVec.size(),BASESIZE,1);
		
		Tool.setValue(rc,0x0,BASESIZE+1,3);	//reserved.
		
		// Target Side - IPs
		iter1 = srcVec != null ? srcVec.iterator() : null;	 
        while(iter1 != null && iter1.hasNext()) {
			byte[] tmp =null;
			try{
				tmp = InetAddress.getByName(iter1.next().toString()).getAddress();
			}catch (Exception ex) {
				ex.printStackTrace();
				continue;
			}
			Tool.setValue(rc,0x0,pos,1);
			Tool.setValue(rc,0x0,pos+1,1);
			if (tmp.length > 4) {
				Tool.setValue(rc,0x3,pos+2,1);
				Tool.setValue(rc,0x1,pos+3,1);
			} else {
				Tool.setValue(rc,0x1,pos+2,1);
				Tool.setValue(rc,0x0,pos+3,1);
			}
			Tool.setValue(rc,tmp,pos+4,tmp.length);
			pos = pos+4+tmp.length;
		}
		   
		setCRC(rc);
        return rc;
	}
	
	/**(07D7h)Sync_SMP(Synchronized Source and Mirror SMP)
	 * */
	public byte[] Sync_SMP(int typeAsync,long SMPUid,long srcBASUid ,long srcBATUid,
			long targetBASUid,long targetBATUid,int deviceID){
			// 44+48 = 92 bytes: typeAsync at 46 after two zero bytes, then five 8-byte UIDs at 48,
			// 56, 64, 72 and 80; the CRC takes 88..91.
			byte rc[]=new byte[BASESIZE+48];
			
			setHeader(rc, 2007, 4, 4*12);		
			Tool.setValue(rc,deviceID,40,4);	
			Tool.setValue(rc,0x0,BASESIZE,1); //reserved
			Tool.setValue(rc,0x0,BASESIZE+1,1); //reserved
			Tool.setValue(rc,typeAsync,BASESIZE+2,1); 
			
			Tool.setValue(rc,SMPUid,BASESIZE+4,8);
			Tool.setValue(rc,srcBASUid,BASESIZE+12,8);
			Tool.setValue(rc,srcBATUid,BASESIZE+20,8);
			Tool.setValue(rc,targetBASUid,BASESIZE+28,8);
			Tool.setValue(rc,targetBATUid,BASESIZE+36,8);
					
			setCRC(rc);
			return rc;
	}
    
    
	/**
	 * Takes a buffer and an explicit length so that only the first IPB_len bytes are sent;
	 * System.arraycopy throws IndexOutOfBoundsException if IPB_len exceeds IPB_buf.length. No
	 * selector is written, so bytes 46..47 stay zero.
	 */
	public byte[] ndPassThrough(byte[] IPB_buf,int IPB_len,int outputSize,int deviceID,boolean lock) {
		int IPBOffset=8;
		byte rc[]=new byte[BASESIZE+IPBOffset+IPB_len];
		int cmd;
		
		if(lock)
			cmd=3;
		else
			cmd=4;
		
		setHeader(rc,cmd,outputSize,IPBOffset+IPB_len);        
		Tool.setValue(rc,deviceID,40,4);
		Tool.setValue(rc,IPB_len,BASESIZE,2);
		
		System.arraycopy(IPB_buf, 0, rc, 40+IPBOffset, IPB_len);
		
		setCRC(rc);
		return rc;
	}
	
	/**
	 * Always command 3, as ndPassThrough with lock true, with the 2-byte IPB length at 44 and IPB
	 * from 48.
	 */
	public byte[] passThrough(byte[] IPB,int outputSize,int deviceID){
        int IPBOffset=8;		
		byte rc[]=new byte[BASESIZE+IPBOffset+IPB.length];        
		setHeader(rc,3,outputSize,IPBOffset+IPB.length);        
        Tool.setValue(rc,deviceID,40,4);
        Tool.setValue(rc,IPB.length,BASESIZE,2);        
        Tool.setValue(rc,IPB, 40+IPBOffset,IPB.length);
        
		setCRC(rc);
        return rc;
    }
	
	public byte[] getActionLogIndex(int deviceID) {
        int bodyOffset=8;
		byte rc[]=new byte[BASESIZE+bodyOffset];

        // 52 bytes: zeros at 44 and 45, a flags byte at 46 with bit 1 set (value 0x02), byte 47
        // zero and the CRC at 48..51.
        setPrimaryHeader(rc, 82, 0, bodyOffset,deviceID);
		Tool.setValue(rc,deviceID,40,4);
		
		Tool.setValue(rc,0x0,BASESIZE,1);
		Tool.setValue(rc,0x0,BASESIZE+1,1);
		
		int flags=0;
        flags |=1<<1;
        
		
		Tool.setValue(rc,flags,BASESIZE+2,1);
		
		setCRC(rc);
        return rc;
	}
	
	public byte[] getEventIndex(int deviceID) {
		int len = 4;  //fixed length of payload
		byte rc[]=new byte[BASESIZE+len];

		// getEventIndex and getPrimaryEventIndex build the same 48-byte message: command 71
		// through setPrimaryHeader, with the device ID at 40.
		setPrimaryHeader(rc, 71, 0, 4, deviceID);
		Tool.setValue(rc,deviceID,40,4);
		
		setCRC(rc);
		return rc;
	}
	
	/** 
     * getPrimaryEventIndex
     * Cmd:71
     */
	public byte[] getPrimaryEventIndex(int deviceID) {
		int len = 4;  //fixed length of payload
		byte rc[]=new byte[BASESIZE+len];

		setPrimaryHeader(rc, 71, 0, 4, deviceID);
		Tool.setValue(rc,deviceID,40,4);
		setCRC(rc);
		return rc;
	}
	public byte[] getEvent(long index,int outputSize,int deviceID) {
		int len =4+4;
		byte rc[]=new byte[BASESIZE+len];
		
		// 52 bytes: device ID 40..43, the long index in a 4-byte field at 44..47, CRC 48..51;
		// getNewEvent below differs only by command 25.
		setPrimaryHeader(rc, 9, outputSize, len, deviceID);
		Tool.setValue(rc,deviceID,40,4);
		Tool.setValue(rc,index,BASESIZE,4);
		setCRC(rc);
		return rc;
	}
    
    /**
     * Get FW version setting
     */
    public byte[] getVersion(int deviceID) {
        int len =4;
        byte rc[]=new byte[BASESIZE+len];
        // Output size is fixed at 48 rather than taken from the caller.
        setPrimaryHeader(rc, 12, 48, 4, deviceID);
        Tool.setValue(rc,deviceID, 40,4);
        setCRC(rc);
        return rc;
    }
	
	public byte[] getNewEvent(long index,int outputSize,int deviceID) {
		int len =4+4;
		byte rc[]=new byte[BASESIZE+len];
        
		// Identical to getEvent apart from the command number 25.
		setPrimaryHeader(rc,25,outputSize,len,deviceID);
		Tool.setValue(rc,deviceID,40,4);
        Tool.setValue(rc,index,BASESIZE,4);
		setCRC(rc);
		return rc;
	}
	
	public byte[] getActionLog(long index,int outputSize,int deviceID) {
        int bodyOffset=12;
		byte rc[]=new byte[BASESIZE+bodyOffset];

        // 56 bytes: the same 0x02 flags byte at 46 as getActionLogIndex, plus the index at 48..51
        // and the CRC at 52..55.
        setPrimaryHeader(rc, 27, outputSize, bodyOffset,deviceID);
		Tool.setValue(rc,deviceID,40,4);
		
		Tool.setValue(rc,0x0,BASESIZE,1);
		Tool.setValue(rc,0x0,BASESIZE+1,1);
		
		int flags=0;
        flags |=1<<1;
        
		
		Tool.setValue(rc,flags,BASESIZE+2,1);
        Tool.setValue(rc,index,BASESIZE+4,4);
		
		setCRC(rc);
        return rc;
	}
	
	public byte[] GenerateEvent(int deviceID,int state,int Severity,boolean isInternal,
								boolean ispopRS232,int eventID,byte[] eventData,boolean isGS) {
        // 20+512 input bytes give a 576-byte array: state 44, Severity 45, zero 46, source byte
        // 47, flag byte 67, eventID 68..71 and eventData from 76. The CRC takes 572..575, so
        // eventData of up to 496 bytes stays clear of it.
        int bodyOffset=20+512;
		byte rc[]=new byte[BASESIZE+bodyOffset];

        setPrimaryHeader(rc, 26, 8, bodyOffset,deviceID);
		Tool.setValue(rc,deviceID,40,4);
		
		Tool.setValue(rc,state,BASESIZE,1);
		Tool.setValue(rc,Severity,BASESIZE+1,1);
		Tool.setValue(rc,0x0,BASESIZE+2,1);
		if(isGS)
			Tool.setValue(rc,0x5,BASESIZE+3,1);//GS
		else
			Tool.setValue(rc,0x4,BASESIZE+3,1);//Middleware
					
		// Flag example: isInternal true and ispopRS232 false give 0x40|0x80 = 0xC0; bit 7 is set
		// when ispopRS232 is false, the opposite sense to bit 6.
		int     EvtGenFlag=0;
		EvtGenFlag|=isInternal?1<<6:0;
		EvtGenFlag|=ispopRS232?0:1<<7; 
		Tool.setValue(rc,EvtGenFlag,BASESIZE+8+15,1);
		
		Tool.setValue(rc,eventID,BASESIZE+8+16,4);
        Tool.setValue(rc,eventData,BASESIZE+8+16+8, eventData.length);
		
		setCRC(rc);
        return rc;
	}
	
	public byte[] GenerateActionLog(int deviceID,int state,int Severity,boolean isInternal,
								boolean ispopRS232,int eventID,byte[] eventData,boolean isGS,
								boolean islastLog) {
        int bodyOffset=20+512;
		byte rc[]=new byte[BASESIZE+bodyOffset];

        // Same command 26 and layout as GenerateEvent; the flag byte at 67 is what tells the two
        // apart.
        setPrimaryHeader(rc, 26, 8, bodyOffset,deviceID);
		Tool.setValue(rc,deviceID,40,4);
		
		Tool.setValue(rc,state,BASESIZE,1);
		Tool.setValue(rc,Severity,BASESIZE+1,1);
		Tool.setValue(rc,0x0,BASESIZE+2,1);
		if(isGS)
			Tool.setValue(rc,0x5,BASESIZE+3,1);//GS
		else
			Tool.setValue(rc,0x4,BASESIZE+3,1);//Middleware
					
		// Bit 5 (0x20) is always set here, and bit 0 marks the last log. Example: islastLog true,
		// isInternal false and ispopRS232 true give 0x20|0x01 = 0x21.
		int     EvtGenFlag=0;
		EvtGenFlag|=0x20;
		EvtGenFlag|=islastLog?0x01:0x00;
		EvtGenFlag|=isInternal?1<<6:0;
		EvtGenFlag|=ispopRS232?0:1<<7; 
		Tool.setValue(rc,EvtGenFlag,BASESIZE+8+15,1);
		
		Tool.setValue(rc,eventID,BASESIZE+8+16,4);
        Tool.setValue(rc,eventData, BASESIZE+8+16+8, eventData.length);
		
		setCRC(rc);
        return rc;
	}
	
	public byte[] readFile(int outputSize,String fileName,int filePositionForReading,int dataLength) {
		// 64 bytes: the file name is copied from 40 with its own byte length, so it has room for
		// 12 bytes; the position at 52 and the length at 56 are written after it and would
		// overwrite the tail of a longer name. The CRC takes 60..63.
		byte rc[]=new byte[BASESIZE+20];
        setHeader(rc, 56, outputSize, 20);
        
		
		Tool.setValue(rc,fileName.getBytes(),40,fileName.getBytes().length);
		Tool.setValue(rc,filePositionForReading,BASESIZE+8,4);
		Tool.setValue(rc,dataLength,BASESIZE+12,4);
		setCRC(rc);

		return rc;
	}

	public byte[] writeFile(String fileName,int filePositionForWriting,byte[] data) {
		// 24 fixed input bytes plus the data: name from 40 (12 bytes of room), position 52..55,
		// data length 56..59, a flag byte at 60, data from 64 and the CRC after it. Example: 100
		// data bytes give 168 bytes, data at 64..163 and CRC at 164..167.
		byte rc[]=new byte[BASESIZE+24+data.length];
        
		setHeader(rc,57,0,24+data.length);
	
		byte[] nb = fileName.getBytes();
		Tool.setValue(rc,nb,40,nb.length);
		Tool.setValue(rc,filePositionForWriting,BASESIZE+8,4);
		Tool.setValue(rc,data.length,BASESIZE+12,4);
		// Only the chunk written at position 0 carries flag value 1; at any other position byte 60
		// stays 0.
		if(filePositionForWriting==0)
			Tool.setValue(rc,0x01,BASESIZE+16,1);	//save the whole file to disk
		Tool.setValue(rc,data,BASESIZE+20,data.length);
		setCRC(rc);
		return rc;
	}
	
	/**
     * GetCoreDump
     */
	public byte[] GetCoreDump(int mode,int totalfileSize,int outputSize,String fileName,int filePositionForReading,int dataLength,int deviceID)
	{
		byte[] fbyte = fileName.getBytes();
		int flen = fbyte.length;
		// 44+16+flen+4 = 64+flen bytes: mode 40..41, name length 44..45, name offset 20 at 46..47,
		// read position 48..51, total size 52..55, data length 56..59 and the name from 60. The
		// stored 20 counts from the start of input (60-40). The header asks for 16 bytes more
		// output than outputSize.
		byte[] rc = new byte[BASESIZE+16+flen+4];
		int fileNameOffset = 20;
		setHeader(rc, 259, 16+outputSize, 16+fileName.getBytes().length+4);
		if(deviceID > 0){
			Tool.setValue(rc,deviceID,32,4);
			//set  mustForward to 1.
			Tool.setValue(rc,0x80,39,1);
		}
		Tool.setValue(rc, mode, 40, 2);
		Tool.setValue(rc, flen, BASESIZE, 2);
		Tool.setValue(rc, fileNameOffset, BASESIZE+2, 2);
		Tool.setValue(rc, filePositionForReading, BASESIZE+4, 4);
		Tool.setValue(rc, totalfileSize, BASESIZE+8, 4);
		Tool.setValue(rc, dataLength, BASESIZE+12, 4);
		Tool.setValue(rc, fbyte, BASESIZE+16, flen);
		setCRC(rc);
		return rc;
	}
	
	public byte[] AgentNasCliCmd(int outputSize,int deviceId,int telType,int reqType,int timeout,long offset,String cmd) {
		byte cmdArr[]=null;
        try{
		    // The command is encoded as UTF-8, so cmdLen counts bytes; the array has 64+cmdLen
		    // bytes, with the command at 60 and the CRC after it.
		    cmdArr=cmd.getBytes("UTF-8");
        }catch(UnsupportedEncodingException e){
            Tool.printErrorMsg(e.getMessage(),e);
            cmdArr=cmd.getBytes();
        }

        int cmdLen = cmdArr.length;
		byte rc[] = new byte[BASESIZE+16+4+cmdLen];
		
		setHeader(rc,0x100,outputSize,16+4+cmdLen);
        
		Tool.setValue(rc,deviceId,40,4);		//deviceId  
		Tool.setValue(rc,telType,BASESIZE,1);		//telType(0:TELNET 1:SSH) 
		Tool.setValue(rc,reqType,BASESIZE+1,1);		//reqType(0:OPEN 1:CLOSE 2:EXEC) 
		Tool.setValue(rc,timeout,BASESIZE+2,2);		//timeout(in second)
        // A zero counter becomes 1 before it is written; the post-increment then leaves the next
        // value in the field, which getRespIdentitfier reports.
        if (respIdentitfier == 0) {
            respIdentitfier = 1;
        }
		Tool.setValue(rc,respIdentitfier++,BASESIZE+4,4);	//Res Identifier
		// offset goes to 54..57 and the command length to 58..59; bytes 52..53, between the
		// response identifier and the offset, stay zero.
		Tool.setValue(rc,offset,BASESIZE+10,4);		//offset
		Tool.setValue(rc,cmdLen,BASESIZE+14,2);		//cmd length
		Tool.setValue(rc,cmdArr,BASESIZE+16,cmdLen);		//cmd
		setCRC(rc);
		
		return rc;
	}
	
	
	/**
	 * getInbandDiscovery
	 * It is special command needs to follow with special format. 
	 */
	public byte[] getInbandDiscovery(int deviceID, String ip, int nonsslPort, int sslPort) 
	{
        // 68 bytes: four constant bytes at 44..47, the address from Tool.getIpByte written twice
        // at 48 and 56, the non-SSL port at 60..61, the SSL port at 62..63 and the CRC at 64..67;
        // bytes 52..55 stay zero.
        int inputSize = 24;
        byte[] rc = new byte[BASESIZE + inputSize];

        setHeader(rc, 80, 0, inputSize);

        Tool.setValue(rc, deviceID, 40, 4);

        // rc[40] is deviceID, leave it as it is !
        Tool.setValue(rc, 0xFA, BASESIZE, 1);// 250
        Tool.setValue(rc, 0xAE, BASESIZE + 1, 1);// 174
        Tool.setValue(rc, 0x00, BASESIZE + 2, 1);
        Tool.setValue(rc, 0x02, BASESIZE + 3, 1);
        Tool.setValue(rc, Tool.getIpByte(ip), BASESIZE + 4, 4);     //Ctlr IP
        Tool.setValue(rc, Tool.getIpByte(ip), BASESIZE + 12, 4);    //Ctlr ethport 0
        Tool.setValue(rc, nonsslPort, BASESIZE + 16, 2);//Ctlr ethport 0 port
        Tool.setValue(rc, sslPort, BASESIZE + 18, 2);//Ctlr ethport 0 port ssl

        setCRC(rc);

        return rc;
    }
	
	

	public byte[] getToken(int deviceID, int eventType, int lastIndex) 
	{
        int inputSize = 4 + 4 + 4;
        byte[] rc = new byte[BASESIZE + inputSize];

        // Input fields are filled before setHeader, which does no harm because the header helpers
        // write only bytes 0..23 and setCRC still runs last. Layout: 56 bytes, event type at 44,
        // lastIndex at 48..51, CRC at 52..55.
        Tool.setValue(rc, deviceID, 40, 4);
        Tool.setValue(rc, eventType, BASESIZE, 1);
        Tool.setValue(rc, lastIndex, BASESIZE + 4, 4);
        
        setHeader(rc, 79, 0, inputSize);
        setCRC(rc);

        return rc;
	}
	
	public byte[] getNTPStatus(int deviceID, String NTPServereName) 
	{
        byte[] NTPServerNameByte = NTPServereName.getBytes();
        // 16 fixed bytes plus the server name: bytes 44..46 hold 0, 0 and 1, a 2-byte 10 sits at
        // 48, 56 (12+BASESIZE, the absolute start of the name) at 52, the name length at 54 and
        // the name from 56. Example: an 11-byte name gives 71 bytes, with the CRC at 67..70.
        int inputSize = 4 + 4 + 4 + 4 +NTPServerNameByte.length;
        byte[] rc = new byte[BASESIZE + inputSize];

        Tool.setValue(rc, deviceID, 40, 4);
        Tool.setValue(rc, 0, BASESIZE, 1);
        Tool.setValue(rc, 0, BASESIZE + 1, 1);
        Tool.setValue(rc, 1, BASESIZE + 2, 1);
        Tool.setValue(rc, 10, BASESIZE + 4, 2);
        Tool.setValue(rc, 12+BASESIZE, BASESIZE + 8, 2);
        Tool.setValue(rc, NTPServerNameByte.length, BASESIZE + 10, 2);
        Tool.setValue(rc, NTPServerNameByte, 12+BASESIZE, NTPServerNameByte.length);
        
        setHeader(rc, 261, 0, inputSize);
        
        setCRC(rc);

        return rc;
	}
	
    public byte[] getSupportFeatureMap (int deviceID) 
	{
        // Same command 87 as getDevicePage, but only the device ID is filled in.
        int inputSize = 0x08;
        byte[] rc = new byte[BASESIZE + inputSize];

        setHeader(rc, 87, 0, inputSize);

        Tool.setValue(rc, deviceID, 40, 0x04); //deviceID
		
        setCRC(rc);

        return rc;
	}
    
	
	/**
     * AgentNASMiscInfo
     */
	public byte[] AgentNASMiscInfo(int deviceID,int major,int minor,int infoType,int sourceBit)
	{		
		// 60 bytes: major 44, minor 45, infoType 48, and sourceBit at 52 only when infoType is 0.
		// The finished array goes to Tool.printHexBytes with the label "NASMiscInfo" before it is
		// returned.
		int inputSize = 16;
		byte[] rc = new byte[BASESIZE + inputSize];
		//RequestInfo
		Tool.setValue(rc, deviceID, 40, 4);
		Tool.setValue(rc, major, BASESIZE, 1); 
		Tool.setValue(rc, minor, BASESIZE + 1, 1);
		//IO_InfoReq_Misc
		Tool.setValue(rc, infoType, BASESIZE + 4, 1);
		if(infoType == 0)
			Tool.setValue(rc, sourceBit, BASESIZE + 8, 1);
		
		setHeader(rc, 258, 0,inputSize);
		setCRC(rc);
		Tool.printHexBytes(rc,"NASMiscInfo");
		return rc;
    }

    public byte[] LDrescue(int deviceID, int opCode, int filled, int LdId, int PdskIdx, int MemberIdx, 
        	int state, int flag) 
    {
        // 136 bytes: opCode 44..45, filled 48, LdId 52, PdskIdx 56, MemberIdx 60, state 84 and
        // flag 88; bytes 64..83 stay zero and the CRC takes 132..135. Fields precede
        // setPrimaryHeader, which touches only header bytes.
        int inputSize = 92;
        byte[] rc = new byte[BASESIZE + inputSize];

        Tool.setValue(rc, deviceID, 40, 4);
        Tool.setValue(rc, opCode, BASESIZE, 2);
        Tool.setValue(rc, filled, BASESIZE + 4, 4);
        Tool.setValue(rc, LdId, BASESIZE + 8, 4);
        Tool.setValue(rc, PdskIdx, BASESIZE + 12, 4);
        Tool.setValue(rc, MemberIdx, BASESIZE + 16, 4);
        Tool.setValue(rc, state, BASESIZE + 40, 4);
        Tool.setValue(rc, flag, BASESIZE + 44, 4);
        
        /* LDrescue by PrimaryCtlr. */
        setPrimaryHeader(rc, 0x201, 0, inputSize , deviceID);
        
        setCRC(rc);

        return rc;
    }
	
    /**
     * Returns the value the next AgentNasCliCmd call will write, unless it is 0; after the first
     * call it is 2, one more than the identifier that call used.
     */
    public long getRespIdentitfier() {
        return respIdentitfier;
    }
	
	/**
     * Read a file through the extended file command (cmd 301).
     */
	public byte[] readFileExt(int outputSize,String fileName,int filePositionForReading,int dataLength,int deviceID) {
		// The stored name offset 52 is absolute. Byte 40 holds the name length rather than a
		// device ID, with the offset at 42, position 44..47 and data length 48..51. Example: a
		// 9-byte name gives 65 bytes, the name at 52..60 and the CRC at 61..64.
		byte[] fbyte = fileName.getBytes();
		int flen = fbyte.length;
		int fileNameOffset = 52;
		byte rc[]=new byte[BASESIZE+12+flen];
		
		setHeader(rc, 301, 12+outputSize, 12+flen);
		// The device ID appears only in the header bytes 32..35 here, because the input bytes at
		// 40 carry the name length.
		if(deviceID > 0){
			Tool.setValue(rc,deviceID,32,4);
			//set  mustForward to 1.
			Tool.setValue(rc,0x80,39,1);
		}
		Tool.setValue(rc,flen,40,2);
		Tool.setValue(rc,fileNameOffset,42,2);
		Tool.setValue(rc,filePositionForReading,BASESIZE,4);
		Tool.setValue(rc,dataLength,BASESIZE+4,4);
		Tool.setValue(rc,fbyte,fileNameOffset,flen);
		setCRC(rc);
		return rc;
	}
	
	public byte[] readFileExt(int outputSize,String fileName,int filePositionForReading,int dataLength) {
		// Passing 0 as deviceID leaves header bytes 32..39 untouched.
		return readFileExt(outputSize,fileName,filePositionForReading,dataLength,0);
	}
	
	/**
     * Export a file from NAS (cmd 262).
     */
	public byte[] exportNASFile(int outputSize,int deviceID,int controller,String pathName,int totalFileSize,
			int filePositionForReading,int dataLength) {
		byte[] pbyte = pathName.getBytes();
		int plen = pbyte.length;
		int pathNameOffset = 64;
		// 68+plen bytes: device ID 40, controller 46, path length 48..49, path offset 64 at
		// 50..51, total size 52, read position 56, data length 60, the path from absolute byte 64
		// and the CRC after it.
		byte rc[]=new byte[BASESIZE+24+plen];
		
		setHeader(rc, 262, 12+outputSize, 24+plen);
		if(deviceID > 0){
			Tool.setValue(rc,deviceID,32,4);
			//set  mustForward to 1.
			Tool.setValue(rc,0x80,39,1);
		}
		Tool.setValue(rc,deviceID,40,4);
		Tool.setValue(rc,controller,BASESIZE+2,1);
		Tool.setValue(rc,plen,BASESIZE+4,2);
		Tool.setValue(rc,pathNameOffset,BASESIZE+6,2);
		Tool.setValue(rc,totalFileSize,BASESIZE+8,4);
		Tool.setValue(rc,filePositionForReading,BASESIZE+12,4);
		Tool.setValue(rc,dataLength,BASESIZE+16,4);
		Tool.setValue(rc,pbyte,pathNameOffset,plen);
		setCRC(rc);
		return rc;
	}
	
	/**
     * Write a file through the extended file command (cmd 302).
     * File name starts at offset 58, data follows the file name.
     */
	public byte[] writeFileExt(String fileName,String data,int filePositionForWriting,int append_or_overwrite,
			int deviceId) {
		byte[] fbyte = fileName.getBytes();
		int flen = fbyte.length;
		// dlen counts the encoded bytes, so the array size, the length field and the copy all
		// agree.
		byte[] dbyte = data.getBytes();
		int dlen = dbyte.length;
		// 62+flen+dlen bytes: name length 40, name offset 58 at 42, position 44, data length 48,
		// data offset 58+flen at 52..53, mode byte 54, the name from 58 and the data after it.
		// Example: "a.txt" with 10 data bytes gives 77 bytes, name 58..62, data 63..72 and CRC
		// 73..76.
		byte rc[]=new byte[BASESIZE+18+flen+dlen];
		
		setHeader(rc, 302, 0, 18+flen+dlen);
		if(deviceId > 0){
			Tool.setValue(rc,deviceId,32,4);
			//set  mustForward to 1.
			Tool.setValue(rc,0x80,39,1);
		}
		Tool.setValue(rc,flen,40,2);
		Tool.setValue(rc,58,42,2);
		Tool.setValue(rc,filePositionForWriting,BASESIZE,4);
		Tool.setValue(rc,dlen,BASESIZE+4,4);
		Tool.setValue(rc,58+flen,BASESIZE+8,2);
		Tool.setValue(rc,append_or_overwrite,BASESIZE+10,1);
		Tool.setValue(rc,fbyte,58,flen);
		Tool.setValue(rc,dbyte,58+flen,dlen);
		setCRC(rc);
		return rc;
	}
	
	public byte[] writeFileExt(String fileName,String data,int filePositionForWriting,int append_or_overwrite) {
		// deviceId 0 keeps the header free of the forwarding bytes.
		return writeFileExt(fileName,data,filePositionForWriting,append_or_overwrite,0);
	}
	
	public byte[] writeFileExt2(String fileName,byte[] data,int filePositionForWriting,int append_or_overwrite,
			int deviceId) {
		// Same layout as writeFileExt, but the data arrives as raw bytes and is copied without
		// encoding.
		byte[] fbyte = fileName.getBytes();
		int flen = fbyte.length;
		byte rc[]=new byte[BASESIZE+18+flen+data.length];
		
		setHeader(rc, 302, 0, 18+flen+data.length);
		if(deviceId > 0){
			Tool.setValue(rc,deviceId,32,4);
			//set  mustForward to 1.
			Tool.setValue(rc,0x80,39,1);
		}
		Tool.setValue(rc,flen,40,2);
		Tool.setValue(rc,58,42,2);
		Tool.setValue(rc,filePositionForWriting,BASESIZE,4);
		Tool.setValue(rc,data.length,BASESIZE+4,4);
		Tool.setValue(rc,58+flen,BASESIZE+8,2);
		Tool.setValue(rc,append_or_overwrite,BASESIZE+10,1);
		Tool.setValue(rc,fbyte,58,flen);
		Tool.setValue(rc,data,58+flen,data.length);
		setCRC(rc);
		return rc;
	}
	
	public byte[] writeFileExt2(String fileName,byte[] data,int filePositionForWriting,int append_or_overwrite) {
		return writeFileExt2(fileName,data,filePositionForWriting,append_or_overwrite,0);
	}
	
	public byte[] writeFileToNAS(String fileName,byte[] data,int dataLen,int deviceId,int filePositionForWriting,
			int append_or_overwrite,boolean lastPacket) {
		byte[] fbyte = fileName.getBytes();
		int flen = fbyte.length;
		// Same layout as writeFileExt2, but only the first dataLen bytes of data are sent, and
		// lastPacket puts 2 into byte 55; otherwise 55 stays 0.
		byte rc[]=new byte[BASESIZE+18+flen+dataLen];
		
		setHeader(rc, 302, 0, 18+flen+dataLen);
		if(deviceId > 0){
			Tool.setValue(rc,deviceId,32,4);
			//set  mustForward to 1.
			Tool.setValue(rc,0x80,39,1);
		}
		Tool.setValue(rc,flen,40,2);
		Tool.setValue(rc,58,42,2);
		Tool.setValue(rc,filePositionForWriting,BASESIZE,4);
		Tool.setValue(rc,dataLen,BASESIZE+4,4);
		Tool.setValue(rc,58+flen,BASESIZE+8,2);
		Tool.setValue(rc,append_or_overwrite,BASESIZE+10,1);
		if(lastPacket)
			Tool.setValue(rc,2,BASESIZE+11,1);	//last packet flag
		Tool.setValue(rc,fbyte,58,flen);
		Tool.setValue(rc,data,58+flen,dataLen);
		setCRC(rc);
		return rc;
	}
	
	/**
     * Import a file to NAS (cmd 263).
     * Path name starts at offset 68, data follows the path name.
     */
	public byte[] importNASFile(String pathName,byte[] data,int dataLen,int deviceId,int filePositionForWriting,
			int totalFileSize,int controller) {
		byte[] pbyte = pathName.getBytes();
		int plen = pbyte.length;
		// 72+plen+dataLen bytes: device ID 40, controller 46, path length 48, path offset 68 at
		// 50, dataLen 52, data offset 68+plen at 56..59, total size 60, position 64, the path from
		// 68 and the data after it. The data offset field is 4 bytes here but 2 in writeFileExt.
		byte rc[]=new byte[BASESIZE+28+plen+dataLen];
		
		setHeader(rc, 263, 0, 28+plen+dataLen);
		if(deviceId > 0){
			Tool.setValue(rc,deviceId,32,4);
			//set  mustForward to 1.
			Tool.setValue(rc,0x80,39,1);
		}
		Tool.setValue(rc,deviceId,40,4);
		Tool.setValue(rc,controller,BASESIZE+2,1);
		Tool.setValue(rc,plen,BASESIZE+4,2);
		Tool.setValue(rc,68,BASESIZE+6,2);
		Tool.setValue(rc,dataLen,BASESIZE+8,4);
		Tool.setValue(rc,68+plen,BASESIZE+12,4);
		Tool.setValue(rc,totalFileSize,BASESIZE+16,4);
		Tool.setValue(rc,filePositionForWriting,BASESIZE+20,4);
		Tool.setValue(rc,pbyte,68,plen);
		Tool.setValue(rc,data,68+plen,dataLen);
		setCRC(rc);
		return rc;
	}
	
	public byte[] getFileListAtLocal(int outputSize,int deviceID,String pathName) {
		// Delegates with passthru false, so byte 39 is not set, though a positive deviceID still
		// goes to 32..35.
		return getFileList(outputSize,deviceID,pathName,false);
	}
	
	public byte[] getFileList(int outputSize,int deviceID,String pathName,boolean passthru) {
		byte[] pbyte = pathName.getBytes();
		int plen = pbyte.length;
		byte rc[]=new byte[BASESIZE+8+plen];
		
		setHeader(rc, 2009, outputSize, 8+plen);
		// A positive deviceID always goes to 32..35, but 0x80 at 39 only with passthru. The path
		// length is a 4-byte field at 44 and the path starts at 48; a 20-byte path gives 72 bytes
		// with the CRC at 68..71.
		if(deviceID > 0){
			Tool.setValue(rc,deviceID,32,4);
			if(passthru)
				//set  mustForward to 1.
				Tool.setValue(rc,0x80,39,1);
		}
		Tool.setValue(rc,deviceID,40,4);
		Tool.setValue(rc,plen,BASESIZE,4);
		Tool.setValue(rc,pbyte,BASESIZE+4,plen);
		setCRC(rc);
		return rc;
	}
	
	public byte[] getAgentResidedHostInformation(int outputSize,int type) {
		int len = 8;
		byte rc[]=new byte[BASESIZE+len];
		
		setHeader(rc, 2013, outputSize, len);
		// Input is bytes 40..47: zeros at 40 and 41, type at 42, five zero bytes at 43..47; the
		// CRC takes 48..51.
		Tool.setValue(rc,0,40,1);
		Tool.setValue(rc,0,41,1);
		Tool.setValue(rc,type,42,1);
		Tool.setValue(rc,0,43,5);
		setCRC(rc);
		return rc;
	}
	
	public byte[] getInternalEvent(int outputSize,int deviceID,long index) {
        int bodyOffset=8;
		byte rc[]=new byte[BASESIZE+bodyOffset];

        // 0x07D8 is 2008; a positive deviceID gets the forwarding bytes, and the index takes
        // 44..47.
        setHeader(rc, 0x07D8, outputSize, bodyOffset);
        if(deviceID > 0){
        	Tool.setValue(rc,deviceID,32,4);
	   		//set  mustForward to 1.
	   		Tool.setValue(rc,0x80,39,1);
        }
	   	Tool.setValue(rc,deviceID,40,4);
        Tool.setValue(rc,index,BASESIZE,4);


		
		setCRC(rc);
        return rc;
	}
	
	/**
     * clearActionLog
     * cmd:83
     * Flag:0x02
     */
	public byte[] clearActionLog(long index,int deviceID) {
        // 56 bytes, with the flags byte 0x02 at 46 and the index at 48..51, the same flag value
        // that getActionLog and getActionLogIndex send.
        int bodyOffset=8+4;
		byte rc[]=new byte[BASESIZE+bodyOffset];

		setPrimaryHeader(rc, 83, 0, bodyOffset, deviceID);
		
		Tool.setValue(rc,deviceID,40,4);	//deviceId
		
		Tool.setValue(rc,0x0,BASESIZE,1);		//reserved
		Tool.setValue(rc,0x0,BASESIZE+1,1);	//reserved
		
		int flags=0;
		flags |= 1<<1;	//clear Action log
		
		Tool.setValue(rc,flags,BASESIZE+2,1);
        Tool.setValue(rc,index,BASESIZE+4,4);
		setCRC(rc);
        return rc;
	}
	
	/**
     * clearLog
     * cmd:73
     */
	public byte[] clearLog(long index,int deviceID) {
		// 52 bytes: device ID 40..43, index 44..47, CRC 48..51, under command 73 through
		// setPrimaryHeader.
		int len = 4+4;  //two fixed length of payload
		byte rc[]=new byte[BASESIZE+len];

		setPrimaryHeader(rc, 73, 0, len, deviceID);
		Tool.setValue(rc,deviceID,40,4);	//deviceId
		Tool.setValue(rc,index,BASESIZE,4);	//index
		setCRC(rc);
		return rc;
	}
	
	
	/**
     * miscRequest
     */
	public byte[] miscRequest(byte opCode) {
		// opCode takes byte 40 only, and 41..47 stay zero. Command 74 is shared by the builders
		// below, which differ by the byte at 40: 0x6 for generateDummyEvents, 0x7 for
		// sendDummyNotification and 0x8 for reloadSnmpAgent.
		byte rc[]=new byte[BASESIZE+8];

		setHeader(rc,74,0,8);
        
		rc[40]=opCode;
		
		setCRC(rc);
		return rc;
	}
	
	public byte[] miscRequest(byte opCode, int deviceID) {
		byte rc[]=new byte[BASESIZE+8];

		setHeader(rc,74,0,8);
	// A positive deviceID adds the forwarding bytes; otherwise the message equals the one-argument
	// miscRequest.
	if(deviceID > 0){
		Tool.setValue(rc,deviceID,32,4);
		Tool.setValue(rc,0x80,39,1);
	}	
		rc[40]=opCode;
		
		setCRC(rc);
		return rc;
	}
	
	/**
     * generateDummyEvents
     * 
     */
	public byte[] generateDummyEvents(long eventCnt, int deviceID) {
		byte rc[]=new byte[BASESIZE+8];

		setHeader(rc,74,0,8);
		if(deviceID > 0){
			Tool.setValue(rc,deviceID,32,4);
			Tool.setValue(rc,0x80,39,1);
		}
		rc[40]=0x6;
		
		// The long eventCnt is written into a 4-byte field at 44..47.
		Tool.setValue(rc,eventCnt,BASESIZE,4);
		
		setCRC(rc);
		return rc;
	}
	
	/**
     * sendDummyNotification
     */
	public byte[] sendDummyNotification(int type, int deviceID) {
		byte rc[]=new byte[BASESIZE+8];

		setHeader(rc,74,0,8);
		if(deviceID > 0){
			Tool.setValue(rc,deviceID,32,4);
			Tool.setValue(rc,0x80,39,1);
		}
		rc[40]=0x7;
		
		// type takes the 4 bytes at 44..47; the rest of the input is the opcode byte 0x7 at 40.
		Tool.setValue(rc,type,BASESIZE,4);
		
		setCRC(rc);
		return rc;
	}	
	
	/**
     * Reload snmp agent
     * 0x4A
     */
	public byte[] reloadSnmpAgent(int deviceID) {
		byte rc[]=new byte[BASESIZE+8];

		setHeader(rc,74,0,8);
		if(deviceID > 0){
			Tool.setValue(rc,deviceID,32,4);
			Tool.setValue(rc,0x80,39,1);
		}
		rc[40]=0x8;
		
		setCRC(rc);
		return rc;
	}
	
		
	
	public byte[] miscInfo(int infoType, int chPhyNo, int deviceID) {
		// maj and min are always 0, so bytes 44 and 45 are zero. The 68-byte array holds infoType
		// at 48, zeros at 49..51, chPhyNo at 52 only when infoType is 0, eleven zero bytes 53..63
		// and the CRC at 64..67.
		int maj=0,min=0;
		byte[] rc = new byte[BASESIZE+24];
		//Header
		setHeader(rc, 2004, 0, 24);
		if(deviceID > 0){
			Tool.setValue(rc,deviceID,32,4);
			//set  mustForward to 1.
			Tool.setValue(rc,0x80,39,1);
		}
		
		//RequestInfo
		Tool.setValue(rc, deviceID, 40, 4);
		rc[BASESIZE] = (byte)maj;
		rc[BASESIZE+1] = (byte)min;
		Tool.setValue(rc, 0, BASESIZE+2, 2);
		//IO_InfoReq_Misc
		Tool.setValue(rc, infoType, BASESIZE+4, 1);
		Tool.setValue(rc, 0, BASESIZE+4+1, 3);
		if(infoType == 0)
			Tool.setValue(rc, chPhyNo, BASESIZE+8, 1);
		else
			Tool.setValue(rc, 0, BASESIZE+8, 1);
		Tool.setValue(rc, 0, BASESIZE+8+1, 11);//reserved field
		
		setCRC(rc);
		return rc;
    }
	
	
    /**
     * AgentAuthenticate Command
     */    
    public byte[] authenticate(String pwd,int deviceID){
		// A null password gives length 0 and no copy: a 56-byte message with the device ID at 40
		// and a zero length byte at 48; len&0xFF keeps only the low 8 bits.
		int len= pwd==null? 0:pwd.length();
		
        
		byte rc[]=new byte[BASESIZE+12+len];
		
		setHeader(rc, 72, 0, 12+len);
		Tool.setValue(rc,deviceID,40,4);
        rc[BASESIZE+4]=(byte)(len&0xFF);        
        if(pwd!=null)
            Tool.setValue(rc,pwd.getBytes(),BASESIZE+8,len);
        		
		setCRC(rc);
        return rc;
	}
	
	/**
     * AgentAuthenticate Command
	 *    Forward command to primary agent, and return data from primary agent.	 
     */    
    public byte[] authenticateOnPrimaryAgent(String pwd,int deviceID){
		int len= pwd==null? 0:pwd.length();
		
        
		byte rc[]=new byte[BASESIZE+12+len];
		
		setHeader(rc, 72, 0, 12+len);
		// Apart from the forwarding bytes for a positive deviceID, the message is identical to
		// authenticate.
		if(deviceID > 0){
			Tool.setValue(rc,deviceID,32,4);
			//set  mustForward to 1.
			Tool.setValue(rc,0x80,39,1);
		}
		Tool.setValue(rc,deviceID,40,4);
        rc[BASESIZE+4]=(byte)(len&0xFF);        
        if(pwd!=null)
            Tool.setValue(rc,pwd.getBytes(),BASESIZE+8,len);
        		
		setCRC(rc);
        return rc;
	}
	
	/**
     * CustomizableFeature Command
     */    
    public byte[] CustomizableFeatures(int opcode, int deviceID){
		// 52 bytes: device ID 40..43, the 2-byte opcode at 44, bytes 46..47 zero and the CRC at
		// 48..51.
		byte rc[]=new byte[BASESIZE+8];
		
		setHeader(rc, 0x202, 0, 8);
		if(deviceID > 0){
			Tool.setValue(rc,deviceID,32,4);
			//set  mustForward to 1.
			Tool.setValue(rc,0x80,39,1);
		}		
		Tool.setValue(rc, deviceID, 40, 4);
        Tool.setValue(rc, opcode, BASESIZE, 2);
        		
		setCRC(rc);
        return rc;
	}
	/**
     * Get agent ip & port, polling time.
     */    
    public byte[] getConfigInfor(){
		// Command 102 with no input, 44 bytes.
		int len=0;
		byte rc[]=new byte[BASESIZE+len];
		
		setHeader(rc,102,0,len);
		setCRC(rc);
		return rc;
		
	}
    /**
     * Tell agent its own password.
     */    
    public byte[] agentAuthenticate(String pwd){
		// No device ID here: the length byte is at 40 and the password at 41, so the input is
		// 1+length bytes and the CRC follows directly. Example: "abc" gives 48 bytes with the CRC
		// at 44..47. pwd must be non-null.
		byte rc[]=new byte[BASESIZE+1+pwd.length()];
		
		setHeader(rc,104,0,1+pwd.length());
		rc[40]=(byte)pwd.length();
		Tool.setValue(rc,pwd.getBytes(),41,pwd.length());
		setCRC(rc);
		return rc;
	}
	/**
     * Update the mapping ip & port and agent host's ip & port.
     *     
     */   

	public byte[] saveConfigInfor(AgentConfigInfor infor, byte proMaj)
	{
		// Protocol 4 and later use a 28-byte input with a 2-byte address length; the header
		// declares the input size of the layout used.
		byte[] rc;
		// Version 2 is 72 bytes: address length at 44, the address from 48 (16 bytes of room
		// before the port at 64), pull at 66, CRC 68..71. Version 1 is 56 bytes: a 4-byte address
		// at 44, port 48, pull 50, CRC 52..55.
		if (proMaj >= 4){
			//version 2
			rc = new byte[BASESIZE+28];
			Tool.setValue(rc,infor.autoIP.length,BASESIZE,2);
			Tool.setValue(rc,infor.autoIP,BASESIZE+4,infor.autoIP.length);
			Tool.setValue(rc,infor.autoPort,BASESIZE+20,2);
			Tool.setValue(rc,infor.pull,BASESIZE+22,2);
		}else{
			//version 1
			rc = new byte[BASESIZE+12];
			Tool.setValue(rc,infor.autoIP,BASESIZE,4);
			Tool.setValue(rc,infor.autoPort,BASESIZE+4,2);
			Tool.setValue(rc,infor.pull,BASESIZE+6,2);
		}
		
		// The header is written once the layout is chosen so that its input size can be derived:
		// 72-44 = 28 or 56-44 = 12. The ssl byte at 40 and the listen port at 42 are common to
		// both layouts.
		setHeader(rc,103,0,rc.length-BASESIZE);
		rc[40]=infor.ssl?(byte)1:(byte)0;
		Tool.setValue(rc,infor.listenPort,42,2);
		setCRC(rc);
		return rc;
	}
    
   
        /**
         * Always uses the version 1 layout, the same bytes as saveConfigInfor(infor, proMaj) with
         * proMaj below 4.
         */
        public byte[] saveConfigInfor(AgentConfigInfor infor){
		int len=12;
		byte rc[]=new byte[BASESIZE+len];
		
		setHeader(rc,103,0,len);
		rc[40]=infor.ssl?(byte)1:(byte)0;
		Tool.setValue(rc,infor.listenPort,42,2);
		Tool.setValue(rc,infor.autoIP,BASESIZE,4);              
		Tool.setValue(rc,infor.autoPort,BASESIZE+4,2);
		Tool.setValue(rc,infor.pull,BASESIZE+6,2);
		setCRC(rc);
		return rc;
	}

     /**
     * Set the agent password.
     */    
        public byte[] setAgentPassWD(String pwd){
		// Same layout as agentAuthenticate under command 105.
		byte rc[]=new byte[BASESIZE+1+pwd.length()];
		
		setHeader(rc,105,0,1+pwd.length());
		rc[40]=(byte)pwd.length();
		Tool.setValue(rc,pwd.getBytes(),41,pwd.length());
		setCRC(rc);
		return rc;
	}
    
    public byte[] setAgentQuickCmd(int id,int opCode){
		// 60 bytes: id at 40, a 2-byte opCode at 44, zeros through 55 and the CRC at 56..59.
		int len=8+8;
		byte rc[]=new byte[BASESIZE+len];	
		setHeader(rc,512,0,len);
        Tool.setValue(rc,id,40,4);
	    Tool.setValue(rc,opCode,BASESIZE,2);
		setCRC(rc);
		return rc;
	}
        
    public byte[] setAgentImmediatelyReturnCmd(int id,int opCode,byte[] assignCmd){
		// Output and input size are both 16+n. QuickCmdOffset is the absolute byte 56
		// (BASESIZE+12), stored at 50..51 next to the command length at 48..49; the command is
		// copied from 56. Example: n=8 gives 68 bytes, command 56..63 and CRC 64..67.
		int len=8+8+assignCmd.length;
		byte rc[]=new byte[BASESIZE+len];	
		int QuickCmdOffset=BASESIZE+12;
        
		setHeader(rc,0x51,8+8+assignCmd.length,8+8+assignCmd.length);
        Tool.setValue(rc,id,40,4);
	    Tool.setValue(rc,opCode,BASESIZE,1);
        Tool.setValue(rc,assignCmd.length,BASESIZE+4,2);
        Tool.setValue(rc,QuickCmdOffset,BASESIZE+6,2);
        Tool.setValue(rc,assignCmd,QuickCmdOffset,assignCmd.length);
        
		setCRC(rc);
		return rc;
	}
   
    public byte[] getAgentImmediatelyReturnCmd(int id,int opCode,int cmdIndex){
		// 64 input bytes, 108 in total, with an output size of 64 too; apart from the id, only
		// opCode at 44 and cmdIndex at 45 are set.
		int len=8+8+48;
		byte rc[]=new byte[BASESIZE+len];
		setHeader(rc,0x51,8+8+48,8+8+48);
        Tool.setValue(rc,id,40,4);
	    Tool.setValue(rc,opCode,BASESIZE,1);
        Tool.setValue(rc,cmdIndex,BASESIZE+1,1);

		setCRC(rc);
		return rc;
	}
    
    public byte[] pullEventPeriod(int id,int period){		
		int len=8;
		byte rc[]=new byte[BASESIZE+len];
		
		// 52 bytes: id 40..43, a 2-byte period at 44, CRC 48..51.
		setHeader(rc,101,0,len);
	
		Tool.setValue(rc,id,40,4);
		Tool.setValue(rc,period,BASESIZE,2);
    	
		setCRC(rc);
		return rc;
	}
    
    public byte[] reset(int op){
		int len=4;
		byte rc[]=new byte[BASESIZE+len];

		// 48 bytes with a 2-byte op at 40; 42..43 stay zero.
		setHeader(rc, 97, 0, len);
		Tool.setValue(rc,op,40,2);
		setCRC(rc);
		return rc;
	}
    /**
     * Command 129 with no input, 44 bytes.
     */
    public byte[] getHostSCSIDeviceList(){
	int len=0;
	byte rc[]=new byte[BASESIZE+len];
        
	setHeader(rc, 129, 0, len);
	setCRC(rc);
	return rc;
	}
    
        public byte[] getHostSCSIDeviceInfor(int path,int id,int lun){
	int len=4;
	byte rc[]=new byte[BASESIZE+len];

	// 0x82 is 130; path, id and lun take single bytes at 40, 41 and 42.
	setHeader(rc, 0x82, 0, len);
        Tool.setValue(rc,path,40,1);
        Tool.setValue(rc,id,41,1);
        Tool.setValue(rc,lun,42,1);
        
	setCRC(rc);
	return rc;
	}

        public byte[] proxyKeyAuthenticate(byte[] key){
	// The key length byte sits at 40 and the key is copied to 44. Example: a 16-byte key gives 64
	// bytes, key 44..59 and CRC 60..63.
	int len=4+key.length;
	byte rc[]=new byte[BASESIZE+len];

	setHeader(rc, 0x75, 0, len);    
        Tool.setValue(rc,key.length,40,1);
        System.arraycopy(key,0,rc,BASESIZE,key.length);
	setCRC(rc);
	return rc;
	}
    
        public byte[] cmdOnNRC(boolean pause,int sec){
	int len=4;
	byte rc[]=new byte[BASESIZE+len];

	// pause picks command 134, otherwise 135; sec takes 2 bytes at 40.
	setHeader(rc,pause?134:135,0,len);
        Tool.setValue(rc,sec,40,2);
	setCRC(rc);
	return rc;
	}
        
        public byte[] getHostDirView(String dir,int type){
	// Directory length 2 bytes at 40, type at 42, directory bytes from 44. Example: "/tmp" gives
	// 52 bytes, directory 44..47 and CRC 48..51.
	int len=4+dir.length();
	byte rc[]=new byte[BASESIZE+len];

	setHeader(rc,0x76,0,len);
        Tool.setValue(rc,dir.length(),40,2);
        Tool.setValue(rc,type,42,1);
        System.arraycopy(dir.getBytes(),0,rc,BASESIZE,dir.length());
	setCRC(rc);
	return rc;
	}
        
        public byte[] getHostName(){
	int len=0;
	byte rc[]=new byte[BASESIZE+len];
        
	// Command 131 with no input, 44 bytes.
	setHeader(rc, 131, 0, len);
	setCRC(rc);
	return rc;
	}
    
        public byte[] pauseScanScsi(int sec){
	int len=8;
	byte rc[]=new byte[BASESIZE+len];

	// 52 bytes: sec in 4 bytes at 40, zeros 44..47, CRC 48..51.
	setHeader(rc,145,0,len);
        Tool.setValue(rc,sec,40,4);
	setCRC(rc);
	return rc;
	}
        
        public byte[] getAllDevices(int type){
		int len=4;
		byte rc[]=new byte[BASESIZE+len];

                // The type byte at 40 is set before setHeader, which writes only bytes 0..23, so
                // it survives. Command 80 is also used by getInbandDiscovery with a different
                // input.
                rc[40]=(byte)type;
		setHeader(rc,80,0,len);
		setCRC(rc);
		return rc;
	}
        
        public byte[] addPrimary(String ip,int port){
		int len=8;
		byte rc[]=new byte[BASESIZE+len];

                // Address from Tool.getIpByte at 40..43, port at 44..45, command 0x53; addProxy
                // below sends only the address under 0x54.
                Tool.setValue(rc,Tool.getIpByte(ip),40,4);
                Tool.setValue(rc,port,BASESIZE,2);
		setHeader(rc,0x53,0,len);

		setCRC(rc);
		return rc;
	}
        
        
        public byte[] addProxy(String ip){
		int len=8;
		byte rc[]=new byte[BASESIZE+len];

                // 52 bytes with the address at 40..43 and zeros at 44..47.
                Tool.setValue(rc,Tool.getIpByte(ip),40,4);
		setHeader(rc,0x54,0,len);
		setCRC(rc);
		return rc;
	}
        
        public byte[] getAuthenticateKey(String pwd,int index){
		// index at 44, password length at 48, password from 52. Example: "pw" gives 58 bytes,
		// password 52..53 and CRC 54..57.
		int len=4+8+pwd.length();
		byte rc[]=new byte[BASESIZE+len];
                Tool.setValue(rc,index,BASESIZE,1);
                Tool.setValue(rc,pwd.length(),BASESIZE+4,1);
                System.arraycopy(pwd.getBytes(),0,rc,BASESIZE+8,pwd.length());
		setHeader(rc,0x55,0,len);
		setCRC(rc);
		return rc;
	}
	
	
         public byte[] getDevicePage(int uid,int page,int subpage){		
		int len=8;
		byte rc[]=new byte[BASESIZE+len];

                // uid 40..43, page 44, subpage 45; command 87 is shared with getSupportFeatureMap.
                Tool.setValue(rc,uid,40,4);
                Tool.setValue(rc,page,BASESIZE,1);
                Tool.setValue(rc,subpage,BASESIZE+1,1);
		setHeader(rc,87,0,len);
		setCRC(rc);
		return rc;
	}
         
         public byte[] getDeviceErrInfo(int major,int minor,int dataType){		
            int inputSize=8;
            byte[] rc=new byte[BASESIZE+inputSize];
            // major 40, minor 41, dataType 44; 52 bytes with the CRC at 48..51.
            Tool.setValue(rc,major,40,1);
            Tool.setValue(rc,minor,41,1);
            Tool.setValue(rc,dataType,BASESIZE,1);
            setHeader(rc,88,0,inputSize);
            setCRC(rc);
            return rc;
	}
	
             
	public byte[] snapshotLogin(String userName,String pwd) {
		// Example: user "ab" and password "xyz" give 2+3+20 = 25 bytes: lengths at 8 and 12,
		// offsets 16 and 18 at 10 and 14, name at 16..17, password at 18..20, CRC at 21..24. No
		// setHeader call, so the id counter is untouched.
		int userNameLen = userName.length();
		int pwdLen = pwd.length();
		int proMaj=0,proMin=0;
		
        byte rc[]=new byte[SNAPSHOT_BASESIZE+4+userNameLen+pwdLen+8];
		Tool.setValue(rc,0,0,2);	//opcode=0
		rc[2]=(byte)0xFA;
		rc[3]=(byte)0xFD;
		rc[4]=(byte)proMaj;
		rc[5]=(byte)proMin;
		
		Tool.setValue(rc,1,6,2);	//cmdType=0x1

		Tool.setValue(rc,userNameLen,SNAPSHOT_BASESIZE,2);
		// Stored offsets are absolute: user name at 16, password right after it.
		Tool.setValue(rc,SNAPSHOT_BASESIZE+8,SNAPSHOT_BASESIZE+2,2);
		Tool.setValue(rc,pwdLen,SNAPSHOT_BASESIZE+4,2);
		Tool.setValue(rc,SNAPSHOT_BASESIZE+8+userNameLen,SNAPSHOT_BASESIZE+6,2);
		
		Tool.setValue(rc,userName.getBytes(),SNAPSHOT_BASESIZE+8,userNameLen);
		Tool.setValue(rc,pwd.getBytes(),SNAPSHOT_BASESIZE+8+userNameLen,pwdLen);
		
		setCRC(rc);
        return rc;
	}
	
	public byte[] snapshotGetHostVolume()
	{
		int proMaj=0,proMin=0;

        // 12 bytes: the 8-byte snapshot header with cmdType 2 and the CRC at 8..11.
        byte rc[]=new byte[SNAPSHOT_BASESIZE+4];
		Tool.setValue(rc,0,0,2);	//opcode=0
		rc[2]=(byte)0xFA;
		rc[3]=(byte)0xFD;
		rc[4]=(byte)proMaj;
		rc[5]=(byte)proMin;
		
		Tool.setValue(rc,2,6,2);	//cmdType=0x2
		
		setCRC(rc);
        return rc;
	}
	
	public byte[] snapshotGetVolPartition(int ctlrSN,int uid)
	{
		int proMaj=0,proMin=0;

        // 24 bytes: ctlrSN 8..11, the int uid in an 8-byte field at 12..19, CRC 20..23.
        byte rc[]=new byte[SNAPSHOT_BASESIZE+4+4+8];
		Tool.setValue(rc,0,0,2);	//opcode=0
		rc[2]=(byte)0xFA;
		rc[3]=(byte)0xFD;
		rc[4]=(byte)proMaj;
		rc[5]=(byte)proMin;
		
		Tool.setValue(rc,3,6,2);	//cmdType=0x3
		Tool.setValue(rc,ctlrSN,SNAPSHOT_BASESIZE,4);
		Tool.setValue(rc,uid,SNAPSHOT_BASESIZE+4,8);
		
		setCRC(rc);
        return rc;
	}
	
	public byte[] snapshotSetVolPartition(int ctlrSN,int uid,int partCnt)
	{
		int proMaj=0,proMin=0;

        // 28+4*partCnt bytes: count at 20..21, zero at 22..23, then one 2-byte zero per partition
        // at 24+2i, with the CRC in the last four bytes. Example: partCnt 3 gives 40 bytes,
        // entries 24..29 and CRC 36..39.
        byte rc[]=new byte[SNAPSHOT_BASESIZE+4+8+partCnt*4+8];
		Tool.setValue(rc,0,0,2);	//opcode=0
		rc[2]=(byte)0xFA;
		rc[3]=(byte)0xFD;
		rc[4]=(byte)proMaj;
		rc[5]=(byte)proMin;
		
		Tool.setValue(rc,4,6,2);	//cmdType=0x4
		
		Tool.setValue(rc,ctlrSN,SNAPSHOT_BASESIZE,4);
		Tool.setValue(rc,uid,SNAPSHOT_BASESIZE+4,8);
		Tool.setValue(rc,partCnt,SNAPSHOT_BASESIZE+4+8,2);
		Tool.setValue(rc,0,SNAPSHOT_BASESIZE+4+8+2,2);
		for(int i=0;i<partCnt;i++)
		{
			Tool.setValue(rc,0,SNAPSHOT_BASESIZE+4+8+2+2+i*2,2);
		}
		
		setCRC(rc);
        return rc;
	}
	
	public byte[] snapshotGetHostSideDBSetting(int sIndex){
		int proMaj=0,proMin=0;

        // 16 bytes: sIndex 8..9, zero 10..11, CRC 12..15.
        byte rc[]=new byte[SNAPSHOT_BASESIZE+8];
		Tool.setValue(rc,0,0,2);	//opcode=0
		rc[2]=(byte)0xFA;
		rc[3]=(byte)0xFD;
		rc[4]=(byte)proMaj;
		rc[5]=(byte)proMin;
		
		Tool.setValue(rc,8,6,2);	//cmdType=0x8
		Tool.setValue(rc,sIndex,8,2);
		Tool.setValue(rc,0,10,2);	//reserved for alignment
		
		setCRC(rc);
        return rc;
	}
	/*** Ping() ***/
	public byte[] Ping()
	{
		// Command 3000 with sub-code 0x0F01 at 40..41 and a fixed output size of 4. The 3000
		// builders below differ by sub-codes 0x0F02 to 0x0F0B and by any UIDs from 44; the
		// header's input size counts the 4 sub-code bytes.
		final int code = 0x0F01;
		int inputSize=4;
		
		byte rc[]=new byte[BASESIZE+inputSize];
		setHeader(rc,3000,4,inputSize);
		
		Tool.setValue(rc,code,40,2);
		Tool.setValue(rc,0,42,2);	// reserved
		
		setCRC(rc);
		return rc;
	}
	
	/*** ListLun() ***/
	public byte[] ListLun(int outputSize)
	{
		final int code = 0x0F02;
		int inputSize=4;
		
		byte rc[]=new byte[BASESIZE+inputSize];
		setHeader(rc,3000,outputSize,inputSize);

		Tool.setValue(rc,code,40,2);
		Tool.setValue(rc,0,42,2);	// reserved
		
		
		setCRC(rc);
		return rc;
	}
	
	
	/*** ListMd() ***/
	public byte[] ListMd(int outputSize)
	{
		final int code = 0x0F03;
		int inputSize=4;
		
		byte rc[]=new byte[BASESIZE+inputSize];
		setHeader(rc,3000,outputSize,inputSize);

		Tool.setValue(rc,code,40,2);
		Tool.setValue(rc,0,42,2);	// reserved
		
		setCRC(rc);
		return rc;
	}
	
	/*** MakeMd(uidOfLUN) ***/
	public byte[] MakeMd(long uidOfLUN)
	{
		final int code = 0x0F04;
		final int inputSize=8;
		
		// Input 4+8 = 12 bytes, 56 in total: UID 44..51, CRC 52..55; output 8. DeleteMd below uses
		// the same shape.
		byte rc[]=new byte[BASESIZE+4+inputSize];
		setHeader(rc,3000,8,inputSize+4);

		
		Tool.setValue(rc,code,40,2);
		Tool.setValue(rc,0,42,2);	// reserved
		Tool.setValue(rc,uidOfLUN,BASESIZE,inputSize);
		
		setCRC(rc);
		return rc;
	}
	
	/*** DeleteMd(uidOfMD) ***/
	public byte[] DeleteMd(long uidOfMD)
	{
		final int code = 0x0F05;
		final int inputSize=8;
		
		byte rc[]=new byte[BASESIZE+4+inputSize];
		setHeader(rc,3000,8,inputSize+4);

		
		Tool.setValue(rc,code,40,2);
		Tool.setValue(rc,0,42,2);	// reserved
		Tool.setValue(rc,uidOfMD,BASESIZE,inputSize);
		
		setCRC(rc);
		return rc;
	}
	
	/*** AddPath(uidOfMD,uidOfLUN) ***/
	public byte[] AddPath(long uidOfMD,long uidOfLUN)
	{
		final int code = 0x0F06;
		final int inputSize=8+8;
		
		// Two UIDs at 44..51 and 52..59, 64 bytes, CRC 60..63; RemovePath has the same layout.
		byte rc[]=new byte[BASESIZE+4+inputSize];
		setHeader(rc,3000,8,inputSize+4);

		
		Tool.setValue(rc,code,40,2);
		Tool.setValue(rc,0,42,2);	// reserved
		Tool.setValue(rc,uidOfMD,BASESIZE,8);
		Tool.setValue(rc,uidOfLUN,BASESIZE+8,8);
		
		setCRC(rc);
		return rc;
	}
	
	/*** RemovePath(uidOfMD,uidOfLUN) ***/
	public byte[] RemovePath(long uidOfMD,long uidOfLUN)
	{
		final int code = 0x0F07;
		final int inputSize=8+8;
		
		byte rc[]=new byte[BASESIZE+4+inputSize];
		setHeader(rc,3000,8,inputSize+4);

		
		Tool.setValue(rc,code,40,2);
		Tool.setValue(rc,0,42,2);	// reserved
		Tool.setValue(rc,uidOfMD,BASESIZE,8);
		Tool.setValue(rc,uidOfLUN,BASESIZE+8,8);
		
		setCRC(rc);
		return rc;
	}
	
	/*** SetDisk(uidOfMD,uidOfLUN,state) ***/
	public byte[] SetDisk(long uidOfMD,long uidOfLUN,int state)
	{
		final int code = 0x0F08;
		final int inputSize=8+8+4;
		
		// state takes 60..63 after the two UIDs; 68 bytes with the CRC at 64..67.
		byte rc[]=new byte[BASESIZE+4+inputSize];
		setHeader(rc,3000,8,inputSize+4);

		
		Tool.setValue(rc,code,40,2);
		Tool.setValue(rc,0,42,2);	// reserved
		Tool.setValue(rc,uidOfMD,BASESIZE,8);
		Tool.setValue(rc,uidOfLUN,BASESIZE+8,8);
		Tool.setValue(rc,state,BASESIZE+8+8,4);
		
		setCRC(rc);
		return rc;
	}
	
	/*** SetLB(uidOfMD,lbPolicy) ***/
	public byte[] SetLB(long uidOfMD,int lbPolicy)
	{
		final int code = 0x0F09;
		final int inputSize=8+4;
		
		// Policy at 52..55 after the 8-byte UID; 60 bytes with the CRC at 56..59.
		byte rc[]=new byte[BASESIZE+4+inputSize];
		setHeader(rc,3000,8,inputSize+4);

		
		Tool.setValue(rc,code,40,2);
		Tool.setValue(rc,0,42,2);	// reserved
		Tool.setValue(rc,uidOfMD,BASESIZE,8);
		Tool.setValue(rc,lbPolicy,BASESIZE+8,4);
		
		setCRC(rc);
		return rc;
	}
	
	/*** GetStatistics() ***/
	public byte[] getStatistics(int outputSize)
	{
		final int code = 0x0F0A;
		int inputSize=4;
		
		byte rc[]=new byte[BASESIZE+inputSize];
		setHeader(rc,3000,outputSize,inputSize);

		Tool.setValue(rc,code,40,2);
		Tool.setValue(rc,0,42,2);	// reserved
		
		
		setCRC(rc);
		return rc;
	}
	
	/*** GetDriverVersion() ***/
	public byte[] getDriverVersion()
	{
		final int code = 0x0F0B;
		int inputSize=4;
		
		byte rc[]=new byte[BASESIZE+inputSize];
		// Output size is fixed at 52 here; the other 3000 queries take it from the caller or use 4
		// or 8.
		setHeader(rc,3000,52,inputSize);

		Tool.setValue(rc,code,40,2);
		Tool.setValue(rc,0,42,2);	// reserved
		
		setCRC(rc);
		return rc;
	}

    /**
     * Check support vds api?
	*/
    public byte[] vdsSupport() {
        // Command 133 with no input: header and CRC only, 44 bytes.
        byte  rc[]=new byte[BASESIZE+0];


        setHeader(rc, 133, 0, 0);
        setCRC(rc);
        return rc;
    }
	
	
	/************ Header setting ****************/
	private void setHeader(byte[] out,int op,int outputSize,int inputSize){
        
        // Writes only bytes 0..5 and 12..23 (40 goes to 2..3, the offset where input begins).
        // Bytes 6..11 and 24..39 keep what the array held, so builders may fill input fields or
        // bytes 32..39 before or after this call.
        out[0]=(byte) 0xFA;
		out[1]=(byte) 0xAE;
		Tool.setValue(out,40,2,2);
		Tool.setValue(out,op,4,2);
        
            // Zero is skipped: the first message of an object carries 1, the next 2, and so on.
            if(id==0)
                id=1;
            
		    Tool.setValue(out,id++,12,4);
        
		// inputSize must equal the array length minus BASESIZE for the CRC to land right after the
		// input.
		Tool.setValue(out,outputSize,16,4);
		Tool.setValue(out,inputSize,20,4);
	}
    
    /**
     * Same as setHeader, plus the forwarding bytes 32..35 and 39 for any nonzero deviceID,
     * negative ones included, whereas the inline blocks elsewhere test deviceID > 0.
     */
    private void setPrimaryHeader(byte[] out,int op,int outputSize,int inputSize,int deviceID){
        out[0]=(byte) 0xFA;
		out[1]=(byte) 0xAE;
		Tool.setValue(out,40,2,2);
		Tool.setValue(out,op,4,2);
            if(id==0)
                id=1;            
		    Tool.setValue(out,id++,12,4);
		Tool.setValue(out,outputSize,16,4);
		Tool.setValue(out,inputSize,20,4);
		if (deviceID!=0)
		{

   		Tool.setValue(out,deviceID,32,4);
   		//set  mustForward to 1.
   		Tool.setValue(out,0x80,39,1);
		}
    }

    /**
     * Must be the last write, since the CRC-32 covers every byte except the final four; bytes
     * written afterwards would not be covered. With useSSL set, the trailer stays zero.
     */
    private void setCRC(byte[] msg)
	{
        if(!useSSL){
		    int len=msg.length-4;
		    CRC32 crc=new  CRC32();
		    crc.update(msg,0,len);
		    long chk=crc.getValue();
		    int i=0;
		    for(i=0; i<4; i++)
		    {
			    // Stores the checksum low byte first: a value of 0x12345678 becomes 0x78, 0x56,
			    // 0x34, 0x12 in the last four bytes.
			    msg[len+i]=(byte) (chk&0xFF);
			    chk=chk>>8;
		    }
        }
	}
	
}
