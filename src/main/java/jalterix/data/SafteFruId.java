package jalterix.data;

import jalterix.Device;

/**
 * FRU ID record of a battery backup unit, from safteFruId.def. The vendor part (versions, cell
 * data) sits at fixed offsets; when IFTDataOffset is not 0 the vendor's own block (serial number,
 * part number, manufacturing date) follows at that offset, and its keys are relative to it.
 * Dates are two bytes of year, one of month and one of day.
 */
public class SafteFruId extends EIObject {

	public SafteFruId(byte[] source, Device device) {
		super(source, SAFTE_FRU_ID, "safteFruId.def", device);
	}

	public int getVendorVersion() {
		return getIntValue("VendorVersion");
	}

	public int getIFTVersion() {
		return getIntValue("IFTVersion");
	}

	/**
	 * Capacity in mAh.
	 */
	public int getCapacity() {
		return getIntValue("Capacity");
	}

	public String getCellSource() {
		return getStringValue("CellSource").replace('\0', ' ').trim();
	}

	public int getCellQty() {
		return getIntValue("CellQuantity");
	}

	public String getCellMfgDate() {
		return date("CellMfgDate", 0);
	}

	public int getIFTDataOffset() {
		return getIntValue("IFTDataOffset");
	}

	public long getSN() {
		// IFTDataOffset shifts these keys. When it is 0 they read at their def offsets.
		return getLongValue("SerialNumber", getIFTDataOffset());
	}

	public String getSNString() {
		return getStringValue("SerialNumberString", getIFTDataOffset()).replace('\0', ' ').trim();
	}

	public String getPartNumberString() {
		return getStringValue("PartNumberString", getIFTDataOffset()).replace('\0', ' ').trim();
	}

	public String getMfgDate() {
		return date("MfgDate", getIFTDataOffset());
	}

	private String date(String key, int shift) {
		int d = getIntValue(key, shift);
		// For example, d = 0x0F0607E3 gives year 0x07E3 = 2019, month 6 and day 15, as
		// "2019/06/15".
		int year = d & 0xFFFF;
		int month = (d >> 16) & 0xFF;
		int day = (d >> 24) & 0xFF;
		// Month and day are padded to two digits; the year is printed as is.
		return year + "/" + (month < 10 ? "0" : "") + month + "/" + (day < 10 ? "0" : "") + day;
	}
}
