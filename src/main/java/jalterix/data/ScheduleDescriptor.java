/*
 * Holds one schedule entry from scheduleDescriptor.def at index 51: timing fields plus a task
 * identifier string and parameter bytes, each located by offset and length fields. When the
 * identifier is "MediaScan", the constructor parses the parameter bytes into a
 * MediaScanScheduleDescriptor.
 */
package jalterix.data;

import jalterix.Device;

public class ScheduleDescriptor extends EIObject {
	EIObject parameter;
	/**
	 * This field shadows the inherited device and is kept in step with it by the constructor
	 * and setDevice.
	 */
	Device device;
	public ScheduleDescriptor(byte[] source, Device device) {
		super(source, 51, "scheduleDescriptor.def", device);
		this.device = device;
		// equals is case-sensitive; any other identifier leaves parameter null, and
		// getParameterObj then returns null.
		if (getIdentifierString().equals("MediaScan"))
			parameter = new MediaScanScheduleDescriptor(getParameterBytes(), device);
	}

	public int getDescriptorLength(){
		return this.getIntValue("Descriptorlength");
	}
	
	public int getIdentifier(){
		return this.getIntValue("Identifier");
	}
	
	public int getMode(){
		return this.getIntValue("ModeFlags");
	}
	
	public long getStartingTime(){
		return this.getLongValue("StartingTime");
	}
	
	public int getPeriod(){
		return this.getIntValue("Period");
	}
	
	public String getIdentifierString(){
		return this.getStringValue(this.getIntValue("TaskIdentifierStringOffset"),
								   this.getIntValue("TaskIdentifierStringLength"));
	}
	
	public byte[] getParameterBytes(){
		return this.getByteValue(this.getIntValue("TaskParameterDataOffset"),
								   this.getIntValue("TaskParameterDataLength"));
	}
	
	public Device getDevice() {
		return device;
	}
	
	@Override
	public void setDevice(Device device) {
		super.setDevice(device);
		this.device = device;
	}
	
	public EIObject getParameterObj(){
		return parameter;
	}
}
