package jalterix.dataService;

import jalterix.Device;
import jalterix.data.DataManager;
import jalterix.data.EIObject;

import java.util.ArrayList;
import java.util.Iterator;

import tool.Tool;

/**
 * Identifies one media extent of the subsystem (DataManager.MEDIA_EXTENT_IDENTIFIER): the data
 * service volume it belongs to, the LD/LV and partition it lies on and the subsystem that owns it.
 * The raw source is what setMediaExtendedHostInfo / unSetMediaExtendedHostInfo send back.
 */
public class MediaExtentId extends EIObject {

	public MediaExtentId(byte[] source, Device device) {
		super(source, 602, "mediaExtentId.def", device);
	}

	public long getMediaExtentVolumeId() {
		return getLongValue("MediaExtentVolumeID");
	}

	public long getLdLvId() {
		return getLongValue("LogicalDriveOrVolumeID");
	}

	public long getPartitionTag() {
		return getLongValue("PartitionTag");
	}

	public int getSubsystemUid() {
		return getIntValue("SubsystemUniqueID");
	}

	/**
	 * Whether operation op (bit op of the restriction flags) is refused on this media extent:
	 * 0 = allowed, otherwise refused.
	 */
	public int canDoOp(int op) {
		// Example: flags 0x5 and op 2 give (5 >> 2) & 1 = 1, which means refused.
		return (getIntValue("OperationRestrictionFlags") >> op) & 0x1;
	}

	/**
	 * The extended host information the device holds for this media extent
	 * (DataManager.MEDIA_EXTENT_HOST_INFO, loaded with the identifiers).
	 */
	public ArrayList<ExtendedHostInfo> getMeHostInfo() {
		// Linear filter over every loaded host info; matching uses equals, so it compares whole
		// raw sources.
		ArrayList<ExtendedHostInfo> rc = new ArrayList<ExtendedHostInfo>();
		ArrayList all = device.dataManager.getEIObjects(DataManager.MEDIA_EXTENT_HOST_INFO);
		for (Iterator i = all.iterator(); i.hasNext();) {
			ExtendedHostInfo info = (ExtendedHostInfo) i.next();
			if (equals(info.getMediaExtentId()))
				rc.add(info);
		}
		return rc;
	}

	public boolean equals(Object obj) {
		if (obj instanceof MediaExtentId) {
			MediaExtentId me = (MediaExtentId) obj;
			// Sources of different length are never equal.
			return source.length == me.source.length && Tool.compareData(source, me.source) == -1;
		}
		return false;
	}

	public int hashCode() {
		// Equal sources give equal fields, so equal objects hash alike. Example: volume 1, LD/LV
		// 2, tag 3 give 1 ^ 512 ^ 3 = 514.
		return (int) (getMediaExtentVolumeId() ^ (getLdLvId() << 8) ^ getPartitionTag());
	}
}
