/*
 * Exposes cache block counts, mode flags and a read-ahead option value from the page31.def page at
 * data index 4; each getter returns one field as stored.
 */
package jalterix.data;

import jalterix.Device;

public class PAGE31 extends EIObject {

                public PAGE31(byte[] source, Device device) {
                                super(source, 4, "page31.def", device);
                }
                
                public PAGE31(){
                    this.defFile = "page31.def";
                    this.dataIndex = 4;
                    initKeys();
                }
                
    public int getDirtyCacheBlock(){
        return this.getIntValue("numberofdirtycacheblocks");
    }
    
    public int getTotalCacheBlock(){
    	return this.getIntValue("totalnumberofcacheblocks");
    }
                
                public long getMode() {
                    return this.getLongValue("modeflags");
                }
                
                public int getReadaheadOptionDescList(){
                	// Despite the List in its name, this returns the single field value.
                	return this.getIntValue("Read-aheadOptionforMediaEditing");
                }
}
