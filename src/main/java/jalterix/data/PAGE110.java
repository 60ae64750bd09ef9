/*
 * Turns two feature bitmaps from the page110.def page at data index 220 into yes/no answers, one
 * bit per method. The meaning of a bit depends on the bit: for most bits a set bit means the
 * feature is off, while bits 0x400 and 0x2000 of the first bitmap read as on when set. Each query
 * re-reads the bitmap field from the buffer.
 */
package jalterix.data;

import jalterix.Device;

public class PAGE110 extends EIObject {
	public PAGE110(byte[] source, Device device) {
		super(source, 220, "page110.def", device);
	}

	public PAGE110(){
		this.defFile = "page110.def";
		this.dataIndex = 220;
		initKeys();
	}
	
	public long getCustomizeFeatureBitmap_1() {
		return getLongValue("CustomizableFeatureActiveBitmap1");
	}
	
	public long getCustomizeFeatureBitmap_2() {
		return getLongValue("CustomizableFeatureActiveBitmap2");
	}
	
	public boolean isAllowDisableDrvSideCache() {
		// A set bit gives false here and in every first-bitmap query except bits 0x400 and 0x2000;
		// a clear bit gives true.
		if ((getCustomizeFeatureBitmap_1() & 0x1) > 0) return false;
		else return true;
	}
	
	public boolean isSupportExtendLun() {
		if ((getCustomizeFeatureBitmap_1() & 0x2) > 0) return false;
		else return true;
	}
	
	public boolean isSupportAdaptiveWritePolicy() {
		if ((getCustomizeFeatureBitmap_1() & 0x4) > 0) return false;
		else return true;
	}
	
	public boolean isSupportRAID6() {
		if ((getCustomizeFeatureBitmap_1() & 0x8) > 0) return false;
		else return true;
	}
	
	public boolean isSupportLDMigration() {
		if ((getCustomizeFeatureBitmap_1() & 0x10) > 0) return false;
		else return true;
	}
	
	public boolean isSupportRaid1LV() {
		if ((getCustomizeFeatureBitmap_1() & 0x20) > 0) return false;
		else return true;
	}
	
	public boolean isSupportNonDisruptiveDriveFWUpgrade() {
		if ((getCustomizeFeatureBitmap_1() & 0x40) > 0) return false;
		else return true;
	}
	
	public boolean isSupportRollingFirmawreUpgrade() {
		if ((getCustomizeFeatureBitmap_1() & 0x80) > 0) return false;
		else return true;
	}
	
	public boolean isSupportSlotBasesResourceAssignment() {
		if ((getCustomizeFeatureBitmap_1() & 0x100) > 0) return false;
		else return true;
	}
	
	public boolean isSupportCrossCtlrLdMapLun() {
		if ((getCustomizeFeatureBitmap_1() & 0x200) > 0) return false;
		else return true;
	}
	
	public boolean isSupportLegacyExtendedLUNWithIOPriority() {
		// Unlike most of its neighbours, a set 0x400 bit returns true.
		if ((getCustomizeFeatureBitmap_1() & 0x400) > 0) return true;
		else return false;
	}
	
	public boolean isDedicatedMode() {
		// Bits 0x800 and 0x1000 are tested separately, so isDedicatedMode and isSharedMode both
		// return true when both bits are clear.
		if ((getCustomizeFeatureBitmap_1() & 0x800) > 0) return false;
		else return true;
	}
	
	public boolean isSharedMode() {
		if ((getCustomizeFeatureBitmap_1() & 0x1000) > 0) return false;
		else return true;
	}
	
	public boolean isSupportWakeOnLan() {
		// A set 0x2000 bit returns true, as with 0x400.
		if ((getCustomizeFeatureBitmap_1() & 0x2000) > 0) return true;
		else return false;
	}
	
	public boolean isNotworkProtocolEnable() {
		// Second-bitmap bits 0x1 through 0x8 all follow the inverted rule: set means false.
		if ((getCustomizeFeatureBitmap_2() & 0x1) > 0) return false;
		else return true;
	}
	
	public boolean isSupportTelnetInactiveTimeout() {
		if ((getCustomizeFeatureBitmap_2() & 0x2) > 0) return false;
		else return true;
	}
	
	public boolean isInbandEIEnable() {
		if ((getCustomizeFeatureBitmap_2() & 0x4) > 0) return false;
		else return true;
	}
	
	public boolean disallowMixedDriveTypeLD() {
		if ((getCustomizeFeatureBitmap_2() & 0x8) > 0) return false;
		else return true;
	}
	
}
