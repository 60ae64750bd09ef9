package jalterix.SAFTE;

/**
 * A flag-only device (temperature out-of-range signal, mid-plane): it carries no reading, only the
 * status byte, whose bit 0x01 marks the signalled condition.
 */
public class TempOutOfRangeSignal extends SAFTEDevice {
	public TempOutOfRangeSignal(SAFTEDevice d){
		super(d.device, d.rawData, d.descriptor, d.safteUnit);
		parseFields();
	}

	@ Override
	public String getStatusString(){
		String rc;
		// Absence (0x80) and deactivation (0x40) are tested before 0x01, so an absent or inactive
		// signal never reports "out of range".
		if ((status & 0x80) == 0x80)
			rc = this.toString() + " is NOT Present";
		else if ((status & 0x40) == 0x40)
			rc = this.toString() + " is NOT Activated";
		else if ((status & 0x01) == 0x01)
			rc = this.toString() + " out of range";
		else
			rc = this.toString() + " within safe range";
		return rc;
	}
}
