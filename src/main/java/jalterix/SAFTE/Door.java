package jalterix.SAFTE;

/**
 * Enclosure door (or door lock); bit 0x02 of the status byte is set while the door is open.
 */
public class Door extends SAFTEDevice {
	public Door(SAFTEDevice d){
		super(d.device, d.rawData, d.descriptor, d.safteUnit);
		parseFields();
	}

	@ Override
	public String getStatusString(){
		String rc;
		// The first matching bit wins: not present (0x80), then off (0x40), then malfunction
		// (0x01), then open (0x02).
		if ((status & 0x80) == 0x80)
			rc = this.toString() + " is NOT Present";
		else if ((status & 0x40) == 0x40)
			rc = this.toString() + " is OFF";
		else if ((status & 0x01) == 0x01)
			rc = this.toString() + " malfunctioning";
		else if ((status & 0x02) == 0x02)
			rc = this.toString() + " is open";
		else
			rc = this.toString() + " is closed";
		return rc;
	}
}
