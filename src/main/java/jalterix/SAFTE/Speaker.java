/*
 * Wraps a generic SAFTEDevice as a speaker, reusing its buffer, descriptor and unit, and turns its
 * status bits into text.
 */
package jalterix.SAFTE;

public class Speaker extends SAFTEDevice {

	public Speaker(SAFTEDevice source) {
		super(source.device, source.rawData, source.descriptor, source.safteUnit);

		parseFields();
	}

	public String getStatusString() {
		String rc;
		if ((status & 0x80) == 0x80)
			rc = "Speaker is NOT Present";
		else if ((status & 0x40) == 0x40)
			rc = "Speaker is OFF";
		else if (((status) & 0x01) == 0x01)
			rc = "Speaker malfunctioning";
		else
			rc = "Speaker functioning normally";
		return rc;
	}

}
