/*
 * Parses a read-ahead option list: a count and a bytes-per-value width from def fields, then
 * values packed from byte 10. Each value is paired with a fixed label in a map keyed 0 to 3.
 */
package jalterix.data;

import jalterix.Device;

import java.util.HashMap;

import tool.Tool;

public class ReadaheadOptionDescriptor extends EIObject {
	int numOfValues;
	int byteperValue;
	Integer[] listValue;							//listValue[0]=-1 is the disable field
	String [] listStringValue;
	HashMap ReadaheadOpMap = new HashMap();

public ReadaheadOptionDescriptor(byte[] source, Device device) {
				super(source, 33, "ReadaheadOptionDescriptor.def", device);
				numOfValues=getIntValue("NumberofValuesInList");
				byteperValue=getIntValue("BytesPerValue");
				initValues();
}

public void initValues(){
	// Slot 0 is reserved for Disable, so the array is one longer than the count.
	listValue=new Integer[numOfValues+1];
	int base=10;
	int index=0;
	for(int i=0;i<numOfValues+1;i++){
		// base advances on every pass, including i=0, so with 4-byte values slot 1 comes from byte
		// 14, slot 2 from byte 18 and slot 3 from byte 22.
		int value=Tool.getInt(source, base, byteperValue);
		// Only indexes 0 to 3 are handled; with more than three values, the extra slots stay null
		// and get no label.
		switch(i){
		case 0:
			listValue[0]=-1;//Disable
			ReadaheadOpMap.put(index, "Disable");
			index=index+1;
			break;
		case 1:
			listValue[1]=value;
			ReadaheadOpMap.put(index, "SD Stream (50Mb/s)");
			index=index+1;
			break;
		case 2:
			listValue[2]=value;
			ReadaheadOpMap.put(index, "HD Stream (100Mb/s)");
			index=index+1;
			break;
		case 3:
			listValue[3]=value;
			ReadaheadOpMap.put(index, "2K/4K Stream (100Mb/s+)");
			index=index+1;
			break;
		}
		base=base+byteperValue;
	}
}

public Integer[] getValueList(){
	return listValue;
}

public boolean isSupport(){
	if(numOfValues>0)
		return true;
	return false;
}

public HashMap getReadaheadOpMap(){
	return ReadaheadOpMap;
	}
}
