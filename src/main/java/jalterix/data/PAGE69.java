package jalterix.data;

import jalterix.Device;
import jalterix.EIException;
import jalterix.message.SetPageData;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Typed view of page 69 (iSCSI host parameters) at data index 19, from page69.def. Field 1 is the
 * mode flags (bit 0 CHAP login authentication, bit 1 jumbo frames, bit 8 wake-on-LAN). Fields 2-5
 * are the iSNS server slots for IPv4 addresses and fields 6-9 those for IPv6 addresses, each
 * holding the address as text; an empty slot is blank.
 */
public class PAGE69 extends EIObject {
	/**
	 * Slot i maps to page field IPV4_FIRST_FIELD + i, or IPV6_FIRST_FIELD + i for IPv6, so the
	 * order of these arrays must match the page fields.
	 */
	static final String[] IPV4_SLOTS = {"ISNSServerIPv4Address1", "ISNSServerIPv4Address2",
			"ISNSServerIPv4Address3", "ISNSServerIPv4Address4"};
	static final String[] IPV6_SLOTS = {"ISNSServerIPv6Address1", "ISNSServerIPv6Address2",
			"ISNSServerIPv6Address3", "ISNSServerIPv6Address4"};
	/** Page field (data index) of the first IPv4 and first IPv6 slot. */
	static final int IPV4_FIRST_FIELD = 2;
	static final int IPV6_FIRST_FIELD = 6;

	public PAGE69(byte[] source, Device device) {
		super(source, 19, "page69.def", device);
	}

	public PAGE69() {
		this.defFile = "page69.def";
		this.dataIndex = 19;
		initKeys();
	}

	public int getMode() {
		return getIntValue("ModeFlags");
	}

	/**
	 * The iSNS server addresses in slot order: the IPv4 ones, then (when withIPv6) the IPv6 ones.
	 * A slot whose text is not an IP address throws UnknownHostException.
	 */
	public ArrayList getIPs(boolean withIPv6) throws UnknownHostException {
		ArrayList rc = new ArrayList();
		addIPs(rc, IPV4_SLOTS);
		if (withIPv6)
			addIPs(rc, IPV6_SLOTS);
		return rc;
	}

	private void addIPs(ArrayList rc, String[] slots) throws UnknownHostException {
		for (int i = 0; i < slots.length; i++) {
			// NUL padding is dropped, so an all-NUL slot reads as empty and is skipped.
			String ip = getStringValue(slots[i]).replace('\0', ' ').trim();
			if (ip.length() > 0) {
				// only address literals (never a name lookup): a dotted IPv4 quad or IPv6 text
				if (ip.indexOf(':') < 0 && !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}"))
					throw new UnknownHostException(ip);
				// The result is not kept; the call only makes malformed text throw.
				InetAddress.getByName(ip);
				// The text is kept as read, not in a normalized form.
				rc.add(ip);
			}
		}
	}

	/**
	 * Page data that writes ip into the first free slot of its kind.
	 */
	public SetPageData getAddIPPageData(boolean isIPv6, String ip) throws EIException {
		String[] slots = isIPv6 ? IPV6_SLOTS : IPV4_SLOTS;
		for (int i = 0; i < slots.length; i++) {
			// The first blank slot wins. With IPv4 slots 1 and 2 in use, field 2 + 2 = 4 is
			// written.
			if (getStringValue(slots[i]).replace('\0', ' ').trim().length() == 0)
				return slotPageData((isIPv6 ? IPV6_FIRST_FIELD : IPV4_FIRST_FIELD) + i, ip);
		}
		// All four slots of this kind are taken.
		throw new EIException(0x02, "no free iSNS server entry for " + ip);
	}

	/**
	 * Page data that blanks the slot holding ip.
	 */
	public SetPageData getDelIPPageData(boolean isIPv6, String ip) throws EIException {
		String[] slots = isIPv6 ? IPV6_SLOTS : IPV4_SLOTS;
		for (int i = 0; i < slots.length; i++) {
			// Matching compares text, ignoring case. "::1" and "0:0:0:0:0:0:0:1" therefore count
			// as different.
			if (getStringValue(slots[i]).replace('\0', ' ').trim().equalsIgnoreCase(ip.trim()))
				return slotPageData((isIPv6 ? IPV6_FIRST_FIELD : IPV4_FIRST_FIELD) + i, "");
		}
		throw new EIException(0x02, "iSNS server " + ip + " not found");
	}

	private SetPageData slotPageData(int field, String ip) {
		SetPageData pageData = new SetPageData();
		pageData.clearPageData();
		pageData.setPageNumber(6, 9);
		// One data block: the slot's field at offset 0.
		pageData.addDataBlock(field, 0, ip);
		return pageData;
	}
}
