package jalterix.data;

/**
 * One mapping entry on a channel / host ID / LUN as the map commands see it, built from the
 * device's LUN map record (filterObject). The package type is 0 for a plain mapping (no host
 * filter), 1 for a mapping filtered to a host WWN / name-label entry and 2 for a mapping of a
 * data-service (virtual) volume.
 */
public class LunPackage {
	filterObject entry;
	/** The host WWN name-label entry when this package is one (package type 1, no map). */
	wwnObject wwn;

	public LunPackage(filterObject entry) {
		this.entry = entry;
	}

	public LunPackage(wwnObject wwn) {
		this.wwn = wwn;
	}

	public int getPackageType() {
		// A name-label package has no map record, so entry is null and only the getters that check
		// wwn first apply to it.
		if (wwn != null)
			return 1;
		// This check runs before the host filter test, so a filtered data-service mapping is still
		// type 2.
		if (entry.isDataServiceAlloc())
			return 2;
		// An all-zero host ID counts as no filter, the same as a wildcard.
		if (entry.isWildCard() || entry.getHostId().equals("0000000000000000"))
			return 0;
		return 1;
	}

	public int getEntryIndex() {
		if (wwn != null)
			return wwn.getEntryIndex();
		return entry.getEntryIndex();
	}

	public int getLogicalChlNum() {
		if (wwn != null)
			return wwn.getLogicaChannelNum();
		return entry.getChannelNum();
	}

	public int getScsiID() {
		return entry.getScsiID();
	}

	public int getLunNo() {
		return entry.getLunNum();
	}

	public int getActualLun() {
		return entry.getActualLun();
	}

	public int getLogicalVolumeId() {
		return entry.getLogicalVolumeId();
	}

	public int getPartitionNo() {
		return entry.getPartitionNo();
	}

	public long getSnapshotLVolId() {
		return entry.getSnapshotLVolId();
	}

	public String getHostId() {
		if (wwn != null)
			return wwn.getHostId();
		return entry.getHostId();
	}

	public String getIdMask() {
		return entry.getIdMask();
	}

	public int getIncludeMode() {
		return entry.getIncludeMode();
	}

	public int getProtectMode() {
		return entry.getProtectMode();
	}

	public String getName() {
		if (wwn != null)
			return wwn.getName();
		return entry.getName();
	}

	/**
	 * The name label up to its first '/'.
	 */
	public String getAliasName() {
		// For example, "db01/port2" gives "db01"; a name without '/' is returned whole.
		String name = getName();
		if (name == null)
			return "";
		if (name.indexOf("/") < 0)
			return name;
		return name.substring(0, name.indexOf("/"));
	}

	/**
	 * The groups the alias belongs to ("g1/g2"), from the device's alias group set.
	 */
	public String getGroup() {
		// The device comes from whichever record backs this package.
		EIObject o = wwn != null ? wwn : entry;
		if (o.device == null)
			return "";
		// An alias that is in no group gives "".
		return o.device.getAliasGroupSet().getProperty(getAliasName(), "");
	}

	public String getPriorityString() {
		return entry.getPriorityString();
	}

	public Boolean isBootable() {
		return entry.isBootable();
	}
}
