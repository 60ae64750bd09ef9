/*
 * Answers presence, open and normal queries for an enclosure drawer from its status byte; when bit
 * 0x80 marks the drawer absent, the open and normal queries both return false.
 */
package jalterix.SAFTE;

public class EnclosureDrawer extends SAFTEDevice {
	public EnclosureDrawer(SAFTEDevice d){
		super(d.device, d.rawData, d.descriptor, d.safteUnit);
		parseFields();
	}
	
	public boolean getEncDrawerNormally(){
		boolean rc = false;
		if(getEncDrawerPresent()){
			if ((status & 0x01) == 0x01) {
				rc = false;
			}else
				rc = true;
		}
		return rc;
	}
	
	public boolean getEncDrawerOpened(){
		boolean rc = false;
		if(getEncDrawerPresent()){
			if ((status & 0x40) == 0x40) {
				rc = true;
			}else
				rc = false;
		}
		return rc;
	}
	
	public boolean getEncDrawerPresent(){
		boolean rc = true;
		if ((status & 0x80) == 0x80) {
			rc = false;
		}
		return rc;
	}
}
