/*
 * Extracts controller, vendor, logo, model and unique-ID text from a page laid out by page18.def.
 * Each string accessor reads an offset field and a length field, slices that many bytes from
 * source, decodes them with the platform default charset and trims the result. getModelName and
 * getRealModelName use Device.getSets to choose between the logo-region name and the model-string
 * name. getModelName also tags the name when the append file ID contains ".ES.".
 */
package jalterix.data;

import jalterix.Device;

import tool.Tool;

public class PAGE18 extends EIObject {

	public PAGE18(byte[] source, Device device) {
		super(source, 2, "page18.def", device);
	}

	public PAGE18() {
		this.defFile = "page18.def";
		this.dataIndex = 2;
		initKeys();
	}

	public String getControllerName() {
		int nameoffset = this.getIntValue("controllernamestartingoffset");
		int namelen = this.getIntValue("controllernamecurrentlength");
		byte[] name = Tool.getByte(source, nameoffset, namelen);
		// trim drops padding spaces and control characters at both ends, so a fixed-width field
		// returns only its text.
		return new String(name).trim();
	}

	public int getControllerNameMaxLength() {
		return this.getIntValue("ControllerNameMaximumLength");
	}

	public int getControllerPasswordMaxLength() {
		return this.getIntValue("ControllerPasswordMaximumLength");
	}

	public String getModelName() {
		String DsEsDualMode = "";
		// indexOf must be above 0, so ".ES." at the very start of the ID does not count.
		if (getAppendFileId().indexOf(".ES.") > 0)
			DsEsDualMode = " (ES)";
		// When Device.getSets maps the default name to "not-defined", ignoring case and
		// surrounding spaces, the customized model name is used instead.
		if (Device.getSets(getDefaultModelName(), true).trim().equalsIgnoreCase("not-defined"))
			return getCustomizeModelName()+DsEsDualMode;
		return getDefaultModelName()+DsEsDualMode;
	}

	public String getDefaultModelName() {
		int nameoffset = this.getIntValue("LogoStringStartingOffset");
		int namelen = this.getIntValue("LogoStringMaximumLength");
		byte[] name = Tool.getByte(source, nameoffset, namelen);
		return new String(name).trim();
	}
	
	public String getRealModelName() {
		if (Device.getSets(getDefaultModelName(), true).trim().equalsIgnoreCase("not-defined"))
			return getCustomizeModelName();

		return getDefaultModelName();
	}

	public String getCustomizeModelName() {
		int nameoffset = this.getIntValue("modelstringstartingoffset");
		int namelen = this.getIntValue("modelstringmaximumlength");
		byte[] name = Tool.getByte(source, nameoffset, namelen);
		return new String(name).trim();
	}

	public String getVendorName() {
		int nameoffset = this.getIntValue("vendornamestringstartingoffset");
		int namelen = this.getIntValue("vendornamestringmaximumlength");
		byte[] name = Tool.getByte(source, nameoffset, namelen);
		return new String(name).trim();
	}

	public String getLogoName() {
		int nameoffset = this.getIntValue("logostringstartingoffset");
		int namelen = this.getIntValue("logostringmaximumlength");
		byte[] name = Tool.getByte(source, nameoffset, namelen);
		return new String(name).trim();
	}

	public String getUIDName() {
		int nameoffset = this.getIntValue("ControllerUniqueIdentifierStartingOffset");
		int namelen = this.getIntValue("ControllerUniqueIdentifierMaximumLength");
		byte[] name = Tool.getByte(source, nameoffset, namelen);
		return new String(name).trim();
	}
	
	public long getUID() {
		int nameoffset = this.getIntValue("ControllerUniqueIdentifierStartingOffset");
		int namelen = this.getIntValue("ControllerUniqueIdentifierMaximumLength");
		// Reads the same region as getUIDName but as a number through Tool.getLong, with the
		// field's maximum length as the byte count.
		long uid = Tool.getLong(source, nameoffset, namelen);
		return uid;
	}
	
	public String getAppendFileId() {
		int ao = this.getIntValue("BinaryAppendFileIDStartingOffset") ;
		int al = this.getIntValue("BinaryAppendFileIDLength") ;
		// Unlike the other strings, this one is read through getStringValue and is not trimmed
		// here.
		return this.getStringValue(ao, al);
	}
}
