/*
 * Reads page 62 fields by their page62.def key names through the inherited EIObject getters, each
 * call reading the object's current page bytes; the current values sit beside their maximum and
 * minimum bounds.
 */
package jalterix.data;

import jalterix.Device;

/**
 * Typed view of page 62 (drive-side timing parameters) at data index 9, from page62.def.
 */
public class PAGE62 extends EIObject {

	public PAGE62(byte[] source, Device device) {
		super(source, 9, "page62.def", device);
	}

	/**
	 * Builds a view without page bytes, setting by hand the def file and data index that the other
	 * constructor passes to super.
	 */
	public PAGE62() {
		this.defFile = "page62.def";
		this.dataIndex = 9;
		initKeys();
	}

	public long getMode() {
		return getLongValue("ModeFlags");
	}

	/**
	 * In units of 5 seconds.
	 */
	public int getCurrentTimeDelayToAccess() {
		// A value of 6 means 30 seconds.
		return getIntValue("CurrentTimeDelayToAccess");
	}

	public int getMaxTimeDelayToAccess() {
		return getIntValue("MaximumTimeDelayToAccess");
	}

	public int getMinTimeDelayToAccess() {
		return getIntValue("MinimumTimeDelayToAccess");
	}

	public int getCurrentGlobalSCSITags() {
		return getIntValue("CurrentGlobalSCSITagCount");
	}

	public int getMaxGlobalSCSITags() {
		return getIntValue("MaximumGlobalSCSITagCount");
	}

	public int getMinGlobalSCSITags() {
		return getIntValue("MinimumGlobalSCSITagCount");
	}

	/**
	 * In units of 10 ms.
	 */
	public int getCurrentSCSIIOTimeout() {
		// A value of 300 means 3 seconds.
		return getIntValue("CurrentSCSIIOTimeout");
	}

	/**
	 * In units of 10 ms; 0 is disabled.
	 */
	public int getCurrentSAFTEPollingPeriod() {
		// A value of 100 polls once a second.
		return getIntValue("CurrentSAFTEPollingPeriod");
	}

	public int getCurrentAutoDetectFailedDrivePeriod() {
		return getIntValue("CurrentAutoDetectFailedDrivePeriod");
	}

	public int getBadBlockReassignWarningThresholdIndex() {
		return getIntValue("BadBlockReassignWarningThresholdIndex");
	}
}
