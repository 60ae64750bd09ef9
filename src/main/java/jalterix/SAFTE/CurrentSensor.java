/*
 * Reads a current sensor's scale and level from its DDCIO block, turns the value at status offset
 * 32 into a current, and maps the status byte to text.
 */
package jalterix.SAFTE;

import tool.Tool;

public class CurrentSensor extends SAFTEDevice {
	public int currentUnit;
	public int level;
	public float curCurLev;
	public CurrentSensor(SAFTEDevice d){
		super(d.device, d.rawData, d.descriptor, d.safteUnit);
		parseFields();
	}
	
	@ Override
	public void parseFields() {
		super.parseFields();
		currentUnit = Tool.getInt(DDCIO, 4, 4);
		level = Tool.getInt(DDCIO, 8, 4);
	}

	@ Override
	public void parseStatus(byte[] b) {
		super.parseStatus(b);
		// The raw reading is multiplied by currentUnit; e.g. raw 12 with unit 100 gives 1200.0.
		curCurLev = Tool.getInt(b, 32, 4);
		curCurLev *= (float)currentUnit;
	}
	
	public float getCurrent(){
		return curCurLev == -1 ? 0 : curCurLev;
	}
	
	@ Override
	public String getStatusString(){
		String rc = "";
		if ((status & 0x80) == 0x80) {
			rc = "Current sensor is NOT Present";
		}else if ((status & 0x40) == 0x40) {
			rc = "Current Sensor is NOT Activated";
		}else if ((status & 0x01) == 0x01) {
			rc = "Current Sensor malfunctioning";
		}else{
			// Bits 1 to 3 form a code, e.g. status 0x06 gives 3, Over Current Warning; codes other
			// than 0, 3 and 5 leave an empty string.
			int sts = (status >> 1) & 0x07;
			switch(sts){
			case 0:
				rc = "Current within acceptable range";
				break;
			case 3:
				rc = "Over Current Warning";
				break;
			case 5:
				rc = "Over Current Limit Exceeded";
				break;
			default:
				break;
			}
		}
		return rc;
	}
	
	@ Override
	public String getDeviceValueString(){
		String rc = curCurLev == -1 ? "" : Float.toString(curCurLev);
		return rc;
	}
}
