/*
 * Reads the redundant-controller page from page52.def: current configuration, mode flags and
 * channel type. It also reads a configurability block located through an offset field. The block
 * getters add fixed offsets to that base: the count is at +4, the bitmap at +6 and the supported
 * entries start at +8.
 */
package jalterix.data;

import jalterix.Device;

public class PAGE52 extends EIObject {

	public PAGE52(byte[] source, Device device) {
		super(source, 7, "page52.def", device);
	}
	
	public PAGE52(){
        this.defFile = "page52.def";
        this.dataIndex = 7;
        initKeys();
    }
	
	public int getCurrentRedundantConCfg(){
		return this.getIntValue("CurrentRedundantControllerConfiguration");
	}
	
	public int getCurrentRedundantConMode(){
		return this.getIntValue("CurrentRedundantControllerModeFlags");
	}
	public int getCurrentRedundantConRccChannelType(){
		return this.getIntValue("CurrentRedundantControllerCommunicationChannelType");
	}
	
	public boolean enableRedundant(){
		int redundant = this.getIntValue("CurrentRedundantControllerConfiguration");
		// Redundancy counts as off when the configuration is 0 or its low three bits are all set,
		// for example 0x07 or 0x0F; 0x05 counts as on.
		if (redundant ==0 || (redundant & 0x07) == 7)
			return false;
		return true;
	}
	
	public int getNumOfRcc(){
		int CPBO=this.getIntValue("OffsettoRedundantControllerConfigurabilityParameterBlock");
		return this.getIntValue(CPBO+4, 1);
	}
	
	public int getRccBitmap(){
		int CPBO=this.getIntValue("OffsettoRedundantControllerConfigurabilityParameterBlock");
		return this.getIntValue(CPBO+6, 2);
	}
	
	public byte[] getSupportRCC(){
		int CPBO=this.getIntValue("OffsettoRedundantControllerConfigurabilityParameterBlock");
		// Each supported entry takes two bytes, so a count of 3 returns 6 bytes starting at
		// base+8.
		return this.getByteValue(CPBO+8, 2*getNumOfRcc());
	}
	
	public boolean getModeConfigurable(int mask){
		// The mask is tested against the configurable mode flags, the first 4 bytes of the
		// configurability block.
		int mode=this.getIntValue(this.getIntValue("OffsettoRedundantControllerConfigurabilityParameterBlock"), 4);
		if((mode&mask)>0)
			return true;
		return false;
	}
	
	public boolean isAssignByCtlrRole(){
		// A set bit 8 means assignment is not by controller role; bits 9 and 10 below read as true
		// when set.
		if((this.getCurrentRedundantConMode()&(1<<8))>0)
			return false;
		return true;
	}
	
	public boolean isAutoAssignLd(){
		if((this.getCurrentRedundantConMode()&(1<<9))>0)
			return true;
		return false;
	}
	
	public boolean isActiveMode(){
		if((this.getCurrentRedundantConMode()&(1<<10))>0)
			return true;
		return false;
	}
	
}
