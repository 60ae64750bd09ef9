package jalterix;

import jalterix.xmlconfig.InfoTreeNodeList;
import jalterix.xmlconfig.XmlToolLib;

/**
 * The configuration of the device of an ApiPackage session, as text or XML (the same tree as
 * InfoTreeNodeList, with the XML tag set as its texts).
 */
public class CfgDatTree {

	InfoTreeNodeList list;

	public CfgDatTree(ApiPackage api) {
		list = new InfoTreeNodeList(api.device, XmlToolLib.getXMLTagSet(), InfoTreeNodeList.SWType.CLI_DS);
	}

	public byte[] outputAsByteArray_Text() {
		return list.outputAsByteArray_Text();
	}

	public byte[] outputAsByteArray_XML(String rootName) {
		return list.outputAsByteArray_XML(rootName);
	}
}
