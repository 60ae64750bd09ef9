/*
 * Turns a SAFTEDevice into a temperature sensor that reads a scale factor and eight threshold
 * words from DDCIO and the current reading from status data, converting raw counts as value ×
 * tempUnit / 1000 − 273. The thresholds are kept as maximum, minimum, default and current low
 * values, then the same four for high; the two setters overwrite only the current slots, 3 and 7.
 */
package jalterix.SAFTE;

import tool.Tool;

public class TemperatureSensor extends SAFTEDevice {

	public int tempUnit;
	public float temp;
	private float[] data = new float[8];
	public TemperatureSensor(SAFTEDevice source) {

		super(source.device, source.rawData, source.descriptor, source.safteUnit);
		parseFields();

		dataFormatRevMaj = 0;
		dataFormatRevMin = 1;
	}

	public void parseFields() {
		super.parseFields();
		tempUnit = Tool.getInt(this.DDCIO, 4, 4);
		int WDO = 12;
		for(int i = 0; i < 8; i++) {
			int value = Tool.getInt(this.DDCIO, WDO + (i*4), 4);
			// Tool.getInt returns an int, so 0xFFFFFFFF is -1 here and is stored unconverted as
			// -1.0; any other value is scaled, e.g. tempUnit 100 and value 3000 give 3000 × 100 /
			// 1000 − 273 = 27.0.
			if (value == 0xFFFFFFFF)
				data[i] = value;
			else
				data[i] = (float)((value * (float)tempUnit) /1000 - 273);
		}
	}

	public void parseStatus(byte[] data) {
		super.parseStatus(data);
		// The reading sits in bytes 32-35 of the status data and is scaled the same way as the
		// thresholds.
		temp = Tool.getInt(data, 32, 4);
		temp = (float)((temp * (float)tempUnit ) /1000 - 273);
	}

	public float getTemp() {
		return (temp == -1) ? 0 : temp;
	}

	public String getStatusString() {
		String rc = "";
		int sts;
		if ((status & 0x80) == 0x80)
			rc = "Temp. sensor is NOT Present";
		else if ((status & 0x40) == 0x40)
			rc = "Temp. Sensor is NOT Activated";
		else if (((status) & 0x01) == 0x01)
			rc = "Temp. Sensor malfunctioning";
		else {
			// Bits 1-3 hold a range code; codes 1, 6 and 7 match no case and leave the text empty.
			sts = ((status >> 1) & 0x07);
			switch (sts) {
			case 0x00:
				rc = "Temp. within safe range";
				break;
			case 0x02:
				rc = "Cold Temp. Warning";
				break;
			case 0x03:
				rc = "Hot Temp. Warning";
				break;
			case 0x04:
				rc = "Cold Temp. Limit Exceeded";
				break;
			case 0x05:
				rc = "Hot Temp. Limit Exceeded";
				break;
			}
		}
		return rc;
	}

	public boolean isWithinSafeRange() {
		int sts;
		boolean rc = false;
		if (isFail())
			return rc;
		// Only range code 0 counts as safe, and a failed sensor is never safe.
		sts = ((status >> 1) & 0x07);
		switch (sts) {
		case 0x00:
			rc = true;
			break;
		case 0x02:
			rc = false;
			break;
		case 0x03:
			rc = false;
			break;
		case 0x04:
			rc = false;
			break;
		case 0x05:
			rc = false;
			break;
		}
		return rc;
	}

    /**
     * return the sensor temp value
     * @return	sensor temp value end with C.
     */
    public String getDeviceValueString() {
    	// A reading of 0 or below yields an empty string.
    	String rc = (temp <= 0) ? "" : Float.toString(temp)+" "+ "C";
    	return rc;
    }
//Get range
    public float [] getTemperatureThreshold() {
    	return data;
    }
//get max low temp
    public float getMaxLowTemperatureThreshold() {
    	return data[0];
    }
//get min low temp
    public float getMinLowTemperatureThreshold() {
    	return data[1];
    }
//get default low temp
    public float getDefLowTemperatureThreshold() {
    	return data[2];
    }
//get current low temp
    public float getCurLowTemperatureThreshold() {
    	return data[3];
    }
//get max high temperature
    public float getMaxHighTemperatureThreshold() {
    	return data[4];
    }
//get min high temperature
    public float getMinHighTemperatureThreshold() {
    	return data[5];
    }
//get default high temperature
    public float getDefHighTemperatureThreshold() {
    	return data[6];
    }
//get current high temperature
    public float getCurHighTemperatureThreshold() {
    	return data[7];
    }
//set min temperature
    public void setMinTemperatureThreshold(float value) {
    	data[3] = value;
    }
// set max  temperature
    public void setMaxTemperatureThreshold(float value) {
    	data[7] = value;
    }
}
