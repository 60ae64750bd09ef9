package jalterix.xmlconfig;

import jalterix.Device;
import jalterix.SAFTE.HostBoard;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.data.filterObject;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SMP;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import tool.Tool;

/**
 * The configuration of one device as a tree of CfgInfoObject nodes, written out as text
 * (XmlToolLib.outputAsByteArray type 0), XML (type 1) or HTML.
 * The tree holds the system information, the network ports, the channels, the logical drives,
 * the logical volumes and the host LUN mappings; the "ForVirtual" outputs add the pools with their
 * virtual volumes and the volume pairs when the virtual volume licence status allows it.
 * A list made from a ready tree (the schedule list of EXPORT) writes that tree only.
 */
public class InfoTreeNodeList {

	/**
	 * The program the configuration is written for.
	 */
	public enum SWType {
		Eonstor, EonstorDS, SM_ESVA, VirtualMgr,
		JNPC, JNPC_ES, JNPC_DS, JNPC_ESVA,
		JNPC_UI, JNPC_UI_ES, JNPC_UI_DS, JNPC_UI_ESVA,
		CLI_DS, CLI_UI_DS
	}

	Device dev;
	Properties sets;
	Properties lang;

	DefaultMutableTreeNode root;
	DefaultMutableTreeNode hostLunRoot;

	/**
	 * With a ready tree, dev and hostLunRoot stay null and buildTree returns at once. The outputs
	 * test dev before they touch hostLunRoot or the device.
	 */
	public InfoTreeNodeList(DefaultMutableTreeNode root) {
		this.root = root;
	}

	/**
	 * sets and lang give the texts and XML tags. The tree is the same for every program type, and
	 * the firmware definitions and config.ini settings do not change it.
	 */
	public InfoTreeNodeList(Device dev, Properties sets, Properties lang, Properties fwDef, Properties confSetting, SWType swType) {
		// fwDef, confSetting and swType are not kept.
		this.dev = dev;
		this.sets = sets;
		this.lang = lang;
	}

	public InfoTreeNodeList(Device dev, Properties sets, Properties lang, Properties fwDef, SWType swType) {
		this(dev, sets, lang, fwDef, new Properties(), swType);
	}

	/**
	 * With lang as both texts and tags. The tree is read from the device only when an output
	 * asks for it, so this also serves for building parts of another tree
	 * (setLunMapTreeNodeDataWithLV ...).
	 */
	public InfoTreeNodeList(Device dev, Properties lang, SWType swType) {
		this(dev, lang, lang, new Properties(), new Properties(), swType);
	}

	/**
	 * Lookup order is lang, then sets, then the XmlToolLib tag set. The key itself is the last
	 * fallback, so the result is never null.
	 */
	String getProperty(String key) {
		String rc = null;
		if (lang != null)
			rc = lang.getProperty(key);
		if (rc == null && sets != null)
			rc = sets.getProperty(key);
		if (rc == null)
			rc = XmlToolLib.myProperty.getProperty(key, key);
		return rc;
	}

	static DefaultMutableTreeNode add(DefaultMutableTreeNode parent, String name, String value) {
		// Nodes made here carry no device and an empty tag key, so their XML tag is made from the
		// label.
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(new CfgInfoObject(null, name, value, ""));
		parent.add(node);
		return node;
	}

	static String hex(long v) {
		// Example: 255 gives "FF".
		return Long.toHexString(v).toUpperCase();
	}

	/* ================= building the tree ================= */

	void buildTree() {
		// The tree is built only once. Later outputs reuse it, so "Output Time" is the time of the
		// first build.
		if (root != null)
			return;
		root = new DefaultMutableTreeNode(new CfgInfoObject(dev, "",
				dev.getModelName() + " (" + dev.getAgent().ip + ")", "XML_TAG_Controller_Device"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		add(root, "Output Time:", sdf.format(new Date()));
		setSystemTreeNodeData(add(root, "System Information:", ""));
		setNetworkTreeNodeData(add(root, "Network:", ""));
		setChannelTreeNodeData(add(root, "Channels:", ""));
		setLogicalDriveTreeNodeData(add(root, "Logical Drives:", ""));
		setLogicalVolumeTreeNodeData(add(root, "Logical Volumes:", ""));
		hostLunRoot = new DefaultMutableTreeNode(new CfgInfoObject(dev, "Host LUN Mapping:", "", "XML_TAG_HostLunSetting"));
		root.add(hostLunRoot);
		// The loop walks a copy of the collection, not the data manager's collection itself.
		ArrayList filters = new ArrayList(dev.dataManager.getEIObjects(DataManager.LUN_FILTER));
		for (Iterator i = filters.iterator(); i.hasNext();) {
			filterObject filter = (filterObject) i.next();
			setLunMapTreeNodeDataWithLV(filter, hostLunRoot);
		}
	}

	void setSystemTreeNodeData(DefaultMutableTreeNode node) {
		add(node, "Model Name:", dev.getModelName());
		add(node, "Controller Name:", dev.getControllerName());
		add(node, "Serial Number:", hex(dev.getSerialNum()));
		add(node, "Firmware Version:", dev.getFWVersion());
		add(node, "Device UID:", hex(dev.uid));
		add(node, "Agent IP:", dev.getAgent().ip);
		add(node, "Is Agent In-band:", String.valueOf(dev.getAgent().inband));
	}

	void setNetworkTreeNodeData(DefaultMutableTreeNode node) {
		Vector ports = getNetworkParameter(dev);
		for (int i = 0; i < ports.size(); i++) {
			String[] p = (String[]) ports.elementAt(i);
			DefaultMutableTreeNode port = add(node, "LAN Port " + i + ":", "");
			add(port, "IPv4 Mode:", ipModeString(p[0]));
			add(port, "IP Address:", p[11]);
			add(port, "Subnet Mask:", p[12]);
			add(port, "Gateway:", p[13]);
			add(port, "IPv6 Address:", p[14]);
			// Without redundant IP support, the slot B lines are left out.
			if (dev.supportRedundantIP()) {
				add(port, "Slot B IP Address:", p[17]);
				add(port, "Slot B IPv6 Address:", p[20]);
			}
		}
	}

	static String ipModeString(String mode) {
		if ("1".equals(mode))
			return "DHCP";
		if ("2".equals(mode))
			return "Static";
		if ("3".equals(mode))
			return "DHCP+RARP";
		// Any other mode, including "0" and the "" of a port that could not be read, gives "None".
		return "None";
	}

	void setChannelTreeNodeData(DefaultMutableTreeNode node) {
		ArrayList chls = new ArrayList(dev.dataManager.getEIObjects(DataManager.CHANNELS));
		for (Iterator i = chls.iterator(); i.hasNext();) {
			Channel ch = (Channel) i.next();
			DefaultMutableTreeNode chl = add(node, "Channel " + ch.getPhysicalChannelNumber() + ":", "");
			add(chl, "Type:", ch.getChannelTypeString());
			add(chl, "Logical Channel:", String.valueOf(ch.getLogicalChannelNumber()));
		}
	}

	void setLogicalDriveTreeNodeData(DefaultMutableTreeNode node) {
		ArrayList lds = new ArrayList(dev.dataManager.getEIObjects(DataManager.LOGICAL_DRIVES));
		for (Iterator i = lds.iterator(); i.hasNext();) {
			LogicalDrive ld = (LogicalDrive) i.next();
			DefaultMutableTreeNode n = add(node, "Logical Drive:", "");
			add(n, "LD ID:", hex(ld.getLogicalDriveID()));
			add(n, "Raid Level:", ld.getRaidLvString());
			add(n, "Size:", Tool.getSizeUnitString(ld.getSize()));
			add(n, "Controller:", ld.getAssignControllerName());
			add(n, "Partition Count:", String.valueOf(ld.getPartitionCount()));
			add(n, "Is Mapped:", ld.isMapped() ? "Yes" : "No");
		}
	}

	void setLogicalVolumeTreeNodeData(DefaultMutableTreeNode node) {
		ArrayList lvs = new ArrayList(dev.dataManager.getEIObjects(DataManager.LOGICAL_VOLUMES));
		for (Iterator i = lvs.iterator(); i.hasNext();) {
			LogicalVolume lv = (LogicalVolume) i.next();
			DefaultMutableTreeNode n = add(node, "Logical Volume:", "");
			add(n, "LV ID:", hex(lv.getId()));
			add(n, "Size:", Tool.getSizeUnitString(lv.getSize()));
			add(n, "Partition Count:", String.valueOf(lv.getPartitionList().size()));
		}
	}

	/**
	 * The pools with their virtual volumes and snapshots, and the volume pairs.
	 */
	DefaultMutableTreeNode buildVirtualTree() {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(new CfgInfoObject(dev, "Virtual Config:", "", ""));
		ArrayList pools = new ArrayList(dev.dataManager.getEIObjects(DataManager.POOLs));
		for (Iterator i = pools.iterator(); i.hasNext();) {
			SAS sas = (SAS) i.next();
			DefaultMutableTreeNode pool = add(node, "Pool:", "");
			add(pool, "Pool Name:", sas.getName());
			add(pool, "Pool ID:", sas.getSASIdString());
			add(pool, "Pool Size:", Tool.getSizeUnitString(sas.getPoolSize()));
			add(pool, "Pool Available Size:", Tool.getSizeUnitString(sas.getPoolAvailableSize()));
			add(pool, "Pool Status:", sas.getStatusString());
			// All virtual volumes are read again for each pool. A volume shows only under the pool
			// whose SAS uid matches, and a volume with no owning pool shows nowhere.
			ArrayList vvs = new ArrayList(dev.dataManager.getEIObjects(DataManager.VIRTUAL_VOLs));
			for (Iterator j = vvs.iterator(); j.hasNext();) {
				BAT bat = (BAT) j.next();
				if (bat.getOwnSAS() == null || bat.getOwnSAS().getSASUid() != sas.getSASUid())
					continue;
				DefaultMutableTreeNode vv = add(pool, "Virtual Volume:", "");
				add(vv, "VV Name:", bat.getName());
				add(vv, "VV ID:", bat.getBATIdString());
				add(vv, "Size:", Tool.getSizeUnitString(bat.getSize()));
				add(vv, "Is Mapped:", bat.isMapped() ? "Yes" : "No");
				setFlushSettingTreeNodeData(bat, vv);
			}
		}
		ArrayList smps = new ArrayList(dev.dataManager.getEIObjects(DataManager.SMPs));
		if (smps.size() > 0) {
			// Label and tag come from getProperty, so a missing key is used as its own text and
			// tag.
			DefaultMutableTreeNode pairs = new DefaultMutableTreeNode(new CfgInfoObject(dev, getProperty("VolumeCopyList"), "", getProperty("XML_TAG_VolumeCopy")));
			node.add(pairs);
			HashMap<String, Device> keyToDev = new HashMap<String, Device>();
			keyToDev.put(String.valueOf(dev.uid) + "/" + dev.getAgent().ip, dev);
			for (Iterator i = smps.iterator(); i.hasNext();)
				setVolumePairTreeNodeData(pairs, (SMP) i.next(), keyToDev);
		}
		return node;
	}

	static boolean isVirtualLicensed(int[] licenseStatus) {
		// Only a first entry other than 0 counts. A null or empty array means not licensed.
		return licenseStatus != null && licenseStatus.length > 0 && licenseStatus[0] != 0;
	}

	/**
	 * The device tree, with the virtual part as its last child when licenseStatus allows.
	 */
	DefaultMutableTreeNode getTreeForVirtual(int[] licenseStatus) {
		buildTree();
		// Without a device or licence, the cached root itself is returned.
		if (dev == null || !isVirtualLicensed(licenseStatus))
			return root;
		// The virtual part goes onto a new tree, so root stays unchanged and repeated calls do not
		// stack virtual nodes.
		DefaultMutableTreeNode rc = new DefaultMutableTreeNode(root.getUserObject());
		for (int i = 0; i < root.getChildCount(); i++)
			rc.add(copyOf((DefaultMutableTreeNode) root.getChildAt(i)));
		rc.add(buildVirtualTree());
		return rc;
	}

	static DefaultMutableTreeNode copyOf(DefaultMutableTreeNode node) {
		// Only the nodes are copied; the CfgInfoObjects are shared. Adding the original children
		// would move them, because DefaultMutableTreeNode.add removes a node from its old parent.
		DefaultMutableTreeNode rc = new DefaultMutableTreeNode(node.getUserObject());
		for (int i = 0; i < node.getChildCount(); i++)
			rc.add(copyOf((DefaultMutableTreeNode) node.getChildAt(i)));
		return rc;
	}

	/* ================= parts used by XmlToolLib ================= */

	/**
	 * The flush settings of a virtual volume (its flushInformation attribute, entries separated
	 * by ";").
	 */
	public void setFlushSettingTreeNodeData(BAT bat, DefaultMutableTreeNode node) {
		String attr = bat.getFlushInformationAttribute();
		// A volume without flush information gets no "Flush Setting" node.
		if (attr == null || attr.length() == 0)
			return;
		DefaultMutableTreeNode flush = add(node, "Flush Setting:", "");
		String[] ents = bat.getFlushInformation();
		for (int i = 0; i < ents.length; i++) {
			// Blank entries are skipped.
			if (ents[i].trim().length() > 0)
				add(flush, "Flush Entry:", ents[i].trim());
		}
	}

	/**
	 * One host LUN mapping of a volume: channel, target ID, LUN and the host filter.
	 */
	public void setLunMapTreeNodeDataWithLV(filterObject filter, DefaultMutableTreeNode node) {
		DefaultMutableTreeNode map = new DefaultMutableTreeNode(new CfgInfoObject(dev, "Map:", "", "XML_TAG_Partition_Map"));
		node.add(map);
		add(map, "Channel:", String.valueOf(filter.getChannelNum()));
		add(map, "Target ID:", String.valueOf(filter.getScsiID()));
		add(map, "LUN:", String.valueOf(filter.getLunNum()));
		add(map, "Volume:", filter.getLogicalVolumeString());
		add(map, "Partition:", String.valueOf(filter.getPartitionNo()));
		String host = filter.getHostId();
		// Host ID and name are written only for a mapping that has a host ID.
		if (host != null && host.length() > 0) {
			add(map, "Host ID:", host);
			add(map, "Host Name:", filter.getName());
		}
	}

	/**
	 * One volume pair: its ID, source and target, state and times.
	 */
	public void setVolumePairTreeNodeData(DefaultMutableTreeNode node, SMP smp, HashMap<String, Device> keyToDev) {
		DefaultMutableTreeNode pair = add(node, "Volume Pair:", "");
		add(pair, "Pair ID:", smp.getSMPIdString());
		add(pair, "Source:", smp.getSrcSMSIdString());
		add(pair, "Source Mapped:", XmlToolLib.getSrcSMSMapped(smp));
		add(pair, "Target:", smp.getDstSMSIdString());
		add(pair, "Target Mapped:", XmlToolLib.getDestSMSMapped(smp));
		add(pair, "Type:", smp.isAsyncVolPair() ? "Asynchronous" : "Synchronous");
		add(pair, "Status:", smp.getActionStatus());
		add(pair, "Sync Complete:", smp.getSyncCompletePercentage() + "%");
		add(pair, "Create Time:", smp.getCreateTimeString());
		add(pair, "Sync Complete Time:", smp.getSyncCompleteTimeString());
	}

	/**
	 * The serial numbers of the host boards with index hostBoardIndex, keyed "slotA" / "slotB".
	 * A board of the redundant (peer) controller belongs to the slot this controller is not in.
	 */
	public static HashMap<String, String> getHostBoardSerialNumber(Device dev, int hostBoardIndex) {
		HashMap<String, String> rc = new HashMap<String, String>();
		// Controller slot 0 means this controller is slot A.
		boolean localIsA = (dev.getControllerSlot() == 0);
		for (Iterator i = dev.SAFTEDevices.values().iterator(); i.hasNext();) {
			List list = (List) i.next();
			for (Iterator j = list.iterator(); j.hasNext();) {
				SAFTEDevice d = (SAFTEDevice) j.next();
				if (!(d instanceof HostBoard) || ((HostBoard) d).getHostBoardIndex() != hostBoardIndex)
					continue;
				// A board counts as the peer's when typeCode is 2 and bit 1 of controllerState is
				// set.
				boolean peer = (d.safteUnit.typeCode == 2) && ((d.safteUnit.controllerState >> 1 & 0x1) == 1);
				// Example: with this controller in slot B, a peer board goes to "slotA" and a
				// local board to "slotB".
				String slot = (localIsA != peer) ? "slotA" : "slotB";
				// A later board in the same slot overwrites the earlier one. A board without a FRU
				// id gives "".
				rc.put(slot, (d.safteFruId != null) ? d.safteFruId.getSNString() : "");
			}
		}
		return rc;
	}

	/**
	 * One String[23] per LAN port: [0] IPv4 assignment (0 none, 1 DHCP, 2 static, 3 DHCP+RARP),
	 * [3] "" for a port that is set up ("N/A" when it could not be read), [5] IPv6 assignment,
	 * [11]-[13] IPv4 address, mask and gateway, [14]-[16] IPv6 address, prefix and route,
	 * [17]-[19] and [20]-[22] the same of slot B.
	 */
	public static Vector getNetworkParameter(Device device) {
		Vector rc = new Vector();
		Channel[] lans = device.getNetworkChannel();
		for (int i = 0; i < lans.length; i++) {
			// Every field starts as "", so fields that are not read print empty.
			String[] p = new String[23];
			for (int j = 0; j < p.length; j++)
				p[j] = "";
			ArrayList mechList = new ArrayList();
			try {
				if (device.supportNewIPStruc()) {
					int[] types = lans[i].getV6ChannelType();
					byte[][] entries = lans[i].getV6IPEntry(mechList);
					byte[] v4 = (types[0] > 0 && entries[0] != null) ? entries[0] : entries[1];
					byte[] v6 = (types[1] > 0 && entries[0] != null) ? entries[0] : entries[1];
					p[0] = String.valueOf(types[0]);
					p[5] = String.valueOf(types[1]);
					// each array: [0] IPv4 and [1] IPv6 of slot A, [2] IPv4 and [3] IPv6 of slot B
					String[][] v4s = { lans[i].getIPStringArray(v4), lans[i].getIPMaskStringArray(v4), lans[i].getIPGateStringArray(v4) };
					String[][] v6s = { lans[i].getIPStringArray(v6), lans[i].getIPMaskStringArray(v6), lans[i].getIPGateStringArray(v6) };
					for (int k = 0; k < 3; k++) {
						p[11 + k] = v4s[k][0];
						p[14 + k] = v6s[k][1];
						// Slot B values are read only when the arrays have the slot B entries [2]
						// and [3].
						if (device.supportRedundantIP() && v4s[k].length > 3) {
							p[17 + k] = v4s[k][2];
							p[20 + k] = v6s[k][3];
						}
					}
				} else {
					byte[] entry = lans[i].getIPEntry(mechList);
					int type = 0;
					// The type is taken only when exactly one mechanism is listed; otherwise it
					// stays 0.
					if (mechList.size() == 1)
						type = ((Integer) mechList.get(0)).intValue();
					p[0] = String.valueOf(type);
					p[5] = "0";
					p[11] = lans[i].getIPString(entry);
					p[12] = lans[i].getIPMaskString(entry);
					p[13] = lans[i].getIPGateString(entry);
				}
			} catch (Exception e) {
				p[3] = "N/A";
			}
			rc.add(p);
		}
		return rc;
	}

	/* ================= output ================= */

	static byte[] toText(DefaultMutableTreeNode node) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PrintWriter out = new PrintWriter(bout);
		XmlToolLib.outputAsByteArray(node, 0, 0, out);
		out.flush();
		return bout.toByteArray();
	}

	static byte[] toXML(DefaultMutableTreeNode node, String rootName) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// XML is encoded as UTF-8 to match the declaration. Text output uses the platform default
		// charset.
		PrintWriter out = new PrintWriter(new OutputStreamWriter(bout, Charset.forName("UTF-8")));
		// A null or empty rootName gives the element "rootNode".
		String tag = CfgInfoObject.toXmlTag(rootName, "rootNode");
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		out.write("<" + tag + ">\n");
		// A null node writes only the empty root element.
		if (node != null)
			XmlToolLib.outputAsByteArray(node, 1, 1, out);
		out.write("</" + tag + ">\n");
		out.flush();
		return bout.toByteArray();
	}

	static String escapeHtml(String s) {
		// "&" is replaced first. Otherwise the "&" of "&lt;" would turn into "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void toHTML(DefaultMutableTreeNode node, StringBuffer sb) {
		// Every node must hold a CfgInfoObject, or this cast fails.
		CfgInfoObject info = (CfgInfoObject) node.getUserObject();
		sb.append("<li>").append(escapeHtml(info.toString()));
		if (node.getChildCount() > 0) {
			sb.append("<ul>");
			for (int i = 0; i < node.getChildCount(); i++)
				toHTML((DefaultMutableTreeNode) node.getChildAt(i), sb);
			sb.append("</ul>");
		}
		sb.append("</li>\n");
	}

	public byte[] outputAsByteArray_Text() {
		buildTree();
		return toText(root);
	}

	/**
	 * The whole tree under rootName; for "HostLunSetting" only the host LUN mappings.
	 */
	public byte[] outputAsByteArray_XML(String rootName) {
		buildTree();
		if ("HostLunSetting".equals(rootName) && dev != null) {
			// With no mappings, the result is zero bytes, not an empty document.
			if (hostLunRoot.getChildCount() == 0)
				return new byte[0];
			return toXML(hostLunRoot, rootName);
		}
		return toXML(root, rootName);
	}

	public byte[] outputAsByteArrayForVirtual_Text(int[] licenseStatus) {
		return outputAsByteArrayForVirtual_Text(licenseStatus, true);
	}

	/**
	 * withVirtual false leaves the pools and virtual volumes out whatever the licence says.
	 */
	public byte[] outputAsByteArrayForVirtual_Text(int[] licenseStatus, boolean withVirtual) {
		// Passing null makes isVirtualLicensed false, so the virtual part is left out.
		return toText(withVirtual ? getTreeForVirtual(licenseStatus) : getTreeForVirtual(null));
	}

	public byte[] outputAsByteArrayForVirtual_XML(String rootName, int[] licenseStatus) {
		// The host LUN output does not depend on the licence.
		if ("HostLunSetting".equals(rootName))
			return outputAsByteArray_XML(rootName);
		return toXML(getTreeForVirtual(licenseStatus), rootName);
	}

	/**
	 * The tree as nested HTML lists (the page around it is written by the caller).
	 */
	public String outputAsByteArrayForVirtual_HTML() {
		StringBuffer sb = new StringBuffer("<ul>\n");
		int[] status = (dev != null) ? dev.getDataServiceStatusByLicenseType("VirtualVolumeSupportLevel") : null;
		toHTML(getTreeForVirtual(status), sb);
		sb.append("</ul>\n");
		return sb.toString();
	}
}
