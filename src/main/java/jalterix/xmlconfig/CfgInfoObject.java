package jalterix.xmlconfig;

import jalterix.Device;

/**
 * One node of a configuration tree (InfoTreeNodeList): a label, its value and the XML tag the node
 * is written under. toString gives the text line ("label value").
 * The tag is looked up in the XML tag set when it is a tag key (XML_TAG_...); when none is given it
 * is made from the label.
 */
public class CfgInfoObject {

	public Device device;
	public String name;
	public String value;
	public String XmlTagKey;

	public CfgInfoObject(Device device, String name, String value, String xmlTagKey) {
		this.device = device;
		// Null name and value become "", so toString and toXmlTag never meet null.
		this.name = (name == null) ? "" : name;
		this.value = (value == null) ? "" : value;
		this.XmlTagKey = toXmlTag(xmlTagKey, this.name);
	}

	public CfgInfoObject(Device device, String name, String xmlTagKey) {
		this(device, name, "", xmlTagKey);
	}

	public String getValueString() {
		return value;
	}

	public String toString() {
		if (name.length() == 0)
			return value;
		if (value.length() == 0)
			return name;
		return name + " " + value;
	}

	/**
	 * A tag key (XML_TAG_...) is read from the XML tag set, falling back to the key without its
	 * prefix; an empty tag is made from the label. Characters an XML name cannot hold become "_".
	 */
	static String toXmlTag(String key, String label) {
		String tag = (key == null) ? "" : key.trim();
		if (tag.startsWith("XML_TAG_")) {
			// An empty mapping counts as none. For example, "XML_TAG_Partition_Map" becomes
			// "Partition_Map" when the tag set has no value for it.
			String mapped = XmlToolLib.myProperty.getProperty(tag, "");
			tag = (mapped.trim().length() > 0) ? mapped.trim() : tag.substring("XML_TAG_".length());
		}
		if (tag.length() == 0)
			tag = label.trim();
		// Trailing colons are dropped. For example, the label "Model Name:" gives "Model_Name".
		while (tag.endsWith(":"))
			tag = tag.substring(0, tag.length() - 1).trim();
		StringBuffer rc = new StringBuffer();
		for (int i = 0; i < tag.length(); i++) {
			char c = tag.charAt(i);
			rc.append((Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.') ? c : '_');
		}
		// An XML name must start with a letter or "_". For example, "2nd" becomes "_2nd", and an
		// empty tag becomes "_".
		if (rc.length() == 0 || !(Character.isLetter(rc.charAt(0)) || rc.charAt(0) == '_'))
			rc.insert(0, '_');
		return rc.toString();
	}
}
