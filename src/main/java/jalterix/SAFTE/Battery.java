/*
 * Interprets a battery-type element's status byte (0x40 disabled, 0x80 not present, 0x01
 * malfunction, 0x02 charging, bits 2 and 3 the charge level) and names the element after the
 * matching CBM device when one exists. The constructor copies the generic device's fields and
 * reparses them, and the status answers only mean something after parseStatus has filled status.
 */
package jalterix.SAFTE;

public class Battery extends SAFTEDevice {
	/**
	 * Set only as a side effect of getStatusString; the isCharging() method reads status directly
	 * instead.
	 */
	public boolean isCharging;
	public Battery(SAFTEDevice d){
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
		if ((status & 0x80) == 0x80) rc = true;
		return rc;
	}
	
	public boolean isMalFunctioning(){
		boolean rc = false;
		if ((status & 0x01) == 0x01) rc = true;
		return rc;
	}
	
	public boolean isCharging(){
		boolean rc = false;
		if ((status & 0x02) == 0x02) rc = true;
		return rc;
	}
	
	@ Override
	public String getStatusString(){
		String rc;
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
		else {
			//parse statuses not listed above
			if ((status & 0x02) == 0x02) {	//charging on
				rc = this.toString() + " charging ON";
				this.isCharging = true;
			}else {			//charging off
				rc = this.toString() + " charging OFF";
				this.isCharging = false;
			}
			// Bits 2 and 3 give the charge level; e.g. status 0x06 gives charging ON and
			// (0x06>>2)&3 = 1, not fully charged.
			int s = (status >> 2) & 0x03;
			switch(s){
			case 0:	//battery fully charged
				rc += " (battery fully charged)";
				break;
			case 1:	//battery not fully charged
				rc += " (battery not fully charged)";
				break;
			case 2:	//battery charge critically low
				rc += " (battery charge critically low)";
				break;
			case 3:	//battery completely drained
				rc += " (battery completely drained)";
				break;
			default:
				break;
			}
		}
		return rc;
	}
	
	@ Override
	public String toString(){
		if(device.isCBMDeviceExist()){
			if(isOnRedundant()){
				if(device.getCBMDevice(true) != null)
					return device.getCBMDevice(true).deviceString;
			}else{
				if(device.getCBMDevice(false) != null)
					return device.getCBMDevice(false).deviceString;
			}
		}
		return deviceString;
	}

	public boolean isOnRedundant(){
		if(safteUnit.typeCode == 2 && ((safteUnit.controllerState >> 1) & 0x01) == 0x01)
			return true;
		else
			return false;
	}
}
