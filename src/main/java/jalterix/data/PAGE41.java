package jalterix.data;

import jalterix.Device;

/**
 * Typed view of page 41 (drive-side parameters) at data index 5, from page41.def.
 */
public class PAGE41 extends EIObject {

	public PAGE41(byte[] source, Device device) {
		super(source, 5, "page41.def", device);
	}

	public PAGE41() {
		this.defFile = "page41.def";
		this.dataIndex = 5;
		initKeys();
	}

	public long getMode() {
		return getLongValue("ModeFlags");
	}

	/**
	 * 0 low, 1 and 2 normal, 3 high.
	 */
	public int getCurrentRebuildPriIndex() {
		// The index picks a priority level, not a rate.
		return getIntValue("CurrentRebuildPriorityIndex");
	}

	/**
	 * Write-verify bits: 1 normal access, 2 initialization, 4 rebuild.
	 */
	public int getWriteVeriMode() {
		return getIntValue("WriteVerifyModeFlags");
	}

	/**
	 * Index into the valid-value list 4/1/4; 0 means disabled.
	 */
	public int getMaximumDriveResponseTimeout() {
		// Look the value up in that list to get a time; the raw index is not seconds.
		return getIntValue("MaximumDriveResponseTimeoutIndex");
	}

	public int getAVOptimizationValidOptionDescList() {
		return getIntValue("AVOptimizationIndex");
	}
}
