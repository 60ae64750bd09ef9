/*
 * Runs a staged passthrough command against one disk, chosen by its index in the device's disk
 * list, through four operations: start issues a command and keeps the returned command tag, data
 * posts bytes to it, get reads up to 512 bytes back, and end fetches the sense data and clears the
 * tag. execute splits a command string into tokens, locks the device with the stored password and
 * hands the tokens to passATACmd, which goes through RaidToolLib helpers. passthroughATACmd
 * follows the same steps through this class's own helpers. Those helpers build a function block,
 * wrap it in an 8-byte page, write it with one CDB, read the reply with another and turn the reply
 * status into an IssueScsiCmdException. The static fields diskFWTag and getCmd carry the tag and
 * the get flag between calls, so a start must come before data, get or end.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.IssueScsiCmdException;
import jalterix.data.Disk;
import jalterix.message.CreateEICmd;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tool.Tool;

/**
 * Command raidcmd module 
 *
 */
public class PASSTHROUGH implements ICommand{
	/**
	 * Output formatter taken from the RaidCmd on each execute call; it is used to report a lock
	 * failure.
	 */
	StdOutput stdOP;
	RaidCmd m_raidcmd = null;
	
	/**
	 * @see com.lib.raidcmd.ICommand.execute
	 */
	public int execute( RaidCmd raidcmd , String strParams ){

		stdOP = raidcmd.stdOP;
		Device device = raidcmd.m_device;
		String password = raidcmd.m_strPasswd;
		m_raidcmd = raidcmd;

		int retCode = 0;		
		// Tokens are counted in a first pass so the array can be sized, then collected in a second
		// pass over a fresh matcher on the same input.
		Pattern pat = Pattern.compile(RaidCmd.CmdPattern);
		Matcher mat = pat.matcher(strParams+" ");
		int len = 0;
		int i=0;
		while (mat.find()){
			len++;
			i++;
		}
		String[] arrayParms = new String[len];
		mat.reset();
		mat = pat.matcher(strParams+" ");
		for ( i=0; mat.find();i++){			
			arrayParms[i] = mat.group().trim();
			// A token such as "ab cd" with its enclosing quotes becomes ab cd; quotes are removed
			// only when they sit at both ends.
			if ( arrayParms[i].startsWith("\"") && arrayParms[i].endsWith("\"")){
				arrayParms[i] = arrayParms[i].substring(1, (arrayParms[i].length()-1));
			}
		}	
		
		// Tokenizing happens before this check, so a missing device is reported even when the
		// parameters are malformed.
		if ( device == null )
			return RaidToolLib.DeviceNotConnected( raidcmd );
		
		// lock the device
		try{
			// The lock uses the password held by the RaidCmd; if it fails, result code 13 is
			// printed and returned, and no passthrough step runs.
			device.forceLock( password , 0);
		}catch(AgentException ae){			
			stdOP.setValues("", 1, 13 , "", null , null, null);
			raidcmd.println(stdOP.getOutput());
			return 13;
		}

		// An exception from the passthrough step returns the EI exception result at once, before
		// the unlock below runs.
		try{
			retCode = passATACmd(raidcmd, arrayParms);
		}catch (Exception e){
			return RaidToolLib.EIException( raidcmd );	
		}
		
		// unlock the device
		try {
			// A failed unlock is ignored, so the result of the passthrough step is still returned.
			device.unLock();
		} catch (AgentException e) {
			
		}
		
		return retCode;
	}
	
	/**
	 * Tag of the command opened by the last successful start; 0 means no command is open, and
	 * data, get and end then fail at once.
	 */
	static long diskFWTag = 0;
	/**
	 * Set by a get and cleared by data and end; end uses it to decide whether an empty data post
	 * is needed before the response is fetched.
	 */
	static boolean getCmd = false;
	/**
	 * Sense bytes kept by the last successful end; 64 bytes when they come through
	 * issueSCSIResponseCmd.
	 */
	static byte[] senseData = null;
	
	/**
	 * Reloads all disks before looking up the disk index, and prints any get result instead of
	 * copying it.
	 */
	public static int passATACmd(RaidCmd raidcmd, String[] arrayParms){
		return passATACmd(raidcmd, arrayParms, null , true );
	}
	
	/**
	 * Skips reloading the disks, so it relies on the disk list the device already holds.
	 */
	public static int passATACmdDirect(RaidCmd raidcmd, String[] arrayParms){
		return passATACmd(raidcmd, arrayParms, null , false );
	}
	
	/**
	 * Skips reloading the disks; a get copies its reply into output instead of printing it.
	 */
	public static int passATACmdDirect(RaidCmd raidcmd, String[] arrayParms, byte[] output){
		return passATACmd(raidcmd, arrayParms, output , false );
	}
	
	/**
	 * Expects tokens [0] disk index and [1] operation; start adds [2] CDB hex, [3] total length,
	 * [4] read or write and an optional [5] SATA; data adds [2] offset and [3] hex payload; end
	 * takes no more tokens.
	 */
	public static int passATACmd(RaidCmd raidcmd, String[] arrayParms, byte[] output , boolean init ){
		
		//retrieve the parameters
		int chl = 0;
		int id = 0;
		int lun = 0;
		int idx = 0;
		int diskIdx = 0;
		String scsiCmd = "";
		
		//at least 2 parms
		if ( arrayParms.length < 2 )
			return RaidToolLib.noRequiredParamter( raidcmd );
		
		// Seven or more tokens are refused, and the seventh token is named in the error.
		if ( arrayParms.length > 6 ){			
			return RaidToolLib.invalidParamter( raidcmd, 
					"command_result_invalid_param" , new String[]{arrayParms[6]+""} );
		}
		
		try{						
			diskIdx = Integer.parseInt(arrayParms[idx++]);
			try {
				
				// Reloading the disks first makes the index refer to the current disk list.
				if ( init ){
					raidcmd.m_device.initAllDisks();
				}
				
				// 11 = disk objects
				ArrayList disks = raidcmd.m_device.dataManager.getEIObjects(11);
				// An index past the end is refused here, and a negative one makes get throw, which
				// the catch below reports against the same token.
				if ( diskIdx >= disks.size())
					return RaidToolLib.invalidParamter( raidcmd, 
							"command_result_invalid_param" , new String[]{arrayParms[0]+""} );
				Disk disk = (Disk) disks.get(diskIdx);
				
				// disks in these states cannot take a passthrough command
				if ( disk.getDriveStatus() == 63 
					|| disk.getDriveStatus() == 255
					|| disk.getDriveStatus() == 254)
							return RaidToolLib.invalidStatus( raidcmd , 
									"command_invalid_status_disk" , new String[]{diskIdx+""} );
				
				// The channel and SCSI ID come from the disk object, and the LUN is always 0.
				chl = disk.getLogicalChannelNumber();
				id = disk.getScsiID();
				
			}catch (Exception e){
				return RaidToolLib.invalidParamter( raidcmd, 
						"command_result_invalid_param" , new String[]{arrayParms[0]+""});
			}
			lun = 0;
			
			//control operation:
			scsiCmd = arrayParms[idx++];			
		}catch (Exception e){
			return RaidToolLib.invalidParamter( raidcmd, 
					"command_result_invalid_param" , new String[]{arrayParms[idx]+""} );
		}
					
		byte []transferData = null;
		boolean isWrite = false;
		
		// Operation names are matched without regard to case, so START and start are the same.
		if ( scsiCmd.equalsIgnoreCase("start") ){
			if ( arrayParms.length < 5 )
				return RaidToolLib.noRequiredParamter( raidcmd );
			
			// The old tag is dropped before the new command is issued, so a failed start leaves no
			// command open.
			diskFWTag = 0;
			
			//set the data direction: read or write
			isWrite = false;
			boolean isSATA  = false;
			if ( arrayParms[4].equalsIgnoreCase("read")){
				isWrite = false;
			}else if ( arrayParms[4].equalsIgnoreCase("write")){
				isWrite = true;
			}else{
				return RaidToolLib.invalidParamter( raidcmd, 
						"command_result_invalid_param" , new String[]{arrayParms[4]+""} );
			}

			// A sixth token is allowed only when it is SATA in any case; with five tokens isSATA
			// stays false.
			if ( arrayParms.length == 6 ){				
				if ( !arrayParms[5].equalsIgnoreCase("SATA"))			
					return RaidToolLib.invalidParamter( raidcmd, 
							"command_result_invalid_param" , new String[]{arrayParms[5]+""} );
				isSATA = true;
			}
			
			//retrieve the data and total length
			int len = arrayParms[2].length() / 2;
			// Each pair of hex digits becomes one byte, so "12AB" gives 0x12 0xAB; with an odd
			// number of digits the last one is ignored.
			byte[] data = new byte[len];
			try{
				for ( int i=0;i<len;i++ ){
					data[i] = (byte) Integer.parseInt(arrayParms[2].substring(i*2,(i*2)+2),16);
				}
			}catch (Exception ex){
				return RaidToolLib.invalidParamter( raidcmd, 
						"command_result_invalid_param" , new String[]{arrayParms[2]+""} );
			}
			int totalLength = 0;
			try{
				// The total transfer length must be a decimal integer and is passed to the device
				// unchanged.
				totalLength = Integer.parseInt(arrayParms[3]);
			}catch (Exception ex){
				return RaidToolLib.invalidParamter( raidcmd, 
						"command_result_invalid_param" , new String[]{arrayParms[3]+""} );
			}
			
			// A returned tag of 0 counts as failure, and the 0 is kept in diskFWTag.
			diskFWTag = RaidToolLib.issueSimpleCmd( raidcmd.m_device , chl, id, lun, totalLength , data , isSATA , isWrite );
			if ( diskFWTag == 0 )
				return RaidToolLib.Fail( raidcmd );
		}else if (scsiCmd.equalsIgnoreCase("data")){
			// A data step needs exactly four tokens: disk, operation, offset and hex payload.
			if ( arrayParms.length < 4 )
				return RaidToolLib.noRequiredParamter( raidcmd );
			if ( arrayParms.length > 4 )
				return RaidToolLib.invalidParamter( raidcmd, 
						"command_result_invalid_param" , new String[]{arrayParms[4]+""} );
		
			//reset the flag
			getCmd = false;
			
			// A data post is refused when no start has opened a command.
			if ( diskFWTag == 0 )
				return RaidToolLib.Fail( raidcmd );
			
			int offset = 0;
			try{
				offset =  Integer.parseInt(arrayParms[2]);
			}catch (Exception ex){
				return RaidToolLib.invalidParamter( raidcmd, 
						"command_result_invalid_param" , new String[]{arrayParms[2]+""} );
			}
			
			//retrieve the data
			int len = arrayParms[3].length() / 2;
			// The payload is decoded the same way as the CDB in start, two hex digits per byte.
			transferData = new byte[len];
			try{
				for ( int i=0;i<len;i++ ){
					transferData[i] = (byte) Integer.parseInt(arrayParms[3].substring(i*2,(i*2)+2),16);
				}
			}catch (Exception ex){
				return RaidToolLib.invalidParamter( raidcmd, 
						"command_result_invalid_param" , new String[]{arrayParms[3]+""} );
			}
			
			// The bytes are posted at the given offset of the open command's transfer.
			if ( !RaidToolLib.issueSCSISendCmd( raidcmd.m_device , diskFWTag , offset, transferData ) )
				return RaidToolLib.Fail( raidcmd );
		}else if ( scsiCmd.equalsIgnoreCase("get")){
			//check for the retrieve data
			if ( diskFWTag == 0 )
				return RaidToolLib.Fail( raidcmd );
			byte[] out = null;
			// Without a caller buffer the reply is printed; with one, the smaller of the two
			// lengths is copied and the rest of the buffer is left as it was.
			if ( output == null ){
				out = RaidToolLib.issueSCSIRecvCmd( raidcmd.m_device , diskFWTag ,  0 );
				RaidToolLib.formatOutput(raidcmd, out);			
			}else{
				out = RaidToolLib.issueSCSIRecvCmd( raidcmd.m_device , diskFWTag ,  0 );
				if ( out != null )
					System.arraycopy(out, 0, output, 0, Math.min(out.length, output.length));
			}
			// The flag is set even when no reply came back, so a following end skips the empty
			// data post.
			getCmd = true;
		}else if ( scsiCmd.equalsIgnoreCase("end")){
			//retrieve the sense data
			if ( arrayParms.length >= 3 )
				return RaidToolLib.invalidParamter( raidcmd, 
						"command_result_invalid_param" , new String[]{arrayParms[2]+""} );
			
			// When no get came after the last data post, an empty post is sent first, and end
			// fails if that post fails.
			if ( !getCmd ){
				if ( !RaidToolLib.issueSCSISendCmd( raidcmd.m_device , diskFWTag , 0, null ) )
					return RaidToolLib.Fail( raidcmd , "command_send_zero_command" , null );
			}
			// The tag and flag are cleared only after the sense data is fetched, so a failed
			// response leaves the command open for another end.
			senseData = RaidToolLib.issueSCSIResponseCmd( raidcmd.m_device , diskFWTag  );
			if ( senseData == null )
				return RaidToolLib.Fail( raidcmd , "command_get_response" , null );
			diskFWTag = 0;
			getCmd = false;
		}else{
			return RaidToolLib.invalidParamter( raidcmd, 
					"command_result_invalid_param" , new String[]{scsiCmd+""} );
		}
		
		return RaidToolLib.Successful( raidcmd );
	}
		
	/**
	 * Skips reloading the disks and prints any get result.
	 */
	public static int passthroughATACmd(RaidCmd raidcmd, String[] arrayParms){
		return passthroughATACmd(raidcmd, arrayParms, null , false);
	}
	
	/**
	 * Takes the same tokens and checks as passATACmd, but issues every step through this class's
	 * own helpers with the disk's channel, ID and LUN 0.
	 */
	public static int passthroughATACmd(RaidCmd raidcmd, String[] arrayParms, byte[] output , boolean init){
		
		//retrieve the parameters
		int chl = 0;
		int id = 0;
		int lun = 0;
		int idx = 0;
		int diskIdx = 0;
		String scsiCmd = "";
		
		//at least 2 parms
		if ( arrayParms.length < 2 )
			return RaidToolLib.noRequiredParamter( raidcmd );
		
		if ( arrayParms.length > 6 ){			
			return RaidToolLib.invalidParamter( raidcmd, 
					"command_result_invalid_param" , new String[]{arrayParms[6]+""} );
		}
		
		try{						
			diskIdx = Integer.parseInt(arrayParms[idx++]);
			try {
				
				if ( init ){
					raidcmd.m_device.initAllDisks();
				}
				
				// 11 = disk objects
				ArrayList disks = raidcmd.m_device.dataManager.getEIObjects(11);
				if ( diskIdx >= disks.size())
					return RaidToolLib.invalidParamter( raidcmd, 
							"command_result_invalid_param" , new String[]{arrayParms[0]+""} );
				Disk disk = (Disk) disks.get(diskIdx);
				
				// disks in these states cannot take a passthrough command
				if ( disk.getDriveStatus() == 63 
					|| disk.getDriveStatus() == 255
					|| disk.getDriveStatus() == 254)
							return RaidToolLib.invalidStatus( raidcmd , 
									"command_invalid_status_disk" , new String[]{diskIdx+""} );
				
				chl = disk.getLogicalChannelNumber();
				id = disk.getScsiID();
				
			}catch (Exception e){
				return RaidToolLib.invalidParamter( raidcmd, 
						"command_result_invalid_param" , new String[]{arrayParms[0]+""});
			}
			lun = 0;
			
			//control operation:
			scsiCmd = arrayParms[idx++];			
		}catch (Exception e){
			return RaidToolLib.invalidParamter( raidcmd, 
					"command_result_invalid_param" , new String[]{arrayParms[idx]+""} );
		}
					
		byte []transferData = null;
		boolean isWrite = false;
		
		if ( scsiCmd.equalsIgnoreCase("start") ){
			if ( arrayParms.length < 5 )
				return RaidToolLib.noRequiredParamter( raidcmd );

			diskFWTag = 0;

			//set the data direction: read or write
			isWrite = false;
			boolean isSATA = false;
			if ( arrayParms[4].equalsIgnoreCase("read")){
				isWrite = false;
			}else if ( arrayParms[4].equalsIgnoreCase("write")){
				isWrite = true;
			}else{
				return RaidToolLib.invalidParamter( raidcmd, 
						"command_result_invalid_param" , new String[]{arrayParms[4]+""} );
			}
			
			if ( arrayParms.length == 6 ){				
				if ( !arrayParms[5].equalsIgnoreCase("SATA"))			
					return RaidToolLib.invalidParamter( raidcmd, 
							"command_result_invalid_param" , new String[]{arrayParms[5]+""} );
				isSATA = true;
			}

			//retrieve the data and total length
			int len = arrayParms[2].length() / 2;
			byte[] data = new byte[len];
			try{
				for ( int i=0;i<len;i++ ){
					data[i] = (byte) Integer.parseInt(arrayParms[2].substring(i*2,(i*2)+2),16);
				}
			}catch (Exception ex){
				return RaidToolLib.invalidParamter( raidcmd, 
						"command_result_invalid_param" , new String[]{arrayParms[2]+""} );
			}
			int totalLength = 0;
			try{
				totalLength = Integer.parseInt(arrayParms[3]);
			}catch (Exception ex){
				return RaidToolLib.invalidParamter( raidcmd, 
						"command_result_invalid_param" , new String[]{arrayParms[3]+""} );
			}
			// The command timeout is passed as 0.
			diskFWTag = issueSimpleCmd( raidcmd.m_device , chl, id, lun, totalLength , data , 0 , isSATA , isWrite );
			if ( diskFWTag == 0 )
				return RaidToolLib.Fail( raidcmd );
		}else if (scsiCmd.equalsIgnoreCase("data")){
			if ( arrayParms.length < 4 )
				return RaidToolLib.noRequiredParamter( raidcmd );
			if ( arrayParms.length > 4 )
				return RaidToolLib.invalidParamter( raidcmd, 
						"command_result_invalid_param" , new String[]{arrayParms[4]+""} );
		
			//reset the flag
			getCmd = false;
			
			if ( diskFWTag == 0 )
				return RaidToolLib.Fail( raidcmd );
			
			int offset = 0;
			try{
				offset =  Integer.parseInt(arrayParms[2]);
			}catch (Exception ex){
				return RaidToolLib.invalidParamter( raidcmd, 
						"command_result_invalid_param" , new String[]{arrayParms[2]+""} );
			}
			
			//retrieve the data
			int len = arrayParms[3].length() / 2;
			transferData = new byte[len];
			try{
				for ( int i=0;i<len;i++ ){
					transferData[i] = (byte) Integer.parseInt(arrayParms[3].substring(i*2,(i*2)+2),16);
				}
			}catch (Exception ex){
				return RaidToolLib.invalidParamter( raidcmd, 
						"command_result_invalid_param" , new String[]{arrayParms[3]+""} );
			}
			
			// Retried while the device reports busy; any other failure ends the data step.
			if ( !issueSCSISendCmd( raidcmd.m_device , chl, id, lun, diskFWTag , offset, transferData ))
				return RaidToolLib.Fail( raidcmd );
		}else if ( scsiCmd.equalsIgnoreCase("get")){
			//check for the retrieve data
			if ( diskFWTag == 0 )
				return RaidToolLib.Fail( raidcmd );
			byte[] out = null;
			if ( output == null ){
				out = issueSCSIRecvCmd( raidcmd.m_device , chl, id, lun, diskFWTag ,  0 );
				RaidToolLib.formatOutput(raidcmd, out);			
			}else{
				out = issueSCSIRecvCmd( raidcmd.m_device , chl, id, lun, diskFWTag ,  0 );
				if ( out != null )
					System.arraycopy(out, 0, output, 0, Math.min(out.length, output.length));
			}
			getCmd = true;
		}else if ( scsiCmd.equalsIgnoreCase("end")){
			//retrieve the sense data
			if ( arrayParms.length >= 3 )
				return RaidToolLib.invalidParamter( raidcmd, 
						"command_result_invalid_param" , new String[]{arrayParms[2]+""} );
			
			if ( !getCmd ){
				if ( !issueSCSISendCmd( raidcmd.m_device , chl, id, lun, diskFWTag , 0, null ) )
					return RaidToolLib.Fail( raidcmd , "command_send_zero_command" , null );
			}
			senseData = issueSCSIResponseCmd( raidcmd.m_device , chl, id, lun, diskFWTag  );
			if ( senseData == null )
				return RaidToolLib.Fail( raidcmd , "command_get_response" , null );
			diskFWTag = 0;
			getCmd = false;
		}else{
			return RaidToolLib.invalidParamter( raidcmd, 
					"command_result_invalid_param" , new String[]{scsiCmd+""} );
		}
		
		return RaidToolLib.Successful( raidcmd );
	}
	

	/**
	 * The page length in bytes 2 and 3 counts the page minus its first four bytes. For a 40-byte
	 * block: length 48, page length 44 (bytes 0 and 44), and CDB bytes 3 and 4 are 0 and 48.
	 */
	private static boolean writeAEICmd(Device dev, int chl, int id, int lun, byte[] eicmd, boolean issata) throws Exception{
		
		// 8-byte wrapper header followed by the EI command
		byte[] senddiag = new byte[8 + eicmd.length ];
		int i;
	    int length = senddiag.length;   
	    //prepare the agent trying to send to target LUN
	    for( i=0; i<eicmd.length; i++)
	    	senddiag[i+8] = eicmd[i];
	    
	    senddiag[0] = (byte) 0xC1;     		  //Control page code
	    senddiag[1] = (byte) 0;				  //reserved
	    senddiag[2] = (byte) (((length-4)/256)%256);//page length
	    senddiag[3] = (byte) ((length-4)%256);	  //page length
	    senddiag[4] = (byte) (1);				//function
	    senddiag[5] = (byte) 0;
	    senddiag[6] = (byte) (0);
	    senddiag[7] = (byte) (0);
	    
	    // The 6-byte CDB carries the whole page length, high byte in byte 3 and low byte in byte
	    // 4.
	    byte[] cdb = new byte[6];
	    cdb[0] = (byte) 0x1D;		//agent->send diag
	    cdb[1] = (byte) 0x10;
	    cdb[2] = (byte) 0x00;
	    cdb[3] = (byte) ((length/256)%256);
	    cdb[4] = (byte) ((length%256));
	    cdb[5] = 0;

	    return RaidToolLib.writeDisk( dev, chl, id, lun, cdb, senddiag );
	}
	
	/**
	 * The page is 8 + 512 = 520 bytes, so the page length is 518, written as bytes 2 and 6, and
	 * CDB bytes 3 and 4 become 2 and 8; the read itself asks for 512 bytes.
	 */
	private static byte[] readAEICmd(Device dev, int chl, int id, int lun, boolean issata) throws Exception{
		 
		//result
		byte[] buffer = new byte[512];
		byte[] recvdiag = new byte[8 + buffer.length];	
	    int length = recvdiag.length;
	    
	    //prepare the agent trying to send to target LUN	    
	    recvdiag[0] = (byte) 0xC1;     		  //Control page code
	    recvdiag[1] = (byte) 0;				  //reserved
	    recvdiag[2] = (byte) (((length-3+1)/256)%256);//page length
	    recvdiag[3] = (byte) ((length-3+1)%256);	  //page length
	    recvdiag[4] = (byte) (1);				//function
	    recvdiag[5] = (byte) 0;
	    recvdiag[6] = (byte) (0);
	    recvdiag[7] = (byte) (0);
	
	    byte[] cdb = new byte[6];
	    //prepare the CDB command
	    cdb[0] = (byte) 0x1C;		//pass through the command
	    cdb[1] = (byte) 0x00;
	    cdb[2] = (byte) 0x00;
	    cdb[3] = (byte) ((length/256)%256);
	    cdb[4] = (byte) ((length%256));
	    cdb[5] = (byte) 0;

		byte[] output = RaidToolLib.readDisk( dev, chl, id, lun, cdb, 512 );	    	    
	    
		return output;
	}
	
	
	/**
	 * Sends the function block, and only after a successful write reads the reply.
	 */
	public static byte[] passthroughAEICmd(Device dev, int chl, int id, int lun, byte[] eicmd){
		byte[] output = null;
		try{
			if ( writeAEICmd(dev, chl, id, lun, eicmd, true) )
				output = readAEICmd(dev, chl, id, lun, true );
			// If the write fails or the read returns nothing, the result is null.
			if ( output == null )
				return null;
			// strip the 8-byte wrapper header
			byte[] tmp = new byte[ output.length - 8 ];
			// The first 8 bytes of the reply are the page header, so the function reply starts at
			// byte 0 of the returned array.
			for ( int i=0;i<output.length - 8;i++ )
				tmp[i] = output[i + 8];
			return tmp;
		}catch (Exception e){
			// If an exception is thrown, whatever was read so far is returned, still holding its
			// header.
			return output;
		}		
	}
	
	/**
	 * Loops until the device accepts the command. Status 1 or I/O status 0xFFFF waits 100 ms and
	 * tries again; any other failure returns 0, the value callers treat as no tag.
	 */
	public static synchronized long issueSimpleCmd(Device device, int chl, int id, int lun, int totalLength , byte[] data , int timetick, boolean isSATA , boolean isWrite){	
		byte[] cdb = null;
		
		while (true){		
			try{
				// The option value is a base plus the direction: a non-SATA write gives 144 + 1 =
				// 145, and a SATA read gives 146.
				int direction = (isWrite ?  1 : 0);
				int options;
				if(isSATA)
					options = (byte) (146 + direction);
				else
					options = (144 + direction);
                
            	// The caller's bytes are used as the CDB as they are, without a copy or a length
            	// check.
            	cdb =  data;
				
				// The sense length is fixed at 64 bytes.
				long commandtag = issueSimpleCmd(device, chl, id, lun, options , 64, totalLength, timetick, cdb);
				return commandtag;
			}catch (IssueScsiCmdException e){
				// busy or still in progress: retry
				if ( e.status ==  1 || e.ioOpStatus == 0xFFFF ){
					try{
						Thread.sleep(100);
					}catch (Exception e1){}
				}else{				
					return 0;
				}
			} catch (Exception e){
				return 0;
			}
		}		
	}
	
    /**
     * Always asks for up to 512 bytes from offset 0 and returns the buffer that the receive call
     * just stored. Busy or in-progress replies are retried every 100 ms, and any other failure
     * returns null.
     */
    public static synchronized byte[] issueSCSIRecvCmd(Device dev, int chl, int id, int lun, long cmdtag, int offset){
		byte[] output = null;
		
		while (true){ 
			try{
				// This method and the receive call lock the same class, so the stored buffer read
				// next is the one from this call.
				issueScsiCmdRecv(dev, chl, id, lun, cmdtag, 0, 512);
				output = getIssueRecvData();
				
	            return output;				
			}catch (IssueScsiCmdException e){
				if ( e.status ==  1 || e.ioOpStatus == 0xFFFF ){
					try{
						Thread.sleep(100);
					}catch (Exception e1){}
				}else{				
					return null;
				}
			}catch (Exception e){
				return null;
			}
		}
	}

    /**
     * A null payload posts zero bytes, which is how end flushes a command. Only status 1 is
     * retried here.
     */
    public static synchronized boolean issueSCSISendCmd(Device dev, int chl, int id, int lun, long cmdtag , int offset , byte[] data ){

		while (true) { 
			try {
			    int len = 0;
				if ( data != null )
					len = data.length;
				
				issueScsiCmdSend(dev, chl, id, lun, cmdtag, offset, len, data, 0);				
			    return true;
			} catch (IssueScsiCmdException e) {
				// A failure with status other than 1 returns false, including I/O status 0xFFFF,
				// which other retry loops wait on.
				if ( e.status ==  1 ){
					try{
						Thread.sleep(100);
					}catch (Exception e1){}
				}else{				
					return false;
				}
			}catch (Exception e){
				
				return false;
			}
		}		
	}
	
    /**
     * Asks for 64 sense bytes with a timeout of 0, and retries busy or in-progress replies every
     * 100 ms.
     */
    public static synchronized byte[] issueSCSIResponseCmd(Device dev, int chl, int id, int lun, long cmdtag ){
    	
    	byte[] senseBuf = null;
    	int timeout = 0;
    	while ( true ){
	        try{		
	        	senseBuf = issueScsiCmdGetResp(dev, chl, id, lun, cmdtag, timeout , 64);
	        	return senseBuf;
	        }
	        catch (IssueScsiCmdException e)  {
				if ( e.status ==  1 || e.ioOpStatus == 0xFFFF ){
					try{
						Thread.sleep(100);
					}catch (Exception e1){}
				}else{				
					return null;
				}
			}
			catch (Exception e){
	        	return null;
	        }	        	        
        }
	}      
    
    /**
     * Reply bytes from the last receive with a nonzero maximum length; they stay there until the
     * next such receive.
     */
    private static byte[] issuerecvData = null;
	
	/**
	 * Uses function 1. Newer devices use a 28-byte header with a 2-byte device ID at byte 10 and
	 * every later field moved 4 bytes on; older ones use a 24-byte header with a 1-byte ID at byte
	 * 9.
	 */
	private static synchronized long issueSimpleCmd(Device dev, int logChlNo, int deviceId, int deviceLUN, 
			int Options, int senseDataLen, int dataTransferLen, int cmdTomeout , byte[] CDB_data) throws IssueScsiCmdException{

		CreateEICmd cmd = new CreateEICmd();
		// The array has room for the larger header, so on the older layout its last 4 bytes stay
		// zero after the CDB.
		byte[] dataBlock = new byte[28 + CDB_data.length];
		Arrays.fill(dataBlock, (byte) 0);

		byte[] eicmd ;
		
		if ( dev.isFW256DiskSupport()){
			dataBlock[8] = (byte)logChlNo; //Logical Channel Number
			Tool.setValue(dataBlock, deviceId, 10, 2);
			dataBlock[12] = (byte)deviceLUN;
			dataBlock[16] = (byte)Options;
			dataBlock[18] = (byte)CDB_data.length;
			dataBlock[19] = (byte)senseDataLen;

			Tool.setValue(dataBlock, dataTransferLen, 20, 4);
			Tool.setValue(dataBlock, cmdTomeout, 24, 4);

			System.arraycopy(CDB_data, 0, dataBlock, 28, CDB_data.length);	
			eicmd = cmd.setIssueSCSICmd1K(1, dataBlock);			
		}else{
			dataBlock[8] = (byte)logChlNo; //Logical Channel Number
			dataBlock[9] = (byte)deviceId;
			dataBlock[10] = (byte)deviceLUN;
			dataBlock[12] = (byte)Options;
			dataBlock[14] = (byte)CDB_data.length;
			dataBlock[15] = (byte)senseDataLen;

			Tool.setValue(dataBlock, dataTransferLen, 16, 4);
			Tool.setValue(dataBlock, cmdTomeout, 20, 4);

			System.arraycopy(CDB_data, 0, dataBlock, 24, CDB_data.length);
			eicmd = cmd.setIssueSCSICmd(1, dataBlock);
		}

		
		// The status check throws before the tag is read, so a reply with an error status never
		// produces a tag.
		byte []outputData = passthroughAEICmd(dev, logChlNo, deviceId, deviceLUN, eicmd);

		chkIssueScsiCmdStatus(outputData);

		// The command tag is read as 8 bytes from byte 12 of the reply.
		long cmdTag =  Tool.getLong(outputData, 12 , 8);
		
		return cmdTag;
	}
    
	/**
	 * Uses function 2: the tag goes at byte 8, the offset at 16, the length at 20 and the payload
	 * from 24. The returned pair is the offset and copied length from reply bytes 20 and 24.
	 */
	private static synchronized int[] issueScsiCmdSend(Device dev, int logChlNo, int deviceId, int deviceLUN, 
			long cmdTag, int offset, int dataLen, byte[] data, int dataOffset) throws IssueScsiCmdException{

		CreateEICmd cmd = new CreateEICmd();
		byte[] dataBlock = new byte[24 + dataLen];		
		Tool.setValue(dataBlock, cmdTag, 8, 8);
		Tool.setValue(dataBlock, offset, 16, 4);
		Tool.setValue(dataBlock, dataLen, 20, 4);
		// With no payload only the 24-byte header is sent.
		if(dataLen !=0 && data !=null)
			System.arraycopy(data, dataOffset, dataBlock, 24, dataLen );

		byte[] eicmd = null;
		if (dev.isFW256DiskSupport())
			eicmd = cmd.setIssueSCSICmd1K(2, dataBlock);
		else
			eicmd = cmd.setIssueSCSICmd(2, dataBlock);
		
		byte[] outputData = passthroughAEICmd(dev, logChlNo, deviceId, deviceLUN, eicmd);
		
		chkIssueScsiCmdStatus(outputData);

		int[] offsetAndCopiedLen = new int[2];
		offsetAndCopiedLen[0] = Tool.getInt(outputData, 20, 4);
		offsetAndCopiedLen[1] = Tool.getInt(outputData, 24, 4);

		return offsetAndCopiedLen;

	}
	
	/**
	 * The reply payload starts at offset 28; up to maxLength bytes are copied, as many as the reply
	 * holds, regardless of how many the device reports copied.
	 */
	private static synchronized int[] issueScsiCmdRecv(Device dev, int logChlNo, int deviceId, int deviceLUN, 
			long cmdTag, int offset, int maxLength) throws IssueScsiCmdException{
		CreateEICmd cmd = new CreateEICmd();

		byte[] dataBlock = new byte[24];
		Tool.setValue(dataBlock, cmdTag, 8, 8);
		Tool.setValue(dataBlock, offset, 16, 4);
		Tool.setValue(dataBlock, maxLength, 20, 4);
		byte[] eicmd = null;
		if (dev.isFW256DiskSupport())
			eicmd = cmd.setIssueSCSICmd1K(3, dataBlock);
		else
			eicmd = cmd.setIssueSCSICmd(3, dataBlock);
		
		byte[] outputData = passthroughAEICmd(dev, logChlNo, deviceId, deviceLUN, eicmd);
		
		chkIssueScsiCmdStatus(outputData);

		int[] offsetAndCopiedLen = new int[2];
		offsetAndCopiedLen[0] = Tool.getInt(outputData, 20, 4);
		offsetAndCopiedLen[1] = Tool.getInt(outputData, 24, 4);
		
		// The copy is capped at the bytes the reply holds after its 28-byte header, so a short
		// reply gives a shorter buffer.
		if ( maxLength != 0 ){
			int copyLen = Math.min(maxLength, outputData.length - 28);
			issuerecvData = new byte[copyLen];
			System.arraycopy(outputData, 28, issuerecvData, 0, copyLen );
		}
		
		return offsetAndCopiedLen;

	}
	
	/**
	 * Returns the shared buffer itself, not a copy, so callers hold the same array the next
	 * receive may replace.
	 */
	private static synchronized byte[] getIssueRecvData() {
		return issuerecvData;
	}
	
	/**
	 * Uses function 4: the tag goes at byte 8 and the timeout at 16. senseLen bytes are copied
	 * from reply byte 24, and a senseLen of 0 gives an empty array.
	 */
	private static synchronized byte[] issueScsiCmdGetResp(Device dev, int logChlNo, int deviceId, int deviceLUN, 
			long cmdTag, int timeout, int senseLen) throws AgentException, IssueScsiCmdException {
		CreateEICmd cmd = new CreateEICmd();

		byte[] senseData = new byte[senseLen];
		byte[] dataBlock = new byte[20];
		
		Tool.setValue(dataBlock, cmdTag, 8, 8);
		Tool.setValue(dataBlock, timeout, 16, 4);
		
		byte[] eicmd = null;
		if (dev.isFW256DiskSupport())
			eicmd = cmd.setIssueSCSICmd1K(4, dataBlock);
		else
			eicmd = cmd.setIssueSCSICmd(4, dataBlock);

		byte[] outputData = passthroughAEICmd(dev, logChlNo, deviceId, deviceLUN, eicmd);
		
		chkIssueScsiCmdStatus(outputData);
		
		if ( senseLen != 0 )
			System.arraycopy(outputData, 24, senseData, 0, senseLen);

		return senseData;

	}
	
	/**
	 * Reads the status at byte 4, the additional status at byte 6 and the operation byte at 8,
	 * builds a message, and throws when the status or the I/O status is nonzero.
	 */
	private static void chkIssueScsiCmdStatus(byte[] source) throws IssueScsiCmdException{
		int status = Tool.getInt(source, 4, 2);
		int addStatusCode = Tool.getInt(source, 6, 2);
		int ioOpStatus = 0;
		int targetStatus= 0;
		// The byte is sign-extended, so values from 0x80 up compare as negative.
		int opCode = (int)((source[8]));
		String strStatus = "";

		//General issue
		if(status == 0x00){
			strStatus = new String("Command/Operation completed successfully.");
		}else if( status == 0x01){
			// Status 1 reads as in progress when the operation byte is 3, the number the receive
			// function uses, and as busy otherwise; callers retry both.
			if(opCode == 0x03)
				strStatus = new String("Command-in-progress.");
			else
				strStatus = new String("Busy");
		}else if(status == 0xFFFF){
			//Invalid Parameter	
			switch(addStatusCode)
			{
				case 0:
					strStatus = new String("General invalid parameter.");
					break;
				case 1:
					strStatus = new String("Command tag not found (may hava timed out).");
					break;
				case 2:
					strStatus = new String("Invalid Operation. Command tag was found but current command inconsistent with operation corresponding to command tag.");
					break;
				case 3:
					strStatus = new String("Command parameter error.");
					break;
				default:
					strStatus = new String("Not defined, status: " + status + " additional status: " + addStatusCode);
					break;
			}
		}else if(status == 0xFFFD){
			//Insufficient resources
			if(addStatusCode == 0)
				strStatus = new String("General insufficient resources.");
			else if(addStatusCode == 1)
				strStatus = new String("Maximum number of concurrent operations exceeded.");
			else if(addStatusCode == 2)
				strStatus = new String("For \"Issue Simple Command\" or \"Post Data\" Set data length exceeds maximum supported length.");
		}else if( status == 0xFFFC ){
			strStatus = new String("Not ready.");
		}else{
			strStatus = new String("Unknown issue");
		}
		
		//General Error in Target Execution on Issue
		if(opCode == 0x04){
			// Only for operation byte 4, the response function, the I/O status at byte 20 and the
			// target status at 22 replace the message. For example, status 0 with I/O status 17
			// still throws, with the message Command Timeout.
			ioOpStatus = Tool.getInt(source, 20, 2);
			targetStatus = ((source[22])&0x000000FF);
			switch(ioOpStatus)
			{
				case 0:
					strStatus = new String("OK");
					if(targetStatus != 255)
						strStatus += ", and Target Status is " + targetStatus;
					if(targetStatus == 02){
						IssueScsiCmdException excp = new IssueScsiCmdException(strStatus);
						excp.status = status;
						excp.addStatus = addStatusCode;
						excp.ioOpStatus = ioOpStatus;
						excp.targetStatus= targetStatus;						
					}
					break;			
				case 1:
					strStatus = new String("Select timeout");
					break;
				case 2:
					strStatus = new String("Gross Target Error");
					break;
				case 3:
					strStatus = new String("Unexpected Disconnet");
					break;
				case 9:
					strStatus = new String("Parity Error");
					break;
				case 17:
					strStatus = new String("Command Timeout");
					break;
				case 18:
					strStatus = new String("Command Abort");
					break;
				case 24:
					strStatus = new String("Command Should be retried");
					break;
				case 31:
					strStatus = new String("Command was cleared from queue (e.q., due to other command failure). Can be retried.");
					break;
				case 33:
					strStatus = new String("Data Underrun encountered");
					break;
				case 34:
					strStatus = new String("Data Overrun encountered");
					break;
				case 35:
					strStatus = new String("Data Under/Overrun encountered");
					break;
				case 127:
					strStatus = new String("Undefined error");
					break;
				case 65535:
					strStatus = new String("Command in progress.");
					break;
			}
		}
		
		//throw the exception to client
		if ( status != 0 || ioOpStatus != 0  ){
			// For other operation bytes the I/O status stays 0, so the throw depends on the status
			// alone and the exception's I/O and target fields are not set here.
			IssueScsiCmdException excp = new IssueScsiCmdException(strStatus);
			excp.status = status;
			excp.addStatus = addStatusCode;
			if(opCode == 0x04){
				excp.ioOpStatus = ioOpStatus;
				excp.targetStatus = targetStatus;
			}	
			throw excp;
		}
	}    
}
