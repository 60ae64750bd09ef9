/*
 * Base element of a SAFTE unit: it parses the shared descriptor fields from rawData, holds the
 * status byte and builds FRU id buffers. getDevice reads typeCode and returns a subclass instance
 * built from this object, whose constructor copies device, rawData, descriptor and safteUnit and
 * calls parseFields again; unmatched codes parse and return this object itself. parseStatus must
 * run before the status queries mean anything, and getFruIdTotalLength must run before parseFruId,
 * since it allocates FruId.
 */
package jalterix.SAFTE;

import jalterix.Device;
import jalterix.data.SafteFruId;

import tool.Tool;

public class SAFTEDevice extends Target{
	public byte dataFormatRevMaj = 0;
	public byte dataFormatRevMin = 0;
	public SAFTEUnit safteUnit;
	public int typeCode;
	public String typeString;
	public int capabilities;
	public int attributes;
	public int index;
	public String deviceString;
	public byte DDCIO[];
	public int status;
	public byte[] statusByte;
	public int FruIdTotalLength = 0;
  	public byte[] FruId;
  	
  	public SafteFruId	safteFruId;
	SAFTEDevice rc = null;
	public boolean isPrimary;
	
	public SAFTEDevice(Device dev, byte[] b, int descriptor, SAFTEUnit su){
		super(dev, b, descriptor);
		safteUnit = su;
	}
	
	@ Override
	public void parseFields() {
		// Fixed fields sit at rawData offsets 22, 28, 30 and 32, two bytes each.
		typeCode = Tool.getInt(rawData, 22, 2);
		capabilities = Tool.getInt(rawData, 28, 2);
		attributes = Tool.getInt(rawData, 30, 2);
		index = Tool.getInt(rawData, 32, 2);
		// The stored offsets are relative and get 8 added; each points at a 2-byte length followed
		// by the bytes, e.g. offset 20 gives the length at 28 and text starting at 30.
		int offset = Tool.getInt(rawData, 42, 2);
		int len =  Tool.getInt(rawData, offset + 8, 2);
		deviceString = new String(rawData, offset + 2 + 8, len);
		this.isPrimary = true;
		// Same redundancy test as Battery.isOnRedundant: unit type 2 with bit 1 of controllerState
		// set.
		if(safteUnit.typeCode == 2 &&	((safteUnit.controllerState >> 1) & 0x01) == 0x01) //redundant
			this.isPrimary = false;
		offset = Tool.getInt(rawData, 40, 2);
		// The copy length is capped by the bytes remaining in rawData after the length field.
		len = boundedLength(Tool.getInt(rawData, offset + 8, 2), rawData.length - offset - 2 - 8);
		DDCIO = new byte[len];

		System.arraycopy(rawData, offset + 2 + 8, DDCIO, 0, len);
	}

	/**
	 * A device fails when it is off, absent or malfunctioning, i.e. any of bits 0x40, 0x80 or 0x01
	 * is set.
	 */
	public boolean isFail() {
		if	 (((status & 0x40) == 0x40)
			|| ((status & 0x80) == 0x80) 
			|| ((status & 0x01) == 0x01))
			// device off, physically not present
			//malfunctioning
			return true;
		else
			return false;
	}
	
	public int getStatus(){
		return status;
	}

	public boolean isRedundantSync(){
		if(status == 255)
			return true;
		else
			return false;
	}
	
	public String getStatusString(){
		String rc = "define in object";
		
		return rc;
	}
	
	public String getDeviceValueString(){
		String rc = "";
		return rc;
	}
	
	public SAFTEDevice getDevice() {

        // typeCode is read here because the constructor does not call parseFields, so this generic
        // instance may not have parsed yet.
        typeCode = Tool.getInt(rawData, 22, 2);
        switch (typeCode) {
            case SAFTECode.POWER_SUPPLY: {
                rc = new PowerSupply(this);
                rc.typeString = "POWER_SUPPLY";
                break;
            }
            case SAFTECode.FAN: {
                rc = new Fan(this);
                rc.typeString = "FAN";
                break;
            }
            case SAFTECode.TEMPERATURE_SENSOR: {
                rc = new TemperatureSensor(this);
                rc.typeString = "TEMPERATURE_SENSOR";
                break;
            }
            case SAFTECode.UPS: {
                rc = new UPS(this);
                rc.typeString = "UPS";
                break;
            }
            case SAFTECode.VOLTAGE_SENSOR: {
                rc = new VoltageSensor(this);
                rc.typeString = "VOLTAGE_SENSOR";
                break;
            }
            case SAFTECode.CURRENT_SENSOR: {
                rc = new CurrentSensor(this);
                rc.typeString = "CURRENT_SENSOR";
                break;
            }
            case SAFTECode.TEMPERATURE_OUT_OF_RANGE_FLAG: {
                rc = new TempOutOfRangeSignal(this);
                rc.typeString = "TEMPERATURE_OUT_OF_RANGE_FLAG";
                break;
            }
            case SAFTECode.DOOR: {
                rc = new Door(this);
                rc.typeString = "DOOR";
                break;
            }
            case SAFTECode.SPEAKER: {
                rc = new Speaker(this);
                rc.typeString = "SPEAKER";
                break;
            }
            // Four battery-related codes all map to Battery and share the BB_BATTERY label.
            case SAFTECode.BB_BATTERY:
            case SAFTECode.CBM:
            case SAFTECode.BB_BATTERY_LINK:
            case SAFTECode.BB_BATTERY_STATUS: {
                rc = new Battery(this);
                rc.typeString = "BB_BATTERY";
                break;
            }
            case SAFTECode.LED: {
                rc = new Fan(this);	//same structure as a fan
                rc.typeString = "LED";
                break;
            }
            case SAFTECode.HOST_BOARD: {
                rc = new HostBoard(this);
                rc.typeString = "HOST_BOARD";
                break;
            }
            case SAFTECode.Middle_Plane: {
                rc = new TempOutOfRangeSignal(this);
                rc.typeString = "MIDDLE PLANE";
                break;
            }
            case SAFTECode.SLOT: {
                rc = new Slot(this);
                rc.typeString = "SLOT";
                break;
            }
            case SAFTECode.ENCLOSURE_DRAWER: {
                rc = new EnclosureDrawer(this);
                rc.typeString = "ENCLOSURE_DRAWER";
                break;
            }
            default: {
                rc = this;
                // If the device string bounds are bad, the exception is caught and this object is
                // returned without a typeString.
                try {
                    parseFields();
                } catch (StringIndexOutOfBoundsException e) {
                    break;
                }
                rc.typeString = "UNKNOWN";
                break;
            }
        }
        return rc;
    }
	
	@ Override
	public void parseStatus(byte [] b){
		// Status is the byte at offset 28 as 0 to 255; statusByte keeps bytes 28 to 31 for
		// subclasses such as HostBoard.
		status = b[28] & 0xff;
		statusByte = new byte[4];
		System.arraycopy(b, 28, statusByte, 0, 4);
	}
	
	public void parseFruId(byte[] b, int offset){
		int actualLength = Tool.getInt(b, 20, 4);
		// Copies this chunk, whose length is read from offset 20, into FruId at offset, clipped to
		// both the bytes after 28 in b and the space left in FruId.
		actualLength = boundedLength(actualLength, Math.min(b.length - 28, FruId.length - offset));
		System.arraycopy(b, 28, FruId, offset, actualLength);
	}
	
	public void parseFruId_OEM(byte[] b, int offset){
		// OEM variant: the chunk length is a 2-byte field instead of 4.
		int actualLength = Tool.getInt(b, 20, 2);
		actualLength = boundedLength(actualLength, Math.min(b.length - 28, FruId.length - offset));
		System.arraycopy(b, 28, FruId, offset, actualLength);
	}
	
	private static int boundedLength(int len, int available){
		// Negative lengths or no room give 0; otherwise the smaller of the two, e.g. len 50 with
		// 30 available gives 30.
		if(len < 0 || available <= 0)
			return 0;
		return Math.min(len, available);
	}
	
	public int getFruIdTotalLength(byte[] b){
		int totalLength = Tool.getInt(b, 16, 4);
		// Allocates a fresh FruId of the total size read from offset 16, discarding any earlier
		// chunks.
		FruId = new byte[totalLength];
		return totalLength;
	}
	
	public int getFruIdTotalLength_OEM(byte[] b){
		int totalLength = Tool.getInt(b, 16, 2);
		FruId = new byte[totalLength];
		return totalLength;
	}
	
	public byte[] getFruIdByteArray(){
		return this.FruId;
	}
	public String getFruIdString(){
		return this.FruId != null ? new String(FruId) : "";
	}
	
	public boolean isStatusEnable(){
		return true;
	}
	
	@ Override
	public String toString(){
    	return deviceString;
	}
}
