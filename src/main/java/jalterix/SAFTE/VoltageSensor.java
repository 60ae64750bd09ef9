/*
 * Reads a voltage sensor element of a SAFTE device. parseFields takes the voltage unit, the level
 * and eight thresholds from DDCIO. parseStatus takes the current reading from status data. Both
 * turn raw values into volts as value × voltageUnit / 1000. The status bits drive the status text
 * and isWithinSafeRange.
 */
package jalterix.SAFTE;

import tool.Tool;

public class VoltageSensor extends SAFTEDevice {

	public int voltageUnit;
	public int level;
	public float curVoltage;
	/**
	 * Indices 0 to 3 hold the low thresholds and 4 to 7 the high ones, as the getters below read
	 * them.
	 */
	private float []data = new float[8];//low/high voltage thresholds (max, min, default, current)
	
	public VoltageSensor(SAFTEDevice source)
	{
		super(source.device, source.rawData, source.descriptor, source.safteUnit);
		this.parseFields();	
	}
	
	@Override
	public void parseFields()
	{
		super.parseFields();
		voltageUnit = Tool.getInt(DDCIO, 4, 4);
		level = Tool.getInt(DDCIO, 8, 4);
		// Thresholds start at DDCIO offset 16, four bytes each, so entry i sits at 16 + 4i and the
		// last at 44.
		int WDO = 16;
		for(int i=0; i<8; i++) {
			int value = Tool.getInt(DDCIO, WDO + i * 4, 4);
			// A raw -1 is stored unscaled as -1; otherwise raw 12000 with voltageUnit 1 becomes
			// 12.0.
			if( value == -1) {
				this.data[i] = value;
			} else {
				this.data[i] = (float) value * voltageUnit/1000.f;
			}
		}
	}
	
	@Override
	public void parseStatus(byte []data)
	{
		super.parseStatus(data);
		// The reading sits at offset 32 of the status data and is scaled the same way as the
		// thresholds.
		curVoltage = Tool.getInt(data, 32, 4);
		curVoltage = curVoltage * voltageUnit / 1000.f;		
	}
	
	public float getVoltage()
	{
		return (curVoltage == -1.f)? 0.f : curVoltage;
	}
	
	@Override
	public String getStatusString()
	{
		String rc = "";
		if((status & 0x80) == 0x80)
			rc = "Voltage sensor is NOT Present";
		else if ((status & 0x40) == 0x40)
			rc = "Voltage Sensor is NOT Activated";
		else if ((status & 0x01) == 0x01)
			rc = "Voltage Sensor malfunctioning";
		else {
			// Bits 1 to 3 hold the state: status 0x06 gives 3, "High Voltage Warning"; states 1, 6
			// and 7 leave the text empty.
			int sts = (status >> 1) & 0x07;
			switch(sts) {
			case 0: //voltage acceptable
				rc = "Voltage within acceptable range";
				break;
			case 2:
				rc = "Low Voltage Warning"; break;
			case 3:
				rc = "High Voltage Warning";break;
			case 4:
				rc = "Low Voltage Limit Exceeded";break;
			case 5:
				rc = "High Voltage Limit Exceeded";break;
			default:
				break;
			}
		}
		return rc;		
	}
	
	public boolean isWithinSafeRange() {
		// isFail from the base class is checked first; after that only state 0 counts as within
		// range.
		if(this.isFail())
			return false;
		int sts = (status >> 1) & 0x07;
		switch(sts) {
		case 0: //voltage acceptable
			return true;
		default:
			return false;
		}
	}
	
	@Override
	public String getDeviceValueString()
	{
		// A reading of zero or less is shown as an empty string.
		String rc = (curVoltage <= 0 ) ? "" : Float.toString(curVoltage) + " V";
		return rc;
	}
	
	public float[] getVoltageThreshold()
	{
		return this.data;
	}
	
	public float getMaxLowVoltageThreshold()
	{
		return this.data[0];
	}
	
	public float getMinLowVoltageThreshold()
	{
		return this.data[1];
	}
	
	public float getDefLowVoltageThreshold()
	{
		return this.data[2];
	}
	
	public float getCurLowVoltageThreshold()
	{
		return this.data[3];
	}
	
	public float getMaxHighVoltageThreshold()
	{
		return this.data[4];
	}
	
	public float getMinHighVoltageThreshold()
	{
		return this.data[5];
	}
	
	public float getDefHighVoltageThreshold()
	{
		return this.data[6];
	}
	
	public float getCurHighVoltageThreshold()
	{
		return this.data[7];
	}
	
	public void setMinVoltageThreshold(float value)
	{
		// Writes the current low threshold (index 3); setMaxVoltageThreshold writes the current
		// high one (index 7).
		data[3] = value;
	}
	
	public void setMaxVoltageThreshold(float value)
	{
		data[7] = value;
	}
}
