package jalterix.data;

import jalterix.Device;

import java.util.HashMap;

import tool.Tool;

/**
 * The AV-optimization choices of config page 4/1, from avOptimizationDescriptor.def. From the
 * "OptionList" offset each option is one byte of option index, one byte of name length and the
 * name ("Disabled", "Fewer Streaming", "Multiple Streaming").
 */
public class AvOptimizationDescriptor extends EIObject {
	String[] listValue;
	HashMap AvOpMap = new HashMap();

	public AvOptimizationDescriptor(byte[] source, Device device) {
		super(source, AV_OPTIMIZATION_DESCRIPTOR, "avOptimizationDescriptor.def", device);
		initValues();
	}

	void initValues() {
		int count = getIntValue("NumberofOptionsInList");
		int offset = getKeyValue("OptionList", 0);
		java.util.ArrayList names = new java.util.ArrayList();
		// Stops when fewer than two header bytes remain, so a short source gives fewer names than
		// count.
		for (int i = 0; i < count && offset + 2 <= source.length; i++) {
			int index = Tool.getInt(source, offset, 1);
			// The name length is cut to the bytes left: with 10 bytes, offset 6 and declared
			// length 9, only 2 are read.
			int len = Math.min(Tool.getInt(source, offset + 1, 1), source.length - offset - 2);
			String name = getStringValue(offset + 2, len);
			names.add(name);
			AvOpMap.put(new Integer(index), name);
			offset += 2 + len;
		}
		listValue = (String[]) names.toArray(new String[names.size()]);
	}

	public String[] getValueList() {
		return listValue;
	}

	public HashMap getAvOpMap() {
		return AvOpMap;
	}
}
