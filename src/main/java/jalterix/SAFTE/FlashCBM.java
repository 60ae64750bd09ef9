/*
 * Reports a flash CBM element's state from its status byte using the same bits as Battery (0x40
 * disabled, 0x80 not present, 0x01 malfunction), but names itself only by its own device string.
 */
package jalterix.SAFTE;

public class FlashCBM extends SAFTEDevice {
	public FlashCBM(SAFTEDevice d){
		super(d.device, d.rawData, d.descriptor, d.safteUnit);
		parseFields();
	}
	
	public boolean isEnable(){
		boolean rc = true;
		if ((status & 0x40) == 0x40) rc = false;
		return rc;
	}
	
	public boolean isNotPresent(){
		boolean rc = false;
		if ((status & 0x80) == 0x80) {
			rc = true;
		}
		return rc;
	}
	
	public boolean isMalFunctioning(){
		boolean rc = false;
		if ((status & 0x01) == 0x01) rc = true;
		return rc;
	}
	
	@ Override
	public String getStatusString(){
		// When none of the three bits is set, the text is just the device name with no state
		// appended.
		String rc = this.toString();
		//check status byte
		if ((status & 0x40) == 0x40) {	//device off (field disabled by enclosure processor)
			rc = this.toString() + " is disabled";
		}
		else if ((status & 0x80) == 0x80) {	// device off, physically not present
			rc = this.toString() + " is NOT Present";
		}
		else if ((status & 0x01) == 0x01) {	//device malfunctioning
			rc = this.toString() + " malfunctioning";
		}
		return rc;
	}
	
	@ Override
	public String toString(){
		return deviceString;
	}
}
