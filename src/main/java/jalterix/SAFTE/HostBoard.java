/*
 * Parses a host board's number and physical channel bitmap, and reads its presence and index from
 * the status bytes.
 */
package jalterix.SAFTE;

import tool.Tool;

public class HostBoard extends SAFTEDevice {
	public int hostBoardNumber = 0;
	public byte physicalChannelIndexBitmap[];
	public HostBoard(SAFTEDevice d){
		super(d.device, d.rawData, d.descriptor, d.safteUnit);
		// Devices supporting bitmaps over 32 channels switch to format revision 0.1 before
		// parsing.
		if(device.supportChannelBitmapOver32()){
			dataFormatRevMaj = 0;
			dataFormatRevMin = 1;
		}
		parseFields();
	}
	
	@ Override 
	public void parseFields(){
		super.parseFields();
		hostBoardNumber = Tool.getInt(DDCIO, 4, 4);
		if(device.supportChannelBitmapOver32()){
			// Offset and length at DDCIO 8 to 11 locate a variable bitmap in rawData, shifted by 8
			// like the other offsets; without that support a 4-byte bitmap is read only if DDCIO
			// is longer than 8, else it stays null.
			int offset = Tool.getInt(DDCIO, 8, 2);
			int length =  Tool.getInt(DDCIO, 10, 2);
			physicalChannelIndexBitmap = Tool.getByte(rawData, offset + 8, length);
		}else if(DDCIO.length > 8){
			physicalChannelIndexBitmap = Tool.getByte(DDCIO, 8, 4);
		}
	}
	
	@ Override
	public String getStatusString(){
		String rc;
		//check status byte
		if ((status & 0x80) == 0x80) {	// device off, physically not present
			rc = this.toString() + " is NOT Present";
		}else{
			rc = this.toString() + " functioning normally";
		}
		return rc;
	}
	
	@ Override
	public boolean isStatusEnable(){
		boolean check;
		if(device.supportGS111iFW )
			check = ((status & 0x80) == 0x80 && status != 255);
		else
			check = (status & 0x80) == 0x80;
		if(check)
			return false;
		else
			return true;
	}
	
	public int getHostBoardIndex(){
		int rc = 0;
		//host board index is the second status byte
		rc = Tool.getInt(statusByte, 1, 1);
		return rc;
	}
	
	public boolean isOnBoard(){
		if(status == 255)
			return true;
		else
			return false;
	}
}
