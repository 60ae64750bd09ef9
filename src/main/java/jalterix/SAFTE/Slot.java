package jalterix.SAFTE;

import tool.Tool;

/**
 * Drive slot of an enclosure. Its device-dependent data names the drive channel (bytes 4-5) and
 * SCSI ID (bytes 6-7) that the slot holds.
 */
public class Slot extends SAFTEDevice {
	public int channelNum = -1;
	public int deviceID = -1;

	public Slot(SAFTEDevice d){
		super(d.device, d.rawData, d.descriptor, d.safteUnit);
		parseFields();
	}

	@ Override
	public void parseFields(){
		super.parseFields();
		// A DDCIO shorter than 8 bytes leaves channelNum and deviceID at -1.
		if(DDCIO.length >= 8){
			channelNum = Tool.getInt(DDCIO, 4, 2);
			deviceID = Tool.getInt(DDCIO, 6, 2);
		}
	}

	@ Override
	public String getStatusString(){
		String rc;
		// 0x80 is tested first, so an empty slot reads "empty" whatever the other bits say.
		if ((status & 0x80) == 0x80)		// no drive in the slot
			rc = this.toString() + " is empty";
		else if ((status & 0x40) == 0x40)	// slot bypassed / off
			rc = this.toString() + " is OFF";
		else if ((status & 0x01) == 0x01)
			rc = this.toString() + " malfunctioning";
		else
			rc = this.toString() + " functioning normally";
		return rc;
	}
}
