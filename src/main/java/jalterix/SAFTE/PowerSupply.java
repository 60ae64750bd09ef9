/*
 * Turns a power supply's status byte into text, checking not-present (0x80), then off (0x40), then
 * malfunction (0x01), and otherwise reporting normal operation.
 */
package jalterix.SAFTE;

public class PowerSupply extends SAFTEDevice{
	public PowerSupply(SAFTEDevice d){
		super(d.device, d.rawData, d.descriptor, d.safteUnit);
		parseFields();
	}
	
	@ Override
	public String getStatusString(){
		String rc = "";
		if	 ((status & 0x80) == 0x80) {		// device off, physically not present
			rc = this.toString() + " is NOT Present";
		}
		else if ((status & 0x40) == 0x40) {		// device off
			rc = this.toString() + " is OFF";
		}else if((status & 0x01) == 0x01) {		// device malfunctioning
			rc = this.toString() + " malfunctioning";
		}else {
			rc = this.toString() + " functioning normally";
		}
		return rc;
	}
}
